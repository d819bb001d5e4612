package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallMommyBuyActivity;

import java.util.List;

/**
 * Home page reply (directory 0). The directory tabs are rebuilt from it; the banner and list are
 * rebuilt from the manager's cache while the home page is shown. Load-more is allowed when the
 * recommendations fill a page (bundle "count"), and the countdown ticks of timed sales start.
 */
public class MommyBuyHomeItemsReceiver implements BTMessageLooper.OnMessageListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyHomeItemsReceiver(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        boolean ok = BaseActivity.isMessageOK(msg);
        if (ok) {
            MallMommyBuyActivity.accessUpdateDirectories(activity, mgr.getMallDirectories());
        }
        // Another directory is shown: its own reply updates the page.
        if (MallMommyBuyActivity.getDirectoryId(activity) != 0L) {
            return;
        }
        activity.setState(0, false, false);
        if (ok) {
            activity.updateBannerHead();
            activity.updateList();
            List<MallItemRecommend> recomms = mgr.getRecommItems(0L);
            int count = msg.getData().getInt("count", 0);
            MallMommyBuyActivity.setHasMore(activity, recomms != null && !recomms.isEmpty() && recomms.size() >= count);
            MallMommyBuyActivity.accessScheduleBannerRefresh(activity, 0L);
        } else if (activity.mItems == null || activity.mItems.isEmpty()) {
            activity.setEmptyVisible(true, true);
        } else if (!activity.mPause) {
            CommonUI.showError(activity, activity.getErrorInfo(msg));
        }
    }
}
