/*
 * Shows a sideways-scrolling strip of category tabs, with one tab highlighted by text color and an
 * underline image. setInfo measures the titles. When they fit on screen, the tabs are spaced
 * evenly with margins and the pull listener is told to hide. Otherwise they are packed at natural
 * width, the pull listener is told to show, and right padding is added. A tab click highlights the
 * tab through updateCategory and reports its set id to the OnSetItemClickListener, and the
 * selected index and scroll offset can be read and restored.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

@SuppressLint("InflateParams")
public class MallCrazyCategoryHorizonal extends HorizontalScrollView {

    /**
     * Passed unchanged to onSetItemClick on each tab click and replaced by every setInfo call.
     */
    private boolean autoSelect = true;

    /**
     * Index of the highlighted tab. It survives fillItems, which reapplies it after rebuilding the
     * children.
     */
    private int selectedIndex = 0;
    private Context context;
    /**
     * Stays 0 with the context-only constructor; computeItemWidth then never returns a positive
     * width, so the packed layout is used.
     */
    private int screenWidth;

    private MallPinnedListItemView.OnSetItemClickListener itemClickListener;

    private LinearLayout contentLayout;

    /**
     * Scroll offset reapplied in every onLayout; getBTScrollX refreshes it from the live scroll
     * position.
     */
    private int scrollX;

    private OnPullUIListener pullListener;

    public void setOnPullUIListener(OnPullUIListener listener){
        this.pullListener = listener;
    }

    public MallCrazyCategoryHorizonal(Context context) {
        super(context);
        this.context = context;
    }

    public MallCrazyCategoryHorizonal(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any failure, such as the content child not being a LinearLayout, is swallowed and leaves
        // contentLayout null. setInfo, fillItems and updateCategory then do nothing.
        try{
            contentLayout = (LinearLayout)findViewById(R.id.content);
        }catch (Exception e){
        }
    }

    public void setListener(MallPinnedListItemView.OnSetItemClickListener listener){
        this.itemClickListener = listener;
    }


    /**
     * Stored as each tab view's tag. index is the tab's position in setItems, which updateCategory
     * compares with selectedIndex.
     */
    static class ItemHolder{
        public TextView titleView;
        public ImageView tabView;
        public int index;
    }

    /**
     * autoSize picks the layout used for evenly spaced tabs. isFirst only sets an initial
     * highlight, which fillItems then overwrites through updateCategory.
     */
    private View createItemView(MallSetListItem.SetItem item, boolean isFirst, boolean autoSize){
        if(null == item){
            return null;
        }
        int orangeColor = getResources().getColor(R.color.orange_order_tab_text_selected);
        int unsellctedColor = getResources().getColor(R.color.color_mall_title_bar_text);

        View itemView = null;
        if(autoSize){
            itemView = LayoutInflater.from(context).inflate(R.layout.mall_category_horizontal_item1, null);
        }else{
            itemView = LayoutInflater.from(context).inflate(R.layout.mall_category_horizontal_item, null);
        }
        if(null == itemView){
            return null;
        }

        final ItemHolder holder = new ItemHolder();
        holder.titleView = (TextView)itemView.findViewById(R.id.title_tv);
        holder.tabView = (ImageView)itemView.findViewById(R.id.tab_iv);

        holder.tabView.setVisibility(isFirst ? VISIBLE : INVISIBLE);
        holder.titleView.setTextColor(isFirst ? orangeColor : unsellctedColor);
        if(!TextUtils.isEmpty(item.name)){
            holder.titleView.setText(item.name);
            // The title width is known only after layout, so the underline is resized in a posted
            // runnable to match it. Tabs with an empty name get no text and keep the underline's
            // layout width.
            holder.tabView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams =  holder.tabView.getLayoutParams();
                    if(layoutParams.width != holder.titleView.getWidth()){
                        layoutParams.width = holder.titleView.getWidth();
                        holder.tabView.setLayoutParams(layoutParams);
                        holder.tabView.requestLayout();
                    }

                }
            });

        }
        itemView.setTag(holder);

        return itemView;
    }

    class ItemClickListener implements OnClickListener{

        private int position;
        private long setId;

        ItemClickListener(int position, long setId) {
            this.position = position;
            this.setId = setId;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set or while the listener reports scrolling.
            if(itemClickListener == null || itemClickListener.isScroll()){
                return;
            }
            updateCategory(position);
            if(itemClickListener != null){
                itemClickListener.onSetItemClick(setId, autoSelect, false);
            }
        }
    }

    public void setInfo(MallSetListItem item, boolean autoSelect){
        if(null == contentLayout){
            return;
        }
        if(null == item || null == item.setItems){
            return;
        }

        this.autoSelect = autoSelect;

        // A positive width means the titles fit on screen with room left over.
        int averageWidth = computeItemWidth(item);
        if(averageWidth > 0){
            layoutItemsWithMargin(item, averageWidth);
        }else{
            fillItems(false, item, averageWidth);
            if(pullListener != null){
                pullListener.onPullVisible(true);
            }
            // The right padding uses this dimension as it stands, leaving space after the last
            // packed tab.
            int lastViewWidth = getResources().getDimensionPixelSize(R.dimen.crazy_category_horizontal_item_height);
            contentLayout.setPadding(0,0,lastViewWidth,0);
        }
    }

    private void fillItems(boolean autoSize, MallSetListItem item, int averageWidth){
        if(null == contentLayout){
            return;
        }
        if(null == item || null == item.setItems){
            return;
        }
        contentLayout.removeAllViews();
        // One params object is shared by all tabs, so in the spaced layout every tab gets the same
        // left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        if(autoSize){
            layoutParams.leftMargin = averageWidth;
        }

        for(int index = 0; index < item.setItems.size(); index++){
            MallSetListItem.SetItem setItem = item.setItems.get(index);
            View childView = createItemView(setItem, index == 0, autoSize);
            if(null == childView){
                continue;
            }
            ((ItemHolder) childView.getTag()).index = index;
            childView.setOnClickListener(new ItemClickListener(index, setItem.setid));
            contentLayout.addView(childView, layoutParams);
        }

        // Reapplies the saved selection. An index that matches no shown item leaves no item
        // highlighted.
        updateCategory(selectedIndex);
    }

    private int computeItemWidth(MallSetListItem item){
        if(null == item || null == item.setItems){
            return 0;
        }
        int totalTextWidth = 0;//标题统计宽度
        for(int index = 0; index < item.setItems.size(); index++){
            MallSetListItem.SetItem setItem = item.setItems.get(index);
            if(null == setItem){
                continue;
            }
            totalTextWidth += measureTextWidth(setItem.name);
        }

        // Each += truncates the running total to int. For a 1080-pixel screen, titles totaling 600
        // pixels and three items, the result is (1080 - 600) / 4 = 120 pixels before each tab,
        // with the fourth share left after the last tab. If the offset plus the titles exceeds the
        // screen width, the result is 0. Null entries add no width but still count in the divisor.
        int leftSpace = getResources().getDimensionPixelSize(R.dimen.crazy_category_horizontal_item_offset) + totalTextWidth;
        int averageWidth = 0;
        if(leftSpace <= screenWidth){
            averageWidth = (screenWidth - totalTextWidth) / (item.setItems.size() + 1);
        }

        return averageWidth;
    }

    private void layoutItemsWithMargin(MallSetListItem item, int averageWidth){
        fillItems(true, item, averageWidth);
        if(pullListener != null){
            pullListener.onPullVisible(false);
        }
        contentLayout.setPadding(0,0,0,0);
    }

    private float measureTextWidth(String text){
        if(TextUtils.isEmpty(text)){
            return 0f;
        }
        // The throwaway TextView only converts 14sp into pixels for the current display; the
        // TextPaint then measures with its default typeface.
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textView.getTextSize());
        return textPaint.measureText(text);
    }

    /**
     * Highlights the child whose holder index equals index and smooth-scrolls so its left edge
     * reaches the strip's left edge. An index that matches no child is still stored but leaves
     * every tab unhighlighted.
     */
    public void updateCategory(int index){
        if(null == contentLayout){
            return ;
        }
        selectedIndex = index;
        int count = contentLayout.getChildCount();
        int orangeColor = getResources().getColor(R.color.orange_order_tab_text_selected);
        int unsellctedColor = getResources().getColor(R.color.color_mall_title_bar_text);
        for(int position  = 0; position < count; position++){
            View child = contentLayout.getChildAt(position);
            if(null == child){
                continue;
            }
            ItemHolder holder = (ItemHolder)child.getTag();
            if(null != holder){
                holder.tabView.setVisibility(selectedIndex == holder.index ? View.VISIBLE : View.INVISIBLE);
                holder.titleView.setTextColor(selectedIndex == holder.index ? orangeColor : unsellctedColor);
                if(selectedIndex == holder.index){
                    smoothScrollTo(child.getLeft(), 0);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollTo(scrollX, 0);
    }

    public void setBTScrollX(int x){
        scrollX = x;
    }

    /**
     * Returns the live scroll offset, except 0 whenever the first tab is selected, and stores the
     * result so the next layout keeps it.
     */
    public int getBTScrollX(){
        int x = getScrollX();
        if(scrollX != x){
            scrollX = x;
        }
        if(selectedIndex == 0){
            scrollX = 0;
        }
        return scrollX;
    }

    public int getBTIndex(){
        return selectedIndex;
    }

    /**
     * Only stores the index; the highlight changes at the next fillItems or updateCategory call.
     */
    public void setBTIndex(int index){
        this.selectedIndex = index;
    }

    /**
     * Receives true when the packed, scrolling layout is used and false when the tabs fit on
     * screen.
     */
    public interface OnPullUIListener{
        void onPullVisible(boolean visible);
    }
}
