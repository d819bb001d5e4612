/*
 * Activity that crops the image given as the intent data and writes the result to the output uri.
 * onCreate loads the image downsampled and turned upright by its EXIF orientation, and ends at
 * once with RESULT_CANCELED and a tip if the image or the output uri is missing. CropView shows
 * the image fitted with a frame the user moves and resizes; on save the frame is mapped back to
 * bitmap pixels, optionally scaled to outputX x outputY, and compressed as JPEG at quality 90.
 * RESULT_OK with the output uri as data is set only when compression succeeded.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image given as the intent data: a frame of aspectX:aspectY is moved and resized over
 * the image, and the framed part, scaled to outputX x outputY, is written as JPEG to the "output"
 * uri. The result is RESULT_OK once written, RESULT_CANCELED otherwise.
 */
public class CropImage extends BaseActivity {

    /**
     * Largest side allowed for the decoded bitmap, reached by halving via a power-of-two sample
     * size.
     */
    private static final int MAX_SIDE = 2048;

    private CropView mCropView;
    private Uri mOutputUri;
    /**
     * Both 0 when not given, which keeps the cropped size as it is.
     */
    private int mOutputX;
    private int mOutputY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("hideGestureAndAd", false)) {
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(false);
        }
        // EXTRA_OUTPUT is the "output" extra.
        mOutputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mOutputX = intent.getIntExtra("outputX", 0);
        mOutputY = intent.getIntExtra("outputY", 0);
        Bitmap bitmap = loadBitmap(intent.getData());
        // Checked before the layout is set, so a failure never shows the crop screen.
        if (bitmap == null || mOutputUri == null) {
            CommonUI.showTipInfo(this, R.string.crop_image_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.crop_image);
        mCropView = (CropView) findViewById(R.id.crop_view);
        // A missing or zero aspect side gives a frame of free shape.
        mCropView.setImage(bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (save()) {
                    setResult(RESULT_OK, new Intent().setData(mOutputUri));
                } else {
                    CommonUI.showTipInfo(CropImage.this, R.string.crop_image_failed);
                    setResult(RESULT_CANCELED);
                }
                // Finishes after both outcomes; the result was set just before.
                finish();
            }
        });
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds pass reads only the size; the stream is then consumed, so each later pass
            // opens the uri again.
            opts.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            // Integer division: a 5000x3000 image gives 5000, then 2500, then 1250 at sample 4,
            // the first value at or below 2048. If the bounds decode fails the sizes stay negative
            // and the sample stays 1.
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // Fresh options, so the second pass decodes pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (bitmap == null) {
                return null;
            }
            in = getContentResolver().openInputStream(uri);
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled; a missing tag and every other orientation
            // give 0.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                // Builds a rotated, filtered copy whose width and height swap for 90 and 270.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream opened last.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean save() {
        OutputStream out = null;
        try {
            Bitmap cropped = mCropView.getCroppedBitmap();
            if (cropped == null) {
                return false;
            }
            if (mOutputX > 0 && mOutputY > 0) {
                // Both sizes must be positive; the scaled copy takes that exact size even if its
                // aspect differs from the frame's.
                cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
            }
            out = getContentResolver().openOutputStream(mOutputUri);
            // False when no stream could be opened or compression fails.
            return out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the image fitted in the view with a crop frame over it. Dragging inside the frame moves
     * it, dragging near a corner resizes it about the opposite corner; it keeps its aspect (when
     * given) and stays on the image.
     */
    public static class CropView extends View {
        /**
         * The image being cropped, in bitmap pixels.
         */
        private Bitmap mBitmap;
        /**
         * Maps bitmap pixels to view coordinates.
         */
        private final Matrix mMatrix = new Matrix();
        /**
         * The image's bounds on screen.
         */
        private final RectF mImageRect = new RectF();
        /**
         * The frame in view coordinates, kept inside mImageRect by moves and resizes.
         */
        private final RectF mCrop = new RectF();
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mShadePaint = new Paint();
        /**
         * Width over height of the frame; 0 means any shape.
         */
        private float mAspect;
        /**
         * Corner grabbed at touch down, numbered as findCorner returns, or -1.
         */
        private int mCorner = -1;
        private boolean mMoving;
        private float mLastX, mLastY;
        /**
         * Reach of a corner in pixels, 24 dp; twice it is also the smallest frame side.
         */
        private final float mTouchSlop;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            // Translucent black laid over the image outside the frame.
            mShadePaint.setColor(0x99000000);
            mTouchSlop = 24 * getResources().getDisplayMetrics().density;
        }

        public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            mBitmap = bitmap;
            // A 16:9 request gives an aspect of about 1.78.
            mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
            layoutImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutImage();
        }

        private void layoutImage() {
            // Waits until both the bitmap and a view size exist, since either setImage or
            // onSizeChanged may come last; the frame is reset each time.
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // CENTER fits the whole bitmap inside the view and centres it.
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(mImageRect);
            // The first frame covers 80% of the image, then the longer side is cut to match the
            // aspect: a 1000x500 image rect with aspect 1 gives 800x400, and 800/400 = 2 > 1, so
            // 400x400 centred.
            float w = mImageRect.width() * 0.8f;
            float h = mImageRect.height() * 0.8f;
            if (mAspect > 0) {
                if (w / h > mAspect) {
                    w = h * mAspect;
                } else {
                    h = w / mAspect;
                }
            }
            mCrop.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                    mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            canvas.drawBitmap(mBitmap, mMatrix, null);
            Path shade = new Path();
            // Even-odd filling shades only the part of the image outside the frame.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(mImageRect, Path.Direction.CW);
            shade.addRect(mCrop, Path.Direction.CW);
            canvas.drawPath(shade, mShadePaint);
            canvas.drawRect(mCrop, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCorner = findCorner(x, y);
                    // A corner grab wins over a move; a touch outside the frame and away from
                    // corners changes nothing.
                    mMoving = mCorner < 0 && mCrop.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCorner >= 0) {
                        resize(x, y);
                    } else if (mMoving) {
                        // Clamps the step between the gaps to the image edges, so the frame stops
                        // at them: with the frame 10 px right of the image's left edge, a step of
                        // -30 becomes -10.
                        float dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, x - mLastX));
                        float dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, y - mLastY));
                        mCrop.offset(dx, dy);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCorner = -1;
                    mMoving = false;
                    break;
                default:
                    break;
            }
            // Stored after every event, including the first, so the first move measures from touch
            // down.
            mLastX = x;
            mLastY = y;
            return true;
        }

        /** 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, -1 none. */
        private int findCorner(float x, float y) {
            float[][] corners = {{mCrop.left, mCrop.top}, {mCrop.right, mCrop.top},
                    {mCrop.right, mCrop.bottom}, {mCrop.left, mCrop.bottom}};
            for (int i = 0; i < corners.length; i++) {
                // Corners are checked in order and the first whose square of side twice the slop
                // holds the point wins.
                if (Math.abs(x - corners[i][0]) <= mTouchSlop && Math.abs(y - corners[i][1]) <= mTouchSlop) {
                    return i;
                }
            }
            return -1;
        }

        private void resize(float x, float y) {
            boolean left = mCorner == 0 || mCorner == 3;
            boolean top = mCorner == 0 || mCorner == 1;
            // The opposite corner is the anchor and stays fixed while the grabbed one follows the
            // finger.
            float ax = left ? mCrop.right : mCrop.left;
            float ay = top ? mCrop.bottom : mCrop.top;
            // Room from the anchor to the image edges on the side being dragged.
            float maxW = left ? ax - mImageRect.left : mImageRect.right - ax;
            float maxH = top ? ay - mImageRect.top : mImageRect.bottom - ay;
            float min = mTouchSlop * 2;
            // The finger's distance from the anchor, kept between the minimum and the room; abs
            // means a finger past the anchor still grows the frame on the same side.
            float w = Math.max(min, Math.min(maxW, Math.abs(x - ax)));
            float h = Math.max(min, Math.min(maxH, Math.abs(y - ay)));
            if (mAspect > 0) {
                // Shrinks the dimension that is too long for the aspect: with aspect 1, w 300 and
                // h 200 give w 200.
                if (w / h > mAspect) {
                    w = h * mAspect;
                } else {
                    h = w / mAspect;
                }
                // Reached only when the minimum side exceeds the room to an edge; the frame then
                // stays as it was.
                if (w > maxW || h > maxH) {
                    return;
                }
            }
            mCrop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
        }

        /** The part of the image under the frame, in image pixels. */
        public Bitmap getCroppedBitmap() {
            if (mBitmap == null) {
                return null;
            }
            // Maps the frame back into bitmap pixels: if the image was fitted at half size, a 400
            // px frame becomes 800 px.
            Matrix inverse = new Matrix();
            mMatrix.invert(inverse);
            RectF r = new RectF(mCrop);
            inverse.mapRect(r);
            // Rounded and clamped so the rectangle stays inside the bitmap; an empty result gives
            // null.
            int left = Math.max(0, Math.round(r.left));
            int top = Math.max(0, Math.round(r.top));
            int width = Math.min(mBitmap.getWidth() - left, Math.round(r.width()));
            int height = Math.min(mBitmap.getHeight() - top, Math.round(r.height()));
            if (width <= 0 || height <= 0) {
                return null;
            }
            return Bitmap.createBitmap(mBitmap, left, top, width, height);
        }
    }
}
