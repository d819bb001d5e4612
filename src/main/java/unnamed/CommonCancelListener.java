package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * Cancelling a BTDialog frees its guard, so the next dialog can show.
 */
public class CommonCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        BTDialog.setShowing(false);
    }
}
