package unnamed;

import android.os.Message;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.core.BTMessageLooper;

/**
 * Fetus info reply: the loading view goes away and the screen handles the reply to its own request.
 */
public class PgntFetusInfoReceiver implements BTMessageLooper.OnMessageListener {
    private final PgntMainActivity activity;

    public PgntFetusInfoReceiver(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        PgntMainActivity.accessSetLoadingVisible(activity, false);
        PgntMainActivity.accessOnPregnantInfoMessage(activity, msg);
    }
}
