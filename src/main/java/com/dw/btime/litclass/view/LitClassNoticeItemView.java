/*
 * Binds one entry of the class notice and homework list. It shows the author's name, avatar and a
 * relative time, a description or default text, a media preview with a video or audio badge, and
 * status details that depend on typeAct and on whether the viewer is a teacher. All child views
 * are found in onFinishInflate, so binding needs an XML-inflated instance. The avatar and preview
 * bitmaps arrive through two SimpleITarget adapters returned by getAvatar and getThumb. They
 * forward to setAvatar and setThumb, and each falls back to a default when given null. setInfo
 * also writes the avatar's display size into the item's FileItem, so a later avatar request built
 * from that item can use it.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;

public class LitClassNoticeItemView extends LinearLayout {
    private ImageView avatar;
    private MonitorTextView nameTv;
    private ImageView redCount;
    private MonitorTextView contentTv;
    private MonitorTextView timeTv;
    private View photoZone;
    private ImageView thumb;
    private ImageView flagIv;
    private MonitorTextView receivedTv;
    private MonitorTextView completeTv;
    private MonitorTextView meTv;
    private View remarkLayout;
    private BTRatingBar rateBar;
    private MonitorTextView rateDesTv;

    public LitClassNoticeItemView(Context context) {
        super(context);
    }

    public LitClassNoticeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassNoticeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);
        nameTv = (MonitorTextView) findViewById(R.id.name_tv);
        redCount = (ImageView) findViewById(R.id.red_count);
        contentTv = (MonitorTextView) findViewById(R.id.content_tv);
        timeTv = (MonitorTextView) findViewById(R.id.time_tv);
        photoZone = findViewById(R.id.photo_zone);
        thumb = (ImageView) findViewById(R.id.thumb);
        flagIv = (ImageView) findViewById(R.id.flag_iv);
        receivedTv = (MonitorTextView) findViewById(R.id.received_tv);
        completeTv = (MonitorTextView) findViewById(R.id.complete_tv);
        meTv = (MonitorTextView) findViewById(R.id.me_tv);
        remarkLayout = findViewById(R.id.remark_ll);
        rateBar = (BTRatingBar) findViewById(R.id.rate_bar);
        rateDesTv = (MonitorTextView) findViewById(R.id.tv_rate_des);
    }

    public void setInfo(LitActivityItem litData, boolean isTeacher ,int typeAct) {
        if (litData != null) {
            // The "me" label appears only when the entry's owner id equals the signed-in user's
            // uid.
            if (litData.ownerId == BTEngine.singleton().getUserMgr().getUID()) {
                meTv.setVisibility(VISIBLE);
            } else {
                meTv.setVisibility(GONE);
            }
            if (litData.avatarItem != null) {
                // Unlike the member rows, this always overwrites the avatar FileItem's display
                // size with the list dimensions, even when a size is already set.
                litData.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_width);
                litData.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_height);
            }
            if (!TextUtils.isEmpty(litData.ownerName)) {
                nameTv.setBTText(litData.ownerName);
            } else {
                nameTv.setText("");
            }
            // createTime is treated as epoch milliseconds and turned into a relative time text by
            // Common.getTimeSpan.
            CharSequence span = Common.getTimeSpan(getContext(), new Date(litData.createTime));
            if (!TextUtils.isEmpty(span)) {
                timeTv.setText(span);
            } else {
                timeTv.setText("");
            }
            // A non-empty description always wins. Otherwise typeAct 1 and typeAct 3 each get
            // their own fixed publish text, and any other type hides the content line.
            if (!TextUtils.isEmpty(litData.des)) {
                contentTv.setVisibility(VISIBLE);
                contentTv.setText(litData.des);
            } else if (typeAct == 1) {
                contentTv.setVisibility(VISIBLE);
                contentTv.setText(R.string.str_lit_home_notice_publish);
            } else if (typeAct == 3) {
                contentTv.setVisibility(VISIBLE);
                contentTv.setText(R.string.str_lit_home_work_publish);
            } else {
                contentTv.setVisibility(GONE);
                contentTv.setText("");
            }

            // With attached files, the badge comes from the item's own actType, not from the
            // typeAct argument. actType 1 gets the video flag; otherwise an audio flag appears
            // only when audioData is present.
            if (litData.fileItemList != null && !litData.fileItemList.isEmpty()) {
                if (litData.actType == 1) {
                    flagIv.setVisibility(VISIBLE);
                    flagIv.setImageResource(R.drawable.ic_lit_notice_list_video_flag);
                } else {
                    if (litData.audioData != null) {
                        flagIv.setVisibility(VISIBLE);
                        flagIv.setImageResource(R.drawable.ic_lit_notice_list_audio_flag);
                    } else {
                        flagIv.setVisibility(GONE);
                    }
                }
                photoZone.setVisibility(VISIBLE);
            } else {
                // Without files but with audio, the preview still shows, using an audio background
                // badge over a solid beige thumb. With neither, the whole preview zone is hidden.
                if (litData.audioData != null) {
                    flagIv.setVisibility(VISIBLE);
                    flagIv.setImageResource(R.drawable.ic_lit_notice_list_audio_bg);
                    thumb.setImageDrawable(new ColorDrawable(0xfff6f1eb));
                    photoZone.setVisibility(VISIBLE);
                } else {
                    photoZone.setVisibility(GONE);
                }
            }

            // Both views start hidden on every bind, so only the branches below can turn them on
            // for this item.
            completeTv.setVisibility(GONE);
            remarkLayout.setVisibility(GONE);
            // typeAct 1 uses notistatus for the teacher's unread marker and shows a received/all
            // count to others. Every other type uses readStatus and also handles completion and
            // remarks.
            if (typeAct == 1) {
                if (isTeacher) {
                    if (litData.notistatus == 0) {
                        redCount.setVisibility(GONE);
                    } else {
                        redCount.setVisibility(VISIBLE);
                    }

                    receivedTv.setVisibility(GONE);
                } else {
                    redCount.setVisibility(GONE);
                    // The received line appears only when allNum is positive, and it is formatted
                    // from receivedNum and allNum.
                    if (litData.allNum > 0) {
                        receivedTv.setVisibility(VISIBLE);
                        receivedTv.setText(getResources().getString(R.string.str_lit_notice_received_format, litData.receivedNum, litData.allNum));
                    } else {
                        receivedTv.setVisibility(GONE);
                    }
                }
            } else {
                if (isTeacher) {
                    if (litData.readStatus == 0) {
                        redCount.setVisibility(GONE);
                    } else {
                        redCount.setVisibility(VISIBLE);
                    }

                    // The complete label can show only while endTime, in epoch milliseconds, is
                    // not yet in the past and completeStatus is 1.
                    if (!(litData.endTime < System.currentTimeMillis())) {
                        if (litData.completeStatus == 1) {
                            completeTv.setVisibility(VISIBLE);
                        }
                    }

                    receivedTv.setVisibility(GONE);

                    // The remark block appears only when remark data exists. A null rate shows
                    // zero stars, and a missing description clears the text.
                    if (litData.remarkData != null) {
                        remarkLayout.setVisibility(VISIBLE);
                        if (litData.remarkData.getRate() != null) {
                            rateBar.setStar(litData.remarkData.getRate());
                        } else {
                            rateBar.setStar(0);
                        }

                        if (!TextUtils.isEmpty(litData.remarkData.getRateDes())) {
                            rateDesTv.setText(litData.remarkData.getRateDes());
                        } else {
                            rateDesTv.setText("");
                        }
                    }
                } else {
                    redCount.setVisibility(GONE);
                    if (litData.allNum > 0) {
                        receivedTv.setVisibility(VISIBLE);
                        // When submitType is 1, the format receives four values in this order:
                        // completedNum, allNum, remarkNum, completedNum. Any other submitType uses
                        // the two-value format with completedNum and allNum.
                        if (litData.submitType == 1) {
                            receivedTv.setText(getResources().getString(R.string.str_lit_work_received_format, litData.completedNum, litData.allNum, litData.remarkNum, litData.completedNum));
                        } else {
                            receivedTv.setText(getResources().getString(R.string.str_lit_work_received_format1, litData.completedNum, litData.allNum));
                        }
                    } else {
                        receivedTv.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns the same adapter instance on every call, so every request made through it lands in
     * this view's avatar.
     */
    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    /**
     * Only loadResult is overridden here. Placeholder and error callbacks get whatever
     * SimpleITarget does by default.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap image, int defRid) {
            onAvatarLoaded(image, defRid);
        }

        public void onAvatarLoaded(Bitmap bitmap, int defRid) {
            setAvatar(bitmap);
        }
    };

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap image, int defRid) {
            onThumbLoaded(image, defRid);
        }

        public void onThumbLoaded(Bitmap bitmap, int defRid) {
            setThumb(bitmap);
        }
    };

    public void setAvatar(Bitmap bitmap) {
        if (avatar == null) {
            return;
        }
        // A null bitmap shows the default relative avatar drawable.
        if (bitmap == null) {
            avatar.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatar.setImageBitmap(bitmap);
        }
    }

    public void setThumb(Bitmap image) {
        if (thumb == null) {
            return;
        }

        // A null image shows a flat light grey fill, the same color used for empty thumbnails in
        // the notice image strip.
        if (image == null) {
            thumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumb.setImageBitmap(image);
        }
    }

}
