/*
 * Drives third-party sign-in and sharing from one object: the constructor registers with WeChat
 * and creates the QQ Tencent instance, while Weibo handlers are built lazily for each Activity. QQ
 * and Weibo authorization cache the token in fields and save it to BTEngine's config, while a
 * WeChat code is traded for a token through requestWechatToken. A background thread then calls the
 * network's HTTP user-info API, and saveUserDetail writes the profile as an SNSUserDetail to the
 * same config. Each share builds a platform message, loads any picture off the main thread and
 * hands it to the SDK. Callbacks kept in fields let the hosting Activity route SDK results back
 * here; uninit drops them.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SNSUserDetail;
import com.dw.btime.engine.SinaAuthInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with and sharing to WeChat, QQ/Qzone and Sina Weibo. The engine holds one instance.
 * WeChat results come back through WXEntryActivity, QQ results through getTencentUiListener()
 * and Weibo results through getSsoHandler() / getWbShareCallback().
 */
public class AgencySNS {
    /**
     * These app identifiers register with the SDKs and also go into the HTTP query strings:
     * QQ_APP_ID as oauth_consumer_key, and the WeChat pair in the token exchange.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** Social types that start a WeChat share transaction; see isFlurryShare. */
    private static final String WX_SESSION = "WeChat";
    /**
     * sendToWx picks this when scene is 1; every other scene uses WX_SESSION.
     */
    private static final String WX_TIMELINE = "WeChatTimeline";
    /**
     * Edge in pixels of the square thumbnail: send scales every thumbnail to 150x150 without
     * keeping the aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Application context when one exists, so holding it for the object's lifetime does not pin an
     * Activity. Used for SDK setup and for decoding the fallback launcher icon.
     */
    private final Context context;
    /**
     * Set to null by uninit; authFromWeiXin and send check it and return quietly when it is null.
     */
    private IWXAPI iwxapi;
    private Tencent tencent;
    /**
     * Replaced on every QQ login or share, so getTencentUiListener returns only the latest
     * request's listener, and an earlier pending one is no longer reachable from here.
     */
    private IUiListener tencentUiListener;
    private SsoHandler ssoHandler;
    private WbShareHandler wbShareHandler;
    /**
     * The Activity the current wbShareHandler was built for; shareWeibo rebuilds the handler when
     * it is called from a different Activity.
     */
    private Activity wbShareActivity;
    /**
     * Starts as the analytics-only callback from initWbShareHandler. shareToSina temporarily swaps
     * in a wrapper, which puts this value back on the first result.
     */
    private WbShareCallback wbShareCallback;
    private onSnsLoginListener snsLoginListener;
    /**
     * sinaToken, qqToken and qqOpenId are set only by a successful authorization and read by the
     * user-info and post calls; before that, enc turns null into an empty query parameter.
     */
    private String sinaToken;
    private String qqToken;
    private String qqOpenId;

