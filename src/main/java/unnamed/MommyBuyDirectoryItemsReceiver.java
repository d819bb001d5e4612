package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallMommyBuyActivity;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply for a directory page, first page or next page of recommendations. A reply for another
 * directory than the shown one (bundle "mall_did") is dropped. The reply to the load-more request
 * appends the recommendations the manager's cache holds beyond those already shown; any other
 * reply rebuilds the page from the cache. A page as long as the count asked for (bundle "count")
 * keeps load-more on.
 */
public class MommyBuyDirectoryItemsReceiver implements BTMessageLooper.OnMessageListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyDirectoryItemsReceiver(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        Bundle data = msg.getData();
        long did = MallMommyBuyActivity.getDirectoryId(activity);
        if (did == 0L || (data.containsKey("mall_did") && data.getLong("mall_did") != did)) {
            return;
        }
        int requestId = data.getInt("requestId", 0);
        boolean isMore = activity.mMoreRequestId != 0 && activity.mMoreRequestId == requestId;
        if (isMore) {
            activity.mMoreRequestId = 0;
        }
        activity.setState(0, false, false);
        int count = data.getInt("count", 0);
        if (BaseActivity.isMessageOK(msg)) {
            List<MallItemRecommend> cached = BTEngine.singleton().getMallMgr().getRecommItems(did);
            if (isMore) {
                List<MallItemRecommend> page = new ArrayList<MallItemRecommend>();
                int shown = countShown(activity.mItems);
                if (cached != null && shown < cached.size()) {
                    page.addAll(cached.subList(shown, cached.size()));
                }
                boolean more = !page.isEmpty() && page.size() >= count;
                MallMommyBuyActivity.setHasMore(activity, more);
                activity.onMoreRecomm(page, more);
            } else {
                activity.updateBannerHead();
                activity.updateList();
                MallMommyBuyActivity.setHasMore(activity, cached != null && !cached.isEmpty() && cached.size() >= count);
                MallMommyBuyActivity.accessScheduleBannerRefresh(activity, 0L);
            }
        } else {
            if (isMore) {
                MallMommyBuyActivity.setHasMore(activity, false);
                activity.onMoreRecomm(null, false);
            }
            if (activity.mItems == null || activity.mItems.isEmpty()) {
                activity.setEmptyVisible(true, true);
            } else if (!activity.mPause) {
                CommonUI.showError(activity, activity.getErrorInfo(msg));
            }
        }
    }

    /**
     * Recommendations already in the rows: one or two per double row (type 0).
     */
    static int countShown(List<Common.Item> items) {
        int shown = 0;
        if (items != null) {
            for (Common.Item item : items) {
                if (item != null && item.type == 0) {
                    MallDoubleRecommItem row = (MallDoubleRecommItem) item;
                    if (row.recommItem1 != null) {
                        shown++;
                    }
                    if (row.recommItem2 != null) {
                        shown++;
                    }
                }
            }
        }
        return shown;
    }
}
