/*
 * Hosts one movable sticker, either an image or an editable text box, inside a full-size
 * FrameLayout, and reports every user change to an OnControlClickListener. Setup calls such as
 * setImageInitDimen, setScreenDimen, setIsText and setTextRect fill in fields and layout params
 * that the first measure pass turns into a nested layout: a display area, a background frame
 * around it, and a container that also holds the corner handles. Two touch listeners then resize,
 * move and rotate that container by editing the same layout-param objects in place. Text stickers
 * place their text box from a rectangle held as fractions of the display area. After a zoom, the
 * image file is decoded again on a worker thread and handed back through a posted Runnable. The
 * flags loading, isCover and isLocal decide which gestures and clicks take effect.
 */
package com.dw.btime.media.largeview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.media.camera.ScaleUtils;
import com.dw.btime.module.baopai.view.AutoResizeTextView;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLog;

/**
 * Implements OnClickListener only for the delete and the two flip handles; the container's own
 * click and touch behaviour is wired up in initViews.
 */
public class StickerPage extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "StickerPage";

    /**
     * Gap between the display area and the background frame on each side, taken from
     * ScaleUtils.scale(10) each time an instance is built; it is static, so all pages share the
     * last value.
     */
    public static int MARGIN_DISPLAY;

    /**
     * Shows a bitmap snapshot of the text while a gesture runs; updateTextLayout gives it the text
     * box's exact margins and size so the swap is not visible.
     */
    ImageView zoomCover;

    public ImageView deleteTag;
    public ImageView flipTagV;
    public ImageView flipTagH;
    public ImageView zoomTag;
    /**
     * Outer container that is moved, resized and rotated as a whole; it holds the background
     * frame, the display area and the corner handles.
     */
    public RelativeLayout stickerLayout;
    public ImageView stickerImg;
    /**
     * Content area whose size is the sticker's own size; the text rectangle and computeTextRect
     * are both measured against it.
     */
    public RelativeLayout displayLayout;
    View stickerBg;
    AutoResizeTextView textView;
    RelativeLayout loadingLayout;
    ImageView loadingTitle;
    ImageView loadingFrames;

    /**
     * Fades the loading title from transparent to opaque over 1000 ms each time showLoading(true)
     * starts it.
     */
    AlphaAnimation fadeAnimation;
    /**
     * Set by setScreenDimen; both zoom gestures reject any size above the larger of the two, so
     * while both are 0 every resize is refused.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Size of the last decode; decodeStickerImage decodes again only when the view is at least 1.5
     * times this width, and then stores the new size here.
     */
    int initWidth;
    int initHeight;
    private String svgPath;
    private String text;
    private Rect stickerRect;
    private boolean isText;
    private boolean isLocal;
    private boolean isCover;
    private boolean loading;
    /**
     * Text box as fractions of the display area, for example left 0.1 of a 400 px wide area is 40
     * px; updateTextLayout does nothing while it is null.
     */
    private RectF textRect;
    private float rotation;
    private StickerData stickerData;
    /**
     * When true, layoutSticker centers the container in the page; when false it uses marginX and
     * marginY from setMargin as the top-left point.
     */
    private boolean centered = false;
    private int marginX = 0;
    private int marginY = 0;

    private OnControlClickListener controlClickListener;
    /**
     * One reused instance, cleared and refilled on each computeTextRect call, so a listener that
     * keeps the rectangle sees it change on the next gesture step.
     */
    private RectF normalizedRect;
    /**
     * Keeps layoutSticker to a single run; it adds margins to the current frame size, so a second
     * run would grow the sticker again.
     */
    private boolean positioned;
    private int textColor = 0;
    /**
     * Set to true by setStickerText; nothing in this class clears it.
     */
    public boolean isStickerTextChanged = false;
    /**
     * Toggled by flipSticker; updateTextLayout mirrors the text box by these flags, and
     * decodeStickerImage applies them to each freshly decoded bitmap.
     */
    public boolean horiFlipped = false;
    public boolean vertFlipped = false;

    public StickerPage(@NonNull Context context) {
        this(context, null);
    }

    public StickerPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's views as children of this page; this must run before initViews,
        // which looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.sticker_page, this, true);
        initViews();
    }

    private void initViews() {
        deleteTag = (ImageView) findViewById(R.id.iv_delete_tag);
        flipTagV = (ImageView) findViewById(R.id.iv_flip_tag_vert);
        flipTagH = (ImageView) findViewById(R.id.iv_flip_tag_hori);
        zoomTag = (ImageView) findViewById(R.id.iv_zoom_tag);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingTitle = (ImageView) findViewById(R.id.loadingTitle);
        loadingFrames = (ImageView) findViewById(R.id.loadingFrames);
        stickerLayout = (RelativeLayout) findViewById(R.id.stickerLayout);
        // Focus on the container shows the handles and raises this page above its sibling pages;
        // losing focus hides the handles again.
        stickerLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == stickerLayout) {
                    if (hasFocus) {
                        showControl(true);
                        bringToFront();
                    } else {
                        showControl(false);
                    }
                }
            }
        });
        stickerBg = findViewById(R.id.stickerBg);
        displayLayout = (RelativeLayout) findViewById(R.id.displayLayout);
        stickerImg = (ImageView) findViewById(R.id.iv_tag);
        textView = (AutoResizeTextView) findViewById(R.id.resizeText);
        zoomCover = (ImageView) findViewById(R.id.zoom_cover);
        deleteTag.setOnClickListener(this);
        flipTagV.setOnClickListener(this);
        flipTagH.setOnClickListener(this);
        // Reassigns the static margin on every construction; layoutSticker and both gesture
        // handlers read it later.
        MARGIN_DISPLAY = ScaleUtils.scale(10);

        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(1000);

        // The zoom handle gets its own listener so that dragging it scales and rotates, while
        // touches elsewhere on the container move or pinch.
        zoomTag.setOnTouchListener(new ZoomTouchListener());
        stickerLayout.setOnTouchListener(new DragTouchListener());
        // Only fires in cover mode: the drag listener returns false then, so the touch falls
        // through to normal click handling, while in every other mode that listener consumes the
        // touch and this click never runs.
        stickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCover && controlClickListener != null) {
                    controlClickListener.onCoverHide(StickerPage.this, stickerData);
                    controlClickListener.onTextClicked(StickerPage.this, stickerData);
                }
            }
        });

        // Gives the loading title a fixed scaled size of 200 by 69 units when the layout supplies
        // params for it.
        if (loadingTitle != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingTitle.getLayoutParams();
            if (lp != null) {
                lp.width = ScaleUtils.scale(200);
                lp.height = ScaleUtils.scale(69);
                loadingTitle.setLayoutParams(lp);
            }
        }
    }

    public void setIsCover(boolean cover) {
        isCover = cover;
    }

    public void setTextRect(RectF rect) {
        textRect = rect;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean getIsText() {
        return isText;
    }

    /**
     * Passing false only records the flag. Passing true shows the placeholder string and, once the
     * text view has been laid out and has a real size, freezes that size through recreateTextView.
     */
    public void setIsText(boolean t) {
        isText = t;

        if (!isText) {
            return;
        }

        textView.setVisibility(VISIBLE);
        textView.setText(R.string.sticker_input_text);
        waitForPreDraw(textView, new Runnable() {
            @Override
            public void run() {
                recreateTextView();
            }
        });
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        controlClickListener = listener;
    }

    /**
     * Forces full alpha and keeps the red, green and blue bytes, so 0x80FF0000 becomes 0xFFFF0000;
     * the result is stored so setStickerText can apply it again.
     */
    public void setTextColor(int color) {
        textColor = Color.argb(255, (color & 0x00FF0000) >> 16,
                (color & 0xFF00) >> 8, color & 0x000000FF);
        textView.setTextColor(textColor);
    }

    /**
     * Same opaque conversion as setTextColor, but without storing the result in textColor.
     */
    private int toOpaqueColor(int color) {
        return Color.argb(255, (color & 0x00FF0000) >> 16,
                (color & 0xFF00) >> 8, color & 0x000000FF);
    }

    public void focus() {
        if (stickerLayout != null) {
            stickerLayout.requestFocus();
        }
    }

    /**
     * Draws the glyphs as outlines of the given width; the stroke color replaces the text color on
     * the view without changing the stored textColor, so a later setStickerText brings textColor
     * back.
     */
    public void setTextStroke(int width, int color) {
        if (textView != null) {
            TextPaint pt = textView.getPaint();
            pt.setStrokeWidth(width);
            pt.setStyle(Paint.Style.STROKE);
            textView.setTextColor(toOpaqueColor(color));
        }
    }

    /**
     * setShadowLayer takes radius, dx, dy and color in that order, so the arguments are reordered
     * here and the color is made opaque.
     */
    public void setTextShadow(int dx, int dy, int color, int radius) {
        if (textView != null) {
            textView.setShadowLayer(radius, dx, dy, toOpaqueColor(color));
        }
    }

    /**
     * Shows the text in the stored color and, after the next layout pass, pins the text view to
     * its new size and recomputes the font size.
     */
    public void setStickerText(String text) {
        this.text = text;
        textView.setVisibility(VISIBLE);
        textView.setTextColor(textColor);
        textView.setText(this.text);

        waitForPreDraw(textView, new Runnable() {
            @Override
            public void run() {
                recreateTextView();
            }
        });

        isStickerTextChanged = true;
    }

    public String getStickerText() {
        return text;
    }

    public void setTextGravity(int align) {
        if (textView == null) {
            return;
        }
    }

    /**
     * Sends a text-click event through the listener without a touch, for callers that want the
     * text editor opened directly.
     */
    public void doTextClick() {
        if (controlClickListener != null) {
            controlClickListener.onTextClicked(StickerPage.this, stickerData);
        }
    }

    public void setStickerImage(Bitmap image) {
        if (stickerImg != null) {
            stickerImg.setImageBitmap(image);
        }
    }

    /**
     * One-shot hook: the listener removes itself after its first call and returns true so that
     * frame still draws. The callback runs when the view already has its laid-out width and
     * height.
     */
    private static void waitForPreDraw(final View v, final Runnable callback) {
        ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                callback.run();
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        v.getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    /**
     * Copies the current measured size into the layout params so later text changes keep the box
     * fixed, adds scaled horizontal padding, and derives a text size from the box height through
     * an sp-to-pixel conversion; the size cache on the resizing text view is switched on first.
     */
    protected void recreateTextView() {
        System.currentTimeMillis();
        final int width = textView.getWidth();
        final int height = textView.getHeight();

        textView.setEnableSizeCache(true);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        textView.setLayoutParams(lp);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);
        textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, height, getResources().getDisplayMetrics()));
    }

    @Override
    public void onClick(View v) {
        // All three handles are inert while loading or in cover mode.
        if (loading || isCover) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.iv_delete_tag:
                if (controlClickListener != null) {
                    controlClickListener.onDeleteClicked(StickerPage.this, stickerData);
                }
                break;
            case R.id.iv_flip_tag_hori: {
                // Flips are allowed only for local stickers; the state toggles before the listener
                // hears of it, so the listener sees the new flag values.
                if (!isLocal) {
                    return;
                }
                flipSticker(true);
                if (controlClickListener != null) {
                    controlClickListener.onStickerFlipHorizontal(StickerPage.this, stickerData);
                }
            }
            break;
            case R.id.iv_flip_tag_vert: {
                if (!isLocal) {
                    return;
                }
                flipSticker(false);
                if (controlClickListener != null) {
                    controlClickListener.onStickerFlipVertical(StickerPage.this, stickerData);
                }
            }
            break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the normal measure so the children already have measured sizes; layoutSticker
        // reads the delete handle's measured width.
        applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Waits until layout params exist, then lays out once. A MATCH_PARENT side takes its size
        // from the measure spec, and any other value is used as it is.
        if (lp != null && !positioned) {
            positioned = true;

            int width, height;
            width = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            height = lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;

            layoutSticker(width, height);
        }
    }

    public void setMargin(int x, int y) {
        marginX = x;
        marginY = y;
    }

    /**
     * Builds the nesting from the frame size set by setImageInitDimen: display = that size, frame
     * = display plus twice the margin, container = frame plus the handle size. For example, with a
     * 300x200 size, a margin of 20 and a 40 px handle, that gives display 300x200, frame 340x240
     * and container 380x280. Centered in a 1080 px wide page, the left edge is 540 - 190 - 20 =
     * 330, because half a handle is taken off the top-left point.
     */
    private void layoutSticker(int parentWidth, int parentHeight) {
        RelativeLayout.LayoutParams stickerBgLp = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        final int CORNER_SIZE = deleteTag.getMeasuredWidth();
        RelativeLayout.LayoutParams displayLp = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();

        // The display size must be copied before the frame params are enlarged, because both start
        // from the same value.
        displayLp.width = stickerBgLp.width;
        displayLp.height = stickerBgLp.height;

        stickerBgLp.width = stickerBgLp.width + MARGIN_DISPLAY * 2;
        stickerBgLp.height = stickerBgLp.height + MARGIN_DISPLAY * 2;

        FrameLayout.LayoutParams stickerLayoutLp = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
        stickerLayoutLp.width = stickerBgLp.width + CORNER_SIZE;
        stickerLayoutLp.height = stickerBgLp.height + CORNER_SIZE;

        int centerX, centerY;
        if (centered) {
            centerX = parentWidth / 2;
            centerY = parentHeight / 2;

            centerX = centerX - stickerLayoutLp.width / 2;
            centerY = centerY - stickerLayoutLp.height / 2;
        } else {
            centerX = marginX;
            centerY = marginY;
        }

        stickerLayoutLp.leftMargin = centerX - CORNER_SIZE / 2;
        stickerLayoutLp.topMargin = centerY - CORNER_SIZE / 2;

        stickerLayout.setLayoutParams(stickerLayoutLp);
        stickerBg.setLayoutParams(stickerBgLp);
        displayLayout.setLayoutParams(displayLp);

        // Insets the loading overlay by the margin so it covers the display area and not the frame
        // around it.
        RelativeLayout.LayoutParams loadingLp = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        loadingLp.leftMargin = MARGIN_DISPLAY;
        loadingLp.topMargin = MARGIN_DISPLAY;
        loadingLp.rightMargin = MARGIN_DISPLAY;
        loadingLp.bottomMargin = MARGIN_DISPLAY;
        loadingLayout.setLayoutParams(loadingLp);

        updateTextLayout();
    }

    /**
     * Turns the fractional text rectangle into pixels of the current display size and mirrors it
     * on flipped axes. For example, with a width of 400, left 0.1 and right 0.6 give 40 and 240, a
     * width of 200, and a left margin of 40, or 400 - 240 = 160 when flipped horizontally.
     */
    private void updateTextLayout() {
        if (!isText || textRect == null) {
            return;
        }

        RelativeLayout.LayoutParams displayLp = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        RelativeLayout.LayoutParams coverLp = (RelativeLayout.LayoutParams) zoomCover.getLayoutParams();

        final int w = displayLp.width;
        final int h = displayLp.height;

        int left = (int) (textRect.left * w);
        int top = (int) (textRect.top * h);
        int right = (int) (textRect.right * w);
        int bottom = (int) (textRect.bottom * h);

        lp.leftMargin = horiFlipped ? w - right : left;
        lp.topMargin = vertFlipped ? h - bottom : top;
        lp.width = right - left;
        lp.height = bottom - top;
        textView.setLayoutParams(lp);
        textView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        // The snapshot cover follows the text box exactly so it lines up during gestures.
        coverLp.leftMargin = lp.leftMargin;
        coverLp.topMargin = lp.topMargin;
        coverLp.width = lp.width;
        coverLp.height = lp.height;
        zoomCover.setLayoutParams(coverLp);
    }

    /**
     * Rotates the whole container about its center and keeps the angle for getStickerRotation and
     * the change events.
     */
    public void rotate(float angleInDegree) {
        if (stickerLayout != null) {
            stickerLayout.setRotation(angleInDegree);
            rotation = angleInDegree;
        }
    }

    /**
     * Toggles the axis flag, replaces the shown bitmap with a mirrored copy and moves the text box
     * to match; calling it twice on the same axis returns the original state. The drawable must be
     * a BitmapDrawable for the cast to succeed.
     */
    public void flipSticker(boolean hori) {
        if (hori) {
            horiFlipped = !horiFlipped;
        } else {
            vertFlipped = !vertFlipped;
        }

        if (stickerImg != null) {
            Drawable d = stickerImg.getDrawable();
            if (d != null) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap bmp = bd.getBitmap();
                if (bmp != null) {
                    bmp = BitmapUtils.flip(bmp, hori ? BitmapUtils.Direction.HORIZONTAL : BitmapUtils.Direction.VERTICAL);
                    if (bmp != null) {
                        stickerImg.setImageBitmap(bmp);
                    }
                }
            }
        }

        updateTextLayout();
    }

    /**
     * Java's remainder keeps the sign, so 390 gives 30 and -30 stays -30.
     */
    public float getStickerRotation() {
        return rotation % 360;
    }

    public Rect getStickerRect() {
        return stickerRect;
    }

    private boolean controlShown;

    public boolean getControlShown() {
        return controlShown;
    }

    /**
     * The background frame is hidden together with the four handles, so an unfocused sticker shows
     * only its content.
     */
    public void showControl(boolean show) {
        controlShown = show;
        stickerBg.setVisibility(show ? VISIBLE : INVISIBLE);
        deleteTag.setVisibility(show ? VISIBLE : INVISIBLE);
        flipTagV.setVisibility(show ? VISIBLE : INVISIBLE);
        flipTagH.setVisibility(show ? VISIBLE : INVISIBLE);
        zoomTag.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Showing starts the title fade and the frame animation, then hides the frames after 2000 ms
     * while the title stays until showLoading(false). The frames view's drawable must be an
     * AnimationDrawable for the cast.
     */
    public void showLoading(boolean show) {
        if (show) {
            loadingLayout.setVisibility(VISIBLE);
            loadingTitle.setVisibility(VISIBLE);
            loadingFrames.setVisibility(VISIBLE);
            loadingTitle.startAnimation(fadeAnimation);
            AnimationDrawable ad = (AnimationDrawable) loadingFrames.getDrawable();
            ad.start();

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingFrames.setVisibility(INVISIBLE);
                }
            }, 2000);
        } else {
            loadingLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * The stored path is only decoded by decodeStickerImage, which handles paths ending in "png".
     */
    public void setSVG(String path) {
        svgPath = path;
    }

    /**
     * Sets the frame size that layoutSticker later turns into the display size, so it must come
     * before the first measure; the values also set the first decode threshold.
     */
    public void setImageInitDimen(int width, int height) {
        initWidth = width;
        initHeight = height;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        lp.width = width;
        lp.height = height;
        stickerBg.setLayoutParams(lp);
    }

    public void setScreenDimen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Sizes strictly smaller than the screen on both axes pass through unchanged; anything else is
     * fitted by BitmapUtils.getFitInSize against the screen size.
     */
    private Point fitSize(int w, int h) {
        Point p = new Point();

        if (w < screenWidth && h < screenHeight) {
            p.x = w;
            p.y = h;
        } else {
            int[] inSizes = BitmapUtils.getFitInSize(w, h, screenWidth, screenHeight);
            p.x = inSizes[0];
            p.y = inSizes[1];
        }

        return p;
    }

    /**
     * Runs on a new thread after a zoom ends and decodes the file again at the sticker's new
     * on-screen size, so an enlarged sticker is not stretched from a small bitmap.
     */
    void decodeStickerImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (svgPath != null) {
                    int w = stickerImg.getWidth();
                    int h = stickerImg.getHeight();
                    if (w <= 0 || h <= 0) {
                        return;
                    }
                    // only decode again once the view has grown well past the last decoded size
                    if (w < initWidth * 1.5f) {
                        return;
                    }

                    BTLog.d(TAG, "decode svg w = " + w + ", h = " + h);
                    initWidth = w;
                    initHeight = h;

                    Point p = fitSize(w, h);
                    int fitW = p.x;
                    int fitH = p.y;
                    Bitmap bmp = null;
                    try {
                        if (svgPath.endsWith("png")) {
                            BitmapFactory.Options decodeOp1 = BitmapUtils.createNativeAllocOptions(true);
                            decodeOp1.outWidth = fitW;
                            decodeOp1.outHeight = fitH;
                            // First reads only the file's dimensions, without pixel data, so a
                            // power-of-two sample size can be chosen.
                            BitmapFactory.Options boundsOp = new BitmapFactory.Options();
                            boundsOp.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(svgPath, boundsOp);
                            int sample = 1;
                            // Doubles the sample while halving once more still covers the target
                            // on both axes. For example, a 2000x1000 file fitted to 450x225 gives
                            // 2, then 4, and stops because 250 is less than 450, so the decode is
                            // 500x250.
                            while (fitW > 0 && fitH > 0 && boundsOp.outWidth / (sample * 2) >= fitW
                                    && boundsOp.outHeight / (sample * 2) >= fitH) {
                                sample *= 2;
                            }
                            decodeOp1.inSampleSize = sample;
                            bmp = BitmapFactory.decodeFile(svgPath, decodeOp1);
                        }
                        if (bmp != null) {
                            // Each decode starts again from the unflipped file, so the current
                            // flip flags must be applied again.
                            if (horiFlipped) {
                                bmp = BitmapUtils.flip(bmp, BitmapUtils.Direction.HORIZONTAL);
                            }
                            if (vertFlipped) {
                                bmp = BitmapUtils.flip(bmp, BitmapUtils.Direction.VERTICAL);
                            }

                            if (bmp != null) {
                                setBitmapOnUi(bmp);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // ignore
                    }
                }
            }
        }).start();
    }

    /**
     * The decode thread must not touch the view, so the bitmap is posted to MyApplication.mHandler
     * and set from there.
     */
    void setBitmapOnUi(final Bitmap bmp) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stickerImg != null) {
                    if (bmp != null) {
                        stickerImg.setImageBitmap(bmp);
                    }
                }
            }
        });
    }

    public void setStickerData(StickerData data) {
        stickerData = data;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /**
     * Page position on screen, read on the first touch and then reused, so touch points stay
     * relative to where the page was at that moment.
     */
    int[] locationOnScreen = null;

    private Point getTouchPoint(MotionEvent event) {
        if (locationOnScreen == null) {
            locationOnScreen = new int[2];
            getLocationOnScreen(locationOnScreen);
        }

        // Uses raw screen coordinates because the touched child moves and rotates during the
        // gesture, which would shift its local coordinates.
        int x = (int) (event.getRawX() - locationOnScreen[0]);
        int y = (int) (event.getRawY() - locationOnScreen[1]);

        return new Point(x, y);
    }

    /**
     * Built from layout position and size, which setRotation leaves unchanged, so the center stays
     * fixed while the sticker rotates.
     */
    private Point getStickerCenter() {
        int cx = stickerLayout.getLeft() + stickerLayout.getWidth() / 2;
        int cy = stickerLayout.getTop() + stickerLayout.getHeight() / 2;
        return new Point(cx, cy);
    }

    /**
     * Distance cut to two decimals: (0,0) to (3,4) gives 5.0, and (0,0) to (1,1) gives 1.41.
     */
    private static float pointDistance(Point from, Point to) {
        int w = (from.x - to.x) * (from.x - to.x);
        int h = (from.y - to.y) * (from.y - to.y);
        double d = Math.sqrt((float) (w + h));
        return (int) (d * 100.0) / 100.0f;
    }

    /**
     * Distance between the first two pointers in the view's coordinates; fewer than two pointers
     * gives 0.
     */
    private static float pointerSpan(MotionEvent to) {
        if (to == null || to.getPointerCount() < 2) {
            return 0;
        }
        float x = Math.abs(to.getX(0) - to.getX(1));
        float y = Math.abs(to.getY(0) - to.getY(1));
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    /**
     * Gives the display area's position and size in page pixels divided by the page's shorter
     * side. For example, on a 1080x1920 page with a 540x540 area at (270, 540), the result is
     * 0.25, 0.5, 0.75, 1.0. Rotation is not included and is reported separately; if either layout
     * is null the rectangle stays empty.
     */
    private RectF computeTextRect() {
        if (normalizedRect == null) {
            normalizedRect = new RectF();
        } else {
            normalizedRect.setEmpty();
        }

        if (stickerLayout != null && displayLayout != null) {
            final int l = stickerLayout.getLeft() + displayLayout.getLeft();
            final int t = stickerLayout.getTop() + displayLayout.getTop();

            final int w = displayLayout.getWidth();
            final int h = displayLayout.getHeight();

            final int d = Math.min(getWidth(), getHeight());

            normalizedRect.left = l * 1.0f / d;
            normalizedRect.top = t * 1.0f / d;
            normalizedRect.right = normalizedRect.left + w * 1.0f / d;
            normalizedRect.bottom = normalizedRect.top + h * 1.0f / d;
        }

        return normalizedRect;
    }

    /**
     * Callbacks for every user action on the page; each one receives this page and the StickerData
     * set through setStickerData.
     */
    public interface OnControlClickListener {
        void onDeleteClicked(StickerPage page, StickerData sticker);

        void onImgTouched(StickerPage page, StickerData sticker);

        void onImgClicked(StickerPage page, StickerData sticker);

        void onTextClicked(StickerPage page, StickerData sticker);

        void onStickerFlipHorizontal(StickerPage page, StickerData sticker);

        void onStickerFlipVertical(StickerPage page, StickerData sticker);

        void onStickerChanged(StickerPage page, StickerData sticker, RectF textRect, float rotation);

        void onCoverHide(StickerPage page, StickerData sticker);
    }

    /**
     * Drives the corner zoom handle: dragging it away from or toward the sticker center scales the
     * sticker by the change in distance and rotates it by the change in angle.
     */
    class ZoomTouchListener implements View.OnTouchListener {

        /**
         * Cached on the first touch down; afterwards these same objects are changed and set back
         * on their views.
         */
        private FrameLayout.LayoutParams stickerParams;
        private RelativeLayout.LayoutParams displayParams;
        private RelativeLayout.LayoutParams bgParams;
        private RelativeLayout.LayoutParams zoomParams;
        /**
         * Id of the finger that started the gesture; moves by any other first pointer are ignored.
         */
        int pointerId = -1;
        Point center;
        Point downPoint;
        int startWidth;
        int startHeight;
        int startLeft;
        int startTop;
        double lastAngle;
        int startRotation;
        private Bitmap snapshot;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (loading || isCover) {
                // Swallows the touch so a disabled handle does nothing at all.
                return true;
            }
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A non-local sticker ignores the down, and the move and up cases make the
                    // same check, so the whole gesture is a no-op.
                    if (!isLocal) {
                        break;
                    }
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        zoomParams = (RelativeLayout.LayoutParams) zoomTag.getLayoutParams();
                    }
                    downPoint = getTouchPoint(event);
                    startWidth = displayParams.width;
                    startHeight = displayParams.height;
                    startLeft = stickerParams.leftMargin;
                    startTop = stickerParams.topMargin;
                    // Stored as an int, so any fraction of a degree from earlier rotations is
                    // dropped when a new gesture starts.
                    startRotation = (int) stickerLayout.getRotation();
                    center = getStickerCenter();
                    // During the gesture the live text is swapped for a snapshot image, which is
                    // cheaper to move and scale; it is swapped back and the snapshot recycled on
                    // up or cancel.
                    if (isText) {
                        snapshot = BTBitmapUtils.getBitmapFromView(textView);
                        textView.setVisibility(GONE);
                        zoomCover.setImageBitmap(snapshot);
                        zoomCover.setVisibility(VISIBLE);
                    }
                    pointerId = event.getPointerId(0);

                    // Stops parent views, such as a pager, from taking over the gesture once it
                    // has started.
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                    requestDisallowInterceptTouchEvent(false);
                    if (isText && isLocal) {
                        textView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);
                        if (snapshot != null && !snapshot.isRecycled()) {
                            snapshot.recycle();
                            snapshot = null;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (!isLocal || pointerId != event.getPointerId(0)) {
                        break;
                    }

                    Point srcPoint = center;
                    Point on = downPoint;
                    Point to = getTouchPoint(event);
                    // Ignores moves under 5 px on both axes from the down point, which also keeps
                    // the angle math away from near-zero vectors.
                    if (Math.abs(to.x - on.x) < 5 && Math.abs(to.y - on.y) < 5) {
                        // change small
                        return true;
                    }
                    // Scale is the ratio of distances from the center. For example, with the
                    // center at (500,500), a down at (600,500) gives d1 = 100, and a move to
                    // (500,650) gives d2 = 150, a scale of 1.5, so 300x200 becomes 450x300.
                    float d1 = pointDistance(srcPoint, on);
                    float d2 = pointDistance(srcPoint, to);
                    float scale = d2 / d1;
                    int newW = (int) (startWidth * scale);
                    int newH = (int) (startHeight * scale);
                    // Stops at the larger screen side, leaving the last accepted size in place.
                    if (newW > Math.max(screenWidth, screenHeight) || newH > Math.max(screenWidth, screenHeight)) {
                        return true;
                    }

                    // keep the sticker larger than the zoom handle
                    int minLimit = zoomParams == null || zoomParams.width <= 0 ? 100 : zoomParams.width;
                    if (Math.min(newW, newH) <= minLimit) {
                        return true;
                    }

                    displayParams.width = newW;
                    displayParams.height = newH;
                    displayLayout.setLayoutParams(displayParams);

                    // Rebuilds the same nesting as layoutSticker, centered on the center taken at
                    // touch down, so the sticker grows and shrinks around a fixed point.
                    int width = newW + MARGIN_DISPLAY * 2;
                    int height = newH + MARGIN_DISPLAY * 2;
                    bgParams.width = width;
                    bgParams.height = height;
                    stickerBg.setLayoutParams(bgParams);

                    int parentWidth = width + deleteTag.getMeasuredWidth();
                    int parentHeight = height + deleteTag.getMeasuredHeight();

                    int left = srcPoint.x - parentWidth / 2;
                    int top = srcPoint.y - parentHeight / 2;
                    stickerParams.leftMargin = left;
                    stickerParams.topMargin = top;
                    stickerParams.width = parentWidth;
                    stickerParams.height = parentHeight;
                    stickerLayout.setLayoutParams(stickerParams);

                    // The dot product over the product of lengths gives the cosine of the angle
                    // between the down vector and the current vector; acos returns 0 to 180
                    // degrees. In the example above, (100,0) and (0,150) give a cosine of 0, or 90
                    // degrees.
                    double cosValue = ((on.x - srcPoint.x) * (to.x - srcPoint.x) + (on.y - srcPoint
                            .y) * (to.y - srcPoint.y)) / (d1 * d2);
                    double angle = Math.acos(cosValue) * 180 / Math.PI;

                    // acos gives NaN when the cosine falls outside -1 to 1, for instance through
                    // the rounded distances; the angle then snaps to 0 or 180, whichever is nearer
                    // the last angle.
                    if (Double.isNaN(angle)) {
                        // 2 points on the same line
                        angle = (lastAngle >= 90.0 && lastAngle <= 270.0) ? 180.0 : 0;
                    } else {
                        // Cross-product sign test that extends the angle to a full turn. In the
                        // example, 150 * 100 is not less than 0 * 0, so 90 stays and the sticker
                        // turns clockwise, matching the finger on a y-down screen.
                        if ((to.y - srcPoint.y) * (on.x - srcPoint.x)
                                < (on.y - srcPoint.y) * (to.x - srcPoint.x)) {
                            angle = 360 - angle;
                        }
                    }
                    lastAngle = angle;
                    // Added to the rotation at touch down, not to the last move, so the angle
                    // never builds up errors across moves.
                    float rotation = (float) (startRotation + angle) % 360;
                    stickerLayout.setRotation(rotation);
                    StickerPage.this.rotation = rotation;

                    // adjust text layout
                    updateTextLayout();

                    if (controlClickListener != null) {
                        controlClickListener.onStickerChanged(StickerPage.this, stickerData,
                                computeTextRect(), rotation);
                    }
                }
                break;
                case MotionEvent.ACTION_UP:
                    if (!isLocal) {
                        break;
                    }
                    requestDisallowInterceptTouchEvent(false);
                    // Decodes again in the background now that the final size is known;
                    // decodeStickerImage itself skips the work unless the sticker has grown
                    // enough.
                    decodeStickerImage();

                    if (isText) {
                        textView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);
                        if (snapshot != null && !snapshot.isRecycled()) {
                            snapshot.recycle();
                            snapshot = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Moves the sticker with one finger and scales it about its center with a second finger;
     * rotation is left to the zoom handle.
     */
    class DragTouchListener implements View.OnTouchListener {
        FrameLayout.LayoutParams stickerParams;
        RelativeLayout.LayoutParams displayParams;
        RelativeLayout.LayoutParams bgParams;
        Point downPoint;
        int stickerStartLeft;
        int stickerStartTop;
        int displayStartWidth;
        int displayStartHeight;
        Point pinchCenter;
        float pinchStartSpan;
        private Bitmap snapshot;
        /**
         * Only a drag can turn into a pinch. Lifting either tracked finger returns to none, and
         * nothing moves again until a new down.
         */
        int modeNone = 0;
        int modeDrag = 1;
        int modePinch = 2;
        int mode = modeNone;
        int pointer1Id = -1;
        int pointer2Id = -1;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Loading swallows the touch. Cover mode returns false so the container's click
            // listener receives the tap instead.
            if (loading) {
                return true;
            }
            if (isCover) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mode = modeDrag;
                    if (stickerParams == null) {
                        stickerParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        bgParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        displayParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                    }
                    // Takes the laid-out size, not the layout params, as the base for pinch
                    // scaling.
                    displayStartWidth = displayLayout.getWidth();
                    displayStartHeight = displayLayout.getHeight();
                    stickerStartLeft = stickerParams.leftMargin;
                    stickerStartTop = stickerParams.topMargin;
                    downPoint = getTouchPoint(event);

                    if (controlClickListener != null) {
                        controlClickListener.onImgTouched(StickerPage.this, stickerData);
                    }

                    if (isText) {
                        snapshot = BTBitmapUtils.getBitmapFromView(textView);
                        textView.setVisibility(GONE);
                        zoomCover.setImageBitmap(snapshot);
                        zoomCover.setVisibility(VISIBLE);
                    }
                    pointer1Id = event.getPointerId(0);

                    requestDisallowInterceptTouchEvent(true);
                }
                break;
                case MotionEvent.ACTION_UP: {
                    mode = modeNone;
                    // A release within 10 px of the down point on a focused text sticker counts as
                    // a tap on the text; onImgClicked still follows for every release.
                    if (controlShown && isText && controlClickListener != null) {
                        Point newPoint = getTouchPoint(event);
                        if (Math.abs(newPoint.x - downPoint.x) < 10 && Math.abs(newPoint.y - downPoint.y) < 10) {
                            controlClickListener.onTextClicked(StickerPage.this, stickerData);
                        }
                    }

                    if (controlClickListener != null) {
                        controlClickListener.onImgClicked(StickerPage.this, stickerData);
                    }
                    if (isText) {
                        textView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);

                        if (snapshot != null && !snapshot.isRecycled()) {
                            snapshot.recycle();
                            snapshot = null;
                        }

                        pointer1Id = -1;
                        pointer2Id = -1;

                        requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
                // A second finger during a drag starts a pinch from the current center and finger
                // span; fingers added during a pinch are ignored.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (mode != modeNone && mode != modePinch) {
                        mode = modePinch;
                        pinchCenter = getStickerCenter();
                        pinchStartSpan = pointerSpan(event);
                        pointer2Id = event.getPointerId(1);
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // The pointer that went up is found by its action index, so lifting either
                    // tracked finger ends the current mode.
                    int pointerId = event.getPointerId(event.getActionIndex());
                    if (pointerId == pointer1Id) {
                        pointer1Id = -1;
                        mode = modeNone;
                    } else if (pointerId == pointer2Id) {
                        pointer2Id = -1;
                        mode = modeNone;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (mode == modeDrag) {
                        Point to = getTouchPoint(event);
                        float offsetX = to.x - downPoint.x;
                        float offsetY = to.y - downPoint.y;
                        // Ignores moves under 5 px on both axes so a tap does not nudge the
                        // sticker.
                        if (Math.abs(offsetX) < 5 && Math.abs(offsetY) < 5) {
                            // move small
                            return true;
                        }

                        int parentWidth = StickerPage.this.getWidth();
                        int parentHeight = StickerPage.this.getHeight();

                        int left = (int) (stickerStartLeft + offsetX);
                        int top = (int) (stickerStartTop + offsetY);

                        final int CORNER_SIZE = deleteTag.getMeasuredWidth();

                        // Keeps at least one handle width of the container inside the page on each
                        // edge. For example, a 380 px wide container with a 40 px handle on a 1080
                        // px page may sit anywhere from -340 to 1040 on the x axis.
                        if (left < CORNER_SIZE - stickerParams.width) {
                            left = CORNER_SIZE - stickerParams.width;
                        } else if (left > parentWidth - CORNER_SIZE) {
                            left = parentWidth - CORNER_SIZE;
                        }

                        if (top < CORNER_SIZE - stickerParams.height) {
                            top = CORNER_SIZE - stickerParams.height;
                        } else if (top > parentHeight - CORNER_SIZE) {
                            top = parentHeight - CORNER_SIZE;
                        }

                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerLayout.setLayoutParams(stickerParams);

                        if (controlClickListener != null) {
                            controlClickListener.onStickerChanged(StickerPage.this, stickerData,
                                    computeTextRect(), rotation);
                        }
                    } else if (mode == modePinch) {
                        float currentSpan = pointerSpan(event);
                        // For example, a start span of 200 and a current span of 300 give 1.5. A
                        // start span of 0 yields an infinite or NaN scale that ends up either
                        // above the cap or at 0, so the step is rejected.
                        float scale = currentSpan / pinchStartSpan;
                        int newWidth = (int) (scale * displayStartWidth);
                        int newHeight = (int) (scale * displayStartHeight);
                        if (newWidth > Math.max(screenWidth, screenHeight)
                                || newHeight > Math.max(screenWidth, screenHeight)) {
                            return true;
                        }

                        // smallest allowed sticker size
                        final int SCALE_MIN = 100;
                        if (Math.min(newWidth, newHeight) <= SCALE_MIN) {
                            return true;
                        }

                        displayParams.width = newWidth;
                        displayParams.height = newHeight;
                        displayLayout.setLayoutParams(displayParams);

                        int width = newWidth + MARGIN_DISPLAY * 2;
                        int height = newHeight + MARGIN_DISPLAY * 2;
                        bgParams.width = width;
                        bgParams.height = height;
                        stickerBg.setLayoutParams(bgParams);

                        int parentWidth = width + deleteTag.getMeasuredWidth();
                        int parentHeight = height + deleteTag.getMeasuredHeight();

                        // Centered on the center taken when the pinch began, the same recentering
                        // the zoom handle uses.
                        int left = pinchCenter.x - parentWidth / 2;
                        int top = pinchCenter.y - parentHeight / 2;
                        stickerParams.leftMargin = left;
                        stickerParams.topMargin = top;
                        stickerParams.width = parentWidth;
                        stickerParams.height = parentHeight;
                        stickerLayout.setLayoutParams(stickerParams);

                        // Pinching changes only the size, so the text box is placed again and the
                        // rotation stored earlier is reported unchanged.
                        updateTextLayout();

                        if (controlClickListener != null) {
                            controlClickListener.onStickerChanged(StickerPage.this, stickerData,
                                    computeTextRect(), rotation);
                        }
                    }
                }
                break;
                default: {
                    // Only a cancel restores the live text and recycles the snapshot; every other
                    // unhandled action still lets parents intercept again.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL && isText) {
                        textView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);
                        if (snapshot != null && !snapshot.isRecycled()) {
                            snapshot.recycle();
                            snapshot = null;
                        }
                    }
                    requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            return true;
        }
    }
}
