/*
 * Shows one photo, either as a bitmap or as a stopped GIF, behind a loading view, and hosts the
 * StickerPage views laid over it. The owner must call prepare with the photo data and FileItem
 * first, because addSticker returns null without photo data. imageTarget receives the image
 * loader's results: a success clears the loading flag that touchToAddSticker checks and points the
 * photo's original file at the cached file. Each sticker view is sized to the fitted image area
 * and centred. Its control callbacks write deletions, moves, rotations and flips back into the
 * StickerData and mark the photo data changed.
 */
package com.dw.btime.media.largeview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StickerAddPage extends FrameLayout {
    private GifImageView gifView;
    private ImageView imageView;
    private View loadingView;
    private StickerPhotoData photoData;
    private FileItem fileItem;
    private StickerPage currentSticker;
    /**
     * Stays true until loadResult runs, and touchToAddSticker refuses to add stickers while it is
     * set.
     */
    private boolean loading = true;
    private ITarget imageTarget = new ITarget() {
        @Override
        public void loadResult(Object result, int width) {
            loading = false;
            if (result instanceof GifDrawable) {
                BTViewUtils.setViewVisible(gifView);
                BTViewUtils.setViewGone(imageView);
                if (gifView != null) {
                    gifView.setImageDrawable((GifDrawable) result);
                    ((GifDrawable) result).stop();
                }
            } else if (result instanceof Bitmap) {
                BTViewUtils.setViewGone(gifView);
                BTViewUtils.setViewVisible(imageView);
                Bitmap bitmap = (Bitmap) result;
                if (imageView != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bitmap);
                }
            }
            BTViewUtils.setViewGone(loadingView);
            // Once the loader has a cached file, originalFile points at it. The first original
            // path is saved in originalBackFile only when none is stored, so a later load cannot
            // replace it with a cached path.
            if (photoData != null && fileItem != null && fileItem.cachedFile != null) {
                if (photoData.getOriginalBackFile() == null) {
                    photoData.setOriginalBackFile(photoData.getOriginalFile());
                }
                photoData.setOriginalFile(fileItem.cachedFile);
            }
        }

        @Override
        public void loadError(Drawable result, int width) {

        }

        @Override
        public void loadPlaceholder(Drawable result, int width) {
            // While loading, a smaller cached copy is shown if one exists; a decode exception is
            // swallowed and the placeholder is simply skipped.
            if (fileItem != null && !TextUtils.isEmpty(fileItem.smallerCacheFile)) {
                if (imageView != null) {
                    try {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageBitmap(BitmapFactory.decodeFile(fileItem.smallerCacheFile));
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    public StickerAddPage(Context context) {
        this(context, null);
    }

    public StickerAddPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerAddPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_sticker_photo_view, this, true);
        loadingView = findViewById(R.id.loading);
        imageView = (ImageView) findViewById(R.id.img_sticker_photo_view);
        gifView = (GifImageView) findViewById(R.id.gif_sticker_photo_view);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus landing on the page itself, not on a child sticker, means the
                    // background was touched, so no sticker stays current.
                    if (v == StickerAddPage.this) {
                        StickerAddPage.this.currentSticker = null;
                    }
                }
            }
        });
    }

    @Nullable
    public StickerPage addSticker(StickerData data) {
        if (photoData == null) {
            return null;
        }

        final StickerPage page = new StickerPage(getContext());
        page.setStickerData(data);
        page.setIsText(false);
        page.setIsLoading(false);
        page.setLocal(true);
        // Every sticker here is a local, non-text image decoded from its own file.
        page.setStickerImage(BitmapFactory.decodeFile(data.getLocalPath()));
        // flipSticker(true) is the horizontal flip and flipSticker(false) the vertical one,
        // matching the stored flags.
        if (data.isHorizontalFlip()) {
            page.flipSticker(true);
        }
        if (data.isVerticalFlip()) {
            page.flipSticker(false);
        }
        if (data.getRotation() != 0f) {
            page.rotate(data.getRotation());
        }
        int imageWidth;
        int imageHeight;
        // The fitted area comes from the image's own size: the drawable's when loaded, otherwise
        // the size read from the original file, and the page's own size when either value is 0.
        if (imageView.getDrawable() == null) {
            int[] ia = BTBitmapUtils.getImageSize(photoData.getOriginalFile(), true);
            imageWidth = ia[0];
            imageHeight = ia[1];
        } else {
            imageWidth = imageView.getDrawable().getIntrinsicWidth();
            imageHeight = imageView.getDrawable().getIntrinsicHeight();
        }
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = getWidth();
            imageHeight = getHeight();
        }
        int[] result = BTBitmapUtils.getFitInSize(imageWidth, imageHeight, getWidth(), getHeight());
        // a detached sticker is re-centred inside the fitted image area
        RectF rectF = data.getLocation();
        // The location is measured in units of the fitted area's shorter side. For a 1000x500
        // area, resize is 500, so the centre is (1, 0.5), and a 0.4x0.4 sticker gets left 0.8 and
        // top 0.3. The flag is then cleared so re-centring happens once.
        if (data.isDetach()) {
            float width = rectF.width();
            float height = rectF.height();
            int containerWidth = result[0];
            int containerHeight = result[1];
            float resize = Math.min(containerWidth, containerHeight) * 1.0f;
            rectF.left = containerWidth / resize / 2.0F - width / 2.0F;
            rectF.right = rectF.left + width;
            rectF.top = containerHeight / resize / 2.0F - height / 2.0F;
            rectF.bottom = rectF.top + height;
            data.setDetach(false);
        }

        RectF realRectF = BTStickerEngine.calculateRealRectF(rectF, result[0], result[1]);

        // The computed rect gives the sticker image's size and its offset within the fitted area.
        page.setImageInitDimen((int) realRectF.width(), (int) realRectF.height());
        page.setScreenDimen(result[0], result[1]);
        page.setMargin((int) realRectF.left, (int) realRectF.top);
        page.showControl(false);
        page.invalidate();
        page.setOnControlClickListener(new StickerPage.OnControlClickListener() {
            @Override
            public void onCoverHide(StickerPage stickerPage, StickerData stickerData) {

            }

            @Override
            public void onDeleteClicked(StickerPage stickerPage, StickerData data) {
                if (photoData != null) {
                    // Deleting removes the data from the photo as well as the view, so the sticker
                    // is not rebuilt from the data later.
                    photoData.removeSticker(data);
                    photoData.setChanged(true);
                }
                StickerAddPage.this.removeView(stickerPage);
            }

            @Override
            public void onImgClicked(StickerPage stickerPage, StickerData data) {

            }

            @Override
            public void onImgTouched(StickerPage stickerPage, StickerData data) {
                stickerPage.focus();
                currentSticker = stickerPage;
                if (photoData != null) {
                    // Removing and then re-adding moves the touched sticker's data to the end of
                    // the photo's list.
                    photoData.removeSticker(data);
                    photoData.addSticker(data);
                }
            }

            @Override
            public void onStickerChanged(StickerPage stickerPage, StickerData data,
                                         RectF rectF, float rotating) {
                if (data != null) {
                    // Moves and rotations are stored straight into the sticker data, so a rebuilt
                    // page places the sticker where it was left.
                    data.setLocation(rectF);
                    data.setRotation(rotating);
                    if (photoData != null) {
                        photoData.setChanged(true);
                    }
                }

            }

            @Override
            public void onStickerFlipHorizontal(StickerPage stickerPage, StickerData data) {
                if (data != null) {
                    data.setHorizontalFlip(!data.isHorizontalFlip());
                    if (photoData != null) {
                        photoData.setChanged(true);
                    }
                }
            }

            @Override
            public void onStickerFlipVertical(StickerPage stickerPage, StickerData data) {
                if (data != null) {
                    data.setVerticalFlip(!data.isVerticalFlip());
                    if (photoData != null) {
                        photoData.setChanged(true);

                    }
                }
            }

            @Override
            public void onTextClicked(StickerPage stickerPage, StickerData data) {

            }
        });
        FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pm.gravity = Gravity.CENTER;
        // The WRAP_CONTENT values are replaced by the fitted size, and the view is centred like
        // the image.
        pm.width = result[0];
        pm.height = result[1];
        addView(page, pm);
        return page;
    }

    /**
     * Returns true whenever loading is done and data is non-null, even if addSticker made no view
     * because prepare was never called.
     */
    public boolean touchToAddSticker(StickerData data) {
        if (loading) {
            return false;
        }
        if (data != null) {
            StickerPage stickerPage = addSticker(data);
            if (stickerPage != null) {
                stickerPage.focus();
                currentSticker = stickerPage;
            }
            return true;
        }
        return false;
    }

    public void setCurrentSticker(StickerPage currentSticker) {
        this.currentSticker = currentSticker;
    }

    public ITarget getImageTarget() {
        return imageTarget;
    }

    public void prepare(StickerPhotoData data, FileItem fileItem) {
        this.photoData = data;
        this.fileItem = fileItem;
    }
}
