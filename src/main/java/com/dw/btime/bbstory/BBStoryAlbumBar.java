/*
 * Shows the photos picked for a story as a horizontal strip, along with a make button, an empty
 * placeholder and a help link, and keeps the picked clips in strip order. Callers change the
 * selection through the add, set, remove and clear methods. Each change is passed to the inner
 * adapter, whose registered observer calls updateViews. updateViews relabels the button, enables
 * it once the count reaches the minimum, fires the count callbacks and swaps the list and empty
 * views. Views are looked up in onFinishInflate, so the setters that touch them do nothing before
 * inflation. Detaching from the window drops the items and the adapter, after which changes are no
 * longer shown.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.bbstory.api.FileClip;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class BBStoryAlbumBar extends RelativeLayout {

    private TextView descText;
    private TextView makeButton;
    private RecyclerView recyclerView;
    private View emptyView;
    private View helpView;

    /**
     * Selected photos in strip order, each a PhotoItem. It becomes null after detach and is
     * recreated on demand by addPhotoFileData and setPhotoFileDataList.
     */
    private List<BaseItem> items;

    private PhotoAdapter adapter;
    private OnItemClickListener itemClickListener;

    /**
     * Lower bound for enabling the make button; both bounds are also formatted into the
     * description text.
     */
    private int minCount;
    private int maxCount;

    private OnChosenCountChange chosenCountChange;
    /**
     * When true, the list stays visible even while empty and the count callbacks are fired; set
     * through setIsEnough.
     */
    private boolean isEnough = false;
    /**
     * Set through markFirstFrame once a change touches position 0; nothing in this class resets it
     * to false.
     */
    private boolean firstFrameChanged = false;
    private boolean fromBBStoryMain = false;
    /**
     * Item count seen by the previous updateViews, used to detect the change from zero to non-zero
     * and back.
     */
    private int chosenCount = 0;

    public boolean isFirstFrameChanged() {
        return firstFrameChanged;
    }

    public void setFromBBStoryMain(boolean fromBBStoryMain) {
        this.fromBBStoryMain = fromBBStoryMain;
    }

    /**
     * Every kind of adapter notification funnels into updateViews, so after any notify call the
     * button and visibility are recomputed from items.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateViews();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateViews();
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            updateViews();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateViews();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateViews();
        }

        public void onChanged() {
            super.onChanged();
            updateViews();
        }
    };

    public BBStoryAlbumBar(Context context) {
        this(context, null);
    }

    public BBStoryAlbumBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBStoryAlbumBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds child views and sets up the horizontal list. The adapter is created here, so its
     * observer is registered before any item can be added.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descText = (TextView) findViewById(R.id.tv_album_bb_story_des);
        makeButton = (TextView) findViewById(R.id.tv_album_bb_story_make_btn);
        recyclerView = (RecyclerView) findViewById(R.id.list_album_bb_story);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(BBStoryAlbumBar.this), true, null));
        items = new ArrayList<BaseItem>();
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.layout_album_bb_story_empty);
        helpView = findViewById(R.id.tv_album_bb_story_empty_help);
    }

    /**
     * Clears the items and the click listener through releaseItems and drops the adapter. Later
     * add, remove and set calls check adapter for null, so they then skip notifying.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.releaseItems();
            adapter = null;
        }
    }

    /**
     * Recomputes the button label and state from the current count. Example with minCount 3: two
     * items give the counted label and a disabled button, and three items enable it. An empty list
     * shows the plain label and stays disabled whatever minCount is.
     */
    private void updateViews() {
        if (makeButton != null) {
            if (items == null || items.isEmpty()) {
                if (fromBBStoryMain) {
                    makeButton.setText(getContext().getString(R.string.str_title_bar_rbtn_next));
                } else {
                    makeButton.setText(getContext().getString(R.string.start_to_make));
                }
                makeButton.setEnabled(false);
            } else {
                if (fromBBStoryMain) {
                    makeButton.setText(getContext().getString(R.string.str_next_count, items.size()));
                } else {
                    makeButton.setText(getContext().getString(R.string.start_to_make_count, items.size()));
                }
                if (items.size() < minCount) {
                    makeButton.setEnabled(false);
                } else {
                    makeButton.setEnabled(true);
                }
            }
        }
        // Callbacks fire only while isEnough is set, comparing against chosenCount from the
        // previous pass. Going from 0 to one or more calls onCountToOne, and dropping to 0 from
        // any positive count calls onCountToZero.
        if (isEnough) {
            if (items != null && !items.isEmpty()) {
                if (chosenCount == 0) {
                    if (chosenCountChange != null) {
                        chosenCountChange.onCountToOne();
                    }
                }
            } else {
                if (chosenCount > 0) {
                    if (chosenCountChange != null) {
                        chosenCountChange.onCountToZero();
                    }
                }
            }
        }
        // Visibility is swapped on the main handler, so it reads items when the runnable runs, not
        // when it was posted. An empty list with isEnough set leaves the views as setIsEnough left
        // them.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty()) {
                    BTViewUtils.setViewGone(emptyView);
                    BTViewUtils.setViewVisible(recyclerView);
                } else {
                    if (!isEnough) {
                        BTViewUtils.setViewGone(recyclerView);
                        BTViewUtils.setViewVisible(emptyView);
                    }
                }
            }
        });
        // Updated last so that the checks above compare against the previous count.
        chosenCount = items == null ? 0 : items.size();
    }

    public void setOnChosenCountChange(OnChosenCountChange chosenCountChange) {
        this.chosenCountChange = chosenCountChange;
    }

    /**
     * Applies visibility at once, unlike updateViews, which posts it: true shows the list, false
     * shows the empty placeholder.
     */
    public void setIsEnough(boolean isEnough) {
        this.isEnough = isEnough;
        if (isEnough) {
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewVisible(recyclerView);
        } else {
            BTViewUtils.setViewGone(recyclerView);
            BTViewUtils.setViewVisible(emptyView);
        }
    }

    public void setHelpViewClickListener(OnClickListener listener) {
        if (helpView != null) {
            helpView.setOnClickListener(listener);
        }
    }

    /**
     * Stores the bounds, writes them into the description and re-evaluates the button against the
     * new minimum.
     */
    public void setMinAndMaxPhotoCount(int min, int max) {
        this.minCount = min;
        this.maxCount = max;
        if (descText != null) {
            descText.setText(getContext().getString(R.string.please_choose_photos, min, max));
        }
        updateViews();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnMakeBtnClickListener(OnClickListener listener) {
        if (makeButton != null) {
            makeButton.setOnClickListener(listener);
        }
    }

    /**
     * Collects the FileData of each PhotoItem in strip order; an entry is null when the clip's
     * path produced no FileData. The result is an empty list when nothing is selected or after
     * detach.
     */
    public List<FileData> getAllFileData() {
        List<FileData> fileDatas = new ArrayList<FileData>();
        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                if (item instanceof PhotoItem) {
                    fileDatas.add(((PhotoItem) item).fileData);
                }
            }
        }
        return fileDatas;
    }

    /**
     * Same walk as getAllFileData but returns the clips themselves, each with a non-empty file
     * path, since both adders skip the rest.
     */
    public List<FileClip> getAllFileClips() {
        List<FileClip> fileDatas = new ArrayList<FileClip>();
        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                if (item instanceof PhotoItem) {
                    fileDatas.add(((PhotoItem) item).clip);
                }
            }
        }
        return fileDatas;
    }

    /**
     * Appends one clip at the end, notifies the adapter and scrolls to it. It flags the first
     * frame only when the strip was empty before, because the new index is then 0. Null clips and
     * clips with an empty path are ignored.
     */
    public void addPhotoFileData(FileClip fileData) {
        // Recreated here because releaseItems may have set it to null.
        if (items == null) {
            items = new ArrayList<BaseItem>();
        }
        if (fileData == null) {
            return;
        }
        if (TextUtils.isEmpty(fileData.getFile())) {
            return;
        }
        PhotoItem item = new PhotoItem(fileData, 0);
        items.add(item);
        if (adapter != null) {
            adapter.notifyItemInserted(items.size() - 1);
            markFirstFrame(items.size() - 1);
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(items.size() - 1);
            }
        }
    }

    /**
     * The old items are always cleared. Null or empty input returns early, notifying the adapter
     * only when asked. Clips with an empty file path are skipped. firstFrameChanged is not touched here.
     */
    public void setPhotoFileDataList(List<FileClip> fileDataList, boolean notifyDataChange) {
        if (items == null) {
            items = new ArrayList<BaseItem>();
        } else {
            items.clear();
        }
        if (fileDataList == null || fileDataList.isEmpty()) {
            if (notifyDataChange && adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Each element must be non-null, because getFile is called on it directly.
        for (FileClip fileData : fileDataList) {
            if (!TextUtils.isEmpty(fileData.getFile())) {
                PhotoItem photoItem = new PhotoItem(fileData, 0);
                items.add(photoItem);
            }
        }
        // With notifyDataChange false nothing is redrawn and updateViews does not run until a
        // later notify, such as notifyDataChanged.
        if (notifyDataChange) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes by position and returns the removed item's path, or null when index is outside
     * 0..size-1. Removing index 0 marks the first frame, but only while the adapter exists.
     */
    public String removePhotoByIndex(int index) {
        BaseItem photoItem = null;
        if (items != null && index >= 0 && index < items.size()) {
            photoItem = items.remove(index);
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
                markFirstFrame(index);
            }
        }
        if (photoItem != null) {
            if (photoItem instanceof PhotoItem) {
                return ((PhotoItem) photoItem).path;
            }
        }
        return null;
    }

    /**
     * Removes the first item whose FileData fid equals the fid parsed from filePath; items or
     * parsed data without a fid never match. Removing the photo at position 0 marks the first
     * frame.
     */
    public void removePhotoFileData(String filePath) {
        if (items == null || items.isEmpty()) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(filePath);
        if (fileData == null) {
            return;
        }
        for (BaseItem item : items) {
            if (item instanceof PhotoItem) {
                if (((PhotoItem) item).fileData != null) {
                    Long fid1 = ((PhotoItem) item).fileData.getFid();
                    Long fid2 = fileData.getFid();
                    if (fid1 != null && fid2 != null && fid1.longValue() == fid2.longValue()) {
                        // The index is taken before removal so the adapter is told the old
                        // position.
                        int index = items.indexOf(item);
                        items.remove(item);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(index);
                        }
                        markFirstFrame(index);
                        // Leaving the for-each right after removing stops at the first match and
                        // avoids a ConcurrentModificationException on the next iteration.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Size is read before clearing so notifyItemRangeRemoved reports the old count. The first
     * frame is marked whenever notification is requested, even if the list was already empty;
     * without notification the strip is not redrawn.
     */
    public void clearPhotoFileData(boolean notifyDataChanged) {
        int size = 0;
        if (items != null) {
            size = items.size();
            items.clear();
        }
        if (notifyDataChanged && adapter != null) {
            adapter.notifyItemRangeRemoved(0, size);
            markFirstFrame(0);
        }
    }

    /**
     * Only changes at position 0 count.
     */
    private void markFirstFrame(int index) {
        if (index == 0) {
            firstFrameChanged = true;
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the outer items list. It registers the outer dataObserver in its constructor
     * and unregisters it when detached from the RecyclerView.
     */
    class PhotoAdapter extends RecyclerView.Adapter {

        PhotoAdapter() {
            registerAdapterDataObserver(dataObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            if (dataObserver != null) {
                unregisterAdapterDataObserver(dataObserver);
            }
        }

        public PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bb_story_picker_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        /**
         * Positions outside the list are ignored. The thumb is reset to a grey fill before the
         * asynchronous load so that a recycled holder does not keep its previous bitmap; the
         * holder itself is the load target.
         */
        public void bindItemView(final PhotoViewHolder itemHolder, int position) {
            if (items != null) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof PhotoItem) {
                    FileItem fileItem = ((PhotoItem) item).fileItem;
                    if (fileItem != null) {
                        itemHolder.thumbView.setTag(fileItem.key);
                        // Items without a display size get the fixed item dimension for both sides
                        // on their first bind, and the values stay on the FileItem for later
                        // binds.
                        if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.bbstory_picker_item_view_width_height);
                            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.bbstory_picker_item_view_width_height);
                            fileItem.index = 0;
                        }
                    }
                    itemHolder.showThumb(null);
                    BTImageLoader.loadImage(getContext(), fileItem, itemHolder);
                }
                // A new listener is set on each bind, so the 500 ms guard starts fresh per bind.
                // getAdapterPosition is read at click time, so the reported position reflects
                // removals made since binding.
                itemHolder.closeView.setOnClickListener(new OnClickListener() {
                    long lastClickTime = 0;
                    @Override
                    public void onClick(View v) {
                        // ignore repeated taps within 500 ms
                        if (System.currentTimeMillis() - lastClickTime > 500) {
                            lastClickTime = System.currentTimeMillis();
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(itemHolder.getAdapterPosition());
                            }
                        }
                    }
                });
            }
        }

        /**
         * Called from onDetachedFromWindow; clears the outer items, sets the list to null and
         * drops the outer click listener, without notifying observers.
         */
        void releaseItems() {
            if (items != null) {
                items.clear();
                items = null;
            }
            itemClickListener = null;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((PhotoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Also serves as the image load target: placeholder and error both show the grey fill, and
         * a result shows the bitmap. requestTag is not checked.
         */
        class PhotoViewHolder extends RecyclerView.ViewHolder implements
                ITarget<Bitmap> {

            ImageView thumbView;
            ImageView closeView;

            PhotoViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.img_bb_story_picker_item_thumb);
                closeView = (ImageView) itemView.findViewById(R.id.img_bb_story_picker_item_close);
            }

            void showThumb(Bitmap thumb) {
                if (thumbView == null) {
                    return;
                }
                if (thumb == null) {
                    ColorDrawable colorDrawable = new ColorDrawable(0xffeeeeee);
                    thumbView.setImageDrawable(colorDrawable);
                } else {
                    thumbView.setImageBitmap(thumb);
                }
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int requestTag) {
                showResult(null, requestTag);
            }

            @Override
            public void loadError(Drawable errorDrawable, int requestTag) {
                showResult(null, requestTag);
            }

            @Override
            public void loadResult(Bitmap result, int requestTag) {
                showResult(result, requestTag);
            }

            public void showResult(Bitmap result, int requestTag) {
                showThumb(result);
            }
        }
    }

    /**
     * Wraps one clip: path is the clip's file and fileData is built from that path. fileItem is
     * created only when fileData exists, so both stay null for a path that FileDataUtils cannot
     * turn into FileData.
     */
    class PhotoItem extends BaseItem {

        FileItem fileItem;
        FileData fileData;
        FileClip clip;
        String path;

        PhotoItem(FileClip clip, int itemType) {
            super(itemType);
            this.clip = clip;
            if (clip != null && !TextUtils.isEmpty(clip.getFile())) {
                path = clip.getFile();
                fileData = FileDataUtils.createFileData(clip.getFile());
                if (fileData != null) {
                    if (fileItem == null) {
                        fileItem = new FileItem(0, 0, key);
                    }
                    fileItem.fileData = fileData;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fired by updateViews only while isEnough is true, when the count changes between zero and
     * non-zero.
     */
    public interface OnChosenCountChange {
        void onCountToOne();

        void onCountToZero();
    }
}
