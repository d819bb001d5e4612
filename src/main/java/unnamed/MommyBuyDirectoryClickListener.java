package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * A directory tab (tagged with its directory id) switches the page to that directory.
 */
public class MommyBuyDirectoryClickListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;

    /**
     * The second argument is not used; the screen passes null.
     */
    public MommyBuyDirectoryClickListener(MallMommyBuyActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Long) {
            selectDirectory(activity, (Long) tag);
        }
    }

    /**
     * Closes the directory panel and, for another directory than the current one, highlights its
     * tab, scrolls the tab to the middle of the bar, shows the cached items of that directory (or
     * the loading state when there are none) and asks for fresh ones. Directory 0 is the home page.
     */
    static void selectDirectory(MallMommyBuyActivity activity, long did) {
        MallMommyBuyActivity.accessSetBottomBarVisible(activity, false);
        if (did == MallMommyBuyActivity.getDirectoryId(activity)) {
            return;
        }
        MallMommyBuyActivity.setDirectoryId(activity, did);
        MallMommyBuyActivity.accessHighlightDirectory(activity, did);
        HorizontalScrollView scroll = MallMommyBuyActivity.getDirectoryScroll(activity);
        LinearLayout tabs = MallMommyBuyActivity.getDirectoryLayout(activity);
        if (scroll != null && tabs != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View child = tabs.getChildAt(i);
                if (child != null && Long.valueOf(did).equals(child.getTag())) {
                    scroll.smoothScrollTo(child.getLeft() - (scroll.getWidth() - child.getWidth()) / 2, 0);
                    break;
                }
            }
        }
        // A load-more still running belongs to the old directory.
        activity.mMoreRequestId = 0;
        MallMommyBuyActivity.setHasMore(activity, false);
        activity.updateBannerHead();
        activity.updateList();
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        if (activity.mItems == null || activity.mItems.isEmpty()) {
            activity.setEmptyVisible(false, false);
            activity.setState(1, false, true);
        } else {
            activity.setState(0, false, false);
        }
        if (activity.mListView != null) {
            activity.mListView.setSelection(0);
        }
        if (did == 0L) {
            mgr.refreshHomeItems(did, 0L, true);
        } else {
            mgr.refreshDirectoryItems(did, 0L, true);
        }
    }
}
