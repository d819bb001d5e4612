/*
 * Title bar back handler: each tap on back leaves the mommy-buy screen through the activity's exit
 * access method.
 */
package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallMommyBuyActivity;

public class MommyBuyBackListener implements TitleBar.OnBackListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyBackListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        MallMommyBuyActivity.accessExitPage(activity);
    }
}
