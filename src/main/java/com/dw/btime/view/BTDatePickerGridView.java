/*
 * Shows a month or week of day cells in a GridView that fills itself from a caller-supplied list
 * of BTDatePickerItem. Taps on a cell go to the item-click listener, and vertical flings go
 * through BTDatePickerSlideHelper to the slide listener. updateGrid stores the list in a field
 * that the inner adapter reads directly, so the adapter and the view share it. The helper exists
 * only after onFinishInflate, so slide listeners set before inflation finishes are dropped. A
 * scroll listener records the last scroll state, which isScrollIdea reads.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;

import java.util.List;

public class BTDatePickerGridView extends GridView{
    private List<BTDatePickerItem> items;
    private BTDatePickerGridAdapter adapter;
    private OnBTDatePickerItemClickListener itemClickListener;
    private BTDatePickerSlideHelper slideHelper;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public BTDatePickerGridView(Context context) {
        super(context);
    }

    public BTDatePickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTDatePickerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parent's height spec is replaced with AT_MOST a very large size, so the grid measures
     * every row instead of fitting one screen's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Exclude this situation when the height of BTDatePickerGridView is set to wrap_content.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0x00FFFFFF, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bounds check matches the adapter's range; the listener receives the item object the
        // adapter holds, not a copy.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter == null){
                    return;
                }
                if(position >= 0 && position < adapter.getCount()){
                    BTDatePickerItem item = (BTDatePickerItem)adapter.getItem(position);
                    if(itemClickListener != null){
                        itemClickListener.onBTDatePickerItemClick(item);
                    }
                }
            }
        });
        // The helper installs itself as this grid's touch listener. When its slide listener
        // returns true for a fling, onTouch returns true, the grid's own onTouchEvent skips that
        // event, and no item click fires for it.
        slideHelper = new BTDatePickerSlideHelper();
        slideHelper.binderSlider(this);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BTDatePickerGridView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns true on every device except the one model at KITKAT or lower, where it is true only
     * while the last reported scroll state is idle.
     */
    public boolean isScrollIdea(){//vivo X3L 机型, 系统为4.4.4或以下的, 需要特殊处理
        boolean isIdle = true;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && DeviceInfoUtils.isVivoX3L()){
            isIdle = scrollState == OnScrollListener.SCROLL_STATE_IDLE;
        }
        return isIdle;
    }

    public interface OnBTDatePickerItemClickListener{
        void onBTDatePickerItemClick(BTDatePickerItem item);
    }

    public void setBtDatePickerItemClickListener(OnBTDatePickerItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Has no effect before onFinishInflate, because slideHelper is still null then.
     */
    public void setBtDatePickerSlideListener(OnBTDatePickerSlideListener listener){
        if(slideHelper != null){
            slideHelper.setBtDatePickerSlideListener(listener);
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls swap the list and refresh. A
     * null list shows an empty grid because getCount returns 0.
     */
    public void updateGrid(List<BTDatePickerItem> items){
        this.items = items;
        if(adapter == null){
            adapter = new BTDatePickerGridAdapter();
            setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Use this after changing items in place, without passing a new list.
     */
    public void notifyDataChanged(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer items field on every call, so it always reflects the last list given to
     * updateGrid.
     */
    class BTDatePickerGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if(position < 0 || items == null || position >= items.size()){
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BTDatePickerItem item = (BTDatePickerItem)getItem(position);
            if(item == null){
                return null;
            }
            if(convertView == null){
                // The item layout's root must be a BTDatePickerItemView, because the next step
                // casts to it.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bt_date_picker_item, parent, false);
            }
            BTDatePickerItemView itemView = (BTDatePickerItemView)convertView;
            // Recycled views are fully restyled by setInfo, so no earlier cell's state leaks into
            // a reused view.
            itemView.setInfo(item);
            return itemView;
        }
    }
}
