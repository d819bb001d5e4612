/*
 * Adds nothing to CouponRowClickListener; taps pass the same new-order status check.
 */
package unnamed;

import com.dw.btime.mall.view.MallOrderDetailItemView;

public class CouponDetailClickListener extends CouponRowClickListener {
    public CouponDetailClickListener(MallOrderDetailItemView view) {
        super(view);
    }
}
