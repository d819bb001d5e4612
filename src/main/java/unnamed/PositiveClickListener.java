package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * A button tap closes the dialog, so the guard is freed before the caller is told.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
    protected final BTDialog.OnDlgClickListener listener;

    public PositiveClickListener(BTDialog.OnDlgClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BTDialog.setShowing(false);
        if (listener != null) {
            listener.onPositiveClick();
        }
    }
}
