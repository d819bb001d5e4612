package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.R;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfoListRes;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps little-class data both in memory maps keyed per class or per cid/actid and in DAO tables.
 * Each request writes the database in onResponse and the memory cache in afterResponse.
 */
public class LitClassMgr extends BaseMgr {
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveInfos ;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap ;
    private HashMap<Long, List<Student>> studentsByClass;
    private HashMap<Long, List<Parent>> parentMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private Context context;
    private SharedPreferences prefs;
    private HomeWorkUploader homeWorkUploader;
    private LitClassActivityUploader activityUploader;
    private String cacheKey;
    private HashMap<String, InviteTempRes> inviteTempCache;

    /**
     * The IM room is requested before the user list for the same cid.
     */
    private void requestImRoomAndUsers(long cid) {
        BTEngine.singleton().getImMgr().requestIMRoom(cid, true);
        BTEngine.singleton().getImMgr().requestUserList(cid);
    }

    /**
     * Fetches the notice receivers for one activity. onResponse stores them in the database, and
     * afterResponse stores them in the memory map.
     */
    public int requestNoticeReceiveList(long actid, long cid) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cid", cid);
        map.put("actid", actid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    NoticeReceiveInfoListRes res1 = (NoticeReceiveInfoListRes) res;
                    if (res1 != null) {
                        List<NoticeReceiveInfo> list = res1.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // The whole notice receive table is wiped before inserting, not just the
                        // rows for this cid and actid, so the database keeps only the most
                        // recently fetched activity's list. An empty or missing list returns early
                        // and leaves the previous rows untouched.
                        LitClassNoticeReceiveInfoDao.Instance().deleteAll();
                        LitClassNoticeReceiveInfoDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    NoticeReceiveInfoListRes res1 = (NoticeReceiveInfoListRes) res;
                    if (res1 != null) {
                        List<NoticeReceiveInfo> list = res1.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // The map is cleared before the put, so the memory cache also holds one
                        // cid/actid entry at a time. Reading any other activity falls back to the
                        // database.
                        if (noticeReceiveInfoMap == null) {
                            noticeReceiveInfoMap = new HashMap<String, List<NoticeReceiveInfo>>();
                        } else {
                            noticeReceiveInfoMap.clear();
                        }
                        noticeReceiveInfoMap.put(buildCacheKey(cid, actid), list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/notice/receive/list/get", map, NoticeReceiveInfoListRes.class, listener, null);
    }

    /**
     * This is the homework counterpart of requestNoticeReceiveList, with the same two-stage
     * storing.
     */
    public int requestWorkReceiveList(long actid, long cid) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cid", cid);
        map.put("actid", actid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    HomeWorkReceiveInfoListRes res1 = (HomeWorkReceiveInfoListRes) res;
                    if (res1 != null) {
                        List<HomeWorkReceiveInfo> list = res1.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Same rule as the notice list: the whole homework receive table is
                        // replaced by this one activity's list, and an empty response keeps the
                        // old rows.
                        LitClassWorkReceiveInfoDao.Instance().deleteAll();
                        LitClassWorkReceiveInfoDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    HomeWorkReceiveInfoListRes res1 = (HomeWorkReceiveInfoListRes) res;
                    if (res1 != null) {
                        List<HomeWorkReceiveInfo> list = res1.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Clearing before the put leaves a single cached entry, matching the
                        // single-activity database table above.
                        if (homeWorkReceiveInfos == null) {
                            homeWorkReceiveInfos = new HashMap<String, List<HomeWorkReceiveInfo>>();
                        } else {
                            homeWorkReceiveInfos.clear();
                        }
                        homeWorkReceiveInfos.put(buildCacheKey(cid, actid), list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/homework/receive/list/get", map, HomeWorkReceiveInfoListRes.class, listener, null);
    }

    /**
     * The argument order here is (cid, actid), while the request methods take (actid, cid). A
     * cached entry wins even when it is stale. A null database result is not cached, so the next
     * call queries again.
     */
    public List<HomeWorkReceiveInfo> getWorkReceiveInfo(long cid, long actid) {
        String key = buildCacheKey(cid, actid);
        if (homeWorkReceiveInfos != null && homeWorkReceiveInfos.containsKey(key)) {
            return homeWorkReceiveInfos.get(key);
        }
        List<HomeWorkReceiveInfo> resultList = LitClassWorkReceiveInfoDao.Instance().queryList(cid, actid);
        if (homeWorkReceiveInfos == null) {
            homeWorkReceiveInfos = new HashMap<String, List<HomeWorkReceiveInfo>>();
        }
        if (resultList != null) {
            homeWorkReceiveInfos.put(key, resultList);
        }
        return resultList;
    }

    /**
     * This follows the same lookup rule as getWorkReceiveInfo: the memory entry first, then the
     * database, and only a non-null result is cached.
     */
    public List<NoticeReceiveInfo> getNoticeReceiveInfo(long cid, long actid) {

        String key = buildCacheKey(cid, actid);
        if (noticeReceiveInfoMap != null && noticeReceiveInfoMap.containsKey(key)) {
            return noticeReceiveInfoMap.get(key);
        }
        List<NoticeReceiveInfo> resultList = LitClassNoticeReceiveInfoDao.Instance().queryList(cid, actid);
        if (noticeReceiveInfoMap == null) {
            noticeReceiveInfoMap = new HashMap<String, List<NoticeReceiveInfo>>();
        }
        if (resultList != null) {
            noticeReceiveInfoMap.put(key, resultList);
        }
        return resultList;
    }

    /**
     * After a successful reminder, onResponse updates the database and afterResponse resets the
     * remind flag on the matching cached entries.
     */
    public int remindNotice(final long actid, final long cid, final long sid, final boolean isAll) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("actid", actid);
        map.put("cid", cid);
        // The sid is sent only for a single-student reminder. With isAll the server gets just
        // actid, cid and the flag.
        if (!isAll) {
            map.put("sid", sid);
        }
        map.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    if (isAll) {
                        LitClassNoticeReceiveInfoDao.Instance().replace(cid, actid);
                    } else {
                        NoticeReceiveInfo info = LitClassNoticeReceiveInfoDao.Instance().queryReceiveInfo(cid, actid, sid);
                        if (info != null) {
                            info.setRemind(0);
                        }
                        LitClassNoticeReceiveInfoDao.Instance().update(info);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    List<NoticeReceiveInfo> list = null;
                    String key = buildCacheKey(cid, actid);
                    if (noticeReceiveInfoMap != null && !noticeReceiveInfoMap.isEmpty() && noticeReceiveInfoMap.containsKey(key)) {
                        list = noticeReceiveInfoMap.get(key);
                    }
                    // Remind-all only clears entries that are not confirmed (status not 0) and
                    // still flagged (remind not 0). Null entries and entries with a null status or
                    // remind are still reset unless the flag is already 0.
                    if (isAll) {
                        if (list != null) {
                            for (NoticeReceiveInfo info : list) {
                                if (info == null) {
                                    continue;
                                }
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                if (info.getRemind() != null && info.getRemind() == 0) {
                                    continue;
                                }
                                info.setRemind(0);
                            }
                        }
                    } else {
                        if (list != null) {
                            // only the first unconfirmed entry of the given student is reset
                            for (NoticeReceiveInfo info : list) {
                                if (info == null) {
                                    continue;
                                }
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                // A null sid never matches, so entries without a student id are
                                // never reset individually.
                                if (info.getSid() == null || info.getSid() != sid) {
                                    continue;
                                }
                                info.setRemind(0);
                                return;
                            }
                        }
                    }

                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/notice/remind", map, null, CommonRes.class, listener);
    }

    private void decrementNoticeNum(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            // A null count becomes 0; otherwise the count drops by one but never below 0. For
            // example, 3 becomes 2, and 0 stays 0. The class row is written back even when it has
            // no student.
            student.setNoticeNum(student.getNoticeNum() == null ? 0 : student.getNoticeNum() - 1 >= 0 ? student.getNoticeNum() - 1 : 0);
        }
        LitClassDao.Instance().update(cls);
    }

    private void decrementHomeWorkNum(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            // Same clamp for the homework count: null gives 0, 1 gives 0, 0 stays 0.
            student.setHomeWorkNum(student.getHomeWorkNum() == null ? 0 : student.getHomeWorkNum() - 1 >= 0 ? student.getHomeWorkNum() - 1 : 0);
        }
        LitClassDao.Instance().update(cls);
    }


    private void decrementNoticeNumInCache(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            // Same clamp as the database variant, but the result only goes to the in-memory class
            // through updateClassInCache.
            student.setNoticeNum(student.getNoticeNum() == null ? 0 : student.getNoticeNum() - 1 >= 0 ? student.getNoticeNum() - 1 : 0);
        }
        updateClassInCache(cls);
    }

    private void decrementHomeWorkNumInCache(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            student.setHomeWorkNum(student.getHomeWorkNum() == null ? 0 : student.getHomeWorkNum() - 1 >= 0 ? student.getHomeWorkNum() - 1 : 0);
        }
        updateClassInCache(cls);
    }

    /**
     * Returns 0 without sending when activity is null. actid and cid are included only when
     * present, and the receiver is the current user's UID. onResponse persists the changes, and
     * afterResponse mirrors them into the cache.
     */
    public long confirmNotice(final Activity activity, long sid) {
        if (activity == null) {
            return 0L;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (activity.getActid() != null) {
            map.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            map.put("cid", activity.getCid());
        }
        map.put("sid", sid);
        map.put("receiver", BTEngine.singleton().getUserMgr().getUID());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    decrementNoticeNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        // The item fetched with type 4 is the one whose data holds NoticeData
                        // JSON. Its status is set to 0 and the JSON is re-serialized into the same
                        // item.
                        ActivityItem item = Utils.getLitActiItem(itemList, 4);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(gsonData, NoticeData.class);
                                    noticeData.setStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(noticeData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    decrementNoticeNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 4);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(gsonData, NoticeData.class);
                                    noticeData.setStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(noticeData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    updateActivity(activity, activity, 0, 0);
                }
                // This runs whatever the status is, so anything reading the headers gets the actid
                // even for a failed request. A missing actid is sent as 0.
                headers.putLong("actid", activity.getActid() == null ? 0 : activity.getActid());
            }
        };

        return mRPCClient.runPostHttps("/litclass/acti/notice/confirm", map, null, CommonRes.class, listener);
    }

    /**
     * This follows the same flow as confirmNotice, but for homework: the reader is the current
     * UID, and the homework counter and read status are updated instead.
     */
    public long confirmHomeworkRead(final Activity activity, long sid) {
        if (activity == null) {
            return 0L;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (activity.getActid() != null) {
            map.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            map.put("cid", activity.getCid());
        }
        map.put("sid", sid);
        map.put("reader", BTEngine.singleton().getUserMgr().getUID());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    decrementHomeWorkNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        // The item fetched with type 7 holds HomeWorkData JSON. Its read status is
                        // set to 0 before the activity is saved.
                        ActivityItem item = Utils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(gsonData, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    decrementHomeWorkNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(gsonData, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    updateActivity(activity, activity, 0, 0);
                }
                // Like the notice confirm, the actid goes into the headers on both success and
                // failure.
                headers.putLong("actid", activity.getActid() == null ? 0 : activity.getActid());
            }
        };

        return mRPCClient.runPostHttps("/litclass/acti/homework/confirm/read", map, null, CommonRes.class, listener);
    }

    /**
     * The SMS parameters go as the request body with no query map. Both callbacks ignore the
     * result, so only the returned request id is available to the caller.
     */
    public int requestSendSms(LitClassInviteSMSData param) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
            }
        };
        return mRPCClient.runPostHttps("/litclass/invite/sms/send", null, param, CommonRes.class, listener);
    }

    /**
     * The database rows are reset first, then any cached list for this activity is marked status 1
     * and remind 1, so both views agree after the activity is edited.
     */
    public void resetReceiveAfterEditAct(long cid, long actid) {
        LitClassNoticeReceiveInfoDao.Instance().resetStatus(cid, actid);
        String key = buildCacheKey(cid, actid);
        List<NoticeReceiveInfo> list = null;
        if (noticeReceiveInfoMap != null && !noticeReceiveInfoMap.isEmpty() && noticeReceiveInfoMap.containsKey(key)) {
            list = noticeReceiveInfoMap.get(key);
        }
        if (list != null) {
            for (NoticeReceiveInfo info : list) {
                if (info == null) {
                    continue;
                }
                info.setStatus(1);
                info.setRemind(1);
            }
        }
    }

    /**
     * Sends an IM share for an activity that has a type-4 notice item. It stops early when there
     * is no such item, when the notice data is absent, or when the push is disabled.
     */
    public void sendNoticeIMMsg(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean isHasNoticeItem = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        if (!isHasNoticeItem) {
            return;
        }
        LitActivityItem item = new LitActivityItem(0, activity, context);
        if (item.noticeData == null) {
            return;
        }
        // Only an explicit false blocks the IM push. A null pushToIM still sends.
        if (item.noticeData.getPushToIM() != null && !item.noticeData.getPushToIM()) {
            return;
        }
        String imgUrl = null;
        // Only the first file item is used. Its url is preferred, and gsonData is used when the
        // url is empty.
        if (item.fileItemList != null) {
            FileItem fileItem = null;
            if (item.fileItemList.size() > 0) {
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imgUrl = fileItem.url;
                } else {
                    imgUrl = fileItem.gsonData;
                }
            }
        }
        long cid = activity.getCid() != null ? activity.getCid() : 0;
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        // With no class or no room id, the share goes to room 0.
        long shareTo = (litClass != null && litClass.getRoomId() != null) ? litClass.getRoomId() : 0;
        String noticeTitle = context.getResources().getString(R.string.str_lit_class_notice);
        String innerUrl = activity.getInnerUrl();
        String des = activity.getDes();
        if (TextUtils.isEmpty(des)) {
            des = context.getResources().getString(R.string.str_lit_class_share_des_notice);
        }
        // The attachment type defaults to 2, which is kept when only images are present. Audio
        // takes priority over video: audio with images gives 3 and audio alone gives 1. Video
        // without audio gives 4, and no media gives 0.
        int attachType = 2;
        boolean isHasImage = Utils.getlitActiItemCount(activity.getItemList(), 0) > 0;
        boolean isHasVideo = Utils.getlitActiItemCount(activity.getItemList(), 1) > 0;
        boolean isHasAudio = Utils.getlitActiItemCount(activity.getItemList(), 2) > 0;
        if (isHasAudio) {
            if (isHasImage) {
                attachType = 3;
            } else {
                attachType = 1;
            }
            if (TextUtils.isEmpty(des)) {
                des = context.getResources().getString(R.string.str_im_share_audio_des);
            }
        } else {
            if (isHasVideo) {
                attachType = 4;
                if (TextUtils.isEmpty(des)) {
                    des = context.getResources().getString(R.string.str_im_share_video_des);
                }
            } else {
                if (isHasImage) {
                    if (TextUtils.isEmpty(des)) {
                        des = context.getResources().getString(R.string.str_im_share_image_des);
                    }
                } else {
                    attachType = 0;
                }
            }
        }
        // When the activity has no inner url, a detail url is built from cid, actid and secret.
        if (TextUtils.isEmpty(innerUrl)) {
            innerUrl = Utils.generateLitActivityDetailQbb6Url(cid, activity.getActid(), activity.getSecret(), true);
        }
        long roomId = shareTo;
        BTEngine.singleton().getImMgr().addNoticeRoomListCache(roomId);
        BTShareUtils.sendIMShare(noticeTitle, imgUrl, des, innerUrl, 8, attachType, 1, roomId, null, null);
    }

    public int requestUpdateShowOverlay(final LitClass litClass) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (litClass.getCid() != null) {
            map.put("cid", litClass.getCid());
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // The class is written to the database whatever the status is, so local changes
            // persist even if the server call fails. litClass must not be null, because its cid is
            // read before the request.
            @Override
            public void onResponse(int id, int status, Object res) {
                LitClassDao.Instance().update(litClass);
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
            }
        };
        return mRPCClient.runPostHttps("/litclass/has/shown/overlay", map, null, CommonRes.class, listener);
    }

    // wraps a single id into a list for the list-based variant
    private void handleId(long groupId, long id) {
        List<Long> ids = new ArrayList<>();
        ids.add(Long.valueOf(id));
        handleIds(groupId, ids);
    }
}
