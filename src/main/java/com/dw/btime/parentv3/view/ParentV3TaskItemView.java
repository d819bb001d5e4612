/*
 * Card for one reading task that shows content text and a thumbnail, marks audio tasks with a play
 * icon and routes taps on the content area. setInfo copies the url, tracking info, text and type
 * from a ReadModule, rebuilds the thumbnail FileItem when needed and starts an image load. The
 * load callbacks fall back to an audio or article default image. Taps go to the task listener when
 * one is set, otherwise to the click listener stored by the overridden setOnClickListener.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parenting.parentingtaskpro.ReadModule;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentv3.interfaces.OnParentV3TaskListener;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;

public class ParentV3TaskItemView extends RelativeLayout {

    private ImageView thumbView;
    private ImageView playView;
    private TextView contentView;
    /**
     * Set by each setInfo call; it decides which default image is shown when no thumbnail loads.
     */
    private boolean isAudio = false;
    private OnParentV3TaskListener jumpListener;
    private View.OnClickListener clickListener;
    private FileItem thumbItem;
    private String jumpUrl;
    private View contentContainer;
    private String logTrackInfo;

    public ParentV3TaskItemView(Context context) {
        super(context);
    }

    public ParentV3TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentV3TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = findViewById(R.id.iv_thumb);
        contentView = findViewById(R.id.tv_content);
        playView = findViewById(R.id.iv_play);
        contentContainer = findViewById(R.id.rl_content_view);
        if (contentContainer != null) {
            contentContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A set jumpListener takes priority. If the url is empty the tap is dropped,
                    // and clickListener is not called either.
                    if (jumpListener != null) {
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            jumpListener.onJumpQbb6Click(jumpUrl, logTrackInfo);
                        }
                    } else {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                }
            });
        }
    }

    public void setInfo(ReadModule readModule) {
        // readModule must be non-null. The url and tracking info are kept for the next tap on the
        // content area.
        jumpUrl = readModule.getUrl();
        logTrackInfo = readModule.getLogTrackInfo();
        setThumbnail(readModule.getThumbnail());
        if (contentView != null) {
            if (TextUtils.isEmpty(readModule.getContent())) {
                contentView.setText("");
            } else {
                contentView.setText(readModule.getContent());
            }
        }

        // Types 1 and 5 are shown as audio with the play icon; every other type is shown as an
        // article.
        if (readModule.getType() == 1 || readModule.getType() == 5) {
            isAudio = true;
            BTViewUtils.setViewVisible(playView);
            // The default image is set before the load, so a previous task's thumbnail is replaced
            // at once while the new load runs.
            thumbView.setImageResource(R.drawable.ic_parent_task_audio_default);
        } else {
            isAudio = false;
            BTViewUtils.setViewGone(playView);
            thumbView.setImageResource(R.drawable.ic_parent_task_article_default);
        }
        loadThumbImage(isAudio, thumbView);
    }

    public void setJumpListener(OnParentV3TaskListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is not attached to this view itself. It is stored and called from the
        // content container's click handler, and only when no jumpListener is set.
        clickListener = l;
    }

    private void loadThumbImage(final boolean audio, final ImageView thumb) {
        // Without a thumbnail item, the default image for the current type is shown directly.
        if (thumbItem != null && thumb != null) {
            ITarget<Bitmap> target = new ITarget<Bitmap>() {
                @Override
                public void loadResult(Bitmap result, int requestTag) {
                    ParentV3TaskItemView.this.setThumbBitmap(result, thumb, audio);
                }

                @Override
                public void loadPlaceholder(Drawable placeholder, int requestTag) {
                    ParentV3TaskItemView.this.setThumbBitmap(null, thumb, audio);
                }

                @Override
                public void loadError(Drawable errorDrawable, int requestTag) {
                    ParentV3TaskItemView.this.setThumbBitmap(null, thumb, audio);
                }

                public void setThumbBitmap(Bitmap bitmap, int requestTag) {
                    ParentV3TaskItemView.this.setThumbBitmap(bitmap, thumb, audio);
                }
            };
            // The loader is given this view; the placeholder and error callbacks both fall back to
            // the type's default image.
            BTImageLoader.loadImage(this, thumbItem, target);
        } else {
            setThumbBitmap(null, thumb, isAudio);
        }
    }

    private void setThumbnail(String gsonOrUrl) {
        if (!TextUtils.isEmpty(gsonOrUrl)) {
            // Utils.fileItemUpdate decides whether thumbItem must be rebuilt. When it returns
            // false, the existing item and its settings are reused.
            if (Utils.fileItemUpdate(gsonOrUrl, thumbItem)) {
                thumbItem = new FileItem(0, 0, 2, "task_extend_img");
                // Strings containing "http" become the url; anything else is stored as gson data.
                if (gsonOrUrl.contains("http")) {
                    thumbItem.url = gsonOrUrl;
                } else {
                    thumbItem.gsonData = gsonOrUrl;
                }
                // Media type 3 marks the thumbnail item as video.
                thumbItem.isVideo = BTFileUtils.getMediaType(gsonOrUrl) == 3;
                thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_read_thumb_width);
                thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_read_thumb_height);
            }
        } else {
            // An empty thumbnail clears the item, so the following load shows only the default
            // image.
            thumbItem = null;
        }
    }

    private void setThumbBitmap(Bitmap bitmap, ImageView thumb, boolean audio) {
        if (thumb != null) {
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            } else {
                // With no bitmap, audio tasks get the audio default and all other tasks the
                // article default.
                if (audio) {
                    thumb.setImageResource(R.drawable.ic_parent_task_audio_default);
                } else {
                    thumb.setImageResource(R.drawable.ic_parent_task_article_default);
                }
            }
        }
    }
}
