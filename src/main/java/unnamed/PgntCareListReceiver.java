package unnamed;

import android.os.Message;

import com.dw.btime.BaseActivity;
import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.core.BTMessageLooper;

/**
 * Prenatal check list reply: the next-check row is updated, inserted or removed, together with the
 * last remind's flag.
 */
public class PgntCareListReceiver implements BTMessageLooper.OnMessageListener {
    private final PgntMainActivity activity;

    public PgntCareListReceiver(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        if (BaseActivity.isMessageOK(msg)) {
            PgntMainActivity.accessRefreshPrenatalItems(activity, true);
        }
    }
}
