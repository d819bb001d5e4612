package unnamed;

import android.view.View;

import com.dw.btime.mall.MallMommyBuyActivity;
import com.dw.btime.util.BTViewUtils;

/**
 * The go-to-top button scrolls the list back to the top.
 */
public class MommyBuyGotoTopListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyGotoTopListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BTViewUtils.moveListViewToTop(activity.mListView);
    }
}
