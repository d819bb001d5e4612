/*
 * A white list without dividers that shows the user's babies, filled from the parent-assistant
 * manager's baby list. updateList builds one ParentingBabyDataItem per baby and either installs
 * the inner adapter or notifies it. getView shows the name, the age with the completed-task count,
 * highlights the baby matching setCurrentBabyBid, and loads the avatar with ItemHolder as the
 * image target. A tap logs an analytics event under the page name and calls the OnBabyItemClick
 * listener. Detaching drops the items, the listener and the adapter, so updateList and
 * setOnChildClick must run again after reattaching.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class ParentingBabyListView extends ListView{
    private List<BaseItem> babyItems;
    private ParentAstBabyListAdapter adapter;
    private OnBabyItemClick itemClickListener;
    private String pageName;
    /**
     * Only stored; rows change color the next time getView runs, not when this value is set.
     */
    private long currentBabyBid;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public interface OnBabyItemClick{
        void onBabyClick(long bid, String nickname, int index);
    }

    public ParentingBabyListView(Context context) {
        this(context, null);
    }

    public ParentingBabyListView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.WHITE);
        this.setDivider(null);
        // Width and height read the same dimension, so avatars are requested square.
        itemWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.im_chat_message_height);
        itemHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.im_chat_message_height);
    }

    public void updateList(){
        List<ParentingBabyData> babyDataList = BTEngine.singleton().getParentAstMgr().getParentingBabyList();
        // A null or empty source returns early and leaves the current items and adapter as they
        // are.
        if(babyDataList == null || babyDataList.isEmpty()){
            return;
        }
        if(babyItems == null){
            babyItems = new ArrayList<>();
        }else{
            babyItems.clear();
        }
        for(int i=0;i<babyDataList.size();i++){
            // Every row uses type 0, the only type that getView and the click handler render or
            // handle.
            ParentingBabyDataItem item = new ParentingBabyDataItem(0, babyDataList.get(i));
            babyItems.add(item);
        }
        // The first call creates and sets the adapter; later calls only notify it, because
        // babyItems was refilled in place.
        if(adapter == null){
            adapter = new ParentAstBabyListAdapter();
            setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (adapter == null) {
                    return;
                }
                // Header rows shift positions. Example: with one header, a tap at position 1 maps
                // to babyItems index 0, and a tap on the header maps to -1, which is ignored.
                position = position - getHeaderViewsCount();
                if(position < 0 || position >= adapter.getCount()){
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.itemType == 0) {
                    ParentingBabyDataItem babyDataItem = (ParentingBabyDataItem) adapter.getItem(position);
                    AliAnalytics.logParentingV3(pageName, "Switch_Baby",babyDataItem.logTrackInfo);
                    // setOnChildClick must have been called before a baby row is tapped, because
                    // the listener is called without a null check.
                    itemClickListener.onBabyClick(babyDataItem.bid,babyDataItem.nickName,position);
                }
            }
        });
        // Example: a 1920 px tall screen gives a list height of 1280 px.
        int heightAll = ScreenUtils.getScreenHeight(getContext());
        // The cast requires the inflated params to be RelativeLayout params. When there are none
        // yet, new full-width params are created. Both cases are placed below title_bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int layoutHeight = heightAll * 2 /3;
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,layoutHeight);
        }else{
            layoutParams.height = layoutHeight;
        }
        layoutParams.addRule(RelativeLayout.BELOW,R.id.title_bar);
        setLayoutParams(layoutParams);
    }

    public void setCurrentBabyBid(long bid){
        currentBabyBid = bid;
    }

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    public void setOnChildClick(OnBabyItemClick click){
        this.itemClickListener = click;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(babyItems != null){
            // The list is cleared and dropped, so getCount returns 0 until updateList runs again.
            babyItems.clear();
            babyItems = null;
        }
        itemClickListener = null;

        // Detaching the adapter here lets the next updateList create and set a fresh one.
        setAdapter(null);
        adapter = null;
    }

    public class ParentAstBabyListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if(babyItems != null){
                return babyItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(babyItems == null || position < 0 || position >= babyItems.size()){
                return null;
            }
            return babyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            ItemHolder holder;
            // A new row inflates its views and stores the holder as the tag; a recycled row reuses
            // that holder.
            if(convertView == null){
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.parent_ast_task_list_change_item, parent, false);
                holder.desView = (MonitorTextView)convertView.findViewById(R.id.tv_des);
                holder.avatarView = (ImageView)convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (MonitorTextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }else{
                holder = (ItemHolder) convertView.getTag();
            }
            if(item.itemType == 0){
                ParentingBabyDataItem pBabyItem = (ParentingBabyDataItem) item;
                if (!TextUtils.isEmpty(pBabyItem.nickName)) {
                    holder.nameView.setText(pBabyItem.nickName);
                } else {
                    holder.nameView.setText("");
                }
                String age = BTDateUtils.getBabyAge(getContext(), pBabyItem.birth);
                // The age string comes from the birth date and is formatted into the resource
                // string together with completedCount.
                holder.desView.setText(getResources().getString(R.string.str_parent_ast_task_totle_finish2,age,pBabyItem.completedCount));
                // Both branches set a color, so a recycled row never keeps the highlight meant for
                // the current baby.
                if(currentBabyBid == pBabyItem.bid){
                    holder.nameView.setTextColor(0xFFF6B108);
                }else{
                    holder.nameView.setTextColor(0xFF323232);
                }
                if (item.avatarItem != null) {
                    item.avatarItem.isAvatar = true;
                    holder.avatarView.setTag(item.avatarItem.key);
                    item.avatarItem.displayWidth = itemWidth;
                    item.avatarItem.displayHeight = itemHeight;
                }
                holder.avatarView.setTag(null);
                // The default avatar is shown before loading, so a recycled row does not show the
                // previous baby's picture while the new one loads.
                holder.avatarView.setImageResource(R.drawable.ic_default_avatar);
                BTImageLoader.loadImage(getContext(), item.avatarItem, holder);
            }
            return convertView;
        }

    }

    /**
     * Works as both the row's view cache and its image target. Placeholder, error and a null
     * bitmap all show the default avatar.
     */
    static class ItemHolder implements ITarget<Bitmap> {
        public ImageView avatarView;
        public MonitorTextView nameView;
        public MonitorTextView desView;

        private ItemHolder() {}

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            applyBitmap(bitmap, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        public void applyBitmap(Bitmap bitmap, int i) {
            if(bitmap == null){
                avatarView.setImageResource(R.drawable.ic_default_avatar);
            }else{
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

}
