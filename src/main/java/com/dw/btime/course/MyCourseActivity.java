/*
 * Shows the user's purchased courses in a three-column grid, first from the course manager's
 * cached list and then from a fresh request, adding later pages when the list scrolls to its end.
 * Replies come through one registered message; the two request-id fields tell a first-page reply
 * from a load-more reply, and the reply updates the paging cursors and the wallet text, then
 * rebuilds or extends the shared item list. A page of 20 or more courses gets blank cells and a
 * trailing more cell. A music bar is shown or hidden from scroll and player state.
 */
package com.dw.btime.course;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.view.MyCourseHolder;
import com.dw.btime.course.view.ParentingCourseItem;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 我购买的课程
 */
public class MyCourseActivity extends BTUrlBaseActivity implements OnScrolledListener{
    private TitleBar titleBar;
    private TextView walletText;

    private RefreshableView refreshView;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;

    /**
     * Paging cursors copied from the latest successful reply and sent back unchanged with the next
     * load-more request; a first-page request passes zeros instead.
     */
    private long listId;
    private long startId;
    private int startIndex;

    /**
     * Created on the first list update and reused afterwards; cleared in onDestroy.
     */
    private MyCourseAdapter adapter;
    /**
     * Whole amount from the reply, kept across replies that carry no amount, and shown divided by
     * 100.
     */
    private float walletAmount;

    /**
     * Course cells, then any blank cells, then the more cell, in grid order; replaced in full by
     * setCourseList and edited in place by appendCourses.
     */
    private List<BaseItem> items;
    private BBMusicBar musicBar;

    /**
     * These three values are both the BaseItem types and the adapter's view types, so each must
     * differ from the others.
     */
    private final int courseItemType = 0;
    private final int moreItemType = 1;
    private final int emptyItemType = 2;

    /**
     * Nonzero while a request is outstanding; the load-more listener and the pay callbacks send
     * nothing while the matching id is set.
     */
    private int courseRequestId = 0;
    private int moreRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        isPayAlertShowing();
        showPayAlertDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        BBMusicHelper.setUpBBStopForeground();
        if (!isAudioStopShowing() && musicBar != null){
            musicBar.clearAnimation();
            BTViewUtils.setViewGone(musicBar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Sets up the title bar, list, empty and progress views; pull-to-refresh is off, so new data
     * comes only from requests made in code.
     */
    private void isPayAlertShowing() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.course_my_chinese);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshView.setRefreshEnabled(false);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(layoutManager);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (adapter == null || position < 0 || adapter.getItem(position) == null){
                    return;
                }
                BaseItem baseItem = (BaseItem) adapter.getItem(position);
                if (baseItem != null) {
                    if (baseItem.itemType == courseItemType) {
                        ParentingCourseItem item = (ParentingCourseItem) baseItem;
                        if (item != null && item.qbb6Url != null) {
                            logTrack("Click", item.logTrackInfo, null);
                            onQbb6Click(item.qbb6Url);
                        }
                    }
                }
            }
        });
        listView.setScrolledListener(this);

        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                if (courseRequestId == 0 && moreRequestId == 0) {
                    moreRequestId = BTEngine.singleton().getParentAstMgr()
                            .requestMyCourseList(false, listId, startId, startIndex);
                }
            }

            @Override
            public void onUpMore() {
            }
        });

        // Hidden until a reply carries a positive wallet amount.
        walletText = (TextView) findViewById(R.id.tv_ios_money);
        walletText.setVisibility(View.GONE);
        showPayAlertDialog_musicBar();
    }

