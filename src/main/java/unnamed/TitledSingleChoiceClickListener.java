/*
 * A pick dismisses the dialog, frees the guard, then reports its index.
 */
package unnamed;

import com.dw.btime.view.BTDialog;

public class TitledSingleChoiceClickListener extends SingleChoiceClickListener {
    public TitledSingleChoiceClickListener(BTDialog.OnDlgListItemClickListener listener) {
        super(listener);
    }
}
