/*
 * Once shown, the dialog is cast and handed to BTDialog.changeTitleDividerColor, so this listener
 * must be set only on a DatePickerDialog.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

public class DatePickerShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        BTDialog.changeTitleDividerColor((DatePickerDialog) dialog);
    }
}
