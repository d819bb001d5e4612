/*
 * Adds nothing to PositiveClickListener; the dialog listener goes straight to super.
 */
package unnamed;

import com.dw.btime.view.BTDialog;

public class CharSeqPositiveListener extends PositiveClickListener {
    public CharSeqPositiveListener(BTDialog.OnDlgClickListener listener) {
        super(listener);
    }
}
