/*
 * Builds a horizontally scrolling strip of category tabs, highlights one and scrolls it to the
 * centre. initialize must run after onFinishInflate has found the scroll view and the row. It
 * rebuilds the tabs from a category list, picks the tab to highlight and reports that choice
 * through onTopInited. Tab taps, update and setClickIndex all set selectedIndex, which also
 * decides the highlighted tab on the next rebuild. The tab for category id 1 carries a count badge
 * toggled by the red point methods, and the S_TAB_MINE tab calls onClickMe.
 */
package com.dw.btime.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.community.Category;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.util.BTViewUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class CommunityTopHorizontalView extends RelativeLayout {
    /**
     * Category id that marks the tab whose tap calls onClickMe and does not change the selection.
     */
    public final static long S_TAB_MINE = -10000;

    private Context context;

    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    private OnCommunityTopItemOperListener listener;
    /**
     * The same list reference passed to initialize; findFollowTabIndex walks it to map a category
     * to a tab position.
     */
    private List<Category> categories;

    /**
     * -1 means no selection yet, so addTabs falls back to the default category's tab.
     */
    private int selectedIndex = -1;

    public CommunityTopHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (HorizontalScrollView) CommunityTopHorizontalView.this.findViewById(R.id.horizontal_view);
        contentLayout = (LinearLayout) CommunityTopHorizontalView.this.findViewById(R.id.content);
    }

    public void setListener(OnCommunityTopItemOperListener listener) {
        this.listener = listener;
    }

    public void initialize(List<Category> data) {
        if (null == contentLayout)
            return;
        // Nothing is stored if the row was never found or uninitialize has already run.
        categories = data;
        contentLayout.removeAllViews();
        addTabs(data);
    }

    public void uninitialize() {
        if (null != contentLayout) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (null != categories) {
            // clear() empties the list the caller passed to initialize, since only its reference
            // was kept.
            categories.clear();
            categories = null;
        }
    }

    private void addTabs(List<Category> data) {
        if (null == data)
            return;
        // k counts only added tabs, so positions skip null categories and null ids; dpos is the
        // default tab's position in that count.
        int dpos = 0;
        int k = 0;
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            if (null == category || null == category.getId())
                continue;
            if (null != category.getIsDefault() && category.getIsDefault()) {
                // Building the tabs also records the default category id in CommunityMgr's static
                // field.
                CommunityMgr.defaultCid = category.getId() == null ? 0 : category.getId();
                dpos = k;
            }
            View tab = createTabView(category, k);
            if (null != tab) {
                contentLayout.addView(tab);
                ++k;
            }
        }
        // An earlier selection wins over the default; e.g. after setClickIndex(2), tab 2 is
        // highlighted even if tab 0 is the default.
        int pos = selectedIndex;
        if (pos < 0) {
            pos = dpos;
        }
        // The first build jumps to the tab without animation.
        highlightTab(pos, false);
        if (null != listener) {
            listener.onTopInited(pos);
        }
    }

    public void setClickIndex(int index) {
        selectedIndex = index;
    }

    private View createTabView(Category category, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.comunity_top_item, contentLayout, false);
        TextView titleTv = view.findViewById(R.id.title_tv);
        // countTv is the badge that showFollowRedPoint and hideFollowRedPoint toggle.
        TextView countTv = view.findViewById(R.id.tv_small_conut);
        if (!TextUtils.isEmpty(category.getName())) {
            titleTv.setText(category.getName());
        } else {
            titleTv.setText("");
        }
        TabHolder holder = new TabHolder();
        holder.titleTv = titleTv;
        holder.countTv = countTv;
        view.setTag(holder);
        if (category.getId() != null) {
            if (category.getId() == S_TAB_MINE) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onClickMe();
                        }
                    }
                });
            } else {
                // position is the tab's child index and is fixed when the tab is built.
                view.setOnClickListener(new TabClickListener(position));
            }
        }
        return view;
    }

    /**
     * Stores the index and scrolls to it with animation, but does not notify the listener.
     */
    public void update(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        highlightTab(selectedIndex, true);
    }

    /**
     * Every tab is restyled on each call. The tab at position gets the select colour and 16sp
     * text; the others lose their background and get the normal colour and 15sp text. A position
     * out of range leaves every tab unselected.
     */
    private void highlightTab(final int position, final boolean animate) {
        if (null == contentLayout)
            return;

        int normalColor = getResources().getColor(R.color.G4);
        int selectColor = getResources().getColor(R.color.G1_tab_or_titlebar);

        int dsize = contentLayout.getChildCount();
        for (int i = 0; i < dsize; i++) {
            final View tabView = contentLayout.getChildAt(i);
            if (null != tabView) {
                TabHolder holder = null;
                try {
                    holder = (TabHolder) tabView.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != holder) {
                    if (i == position) {
                        holder.titleTv.setTextColor(selectColor);
                        holder.titleTv.setTextSize(16.0f);
                        int tabWidth = tabView.getWidth();
                        if (tabWidth > 0) {
                            // Lines the tab's centre up with this view's centre; e.g. left 900,
                            // tab width 200 and view width 1080 give 900 - (1080 - 200) / 2 = 460.
                            final int scrollX = tabView.getLeft() - (getWidth() - tabWidth) / 2;
                            if (animate)
                                smoothScrollTabs(scrollX, 0);
                            else
                                scrollTabs(scrollX, 0);
                        } else {
                            // Before layout the width is still 0, so the offset is computed again
                            // in a posted runnable that reads the width when it runs.
                            contentLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    int tabWidth = tabView.getWidth();
                                    final int scrollX = tabView.getLeft() - (getWidth() - tabWidth) / 2;
                                    if (animate)
                                        smoothScrollTabs(scrollX, 0);
                                    else
                                        scrollTabs(scrollX, 0);
                                }
                            });
                        }
                    } else {
                        holder.titleTv.setBackgroundResource(0);
                        holder.titleTv.setTextColor(normalColor);
                        holder.titleTv.setTextSize(15.0f);
                    }
                }
            }
        }
    }

    private void smoothScrollTabs(final int scrollX, final int scrollY) {
        if (null == scrollView)
            return;

        scrollView.smoothScrollTo(scrollX, scrollY);
    }

    private void scrollTabs(final int scrollX, final int scrollY) {
        if (null == scrollView)
            return;

        scrollView.scrollTo(scrollX, scrollY);
    }

    public void hideFollowRedPoint() {
        // The badge belongs to the tab for category id 1 and is changed only when its visibility
        // differs.
        TabHolder holder = getTabHolder(findFollowTabIndex(1L));
        if (null != holder) {
            if (holder.countTv != null && holder.countTv.getVisibility() == VISIBLE) {
                BTViewUtils.setViewGone(holder.countTv);
            }
        }
    }

    public void showFollowRedPoint() {
        TabHolder holder = getTabHolder(findFollowTabIndex(1L));
        if (null != holder) {
            if (holder.countTv != null && holder.countTv.getVisibility() != VISIBLE) {
                BTViewUtils.setViewVisible(holder.countTv);
            }
        }
    }

    /**
     * Returns the child index of the tab for the first category with id 1, or -1 when there is none
     * or no list. Entries skipped by addTabs are not counted.
     */
    private int findFollowTabIndex(long catId) {
        if (null == categories) {
            return -1;
        }
        int index = -1;
        int k = 0;
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (null == category) {
                continue;
            }
            if (category.getId() == null) {
                continue;
            }
            if (category.getId() == 1L) {
                index = k;
                break;
            }
            k++;
        }
        return index;
    }

    private TabHolder getTabHolder(int position) {
        // Rejects -1 from findFollowTabIndex and any position past the tabs actually added.
        if (null == contentLayout || position < 0 || position >= contentLayout.getChildCount()) {
            return null;
        }
        View view = contentLayout.getChildAt(position);
        if (null == view) {
            return null;
        }
        return (TabHolder) view.getTag();
    }

    static class TabHolder {
        TextView titleTv;
        TextView countTv;
    }

    class TabClickListener implements OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tap sets the selection before the listener runs, so a later rebuild keeps this
            // tab.
            selectedIndex = position;
            highlightTab(position, true);
            if (null != listener) {
                listener.onTopItemClick(position);
            }
        }
    }

    /**
     * Host callbacks for tab taps, the mine tab and the first highlighted position.
     */
    public interface OnCommunityTopItemOperListener {
        void onTopItemClick(int position);

        void onClickMe();

        void onTopInited(int position);
    }
}
