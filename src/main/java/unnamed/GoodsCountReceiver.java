package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallCrazyBuyActivity;

/**
 * Cart count reply: stored in the config and shown on the title bar's cart badge. A missing count
 * counts as 0, which hides the badge.
 */
public class GoodsCountReceiver implements BTMessageLooper.OnMessageListener {
    private final MallCrazyBuyActivity activity;

    public GoodsCountReceiver(MallCrazyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        if (!BaseActivity.isMessageOK(msg)) {
            return;
        }
        MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
        int count = 0;
        if (res != null && res.getCount() != null) {
            count = res.getCount();
        }
        BTEngine.singleton().getConfig().setMallCartCount(count);
        MallCrazyBuyActivity.updateCartBadgeFor(activity, count);
    }
}
