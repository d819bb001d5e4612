package com.dw.btime;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.BTMessageLooper.OnMessageListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.bravero.webser.remind.api.RemindRes;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.NotifyMgr;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationService extends Service {
    private long pendingUnreadRequestId = 0;
    private OnMessageListener messageListener;
    private OnMessageListener invalidTokenListener;
    private Handler handler;

    public static final int WHAT_NEW_BABY = 1;
    public static final int WHAT_DEL_BABY = 2;

    public static final String MSG_PROMPT_ADD_ACTIVITY = "msg.prompt.add.activity";
    public static final String MSG_NEW_USER_OPER_BABY = "msg.newuser.oper.baby";

    @Override
    public void onCreate() {
        super.onCreate();
        registerAlertReceiver();

        BTMessageLooper messageLooper = BTEngine.singleton().getMessageLooper();
        if (messageListener == null) {
            messageListener = new OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    int requestId = msg.getData().getInt("requestId", 0);
                    if (pendingUnreadRequestId == 0 || pendingUnreadRequestId != requestId) {
                        return;
                    }
                    pendingUnreadRequestId = 0;
                    if (ErrorCode.isOK(msg.arg1)) {
                        Config config = BTEngine.singleton().getConfig();
                        boolean nofiMsgOn = config.isNofiMsgOn();
                        if (!AppUtils.isAppResume(NotificationService.this) && nofiMsgOn) {
                            RemindRes remind = (RemindRes) msg.obj;
                            if (remind == null) return;
                            UserRemindConfig rcs = config.getUserRemindConfig();
                            boolean newsEnable = true;
                            if (rcs != null && rcs.getOffItems()!=null) {
                                for (String key: rcs.getOffItems()) {
                                    if ("0".equals(key))
                                        newsEnable = false;
                                }
                            }
                            int news = remind.getNews() != null? remind.getNews() : 0;
                            if (news > 0) {
                                config.setUnreadNewsCount(news);
                                BTEngine.singleton().getLitNewsMgr().resetLitNewsRefreshTime();

                                String text = null;
                                if (news > 0) {
                                    if (newsEnable) {
                                        try {
                                            text = getResources().getString(R.string.str_news_only, news);
                                        } catch (Exception eIgnore) {}
                                    }
                                }
                                if (TextUtils.isEmpty(text)) {
                                    return;
                                }
                                BTEngine.singleton().getNotifyMgr().cancelAll(NotificationService.this, 10001);
                                BTEngine.singleton().getNotifyMgr().cancelAll(NotificationService.this, 10002);
                                BTEngine.singleton().getNotifyMgr().cancelAll(NotificationService.this, 10003);
                                BTEngine.singleton().getNotifyMgr().showNotification(NotificationService.this, 10001, text, true, true, true, 0, null, null, 0, 0L);
                            } else {
                                BTEngine.singleton().getNotifyMgr().cancelAll(NotificationService.this);
                            }
                        }
                    }
                }
            };
            messageLooper.registerReceiver("/remind/unread_count/get", messageListener);
            messageLooper.registerReceiver(MSG_PROMPT_ADD_ACTIVITY, new OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    scheduleUploadPhotoPrompt();
                }
            });
            messageLooper.registerReceiver(MSG_NEW_USER_OPER_BABY, new OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    if(message.what == WHAT_NEW_BABY){
                        scheduleTakePhotoPrompt();
                    } else if (message.what == WHAT_DEL_BABY) {
                        if (handler != null) {
                            handler.removeMessages(6);
                        }
                    }
                }
            });
            if (invalidTokenListener == null) {
                invalidTokenListener = new OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (msg.arg1 == 1008) {
                            BTEngine.singleton().getConfig().setTokenInvalid(true);
                        }
                    }
                };
                messageLooper.registerReceiver("cmd_invalid_token", invalidTokenListener);
            }
        }

        initHandler();
        scheduleLastPushCheck(0);
        scheduleUploadPhotoPrompt();
        scheduleGrowthPrompt();
        scheduleTakePhotoPrompt();

        try {
            Utils.setVaccAlarmIntent(this);
        } catch (RuntimeException eIgnore) {
        }
    }

    private void registerAlertReceiver() {
        try {
            alertChangeReceiver = new AlertChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_alert_notify_changed");
            registerReceiver(alertChangeReceiver, filter);
        } catch (Exception eIgnore) {
        }
    }
    private void unregisterAlertReceiver() {
        if (alertChangeReceiver != null) {
            unregisterReceiver(alertChangeReceiver);
            alertChangeReceiver = null;
        }
    }
    @SuppressLint("HandlerLeak")
    public void initHandler() {
        if(handler == null) {
            handler = new Handler () {
                @Override
                public void handleMessage(Message msg) {
                    Config config = BTEngine.singleton().getConfig();
                    NotifyMgr notifyMgr = BTEngine.singleton().getNotifyMgr();
                    switch (msg.what) {
                        case 1: {
                            if (!AppUtils.isAppResume(NotificationService.this) && BTEngine.singleton().getUserMgr().isLogin()
                                    && !config.isTokenInvalid()) {
                                pendingUnreadRequestId = BTEngine.singleton().getMsgMgr().getUnreadCount("all", true);
                            }
                            long delay = getUnreadCheckDelay();
                            if (delay >= 0){
                                scheduleUnreadCheck(delay);
                            } else if (handler != null && handler.hasMessages(1)) {
                                handler.removeMessages(1);
                            }
                            break;
                        }
                        case 3: {
                            List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
                            if (babyList != null) {
                                GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
                                for (int i = 0; i < babyList.size(); i++) {
                                    BabyData baby = babyList.get(i);
                                    if (baby == null) {
                                        continue;
                                    }
                                    if (Utils.getBabyRight(baby) == 1) {
                                        List<GrowthData> growthList = growthMgr.getGrowthList(baby.getBID(), false);
                                        if (growthList != null && growthList.size() > 0) {
                                            GrowthData firstData = growthList.get(0);
                                            if (firstData == null || firstData.getRecordTime() == null) continue;
                                            long birthTime = firstData.getRecordTime().getTime();
                                            long timeCha = System.currentTimeMillis() - birthTime;
                                            int day = (int) (timeCha / (24 * 60 * 60 * 1000));
                                            if(day > 90) {
                                                continue;
                                            }
                                            if (day == 30 || day == 45 || day == 60 || day == 90) {
                                                notifyMgr.showAddGrowthPrompt(NotificationService.this, 1001, getResources().getString(R.string.str_add_growth_prompt, baby.getNickName()));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            scheduleGrowthPrompt();
                            break;
                        }
                        case 4: {
                            long startTime = config.getLastPushRecTime();
                            long delta = System.currentTimeMillis() - startTime;
                                if (delta >= 6 * 60 * 60 * 1000) {
                                    if (handler != null && !handler.hasMessages(1)) {
                                        scheduleUnreadCheck(0);
                                    }
                                } else {
                                    if (handler != null && handler.hasMessages(1)) {
                                        handler.removeMessages(1);
                                    }
                                }
                                scheduleLastPushCheck(6 * 60 * 60 * 1000);
                            break;
                        }
                        case 6: {
                            if (Utils.isBabyCreator(config.getCreateBid()) && !Utils.isPregnancy(config.getCreateBid())) {
                                String text = (String) msg.obj;
                                notifyMgr.showTakeAndUploadPhotoNotification(NotificationService.this, 1001, text);
                                scheduleTakePhotoPrompt();
                            }
                            break;
                        }
                        case 7: {
                            if (Utils.isAdimin()) {
                                String text = (String) msg.obj;
                                notifyMgr.showTakeAndUploadPhotoNotification(NotificationService.this, 1001, text);
                                scheduleUploadPhotoPrompt();
                            }
                            break;
                        }

                    }
                }
            };
        }
    }
    private void scheduleLastPushCheck(long delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(4);
            handler.sendMessageDelayed(msg, delay);
        }
    }
    private void scheduleUnreadCheck(long delay) {
        Config config = BTEngine.singleton().getConfig();
        boolean notifyOn = config.isNofiMsgOn();
        if (!notifyOn) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, delay);
        }
    }
    private void scheduleGrowthPrompt() {
        boolean notifyClosed = Utils.isNotifyClosed("2");
        if (notifyClosed) {
            return;
        }
        if(handler !=null) {
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now + 24 * 60 * 60 * 1000);
            c.set(Calendar.HOUR_OF_DAY, 19);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long triggerTime = c.getTimeInMillis();
            Message msg = handler.obtainMessage(3);
            handler.sendMessageDelayed(msg, triggerTime - now);
        }
    }
    private void scheduleTakePhotoPrompt() {
        Config config = BTEngine.singleton().getConfig();
        boolean notifyClosed = Utils.isNotifyClosed("3");
        if (notifyClosed) {
            return;
        }
        if (handler != null) {
            long bBirthDay = config.getTakePhotoTime();
            long now = System.currentTimeMillis();
            if (bBirthDay <= 0) {
                return;
            }
            long timeCha = now - bBirthDay;
            if (timeCha >= 4 * 24 * 60 * 60 * 1000L) {
                return;
            }
            int days = 1;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now + days * 24 * 60 * 60 * 1000L);
            String text = "";
            if(timeCha < 1 * 24 * 60 * 60 * 1000L) {
                text = DateUtils.isSaturday(c.getTime()) ? getResources().getString(R.string.str_notify_saturday_text, getResources().getString(R.string.str_notify_saturday_sec)) :
                        getResources().getString(R.string.str_notify_text1);
            }else if(timeCha < 2 * 24 * 60 * 60 * 1000L) {
                text = DateUtils.isSaturday(c.getTime()) ? getResources().getString(R.string.str_notify_saturday_text, getResources().getString(R.string.str_notify_saturday_third)) :
                        getResources().getString(R.string.str_notify_text2);
            }else if(timeCha < 3 * 24 * 60 * 60 * 1000L) {
                text = DateUtils.isSaturday(c.getTime()) ? getResources().getString(R.string.str_notify_saturday_text, getResources().getString(R.string.str_notify_saturday_forth)) :
                        getResources().getString(R.string.str_notify_text3);
            }else if(timeCha < 4 * 24 * 60 * 60 * 1000L) {
                text = DateUtils.isSaturday(c.getTime()) ? getResources().getString(R.string.str_notify_saturday_text, getResources().getString(R.string.str_notify_saturday_fifth)) :
                        getResources().getString(R.string.str_notify_text4);
            }
            if (timeCha < 3 * 24 * 60 * 60 * 1000L) {
                c.set(Calendar.HOUR_OF_DAY, 7);
                c.set(Calendar.MINUTE, 30);
            } else {
                c.set(Calendar.HOUR_OF_DAY, 19);
                c.set(Calendar.MINUTE, 0);
            }
            if (DateUtils.isSaturday(c.getTime())) {
                c.set(Calendar.HOUR_OF_DAY, 10);
                c.set(Calendar.MINUTE, 0);
            }
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long triggerTime = c.getTimeInMillis();

            Message msg = handler.obtainMessage(6);
            msg.what = 6;
            msg.obj = text;
            handler.sendMessageDelayed(msg, triggerTime - now);
        }
    }

    private void scheduleUploadPhotoPrompt(){
        Config config = BTEngine.singleton().getConfig();
        boolean notifyClosed = Utils.isNotifyClosed("3");
        if (notifyClosed) {
            return;
        }
        if (handler != null) {
            long now = System.currentTimeMillis();
            long bBirthDay = config.getUploadPhotoTime();
            if (bBirthDay <= 0) {
                return;
            }
            long timeCha = now - bBirthDay;
            if (timeCha >= 4 * 7* 24 * 60 * 60 * 1000L) {
                return;
            }
            String text = "";
            int days = 0;
            try {
                if (timeCha < 1 * 7 * 24 * 60 * 60 * 1000L) {
                    text = getResources().getString(R.string.str_notify_text5);
                    int daysPass = (int)(timeCha/(24*60*60*1000));
                    days = 8 - daysPass;
                } else if (timeCha < 2 * 7 * 24 * 60 * 60 * 1000L) {
                    text = getResources().getString(R.string.str_notify_text6);
                    int daysPass = (int)(timeCha/(24*60*60*1000));
                    days = 15 - daysPass;
                } else if (timeCha < 3 * 7 * 24 * 60 * 60 * 1000L) {
                    text = getResources().getString(R.string.str_notify_text7);
                    int daysPass = (int)(timeCha/(24*60*60*1000));
                    days = 22 - daysPass;
                } else if (timeCha < 4 * 7 * 24 * 60 * 60 * 1000L) {
                    text = getResources().getString(R.string.str_notify_text8);
                    int daysPass = (int)(timeCha/(24*60*60*1000));
                    days = 29 - daysPass;
                }

            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now + days * 24 * 60 * 60 * 1000L);
            c.set(Calendar.HOUR_OF_DAY, 11);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long triggerTime = c.getTimeInMillis();
            Message msg = handler.obtainMessage(7);
            msg.what = 7;
            msg.obj = text;
            handler.sendMessageDelayed(msg, triggerTime - now);
        }
    }
    private long getUnreadCheckDelay() {
        long startTime = DateUtils.getCustomTimeInMillis(new Date(),1,0,0,0);
        long endTime = DateUtils.getCustomTimeInMillis(new Date(),6,0,0,0);
        long now = System.currentTimeMillis();
        if(now >= startTime && now < endTime){
            return endTime-now + Math.round(2 * 60 * 60 * 1000F);
        }
        long delta = now - BTEngine.singleton().getConfig().getLastOpenAppTime();
        long delta_hours = delta / 1000 / 60 / 60; // have closed app for delta_hours
        if (delta_hours >= 0 && delta_hours <= 24) { //app is closed for less than one day
            return 1 * 60 * 60 * 1000;
        } else if (delta_hours > 24 && delta_hours <= 7 * 24){
            return 3 * 60 * 60 * 1000;
        } else if (delta_hours > 7 * 24 && delta_hours <= 30 * 24) {
            return 24 * 60 * 60 * 1000;
        } else if (delta_hours > 30 * 24) {
            return -1;
        }
        return 1 * 60 * 60 * 1000;
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAlertReceiver();
        BTMessageLooper messageLooper = BTEngine.singleton().getMessageLooper();
        if (messageListener != null) {
            messageLooper.unregisterReceiver(messageListener);
            messageListener = null;
        }
        if (invalidTokenListener != null) {
            messageLooper.unregisterReceiver(invalidTokenListener);
            invalidTokenListener = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class AlertChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_alert_notify_changed".equals(action)) {
                boolean growthOpen = !Utils.isNotifyClosed("2");
                boolean takeAndUploadPhotoOpen = !Utils.isNotifyClosed("3");
                if(handler != null) {
                    if(takeAndUploadPhotoOpen) {
                        if(!handler.hasMessages(7)) {
                            scheduleUploadPhotoPrompt();
                        }
                        if(!handler.hasMessages(6)) {
                            scheduleTakePhotoPrompt();
                        }
                    }else {
                        if (handler.hasMessages(7)) {
                            handler.removeMessages(7);
                        }
                        if (handler.hasMessages(6)) {
                            handler.removeMessages(6);
                        }
                    }
                    if(growthOpen){
                        if(!handler.hasMessages(3)) {
                            scheduleGrowthPrompt();
                        }
                    }else {
                        if(handler.hasMessages(3)){
                            handler.removeMessages(3);
                        }
                    }
                }

            }
        }
    }

    private AlertChangeReceiver alertChangeReceiver;
}
