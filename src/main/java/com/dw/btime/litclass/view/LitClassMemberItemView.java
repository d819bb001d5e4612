/*
 * Renders one row of a class member list for a teacher, a parent or a student, each through its
 * own setInfo overload, and also serves as the bitmap target that receives that row's avatar.
 * Child views and the fallback avatar size are resolved in onFinishInflate, so the view has to
 * come from XML inflation before any setter is called. setInfo(TeacherItem) and
 * setInfo(StudentItem) also fill in a missing display size on the item's avatar FileItem, which a
 * later image request built from that item can use. Image-loader callbacks for placeholder, error
 * and result all end in setAvatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.MonitorTextView;

public class LitClassMemberItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView avatar;
    private MonitorTextView nameTv;
    private MonitorTextView infoTv;
    private MonitorTextView ownFlag;
    private ImageView line;

    /**
     * Fallback avatar size in pixels, used only when the avatar FileItem has no display size of
     * its own.
     */
    private int avatarWidth;
    private int avatarHeight;

    public LitClassMemberItemView(Context context) {
        super(context);
    }

    public LitClassMemberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All of these lookups run here rather than in the constructors, so every field stays null
        // until the XML layout has been inflated.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_member_item_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_member_item_avatar_height);
        avatar = (ImageView) findViewById(R.id.avatar_iv);
        nameTv = (MonitorTextView) findViewById(R.id.name_tv);
        ownFlag = (MonitorTextView) findViewById(R.id.own_flag);
        infoTv = (MonitorTextView) findViewById(R.id.info_tv);
        line = (ImageView) findViewById(R.id.line);
    }

    public void setInfo(TeacherItem teacherInfo) {
        if (teacherInfo != null) {
            setAvatarWH(teacherInfo.avatarItem);
            // The divider is inverted against the flag: a true visible hides the line and false
            // shows it.
            line.setVisibility(teacherInfo.visible ? GONE : VISIBLE);
            if (!TextUtils.isEmpty(teacherInfo.name)) {
                nameTv.setBTText(getResources().getString(R.string.str_lit_class_teacher_format, teacherInfo.name));
            } else {
                nameTv.setText("");
            }
            boolean isMe = false;
            // The own flag appears only when the teacher's uid equals the signed-in user's uid
            // from the engine's user manager.
            if (BTEngine.singleton().getUserMgr().getUID() == teacherInfo.uid) {
                isMe = true;
            }
            if (isMe) {
                ownFlag.setVisibility(VISIBLE);
            } else {
                ownFlag.setVisibility(GONE);
            }
            // Builds the info line from up to three parts: a visit count when it is above zero, a
            // separator string, and an arrival-time label with a date in MM-dd HH:mm form.
            StringBuilder info = new StringBuilder();
            if (teacherInfo.visitNum > 0) {
                info.append(getResources().getString(R.string.str_lit_class_member_visit_num_format, teacherInfo.visitNum));
            }
            // For the signed-in teacher, the current clock time is shown in place of the stored
            // visitTime. For another teacher, the time part is added only when visitTime is
            // non-null. Example: visitNum 3 with visitTime set gives count text, then the
            // separator, then the arrival label and something like 05-14 09:30.
            if (isMe) {
                if (info.length() > 0) {
                    info.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                info.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                info.append(DateUtils.getDateFormat(System.currentTimeMillis(), "MM-dd HH:mm"));
            } else if (teacherInfo.visitTime != null){
                if (info.length() > 0) {
                    info.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                info.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                info.append(DateUtils.getDateFormat(teacherInfo.visitTime.getTime(), "MM-dd HH:mm"));
            }

            // When none of the parts were added, the not-arrived string is shown instead, so a
            // teacher row never has a blank info line.
            if (!TextUtils.isEmpty(info)) {
                infoTv.setBTText(info);
            } else {
                info.append(getResources().getString(R.string.invite_parent_not_arrival));
                infoTv.setText(info);
            }
        }
    }

    /**
     * Fills a parent row. Unlike the teacher and student overloads, it leaves the divider and the
     * avatar display size as they are.
     */
    public void setInfo(ParentItem parentInfo) {
        if (parentInfo != null) {
            if (!TextUtils.isEmpty(parentInfo.nickName)) {
                nameTv.setBTText(parentInfo.nickName);
            } else {
                nameTv.setText("");
            }
            if (BTEngine.singleton().getUserMgr().getUID() == parentInfo.uid) {
                ownFlag.setVisibility(VISIBLE);
            } else {
                ownFlag.setVisibility(GONE);
            }

            StringBuilder info = new StringBuilder();
            if (parentInfo.visitNum > 0) {
                info.append(getResources().getString(R.string.str_lit_class_member_visit_num_format, parentInfo.visitNum));
            }

            // Parent rows show the formatted visit date without the arrival-time label that
            // teacher rows put in front of it.
            if (parentInfo.visitTime != null){
                if (info.length() > 0) {
                    info.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                info.append(DateUtils.getDateFormat(parentInfo.visitTime.getTime(), "MM-dd HH:mm"));
            }

            if (!TextUtils.isEmpty(info)) {
                infoTv.setBTText(info);
            } else {
                infoTv.setText("");
            }
        }
    }

    /**
     * A student row never shows the own flag and always shows the divider.
     */
    public void setInfo(StudentItem studentInfo) {
        if (studentInfo != null) {
            ownFlag.setVisibility(GONE);
            line.setVisibility(VISIBLE);

            setAvatarWH(studentInfo.avatarItem);
            if (!TextUtils.isEmpty(studentInfo.name)) {
                nameTv.setBTText(studentInfo.name);
            } else {
                nameTv.setBTText("");
            }
            // The relatives text appears only when parentNum is positive. The format that takes
            // the count and parentsJson is used when parentsJson is non-empty; otherwise the
            // format that takes the count alone is used.
            if (studentInfo.parentNum > 0) {
                String parents = "";
                if (!TextUtils.isEmpty(studentInfo.parentsJson)) {
                    parents = getResources().getString(R.string.str_lit_class_member_relative_format, studentInfo.parentNum, studentInfo.parentsJson);
                } else {
                    parents = getResources().getString(R.string.str_lit_class_member_relative_format1, studentInfo.parentNum);
                }

                if (!TextUtils.isEmpty(parents)) {
                    infoTv.setBTText(parents);
                } else {
                    infoTv.setText("");
                }
            } else {
                infoTv.setText("");
            }
        }
    }

    /**
     * Writes into the shared FileItem itself, replacing only a width or height that is zero or
     * negative with the default dimension. A size that is already positive is kept, so repeated
     * binds leave it unchanged.
     */
    private void setAvatarWH(FileItem avatarItem) {
        if (avatarItem != null) {
            if (avatarItem.displayWidth <= 0) {
                avatarItem.displayWidth = avatarWidth;
            }
            if (avatarItem.displayHeight <= 0) {
                avatarItem.displayHeight = avatarHeight;
            }
        }
    }

    /**
     * A null bitmap shows the default avatar drawable, so clearing and load failure look the same.
     */
    public void setAvatar(Bitmap bitmap) {
        if(avatar == null) {
            return;
        }
        if (bitmap == null) {
            avatar.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatar.setImageBitmap(bitmap);
        }
    }

    public void setDefAvatar(int imageResId){
        if(avatar == null) {
            return;
        }
        avatar.setImageResource(imageResId);
    }

    /**
     * Placeholder and error both pass a null bitmap to loadResult, which shows the default avatar.
     * The supplied drawables and defRid are not used.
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

}
