/*
 * Lets a subclass obtain two images, a front and a reverse, each taken with the camera or picked
 * from the gallery, then cropped and written to fixed file paths. A subclass calls
 * showFrontSelectionDlg or showReverseSelectionDlg. The chosen option starts a capture request,
 * after a camera permission check, or a gallery request. onActivityResult routes that result into
 * a crop request that writes to mFrontFile or mReverseFile. When the crop succeeds, takeFrontDone
 * or takeReverseDone runs, and subclasses override these, for example to call loadFront or
 * loadReverse. The three file paths survive activity recreation, so a result that arrives after a
 * restart still finds its files.
 */
package com.dw.btime.mall;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.engine.Config;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MallIDCardBaseActivity extends BaseActivity {

    protected ImageView mFrontIv = null;
    protected ImageView mReverseIv = null;

    /**
     * Parallel arrays shared by both selection dialogs: the label at index i is shown for the type
     * at index i.
     */
    private String[] dialogValues = null;
    private int[] dialogTypes = null;

    protected int mUploadFrontId = 0;
    protected int mUploadReverseId = 0;
    protected int mRequestId = 0;

    /**
     * Absolute paths of the temporary camera output and the two cropped results, set in onCreate
     * either fresh or from saved state.
     */
    protected String mFrontFile;
    protected String mReverseFile;
    protected String mCaptureFile;
    /**
     * After checkPermissions this holds only the permissions still missing, and the code treats
     * null as all granted.
     */
    private List<PermissionObj> permissions;
    /**
     * Makes the rationale dialog appear at most once per camera attempt, since each
     * take*FromCamera call resets it to false.
     */
    private boolean  rationaleShown;
    private PermissionObj cameraPermission;

    protected String mFront;
    protected String mReverse;
    protected TitleBar mTitleBar;

    protected boolean mCancelled = false;
    /**
     * True when the last outside request went to the camera and false for the gallery.
     */
    protected boolean mCamera = false;
    protected int mScreenWidth;
    /**
     * Target box in pixels, read from dimension resources, that loadFront and loadReverse scale
     * the thumbnails into.
     */
    protected int mThumbWidth;
    protected int mThumbHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // On recreation the saved paths are reused so that a pending capture or crop result lands
        // where this instance expects it. On a fresh start, leftovers from earlier sessions are
        // deleted instead.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("capture_file");
            mFrontFile = savedInstanceState.getString("front_file");
            mReverseFile = savedInstanceState.getString("reverse_file");
        } else {
            // Deleting each fixed-name file makes existFront and existReverse report false until a
            // new crop writes that file.
            File file = new File(Config.getCaptureTempPath(),
                    "capture.jpg");
            if (file.exists()) {
                file.delete();
            }
            mCaptureFile = file.getAbsolutePath();
            file = new File(Config.getCaptureTempPath(),
                    "front.jpg");
            if (file.exists()) {
                file.delete();
            }
            mFrontFile = file.getAbsolutePath();
            file = new File(Config.getCaptureTempPath(),
                    "reverse.jpg");
            if (file.exists()) {
                file.delete();
            }
            mReverseFile = file.getAbsolutePath();
        }
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_id_card_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_id_card_height);
        dialogValues = new String[]{
                getString(R.string.str_babyinfo_dialog_take),
                getString(R.string.str_babyinfo_dialog_choose)
        };
        // 513: take a photo, 514: choose from gallery
        dialogTypes = new int[]{
                513,
                514
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("capture_file", mCaptureFile);
        outState.putString("front_file", mFrontFile);
        outState.putString("reverse_file", mReverseFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 4001 and 4002 are gallery picks (front and reverse), 4003 and 4004 are
        // camera captures, and 4005 and 4006 are crops. The camera writes to mCaptureFile, so its
        // results ignore data and crop that file instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4001:
                    // If data is null the call throws. The catch swallows that, so no crop starts
                    // and the image stays as it was.
                    try {
                        cropFrontImage(data.getData());
                    } catch (Exception e) {
                    }
                    break;
                case 4002:
                    try {
                        cropReverseImage(data.getData());
                    } catch (Exception e) {
                    }
                    break;
                case 4003:
                    cropFrontImage(Uri.fromFile(new File(mCaptureFile)));
                    break;
                case 4004:
                    cropReverseImage(Uri.fromFile(new File(mCaptureFile)));
                    break;
                case 4005:
                    // The done hook runs only for a successful crop, and only then are the gesture
                    // and ad-launch flags restored.
                    takeFrontDone();
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                    break;
                case 4006:
                    takeReverseDone();
                    Utils.setNeedShowGesture(true);
                    Utils.setNeedAdScreenLaunch(false);
                    break;
                default:
                    break;
            }
        }else {
            // Any unsuccessful result restores the flags, including a cancelled pick, capture or
            // crop. A cancelled crop never reaches takeFrontDone or takeReverseDone.
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
        }
    }

    /**
     * Returns true only when a cropped front image is on disk. Because onCreate clears the file on
     * a fresh start, the image comes from this activity or the instance it was restored from.
     */
    protected boolean existFront() {
        if (mFrontFile != null) {
            File file = new File(mFrontFile);
            return file.exists();
        }
        return false;
    }

    protected boolean existReverse() {
        if (mReverseFile != null) {
            File file = new File(mReverseFile);
            return file.exists();
        }
        return false;
    }

    /**
     * Builds a one-item camera permission list and either captures at once or requests the
     * permission with code 48127. onPermissionsAllGranted maps that code back to
     * captureFrontPhoto.
     */
    protected void takeFrontFromCamera() {
        permissions = new ArrayList<>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA
                , getString(R.string.camera_des));
        permissions.add(cameraPermission);
        rationaleShown = false;
        permissions = PermissionTool.checkPermissions(MallIDCardBaseActivity.this
                , permissions);
        if (permissions == null) {
            captureFrontPhoto();
        } else {
            PermissionTool.requestPermissions(MallIDCardBaseActivity.this, 48127, permissions);
        }
    }

    private void captureFrontPhoto() {
        mCamera = true;
        Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mCaptureFile);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.btime.fileprovider", file);
            intentPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intentPic.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(
                    Intent.createChooser(intentPic, getString(R.string.capture_photo)),
                    4003);
            // The flags change only after the request has started. If no app can handle it, a tip
            // is shown and the flags keep their values.
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Same flow as the front side, but requests the permission with code 65467, which leads to
     * captureReversePhoto.
     */
    protected void takeReverseFromCamera() {
        permissions = new ArrayList<>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA
                , getString(R.string.camera_des));
        permissions.add(cameraPermission);
        rationaleShown = false;
        permissions = PermissionTool.checkPermissions(MallIDCardBaseActivity.this
                , permissions);
        if (permissions == null) {
            captureReversePhoto();
        } else {
            PermissionTool.requestPermissions(MallIDCardBaseActivity.this, 65467, permissions);
        }
    }

    /**
     * Same as captureFrontPhoto except that result code 4004 sends the captured image to the
     * reverse crop.
     */
    private void captureReversePhoto() {
        mCamera = true;
        Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mCaptureFile);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dw.btime.fileprovider", file);
            intentPic.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intentPic.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(
                    Intent.createChooser(intentPic, getString(R.string.capture_photo)),
                    4004);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissionList) {
        super.onPermissionsAllGranted(requestCode, permissionList);
        // Each code matches the one its take*FromCamera method passed to requestPermissions, so
        // the right side is captured once the grant arrives.
        if (requestCode == 48127) {
            captureFrontPhoto();
        } else if(requestCode == 65467) {
            captureReversePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissionList
            , boolean isNeverAsk) {
        super.onPermissionsDenied(requestCode, permissionList, isNeverAsk);
        // The stored list is checked again so that only permissions still missing remain. The
        // rationale appears only if the user has not chosen never-ask and it has not yet been
        // shown for this attempt.
        if (permissions != null && !permissions.isEmpty()) {
            permissions = PermissionTool.checkPermissions(MallIDCardBaseActivity.this
                    , permissions);
            if (permissions != null) {
                if (!isNeverAsk && !rationaleShown) {
                    PermissionTool.showRationalesDialog(this,requestCode, permissions
                            , true);
                    rationaleShown = true;
                }
            }
        }
    }

    /**
     * Asks any app that offers image content to return one. Its URI comes back in data under code
     * 4001, which leads to the front crop.
     */
    protected void takeFrontFromGallery() {
        mCamera = false;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(intent,
                            getString(R.string.select_photo)), 4001);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    protected void takeReverseFromGallery() {
        mCamera = false;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(
                    Intent.createChooser(intent,
                            getString(R.string.select_photo)), 4002);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Opens the in-app CropImage screen on the source URI with a 1:1 aspect ratio and an 800 by
     * 800 output, written to mFrontFile. Result code 4005 then triggers takeFrontDone.
     */
    private void cropFrontImage(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFrontFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, 4005);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Same as cropFrontImage but writes to mReverseFile and returns code 4006.
     */
    private void cropReverseImage(Uri uri) {
        Intent intent = new Intent(this, CropImage.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mReverseFile)));
        intent.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(intent, 4006);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException e) {
        }
    }

    /**
     * Empty hook, called after a successful front crop. Override it to react to the new file, for
     * example with loadFront.
     */
    protected void takeFrontDone() {
    }

    protected void takeReverseDone() {
    }

    /**
     * Decodes mFrontFile scaled to the thumbnail box, rounds its corners with radius 7 and shows
     * it in mFrontIv, which the subclass must assign first. A null bitmap leaves the view
     * unchanged, and an OutOfMemoryException is only logged.
     */
    protected void loadFront() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mFrontFile, mThumbWidth,
                    mThumbHeight, true);
            if (bitmap != null) {
                mFrontIv.setImageDrawable(new BitmapDrawable(getResources(), BTBitmapUtils.getRoundCornerBitmap(bitmap,7)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    protected void loadReverse() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mReverseFile, mThumbWidth,
                    mThumbHeight, true);
            if (bitmap != null) {
                mReverseIv.setImageDrawable(new BitmapDrawable(getResources(), BTBitmapUtils.getRoundCornerBitmap(bitmap,7)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable two-option list. The listener sends type 513 to the camera path and 514
     * to the gallery path for the front side, and ignores any other type.
     */
    protected void showFrontSelectionDlg() {
        ListDialogConfig cfg = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTypes(dialogTypes)
                .withValues(dialogValues)
                .build();
        BTDialogV2.OnDlgListItemClickListenerV2 listener = new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 513:
                        takeFrontFromCamera();
                        break;
                    case 514:
                        takeFrontFromGallery();
                        break;
                }
            }
        };
        BTDialogV2.showListDialogV2(this, cfg, listener);
    }

    /**
     * Same as showFrontSelectionDlg but starts the reverse-side flows.
     */
    protected void showReverseSelectionDlg() {
        ListDialogConfig cfg = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTypes(dialogTypes)
                .withValues(dialogValues)
                .build();
        BTDialogV2.OnDlgListItemClickListenerV2 listener
                = new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 513:
                        takeReverseFromCamera();
                        break;
                    case 514:
                        takeReverseFromGallery();
                        break;
                }
            }
        };
        BTDialogV2.showListDialogV2(this, cfg, listener);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }
}
