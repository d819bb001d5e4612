package unnamed;

import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallMommyBuyActivity;
import com.dw.btime.util.BTViewUtils;

/**
 * A tap on the title scrolls the list back to the top.
 */
public class MommyBuyTitleClickListener implements TitleBar.OnClickTitleListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyTitleClickListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickTitle(View v) {
        BTViewUtils.moveListViewToTop(activity.mListView);
    }
}
