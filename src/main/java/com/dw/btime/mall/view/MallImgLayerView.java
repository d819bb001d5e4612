/*
 * Shows one layer of a page as a child view laid out from the layer's bounding box: a zoomable
 * touch image, a static template image, or text for type 3 layers. When bit value 2 is set in the
 * layer's edit flags, the constructor works on a copy of the layer (editLayer) and leaves the
 * passed-in layer (previousLayer) alone until a save copies the edits back. layoutLayer turns
 * layer units into display pixels, places the child views and either starts an image load or fills
 * in the text. Loading parses the layer's picture JSON, resolves a URL and a cache path, and calls
 * the image loader. Both success and failure post onImageReady to the shared handler after 200 ms,
 * and onImageReady applies the bitmap and switches the progress and prompt views.
 * saveImageCurrentLayer reverses the display mapping, reading the touch view's matrix back into
 * layer position and size.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.bbbook.BBBookMakeEngine;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.bravero.img.ImgLayer;
import com.bravero.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.module.baopai.view.AutoResizeTextView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.TouchImageView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the touch image's single-tap listener for editable type 0 layers, so a tap
 * reports this view's layerIndex to the select listener.
 */
public class MallImgLayerView extends LinearLayout implements TouchImageView.OnImgSingleTapUpListener{
    private ImageView promptView;
    private View progressBar;
    private TouchImageView imageView;
    private AutoResizeTextView textView;
    private MonitorTextView emojiTextView;
    private ImageView templateView;
    /**
     * The layer handed in by the caller; saves copy the edited values back into it, so the
     * caller's object holds the result.
     */
    private ImgLayer previousLayer;
    /**
     * Reported to OnLayerSelectPhotoListener on tap; this class only stores it and never changes
     * it.
     */
    private int layerIndex;
    /**
     * Layer size and offset in display pixels, set by layoutLayer and used for centering, zoom
     * limits, screen rects and the reverse mapping on save.
     */
    private int layerWidth = 0;
    private int layerHeight = 0;
    /**
     * Fallback size used when the layer has no bounding box; baseHeight / baseWidth gives the
     * aspect ratio.
     */
    private int baseWidth = 0;
    private int baseHeight = 0;
    private int layerX = 0;
    private int layerY = 0;
    /**
     * Only bit value 2 is tested (isEditable, getEditalbe); it stays 0, meaning not editable, when
     * the layer or its edit value is null.
     */
    private int editFlags;
    /**
     * Set only when an editable bitmap is applied, so onPageSelected skips reloading after that
     * but retries for non-editable layers and failed loads.
     */
    private boolean imageLoaded = false;
    /**
     * Multiplies the requested decode size for editable layers only.
     */
    private float scale;
    /**
     * Factor from layer units to display pixels; saves divide by it to go back.
     */
    private float displayScale;
    /**
     * Divisor applied to the maximum zoom computed in applyBitmap.
     */
    private float baseZoom;
    /**
     * Created once and reused by getViewRect, so every caller receives the same Rect object.
     */
    private Rect viewRect = null;
    /**
     * Passed unchanged in the custom prompt broadcast.
     */
    private int promptCode;
    private boolean showProgress = true;//是否显示进度条
    private boolean autoLoad = true;//是否自动加载
    private long origTime = 0;//图片真实时间
    //当前图片的图层信息
    private ImgLayer editLayer;
    /**
     * Size of the last editable bitmap; saveImageCurrentLayer multiplies it by the matrix scale to
     * get the stored layer size.
     */
    private int bitmapWidth, bitmapHeight;
    private MallImgPageView pageView;
    private OnLayerSelectPhotoListener layerSelectListener;
    /**
     * Every load result is posted through this handler, so it must not be null when an image path
     * resolves.
     */
    private Handler handler;
    /**
     * Host type 10 routes type 3 layers to the emoji text view and also makes layoutLayer
     * reposition views for non-editable layers.
     */
    private int hostType;

    /**
     * Only the long constructor inflates the layout and runs layoutLayer; with this one and the
     * next two the child view fields stay null, which the null checks in the setters tolerate.
     */
    public MallImgLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MallImgLayerView(Context context) {
        super(context);
    }

