/*
 * Shows one chat message row: an avatar, an optional sender name line, the message text and a
 * resend marker, and passes user gestures on to an OnMessageOpListener. onFinishInflate finds the
 * child views and installs handlers that read uid, messageId and localId as set by the latest
 * setInfo call, so a row's gestures only refer to a message once it has been bound. setInfo also
 * sets the service flag, which setAvatar checks before any bitmap. As an ITarget<Bitmap>, the
 * loader's placeholder, error and result callbacks all end in setAvatar.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorTextView;

public class ImAnswerItemView extends RelativeLayout implements ITarget<Bitmap>{
    private OnMessageOpListener listener;
    private long uid;
    private long messageId;
    private int localId;
    private ImageView avatarView;
    private MonitorTextView contentView;
    private ImageView failedView;
    private TextView nameView;
    /**
     * When true, the baby-age suffix is never added to the name line, even if the room allows it.
     */
    private boolean needHideBirth;
    /**
     * True only while the bound message is a service message from another user; it makes setAvatar
     * show the service icon instead of any loaded bitmap.
     */
    private boolean service = false;

    public ImAnswerItemView(Context context) {
        super(context);
    }

    public ImAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImAnswerItemView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain these ids; the casts assume content_tv is a
        // MonitorTextView.
        avatarView = (ImageView) findViewById(R.id.head_iv);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        nameView = (TextView) findViewById(R.id.name_tv);
        failedView = (ImageView) findViewById(R.id.failed_iv);
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Resend is keyed by the local id, which a message has before the server
                    // assigns messageId.
                    listener.onResend(localId, false);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onContentLongClick(messageId, uid);
                }
                // Returning true consumes the long press, so no click is delivered for the same
                // gesture.
                return true;
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onAvatarLongClick(uid);
                }
                return true;
            }
        });
    }

    public void setInfo(ImMessageItem item, BTMovementMethod movementMethod) {
        if (item == null)
            return;
        // Clears any bitmap left from an earlier binding of this reused view before the loader
        // delivers a new one.
        setAvatar(null);
        // Reset before the branches below, because only a convertType 2 message from another user
        // sets it again.
        service = false;
        uid = item.uid;
        messageId = item.mid;
        localId = item.localId;
        if (!TextUtils.isEmpty(item.content)) {
            // The content is treated as HTML, and its link spans are then swapped for the app's
            // own URL spans.
            contentView.setBTText(Html.fromHtml(item.content));
            IMUtils.replaceWithBTURLSpan(contentView);
        }else{
            // Clears text left from an earlier binding when the new message has no content.
            contentView.setText("");
        }
        contentView.setMovementMethod(movementMethod);
        boolean isMine = item.uid == BTEngine.singleton().getUserMgr().getUID();
        // Three cases: convertType 2 from someone else shows the fixed service name; any other
        // non-zero convertType from someone else shows the nickname; convertType 0 or an own
        // message hides the name. For example, convertType 1 from uid 5 when the current user is 7
        // takes the second branch.
        if(item.convertType == 2 && !isMine){
            nameView.setVisibility(VISIBLE);
            nameView.setText(this.getResources().getString(R.string.str_im_service));
            service = true;
        }else if(item.convertType != 0 && !isMine) {
            if (item.userItem != null) {
                if(item.userItem.avatarItem != null){
                    // The avatar size is written onto the shared avatar FileItem so the image
                    // request uses the chat avatar dimensions.
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                    item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                }
                if (!TextUtils.isEmpty(item.userItem.nickName)) {
                    nameView.setVisibility(VISIBLE);
                    // The room setting must equal exactly 1 for the baby age to be shown.
                    boolean show = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
                    if(show && item.userItem.babyBirth != null && !needHideBirth){
                        String babyAge = BTDateUtils.getBabyAgeInChatList(getContext(), item.userItem.babyBirth, item.userItem.babyType);
                        if(!TextUtils.isEmpty(babyAge)) {
                            // The format string is only applied to a non-empty age, so an empty
                            // age leaves the name alone and the second span covers an empty range.
                            babyAge = getResources().getString(R.string.str_im_room_baby_birth, babyAge);
                        }
                        String babyInfo = item.userItem.nickName + babyAge;
                        // Worked case: nickname "Ann" plus a 5-character suffix gives nickEnd 3
                        // and end 8, so the name colour covers [0,3) and the birth colour covers
                        // [3,8).
                        int nickEnd = item.userItem.nickName.length();
                        int end = babyInfo.length();
                        SpannableStringBuilder style = new SpannableStringBuilder(babyInfo);
                        //设置文字颜色
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_name)), 0,
                                nickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.im_chat_nameinfo_baby_birth)), nickEnd,
                                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameView.setText(style);
                    }else {
                        nameView.setText(item.userItem.nickName);
                    }
                } else {
                    nameView.setVisibility(GONE);
                }
            } else {
                nameView.setVisibility(GONE);
            }
        }else{
            nameView.setVisibility(GONE);
            if(item.userItem != null && item.userItem.avatarItem != null) {
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
            }
        }
        // The resend marker appears only when status is 3 and the message is not already in the
        // failed list.
        if(item.isInFailedList || item.status != 3) {
            failedView.setVisibility(GONE);
        }else{
            failedView.setVisibility(VISIBLE);
        }
    }

    public void setListener(OnMessageOpListener listener){
        this.listener = listener;
    }

    /**
     * Does nothing before inflation has found avatarView. A null bitmap falls back to the default
     * relative icon.
     */
    public void setAvatar(Bitmap avatar) {
        if (avatarView == null)
            return;
        if(service){
            avatarView.setImageResource(R.drawable.ic_im_avatar_service);
        }else {
            if (avatar == null) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageBitmap(avatar);
            }
        }
    }

    public void setNeedHideBirth(boolean needHideBirth) {
        this.needHideBirth = needHideBirth;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int errorResId) {
        loadResult(null, errorResId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int viewWidth) {
        loadResult(null, viewWidth);
    }

    @Override
    public void loadResult(Bitmap resource, int viewWidth) {
        setAvatar(resource);
    }
}
