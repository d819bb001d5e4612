/*
 * Handles the buyer record reply of the group-buy detail. On success the records and their users
 * are stored on the screen and drawn. On failure the last stored pair is drawn again, so the
 * section keeps what it showed, and an error appears.
 */
package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemBuyerRecordListRes;
import com.dw.btime.mall.MallGroupBuyItemDetailActivity;

import java.util.List;

/**
 * Buyer records of the group-buy item: kept on the screen for later switches and shown.
 */
public class BuyerRecordReceiver implements BTMessageLooper.OnMessageListener {
    private final MallGroupBuyItemDetailActivity activity;

    public BuyerRecordReceiver(MallGroupBuyItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        if (BaseActivity.isMessageOK(msg)) {
            MallItemBuyerRecordListRes res = (MallItemBuyerRecordListRes) msg.obj;
            // A null reply body gives null records and users, which are still stored and replace
            // any earlier ones.
            List<MallItemBuyerRecord> records = res != null ? res.getItems() : null;
            List<UserData> users = res != null ? res.getUserList() : null;
            MallGroupBuyItemDetailActivity.setBuyerRecords(activity, records);
            MallGroupBuyItemDetailActivity.setBuyerUsers(activity, users);
            MallGroupBuyItemDetailActivity.renderBuyerRecordsFor(activity, records, users);
        } else {
            MallGroupBuyItemDetailActivity.renderBuyerRecordsFor(activity,
                    MallGroupBuyItemDetailActivity.getBuyerRecords(activity),
                    MallGroupBuyItemDetailActivity.getBuyerUsers(activity));
            String error = MallGroupBuyItemDetailActivity.getErrorInfoFor(activity, msg);
            // When the screen gives no error text, the numeric code in arg1 is shown instead.
            if (TextUtils.isEmpty(error)) {
                CommonUI.showError(activity, msg.arg1);
            } else {
                CommonUI.showError(activity, error);
            }
        }
    }
}
