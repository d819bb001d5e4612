package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dw.btime.treasury.TreasuryMainActivity;

/**
 * Animates the title bar's play icon while music plays: every 150 ms the drawable level steps
 * through 0 to 7. The current frame is kept in the screen's pending code.
 */
public class TreasuryMainHandler extends Handler {
    private static final int MSG_UPDATE_PROGRESS = 100;
    private final TreasuryMainActivity activity;

    public TreasuryMainHandler(TreasuryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_UPDATE_PROGRESS) {
            return;
        }
        ImageView playView = TreasuryMainActivity.getRightToolView(activity);
        if (playView == null) {
            return;
        }
        Drawable drawable = playView.getDrawable();
        if (drawable != null) {
            int frame = TreasuryMainActivity.getPendingCode(activity);
            drawable.setLevel(frame);
            TreasuryMainActivity.setPendingCode(activity, frame >= 7 ? 0 : frame + 1);
        }
        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 150);
    }
}
