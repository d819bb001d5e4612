/*
 * Shows one sticker, either an image or a text box, that the user can drag, pinch, resize and
 * rotate inside this FrameLayout. Nesting sets the geometry: displayLayout holds the content,
 * stickerBg is MARGIN_DISPLAY larger on every side, and stickerLayout adds one control icon's
 * measured size in each dimension for the delete, flip and zoom icons. Setters such as
 * setImageInitDimen, setMargin, setIsText and setTextRect must run before the first measure,
 * because layout from them happens only once there, unless recover has already restored saved
 * params. The two touch listeners rewrite these layout params and the rotation and report through
 * OnControlClickListener. getStickerInfoParams captures the state that recover later puts back.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.sticker.StickerInfoParams;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.BPViewUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TSize;

public class StickerPage extends FrameLayout {

    /**
     * Static, so every instance shares it; each constructor reassigns it to ScaleUtils.scale(10)
     * in findViews. It is the gap added on each side between the content area and the background
     * frame.
     */
    public static int MARGIN_DISPLAY;//剪裁区域与显示区域之间的边距

    View stickerBg;
    public RelativeLayout stickerLayout, displayLayout;
    public ImageView deleteTag, flipTagV, flipTagH, stickerImg, zoomTag;
    ImageView zoomCover;
    AutoResizeTextView resizeTextView;
    /**
     * Once recover sets this, onMeasure skips applyMeasuredSize, so restored layout params are not
     * replaced by ones computed from the initial image size.
     */
    private boolean recovered;
    /**
     * Set by setScreenDimen. The larger of the two caps zoom sizes, and both are the fit target
     * for reloads. While both are zero, every zoom step is rejected, because any positive width
     * exceeds max(0, 0).
     */
    int screenWidth, screenHeight;//屏幕宽高
    /**
     * Starts as the size given to setImageInitDimen. loadStickerImageAsync later replaces it with
     * the size it last loaded, and that size becomes the base for the 1.5x reload threshold.
     */
    int imageInitWidth, imageInitHeight;//原始（缩放前）贴图的宽高
    boolean controlShown;//是否显示控制元素，包括删除、翻转、缩放。并非指控制显示整个页面
    /**
     * Set true by every icon click and every touch event on either listener, and cleared only by
     * getStickerInfoParams. It starts true, so hasChange reports a change before the first
     * snapshot.
     */
    private boolean hasChanged = true;//是否有变化（精确到某个控制动作）

    /**
     * When true, both touch listeners return false before touching any state. The delete and flip
     * click listeners still fire.
     */
    public boolean disallowAllTouch = false;//控制所有的触摸事件

    private boolean centered = false;
    /**
     * Only positive values are used by layoutSticker. Zero or a negative value places that edge at
     * 0.
     */
    private int marginLeft = 0, marginTop = 0;//位移，用于定位
    /**
     * Kept fully opaque by setTextColor and reapplied to the text view by setStickerText.
     */
    private int textColor = 0;//文字的颜色

    private OnControlClickListener controlClickListener;
    private boolean isText;//贴纸是图片还是文字
    /**
     * Holds fractions of the display area, which layoutText multiplies by the display width and
     * height. A left of 0.1 on a 300 px wide area gives 30 px.
     */
    private RectF textRect;//显示文字的区域范围
    private String stickerText;//文字贴纸中的文字
    /**
     * Set true by setStickerText and not cleared anywhere in this class.
     */
    public boolean isStickerTextChanged = false;

    /**
     * Only the suffix picks the decoder: a path ending in "png" goes to BitmapFactory, one ending
     * in "svg" goes to TBitmap. While it is null, loadStickerImageAsync loads nothing.
     */
    private String svgPath;//图片贴纸的文件路径（SVG或PNG）
    /**
     * Makes applyMeasuredSize lay out the sticker at most once. recover also sets it, so a
     * restored sticker is never laid out again from scratch.
     */
    private boolean initialized;//标志view是否被初始化完毕
    /**
     * In degrees. Written by the zoom handle and by recover, and kept in step with stickerLayout's
     * own rotation.
     */
    private float rotation;//旋转角度


    /**
     * One listener is shared by the delete icon and both flip icons and tells them apart by view
     * id. Delete only notifies the callback. Each flip mirrors the sticker first and then reports
     * onStickerChanged.
     */
    private OnClickListener tagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            hasChanged = true;
            if (id == R.id.iv_delete_tag) {
                if (controlClickListener != null) {
                    controlClickListener.onDeleteClicked();
                }
            } else if (id == R.id.iv_flip_tag_vert) {
                flipSticker(false);
                if (controlClickListener != null) {
                    controlClickListener.onStickerChanged();
                }
            } else if (id == R.id.iv_flip_tag_hori) {
                flipSticker(true);
                if (controlClickListener != null) {
                    controlClickListener.onStickerChanged();
                }
            }
        }
    };
    /**
     * Toggled by flipSticker. layoutText reads them to mirror the text area, and
     * loadStickerImageAsync reads them to flip a freshly loaded bitmap the same way.
     */
    public boolean horiFlipped = false, vertFlipped = false;

    public StickerPage(Context context) {
        this(context, null);
    }

    /**
     * Inflates the sticker layout into this view and wires the listeners. Every setter
     * dereferences these child views, so nothing works before this runs.
     */
    public StickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bp_sticker_page, this, true);
        findViews();
    }

    void findViews() {
        deleteTag = (ImageView) findViewById(R.id.iv_delete_tag);
        flipTagV = (ImageView) findViewById(R.id.iv_flip_tag_vert);
        flipTagH = (ImageView) findViewById(R.id.iv_flip_tag_hori);
        zoomTag = (ImageView) findViewById(R.id.iv_zoom_tag);
        stickerLayout = (RelativeLayout) findViewById(R.id.stickerLayout);
        stickerBg = findViewById(R.id.stickerBg);
        displayLayout = (RelativeLayout) findViewById(R.id.displayLayout);
        stickerImg = (ImageView) findViewById(R.id.iv_tag);
        resizeTextView = (AutoResizeTextView) findViewById(R.id.resizeText);
        zoomCover = (ImageView) findViewById(R.id.zoom_cover);

        deleteTag.setOnClickListener(tagClickListener);
        flipTagV.setOnClickListener(tagClickListener);
        flipTagH.setOnClickListener(tagClickListener);

        // Scaled once per instance and stored in the shared static field.
        MARGIN_DISPLAY = ScaleUtils.scale(10);

        // The zoom icon resizes and rotates with one finger, while the sticker body handles
        // dragging and pinching.
        zoomTag.setOnTouchListener(new StickerZoomListener());
        stickerLayout.setOnTouchListener(new StickerDragListener());
    }

    public void setOnControlClickListener(OnControlClickListener controlClickListener) {
        this.controlClickListener = controlClickListener;
    }

    public void setDisallowAllTouch(boolean disallowAllTouch) {
        this.disallowAllTouch = disallowAllTouch;
    }

    public boolean getIsText() {
        return isText;
    }

    /**
     * With false, only the flag is stored and the text view's visibility is left as it is. With
     * true, the view shows the placeholder string and, after the next layout pass,
     * recreateTextView pins its size. It has to wait for pre-draw because the view's width and
     * height are still zero before layout.
     */
    public void setIsText(boolean isText) {
        this.isText = isText;
        if (!isText) {
            return;
        }
        resizeTextView.setVisibility(View.VISIBLE);
        resizeTextView.setText(R.string.sticker_input_text);
        runOnPreDraw(resizeTextView, new Runnable() {

            @Override
            public void run() {
                recreateTextView();
            }
        });
    }

    public void setTextRect(RectF rect) {
        textRect = rect;
    }

    /**
     * Drops the alpha byte and forces full opacity, so 0x80FF0000 becomes 0xFFFF0000. The result
     * is kept in textColor for later setStickerText calls.
     */
    public void setTextColor(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = (color & 0x0000ff);
        textColor = Color.argb(0xff, r, g, b);
        resizeTextView.setTextColor(textColor);
    }

    private int toOpaqueColor(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = (color & 0x0000ff);
        return Color.argb(0xff, r, g, b);
    }

    /**
     * Switches the text paint to STROKE, so glyphs are drawn as outlines of the given width. The
     * view's color becomes the stroke color, forced opaque, but textColor is left unchanged, so a
     * later setStickerText puts textColor back.
     */
    public void setTextStroke(int width, int color) {
        AutoResizeTextView textView = resizeTextView;
        if (textView != null) {
            TextPaint paint = textView.getPaint();
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            textView.setTextColor(toOpaqueColor(color));
        }
    }

    public void setTextShadow(int dx, int dy, int color, int radius) {
        AutoResizeTextView textView = resizeTextView;
        if (textView != null) {
            // setShadowLayer takes the radius first, then the offsets, so the arguments are
            // reordered here.
            textView.setShadowLayer(radius, dx, dy, toOpaqueColor(color));
        }
    }

    /**
     * Reapplies textColor along with the new text, so a stroke color set earlier is replaced. The
     * size is then re-pinned at the next pre-draw.
     */
    public void setStickerText(String text) {
        stickerText = text;
        resizeTextView.setVisibility(View.VISIBLE);
        resizeTextView.setTextColor(textColor);
        resizeTextView.setText(stickerText);
        runOnPreDraw(resizeTextView, new Runnable() {
            @Override
            public void run() {
                recreateTextView();
            }
        });
        isStickerTextChanged = true;
    }

    public String getStickerText() {
        return stickerText;
    }

    /**
     * 0 centers the text, 1 aligns it left and centers it vertically, and any other value falls
     * back to center.
     */
    public void setTextGravity(int align) {
        AutoResizeTextView textView = resizeTextView;
        if (textView == null) {
            return;
        }
        switch (align) {
            case 0:
                textView.setGravity(Gravity.CENTER);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Lets outside code raise the same callback that a short tap on the text raises.
     */
    public void doTextClick() {
        if (controlClickListener != null) {
            controlClickListener.onTextClicked();
        }
    }

    public void setStickerImage(Bitmap bmp) {
        if (stickerImg != null) {
            stickerImg.setImageBitmap(bmp);

        }
    }

    /**
     * Runs the action once, at the next pre-draw of the view, after layout has given it a real
     * size. The listener removes itself, and returning true lets that frame draw normally.
     */
    private static void runOnPreDraw(final View view, final Runnable action) {

        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                action.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * 按文字控件当前的大小固定其布局，并重新设置字体大小
     */
    protected void recreateTextView() {

        // Reads the size the text view currently has, so it only gives useful values after layout,
        // which is why callers go through runOnPreDraw.
        int width = resizeTextView.getWidth();
        int height = resizeTextView.getHeight();

        // Pins that size as exact layout params, so later text changes no longer resize the view.
        // Only the font size is recomputed.
        resizeTextView.setEnableSizeCache(true);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) resizeTextView.getLayoutParams();
        tvParams.width = width;
        tvParams.height = height;
        resizeTextView.setLayoutParams(tvParams);
        resizeTextView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        // The height in pixels is passed as an sp value and converted to pixels with the display
        // metrics. A height of 60 at a scaled density of 2 requests 120 px.
        resizeTextView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, height,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure runs first, so children such as deleteTag have measured sizes by
        // the time layoutSticker reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!recovered) {
            applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Needs layout params, so it does nothing until the view is attached to a parent. The size
     * given by the measure spec is used only for MATCH_PARENT; any other setting is taken directly
     * from the layout params.
     */
    private void applyMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params  = getLayoutParams();
        if (params != null && !initialized) {
            initialized = true;
            int width, height;
            if (params.width == LayoutParams.MATCH_PARENT) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }else{
                width = getLayoutParams().width;
            }
            if (params.height == LayoutParams.MATCH_PARENT) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }else{
                height = getLayoutParams().height;
            }

            layoutSticker(width, height);
        }
    }

    /**
     * 设置贴纸的起始放置坐标
     */
    public void setMargin(int marginLeft, int marginTop) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
    }

    /**
     * Takes the content size from stickerBg's params, which setImageInitDimen set. For a 200x100
     * image with MARGIN_DISPLAY 20 and a 40 px icon, display is 200x100, the frame 240x140 and the
     * outer box 280x180. Centered in a 1080x1920 parent, that gives margins of 400 and 870 before
     * the icon offset. The frame params grow on every call, which is why initialized limits this
     * to one run.
     */
    private void layoutSticker(int parentWidth, int parentHeight) {
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        int deleteTagSize = deleteTag.getMeasuredWidth();

        RelativeLayout.LayoutParams displayLayoutParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
        displayLayoutParams.width = bgLayoutParams.width;
        displayLayoutParams.height = bgLayoutParams.height;

        bgLayoutParams.width += MARGIN_DISPLAY * 2;
        bgLayoutParams.height += MARGIN_DISPLAY * 2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
        layoutParams.width = bgLayoutParams.width + deleteTagSize;
        layoutParams.height = bgLayoutParams.height + deleteTagSize;
        int leftMargin = 0, topMargin = 0;
        if (centered) {
            leftMargin = parentWidth / 2 - layoutParams.width / 2;
            topMargin = parentHeight / 2 - layoutParams.height / 2;
        }else{
            if (marginLeft > 0) {
                leftMargin = marginLeft;
            }
            if (marginTop > 0) {
                topMargin = marginTop;
            }
        }

        // Half the icon size is subtracted, so a requested left of 100 with a 40 px icon becomes a
        // left margin of 80.
        layoutParams.leftMargin = leftMargin - deleteTagSize / 2;
        layoutParams.topMargin = topMargin - deleteTagSize / 2;
        stickerLayout.setLayoutParams(layoutParams);
        stickerBg.setLayoutParams(bgLayoutParams);
        displayLayout.setLayoutParams(displayLayoutParams);

        // Runs after the display size is set, because the text area is scaled from it.
        layoutText();
    }

    /**
     * Does nothing for image stickers or when no text area was set. For a 300 px wide area with a
     * left of 0.1 and a right of 0.5, the text spans 30 to 150. Flipped horizontally, its left
     * margin becomes 300 - 150 = 150 with the same 120 px width. zoomCover copies this box so the
     * snapshot shown during gestures covers the text exactly.
     */
    private void layoutText() {
        if (!isText || textRect == null) {
            return;
        }
        RelativeLayout.LayoutParams displayLayoutParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) resizeTextView.getLayoutParams();
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) zoomCover.getLayoutParams();
        int width = displayLayoutParams.width;
        int height = displayLayoutParams.height;
        int left = (int) (textRect.left * width);
        int top = (int) (textRect.top * height);
        int right = (int) (textRect.right * width);
        int bottom = (int) (textRect.bottom * height);

        textLayoutParams.leftMargin = horiFlipped ? width - right : left;
        textLayoutParams.topMargin = vertFlipped ? height - bottom : top;
        textLayoutParams.width = right - left;
        textLayoutParams.height = bottom - top;
        resizeTextView.setLayoutParams(textLayoutParams);
        resizeTextView.setPadding(ScaleUtils.scale(10), 0, ScaleUtils.scale(10), 0);

        coverLayoutParams.leftMargin = textLayoutParams.leftMargin;
        coverLayoutParams.topMargin = textLayoutParams.topMargin;
        coverLayoutParams.width = textLayoutParams.width;
        coverLayoutParams.height = textLayoutParams.height;
        zoomCover.setLayoutParams(coverLayoutParams);
    }

    /**
     * The flag flips even when there is no image, so layoutText and later reloads still mirror.
     * The drawable is cast to BitmapDrawable. The flipped copy replaces the image only when the
     * flip succeeds. Flipping twice on one axis restores the original.
     */
    public void flipSticker(boolean isHori) {
        if (isHori){
            horiFlipped = !horiFlipped;
        }else {
            vertFlipped = !vertFlipped;
        }

        if (stickerImg != null) {
            Drawable d = stickerImg.getDrawable();
            if (d != null) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (bmp != null) {
                    Bitmap flip = BPBitmapUtils.flip(bmp,
                            isHori ? BitmapUtils.Direction.HORIZONTAL : BitmapUtils.Direction.VERTICAL);
                    if (flip != null) {
                        stickerImg.setImageBitmap(flip);
                    }
                }
            }
        }
        layoutText();
    }

    /**
     * 获取贴纸完成时的旋转角度
     */
    public float getStickerRotation() {
        // Java's float remainder keeps the sign of the dividend, so 370 returns 10 and -30 stays
        // -30.
        return rotation % 360;
    }

    /**
     * 设置贴纸的旋转角度
     */
    private void setCustomRotation(float rotation) {
        // Writes the field and the view rotation together, so getStickerRotation and the view
        // agree after a recover.
        this.rotation = rotation;
        stickerLayout.setRotation(rotation);
    }

    public boolean getControlShown() {
        return controlShown;
    }

    /**
     * 是否显示控制按钮栏，包括背景框、删除、翻转、缩放
     * 不控制整个页面的显示/隐藏，只控制按钮栏的显示/隐藏
     */
    public void showControl(boolean show) {
        // INVISIBLE, not GONE, so hidden controls keep their space and the sticker's layout does
        // not shift when they are toggled.
        controlShown = show;
        stickerBg.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        deleteTag.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        flipTagV.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        flipTagH.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        zoomTag.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSVG(String svgPath) {
        this.svgPath = svgPath;
    }

    /**
     * Sets the base for the reload threshold and writes the size into stickerBg's params, where
     * layoutSticker reads it as the content size on the first measure.
     */
    public void setImageInitDimen(int width, int height) {
        imageInitWidth = width;
        imageInitHeight = height;
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
        bgLayoutParams.width = width;
        bgLayoutParams.height = height;
        stickerBg.setLayoutParams(bgLayoutParams);
    }

    /**
     * 设置图片触摸消息回调接口
     */
    public interface OnControlClickListener {
        void onImgClicked();

        void onImgTouched();

        void onTextClicked();

        void onDeleteClicked();

        void onStickerChanged();
    }

    /**
     * Handles gestures on the sticker body: one finger drags, and a second finger switches to a
     * pinch zoom around the sticker's center. The layout params are cached on the first down and
     * are the same objects the views hold, so changing them and calling setLayoutParams updates
     * the views.
     */
    class StickerDragListener implements OnTouchListener {

        int MODE_NONE = 0;
        int MODE_DRAG = 1;
        int MODE_ZOOM = 2;
        FrameLayout.LayoutParams stickerLayoutParams;
        RelativeLayout.LayoutParams bgLayoutParams, displayLayoutParams;
        int mode = MODE_NONE;
        /**
         * startRawX and startRawY are screen coordinates, used only to hit-test the text view.
         * downPoint is in this page's coordinates.
         */
        float startRawX, startRawY, startDistance;
        Point downPoint, centerPoint;
        int startLeftMargin, startTopMargin, displayWidth, displayHeight;
        int pointerId1 = -1, pointerId2 = -1;
        private Bitmap pressedBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (disallowAllTouch) {
                return false;
            }
            hasChanged = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;

                    if (stickerLayoutParams == null) {
                        stickerLayoutParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        bgLayoutParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        displayLayoutParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                    }

                    // The pinch baseline is captured at the first down, not when the second finger
                    // lands.
                    displayWidth = displayLayout.getWidth();
                    displayHeight = displayLayout.getHeight();

                    startLeftMargin = stickerLayoutParams.leftMargin;
                    startTopMargin = stickerLayoutParams.topMargin;

                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    // Drag offsets are measured from this point.
                    downPoint = getTouchPoint(event);
                    if (controlClickListener != null) {
                        controlClickListener.onImgTouched();
                    }

                    // During the gesture the text view is swapped for a snapshot in zoomCover,
                    // which layoutText keeps aligned with the text area. ACTION_UP or
                    // ACTION_CANCEL restores the text view and recycles the snapshot.
                    if (isText) {
                        pressedBitmap = BPViewUtils.getBitmapFromView(resizeTextView);
                        resizeTextView.setVisibility(GONE);
                        zoomCover.setImageBitmap(pressedBitmap);
                        zoomCover.setVisibility(View.VISIBLE);
                    }

                    // The first finger's id is recorded so a later ACTION_POINTER_UP can tell
                    // whether a tracked finger lifted.
                    pointerId1 = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN://多点触控
                    // Zoom starts only from drag mode. A third finger during a zoom, or any finger
                    // after a tracked one has lifted, is ignored until the gesture ends.
                    if (mode == MODE_NONE || mode == MODE_ZOOM) {
                        break;
                    }
                    mode = MODE_ZOOM;

                    // The center and spacing are captured once, so each move scales relative to
                    // this moment around a fixed center.
                    centerPoint = getStickerCenter();
                    startDistance = getPointerSpacing(event);
                    pointerId2 = event.getPointerId(1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int actionPointerId = event.getPointerId(event.getActionIndex());

                    // Lifting either tracked finger ends dragging and zooming for the rest of this
                    // touch sequence. Lifting an untracked third finger changes nothing.
                    if (actionPointerId == pointerId1) {
                        pointerId1 = -1;
                        mode = MODE_NONE;
                    } else if (actionPointerId == pointerId2) {
                        pointerId2 = -1;
                        mode = MODE_NONE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        Point touchingPoint = getTouchPoint(event);
                        float deltaX = touchingPoint.x - downPoint.x;
                        float deltaY = touchingPoint.y - downPoint.y;
                        // A 5 px dead zone measured from the down point, not the last move, keeps
                        // small jitter from moving the sticker.
                        if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                            return true;
                        }
                        int parentWidth = getWidth(), parentHeight = getHeight();
                        int leftMargin = (int) (startLeftMargin + deltaX);
                        int topMargin = (int) (startTopMargin + deltaY);
                        int deleteWidth = deleteTag.getMeasuredWidth();
                        // Clamps the outer box so at least one icon width of it stays inside the
                        // page on each edge. With a 1080 px parent, a 280 px box and a 40 px icon,
                        // the left margin stays between -240 and 1040.
                        if (leftMargin < deleteWidth - stickerLayoutParams.width) {
                            leftMargin = deleteWidth - stickerLayoutParams.width;
                        } else if (leftMargin > parentWidth - deleteWidth) {
                            leftMargin = parentWidth - deleteWidth;
                        }
                        if (topMargin < deleteWidth - stickerLayoutParams.height) {
                            topMargin = deleteWidth - stickerLayoutParams.height;
                        } else if (topMargin > parentHeight - deleteWidth) {
                            topMargin = parentHeight - deleteWidth;
                        }

                        stickerLayoutParams.leftMargin = leftMargin;
                        stickerLayoutParams.topMargin = topMargin;
                        stickerLayout.setLayoutParams(stickerLayoutParams);
                        if (controlClickListener != null) {
                            controlClickListener.onStickerChanged();
                        }
                    } else if (mode == MODE_ZOOM) {
                        float distance = getPointerSpacing(event);
                        // The pinch ratio scales the size captured at down. Spacing that grows
                        // from 200 to 300 turns 200x100 into 300x150. A start spacing of zero
                        // leads to a size the checks below reject.
                        int displayWidth = (int) (this.displayWidth * (distance / startDistance));
                        int displayHeight = (int) (this.displayHeight * (distance / startDistance));

                        // A rejected step leaves the previous size in place. Neither side may
                        // exceed the larger screen side, and the smaller side must stay above 100
                        // px.
                        if (displayWidth > Math.max(screenWidth, screenHeight)
                                || displayHeight > Math.max(screenWidth, screenHeight)
                                || Math.min(displayWidth, displayHeight) <= 100) {
                            break;
                        }

                        displayLayoutParams.width = displayWidth;
                        displayLayoutParams.height = displayHeight;
                        displayLayout.setLayoutParams(displayLayoutParams);

                        // Rebuilds the same nesting as layoutSticker, adding the frame margins and
                        // then the icon size. The outer box is re-centered on the center captured
                        // at pointer down, so the sticker grows around its center.
                        displayWidth += MARGIN_DISPLAY * 2;
                        displayHeight += MARGIN_DISPLAY * 2;

                        bgLayoutParams.width = displayWidth;
                        bgLayoutParams.height = displayHeight;
                        stickerBg.setLayoutParams(bgLayoutParams);

                        displayWidth += deleteTag.getMeasuredWidth();
                        displayHeight += deleteTag.getMeasuredHeight();
                        int leftMargin = centerPoint.x - displayWidth / 2;
                        int topMargin = centerPoint.y - displayHeight / 2;

                        stickerLayoutParams.leftMargin = leftMargin;
                        stickerLayoutParams.topMargin = topMargin;
                        stickerLayoutParams.width = displayWidth;
                        stickerLayoutParams.height = displayHeight;
                        stickerLayout.setLayoutParams(stickerLayoutParams);
                        layoutText();
                        if (controlClickListener != null) {
                            controlClickListener.onStickerChanged();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    // Cancel restores the text view, but unlike ACTION_UP it raises no click
                    // callbacks.
                    pointerId1 = pointerId2 = -1;
                    if (isText) {
                        resizeTextView.setVisibility(VISIBLE);
                        zoomCover.setVisibility(GONE);
                        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
                            pressedBitmap.recycle();
                            pressedBitmap = null;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = MODE_NONE;

                    // A tap needs the finger to stay within 10 px of the down point and the down
                    // to land inside the text view, tested with raw screen coordinates.
                    if (controlShown && isText && controlClickListener != null) {
                        Point upPoint = getTouchPoint(event);
                        if (Math.abs(upPoint.x - downPoint.x) < 10
                                && Math.abs(upPoint.y - downPoint.y) < 10
                                && ViewUtils.isTouchInView((int) startRawX, (int) startRawY, resizeTextView)) {
                            controlClickListener.onTextClicked();
                        }
                    }
                    if (controlClickListener != null) {
                        controlClickListener.onImgClicked();
                    }

                    // Image stickers have nothing to restore.
                    if (!isText) {
                        break;
                    }
                    resizeTextView.setVisibility(VISIBLE);
                    zoomCover.setVisibility(GONE);
                    if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
                        pressedBitmap.recycle();
                        pressedBitmap = null;
                    }

                    pointerId1 = pointerId2 = -1;
                    break;
            }
            return true;
        }
    }

    /**
     * Handles the one-finger zoom handle. The finger's distance from the sticker center, relative
     * to its distance at down, sets the scale, and the angle swept around the center sets the
     * rotation added to the rotation at down.
     */
    class StickerZoomListener implements OnTouchListener {

        Point startPoint, centerPoint;
        private FrameLayout.LayoutParams stickerLayoutParams;
        private RelativeLayout.LayoutParams displayLayoutParams, bgLayoutParams, zoomLayoutParams;
        int startWidth, startHeight, startRotation;
        int startLeftMargin, startTopMargin;
        int pointerId = -1;
        double lastAngle;
        private Bitmap pressedBitmap;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (disallowAllTouch) {
                return false;
            }
            hasChanged = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (stickerLayoutParams == null) {
                        stickerLayoutParams = (FrameLayout.LayoutParams) stickerLayout.getLayoutParams();
                        displayLayoutParams = (RelativeLayout.LayoutParams) displayLayout.getLayoutParams();
                        bgLayoutParams = (RelativeLayout.LayoutParams) stickerBg.getLayoutParams();
                        zoomLayoutParams = (RelativeLayout.LayoutParams) zoomTag.getLayoutParams();
                    }

                    startPoint = getTouchPoint(event);
                    startWidth = displayLayoutParams.width;
                    startHeight = displayLayoutParams.height;
                    startLeftMargin = stickerLayoutParams.leftMargin;
                    startTopMargin = stickerLayoutParams.topMargin;
                    // The cast drops fractional degrees from the starting rotation.
                    startRotation = (int) stickerLayout.getRotation();
                    centerPoint = getStickerCenter();

                    if (isText) {
                        pressedBitmap = BPViewUtils.getBitmapFromView(resizeTextView);
                        resizeTextView.setVisibility(GONE);
                        zoomCover.setImageBitmap(pressedBitmap);
                        zoomCover.setVisibility(View.VISIBLE);
                    }
                    pointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only moves of the pointer at index 0 count, and only while its id is still
                    // the one recorded at down.
                    int moveId = event.getPointerId(0);
                    if (pointerId != moveId) {
                        break;
                    }
                    Point gStartPoint = centerPoint, endPoint = startPoint;
                    Point movingPoint = getTouchPoint(event);
                    // A 5 px dead zone around the down point, as in the drag listener.
                    if (Math.abs(movingPoint.x - endPoint.x) < 5 && Math.abs(movingPoint.y - endPoint.y) < 5) {
                        break;
                    }
                    // Both distances are measured from the center captured at down. Moving from
                    // 100 px to 150 px away gives a scale of 1.5.
                    float startDistance = distance(gStartPoint, endPoint);
                    float movingDistance = distance(gStartPoint, movingPoint);
                    float scalePercent = (movingDistance / startDistance);

                    int startWidth = (int) (this.startWidth * scalePercent);
                    int startHeight = (int) (this.startHeight * scalePercent);

                    if (startWidth > Math.max(screenWidth, screenHeight)
                            || startHeight > Math.max(screenWidth, screenHeight)) {
                        break;
                    }

                    // The minimum size is the handle's layout width, or 100 px when that width is
                    // not a positive number, for example for wrap_content.
                    int zoomWidth = zoomLayoutParams != null ? zoomLayoutParams.width : 0;
                    if (zoomWidth <= 0) {
                        zoomWidth = 100;
                    }

                    // A resize that would make the smaller side no larger than that minimum is
                    // dropped, and so is its rotation, because this break comes before the angle
                    // is applied.
                    if (Math.min(startWidth, startHeight) <= zoomWidth) {
                        break;
                    }

                    displayLayoutParams.width = startWidth;
                    displayLayoutParams.height = startHeight;
                    displayLayout.setLayoutParams(displayLayoutParams);

                    startWidth += MARGIN_DISPLAY * 2;
                    startHeight += MARGIN_DISPLAY * 2;

                    bgLayoutParams.width = startWidth;
                    bgLayoutParams.height = startHeight;
                    stickerBg.setLayoutParams(bgLayoutParams);

                    startWidth += deleteTag.getMeasuredWidth();
                    startHeight += deleteTag.getMeasuredHeight();
                    int leftMargin = centerPoint.x - startWidth / 2;
                    int topMargin = centerPoint.y - startHeight / 2;

                    stickerLayoutParams.leftMargin = leftMargin;
                    stickerLayoutParams.topMargin = topMargin;
                    stickerLayoutParams.width = startWidth;
                    stickerLayoutParams.height = startHeight;
                    stickerLayout.setLayoutParams(stickerLayoutParams);

                    // The dot product over the product of lengths gives the cosine of the angle
                    // between the center-to-down and center-to-finger vectors. acos turns it into
                    // 0 to 180 degrees.
                    double cosAngle = (((endPoint.x - gStartPoint.x) * (movingPoint.x - gStartPoint.x)) +
                            ((endPoint.y - gStartPoint.y) * (movingPoint.y - gStartPoint.y)))
                            / (startDistance * movingDistance);

                    double theta = 180 * Math.acos(cosAngle) / Math.PI;

                    // Rounding in distance can push the cosine just past ±1, and acos then returns
                    // NaN. In that case the result snaps to 180 or 0, whichever half the previous
                    // angle was in.
                    if (Double.isNaN(theta)) {
                        if (lastAngle >= 90 && lastAngle <= 270) {
                            theta = 180;
                        } else {
                            theta = 0;
                        }
                    } else {
                        // The sign of the cross product picks the other half-turn, so theta covers
                        // 0 to 360. With the down point 100 px right of center, a finger 100 px
                        // below the center gives 90, while a finger 100 px above gives 360 - 90 =
                        // 270.
                        if ((movingPoint.y - gStartPoint.y) * (endPoint.x - gStartPoint.x)
                                < (endPoint.y - gStartPoint.y) * (movingPoint.x - gStartPoint.x)) {
                            theta = 360 - theta;
                        }
                    }
                    lastAngle = theta;
                    // A start of 300 plus 90 gives 390 % 360 = 30.
                    float targetRotation = (float) (startRotation + theta) % 360;
                    stickerLayout.setRotation(targetRotation);
                    rotation = targetRotation;
                    layoutText();
                    if (controlClickListener != null) {
                        controlClickListener.onStickerChanged();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Runs for image and text stickers alike. It may reload a sharper image for
                    // the new size, decided off the main thread.
                    loadStickerImageAsync();
                    if (!isText) {
                        break;
                    }
                    resizeTextView.setVisibility(VISIBLE);
                    zoomCover.setVisibility(GONE);
                    if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
                        pressedBitmap.recycle();
                        pressedBitmap = null;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Fetched on the first touch and then reused, so touch points are always taken relative to
     * where the page sat at that moment.
     */
    int[] locationOnScreen = null;

    /**
     * Converts raw screen coordinates into this page's coordinates, the same space as the layout
     * margins, whichever child view received the event.
     */
    private Point getTouchPoint(MotionEvent event) {
        if (locationOnScreen == null) {
            locationOnScreen = new int[2];
            getLocationOnScreen(locationOnScreen);
        }
        int x = (int) (event.getRawX() - locationOnScreen[0]);
        int y = (int) (event.getRawY() - locationOnScreen[1]);
        return new Point(x, y);
    }

    /**
     * Built from the laid-out bounds, which setRotation does not change, so the center of a
     * rotated sticker is still correct.
     */
    private Point getStickerCenter() {
        int x = stickerLayout.getLeft() + stickerLayout.getWidth() / 2;
        int y = stickerLayout.getTop() + stickerLayout.getHeight() / 2;
        return new Point(x, y);
    }

    // 两点间距离，保留两位小数
    private static float distance(Point startPoint, Point endPoint) {
        int x = endPoint.x - startPoint.x;
        int y = endPoint.y - startPoint.y;
        return (int) (Math.sqrt((float) (x * x + y * y)) * 100.0) / 100.0F;
    }

    /**
     * Returns 0 for a null event or fewer than two pointers.
     */
    private static float getPointerSpacing(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setScreenDimen(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * The size is kept only when it is strictly smaller than the screen in both dimensions.
     * Otherwise Utils.getFitInSize computes a size that fits the screen.
     */
    private Point fitInScreen(int width, int height) {
        Point result = new Point();
        if (width < screenWidth && height < screenHeight) {
            result.x = width;
            result.y = height;
        }else {
            int[] dimen = Utils.getFitInSize(width, height, screenWidth, screenHeight);
            result.x = dimen[0];
            result.y = dimen[1];
        }
        return result;
    }

    /**
     * 如果贴图当前宽度达到上次加载宽度的1.5倍及以上，
     * 则以当前大小（适配屏幕后）作为目标大小重新加载贴图文件
     */
    void loadStickerImageAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (svgPath != null) {
                    int width, height;
                    width = stickerImg.getWidth();
                    height = stickerImg.getHeight();
                    if (width == 0 || height == 0) {
                        width = stickerImg.getLayoutParams().width;
                        height = stickerImg.getLayoutParams().height;
                    }
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    // 比较如果在初始化大小的1.5倍之内则不加载高清图
                    if (imageInitWidth > 0
                            && width < 1.5f * imageInitWidth) {
                        return;
                    }
                    // The base is raised before decoding, so a failed decode still moves the
                    // threshold up.
                    imageInitWidth = width;
                    imageInitHeight = height;

                    Point size = fitInScreen(width, height);
                    width = size.x;
                    height = size.y;
                    Bitmap bmp = null;
                    try {
                        if (svgPath.endsWith("png")) {
                            BitmapFactory.Options options = BPBitmapUtils.createNativeAllocOptions(true);
                            options.outWidth = width;
                            options.outHeight = height;
                            bmp = BitmapFactory.decodeFile(svgPath, options);
                        } else if (svgPath.endsWith("svg")) {
                            // Renders the SVG into a BGRA32 buffer of the target size. The finally
                            // block frees the native buffer even when loading throws.
                            TBitmap tbmp = new TBitmap();
                            tbmp.alloc(
                                    width, height, TColorSpace.TPAF_RGB32_B8G8R8A8);
                            try {
                                if (TImageUtils.loadFile2TBitmap(svgPath, tbmp)) {
                                    bmp = tbmp.toAndroidBitmap();
                                }
                            } finally {
                                tbmp.free();
                            }
                        }
                        // Reapplies the current flips, because the file is always decoded
                        // unflipped.
                        if (bmp != null) {
                            if (horiFlipped) {
                                bmp = BitmapUtils.flip(bmp, BitmapUtils.Direction.HORIZONTAL);
                            }
                            if (vertFlipped) {
                                bmp = BitmapUtils.flip(bmp, BitmapUtils.Direction.VERTICAL);
                            }
                            if (bmp != null) {
                                showStickerBitmap(bmp);
                            }
                        }
                    } catch (TException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Posts to the main thread, because loadStickerImageAsync calls this from its worker thread.
     */
    void showStickerBitmap(final Bitmap bmp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stickerImg != null && bmp != null) {
                    stickerImg.setImageBitmap(bmp);
                }
            }
        });
    }

    /**
     * 从参数恢复之前的状态
     */
    public void recover(StickerInfoParams params) {
        // A null argument does nothing. Otherwise recovered is set first, so the next onMeasure
        // keeps the restored params instead of laying the sticker out from its initial size.
        if (params != null) {
            recovered = true;
        } else {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickerLayout.getLayoutParams();
        layoutParams.width = params.stickerLayoutSize.getWidth();
        layoutParams.height = params.stickerLayoutSize.getHeight();
        layoutParams.leftMargin = params.stickerLayoutRect.left;
        layoutParams.topMargin = params.stickerLayoutRect.top;
        layoutParams.rightMargin = params.stickerLayoutRect.right;
        layoutParams.bottomMargin = params.stickerLayoutRect.bottom;
        stickerLayout.setLayoutParams(layoutParams);
        setCustomRotation(params.stickerRotation);

        layoutParams = (ViewGroup.MarginLayoutParams) displayLayout.getLayoutParams();
        layoutParams.width = params.displayLayoutSize.getWidth();
        layoutParams.height = params.displayLayoutSize.getHeight();
        layoutParams.leftMargin = params.displayLayoutRect.left;
        layoutParams.topMargin = params.displayLayoutRect.top;
        layoutParams.rightMargin = params.displayLayoutRect.right;
        layoutParams.bottomMargin = params.displayLayoutRect.bottom;
        displayLayout.setLayoutParams(layoutParams);


        layoutParams = (ViewGroup.MarginLayoutParams) stickerBg.getLayoutParams();
        layoutParams.width = params.stickerBgSize.getWidth();
        layoutParams.height = params.stickerBgSize.getHeight();
        layoutParams.leftMargin = params.stickerBgRect.left;
        layoutParams.topMargin = params.stickerBgRect.top;
        layoutParams.rightMargin = params.stickerBgRect.right;
        layoutParams.bottomMargin = params.stickerBgRect.bottom;
        stickerBg.setLayoutParams(layoutParams);


        layoutParams = (ViewGroup.MarginLayoutParams) stickerImg.getLayoutParams();
        layoutParams.width = params.stickerImgSize.getWidth();
        layoutParams.height = params.stickerImgSize.getHeight();
        layoutParams.leftMargin = params.stickerImgRect.left;
        layoutParams.topMargin = params.stickerImgRect.top;
        layoutParams.rightMargin = params.stickerImgRect.right;
        layoutParams.bottomMargin = params.stickerImgRect.bottom;
        stickerImg.setLayoutParams(layoutParams);

        // For text stickers this sets the placeholder and queues recreateTextView. The placeholder
        // is then replaced by the saved text just below, and the queued call re-pins the size from
        // whatever the text view measures at its next pre-draw.
        setIsText(params.isText);

        layoutParams = (ViewGroup.MarginLayoutParams) resizeTextView.getLayoutParams();
        layoutParams.width = params.textViewSize.getWidth();
        layoutParams.height = params.textViewSize.getHeight();
        layoutParams.leftMargin = params.textRect.left;
        layoutParams.topMargin = params.textRect.top;
        layoutParams.rightMargin = params.textRect.right;
        layoutParams.bottomMargin = params.textRect.bottom;
        resizeTextView.setLayoutParams(layoutParams);

        resizeTextView.setText(params.text);

        // Marks layout as done and starts a reload, which happens only if the restored size passes
        // the 1.5x threshold over the current base.
        initialized = true;
        loadStickerImageAsync();
    }

    /**
     * True from construction, and after any click or touch since the last getStickerInfoParams
     * call.
     */
    public boolean hasChange() {
        return hasChanged;
    }

    /**
     * Sizes come from the views' laid-out width and height, so they are zero before the first
     * layout, while margins come from the layout params. The text is read from the view, so it may
     * be the placeholder. Calling this clears hasChanged.
     */
    public StickerInfoParams getStickerInfoParams() {
        hasChanged = false;

        StickerInfoParams params = new StickerInfoParams();

        params.stickerBgSize = new TSize(stickerBg.getWidth(), stickerBg.getHeight());
        ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) stickerBg.getLayoutParams();
        params.stickerBgRect = new Rect(bgLayoutParams.leftMargin, bgLayoutParams.topMargin,
                bgLayoutParams.rightMargin, bgLayoutParams.bottomMargin);


        ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) stickerImg.getLayoutParams();
        params.stickerImgSize = new TSize(stickerImg.getWidth(), stickerImg.getHeight());
        params.stickerImgRect = new Rect(imgLayoutParams.leftMargin, imgLayoutParams.topMargin,
                imgLayoutParams.rightMargin, imgLayoutParams.bottomMargin);


        ViewGroup.MarginLayoutParams layerLayoutParams = (ViewGroup.MarginLayoutParams) stickerLayout.getLayoutParams();
        params.stickerLayoutSize = new TSize(stickerLayout.getWidth(), stickerLayout.getHeight());
        params.stickerLayoutRect = new Rect(layerLayoutParams.leftMargin, layerLayoutParams.topMargin,
                layerLayoutParams.rightMargin, layerLayoutParams.bottomMargin);


        ViewGroup.MarginLayoutParams dispayLayoutParams = (ViewGroup.MarginLayoutParams) displayLayout.getLayoutParams();
        params.displayLayoutSize = new TSize(displayLayout.getWidth(), displayLayout.getHeight());
        params.displayLayoutRect = new Rect(dispayLayoutParams.leftMargin, dispayLayoutParams.topMargin,
                dispayLayoutParams.rightMargin, dispayLayoutParams.bottomMargin);

        ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams) resizeTextView.getLayoutParams();
        params.textViewSize = new TSize(resizeTextView.getWidth(), resizeTextView.getHeight());
        params.textRect = new Rect(textLayoutParams.leftMargin, textLayoutParams.topMargin,
                textLayoutParams.rightMargin, textLayoutParams.bottomMargin);

        params.isText = isText;
        // Stored already reduced by getStickerRotation, so a 370 degree rotation is saved as 10.
        params.stickerRotation = getStickerRotation();
        params.text = resizeTextView.getText().toString();

        return params;
    }

}
