/*
 * Renders one book page from the layer list of a BookPageData. The page is a background image plus
 * a centred content FrameLayout, and each layer becomes a text view or picture view placed at its
 * scaled layer position. Each updateBookPge call first moves the current children into three reuse
 * pools: text views, picture views, and delete icons tagged with PageIndex. It then clears the
 * layout and rebuilds it, and the obtain methods take views from those pools before creating new
 * ones. Delete icons report page number and layer index to OnLayerDeleteClickListener. The font
 * setters affect only text built by later updateBookPge calls.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.bravero.img.ImgLayer;
import com.bravero.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class BookPageView extends FrameLayout {
    /**
     * Checked per layer during updateBookPge; when false no delete icons are created, so changing
     * it takes effect on the next update.
     */
    private boolean deleteEnabled = true;
    private List<MonitorTextView> textViews;
    private List<ImageView> imageViews;
    /**
     * Reuse pool of delete icons recognised by their PageIndex tag; obtainDeleteIcon takes its
     * first entry before creating a new icon.
     */
    private List<ImageView> deleteIcons;
    private FrameLayout contentLayout;
    private Typeface dateFont;
    private Typeface ageFont;
    private Typeface desFont;

    public BookPageView(@NonNull Context context) {
        this(context, null);
    }

    public BookPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //底页内容背景
        ImageView bg = new ImageView(context);
        // Both sizes derive from BBBookMakeEngine statics, which must be set before the view is
        // constructed. In fixed-height mode the background is the content size plus 20dp on each
        // side.
        int w = ScreenUtils.getScreenWidth(context);
        int h = 0;
        if(BBBookMakeEngine.mFixHeight){
            bg.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            h= BBBookMakeEngine.mPageContentHeight + ScreenUtils.dp2px(context, 20) * 2;
            w= BBBookMakeEngine.mPageContentWidth + ScreenUtils.dp2px(context, 20) * 2;
        }else {
            bg.setBackgroundResource(R.drawable.bg_book_page);
            // Example at density 3 with a 1080px screen: 12dp is 36px, (1080 - 72) * 1.4187644 is
            // about 1430.1, which truncates to 1430; adding 2 * 180px gives 1790px.
            h = (int) ((w - ScreenUtils.dp2px(context, 12) * 2) * 1.4187644f) + ScreenUtils.dp2px(context, 60) * 2;
        }

        LayoutParams bgParams = new LayoutParams(w, h);
        bgParams.gravity = Gravity.CENTER;
        addView(bg, bgParams);
        //底页内容
        contentLayout = new FrameLayout(context);
        // Every layer's margins are measured from this frame's top-left, so its size must match
        // the page dimensions the layers were scaled to.
        LayoutParams contentParams = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        contentParams.gravity = Gravity.CENTER;
        addView(contentLayout, contentParams);

        textViews = new ArrayList<>();
        imageViews = new ArrayList<>();
        deleteIcons = new ArrayList<>();
        // Defaults in case the font setters are never called; obtainTextView picks one of these
        // per text layer type.
        dateFont = Typeface.DEFAULT;
        ageFont = Typeface.DEFAULT;
        desFont = Typeface.DEFAULT;
    }
    public void enableDelete(boolean enabled){
        deleteEnabled = enabled;
    }
    public void setDateFontFile(Typeface typeface){
        dateFont = typeface;
    }
    public void setAgeFontFile(Typeface typeface){
        ageFont = typeface;
    }
    public void setDesFontFile(Typeface typeface){
        desFont = typeface;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset;
        if(BBBookMakeEngine.mFixHeight){
            offset = ScreenUtils.dp2px(getContext(), 20);
        }else {
            offset = ScreenUtils.dp2px(getContext(), 40);
        }
        // Passing a smaller bottom makes FrameLayout centre the children in a shorter area, so the
        // background and content sit offset/2 higher: 20dp higher in the default mode and 10dp in
        // fixed-height mode.
        super.onLayout(changed, left, top, right, bottom - offset);
    }

    public void updateBookPge(BookPageData bpd){
        FrameLayout te = contentLayout;
        if(te == null) return;
        // Sorts the old children into the pools. Image views tagged with PageIndex are delete
        // icons and all other image views are pictures. The pools are not cleared here, so views
        // left unused by one update stay available for the next.
        int childCount = te.getChildCount();
        if(childCount > 0){
            for(int i = 0; i < childCount; i++){
                View v = te.getChildAt(i);
                if(v instanceof MonitorTextView){
                    textViews.add((MonitorTextView) v);
                }else if(v instanceof ImageView){
                    if(v.getTag() instanceof PageIndex){
                        deleteIcons.add((ImageView) v);
                    }else {
                        imageViews.add((ImageView) v);
                    }
                }
            }
        }
        te.removeAllViews();
        // This local list shadows the field. The field is the reuse pool that obtainDeleteIcon
        // drains, while this list collects the icons to add after all content.
        List<ImageView> deleteIcons = new ArrayList<>();
        // With no data the page is left empty, but the harvested views stay pooled.
        if(bpd == null
                || bpd.mImagePage == null){
            return;
        }
        ArrayList<ImgLayer> imgLayerList = bpd.mImagePage.getImgLayerList();
        if(imgLayerList == null || imgLayerList.isEmpty()){
            return;
        }
        FileItem picFI;
        int picWidth;
        int picHeight;
        int marginX;
        int marginY;
        for(int j = 0; j < imgLayerList.size(); j++){
            ImgLayer lay = imgLayerList.get(j);
            // Layers without an item type or with empty JSON data produce nothing.
            if(lay == null || lay.getBookItemType() == null){
                continue;
            }
            String layData = lay.getData();
            if(TextUtils.isEmpty(layData)){
                continue;
            }
            boolean isText = false;
            String text = null;
            TextProperties properties = null;
            picFI = null;
            //布局尺寸
            picWidth = (int) (lay.getWidth() * BBBookMakeEngine.mScale);
            picHeight = (int) (lay.getHeight() * BBBookMakeEngine.mScale);
            //布局位置
            marginX = (int) (lay.getPosX() * BBBookMakeEngine.mScale);
            marginY = (int) (lay.getPosY() * BBBookMakeEngine.mScale);
            int type = lay.getBookItemType();
            // Types 1, 2 and 3 are text layers styled with the date, age and description fonts.
            // Type 4 is a picture, and any other type is skipped. Malformed JSON skips only that
            // layer.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    try {
                        TextLayerData textLayerData = GsonUtil.createGson().fromJson(layData, TextLayerData.class);
                        if(textLayerData != null){
                            text = textLayerData.getContent();
                            properties = textLayerData.getTextProperties();
                            isText = true;
                        }
                    } catch (JsonSyntaxException e) {
                        continue;
                    }
                    break;

                case 4:
                    try {
                        PictureLayerData picLayerData = GsonUtil.createGson().fromJson(layData, PictureLayerData.class);
                        if(picLayerData != null
                                && picLayerData.getSrcType() != null
                                && picLayerData.getSrcType() == 0){
                            String data = picLayerData.getImgSrc();
                            if(!TextUtils.isEmpty(data)){
                                // The current time serves as the item's key string; the display
                                // size matches the scaled layer box.
                                picFI = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                picFI.displayWidth = picWidth;
                                picFI.displayHeight = picHeight;
                                // Any source containing "http" is loaded as a URL; any other
                                // string is handed to the loader as gsonData.
                                if(data.contains("http")){
                                    picFI.url = data;
                                }else {
                                    picFI.gsonData = data;
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        continue;
                    }
                    break;

                default:
                    continue;
            }
            // Reached when the text JSON parsed to null or the picture had no usable source.
            if(!isText && picFI == null){
                continue;
            }
            if(isText){
                if(TextUtils.isEmpty(text)){
                    continue;
                }
                MonitorTextView tv = obtainTextView(picWidth, picHeight, marginX, marginY, properties, type);
                tv.setBTText(text, (int) tv.getTextSize());
                te.addView(tv);

                // A recycled text view may still have an EllipseRunnable queued from an earlier
                // render. Removing it stops a stale line limit from clamping the new text, and the
                // limit is then reset to unlimited.
                EllipseRunnable ellipseRunnable = null;
                Object tag = tv.getTag();
                if (tag instanceof EllipseRunnable) {
                    ellipseRunnable = (EllipseRunnable) tag;
                    tv.removeCallbacks(ellipseRunnable);
                }

                if(tv.getMaxLines() != Integer.MAX_VALUE){
                    tv.setMaxLines(Integer.MAX_VALUE);
                }
                // Only type 3 text gets line fitting and a delete icon. For full-height layers the
                // runnable is posted so it runs after layout, when the view's real height is
                // known.
                if(type == 3) {
                    //文字布局内容自适应
                    if (lay.isFullHeight()) {
                        if (ellipseRunnable == null) {
                            ellipseRunnable = new EllipseRunnable(tv);
                            tv.setTag(ellipseRunnable);
                        }
                        tv.post(ellipseRunnable);
                    } else if(tv.getMaxLines() != Integer.MAX_VALUE){
                        tv.setMaxLines(Integer.MAX_VALUE);
                    }
                    if(deleteEnabled) {
                        //添加删除标识图片
                        int diameter = ScreenUtils.dp2px(getContext(), 16);
                        // Estimates the first line's height so the icon centres on it. With size
                        // 14, lineSpace 4 and mScale 2 the value is (14 + 2) * 2 = 32. At density
                        // 3 the diameter is 48px, so topOffset is 8 and the icon top is marginY -
                        // 8.
                        int textHeight = properties != null
                                ? (int) ((properties.size + properties.lineSpace / 2f) * BBBookMakeEngine.mScale)
                                : (int) tv.getTextSize();
                        int topOffset = (diameter - textHeight) / 2;
                        ImageView deleteIcon = obtainDeleteIcon(marginX + picWidth - ScreenUtils.dp2px(getContext(), 20), marginY - topOffset);
                        // The tag marks the view as a delete icon for the next harvest and carries
                        // j. j is the position in imgLayerList, counting skipped layers too.
                        deleteIcon.setTag(new PageIndex(bpd.pageNum, j));
                        deleteIcon.setOnClickListener(deleteClickListener);
                        deleteIcons.add(deleteIcon);
                    }
                }
            }else {
                ImageView iv = obtainImageView(picWidth, picHeight, marginX, marginY);
                te.addView(iv);
                // Drops any listener the recycled view carried.
                iv.setOnClickListener(null);
                BTImageLoader.loadImage(picFI, iv);
                if(deleteEnabled) {
                    //添加删除标识图片
                    ImageView deleteIcon = obtainDeleteIcon(marginX + picWidth - ScreenUtils.dp2px(getContext(), 20), marginY + ScreenUtils.dp2px(getContext(), 4));
                    deleteIcon.setTag(new PageIndex(bpd.pageNum, j));
                    deleteIcon.setOnClickListener(deleteClickListener);
                    deleteIcons.add(deleteIcon);
                }
            }
        }
        // Adding icons last puts them above every text and picture view in drawing order.
        if(!deleteIcons.isEmpty()){
            for(ImageView img : deleteIcons){
               te.addView(img);
            }
        }
    }

    private ImageView obtainDeleteIcon(int left, int top){
        ImageView img;
        if(deleteIcons != null && !deleteIcons.isEmpty()){
            img = deleteIcons.remove(0);
        }else {
            //添加删除标识图片
            img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setImageResource(R.drawable.icon_book_layer_delete);
        }
        // The 8px padding enlarges the touch area, and the margins subtract it so the icon image
        // itself lands at (left, top).
        int padding = 8;
        img.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params;
        // Pooled views keep the FrameLayout.LayoutParams from their last use, so only new views
        // need fresh params.
        if(img.getLayoutParams() == null){
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            params = (FrameLayout.LayoutParams) img.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.leftMargin = left - padding;
        params.topMargin = top - padding;
        img.setLayoutParams(params);
        return img;
    }

    /**
     * Takes the first pooled picture view or creates one with CENTER_INSIDE scaling, then sizes it
     * and places it by margins.
     */
    private ImageView obtainImageView(int width, int height, int left, int top){
        ImageView v;
        if(imageViews != null && !imageViews.isEmpty()){
            v = imageViews.remove(0);
        }else {
            v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        FrameLayout.LayoutParams params;
        if(v.getLayoutParams() == null){
            params = new FrameLayout.LayoutParams(width, height);
        }else {
            params = (FrameLayout.LayoutParams) v.getLayoutParams();;
            params.width = width;
            params.height = height;
        }
        params.leftMargin = left;
        params.topMargin = top;
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Reuses or creates a text view, then applies size, position and, when properties are given,
     * the layer's styling. With null properties, a reused view keeps the styling of its previous
     * use.
     */
    private MonitorTextView obtainTextView(int width, int height, int left, int top, TextProperties properties, int type){
        MonitorTextView v;
        if(textViews != null && !textViews.isEmpty()){
            v = textViews.remove(0);
        }else {
            v = new MonitorTextView(getContext());
        }
        FrameLayout.LayoutParams params;
        if(v.getLayoutParams() == null){
            params = new FrameLayout.LayoutParams(width, height);
        }else {
            params = (FrameLayout.LayoutParams) v.getLayoutParams();;
            params.width = width;
            params.height = height;
        }
        params.leftMargin = left;
        params.topMargin = top;
        v.setLayoutParams(params);
        v.setIncludeFontPadding(false);//去除行距空白
        v.setEllipsize(TextUtils.TruncateAt.END);
        if(properties != null){
            //设置颜色
            int color = Color.parseColor("#333333");
            try {
                color = Color.parseColor(properties.color);
            }catch (Exception e){}
            v.setTextColor(color);
            //设置大小
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, properties.size * BBBookMakeEngine.mScale);
            //设置对齐方式
            switch (properties.alignment){
                case 0:
                    v.setGravity(Gravity.START);
                    break;
                case 1:
                    v.setGravity(Gravity.END);
                    break;
                case 2:
                    v.setGravity(Gravity.CENTER);
                    break;
            }
            //设置字体样式
            Typeface typeface;
            switch (type){
                case 1:
                    typeface = dateFont;
                    break;
                case 2:
                    typeface = ageFont;
                    break;
                case 3:
                    typeface = desFont;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            // Fake bold is set explicitly in every branch because a reused view's paint keeps the
            // previous value.
            if(properties.bold && properties.italic){
                v.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
                TextPaint paint = v.getPaint();
                paint.setFakeBoldText(true);
            } else if(properties.bold){
                v.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                TextPaint paint = v.getPaint();
                paint.setFakeBoldText(true);
            } else if(properties.italic){
                v.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
                TextPaint paint = v.getPaint();
                paint.setFakeBoldText(false);
            }else {
                v.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
                TextPaint paint = v.getPaint();
                paint.setFakeBoldText(false);
            }
            // Extra line spacing in pixels, for example floor(4 * 2 - 1) = 7.
            float space = (float)Math.floor(properties.lineSpace * BBBookMakeEngine.mScale - 1.0f);
            v.setLineSpacing(space , 1.0f);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && properties.size != 0.0f){
               // Letter spacing is in ems, so word space is divided by font size; for example 1.4
               // / 14 gives 0.1. The nonzero-size check avoids dividing by zero, and the API check
               // guards setLetterSpacing.
               float spacing = properties.wordSpace / properties.size;
               v.setLetterSpacing(spacing);//设置字间距
            }

        }
        return v;
    }

    /**
     * Identifies which layer a delete icon removes: the page number and the layer's index in that
     * page's layer list.
     */
    public static class PageIndex{
        int pageNum;
        int itemIndex;
        PageIndex(int pageNum, int itemIndex) {
            this.pageNum = pageNum;
            this.itemIndex = itemIndex;
        }
    }
    public interface OnLayerDeleteClickListener{
        void onLayerDeleteClick(int pageNum, int itemIndex);
    }
    private OnLayerDeleteClickListener layerDeleteListener;
    public void setOnLayerDeleteClickListener(OnLayerDeleteClickListener l){
        layerDeleteListener = l;
    }
    /**
     * Clicks are ignored when no listener is set or the clicked view lacks a PageIndex tag.
     */
    private View.OnClickListener deleteClickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(layerDeleteListener == null || v == null){
                return;
            }
            Object object = v.getTag();
            if(object instanceof PageIndex){
                layerDeleteListener.onLayerDeleteClick(((PageIndex)object).pageNum, ((PageIndex)object).itemIndex);
            }
        }
    }, 300);

    /**
     * Limits a text view to the number of lines that fit its laid-out height so END ellipsizing
     * can show truncation.
     */
    public static class EllipseRunnable implements Runnable {
        private TextView textView;
        EllipseRunnable(TextView tv) {
            textView = tv;
        }
        @Override
        public void run() {
            int nHeight = textView.getHeight();
            int nLineHeight = textView.getLineHeight();
            if(0 != nLineHeight) {
                // For example, a height of 100 with a line height of 32 gives round(3.125) = 3
                // lines. A view shorter than half a line would give 0, so it is treated as
                // unlimited instead.
                int rowCount = Math.round( nHeight/(nLineHeight*1.0f));
                if(rowCount <= 0) {
                    rowCount = Integer.MAX_VALUE;
                }
                textView.setMaxLines(rowCount);
            }
        }
    }
}
