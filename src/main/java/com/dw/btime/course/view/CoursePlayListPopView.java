/*
 * A bottom panel that lists course chapters with their play progress and slides in and out.
 * loadList builds one item per non-null chapter, merges stored progress by chapter id, marks the
 * final row and gives the list to an inner adapter, which it creates on first use. Tapping a row
 * asks the item click listener whether to close, and the panel hides itself on a true answer. The
 * header close icon and onClick also hide it. The view is set GONE only once the outgoing slide
 * ends, and unInit drops the adapter so the next loadList builds a new one.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnChapterDetailInfoListener;
import com.dw.btime.course.interfaces.OnPlayListCloseListener;
import com.dw.btime.course.interfaces.OnPlayListItemClickListener;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.dao.ChapterProgress;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class CoursePlayListPopView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener, OnPlayListCloseListener {
    private RecyclerListView listView;
    private ChapterListAdapter adapter;
    private List<BaseItem> items;
    private CoursePlayListNameHolder nameHolder;
    private OnPlayListItemClickListener itemClickListener;
    private OnChapterDetailInfoListener detailInfoListener;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    /**
     * Progress records from the latest loadList call; getPlayProgress scans this list for each
     * chapter while the items are built.
     */
    private List<ChapterProgress> progressList;

    public CoursePlayListPopView(Context context) {
        super(context);
        initAnimations();
    }

    public CoursePlayListPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public CoursePlayListPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    /**
     * Both sets translate vertically by the view's own height over 300 ms. showAnimation moves
     * from rest down by one full height, and hideAnimation moves from one height below back up to
     * rest. The listener is registered on both, but onAnimationEnd acts only on showAnimation.
     */
    private void initAnimations() {
        showAnimation = new AnimationSet(false);
        TranslateAnimation tsAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.f);
        tsAnim.setDuration(300);
        showAnimation.addAnimation(tsAnim);

        hideAnimation = new AnimationSet(false);
        tsAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        tsAnim.setDuration(300);
        hideAnimation.addAnimation(tsAnim);

        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // listView and nameHolder are looked up only here, so loadList and fitUI depend on
        // inflation from a layout containing list_view and name_view.
        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                handleItemClick(position);
            }
        });
        View nameView = findViewById(R.id.name_view);
        nameHolder = new CoursePlayListNameHolder(nameView);
        nameHolder.setListener(this);
    }

    private void setPanelVisible(boolean visible) {
        if (hideAnimation != null && showAnimation != null) {
            if (visible) { //显示
                // A second show while the panel is already visible returns early, so the entering
                // slide does not restart.
                if (getVisibility() == View.VISIBLE) {
                    return;
                }
                setVisibility(View.VISIBLE);
                // Clearing the running animation and cancelling the set lets the slide begin again
                // from its first frame even if it ran before.
                clearAnimation();
                hideAnimation.cancel();
                // Showing plays hideAnimation, which starts one height below and ends at rest, so
                // the panel rises into place.
                startAnimation(hideAnimation);
            } else { //隐藏
                if (getVisibility() != View.VISIBLE) {
                    return;
                }
                // The view stays VISIBLE while showAnimation slides it down, so isShowing still
                // returns true during that slide; onAnimationEnd sets it GONE afterwards.
                clearAnimation();
                showAnimation.cancel();
                startAnimation(showAnimation);
            }
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setPanelVisible(true);
    }

    public void hide() {
        setPanelVisible(false);
    }

    /**
     * Clearing the field as well means the next loadList creates a fresh ChapterListAdapter and
     * sets it on listView.
     */
    public void unInit() {
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    /**
     * The given height becomes the header row's top margin; it has no effect before inflation has
     * created nameHolder.
     */
    public void fitUI(int statusHeight) {
        if (nameHolder != null) {
            nameHolder.fitUITop(statusHeight);
        }
    }

    @Override
    public void onPlayListClose() {
        hide();
    }

    public void setListener(OnPlayListItemClickListener itemListener, OnChapterDetailInfoListener detailInfoListener) {
        itemClickListener = itemListener;
        this.detailInfoListener = detailInfoListener;
    }

    /**
     * buySta is copied to every item as hasBought. Example: chapters A (id 7), null and B (id 9),
     * with progress stored only for 9, give two items: A with playedTime 0 and completed 0, and B
     * with its stored values and marked last.
     */
    public void loadList(List<ChapterProgress> playetProgressList, List<ParentingCourseChapter> chapterList, boolean buySta, String courseName) {
        if (nameHolder != null) {
            nameHolder.setName(courseName);
        }
        // This field has to be assigned before the loop, because getPlayProgress reads it rather
        // than a parameter.
        this.progressList = playetProgressList;
        List<BaseItem> tempItemList = new ArrayList<>();
        if (chapterList != null && !chapterList.isEmpty()) {
            int size = chapterList.size();
            for (int position = 0; position < size; position++) {
                ParentingCourseChapter chapter = chapterList.get(position);
                if (chapter == null) {
                    continue;
                }
                // View type 1 is the only type the adapter builds holders for, and markLastItem
                // and handleItemClick check for the same value before casting.
                CourseChapterItem chapterItem = new CourseChapterItem(1, chapter);
                chapterItem.hasBought = buySta;
                int[] progressData = getPlayProgress(chapterItem.chapterId);
                chapterItem.playedTime = progressData[0];
                chapterItem.completed = progressData[1];
                tempItemList.add(chapterItem);
            }
        }
        items = tempItemList;
        markLastItem();
        // The first call creates the adapter and attaches it to listView. Later calls reuse it and
        // refresh the whole list.
        if (adapter == null) {
            adapter = new ChapterListAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    //标记最后一个Item的状态
    private void markLastItem() {
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem lastItem = items.get(items.size() - 1);
        // Every loadList builds new item objects, so no earlier last flag has to be cleared; only
        // the final entry of type 1 is marked.
        if (lastItem != null && lastItem.itemType == 1) {
            ((CourseChapterItem) lastItem).last = true;
        }
    }

    private void handleItemClick(int position) {
        if (adapter == null) {
            return;
        }
        // Positions outside the adapter's current range are ignored rather than read.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == 1) { //课程目录中的章节Item
            CourseChapterItem chapterItem = (CourseChapterItem) item;
            // The listener's return value decides whether the panel closes: true hides it, and
            // false keeps it open. With no listener, a tap does nothing.
            if (itemClickListener != null && itemClickListener.onPlayListItemClick(chapterItem.chapterId)) {
                this.hide();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the downward slide ends in GONE; the end of the upward slide leaves the view
        // VISIBLE.
        if (animation == showAnimation) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Inflates course_playlist_item holders for view type 1 only; for any other type
     * onCreateViewHolder returns null.
     */
    class ChapterListAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;

        public ChapterListAdapter(RecyclerView view) {
            super(view);
            inflater = LayoutInflater.from(CoursePlayListPopView.this.getContext());
        }

        @Override
        public void detach() {
            super.detach();
            // After detach the inflater is gone, so this adapter must not create holders again;
            // unInit also drops the outer reference.
            inflater = null;
        }

        @Override
        public String getCacheDir() {
            return Config.getCourseCachePath();
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.course_playlist_item, parent, false);
                holder = new CoursePlaylistChapterHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int type = getItemViewType(position);
            Object object = getItem(position);
            if (type == 1) {
                CoursePlaylistChapterHolder chapterHolder = (CoursePlaylistChapterHolder) holder;
                // The detail listener is applied again on every bind, so recycled holders use the
                // listener the panel holds now.
                chapterHolder.setDetailInfoListener(detailInfoListener);
                chapterHolder.setChapter((CourseChapterItem) object);
            }
        }
    }

    //获取章节播放进度(播放的时间,章节播放状态)
    private int[] getPlayProgress(long chapterId) {
        // Index 0 is playedTime and index 1 is completed. Both stay 0 when the list is null or no
        // record matches, and the first matching record wins.
        int[] progress = new int[2];
        if (progressList != null) {
            for (ChapterProgress progressItem : progressList) {
                if (progressItem == null) {
                    continue;
                }
                if (progressItem.chapterId == chapterId) {
                    progress[0] = progressItem.playedTime;
                    progress[1] = progressItem.completed;
                    break;
                }
            }
        }
        return progress;
    }
}
