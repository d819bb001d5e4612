/*
 * Forwards a tap on the floating cart button to onCrazyGoodsCartClick of the crazy-buy screen; the
 * tapped view itself is not used.
 */
package unnamed;

import android.view.View;

import com.dw.btime.mall.MallCrazyBuyActivity;

/**
 * The floating cart button opens the shopping cart.
 */
public class CartClickListener implements View.OnClickListener {
    private final MallCrazyBuyActivity activity;

    public CartClickListener(MallCrazyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onCrazyGoodsCartClick();
    }
}
