/*
 * Handles the brand list reply, telling the screen's load-more reply apart from other replies by
 * the request id the screen stored. Loading state is reset for either outcome. After a failure, an
 * empty list shows the empty view, and a filled one shows an error only while the screen is not
 * paused.
 */
package unnamed;

import android.os.Message;

import com.bravero.webser.mall.api.MallFamousBrand;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallFamousBrandListRes;
import com.dw.btime.mall.MallBrandListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand list reply. The reply to the screen's load-more request appends its page (a page of 20 or
 * more keeps the "more" row, as in the first page); any other reply rebuilds the list from the
 * manager's cache.
 */
public class BrandListReceiver implements BTMessageLooper.OnMessageListener {
    private final MallBrandListActivity activity;

    public BrandListReceiver(MallBrandListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        // A stored id of 0 means no load-more is pending, so a missing requestId, which reads as
        // 0, never counts as one. Clearing the id stops a second reply from matching.
        boolean isMore = activity.mMoreRequestId != 0 && activity.mMoreRequestId == requestId;
        if (isMore) {
            activity.mMoreRequestId = 0;
        }
        activity.setState(0, false, false);
        if (BaseActivity.isMessageOK(msg)) {
            if (isMore) {
                MallFamousBrandListRes res = (MallFamousBrandListRes) msg.obj;
                List<MallFamousBrand> brands = null;
                if (res != null && res.getList() != null) {
                    brands = new ArrayList<MallFamousBrand>(res.getList());
                }
                MallBrandListActivity.bindBrandList(activity, brands, brands != null && brands.size() >= 20);
            } else {
                activity.updateList();
            }
        } else {
            if (isMore) {
                // A failed load-more still binds an empty page with the more flag off.
                MallBrandListActivity.bindBrandList(activity, null, false);
            }
            if (activity.mItems == null || activity.mItems.isEmpty()) {
                activity.setEmptyVisible(true, true);
            } else if (!activity.mPause) {
                CommonUI.showError(activity, activity.getErrorInfo(msg));
            }
        }
    }
}
