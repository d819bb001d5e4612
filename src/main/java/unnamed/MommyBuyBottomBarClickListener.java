/*
 * Click handler that always hides the directory panel by passing false to the activity's
 * bottom-bar visibility access; the menu toggle passes true to open it.
 */
package unnamed;

import android.view.View;

import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * The label on the directory panel closes the panel.
 */
public class MommyBuyBottomBarClickListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyBottomBarClickListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MallMommyBuyActivity.accessSetBottomBarVisible(activity, false);
    }
}
