/*
 * Base for a row of five photo slots, thumb1 to thumb5, that loads thumbnails from local files or
 * from remote file data and shows each one in the slot matching its index. Loading runs off the UI
 * thread, either on a new Thread per call or through BTImageLoader callbacks, and each result goes
 * into updateThumb. updateThumb posts a LOAD_THUMB_DONE message to mHandler, so setThumb touches
 * the views only on the handler's thread. Subclasses assign mThumbWidth and mThumbHeight, size the
 * slots through the setThumbParams hook and handle clicks. unInit drops the handler so late
 * results are ignored.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.imageloader.IndexITarget;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.ActiListItem;

import java.io.File;
import java.util.List;

/**
 * 最基础的photo添加的view
 *
 */

public class MallReturnPhtotBaseView extends LinearLayout implements View.OnClickListener{
    /**
     * Slots in display order; setThumb maps index 0 to mThumb1 up to index 4 to mThumb5.
     */
    protected ImageView mThumb1;
    protected ImageView mThumb2;
    protected ImageView mThumb3;
    protected ImageView mThumb4;
    protected ImageView mThumb5;
    /**
     * Shorter side of the display in pixels, so slot sizing does not change with orientation.
     */
    protected int mScreenWidth;
    /**
     * Slot size in pixels; it stays 0 here and is computed by subclasses.
     */
    protected int mThumbWidth;
    protected int mThumbHeight;
    /**
     * Message code for a finished thumbnail: obj carries the Bitmap or null, and arg1 carries the
     * slot index.
     */
    protected static final int LOAD_THUMB_DONE = 0;
    protected OnThumbClickListener mOnThumbClickListener;
    public static final long RECORD_ID_LOCAL = -100;

    public MallReturnPhtotBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public MallReturnPhtotBaseView(Context context) {
        super(context);
        initScreenWidth();
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        mOnThumbClickListener = listener;
    }

