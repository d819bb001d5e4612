/*
 * Runs countdown refreshes on the looper of the thread that created it. The activity is held
 * weakly, so queued ticks do not keep a finished screen alive, and a tick that arrives after it is
 * collected is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dw.btime.mall.MallSecKillListActivity;

import java.lang.ref.WeakReference;

/**
 * Countdown ticks of the seckill list. Each tick refreshes the countdown, which queues the next.
 */
public class SecKillHandler extends Handler {
    /**
     * Only this what value triggers a refresh; other messages are ignored.
     */
    private static final int MSG_ID_UPDATE_COUNTDOWN = 0x100;
    private final WeakReference<MallSecKillListActivity> activity;

    public SecKillHandler(MallSecKillListActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MallSecKillListActivity a = activity.get();
        if (a == null) {
            return;
        }
        if (msg.what == MSG_ID_UPDATE_COUNTDOWN) {
            MallSecKillListActivity.refreshCountdown(a);
        }
    }
}
