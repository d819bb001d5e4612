/*
 * Drives the story screen's bottom bar. A theme button hands off to the hosting activity, and an
 * adjust button slides up a panel holding a horizontal photo strip. The strip's list holds one
 * add-photo entry at index 0 followed by one item per photo, so a strip position is a photo index
 * plus one. Tapping a photo records it in currentIndex, redraws the masks and asks the activity to
 * pause and edit that photo. Tapping a close button stores deleteIndex and asks the activity to
 * delete; deletePhoto then removes the row and maps it back to a photo index. The strip stays
 * empty until setTPhotoInfoList supplies data.
 */
package com.dw.btime.bbstory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babystory.TPhotoInfo;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class BBStoryAdjustBarFragment extends BaseFragment {
    public RecyclerView mListView;
    /**
     * Strip position of the selected photo, or -1 when nothing is selected.
     */
    private int currentIndex = -1;
    /**
     * Strip position picked by the last close tap. It is kept here because the delete request goes
     * through the activity before deletePhoto reads it.
     */
    private int deleteIndex = -1;

    private List<BaseItem> photoItems;
    private ItemAdapter adapter;
    private View slideDownView;
    private LinearLayout adjustPopLayout;
    private ImageCacheMgr imageCacheMgr;
    /**
     * Set from outside so that onResume opens the panel. Every show or hide of the panel clears
     * it.
     */
    public boolean needShowAdjustPop = false;
    private boolean allowSwitch = true;

    /**
     * The flag travels in the arguments bundle so it is still there when the fragment is
     * re-created, and onActivityCreated reads it back.
     */
    public static BBStoryAdjustBarFragment newInstance(boolean allowSwitch) {
        Bundle args = new Bundle();
        BBStoryAdjustBarFragment fragment = new BBStoryAdjustBarFragment();
        args.putBoolean("allow_switch", allowSwitch);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_adjust_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Theme tap logs the click, switches the activity to theme mode and opens its theme popup.
        view.findViewById(R.id.layout_bbstory_bar_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMainActivity() != null) {
                    getMainActivity().addLog("Click_Theme", null, null);
                    getMainActivity().changeToTheme();
                    getMainActivity().showThemePop();
                }
            }
        });
        adjustPopLayout = (LinearLayout) findViewById(R.id.ll_bbstory_adjust_pop);
        view.findViewById(R.id.layout_bbstory_bar_adjust).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMainActivity() != null) {
                    getMainActivity().addLog("Click_Edit", null, null);
                }
                showAdjustPop();
            }
        }));
        slideDownView = view.findViewById(R.id.ll_slide_down);
        BTViewUtils.setOnTouchListenerReturnTrue(adjustPopLayout);

        slideDownView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAdjustPop();
            }
        }));

        mListView = (RecyclerView) view.findViewById(R.id.list_bbstory_adjust_bar);
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mListView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onViewCreated has already found slideDownView, so the
        // visibility calls below have a view to act on.
        if (getArguments() != null) {
            allowSwitch = getArguments().getBoolean("allow_switch");
        }
        if (allowSwitch) {
            BTViewUtils.setViewVisible(slideDownView);
        } else {
            // Without switching, the panel is pinned open: the slide-down handle is hidden and
            // made unclickable, and the panel is shown at once with no animation.
            BTViewUtils.setViewInVisible(slideDownView);
            slideDownView.setClickable(false);
            BTViewUtils.setViewVisible(adjustPopLayout);
        }
        imageCacheMgr = new ImageCacheMgr();
        // The cache limit is the screen width in pixels.
        imageCacheMgr.setMaxCacheSize(ScreenUtils.getScreenWidth(getContext()));
        adapter = new ItemAdapter();
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int index) {
                // Index 0 is the add entry and fails the PhotoItem check, so only real photos can
                // be selected. Tapping the already-selected photo changes nothing.
                if (photoItems == null || index < 0 || index >= photoItems.size()) {
                    return;
                }
                BaseItem baseItem = photoItems.get(index);
                if (!(baseItem instanceof PhotoItem)) {
                    return;
                }
                int oldIndex = currentIndex;
                if (currentIndex == index) {
                    return;
                }
                currentIndex = index;
                // A full refresh is used because two rows change at once: the old selection loses
                // its mask and the new one gains it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setEditPhoto();
            }
        });
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a caller ask for the panel while the fragment is paused; it opens once the fragment
        // resumes.
        if (needShowAdjustPop) {
            showAdjustPop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearItems sets the list to null, so getItemCount reports 0 afterwards.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (imageCacheMgr != null) {
            imageCacheMgr.destroyCache();
            imageCacheMgr = null;
        }
    }

    @Nullable
    private BBStoryMainActivity getMainActivity() {
        // Returns null whenever the context is absent or is another activity, which is why every
        // caller checks the result first.
        if (getContext() != null && getContext() instanceof BBStoryMainActivity) {
            return ((BBStoryMainActivity) getContext());
        }
        return null;

    }

    public void showAdjustPop() {
        // Runs only when the panel is GONE, so repeated calls don't replay the slide-up animation.
        // The activity overlay is shown only in switchable mode.
        if (adjustPopLayout != null && adjustPopLayout.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_bottom_bar_up);
            adjustPopLayout.setAnimation(animation);
            adjustPopLayout.setVisibility(View.VISIBLE);
            needShowAdjustPop = false;
            if (getMainActivity() != null && allowSwitch) {
                getMainActivity().showAdjustOverlay();
            }
        }
    }

    public void hideAdjustPop() {
        if (adjustPopLayout != null) {
            // Unlike showAdjustPop, this has no visibility check, so the slide-down animation
            // plays even if the panel is already hidden.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_bottom_bar_down);
            adjustPopLayout.setAnimation(animation);
            adjustPopLayout.setVisibility(View.GONE);
            needShowAdjustPop = false;
        }
    }

    @UiThread
    public void resetCurrentIndex() {
        // Only the previously selected row needs a redraw to drop its mask; out-of-range or -1
        // values are ignored.
        if (currentIndex >= 0 && photoItems != null && currentIndex < photoItems.size()) {
            int oldIndex = currentIndex;
            currentIndex = -1;
            if (adapter != null) {
                adapter.notifyItemChanged(oldIndex);
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    // Item type 0 is a photo, item type 1 is the "add photo" entry
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ItemAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
            // Any type other than 0 gets the add-entry layout with a plain holder.
            if (itemViewType == 0) {
                View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_bbstory_adjust_photo_item, viewGroup, false);
                return new PhotoViewHolder(contentView);
            } else {
                View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_bbstory_adjust_add_item, viewGroup, false);
                return new RecyclerView.ViewHolder(contentView) {
                };
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Bound positions outside the list leave the holder untouched.
            if (photoItems == null || position < 0 || position >= photoItems.size()) {
                return;
            }
            BaseItem item = photoItems.get(position);
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                if (!(item instanceof PhotoItem)) {
                    return;
                }
                if (holder instanceof PhotoViewHolder) {
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    // The mask marks the selected photo; rows are rebound on selection changes so
                    // this stays in step with currentIndex.
                    photoViewHolder.setMaskVisible(position == currentIndex);
                    PhotoItem photoItem = (PhotoItem) item;
                    if (photoItem.fileItem != null) {
                        // Both sides use the same dimension, so every thumbnail is requested at a
                        // square size before loading.
                        photoItem.fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.bbstory_adjust_item_pic_width_height);
                        photoItem.fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.bbstory_adjust_item_pic_width_height);
                    }
                    BTImageLoader.loadImage(photoItem.fileItem, photoViewHolder.picView);
                    photoViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                // getAdapterPosition is read at click time rather than capturing
                                // position, so rows shifted by a removal still report their
                                // current place.
                                itemClickListener.onItemClickListener(holder.getAdapterPosition());
                            }
                        }
                    });
                    photoViewHolder.closeView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getMainActivity() == null) {
                                return;
                            }
                            int minPhotos = getMainActivity().getMinPhotos();
                            // The size counts the add entry, hence the +1. With minPhotos 3, a
                            // strip of 4 items (three photos) refuses the delete and shows the
                            // tip, while a strip of 5 allows it.
                            if (photoItems.size() <= minPhotos + 1) {
                                String msg = getContext().getString(R.string.need_at_least_three_photos, minPhotos);
                                CommonUI.showTipInfo(getMainActivity(), msg);
                            } else {
                                deleteIndex = holder.getAdapterPosition();
                                getMainActivity().deletePhoto();
                                BBStoryPreviewFragment.hasChanged = true;
                            }
                        }
                    }));
                }
            } else if (getItemViewType(position) == 1) {
                // The add entry logs the tap with the activity's tracking info and opens photo
                // selection.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getMainActivity() != null) {
                            getMainActivity().addLog("Add_Photo", getMainActivity().getLogTrackInfo(), null);
                            getMainActivity().selectPhotosFromCloudAlbum();
                        }
                    }
                });
            }
        }

        void clearItems() {
            if (photoItems != null) {
                photoItems.clear();
                photoItems = null;
            }
        }

        private OnItemClickListener itemClickListener;

        void setItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }


        @Override
        public int getItemViewType(int position) {
            // Positions outside the list fall back to type 0; otherwise the item's own itemType
            // decides, 1 for the add entry and 0 for photos.
            if (photoItems == null || position < 0 || position >= photoItems.size()) {
                return 0;
            }
            return photoItems.get(position).itemType;

        }

        @Override
        public int getItemCount() {
            return photoItems == null ? 0 : photoItems.size();
        }


        class PhotoViewHolder extends RecyclerView.ViewHolder {
            View contentView;
            ImageView picView;
            ImageView maskView;
            ImageView closeView;

            PhotoViewHolder(View contentView) {
                super(contentView);
                // contentView here is the inner content_view child, not the holder's root view, so
                // photo taps are caught on that child.
                this.contentView = contentView.findViewById(R.id.content_view);
                picView = (ImageView) contentView.findViewById(R.id.img_bbstory_adjust_item_pic);
                maskView = (ImageView) contentView.findViewById(R.id.img_bbstory_adjust_item_mask);
                closeView = (ImageView) contentView.findViewById(R.id.img_bbstory_adjust_item_close);
            }

            void setMaskVisible(boolean visible) {
                if (!visible) {
                    BTViewUtils.setViewGone(maskView);
                } else {
                    BTViewUtils.setViewVisible(maskView);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int itemPosition);
    }

    public int deletePhoto() {
        // deleteIndex below 1 is rejected because position 0 is the add entry; -1 tells the caller
        // nothing was removed.
        if (photoItems == null || deleteIndex < 1 || deleteIndex >= photoItems.size()) {
            return -1;
        }
        photoItems.remove(deleteIndex);
        boolean currentIndexRemoved = false;
        // If the selected row was removed, the selection moves to the row that slid into its
        // place, or to the new last row when it was at the end. For example, with [add, a, b, c],
        // currentIndex 3 and deleteIndex 3, the size drops to 3 and currentIndex becomes 2.
        // Removing a row before the selection shifts it down by one: currentIndex 3 with
        // deleteIndex 1 becomes 2.
        if (currentIndex == deleteIndex) {
            currentIndexRemoved = true;
            if (currentIndex >= 1) {
                if (currentIndex >= photoItems.size()) {
                    currentIndex = photoItems.size() - 1;
                }
            }
        } else {
            if (deleteIndex < currentIndex && deleteIndex >= 1) {
                currentIndex--;
            }
        }
        // The removal is announced first so the adapter's positions match the shortened list
        // before the new selection row is redrawn with its mask.
        if (adapter != null) {
            adapter.notifyItemRemoved(deleteIndex);
        }
        if (currentIndexRemoved && adapter != null) {
            adapter.notifyItemChanged(currentIndex);
        }
        // Subtracting the add entry's slot gives the photo's index in the list passed to
        // setTPhotoInfoList, e.g. deleteIndex 2 returns 1.
        return deleteIndex - 1;
    }

    class PhotoItem extends BaseItem {
        TPhotoInfo photoInfo;
        public FileItem fileItem;

        PhotoItem(TPhotoInfo photoInfo, int type) {
            super(type);
            this.photoInfo = photoInfo;
            // A file item is built only for a non-empty image path, so fileItem may stay null and
            // binding then passes null to the loader. Paths containing "http" are stored as a url;
            // anything else goes into gsonData.
            if (this.photoInfo != null && !TextUtils.isEmpty(this.photoInfo.imgPath)) {
                fileItem = new FileItem(type, 0, key);
                if (this.photoInfo.imgPath.contains("http")) {
                    fileItem.url = this.photoInfo.imgPath;
                } else {
                    fileItem.gsonData = this.photoInfo.imgPath;
                }
                fileItem.fitType = 2;
                fileItem.index = 0;
            }
        }
    }

    public void setEditPhoto() {
        TPhotoInfo tPhotoInfo = null;
        // With no valid photo selected, tPhotoInfo stays null, and that null is still passed to
        // setEditMode.
        if (photoItems != null && currentIndex >= 0 && currentIndex < photoItems.size()) {
            BaseItem baseItem = photoItems.get(currentIndex);
            if (baseItem instanceof PhotoItem) {
                tPhotoInfo = ((PhotoItem) baseItem).photoInfo;
            }
        }
        if (getMainActivity() != null) {
            // Playback is paused before the activity switches into edit mode for the chosen photo.
            getMainActivity().pauseBBStory();
            getMainActivity().setEditMode(tPhotoInfo);
        }
    }

    public void setTPhotoInfoList(List<TPhotoInfo> tPhotoInfoList) {
        // The existing list object is reused and cleared rather than replaced. An empty or null
        // input leaves the strip with no rows, not even the add entry.
        if (photoItems == null) {
            photoItems = new ArrayList<>();
        } else {
            photoItems.clear();
        }
        if (tPhotoInfoList != null && !tPhotoInfoList.isEmpty()) {
            BaseItem baseItem = new BaseItem(1);
            photoItems.add(baseItem);
            // Null entries in the input are skipped, so they get no row.
            for (TPhotoInfo photoInfo : tPhotoInfoList) {
                if (photoInfo != null) {
                    PhotoItem photoItem = new PhotoItem(photoInfo, 0);
                    photoItems.add(photoItem);
                }
            }
        }
        if (adapter != null) {
            // Before onActivityCreated the adapter doesn't exist yet; the list is still kept and
            // is shown once the adapter is attached.
            adapter.notifyDataSetChanged();
        }
    }
}
