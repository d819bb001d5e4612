/*
 * Shows a full-screen camera scanner that, once the camera permission is held, attaches a
 * CaptureFragment. The fragment's decode callback sends the raw scan text to the QR-code manager
 * and plays a sound. The reply comes back as a message on "/commons/qrcode/info/get". A BT URL
 * opens in-app, or a static tip page opens if the checker rejects it. Other http text opens the
 * web view, anything else opens the result screen, and on a failed request the fragment is told to
 * scan again. A connectivity receiver, registered in onCreate and unregistered in onDestroy, stops
 * or redraws the viewfinder as the network drops or returns.
 */
package com.dw.btime.qrcode.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.qrcode.QRCodeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.qrcode.fragment.CaptureFragment;
import com.dw.btime.qrcode.utils.CodeUtils;
import com.dw.btime.qrcode.utils.ZXingLibrary;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.util.bturl.BTUrlChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QRCodeScanActivity extends BTUrlBaseActivity {
    public static final String TAG = "QRCodeScanActivity";
    private TitleBarV1 titleBar;

    private AssetManager assetManager;
    private MediaPlayer mediaPlayer;
    private List<PermissionObj> permissions;
    private CaptureFragment captureFragment;

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private QRCodeScanActivity.NetworkChangeReceiver networkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTStatusBarUtil.setStatusBarFullScreenV1(this, false);
        setContentView(R.layout.activity_scan_qrcode);
        ZXingLibrary.initDisplayOpinion(this);
        registerNetworkReceiver();
        assetManager = getAssets();
        initTitleBar();
        // Starts false so that the first onResume that finds the permission granted builds the
        // capture fragment; later calls see true and return early.
        cameraStarted = false;
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        int titleBgColor = getResources().getColor(R.color.color_6b000000);
        titleBar.setTitleBarBackgroundColor(titleBgColor);
        BTStatusBarUtil.layoutTitleBarFrameParams(titleBar);
        BTStatusBarUtil.layoutLollipopImgFrame((ImageView) findViewById(R.id.top_lollipop));
        titleBar.setTitleText(R.string.scan_qr_code);
        titleBar.setTitleTextColor(Color.WHITE);
        titleBar.findViewById(R.id.bt_line).setVisibility(View.GONE);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the system permission dialog or settings
        // checks the camera permission again.
        checkCameraPermission();
    }

    /**
     * Builds a request for the camera permission and passes it to PermissionTool.checkPermissions,
     * which returns null when nothing is left to ask for. In that case the camera starts at once;
     * otherwise the remaining entries are requested with request code 0, and the outcome arrives
     * in onPermissionsAllGranted or onPermissionsDenied.
     */
    private void checkCameraPermission() {
        if (permissions == null) {
            permissions = new ArrayList<>(1);
        }
        PermissionObj permissionObj = new PermissionObj(Manifest.permission.CAMERA,
                getString(R.string.scan_qr_code));
        permissions.add(permissionObj);
        // The returned list replaces the field, so a null result means every requested permission
        // is already held.
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions == null) {
            startCamera();
        } else {
            PermissionTool.requestPermissions(this, 0, permissions);
        }
    }

    /**
     * Guards startCamera so the fragment is created and attached once per activity instance, even
     * though both onResume and onPermissionsAllGranted call it.
     */
    boolean cameraStarted;

    private void startCamera() {
        try {
            if (cameraStarted) {
                return;
            }
            // Set before the fragment is built, so a second call, for example onResume right after
            // the permission grant, returns without adding another fragment.
            cameraStarted = true;
            captureFragment = new CaptureFragment();
            captureFragment.setAnalyzeCallback(analyzeCallback);
            // commitAllowingStateLoss lets the replace go through even when it runs after the
            // activity state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commitAllowingStateLoss();
            // The init callback only logs the exception message, or an empty string when no
            // exception is passed.
            captureFragment.setCameraInitCallBack(new CaptureFragment.CameraInitCallBack() {
                @Override
                public void callBack(Exception e) {
                    BTLog.d(TAG, e == null ? "" : e.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        startCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean hasPermanentlyDeniedPerm) {
        super.onPermissionsDenied(requestCode, perms, hasPermanentlyDeniedPerm);
        // Any denial, permanent or not, closes the scanner.
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies to decodeUrl arrive here. The waiting dialog shown after a decode is hidden
        // first, so it is dismissed on every path, including the early return for a null message.
        registerMessageReceiver("/commons/qrcode/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (msg == null || msg.obj == null) {
                    return;
                }
                // On a request error the activity stays open, and retryScan lets the fragment
                // decode again.
                if (!ErrorCode.isOK(msg.arg1)) {
                    CommonUI.showTipInfo(QRCodeScanActivity.this, R.string.request_error);
                    captureFragment.retryScan();
                    return;
                }
                QRCodeRes qrCodeRes = (QRCodeRes) msg.obj;
                // An empty server url opens the result screen with an empty string, which that
                // screen shows as no content; this path does not call finish, so the scanner stays
                // open underneath.
                if (TextUtils.isEmpty(qrCodeRes.url)) {
                    toScanResult("");
                } else {
                    String url = qrCodeRes.url;
                    BTUrl btUrl = BTUrl.parser(url);
                    if (btUrl != null) {
                        // The checker decides whether this app can load the parsed URL; if it
                        // cannot, a static low-version tip page opens in the web view instead.
                        if (BTUrlChecker.loadBTUrl(btUrl)) {
                            loadBTUrl(btUrl, null, 1, getPageName());
                        } else {
                            toWebView("https://www.app.example/common/staticPage/lowVersionTip");
                        }
                    } else {
                        // Matches text that starts with "http", so both http and https links open
                        // in the web view. Any other text is shown as plain result text.
                        if (url.startsWith("http")) {
                            toWebView(url);
                        } else {
                            toScanResult(url);
                        }
                    }
                    // Reached for every non-empty url, so the scanner closes after handing off to
                    // the next screen.
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != assetManager) {
            assetManager = null;
        }
        if (null != mediaPlayer) {
            // Frees the media resources held by the player from the last scan sound.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterNetworkReceiver();
    }

    /**
     * 获取二维码解析结果code
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            //获取到扫描结果
            showBTWaittingDialog("", true);
            // Runs after the fragment reports a decoded string. The waiting dialog is shown as
            // cancelable, and the reply is handled by the "/commons/qrcode/info/get" receiver
            // above, which hides the dialog again.
            BTEngine.singleton().getQRCodeMgr().decodeUrl(result, null);
            playScanSound();
        }

        @Override
        public void onAnalyzeFailed() {
        }
    };

    private void toScanResult(String msg) {
        // Uses the qrcode_result_url extra key that QRCodeScanResultActivity reads back in
        // getResultUrl.
        Intent intent = new Intent(this, QRCodeScanResultActivity.class);
        intent.putExtra("qrcode_result_url", msg);
        startActivity(intent);
    }

    private void toWebView(String msg) {
        // Opens the Help screen, passing the target address in the webview_url extra.
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", msg);
        startActivity(intent);
    }

    /**
     * 播放音频
     */
    private void playScanSound() {
        try {
            // A new player is created for every successful scan; the previous one is released.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // Fetched again here rather than read from the field, which onDestroy clears.
            assetManager = this.getAssets();
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd("qrcode_sound.mp3");
            // The start offset and length select the sound's byte range inside the file the
            // descriptor points to, because an asset descriptor can cover a larger packaged file.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            try {
                // MediaPlayer allows the caller to close the descriptor once setDataSource has
                // returned, so it is closed before prepare; a failed close is ignored.
                assetFileDescriptor.close();
            } catch (Exception e) {
            }
            // prepare is synchronous, so start runs on a player that is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听网络状态
     */
    private void registerNetworkReceiver() {
        networkReceiver = new QRCodeScanActivity.NetworkChangeReceiver();
        // Subscribes to the connectivity-change broadcast action for as long as the activity is
        // alive.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    /**
     * Declared as an inner class so it can reach captureFragment and show tips on the activity.
     * Broadcasts are ignored until startCamera has created the fragment. With no network, a tip is
     * shown and the viewfinder stops; once the network is available, the viewfinder is drawn
     * again.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (captureFragment == null) {
                return;
            }
            if (!BTNetWorkUtils.networkIsAvailable(context)) {
                CommonUI.showTipInfo(QRCodeScanActivity.this, R.string.str_net_work_not_connect);
                captureFragment.stopViewFinder();
            } else {
                captureFragment.drawViewfinder();
            }
        }
    }

}
