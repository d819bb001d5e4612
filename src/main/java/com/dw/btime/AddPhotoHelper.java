/*
 * Launches media pickers, the cloud album, the camera, a video clipper and photo or video editors
 * for a fragment or activity, then decodes their results in onResult and passes them to the
 * registered listeners. A single picked video is kept in videoFile and videoTime while the clipper
 * runs, so the clip result can be matched to it; onSaveInstanceState and onRestoreInstanceState
 * carry that state across recreation. Static builders turn picked files into local timeline or
 * class activities: they sort the files newest first, group them by day with each video alone,
 * then split and merge the groups by time gaps. Other methods rewrite cached activities after an
 * edit and broadcast the change.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.media.camera.SimpleCameraActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.util.BCameraConstants;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one caller at a time. initHelper binds a fragment or activity and a listener, and
 * unInitHelper drops them; between the two, every launch and every result goes through this
 * instance. The bpEditInfos list and mFrom are static, so all instances share them.
 */
public class AddPhotoHelper {
    /**
     * Context used to build intents and show tips. With the fragment form of initHelper it is the
     * fragment's context, unwrapped towards an Activity where possible. broadcastIntent may refill
     * it from the fragment when it is null.
     */
    private Context context;
    private BaseFragment fragment;
    private OnHelperResultListener resultListener;
    private OnMediaSelectedListener mediaSelectedListener;
    /**
     * Path of the single video waiting for the clipper. It is set before request 204 is launched,
     * read back when that result arrives, and then reset to an empty string.
     */
    private String videoFile;
    /**
     * Shooting time of the pending video in milliseconds, capped at the same ceiling used for all
     * picked dates. It is replaced by the clipper's create time when that time falls inside the
     * accepted range.
     */
    private long videoTime;

    /**
     * Static caller tag shared by every instance. Both initHelper forms reset it to -99, which
     * matches none of the FROM_ constants, so checkFrom turns that value into "others".
     */
    public static int mFrom = -99;
    public static final int FROM_EVENT = -1;
    public static final int FROM_TIMELINE = 1;
    public static final int FROM_COMMUNITY = 2;
    public static final int FROM_IDEA = 3;
    private boolean fromIm = false;//是否从私信界面跳转过来的
    private boolean allMediaType = false;//云相册允许显示所有媒体类型
    private boolean forceClip = false;//强制剪切

