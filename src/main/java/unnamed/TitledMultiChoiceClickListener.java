/*
 * Only passes the listener on; MultiChoiceClickListener handles every choice.
 */
package unnamed;

import com.dw.btime.view.BTDialog;

public class TitledMultiChoiceClickListener extends MultiChoiceClickListener {
    public TitledMultiChoiceClickListener(BTDialog.OnDlgMultiChoiceClickListener listener) {
        super(listener);
    }
}
