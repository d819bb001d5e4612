/*
 * Click handler for the left title tab: each tap starts the order list screen from the mommy-buy
 * activity, with no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dw.btime.mall.MallMommyBuyActivity;
import com.dw.btime.mall.MallMyOrderListActivity;

/**
 * The left tab opens the user's orders.
 */
public class MommyBuyLeftTabClickListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyLeftTabClickListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MallMyOrderListActivity.class));
    }
}
