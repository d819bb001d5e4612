/*
 * Shows a paged list of parenting courses with pull-to-refresh, load-more paging and a floating
 * music bar. onCreate wires the views in showPayAlertDialog, then hidePayAlertDialog fills the
 * list from the engine's cached course list and sends a fresh first-page request. The id of the
 * pending request is kept in requestId, so only one list request is outstanding at a time. The
 * "/parenting/course/list/get" receiver matches each reply by that id, stores the paging cursor,
 * and either replaces the rows through setCourses or appends them through appendCourses. Item type
 * 1 is a course row and type 2 is the shared loading footer, and the inner adapter builds holders
 * for both.
 */
package com.dw.btime.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.course.view.CourseQualityHolder;
import com.dw.btime.course.view.ParentingCourseItem;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the free-listen callback from course rows, the refresh and load-more list callbacks,
 * and the scroll callback that shows or hides the music bar.
 */
public class CourseQualityListActivity extends BTUrlBaseActivity implements OnFreeListenListener, RefreshableView.RefreshListener, OnLoadMoreListener, OnScrolledListener {
    private RecyclerListView listView;
    private TitleBar titleBar;
    private View emptyView;
    private CourseQualityAdapter adapter;
    private View progressView;
    /**
     * Single footer row of type 2; the same instance is appended after any page of 20 or more
     * courses and removed again before the next page is appended.
     */
    private BaseItem moreItem = new BaseItem(2);
    private List<BaseItem> items;
    /**
     * Id of the list request in flight, or 0 when none is pending; onBTMore and onDoRefresh only
     * send a request while it is 0, and the message receiver resets it when the matching reply
     * arrives.
     */
    private int requestId = 0;
    /**
     * Paging cursor taken from the last successful reply, set to 0 where the reply leaves a field
     * null, and passed back by onBTMore to fetch the next page.
     */
    private long listId;
    private long startId;
    private int startIndex;
    /**
     * Read from the "parenting_puid" intent extra, defaulting to 0, and sent with every list
     * request.
     */
    private long parentPuid;
    private RefreshableView refreshView;
    private BBMusicBar musicPlayBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // The view lookups in showPayAlertDialog must run first, because hidePayAlertDialog may
        // call setCourses, which needs listView and emptyView.
        showPayAlertDialog();
        hidePayAlertDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes playback out of foreground mode while this screen is visible; onStop turns it back
        // on when music is playing and the app is no longer resumed.
        BBMusicHelper.setUpBBStopForeground();
        // Hides the bar when the player is neither playing nor paused.
        if (!isAudioStopShowing() && musicPlayBar != null) {
            musicPlayBar.clearAnimation();
            BTViewUtils.setViewGone(musicPlayBar);
        }
    }

    /**
     * Looks up the views, wires the title bar, row clicks, refresh, paging and scroll listeners,
     * then sets up the music bar.
     */
    private void showPayAlertDialog() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(this);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        titleBar.setTitle(R.string.course_quality);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(26);
        titleBar.setOnMyCourseListener(new TitleBar.OnMyCourseListener() {
            @Override
            public void onMyCourseClick(View item) {
                logEvent("Click_My", null, null);
                startActivity(new Intent(CourseQualityListActivity.this, MyCourseActivity.class));
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setLoadMoreListener(this);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                if (adapter == null) return;
                if (pos < 0 || pos >= adapter.getItemCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem) adapter.getItem(pos);
                if (baseItem == null) return;
                // Only course rows (type 1) open their qbb6 link and log a click; taps on the
                // loading footer do nothing.
                if (baseItem.itemType == 1) {
                    ParentingCourseItem item = (ParentingCourseItem) baseItem;
                    onQbb6Click(item.qbb6Url);
                    logEvent("Click", item.logTrackInfo, null);
                }
            }
        });
        listView.setScrolledListener(this);
        initMusicPlayBar();
    }

    /**
     * Reads parenting_puid and shows any cached courses at once, or the progress view when there
     * are none. In both cases it asks for the first page (refresh true, cursor all zeros), so the
     * cached rows are later replaced by fresh data.
     */
    private void hidePayAlertDialog() {
        parentPuid = getIntent().getLongExtra("parenting_puid", 0L);
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        List<ParentingCourse> courses = parentAstMgr.getQualityCourseList();
        if (courses != null && !courses.isEmpty()) {
            setCourses(courses);
            setProgressVisible(false);
        } else {
            setProgressVisible(true);
        }
        // Storing the id makes onDoRefresh and onBTMore skip new requests until this request's
        // reply clears it.
        requestId = parentAstMgr.requestQualityCourseList(true, parentPuid, 0, 0, 0);
    }

    private void initMusicPlayBar() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        // Brings the bar in line with the current player state when the screen is built.
        musicPlayBar.updateMusicPlayBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // keep playback alive in the foreground once the app leaves the screen
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Rebuilds the whole list from a first page. Existing course rows with the same course id are
     * reused and updated in place, and each match is removed from the old list so a later
     * duplicate id cannot take the same row twice. For example, old rows for ids 5 and 7 and a
     * reply of 7 and 9 give the reused row for 7 and a new row for 9, while the row for 5 is
     * dropped.
     */
    private void setCourses(List<ParentingCourse> courses) {
        List<BaseItem> newItems = new ArrayList<>();
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                ParentingCourse course = courses.get(i);
                if (course == null) continue;
                // A null course id is compared as 0.
                long courseId = course.getCourseId() == null ? 0 : course.getCourseId();
                ParentingCourseItem item = null;
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        BaseItem curItem = items.get(j);
                        if (curItem == null) continue;
                        if (curItem.itemType == 1) {
                            if (((ParentingCourseItem) curItem).courseId == courseId) {
                                item = (ParentingCourseItem) curItem;
                                item.update(course);
                                items.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new ParentingCourseItem(1, course);
                }
                newItems.add(item);

            }
            // A page of 20 or more courses gets the loading footer, since more may follow; a
            // shorter page gets none.
            if (courses != null && courses.size() >= 20) {
                newItems.add(moreItem);
            }
        }
        items = newItems;
        // The adapter is created on the first call and attached to the list; later calls hand it
        // the new list and redraw everything.
        if (adapter == null) {
            adapter = new CourseQualityAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // Shows the non-error empty view when no row was built, including when courses is null.
        if (items == null || items.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    /**
     * Adds a further page after the existing rows. It first removes the trailing footer, searching
     * from the end and remembering its position so the removal can be reported. It then appends
     * new rows without the reuse step used by setCourses and adds the footer again for a page of
     * 20 or more. Called with null after a failed page load, it only removes the footer and
     * redraws the whole list.
     */
    private void appendCourses(List<ParentingCourse> courses) {
        int footerPos = -1;
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item == null) continue;
                if (item.itemType == 2) {
                    items.remove(i);
                    footerPos = i;
                    break;
                }
            }
        }
        // oldCount is taken after the footer is gone, so it marks where the new rows begin.
        int oldCount = items.size();
        int addCount = 0;
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                ParentingCourse course = courses.get(i);
                if (course == null) continue;
                ParentingCourseItem item = new ParentingCourseItem(1, course);
                addCount++;
                items.add(item);
            }
            if (courses != null && courses.size() >= 20) {
                items.add(moreItem);
            }
        }
        if (adapter == null) {
            adapter = new CourseQualityAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            // For example, 20 rows plus the footer become oldCount 20 once the footer is removed.
            // Adding 20 more rows plus a new footer gives 41 items, so the old footer is reported
            // as removed and the inserted range starts at 20 and covers 21. Anything outside these
            // bounds falls back to a full redraw.
            if (oldCount >= 0 && oldCount < items.size() && addCount <= items.size()) {
                if (footerPos >= 0) {
                    adapter.notifyItemRemoved(footerPos);
                }
                adapter.notifyItemRangeInserted(oldCount, items.size() - oldCount);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True while the player is playing or paused, which is when onResume keeps the music bar
     * visible.
     */
    private boolean isAudioStopShowing() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    /**
     * Ends the pull-to-refresh animation if it is running; called on every list reply, matched or
     * not.
     */
    private void hideAudioStopDialog() {
        if (refreshView.isRefreshing()) {
            refreshView.finishRefresh();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * isError picks the error form of the empty view; setCourses always passes false and the
     * failure path passes true.
     */
    private void setEmptyVisible(boolean visible, boolean isError) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, isError, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaching the adapter also drops its inflater reference.
            adapter.detach();
        }
    }

    @Override
    public String getPageName() {
        return "Course_List";
    }

    @Override
    public void onBTMore() {
        // Load-more asks for the next page with the stored cursor, unless a request is already
        // pending.
        if (requestId == 0) {
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            requestId = parentAstMgr.requestQualityCourseList(false, parentPuid, listId, startId, startIndex);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh asks for the first page again. If a request is already pending nothing
        // is sent, and the refresh spinner stops when that pending reply arrives.
        if (requestId == 0) {
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            requestId = parentAstMgr.requestQualityCourseList(true, parentPuid, 0, 0, 0);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/course/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Progress and refresh indicators are cleared before the id check, so even a reply
                // to another request stops them.
                setProgressVisible(false);
                hideAudioStopDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies without a request id, or with an id this screen did not send, are
                // ignored.
                if (requestId == 0)
                    return;
                if (requestId == CourseQualityListActivity.this.requestId) {
                    boolean refresh = bundle.getBoolean("refresh", false);
                    // Clearing the id lets onBTMore and onDoRefresh send again.
                    CourseQualityListActivity.this.requestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        List<ParentingCourse> courses = null;
                        ParentingCourseListRes parentingCourseListRes = (ParentingCourseListRes) msg.obj;
                        if (parentingCourseListRes != null) {
                            courses = parentingCourseListRes.getCourses();
                            // Null cursor fields become 0; after a refresh reply these values also
                            // reset the cursor used by the next onBTMore.
                            listId = parentingCourseListRes.getListId() == null ? 0 : parentingCourseListRes.getListId();
                            startId = parentingCourseListRes.getStartId() == null ? 0 : parentingCourseListRes.getStartId();
                            startIndex = parentingCourseListRes.getStartIndex() == null ? 0 : parentingCourseListRes.getStartIndex();
                        }
                        // The refresh flag in the reply bundle decides whether the page replaces
                        // the list or is appended.
                        if (refresh) {
                            setCourses(courses);
                        } else {
                            appendCourses(courses);
                        }
                    } else if (BaseActivity.isMessageError(msg)) {
                        // On failure the error empty view is shown only when there are no rows,
                        // and a failed load-more drops the footer through appendCourses(null) so
                        // no loading row stays behind.
                        if (items == null || items.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                        if (!refresh) {
                            appendCourses(null);
                        }
                        // Network failures are reported from the error code in arg1; other
                        // failures use the text from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CourseQualityListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CourseQualityListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onIdea() {

    }

    @Override
    public void onScrolled(int xScroll, int yScroll, int firstVisibleItem) {
        // A yScroll of -10 or less shows the bar, 10 or more hides it, and values in between
        // change nothing.
        if (yScroll <= -10) {
            musicPlayBar.showMusicPlayBar();
        } else if (yScroll >= 10) {
            musicPlayBar.hideMusicPlayBar();
        }
    }


    private void logEvent(String eventId, String trackInfo, HashMap<String, String> props) {
        // Sends an analytics event tagged with this page's name, Course_List.
        AliAnalytics.logParentingV3(getPageName(), eventId, trackInfo, props);
    }

    @Override
    public void updateRelatedUI(boolean isShowing) {
        // When the related UI is shown and isCurrentPay is set, the course detail for the playing
        // set id is requested before the base class updates.
        if (isShowing && isCurrentPay) {
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(isShowing);
    }

    @Override
    public void onfreeListen(String qbb6Url, String trackInfo) {
        // Called by a course row's free-listen control: logs Click_Audio with the row's track info
        // and opens its qbb6 link.
        logEvent("Click_Audio", trackInfo, null);
        onQbb6Click(qbb6Url);
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Builds course rows (view type 1) with CourseQualityHolder and the footer (type 2) with
     * RecyclerMoreHolder; any other view type gets a null holder.
     */
    class CourseQualityAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(CourseQualityListActivity.this);

        CourseQualityAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void detach() {
            super.detach();
            // The inflater is cleared here, so onCreateViewHolder must not run after detach.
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
                View view = inflater.inflate(R.layout.parenting_course_item_view, parent, false);
                holder = new CourseQualityHolder(view, CourseQualityListActivity.this);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            int type = getItemViewType(position);
            BaseItem item = (BaseItem) getItem(position);
            if (type == 1) {
                ParentingCourseItem course = (ParentingCourseItem) item;
                CourseQualityHolder holder = (CourseQualityHolder) viewHolder;
                // Each bound row gets this activity as its free-listen listener, which routes taps
                // to onfreeListen.
                holder.setListenListener(CourseQualityListActivity.this);
                FileItem fileItem = null;
                if (course != null) {
                    holder.setInfo(course);
                    holder.setKey(course.key);
                    fileItem = course.avatarItem;
                    if (fileItem != null) {
                        // The avatar's display size is set from the course head dimensions before
                        // the image is loaded.
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_height);
                    }
                }
                // loadImage is called even when the course or its avatar is null, with a null
                // FileItem in that case.
                BTImageLoader.loadImage(CourseQualityListActivity.this, fileItem, holder.getIvAvatar(),
                        0, false);
            } else if (type == 2) {
                RecyclerMoreHolder holder = (RecyclerMoreHolder) viewHolder;
                // The footer is always bound in the loading state.
                holder.setLoading(true);
            }

        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // A View event is logged each time a course row is attached, so a row scrolled away
            // and back is logged again.
            if (holder != null && holder instanceof CourseQualityHolder) {
                logEvent("View", holder.logTrackInfo, null);
            }
        }
    }
}
