/*
 * Lets a baby-profile screen set a cover and an avatar image, either by taking a camera photo or
 * by picking from the gallery, then cropping it square. A choice in a selection dialog starts a
 * camera capture (after a CAMERA permission check) or a gallery pick. onActivityResult routes each
 * result to cropCover or cropAvatar, which start CropImage. The crop results then reach the
 * takeCoverDone and takeAvatarDone hooks. Every step works on three fixed temp files in the
 * capture temp directory, whose paths live in fields kept across activity recreation. Subclasses
 * supply the views, the empty hooks, and the display via loadCover and loadAvatar.
 */
package com.dw.btime;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.engine.Config;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class that holds the shared capture, crop and load logic. Subclasses set mCoverView and
 * mAvatarView and override the empty hooks to save or upload the cropped files.
 */
public class BabyInfoBaseActivity extends BaseActivity {
    protected ImageView mCoverView = null;
    protected ImageView mAvatarView = null;


    protected String mCover;
    /**
     * Absolute path of cover.jpg, where CropImage writes the cropped cover and from which
     * loadCover and existCover read.
     */
    protected String mCoverFile;
    protected String mAvatar;
    /**
     * Absolute path of avatar.jpg, the crop output for the avatar, read by loadAvatar and
     * existAvatar.
     */
    protected String mAvatarFile;

    /**
     * Path of capture.jpg, the single camera output file shared by the cover and avatar flows; a
     * later capture overwrites an earlier one.
     */
    protected String mCaptureFile;
    protected int mScreenHeight;
    protected int mScreenWidth;
    /**
     * Target decode size for the avatar in pixels, taken from dimension resources in onCreate.
     */
    public int mAvatarWidth;
    public int mAvatarHeight;
    public int mCoverWidth;
    public int mCoverHeight;

    /**
     * Request codes for results carrying an image Uri string in the "uri" extra. onActivityResult
     * handles them, but this class never starts a request with them.
     */
    protected final static int TAKE_ALBUM_PHOTO_FOR_COVER = 4007;
    protected final static int TAKE_ALBUM_PHOTO_FOR_AVATAR = 4008;

    /**
     * Parallel arrays for the selection dialogs: mDlgItems[i] is the label shown for action type
     * mDlgTypes[i].
     */
    protected String []mDlgItems = null;
    protected int []mDlgTypes = null;

    protected int mUploadCoverId = 0;
    protected int mUploadAvatarId = 0;

    protected int mRequestId = 0;

    protected boolean mCancelled = false;
    /**
     * Set to true when a camera capture starts and to false when a gallery pick starts; this class
     * never reads it.
     */
    protected boolean mCamera = false;//判断是照相还是相册

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        // The cover spans the full screen width; its height is a fixed dimension, so loadCover
        // decodes to a screen-wide strip.
        mCoverWidth = mScreenWidth ;
        mCoverHeight = getResources().getDimensionPixelSize(R.dimen.baby_info_cover_height);

