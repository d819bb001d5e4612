/*
 * Refreshes the sale screen's special tab when a remind count reply reports success. Failed
 * replies leave the tab untouched and show no error.
 */
package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.mall.MallCrazyBuyActivity;

/**
 * New remind counts arrived: the sale list redraws its remind marks.
 */
public class UnreadCountReceiver implements BTMessageLooper.OnMessageListener {
    private final MallCrazyBuyActivity activity;

    public UnreadCountReceiver(MallCrazyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        if (BaseActivity.isMessageOK(msg)) {
            MallCrazyBuyActivity.refreshSpecialTabFor(activity);
        }
    }
}
