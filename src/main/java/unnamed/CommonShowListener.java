package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * Themes the title divider and buttons of an AlertDialog once it is shown.
 */
public class CommonShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        BTDialog.changeTitleDividerColor((AlertDialog) dialog);
    }
}
