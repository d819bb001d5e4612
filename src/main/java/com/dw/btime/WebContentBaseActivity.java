/*
 * Shows a content item in a WebView, reading the item's id, secret, type, titles, share data, like
 * state and comment count from the launching Intent, and deriving share and in-app URLs from them.
 * Share requests go through share(int mode). It may first download the item's picture to a cache
 * file and repeat the same share mode when the download succeeds. Community sharing may instead
 * fetch a share tag, whose reply is matched by request id in a message receiver. The WebView
 * listener installed by initWebView keeps mGoBack, mPause and mPageFinished in step with
 * navigation and the lifecycle. back() returns the like state and comment count to the caller only
 * when they changed during the visit.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.bravero.webser.share.api.ShareTag;
import com.bravero.webser.share.api.ShareTagRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitNewsMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.ShortUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;

import java.io.File;
import java.util.ArrayList;

public class WebContentBaseActivity extends BTUrlBaseActivity {
    /**
     * Cached share tag for community sharing. It stays null until a "/share/tag/get" reply with a
     * result arrives, and mode 9 requests it first while it is null.
     */
    protected ShareTag mShareTag;
    protected boolean mIsLitNews = false;  //是否头条资讯

    /**
     * Id of the share tag request in flight, with 0 meaning none. The receiver resets it to 0
     * after handling the matching reply, so repeated or stale replies are ignored.
     */
    protected int mShareTagRequestId = 0;
    public String mSecret;
    protected String mTitle;
    protected String mDes;
    protected String mImageUrl;
    /**
     * Local path of the cached picture. It is set only when the cache file already exists or a
     * download reports result 0.
     */
    protected String mImageFile;
    public String mUrl;
    protected String mInnerUrl;
    protected String mShareUrl;
    public boolean mIsFavorite;
    /**
     * Like state read from the Intent, kept unchanged so back() can compare it with mIsFavorite.
     */
    protected boolean mIsLiked;
    public int mItemId;
    protected boolean mIsModuleSkip;
    public int mPullRefresh;
    public int mCommentNum;
    protected String mRealTitle;
    /**
     * Comment count read from the Intent, compared with mCommentNum in back() to decide whether to
     * return a result.
     */
    protected int mOriCommentNum;
    public String source;

    /**
     * Set when the back key goes down in this activity. onKeyUp acts on a back key-up only if this
     * flag was set, and otherwise returns false.
     */
    protected boolean mPressKeyDown = false;
    /**
     * True after a history goBack() until the next page start, override check or page finish
     * clears it. While it is set, "openbrowser=1" URLs stay in the WebView, and module-skip pages
     * get their stored title back.
     */
    protected boolean mGoBack = false;
    /**
     * True between onPause and onResume. Most WebView callbacks return early while it is set.
     */
    protected boolean mPause;
    /**
     * Set when progress reaches 100, when a page finishes, or when an error occurs with no
     * network.
     */
    protected boolean mPageFinished = false;

    @Override
    public String getPageName() {
        return "H5";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mType already holds the content type if the superclass's
        // onCreate uses it.
        mType = getIntent().getIntExtra("treasury_content_type", -1);
        super.onCreate(savedInstanceState);
        // Registers with the SNS agency through initWbShareHandler. onDestroy releases it with
        // releaseWbShareHandler.
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        mPause = false;
        mItemId = getIntent().getIntExtra("treasury_item_id", -1);
        mSecret = getIntent().getStringExtra("treasury_item_secret");
        mIsModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        mPullRefresh = getIntent().getIntExtra("pull_refresh", 0);
        source = getIntent().getStringExtra("src");
        mTitle = getIntent().getStringExtra("treasury_item_title");
        // Share text and page titles use mRealTitle, which keeps the Intent title.
        mRealTitle = mTitle;
        // In module-skip mode the URL, description, share URL, picture, like state and comment
        // count keep their defaults (null, false, 0). The share URL is then built from type, id
        // and secret by getShareUrl.
        if (!mIsModuleSkip) {
            mUrl = getIntent().getStringExtra("webview_url");
            mDes = getIntent().getStringExtra("treasury_item_des");
            mShareUrl = getIntent().getStringExtra("treasury_item_share_url");
            mImageUrl = getIntent().getStringExtra("treasury_item_picture");
            mIsLiked = getIntent().getBooleanExtra("treasury_item_liked", false);
            mCommentNum = getIntent().getIntExtra("treasury_item_comment_num", 0);
            mOriCommentNum = mCommentNum;
            // Starts equal to mIsLiked, so back() sets no result unless the state changes later.
            mIsFavorite = mIsLiked;
            // Mode -1 only prefetches the picture into the cache: no wait dialog is shown and no
            // share follows.
            getImageFile(-1);
        }
        // Both run after the fields above are set, because they read mType, mItemId, mSecret and
        // mShareUrl.
        getShareUrl();
        getInnerUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (mWebView != null) {
            // Paired with toggleWebViewState(true) in onPause.
            mWebView.toggleWebViewState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            // The scroll position is stored under the URL with its "src" parameter removed.
            // onPageFinished restores it with the same key, so the page reopened from another
            // source scrolls back to the same spot.
            mWebView.saveScrollCache(removeSrcParam(mUrl));
            mWebView.onDestroy();
            // Cleared so later callbacks that check mWebView for null do nothing after
            // destruction.
            mWebView = null;
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        // what 3 is routed to share2weixinResult and what 4 to shareToSinaResult. Success means
        // arg1 holds the id of the str_share_succeed string.
        if (msg.what == 3) {
            share2weixinResult(msg.arg1 == R.string.str_share_succeed);
        } else if (msg.what == 4) {
            shareToSinaResult(msg.arg1 == R.string.str_share_succeed);
        }
    }

    @Override
    protected void shareToSinaResult(boolean success) {
        // The page's JS callback gets "0" on success and "-1" on failure. Without a callback name
        // nothing is reported.
        if (TextUtils.isEmpty(mJSCallback)) return;

        if (mWebView != null) {
            mWebView.callJSFunction(mJSCallback, success ? "0" : "-1");
        }

    }

    @Override
    protected void share2weixinResult(boolean success) {
        if (TextUtils.isEmpty(mJSCallback)) return;

        if (mWebView != null) {
            mWebView.callJSFunction(mJSCallback, success ? "0" : "-1");
        }
    }

    @Override
    protected void onQQShared(String js_cb, int code) {
        if (mWebView != null){
            // Status code 0 maps to "0". Any other code maps to "-1".
            mWebView.callJSFunction(js_cb, code == 0 ? "0" : "-1");
        }
    }

    @Override
    protected void payResult(boolean success) {
        if (TextUtils.isEmpty(mPayJSCallback)) return;
        if (mWebView != null) {
            // The pay callback gets "100" on success and "1" on failure.
            mWebView.callJSFunction(mPayJSCallback, success ? String.valueOf(100) : String.valueOf(1));
        }
    }

    @Override
    public void closeWebview() {
        // Closing from the page goes through back(), so the changed-state result is still set.
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the flag set in onKeyDown. A back key-up whose key-down was not seen
                // returns false and is not handled.
                if (mPressKeyDown) {
                    mPressKeyDown = false;
                } else {
                    return false;
                }
                // If the WebView has history, back navigates within it and marks mGoBack for the
                // listener. Otherwise the activity leaves through back(). Either way true is
                // returned, so the key is not handled again.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    mGoBack = true;
                } else {
                    back();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mPressKeyDown = true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        // Example: opened with 3 comments and two added during the visit, mCommentNum is 5 and
        // differs from 3. The caller then gets the id, count 5, the like state and the type with
        // RESULT_OK. With nothing changed the activity just finishes.
        if (mIsLiked != mIsFavorite || mOriCommentNum != mCommentNum) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", mItemId);
            intent.putExtra("treasury_item_comment_num", mCommentNum);
            intent.putExtra("treasury_item_liked", mIsFavorite);
            intent.putExtra("treasury_content_type", mType);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * A share URL from the Intent is kept and only gets a track id. Otherwise the URL is built by
     * formatting str_article_share_url with a path chosen by mType, the secret (empty string if
     * none) and the item id passed through ShortUrlUtil.convertLongTo62. Types 0 and 1008 use the
     * same article path. For any type other than 2, 0, 1008, 8 or 16, no branch assigns the URL,
     * so addTrackIdToURL receives the unchanged empty value.
     */
    protected void getShareUrl() {
        if (!TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = Utils.addTrackIdToURL(this, mShareUrl);
        } else if (TextUtils.isEmpty(mSecret)) {
            // The config's test-server flag chooses between the test host and the live host for
            // the same path set.
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                if (mType == 2) {
                    // Format arguments in order: base path, secret slot (empty in this branch),
                    // converted item id.
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/recipe/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 0) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/article/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 1008) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/article/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 8){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/food/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if(mType == 16){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/recipe/plan/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                }
                mShareUrl = Utils.addTrackIdToURL(this, mShareUrl);

            } else {
                if (mType == 2) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/recipe/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 0) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/article/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 1008) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/article/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 8){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/food/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if(mType == 16){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/recipe/plan/", "",
                            ShortUrlUtil.convertLongTo62(mItemId));
                }
                mShareUrl = Utils.addTrackIdToURL(this, mShareUrl);

            }
        } else {
            // Same paths as above, but with mSecret placed in the secret slot of the format
            // string.
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                if (mType == 2) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/recipe/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 0) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/article/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 1008) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/article/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 8){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/food/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if(mType == 16){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://content.example/recipe/plan/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                }
                mShareUrl = Utils.addTrackIdToURL(this, mShareUrl);

            } else {
                if (mType == 2) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/recipe/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 0) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/article/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 1008) {
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/article/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if (mType == 8){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/food/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                } else if(mType == 16){
                    mShareUrl = getResources().getString(R.string.str_article_share_url, "http://test.content.example/recipe/plan/", mSecret,
                            ShortUrlUtil.convertLongTo62(mItemId));
                }
                mShareUrl = Utils.addTrackIdToURL(this, mShareUrl);

            }
        }
    }

    @Override
    protected void shareItem(int mode) {
        // Stays empty for types without a branch, for example 16 when no title string matches.
        String content_text = "";
        if (mType == 0) {
            content_text = BTShareUtils.getShareContentString(this, getResources().getString(R.string.str_news_share_title_new), mRealTitle, mDes, mShareUrl, mode);
        } else if (mType == 2) {
            content_text = BTShareUtils.getShareContentString(this, getResources().getString(R.string.str_news_share_recipe_title), mRealTitle, mDes, mShareUrl, mode);
        } else if (mType == 1008) {
            content_text = BTShareUtils.getShareContentString(this, getResources().getString(R.string.str_title_bar_title_news), mRealTitle, mDes, mShareUrl, mode);
        } else if (mType == 8) {
            content_text = BTShareUtils.getShareContentString(this, getResources().getString(R.string.str_treausry_eat), mRealTitle, mDes, mShareUrl, mode);
        } else if (mType == 16){
            content_text = BTShareUtils.getShareContentString(this, getResources().getString(R.string.nutrition_plan), mRealTitle, mDes, mShareUrl, mode);
        }
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        // For mode 4 without a prepared mSinaShareItem, the picture must be cached first.
        // getImageFile(4) starts a download, and on success the download callback calls share(4),
        // which returns here with mImageFile set.
        if (mode == 4) {
            if (null == mSinaShareItem) {
                if (hasNoImageFile()) {
                    getImageFile(4);
                    return;
                }
                agencySNS.sendNewsToSina(this, content_text, "", mDes, mImageFile, mShareUrl, getFlurryType());
            } else {
                // A prepared mSinaShareItem brings its own text, image URL and web URL, so no
                // local picture is needed.
                agencySNS.sendNewsToSinaNew(this, mSinaShareItem.textcontent, mSinaShareItem.dstImgUrl, mSinaShareItem.weburl, getFlurryType());
            }
        } else if (mode == 5) {
            if (hasNoImageFile()) {
                getImageFile(5);
                return;
            }
            // The QQ listener may be called off the UI thread, so its result is posted back before
            // onShareDone hides the dialog shown below.
            agencySNS.add_t(content_text, mImageFile, false, new AgencySNS.OnQQShareListener() {
                @Override
                public void onShare(final int status, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onShareDone(status, msg, mode);
                        }
                    });
                }
            }, 0);
        } else if (mode == 3) {
            // Qzone gets the remote picture URL, not the local file, so this mode never waits for
            // a download.
            ArrayList<String> list = new ArrayList<>();
            list.add(mImageUrl);
            String title = mRealTitle;
            // For type 8 the str_treausry_eat string is appended to the title. The same rule is
            // used for WeChat, QQ and IM.
            if(mType == 8){
                title = mRealTitle+getResources().getString(R.string.str_treausry_eat);
            }
            agencySNS.shareToQzone(this, title, mShareUrl, mDes, list, null, false, getFlurryType());
        }
        // Reached only when the mode 5 share was actually started. When a download is needed
        // first, downloadImageFile shows the dialog instead.
        if (mode == 5) {
            showWaitDialog();
        }
    }

    /**
     * Dispatches by mode, with logFlurry labels naming each target: 4 sina, 0 and 1 WeChat session
     * and timeline (passed as scene 0 or 1), 3 qqzone, 2 qq, 9 Community, 10 IM. Mode 5 goes
     * straight to shareItem(5).
     */
    public void share(int mode) {
        if (mode == 4) {
            logFlurry("sina");
            // Shares only when Utils.getSinaState() is 2. Any other state starts authFromSina
            // instead.
            if (Utils.getSinaState() == 2) {
                shareItem(4);
            } else {
                authFromSina(false, 0);
            }
        } else if (mode == 0 || mode == 1) {
            String url = mShareUrl;
            String title = mRealTitle;
            if(mType == 8){
                title = mRealTitle+getResources().getString(R.string.str_treausry_eat);
            }

            if (mode == 0)//send to
            {
                logFlurry("WeChatSession");
                // If the picture has a URL but no cached file yet, the download's success callback
                // calls share(0) again. If the download fails, no share happens.
                if (hasNoImageFile()) {
                    getImageFile(0);
                    return;
                }
                BTEngine.singleton().getAgencySNS().sendWebPageMessage(title, mDes,
                        mImageFile, url, 0, false, getFlurryType());
            } else {
                logFlurry("WeChatTimeline");
                if (hasNoImageFile()) {
                    getImageFile(1);
                    return;
                }
                BTEngine.singleton().getAgencySNS().sendWebPageMessage(title, mDes,
                        mImageFile, url, 1, false, getFlurryType());
            }
        } else if(mode == 3){
            logFlurry("qqzone");
            shareItem(3);
        }else if(mode == 2){
            logFlurry("qq");
            String title = mRealTitle;
            if(mType == 8){
                title = mRealTitle+getResources().getString(R.string.str_treausry_eat);
            }
            BTEngine.singleton().getAgencySNS().shareToQQ(this, mShareUrl, title,
                    mImageUrl, mDes, false, null, getFlurryType());
        } else if (mode == 9) {
            logFlurry("Community");
            if (mShareTag == null) {
                // Without a cached tag, the tag is requested first and the community share happens
                // in the message receiver. loadUrl makes the same request with false as the last
                // argument.
                mShareTagRequestId = BTEngine.singleton().getCommonMgr()
                        .refreshShareTag(mItemId, mSecret, getAdPlaceId(), 1, true);
            } else {
                ArrayList<String> list = new ArrayList<>(1);
                list.add(mImageUrl);
                ArrayList<String> list_f = new ArrayList<>(1);
                list_f.add(mImageFile);
                BTShareUtils.shareToCommunity(this, mShareTag, mShareUrl, list, list_f, getFlurryType());
            }
        } else if (mode == 5) {
            shareItem(5);
        } else if (mode == 10) {
            logFlurry("IM");
            String title = mRealTitle;
            if(mType == 8){
                title = mRealTitle+getResources().getString(R.string.str_treausry_eat);
            }
            BTShareUtils.shareToIM(this, title, mImageUrl,
                    mDes, Utils.addSource2QbbUrl(mInnerUrl, "im"), 1, 2, null, getFlurryType());
        }
    }

    /**
     * Empty here. It is called with a target label before each share.
     */
    protected void logFlurry(String media) {

    }

    protected void authFromQQ(boolean needReAuth, final int mode, int shareTimeLine) {
        // The auth result is posted through mHandler; if mHandler is null, the result is dropped.
        // An error string is shown as a tip. Otherwise the share is retried only when openid or
        // expires_in is non-empty.
        BTEngine.singleton().getAgencySNS().authFromQQ(this, needReAuth, shareTimeLine, new AgencySNS.onQQAuthListener() {
            @Override
            public void onAuth(final String openid, final String access_token, final String expires_in, final String errorInfo) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(errorInfo)) {
                                CommonUI.showTipInfo(WebContentBaseActivity.this, errorInfo);
                            } else {
                                if (!TextUtils.isEmpty(openid) || !TextUtils.isEmpty(expires_in)) {
                                    shareItem(mode);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the wait dialog shown when a mode 5 share started.
     */
    private void onShareDone(int state, String msg, int mode) {
        hideWaitDialog();
    }

    /**
     * Empty hook that receives the WebView's scroll-end events forwarded in initWebView.
     */
    protected void onScrollEnd(int x, int y, int oldy, int oldx) {
    }

    /**
     * Fills mInnerUrl only while it is empty. Types 0 and 1008 both use the article generator, and
     * any other type besides 2 and 8 leaves it unset.
     */
    protected void getInnerUrl() {
        if (mType == 2) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateRecpieQbb6Url(mItemId, mSecret);
            }
        } else if (mType == 0) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateArticleQbb6Url(mItemId, mSecret);
            }
        } else if (mType == 1008) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateArticleQbb6Url(mItemId, mSecret);
            }
        } else if (mType == 8) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = Utils.generateFoodQbb6Url(mItemId, mSecret);
            }
        }
    }

    /**
     * Empty hook. Page start passes (false, false) when online and (true, true) when offline, and
     * offline errors pass (true, true).
     */
    protected void setEmptyVisible(boolean visible, boolean network) {
    }

    /**
     * The cache name comes from LitNewsMgr for type 1008 and from TreasuryMgr otherwise. An
     * existing file is used at once with no download; a missing one is downloaded, and the mode is
     * carried over to the download callback.
     */
    protected void getImageFile(int mode) {
        String file;
        if(mType == 1008) {
            file = LitNewsMgr.getLocalCacheFileName(mImageUrl);
        } else {
            file = TreasuryMgr.getLocalCacheFileName(mImageUrl);
        }

        File testFile = new File(file);
        if (testFile.exists()) {
            mImageFile = file;
        } else {
            downloadImageFile(mImageUrl, mode);
        }

    }

    protected void downloadImageFile(String url, final int mode) {
        // With no picture URL nothing is downloaded and mImageFile stays empty. hasNoImageFile
        // then returns false, so a share goes ahead without a picture.
        if (TextUtils.isEmpty(url))
            return;
        // Mode -1 is the silent prefetch from onCreate, so no dialog is shown.
        if (mode != -1) {
            showWaitDialog();
        }
        // Derived the same way as in getImageFile, so the next existence check finds the
        // downloaded file.
        String cacheFile;
        if(mType == 1008) {
            cacheFile = LitNewsMgr.getLocalCacheFileName(url);
        } else {
            cacheFile = TreasuryMgr.getLocalCacheFileName(url);
        }
        DownloadUtils.downloadAsync(new DownloadItem(url, cacheFile, false, false, new OnDownloadListener() {
            @Override
            public void onProgress(String url, int read, int total) {

            }

            @Override
            public void onError(String url, String error) {

            }

            @Override
            public void onDownload(final int result, boolean cached, Bitmap bm, String file) {
                // Back on the UI thread the dialog is always hidden. Only result 0 records the
                // cache path and repeats share(mode); a failure leaves mImageFile empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitDialog();
                        if (result == 0) {
                            mImageFile = cacheFile;
                            if (mode != -1) {
                                share(mode);
                            }
                        }
                    }
                });
            }
        }));
    }

    /**
     * Types without their own label, such as 16, fall back to the "news" default.
     */
    protected String getFlurryType() {
        String flurry_type = "news";
        if (mType == 2) {
            flurry_type = "recipe";
        } else if (mType == 0) {
            flurry_type = "article";
        } else if (mType == 1008) {
            flurry_type = "news";
        } else if (mType == 8) {
            flurry_type = "food";
        }
        return flurry_type;
    }

    /**
     * True while the item's picture is still to be downloaded. An item without a picture URL has
     * none to wait for and is shared without it.
     */
    private boolean hasNoImageFile() {

        return TextUtils.isEmpty(mImageFile) && !TextUtils.isEmpty(mImageUrl);
    }

    /**
     * Does nothing while mWebView is null, so it has an effect only once a WebView has been
     * assigned.
     */
    protected void initWebView() {
        if (mWebView == null) {
            return;
        }
        mWebView.setActivity(this);
        mWebView.setPageName(getPageName());
        mWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                // While paused, every URL is left to the WebView and none opens the browser.
                if (mPause) {
                    return false;
                }
                // A URL with "openbrowser=1" is opened in the external browser unless the
                // user is navigating back. The WebView does not load it, because true is returned.
                if (!mGoBack && url.contains("openbrowser=1")) {
                    Utils.openBrowser(WebContentBaseActivity.this, url);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                    return true;
                }
                // After a history back in module-skip mode, except for type 1008, the title is
                // restored from the titles stored by addWebTitles in onReceivedTitle.
                if (mGoBack && mIsModuleSkip && mType != 1008) {
                    if (mTitleBar != null) {
                        mTitleBar.setTitle(getWebTitle(url));
                    }
                }
                // Cleared after any URL that stays in the WebView, so only the first navigation
                // after goBack() counts as a back step.
                mGoBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl bt_url) {
                if (mPause) {
                    return false;
                }
                // App-scheme BTUrl links are handled by loadBTUrl under this page's name. While
                // paused they are not intercepted.
                return loadBTUrl(bt_url, null, 0, getPageName());
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                if (mPause) {
                    return;
                }
                if (mIsModuleSkip && mType != 1008) {
                    if (mTitleBar != null) {
                        // The page's own title is shown and stored for its URL only when the
                        // Intent supplied no title.
                        if (TextUtils.isEmpty(mTitle)) {
                            mTitleBar.setTitle(title);
                            addWebTitles(view.getUrl(), title);
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                if (mPause) {
                    return;
                }
                setWebViewProgress(newProgress);
                // Either full progress or onPageFinished, whichever comes first, stops the
                // pull-refresh bar.
                if (newProgress == 100) {
                    mPageFinished = true;
                    if (mUpdateBar != null) {
                        mUpdateBar.finishRefresh();
                    }
                }
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // The loaded flag is reset before the early return, so it stays accurate even
                // while paused or destroyed.
                view.isLoaded = false;
                if (mDestroy || mPause) {
                    return;
                }

                if (!mGoBack) {
                    // The openbrowser check is repeated at page start, so a URL that starts
                    // loading without going through the override check is still sent to the
                    // browser.
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(WebContentBaseActivity.this, url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                    } else if (BTNetWorkUtils.networkIsAvailable(WebContentBaseActivity.this)) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, true);
                    }
                }

                if (mGoBack && mIsModuleSkip && mType != 1008) {
                    mTitleBar.setTitle(getWebTitle(url));
                }
                mGoBack = false;

            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                view.isLoaded = true;
                // Restores the scroll position only for the initial URL, using the same
                // src-stripped key that onDestroy saves under.
                if (mUrl.equals(url) && null != mWebView) {
                    mWebView.scrollToLastPosition(removeSrcParam(mUrl));
                }
                // Runs before the pause check, so it is called even while paused.
                sendProgressMsgIfNeed();
                if (mPause) {
                    return;
                }
                mPageFinished = true;
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
                mGoBack = false;
                // With history available, the left button becomes a close button; see
                // updateTitleBar.
                updateTitleBar(view.canGoBack());
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mPause) {
                    return;
                }
                try {
                    // Downloads are handed to an external app through ACTION_VIEW. If no app can
                    // handle the URL, the exception is logged and the page stays.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("WebContentBaseActivity", "onDownloadStart: ", e);
                }
                // The same two Utils flags as in the openbrowser paths are set after handing off.
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are handled only when the network is unavailable. Other load errors leave
                // the page as it is.
                if (!BTNetWorkUtils.networkIsAvailable(WebContentBaseActivity.this)) {
                    mPageFinished = true;
                    setEmptyVisible(true, true);
                }
            }
        });

        // Forwards each scroll end to the overridable onScrollEnd hook, passing the four values in
        // the order received.
        mWebView.setOnScrollEndListener(new WebViewEx.OnScrollEndListener() {
            @Override
            public void onScrollEnd(int x, int y, int oldX, int oldY) {
                WebContentBaseActivity.this.onScrollEnd(x, y, oldX, oldY);
            }
        });
    }

    public void loadUrl() {
        // Fetches the share tag with false as the last argument. The reply's "from" flag decides
        // whether a community share follows, and only the tag is stored when it is false.
        mShareTagRequestId = BTEngine.singleton().getCommonMgr()
                .refreshShareTag(mItemId, mSecret, getAdPlaceId(), 1, false);
        if (null != mWebView) {
            if (!TextUtils.isEmpty(mUrl)) {
                mWebView.changeWebMinHeight(mUrl);
                mWebView.loadUrl(mUrl);

            }
        }
    }

    /**
     * The default of 2000 covers types 0 and 1008 and any unlisted type. For example, type 8 gives
     * 2008 and type 16 gives 2003.
     */
    private int getAdPlaceId() {
        int placeId = 2000;
        if (mType == 2) {
            placeId = 2002;
        } else if (mType == 0 || mType == 1008) {
            placeId = 2000;
        } else if (mType == 8) {
            placeId = 2008;
        } else if (mType == 16) {
            placeId = 2003;
        }
        return placeId;
    }

    protected void updateTitleBar(boolean canBack) {
        if (mTitleBar == null) {
            return;
        }
        // With history, left tool 5 shows a close label whose cancel listener leaves the activity
        // through back(); the hardware back key still steps through history. Without history, left
        // tool 1 acts as a plain back button.
        if (canBack) {
            TextView leftTool = (TextView) mTitleBar.setLeftTool(5);
            if (leftTool != null) {
                leftTool.setText(R.string.str_close);
                leftTool.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View whichView) {
                    back();
                }
            });
        } else {
            mTitleBar.setLeftTool(1);
            mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View whichView) {
                    back();
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        this.registerMessageReceiver("/share/tag/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int requestId = b.getInt("requestId", 0);
                // Only the reply matching the outstanding request id is used. Other replies, and
                // any reply once the id has been reset to 0, are ignored.
                if (mShareTagRequestId != 0 && mShareTagRequestId == requestId) {
                    mShareTagRequestId = 0;
                    // When the "from" flag is true, the community share starts as soon as the tag
                    // is stored; otherwise the tag is only cached for a later mode 9 share.
                    boolean start = b.getBoolean("from", false);
                    if (BaseActivity.isMessageOK(msg)) {
                        ShareTagRes res = (ShareTagRes) msg.obj;
                        // A successful reply without a result keeps the previously cached tag.
                        if (res != null) {
                            mShareTag = res.getShareTag();
                        }
                        if (start) {
                            ArrayList<String> list = new ArrayList<>(1);
                            list.add(mImageUrl);
                            ArrayList<String> list_f = new ArrayList<>(1);
                            list_f.add(mImageFile);
                            BTShareUtils.shareToCommunity(WebContentBaseActivity.this, mShareTag, mShareUrl, list, list_f, getFlurryType());
                        }
                    }
                }
            }
        });
    }

    // Strips the "src" query parameter so the scroll cache key ignores the source
    private String removeSrcParam(String url) {
        // An empty or null URL is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A later parameter is removed with its "&": "/p?id=7&src=feed" becomes "/p?id=7". A
        // leading one leaves the "?": "/p?src=feed&id=7" becomes "/p?&id=7".
        if (url.contains("&src=")) {
            url = url.replaceFirst("&src=[^&]*", "");
        } else if (url.contains("?src=")) {
            url = url.replaceFirst("[\\?]src=[^&]*", "?");
        }
        return url;
    }
}
