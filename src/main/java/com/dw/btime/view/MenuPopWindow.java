/*
 * Shows a submenu above a row of menu columns, with an arrow pointing at the column it belongs to.
 * initParams supplies the column count, left-icon flag and jump listener, and must be called first
 * because show divides by the count. show rebuilds the item list and measures one entry to size
 * the pop-up. It then places the arrow at the column center and centers the pop-up on it, keeping
 * it 5 dp from both screen edges, before animating both in. hide animates them out, and
 * onAnimationEnd sets the view GONE. Tapping a row logs the click and forwards the row's url to
 * the listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.msg.MsgGroupMenu;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuPopWindow extends RelativeLayout implements Animation.AnimationListener {
    private ListView listView;
    private ImageView arrowView;
    private MenuAdapter adapter;
    private FrameLayout popWindowLayout;
    private Animation hideAnim;
    private Animation showAnim;
    private Animation arrowHideAnim;
    private Animation arrowShowAnim;

    private int itemCount;          //每一行菜单项的数量
    /**
     * True when the bar starts with an icon leftIconWidth wide, which shifts every column to the
     * right.
     */
    private boolean hasLeftIcon;
    private int leftIconWidth;      //左侧图标宽度
    private int screenWidth;        //屏幕宽度
    private int edgePadding;        //边缘距离
    private int popWidth;           //弹窗宽度
    private int marginBottom;       //距离底部距离


    private OnQbbUrlJumpListener jumpListener;
    private List<BaseItem> items;
    /**
     * Column of the bar that opened the pop-up; used for arrow placement and click logging.
     */
    private int index;

    public MenuPopWindow(Context context) {
        super(context);
    }

    public MenuPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_pop_hide);
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_pop_show);
        arrowHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_pop_arrow_hide);
        arrowShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_pop_arrow_show);
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.menu_pop_show);
        hideAnim.setAnimationListener(this);
        showAnim.setAnimationListener(this);

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        leftIconWidth = getResources().getDimensionPixelSize(R.dimen.menu_left_icon_width);
        edgePadding = ScreenUtils.dp2px(getContext(), 5.0f);
        marginBottom = getResources().getDimensionPixelSize(R.dimen.menu_pop_margin_bottom);
        popWindowLayout = (FrameLayout)findViewById(R.id.pop_window);
        listView = (ListView)findViewById(R.id.pop_list);
        arrowView = (ImageView)findViewById(R.id.menu_arrow);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || listView == null) {
                    return;
                }
                if (position >= 0 && position < adapter.getCount()) {
                    MenuItem item = (MenuItem) adapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (jumpListener != null) {
                        // The click is logged only when a listener exists. The position is
                        // reported counted from the end, so with 3 rows a tap on the first sends
                        // "3".
                        AliAnalytics.logUserMsgV3("Message_Subscription",
                                "Click_Tag", item.logTrackInfo,
                                AliAnalytics.getMenuExtInfo(String.valueOf(index), String.valueOf(adapter.getCount() - position)));
                        jumpListener.onJump(item.url);
                    }
                }
            }
        });
    }

    public void initParams(int count, boolean hasLeftIcon, OnQbbUrlJumpListener jumpListener) {
        this.itemCount = count;
        this.hasLeftIcon = hasLeftIcon;
        this.jumpListener = jumpListener;
    }

    public void show(int index, List<MsgGroupMenu> menus, int position) {
        this.index = index;
        updateItems(menus);
        boolean reachLimit = false;

        // Only the entry at position is measured, and its width is used for the whole list.
        int itemWidth = measureItemWidth(menus, position);
        // Adds 1.5 dp of frame on each side; for example, an entry 200 px wide at density 2 gives
        // 200 + 6 = 206.
        popWidth = itemWidth + 2 * ScreenUtils.dp2px(getContext(), 1.5f);
        // The pop-up may not exceed the screen width minus edgePadding on both sides; reachLimit
        // later shrinks the list to match.
        if (popWidth > screenWidth - 2 * edgePadding) {
            reachLimit = true;
            popWidth = screenWidth - 2 * edgePadding;
        }

        // Columns share the width left after the icon. On a 1080 px screen with 3 columns and no
        // icon, each is 360, so index 1 spans 360 to 720 with center 540. With a 120 px icon, each
        // is 320 and index 1 centers at 480 + 120 = 600.
        int itemContentWidth = (hasLeftIcon ? (screenWidth - leftIconWidth) / itemCount : screenWidth/ itemCount);
        int itemLeft = index * itemContentWidth;
        int itemCenterX = itemLeft + itemContentWidth / 2;
        if (hasLeftIcon) {
            itemCenterX += leftIconWidth;
        }

        //箭头需要展示在 item 的中间位置
        int arrowLeftMargin = itemCenterX - edgePadding;
        // With center 540 and edgePadding 10, the arrow's left margin is 530; existing params are
        // reused, so their other rules are kept.
        RelativeLayout.LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        if (arrowParams == null){
            arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        arrowParams.leftMargin = arrowLeftMargin;
        arrowParams.addRule(RelativeLayout.ALIGN_TOP, R.id.menu_space);
        arrowView.setLayoutParams(arrowParams);

        // Free space in the column, negative when the pop-up is wider, which still centers it: a
        // 360 column and a 206 pop-up give margin 154 and left 360 + 77 = 437, spanning 437 to 643
        // around center 540.
        int margin = itemContentWidth - popWidth;
        int wLeftMargin;                          //弹窗的左侧边距
        // Right-edge branch example: center 1000, pop-up 206, screen 1080 and edgePadding 10 give
        // 1103 > 1070, so the left margin is 1080 - 10 - 206 = 864.
        if (itemCenterX + popWidth / 2 > screenWidth - edgePadding) {
            //右侧空间不够，弹窗右侧离屏幕边缘距离为 edgePadding
            wLeftMargin = screenWidth - edgePadding - popWidth;
        }else if (itemCenterX - popWidth / 2 < edgePadding) {
            //左侧空间不够，弹窗左侧离屏幕边缘距离为 edgePadding
            wLeftMargin = edgePadding;
        }else{
            //居中展示
            wLeftMargin = itemLeft + margin / 2 + (hasLeftIcon ? leftIconWidth : 0);
        }
        /**
         * 弹窗对齐父布局底部
         */
        RelativeLayout.LayoutParams popParams = (LayoutParams) popWindowLayout.getLayoutParams();
        if (popParams == null) {
            popParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }else{
            // The width is forced back to wrap, so the list width set below decides the pop-up
            // width.
            popParams.width = LayoutParams.WRAP_CONTENT;
        }
        popParams.leftMargin = wLeftMargin;
        popParams.bottomMargin = marginBottom;
        popParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popWindowLayout.setLayoutParams(popParams);

        //根据弹窗宽度计算 listView 宽度
        if (reachLimit) {
            //弹窗宽度是否到达上限
            itemWidth = popWidth - 2 * ScreenUtils.dp2px(getContext(), 1.5f);
        }
        // When the pop-up was clamped, the list width is the clamped width minus the two 1.5 dp
        // frames so it fits inside; otherwise it keeps the measured entry width.
        FrameLayout.LayoutParams popListParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        if (popListParams == null) {
            popListParams = new FrameLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        }else {
            popListParams.width = itemWidth;
        }
        listView.setLayoutParams(popListParams);
        showPopAnimation();
    }

    /**
     * 显示弹窗
     */
    private void showPopAnimation(){
        // The view is made visible before the animations start so they are drawn; a pop-up hidden
        // earlier becomes visible again here.
        setVisibility(VISIBLE);
        if (popWindowLayout == null || arrowView == null) {
            return;
        }
        // Stops whatever animation is running, such as a hide still in progress, before the show
        // animation starts.
        popWindowLayout.clearAnimation();
        setVisibility(VISIBLE);
        popWindowLayout.startAnimation(showAnim);
        arrowView.clearAnimation();
        arrowView.startAnimation(arrowShowAnim);
    }

    /**
     * 隐藏弹窗
     */
    private void hidePopAnimation(){
        if (popWindowLayout == null || arrowView == null) {
            return;
        }
        popWindowLayout.clearAnimation();
        // Visibility is not changed here; onAnimationEnd sets the view GONE when hideAnim
        // finishes.
        popWindowLayout.startAnimation(hideAnim);
        arrowView.clearAnimation();
        arrowView.startAnimation(arrowHideAnim);
    }

    /**
     * Cancels both views' animations; unlike hide, this method does not set visibility itself.
     */
    public void clearPopAnimation() {
        if (popWindowLayout != null){
            popWindowLayout.clearAnimation();
        }
        if (arrowView != null) {
            arrowView.clearAnimation();
        }
    }

    /**
     * 测量指定菜单项的宽度
     * @param menus
     * @param index
     * @return
     */
    private int measureItemWidth(List<MsgGroupMenu> menus, int index) {
        // Invalid input yields 0, so show sizes the pop-up to just its two 1.5 dp frames.
        if (menus == null || menus.isEmpty() || index < 0 || index >= menus.size()) {
            return 0;
        }
        int itemWidth = 0;
        boolean hasIcon = hasAnyIcon(menus);
        MsgGroupMenu menu = menus.get(index);
        if (menu == null || TextUtils.isEmpty(menu.getTitle())) {
            return 0;
        }
        // Inflated against this view only to get layout params; false keeps it out of the
        // hierarchy.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sub_menu_item_view, this, false);
        if (view == null) {
            return 0;
        }
        TextView subTitleTv = (TextView)view.findViewById(R.id.sub_title);
        subTitleTv.setText(menu.getTitle());
        // An UNSPECIFIED width lets the title take its natural width, so the result is the width
        // the entry needs without wrapping.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
        // If any menu has an icon, every row keeps the icon slot and the full width counts;
        // otherwise both the icon width and edgePadding are subtracted.
        if (hasIcon){
            itemWidth = view.getMeasuredWidth();
        }else {
            //没有图标时去掉图标所占的宽度
            itemWidth = view.getMeasuredWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.sub_menu_icon_width) - edgePadding;
        }
        return itemWidth;
    }

    /**
     * True as soon as one non-null menu has a non-empty icon.
     */
    private boolean hasAnyIcon(List<MsgGroupMenu> items) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            MsgGroupMenu item = items.get(i);
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getIcon())) {
                return true;
            }
        }
        return false;
    }

    public void hide() {
        hidePopAnimation();
    }

    /**
     * Stays true while the hide animation runs, since GONE is only set when it ends.
     */
    public boolean isPopWindowShow(){
        return getVisibility() == VISIBLE;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Rebuilds the row list from menus, reusing existing MenuItems with the same mid and updating
     * them in place. A matched old item is removed from the old list, so two menus with the same
     * mid reuse two different old items, or one gets a new item, rather than sharing one object.
     * Null menus are skipped.
     */
    private void updateItems(List<MsgGroupMenu> menus) {
        List<BaseItem> newItems = new ArrayList<>();
        if (menus != null) {
            for (MsgGroupMenu menu : menus) {
                if (menu == null) {
                    continue;
                }
                MenuItem item = null;
                long mid = menu.getMid() == null ? 0 : menu.getMid();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++){
                        // The cast holds because this list only ever receives MenuItems.
                        MenuItem mi = (MenuItem) items.get(j);
                        if (mi != null && mi.mid == mid){
                            item = mi;
                            item.update(menu);
                            items.remove(j);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new MenuItem(0, menu);
                }
                newItems.add(item);
            }
        }
        items = newItems;
        if (adapter == null) {
            adapter = new MenuAdapter();
            listView.setAdapter(adapter);
        } else {
            // The adapter reads the items field directly, so a notify is enough after the swap.
            adapter.notifyDataSetChanged();
        }
        // Scrolls back to the first row on every show.
        listView.setSelection(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach stops clicks from jumping afterwards; initParams must
        // set it again.
        jumpListener = null;
    }

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = (MenuItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.sub_menu_item_view, parent, false);
                CommonHolder holder = new CommonHolder();
                holder.thumb = (ImageView) v.findViewById(R.id.sub_icon);
                holder.titleTv = (TextView)v.findViewById(R.id.sub_title);
                v.setTag(holder);
            }
            // Rows are reused from convertView when possible, so every displayed field is reset
            // below.
            CommonHolder holder = (CommonHolder) v.getTag();
            if (holder != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    holder.titleTv.setText(item.title);
                }else{
                    holder.titleTv.setText("");
                }
                // The icon slot is hidden for rows without an icon, even when other rows have one.
                if (TextUtils.isEmpty(item.icon)) {
                    holder.thumb.setVisibility(GONE);
                }else{
                    holder.thumb.setVisibility(VISIBLE);
                }
                // Clearing the tag and showing a transparent drawable keeps a recycled row from
                // showing its previous icon; when an avatar exists, its key then becomes the tag.
                holder.thumb.setTag(null);
                holder.thumb.setImageDrawable(new ColorDrawable(0));
                if (item.avatarItem != null) {
                    holder.thumb.setTag(item.avatarItem.key);
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.sub_menu_icon_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.sub_menu_icon_height);
                }
                BTImageLoader.loadImage(getContext(), item.avatarItem, holder);
            }
            return v;
        }
    }

    public boolean isTouchInPopWindow(MotionEvent event ) {
        if (BTViewUtils.isTouchInView(event, popWindowLayout)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the hide animation changes state, making the whole view GONE; the end of the show
        // animation needs nothing.
        if (animation == hideAnim) {
            setVisibility(GONE);
        } else if (animation == showAnim) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
