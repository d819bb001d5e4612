package com.dw.btime.module.baopai.photoeffect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRectF;
import java.util.List;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {

    /**
     * Request code for the sticker store opened from the sticker bar.
     */
    private static final int EDIT_STICKER_CODE = 238;

    private FrameLayout bottomPanel;

    private View bodyView;   // 图片预览区


    private PhotoFilterView filterView;
    private StickerAddPage stickerAddPage;
    HighlightView highlightView;

    private DisplayViewAnimator displayAnimator;
    private Animation fadeInAnim, fadeOutAnim, expandAnim;

    private int screenWidth;
    private int screenHeight;

    // 贴纸存储
    private List<StickerApplyItem> stickerItems; //当前状态的贴纸
    /**
     * stickerItems is the working list. stickerItems2 is the list as last confirmed and the source
     * for undoing edits on cancel.
     */
    private List<StickerApplyItem> stickerItems2;

    private int canvasWidth;
    private int canvasHeight;

    private boolean filterChanged = false;
    private boolean clipCommitted = false;
    private boolean adjustChanged = false;
    private boolean cropDirty;
    private boolean cropApplied = false;
    private boolean hasStickers = false;

    //特效类型
    private static final int EFFECT_TYPE_NULL = -1;
    private static final int EFFECT_TYPE_FILTER = 8;
    //特效类型，滤镜， 调整，裁剪等
    private int editMode = EFFECT_TYPE_NULL;

    private int horizontalPadding;

    private int cuteSeekValue;
    private View contentView;
    private boolean isPreviewReady;
    private ImageView blingImage;

    private int bottomOffset;

    private int confirmBarHeight;
    private int adjustIndex;
    private int filterIndex;
    private float focusX;

    private TextView cuteValueText;
    private TextView adjustValueText;
    private ThemeDataNew filterTheme;

    private int engineId = -1; //引擎id

    float baseScale, currentScale = 1.0f;
    float baseScaleX;

    //美颜参数
    TPhotoEditor.TSkinBrightParam baseSkinParam;
    TPhotoEditor.TSkinBrightParam defaultBeautyParam = new TPhotoEditor.TSkinBrightParam();

    //滤镜的强度
    private int filterIntensity;
    private boolean filterApplying;
    /**
     * pendingTheme and pendingFilter hold a tapped filter until it is confirmed. filterTheme holds
     * the confirmed one.
     */
    private PhotoFilterView.OnFilterBarAction filterBarListener = new PhotoFilterView.OnFilterBarAction() {
        //对应的滤镜theme
        private ThemeDataNew pendingTheme;
        private AuthoringFilter pendingFilter;
        @Override
        public void onCancel() {
            // Cancel reapplies the last confirmed filterTheme and drops the pending choice.
            resetToolbarView();
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
            BPhotoEngine.getInstance(engineId).applyEffect(filterTheme);
            editMode = EFFECT_TYPE_NULL;
            pendingFilter = null;
            cropApplied = false;
            updateConfirmState();
        }

        @Override
        public void onConfirm() {
            resetToolbarView();
            if (pendingFilter != null) {
                pendingFilter.setDefaultIntensity(filterIntensity);
            }
            filterTheme = pendingTheme;
            if (filterTheme != null) {
                filterTheme.filterIntensity = filterIntensity;
            }
            pendingFilter = null;
            editMode = EFFECT_TYPE_NULL;
            // If the confirmed theme has ftId and ftAid both -1, a set adjustChanged is cleared.
            // If adjustChanged was not set, it takes cropApplied, which onFilterNeedToApply makes
            // true only for an id other than -1.
            if (adjustChanged) {
                if (filterTheme != null && filterTheme.ftId == -1 && filterTheme.ftAid == -1) {
                    adjustChanged = false;
                }
            } else {
                adjustChanged = cropApplied;
            }
            updateConfirmState();
        }

        @Override
        public void onFilterNeedToApply(long id, String imageUri) {
            // While filterApplying is true, filter taps are ignored. It is set to true right after
            // applyEffect.
            if (filterApplying) {
                return;
            }
            AuthoringFilter filter = null;
            // An id of -1 means no filter. filter stays null, updateFilter receives null, and the
            // seek bar is hidden.
            if (id == -1) {
                filterView.showSeekBar(false);
                cropApplied = false;
                updateConfirmState();
            } else {
                editMode = EFFECT_TYPE_FILTER;
                filterView.showSeekBar(true);
                filter = BPMgr.getInstance().getFilter(id);
                cropApplied = true;
                setConfirmEnabled(true);
            }
            filterView.checkFilter(id);
            ThemeDataNew theme = new ThemeDataNew();
            theme.updateFilter(filter, imageUri);
            // The seek bar starts from the default intensity of the new theme, not from the
            // previous value.
            filterIntensity = theme.filterIntensity;
            pendingTheme = theme;
            pendingFilter = filter;
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
            BPhotoEngine.getInstance(engineId).applyEffect(pendingTheme);
            filterApplying = true;
            filterView.setFilterIntensity(filterIntensity);
        }

        @Override
        public void onFilterIntensityChanged(int scale) {
            // This changes only the live preview. The value reaches filterTheme and pendingFilter
            // only in onConfirm.
            filterIntensity = scale;
            BPhotoEngine.getInstance(engineId).changeFilterIntensity(scale);
        }
    };


    // 贴纸编辑页
    private StickerBottomView.OnStickerBottomAction stickerBottomListener = new StickerBottomView.OnStickerBottomAction() {
        @Override
        public void onCancel() {
            resetToolbarView();
            // Stickers on the page are rebuilt only if at least one of them has changed. Otherwise
            // the views on screen are left as they are.
            boolean hasEdit = false;
            if (null != stickerAddPage) {
                if (null != stickerItems) {
                    for (StickerApplyItem item : stickerItems) {
                        if (item.ui != null && item.ui.getParent() != null && item.ui.getParent() == stickerAddPage) {
                            if (item.ui.hasChange()) {
                                hasEdit = true;
                                break;
                            }

                        }
                    }
                    if (hasEdit) {
                        for (StickerApplyItem item : stickerItems) {
                            if (item.ui != null && item.ui.getParent() != null && item.ui.getParent() == stickerAddPage) {
                                stickerAddPage.removeView(item.ui);

                            }
                        }
                    }
                }

                // Each saved item gets a new StickerPage, sized canvasWidth by canvasHeight and
                // centred. Its uiParams from the last confirm are restored, and item.ui is pointed
                // at the new view.
                if (null != stickerItems2 && hasEdit) {
                    for (StickerApplyItem item : stickerItems2) {
                        if (null != item) {
                            StickerPage stickerPage = new StickerPage(PhotoEffectActivity.this);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    canvasWidth,
                                    canvasHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                            stickerPage.setSVG(item.data.svg);

                            stickerPage.setOnControlClickListener(new StickerOnControlListenerImpl(stickerPage));
                            stickerAddPage.addView(stickerPage, layoutParams);

                            stickerPage.setScreenDimen(screenWidth, screenHeight);
                            stickerPage.setMargin(item.data.realRect.getLeft(), item.data.realRect.getTop());
                            stickerPage.recover(item.uiParams);

                            TRectF textRect = item.data.textRectF;
                            // Only stickers of type 1 that have a text rect get their text area,
                            // colour and alignment restored.
                            if(item.data.stickerType==1&&null!=textRect){
                                stickerPage.setTextRect(new RectF(textRect.getLeft(),textRect.getTop(),textRect.getRight(),textRect.getBottom()));
                                stickerPage.setTextColor(item.data.textColor);
                                stickerPage.setTextGravity(item.data.alignment);
                            }

                            stickerPage.showControl(false);
                            item.ui = stickerPage;
                        }

                    }
                }
            }
            // hasStickers reflects the committed list, not the discarded edits.
            hasStickers = stickerItems2 != null && !stickerItems2.isEmpty();
            updateConfirmState();
        }

        @Override
        public void onConfirm() {
            resetToolbarView();
            // From here on, both fields refer to the same list object. Later additions to
            // stickerItems therefore also show up in stickerItems2.
            stickerItems2 = stickerItems;
            if (null != stickerItems2 && !stickerItems2.isEmpty()) {
                for (StickerApplyItem item : stickerItems2) {
                    if (null != item) {
                        // Every non-null item is expected to have a non-null ui here. Its uiParams
                        // snapshot is what the cancel path recovers later.
                        item.ui.showControl(false);
                        item.uiParams = item.ui.getStickerInfoParams();
                    }
                }
            }
            BPhotoEngine.getInstance(engineId).setItemList(stickerItems2);
            // This reads stickerItems, which at this point is the same list as stickerItems2.
            hasStickers = stickerItems != null && !stickerItems.isEmpty();
            updateConfirmState();
        }

        @Override
        public void onStickerStorageClick() {
            Intent stickerIntent = StickerStoreActivity.buildIntent(PhotoEffectActivity.this);
            startActivityForResult(stickerIntent, EDIT_STICKER_CODE);
            overridePendingTransition(R.anim.bottom_to_top, R.anim.fake_anim);  // Activity跳转方式
        }

        @Override
        public void onStickerApply(long itemId, String filePath) {  // 贴纸点击
            // At most 8 stickers can be in the working list. A further tap shows a toast and adds
            // nothing.
            if (null != stickerItems && !stickerItems.isEmpty() && stickerItems.size() >= 8) {
                ToastUtils.show(PhotoEffectActivity.this, R.string.max_sticker_tips);
                return;
            }

            AuthoringSticker sticker = BPMgr.getInstance().getSticker(itemId);
            if (sticker != null) {
                addSticker(sticker, filePath);
            }
            // Confirm is enabled even when getSticker returns null and nothing is added.
            setConfirmEnabled(true);
        }
    };



    float filterScale = 1.0f;
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;



    @Override
    public void initWindow() {
        try {
            // The light status bar flag exists from API 23. Any failure here is only logged, and
            // the window setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        overridePendingTransition(R.anim.right_to_left, 0);
        horizontalPadding = ScreenUtils.dp2px(this, 7.0f);
        BPConfig.CROP_CIRCLE_DIAMETER = ScreenUtils.dp2px(this, 14.0f);
	    // focusX and filterIndex are computed through ScaleUtils.scale, so they must stay after
	    // scaleInit.
	    ScaleUtils.scaleInit(this, 1280, 720, 320);
	    focusX = ScaleUtils.scale(80);
	    filterIndex = ScaleUtils.scale(60);
	    adjustIndex = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
	    confirmBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_confirm_bar_height);
		bottomOffset = getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
	    screenWidth = ScreenUtils.getScreenWidth(this);
	    screenHeight = ScreenUtils.getScreenHeight(this);
        // The layout is inflated last, after all measurements are read.
        setContentView(R.layout.activity_photo_effect);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Full screen is used only from Lollipop onward and only on screens without a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!BTScreenUtils.hasNotchInScreen(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // The notch height is read after the window flags above are set. It feeds adjustForNotch
        // and DisplayViewAnimator.
        cuteSeekValue = BTScreenUtils.getNotchHeight(this);
        adjustForNotch();
    }

    @Override
    public void initUIParams() {
        blingImage = findViewById(R.id.img_bling);

        // fadeInAnim loads titlebar_out. While it runs, both value texts are disabled, and it
        // hides bottomPanel when it ends. Both texts must be set before it starts.
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.titlebar_out);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cuteValueText.setEnabled(false);
                adjustValueText.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setViewGone(bottomPanel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // fadeOutAnim loads titlebar_in and re-enables both value texts when it starts. It does
        // not show bottomPanel again.
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.titlebar_in);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cuteValueText.setEnabled(true);
                adjustValueText.setEnabled(true);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // This fades from opaque to transparent over 1000 ms and then hides the radial gradient.
        expandAnim = new AlphaAnimation(1.0f, 0.0f);
        expandAnim.setDuration(1000);
        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setRadialGradientVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }


    /**
     * This does nothing unless bottomPanel and bodyView are both set. The sizes are added with +=,
     * so a second call would add them again.
     */
    private void adjustForNotch(){
        if (bottomPanel != null && bodyView != null) {
            // For a notch of 80 px, a panel 200 px high becomes 280 px, its top padding grows by
            // 80 and bodyView moves down by 80. bodyView's layout params must be
            // MarginLayoutParams, or the cast fails.
            if (cuteSeekValue > 0) {
                ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
                layoutParams.height += cuteSeekValue;
                bottomPanel.setPadding(bottomPanel.getPaddingLeft(), bottomPanel.getPaddingTop() + cuteSeekValue, bottomPanel.getPaddingRight(), bottomPanel.getPaddingBottom());
                bottomPanel.setLayoutParams(layoutParams);
                //adjust bodyview
                ViewGroup.MarginLayoutParams bodylayoutParams = (ViewGroup.MarginLayoutParams) bodyView
                        .getLayoutParams();
                bodylayoutParams.topMargin += cuteSeekValue;
                bodyView.setLayoutParams(bodylayoutParams);
            } else if (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("SM-G9650")) {
                isPreviewReady = true;
                cuteSeekValue = 20;
                ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
                layoutParams.height += cuteSeekValue;
                bottomPanel.setLayoutParams(layoutParams);

                ViewGroup.MarginLayoutParams bodylayoutParams = (ViewGroup.MarginLayoutParams) bodyView
                        .getLayoutParams();
                bodylayoutParams.topMargin += cuteSeekValue;
                bodyView.setLayoutParams(bodylayoutParams);
            }
            View notchHeightView = findViewById(R.id.img_notch_place);
            // The placeholder takes the notch height, which is 0 when there is no notch.
            if (!isPreviewReady) {
                ViewGroup.LayoutParams bodyLinearLayoutParams = notchHeightView.getLayoutParams();
                bodyLinearLayoutParams.height = cuteSeekValue;
                notchHeightView.setLayoutParams(bodyLinearLayoutParams);
            }
            displayAnimator = new DisplayViewAnimator(bodyView, notchHeightView, cuteSeekValue, isPreviewReady);
        }
    }

}
