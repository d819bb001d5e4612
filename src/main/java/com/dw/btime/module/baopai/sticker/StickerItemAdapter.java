/*
 * Shows a list of stickers in a RecyclerView. refreshItems turns each non-null AuthoringSticker
 * into a StickerItem, and onBindViewHolder hands that item to a ViewHolder, which loads the
 * thumbnail into itself as the image target and shows download progress from BPMgr. A tap reports
 * the sticker to the registered OnStickerItemClickListener, and every attach and tap also pushes a
 * TrackLog event carrying the holder's logTrackInfo. setStickers refills the list without calling
 * any notify method, so the caller has to notify the adapter afterwards.
 */
package com.dw.btime.module.baopai.sticker;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.photoeffect.StickerBottomView;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.tracklog.TrackLog;

import java.util.ArrayList;
import java.util.List;

public class StickerItemAdapter extends RecyclerView.Adapter<StickerItemAdapter.ViewHolder>{
    /**
     * Created once and then cleared and refilled in place, so the list returned by getItems is the
     * live one and changes on every refresh.
     */
    private List<StickerItem>             items;
    private StickerBottomView             bottomView;
    private OnStickerItemClickListener    clickListener;

    public StickerItemAdapter(StickerBottomView bottomView, List<AuthoringSticker> stickers){
        this.bottomView = bottomView;
        refreshItems(stickers);
    }

    public void setStickers(List<AuthoringSticker> stickers){
        refreshItems(stickers);
    }

    /**
     * A null list leaves items empty, and null entries are skipped, so positions can shift against
     * the source: [a, null, b] yields two items with b at position 1.
     */
    private void refreshItems(List<AuthoringSticker> stickers){
        if(items == null){
            items = new ArrayList<>();
        }else {
            items.clear();
        }
        if(stickers != null){
            StickerItem item;
            for(AuthoringSticker sticker : stickers){
                if (sticker == null)
                    continue;
                item = new StickerItem(0, sticker);
                items.add(item);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder != null){
            if (TrackLog.Instance != null) {
                TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                        "View_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_decorate_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(items != null && position >= 0 && position < items.size()){
            holder.setInfo(items.get(position));
            // A fresh listener is set on each bind, so it replaces the one left on a recycled
            // view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrackLog.Instance != null) {
                        TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit",
                                "Click_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                    }
                    // The position is read again at click time instead of being taken from the
                    // bind, because the row may have moved since. The range check also rejects the
                    // -1 that getAdapterPosition returns while no position is known.
                    int position = holder.getAdapterPosition();
                    if(items != null && position >= 0 && position < items.size()){
                        StickerItem item = items.get(position);
                        if(item != null && clickListener != null){
                            // The listener receives the raw AuthoringSticker, not the StickerItem
                            // wrapper.
                            clickListener.OnStickerItemClick(position, item.sticker);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<StickerItem> getItems() {
        return items;
    }

    public void setOnStickerItemClickListener(OnStickerItemClickListener listener){
        clickListener = listener;
    }

    /**
     * The holder is also the ITarget for its own image load, so placeholder, error and finished
     * bitmaps all end in loadResult.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ITarget<Bitmap> {

        private ImageView               imageView;
        private FanPercentProgressView  progressView;

        /**
         * Copies from the last bound item; setInfo(null) clears only logTrackInfo and leaves the
         * previous sid in place.
         */
        public long             sid;
        public String           logTrackInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_sticker_recommend_item);
            progressView = (FanPercentProgressView) itemView.findViewById(R.id.pv_sticker_recommend_item);
        }

        public void setInfo(StickerItem item){
            if(item != null){
                sid = item.sid;
                logTrackInfo = item.logTrackInfo;

                // mThumbFileItem is null for stickers without a thumbnail, and it is passed to the
                // loader in that case as well.
                ImageLoaderUtil.loadImage(itemView, item.mThumbFileItem, this);
                updateDownloadStatus(sid);

            }else {
                logTrackInfo = null;
            }
        }

        /**
         * Visibility depends on the given sid, but the progress value read from BPMgr takes no sid
         * argument.
         */
        public void updateDownloadStatus(long sid){
            BPMgr mgr = BPMgr.getInstance();
            if(mgr.isStickerDownloading(sid)){
                ViewUtils.setViewVisible(progressView);
                progressView.setProgress(mgr.getStickerDownloadProgress());
            }else {
                ViewUtils.setViewGone(progressView);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int stubId) {
            loadResult(null, stubId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorId) {
            loadResult(null, errorId);
        }

        @Override
        public void loadResult(Bitmap result, int from) {
            // Placeholder and error both arrive here with a null bitmap and get an opaque grey
            // fill instead of an image.
            if(result == null){
                imageView.setImageDrawable(new ColorDrawable(0xffE0E0E0));
            }else {
                imageView.setImageBitmap(result);
            }
        }
    }

    public interface OnStickerItemClickListener{
        void OnStickerItemClick(int postion, AuthoringSticker item);
    }

}
