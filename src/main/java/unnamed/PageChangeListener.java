package unnamed;

import android.support.v4.view.ViewPager;

import com.dw.btime.mall.MallCrazyBuyActivity;
import com.dw.btime.mall.view.MallCrazyBuyTitleBar;

/**
 * A swipe to another page selects its tab (1 sale, 2 global, 3 mamiyin) in the title bar, keeps
 * it for the next visit, logs the switch and tells the pages.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final MallCrazyBuyActivity activity;

    public PageChangeListener(MallCrazyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int tabId = TabPagerAdapter.getTabId(activity, position);
        MallCrazyBuyTitleBar titleBar = MallCrazyBuyActivity.getTitleBar(activity);
        if (titleBar != null && tabId != -1 && titleBar.getCurrentTab() != tabId) {
            titleBar.setCurrentTab(tabId);
        }
        MallCrazyBuyActivity.saveMallPageIndexFor(activity);
        MallCrazyBuyActivity.logTabSwitchFor(activity);
        MallCrazyBuyActivity.applyTabSelectionFor(activity, true);
        MallCrazyBuyActivity.refreshCurrentTabFor(activity);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
