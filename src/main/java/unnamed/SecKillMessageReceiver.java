/*
 * Each reply for the shown sale first returns the screen to normal load mode. On success, the
 * sale's start and end times are taken from the first goods' seckill data. Unless isNextSecKill
 * holds, the next sale id is recorded, and the right tool is shown only when that id is nonzero. A
 * failed load-more gets an empty append, an empty list shows the empty view, and the error is
 * shown only while the screen is not paused.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.mall.MallSecKillListActivity;
import com.dw.btime.view.Common.Item;

import java.util.List;

/**
 * Reply to "/mall/seckill/items/get". The bundle carries "mall_secid" (the sale asked for),
 * "requestId" and "next_secid" (the following sale, 0 for none); obj is a MallItemRecommendListRes.
 * The reply to the screen's load-more request is appended; any other reply rebuilds the list from
 * the manager's cache.
 */
public class SecKillMessageReceiver implements BTMessageLooper.OnMessageListener {
    private static final int RECOMM_ITEM_LIST_LOAD_NORMAL = 0;
    private static final int PAGE_SIZE = 20;
    private final MallSecKillListActivity activity;

    public SecKillMessageReceiver(MallSecKillListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        Bundle data = msg.getData();
        // Replies for any other sale are dropped, so late replies to a previous sale are ignored.
        if (data.getInt("mall_secid", 0) != MallSecKillListActivity.getSecId(activity)) {
            return;
        }
        long requestId = MallSecKillListActivity.getRequestId(activity);
        // A zero request id means no load-more is pending, so no reply counts as one.
        boolean more = requestId != 0 && requestId == data.getInt("requestId", 0);
        MallSecKillListActivity.changeLoadMode(activity, RECOMM_ITEM_LIST_LOAD_NORMAL, false, false);
        if (BaseActivity.isMessageOK(msg)) {
            MallItemRecommendListRes res = (MallItemRecommendListRes) msg.obj;
            List<MallItemRecommend> list = res != null ? res.getList() : null;
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                MallSeckillData secData = list.get(0).getSecData();
                if (secData != null) {
                    MallSecKillListActivity.setStartTime(activity, secData.getSeckillStart());
                    MallSecKillListActivity.setEndTime(activity, secData.getSeckillEnd());
                }
            }
            if (!MallSecKillListActivity.isNextSecKill(activity)) {
                int nextSecId = data.getInt("next_secid", 0);
                MallSecKillListActivity.setNextSecId(activity, nextSecId);
                MallSecKillListActivity.showRightTool(activity, nextSecId != 0);
            }
            if (more) {
                MallSecKillListActivity.appendItems(activity, list,
                        list != null && list.size() >= PAGE_SIZE);
            } else {
                MallSecKillListActivity.rebuildItemList(activity);
            }
        } else {
            if (more) {
                MallSecKillListActivity.appendItems(activity, null, false);
            }
            List<Item> items = MallSecKillListActivity.getItems(activity);
            if (items == null || items.isEmpty()) {
                MallSecKillListActivity.showEmpty(activity, true, true);
            }
            if (!MallSecKillListActivity.isPaused(activity)) {
                CommonUI.showError(activity, msg.arg1);
            }
        }
    }
}
