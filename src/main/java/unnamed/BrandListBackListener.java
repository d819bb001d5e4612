/*
 * Hands the title-bar back tap to MallBrandListActivity.finishActivity for the screen given at
 * construction. The listener holds no other state.
 */
package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallBrandListActivity;

/**
 * Title-bar back of the brand list closes the screen.
 */
public class BrandListBackListener implements TitleBar.OnBackListener {
    private final MallBrandListActivity activity;

    public BrandListBackListener(MallBrandListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        MallBrandListActivity.finishActivity(activity);
    }
}
