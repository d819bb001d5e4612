package unnamed;

import android.view.View;

import com.dw.btime.mall.MallBrandListActivity;
import com.dw.btime.util.BTViewUtils;

/**
 * The go-to-top button scrolls the brand list back to the top.
 */
public class GotoTopClickListener implements View.OnClickListener {
    private final MallBrandListActivity activity;

    public GotoTopClickListener(MallBrandListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BTViewUtils.moveListViewToTop(activity.mListView);
    }
}
