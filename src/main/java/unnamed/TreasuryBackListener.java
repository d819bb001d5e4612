/*
 * Closes the treasury main screen from the title bar's back button through
 * TreasuryMainActivity.finishActivity.
 */
package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.treasury.TreasuryMainActivity;

public class TreasuryBackListener implements TitleBar.OnBackListener {
    private final TreasuryMainActivity activity;

    public TreasuryBackListener(TreasuryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        TreasuryMainActivity.finishActivity(activity);
    }
}
