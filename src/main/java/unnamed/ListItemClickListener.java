package unnamed;

import android.content.DialogInterface;

import com.dw.btime.view.BTDialog;

/**
 * Tapping a plain list item closes the dialog, so the guard is freed first.
 */
public class ListItemClickListener implements DialogInterface.OnClickListener {
    protected final BTDialog.OnDlgListItemClickListener listener;

    public ListItemClickListener(BTDialog.OnDlgListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BTDialog.setShowing(false);
        if (listener != null) {
            listener.onListItemClick(which);
        }
    }
}
