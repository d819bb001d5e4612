/*
 * Custom view that inflates a circular avatar layout and loads one image into it. The image comes
 * either from a plain http url cached under a hashed file name, or from a file-data string
 * resolved to a fitted url and path. Each setInfo call takes a fresh request tag, and the shared
 * imageTarget callbacks drop results whose tag differs, so only the newest request can change the
 * image. applyBitmap only acts while loadState is loading, and failures or missing data fall back
 * to a default drawable.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class ParentTaskEmotionAvatarItemView extends RelativeLayout {
    private ImageView avatarView;
    private ImageView bgCircleView;
    // 0 idle, 1 loading, 2 loaded, 3 failed
    private int loadState = 0;
    /**
     * Tag of the newest image request; the callbacks compare their int argument against it.
     */
    private int requestTag = 0;

    public ParentTaskEmotionAvatarItemView(Context context) {
        this(context, null);
    }

    public ParentTaskEmotionAvatarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentTaskEmotionAvatarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.parent_task_emotion_avatar, this, true);
        avatarView = findViewById(R.id.iv_avatar);
        bgCircleView = findViewById(R.id.iv_bg_circle);
    }

    public void setInfo(int w, int h, String relativeUrl) {
        // The tag is taken before the empty check, so even an empty url makes any earlier
        // request's result be ignored; the current image is left as it is.
        requestTag = Request.generateRequestTag();
        if (TextUtils.isEmpty(relativeUrl)) {
            return;
        }
        String iUrl = null;
        String iFPath = null;
        // Any url containing http is loaded directly and cached by name. The name is the MD5 of
        // the hashCode joined with the url, or just the hashCode if hashing fails; for example, a
        // hashCode of -42 gives -42.jpg.
        if(relativeUrl.contains("http")) {
            long messageHash = relativeUrl.hashCode();
            String urlHash = null;
            try {
                MD5Digest instace = new MD5Digest();
                urlHash = instace.md5crypt(messageHash + relativeUrl);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(urlHash)) {
                iFPath = Config.getFilesCachePath() + File.separator + messageHash + ".jpg";
            } else {
                iFPath = Config.getFilesCachePath() + File.separator + urlHash + ".jpg";
            }
            iUrl = relativeUrl;
        } else {
            FileData fileData = FileDataUtils.createFileData(relativeUrl);
            if (fileData == null) {
                if (avatarView != null){
                    avatarView.setImageResource(R.drawable.ic_relative_default_f1);
                }
                return;
            }
            long fileDataKey = 0;
            if(fileData.getFid() != null) {
                fileDataKey = fileData.getFid();
            }
            // Returns the url at index 0 and the local path at index 1; without a path there is
            // nothing to load, so the default image is shown.
            String[] result = ImageUrlUtil.getFitInImageUrl(fileData, w, h, true, true);
            if (result != null) {
                iUrl = result[0];
                iFPath = result[1];
            }
            if(iFPath == null) {
                if (avatarView != null){
                    avatarView.setImageResource(R.drawable.ic_relative_default_f1);
                }
                return;
            }
        }

        if (loadState == 1) {
            loadState = 0;
        }
        // Must be set before loading, because applyBitmap ignores results unless the state is
        // loading.
        loadState = 1;
        BTImageLoader.loadImage(getContext(), iUrl, iFPath, 2, w, h, imageTarget, requestTag, null);
    }

    private ITarget<Bitmap> imageTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap object, int i) {
            applyResult(object, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            // The placeholder is applied without a tag check, so any request can show it.
            if (avatarView != null){
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            // Errors from an older request are ignored.
            if (requestTag != i) {
                return;
            }
            if (avatarView != null){
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
            loadState = 3;
        }

        public void applyResult(Bitmap bmp, int type) {
            if (requestTag == type){
                // fid is passed as 0, so a null bitmap here resets the state to idle rather than
                // failed.
                applyBitmap(null, 0, bmp);
            }
        }
    };

    private void applyBitmap(Object tag, int fid, Bitmap bmp) {
        // Results that arrive after the first one, or after an error, are dropped because the
        // state is no longer loading.
        if (loadState != 1) {
            return;
        }
        if (bmp != null) {
            // The state is marked loaded before cropping, so an OutOfMemoryException during the
            // circle crop leaves the state loaded and the previous image in place.
            loadState = 2;
            if (avatarView != null) {
                try {
                    Bitmap bitmap = BTBitmapUtils.getCircleCornerBitmap(bmp, 0);
                    avatarView.setImageBitmap(bitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
            if (fid == 0) {
                loadState = 0;
            } else {
                loadState = 3;
            }
        }
    }

    /**
     * Replaces the circle view background with bg_parentv3_task_emotion_avatar; does nothing
     * before that view is found.
     */
    public void setAvaterBgYellow() {
        if (bgCircleView != null) {
            bgCircleView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_parentv3_task_emotion_avatar));
        }
    }

}
