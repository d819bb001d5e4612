/*
 * Shows one web page in a WebViewEx, either as a post-tag category tab or as a brand-community
 * home tab. The URL comes from the launch arguments, from initCommunityListData, or from one of
 * two server replies delivered through the message looper, and argument and reply URLs are loaded
 * through loadTrackedUrl. pendingRequestId ties a request started by onRefresh or refreshList to
 * its reply and is cleared when the matching reply arrives, so only one request is outstanding at
 * a time. When the root view is reused, reusingView makes setup and the initial load run only
 * once.
 */
package com.dw.btime.community.posttag.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dw.btime.R;
import com.dw.btime.community.my.IMyCommunityInitialData;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.my.OnTabFragmentCallback;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;

import java.util.List;

public class WebFragment extends BaseFragment implements IMyCommunityInitialData,OnTabFragmentCallback,IPostTagFragment {
    private WebViewEx webView;
    private View emptyView, loadingView;
    /**
     * Defaults to 0, the same default used when reading the "uid" argument, so the tag-category
     * variant, which never stores a uid, keeps 0.
     */
    private long uid = 0;
    /**
     * cid, tid and position keep -1 when no argument supplies them; a position of -1 makes the
     * category-reply handler ignore every reply.
     */
    private long cid = -1;
    private long tid = -1;
    private int position = -1;

    /**
     * Zero means no request is outstanding; otherwise it holds the id returned by the community
     * manager, which both reply handlers compare against the reply's "requestId".
     */
    private int pendingRequestId = 0;
    private String url;
    private boolean needBottomMargin;
    /**
     * Set by onCreateView so that onViewCreated and onActivityCreated skip listener wiring and
     * reloading when an existing root view is handed back.
     */
    private boolean reusingView;
    /**
     * Read by the web view through the state callback; set in onResume and flipped by
     * onHiddenChanged.
     */
    private boolean resumed;

