/*
 * Fills the inner FlowLayout with id flow_ll with one grey placeholder ImageView per category
 * entry. Each tile is sized from the screen width, either as a two-column grid with margins or as
 * half-width tiles. onFinishInflate must have found flow_ll before setInfo, otherwise setInfo does
 * nothing. Bitmaps arrive later through setThumb, by child index. Clicks report the entry's url,
 * name and id to the OnCategoryClickListener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.view.FlowLayout;

public class MallCrazyBuyCatItemView extends FlowLayout {
    private Context context;
    private int itemHeight;
    private int itemWidth;
    /**
     * Read once at construction from the display metrics; later size changes are not picked up.
     */
    private int screenWidth;
    private OnCategoryClickListener categoryClickListener;
    private FlowLayout itemContainer;

    public MallCrazyBuyCatItemView(Context context) {
        super(context);
        init(context);
    }

    public MallCrazyBuyCatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.flow_ll);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener){
        this.categoryClickListener = onCategoryClickListener;
    }

    /**
     * Returns early if the container or the data is missing. Otherwise the old tiles are removed
     * before new ones are added.
     */
    public void setInfo(MallSaleUIItem mallSaleItem, boolean multiColumn){
        if(itemContainer == null || mallSaleItem == null || mallSaleItem.dataList == null)
            return;
        itemContainer.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.crazy_cat_item_margin);
        if(multiColumn) {
            // For example, a screen 1080 wide with margin 20 gives width 530 and height 257. The
            // single mode gives width 540 and height 213.
            itemWidth = (screenWidth - margin) / 2;
            itemHeight = (int) (itemWidth / 2.06f);
        }else{
            itemWidth = screenWidth / 2;
            itemHeight = (int) (itemWidth / 2.53f);
        }
        // pos counts only the tiles actually added, so null entries do not shift the grid. The
        // second column gets a left margin, and rows after the first get a top margin.
        int pos = 0;
        for(int i = 0; i < mallSaleItem.dataList.size(); i++){
            MallSaleUIItem.MallSaleDataItem item = mallSaleItem.dataList.get(i);
            LayoutParams params = new LayoutParams(itemWidth, itemHeight);
            params.leftMargin = multiColumn ? (pos % 2 == 1 ? margin : 0) : 0;
            params.topMargin = multiColumn ? (pos >= 2 ? margin : 0) : 0;
            ImageView itemView = createItemView(item);
            if(itemView != null){
                itemContainer.addView(itemView, params);
                pos++;
            }
        }
    }

    /**
     * Writes the tile size into the item so anything reading the item later sees the size it is
     * shown at. A null entry yields no view.
     */
    private ImageView createItemView(MallSaleUIItem.MallSaleDataItem item){
        ImageView itemView = null;
        if(item != null) {
            item.displayHeight = itemHeight;
            item.displayWidth = itemWidth;
            itemView = new ImageView(context);
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ColorDrawable colorDrawable = new ColorDrawable(0xffeeeeee);
            itemView.setImageDrawable(colorDrawable);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setOnClickListener(new CategoryClickListener(item.url, item.name, item.id));
        }
        return itemView;
    }

    /**
     * The index counts added children, which differs from the dataList index when null entries
     * were skipped. An out-of-range index is ignored, and a null bitmap restores the grey
     * placeholder.
     */
    public void setThumb(Bitmap thumb, int index) {
        if (itemContainer == null) {
            return;
        }
        int count = itemContainer.getChildCount();
        if (index < 0 || index >= count) {
            return;
        }
        View view = itemContainer.getChildAt(index);
        if (view != null && view instanceof ImageView) {
            if (null != thumb) {
                ((ImageView) view).setImageBitmap(thumb);
            } else {
                ((ImageView) view).setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    /**
     * Captures url, name and id when the tile is created, so later changes to the item do not
     * affect the click.
     */
    class CategoryClickListener implements View.OnClickListener {
        private String url;
        private int id;
        private String name;
        public CategoryClickListener(String url, String name, int id) {
            this.url = url;
            this.name = name;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryItemClick(url, name, id);
            }
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryItemClick(String url, String name, int id);
    }
}
