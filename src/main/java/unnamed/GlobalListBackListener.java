package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallGlobalListActivity;

/**
 * Title-bar back of the global goods list closes the screen.
 */
public class GlobalListBackListener implements TitleBar.OnBackListener {
    private final MallGlobalListActivity activity;

    public GlobalListBackListener(MallGlobalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        activity.finishPage();
    }
}
