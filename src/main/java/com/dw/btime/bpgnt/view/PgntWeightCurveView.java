/*
 * Draws a pregnancy weight curve for one baby. init stores the baby id, gives the graph the due
 * date, and sets the tip texts and start-button visibility. onUpdateDatas rebuilds the curve from
 * the engine's pregnancy manager: each positive weight record becomes a graph point, marked red
 * when it falls outside that week's suggested range. The BMI header is shown only when an
 * initial-weight record exists. Child views are looked up in onFinishInflate, so init and
 * onUpdateDatas depend on the view having been inflated first.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.growth.GrowthPoint;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntWeightCurveView extends RelativeLayout{
    /**
     * Set by init and used by every later engine lookup; it is 0 until init runs.
     */
    private long babyId;
    private TextView timeView;
    private TextView tipView;
    private PregWeightGraphView graphView;
    private Button startButton;
    private OnPgntWeightUrlClickListener urlClickListener;

    //曲线图标题
    private View curveHead;
    private MonitorTextView rangeView;
    /**
     * bmi, bmiRange and hasInitialWeight are written by fillGrowthPoints and read by
     * updateRangeText, so the points must be filled before the header is refreshed.
     */
    private double bmi;
    private String bmiRange;
    private boolean hasInitialWeight;

    public PgntWeightCurveView(Context context) {
        super(context);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * graphView is used here without a null check, so this must run after onFinishInflate and not
     * after onDestroy. The graph's birthday is assigned only when the baby has a due date.
     */
    public void init(long babyID){
        this.babyId = babyID;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyID);

        if (babyData != null && babyData.getEdcTime() != null) {
            graphView.birthday = babyData.getEdcTime().getTime();
        }

        graphView.init();
        refreshReferTip();
        refreshTipText();
        updateStartButton();
    }

    /**
     * 检查孕期体重是否在标准波动范围
     * @param weekList 标准波动范围
     * @param pregWeek 当前记录的孕周
     * @param weight 当前体重
     * @return 是否在标准范围，true：不是
     */
    private boolean isWeightOutOfRange(List<PregnantWeightSuggestRange> weekList, int pregWeek,
                                         float weight){
        // Returns false (in range) when no ranges are known or no entry matches pregWeek. Only the
        // first entry for that week is checked. Bounds are divided by 1000 to match the weight
        // scale: with high 65000 and low 50000, a weight of 66.2 compares against 65.0 and returns
        // true.
        if (weekList == null || weekList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < weekList.size(); i++) {
            PregnantWeightSuggestRange range = weekList.get(i);
            if (range != null && range.getWeek() != null) {
                if (range.getWeek() == pregWeek
                        && range.getHighWeight() != null && range.getLowWeight() != null) {
                    return weight > range.getHighWeight() * 1.0f / 1000.0f
                            || weight < range.getLowWeight() * 1.0f / 1000.0f;
                }
            }
        }
        return false;
    }

    /**
     * Reads the weight records and the baby's due date, and appends one point per record with a
     * positive weight. Each point gets a red flag from isWeightOutOfRange for its computed
     * pregnancy week.
     */
    private void fillGrowthPoints(ArrayList<GrowthPoint> points){
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        List<PregnantWeight> mList = pregnantMgr.getPgntWeightList(babyId, false);
        // With no records or no baby, points stay empty, hasInitialWeight and bmiRange are
        // cleared, and bmi keeps the value from the previous call.
        hasInitialWeight = false;
        bmiRange = null;
        if (mList == null || mList.size() == 0 || points == null) {
            return;
        }
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData == null) {
            return;
        }
        List<PregnantWeightSuggestRange> weekList = BTEngine.singleton().getPregnantMgr().getRangeList(babyId);
        long edc = 0;
        if(babyData.getEdcTime() != null){
            edc = babyData.getEdcTime().getTime();
        }
        // A record with no record time is placed at the current time.
        int size = mList.size();
        hasInitialWeight = false;
        for (int i=0;i<size;++i) {
            PregnantWeight data = mList.get(i);
            if(data == null){
                continue;
            }
            long recordTime = 0;
            if(data.getRecordTime() != null){
                recordTime = data.getRecordTime().getTime();
            }else{
                recordTime = System.currentTimeMillis();
            }

            // X position in seconds, counted back from the due date: a record 7 days before the
            // due date gets 24192000 - 604800 = 23587200.
            long ageSecond = 24192000L - (edc - recordTime) / 1000;
            // A type 1 record supplies the header's BMI and range, and its point is pinned to x =
            // 0. If several such records exist, the last one in the list wins.
            if(data.getType() != null && data.getType() == 1){
                hasInitialWeight = true;
                bmi = data.getBmi() == null ? 0 : data.getBmi();
                bmiRange = data.getBmiRange();
                ageSecond = 0;
            }

            // Weight is divided by 1000 for plotting. A record whose weight is null or not
            // positive adds no point, but a type 1 record still updates the header.
            float weight = 0;
            if(data.getWeight() != null){
                weight = data.getWeight() * 1.0f / 1000.0f;
            }

            if(weight > 0){
                GrowthPoint point = new GrowthPoint(weight,ageSecond, recordTime);
                final int pregIndex = BTDateUtils.calculatePregIndex(edc, new Date(recordTime), BTDateUtils.getBeforeDays(edc));
                final int startDay = BTDateUtils.getBeforeDays(edc);
                // Integer week from the day index. For example, pregIndex 90 with startDay 0 gives
                // (90 + 1 - 0) / 7 = 13.
                final int week = ((pregIndex + 1 - startDay) / 7);
                //当前数据是否在标准体重波动范围内
                boolean outOfRange = isWeightOutOfRange(weekList, week, weight);
                //超出标准体重波动范围时标红
                point.red = outOfRange;
                points.add(point);
            }
        }
    }

    /**
     * Looks up the children once. The curve header stays hidden until updateRangeText finds an
     * initial-weight record.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) this.findViewById(R.id.tv_time);
        tipView = (TextView) this.findViewById(R.id.tv_tip);
        graphView = (PregWeightGraphView) this
                .findViewById(R.id.growthgraphview);
        // Clicking the tip passes a fixed app link to the listener; without a listener the click
        // does nothing.
        tipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%25222lv2os0%2522%257D";
                if(urlClickListener != null) {
                    urlClickListener.onClick(url);
                }
            }
        });
        startButton = this.findViewById(R.id.btn_start);
        curveHead = findViewById(R.id.curve_head);
        rangeView = findViewById(R.id.tv_pgnt_range);
        curveHead.setVisibility(GONE);
    }

    private void refreshReferTip(){
        timeView.setText(getResources().getString(R.string.pgnt_weight_record_refer_tip));
    }

    private void refreshTipText() {
        String info = getResources().getString(R.string.growth_curves_height_time_tip_more);
        tipView.setText(info);
    }

    /**
     * The start button is shown for right values 1 and 0 and hidden for all others. The baby may
     * be null here and is passed to Utils.getBabyRight as it is.
     */
    private void updateStartButton(){
        if (startButton == null) return;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        final int right = Utils.getBabyRight(babyData);
        if(right == 1 || right == 0){
            startButton.setVisibility(VISIBLE);
        }else {
            startButton.setVisibility(GONE);
        }
    }

    /**
     * A missing range shows the blank placeholder string instead of leaving stale text.
     */
    private void updateRangeText(){
        if (hasInitialWeight) {
            curveHead.setVisibility(VISIBLE);
        } else {
            curveHead.setVisibility(GONE);
        }
        if (TextUtils.isEmpty(bmiRange)) {
            rangeView.setText(R.string.growth_blank);
        } else {
            rangeView.setText(bmiRange);
        }
    }

    /**
     * startButton is null before inflation, so a listener set before onFinishInflate is dropped.
     */
    public void setOnStartListener(OnClickListener listener){
        if (startButton != null) {
            startButton.setOnClickListener(listener);
        }
    }

    public void setOnPgntWeightUrlClickListener(OnPgntWeightUrlClickListener listener) {
        this.urlClickListener = listener;
    }

    /**
     * fillGrowthPoints must run before updateRangeText so the header uses this pass's values.
     * After onDestroy, graphView is null and only the refer tip is refreshed.
     */
    public void onUpdateDatas(){
        if(graphView != null){
            ArrayList<GrowthPoint> points = new ArrayList<GrowthPoint>();
            fillGrowthPoints(points);
            updateRangeText();
            List<PregnantWeightSuggestRange> weekList = BTEngine.singleton().getPregnantMgr().getRangeList(babyId);
            graphView.updatePregWeightData(points, weekList);
        }
        refreshReferTip();
    }

    /**
     * Nulling graphView after unInit makes repeated calls harmless and makes onUpdateDatas skip
     * the graph.
     */
    public void onDestroy(){
        if(graphView != null){
            graphView.unInit();
            graphView = null;
        }
    }

    public interface OnPgntWeightUrlClickListener{
        void onClick(String url);
    }
}
