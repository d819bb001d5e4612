package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.mall.MallMommyBuyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Next page of recommendations on the home page. Only the reply to the screen's own load-more
 * request is used; a page as long as the count asked for (bundle "count") keeps load-more on.
 */
public class MommyBuyUserRecommReceiver implements BTMessageLooper.OnMessageListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyUserRecommReceiver(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        if (activity.mMoreRequestId == 0 || activity.mMoreRequestId != requestId) {
            return;
        }
        activity.mMoreRequestId = 0;
        activity.setState(0, false, false);
        List<MallItemRecommend> items = null;
        boolean more = false;
        if (BaseActivity.isMessageOK(msg)) {
            MallItemRecommendListRes res = (MallItemRecommendListRes) msg.obj;
            if (res != null && res.getList() != null) {
                items = new ArrayList<MallItemRecommend>(res.getList());
            }
            int count = msg.getData().getInt("count", 0);
            more = items != null && !items.isEmpty() && items.size() >= count;
        } else if (!activity.mPause) {
            CommonUI.showError(activity, activity.getErrorInfo(msg));
        }
        MallMommyBuyActivity.setHasMore(activity, more);
        activity.onMoreRecomm(items, more);
    }
}
