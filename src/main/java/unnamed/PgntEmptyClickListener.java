package unnamed;

import android.view.View;

import com.dw.btime.bpgnt.PgntMainActivity;

/**
 * A tap on the empty (load failed) view loads the page again.
 */
public class PgntEmptyClickListener implements View.OnClickListener {
    private final PgntMainActivity activity;

    public PgntEmptyClickListener(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        PgntMainActivity.accessReloadData(activity);
    }
}
