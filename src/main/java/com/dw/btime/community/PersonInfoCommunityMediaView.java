/*
 * Shows a post's cover image on the person info screen, with a second thumb view shown only for
 * videos. Every constructor leads to the three-argument one, which inflates the layout into this
 * view and looks up both image views that setInfo later updates.
 */
package com.dw.btime.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class PersonInfoCommunityMediaView extends FrameLayout {

    private ImageView coverView;
    private ImageView videoThumbView;

    public PersonInfoCommunityMediaView(@NonNull Context context) {
        this(context, null);
    }

    public PersonInfoCommunityMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonInfoCommunityMediaView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_person_info_community_media, this);
        coverView = (ImageView) findViewById(R.id.im_cover);
        videoThumbView = (ImageView) findViewById(R.id.im_video_thumb);
    }

    /**
     * The thumb view is set on every call, so a reused view that showed a video hides it again for
     * an image. A null bitmap clears the cover.
     */
    public void setInfo(boolean isVideo, Bitmap bitmap) {
        if (isVideo) {
            BTViewUtils.setViewVisible(videoThumbView);
        } else {
            BTViewUtils.setViewGone(videoThumbView);
        }
        if (coverView != null) {
            coverView.setImageBitmap(bitmap);
        }
    }


}