//    init music bar
    private void showPayAlertDialog_musicBar() {
        musicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicBar.updateMusicPlayBar();
    }

    /**
     * The progress view is shown whether or not a cached list exists, and a first-page request
     * with zero cursors is always sent; its reply hides the progress view.
     */
    private void showPayAlertDialog() {
        ParentAstMgr habitCtrl = BTEngine.singleton().getParentAstMgr();
        List<ParentingCourse> list = habitCtrl.getMyCourseList();
        if (list != null && !list.isEmpty()) {
            setProgressVisible(true);
            setCourseList(list);
        }else{
            setProgressVisible(true);
        }
        courseRequestId = habitCtrl.requestMyCourseList(true, 0, 0, 0);
    }
    /**
     * Builds a new item list, reusing the old cell for any course with the same id so its state
     * survives. A reused cell is removed from the old list, so a second course with that id gets a
     * new cell; a missing id counts as 0.
     */
    private void setCourseList(List<ParentingCourse> list) {
        List<BaseItem> dataList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ParentingCourse info = list.get(i);
                ParentingCourseItem oldItem = null;
                long courseId = info.getCourseId() == null ? 0 : info.getCourseId();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).itemType == courseItemType) {
                            ParentingCourseItem item = (ParentingCourseItem) items.get(j);
                            if (item.courseId == courseId) {
                                item.update(info);
                                oldItem = item;
                                items.remove(j);
                                break;
                            }
                        }
                    }
                }
                ParentingCourseItem item = oldItem;
                if (item == null) {
                    item = new ParentingCourseItem(courseItemType, info);
                }
                dataList.add(item);
            }
            // Padding keeps the more cell's index at remainder 1 modulo 3. For 21 courses, a blank
            // goes at 21 and more at 22; for 22, more goes at 22; for 23, blanks at 23 and 24 and
            // more at 25.
            if (list.size() >= 20){
                //更多显示
                int num = list.size() % 3;
                if (num == 0){
                    dataList.add(new BaseItem(emptyItemType));
                    dataList.add(new BaseItem(moreItemType));
                }else if (num == 1){
                    dataList.add(new BaseItem(moreItemType));
                }else if (num == 2){
                    dataList.add(new BaseItem(emptyItemType));
                    dataList.add(new BaseItem(emptyItemType));
                    dataList.add(new BaseItem(moreItemType));
                }
            }
        }
        // Cells from the old list that matched no course are dropped here.
        items = dataList;
        if (items == null || items.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
        if (adapter == null){
            adapter = new MyCourseAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one page to the end of the current list. Old blank and more cells are removed first,
     * walking backwards so removal does not shift indexes still to be checked; new courses always
     * get new cells.
     */
    private void appendCourses(List<ParentingCourse> list, boolean hasMore){
        if (items == null) {
            items = new ArrayList<>();
        }
        for (int j = items.size() - 1; j >= 0; j--) {
            BaseItem item = items.get(j);
            if (item != null && (item.itemType == moreItemType || item.itemType == emptyItemType)) {
                items.remove(j);
            }
        }
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ParentingCourseItem item = new ParentingCourseItem(courseItemType, list.get(i));
                items.add(item);
            }
        }
        // With padding removed, the remainder here uses the whole list, so 23 cells get two blanks
        // and the more cell at 25; without more data no more cell is added, which ends paging.
        if (hasMore) {
            //更多显示
            int num = items.size() % 3;
            if (num == 0){
                items.add(new BaseItem(emptyItemType));
                items.add(new BaseItem(moreItemType));
            }else if (num == 1){
                items.add(new BaseItem(moreItemType));
            }else if (num == 2){
                items.add(new BaseItem(emptyItemType));
                items.add(new BaseItem(emptyItemType));
                items.add(new BaseItem(moreItemType));
            }
        }
        if (adapter == null){
            adapter = new MyCourseAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid cells backed by the activity's items; course cells also log a view event each time they
     * are attached.
     */
    class MyCourseAdapter extends BaseRecyclerAdapter {
        public MyCourseAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            return Config.getCourseCachePath();
        }
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == courseItemType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.item_my_course, parent, false);
                MyCourseHolder holder = new MyCourseHolder(v);
                // Cell width is a third of the screen minus 35dp, and the thumbnail is 4:3 tall;
                // if 35dp is 105px, a 1080px screen gives 255 by 340.
                int width = ScreenUtils.getScreenWidth(parent.getContext()) / 3 - ScreenUtils.dp2px(parent.getContext(),35.0f);
                holder.setFlThumbLayout(width, 4 * width / 3);
                return holder;
            }else if (viewType == moreItemType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(v);
            }else if (viewType == emptyItemType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mycourse_empty, parent, false);
                return new BaseRecyclerHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder h, int position) {
            super.onBindViewHolder(h, position);
            BaseItem item = (BaseItem) getItem(position);
            int type = getItemViewType(position);
            if (type == courseItemType) {
                if (h != null) {
                    MyCourseHolder holder = (MyCourseHolder) h;
                    ParentingCourseItem info = (ParentingCourseItem) item;
                    if (info != null) {
                        holder.setInfo(info);
                        holder.setKey(info.key);
                        FileItem fileItem = info.avatarItem;
                        if (fileItem != null) {
                            // The avatar's display size is set on the file item before loading,
                            // from the course head dimensions.
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_height);
                        }
                        BTImageLoader.loadImage(MyCourseActivity.this,
                                fileItem, holder.getIvAvatar(), 0, true);
                    }
                }
            }else if (type == moreItemType){
                if (h != null) {
                    RecyclerMoreHolder holder = (RecyclerMoreHolder) h;
                    // Binding the more cell puts it in loading state; the load-more listener is
                    // what actually sends the request.
                    holder.setLoading(true);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder != null) {
                if (holder instanceof MyCourseHolder) {
                    logTrack("View", holder.logTrackInfo, null);
                }
            }
        }

    }
    /**
     * True for a playing or paused player, which is when the music bar may stay visible.
     */
    private boolean isAudioStopShowing() {
        return BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onScrolled(int state, int dx, int dy) {
        // Scrolling by 10 or more to the left shows the bar, 10 or more to the right hides it;
        // smaller moves leave it as it is.
        if (musicBar != null) {
            if (dx <= -10) {
                musicBar.showMusicPlayBar();
            } else if (dx >= 10) {
                musicBar.hideMusicPlayBar();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled so their replies do not reach this activity after its
        // views and adapter are cleared.
        super.onDestroy();
        if (courseRequestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(courseRequestId);
        }
        if (moreRequestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(moreRequestId);
        }
        if (listView != null){
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * The refresh option on the empty view is offered only from the error path, not for a
     * successful reply with no courses.
     */
    private void setEmptyVisible(boolean visible, boolean canFresh) {
        if (visible) {
            BTViewUtils.setEmptyViewVisibleV2(emptyView, this, true, canFresh,
                    getResources().getString(R.string.str_course_my_empty_tip), R.drawable.ic_empty_no_course);
        }else {
            BTViewUtils.setViewGone(emptyView);
        }
    }


    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/course/list/get/for/user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any reply on this message clears courseRequestId, except a reply to a
                // load-more request.
                int reqId = msg.getData().getInt("requestId", 0);
                // Reply id 7 with moreRequestId 7 is a load-more reply: courseRequestId and
                // progress stay as they are. Reply id 5 with moreRequestId 7, or any reply when no
                // load-more is pending, clears courseRequestId and hides progress.
                if (moreRequestId == 0 || moreRequestId != reqId) {
                    courseRequestId = 0;
                    setProgressVisible(false);
                }
                boolean isMoreReq = false;
                if (moreRequestId != 0 && moreRequestId == reqId) {
                    isMoreReq = true;
                }
                if (isMoreReq) {//清除更多请求id
                    moreRequestId = 0;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingCourseListRes response = (ParentingCourseListRes) msg.obj;
                    if (response != null) {
                        if (response.getListId() != null) {
                            listId = response.getListId();
                        }
                        if (response.getStartId() != null){
                            startId = response.getStartId();
                        }
                        if (response.getStartIndex() != null){
                            startIndex = response.getStartIndex();
                        }
                        if (response.getWalletAmount() != null){
                            // The amount is cut to a whole number here; 1234 is later shown as
                            // "12.34", with two decimals in US format.
                            walletAmount = response.getWalletAmount().longValue();
                        }
                        if (walletAmount > 0){
                            walletText.setVisibility(View.VISIBLE);
                            BigDecimal bigDecimal = new BigDecimal(walletAmount);
                            walletText.setText(
                                    getResources().getString(R.string.str_course_ios_money,
                                            String.format(Locale.US,"%.2f",bigDecimal.divide(new BigDecimal(100)).floatValue())
                                    )
                            );
                        }
                        List<ParentingCourse> courseList = response.getCourses();
                        // A page of 20 or more courses is taken to mean more may follow; a shorter
                        // or missing page ends paging.
                        boolean hasMore = courseList != null && courseList.size() >= 20;
                        if (isMoreReq){
                            appendCourses(courseList, hasMore);
                        }else {
                            // A first-page reply replaces the whole list, so cursors and cells
                            // from earlier load-more pages are dropped.
                            setCourseList(courseList);
                        }
                    }
                } else if (isMessageError(msg)) {
                    // With no cells yet, the error shows the empty view with refresh; with cells
                    // and a failed load-more, appending nothing removes the padding and more cell.
                    if (items == null || items.isEmpty()) {
                        setEmptyVisible(true, true);
                    } else {
                        if (isMoreReq) {
                            appendCourses(null, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs under this screen's page name; the extra parameters are passed through as given.
     */
    private void logTrack(String act, String args, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), act, args, params);
    }
    @Override
    public void updateRelatedUI(boolean isSucceed) {
        // After a successful payment started here, the first page is requested again unless one is
        // already pending, and the current music set's detail is requested too; the base handling
        // runs last.
        if (isSucceed && isCurrentPay){
            if (courseRequestId == 0) {//还是本页面的，主动获取
                setProgressVisible(true);
                courseRequestId = BTEngine.singleton().getParentAstMgr().requestMyCourseList(true, 0, 0, 0);
            }
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(isSucceed);
    }
    @Override
    public void onIdea() {

    }
    @Override
    public void updateListAfterPaySuccess(long courseId, boolean isSuccess) {
        if (ActivityStack.getTopActivity() != this) {//只提供给非顶层页面实时的更新购买状态
            if (courseRequestId == 0) {//还是本页面的，主动获取
                setProgressVisible(true);
                courseRequestId = BTEngine.singleton().getParentAstMgr().requestMyCourseList(true, 0, 0, 0);
            }
        }
    }
    @Override
    public String getPageName() {
        return "My_Course_List";
    }
}
