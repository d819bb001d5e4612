/*
 * Routes analytics events from across the app into one shared TrackLog instance. init builds that
 * instance once, fills in channel, version, token and the log hub switch from BTEngine's config,
 * and restores a saved serial number. Until init runs, most forwarding methods do nothing. The
 * log*V3 wrappers fix a location string and pass bhvType, cardId, type and extra fields through to
 * logEventV3, which hands them to pushTask. The get*ExtInfo helpers build the extra-field maps and
 * leave out empty values, and a few methods gather figures themselves (HTTPDNS counters, upload
 * MD5s, traffic, language) before logging.
 */
package com.dw.btime;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dw.btime.bpgnt.PgntContainerActivity;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.lib_monitor.monitor.flow.FlowUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.parentassist.ParentAssistTmpActivity;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.httpdns.BTHttpDNS;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.log.OnLogControllerInitialized;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AliAnalytics {
    /**
     * Null until init runs. Each method here that uses it checks for null first, so logging calls
     * made before init are silently skipped.
     */
    public static TrackLog trackLog;

    /**
     * Only the first call builds the tracker; later calls, even with another callback, change
     * nothing. Each getter in the anonymous subclass reads the current value from BTEngine's
     * config or the switcher when it is called, rather than a copy taken here.
     */
    public static void init(Application application, Context context, OnLogControllerInitialized initCallback) {
        if (trackLog == null) {
            trackLog = new TrackLog(application, context, initCallback, false) {
                @Override
                public String getChannel(Context context) {
                    return String.valueOf(BTDeviceInfoUtils.getChannel(context));
                }

                @Override
                public String getVersionName(Context context) {
                    return BTEngine.singleton().getConfig().getVersionName();
                }

                @Override
                public int getVersionCode(Context context) {
                    return BTEngine.singleton().getConfig().getVersionCode();
                }

                @Override
                public String getToken() {
                    return BTEngine.singleton().getConfig().getToken();
                }

                @Override
                public boolean isLogHubOpen() {
                    return BtimeSwitcher.isLogHubOpen();
                }
            };
            // Publishes the same object through TrackLog's static field, so code that reaches the
            // tracker through TrackLog rather than this class logs to this instance.
            TrackLog.Instance = trackLog;

            // A positive count saved in config is handed back to the new tracker so its numbering
            // continues from there; for example, a saved 120 is passed to recoverSerialNum. The
            // read must come before resetAliLogNum, because the config value is cleared right
            // after, whether or not it was positive.
            long aliLogNum = BTEngine.singleton().getConfig().getAliLogNum();
            if (aliLogNum > 0) {
                recoverSerialNum(aliLogNum);
            }
            BTEngine.singleton().getConfig().resetAliLogNum();
        }
    }

    public static void setLogHubUrl(String logHubUrl, boolean openLogHubWww) {
        if (trackLog != null) {
            trackLog.setLogHubUrl(logHubUrl, openLogHubWww);
        }
    }

    /**
     * Passes the UID as a string. Without user data or a UID nothing is sent, and the tracker's
     * user is left as it was.
     */
    public static void loginUser() {
        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
        if (userData != null && userData.getUID() != null) {
            if (trackLog != null) {
                trackLog.loginUser(String.valueOf(userData.getUID()));
            }
        }
    }

    public static void logoutUser() {
        if (trackLog != null) {
            trackLog.logoutUser();
        }
    }

    /**
     * Calls TrackLog's static method directly rather than going through the trackLog field, so
     * there is no null check here.
     */
    public static String getReferPageName() {
        return TrackLog.getReferPageName();
    }

    /**
     * 获取本地持久化存储的流水记录
     */
    public static long getAliLogNum() {
        // Before init there is no tracker to ask, so the current time in milliseconds is returned
        // instead.
        if (trackLog != null) {
            return trackLog.getAliLogNum();
        }
        return System.currentTimeMillis();
    }

    /**
     * 清楚本地持久化记录
     */
    public static void resetAliLogNum() {
        if (trackLog != null) {
            trackLog.resetAliLogNum();
        }
    }

    /**
     * init calls this with the count saved in config; after init it can also be called directly.
     */
    public static void recoverSerialNum(long serialNum) {
        if (trackLog != null) {
            trackLog.recoverSerialNum(serialNum);
        }
    }

    /**
     * Page hits go to their own TrackLog method together with the start time, not through
     * pushTask.
     */
    public static void logHitPageEvent(String pageIdString, String referPageIdString, long startTime, Map<String, String> logMaps) {
        if (trackLog != null) {
            trackLog.logHitPageEvent(pageIdString, referPageIdString, startTime, logMaps);
        }
    }

    /**
     * Copies logMaps into a new HashMap, because logEventV3 takes a HashMap while callers may hold
     * any Map; a null map becomes an empty one. The event is filed under location Custom_Event,
     * with pageIdString in the behaviour slot and eventId as the refer value.
     */
    public static void logCustomEventWithFlurry(String eventId, String pageIdString, long duration, Map<String, String> logMaps) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (logMaps != null) {
            hashMap.putAll(logMaps);
        }
        logEventV3("Custom_Event", pageIdString, eventId, null, hashMap);
    }

    public static void logNetworkEvent(QbbNetHitBuilder builder, String requestId, boolean isTimeout) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(builder, requestId, isTimeout);
        }
    }

    /**
     * All the wrappers below pass through here: typeLocation names the area and typeBhv the
     * action, while the wrappers put their cardId in refer and their type in utParam. Nothing is
     * sent before init.
     */
    public static void logEventV3(@TrackLog.Typedef_BrwsLocation String typeLocation, @TrackLog.Typedef_BhvType String typeBhv, String refer, String utParam, HashMap<String, String> logMaps) {
        if (trackLog != null) {
            trackLog.pushTask(typeLocation, typeBhv, refer, utParam, logMaps);
        }
    }

    public static void logParentingV3(String bhvType, String cardId, String type) {
        logEventV3("ParentingV3", bhvType, cardId, type, null);
    }

    /**
     * Puts cardId where the behaviour type normally goes and leaves refer null, for events that
     * have no separate behaviour type.
     */
    public static void logParentingV3WithoutBhv(String cardId, String type) {
        logEventV3("ParentingV3", cardId, null, type, null);
    }

    public static void logParentingV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("ParentingV3", bhvType, cardId, type, logMaps);
    }

    public static void logLifeV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("LifeV3", bhvType, cardId, type, logMaps);
    }

    /**
     * Events with a null or empty behaviour type are dropped here rather than sent.
     */
    public static void logPageEvent(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        if (!TextUtils.isEmpty(bhvType))
            logEventV3("PageEvent", bhvType, cardId, type, logMaps);
    }

    public static void logBbstoryV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("BbstoryV3", bhvType, cardId, type, logMaps);
    }

    public static void logActivityV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        // Page open and close events also go to the debug log with their Page_Id, so page changes
        // can be followed there; every event then goes on to logEventV3 unchanged.
        if ("Page_Open".equals(cardId) || "Page_Close".equals(cardId)) {
            BTLog.d("PageOpenClose", "logActivityV3: " + bhvType + " " + cardId + " " + logMaps.get("Page_Id"));
        }
        logEventV3("ActivityV3", bhvType, cardId, type, logMaps);
    }

    public static void logWebV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("Web", bhvType, cardId, type, logMaps);
    }

    /**
     * The two logMallV3 overloads share the shoppingV3 location; this one sends no extra fields.
     */
    public static void logMallV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type) {
        logEventV3("shoppingV3", bhvType, cardId, type, null);
    }

    public static void logTimeLineV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("TimelineV3", bhvType, cardId, type, logMaps);
    }

    public static void logMainTabV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("MainTabV3", bhvType, cardId, type, logMaps);
    }

    public static void logMallV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("shoppingV3", bhvType, cardId, type, logMaps);
    }

    public static void logCommunityV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type) {
        logEventV3("CommunityV3", bhvType, cardId, type, null);
    }

    public static void logCommunityV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("CommunityV3", bhvType, cardId, type, logMaps);
    }

    public static void logLoginV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("LoginV3", bhvType, cardId, type, logMaps);
    }


    public static void logUserMsgV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type) {
        logEventV3("MessageV3", bhvType, cardId, type, null);
    }

    /**
     * Same shift as logParentingV3WithoutBhv, under MessageV3: cardId fills the behaviour slot and
     * refer is null.
     */
    public static void logUserMsgV3WithoutBhv(String cardId, String type) {
        logEventV3("MessageV3", cardId, null, type, null);
    }

    public static void logUserMsgV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("MessageV3", bhvType, cardId, type, logMaps);
    }


    public static void logPushV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("PushV3", bhvType, cardId, type, logMaps);
    }

    public static void logAdV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type) {
        logEventV3("advertisementV3", bhvType, cardId, type, null);
    }

    public static void logAdV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("advertisementV3", bhvType, cardId, type, logMaps);
    }

    /**
     * The four-argument overload always uses location EventV3. Methods further down call it with a
     * category such as Qbb_Timeline as bhvType and the event name as cardId.
     */
    public static void logEventV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("EventV3", bhvType, cardId, type, logMaps);
    }

    public static void logLitClassV3(String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("LitClassV3", bhvType, cardId, type, logMaps);
    }

    public static void logAiV3(@TrackLog.Typedef_BhvType String bhvType, String cardId, String type, HashMap<String, String> logMaps) {
        logEventV3("AIV3", bhvType, cardId, type, logMaps);
    }


    public static void logHttpDnsEvent() {
        // Returns before reading the counters when there is no tracker, so they keep growing until
        // a report can be sent.
        if (trackLog == null) {
            return;
        }
        // The counters are read before resetCount at the end, so each report covers the span since
        // the last one. For example, 10 requests and 8 successes send requestCount 10 and getCount
        // 8, and the next report starts again from 0.
        String requestCount = String.valueOf(BTHttpDNS.getRequestCount());
        String successCount = String.valueOf(BTHttpDNS.getSuccessCount());

        HashMap<String, String> logMaps = new HashMap<String, String>();
        logMaps.put("Bhv_Type", "Httpdns2_Get");
        logMaps.put("requestCount", requestCount);
        logMaps.put("getCount", successCount);
        BTLog.i("LogHttpDnsEvent", "requestCount = " + requestCount + " getCount = " + successCount);
        // Sent through logEvent with a zero duration rather than through pushTask.
        trackLog.logEvent("Httpdns2_Get", "Httpdns2_Get", 0L, logMaps);

        BTHttpDNS.resetCount();
    }

    /**
     * Builds the extra fields for general events and skips null or empty arguments, so the result
     * is never null but may be empty. keyState is stored under Duration. uploadState and
     * keyState_item share the State key; keyState_item is put later, so when both are set it is
     * the one kept.
     */
    public static HashMap<String, String> getLogExtInfo(String snsType, String uploadState, String searchMode, String keyWords, String keyState, String pageType, String mallPayType, String keyState_item) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(snsType))
            logMaps.put("Sns_Type", snsType);
        if (!TextUtils.isEmpty(uploadState))
            logMaps.put("State", uploadState);
        if (!TextUtils.isEmpty(searchMode))
            logMaps.put("Search_Mode", searchMode);
        if (!TextUtils.isEmpty(keyWords))
            logMaps.put("Key_Words", keyWords);
        if (!TextUtils.isEmpty(keyState))
            logMaps.put("Duration", keyState);
        if (!TextUtils.isEmpty(pageType))
            logMaps.put("Page_Type", pageType);
        if (!TextUtils.isEmpty(keyState_item))
            logMaps.put("State", keyState_item);
        if (!TextUtils.isEmpty(mallPayType))
            logMaps.put("Mall_PayType", mallPayType);
        return logMaps;
    }

    public static HashMap<String, String> getLoginLogExtInfo(String index, String itemType, String duration) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        // Same skip-if-empty rule as getLogExtInfo, with duration under its own Duration key.
        if (!TextUtils.isEmpty(index))
            logMaps.put("Index", index);
        if (!TextUtils.isEmpty(itemType))
            logMaps.put("Item_Type", itemType);
        if (!TextUtils.isEmpty(duration))
            logMaps.put("Duration", duration);
        return logMaps;
    }

    public static HashMap<String, String> getLitClassExtInfo(String classId, String cardId) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(classId))
            logMaps.put("Class_Id", classId);
        if (!TextUtils.isEmpty(cardId))
            logMaps.put("Card_Id", cardId);
        return logMaps;
    }

    public static HashMap<String, String> getPregnantLogExtInfo(String itemType) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(itemType))
            logMaps.put("Item_Type", itemType);
        return logMaps;
    }

    /**
     * Empty coordinates are left out, so a menu event may carry only X, only Y or neither.
     */
    public static HashMap<String, String> getMenuExtInfo(String xx, String yy) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(xx))
            logMaps.put("X", xx);
        if (!TextUtils.isEmpty(yy))
            logMaps.put("Y", yy);
        return logMaps;
    }


    public static HashMap<String, String> getH5LogExtInfo(String duration, String url) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(duration))
            logMaps.put("Duration", duration);
        if (!TextUtils.isEmpty(url))
            logMaps.put("Url", url);
        return logMaps;
    }

    public static HashMap<String, String> getTimeLineTipExtInfo(String tipId, String category) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        // tipId keeps its own lower-case key, while category is stored under the shared Type key.
        if (!TextUtils.isEmpty(tipId))
            logMaps.put("tipId", tipId);
        if (!TextUtils.isEmpty(category))
            logMaps.put("Type", category);
        return logMaps;
    }

    /**
     * type, messageType and action map to Type, Push_Type and Action_Type, and each is added only
     * when non-empty.
     */
    public static HashMap<String, String> getPushLogExtInfo(String type, String messageType, String action) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type))
            logMaps.put("Type", type);
        if (!TextUtils.isEmpty(messageType))
            logMaps.put("Push_Type", messageType);
        if (!TextUtils.isEmpty(action))
            logMaps.put("Action_Type", action);
        return logMaps;
    }

    public static HashMap<String, String> getOpenHomeExtInfo(String type) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type))
            logMaps.put("Type", type);
        return logMaps;
    }

    /**
     * Red_Count is added only for a positive count: 3 becomes "3", while 0 or a negative value
     * leaves the key out. The string fields follow the same skip-if-empty rule.
     */
    public static HashMap<String, String> getTabExtInfo(String type, String state, String index, int redTotalCount) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type))
            logMaps.put("Type", type);
        if (!TextUtils.isEmpty(state))
            logMaps.put("State", state);
        if (!TextUtils.isEmpty(index)) {
            logMaps.put("Index", index);
        }
        if (redTotalCount > 0) {
            logMaps.put("Red_Count", String.valueOf(redTotalCount));
        }
        return logMaps;
    }

    /**
     * The field stays set after this call, so a later init will not build a new tracker.
     */
    public static void unInitLogService() {
        if (trackLog != null) {
            trackLog.unInitLogService();
        }
    }

    public static void clearAllLog() {
        if (trackLog != null) {
            trackLog.clearAllLog();
        }
    }

    /**
     * The share type goes under Sns_Type and the node name under Type.
     */
    public static HashMap<String, String> getBbstoryShareLogExtInfo(String type, String nodeName) {
        HashMap<String, String> logMaps = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type))
            logMaps.put("Sns_Type", type);
        if (!TextUtils.isEmpty(nodeName))
            logMaps.put("Type", nodeName);
        return logMaps;
    }

    /**
     * True for the six tab, container and temporary activity classes listed; null or any other
     * object gives false.
     */
    public static boolean isContainerOrTempOrSpecial(Object activity) {
        if (activity == null) {
            return false;
        }
        return activity instanceof MainTabActivity
                || activity instanceof ActiListContainerActivity
                || activity instanceof ToolsContainerActivity
                || activity instanceof MainTabEntryActivity
                || activity instanceof PgntContainerActivity
                || activity instanceof ParentAssistTmpActivity
                ;
    }

    /**
     * A narrower test that covers only three of those classes, the two main tab activities and
     * ParentAssistTmpActivity, so the container activities give false here.
     */
    public static boolean isTempOrSpecial(Object activity) {
        if (activity == null) {
            return false;
        }
        return activity instanceof MainTabActivity
                || activity instanceof MainTabEntryActivity
                || activity instanceof ParentAssistTmpActivity
                ;
    }

    /**
     * Overload without a request id or timeout flag, passed on as is.
     */
    public static void logNetworkEvent(@NonNull QbbNetHitBuilder builder) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(builder);
        }
    }

    public static void logHubEvent(Map<String, String> logMaps) {
        if (trackLog != null) {
            trackLog.logHubEvent(logMaps);
        }
    }

    public static void addHttpDNSLog(QbbNetHitBuilder builder, Request request) {
        // If either argument is null, nothing is recorded.
        if (null == builder || null == request) {
            return;
        }

        // isHttpDNS is always set as "1" or "0" before the request type is worked out.
        builder.property("isHttpDNS", request.isUseHttpDNS ? "1" : "0");

        // With the switch on, the request type is 1 when HTTPDNS was not used and no original host
        // is recorded, 3 when it was used with an original host, and 4 when it was not used but
        // that host has failed at least 5 times. Other cases, such as a host with 4 failures, add
        // no request type. With the switch off the type is always 0.
        if (BtimeSwitcher.isHttpDNSOpen()) {
            if (!request.isUseHttpDNS && TextUtils.isEmpty(request.oriHost)) {
                builder.property("httpDNSRequestType", "1");
                BTLog.i("HttpDns", "requestType: 1");
            } else if (request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)) {
                builder.property("httpDNSRequestType", "3");
                BTLog.i("HttpDns", "requestType: 3");
            } else if (!request.isUseHttpDNS && FailCountDegradationFilter.getInstance().getFailCount(request.oriHost) >= 5) {
                builder.property("httpDNSRequestType", "4");
                BTLog.i("HttpDns", "requestType: 4");
            }
        } else {
            builder.property("httpDNSRequestType", "0");
            BTLog.i("HttpDns", "requestType: 0");
        }
    }

    /**
     * 生成name+token字符串的MD5
     */
    @Nullable
    public static String generateMD5(String name) {
        // An empty or null name gives null without hashing.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Appends the current token to the name before hashing, so the digest changes when the
            // token does. A missing MD5 algorithm is printed and gives null, the same as an empty
            // name.
            return new MD5Digest().md5crypt(name + BTEngine.singleton().getConfig().getToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void logFileUploadStart(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        HashMap<String, String> logMaps = new HashMap<>();
        // Goes through the four-argument logEventV3, so the event lands under location EventV3
        // with bhvType Qbb_Timeline and cardId File_Upload_Start. The MD5 may be null if hashing
        // failed; HashMap accepts null as a value.
        logMaps.put("MD5", AliAnalytics.generateMD5(name));
        logMaps.put("Type", type);
        AliAnalytics.logEventV3("Qbb_Timeline", "File_Upload_Start", null, logMaps);
    }

    public static void logFileUploadSuccess(String name, long fid, String url) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        HashMap<String, String> logMaps = new HashMap<>();
        logMaps.put("MD5", AliAnalytics.generateMD5(name));
        // Same path as the start event; fid is written as a decimal string and url as the Server
        // field.
        logMaps.put("Fid", String.valueOf(fid));
        logMaps.put("Server", url);
        AliAnalytics.logEventV3("Qbb_Timeline", "File_Upload_Success", null, logMaps);
    }

    public static void logFileUploadError(String name, long fid, String url, int rc, String msg) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        HashMap<String, String> logMaps = new HashMap<>();
        logMaps.put("MD5", AliAnalytics.generateMD5(name));
        logMaps.put("Fid", String.valueOf(fid));
        logMaps.put("Server", url);
        // rc is written as a decimal string, for example -1 becomes "-1", and msg becomes the Step
        // field.
        logMaps.put("Rc", String.valueOf(rc));
        logMaps.put("Step", msg);
        AliAnalytics.logEventV3("Qbb_Timeline", "File_Upload_Error", null, logMaps);
    }


    /**
     * @param method 打点的时候使用的类名，方法名，具体请看使用的类的解释
     * @param type   打点的类型，具体请看使用的类的解释
     */
    public static void logAppMonitor(String method, String type) {
        // method goes in the refer slot and type in the behaviour slot under location AppMonitor,
        // with no extra fields.
        logEventV3("AppMonitor", type, method, null, null);
    }

    /**
     * @param logMaps 附加logMaps额外信息
     */
    public static void logAppMonitor(String method, String type, HashMap<String, String> logMaps) {
        logEventV3("AppMonitor", type, method, null, logMaps);
    }

    public static void logAppMonitor(String method, String type, String paramType) {
        HashMap<String, String> logMaps = new HashMap<>();
        // paramType is added as Type only when non-empty; the map is sent even if it stays empty.
        if (!TextUtils.isEmpty(paramType)) {
            logMaps.put("Type", paramType);
        }
        logEventV3("AppMonitor", type, method, null, logMaps);
    }

    public static void logAppMonitor(String method, String type, String paramType, int rc) {
        HashMap<String, String> logMaps = new HashMap<>();
        if (!TextUtils.isEmpty(paramType)) {
            logMaps.put("Type", paramType);
        }
        // Unlike Type, Rc is always added.
        logMaps.put("Rc", String.valueOf(rc));
        logEventV3("AppMonitor", type, method, null, logMaps);
    }


    /**
     * app存活时长相关打点
     *
     * @param type       存活时长类型
     */
    public static void logAppAliveTime(String type, String paramType, long aliveTime) {
        HashMap<String, String> logMaps = new HashMap<>();
        logMaps.put("Bhv_Type", type);
        logMaps.put("Type", paramType);
        logMaps.put("Alive_Time", String.valueOf(aliveTime));
        // Through the four-argument logEventV3 this lands under EventV3, with Page_AppMonitor as
        // bhvType and type as cardId; type also appears inside the map as Bhv_Type.
        AliAnalytics.logEventV3("Page_AppMonitor", type, null, logMaps);
    }

    /**
     * As the annotation declares, callers must be on API 23 or above.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void logAppYesterdayFlow(Context context, long time) {
        // Does nothing for a non-positive time. Otherwise it takes the start and end times
        // BTDateUtils derives from time and asks FlowUtils for the byte counts in that range on
        // Wi-Fi and mobile. Transmitted bytes become the Request fields and received bytes the
        // Response fields.
        if (time > 0) {
            try {
                long das = BTDateUtils.getCurrentStartTime(time);
                long dae = BTDateUtils.getCurrentEndTime(time);
                long wifir = FlowUtils.getCurrentUidSummaryReceivedBytesWifi(context, das, dae);
                long wifit = FlowUtils.getCurrentUidSummaryTransmittedBytesWifi(context, das, dae);
                long mr = FlowUtils.getCurrentUidSummaryReceivedBytesMobile(context, das, dae);
                long mt = FlowUtils.getCurrentUidSummaryTransmittedBytesMobile(context, das, dae);
                HashMap<String, String> logMaps = new HashMap<>();
                logMaps.put("wifi_Request", String.valueOf(wifit));
                logMaps.put("wifi_Response", String.valueOf(wifir));
                logMaps.put("mobile_Request", String.valueOf(mt));
                logMaps.put("mobile_Response", String.valueOf(mr));
                logMaps.put("Flow_Day", String.valueOf(time));
                AliAnalytics.logEventV3("Page_AppMonitor", "App_Network_Traffic", null, logMaps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择的app内应用语言
     */
    public static void logLanguage() {
        Locale defaultLocale = Config.APP_DEFAULT_LOCALE;
        // With no locale configured nothing is logged.
        if (defaultLocale != null) {
            HashMap<String, String> logMaps = new HashMap<>();
            String language = defaultLocale.getLanguage();
            // Chinese is split by region: country TW or HK gives zh-Hant and any other country
            // gives zh-Hans, while other languages are sent as their bare code, such as en. Both
            // checks ignore case.
            if ("zh".equalsIgnoreCase(language)) {
                String country = defaultLocale.getCountry();
                if ("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country)) {
                    language += "-Hant";
                } else {
                    language += "-Hans";
                }
            }
            logMaps.put("Type", language);
            // Uses the five-argument form, so the location is Mine rather than EventV3.
            logEventV3("Mine", "Setting_Language", "Check_Language", null, logMaps);
        }
    }

    public static void logIMServiceMsgCount(int count, long timeGap) {
        HashMap<String, String> logMaps = new HashMap<>();
        logMaps.put("count", String.valueOf(count));
        // timeGap is sent under the givenTime key; like the other Page_AppMonitor events, this
        // goes through the EventV3 overload.
        logMaps.put("givenTime", String.valueOf(timeGap));
        AliAnalytics.logEventV3("Page_AppMonitor", "IM_Service_Msg", null, logMaps);
    }

}
