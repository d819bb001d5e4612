/*
 * Styles the Android status bar for each activity: its color, its translucency, the tone of its
 * icons, and the padding or margins that keep content clear when content is laid out under the
 * bar. setUpStatusBar maps an activity's class name to one of the style methods. setupSwitchForKit
 * adds a layout listener that drops the top padding while the visible frame is cut short. Behavior
 * splits by API level: API 19-20 draw fake colored Views, API 21+ set the window's bar color, and
 * API 23+ also set the icon tone. The icon tone goes through two reflective paths or the platform
 * flag, and cachedLightMode, shared by every method, records which one worked on the first probe
 * so later calls reuse it without probing again.
 */
package com.dw.btime.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.AdPreViewActivity;
import com.dw.btime.AdScreenActivity;
import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AddShareRecorder;
import com.dw.btime.AlreadyVertify;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommentActivity;
import com.dw.btime.Feedback;
import com.dw.btime.FirstTimeInput;
import com.dw.btime.FtListActivity;
import com.dw.btime.GesturePWDUnlockActivity;
import com.dw.btime.Launcher;
import com.dw.btime.MainTabActivity;
import com.dw.btime.NewActAudioActivity;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.RegisterMult;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.RegisterNew;
import com.dw.btime.RelationshipList;
import com.dw.btime.ResetPwd;
import com.dw.btime.ValidatePassword;
import com.dw.btime.ValidatePhone;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.bbstory.BBStoryMainActivity;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.bpgnt.PgntBabyCreate;
import com.dw.btime.bpgnt.PgntContainerActivity;
import com.dw.btime.cancellation.CancellationVerifyActivity;
import com.dw.btime.community.CommunityApplyExpertActivity;
import com.dw.btime.community.CommunityCommentDetailActivity;
import com.dw.btime.community.CommunityFailedListActivity;
import com.dw.btime.community.CommunityHotCommentListActivity;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunitySearchActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityTopicListActivity;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.course.CourseChapterDetailActivity;
import com.dw.btime.course.CourseContentActivity;
import com.dw.btime.course.CourseDetailListActivity;
import com.dw.btime.course.CoursePlaylistActivity;
import com.dw.btime.course.MyCourseActivity;
import com.dw.btime.event.EventCreateReportActivity;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.event.EventPostListActivity;
import com.dw.btime.event.EventPostOwnListActivity;
import com.dw.btime.event.EventReportListActivity;
import com.dw.btime.event.EventSinglePostListActivity;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.goodidea.comment.CommentDetailActivity;
import com.dw.btime.goodidea.comment.CommentListActivity;
import com.dw.btime.hardware.HdFavAudioListActivity;
import com.dw.btime.hardware.HdNightLightActivity;
import com.dw.btime.hardware.HdThemeDetailActivity;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.UserDetailActivity;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.LitClassBabyInfoListActivity;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassInfoActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.SubmitHomeworkActivity;
import com.dw.btime.login.CodeInputActivity;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.login.LoginByEmailActivity;
import com.dw.btime.login.RegisterPhone;
import com.dw.btime.login.RegisterPhoneNew;
import com.dw.btime.mall.MallApplyReturnActivity;
import com.dw.btime.mall.MallCommentListActivity;
import com.dw.btime.mall.MallCustomizeActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyCommentListActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.MallMyOrderListActivity;
import com.dw.btime.mall.MallOrderConfirmActivity;
import com.dw.btime.mall.MallOrderDetailListActivity;
import com.dw.btime.mall.addon.MallAddOnListActivity;
import com.dw.btime.media.VideoActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.EditLargeViewActivity;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.parentassist.ParentAssistEvaDetailActivity;
import com.dw.btime.parentassist.ParentAssistEvaListActivity;
import com.dw.btime.parentassist.ParentAssistTmpActivity;
import com.dw.btime.parentassist.ParentImportWordActivity;
import com.dw.btime.parentassist.ParentTaskPageActivity;
import com.dw.btime.parentv3.ParentV3TaskDetailActivity;
import com.dw.btime.parentv3.ParentV3TaskDoneActivity;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.rn.MainReactActivity;
import com.dw.btime.treasury.TreasuryAddCommentActivity;
import com.dw.btime.treasury.TreasuryAlbumActivity;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.TreasuryCommentDetailActivity;
import com.dw.btime.treasury.TreasuryCommentListActivity;
import com.dw.btime.usermsg.BabyDynamicNotificationActivity;
import com.dw.btime.usermsg.ClassDynamicNotificationActivity;
import com.dw.btime.usermsg.SubScriptionListActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 状态栏工具类
 */
public class BTStatusBarUtil {
    // 缓存浅色显示模式
    private static int cachedLightMode = -1;
    private static boolean fullScreenFlag = false;
    private static boolean lightModeFlag = false;

    /**
     * Model strings checked by isSpecialModel, compared case-insensitively against Build.MODEL.
     */
    private static String[] specialModels = new String[] {
            "H60-L01",
    };

    /**
     * 设置状态栏颜色
     *
     * @param activity    需要设置的activity
     * @param color       状态栏颜色值
     * @param lightStatusBar 未使用
     */
    public static void setColor(Activity activity, @ColorInt int color, boolean lightStatusBar) {
        // 112 is the default strength passed to blendColorWithAlpha, where a larger value gives a
        // more transparent bar; 112 leaves an alpha channel of roughly 143 of 255, about 56%
        // opaque.
        setColor(activity, color, 112, lightStatusBar);
    }

