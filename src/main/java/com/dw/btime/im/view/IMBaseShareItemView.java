/*
 * Renders one chat row for a shared item: title, description, thumbnail, media flag, sender name
 * and avatar, and the send-state icons. setInfo fills the row from an ImMessageItem and stores
 * msgId, uid and localId, which the listeners wired in initViews pass to the OnMessageOpListener
 * when tapped. Images arrive later through the two SimpleITarget objects handed out by getAvatar
 * and getThumb. The thumb target reuses the shareData saved by the last setInfo, so a null bitmap
 * falls back to the matching default picture. initViews has to run before setInfo, because setInfo
 * dereferences the bound views without null checks.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.MonitorTextView;

public class IMBaseShareItemView extends RelativeLayout {
    protected ImageView mFlagIv;           //标识图标
    protected TextView mNameTv;           //对方姓名
    protected View mContentView;           //内容整体View
    protected ImageView mHeadIv;           //头像图标
    protected MonitorTextView mTitleTv;           //标题
    protected ImageView mThumb;          //缩略图
    protected MonitorTextView mDesTv;            //分享内容描述
    protected ImageView mFailedIv;         //发送失败图标
    protected ProgressBar mProgressBar;

    protected OnMessageOpListener mListener;
    //是否为客服或机器人
    protected boolean mIsService = false;

    /**
     * When true, the baby-age suffix is left off the sender name even if the room enables it; it
     * is read only during setInfo.
     */
    private boolean needHideBirth;

    public IMBaseShareItemView(Context context) {
        super(context);
    }

    public IMBaseShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseShareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Chat layouts use this class itself; subclasses bind their views on their own.
        if (getClass() == IMBaseShareItemView.class) {
            initViews();
        }
    }

    /**
     * Written by setInfo and read by the listeners only when an event fires, so a recycled row
     * always reports the message it was last bound to.
     */
    private long msgId;
    private long uid;
    private int localId;
    protected void initViews() {
        mFlagIv = findViewById(R.id.flag_iv);
        mNameTv = findViewById(R.id.name_tv);
        mContentView = findViewById(R.id.content_ll);
        mHeadIv = findViewById(R.id.head_iv);
        mTitleTv = findViewById(R.id.title_tv);
        mThumb = findViewById(R.id.thumb);
        mDesTv = findViewById(R.id.des_tv);

        // Every listener here checks mListener at event time, so setListener may be called before
        // or after initViews.
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onContentClick(7, msgId, null, false);
                }
            }
        });
        mContentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mListener != null){
                    mListener.onContentLongClick(msgId, uid);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        mHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onAvatarClick(uid);
                }
            }
        });
        mHeadIv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mListener != null){
                    mListener.onAvatarLongClick(uid);
                }
                return true;
            }
        });
        mFailedIv = findViewById(R.id.failed_iv);
        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // localId is used here instead of msgId, so resend can address a message that
                    // may not have a server id yet.
                    mListener.onResend(localId, false);
                }
            }
        });
        mProgressBar = findViewById(R.id.progressbar);
    }

    /**
     * A null item returns at once and leaves the previous binding in place. mIsService is reset
     * before the name logic, and the name logic runs before setAvatar(null), because setAvatar
     * reads mIsService.
     */
    public void setInfo(ImMessageItem item) {
        if (null == item) {
            return;
        }
        setProgressBarState(false);
        mIsService = false;
        msgId = item.mid;
        uid = item.uid;
        localId = item.localId;
        boolean isMine = false;

        // A message counts as mine when its uid equals the logged-in user's UID from the user
        // manager.
        if (item.uid == BTEngine.singleton().getUserMgr().getUID()) {
            isMine = true;
        }

        // Name rules: for other people's messages, convertType 2 shows the service label and marks
        // the row as service. Any other non-zero convertType shows the nickname. convertType 0, or
        // my own message, hides the name.
        if (item.convertType == 2 && !isMine) {
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(getResources().getString(R.string.str_im_service));
            mIsService = true;
        } else if (item.convertType != 0 && !isMine) {
            if (null != item.userItem) {
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    mNameTv.setVisibility(View.VISIBLE);
                    // The age suffix needs all three: the room setting equals 1, babyBirth is
                    // non-null, and needHideBirth is false.
                    boolean needShowBirth = (BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId)
                            == 1);
                    if (needShowBirth && item.userItem.babyBirth != null && !needHideBirth) {
                        String birthString = BTDateUtils.getBabyAgeInChatList(getContext(),
                                item.userItem.babyBirth, item.userItem.babyType);
                        String babyStr;
                        // An empty age string skips the format resource, so nothing extra is
                        // appended.
                        if (!TextUtils.isEmpty(birthString)) {
                            babyStr = getResources().getString(R.string.str_im_room_baby_birth, birthString);
                        } else {
                            babyStr = birthString;
                        }
                        String name = item.userItem.nickName + babyStr;
                        // Example: nickname "Ann" with a 5-char suffix gives nameLen 3 and allLen
                        // 8. Chars 0–3 take the name color and 3–8 the birth color. With no suffix
                        // the second span covers no characters.
                        int nameLen = item.userItem.nickName.length();
                        int allLen = name.length();
                        SpannableStringBuilder builder = new SpannableStringBuilder(name);
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)),
                                0, nameLen,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)),
                                nameLen, allLen,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNameTv.setText(builder);
                    } else {
                        mNameTv.setText(item.userItem.nickName);
                    }
                } else {
                    mNameTv.setVisibility(View.GONE);
                }
            } else {
                mNameTv.setVisibility(View.GONE);
            }
        } else {
            mNameTv.setVisibility(View.GONE);
        }
        // Shows the default or service avatar until avatarTarget delivers a loaded bitmap.
        setAvatar(null);

        // The default picture goes in first so the row never shows the previous item's thumbnail
        // while a load is pending. shareData is kept for thumbTarget.
        setDefThumb(item.shareData);
        shareData = item.shareData;
        if (null != item.shareData) {
            // Media type 3 shows the audio flag and 4 the video flag; every other value hides it.
            // After that, the useDefaultThumb check can still hide the flag.
            if (item.shareData.shareMediaType == 1) {
                mFlagIv.setVisibility(View.GONE);
            } else if (item.shareData.shareMediaType == 3) {
                mFlagIv.setVisibility(View.VISIBLE);
                mFlagIv.setImageResource(R.drawable.ic_im_share_audio_flag);
            } else if (item.shareData.shareMediaType == 4) {
                mFlagIv.setImageResource(R.drawable.ic_im_share_video_flag);
                mFlagIv.setVisibility(View.VISIBLE);
            } else {
                mFlagIv.setVisibility(View.GONE);
            }
            if (ImMgr.useDefaultThumb(item.shareData.shareType)) {
                mFlagIv.setVisibility(View.GONE);
            }

            // Empty titles and descriptions are cleared to "" so a recycled row does not keep the
            // text of an earlier item.
            if (!TextUtils.isEmpty(item.shareData.shareTitle)) {
                mTitleTv.setBTTextSmall(item.shareData.shareTitle);
            } else {
                mTitleTv.setText("");
            }

            if (!TextUtils.isEmpty(item.shareData.shareDescription)) {
                mDesTv.setBTTextSmall(item.shareData.shareDescription);
            } else {
                mDesTv.setText("");
            }
        }
        // Being in the failed list, or status 0, shows the progress bar. Otherwise status 1 or 2
        // hides both indicators, and any other status shows the failed icon. Example: status 3
        // outside the failed list shows the failed icon.
        if (!item.isInFailedList && item.status != 0) {
            if (item.status != 1 && item.status != 2) {
                mFailedIv.setVisibility(View.VISIBLE);
                setProgressBarState(false);
            } else {
                mFailedIv.setVisibility(View.INVISIBLE);
                setProgressBarState(false);
            }
        } else {
            mFailedIv.setVisibility(View.INVISIBLE);
            setProgressBarState(true);
        }
    }

    public void setListener(OnMessageOpListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A null bitmap, such as a failed load, restores the default picture chosen for the given
     * shareData.
     */
    public void setThumb(Bitmap thumb, IMShareV1.IMShareDataV1 _1shareData) {
        if (null == mThumb) {
            return;
        }
        if (thumb == null) {
            setDefThumb(_1shareData);
        } else {
            mThumb.setImageBitmap(thumb);
        }
    }

    /**
     * The service icon takes priority: while mIsService is true, a loaded bitmap is ignored.
     */
    public void setAvatar(Bitmap avatar) {
        if (null == mHeadIv) {
            return;
        }
        if (mIsService) {
            mHeadIv.setImageResource(R.drawable.ic_im_avatar_service);
        } else {
            if (avatar == null) {
                mHeadIv.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                mHeadIv.setImageBitmap(avatar);
            }
        }
    }

    /**
     * The default is chosen by shareType, and by shareMediaType for types 2 and 9. Example: type 9
     * with media 1 gives the audio default, and type 9 with media 4 gives the praise default. A
     * null shareData gives a plain light-gray drawable, and unlisted types give the timeline
     * default.
     */
    public void setDefThumb(IMShareV1.IMShareDataV1 shareData) {
        if (shareData == null) {
            mThumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else if (shareData.shareType == 2) {
            if (shareData.shareMediaType == 0) {
                mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
            } else if (shareData.shareMediaType == 5) {
                mThumb.setImageResource(R.drawable.ic_im_share_growth_def);
            } else if (shareData.shareMediaType == 1) {
                mThumb.setImageResource(R.drawable.ic_im_share_audio_def);
            } else {
                mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
            }
        } else if (shareData.shareType == 3) {
            mThumb.setImageResource(R.drawable.ic_im_share_community_def);
        } else if (shareData.shareType == 0) {
            mThumb.setImageResource(R.drawable.ic_im_share_send_invite);
        } else if (shareData.shareType == 8) {
            mThumb.setImageResource(R.drawable.ic_im_share_notice_def);
        } else if (shareData.shareType == 9) {
            if (shareData.shareMediaType == 1) {
                mThumb.setImageResource(R.drawable.ic_im_share_audio_def);
            } else {
                mThumb.setImageResource(R.drawable.ic_im_share_praise_def);
            }
        } else if (shareData.shareType == 10) {
            mThumb.setImageResource(R.drawable.ic_im_share_homework_def);
        } else {
            mThumb.setImageResource(R.drawable.ic_im_share_timeline_def);
        }
    }

    /**
     * Uses INVISIBLE, so the bar keeps its layout space while hidden.
     */
    private void setProgressBarState(boolean state) {
        if (null == mProgressBar) {
            return;
        }
        mProgressBar.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Last share data bound by setInfo; thumbTarget reads it when a load finishes, to choose a
     * default.
     */
    private IMShareV1.IMShareDataV1 shareData;
    /**
     * The load status is ignored; every result, including null, goes through setAvatar.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int status) {
            onAvatarLoaded(resource, status);
        }
        public void onAvatarLoaded(Bitmap bitmap, int status) {
            setAvatar(bitmap);
        }
    };
    /**
     * Like avatarTarget, but routes through setThumb, so a null result restores the default
     * thumbnail.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap resource, int status) {
            onThumbLoaded(resource, status);
        }

        public void onThumbLoaded(Bitmap bitmap, int status) {
            setThumb(bitmap, shareData);
        }
    };

    /**
     * Takes effect on the next setInfo call; the name already shown is not rebuilt.
     */
    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * The same target instance is returned on every call.
     */
    public ITarget getAvatar() {
        return avatarTarget;
    }

    public ITarget getThumb() {
        return thumbTarget;
    }
}
