/*
 * Renders one ImgPage as a framed, scaled page of layer views and builds new print pages from
 * photo paths. init must run first: it destroys the old layer views, then picks frame and padding
 * sizes from the numeric type and the editable flag. It fits the page into the space left after
 * the bars and frame, sizes the root, background and page containers, and adds one
 * MallImgLayerView per layer. A photo-select event from a layer reaches the page listener with
 * this page's index added. The static helpers deep-copy template pages through a Gson JSON round
 * trip, pick for each photo the template whose photo box ratio is closest, and fill its editable
 * layers.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallImgPageView extends LinearLayout implements MallImgLayerView.OnLayerSelectPhotoListener{
    private FrameLayout rootLayout;
    private FrameLayout pageLayout;
    private View progressView;
    private ImageView backgroundView;
    /**
     * frameWidth, frameHeight and padding are set by init and then read by getPageAreaWidth and
     * getPageAreaHeight, so init must assign them before it calls those helpers. frameHeight is
     * written only in the editable type 0/1/2 branch; other branches keep its earlier value.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int padding = 0;
    /**
     * Set through setOnPageSelectPhotoListener; onLayerSelect calls it with pageIndex, which is
     * the index last passed to init.
     */
    private OnPageSelectPhotoListener pageSelectListener;
    private int pageIndex;

    /**
     * Inflates with attachToRoot true, so the found children live inside this view. init casts
     * rootLayout's params to LinearLayout.LayoutParams, so that view must be a direct child of a
     * LinearLayout.
     */
    public MallImgPageView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mall_img_page, this, true);
        rootLayout = (FrameLayout) view.findViewById(R.id.root);
        pageLayout = (FrameLayout) view.findViewById(R.id.page);
        progressView = view.findViewById(R.id.progress);
        backgroundView = (ImageView) view.findViewById(R.id.background);
    }

    /**
     * width and height are the space the page may use. coverScale, pageScale, handler and
     * needHideAlgoHint are handed to each layer view unchanged. pageTotal is read only for type 1
     * backgrounds and margins. May be called again on the same view, since it tears down the
     * previous layers first.
     */
    public void init(Context context, ImgPage page, int width, int height, float coverScale, int pageIndex,
                     int pageTotal, int type, Handler handler, float pageScale, boolean isEditable, boolean needHideAlgoHint) {
        int pageWidth = 0;
        int pageHeight = 0;

        // Each old layer view gets onDestroy before removeAllViews, so reusing this page view for
        // another page releases the earlier layers.
        for (int i = 0; i < pageLayout.getChildCount(); i++) {
            View child = pageLayout.getChildAt(i);
            if (child instanceof MallImgLayerView) {
                ((MallImgLayerView) child).onDestroy();
            }
        }
        pageLayout.removeAllViews();

        this.pageIndex = pageIndex;

        // A null page or a null width or height leaves that size at 0.
        if (page != null) {
            if (page.getWidth() != null) {
                pageWidth = page.getWidth();
            }
            if (page.getHeight() != null) {
                pageHeight = page.getHeight();
            }
        }

        //Determine the frame width and padding data
        if (type == 3
                || type == 7
                || type == 9) {
            // Types 3, 7 and 9 get a frame and padding from dimens when editable, and none when
            // read-only.
            if (isEditable) {
                frameWidth = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_photo_print_frame);
                padding = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_photo_print_padding);
            }else {
                frameWidth = 0;
                padding = 0;
            }
        }else if (type == 5
                || type == 8) {
            if (isEditable) {
                // For types 5 and 8 the padding follows the page orientation, and a square page
                // takes the landscape value. These types never get a frame.
                if (pageWidth >= pageHeight) {
                    padding = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_instant_print_padding_landscape);
                }else {
                    padding = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_instant_print_padding_portrait);
                }
                frameWidth = 0;
            }else {
                frameWidth = 0;
                padding = 0;
            }
        }else if (type == 0
                || type == 1
                || type == 2) {
            // Types 0, 1 and 2 use a separate frame width and height with no padding.
            if (isEditable) {
                frameWidth = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_album_book_frame_width);
                frameHeight = context.getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_album_book_frame_height);
                padding = 0;
            }else {
                frameWidth = 0;
                padding = 0;
            }
        }else {
            frameWidth = 0;
            padding = 0;
        }

        //获取页层父视图根布局的宽度
        int pRootWidth = width;
        // In editable mode the root height excludes the bottom bar, the title bar and the status
        // bar. The root width is always the full width.
        int pRootHeight = getBaseAreaHeight(height, isEditable);

        // The page area is the root area minus frame and padding; see getPageAreaWidth and
        // getPageAreaHeight.
        int pPageWidth = getPageAreaWidth(width, type, isEditable);
        int pPageHeight = getPageAreaHeight(height, type, isEditable);

        // Taking the smaller ratio fits the whole page while keeping its aspect ratio. Example:
        // area 1000x1500 and page 2000x2000 give min(0.5, 0.75) = 0.5, so the page is drawn at
        // 1000x1000.
        float scale = Math.min(pPageWidth / (float) pageWidth, pPageHeight / (float) pageHeight);

        // The cast truncates. With scale 0.333 and width 1000, the result is 333.
        int scaleWidth = (int) (pageWidth * scale);
        int scaleHeight = (int) (pageHeight * scale);

        // Existing params are reused and updated rather than replaced. leftMargin works out to 0
        // because pRootWidth equals width.
        LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        if (parentLayoutParams == null) {
            parentLayoutParams = new LinearLayout.LayoutParams(pRootWidth, pRootHeight);

            parentLayoutParams.leftMargin = (width - pRootWidth) / 2;
            parentLayoutParams.topMargin = 0;
        }else {
            parentLayoutParams.width = pRootWidth;
            parentLayoutParams.height = pRootHeight;

            parentLayoutParams.leftMargin = (width - pRootWidth) / 2;
            parentLayoutParams.topMargin = 0;
        }
        rootLayout.setLayoutParams(parentLayoutParams);

        // Background frame around the page
        if (type == 3
                || type == 7
                || type == 9) {
            if (isEditable) {
                // The background for types 3, 7 and 9 surrounds the page with frameWidth on every
                // side. Example: frameWidth 20 and a 600x800 page give 640x840.
                setBackgroundVisible(true);

                FrameLayout.LayoutParams backLayoutParams = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
                if (backLayoutParams == null) {
                    backLayoutParams = new FrameLayout.LayoutParams(frameWidth * 2 + scaleWidth, frameWidth * 2 + scaleHeight);
                    backLayoutParams.leftMargin = 0;
                    backLayoutParams.topMargin = 0;
                }else {
                    backLayoutParams.width = frameWidth * 2 + scaleWidth;
                    backLayoutParams.height = frameWidth * 2 + scaleHeight;
                    backLayoutParams.leftMargin = 0;
                    backLayoutParams.topMargin = 0;
                }

                backgroundView.setLayoutParams(backLayoutParams);
            }else {
                setBackgroundVisible(false);
            }
        }else if (type == 0
                || type == 1) {
            if (isEditable) {
                // For types 0 and 1 the frame is added once per axis, because the page sits
                // against one side of the background, not in its centre.
                setBackgroundVisible(true);

                FrameLayout.LayoutParams backLayoutParams = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
                if (backLayoutParams == null) {
                    backLayoutParams = new FrameLayout.LayoutParams(frameWidth + scaleWidth, frameHeight + scaleHeight);
                    backLayoutParams.leftMargin = 0;
                    backLayoutParams.topMargin = 0;
                }else {
                    backLayoutParams.width = frameWidth + scaleWidth;
                    backLayoutParams.height = frameHeight + scaleHeight;
                    backLayoutParams.leftMargin = 0;
                    backLayoutParams.topMargin = 0;
                }

                backgroundView.setLayoutParams(backLayoutParams);

                // Type 0: even indices use the right-hand book background and odd indices use the
                // left-hand one.
                if (type == 0) {
                    if (pageIndex % 2 == 0) {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                    }else {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                    }
                }else if (type == 1) {
                    // Type 1: indices 0 and 1 use the right-hand background, the last two use the
                    // left-hand one, and pages in between use left for even and right for odd.
                    // Example with pageTotal 10: 0 and 1 right, 2 left, 3 right, 8 and 9 left.
                    // When the ranges overlap, as with pageTotal 3 and index 1, the first test
                    // wins.
                    if (pageIndex == 0 || pageIndex == 1) {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                    }else if (pageIndex == pageTotal - 1 || pageIndex == pageTotal - 2) {
                        setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                    }else {
                        if (pageIndex % 2 == 0) {
                            setBackgroundRes(R.drawable.bg_mall_custom_album_book_left);
                        }else {
                            setBackgroundRes(R.drawable.bg_mall_custom_album_book_right);
                        }
                    }
                }
            }else {
                setBackgroundVisible(false);
            }

        }else {
            setBackgroundVisible(false);
        }

        // Page area size and margins
        if (type == 1
                || type == 0) {
            FrameLayout.LayoutParams pageLayoutParams = (FrameLayout.LayoutParams) pageLayout.getLayoutParams();
            if (pageLayoutParams == null) {
                pageLayoutParams = new FrameLayout.LayoutParams(scaleWidth, scaleHeight);

                // The margin mirrors the background choice: a right-hand background puts
                // frameWidth on the right margin and a left-hand one puts it on the left. This
                // leaves the book edge visible on the frame side.
                if (type == 1) {
                    if (pageIndex == 0 || pageIndex == 1) {
                        pageLayoutParams.rightMargin = frameWidth;
                    }else if (pageIndex == pageTotal - 1 || pageIndex == pageTotal - 2) {
                        pageLayoutParams.leftMargin = frameWidth;
                    }else {
                        if (pageIndex % 2 == 0) {
                            pageLayoutParams.leftMargin = frameWidth;
                        }else {
                            pageLayoutParams.rightMargin = frameWidth;
                        }
                    }
                }else if (type == 0){
                    if (pageIndex % 2 == 0) {
                        pageLayoutParams.rightMargin = frameWidth;
                    }else {
                        pageLayoutParams.leftMargin = frameWidth;
                    }
                }
                // Half the frame height is kept free below the page, inside the taller background.
                pageLayoutParams.bottomMargin = frameHeight / 2;
            }else {
                pageLayoutParams.width = scaleWidth;
                pageLayoutParams.height = scaleHeight;

                if (type == 1) {
                    if (pageIndex == 0 || pageIndex == 1) {
                        pageLayoutParams.rightMargin = frameWidth;
                    }else if (pageIndex == pageTotal - 1 || pageIndex == pageTotal - 2) {
                        pageLayoutParams.leftMargin = frameWidth;
                    }else {
                        if (pageIndex % 2 == 0) {
                            pageLayoutParams.leftMargin = frameWidth;
                        }else {
                            pageLayoutParams.rightMargin = frameWidth;
                        }
                    }
                }else if (type == 0){
                    if (pageIndex % 2 == 0) {
                        pageLayoutParams.rightMargin = frameWidth;
                    }else {
                        pageLayoutParams.leftMargin = frameWidth;
                    }
                }
                pageLayoutParams.bottomMargin = frameHeight / 2;
            }
            pageLayout.setLayoutParams(pageLayoutParams);
        }else {
            // Every other type places the page at the top-left of the root with no margins.
            FrameLayout.LayoutParams pageLayoutParams = (FrameLayout.LayoutParams) pageLayout.getLayoutParams();
            if (pageLayoutParams == null) {
                pageLayoutParams = new FrameLayout.LayoutParams(scaleWidth, scaleHeight);

                pageLayoutParams.leftMargin = 0;
                pageLayoutParams.topMargin = 0;
            }else {
                pageLayoutParams.width = scaleWidth;
                pageLayoutParams.height = scaleHeight;

                pageLayoutParams.leftMargin = 0;
                pageLayoutParams.topMargin = 0;
            }

            pageLayout.setLayoutParams(pageLayoutParams);
        }

        // Layer views
        ArrayList<ImgLayer> layerList = null;
        if (page != null) {
            layerList = page.getImgLayerList();
        }
        if (layerList != null) {
            for (int i = 0; i < layerList.size(); i++) {
                ImgLayer layer = layerList.get(i);
                if (layer != null) {
                    // Each layer view gets its index in the list, the scaled page size and the fit
                    // scale. Layer positions are therefore mapped from page units by the same
                    // scale used above.
                    MallImgLayerView layerView = new MallImgLayerView(context, type, layer, coverScale, i, this.pageIndex,
                            scaleWidth, scaleHeight, scale, pageScale, isEditable, needHideAlgoHint, handler, this);
                    // For types 3, 7 and 9 every layer reports photo selection and the progress
                    // view is hidden. For other types the last layer in the list gets no listener,
                    // so tapping it never reaches onLayerSelect.
                    if (type == 3
                            || type == 7
                            || type == 9) {
                        layerView.setOnLayerSelectPhotoListener(this);
                        setProgressVisible(false);
                    }else {
                        if (i != layerList.size() - 1) {
                            layerView.setOnLayerSelectPhotoListener(this);
                        }
                    }
                    pageLayout.addView(layerView);
                }
            }
        }

        // Read-only pages always hide progress. Editable pages of other types leave it as the
        // layout or an earlier call set it.
        if (!isEditable) {
            setProgressVisible(false);
        }
    }

    /**
     * Types 0, 1 and 2 lose frame plus padding once, because the frame sits on one side. Other
     * types lose it on both sides. Example: width 1080, frameWidth 30 and padding 10 give 1040 for
     * type 0 and 1000 for type 3.
     */
    private int getPageAreaWidth(int width, int pageType, boolean isEditable) {
        int areaWidth = 0;

        if (!isEditable) {
            areaWidth = width;
        }else {
            if (pageType == 0
                    || pageType == 1
                    || pageType == 2) {
                areaWidth = width - (frameWidth + padding);
            }else {
                areaWidth = width - (frameWidth + padding) * 2;
            }

        }

        return areaWidth;
    }

    /**
     * The same bars as getBaseAreaHeight are subtracted. Types 0, 1 and 2 also remove frameHeight
     * plus padding once, and other types remove frameWidth plus padding twice.
     */
    private int getPageAreaHeight(int height, int pageType, boolean isEditable) {
        int areaHeight = 0;

        if (!isEditable) {
            areaHeight = height;
        }else {
            if (pageType == 0
                    || pageType == 1
                    || pageType == 2) {
                areaHeight = height - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height) - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                        - (frameHeight + padding) - ScreenUtils.getStatusBarHeight(getContext());
            }else {
                areaHeight = height - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height) - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                        - (frameWidth + padding) * 2 - ScreenUtils.getStatusBarHeight(getContext());
            }
        }

        return areaHeight;
    }

    /**
     * Height of the root container: the full height when read-only, or the height less the bottom
     * bar, title bar and status bar.
     */
    private int getBaseAreaHeight(int height, boolean isEditable) {
        int rootHeight = 0;

        if (!isEditable) {
            rootHeight = height;
        }else {
            rootHeight = height - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_bottom_bar_height) - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
            - ScreenUtils.getStatusBarHeight(getContext());
        }

        return rootHeight;
    }

    /**
     * Visibility changes only when the state differs. Showing turns GONE or INVISIBLE into
     * VISIBLE, and hiding always uses GONE.
     */
    public void setProgressVisible(boolean visible) {
        if (progressView != null) {
            if (visible) {
                if (progressView.getVisibility() == GONE || progressView.getVisibility() == INVISIBLE) {
                    progressView.setVisibility(VISIBLE);
                }
            }else {
                if (progressView.getVisibility() == VISIBLE) {
                    progressView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Same rules as setProgressVisible, applied to the background image.
     */
    private void setBackgroundVisible(boolean visible) {
        if (backgroundView != null) {
            if (visible) {
                if (backgroundView.getVisibility() == GONE || backgroundView.getVisibility() == INVISIBLE) {
                    backgroundView.setVisibility(VISIBLE);
                }
            }else {
                if (backgroundView.getVisibility() == VISIBLE) {
                    backgroundView.setVisibility(GONE);
                }
            }
        }
    }

    private void setBackgroundRes(int resId) {
        if (backgroundView != null) {
            backgroundView.setImageResource(resId);
        }
    }

    public void setOnPageSelectPhotoListener(OnPageSelectPhotoListener listener) {
        pageSelectListener = listener;
    }

    /**
     * Called by layer views; adds this page's index so the listener knows which page and layer the
     * photo request came from.
     */
    @Override
    public void onLayerSelect(int layerIndex) {
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelect(pageIndex, layerIndex);
        }
    }

    /**
     * Returns the container holding the layer views, or null after onDestroy.
     */
    public FrameLayout getViewgroup() {
        return pageLayout;
    }

    /**
     * Passes the page-selected event on to every layer view in the container.
     */
    public void onPageSelected() {
        if (pageLayout != null) {
            for (int i = 0; i < pageLayout.getChildCount(); i++) {
                View view = pageLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        layerView.onPageSelected();
                    }
                }
            }
        }
    }

    /**
     * Destroys each layer view and then drops pageLayout. init dereferences pageLayout without a
     * check, so it must not be called after this.
     */
    public void onDestroy() {
        if (pageLayout != null) {
            for (int i = 0; i < pageLayout.getChildCount(); i++) {
                View view = pageLayout.getChildAt(i);
                if (view != null) {
                    if (view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        layerView.onDestroy();
                    }
                }
            }
            pageLayout.removeAllViews();
            pageLayout = null;
        }
    }

    /**
     * Builds one page per photo path, using the pages of the first page set as templates.
     */
    public static ArrayList<ImgPage> addPrintImgPage(long mImgPageSetId,
                                                     List<String> paths,
                                                     SimpleDateFormat timeFormat) {
        // Returns null when paths is null or empty, when no page set is found, or when copying the
        // templates fails. A path that is empty or yields no FileData or page gets no page, so the
        // list can be shorter than paths.
        ArrayList<ImgPage> pages = null;
        if (paths != null && paths.size() > 0) {
            // Only the first page set returned for this id is used as the template source.
            ArrayList<ImgPageSet> allImgPageData = BTEngine.singleton().getMallMgr().getImgPageSets(mImgPageSetId);
            ImgPageSet set = null;
            if (allImgPageData != null) {
                set = allImgPageData.get(0);
            }

            if (set != null) {
                ArrayList<ImgPage> tempImgPages = set.getImgPageList();
                ArrayList<ImgPage> addImgPages = null;
                if (tempImgPages != null) {
                    // The JSON round trip produces a separate copy of the template list, so
                    // filling layers changes copies rather than the lists held by the mall
                    // manager. A failure is swallowed and leaves addImgPages null, which ends in a
                    // null result.
                    Type type = new TypeToken<ArrayList<ImgPage>>(){}.getType();
                    try {
                        String jsonStr = GsonUtil.createGson().toJson(tempImgPages, type);
                        addImgPages = GsonUtil.createGson().fromJson(jsonStr, type);
                    } catch (Exception e) {

                    }
                }
                if (addImgPages != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            // Missing width or height counts as 0 and is passed to selectBestPage
                            // as that.
                            FileData fileData = FileDataUtils.createFileData(path);

                            if (fileData != null) {
                                int imgWidth = 0;
                                int imgHeight = 0;

                                if (fileData.getWidth() != null) {
                                    imgWidth = fileData.getWidth();
                                }
                                if (fileData.getHeight() != null) {
                                    imgHeight = fileData.getHeight();
                                }

                                //获取时间因子，用于多时间文字的设置
                                long initTime;
                                // The photo's original time is preferred, and the current time is
                                // used when none is recorded. This time feeds the date text
                                // layers.
                                Date date = fileData.getOrigTime();
                                if (date != null) {
                                    initTime = date.getTime();
                                } else {
                                    initTime = System.currentTimeMillis();
                                }

                                // The result list is created only when a photo is usable, so it
                                // stays null if every path is skipped.
                                if (pages == null) {
                                    pages = new ArrayList<>();
                                }

                                // The chosen template is copied again, so two photos that match
                                // the same template still get separate page objects.
                                ImgPage tempPage = selectBestPage(addImgPages, imgWidth, imgHeight);
                                ImgPage page = copyImgPage(tempPage);

                                if (page != null) {
                                    ArrayList<ImgLayer> layers = page.getImgLayerList();
                                    if (layers != null) {
                                        for (int j=0; j < layers.size(); j++) {
                                            ImgLayer layer = layers.get(j);

                                            if (layer != null) {
                                                int edit = -1;
                                                if (layer.getEdit() != null) {
                                                    edit = layer.getEdit();
                                                }

                                                int type = -1;
                                                if (layer.getType() != null) {
                                                    type = layer.getType();
                                                }

                                                // Only editable layers are filled: layer type 3 gets
                                                // the formatted date text, and every other type gets
                                                // the photo path.
                                                if (MallImgLayerView.isEditable(edit)) {
                                                    if (type == 3) {
                                                        MallImgLayerView.setTextDateToLayer(layer, getTimeStr(initTime, timeFormat));
                                                    }else {
                                                        MallImgLayerView.setFileDataToLayer(layer, path);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    pages.add(page);

                                }
                            }
                        }
                    }
                }

            }
        }

        return pages;
    }


    /**
     * A single template is returned without any ratio check. Otherwise the page whose photo box
     * ratio is nearest the photo's ratio wins, ties keep the earlier page, and pages without a box
     * are skipped. Example: a 3000x2000 photo (ratio 1.5) against boxes 400x300 (diff 0.167) and
     * 600x400 (diff 0) picks the second. If no page has a box, the first page is used.
     */
    private static ImgPage selectBestPage(ArrayList<ImgPage> pages, int photoWidth, int photoHeight) {
        ImgPage page = null;
        if (pages == null || pages.isEmpty()) {
            return null;
        }

        if (pages.size() == 1) {
            page = pages.get(0);
        }else {
            float photoRate = photoWidth / (float) photoHeight;
            float misSizeSum = -1.0f;
            for (int i = 0; i < pages.size(); i++) {
                ImgPage aPage = pages.get(i);
                int[] photoSize = getPhotoLayerSize(aPage);
                if (photoSize != null) {
                    if (misSizeSum < 0) {
                        misSizeSum = Math.abs(photoRate - (photoSize[0] / (float) photoSize[1]));
                        page = aPage;
                    }else {
                        float aMisSize = Math.abs(photoRate - (photoSize[0] / (float) photoSize[1]));
                        if (aMisSize < misSizeSum) {
                            misSizeSum = Math.abs(photoRate - (photoSize[0] / (float) photoSize[1]));
                            page = aPage;
                        }
                    }
                }
            }
            if (page == null) {
                page = pages.get(0);
            }
        }

        return page;
    }

    /**
     * Looks at the first editable layer of type 0 only and stops there. If that layer has no
     * bounding box, the result is null even when later layers have one. The box size is truncated
     * to int.
     */
    private static int[] getPhotoLayerSize(ImgPage page) {
        int[] scaleSize = null;

        if (page != null) {
            ArrayList<ImgLayer> layers = page.getImgLayerList();
            if (layers != null) {
                for (int j=0; j < layers.size(); j++) {
                    ImgLayer layer = layers.get(j);
                    if (layer != null) {
                        if (layer.getEdit() != null && MallImgLayerView.isEditable(layer.getEdit())) {
                            if (layer.getType() != null && layer.getType() == 0) {
                                BTRect rect = layer.getBdBox();
                                if (rect != null) {
                                    scaleSize = new int[2];

                                    scaleSize[0] = (int) rect.getWidth();
                                    scaleSize[1] = (int) rect.getHeight();

                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        return scaleSize;
    }

    /**
     * Returns null when initTime is 0 or less, or when formatting throws, which includes a null
     * dateFormat.
     */
    public static String getTimeStr(long initTime, SimpleDateFormat dateFormat) {
        String timedata = null;
        if (initTime > 0) {
            try {
                Date date = new Date(initTime);
                timedata = dateFormat.format(date);
            }catch (Exception e) {

            }
        }

        return timedata;
    }

    /**
     * Makes a deep copy through Gson. Returns null for a null source or when serialization fails,
     * and prints the stack trace in that case.
     */
    public static ImgPage copyImgPage(ImgPage src) {
        ImgPage dst = null;
        if (src != null) {
            try {
                String jsonStr = GsonUtil.createGson().toJson(src, ImgPage.class);
                dst = GsonUtil.createGson().fromJson(jsonStr, ImgPage.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dst;
    }

    /**
     * Implemented by the owner of the page views to learn which layer on which page asked for a
     * photo.
     */
    public interface OnPageSelectPhotoListener {
        void onPageSelect(int pageIndex, int layerIndex);
    }
}
