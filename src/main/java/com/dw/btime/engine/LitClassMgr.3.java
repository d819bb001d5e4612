package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the little-class list in memory backed by LitClassDao, writes activities for the
 * background uploader, and uploads cover and avatar images.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private List<LitClass> litClassList;
    private LitClassActivityUploader activityUploader;
    private ArrayList<LitClassActContainer> actContainers;
    private HashMap<Long, List<Student>> studentsByClass;
    private ConcurrentHashMap<Long, Long> classUpdateTimes;
    private ArrayList<Activity> activityCache;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveInfos;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;

    // item types: 0 photo, 1 video, 2 audio, 3 praise, 4 notice
    private void updateActivityFlags(Activity act) {
        if(act == null)
            return;
        // All five flags are cleared first so that a flag from an item removed during an edit does
        // not survive. For example, items of types 0 and 3 leave only hasPhoto and hasPraise true.
        // Null or unlisted types are ignored.
        act.setHasPhoto(false);
        act.setHasVideo(false);
        act.setHasAudio(false);
        act.setHasNotice(false);
        act.setHasPraise(false);
        List<ActivityItem> items = act.getItemList();
        if(items != null) {
            for(ActivityItem it : items) {
                Integer t = it.getType();
                if(t == null)
                    continue;
                if(t.intValue() == 0) {
                    act.setHasPhoto(true);
                } else if(t.intValue() == 1) {
                    act.setHasVideo(true);
                } else if(t.intValue() == 2) {
                    act.setHasAudio(true);
                } else if(t.intValue() == 4) {
                    act.setHasNotice(true);
                } else if(t.intValue() == 3) {
                    act.setHasPraise(true);
                }
            }
        }
    }

    public boolean editActivity(Activity oldAct, Activity newAct, int actContainerPosition, int itemIndex) {
        // Flags are recomputed before the row is written, so the stored activity matches its
        // items.
        updateActivityFlags(newAct);
        if(isLocal(oldAct)) { //本地草稿
            LitClassActivityDao.Instance().update(newAct);
        } else {
            // A server activity is replaced by deleting the old row and inserting the new one. If
            // the insert fails, false is returned before the in-memory container or the uploader
            // is touched.
            LitClassActivityDao.Instance().deleteAt(oldAct);
            if(LitClassActivityDao.Instance().insert(newAct) <= 0) {
                return false;
            }
        }
        LitClassActContainer actContainer = getOrCreateContainer(oldAct.getCid());
        // When the activity time changed, the entry is removed at its old position and added as a
        // new activity instead of being replaced in place.
        if(oldAct.getActiTime() != newAct.getActiTime()){ //时间改了
            actContainer.deleteActivity(oldAct, actContainerPosition, itemIndex);
            actContainer.addNewActivity(newAct);
        } else {
            updateActivity(oldAct, newAct, actContainerPosition, itemIndex);
        }
        if(activityUploader != null) {
            // The uploader drops the file it holds for this actid and resets progress, so the
            // edited activity is taken up afresh.
            activityUploader.updateActivityAfterEditDone(newAct);
            activityUploader.removeFile(newAct.getActid());
            activityUploader.resetLastProgressState();
        }
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    public boolean reuploadActivity(Activity profile) {
        // Local flag and retry counters are reset before the database update, so a failed update
        // still leaves the in-memory object marked local.
        markActivityLocal(profile);
        if(LitClassActivityDao.Instance().update(profile) <= 0) {
            return false;
        }
        activityUploader.deleteActivity(profile);
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    private void markActivityLocal(Activity profile) {
        if(profile != null) {
            profile.setLocal(1);
            profile.setRetryCount(0);
            List<ActivityItem> items = profile.getItemList();
            if(items != null) {
                // One Gson instance is shared by every item in the loop.
                Gson gson = GsonUtil.createGson();
                for(ActivityItem it : items) {
                    // Only items that are already local and are audio, photo or video have their
                    // file data rewritten, with upload retries reset to 0. Data that cannot be
                    // parsed into LocalFileData is left as it was.
                    if(it != null && isLocal(it)) {
                        Integer type = it.getType();
                        if(type != null && (
                                type.intValue() == 2 ||
                                type.intValue() == 0 ||
                                type.intValue() == 1)) {
                            LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                            if (lfd != null) {
                                lfd.setUploadRetries(0);
                                it.setLocal(1);
                                it.setData(gson.toJson(lfd));
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean addActivity(Activity activity, boolean upoadDelay) {
        updateActivityFlags(activity);
        if(LitClassActivityDao.Instance().insert(activity) <= 0) {
            return false;
        }

        List<ActivityItem> items = activity.getItemList();
        if(items != null) {
            List<CloudFile> addedFileList = new ArrayList<>();
            for(ActivityItem it : items) {
                Integer type = it.getType();
                if(type != null) {
                    // Only photo (0) and video (1) items get CloudFile rows; audio and other types
                    // are not recorded. Unparseable data still adds a row, with no filename.
                    if(type.intValue() == 0) {
                        LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                        CloudFile cf = new CloudFile();
                        if (lfd != null) {
                            cf.filename = lfd.getSrcFilePath();
                        }
                        cf.actId = activity.getActid();
                        addedFileList.add(cf);
                    } else if(type.intValue() == 1){
                        LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                        CloudFile cf = new CloudFile();
                        if (lfd != null) {
                            cf.filename = lfd.getSrcFilePath();
                        }
                        cf.actId = activity.getActid();
                        addedFileList.add(cf);
                    }
                }
            }
            // The batch insert runs only when at least one photo or video item was found.
            if(addedFileList.size() > 0) {
                LitClassCloudFileDao.Instance().insert(addedFileList);
            }
        }

        LitClassActContainer actContainer = getOrCreateContainer(activity.getCid());
        actContainer.addNewActivity(activity);
        // Despite its name, upoadDelay set to true is what starts the upload now, and only when
        // the network is available.
        if(upoadDelay && BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.resetLastProgressState();
            startUpload();
        }
        return true;
    }

    public void startUpload() {
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.start();
        } else if (activityUploader != null) {
            activityUploader.copyPhotoIfNeed();
        }
    }

    public static boolean isLocal(Activity item) {
        if(item != null) {
            Integer i = item.getLocal();
            return i != null && i.intValue() > 0;
        }
        return false;
    }

    public static boolean isLocal(ActivityItem item) {
        // The item must be non-null; any positive local value counts as local.
        Integer i = item.getLocal();
        return i != null && i.intValue() > 0;
    }

    public static boolean isLocal(HomeWorkSubmitData item) {
        if(item != null) {
            Integer i = item.getLocal();
            return i != null && i.intValue() > 0;
        }
        return false;
    }

    public static boolean isLocal(HomeWorkSubmitDataItem item) {
        // The item must be non-null; any positive local value counts as local.
        Integer i = item.getLocal();
        return i != null && i.intValue() > 0;
    }

    public static boolean isEdit(Activity activity) {
        if(activity != null) {
            Integer i = activity.getIsEdit();
            // Returns true only when the flag is exactly 0; null or any other value gives false.
            return i != null && i.intValue() == 0;
        }
        return false;

    }

    public static boolean isEdit(HomeWorkSubmitData data) {
        if(data != null) {
            // Same rule as the Activity overload: only a flag of exactly 0 counts.
            Integer i = data.getIsEdit();
            return i != null && i.intValue() == 0;
        }
        return false;
    }

    public int uploadCover(final String path, final LitClassMgr.FileUploadListener listener) {
        String ext = BTFileUtils.getFileType(path);
        File tmp;
        try {
            tmp = File.createTempFile("cover", ext);
        } catch (IOException e) {
            e.printStackTrace();
            tmp = null;
        }
        // When no temp file can be created, the listener gets code 100 with request id 0
        // synchronously, and 0 is returned instead of a real request id.
        if(tmp == null){
            if(listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tmp.getAbsolutePath();
        // The request id is returned at once, before the copy and upload finish. The listener is
        // later called on a worker thread with this same id.
        final int ret = mRPCClient.generateRequestID();
        final int reqId = ret;
        new Thread() {
            @Override
            public void run() {
                File tmpF = new File(tempPath);
                // The temp file was created only to reserve a unique path. It is deleted here so
                // the photo copy writes a fresh file there.
                if(tmpF.exists()) {
                    tmpF.delete();
                }
                boolean reult = false;
                try{
                    // Covers pass 1280 for both size arguments, where avatars pass 640.
                    reult = BTBitmapUtils.copyPhoto(
                            context, path, tempPath, 1280, 1280,
                            85, false, 0, 0, null);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }//确保copy完文件，在初始化新的对象
                // A failed copy, including an OutOfMemoryException caught above, is reported as
                // code 106 and the temp file is removed.
                if(!reult) {
                    if(listener != null) {
                        listener.onFileUpload(106, reqId, null);
                    }
                    if(tmpF.exists()) {
                        tmpF.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(path);
                lfd.setFileType(BTEngine.singleton().getConfig().
                        getFileTypeByExt(ext));
                lfd.setUploadTempPath(tempPath);
                // The farm differs per upload kind: "file" for covers, "avatar" for avatars.
                lfd.setFarm("file");
                FileUploadRunnable fd = new FileUploadRunnable(lfd,
                        tempPath.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int total, long current) {

                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int total, long current) {
                        //do nothing
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int version) {
                        //do nothing
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes res,
                                                 String fileurl) {
                        // 107 is reported when the server gave no response object. Otherwise the
                        // server rc is passed through unchanged, and 0 means success.
                        int rc = 107;
                        FileData resFileData = null;
                        if(res != null) {
                            rc = res.getRc();
                            // rc 6001 is also logged to Flurry, tagged with where the upload came
                            // from.
                            if (rc == 6001) {
                                Map<String, String> params = new HashMap<>();
                                params.put("From", "upload litClass cover");
                                Flurry.logEvent("Error File Upload Fail", params);
                            }
                            resFileData = res.getFileData();
                            if(rc == 0 && resFileData != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(resFileData);
                                if(urls != null) {
                                    File localFile = new File(fileData.getUploadTempPath());
                                    // On success the temp file is moved to the cache path taken
                                    // from urls[1]. When the rename works, the delete below finds
                                    // nothing; when it does not, the temp copy is deleted.
                                    localFile.renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if(listener != null) {
                            listener.onFileUpload(rc, reqId, resFileData);
                        }
                        File f = new File(tempPath); //删除
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }, 0, 0, -1);
                new Thread(fd).start(); //任务
            }
        }.start();
        return ret;
    }

    public int uploadAvatar(final String path, final LitClassMgr.FileUploadListener listener) {
        String ext = BTFileUtils.getFileType(path);
        File tmp;
        try {
            tmp = File.createTempFile("avatar", ext);
        } catch (IOException e) {
            e.printStackTrace();
            tmp = null;
        }
        if (tmp == null){
            if(listener != null){
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tmp.getAbsolutePath();
        final int ret = mRPCClient.generateRequestID();
        final int reqId = ret;
        new Thread() {
            @Override
            public void run() {
                File tmpF = new File(tempPath);
                if(tmpF.exists()) {
                    tmpF.delete();
                }
                boolean reult = false;
                try{
                    reult = BTBitmapUtils.copyPhoto(
                            context, path, tempPath, 640, 640,
                            85, false, 0, 0, null);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }//确保copy完文件，在初始化新的对象
                if(!reult) {
                    if(listener != null) {
                        listener.onFileUpload(106, reqId, null);
                    }
                    if(tmpF.exists()) {
                        tmpF.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(path);
                lfd.setFileType(BTEngine.singleton().getConfig().
                        getFileTypeByExt(ext));
                lfd.setUploadTempPath(tempPath);
                // Same flow as uploadCover, but with 640 size arguments, an "avatar" temp prefix
                // and the "avatar" farm.
                lfd.setFarm("avatar");
                FileUploadRunnable fd = new FileUploadRunnable(lfd,
                        tempPath.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int total, long current) {

                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int total, long current) {
                        //do nothing
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int version) {
                        // do nothing

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes res,
                                                 String fileurl) {
                        int rc = 107;
                        FileData resFileData = null;
                        if(res != null) {
                            rc = res.getRc();
                            if (rc == 6001) {
                                Map<String, String> params = new HashMap<>();
                                params.put("From", "upload litclass avatar");
                                Flurry.logEvent("Error File Upload Fail", params);
                            }
                            resFileData = res.getFileData();
                            if(rc == 0 && resFileData != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(resFileData);
                                if(urls != null) {
                                    File localFile = new File(fileData.getUploadTempPath());
                                    localFile.renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if(listener != null) {
                            listener.onFileUpload(rc, reqId, resFileData);
                        }
                        File f = new File(tempPath); //删除
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }, 0, 0, -1);
                new Thread(fd).start(); //任务
            }
        }.start();
        return ret;
    }

    public List<LitClassType> getLitClassTypeList() {
        return LitClassOptDao.Instance().queryClassTypeList();
    }

    public List<TeacherJob> getLitTeachJobList() {
        return LitClassOptDao.Instance().queryTeachJobList();
    }

    public List<TeacherSubject> getLitTeachSubList() {
        return LitClassOptDao.Instance().queryTeachSubList();
    }

    public int insertLitClassType(LitClassType litClassType) {
        return LitClassOptDao.Instance().insert(litClassType, LitClassUtils.ISelect.CLASS_TYPE);
    }

    public int insertLitTeachJob(TeacherJob teachJob) {
        return LitClassOptDao.Instance().insert(teachJob, LitClassUtils.ISelect.TEACH_JOB);
    }

    public int insertLitTeachSub(TeacherSubject teachSub) {
        return LitClassOptDao.Instance().insert(teachSub, LitClassUtils.ISelect.TEACH_SUB);
    }

    public void removeLitClassType(String classTypeId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, classTypeId);
    }

    public void removeLitTeachJob(String teachJobId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, teachJobId);
    }

    public void removeLitTeachSub(String teachSubId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, teachSubId);
    }

    public LitClassOptionData query(String id, int soptType) {
        return LitClassOptDao.Instance().query(soptType, id);
    }

    //onResponseLitClass(从服务获取的数据)
    // => list(用户界面上想要显示的数据)
    // => list(写入数据库)
    public void onResponseLitClass(List<LitClass> array) {
        if (array == null) {//错误处理
            return;
        }
        // The diff has to run before deleteAll below, because it compares the new list against the
        // rows still in the database. A null list leaves everything unchanged, while an empty list
        // marks every stored class as removed and empties the table.
        List<LitClass> removeArr = findRemovedClasses(array);
        if (removeArr != null) {
            removeVisitedNums(removeArr);
            for (LitClass lc : removeArr) {
                if (lc == null || lc.getCid() == null)
                    continue;
                TeacherDao.Instance().delete(lc.getCid());
                StudentDao.Instance().delete(lc.getCid());
                LitParentDao.Instance().delete(lc.getCid());
                updateMsgGroupStatus(lc.getCid());
            }
        }
        // The whole class table is replaced rather than merged, so it holds exactly the server
        // list afterwards, duplicates and null cids included.
        LitClassDao.Instance().deleteAll();
        LitClassDao.Instance().insertList(array);
    }

    private List<LitClass> findRemovedClasses(List<LitClass> array) {
        if (array == null) {
            return null;
        }
        List<LitClass> preArr = LitClassDao.Instance().queryList();
        List<LitClass> removeArr = null;
        if (preArr != null && preArr.size() > 0) {
            removeArr = new ArrayList<LitClass>();
            for (int i = 0; i < preArr.size(); i++) {
                LitClass lc = preArr.get(i);
                if (lc == null || lc.getCid() == null) {
                    continue;
                }
                boolean exist = containsClass(array, lc.getCid());
                if (!exist)
                    removeArr.add(lc);
            }
        }
        return removeArr;
    }

    private boolean containsClass(List<LitClass> array, long cid) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                LitClass lc = array.get(i);
                // Long unboxes here, so this compares numeric values rather than Long references;
                // entries with a null cid are skipped before unboxing.
                if (lc != null && lc.getCid() != null && lc.getCid() == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    public void afterResponseLitClass(List<LitClass> litClasses, Bundle result){
        if(litClasses == null){
            return;
        }
        List<LitClass> removeData = findRemovedClasses(litClasses);
        if(removeData != null){
            for(LitClass lc: removeData){
                if(lc == null || lc.getCid() == null)
                    continue;
                clearTeacherListCache(lc.getCid());
                clearStudentListCache(lc.getCid());
                clearParentListCache(lc.getCid());
                removeClassData(lc.getCid());
            }
        }
        //根据内存中存储的数据结构建立存储updateIDs的数组
        ArrayList<String> updateIds = new ArrayList<String>();
        // updateIds lists cids in the new list that the cached list lacks. With no cache yet
        // (first load), it stays empty, so nothing is flagged as new. A class with a null cid is
        // reported as "0".
        if(litClassList != null && !litClassList.isEmpty()){
            for(LitClass lc: litClasses){
                if(lc == null)
                    continue;
                long cid = 0;
                if(lc.getCid() !=null){
                    cid = lc.getCid().longValue();
                }
                boolean exist = this.containsClass(this.litClassList, cid);
                if(!exist)
                    updateIds.add(String.valueOf(cid));
            }
        }
        // The cache now holds the caller's list object itself, so later cache edits also change
        // that list. The result bundle must be non-null.
        this.litClassList = litClasses;
        result.putStringArrayList("litclass_update_ids", updateIds);
    }

    public List<LitClass> getLitClassList() {
        //litList == null, 从数据库获取数据
        //litList != null, 返回litList
        if(litClassList == null){
            // The class list is loaded lazily. If the database returns null, it is queried again
            // on the next call.
            litClassList = LitClassDao.Instance().queryList();
        }
        return litClassList;
    }

    /**
     * The name must match exactly, including case; a null or empty name always gives false.
     */
    public boolean isClassExsit(String className) { //通过班级名查询
        if(TextUtils.isEmpty(className)){
            return false;
        }
        List<LitClass> classes = getLitClassList();
        if(classes != null){
            for(LitClass lc: classes){
                if(lc == null){
                    continue;
                }
                if(TextUtils.equals(className, lc.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    public LitClass getLitClass(long classId) {
        // The cache is read without being loaded. A miss falls back to a single database row,
        // which is not added to the cache.
        LitClass litClass = findClassById(litClassList, classId);
        if (litClass != null) {
            return litClass;
        }
        litClass = LitClassDao.Instance().queryLitClass(classId);
        return litClass;
    }

    private void removeClassFromCache(long classId) {
        // Only the first cached entry with this cid is removed, and the cache may be loaded from
        // the database just to do it.
        removeVisitedNum(classId);
        List<LitClass> list = getLitClassList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LitClass lc = list.get(i);
                if (lc == null || lc.getCid() == null)
                    continue;
                if (lc.getCid() == classId) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    private LitClass findClassById(List<LitClass> array, long cid) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                LitClass lc = array.get(i);
                // Same numeric comparison as containsClass, but returns the first matching entry
                // instead of a flag.
                if (lc != null && lc.getCid() != null && lc.getCid() == cid) {
                    return lc;
                }
            }
        }
        return null;
    }

    public boolean updateClassInCache(LitClass littleClass) {
        if (littleClass == null || littleClass.getCid() == null) {
            return false;
        }
        if (litClassList == null) {
            litClassList = LitClassDao.Instance().queryList();
        }
        if (litClassList != null) {
            for (int i = 0; i < litClassList.size(); i++) {
                LitClass lc = litClassList.get(i);
                if (lc == null || lc.getCid() == null) { //littleClass 的 cid已经非空了
                    continue;
                }
                if (lc.getCid().longValue() == littleClass.getCid().longValue()) {
                    // When the incoming class needs an overlay, the cached entry's overlay value
                    // is kept, so the refresh does not reset it.
                    if(Utils.needShowOverlay(littleClass)) {
                        littleClass.setNeedShowOverlay(lc.getNeedShowOverlay());
                    }
                    // A class that is not in the cache is not appended; the caller gets false.
                    litClassList.set(i, littleClass);
                    return true;
                }
            }
        }
        return false;
    }


    private boolean replaceParent(List<Parent> parentList, Parent uParent){
        if(uParent == null || uParent.getUid() == null){
            return false;
        }
        if(parentList != null){
            for(int i=0; i<parentList.size(); i++){
                Parent parent = parentList.get(i);
                if(parent == null || parent.getUid() == null){
                    continue;
                }
                // Only the first parent with the same uid is replaced. An update without a uid
                // changes nothing.
                if(parent.getUid().longValue() == uParent.getUid().longValue()){
                    parentList.set(i, uParent);
                    return true;
                }
            }
        }
        return false;
    }

    public interface FileUploadListener {
        /**
         * code is 0 on success, 100, 106 or 107 for local failures, or a server rc otherwise.
         * reqId is 0 when no request was started.
         */
        void onFileUpload(int code, int reqId, FileData fileData);

    }

    }
