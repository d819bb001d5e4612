/*
 * Handles the item detail reply for the group-buy screen, keyed on the intent's "mall_numiid"
 * extra (0 when absent). A successful reply with item data is applied to the screen. A failed
 * reply shows the screen's own error text, or the code in arg1 when that text is empty.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.mall.MallGroupBuyItemDetailActivity;

/**
 * Item detail reply of the group-buy screen. Replies about other items (bundle "item_id") are
 * ignored.
 */
public class SaleItemDetailReceiver implements BTMessageLooper.OnMessageListener {
    private final MallGroupBuyItemDetailActivity activity;

    public SaleItemDetailReceiver(MallGroupBuyItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        long numIid = activity.getIntent().getLongExtra("mall_numiid", 0L);
        // A reply without "item_id" defaults to the screen's own id, so it is accepted.
        if (msg.getData().getLong("item_id", numIid) != numIid) {
            return;
        }
        if (BaseActivity.isMessageOK(msg)) {
            MallItemDataRes res = (MallItemDataRes) msg.obj;
            // A success that carries no item changes nothing on screen.
            MallItemData data = res != null ? res.getItem() : null;
            if (data != null) {
                MallGroupBuyItemDetailActivity.applyItemDataFor(activity, data);
            }
        } else {
            String error = MallGroupBuyItemDetailActivity.getErrorInfoFor(activity, msg);
            if (TextUtils.isEmpty(error)) {
                CommonUI.showError(activity, msg.arg1);
            } else {
                CommonUI.showError(activity, error);
            }
        }
    }
}
