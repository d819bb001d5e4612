/*
 * Edits an alarm's weekly repeat value as seven toggle rows, Sunday to Saturday. The value arrives
 * in the "alarm_repeat" extra, and each row's check state comes from the matching HdAisAlarmItem
 * test. Each tap flips one row and updates the value with the matching add-or-remove helper. Back
 * always returns the value with RESULT_OK, whether or not it changed.
 */
package com.dw.btime.hardware;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.hardware.adapter.HdAlarmRepeatAdapter;
import com.dw.btime.hardware.model.HdRepeatItem;
import com.dw.btime.hardware.model.ai.HdAisAlarmItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;

public class HdAlarmRepeatActivity extends BTUrlBaseActivity implements OnItemClickListener {
    RecyclerListView mRecyclerView;
    HdAlarmRepeatAdapter mAdapter;

    /**
     * Repeat value being edited; the day helpers in HdAisAlarmItem read and change it, and this
     * class never decodes it itself.
     */
    private int mRepeat;

    /**
     * Started for a result; the result reuses the "alarm_repeat" key.
     */
    public static void startActivity(Activity activity, int repeat, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmRepeatActivity.class);
        intent.putExtra("alarm_repeat", repeat);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // 128 is used when the caller passes no value.
        mRepeat = intent.getIntExtra("alarm_repeat", 128);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_alarm_repeat);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });
        mRecyclerView = (RecyclerListView) findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemClickListener(this);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Builds exactly seven rows, one per case 0 to 6. The day order here must match the switch in
     * onItemClick, because a row's position alone decides which day is changed.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String title = null;
            boolean isSelected = false;
            switch (i) {
                case 0:
                    title = getString(R.string.str_hd_alarm_every_sunday);
                    isSelected = HdAisAlarmItem.isSundayRepeat(mRepeat);
                    break;
                case 1:
                    title = getString(R.string.str_hd_alarm_every_monday);
                    isSelected = HdAisAlarmItem.isMondayRepeat(mRepeat);
                    break;
                case 2:
                    title = getString(R.string.str_hd_alarm_every_tuesday);
                    isSelected = HdAisAlarmItem.isTuesdayRepeat(mRepeat);
                    break;
                case 3:
                    title = getString(R.string.str_hd_alarm_every_wednesday);
                    isSelected = HdAisAlarmItem.isWednesdayRepeat(mRepeat);
                    break;
                case 4:
                    title = getString(R.string.str_hd_alarm_every_thursday);
                    isSelected = HdAisAlarmItem.isThursdayRepeat(mRepeat);
                    break;
                case 5:
                    title = getString(R.string.str_hd_alarm_every_friday);
                    isSelected = HdAisAlarmItem.isFridayRepeat(mRepeat);
                    break;
                case 6:
                    title = getString(R.string.str_hd_alarm_every_saturday);
                    isSelected = HdAisAlarmItem.isSaturdayRepeat(mRepeat);
                    break;
                default:
                    break;
            }
            // Every row uses item type 0; only title and check state differ.
            HdRepeatItem item = new HdRepeatItem(0);
            item.setTitle(title);
            item.setSelect(isSelected);
            item.setHasBottomLine(true);
            mItems.add(item);
        }
        mAdapter = new HdAlarmRepeatAdapter(mRecyclerView);
        mAdapter.setItems(mItems);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Positions outside the seven rows are ignored.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        HdRepeatItem item = (HdRepeatItem) mItems.get(position);
        if (item == null) {
            return;
        }
        // The row is flipped first, and its new check state then decides whether the day is added
        // or removed below.
        item.setSelect(!item.isSelect());
        mAdapter.notifyItemChanged(position, position);
        // Same mapping as in initDataV1: position 0 is Sunday, position 6 is Saturday.
        switch (position) {
            case 0:
                mRepeat = HdAisAlarmItem.addOrRemoveSundayRepeat(item.isSelect(), mRepeat);
                break;
            case 1:
                mRepeat = HdAisAlarmItem.addOrRemoveMondayRepeat(item.isSelect(), mRepeat);
                break;
            case 2:
                mRepeat = HdAisAlarmItem.addOrRemoveTuesdayRepeat(item.isSelect(), mRepeat);
                break;
            case 3:
                mRepeat = HdAisAlarmItem.addOrRemoveWednesdayRepeat(item.isSelect(), mRepeat);
                break;
            case 4:
                mRepeat = HdAisAlarmItem.addOrRemoveThursdayRepeat(item.isSelect(), mRepeat);
                break;
            case 5:
                mRepeat = HdAisAlarmItem.addOrRemoveFridayRepeat(item.isSelect(), mRepeat);
                break;
            case 6:
                mRepeat = HdAisAlarmItem.addOrRemoveSaturdayRepeat(item.isSelect(), mRepeat);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK on every back press, so the caller always gets the current value.
        Intent intent = getIntent();
        intent.putExtra("alarm_repeat", mRepeat);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_repeat;
    }
}
