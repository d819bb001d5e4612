package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * Single-choice rows don't close the dialog by themselves: a pick dismisses it and frees the guard.
 */
public class SingleChoiceClickListener implements DialogInterface.OnClickListener {
    protected final BTDialog.OnDlgListItemClickListener listener;

    public SingleChoiceClickListener(BTDialog.OnDlgListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        BTDialog.setShowing(false);
        if (listener != null) {
            listener.onListItemClick(which);
        }
    }
}
