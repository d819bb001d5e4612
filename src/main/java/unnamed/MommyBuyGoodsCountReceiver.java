/*
 * Handles the cart count reply: the count is saved in the engine's config, then pushed to the
 * screen's cart badge.
 */
package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * Cart count reply: stored in the config and shown on the cart badge; a missing count is 0.
 */
public class MommyBuyGoodsCountReceiver implements BTMessageLooper.OnMessageListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyGoodsCountReceiver(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        // A failed reply leaves both the saved count and the badge as they were.
        if (!BaseActivity.isMessageOK(msg)) {
            return;
        }
        MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
        // getCount is boxed, so it is checked before unboxing; a null reply or null count stores
        // 0.
        int count = res != null && res.getCount() != null ? res.getCount() : 0;
        BTEngine.singleton().getConfig().setMallCartCount(count);
        MallMommyBuyActivity.accessSetCartCount(activity, count);
    }
}