    public AgencySNS(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The true flag asks the WeChat SDK to check the app signature, and registerApp must
        // follow before any sendReq goes through.
        iwxapi = WXAPIFactory.createWXAPI(this.context, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        tencent = Tencent.createInstance(QQ_APP_ID, this.context);
    }

    /**
     * Unregisters and detaches WeChat, then sets SDK handles and listeners to null. After this,
     * authFromWeiXin, send, authFromQQ and the QQ shares return without acting, while the Weibo
     * methods build new handlers on demand.
     */
    public void uninit() {
        if (iwxapi != null) {
            iwxapi.unregisterApp();
            iwxapi.detach();
            iwxapi = null;
        }
        tencent = null;
        tencentUiListener = null;
        ssoHandler = null;
        wbShareHandler = null;
        wbShareActivity = null;
        snsLoginListener = null;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public IUiListener getTencentUiListener() {
        return tencentUiListener;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public WbShareHandler getWbShareHandler() {
        return wbShareHandler;
    }

    public WbShareCallback getWbShareCallback() {
        return wbShareCallback;
    }

    public void setSnsLoginListener(onSnsLoginListener listener) {
        snsLoginListener = listener;
    }

    /**
     * Only forwards the call to the given listener and does not store it; setSnsLoginListener is
     * what makes a listener current.
     */
    public void onRegisterMessageReceiver(onSnsLoginListener listener) {
        if (listener != null) {
            listener.onRegisterMessageReceiver();
        }
    }

    public void unRegisterMessageReceiver(onSnsLoginListener listener) {
        // Clears the stored listener only when it is the same instance, so an older caller cannot
        // remove a newer listener.
        if (snsLoginListener == listener) {
            snsLoginListener = null;
        }
    }

    // ---------------------------------------------------------------- analytics

    public static void sendFlurryEvent(String event, String socialType, String module, String result) {
        // Social and Module are always put, even when null, while Result is added only when given.
        // Example: ("E", "Sina", null, "success") sends Social=Sina, Module=null, Result=success.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Social", socialType);
        params.put("Module", module);
        if (result != null) {
            params.put("Result", result);
        }
        Flurry.logEvent(event, params);
    }

    /** A share started here carries "<social type>_<module>_<time>" as its WeChat transaction. */
    public static boolean isFlurryShare(String transaction) {
        // Example: "WeChat_post_123" starts with a known prefix and splits into three parts, so it
        // passes. "share123", produced by sendToWx without a module, fails the prefix test. A
        // module containing underscores only adds parts, so it still passes.
        return transaction != null && (transaction.startsWith(WX_SESSION + "_") || transaction.startsWith(WX_TIMELINE + "_"))
                && transaction.split("_").length >= 3;
    }

    // ---------------------------------------------------------------- WeChat

    public void authFromWeiXin(Activity activity) {
        // Returns without sending when uninit has run; the login reply does not come back through
        // this method.
        if (iwxapi == null) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the resulting token to be used with the
        // userinfo call in getWechatUserInfo.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // The millisecond suffix keeps each login transaction distinct.
        req.transaction = "wechat_login" + System.currentTimeMillis();
        iwxapi.sendReq(req);
    }

    /**
     * Runs the exchange on a new thread and calls the listener from that thread, not the main
     * thread. Success requires both access_token and openid to be non-empty.
     */
    public void requestWechatToken(final String code, final onWechatTokenGetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String token = null, expires = null, uid = null;
                try {
                    JSONObject json = new JSONObject(httpGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + WX_APP_ID + "&secret=" + WX_APP_SECRET + "&code=" + enc(code) + "&grant_type=authorization_code"));
                    token = json.optString("access_token", null);
                    // expires_in becomes text only when present, otherwise null; a non-numeric
                    // value becomes "0" through optLong.
                    expires = json.has("expires_in") ? String.valueOf(json.optLong("expires_in")) : null;
                    // The openid is what the listener later receives as uid.
                    uid = json.optString("openid", null);
                    ok = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onTokenGet(ok, token, expires, uid);
                }
            }
        }).start();
    }

    /**
     * Runs on a background thread. Any errcode in the reply counts as failure and stores nothing,
     * and the listener only learns whether the call succeeded.
     */
    public void getWechatUserInfo(final String token, final String openId, final onWechatPersonInfoGetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject json = new JSONObject(httpGet("https://api.weixin.qq.com/sns/userinfo?access_token="
                            + enc(token) + "&openid=" + enc(openId)));
                    if (!json.has("errcode")) {
                        // WeChat sex 1 maps to "m" and 2 to "f"; anything else, including a
                        // missing value defaulted to 0, maps to null.
                        int sex = json.optInt("sex", 0);
                        // Type 4 is what this WeChat path passes (QQ passes 2, Weibo 1); unionid
                        // may be null.
                        saveUserDetail(4, json.optString("unionid", null), openId, json.optString("nickname", null),
                                json.optString("headimgurl", null), json.optString("province", null),
                                json.optString("city", null), sex == 1 ? "m" : (sex == 2 ? "f" : null));
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onInfoGet(ok);
                }
            }
        }).start();
    }

    /**
     * With appIcon set and no image the thumb becomes null, otherwise the image is passed on.
     * Either way an empty image ends with the launcher icon, because send loads only non-empty
     * thumbs.
     */
    public void sendWebPageMessage(String title, String des, String image, String url, int scene, boolean appIcon,
                                   String module) {
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = url;
        sendToWx(obj, title, des, appIcon && TextUtils.isEmpty(image) ? null : image, null, scene, module);
    }

    /** Shares from a web page; type "image" sends the picture itself, anything else a web page. */
    public void sendWebPageMessage(String type, String title, String summary, String extInfo, String image,
                                   String url, int scene, boolean appIcon, String module) {
        // Type "image" with an empty image falls through to the web-page form.
        if ("image".equals(type) && !TextUtils.isEmpty(image)) {
            sendMessageToWX(title, summary, image, null, scene, module);
        } else {
            sendWebPageMessage(title, summary, image, url, scene, appIcon, module);
        }
    }

    public void sendActWebPageMessage(String title, String des, String image, String url, boolean hasAudio,
                                      boolean hasVideo, int scene, String module) {
        // Always a web-page share with appIcon false.
        sendWebPageMessage(title, des, image, url, scene, false, module);
    }

    /**
     * Video link share; the thumb string goes through send's loader, so it may be a local path or
     * an http(s) URL.
     */
    public void sendActVideoMessage(String title, String des, String thumb, String url, int scene, String module) {
        WXVideoObject obj = new WXVideoObject();
        obj.videoUrl = url;
        sendToWx(obj, title, des, thumb, null, scene, module);
    }

    /**
     * url becomes the music page link and musicDataUrl the stream link, both passed to WeChat as
     * given.
     */
    public void sendActMusicMessage(String title, String des, String url, String musicDataUrl, String thumb,
                                    int scene, String module) {
        WXMusicObject obj = new WXMusicObject();
        obj.musicUrl = url;
        obj.musicDataUrl = musicDataUrl;
        sendToWx(obj, title, des, thumb, null, scene, module);
    }

    /** With an image the picture is sent; without one, the url as a web page. */
    public void sendMessageToWX(String title, String des, String image, String url, int scene, String module) {
        // With no image, falls back to a web-page share of url with the default thumbnail.
        if (TextUtils.isEmpty(image)) {
            sendWebPageMessage(title, des, null, url, scene, false, module);
            return;
        }
        final WXImageObject obj = new WXImageObject();
        // A remote image gets no data here: send downloads the same URL as the thumbnail and fills
        // imageData from it at JPEG quality 100. A local path goes into imagePath instead.
        if (isRemote(image)) {
            obj.imageData = null;
        } else {
            obj.imagePath = image;
        }
        // The image string doubles as the thumbnail source.
        sendToWx(obj, title, des, image, null, scene, module);
    }

    public void sendTextToWX(String title, String text, String url, int scene, String module) {
        // A url turns the text into a web-page share, with the text as its description.
        if (!TextUtils.isEmpty(url)) {
            sendWebPageMessage(title, text, null, url, scene, false, module);
            return;
        }
        WXTextObject obj = new WXTextObject();
        obj.text = text;
        sendToWx(obj, title, text, null, null, scene, module);
    }

    /**
     * The caller's Bitmap is used directly as the thumbnail, so no loading happens.
     */
    public void sendCommunityPostToWx(String title, String content, String url, int scene, Bitmap thumb, String module) {
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = url;
        sendToWx(obj, title, content, null, thumb, scene, module);
    }

    /**
     * Same as the post share, but the link is wrapped as a video object.
     */
    public void sendCommunityVideoToWx(String title, String content, String url, int scene, Bitmap thumb, String module) {
        WXVideoObject obj = new WXVideoObject();
        obj.videoUrl = url;
        sendToWx(obj, title, content, null, thumb, scene, module);
    }

    /**
     * Bypasses sendToWx, so the transaction is "wechat_invite" plus the id; isFlurryShare rejects
     * it because the prefix differs in case.
     */
    public void sendInviteWebPageMessage(String title, String des, String url, String thumb, int scene, long id) {
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = url;
        send(obj, title, des, thumb, null, scene, "wechat_invite" + id);
    }

    /**
     * Always uses scene 0, which send maps to a chat session; the transaction is "miniprogram"
     * plus the current millis.
     */
    public void sendMinProMessageToWX(String title, String summary, String thumb, String webUrl, String userName,
                                      String path) {
        WXMiniProgramObject obj = new WXMiniProgramObject();
        obj.webpageUrl = webUrl;
        obj.userName = userName;
        obj.path = path;
        send(obj, title, summary, thumb, null, 0, "miniprogram" + System.currentTimeMillis());
    }

    /**
     * Builds the transaction that isFlurryShare reads. Example: scene 1 with module "feed" gives
     * "WeChatTimeline_feed_<millis>", scene 0 gives "WeChat_feed_<millis>", and a null module
     * gives "share<millis>".
     */
    private void sendToWx(WXMediaMessage.IMediaObject obj, String title, String des, String thumb, Bitmap thumbBmp,
                          int scene, String module) {
        String social = scene == 1 ? WX_TIMELINE : WX_SESSION;
        String transaction = module != null ? social + "_" + module + "_" + System.currentTimeMillis()
                : "share" + System.currentTimeMillis();
        send(obj, title, des, thumb, thumbBmp, scene, transaction);
    }

    /** Loads the thumbnail (and a remote image) off the main thread, then sends. */
    private void send(final WXMediaMessage.IMediaObject obj, final String title, final String des, final String thumb,
                      final Bitmap thumbBmp, final int scene, final String transaction) {
        // Checked on the caller's thread; an uninit that happens later is caught by the second
        // check just before sendReq.
        if (iwxapi == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A supplied Bitmap takes precedence over the thumb string.
                Bitmap bmp = thumbBmp;
                if (bmp == null && !TextUtils.isEmpty(thumb)) {
                    bmp = loadBitmap(thumb);
                }
                // Only remote WXImageObject shares reach this point without an imagePath, so their
                // full image is the downloaded thumb bitmap.
                if (obj instanceof WXImageObject && ((WXImageObject) obj).imagePath == null && bmp != null) {
                    ((WXImageObject) obj).imageData = toBytes(bmp, 100);
                }
                // Fallback so that a message whose thumb failed or was missing still gets the
                // launcher icon.
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }
                WXMediaMessage msg = new WXMediaMessage(obj);
                msg.title = title;
                msg.description = des;
                if (bmp != null) {
                    // Scaled to 150x150 and compressed at JPEG quality 85 to keep thumbData small.
                    Bitmap small = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = toBytes(small, 85);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transaction;
                req.message = msg;
                // Only scene 1 means timeline; every other value, including 0 and 2, goes to a
                // session.
                req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // Read into a local because uninit on another thread may set the field to null in
                // the meantime.
                IWXAPI api = iwxapi;
                if (api != null) {
                    api.sendReq(req);
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- QQ

    public void authFromQQ(Activity activity, boolean showDlg, int type, final onQQAuthListener listener) {
        // Returns silently after uninit, in which case the listener is never called.
        if (tencent == null) {
            return;
        }
        // Stored so the Activity's result handling can reach it through getTencentUiListener; a
        // later QQ share replaces it.
        tencentUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                String token = null, expires = null, openId = null;
                // A non-JSON response leaves all three values null and is reported like a failure.
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    token = json.optString("access_token", null);
                    expires = json.optString("expires_in", null);
                    openId = json.optString("openid", null);
                }
                // Only a non-empty token updates qqToken, qqOpenId and the engine config; the
                // listener is called either way, with errMsg null.
                if (!TextUtils.isEmpty(token)) {
                    qqToken = token;
                    qqOpenId = openId;
                    QQAuthInfo info = new QQAuthInfo();
                    info.setToken(token);
                    info.setExpires(expires);
                    info.setOpenId(openId);
                    info.setAuthTime(System.currentTimeMillis());
                    BTEngine.singleton().getConfig().setQQAuthInfo(info);
                }
                if (listener != null) {
                    listener.onAuth(token, expires, openId, null);
                }
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    // An error reports its message, or "error" when the SDK gives none; a cancel
                    // reports all nulls, the same shape as a completion without a token.
                    listener.onAuth(null, null, null, error != null ? error.errorMessage : "error");
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onAuth(null, null, null, null);
                }
            }
        };
        // The "all" scope requests every QQ permission.
        tencent.login(activity, "all", tencentUiListener);
    }

    /**
     * Uses the token and openid cached by authFromQQ. The raw reply body reaches the listener even
     * when ret is nonzero, and it is null when the request itself fails.
     */
    public void getQQUserInfo(int type, final onQQGetUserInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = httpGet("https://graph.qq.com/user/get_user_info?access_token=" + enc(qqToken)
                            + "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + enc(qqOpenId));
                    JSONObject json = new JSONObject(body);
                    // ret 0 means success; a missing ret defaults to -1, and then nothing is
                    // stored.
                    if (json.optInt("ret", -1) == 0) {
                        String gender = json.optString("gender", "");
                        // QQ's male and female gender texts map to "m" and "f", anything else to
                        // null; figureurl_qq_2 supplies the avatar.
                        saveUserDetail(2, null, qqOpenId, json.optString("nickname", null),
                                json.optString("figureurl_qq_2", null), json.optString("province", null),
                                json.optString("city", null), "男".equals(gender) ? "m" : ("女".equals(gender) ? "f" : null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onGetUserInfo(body);
                }
            }
        }).start();
    }

    /**
     * Delegates without extra info.
     */
    public void shareToQQ(Activity activity, String url, String title, String imageUrl, String summary,
                          boolean localImage, OnQQShareListener listener, String module) {
        shareToQQ2(activity, url, title, imageUrl, summary, null, localImage, listener, module);
    }

    public void shareToQQ2(Activity activity, String url, String title, String imageUrl, String summary,
                           String extInfo, boolean localImage, OnQQShareListener listener, String module) {
        Bundle params = new Bundle();
        // req_type 1 selects QQ's default image-and-text share.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        // The localImage flag, not the string itself, decides whether the picture goes under
        // imageLocalUrl or imageUrl.
        params.putString(localImage ? "imageLocalUrl" : "imageUrl", imageUrl);
        if (extInfo != null) {
            params.putString("share_qq_ext_str", extInfo);
        }
        if (tencent != null) {
            tencent.shareToQQ(activity, params, shareListener(listener));
        }
    }

    public void shareToQzone(Activity activity, String title, String url, String summary, ArrayList<String> images,
                             OnQQShareListener listener, boolean local, String module) {
        shareToQzone2(activity, title, url, summary, null, images, listener, local, module);
    }

    public void shareToQzone2(Activity activity, String title, String url, String summary, String extInfo,
                              ArrayList<String> images, OnQQShareListener listener, boolean local, String module) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        // Qzone expects a list, so null becomes an empty list and the key is always present.
        params.putStringArrayList("imageUrl", images != null ? images : new ArrayList<String>());
        if (extInfo != null) {
            params.putString("share_qq_ext_str", extInfo);
        }
        if (tencent != null) {
            tencent.shareToQzone(activity, params, shareListener(listener));
        }
    }

    /**
     * Sends no link or image, with content as both title and summary. The result only replaces
     * tencentUiListener, because the wrapped listener is null.
     */
    public void inviteByQQ(Activity activity, String content) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", content);
        params.putString("summary", content);
        if (tencent != null) {
            tencent.shareToQQ(activity, params, shareListener(null));
        }
    }

    /** Posts a text to the signed-in QQ account's microblog through the QQ open API. */
    public void add_t(String text, String image, boolean fromMine, OnQQShareListener listener) {
        // Delegates with type 0.
        add_t(text, image, fromMine, listener, 0);
    }

    public void add_t(final String text, String image, boolean fromMine, final OnQQShareListener listener, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                String msg = null;
                try {
                    // Form-encoded POST; every value except the app id is URL-encoded, and a null
                    // token or openid is sent as empty.
                    JSONObject json = new JSONObject(httpPost("https://graph.qq.com/t/add_t", "access_token=" + enc(qqToken)
                            + "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + enc(qqOpenId)
                            + "&format=json&content=" + enc(text)));
                    // A missing ret counts as -1; on an exception, ret stays -1 and msg is the
                    // exception text.
                    ret = json.optInt("ret", -1);
                    msg = json.optString("msg", null);
                } catch (Exception e) {
                    msg = e.getMessage();
                }
                // Called on the background thread.
                if (listener != null) {
                    listener.onShare(ret, msg);
                }
            }
        }).start();
    }

    private IUiListener shareListener(final OnQQShareListener listener) {
        // Replaces any login listener in tencentUiListener. Completion reports 0, cancel -1, and
        // error the SDK code, or -1 when the error is null.
        tencentUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    listener.onShare(0, null);
                }
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    listener.onShare(error != null ? error.errorCode : -1, error != null ? error.errorMessage : null);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShare(-1, null);
                }
            }
        };
        return tencentUiListener;
    }

    // ---------------------------------------------------------------- Sina Weibo

    public void authFromSina(Activity activity, boolean showDlg, int type, final OnSinaAuthListener listener) {
        // A new SsoHandler on every call, kept in ssoHandler so the Activity can pass it the
        // authorization result.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // The value from getExpiresTime, turned into text.
                String expires = String.valueOf(token.getExpiresTime());
                sinaToken = token.getToken();
                SinaAuthInfo info = new SinaAuthInfo();
                info.setToken(token.getToken());
                info.setExpires(expires);
                info.setUid(token.getUid());
                // Saves token, expiry and uid to the engine config before the listener runs.
                BTEngine.singleton().getConfig().setSinaAuthInfo(info);
                if (listener != null) {
                    // Result codes: 0 for success, 1 for cancel, 2 for failure; only success
                    // carries values.
                    listener.onAuth(0, token.getToken(), expires, token.getUid());
                }
            }

            @Override
            public void cancel() {
                if (listener != null) {
                    listener.onAuth(1, null, null, null);
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage message) {
                if (listener != null) {
                    listener.onAuth(2, null, null, null);
                }
            }
        });
    }

    /**
     * Needs sinaToken from authFromSina. err is 0 on success, the API's error_code on an error
     * reply, and -1 when the request or parsing fails.
     */
    public void getSinaUserInfo(final String uid, int type, final OnSinaGetUserInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int err = -1;
                try {
                    JSONObject json = new JSONObject(httpGet("https://api.weibo.com/2/users/show.json?access_token="
                            + enc(sinaToken) + "&uid=" + enc(uid)));
                    if (!json.has("error_code")) {
                        // Type 1 for Weibo; Weibo's own gender text is stored unchanged.
                        saveUserDetail(1, null, uid, json.optString("screen_name", null),
                                json.optString("avatar_large", null), json.optString("province", null),
                                json.optString("city", null), json.optString("gender", null));
                        err = 0;
                    } else {
                        err = json.optInt("error_code", -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onGetUserInfo(err);
                }
            }
        }).start();
    }

    public void initWbShareHandler(Activity activity) {
        wbShareActivity = activity;
        wbShareHandler = new WbShareHandler(activity);
        wbShareHandler.registerApp();
        // Resets wbShareCallback to this analytics-only callback, dropping any wrapper that
        // shareToSina installed.
        wbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                // Weibo share results are only logged to analytics, under social type Sina with no
                // module.
                sendFlurryEvent("Socila Share to social Result", "Sina", null, "success");
            }

            @Override
            public void onWbShareCancel() {
                sendFlurryEvent("Socila Share to social Result", "Sina", null, "cancel");
            }

            @Override
            public void onWbShareFail() {
                sendFlurryEvent("Socila Share to social Result", "Sina", null, "error");
            }
        };
    }

    public void releaseWbShareHandler(Activity activity) {
        // Only the Activity that owns the handler can release it, and wbShareCallback stays set.
        if (wbShareActivity == activity) {
            wbShareActivity = null;
            wbShareHandler = null;
        }
    }

    public void sendActiToSina(Activity activity, com.dw.btime.dto.activity.Activity act, String image, String text,
                               Bitmap bmp, long bid, String module) {
        // The text falls back to the activity's description, and the link comes from
        // Utils.getActiUrl.
        shareWeibo(activity, text != null ? text : (act != null ? act.getDes() : null), image, bmp,
                act != null ? com.dw.btime.util.Utils.getActiUrl(act) : null);
    }

    public void sendLitActiToSina(Activity activity, com.bravero.webser.litclass.api.Activity act, String image,
                                  String text, Bitmap bmp, long bid, String module) {
        // Same fallback as sendActiToSina, with the link from getLitActiUrl.
        shareWeibo(activity, text != null ? text : (act != null ? act.getDes() : null), image, bmp,
                act != null ? com.dw.btime.util.Utils.getLitActiUrl(act) : null);
    }

    public void sendCommunityTopicToSina(Activity activity, String title, String content, String url, Bitmap bmp,
                                         String module) {
        // Title and content are joined with a space, and the caller's Bitmap becomes the picture.
        shareWeibo(activity, join(title, content), null, bmp, url);
    }

    public void sendEventTopicToSina(Activity activity, String content, String contentUrl, String nickTitle,
                                     String imageUrl, String jumpUrl, String module) {
        // A non-null jumpUrl takes precedence over contentUrl.
        shareWeibo(activity, join(nickTitle, content), imageUrl, null, jumpUrl != null ? jumpUrl : contentUrl);
    }

    public void sendNewsToSina(Activity activity, String text, String title, String des, String image, String url,
                               String module) {
        // The post text is text and des joined, followed by url.
        shareWeibo(activity, join(text, des), image, null, url);
    }

    public void sendNewsToSinaNew(Activity activity, String text, String imageUrl, String url, String module) {
        shareWeibo(activity, text, imageUrl, null, url);
    }

    public void sendRecommendToSina(Activity activity, String text) {
        shareWeibo(activity, text, null, null, null);
    }

    public void sendImageToSina(Activity activity, String image, String module, long bid) {
        shareWeibo(activity, null, image, null, null);
    }

    public void sendLitImageToSina(Activity activity, String image, String module, boolean location, boolean voice) {
        shareWeibo(activity, null, image, null, null);
    }

    public void shareToSina(Activity activity, String text, String imagePath, String imageUrl, final OnQQShareListener listener) {
        // A non-empty local path takes precedence over the image URL.
        shareWeibo(activity, text, !TextUtils.isEmpty(imagePath) ? imagePath : imageUrl, null, null);
        if (listener != null) {
            // The wrapper is installed right after the share is queued. It handles the first
            // result, puts the previous callback back and forwards to it, then tells the listener.
            final WbShareCallback callback = wbShareCallback;
            wbShareCallback = new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    wbShareCallback = callback;
                    if (callback != null) {
                        callback.onWbShareSuccess();
                    }
                    // Success reports 0; cancel and failure both report -1.
                    listener.onShare(0, null);
                }

                @Override
                public void onWbShareCancel() {
                    wbShareCallback = callback;
                    if (callback != null) {
                        callback.onWbShareCancel();
                    }
                    listener.onShare(-1, null);
                }

                @Override
                public void onWbShareFail() {
                    wbShareCallback = callback;
                    if (callback != null) {
                        callback.onWbShareFail();
                    }
                    listener.onShare(-1, null);
                }
            };
        }
    }

    private void shareWeibo(final Activity activity, final String text, final String image, final Bitmap bmp,
                            final String url) {
        // Rebuilds the handler for a new or different Activity, which also resets wbShareCallback.
        if (wbShareHandler == null || wbShareActivity != activity) {
            initWbShareHandler(activity);
        }
        // Captured before the thread starts, so a later release or rebuild does not change which
        // handler performs this share.
        final WbShareHandler handler = wbShareHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                // Text and url are joined with one space; if both are empty, the text is "".
                textObject.text = join(text, url);
                message.textObject = textObject;
                // A supplied Bitmap takes precedence; otherwise the path or URL is loaded on this
                // thread, and a failed load simply leaves out the picture.
                Bitmap picture = bmp != null ? bmp : (TextUtils.isEmpty(image) ? null : loadBitmap(image));
                if (picture != null) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(picture);
                    message.imageObject = imageObject;
                }
                final WeiboMultiMessage msg = message;
                // The share is posted back to the Activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.shareMessage(msg, false);
                    }
                });
            }
        }).start();
    }

    // ---------------------------------------------------------------- helpers

    private static String join(String a, String b) {
        // Examples: join("a","b") is "a b", join("","b") is "b", join("a",null) is "a", and
        // join(null,null) is "".
        if (TextUtils.isEmpty(a)) {
            return b == null ? "" : b;
        }
        return TextUtils.isEmpty(b) ? a : a + " " + b;
    }

    private void saveUserDetail(int type, String unionId, String openId, String name, String avatar, String province,
                                String city, String gender) {
        // Overwrites the one SNSUserDetail in the engine config; this is called from worker
        // threads.
        SNSUserDetail detail = new SNSUserDetail();
        detail.setType(type);
        detail.setUnionid(unionId);
        detail.setOpenId(openId);
        detail.setScreenName(name);
        detail.setAvatar(avatar);
        detail.setProvince(province);
        detail.setCity(city);
        detail.setGender(gender);
        BTEngine.singleton().getConfig().setSNSUserInfo(detail);
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    private static Bitmap loadBitmap(String path) {
        try {
            // Remote loads allow 10 seconds each to connect and to read, and any failure,
            // including an undecodable image, returns null.
            if (isRemote(path)) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    conn.disconnect();
                }
            }
            // decodeFile returns null for a missing file, which callers treat as no image.
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] toBytes(Bitmap bmp, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses the whole bitmap as JPEG at the given quality, so a large bitmap gives a
        // large array.
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static String enc(String s) throws Exception {
        // null becomes "", so a missing token still gives a complete query string.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    private static String httpGet(String url) throws Exception {
        return http(url, null);
    }

    private static String httpPost(String url, String body) throws Exception {
        return http(url, body);
    }

    /**
     * A non-null body makes this a form POST, otherwise a GET. Connect and read timeouts are 15
     * seconds each.
     */
    private static String http(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Status 400 or above is read from the error stream, so an API's error JSON reaches
            // the parsers instead of throwing here.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // A null error stream gives an empty body, which then fails JSON parsing in the
            // caller.
            while (in != null && (n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            if (in != null) {
                in.close();
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    // ---------------------------------------------------------------- listeners

    public interface onSnsLoginListener {
        /**
         * Called by onRegisterMessageReceiver with the listener passed there.
         */
        void onRegisterMessageReceiver();

        void onLoginDone(android.os.Message msg);
    }

    public interface OnSinaAuthListener {
        /**
         * result is 0 for success, 1 for cancel and 2 for failure, as sent by authFromSina.
         */
        void onAuth(int result, String token, String expires, String uid);
    }

    public interface OnSinaGetUserInfoListener {
        /**
         * 0 on success, Weibo's error_code on an error reply, or -1 when the request failed.
         */
        void onGetUserInfo(int errCode);
    }

    public interface onQQAuthListener {
        /**
         * uid is the QQ openid; all nulls with a null errMsg means a cancel or a reply without a
         * token.
         */
        void onAuth(String token, String expires, String uid, String errMsg);
    }

    public interface onQQGetUserInfoListener {
        /**
         * The raw JSON reply body, or null when the request failed.
         */
        void onGetUserInfo(String userInfo);
    }

    public interface onWechatTokenGetListener {
        /**
         * uid carries the WeChat openid.
         */
        void onTokenGet(boolean success, String token, String expires, String uid);
    }

    public interface onWechatPersonInfoGetListener {
        void onInfoGet(boolean success);
    }

    public interface OnQQShareListener {
        /**
         * 0 on success; -1 on cancel or failure, or the QQ error code; add_t passes the API's ret.
         */
        void onShare(int result, String errorInfo);
    }

    public interface onPuzzleImageListener {
        void onPuzzle(String url, Bitmap thumb);
    }
}
