/*
 * Horizontal strip of thumbnails of the selected media paths, backed by a list of path and date
 * token pairs. init fills the list from the paths, taking each path's date token from a matching
 * SelectedItem; with entrance 1 the order is kept, so a row index is a pager position, and thumbs
 * the listener reports unselected get a mask. With any other entrance the list is sorted newest
 * token first, the marked thumb is found by comparing paths with the listener's path for the
 * current pager position, and toggleSelect adds and removes paths. Each change rebinds all rows
 * and scrolls to the marked thumb.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;
import com.dw.btime.mediapicker.SelectedItem;
import com.dw.btime.util.FileDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Strip of thumbnails of the selected media under the picker's large view. Entrance 1 previews the
 * selection itself, so a thumb position is a pager position and unselected thumbs stay greyed;
 * other entrances list the selection in date order and mark the thumb of the page shown.
 */
public class PreviewThumbsView extends RecyclerView {

    /**
     * onThumbClick gets a row index and its path, onCheckSelected says whether a path is selected,
     * and getUrlByIndex gives the path shown at a pager position.
     */
    public interface OnPreviewListener {
        void onThumbClick(int position, String path);

        boolean onCheckSelected(String path);

        String getUrlByIndex(int index);
    }

    /**
     * The rows in adapter order.
     */
    private final List<ThumbItem> mItems = new ArrayList<>();
    private OnPreviewListener mListener;
    private int mEntrance;
    /**
     * Pager position of the page shown; -1 until selectItem runs.
     */
    private int mCurrentPosition = -1;

    public PreviewThumbsView(Context context) {
        this(context, null);
    }

    public PreviewThumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ThumbAdapter());
    }

    public void init(ArrayList<String> selectedFiles, ArrayList selectedItems, int position,
                     OnPreviewListener listener, int entrance) {
        mListener = listener;
        mEntrance = entrance;
        // Cleared first so a repeated init replaces the rows.
        mItems.clear();
        if (selectedFiles != null) {
            for (String path : selectedFiles) {
                if (!TextUtils.isEmpty(path)) {
                    // The token is 0 when no SelectedItem matches the path.
                    mItems.add(new ThumbItem(path, findDateToken(selectedItems, path)));
                }
            }
        }
        if (mEntrance != 1) {
            sortItems();
        }
        getAdapter().notifyDataSetChanged();
        // Runs after the rows are in place so the mark and the scroll use the new list.
        selectItem(position);
    }

    /**
     * Returns the date token of the first SelectedItem whose dataPath equals the path; other
     * element types are passed over, and a null list or no match gives 0.
     */
    private static long findDateToken(ArrayList selectedItems, String path) {
        if (selectedItems != null) {
            for (Object o : selectedItems) {
                if (o instanceof SelectedItem && TextUtils.equals(((SelectedItem) o).dataPath, path)) {
                    return ((SelectedItem) o).dateToken;
                }
            }
        }
        return 0;
    }

    private void sortItems() {
        Collections.sort(mItems, new Comparator<ThumbItem>() {
            @Override
            public int compare(ThumbItem a, ThumbItem b) {
                // Larger tokens first; items without a token (0) go last, and the stable sort
                // keeps equal tokens in insertion order.
                return Long.compare(b.dateToken, a.dateToken);
            }
        });
    }

    /**
     * Marks and scrolls to the thumb of pager position {@code position}.
     */
    public void selectItem(int position) {
        mCurrentPosition = position;
        // Entrance 1 uses the pager position as the row index; otherwise the row is found by path,
        // giving -1 with no listener or an unknown path, in which case nothing scrolls.
        int index = position;
        if (mEntrance != 1) {
            index = indexOf(mListener != null ? mListener.getUrlByIndex(position) : null);
        }
        // Rebinds every row, as both the old and the new mark must be redrawn.
        getAdapter().notifyDataSetChanged();
        if (index >= 0 && index < mItems.size()) {
            scrollToPosition(index);
        }
    }

    /**
     * Adds the path (with its date token) to the strip or takes it out; entrance 1 keeps every
     * thumb and only refreshes their marks.
     */
    public void toggleSelect(int position, String path, boolean select, long dateToken) {
        // With entrance 1 the list is never changed.
        if (mEntrance != 1 && !TextUtils.isEmpty(path)) {
            int index = indexOf(path);
            // Adds only an absent path, so no path appears twice, and re-sorts to place it by its
            // token.
            if (select && index < 0) {
                mItems.add(new ThumbItem(path, dateToken));
                sortItems();
            } else if (!select && index >= 0) {
                mItems.remove(index);
            }
        }
        // Runs in every case, so marks refresh even when the list did not change.
        selectItem(position);
    }

    private int indexOf(String path) {
        if (path == null) {
            return -1;
        }
        // Linear search by path equality; the first match wins.
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).path, path)) {
                return i;
            }
        }
        return -1;
    }

    private static class ThumbItem {
        final String path;
        final long dateToken;

        ThumbItem(String path, long dateToken) {
            this.path = path;
            this.dateToken = dateToken;
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new PreviewThumbsItemView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PreviewThumbsItemView view = (PreviewThumbsItemView) holder.itemView;
            final ThumbItem item = mItems.get(position);
            // Copied into a final for the click listener below.
            final int index = position;
            boolean isVideo = FileDataUtils.isVideo(item.path);
            view.addPadding(position == 0, position == mItems.size() - 1);
            view.setIsVideo(isVideo);
            // False when there is no listener, which with entrance 1 masks every thumb.
            boolean checked = mListener != null && mListener.onCheckSelected(item.path);
            if (mEntrance == 1) {
                // Entrance 1 marks by row index and masks unselected thumbs; other entrances mark
                // by path and never mask, as every row there is a selected path.
                view.select(index == mCurrentPosition);
                view.setMaskVisible(!checked);
            } else {
                view.select(mListener != null && TextUtils.equals(item.path, mListener.getUrlByIndex(mCurrentPosition)));
                view.setMaskVisible(false);
            }
            // Each bind makes a fresh tag and gives it both to the view and to its request,
            // pairing the view with its latest load.
            int tag = Request.generateRequestTag();
            view.setRequestTag(tag);
            // Videos get a thumbnail request, images a load of the file itself.
            if (isVideo) {
                VideoThumbnailRequest request = SimpleImageLoader.with(view).thumbnail(item.path);
                request.setRequestTag(tag);
                request.into((ITarget) view);
            } else {
                BitmapRequest request = SimpleImageLoader.with(view).load(new File(item.path));
                request.setRequestTag(tag);
                request.into((ITarget) view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the row index, which equals the pager position only with
                        // entrance 1.
                        mListener.onThumbClick(index, item.path);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
