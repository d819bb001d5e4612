package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dw.btime.mall.view.MallCrazyBuySpecilList;

/**
 * Message 1 comes a second after a sale tip was opened and removed from the rows: the list is
 * redrawn without it.
 */
public class SpecilListHandler extends Handler {
    private final MallCrazyBuySpecilList list;

    public SpecilListHandler(MallCrazyBuySpecilList list) {
        this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && MallCrazyBuySpecilList.getAdapter(list) != null) {
            MallCrazyBuySpecilList.getAdapter(list).notifyDataSetChanged();
        }
    }
}
