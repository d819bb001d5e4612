/*
 * Message row telling that a teacher joined a class, built from a Teacher record. The constructor
 * and update fill in the title, the owner name and the inviter from the teacher and from cached
 * class and teacher data. They then run the base build or refresh and override the avatar: the
 * current user sees the inviter's avatar for their own join, and anyone else sees the joining
 * teacher's. When the inviter is not cached, a teacher request is sent and needUpdate is set.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;

public class ClassDynamicTeacherItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    /**
     * True only when the inviter's Teacher record was missing from the local cache and a request
     * for it was sent.
     */
    public boolean needUpdate;
    public ClassDynamicTeacherItem(Context context, UserMsg item, Teacher ta, int type) {
        super(item, type);

        Teacher inviterT = null;
        if(ta != null) {
            teacher = ta;
            if(ta.getCid() != null) {
                cid = ta.getCid();
                // The title is set only when the class is found locally; otherwise it is left
                // unchanged.
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }

            if(ta.getUid() != null){
                ownId = ta.getUid();
            }

            // For the current user, a fixed resource string becomes the owner name. For others,
            // the name plus a teacher suffix is used, and an empty name leaves ownerName
            // untouched.
            if(ownId == BTEngine.singleton().getUserMgr().getUID()) {
                ownerName = context.getResources().getString(R.string.str_im_room_invite5);
            }else{
                if(!TextUtils.isEmpty(ta.getName())) {
                    ownerName = ta.getName() + context.getResources().getString(R.string.str_teacher);
                }
            }

            if(ta.getInviter() != null){
                inviterUid = ta.getInviter();
                // The inviter's name is looked up only for the current user's own join; for
                // others, inviterName is set empty and no lookup happens.
                if(ownId == BTEngine.singleton().getUserMgr().getUID()){
                    inviterT = BTEngine.singleton().getLitClassMgr().getTeacher(cid, inviterUid);
                    if(inviterT != null){
                        needUpdate = false;
                        inviterName = inviterT.getName() + context.getResources().getString(R.string.str_teacher);
                    }else{
                        // requestTeacher is called with cid, inviterUid and 0; inviterName keeps
                        // its previous value in this case.
                        needUpdate = true;
                        BTEngine.singleton().getLitClassMgr().requestTeacher(cid, inviterUid, 0);
                    }
                }else{
                    needUpdate = false;
                    inviterName = "";
                }
            }
        }

        // setBaseData runs first, so the user-data avatar it picks is overwritten below. For the
        // current user with no cached inviter, that user-data avatar remains.
        setBaseData();

        if(ownId == BTEngine.singleton().getUserMgr().getUID()){
            if(inviterT != null){
                avatar = inviterT.getAvatar();
            }
        }else{
            if(ta != null){
                avatar = ta.getAvatar();
            }
        }

        // avatarItem is rebuilt whenever avatar is non-empty, even if it is unchanged.
        if(!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }

    /**
     * Repeats the constructor's steps on an existing row, with updateBaseData in place of
     * setBaseData so cached media files are kept where their data is unchanged. A null teacher
     * refreshes only the message fields, the base avatar and the media items.
     */
    public void update(Context context, UserMsg item, Teacher ta){
        Teacher inviterT = null;
        if(ta != null) {
            teacher = ta;
            if(ta.getCid() != null) {
                cid = ta.getCid();
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }

            if(ta.getUid() != null){
                ownId = ta.getUid();
            }

            if(ownId == BTEngine.singleton().getUserMgr().getUID()) {
                ownerName = context.getResources().getString(R.string.str_im_room_invite5);
            }else{
                if(!TextUtils.isEmpty(ta.getName())) {
                    ownerName = ta.getName() + context.getResources().getString(R.string.str_teacher);
                }
            }

            if(ta.getInviter() != null){
                inviterUid = ta.getInviter();
                if(ownId == BTEngine.singleton().getUserMgr().getUID()){
                    inviterT = BTEngine.singleton().getLitClassMgr().getTeacher(cid, inviterUid);
                    if(inviterT != null){
                        needUpdate = false;
                        inviterName = inviterT.getName() + context.getResources().getString(R.string.str_teacher);
                    }else{
                        needUpdate = true;
                        BTEngine.singleton().getLitClassMgr().requestTeacher(cid, inviterUid, 0);
                    }
                }else{
                    needUpdate = false;
                    inviterName = "";
                }
            }
        }

        updateBaseData(item);

        if(ownId == BTEngine.singleton().getUserMgr().getUID()){
            if(inviterT != null){
                avatar = inviterT.getAvatar();
            }
        }else{
            if(ta != null){
                avatar = ta.getAvatar();
            }
        }

        if(!TextUtils.isEmpty(avatar)) {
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
