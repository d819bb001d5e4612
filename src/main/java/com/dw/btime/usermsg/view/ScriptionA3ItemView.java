/*
 * Shows one message item as an avatar plus a photo or video thumbnail whose on-screen box is sized
 * from the first attached file's dimensions. After inflation the child views are bound, and a tap
 * on the photo frame reports the current video flag, file and track string to the registered
 * listener. setInfo stores those values and calls computeDisplaySize, which parses the file
 * metadata if needed, picks a width and height, resizes the frame and writes the result back into
 * the FileItem. Bitmaps arrive later through the avatar and thumbnail targets. The thumbnail scale
 * type depends on the long-image flag computed during setInfo, so setInfo should run before
 * setThumb.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;

public class ScriptionA3ItemView extends RelativeLayout {
    private ImageView headView;
    private ImageView contentView;
    private ImageView playView;
    private FrameLayout photoView;

    /**
     * The fields below are filled by setInfo and read later by the click handler and setThumb, so
     * they always describe the last item bound.
     */
    private FileItem fileItem;
    private boolean video;
    private String trackInfo;
    /**
     * When true, computeDisplaySize shrinks both sides by a factor of 1.2, so 300 px becomes 250
     * px.
     */
    private boolean compact = false;
    private OnContentClickListener contentClickListener;
    private boolean longImage;

    /**
     * Returned by getAvatar so a loader can deliver its result; the callback forwards the bitmap,
     * which may be null, to setAvatar and ignores the position argument.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int position) {
            setAvatar(bitmap);
        }
    };

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int position) {
            setThumb(bitmap);
        }
    };

    public ScriptionA3ItemView(Context context) {
        super(context);
    }

    public ScriptionA3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionA3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from onFinishInflate, so until inflation completes the views are null; setPhotoSize,
     * setAvatar and setThumb return early in that case.
     */
    private void bindViews() {
        headView = (ImageView) findViewById(R.id.head_iv);
        contentView = (ImageView) findViewById(R.id.content_iv);
        playView = (ImageView) findViewById(R.id.play_iv);
        photoView = (FrameLayout) findViewById(R.id.photo_view);
    }

    public void setOnContentClickListener(OnContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * The click listener reads video, fileItem and trackInfo at click time, so it reports the
     * values from the latest setInfo call; fileItem is null if that item had no files.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    contentClickListener.onContentClick(video, fileItem, trackInfo);
                }
            }
        });
    }

    /**
     * Null input leaves all state untouched. Only the first file in the list is shown. With no
     * files, fileItem is cleared and the frame keeps the size set for the previous item.
     */
    public void setInfo(ScriptionItem scription) {
        if (scription == null) {
            return;
        }
        trackInfo = scription.logTrackInfo;
        video = scription.isVideo;
        if (scription.isVideo) {
            setViewVisible(playView, true);
        } else {
            setViewVisible(playView, false);
        }
        if (scription.fileItemList == null || scription.fileItemList.isEmpty()) {
            fileItem = null;
            return;
        }
        fileItem = scription.fileItemList.get(0);
        computeDisplaySize(fileItem);
    }

    /**
     * Starts from the max-width and max-height dimensions and replaces them with the file's own
     * size when metadata is available. It parses gsonData into fileData on first use so later
     * calls reuse it. The item.local flag picks the LocalFileData or FileData cast, so it must
     * match the stored type. The chosen size is applied to the frame and cached in displayWidth
     * and displayHeight.
     */
    private void computeDisplaySize(FileItem item) {
        if (item == null) {
            return;
        }
        longImage = FileDataUtils.isLongImage(item);
        int width = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int fileWidth = getResources().getDimensionPixelSize(R.dimen.im_photo_max_width);
        int height = getResources().getDimensionPixelSize(R.dimen.im_photo_max_height);
        // With no metadata at all, the box stays at max width by max height.
        if (item.fileData == null && TextUtils.isEmpty(item.gsonData)) {
            width = fileWidth;
        } else {
            if (item.fileData == null) {
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.local) {
                    LocalFileData localFileData = (LocalFileData) item.fileData;
                    if (localFileData.getHeight() != null) {
                        height = localFileData.getHeight();
                    }
                    if (localFileData.getWidth() != null) {
                        fileWidth = localFileData.getWidth();
                    }
                } else {
                    FileData fileData = (FileData) item.fileData;
                    if (fileData.getHeight() != null) {
                        height = fileData.getHeight();
                    }
                    if (fileData.getWidth() != null) {
                        fileWidth = fileData.getWidth();
                    }
                }
            }
            // Zero dimensions fall to the else branch, which makes a square of the max width.
            if (fileWidth > 0 && height > 0) {
                if (height > fileWidth) {
                    // portrait: height takes the max size, width follows the aspect ratio
                    float ratio = (float) height / fileWidth;
                    if (ratio == 0) {
                        ratio = 16 / 9f;
                    }
                    // Very tall images get a fixed minimum-size box instead of being scaled.
                    // Otherwise, with a max width of 400 and a 1000x2000 file, the ratio is 2.0,
                    // height becomes 400 and width becomes 400 / 2.0 = 200.
                    if (ratio > 2.4310346f) {
                        width = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_width);
                        height = getResources().getDimensionPixelSize(R.dimen.im_photo_min_9_16_height);
                    } else {
                        height = width;
                        width = (int)(width / ratio);
                    }
                } else {
                    // landscape: width takes the max size, height follows the aspect ratio
                    float ratio = (float) fileWidth / height;
                    if (ratio == 0) {
                        ratio = 16 / 9f;
                    }
                    // With a max width of 400 and a 2000x1000 file, the ratio is 2.0, so height
                    // becomes 400 / 2.0 = 200 and width stays 400; wider ratios get the fixed
                    // minimum box.
                    if (ratio > 2.4310346f) {
                        width = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_width);
                        height = getResources().getDimensionPixelSize(R.dimen.im_photo_min_16_9_height);
                    } else {
                        height = (int)(width / ratio);
                    }
                }
            } else {
                height = width;
            }
        }
        if (compact) {
            height = (int)(height / 1.2f);
        }
        if (compact) {
            width = (int)(width / 1.2f);
        }
        setPhotoSize(width, height);
        item.displayHeight = height;
        item.displayWidth = width;
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the frame must be a direct child of a LinearLayout.
     * Only width and height are overwritten; the other params are kept.
     */
    private void setPhotoSize(int width, int height) {
        if (photoView == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, height);
        } else {
            params.height = height;
            params.width = width;
        }
        photoView.setLayoutParams(params);
    }

    /**
     * Changes visibility only when it differs. Hiding always uses GONE, so the view gives up its
     * space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    public void setAvatar(Bitmap bitmap) {
        if (headView == null) {
            return;
        }
        if (bitmap == null) {
            headView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            headView.setImageBitmap(bitmap);
        }
    }

    /**
     * Long images are cropped to fill the frame, while others are fitted whole. A null bitmap
     * shows a solid placeholder color.
     */
    public void setThumb(Bitmap bitmap) {
        if (contentView == null) {
            return;
        }
        if (longImage) {
            contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            contentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (bitmap == null) {
            contentView.setImageDrawable(new ColorDrawable(0xffdedede));
        } else {
            contentView.setImageBitmap(bitmap);
        }
    }

    /**
     * Callback for taps on the photo frame. It receives the state captured by the last setInfo
     * call.
     */
    public interface OnContentClickListener {
        void onContentClick(boolean video, FileItem fileItem, String trackInfo);
    }
}
