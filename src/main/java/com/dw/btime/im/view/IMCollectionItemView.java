/*
 * Binds one collected chat message to a row: setInfo shows the name, time and source room, then
 * makes exactly one content area visible for the message type: text, photo, video, audio or share
 * card. Images arrive later through the ITarget callbacks, and loadResult matches each request tag
 * against the file items taken in setInfo to decide whether the bitmap is the avatar, a thumbnail
 * or a share thumbnail. Taps on the photo zone, audio zone and "all text" label are forwarded with
 * the current msgId to an OnCollectionOperListener. Long text is measured once and the outcome is
 * cached on the item, so a reused row collapses or expands it the same way without measuring
 * again.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Iterator;
import java.util.List;

public class IMCollectionItemView extends LinearLayout implements ITarget<Bitmap> {
    private FrameLayout photoZone;
    private RelativeLayout audioZone;
    private ImageView avatarView;
    private TextView timeView;
    private TextView nameView;
    private ImageView thumbView;
    private ImageView videoFlagView;
    private MonitorTextView contentView;
    private ImageView audioPlayView;
    private TextView audioDurationView;
    private TextView fromView;
    /**
     * Taken from the audio play icon's drawable in onFinishInflate, so that drawable in the layout
     * must be an AnimationDrawable or the cast fails.
     */
    private AnimationDrawable audioAnimation;
    /**
     * File items of the bound message; loadResult searches only these, so a result whose tag
     * matches none of them is dropped.
     */
    private List<FileItem> fileItems;
    private OnCollectionOperListener listener;
    private TextView allTextView;
    /**
     * Set by setInfo and read inside the click handlers, so a tap always reports the message bound
     * at tap time, not at inflate time.
     */
    private long msgId;

    private View shareLayout;
    private ImageView shareThumbView;
    private TextView shareTitleView;
    /**
     * Non-null makes loadResult send non-avatar bitmaps to the share thumbnail instead of the
     * photo thumbnail.
     */
    private IMShareV1.IMShareDataV1 shareData;
    private ImageView shareFlagView;

    /**
     * Width used when measuring text height in updateTextState.
     */
    private int screenWidth;

    public void setOnCollectionOperListener(OnCollectionOperListener listener) {
        this.listener = listener;
    }

    public IMCollectionItemView(Context context) {
        super(context);
        initScreenWidth();
    }

    public IMCollectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public IMCollectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenWidth();
    }

    /**
     * Read once per constructor from the display metrics.
     */
    private void initScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shareFlagView = (ImageView) findViewById(R.id.share_flag);

        avatarView = (ImageView) findViewById(R.id.avatar_tv);
        timeView = (TextView) findViewById(R.id.time_tv);
        nameView = (TextView) findViewById(R.id.name_tv);

        photoZone = (FrameLayout) findViewById(R.id.photo_zone);
        thumbView = (ImageView) findViewById(R.id.thumb);
        videoFlagView = (ImageView) findViewById(R.id.video_flag);

        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        audioZone = (RelativeLayout) findViewById(R.id.audio_zone);
        audioPlayView = (ImageView) findViewById(R.id.audio_play);
        audioDurationView = (TextView) findViewById(R.id.audio_duration);
        fromView = (TextView) findViewById(R.id.from_tv);

        shareLayout = findViewById(R.id.share_ll);
        shareThumbView = (ImageView) findViewById(R.id.share_thumb);
        shareTitleView = (TextView) findViewById(R.id.share_title_tv);

        allTextView = (TextView) findViewById(R.id.all_tv);
        allTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleText(msgId);
                }
            }
        });

        // Stored so setInfo can start or stop and reset the playing animation without looking it
        // up again.
        audioAnimation = (AnimationDrawable) audioPlayView.getDrawable();
        audioZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAudioPlay(msgId);
                }
            }
        });
        photoZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoZoneClick(msgId);
                }
            }
        });
    }

    /**
     * Chooses between three-line collapsed text with the "all" label and full text. The first
     * time, it measures the text height at 15 at full screen width and divides by
     * singleLineHeight: 200 / 50 = 4.0 > 3 collapses, while 150 / 50 = 3.0 shows everything. It
     * stores canFullText and isInited on the item, so later binds only read isFullText.
     */
    private void updateTextState(IMCollectionItem item) {
        if (contentView == null || allTextView == null) {
            return;
        }
        if (item.isInited) {
            if (item.canFullText) {
                if (item.isFullText) {
                    setContentMargins(true);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    allTextView.setVisibility(View.GONE);
                } else {
                    setContentMargins(false);
                    contentView.setMaxLines(3);
                    allTextView.setVisibility(View.VISIBLE);
                }
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
                allTextView.setVisibility(View.GONE);
                setContentMargins(true);
            }
        } else {
            // Without a positive line height nothing can be measured, so the text is shown in full
            // and isInited stays false, letting the next bind try again.
            if (item.singleLineHeight > 0) {
                int contentHeight = BTViewUtils.measureTextViewHeight(getContext(), contentView.getText(),
                        15.0f, screenWidth);
                float lineCount = (float) contentHeight / item.singleLineHeight;
                if (lineCount > 3) {
                    item.canFullText = true;
                    setContentMargins(false);
                    contentView.setMaxLines(3);
                    allTextView.setVisibility(View.VISIBLE);
                } else {
                    item.canFullText = false;
                    setContentMargins(true);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    allTextView.setVisibility(View.GONE);
                    // Clears any stale expand flag, because short text has nothing to toggle.
                    item.isFullText = false;
                }
                item.isInited = true;
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
                allTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapsed text gets a zero bottom margin so the "all" label sits right under it; full text
     * keeps the same spacing above and below.
     */
    private void setContentMargins(boolean isAllBottom) {
        if (contentView == null) {
            return;
        }
        int sm = getResources().getDimensionPixelSize(R.dimen.im_collection_margin_b);
        int mm = getResources().getDimensionPixelSize(R.dimen.im_collection_margin_l);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // Falls back to new wrap-content params when the view has none.
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = mm;
        params.rightMargin = mm;
        params.topMargin = sm;
        if (isAllBottom) {
            params.bottomMargin = sm;
        } else {
            params.bottomMargin = 0;
        }
        contentView.setLayoutParams(params);
    }

    /**
     * Resets per-row state first (file items, share data, hidden "all" label, msgId) because rows
     * are reused, then fills the header fields and finally the type-specific content area. A null
     * item leaves the row unchanged.
     */
    public void setInfo(IMCollectionItem item) {
        if (item == null) {
            return;
        }
        fileItems = item.getAllFileList();
        shareData = item.shareData;
        allTextView.setVisibility(GONE);
        msgId = item.mid;
        CharSequence ts = Common.getTimeSpan(getContext(), item.addTime);
        if (!TextUtils.isEmpty(ts)) {
            timeView.setText(ts);
        } else {
            timeView.setText("");
        }
        if (item.avatarItem != null) {
            // Writes the contact avatar size from dimension resources onto the item's avatar
            // entry.
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.contact_avatar_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.contact_avatar_height);
        }
        if (!TextUtils.isEmpty(item.screenName)) {
            nameView.setText(item.screenName);
        } else {
            nameView.setText("");
        }
        if (!TextUtils.isEmpty(item.roomTitle)) {
            fromView.setText(getResources().getString(R.string.str_im_from_format, item.roomTitle));
            fromView.setVisibility(VISIBLE);
        } else {
            fromView.setText("");
            fromView.setVisibility(GONE);
        }
        // Each branch sets every content area's visibility, so no area from an earlier bind stays
        // visible; only the text branch then runs the collapse logic.
        if (item.msgType == 1) {
            photoZone.setVisibility(View.GONE);
            audioZone.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.content)) {
                contentView.setBTTextSmall(item.content);
            } else {
                contentView.setText("");
            }
            updateTextState(item);
        } else if (item.msgType == 2) {
            photoZone.setVisibility(View.VISIBLE);
            videoFlagView.setVisibility(View.GONE);
            audioZone.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else if (item.msgType == 6) {
            photoZone.setVisibility(View.VISIBLE);
            videoFlagView.setVisibility(View.VISIBLE);
            audioZone.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else if (item.msgType == 3) {
            photoZone.setVisibility(View.GONE);
            audioZone.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            // Audio state 2 runs the animation; any other state stops it and returns to frame 0,
            // so a reused row does not freeze on a middle frame.
            if (2 == item.audioState) {
                if (audioAnimation != null) {
                    audioAnimation.start();
                }
            } else {
                if (audioAnimation != null) {
                    audioAnimation.stop();
                    audioAnimation.selectDrawable(0);
                }
            }
            FileData fileData = FileDataUtils.createFileData(item.content);
            if (fileData != null && fileData.getDuration() != null) {
                // Divides by 1000 and rounds half up: 2600 gives 3.1, which truncates to 3, and
                // 2400 gives 2.9, which truncates to 2.
                int dur = (int) (fileData.getDuration().intValue() / 1000.0f + 0.5f);
                audioDurationView.setText(getResources().getString(R.string.str_im_audio_dur_format, dur));
                audioDurationView.setVisibility(VISIBLE);
            } else {
                audioDurationView.setText("");
                audioDurationView.setVisibility(GONE);
            }
        } else if (item.msgType == 7) {
            if (item.shareData != null) {
                if (!TextUtils.isEmpty(item.shareData.shareTitle)) {
                    shareTitleView.setText(item.shareData.shareTitle);
                } else {
                    shareTitleView.setText("");
                }
                // Media type 1 and unlisted types hide the flag; types 3 and 4 show the audio and
                // video flag images.
                if (item.shareData.shareMediaType == 1) {
                    shareFlagView.setVisibility(View.GONE);
                } else if (item.shareData.shareMediaType == 3) {
                    shareFlagView.setVisibility(View.VISIBLE);
                    shareFlagView.setImageResource(R.drawable.ic_im_share_audio_flag);
                } else if (item.shareData.shareMediaType == 4) {
                    shareFlagView.setImageResource(R.drawable.ic_im_share_video_flag);
                    shareFlagView.setVisibility(View.VISIBLE);
                } else {
                    shareFlagView.setVisibility(View.GONE);
                }
            }
            photoZone.setVisibility(View.GONE);
            audioZone.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            photoZone.setVisibility(View.GONE);
            audioZone.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap, as sent from placeholder and error callbacks, falls back to the default
     * avatar resource.
     */
    public void setAvatar(Bitmap srcBitmap) {
        if (avatarView == null) {
            return;
        }
        if (srcBitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(srcBitmap);
        }
    }

    /**
     * A null bitmap shows a flat grey fill instead.
     */
    public void setThumb(Bitmap srcBitmap) {
        if (thumbView == null) {
            return;
        }
        if (srcBitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            thumbView.setImageBitmap(srcBitmap);
        }
    }

    public void setShareThumb(Bitmap srcBitmap, IMShareV1.IMShareDataV1 shareData) {
        if (shareThumbView == null) {
            return;
        }
        if (srcBitmap == null) {
            setDefThumb(shareData);
        } else {
            shareThumbView.setImageBitmap(srcBitmap);
        }
    }

    /**
     * Picks a bundled default from shareType and shareMediaType; combinations of types 2 or 3 not
     * listed here set no image, and an unlisted shareType gets the grey fill.
     */
    private void setDefThumb(IMShareV1.IMShareDataV1 shareData) {
        if (shareData == null) {
            return;
        }
        if (shareData.shareType == 2) {
            if (shareData.shareMediaType == 0) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_timeline_def);
            } else if (shareData.shareMediaType == 5) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_growth_def);
            } else if (shareData.shareMediaType == 1) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_audio_def);
            }
        } else if (shareData.shareType == 3) {
            if (shareData.shareMediaType == 0) {
                shareThumbView.setImageResource(R.drawable.ic_im_share_community_def);
            }
        } else if (shareData.shareType == 0) {
            shareThumbView.setImageResource(R.drawable.ic_im_share_send_invite);
        } else {
            shareThumbView.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        }
    }

    /**
     * Placeholder and error both go through loadResult with a null bitmap, so the matched view
     * shows its default image.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int resId) {
        loadResult(null, resId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int resId) {
        loadResult(null, resId);
    }

    @Override
    public void loadResult(Bitmap srcBitmap, int resId) {
        // Stops at the first file item whose requestTag equals resId; avatar items go to the
        // avatar, everything else to the photo or share thumbnail depending on shareData.
        if (fileItems != null) {
            Iterator<FileItem> iterator = fileItems.iterator();
            while (iterator.hasNext()) {
                FileItem fileItem = iterator.next();
                if (fileItem != null && fileItem.requestTag == resId) {
                    if (fileItem.isAvatar) {
                        setAvatar(srcBitmap);
                    } else {
                        if (shareData == null) {
                            setThumb(srcBitmap);
                        } else {
                            setShareThumb(srcBitmap, shareData);
                        }
                    }
                    break;
                }
            }
        }
    }

    public interface OnCollectionOperListener {
        void onPhotoZoneClick(long msgId);

        void onAudioPlay(long msgId);

        void onToggleText(long msgId);

        void onQbb6Click(String content);
    }
}
