package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallSecKillListActivity;

/**
 * Opens the next sale. Nothing happens until the server has named one.
 */
public class NextClickListener implements TitleBar.OnNextListener {
    private final MallSecKillListActivity activity;

    public NextClickListener(MallSecKillListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(View v) {
        if (MallSecKillListActivity.getNextSecId(activity) != 0) {
            MallSecKillListActivity.startNextSecKill(activity);
        }
    }
}
