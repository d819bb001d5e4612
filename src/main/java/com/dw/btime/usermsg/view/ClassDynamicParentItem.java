/*
 * Builds and refreshes the list item for a parent who joined a class. setParent fills the ids, the
 * join title from the cached class, the owner name and, for the current user's own join, the
 * inviter's name; the base avatar lookup follows, and a non-empty avatar in Parent then replaces
 * it.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;

/**
 * Item for a parent joining a class, built like ClassDynamicTeacherItem from the Parent data.
 */
public class ClassDynamicParentItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    public long sid;

    public ClassDynamicParentItem(Context context, UserMsg item, Parent pa, int type) {
        super(item, type);
        setParent(context, pa);
        setBaseData();
        setParentAvatar(pa);
    }

    public void update(Context context, UserMsg item, Parent pa) {
        setParent(context, pa);
        updateBaseData(item);
        setParentAvatar(pa);
    }

    private void setParent(Context context, Parent pa) {
        if (pa == null) {
            return;
        }
        parent = pa;
        if (pa.getCid() != null) {
            cid = pa.getCid();
            // The title is set only when the class manager has the class; otherwise the earlier
            // title stays.
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
            if (litClass != null) {
                title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
            }
        }
        if (pa.getSid() != null) {
            sid = pa.getSid();
        }
        if (pa.getUid() != null) {
            ownId = pa.getUid();
        }
        // Compared after the uid assignment, so the current user's own join shows the string
        // resource instead of the nickname.
        if (ownId == BTEngine.singleton().getUserMgr().getUID()) {
            ownerName = context.getResources().getString(R.string.str_im_room_invite5);
        } else if (!TextUtils.isEmpty(pa.getNickName())) {
            ownerName = pa.getNickName();
        }
        if (pa.getInviter() != null) {
            inviterUid = pa.getInviter();
            // As for teachers, the inviter is named only on the current user's own join.
            inviterName = "";
            if (ownId == BTEngine.singleton().getUserMgr().getUID()) {
                Teacher teacher = BTEngine.singleton().getLitClassMgr().getTeacher(cid, inviterUid);
                // The parent list is searched only when no teacher with that uid is found; a
                // teacher's name gets the teacher string appended.
                Parent inviter = teacher == null ? BTEngine.singleton().getLitClassMgr().getParent(cid, inviterUid) : null;
                if (teacher != null && !TextUtils.isEmpty(teacher.getName())) {
                    inviterName = teacher.getName() + context.getResources().getString(R.string.str_teacher);
                } else if (inviter != null && !TextUtils.isEmpty(inviter.getNickName())) {
                    inviterName = inviter.getNickName();
                }
            }
        }
    }

    private void setParentAvatar(Parent pa) {
        // Unlike the relative item, there is no comparison with the current avatar: any non-empty
        // Parent avatar rebuilds avatarItem.
        if (pa != null && !TextUtils.isEmpty(pa.getAvatar())) {
            avatar = pa.getAvatar();
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