    /**
     * Orders sort keys newest first by comparing timeMillis directly instead of subtracting, so a
     * large gap between two long timestamps cannot overflow an int result. Equal times compare as
     * 0, and because Collections.sort is stable they keep their input order.
     */
    private static final Comparator<MediaSortKey> dateDescComparator =
            new Comparator<MediaSortKey>() {
                @Override
                public int compare(MediaSortKey mk1, MediaSortKey mk2) {
                    if (mk1.timeMillis > mk2.timeMillis) {
                        return -1;
                    } else if (mk1.timeMillis < mk2.timeMillis) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };

    /**
     * Rebuilds the static edit list with one entry per filename, in list order, and records each
     * entry's index. A null filenames list leaves any existing list untouched.
     */
    public static void initBpEditInfos(ArrayList<String> filenames, long[] fileDates) {
        if (filenames != null) {
            if (bpEditInfos == null) {
                bpEditInfos = new ArrayList<>();
            } else {
                bpEditInfos.clear();
            }

            for (int i = 0; i < filenames.size(); i++) {
                BPEditInfo bpEditInfo = new BPEditInfo();
                bpEditInfo.oriPosition = i;
                bpEditInfo.oriFilename = filenames.get(i);
                // When fileDates is null or shorter than filenames, the extra entries keep
                // fileDate 0; for example, three names with two dates give d0, d1 and 0.
                if (fileDates != null && fileDates.length > 0 && i < fileDates.length) {
                    bpEditInfo.fileDate = fileDates[i];
                }
                bpEditInfos.add(bpEditInfo);
            }
        }
    }

    /**
     * Records the edited path on the first entry whose original path equals oriFilename.
     * TextUtils.equals treats two nulls as equal, and an unknown name changes nothing.
     */
    public static void updateBpEditInfo(String oriFilename, String newFilename) {
        if (bpEditInfos != null && !bpEditInfos.isEmpty()) {
            for (BPEditInfo info : bpEditInfos) {
                if (TextUtils.equals(info.oriFilename, oriFilename)) {
                    info.newFilename = newFilename;
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 when the list is missing or empty or no entry matches, so 0 means no known
     * shooting time for that path.
     */
    public static long getBpEditInfoFileDate(String filename) {
        long fileDate = 0;
        //编辑前和编辑后的文件路径都可以匹配
        if (bpEditInfos != null && !bpEditInfos.isEmpty()) {
            for (BPEditInfo info : bpEditInfos) {
                if (TextUtils.equals(info.newFilename, filename) || TextUtils.equals(info.oriFilename, filename)) {
                    fileDate = info.fileDate;
                    break;
                }
            }
        }
        return fileDate;
    }

    /**
     * Clears and drops the static list, so getBpEditInfoFileDate returns 0 until initBpEditInfos
     * runs again.
     */
    public static void unInitBpEditInfos() {
        if (bpEditInfos != null) {
            bpEditInfos.clear();
            bpEditInfos = null;
        }
    }

    /**
     * Static, so it outlives any one helper instance; only initBpEditInfos and unInitBpEditInfos
     * reset it.
     */
    public static ArrayList<BPEditInfo> bpEditInfos;

    /**
     * Bookkeeping for one picked photo while it is edited. It pairs the paths before and after
     * editing, so the shooting time can still be found by either path.
     */
    public static class BPEditInfo {
        public String oriFilename;      //编辑前的文件路径
        public String newFilename;      //编辑后的文件路径
        public long fileDate;           //拍摄时间
        public int oriPosition;         //编辑前列表中的位置
    }

    /**
     * Sets forceClip. When it is true, a single picked video longer than the configured maximum
     * goes to the clipper instead of to onSelectVideoList.
     */
    public void setFromCommunityNewTopic(boolean fromCommunityNewTopic) {
        this.forceClip = fromCommunityNewTopic;
    }

    /**
     * Saves the pending clip state, so a request 204 result that arrives after the host was
     * recreated still has the video path and time to report.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("video_file", videoFile);
        outState.putLong("video_time", videoTime);
        outState.putBoolean("force_clip", forceClip);
    }

    /**
     * A null bundle leaves the current values as they are.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            videoFile = savedInstanceState.getString("video_file");
            videoTime = savedInstanceState.getLong("video_time");
            forceClip = savedInstanceState.getBoolean("force_clip");
        }
    }

    /**
     * Binds to a fragment, so startForResult launches through it and the result returns to the
     * fragment.
     */
    public void initHelper(BaseFragment fragment, boolean fromIm, OnHelperResultListener listener) {
        this.fragment = fragment;

        // A fragment's context may be a wrapper. If it is not itself an Activity, one level of
        // ContextWrapper is unwrapped so that Activity checks such as the one in takePhotoAndVideo
        // can pass; the unwrapped context may still not be an Activity.
        Context context = fragment.getContext();
        if (!(context instanceof android.app.Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper)context).getBaseContext();
        }

        this.context = context;
        this.fromIm = fromIm;
        this.resultListener = listener;
        // Because the source tag is static and shared, every new binding resets it.
        mFrom = -99;//重置来源
    }

    /**
     * Activity form: no fragment is kept, so startForResult launches from this activity instead.
     */
    public void initHelper(BaseActivity activity, boolean fromIm, OnHelperResultListener listener) {
        this.context = activity;
        this.fromIm = fromIm;
        this.resultListener = listener;
        mFrom = -99;
    }

    public void setMediaSelectedListener(OnMediaSelectedListener listener) {
        this.mediaSelectedListener = listener;
    }

    /**
     * After this call, launches and broadcasts do nothing because both fragment and context are
     * null, and no listener receives results.
     */
    public void unInitHelper() {
        fragment = null;
        resultListener = null;
        mediaSelectedListener = null;
        context = null;
    }

    /**
     * When true, selectPhotoFromCloudAlbum asks the album for media type 7 instead of 1.
     */
    public void setAllMediaType(boolean allMediaType) {
        this.allMediaType = allMediaType;
    }

    /**
     * Feed this the host's onActivityResult arguments. It dispatches on requestCode: 201 is the
     * media picker or camera, 204 the clipper, 207 and 208 the cloud album, 210 the photo editor
     * and 211 the video editor. Other codes are ignored, and most branches do nothing when data is
     * null.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A video edit (request 211) that ends with neither RESULT_OK nor result code 65450 undoes
        // the gesture and ad-screen flags that editVideoFromBCamera set before launching.
        if (resultCode != android.app.Activity.RESULT_OK &&
                resultCode != 65450 &&
                requestCode == 211) {
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
        }

        switch (requestCode) {
            // The picker reports what was picked in media_type: 1 for photos, 3 for videos and 4
            // for mixed media. A missing extra counts as photos, and any other value is ignored.
            case 201: {
                if (data != null) {
                    String filename = null;
                    int mediaType = data.getIntExtra("media_type", 1);
                    if (mediaType == 1) {
                        boolean multiSel = true;
                        ArrayList<String> filenames = null;
                        long[] fileDates = null;
                        int[] widths = null;
                        int[] heights = null;
                        int qualityType = -1;
                        boolean autoImport = false;
                        boolean isCapture = false;
                        long fileDate = -1;

                        if (data != null) {
                            // Multi-select is assumed when the extra is missing. In that mode
                            // arrays come back, and the single filename and fileDate stay null and
                            // -1.
                            multiSel = data.getBooleanExtra("multi_sel", true);
                            autoImport = data.getBooleanExtra("auto_import", false);
                            isCapture = data.getBooleanExtra("is_capture", false);
                            if (multiSel) {
                                qualityType = data.getIntExtra("selected_quality_type", -1);
                                filenames = data.getStringArrayListExtra("filename");
                                fileDates = data.getLongArrayExtra("filedate");
                                widths = data.getIntArrayExtra("width");
                                heights = data.getIntArrayExtra("height");
                            } else {
                                filename = data.getStringExtra("filename");
                                fileDate = data.getLongExtra("filedate", -1);
                            }
                        }

                        try {
                            // Dates above the fixed ceiling are clamped to it, in place in the
                            // received array, before they reach the listener; a date one second
                            // above the ceiling becomes exactly the ceiling.
                            if (multiSel) {
                                if (fileDates != null) {
                                    for (int i = 0; i < fileDates.length; i++) {
                                        //拍摄时间上限
                                        if (fileDates[i] > 2555978400700L) {
                                            fileDates[i] = 2555978400700L;
                                        }
                                    }
                                }
                                if (resultListener != null) {
                                    resultListener.onSelectPhotoList(filenames, fileDates, widths, heights, autoImport, qualityType);
                                }
                            } else {
                                // The single-photo path clamps the same way. A missing date stays
                                // -1 and is passed on unchanged.
                                if (fileDate > 2555978400700L) {
                                    fileDate = 2555978400700L;
                                }
                                if (resultListener != null) {
                                    resultListener.onSelectPhoto(filename, fileDate, isCapture);
                                }
                            }

                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    } else if (mediaType == 3) {
                        // Videos arrive three ways: a fresh camera capture, a single gallery pick
                        // that goes to the clipper, or a multi-pick reported as a list.
                        if (data != null) {
                            boolean isCapture = data.getBooleanExtra("is_capture", false);
                            // A capture is passed on with videoMode 1, start and end 0, trim bars
                            // -1 and scroll 0.
                            if (isCapture) {
                                String filePath = data.getStringExtra("filename");
                                Uri capturedVideoUri = data.getParcelableExtra("uri");
                                int videoWidth = data.getIntExtra("width", 0);
                                int videoHeight = data.getIntExtra("height", 0);
                                long createTime = data.getLongExtra("filedate", -1);
                                int duration = data.getIntExtra("duration", 0);
                                if (createTime > 2555978400700L) {
                                    createTime = 2555978400700L;
                                }
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    // A missing file or one under 1024 bytes counts as too short.
                                    // A tip is shown and the listener is still called, but with a
                                    // null path.
                                    if (!file.exists() || file.length() < 1024 * 1) {
                                        CommonUI.showTipInfo(context, R.string.video_time_too_short);
                                        filePath = null;
                                    }
                                }
                                if (resultListener != null) {
                                    resultListener.onCaptureVideo(filePath, capturedVideoUri, videoWidth, videoHeight,
                                            createTime, 0, 0, duration, 1,
                                            -1, -1, 0);
                                }
                            } else {
                                // Here a missing multi_sel means single selection, unlike the
                                // photo branch, where it defaults to true.
                                boolean multiSel = data.getBooleanExtra("multi_sel", false);
                                if (!multiSel) {
                                    //启动视频剪辑页
                                    videoFile = data.getStringExtra("filename");
                                    // Path and time are kept in the fields because the clipper's
                                    // result comes back later under request 204 and reads them
                                    // from there.
                                    videoTime = data.getLongExtra("filedate", -1);
                                    if (videoTime > 2555978400700L) {
                                        videoTime = 2555978400700L;
                                    }
                                    // Width and height 0 keep the size extras out of the clipper
                                    // intent. Trim bars -1 and scroll 0 start a fresh clip with
                                    // editing shown.
                                    clipVideo(videoFile, 0, 0, 0,
                                            0, -1, -1, 0, true);

                                } else {
                                    ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                                    long[] fileDates = data.getLongArrayExtra("filedate");
                                    int[] widths = data.getIntArrayExtra("width");
                                    int[] heights = data.getIntArrayExtra("height");
                                    long[] duration = data.getLongArrayExtra("duration");
                                    // With new_baby_fd set, the list goes straight to the
                                    // listener, with no duration check and no clipping.
                                    boolean newbabyfd = data.getBooleanExtra("new_baby_fd", false);
                                    if (newbabyfd) {
                                        //不处理时长和剪辑
                                        if (resultListener != null) {
                                            resultListener.onSelectVideoList(filenames, fileDates, widths, heights, duration);
                                        }
                                    } else {
                                        // If any of the four arrays is missing, the result is
                                        // dropped without a callback.
                                        if (filenames == null || fileDates == null || widths == null || heights == null) {
                                            //数据不完整时不处理
                                        } else if (filenames.size() == 1 && fileDates.length == 1) {
                                            // Exactly one video: it becomes the pending video,
                                            // with its date clamped, before the code decides
                                            // whether it needs clipping.
                                            videoFile = filenames.get(0);
                                            videoTime = fileDates[0];
                                            if (videoTime > 2555978400700L) {
                                                videoTime = 2555978400700L;
                                            }
                                            // Compared against the configured maximum. A video no
                                            // longer than that is reported whole, with videoMode
                                            // 2, the path reused as its Uri, start 0, and end and
                                            // duration equal to its length; a maximum of 60000 and
                                            // a duration of 45000 give start 0, end 45000 and
                                            // duration 45000.
                                            if (duration[0] <= BTEngine.singleton().getConfig().getMaxVideoDuration()) {
                                                //视频长度不超过最大时长，无需剪切
                                                if (resultListener != null) {
                                                    //传入整个视频的时长
                                                    resultListener.onCaptureVideo(videoFile, Uri.parse(videoFile), widths[0], heights[0],
                                                            videoTime, 0, (int) duration[0], (int) duration[0], 2,
                                                            -1, -1, 0);
                                                }
                                            } else if (forceClip) {
                                                // Too long and forceClip is set: the clipper opens
                                                // with the picked width and height.
                                                clipVideo(videoFile, widths[0], heights[0], 0,
                                                        0, -1, -1, 0, true);
                                            } else if (resultListener != null) {
                                                resultListener.onSelectVideoList(filenames, fileDates, widths, heights, duration);
                                            }
                                        } else if (filenames.size() > 1 && fileDates.length > 1) {
                                            if (resultListener != null) {
                                                resultListener.onSelectVideoList(filenames, fileDates, widths, heights, duration);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (mediaType == 4) {
                        // Mixed-media results go only to mediaSelectedListener; when none is set,
                        // they are dropped.
                        int qualityType = data.getIntExtra("selected_quality_type", -1);
                        ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                        long[] fileDates = data.getLongArrayExtra("filedate");
                        int[] widths = data.getIntArrayExtra("width");
                        int[] heights = data.getIntArrayExtra("height");
                        long[] duration = data.getLongArrayExtra("duration");
                        boolean autoImport = data.getBooleanExtra("auto_import", false);
                        if (mediaSelectedListener != null) {
                            mediaSelectedListener.onSelectMediaList(filenames, fileDates, widths, heights, duration, autoImport, qualityType);
                        }
                    }
                }
            }
            break;
            // Clipper result for the video that clipVideo stored in videoFile.
            case 204:
                if (data != null) {
                    boolean delete = data.getBooleanExtra("delete", false);
                    int startPos = data.getIntExtra("start", 0);
                    int eitPos = data.getIntExtra("end", 0);
                    int clipedDuration = data.getIntExtra("duration", 0);
                    // A positive create_time is converted with DateUtils.transferUTC2GMC before
                    // use. A missing or zero value leaves videoTime as it was chosen at pick time.
                    long createTime = data.getLongExtra("create_time", 0);
                    //剪辑条左右按钮和滚动位置
                    int leftButtonLeft = data.getIntExtra("left_trim_bar_left", -1);
                    int rightButtonLeft = data.getIntExtra("right_trim_bar_left", -1);
                    int scrollX = data.getIntExtra("scrollx", -1);
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    if (createTime > 0) {
                        createTime = DateUtils.transferUTC2GMC(createTime);
                    }
                    // Only a converted time above 0 and below the ceiling replaces videoTime; any
                    // other value keeps the picked date.
                    if (createTime > 0 && createTime < 2555978400700L) {
                        this.videoTime = createTime;
                    }
                    // A delete reaches only listeners that implement OnSimpleHelperResultListener;
                    // a plain listener gets no call at all.
                    if (delete) {
                        if (resultListener instanceof OnSimpleHelperResultListener) {
                            ((OnSimpleHelperResultListener) resultListener).onClipDelete();
                        }
                    } else {
                        // The clipped range is reported with a null Uri and videoMode 2, along
                        // with the trim bar positions and scroll, which clipVideo can take back to
                        // reopen the clipper where it was left.
                        if (resultListener != null) {
                            resultListener.onCaptureVideo(videoFile, null, width, height, videoTime, startPos, eitPos,
                                    clipedDuration, 2, leftButtonLeft, rightButtonLeft, scrollX);
                        }
                    }
                    // The pending path is cleared whether or not the clip was kept, so a later
                    // clipVideo call with an empty path launches nothing.
                    videoFile = "";
                    Flurry.logEvent("Clip Video Successful");
                }
                break;
            // Cloud album result. RESULT_OK passes the file names plus the list stored under
            // "filedate" as the avatar list. Result code 65450 instead turns a non-empty name list
            // into a plain photo list with no dates, sizes or quality.
            case 207: {
                if (data != null) {
                    ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                    ArrayList<String> avatars = data.getStringArrayListExtra("filedate");
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (resultListener != null) {
                            resultListener.onSelectCloudPhotos(filenames, avatars);
                        }
                    } else if (resultCode == 65450) {
                        if (resultListener != null && filenames != null && filenames.size() > 0) {
                            resultListener.onSelectPhotoList(filenames, null, null, null, false, -1);
                        }
                    }
                }
            }
            break;
            // Cloud video pick: the first name is passed on.
            case 208: {
                if (data != null) {
                    ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                    // A missing name list is reported as a null filename.
                    if (filenames != null) {
                        if (resultListener != null) {
                            resultListener.onSelectCloudVideo(filenames.get(0));
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onSelectCloudVideo(null);
                        }
                    }
                }
            }
            break;
            // Photo editor result. The gesture and ad-screen flags set by editPhotoFromBPModule
            // are reset for every result code, even with null data. Only RESULT_OK passes the
            // saved path and ext info back.
            case 210: {
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                if (data != null) {
                    String file = data.getStringExtra("saved_path");
                    String extInfo = data.getStringExtra("ext_info");
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (resultListener != null) {
                            resultListener.onEditPhoto(file, extInfo);
                        }
                    }
                }
            }
            break;
            // Video editor result. Each list extra supplies only its first element, and a missing
            // list, an empty list or a null element leaves the zero default. This branch does not
            // check resultCode.
            case 211: {
                if (data != null) {
                    // Only the first saved path is used; when there are none, the listener gets a
                    // null file.
                    ArrayList<String> files = data.getStringArrayListExtra("saved_path");
                    String extInfo = data.getStringExtra("ext_info");
                    String file = null;
                    if (files != null && !files.isEmpty()) {
                        file = files.get(0);
                    }
                    List<Integer> widthList = data.getIntegerArrayListExtra("width");
                    int width = 0;
                    if (widthList != null && !widthList.isEmpty() && widthList.get(0) != null) {
                        width = widthList.get(0);
                    }
                    List<Integer> heightList = data.getIntegerArrayListExtra("height");
                    int height = 0;
                    if (heightList != null && !heightList.isEmpty() && heightList.get(0) != null) {
                        height = heightList.get(0);
                    }
                    // create_time arrives as a serialized list of Long; a positive value is
                    // converted with DateUtils.transferUTC2GMC.
                    ArrayList<Long> createTimeList = (ArrayList<Long>) data.getSerializableExtra("create_time");
                    long createTime = 0;
                    if (createTimeList != null && !createTimeList.isEmpty() && createTimeList.get(0) != null) {
                        createTime = createTimeList.get(0);
                        if (createTime > 0) {
                            createTime = DateUtils.transferUTC2GMC(createTime);
                        }
                    }
                    List<Integer> durationList = data.getIntegerArrayListExtra("duration");
                    int duration = 0;
                    if (durationList != null && !durationList.isEmpty() && durationList.get(0) != null) {
                        duration = durationList.get(0);
                    }
                    // A time of 0 or less becomes the current time, and a time above the ceiling
                    // is clamped, so the listener always gets a positive value.
                    if (createTime <= 0) {
                        createTime = System.currentTimeMillis();
                    } else if (createTime > 2555978400700L) {
                        createTime = 2555978400700L;
                    }

                    if (resultListener != null) {
                        resultListener.onEditVideo(file, width, height, createTime, duration, extInfo);
                    }
                }
            }
            break;
        }
    }

    /**
     * Opens the clipper under request 204. A non-empty filePath replaces videoFile, an empty one
     * reuses the pending videoFile, and if that is empty too nothing is launched. startPos,
     * eitPos, the trim bar positions and scrollX reopen a previous clip as it was left, and delete
     * offers the option whose result reaches onClipDelete.
     */
    public void clipVideo(String filePath, int videoWidth, int videoHeight, int startPos, int eitPos,
                          int leftButtonLeft, int rightButtonLeft, int scrollX, boolean startEnabled, boolean delete) {
        if (!TextUtils.isEmpty(filePath)) {
            videoFile = filePath;
        }
        if (!TextUtils.isEmpty(videoFile)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("input_file", videoFile);
            intent.putExtra("max_duration", Utils.getMaxVideoDuration());
            // Size extras are sent only when both sides are positive; otherwise they are left out.
            if (videoWidth > 0 && videoHeight > 0) {
                intent.putExtra("video_width", videoWidth);
                intent.putExtra("video_height", videoHeight);
            }
            intent.putExtra("start_pos", startPos);
            intent.putExtra("end_pos", eitPos);
            intent.putExtra("left_trim_bar_left", leftButtonLeft);
            intent.putExtra("right_trim_bar_left", rightButtonLeft);
            intent.putExtra("scrollx", scrollX);
            intent.putExtra("edit_show", startEnabled);
            intent.putExtra("allow_delete", delete);
            Flurry.logEvent("Select Video");
            // Launch errors are printed and swallowed, and videoFile stays set to the new path.
            try {
                startForResult(intent, 204);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the full form, with the delete option off.
     */
    public void clipVideo(String filePath, int videoWidth, int videoHeight, int startPos, int eitPos,
                          int leftButtonLeft, int rightButtonLeft, int scrollX, boolean startEnabled) {
        clipVideo(filePath, videoWidth, videoHeight, startPos, eitPos, leftButtonLeft, rightButtonLeft, scrollX, startEnabled, false);
    }

    public void selectVideoFromGallery(long bid, boolean uploaded, boolean videoTrimmingEnabled, boolean qualityOrientationEditEnabled) {
        selectVideoFromGallery(bid, uploaded, videoTrimmingEnabled, false, qualityOrientationEditEnabled);
    }

    /**
     * Forwards with no preselected files.
     */
    public void selectVideoFromGallery(long bid, boolean uploaded, boolean videoTrimmingEnabled,
                                       boolean qualityOrientationEditEnabled, boolean multiMediaThumbEnabled) {
        selectVideoFromGallery(bid, uploaded, videoTrimmingEnabled, qualityOrientationEditEnabled, null, multiMediaThumbEnabled);
    }

    /**
     * Opens the picker in select mode 2 under request 201, so the result reaches onResult's
     * media_type branches. On low storage a prompt is shown and nothing is launched.
     */
    public void selectVideoFromGallery(long bid, boolean uploaded, boolean videoTrimmingEnabled,
                                       boolean qualityOrientationEditEnabled, ArrayList<String> currentFilePaths, boolean multiMediaThumbEnabled) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            // qualityOrientationEditEnabled decides both selection mode and limit: multi-select
            // with at most 9 items when true, single select with a limit of 20 when false.
            intent.putExtra("select_mode", 2);
            if (qualityOrientationEditEnabled) {
                intent.putExtra("multi_sel", true);
            } else {
                intent.putExtra("multi_sel", false);
            }
            intent.putExtra("need_thumb_bar", multiMediaThumbEnabled);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", videoTrimmingEnabled);
            if (qualityOrientationEditEnabled) {
                intent.putExtra("max_photos", 9);
            } else {
                intent.putExtra("max_photos", 20);
            }
            intent.putExtra("extra_from_timeline_or_cloudalbum", qualityOrientationEditEnabled);
            // The current paths go out as selected_file; null is accepted.
            intent.putExtra("selected_file", currentFilePaths);
            startForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Mixed picker in select mode 3 under request 201, with the thumbnail bar always on.
     * multiMediaThumbEnabled chooses multi-select with at most 9 items, or single select with 20.
     */
    public void selectMediaFromGallery(long bid, boolean uploaded, boolean videoTrimmingEnabled, boolean multiMediaThumbEnabled,
                                       ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("select_mode", 3);

            if (multiMediaThumbEnabled) {
                intent.putExtra("multi_sel", true);
            } else {
                intent.putExtra("multi_sel", false);
            }
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", videoTrimmingEnabled);
            if (multiMediaThumbEnabled) {
                intent.putExtra("max_photos", 9);
            } else {
                intent.putExtra("max_photos", 20);
            }
            intent.putExtra("extra_from_timeline_or_cloudalbum", multiMediaThumbEnabled);
            intent.putExtra("selected_file", currentFilePaths);
            startForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Forwards without cropping.
     */
    public void selectMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible,
                                       boolean qualitySelectEnabled, boolean isExclusion, ArrayList<String> currentFilePaths) {
        selectMediaFromGallery(maxPhotos, bid, uploaded, changeMediaTypeVisible, qualitySelectEnabled, isExclusion,
                false, currentFilePaths);
    }

    /**
     * Always multi-select, always auto-import and always marked as coming from the timeline or
     * cloud album. needCrop switches the request code from 201 to 213, and onResult has no branch
     * for 213.
     */
    public void selectMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible,
                                       boolean qualitySelectEnabled, boolean isExclusion, boolean needCrop,
                                       ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("select_mode", 3);
            intent.putExtra("multi_sel", true);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", changeMediaTypeVisible);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("extra_from_timeline_or_cloudalbum", true);
            intent.putExtra("selected_file", currentFilePaths);

            intent.putExtra("is_exclusion", isExclusion);
            intent.putExtra("quality_chooice_show", qualitySelectEnabled);
            intent.putExtra("auto_import", true);
            intent.putExtra("to_sticker_editor", needCrop);

            if (needCrop) {
                startForResult(intent, 213);
            } else {
                startForResult(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Single photo, one at most, with no photo/video switch; the storage check is done again by
     * the method it calls.
     */
    public void selectPhotoFromGallery(long bid, boolean uploaded, boolean qualitySelectEnabled) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        selectPhotoFromGallery(1, false, bid, uploaded, qualitySelectEnabled);
    }

    /**
     * Forwards with extraSinglePreview off.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean qualitySelectEnabled) {
        selectPhotoFromGallery(maxPhotos, multiSel, bid, uploaded, qualitySelectEnabled, false);
    }

    /**
     * Forwards with no preselected files.
     */
    public void importPhotoFromGallery(int maxPhotos, long bid, boolean uploaded, boolean videoTypeSelectEnabled, boolean qualitySelectEnabled, boolean multiMediaThumbEnabled) {
        importPhotoFromGallery(maxPhotos, bid, uploaded, videoTypeSelectEnabled, qualitySelectEnabled, multiMediaThumbEnabled, null);
    }

    /**
     * Photo picker in select mode 1 under request 201, with auto-import on and multi-select
     * forced, up to maxPhotos.
     */
    public void importPhotoFromGallery(int maxPhotos, long bid, boolean uploaded, boolean videoTypeSelectEnabled,
                                       boolean qualitySelectEnabled, boolean multiMediaThumbEnabled,
                                       ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("need_thumb_bar", multiMediaThumbEnabled);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", qualitySelectEnabled);
            intent.putExtra("auto_import", true);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", videoTypeSelectEnabled);
            intent.putExtra("selected_file", currentFilePaths);
            startForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Forwards with isExclusion off, autoImport on and isOldBabyFd off.
     */
    public void importMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible, boolean qualitySelectEnabled) {
        importMediaFromGallery(maxPhotos, bid, uploaded, changeMediaTypeVisible, qualitySelectEnabled, false, true, false);
    }

    /**
     * Forwards with autoImport and isOldBabyFd off.
     */
    public void importMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible, boolean qualitySelectEnabled, boolean isExclusion) {
        importMediaFromGallery(maxPhotos, bid, uploaded, changeMediaTypeVisible, qualitySelectEnabled, isExclusion, false, false);
    }

    /**
     * Forwards with no preselected quality (-1) and no preselected files.
     */
    public void importMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible,
                                       boolean qualitySelectEnabled, boolean isExclusion, boolean autoImport, boolean isOldBabyFd) {
        importMediaFromGallery(maxPhotos, bid, uploaded, changeMediaTypeVisible, qualitySelectEnabled, isExclusion,
                autoImport, isOldBabyFd, -1, null);
    }

    /**
     * Fixed setup: up to 99 items, upload flag on, type switch and quality choice shown,
     * auto-import on, and the caller's quality preselected.
     */
    public void importMediaFromGalleryForFd(long bid, int selectedQualityType) {
        importMediaFromGallery(99, bid, true, true, true, false,
                true, false, selectedQualityType, null);
    }

    /**
     * General mixed picker: select mode 3, multi-select and thumbnail bar always on, request 201;
     * every other extra comes from the arguments.
     */
    public void importMediaFromGallery(int maxPhotos, long bid, boolean uploaded, boolean changeMediaTypeVisible, boolean qualitySelectEnabled,
                                       boolean isExclusion, boolean autoImport, boolean isOldBabyFd, int selectedQualityType, ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("selected_quality_type", selectedQualityType);
            intent.putExtra("is_exclusion", isExclusion);
            intent.putExtra("old_baby_fd", isOldBabyFd);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("select_mode", 3);
            intent.putExtra("quality_chooice_show", qualitySelectEnabled);
            intent.putExtra("auto_import", autoImport);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", changeMediaTypeVisible);
            intent.putExtra("selected_file", currentFilePaths);
            startForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    //maxPhotos:最多能选的个数, multiSel:是否多选 uploaded:是否需要上传 videoTypeSelectEnabled:是否显示照片、视频的切换
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectEnabled, boolean extraSinglePreview) {
        // Forwards with quality type -1, no quality choice and no thumbnail bar.
        selectPhotoFromGallery(maxPhotos, multiSel, bid, uploaded, videoTypeSelectEnabled, extraSinglePreview,
                -1, false, false);
    }

    /**
     * Forwards without cropping or preselected files.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectEnabled, boolean extraSinglePreview,
                                       int qualityType, boolean qualityChooiceShow, boolean needThumbBar) {
        selectPhotoFromGallery(maxPhotos, multiSel, bid, uploaded, videoTypeSelectEnabled, extraSinglePreview, qualityType, qualityChooiceShow,
                needThumbBar, false, null);
    }

    /**
     * Forwards with no preselected files.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectEnabled,
                                       boolean extraSinglePreview, int qualityType, boolean qualityChooiceShow, boolean needThumbBar, boolean needCrop) {
        selectPhotoFromGallery(maxPhotos, multiSel, bid, uploaded, videoTypeSelectEnabled, extraSinglePreview, qualityType, qualityChooiceShow,
                needThumbBar, needCrop, null);
    }

    /**
     * Photo picker in select mode 1. needCrop sends to_sticker_editor and uses request 213 instead
     * of 201.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectEnabled,
                                       boolean extraSinglePreview, int qualityType, boolean qualityChooiceShow, boolean needThumbBar,
                                       boolean needCrop, ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("need_thumb_bar", needThumbBar);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", qualityChooiceShow);
            intent.putExtra("selected_quality_type", qualityType);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", bid);
            intent.putExtra("to_sticker_editor", needCrop);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("can_change_type", videoTypeSelectEnabled);
            intent.putExtra("extra_single_preview", extraSinglePreview);
            intent.putExtra("selected_file", currentFilePaths);
            if (needCrop) {
                startForResult(intent, 213);
            } else {
                startForResult(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Forwards with extraSinglePreview off.
     */
    public void selectPhotoFromCamera(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectEnabled) {
        selectPhotoFromCamera(maxPhotos, multiSel, bid, uploaded, videoTypeSelectEnabled, false);
    }

    /**
     * Forwards without cropping or preselected files.
     */
    public void selectPhotoFromCamera(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectVisible,
                                      boolean extraSinglePreview) {
        selectPhotoFromCamera(maxPhotos, multiSel, bid, uploaded, videoTypeSelectVisible, extraSinglePreview,
                false, null);
    }

    /**
     * Forwards with no preselected files.
     */
    public void selectPhotoFromCamera(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectVisible,
                                      boolean extraSinglePreview, boolean needCrop) {
        selectPhotoFromCamera(maxPhotos, multiSel, bid, uploaded, videoTypeSelectVisible, extraSinglePreview,
                needCrop, null);
    }

    /**
     * Opens the picker with launch_camera set and no select_mode. needCrop again swaps request 201
     * for 213.
     */
    public void selectPhotoFromCamera(int maxPhotos, boolean multiSel, long bid, boolean uploaded, boolean videoTypeSelectVisible,
                                      boolean extraSinglePreview, boolean needCrop, ArrayList<String> currentFilePaths) {
        if (Utils.isLowSDAvailableStore()) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", uploaded);
            intent.putExtra("to_sticker_editor", needCrop);
            intent.putExtra("can_change_type", videoTypeSelectVisible);
            intent.putExtra("launch_camera", true);
            intent.putExtra("extra_single_preview", extraSinglePreview);
            intent.putExtra("selected_file", currentFilePaths);
            if (needCrop) {
                startForResult(intent, 213);
            } else {
                startForResult(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Forwards without cropping or preselected files.
     */
    public void selectPhotoFromCloudAlbum(long bid, int type, boolean mallAlbum, boolean fromCommunity, boolean needCheckMaxType, boolean multiSel) {
        selectPhotoFromCloudAlbum(bid, type, mallAlbum, fromCommunity, needCheckMaxType, multiSel, false, null);
    }

    /**
     * Forwards with no preselected files.
     */
    public void selectPhotoFromCloudAlbum(long bid, int type, boolean mallAlbum, boolean fromCommunity, boolean needCheckMaxType,
                                          boolean multiSel, boolean needCrop) {
        selectPhotoFromCloudAlbum(bid, type, mallAlbum, fromCommunity, needCheckMaxType, multiSel, needCrop, null);
    }

    /**
     * Cloud album as a picker under request 207, or 213 with needCrop. The type argument is sent
     * as the max_photos limit.
     */
    public void selectPhotoFromCloudAlbum(long bid, int type, boolean mallAlbum, boolean fromCommunity, boolean needCheckMaxType,
                                          boolean multiSel, boolean needCrop, ArrayList<String> currentFilePaths) {
        // Clears a static topic held by EventPostGameCreateActivity before the album opens.
        EventPostGameCreateActivity.mBBStoryTopic = null;
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", type);
            intent.putExtra("is_from_mall", mallAlbum);
            intent.putExtra("from_community", fromCommunity);
            intent.putExtra("need_check_max", needCheckMaxType);
            intent.putExtra("to_sticker_editor", needCrop);
            intent.putExtra("from_im", fromIm);
            // allMediaType widens the album from media type 1 to 7, and fromIm is passed on as
            // initHelper stored it.
            intent.putExtra("media_type", allMediaType ? 7 : 1);
            intent.putExtra("to_sticker_editor", needCrop);
            // Previously chosen files are sent only when there are any.
            if (currentFilePaths != null && !currentFilePaths.isEmpty()) {
                intent.putStringArrayListExtra("last_select_file", currentFilePaths);
            }
            if (needCrop) {
                startForResult(intent, 213);
            } else {
                startForResult(intent, 207);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Variant that sends back the album's last position (status, album, year, month, type and
     * view) and can ask for a mall selection dialog. It always uses media type 1 and request 207
     * and never crops.
     */
    public void selectPhotoFromCloudAlbum(long bid, int type, boolean mallAlbum, boolean needCheckMaxType, boolean multiSel, boolean mallSelDlg,
                                          int lastSelectPos, int lastSelectYear, int lastSelectMonth, int lastSelectType, int lastSelectView, int lastSelectAlbumPos,
                                          ArrayList<String> currentFilePaths) {
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", multiSel);
            intent.putExtra("max_photos", type);
            intent.putExtra("is_from_mall", mallAlbum);
            intent.putExtra("need_check_max", needCheckMaxType);
            intent.putExtra("need_mall_select_dlg", mallSelDlg);
            intent.putExtra("media_type", 1);
            //记录上次选择的位置
            intent.putExtra("last_select_status_pos", lastSelectPos);
            intent.putExtra("last_select_album_pos", lastSelectAlbumPos);
            intent.putExtra("last_select_year", lastSelectYear);
            intent.putExtra("last_select_month", lastSelectMonth);
            intent.putExtra("last_select_type", lastSelectType);
            intent.putExtra("last_select_view", lastSelectView);
            if (currentFilePaths != null && !currentFilePaths.isEmpty()) {
                intent.putStringArrayListExtra("last_select_file", currentFilePaths);
            }
            startForResult(intent, 207);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    //用于选择视频的相册页
    public void selectVideoFromCloudAlbum(long bid) {
        // Picks a single video from the cloud album with media type 2 under request 208, whose
        // result reaches onSelectCloudVideo.
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", bid);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("media_type", 2);
            intent.putExtra("from_event", true);
            startForResult(intent, 208);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    //编辑和美化照片
    public void editPhotoFromBPModule(long bid, long aid, long itemId, String file, String secret, int width, int height) {
        // Forwards with the source tag "others".
        editPhotoFromBPModule(bid, aid, itemId, file, secret, width, height, "others");
    }

    /**
     * The three ids are joined as "bid_aid_itemId" and sent as ext info; parseBCameraExtInfo reads
     * that form back, so 7, 12 and 3 give "7_12_3".
     */
    public void editPhotoFromBPModule(long bid, long aid, long itemId, String file, String secret, int width, int height, String from) {
        Intent intent = null;
        Map<String, String> flurryParams = new HashMap<>();
        String extInfo = joinIds(bid, aid, itemId);
        // An existing local file is edited directly; otherwise the secret is passed with the
        // remote flag set. With neither, nothing is launched and no event is logged.
        if (!TextUtils.isEmpty(file) && BTFileUtils.isFileExist(file)) {
            intent = PhotoEffectActivity.buildIntent(context, file, null, false, bid, extInfo, width, height, from);
        } else if (!TextUtils.isEmpty(secret)) {
            intent = PhotoEffectActivity.buildIntent(context, secret, null, true, bid, extInfo, width, height, from);
        }
        if (intent == null) return;
        startForResult(intent, 210);
        // These flags are set after launching, and onResult resets them under request 210.
        Utils.setNeedShowGesture(false);
        Utils.setNeedAdScreenLaunch(true);
        flurryParams.put("Result", "YES");
        flurryParams.put("Type", "Photo");
        Flurry.logEvent("Click Media Edit", flurryParams);
    }

    //使用相机应用编辑视频，未安装时打开下载页
    public void editVideoFromBCamera(long bid, long aid, long itemId, String file, String secret) {
        // The external camera app is used only when it is installed with a version code above 19.
        // Otherwise a help web page opens through startActivity, not for a result, and the
        // media-edit event is logged with Result NO.
        Map<String, String> flurryParams = new HashMap<>();
        if (BCameraConstants.isBCameraInstalled(context) && BCameraConstants.getBCameraVersionCode(context) > 19) {
            try {
                String extInfo = joinIds(bid, aid, itemId);
                Intent intent = BCameraConstants.initEditVideoIntent(file, secret, extInfo);
                startForResult(intent, 211);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                CommonUI.showTipInfo(context, context.getString(R.string.no_app));
            }
            flurryParams.put("Result", "YES");
        } else {
            Intent intent = new Intent(context, Help.class);
            intent.putExtra("webview_url", "http://www.media-app.example/common/staticPage/downloadBaoPai");
            context.startActivity(intent);
            flurryParams.put("Result", "NO");
        }
        flurryParams.put("Type", "Video");
        Flurry.logEvent("Click Media Edit", flurryParams);
    }

    //拍照按钮点击事件
    public void takePhotoAndVideo(int maxCount, boolean multiType, boolean videoTypeSelectEnabled, boolean isComments) {
        takePhotoAndVideo(maxCount, multiType, videoTypeSelectEnabled, isComments, false);
    }

    public void takePhotoAndVideo(int maxCount, boolean multiType, boolean videoTypeSelectEnabled, boolean isComments, boolean extraSinglePreview) {
        // Needs an Activity context. Any other context, including null, makes this do nothing.
        if (!(context instanceof android.app.Activity)) {
            return;
        }
        // The limit is 1 unless multiType or isComments is set; then it is maxCount capped at 20,
        // so maxCount 30 gives 20 and maxCount 5 gives 5.
        int type = 1;
        if (multiType) {
            if (maxCount > 20) {
                type = 20;
            } else {
                type = maxCount;
            }
        } else if (isComments) {
            if (maxCount > 20) {
                type = 20;
            } else {
                type = maxCount;
            }
        }
        // Launches the camera under request 201, so onResult decodes its result in the same branch
        // as gallery picks.
        SimpleCameraActivity.startCameraActivity((android.app.Activity) context, 201,
                type, multiType, 0, videoTypeSelectEnabled, isComments, false, extraSinglePreview);
    }

    /**
     * Opens the original-file viewer under request 136, which onResult does not handle. bid and
     * aid are sent only when positive.
     */
    public void toOriginFile(long fileId, String path, long bid, long aid, boolean isVideo) {
        Map<String, String> flurryParams = new HashMap<>();
        Intent intent = new Intent(context, OriginFileActivity.class);
        intent.putExtra("id", fileId);
        intent.putExtra("secret", path);
        if (bid > 0) {
            intent.putExtra("bid", bid);
        }
        if (aid > 0) {
            intent.putExtra("actId", aid);
        }
        startForResult(intent, 136);
        if (isVideo) {
            flurryParams.put("Type", "Video");
        } else {
            flurryParams.put("Type", "Photo");
        }
        Flurry.logEvent("Click Media Ori ", flurryParams);
    }

    /**
     * Class variant: sends lit_class_id instead of bid and sets from_lit_class.
     */
    public void toLitOriginFile(long fileId, String path, long litClassId, long aid, boolean isVideo) {
        Map<String, String> flurryParams = new HashMap<>();
        Intent intent = new Intent(context, OriginFileActivity.class);
        intent.putExtra("id", fileId);
        intent.putExtra("secret", path);
        if (litClassId > 0) {
            intent.putExtra("lit_class_id", litClassId);
        }
        if (aid > 0) {
            intent.putExtra("actId", aid);
        }
        intent.putExtra("from_lit_class", true);
        startForResult(intent, 136);
        if (isVideo) {
            flurryParams.put("Type", "Video");
        } else {
            flurryParams.put("Type", "Photo");
        }
        Flurry.logEvent("Click Media Ori ", flurryParams);
    }

    /**
     * Joins the ids with underscores in argument order, so (5, 40, 9) gives "5_40_9". A single id
     * comes back with no separator, and no ids give null.
     */
    private String joinIds(Long... ids) {
        if (ids != null && ids.length > 0) {
            if (ids.length == 1) {
                return String.valueOf(ids[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.length; i ++) {
                    Long id = ids[i];
                    if (id != null) {
                        if (i == ids.length - 1) {
                            sb.append(id);
                        } else {
                            sb.append(id);
                            sb.append("_");
                        }
                    }
                }
                return sb.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Splits ext info on underscores back into longs, the reverse of joinIds. A part that does not
     * parse is logged and left as 0, so "5_x_9" gives [5, 0, 9]. Empty or null input, or input
     * made only of separators, returns null.
     */
    public long[] parseBCameraExtInfo(String extInfo) {
        if (!TextUtils.isEmpty(extInfo)) {
            String[] strs = extInfo.split("_");
            if (strs.length > 0) {
                long[] ids = new long[strs.length];
                for (int i = 0; i < strs.length; i++) {
                    try {
                        ids[i] = Long.valueOf(strs[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * 按天将媒体文件分组，每个视频单独一组。
     * 每个返回值中的ArrayList对应于一个活动。
     *
     * @param path
     * @param fileDate
     * @param width
     * @param height
     * @param split
     * @param duration
     * @return
     */
    private static ArrayList<ArrayList<MediaGroupItem>> groupMediaByDay(ArrayList<String> path,
                                                                        long[] fileDate,
                                                                        int[] width,
                                                                        int[] height,
                                                                        boolean split,
                                                                        long[] duration) {
        // Builds one group per photo day and one per video. width and height must be at least as
        // long as path and fileDate, while duration may be null or short and then leaves duration
        // 0. Groups come out newest first.
        ArrayList<ArrayList<MediaGroupItem>> itemList = new ArrayList<>();
        ArrayList<MediaSortKey> mediaSortKeys = new ArrayList<>(path.size());
        // Day boundaries use the default time zone of Calendar.getInstance().
        Calendar calendar = Calendar.getInstance();
        int size = path.size();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(fileDate[i]);
            MediaSortKey msk = new MediaSortKey();
            msk.index = i;
            msk.timeMillis = fileDate[i];
            msk.year = calendar.get(Calendar.YEAR);
            msk.month = calendar.get(Calendar.MONTH);
            msk.day = calendar.get(Calendar.DAY_OF_MONTH);
            mediaSortKeys.add(msk);
        }
        // Only the keys are sorted; their index points back into the untouched input arrays.
        Collections.sort(mediaSortKeys, dateDescComparator);
        MediaSortKey prev = null;
        MediaSortKey current;
        ArrayList<MediaGroupItem> group = null;
        ArrayList<MediaGroupItem> videoGroup = null;

        for (int i = 0; i < size; i++) {
            MediaGroupItem item;
            boolean isVideo;
            // prev is set only by photos. While no photo has been seen, every item opens a new
            // group, and a video never ends the current photo day.
            if (prev == null) {
                current = mediaSortKeys.get(i);
                try {
                    // A file whose media type cannot be read is treated as a photo.
                    if (BTFileUtils.getMediaType(path.get(current.index)) == 3) {
                        isVideo = true;
                    } else {
                        isVideo = false;
                    }
                } catch (Exception e) {
                    isVideo = false;
                    e.printStackTrace();
                }
                if (isVideo) {
                    videoGroup = new ArrayList<>();
                    itemList.add(videoGroup);
                } else {
                    group = new ArrayList<>();
                    itemList.add(group);
                }
            } else {
                current = mediaSortKeys.get(i);
                try {
                    if (BTFileUtils.getMediaType(path.get(current.index)) == 3) {
                        isVideo = true;
                    } else {
                        isVideo = false;
                    }
                } catch (Exception e) {
                    isVideo = false;
                    e.printStackTrace();
                }
                // Each video gets its own group. A photo opens a new group only when its calendar
                // day differs from the last photo's; otherwise it joins the current photo group,
                // even if videos came between. Sorted items photo A (day 2, 10:00), video V (day
                // 2, 09:00), photo B (day 2, 08:00) and photo C (day 1) give [A, B], [V], [C].
                if (isVideo) {
                    videoGroup = new ArrayList<>();
                    itemList.add(videoGroup);
                } else if (current.year != prev.year || current.month != prev.month || current.day != prev.day) {
                    group = new ArrayList<>();
                    itemList.add(group);
                }
            }
            item = new MediaGroupItem();
            item.path = path.get(current.index);
            // Durations are optional; a missing or short array leaves 0.
            if (duration != null && current.index < duration.length) {
                item.duration = duration[current.index];
            }
            item.width = width[current.index];
            item.height = height[current.index];
            item.takenTime = current.timeMillis;
            if (isVideo) {
                item.isVideo = true;
                videoGroup.add(item);
            } else {
                group.add(item);
                prev = current;
            }
        }
        // With split, the video groups move to the front and only the photo groups go through
        // mergeSmallGroups, so the example above becomes [V] followed by the processed [A, B] and
        // [C]. Without split, the interleaved order is kept.
        if (split) {
            ArrayList<ArrayList<MediaGroupItem>> itemIsVideoList = new ArrayList<>();
            for (ArrayList<MediaGroupItem> groupItemList : itemList) {
                if (groupItemList == null || groupItemList.isEmpty()) continue;
                MediaGroupItem mediaGroupItem = groupItemList.get(0);
                if (mediaGroupItem != null && mediaGroupItem.isVideo) {
                    itemIsVideoList.add(groupItemList);
                } else {
                    continue;
                }
            }
            itemList.removeAll(itemIsVideoList);
            itemList = mergeSmallGroups(itemList);
            if (itemList != null) {
                itemIsVideoList.addAll(itemList);
            }
            return itemIsVideoList;
        } else {
            return itemList;
        }
    }

    /**
     * 按天将媒体文件分组。
     * 每个返回值中的ArrayList对应于一个活动。
     *
     * @param path
     * @param fileDate
     * @param width
     * @param height
     * @return
     */
    private static ArrayList<ArrayList<MediaGroupItem>> groupMediaByDayBasic(
            ArrayList<String> path, long[] fileDate, int[] width, int[] height, boolean split) {
        // Same day grouping with no video handling and no durations; every item is treated as a
        // photo. width and height must be aligned with path and fileDate.
        ArrayList<ArrayList<MediaGroupItem>> itemList = new ArrayList<>();
        ArrayList<MediaSortKey> mediaSortKeys = new ArrayList<>(path.size());
        Calendar calendar = Calendar.getInstance();
        int size = path.size();
        for (int i = 0; i < size; i++) {
            calendar.setTimeInMillis(fileDate[i]);
            MediaSortKey msk = new MediaSortKey();
            msk.index = i;
            msk.timeMillis = fileDate[i];
            msk.year = calendar.get(Calendar.YEAR);
            msk.month = calendar.get(Calendar.MONTH);
            msk.day = calendar.get(Calendar.DAY_OF_MONTH);
            mediaSortKeys.add(msk);
        }
        Collections.sort(mediaSortKeys, dateDescComparator);
        MediaSortKey prev = null;
        MediaSortKey current;
        ArrayList<MediaGroupItem> group = null;

        for (int i = 0; i < size; i++) {
            MediaGroupItem item;
            // After this block prev always holds the current key, so the item built below uses
            // prev's index.
            if (prev == null) {
                prev = mediaSortKeys.get(i);
                group = new ArrayList<>();
                itemList.add(group);
            } else {
                current = mediaSortKeys.get(i);
                if (current.year != prev.year || current.month != prev.month || current.day != prev.day) {
                    group = new ArrayList<>();
                    itemList.add(group);
                }
                prev = current;
            }
            item = new MediaGroupItem();
            item.path = path.get(prev.index);
            item.width = width[prev.index];
            item.height = height[prev.index];
            item.takenTime = prev.timeMillis;
            group.add(item);
        }
        // With split, all groups go through mergeSmallGroups.
        if (split) {
            return mergeSmallGroups(itemList);
        } else {
            return itemList;
        }
    }

    /**
     * 按照时间间隔分组
     *
     * @param itemList 每个元素为一个分组活动（已经按照天分组）
     * @return 每个元素为一个新的分组活动
     */
    private static ArrayList<ArrayList<MediaGroupItem>> splitByTimeGap(ArrayList<ArrayList<MediaGroupItem>> itemList) {
        // Groups of 9 or fewer pass through unchanged; longer ones are cut wherever two neighbours
        // are at least six hours apart. With 12 photos sorted newest first, where the 5th and 6th
        // are 7 hours apart, the result is groups of 5 and 7; with 3 hours between them it stays
        // one group of 12.
        ArrayList<ArrayList<MediaGroupItem>> allMediaGroupList = new ArrayList<>();
        ArrayList<MediaGroupItem> mediaGroupItems;
        long prevTime;
        long curTime;
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                ArrayList<MediaGroupItem> list = itemList.get(i);
                if (list == null) continue;
                if (list.size() > 9) {//大于9才进行时间分割判断
                    mediaGroupItems = new ArrayList<>();
                    mediaGroupItems.add(list.get(0));
                    allMediaGroupList.add(mediaGroupItems);
                    prevTime = list.get(0).takenTime;
                    for (int j = 1, size = list.size(); j < size; j++) {
                        MediaGroupItem mediaGroupItem = list.get(j);
                        if (mediaGroupItem == null) continue;
                        curTime = mediaGroupItem.takenTime;
                        // The gap is measured between neighbours, not from the group's first item,
                        // so a chain of 5-hour steps never splits.
                        if (Math.abs(curTime - prevTime) >= 6 * 60 * 60 * 1000l) {
                            mediaGroupItems = new ArrayList<>();
                            allMediaGroupList.add(mediaGroupItems);
                            mediaGroupItems.add(mediaGroupItem);
                        } else {
                            mediaGroupItems.add(mediaGroupItem);
                        }
                        prevTime = curTime;
                    }
                } else {
                    allMediaGroupList.add(list);
                }
            }
        }
        return allMediaGroupList;
    }

    /**
     * 拆分过大的分组并合并过小的分组
     *
     * @param groupsList
     * @return
     */
    private static ArrayList<ArrayList<MediaGroupItem>> mergeSmallGroups(ArrayList<ArrayList<MediaGroupItem>> groupsList) {
        // Time-gap splitting runs once. Oversized groups are then halved repeatedly until none has
        // more than 18 items or a pass adds no group, and finally lone single items are merged
        // into neighbours.
        groupsList = splitOversizedGroups(splitByTimeGap(groupsList));
        int size = groupsList.size();
        int newSize = 0;
        // size and newSize are the group counts before and after a pass; when they are equal the
        // pass changed nothing and the loop ends, so it cannot run forever. If one 40-item group
        // first splits at its largest gap into 25 and 15, the next pass splits the 25, and once
        // every group has at most 18 items the loop stops.
        while (!isGroupSizeOk(groupsList)) {
            if (size > 0 || newSize > 0) {
                if (size == newSize) {
                    break;
                } else {
                    size = groupsList.size();
                    groupsList = splitOversizedGroups(groupsList);
                    newSize = groupsList.size();
                }
            } else {
                break;
            }
        }
        return mergeLoneItems(groupsList);
    }

    /**
     * 如果有一个活动仅有一个媒体时，将其与相邻活动合并
     *
     * @param groupList
     * @return
     */
    private static ArrayList<ArrayList<MediaGroupItem>> mergeLoneItems(ArrayList<ArrayList<MediaGroupItem>> groupList) {
        // A single-item group is joined with the following group when the two groups' first items
        // are less than six hours apart, and the merged group keeps the single item first. Lists
        // with zero or one group are returned as they are, and null input returns null.
        ArrayList<ArrayList<MediaGroupItem>> groupMergeList = null;
        int pos = -1;
        if (groupList != null) {
            pos = 0;
            int size = groupList.size();
            if (groupList.size() <= 1) {
                return groupList;
            } else {
                groupMergeList = new ArrayList<>();
                MediaGroupItem prev = null;
                MediaGroupItem next;
                ArrayList<MediaGroupItem> list;
                while (pos < size) {
                    list = groupList.get(pos);
                    if (list == null) {
                        pos++;
                        continue;
                    }
                    // Groups [X] and [Y, Z], with X and Y three hours apart, become [X, Y, Z], and
                    // the extra pos++ skips the group that was consumed.
                    if (list.size() == 1) {
                        if ((pos + 1) < size) {
                            prev = list.get(0);
                            ArrayList<MediaGroupItem> nextList = groupList.get(pos + 1);
                            next = (nextList == null || nextList.isEmpty()) ? null : nextList.get(0);
                            // A missing or empty next group, or a gap of six hours or more, keeps
                            // the single item as its own group.
                            if (prev == null || next == null || Math.abs(prev.takenTime - next.takenTime) >= 6 * 60 * 60 * 1000l) {
                                groupMergeList.add(list);
                                prev = next;
                            } else {
                                ArrayList<MediaGroupItem> groupItemList = new ArrayList<>();
                                groupItemList.addAll(list);
                                groupItemList.addAll(nextList);
                                groupMergeList.add(groupItemList);
                                pos++;
                            }
                        } else {
                            groupMergeList.add(list);
                        }
                    } else {
                        groupMergeList.add(list);
                    }
                    pos++;
                }
            }
        }
        // The last group has no following group to join, so when it holds one item it is compared
        // with the first item of the previous group and appended to it if they are under six hours
        // apart.
        if (groupMergeList != null && groupMergeList.size() > 1) {
            ArrayList<MediaGroupItem> lastList = groupMergeList.get(groupMergeList.size() - 1);
            ArrayList<MediaGroupItem> preList = groupMergeList.get(groupMergeList.size() - 2);
            if (lastList != null && lastList.size() == 1) {
                MediaGroupItem lastItem = lastList.get(0);
                MediaGroupItem preLastItem = null;
                if (preList != null && preList.size() > 0) {
                    preLastItem = preList.get(0);
                }
                if (lastItem != null && preLastItem != null) {
                    if (Math.abs(lastItem.takenTime - preLastItem.takenTime) < 6 * 60 * 60 * 1000l) {
                        groupMergeList.remove(groupMergeList.size() - 1);
                        preList.addAll(lastList);
                    }
                }
            }
        }
        return groupMergeList;
    }

    /**
     * groupsList 中的每一项应该不大于18
     *
     * @param groupsList
     * @return
     */
    private static boolean isGroupSizeOk(ArrayList<ArrayList<MediaGroupItem>> groupsList) {
        // True when no group has more than 18 items; null lists and a null outer list count as
        // fine.
        ArrayList<MediaGroupItem> list;
        if (groupsList != null) {
            for (int i = 0; i < groupsList.size(); i++) {
                list = groupsList.get(i);
                if (list != null && list.size() > 18) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 大于18的分组拆成两组
     * 分组规则：找相邻时间间隔最大的作为点进行分开
     *
     * @param itemList
     * @return
     */
    private static ArrayList<ArrayList<MediaGroupItem>> splitOversizedGroups(ArrayList<ArrayList<MediaGroupItem>> itemList) {
        // Cuts each group of more than 18 items once, between the neighbours with the largest time
        // gap; on ties the first such gap wins. Twenty items whose biggest gap lies between the
        // 7th and 8th become groups of 7 and 13. A group may need several passes to get under the
        // limit.
        ArrayList<ArrayList<MediaGroupItem>> allMediaGroupList = new ArrayList<>();
        ArrayList<MediaGroupItem> frontItemList;
        ArrayList<MediaGroupItem> postItemList;
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                frontItemList = null;
                ArrayList<MediaGroupItem> list = itemList.get(i);
                if (list == null) continue;
                int size = 0;
                if (list.size() > 18) {
                    long maxTimeStampInterval = -1;
                    int breakIndex = -1;
                    int j;
                    MediaGroupItem item1;
                    MediaGroupItem item2;
                    // breakIndex stays -1 only when every neighbouring pair contains a null item,
                    // and then the group is kept whole.
                    for (size = list.size(), j = 0; j < size; j++) {
                        if ((j + 1) < size) {
                            item1 = list.get(j);
                            item2 = list.get(j + 1);
                            if (item1 != null && item2 != null) {
                                if (maxTimeStampInterval == -1) {
                                    maxTimeStampInterval = Math.abs(item1.takenTime - item2.takenTime);
                                    breakIndex = j;
                                } else if (Math.abs(item1.takenTime - item2.takenTime) > maxTimeStampInterval) {
                                    maxTimeStampInterval = Math.abs(item1.takenTime - item2.takenTime);
                                    breakIndex = j;
                                }
                            }
                        } else {
                            break;
                        }
                    }// 查询时间间隔最大的分界点
                    if (breakIndex >= 0) {
                        frontItemList = new ArrayList<>();
                        for (j = 0; j < breakIndex + 1; j++) {
                            frontItemList.add(list.get(j));
                        }
                        allMediaGroupList.add(frontItemList);
                        postItemList = new ArrayList<>();
                        for (j = breakIndex + 1; j < size; j++) {
                            postItemList.add(list.get(j));
                        }
                        allMediaGroupList.add(postItemList);
                    } else {
                        allMediaGroupList.add(list);
                    }
                } else {
                    allMediaGroupList.add(list);
                }
            }
        }
        return allMediaGroupList;
    }

    /**
     * 创建活动
     *
     * @param bid      宝宝 ID
     * @param fileDate 媒体拍摄时间
     */
    private static Activity createActivity(long bid, long fileDate) {
        // New local activity with an empty item list and a generated id, owned by the current
        // user.
        Activity activity = new Activity();
        ArrayList<ActivityItem> items = new ArrayList<>();
        activity.setItemNum(items.size());
        activity.setItemList(items);
        activity.setActid(ActivityMgr.generateActivityId());
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(bid);

        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());

        // Dates at or below 57600000 count as unknown and are replaced by the current time.
        long actDate = fileDate > 57600000L ? fileDate : System.currentTimeMillis();
        activity.setActiTime(new Date(actDate));
        activity.setLocal(1);
        return activity;
    }

    /**
     * 创建视频活动
     *
     * @param bid       宝宝 ID
     * @param videoPath 视频路径
     * @param fileDate  视频拍摄时间
     * @param width     视频宽
     * @param height    视频高
     * @param duration  视频长度
     */
    @Nullable
    public static ArrayList<Activity> createVideoActivities(long bid, ArrayList<String> videoPath, long[] fileDate,
                                                            int[] width, int[] height, long[] duration) {
        // Null or empty input returns null. Otherwise there is one activity per video, each dated
        // by its own shooting time, and the arrays must be at least as long as videoPath. All
        // activities go to the activity manager's pre-upload list before they are returned.
        if (videoPath == null || videoPath.isEmpty()) {
            return null;
        }
        ArrayList<Activity> activities = new ArrayList<>();
        for (int i = 0; i < videoPath.size(); i++) {
            long date = fileDate[i];
            String video = videoPath.get(i);
            int w = width[i];
            int h = height[i];
            long d = duration[i];
            Activity activity = createActivity(bid, date);
            List<ActivityItem> activityItems = activity.getItemList();
            String fileName = video;
            ActivityItem ai = new ActivityItem();
            LocalFileData lfd = new LocalFileData();
            String ext = BTFileUtils.getFileType(fileName);
            lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            // filePath is the upload temp location derived from the source path, while srcFilePath
            // keeps the original path.
            lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
            lfd.setSrcFilePath(fileName);
            lfd.setWidth(w);
            lfd.setHeight(h);
            lfd.setVideoStartPos(0);
            // The whole video is used: start 0, end and duration both equal to the given duration
            // cast to int, and no trim bar positions.
            lfd.setVideoEndPos((int) d);
            lfd.setVideoTrimLeft(-1);
            lfd.setVideoTrimRight(-1);
            lfd.setVideoTrimScroll(0);
            lfd.setFarm("file");
            lfd.setDuration((int) d);
            lfd.setVideoMode(2);
            Gson gson = GsonUtil.createGson();
            ai.setData(gson.toJson(lfd));
            ai.setActid(null);
            ai.setLocal(1);
            ai.setType(1);
            activityItems.add(0, ai);
            activity.setItemNum(activityItems.size());
            activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));

            activities.add(activity);
        }
        BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * 创建媒体活动
     *
     * @param bid         宝宝 ID
     * @param imagePath   媒体路径
     * @param fileDates   媒体拍摄时间
     * @param widths      媒体宽度列表
     * @param heights     媒体高度列表
     * @param durations   媒体时长列表
     * @param splitByDay  是否拆分分组
     * @param qualityType 上传质量
     * @return
     */
    @Nullable
    public static ArrayList<Activity> createMediaActivities(long bid, ArrayList<String> imagePath, long[] fileDates,
                                                            int[] widths, int[] heights,
                                                            long[] durations, boolean splitByDay,
                                                            int qualityType) {
        // Same as the full form, with the result added to the pre-upload list.
        return createMediaActivities(bid, imagePath, fileDates, widths, heights, durations, splitByDay, qualityType, true);
    }

    /**
     * 创建媒体活动
     *
     * @param bid          宝宝 ID
     * @param imagePath    媒体路径
     * @param fileDates    媒体拍摄时间
     * @param widths       媒体宽度列表
     * @param heights      媒体高度列表
     * @param durations    媒体时长列表
     * @param splitByDay   是否拆分分组
     * @param qualityType  上传质量
     * @param addToPreload 是否加入预上传列表
     * @return
     */
    public static ArrayList<Activity> createMediaActivities(long bid, ArrayList<String> imagePath, long[] fileDates,
                                                            int[] widths, int[] heights,
                                                            long[] durations, boolean splitByDay,
                                                            int qualityType, boolean addToPreload) {
        // Null or empty input returns null. Groups come from groupMediaByDay, so videos get their
        // own activities, and each group is further cut into activities of at most 20 items; a
        // 45-item group with splitByDay off gives 20, 20 and 5.
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        }
        ArrayList<ArrayList<MediaGroupItem>> outList =
                groupMediaByDay(imagePath, fileDates, widths, heights, splitByDay, durations);//按天分活动

        ArrayList<Activity> activities = new ArrayList<>();
        Activity activity = null;
        int imgCount = 0;
        for (int i = 0; i < outList.size(); i++) {
            ArrayList<MediaGroupItem> list = outList.get(i);
            imgCount = 0;
            for (int j = 0; j < list.size(); j++) {
                MediaGroupItem item = list.get(j);
                // An activity takes its date from its first item, which is the newest in its group
                // because groups are sorted newest first.
                if (imgCount == 0) {
                    activity = createActivity(bid, item.takenTime);
                    activities.add(activity);
                } else if (imgCount >= 20) {//保证每个活动都不超过20
                    activity = createActivity(bid, item.takenTime);
                    imgCount = 0;
                    activities.add(activity);
                }
                List<ActivityItem> activityItems = activity.getItemList();
                String fileName = item.path;
                ActivityItem ai = new ActivityItem();
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(fileName);
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
                lfd.setSrcFilePath(fileName);
                lfd.setWidth(item.width);
                lfd.setHeight(item.height);
                lfd.setFarm("file");
                // Videos keep their full length and get item type 1; photos carry the chosen
                // upload quality and get item type 0.
                if (BTFileUtils.getMediaType(fileName) == 3) {
                    lfd.setVideoStartPos(0);
                    lfd.setVideoEndPos((int) item.duration);
                    lfd.setDuration((int) item.duration);
                    lfd.setVideoTrimLeft(-1);
                    lfd.setVideoTrimRight(-1);
                    lfd.setVideoTrimScroll(0);
                    lfd.setVideoMode(2);
                    ai.setType(1);
                } else {
                    lfd.setQualityType(qualityType);
                    ai.setType(0);
                }
                Gson gson = GsonUtil.createGson();
                ai.setData(gson.toJson(lfd));
                ai.setActid(null);
                ai.setLocal(1);
                // Each item is inserted at the front, so the newest-first group order ends up
                // oldest first inside the activity. Item count and owner name are refreshed after
                // every insert.
                activityItems.add(0, ai);
                activity.setItemNum(activityItems.size());
                activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));
                imgCount++;
            }
        }
        // With addToPreload false, the activities exist only in the returned list.
        if (addToPreload) {
            BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        }

        return activities;
    }

    /**
     * 创建活动
     *
     * @param bid         宝宝 ID
     * @param imagePath   媒体路径
     * @param fileDates   媒体拍摄时间
     * @param widths      媒体宽度列表
     * @param heights     媒体高度列表
     * @param splitByDay  是否拆分分组
     * @param qualityType 上传质量
     * @return
     */
    public static ArrayList<Activity> createActivities(long bid, ArrayList<String> imagePath, long[] fileDates,
                                                       int[] widths, int[] heights, boolean splitByDay,
                                                       int qualityType) {
        // Photo-only variant: groups come from groupMediaByDayBasic, every item is a type 0 photo
        // with the given quality, and the result always goes to the pre-upload list. There is no
        // null or empty check on imagePath here, and the four inputs must be aligned.
        ArrayList<ArrayList<MediaGroupItem>> outList = groupMediaByDayBasic(imagePath, fileDates,
                widths, heights, splitByDay);

        ArrayList<Activity> activities = new ArrayList<>();
        Activity activity = null;
        int imgCount = 0;
        for (int i = 0; i < outList.size(); i++) {
            ArrayList<MediaGroupItem> list = outList.get(i);
            imgCount = 0;
            for (int j = 0; j < list.size(); j++) {
                MediaGroupItem item = list.get(j);
                if (imgCount == 0) {
                    activity = createActivity(bid, item.takenTime);
                    activities.add(activity);
                } else if (imgCount >= 20) {
                    activity = createActivity(bid, item.takenTime);
                    imgCount = 0;
                    activities.add(activity);
                }
                List<ActivityItem> activityItems = activity.getItemList();
                String fileName = item.path;
                ActivityItem ai = new ActivityItem();
                LocalFileData lfd = new LocalFileData();
                lfd.setQualityType(qualityType);
                String ext = BTFileUtils.getFileType(fileName);
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
                lfd.setSrcFilePath(fileName);
                lfd.setWidth(item.width);
                lfd.setHeight(item.height);
                lfd.setFarm("file");
                Gson gson = GsonUtil.createGson();
                ai.setData(gson.toJson(lfd));
                ai.setActid(null);
                ai.setLocal(1);
                ai.setType(0);
                activityItems.add(0, ai);
                activity.setItemNum(activityItems.size());
                activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));
                imgCount++;
            }
        }

        BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);

        return activities;
    }

    /**
     * Class counterpart of createActivity. The id comes from the caller instead of being
     * generated, and times are stored as millisecond longs rather than Date.
     */
    private static com.bravero.webser.litclass.api.Activity createLitActivity(long litClassId, long fileDate, long actId) {
        com.bravero.webser.litclass.api.Activity activity = new com.bravero.webser.litclass.api.Activity();
        ArrayList<com.dw.btime.dto.litclass.ActivityItem> items = new ArrayList<>();
        activity.setItemNum(items.size());
        activity.setItemList(items);
        activity.setActid(actId);
        activity.setCreateTime(System.currentTimeMillis());
        activity.setCid(litClassId);

        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());

        // The same threshold as createActivity replaces unknown dates with the current time.
        long actDate = fileDate > 57600000L ? fileDate : System.currentTimeMillis();
        activity.setActiTime(actDate);
        activity.setLocal(1);
        return activity;
    }

    /**
     * Class counterpart of createVideoActivities: one activity per video, handed to the class
     * manager's pre-upload list.
     */
    @Nullable
    public static ArrayList<com.bravero.webser.litclass.api.Activity> createLitVideoActivities(long litClassId, ArrayList<String> videoPath,
                                                                  long[] fileDate, int[] width,
                                                                  int[] height, long[] duration) {
        if (videoPath == null || videoPath.isEmpty()) {
            return null;
        }
        ArrayList<com.bravero.webser.litclass.api.Activity> activities = new ArrayList<>();
        // Local ids count down from -1000, one per video: -1000, -1001, -1002 and so on.
        long actId = -1000;
        for (int i = 0; i < videoPath.size(); i++) {
            long date = fileDate[i];
            String video = videoPath.get(i);
            int w = width[i];
            int h = height[i];
            long d = duration[i];
            long nActId = actId - 1;
            com.bravero.webser.litclass.api.Activity activity = createLitActivity(litClassId, date, actId);
            List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
            String fileName = video;
            com.dw.btime.dto.litclass.ActivityItem ai = new com.dw.btime.dto.litclass.ActivityItem();
            LocalFileData lfd = new LocalFileData();
            String ext = BTFileUtils.getFileType(fileName);
            lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
            lfd.setSrcFilePath(fileName);
            lfd.setWidth(w);
            lfd.setHeight(h);
            lfd.setVideoStartPos(0);
            lfd.setVideoEndPos((int) d);
            lfd.setVideoTrimLeft(-1);
            lfd.setVideoTrimRight(-1);
            lfd.setVideoTrimScroll(0);
            lfd.setFarm("file");
            lfd.setDuration((int) d);
            lfd.setVideoMode(2);
            Gson gson = GsonUtil.createGson();
            ai.setData(gson.toJson(lfd));
            ai.setActid(null);
            ai.setLocal(1);
            ai.setType(1);
            activityItems.add(0, ai);
            activity.setItemNum(activityItems.size());
            // The owner name is the current user's screen name, or null when no user data is
            // loaded.
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            activity.setOwnerName((userData != null) ? userData.getScreenName() : null);
            activities.add(activity);
            actId = nActId;
        }
        BTEngine.singleton().getLitClassMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * Class variant of createActivities. Ids count down from -1000, one for each activity created,
     * including those opened by the 20-item cap, and everything goes to the class manager's
     * pre-upload list.
     */
    public static ArrayList<com.bravero.webser.litclass.api.Activity> createLitActivities(long litClassId, ArrayList<String> imagePath,
                                                             long[] fileDate, int[] width,
                                                             int[] height, boolean split) {
        ArrayList<ArrayList<MediaGroupItem>> outList = groupMediaByDayBasic(imagePath, fileDate,
                width, height, split);

        ArrayList<com.bravero.webser.litclass.api.Activity> activities = new ArrayList<>();
        com.bravero.webser.litclass.api.Activity activity = null;
        int imgCount;
        long actId = -1000;
        for (int i = 0; i < outList.size(); i++) {
            ArrayList<MediaGroupItem> list = outList.get(i);
            imgCount = 0;
            for (int j = 0; j < list.size(); j++) {
                MediaGroupItem item = list.get(j);
                if (imgCount == 0) {
                    activity = createLitActivity(litClassId, item.takenTime, actId);
                    activities.add(activity);
                    actId--;
                } else if (imgCount >= 20) {
                    activity = createLitActivity(litClassId, item.takenTime, actId);
                    activities.add(activity);
                    actId--;
                    imgCount = 0;
                }
                List<com.dw.btime.dto.litclass.ActivityItem> activityItems = activity.getItemList();
                String fileName = item.path;
                com.dw.btime.dto.litclass.ActivityItem ai = new com.dw.btime.dto.litclass.ActivityItem();
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(fileName);
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
                lfd.setSrcFilePath(fileName);
                lfd.setWidth(item.width);
                lfd.setHeight(item.height);
                lfd.setFarm("file");
                Gson gson = GsonUtil.createGson();
                ai.setData(gson.toJson(lfd));
                ai.setActid(null);
                ai.setLocal(1);
                ai.setType(0);
                activityItems.add(0, ai);
                activity.setItemNum(activityItems.size());
                UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                activity.setOwnerName((userData != null) ? userData.getScreenName() : null);
                imgCount++;
            }
        }

        BTEngine.singleton().getLitClassMgr().addPreUploadActis(activities);

        return activities;
    }

    /**
     * 用编辑后的文件修改缓存中的活动
     *
     * @param filePath 编辑后的文件
     * @param width    视频宽度
     * @param height   视频高度
     * @param extInfo  拼接形式为 bid_actId_itemId
     * @param isVideo  true 时替换活动中的视频，否则替换 itemId 对应的图片
     * @return 是否成功编辑活动
     */
    public boolean editActivityFromBCamera(String filePath, int width, int height, long itemId, String extInfo,
                                           boolean isVideo, boolean hasTimeCreation) {
        // Replaces media in a cached timeline activity with an edited file. extInfo must decode to
        // bid, actId and editItemId in that order, as joinIds builds it. Returns false when the
        // path is empty, extInfo does not parse, or the activity is not cached or has no item
        // list.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            long[] ext = parseBCameraExtInfo(extInfo);
            if (ext == null) {
                return false;
            } else {
                long bid = ext[0];
                long actId = ext[1];
                long editItemId = ext[2];
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
                if (activity != null) {
                    Activity uiActivity = new Activity();
                    List<ActivityItem> itemList = activity.getItemList();
                    List<ActivityItem> uiItemList = new ArrayList<>();
                    if (itemList != null) {
                        Gson gson = GsonUtil.createGson();
                        for (int i = 0; i < itemList.size(); i++) {
                            ActivityItem item = itemList.get(i);
                            if (item == null) continue;
                            // In video mode, every type 1 item is replaced by a new local item for
                            // filePath that keeps the old item id and records the old fid and
                            // secret; other items are kept and marked not local.
                            if (isVideo) {
                                if (item.getType() != null && item.getType() == 1) {
                                    FileData fileData = FileDataUtils.createFileData(item.getData());
                                    String oriSecret = null;
                                    Long oriFId = null;
                                    if (fileData != null) {
                                        oriFId = fileData.getFid();
                                        oriSecret = fileData.getSecret();
                                    }
                                    ActivityItem saveItem = new ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String ext2 = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext2));
                                    // Unlike the photo case, the edited video's own path is used
                                    // as filePath instead of an upload temp path, and width and
                                    // height come from the arguments, with video mode 3.
                                    localFileData.setFilePath(filePath);
                                    localFileData.setSrcFilePath(filePath);
                                    localFileData.setOriFid(oriFId);
                                    localFileData.setOriSecret(oriSecret);
                                    localFileData.setWidth(width);
                                    localFileData.setHeight(height);
                                    localFileData.setVideoMode(3);
                                    localFileData.setFarm("file");
                                    saveItem.setData(gson.toJson(localFileData));
                                    saveItem.setActid(null);
                                    saveItem.setItemid(item.getItemid());
                                    saveItem.setLocal(1);
                                    saveItem.setType(1);
                                    uiItemList.add(saveItem);
                                    //记录已保存的文件以供云相册显示
                                    List<CloudFile> files = new ArrayList<>();
                                    CloudFile cloudFile = new CloudFile();
                                    cloudFile.filename = filePath;
                                    cloudFile.actId = actId;
                                    files.add(cloudFile);
                                    // Records the edited file against the activity for the cloud
                                    // album.
                                    CloudFileDao.Instance().insert(files);
                                } else {
                                    item.setLocal(0);
                                    uiItemList.add(item);
                                }
                            } else if (item.getItemid() != null && item.getItemid() == editItemId) {
                                // In photo mode only the item whose id equals editItemId is
                                // replaced, and only when its existing data parses; when it does
                                // not, that item is left out of the new list.
                                FileData fileData = FileDataUtils.createFileData(item.getData());
                                if (fileData != null) {
                                    ActivityItem saveItem = new ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String ext2 = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext2));
                                    localFileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadActPath()));
                                    localFileData.setSrcFilePath(filePath);
                                    // The size is read from the edited image itself, so the width
                                    // and height arguments are not used for photos.
                                    int[] wh = BTBitmapUtils.getImageSize(filePath, true);
                                    localFileData.setWidth(wh[0]);
                                    localFileData.setHeight(wh[1]);
                                    localFileData.setOriFid(fileData.getFid());
                                    localFileData.setOriSecret(fileData.getSecret());
                                    localFileData.setFarm("file");
                                    saveItem.setData(gson.toJson(localFileData));
                                    saveItem.setActid(null);
                                    saveItem.setItemid(editItemId);
                                    saveItem.setLocal(1);
                                    saveItem.setType(0);
                                    uiItemList.add(saveItem);
                                    //记录已保存的文件以供云相册显示
                                    List<CloudFile> files = new ArrayList<>();
                                    CloudFile cloudFile = new CloudFile();
                                    cloudFile.filename = filePath;
                                    cloudFile.actId = actId;
                                    files.add(cloudFile);
                                    CloudFileDao.Instance().insert(files);
                                }
                            } else {
                                item.setLocal(0);
                                uiItemList.add(item);
                            }
                        }
                        uiActivity.setItemNum(uiItemList.size());
                        uiActivity.setItemList(uiItemList);
                        uiActivity.setVisible(activity.getVisible());
                        // The new activity copies the fields needed for display and editing,
                        // clears privacy and sets local to 1.
                        uiActivity.setPrivacy(null);
                        uiActivity.setActid(activity.getActid());
                        uiActivity.setDes(activity.getDes());
                        uiActivity.setCreateTime(activity.getCreateTime());
                        uiActivity.setBID(activity.getBID());
                        uiActivity.setOwner(activity.getOwner());
                        uiActivity.setActiTime(activity.getActiTime());
                        uiActivity.setLocal(1);

                        // An activity that is already local keeps its edit flag; a server activity
                        // starts with edit flag 0.
                        if (ActivityMgr.isLocal(activity)) {
                            uiActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            uiActivity.setIsEdit(0);
                        }

                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(activity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar months are 0-based, so 1 is added: Calendar month 2 (March)
                        // gives 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().editActivity(activity, uiActivity, year, month);
                        Intent intent = new Intent("edit_from_bcamera");
                        // Once the manager has the new version, an "edit_from_bcamera" broadcast
                        // goes out through broadcastIntent.
                        broadcastIntent(intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 用编辑后的文件修改缓存中的班级活动
     *
     * @param filePath 编辑后的文件
     * @param width    视频宽度
     * @param height   视频高度
     * @param extInfo  拼接形式为 cid_actId_itemId
     * @param isVideo  true 时替换活动中的视频，否则替换 itemId 对应的图片
     * @return 是否成功编辑活动
     */
    public boolean editLitActivityFromBCamera(String filePath, int width, int height, long itemId, String extInfo,
                                              boolean isVideo) {
        // Class counterpart of editActivityFromBCamera. extInfo decodes to class id, actId and
        // editItemId; the class manager and the class cloud-file store are used, and the activity
        // time is read as milliseconds.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            long[] ext = parseBCameraExtInfo(extInfo);
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            if (ext == null) {
                return false;
            } else {
                long litClassId = ext[0];
                long actId = ext[1];
                long editItemId = ext[2];
                com.bravero.webser.litclass.api.Activity activity = litClassMgr.findActivity(litClassId, actId);
                if (activity != null) {
                    com.bravero.webser.litclass.api.Activity uiActivity = new com.bravero.webser.litclass.api.Activity();
                    List<com.dw.btime.dto.litclass.ActivityItem> itemList = activity.getItemList();
                    List<com.dw.btime.dto.litclass.ActivityItem> uiItemList = new ArrayList<>();
                    if (itemList != null) {
                        Gson gson = GsonUtil.createGson();
                        for (int i = 0; i < itemList.size(); i++) {
                            com.dw.btime.dto.litclass.ActivityItem item = itemList.get(i);
                            if (item == null) continue;
                            if (isVideo) {
                                if (item.getType() != null && item.getType() == 1) {
                                    FileData fileData = FileDataUtils.createFileData(item.getData());
                                    String oriSecret = null;
                                    Long oriFId = null;
                                    if (fileData != null) {
                                        oriFId = fileData.getFid();
                                        oriSecret = fileData.getSecret();
                                    }
                                    com.dw.btime.dto.litclass.ActivityItem saveItem = new com.dw.btime.dto.litclass.ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String ext2 = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext2));
                                    localFileData.setFilePath(filePath);
                                    localFileData.setSrcFilePath(filePath);
                                    localFileData.setOriFid(oriFId);
                                    localFileData.setOriSecret(oriSecret);
                                    localFileData.setWidth(width);
                                    localFileData.setHeight(height);
                                    localFileData.setVideoMode(3);
                                    localFileData.setFarm("file");
                                    saveItem.setData(gson.toJson(localFileData));
                                    saveItem.setActid(null);
                                    saveItem.setItemid(item.getItemid());
                                    saveItem.setLocal(1);
                                    saveItem.setType(1);
                                    uiItemList.add(saveItem);
                                    //记录已保存的文件以供云相册显示
                                    List<CloudFile> files = new ArrayList<>();
                                    CloudFile cloudFile = new CloudFile();
                                    cloudFile.filename = filePath;
                                    cloudFile.actId = actId;
                                    files.add(cloudFile);
                                    LitClassCloudFileDao.Instance().insert(files);
                                } else {
                                    item.setLocal(0);
                                    uiItemList.add(item);
                                }
                            } else if (item.getItemid() != null && item.getItemid() == editItemId) {
                                FileData fileData = FileDataUtils.createFileData(item.getData());
                                if (fileData != null) {
                                    com.dw.btime.dto.litclass.ActivityItem saveItem = new com.dw.btime.dto.litclass.ActivityItem();
                                    LocalFileData localFileData = new LocalFileData();
                                    String ext2 = BTFileUtils.getFileType(filePath);
                                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext2));
                                    localFileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadActPath()));
                                    localFileData.setSrcFilePath(filePath);
                                    int[] wh = BTBitmapUtils.getImageSize(filePath, true);
                                    localFileData.setWidth(wh[0]);
                                    localFileData.setHeight(wh[1]);
                                    localFileData.setOriFid(fileData.getFid());
                                    localFileData.setOriSecret(fileData.getSecret());
                                    localFileData.setFarm("file");
                                    saveItem.setData(gson.toJson(localFileData));
                                    saveItem.setActid(null);
                                    saveItem.setItemid(editItemId);
                                    saveItem.setLocal(1);
                                    saveItem.setType(0);
                                    uiItemList.add(saveItem);
                                    //记录已保存的文件以供云相册显示
                                    List<CloudFile> files = new ArrayList<>();
                                    CloudFile cloudFile = new CloudFile();
                                    cloudFile.filename = filePath;
                                    cloudFile.actId = actId;
                                    files.add(cloudFile);
                                    LitClassCloudFileDao.Instance().insert(files);
                                }
                            } else {
                                item.setLocal(0);
                                uiItemList.add(item);
                            }
                        }
                        uiActivity.setItemNum(uiItemList.size());
                        uiActivity.setItemList(uiItemList);
                        uiActivity.setVisible(activity.getVisible());
                        uiActivity.setPrivacy(null);
                        uiActivity.setActid(activity.getActid());
                        uiActivity.setDes(activity.getDes());
                        uiActivity.setCreateTime(activity.getCreateTime());
                        uiActivity.setCid(activity.getCid());
                        uiActivity.setOwner(activity.getOwner());
                        uiActivity.setActiTime(activity.getActiTime());
                        uiActivity.setLocal(1);

                        if (LitClassMgr.isLocal(activity)) {
                            uiActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            uiActivity.setIsEdit(0);
                        }

                        Calendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(activity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        litClassMgr.editActivity(activity, uiActivity, year, month);
                        Intent intent = new Intent("edit_from_bcamera");
                        broadcastIntent(intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 用给定的文件数据替换缓存活动中的媒体
     *
     * @param fileData  新的图片或视频数据
     * @param bid       宝宝 ID
     * @param actId     活动 ID
     * @param itemId    活动 ItemId
     * @param localFile true 时替换第一个视频，否则替换 itemId 对应的项
     * @return 是否成功编辑活动
     */
    public boolean editActivityFromRollBack(FileData fileData, long bid, long actId, long itemId, boolean localFile, boolean hasTimeCreation) {
        // Writes the given file data into an item of a cached activity, in place. With localFile,
        // the first type 1 item is replaced; otherwise the item whose id equals itemId is. Returns
        // true only when an item was changed.
        if (fileData == null) {
            return false;
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
            if (activity != null) {
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    Gson gson = GsonUtil.createGson();
                    boolean saved = false;

                    for (int i = 0; i < itemList.size(); i++) {
                        ActivityItem item = itemList.get(i);
                        if (localFile) {
                            if (item != null && item.getType() != null && item.getType() == 1) {
                                // The cached item itself is modified, so the original activity
                                // shows the change even before editActivity runs.
                                item.setData(gson.toJson(fileData));
                                saved = true;
                                break;
                            }
                        } else {
                            if (item != null && item.getItemid() != null && item.getItemid() == itemId) {
                                item.setData(gson.toJson(fileData));
                                saved = true;
                                break;
                            }
                        }
                    }

                    if (saved) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(activity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        Activity uiActivity = new Activity();
                        uiActivity.setActid(activity.getActid());
                        uiActivity.setActiTime(activity.getActiTime());
                        uiActivity.setBID(activity.getBID());
                        uiActivity.setCommentList(activity.getCommentList());
                        uiActivity.setCommentNum(activity.getCommentNum());
                        uiActivity.setCreateTime(activity.getCreateTime());
                        uiActivity.setDes(activity.getDes());
                        // The new activity shares the cached item list object rather than a copy.
                        uiActivity.setItemList(itemList);
                        uiActivity.setItemNum(itemList.size());
                        uiActivity.setLocal(1);

                        if (ActivityMgr.isLocal(activity)) {
                            uiActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            uiActivity.setIsEdit(0);
                        }

                        uiActivity.setOwner(activity.getOwner());
                        uiActivity.setOwnerName(activity.getOwnerName());
                        uiActivity.setPrivacy(null);
                        uiActivity.setVisible(activity.getVisible());
                        uiActivity.setSecret(activity.getSecret());
                        uiActivity.setUpdateTime(activity.getUpdateTime());
                        BTEngine.singleton().getActivityMgr().editActivity(activity, uiActivity, year, month);
                        Intent intent = new Intent("edit_from_bcamera");
                        broadcastIntent(intent);
                    }
                    return saved;
                }
            }
        }
        return false;
    }

    /**
     * 用给定的文件数据替换缓存班级活动中的媒体
     *
     * @param fileData  新的图片或视频数据
     * @param cid       班级 ID
     * @param actId     活动 ID
     * @param itemId    活动 ItemId
     * @param localFile true 时替换第一个视频，否则替换 itemId 对应的项
     * @return 是否成功编辑活动
     */
    public boolean editLitActivityFromRollBack(FileData fileData, long cid, long actId, long itemId, boolean localFile) {
        // Class counterpart of editActivityFromRollBack, working through the class manager with
        // the activity time read as milliseconds.
        if (fileData == null) {
            return false;
        } else {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            com.bravero.webser.litclass.api.Activity activity = litClassMgr.findActivity(cid, actId);
            if (activity != null) {
                List<com.dw.btime.dto.litclass.ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    Gson gson = GsonUtil.createGson();
                    boolean saved = false;

                    for (int i = 0; i < itemList.size(); i++) {
                        com.dw.btime.dto.litclass.ActivityItem item = itemList.get(i);
                        if (localFile) {
                            if (item != null && item.getType() != null && item.getType() == 1) {
                                item.setData(gson.toJson(fileData));
                                saved = true;
                                break;
                            }
                        } else {
                            if (item != null && item.getItemid() != null && item.getItemid() == itemId) {
                                item.setData(gson.toJson(fileData));
                                saved = true;
                                break;
                            }
                        }
                    }

                    if (saved) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(activity.getActiTime());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        com.bravero.webser.litclass.api.Activity uiActivity = new com.bravero.webser.litclass.api.Activity();
                        uiActivity.setActid(activity.getActid());
                        uiActivity.setActiTime(activity.getActiTime());
                        uiActivity.setCid(activity.getCid());
                        uiActivity.setCommentList(activity.getCommentList());
                        uiActivity.setCommentNum(activity.getCommentNum());
                        uiActivity.setCreateTime(activity.getCreateTime());
                        uiActivity.setDes(activity.getDes());
                        uiActivity.setItemList(itemList);
                        uiActivity.setItemNum(itemList.size());
                        uiActivity.setLocal(1);

                        if (LitClassMgr.isLocal(activity)) {
                            uiActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            uiActivity.setIsEdit(0);
                        }

                        uiActivity.setOwner(activity.getOwner());
                        uiActivity.setOwnerName(activity.getOwnerName());
                        uiActivity.setPrivacy(null);
                        uiActivity.setVisible(activity.getVisible());
                        uiActivity.setSecret(activity.getSecret());
                        uiActivity.setUpdateTime(activity.getUpdateTime());
                        litClassMgr.editActivity(activity, uiActivity, year, month);
                        Intent intent = new Intent("edit_from_bcamera");
                        broadcastIntent(intent);
                    }
                    return saved;
                }
            }
        }
        return false;
    }

    /**
     * Sends the broadcast through the bound context. When that is null it falls back to the
     * fragment's context and keeps it in the field. Send errors are printed and ignored.
     */
    private void broadcastIntent(Intent intent) {
        if (context == null) {
            if (fragment != null) {
                context = fragment.getContext();
            }
        }
        if (context != null) {
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A bound fragment takes priority, so results come back to the fragment; otherwise an Activity
     * context is used, and with neither nothing happens. Only the activity path catches
     * exceptions, so a fragment launch error reaches the caller, and most callers catch
     * ActivityNotFoundException.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context != null && context instanceof android.app.Activity) {
            try {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 传入单个视频，没有默认的起始结束时间，传入整个视频的时长
     *
     * @param bid       宝宝 ID
     * @param videoPath 视频路径
     * @param width     视频宽
     * @param height    视频高
     * @param duration  视频时长
     * @param fileDate  视频拍摄时间
     */
    public static Activity createVideoActivity(long bid, String videoPath, int width, int height, long duration, long fileDate) {
        // Single-video form of createVideoActivities. It returns the activity without adding it to
        // any pre-upload list.
        Activity activity = createActivity(bid, fileDate);
        List<ActivityItem> activityItems = activity.getItemList();
        String fileName = videoPath;
        ActivityItem ai = new ActivityItem();
        LocalFileData lfd = new LocalFileData();
        String ext = BTFileUtils.getFileType(fileName);
        lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
        lfd.setFilePath(Utils.getUploadTempPath(fileName, Config.getUploadActPath()));
        lfd.setSrcFilePath(fileName);
        lfd.setWidth(width);
        lfd.setHeight(height);
        lfd.setVideoStartPos(0);
        lfd.setVideoEndPos((int) duration);
        lfd.setVideoTrimLeft(-1);
        lfd.setVideoTrimRight(-1);
        lfd.setVideoTrimScroll(0);
        lfd.setFarm("file");
        lfd.setDuration((int) duration);
        lfd.setVideoMode(2);
        Gson gson = GsonUtil.createGson();
        ai.setData(gson.toJson(lfd));
        ai.setActid(null);
        ai.setLocal(1);
        ai.setType(1);
        activityItems.add(0, ai);
        activity.setItemNum(activityItems.size());
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));
        return activity;
    }

    /**
     * 照片活动
     *
     * @param bid          宝宝 ID
     * @param photoPath    照片地址
     * @param photoWidth   照片宽
     * @param photoHeight  照片高
     * @param createDate   照片创建时间
     * @return
     */
    public static Activity createPhotoActivity(long bid, List<String> photoPath, List<Integer> photoWidth,
                                               List<Integer> photoHeight, long createDate) {
        // Builds one activity for all the given photos, whatever their dates, dated by createDate.
        // A null list returns null. widths and heights must be at least as long as photoPath, and
        // null entries become 0.
        if (photoPath == null || photoWidth == null || photoHeight == null) {
            return null;
        }
        Activity activity = createActivity(bid, createDate);
        List<ActivityItem> activityItems = activity.getItemList();
        for (int i = 0; i < photoPath.size(); i++) {
            String path = photoPath.get(i);
            int width = photoWidth.get(i) == null ? 0 : photoWidth.get(i);
            int height = photoHeight.get(i) == null ? 0 : photoHeight.get(i);
            ActivityItem activityItem = new ActivityItem();
            LocalFileData localFileData = new LocalFileData();
            // The quality type is set to -1 and then to 2 a few lines later, so the stored value
            // is 2.
            localFileData.setQualityType(-1);
            String ext = BTFileUtils.getFileType(path);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            localFileData.setFilePath(Utils.getUploadTempPath(path, Config.getUploadActPath()));
            localFileData.setSrcFilePath(path);
            localFileData.setQualityType(2);
            localFileData.setWidth(width);
            localFileData.setHeight(height);
            localFileData.setFarm("file");
            activityItem.setData(GsonUtil.createGson().toJson(localFileData));
            activityItem.setActid(null);
            activityItem.setLocal(1);
            activityItem.setType(0);
            // Items are appended in input order, unlike the other builders, which insert at the
            // front.
            activityItems.add(activityItem);
        }
        // Item count and owner name are set once, after the loop.
        activity.setItemNum(activityItems.size());
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), bid, activity));
        return activity;
    }

    /**
     * One file inside a grouping pass, holding the fields the activity builders copy into
     * LocalFileData; only groupMediaByDay sets isVideo.
     */
    static class MediaGroupItem {
        String path;
        int width;
        int height;
        long takenTime;
        long duration;
        boolean isVideo;

        private MediaGroupItem() {}
    }

    /**
     * Sort key for one input position. index points back into the parallel input arrays, and year,
     * month and day are computed in advance so day comparisons need no further Calendar calls.
     */
    static class MediaSortKey {
        int index;
        long timeMillis;
        int year;
        int month;
        int day;

        private MediaSortKey() {}
    }

    /**
     * Callbacks that onResult calls with decoded picker, clipper, album and editor results; any
     * date it passes on has been clamped to the ceiling used in onResult.
     */
    public interface OnHelperResultListener {
        void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                               boolean autoImport, int uploadQuality);

        void onSelectPhoto(String filename, long fileDate, boolean capture);

        void onSelectVideoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights, long[] durations);

        /**
         * videoMode is 1 for camera captures and 2 for whole or clipped gallery videos.
         * leftButtonLeft, rightButtonLeft and scrollX are -1, -1 and 0 unless the clipper returned
         * them.
         */
        void onCaptureVideo(String filePath, Uri capturedVideoUri, int videoWidth, int videoHeight,
                            long createTime, int startPos, int eitPos, int clipedDuration,
                            int videoMode, int leftButtonLeft, int rightButtonLeft, int scrollX);

        /**
         * The second list comes from the album result's "filedate" extra.
         */
        void onSelectCloudPhotos(List<String> filenames, ArrayList<String> avatarFilenames);

        void onSelectCloudVideo(String filename);

        void onEditPhoto(String file, String extInfo);

        void onEditVideo(String file, int width, int height, long createTime, int duration, String extInfo);
    }

    /**
     * Adds onClipDelete, which onResult calls instead of onCaptureVideo when the clipper reports a
     * delete.
     */
    public interface OnSimpleHelperResultListener extends OnHelperResultListener {
        void onClipDelete();
    }

    /**
     * Receives mixed photo and video picks (media type 4) from onResult.
     */
    public interface OnMediaSelectedListener {
        void onSelectMediaList(ArrayList<String> filenames, long[] fileDates, int[] widths,
                               int[] heights, long[] duration, boolean autoImport, int uploadQuality);
    }

    /**
     * Maps FROM_TIMELINE and FROM_COMMUNITY to their tags. Every other value, including
     * FROM_EVENT, FROM_IDEA and the reset value -99, gives "others".
     */
    public static String checkFrom(int from) {
        if (from == FROM_TIMELINE) {
            return "timeline_direct";
        } else if (from == FROM_COMMUNITY) {
            return "community_direct";
        } else {
            return "others";
        }
    }
}
