/*
 * Shows a voice message item: an avatar, and a tappable audio bar whose width grows with the
 * clip's duration, plus a label giving the duration in rounded seconds. Every constructor computes
 * the voice-bar limits and height from the screen and resources, while the child views are bound
 * only after inflation. setInfo keeps the whole item for the click callback and reads the duration
 * from the first file, parsing its metadata on demand. stateChanged swaps the speaker icon between
 * a static image and a running animation. The avatar bitmap arrives through the target returned by
 * getAvatar.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.MonitorTextView;

public class ScriptionA5ItemView extends RelativeLayout {
    private ImageView avatarView;
    private RelativeLayout audioLayout;
    private ImageView audioIcon;
    private ImageView unreadFlagView;
    private MonitorTextView durationText;

    private ScriptionItem item;
    private OnAudioClickListener audioClickListener;

    private int maxVoiceWidth;
    private int minVoiceWidth;
    protected int mHeight;

    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int position) {
            setAvatar(bitmap);
        }
    };

    public ScriptionA5ItemView(Context context) {
        super(context);
        initVoiceSizes();
    }

    public ScriptionA5ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVoiceSizes();
    }

    public ScriptionA5ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVoiceSizes();
    }

    /**
     * The limits scale with screen width, so on a 1080 px screen the bar ranges from 180 px to 720
     * px. mHeight is used only when the audio bar has no layout params yet.
     */
    private void initVoiceSizes() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        maxVoiceWidth = screenWidth * 2 / 3;
        minVoiceWidth = screenWidth / 6;
        mHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_list_item_head_height);
    }

    /**
     * The unread flag is hidden at bind time and never shown by this class. The click handler
     * passes the item stored by the latest setInfo, which is null before the first call.
     */
    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.head_iv);
        audioLayout = (RelativeLayout) findViewById(R.id.audio_rl);
        audioIcon = (ImageView) findViewById(R.id.audio_iv);
        durationText = (MonitorTextView) findViewById(R.id.duration_tv);
        unreadFlagView = (ImageView) findViewById(R.id.audio_unread_flag_iv);
        unreadFlagView.setVisibility(GONE);
        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onAudioClick(item);
                }
            }
        });
    }

    public void setOnAudioClickListener(OnAudioClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * With no files the label is cleared, but the bar keeps its previous width.
     */
    public void setInfo(ScriptionItem scription) {
        if (scription == null) {
            return;
        }
        this.item = scription;
        if (scription.fileItemList == null || scription.fileItemList.isEmpty()) {
            durationText.setText("");
            return;
        }
        FileItem fileItem = scription.fileItemList.get(0);
        bindDuration(fileItem);
    }

    /**
     * Only 0 and 2 are handled; any other value leaves the icon as it is.
     */
    public void stateChanged(int state) {
        if (state == 0) {
            // stopped: halt the animation and show the static icon
            if (audioIcon != null) {
                // The drawable may not be an AnimationDrawable, or may be null, so the cast and
                // stop are guarded. The static icon is set afterwards either way.
                try {
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) audioIcon
                            .getDrawable();
                    mAnimationDrawable.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioIcon.setImageResource(R.drawable.im_audio_play_left_3);
            }
        } else if (state == 2) {
            // playing: show and start the animation
            if (audioIcon != null) {
                // The animation resource is set first, so getDrawable returns it before start is
                // called.
                audioIcon.setImageResource(R.drawable.im_audio_play_anim_left);
                try {
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) audioIcon
                            .getDrawable();
                    mAnimationDrawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parsed metadata is cached on the FileItem. The instanceof checks turn a mismatch between
     * item.local and the stored type into a zero duration instead of an exception. A zero or
     * missing duration clears the label and uses the minimum bar width.
     */
    private void bindDuration(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        int duration = 0;
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        if (fileData != null && fileData.getDuration() != null) {
                            duration = fileData.getDuration();
                        }
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fileData = (FileData) fileItem.fileData;
                        if (fileData != null && fileData.getDuration() != null) {
                            duration = fileData.getDuration();
                        }
                    }
                }
            }
        }
        if (duration > 0) {
            // Duration is in milliseconds and is rounded to the nearest second. For example, 2400
            // ms gives 2.9, which truncates to 2, and 2500 ms gives 3.
            durationText.setText(getResources().getString(R.string.str_im_audio_duration,
                    (int)((duration / 1000f) + 0.5f)));
            int voiceSize = computeVoiceWidth(duration);
            setVoiceViewLayoutParams(voiceSize);
        } else {
            durationText.setText("");
            setVoiceViewLayoutParams(minVoiceWidth);
        }
    }

    /**
     * The unqualified LayoutParams is RelativeLayout's, so the audio bar must sit inside a
     * RelativeLayout. Existing params keep their height and only the width changes.
     */
    private void setVoiceViewLayoutParams(int width) {
        if (audioLayout == null) {
            return;
        }
        LayoutParams voiceParams = (LayoutParams) audioLayout.getLayoutParams();
        if (voiceParams == null) {
            voiceParams = new LayoutParams(width, mHeight);
        } else {
            voiceParams.width = width;
        }
        audioLayout.setLayoutParams(voiceParams);
    }

    /**
     * Width is linear between one and sixty seconds and clamped outside that range. With limits of
     * 180 and 720 px, 30000 ms gives 180 + 540 * 30000 / 60000 = 450 px. The integer math
     * multiplies before dividing, so the fraction is not lost.
     */
    private int computeVoiceWidth(int duration) {
        int width;
        if (duration <= 1000) {
            width = minVoiceWidth;
        } else if (duration >= 60 * 1000) {
            width = maxVoiceWidth;
        } else {
            width = minVoiceWidth + (maxVoiceWidth - minVoiceWidth) * duration / (60 * 1000);
        }
        return width;
    }

    /**
     * A null bitmap shows the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public interface OnAudioClickListener {
        void onAudioClick(ScriptionItem item);
    }
}
