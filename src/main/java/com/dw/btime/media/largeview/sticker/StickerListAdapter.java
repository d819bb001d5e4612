/*
 * Shows a horizontal strip of sticker thumbnails and hands clicks to a subclass through
 * onStickerClick. StickerItem turns a StickerData into a bindable row, and StickerViewHolder holds
 * the item's image, foreground overlay and progress ring. onCreateViewHolder builds the holder
 * with a 3dp right margin, and onBindViewHolder then rewrites the margins by position, loads the
 * thumbnail at the fixed sticker size and attaches the click listener. Each time a holder is
 * attached to the window, its track info is sent to analytics.
 */
package com.dw.btime.media.largeview.sticker;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.uiframe.widget.BTCircleProgress;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public abstract class StickerListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_STICKER = 0;
    /**
     * Both sizes come from the same dimension resource, so thumbnails are requested as squares.
     */
    private int itemWidth;
    private int itemHeight;

    public StickerListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        itemWidth = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_width_height);
        itemHeight = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_width_height);
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (null != holder) {
            // This runs on every attach, so an item that scrolls out and back in is logged again.
            AliAnalytics.logCommunityV3("Sticker_Editor", "View", holder.logTrackInfo);
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder;
        if (viewType == TYPE_STICKER) {
            // The view is inflated with no parent, so it has no layout params from the XML root,
            // and they are set by hand below.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item_view, null);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ScreenUtils.dp2px(parent.getContext(), 3);
            view.setLayoutParams(params);
            holder = new StickerViewHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The position is checked against items because a bind can arrive after the list has
        // changed or been cleared.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Only StickerItem rows are bound here, and the casts below assume such rows always use
        // TYPE_STICKER and so have a StickerViewHolder.
        if (item instanceof StickerItem) {
            final StickerItem stickerItem = (StickerItem) item;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (null != layoutParams) {
                // Holders are recycled, so every branch sets both margins. The first item gets a
                // 14dp leading inset and the last a 14dp trailing one. With a single item the
                // position-0 branch wins, giving 14dp left and only 3dp right.
                if (position == 0) {
                    layoutParams.leftMargin = ScreenUtils.dp2px(recyclerView.getContext(), 14);
                    layoutParams.rightMargin = ScreenUtils.dp2px(recyclerView.getContext(), 3);
                } else if (position == getItemCount() - 1) {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = ScreenUtils.dp2px(recyclerView.getContext(), 14);
                } else {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = ScreenUtils.dp2px(recyclerView.getContext(), 3);
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
            if (stickerItem.showDownload) {
                ((StickerViewHolder) holder).showDownloadControls();
            } else {
                ((StickerViewHolder) holder).hideDownloadControls();
            }
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            viewHolder.logTrackInfo = stickerItem.logTrackInfo;
            // The display size is written onto the file item before loading so the loader fetches
            // at the sticker cell size rather than at full size.
            if (null != stickerItem.fileItem) {
                stickerItem.fileItem.displayWidth = itemWidth;
                stickerItem.fileItem.displayHeight = itemHeight;
            }
            BTImageLoader.loadImage(stickerItem.fileItem, viewHolder.getStickerImage());
            viewHolder.itemView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, not captured at bind time, so
                    // inserts or removals after binding still report the current position.
                    onStickerClick(stickerItem.sid, holder.getAdapterPosition());
                }
            }, 500));
        }
    }

    @Override
    public String getCacheDir() {
        return Config.getCommunityCachePath();
    }

    /**
     * Subclasses decide what selecting a sticker does. They receive its sid and current adapter
     * position.
     */
    public abstract void onStickerClick(long sid, int position);

    static class StickerViewHolder extends BaseRecyclerHolder {
        private View foregroundView;
        private BTCircleProgress downloadProgress;
        private ImageView stickerImage;

        StickerViewHolder(View itemView) {
            super(itemView);
            foregroundView = itemView.findViewById(R.id.img_sticker_item_view_foreground);
            downloadProgress = (BTCircleProgress) itemView.findViewById(R.id.progress_sticker_item_view_download);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_sticker_item_view);
            // The press feedback shrinks the cell to 95% on touch down and restores it on up or
            // cancel. Returning false lets the click listener still receive the gesture.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ViewCompat.setScaleX(itemView, 0.95f);
                            ViewCompat.setScaleY(itemView, 0.95f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ViewCompat.setScaleX(itemView, 1);
                            ViewCompat.setScaleY(itemView, 1);
                            break;
                    }
                    return false;
                }
            });
        }

        /**
         * In download mode the image background is cleared and the overlay and progress ring are
         * shown. hideDownloadControls reverses this with a solid dark background.
         */
        void showDownloadControls() {
            stickerImage.setBackground(null);
            BTViewUtils.setViewVisible(foregroundView);
            BTViewUtils.setViewVisible(downloadProgress);
        }

        void hideDownloadControls() {
            stickerImage.setBackgroundColor(Color.parseColor("#2b2b2b"));
            BTViewUtils.setViewGone(foregroundView);
            BTViewUtils.setViewGone(downloadProgress);
        }

        public ImageView getStickerImage() {
            return stickerImage;
        }
    }

    public static class StickerItem extends BaseItem {
        public String path;
        public long sid;
        public boolean showDownload;
        public String logTrackInfo;
        public FileItem fileItem;

        /**
         * With null data, path stays null, so no file item is created and fileItem remains null
         * for binding.
         */
        StickerItem(int itemViewType, StickerData data) {
            super(itemViewType);
            if (null != data) {
                this.sid = data.getSid();
                this.path = data.getThumb();
                this.showDownload = false;
                this.logTrackInfo = data.getLogTrackInfo();
            }
            if (!TextUtils.isEmpty(path)) {
                // The file item is keyed by the current time. Its url is the thumb path and its
                // display size is filled in at bind time.
                fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                fileItem.fitType = 1;
                fileItem.url = path;
            }
        }
    }
}