    public MallImgLayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MallImgLayerView(Context context, int hostType, ImgLayer imgLayer, float scale, int index, int promptCode,
                            int baseWidth, int baseHeight, float displayScale, float baseZoom, boolean autoLoad, boolean showProgress, Handler handler, MallImgPageView pageView) {
        super(context);
        // Without an edit value editFlags stays 0, so the layer is shown read-only.
        if(imgLayer != null && imgLayer.getEdit()!=null){
            this.editFlags = imgLayer.getEdit();
        }
        this.hostType = hostType;
        this.previousLayer = imgLayer;
        this.handler = handler;
        this.scale = scale;
        this.layerIndex = index;
        this.promptCode = promptCode;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.displayScale = displayScale;
        this.pageView = pageView;
        this.baseZoom = baseZoom;
        this.showProgress = showProgress;
        this.autoLoad = autoLoad;
        // attachToRoot is true, so the returned view is this view and the lookups below search its
        // own children.
        View view = LayoutInflater.from(context).inflate(R.layout.mall_img_layer, this, true);
        promptView = (ImageView) view.findViewById(R.id.iv_prompt);
        progressBar = view.findViewById(R.id.progress_bar);
        imageView = (TouchImageView) view.findViewById(R.id.img);
        textView = (AutoResizeTextView) view.findViewById(R.id.tv_text);
        emojiTextView = (MonitorTextView) view.findViewById(R.id.tv_emoji_text);
        templateView = (ImageView) view.findViewById(R.id.iv_template);

        // Editable layers are edited on a copy so previousLayer only changes when a save method
        // copies editLayer back.
        if(isEditable(editFlags)){
            editLayer = new ImgLayer();
            copyLayerDataToLayer(this.previousLayer, editLayer);
            layoutLayer(editLayer);
        }else{
            layoutLayer(previousLayer);
        }
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * Computes the layer's display rectangle, positions the content, progress and prompt views,
     * then sets visibility by type and starts the image load for type 0.
     */
    private void layoutLayer(ImgLayer imgLayer){
        BTRect box = null;
        int type = -1;
        int posX = 0;
        int posY = 0;
        if(imgLayer != null){
            if(imgLayer.getBdBox() != null){
                box = imgLayer.getBdBox();
            }
            if(imgLayer.getType() != null){
                type = imgLayer.getType();
            }
            if(imgLayer.getPosX() != null){
                posX = imgLayer.getPosX();
            }
            if(imgLayer.getPosY() != null){
                posY = imgLayer.getPosY();
            }

        }
        // Example with displayScale 0.5 and box x 100, y 40, width 301, height 200: layerX 50,
        // layerY 20, layerWidth ceil(150.5) = 151, layerHeight 100.
        if(box != null){
            layerX = (int)(displayScale * box.getX());
            layerY = (int)(displayScale * box.getY());
            layerWidth = (int)Math.ceil(displayScale * box.getWidth());
            layerHeight = (int)Math.ceil(displayScale * box.getHeight());
        }else{
            layerWidth = baseWidth;
            if(baseWidth > 0){
                // The division keeps its fraction, so Math.ceil rounds up.
                // Example: 100 * 150 / 70 gives 215. When baseWidth is 0, layerHeight keeps its
                // previous value.
                layerHeight = (int)Math.ceil((double) layerWidth * baseHeight / baseWidth);
            }
            layerX = (int)(posX * displayScale);
            layerY = (int)(posY * displayScale);
        }

        // Read-only layers outside host type 10 keep their content views' existing layout params;
        // the progress and prompt views below are placed in every case.
        if(isEditable(editFlags) || hostType == 10){
            if(type == 3) {
                FrameLayout.LayoutParams params;
                if(hostType == 10){
                    params = (FrameLayout.LayoutParams) emojiTextView.getLayoutParams();
                }else{
                    params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                }
                // The cast requires FrameLayout params; when none are set yet, new ones with the
                // same size and margins are built.
                if (params == null) {
                    params = new FrameLayout.LayoutParams(layerWidth, layerHeight);
                    params.leftMargin = layerX;
                    params.topMargin = layerY;
                } else {
                    params.width = layerWidth;
                    params.height = layerHeight;
                    params.leftMargin = layerX;
                    params.topMargin = layerY;
                }
                if (hostType == 10) {
                    emojiTextView.setGravity(Gravity.TOP | Gravity.LEFT);
                    // The style is read from previousLayer's JSON even when imgLayer is the
                    // working copy; at construction both hold the same data, and a parse failure
                    // leaves the default style.
                    String imgLayerData = previousLayer.getData();
                    if (!TextUtils.isEmpty(imgLayerData)) {
                        TextLayerData textLayerData;
                        try {
                            textLayerData = GsonUtil.createGson().fromJson(imgLayerData, TextLayerData.class);
                            TextProperties textProperties = textLayerData.getTextProperties();
                            applyTextStyle(emojiTextView, textProperties);
                        } catch (Exception e) {
                        }
                    }
                    emojiTextView.setLayoutParams(params);
                }else{
                    textView.setLayoutParams(params);
                }
            }else{
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                if(params == null){
                    params = new FrameLayout.LayoutParams(layerWidth, layerHeight);
                    params.leftMargin = layerX;
                    params.topMargin = layerY;
                }else{
                    params.width = layerWidth;
                    params.height = layerHeight;
                    params.leftMargin = layerX;
                    params.topMargin = layerY;
                }
                imageView.setLayoutParams(params);
            }
        }

        // Centers the progress bar on the layer, e.g. layerX 50, layerWidth 151, bar width 40:
        // left margin 50 + 75 - 20 = 105.
        int progressBarWidth  = getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_width);
        int progressBarHeight = getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        if(params == null){
            params = new FrameLayout.LayoutParams(progressBarWidth, progressBarHeight);
            params.topMargin = layerY + layerHeight / 2 - progressBarHeight / 2;
            params.leftMargin = layerX + layerWidth / 2 - progressBarWidth / 2;
        }else{
            params.width = progressBarWidth;
            params.height = progressBarHeight;
            params.topMargin = layerY + layerHeight / 2 - progressBarHeight / 2;
            params.leftMargin = layerX + layerWidth / 2 - progressBarWidth / 2;
        }
        progressBar.setLayoutParams(params);

        // Centers the prompt icon on the layer with the same arithmetic as the progress bar.
        int jiahaoWidth = getResources().getDimensionPixelSize(R.dimen.mall_layer_jiahao_width);
        int jiahaoHeight = getResources().getDimensionPixelSize(R.dimen.mall_layer_jiahao_height);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) promptView.getLayoutParams();
        if(params2 == null){
            params2 = new FrameLayout.LayoutParams(jiahaoWidth, jiahaoHeight);
            params2.topMargin = layerY + layerHeight / 2 - jiahaoHeight / 2;
            params2.leftMargin = layerX + layerWidth / 2 - jiahaoWidth / 2;
        }else{
            params2.width = jiahaoWidth;
            params2.height = jiahaoHeight;
            params2.topMargin = layerY + layerHeight / 2 - jiahaoHeight / 2;
            params2.leftMargin = layerX + layerWidth / 2 - jiahaoWidth / 2;
        }
        promptView.setLayoutParams(params2);

