/*
 * Shows a dialog with three linked wheels (province, city, area) and reports the chosen ids to a
 * listener when the user confirms. The caller passes a province list and two maps: city lists
 * keyed by province id, and area lists keyed by city id. The dialog keeps the current provinceId,
 * cityId and areaId. Turning a wheel updates its own id, then refills every wheel below it from
 * the maps and moves it to its first entry. Confirm or cancel is ignored while any wheel is still
 * moving, so the ids read are the ones the wheels settled on.
 */
package com.dw.btime.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.dialog.BTWheelView.WheelItem;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class BTAddressChoiceDialog extends BTWheelBaseDialog {

    /**
     * Each wheel's order value, set in setupWheels, is the key onSelected switches on to tell
     * which wheel moved.
     */
    private BTWheelView provinceWheel;

    private BTWheelView cityWheel;

    private BTWheelView areaWheel;

    private ArrayList<BTWheelView.WheelItem> provinces;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityMap;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areaMap;

    /**
     * Selected ids, not list positions; the find*Index methods turn them back into positions.
     */
    private int provinceId, cityId, areaId;
    private OnAdderssSelectedListener listener;

    public BTAddressChoiceDialog(Context context, boolean cancelOnTouchOutside){
        super(context);
        View view = createView();
        create(cancelOnTouchOutside, view);
    }

    /**
     * Binds the title and the confirm and cancel views inherited from the base class, routes both
     * clicks to onClick, and configures the wheels before the view is handed to create.
     */
    private View createView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.bt_custom_address_choice_dialog, null);
        mTitleTv = (TextView)view.findViewById(R.id.title_tv);
        provinceWheel = (BTWheelView) view.findViewById(R.id.provice);
        cityWheel = (BTWheelView) view.findViewById(R.id.city);
        areaWheel = (BTWheelView) view.findViewById(R.id.area);
        mConfirmTv = (TextView)view.findViewById(R.id.confirm_tv);
        mCancelTv = (TextView)view.findViewById(R.id.cancel_tv);

        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setupWheels();
        return view;
    }

    public void setOnAdderssSelectedListener(OnAdderssSelectedListener listener){
        this.listener = listener;
    }

    private void setupWheels() {
        // All three wheels get the same width hint, three quarters of the screen width; for
        // example 1080 px gives 810.
        int parentViewWidth = (int) (mScreenWidth * 0.75f);

        provinceWheel.setOnBTWheelViewSelectedListener(this);
        // Orders 1, 2 and 3 must match the cases in onSelected.
        provinceWheel.setWheelOrder(1);
        provinceWheel.setWheelCount(3);
        provinceWheel.setWheelTextSize(15);
        provinceWheel.setHalfOffset(1);
        provinceWheel.setParentViewWidth(parentViewWidth);

        cityWheel.setOnBTWheelViewSelectedListener(this);
        cityWheel.setWheelOrder(2);
        cityWheel.setWheelCount(3);
        cityWheel.setWheelTextSize(15);
        cityWheel.setHalfOffset(1);
        cityWheel.setParentViewWidth(parentViewWidth);

        areaWheel.setOnBTWheelViewSelectedListener(this);
        areaWheel.setWheelOrder(3);
        areaWheel.setWheelCount(3);
        areaWheel.setWheelTextSize(15);
        areaWheel.setHalfOffset(1);
        areaWheel.setParentViewWidth(parentViewWidth);
    }

    public void setData(ArrayList<BTWheelView.WheelItem> provinces,
                        HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityMap,
                        HashMap<Integer, ArrayList<BTWheelView.WheelItem>> areaMap,
                        int provinceId, int cityId, int areaId){
        // If any of the three collections is null, the call returns and leaves the earlier data
        // and ids as they were.
        if(provinces == null || cityMap == null || areaMap == null)
            return;
        this.provinces = provinces;
        this.cityMap = cityMap;
        this.areaMap = areaMap;

        // The caller's ids are used only when all three are zero or more; a single negative id
        // makes the dialog pick the first entries instead.
        if(provinceId >= 0 && cityId >= 0 && areaId >= 0){
            this.provinceId = provinceId;
            this.cityId = cityId;
            this.areaId = areaId;
        }else {
            // For example, provinces [{id 11}], cityMap 11 to [null, {id 1101}] and areaMap 1101
            // to [{id 110101}] give ids 11, 1101 and 110101.
            selectDefaultItems();
        }
        updateWheelData();
    }

    /**
     * Order matters: the city lookup uses the provinceId just set, and the area lookup uses the
     * cityId just set. The province is taken from index 0 only, while the city and area loops skip
     * null entries. An id stays unchanged when its list is missing or has no usable entry.
     */
    private void selectDefaultItems(){
        WheelItem provinceWheelItem;
        ArrayList<WheelItem> cityList;
        WheelItem cityWheelItem;
        ArrayList<WheelItem> areaList;
        WheelItem areaWheelItem;
        if(provinces != null && !provinces.isEmpty()){
            provinceWheelItem = provinces.get(0);
            if(provinceWheelItem != null){
                provinceId = provinceWheelItem.id;
            }
        }
        if(cityMap != null){
            cityList = cityMap.get(provinceId);
            if(cityList != null){
                for(int i = 0; i < cityList.size(); i ++){
                    cityWheelItem = cityList.get(i);
                    if(cityWheelItem != null){
                        cityId = cityWheelItem.id;
                        break;
                    }
                }
            }
        }
        if(areaMap != null){
            areaList = areaMap.get(cityId);
            if(areaList != null){
                for(int i = 0; i < areaList.size(); i ++){
                    areaWheelItem = areaList.get(i);
                    if(areaWheelItem != null){
                        areaId = areaWheelItem.id;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The city and area wheels are filled from the maps under the current provinceId and cityId,
     * so the ids must be settled before this runs.
     */
    private void updateWheelData(){
        provinceWheel.setData(provinces);
        provinceWheel.setselection(findProvinceIndex(), true, false);

        cityWheel.setData(cityMap.get(provinceId));
        cityWheel.setselection(findCityIndex(), true, false);

        areaWheel.setData(areaMap.get(cityId));
        areaWheel.setselection(findAreaIndex(), true, false);

    }

    /**
     * 找到省份对应的数据在列表中的位置
     *
     * @return
     */
    private int findProvinceIndex(){
        WheelItem wheelItem;
        if(provinces != null){
            for(int i = 0; i < provinces.size(); i ++){
                wheelItem = provinces.get(i);
                if(wheelItem != null && wheelItem.id == provinceId){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the position of cityId in the current province's city list, or 0 when it is not
     * found. For example, cities [{id 5}, {id 7}] with cityId 7 give 1.
     */
    private int findCityIndex(){
        WheelItem wheelItem;
        ArrayList<WheelItem> cityList;
        if(cityMap != null){
            cityList = cityMap.get(provinceId);
            if(cityList != null){
                for(int i = 0; i < cityList.size(); i ++){
                    wheelItem = cityList.get(i);
                    if(wheelItem != null && wheelItem.id == cityId){
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private int findAreaIndex(){
        WheelItem wheelItem;
        ArrayList<WheelItem> areaList;
        if(areaMap != null){
            areaList = areaMap.get(cityId);
            if(areaList != null){
                for(int i = 0; i < areaList.size(); i ++){
                    wheelItem = areaList.get(i);
                    if(wheelItem != null && wheelItem.id == areaId){
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * selectedId is the position the wheel reports, not an item id; the update methods turn it
     * into an id.
     */
    @Override
    public void onSelected(int selectedId, int order) {
        switch (order){
            case 1:
                updateProvinceId(selectedId);
                // A new province also resets the area, so both refresh steps run, city first. The
                // area step reads the cityId that onProvinceChanged has just set.
                onProvinceChanged();
                onCityChanged();
                break;
            case 2:
                updateCityId(selectedId);
                onCityChanged();
                break;
            case 3:
                updateAreaId(selectedId);
                break;
        }
    }

    /**
     * 更新省份id
     *
     * @param selectedId
     */
    private void updateProvinceId(int selectedId){
        WheelItem wheelItem;
        // Out-of-range positions and null items leave provinceId unchanged.
        if(provinces != null && selectedId >= 0 && selectedId < provinces.size()){
            wheelItem = provinces.get(selectedId);
            if(wheelItem != null){
                provinceId = wheelItem.id;
            }
        }
    }

    /**
     *
     * 更新城市id
     *
     * @param selectedId
     */
    private void updateCityId(int selectedId){
        WheelItem wheelItem;
        ArrayList<WheelItem> cityList;
        if(cityMap != null){
            cityList = cityMap.get(provinceId);
            if(cityList != null && selectedId >= 0 && selectedId < cityList.size()){
                wheelItem = cityList.get(selectedId);
                if(wheelItem != null){
                    cityId = wheelItem.id;
                }
            }
        }
    }

    /**
     * 更新区域id
     *
     * @param selectedId
     */
    private void updateAreaId(int selectedId){
        WheelItem wheelItem;
        ArrayList<WheelItem> areaList;
        if(areaMap != null){
            areaList = areaMap.get(cityId);
            if(areaList != null && selectedId >= 0 && selectedId < areaList.size()){
                wheelItem = areaList.get(selectedId);
                if(wheelItem != null){
                    areaId = wheelItem.id;
                }
            }
        }
    }

    /**
     * 省级滚轮滚动之后重置数据
     */
    private void onProvinceChanged(){
        // Takes the first city of the new province. If that list is missing, empty or starts with
        // null, cityId keeps its old value.
        updateCityId(0);
        cityWheel.setData(cityMap.get(provinceId));
        cityWheel.setselection(findCityIndex());
    }

    /**
     * 市级滚轮滚动之后重置数据
     */
    private void onCityChanged(){
        // Same pattern one level down, using the cityId current at call time.
        updateAreaId(0);
        areaWheel.setData(areaMap.get(cityId));
        areaWheel.setselection(findAreaIndex());
    }

    @Override
    public void onClick(View view) {
        // A tap during a scroll is dropped entirely, so the user must tap again after the wheels
        // stop.
        if(isWheelScrolling()){
            return;
        }
        if(null != mDialog){
            // The wheels are reset and the dialog closed before the listener runs, whichever
            // button was pressed; only the confirm view reports the ids.
            resetWheel();
            mDialog.dismiss();
        }
        if(view.equals(mConfirmTv)){
            if(listener != null){
                listener.onSelected(provinceId, cityId, areaId);
            }
        }
    }

    /**
     * 判断三个滚轮是否在滚动
     *
     * @return
     */
    private boolean isWheelScrolling(){
        // If any wheel view is missing, this reports no scrolling.
        if(provinceWheel != null && cityWheel != null && areaWheel != null){
            return !provinceWheel.isFinished() || !cityWheel.isFinished() || !areaWheel.isFinished();
        }
        return false;
    }

    @Override
    protected void resetWheel() {
        if(provinceWheel != null){
            provinceWheel.resetWheel();
        }
        if(cityWheel != null){
            cityWheel.resetWheel();
        }
        if(areaWheel != null){
            areaWheel.resetWheel();
        }
    }

    public interface OnAdderssSelectedListener{
        /**
         * 选择地址完毕
         *
         * @param provinceId
         * @param cityId
         * @param areaId
         */
        void onSelected(int provinceId, int cityId, int areaId);
    }

    /**
     * Forwards to each wheel that exists; the dialog itself is not dismissed here.
     */
    public void destory() {
        if(provinceWheel != null){
            provinceWheel.destory();
        }
        if(cityWheel != null){
            cityWheel.destory();
        }
        if(areaWheel != null){
            areaWheel.destory();
        }
    }
}
