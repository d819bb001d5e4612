package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.holder.HdDailyListenAudioViewHolder;
import com.dw.btime.hardware.holder.HdDetailHeaderViewHolder;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.model.HDThemeDetailItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Base adapter for a detail page: a header row (type 0, HDThemeDetailItem) above audio rows (type
 * 1, HDAudioFullItem). The header's play-all and collect clicks are forwarded to onPlayAll and
 * onCollect, which a subclass implements. Binding the header also sizes and loads its avatar and
 * background images. Audio rows send an "AI_AudioList" view event on each attach, and resumeLog
 * sends the same event for audio rows already visible.
 */
public abstract class HdDetailAdapter extends BaseRecyclerAdapter {
    public HdDetailAdapter(RecyclerView rv) {
        super(rv);
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            // header item
            case 0: {
                View v = inflater.inflate(R.layout.item_hd_detail_header, parent, false);
                return new HdDetailHeaderViewHolder(v);
            }
            // audio item
            case 1: {
                View v = inflater.inflate(R.layout.hd_daily_listen_audio_item, parent, false);
                return new HdDailyListenAudioViewHolder(v);
            }
            default:
                break;
        }
        // Any type other than 0 and 1 gets whatever holder the superclass creates.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        BaseItem baseItem = (BaseItem) getItem(position);
        Context context = holder.itemView.getContext();
        switch (type) {
            case 0: {
                HDThemeDetailItem item = (HDThemeDetailItem) baseItem;
                HdDetailHeaderViewHolder headHolder = (HdDetailHeaderViewHolder) holder;
                // A fresh listener is installed on every bind, so a recycled header always
                // forwards to this adapter's abstract methods.
                headHolder.setHeaderClickListener(new HdDetailHeaderViewHolder.OnHeaderClickListener() {
                    @Override
                    public void onPlayAllClick() {
                        onPlayAll();
                    }

                    @Override
                    public void onCollectClick() {
                        onCollect();
                    }
                });
                headHolder.setInfo(item);
                FileItem fileItem = item.avatarItem;
                if (fileItem != null) {
                    // These fields are written on the model's own avatar item before loadImage
                    // runs, so the avatar display size from resources stays set on the
                    // HDThemeDetailItem afterwards.
                    fileItem.isAvatar = true;
                    fileItem.isSquare = true;
                    fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_height);
                    fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_width);
                }
                // Called even when the header has no avatar, in which case fileItem is null.
                BTImageLoader.loadImage(context, fileItem, headHolder);
                FileItem fileItemBgImg = null;
                // Only the first file item is used as the background, sized to the full screen
                // width and the header's background-image height.
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItemBgImg = item.fileItemList.get(0);
                    fileItemBgImg.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height);
                    fileItemBgImg.displayWidth = ScreenUtils.getScreenWidth(context);
                }
                // Loads into the holder's background target instead of the holder itself.
                BTImageLoader.loadImage(context, fileItemBgImg, headHolder.getBgImgTarget());
            }
            break;
            case 1: {
                HDAudioFullItem item = (HDAudioFullItem) baseItem;
                HdDailyListenAudioViewHolder headHolder = (HdDailyListenAudioViewHolder) holder;
                headHolder.setInfo(item);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A position of -1 (NO_POSITION) or one past the end is ignored.
        int pos = holder.getAdapterPosition();
        if (items != null && items.size() > pos && pos >= 0) {
            BaseItem item = items.get(pos);
            // The header row logs nothing; only later items that are HDAudioFullItem are logged.
            if(item.itemType == 0){
            }else {
                if (item instanceof HDAudioFullItem) {
                    AliAnalytics.logAiV3("AI_AudioList", "View", ((HDAudioFullItem) item).getLogTrackInfo(), null);
                }
            }
        }
    }

    /**
     * Invoked by the header's collect click.
     */
    public abstract void onCollect();

    /**
     * Invoked by the header's play-all click.
     */
    public abstract void onPlayAll();

    /**
     * Repeats the attach logging for audio rows already on screen. For example, visible positions
     * 0 to 3 skip the header at 0 and log items 1 to 3 that are HDAudioFullItem. Any exception,
     * such as a ClassCastException when the layout manager is not a LinearLayoutManager, is
     * printed and ends the pass.
     */
    public void resumeLog(){
        if (recyclerView != null && items != null && !items.isEmpty()){
            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int startPos = layoutManager.findFirstVisibleItemPosition();
                int endPos = layoutManager.findLastVisibleItemPosition();
                if (startPos >= 0 && startPos < items.size()
                        && endPos >= 0 && endPos < items.size()) {
                    for (int i = startPos; i <= endPos; i++) {
                        BaseItem baseItem = items.get(i);
                        if(baseItem == null || baseItem.itemType == 0){
                        } else {
                            if(baseItem instanceof HDAudioFullItem){
                                AliAnalytics.logAiV3("AI_AudioList", "View", ((HDAudioFullItem)baseItem).getLogTrackInfo(), null);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
