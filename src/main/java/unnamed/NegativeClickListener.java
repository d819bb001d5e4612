/*
 * Handles a dialog's negative button by clearing BTDialog's showing flag before the optional
 * listener runs, so the flag is cleared even when no listener is set.
 */
package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

public class NegativeClickListener implements DialogInterface.OnClickListener {
    protected final BTDialog.OnDlgClickListener listener;

    public NegativeClickListener(BTDialog.OnDlgClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BTDialog.setShowing(false);
        if (listener != null) {
            listener.onNegativeClick();
        }
    }
}
