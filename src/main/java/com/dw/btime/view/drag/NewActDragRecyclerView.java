/*
 * Shows photo thumbnails in a four-column grid with an optional audio tile at index 0 and a
 * trailing add tile, and lets the user reorder thumbnails by long-press dragging. The setFiles
 * overloads rebuild the item list through refreshItems or refreshItemsWithFiles, which in auto
 * mode can collapse a long list to MIN_MUN - 1 tiles with a count badge on the last one. The
 * adapter binds tiles and starts image loads whose bitmaps return through addPendingBitmap and
 * PendingBitmapTask on the UI thread. A long press snapshots a tile into a floating window view
 * that onTouchEvent moves, while the OnDragListener hooks handed to DragItemTouchCallback move
 * items and send the snapshot back on release. Positions reported to listeners are reduced by one
 * whenever the audio tile occupies index 0.
 */
package com.dw.btime.view.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.IndexITarget;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewActDragRecyclerView extends RecyclerView implements com.dw.btime.view.drag.OnDragListener, OnThumbClickListener {
    /**
     * In auto mode a list of at least this many files collapses to MIN_MUN - 1 tiles unless
     * toggled is set; for example 13 files show 12 tiles.
     */
    public static final int MIN_MUN = 13;
    private int screenWidth;
    private int screenHeight;
    /**
     * With the default of 0 the size check never adds an add tile, so one appears only when the
     * built list would otherwise be empty.
     */
    private int maxPhoto = 0;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Adapter position of the long-pressed tile; onTouchEvent handles drag moves only while this
     * is not NO_POSITION and a floating view exists.
     */
    private int dragPosition;
    /**
     * Distance from the tile's top-left corner to the touch point, subtracted when placing the
     * floating window so the finger stays over the same spot of the snapshot.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private int itemSpacing;
    private int addIconResId;
    private View dragView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowLayoutParams = null;
    private boolean dragging = false;
    private GestureDetectorCompat gestureDetector;
    private RecyclerView.OnItemTouchListener touchListener;
    private ItemAdapter adapter;
    private GridLayoutManager layoutManager;
    private List<BaseItem> items;
    private List<String> filePaths;
    private List<FileItem> fileItems;
    private List<String> gsonList;
    private DragItemTouchCallback dragCallback;
    private List<PendingBitmapTask> pendingTasks;
    /**
     * Read from styleable index 2; 0 is the collapsing auto mode, and any other value is fixed
     * mode, which adds an add tile whenever the file count is below maxPhoto.
     */
    private int mode = 0;
    /**
     * True means the full list is shown; a positive audio duration, expandIfLast,
     * updateToggleForCount and setToggled set it, and only setToggled can clear it again.
     */
    private boolean toggled = false;
    /**
     * -1 when the list is not collapsed; otherwise the number painted on the last tile. With 20
     * files it is 20 - 13 + 2 = 9: eleven plain tiles plus a last tile standing for 9 photos cover
     * all 20.
     */
    private int photoNum;
    private long audioDuration;
    private OnThumbClickListener thumbClickListener;
    private OnExchangeListener exchangeListener;
    /**
     * Time of the last drop; LongPressListener ignores long presses within 800 ms of it.
     */
    private long lastUnselectedTime;
    private HideViewRunnable hideRunnable;
    private DragScrollView scrollView;
    private int lastTouchY;
    /**
     * Screen offset of the grid's touch coordinates, taken at long press as raw minus local
     * position.
     */
    int touchOffsetX;
    int touchOffsetY;
    /**
     * Window location of the tile that the floating view returns to; set at long press and
     * replaced by the hovered tile's location in onDrag.
     */
    public int downX;
    public int downY;
    /**
     * Touch point in this view's coordinates, used to work out dragOffsetX and dragOffsetY.
     */
    public int windowX;
    public int windowY;

    public NewActDragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public NewActDragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public void setGsonList(List<String> gsonList) {
        this.gsonList = gsonList;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // A very large AT_MOST limit lets the grid measure to the height of all its rows instead
        // of being clipped, so an outer scroll container does the scrolling.
        heightSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Styleable indices 2, 1 and 0 are read below as mode, item spacing and outer padding,
        // with dimension resources as fallbacks.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewActDragRecyclerView, defStyleAttr, 0);
        mode = a.getInt(2, 0);
        itemSpacing = a.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding));
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        int padding = a.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding));
        // Four columns share the width left after the padding on both sides and three gaps; with
        // 1080 px, padding 30 and spacing 10 this gives (1080 - 60 - 30) / 4 = 247 px after
        // integer division.
        thumbWidth = (screenWidth - padding * 2 - itemSpacing * 3) / 4;
        thumbHeight = thumbWidth;
        addIconResId = R.drawable.ic_new_activity_add;
        layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(VERTICAL);
        setLayoutManager(layoutManager);
        // initGestureDetector must run first because it creates the touchListener registered on
        // the next line.
        initGestureDetector();
        addOnItemTouchListener(touchListener);
        // The callback receives this view as its OnDragListener, so canNotDrag, onDrag and
        // onUnSelected below are its hooks.
        dragCallback = new DragItemTouchCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(this);
        // Without an item animator, moves and full rebinds show at once, with no default
        // animation.
        setItemAnimator(null);
        a.recycle();
    }

    private void initGestureDetector() {
        if (gestureDetector != null) {
            return;
        }
        gestureDetector = new GestureDetectorCompat(getContext(), new LongPressListener());

        touchListener = new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // Returning false leaves the gesture with the grid and its children; the detector
                // only watches the stream, which is enough to spot a long press.
                gestureDetector.onTouchEvent(e);
                return false;
            }


            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
    }

    public void setExchangeListener(OnExchangeListener listener) {
        exchangeListener = listener;
    }

    public void setScrollView(DragScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setMaxPhoto(int max) {
        maxPhoto = max;
    }

    public void setListener(OnThumbClickListener onThumbClickListener) {
        this.thumbClickListener = onThumbClickListener;
    }

    /**
     * Returns the thumbnail width and height in pixels, which are equal.
     */
    public int[] getSize() {
        int[] sizes = new int[2];
        sizes[0] = thumbWidth;
        sizes[1] = thumbHeight;
        return sizes;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    /**
     * Keeps whatever audio duration an earlier call set, so an existing audio tile stays.
     */
    public void setFiles(List<String> files) {
        refreshItems(files);
    }

    /**
     * A positive duration forces toggled, so the list never collapses, and puts an audio tile at
     * index 0.
     */
    public void setFiles(List<FileItem> fileItems, List<String> files, long duration) {
        audioDuration = duration;
        if (audioDuration > 0) {
            toggled = true;
        }
        refreshItemsWithFiles(files, fileItems);
    }

    public void setFiles(List<String> files, long duration) {
        audioDuration = duration;
        if (audioDuration > 0) {
            toggled = true;
        }
        refreshItems(files);
    }

    public void setFiles(List<FileItem> fileItems, List<String> files) {
        refreshItemsWithFiles(files, fileItems);
    }

    /**
     * Local items are decoded on a background executor; remote items go through the image loader.
     * Both deliver the bitmap to this grid position.
     */
    private void loadItemImage(AutoFixedItem item, int position) {
        if (item == null) return;
        if (item.islocal) {
            loadLocalBitmap(item.filename, position, item.rectF);
        } else {
            loadThumbnail(item, position);
        }
    }

    /**
     * Fills rectF only when it is still null, by parsing the JSON string and taking the rectangle
     * from its detect info; the rectangle is later passed to the decoders.
     */
    private void fillFaceRect(AutoFixedItem item, String gsonString) {
        if (item == null || TextUtils.isEmpty(gsonString)) {
            return;
        }

        if (item.rectF == null) {
            FileData fileData = FileDataUtils.createFileData(gsonString);
            if (fileData != null && fileData.getExtInfo() != null) {
                item.rectF = ImageLoaderUtil.getFaceInfoRect(fileData.getExtInfo().getDetectInfo());
            }
        }
    }

    /**
     * Scans fileItems for the first entry whose resolved image path equals filename and copies its
     * url, larger file, fid, size and rectangle into a new item. If nothing matches, the item
     * keeps its defaults and is still returned; only an empty filename gives null.
     */
    private AutoFixedItem createItemFromFiles(String filename, List<FileItem> fileItems, String gsonString) {
        AutoFixedItem item = null;
        if (TextUtils.isEmpty(filename)) {
            return item;
        }

        item = new AutoFixedItem(0);
        if (fileItems != null) {
            String imgPath = null;
            RectF rect = null;
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem fileItem = fileItems.get(i);
                if (fileItem != null) {
                    // Parsed data is stored on the FileItem, so later refreshes reuse it instead
                    // of parsing the JSON again.
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }

                    if (fileItem.fileData != null) {
                        String url = null;
                        String img800Path = null;
                        long fid = 0;
                        int fileSize = 0;
                        // The rectangle is cleared for each entry so a match never takes the
                        // rectangle of an earlier entry.
                        rect = null;
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                imgPath = ((LocalFileData) fileItem.fileData).getExistFilePath();
                            }

                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                FileData fileData = (FileData) fileItem.fileData;
                                fid = (fileData.getFid() != null ? fileData.getFid() : 0);
                                if (fileData.getExtInfo() != null) {
                                    rect = ImageLoaderUtil.getFaceInfoRect(fileData.getExtInfo().getDetectInfo());
                                }
                                // Index 0 is used as the download url and index 1 as the path
                                // matched against filename; when index 2 is "larger", index 4
                                // names a larger file already on disk and index 5 gives its size.
                                String[] imgs = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
                                if (imgs != null) {
                                    url = imgs[0];
                                    imgPath = imgs[1];
                                    if ("larger".equals(imgs[2])) {
                                        img800Path = imgs[4];
                                        fileSize = Integer.parseInt(imgs[5]);
                                    }
                                }
                            }
                        }

                        // On a match the item is marked non-local even though it came from
                        // fileItems, so loadItemImage sends it to loadThumbnail.
                        if (imgPath != null && imgPath.equals(filename)) {
                            item.rectF = rect;
                            item.filename = filename;
                            item.islocal = false;
                            item.url = url;
                            item.existFile = img800Path;
                            item.fid = fid;
                            item.fileSize = fileSize;
                            fillFaceRect(item, gsonString);
                            break;
                        }
                    }
                }
            }
        }

        return item;

    }

    /**
     * The string is first parsed as FileData; when that gives null it is taken as a local file
     * path, otherwise the item takes its url, path, fid and rectangle from the parsed data.
     */
    private AutoFixedItem createItemFromPath(String file, String gsonString) {
        AutoFixedItem item = null;
        if (TextUtils.isEmpty(file)) {
            return item;
        }

        item = new AutoFixedItem(0);
        FileData fileData = FileDataUtils.createFileData(file);
        if (fileData == null) {
            item.islocal = true;
            item.filename = file;
            fillFaceRect(item, gsonString);
        } else {
            String imgPath = null;
            String imgurl = null;
            String img800Path = null;
            long fid = fileData.getFid() != null ? fileData.getFid() : 0;
            String[] imgs = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
            int fileSize = 0;
            if (imgs != null) {
                imgurl = imgs[0];
                imgPath = imgs[1];
                if ("larger".equals(imgs[2])) {
                    img800Path = imgs[4];
                    fileSize = Integer.parseInt(imgs[5]);
                }
            }

            if (fileData.getExtInfo() != null) {
                item.rectF = ImageLoaderUtil.getFaceInfoRect(fileData.getExtInfo().getDetectInfo());
            }
            item.filename = imgPath;
            item.islocal = false;
            item.url = imgurl;
            item.existFile = img800Path;
            item.fid = fid;
            item.fileSize = fileSize;
            fillFaceRect(item, gsonString);
        }

        return item;

    }

    /**
     * 自动模式下，原图片数不小于临界值而当前图片数小于临界值时，
     * 把折叠状态toggled设为true
     *
     * @param curSize 当前图片数
     */
    private void updateToggleForCount(int curSize) {
        // filePaths still holds the previous list because callers run this before replacing it;
        // shrinking from 15 to 10 files sets toggled, so growing back to 13 later shows every
        // tile.
        if (mode == 0 && filePaths != null) {
            int size = filePaths.size();
            if (size >= MIN_MUN && curSize < MIN_MUN) {
                toggled = true;
            }
        }
    }

    private void refreshItemsWithFiles(List<String> files, List<FileItem> fileItems) {
        List<BaseItem> newItems = new ArrayList<>();
        if (files != null) {
            updateToggleForCount(files.size());
            // Reset on each rebuild, so the badge shows only if this build collapses the list.
            photoNum = -1;
            this.filePaths = files;
            this.fileItems = fileItems;
            int size = files.size();
            // Collapse case: with 20 files photoNum becomes 9 and only the first 12 files get
            // tiles.
            if (mode == 0 && !toggled && size >= MIN_MUN) {
                photoNum = size - MIN_MUN + 2;
                size = MIN_MUN - 1;
            }
            for (int i = 0; i < size; i++) {
                String filename = files.get(i);
                AutoFixedItem item;
                // Paths that exist on disk become local items directly; all others are matched
                // against fileItems.
                if (isLocalFile(filename)) {
                    item = new AutoFixedItem(0);
                    item.islocal = true;
                    item.filename = filename;
                    fillFaceRect(item, getGsonAt(i));
                } else {
                    item = createItemFromFiles(filename, fileItems, getGsonAt(i));
                }

                if (item != null) {
                    // Marks the last tile actually built from files; isLastThumb and the badge in
                    // bindItem rely on it.
                    item.last = i == size - 1;
                    newItems.add(item);
                }
            }
            // In collapsed auto mode no add tile is appended, so the list holds exactly MIN_MUN -
            // 1 items. isLastThumb and bindItem detect the collapsed state by that count and a
            // positive photoNum. A
            // positive audio duration sets toggled, so the audio item never joins a collapsed
            // list.
            if (files.size() < maxPhoto) {
                if (mode == 0) {//auto
                    if (files.size() < MIN_MUN) {
                        newItems.add(new AutoFixedItem(1));
                    } else {
                        if (toggled) {
                            newItems.add(new AutoFixedItem(1));
                        }
                    }
                } else {//fixed
                    newItems.add(new AutoFixedItem(1));
                }
            }
        }

        // A null or empty file list still shows a single add tile, whatever maxPhoto is.
        if (newItems.isEmpty()) {
            newItems.add(new AutoFixedItem(1));
        }
        // The audio tile goes in after the add-tile logic, so every photo sits one index later
        // than in files; onDrag and onThumbClick subtract that one again.
        if (audioDuration > 0) {
            newItems.add(0, new DragAudioItem(2, audioDuration));
        }
        items = newItems;
        if (dragCallback != null) {
            // Dragging is enabled only when at least two tiles exist.
            dragCallback.setEnable(!(items.size() < 2));
        }
        // The first build creates and attaches the adapter.
        if (adapter == null) {
            adapter = new ItemAdapter();
            setAdapter(adapter);
        } else {
            // The existing adapter is kept, and the new list is rebound in full.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * gsonList runs in parallel with the file list by index; an index outside it gives null, and
     * fillFaceRect then does nothing.
     */
    private String getGsonAt(int position) {
        if (gsonList != null && position >= 0 && position < gsonList.size()) {
            return gsonList.get(position);
        }
        return null;
    }

    /**
     * Builds the list like refreshItemsWithFiles but makes each item from the string alone through
     * createItemFromPath; the fileItems field is left as it was.
     */
    private void refreshItems(List<String> files) {
        List<BaseItem> newItems = new ArrayList<>();
        if (files != null) {
            updateToggleForCount(files.size());
            photoNum = -1;
            this.filePaths = files;
            int size = files.size();
            if (mode == 0 && !toggled && size >= MIN_MUN) {
                photoNum = size - MIN_MUN + 2;
                size = MIN_MUN - 1;
            }
            for (int i = 0; i < size; i++) {
                String file = files.get(i);
                AutoFixedItem item = createItemFromPath(file, getGsonAt(i));
                if (item != null) {
                    item.last = i == size - 1;
                    newItems.add(item);
                }
            }
            if (files.size() < maxPhoto) {
                if (mode == 0) {//auto
                    if (files.size() < MIN_MUN) {
                        newItems.add(new AutoFixedItem(1));
                    } else {
                        if (toggled) {
                            newItems.add(new AutoFixedItem(1));
                        }
                    }
                } else {//fixed
                    newItems.add(new AutoFixedItem(1));
                }
            }
        }

        if (newItems.isEmpty()) {
            newItems.add(new AutoFixedItem(1));
        }
        if (audioDuration > 0) {
            newItems.add(0, new DragAudioItem(2, audioDuration));
        }
        items = newItems;
        if (dragCallback != null) {
            dragCallback.setEnable(!(items.size() < 2));
        }
        if (adapter == null) {
            adapter = new ItemAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only for a non-empty path that exists on disk.
     */
    private boolean isLocalFile(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(filename);
            return file.exists();
        }
        return false;
    }

    /**
     * Decoding runs on BTExecutorService; a decoded bitmap is passed to addPendingBitmap, and an
     * OutOfMemoryException is printed, leaving the placeholder colour.
     */
    private void loadLocalBitmap(String filename, int position, RectF rectF) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = BTBitmapUtils.loadFitOutBitmap(filename, thumbWidth, thumbHeight, true, rectF);
                    if (bmp != null) {
                        addPendingBitmap(bmp, position);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Items without a url load nothing. Success and error both post to the main handler after 100
     * ms, and addPendingBitmap posts again to this view; on error the posted bitmap is null.
     */
    private void loadThumbnail(AutoFixedItem item, int position) {
        if (item == null) return;
        if (TextUtils.isEmpty(item.url)) return;

        IndexITarget target = new IndexITarget(position) {
            @Override
            public void loadResult(Object result, int iW, int iH) {
                Bitmap bmp = (Bitmap) result;
                postResult(bmp, iW, iH);
            }

            @Override
            public void loadError(Drawable errorDrawable, int w, int h) {
                postResult(null, w, h);
            }

            public void postResult(final Bitmap bmp, int w, int h) {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPendingBitmap(bmp, position);
                    }
                }, 100);
            }


            @Override
            public void loadPlaceholder(Drawable placeHolderDrawable, int tW, int tH) {

            }
        };

        // sType becomes 2 when a detect rectangle exists, else 1; the loader receives it with the
        // rectangle.
        int sType = 1;
        if (item.rectF != null) {
            sType = 2;
        }

        // With no larger file, or one that is missing or not a valid image, the thumbnail loads by
        // url and filename at thumbnail size; otherwise the larger file is passed in, with
        // fileSize in all three size arguments.
        if (TextUtils.isEmpty(item.existFile)) {
            BTImageLoader.loadImage(getContext(), item.url, item.filename, sType, thumbWidth, thumbHeight, target, Request.generateRequestTag(), item.rectF);
        } else {
            File file = new File(item.existFile);
            if (!file.exists() || !BTBitmapUtils.isValidImage(item.existFile)) {
                BTImageLoader.loadImage(getContext(), item.url, item.filename, sType, thumbWidth, thumbHeight, target, Request.generateRequestTag(), item.rectF);
            } else {
                BTImageLoader.loadImage(getContext(), item.url, item.existFile, item.filename, sType,
                        item.fileSize, item.fileSize, item.fileSize, target, Request.generateRequestTag(), item.rectF);
            }
        }
    }

    /**
     * May run on the executor thread, so the list is synchronized. Each task is kept in it until
     * it runs, so onDetachedFromWindow can remove the tasks still queued.
     */
    private void addPendingBitmap(final Bitmap bitmap, int position) {
        PendingBitmapTask pendingBitmapTask = new PendingBitmapTask(position, bitmap);
        if (pendingTasks == null) {
            pendingTasks = Collections.synchronizedList(new ArrayList<PendingBitmapTask>());
        }

        pendingTasks.add(pendingBitmapTask);
        post(pendingBitmapTask);
    }

    /**
     * Applies one loaded bitmap to its grid position on the UI thread and then removes itself from
     * pendingTasks.
     */
    class PendingBitmapTask implements Runnable {
        private int position;
        private Bitmap bitmap;

        PendingBitmapTask(int position, Bitmap bitmap) {
            this.position = position;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            setThumbBitmap(bitmap, position);
            if (pendingTasks != null) {
                pendingTasks.remove(this);
            }
        }
    }

    /**
     * Uses the adapter position directly as a child index; positions outside the current child
     * count are dropped. The child is tagged with the item's filename after the image is set.
     */
    private void setThumbBitmap(Bitmap bitmap, int position) {
        int childCount = getChildCount();
        if (position < 0 || position >= childCount) return;
        final View child = getChildAt(position);
        AutoFixedItem item = null;
        if (adapter != null && adapter.getItem(position) != null) {
            item = (AutoFixedItem) adapter.getItem(position);
        }

        if (child == null) return;
        DragHolder viewHolder = (DragHolder) getChildViewHolder(child);
        viewHolder.setImage(bitmap);
        if (item != null) {
            child.setTag(item.filename);
        }
    }

    /**
     * Exceptions from the window manager are printed, not thrown. Clearing dragView and dragging
     * also happens only when a floating view exists.
     */
    private void removeDragView() {
        if (dragView != null && windowManager != null) {
            try {
                windowManager.removeView(dragView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragView = null;
            dragging = false;
        }
    }

    /**
     * True when any item has type 2, the audio tile.
     */
    private boolean hasAudioItem() {
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 开始拖动
     */
    public void startDragInWindow(Bitmap bitmap, int x, int y) {
        // Any earlier floating view is removed first so only one overlay exists at a time.
        removeDragView();

        windowLayoutParams = new WindowManager.LayoutParams();

        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // x and y are raw screen coordinates; subtracting the drag offset keeps the touched point
        // of the snapshot under the finger.
        windowLayoutParams.x = x - dragOffsetX;
        windowLayoutParams.y = y - dragOffsetY;

        // The window is 10% larger than the snapshot, so the dragged tile looks slightly enlarged.
        windowLayoutParams.width = (int) (1.1f * bitmap.getWidth());
        windowLayoutParams.height = (int) (1.1f * bitmap.getHeight());

        // NOT_TOUCHABLE lets touches pass through the overlay to the grid below, which keeps
        // receiving the move events that drive the drag.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // dragView and dragging are set only after addView succeeds.
        windowManager.addView(imageView, windowLayoutParams);
        dragView = imageView;
        dragging = true;
    }

    /**
     * 移动窗口拖动View
     */
    private void updateDragWindowPosition(int x, int y) {
        // Does nothing once removeDragView has cleared dragView.
        if (dragView != null && windowManager != null) {
            windowLayoutParams.alpha = 1.0f;
            windowLayoutParams.x = x - dragOffsetX;
            windowLayoutParams.y = y - dragOffsetY;

            windowManager.updateViewLayout(dragView, windowLayoutParams);
        }
    }

    private void animateBackToPosition(final RecyclerView.ViewHolder viewHolder) {

        // Moves the overlay from its current position to the saved tile location (downX, downY) in
        // 200 ms. The drag offset is added back because updateDragWindowPosition subtracts it:
        // with offset 40 and downX 100 it passes 140 and the window lands at x = 100.
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), new Point(windowLayoutParams.x, windowLayoutParams.y), new Point(downX, downY));

        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point p = (Point) animation.getAnimatedValue();
                updateDragWindowPosition(p.x + dragOffsetX, p.y + dragOffsetY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hidden tile is shown again, and the overlay removal is posted to the tile's
                // queue so it runs only after the current callback; end and cancel do the same.
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.setVisibility(VISIBLE);
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDragView();
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (viewHolder != null && viewHolder.itemView != null) {
                    viewHolder.itemView.setVisibility(VISIBLE);
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDragView();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes bitmap tasks that have not run yet, drops the thumb listener and cancels a
        // pending tile hide on the shared main handler.
        super.onDetachedFromWindow();
        if (pendingTasks != null) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                Runnable task = pendingTasks.get(i);
                if (task != null) {
                    removeCallbacks(task);
                }
            }
        }

        thumbClickListener = null;

        if (hideRunnable != null) {
            MyApplication.mHandler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onSelected(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public boolean canNotDrag(RecyclerView.ViewHolder viewHolder) {
        // The add tile, the audio tile and the last tile of a collapsed list can never be dragged.
        return viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2 || isLastThumb(viewHolder.getAdapterPosition());
    }

    @Override
    public void onDrag(int fromPosition, int toPosition) {
        // Out-of-range positions are ignored; the target must also be a draggable photo tile, so
        // the add and audio tiles keep their slots.
        if (items != null) {
            if (fromPosition < 0 || fromPosition >= items.size() || toPosition < 0 || toPosition >= items.size()) {
                return;
            }
            BaseItem item = items.get(toPosition);
            if (item.itemType == 1 || item.itemType == 2 || isLastThumb(toPosition)) {
                return;
            }

            /** 保存拖动中覆盖的位置xy */
            View view = layoutManager.findViewByPosition(toPosition);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                downX = location[0];
                downY = location[1];
            }

            // Moves the item at fromPosition to toPosition, which matches notifyItemMoved. For
            // neighbouring cells this is a swap: with from=3 and to=4, items D,E become E,D.
            items.add(toPosition, items.remove(fromPosition));
            // notifyItemMoved uses the same positions as the move on the list.
            if (adapter != null) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            // With an audio tile the listener gets file-list indices: a move from 2 to 3 is
            // reported as 1 to 2.
            if (exchangeListener != null) {
                boolean hasAudio = hasAudioItem();
                int pos1 = fromPosition;
                int pos2 = toPosition;

                if (hasAudio) {
                    pos1 = fromPosition - 1;
                    pos2 = toPosition - 1;
                }

                exchangeListener.onExchange(pos1, pos2);
            }
        }
    }

    @Override
    public void onUnSelected(RecyclerView.ViewHolder viewHolder) {
        // Acts only during a drag: stamps the drop time for the 800 ms long-press guard, hides the
        // tile and animates the overlay back, and the tile becomes visible again when the
        // animation ends.
        if (dragging) {
            lastUnselectedTime = System.currentTimeMillis();
            if (viewHolder == null || viewHolder.itemView == null) return;
            if (viewHolder.itemView.getVisibility() == VISIBLE) {
                viewHolder.itemView.setVisibility(INVISIBLE);
            }

            animateBackToPosition(viewHolder);
        }
    }

    @Override
    public void onAdd() {
        if (thumbClickListener != null) {
            thumbClickListener.onAdd();
        }
    }

    @Override
    public boolean onAddTouch() {
        // Always false; this view takes no part in add-tile touches.
        return false;
    }

    @Override
    public void onThumbClick(int position) {
        // Clicks are ignored during a drag. Tapping the collapsed last tile expands the list and
        // reports onThumbSpread; any other tap is reported with its position reduced by one when
        // an audio tile is present.
        if (!dragging) {
            if (expandIfLast(position)) {
                if (thumbClickListener != null) {
                    thumbClickListener.onThumbSpread();
                }
            } else {
                boolean hasAudio = hasAudioItem();
                if (hasAudio) {
                    position = position - 1;
                }
                if (thumbClickListener != null) {
                    thumbClickListener.onThumbClick(position);
                }
            }
        }
    }

    /**
     * Setting toggled before rebuilding makes the rebuild keep all files and reset photoNum to -1;
     * returns true only when the tapped tile was the collapsed last tile.
     */
    private boolean expandIfLast(int position) {
        if (isLastThumb(position)) {
            toggled = true;
            // The builder is chosen by whether fileItems was ever set.
            if (fileItems == null) {
                refreshItems(filePaths);
            } else {
                refreshItemsWithFiles(filePaths, fileItems);
            }
            return true;
        }
        return false;
    }

    private boolean isLastThumb(int position) {
        //自动模式折叠时，判断该位置是否为最后一张缩略图
        if (mode == 0) {
            // The collapsed state is recognised by the item count of exactly MIN_MUN - 1 together
            // with a positive photoNum and toggled being false.
            if (adapter != null && adapter.getItemCount() == (MIN_MUN - 1) && photoNum > 0 && !toggled) {
                // Only photo tiles carry the last flag; with 20 files collapsed, position 11 holds
                // the last shown photo and returns true.
                BaseItem item = adapter.getItem(position);
                if (item != null && item.itemType == 0) {
                    return ((AutoFixedItem) item).last;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onThumbLongClick() {
        if (thumbClickListener != null) {
            return thumbClickListener.onThumbLongClick();
        }
        return false;
    }

    @Override
    public void onThumbSpread() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating view exists; the event always continues to
        // super.onTouchEvent, so RecyclerView's own handling still runs.
        if (dragView != null && dragPosition != RecyclerView.NO_POSITION) {
            try {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        windowX = (int) ev.getX();
                        windowY = (int) ev.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // Raw coordinates are used because the overlay window is positioned in
                            // screen coordinates.
                            updateDragWindowPosition((int) ev.getRawX(), (int) ev.getRawY());
                            autoScroll(ev);
                            if (exchangeListener != null) {
                                exchangeListener.onDragging();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release, the parents may intercept touches again and the scroll view
                        // gets its focus handling back.
                        requestDisallowIntercept(false);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls the outer scroll view down when both the grid's bottom and the finger are within 100
     * px of the screen bottom, by how far the finger moved down since the last event; from y = 500
     * to 520 it scrolls 20. Upward moves never scroll.
     */
    private void autoScroll(MotionEvent event) {
        if (event == null || scrollView == null) return;
        int y = (int) event.getY();
        int h = getHeight();
        int[] location = new int[2];
        this.getLocationInWindow(location);
        if ((location[1] + h + 100) > screenHeight && (location[1] + y + 100) > screenHeight) {
            if (lastTouchY > 0) {
                int offset = y - lastTouchY;
                if (offset > 0)
                    scrollView.scrollBy(0, offset);
            }
        }
        // Stored on every move, including those outside the scroll zone, so the next offset is
        // always measured from the previous event.
        lastTouchY = y;
    }

    /**
     * Applies the flag to the scroll view, the parent and the grandparent; focus in the scroll
     * view is switched off while intercepting is disallowed.
     */
    private void requestDisallowIntercept(boolean disallowIntercept) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
            scrollView.setAllGetFocus(!disallowIntercept);
        }
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            if (parent.getParent() != null) {
                parent.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    /**
     * Hides the pressed tile once the overlay is showing, then clears hideRunnable so a new long
     * press creates a new runnable for its own tile.
     */
    class HideViewRunnable implements Runnable {
        private View view;

        public HideViewRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }

            hideRunnable = null;
        }
    }

    /**
     * Turns a long press on a photo tile into a drag: it saves the tile location and touch
     * offsets, hides the tile after 300 ms, snapshots it into the overlay and stops the parents
     * from intercepting.
     */
    class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector treat each press as handled so the rest of the
            // gesture is tracked.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ignored during a drag and for 800 ms after a drop.
            if (!dragging && (System.currentTimeMillis() - lastUnselectedTime) >= 800) {
                requestFocus();
                windowX = (int) e.getX();
                windowY = (int) e.getY();

                // The tile under the finger; its window location becomes where the overlay returns
                // if nothing moves.
                final View child = findChildViewUnder(e.getX(), e.getY());
                if (child == null) return;
                int[] location = new int[2];
                child.getLocationInWindow(location);
                downX = location[0];
                downY = location[1];

                DragHolder viewHolder = (DragHolder) getChildViewHolder(child);
                if (viewHolder == null) return;
                // The add and audio tiles cannot start a drag.
                if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2) {
                    return;
                }

                int position = layoutManager.getPosition(child);
                if (isLastThumb(position)){
                    return;
                }

                int pointX = (int) e.getX();
                int pointY = (int) e.getY();

                dragPosition = position;
                if (dragPosition != NO_POSITION) {
                    if (hideRunnable == null) {
                        hideRunnable = new HideViewRunnable(child);
                    }

                    MyApplication.mHandler.removeCallbacks(hideRunnable);
                    MyApplication.mHandler.postDelayed(hideRunnable, 300);

                    // Both values are in this view's coordinates, so the difference is the touch
                    // point inside the tile.
                    dragOffsetX = (windowX - child.getLeft());
                    dragOffsetY = (windowY - child.getTop());

                    touchOffsetX = (int) (e.getRawX() - pointX);
                    touchOffsetY = (int) (e.getRawY() - pointY);

                    // The drawing cache is rebuilt so the snapshot shows the tile as it looks now,
                    // loaded thumbnail included.
                    child.destroyDrawingCache();
                    child.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(child.getDrawingCache());

                    // Starts the overlay at the raw screen touch point.
                    startDragInWindow(bitmap, (int) e.getRawX(), (int) e.getRawY());
                    //拖动时候，禁止滑动和点击事件
                    requestDisallowIntercept(true);
                }
            }
        }
    }

    /**
     * Binds items: type 0 is a photo, 1 the add tile and 2 the audio tile.
     */
    class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            BaseItem item = getItem(position);
            if (item != null) {
                return item.itemType;
            }
            return 0;
        }

        /**
         * Returns null for any position outside the item list.
         */
        private BaseItem getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public DragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DragHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void bindItem(DragHolder viewHolder, int position) {
            BaseItem item = getItem(position);
            if (item == null) return;
            if (viewHolder.itemView != null) {
                // Every tile gets bottom spacing; all but the fourth column also get right
                // spacing, so gaps appear only between columns.
                if (position % 4 == 3) {
                    viewHolder.itemView.setPadding(0, 0, 0, itemSpacing);
                } else {
                    viewHolder.itemView.setPadding(0, 0, itemSpacing, itemSpacing);
                }
            }
            if (item.itemType == 1) {
                viewHolder.setImage(addIconResId);
            } else if (item.itemType == 0) {
                AutoFixedItem autoFixedItem = (AutoFixedItem) item;
                // The image load starts on every bind, so rebinding a tile loads its bitmap again.
                loadItemImage(autoFixedItem, position);
                // The count badge and mask appear only on the last tile of a collapsed auto list.
                // A photoNum of -1 or 0 means the list is not collapsed, so neither is shown.
                if (mode == 0 && getItemCount() == (MIN_MUN - 1) && photoNum > 0 && autoFixedItem.last && !toggled) {
                    BTViewUtils.setViewVisible(viewHolder.photoNumView);
                    BTViewUtils.setViewVisible(viewHolder.mask);
                    if (photoNum > 0) {
                        viewHolder.photoNumTv.setText(String.valueOf(photoNum));
                        BTViewUtils.setViewVisible(viewHolder.photoNumTv);

                    } else {
                        BTViewUtils.setViewGone(viewHolder.photoNumTv);
                    }
                } else {
                    BTViewUtils.setViewGone(viewHolder.photoNumView);
                    BTViewUtils.setViewGone(viewHolder.mask);
                }

            } else {
                DragAudioItem dragItem = (DragAudioItem) item;
                if (viewHolder.thumbAudioTv != null) {
                    long audioDuration = dragItem.duration;
                    // Rounds milliseconds to the nearest second: 1499 gives 1 and 1500 gives 2.
                    long audioDurationMs = (audioDuration + 500) / 1000;//加500，采用四舍五入形式进行计算
                    String time = Utils.formatAudioTime(audioDurationMs);
                    if (!TextUtils.isEmpty(time)) {
                        viewHolder.thumbAudioTv.setText(time);
                    } else {
                        viewHolder.thumbAudioTv.setText("");
                    }
                }
            }
        }

        /**
         * Photo and add tiles share one layout: photos crop to fill, and the add tile shows its
         * icon centred on a light background. Audio tiles use their own layout. Every thumbnail
         * area is forced to thumbWidth by thumbHeight.
         */
        public DragHolder createHolder(ViewGroup parent, int viewType) {
            DragHolder viewHolder;
            if (viewType == 1 || viewType == 0) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.drag_item_view, parent, false);
                viewHolder = new DragHolder(view);
                viewHolder.setListener(NewActDragRecyclerView.this);
                if (viewType != 1) {
                    viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER);
                    viewHolder.thumb.setBackgroundColor(0xFFF2F2F2);
                }
                // A flat colour stays as the placeholder until a bitmap arrives.
                viewHolder.thumb.setImageDrawable(new ColorDrawable(0xFFF0F0F0));

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.thumb.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                } else {
                    layoutParams.width = thumbWidth;
                    layoutParams.height = thumbHeight;
                }
                viewHolder.thumb.setLayoutParams(layoutParams);

                // The mask is sized only in auto mode, the only mode in which bindItem can show
                // it.
                if (mode == 0) {
                    FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) viewHolder.mask.getLayoutParams();
                    if (maskParams == null) {
                        maskParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                    } else {
                        maskParams.width = thumbWidth;
                        maskParams.height = thumbHeight;
                    }
                    viewHolder.mask.setLayoutParams(maskParams);
                }
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.drag_audio_item_view, parent, false);
                viewHolder = new DragHolder(view);
                viewHolder.setListener(NewActDragRecyclerView.this);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.audioThumbView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                } else {
                    layoutParams.width = thumbWidth;
                    layoutParams.height = thumbHeight;
                }
                viewHolder.audioThumbView.setLayoutParams(layoutParams);
            }

            return viewHolder;
        }
    }
}
