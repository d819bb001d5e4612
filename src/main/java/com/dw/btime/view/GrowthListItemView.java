/*
 * Builds one list row for a growth record. The constructor inflates the row layout and caches its
 * text views and a date format read from resources. setInfo scales each stored measure and shows
 * it or "-". It colours a value with Y2 when it lies outside the item's rounded range, writes the
 * record date with the baby's age at that time, and shows a state text chosen by GrowthMgr from
 * the measures that are present. The state text is hidden when the app is not in Chinese.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GrowthListItemView  extends RelativeLayout {
    private TextView heightView;
    private TextView weightView;
    private TextView headWidthView;
    private TextView timeView;
    private TextView stateView;
    private SimpleDateFormat dateFormat;
    private View headWidthDivider;
    public GrowthListItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        View view = layoutInflater.inflate(R.layout.growth_list_item, this, true);
        heightView = (TextView) view.findViewById(R.id.growth_hpj_value);
        weightView = (TextView) view.findViewById(R.id.growth_wpj_value);
        headWidthView = (TextView) view.findViewById(R.id.growth_headw_value);
        headWidthDivider = view.findViewById(R.id.view_hwidth);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        stateView = (TextView) view.findViewById(R.id.tv_state);
        dateFormat = new SimpleDateFormat(
                context.getResources().getString(
                        R.string.growth_record_data_format), Locale.getDefault());
    }

    public void setInfo(GrowthListItem item) {
        if (item == null) {
            return;
        }
        // The record is used without a null check, so items passed here must carry growthData.
        final GrowthData g = item.growthData;
        float height = 0; 
        if (g.getHeight() != null) {
            height = g.getHeight().intValue();            
        }        

        // Height bounds are rounded to whole units by adding 0.5 and truncating: 85.6 becomes 86
        // and 85.4 becomes 85.
        float hMaxValueInt = (int) (item.hMaxValue + 0.5);
        float hMinValueInt = (int) (item.hMinValue + 0.5);
        if (height > 0) {
            heightView.setText(GrowthMgr.height2String(height));
        } else {
            heightView.setText("-");
        }
        
        //身高超出范围时标红
        float height2 = height/10.0f;
        // A missing or zero height gets the plain name colour and is never marked out of range.
        if(height2 <= 0){
            heightView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
        }else{
            if(height2 > hMaxValueInt || height2 < hMinValueInt){
                heightView.setTextColor(getResources().getColor(R.color.Y2));
            }else{
                 heightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
            }
        }   
        
        float weight = 0; 
        if (g.getWeight() != null) {
            weight = g.getWeight().intValue();            
        }      
        
        float Max = item.wMaxValue*10;
        float Min = item.wMinValue*10;
        // Weight bounds are rounded to one decimal: 12.34 gives 123.9, truncated to 123, so 12.3;
        // 12.36 gives 12.4.
        float wMaxValueInt =(float)(int)(Max + 0.5)/10;
        float wMinValueInt =(float)(int)(Min + 0.5)/10;
        if (weight > 0) {
            weightView.setText(GrowthMgr.weight2String(weight));
        } else {
            weightView.setText("-");
        }        
        //体重
        float weight2 = weight/1000.0f;
        if(weight2 <= 0){
            weightView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
        }else{
            if(weight2 > wMaxValueInt || weight2 < wMinValueInt){
                weightView.setTextColor(getResources().getColor(R.color.Y2));
            }else{
                weightView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
            }
        } 
        
        float headWidth = 0; 
        if (g.getHead() != null) {
            headWidth = g.getHead().intValue();            
        }         

        float hwMaxValueInt = (int) (item.hwMaxValue + 0.5);
        float hwMinValueInt = (int) (item.hwMinValue + 0.5);
        // The divider before the head value is shown only when a head measurement exists.
        if (headWidth > 0) {
            headWidthDivider.setVisibility(View.VISIBLE);
            headWidthView.setText(GrowthMgr.height2String(headWidth));
        } else {
            headWidthView.setText("-");
            headWidthDivider.setVisibility(View.GONE);
        }
        
        //头围超出范围时标红
        float headWidth2 = headWidth/10.0f;
        if(headWidth2 <= 0){
            headWidthView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
        }else{
            if(headWidth2 > hwMaxValueInt || headWidth2 < hwMinValueInt){
                headWidthView.setTextColor(getResources().getColor(R.color.Y2));            
            }else{
                headWidthView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
            }
        }
       
        StringBuffer dateStr = new StringBuffer();
        if (g.getRecordTime() != null) {
            dateStr.append(dateFormat.format(g
                    .getRecordTime()));
            dateStr.append("  ");
        }    
        // The age text needs both a record time and a baby; the birthday is read without a null
        // check.
        if (g.getRecordTime() != null && item.baby != null) {
            // Elapsed seconds are divided by the constant to give a fractional count that is used
            // only when getTimeString returns null.
            float ageDays = (g.getRecordTime()
                    .getTime() - item.baby
                    .getBirthday().getTime()) / 1000L
                    / 2.6280288E06F;
            
            String s = BTDateUtils.getTimeString(g.getRecordTime().getTime(), item.baby.getBirthday().getTime(), 
                    getContext(), true);
            if(s == null){
                // The fallback shows one decimal place followed by the growth_cell_geyue string.
                s = String.format("%.1f",ageDays);
                s += getResources().getString(R.string.growth_cell_geyue);
            }
            
            dateStr.append(s);
        }
        timeView.setText(dateStr);  
        
        //计算身高体重过度胖了这种字样
        //身高
        List<Float> hList = new ArrayList<Float>(3);
        if(height2 > 0){
            hList.add(height2);
            hList.add(hMaxValueInt);
            hList.add(hMinValueInt);
        }
        List<Float> wList = new ArrayList<Float>(3);
        if(weight2 > 0){
            wList.add(weight2);
            wList.add(wMaxValueInt);
            wList.add(wMinValueInt);
        }
        List<Float> hwList = new ArrayList<Float>(3);
        if(headWidth2 > 0){
            hwList.add(headWidth2);
            hwList.add(hwMaxValueInt);
            hwList.add(hwMinValueInt);
        }
        // The result is a string resource id; null or 0 leaves the state text cleared.
        Integer s = GrowthMgr.babyGrowthState(hList, wList, hwList);
        String text = null;
        if(s != null){
            if(s != 0){
               text = getResources().getString(s);
            }
        }
        stateView.setText(text);
        // The state turns Y2 when any present measure lies outside its range, checked in the order
        // height, weight, head.
        if((height2 > hMaxValueInt || height2 < hMinValueInt) && height2 > 0){
            stateView.setTextColor(getResources().getColor(R.color.Y2));
        }else if((weight2 > wMaxValueInt || weight2 < wMinValueInt) && weight2 > 0){
            stateView.setTextColor(getResources().getColor(R.color.Y2));
        }else if((headWidth2 > hwMaxValueInt || headWidth2 < hwMinValueInt) && headWidth2 > 0){
            stateView.setTextColor(getResources().getColor(R.color.Y2));
        }else{
            stateView.setTextColor(getResources().getColor(R.color.growthlist_text_normal_color));
        }
        if(!Config.isChinese()){
            BTViewUtils.setViewGone(stateView);
        }
    }
}