    /**
     * 标签分类页
     */
    public static WebFragment newInstance(long tid, long cid, String url, int position){
        // The tag-category variant stores need_bottom_margin as true, so the layout's bottom
        // margin on the web view is kept.
        Bundle bundle = new Bundle();
        bundle.putLong("tid",tid);
        bundle.putLong("cid",cid);
        bundle.putString("url",url);
        bundle.putInt("position",position);
        bundle.putBoolean("need_bottom_margin",true);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 品牌社区首页
     */
    public static WebFragment newInstance(long uid, long cid){
        // The brand variant stores no url, tid or position, so its page must arrive through
        // initCommunityListData or the brand-info reply, and its bottom margin is zeroed in
        // onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putLong("uid",uid);
        bundle.putLong("cid",cid);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A null rootView means a fresh inflate; otherwise the existing view is returned and
        // flagged as reused.
        if (rootView == null) {
            reusingView = false;
            return inflater.inflate(R.layout.fragment_webview, container, false);
        }else{
            reusingView = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!reusingView) {
            webView = (WebViewEx) findViewById(R.id.webview);
            // Lets the web view ask whether this fragment is currently in front.
            webView.setOnWebViewStateCallBack(new WebViewEx.OnWebViewStateCallBack() {
                @Override
                public boolean isResumed() {
                    return resumed;
                }
            });
            webView.setPageName(getPageName());
            webView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                    // Links carrying openbrowser=1 go to the external browser, and returning true
                    // stops the web view from loading them itself.
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(getContext(), url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onReceivedTitle(WebViewEx view, String title) {

                }

                @Override
                public void onProgressChanged(WebViewEx view, int progress) {

                }

                @Override
                public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebViewEx view, String url) {
                    // The loading overlay shown by loadTrackedUrl or showLoadingView stays up
                    // until a page finishes.
                    BTViewUtils.setViewGone(loadingView);
                }

                @Override
                public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl bTUrl) {
                    // App-specific BTUrl links are routed to the fragment's own navigation under
                    // this page name.
                    return loadBTUrl(bTUrl, null, 0, getPageName());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Errors only switch to the empty view when the device is offline; other load
                    // errors leave the page as it is.
                    if(!BTNetWorkUtils.networkIsAvailable(getContext())){
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                    }
                }

            });
            emptyView = findViewById(R.id.empty_view);
            loadingView = findViewById(R.id.view_loading);
            // Touch listeners returning true make the overlays consume touches instead of passing
            // them to the web view beneath.
            BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
            BTViewUtils.setOnTouchListenerReturnTrue(loadingView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!reusingView) {
            // Argument defaults match the field sentinels, so a missing key leaves the same value
            // as an unset field.
            if (getArguments() != null) {
                uid = getArguments().getLong("uid", 0);
                cid = getArguments().getLong("cid", -1);
                tid = getArguments().getLong("tid", -1);
                position = getArguments().getInt("position", -1);
                url = getArguments().getString("url");
                needBottomMargin = getArguments().getBoolean("need_bottom_margin", false);
            }
            // Only the brand variant reaches this; the cast requires the web view's parent to
            // supply MarginLayoutParams.
            if (!needBottomMargin) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                lp.bottomMargin = 0;
                webView.setLayoutParams(lp);
            }
            // Loads whatever URL the arguments supplied; this runs only on a freshly created view.
            loadTrackedUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // toggleWebViewState(false) followed by notifyWebViewState marks the page active again;
        // onHiddenChanged passes true when hidden.
        if(webView != null){
            webView.toggleWebViewState(false);
            webView.notifyWebViewState();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        resumed = !hidden;
        if (webView != null) {
            webView.toggleWebViewState(!resumed);
            webView.notifyWebViewState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible with no URL, the spinner is shown and a brand request is
        // attempted; inside a PostTagHostActivity refreshList requests nothing, so only onRefresh
        // fetches there.
        if(isVisibleToUser){
            if(isListEmpty()){
                showLoadingView();
                refreshList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            webView.onDestroy();
        }
    }



    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the brand home-info reply started by refreshList.
        registerMessageReceiver("/community/brand/user/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long cid = -1;
                int requestId = 0;
                Bundle data = msg.getData();
                if (data != null) {
                    data.getLong("uid", 0);
                    cid = data.getLong("cid", -1);
                    data.getInt("type", -1);
                    requestId = data.getInt("requestId", 0);
                }
                // Replies for another cid are dropped before the request id is checked, so they do
                // not clear pendingRequestId.
                if(cid != getCid()){
                    return;
                }
                // The zero check also drops a repeat reply that arrives after the pending id was
                // already cleared.
                if (requestId != pendingRequestId || pendingRequestId == 0) {
                    return;
                }
                // Cleared before the reply is processed, so refreshList or onRefresh can start a
                // new request whatever the outcome.
                pendingRequestId = 0;
                if (BaseFragment.isMessageOK(msg)) {
                    BrandUserInfoRes res = (BrandUserInfoRes) msg.obj;
                    if (res != null) {
                        List<UserInfoCategory> list = res.getCategoryList();
                        if (list != null && !list.isEmpty()) {
                            for (UserInfoCategory item : list) {
                                // Only categories with this cid and type 6 are used; each one that
                                // matches loads the data of its first item, so with two matches
                                // the later one's URL is the one finally loaded.
                                if(item == null || item.getCid() == null || item.getCid().longValue() != getCid() || item.getType() == null || item.getType().intValue() != getType()){
                                    continue;
                                }
                                ItemDataList dataList = item.getItemDataList();
                                if(dataList != null ){
                                    List<MItemData> itemList = dataList.getList();
                                    if(itemList != null && itemList.size() > 0){
                                        url = itemList.get(0).getData();
                                        loadTrackedUrl();
                                    }else{
                                        // A successful reply without content shows the empty view
                                        // with its last flag false; failed replies and offline
                                        // loads pass true.
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                    }
                                }else{
                                    BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                }

                            }
                        } else {
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    }else {
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                    }
                } else {
                    BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                }
            }
        });
        // Handles the tag-category reply started by onRefresh; it also requires matching cid and
        // position, and a negative position, as in the brand variant, rejects every reply.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long cid = data.getLong("cid");
                int position = data.getInt("position", -1);
                if(pendingRequestId == 0 || pendingRequestId != requestId || cid != WebFragment.this.cid ||
                        WebFragment.this.position != position || WebFragment.this.position < 0){
                    return;
                }
                pendingRequestId = 0;
                //获取svr数据后停止刷新动画
                PostTagHostActivity parentActivity =  getPostTagHostActivity();
                if(null != parentActivity){
                    parentActivity.stopRefreshAnimation();
                }
                if(BaseFragment.isMessageOK(msg)){
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes)msg.obj;
                    if(null != res){
                        List<PostTagCategory> list = res.getList();
                        if(null != list && !list.isEmpty()){
                            PostTagCategory category = list.get(0);
                            // Only the first category is examined, and it must be type 6 with a
                            // first item of type 11; other types leave the current page and views
                            // unchanged.
                            if(category.getType() != null && category.getType() == 6){
                                ItemDataList itemDataList = category.getItemDataList();
                                if(null != itemDataList){
                                    List<MItemData> mList = itemDataList.getList();
                                    if(null != mList && !mList.isEmpty()){
                                        MItemData itemData = mList.get(0);
                                        if(itemData != null && itemData.getType() == 11){
                                            url = itemData.getData();
                                            loadTrackedUrl();
                                        }
                                    }
                                }else{
                                    BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                }

                            }
                        }else{
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    }else{
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                    }
                }else{
                    BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                }
            }
        });

    }

    private void loadTrackedUrl(){
        // The result is written back into url, so later reloads and isContentEmpty see the tracked
        // URL.
        url = Utils.addTrackIdToURL(getContext(), url);
        // When offline nothing is loaded and the empty view appears with its last flag true.
        if (BTNetWorkUtils.networkIsAvailable(getContext())) {
            BTViewUtils.setViewVisible(loadingView);
            webView.loadUrl(url);
        } else {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
        }
    }

    /**
     * 内容是否为空标志
     */
    @Override
    public boolean isContentEmpty(){
        // Null and empty URLs both count as empty.
        return TextUtils.isEmpty(url);
    }

    @Override
    public boolean onRefresh(){
        // Only one category request runs at a time; returns false while one is pending, otherwise
        // starts it with tid, cid and position and zeros for the remaining arguments.
        if( pendingRequestId ==0 ){
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagCategoryData(tid, cid, position, 0L, 0, 0l);
            return true;
        }
        return false;
    }

    /**
     * 开启转圈
     */
    @Override
    public void showLoadingView(){
        BTViewUtils.setViewVisible(loadingView);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public long getCid(){
        return cid;
    }

    @Override
    public int getType(){
        // Fixed at 6, the category type both reply handlers accept and the type sent with the
        // brand request.
        return 6;
    }

    @Override
    public void initCommunityListData(ItemDataList list, boolean b) {
        // Stores the first item's data as the URL only when that item is type 11; it does not load
        // it, so the page appears on the next load.
        if(null == list){
            return ;
        }
        List<MItemData> itemList = list.getList();
        if(itemList != null && !itemList.isEmpty()){
            MItemData itemData = itemList.get(0);
            if(itemData != null && itemData.getType() == 11){
                url = itemData.getData();
            }
        }
    }

    @Override
    public boolean isListEmpty() {
        // Same test as isContentEmpty; setUserVisibleHint uses it to decide whether to fetch.
        return TextUtils.isEmpty(url);
    }

    @Override
    public void refreshList() {
        // Only inside MyCommunityActivity is a brand request sent; its id replaces any pending
        // one, so an earlier reply then fails the id check.
        if(getActivity() instanceof MyCommunityActivity){
            pendingRequestId = BTEngine.singleton().getCommunityMgr().requestCommunityBrandUserHomeInfo(uid, getCid(), getType());
        }

    }
    private PostTagHostActivity getPostTagHostActivity(){
        Context context =  getContext();
        // Returns null in other hosts, such as MyCommunityActivity, so callers must check before
        // stopping the animation.
        if(context instanceof PostTagHostActivity){
            return (PostTagHostActivity)context;
        }
        return null;
    }

}
