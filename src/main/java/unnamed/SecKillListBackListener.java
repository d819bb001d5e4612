/*
 * The title bar's back button ends the seckill screen by calling MallSecKillListActivity.doFinish
 * with the activity given at construction.
 */
package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallSecKillListActivity;

public class SecKillListBackListener implements TitleBar.OnBackListener {
    private final MallSecKillListActivity activity;

    public SecKillListBackListener(MallSecKillListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack(View v) {
        MallSecKillListActivity.doFinish(activity);
    }
}
