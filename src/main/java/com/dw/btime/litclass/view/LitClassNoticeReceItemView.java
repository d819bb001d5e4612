/*
 * Renders one row in a notice's received list for a student: avatar, name, a relative line or a
 * homework remark status, and a time. On a homework entry, a tap can ask the owner to remark on
 * that student. Unlike the other list rows, it inflates its own layout in the constructor, so it
 * is created in code through the single-argument constructor. setInfo stores the owner flag, the
 * remarkable flag and the student id, and the root click listener reads those three values later.
 * Image-loader placeholder, error and result callbacks all end in setAvatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

public class LitClassNoticeReceItemView extends LinearLayout implements ITarget<Bitmap> {
    private Context context;
    private View root;
    private ImageView avatar;
    private MonitorTextView studentNameTv;
    private MonitorTextView relativeTv;
    private MonitorTextView timeTv;
    private MonitorTextView remarkStatusTv;
    private View relativeView;

    private OnRemarkClickListener remarkListener;
    /**
     * Fallback avatar size from the select-baby dimensions. Set in the constructor before
     * inflation, so it is ready for the first setInfo.
     */
    private int avatarWidth;
    private int avatarHeight;
    /**
     * These three fields hold state from the last setInfo, and the root click listener reads them
     * when a tap occurs.
     */
    private boolean remarkable;
    private long studentId;
    private boolean actOwner;

    public void setRemarkListener(OnRemarkClickListener remarkListener) {
        this.remarkListener = remarkListener;
    }

    public LitClassNoticeReceItemView(Context context) {
        super(context);
        this.context = context;
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);
        LayoutInflater flater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById on this view also finds them.
        View ll = flater.inflate(
                R.layout.lit_class_notice_received, this, true);

        relativeView = ll.findViewById(R.id.relative_view);
        root = findViewById(R.id.root);
        avatar = (ImageView) ll.findViewById(R.id.iv_avatar);
        studentNameTv = (MonitorTextView) ll.findViewById(R.id.tv_student_name);
        relativeTv = (MonitorTextView) ll.findViewById(R.id.tv_relative);
        timeTv = (MonitorTextView) ll.findViewById(R.id.tv_time);
        remarkStatusTv = (MonitorTextView) ll.findViewById(R.id.tv_remark_status);

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reports a remark only when all three conditions hold: the last bind made
                // the row remarkable, this viewer owns the activity, and a listener is set.
                if (remarkable && remarkListener != null && actOwner) {
                    remarkListener.onRemark(studentId);
                }
            }
        });
    }

    public void setInfo(NoticeReceivedItem data) {
        if (data != null) {
            actOwner = data.isActOwner;
            // When the student or its sid is null, studentId keeps whatever value it held before.
            if (data.student != null && data.student.getSid() != null ) {
                studentId = data.student.getSid();
            }
            setAvatarWH(data.avatarItem);
            // An empty name, title or time leaves the matching text view as it was instead of
            // clearing it.
            if (!TextUtils.isEmpty(data.name)) {
                studentNameTv.setBTText(data.name);
            }
            // Only a submitType 1 entry viewed by its owner becomes remarkable. That case replaces
            // the relative line with the remark status. Every other case shows the relative line
            // and turns remarking off.
            if (data.submitType == 1) {
                if (actOwner) {
                    remarkable = true;
                    relativeView.setVisibility(GONE);
                    remarkStatusTv.setVisibility(VISIBLE);
                    // A remarkState of 0 selects the "has remark" text, and any other value
                    // selects the "not remarked" text.
                    if (data.remarkState == 0) {
                        remarkStatusTv.setBTText(getResources().getString(R.string.str_homework_remark_status_has));
                    } else {
                        remarkStatusTv.setBTText(getResources().getString(R.string.str_homework_remark_status_not));
                    }
                } else {
                    remarkable = false;
                    relativeView.setVisibility(VISIBLE);
                    remarkStatusTv.setVisibility(GONE);

                    if (!TextUtils.isEmpty(data.mTitle)) {
                        relativeTv.setBTText(data.mTitle);
                    }
                }
            } else {
                remarkable = false;
                relativeView.setVisibility(VISIBLE);
                remarkStatusTv.setVisibility(GONE);

                if (!TextUtils.isEmpty(data.mTitle)) {
                    relativeTv.setBTText(data.mTitle);
                }
            }


            CharSequence timeStr = Common.getTimeSpan(context, data.mTime);
            if (!TextUtils.isEmpty(timeStr)) {
                timeTv.setBTText(timeStr);
            }
        }
    }

    /**
     * Fills in a display size only where the FileItem's width or height is zero or negative,
     * writing into the shared item.
     */
    private void setAvatarWH(FileItem mAvatarItem) {
        if (mAvatarItem != null) {
            if (mAvatarItem.displayWidth <= 0) {
                mAvatarItem.displayWidth = avatarWidth;
            }
            if (mAvatarItem.displayHeight <= 0) {
                mAvatarItem.displayHeight = avatarHeight;
            }
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if(avatar == null) {
            return;
        }
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        } else {
            avatar.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    /**
     * Placeholder and error both pass a null bitmap to loadResult, so the row shows the default
     * avatar drawable. The supplied drawables are not used.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int defRid) {
        loadResult(null, defRid);
    }

    @Override
    public void loadError(Drawable errorDrawable, int defRid) {
        loadResult(null, defRid);
    }

    @Override
    public void loadResult(Bitmap bitmap, int defRid) {
        setAvatar(bitmap);
    }

    public interface OnRemarkClickListener {
        public void onRemark(long studentId);
    }

}
