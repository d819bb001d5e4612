/*
 * Lists the user's babies in one of two modes, chosen by the "from_activity_share" intent flag. In
 * share mode it shows babies with share rights, and tapping one returns that baby's id as the
 * activity result. Otherwise it shows the parent-task babies, and a request-81 result either
 * zeroes one baby's task count or reloads the list. Scroll callbacks and onResume both feed
 * onScrollLog, which logs "View" analytics for the rows on screen. The first pass logs every row
 * shown; later passes log only the row entering at the top or bottom, depending on scroll
 * direction.
 */
package com.dw.btime.parentassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyListBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class ParentAstBabyList extends BabyListBaseActivity {
    /**
     * Set once in onCreate. It decides the title, which babies are listed, whether a tap returns a
     * result, and whether exiting reports RESULT_OK.
     */
    private boolean fromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        Intent intent = getIntent();
        fromShare = intent.getBooleanExtra("from_activity_share", false);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(fromShare){
            titleBar.setTitle(R.string.select_baby);
        } else {
            titleBar.setTitle(R.string.str_parent_task);
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position counts header rows, so mHeadViewCount is subtracted to
                // index mItems. With one header, tapped position 3 becomes item 2.
                onBabyItemClick((ListView)parent, view, position - mHeadViewCount, id);
            }
        });

        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        if(fromShare){
            updateBabyList(babyMgr.getShareRightBabys(babyMgr.getBabyList()), false, false);
        } else {
            updateBabyList(babyMgr.getParentBabys(babyMgr.getBabyList()), true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Setting firstScroll again makes the next onScrollLog treat the screen as freshly
            // shown, so returning to this page logs every visible row again.
            firstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
        }
        // Back has already finished the activity through exitActivity, yet false is still
        // returned.
        return false;
    }

    @Override
    public List<BaseItem> sortBabyList(List<Common.BabyItem> items) {
        List<BaseItem> sortedList = new ArrayList<>();
        if(items!=null){
            sortedList.addAll(items);
        }
        return sortedList;
    }

    private void onBabyItemClick(ListView l, View v, int position, long id) {
        // A header tap arrives here as a negative position. It makes the get inside the try throw,
        // as does a non-BabyItem row, and bId then falls back to 0.
        if (mItems != null && position < mItems.size()) {
            long bId = 0;
            try{
                Common.BabyItem babyItem = (Common.BabyItem)mItems.get(position);
                bId = babyItem.babyId;
                AliAnalytics.logParentingV3(getPageName(), "Click", babyItem.logTrackInfo);
            }catch(Exception e){
                bId = 0;
            }

            // Only share mode acts on a tap: it hands "bid" back with RESULT_OK and closes.
            if(fromShare){
                Intent intent = new Intent();
                intent.putExtra("bid", bId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode){
            case 81:
                if (data != null) {
                    boolean dataUpdated = data.getBooleanExtra("data_updated", false);
                    // With data_updated set, only the baby matching "bid" has taskCount zeroed and
                    // the adapter refreshed. Without it, the whole parent list is rebuilt from
                    // BabyMgr.
                    if(dataUpdated){
                        long babyId = data.getLongExtra("bid", 0);
                        if(mItems!=null){
                            for(int i=0; i<mItems.size(); i++){
                                Common.BabyItem babyItem = (Common.BabyItem) mItems.get(i);
                                if(babyItem!=null && babyItem.babyId == babyId){
                                    babyItem.taskCount = 0;
                                    if(mAdapter!=null){
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        updateBabyList(babyMgr.getParentBabys(babyMgr.getBabyList()), true, false);
                    }
                }
                break;
        }
    }

    private void exitActivity(){
        // Share mode finishes without setting a result, so the caller gets Android's default
        // RESULT_CANCELED when no baby was chosen.
        if(!fromShare){
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public String getPageName() {
        return "Parent_Baby_List";
    }

    /**
     * State carried between onScrollLog calls: the previous first and one-past-last visible
     * positions, and the previous top offset of the first child.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0, lastLastVisible = 0, lastTop = 0;
    private boolean scrollingUp = false;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    protected void onScrollLog(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if(firstScroll){
            // When no rows are laid out yet, firstScroll stays true so that a later call still
            // does the full pass.
            if (visibleItemCount <= 0) return;
            firstScroll = false;
            int headSize = mListView.getHeaderViewsCount();
            // Example: with 1 header, first=0 and count=4, position 0 is the header, and positions
            // 1, 2 and 3 log items 0, 1 and 2.
            for(int i=firstVisibleItem; i<firstVisibleItem+visibleItemCount; i++){
                if(i < headSize){
                    onHeaderVisible();
                }else{
                    logBabyViewAt(i - headSize);
                }
            }
        } else {
            View v = view.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            // If the first row is unchanged, direction comes from its top offset: a larger top
            // means content moved down, which counts as scrolling up. Otherwise it comes from
            // comparing first positions. An equal top keeps the previous direction.
            if(firstVisibleItem == lastFirstVisible){
                if(top>lastTop){
                    scrollingUp = true;
                }else if(top<lastTop){
                    scrollingUp = false;
                }
            }else if(firstVisibleItem<lastFirstVisible){
                scrollingUp = true;
            }else{
                scrollingUp = false;
            }
            int headSize = mListView.getHeaderViewsCount();
            if(scrollingUp){
                // Scrolling up logs only the row that became first. The first row not changing
                // means no new row entered at the top.
                if(firstVisibleItem==lastFirstVisible) {
                } else if(firstVisibleItem < headSize){
                    onHeaderVisible();
                } else {
                    logBabyViewAt(firstVisibleItem - headSize);
                }
            }else{
                if(firstVisibleItem+visibleItemCount == lastLastVisible){
                } else {
                    // Scrolling down logs the new last row. With first=3, count=5 and 1 header,
                    // that is item (3+5-1)-1 = 6.
                    logBabyViewAt((firstVisibleItem + visibleItemCount - headSize) - 1);
                }
            }
            lastTop = top;
        }
        // Updated on both branches, so the first full pass also seeds the comparisons for the next
        // call.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private void onHeaderVisible(){
    }

    private void logBabyViewAt(int index){
        // Out-of-range indexes, such as ones from header positions, are skipped. A failed cast is
        // printed and nothing is logged.
        if(mItems!=null && index>=0 && index < mItems.size()){
            Common.BabyItem item = null;
            try{
                item=(Common.BabyItem)mItems.get(index);
            }catch(Exception e){
                e.printStackTrace();
            }
            if(item!=null){
                AliAnalytics.logParentingV3(getPageName(), "View", item.logTrackInfo);
            }
        }
    }
}
