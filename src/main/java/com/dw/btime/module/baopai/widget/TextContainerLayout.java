/*
 * Builds a watermark overlay from template windows, placing each window's decorative images and
 * text entries in fractional rectangles scaled to this layout's own LayoutParams size. Horizontal
 * text becomes stacked single-line TextViews and vertical text becomes VerticalTextView columns
 * laid out right to left, each wrapped in a TextContainer. Clicking a container records it, and
 * updateTextContent later rebuilds just that container from the settings it stored (font, align,
 * window size, text size, line count). getTextBmps turns each window into a TBitmap keyed by
 * window index, and removeTextBg strips the highlight frames. The textSize field is computed once
 * and reused across containers, and singleTextHeight is set by calcMaxCountPerCol and read when
 * padding and measuring vertical text, so vertical measuring depends on that call having run.
 */
package com.dw.btime.module.baopai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.videoengine.TDecorate;
import com.dw.bcap.videoengine.TFont;
import com.dw.bcap.videoengine.TFrame;
import com.dw.bcap.videoengine.TMediaImage;
import com.dw.bcap.videoengine.TMediaText;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.utils.BPStringUtils;
import com.dw.btime.module.baopai.utils.BPViewUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.VerticalTextView;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every child added here is a TextLayout, and getTextBmps and removeTextBg cast each child to that
 * type, so adding any other kind of child would throw ClassCastException there.
 */
public class TextContainerLayout extends RelativeLayout {
    /**
     * Tag value put on each highlight ImageView; removeTextBg finds highlight views by comparing
     * their tag with it.
     */
    public static int BG_TEXT_YELLOW = 1;

    /**
     * Assigned in addWindows and reused by updateTextContent to create views, so it is null until
     * a build has run.
     */
    private Context context;
    /**
     * Pixel height of one glyph (descent minus ascent) at the last size given to
     * calcMaxCountPerCol; 0 until a vertical text has been built.
     */
    private float singleTextHeight;
    /**
     * Holds the pattern built for the most recent date entry; the same instance is also handed to
     * that entry's container.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Target of updateTextContent. It is set only by a container click and is not cleared when
     * initTextView removes all views, so it can still point at a container from an earlier build.
     */
    private TextContainer lastClickedContainer;
    private OnTextClickListener textClickListener;
    /**
     * 0 means "fit to the first text's geometry"; once fitted or passed in non-zero, the same size
     * is used for every later plain, age and vertical container.
     */
    private int textSize;
    /**
     * When true, no fading highlight frame is drawn over the text containers.
     */
    private boolean highlightDisabled;

