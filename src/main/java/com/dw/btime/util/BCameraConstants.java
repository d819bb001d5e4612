/*
 * Holds intent extra keys, result codes and component names for the external app in
 * BCAMERA_PACKAGE_NAME. It builds explicit intents that open that app's camera, photo-effect and
 * video-trim screens. The launch_type extra tells the screens apart: 0 for the camera, 1 for photo
 * editing and 2 for video trimming. Other helpers report whether that package is installed, its
 * version code, and whether the module switch for it is on.
 */
package com.dw.btime.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BCameraConstants {

    /**
     * Activity class names inside that package; the explicit intents resolve only if these match
     * its activities.
     */
    public static final String COMPONENTNAME_CAMERA = "com.dw.bcamera.camera.SimpleCameraActivity1_";
    public static final String COMPONENTNAME_PHOTOEFFECT = "com.dw.bcamera.photoeffect.BaoPhotoEffectActivity_";
    public static final String COMPONENTNAME_VIDEOTRIM = "com.dw.bcamera.videotrim.VideoTrimActivity";
    public static final String EXTRA_CAMERA_TYPE = "camera_type";
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_PHOTO_NUM = "photo_number";
    public static final String EXTRA_EXT_INFO = "ext_info";//自定义传输字段
    public static final String EXTRA_CAMERA_TO_EDIT = "camera2edit";

    public static final int MIN_DURATION = 5000;

    public static final String EXTRA_LOCAL_PATH_LIST = "local_path_list";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_CREATE_TIME = "create_time";
    public static final String EXTRA_SAVED_PATH_LIST = "saved_path";
    public static final String EXTRA_PHOTO_DELETABLE = "photo_deletable";

    public static final String EXTRA_URL_LIST = "url_list";
    public static final String SHARE_RESULT = "share_result";

    /**
     * Result codes: 0 means the send succeeded, 1 means cancel and 2 means not logged in.
     */
    public static final int SEND_RESULT_CANCEL = 1;
    public static final int SEND_RESULT_NOT_LOGIN = 2;
    public static final int SEND_RESULT_OK = 0;//发布成功

    public static final int SUPPORT_EDIT_MIN_VERSION = 19;//可
    // 以启动美化的 最小版本号

    public static final String BCAMERA_PACKAGE_NAME = "com.dw.videoclipper";


    public static boolean isBCameraInstalled(Context context){
        return AppUtils.checkApkExist(context,BCAMERA_PACKAGE_NAME);
    }

    /**
     * Opens the camera with launch, camera and edit types all 0 and a photo number of 20.
     */
    public static Intent initTakePhotosIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(BCAMERA_PACKAGE_NAME, COMPONENTNAME_CAMERA));
        intent.putExtra(EXTRA_LAUNCH_TYPE,0);
        intent.putExtra(EXTRA_CAMERA_TYPE,0);
        intent.putExtra(EXTRA_CAMERA_TO_EDIT,0);
        intent.putExtra(EXTRA_PHOTO_NUM,20);
        return intent;
    }

    public static Intent initEditPhotoIntent(String filePath,String fileUrl,String extInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(BCAMERA_PACKAGE_NAME, COMPONENTNAME_PHOTOEFFECT));
        intent.putExtra(EXTRA_LAUNCH_TYPE,1);
        // Path and URL are each wrapped in a one-element ArrayList and added only when non-empty;
        // ext_info is always put, even when null.
        if (!TextUtils.isEmpty(filePath)){
            ArrayList<String> path = new ArrayList<>(1);
            path.add(filePath);
            intent.putExtra(EXTRA_LOCAL_PATH_LIST, path);
        }
        if (!TextUtils.isEmpty(fileUrl)){
            ArrayList<String> url = new ArrayList<>(1);
            url.add(fileUrl);
            intent.putExtra(EXTRA_URL_LIST, url);
        }

        intent.putExtra(EXTRA_EXT_INFO,extInfo);

        return intent;
    }

    public static Intent initEditVideoIntent(String filePath,String fileUrl,String extInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(BCAMERA_PACKAGE_NAME, COMPONENTNAME_VIDEOTRIM));
        intent.putExtra(EXTRA_LAUNCH_TYPE,2);
        if (!TextUtils.isEmpty(filePath)){
            ArrayList<String> path = new ArrayList<>(1);
            path.add(filePath);
            intent.putExtra(EXTRA_LOCAL_PATH_LIST, path);
        }
        if (!TextUtils.isEmpty(fileUrl)){
            ArrayList<String> url = new ArrayList<>(1);
            url.add(fileUrl);
            intent.putExtra(EXTRA_URL_LIST, url);
        }

        intent.putExtra(EXTRA_EXT_INFO,extInfo);

        return intent;
    }



    /**
     * True only on API 16 or later, and only when the parsed switch map holds "tl.baipai.v1" with
     * value 1. A missing map or key, or any other value, gives false.
     */
    public static  boolean isBCamaraOpen(Context context){
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            HashMap<String, Integer> map = BtimeSwitcher.parseModSwitch();
            if(map!=null && map.containsKey("tl.baipai.v1") && map.get("tl.baipai.v1")== 1){
                result =true;
            }
        }else{
            result=false;
        }
        return result;
    }

    /**
     * Returns 0 when the package is not installed; a NoSuchMethodError is also swallowed with the
     * same result.
     */
    public static int getBCameraVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(BCAMERA_PACKAGE_NAME, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            BTLog.e("MyApplication", "can not parse manifest");
            e.printStackTrace();
        }catch(NoSuchMethodError e){
        }
        return versionCode;
    }
}
