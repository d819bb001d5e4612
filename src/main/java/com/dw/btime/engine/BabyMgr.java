/*
 * Keeps the app's view of the user's babies and their relatives in step with the server, holding
 * in-memory caches in front of the DAO tables. Most request methods send an HTTPS call through
 * mRPCClient with a CloudCommand listener. That listener's onResponse half writes the DAO tables,
 * and its afterResponse half patches the in-memory caches and fills the result Bundle. Cover and
 * avatar uploads instead scale the picked image into a temp file on a worker thread and hand it to
 * FileUploadRunnable. The class also builds milestone dates for a baby's timeline and looks for
 * duplicate babies to offer for merging. init must run before getBabyMoment or the upload methods,
 * because they use the stored context; releaseClient undoes the registration the constructor makes
 * on "refresh_relative_list".
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.CommentRes;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.bravero.webser.baby.api.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.dto.baby.BabyInvitation;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.bravero.webser.baby.api.NewBabyRes;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.bravero.webser.baby.api.RelativeRecommendListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.dao.AssistantTaskDao;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.GrowthDao;
import com.dw.btime.engine.dao.ParentBabyDataDao;
import com.dw.btime.engine.dao.ParentTaskDao;
import com.dw.btime.engine.dao.ParentingBabyDao;
import com.dw.btime.engine.dao.PgntWeightRecordDao;
import com.dw.btime.engine.dao.RelativeDao;
import com.dw.btime.engine.dao.RelativeRecDao;
import com.dw.btime.engine.dao.RelativeRecUserDao;
import com.dw.btime.engine.dao.ToolBabyDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.mediapicker.MediaDateItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyMgr extends BaseMgr {
    /**
     * Working copy of the user's babies. getBabyList reloads it from BabyDao when it is null or
     * empty, and refreshBabyAndLitClassList replaces it with the server list. Responses patch it
     * through updateBabyInCache, addBabyInCahce and deleteBabyInCache. Because it can be set to
     * null, most writers re-create it before adding.
     */
    private List<BabyData> babyCache;
    /**
     * Only stored by setBindBaby and returned by getBindBaby; nothing else in this class reads it.
     */
    private BabyData bindBaby;
    /**
     * Relative suggestions returned with a new or newly born baby. createBaby and requestBabyBorn
     * overwrite it only when the response carries a non-null list, and resetRelativeInfos clears
     * it.
     */
    private List<RelativeInfo> relativeInfos;
    /**
     * Held only for callers through its setter and getter; no request in this class reads or
     * writes it.
     */
    private List<RelativeInfo> copyRelativeInfos;
    /**
     * Recommended users per baby id. It stays null until getRelaRecUserData or refreshRecommands
     * first needs it. refreshRecommands replaces an entry on a refresh and appends to it when
     * paging.
     */
    private LongSparseArray<List<UserData>> recommandUserCache = null;
    /**
     * Relatives per baby id. getRelativeList fills an entry from RelativeDao on a miss, and
     * refreshRelativeList replaces it. Single relatives are added or removed through
     * addRelativeToCache and removeRelativeFromCache.
     */
    private LongSparseArray<List<Relative>> relativeCache = new LongSparseArray<>();
    /**
     * Candidates for the manager role, stored when a removal response reports relatives that must
     * take over. clearTransferRelativeList sets the map to null, and putTransferRelativeList
     * re-creates it on the next put.
     */
    private LongSparseArray<List<Relative>> transferRelativeCache = new LongSparseArray<>();
    /**
     * Tool baby lists keyed by the int type widened to a long key. It is created on first use by
     * getCacheToolBabyList or requestBabyListForTools.
     */
    private LongSparseArray<List<BabyInfo>> toolBabyListCache;
    /**
     * Set only in init. getBabyMoment and the upload worker threads read it, so they need init to
     * have run first.
     */
    private Context context;

    /**
     * Page size sent as "count" by refreshRecommands and echoed back in its result bundle.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * Callback for uploadCover and uploadAvatar. It reports 100 with request id 0 when the temp
     * file cannot be created, and 106 when the image copy fails. It reports 107 when the upload
     * returns no response object, and otherwise the server rc together with the FileData, which is
     * set when rc is 0.
     */
    public interface FileUploadListener {
        void onFileUpload(int code, int requestId, FileData fileData);
    }

    /**
     * Package-private, so only engine code creates it. It registers relativeListListener with the
     * engine message looper under "refresh_relative_list", the same channel that sendRefreshMsg
     * posts to.
     */
    BabyMgr() {
        super("RPC-BabyMgr");
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_relative_list", relativeListListener);
    }

    public BabyData getBindBaby() {
        return bindBaby;
    }

    public void setBindBaby(BabyData babyData) {
        this.bindBaby = babyData;
    }

    /**
     * Returns true only when the baby is non-null, has a relationship, and Utils.getRelaCode maps
     * that relationship to 0 or 1. Any other code, or a null input, gives false.
     */
    public static boolean isMomOrDad(BabyData baby) {
        boolean ret = false;
        if (baby != null && baby.getRelationship() != null) {
            int relationshipCode = Utils.getRelaCode(baby.getRelationship());
            if (relationshipCode == 1 ||
                    relationshipCode == 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true when the server-reported relative count is larger than the number of relatives
     * known locally. Example: relativesNum 3 with 2 relatives cached gives true, while a null
     * count counts as 0 and gives false. As a side effect, getRelativeList loads and caches the DB
     * list for that bid when the cache lacks it.
     */
    private boolean needsRelativeRefresh(BabyData baby) {
        boolean ret = false;
        if (baby != null) {
            long bid = baby.getBID() != null ? baby.getBID() : 0;
            int needsLocal = baby.getRelativesNum() != null ? baby.getRelativesNum() : 0;
            List<Relative> cachedList = getRelativeList(bid);
            int alreadyLocal = cachedList == null ? 0 : cachedList.size();
            if (needsLocal > alreadyLocal) {
                ret = true;
            }
        }
        return ret;
    }


    //亲子时间轴的加载
    public ArrayList<MediaDateItem> getBabyMoment(long bid) {
        // Builds the milestone list for a baby: birth, the first month, the 100-day mark and each
        // whole-year birthday up to today. Each item is inserted at index 0, so the result runs
        // newest first. The method returns as soon as the next milestone would be after today. It
        // returns null when the baby is unknown or the birthday lies in the future.
        ArrayList<MediaDateItem> data = null;

        BabyData babyData = getBaby(bid);
        if (babyData != null) {
            // A missing birthday leaves bd at 0, which is the epoch, so the future-birthday check
            // at the next step cannot fire.
            long bd = 0;
            if (babyData.getBirthday() != null) {
                bd = babyData.getBirthday().getTime();
            }

            long cur = System.currentTimeMillis();
            if (bd > cur)
                return null;

            data = new ArrayList<>();
            // The date pattern comes from resources and SimpleDateFormat uses the default locale,
            // so the labels follow the device language.
            String format = context.getResources().getString(R.string.data_format_1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            String info = "";
            info = context.getResources().getString(R.string.growth_come_into_the_world) + context.getResources().getString(R.string.comma) + simpleDateFormat.format(new Date(bd));
            data.add(0, new MediaDateItem(bd, 0, info));

            //1个月
            long birthDayStart = DateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
            long toDay = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            // 2592000000 ms is 30 × 86,400,000, which is 30 days after the normalised birth day.
            // If that is still after today, only the birth item is returned.
            long timeOne = birthDayStart + 2592000000L;
            if (timeOne > toDay)
                return data;
            info = context.getResources().getString(R.string.growth_age_manyue) + "-" + simpleDateFormat.format(new Date(timeOne));
            data.add(0, new MediaDateItem(timeOne, 0, info));

            //100天
            long timeTwo = birthDayStart + 8553600000L;
            if (timeTwo > toDay)
                return data;
            info = context.getResources().getString(R.string.str_timelinestatis_days100) + "-" + simpleDateFormat.format(new Date(timeTwo));
            data.add(0, new MediaDateItem(timeTwo, 0, info));

            //周岁及后
            int age = getAgeInYears(bd);
            if (age > 0) {
                for (int i = 0; i < age; i++) {
                    long lei = getYearAnniversaryTime(bd, i + 1);
                    if (lei > toDay)
                        return data;
                    info = context.getResources().getString(R.string.growth_age_nyears_birthday, i + 1) + context.getResources().getString(R.string.comma) + simpleDateFormat.format(new Date(lei));
                    data.add(0, new MediaDateItem(lei, 0, info));
                }
            }
        }
        return data;
    }

    /**
     * Normalises the start date, adds whole years with Calendar.add and normalises again.
     * Calendar.add clamps an invalid day, so a 29 February start moves to 28 February in a
     * non-leap target year.
     */
    private long getYearAnniversaryTime(long tendDate, int year) {
        long tendtime = DateUtils.getCustomTimeInMillis(new Date(tendDate), 0, 0, 0, 0);
        Calendar tdCal = Calendar.getInstance();
        tdCal.setTimeInMillis(tendtime);
        tdCal.add(Calendar.YEAR, year);

        long timeAnni = DateUtils.getCustomTimeInMillis(tdCal.getTime(), 0, 0, 0, 0);
        return timeAnni;
    }

    /**
     * Computes completed years by column subtraction on normalised dates, and only the year
     * difference is returned. Example: the birthday is on day 20 of month index 5 and today is day
     * 5 of month index 5, three years later. Then day is -15, month drops to -1, which borrows a
     * year, and the age is 2.
     */
    private int getAgeInYears(long tendDate) {
        int age = 0;

        long tendtime = DateUtils.getCustomTimeInMillis(new Date(tendDate), 0, 0, 0, 0);

        Calendar tdCal = Calendar.getInstance();
        tdCal.setTimeInMillis(tendtime);

        long todaytime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(todaytime);

        int day = curCal.get(Calendar.DATE) - tdCal.get(Calendar.DATE);
        int month = curCal.get(Calendar.MONTH) - tdCal.get(Calendar.MONTH);
        int year = curCal.get(Calendar.YEAR) - tdCal.get(Calendar.YEAR);

        //按照减法原理，先day相减，不够向month借；然后month相减，不够向year借；最后year相减。
        if (day < 0) {
            month -= 1;
            curCal.add(Calendar.MONTH, -1);//得到上一个月，用来得到上个月的天数。
            if (curCal.getActualMaximum(Calendar.DAY_OF_MONTH) > tdCal.get(Calendar.DATE)) {
                day = curCal.getActualMaximum(Calendar.DAY_OF_MONTH) - tdCal.get(Calendar.DATE) + curCal.get(Calendar.DATE);
            } else {
                day = curCal.get(Calendar.DATE);
            }
        }
        // A negative month after the day borrow means the birthday has not yet come this year. One
        // year is taken off and month is wrapped into 0..11, for example -1 becomes 11.
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }

        age = year;
        return age;
    }

    @Override
    void init(Context context) {
        super.init(context);
        this.context = context;
    }

    @Override
    void releaseClient() {
        super.releaseClient();
        if (relativeListListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(relativeListListener);
            relativeListListener = null;
        }
    }

    /**
     * Reads recommendations straight from RelativeRecDao with no caching here.
     */
    public List<RelativeRecommend> getRelativeRecList(long bid) {
        return RelativeRecDao.Instance().queryRecommandList(bid);
    }

    /**
     * Looks up the user in the cached list for the bid first. On a cache miss it loads the list
     * from RelativeRecUserDao and caches it, but only when the DAO returns non-null. Once a list
     * is cached, a uid that is not in it returns null without querying the DAO again.
     */
    public UserData getRelaRecUserData(long bid, long uid) {
        if (recommandUserCache == null)
            recommandUserCache = new LongSparseArray<>();
        UserData userData = null;
        List<UserData> userDataList = recommandUserCache.get(bid);
        if (userDataList != null) {
            for (int i = 0; i < userDataList.size(); ++i) {
                UserData crt = userDataList.get(i);
                if (crt != null && crt.getUID() != null && crt.getUID() == uid) {
                    userData = crt;
                    break;
                }
            }
        } else {
            userDataList = RelativeRecUserDao.Instance().queryAstUserList(bid);
            if (userDataList != null) {
                for (int i = 0; i < userDataList.size(); ++i) {
                    UserData crt = userDataList.get(i);
                    if (crt != null && crt.getUID() != null && crt.getUID() == uid) {
                        userData = crt;
                        break;
                    }
                }
                recommandUserCache.put(bid, userDataList);
            }
        }
        return userData;
    }

    /**
     * Delegates to RelativeRecDao.deleteAdded; no cache in this class is touched.
     */
    public void deleteAddedRelativeRec() {
        RelativeRecDao.Instance().deleteAdded();
    }

    /**
     * Starts an asynchronous cover upload and returns its request id at once. A worker thread
     * scales the picked image into a temp file and then starts FileUploadRunnable on another
     * thread. The listener is therefore called from background threads, and it gets the same
     * request id that was returned here.
     */
    public int uploadCover(final String path, final FileUploadListener listener) {
        File tmpFile = null;
        String type = BTFileUtils.getFileType(path);
        if (type == null)
            type = null;
        try {
            // createTempFile uses the extension from the source path as the suffix; Java uses
            // ".tmp" when the suffix is null.
            tmpFile = File.createTempFile("cover", type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a temp file nothing is uploaded. The listener gets 100 with request id 0, and 0
        // is returned, so the caller cannot match this failure to a later id.
        if (tmpFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        // The id is generated before the worker starts, so the caller holds it before any callback
        // can fire.
        final int requestId = mRPCClient.generateRequestID();
        final String filePath = tmpFile.getAbsolutePath();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(filePath);
                // createTempFile left an empty file at this path. It is removed before copyPhoto
                // writes its output to the same path.
                if (file.exists()) {
                    file.delete();
                }
                boolean ret = false;
                try {
                    // copyPhoto gets 1280, 1280, 85 here, against 640, 640, 85 in uploadAvatar;
                    // everything else in the two flows matches.
                    ret = BTBitmapUtils.copyPhoto(context, path, filePath, 1280, 1280, 85, false, 0, 0, null);
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!ret) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                // Describes the upload: the file type comes from the extension through Config, the
                // source is the temp file, and the farm is "file".
                LocalFileData fileData = new LocalFileData();
                String type = BTFileUtils.getFileType(path);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                fileData.setUploadTempPath(filePath);
                fileData.setFarm("file");
                // The file length is read after copyPhoto has written the scaled image. The
                // progress callbacks are left empty, so only the completion is reported.
                Runnable uploadRunnable = new FileUploadRunnable(fileData, file.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData fileData, int percent, long time) {

                    }

                    @Override
                    public void onNewActProgress(LocalFileData fileData, int percent, long time) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String ts) {
                        // 107 stays as the code only when no response object comes back; otherwise
                        // the server rc replaces it.
                        int code = 107;
                        FileData fd = null;
                        if (fileDataRes != null) {
                            code = fileDataRes.getRc();
                            // An rc of 6001 is also logged to Flurry, tagged with where the upload
                            // came from.
                            if (code == 6001) {
                                Map<String, String> dic = new HashMap<>();
                                dic.put("From", "upload baby cover");
                                Flurry.logEvent("Error File Upload Fail", dic);
                            }
                            fd = fileDataRes.getFileData();
                            // On success, the temp file is renamed to the local large-image path
                            // that ImageUrlUtil gives for the new FileData, and that path is
                            // registered with FileCacheMgr. The image can then be shown without
                            // downloading it again. After the rename, the delete below finds
                            // nothing, so it only cleans up unsuccessful uploads.
                            if (code == 0 &&
                                    fd != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(fd);
                                if (urls != null) {
                                    File uploadFile = new File(fileData.getUploadTempPath());
                                    File targetFile = new File(urls[1]);
                                    uploadFile.renameTo(targetFile);
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFileUpload(code, requestId, fd);
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int total) {

                    }
                }, 0, 0, -1);
                Thread thread = new Thread(uploadRunnable);
                thread.start();
            }
        });
        thread.start();
        return requestId;
    }

    /**
     * Same flow as uploadCover, with these differences: the temp file prefix is "avatar",
     * copyPhoto gets 640, 640, 85, the farm is "avatar", and the Flurry error event is tagged
     * "upload baby avatar".
     */
    public int uploadAvatar(final String path, final FileUploadListener listener) {
        File tmpFile = null;
        String type = BTFileUtils.getFileType(path);
        if (type == null)
            type = null;
        try {
            tmpFile = File.createTempFile("avatar", type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tmpFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final int requestId = mRPCClient.generateRequestID();
        final String filePath = tmpFile.getAbsolutePath();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                boolean ret = false;
                try {
                    ret = BTBitmapUtils.copyPhoto(context, path, filePath, 640, 640, 85, false, 0, 0, null);
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!ret) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                LocalFileData fileData = new LocalFileData();
                String type = BTFileUtils.getFileType(path);
                fileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                fileData.setUploadTempPath(filePath);
                // The farm value is the only request-side difference from the cover upload once
                // the image is copied.
                fileData.setFarm("avatar");
                Runnable uploadRunnable = new FileUploadRunnable(fileData, file.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewProgress(LocalFileData fileData, int percent, long time) {

                    }

                    @Override
                    public void onNewActProgress(LocalFileData fileData, int percent, long time) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String ts) {
                        int code = 107;
                        FileData fd = null;
                        if (fileDataRes != null) {
                            code = fileDataRes.getRc();
                            if (code == 6001) {
                                Map<String, String> dic = new HashMap<>();
                                dic.put("From", "upload baby avatar");
                                Flurry.logEvent("Error File Upload Fail", dic);
                            }
                            fd = fileDataRes.getFileData();
                            if (code == 0 &&
                                    fd != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(fd);
                                if (urls != null) {
                                    File uploadFile = new File(fileData.getUploadTempPath());
                                    File targetFile = new File(urls[1]);
                                    uploadFile.renameTo(targetFile);
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFileUpload(code, requestId, fd);
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int i) {

                    }
                }, 0, 0, -1);
                Thread thread = new Thread(uploadRunnable);
                thread.start();
            }
        });
        thread.start();
        return requestId;
    }

    /**
     * Sends the rc to AliAnalytics under Baby_New_API, so both failed and successful creations are
     * counted.
     */
    private void logNewApiMonitor(int rc) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Rc", String.valueOf(rc));
        AliAnalytics.logAppMonitor("Baby_New_API", "Page_AppMonitor", map);
    }

    /**
     * Creates a baby on the server. The title goes URI-encoded as a query parameter and the
     * BabyData goes as the body. The NewBabyRes is stored by both listener halves and the result
     * reaches the caller through the returned request id.
     */
    public int createBaby(final BabyData babyData, String title) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("title", Utils.paramURIEncode(title));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // The new baby is inserted before refreshRepeatedBabys runs, because that check
                // reads BabyDao and would otherwise miss the new baby when looking for a
                // duplicate.
                if (rc == 0) {
                    NewBabyRes res = (NewBabyRes) data;
                    if (res != null) {
                        BabyData baby = res.getBabyData();
                        if (baby != null) {
                            BabyDao.Instance().insert(baby);
                            refreshRepeatedBabys();
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // Logged before the rc check, so failures are monitored too.
                logNewApiMonitor(rc);
                if (rc == 0) {
                    // Clears the parenting and pregnancy refresh times and re-requests the
                    // parenting tab so those screens reload with the new baby.
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    parentAstMgr.removeParentingRefreshTime();
                    parentAstMgr.removePgntRefreshTime();
                    parentAstMgr.requestParentingTab(true);
                    BabyData baby = null;
                    NewBabyRes res = (NewBabyRes) data;
                    if (res != null) {
                        baby = res.getBabyData();
                        // Kept only when the response carries suggestions; a null list leaves any
                        // earlier value in place.
                        if (res.getRelativeInfos() != null) {
                            relativeInfos = res.getRelativeInfos();
                        }
                        if (Utils.isPregnancy(baby)) {
                            parentAstMgr.setNewPgntBaby(true);
                        }
                    }

                    long bid = 0;
                    if (baby != null) {
                        if (babyCache == null)
                            babyCache = new ArrayList<BabyData>();
                        // The baby is appended without a duplicate check. isOnlyCreatedBaby below
                        // reads getBabyList, which returns this cache, so the append has to happen
                        // first for the new baby to be counted.
                        addBabyInCahce(baby);

                        bid = baby.getBID() != null ? baby.getBID() : 0;
                    }

                    Config config = BTEngine.singleton().getConfig();
                    // Recorded on every successful creation, whether or not this is the user's
                    // first baby.
                    config.setLastRegTime(System.currentTimeMillis());
                    // When this is the only baby the user created, its id is stored as createBid
                    // and the take-photo time is set to today's normalised start. A what=1 message
                    // is then posted on "msg.newuser.oper.baby". removeRelative posts what=2 on
                    // the same channel when this baby is later left.
                    boolean onlyCreatedBaby = isOnlyCreatedBaby(bid);
                    if (onlyCreatedBaby) {
                        config.setCreateBid(bid);
                        long cur = System.currentTimeMillis();
                        long dayStartTime = DateUtils.getCustomTimeInMillis(new Date(cur), 0, 0, 0, 0);
                        config.setTakePhotoTime(dayStartTime);

                        Message msg = Message.obtain();
                        msg.what = 1;
                        BTEngine.singleton().getMessageLooper().sendMessage("msg.newuser.oper.baby", msg);
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/new", param, babyData, NewBabyRes.class, listener);
        return requestId;
    }

    /**
     * Returns the live cache list, so callers that change it change the cache. It reloads from
     * BabyDao whenever the cache is null or empty.
     */
    public List<BabyData> getBabyList() {
        if (babyCache == null || babyCache.isEmpty()) {
            babyCache = BabyDao.Instance().queryBabyList();
        }
        return babyCache;
    }


    /*
     * 取相同关系的孩子们为新列表,排除当前宝宝
     * */
    public List<BabyData> getSameRelationShipBabyList(int relationship, long currentBid) {
        // Returns a new list, possibly empty and never null. It holds the cached babies other than
        // currentBid whose babyType is 0 (null counts as 0), whose relationship equals the
        // argument and whose right is 0 or 1. Babies with no relationship, right or BID are
        // skipped.
        if (babyCache == null || babyCache.isEmpty()) {
            babyCache = BabyDao.Instance().queryBabyList();
        }
        // 生成列表
        List<BabyData> sameRelationShipBabyList = new ArrayList<>();
        if (babyCache != null && babyCache.size() > 0) {
            for (int i = 0; i < babyCache.size(); i++) {
                BabyData babyData = babyCache.get(i);
                if (babyData != null && babyData.getRelationship() != null && babyData.getRight() != null && babyData.getBID() != null) {
                    // 排除自己
                    if (babyData.getBID() != currentBid) {
                        int relationship2 = 0;
                        if (babyData.getBabyType() != null) {
                            relationship2 = babyData.getBabyType();
                        }
                        int relationship3 = babyData.getRelationship();
                        int right = babyData.getRight();
                        if (relationship2 == 0 && relationship3 == relationship &&
                                (right == 0 || right == 1)) {
                            sameRelationShipBabyList.add(babyData);
                        }
                    }
                }
            }
        }
        return sameRelationShipBabyList;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return relativeInfos;
    }

    public void resetRelativeInfos() {
        this.relativeInfos = null;
    }

    /**
     * copyRelativeInfos is only stored and handed back; nothing else here uses it.
     */
    public void setCopyRelativeInfos(List<RelativeInfo> copyRelativeInfos) {
        this.copyRelativeInfos = copyRelativeInfos;
    }

    public List<RelativeInfo> getCopyRelativeInfos() {
        return copyRelativeInfos;
    }

    /**
     * Exact, case-sensitive match on the nickname. It returns false for an empty name, and it may
     * load the cache from BabyDao through getBabyList.
     */
    public boolean isBabyExist(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }
        List<BabyData> babyDataList = getBabyList();
        if (babyDataList != null) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData babyData = babyDataList.get(i);
                if (babyData != null &&
                        !TextUtils.isEmpty(babyData.getNickName()) &&
                        nickName.equals(babyData.getNickName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps babies that pass Utils.closeRelative and are not pregnancies. It returns null rather
     * than an empty list when none match or the input is null.
     */
    public List<BabyData> getParentBabys(List<BabyData> babyDataList) {
        List<BabyData> parentBabys = null;
        if (babyDataList != null) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData babyData = babyDataList.get(i);
                if (Utils.closeRelative(babyData) && !Utils.isPregnancy(babyData)) {
                    if (parentBabys == null) {
                        parentBabys = new ArrayList<>();
                    }
                    parentBabys.add(babyData);
                }
            }
        }
        return parentBabys;
    }


    /**
     * Keeps babies with a relationship whose Utils.getBabyRight is 0 or 1. It returns null when
     * none qualify.
     */
    public List<BabyData> getShareRightBabys(List<BabyData> babyDataList) {
        List<BabyData> shareRightBabys = null;
        if (babyDataList != null) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData babyData = babyDataList.get(i);
                if (babyData != null) {
                    int right = Utils.getBabyRight(babyData);
                    if ((babyData.getRelationship() != null)
                            && (right == 1
                            || right == 0)) {
                        if (shareRightBabys == null) {
                            shareRightBabys = new ArrayList<>();
                        }
                        shareRightBabys.add(babyData);
                    }
                }
            }
        }
        return shareRightBabys;
    }

    /**
     * Same right and relationship filter as getShareRightBabys, but it reads babyCache directly
     * with no DB fallback. It returns null when the cache has not been filled yet or when no baby
     * qualifies.
     */
    public List<BabyData> getAllowAddActBabies() {
        List<BabyData> babyDataList = babyCache;
        List<BabyData> allowAddActBabies = null;
        if (babyDataList != null) {
            for (int i = 0; i < babyCache.size(); i++) {
                BabyData babyData = babyCache.get(i);
                if (babyData != null &&
                        babyData.getRelationship() != null) {
                    if (Utils.getBabyRight(babyData) == 1 ||
                            Utils.getBabyRight(babyData) == 0) {
                        if (allowAddActBabies == null)
                            allowAddActBabies = new ArrayList<>();
                        allowAddActBabies.add(babyData);
                    }
                }
            }
        }
        return allowAddActBabies;
    }

    /**
     * Looks in the cache first and falls back to a BabyDao query. The DB result is not added to
     * the cache.
     */
    public BabyData getBaby(long bid) {
        BabyData baby = findBabyInList(babyCache, bid);
        if (baby != null) {
            return baby;
        }
        return BabyDao.Instance().queryBaby(bid);
    }

    /**
     * Checks the cache only, with no DB fallback. It returns true when another baby besides bid
     * was created by the current user and passes isMomOrDad.
     */
    public boolean hasOtherBabyBelongMe(long bid) {
        if (babyCache != null && !babyCache.isEmpty()) {
            for (BabyData babyData : babyCache) {
                if (babyData != null &&
                        babyData.getBID() != null &&
                        babyData.getBID() != bid &&
                        babyData.getCreator() != null &&
                        babyData.getCreator() == BTEngine.singleton().getUserMgr().getUID() &&
                        isMomOrDad(babyData)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cache-only lookup; it returns null before the cache is loaded, unlike getBaby.
     */
    public BabyData getBabyFromCache(long bid) {
        return findBabyInList(babyCache, bid);
    }

    /**
     * Linear scan that returns the first baby with a matching non-null BID; a null list returns
     * null.
     */
    private BabyData findBabyInList(List<BabyData> list, long bid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null && baby.getBID() != null && baby.getBID() == bid) {
                    return baby;
                }
            }
        }
        return null;
    }

    /**
     * Returns the DB babies whose BID is absent from the remote list. It returns null if the
     * remote list is null or the table is empty, and otherwise a list that may be empty. Example:
     * DB holds ids 1, 2 and 3 and the remote list holds 1 and 3, so the baby with id 2 is
     * returned.
     */
    private List<BabyData> getBabiesNotInList(List<BabyData> remoteList) {
        if (remoteList == null) {
            return null;
        }
        List<BabyData> localBabies = BabyDao.Instance().queryBabyList();
        List<BabyData> babiesNotInRemote = null;
        if (localBabies != null && localBabies.size() > 0) {
            babiesNotInRemote = new ArrayList<>();
            for (int i = 0; i < localBabies.size(); ++i) {
                BabyData baby = localBabies.get(i);
                if (baby != null && baby.getBID() != null) {
                    if (!containsBid(remoteList, baby.getBID())) {
                        babiesNotInRemote.add(baby);
                    }
                }
            }
        }
        return babiesNotInRemote;
    }

    /**
     * Same comparison as getBabiesNotInList, but the local side is babyCache instead of BabyDao.
     */
    private List<BabyData> getCachedBabiesNotInList(List<BabyData> metaBabies) {
        if (metaBabies == null) {
            return null;
        }
        List<BabyData> localBabies = babyCache;
        List<BabyData> babiesNotInRemote = null;
        if (localBabies != null && localBabies.size() > 0) {
            babiesNotInRemote = new ArrayList<>();
            for (int i = 0; i < localBabies.size(); ++i) {
                BabyData baby = localBabies.get(i);
                if (baby != null && baby.getBID() != null) {
                    if (!containsBid(metaBabies, baby.getBID())) {
                        babiesNotInRemote.add(baby);
                    }
                }
            }
        }
        return babiesNotInRemote;
    }

    /**
     * False for a null list; babies with a null BID never match.
     */
    private boolean containsBid(List<BabyData> metaBabies, long bid) {
        boolean ret = false;
        if (metaBabies != null) {
            for (int i = 0; i < metaBabies.size(); ++i) {
                BabyData baby = metaBabies.get(i);
                if (baby != null && baby.getBID() != null) {
                    if (baby.getBID() == bid) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Receives the baby list that sendRefreshMsg puts in msg.obj. For each baby whose server
     * relative count is larger than the number known locally, it starts refreshRelativeList(bid,
     * true).
     */
    private BTMessageLooper.OnMessageListener relativeListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            List<BabyData> list = (List<BabyData>) msg.obj;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    BabyData baby = list.get(i);
                    if (needsRelativeRefresh(baby)) {
                        long bid = baby.getBID();
                        refreshRelativeList(bid, true);
                    }
                }
            }
        }
    };

    /**
     * Posts the same message, with arg1 0 and the list as obj, to the vaccine, growth,
     * pregnancy-weight and relative refresh channels. The relative channel reaches
     * relativeListListener. An empty or null list sends nothing.
     */
    public void sendRefreshMsg(List<BabyData> babyList) {
        if (babyList == null || babyList.isEmpty())
            return;
        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.obj = babyList;
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_vacc_list", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_relative_list", msg);
    }

    /**
     * For each baby with a BID, it removes the relatives (DB and cache) plus the activities,
     * vaccines, growth records and pregnancy weights held by the other managers.
     */
    private void deleteBabyRelatedData(List<BabyData> babyDataList) {
        if (babyDataList == null || babyDataList.isEmpty()) {
            return;
        }
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        VaccineMgr vaccMgr = BTEngine.singleton().getVaccineMgr();
        GrowthMgr grthMgr = BTEngine.singleton().getGrowthMgr();
        PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
        for (BabyData baby : babyDataList) {
            if (baby != null && baby.getBID() != null) {
                long bid = baby.getBID();
                deleteRelativeByBid(bid);
                actMgr.deleteActivityByBid(bid);
                vaccMgr.deleteVaccByBid(bid);
                grthMgr.deleteGrouthByBid(bid);
                pregMgr.deletePgntWeightsByBid(bid);
            }
        }
    }

    /**
     * Clears both the DB rows and the cached list, so the next getRelativeList reloads from an
     * empty table.
     */
    public void deleteRelativeByBid(long bid) {
        RelativeDao.Instance().deletebyBid(bid);
        if (relativeCache != null) {
            relativeCache.remove(bid);
        }
    }

    /**
     * Sent with an empty message; receivers only need the signal.
     */
    private void sendRefreshMsgGroupList() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_msg_group_list", msg);
    }

    /**
     * Sets status 1 on each baby's message group in UserMsgGroupDao only; in-memory groups and the
     * refresh signal are handled by markMsgGroupsReadAndRefresh.
     */
    private void markMsgGroupsRead(List<BabyData> babyDataList) {
        if (babyDataList == null) {
            return;
        }
        for (BabyData baby : babyDataList) {
            if (baby != null && baby.getBID() != null) {
                UserMsgGroupInfo userMsgGroupInfo = UserMsgGroupDao.Instance().queryByBid(
                        baby.getBID());
                if (userMsgGroupInfo != null) {
                    userMsgGroupInfo.setStatus(1);
                    UserMsgGroupDao.Instance().update(userMsgGroupInfo);
                }
            }
        }
    }

    /**
     * Sets status 1 on the in-memory groups held by MsgMgr. It sends the refresh signal only if at
     * least one group was found, and it does not write the DB.
     */
    private void markMsgGroupsReadAndRefresh(List<BabyData> babyDataList) {
        if (babyDataList == null) {
            return;
        }
        boolean changed = false;
        for (BabyData baby : babyDataList) {
            if (baby != null && baby.getBID() != null) {
                UserMsgGroupInfo userMsgGroupInfo = BTEngine.singleton().getMsgMgr()
                        .getUserMsgGroupByBid(baby.getBID());
                if (userMsgGroupInfo != null) {
                    userMsgGroupInfo.setStatus(1);
                    changed = true;
                }
            }
        }
        if (changed) {
            sendRefreshMsgGroupList();
        }
    }

    /**
     * Replaces the first cached baby with the same BID and returns true. It returns false for a
     * null baby or BID, a null cache or no match. Callers use false to decide to append instead.
     */
    public boolean updateBabyInCache(BabyData baby) {
        boolean updated = false;
        if (baby == null || baby.getBID() == null)
            return updated;
        if (babyCache != null) {
            for (int i = 0; i < babyCache.size(); ++i) {
                BabyData crt = babyCache.get(i);
                if (crt != null && crt.getBID() != null &&
                        crt.getBID().longValue() == baby.getBID().longValue()) {
                    babyCache.set(i, baby);
                    updated = true;
                    break;
                }
            }
        }
        return updated;
    }

    /**
     * Removes the first match only; it returns false when the cache is null or holds no such BID.
     */
    public boolean deleteBabyInCache(long bid) {
        boolean deleted = false;
        if (babyCache != null) {
            for (int i = 0; i < babyCache.size(); ++i) {
                BabyData crt = babyCache.get(i);
                if (crt != null && crt.getBID() != null &&
                        crt.getBID() == bid) {
                    babyCache.remove(i);
                    deleted = true;
                    break;
                }
            }
        }
        return deleted;
    }

    /**
     * Appends without checking for a BID already present, so callers run updateBabyInCache first
     * and add only when it returns false.
     */
    public void addBabyInCahce(BabyData babyData) {
        if (babyData == null) {
            return;
        }
        if (babyCache == null) {
            babyCache = new ArrayList<>();
        }
        if (babyCache != null) {
            babyCache.add(babyData);
        }
    }

    /**
     * Sends the edited baby. On success onResponse stores it in BabyDao, drops a saved merge pair
     * that involves this baby and recomputes duplicates. afterResponse resets pregnancy weight
     * data for pregnancy babies and updates or appends the cache entry.
     */
    public int updateBabyData(final BabyData baby, final int updateType) {
        long tid = 0;
        if (baby != null) {
            if (baby.getBID() != null) {
                tid = baby.getBID();
            }
        }
        final long bid = tid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyDao.Instance().update(baby);
                    if (baby != null && baby.getBID() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        String babyPair = config.getRepeatedBabysNeed2Merge();
                        boolean changed = false;
                        // A pair is saved as "bid1-bid2"; if either id is this baby, the edit may
                        // have changed its name, gender or birthday, so the pair is cleared.
                        long[] bids = makeBids(babyPair);
                        if (bids != null) {
                            for (int i = 0; i < bids.length; ++i) {
                                if (bids[i] == baby.getBID()) {
                                    changed = true;
                                    break;
                                }
                            }
                        }
                        if (changed) {
                            config.setRepeatedBabysNeed2Merge(null);
                        }
                    }

                    // Runs after the BabyDao update and the possible clear, so the scan sees the
                    // new data and can save a new pair.
                    refreshRepeatedBabys();
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle context) {
                if (rc == 0) {
                    BTEngine.singleton().getParentAstMgr().removeParentingRefreshTime();
                    BTEngine.singleton().getParentAstMgr().removePgntRefreshTime();
                    // For a pregnancy baby, the last weight update time is set to 0 and its weight
                    // records are deleted, so they are fetched again.
                    if (baby != null && baby.getBID() != null && baby.getBID() != 0 && Utils.isPregnancy(baby)) {
                        BTEngine.singleton().getConfig().updateLastUpdatePgntWeightTime(baby.getBID(), 0L);
                        BTEngine.singleton().getPregnantMgr().deletePgntWeightsByBid(baby.getBID());
                    }
                    if (!BabyMgr.this.updateBabyInCache(baby)) {
                        if (babyCache == null)
                            babyCache = new ArrayList<>();
                        addBabyInCahce(baby);
                    }
                }
                // Filled whatever the rc, so receivers always get the update type and bid, which
                // is 0 when the baby had none.
                context.putInt("update_babyinfo_type", updateType);
                context.putLong("bid", bid);
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/info/update", null, baby, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Adds a relative to baby bid. invId is sent only when it is positive, and the Relative goes
     * as the body. onResponse logs the result to Flurry for every rc. On success it stores the
     * relative, increments the baby's relative count in the DB and marks the matching
     * recommendation with status 1.
     */
    public int addRelative(long bid, final long uid, long invId, final Relative relative) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        if (invId > 0) {
            param.put("invId", invId);
        }
        final long baby = bid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Result", String.valueOf(rc));
                Flurry.logEvent("Add Relative Recommend", eventMap);
                if (rc == 0) {
                    RelativeRes relativeRes = (RelativeRes) data;
                    if (relativeRes != null) {
                        Relative _relative = relativeRes.getRelative();
                        if (_relative != null) {
                            // The visit count is incremented only when the server sent one; a
                            // missing visit time defaults to now.
                            if (_relative.getVisitNum() != null)
                                _relative.setVisitNum(_relative.getVisitNum() + 1);
                            if (_relative.getVisitTime() == null)
                                _relative.setVisitTime(new Date());
                            RelativeDao.Instance().insert(_relative);
                        }
                    }

                    BabyData babyDataItem = BabyDao.Instance().queryBaby(baby);
                    if (babyDataItem != null) {
                        int relativesNum = babyDataItem.getRelativesNum() != null ? babyDataItem.getRelativesNum() : 0;
                        relativesNum += 1;
                        // Keeps the stored count from going negative; for example, a stored -5
                        // becomes -4 after the add and is then stored as 0.
                        if (relativesNum < 0)
                            relativesNum = 0;
                        babyDataItem.setRelativesNum(relativesNum);
                        BabyDao.Instance().update(babyDataItem);
                    }
                    // Status 1 on the recommendation for this bid and uid.
                    RelativeRecommend relaRec = RelativeRecDao.Instance().queryRecommand(baby, uid);
                    if (relaRec != null) {
                        relaRec.setStatus(1);
                        RelativeRecDao.Instance().updateRecommand(baby, uid, relaRec);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    RelativeRes relativeRes = (RelativeRes) data;
                    if (relativeRes != null) {
                        Relative _relative = relativeRes.getRelative();
                        if (_relative != null) {
                            if (_relative.getVisitTime() == null)
                                _relative.setVisitTime(new Date());
                            // addRelativeToCache skips the add when a relative with the same UID
                            // is already cached.
                            BabyMgr.this.addRelativeToCache(baby, _relative);
                        }
                    }

                    // The same count increment as in onResponse, applied to the cached baby.
                    // getBaby may return a DB copy, which is then appended to the cache.
                    BabyData babyDataItem = BabyMgr.this.getBaby(baby);
                    if (babyDataItem != null) {
                        int relativesNum = babyDataItem.getRelativesNum() != null ? babyDataItem.getRelativesNum() : 0;
                        relativesNum += 1;
                        if (relativesNum < 0)
                            relativesNum = 0;
                        babyDataItem.setRelativesNum(relativesNum);
                        if (!updateBabyInCache(babyDataItem)) {
                            if (babyCache == null)
                                babyCache = new ArrayList<BabyData>();
                            addBabyInCahce(babyDataItem);
                        }
                    }

                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/add", param, relative, RelativeRes.class, listener);
        return requestId;
    }

    /**
     * Posts the relative list as the body. Both listener halves are empty, so callers only get the
     * request id and the looper's result.
     */
    public int addRelativeBatch(List<RelativeInfo> relativeInfos) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/add/batch", null,
                relativeInfos, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Joins the current user to a baby by invite code. Spaces are stripped with trim and
     * Utils.replaceBlank before URI-encoding. It returns -1 without a request for an empty code.
     * onResponse stores the relative and updates the baby row, inserting it when the update
     * touched no rows.
     */
    public int addCurUser(final String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) {
            return -1;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("inviteCode", Utils.paramURIEncode(Utils.replaceBlank(inviteCode.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BindRelativeRes res = (BindRelativeRes) data;
                    if (res != null) {
                        RelativeDao.Instance().insert(res.getRelative());
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            int num = BabyDao.Instance().update(babyData);
                            if (num <= 0) {
                                BabyDao.Instance().insert(babyData);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle context) {
                // Becomes true when the baby was not in the cache and had to be appended, so the
                // caller can tell a newly joined baby from one already shown.
                boolean isRelationship = false;
                if (rc == 0) {
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    parentAstMgr.removeParentingRefreshTime();
                    parentAstMgr.removePgntRefreshTime();
                    BindRelativeRes res = (BindRelativeRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            long bid = 0;
                            if (babyData.getBID() != null) {
                                bid = babyData.getBID();
                            }
                            // A null relative from the response is ignored by addRelativeToCache.
                            BabyMgr.this.addRelativeToCache(bid, res.getRelative());
                            if (!updateBabyInCache(babyData)) {
                                if (babyCache == null)
                                    babyCache = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                                isRelationship = true;
                            }
                            // Only a positive relationship code makes the parenting tab reload.
                            int relationShip = Utils.getRelativeship(babyData);
                            if (relationShip > 0) {
                                parentAstMgr.requestParentingTab(true);
                            }
                        }
                    }
                }
                // Both values are set whatever the rc, including the original, unencoded invite
                // code.
                context.putBoolean("invite_is_new_baby", isRelationship);
                context.putString("invite_id", inviteCode);
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/add/current_user", param, null, BindRelativeRes.class, listener);
        return requestId;
    }

    /** The current user's own removal as the pregnancy screen asks it, posted under "/baby/relative/remove". */
    public int removeRelative(long bid, long uid) {
        // Finds the relative in the cache or the DB. It returns 0 without a request when none is
        // found, and otherwise it removes that relative with secretReset false.
        Relative relative = getRelative(bid, uid);
        return relative == null ? 0 : removeRelative("/baby/relative/remove", bid, relative, false);
    }

    /**
     * Same removal flow as above, sent to the "/baby/relative/remove/check" path with the caller's
     * secretReset flag.
     */
    public int removeRelative(final long bid, final Relative relative, boolean secretReset) {
        return removeRelative("/baby/relative/remove/check", bid, relative, secretReset);
    }

    /**
     * Shared removal request; relative has to be non-null because its ID is read at once. On
     * success, onResponse deletes the relative row. It deletes the baby row when the removed user
     * is the current user, and otherwise stores the updated baby from the response.
     */
    private int removeRelative(String path, final long bid, final Relative relative, boolean secretReset) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("id", relative.getID());
        param.put("secretReset", secretReset);
        final UserMgr userMgr = BTEngine.singleton().getUserMgr();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeDao.Instance().delete(relative.getID());
                    if (userMgr.getUID() == relative.getUID()) {
                        BabyDao.Instance().delete(bid);
                    } else {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res != null) {
                            BabyData baby = res.getBabyData();
                            if (baby != null) {
                                BabyDao.Instance().update(baby);
                            }
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    // Mirrors onResponse in the cache: it drops the baby when the current user
                    // left, and otherwise updates or appends the returned baby.
                    if (userMgr.getUID() == relative.getUID()) {
                        BabyMgr.this.deleteBabyInCache(bid);
                    } else {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res != null) {
                            BabyData babyData = res.getBabyData();
                            if (babyData != null) {
                                if (!updateBabyInCache(babyData)) {
                                    if (babyCache == null)
                                        babyCache = new ArrayList<BabyData>();
                                    addBabyInCahce(babyData);
                                }
                            }
                        }
                    }
                    long uid = relative.getUID() != null ? relative.getUID() : 0;
                    Config config = BTEngine.singleton().getConfig();
                    BabyMgr.this.removeRelativeFromCache(bid, uid);
                    // Removes the first occurrence of the uid from this baby's activity-visible
                    // list in Config and writes the list back only when something was removed.
                    if (uid > 0) {
                        boolean changed = false;
                        ArrayList<Long> activityVisibeList = config.getActVisibleList(bid);
                        if (activityVisibeList != null) {
                            for (int i = 0; i < activityVisibeList.size(); ++i) {
                                Long uidLong = activityVisibeList.get(i);
                                if (uidLong != null) {
                                    if (uidLong.longValue() == uid) {
                                        activityVisibeList.remove(i);
                                        changed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (changed) {
                            config.setActVisibleList(bid, activityVisibeList);
                        }

                    }
                    // createBid is the id stored by createBaby for a user's only created baby;
                    // leaving that baby posts what=2 on the same new-user channel.
                    if (bid == config.getCreateBid()) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        BTEngine.singleton().getMessageLooper().sendMessage("msg.newuser.oper.baby", msg);
                    }
                }
                bundle.putLong("relative_uid", relative.getUID());
            }
        };
        int requestId = mRPCClient.runPostHttps(path, param, null, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * A null uid means the current user. The request goes to "/baby/relative/remove/check". When
     * right is 1 and the server returns a non-empty relatives list, the removal is held back as a
     * transfer. onResponse then changes nothing, and afterResponse stores the candidates and
     * returns with right and bid. The caller then finishes the removal through
     * requestRelativeRemoveAndTransferManager.
     */
    public int removeRelativeWithBaby(final long bid, Long uid, final int right) {
        final UserMgr userMgr = BTEngine.singleton().getUserMgr();
        if (uid == null) {
            uid = userMgr.getUID();
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("uid", uid);
        final long transferFromUid = uid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    if (data != null) {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res.getRelatives() != null) {
                            List<Relative> relatives = res.getRelatives();
                            if (right == 1 && relatives != null && !relatives.isEmpty()) {
                                return;
                            }
                        }
                    }
                    // When the current user is the one removed, the baby and its parenting, task,
                    // growth and weight rows are deleted and its activities are cancelled.
                    // Otherwise the baby's relative count drops by one, but never below 0.
                    RelativeDao.Instance().deleteByUid(bid, transferFromUid);
                    if (userMgr.getUID() == transferFromUid) {
                        BabyDao.Instance().delete(bid);
                        // Runs right after the baby row is deleted, so the duplicate scan no
                        // longer sees it.
                        refreshRepeatedBabys();

                        ParentingBabyDao.Instance().delete(bid);
                        ParentTaskDao.Instance().delete(bid);
                        GrowthDao.Instance().deleteByBid(bid);
                        //体重周记录相关
                        PgntWeightRecordDao.Instance().deleteByBid(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                    } else {
                        BabyData babyData = BabyDao.Instance().queryBaby(bid);
                        if (babyData != null) {
                            int relativesNum = babyData.getRelativesNum() != null ? babyData.getRelativesNum() : 0;
                            relativesNum -= 1;
                            if (relativesNum < 0)
                                relativesNum = 0;
                            babyData.setRelativesNum(relativesNum);
                            BabyDao.Instance().update(babyData);
                        }
                    }

                    // Runs in both branches: the parent-baby data and assistant tasks for bid are
                    // removed, the remembered assistant baby is cleared if it was this one, and
                    // the DB message group is marked read.
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    ParentBabyDataDao.Instance().delete(bid);
                    parentAstMgr.refreshParentBabyListCache();

                    long lastAstId = parentAstMgr.getLastParentAstBabyId();
                    if (lastAstId == bid) {
                        parentAstMgr.removeLastParentAstBabyId();
                    }
                    AssistantTaskDao.Instance().delete(bid);
                    if (bid > 0) {
                        UserMsgGroupInfo info = UserMsgGroupDao.Instance().queryByBid(bid);
                        if (info != null) {
                            info.setStatus(1);
                            UserMsgGroupDao.Instance().update(info);
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    //移除宝宝，可能触发交接
                    boolean transfer = false; // need to transfer
                    if (data != null) {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res.getRelatives() != null) {
                            List<Relative> relatives = res.getRelatives();
                            if (right == 1 && relatives != null &&
                                    !relatives.isEmpty()) {
                                transfer = true;
                                putTransferRelativeList(bid, relatives);
                            }
                        }
                    }
                    // The transfer candidates are read later through getTransferRelativeList(bid);
                    // without a transfer, any old candidates are discarded.
                    if (transfer) {
                        bundle.putInt("right", right);
                        bundle.putLong("bid", bid);
                        return;
                    } else {
                        clearTransferRelativeList();
                    }
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    parentAstMgr.removeParentingRefreshTime();
                    parentAstMgr.removePgntRefreshTime();
                    parentAstMgr.requestParentingTab(true);
                    // The current user left, so the baby, its parenting entry, task list cache and
                    // cached activities are dropped from memory.
                    if (userMgr.getUID() == transferFromUid) {
                        BabyMgr.this.deleteBabyInCache(bid);
                        parentAstMgr.removeParentingBaby(bid);
                        parentAstMgr.removeTaskListCache(bid);
                        //删除该宝宝的动态
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                    } else {
                        BabyData babyData = BabyMgr.this.getBaby(bid);
                        if (babyData != null) {
                            int relativesNum = babyData.getRelativesNum() != null ? babyData.getRelativesNum() : 0;
                            relativesNum -= 1;
                            if (relativesNum < 0)
                                relativesNum = 0;
                            babyData.setRelativesNum(relativesNum);
                            if (!updateBabyInCache(babyData)) {
                                if (babyCache == null)
                                    babyCache = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                            }
                        }
                    }

                    //删除该宝宝的任务
                    parentAstMgr.removeTask(bid);

                    //将该宝宝标记为已读
                    if (bid > 0) {
                        // Only the in-memory group from MsgMgr is marked; onResponse already wrote
                        // the DB row.
                        UserMsgGroupInfo info = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (info != null) {
                            info.setStatus(1);
                        }
                    }
                }
                // Set whatever the rc. In the transfer case the early return above has already put
                // the same keys.
                bundle.putLong("bid", bid);
                bundle.putInt("right", right);
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/remove/check", param, null, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Removes relative uid from baby bid and passes the manager role on, sending oldManager as
     * "transferUid". It returns nothing, so results reach callers only through the looper. On
     * success the relative row is deleted, and when uid is the current user the baby and all its
     * dependent rows are deleted as in removeRelativeWithBaby.
     */
    public void requestRelativeRemoveAndTransferManager(final long bid, final long uid, final long oldManager) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("uid", uid);
        param.put("transferUid", oldManager);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeDao.Instance().deleteByUid(bid, uid);
                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        BabyDao.Instance().delete(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                        refreshRepeatedBabys();

                        ParentingBabyDao.Instance().delete(bid);
                        ParentTaskDao.Instance().delete(bid);
                        GrowthDao.Instance().deleteByBid(bid);
                        //体重周记录相关
                        PgntWeightRecordDao.Instance().deleteByBid(bid);

                        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                        ParentBabyDataDao.Instance().delete(bid);
                        parentAstMgr.refreshParentBabyListCache();

                        long lastAstId = parentAstMgr.getLastParentAstBabyId();
                        if (lastAstId == bid) {
                            parentAstMgr.removeLastParentAstBabyId();
                        }
                        AssistantTaskDao.Instance().delete(bid);
                        if (bid > 0) {
                            UserMsgGroupInfo info = UserMsgGroupDao.Instance().queryByBid(bid);
                            if (info != null) {
                                info.setStatus(1);
                                UserMsgGroupDao.Instance().update(info);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    // The whole relative list for bid is dropped, so the next getRelativeList
                    // reloads it from the DB.
                    relativeCache.remove(bid);
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    parentAstMgr.removeParentingRefreshTime();
                    parentAstMgr.removePgntRefreshTime();
                    parentAstMgr.requestParentingTab(true);
                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                        BabyMgr.this.deleteBabyInCache(bid);
                        parentAstMgr.removeParentingBaby(bid);
                        parentAstMgr.removeTaskListCache(bid);
                    } else {
                        // Someone else left, so only the cached relative count goes down, and
                        // never below 0.
                        BabyData babyData = BabyMgr.this.getBaby(bid);
                        if (babyData != null) {
                            int relativesNum = babyData.getRelativesNum() != null ? babyData.getRelativesNum() : 0;
                            relativesNum -= 1;
                            if (relativesNum < 0)
                                relativesNum = 0;
                            babyData.setRelativesNum(relativesNum);
                            if (!updateBabyInCache(babyData)) {
                                if (babyCache == null)
                                    babyCache = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                            }
                        }
                    }

                    //删除该宝宝的任务
                    parentAstMgr.removeTask(bid);

                    //将该宝宝标记为已读
                    if (bid > 0) {
                        UserMsgGroupInfo info = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (info != null) {
                            info.setStatus(1);
                        }
                    }
                    // The transfer is done, so the candidate map is released.
                    clearTransferRelativeList();
                } else if (rc == 7024) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res.getRelatives() != null && !res.getRelatives().isEmpty()) {
                        putTransferRelativeList(bid, res.getRelatives());
                    }
                }
                bundle.putLong("bid", bid);
            }
        };
        mRPCClient.runPostHttps("/baby/relative/remove/and/transfer/manager", param, null, BabyDataRes.class, listener);
    }

    /**
     * Returns null when nothing was stored for bid or the map has been cleared.
     */
    public List<Relative> getTransferRelativeList(long bid) {
        if (transferRelativeCache != null) {
            List<Relative> list = transferRelativeCache.get(bid);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * A null list is ignored; the map is re-created here after clearTransferRelativeList has set
     * it to null.
     */
    public void putTransferRelativeList(long bid, List<Relative> list) {
        if (list != null) {
            if (transferRelativeCache == null) {
                transferRelativeCache = new LongSparseArray<>();
            }
            transferRelativeCache.put(bid, list);
        }
    }

    /**
     * Nulls the map, so getTransferRelativeList returns null until the next put.
     */
    public void clearTransferRelativeList() {
        if (transferRelativeCache != null) {
            transferRelativeCache.clear();
            transferRelativeCache = null;
        }
    }

    /**
     * Returns the cached list when there is one. Otherwise it loads from RelativeDao and caches
     * the result, even a null one, in which case the next call queries again.
     */
    public List<Relative> getRelativeList(long bid) {
        if (relativeCache != null) {
            List<Relative> list = relativeCache.get(bid);
            if (list != null) {
                return list;
            }
        }
        ArrayList<Relative> list = RelativeDao.Instance().queryRelativeList(bid);
        if (relativeCache == null) {
            relativeCache = new LongSparseArray<>();
        }
        relativeCache.put(bid, list);
        return list;
    }

    /**
     * Looks in the cached list first and falls back to a RelativeDao query; a DB hit is not added
     * to the cache.
     */
    public Relative getRelative(long bid, long uid) {
        if (relativeCache != null) {
            List<Relative> list = relativeCache.get(bid);
            if (list != null) {
                Relative relative = findRelativeByUid(uid, list);
                if (relative != null) {
                    return relative;
                }
            }
        }
        return RelativeDao.Instance().queryRelative(bid, uid);
    }

    /**
     * Fetches one relative of baby bid. On success onResponse updates the row, or inserts it when
     * the update touched no rows; relatives without an ID are not stored. afterResponse swaps the
     * cached entry that has the same ID. rc 7002 deletes that user's relative from both the DB and
     * the cache.
     */
    public int requestRelative(final long bid, final long uid) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeRes res = (RelativeRes) data;
                    if (res != null) {
                        Relative relative = res.getRelative();
                        if (relative != null) {
                            if (relative.getID() != null) {
                                int num = RelativeDao.Instance().update(relative);
                                if (num <= 0) {
                                    RelativeDao.Instance().insert(relative);
                                }
                            }
                        }
                    }
                } else if (rc == 7002) {
                    RelativeDao.Instance().deleteByUid(bid, uid);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    RelativeRes res = (RelativeRes) data;
                    if (res != null) {
                        Relative relative = res.getRelative();
                        if (relativeCache == null) {
                            relativeCache = new LongSparseArray<>();
                        }
                        if (relative != null) {
                            List<Relative> tempList = relativeCache.get(bid);
                            if(tempList!=null && !tempList.isEmpty()){
                                for (int i = 0; i < tempList.size(); i++) {
                                    Relative relative2 = tempList.get(i);
                                    if (relative2 != null &&
                                            relative2.getID() != null &&
                                            relative.getID() != null &&
                                            relative2.getID().longValue() == relative.getID().longValue()) {
                                        // The old copy with the same ID is removed and the fresh
                                        // one is appended, so the relative moves to the end of the
                                        // cached list.
                                        tempList.remove(i);
                                        break;
                                    }
                                }
                                tempList.add(relative);
                            } else {
                                // No cached list, or only an empty one, for bid: a new one-element
                                // list is stored.
                                List<Relative> list = new ArrayList<>();
                                list.add(relative);
                                relativeCache.put(bid, list);
                            }
                        }
                    }
                } else if (rc == 7002) {
                    if (relativeCache != null) {
                        List<Relative> list = relativeCache.get(bid);
                        if (list != null) {
                            Relative relative = findRelativeByUid(uid, list);
                            if (relative != null) {
                                list.remove(relative);
                            }
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/relative/get/specified_user", param, RelativeRes.class, listener, null);
        return requestId;
    }

    /**
     * Ignores relatives without a UID. When a relative with the same UID is already cached, the
     * old object is kept and the new one is dropped, so callers that need a replacement remove the
     * old one first.
     */
    public void addRelativeToCache(long bid, Relative relative) {
        if (relative == null || relative.getUID() == null) {
            return;
        }
        long uid = relative.getUID();
        if (relativeCache == null) {
            relativeCache = new LongSparseArray<>();
        }
        List<Relative> list = relativeCache.get(bid);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!containsRelativeUid(list, uid)) {
            list.add(relative);
        }
        relativeCache.put(bid, list);
    }

    /**
     * Matches by the UID's long value; a null list gives false.
     */
    private boolean containsRelativeUid(List<Relative> relatives, long uid) {
        if (relatives != null) {
            for (int i = 0; i < relatives.size(); ++i) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getUID() != null &&
                        relative.getUID().longValue() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when there is no cached list for bid.
     */
    private void removeRelativeFromCache(long bid, long uid) {
        if (relativeCache != null) {
            List<Relative> list = relativeCache.get(bid);
            removeRelativeByUid(uid, list);
        }
    }

    /**
     * Removes the first relative with that UID only.
     */
    private void removeRelativeByUid(long uid, List<Relative> relatives) {
        if (relatives != null) {
            for (int i = 0; i < relatives.size(); ++i) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getUID() != null &&
                        relative.getUID() == uid) {
                    relatives.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first match, or null when the list is null or has no such UID.
     */
    private Relative findRelativeByUid(long uid, List<Relative> relatives) {
        if (relatives != null) {
            for (int i = 0; i < relatives.size(); ++i) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getUID() != null &&
                        relative.getUID() == uid) {
                    return relative;
                }
            }
        }
        return null;
    }

    /**
     * Downloads the full relative list for bid. onResponse replaces the stored rows and sets the
     * baby's relative count to the list size, or 0 when the list is empty or null. afterResponse
     * does the same on the caches. The refresh flag is only passed back in the bundle.
     */
    public int refreshRelativeList(final long bid, final boolean refresh) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeListRes listRes = (RelativeListRes) data;
                    ArrayList<Relative> list = null;
                    if (listRes != null) {
                        list = listRes.getList();
                        // Delete-then-insert drops relatives who left: stored ids 1, 2 and 3 and a
                        // returned list of 1 and 3 leave rows 1 and 3.
                        RelativeDao.Instance().deletebyBid(bid);
                        RelativeDao.Instance().insert(list);
                    }

                    BabyData babyDataItem = BabyDao.Instance().queryBaby(bid);
                    if (babyDataItem != null) {
                        if (list != null && list.size() > 0) {
                            babyDataItem.setRelativesNum(list.size());
                        } else {
                            babyDataItem.setRelativesNum(0);
                        }
                        BabyDao.Instance().update(babyDataItem);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    RelativeListRes listRes = (RelativeListRes) data;
                    ArrayList<Relative> list = null;
                    if (listRes != null) {
                        list = listRes.getList();
                        if (relativeCache == null)
                            relativeCache = new LongSparseArray<>();
                        // A null list is stored as well, so getRelativeList queries the DB again
                        // on its next call for this bid.
                        relativeCache.put(bid, list);
                    }

                    BabyData babyDataItem = BabyMgr.this.getBaby(bid);
                    if (babyDataItem != null) {
                        if (list != null && list.size() > 0) {
                            babyDataItem.setRelativesNum(list.size());
                        } else {
                            babyDataItem.setRelativesNum(0);
                        }
                        if (!updateBabyInCache(babyDataItem)) {
                            if (BabyMgr.this.babyCache == null)
                                babyCache = new ArrayList<BabyData>();
                            addBabyInCahce(babyDataItem);
                        }
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", refresh);
            }

        };
        int requestId = mRPCClient.runGetHttps("/baby/relative/list/get", param, RelativeListRes.class, listener, null);
        return requestId;
    }

    /**
     * Wipes the baby, tool baby and recommendation tables and the matching caches. babyCache is
     * nulled so getBabyList reloads it, the other maps are only emptied, and the transfer
     * candidates are released.
     */
    public void deleteAll() {
        BabyDao.Instance().deleteAll();
        ToolBabyDao.Instance().deleteAll();
        RelativeRecUserDao.Instance().deleteALl();
        RelativeRecDao.Instance().deleteAll();

        if (babyCache != null) {
            babyCache.clear();
            babyCache = null;
        }

        if (recommandUserCache != null) {
            recommandUserCache.clear();
        }

        if (relativeCache != null) {
            relativeCache.clear();
        }

        if (toolBabyListCache != null) {
            toolBabyListCache.clear();
        }

        clearTransferRelativeList();
    }

    /**
     * Keeps the old signature and does not send the baby list refresh; the third argument is
     * passed on as refreshFlag.
     */
    public int updateRelativeInfo(final Relative relative, final boolean first, final boolean notSendBabyListMsg) {
        return updateRelativeInfo(relative, first, notSendBabyListMsg, false);
    }

    /**
     * @param refreshBabyList 为true时更新后发送宝宝列表刷新消息
     */
    public int updateRelativeInfo(final Relative relative, final boolean first, final boolean refreshFlag, final boolean refreshBabyList) {
        // All work happens in afterResponse. With first set, the relative is inserted and the
        // parenting tab reloads. Otherwise the row is updated, and the relative counts as newly
        // added when its earlier copy was missing or had no positive relationship or title. The
        // baby's relative count rises by one only for a new relative when refreshFlag is false.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    RelativeRes res = (RelativeRes) data;
                    if (res != null) {
                        Relative _relative = res.getRelative();
                        if (_relative != null) {
                            boolean newAdded = false;
                            if (first) {
                                RelativeDao.Instance().insert(_relative);
                                newAdded = true;
                                BTEngine.singleton().getParentAstMgr().requestParentingTab(true);
                            } else {
                                // Read before the DB update, so it still shows the earlier state
                                // that decides newAdded.
                                Relative oldRelative = getRelative(_relative.getBID(), _relative.getUID());
                                newAdded = oldRelative == null || oldRelative.getRelationship() == null || oldRelative.getRelationship() <= 0 || TextUtils.isEmpty(oldRelative.getTitle());
                                RelativeDao.Instance().update(_relative);
                            }
                            BabyData babyDataItem = BabyMgr.this.getBaby(_relative.getBID());
                            if (babyDataItem != null) {
                                if ((newAdded || first) && !refreshFlag) {
                                    int relativesNum = babyDataItem.getRelativesNum() != null ? babyDataItem.getRelativesNum() : 0;
                                    relativesNum += 1;
                                    babyDataItem.setRelativesNum(relativesNum);
                                }
                                // When the relative is the current user, the baby takes over that
                                // relationship and right, so filters such as getShareRightBabys
                                // see the change.
                                if (_relative.getUID() != null &&
                                        _relative.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                                    babyDataItem.setRelationship(_relative.getRelationship());
                                    babyDataItem.setRight(_relative.getRight());
                                }
                                if (!BabyMgr.this.updateBabyInCache(babyDataItem)) {
                                    if (BabyMgr.this.babyCache == null)
                                        babyCache = new ArrayList<BabyData>();
                                    addBabyInCahce(babyDataItem);
                                }

                                // Written to the DB after the cache, so both hold the same updated
                                // baby.
                                BabyDao.Instance().update(babyDataItem);

                                long bid = 0;
                                if (babyDataItem.getBID() != null) {
                                    bid = babyDataItem.getBID();
                                }
                                // The old cached copy is removed first; addRelativeToCache would
                                // otherwise keep it, because it skips UIDs already present.
                                if (!first) {
                                    BabyMgr.this.removeRelativeFromCache(bid, _relative.getUID() != null ? _relative.getUID() : 0);
                                }
                                // Sends the current cache list to the four refresh channels, which
                                // also reaches relativeListListener.
                                if (refreshBabyList) {
                                    BabyMgr.this.sendRefreshMsg(getBabyList());
                                }
                                BabyMgr.this.addRelativeToCache(bid, _relative);
                            }
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/info/update", null, relative, RelativeRes.class, listener);
        return requestId;
    }

    /**
     * 距上次上报不足30分钟时不再上报访问
     */
    public int updateVisitNum(long bid) {
        if (bid <= 0) {
            return 0;
        }
        // 30 × 60 × 1000 is 1,800,000 ms. A last report 10 minutes ago gives 600,000 and returns 0
        // with no request. A stored time in the future gives a negative value and resets the
        // stored time to now, so the wait restarts.
        long REFRESH_TIME = 30 * 60 * 1000;
        Config config = BTEngine.singleton().getConfig();
        long curTime = System.currentTimeMillis();
        long tend = curTime - config.getVisiteTimeByBID(bid);
        if (tend < REFRESH_TIME) {
            if (tend < 0) {
                config.updateVisiteTimeByBID(bid, curTime);
            }
            return 0;
        }

        // The time is stored before the request is sent, so a failed report still blocks another
        // one for the next 30 minutes.
        config.updateVisiteTimeByBID(bid, curTime);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/visited", param, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * DB only; the cache is not touched, so callers update babyCache themselves when needed.
     */
    public void updateBabyLocal(BabyData babyData) {
        if (babyData != null) {
            BabyDao.Instance().update(babyData);
        }
    }

    /**
     * Blocking GET on the calling thread. The response is returned as is and is neither stored in
     * BabyDao nor placed in the cache.
     */
    public BabyDataRes refreshBabyDataSyn(long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        BabyDataRes res = (BabyDataRes) mRPCClient.runGetSync("/baby/info/get", param, BabyDataRes.class, true, false);
        return res;
    }


    /**
     * Fetches one baby and writes it to BabyDao, inserting it when the update touched no rows,
     * then updates or appends the cache entry.
     */
    public int refreshBabyData(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            int num = BabyDao.Instance().update(babyData);
                            if (num <= 0) {
                                BabyDao.Instance().insert(babyData);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            if (!updateBabyInCache(babyData)) {
                                if (babyCache == null)
                                    babyCache = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                            }
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/info/get", param, BabyDataRes.class, listener, null);
        return requestId;
    }


    /**
     * Asks the server for a new invite code and stores the returned baby the same way as
     * refreshBabyData.
     */
    public int resetInviteCode(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            int num = BabyDao.Instance().update(babyData);
                            if (num <= 0) {
                                BabyDao.Instance().insert(babyData);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            if (!updateBabyInCache(babyData)) {
                                if (babyCache == null)
                                    babyCache = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                            }
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/invitation/code/reset", param, null, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Returns 0 without a request for a null invitation; the bundle carries the invitee's uid as
     * "item_id" for every rc.
     */
    public int sendInvitation(final BabyInvitation invitation) {
        if (invitation == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("item_id", invitation.getUidTo());
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/invitation/send", null, invitation, CommonRes.class, listener);
        return requestId;
    }

    /**
     * Pages recommended relatives MAX_REQUEST_COUNT at a time, sending start only when it is
     * positive. With refresh set, both the recommendation and user tables for bid are replaced and
     * the cached users are swapped. Without it, only the cached user list is extended, so later
     * pages are kept in memory but not stored in the DB.
     */
    public int refreshRecommands(final long bid, long start, final boolean refresh) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        int count = MAX_REQUEST_COUNT;
        param.put("count", count);
        if (start > 0) {
            param.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeRecommendListRes loginres = (RelativeRecommendListRes) data;
                    if (loginres != null && refresh) {
                        RelativeRecDao.Instance().deleteAstItems(bid);
                        RelativeRecDao.Instance().insertList(loginres.getList());
                        RelativeRecUserDao.Instance().deleteUser(bid);
                        RelativeRecUserDao.Instance().insertList(loginres.getUserList(), bid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    RelativeRecommendListRes loginres = (RelativeRecommendListRes) data;
                    if (loginres != null && loginres.getUserList() != null) {
                        if (refresh) {
                            if (recommandUserCache == null)
                                recommandUserCache = new LongSparseArray<>();
                            recommandUserCache.put(bid, loginres.getUserList());
                        } else {
                            if (recommandUserCache == null)
                                recommandUserCache = new LongSparseArray<>();
                            List<UserData> userDatas = recommandUserCache.get(bid);
                            if (userDatas == null) {
                                userDatas = new ArrayList<>();
                                recommandUserCache.put(bid, userDatas);
                            }
                            userDatas.addAll(loginres.getUserList());
                        }
                    }
                }
                bundle.putInt("count", MAX_REQUEST_COUNT);
            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/relative/recommend/get", param, RelativeRecommendListRes.class, listener, null);
        return requestId;
    }

    /**
     * On success only the local recommendation rows for bid are deleted; the cached users stay.
     */
    public int refreshClearRecommand(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    RelativeRecDao.Instance().deleteAstItems(bid);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/relative/recommend/clean", param, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * The response is parsed as CommentRes and nothing is stored; callers only get the request id.
     */
    public int requestDataAsk(long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/acti/data/ask", param, null, CommentRes.class, listener);
        return requestId;
    }

    /**
     * Starts moving baby from into baby to for uid. Nothing local changes here, so caches stay as
     * they were until a later refresh.
     */
    public int requestMergeBaby(long uid, long from, long to) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", uid);
        param.put("from", from);
        param.put("to", to);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/meger/start", param, null, BabyMegerRes.class, listener);
        return requestId;
    }

    /**
     * GET form of the merge call with the same three parameters, also with no local effect.
     */
    public int requestCheckMergeBaby(long uid, long from, long to) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", uid);
        param.put("from", from);
        param.put("to", to);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {

            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/meger/check", param, BabyMegerRes.class, listener, null);
        return requestId;
    }

    /**
     * Sent with no listener, so no local state follows from the response.
     */
    public int requestInviteCodeSend(long bid, int type, int sendCode) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("type", type);
        param.put("sendCode", sendCode);
        int requestId = mRPCClient.runPostHttps("/baby/invitecode/send", param, null, CommonRes.class, null);
        return requestId;
    }

    /**
     * Sends the born update for the baby. onResponse stores the returned baby. afterResponse
     * reloads the parenting tab, clears the refresh times, keeps any returned relative suggestions
     * and updates the cache. A baby missing from the cache is not appended.
     */
    public int requestBabyBorn(final BabyData baby) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDao.Instance().update(babyData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle context) {
                if (rc == 0) {
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    parentAstMgr.requestParentingTab(true);
                    parentAstMgr.removePgntRefreshTime();
                    parentAstMgr.removeParentingRefreshTime();
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        if (res.getRelativeInfos() != null) {
                            relativeInfos = res.getRelativeInfos();
                        }
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyMgr.this.updateBabyInCache(babyData);
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/born", null, baby, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Same store-and-update flow as requestBabyBorn, without touching the parenting screens or
     * relativeInfos.
     */
    public int requestBabyPregnent(final BabyData baby) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDao.Instance().update(babyData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle context) {
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyMgr.this.updateBabyInCache(babyData);
                        }
                    }
                }
            }
        };
        // A baby that is not in the cache is only written to the DB, because updateBabyInCache's
        // false result is ignored.
        int requestId = mRPCClient.runPostHttps("/baby/pregnant", null, baby, BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Sends the ids string as "uids". On success it saves it in the baby's pCareVisible field,
     * first in BabyDao and then in the cache. When getBaby returns the cached object, the cache
     * already holds the value before afterResponse runs.
     */
    public int requestPcareUpdate(final long bid, final String ids) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("uids", ids);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyData baby = getBaby(bid);
                    if (baby != null) {
                        baby.setpCareVisible(ids);
                        BabyDao.Instance().update(baby);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle context) {
                if (rc == 0) {
                    BabyData baby = getBaby(bid);
                    if (baby != null) {
                        baby.setpCareVisible(ids);
                        BabyMgr.this.updateBabyInCache(baby);
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/pcare/data/visible/update", params, null, CommonRes.class, listener);
        return requestId;
    }

    /**
     * When the merge feature is switched off, any saved pair is cleared and no scan runs.
     * Otherwise the scan reads BabyDao rather than the cache, so callers write the DB first.
     */
    private void refreshRepeatedBabys() {
        if (!BtimeSwitcher.isBabyMergeOpened()) {
            BTEngine.singleton().getConfig().setRepeatedBabysNeed2Merge(null);
            return;
        }
        List<BabyData> babies = BabyDao.Instance().queryBabyList();
        updateRepeatedBabys2Merge(babies);
    }

    /**
     * Runs only when no pair is saved yet. For each i it takes the first j > i whose pair
     * qualifies: the babies match, the pair is not in the not-to-merge list, both ids parse, both
     * babies pass hasBothAllRightAndCreator and neither is a pregnancy. Every i with a match
     * overwrites the saved pair, so the last such i wins.
     */
    public void updateRepeatedBabys2Merge(List<BabyData> babies) {
        if (babies == null || babies.isEmpty()) {
            return;
        }
        Config config = BTEngine.singleton().getConfig();
        String pair = config.getRepeatedBabysNeed2Merge();
        if (TextUtils.isEmpty(pair)) {
            for (int i = 0; i < babies.size(); ++i) {
                BabyData baby1 = babies.get(i);
                boolean match = false;
                for (int j = i + 1; j < babies.size(); ++j) {
                    BabyData baby2 = babies.get(j);
                    pair = getRepeatedBabyPair(baby1, baby2);
                    if (TextUtils.isEmpty(pair)) {
                        continue;
                    }
                    // Skipped pairs are compared as strings, so order matters: "1-3" does not
                    // match a stored "3-1".
                    if (isInNot2MergeList(pair)) {
                        continue;
                    }
                    long[] bids = makeBids(pair);
                    if (bids == null) {
                        continue;
                    }
                    if (!Utils.hasBothAllRightAndCreator(bids[0], bids[1])) {
                        continue;
                    }
                    if (Utils.isPregnancy(bids[0]) || Utils.isPregnancy(bids[1])) {
                        continue;
                    }
                    match = true;
                    break;
                }
                if (match && !TextUtils.isEmpty(pair)) {
                    config.setRepeatedBabysNeed2Merge(pair);
                }
            }
        }
    }

    /**
     * Exact string match against Config's list; a null or empty list means nothing is excluded.
     */
    private boolean isInNot2MergeList(String pair) {
        List<String> list = BTEngine.singleton().getConfig().getRepeatedBabysNot2Merge();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (String el : list) {
            if (el.equals(pair)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "bid1-bid2" in argument order only when both ids are non-zero and different, both
     * birthdays are set and normalise to the same value, and nickname and gender are equal.
     * TextUtils.equals counts two null names as equal. Example: ids 7 and 9 with the same name,
     * gender and birth day give "7-9".
     */
    private String getRepeatedBabyPair(BabyData babyData1, BabyData babyData2) {
        if (babyData1 == null || babyData2 == null) {
            return null;
        }
        long bid1 = babyData1.getBID() != null ? babyData1.getBID().longValue() : 0;
        long bid2 = babyData2.getBID() != null ? babyData2.getBID().longValue() : 0;
        if (bid1 == 0 || bid2 == 0) {
            return null;
        }
        if (bid1 == bid2) {
            return null;
        }
        String nickName1 = babyData1.getNickName(), nickName2 = babyData2.getNickName();
        String gender1 = babyData1.getGender(), gender2 = babyData2.getGender();
        long birthday1 = getDateDayMillis(babyData1.getBirthday());
        long birthday2 = getDateDayMillis(babyData2.getBirthday());
        if (birthday1 == 0L || birthday2 == 0L)
            return null;
        if (TextUtils.equals(nickName1, nickName2) && TextUtils.equals(gender1, gender2)
                && birthday1 == birthday2) {
            return bid1 + "-" + bid2;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for a null date, which getRepeatedBabyPair treats as no birthday; otherwise it
     * passes the date's year, month and day with zero time fields to DateUtils.
     */
    private long getDateDayMillis(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return DateUtils.getCustomTimeInMillis(date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /**
     * Splits on "-" and parses the first two parts: "7-9" gives {7, 9} and "1-2-3" gives {1, 2}. A
     * missing part or a bad number is caught and gives null, as an empty string does.
     */
    public long[] makeBids(String pair) {
        if (TextUtils.isEmpty(pair)) {
            return null;
        }
        long[] bids = null;
        try {
            String[] bidStrs = pair.split("-");
            bids = new long[]{Long.valueOf(bidStrs[0]), Long.valueOf(bidStrs[1])};
        } catch (Exception e) {

        }
        return bids;
    }

    /**
     * Counts the babies that Utils.isBabyCreator accepts. Only when exactly one remains and it is
     * babyId is the result true. Example: the user created babies 5 and 8, so isOnlyCreatedBaby(5)
     * is false.
     */
    private boolean isOnlyCreatedBaby(long babyId) {
        List<BabyData> list = getBabyList();
        List<BabyData> babyList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null && baby.getBID() != null && Utils.isBabyCreator(baby.getBID())) {
                    babyList.add(baby);
                }
            }
        }
        if (babyList.size() == 1) {
            BabyData baby = babyList.get(0);
            if (baby != null && baby.getBID() != null) {
                if (baby.getBID() == babyId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Pins or unpins baby bid. On success the server's order is copied onto the local baby in the
     * DB and then the cache. On failure the order is set to null when top was asked for, and
     * otherwise set back to oldOrder.
     */
    public int requestBabyUp(final long bid, final boolean top, final int oldOrder) {

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("top", top);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                BabyData baby = getBaby(bid);
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null && res.getBabyData() != null) {
                        if (baby != null) {
                            baby.setBabyOrder(res.getBabyData().getBabyOrder());
                            BabyDao.Instance().update(baby);
                        }
                    }
                } else {
                    if (baby != null) {
                        if (top) {
                            baby.setBabyOrder(null);
                        } else {
                            baby.setBabyOrder(oldOrder);
                        }
                        BabyDao.Instance().update(baby);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                BabyData baby = getBaby(bid);
                if (rc == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null && res.getBabyData() != null) {
                        if (baby != null) {
                            baby.setBabyOrder(res.getBabyData().getBabyOrder());
                            if (!updateBabyInCache(baby)) {
                                if (babyCache == null) {
                                    babyCache = new ArrayList<BabyData>();
                                }
                                addBabyInCahce(baby);
                            }
                        }
                    }
                } else {
                    if (baby != null) {
                        if (top) {
                            baby.setBabyOrder(null);
                        } else {
                            baby.setBabyOrder(oldOrder);
                        }
                        BabyMgr.this.updateBabyInCache(baby);
                    }
                }
            }
        };
        int requestId = mRPCClient.runPostHttps("/baby/top/set", param, null,
                BabyDataRes.class, listener);
        return requestId;
    }

    /**
     * Fetches the baby and little-class lists together. onResponse hands the classes to
     * LitClassMgr. It then deletes the current user's relative rows for babies the server no
     * longer lists, replaces the whole baby table and clears per-baby Config entries and related
     * data for those babies. It marks their message groups read, checks for duplicates and sends
     * the refresh messages with the new list.
     */
    public int refreshBabyAndLitClassList() {
        final long uid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Logged for every rc, before the success check.
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Result", String.valueOf(rc));
                Flurry.logEvent("API Client-Server state", eventMap);
                if (rc == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) data;
                    if (res != null) {
                        ArrayList<BabyData> babyDataList = res.getBabyDatas();
                        BTEngine.singleton().getLitClassMgr().onResponseLitClass(res.getLitClasses());
                        // Has to run before BabyDao.deleteAll below, because it compares the
                        // stored babies with the new list.
                        List<BabyData> babiesNotInRemote = getBabiesNotInList(babyDataList);
                        if (babiesNotInRemote != null) {
                            for (int i = 0; i < babiesNotInRemote.size(); ++i) {
                                BabyData baby = babiesNotInRemote.get(i);
                                if (baby != null) {
                                    RelativeDao.Instance().deleteByUid(baby.getBID(), uid);
                                }
                            }
                        }

                        BabyDao.Instance().deleteAll();
                        BabyDao.Instance().insert(babyDataList);

                        Config config = BTEngine.singleton().getConfig();
                        // Each Config call receives the same list of removed babies, which may be
                        // null when the table was empty.
                        config.removeVisiteTimeByBID(babiesNotInRemote);
                        config.removeLastPushOtherTimeByBID(babiesNotInRemote);
                        config.removeVaccTimeByBID(babiesNotInRemote);
                        config.removeGrowthTimeByBID(babiesNotInRemote);
                        config.removeChangeModelTimeByBID(babiesNotInRemote);
                        config.removeCoverTip(babiesNotInRemote);
                        config.removeActVisibleByBID(babiesNotInRemote);
                        config.removeActPrivacyByBID(babiesNotInRemote);
                        config.removeLastUpdateGrowthTimeByBID(babiesNotInRemote);
                        config.removeLastUpdatePgntWeightTimeByBID(babiesNotInRemote);
                        config.removeInviteSmsContentByBid(babiesNotInRemote);
                        config.removeInviteWchatContentByBid(babiesNotInRemote);
                        deleteBabyRelatedData(babiesNotInRemote);
                        markMsgGroupsRead(babiesNotInRemote);
                        refreshRepeatedBabys();
                        sendRefreshMsg(babyDataList);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // Collects ids in the response that the old cache did not hold. On the first load,
                // when the cache is empty, nothing is collected, so the bundle carries an empty
                // list.
                ArrayList<String> updateIds = new ArrayList<>();
                List<BabyData> babiesNotInRemote = null;
                if (rc == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) data;
                    if (res != null) {
                        BTEngine.singleton().getLitClassMgr().afterResponseLitClass(res.getLitClasses(), bundle);
                        ArrayList<BabyData> babyDataList = res.getBabyDatas();
                        if (babyDataList != null) {
                            for (int i = 0; i < babyDataList.size(); i++) {
                                BabyData baby = babyDataList.get(i);
                                if (baby != null) {
                                    long bid = 0;
                                    if (baby.getBID() != null) {
                                        bid = baby.getBID();
                                    }
                                    if (babyCache != null && !babyCache.isEmpty()) {
                                        if (!containsBid(babyCache, bid)) {
                                            updateIds.add(String.valueOf(bid));
                                        }
                                    }
                                }
                            }
                        }

                        // Computed before the cache is replaced, because it compares the old cache
                        // with the new list.
                        babiesNotInRemote = getCachedBabiesNotInList(babyDataList);
                        // The server list becomes the cache as is; if it is null, getBabyList
                        // reloads from BabyDao.
                        babyCache = babyDataList;
                    }
                    markMsgGroupsReadAndRefresh(babiesNotInRemote);
                    if (babiesNotInRemote != null) {
                        for (int i = 0; i < babiesNotInRemote.size(); ++i) {
                            BabyData baby = babiesNotInRemote.get(i);
                            if (baby != null) {
                                long bid = baby.getBID() != null ? baby.getBID() : 0;
                                // Only the current user is removed from each dropped baby's cached
                                // relatives; the rest of the list stays.
                                BabyMgr.this.removeRelativeFromCache(bid, uid);
                            }
                        }
                    }
                    // Asks FDMgr to rescan the media store after each successful refresh.
                    FDMgr.instance().scanMediaStore();
                }
                // Set for every rc, empty on failure.
                bundle.putStringArrayList("baby_update_ids", updateIds);
            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/and/litclass/list/get", null,
                LitClassAndBabyListRes.class, listener, null);
        return requestId;
    }

    /**
     * Creates the map on first use and returns the cached list for the type. On a miss it loads
     * from ToolBabyDao and caches the result only when it is non-null.
     */
    public List<BabyInfo> getCacheToolBabyList(int type) {
        List<BabyInfo> list = null;
        if (toolBabyListCache != null) {
            list = toolBabyListCache.get(type);
        } else {
            toolBabyListCache = new LongSparseArray<>();
        }
        if (list == null) {
            list = ToolBabyDao.Instance().queryBabyList(type);
            if (list != null) {
                toolBabyListCache.put(type, list);
            }
        }
        return list;
    }

    /**
     * Returns 0 without a request for a negative type. On success the stored rows for the type are
     * always deleted. They are refilled only when the response has the same type and a non-empty
     * list, so any other successful response leaves the type empty in the DB and the cache. The
     * BabyData carried in each item is also merged into BabyDao and babyCache.
     */
    public int requestBabyListForTools(final int type) {
        if (type < 0) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    BabyInfoListRes res = (BabyInfoListRes) data;
                    ToolBabyDao.Instance().delete(type);
                    if (res != null && res.getList() != null && res.getType() != null &&
                            res.getType() == type && !res.getList().isEmpty()) {
                        ToolBabyDao.Instance().insertList(type, res.getList());
                        for (BabyInfo babyInfo : res.getList()) {
                            if (babyInfo != null && babyInfo.getBabyData() != null) {
                                // Each item's baby is written as update-or-insert, so the tool
                                // lists can bring in babies the main list has not loaded yet.
                                int update = BabyDao.Instance().update(babyInfo.getBabyData());
                                if (update <= 0) {
                                    BabyDao.Instance().insert(babyInfo.getBabyData());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    BabyInfoListRes res = (BabyInfoListRes) data;
                    // The entry is removed before the check, so a mismatched or empty response
                    // leaves getCacheToolBabyList to reload from the table that onResponse
                    // emptied.
                    if (toolBabyListCache != null) {
                        toolBabyListCache.remove(type);
                    } else {
                        toolBabyListCache = new LongSparseArray<>();
                    }
                    if (res != null && res.getList() != null && res.getType() != null &&
                            res.getType() == type && !res.getList().isEmpty()) {
                        toolBabyListCache.put(type, res.getList());
                        if (babyCache == null) {
                            babyCache = new ArrayList<>();
                        }
                        for (BabyInfo babyInfo : res.getList()) {
                            if (babyInfo != null && babyInfo.getBabyData() != null) {
                                // Babies not already cached are appended directly, the same
                                // update-or-append rule as addBabyInCahce.
                                if (!updateBabyInCache(babyInfo.getBabyData())) {
                                    babyCache.add(babyInfo.getBabyData());
                                }
                            }
                        }
                    }
                }
            }
        };
        int requestId = mRPCClient.runGetHttps("/baby/info/list/get", params,
                BabyInfoListRes.class, listener, null);
        return requestId;
    }
}
