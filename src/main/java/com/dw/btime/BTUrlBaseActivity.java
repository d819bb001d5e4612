/*
 * Base activity for screens that show web content and also handle in-app links, course and mall
 * payments, sharing to social apps and web text scaling. Alipay results come back from a worker
 * thread through mHandler, and WeChat pay results come back through a looper listener. Both reach
 * onHandleMsg, which reports the result and then calls the empty hooks onPayReturn or payResult
 * that subclasses override. initShare only caches the page's share parameters in one ShareItem per
 * target and sets the title-bar button; onAction or share sends them later. onCreate must run
 * before any loadBTUrl call because it builds the URL helper, and onDestroy sets mHandler to null
 * so callbacks that arrive late skip their posts.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dw.btime.alipay.PayResult;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.course.CourseChapterDetailActivity;
import com.dw.btime.course.CourseContentActivity;
import com.dw.btime.course.CourseDetailListActivity;
import com.dw.btime.course.CoursePlaylistActivity;
import com.dw.btime.course.CourseQualityListActivity;
import com.dw.btime.course.MyCourseActivity;
import com.dw.btime.course.view.CourseAudioStopDialog;
import com.dw.btime.course.view.CoursePayAlertDialog;
import com.dw.btime.course.view.CourseSkuDialog;
import com.dw.btime.course.view.CourseSkuView;
import com.dw.btime.dto.ad.AdOverlayRectUrl;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.bravero.webser.share.api.ShareTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallOrderConfirmActivity;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.OnBBInterceptor;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.util.bturl.OnBTUrlListener;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.WebViewFontScaleBar;
import com.dw.btime.view.WebViewProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.FontScaleActionBar;

public class BTUrlBaseActivity extends BTListBaseActivity implements BTUrlHelper.OnHelperUrlResultListener,
        ShareWebViewFontBar.ShareActionListener, CourseAudioStopDialog.OnOkListener,
        CoursePayAlertDialog.OnUnLockListener, CourseSkuView.OnSkuClickListener, OnBBInterceptor, WebViewFontScaleBar.WebViewFontScaleChangedListener{
    /**
     * What-codes for mHandler messages. Subclasses reach them through onHandleMsg, so a new code
     * must avoid every value in this block or two branches will collide.
     */
    protected static final int GET_LEVEL = 33;
    protected static final int GET_PARENT_COUNT_DONE = 32;
    protected static final int INVALID_TOKEN = 34;
    protected static final int MSG_DIMISS_AD = 1;
    protected static final int MSG_DIMISS_DLG = 2;
    protected static final int MSG_RECEIVE_SHARE_BROADCAST = 3;
    protected static final int MSG_RECEIVE_SHARE_BROADCAST_SINA = 4;
    protected static final int MSG_PROGRESS = 5;
    protected static final int MSG_SDK_PAY_ALI = 6;
    /**
     * The QBBURL pay codes mark payments started by onPayLoaded; onHandleMsg reports them and
     * calls payResult. The plain codes 6 and 19 call onPayReturn with order and trade ids instead.
     */
    protected static final int MSG_QBBURL_SDK_PAY_ALI = 18;
    protected static final int MSG_SDK_PAY_WECHAT = 19;
    protected static final int MSG_QBBURL_SDK_PAY_WECHAT = 20;

    protected static final int MSG_DELAYED_SIGNAL = 7;
    protected static final int MSG_TIME_UPDATE = 8;
    protected static final int MSG_PREVIEW_COUNT = 22;
    protected static final int MSG_PREVIEW_GONE = 21;

    protected static final int MSG_UPDATE_AUDIO_COUNT = 23;
    protected static final int MSG_NEWS_COUNT = 25;

    protected static final int MSG_MAIN_RADIO_SHOW = 9;

    protected static final int MSG_HELP_DELAYED = 16;

    protected static final int MSG_HIDE_HANDSET_TIPS = 24;

    /**
     * Name of the looper message that the receiver registered in onRegisterMessageReceiver listens
     * on to show the audio stop dialog.
     */
    public static final String SHOW_AUDIO_STOP_DLG_ACTION = "show_audio_stop_dlg_action";
    /**
     * Share targets passed to shareWithImage and downloadItemImage. They pick which cached
     * ShareItem to read and which send method to call.
     */
    protected static final int TYPE_WECHAT = 3;
    protected static final int TYPE_WECHAT_TIMELINE = 4;
    protected static final int TYPE_SINA = 5;
    protected static final int TYPE_COMMUNITY = 6;

    protected WebViewProgressBar mWebViewProgressBar;
    protected FrameLayout mWebLayout;
    /**
     * Only read in this class: setWebViewFontChanged and the share callbacks in onActivityResult
     * skip their work while it is null.
     */
    public WebViewEx mWebView;
    protected List<AdOverlayRectUrl> mTouchRect;
    protected int mShowDuration;
    /**
     * Receives every onActivityResult call and is released and set to null in onDestroy.
     */
    protected BTWebFileChooser mBTWebFileChooser;
    /**
     * Set by initFontSize. When no share target is cached, this flag alone makes the title-bar
     * button open the font bar instead of the share bar.
     */
    protected boolean mAvaliableFontChange = false;
    /**
     * Created on the first showWebViewFontScaleBar(View) call, reused afterwards, and destroyed in
     * onDestroy.
     */
    protected FontScaleActionBar mWebViewFontScaleActionBar;

    /**
     * Each flag becomes true when initShare caches the matching ShareItem; share() also sets the
     * community flag. Nothing here resets them. Together they decide the title-bar button and
     * which entries the share bar lists.
     */
    private boolean hasWechatShare = false, hasWechatTimelineShare = false;
    private boolean hasSinaShare = false, hasQQShare = false,hasQQZoneShare=false;
    private boolean hasIMShare = false;
    private boolean hasCommunityShare = false;

    /**
     * Current font step from 0 to 3, default 1. It seeds the font bars when needFontChange is
     * false, because in that case nothing is written to Config.
     */
    protected int mSize = 1;
    private BTUrlHelper urlHelper;
    /**
     * Maps a page URL to its title. Created on the first addWebTitles call and cleared in
     * onDestroy.
     */
    private HashMap<String, String> webTitles;
    public int requestId = 0;
    /**
     * True only between a key_course_pay_result message for a purchase this activity started and
     * the updateRelatedUI call that clears it.
     */
    protected boolean isCurrentPay = false;
    /**
     * Page type read by needFontChange. The default of -1 keeps the font size local to this
     * activity.
     */
    public int mType = -1;

    public TitleBar mTitleBar;

    /**
     * Each dialog below is created on first use by its set method and kept for the activity's
     * life.
     */
    private CourseSkuDialog skuDialog;

    private CoursePayAlertDialog payAlertDialog;

    private CourseAudioStopDialog audioStopDialog;

    /**
     * Combined share and font bar, created on the first showShareWebViewFontScaleBar(View) call
     * and reused afterwards.
     */
    protected ShareWebViewFontBar mShareWebViewFontBar;
    protected ShareItem mQQShareItem, mQQZoneShareItem, mWechatShareItem, mSinaShareItem, mWechatTimelineShareItem,mIMShareItem,mCommunityShareItem;
    /**
     * Label width measured by initScrollShareDefaultWidth and passed in when the share bar is
     * created.
     */
    protected int mScrollShareDefaultWidth;
    protected String mJSCallback, mPayJSCallback;
    protected String mSelectJSCallback;
    /**
     * Non-null while an Alipay call is running. pay starts no new thread until onHandleMsg clears
     * this field on the reply.
     */
    protected Thread mPayThread;
    /**
     * Time-based tag of the latest WeChat pay request. The pay result listener drops results that
     * carry a different tag, and drops every result while this field is 0.
     */
    protected long mWechatPayTag;

    /**
     * Course id of the purchase last started through the SKU dialog or the direct order confirm
     * path.
     */
    protected long currentPayCourseId;

    /**
     * Static, so it outlives the activity that set it. It holds the last activity that opened
     * order confirm, and the pay result receiver compares against it by identity to decide whether
     * this activity started the purchase.
     */
    private static Object payingActivity;

    /**
     * Forwards every message to onHandleMsg, so subclasses extend the handling by overriding that
     * method. onDestroy sets it to null, which is why every post in this class checks it first.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandleMsg(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any loadBTUrl call, because the final overload uses it without a null
        // check.
        urlHelper = new BTUrlHelper(this, this);

        // Both registrations are undone in onDestroy.
        registerShareReceiver();
        registerWechatPayResultListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the main tab and the listed course screens intercept music playback for pay
        // prompts. onDestroy applies the same test before unregistering.
        if (canShowPayAlertDlg()) {
            BBMusicHelper.registerInterceptor(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterShareReceiver();
        unregisterWechatPayResultListener();
        if (canShowPayAlertDlg()) {
            BBMusicHelper.unregisterInterceptor(this);
        }
        // Removing queued messages and then dropping the handler stops pending MSG_PROGRESS ticks
        // and pay or share replies from running on a destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (webTitles != null) {
            webTitles.clear();
            webTitles = null;
        }

        if (urlHelper != null) {
            urlHelper.unInitHelper();
        }

        if (mBTWebFileChooser != null) {
            mBTWebFileChooser.unInitBTWebFileChooser();
            mBTWebFileChooser = null;
        }
        if (skuDialog != null) {
            skuDialog.destroy();
        }

        if (mWebViewFontScaleActionBar != null) {
            mWebViewFontScaleActionBar.destroy();
        }
    }

    /**
     * Reuses the secret of the cached course detail when one exists; otherwise it requests with a
     * null secret. The two boolean flags are passed through unchanged.
     */
    protected void requestCourseDetail(long courseId) {
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(courseId);
        String secret = null;
        if (detail != null) {
            secret = detail.getSecret();
        }
        BTEngine.singleton().getParentAstMgr().requestCourseDetail(courseId, secret, true, false);
    }

    /**
     * This base version only clears isCurrentPay, which the key_course_pay_result receiver sets
     * just before calling it. An override that needs the flag must read it before calling super.
     */
    protected void updateRelatedUI(boolean payStatus) {
        isCurrentPay = false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Listeners on the app message looper. Each mall listener acts only on the reply to its
        // own stored request id.
        registerMessageReceiver(SHOW_AUDIO_STOP_DLG_ACTION, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                final long courseId = bundle.getLong("course_id", 0);
                final long chapterId = bundle.getLong("chapter_id", 0);
                // Shows the stop dialog only when the chapter detail screen is gone or paused,
                // this is an allowed course screen, and it is on top of the stack. It then asks
                // the music bar to hide.
                if ((!CourseChapterDetailActivity.isAlive || CourseChapterDetailActivity.pause)
                        && canShowPayAlertDlg() && canShowPayBar()) {
                    setStopAlertDialog(true, courseId, chapterId);
                    //弹框的时候隐藏底部Bar
                    BTEngine.singleton().getMessageLooper().
                            sendMessage("bb_music_bar_hide", Message.obtain());
                }
            }
        });
        registerMessageReceiver("key_course_pay_success", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Missing keys default to course id 0 and not-from-detail; the subclass hook
                // decides what to refresh.
                Bundle bundle = message.getData();
                final long courseId = bundle.getLong("key_course_id", 0);
                final boolean fromCourseDetail = bundle.getBoolean("key_from_course_detail", false);
                updateListAfterPaySuccess(courseId, fromCourseDetail);
            }
        });
        registerMessageReceiver("key_course_pay_result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Identity check against the static payingActivity, so among several open screens
                // only the one that opened order confirm sees isCurrentPay as true.
                isCurrentPay = (payingActivity == BTUrlBaseActivity.this);
                boolean payStatus = message.getData().getBoolean("key_course_pay_success_ret", false);
                updateRelatedUI(payStatus);
            }
        });

        registerMessageReceiver("/mall/v4/trade/virtual/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The wait dialog is hidden for every reply on this path, including replies to
                // other requests.
                hideWaitDialog();
                Bundle bundle = message.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Acts only on the reply to this activity's pending order request. An id of 0
                // means nothing is pending, so a reply never matches it.
                if (orderRequestId == reqId && reqId != 0) {
                    if (BaseActivity.isMessageOK(message)) {
                        MallTradeRes mallTradeRes = (MallTradeRes) message.obj;
                        if (mallTradeRes != null) {
                            MallTradePayInfo mallTradePayInfo = mallTradeRes.getPayInfo();
                            MallTrade mallTrade = mallTradeRes.getTrade();
                            long tid = 0, oid = 0;
                            String logTrackInfo = null;
                            List<MallOrder> mallOrderList = null;
                            if (mallTrade != null) {
                                tid = mallTrade.getTid() == null ? 0 : mallTrade.getTid();
                                mallOrderList = mallTrade.getOrders();
                                logTrackInfo = mallTrade.getLogTrackInfo();
                            }
                            // When there are several orders, the last non-null one wins. For
                            // example, orders with oids 5, null and 9 leave oid at 9.
                            if (mallOrderList != null && !mallOrderList.isEmpty()) {
                                for (MallOrder mallOrder : mallOrderList) {
                                    if (mallOrder == null) {
                                        continue;
                                    }
                                    oid = mallOrder.getOid();
                                }
                            }

                            // The pay type picks the channel. Type 2 starts the Alipay thread when
                            // a URL is present. Type 20 requests a free trade when the trade id is
                            // positive and no free-trade request is pending. Type 10 hands the URL
                            // to payWechat as order JSON. Any other type does nothing.
                            if (mallTradePayInfo != null && mallTradePayInfo.getType() != null) {
                                if (mallTradePayInfo.getType() == 2) {
                                    if (!TextUtils.isEmpty(mallTradePayInfo.getUrl()))
                                        pay(oid, tid, mallTradePayInfo.getUrl(), MSG_SDK_PAY_ALI, logTrackInfo);
                                } else if (mallTradePayInfo.getType() == 20) {
                                    if (tid > 0 && freeTradeRequestId == 0) {
                                        freeTradeRequestId = BTEngine.singleton().getMallMgr().payFreeTrade(tid, oid, logTrackInfo);
                                        showWaitDialog();
                                    }
                                } else if (mallTradePayInfo.getType() == 10) {
                                    payWechat(mallTradePayInfo.getUrl(), MSG_SDK_PAY_WECHAT, oid, tid, logTrackInfo);
                                }
                            }
                        }
                    } else {
                        // Shows the server's error text when there is one, and otherwise falls
                        // back to the error code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(BTUrlBaseActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(BTUrlBaseActivity.this, message.arg1);
                        }
                    }
                    // Cleared after any matched reply, success or failure, so a repeat reply with
                    // the same id is ignored.
                    orderRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/pay/trade", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Bundle bundle = message.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Matches only the free-trade request sent from the order reply. The id is reset
                // first so that a repeated reply is ignored.
                if (freeTradeRequestId == reqId && reqId != 0) {
                    freeTradeRequestId = 0;
                    long tid = bundle.getLong("mall_trade_id", 0);
                    long oid = bundle.getLong("mall_order_id", 0);
                    String logTrackInfo = bundle.getString("mall_log_track_info");
                    // Passes 100 on success and 1 on failure, with pay type 20; these are the same
                    // codes toPayResultCode uses. The analytics status is 1 or 0.
                    onPayReturn(BaseActivity.isMessageOK(message) ? 100 : 1, oid, tid, null, 20, "Pay", logTrackInfo);
                    AliAnalytics.logMallV3(getPageName(), "Pay", logTrackInfo,
                            AliAnalytics.getLogExtInfo(null, null, null, null, null, null,
                                    String.valueOf(20),
                                    isMessageOK(message) ? "1" : "0"));
                }
            }
        });
        registerMessageReceiver("/mall/v4/trade/result/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Only clears the pending trade-result id; the reply content is not read here.
                if (tradeResultRequestId == reqId && reqId != 0) {
                    tradeResultRequestId = 0;
                }
            }
        });
    }

    /**
     * Request ids of pending mall calls. The value 0 means nothing is pending, and the listeners
     * reject a reply id of 0.
     */
    private int orderRequestId = 0;
    private int freeTradeRequestId = 0;
    private int tradeResultRequestId = 0;

    @Override
    public void onPayInterceptor() {
        // Asks for the pay alert only when this activity is on top and the music source is a
        // chapter, using the set id of the audio that is playing.
        if (canShowPayBar() && (BBMusicHelper.getBBBBSource() == BBSource.Chapter)) {
            setPayAlertDialog(true, BBMusicHelper.getBBSetId());
        }
    }

    /**
     * Identity check against the top of the activity stack, so a screen with any other activity
     * above it returns false.
     */
    protected boolean canShowPayBar(){
        //活动栈顶是自己
        return ActivityStack.getTopActivity() == this;

    }
    @Override
    public void onCloseClick() {
        hideSkuDlg();
    }

    /**
     * SKU confirm: closes the dialog first, then opens order confirm, which also marks this
     * activity as the payer.
     */
    @Override
    public void onOkClick(final long bbId, final long chapterId) {
        hideSkuDlg();
        openOrderConfirm(bbId, chapterId);
    }

    /**
     * Unlock from the pay alert runs the same buy flow as a buy click.
     */
    @Override
    public void onUnlock(final long courseId) {
        handleCourseBuy(courseId);
    }

    /**
     * Logs a Cancel event when the pay alert hides. Nothing is logged when the course detail is
     * not cached.
     */
    @Override
    public void onHide(long courseId) {
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(courseId);
        if (detail == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageName(), "Cancel",detail.getLogTrackInfo(), null);
    }

    /**
     * OK in the audio stop dialog opens the chapter detail screen for that course and chapter.
     */
    @Override
    public void onCourseOkClick(long courseId, long chapterId) {
        CourseChapterDetailActivity.openChapterDetailForVideo(this, courseId, chapterId);
    }

    /**
     * 付费
     */
    protected void handleCourseBuy(long courseId) {
        // Needs the course detail in the local cache; without it the click is dropped. Courses
        // with SKUs go through the SKU dialog. Others go straight to order confirm with numIId and
        // mid, where a null id becomes 0.
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(courseId);
        if (detail == null) {
            return;
        }

        AliAnalytics.logParentingV3(getPageName(),"Click_Buy",detail.getLogTrackInfo(),null);

        ParentingCourseProperty property = detail.getProperty();
        if (property != null && property.getSkus() != null) {
            setSkuBarVisible(true, courseId);
        } else {
            // Set here only for the direct path; setupSkuView sets it for the SKU path.
            currentPayCourseId = courseId;
            openOrderConfirm(detail.getNumIId() == null ? 0 : detail.getNumIId(), detail.getMid() == null ? 0 : detail.getMid());
        }
    }

    private void openOrderConfirm(long bbId, long bbIdMid) {
        // Set before the next screen opens, so this instance's key_course_pay_result receiver can
        // tell the purchase was its own. The arguments are passed swapped: bbIdMid first, then
        // bbId.
        payingActivity = this;
        MallOrderConfirmActivity.openOrderConfirmFromCourse(this, bbIdMid, bbId, 1);
    }

    protected void setSkuBarVisible(boolean visible, long courseId) {
        // Created lazily with this activity as the click listener; onDestroy destroys it.
        if (skuDialog == null) {
            skuDialog = new CourseSkuDialog(this);
            skuDialog.setSkuClickListener(this);
        }
        if (visible) {
            // Setup and show run only when the dialog is not already showing, so a second call
            // does not rebuild it.
            if (!isSkuDlgShow()) {
                setupSkuView(courseId);
                showSkuDialog();
            }
        } else {
            hideSkuDlg();
        }
    }

    protected void setPayAlertDialog(boolean show, long bbId) {
        if (payAlertDialog == null) {
            payAlertDialog = new CoursePayAlertDialog(this);
            payAlertDialog.setUnLockListener(this);
        }
        if (show) {
            // Not shown over itself or over an open SKU dialog. setStopAlertDialog also yields to
            // this alert, so the SKU dialog outranks the pay alert, which outranks the stop
            // dialog.
            if (!isPayAlertShowing() && !isSkuDlgShow()) {
                setupPayAlertDialog(bbId);
                showPayAlertDialog();
            }
        } else {
            hidePayAlertDialog();
        }
    }

    protected void setStopAlertDialog(boolean show, long bbId, long chapterId) {
        if (audioStopDialog == null) {
            audioStopDialog = new CourseAudioStopDialog(this);
            audioStopDialog.setOkListener(this);
        }
        if (show) {
            // Yields to an open pay alert, an open SKU dialog and itself, which makes the stop
            // dialog the lowest of the three.
            if (!isPayAlertShowing() && !isSkuDlgShow() && !isAudioStopShowing()) {
                setupAudioStopDialog(bbId, chapterId);
                showAudioStopDialog();
            }
        } else {
            hideAudioStopDialog();
        }
    }

    protected boolean isSkuDlgShow() {
        return skuDialog != null && skuDialog.isShow();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the course screens, Back first closes an open SKU dialog and consumes the event;
        // every other case goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canShowPayAlertDlg()) {
                if (isSkuDlgShow()) {
                    hideSkuDlg();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isPayAlertShowing() {
        return payAlertDialog != null && payAlertDialog.isShow();
    }

    private void setupPayAlertDialog(long bbId) {
        // Logs a View event and fills the alert from the cached detail. The author line joins
        // speaker and speaker info with 丨 only when both exist: speaker A with info B gives A丨B,
        // and info B alone gives B.
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(bbId);
        if (detail == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageName(), "View",detail.getLogTrackInfo(), null);

        String title = detail.getName();
        String logo = detail.getCoverPic();
        StringBuilder author = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getSpeaker())) {
            author.append(detail.getSpeaker());
        }
        if (!TextUtils.isEmpty(detail.getSpeakerInfo())) {
            if (author.length() > 0) {
                author.append("丨");
            }
            author.append(detail.getSpeakerInfo());
        }
        if (payAlertDialog != null) {
            payAlertDialog.setup(bbId, title, author.toString(), logo);
        }
    }

    private void hidePayAlertDialog() {
        if (payAlertDialog != null) {
            payAlertDialog.hide();
        }
    }

    private void showPayAlertDialog() {
        if (payAlertDialog != null) {
            payAlertDialog.show();
        }
    }

    private boolean isAudioStopShowing() {
        return audioStopDialog != null && audioStopDialog.isShow();
    }

    private void setupAudioStopDialog(long setId, long chapterId) {
        // Needs the cached detail only for its cover. Without it, setup returns early while
        // setStopAlertDialog still shows the dialog with whatever it last held.
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(setId);
        if (detail == null) {
            return;
        }
        String logo = detail.getCoverPic();
        if (audioStopDialog != null) {
            audioStopDialog.setup(setId, logo, chapterId);
        }
    }

    private void hideAudioStopDialog() {
        if (audioStopDialog != null) {
            audioStopDialog.hide();
        }
    }

    private void showAudioStopDialog() {
        if (audioStopDialog != null) {
            audioStopDialog.show();
        }
    }

    private void setupSkuView(long bbId) {
        // Records the course as the current purchase before checking the property. It then passes
        // the name, numIId, course id, order picture and sell price, with null numbers turned into
        // 0.
        ParentingCourseDetail detail = BTEngine.singleton().getParentAstMgr().getMusicCourseDetail(bbId);
        if (detail == null) {
            return;
        }
        currentPayCourseId = bbId;
        ParentingCourseProperty property = detail.getProperty();
        if (property == null) {
            return;
        }
        long iId = detail.getNumIId() == null ? 0 : detail.getNumIId();
        long mId = detail.getSellPrice() == null ? 0 : detail.getSellPrice();
        if (skuDialog != null) {
            skuDialog.setupSkuView(property, detail.getName(), iId, bbId, detail.getOrderPic(), mId);
        }
    }

    protected void hideSkuDlg() {
        if (skuDialog != null) {
            skuDialog.hide();
        }
    }

    private void showSkuDialog() {
        if (skuDialog != null) {
            skuDialog.show();
        }
    }

    protected void fadeOut(boolean result) {
        // Finishes with a fade-out animation only when result is true; false leaves the activity
        // as it is.
        if (!result) return;
        finish();
        overridePendingTransition(0, R.anim.ad_screen_fadeout);
    }

    public void sendProgressMsgIfNeed() {
        // Starts the progress loop unless the bar is absent or already at 110, the same end value
        // that advanceWebProgress checks.
        if (mWebViewProgressBar == null || mWebViewProgressBar.getProgress() >= 110)
            return;

        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    /**
     * One tick of the progress loop. At 110 or more it hides the bar, removes queued ticks and
     * returns false to end the loop. Otherwise it calls increaseAuto(1) and returns true, so
     * onHandleMsg posts the next tick 20 ms later.
     */
    private boolean advanceWebProgress() {
        if (mWebViewProgressBar != null) {
            if (mWebViewProgressBar.getProgress() >= 110) {
                setWebViewProgressVisible(false);
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PROGRESS);
                }
                return false;
            } else {
                mWebViewProgressBar.increaseAuto(1);
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Sets the bar directly. A value of 110 or more ends a running loop at its next tick.
     */
    public void setWebViewProgress(int progress) {
        if (mWebViewProgressBar != null) {
            mWebViewProgressBar.setProgress(progress);
        }
    }

    protected void setWebViewProgressVisible(boolean visible) {
        if (mWebViewProgressBar != null) {
            if (visible) {
                // Both INVISIBLE and GONE become VISIBLE. Hiding always uses GONE, so the bar also
                // gives up its layout space.
                if (mWebViewProgressBar.getVisibility() == View.INVISIBLE || mWebViewProgressBar.getVisibility() == View.GONE) {
                    mWebViewProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (mWebViewProgressBar.getVisibility() == View.VISIBLE) {
                    mWebViewProgressBar.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Delegates with a null activity; see the three-argument version.
     */
    public void onQbb6Click(String url, int type) {
        onQbb6Click(null, url, type);
    }

    /**
     * URLs the BTUrl parser accepts go to the helper, with type used as the title type. Anything
     * else opens Help with the raw URL and title type 0. An empty URL does nothing.
     */
    public void onQbb6Click(Activity activity, String url, int type) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName(), activity, type);
            } else {
                Intent it = new Intent(this, Help.class);
                it.putExtra("webview_url", url);
                it.putExtra("webview_title_type", 0);
                startActivity(it);
            }
        }
    }

    /**
     * Same split as above, but through the four-argument loadBTUrl, so the activity and title type
     * take their defaults.
     */
    public void onQbb6Click(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 0, getPageName());
            } else {
                Intent it = new Intent(this, Help.class);
                it.putExtra("webview_url", url);
                it.putExtra("webview_title_type", 0);
                startActivity(it);
            }
        }
    }

    /**
     * The overloads fill in defaults one step at a time: from 0, the page name as log info, this
     * activity, Integer.MIN_VALUE as the title type, and fromWeb false.
     */
    public boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener callback) {
        return loadBTUrl(btUrl, callback, 0, getPageName());
    }

    public boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener callback, int from, String logTrackInfo) {
        return loadBTUrl(btUrl, callback, from, logTrackInfo, this, Integer.MIN_VALUE);
    }

    public boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener callback, int from, String logTrackInfo, Activity activity, int titleType) {
        return loadBTUrl(btUrl, callback, from, logTrackInfo, activity, titleType, false);
    }

    public boolean loadBTUrl(BTUrl btUrl, OnBTUrlListener callback, int from, String logTrackInfo, Activity activity, int titleType, boolean fromWeb) {
        return urlHelper.loadBTUrl(activity, btUrl, callback, from, logTrackInfo, titleType, fromWeb);
    }

    /**
     * Maps an Alipay result status: success gives 100, cancel gives 3, anything else gives 1.
     * toPayResultStatus returns the matching analytics strings 1, 2 and 0.
     */
    private int toPayResultCode(String result) {
        if (PayResult.isSuccess(result)) {
            return 100;
        }
        if (PayResult.isCancel(result)) {
            return 3;
        }
        return 1;
    }

    private String toPayResultStatus(String result) {
        if (PayResult.isSuccess(result)) {
            return "1";
        }
        if (PayResult.isCancel(result)) {
            return "2";
        }
        return "0";
    }

    /**
     * Central handler for mHandler and for matched WeChat pay replies. An override should call
     * super to keep these branches. Codes without a branch are ignored.
     */
    protected void onHandleMsg(Message msg) {
        if (msg.what == MSG_PROGRESS) {
            // Reposts itself every 20 ms until advanceWebProgress returns false or the handler is
            // gone.
            final boolean isAdvance = advanceWebProgress();
            if (isAdvance && mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 20);
            }
        } else if (msg.what == MSG_QBBURL_SDK_PAY_ALI) {
            // Clears the thread first so pay can run again, even when the result is empty and
            // nothing else happens.
            hideWaitDialog();
            mPayThread = null;
            // Restores the two flags that the pay thread changed before posting this message.
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
            String result = (String) msg.obj;
            if (!TextUtils.isEmpty(result)) {
                long tid = msg.getData().getLong("mall_trade_id", 0);
                // Reports the trade id with the mapped code. payResult receives true only for a
                // success status.
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                BTEngine.singleton().getMallMgr().reportPayResult(tid, toPayResultCode(resultStatus));
                payResult(PayResult.isSuccess(resultStatus));
            }
        } else if (msg.what == MSG_QBBURL_SDK_PAY_WECHAT) {
            // arg1 holds the WeChat result code: 0 is success, -2 maps to 3 like a cancel, and any
            // other value maps to 1. No order id is read, because onPayLoaded starts this flow
            // with order id 0.
            hideWaitDialog();
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
            Bundle data = msg.getData();
            if (data != null) {
                long tid = data.getLong("mall_trade_id", 0);
                int result = msg.arg1;
                BTEngine.singleton().getMallMgr().reportPayResult(tid, toResultCodeFromType(result));
                payResult(result == 0);
            }
        } else if (msg.what == MSG_DIMISS_DLG) {
            // Posted by downloadShareImage when the download ends. share runs again with
            // isOnHandler false, so it cannot start a second download, and it also runs after a
            // failed download.
            hideWaitDialog();
            Map<String, String> param = null;
            try {
                param = (Map<String, String>) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.share(param, false);
        } else if (msg.what == MSG_SDK_PAY_ALI) {
            // Order flow: reports the code, calls onPayReturn with pay type 2, and logs. For
            // example, a cancel status gives 3 to reportPayResult and onPayReturn, and status 2 to
            // analytics.
            hideWaitDialog();
            mPayThread = null;
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
            String result = (String) msg.obj;
            if (!TextUtils.isEmpty(result)) {
                Bundle data = msg.getData();
                long oid = data.getLong("mall_order_id", 0);
                long tid = data.getLong("mall_trade_id", 0);
                String logTrackInfo = data.getString("mall_log_track_info");
                String payUrl = data.getString("mall_pay_url");
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                BTEngine.singleton().getMallMgr().reportPayResult(tid, toPayResultCode(resultStatus));
                onPayReturn(toPayResultCode(resultStatus), oid, tid, payUrl, 2, "Pay", logTrackInfo);
                AliAnalytics.logMallV3(getPageName(), "Pay", logTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null, null, null, null,
                                String.valueOf(2), toPayResultStatus(resultStatus)));
            }
        } else if (msg.what == MSG_SDK_PAY_WECHAT) {
            // Mirrors the Alipay branch with pay type 10, but leaves mPayThread alone because
            // WeChat pay starts no thread. For example, arg1 -1 gives code 1 and status 0.
            hideWaitDialog();
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
            Bundle data = msg.getData();
            if (data != null) {
                long oid = data.getLong("mall_order_id", 0);
                long tid = data.getLong("mall_trade_id", 0);
                String logTrackInfo = data.getString("mall_log_track_info");
                String payUrl = data.getString("mall_pay_url");
                int result = msg.arg1;
                BTEngine.singleton().getMallMgr().reportPayResult(tid, toResultCodeFromType(result));
                onPayReturn(toResultCodeFromType(result), oid, tid, payUrl, 10, "Pay", logTrackInfo);
                AliAnalytics.logMallV3(getPageName(), "Pay", logTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null, null, null, null,
                                String.valueOf(10), toResultStatusFromType(result)));
            }
        }
    }

    /**
     * WeChat result code mapping: 0 gives 100, -2 gives 3, anything else gives 1. The status
     * variant below returns 1, 2 and 0 in the same order.
     */
    private int toResultCodeFromType(int wechatResultCode) {
        return wechatResultCode == 0 ? 100 : (wechatResultCode == -2 ? 3 : 1);
    }

    private String toResultStatusFromType(int wechatResultCode) {
        return wechatResultCode == 0 ? "1" : (wechatResultCode == -2 ? "2" : "0");
    }

    /**
     * Hook for payments started from onPayLoaded; paySuccess is true only for a success result.
     * Empty here.
     */
    protected void payResult(boolean paySuccess) {

    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a worker thread and the
     * result comes back through mHandler with the ids in the message bundle. A call while
     * mPayThread is set is dropped. An empty payUrl skips PayTask and posts an empty result, which
     * the handler ignores after clearing the thread.
     */
    public void pay(final long oid, final long tid, final String payUrl, final int what, final String logTrackInfo) {
        if (mPayThread == null) {
            mPayThread = new Thread() {
                @Override
                public void run() {
                    String result = "";
                    if (!TextUtils.isEmpty(payUrl)) {
                        PayTask alipay = new PayTask(BTUrlBaseActivity.this);
                        result = alipay.pay(payUrl, true);
                    }

                    Handler handler = mHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage(what);
                        msg.obj = result;
                        Bundle data = msg.getData();
                        data.putLong("mall_order_id", oid);
                        data.putLong("mall_trade_id", tid);
                        data.putString("mall_pay_url", payUrl);
                        data.putString("mall_log_track_info", logTrackInfo);
                        // Both flags are set on the worker thread just before the post, and the
                        // matching onHandleMsg branch restores them.
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                        handler.sendMessage(msg);
                    }
                }
            };
            mPayThread.start();
        }
    }
    /**
     * Hook for order payments. result is 100, 3 or 1 for Alipay and WeChat, and 100 or 1 for free
     * trades; payType is 2, 10 or 20.
     */
    protected void onPayReturn(int result, long oid, long tid, String payUrl, int payType, String pageName, String logTrackInfo) {

    }

    private BTMessageLooper.OnMessageListener wechatPayResultListener;

    /**
     * Registered for the activity's whole life. A looper message goes straight to onHandleMsg only
     * when its wechat_pay_tag equals the tag of this activity's latest request, so replies meant
     * for other screens or older requests are ignored.
     */
    protected void registerWechatPayResultListener() {
        wechatPayResultListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (message != null) {
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        long tag = bundle.getLong("wechat_pay_tag", 0);
                        if (mWechatPayTag != 0 && tag == mWechatPayTag) {
                            onHandleMsg(message);
                        }
                    }
                }
            }
        };
        registerMessageReceiver("wechat_pay_result", wechatPayResultListener);
    }

    /**
     * Sets the field to null after unregistering, so a second call does nothing.
     */
    protected void unregisterWechatPayResultListener() {
        if (wechatPayResultListener != null) {
            unregisterMessageReceiver(wechatPayResultListener);
            wechatPayResultListener = null;
        }
    }

    /**
     * Shows a tip and returns false only when the API exists and reports the app as missing. A
     * null API counts as installed.
     */
    protected boolean isWechatAppInstall() {
        IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
        if (api != null && !api.isWXAppInstalled()) {
            CommonUI.showTipInfo(this, R.string.str_weixin_not_install1);
            return false;
        }
        return true;
    }

    /**
     * Stamps a new time-based tag on every call, so only the latest request's reply passes the
     * listener. The JSON carries the message code as the type, both ids, the raw order JSON and
     * the log info, and comes back with the reply.
     */
    private String buildWechatExtData(int type, long oid, long tid, String payUrl, String logTrackInfo) {
        mWechatPayTag = System.currentTimeMillis();
        Utils.WechatExtData extData = new Utils.WechatExtData(type, tid, oid, payUrl, logTrackInfo);
        extData.wechatTag = mWechatPayTag;
        Gson gson = GsonUtil.createGson();
        return gson.toJson(extData);
    }

    /**
     * weixinOrder is order JSON, and a retcode key means nothing is sent. All seven fields are
     * required. A missing one throws before buildWechatExtData runs, so the exception is logged,
     * no request goes out, and the previous tag stays.
     */
    public void payWechat(String weixinOrder, int what, long oid, long tid, String logTrackInfo) {
        if (!TextUtils.isEmpty(weixinOrder)) {
            try {
                JSONObject json = new JSONObject(weixinOrder);
                if (!json.has("retcode")) {
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = buildWechatExtData(what, oid, tid, weixinOrder, logTrackInfo);

                    // 向微信支付发送请求
                    IWXAPI api = BTEngine.singleton().getAgencySNS().getIwxapi();
                    if (api != null) {
                        // A false return from sendReq shows a tip; a null API sends nothing and
                        // shows nothing.
                        if (!api.sendReq(req)) {
                            CommonUI.showTipInfo(this, R.string.str_wechat_no_replay);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores an empty url or title. A later title for the same url replaces the earlier one.
     */
    protected void addWebTitles(String url, String title) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            if (webTitles == null)
                webTitles = new HashMap<>();
            webTitles.remove(url);
            webTitles.put(url, title);
        }
    }

    /**
     * Returns an empty string, not null, for an empty or unknown url; stored titles are never
     * empty.
     */
    protected String getWebTitle(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        if (webTitles != null && webTitles.containsKey(url)) {
            return webTitles.get(url);
        }
        return "";
    }

    /**
     * Serializes the list as ArrayList<String> and returns an empty string if Gson throws.
     */
    protected String list2json(List<String> list) {
        String images = "";
        try {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            images = GsonUtil.createGson().toJson(list, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getSnsFilePath();
    }

    /**
     * Compares the runtime class name exactly, so a subclass of a listed screen does not qualify.
     * Without a component name the empty string matches nothing.
     */
    protected boolean canShowPayAlertDlg() {
        String activityName = "";
        if (getComponentName() != null) {
            activityName = getComponentName().getClassName();
        }
        return activityName.equals(MainTabActivity.class.getName()) || activityName.equals(CourseDetailListActivity.class.getName()) ||
                activityName.equals(CourseQualityListActivity.class.getName()) || activityName.equals(MyCourseActivity.class.getName()) ||
                activityName.equals(CourseChapterDetailActivity.class.getName()) || activityName.equals(CourseContentActivity.class.getName())
                || activityName.equals(CoursePlaylistActivity.class.getName());
    }

    /**
     * Returns the last viewed baby when its right value is 1. Otherwise it returns the first
     * listed baby with a non-null id and right 1, or 0 if there is none. For example, last viewed
     * 7 with right 2 and a list of null, 9 with right 1, 11 with right 1 returns 9.
     */
    public long getLastViewBaby() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        Config config = BTEngine.singleton().getConfig();
        long bid = config.getLastViewBaby();
        BabyData curBaby = babyMgr.getBaby(bid);
        int right = Utils.getBabyRight(curBaby);
        if (right == 1)
            return bid;
        bid = 0;
        List<BabyData> babyList = babyMgr.getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby == null || baby.getBID() == null || Utils.getBabyRight(baby) != 1)
                    continue;
                bid = baby.getBID();
                break;
            }
        }
        return bid;
    }

    /**
     * Sends a share immediately from page parameters, while initShare only caches them. weixin,
     * minPro and community use a local image file, and other modules use the image URL as given.
     * With isOnHandler true and the local file missing, it downloads the file first and re-enters
     * through MSG_DIMISS_DLG.
     */
    @Override
    public void share(Map<String, String> sharParam, boolean isOnHandler) {
        if (sharParam == null) {
            return;
        }
        boolean needShareDownload = false;
        String module = null;
        try {
            module = sharParam.get("module");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logoPath = null;
        String destLogoPath = null;
        String logoUrl = null;
        try {
            logoUrl = sharParam.get("imgurl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            // Any value containing http is treated as remote. Its local copy goes in the SNS
            // directory, named by the URL's MD5 plus .jpg whatever the real extension is.
            if (logoUrl.contains("http")) {
                logoPath = logoUrl;
                try {
                    MD5Digest md5 = new MD5Digest();
                    String md5Url = md5.md5crypt(logoUrl);
                    destLogoPath = Config.getSnsFilePath() + File.separator + md5Url + ".jpg";
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    destLogoPath = Config.getSnsFilePath() + File.separator + logoUrl + ".jpg";
                }
            } else {
                // Other values go through ImageUrlUtil, whose first entry is the load path and
                // second the local file path. A null result leaves both paths null.
                String[] names = ImageUrlUtil.getFitinImageUrl(FileDataUtils.createFileData(logoUrl), 0, 0, true);
                if(names!=null) {
                    logoPath = names[0];
                    destLogoPath = names[1];
                }
            }
        }
        String logoShareUrl = null;
        // These three modules read the image from disk, so they get the local path; the rest get
        // the original path.
        if ("weixin".equals(module) || "minPro".equals(module) || "community".equals(module)) {
            logoShareUrl = destLogoPath;
            // Only a call with isOnHandler true may trigger a download. The handler re-entry
            // passes false, so a failed download cannot loop.
            if(isOnHandler){
                needShareDownload = needsShareImageDownload(destLogoPath);
            }
        } else {
            logoShareUrl = logoPath;
        }
        // On a download, the wait dialog stays up until the MSG_DIMISS_DLG branch hides it.
        if (needShareDownload) {
            showWaitDialog();
            downloadShareImage(sharParam, logoPath, destLogoPath);
        } else {
            String title = null;
            try {
                title = sharParam.get("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String summary = null;
            try {
                summary = sharParam.get("summary");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String weburl = null;
            try {
                weburl = sharParam.get("weburl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String extInfo = null;
            try {
                extInfo = sharParam.get("extInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cbfun = null;
            try {
                cbfun = sharParam.get("cbfun");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String scene = null;
            try {
                scene = sharParam.get("scene");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String type = null;
            try {
                type = sharParam.get("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String userName = null;
            try {
                userName = sharParam.get("userName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String path = null;
            try {
                path = sharParam.get("path");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String mInnerUrl = null;
            String shareFrom = null;
            String shareTo = null;
            String innerTitle = null;
            try {
                mInnerUrl = sharParam.get("innerurl");
                shareFrom = sharParam.get("shareFrom");
                shareTo = sharParam.get("shareTo");
                innerTitle = sharParam.get("innertitle");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // qq and weixin send right away. minPro goes through sendMinProMessageToWX with
            // userName and path. community also caches a ShareItem and sets its flag. Any other
            // module sends nothing.
            if ("qq".equals(module)) {
                shareToQQPage(scene, type, title, summary, logoShareUrl, weburl, extInfo, cbfun);
            } else if ("weixin".equals(module)) {
                shareToWechatPage(scene, type, title, summary, logoShareUrl, weburl, extInfo, cbfun);
            } else if (("minPro".equals(module))) {
                BTEngine.singleton().getAgencySNS().sendMinProMessageToWX(title, summary, logoShareUrl, weburl, userName, path);
            } else if (("community").equals(module)) {
                // Unlike initShare, this path also stores innerTitle, and it sends immediately
                // through shareToCommunity.
                if (mCommunityShareItem == null) {
                    mCommunityShareItem = new ShareItem();
                }
                mCommunityShareItem.cbfun = cbfun;
                mCommunityShareItem.dstImgUrl = logoShareUrl;
                mCommunityShareItem.extInfo = extInfo;
                mCommunityShareItem.imgurl = logoUrl;
                mCommunityShareItem.module = module;
                mCommunityShareItem.scene = scene;
                mCommunityShareItem.summary = summary;
                mCommunityShareItem.title = title;
                mCommunityShareItem.type = type;
                mCommunityShareItem.weburl = weburl;
                mCommunityShareItem.innerUrl = mInnerUrl;
                mCommunityShareItem.shareFrom = shareFrom;
                mCommunityShareItem.shareTo = shareTo;
                mCommunityShareItem.innerTitle = innerTitle;
                hasCommunityShare = true;
                shareToCommunity();
            }
        }
    }

    /**
     * Measures the timeline share label in the item's own text size; any failure leaves a width of
     * 0 for the share bar.
     */
    protected void initScrollShareDefaultWidth() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        TextView textView = (TextView) mInflater.inflate(R.layout.scroll_share_item, null);
        textView.setText(R.string.str_share_settings_wchat_timeline);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_forum_topic_share_wchat_timeline, 0, 0);
        try {
            TextPaint textPaint = textView.getPaint();
            textPaint.setTextSize(textView.getTextSize());
            mScrollShareDefaultWidth = (int) textPaint.measureText(getResources().getString(R.string.str_share_settings_wchat_timeline));
        } catch (Exception ex) {
            mScrollShareDefaultWidth = 0;
            ex.printStackTrace();
        }
    }

    /**
     * Caches page share settings without sending anything. Each module and scene fills one
     * ShareItem and sets its flag, and the title-bar button is then re-evaluated.
     */
    @Override
    public void initShare(Map<String, String> sharParam) {
        if (sharParam == null) {
            return;
        }

        String module = null;
        try {
            module = sharParam.get("module");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String logoUrl = null;
        try {
            logoUrl = sharParam.get("imgurl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String destLogoPath = null;
        // The local path comes from buildShareImagePath, which is null for an empty URL.
        // downloadItemImage later saves to the same path.
        destLogoPath = buildShareImagePath(logoUrl);

        String title = null;
        try {
            title = sharParam.get("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String summary = null;
        try {
            summary = sharParam.get("summary");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String weburl = null;
        try {
            weburl = sharParam.get("weburl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String extInfo = null;
        try {
            extInfo = sharParam.get("extInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cbfun = null;
        try {
            cbfun = sharParam.get("cbfun");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String scene = null;
        try {
            scene = sharParam.get("scene");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = null;
        try {
            type = sharParam.get("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String textcontent = null;
        try {
            textcontent = sharParam.get("textcontent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mInnerUrl = null;
        String shareFrom = null;
        String shareTo = null;

        try {
            mInnerUrl = sharParam.get("innerurl");
            shareFrom = sharParam.get("shareFrom");
            shareTo = sharParam.get("shareTo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // qq scene 0 fills the QQ item and scene 1 the QZone item. Any other scene caches nothing.
        if (!TextUtils.isEmpty(module) && module.equals("qq")) {
            if ("0".equals(scene)) {
                if (mQQShareItem == null) {
                    mQQShareItem = new ShareItem();
                }
                mQQShareItem.cbfun = cbfun;
                mQQShareItem.dstImgUrl = destLogoPath;
                mQQShareItem.extInfo = extInfo;
                mQQShareItem.imgurl = logoUrl;
                mQQShareItem.module = module;
                mQQShareItem.scene = scene;
                mQQShareItem.summary = summary;
                mQQShareItem.textcontent = textcontent;
                mQQShareItem.title = title;
                mQQShareItem.type = type;
                mQQShareItem.weburl = weburl;
                mQQShareItem.innerUrl = mInnerUrl;
                hasQQShare = true;
            } else if ("1".equals(scene)) {
                if (mQQZoneShareItem == null) {
                    mQQZoneShareItem = new ShareItem();
                }
                mQQZoneShareItem.cbfun = cbfun;
                mQQZoneShareItem.dstImgUrl = destLogoPath;
                mQQZoneShareItem.extInfo = extInfo;
                mQQZoneShareItem.imgurl = logoUrl;
                mQQZoneShareItem.module = module;
                mQQZoneShareItem.scene = scene;
                mQQZoneShareItem.summary = summary;
                mQQZoneShareItem.textcontent = textcontent;
                mQQZoneShareItem.title = title;
                mQQZoneShareItem.type = type;
                mQQZoneShareItem.weburl = weburl;
                mQQZoneShareItem.innerUrl = mInnerUrl;
                hasQQZoneShare = true;
            }
        } else if ("weixin".equals(module)) {
            // weixin scene 0 fills the timeline item and scene 1 the chat item. shareToWechatPage
            // later turns scene 0 into sceneInt 1.
            if ("0".equals(scene)) {
                if (mWechatTimelineShareItem == null) {
                    mWechatTimelineShareItem = new ShareItem();
                }
                mWechatTimelineShareItem.cbfun = cbfun;
                mWechatTimelineShareItem.dstImgUrl = destLogoPath;
                mWechatTimelineShareItem.extInfo = extInfo;
                mWechatTimelineShareItem.imgurl = logoUrl;
                mWechatTimelineShareItem.module = module;
                mWechatTimelineShareItem.scene = scene;
                mWechatTimelineShareItem.summary = summary;
                mWechatTimelineShareItem.textcontent = textcontent;
                mWechatTimelineShareItem.title = title;
                mWechatTimelineShareItem.type = type;
                mWechatTimelineShareItem.weburl = weburl;
                mWechatTimelineShareItem.innerUrl = mInnerUrl;
                hasWechatTimelineShare = true;
            } else if ("1".equals(scene)) {
                if (mWechatShareItem == null) {
                    mWechatShareItem = new ShareItem();
                }
                mWechatShareItem.cbfun = cbfun;
                mWechatShareItem.dstImgUrl = destLogoPath;
                mWechatShareItem.extInfo = extInfo;
                mWechatShareItem.imgurl = logoUrl;
                mWechatShareItem.module = module;
                mWechatShareItem.scene = scene;
                mWechatShareItem.summary = summary;
                mWechatShareItem.textcontent = textcontent;
                mWechatShareItem.title = title;
                mWechatShareItem.type = type;
                mWechatShareItem.weburl = weburl;
                mWechatShareItem.innerUrl = mInnerUrl;
                hasWechatShare = true;
            }
        } else if ("sina".equals(module)) {
            if (mSinaShareItem == null) {
                mSinaShareItem = new ShareItem();
            }
            mSinaShareItem.cbfun = cbfun;
            mSinaShareItem.dstImgUrl = destLogoPath;
            mSinaShareItem.extInfo = extInfo;
            mSinaShareItem.imgurl = logoUrl;
            mSinaShareItem.module = module;
            mSinaShareItem.scene = scene;
            mSinaShareItem.summary = summary;
            mSinaShareItem.textcontent = textcontent;
            mSinaShareItem.title = title;
            mSinaShareItem.type = type;
            mSinaShareItem.weburl = weburl;
            mSinaShareItem.innerUrl = mInnerUrl;
            hasSinaShare = true;
        } else if ("im".equals(module)) {
            if (mIMShareItem == null) {
                mIMShareItem = new ShareItem();
            }
            mIMShareItem.cbfun = cbfun;
            mIMShareItem.dstImgUrl = destLogoPath;
            mIMShareItem.extInfo = extInfo;
            mIMShareItem.imgurl = logoUrl;
            mIMShareItem.module = module;
            mIMShareItem.scene = scene;
            mIMShareItem.summary = summary;
            mIMShareItem.textcontent = textcontent;
            mIMShareItem.title = title;
            mIMShareItem.type = type;
            mIMShareItem.weburl = weburl;
            mIMShareItem.innerUrl = mInnerUrl;
            hasIMShare = true;
        }else if ("community".equals(module)) {
            if (mCommunityShareItem == null) {
                mCommunityShareItem = new ShareItem();
            }
            mCommunityShareItem.cbfun = cbfun;
            mCommunityShareItem.dstImgUrl = destLogoPath;
            mCommunityShareItem.extInfo = extInfo;
            mCommunityShareItem.imgurl = logoUrl;
            mCommunityShareItem.module = module;
            mCommunityShareItem.scene = scene;
            mCommunityShareItem.summary = summary;
            mCommunityShareItem.textcontent = textcontent;
            mCommunityShareItem.title = title;
            mCommunityShareItem.type = type;
            mCommunityShareItem.weburl = weburl;
            mCommunityShareItem.innerUrl = mInnerUrl;
            mCommunityShareItem.shareFrom = shareFrom;
            mCommunityShareItem.shareTo = shareTo;
            hasCommunityShare = true;
        }
        // Runs after every call, including one that cached nothing, so the button reflects all
        // flags set so far.
        showShareWebViewFontScaleBarIfNeeded();
    }

    /**
     * Turns the font option on or off for the title-bar button.
     */
    @Override
    public void initFontSize(Map<String, String> result) {
        if (result == null) {
            return;
        }
        String enable = null;
        try {
            enable = result.get("enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact strings true and false change the flag. Any other value, or a missing
        // key, leaves it unchanged.
        if ("true".equals(enable)) {
            mAvaliableFontChange = true;
        } else if ("false".equals(enable)) {
            mAvaliableFontChange = false;
        }
        showShareWebViewFontScaleBarIfNeeded();
    }

    /**
     * Starts a pay-by-id flow requested by the page. The JS callback is stored even when payId is
     * empty and nothing else happens.
     */
    @Override
    public void onPayLoaded(final String payId, final String extId, final String payJSCallback) {
        mPayJSCallback = payJSCallback;
        if (!TextUtils.isEmpty(payId)) {
            try {
                // The listener is registered before the request is sent, so the reply cannot
                // arrive first.
                registerGetPayInfoListener();
                // Both ids are parsed here. A missing or non-numeric value throws before the wait
                // dialog is shown, and the flow ends with payResult(false).
                BTEngine.singleton().getMallMgr().requestPayInfos(Long.valueOf(payId), Integer.valueOf(extId));
                showWaitDialog();
            } catch (Exception e) {
                e.printStackTrace();
                payResult(false);
            }
        }
    }

    /**
     * Listener for one pay-info reply; unregisterPayInfoListener sets it back to null.
     */
    private BTMessageLooper.OnMessageListener payInfoListener;

    protected void registerGetPayInfoListener() {
        if (payInfoListener == null) {
            payInfoListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    BTUrlBaseActivity.this.hideWaitDialog();
                    long tid = msg.getData().getLong("mall_trade_id", 0);
                    if (BaseActivity.isMessageOK(msg)) {
                        MallTradePayInfoListRes res = (MallTradePayInfoListRes) msg.obj;
                        if (res != null) {
                            List<MallTradePayInfo> mallTradePayInfos = res.getMallTradePayInfos();
                            if (mallTradePayInfos != null && !mallTradePayInfos.isEmpty()) {
                                // Only the first pay info is used. Order id 0, null log info and
                                // the QBBURL codes send the result to payResult rather than
                                // onPayReturn.
                                MallTradePayInfo mallTradePayInfo = mallTradePayInfos.get(0);
                                if (mallTradePayInfo != null && mallTradePayInfo.getType() != null) {
                                    if (mallTradePayInfo.getType() == 2) {
                                        if (!TextUtils.isEmpty(mallTradePayInfo.getUrl())) {
                                            BTUrlBaseActivity.this.pay(0, tid, mallTradePayInfo.getUrl(), MSG_QBBURL_SDK_PAY_ALI, null);
                                        }
                                    } else if (mallTradePayInfo.getType() == 10) {
                                        if (!TextUtils.isEmpty(mallTradePayInfo.getUrl())) {
                                            BTUrlBaseActivity.this.payWechat(mallTradePayInfo.getUrl(), MSG_QBBURL_SDK_PAY_WECHAT, 0, tid,null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BTUrlBaseActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BTUrlBaseActivity.this, msg.arg1);
                        }
                    }
                    // One-shot: unregisters after the first reply whatever its outcome, so the
                    // next onPayLoaded creates and registers a new listener.
                    unregisterPayInfoListener();
                }
            };
        }
        registerMessageReceiver("/mall/v4/trade/pay/info/get", payInfoListener);
    }

    private void unregisterPayInfoListener() {
        if (payInfoListener != null) {
            unregisterMessageReceiver(payInfoListener);
            payInfoListener = null;
        }
    }

    @Override
    public void onSelected(String selectJSCallback) {
        mSelectJSCallback = selectJSCallback;
    }

    @Override
    public void closeWebview() {

    }

    private void showShareWebViewFontScaleBarIfNeeded() {
        if (mAvaliableFontChange || hasQQShare || hasSinaShare || hasWechatShare || hasQQZoneShare
                || hasWechatTimelineShare || hasIMShare||hasCommunityShare) {
            if (mTitleBar != null) {
                // Right tool 9 together with a more listener; the else branch clears it with -1.
                mTitleBar.setRightTool(9);
                mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                    @Override
                    public void onMore(View view) {
                        // The bare font bar opens only when font change is on and no share target
                        // is cached. Any share target brings up the combined share and font bar.
                        if (mAvaliableFontChange && !hasQQShare && !hasSinaShare && !hasWechatShare && !hasQQZoneShare
                                && !hasWechatTimelineShare && !hasIMShare &&!hasCommunityShare) {
                            BTUrlBaseActivity.this.showWebViewFontScaleBar();
                        } else {
                            BTUrlBaseActivity.this.showShareWebViewFontScaleBar();
                        }
                    }
                });
            }
        } else {
            if (mTitleBar != null) {
                mTitleBar.setRightTool(-1);
            }
        }
    }

    /**
     * Hooks for subclasses that own the view to anchor the bars; empty here.
     */
    protected void showShareWebViewFontScaleBar() {

    }

    protected void showWebViewFontScaleBar() {

    }

    /**
     * Creates the font bar on first use. Its starting size comes from the saved zoom (converted to
     * a step) or scale in Config when needFontChange is true, and from mSize otherwise.
     */
    protected void showWebViewFontScaleBar(View view) {
        if (mWebViewFontScaleActionBar == null) {
            mWebViewFontScaleActionBar = new FontScaleActionBar(this, this);
            mWebViewFontScaleActionBar.setOnShowListener(new FontScaleActionBar.OnShowListener() {
                @Override
                public void onHidden() {
                }

                @Override
                public void onShown() {
                }
            });
        }
        Config config = BTEngine.singleton().getConfig();
        if (needFontChange()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mWebViewFontScaleActionBar.setTextSize(zoomToSize(config.getWebViewZoomSize()));
            } else {
                mWebViewFontScaleActionBar.setTextSize(config.getWebViewScaleSize());
            }
        } else {
            mWebViewFontScaleActionBar.setTextSize(mSize);
        }
        mWebViewFontScaleActionBar.showActionBar();
    }

    protected void showShareWebViewFontScaleBar(View view) {
        if (mShareWebViewFontBar == null) {
            // The label width must be measured before the bar is built, because the constructor
            // takes it.
            initScrollShareDefaultWidth();
            mShareWebViewFontBar = new ShareWebViewFontBar(this, this, mScrollShareDefaultWidth);
            mShareWebViewFontBar.setListener(this);
            mShareWebViewFontBar.setOnShowListener(new ShareWebViewFontBar.OnShareWebViewFontBarShowListener() {
                @Override
                public void onHidden() {
                }

                @Override
                public void onShown() {
                }
            });
        }
        Config config = BTEngine.singleton().getConfig();
        if (needFontChange()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mShareWebViewFontBar.setTextSize(zoomToSize(config.getWebViewZoomSize()));
            } else {
                mShareWebViewFontBar.setTextSize(config.getWebViewScaleSize());
            }
        } else {
            mShareWebViewFontBar.setTextSize(mSize);
        }
        // The current flags are passed on every show, so targets cached after the bar was created
        // still appear.
        mShareWebViewFontBar.updateShareItem(hasQQShare, hasQQZoneShare, hasWechatShare, hasWechatTimelineShare,
                hasSinaShare, hasIMShare, hasCommunityShare, mAvaliableFontChange);
        mShareWebViewFontBar.showActionBar();
    }

    /**
     * Maps a share bar action to a send: 0 WeChat chat, 1 timeline, 2 QQ, 3 QZone, 4 Sina, 9
     * community, 10 IM.
     */
    @Override
    public void onAction(int action) {
        String snsType;
        switch (action) {
            case 0:
                shareWithImage(TYPE_WECHAT);
                snsType = "Sns_Type_Wechat";
                break;
            case 1:
                shareWithImage(TYPE_WECHAT_TIMELINE);
                snsType = "Sns_Type_Wechat_Quan";
                break;
            case 2:
                shareToQQ("0");
                snsType = "Sns_Type_QQ";
                break;
            case 3:
                shareToQQ("1");
                snsType = "Sns_Type_QQ_Zone";
                break;
            case 4:
                shareWithImage(TYPE_SINA);
                snsType = "Sns_Type_Weibo";
                break;
            case 9:
                shareWithImage(TYPE_COMMUNITY);
                snsType = "Sns_Type_Community";
                break;
            case 10:
                shareToIM();
                snsType = "Sns_Type_IM";
                break;
            default:
                snsType = null;
                break;
        }
        // Logged for every action, including unknown ones, which send a null sns type.
        AliAnalytics.logWebV3("H5", "Share", mLogTrack,
                AliAnalytics.getLogExtInfo(snsType, null, null, null, null, null, null, null));
    }

    /**
     * Plain holder for one cached share target. imgurl is the original image address, and
     * dstImgUrl is the local file the WeChat, Sina and community paths read.
     */
    public static class ShareItem {
        public String module;
        public String scene;
        public String type;
        public String textcontent;
        public String cbfun;
        public String imgurl;
        public String title;
        public String summary;
        public String weburl;
        public String extInfo;
        public String dstImgUrl;
        public String innerUrl;
        public String trackid;
        public String shareFrom;
        public String shareTo;
        public String innerTitle;
    }

    private void shareToQQ(String scene) {
        ShareItem item = null;
        if (scene.equals("0")) {
            item = mQQShareItem;
        } else if (scene.equals("1")) {
            item = mQQZoneShareItem;
        }
        if (item != null) {
            // QQ sends the remote imgurl, unlike the WeChat path, which sends the local dstImgUrl.
            // With no cached item it sends empty strings.
            shareToQQPage(scene, item.type, item.title, item.summary, item.imgurl, item.weburl, item.extInfo, item.cbfun);
        } else {
            shareToQQPage(scene, "", "", "", "", "", "", "");
        }
    }

    /**
     * A null scene returns early, and scenes other than 0 and 1 do nothing. The callbacks reach
     * onQQShared only when cbfun is non-empty.
     */
    private void shareToQQPage(String scene, String type, String title, String summary, String dstImgUrl, String weburl, String extInfo, final String cbfun) {
        if (scene == null) {
            return;
        }

        if (scene.equals("0")) {
            BTEngine.singleton().getAgencySNS().shareToQQ2(this,
                    weburl, title, dstImgUrl, summary, extInfo, false, new AgencySNS.OnQQShareListener() {
                        @Override
                        public void onShare(int result, String errorInfo) {
                            if (TextUtils.isEmpty(cbfun)) {
                                return;
                            }
                            BTUrlBaseActivity.this.onQQShared(cbfun, result);
                        }
                    },
                    "ad");
        } else if (scene.equals("1")) {
            // QZone takes a list of images, so the single path is wrapped in a one-item list.
            ArrayList<String> dstList = new ArrayList<String>();
            dstList.add(dstImgUrl);
            BTEngine.singleton().getAgencySNS().shareToQzone2(this,
                    title, weburl, summary, extInfo, dstList, new AgencySNS.OnQQShareListener() {
                        @Override
                        public void onShare(int result, String errorInfo) {
                            if (TextUtils.isEmpty(cbfun)) {
                                return;
                            }
                            BTUrlBaseActivity.this.onQQShared(cbfun, result);
                        }
                    },
                    false, "ad");
        }
    }

    /**
     * Hook that receives the QQ share result for the page callback; empty here.
     */
    protected void onQQShared(String cbfun, int result) {

    }

    private void shareToWechat(String scene) {
        ShareItem item = null;
        if (scene.equals("0")) {
            item = mWechatTimelineShareItem;
        } else if (scene.equals("1")) {
            item = mWechatShareItem;
        }
        if (item != null) {
            // Sends the local dstImgUrl, which shareWithImage makes sure exists first. With no
            // cached item it sends empty strings.
            shareToWechatPage(scene, item.type, item.title, item.summary, item.dstImgUrl, item.weburl, item.extInfo, item.cbfun);
        } else {
            shareToWechatPage(scene, "", "", "", "", "", "", "");
        }
    }

    private void shareToWechatPage(String scene, String type, String title, String summary, String dstImgUrl, String weburl, String extInfo, String cbfun) {
        int sceneInt = 0;
        // Scene 0 becomes sceneInt 1; anything else, including null, becomes 0.
        if (scene != null && scene.equals("0")) {
            sceneInt = 1;
        }
        // Keeps the page callback for the result handling, which arrives later through the share
        // broadcast.
        mJSCallback = cbfun;
        BTEngine.singleton().getAgencySNS().sendWebPageMessage(type, title, summary, extInfo,
                dstImgUrl, weburl, sceneInt, false, "ad");
    }

    /**
     * True only for a non-empty path with no file on disk.
     */
    private boolean needsShareImageDownload(String path) {
        return !TextUtils.isEmpty(path) && !(new File(path)).exists();
    }

    private void downloadShareImage(final Map<String, String> sharParam, String url, String destPath) {
        DownloadUtils.downloadAsync(
                new DownloadItem(
                        url,
                        destPath,
                        false,
                        false,
                        new OnDownloadListener() {
                            @Override
                            public void onProgress(String key, int progress, int bps) {
                            }

                            @Override
                            public void onError(String key, String error) {
                            }

                            @Override
                            public void onDownload(int result, boolean fromWeb, Bitmap bitmap, String iconUrl) {
                                // Posts whatever the result, with arg1 holding it and the original
                                // parameters attached, so the retry runs on mHandler.
                                if (mHandler != null) {
                                    Message msg = mHandler.obtainMessage(MSG_DIMISS_DLG);
                                    msg.arg1 = result;
                                    msg.obj = sharParam;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                )
        );
    }

    // Shares right away when the item's image is cached, otherwise downloads it first
    private void shareWithImage(int type) {
        // Both strings stay empty when the type has no cached item, which makes downloadItemImage
        // return immediately.
        String dstImgUrl = "";
        String imgUrl = "";
        if (type == TYPE_WECHAT) {
            if (mWechatShareItem != null) {
                imgUrl = mWechatShareItem.imgurl;
                dstImgUrl = mWechatShareItem.dstImgUrl;
            }
        } else if (type == TYPE_WECHAT_TIMELINE) {
            if (mWechatTimelineShareItem != null) {
                imgUrl = mWechatTimelineShareItem.imgurl;
                dstImgUrl = mWechatTimelineShareItem.dstImgUrl;
            }
        } else if (type == TYPE_SINA) {
            if (mSinaShareItem != null) {
                imgUrl = mSinaShareItem.imgurl;
                dstImgUrl = mSinaShareItem.dstImgUrl;
            }
        } else if (type == TYPE_COMMUNITY) {
            if (mCommunityShareItem != null) {
                imgUrl = mCommunityShareItem.imgurl;
                dstImgUrl = mCommunityShareItem.dstImgUrl;
            }
        }
        File file = null;
        if (!TextUtils.isEmpty(dstImgUrl)) {
            file = new File(dstImgUrl);
        }
        if (file != null && file.exists()) {
            if (type == TYPE_WECHAT) {
                shareToWechat("1");
            } else if (type == TYPE_WECHAT_TIMELINE) {
                shareToWechat("0");
            } else if (type == TYPE_SINA) {
                shareToSina2();
            } else if (type == TYPE_COMMUNITY) {
                shareToCommunity();
            }
        } else {
            // A missing local file is downloaded from the item's original URL; the send happens in
            // the download callback.
            downloadItemImage(imgUrl, type);
        }
    }

    private void downloadItemImage(String url, final int type) {
        // Tests the URL as a file path: an empty URL, or one naming an existing local file,
        // returns with nothing downloaded and no share.
        if (!needsShareImageDownload(url)) {
            return;
        }
        showWaitDialog();
        // Same path initShare stored in dstImgUrl, so a later shareWithImage finds the file and
        // sends without downloading again.
        final String destPath = buildShareImagePath(url);
        DownloadUtils.downloadAsync(
                new DownloadItem(
                        url,
                        destPath,
                        false,
                        false,
                        new OnDownloadListener() {
                            @Override
                            public void onProgress(String key, int progress, int bps) {
                            }

                            @Override
                            public void onError(String key, String error) {
                            }

                            @Override
                            public void onDownload(final int result, boolean fromWeb, Bitmap bitmap, String iconUrl) {
                                // Moves onto the UI thread so the dialog and the share run there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideWaitDialog();
                                        // Only result 0 sends; any other result just hides the
                                        // wait dialog. The download leaves the share flags as they
                                        // are.
                                        if (result == 0) {
                                            if (type == TYPE_WECHAT) {
                                                if (mWechatShareItem != null) {
                                                    mWechatShareItem.dstImgUrl = destPath;
                                                    shareToWechat("1");
                                                }
                                            } else if (type == TYPE_WECHAT_TIMELINE) {
                                                if (mWechatTimelineShareItem != null) {
                                                    mWechatTimelineShareItem.dstImgUrl = destPath;
                                                    shareToWechat("0");
                                                }
                                            } else if (type == TYPE_SINA) {
                                                if (mSinaShareItem != null) {
                                                    mSinaShareItem.dstImgUrl = destPath;
                                                    shareToSina2();
                                                }
                                            } else if (type == TYPE_COMMUNITY && mCommunityShareItem != null) {
                                                mCommunityShareItem.dstImgUrl = destPath;
                                                shareToCommunity();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                )
        );
    }

    /**
     * Builds the cache path as the MD5 of the URL plus its extension, from the last dot on. For
     * example, pics/a.png gives the digest plus .png, and a URL with no dot gets no extension. An
     * empty URL returns null.
     */
    private String buildShareImagePath(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            return null;
        }
        String path = null;
        int index = logoUrl.lastIndexOf('.');
        String ext = "";
        if (index >= 0) {
            ext = logoUrl.substring(index);
        }
        path = Config.AD_SCREEN_DIR + File.separator;
        try {
            MD5Digest md5 = new MD5Digest();
            String md5Url = md5.md5crypt(logoUrl);
            path += md5Url + ext;
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the raw URL is appended as the file name.
            path += logoUrl;
        }
        return path;
    }

    /**
     * Turns WeChat and Sina share broadcasts into MSG_RECEIVE_SHARE_BROADCAST and the Sina
     * variant, with the result in arg1. onHandleMsg in this class has no branch for either.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("weixin_broadcast_action")) {
                // A missing extra defaults to the errcode_unknown string id.
                int result = intent.getIntExtra("weixin_broadcast_result",
                        R.string.errcode_unknown);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_RECEIVE_SHARE_BROADCAST);
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                }
            } else if (action.equals("sina_broadcast_action")) {
                int result = intent.getIntExtra("sina_broadcast_result",
                        R.string.errcode_unknown);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_RECEIVE_SHARE_BROADCAST_SINA);
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Registration errors are caught and logged, so onCreate continues.
     */
    private void registerShareReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("weixin_broadcast_action");
            filter.addAction("sina_broadcast_action");
            registerReceiver(shareResultReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterShareReceiver() {
        unregisterReceiver(shareResultReceiver);
    }

    /**
     * Only these page types store the font size in Config; any other type, including -1, keeps it
     * in mSize.
     */
    protected boolean needFontChange() {
        return mType == 1008 || mType == 0 ||
                mType == 8 || mType == 2
                || mType == 16;
    }

    /**
     * Maps a font step to a text zoom percent: 0 gives 75, 2 gives 125, 3 gives 150, and 1 or any
     * other value gives 100.
     */
    protected int sizeToZoom(int size) {
        int zoom;
        switch (size) {
            case 0:
                zoom = 75;
                break;
            case 2:
                zoom = 125;
                break;
            case 3:
                zoom = 150;
                break;
            case 1:
            default:
                zoom = 100;
                break;
        }
        return zoom;
    }

    /**
     * Inverse of sizeToZoom, but an unknown zoom gives step 0, not 1. So zoomToSize(125) is 2,
     * while zoomToSize(110) is 0.
     */
    protected int zoomToSize(int zoom) {
        int size;
        switch (zoom) {
            case 100:
                size = 1;
                break;
            case 125:
                size = 2;
                break;
            case 150:
                size = 3;
                break;
            case 75:
            default:
                size = 0;
                break;
        }
        return size;
    }

    /**
     * Applies a saved zoom to the page without changing mSize or Config.
     */
    protected void setWebViewZoomSize(int zoom) {
        int fontScale = zoomToSize(zoom);
        setWebViewFontChanged(fontScale);
    }

    /**
     * Called by the font bars. For the Config page types it saves the choice (zoom on API 14 and
     * up, scale step below that), then always updates mSize and the page. For example, step 2
     * saves zoom 125 and sets text zoom 125.
     */
    @Override
    public void onFontScaleChanged(int size) {
        Config config = BTEngine.singleton().getConfig();
        if(needFontChange()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                config.setWebViewZoomSize(sizeToZoom(size));
            } else {
                config.setWebViewScaleSize(size);
            }
        }
        mSize = size;
        setWebViewFontChanged(size);
    }

    /**
     * Steps 0 to 3 map to zoom 75, 100, 125 and 150 on API 14 and up, and to SMALLER through
     * LARGEST below that.
     */
    protected void setWebViewFontChanged(int fontSize) {
        switch (fontSize) {
            case 0:
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mWebView.setTextZoom(75);
                    } else {
                        mWebView.setTextSize(WebSettings.TextSize.SMALLER);
                    }
                }
                break;
            case 1:
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mWebView.setTextZoom(100);
                    } else {
                        mWebView.setTextSize(WebSettings.TextSize.NORMAL);
                    }
                }
                break;
            case 2:
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mWebView.setTextZoom(125);
                    } else {
                        mWebView.setTextSize(WebSettings.TextSize.LARGER);
                    }
                }
                break;
            case 3:
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mWebView.setTextZoom(150);
                    } else {
                        mWebView.setTextSize(WebSettings.TextSize.LARGEST);
                    }
                }
                break;
            // Out-of-range steps leave the page as it is.
            default:
                break;
        }
    }

    /**
     * Result hooks for subclasses; empty here.
     */
    protected void share2weixinResult(boolean sucess) {

    }

    /**
     * Called with 4 for Sina after authorization; empty here.
     */
    protected void shareItem(int type) {

    }

    protected void shareToSinaResult(boolean result) {

    }

    /**
     * Called by the key_course_pay_success receiver with the paid course; empty here.
     */
    protected void updateListAfterPaySuccess(long courseId, boolean fromCourseDetail) {

    }

    private void shareToSina2() {
        // Sina state 2 sends at once; any other state authorizes first and sends on success.
        if(Utils.getSinaState() == 2){
            shareItem(4);
        }else{
            authFromSina(false,0);
        }
    }

    protected void authFromSina(boolean shareAction,int type) {
        BTEngine.singleton().getAgencySNS().authFromSina(
            this,shareAction,type, new AgencySNS.OnSinaAuthListener() {
                @Override
                public void onAuth(int result, String expires,
                                   String uid, String accessToken) {
                    if(result == 0){
                        if (mHandler != null) {
                            // Posted to mHandler so shareItem runs on the handler's thread. A
                            // failed authorization sends nothing.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shareItem(4);
                                }
                            });
                        }
                    }
                }
            });
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SDK login and share results are forwarded first, then the file chooser, then this
        // class's own request codes.
        SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, BTEngine.singleton().getAgencySNS().getTencentUiListener());
        }

        if (mBTWebFileChooser != null) {
            mBTWebFileChooser.OnResult(requestCode, resultCode, data);
        }

        // Request 165 reads im_share_success and calls the IM callback with 0 or -1. A null intent
        // skips the callback.
        if(requestCode == 165){
            if(data != null) {
                boolean success = data.getBooleanExtra("im_share_success", false);
                if (mIMShareItem != null && mWebView != null) {
                    mWebView.callJSFunction(mIMShareItem.cbfun, success ? "0" : "-1");
                }
            }
        } else  if(requestCode == 200){
            // Request 200 calls the community callback only when it is set; RESULT_OK gives 0, and
            // any other result gives -1.
            if (mCommunityShareItem != null && mWebView != null && !TextUtils.isEmpty(mCommunityShareItem.cbfun)) {
                mWebView.callJSFunction(mCommunityShareItem.cbfun, resultCode == Activity.RESULT_OK ? "0" : "-1");

            }
        }
    }

    private void shareToIM(){
        String title = "";
        String summary = "";
        String imgUrl = "";
        String url = "";
        if(mIMShareItem != null){
            title = mIMShareItem.title;
            summary = mIMShareItem.summary;
            String cbfun = mIMShareItem.cbfun;
            String type = mIMShareItem.type;
            String extInfo = mIMShareItem.extInfo;
            imgUrl = mIMShareItem.imgurl;
            String weburl = mIMShareItem.weburl;
            url = mIMShareItem.innerUrl;
        }
        // Sends the remote imgurl and innerUrl, or empty strings with no cached item. The
        // remaining arguments are fixed values passed through as they are.
        BTShareUtils.shareToIM(this, title, imgUrl, summary, url, 7, 2, null, "h5");
        // After launching the IM share, signals the looper with im_check_chating_msg.
        BTEngine.singleton().getMessageLooper().sendMessage("im_check_chating_msg", Message.obtain());
    }

    private void shareToCommunity(){
        if(mCommunityShareItem != null){
            ShareTag shareTag = new ShareTag();
            shareTag.setTitle(mCommunityShareItem.title);
            shareTag.setInnerUrl(mCommunityShareItem.innerUrl);
            // shareFrom and shareTo must be integers; a value that fails to parse is logged and
            // left unset on the tag.
            if(!TextUtils.isEmpty(mCommunityShareItem.shareFrom)){
                try{
                    shareTag.setShareFrom(Integer.valueOf(mCommunityShareItem.shareFrom));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(mCommunityShareItem.shareTo)){
                try{
                    shareTag.setShareTo(Integer.valueOf(mCommunityShareItem.shareTo));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            // Each list holds one entry: the original image address and its local display copy.
            ArrayList<String> trueImageList = new ArrayList<>();
            trueImageList.add(mCommunityShareItem.imgurl);
            ArrayList<String> displayImageList = new ArrayList<>();
            displayImageList.add(mCommunityShareItem.dstImgUrl);
            BTShareUtils.shareToCommunity(this, shareTag, mCommunityShareItem.innerTitle, mCommunityShareItem.weburl, trueImageList, displayImageList, "zhongcao");
        }
    }
}