    /**
     * Takes the smaller of width and height, so a 1080x1920 display gives 1080 in either
     * orientation. Because it is private, it runs from these constructors before any subclass
     * constructor body, so subclasses can already read mScreenWidth.
     */
    private void initScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        if (widthPixels > heightPixels) {
            mScreenWidth = heightPixels;
        } else {
            mScreenWidth = widthPixels;
        }
    }

    /**
     * Returns a new two-element array {width, height}; both values are 0 until a subclass assigns
     * them.
     */
    public int[] getSize() {
        return new int[] {mThumbWidth, mThumbHeight};
    }

    /**
     * Binds the five slots and makes this view their click listener. The inflated layout must
     * contain all five ids, otherwise findViewById returns null and the setOnClickListener calls
     * throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumb1 = (ImageView) findViewById(R.id.thumb1);
        mThumb2 = (ImageView) findViewById(R.id.thumb2);
        mThumb3 = (ImageView) findViewById(R.id.thumb3);
        mThumb4 = (ImageView) findViewById(R.id.thumb4);
        mThumb5 = (ImageView) findViewById(R.id.thumb5);

        mThumb1.setOnClickListener(this);
        mThumb2.setOnClickListener(this);
        mThumb3.setOnClickListener(this);
        mThumb4.setOnClickListener(this);
        mThumb5.setOnClickListener(this);
    }

    /**
     * The Handler is created with the looper of the thread that constructs the view, so setThumb
     * runs there even when updateThumb is called from a worker thread. Message codes other than
     * LOAD_THUMB_DONE are ignored.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_THUMB_DONE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    int index = msg.arg1;
                    setThumb(bitmap, index);
                    break;
            }
        }
    };

    /**
     * Indexes outside 0..4 are dropped, so lists longer than five entries still load but only the
     * first five slots are shown.
     */
    protected void setThumb(Bitmap bitmap, int index) {
        switch (index) {
            case 0:
                setThumbImage(mThumb1, bitmap);
                break;
            case 1:
                setThumbImage(mThumb2, bitmap);
                break;
            case 2:
                setThumbImage(mThumb3, bitmap);
                break;
            case 3:
                setThumbImage(mThumb4, bitmap);
                break;
            case 4:
                setThumbImage(mThumb5, bitmap);
                break;
            default:
                break;
        }
    }

    /**
     * A null bitmap, sent on load errors or missing data, shows a solid color placeholder instead
     * of leaving the previous image in place.
     */
    private void setThumbImage(final ImageView thumb, final Bitmap bitmap) {
        if (thumb != null) {
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            } else {
                Drawable drawable = new ColorDrawable(-1118482);
                thumb.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Hook for sizing one slot; isBefore is false only for the first slot. It does nothing here.
     */
    protected void setThumbParams(ImageView thumb, boolean isBefore) {
        // implements by subclass
    }

    /**
     * Applies the hook to all five slots. It must run after onFinishInflate has bound them, or
     * each call receives null.
     */
    protected void setThumbParams() {
        setThumbParams(mThumb1, false);
        setThumbParams(mThumb2, true);
        setThumbParams(mThumb3, true);
        setThumbParams(mThumb4, true);
        setThumbParams(mThumb5, true);
    }

    /**
     * Reads mHandler once into a local, so the null check and the send use the same object even if
     * unInit clears the field meanwhile. After unInit the result is simply discarded.
     */
    protected void updateThumb(Bitmap bitmap, int index) {
        Handler handler = mHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(LOAD_THUMB_DONE);
            msg.obj = bitmap;
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    /**
     * Dispatches each entry by kind: a path to an existing file is decoded on a worker thread into
     * slot i, and anything else is looked up in fileLists by its display URL. A null thumbLists
     * loads nothing.
     */
    protected void loadThumb(List<String> thumbLists, List<ActiListItem.ItemPhoto> fileLists, int width, int height) {
        if (thumbLists != null) {
            for (int i = 0; i < thumbLists.size(); i++) {
                String fileUrl = thumbLists.get(i);
                if (existFile(fileUrl)) {
                    loadThumb(fileUrl, width, height, i);
                } else {
                    loadThumb(fileLists, fileUrl, width, height);
                }
            }
        }
    }

    //filedata
    protected boolean existFile(String thumb) {
        // Returns false for null or empty strings and for paths with no file, so remote URLs fall
        // through to the fileLists lookup.
        if (!TextUtils.isEmpty(thumb)) {
            File file = new File(thumb);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds FileData from the string and loads it into slot index; an empty string returns
     * without touching the slot.
     */
    protected void loadOnlineThumb(String thumb, int width, int height, final int index) {
        if (TextUtils.isEmpty(thumb)) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(thumb);
        loadonlineFileData(fileData, width, height, index);
    }

    /**
     * Asks ImageUrlUtil for a URL set sized to width and height. Element 0 is used as the cache
     * key and element 1 as the uri; only when element 2 is "larger" are element 4 (netUrl) and
     * element 5 (target width) used. Without a uri, or with null fileData, the slot gets the
     * placeholder at once.
     */
    protected void loadonlineFileData(FileData fileData, int width, int height, final int index) {
        if (fileData != null) {
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }

            String key = null;
            String uri = null;
            String netUrl = null;
            int targetW = 0;
            String[] fitinUrls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (fitinUrls != null) {
                key = fitinUrls[0];
                uri = fitinUrls[1];
                if ("larger".equals(fitinUrls[2])) {
                    netUrl = fitinUrls[4];
                    targetW = Integer.parseInt(fitinUrls[5]);
                }
            }
            if (!TextUtils.isEmpty(uri)) {
                // A loaded bitmap reaches the slot through MyApplication.mHandler after a 100 ms
                // delay; an error sends null so the slot shows the placeholder.
                IndexITarget target = new IndexITarget(index) {
                    @Override
                    public void loadResult(Object result, int width, int height) {
                        showDelayedThumb((Bitmap) result, width, height);
                    }

                    @Override
                    public void loadPlaceholder(Drawable placeHolder, int width, int height) {
                    }

                    @Override
                    public void loadError(Drawable errorDrawable, int width, int index) {
                        updateThumb(null, index);
                    }

                    public void showDelayedThumb(final Bitmap thumb, int width, final int index) {
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateThumb(thumb, index);
                            }
                        }, 100L);
                    }
                };
                // targetW is passed for all three size arguments; it stays 0 unless the "larger"
                // case set it.
                BTImageLoader.loadImage(getContext(), key, netUrl, uri, 1, targetW, targetW, targetW, target, Request.generateRequestTag(), null);
            } else {
                updateThumb(null, index);
            }
        } else {
            updateThumb(null, index);
        }
    }

    //itemphoto
    protected void loadThumb(List<ActiListItem.ItemPhoto> fileLists, String fileUrl, int width, int height) {
        // Scans fileLists for items whose display URL equals fileUrl and loads each match; the
        // slot written is the item's position j in fileLists. An empty fileUrl or a null fileLists
        // does nothing.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        if (fileLists != null) {
            String fitinUrl = null;
            for (int j = 0; j < fileLists.size(); j++) {
                ActiListItem.ItemPhoto item = fileLists.get(j);
                if (item != null) {
                    // Creates file data lazily from gsonData and stores it on the item, so later
                    // calls reuse it. Local items get LocalFileData and others get FileData,
                    // matching the casts below.
                    if (item.fileData == null) {
                        if (item.local) {
                            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                        } else {
                            item.fileData = FileDataUtils.createFileData(item.gsonData);
                        }
                    }
                    if (item.fileData != null) {
                        String defUrl = null;
                        String netUrl = null;
                        int targetW = 0;
                        if (item.local) {
                            LocalFileData localFileData = (LocalFileData) item.fileData;
                            // Local items are compared by their existing file path, and remote
                            // items by the URL from ImageUrlUtil.
                            fitinUrl = localFileData.getExistFilePath();
                        } else {
                            FileData fileData = (FileData) item.fileData;
                            long fid = 0;
                            if (fileData.getFid() != null) {
                                fid = fileData.getFid();
                            }

                            String[] fitinUrls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                            if (fitinUrls != null) {
                                defUrl = fitinUrls[0];
                                fitinUrl = fitinUrls[1];
                                if ("larger".equals(fitinUrls[2])) {
                                    netUrl = fitinUrls[4];
                                    targetW = Integer.parseInt(fitinUrls[5]);
                                }
                            }
                        }
                        // The loop does not stop at the first match, so every item with this URL
                        // is loaded.
                        if (fileUrl.equals(fitinUrl)) {
                            if (!TextUtils.isEmpty(fitinUrl)) {
                                IndexITarget target = new IndexITarget(j) {
                                    @Override
                                    public void loadResult(Object result, int width, int index) {
                                        showThumb((Bitmap) result, width, index);
                                    }

                                    @Override
                                    public void loadPlaceholder(Drawable placeHolder, int width, int index) {

                                    }

                                    @Override
                                    public void loadError(Drawable errorDrawable, int width, int index) {
                                        showThumb(null, width, index);
                                    }

                                    public void showThumb(Bitmap thumb, int width, int index) {
                                        updateThumb(thumb, index);
                                    }
                                };
                                // Local images load at the requested width and height, while
                                // remote ones use targetW as in loadonlineFileData.
                                if (item.local) {
                                    BTImageLoader.loadImage(getContext(), defUrl, fitinUrl, 1, width, height, target, Request.generateRequestTag(), null);
                                } else {
                                    BTImageLoader.loadImage(getContext(), defUrl, netUrl, fitinUrl, 1, targetW, targetW, targetW, target, Request.generateRequestTag(), null);
                                }
                            } else {
                                updateThumb(null, j);
                            }
                        }
                    } else {
                        // Items whose file data could not be created show the placeholder in slot
                        // j.
                        updateThumb(null, j);
                    }
                }
            }
        }
    }

    //sdcard
    protected void loadThumb(List<String> thumbLists, int width, int height) {
        // Decodes all paths in order on one worker thread and posts each bitmap to slot i. A null
        // bitmap leaves the slot unchanged, and an OutOfMemoryException is printed and skipped so
        // later paths still load.
        new Thread() {
            @Override
            public void run() {
                if (thumbLists != null) {
                    for (int i = 0; i < thumbLists.size(); i++) {
                        String thumb = thumbLists.get(i);
                        try {
                            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(thumb,
                                    width, height, true);
                            if (bitmap != null) {
                                updateThumb(bitmap, i);
                            }
                        } catch (OutOfMemoryException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    //sdcard
    protected void loadThumb(final String thumb, final int width, final int height, final int index) {
        // Decodes one file on its own thread, so the per-entry calls from loadThumb(List, List,
        // int, int) run in parallel. A null result or an OutOfMemoryException leaves the slot
        // unchanged.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(thumb, width,
                            height, true);
                    if (bitmap != null) {
                        updateThumb(bitmap, index);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Removes queued LOAD_THUMB_DONE messages and drops the handler and the listener. Thumbnails
     * that finish afterwards are discarded by updateThumb, so this instance shows no further
     * loaded images.
     */
    public void unInit() {
        if (mHandler != null) {
            mHandler.removeMessages(LOAD_THUMB_DONE);
            mHandler = null;
        }
        mOnThumbClickListener = null;
    }

    /**
     * Empty here; subclasses decide what a tap on a slot means.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * onPhotoAdd is meant for a tap on the add slot and onBrowser for a tap on a filled slot.
     */
    public interface OnThumbClickListener {
        public void onPhotoAdd();
        public void onBrowser(int position, long regionId);
    }
}
