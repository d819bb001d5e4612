/*
 * Handles the sale list's topic list reply. It first checks whether the reply answers the list's
 * pending next-page request, then resets the list's loading state, and only after that applies the
 * data or the error.
 */
package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.sale.SaleFieldTopic;
import com.dw.btime.dto.mall.sale.SaleFieldTopicListRes;
import com.dw.btime.mall.view.MallCrazyBuySpecilList;

import java.util.List;

/**
 * Topic list reply of the sale tab. The reply to the list's own next-page request is appended (a
 * full page of 20 keeps the "more" row); any other reply rebuilds the rows from the manager's
 * cache.
 */
public class TopicListReceiver implements BTMessageLooper.OnMessageListener {
    private static final int PAGE_SIZE = 20;
    private final MallCrazyBuySpecilList list;

    public TopicListReceiver(MallCrazyBuySpecilList list) {
        this.list = list;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        // A pending id of 0 means no next page was asked for. For example, pending 17 with reply
        // 17 is a next page, while pending 0 is never one, even for a reply whose requestId is
        // missing and reads 0.
        boolean more = list.mMoreRequestId != 0 && list.mMoreRequestId == requestId;
        // The state is reset before branching, so success and failure both end the loading state.
        list.setState(0, false);
        if (BaseActivity.isMessageOK(msg)) {
            if (more) {
                SaleFieldTopicListRes res = (SaleFieldTopicListRes) msg.obj;
                List<SaleFieldTopic> topics = res != null ? res.getTopics() : null;
                // The flag says more pages may follow: 20 topics gives true, while 19 or a null
                // list gives false and drops the "more" row.
                MallCrazyBuySpecilList.setTopicItems(list, topics,
                        topics != null && topics.size() >= PAGE_SIZE);
            } else {
                MallCrazyBuySpecilList.rebuildItemsFrom(list, true);
            }
        } else {
            if (more) {
                MallCrazyBuySpecilList.setTopicItems(list, null, false);
            } else if (list.mItems == null || list.mItems.isEmpty()) {
                list.setEmptyVisible(true, false);
            }
            if (list.mActivity != null) {
                CommonUI.showError(list.mActivity, msg.arg1);
            }
        }
        if (more) {
            // Cleared only after the next-page reply, so a refresh reply in between leaves a
            // pending next-page id in place.
            list.mMoreRequestId = 0;
        }
    }
}
