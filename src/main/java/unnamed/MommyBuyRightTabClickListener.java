/*
 * Click handler for the right title tab: each tap starts the goods cart screen from the mommy-buy
 * activity, with no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dw.btime.mall.MallGoodsCardActivity;
import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * The right tab opens the shopping cart.
 */
public class MommyBuyRightTabClickListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyRightTabClickListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MallGoodsCardActivity.class));
    }
}