        // On recreation, the saved paths are reused so that a camera or crop result arriving
        // afterwards still finds the files it was told to write.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("capture_file");
            mAvatarFile = savedInstanceState.getString("avatar_file");
            mCoverFile = savedInstanceState.getString("cover_file");
        } else {
            // Fresh start: mkdir creates only the last directory level, and the stale images are
            // deleted. This makes existCover and existAvatar report only images cropped during
            // this activity's life. Only paths are stored here; no files are created.
            File fd = new File(Config.getCaptureTempPath());
            if (!fd.exists()) {
                fd.mkdir();
            }
            File file = new File(Config.getCaptureTempPath(), "capture.jpg");
            if (file.exists()) {
                file.delete();
            }
            mCaptureFile = file.getAbsolutePath();

            file = new File(Config.getCaptureTempPath(), "avatar.jpg");
            if (file.exists()) {
                file.delete();
            }
            mAvatarFile = file.getAbsolutePath();

            file = new File(Config.getCaptureTempPath(), "cover.jpg");
            if (file.exists()) {
                file.delete();
            }
            mCoverFile = file.getAbsolutePath();
        }

        // Labels for taking a photo and choosing from the gallery, matched by position to types
        // 513 and 514 below.
        mDlgItems = new String[] {
                (getString(R.string.str_babyinfo_dialog_take)),
                (getString(R.string.str_babyinfo_dialog_choose))
        };
        //拍照, 图库
        mDlgTypes = new int[] {
                513,
                514,
        };

        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate, or the temp paths are regenerated and the
        // old files deleted after recreation.
        outState.putString("capture_file", mCaptureFile);
        outState.putString("avatar_file", mAvatarFile);
        outState.putString("cover_file", mCoverFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user cancelling, restores the two Utils flags and stops
        // the flow, so nothing is cropped and no hook runs.
        if (resultCode != RESULT_OK){
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
            return;
        }
        switch (requestCode) {
            // A gallery pick returns its image as data.getData(). If data is null, the resulting
            // exception is caught and printed, and no crop starts.
            case 4001://封面图库
                try {
                    Utils.setNeedAdScreenLaunch(false);
                    Uri uri = data.getData();
                    cropCover(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4002://头像图库
                try {
                    Utils.setNeedAdScreenLaunch(false);
                    Uri uri = data.getData();
                    cropAvatar(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The camera wrote its photo to mCaptureFile through EXTRA_OUTPUT, so the intent data
            // is ignored and the file path is cropped instead.
            case 4003://封面照
                Uri uri =  Uri.fromFile(new File(mCaptureFile));
                cropCover(uri);
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                break;
            case 4004://头像，
                Uri uri3 =  Uri.fromFile(new File(mCaptureFile));
                cropAvatar(uri3);
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                break;
            // CropImage has written the cropped image to mCoverFile; the subclass hook decides
            // what to do with it.
            case 4005://封面完成
                takeCoverDone();
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                break;
            case 4006://头像完成
                takeAvatarDone();
                Utils.setNeedShowGesture(true);
                Utils.setNeedAdScreenLaunch(false);
                break;

            case TAKE_ALBUM_PHOTO_FOR_COVER:
            case TAKE_ALBUM_PHOTO_FOR_AVATAR:
                // Only a non-empty "uri" extra starts a crop; a missing or empty one ends the flow
                // silently.
                if(data != null) {
                    String uriStr = data.getStringExtra("uri");
                    if (!TextUtils.isEmpty(uriStr)) {
                        Uri imgUri = Uri.parse(uriStr);
                        if (requestCode == TAKE_ALBUM_PHOTO_FOR_AVATAR) {
                            cropAvatar(imgUri);
                        } else {
                            cropCover(imgUri);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when avatar.jpg exists, that is, after a crop finished in this activity or
     * before a recreation. A null path gives false.
     */
    protected boolean existAvatar() {
        if (mAvatarFile != null) {
            File file = new File(mAvatarFile);
            return file.exists();
        } else {
            return false;
        }
    }

    protected boolean existCover() {
        if (mCoverFile != null) {
            File file = new File(mCoverFile);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Permission state shared by the cover and avatar camera flows; each take*FromCamera call
     * replaces it and clears rationaleShown.
     */
    private List<PermissionObj> permissionList;
    private PermissionObj cameraPermission;
    private boolean rationaleShown;
    public void takeCoverFromCamera() {
        permissionList = new ArrayList<>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissionList.add(cameraPermission);
        rationaleShown = false;

        // checkPermissions returning null is treated as all permissions granted, so capture starts
        // at once; otherwise the list holds what is still missing.
        permissionList = PermissionTool.checkPermissions(this, permissionList);
        if (permissionList == null) {
            startCoverCapture();
        } else {
            // 65450 is matched in onPermissionsAllGranted to resume the cover capture after the
            // user grants access.
            PermissionTool.requestPermissions(this, 65450, permissionList);
        }
    }


    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perList) {
        super.onPermissionsAllGranted(requestCode,perList);
        // Request codes 65450 and 43775 are the ones passed by takeCoverFromCamera and
        // takeAvatarFromCamera, so each grant resumes the matching capture.
        if (requestCode == 65450) {
            startCoverCapture();
        } else if(requestCode == 43775){
            startAvatarCapture();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perList, boolean isAllNeverShow) {
        super.onPermissionsDenied(requestCode, perList,isAllNeverShow);

        // Nothing to re-check when no camera flow has prepared a list.
        if (permissionList == null || permissionList.isEmpty()) {
            return;
        }
        // After re-checking, the rationale dialog is shown at most once per camera attempt, and
        // not at all when every denied permission is set to never ask again.
        permissionList = PermissionTool.checkPermissions(this, permissionList);
        if(permissionList != null) {
            if (!isAllNeverShow) {
                if (!rationaleShown) {
                    PermissionTool.showRationalesDialog(this,requestCode,permissionList,true);
                    rationaleShown = true;
                }
            }
        }
    }

    /**
     * Starts the camera with output to mCaptureFile; result code 4003 leads to cropCover.
     */
    private void startCoverCapture() {
        mCamera = true;//相机为true
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        File file = new File(mCaptureFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.btime.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.capture_photo)), 4003);
            // The flags are set only after the launch succeeds; onActivityResult resets them on
            // return.
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }


    public void takeAvatarFromCamera() {
        permissionList = new ArrayList<>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissionList.add(cameraPermission);
        rationaleShown = false;

        permissionList = PermissionTool.checkPermissions(this, permissionList);
        if (permissionList == null) {
            startAvatarCapture();
        } else {
            PermissionTool.requestPermissions(this, 43775, permissionList);
        }
    }

    /**
     * Same as startCoverCapture except that result code 4004 routes the photo to cropAvatar.
     */
    private void startAvatarCapture() {
        mCamera = true;//相机为true;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        File file = new File(mCaptureFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.btime.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.capture_photo)), 4004);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Opens any app that returns an image through ACTION_GET_CONTENT; the result arrives as 4001
     * with a content Uri.
     */
    public void takeCoverFromGallery() {
        mCamera = false;//图库为false；
        Intent intent =new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_photo)),
                    4001);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }
    /**
     * Avatar counterpart of takeCoverFromGallery; its result arrives as 4002.
     */
    public void takeAvatarFromGallery() {
        mCamera = false;//图库为false;
        Intent intent =new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_photo)),
                    4002);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Asks CropImage for a 1:1 crop scaled to 1280 by 1280, written to mCoverFile; completion
     * arrives as 4005 and calls takeCoverDone.
     */
    private void cropCover(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 1280);
        intent.putExtra("outputY", 1280);

        intent.putExtra("output", Uri.fromFile(new File(mCoverFile)));
        // Passed to CropImage as its "hideGestureAndAd" extra; this activity does not set the
        // Utils flags before starting the crop.
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, 4005);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Same as cropCover but with a 640 by 640 output to mAvatarFile, finishing with result code
     * 4006 and takeAvatarDone.
     */
    private void cropAvatar(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);

        intent.putExtra("output", Uri.fromFile(new File(mAvatarFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, 4006);
        } catch (android.content.ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Decodes avatar.jpg at the avatar size, then applies getCircleCornerBitmap before display. If
     * memory runs out, the view keeps its old image.
     */
    protected void loadAvatar() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
            if (bitmap != null && mAvatarView != null) {
                mAvatarView.setImageDrawable(new BitmapDrawable(getResources(),
                        BTBitmapUtils.getCircleCornerBitmap(bitmap,0)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes cover.jpg to screen width by cover height without rounding; if nothing is decoded or
     * no view is set, the view is left unchanged.
     */
    protected void loadCover() {
        try{
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mCoverFile, mCoverWidth, mCoverHeight,true);
            if (bitmap != null && mCoverView != null) {
                mCoverView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty hooks for subclasses. takeCoverDone and takeAvatarDone run after a successful crop,
     * and the other two are reached only from dialog types 515 and 516.
     */
    protected void takePhotoFromAlbum(boolean isCover) {
    }
    protected void showLargeView(boolean isAvatar) {
    }
    protected void takeCoverDone() {
    }
    protected void takeAvatarDone() {
    }

    /**
     * Shows the cover choice list built from mDlgTypes and mDlgItems. A tap on type 513 starts the
     * camera flow and a tap on 514 starts the gallery flow.
     */
    protected void showCoverSelectionDlg() {
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_babyinfo_set_cover))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type){
                            case 513:
                                takeCoverFromCamera();
                                break;
                            case 514:
                                takeCoverFromGallery();
                                break;
                            // mDlgTypes as set in onCreate holds only 513 and 514, so these two
                            // cases run only when a subclass puts 515 or 516 into the array.
                            case 516:
                                showLargeView(false);
                                break;
                            case 515:
                                takePhotoFromAlbum(true);
                                break;
                        }
                    }
                });
    }
    protected void showAvatarSelectionDlg() {
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_baby_info_setting_avatar))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Same dispatch as the cover dialog, but each choice first records an
                        // analytics event naming the action.
                        switch (type){
                            case 513:
                                addBabyLog("Choose_Avatar_Camera", null);
                                takeAvatarFromCamera();
                                break;
                            case 514:
                                addBabyLog("Choose_Avatar_Gallery", null);
                                takeAvatarFromGallery();
                                break;
                            case 516:
                                addBabyLog("Avatar_Largeview", null);
                                showLargeView(true);
                                break;
                            case 515:
                                addBabyLog("Choose_Avatar_Album", null);
                                takePhotoFromAlbum(false);
                                break;
                        }
                    }
                });
    }
    /**
     * Sends a login-category analytics event tagged with this page's name.
     */
    protected void addLog(String action, String preData) {
        AliAnalytics.logLoginV3(getPageName(), action, preData, null);
    }

    /**
     * Sends a timeline-category analytics event tagged with this page's name; the avatar dialog
     * uses it for every choice.
     */
    public void addBabyLog(String action, String preData) {
        AliAnalytics.logTimeLineV3(getPageName(), action, preData, null);
    }

}
