/*
 * Builds the picker's folder rows from the media store and shows them. reload() reads the
 * mode-dependent include flag and row names on the main thread, then runs the queries on
 * BTExecutorService and posts the result back through MyApplication.mHandler. Each reload and each
 * onStop bumps loadGeneration, so a result whose generation is stale is dropped and its lists are
 * closed. The lists behind the rows on screen stay in openLists until the next accepted result or
 * onStop closes them. The setters are meant to run before onStart(), and row taps go to
 * OnListener.onBrowserTo.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.mediapicker.cache.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's folder list: all media, the baby's moments, then one row per media store bucket,
 * each with its cover and count. A tap browses the folder.
 */
public class FolderListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Every call from this class comes from the main thread: the load callbacks from the posted
     * runnable, and onBrowserTo from a row tap, which always passes commit as true.
     */
    public interface OnListener {
        void onBrowserTo(int include, String buckId, String path, String name, long bid, boolean commit);

        void onFolderCountChanged(int count);

        void showNoImagesView(boolean videoMode);

        void hideNoImagesView();
    }

    /**
     * A snapshot of one row. bucketId is null for the all-media and baby rows. bid is non-zero
     * only on the baby row. path is "/" for those two rows, and for a bucket row it is the cover's
     * parent directory, which may be null.
     */
    private static class Folder {
        int include;
        String bucketId;
        String path;
        String name;
        long bid;
        int count;
        IImage cover;
    }

    /**
     * The adapter reads this list directly, and it is only replaced on the main thread inside the
     * posted load result.
     */
    private final List<Folder> folders = new ArrayList<>();
    private final FolderAdapter adapter = new FolderAdapter();
    private OnListener listener;
    private MediaPicker mediaPicker;
    private ThumbnailLoader imageLoader;
    private boolean needCameraImage;
    private long bid;
    private int thumbWidth = 100;
    private int thumbHeight = 100;
    private int selectMode = MediaPicker.SELECT_MODE.MODE_PHOTO;
    /**
     * A row index to scroll to after the next load. It is used once and only if in range, and -1
     * means none.
     */
    private int lastSelection = -1;
    /**
     * A load token. A posted result applies only if no later reload or onStop has bumped it.
     */
    private int loadGeneration;
    /**
     * These lists supplied the cover IImage of each shown row and stay open while those rows are
     * displayed.
     */
    private List<IImageList> openLists = new ArrayList<>();

    public FolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setNeedCameraImage(boolean flag) {
        needCameraImage = flag;
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void setMediaPicker(MediaPicker picker) {
        mediaPicker = picker;
    }

    public void setImageLoader(ThumbnailLoader loader) {
        imageLoader = loader;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    /**
     * Non-positive sizes are ignored, so the 100x100 pixel default stays. Rows built earlier keep
     * their old ImageView size, because layout params are only set when a row is first created.
     */
    public void setThumbnailSize(int width, int height) {
        if (width > 0 && height > 0) {
            thumbWidth = width;
            thumbHeight = height;
        }
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public void setLastSelection(int selection) {
        lastSelection = selection;
    }

    /**
     * Video mode maps to videos, photo mode to images, and any other mode to everything.
     */
    private int include() {
        if (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO) {
            return ImageManager.INCLUDE_VIDEOS;
        } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
            return ImageManager.INCLUDE_IMAGES;
        }
        return ImageManager.INCLUDE_ALL;
    }

    private String allName() {
        if (selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO) {
            return getResources().getString(R.string.folder_all_video);
        } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
            return getResources().getString(R.string.folder_all_photo);
        }
        return getResources().getString(R.string.folder_all_file);
    }

    public void onStart() {
        reload(false, ImageManager.isMediaScannerScanning(getContext().getContentResolver()));
    }

    /**
     * Bumping the generation makes a load still in flight close its own lists and discard its rows
     * when it reaches the main thread.
     */
    public void onStop() {
        loadGeneration++;
        closeLists();
        folders.clear();
        adapter.notifyDataSetChanged();
    }

    public void destroy() {
        onStop();
        // After onStop, the listener is dropped so this view no longer calls back.
        listener = null;
    }

    /**
     * On unmount or eject, the folders are cleared without a query. Scanner start and finish both
     * reload normally, and other actions are ignored.
     */
    void handleMediaEvent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            reload(true, false);
        } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
            reload(false, true);
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            reload(false, false);
        }
    }

    /** Reads the folders on a worker thread; an ejected card shows none. */
    public void reload(final boolean ejecting, boolean scanning) {
        // The token is taken before the worker starts. Resources and the select mode are read
        // here, so the worker never touches the view itself.
        final int generation = ++loadGeneration;
        final android.content.ContentResolver cr = getContext().getContentResolver();
        final int include = include();
        final String allName = allName();
        final String babyName = getResources().getString(R.string.folder_baby);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final List<IImageList> lists = new ArrayList<>();
                // An ejecting reload skips the queries and yields no rows, which leads to the
                // no-images view below.
                final List<Folder> result = ejecting ? new ArrayList<Folder>() : load(cr, include, allName, babyName, lists);
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer reload or onStop has happened since, so only this run's lists
                        // are closed and the screen is left as it is.
                        if (generation != loadGeneration) {
                            for (IImageList list : lists) {
                                list.close();
                            }
                            return;
                        }
                        // The old lists are closed only now, when their rows are about to be
                        // replaced, because the rows still shown were drawing covers from them.
                        closeLists();
                        openLists = lists;
                        folders.clear();
                        folders.addAll(result);
                        adapter.notifyDataSetChanged();
                        // Restores a saved scroll position once, then clears it so later reloads
                        // don't jump back to it.
                        if (lastSelection >= 0 && lastSelection < folders.size()) {
                            setSelection(lastSelection);
                            lastSelection = -1;
                        }
                        if (listener != null) {
                            listener.onFolderCountChanged(folders.size());
                            // With no rows, the host shows its empty view; the flag tells it
                            // whether the picker is in video mode.
                            if (folders.isEmpty()) {
                                listener.showNoImagesView(selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO);
                            } else {
                                listener.hideNoImagesView();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Every list opened goes into lists, even empty ones, so the caller can close them all. If the
     * all-media list is empty, no rows are built. Otherwise the order is: the all row, the baby
     * row (only if bid > 0, the baby has moments and its list is non-empty), then one row per
     * bucket.
     */
    private List<Folder> load(android.content.ContentResolver cr, int include, String allName, String babyName,
                              List<IImageList> lists) {
        List<Folder> result = new ArrayList<>();
        IImageList all = ImageManager.makeImageList(cr, ImageManager.getImageListParam(
                ImageManager.DataLocation.EXTERNAL, include, ImageManager.SORT_DESCENDING, null, 0, -1, false));
        // Added before the count check so an empty all-media list is still closed by the caller.
        lists.add(all);
        if (all.getCount() <= 0) {
            return result;
        }
        Folder allFolder = folder(include, null, "/", allName, 0, all);
        result.add(allFolder);
        if (bid > 0) {
            // Moments are only checked for presence. The baby row itself comes from a second query
            // filtered by bid.
            ArrayList<MediaDateItem> moments = BTEngine.singleton().getBabyMgr().getBabyMoment(bid);
            if (moments != null && !moments.isEmpty()) {
                IImageList babyList = ImageManager.makeImageList(cr, ImageManager.getImageListParam(
                        ImageManager.DataLocation.EXTERNAL, include, ImageManager.SORT_DESCENDING, null, bid, -1, false));
                lists.add(babyList);
                if (babyList.getCount() > 0) {
                    result.add(folder(include, null, "/", babyName, bid, babyList));
                }
            }
        }
        HashMap<String, String> buckets = all.getBucketIds();
        // Buckets come from a HashMap, so their rows follow its iteration order, not the folder
        // names.
        for (Map.Entry<String, String> bucket : buckets.entrySet()) {
            IImageList list = ImageManager.makeImageList(cr, ImageManager.getImageListParam(
                    ImageManager.DataLocation.EXTERNAL, include, ImageManager.SORT_DESCENDING, bucket.getKey(), 0, -1, false));
            lists.add(list);
            if (list.getCount() <= 0) {
                continue;
            }
            String path = null;
            // The folder path is the cover's parent directory, so "/sdcard/DCIM/Camera/a.jpg"
            // gives "/sdcard/DCIM/Camera". The path stays null when there is no cover or its data
            // path is empty.
            IImage cover = list.getImageAt(0);
            if (cover != null && !TextUtils.isEmpty(cover.getDataPath())) {
                path = new File(cover.getDataPath()).getParent();
            }
            result.add(folder(include, bucket.getKey(), path, bucket.getValue(), 0, list));
        }
        return result;
    }

    /**
     * The count and cover are read from the list now. The cover is entry 0 under the descending
     * sort the queries use.
     */
    private static Folder folder(int include, String bucketId, String path, String name, long bid, IImageList list) {
        Folder f = new Folder();
        f.include = include;
        f.bucketId = bucketId;
        f.path = path;
        f.name = name;
        f.bid = bid;
        f.count = list.getCount();
        f.cover = list.getImageAt(0);
        return f;
    }

    private void closeLists() {
        for (IImageList list : openLists) {
            list.close();
        }
        // Swapped for a fresh list so that a second call closes nothing twice.
        openLists = new ArrayList<>();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a click arriving after the rows were cleared or after destroy() removed
        // the listener.
        if (position < 0 || position >= folders.size() || listener == null) {
            return;
        }
        Folder f = folders.get(position);
        listener.onBrowserTo(f.include, f.bucketId, f.path, f.name, f.bid, true);
    }

    /**
     * Rows are built in code with the ImageView as child 0 and the TextView as child 1, and
     * getView depends on that order when reusing a row.
     */
    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                // 8dp converted to pixels, so at density 2 the padding is 16 px and the text's
                // extra left padding is 32 px.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                ImageView thumb = new ImageView(context);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
                TextView text = new TextView(context);
                text.setPadding(pad * 2, 0, 0, 0);
                // Zero width with weight 1 lets the label take all the width the thumbnail leaves.
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            final Folder f = folders.get(position);
            final ImageView thumb = (ImageView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            // A label such as "Camera (42)".
            text.setText(f.name + " (" + f.count + ")");
            // The tag records which cover this ImageView now wants. If the row is reused for
            // another folder, a late bitmap for the old cover fails the == check in onLoaded and
            // is dropped.
            thumb.setTag(f.cover);
            // Cleared first so a reused row doesn't show the previous folder's thumbnail while the
            // new one loads.
            thumb.setImageBitmap(null);
            if (imageLoader != null && f.cover != null) {
                Bitmap b = imageLoader.loadImage(f.cover, thumbWidth, thumbHeight, new ThumbnailLoader.LoadedCallback() {
                    @Override
                    public void onLoaded(IImage image, Bitmap bitmap) {
                        if (thumb.getTag() == image) {
                            thumb.setImageBitmap(bitmap);
                        }
                    }
                });
                // A bitmap returned straight away is shown now. Otherwise only the callback sets
                // it.
                if (b != null) {
                    thumb.setImageBitmap(b);
                }
            }
            return row;
        }
    }
}
