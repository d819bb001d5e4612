/*
 * Lists the user's babies so one can be chosen to open that baby's parenting task list, and logs
 * analytics for each row the user sees. On create it uses the baby list cached by ParentAstMgr: a
 * single baby opens its task list straight away and this screen closes, and otherwise it requests
 * the list from the server. Responses arrive through the registered message receiver, which shows
 * either the rows or a no-baby view with an add button. Adding a baby returns through
 * onActivityResult and triggers a fresh request. Scroll callbacks drive onScrollLog, which uses
 * the last scroll position it stored to log "View" events only for rows newly coming into view.
 */
package com.dw.btime.parenting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AddBabyMult;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parentingtaskpro.ParentingTaskProListActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentBabyListActivity extends BabyListBaseActivity {
    private View emptyBabyView;
    private TextView addBabyBtn;
    /**
     * Holds the id returned by the most recent task list request.
     */
    private int taskRequestId = 0;
    /**
     * When true, the next scroll callback with visible rows logs every visible row instead of only
     * newly revealed ones.
     */
    private boolean needsInitialLog = true;
    /**
     * Scroll position from the previous callback, used to find the scroll direction and which edge
     * row is new.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parenting_task_baby_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_parent_new_task_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        emptyBabyView = findViewById(R.id.empty_no_baby);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyBabyView);
        addBabyBtn = (TextView) emptyBabyView.findViewById(R.id.tv_parenting_add_baby);
        addBabyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("From", "parenting no baby task");
                Flurry.logEvent("Open Add baby", map);
                Intent intent = new Intent(ParentBabyListActivity.this, AddBabyMult.class);
                // Request code 25 is matched in onActivityResult to refresh the list after a baby
                // is added.
                startActivityForResult(intent, 25);
            }
        });

        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted so the position indexes mItems; header rows give
                // negative positions, which onBabyItemClick ignores.
                onBabyItemClick((ListView)parent, view, position - mHeadViewCount, id);
            }
        });
        ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
        List<ParentingBabyData> babyDataList = astMgr.getParentingBabyList();
        boolean request = true;
        // With more than one cached baby the list is shown at once and a request still refreshes
        // it; with none, only the request runs.
        if (babyDataList != null && !babyDataList.isEmpty()) {
            if (babyDataList.size() == 1) {
                request = false;
                ParentingBabyData babyData = babyDataList.get(0);
                // If the single entry has no baby id, the activity stays open with no rows and no
                // request is made, because request is already false.
                if (babyData != null && babyData.getBabyData() != null && babyData.getBabyData().getBID() != null) {
                    openTaskList(babyData.getBabyData().getBID());
                    finish();
                }
            } else {
                updateBabyList(babyDataList);
            }
        }
        if (request) {
            taskRequestId = astMgr.requestParentTaskProList(0, 0L, 0L, 0, 0, true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume logs the currently visible rows again, not just the first display.
        if (mListView != null) {
            needsInitialLog = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        // Returning false leaves the key event unconsumed after closing.
        return false;
    }

    @Override
    public List<BaseItem> sortBabyList(List<Common.BabyItem> list) {
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        return items;
    }

    private void onBabyItemClick(ListView l, View v, int position, long id) {
        if (mItems == null) {
            return;
        }
        if (position >= 0 && position < mItems.size()) {
            long babyId = 0L;
            try {
                // If the item is not a BabyItem the exception is swallowed, babyId stays 0, and
                // the task list is still opened with 0.
                Common.BabyItem item = (Common.BabyItem) mItems.get(position);
                babyId = item.babyId;
                AliAnalytics.logParentingV3(getPageName(), "Click", item.logTrackInfo);
            } catch (Exception e) {

            }
            openTaskList(babyId);
        }
    }

    private void openTaskList(long babyId) {
        ParentingTaskProListActivity.start(this, babyId);
    }

    private void onHeaderShown() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 25) {
                // After a baby is added, the no-baby view is hidden and the list is requested
                // again.
                setState(1, false, true, true);
                setEmptyBabyVisible(false);
                ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
                taskRequestId = astMgr.requestParentTaskProList(0, 0L, 0L, 0, 0, true, false);
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/task/pro/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses for detail requests share this message name and are ignored here.
                if (msg.getData().getBoolean("isdetail", false)) {
                    return;
                }
                // State is reset before the result is checked, so it runs on failure as well.
                setState(0, false, false, true);
                // Responses are not matched against taskRequestId, so any non-detail response
                // updates this screen.
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingTaskProItemListRes res = (ParentingTaskProItemListRes) msg.obj;
                    if (res != null) {
                        List<ParentingBabyData> dataList = res.getParentingBabyDataList();
                        // An empty server list is the only case that shows the add-baby view; a
                        // failed request leaves the views unchanged.
                        if (dataList == null || dataList.isEmpty()) {
                            setEmptyBabyVisible(true);
                        } else {
                            setEmptyBabyVisible(false);
                            updateBabyList(dataList);
                        }
                    }
                }
            }
        });
    }

    private void setEmptyBabyVisible(boolean v) {
        if (emptyBabyView != null) {
            if (v) {
                emptyBabyView.setVisibility(View.VISIBLE);
            } else {
                emptyBabyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Example first pass: first 0, count 5, one header, so the header callback runs for row 0 and
     * babies 0 to 3 are logged.
     */
    protected void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (needsInitialLog) {
            if (visibleItemCount <= 0) {
                // Returning here leaves the last-position fields unchanged, so the full log runs
                // on the first callback that has rows.
                return;
            }
            needsInitialLog = false;
            ListView listView = mListView;
            int headerCount = listView.getHeaderViewsCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderShown();
                } else {
                    logBabyView(i - headerCount);
                }
            }
        } else {
            View firstChild = view.getChildAt(0);
            int top = firstChild == null ? 0 : firstChild.getTop();
            // When the first row is unchanged, the direction comes from its top offset: a larger
            // top means the content moved down, that is, scrolling toward the start. An equal top
            // keeps the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            ListView listView = mListView;
            int headerCount = listView.getHeaderViewsCount();

            if (scrollingUp) {
                // Scrolling up, only the new top row is logged; for example, first changing from 4
                // to 3 with one header logs baby 2.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderShown();
                    } else {
                        logBabyView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Scrolling down, only the new bottom row is logged; for example, first 2 and
                // count 5 with one header give visibleEnd 7, so baby 5 is logged.
                int visibleEnd = firstVisibleItem + visibleItemCount;
                if (visibleEnd != lastVisibleEnd) {
                    logBabyView(visibleEnd - headerCount - 1);
                }
            }

            // lastTop is only tracked after the initial pass, so the first direction check
            // compares against the stored value, which starts at 0.
            lastTop = top;
        }

        // Stored after both branches so that the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    private void logBabyView(int position) {
        if (mItems == null) {
            return;
        }
        // Out-of-range positions and rows that are not baby items are skipped silently, so header
        // offsets cannot cause a crash.
        if (position >= 0 && position < mItems.size()) {
            Common.BabyItem baby = null;
            try {
                baby = (Common.BabyItem) mItems.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (baby != null) {
                AliAnalytics.logParentingV3(getPageName(), "View", baby.logTrackInfo);
            }
        }
    }

    @Override
    public String getPageName() {
        // Used as the page name in this screen's analytics events.
        return "Parent_Baby_List";
    }

    @Override
    public boolean isParenting() {
        return true;
    }
}
