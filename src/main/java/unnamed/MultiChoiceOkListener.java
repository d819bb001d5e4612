package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * OK closes the multi-choice dialog; the picks were already passed on one by one.
 */
public class MultiChoiceOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BTDialog.setShowing(false);
    }
}
