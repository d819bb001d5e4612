/*
 * Reacts to connectivity-change broadcasts: it notifies listeners, clears the 4G video and audio
 * consent, then branches on whether a network is available. With a network it reconnects IM,
 * pauses music on a Wi-Fi-to-mobile switch, records the new network type and either authenticates
 * or restarts the uploads. On Wi-Fi it also queues pending treasury downloads on a background
 * thread. Without a network it shows a rate-limited tip, shuts IM down and resets the stored type
 * to -1. mNetworkType is static, so the last seen type is shared across broadcasts and receiver
 * instances.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.dw.btime.course.CourseChapterDetailActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicService;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parentv3.ParentV3TaskDetailActivity;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.List;

public class NetWorkBroadcastReceiver extends BroadcastReceiver{
    /**
     * Last network type seen, -1 when there is none; compared with each new type to detect a
     * switch.
     */
    public static int mNetworkType = -1;
    /**
     * Set while the download-queue thread runs and cleared at its end, so this instance does not
     * start a second one meanwhile.
     */
    private Thread downloadThread;
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // notify listeners that the network has changed
            BTEngine.singleton().getMessageLooper().sendMessage("s_message_wifi_change", Message.obtain());
            boolean isAvail = BTNetWorkUtils.networkIsAvailable(context.getApplicationContext());
            BTEngine.singleton().getImMgr().checkNetWorkAvailable(isAvail);
            // Each connectivity change revokes the 4G consent, so the user is asked again before
            // playing on mobile data.
            BTEngine.singleton().getCommonMgr().setAllowPlayVideoIn4G(false);
            BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(false);
            if (isAvail) {
                // IM reconnects only while the app is resumed and a user is logged in.
                if (AppUtils.isAppResume(context) && BTEngine.singleton().getUserMgr().isLogin()) {
                    BTEngine.singleton().getImMgr().recoverConnect();
                }
                Config config = BTEngine.singleton().getConfig();
                if (!config.isNeedOffLinePrompt()) {
                    config.setNeedOffLinePrompt(true);
                }
                int type = BTNetWorkUtils.getNetworkType(context);
                // Pauses music only on a switch away from Wi-Fi during playback; for example, a
                // Wi-Fi-to-mobile change while playing pauses, while a mobile-to-mobile change
                // does nothing.
                if ((NetWorkBroadcastReceiver.mNetworkType == ConnectivityManager.TYPE_WIFI)
                        && type != ConnectivityManager.TYPE_WIFI
                        && BBMusicHelper.getBBState() == BBState.Playing) {
                    BTEngine.singleton().getBroadcastMgr().sendPauseMusicService();
                    final Activity activity = ActivityStack.getTopActivity();
                    if (activity != null) {
                        if(!BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                            BTDialog.showCommonDialog(activity, R.string.str_flow_prompt,
                                    R.string.str_play_audio_in_not_wifi_tip, R.layout.bt_custom_hdialog,
                                    false , R.string.str_treasury_flow_pid, R.string.str_cancel,
                                    new BTDialog.OnDlgClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // On confirmation the consent is stored and playback
                                            // restarts through a PLAY action sent to
                                            // BBMusicService; a failure to start the service is
                                            // only printed.
                                            BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                                            try {
                                                Intent i = new Intent(context, BBMusicService.class);
                                                i.setAction("com.dw.btime.musicplayer.action.PLAY");
                                                activity.startService(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        }
                    }
                }
                // These actions fire on every change that leaves a network available, not just on
                // a switch, and only while either detail screen is alive.
                if (type != ConnectivityManager.TYPE_WIFI && (CourseChapterDetailActivity.isAlive ||
                        ParentV3TaskDetailActivity.isAlive)) {
                    Utils.sendWifiTo4GAction();
                }
                if (type == ConnectivityManager.TYPE_WIFI && (CourseChapterDetailActivity.isAlive ||
                        ParentV3TaskDetailActivity.isAlive)) {
                    Utils.send4GToWifiAction();
                }
                // switchNetworkType runs only when the type differs from the stored one; the new
                // type is then stored for the next comparison.
                if (type != NetWorkBroadcastReceiver.mNetworkType) {
                    BTEngine.singleton().switchNetworkType();
                    NetWorkBroadcastReceiver.mNetworkType = type;
                }
                // Without authentication only doAuth runs; uploads restart only when already
                // authenticated and logged in.
                if (!BTEngine.singleton().isAuth()) {
                    BTEngine.singleton().doAuth(context);
                } else if (BTEngine.singleton().isLogin()) {
                    BTEngine.singleton().getActivityMgr().startUpload();
                    BTEngine.singleton().getPregnantMgr().startUpload();
                    BTEngine.singleton().getEventMgr().startUpload();
                    BTEngine.singleton().getCommunityMgr().startUpload();
                    BTEngine.singleton().getIdeaMgr().startUpload();
                    BTEngine.singleton().getMsgMgr().startUpload();
                    final LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    litClassMgr.startUpload();
                    litClassMgr.startHomeWorkUpload();
                }
                // Pending treasury downloads are queued only on Wi-Fi.
                if(BTNetWorkUtils.networkIsAvailable(context.getApplicationContext(),
                        ConnectivityManager.TYPE_WIFI)) {
                    final TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
                    if(downloadThread == null) {
                        downloadThread = new Thread() {
                            @Override
                            public void run() {
                                // Each pending album and audio item is marked downState 1 and
                                // saved. An audio is added with its first flag true when its album
                                // is among the pending albums. The download starts only after all
                                // items are updated.
                                List<TreasuryAlbumItem> albums = treasuryMgr.getUnDownAlbums();
                                List<TreasuryAudioItem> audios = treasuryMgr.getUnDownMusics();
                                if(albums != null) {
                                    for(int i = 0; i < albums.size(); i++) {
                                        TreasuryAlbumItem item = albums.get(i);
                                        if(item != null) {
                                            item.downState = 1;
                                            treasuryMgr.updateDownAlbum(item);
                                        }
                                    }
                                }
                                if(audios != null) {
                                    for(int i = 0; i < audios.size(); i++) {
                                        TreasuryAudioItem item = audios.get(i);
                                        if(item != null) {
                                            item.downState = 1;
                                            treasuryMgr.updateDownMusic(item);
                                            if(Utils.containAudioInAlbum(albums, item.albumId)) {
                                                treasuryMgr.addAudio(item, true, false);
                                            }else {
                                                treasuryMgr.addAudio(item, false, false);
                                            }
                                        }
                                    }
                                }
                                treasuryMgr.startDownload();
                                downloadThread = null;
                            }
                        };
                        downloadThread.start();
                    }
                }
            } else {
                // No network: the tip is shown, and the stored type becomes -1, so the next
                // available type always counts as a switch.
                showNetWorkTip(context);
                BTEngine.singleton().switchNetworkType();
                BTEngine.singleton().getImMgr().sendShutDownImmediatelyAction();
                NetWorkBroadcastReceiver.mNetworkType = -1;
            }
        }
    }

    /**
     * The network can't be used; show a tip, at most once every ten minutes.
     * @param context
     */
    private void showNetWorkTip(Context context) {
        // The tip is skipped when the app is not resumed.
        if (!AppUtils.isAppResume(context)) {
            return;
        }
        Config config = BTEngine.singleton().getConfig();
        long currTime = System.currentTimeMillis();
        // 60*10*1000 ms is ten minutes. The time is saved before the tip is shown, so each shown
        // tip starts a new ten-minute wait.
        if (currTime - config.getLastShowNetWorkTipTime() > 60*10*1000) {
            config.setLastShowNetWorkTipTime(currTime);
            CommonUI.showTipInfo(context, R.string.err_network_unvaliable);
        }
    }

}
