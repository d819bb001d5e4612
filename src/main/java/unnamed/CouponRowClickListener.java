package unnamed;

import android.view.View;

import com.dw.btime.mall.view.MallOrderDetailItemView;

/**
 * Coupon choice of one order row. The coupon can be changed only while the order is new (status 0
 * or 1000), which is also when the row shows its arrow.
 */
public class CouponRowClickListener implements View.OnClickListener {
    private final MallOrderDetailItemView view;

    public CouponRowClickListener(MallOrderDetailItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int status = MallOrderDetailItemView.getStatus(view);
        if (status != 0 && status != 1000) {
            return;
        }
        MallOrderDetailItemView.OnCouponClickListener listener =
                MallOrderDetailItemView.getCouponClickListener(view);
        if (listener != null) {
            listener.onCouponClick(MallOrderDetailItemView.getOrderId(view),
                    MallOrderDetailItemView.getCouponId(view));
        }
    }
}