    /**
     * Default style for pages not listed in setUpStatusBar. On API 23+ it turns dark icons on
     * without laying content under the bar (lightMode false) and paints the bar opaque white. On
     * API 21-22 it uses a half-transparent black bar and clears the system UI flags. On API 19-20
     * neither branch runs, so nothing changes.
     */
    public static void setDefaultStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // cachedLightMode below zero means no probe has run yet. StatusBarLightMode returns
            // the code of the icon method that worked (1, 2, 3, or 0 for none), and that code is
            // cached so later calls go straight to it. A cached 0 makes the typed overload do
            // nothing.
            if(cachedLightMode < 0){
                cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, false);
            }else{
                BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, false);
            }
            // Alpha 0 makes setColor skip blending, so Color.WHITE reaches the window as given.
            setColor(activity,Color.WHITE, 0, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColor(activity, Color.BLACK, false);
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this replaces every earlier system UI flag,
            // including a LAYOUT_FULLSCREEN left by another style.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
    /**
     * Same steps as setDefaultStatusBarColor(Activity). setUpStatusBar routes AddBabyRecorder,
     * AddShareRecorder, FirstTimeInput and NewActAudioActivity here.
     */
    public static void setDefaultWhiteStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(cachedLightMode < 0){
                cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, false);
            }else{
                BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, false);
            }
            setColor(activity, Color.WHITE, 0, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColor(activity, Color.BLACK, false);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
    /**
     * Chooses a bar color per API level and delegates to setSwitchFullScreen(Activity, int). On
     * API 19-20 neither branch runs, so nothing changes.
     */
    public static void setSwitchFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // setColor is called with alpha 0 in the delegate, so this color is applied to the
            // window unblended.
            setSwitchFullScreen(activity,0x0fffffff);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The delegate's API 21-22 branch paints Color.BLACK itself, so this argument does not
            // reach the window on those versions.
            setSwitchFullScreen(activity,0xff000000);
        }
    }

    /**
     * Registers a global layout listener on the content view's first child. The listener toggles
     * the content view's top padding between 0 and the status bar height, depending on whether the
     * visible display frame reaches the root view's bottom. The listener is not removed here, so
     * it runs on every layout pass of that tree, and a second call adds a second listener. With no
     * first child yet, as before setContentView, nothing is registered.
     */
    public static void setSwitchFullScreenForKit(final Activity activity) {
        final FrameLayout content = (FrameLayout) activity.
                findViewById(android.R.id.content);
        // Read once at registration; every later layout pass reuses this value.
        final int statusBarHeight= ScreenUtils.getStatusBarHeight(activity);
        final View firstChild = content.getChildAt(0);
        if (firstChild != null) {
            firstChild.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The root view's height is the full window height, the reference
                                // used to detect a shortened visible frame.
                                int screenHeight = firstChild.getRootView().getHeight();
                                Rect rect = new Rect();
                                firstChild.getWindowVisibleDisplayFrame(rect);
                                // Despite its name, keyboardHeight holds the visible frame's
                                // bottom. When it is smaller than the root view, part of the
                                // window is covered and the top padding is dropped; otherwise the
                                // status bar height is put back. Example: root 1920 and visible
                                // bottom 1920 give padding statusBarHeight; bottom 1100 gives 0.
                                int keyboardHeight = rect.bottom;
                                if (keyboardHeight < screenHeight) {
                                    content.setPadding(0, 0, 0, 0);
                                } else {
                                    content.setPadding(0, statusBarHeight, 0, 0);
                                }
                            } catch (Exception e) {
                                // A failure during layout is printed and ignored, leaving the
                                // padding as it was.
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }
    /**
     * Lays content under a colored status bar, then pads the content view by the bar height so
     * nothing stays hidden behind it. On API 23+ it turns dark icons on with LAYOUT_STABLE and
     * LAYOUT_FULLSCREEN (lightMode true) and uses the given color unblended. On API 21-22 it sets
     * a half-transparent black bar and the same layout flags directly. Exceptions are printed and
     * swallowed, so a partly applied style may remain.
     */
    public static void setSwitchFullScreen(Activity activity, int color) {
        try {
            boolean setPadding = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(cachedLightMode < 0){
                    cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, true);
                }else{
                    BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, true);
                }
                // Order matters here. StatusBarLightMode sets the flags that move content under
                // the bar, and the padding below is what keeps the content clear of it.
                setColor(activity,color, 0, false);
                setPadding = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setColor(activity, Color.BLACK, false);
                setPadding = true;
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Set only on API 21+; on API 19-20 neither branch ran and the content keeps its
            // padding.
            if (setPadding) {
                ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
                // The white background fills the padded strip that lies behind the status bar and
                // shows through a transparent or partly transparent bar color.
                mContentView.setBackgroundColor(Color.WHITE);
                // This replaces the content view's padding on all four sides.
                // setSwitchFullScreenForKit later toggles this top padding when the visible frame
                // shrinks.
                mContentView.setPadding(0,ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes lightModeIcon true, so on API 23+ content is laid out under the bar with dark icons.
     */
    public static void setDefaultStatusBarColor(Activity activity, int color) {
        setDefaultScreenStatusBarColor(activity, color, true);
    }

    /**
     * Same call as setDefaultStatusBarColor(Activity, int); both pass true.
     */
    public static void setDefaultFullScreenStatusBarColor(Activity activity, int color) {
        setDefaultScreenStatusBarColor(activity, color, true);
    }

    /**
     * 设置有状态栏的界面的状态栏颜色
     * @param activity
     * @param color
     * @param lightModeIcon true：内容布局延伸到状态栏下方；false：不延伸
     */
    public static void setDefaultScreenStatusBarColor(Activity activity,int color, boolean lightModeIcon){
        // On API 23+, lightModeIcon goes to StatusBarLightMode. There, true adds LAYOUT_STABLE and
        // LAYOUT_FULLSCREEN to the dark-icon flag, and false leaves only the dark-icon flag. The
        // color goes to setColor with alpha 0, so Color.TRANSPARENT (0) gives a fully transparent
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(cachedLightMode < 0){
                cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, lightModeIcon);
            }else{
                BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, lightModeIcon);
            }
            setColor(activity,color, 0, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This path sets no icon tone. The bar is half-transparent black, and lightModeIcon
            // only chooses between the full-screen layout flags and clearing all flags.
            setColor(activity, Color.BLACK, false);
            activity.getWindow().getDecorView().setSystemUiVisibility(lightModeIcon?
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Shortcut for lightMode true.
     */
    public static void setLargeViewStatusBar(Activity activity) {
        setLargeViewStatusBar(activity, true);
    }

    /**
     * Makes the bar fully transparent and lays content beneath it. On API 23+, lightMode true
     * turns dark icons on and false turns them off, both with LAYOUT_STABLE and LAYOUT_FULLSCREEN.
     * On API 21-22 the bar is half-transparent black with the same layout flags.
     */
    public static void setLargeViewStatusBar(Activity activity, boolean lightMode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(cachedLightMode < 0){
                // The first call probes with dark icons either on or off. Both probes return the
                // same kind of type code, so the cached value serves both branches afterward.
                if(lightMode){
                    cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, true);
                }else{
                    cachedLightMode = clearStatusBarLightMode(activity, true);
                }
            }else{
                if(lightMode){
                    BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, true);
                }else{
                    // This branch probes again instead of using the cached type. Its return is
                    // ignored, so the cache keeps the value from the first probe.
                    clearStatusBarLightMode(activity, true);
                }
            }
            // Color.TRANSPARENT is 0, so setColor sets a transparent bar without blending.
            setColor(activity, Color.TRANSPARENT, 0, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColor(activity, Color.BLACK, true);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                     View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Full-screen styling for the pages setUpStatusBar sends here. isLightMode governs only the
     * navigation bar on devices without a notch. isLightFontColor true keeps light icons; when
     * false, dark icons are used on API 23+. Below API 19 the status bar is simply hidden with
     * FLAG_FULLSCREEN.
     */
    public static void setNoStatusBarAndFullScreen(Activity activity, boolean isLightMode,
                                                   boolean isLightFontColor){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            // With a display notch on API 21+, the status bar stays visible but transparent and
            // content is laid out beneath it. Dark icons are added only on API 23+ and only when
            // isLightFontColor is false.
            if (BTScreenUtils.hasNotchInScreen(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                activity.getWindow().getDecorView().setSystemUiVisibility((isLightFontColor ||
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                        (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));

            }else {
                // Without a notch, FLAG_FULLSCREEN hides the status bar, and
                // FLAG_TRANSLUCENT_STATUS is added as well.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Both isLightMode checks concern the navigation bar: it is made translucent and
                // then hidden, and IMMERSIVE_STICKY lets a swipe show it briefly. When isLightMode
                // is false no system UI visibility is set, so earlier flags remain.
                if (isLightMode) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                if (isLightMode) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            ((isLightFontColor || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) :
                                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)));
                }
            }
        }
    }

    /**
     * Acts on API 23+ only. It makes the bar transparent and removes FLAG_TRANSLUCENT_STATUS so
     * the color takes effect. It then turns dark icons on (lightMode true) or off, always with
     * LAYOUT_STABLE and LAYOUT_FULLSCREEN, so content sits under the bar. The first call probes
     * and caches the working icon method; later calls reuse the cached type.
     */
    private static void applyStatusBarLight(Activity activity, boolean lightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (lightMode) {
                if (cachedLightMode < 0) {
                    cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, true);
                } else {
                    BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, true);
                }
            } else {
                if (cachedLightMode < 0) {
                    cachedLightMode = clearStatusBarLightMode(activity, true);
                } else {
                    // Uses the cached type with setBg false, which clears the dark-icon bit or
                    // flag without probing.
                    restoreStatusBarLightMode(activity, cachedLightMode, true);
                }
            }
        }
    }

    /**
     * lightMode true passes false to applyStatusBarLight and leaves light icons; lightMode false
     * turns dark icons on. On API 21-22 both values give the same half-transparent black bar with
     * content laid underneath.
     */
    public static void setTabActivityStatusBarColor(Activity activity, boolean lightMode){
        if (lightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                applyStatusBarLight(activity, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setSystemUiFullScreen(activity);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                applyStatusBarLight(activity, true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setSystemUiFullScreen(activity);
            }
        }
    }

    /**
     * Lays content under the bar and gives the bar a half-transparent black color through the
     * alpha-112 blend. Does nothing below API 21.
     */
    public static void setSystemUiFullScreen(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setColor(activity, Color.BLACK, true);
        }
    }

    /**
     * On API 23+ the bar is fully transparent; on API 21-22 it is half-transparent black. Both lay
     * content beneath it, and the icon tone is left as it was.
     */
    public static void setSystemUiFullScreenForNormal(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setColor(activity, Color.TRANSPARENT, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setColor(activity, Color.BLACK, true);
        }
    }

    /**
     * Same as passing false to the two-argument overload: on API 23+ dark icons are turned off.
     */
    public static void setSystemFullScreenSpecial(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            applyStatusBarLight(activity, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiFullScreen(activity);
        }
    }

    /**
     * isDefaultFontColor true turns dark icons on through applyStatusBarLight, and false turns
     * them off. The API 21-22 branch ignores it.
     */
    public static void setSystemFullScreenSpecial(Activity activity, boolean isDefaultFontColor){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            applyStatusBarLight(activity, isDefaultFontColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiFullScreen(activity);
        }
    }

    /**
     * 设置状态栏字体图标样式（6.0 及以上）
     * @param activity
     * @param lightModeIcon
     */
    public static void setStatusFontColor(Activity activity, boolean lightModeIcon){
        // Also makes the bar transparent and lays content beneath it, since applyStatusBarLight
        // does both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            applyStatusBarLight(activity, lightModeIcon);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity    需要设置的activity
     * @param color       状态栏颜色值
     * @param alpha       状态栏透明度
     * @param lightStatusBar 未使用
     */
    public static void setColor(Activity activity, @ColorInt int color, @IntRange(from = 0, to = 255) int alpha,
            boolean lightStatusBar) {
        // On API 21+ the window paints the bar itself. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set and FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Color.TRANSPARENT equals 0. Blending replaces the alpha channel, so
            // blendColorWithAlpha(0, 112) would give a black of alpha about 143; this check keeps
            // a requested transparent bar fully transparent.
            if(color==0){
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }else{
                activity.getWindow().setStatusBarColor(blendColorWithAlpha(color, alpha));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19-20 have no bar color, so the bar is made translucent and a colored View of
            // the bar's height is put into the decor view. On later calls that View is found by id
            // and recolored, not added twice.
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(blendColorWithAlpha(color, alpha));
            } else {
                decorView.addView(createStatusBarView(activity, color, alpha));
            }
            // setRootView makes the content's ViewGroup children fit system windows, so they are
            // padded below the translucent bar and the fake View.
            setRootView(activity);
        }
    }

    /**
     * Opaque: alpha 0 means the color is used as given.
     */
    public static void setColorNoTranslucent(Activity activity, @ColorInt int color) {
        setColor(activity, color, 0, false);
    }

    /**
     * Deprecated variant for API 19+. It makes the bar translucent, or transparent on API 21+,
     * then puts an opaque color View into the content view rather than the decor view. Finally it
     * makes the content's children fit system windows.
     */
    @Deprecated
    public static void setColorDiff(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        applyTranslucentWindow(activity);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View fakeStatusBarView = contentView.findViewById(R.id.statusbarutil_fake_status_bar_view);
        if (fakeStatusBarView != null) {
            if (fakeStatusBarView.getVisibility() == View.GONE) {
                fakeStatusBarView.setVisibility(View.VISIBLE);
            }
            fakeStatusBarView.setBackgroundColor(color);
        } else {
            contentView.addView(createOpaqueStatusBarView(activity,
                    color));
        }
        setRootView(activity);
    }

    /**
     * 设置状态栏半透明，内容区的子布局通过 fitsSystemWindows 为状态栏预留空间
     */
    @Deprecated
    public static void setTranslucentDiff(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏透明
            activity.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            setRootView(activity);
        }
    }

    /**
     * Default 112 gives the black overlay strip an alpha of 112 of 255, about 44% opaque.
     */
    public static void setTranslucent(Activity activity){
        setTranslucent(activity, 112);
    }

    /**
     * 状态栏半透明
     *
     * @param activity
     * @param statusBarAlpha
     */
    public static void setTranslucent(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // setTransparent clears the bar and pads the content's children. setTranslucentView then
        // adds a black strip whose alpha is statusBarAlpha itself, so here a larger value gives a
        // darker bar, the reverse of blendColorWithAlpha.
        setTransparent(activity);
        setTranslucentView(activity, statusBarAlpha);
    }

    /**
     * Unlike setTranslucent, setRootView is not called, so the content's children keep their own
     * fitsSystemWindows settings.
     */
    public static void setTranslucentForCoordinatorLayout(Activity activity, @IntRange(from = 0, to =
            255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        applyTranslucentWindow(activity);
        setTranslucentView(activity, statusBarAlpha);
    }

    /**
     * Fully transparent bar with the content's children padded through fitsSystemWindows. On API
     * 21+, applyTranslucentWindow also makes the navigation bar translucent.
     */
    public static void setTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        applyTranslucentWindow(activity);
        setRootView(activity);

    }

    /**
     * Uses the default overlay alpha of 112.
     */
    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout, @ColorInt int
            color) {
        setColorForDrawerLayout(activity, drawerLayout, color, 112);
    }

    /**
     * Alpha 0 makes the overlay strip fully transparent, so the fake bar's color shows unchanged.
     */
    public static void setColorNoTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout, @ColorInt int
            color) {
        setColorForDrawerLayout(activity, drawerLayout, color, 0);
    }

    /**
     * Colors the status bar for a DrawerLayout. Its first child must be the main content ViewGroup
     * and its second the drawer ViewGroup. The window bar is made transparent on API 21+ or
     * translucent on API 19-20, and an opaque color View is inserted as the content's first child.
     * Finally a black overlay strip of statusBarAlpha is added to the activity content.
     */
    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout,
            @ColorInt int color, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup contentLayout = (ViewGroup) drawerLayout.getChildAt(0);
        View fakeStatusBarView = contentLayout.findViewById(R.id.statusbarutil_fake_status_bar_view);
        if (fakeStatusBarView != null) {
            if (fakeStatusBarView.getVisibility() == View.GONE) {
                fakeStatusBarView.setVisibility(View.VISIBLE);
            }
            fakeStatusBarView.setBackgroundColor(color);
        } else {
            // Index 0 puts the fake bar first. The original first child moves to index 1, which
            // the next step pads.
            contentLayout.addView(createOpaqueStatusBarView(activity, color), 0);
        }
        // A LinearLayout already stacks its children below the fake bar, so only other layouts
        // need the child at index 1 pushed down. That child gets the bar height plus the content's
        // top padding; for example, a 72 px bar and 10 px of top padding give 82 px. Its left,
        // right and bottom padding are copied from the content layout.
        if (!(contentLayout instanceof LinearLayout) && contentLayout.getChildAt(1) != null) {
            contentLayout.getChildAt(1).setPadding(contentLayout
                            .getPaddingLeft(), ScreenUtils.getStatusBarHeight(activity) + contentLayout.getPaddingTop(),
                    contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

        }
        // Inset padding from fitsSystemWindows would add to the fake bar and the manual padding,
        // so it is turned off for the drawer, the content and the side panel.
        clearDrawerSystemWindowFit(drawerLayout, contentLayout);
        setTranslucentView(activity, statusBarAlpha);
    }

    /**
     * Precondition: the DrawerLayout's second child is a ViewGroup, or the cast fails. Setting
     * clipToPadding on the content keeps its children from drawing into the padded area.
     */
    private static void clearDrawerSystemWindowFit(DrawerLayout drawerLayout, ViewGroup contentLayout) {
        // 取消 DrawerLayout、内容布局和侧边栏的 fitsSystemWindows
        ViewGroup leftDrawer = (ViewGroup) drawerLayout.getChildAt(1);
        drawerLayout.setFitsSystemWindows(false);
        contentLayout.setFitsSystemWindows(false);
        contentLayout.setClipToPadding(true);
        leftDrawer.setFitsSystemWindows(false);
    }

    /**
     * Deprecated API 19+ variant. An existing fake bar is recolored with a 112 blend, while a new
     * one is created opaque with the color as given. The child at index 1 gets top padding of the
     * bar height only, with its other sides set to 0.
     */
    @Deprecated
    public static void setColorForDrawerLayoutDiff(Activity activity, DrawerLayout drawerLayout,
                                                   @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager
                    .LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentLayout = (ViewGroup) drawerLayout.getChildAt(0);
            View fakeStatusBarView = contentLayout.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(blendColorWithAlpha(color, 112));
            } else {
                contentLayout.addView(createOpaqueStatusBarView(activity, color), 0);
            }
            if (!(contentLayout instanceof LinearLayout) && contentLayout.getChildAt(1) != null) {
                contentLayout.getChildAt(1).setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
            clearDrawerSystemWindowFit(drawerLayout, contentLayout);
        }
    }


    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout) {
        setTranslucentForDrawerLayout(activity, drawerLayout, 112);
    }

    /**
     * setTransparentForDrawerLayout runs first, then a black overlay strip of statusBarAlpha is
     * added to the activity content view.
     */
    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout, @IntRange
            (from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setTransparentForDrawerLayout(activity, drawerLayout);
        setTranslucentView(activity, statusBarAlpha);
    }

    /**
     * Transparent or translucent bar for a DrawerLayout with no fake color View. If the content
     * layout is not a LinearLayout, its second child is padded by the bar height, with its other
     * padding set to 0.
     */
    public static void setTransparentForDrawerLayout(Activity activity, DrawerLayout drawerLayout) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup contentLayout = (ViewGroup) drawerLayout.getChildAt(0);
        if (!(contentLayout instanceof LinearLayout) && contentLayout.getChildAt(1) != null) {
            contentLayout.getChildAt(1).setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
        }
        clearDrawerSystemWindowFit(drawerLayout, contentLayout);
    }

    /**
     * Deprecated API 19+ variant. Unlike the others it lets the content layout fit system windows,
     * so the content is padded below the translucent bar; the drawer and the DrawerLayout do not
     * fit.
     */
    @Deprecated
    public static void setTranslucentForDrawerLayoutDiff(Activity activity, DrawerLayout drawerLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager
                    .LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentLayout = (ViewGroup) drawerLayout.getChildAt(0);
            contentLayout.setFitsSystemWindows(true);
            contentLayout.setClipToPadding(true);
            ViewGroup vg = (ViewGroup) drawerLayout.getChildAt(1);
            vg.setFitsSystemWindows(false);
            drawerLayout.setFitsSystemWindows(false);
        }
    }

    /**
     * Alpha 0 gives a fully transparent overlay strip.
     */
    public static void setTransparentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 0, needOffsetView);
    }

    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 112, needOffsetView);
    }

    /**
     * For pages whose image reaches the top edge. The bar is made transparent with content laid
     * beneath it, and a black overlay strip is added. needOffsetView is then moved down by the bar
     * height through its top margin, so its layout params must be MarginLayoutParams.
     */
    public static void setTranslucentForImageView(Activity activity, @IntRange(from = 0, to = 255)
    int statusBarAlpha, View needOffsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setTransparentStatusBarFlags(activity);
        setTranslucentView(activity, statusBarAlpha);
        if (needOffsetView != null) {
            // Tag key -123 marks a view that is already offset, so repeated calls do not stack the
            // margin. For example, a topMargin of 16 with a 72 px bar becomes 88 on the first
            // call; a second call returns here and it stays 88. The overlay above is still updated
            // on every call.
            Object haveSetOffset = needOffsetView.getTag(-123);
            if (haveSetOffset != null && (Boolean) haveSetOffset) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin + ScreenUtils.getStatusBarHeight(activity),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            needOffsetView.setTag(-123, true);
        }
    }


    /**
     * On API 23+ the overlay strip is fully transparent (alpha 0); below that it uses 112.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setTranslucentForImageViewInFragment(activity, 0, needOffsetView);
        } else {
            setTranslucentForImageViewInFragment(activity, 112, needOffsetView);
        }
    }

    public static void setTransparentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTranslucentForImageViewInFragment(activity, 0, needOffsetView);
    }

    public static void setTranslucentForImageViewInFragment(Activity activity, @IntRange(from = 0, to = 255) int
            statusBarAlpha, View needOffsetView) {
        setTranslucentForImageView(activity, statusBarAlpha, needOffsetView);
        // Only on API 19-20 does setColor keep a fake color bar in the decor view. It is removed
        // here, and the content's first child loses its padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            removeFakeStatusBarView(activity);
        }
    }

    /**
     * Hides, without removing, the fake color bar and the translucent overlay, both searched from
     * the decor view. The KitKat branch of setColor, or setTranslucentView, shows them again.
     */
    public static void hideFakeStatusBarView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
        if (fakeStatusBarView != null) {
            fakeStatusBarView.setVisibility(View.GONE);
        }
        View fakeTranslucentView = decorView.findViewById(R.id.statusbarutil_translucent_view);
        if (fakeTranslucentView != null) {
            fakeTranslucentView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only if a fake bar is found. It then removes the bar from the decor view and resets all
     * padding of the content view's first child to 0.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void removeFakeStatusBarView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
        if (fakeStatusBarView != null) {
            decorView.removeView(fakeStatusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Adds, or finds by id and reuses, a black strip of the bar's height in the content view.
     * statusBarAlpha is used directly as its alpha, so 0 is invisible and 255 solid black. As the
     * last child added, it is drawn above the earlier children.
     */
    private static void setTranslucentView(Activity activity, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View fakeTranslucentView = contentView.findViewById(R.id.statusbarutil_translucent_view);
        if (fakeTranslucentView != null) {
            if (fakeTranslucentView.getVisibility() == View.GONE) {
                fakeTranslucentView.setVisibility(View.VISIBLE);
            }
            fakeTranslucentView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        } else {
            contentView.addView(createTranslucentView(activity, statusBarAlpha));
        }
    }


    /**
     * 创建半透明矩形 View
     *
     * @param alpha 透明值
     * @return 状态栏矩形 View
     */
    private static View createTranslucentView(Activity activity, int alpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        statusBarView.setId(R.id.statusbarutil_translucent_view);
        return statusBarView;
    }

    /**
     * Alpha 0 keeps the color as given, so the fake bar is opaque unless the color itself carries
     * transparency.
     */
    private static View createOpaqueStatusBarView(Activity activity, int color) {
        return createStatusBarView(activity, color, 0);
    }

    /**
     * The color passes through blendColorWithAlpha, so a nonzero alpha replaces the color's own
     * alpha. The fixed id lets setColor and the other methods find and reuse this View instead of
     * adding another.
     */
    private static View createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColorWithAlpha(color, alpha));
        statusBarView.setId(R.id.statusbarutil_fake_status_bar_view);
        return statusBarView;
    }

    /**
     * 让内容区的子布局为状态栏预留空间
     */
    public static void setRootView(Activity activity) {
        // Only direct ViewGroup children of the content view are changed, and plain View children
        // are skipped. fitsSystemWindows makes each child take the window insets, including the
        // status bar, as padding.
        ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mContentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * Reverses setRootView for the same direct ViewGroup children.
     */
    public static void setRootViewFalse(Activity activity) {
        ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mContentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(false);
                ((ViewGroup) childView).setClipToPadding(false);
            }
        }
    }

    /**
     * 设置状态栏全透明
     *
     * @param activity
     */
    private static void setTransparentStatusBarFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSystemUiVisibility replaces every flag with LAYOUT_STABLE | LAYOUT_FULLSCREEN,
            // so content is laid out under the bar.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19-20, passing the same flag as value and mask turns translucent status on
            // without touching other window flags.
            activity.getWindow().setFlags(WindowManager.LayoutParams
                            .FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams
                            .FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 使状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void applyTranslucentWindow(Activity activity) {
        // On API 21+ the navigation bar is also made translucent, and the status bar transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager
                    .LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 混合颜色：保留颜色的 RGB，按透明度换算出新的 alpha 通道
     */
    private static int blendColorWithAlpha(@ColorInt int color, int statusBarAlpha) {
        // statusBarAlpha 0 returns the color untouched, its own alpha channel included; any other
        // value discards that alpha and replaces it.
        if (statusBarAlpha == 0) {
            return color;
        }
        // statusBarAlpha works as an amount of transparency: 255 gives alpha 0, fully clear, and
        // 112 gives an alpha near 143. For example, Color.BLACK with 255 returns 0x00000000.
        float alpha = 1f - statusBarAlpha / 255f;
        // Shifts bind tighter than &, so each channel is (color >> n) & 0xff.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        return (int) (alpha * 255f) << 24 | red << 16 | green << 8 | blue;
    }


    /**
     * 设置魅族状态栏字体图标颜色
     * @param window 需要设置的窗⼝
     * @param setBg 是否把状态栏字体及图标颜⾊设置为深⾊
     * @param dark 是否让内容布局延伸到状态栏下方
     * @return boolean 成功执⾏返回 true
     *
     */
    private static boolean setFlymeStatusBarDarkIcon(Window window, boolean setBg, boolean dark) {
        // Returns true only when both reflective fields were found and the window attributes were
        // written back.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static field holds the bit to toggle and the instance field the current bits
                // of this window's attributes. setBg true sets the bit, false clears it, and
                // setAttributes applies the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (setBg) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the reflection succeeded. It replaces every system UI flag with
            // LAYOUT_FULLSCREEN alone, or with none, so a platform dark-icon flag set earlier is
            // cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
            }

        }
        return result;
    }

    /**
     * Reflective icon-tone switch. The flag value is read from a class looked up by name, and
     * setExtraFlags takes value then mask: (flag, flag) sets the dark-icon bit and (0, flag)
     * clears it. A failed lookup leaves result false and changes nothing. Only after success does
     * it also set platform flags on API 23+.
     */
    private static boolean setMiuiStatusBarDarkIcon(Activity activity, boolean setBg, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (setBg) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (setBg) {
                            // With setBg, the platform dark-icon flag is set too, plus
                            // LAYOUT_FULLSCREEN when dark is true. Without setBg, only the layout
                            // flag or no flag remains.
                            activity.getWindow().getDecorView().setSystemUiVisibility
                                    (dark ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    : 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * 设置状态栏显示模式
     *@param activity 需要设置的activity
     *@param lightMode 状态栏模式
     *大于6.0系统操作status bar
     */
    public static int StatusBarLightMode(Activity activity, boolean lightMode){
        // Tries the icon-tone methods in a fixed order and returns a code for the first that
        // succeeds: 1 for setMiuiStatusBarDarkIcon, 2 for setFlymeStatusBarDarkIcon, 3 for the
        // platform flag on API 23+. It returns 0 if none applied or below API 19. On a device
        // where both reflective calls fail at API 23, LIGHT_STATUS_BAR is set and 3 is returned.
        int result = 0;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){
            if (setMiuiStatusBarDarkIcon(activity, true, lightMode)) {
                result = 1;
            }else if (setFlymeStatusBarDarkIcon(activity.getWindow(), true, lightMode)) {
                result = 2;
            }else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                activity.getWindow().getDecorView().setSystemUiVisibility((lightMode?
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : 0) |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }
        }
        return result;

    }

    /**
     * Turns dark icons on with the method named by a cached type code, without probing. Any other
     * code, 0 included, does nothing. For type 3, lightMode true adds LAYOUT_STABLE and
     * LAYOUT_FULLSCREEN to the dark-icon flag.
     */
    public static void StatusBarLightMode(Activity activity,int type, boolean lightMode){
        if (type == 1) {
            setMiuiStatusBarDarkIcon(activity, true, lightMode);
        } else if (type == 2) {
            setFlymeStatusBarDarkIcon(activity.getWindow(), true, lightMode);
        } else if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.getWindow().getDecorView().setSystemUiVisibility((lightMode?
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : 0) |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Counterpart that turns dark icons off. It passes setBg false to the reflective methods, and
     * for type 3 it sets only the layout flags, without LIGHT_STATUS_BAR.
     */
    private static void restoreStatusBarLightMode(Activity activity, int type, boolean lightMode){
        if (type == 1) {
            setMiuiStatusBarDarkIcon(activity, false, lightMode);
        } else if (type == 2) {
            setFlymeStatusBarDarkIcon(activity.getWindow(), false, lightMode);
        } else if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.getWindow().getDecorView().setSystemUiVisibility((lightMode?
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : 0));
        }
    }

    /**
     * Probing counterpart of restoreStatusBarLightMode. It returns the same codes as
     * StatusBarLightMode, so its result can seed cachedLightMode.
     */
    private static int clearStatusBarLightMode(Activity activity, boolean lightMode){
        int result = 0;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){
            if (setMiuiStatusBarDarkIcon(activity, false, lightMode)) {
                result = 1;
            }else if (setFlymeStatusBarDarkIcon(activity.getWindow(), false, lightMode)) {
                result = 2;
            }else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                activity.getWindow().getDecorView().setSystemUiVisibility((lightMode?
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : 0));
                result = 3;
            }
        }
        return result;


    }

    /**
     * Sets, not adds, the view's top margin to the status bar height, so repeated calls give the
     * same result. The view must sit in a FrameLayout for the params cast to succeed. Does nothing
     * below API 21 or for a null view or context.
     */
    public static void layoutTitleBarFrameParams(View titleView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (titleView == null || titleView.getContext() == null) return;
        int mStatusBarHeight = ScreenUtils.getStatusBarHeight(titleView.getContext());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                titleView.getLayoutParams();
        params.topMargin = mStatusBarHeight;
        titleView.setLayoutParams(params);

    }

    /**
     * Same as layoutTitleBarFrameParams for a view inside a RelativeLayout.
     */
    public static void layoutTitleBarRelativeParams(View titleView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (titleView == null || titleView.getContext() == null) return;
        int mStatusBarHeight = ScreenUtils.getStatusBarHeight(titleView.getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                titleView.getLayoutParams();
        params.topMargin = mStatusBarHeight;
        titleView.setLayoutParams(params);

    }

    /**
     * Same as layoutTitleBarFrameParams for a view inside a LinearLayout.
     */
    public static void layoutTitleBarLinearParams(View titleView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (titleView == null || titleView.getContext() == null) return;
        int mStatusBarHeight = ScreenUtils.getStatusBarHeight(titleView.getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                titleView.getLayoutParams();
        params.topMargin = mStatusBarHeight;
        titleView.setLayoutParams(params);

    }

    //状态栏处理方案，是否需要特殊处理
    public static boolean isSpecialModel() {
        // Lower-cases Build.MODEL and each entry with the default locale, then requires an exact
        // match, so a model name with any extra suffix returns false.
        String currentModel = Build.MODEL.toLowerCase(Locale.getDefault());
        for (String specialModel : specialModels) {
            if(specialModel.toLowerCase(Locale.getDefault()).equals(currentModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 21+ it turns the image into a strip of the bar's height pinned to the parent's top
     * and shows it; below that, size and visibility are left alone. The params cast runs before
     * the version check, so the parent must be a RelativeLayout on every version. Null params are
     * replaced by new ones with MATCH_PARENT width.
     */
    public static void layoutLollipopImg(ImageView imageView) {
        if(imageView == null) return;
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int mStatusBarHeight = ScreenUtils.getStatusBarHeight(imageView.getContext());
            if (imgParams == null) {
                imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            } else {
                imgParams.height = mStatusBarHeight;
            }
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(imgParams);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FrameLayout counterpart of layoutLollipopImg, pinning the strip with top gravity instead of
     * a rule.
     */
    public static void layoutLollipopImgFrame(ImageView imageView) {
        if(imageView == null) {
            return;
        }
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int mStatusBarHeight = ScreenUtils.getStatusBarHeight(imageView.getContext());
            if (imgParams == null) {
                imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            } else {
                imgParams.height = mStatusBarHeight;
            }
            imgParams.gravity = Gravity.TOP;
            imageView.setLayoutParams(imgParams);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as layoutLollipopImg.
     */
    public static void layoutLollipopImgRelative(ImageView imageView) {
        if(imageView == null) {
            return;
        }
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int mStatusBarHeight = ScreenUtils.getStatusBarHeight(imageView.getContext());
            if (imgParams == null) {
                imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            } else {
                imgParams.height = mStatusBarHeight;
            }
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(imgParams);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the ImageView with id top_lollipop inside parent as a status bar spacer, and a missing
     * view ends the call. On API 21+ it is as tall as the bar, less 2 dp when isShortImg is set,
     * and visible; below API 21 it is 0 tall and invisible. If 2 dp converts to 6 px, a 72 px bar
     * gives 66 px.
     */
    public static void setUpLollipopTop(View parent,boolean isShortImg) {
        final ImageView topView = (ImageView) parent.findViewById(R.id.top_lollipop);
        if(topView == null) return;
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int mStatusBarHeight = ScreenUtils.getStatusBarHeight(parent.getContext());
            if (isShortImg) {
                final int edge = ScreenUtils.dp2px(parent.getContext(), 2.0f);
                mStatusBarHeight -= edge;
            }
            if (imgParams == null) {
                imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            } else {
                imgParams.height = mStatusBarHeight;
            }
            topView.setLayoutParams(imgParams);
            topView.setVisibility(View.VISIBLE);
        } else {
            if (imgParams == null) {
                imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else {
                imgParams.height =
                        0;
            }
            topView.setLayoutParams(imgParams);
            topView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Below API 20 (KITKAT_WATCH) the window may lay out over the whole screen through
     * FLAG_LAYOUT_IN_SCREEN. Newer versions and a null activity are left alone.
     */
    public static void setWindowNoLimit(Activity activity){
        if(activity==null){
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    /**
     * Picks a status bar style from the activity's class name. The else-if chain is tested in
     * order and the first matching group wins, so a page should be listed in one group only. An
     * unlisted name, or the empty name left when the component name is null, falls through to
     * setDefaultStatusBarColor(Activity).
     */
    public static void setUpStatusBar(Activity activity) {
        if (activity == null) return;
        String name = "";
        if (activity.getComponentName() != null) {
            name = activity.getComponentName().getClassName();
        }
        if (name.equals(MainTabActivity.class.getName()) ||
                name.equals(AdPreViewActivity.class.getName()) ||
                name.equals(GesturePWDUnlockActivity.class.getName()) ||
                name.equals(CropImage.class.getName()) ||
                name.equals(ActiListContainerActivity.class.getName()) ||
                name.equals(PgntContainerActivity.class.getName()) ||
                name.equals(VideoActivity.class.getName()) ||
                name.equals(BaseLargeViewActivity.class.getName()) ||
                name.equals(StickerLargeViewActivity.class.getName()) ||
                name.equals(ShareLargeViewActivity.class.getName()) ||
                name.equals(LitEditLargeViewActivity.class.getName()) ||
                name.equals(EditLargeViewActivity.class.getName()) ||
                name.equals(IMLargeViewActivity.class.getName()) ||
                name.equals(DeleteLargeViewActivity.class.getName()) ||
                name.equals(PickerLargeViewActivity.class.getName())||
                name.equals(PgntBabyCreate.class.getName())||
                name.equals(CourseChapterDetailActivity.class.getName()) ||
                name.equals(ParentV3TaskDoneActivity.class.getName()) ||
                name.equals(ParentV3TaskDetailActivity.class.getName()) ||
                name.equals(PgntBabyCreateActivity.class.getName()) ||
                name.equals(RegisterMult.class.getName())||
                name.equals(RegisterMultNew.class.getName())||
                name.equals(ValidatePassword.class.getName())||
                name.equals(ValidatePhone.class.getName())||
                name.equals(CancellationVerifyActivity.class.getName())||
                name.equals(HdNightLightActivity.class.getName()) ||
                name.equals(QRCodeScanActivity.class.getName()) ||
                name.equals(MainReactActivity.class.getName())) {
            // 这些页面不在这里设置状态栏
        } else if (name.equals(BabyInfoActivity.class.getName()) ||
                name.equals(LitClassInfoActivity.class.getName()) ||
                name.equals(TreasuryAudioPlayActivity.class.getName())) {
            // Transparent bar on API 23+ with content laid underneath; the icon tone is left
            // unchanged.
            BTStatusBarUtil.setSystemUiFullScreenForNormal(activity);
        } else if (name.equals(TreasuryAlbumActivity.class.getName()) ||
                name.equals(MallMommyBuyItemDetailActivity.class.getName()) ||
                name.equals(MallAddOnListActivity.class.getName()) ||
                name.equals(PostTagHostActivity.class.getName()) ||
                name.equals(MyCommunityActivity.class.getName()) ||
                name.equals(MallAddOnListActivity.class.getName()) ||
                name.equals(HdThemeDetailActivity.class.getName()) ||
                name.equals(HdFavAudioListActivity.class.getName())) {
            // Dark icons off on API 23+, with a transparent bar and content laid underneath.
            BTStatusBarUtil.setSystemFullScreenSpecial(activity);
        } else if (name.equals(PersonInfo.class.getName()) ||
                name.equals(UserDetailActivity.class.getName()) ||
                name.equals(LitClassBabyInfoListActivity.class.getName()) ||
                name.equals(RelationshipList.class.getName()) ||
                name.equals(MallCustomizeActivity.class.getName()) ||
                name.equals(MallItemDetailActivity.class.getName()) ||
                name.equals(MallOrderDetailListActivity.class.getName()) ||
                name.equals(MallOrderConfirmActivity.class.getName()) ||
                name.equals(MallMyOrderListActivity.class.getName()) ||
                name.equals(BBStoryMainActivity.class.getName()) ||
                name.equals(ParentTaskPageActivity.class.getName()) ||
                name.equals(RegisterNew.class.getName()) ||
                name.equals(RegisterPhone.class.getName())||
                name.equals(RegisterPhoneNew.class.getName())||
                name.equals(CodeInputActivity.class.getName())||
                name.equals(LoginByEmailActivity.class.getName())||
                name.equals(ResetPwd.class.getName())||
                name.equals(ParentAssistEvaListActivity.class.getName())||
                name.equals(ParentImportWordActivity.class.getName())||
                name.equals(ParentAssistTmpActivity.class.getName()) ||
                name.equals(AlreadyVertify.class.getName())||
                name.equals(CourseContentActivity.class.getName())||
                name.equals(CourseDetailListActivity.class.getName())
                ) {
            // Transparent bar with dark icons and content laid underneath, through
            // setLargeViewStatusBar's default lightMode of true.
            BTStatusBarUtil.setLargeViewStatusBar(activity);
        } else if (name.equals(CommunityTopicDetailActivity.class.getName()) ||
                name.equals(CommunityTopicListActivity.class.getName()) ||
                name.equals(CommunityCommentDetailActivity.class.getName()) ||
                name.equals(CommunityHotCommentListActivity.class.getName()) ||
                name.equals(CommentListActivity.class.getName()) ||
                name.equals(CommentDetailActivity.class.getName()) ||
                name.equals(CommunitySearchActivity.class.getName()) ||
                name.equals(CommunityFailedListActivity.class.getName()) ||
                name.equals(CommunityApplyExpertActivity.class.getName()) ||
                name.equals(AddClassRecorder.class.getName()) ||
                name.equals(AddClassNoticeActivity.class.getName()) ||
                name.equals(SubmitHomeworkActivity.class.getName()) ||
                name.equals(BabyDynamicNotificationActivity.class.getName()) ||
                name.equals(ClassDynamicNotificationActivity.class.getName()) ||
                name.equals(CommentActivity.class.getName()) ||
                name.equals(LitClassCommentActivity.class.getName()) ||
                name.equals(LitClassWorkDetailActivity.class.getName()) ||
                name.equals(LitClassNoticeDetailActivity.class.getName()) ||
                name.equals(AlbumActivity.class.getName()) ||
                name.equals(SubScriptionListActivity.class.getName()) ||
                name.equals(ChatActivity.class.getName()) ||
                name.equals(CommunityNewTopicActivity.class.getName()) ||
                name.equals(TreasuryAddCommentActivity.class.getName()) ||
                name.equals(EventPostListActivity.class.getName()) ||
                name.equals(EventPostOwnListActivity.class.getName()) ||
                name.equals(EventPostGameCreateActivity.class.getName()) ||
                name.equals(EventSinglePostListActivity.class.getName()) ||
                name.equals(EventReportListActivity.class.getName()) ||
                name.equals(EventCreateReportActivity.class.getName()) ||
                name.equals(Feedback.class.getName()) ||
                name.equals(MallCommentListActivity.class.getName()) ||
                name.equals(MallMommyBuyCommentListActivity.class.getName()) ||
                name.equals(MallApplyReturnActivity.class.getName()) ||
                name.equals(TreasuryCommentListActivity.class.getName()) ||
                name.equals(TreasuryCommentDetailActivity.class.getName())
                ) {
            // Colored bar over a white, padded content view. setupSwitchForKit also lists every
            // one of these pages, so its listener toggles that padding.
            BTStatusBarUtil.setSwitchFullScreen(activity);
        } else if (name.equals(Launcher.class.getName()) ||
                name.equals(AdScreenActivity.class.getName()) ||
                name.equals(LoginActivity.class.getName())){
            // Launcher and AdScreenActivity pass isLightMode true, which hides the navigation bar;
            // LoginActivity passes false. Only AdScreenActivity keeps light icons.
            BTStatusBarUtil.setNoStatusBarAndFullScreen(activity, !name.equals(LoginActivity.class.getName()),
                    name.equals(AdScreenActivity.class.getName()));
        }
        else if (name.equals(ParentAssistEvaDetailActivity.class.getName()) ||
                name.equals(MediaPicker.class.getName()) ||
                name.equals(MyCourseActivity.class.getName())||
                name.equals(CoursePlaylistActivity.class.getName())||
                name.equals(FtListActivity.class.getName())
                ) {
            // Goes through setDefaultScreenStatusBarColor with lightModeIcon true. On API 23+ that
            // gives a fully transparent bar with content laid beneath it.
            BTStatusBarUtil.setDefaultStatusBarColor(activity, Color.TRANSPARENT);
        } else if (name.equals(AddBabyRecorder.class.getName()) ||
                name.equals(AddShareRecorder.class.getName()) ||
                name.equals(FirstTimeInput.class.getName()) ||
                name.equals(NewActAudioActivity.class.getName())
                ){
            // Same result as the default branch below.
            BTStatusBarUtil.setDefaultWhiteStatusBarColor(activity);
        } else {
            BTStatusBarUtil.setDefaultStatusBarColor(activity);
        }
    }

    /**
     * 键盘弹出时根据可见区域调整内容区的顶部padding
     * @param activity
     */

    public static void setupSwitchForKit(Activity activity) {
        // Registers the padding listener from setSwitchFullScreenForKit for a fixed list of
        // activities. Every name that setUpStatusBar routes to setSwitchFullScreen appears here,
        // plus seven others such as MainTabActivity and MediaPicker. An empty or unlisted name
        // registers nothing.
        if (activity == null) return;
        String name = "";
        if (activity.getComponentName() != null) {
            name = activity.getComponentName().getClassName();
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals(CommunityTopicDetailActivity.class.getName()) ||
                name.equals(CommunityTopicListActivity.class.getName()) ||
                name.equals(CommunityCommentDetailActivity.class.getName()) ||
                name.equals(CommunityHotCommentListActivity.class.getName()) ||
                name.equals(CommentListActivity.class.getName()) ||
                name.equals(CommentDetailActivity.class.getName()) ||
                name.equals(CommunitySearchActivity.class.getName()) ||
                name.equals(CommunityFailedListActivity.class.getName()) ||
                name.equals(CommunityApplyExpertActivity.class.getName()) ||
                name.equals(AddBabyRecorder.class.getName()) ||
                name.equals(AddClassRecorder.class.getName()) ||
                name.equals(AddClassNoticeActivity.class.getName()) ||
                name.equals(SubmitHomeworkActivity.class.getName()) ||
                name.equals(BabyDynamicNotificationActivity.class.getName()) ||
                name.equals(ClassDynamicNotificationActivity.class.getName()) ||
                name.equals(CommentActivity.class.getName()) ||
                name.equals(LitClassCommentActivity.class.getName()) ||
                name.equals(LitClassWorkDetailActivity.class.getName()) ||
                name.equals(LitClassNoticeDetailActivity.class.getName()) ||
                name.equals(AlbumActivity.class.getName()) ||
                name.equals(SubScriptionListActivity.class.getName()) ||
                name.equals(MediaPicker.class.getName()) ||
                name.equals(ChatActivity.class.getName()) ||
                name.equals(CommunityNewTopicActivity.class.getName()) ||
                name.equals(TreasuryAddCommentActivity.class.getName()) ||
                name.equals(EventPostListActivity.class.getName()) ||
                name.equals(EventPostOwnListActivity.class.getName()) ||
                name.equals(EventPostGameCreateActivity.class.getName()) ||
                name.equals(EventSinglePostListActivity.class.getName()) ||
                name.equals(EventReportListActivity.class.getName()) ||
                name.equals(EventCreateReportActivity.class.getName()) ||
                name.equals(MainTabActivity.class.getName()) ||
                name.equals(ActiListContainerActivity.class.getName()) ||
                name.equals(PgntContainerActivity.class.getName()) ||
                name.equals(MallMommyBuyItemDetailActivity.class.getName()) ||
                name.equals(MyCommunityActivity.class.getName()) ||
                name.equals(Feedback.class.getName()) ||
                name.equals(MallCommentListActivity.class.getName()) ||
                name.equals(MallMommyBuyCommentListActivity.class.getName()) ||
                name.equals(MallApplyReturnActivity.class.getName()) ||
                name.equals(TreasuryCommentListActivity.class.getName()) ||
                name.equals(TreasuryCommentDetailActivity.class.getName())
                ) {
            BTStatusBarUtil.setSwitchFullScreenForKit(activity);
        }
    }

    /**
     * Acts only when DeviceInfoUtils.isOppo() and the notch check both hold. The top view's height
     * grows by 85 px and its padding becomes 80 px on top and 0 elsewhere, fixed pixel amounts not
     * scaled by density. params.height must be an exact size. Each call adds 85 again, so call it
     * once per view. A failure is printed and ignored.
     */
    public static void layoutTopbarForOppo(Activity activity, View topView) {
        if (activity == null || topView == null) {
            return;
        }

        if (DeviceInfoUtils.isOppo()) {
            try {
                if (BTScreenUtils.oppoHasNotchInScreen(activity)) {
                    ViewGroup.LayoutParams params = topView.getLayoutParams();
                    params.height  = params.height + 85;
                    topView.setLayoutParams(params);
                    topView.setPadding(0, 80, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 23+ it takes the same steps as applyStatusBarLight, plus
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. On API 21-22 it sets a black bar blended with 112,
     * roughly 56% opaque, and lays content underneath. Nothing changes below API 21.
     */
    public static void setStatusBarFullScreenV1(Activity activity, boolean isLightModeIcon){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isLightModeIcon) {
                if (cachedLightMode < 0) {
                    cachedLightMode = BTStatusBarUtil.StatusBarLightMode(activity, true);
                } else {
                    BTStatusBarUtil.StatusBarLightMode(activity, cachedLightMode, true);
                }
            } else {
                if (cachedLightMode < 0) {
                    cachedLightMode = clearStatusBarLightMode(activity, true);
                } else {
                    restoreStatusBarLightMode(activity, cachedLightMode, true);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorWithAlpha(Color.BLACK, 112));
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    // xiaomi 9系统，全面屏适配  刘海屏会压到状态栏，所以加padding
    public static boolean fitXiaomiSdk9NotchScreen(Activity activity) {
        // Acts only on API 28+ with a notch and when DeviceInfoUtils.isXiaomiSdk9() is true. In
        // that case it returns true even if a step inside throws; otherwise it returns false and
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                BTScreenUtils.hasNotchInScreen(activity) && DeviceInfoUtils.isXiaomiSdk9()) {
            BTScreenUtils.openDisplayCutOut(activity);
            try {
                Window window = activity.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    Class clazz = window.getClass();
                    try {
                        int darkModeFlag = 0;
                        Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                        darkModeFlag = field.getInt(layoutParams);
                        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                        // setExtraFlags(0, flag) clears the reflective dark-icon bit, leaving
                        // light icons. A failed lookup is printed and the remaining steps still
                        // run.
                        extraFlagField.invoke(window, 0, darkModeFlag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Replacing the visibility flags also drops any platform dark-icon flag.
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                    FrameLayout layout = (FrameLayout) activity.
                            findViewById(android.R.id.content);
                    View content = layout.findViewById(R.id.root);
                    if (content != null) {
                        // The top padding is the larger of the notch height and the status bar
                        // height: a notch of 80 px with a 72 px bar gives 80, and a notch of 0
                        // gives 72. It replaces all padding of the view with id root and is
                        // skipped when that view is absent.
                        int statusBarHeight = BTScreenUtils.getStatusBarHeight(activity, true);
                        int topPadding = BTScreenUtils.getNotchHeight(activity);
                        if (topPadding < statusBarHeight) topPadding = statusBarHeight;
                        content.setPadding(0, topPadding, 0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true whenever a notch is reported, even if the window is null or a step throws, and
     * otherwise false with nothing changed. Opening the cutout, the transparent bar and the
     * reflective dark-icon clearing happen only on API 28+. The full-screen layout flags and the
     * optional top padding apply on any version that has a notch.
     */
    public static boolean fitNotchScreen(final Activity activity, boolean needPaddingTop) {
        if (BTScreenUtils.hasNotchInScreen(activity)) {
            Window window = activity.getWindow();
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        BTScreenUtils.openDisplayCutOut(activity);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // 小米设备清除状态栏深色字体标志
                        if (DeviceInfoUtils.isXiaomi()) {
                            Class clazz = window.getClass();
                            try {
                                int darkModeFlag = 0;
                                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                                darkModeFlag = field.getInt(layoutParams);
                                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                                extraFlagField.invoke(window, 0, darkModeFlag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (needPaddingTop) {
                        FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
                        int statusBarHeight = BTScreenUtils.getStatusBarHeight(activity, true);
                        int topPadding = BTScreenUtils.getNotchHeight(activity);
                        if(topPadding < statusBarHeight) topPadding = statusBarHeight;
                        // Here a missing root view throws inside the try and is caught and
                        // printed; the layout flags above have already been applied.
                        layout.findViewById(R.id.root).setPadding(0, topPadding, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Replaces all padding of the view with id root with topPadding on top and 0 elsewhere. A
     * missing view or a content view that is not a FrameLayout is caught and printed.
     */
    public static void addPaddingToContentView(Activity activity, int topPadding) {
        try {
            FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
            layout.findViewById(R.id.root).setPadding(0, topPadding, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of addPaddingToContentView that sets all padding of the root view to 0.
     */
    public static void removePaddingFromContentView(Activity activity) {
        try {
            FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
            layout.findViewById(R.id.root).setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
