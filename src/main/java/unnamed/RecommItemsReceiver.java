package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.mall.view.MallCrazyBuyOverseaList;

import java.util.List;

/**
 * Next page of recommended goods for the global tab. Only the reply to the list's own request is
 * used; a page as long as the count asked for (bundle "count") keeps the "more" row.
 */
public class RecommItemsReceiver implements BTMessageLooper.OnMessageListener {
    private final MallCrazyBuyOverseaList list;

    public RecommItemsReceiver(MallCrazyBuyOverseaList list) {
        this.list = list;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = msg.getData().getInt("requestId", 0);
        if (list.mMoreRequestId == 0 || list.mMoreRequestId != requestId) {
            return;
        }
        list.mMoreRequestId = 0;
        list.setState(0, false);
        List<MallItemRecommend> items = null;
        boolean more = false;
        if (BaseActivity.isMessageOK(msg)) {
            MallItemRecommendListRes res = (MallItemRecommendListRes) msg.obj;
            if (res != null) {
                items = res.getList();
            }
            int count = msg.getData().getInt("count", 0);
            more = items != null && count > 0 && items.size() >= count;
        }
        MallCrazyBuyOverseaList.proxyAppendRecommItems(list, items, more);
    }
}
