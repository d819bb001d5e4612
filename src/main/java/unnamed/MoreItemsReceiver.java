package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallGlobalListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Global goods reply. The reply to the screen's load-more request appends the recommendations the
 * manager's cache holds beyond those already in the pair rows (a page of 20 or more keeps the
 * "more" row, as in the first page); any other reply rebuilds the list from the cache.
 */
public class MoreItemsReceiver implements BTMessageLooper.OnMessageListener {
    private final MallGlobalListActivity activity;

    public MoreItemsReceiver(MallGlobalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        boolean isMore = activity.mMoreRequestId != 0 && activity.mMoreRequestId == requestId;
        if (isMore) {
            activity.mMoreRequestId = 0;
        }
        activity.setState(0, false, false);
        if (BaseActivity.isMessageOK(msg)) {
            if (isMore) {
                List<MallItemRecommend> cached = BTEngine.singleton().getMallMgr().getRecommItems(activity.mallDid);
                List<MallItemRecommend> page = new ArrayList<MallItemRecommend>();
                int shown = MommyBuyDirectoryItemsReceiver.countShown(activity.mItems);
                if (cached != null && shown < cached.size()) {
                    page.addAll(cached.subList(shown, cached.size()));
                }
                activity.onMoreRecomm(page, page.size() >= 20);
            } else {
                activity.updateBannerHead();
                activity.updateList();
            }
        } else {
            if (isMore) {
                activity.onMoreRecomm(null, false);
            }
            if (activity.mItems == null || activity.mItems.isEmpty()) {
                activity.setEmptyVisible(true, true);
            } else if (!activity.mPause) {
                CommonUI.showError(activity, activity.getErrorInfo(msg));
            }
        }
    }
}
