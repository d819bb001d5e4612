package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.mall.MallCrazyBuyActivity;
import com.dw.btime.mall.view.MallCrazyBuyBaseListView;
import com.dw.btime.mall.view.MallCrazyBuyOverseaList;
import com.dw.btime.mall.view.MallCrazyBuySpecilList;

import java.util.List;

/**
 * Pages of the mall: one list per visible tab, in the positions the screen computed. Each page is
 * tagged with its tab id (1 sale, 2 global, 3 mamiyin), which the screen uses to find it. The
 * mamiyin tab has no list of its own here and gets the plain list view.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final MallCrazyBuyActivity activity;

    /**
     * views: pages built beforehand, by position; null builds each page when it is first needed.
     */
    private final List<View> views;

    public TabPagerAdapter(MallCrazyBuyActivity activity, List<View> views) {
        this.activity = activity;
        this.views = views;
    }

    static int getTabId(MallCrazyBuyActivity activity, int position) {
        if (position == MallCrazyBuyActivity.getSaleTabIndex(activity)) {
            return 1;
        } else if (position == MallCrazyBuyActivity.getGlobalTabIndex(activity)) {
            return 2;
        } else if (position == MallCrazyBuyActivity.getMamiyinTabIndex(activity)) {
            return 3;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return MallCrazyBuyActivity.getModuleCount(activity);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tab positions change when a switch turns a tab on or off, so pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = null;
        if (views != null && position < views.size()) {
            page = views.get(position);
        }
        if (page == null) {
            int tabId = getTabId(activity, position);
            MallCrazyBuyBaseListView list;
            if (tabId == 1) {
                list = new MallCrazyBuySpecilList(activity);
            } else if (tabId == 2) {
                list = new MallCrazyBuyOverseaList(activity);
            } else {
                list = new MallCrazyBuyBaseListView(activity);
            }
            list.setTag(tabId);
            list.setOnQBB6UrlClickListener(activity);
            list.setOnUIChangedListener(activity);
            list.onCreate(activity);
            page = list;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        container.removeView(page);
        if (page instanceof MallCrazyBuyBaseListView && (views == null || !views.contains(page))) {
            ((MallCrazyBuyBaseListView) page).onDestroy();
        }
    }
}
