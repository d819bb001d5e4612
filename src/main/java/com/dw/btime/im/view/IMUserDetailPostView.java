/*
 * Shows one post thumbnail with an optional mask and video badge, and receives the thumbnail
 * directly from the image loader as its load target. Placeholder and error callbacks hand null to
 * setImage, which keeps the current image, and no request id is checked.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class IMUserDetailPostView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView contentIv;

    private ImageView maskIv;

    private ImageView videoFlagIv;

    public IMUserDetailPostView(Context context) {
        super(context);
        // Because the layout is attached to this view, inflate returns this view itself, and the
        // children are found under it. Only this constructor exists, so the view is built in code
        // rather than from XML.
        View postView = LayoutInflater.from(context).inflate(R.layout.im_user_detail_post_view, this, true);
        contentIv = (ImageView) postView.findViewById(R.id.iv_content);
        maskIv = (ImageView) postView.findViewById(R.id.iv_mask);
        videoFlagIv = (ImageView) postView.findViewById(R.id.iv_video_flag);
    }

    /**
     * A null bitmap is ignored, so the previous image stays in place.
     */
    public void setImage(Bitmap bitmap) {
        if (contentIv != null && bitmap != null) {
            contentIv.setImageBitmap(bitmap);
        }
    }

    /**
     * The mask and the video badge are shown or hidden together. Hidden views use GONE, and
     * visibility is set only when it actually changes.
     */
    public void showVideoIcon(boolean isVideo) {
        if (isVideo) {
            if (maskIv != null && maskIv.getVisibility() != View.VISIBLE) {
                maskIv.setVisibility(View.VISIBLE);
            }
            if (videoFlagIv != null && videoFlagIv.getVisibility() != View.VISIBLE) {
                videoFlagIv.setVisibility(View.VISIBLE);
            }
        } else {
            if (maskIv != null && maskIv.getVisibility() == View.VISIBLE) {
                maskIv.setVisibility(GONE);
            }
            if (videoFlagIv != null && videoFlagIv.getVisibility() == View.VISIBLE) {
                videoFlagIv.setVisibility(GONE);
            }
        }
    }

    /**
     * Passes null, so the image already shown stays in place while loading.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable errDrawable, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Bitmap result, int requestId) {
        setImage(result);
    }
}
