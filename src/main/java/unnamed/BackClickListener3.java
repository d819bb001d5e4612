package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallGlobalListActivity;

/**
 * Title-bar back of the global goods list closes the screen.
 */
public class BackClickListener3 implements TitleBar.OnBackListener {
    private final MallGlobalListActivity activity;

    public BackClickListener3(MallGlobalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        activity.finishPage();
    }
}
