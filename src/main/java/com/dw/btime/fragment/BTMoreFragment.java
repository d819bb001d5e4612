/*
 * Builds the "mine" tab screen: a recycler list whose first row is the user profile item, followed
 * by button and divider rows built from button group DTOs. onCreateView inflates the layout once
 * and reuses it on later calls. onViewCreated attaches the layout manager, and onActivityCreated
 * creates the item list and adapter, wires click handling, then fills the rows through
 * loadButtonGroups. On resume, and only while this tab is the active one, it refreshes the profile
 * row and recomputes switch-driven button visibility; it also requests a fresh profile when more
 * than five minutes have passed since the stored update time. Replies for the profile and
 * bound-device requests arrive through registered message receivers and are matched against stored
 * request ids, which drop back to zero once handled.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.FavoriteItemActivity;
import com.dw.btime.Feedback;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.MyCourseActivity;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.QRCodeMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.fragment.helper.BTMoreHelper;
import com.dw.btime.fragment.more.BTMoreItemAdapter;
import com.dw.btime.hardware.HdChooseDeviceActivity;
import com.dw.btime.hardware.HdHomeActivity;
import com.dw.btime.hardware.IHDConst;
import com.dw.btime.mall.MallCouponTabActivity;
import com.dw.btime.mall.MallCrazyBuyTagActivity;
import com.dw.btime.mall.MallMyOrderListActivity;
import com.dw.btime.mall.MallRecommListActivity;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTMoreFragment extends BaseFragment {
    /**
     * Line under the title bar; it starts hidden and is shown or hidden by the scroll listener as
     * the list moves.
     */
    private View bottomLineView;
    private TitleBarV1 titleBar;
    private ImageView scanImage;
    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    private BTMoreItemAdapter adapter;
    private List<BaseItem> items;
    /**
     * Id of the pending profile request, or zero when none is pending. onResume only issues a new
     * request while this is zero. The profile receiver and onDestroy reset it.
     */
    private int profileRequestId = 0;

    /**
     * Nonzero while a bound-device query started from a button click is pending. It blocks repeat
     * queries and is cleared by the reply handler or by cancelling the waiting dialog.
     */
    private int bindRequestId;

    private BTWaittingDialog waitingDialog;

    /**
     * Static and shared across instances. loadButtonGroups fills it with local defaults when it is
     * null or empty, and hasButtonType and hasGroupButton read it.
     */
    public static List<SelfButtonGroupDTO> groupDTOS;
    private BTMoreHelper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and its title bar set up only on the first call; later calls
        // detach the cached view from its old parent and return it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.more_activity, container, false);
            titleBar = (TitleBarV1) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarLinearParams(titleBar);
            bottomLineView =  findViewById(R.id.bottom_line_view);
            BtBottomLineHelper.initTitleBarBottomLineGone(bottomLineView);
            titleBar.setTitleText(R.string.mine);
            scanImage = titleBar.addLeftImage(R.drawable.ic_titlebarv1_scan);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    startActivity(new Intent(getActivity(), QRCodeScanActivity.class));
                }
            });
            // onFontChanged only updates items once both the adapter and the item list exist.
            if (BTEngine.singleton().getConfig().isLargeFont()) {
                onFontChanged();
                BTLog.d("BTMoreFragment", "onFontChanged");
            }
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById here searches the root view returned by onCreateView, so it must run after
        // that method.
        recyclerView = (RecyclerListView)findViewById(R.id.more_list_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts with only the profile row (itemType 0) at index 0. refreshUserInfoItem
        // depends on it staying first, and loadButtonGroups adds the button rows after it.
        items = new ArrayList<>();
        items.add(new BTMoreItemAdapter.UserInfoItem(0, null));
        // Adapter subclass that supplies the row-level callbacks. Each one opens a screen and logs
        // a click event.
        adapter = new BTMoreItemAdapter(recyclerView) {

            @Override
            public void onUserInfoClick() {
                Flurry.logEvent("Open More UserInfo");
                Intent intent = new Intent(BTMoreFragment.this.getActivity(), PersonInfo.class);
                intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                // Request code 43 makes onActivityResult refresh the profile row when the screen
                // returns RESULT_OK.
                BTMoreFragment.this.startActivityForResult(intent, 43);
                trackClick("user_info");
            }

            @Override
            public void onAddBabyClick() {
                Flurry.logEvent("Open More Add");
                // getTabActivity can be null when the fragment is not hosted by the tab activity,
                // so the create-baby flow is skipped then.
                if (BTMoreFragment.this.getTabActivity() != null) {
                    BTMoreFragment.this.getTabActivity().toCreatebaby(true);
                }
                trackClick("add_baby");
            }

            @Override
            public void onFeedBackClick() {
                Flurry.logEvent("Open Feedback");
                Intent intent = new Intent(BTMoreFragment.this.getActivity(), Feedback.class);
                BTMoreFragment.this.startActivity(intent);
                trackClick("feed_back");
            }

            @Override
            public void onSettingClick() {
                Flurry.logEvent("Open More Setting");
                Intent intent = new Intent(BTMoreFragment.this.getActivity(), Setting.class);
                // Request code 24 is likewise matched in onActivityResult to refresh the profile
                // row on RESULT_OK.
                BTMoreFragment.this.startActivityForResult(intent, 24);
                trackClick("setting");
            }

            @Override
            public void onMemberTagClick() {
                // The fixed in-app URL is parsed first. If parsing returns null, the same string
                // is passed as the webview_url extra to the Help screen with title type 1.
                BTUrl btUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model" +
                        "%2522%253A%2522membership_center%2522%257D");
                if (btUrl != null) {
                    BTMoreFragment.this.loadBTUrl(btUrl, null, 1, BTMoreFragment.this.getPageName());
                } else {
                    Intent vipCenterIntent = new Intent(BTMoreFragment.this.getActivity(), Help.class);
                    vipCenterIntent.putExtra("webview_url",
                            "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                    vipCenterIntent.putExtra("webview_title_type", 1);
                    BTMoreFragment.this.startActivity(vipCenterIntent);
                }
                trackClick("vip_center");
            }
        };
        adapter.setItems(items);
        // Only BTMoreButtonItem rows react to clicks. Local buttons go to handleButtonClick by
        // type, and cloud buttons open their own url with a few special types handled first.
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against clicks that arrive with a stale or out-of-range position.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem baseItem = items.get(position);
                if (baseItem == null || !(baseItem instanceof BTMoreItemAdapter.BTMoreButtonItem)) {
                    return;
                }
                BTMoreItemAdapter.BTMoreButtonItem buttonItem = (BTMoreItemAdapter.BTMoreButtonItem) baseItem;
                int type = buttonItem.buttonType;
                if (buttonItem.isLocal) {
                    handleButtonClick(type);
                } else {
                    // For a cloud button of type 1008, the cloud time is copied into the local
                    // time before the url opens. For example, a cloud time of 500 makes the local
                    // time 500 as well. handleButtonClick does the same for the local 1008 button.
                    if (type == 1008) {
                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                        spMgr.setMineRecommGiftLocaleTime(spMgr.getMineRecommGiftCloudTime());
                    } else if (type == -1000) {
                        boolean isOperator = Utils.isOperator();
                        if (isOperator) {
                            showOperatorTagDialog();
                        }
                        return;
                    } else if (type == 1011) {
                        String guideUrl = buttonItem.url;
                        IHDConst.S_H5_GUIDE_QBB6_URL = guideUrl;
                        if (bindRequestId == 0) {
                            bindRequestId = BTEngine.singleton().getHdMgr().getBindDevices(false);
                            showWaitingDialog();
                        }
                        AliAnalytics.logEventV3("Mine", "More", "Click", buttonItem.logTrackInfo, null);
                        return;
                    }
                    // All remaining cloud types open their url and log the click with the button's
                    // track info.
                    onQbb6Click(buttonItem.url);
                    AliAnalytics.logEventV3("Mine", "More", "Click", buttonItem.logTrackInfo, null);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // On every scroll the bottom line is shown or hidden based on the list's scroll position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                BtBottomLineHelper.displayTitleBarBottomLine(recyclerView, bottomLineView);
            }
        });
        // This runs after the adapter already holds the items, so the rows built by the helper
        // appear once loadButtonGroups calls notifyDataSetChanged.
        loadButtonGroups();
    }

    /**
     * Returns false when the fragment is not attached to the tab activity, so onResume then skips
     * all refresh work.
     */
    private boolean isMoreTabActive() {
        return getTabActivity() != null && getTabActivity().isMoreTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment can be resumed while another tab is showing; refresh work waits until this
        // tab is the one on screen.
        if (!isMoreTabActive()) {
            return;
        }
        // The scan icon added in onCreateView follows the QR code switch on every resume.
        scanImage.setVisibility(BtimeSwitcher.isQRCodeOPen() ? View.VISIBLE : View.GONE);
        refreshUserInfoItem(false);
        updateButtonsVisible();
        // Example: with the last update stored six minutes ago, the elapsed time is 360000 ms,
        // which is over 300000, so a request is sent. At two minutes (120000 ms) none is sent, and
        // none is sent while an earlier request is still pending.
        if (profileRequestId == 0) {
            long time = System.currentTimeMillis() - BTEngine.singleton().getSpMgr().getUpdateUserDataTime();
            if(time > 300000){//间隔超过5分钟更新
                UserMgr userMgr = BTEngine.singleton().getUserMgr();
                profileRequestId = userMgr.getProfile(userMgr.getUID(), true);
            }
        }
        // Redraws every row after refreshUserInfoItem and updateButtonsVisible changed items in
        // place, but only once group data exists.
        if(groupDTOS != null && items != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the profile row in place from UserMgr and Config. With notify true, only row 0 is
     * redrawn; onResume passes false and relies on its own full redraw.
     */
    private void refreshUserInfoItem(boolean notify) {
        if (adapter == null || items == null || items.isEmpty()) {
            return;
        }
        BaseItem item = items.get(0);
        // Returns early unless row 0 is the profile item, since the cast below depends on that.
        if (item.itemType != 0 || !(item instanceof BTMoreItemAdapter.UserInfoItem)) {
            return;
        }
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        BTMoreItemAdapter.UserInfoItem userInfoItem = (BTMoreItemAdapter.UserInfoItem) item;
        userInfoItem.mUserData = userMgr.getMyUserData();
        Config config = BTEngine.singleton().getConfig();
        boolean hasNewVersion = Utils.hasNewVersion(getActivity());
        // The settings tip shows when a new version exists, or when no phone is bound, the bind
        // prompt config flag is false and the come count is at least 7. Example: unbound, flag
        // false and count 7 gives true; count 6 gives false unless a new version exists.
        userInfoItem.mSettingTipVisible = hasNewVersion || (!Utils.isPhoneBinded() && !config.isConfigPhoneBindShow() && config.getComeTimes() >= 7);
        if (notify) {
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 43) {
            refreshUserInfoItem(true);
        } else if (requestCode == 24) {
            refreshUserInfoItem(true);
        } else if (requestCode == 189) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The scanned text is read from the extras, defaulting to empty, then shown as
                    // a toast and handed to QRCodeMgr.decodeUrl.
                    String resultUrl = bundle.getString("qrcode_result_url", "");
                    Toast.makeText(getBTActivity(), resultUrl, Toast.LENGTH_SHORT).show();
                    QRCodeMgr.DecodeQRCodeCallback callback = new QRCodeMgr.DecodeQRCodeCallback() {
                        @Override
                        public void handleBTUrl(BTUrl btUrl) {

                        }

                        @Override
                        public void handleStringUrl(String strUrl) {

                        }
                    };
                    QRCodeMgr qrCodeMgr = BTEngine.singleton().getQRCodeMgr();
                    qrCodeMgr.decodeUrl(resultUrl, callback);

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding profile request through UserMgr and clears the id when the
        // fragment is destroyed.
        if (profileRequestId != 0) {
            BTEngine.singleton().getUserMgr().cancelRequest(profileRequestId);
            profileRequestId = 0;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles profile replies. The tracked id is cleared before the resumed check, so a reply
        // that arrives in the background still lets the next onResume issue a new request.
        registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Messages without a request id are ignored entirely.
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == profileRequestId) {
                    profileRequestId = 0;
                }
                // Replies that arrive while the fragment is not resumed clear the id but leave the
                // row untouched; the next onResume rereads the user data anyway.
                if (!isResumed()) {
                    return;
                }
                long uid = bundle.getLong("uid", -1);
                UserMgr userMgr = BTEngine.singleton().getUserMgr();
                // Only a reply for the signed-in user refreshes the row, even when its request id
                // differs from profileRequestId.
                if (uid <= 0 || uid != userMgr.getUID()) {
                    return;
                }
                boolean success = isMessageOK(msg);
                if (success) {
                    refreshUserInfoItem(true);
                }
            }
        });
        // Handles bound-device replies. The waiting dialog is dismissed for any reply, including
        // ones for other requests.
        registerMessageReceiver("/hd/bind/devices/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                dismissWaitingDialog();

                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0)
                    return;

                // Only the reply to the query started from the 1011 button acts further. A
                // cancelled query has its id cleared, so its late reply is ignored here.
                if (requestId == bindRequestId) {
                    bindRequestId = 0;
                    if (isMessageError(message)) {
                        CommonUI.showTipInfo(getActivity(), R.string.str_net_not_avaliable);
                        return;
                    }

                    HDBindInfoDetailRes detailRes = (HDBindInfoDetailRes) message.obj;
                    if (detailRes == null) {
                        return;
                    }
                    List<HDBindInfo> bindInfoList = detailRes.getList();
                    // No bound devices leads to a guide page: a fixed web page when no guide url
                    // was stored, otherwise the stored url. One device opens its home screen, and
                    // two or more open the device chooser.
                    if (bindInfoList == null || bindInfoList.size() == 0) {
                        if (TextUtils.isEmpty(IHDConst.S_H5_GUIDE_QBB6_URL)) {
                            Intent intent = new Intent(getActivity(), Help.class);
                            intent.putExtra("webview_url", "https://www.qbb6.com/common/staticPage/littleBuddy");
                            intent.putExtra("webview_title_type", 1);
                            intent.putExtra("allow_destroy", true);
                            startActivity(intent);
                        } else {
                            onQbb6Click(IHDConst.S_H5_GUIDE_QBB6_URL);
                        }
                    } else if (bindInfoList.size() == 1) {
                        if (bindInfoList.get(0) != null) {
                            HdHomeActivity.startHDHomeActivity(getActivity(), bindInfoList.get(0).getDeviceId());
                        }
                    } else {
                        HdChooseDeviceActivity.startActivity(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Public hook that redraws every row, for example after counts shown by the adapter change.
     */
    public void syncMoreCount() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches clicks on local button rows by type, and does nothing when the fragment has no
     * activity.
     */
    private void handleButtonClick(int buttonTye) {
        if (getActivity() == null) {
            return;
        }
        // The operator entry is checked again at click time, so non-operators get no response.
        if (buttonTye == -1000) {
            boolean isOperator = Utils.isOperator();
            if (isOperator) {
                showOperatorTagDialog();
            }
            return;
        }

        // One intent variable is reused by the cases that open a single activity directly.
        Intent intent = null;
        switch (buttonTye) {
            case 1001:
                // Same member-center flow as onMemberTagClick: a parsed in-app URL, with a Help
                // screen fallback when parsing fails.
                BTUrl btUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model" +
                        "%2522%253A%2522membership_center%2522%257D");
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, getPageName());
                } else {
                    Intent vipCenterIntent = new Intent(getActivity(), Help.class);
                    vipCenterIntent.putExtra("webview_url",
                            "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
                    vipCenterIntent.putExtra("webview_title_type", 1);
                    startActivity(vipCenterIntent);
                }
                trackClick("vip_center");
                break;
            case 1002:
                Intent integralIntent = new Intent(getActivity(), Help.class);
                // The Help screen is opened by action code 1010 instead of a url.
                integralIntent.putExtra("webview_action", 1010);
                startActivity(integralIntent);
                Flurry.logEvent("Open Integral");
                trackClick("my_bean");
                break;
            case 1003:
                Flurry.logEvent("Open More Mamiyin");
                intent = new Intent(getActivity(), MallRecommListActivity.class);
                startActivity(intent);
                trackClick("mamiyin");
                break;
            case 1004:
                Flurry.logEvent("Open More Order");
                intent = new Intent(getActivity(), MallMyOrderListActivity.class);
                startActivity(intent);
                trackClick("my_order");
                break;
            case 1005:
                Flurry.logEvent("Open More Coupon");
                intent = new Intent(getActivity(), MallCouponTabActivity.class);
                startActivity(intent);
                trackClick("coupon");
                break;
            case 1006:
                intent = new Intent(getActivity(), MyCourseActivity.class);
                startActivity(intent);
                trackClick("my_lesson");
                break;
            case 1007:
                Flurry.logEvent("Open More Collect");
                intent = new Intent(getActivity(), FavoriteItemActivity.class);
                startActivity(intent);
                trackClick("collection");
                break;
            case 1008:
                // Opens the recommendation page the same way, then copies the cloud time into the
                // local time, matching the cloud 1008 path.
                btUrl = BTUrl.parser("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522recommend_for_gift%2522%257D");
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, getPageName());
                } else {
                    Intent giftIntent = new Intent(getActivity(), Help.class);
                    giftIntent.putExtra("webview_url",
                            "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522recommend_for_gift%2522%257D");
                    giftIntent.putExtra("webview_title_type", 1);
                    startActivity(giftIntent);
                }
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                spMgr.setMineRecommGiftLocaleTime(spMgr.getMineRecommGiftCloudTime());
                trackClick("my_recommend");
                // Types with no case above fall through the switch without any action.
                break;
        }
    }

    /**
     * Logs a click with the given label under the "Type" key, using this page's name "More".
     */
    private void trackClick(String type) {
        HashMap<String, String> param = new HashMap<>();
        param.put("Type", type);
        AliAnalytics.logEventV3("Mine", getPageName(),
                "Click", null, param);
    }

    @Override
    public void onFontChanged() {
        // Casts by itemType: 0 is treated as UserInfoItem and 1 as BTMoreButtonItem, and divider
        // rows are left alone. The casts assume each itemType matches its item class.
        if (adapter != null && items != null) {
            Config config = BTEngine.singleton().getConfig();
            for (BaseItem item : items) {
                if (item.itemType == 0) {
                    ((BTMoreItemAdapter.UserInfoItem)item).isLargeFont = config.isLargeFont();
                } else if (item.itemType == 1) {
                    ((BTMoreItemAdapter.BTMoreButtonItem) item).isLargeFont = config.isLargeFont();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recomputes visibility for local button rows of types 1001, 1002, 1003, -1000 and 1008 from
     * their switches, then adjusts the dividers beside each one. Cloud buttons and other local
     * types keep their current visibility.
     */
    private void updateButtonsVisible() {
        if (items != null) {
            // index only records the current row for updateDividerVisibility; it has no role after
            // the loop.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem.itemType == 1 && baseItem instanceof BTMoreItemAdapter.BTMoreButtonItem) {
                    BTMoreItemAdapter.BTMoreButtonItem buttonItem = (BTMoreItemAdapter.BTMoreButtonItem) baseItem;
                    if (buttonItem.isLocal) {
                        int type = buttonItem.buttonType;
                        if (type == 1001) {
                            buttonItem.visible = BtimeSwitcher.isUserMemberShip();
                            index = i;
                            updateDividerVisibility(items, index, buttonItem.visible);
                        } else if (type == 1002) {
                            buttonItem.visible = BtimeSwitcher.isIntegralOpen();
                            index = i;
                            updateDividerVisibility(items, index, buttonItem.visible);
                        } else if (type == 1003) {
                            buttonItem.visible = BtimeSwitcher.isMallSaleOpen("mall.mamiyin.v4");
                            index = i;
                            updateDividerVisibility(items, index, buttonItem.visible);
                        } else if (type == -1000) {
                            buttonItem.visible = Utils.isOperator();
                            index = i;
                            updateDividerVisibility(items, index, buttonItem.visible);
                        } else if (type == 1008) {
                            buttonItem.visible = BtimeSwitcher.isRecommendOpen();
                            index = i;
                            updateDividerVisibility(items, index, buttonItem.visible);
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows or hides the divider rows (itemType 2, 3 or 4) next to the button at buttonIndex. Both
     * neighbor indexes are bounds-checked, so a button at index 0 or at the end only touches its
     * existing side.
     */
    private void updateDividerVisibility(List<BaseItem> items, int buttonIndex, boolean visible) {
        if (items == null) {
            return;
        }
        int up = buttonIndex - 1;
        int down = buttonIndex + 1;
        boolean hasDivider = false;
        if (visible) {
            // When the button is visible, a divider above of type 2, 3 or 4 is shown, and a
            // divider below of type 2 or 3 is shown.
            if (up >= 0  && up < items.size()) {
                BaseItem baseItem = items.get(up);
                if (baseItem.itemType == 2) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = visible;
                } else if (baseItem.itemType == 3){
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = visible;
                } else if (baseItem.itemType == 4) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = visible;
                }
            }
            if (down >= 0 && down < items.size()) {
                BaseItem baseItem = items.get(down);
                if (baseItem.itemType == 2) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = visible;
                } else if (baseItem.itemType == 3) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = visible;
                }
            }
        } else {
            // When the button is hidden, the row below decides: type 4 is hidden, type 3 is
            // hidden, and type 2 is forced visible. hasDivider becomes true for types 4 and 2.
            if (down >= 0 && down < items.size()) {
                BaseItem baseItem = items.get(down);
                if (baseItem.itemType == 4) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = false;
                    hasDivider = true;
                } else if (baseItem.itemType == 3) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = false;
                    hasDivider = false;
                } else if (baseItem.itemType == 2) {
                    ((BTMoreItemAdapter.DividerItem)baseItem).visible = true;
                    hasDivider = true;
                }
            }
            // Example: the button at 5 is hidden, row 6 is type 2 and row 4 is type 2. Row 6
            // becomes visible and row 4 is hidden. If row 6 were type 3, row 4 would stay
            // unchanged.
            if (hasDivider) {
                if (up >= 0 && up < items.size()) {
                    BaseItem baseItem = items.get(up);
                    if (baseItem.itemType == 2 && baseItem instanceof  BTMoreItemAdapter.DividerItem) {
                        ((BTMoreItemAdapter.DividerItem)baseItem).visible = false;
                    }
                }
            }
        }
    }

    /**
     * Creates the helper on first use, falls back to the helper's local button groups when
     * groupDTOS is null or empty, then appends the rows built from the groups to items.
     */
    private void loadButtonGroups() {
        if(helper == null){
            helper = new BTMoreHelper();
        }
        if(groupDTOS == null || groupDTOS.isEmpty()){
            groupDTOS = helper.initLocalButtonDTOS(getContext());
        }
        // Recreates the list with the profile row when it is missing, so the profile item is still
        // first, and hands the new list to the adapter.
        if(items == null){
            items = new ArrayList<>();
            items.add(new BTMoreItemAdapter.UserInfoItem(0, null));
            if(adapter != null) {
                adapter.setItems(items);
            }
        }
        helper.buildCloudButtonGroups(items,groupDTOS);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "More";
    }

    /**
     * Scans every group and button for a matching type, skipping null groups, empty lists and null
     * types; it returns false before any groups are loaded. The null check is needed because
     * comparing the boxed type with an int unboxes it.
     */
    public static boolean hasButtonType(int buttonType){
        if(groupDTOS == null || groupDTOS.isEmpty()){
            return false;
        }
        for(SelfButtonGroupDTO groupDTO:groupDTOS){
            if(groupDTO == null){
                continue;
            }
            List<SelfButtonDTO> buttonDTOS = groupDTO.getButtonDTOS();
            if(buttonDTOS == null || buttonDTOS.isEmpty()){
                continue;
            }
            for(SelfButtonDTO buttonDTO:buttonDTOS){
                if(buttonDTO == null || buttonDTO.getButtonType() == null){
                    continue;
                }
                if(buttonDTO.getButtonType() == buttonType){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once groupDTOS holds at least one group, whether it came from the local defaults or
     * elsewhere.
     */
    public static boolean hasGroupButton(){
        return (groupDTOS != null && !groupDTOS.isEmpty());
    }

    /**
     * Shows a dialog with id and name fields; OK opens the tag screen in operator mode. An empty
     * id shows a tip instead.
     */
    private void showOperatorTagDialog() {
        if (getActivity() == null) {
            return;
        }
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_cate_entry, null);
        final EditText cidText = (EditText) customView.findViewById(R.id.et_cid);
        final EditText nameText = (EditText) customView.findViewById(R.id.et_name);
        BTDialog.showCommonDialog(getActivity(), R.string.str_prompt, 0, customView, true,
                R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                String cid = cidText.getText().toString();
                String title = nameText.getText().toString();
                if (TextUtils.isEmpty(cid)) {
                    CommonUI.showTipInfo(getActivity(), R.string.ip_empty);
                    return;
                }
                // Long.valueOf throws on non-numeric input such as "12a"; the exception is caught
                // and printed, and no screen opens.
                try {
                    Intent intent = new Intent(getActivity(), MallCrazyBuyTagActivity.class);
                    intent.putExtra("id", Long.valueOf(cid));
                    intent.putExtra("title", title);
                    intent.putExtra("operator", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Replaces any existing dialog before showing a new one, so only one is referenced at a time.
     */
    private void showWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
        waitingDialog = new BTWaittingDialog(getActivity(), true, null);
        waitingDialog.updateTitleVisible(View.GONE);
        waitingDialog.showWaittingDialog();
        // Cancelling clears bindRequestId so the next button click can start a new query; a late
        // reply then only dismisses the dialog.
        waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                bindRequestId = 0;
            }
        });
    }

    /**
     * Hides and drops the dialog if present, so calling it when none is shown does nothing.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.hideWaittingDialog();
            waitingDialog = null;
        }
    }

}
