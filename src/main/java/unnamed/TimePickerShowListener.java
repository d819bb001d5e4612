/*
 * Must be set only on a TimePickerDialog: when it shows, its title divider is recoloured.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

public class TimePickerShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialog) {
        BTDialog.changeTitleDividerColor((TimePickerDialog) dialog);
    }
}
