/*
 * Central sender for app-wide events. Most helpers build an Intent with a fixed action and extras
 * and pass it to an in-process LocalBroadcastManager. The media-scan and music-service helpers go
 * through Context.sendBroadcast instead. The context comes from onInitContext, which must run
 * before any send or register call. The local manager is fetched lazily from that context on first
 * use and cached, and receivers register and unregister through the same cached instance, so they
 * hear the local broadcasts built here.
 */
package com.dw.btime.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.dw.btime.MyApplication;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;

import java.io.File;

public class BroadcastMgr extends BaseMgr {

    public static final String SHOW_BT_WAIT_DIALOG = "show_bt_wait_dialog";
    public static final String AD_CLOSE = "ad_has_been_closed";
    public static final String AD_START_PAGE_DOWNLOAD_FINISH = "ad_start_page_download_finish";
    public static final String DELETE_SELECT_PHOTO_FROM_STICKER_LARGE_VIEW = "delete_select_file_from_sticker_large_view";
    public static final String STICKER_DOWNLOAD_FINISH = "sticker_download_finish";
    /**
     * Handed out by generateAdCloseTaskId as post-increment: the first call returns 0xFFF (4095)
     * and leaves 4096 for the next caller.
     */
    public int mAdCloseTask = 0xFFF;
    /**
     * Null until onInitContext runs; every send and the lazy manager lookup read it.
     */
    private Context context;
    private LocalBroadcastManager localBroadcastManager;

    public BroadcastMgr() {
        super("BroadcastMgr");
    }

    public int generateAdCloseTaskId() {
        return mAdCloseTask++;
    }

    @Override
    void onInitContext(Context context) {
        this.context = context;
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The same lazy lookup appears in all three local-manager methods, so whichever is called
        // first creates the cached instance.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // A null receiver or filter is ignored without error, but the manager is still created by
        // the lines above.
        if (receiver != null && filter != null) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // A null receiver is skipped; otherwise it is removed from the same manager it was
        // registered with.
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    public void sendLocalBroadcast(Intent intent) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // The intent is delivered only to receivers registered on this manager, meaning those
        // added through registerLocalReceiver, not to other apps.
        localBroadcastManager.sendBroadcast(intent);
    }

    public void sendSystemMediaScan(File file) {
        // Uri.fromFile yields a file-scheme Uri for the overload below.
        sendSystemMediaScan(Uri.fromFile(file));
    }

    public void sendSystemMediaScan(Uri uri) {
        // A system-wide broadcast asking the media scanner to index the given Uri, so it must go
        // through the Context and not the local manager.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    public void sendStopMusicService() {
        // Sent globally, so only receivers registered with a Context for this action hear it;
        // registerLocalReceiver receivers do not.
        Intent intent = new Intent("stop_music_service");
        context.sendBroadcast(intent);
    }

    public void sendPauseMusicService() {
        Intent intent = new Intent("pause_music_service");
        context.sendBroadcast(intent);
    }

    public void sendCleanInterMsgAction(int type) {
        Intent intent = new Intent();
        // 1: follow messages, 0: like messages
        if (type == 1) {
            intent.setAction("action_community_msg_follow_clean");
        } else if (type == 0) {
            intent.setAction("action_community_msg_like_clean");
        }
        sendLocalBroadcast(intent);
    }

    public void sendNeedResetGesturePwd(boolean isNeed) {
        Intent intent = new Intent("action_need_reset_gesture_pwd");
        intent.putExtra("need_reset_gesture_pwd", isNeed);
        sendLocalBroadcast(intent);
    }

    public void sendNeedMallCustomPrompt(int paddingTop, int paddingLeft, int pageIndex) {
        Intent intent = new Intent("action_need_mall_custom_prompt");
        intent.putExtra("tipPaddingTop", paddingTop);
        intent.putExtra("tipPaddingLeft", paddingLeft);
        intent.putExtra("pageIndex", pageIndex);
        sendLocalBroadcast(intent);
    }

    public void sendNeedMallCustomTip() {
        sendLocalBroadcast(new Intent("action_need_mall_custom_tip"));
    }

    public void sendShowMallItemDetailSkuBg(boolean isShow) {
        Intent intent;
        // The flag only chooses between two actions; no extras are attached.
        if (isShow) {
            intent = new Intent("com.bravero.mall_activity_show_bg");
        } else {
            intent = new Intent("com.bravero.mall_activity_dismiss_bg");
        }
        sendLocalBroadcast(intent);
    }

    public void sendCleanCommunityMsgCount() {
        sendLocalBroadcast(new Intent("action_community_msg_count_clean"));
    }

    public void sendCleanEventMsgCount() {
        sendLocalBroadcast(new Intent("action_event_msg_count_clean"));
    }

    public void sendCleanNewsMsgCount() {
        sendLocalBroadcast(new Intent("action_news_count_clean"));
    }

    public void sendCleanBabyDynamicMsg(long bid, int faceType) {
        Intent intent = new Intent();
        // The keys id and type are shared with the subscription and interaction clean messages
        // below, so receivers distinguish them by action alone.
        intent.putExtra("id", bid);
        intent.putExtra("type", faceType);
        intent.setAction("action_baby_dynamic_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanSubscriptionMsg(long id, int type) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.setAction("action_subscription_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanInteractionMsg(long id, int type) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.setAction("action_interaction_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendRefreshGoodCard() {
        sendLocalBroadcast(new Intent("refresh_good_card"));
    }

    public void sendPushNewUnReadCount() {
        Intent intent = new Intent();
        intent.setAction("action_push_new_unread_count");
        sendLocalBroadcast(intent);
    }

    public void sendChangeActivityTimeMode() {
        sendLocalBroadcast(new Intent("action_is_act_time_change"));
    }

    public void showWaitDialog() {
        sendLocalBroadcast(new Intent(SHOW_BT_WAIT_DIALOG));
    }

    public void sendAdBeenClosed(long id, long requestId) {
        // Both values go in as longs under id and requestId, so receivers must read them with long
        // getters.
        Intent intent = new Intent(AD_CLOSE);
        intent.putExtra("id", id);
        intent.putExtra("requestId", requestId);
        sendLocalBroadcast(intent);
    }

    public void sendAdStartPageDownloadFinish(final long id, final long time, final boolean success) {
        // The broadcast is deferred onto MyApplication.mHandler, so it is sent on that handler's
        // thread after this method returns. The arguments are final so the Runnable can capture
        // them.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AD_START_PAGE_DOWNLOAD_FINISH);
                intent.putExtra("id", id);
                intent.putExtra("time", time);
                intent.putExtra("success", success);
                sendLocalBroadcast(intent);
            }
        });
    }

    public void sendDeleteSelectedFile(StickerPhotoData file) {
        Intent intent = new Intent(DELETE_SELECT_PHOTO_FROM_STICKER_LARGE_VIEW);
        // Receivers read the StickerPhotoData back under the key removed_file.
        intent.putExtra("removed_file", file);
        sendLocalBroadcast(intent);
    }

    public void sendStickerDownloadFinish(long stickerId, boolean success, String filepath) {
        Intent intent = new Intent(STICKER_DOWNLOAD_FINISH);
        intent.putExtra("id", stickerId);
        intent.putExtra("success", success);
        // The path argument is stored under the key filename, not a path key.
        intent.putExtra("filename", filepath);
        sendLocalBroadcast(intent);
    }

    public void sendPgntBabyInfoChanged() {
        sendLocalBroadcast(new Intent("action_pgnt_baby_info_changed"));
    }

    public void sendCloseOverlay() {
        sendLocalBroadcast(new Intent("action_close_overlay"));
    }
}
