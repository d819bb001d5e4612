package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dw.btime.mall.MallGroupBuyItemDetailActivity;

/**
 * Hides the group-buy detail's checkout bar when its delayed hide message (2) comes due.
 */
public class DetailHandler extends Handler {
    private static final int ANIM_HIDE = 2;
    private final MallGroupBuyItemDetailActivity activity;

    public DetailHandler(MallGroupBuyItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ANIM_HIDE) {
            activity.setJieSuanBarVisible(false);
        }
    }
}