        // Type 0 with bit 2 set shows the touch image, made non-operatable and tap-listening, with
        // the prompt; otherwise only the template image is shown. In both cases the load starts
        // right away.
        if(type == 0){
            if((editFlags & 2) == 2){
                imageView.setOperatable(false);
                imageView.setOnImgSingleTapUpListener(this);
                setPromptVisible(true);
                setThumbIvVisible(true);
                setTemplateIvVisible(false);
            }else{
                setProgressVisible(false);
                setPromptVisible(false);
                setThumbIvVisible(false);
                setTemplateIvVisible(true);
            }
            setTextVisible(false);
            loadLayerImage(imgLayer);
        }else if(type == 3){
            setProgressVisible(false);
            setPromptVisible(false);
            setThumbIvVisible(false);
            setTemplateIvVisible(false);
            if(hostType == 10){
                BTViewUtils.setViewGone(textView);
                BTViewUtils.setViewVisible(emojiTextView);
                emojiTextView.setBTText(getTextureLayerStr(imgLayer), (int) emojiTextView.getTextSize());
            }else{
                BTViewUtils.setViewVisible(textView);
                BTViewUtils.setViewGone(emojiTextView);
                setTextData(getTextureLayerStr(imgLayer));
            }
        }
    }

    /**
     * A null textProperties only sets padding and ellipsizing; otherwise color, size and line
     * spacing are applied, with size and spacing multiplied by BBBookMakeEngine.mScale and size
     * given in pixels.
     */
    private void applyTextStyle(MonitorTextView tv, TextProperties textProperties) {
        tv.setIncludeFontPadding(false);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        if (textProperties != null) {
            // Black is the fallback when the stored color is null or not parseable, since
            // parseColor throws on such input.
            int color = Color.parseColor("#000000");
            try {
                color = Color.parseColor(textProperties.color);
            } catch (Exception e) {
            }
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textProperties.size * BBBookMakeEngine.mScale);

            Typeface pfont = BBBookMakeEngine.getFont(textProperties.url);
            // Bold styles also turn on fake bold on the paint, so bold still shows when the font
            // has no bold face.
            if (textProperties.bold && textProperties.italic) {
                tv.setTypeface(Typeface.create(pfont, Typeface.BOLD_ITALIC));
                tv.getPaint().setFakeBoldText(true);
            } else if (textProperties.bold) {
                tv.setTypeface(Typeface.create(pfont, Typeface.BOLD));
                tv.getPaint().setFakeBoldText(true);
            } else if (textProperties.italic) {
                tv.setTypeface(Typeface.create(pfont, Typeface.ITALIC));
                tv.getPaint().setFakeBoldText(false);
            } else {
                tv.setTypeface(Typeface.create(pfont, Typeface.NORMAL));
                tv.getPaint().setFakeBoldText(false);
            }
            tv.setLineSpacing((textProperties.lineSpace * BBBookMakeEngine.mScale), 1.0f);
        }
    }

    /**
     * Lazy load on page selection; it returns early only once an editable bitmap has been applied.
     */
    public void onPageSelected(){
        if(imageLoaded){
            return;
        }
        if(isEditable(editFlags)){
            loadLayerImage(editLayer);
        }else{
            loadLayerImage(previousLayer);
        }
    }

    /**
     * For editable layers this places the bitmap with the layer's matrix, sets the zoom limit and
     * sends broadcasts; for read-only layers it only sets the template image. A null bitmap
     * changes nothing.
     */
    private void applyBitmap(Bitmap bitmap, boolean isEdit, boolean isReady, int imgWidth, int imgHeight){
        if(isEdit){
            if(imageView != null && bitmap != null){
                imageLoaded = true;
                if(isEdit){
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    Matrix m = buildMatrix(editLayer, bitmapWidth, bitmapHeight);
                    imageView.setImageCustomMatrix(m);
                    // Maximum zoom is the file's pixel size over the layer's display size.
                    // Example: displayScale 0.5, imgWidth 2000, layerWidth 200 gives 5; imgHeight
                    // 1500, layerHeight 300 gives 2.5; with baseZoom 1 the larger, 5, is used. An
                    // unknown file size of 0 gives 0, which setMaxZoom raises to 1.
                    float maxWidthZoom = displayScale * imgWidth / layerWidth;
                    float maxHeightZoom = displayScale * imgHeight / layerHeight;

                    setMaxZoom(Math.max(maxWidthZoom / baseZoom, maxHeightZoom / baseZoom));
                    // The prompt broadcast carries the screen point at the layer's center, read
                    // from the image view's current screen location.
                    if(BTEngine.singleton().getConfig().needMallCustomPrompt()){
                        int[] screenLocation = new int[2];
                        imageView.getLocationOnScreen(screenLocation);
                        int y = screenLocation[1] + layerHeight / 2;
                        int x = screenLocation[0] + layerWidth / 2;
                        BTEngine.singleton().getBroadcastMgr().sendNeedMallCustomPrompt(y, x, promptCode);
                    }
                    BTEngine.singleton().getBroadcastMgr().sendNeedMallCustomTip();
                    imageView.setImageCustomBitmap(bitmap);
                }
            }
        }else {
            if(templateView != null && bitmap != null){
                templateView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Screen-space bounds of the image view, sized from layerWidth and layerHeight rather than the
     * measured view; without an image view the last stored or empty rect is returned.
     */
    public Rect getViewRect(){
        if(viewRect == null){
            viewRect = new Rect();
        }
        if(imageView != null){
            int[] loc = new int[2];
            imageView.getLocationOnScreen(loc);
            viewRect.top = loc[1];
            viewRect.left = loc[0];
            viewRect.right = loc[0] + layerWidth;
            viewRect.bottom = loc[1] + layerHeight;
        }
        return viewRect;
    }

    /**
     * Values below 1 are raised to 1, so the limit never drops under the starting scale.
     */
    private void setMaxZoom(float zoom){
        if(imageView != null){
            if(zoom < 1){
                zoom = 1;
            }
            imageView.setMaxZoom(zoom);
        }
    }
    public void setOperaable(boolean operaable){
        if(imageView != null){
            imageView.setOperatable(operaable);
        }
    }
    /**
     * Visibility is only written when it differs; hiding uses GONE here, while setPromptVisible
     * hides with INVISIBLE.
     */
    private void setProgressVisible(boolean visible){
        if(progressBar != null){
            if(visible){
                if(progressBar.getVisibility() == View.GONE ||
                        progressBar.getVisibility() == View.INVISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            }else{
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
    private void setTextVisible(boolean visible){
        if(textView != null){
            if(visible){
                if(textView.getVisibility() == View.GONE ||
                        textView.getVisibility() == View.INVISIBLE){
                    textView.setVisibility(View.VISIBLE);
                }
            }else{
                if(textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Empty or null text hides the text view and leaves its previous text in place.
     */
    private void setTextData(String data){
        if(textView != null){
            if(!TextUtils.isEmpty(data)){
                textView.setText(data);
                setTextVisible(true);
            }else{
                setTextVisible(false);
            }
        }
    }
    private void setThumbIvVisible(boolean visible){
        if(imageView != null){
            if(visible){
                if(imageView.getVisibility() == View.GONE ||
                        imageView.getVisibility() == View.INVISIBLE){
                    imageView.setVisibility(View.VISIBLE);
                }
            }else{
                if(imageView.getVisibility() == View.VISIBLE){
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }
    private void setTemplateIvVisible(boolean visible){
        if(templateView != null){
            if(visible){
                if(templateView.getVisibility() == View.GONE ||
                        templateView.getVisibility() == View.INVISIBLE){
                    templateView.setVisibility(View.VISIBLE);
                }
            }else{
                if(templateView.getVisibility() == View.VISIBLE){
                    templateView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPromptVisible(boolean visible){
        if(promptView != null){
            if(visible){
                if(promptView.getVisibility() == View.GONE ||
                        promptView.getVisibility() == View.INVISIBLE){
                    promptView.setVisibility(View.VISIBLE);
                }
            }else{
                if(promptView.getVisibility() == View.VISIBLE){
                    promptView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns the working copy for editable layers and the caller's layer otherwise.
     */
    public ImgLayer getCurrentImgLayer(){
        if(isEditable(editFlags)){
            return editLayer;
        }else{
            return previousLayer;
        }
    }

    //获取当前的图片真实时间
    public long getOriTime(){
        // origTime is only set by loadLayerImage for editable type 0 layers whose source parsed
        // into file data, so every other case returns 0.
        if(editLayer != null && editLayer.getType() != null && editLayer.getType() == 0){
            return origTime;
        }
        return 0;
    }

    //获取当前的文字层是否有文字
    public boolean isTextVisible(){
        // True only when the working copy is type 3 and its JSON parses with non-empty content;
        // parse failures count as no text.
        if(editLayer != null && editLayer.getType() != null && editLayer.getType() == 3){
            if(!TextUtils.isEmpty(editLayer.getData())){
                TextLayerData textLayer = null;
                try {
                    textLayer = GsonUtil.createGson().fromJson(editLayer.getData(), TextLayerData.class);
                } catch (Exception e) {
                }
                if(textLayer != null){
                    if(!TextUtils.isEmpty(textLayer.getContent())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //获取当前页是否有文字图层
    public boolean isTextlayer(){
        // editLayer exists only for editable layers, so read-only text layers return false.
        if(editLayer != null && editLayer.getType() != null && editLayer.getType() == 3){
            return true;
        }
        return false;
    }

    public ImgLayer getPreviousImgLayer(){
        return previousLayer;
    }

    /**
     * Source string of the working copy's picture JSON, or an empty string when there is no
     * working copy or the JSON does not parse.
     */
    private String getCurrentLayerFile(){
        if(editLayer != null){
            String dataStr = editLayer.getData();
            PictureLayerData pictureLayerData = null;
            try {
                pictureLayerData = GsonUtil.createGson().fromJson(dataStr, PictureLayerData.class);
            } catch (Exception e) {
            }
            if(pictureLayerData != null){
                return pictureLayerData.getImgSrc();
            }
        }
        return "";
    }

    /**
     * Returns null when the layer is null or its data does not parse as text JSON.
     */
    public String getTextureLayerStr(ImgLayer imgLayer){
        if(imgLayer != null){
            String dataStr = imgLayer.getData();
            TextLayerData textLayerData = null;
            try {
                textLayerData = GsonUtil.createGson().fromJson(dataStr, TextLayerData.class);
            } catch (Exception e) {
            }
            if(textLayerData != null){
                return textLayerData.getContent();
            }
        }
        return null;
    }

    public void loadImage(){
        if(isEditable(editFlags)){
            loadLayerImage(editLayer);
        }else{
            loadLayerImage(previousLayer);
        }
    }

    /**
     * Resolves a URL and a local cache path from the layer's picture JSON, then loads
     * asynchronously; every path that finds no usable source ends in onImageReady with a null
     * bitmap.
     */
    private void loadLayerImage(ImgLayer imgLayer){
        if(imgLayer != null){
            int type = -1;
            if(imgLayer.getType() != null){
                type = imgLayer.getType();
            }
            if(type == 3){
                //不应该调到这里来,不需要加载文本图层
                return;
            }
            String dataStr = imgLayer.getData();
            PictureLayerData pictureLayerData = null;
            try {
                pictureLayerData = GsonUtil.createGson().fromJson(dataStr, PictureLayerData.class);
            } catch (Exception e) {
            }
            // Example: layerWidth 200 and scale 2 request 400 pixels wide for editing, while
            // read-only thumbnails request the layer size itself.
            int w = 0, h = 0;
            if(isEditable(editFlags)){
                //显示进度条，隐藏加号
                showLoading();
                w = (int) (layerWidth * scale);
                h = (int) (layerHeight * scale);
            }else{
                //只是显示缩略图
                w = layerWidth;
                h = layerHeight;
            }
            if(pictureLayerData != null){
                int srcType = 0;
                // A missing srcType is treated as 0.
                if(pictureLayerData.getSrcType() != null){
                    srcType = pictureLayerData.getSrcType();
                }

                String imgSrc = pictureLayerData.getImgSrc();
                String imgUrl = null;
                String imgPath = null;
                int imgWidth = 0, imgHeight = 0;
                // For srcType 0 the source string is parsed into FileData; its width and height
                // later bound the zoom, and getFitinImageUrl returns the URL at index 0 and the
                // local path at index 1.
                if(srcType == 0){
                    FileData fileData = FileDataUtils.createFileData(imgSrc);
                    long fileId = 0;
                    if(fileData != null){
                        if(fileData.getWidth() != null){
                            imgWidth = fileData.getWidth();
                        }
                        if(fileData.getHeight() != null){
                            imgHeight = fileData.getHeight();
                        }
                        if(fileData.getFid() != null){
                            fileId = fileData.getFid();
                        }
                        if(isEditable(editFlags) && type == 0){
                            if(fileData.getOrigTime() != null){
                                origTime = fileData.getOrigTime().getTime();
                            }else{
                                // The existing comment explains the fallback; the value is the
                                // current wall-clock time in milliseconds.
                                origTime = System.currentTimeMillis();//获取不到文件的真实时间，就获取当前时间
                            }
                        }
                        String[] cpArr = ImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
                        if(cpArr != null){
                            imgUrl = cpArr[0];
                            imgPath = cpArr[1];
                        }
                    }
                }else if(srcType == 1){
                    Type typeCover = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> coverUrlList = null;
                    try {
                        coverUrlList = GsonUtil.createGson().fromJson(imgSrc, typeCover);
                    } catch (Exception e) {
                    }

                    if(coverUrlList != null){
                        // Sorts the URLs by ascending width parsed from their w…xh… token: each
                        // pass swaps a wider earlier entry with a narrower later one, leaving the
                        // narrowest at index i. URLs without a token parse as width 0 and go
                        // first.
                        for(int i = 0, length = coverUrlList.size(); i < length; i++){
                            for(int j = i + 1, length2 = coverUrlList.size(); j < length2; j++){
                                int[] s1 = parseSize(coverUrlList.get(i));
                                int[] s2 = parseSize(coverUrlList.get(j));
                                if(s1[0] > s2[0]){
                                    Collections.swap(coverUrlList, i, j);
                                }
                            }
                        }
                        // Request width is capped at 720 pixels.
                        int requestWidth = layerWidth;
                        if(requestWidth > 720){
                            requestWidth = 720;
                        }
                        // Picks the widest URL not wider than the request, e.g. widths 320, 640,
                        // 1080 with layerWidth 900 (capped to 720) pick 640; if every URL is
                        // wider, the narrowest at index 0 is used.
                        for(int i = coverUrlList.size() - 1; i >= 0; i--){
                            int[] si = parseSize(coverUrlList.get(i));
                            int imgCurrentWidth = si[0];
                            if(imgCurrentWidth <= requestWidth){
                                imgUrl = coverUrlList.get(i);
                                break;
                            }
                        }
                        if(TextUtils.isEmpty(imgUrl) && !coverUrlList.isEmpty()){
                            imgUrl = coverUrlList.get(0);
                        }
                    }
                    //确定要加载的图和地址
                    if(!TextUtils.isEmpty(imgUrl)){
                        try {
                            MD5Digest md5Digest = new MD5Digest();
                            imgPath = md5Digest.md5crypt(imgUrl);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        //获取链接后缀
                        String ext = BTFileUtils.getFileType(imgUrl);
                        if(TextUtils.isEmpty(ext)){
                            imgPath = Config.getMallTemplateCachePath() + File.separator + imgPath + ".jpg";
                        }else{
                            int gi = ext.indexOf("?");
                            if(gi == -1){
                                imgPath = Config.getMallTemplateCachePath() + File.separator + imgPath + ext;
                            }else {
                                imgPath = Config.getMallTemplateCachePath() + File.separator + imgPath + ext.substring(0, gi);
                            }
                        }
                    }
                }
                if(!TextUtils.isEmpty(imgPath)){
                    final boolean isEdit = isEditable(editFlags);
                    final int fileWidth = imgWidth;
                    final int fileHeight = imgHeight;
                    // Success and error both go through applyResult, so the views always leave the
                    // loading state; the result object is cast to Bitmap.
                    ITarget target = new ITarget() {
                        public void loadResult(Object result, int status) {
                            Bitmap bmp = (Bitmap) result;
                            applyResult(bmp, status);
                        }

                        public void loadPlaceholder(Drawable placeholderDrawable, int status) {

                        }

                        public void loadError(Drawable errorDrawable, int status) {
                            Bitmap bmp = null;
                            applyResult(bmp, status);
                        }

                        public void applyResult(final Bitmap bmp, int status) {
                            // The result is applied 200 ms later on the handler's thread rather
                            // than inside the loader callback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onImageReady(bmp, isEdit, true, fileWidth, fileHeight);
                                }
                            }, 200);
                        }
                    };
                    BTImageLoader.loadImage(getContext(), imgUrl, imgPath, 1, w, h, target, Request.generateRequestTag(), null);
                }else{
                    // No path could be resolved, so the layer is reported right away with no
                    // bitmap, which for editable layers shows the prompt again.
                    onImageReady(null, isEditable(editFlags), true, imgWidth, imgHeight);
                }
            }else{
                onImageReady(null, isEditable(editFlags), true, 0, 0);
            }
        }else{
            onImageReady(null, isEditable(editFlags), true, 0, 0);
        }
    }

    /**
     * For editable layers the progress bar is hidden and the prompt is shown only when no bitmap
     * arrived; read-only layers instead hide the page-level progress on pageView.
     */
    private void onImageReady(Bitmap bitmap, boolean isEdit, boolean isReady, int imgWidth, int imgHeight){
        applyBitmap(bitmap, isEdit, isReady, imgWidth, imgHeight);
        if(isEdit){
            if(bitmap != null){
                setProgressVisible(false);
                setPromptVisible(false);
            }else{
                setProgressVisible(false);
                setPromptVisible(true);
            }
        }else{
            hidePageProgress();
        }

    }


    /**
     * Reads width and height from the first w<digits>xh<digits> token, e.g. "w640xh480" gives
     * {640, 480}. No match, an empty URL or a number too large for int leaves the unparsed entries
     * at 0.
     */
    private int[] parseSize(String url){
        int[] size = new int[2];
        if(!TextUtils.isEmpty(url)){
            Pattern p = Pattern.compile("w[0-9]+xh[0-9]+");
            Matcher m = p.matcher(url);
            if (m.find()) {
                String imgSizeStr = m.group();
                if(!TextUtils.isEmpty(imgSizeStr)){
                    int splitIndex = imgSizeStr.lastIndexOf("xh");
                    String wStr = imgSizeStr.substring(1, splitIndex);
                    String hStr = imgSizeStr.substring(splitIndex + 2);
                    try {
                        size[0] = Integer.valueOf(wStr);
                        size[1] = Integer.valueOf(hStr);
                    }catch (Exception e){

                    }
                }
            }
        }
        return size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void setOnLayerSelectPhotoListener(OnLayerSelectPhotoListener selectPhotoListener){
        this.layerSelectListener = selectPhotoListener;
    }

    private void hidePageProgress(){
        if(pageView != null){
            pageView.setProgressVisible(false);
        }
    }
    private void showLoading(){
        if(showProgress){
            setProgressVisible(true);
        }
        setPromptVisible(false);
    }

    /**
     * Forwards the tap with this layer's index when a listener is set.
     */
    @Override
    public void onImgTapUp() {
        if(layerSelectListener != null){
            layerSelectListener.onLayerSelect(layerIndex);
        }
    }

    /**
     * Maps the bitmap to the layer's stored size and position, relative to the box origin where
     * the image view sits, in display pixels. Example: displayScale 0.5, layer width 800, bitmap
     * width 1600 gives scale 0.25; posX -50 with box x 0 gives translation -25. Returns null for a
     * null layer.
     */
    private Matrix buildMatrix(ImgLayer imgLayer, int bitmapWidth, int bitmapHeight){
        Matrix m = null;
        if(imgLayer != null){
            int width = 0, height = 0;
            int posX = 0, posY = 0;
            float boxX = 0, boxY = 0;
            if(imgLayer.getWidth() != null){
                width = imgLayer.getWidth();
            }
            if(imgLayer.getHeight() != null){
                height = imgLayer.getHeight();
            }
            if(imgLayer.getPosX() != null){
                posX = imgLayer.getPosX();
            }
            if(imgLayer.getPosY() != null){
                posY = imgLayer.getPosY();
            }

            BTRect bdBox = imgLayer.getBdBox();
            if(bdBox != null){
                boxX = bdBox.getX();
                boxY = bdBox.getY();
            }

            float[] values = new float[9];
            try {
                values[Matrix.MSCALE_X] = displayScale * width / bitmapWidth;
                values[Matrix.MSCALE_Y] = displayScale * height / bitmapHeight;
                values[Matrix.MTRANS_X] = (posX - boxX) * displayScale ;
                values[Matrix.MTRANS_Y] = (posY - boxY) * displayScale ;
                // Skew entries stay 0 and the last entry is 1, so the matrix is a plain scale plus
                // translation.
                values[Matrix.MPERSP_2] = 1;
            }catch (Exception e){

            }
            m = new Matrix();
            m.setValues(values);
        }
        return m;
    }
    /**
     * Reverses buildMatrix, and runs only once an editable bitmap is loaded. Example: displayScale
     * 0.5, box x 100 (layerX 50), translation -25 gives posX (50 - 25) / 0.5 = 50; bitmap width
     * 1600 at scale 0.25 gives width 800.
     */
    public void saveImageCurrentLayer(){
        if(imageView != null && imageLoaded && getEditalbe()){
            imageView.savePreviousMatrix();
            Matrix currentMatrix = imageView.getCurrentMatrix();
            float[] values = new float[9];
            currentMatrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];

            int posX = (int) ((layerX + transX) / displayScale);
            int posY = (int) ((layerY + transY) / displayScale);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            int width = (int) Math.ceil((bitmapWidth * scaleX) / displayScale);
            int height = (int) Math.ceil((bitmapHeight * scaleY) / displayScale);
            if(editLayer != null){
                editLayer.setWidth(width);
                editLayer.setHeight(height);
                editLayer.setPosX(posX);
                editLayer.setPosY(posY);
                // The data is rewritten as srcType 0 with the current source string, then every
                // field is copied onto previousLayer so the caller's layer holds the new geometry.
                PictureLayerData pictureLayerData = new PictureLayerData();
                pictureLayerData.setImgSrc(getCurrentLayerFile());
                pictureLayerData.setSrcType(0);
                editLayer.setData(GsonUtil.createGson().toJson(pictureLayerData, PictureLayerData.class));
                copyLayerDataToLayer(editLayer, previousLayer);
            }
        }
    }

    /**
     * Applies only to an editable type 3 working copy; empty content stores null data, the
     * AutoResizeTextView is refreshed and the result is copied onto previousLayer.
     */
    public void saveTextCurrentLayer(String content){
        if(textView != null && getEditalbe()){
            int type = -1;
            if (editLayer != null && editLayer.getType() != null){
                type = editLayer.getType();
            }
            if (null != editLayer && type == 3) {
                if (!TextUtils.isEmpty(content)) {
                    TextLayerData textLayerData = new TextLayerData();
                    textLayerData.setContent(content);
                    editLayer.setData(GsonUtil.createGson().toJson(textLayerData, TextLayerData.class));
                }else{
                    editLayer.setData(null);
                }
                setTextData(content);
                copyLayerDataToLayer(editLayer,previousLayer);
            }
        }
    }

    /**
     * Fits a local image into the layer's box so it covers the box fully, using the larger of the
     * two zoom ratios, then centers it or aligns it to detected faces and stores it as srcType 0
     * data.
     */
    public static void setFileDataToLayer(ImgLayer layer, String filePath){
        if(layer != null && !TextUtils.isEmpty(filePath)){
            FileData fileData = FileDataUtils.createFileData(filePath);
            if(fileData != null){
                BTRect box = layer.getBdBox();
                int width = 0, height = 0;
                if(fileData.getWidth() != null){
                    width = fileData.getWidth();
                }
                if(fileData.getHeight() != null){
                    height = fileData.getHeight();
                }

                int layoutWidth = 0;
                int layoutHeight = 0;
                float layoutX = 0;
                float layoutY = 0;
                if(box != null){
                    layoutWidth = (int) box.getWidth();
                    layoutHeight = (int) box.getHeight();
                    layoutX = box.getX();
                    layoutY = box.getY();
                }
                // Example: box 300x200 at (10, 20) and a 600x300 image give zooms 0.5 and 0.667,
                // so zoom 0.667 and a 400x200 layer.
                float widthZoom = layoutWidth / (float)width;
                float heightZoom = layoutHeight / (float)height;
                float zoom = 0;
                try {
                    zoom = Math.max(widthZoom, heightZoom);
                }catch (Exception e){

                }
                int layerWidth = (int) Math.ceil(width * zoom);
                int layerHeight = (int) Math.ceil(height * zoom);
                layer.setWidth(layerWidth);
                layer.setHeight(layerHeight);

                RectF faces = BTBitmapUtils.checkFaces(filePath, layoutWidth, layoutHeight, width, height);
                //图片在框内居中
                int aliginX = layerWidth - layoutWidth;
                int aliginY = layerHeight - layoutHeight;
                int posX = (int) (layoutX - aliginX / 2);
                int posY = (int) (layoutY - aliginY / 2);
                if(faces != null){
                    //按人脸位置对齐到框的左上角
                    posX = (int) (layoutX - (layerWidth * faces.left));
                    posY = (int) (layoutY - (layerHeight * faces.top));
                }
                layer.setPosX(posX);
                layer.setPosY(posY);
                PictureLayerData pictureLayerData = new PictureLayerData();
                pictureLayerData.setImgSrc(filePath);
                pictureLayerData.setSrcType(0);
                layer.setData(GsonUtil.createGson().toJson(pictureLayerData, PictureLayerData.class));
            }
        }
    }

    /**
     * Static counterpart of saveTextCurrentLayer: stores content as text JSON, or null data when
     * the content is empty.
     */
    public static void setTextDateToLayer(ImgLayer layer,String content){
        if (layer != null) {
            if(!TextUtils.isEmpty(content)) {
                TextLayerData textLayerData = new TextLayerData();
                textLayerData.setContent(content);
                layer.setData(GsonUtil.createGson().toJson(textLayerData, TextLayerData.class));
            }else {
                layer.setData(null);
            }

        }
    }

    /**
     * Same bit test as isEditable, applied to this view's flags.
     */
    public boolean getEditalbe(){
        return (editFlags & 2) == 2;
    }

    public void onDestroy(){

    }

    /**
     * Copies thirteen layer properties field by field from src to dst; nothing happens when either
     * is null.
     */
    public void copyLayerDataToLayer(ImgLayer src, ImgLayer dst){
        if(src != null && dst != null){
            dst.setAngle(src.getAngle());
            dst.setBdBox(src.getBdBox());
            dst.setBdType(src.getBdType());
            dst.setData(src.getData());
            dst.setEdit(src.getEdit());
            dst.setHeight(src.getHeight());
            dst.setPdType(src.getPdType());
            dst.setPosX(src.getPosX());
            dst.setPosY(src.getPosY());
            dst.setTlId(src.getTlId());
            dst.setType(src.getType());
            dst.setWidth(src.getWidth());
            dst.setZorder(src.getZorder());
        }
    }

    /**
     * Tests bit value 2 only, e.g. flags 3 or 6 are editable, while 1 or 4 are not.
     */
    public static boolean isEditable(int editFlags){
        return (editFlags & 2) == 2;
    }

    /**
     * Receives the tapped layer's index.
     */
    public interface OnLayerSelectPhotoListener{
        void onLayerSelect(int layerIndex);
    }
}
