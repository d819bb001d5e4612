package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * Passes each toggle on; the dialog stays open until OK or cancel.
 */
public class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    protected final BTDialog.OnDlgMultiChoiceClickListener listener;

    public MultiChoiceClickListener(BTDialog.OnDlgMultiChoiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (listener != null) {
            listener.onClick(which, isChecked);
        }
    }
}
