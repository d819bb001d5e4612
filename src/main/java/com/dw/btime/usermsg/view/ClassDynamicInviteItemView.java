/*
 * Renders invite and exchange rows of the class dynamic list from three models:
 * ClassDynamicTeacherItem, ClassDynamicParentItem and ClassDynamicExchangeItem. After inflation it
 * binds the shared base views and sends avatar taps to the avatar listener with mOwnerId,
 * mIsTeacher and mSid. Each setInfo overload therefore sets the fields the tap will use. Each
 * overload also toggles the divider, sets the title text and shows a relative time built from
 * createtime by Common.getDynamicTimeSpan.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

public class ClassDynamicInviteItemView extends DynamicListBaseItemView {
    public ClassDynamicInviteItemView(Context context) {
        super(context);
    }

    public ClassDynamicInviteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivLine = (ImageView) findViewById(R.id.div);
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);

        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAvatarClickListener != null)
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
            }
        });
    }

    public void setInfo(ClassDynamicTeacherItem info) {
        if(info != null) {
            mIsTeacher = true;
            if(info.needDiv) {
                mDivLine.setVisibility(View.VISIBLE);
            } else {
                mDivLine.setVisibility(View.GONE);
            }
            // When the current user owns the item, the avatar tap targets the inviter instead.
            // Example: ownId equals the logged-in UID 5 and inviterUid is 8, so mOwnerId becomes
            // 8.
            mOwnerId = info.ownId == BTEngine.singleton().getUserMgr().getUID() ? info.inviterUid : info.ownId;
            String title = "";
            StringBuffer stringBuffer = new StringBuffer(title);
            // The invite prefix appears only when someone other than the current user is the
            // inviter and the inviter name is non-empty. It is the inviter name, a space and the
            // invite string, followed directly by the owner name and the title, with no separator
            // added.
            if(info.inviterUid != BTEngine.singleton().getUserMgr().getUID() && !TextUtils.isEmpty(info.inviterName)) {
                stringBuffer.append(info.inviterName + " " + getContext().getString(R.string.str_lit_class_invite_teacher_invite));
            }
            if(!TextUtils.isEmpty(info.ownerName)) {
                stringBuffer.append(info.ownerName);
            }
            if(!TextUtils.isEmpty(info.title)) {
                stringBuffer.append(info.title);
            }
            if(mTitleTv != null) {
                mTitleTv.setBTText(stringBuffer.toString());
            }

            if(mTimeTv != null) {
                CharSequence dynamicDes = Common.getDynamicTimeSpan(getContext(), info.createtime);
                String timeDes = getContext().getString(R.string.str_add_relationship_visit_time, dynamicDes);
                mTimeTv.setText(timeDes);
                mTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same title rules as the teacher overload, but mOwnerId is always the item's ownId and
     * mIsTeacher is false, so avatar taps report the parent along with its sid.
     */
    public void setInfo(ClassDynamicParentItem info) {
        if(info != null) {
            mIsTeacher = false;
            // sid is taken from the parent when it has one. Otherwise it is cleared.
            if(info.parent != null && info.parent.getSid() != null) {
                mSid = info.parent.getSid();
            } else {
                mSid = 0;
            }
            if(info.needDiv) {
                mDivLine.setVisibility(View.VISIBLE);
            } else {
                mDivLine.setVisibility(View.GONE);
            }
            mOwnerId = info.ownId;
            String title = "";
            StringBuffer stringBuffer = new StringBuffer(title);
            if(info.inviterUid != BTEngine.singleton().getUserMgr().getUID() && !TextUtils.isEmpty(info.inviterName)) {
                stringBuffer.append(info.inviterName + " " + getContext().getString(R.string.str_lit_class_invite_teacher_invite));
            }
            if(!TextUtils.isEmpty(info.ownerName)) {
                stringBuffer.append(info.ownerName);
            }
            if(!TextUtils.isEmpty(info.title)) {
                stringBuffer.append(info.title);
            }
            if(mTitleTv != null) {
                mTitleTv.setBTText(stringBuffer.toString());
            }

            if(mTimeTv != null) {
                CharSequence dynamicDes = Common.getDynamicTimeSpan(getContext(), info.createtime);
                String timeDes = getContext().getString(R.string.str_add_relationship_visit_time, dynamicDes);
                mTimeTv.setText(timeDes);
                mTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exchange rows use the model's title unchanged, with no inviter prefix; mIsTeacher and mSid
     * are not touched here.
     */
    public void setInfo(ClassDynamicExchangeItem info) {
        if(info != null) {
            if(info.needDiv) {
                mDivLine.setVisibility(View.VISIBLE);
            } else {
                mDivLine.setVisibility(View.GONE);
            }
            mOwnerId = info.ownId;
            if(mTitleTv != null) {
                mTitleTv.setBTText(info.title);
            }

            if(mTimeTv != null) {
                CharSequence dynamicDes = Common.getDynamicTimeSpan(getContext(), info.createtime);
                String timeDes = getContext().getString(R.string.str_add_relationship_visit_time, dynamicDes);
                mTimeTv.setText(timeDes);
                mTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
