/*
 * Shows the trial reports of one event topic as a paged list and lets the user open, create and
 * view the photos of a report. Reports live in EventMgr's cache keyed by topicId: onCreate shows
 * whatever is cached and asks EventMgr to refresh from offset 0, and replies arrive as
 * "/event/trial/reports/get" messages. A reply whose requestId matches the pending paging request
 * is appended by appendReports; any other successful reply rebuilds the whole list from the cache
 * through refreshItems. The server status stored in status decides whether the create button in
 * the bottom bar and in the empty view is shown, and only the value 1 shows it. mState gates
 * requests: refresh and paging start only in state 0, and every reply sets state 0 again.
 */
package com.dw.btime.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialReportListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.event.view.EventReportItem;
import com.dw.btime.event.view.EventReportListItemView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventReportListActivity extends BTListBaseActivity implements EventReportListItemView.OnPhotoClickListener {
    /**
     * Item types double as adapter view types; getViewTypeCount returns 2, so these must stay 0
     * and 1.
     */
    public final static int TYPE_REPORT = 0;
    public final static int TYPE_MORE = 1;
    /**
     * Read from the "event_topic_id" extra, 0 when absent; used as the key for every EventMgr
     * call.
     */
    private long topicId;
    private String secret;
    /**
     * Avatar size in pixels, read from dimension resources in onCreate and written onto each
     * avatar FileItem in getView.
     */
    private int headWidth;
    private int headHeight;
    private int screenWidth;
    private ReportAdapter adapter;
    private View bottomBar;
    private View marginView;
    /**
     * One shared load-more sentinel, appended at the tail when another page may exist;
     * appendReports removes it before adding a page and re-adds it if needed.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Id returned by the latest paging request; 0 means none, and a reply is treated as a page
     * only when its id equals this non-zero value.
     */
    private long requestId = 0;
    /**
     * Last status reported by the server, or 2 after a report is created; isStatusMore accepts
     * only 1.
     */
    private int status = 0;
    /**
     * Set once a report has been created here; onBTMore then asks for the next page one offset
     * earlier.
     */
    private boolean hasNewReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives topic 0.
        topicId = intent.getLongExtra("event_topic_id", 0);
        secret = intent.getStringExtra("secret");
        mDestroy = false;
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(R.layout.event_report_list);
        initTitleBar();
        initViews();
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        List<TrialReport> tmpList = mgr.getTrialReports(topicId);
        // With cached reports the list is shown at once in state 0; otherwise the screen enters
        // state 1 until the reply arrives.
        if (tmpList != null && !tmpList.isEmpty()) {
            refreshItems();
            setState(0, false, false, true);
        } else {
            setState(1, false, true, true);
        }
        // The returned id is not stored, so requestId stays unchanged and the reply to this
        // refresh is handled by refreshItems rather than appended.
        mgr.refreshTrialReports(topicId, secret, 0, true);
        headWidth = getResources().getDimensionPixelSize(R.dimen.event_report_list_head_width);
        headHeight = getResources().getDimensionPixelSize(R.dimen.event_report_list_head_height);
        AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/trial/reports/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Every reply, success or failure, returns to state 0, which re-enables
                // onDoRefresh and requestReports.
                setState(0, false, false, true);
                boolean result = false;
                // A reply matches only when a paging request is pending; with requestId still 0
                // nothing matches, so refresh replies always take the refreshItems branch.
                if (EventReportListActivity.this.requestId != 0 && EventReportListActivity.this.requestId == requestId) {
                    result = true;
                }
                List<TrialReport> list = null;
                if (BaseActivity.isMessageOK(message)) {
                    TrialReportListRes reportListRes = (TrialReportListRes) message.obj;
                    if (reportListRes != null) {
                        list = reportListRes.getReportList();
                        if (reportListRes.getStatus() != null) {
                            status = reportListRes.getStatus();
                        }
                    }
                    // A page may have a successor only when it came back full, e.g. count 20 with
                    // 20 reports returned adds the more item, while 12 returned does not.
                    boolean more = false;
                    if (result) {
                        int count = bundle.getInt("count", 0);
                        if (list != null && list.size() >= count) {
                            more = true;
                        }
                    }
                    if (result) {
                        appendReports(list, more);
                    } else {
                        refreshItems();
                    }
                    // The bottom bar follows the status from this reply, or the previous status
                    // when the reply carries none.
                    setBottomBarVisible(isStatusMore(status));
                } else {
                    // On failure an empty list shows the empty view in its loading style, which
                    // also hides the create button; a failed page only drops the more item so
                    // paging stops.
                    if (mItems == null || mItems.size() == 0) {
                        updateEmptyView(true, true);
                    } else {
                        if (result) {
                            appendReports(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading resumes only while the list is not scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // Drops the cached reports for this topic, so the next opening of the screen starts empty
        // in state 1.
        BTEngine.singleton().getEventMgr().clearTrialReport(topicId);
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // 139 is the request code used by openCreateReport; status 2 fails isStatusMore, so the
        // bottom bar and margin hide, then the list is rebuilt from the cache and scrolled to the
        // top.
        if (requestCode == 139) {
            hasNewReport = true;
            status = 2;
            setBottomBarVisible(isStatusMore(status));
            refreshItems();
            if (mListView != null) {
                mListView.setSelection(0);
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_report_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
    }

    private void initViews() {
        // One listener serves both the empty view's button and the bottom bar's submit text.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateReport();
            }
        };
        mEmpty = findViewById(R.id.empty);
        Button btnGuang = (Button) mEmpty.findViewById(R.id.btn_guang);
        btnGuang.setOnClickListener(clickListener);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // 0xffffff has a zero alpha byte, so the selector is fully transparent.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position still includes header views; openReportDetail subtracts them.
                openReportDetail(position);
            }
        });
        marginView = findViewById(R.id.margin_view);
        bottomBar = findViewById(R.id.bottom_bar);
        TextView tvAdd = (TextView) bottomBar.findViewById(R.id.tv_submit);
        tvAdd.setOnClickListener(clickListener);
    }

    private void openCreateReport() {
        startActivityForResult(EventCreateReportActivity.buildIntent(EventReportListActivity.this, topicId, 0L), 139);
    }

    /**
     * Shows or hides the bottom bar and its margin view together; hiding uses GONE so neither
     * keeps its space, and visibility is only set when it differs.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE)
                    bottomBar.setVisibility(View.VISIBLE);
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE)
                    bottomBar.setVisibility(View.GONE);
            }
        }
        if (marginView != null) {
            if (visible) {
                if (marginView.getVisibility() == View.GONE || marginView.getVisibility() == View.INVISIBLE)
                    marginView.setVisibility(View.VISIBLE);
            } else {
                if (marginView.getVisibility() == View.VISIBLE)
                    marginView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds mItems from the EventMgr cache, reusing the existing EventReportItem with the same
     * reportId and updating it in place instead of creating a new one. A null cache list leaves
     * mItems, the adapter and the empty view untouched.
     */
    private void refreshItems() {
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        List<TrialReport> list = mgr.getTrialReports(topicId);
        List<BaseItem> itemList = new ArrayList<>();
        if (list != null) {
            boolean more = false;
            // The more item is offered when the cache holds at least 20 reports, e.g. 20 adds it
            // and 19 does not.
            if (list.size() >= 20) {
                more = true;
            }
            for (int i = 0; i < list.size(); i++) {
                TrialReport obj = list.get(i);
                if (obj != null) {
                    EventReportItem item = null;
                    if (mItems != null) {
                        // A report without an id is matched as -1.
                        long id = -1;
                        if (obj.getId() != null) {
                            id = obj.getId();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_REPORT) {
                                item = (EventReportItem) mItems.get(j);
                                if (item.reportId == id) {
                                    break;
                                }
                            }
                            // Reset on every iteration that did not break, so after the loop item
                            // is non-null only when a report with the same id was found.
                            item = null;
                        }
                    }
                    if (item != null) {
                        item.update(this, obj);
                        // Removing the reused item from the old list stops a duplicate id later in
                        // the cache from getting the same item twice.
                        mItems.remove(item);
                    } else {
                        item = new EventReportItem(this, obj, TYPE_REPORT);
                    }
                    itemList.add(item);
                }
            }
            if (itemList.size() > 0 && more) {
                itemList.add(moreItem);
            }
            stopFileLoad();
            // mItems is replaced only after image loading stops.
            mItems = itemList;
            if (adapter == null) {
                adapter = new ReportAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (mItems != null && mItems.size() > 0) {
                updateEmptyView(false, false);
            } else {
                updateEmptyView(true, false);
            }
        }
    }

    /**
     * Appends one page to the current list: the last TYPE_MORE item, searching from the end, is
     * removed first, the reports are added without checking for duplicate ids, and the more item
     * is re-added only when more is true.
     */
    private void appendReports(List<TrialReport> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                TrialReport obj = list.get(i);
                if (obj != null) {
                    EventReportItem item = new EventReportItem(this, obj, TYPE_REPORT);
                    mItems.add(item);
                }
            }
        }
        if (more) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        if (adapter == null) {
            adapter = new ReportAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openReportDetail(int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            // Adapter positions exclude headers, e.g. with one header a tap at position 3 reads
            // item 2.
            int index = position - mListView.getHeaderViewsCount();
            BaseItem baseItem = (BaseItem) adapter.getItem(index);
            // Taps on the more row open nothing; a report opens EventCreateReportActivity with its
            // id, started without a request code, so onActivityResult does not handle its return.
            if (baseItem != null && baseItem.itemType == TYPE_REPORT) {
                EventReportItem item = (EventReportItem) baseItem;
                Intent intent = EventCreateReportActivity.buildIntent(EventReportListActivity.this, topicId, item.reportId);
                startActivity(intent);
            }
        }
    }

    /**
     * Binds mItems of the activity directly, so every change to mItems must be followed by
     * notifyDataSetChanged or a new adapter.
     */
    class ReportAdapter extends BaseAdapter {
        private Context context;

        ReportAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) return null;
            View v = convertView;
            if (v == null) {
                // A recycled convertView comes from the same view type as getItemViewType reports,
                // so a report row never receives the inflated more-row view.
                if (baseItem.itemType == TYPE_REPORT) {
                    v = new EventReportListItemView(context);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    v = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if (baseItem.itemType == TYPE_REPORT) {
                EventReportItem item = (EventReportItem) baseItem;
                try {
                    EventReportListItemView reportListItemView = (EventReportListItemView) v;
                    // The first and last flags let the row view style the list ends.
                    reportListItemView.setInfo(item, screenWidth, position == 0, position == getCount() - 1);
                    reportListItemView.setOnPhotoClickListener(EventReportListActivity.this);
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = headWidth;
                        item.avatarItem.displayHeight = headHeight;
                        item.avatarItem.isAvatar = true;
                    }
                    boolean isMale = false;
                    if (item.userData != null) {
                        isMale = Utils.isMan(item.userData.getGender());
                    }
                    // The head icon is first cleared to a gender placeholder; the real image comes
                    // through the image loader below.
                    reportListItemView.setHeadIcon(null, isMale);
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        for (int i = 0; i < item.fileItemList.size(); i++) {
                            // Only the first four photos get a slot index and a cleared thumbnail.
                            if (i < 4) {
                                FileItem fileItem = item.fileItemList.get(i);
                                if (fileItem != null) {
                                    fileItem.isAvatar = false;
                                    fileItem.index = i;
                                }
                                reportListItemView.setThumb(null, i);
                            }
                        }
                    }
                    List<FileItem> fileItemList = item.getAllFileList();
                    // The item's full file list is passed to BTImageLoader with this row as the
                    // target.
                    BTImageLoader.loadImages(EventReportListActivity.this, fileItemList, reportListItemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // The progress bar on the more row follows mIsGetMore, the base class flag.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return v;
        }
    }

    private void updateEmptyView(boolean isShow, boolean isLoading) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, isShow, isLoading, getResources().getString(R.string.str_event_report_list_empty_tip));
        if (mEmpty != null) {
            Button button = (Button) mEmpty.findViewById(R.id.btn_guang);
            // The create button shows only when the empty view is not in loading style and the
            // status is 1.
            if (!isLoading && isStatusMore(status)) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh acts only in state 0; the reply is handled by refreshItems because its
        // id is not stored.
        if (mState == 0) {
            EventMgr mgr = BTEngine.singleton().getEventMgr();
            mgr.refreshTrialReports(topicId, secret, 0, true);
            setState(2, true, false, true);
        }
    }

    private void requestReports(long offset) {
        // State 3 blocks a second paging or refresh request until the reply resets the state to 0.
        if (mState == 0) {
            setState(3, false, false, true);
            EventMgr mgr = BTEngine.singleton().getEventMgr();
            requestId = mgr.refreshTrialReports(topicId, secret, offset, false);
        }
    }

    @Override
    public void onPhotoClick(long itemId, int position) {
        openPhotoViewer(itemId, position);
    }

    /**
     * Builds the photo viewer intent for report itemId: cached file paths are collected per
     * FileItem with an empty string where none is cached, so the filename list keeps the same
     * order and length as fileItemList. The photos themselves come from EventMgr's cached report,
     * each FileData serialized to JSON with Gson.
     */
    private void openPhotoViewer(long itemId, int position) {
        ArrayList<String> filenames = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_REPORT) {
                    EventReportItem item = (EventReportItem) baseItem;
                    if (item.reportId == itemId) {
                        if (item.fileItemList != null) {
                            for (int index = 0; index < item.fileItemList.size(); index++) {
                                FileItem fileItem = item.fileItemList.get(index);
                                String f = "";
                                if (fileItem != null && !TextUtils.isEmpty(fileItem.cachedFile))
                                    f = fileItem.cachedFile;
                                if (filenames == null) {
                                    filenames = new ArrayList<>();
                                }
                                filenames.add(f);
                            }
                        }
                        // Only the first report with a matching id is used.
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        TrialReport report = BTEngine.singleton().getEventMgr().getTrialReport(topicId, itemId);
        ArrayList<String> fileList = new ArrayList<>();
        int currentIndex = 0;
        if (report != null && report.getPhotos() != null && !report.getPhotos().isEmpty()) {
            Gson gson = GsonUtil.createGson();
            List<FileData> list = report.getPhotos();
            for (int j = 0; j < list.size(); j++) {
                FileData fileData = list.get(j);
                if (fileData != null) {
                    // The start index is the tapped position when that photo is non-null,
                    // otherwise 0.
                    if (j == position)
                        currentIndex = j;
                    fileList.add(gson.toJson(fileData));
                }
            }
        }
        intent.putExtra("gson_list", fileList);
        intent.putExtra("position", currentIndex);
        intent.putExtra("itemId", (long) position);
        intent.putExtra("from_event", true);
        // The filename extra is added only when a matching report had a file list.
        if (filenames != null)
            intent.putStringArrayListExtra("filename", filenames);
        startActivity(intent);
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getEventCachePath();
    }

    @Override
    public void onBTMore() {
        // The next page starts after the cached reports, e.g. 20 cached gives offset 20, or 19
        // once hasNewReport is set.
        long offset = 0;
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        List<TrialReport> list = mgr.getTrialReports(topicId);
        if (list != null) {
            offset = list.size();
        }
        if (hasNewReport) {
            offset = offset - 1;
        }
        requestReports(offset);
    }

    /**
     * Only status 1 shows the create actions; 0 and the 2 set after creation do not.
     */
    private boolean isStatusMore(int status) {
        return status == 1;
    }

    @Override
    public int getBTItemMoreType() {
        // Returns TYPE_MORE as the load-more item type.
        return TYPE_MORE;
    }

    @Override
    public String getPageName() {
        return "Event_Report_List";
    }
}
