/*
 * Only passes the listener on; ListItemClickListener does all the work.
 */
package unnamed;

import com.dw.btime.view.BTDialog;

public class TitledListItemClickListener extends ListItemClickListener {
    public TitledListItemClickListener(BTDialog.OnDlgListItemClickListener listener) {
        super(listener);
    }
}
