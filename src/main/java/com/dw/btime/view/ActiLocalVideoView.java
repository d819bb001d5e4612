/*
 * Shows a video thumbnail whose height follows the video's aspect ratio, plus clip or clipped
 * tags. Child views are looked up in onFinishInflate, so setInfo works only on an instance
 * inflated from layout. setInfo parses and caches the file data on the FileItem, fills in a
 * missing display size, sizes the thumbnail to the screen width minus padding, and turns on the
 * clip tag when the video runs longer than the configured maximum. As an ITarget it shows loaded
 * bitmaps, and a light gray fill for placeholders and errors.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;

public class ActiLocalVideoView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private View clipTagView;
    private View clipedTagView;
    /**
     * Right content padding, subtracted from both sides of the screen width when sizing the
     * thumbnail.
     */
    private int horizontalPadding;

    public ActiLocalVideoView(Context context) {
        super(context);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.img_act_local_video_thumb);
        clipTagView = findViewById(R.id.tv_act_local_video_clip_tag);
        clipedTagView = findViewById(R.id.tv_act_local_video_cliped_tag);
        horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.local_acti_content_right_padding);
    }

    /**
     * A null or non-video item hides both tags. Otherwise fileData is parsed from gsonData only
     * once, as local or remote data depending on info.local, and stored on the item for later
     * binds.
     */
    public void setInfo(FileItem info) {
        if (info != null && info.isVideo) {
            if (info.fileData == null) {
                if (info.local) {
                    info.fileData = FileDataUtils.createLocalFileData(info.gsonData);
                } else {
                    info.fileData = FileDataUtils.createFileData(info.gsonData);
                }
            }

            if (info.fileData != null) {
                // The display size is filled from the file data only when a side is missing or
                // non-positive, and only from sides the data actually carries.
                if (info.displayWidth <= 0 || info.displayHeight <= 0) {
                    if (info.fileData instanceof LocalFileData) {
                        if (((LocalFileData) info.fileData).getWidth() != null) {
                            info.displayWidth = ((LocalFileData) info.fileData).getWidth();
                        }
                        if (((LocalFileData) info.fileData).getHeight() != null) {
                            info.displayHeight = ((LocalFileData) info.fileData).getHeight();
                        }
                    } else if (info.fileData instanceof FileData) {
                        if (((FileData) info.fileData).getWidth() != null) {
                            info.displayWidth = ((FileData) info.fileData).getWidth();
                        }
                        if (((FileData) info.fileData).getHeight() != null) {
                            info.displayHeight = ((FileData) info.fileData).getHeight();
                        }
                    }
                }


                ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
                if (lp != null) {
                    float ratio;
                    // Without a width, a fixed ratio is used; for example, 1920 by 1080 gives 1080
                    // / 1920 = 0.5625.
                    if (0 == info.displayWidth) {
                        ratio = 0.42f;
                    } else {
                        ratio = (1.0f * info.displayHeight) / info.displayWidth;
                    }
                    // Example: a 1080 px screen with 30 px padding gives width 1020 and, at ratio
                    // 0.5625, height 573 after truncation.
                    lp.width = ScreenUtils.getScreenWidth(getContext()) - horizontalPadding * 2;
                    lp.height = (int) (lp.width * ratio);
                    thumbView.setLayoutParams(lp);
                }
                //剪辑提示标签
                Integer duration = null;
                if (info.fileData instanceof LocalFileData) {
                    duration = ((LocalFileData) info.fileData).getDuration();
                } else if (info.fileData instanceof FileData) {
                    duration = ((FileData) info.fileData).getDuration();
                }
                // The duration is converted from milliseconds to seconds and compared with the
                // configured maximum divided by 1000; a longer video shows the clip tag, and a
                // shorter one leaves the tags as they were for the caller to set.
                if (duration != null
                        && (duration / 1000.0f) > (BTEngine.singleton().getConfig().getMaxVideoDuration() / 1000)) {
                    setTagVisible(1);
                }

            }
        } else {
            setTagVisible(0);
        }
    }

    public void setThumb(Bitmap bm) {
        if (thumbView != null) {
            // A null bitmap shows a flat gray fill, so a recycled view never keeps the previous
            // video's frame.
            if (bm != null) {
                thumbView.setImageBitmap(bm);
            } else {
                thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            }
        }
    }

    /**
     * 0: no tag, 1: clip tag, 2: clipped tag
     */
    public void setTagVisible(int type) {
        // Any value other than 0, 1 or 2 leaves both tags as they are.
        switch (type) {
            case 0:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 1:
                BTViewUtils.setViewVisible(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 2:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewVisible(clipedTagView);
                break;
            default:
                break;
        }
    }

    /**
     * Placeholder and error share the same gray fill through setThumb(null).
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        setThumb(null);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        setThumb(null);
    }

    @Override
    public void loadResult(Bitmap object, int requestTag) {
        setThumb(object);
    }
}
