/*
 * List row view for a received class notice, bound to a ClassDynamicNoticeReceiveItem.
 * onFinishInflate finds the child views and wires the avatar click. setInfo copies the item's ids
 * into the view's fields and chooses between a thumbnail and the description text. The image
 * loader delivers the thumbnail bitmap through the target returned by getThumb, which forwards it
 * to setThumb.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

public class ClassDynamicNoticeReceivedItemView extends DynamicListBaseItemView{

    private ImageView photoIv;
    private MonitorTextView desTv;

    /**
     * Ignores the error code and passes the result straight to setThumb, so a failed load with a
     * null bitmap shows the fallback color.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int errorCode) {
            applyThumb(result, errorCode);
        }

        public void applyThumb(Bitmap result, int errCode) {
            setThumb(result);
        }
    };

    public ClassDynamicNoticeReceivedItemView(Context context) {
        super(context);
    }

    public ClassDynamicNoticeReceivedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);

        // Reports the owner id, teacher flag and mSid from the last bound item to the listener, if
        // one is set.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAvatarClickListener != null){
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });

        mDivLine = (ImageView) findViewById(R.id.div);

        photoIv = (ImageView) findViewById(R.id.photo);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public void setInfo(ClassDynamicNoticeReceiveItem item){
        if(item != null){
            mActId = item.actId;
            mCid = item.cid;
            mOwnerId = item.ownId;
            // receiveType 1 marks the owner as a teacher.
            mIsTeacher = item.receiveType == 1;

            if(item.needDiv){
                mDivLine.setVisibility(VISIBLE);
            }else{
                mDivLine.setVisibility(GONE);
            }

            // When the item has any media, the photo is shown and the description is hidden.
            // Otherwise the description appears only if it is non-empty, and it is cleared when
            // empty so a reused row shows no old text.
            if(item.fileItemList != null && !item.fileItemList.isEmpty()){
                desTv.setVisibility(GONE);
                photoIv.setVisibility(VISIBLE);
            }else{
                photoIv.setVisibility(GONE);
                if(!TextUtils.isEmpty(item.des)){
                    desTv.setBTText(item.des);
                    desTv.setVisibility(VISIBLE);
                }else{
                    desTv.setBTText("");
                    desTv.setVisibility(GONE);
                }
            }

            String name = item.title;
            if(!TextUtils.isEmpty(name)){
                // The title is the sender name followed by a fixed resource suffix; an empty name
                // blanks the title instead of showing the suffix alone.
                mTitleTv.setBTText(name + getResources().getString(R.string.str_class_dynamic_notice_receive));
            }else{
                mTitleTv.setBTText("");
            }

            // The creation time is turned into a relative span and inserted into a format string.
            CharSequence span = Common.getTimeSpan(getContext(), item.createtime);
            String time = getContext().getString(R.string.str_add_relationship_visit_time, span);
            mTimeTv.setText(time);
            mTimeTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing before inflation has found photoIv. A null bitmap draws a solid color, so an
     * old image is not left in place.
     */
    public void setThumb(Bitmap bitmap) {
        if(photoIv == null){
            return;
        }
        if (bitmap == null) {
            photoIv.setImageDrawable(new ColorDrawable(
                    0xFFEEEEEE));
        } else {
            photoIv.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

}
