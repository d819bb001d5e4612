/*
 * Fetches the original of a stored file and previews it, so the user can hand it back to the
 * caller. onCreate reads the file id and secret from the extras, shows the progress view, starts
 * the request and keeps the id the engine returns. The "/file/org/get" listener skips replies with
 * any other requestId. On success it stores the file data and loads its preview; otherwise it
 * shows the error. Save returns a result only once that data has arrived.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;

/**
 * Shows the original of an edited photo or video (extras "id" and "secret"); saving hands the
 * original back under "filedate" so the caller puts it back in the record.
 */
public class OriginFileActivity extends BaseActivity {
    private ImageView originView;
    private View progressView;
    /**
     * Null until a successful reply arrives; the save button checks it, so it also marks that the
     * original is ready to return.
     */
    private FileData originData;
    /**
     * Id of this screen's request as returned by the engine; a reply whose requestId differs is
     * not this screen's and is skipped.
     */
    private int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.origin_file);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_origin_file);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                // Before the reply there is nothing to return, so the tap is ignored and the
                // screen stays open.
                if (originData != null) {
                    Intent data = new Intent();
                    data.putExtra("filedate", originData);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        originView = (ImageView) findViewById(R.id.iv_origin);
        progressView = findViewById(R.id.progress);
        // A missing id falls back to 0 and a missing secret to null; both go to the request
        // unchanged.
        long fid = getIntent().getLongExtra("id", 0);
        String secret = getIntent().getStringExtra("secret");
        BTViewUtils.setViewVisible(progressView);
        requestId = BTEngine.singleton().getCommonMgr().getOriginFileData(fid, secret);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/file/org/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies to other requests on the same path carry another id and are left alone,
                // so the progress view stays until this request's reply.
                if (msg.getData().getInt("requestId", 0) != requestId) {
                    return;
                }
                BTViewUtils.setViewGone(progressView);
                FileDataRes res = (FileDataRes) msg.obj;
                if (isMessageOK(msg) && res != null && res.getFileData() != null) {
                    originData = res.getFileData();
                    // The preview is square, screen width on both sides; the loader gets the file
                    // data as its JSON text.
                    int width = ScreenUtils.getScreenWidth(OriginFileActivity.this);
                    BTImageLoader.loadMineButtonIcon(SimpleImageLoader.with(OriginFileActivity.this),
                            GsonUtil.createGson().toJson(originData), width, width, originView);
                } else {
                    CommonUI.showError(OriginFileActivity.this, msg.arg1);
                }
            }
        });
    }
}
