/*
 * Handles the global tab home reply for the oversea list. Loading state is cleared for either
 * outcome. On failure, an empty list shows the empty view, and the error code is shown only while
 * the list still holds an activity.
 */
package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.mall.view.MallCrazyBuyOverseaList;

/**
 * Global tab home reply: rows are rebuilt from the refreshed cache and paging is allowed again.
 */
public class GlobalShoppingHomeReceiver implements BTMessageLooper.OnMessageListener {
    private final MallCrazyBuyOverseaList list;

    public GlobalShoppingHomeReceiver(MallCrazyBuyOverseaList list) {
        this.list = list;
    }

    @Override
    public void onMessage(Message msg) {
        list.setState(0, false);
        if (BaseActivity.isMessageOK(msg)) {
            MallCrazyBuyOverseaList.proxyRefreshItems(list, false);
            MallCrazyBuyOverseaList.setLoadMoreEnabled(list, true);
        } else {
            if (list.mItems == null || list.mItems.isEmpty()) {
                list.setEmptyVisible(true, false);
            }
            if (list.mActivity != null) {
                CommonUI.showError(list.mActivity, msg.arg1);
            }
        }
    }
}
