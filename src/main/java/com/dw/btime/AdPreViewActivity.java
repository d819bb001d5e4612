/*
 * Previews one ad, chosen by the intent's id, either as a banner card or as a full-screen overlay,
 * depending on the intent's boolean "type" extra. onCreate builds the views and asks AdScreenMgr
 * for the preview item. The reply arrives on the "/ad/preview/item/get" receiver, which either
 * fills the banner card through showAdBanner or hands the overlay to prepareOverlay. Images are
 * fetched by loadAdImage into a local cache file, and its callback continues in showBitmap for the
 * banner or showOverlay for the overlay. showOverlay sizes the image, turns the overlay's touch
 * areas into pixels for the touch listener, and starts a one-shot timeout plus a once-per-second
 * countdown on the inherited handler. Both timers end the activity.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.ad.api.AdBannerExtInfo;
import com.bravero.webser.ad.api.AdOverlay;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.bravero.webser.ad.opt.AdPreviewItem;
import com.bravero.webser.ad.opt.AdPreviewItemRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Relies on inherited members of BTUrlBaseActivity (mHandler, setState, registerMessageReceiver,
 * loadBTUrl, onHandleMsg); their behaviour is not defined here.
 */
public class AdPreViewActivity extends BTUrlBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "id" extra gives 0, and a missing "type" extra selects overlay mode.
            previewAdId = intent.getLongExtra("id", 0);
            bannerMode = intent.getBooleanExtra("type", false);
        }
        // Full-screen flags and requestWindowFeature must come before setContentView, because
        // Android rejects window features once content has been added.
        if (!bannerMode) {
            setFullScreen();
        }
        setContentView(R.layout.ad_preview);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        overlayParent = findViewById(R.id.layout_overlay_parent);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_main_tab_parent);
        TextView leftTv = (TextView) mTitleBar.setLeftTool(5);
        if (leftTv != null) {
            leftTv.setText(R.string.str_close);
            leftTv.setTextColor(getResources().getColor(R.color.textcolor_323232));
        }
        mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                AdPreViewActivity.this.finish();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view starts hidden; its always-true touch listener keeps taps from reaching
        // the views beneath it once it is shown.
        setEmptyVisible(false, false, null);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        initAdViews();

        overlayImage = (GifImageView) findViewById(R.id.ovely_iv);
        overlayImage.setOnTouchListener(overlayTouchListener);
        bottomLogo = (ImageView) findViewById(R.id.img_ad_pre_screen_bottom_logo);
        skipButton = (Button) findViewById(R.id.ad_screen_skip_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The two modes use disjoint view sets: banner mode shows the card and hides both overlay
        // views, and overlay mode hides the card.
        setViewVisible(popView, false);
        if (bannerMode) {
            setViewVisible(adLayout, true);
            setViewVisible(overlayImage, false);
            setViewVisible(overlayParent, false);
        } else {
            setViewVisible(adLayout, false);
            setViewVisible(overlayImage, true);
        }
        // The loading state set here is left by the reply handler, which calls setState with 0
        // before doing anything else.
        setState(1, false, false, false);
        AdScreenMgr screenMgr = BTEngine.singleton().getAdScreenMgr();
        // Request type 202 is sent for a banner and 100 for an overlay; the answer comes back
        // asynchronously to the receiver registered in onRegisterMessageReceiver.
        screenMgr.requestPreViewAd(previewAdId, bannerMode ? 202 : 100);
    }

    private void closeAd() {
        finish();
    }

    /**
     * Negative times are clamped, so the -1 that getSecondsLeft returns after expiry is shown as
     * 0.
     */
    private void updateSkipButton(int presentTime) {
        if (skipButton != null) {
            int currentTime = presentTime > 0 ? presentTime : 0;
            String title = getResources().getString(R.string.ad_screen_skip_btn_title, currentTime);
            skipButton.setText(title);
        }
    }

    /**
     * Resolves imgData to a download URL and a local file, then starts an asynchronous load; the
     * image reaches the screen only through the callback, and every path here returns null. With
     * toBitmap true the callback goes to showBitmap (banner), otherwise to showOverlay with the
     * current adOverlay.
     */
    private Bitmap loadAdImage(String imgData, final boolean toBitmap, String targetPath) {
        if (TextUtils.isEmpty(imgData)) {
            return null;
        }
        // While a load is pending, further calls are dropped, so only the first request's callback
        // sets imagePath and shows a result.
        if (loadState == STATE_LOADING) {
            return null;
        }

        String loadUrl = null;
        String thumbPath = null;

        // The cache directory is created up front so that the loader can write the file into it.
        File adScreenFile = new File(Config.getFilesCachePath());
        if (!adScreenFile.exists()) {
            adScreenFile.mkdirs();
        }
        if (imgData.contains("http")) {
            String md5 = null;
            try {
                MD5Digest md5digest = new MD5Digest();
                // The hash key combines the ad id with the data string, so the same URL previewed
                // under different ads gets separate cache files. If MD5 is unavailable, the file
                // is named after the ad id alone.
                md5 = md5digest.md5crypt(previewAdId + imgData);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The extension follows the source: ".gif" when BTBitmapUtils reports a GIF, otherwise
            // ".jpg".
            String formatType = ".jpg";
            if (BTBitmapUtils.isGIF(imgData)) {
                formatType = ".gif";
            }
            if (TextUtils.isEmpty(md5))
                thumbPath = Config.getFilesCachePath() + File.separator + previewAdId + formatType;
            else {
                thumbPath = Config.getFilesCachePath() + File.separator + md5 + formatType;
            }
            loadUrl = imgData;
        } else {
            // Non-URL data is parsed as a FileData, and getFitinImageUrl returns a pair of URL and
            // local path fitted to the screen size. If either value is null, nothing is loaded.
            FileData data = FileDataUtils.createFileData(imgData);
            if (data == null) {
                return null;
            }
            long fileId = 0;
            if (data.getFid() != null) {
                fileId = data.getFid();
            }

            String[] imgInfo = ImageUrlUtil.getFitinImageUrl(data, screenWidth, screenHeight, true);
            if (imgInfo != null) {
                loadUrl = imgInfo[0];
                thumbPath = imgInfo[1];
            }
        }

        // An explicit target path from prepareOverlay overrides both derived paths, so the file
        // lands where AdScreenMgr will look for it later.
        if (!TextUtils.isEmpty(targetPath)) {
            thumbPath = targetPath;
        }

        if (thumbPath != null) {
            // imagePath is a field rather than a local because the callback reads it after this
            // method has returned.
            imagePath = thumbPath;
            loadState = STATE_LOADING;
            BTImageLoader.loadImage(this, loadUrl, imagePath, 2, 0, 0, new ITarget() {
                @Override
                public void loadPlaceholder(Drawable placeholder, int loadType) {}

                @Override
                public void loadResult(Object result, int loadType) {
                    // Clearing the loading state before showing the result lets later calls load
                    // again, even if the display step throws.
                    loadState = STATE_COMPLETE;
                    if (toBitmap) {
                        showBitmap((Bitmap) result);
                    } else {
                        showOverlay(imagePath, adOverlay);
                    }
                }

                @Override
                public void loadError(Drawable errDrawable, int loadType) {
                    // An error only clears the loading state; nothing is shown and the overlay
                    // view stays empty.
                    loadState = STATE_COMPLETE;
                }
            }, Request.generateRequestTag());
        } else {
            // When no local path could be derived, showBitmap(null) runs; it returns at once
            // unless an earlier load left imagePath set.
            loadState = STATE_COMPLETE;
            showBitmap(null);
        }

        return null;
    }

    /**
     * The banner path ignores the decoded bitmap and re-reads the file from imagePath. For
     * example, a 620×200 file gives a ratio of 3.1 for resizeThumbnail. The overlay path shows the
     * bitmap as it is.
     */
    private void showBitmap(Bitmap result) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (bannerMode) {
            int[] size = BTBitmapUtils.getImageSize(imagePath, false);
            float ratio = (float) size[WIDTH] / size[HEIGHT];
            try {
                resizeThumbnail(ratio, imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (overlayImage != null) {
                overlayImage.setImageBitmap(result);
            }
        }
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From KitKat on, the status and navigation bars are also made translucent so the overlay
        // can extend under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Used when the overlay cannot be shown or the request fails, so the error or empty page
     * appears with normal window chrome; any exception from the window is ignored.
     */
    private void clearFullScreen() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }
    }

    /**
     * Touches the view only when its state actually changes. Hiding uses GONE and only applies to
     * VISIBLE views, so a view that is already INVISIBLE stays INVISIBLE. Null views are ignored.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int curVisibility = view.getVisibility();
        if (visible) {
            if (curVisibility == View.GONE || curVisibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (curVisibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the banner-card views. The pull text opens the pop menu, and the tip text closes both
     * the menu and the whole card. The description text swallows touches so that taps on it do not
     * fall through.
     */
    private void initAdViews() {
        adLayout = findViewById(R.id.ll_ad);
        pullText = (TextView) findViewById(R.id.tv_ad_pull);
        pullText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisible(popView, true);
            }
        });
        titleText = (TextView) findViewById(R.id.tv_ad_title);
        thumbImage = (ImageView) findViewById(R.id.iv_ad_thumb);
        popView = findViewById(R.id.view_pop);
        popDesText = (TextView) findViewById(R.id.tv_pop_des);
        BTViewUtils.setOnTouchListenerReturnTrue(popDesText);
        popTipText = (TextView) findViewById(R.id.tv_pop_tip);
        popTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisible(popView, false);
                setViewVisible(adLayout, false);
            }
        });
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination URL opens in the app when it parses as a BTUrl, and otherwise in
                // the Help web page; both paths pass 1 as the mode or title type.
                if (adBanner == null) {
                    return;
                }
                String desUrl = adBanner.getDesUrl();
                if (!TextUtils.isEmpty(desUrl)) {
                    BTUrl btUrl = BTUrl.parser(desUrl);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 1, getPageName());
                    } else {
                        Intent intent = new Intent(AdPreViewActivity.this, Help.class);
                        intent.putExtra("webview_url", desUrl);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Fills the card from adBanner and hides the whole card when the banner, its ext info or its
     * picture is missing. Absent texts are set to "" so values from an earlier banner do not
     * remain, and only the first menu item is used as the tip.
     */
    private void showAdBanner() {
        if (adBanner == null) {
            setViewVisible(adLayout, false);
            return;
        }
        if (!TextUtils.isEmpty(adBanner.getDisplayTitle())) {
            titleText.setText(adBanner.getDisplayTitle());
        } else {
            titleText.setText("");
        }
        AdBannerExtInfo info = adBanner.getExtInfo();
        if (info == null) {
            setViewVisible(adLayout, false);
            return;
        }
        if (!TextUtils.isEmpty(info.getBtnTitle())) {
            pullText.setText(info.getBtnTitle());
        } else {
            pullText.setText("");
        }
        if (!TextUtils.isEmpty(info.getMenuTitle())) {
            popDesText.setText(info.getMenuTitle());
        } else {
            popDesText.setText("");
        }
        if (info.getMenuItemList() != null && !info.getMenuItemList().isEmpty()) {
            String title = (String) info.getMenuItemList().get(0);
            if (!TextUtils.isEmpty(title)) {
                popTipText.setText(title);
            } else {
                popTipText.setText("");
            }
        } else {
            popTipText.setText("");
        }
        setViewVisible(popView, false);
        String img = Utils.getPicture(adBanner.getPictureList());
        if (TextUtils.isEmpty(img)) {
            setViewVisible(adLayout, false);
            return;
        }
        // The card is shown immediately with its texts; the thumbnail is filled in later, when the
        // asynchronous load calls showBitmap.
        loadAdImage(img, true, null);
        setViewVisible(adLayout, true);
    }

    /**
     * Sizes the thumbnail box to the screen width minus two paddings, with height = width / ratio,
     * then decodes the file into it. For example, a 1080 px screen with 30 px padding gives 1020
     * px, and 1020 / 3.1 is 329 after truncation. A ratio of zero or less falls back to 3.1.
     */
    private void resizeThumbnail(float ratio, String link) {
        if (thumbImage == null) {
            return;
        }

        if (ratio <= 0) {
            ratio = (float) 3.1;
        }
        int maxWidth = screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.adbanner_yuer_padding);
        int maxHeight = (int) (maxWidth / ratio);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.adbanner_yuer_margin_top);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
        // When the view has no layout params, new ones are built; otherwise the existing ones are
        // updated in place. Both paths anchor the thumbnail below the title and apply the top
        // margin.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
            layoutParams.topMargin = marginTop;
            layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
            thumbImage.setLayoutParams(layoutParams);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
            layoutParams.topMargin = marginTop;
            layoutParams.width = maxWidth;
            layoutParams.height = maxHeight;
        }
        thumbImage.setLayoutParams(layoutParams);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image bounds, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(link, options);
            int[] size;
            // Images larger than the box in either dimension are shrunk by getFitInSize; smaller
            // images keep their own size and are not enlarged.
            if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
                size = BTBitmapUtils.getFitInSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            } else {
                size = new int[]{options.outWidth, options.outHeight};
            }

            options.inJustDecodeBounds = false;
            // The chosen size is passed to BTBitmapUtils.decodeFile through the options' out
            // fields for the real decode.
            options.outWidth = size[0];
            options.outHeight = size[1];
            Bitmap image = BTBitmapUtils.decodeFile(link, options);
            if (image != null) {
                thumbImage.setImageBitmap(image);
            } else {
                // A failed decode is thrown only to reach the catch below, where it is logged; the
                // thumbnail keeps whatever it showed before.
                throw new Exception("image decode failed!!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (popView != null && popView.getVisibility() == View.VISIBLE) {
            float x = event.getX();
            float y = event.getY();
            int[] location = new int[2];
            popView.getLocationInWindow(location);
            int height = popView.getMeasuredHeight();
            int width = popView.getMeasuredWidth();
            if (x < location[0] || x > (location[0] + width) || y < location[1] || y > (location[1] + height)) {
                setViewVisible(popView, false);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the preview reply. A null response or item returns silently with only the
        // loading state cleared. Banner mode stores and shows the banner, and overlay mode stores
        // adOverlay before prepareOverlay, because the load callback reads that field.
        registerMessageReceiver("/ad/preview/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    AdPreviewItemRes obj = (AdPreviewItemRes) msg.obj;
                    if (obj == null) {
                        return;
                    }
                    AdPreviewItem previewItem = obj.getPreviewItem();
                    if (previewItem == null) {
                        return;
                    }
                    if (bannerMode) {
                        adBanner = previewItem.getAdBanner();
                        showAdBanner();
                    } else {
                        adOverlay = previewItem.getAdOverlay();
                        // If the overlay cannot be prepared, the window leaves full-screen mode
                        // and shows only the empty overlay view.
                        if (!prepareOverlay(adOverlay)) {
                            clearFullScreen();
                        }
                    }
                } else {
                    // On a failed request, the message text is shown, the empty view is revealed,
                    // and full-screen mode is cleared.
                    CommonUI.showError(AdPreViewActivity.this, getMsgInfo(msg));
                    setEmptyVisible(true, false, null);
                    clearFullScreen();
                }
            }
        });
    }

    /**
     * Returns false when the overlay, its type, its image URL or its cache path is missing. If the
     * file AdScreenMgr names is absent or zero-length, an empty file is created and the image is
     * downloaded into it. Otherwise the cached file is shown directly. True is returned even while
     * a download is still pending.
     */
    private boolean prepareOverlay(AdOverlay adOverlay) {
        if (adOverlay == null)
            return false;

        if (adOverlay.getType() == null)
            return false;

        if (adOverlay.getImgUrl() == null) {
            return false;
        }

        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        String path = adScreenMgr.getAdScreenImagePath(adOverlay);
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        // A file created here stays zero-length until the download writes it, so a failed download
        // is retried on the next preview rather than treated as cached.
        if (!file.exists() || file.length() == 0) {
            try {
                if (!file.exists())
                    file.createNewFile();
                loadAdImage(adOverlay.getImgUrl().getImgData(), false, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (file.length() > 0) {
            loadState = STATE_COMPLETE;
            showOverlay(path, adOverlay);
        }
        return true;
    }

    /**
     * Shows a GIF or a static image at the full screen width and derives the overlay's pixel size.
     * That size is then used to scale the touch rectangles and to start the timers. On a 5:3
     * screen the image keeps the full screen height and the bottom logo is hidden. Otherwise
     * height = sourceHeight × screenWidth / sourceWidth, and the logo is placed below the image.
     * For example, a 720×1280 image on a 1080-wide screen gives a scale of 1.5 and a height of
     * 1920.
     */
    private void showOverlay(String path, AdOverlay adOverlay) {
        Point sourceSize = ScreenUtils.getDisplaySize(this);
        Point targetSize = new Point(sourceSize);

        if (BTBitmapUtils.isGIF(path)) {
            try {
                GifDrawable gifFromFile = new GifDrawable(path);
                // Loop counts are adjusted before display: -1 becomes 1, a positive n becomes n +
                // 1, and 0 is left unchanged.
                if (gifFromFile.getLoopCount() == -1) {
                    gifFromFile.setLoopCount(1);
                } else if (gifFromFile.getLoopCount() > 0) {
                    gifFromFile.setLoopCount(gifFromFile.getLoopCount() + 1);
                }
                int targetHeight = ScreenUtils.getScreenHeight(this);
                if (ScreenUtils.isScreen5To3(this)) {
                    BTViewUtils.setViewGone(bottomLogo);
                } else {
                    int sourceWidth = gifFromFile.getIntrinsicWidth();
                    int sourceHeight = gifFromFile.getIntrinsicHeight();

                    float scale = ScreenUtils.getScreenWidth(this) / (1.0f * sourceWidth);
                    targetHeight = (int) (sourceHeight * scale);
                    ViewGroup.LayoutParams params = overlayImage.getLayoutParams();
                    params.width = ScreenUtils.getScreenWidth(this);
                    params.height = targetHeight;
                    overlayImage.setLayoutParams(params);

                    RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                    logoParams.addRule(RelativeLayout.BELOW, overlayImage.getId());
                    bottomLogo.setLayoutParams(logoParams);
                }
                overlayImage.setImageDrawable(gifFromFile);
                targetSize.x = ScreenUtils.getScreenWidth(this);
                targetSize.y = targetHeight;
            } catch (Exception e) {
                // If the GIF fails to load, the overlay view is hidden, but the rest of the method
                // still runs with the screen display size as the target.
                e.printStackTrace();
                BTViewUtils.setViewGone(overlayImage);
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            int targetHeight = ScreenUtils.getScreenHeight(this);
            if (ScreenUtils.isScreen5To3(this)) {
                BTViewUtils.setViewGone(bottomLogo);
            } else {
                float scale = ScreenUtils.getScreenWidth(this) / (1.0f * sourceWidth);
                targetHeight = (int) (sourceHeight * scale);

                ViewGroup.LayoutParams params = overlayImage.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(this);
                params.height = targetHeight;
                overlayImage.setLayoutParams(params);

                RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                logoParams.addRule(RelativeLayout.BELOW, overlayImage.getId());
                bottomLogo.setLayoutParams(logoParams);
            }
            // The static image is decoded for the screen width and the computed height, and
            // FIT_START aligns it to the top-left, matching the coordinates used for the touch
            // areas.
            options.inJustDecodeBounds = false;
            options.outWidth = ScreenUtils.getScreenWidth(this);
            options.outHeight = targetHeight;
            targetSize.x = ScreenUtils.getScreenWidth(this);
            targetSize.y = targetHeight;

            overlayImage.setScaleType(ImageView.ScaleType.FIT_START);
            Bitmap fileBitmap = BTBitmapUtils.decodeFile(path, options);
            if (fileBitmap != null) {
                // The analytics event is logged only when a static image is actually decoded; GIF
                // overlays never log it.
                Flurry.logEvent("adscreen open");
                overlayImage.setImageBitmap(fileBitmap);
            }
        }
        overlayType = adOverlay.getType();
        // Only overlay type 1001 shows the skip button.
        if (overlayType == 1001) {
            setViewVisible(skipButton, true);
        } else {
            setViewVisible(skipButton, false);
        }
        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        touchRects = adScreenMgr.getAdScreenTouchRect(adOverlay);
        if (touchRects == null) {
            // A null list is replaced with an empty one, so the scaling loop and the touch
            // listener can iterate without null checks.
            touchRects = new ArrayList<>();
        }

        presentDuration = adScreenMgr.getAdScreenPresentDuration(adOverlay);
        if (mHandler != null && presentDuration > 0) {
            // This one-shot timeout ends the activity after presentDuration milliseconds; it is
            // scheduled only for a positive duration.
            mHandler.sendEmptyMessageDelayed(AD_PRESENT_TIMEOUT, presentDuration);
        }

        // Touch rects come as fractions of the image size; convert them to pixels
        for (AdOverlayRectUrl obj : touchRects) {
            if (obj == null) {
                continue;
            }
            BTRect rect = obj.getTouchRt();
            if (rect == null) {
                continue;
            }
            // Rectangles are scaled in place. For example, x 0.1 and width 0.5 on a 1080 px target
            // become 108 and 540 px; y and height use the target height in the same way.
            rect.setX(targetSize.x * rect.getX());
            rect.setWidth(targetSize.x * rect.getWidth());

            rect.setY(targetSize.y * rect.getY());
            rect.setHeight(targetSize.y * rect.getHeight());
        }

        showTouchRects();
        // The duration is in milliseconds, so 5000 first shows as 5 seconds.
        updateSkipButton(presentDuration / 1000);
        // startTime is set only once, so a second showOverlay call neither restarts nor duplicates
        // the countdown. The argument 1000 makes the first tick's delay 1000 − 1000 = 0 ms.
        if (startTime <= 0 && presentDuration > 0) {
            startTime = System.currentTimeMillis();
            scheduleCountdownTick(1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (touchRects != null) {
            touchRects.clear();
            touchRects = null;
        }
    }

    private void removeTestViews() {
        if (rootLayout != null) {
            // Iterating from the end keeps indices valid as tagged children are removed.
            for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
                View tempView = rootLayout.getChildAt(i);
                if (tempView != null) {
                    if ("test".equals(tempView.getTag())) {
                        rootLayout.removeView(tempView);
                    }
                }
            }
        }
    }

    // Marks every touch area with a translucent view
    private void showTouchRects() {
        // Old markers are removed first so repeated calls do not stack views. Each marker is
        // placed in rootLayout at the rectangle's pixel position and size, truncated to whole
        // pixels.
        if (touchRects != null) {
            removeTestViews();
            for (AdOverlayRectUrl obj : touchRects) {
                if (obj == null || obj.getTouchRt() == null) {
                    continue;
                }
                BTRect rect = obj.getTouchRt();
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(new ColorDrawable(0x44ffffff));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) rect.getWidth(), (int) rect.getHeight());
                params.topMargin = (int) rect.getY();
                params.leftMargin = (int) rect.getX();
                imageView.setTag("test");
                rootLayout.addView(imageView, params);
            }
        }
    }

    /**
     * Opens an ad link, with mode 1 for overlay type 1002 and mode 0 for all other types. A BTUrl
     * that reports isCloseOverlay opens nothing, because the caller finishes the activity anyway.
     * Links that are not BTUrls open in the Help web page.
     */
    private void openAdUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            int mode = overlayType == 1002 ? 1 : 0;
            if (btUrl != null) {
                if (!btUrl.isCloseOverlay())
                    loadBTUrl(btUrl, null, mode, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", mode);
                startActivity(intent);
            }
        }
    }

    /**
     * AD_PRESENT_TIMEOUT ends the activity. AD_PAY_TIMEOUT is the countdown tick: it refreshes the
     * skip button and then either finishes at zero seconds or below, or schedules the next tick.
     * The time spent in this handler is subtracted from the next delay so ticks stay about one
     * second apart.
     */
    @Override
    protected void onHandleMsg(Message message) {
        if (message.what == AD_PRESENT_TIMEOUT) {
            finish();
        } else if (message.what == AD_PAY_TIMEOUT) {
            long currentTimeMillis = System.currentTimeMillis();
            int time = getSecondsLeft(startTime, currentTimeMillis);
            updateSkipButton(time);
            if (time <= 0) {
                finish();
            } else {
                long spend = System.currentTimeMillis() - currentTimeMillis;
                scheduleCountdownTick(spend);
            }
        }
    }

    /**
     * Rounds the remaining time to the nearest second. With presentDuration 5000 and 1200 ms
     * elapsed, 3.8 + 0.5 truncates to 4. At 4600 ms elapsed, 0.4 + 0.5 gives 0, which ends the
     * activity. Any elapsed time beyond the duration returns -1.
     */
    private int getSecondsLeft(long startTime, long currentTime) {
        if (startTime <= 0) {
            return presentDuration;
        } else {
            int duration = (int) (currentTime - this.startTime);
            if (duration > presentDuration) {
                return -1;
            }
            int v = (int) ((presentDuration - duration) / 1000.0f + 0.5);
            return v;
        }
    }

    /**
     * No new tick is queued while one is already pending, so at most one countdown message exists
     * at a time. The delay is 1000 − spend milliseconds.
     */
    private void scheduleCountdownTick(long spend) {
        if (mHandler != null && !mHandler.hasMessages(AD_PAY_TIMEOUT)) {
            Message message = mHandler.obtainMessage(AD_PAY_TIMEOUT);
            mHandler.sendMessageDelayed(message, 1000 - spend);
        }
    }

    /**
     * On ACTION_DOWN, the listener looks for the first touch rectangle that contains the point
     * (edges inclusive) and whose URL parses as a BTUrl; that link is opened and the activity
     * finishes. Rectangles whose URL does not parse are skipped. A down event is consumed without
     * action when the list is null or empty, or while a click is being handled. All other events
     * return false.
     */
    private View.OnTouchListener overlayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                List<AdOverlayRectUrl> result = touchRects;
                if (clickInProgress || result == null || result.isEmpty())
                    return true;
                for (AdOverlayRectUrl item : result) {
                    if (item == null) continue;
                    BTRect rect = item.getTouchRt();
                    if (rect == null) continue;
                    float x = rect.getX();
                    float y = rect.getY();
                    float width = rect.getWidth();
                    float height = rect.getHeight();

                    float curX = event.getX();
                    float curY = event.getY();
                    if (curX >= x && curX <= (x + width)) {
                        if (curY >= y && curY <= (y + height)) {
                            BTUrl btUrl = null;
                            try {
                                btUrl = BTUrl.parser(item.getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (btUrl != null) {
                                // The flag blocks a second down event from opening another link
                                // while openAdUrl runs.
                                clickInProgress = true;
                                openAdUrl(item.getUrl());
                                clickInProgress = false;
                                finish();
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * Message codes for the inherited handler: 21 is the one-shot display timeout and 22 is the
     * per-second countdown tick.
     */
    private static final int AD_PRESENT_TIMEOUT = 21;
    private static final int AD_PAY_TIMEOUT = 22;
    private View overlayParent;
    private AdBanner adBanner;
    private AdOverlay adOverlay;
    /**
     * Display time in milliseconds from AdScreenMgr; a value of zero or below disables both
     * timers.
     */
    private int presentDuration;
    private RelativeLayout rootLayout;
    private long previewAdId;
    private boolean bannerMode;
    private View adLayout;
    private TextView pullText;
    private TextView titleText;
    private ImageView thumbImage;
    private View popView;
    private TextView popDesText;
    private TextView popTipText;
    private int screenWidth;
    private int screenHeight;
    private int overlayType;
    private GifImageView overlayImage;
    private ImageView bottomLogo;
    private Button skipButton;
    /**
     * Starts at 0, which is neither of the two states below, so the first loadAdImage call is
     * never blocked.
     */
    private int loadState = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_COMPLETE = 2;
    /**
     * Indices into the size array returned by BTBitmapUtils.getImageSize.
     */
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    /**
     * Holds fractions of the image size until showOverlay converts them in place to pixels; the
     * touch listener and the marker views read the pixel values.
     */
    private List<AdOverlayRectUrl> touchRects;
    /**
     * Set only around openAdUrl inside the touch listener.
     */
    private volatile boolean clickInProgress;
    /**
     * Wall-clock start of the countdown; it stays 0 until showOverlay starts the countdown.
     */
    private long startTime;
    /**
     * Local file of the most recent load, shared between loadAdImage, its callback and showBitmap.
     */
    private String imagePath;
}
