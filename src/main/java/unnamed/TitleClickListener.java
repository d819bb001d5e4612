package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallSecKillListActivity;
import com.dw.btime.util.BTViewUtils;

/**
 * A tap on the title scrolls the list back to the top.
 */
public class TitleClickListener implements TitleBar.OnClickTitleListener {
    private final MallSecKillListActivity activity;

    public TitleClickListener(MallSecKillListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickTitle(View v) {
        BTViewUtils.moveListViewToTop(MallSecKillListActivity.getListView(activity));
    }
}