    // 如果模版中有年龄或日期字段，而用户将其删除了，则在替换水印图片时候把模版一些字段删除
    private boolean ageDeleted;
    /**
     * Only the windowList path of initTextView resets both flags to false; the frame path keeps
     * whatever setAgeDeleted and setDateDeleted last set.
     */
    private boolean dateDeleted;

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }

    public TextContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes windows either from a decorate frame, when frame is non-null, or from windowList, when
     * frame is null. A non-zero textSize fixes the size of every plain, age and vertical text, and
     * 0 lets the first one fit it. A TException from the frame is printed and the build stops.
     */
    public void initTextView(Context context, TFrame frame, List<TMediaWindow> windowList,
                             long age, String templateId,long birthTime, String textContent,
                             int textSize,boolean highlight) {
        this.textSize = textSize;
        this.highlightDisabled = highlight;
        // Runs before the frame type check, so a frame of any type other than 3 still leaves the
        // layout empty.
        removeAllViews();
        if (frame != null) {
            try {
                // Only frames of type 3 carry decorate windows here; for other types the method
                // returns with no children and visibility unchanged.
                if (frame.getFrameType() != 3)
                    return;
                TDecorate decorate = frame.getDecorateInfo();
                if (decorate != null && decorate.windowList != null && !decorate.windowList.isEmpty()) {
                    addWindows(context, age, decorate.windowList, birthTime, textContent, templateId);
                }
            } catch (TException e) {
                e.printStackTrace();
            }
        } else {
            if (windowList != null && !windowList.isEmpty()) {
                // Because the flags are reset just before building, calling the setters before
                // this path has no effect on this build.
                ageDeleted = false;
                dateDeleted = false;
                addWindows(context, age, windowList, birthTime, textContent, templateId);
            }
        }
    }

    /**
     * For each non-null window, creates a TextLayout sized and placed by the window's fractional
     * rect. For example, layout width 1080 and rect left 0.1, right 0.6 give windowWidth 540 and
     * leftMargin 108. Image and text rects inside a window are fractions of that window, not of
     * this layout.
     */
    private void addWindows(Context context, long age, List<TMediaWindow> list, long birthTime, String textContent, String templateId) {
        this.context = context;
        // Uses the LayoutParams values rather than measured size, so layout params must be set
        // with explicit pixel sizes before initTextView; a missing LayoutParams throws
        // NullPointerException.
        int width = this.getLayoutParams().width;
        int height = this.getLayoutParams().height;
        int lineCount = 0;
        for (int i = 0; i < list.size(); i++) {
            TMediaWindow window = list.get(i);
            if (window != null) {
                TextLayout textLayout = new TextLayout(this.context, null);
                // The index becomes the map key for this window's bitmap in getTextBmps.
                textLayout.setIndex(window.index);

                TRectF rtF = window.rect;
                float windowWidth = (rtF.getRight() - rtF.getLeft()) * width;
                float windowHeight = (rtF.getBottom() - rtF.getTop()) * height;
                float leftMargin = rtF.getLeft() * width;
                float topMargin = rtF.getTop() * height;
                LayoutParams params = new LayoutParams((int) windowWidth, (int) windowHeight);
                params.leftMargin = (int) leftMargin;
                params.topMargin = (int) topMargin;
                List<TMediaText> textList = window.textList;
                List<TMediaImage> imgList = window.imageList;
                // Images are loaded only when a templateId is present, because bare file names are
                // resolved against it.
                if (imgList != null && !imgList.isEmpty() && !TextUtils.isEmpty(templateId)) {
                    for (TMediaImage image : imgList) {
                        String filePath = "";
                        // A path containing "/" is used as given; a bare name is joined to
                        // templateId's directory part. For example, templateId "/x/t/cfg" with
                        // name "bg.png" gives "/x/t/bg.png"; a templateId with no "/" gives prefix
                        // "" and the bare name alone.
                        if (image.filePath.contains("/")) {
                            filePath = image.filePath;
                        } else {
                            String imgName = image.filePath;
                            String path = templateId.substring(0, templateId.lastIndexOf("/") + 1);
                            filePath = path + imgName;
                        }
                        TRectF rect = image.rtLocation;
                        // Sizes are rounded to the nearest pixel with +0.5f while margins are
                        // truncated; for example 0.5 of a 541-pixel-wide window gives 270.5, so
                        // the width is 271 and a 0.5 margin becomes 270.
                        float iw = (rect.getRight() - rect.getLeft()) * windowWidth;
                        float ih = (rect.getBottom() - rect.getTop()) * windowHeight;
                        int w = (int) (iw + 0.5f);
                        int h = (int) (ih + 0.5f);
                        LayoutParams lp = new LayoutParams(w, h);
                        lp.leftMargin = (int) (rect.getLeft() * windowWidth);
                        lp.topMargin = (int) (rect.getTop() * windowHeight);
                        Bitmap mBitmap = null;
                        // A missing file, a failed load or a TException all leave mBitmap null,
                        // and then the image is silently skipped.
                        if (FileUtils.isFileExist(filePath)) {
                            TBitmap tbitmap = new TBitmap();
                            try {
                                try {
                                    // The native buffer is allocated at the on-screen size w×h
                                    // before loading. The inner finally frees it whether or not
                                    // the load or conversion succeeded, and the outer catch
                                    // handles a TException from either step.
                                    tbitmap.alloc(w, h, TColorSpace.TPAF_RGB32_B8G8R8A8);
                                    if (TImageUtils.loadFile2TBitmap(filePath, tbitmap)) {
                                        mBitmap = tbitmap.toAndroidBitmap();
                                    }
                                } finally {
                                    tbitmap.free();
                                }
                            } catch (TException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mBitmap != null) {
                            ImageView imageView = new ImageView(this.context);
                            imageView.setImageBitmap(mBitmap);
                            textLayout.addView(imageView, lp);
                        }
                    }
                }
                if (textList != null && !textList.isEmpty()) {
                    for (int j = 0; j < textList.size(); j++) {
                        TMediaText mediaText = textList.get(j);
                        String text = null;
                        String content = mediaText.text;
                        int direction = mediaText.direction;
                        TRectF rtLocation = mediaText.rtLocation;
                        // Declared final so the click listener can capture this container.
                        final TextContainer textContainer = new TextContainer(this.context, null);
                        textContainer.setType(mediaText.type);
                        textContainer.setDirection(direction);
                        textContainer.setMaxLineCount(mediaText.lineCount);
                        textContainer.setTypeface(null);
                        // Both sizes are truncated to int and stored with setWindowSize so
                        // updateTextContent can rebuild the same geometry later.
                        int widthScale = (int) ((rtLocation.getRight() - rtLocation.getLeft()) * windowWidth);
                        int heightScale = (int) ((rtLocation.getBottom() - rtLocation.getTop()) * windowHeight);
                        textContainer.setWindowSize(widthScale, heightScale);
                        final LayoutParams pm = new LayoutParams(widthScale, heightScale);
                        int leftMarginScale = (int) (rtLocation.getLeft() * windowWidth);
                        int topMarginScale = (int) (rtLocation.getTop() * windowHeight);
                        pm.leftMargin = leftMarginScale;
                        pm.topMargin = topMarginScale;
                        if (direction == 0) { // 横排
                            // For horizontal text lineCount is the number of rows and must be at
                            // least 1, because zero throws ArithmeticException here. For example,
                            // height 100 with 3 rows gives 33 per row and leaves 1 pixel unused.
                            int singleLineHeight = heightScale / mediaText.lineCount;
                            int align = mediaText.align;
                            int alignRule = -1;
                            int gravity = -1;

                            // align: 0-2 middle row, 4-6 top row, 8-10 bottom row; in each row centre, left, right
                            switch (align) {
                                case 0:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    gravity = Gravity.CENTER_HORIZONTAL;
                                    break;
                                case 1:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    gravity = Gravity.LEFT;
                                    break;
                                case 2:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    gravity = Gravity.RIGHT;
                                    break;
                                case 4:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    gravity = Gravity.CENTER_HORIZONTAL;
                                    break;
                                case 5:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    gravity = Gravity.LEFT;
                                    break;
                                case 6:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    gravity = Gravity.RIGHT;
                                    break;
                                case 8:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    gravity = Gravity.CENTER_HORIZONTAL;
                                    break;
                                case 9:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    gravity = Gravity.LEFT;
                                    break;
                                case 10:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    gravity = Gravity.RIGHT;
                                    break;
                            }
                            // For a date entry the template text is a SimpleDateFormat pattern,
                            // not literal text, and the displayed text is the current time
                            // formatted with it; an invalid pattern makes the SimpleDateFormat
                            // constructor throw IllegalArgumentException.
                            if (mediaText.type == 1) { // 日期
                                if (!TextUtils.isEmpty(content)) {
                                    content = BPStringUtils.formatNewLineChar(content);
                                    if (!TextUtils.isEmpty(content)) {
                                        dateFormat = new SimpleDateFormat(content, Locale.getDefault());
                                        long t = System.currentTimeMillis();
                                        if (t > 0) {
                                            text = dateFormat.format(new Date(t));
                                        } else {
                                            if (birthTime > 0) {
                                                text = dateFormat.format(new Date(birthTime));
                                            } else {
                                                text = dateFormat.format(new Date());
                                            }
                                        }
                                        textContainer.setDateFormat(dateFormat);
                                    }
                                }
                                // The date size is fitted from width and row height on every date
                                // entry and never written to this.textSize, so dates are not
                                // affected by the shared text size.
                                textContainer.setTextSize(BPViewUtils.getFitTextSizeByHeight2(widthScale, singleLineHeight, 5));//日期文字大小
                            } else if (mediaText.type == 0 || mediaText.type == 2) { // 文字、年龄
                                if (!TextUtils.isEmpty(content)) {
                                    text = BPStringUtils.formatNewLineChar(content);
                                }
                                // A non-null textContent replaces the template text of every plain
                                // and age entry built in this call, and an empty string counts as
                                // an override too.
                                if (textContent != null) {
                                    text = textContent;
                                }
                                // Only the first fitted size is kept in the field; later entries
                                // reuse it even if their row height differs.
                                if (this.textSize == 0) {
                                    this.textSize = BPViewUtils.getFitTextSizeByHeight(singleLineHeight);
                                }
                                textContainer.setTextSize(this.textSize);
                                // lineCount is declared outside both loops and only this branch
                                // (plain text and age) and the vertical branch assign it. A date
                                // container therefore gets whatever an earlier text in this call
                                // set, or 0 if none did.
                                lineCount = 20;
                            }
                            // String.split drops trailing empty strings, so "A\nB\n" yields two
                            // rows, not three; rows beyond mediaText.lineCount are not shown.
                            String[] subText = text.split("\n");
                            RelativeLayout tvlayout = new RelativeLayout(this.context);
                            int rlHeight = 0;
                            // Rows are stacked by topMargin inside tvlayout; for example, 3 rows
                            // of 33 pixels sit at 0, 33 and 66 and give rlHeight 99.
                            for (int k = 0; k < subText.length && k < mediaText.lineCount; k++) {
                                TextView textView = new TextView(this.context, null);
                                if (mediaText.font != null) {
                                    textView.setTextColor(Utils.switchTextColor(mediaText.font.color));
                                    if (mediaText.font.bold)
                                        textView.getPaint().setFakeBoldText(true);
                                }
                                textView.setSingleLine(true);
                                // The container's stored size is applied as raw pixels, not scaled
                                // sp.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContainer.getTextSize());
                                textView.setGravity(Gravity.CENTER_VERTICAL | gravity);
                                if (!TextUtils.isEmpty(subText[k])) {
                                    textView.setText(subText[k]);
                                }
                                RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(widthScale, singleLineHeight);
                                parm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                parm.topMargin = k * singleLineHeight;
                                tvlayout.addView(textView, parm);
                                rlHeight += singleLineHeight;
                            }
                            // The block is exactly as tall as its rows, so the vertical align rule
                            // can centre it, or pin it to the top or bottom, inside the container.
                            LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rlHeight);
                            // An align value outside the listed nine leaves alignRule at -1, so no
                            // rule is added and the block keeps the RelativeLayout default
                            // position at top left.
                            if (alignRule != -1)
                                p.addRule(alignRule);
                            textContainer.addView(tvlayout, p);
                            textContainer.setFont(mediaText.font);
                            textContainer.setAlign(mediaText.align);
                        } else if (direction == 1) { // 竖排
                            if (!TextUtils.isEmpty(content)) {
                                text = BPStringUtils.formatNewLineChar(content);
                            }
                            if (textContent != null) {
                                text = textContent;
                            }
                            String[] subText = text.split("\n");
                            // In vertical mode lineCount is the number of columns, so the window
                            // width is shared equally; for example, 120 pixels and 3 columns give
                            // 40 each.
                            int singleTextWidth = widthScale / mediaText.lineCount;
                            if (this.textSize == 0) {
                                this.textSize = BPViewUtils.getFitTextSizeByWidth(singleTextWidth);
                            }
                            // Here lineCount becomes the number of characters that fit in one
                            // column. The call also sets singleTextHeight, which the padding maths
                            // below needs, so it must come first.
                            lineCount = calcMaxCountPerCol(this.textSize, heightScale);
                            int align = mediaText.align;
                            int alignRule = -1;
                            int leftAlignRule = -1;

                            switch (align) {
                                case 0:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                                    break;
                                case 1:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                                    break;
                                case 2:
                                    alignRule = RelativeLayout.CENTER_VERTICAL;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                                    break;
                                case 4:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                                    break;
                                case 5:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                                    break;
                                case 6:
                                    alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                                    break;
                                case 8:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                                    break;
                                case 9:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                                    break;
                                case 10:
                                    alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                    leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                                    break;
                            }
                            List<String> formatedText = new ArrayList<>();
                            // A line longer than the per-column count is cut only once, into its
                            // first lineCount characters and the remainder. For example, with 5
                            // per column "ABCDEFGHIJKL" becomes "ABCDE" and "FGHIJKL", and the
                            // remainder is not cut again. Empty lines stay as empty columns.
                            for (int k = 0; k < subText.length; k++) {
                                String str = subText[k];
                                if (!TextUtils.isEmpty(str)) {
                                    if (str.length() > lineCount) {
                                        formatedText.add(str.substring(0, lineCount));
                                        formatedText.add(str.substring(lineCount, str.length()));
                                    } else {
                                        formatedText.add(str);
                                    }
                                } else {
                                    formatedText.add(str);
                                }
                            }
                            RelativeLayout verticalLayout = new RelativeLayout(this.context);
                            int verticalLayoutWidth = 0;
                            // Columns are anchored to the right edge with a growing rightMargin,
                            // so the first line is the rightmost column; no more than
                            // mediaText.lineCount columns are built.
                            for (int m = 0; m < formatedText.size() && m < mediaText.lineCount; m++) {
                                VerticalTextView vtv = new VerticalTextView(this.context, null);
                                vtv.setTypeface(null);
                                vtv.setTextColor(mediaText.font.color);
                                vtv.setTextSize(this.textSize);
                                if (!TextUtils.isEmpty(formatedText.get(m))) {
                                    String tmp = formatedText.get(m);
                                    vtv.setText(tmp);
                                    // Centred text gets half the unused height as top padding. For
                                    // example, height 300, glyph height 40 and 5 characters give
                                    // (300 - 200) / 2 = 50; bottom alignment would give 100.
                                    if (alignRule == RelativeLayout.CENTER_VERTICAL) {
                                        int paddingTop = (int) ((heightScale - (singleTextHeight * tmp.length())) / 2);
                                        vtv.setPadding(0, paddingTop, 0, 0);// 求出中间的padding值
                                    } else if (alignRule == RelativeLayout.ALIGN_PARENT_BOTTOM) { // 底部对齐
                                        int paddingTop = (int) (heightScale - (singleTextHeight * tmp.length()));
                                        vtv.setPadding(0, paddingTop, 0, 0);
                                    } else {// 默认顶部
                                        int paddingTop = ScaleUtils.scale(8);// 在顶部增加8dp的padding值
                                        vtv.setPadding(0, paddingTop, 0, 0);
                                    }
                                }
                                RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(singleTextWidth, heightScale);
                                parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                parm.rightMargin = m * singleTextWidth;
                                verticalLayout.addView(vtv, parm);
                                verticalLayoutWidth += singleTextWidth;
                            }
                            // The block is as wide as its columns, so the horizontal rule from the
                            // align switch positions it within the container.
                            LayoutParams p = new LayoutParams(verticalLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (leftAlignRule != -1)
                                p.addRule(leftAlignRule);
                            textContainer.addView(verticalLayout, p);
                            textContainer.setFont(mediaText.font);
                            textContainer.setAlign(mediaText.align);
                            textContainer.setSingleTextHeight(singleTextHeight);
                            textContainer.setTextSize(this.textSize);
                        }
                        // Applied for both directions: the per-column character count for vertical
                        // text, and for horizontal text whatever value lineCount already holds.
                        textContainer.setMaxCountPerCol(lineCount);
                        // Stores the final text (the formatted date or the override), not the raw
                        // template text.
                        textContainer.setContent(text);
                        // The highlight frame uses the container's own params, so it covers
                        // exactly the text area. It fades from opaque to clear and back once, then
                        // removes itself from the TextLayout when the animation ends.
                        if(!highlightDisabled) {
                            final ImageView imageView = new ImageView(this.context);
                            imageView.setBackgroundResource(R.drawable.bg_frame_text);
                            imageView.setTag(BG_TEXT_YELLOW);
                            AlphaAnimation anim = new AlphaAnimation(1, 0);
                            anim.setStartOffset(200);
                            anim.setDuration(800);
                            anim.setRepeatMode(Animation.REVERSE);
                            anim.setRepeatCount(1);
                            anim.setFillAfter(false);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    textLayout.removeView(imageView);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // Added before the container, so the container is drawn on top of the
                            // frame.
                            textLayout.addView(imageView, pm);
                            imageView.setAnimation(anim);
                            anim.startNow();
                        }
                        // The listener runs before lastClickedContainer is updated, so during
                        // onTextClick that field still holds the previously clicked container.
                        textContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (textClickListener != null) {
                                    textClickListener.onTextClick(textContainer);
                                }
                                lastClickedContainer = textContainer;
                            }
                        });
                        textLayout.addView(textContainer, pm);
                        // Removing all views clears the whole window: its images, its highlights
                        // and every container added so far, not only the deleted age or date
                        // entry. Entries later in the same window are still added after the clear.
                        if (textContainer.getType() == 2 && ageDeleted){
                            textLayout.removeAllViews();
                        }else if (textContainer.getType() == 1 && dateDeleted){
                            textLayout.removeAllViews();
                        }
                    }
                }
                // The TextLayout is added even when empty, so every non-null window still gets a
                // child and an entry in getTextBmps.
                this.addView(textLayout, params);
            }
        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the font metrics of a default Paint at the given pixel size to get one glyph's height,
     * stores it in singleTextHeight, and returns how many glyphs fit in the height. For example, a
     * glyph height of 47 with height 300 gives 6.38, truncated to 6.
     */
    private int calcMaxCountPerCol(int textSize, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        singleTextHeight = metrics.descent - metrics.ascent;
        return (int) (height / singleTextHeight);
    }

    /**
     * Read in addWindows when each age container is added; a value set before a windowList-based
     * initTextView is overwritten with false.
     */
    public void setAgeDeleted(boolean ageDeleted) {
        this.ageDeleted = ageDeleted;
    }

    /**
     * Read in addWindows when each date container is added; it is reset the same way as the age
     * flag on the windowList path.
     */
    public void setDateDeleted(boolean dateDeleted) {
        this.dateDeleted = dateDeleted;
    }

    /**
     * Rebuilds only the last clicked container from its stored typeface, font, line count, window
     * size and text size, and does nothing if no container has been clicked. The highlight frame
     * lives in the parent TextLayout, so it is not touched here.
     */
    public void updateTextContent(String content) {
        if (lastClickedContainer != null) {
            // The new content is stored even when it is null or empty, before the views are
            // rebuilt.
            lastClickedContainer.setContent(content);
            Typeface typeface = lastClickedContainer.getTypeface();
            TFont font = lastClickedContainer.getFont();
            int maxLineCount = lastClickedContainer.getMaxLineCount();
            int[] wh = lastClickedContainer.getWindowSize();
            int textSize = lastClickedContainer.getTextSize();
            lastClickedContainer.removeAllViews();
            if (lastClickedContainer.getDirection() == 0) { // 横排
                int height = 0;
                // A line count of 0 leaves the row height at 0 instead of dividing by zero, so
                // rows collapse.
                if (maxLineCount > 0) {
                    int width = wh[0];
                    height = wh[1] / maxLineCount;
                }
                if (!TextUtils.isEmpty(content)) {
                    // Because split drops trailing empty strings, the block below puts back blank
                    // rows for trailing newlines. For example, with 3 rows, "A\n" adds one blank
                    // row and "A\n\n" adds two, making 3. With 3 rows missing, only one blank row
                    // is added.
                    String[] subText = content.split("\n");
                    List<String> formatedText = new ArrayList<>();
                    for (int k = 0; k < subText.length; k++) {
                        formatedText.add(subText[k]);
                    }
                    if (formatedText.size() < maxLineCount) {
                        int k = maxLineCount - formatedText.size();
                        if (k == 1 && content.endsWith("\n")) {
                            formatedText.add("");
                        } else if (k == 2) {
                            if (content.endsWith("\n\n")) {
                                formatedText.add("");
                                formatedText.add("");
                            } else if (content.endsWith("\n")) {
                                formatedText.add("");
                            }
                        } else if (k == 3) {
                            if (content.endsWith("\n")) {
                                formatedText.add("");
                            }
                        }
                    }
                    int align = lastClickedContainer.getAlign();
                    int alignRule = -1;
                    int gravity = -1;
                    switch (align) {
                        case 0:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        case 1:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            gravity = Gravity.LEFT;
                            break;
                        case 2:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            gravity = Gravity.RIGHT;
                            break;
                        case 4:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        case 5:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            gravity = Gravity.LEFT;
                            break;
                        case 6:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            gravity = Gravity.RIGHT;
                            break;
                        case 8:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        case 9:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            gravity = Gravity.LEFT;
                            break;
                        case 10:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            gravity = Gravity.RIGHT;
                            break;
                    }
                    // The rows are laid out the same way as in addWindows, but from the
                    // container's stored size, typeface and color.
                    RelativeLayout tvlayout = new RelativeLayout(this.context);
                    int rlHeight = 0;
                    for (int k = 0; k < formatedText.size() && k < maxLineCount; k++) {
                        TextView textView = new TextView(this.context);
                        if (typeface != null) {
                            textView.setTypeface(typeface);
                        }
                        if (font != null) {
                            textView.setTextColor(Utils.switchTextColor(font.color));
                        }
                        textView.setSingleLine(true);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        textView.setGravity(Gravity.CENTER_VERTICAL | gravity);
                        if (!TextUtils.isEmpty(formatedText.get(k))) {
                            textView.setText(formatedText.get(k));
                        }
                        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
                                wh[0], height);
                        parm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        parm.topMargin = k * height;
                        tvlayout.addView(textView, parm);
                        rlHeight += height;
                    }
                    LayoutParams p = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, rlHeight);
                    if (alignRule != -1)
                        p.addRule(alignRule);
                    lastClickedContainer.addView(tvlayout, p);
                } else {
                    // Empty or null content leaves a single blank TextView with default params in
                    // the container.
                    TextView tv = new TextView(this.context);
                    lastClickedContainer.addView(tv);
                }
            } else if (lastClickedContainer.getDirection() == 1) { // 竖排
                // Without a positive line count, both sizes stay 0, so columns have no width or
                // height.
                int singleTextWidth = 0;
                int heightScale = 0;
                if (maxLineCount > 0) {
                    singleTextWidth = wh[0] / maxLineCount;
                    heightScale = wh[1];
                }
                if (!TextUtils.isEmpty(content)) {
                    // Unlike the first build, lines are not cut at the per-column count here; each
                    // line becomes one column, up to maxLineCount.
                    String[] subText = content.split("\n");
                    List<String> formatedText = new ArrayList<>();
                    for (int k = 0; k < subText.length; k++) {
                        formatedText.add(subText[k]);
                    }
                    if (formatedText.size() < maxLineCount) {
                        int k = maxLineCount - formatedText.size();
                        if (k == 1 && content.endsWith("\n")) {
                            formatedText.add("");
                        } else if (k == 2) {
                            if (content.endsWith("\n\n")) {
                                formatedText.add("");
                                formatedText.add("");
                            } else if (content.endsWith("\n")) {
                                formatedText.add("");
                            }
                        } else if (k == 3) {
                            if (content.endsWith("\n")) {
                                formatedText.add("");
                            }
                        }
                    }
                    int align = lastClickedContainer.getAlign();
                    int alignRule = -1;
                    int leftAlignRule = -1;
                    switch (align) {
                        case 0:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                            break;
                        case 1:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                            break;
                        case 2:
                            alignRule = RelativeLayout.CENTER_VERTICAL;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                            break;
                        case 4:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                            break;
                        case 5:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                            break;
                        case 6:
                            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                            break;
                        case 8:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            leftAlignRule = RelativeLayout.CENTER_HORIZONTAL;
                            break;
                        case 9:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
                            break;
                        case 10:
                            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                            leftAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                            break;
                    }
                    RelativeLayout verticalLayout = new RelativeLayout(this.context);
                    int verticalLayoutWidth = 0;
                    for (int k = 0; k < formatedText.size() && k < maxLineCount; k++) {
                        VerticalTextView vtv = new VerticalTextView(this.context, null);
                        vtv.setTypeface(typeface);
                        if (font != null) {
                            vtv.setTextColor(font.color);
                        }
                        vtv.setTextSize(textSize);
                        if (!TextUtils.isEmpty(formatedText.get(k))) {
                            String str = formatedText.get(k);
                            vtv.setText(str);
                            // The total column height is measured per character with
                            // measureTextWidth, which relies on singleTextHeight left by the most
                            // recent calcMaxCountPerCol call.
                            float textAllHeight = measureTextWidth(str, textSize);
                            if (alignRule == RelativeLayout.CENTER_VERTICAL) {
                                int paddingTop = (int) ((heightScale - textAllHeight) / 2);
                                vtv.setPadding(0, paddingTop, 0, 0);// 求出中间的padding值
                            } else if (alignRule == RelativeLayout.ALIGN_PARENT_BOTTOM) { // 底部对齐
                                int paddingTop = (int) (heightScale - textAllHeight);
                                vtv.setPadding(0, paddingTop, 0, 0);
                            } else {// 默认顶部
                                int paddingTop = ScaleUtils.scale(8);// 在顶部增加8dp的padding值
                                vtv.setPadding(0, paddingTop, 0, 0);
                            }

                        }
                        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(singleTextWidth, heightScale);
                        parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        parm.rightMargin = k * singleTextWidth;
                        verticalLayout.addView(vtv, parm);
                        verticalLayoutWidth += singleTextWidth;
                    }
                    LayoutParams p = new LayoutParams(verticalLayoutWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (leftAlignRule != -1)
                        p.addRule(leftAlignRule);
                    lastClickedContainer.addView(verticalLayout, p);
                } else {
                    // Empty content leaves one blank right-aligned column sized like a normal
                    // column.
                    VerticalTextView vtv = new VerticalTextView(this.context, null);
                    vtv.setText("");
                    RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(singleTextWidth, heightScale);
                    parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lastClickedContainer.addView(vtv, parm);
                }
            }
        }
    }

    /**
     * Adds up the vertical extent of text one UTF-16 char at a time. Characters accepted by
     * isSpecLetter add their measured width, and all others add singleTextHeight. For example, two
     * such letters measuring 20 each plus one other char with glyph height 47 give 87. Empty or
     * null text returns 0.
     */
    private float measureTextWidth(String text, int textSize) {
        float width = 0;
        if (!TextUtils.isEmpty(text)) {
            int length = text.length();
            for (int n = 0; n < length; n++) {
                String letter = text.substring(n, n + 1);
                if(BPStringUtils.isSpecLetter(letter)){
                    int[] wh = BPViewUtils.getMeasuredWH(letter, textSize);
                    width += wh[0];
                }else {
                    width += singleTextHeight;
                }
            }
        }
        return width;
    }

    /**
     * 获取多重照片水印图片
     */
    public Map<Integer, TBitmap> getTextBmps() {
        // Returns null when there are no windows. Otherwise each TextLayout's rendered view is put
        // in the map under its window index, and a duplicate index overwrites the earlier entry.
        // If alloc throws, the TBitmap is still stored; the Android bitmap is recycled either way,
        // and the TBitmaps are not freed here.
        int count = this.getChildCount();
        if (count > 0) {
            Map<Integer, TBitmap> mm = new HashMap<>();
            for (int i = 0; i < count; i++) {
                TextLayout textLayout = (TextLayout) this.getChildAt(i);
                int key = textLayout.getIndex();
                Bitmap bmp = BPViewUtils.getBitmapFromView(textLayout);
                TBitmap tbmp = new TBitmap();
                try {
                    tbmp.alloc(bmp);
                } catch (TException e) {
                    e.printStackTrace();
                }
                mm.put(key, tbmp);
                bmp.recycle();
            }
            return mm;
        }
        return null;
    }

    // 移除文本背景
    public void removeTextBg() {
        // Clears the animation of each ImageView tagged BG_TEXT_YELLOW before removing it, so its
        // end callback does not do the removal instead.
        for (int i = 0; i < this.getChildCount(); i++) {
            TextLayout textLayout = (TextLayout) this.getChildAt(i);
            if (textLayout.getChildCount() > 0) {
                for (int k = 0; k < textLayout.getChildCount(); k++) {
                    View v = textLayout.getChildAt(k);
                    if (v instanceof ImageView && v.getTag() != null &&
                            (Integer) v.getTag() == BG_TEXT_YELLOW) {
                        v.clearAnimation();
                        textLayout.removeView(v);
                    }
                }
            }
        }
    }

    /**
     * Receives the container that was clicked, before TextContainerLayout records it as the target
     * of updateTextContent.
     */
    public interface OnTextClickListener {
        void onTextClick(TextContainer textContainer);
    }
}
