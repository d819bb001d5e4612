/*
 * Adds nothing to NegativeClickListener; the dialog listener goes straight to super.
 */
package unnamed;

import com.dw.btime.view.BTDialog;

public class CharSeqNegativeListener extends NegativeClickListener {
    public CharSeqNegativeListener(BTDialog.OnDlgClickListener listener) {
        super(listener);
    }
}
