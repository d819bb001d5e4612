/*
 * Shows one year's per-month activity statistics as a list, for either a class (lit_class_id) or a
 * baby (bid). onCreate checks the intent extras, then shows cached statistics from LitClassMgr or
 * ActivityMgr if any exist, or else starts a refresh and stores its requestId. The two message
 * receivers rebuild mItems only for a reply whose requestId matches the stored one, and
 * StatisAdapter renders whatever mItems currently holds. Tapping a month opens that month's
 * activity list with request code 36. Activity ids returned from there are merged into actIds and
 * handed back as this screen's result when it is left through the title bar or the back key.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiStatItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.activity.ActivityStatItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The footer below is inflated with a null parent, which this annotation silences.
 */
@SuppressLint("InflateParams")
public class TimeLineStatisActivity extends BTListBaseActivity {
    /**
     * A new adapter is created and set on every rebuild of mItems, so this field always points at
     * the latest one.
     */
    private StatisAdapter adapter;
    /**
     * Year comes from the intent and must be positive or the screen closes. Month is passed to the
     * managers unchecked.
     */
    private int year;
    private int month;
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    private BabyData baby = null;
    private LitClass litClass = null;
    private boolean fromLitClass = false;
    /**
     * Id of the most recent refresh request, or 0 when none was started. Replies that carry any
     * other id are ignored.
     */
    private int requestId = 0;
    /**
     * True between onPause and onResume. It suppresses error toasts while the screen is not in
     * front.
     */
    private boolean paused = false;
    /**
     * Ids collected from child screens without duplicates. It stays null until the first OK result
     * with data arrives.
     */
    private ArrayList<String> actIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Intent intent = getIntent();
        // This flag decides which source every later step uses. When it is true, the bid extra is
        // ignored.
        fromLitClass = intent.getBooleanExtra("from_lit_class", false);
        long litClassId = intent.getLongExtra("lit_class_id", 0);
        long bid = intent.getLongExtra("bid", 0);
        // A missing class closes the screen silently, while a missing baby shows a tip before
        // closing.
        if (fromLitClass) {
            litClass = litClassMgr.getLitClass(litClassId);
            if (litClass == null) {
                finish();
                return;
            }
        }else {
            baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
            if (baby == null) {
                CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
                finish();
                return;
            }
        }
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        // Only the year is validated here. A zero or missing year aborts before any layout is set.
        if (year <= 0) {
            CommonUI.showTipInfo(this, R.string.err_invalid_param);
            finish();
            return;
        }
        setContentView(R.layout.timeline_statis);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false, null);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_timelinestatis_title, year));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView) findViewById(R.id.list);

        View footer = LayoutInflater.from(this).inflate(
                R.layout.timeline_footer, null);
        // The footer is added as not selectable. A tap at its position maps past the end of
        // mItems, so getItem returns null and the click listener does nothing.
        mListView.addFooterView(footer, null, false);
        // With an empty cache the screen goes to loading state 1 and waits for the reply. With
        // cached data it shows that data at once and starts a background refresh only if the
        // manager reports the data as stale.
        if (fromLitClass) {
            List<ActivityStatis> list = litClassMgr.getStatisList(litClass.getCid(), year, month);
            if (list == null || list.isEmpty()) {
                setState(1, false, false, true);
                requestId = litClassMgr.refreshActivityStatList(litClass.getCid(), year, month);
            }else {
                setState(0, false, false, true);
                buildLitClassItems();
                if(litClassMgr.needRefreshActivityStatis(litClass.getCid(), year, month)){
                    refreshStatis(false);
                }
            }
        }else{
            List<com.dw.btime.dto.activity.ActivityStatis> list = activityMgr.getStatisList(baby.getBID(), year, month);
            if (list == null || list.isEmpty()) {
                requestId = activityMgr.refreshStatis(baby.getBID(), year, month);
                setState(1, false, false, true);
            }else{
                setState(0, false, false, true);
                buildBabyItems();
                if(activityMgr.needRefreshActivityStatis(baby.getBID(), year, month)){
                    refreshStatis(false);
                }
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Adapter positions exclude header views, so the header count is subtracted before
                // the lookup.
                int headerCount = mListView.getHeaderViewsCount();
                ActiStatItemView.StatItem item = (ActiStatItemView.StatItem) adapter
                        .getItem(position - headerCount);
                if (item != null) {
                    HashMap<String, String> argMap = new HashMap<String, String>();
                    argMap.put("From", "timeline year");
                    Flurry.logEvent("Open TimeLine month", argMap);
                    Intent intent = ActiListContainerActivity.buildActiIntent(TimeLineStatisActivity.this, 6);
                    if(fromLitClass){
                        intent.putExtra("lit_class_id", litClass.getCid());
                        intent.putExtra("from_lit_class", fromLitClass);
                    }else {
                        intent.putExtra("bid", baby.getBID());
                    }
                    intent.putExtra("year", item.year);
                    // The builders compare item.month against Calendar.MONTH, and here it is sent
                    // plus one, e.g. 0 goes out as 1.
                    intent.putExtra("month", item.month + 1);
                    // Request code 36 is the one onActivityResult merges returned ids for.
                    startActivityForResult(intent, 36);
                }
            }
        });
        registerMessageReceiver("/acti/statis/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // The local variable shadows the field, so the comparison below names the field
                // explicitly. A missing id reads as 0 and is dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == TimeLineStatisActivity.this.requestId) {
                    // Any matching reply first leaves the loading or refreshing state, whether it
                    // succeeded or failed.
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        // On success the list is rebuilt from the manager's cached list for this
                        // baby, year and month, not from the message itself.
                        buildBabyItems();
                    } else if (isMessageError(msg)) {
                        if (!paused) {
                            CommonUI.showError(TimeLineStatisActivity.this, msg.arg1);
                        }
                        // On error a list already on screen is kept, and the empty view appears
                        // only when there is nothing to show.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        // Same handling as the baby topic, but the class list is rebuilt on success.
        registerMessageReceiver("/litclass/acti/statis/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == TimeLineStatisActivity.this.requestId) {
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        buildLitClassItems();
                    } else if (isMessageError(msg)) {
                        if (!paused) {
                            CommonUI.showError(TimeLineStatisActivity.this, msg.arg1);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK carry nothing to merge.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 36:
                if (data != null) {
                    List<String> tmpList = data.getStringArrayListExtra("actIds");
                    // The list is created even when the extra is missing. finishWithResult checks
                    // the size, so an empty list still returns no result.
                    if(actIds == null){
                        actIds = new ArrayList<>();
                    }
                    if(tmpList != null) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            // A linear contains check keeps each id once, e.g. merging [a,b] into
                            // [b] gives [b,a].
                            if(!actIds.contains(tmpList.get(i))){
                                actIds.add(tmpList.get(i));
                            }
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up through finishWithResult, so the collected ids are returned
        // just as with the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    private void finishWithResult(){
        // RESULT_OK is set only when at least one id was collected. Otherwise the activity's
        // default result is left in place.
        if(actIds != null && actIds.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("actIds", actIds);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading restarts on return unless the list is still scrolling.
        paused = false;
        if (!mIsScroll)
            startFileLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Converts the cached class statistics into StatItems, computing each month's age relative to
     * the class creation time, then installs a fresh adapter.
     */
    private void buildLitClassItems() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<ActivityStatis> hisList = litClassMgr.getStatisList(litClass.getCid(), year, month);

        List<BaseItem> items = new ArrayList<>();
        if (hisList != null) {
            Date birth = litClass.getCreateTime();
            // A missing creation time falls back to the epoch, so ages count from January 1970 in
            // the default time zone.
            if (birth == null) {
                birth = new Date(0);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birth);
            int yearb = calendar.get(Calendar.YEAR);
            int monthb = calendar.get(Calendar.MONTH);
            for (int i = 0; i < hisList.size(); i++) {
                ActivityStatis sts = hisList.get(i);
                ActiStatItemView.StatItem item = new ActiStatItemView.StatItem(sts, 0);
                if (sts.getDate() != null) {
                    int[] ymd = Utils.getDateSegment(sts.getDate());
                    item.year = ymd[0];
                    item.month = ymd[1];
                    // age relative to the class creation date
                    int rm = item.month - monthb;
                    int ry = item.year - yearb;
                    // Example: class created March 2020 (monthb 2), stat for January 2021 (month
                    // 0) gives rm -2 and ry 1, which becomes rm 10 and ry 0, i.e. 0 years 10
                    // months. A stat year before the creation year gets -1/-1.
                    if (ry < 0) {
                        item.relativeYear = -1;
                        item.relativeMonth = -1;
                    } else {
                        if (rm < 0) {
                            rm += 12;
                            rm = rm % 12;
                            ry--;
                        }
                        // A month earlier in the creation year itself, e.g. February versus March
                        // of the same year, leaves ry at -1 and is clamped to 0/0.
                        if (ry < 0) {
                            item.relativeYear = 0;
                            item.relativeMonth = 0;
                        } else {
                            item.relativeYear = ry;
                            item.relativeMonth = rm;
                        }
                    }
                } else {
                    // A stat without a date gets month -1 and -1 relative values, so it carries no
                    // usable month.
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                // A null count is shown as 0.
                if (sts.getCount() != null) {
                    item.count = sts.getCount();
                } else {
                    item.count = 0;
                }
                item.dateType = 1;
                items.add(item);
            }
        }
        mItems = items;
        // Pending file loads are stopped before the adapter is replaced.
        stopFileLoad();
        adapter = new StatisAdapter(this);
        mListView.setAdapter(adapter);
        // The class builder pauses SimpleImageLoader while the list scrolls, passing this activity
        // as an extra scroll listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        if (mItems == null || mItems.isEmpty()) {
            // The second flag is true only when no network is available.
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Same conversion as buildLitClassItems, but ages are measured from the baby's birthday and
     * each StatItem is built with this activity as its context.
     */
    private void buildBabyItems() {
        List<com.dw.btime.dto.activity.ActivityStatis> hisList = activityMgr.getStatisList(baby.getBID(), year, month);

        List<BaseItem> items = new ArrayList<BaseItem>();
        if (hisList != null) {
            Date birth = baby.getBirthday();
            if (birth == null) {
                birth = new Date(0);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birth);
            int yearb = calendar.get(Calendar.YEAR);
            int monthb = calendar.get(Calendar.MONTH);
            for (int i = 0; i < hisList.size(); i++) {
                com.dw.btime.dto.activity.ActivityStatis sts = hisList.get(i);
                ActiStatItemView.StatItem item = new ActiStatItemView.StatItem(this, sts, 0);
                if (sts.getDate() != null) {
                    int[] ymd = Utils.getDateSegment(sts.getDate());
                    item.year = ymd[0];
                    item.month = ymd[1];
                    // age relative to the baby's birthday
                    int rm = item.month - monthb;
                    int ry = item.year - yearb;
                    // Example: birthday August 2019 (monthb 7), stat for May 2021 (month 4) gives
                    // rm -3 and ry 2, which becomes 1 year 9 months.
                    if (ry < 0) {
                        item.relativeYear = -1;
                        item.relativeMonth = -1;
                    } else {
                        if (rm < 0) {
                            rm += 12;
                            rm = rm % 12;
                            ry--;
                        }
                        if (ry < 0) {
                            item.relativeYear = 0;
                            item.relativeMonth = 0;
                        } else {
                            item.relativeYear = ry;
                            item.relativeMonth = rm;
                        }
                    }
                } else {
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                if (sts.getCount() != null) {
                    item.count = sts.getCount();
                } else {
                    item.count = 0;
                }
                item.dateType = 1;
                items.add(item);
            }
        }
        mItems = items;
        stopFileLoad();
        adapter = new StatisAdapter(this);
        mListView.setAdapter(adapter);
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    private void refreshStatis(boolean isUpdateRefresh) {
        // A refresh starts only from state 0, so a request already in flight is not duplicated.
        // Storing the new requestId makes replies to earlier requests ignored.
        if (mState == 0) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            requestId = fromLitClass ? litClassMgr.refreshActivityStatList(litClass.getCid(), year, month) : activityMgr.refreshStatis(baby.getBID(), year, month);
            setState(2, isUpdateRefresh, false, true);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull-to-refresh passes true so that setState knows the update bar started it.
        refreshStatis(true);
    }

    /**
     * The adapter reads the activity's mItems directly rather than keeping its own copy.
     */
    class StatisAdapter extends BaseAdapter {
        private Context context;

        StatisAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            } else {
                return mItems.size();
            }
        }

        @Override
        public Object getItem(int pos) {
            // Out-of-range positions, such as the footer's, return null instead of throwing.
            if (mItems == null || pos < 0 || pos >= mItems.size()) {
                return null;
            }
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            ActiStatItemView.StatItem item = (ActiStatItemView.StatItem) getItem(pos);
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Rows are inflated against the parent without attaching, and convertView is
                // reused when given.
                view = inflater.inflate(R.layout.activity_stat_item_view, parent, false);
            }
            try {
                // The row is bound only if the inflated view is an ActivityStatItemView. Otherwise
                // it is returned unbound.
                if (view instanceof ActivityStatItemView) {
                    // The reference date is refreshed on each bind from whichever source this
                    // screen uses.
                    item.birth = fromLitClass ? litClass.getCreateTime() : baby.getBirthday();
                    ((ActivityStatItemView) view).setInfo(item);
                    ((ActivityStatItemView) view).onFontChange();
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        for (int i = 0; i < item.fileItemList.size(); i++) {
                            FileItem fileItem = item.fileItemList.get(i);
                            if (fileItem != null) {
                                // Entries keyed key_welcome keep their image slot. Every other
                                // entry records its index and has its slot cleared before loading.
                                if ("key_welcome".equals(fileItem.key)) {
                                    continue;
                                }
                                fileItem.index = i;
                                ((ActivityStatItemView) view).setImage(null, i);
                            }
                        }
                    }
                    // All of the item's files are then loaded into the row view.
                    BTImageLoader.loadImages(TimeLineStatisActivity.this, item.getAllFileList(), (ActivityStatItemView) view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    @Override
    protected String getBTCacheDirName() {
        // Cached files for this screen go under the SNS file path.
        return Config.getSnsFilePath();
    }

    @Override
    protected void onBTMore() {
    }

    @Override
    protected int getBTItemMoreType() {
        // Type 0 is returned for the list's "more" item.
        return 0;
    }

}
