/*
 * Renders one chat row for a text message: content with tappable links, sender name with an
 * optional baby age, avatar, and send state. setInfo binds an ImMessageItem and stores mMsgId,
 * mUid and mLocalId, which the listeners from initViews read when an event fires. The view is
 * itself an ITarget<Bitmap>, so an image loader delivers the avatar through loadResult;
 * placeholder and error both map to null, which shows the default avatar. initViews does not bind
 * mProgressBar, so setProgressBarState does nothing unless a subclass assigns it.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorTextView;

public class IMBaseTextItemView extends RelativeLayout implements ITarget<Bitmap> {
    protected MonitorTextView mContentTv;   //聊天内容
    protected ImageView mUserAvatar;    //自己或对方头像
    protected TextView mNameTv;
    protected ImageView mFailedIv;
    protected ProgressBar mProgressBar;

    //消息的id
    protected long mMsgId;
    //发信人的id
    protected long mUid;
    //对应“正在发送”消息的id
    protected int mLocalId;

    protected OnMessageOpListener mListener;

    //是否为客服或机器人
    protected boolean mIsService = false;

    /**
     * Suppresses the baby-age suffix during setInfo even when the room enables it.
     */
    private boolean needHideBirth;
    
    public IMBaseTextItemView(Context context) {
        super(context);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBaseTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Chat layouts use this class itself; subclasses bind their views on their own.
        if (getClass() == IMBaseTextItemView.class) {
            initViews();
        }
    }

    public void setListener(OnMessageOpListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The listeners capture no values and read the fields at event time, so a recycled row reports
     * its current message.
     */
    protected void initViews() {
        mUserAvatar = findViewById(R.id.head_iv);
        mContentTv = findViewById(R.id.content_tv);
        mNameTv = findViewById(R.id.name_tv);
        mFailedIv = findViewById(R.id.failed_iv);

        mFailedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onResend(mLocalId, false);
                }
            }
        });

        mContentTv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    mListener.onContentLongClick(mMsgId, mUid);
                }
                // Returning true consumes the long press, so no click or link tap fires after it.
                return true;
            }
        });

        mUserAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAvatarClick(mUid);
                }
            }
        });

        mUserAvatar.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    mListener.onAvatarLongClick(mUid);
                }

                return true;
            }
        });
    }

    /**
     * Uses GONE, so a hidden bar frees its layout space.
     */
    protected void setProgressBarState(boolean shouldShow ) {
        if (null == mProgressBar) {
            return;
        }
        mProgressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Unlike setInfo, empty or null content leaves the old text, and no links are added.
     */
    public void setContent(String content) {
        if (null == mContentTv) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            mContentTv.setBTText(content);
        }
    }

    /**
     * A null item returns without changing the row. mIsService is reset before the name logic,
     * which must run before setAvatar(null) because setAvatar reads it.
     */
    public void setInfo(ImMessageItem item) {
        if (null == item) {
            return;
        }
        setProgressBarState(false);
        mIsService = false;

        mUid = item.uid;
        mMsgId = item.mid;
        mLocalId = item.localId;

        // The Linkify passes run in a fixed order: email, web URL, phone, then IP. Only the URL
        // pass has a match filter. Empty content skips all of them and clears the old text.
        if (!TextUtils.isEmpty(item.content)) {
            mContentTv.setBTText(item.content);
            Linkify.addLinks(mContentTv, RegexUtils.EMAIL_ADDRESS, null, null, null);
            //过滤中文
            Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
                public final boolean acceptMatch(CharSequence s, int start, int end) {
                    String url = s.subSequence(start, end).toString();
                    return !RegexUtils.isContainChinese(url);
                }
            };
            Linkify.addLinks(mContentTv, RegexUtils.WEB_URL, null, matchFilter, null);
            Linkify.addLinks(mContentTv, RegexUtils.PHONE, null, null, null);
            Linkify.addLinks(mContentTv, RegexUtils.IP_ADDRESS, null, null, null);
            // The movement method makes the spans respond to taps, and the transparent highlight
            // removes the press tint. replaceWithBTClickableSpan runs last so it sees every span
            // the passes above added.
            BTMovementMethod m = BTMovementMethod.getInstance();
            mContentTv.setMovementMethod(m);
            mContentTv.setHighlightColor(Color.TRANSPARENT);
            IMUtils.replaceWithBTClickableSpan(mContentTv);
        } else {
            mContentTv.setText("");
        }
        
        boolean isMine = false;

        if (item.uid == BTEngine.singleton().getUserMgr().getUID()) {
            isMine = true;
        }

        // Name rules: for other people's messages, convertType 2 shows the service label and marks
        // the row as service. Other non-zero values show the nickname. convertType 0, or my own
        // message, hides the name.
        if (item.convertType == 2 && !isMine) {
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(getResources().getString(R.string.str_im_service));
            mIsService = true;
        } else if (item.convertType != 0 && !isMine) {
            if (null != item.userItem) {
                // Writes the avatar dimension resources into the item's avatarItem as displayWidth
                // and displayHeight in pixels. This happens here and in the hidden-name branch,
                // but not for the service branch.
                if (null != item.userItem.avatarItem) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    mNameTv.setVisibility(View.VISIBLE);
                    boolean needShowBirth = (BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId)
                            == 1);
                    // The suffix needs the room setting to equal 1, a non-null babyBirth, and
                    // needHideBirth false.
                    if (needShowBirth && item.userItem.babyBirth != null && !needHideBirth) {
                        String birthString = BTDateUtils.getBabyAgeInChatList(getContext(),
                                item.userItem.babyBirth, item.userItem.babyType);
                        String babyStr;
                        if (!TextUtils.isEmpty(birthString)) {
                            babyStr = getResources().getString(R.string.str_im_room_baby_birth, birthString);
                        } else {
                            babyStr = birthString;
                        }
                        String name = item.userItem.nickName + babyStr;
                        // Example: nickname "Ann" plus a 5-char suffix gives spans 0–3 for the
                        // name color and 3–8 for the age color. An empty suffix leaves the second
                        // span with no characters.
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
            if (null != item.userItem && null != item.userItem.avatarItem) {
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
            }
        }
        // Shows the default or service avatar until loadResult delivers a bitmap.
        setAvatar(null);

        // Only status 3 outside the failed list shows the failed icon. Everything else hides it
        // and shows progress unless status is 2. Example: status 1 shows progress; status 3 inside
        // the failed list also shows progress.
        if (!item.isInFailedList && item.status == 3) {
            //发送失败
            setProgressBarState(false);
            mFailedIv.setVisibility(View.VISIBLE);
        } else {
            mFailedIv.setVisibility(View.GONE);
            if (item.status != 2) {
                setProgressBarState(true);
            } else {
                setProgressBarState(false);
            }
        }
    }
    
    public void setAvatar(Bitmap avatar) {
        if (null == mUserAvatar) {
            return;
        }

        // The service icon wins over any bitmap while mIsService is true.
        if (mIsService) {
            mUserAvatar.setImageResource(R.drawable.ic_im_avatar_service);
        } else {
            if (avatar == null) {
                mUserAvatar.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                mUserAvatar.setImageBitmap(avatar);
            }

        }
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    /**
     * Placeholders are not drawn; a null result shows the default avatar instead.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int status) {
        loadResult(null, status);
    }

    @Override
    public void loadError(Drawable placeholderDrawable, int status) {
        // A failed load also shows the default avatar; the placeholder drawable passed in is
        // unused.
        loadResult(null, status);
    }

    @Override
    public void loadResult(Bitmap resource, int status) {
        setAvatar(resource);
    }
}
