/*
 * Builds a grid of brand cells inside the inner flow_ll layout, one per data item, each a quarter
 * of the screen wide, and reports cell taps through OnUrlJumpClickListener. The view also acts as
 * an image-load target. Each result, placeholder or error carries a request tag. The view finds
 * the data item with that requestTag and puts the bitmap into the child cell at that item's index,
 * or a light grey fill when there is no bitmap. setInfo and setThumb do nothing until
 * onFinishInflate has found flow_ll.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.FlowLayout;

import java.util.List;

/**
 * 妈妈必购-最热品牌单品组件
 */
@SuppressLint("InflateParams")
public class MallSaleBrandItemView extends FlowLayout implements ITarget<Bitmap> {

    private Context context;
    /**
     * Read once in the constructor, so cell widths do not follow later display changes.
     */
    private int screenWidth;
    private OnUrlJumpClickListener urlJumpListener;
    private FlowLayout flowLayout;
    /**
     * Kept after setInfo so loadResult can map a request tag back to a cell index.
     */
    private List<MallSaleUIItem.MallSaleDataItem> dataItems;

    public interface OnUrlJumpClickListener {
        void onJump(int sid, String url, String logTrackInfo);
    }

    /**
     * The click listeners read this field at tap time, so a listener set after setInfo still
     * receives taps.
     */
    public void setListener(OnUrlJumpClickListener listener){
        urlJumpListener = listener;
    }

    public MallSaleBrandItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flowLayout = (FlowLayout) findViewById(R.id.flow_ll);
    }

    /**
     * Calling this again replaces all cells, because the flow layout is cleared first.
     */
    public void setInfo(MallSaleUIItem item){
        dataItems = item.dataList;
        if(item != null && item.dataList != null && flowLayout != null){
            flowLayout.removeAllViews();
            int childPadding = getResources().getDimensionPixelSize(R.dimen.mall_list_divider_height);
            View childCell;
            // Counts only cells actually added, so null items or null views do not shift the
            // margin rule or the child positions that setThumb later addresses.
            int index = 0;
            for(int i = 0; i < item.dataList.size(); i++){
                MallSaleUIItem.MallSaleDataItem dataItem = item.dataList.get(i);
                if(dataItem == null){
                    continue;
                }
                childCell = createItemView(dataItem);
                if(childCell == null){
                    continue;
                }
                // Each cell is a quarter of the screen width, for example 1080 / 4 = 270 px.
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(screenWidth/4, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Cells from the fifth on (index 4 and up) get the divider height as top margin;
                // with quarter-width cells that separates every row after the first.
                lp.topMargin = (index >= 4) ? childPadding : 0;
                // The id, url and track info are copied into the listener now, so later changes to
                // dataItem do not change what a tap reports.
                childCell.setOnClickListener(new BrandClickListener(dataItem.id, dataItem.url, dataItem.logTrackInfo));
                flowLayout.addView(childCell, lp);
                index++;
            }
        }
    }

    private View createItemView(MallSaleUIItem.MallSaleDataItem dataItem) {
        int width = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_brand_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_brand_item_height);
        // Records the cell's image size on the data item itself, so other code holding the item
        // can read the size it will be shown at.
        dataItem.displayWidth = width;
        dataItem.displayHeight = height;

        // Inflated without a parent; the real layout params are supplied by addView in setInfo.
        View itemView = LayoutInflater.from(context).inflate(R.layout.mall_mommy_buy_brand_item, null);
        BrandViewHolder holder = new BrandViewHolder();
        holder.brandText = (TextView) itemView.findViewById(R.id.brand_tv);
        holder.brandImage = (ImageView) itemView.findViewById(R.id.brand_iv);
        // An empty or null name leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(dataItem.name)){
            holder.brandText.setText(dataItem.name);
        }
        // setThumb reads this holder back from the tag to reach the ImageView.
        itemView.setTag(holder);
        return itemView;
    }

    class BrandClickListener implements OnClickListener{
        private int id;
        private String url;
        private String logTrackInfo;

        public BrandClickListener(int id, String url, String logTrackInfo){
            this.url = url;
            this.id = id;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View v) {
            if(urlJumpListener != null){
                urlJumpListener.onJump(id, url, logTrackInfo);
            }
        }
    }

    /**
     * index is a position among the flow layout's children, not in dataItems; out-of-range values
     * are ignored.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if(flowLayout != null) {
            int childCount = flowLayout.getChildCount();
            if (index < 0 || index >= childCount) {
                return;
            }
            View cellView = flowLayout.getChildAt(index);
            if(cellView == null){
                return;
            }
            BrandViewHolder holder = (BrandViewHolder) cellView.getTag();
            if(holder != null){
                if (bitmap != null) {
                    holder.brandImage.setImageBitmap(bitmap);
                } else {
                    // A null bitmap, which placeholder and error both send, shows an opaque light
                    // grey fill.
                    ColorDrawable drawable = new ColorDrawable(0xffeeeeee);
                    holder.brandImage.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        if(dataItems != null){
            for (MallSaleUIItem.MallSaleDataItem item : dataItems) {
                if (item != null && item.requestTag == requestTag) {
                    setThumb(result, item.index);
                    break;
                }
            }
        }
    }
    static class BrandViewHolder{
        public TextView brandText;
        public ImageView brandImage;
    }
}
