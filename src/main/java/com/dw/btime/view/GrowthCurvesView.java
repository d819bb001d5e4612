/*
 * Shows one growth chart for one baby: a GrowthGraphView plus a time line and a tappable tip that
 * opens a help page. onFinishInflate binds the child views, and only then can init run, because
 * init uses graphView without a null check. init and the onGrowthReturn, onDeleteReturn and
 * onUpdateDatas callbacks all follow the same path: they read the baby's records from the BTEngine
 * singleton's growth manager, turn them into height, weight and head point lists with
 * translateList, and pass them to the graph. onDestroy releases the graph and clears the field,
 * after which the callbacks skip the graph update. The static helpers compute the baby's age in
 * whole months and a title for a growth type.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.growth.GrowthPoint;
import com.dw.btime.util.growth.GrowthScratch;
import com.dw.btime.util.growth.GrowthType;
import com.dw.btime.view.growth.GrowthGraphView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GrowthCurvesView extends RelativeLayout{
    /**
     * Set by init and used by every later reload and by getMeasureTip to look up the baby and its
     * records.
     */
    private long babyId;
    private TextView timeText;
    private TextView tipText;
    private GrowthGraphView graphView;
    private GrowthType growthType;
    public GrowthCurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final long babyId, GrowthType growthType) {
        this.babyId = babyId;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // The birthday is copied into the graph only when known; otherwise the graph keeps
        // whatever value it already had.
        if (babyData != null && babyData.getBirthday() != null) {
            graphView.birthday = babyData.getBirthday().getTime();
        }
        this.growthType = growthType;
        // The graph must be initialised with the type before it receives data.
        graphView.init(growthType, GrowthScratch.GFINE);
        ArrayList<GrowthPoint> hList = new ArrayList<GrowthPoint>();
        ArrayList<GrowthPoint> wList = new ArrayList<GrowthPoint>();
        ArrayList<GrowthPoint> hwList = new ArrayList<GrowthPoint>();
        List<GrowthData> growthList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
        translateList(growthList, hList, wList, hwList, babyId);
        graphView.updateGrowthData(hList, wList, hwList);
        updateTimeTip();
        updateTipText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeText = (TextView) findViewById(R.id.tv_time);
        tipText = (TextView) findViewById(R.id.tv_tip);
        graphView = (GrowthGraphView) findViewById(R.id.growthgraphview);
        // The tip opens the Help activity with a page address and a title type of 1 as extras; any
        // exception from starting it is caught and printed, so a tap never throws.
        tipText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/growthGraphIntro");
                    intent.putExtra("webview_title_type", 1);
                    getContext().startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void updateTimeTip() {
        timeText.setText(getResources().getString(R.string.growth_curves_height_time_tip_invariability));
    }

    private void updateTipText() {
        tipText.setText(getResources().getString(R.string.growth_curves_height_time_tip_more));
    }

    /**
     * Picks a measuring tip by age bracket and type. Head types use five brackets (0-5, 6-11,
     * 12-23, 24-71, 72+ months). Other types use four (0-2, 3-23, 24-71, 72+), with height tips
     * for the height types and weight tips for the rest. An unknown age of -1 matches no bracket
     * and yields an empty string.
     */
    private String getMeasureTip() {
        String tip = "";
        final int babyAgeMonth = GrowthCurvesView.getBabyAgeMonth(babyId);
        if (growthType == GrowthType.GHEAD_G || growthType == GrowthType.GHEAD_B) {
            if(babyAgeMonth >= 0 && babyAgeMonth < 6) {
                tip = getResources().getString(R.string.growth_curves_measure_hwidth_tip1);
            } else if(babyAgeMonth >= 6 && babyAgeMonth < 12) {
                tip = getResources().getString(R.string.growth_curves_measure_hwidth_tip2);
            } else if(babyAgeMonth >= 12 && babyAgeMonth < 24) {
                tip = getResources().getString(R.string.growth_curves_measure_hwidth_tip3);
            } else if(babyAgeMonth >= 24 && babyAgeMonth < 72) {
                tip = getResources().getString(R.string.growth_curves_measure_hwidth_tip4);
            } else if(babyAgeMonth >= 72) {
                tip = getResources().getString(R.string.growth_curves_measure_hwidth_tip5);
            }
                    
        } else {
            if(babyAgeMonth >= 0 && babyAgeMonth < 3) {
                if(growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                    tip = getResources().getString(R.string.growth_curves_measure_height_tip1);
                } else {
                    tip = getResources().getString(R.string.growth_curves_measure_weight_tip1);
                }                      
            } else if(babyAgeMonth >= 3 && babyAgeMonth < 24) {
                if(growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                    tip = getResources().getString(R.string.growth_curves_measure_height_tip2);
                } else {
                    tip = getResources().getString(R.string.growth_curves_measure_weight_tip2);
                }                
            } else if(babyAgeMonth >= 24 && babyAgeMonth < 72) {
                if(growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                    tip = getResources().getString(R.string.growth_curves_measure_height_tip3);
                } else {
                    tip = getResources().getString(R.string.growth_curves_measure_weight_tip3);
                }                
            } else if(babyAgeMonth >= 72) {
                if(growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                    tip = getResources().getString(R.string.growth_curves_measure_height_tip4);
                } else {
                    tip = getResources().getString(R.string.growth_curves_measure_weight_tip4);
                }
            }            
        }
        return tip;
    }

    /**
     * Appends to the caller's lists and never clears them, so callers pass fresh lists. It returns
     * with the lists untouched when there are no records, any list is null, or the baby is
     * unknown.
     */
    public static void translateList(
            List<GrowthData> growthList,
            ArrayList<GrowthPoint> hList,
            ArrayList<GrowthPoint> wList,
            ArrayList<GrowthPoint> hwList,
            long babyId){
        if (growthList == null || growthList.size() == 0) {
            return;
        }
        if(hList == null || wList == null || hwList == null){
            return;
        }
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(babyData == null){
            return;
        }
        // A missing birthday leaves this at 0, so ages are then counted from the epoch.
        long birthday = 0;
        if (babyData != null && babyData.getBirthday() != null) {
            birthday = babyData.getBirthday().getTime();
        }
        int size = growthList.size();
        for (int i = 0; i < size; i++) {
            GrowthData growth = growthList.get(i);
            if(growth == null){
                continue;
            }
            long timeAge = 0;
            long time;
            if (growth.getRecordTime() != null) {
                time = growth.getRecordTime().getTime();
            } else {
                // A record with no time is placed at the current moment.
                time = (long) (System.currentTimeMillis());
            }
            // Age is kept in seconds since birth, not milliseconds.
            timeAge = (time - birthday) / 1000;
            float height = 0;
            if (growth.getHeight() != null) {
                // Stored values are scaled before plotting: height and head are divided by 10 and
                // weight by 1000, so a stored height of 755 becomes 75.5 and a weight of 9800
                // becomes 9.8.
                height = growth.getHeight() / 10.0f;
            }
            float weight = 0;
            if (growth.getWeight() != null) {
                weight = growth.getWeight() / 1000.0f;
            }
            float headWidth = 0;
            if (growth.getHead() != null) {
                headWidth = growth.getHead() / 10.0f;
            }

            // Each measure with a positive value becomes its own point, so one record can add to
            // one, two or all three lists. Zero or missing values are skipped.
            if(height > 0){
                GrowthPoint hPt = new GrowthPoint(height, timeAge, time);
                hList.add(hPt);
            }
            if(weight > 0){
                GrowthPoint wPt = new GrowthPoint(weight, timeAge, time);
                wList.add(wPt);
            }
            if(headWidth > 0){
                GrowthPoint hwPt = new GrowthPoint(headWidth, timeAge, time);
                hwList.add(hwPt);
            }
        }
    }

    /**
     * Returns -1 when the baby or its birthday is unknown or the birthday lies after today. Both
     * dates are first moved to midnight, so only calendar days count.
     */
    public static int getBabyAgeMonth(long babyId){
        int ageMonth = -1;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData != null && babyData.getBirthday() != null) {
            long birthtime = DateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
            Calendar calendarBirthDay = Calendar.getInstance();
            calendarBirthDay.setTimeInMillis(birthtime);
            
            long currentTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(currentTime);
            
            long birthDayTime = calendarBirthDay.getTimeInMillis();
            long nowTime = calendarNow.getTimeInMillis();
            if (birthDayTime <= nowTime) {
                //同一天的，为0岁0月
                int dayDiff = calendarNow.get(Calendar.DAY_OF_MONTH) - calendarBirthDay.get(Calendar.DAY_OF_MONTH);
                int monthDiff = calendarNow.get(Calendar.MONTH) - calendarBirthDay.get(Calendar.MONTH);
                int yearDiff = calendarNow.get(Calendar.YEAR) -calendarBirthDay.get(Calendar.YEAR);
                
                // A same-year result with no full month yet returns 0 early.
                if (yearDiff < 0) {
                    return 0;
                } else if (yearDiff == 0) {
                    if (monthDiff < 0) {
                        return 0;
                    } else if (monthDiff == 0) {
                        if (dayDiff <= 0) {
                            return 0;
                        } else {
                            ageMonth = 0;
                        }
                    } else {
                        ageMonth = monthDiff;
                    }
                } else {
                    // Across years, a negative month difference borrows a year. Born in month 10
                    // and now in month 2 of the next year gives -8, then 4 months with yearDiff 0.
                    ageMonth = monthDiff;
                    if (ageMonth < 0) {
                        ageMonth = 12 + ageMonth;
                        yearDiff--;
                    }
                }
                
                // An unfinished month takes one month off. Born on day 20 of month 5 and now day
                // 10 of month 5 a year later: ageMonth 0 becomes -1, then -1 + 12 = 11.
                if (dayDiff < 0) {
                    ageMonth--;
                    int maxDay = 0;
                    
                    calendarNow.add(Calendar.MONTH, -1);
                    int lastDay = calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (lastDay > calendarBirthDay.get(Calendar.DAY_OF_MONTH)) {
                        maxDay = calendarNow.getActualMaximum(Calendar.DAY_OF_MONTH) - calendarBirthDay.get(Calendar.DAY_OF_MONTH) + calendarNow.get(Calendar.DATE);
                    } else {
                        maxDay = calendarNow.get(Calendar.DAY_OF_MONTH);
                    }                    
                }
                if (yearDiff >= 0) {
                    ageMonth = ageMonth + yearDiff * 12;
                }
            }
        }
        return ageMonth;
    }    

    /**
     * Types outside the three measures yield an empty title.
     */
    public static String getTitleByType(Context content, GrowthType growthType) {
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            return content.getResources().getString(R.string.str_babyinfo_height);
        } else if (growthType == GrowthType.GWEIGHT_G || growthType == GrowthType.GWEIGHT_B) {
            return content.getResources().getString(R.string.str_babyinfo_weight);
        } else if (growthType == GrowthType.GHEAD_G || growthType == GrowthType.GHEAD_B) {
            return content.getResources().getString(R.string.str_babyinfo_hwidth);
        } else {
            return "";
        }
    }

    /**
     * The points are rebuilt only on success, but the time tip is refreshed even when the request
     * failed.
     */
    public void onGrowthReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            ArrayList<GrowthPoint> hList = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> wList = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> hwList = new ArrayList<GrowthPoint>();
            List<GrowthData> growthList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
            translateList(growthList, hList, wList, hwList, babyId);
            if (graphView != null) {
                graphView.updateGrowthData(hList, wList, hwList);
            }
        }
        updateTimeTip();
    }

    /**
     * Unlike onGrowthReturn, the time tip is refreshed only when the delete succeeded.
     */
    public void onDeleteReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            if (graphView != null) {
                ArrayList<GrowthPoint> hList = new ArrayList<GrowthPoint>();
                ArrayList<GrowthPoint> wList = new ArrayList<GrowthPoint>();
                ArrayList<GrowthPoint> hwList = new ArrayList<GrowthPoint>();
                List<GrowthData> growthList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
                translateList(growthList, hList, wList, hwList, babyId);
                graphView.updateGrowthData(hList, wList, hwList);
            }


            updateTimeTip();
        }
    }

    public void onUpdateDatas() {
        if (graphView != null) {
            ArrayList<GrowthPoint> hList = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> wList = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> hwList = new ArrayList<GrowthPoint>();
            List<GrowthData> growthList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
            translateList(growthList, hList, wList, hwList, babyId);
            graphView.updateGrowthData(hList, wList, hwList);
        }
        updateTimeTip();
    }

    /**
     * After this the field is null, so later reload callbacks leave the graph alone, while init
     * would throw.
     */
    public void onDestroy() {
        if (graphView != null) {
            graphView.unInit();
            graphView = null;
        }
    }
}
