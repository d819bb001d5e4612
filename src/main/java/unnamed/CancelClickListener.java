package unnamed;

import android.view.View;

import com.dw.btime.AdWebActivity;
import com.dw.btime.TitleBar;

/**
 * The exit tool closes the ad page at once, whatever the web history holds.
 */
public class CancelClickListener implements TitleBar.OnCancelListener {
    private final AdWebActivity activity;

    public CancelClickListener(AdWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(View v) {
        AdWebActivity.finishWithAnimation(activity, true);
    }
}
