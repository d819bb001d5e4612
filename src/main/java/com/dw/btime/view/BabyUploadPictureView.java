/*
 * Shows a screen for uploading a baby photo. After inflation, the title bar's left item reports a
 * cancel and the upload button reports an upload, both through one OnUpLoadListener and both
 * logging an analytics event. loadAvatar looks up the baby by id and loads its avatar at a size
 * read from dimension resources. The avatar container is shown only when a bitmap arrives.
 * onFinishInflate must run before loadAvatar, because it finds the views and reads the sizes that
 * loadAvatar uses.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.BTViewUtils;

public class BabyUploadPictureView extends LinearLayout{
    private OnUpLoadListener upLoadListener;

    private ImageView avatarView;
    private TextView uploadButton;
    private View avatarLayout;

    private int avatarWidth;
    private int avatarHeight;

    public BabyUploadPictureView(Context context) {
        super(context);
    }

    public BabyUploadPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabyUploadPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.baby_upload_title_bar);
        titleBarV1.setTitleText(R.string.str_babyinfo_upload_picture);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // The listener may not be set yet, so cancel skips the callback in that case but
                // still logs the click.
                if (upLoadListener != null) {
                    upLoadListener.onCancel();
                }
                AliAnalytics.logTimeLineV3("Upload_Photo", "Click_Cancel",
                        null, null);
            }
        });

        avatarView = (ImageView) findViewById(R.id.img_upload_baby_avatar);
        uploadButton = (TextView) findViewById(R.id.tv_upload_btn);
        avatarLayout = findViewById(R.id.layout_avatar);

        // The sizes are read once here and reused by every loadAvatar call; if loadAvatar ran
        // before inflation finished, both would still be 0.
        initAvatarSize();

        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                upLoadListener.onUpLoad();
                AliAnalytics.logTimeLineV3("Upload_Photo", "Click_Upload",
                        null, null);
            }
        });
    }

    private void initAvatarSize() {
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.baby_info_upload_picture_avatar_weight);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.baby_info_upload_picture_avatar_height);
    }

    public void setUpLoadListener(OnUpLoadListener listener) {
        this.upLoadListener = listener;
    }

    public interface OnUpLoadListener {
        void onUpLoad();

        void onCancel();
    }

    public void loadAvatar(long babyId) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // Loading goes ahead only when the baby exists and has a non-empty avatar string;
        // otherwise the else branch hides the container.
        if (baby != null && !TextUtils.isEmpty(baby.getAvatar())) {
            FileItem fileItem = new FileItem(0, 0, 2, "BabyUploadPictureView");
            // An avatar containing "http" is treated as a remote URL; any other value is handed to
            // the loader as gsonData.
            if (baby.getAvatar().contains("http")) {
                fileItem.url = baby.getAvatar();
            } else {
                fileItem.gsonData = baby.getAvatar();
            }
            // The requested display size is the avatar size from resources, so the image is loaded
            // for that box.
            fileItem.displayWidth = avatarWidth;
            fileItem.displayHeight = avatarHeight;
            ImageLoaderUtil.loadImage(avatarView, fileItem, new SimpleITarget() {

                @Override
                public void loadResult(Object result, int flag) {
                    // The result is cast to Bitmap before it is shown.
                    showAvatarBitmap((Bitmap) result,flag);
                }
                public void showAvatarBitmap(Bitmap avatar, int flag){
                    // A null bitmap hides the avatar container instead of showing an empty image.
                    if (avatar == null) {
                        BTViewUtils.setViewInVisible(avatarLayout);
                        return;
                    }
                    avatarView.setImageBitmap(avatar);
                    BTViewUtils.setViewVisible(avatarLayout);
                }
            });
        } else {
            BTViewUtils.setViewInVisible(avatarLayout);
        }
    }
}
