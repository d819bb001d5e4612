/*
 * Shows the photos of one activity in a swipeable large view and lets the user share, save, edit,
 * favor, fetch the original of, or delete the current photo. The activity is either a baby
 * timeline activity or a class activity, chosen by the from_lit_class extra, and most methods
 * branch on that flag to pick the matching manager. onCreate reads the owner id, activity id,
 * permissions and an item id list that runs parallel to the pager pages; getCurrentItemId maps the
 * selected page to its item id for every manager call. A long press builds or refreshes the action
 * bar, and its clicks land in onVideoAction. Results of favor, delete and edit requests arrive
 * later through message receivers, which use the waitingActivityUpdate and pendingDelete flags to
 * choose between reloading all items and dropping the current page.
 */
package com.dw.btime.media.largeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AddShareRecorder;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.ParentAstBabyList;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.VideoActionBar;
import com.dw.btime.view.dialog.BTDialog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class ShareLargeViewActivity extends BaseLargeViewActivity implements
        VideoActionBar.OnShowActionBarListener,
        VideoActionBar.OnVideoActionBarClickListener {
    /**
     * Baby-side activity manager, fetched once in the constructor and used for baby favor calls
     * and activity lookups.
     */
    private ActivityMgr activityMgr;
    private VideoActionBar actionBar;
    /**
     * Set from the helper's return value when an edit request starts (onEditPhoto, rollback in
     * onActivityResult). While true, a matching update message reloads the items instead of
     * deleting a page; every update message clears it, whether it succeeds, fails or belongs to
     * another activity.
     */
    private boolean waitingActivityUpdate = false;
    /**
     * Owner id for the baby branch; 0 when the extra is missing.
     */
    private long babyId = 0;
    /**
     * Activity id; the update and new-activity receivers swap it for the bundle's actid when the
     * bundle's lactid equals the current value.
     */
    private long actId = 0;
    /**
     * Permissions from the intent extras; the update and new-activity receivers recompute them
     * from the refreshed activity.
     */
    private boolean allowDelete;
    private boolean allowFavor;
    /**
     * Item ids by page index, kept parallel to mGsonList; removeCurrentItem removes the same index
     * from both, and refreshActivityItems rebuilds both together.
     */
    private ArrayList<Long> itemIdList;
    /**
     * Selects the class branch; litClassId is only read when this is true.
     */
    private boolean fromLitClass = false;
    private long litClassId = 0;

    /**
     * Set only when a delete request was accepted, then consumed by the first successful matching
     * update message (or by the pregnant-data update), which removes the current page.
     */
    private boolean pendingDelete = false;

    /**
     * Runs before onCreate, so activityMgr is ready for any later callback.
     */
    public ShareLargeViewActivity() {
        activityMgr = BTEngine.singleton().getActivityMgr();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Weibo share handler is set up here and released in onDestroy, so both calls stay
        // paired with the activity's lifetime.
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);

        // Missing extras fall back to 0 or false; the baby branch and the class branch each rely
        // only on their own id.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        babyId = getIntent().getLongExtra("bid", 0);
        actId = getIntent().getLongExtra("actId", 0);
        allowDelete = getIntent().getBooleanExtra("allow_delete", false);
        allowFavor = getIntent().getBooleanExtra("allow_favor", false);
        // May be null when the extra is absent; getCurrentItemId then returns 0 for every page.
        itemIdList = (ArrayList<Long>) getIntent().getSerializableExtra("item_id_list");
    }

    @Override
    protected void onImageViewClick() {
        // A single tap closes the viewer.
        back();
    }

    @Override
    protected void onImageViewLongClick() {
        // A long press shows the action bar for the page on screen, using the current permission
        // flags.
        updateActionBar(allowDelete, allowFavor, (FileData) getCurrentFileData());
    }

    @Override
    public void onShow() {
        // While the bar is visible the page indicator is hidden, and onHide restores it.
        changeIndicatorState(false);
    }

    @Override
    public void onHide() {
        changeIndicatorState(true);
    }

    @Override
    public void onVideoAction(int actionType) {
        // Every action is refused while the current item still reports local, with a toast
        // instead.
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        String sns = null;
        Activity litActivity = null;
        com.dw.btime.dto.activity.Activity act = null;
        String webUrl = null;
        boolean isTypeLocation = false;
        boolean isTypeVoice = false;

        // The owner's name becomes the share title; it stays empty when the class or baby is not
        // found.
        String title = "";
        String desc = null;

        // Share context comes from the class manager or the baby manager; title, desc and webUrl
        // feed the share cases and the share log below.
        if (fromLitClass) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            litActivity = litClassMgr.findActivity(litClassId, actId);
            LitClass litc = litClassMgr.getLitClass(litClassId);
            if (litc != null) {
                title = litc.getName();
            }
            if (litActivity != null) {
                desc = litActivity.getLogTrackInfo();
                webUrl = Utils.getLitActiUrl(litActivity);
                // These flags come from counts of item types 3 and 4 in the class activity and are
                // passed only to the class Weibo share.
                isTypeVoice = Utils.getlitActiItemCount(litActivity.getItemList(), 3) > 0;
                isTypeLocation = Utils.getlitActiItemCount(litActivity.getItemList(), 4) > 0;
            }
        } else {
            act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (babyData != null) {
                title = babyData.getNickName();
            }
            webUrl = Utils.getActiUrl(act);
            if (act != null) {
                desc = act.getLogTrackInfo();
            }
        }
        // Only share cases set sns; save, delete, edit, original and favor leave it null, so the
        // log at the end of the method skips them.
        switch (actionType) {
            case 11:
                sns = "Sns_Type_Timeline";
                // Timeline share first asks the user to pick a baby under request 186;
                // onActivityResult then opens the share recorder with that baby.
                Intent intent = new Intent(this, ParentAstBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, 186);
                break;
            case 0:
                sns = "Sns_Type_Wechat";
                // The two WeChat cases send the same cached file and title and differ only in the
                // int argument, 0 here and 1 in case 1.
                BTEngine.singleton().getAgencySNS().sendMessageToWX(title, "", getCurrentItem().cachedFile, "", 0,
                        "activity");
                break;
            case 1:
                sns = "Sns_Type_Wechat_Quan";
                BTEngine.singleton().getAgencySNS().sendMessageToWX(title, "", getCurrentItem().cachedFile, "", 1,
                        "activity");
                break;
            case 101:
                // Saving passes the item's local flag and file data, and logs the download only
                // when an item exists.
                FileItem fileItem = getCurrentItem();
                if (fileItem != null) {
                    savePhoto(fileItem.local, fileItem.fileData);
                    AliAnalytics.logTimeLineV3(getPageName(), "Download_Photo", null, null);
                }

                break;
            case 2:
                sns = "Sns_Type_QQ";
                BTEngine.singleton().getAgencySNS().shareToQQ(this, "", "", getCurrentItem().cachedFile, "", true, null, "activity");
                break;
            case 3:
                AgencySNS ags = BTEngine.singleton().getAgencySNS();
                sns = "Sns_Type_QQ_Zone";
                // Qzone shares the activity's web url and a photo url taken from the class or baby
                // activity, not the cached file.
                ags.shareToQzone(this, "", webUrl, "",
                        fromLitClass ? Utils.getLitActPhotoUrl(litActivity) : Utils.getActPhotoUrl(act),
                        null, false, "activity");
                break;
            case 4:
                sns = "Sns_Type_Weibo";
                // When getSinaState returns 2 the image is sent at once; otherwise Sina
                // authorization runs first and shareToSinaAfterAuth sends on success.
                if (Utils.getSinaState() == 2) {
                    if (fromLitClass) {
                        BTEngine.singleton().getAgencySNS().sendLitImageToSina(this, getCurrentItem().cachedFile, "activity",
                                isTypeLocation, isTypeVoice);
                    } else {
                        BTEngine.singleton().getAgencySNS().sendImageToSina(this, getCurrentItem().cachedFile, "activity", babyId);
                    }
                } else {
                    shareToSinaAfterAuth(false, 0);
                }
                break;
            case 102:
                confirmDelete();
                break;
            case 103:
                try {
                    FileData fileData = (FileData) getCurrentFileData();
                    if (fileData != null) {
                        // The owner id passed to the edit module is the class id or baby id
                        // depending on the branch; the current file data is serialized to JSON
                        // with Gson, and failures are only printed.
                        mAddPhotoHelper.editPhotoFromBPModule(fromLitClass ? litClassId : babyId,
                                actId, getCurrentItemId(), null, GsonUtil.createGson().toJson(fileData), 0, 0, "timeline_edit");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 104:
            case 105:
                // Cases 104 and 105 share this path: without network a tip is shown, otherwise the
                // original file is requested by the current file's fid and secret.
                if (!BTNetWorkUtils.networkIsAvailable(this)) {
                    CommonUI.showTipInfo(this, R.string.err_server_exception);
                } else {
                    try {
                        FileData fileData = (FileData) getCurrentFileData();
                        if (getCurrentFileData() != null) {
                            mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(),
                                    0L, 0L, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 100:
                // Favor toggles from the manager's current state for this item rather than from
                // the button state.
                toggleFavor();
                break;
            default:
                break;
        }
        // Writes a share log with the activity's track info and the chosen sns label, only for
        // share actions.
        if (!TextUtils.isEmpty(sns)) {
            addShareLog(desc, sns);
        }
    }

    /**
     * Asks the class or baby manager whether the current item id is favored in this activity.
     */
    private boolean isFavor3() {
        return fromLitClass ? BTEngine.singleton().getLitClassMgr().isFavor(litClassId, actId, getCurrentItemId()) :
                activityMgr.isFavor(babyId, actId, getCurrentItemId());
    }

    /**
     * Runs Sina authorization and, when the listener reports resultId 0, sends the current cached
     * file; class activities also go through sendImageToSina here, with 0 in place of the baby id.
     */
    private void shareToSinaAfterAuth(boolean hasFocused, int isGuideShow) {
        BTEngine.singleton().getAgencySNS().authFromSina(this, hasFocused, isGuideShow,
                new AgencySNS.OnSinaAuthListener() {
                    @Override
                    public void onAuth(int resultId, String sinaId,
                                       String sinaName, String url) {
                        if (resultId == 0) {
                            BTEngine.singleton().getAgencySNS().sendImageToSina(ShareLargeViewActivity.this,
                                    getCurrentItem().cachedFile, "activity", fromLitClass ? 0L : babyId);
                        }
                    }
                });
    }

    /**
     * Chooses remove or add by the current favor state, so repeated taps alternate the request.
     */
    private void toggleFavor() {
        if (isFavor3()) {
            removeFavor();
        } else {
            addFavor();
        }
    }

    /**
     * Both branches send the activity time along with the item; it is 0 when the activity or its
     * time is missing.
     */
    private void addFavor() {

        if (fromLitClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            Activity activity = mgr.findActivity(litClassId, actId);
            // The class activity's time is unboxed directly, while the baby branch below reads
            // milliseconds from its time object.
            long actiTime = activity != null && activity.getActiTime() != null ? activity.getActiTime() : 0;
            mgr.requestLikeActivity(litClassId, actId, getCurrentItemId(), actiTime);
        } else {
            com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(babyId, actId);
            long actiTime = activity != null && activity.getActiTime() != null ? activity.getActiTime().getTime() : 0;
            activityMgr.addFavorFiles(babyId, actId, getCurrentItemId(), actiTime);
        }
    }

    /**
     * The result of either request arrives through the like/del receivers registered below.
     */
    private void removeFavor() {
        if (fromLitClass) {
            BTEngine.singleton().getLitClassMgr().requestUnLikeActivity(litClassId, actId, getCurrentItemId());
        } else {
            activityMgr.deleteFavorFiles(babyId, actId, getCurrentItemId());
        }
    }

    /**
     * Returns the id at the selected page, or 0 when the list is null, empty, or shorter than the
     * position; for example with 3 ids and position 3 it returns 0.
     */
    private long getCurrentItemId() {
        if (itemIdList != null && !itemIdList.isEmpty() && mSelectedPosition < itemIdList.size()) {
            return itemIdList.get(mSelectedPosition);
        }
        return 0;
    }

    /**
     * Builds the owner-specific prompt for deleting one item, and calls deleteCurrentPhoto only on
     * confirm; cancel does nothing.
     */
    private void confirmDelete() {
        String actName = fromLitClass ? CommonUI.getDeleteLitActPrompt(this, litClassId, actId, 1) :
                CommonUI.getDeleteActPrompt(this, babyId, actId, 1);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                actName, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentPhoto();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Treats the item as uploading when its local flag is set; no item means not uploading.
     */
    private boolean isCurrentUploading() {
        if (getCurrentItem() != null) {
            return getCurrentItem().local;
        } else {
            return false;
        }
    }

    private void updateActionBar(boolean isNewDeleteVisible,
                                 boolean isNewFavorBtnVisible, FileData fileData) {
        // Edit shows only when delete is allowed and the file is not a GIF, and below also only
        // when the activity does not forbid editing.
        boolean isEditVisible = isNewDeleteVisible && !FileDataUtils.isGIF(fileData);
        // Class activities never count as forbidden here; for baby activities the flag comes from
        // the found activity.
        boolean isForbidEdit = !fromLitClass && BTActivityUtils.isForbidActivityEdit(
                BTEngine.singleton().getActivityMgr().findActivity(babyId, actId));
        // The bar is built once. editRight is computed only on this first call,
        // and later calls reuse the bar and only toggle its buttons.
        if (actionBar == null) {
            boolean editRight = false;
            if (fromLitClass) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                Activity activity = mgr.findActivity(litClassId, actId);
                if (activity != null) {
                    // For class activities edit right is denied when the activity has an item of
                    // type 7, and granted when it has none or the activity is not found.
                    ActivityItem item = Utils.getLitActiItem(activity.getItemList(), 7);
                    if (item != null) {
                        editRight = false;
                    } else {
                        editRight = true;
                    }
                } else {
                    editRight = true;
                }
            } else {
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                com.dw.btime.dto.activity.Activity activity = mgr.findActivity(babyId, actId);
                isForbidEdit = BTActivityUtils.isForbidActivityEdit(activity);
                BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                // Baby rights 0 and 1 grant edit right; any other value denies it.
                int right = Utils.getBabyRight(babyData);
                if (right == 1 || right == 0) {
                    editRight = true;
                } else {
                    editRight = false;
                }
            }
            actionBar = new VideoActionBar(this, mRoot, editRight);
            actionBar.setListener(this);
            actionBar.setOnShowActionBarListener(this);
        }
        actionBar.setDeleteTvVisible(isNewDeleteVisible);
        actionBar.setFavorBtnVisible(isNewFavorBtnVisible);
        actionBar.setEditTvVisible(isEditVisible && !isForbidEdit);
        // File size is shown only on a mobile network; a missing size is shown as 0.
        if (BTNetWorkUtils.isMobileNetwork(this)) {
            actionBar.showFileSize(true, fileData != null && fileData.getSize() != null ?
                    fileData.getSize() : 0);
        } else {
            actionBar.showFileSize(false, 0);
        }
        try {
            // The original button needs delete permission and an original file; errors from the
            // check are printed and leave the other buttons as set.
            actionBar.setOriginalTvVisible(isNewDeleteVisible && hasOriginalFile(fileData), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allowFavor) {
            // The favor button state is refreshed only when favoring is allowed, so its state may
            // be stale when hidden.
            actionBar.setFavorBtnState(isFavor3());
        }
        actionBar.showActionBar();
    }

    @Override
    public void hideWaitDialog() {
        // Only delegates to the base class.
        super.hideWaitDialog();
    }

    @Override
    public String getPageName() {
        // Page name used for analytics, including the download log in onVideoAction.
        return "Activity_Photo_Largeview";
    }

    private void deleteCurrentPhoto() {
        // Nothing happens when there is no current file data.
        if (getCurrentFileData() == null) {
            return;
        }
        if (fromLitClass) {
            // The wait dialog and pendingDelete are set only when the helper reports that a
            // request started; the result then arrives through an update message, which removes
            // the page.
            if (deleteOrUpdatePhotoLitActivity((FileData) getCurrentFileData(), litClassId, actId)) {
                showWaitDialog();
                pendingDelete = true;
            }
        } else {
            if (deleteOrUpdatePhotoActivity((FileData) getCurrentFileData(), babyId, actId, mFromMsg)) {
                showWaitDialog();
                pendingDelete = true;
            }
        }
    }

    /**
     * Registers all async handlers; like and unlike results show a tip on success, otherwise the
     * error text when present, else the error code in arg1.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/item/like/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_add);
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/acti/item/like/del",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_remove);
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/litclass/acti/item/like/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_add);
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/item/like/del",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_remove);
                        } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        // A successful single-activity delete closes the whole viewer; a failure shows the error
        // code.
        registerMessageReceiver("/acti/del/single",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            finish();
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            finish();
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
        // Matches the update by baby id and by the local id in lactid. If an edit is pending,
        // actId becomes the new actid and all items are reloaded; otherwise a pending delete drops
        // the current page.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                // This local babyId shadows the field; the comparison below uses both names on
                // purpose.
                long babyId = bundle.getLong("bid", 0);
                long lActid = bundle.getLong("lactid", 0);
                if (isMessageOK(msg)) {
                    if (babyId == ShareLargeViewActivity.this.babyId && lActid == ShareLargeViewActivity.this.actId) {
                        if (waitingActivityUpdate) {
                            actId = bundle.getLong("actid", 0);
                            com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(babyId, actId);
                            allowDelete = isAllowActivityDel(activity);
                            allowFavor = isAllowActivityFavor(activity);
                            refreshActivityItems(activity);
                        } else if (pendingDelete) {
                            pendingDelete = false;
                            removeCurrentItem();
                        }
                    }
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                }
                // Cleared on every update message, so a later unrelated update cannot trigger a
                // reload.
                waitingActivityUpdate = false;
            }
        });
        // Same flow as the baby update, matched by class id and local id.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                long litClassId = bundle.getLong("lit_class_id", 0);
                long lActid = bundle.getLong("lactid", 0);
                if (isMessageOK(msg)) {
                    if (litClassId == ShareLargeViewActivity.this.litClassId && lActid == ShareLargeViewActivity.this.actId) {
                        if (waitingActivityUpdate) {
                            actId = bundle.getLong("actid", 0);
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            Activity activity = mgr.findActivity(litClassId, actId);
                            allowDelete = isAllowActivityDel(activity);
                            allowFavor = isAllowActivityFavor(activity);
                            refreshActivityItems(activity);
                        } else if (pendingDelete) {
                            pendingDelete = false;
                            removeCurrentItem();
                        }
                    }
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                }
                waitingActivityUpdate = false;
            }
        });
        // A newly created activity that matches the current local id replaces actId and reloads
        // items and permissions; no wait dialog is involved.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long babyId = bundle.getLong("bid", 0);
                    long lActid = bundle.getLong("lactid", 0);
                    if (babyId == ShareLargeViewActivity.this.babyId && lActid == ShareLargeViewActivity.this.actId) {
                        actId = bundle.getLong("actid", 0);
                        com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(babyId, actId);
                        allowDelete = isAllowActivityDel(activity);
                        allowFavor = isAllowActivityFavor(activity);
                        refreshActivityItems(activity);
                    }
                }
            }
        });
        // Same as the baby new-activity handler, matched by class id.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long litClassId = bundle.getLong("lit_class_id", 0);
                    long lActid = bundle.getLong("lactid", 0);
                    if (litClassId == ShareLargeViewActivity.this.litClassId && lActid == ShareLargeViewActivity.this.actId) {
                        actId = bundle.getLong("actid", 0);
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        Activity activity = mgr.findActivity(litClassId, actId);
                        allowDelete = isAllowActivityDel(activity);
                        allowFavor = isAllowActivityFavor(activity);
                        refreshActivityItems(activity);
                    }
                }
            }
        });
        // The handler takes no action on either outcome.
        registerMessageReceiver("/pregnant/baby/item/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                        }
                    }
                });
        // A successful pregnant-data update consumes a pending delete without matching any id; a
        // failure shows the error code.
        registerMessageReceiver("/pregnant/baby/data/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            if (pendingDelete) {
                                pendingDelete = false;
                                removeCurrentItem();
                            }
                        } else {
                            CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                        }
                    }
                });
    }

    /**
     * Does nothing unless the list, adapter, pager, indicator and thumb counter all exist.
     */
    private void removeCurrentItem() {
        if (mGsonList == null || mAdapter == null || mViewPager == null || mIndicator == null
                || mThumbNumTv == null) {
            return;
        }

        int toIndex = getCurrentPageIndex();
        // An index past the end leaves the lists untouched.
        if (toIndex > mGsonList.size() - 1) {
            return;
        }
        // The same index is removed from all three parallel lists, which keeps page positions and
        // item ids aligned.
        mGsonList.remove(toIndex);
        itemIdList.remove(toIndex);
        mFileItemList.remove(toIndex);

        mAdapter.notifyDataSetChanged();

        // Removing the last photo closes the viewer.
        if (mGsonList.isEmpty()) {
            finish();
        } else {
            changeIndicatorState(true);
            setIndicatorNum();
            // Keeps the pager on a valid page: with 3 photos, deleting index 2 leaves 2 and moves
            // to index 1; deleting index 0 stays at 0, which now shows the former second photo.
            if (toIndex > mGsonList.size() - 1) {
                toIndex = mGsonList.size() - 1;
            }
            mViewPager.setCurrentItem(toIndex);
            setThumbNum(toIndex);
            setCurrentPageIndicator(toIndex);
        }
    }

    /**
     * Rebuilds the pages and item ids from a class activity. Only items of type 0 are kept, with a
     * null type counted as 0. When the filtered list is null or empty the old pages stay, but the
     * adapter is still notified.
     */
    private void refreshActivityItems(Activity activity) {
        if (activity == null) {
            return;
        }
        List<ActivityItem> items = Utils.filterLitClassItem(activity.getItemList());
        if (items != null && !items.isEmpty()) {
            if (mGsonList == null) {
                mGsonList = new ArrayList<>();
            } else {
                mGsonList.clear();
            }
            if (itemIdList == null) {
                itemIdList = new ArrayList<>();
            } else {
                itemIdList.clear();
            }
            // items without a server id get decreasing negative placeholder ids
            long tempId = -100;
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                int type = item.getType() != null ? item.getType() : 0;
                if (type != 0) {
                    continue;
                }
                // For example, two items without ids in a row get -100 and then -101, so
                // placeholder ids never clash with each other.
                long itemId;
                if (item.getItemid() != null) {
                    itemId = item.getItemid();
                } else {
                    itemId = tempId;
                    tempId--;
                }

                mGsonList.add(item.getData());
                itemIdList.add(itemId);
            }
            // Called only after both lists are rebuilt, so the items it builds match the new
            // pages.
            initItems();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rebuild for a baby activity, using the baby item filter and item type.
     */
    private void refreshActivityItems(com.dw.btime.dto.activity.Activity activity) {
        if (activity == null) {
            return;
        }
        List<com.dw.btime.dto.activity.ActivityItem> items = Utils.filterItem(activity.getItemList());
        if (items != null && !items.isEmpty()) {
            if (mGsonList == null) {
                mGsonList = new ArrayList<>();
            } else {
                mGsonList.clear();
            }
            if (itemIdList == null) {
                itemIdList = new ArrayList<>();
            } else {
                itemIdList.clear();
            }
            // items without a server id get decreasing negative placeholder ids
            long tempId = -100;
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                int type = item.getType() != null ? item.getType() : 0;
                if (type != 0) {
                    continue;
                }
                long itemId;
                if (item.getItemid() != null) {
                    itemId = item.getItemid();
                } else {
                    itemId = tempId;
                    tempId--;
                }

                mGsonList.add(item.getData());
                itemIdList.add(itemId);
            }
            initItems();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The helper's return says whether the edit request started. If it did, the items are reloaded
     * right away from the manager's current copy, and the later update message reloads them again
     * with the new actid.
     */
    @Override
    public void onEditPhoto(String name, String caption) {
        if (fromLitClass) {
            waitingActivityUpdate = mAddPhotoHelper.editLitActivityFromBCamera(name, 0, 0, 0L, caption, false);
        } else {
            waitingActivityUpdate = mAddPhotoHelper.editActivityFromBCamera(name, 0, 0, 0L, caption, false, mFromMsg);
        }
        if (waitingActivityUpdate) {
            if (fromLitClass) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                refreshActivityItems(mgr.findActivity(litClassId, actId));
            } else {
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                refreshActivityItems(mgr.findActivity(babyId, actId));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sina SSO and Tencent callbacks get every result before the resultCode check, so their
        // login flows finish even for results this screen ignores.
        SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    BTEngine.singleton().getAgencySNS().getTencentUiListener());

        }
        // Cancelled or failed results stop here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 136:
                if (data != null) {
                    // The rollback edit reads the file data from the filedate extra; the wait
                    // dialog shows only when the request started and closes in the update handler.
                    FileData fileData = (FileData) data.getSerializableExtra("filedate");
                    if (fromLitClass) {
                        waitingActivityUpdate = mAddPhotoHelper.editLitActivityFromRollBack(fileData,
                                litClassId, actId, getCurrentItemId(), false);
                    } else {
                        waitingActivityUpdate = mAddPhotoHelper.editActivityFromRollBack(fileData, babyId,
                                actId, getCurrentItemId(), false, mFromMsg);
                    }
                    if (waitingActivityUpdate) {
                        showWaitDialog();
                    }
                }
                break;
            case 186:
                // This local babyId is the baby picked in the list, 0 if none was returned; the
                // activity lookup below still uses the field this.babyId.
                long babyId = 0;
                if (data != null) {
                    babyId = data.getLongExtra("bid", 0);
                }
                Intent intent = new Intent(this, AddShareRecorder.class);
                intent.putExtra("from_activity_share", true);
                intent.putExtra("bid", babyId);
                intent.putExtra("from_lit_class", fromLitClass);
                intent.putExtra("timeline_share_type", 1);
                intent.putExtra("itemId", getCurrentItemId());
                if (fromLitClass) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    Activity activity = mgr.findActivity(litClassId, actId);
                    if (activity != null) {
                        intent.putExtra("activity_content", activity);
                    }
                } else {
                    ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                    com.dw.btime.dto.activity.Activity activity = mgr.findActivity(this.babyId, actId);
                    if (activity != null) {
                        intent.putExtra("activity_content", activity);
                    }
                }
                // The share recorder is started under request 187, which this switch does not
                // handle.
                startActivityForResult(intent, 187);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with initWbShareHandler in onCreate.
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }
}
