/*
 * Shows recommended sticker categories as checkable titles in a RecyclerView. refreshCategories
 * wraps each non-null AuthoringRecommendStickerCategory in a StickerRecommendCategoryItem, and
 * binding sets the title, the checked state and a reminder dot. Tapping an unchecked title runs
 * checkCategory first, which checks only the matching items, closes the reminder through BPSpMgr
 * if its dot was showing and redraws all rows, and then the OnCategoryClickListener is told. The
 * items' isChecked flags are written by checkCategory and their showingDot flags by
 * ViewHolder.setInfo, and every attach and tap pushes a TrackLog event.
 */
package com.dw.btime.module.baopai.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.BaseItem;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.tracklog.TrackLog;

import java.util.ArrayList;
import java.util.List;

public class StickerRecommendCategoryAdapter extends RecyclerView.Adapter<StickerRecommendCategoryAdapter.ViewHolder>{

    /**
     * Created by the constructor's refresh and only cleared afterwards; refreshing does not notify
     * the adapter.
     */
    private List<StickerRecommendCategoryItem> categoryItems;
    private OnCategoryClickListener categoryClickListener;

    public StickerRecommendCategoryAdapter(List<AuthoringRecommendStickerCategory> items){
        refreshCategories(items);
    }

    public void setCategories(List<AuthoringRecommendStickerCategory> items){
        refreshCategories(items);
    }

    /**
     * A null or empty input leaves the list empty; null categories are skipped.
     */
    private void refreshCategories(List<AuthoringRecommendStickerCategory> items){
        if(categoryItems == null){
            categoryItems = new ArrayList<>();
        }else {
            categoryItems.clear();
        }
        if(items != null && !items.isEmpty()){
            StickerRecommendCategoryItem categoryItem;
            for(AuthoringRecommendStickerCategory category : items){
                if (category == null)
                    continue;
                categoryItem = new StickerRecommendCategoryItem(0, category);
                categoryItems.add(categoryItem);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (TrackLog.Instance != null) {
            TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                    "View_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_decorate_type_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Unlike the click path, this guard does not test for null and relies on the constructor
        // having created the list.
        if(position >= 0 && position < categoryItems.size()){
            holder.setInfo(categoryItems.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrackLog.Instance != null) {
                        TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                                "Click_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                    }
                    // A tap on the already checked title only logs the event: no reselection
                    // happens and the listener is not called. The checked state is read from the
                    // CheckedTextView as it was set at the last bind.
                    if(!holder.isChecked()){
                        int position = holder.getAdapterPosition();
                        if(categoryItems != null && position >= 0 && position < categoryItems.size()){
                            StickerRecommendCategoryItem item = categoryItems.get(position);
                            // Flags are updated and a redraw is requested before the listener
                            // runs, so the listener sees the new selection in the adapter.
                            checkCategory(item.mCid);
                            if(categoryClickListener != null){
                                categoryClickListener.onCategoryClick(position, item.mCid);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categoryItems == null ? 0 : categoryItems.size();
    }

    /**
     * Sets every item's isChecked to whether its mCid equals cid. With cids [5, 7, 9],
     * checkCategory(7) checks only the second row, while checkCategory(3) unchecks them all;
     * missing ids are stored as 0, so all of those items match a cid of 0.
     */
    public void checkCategory(long cid){
        if(categoryItems != null){
            StickerRecommendCategoryItem item;
            for(int i = 0; i < categoryItems.size(); i++){
                item = categoryItems.get(i);
                item.isChecked = item.mCid == cid;
                if (item.isChecked && item.showingDot) {
                    // Only a category whose dot was shown at its last bind has its reminder
                    // closed. setInfo later compares the stored close time with the reminder
                    // window to decide whether the dot returns.
                    BPSpMgr.getInstance().closeRecommendCategoryRemind(cid);
                }
            }
        }
        // Rebinds every row so titles and dots match the new flags; this runs even when there is
        // no list.
        notifyDataSetChanged();
    }

    public void setCategoryClickListener(OnCategoryClickListener listener){
        this.categoryClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CheckedTextView titleView;
        private View dotView;
        public String logTrackInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (CheckedTextView) itemView.findViewById(R.id.tv_sticker_recommend_category_item);
            dotView = itemView.findViewById(R.id.img_sticker_recommend_category_item_dot);
        }

        public void setInfo(StickerRecommendCategoryItem item){
            if(item != null){
                logTrackInfo = item.logTrackInfo;
                titleView.setText(item.mCategoryTitle);
                titleView.setChecked(item.isChecked);

                // The window is inclusive at both ends: with start 1000, end 2000 and a current
                // time of 1500 it counts as inside. Missing times are stored as 0, which makes the
                // window empty for any current time.
                if (System.currentTimeMillis() >= item.remindStartTime
                            && System.currentTimeMillis() <= item.remindEndTime) {
                    long closeTime = BPSpMgr.getInstance().getRecommendCategoryRemindCloseTime(item.mCid);
                    // Inside the window start is no later than end, so the second test adds
                    // nothing. The dot shows only when the stored close time is earlier than the
                    // window start: a close time of 500 against a start of 1000 shows it, while
                    // 1200 hides it.
                    if (closeTime < item.remindStartTime && closeTime < item.remindEndTime) {
                        ViewUtils.setViewVisible(dotView);
                        // Recorded so that checkCategory knows to close this reminder when the
                        // category is picked.
                        item.showingDot = true;
                    } else {
                        ViewUtils.setViewGone(dotView);
                        item.showingDot = false;
                    }
                }else {
                    ViewUtils.setViewGone(dotView);
                    item.showingDot = false;
                }
            }else {
                logTrackInfo = null;
            }
        }

        public boolean isChecked(){
            if(titleView == null){
                return false;
            }else {
                return titleView.isChecked();
            }
        }

    }

    public static class StickerRecommendCategoryItem extends BaseItem{
        public String mCategoryTitle;
        public long mCid;
        public String logTrackInfo;
        public boolean isChecked;
        public long remindStartTime;
        public long remindEndTime;
        public boolean showingDot = false;

        StickerRecommendCategoryItem(int viewType, AuthoringRecommendStickerCategory category) {
            super(viewType);
            if(category != null){
                logTrackInfo = category.getLogTrackInfo();
                mCategoryTitle = category.getTitle();
                // A missing recommendation id becomes 0.
                mCid = category.getRecoScId() == null ? 0 : category.getRecoScId();
                // Dates are kept as epoch milliseconds so setInfo can compare them directly with
                // System.currentTimeMillis().
                remindStartTime = category.getRemindStartTime() == null ? 0 : category.getRemindStartTime().getTime();
                remindEndTime = category.getRemindEndTime() == null ? 0 : category.getRemindEndTime().getTime();
            }else {
                logTrackInfo = null;
            }
        }
    }

    public interface OnCategoryClickListener{
        void onCategoryClick(int postion, long id);
    }
}
