package unnamed;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.view.dialog.BTDialog;

/**
 * The "baby born, switch to baby mode" dialog: yes opens the baby creation, without asking again.
 */
public class PgntChangeModelDialogListener implements BTDialog.OnDlgClickListener {
    private final PgntMainActivity activity;

    public PgntChangeModelDialogListener(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick() {
        PgntMainActivity.accessOpenBabyCreate(activity, false);
    }

    @Override
    public void onNegativeClick() {
    }
}
