/*
 * Renders one row for a student who has not yet received a notice or homework. The row shows an
 * avatar, a name, and either a remind button or a status label. setInfo copies cid, actId and sid
 * from a NoticeUnreceivedItem and chooses which remind widget is visible; the button's click
 * handler later reports those stored ids to the listener. The view is also an image-load target,
 * and its placeholder, error and result callbacks all end in setAvatar. The layout is inflated in
 * the constructor, so the child views exist before setInfo is called.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

public class LitClassNoticeUnReceItemView extends RelativeLayout implements ITarget<Bitmap> {

    private MonitorTextView nameView;
    private ImageView avatarView;
    private int avatarWidth;
    private int avatarHeight;
    private long actId;
    private long cid;
    private long sid;
    private Button remindButton;
    private MonitorTextView remindedView;
    /**
     * Receives remind taps. It may stay null, and clicks are then ignored.
     */
    private OnRemindClickListener remindListener;

    public void setRemindListener(OnRemindClickListener remindListener) {
        this.remindListener = remindListener;
    }

    public interface OnRemindClickListener {
        /**
         * The click handler in this view always passes false for isFailed.
         */
        void onRemind(long actId, long cid, long sid, boolean isFailed);
    }

    public LitClassNoticeUnReceItemView(Context context) {
        super(context);
        // The avatar size is read once here and is used by setAvatarWH to fill in a display size
        // that is missing.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lit_class_notice_unreceived, this, true);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        nameView = (MonitorTextView) view.findViewById(R.id.tv_student_name);
        remindButton = (Button) view.findViewById(R.id.btn_remind);
        remindedView = (MonitorTextView) view.findViewById(R.id.tv_has_remind);
        // The handler reads actId, cid and sid when the tap happens, so it reports whatever the
        // last setInfo stored, or 0 for each if setInfo has not run.
        remindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindListener != null) {
                    remindListener.onRemind(actId, cid, sid, false);
                }
            }
        });
    }

    public void setInfo(NoticeUnreceivedItem item) {
        if (item != null) {
            cid = item.cid;
            actId = item.actId;
            // sid is left unchanged when the student or its sid is null.
            if (item.student != null && item.student.getSid() != null) {
                sid = item.student.getSid();
            }
            setAvatarWH(item.avatarItem);
            // An empty name leaves the text view's current text in place.
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setBTText(item.name);
            }

            // Visibility states: needShowRemind false hides both widgets. remindStatus 1 shows the
            // button, or the over-deadline label when isOverDeadline is set. remindStatus 0 shows
            // the has-reminded label. Any other status leaves both widgets as they were.
            if (item.needShowRemind) {
                if (item.remindStatus == 1) {
                    if (item.isOverDeadline) {
                        remindButton.setVisibility(GONE);
                        remindedView.setVisibility(VISIBLE);
                        remindedView.setBTText(getResources().getString(R.string.str_homework_over_deadline));
                    } else {
                        remindButton.setVisibility(VISIBLE);
                        remindedView.setVisibility(GONE);
                    }
                } else if (item.remindStatus == 0) {
                    remindButton.setVisibility(GONE);
                    remindedView.setVisibility(VISIBLE);
                    remindedView.setBTText(getResources().getString(R.string.str_notice_has_remind));
                }
            } else {
                remindButton.setVisibility(GONE);
                remindedView.setVisibility(GONE);
            }
        }
    }

    /**
     * Mutates the shared FileItem so that a zero or negative display size becomes this view's
     * avatar size; for example, displayWidth 0 becomes avatarWidth, while an existing 120 is kept.
     */
    private void setAvatarWH(FileItem fileItem) {
        if (fileItem != null) {
            if (fileItem.displayWidth <= 0) {
                fileItem.displayWidth = avatarWidth;
            }
            if (fileItem.displayHeight <= 0) {
                fileItem.displayHeight = avatarHeight;
            }
        }
    }

    /**
     * A null bitmap shows the default avatar resource instead of leaving the previous image.
     */
    public void setAvatar(Bitmap bm) {
        if (avatarView == null) return;
        if (bm == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageBitmap(bm);
        }
    }

    /**
     * The placeholder and error callbacks ignore the supplied drawable and route through
     * loadResult(null), so both show the default avatar.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadResult(Bitmap result, int reqId) {
        setAvatar(result);
    }
}
