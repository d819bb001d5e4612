/*
 * Lets the user fill a paged photo template with pictures and text, then either returns the result
 * or saves it into a shopping-cart item. onCreate loads an ImgPageSet, from JSON in the intent or
 * cache for the card and order flows or from MallMgr otherwise, and copies its pages into
 * pageList. PageAdapter renders one MallImgPageView per page, plus a trailing PrintAddView while
 * more pages may be added. Taps reach TouchHandler, which hit-tests editable layers and calls
 * onPageSelect; that either enters edit mode or opens AddPhotoHelper's picker, whose result
 * returns through onSelectCloudPhotos to append pages or fill empty layers. pageList, pageCount,
 * photoCount, editMode, selectedPages and modified are shared by all of these paths and must be
 * updated together.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.bravero.img.PictureLayerData;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallImgLayerView;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the AddPhotoHelper result listener, so picker results come back to onSelectCloudPhotos.
 * It is also the MallImgPageView listener, so each page view reports layer taps through
 * onPageSelect.
 */
public class MallCustomizeActivity extends BaseActivity implements AddPhotoHelper.OnHelperResultListener, MallImgPageView.OnPageSelectPhotoListener{

    private AddPhotoHelper addPhotoHelper;
    private TitleBar titleBar;
    private ExtendedViewPager viewPager;
    private PageAdapter pageAdapter;
    private View bottomBar;
    private View promptBar;
    /**
     * Working list of pages that the pager shows and every edit changes. pageListBackup holds the
     * same ImgPage references that pageList had at start, and is filled only when fromEdit is set.
     */
    private ArrayList<ImgPage> pageList;
    private ArrayList<ImgPage> pageListBackup;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private float dpi;
    /**
     * Zero means the page set gave no limit. Wherever a maximum is needed, a maxPages of zero or
     * less is treated as 60.
     */
    private int minPages = 0;
    private int maxPages = 0;
    private Handler handler = new Handler();
    private boolean editMode = false;
    private boolean viewOnly = false;
    private TextView tvInfo;
    private Button btnSelect;
    private Button btnEdit;
    private ImageView ivPrompt;
    private long id;
    private long templateId;
    private long mallGoodsId;
    /**
     * pageCount mirrors pageList.size() and photoCount is recomputed through getPhotoCountOfItem.
     * Both are reassigned after every add or delete so the title and the info text stay in step.
     */
    private int pageCount = 0;
    private int photoCount = 0;
    /**
     * Despite its name, holds the layer index last passed to onPageSelect, not a page index.
     * onSelectCloudPhotos later uses it to find the tapped layer or as the layer to start filling
     * from.
     */
    private int selectedPageIndex = 0;
    private int albumType = 0;
    /**
     * Set by PageAdapter.setPrimaryItem. Edit-mode helpers such as setLayersOperable and
     * saveImageLayers act on this view, while findCurrentPageView looks the page up by its tag
     * instead.
     */
    private View currentPageView;
    private boolean fromEdit = false;
    /**
     * Set by any change to pages, layers, print counts or text time. In the edit flows it decides
     * whether quitting asks before discarding, and whether confirming from the cart writes
     * anything back.
     */
    private boolean modified = false;
    /**
     * Page indices counted as viewed. The confirm button for a new customization refuses to finish
     * while any page index is missing from this list.
     */
    private List<Integer> selectedPages = new ArrayList<Integer>();
    private boolean fromMallCard = false;
    private boolean fromMallOrder = false;
    private ImgPageSet pageSet = null;
    private TextView viewOnlyNumText;
    private View numView;
    private ImageView btnMinus;
    private ImageView btnPlus;
    private TextView tvNumInput;
    /**
     * Starts in consuming mode, which matches the scrollable pager state set up in onCreate.
     */
    private TouchHandler touchHandler = new TouchHandler(true);
    private TextView tvShowTime;
    private ImageView ivDelete;
    private View tipBar;
    private boolean tipShown = false;
    private ShowTipReceiver tipReceiver;
    private String customData;
    /**
     * True while the pager is being dragged or settling. onPageSelect ignores layer taps during
     * that time, so a swipe is not taken for a tap.
     */
    private boolean scrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false, this);
        screenDensity = ScreenUtils.getScreenDensity(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        // Every id defaults to 0 and every flag defaults to false when the launching intent omits
        // them.
        mallGoodsId = getIntent().getLongExtra("mall_goods_id", 0L);
        id = getIntent().getLongExtra("id", 0L);
        templateId = getIntent().getLongExtra("mall_template_id", 0L);
        fromEdit = getIntent().getBooleanExtra("from_edit", false);
        fromMallCard = getIntent().getBooleanExtra("from_mall_card", false);
        fromMallOrder = getIntent().getBooleanExtra("from_mall_order", false);
        viewOnly = getIntent().getBooleanExtra("mall_custom_view_only", false);
        customData = getIntent().getStringExtra("mall_goods_custom_data");
        // Falls back to the custom data that MallMgr cached under id and mallGoodsId when the
        // intent carries none.
        if (customData == null) {
            customData = BTEngine.singleton().getMallMgr().getCacheGoodCustomData(id, mallGoodsId);
        }

        setContentView(R.layout.mall_customize);
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        // The card and order flows rebuild the page set from JSON. A parse failure is swallowed
        // and leaves pageSet null, which falls into the tip-and-finish branch just below.
        if (fromMallCard || fromMallOrder) {
            if (!TextUtils.isEmpty(customData)) {
                try {
                    pageSet = GsonUtil.createGson().fromJson(customData, ImgPageSet.class);
                } catch (Exception e) {
                }
            }
        } else {
            pageSet = mallMgr.getImgPageSet(id, templateId);
        }
        if (pageSet == null) {
            CommonUI.showTipInfo(this, R.string.str_mall_customize_no_template);
            finish();
            return;
        }
        // A template id stored inside the page set takes precedence over the one passed in the
        // intent.
        if (pageSet.getTlsId() != null) {
            templateId = pageSet.getTlsId();
        }

        // dpi is handed unchanged to every MallImgPageView that PageAdapter creates.
        dpi = pageSet.getDpi();
        if (pageSet.getType() != null) {
            albumType = pageSet.getType();
        }
        if (pageSet.getMinPages() != null) {
            minPages = pageSet.getMinPages();
        }
        if (pageSet.getMaxPages() != null) {
            maxPages = pageSet.getMaxPages();
        }

        // Both a missing list and an empty list end the screen with the same tip as a missing page
        // set, so the later code can assume at least one page.
        pageList = pageSet.getRetPageList();
        if (pageList == null || pageList.isEmpty()) {
            CommonUI.showTipInfo(this, R.string.str_mall_customize_no_template);
            finish();
            return;
        }
        // The backup is taken before the albumType 6 removal below, so it still contains the
        // second page. showDiscardDialog copies these same entries back into pageList.
        if (fromEdit) {
            pageListBackup = new ArrayList<>();
            for(int i=0; i<pageList.size(); i++) {
                pageListBackup.add(pageList.get(i));
            }
        }
        // For albumType 6 the working list drops its second entry. pageCount and photoCount are
        // computed only afterwards, so they count what the pager shows.
        if (albumType == 6 && pageList != null && pageList.size() > 1) {
            pageList.remove(1);
        }
        pageCount = pageList.size();
        photoCount = getPhotoCountOfItem(pageList);
        ImageView lollipopImg = (ImageView) findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImg(lollipopImg);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        viewOnlyNumText = (TextView) findViewById(R.id.viewonly_num);
        // editMode is still false here, so both title tools start in their normal, non-edit form.
        initLeftTitleTool(editMode);
        initRightTitleTool(editMode);
        initBottomBar();
        // Runs before viewPager is assigned, so any call made inside that falls back to
        // getCurrentPageIndex resolves to page 0.
        initNumberControls();
        initTipBar();

        promptBar = findViewById(R.id.prompt_bar);
        // Returning true swallows every touch on the prompt overlay so nothing reaches the pager
        // beneath. Lifting the finger dismisses the overlay.
        promptBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showPrompt(false, 0, 0);
                }
                return true;
            }
        });
        ivPrompt = (ImageView) promptBar.findViewById(R.id.iv_prompt);
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // The TouchHandler turns short taps into layer selection. Its return value decides whether
        // the pager still receives the gesture.
        viewPager.setOnTouchListener(touchHandler);
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int index) {
                // In view-only mode with albumType 9, the caption shows the print count of the
                // page just selected.
                if (viewOnlyNumText != null) {
                    if (viewOnly && albumType == 9) {
                        viewOnlyNumText.setText(getResources().getString(R.string.str_mommy_yin_view_only_num_format,
                                getPagePrintNum(index)));
                    }
                }
                setTitleText(getPageInfoText(albumType), editMode);
                // A page counts as viewed once it is shown with every editable layer filled.
                // Indices outside pageList, such as the trailing add page, also pass
                // isPageComplete but are only added once.
                if (isPageComplete(index) && !isPageSelected(index)) {
                    selectedPages.add(index);
                }

                updateForPageType();
                // For albumType 9 an index equal to pageList.size() is the trailing PrintAddView.
                // It has no print count, so the number control is hidden there.
                if (albumType == 9) {
                    if (pageList == null)
                        return;
                    if (index == pageList.size()) {
                        setNumControlVisible(false);
                    } else {
                        setNumControlVisible(true);
                        int printNum = getCurrentPrintNum();
                        showPrintNum(printNum);
                        updateMinusEnabled(printNum);
                    }
                }
                refreshPageState(index);
            }
        });
        viewPager.setCurrentItem(0);
        setTitleText(getPageInfoText(albumType), editMode);

        // For these print types page 0 is marked viewed at once, and the bottom bar opens in its
        // edit-style layout. For other types the bar and swiping are enabled only when there is
        // more than one page.
        if (albumType == 5
                || albumType == 3
                || albumType == 7
                || albumType == 8
                || albumType == 9) {
            selectedPages.add(0);
            setBottomBarVisible(true);
            updateBottomBarMode(true);
            setViewPagerScrollable(true);
        } else {
            if (pageList != null && pageList.size() > 1) {
                setBottomBarVisible(true);
                setViewPagerScrollable(true);
            } else {
                setBottomBarVisible(false);
                setViewPagerScrollable(false);
            }
            if (fromEdit) {
                updateBottomBarMode(true);
            }
        }
        registerTipReceiver();
        // View-only mode always hides the bottom bar. The per-page print count caption is shown
        // only for albumType 9.
        if (viewOnly) {
            if (albumType == 9) {
                viewOnlyNumText.setVisibility(View.VISIBLE);
                viewOnlyNumText.setText(getResources().getString(R.string.str_mommy_yin_view_only_num_format,
                        getPagePrintNum(0)));
            } else {
                viewOnlyNumText.setVisibility(View.GONE);
            }
            setBottomBarVisible(false);
        } else {
            viewOnlyNumText.setVisibility(View.GONE);
        }
        AliAnalytics.logMallV3(getPageName(), null, null);
    }

    /**
     * While pages can still be added, the last adapter item is the add page, so the bar is hidden
     * there. Example: 3 pages and no maximum reached gives a count of 4, and item 3 hides the bar.
     * Once the maximum is reached, print types show the bar again.
     */
    private void refreshPageState(int curPage) {
        if (canAddPage()) {
            if (pageAdapter != null && curPage == (pageAdapter.getCount() - 1)) {
                setBottomBarVisible(false);
            } else {
                setBottomBarVisible(true);
            }
        } else {
            if (isPhotoPrintType() && !viewOnly && isAllPagesFilled()) {
                setBottomBarVisible(true);
            }
        }
    }

    /**
     * Out-of-range indices and null pages give 0, and a page with no stored count gives 1.
     * getCurrentPrintNum gives 0 in that last case instead.
     */
    private int getPagePrintNum(int index) {
        if (pageList == null || index < 0 || index >= pageList.size()) {
            return 0;
        }
        ImgPage page = pageList.get(index);
        if (page != null) {
            return page.getPrintNum() != null ? page.getPrintNum() : 1;
        }
        return 0;
    }

    private void initNumberControls() {
        numView = this.findViewById(R.id.view_num);
        btnMinus = (ImageView) numView.findViewById(R.id.btn_minus);
        // Decrementing below 1 is refused silently. Example: a count of 1 becomes 0, fails the
        // check, and nothing changes, not even the modified flag.
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printNum = getCurrentPrintNum();
                printNum--;
                if (printNum < 1) {
                    return;
                }
                applyPrintNum(printNum);
                modified = true;
            }
        });
        btnPlus = (ImageView) numView.findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printNum = getCurrentPrintNum();
                printNum++;
                // The upper limit is 99. Example: at 99 a press computes 100 and shows an error
                // tip instead of storing it.
                if (printNum > 99) {
                    CommonUI.showTipInfo(MallCustomizeActivity.this, R.string.str_mall_custom_num_error);
                    return;
                }
                applyPrintNum(printNum);
                modified = true;
            }
        });
        tvNumInput = (TextView) numView.findViewById(R.id.tv_num_input);
        // setNumControlVisible itself returns early when albumType is not 9. For type 9 the page
        // at pager index 0 gets a stored count of at least 1, because no pager exists yet at this
        // point.
        if (albumType != 9) {
            setNumControlVisible(false);
        } else {
            setNumControlVisible(true);
            int printNum = getCurrentPrintNum();
            if (printNum < 1) {
                printNum = 1;
                setCurrentPrintNum(printNum);
            }
            showPrintNum(printNum);
        }
    }

    /**
     * Updates the label, then stores the value on the current page, then sets the minus button's
     * enabled state. The plus and minus handlers and updatePrintIndicator share this sequence.
     */
    private void applyPrintNum(int printNum) {
        showPrintNum(printNum);
        setCurrentPrintNum(printNum);
        updateMinusEnabled(printNum);
    }

    private void updateMinusEnabled(int printNum) {
        if (btnMinus == null) return;
        if (printNum > 1) {
            btnMinus.setEnabled(true);
        } else {
            btnMinus.setEnabled(false);
        }
    }

    /**
     * Only the displayed number is clamped to at least 1, not the stored one. A formatting
     * exception is swallowed and leaves the previous text.
     */
    private void showPrintNum(int printNum) {
        if (tvNumInput == null) return;
        try {
            if (printNum < 1) {
                printNum = 1;
            }
            tvNumInput.setText(getResources().getString(R.string.str_mall_custom_num_input, printNum));
        } catch (Exception e) {
        }
    }

    /**
     * Reads the count of the pager's current page. It returns 0 for an empty list, an out-of-range
     * index or an unset count, and callers treat values below 1 as 1.
     */
    private int getCurrentPrintNum() {
        if (pageList == null || pageList.isEmpty()) return 0;
        int index = getCurrentPageIndex();
        if (index >= 0 && index < pageList.size()) {
            ImgPage page = pageList.get(index);
            if (page != null) {
                if (page.getPrintNum() != null) {
                    return page.getPrintNum();
                }
            }
        }
        return 0;
    }

    private void setCurrentPrintNum(int printNum) {
        if (pageList == null || pageList.isEmpty()) return;
        int index = getCurrentPageIndex();
        if (index >= 0 && index < pageList.size()) {
            ImgPage page = pageList.get(index);
            if (page != null) {
                page.setPrintNum(printNum);
            }
        }
    }

    /**
     * Does nothing unless albumType is 9. Visibility changes only when the current state differs,
     * so GONE and INVISIBLE both count as hidden.
     */
    private void setNumControlVisible(boolean visible) {
        if (numView == null || albumType != 9) return;
        int visibility = numView.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                numView.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                numView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The edit button moves to the right, with a margin, when the delete or show-time controls
     * share the bar. Otherwise it is centred with no margin.
     */
    private void setEditButtonAlign(boolean right) {
        if (btnEdit == null) return;
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) btnEdit.getLayoutParams();
        if (flp == null) {
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        int marginRight = getResources().getDimensionPixelSize(R.dimen.mall_custom_bottombar_edit_btn_margin_right);
        if (right) {
            flp.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            flp.rightMargin = marginRight;
        } else {
            flp.gravity = Gravity.CENTER;
            flp.rightMargin = 0;
        }
        btnEdit.setLayoutParams(flp);
    }

    /**
     * Listens on the local broadcast channel for the two tip actions that ShowTipReceiver handles.
     * A registration failure is printed and the screen carries on without tips.
     */
    private void registerTipReceiver() {
        tipReceiver = new ShowTipReceiver();
        IntentFilter it = new IntentFilter();
        it.addAction("action_need_mall_custom_prompt");
        it.addAction("action_need_mall_custom_tip");
        try {
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(tipReceiver, it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterTipReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(tipReceiver);
        tipReceiver = null;
    }

    /**
     * Returns false as soon as any editable layer on the page has empty data. Indices outside
     * pageList, including the add page at pageList.size(), count as complete.
     */
    private boolean isPageComplete(int index) {
        if (pageList == null || index < 0 || index >= pageList.size()) {
            return true;
        }
        ImgPage page = pageList.get(index);
        if (page != null) {
            ArrayList<ImgLayer> layerList = page.getImgLayerList();
            if (layerList != null) {
                for(int i=0; i<layerList.size(); i++) {
                    ImgLayer layer = layerList.get(i);
                    if (layer != null) {
                        int edit = -1;
                        if (layer.getEdit() != null)
                            edit = layer.getEdit();
                        if (isEditableType(edit)) {
                            if (!hasData(layer.getData())) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean isPageSelected(int index) {
        if (selectedPages != null) {
            for(int i=0; i<selectedPages.size(); i++) {
                int sindex = selectedPages.get(i);
                if (sindex == index)
                    return true;
            }
        }
        return false;
    }

    /**
     * Print types number the pages through getDisplayPageIndex. Example: on the third of 5 pages
     * the display index is 2, giving 3 of 5. When the display index has reached the maximum, that
     * number is used without adding one. A single page uses a format with no numbers.
     */
    private String getPageInfoText(int albumType) {
        if (pageCount > 1) {
            if (albumType == 5
                    || albumType == 3
                    || albumType == 8
                    || albumType == 7
                    || albumType == 9) {
                int max = maxPages;
                if (max <= 0) {
                    max = 60;
                }
                if (getDisplayPageIndex() < max) {
                    return getResources().getString(R.string.str_mall_customize_photo_print, getDisplayPageIndex() + 1, pageCount);
                } else {
                    return getResources().getString(R.string.str_mall_customize_photo_print, getDisplayPageIndex(), pageCount);
                }
            }
            return getResources().getString(R.string.str_mall_customize_album_book, getDisplayPageIndex() + 1, pageCount);
        } else {
            if (albumType == 5
                    || albumType == 3
                    || albumType == 8
                    || albumType == 7
                    || albumType == 9) {
                return getResources().getString(R.string.str_mall_customize_photo_print_1);
            } else {
                return getResources().getString(R.string.str_mall_customize_album_book_1);
            }
        }
    }

    /**
     * Keeps the pager's swipe flag and TouchHandler's consume flag equal. TouchHandler returns the
     * negation of that flag for non-DOWN events, so a scrollable pager still gets its swipe.
     */
    private void setViewPagerScrollable(boolean scrollable) {
        if (viewPager == null) return;
        viewPager.setScrollable(scrollable);
        touchHandler.setConsumeTouch(scrollable);
    }

    /**
     * Falls back to 0 before the pager exists, which is why setup code such as initNumberControls
     * acts on the first page.
     */
    private int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * For print types outside view-only mode, the trailing add page reuses the previous index, so
     * the add page shows the last real page's number. Example: 3 pages with the add page at item 3
     * gives 2, shown as 3 of 3.
     */
    private int getDisplayPageIndex() {
        int index = 0;
        if (viewPager != null) {
            if ((albumType == 3
                    || albumType == 5
                    || albumType == 8
                    || albumType == 7
                    || albumType == 9) && !viewOnly) {
                int max = maxPages;
                if (max <= 0) {
                    max = 60;
                }
                if ((pageAdapter.getCount() - 1) == viewPager.getCurrentItem() && pageCount < max) {
                    index = viewPager.getCurrentItem() - 1;
                } else {
                    index = viewPager.getCurrentItem();
                }
            } else {
                index = viewPager.getCurrentItem();
            }
        }
        return index;
    }

    private View getCurrentPageView() {
        return currentPageView;
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        tvInfo = (TextView) bottomBar.findViewById(R.id.tv_info);
        btnSelect = (Button) bottomBar.findViewById(R.id.btn_select);
        btnEdit = (Button) bottomBar.findViewById(R.id.btn_edit);
        tvShowTime = (TextView) bottomBar.findViewById(R.id.tv_showtime);
        // For these types the show-time icon starts selected. No page view exists yet, so
        // hasVisibleText would return false here.
        if (albumType == 5
                || albumType == 8) {
            updateShowTimeIcon(true);
        }
        tvShowTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the date text on the current page. If any layer shows text it is cleared
                // by writing time 0; otherwise the first positive original time is written back.
                if (hasVisibleText()) {
                    clearTextTime();
                } else {
                    saveCurrentTextTime();
                }
                updateShowTimeIcon(false);
            }
        });
        ivDelete = (ImageView) bottomBar.findViewById(R.id.iv_delete);
        // Opens the cloud picker limited to photoCount photos, with multi-select only when more
        // than one is allowed. Paths already placed are passed so the picker knows them.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPhotoHelper == null) {
                    return;
                }
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), photoCount,
                        true, true, photoCount > 1, true,
                        mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                        mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                        collectImagePaths());
            }
        });
        // Edit mode starts only when the page view tagged with the current index is a
        // MallImgPageView, so the add page ignores the button.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pv = findCurrentPageView();
                if (pv == null) return;
                if (pv instanceof MallImgPageView) {
                    editMode = true;
                    refreshEditMode();
                }
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pv = findCurrentPageView();
                if (pv == null) return;
                if (pv instanceof MallImgPageView) {

                    showDeletePageDialog();
                }
            }
        });
        // Starts in the select-photos layout, which also fills the info text with page and photo
        // counts.
        updateBottomBarMode(false);
    }

    /**
     * Scans the pager's live children for the one whose tag, set in instantiateItem, equals the
     * current item. It returns null when that page has not been instantiated.
     */
    private View findCurrentPageView() {
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            int count = viewPager.getChildCount();
            for(int i=0; i<count; i++) {
                View pv = viewPager.getChildAt(i);
                Integer ti = (Integer) pv.getTag();
                if (ti != null && ti == index) {
                    return pv;
                }
            }
        }
        return null;
    }

    /**
     * Restores the text time from the layers' original time. getOriginalTime returns 0 when none
     * has a positive value, which behaves like clearing.
     */
    private void saveCurrentTextTime() {
        if (viewPager != null) {
            View pv = findCurrentPageView();
            long originalTime = getOriginalTime(pv);
            saveTextLayers(pv, originalTime);
        }
    }

    private void clearTextTime() {
        View pv = findCurrentPageView();
        saveTextLayers(pv, 0);
    }

    /**
     * Every editable layer view on the page receives the same string, built by
     * MallImgPageView.getTimeStr with the data_format_1 pattern. The modified flag is set once at
     * least one layer is written.
     */
    private void saveTextLayers(View pv, long time){
        if (pv == null) return;
        if (pv instanceof MallImgPageView) {
            FrameLayout fl = ((MallImgPageView) pv).getViewgroup();
            if (fl != null) {
                int count = fl.getChildCount();
                String timeStr;
                for (int i = 0; i < count; i++) {
                    View v = fl.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getEditalbe()) {
                            timeStr = MallImgPageView.getTimeStr(time, new SimpleDateFormat(getResources().getString(R.string.data_format_1)));
                            iv.saveTextCurrentLayer(timeStr);
                            modified = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first positive original time among the page's layer views. When none is positive
     * it returns the value of the last layer view checked, or 0 when there is none.
     */
    private long getOriginalTime(View pv) {
        if (pv == null) return 0;
        if (pv instanceof MallImgPageView) {
            FrameLayout fl = ((MallImgPageView) pv).getViewgroup();
            if (fl != null) {
                int count = fl.getChildCount();
                long t = 0;
                for (int i = 0; i < count; i++) {
                    View v = fl.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        t = iv.getOriTime();
                        if (t > 0)
                            return t;
                    }
                }
                return t;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * True as soon as any layer view on the current page reports visible text. Pages that are not
     * MallImgPageView, or that are missing, count as having none.
     */
    private boolean hasVisibleText() {
        View pv = findCurrentPageView();
        if (pv == null) return false;
        if (pv instanceof MallImgPageView) {
            FrameLayout fl = ((MallImgPageView) pv).getViewgroup();
            if (fl != null) {
                int count = fl.getChildCount();
                boolean visible = false;
                for (int i = 0; i < count; i++) {
                    View v = fl.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        visible = ((MallImgLayerView) v).isTextVisible();
                        if (visible) {
                            return visible;
                        }
                    }
                }
                return visible;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same scan as hasVisibleText, but asks whether a layer view is a text layer at all. The
     * answer decides whether the show-time toggle is offered.
     */
    private boolean hasTextLayer() {
        View pv = findCurrentPageView();
        if (pv == null) return false;
        if (pv instanceof MallImgPageView) {
            FrameLayout fl = ((MallImgPageView) pv).getViewgroup();
            if (fl != null) {
                int count = fl.getChildCount();
                boolean istexl = false;
                for (int i = 0; i < count; i++) {
                    View v = fl.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        istexl = ((MallImgLayerView) v).isTextlayer();
                        if (istexl) {
                            return istexl;
                        }
                    }
                }
                return istexl;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void updateShowTimeVisibility() {
        if (tvShowTime == null) return;
        if (hasTextLayer()) {
            tvShowTime.setVisibility(View.VISIBLE);
        } else {
            tvShowTime.setVisibility(View.GONE);
        }
    }

    /**
     * firstbind forces the selected icon for the initial bind, before any page view exists.
     * setBounds must come before setCompoundDrawables, or the drawable has no size and is not
     * drawn.
     */
    private void updateShowTimeIcon(boolean firstbind) {
        if (tvShowTime == null) return;
        boolean hasVisiableText = hasVisibleText();
        Drawable drawable;
        if (hasVisiableText || firstbind) {
            drawable = getResources().getDrawable(R.drawable.ic_custom_file_selected);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_custom_file_unselected);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvShowTime.setCompoundDrawables(drawable, null, null, null);
            tvShowTime.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_mommyin_showtime_padding));
        }

    }

    private void initTipBar() {
        tipBar = findViewById(R.id.tip_bar);
        Button btn = (Button) tipBar.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipBarVisible(false);
            }
        });
        // Swallows every touch on the tip bar so taps cannot reach the pager while the tip is up.
        // Only the OK button closes it.
        tipBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * tipShown is set when the bar becomes visible, and hiding does not reset it. The receiver's
     * tip action therefore shows the bar at most once per screen.
     */
    private void setTipBarVisible(boolean visible) {
        if (tipBar != null) {
            if (visible) {
                if ((tipBar.getVisibility() == View.GONE) || (tipBar.getVisibility() == View.INVISIBLE)) {
                    tipBar.setVisibility(View.VISIBLE);
                    tipShown = true;
                }
            } else {
                if (tipBar.getVisibility() == View.VISIBLE)
                    tipBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On confirm, removes the current page and renumbers selectedPages by walking it backwards, so
     * removing an entry does not skip the next one. Example: [0,2,3] with page 2 deleted becomes
     * [0,2].
     */
    private void showDeletePageDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt , R.string.str_mall_customize_del_cur_page_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        int index = getCurrentPageIndex();
                        if (pageList != null && index >= 0 && index < pageList.size()) {
                            pageList.remove(index);
                            for (int i = selectedPages.size() - 1; i >= 0; i--) {
                                int s = selectedPages.get(i);
                                if (s == index) {
                                    selectedPages.remove(i);
                                } else if (s > index) {
                                    selectedPages.set(i, s - 1);
                                }
                            }
                            modified = true;
                        } else {
                            return;
                        }
                        // Counts, title and adapter are refreshed after the removal. PageAdapter
                        // returns POSITION_NONE, so every page view is rebuilt with fresh indices
                        // and tags.
                        pageCount = pageList.size();
                        photoCount = getPhotoCountOfItem(pageList);
                        setTitleText(getPageInfoText(albumType), editMode);
                        if (pageAdapter != null)
                            pageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }

    /**
     * The parameter shadows the editMode field. true selects the edit-button layout used after
     * photos are placed, not the layer-edit state. Print types also get the delete icon, and types
     * 5 and 8 get the show-time toggle when the page has a text layer.
     */
    private void updateBottomBarMode(boolean editMode) {
        if (editMode) {
            tvInfo.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            btnEdit.setVisibility(View.VISIBLE);
            if (albumType == 3
                    || albumType == 5
                    || albumType == 8
                    || albumType == 7
                    || albumType == 9) {
                ivDelete.setVisibility(View.VISIBLE);
                if ((albumType == 5 || albumType == 8)
                        && hasTextLayer()) {
                    tvShowTime.setVisibility(View.VISIBLE);
                } else {
                    tvShowTime.setVisibility(View.GONE);
                }
                setEditButtonAlign(true);
            } else {
                ivDelete.setVisibility(View.GONE);
                tvShowTime.setVisibility(View.GONE);
                setEditButtonAlign(false);
            }

        } else {
            tvInfo.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            tvShowTime.setVisibility(View.GONE);
            updateInfoText();
        }
    }

    private void updateInfoText(){
        if (tvInfo != null) {
            tvInfo.setText(getResources().getString(R.string.str_mall_customize_album_info, pageCount, photoCount));
        }
    }

    /**
     * Back while editing leaves edit mode and then runs restoreLayerData on the current page's
     * layers. View-only mode just cancels, and otherwise onQuitRequested decides. The method
     * returns false in every case.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                editMode = false;
                refreshEditMode();
                restoreLayerData();
            } else {
                if (viewOnly) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    onQuitRequested();
                }
            }
        }
        return false;
    }

    /**
     * Edit mode gets a tool whose listener leaves edit mode and restores layer data, the same as
     * Back. Outside edit mode, view-only gets a plain back tool, and everything else routes
     * through onQuitRequested.
     */
    private void initLeftTitleTool(boolean edit) {
        if (titleBar == null) return;
        if (edit) {
            titleBar.setLeftTool(17);
            titleBar.setOnChachaListener(new TitleBar.OnChachaListener() {
                @Override
                public void onChacha(View v) {
                    editMode = false;
                    refreshEditMode();
                    restoreLayerData();
                }
            });
        } else {
            if (viewOnly) {
                titleBar.setLeftTool(1);
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            } else {
                titleBar.setLeftTool(5);
                titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                    @Override
                    public void onCancel(View v) {
                        onQuitRequested();
                    }
                });
            }
        }
    }

    /**
     * View-only mode gets no right tool. In edit mode the tool commits the current layer views
     * through saveImageLayers after leaving edit mode.
     */
    private void initRightTitleTool(boolean edit) {
        if (titleBar == null)return;
        if (viewOnly) {
            return;
        }
        if (edit) {
            titleBar.setRightTool(18);
            titleBar.setOnDuihaoListener(new TitleBar.OnDuihaoListener() {
                @Override
                public void onDuihao(View v) {
                    editMode = false;
                    refreshEditMode();
                    saveImageLayers();
                }
            });
        } else {
            titleBar.setRightTool(4);
            titleBar.setOnOkListener(new TitleBar.OnOkListener() {
                @Override
                public void onOk(View v) {
                    // Checks run in order: minimum page count, empty list, then unfilled photo
                    // layers. The first check that fails shows its prompt and stops the confirm.
                    if (pageCount < minPages) {
                        CommonUI.showTipInfo(MallCustomizeActivity.this,
                                getResources().getString(R.string.str_mall_min_page_tip, minPages));
                        return;
                    }
                    if (pageList == null || pageList.isEmpty()) {
                        CommonUI.showTipInfo(MallCustomizeActivity.this,
                                R.string.str_mall_custom_add_photo);
                        return;
                    }
                    int count = countUnfilledPhotoLayers();
                    if (count > 0) {
                        showSelectAllPrompt(count);
                    } else {
                        // Editing from the cart with changes writes the page set back as JSON into
                        // the cart item and requests an update. The screen then waits: finishing
                        // happens when the goods update message arrives.
                        if (fromEdit) {
                            if (fromMallCard) {
                                if (modified) {
                                    applyLayerData();
                                    pageSet.setRetPageList(pageList);
                                    String data = "";
                                    try {
                                        data = GsonUtil.createGson().toJson(pageSet, ImgPageSet.class);
                                    } catch (Exception e) {
                                    }
                                    if (!TextUtils.isEmpty(data)) {
                                        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                                        MallGoods goods = mallMgr.getGoodInCard(mallGoodsId);
                                        if (goods != null) {
                                            goods.setCustomData(data);
                                            mallMgr.requestUpdateGoodCount(goods);
                                            long goodsId = -1;
                                            long numIId = -1;
                                            if (goods.getGid() != null) {
                                                goodsId = goods.getGid();
                                            }
                                            if (goods.getNumIId() != null) {
                                                numIId = goods.getNumIId();
                                            }
                                            // The cache write needs both a positive goods id and a
                                            // positive item id. The defaults of -1 skip caching
                                            // but still show the wait dialog.
                                            if (goodsId > 0 && numIId > 0) {
                                                mallMgr.cacheGoodCustomData(numIId, goodsId, data);
                                                try {
                                                    ArrayList<ImgPageSet> pageSets = new ArrayList<>();
                                                    if (pageSet != null) {
                                                        pageSets.add(pageSet);
                                                        mallMgr.addImgPageSetsToCache(numIId, pageSets);
                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }
                                            showWaitDialog();
                                        }
                                    }

                                } else {
                                    finish();
                                }
                            } else {
                                // Editing from outside the cart returns RESULT_OK after copying
                                // template data back into the pages. The caller is left to read
                                // the changed pages.
                                applyLayerData();
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // A new customization finishes only when every page index is in
                            // selectedPages. Otherwise the unviewed page numbers are listed in a
                            // prompt.
                            String text = buildUnselectedPagesText();
                            if (!TextUtils.isEmpty(text)) {
                                showNotAllViewedPrompt(text);
                            } else {
                                applyLayerData();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies data only into non-editable layers, taking it from the page set's template list
     * (getImgPageList). Source and working pages are matched by position and layers by tlId.
     * Editable layers keep the user's content, and a non-empty source value is written only when
     * it differs.
     */
    private void applyLayerData() {
        if (pageSet == null) return;
        ArrayList<ImgPage> sourcePageList = pageSet.getImgPageList();
        if (sourcePageList == null) return;
        if (pageList == null) return;
        ImgPage page = null, sourcePage = null;
        ArrayList<ImgLayer> layerList = null, sourceLayerList = null;
        for(int i=0; i<pageList.size(); i++) {
            page = pageList.get(i);
            // When the source list is shorter than pageList, or a source page is null, sourcePage and
            // sourceLayerList keep their values from the previous iteration. Later pages are then
            // matched against the last usable source page.
            if (i >= 0 && i < sourcePageList.size()) {
                sourcePage = sourcePageList.get(i);
            }
            if (page != null) {
                layerList = page.getImgLayerList();
            }
            if (sourcePage != null) {
                sourceLayerList = sourcePage.getImgLayerList();
            }
            if (layerList == null) continue;
            for(int j=0; j<layerList.size(); j++) {
                ImgLayer layer = layerList.get(j);
                if (layer == null) continue;
                int edit = -1;
                if (layer.getEdit() != null)
                    edit = layer.getEdit();
                int tlId = -1;
                if (layer.getTlId() != null)
                    tlId = layer.getTlId();
                if (!isEditableType(edit)) {
                    ImgLayer sourceLayer = findLayerByTlId(sourceLayerList, tlId);
                    if (sourceLayer == null) continue;
                    String data = sourceLayer.getData();
                    if (!TextUtils.isEmpty(data) && !data.equals(layer.getData())) {
                        layer.setData(data);
                    }
                }
            }
        }
    }

    /**
     * Matches only non-editable layers with a non-negative tlId. A lookup for -1, the default when
     * tlId is null, finds nothing.
     */
    private ImgLayer findLayerByTlId(ArrayList<ImgLayer> layerList1, int tlId) {
        if (layerList1 == null)
            return null;
        for(int i=0; i<layerList1.size(); i++) {
            ImgLayer layer = layerList1.get(i);
            if (layer == null)
                continue;
            int edit = -1;
            if (layer.getEdit() != null)
                edit = layer.getEdit();
            int tlId1 = -1;
            if (layer.getTlId() != null)
                tlId1 = layer.getTlId();
            if (!isEditableType(edit) && tlId1 >= 0 && tlId1 == tlId) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Builds 1-based page numbers joined by commas. Example: 4 pages with indices 0 and 2 viewed
     * gives "2,4". It returns "" when every page is viewed.
     */
    private String buildUnselectedPagesText() {
        String text = "";
        if (pageList != null) {
            for(int i=0; i<pageList.size(); i++) {
                if (!isPageSelected(i)) {
                    if (!TextUtils.isEmpty(text)) {
                        text += ("," + String.valueOf(i + 1));
                    } else {
                        text += String.valueOf(i + 1);
                    }
                }
            }
        }
        return text;
    }

    /**
     * The message quotes the total photoCount, but the picker is limited to count, the number of
     * unfilled photo layers across all pages.
     */
    private void showSelectAllPrompt(final int count) {
        String prompt = "";
        prompt = getResources().getString(R.string.str_mall_customize_select_all_prompt, photoCount);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_mall_customize_select_contiue),
                getResources().getString(R.string.no), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (addPhotoHelper == null) {
                            return;
                        }
                        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                        addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), count,
                                true, true, count > 1, true,
                                mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                                mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                                collectImagePaths());
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }

    /**
     * A single-button notice; both callbacks are empty, so confirming only closes the dialog.
     */
    private void showNotAllViewedPrompt(String text) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_mall_customize_not_view_all_prompt, text),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.growth_input_tip2_nid), null,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Counts layers whose type is 0 and whose non-null edit flag passes isEditableType, across all
     * pages. Example: two pages with three such layers each gives 6. A null list gives 0.
     */
    public int getPhotoCountOfItem(ArrayList<ImgPage> pageList) {
        if (pageList != null) {
            int size = pageList.size();
            int count = 0;
            ImgPage page;
            for(int i=0; i<size; i++) {
                page = pageList.get(i);
                if (page != null) {
                    ArrayList<ImgLayer> layerList = page.getImgLayerList();
                    if (layerList != null) {
                        ImgLayer layer;
                        for(int j=0; j<layerList.size(); j++) {
                            layer = layerList.get(j);
                            if (layer != null && layer.getType() != null && layer.getType() == 0) {
                                if (layer.getEdit() != null && isEditableType(layer.getEdit()))
                                    count ++;
                            }
                        }
                    }
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Changes visibility only when needed. GONE and INVISIBLE both count as hidden, and hiding
     * always uses GONE.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar == null) return;
        if (visible) {
            if ((bottomBar.getVisibility() == View.GONE) || (bottomBar.getVisibility() == View.INVISIBLE)) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE)
                bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The position is applied only while the prompt goes from hidden to shown, so a second show
     * request while visible keeps the old position.
     */
    private void showPrompt(boolean show, int x, int y) {
        if (promptBar == null) return;
        if (show) {
            if ((promptBar.getVisibility() == View.GONE) || (promptBar.getVisibility() == View.INVISIBLE)) {
                setPromptPosition(x, y);
                promptBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (promptBar.getVisibility() == View.VISIBLE)
                promptBar.setVisibility(View.GONE);
        }
    }

    /**
     * x and y become the left and top margins of the prompt image, with top-left gravity. Width
     * and height always come from the tip dimensions.
     */
    private void setPromptPosition(int x, int y) {
        if (ivPrompt != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_width);
            int height = getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_height);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) ivPrompt.getLayoutParams();
            if (flp == null) {
                flp = new FrameLayout.LayoutParams(width, height);
                flp.leftMargin = x;
                flp.topMargin = y;
                flp.gravity = Gravity.TOP | Gravity.LEFT;
            } else {
                flp.width = width;
                flp.height = height;
                flp.leftMargin = x;
                flp.topMargin = y;
                flp.gravity = Gravity.TOP | Gravity.LEFT;
            }
            ivPrompt.setLayoutParams(flp);
        }
    }
    /**
     * Completes the cart-save path of the confirm button. Success returns RESULT_OK and finishes,
     * and failure shows the error code carried in arg1 and keeps the screen open.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CommonUI.showError(MallCustomizeActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * pageList and pageSet are cleared only in the card flow. Pending handler work is removed,
     * because the same handler was given to every page view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterTipReceiver();
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (pageAdapter != null) {
            pageAdapter = null;
        }
        if (selectedPages != null) {
            selectedPages.clear();
            selectedPages = null;
        }
        if (fromMallCard) {
            if (pageList != null) {
                pageList.clear();
                pageList = null;
            }
            pageSet = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Entering edit mode locks swiping, hides the bottom bar and makes the current page's editable
     * layers operable. Leaving restores the pager's swipe rule from onCreate and shows the
     * edit-style bottom bar.
     */
    private void refreshEditMode() {
        if (editMode) {
            setTitleText(null, editMode);
            initLeftTitleTool(editMode);
            initRightTitleTool(editMode);
            setBottomBarVisible(false);
            setViewPagerScrollable(false);
            setLayersOperable(true);
        } else {
            setTitleText(getPageInfoText(albumType), editMode);
            initLeftTitleTool(editMode);
            initRightTitleTool(editMode);
            setBottomBarVisible(true);
            updateBottomBarMode(true);
            if (albumType == 5
                    || albumType == 3
                    || albumType == 7
                    || albumType == 8
                    || albumType == 9) {
                setViewPagerScrollable(true);
            } else {
                if (pageCount > 1) {
                    setViewPagerScrollable(true);
                } else {
                    setViewPagerScrollable(false);
                }
            }
            setLayersOperable(false);
        }
    }

    /**
     * True for print types outside view-only mode until pageCount equals a positive maxPages. With
     * no maxPages, adding stays possible no matter how many pages exist.
     */
    private boolean canAddPage() {
        if (isPhotoPrintType() && !viewOnly && !isAllPagesFilled()) {
            return true;
        }
        return false;
    }

    private boolean isPhotoPrintType() {
        return (albumType == 3
                || albumType == 5
                || albumType == 8
                || albumType == 7
                || albumType == 9
                );
    }

    /**
     * Edit mode always shows the fixed edit title and ignores text, which is why refreshEditMode
     * passes null there.
     */
    private void setTitleText(String text, boolean edit) {
        if (titleBar == null)
            return;
        if (edit) {
            titleBar.setTitle(R.string.str_mall_customize_isedit_title);
        } else {
            titleBar.setTitle(text);
        }
    }

    /**
     * Editing with unsaved changes asks before discarding them. A new customization with at least
     * one filled layer asks before quitting, and any other case finishes immediately.
     */
    private void onQuitRequested() {
        if (fromEdit && modified) {
            showDiscardDialog();
        } else if (hasFilledLayer() && !fromEdit){
            showQuitDialog();
        } else {
            finish();
        }
    }

    private void showDiscardDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt , R.string.str_mall_customize_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Puts the entries captured in onCreate back into pageList before
                        // finishing. The backup exists only when fromEdit is set.
                        if (pageListBackup != null) {
                            pageList.clear();
                            for(int i=0; i<pageListBackup.size(); i++) {
                                pageList.add(pageListBackup.get(i));
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }
    private void showQuitDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt , R.string.str_mall_customize_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }

    /**
     * index is the tapped layer's index within the current page. In edit mode a filled layer is
     * replaced by one photo, except for print types, where nothing happens. An empty layer opens
     * the picker for all empty layers on the page. Outside edit mode a filled layer starts
     * editing.
     */
    @Override
    public void onPageSelect(int pageIndex, int index) {
        if (viewOnly || scrolling) return;
        selectedPageIndex = index;
        int count = 1;
        if (editMode) {
            if (isLayerSelectedAt(index)) {
                if (!((albumType == 3)
                        || (albumType == 5)
                        || (albumType == 8)
                        || (albumType == 7)
                        || (albumType == 9)
                        )) {
                    if (addPhotoHelper == null){
                        return;
                    }
                    MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                    addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), 1,
                            true, true, false, true,
                            mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                            mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                            collectImagePaths());
                }
            } else {
                if (addPhotoHelper == null){
                    return;
                }
                count = countEmptyLayers();
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), count,
                        true, true, count > 1, true,
                        mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                        mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                        collectImagePaths());
            }
        } else {
            if (isLayerSelectedAt(index)) {
                editMode = true;
                refreshEditMode();
            } else {
                // albumType 6 counts only the current page's empty editable layers. Other types
                // count unfilled photo layers across every page, so one pick can fill several
                // pages through fillLayersFromIndex.
                if (albumType == 6)  {
                    count = countEmptyLayers();
                } else {
                    count = countUnfilledPhotoLayers();
                }
                if (addPhotoHelper == null){
                    return;
                }
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), count,
                        true, true, count > 1, true,
                        mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                        mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                        collectImagePaths());
            }
        }
    }

    /**
     * Collects editable layer views from every live pager child, including neighbouring pages kept
     * offscreen, not just the current one. It returns null rather than an empty list when none
     * exist.
     */
    private List<MallImgLayerView> getEditableLayerViews() {
        List<MallImgLayerView> list = null;
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            for(int i=0; i<childCount; i++) {
                View pageView = viewPager.getChildAt(i);
                if (pageView != null && pageView instanceof MallImgPageView) {
                    FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
                    if (viewgroup != null) {
                        View v;
                        for(int j=0; j<viewgroup.getChildCount(); j++) {
                            v = viewgroup.getChildAt(j);
                            if (v != null && v instanceof MallImgLayerView) {
                                MallImgLayerView iv = (MallImgLayerView) v;
                                if (iv.getEditalbe()) {
                                    if (list == null) {
                                        list = new ArrayList<MallImgLayerView>();
                                    }
                                    list.add(iv);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    private boolean hasData(String data) {
        if (TextUtils.isEmpty(data))
            return false;
        return true;
    }

    private void setLayersOperable(boolean operable) {
        View pv = getCurrentPageView();
        if (pv == null) return;
        if (pv instanceof MallImgPageView) {
            FrameLayout fl = ((MallImgPageView) pv).getViewgroup();
            if (fl != null) {
                int count = fl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = fl.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getEditalbe()) {
                            iv.setOperaable(operable);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the layer at position selectedIndex on the current page is editable and has
     * data. A non-editable position, or one out of range, gives false.
     */
    private boolean isLayerSelectedAt(int selectedIndex) {
        int index = getCurrentPageIndex();
        if (pageList == null || index < 0 || index >= pageList.size()) {
            return false;
        }
        ImgPage page = pageList.get(index);
        if (page != null) {
            ArrayList<ImgLayer> layerList = page.getImgLayerList();
            if (layerList != null) {
                for(int i=0; i<layerList.size(); i++) {
                    ImgLayer layer = layerList.get(i);
                    if (layer != null) {
                        int edit = -1;
                        if (layer.getEdit() != null)
                            edit = layer.getEdit();
                        if (isEditableType(edit)) {
                            if (i == selectedIndex) {
                                return hasData(layer.getData());
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs when edit mode is cancelled. For each editable layer view of the current page, it
     * passes the previous and current layer to copyLayerDataToLayer and then reloads the image.
     */
    private void restoreLayerData() {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
            if (viewgroup != null) {
                int count = viewgroup.getChildCount();
                for(int i=0; i<count; i++) {
                    View v = viewgroup.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getEditalbe()) {
                            ImgLayer layer1 = iv.getCurrentImgLayer();
                            ImgLayer layer2 = iv.getPreviousImgLayer();
                            iv.copyLayerDataToLayer(layer2, layer1);
                            iv.loadImage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits every editable layer view on the current page and marks the screen modified, even
     * when nothing in those layers changed.
     */
    private void saveImageLayers() {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
            if (viewgroup != null) {
                int count = viewgroup.getChildCount();
                for(int i=0; i<count; i++) {
                    View v = viewgroup.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getEditalbe()) {
                            iv.saveImageCurrentLayer();
                            modified = true;
                        }
                    }
                }
            }
        }
    }

    private MallImgLayerView findLayerViewByIndex(int selectedIndex) {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
            if (viewgroup != null) {
                int count = viewgroup.getChildCount();
                for(int i=0; i<count; i++) {
                    View v = viewgroup.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getLayerIndex() == selectedIndex) {
                            return iv;
                        }
                    }
                }
            }
        }
        return null;
    }

    private int[] getViewPagerLocation() {
        int[] location = new int[2];
        if (viewPager != null) {
            viewPager.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * x and y must be in the space of getViewRect; TouchHandler adds the pager's screen top to y
     * before calling. It returns -1 when no editable layer contains the point.
     */
    private int findLayerIndexAt(int x, int y) {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
            if (viewgroup != null) {
                int count = viewgroup.getChildCount();
                for(int i=0; i<count; i++) {
                    View v = viewgroup.getChildAt(i);
                    if (v != null && v instanceof MallImgLayerView) {
                        MallImgLayerView iv = (MallImgLayerView) v;
                        if (iv.getEditalbe()) {
                            Rect rect = iv.getViewRect();
                            if (rect != null) {
                                if (rect.contains(x, y)) {
                                    return iv.getLayerIndex();
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private int countEmptyLayers() {
        int count = 0;
        ImgPage page;
        if (pageList == null) return count;
        int index = getCurrentPageIndex();
        if (index >= 0 && index < pageList.size()) {
            page = pageList.get(index);
        } else {
            return count;
        }
        if (page != null) {
            ArrayList<ImgLayer> layerList = page.getImgLayerList();
            if (layerList != null) {
                for(int i=0; i<layerList.size(); i++) {
                    ImgLayer layer = layerList.get(i);
                    if (layer != null) {
                        int edit = -1;
                        if (layer.getEdit() != null)
                            edit = layer.getEdit();
                        if (isEditableType(edit)) {
                            if (!hasData(layer.getData())) {
                                count ++;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts editable layers with empty data across all pages. Layers of type 3 and layers with no
     * type are left out.
     */
    private int countUnfilledPhotoLayers() {
        int count = 0;
        ImgPage page;
        if (pageList == null) return count;
        for(int index=0; index<pageList.size(); index++) {
            page = pageList.get(index);
            if (page != null) {
                ArrayList<ImgLayer> layerList = page.getImgLayerList();
                if (layerList != null) {
                    for(int i=0; i<layerList.size(); i++) {
                        ImgLayer layer = layerList.get(i);
                        if (layer != null) {
                            int edit = -1;
                            if (layer.getEdit() != null)
                                edit = layer.getEdit();
                            if (isEditableType(edit)) {
                                if (TextUtils.isEmpty(layer.getData()) && (layer.getType() != null && layer.getType() != 3)) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * The current page is read from its live layer views, so picks not yet saved to the model
     * count. Other pages are read from pageList. Each layer's JSON is parsed as PictureLayerData,
     * and unparsable data is skipped. It returns null when no image path is found.
     */
    private ArrayList<String> collectImagePaths() {
        ArrayList<String> list = null;
        ImgPage page;
        if (pageList == null) return list;
        for(int index=0; index<pageList.size(); index++) {
            page = pageList.get(index);
            if (index == getCurrentPageIndex()) {
                View pageView = getCurrentPageView();
                if (pageView != null && pageView instanceof MallImgPageView) {
                    FrameLayout viewgroup = ((MallImgPageView) pageView).getViewgroup();
                    if (viewgroup != null) {
                        int count = viewgroup.getChildCount();
                        for(int j=0; j<count; j++) {
                            View v = viewgroup.getChildAt(j);
                            if (v != null && v instanceof MallImgLayerView) {
                                MallImgLayerView iv = (MallImgLayerView) v;
                                if (iv.getEditalbe()) {
                                    ImgLayer layer = iv.getCurrentImgLayer();
                                    if (!TextUtils.isEmpty(layer.getData())) {
                                        PictureLayerData data = null;
                                        try {
                                            data = GsonUtil.createGson().fromJson(layer.getData(), PictureLayerData.class);
                                        } catch (Exception e) {
                                        }
                                        if (data != null && !TextUtils.isEmpty(data.getImgSrc())) {
                                            if (list == null) {
                                                list = new ArrayList<>();
                                            }
                                            list.add(data.getImgSrc());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (page != null) {
                    ArrayList<ImgLayer> layerList = page.getImgLayerList();
                    if (layerList != null) {
                        for (int i = 0; i < layerList.size(); i++) {
                            ImgLayer layer = layerList.get(i);
                            if (layer != null) {
                                int edit = -1;
                                if (layer.getEdit() != null)
                                    edit = layer.getEdit();
                                if (isEditableType(edit)) {
                                    if (!TextUtils.isEmpty(layer.getData())) {
                                        PictureLayerData data = null;
                                        try {
                                            data = GsonUtil.createGson().fromJson(layer.getData(), PictureLayerData.class);
                                        } catch (Exception e) {
                                        }
                                        if (data != null && !TextUtils.isEmpty(data.getImgSrc())) {
                                            if (list == null) {
                                                list = new ArrayList<>();
                                            }
                                            list.add(data.getImgSrc());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each usable path goes into the first editable empty layer of the current page. Paths that
     * are empty, or for which createFileData returns null, are skipped.
     */
    private void fillLayersWithFiles(List<String> fileList) {
        if (fileList == null || fileList.isEmpty())
            return;
        ImgLayer layer= null;
        ImgPage page;
        for(int i=0; i<fileList.size(); i++) {
            String path = fileList.get(i);
            if (TextUtils.isEmpty(path))
                continue;
            if (FileDataUtils.createFileData(path) == null) continue;
            if (pageList != null) {
                int index = getCurrentPageIndex();
                if (index >= 0 && index < pageList.size()) {
                    page = pageList.get(index);
                } else {
                    page = null;
                }
                if (page != null) {
                    ArrayList<ImgLayer> layerList = page.getImgLayerList();
                    if (layerList != null) {
                        layer = null;
                        int j;
                        for (j = 0; j < layerList.size(); j++) {
                            layer = layerList.get(j);
                            if (layer != null) {
                                int edit = -1;
                                if (layer.getEdit() != null)
                                    edit = layer.getEdit();
                                if (isEditableType(edit) && !hasData(layer.getData())) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (layer != null) {
                MallImgLayerView.setFileDataToLayer(layer, path);
            }
        }
    }

    /**
     * Searches for an empty editable layer starting at layer start on the current page, then later
     * pages from their first layer, then wraps from page 0 through the current page. Example:
     * current page 1 and start 2 checks page 1 from layer 2, then page 2 and beyond, then pages 0
     * and 1 from layer 0.
     */
    private void fillLayersFromIndex(List<String> fileList, int start) {
        if (fileList == null || fileList.isEmpty())
            return;
        ImgLayer layer= null;
        ImgPage page;
        for(int i=0; i<fileList.size(); i++) {
            String path = fileList.get(i);
            if (TextUtils.isEmpty(path))
                continue;
            if (FileDataUtils.createFileData(path) == null) continue;
            if (pageList == null) continue;
            boolean find = false;
            int current = getCurrentPageIndex();
            for(int index=current; index<pageList.size(); index++) {
                if (find) break;
                page = pageList.get(index);
                if (page != null) {
                    ArrayList<ImgLayer> layerList = page.getImgLayerList();
                    if (layerList != null) {
                        int j;
                        int first = index == getCurrentPageIndex() ? start : 0;
                        for (j = first; j < layerList.size(); j++) {
                            layer = layerList.get(j);
                            if (layer != null) {
                                int edit = -1;
                                if (layer.getEdit() != null)
                                    edit = layer.getEdit();
                                if (isEditableType(edit) && !hasData(layer.getData())) {
                                    find = true;
                                    break;
                                }
                            }
                        }
                        if (find) {
                            MallImgLayerView.setFileDataToLayer(layer, path);
                        }
                    }
                }
            }

            if (!find && current >= 0) {
                for (int index = 0; index <= current; index++) {
                    if (find) break;
                    page = pageList.get(index);
                    if (page != null) {
                        ArrayList<ImgLayer> layerList = page.getImgLayerList();
                        if (layerList != null) {
                            int j;
                            for (j = 0; j < layerList.size(); j++) {
                                layer = layerList.get(j);
                                if (layer != null) {
                                    int edit = -1;
                                    if (layer.getEdit() != null)
                                        edit = layer.getEdit();
                                    if (isEditableType(edit) && !hasData(layer.getData())) {
                                        find = true;
                                        break;
                                    }
                                }
                            }
                            if (find) {
                                MallImgLayerView.setFileDataToLayer(layer, path);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any editable layer on any page has data. onQuitRequested uses it to decide whether
     * leaving a new customization needs confirmation.
     */
    private boolean hasFilledLayer() {
        if (pageList != null) {
            boolean find = false;
            ImgPage page;
            for(int i=0; i<pageList.size(); i++) {
                if (find) break;
                page = pageList.get(i);
                if (page != null) {
                    ArrayList<ImgLayer> layerList = page.getImgLayerList();
                    if (layerList != null) {
                        for (int j = 0; j < layerList.size(); j++) {
                            ImgLayer layer = layerList.get(j);
                            if (layer != null) {
                                int edit = -1;
                                if (layer.getEdit() != null)
                                    edit = layer.getEdit();
                                if (isEditableType(edit)) {
                                    if (!TextUtils.isEmpty(layer.getData())) {
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return find;
        } else {
            return false;
        }
    }
    @Override
    public void onCaptureVideo(String fileName, Uri uri, int value, int duration, long limitedSize, int captureMode, int cameraPosition, int vidioQuality, int startMode, int resumeMode, int p, int maxRecord) {

    }

    @Override
    public void onEditPhoto(String path, String sourcePath) {

    }

    @Override
    public void onEditVideo(String path, int duration, int mode, long time, int limitSize, String sourcePath) {

    }

    /**
     * For the print types and type 6, each returned path becomes a new page built by
     * MallImgPageView.addPrintImgPage. Type 6 replaces the whole list, and the others append to
     * it.
     */
    @Override
    public void onSelectCloudPhotos(List<String> list, ArrayList<String> selectIds) {
        if (list != null && list.size() > 0) {
            if (albumType == 5
                    || albumType == 3
                    || albumType == 6
                    || albumType == 8
                    || albumType == 7
                    || albumType == 9
                    ) {
                SimpleDateFormat sf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                ArrayList<ImgPage> newPageList = MallImgPageView.addPrintImgPage(id, list, sf);
                if (newPageList != null) {
                    if (albumType == 6) {
                        if (pageList != null) {
                            pageList.clear();
                        } else {
                            pageList = new ArrayList<>();
                        }
                        pageList.addAll(newPageList);
                    } else {
                        pageList.addAll(newPageList);
                    }
                    modified = true;
                    pageCount = pageList.size();
                    photoCount = getPhotoCountOfItem(pageList);
                    setTitleText(getPageInfoText(albumType), editMode);
                    if (pageAdapter != null)
                        pageAdapter.notifyDataSetChanged();
                }
            } else {
                // In edit mode, a filled selected layer takes only the first returned path.
                // Otherwise the paths fill the current page's empty layers, and every live
                // editable layer view is synced and reloaded.
                if (editMode) {
                    if (isLayerSelectedAt(selectedPageIndex)) {
                        MallImgLayerView iv = findLayerViewByIndex(selectedPageIndex);
                        if (iv != null) {
                            MallImgLayerView.setFileDataToLayer(iv.getCurrentImgLayer(), list.get(0));
                            iv.loadImage();
                        }
                    } else {
                        fillLayersWithFiles(list);
                        List<MallImgLayerView> imgList = getEditableLayerViews();
                        if (imgList != null) {
                            for(int i=0; i<imgList.size(); i++) {
                                MallImgLayerView iv = imgList.get(i);
                                if (iv == null) continue;
                                iv.copyLayerDataToLayer(iv.getPreviousImgLayer(), iv.getCurrentImgLayer());
                                iv.loadImage();
                            }
                        }
                    }
                } else {
                    // Outside edit mode, filling starts at the tapped layer and may spill onto
                    // other pages. The bar then switches to its edit-style layout, and live layer
                    // views reload their images.
                    fillLayersFromIndex(list, selectedPageIndex);
                    updateBottomBarMode(true);
                    setBottomBarVisible(true);
                    List<MallImgLayerView> imgList = getEditableLayerViews();
                    if (imgList != null) {
                        for(int i=0; i<imgList.size(); i++) {
                            MallImgLayerView iv = imgList.get(i);
                            if (iv == null) continue;
                            iv.copyLayerDataToLayer(iv.getPreviousImgLayer(), iv.getCurrentImgLayer());
                            iv.loadImage();
                        }
                    }
                }
            }
            // Receiving photos marks the current page as viewed, whether or not every layer on it
            // is filled.
            int index = getCurrentPageIndex();
            if (!isPageSelected(index)) {
                selectedPages.add(index);
            }
            refreshPageState(index);
        }
    }

    @Override
    public void onSelectPhoto(String path, long damili, boolean original) {

    }

    @Override
    public void onSelectCloudVideo(String id) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> pathList, long[] videos, int[] newvideos, int[] newpictures, boolean original, int classify) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> list, long[] types, int[] urls, int[] thumbs, long[] size) {

    }

    /**
     * AddPhotoHelper turns the picker's activity result into the listener callbacks, such as
     * onSelectCloudPhotos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * The helper's own state is saved and restored alongside the activity's, so a pending pick
     * survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * A flag value is editable when bit 2 is set. Example: 2, 3 and 6 pass while 1 and 4 fail. -1,
     * the default callers use when getEdit() is null, has every bit set and also passes.
     */
    private boolean isEditableType(int type) {
        if ((type & 2) == 2) {
            return true;
        }
        return false;
    }

    /**
     * Only types 5 and 8 have the show-time toggle. The icon and the toggle's visibility are
     * refreshed whenever a page is selected or built.
     */
    private void updateForPageType() {
        if (albumType == 5
                || albumType == 8
                ) {
            updateShowTimeIcon(false);
            updateShowTimeVisibility();
        }
    }

    /**
     * Runs after each page is built. A stored count below 2 is shown and stored as 1, and the
     * control hides when the current item is not a page view.
     */
    private void updatePrintIndicator() {
        if (numView == null || albumType != 9) return;
        View pv = findCurrentPageView();
        if (pv != null && pv instanceof MallImgPageView) {
            setNumControlVisible(true);
            int printNum = getCurrentPrintNum();
            applyPrintNum(printNum > 1? printNum : 1);
        } else {
            setNumControlVisible(false);
        }
    }

    /**
     * True only when a positive maxPages equals pageCount exactly and the pager exists. canAddPage
     * and refreshPageState both depend on it.
     */
    private boolean isAllPagesFilled() {
        if (viewPager != null && maxPages > 0 && pageCount == maxPages) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPageName() {
        // Fixed name used to tag the analytics event logged in onCreate.
        return "Mall_MamiYin_Make_Album";
    }

    // Trailing page that lets the user pick more photos to print
    class PrintAddView extends LinearLayout {
        /**
         * The limit is fixed when the view is built. A tap opens the picker for max minus
         * pageCount photos. Example: with a limit of 60 and 57 pages, at most 3 can be picked. At
         * or past the limit, a tap only shows a tip.
         */
        public PrintAddView(Context context) {
            super(context);
            final int max = maxPages > 0? maxPages : 60;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.mall_custom_print_add, this, true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageCount >= max) {
                        CommonUI.showTipInfo(MallCustomizeActivity.this,
                                getResources().getString(R.string.str_mall_customize_too_many_photo_toast, max));
                        return;
                    }
                    if (addPhotoHelper == null) {
                        return;
                    }
                    MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                    addPhotoHelper.selectPhotoFromCloudAlbum(mallMgr.getLastSelectBid(), max - pageCount,
                            true, true, true, false,
                            mallMgr.getLastStatusPos(), mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                            mallMgr.getLastSelType(), mallMgr.getLastSelView(), mallMgr.getLastAlbumPos(),
                            collectImagePaths());
                }
            });
            // Built at or past the limit, the view shows the too-many text in place of its normal
            // prompt.
            if (pageCount >= max) {
                TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
                tvPrompt.setText(getResources().getString(R.string.str_mall_customize_too_many_photo_toast, max));
            }
        }
    }

    class PageAdapter extends PagerAdapter {
        private PageAdapter() {
        }

        @Override
        public int getCount() {
            // One extra item is reported while canAddPage holds. That extra position, equal to
            // pageList.size(), becomes the PrintAddView.
            if (canAddPage()) {
                return pageList != null ? pageList.size() + 1 : 0;
            } else {
                return pageList != null ? pageList.size() : 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // Keeps the pager's primary object as currentPageView for the edit-mode helpers.
            currentPageView = (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (canAddPage()) {
                if (pageList == null)
                    return null;
            } else {
                if (pageList == null || pageList.isEmpty())
                    return null;
            }

            View view;
            if (position == pageList.size() && position >= 0) {
                view = new PrintAddView(MallCustomizeActivity.this);
            } else {
                MallImgPageView pageView = new MallImgPageView(MallCustomizeActivity.this);
                pageView.init(MallCustomizeActivity.this, pageList.get(position), screenWidth, screenHeight, screenDensity, position,
                        pageList.size(), albumType, handler, dpi, true, true);
                pageView.setOnPageSelectPhotoListener(MallCustomizeActivity.this);
                pageView.onPageSelected();
                view = pageView;
            }
            // The tag records the adapter position so findCurrentPageView can match children to
            // the current item. The show-time and print-count controls are refreshed after each
            // build, because they depend on the new view.
            container.addView(view, 0);
            view.setTag(position);
            updateForPageType();
            updatePrintIndicator();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null)
                container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so
            // tags and indices stay correct after pages are added or deleted.
            return POSITION_NONE;
        }
    }

    class TouchHandler implements View.OnTouchListener {
        private int downX;
        private int downY;
        private boolean consumeTouch;
        void setConsumeTouch(boolean consume) {
            consumeTouch = consume;
        }
        TouchHandler(boolean consumeTouch) {
            this.consumeTouch = consumeTouch;
        }
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN records the start point and returns true, so the matching UP is delivered to
            // this listener.
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    {
                    int cx = (int) event.getX();
                    int cy = (int) event.getY();
                    // A release within 30 px of the press on both axes counts as a tap, and the
                    // press point is used. Example: press at (100,200) and release at (120,215) is
                    // a tap at (100,200), with y then shifted by the pager's screen top.
                    if ((Math.abs(cx - downX) < 30) &&  (Math.abs(cy - downY) < 30)) {
                        cx = downX;
                        cy = downY;
                        int[] location = getViewPagerLocation();
                        cy = cy + location[1];
                        int index = findLayerIndexAt(cx, cy);
                        // A tap on an editable layer goes to onPageSelect. A tap elsewhere while
                        // editing leaves edit mode and saves the layers, like the confirm tool.
                        if (index >= 0) {
                            onPageSelect(getCurrentPageIndex(), index);
                        } else {
                            if (editMode) {
                                editMode = false;
                                refreshEditMode();
                                saveImageLayers();
                            }
                        }
                    }
                    break;
                }
            }
            // Returns false while scrolling is allowed, so the pager still handles swipes. When
            // scrolling is disabled it returns true and the pager does not get the touch.
            return !consumeTouch;
        }
    }

    /**
     * Ignored entirely in view-only mode. The prompt action applies only when its pageIndex is the
     * current page, and it switches the prompt off in the stored config. The tip action is ignored
     * in edit flows and shows the tip bar once.
     */
    public class ShowTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewOnly) return;
            String action = intent.getAction();
            if ("action_need_mall_custom_prompt".equals(action)) {
                int pageIndex = intent.getIntExtra("pageIndex", -1);
                int index = getCurrentPageIndex();
                if (index == pageIndex) {
                    BTEngine.singleton().getConfig().setNeedMallCustomPrompt(false);
                    int marginLeft = intent.getIntExtra("tipPaddingLeft", 0);
                    int marginTop = intent.getIntExtra("tipPaddingTop", 0);
                    int tipWidth = getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_width);
                    // The incoming left offset is taken as the tip's centre, so half the tip width
                    // is subtracted. Example: offset 300 with a tip width of 120 gives a left
                    // margin of 240.
                    marginLeft = marginLeft - tipWidth/2;
                    showPrompt(true, marginLeft, marginTop);
                }
            } else if ("action_need_mall_custom_tip".equals(action)){
                if (fromEdit) return;
                if (!tipShown) {
                    tipShown = true;
                    setTipBarVisible(true);
                }
            }
        }
    }
}
