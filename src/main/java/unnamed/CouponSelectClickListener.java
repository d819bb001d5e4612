/*
 * Adds nothing to CouponRowClickListener; taps pass the same new-order status check.
 */
package unnamed;

import com.dw.btime.mall.view.MallOrderDetailItemView;

public class CouponSelectClickListener extends CouponRowClickListener {
    public CouponSelectClickListener(MallOrderDetailItemView view) {
        super(view);
    }
}
