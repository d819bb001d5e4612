/*
 * Holds the list-item model for a student-exchange message in the class dynamic list. The
 * constructor and update both take the title from the receiver title and build an avatar FileItem
 * from the receiver avatar. That avatar is stored as gsonData unless it contains "http", in which
 * case it becomes the url. update also copies createtime, status and msgType from the message.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.bravero.webser.msg.api.MsgLitClassStudentExchangeData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;

public class ClassDynamicExchangeItem extends ClassDynamicListBaseItem {
    public MsgLitClassStudentExchangeData exchangeData;
    public String des;
    public boolean needDiv;
    public ClassDynamicExchangeItem(int position, MsgLitClassStudentExchangeData exchangeData, UserMsg userMsg) {
        super(userMsg, position);
        this.exchangeData = exchangeData;
        if(exchangeData != null) {
            title = exchangeData.getReceiverTitle();
            if(!TextUtils.isEmpty(exchangeData.getReceiverAvatar())) {
                this.avatar = exchangeData.getReceiverAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if(!this.avatar.contains("http")) {
                    avatarItem.gsonData = this.avatar;
                } else {
                    avatarItem.url = this.avatar;
                }
            }
        }
    }

    public void update(MsgLitClassStudentExchangeData exchangeData, UserMsg userMsg) {
        this.exchangeData = exchangeData;
        if(exchangeData != null) {
            title = exchangeData.getReceiverTitle();
            // The avatar FileItem is rebuilt only when the avatar string is non-empty and differs
            // from the current one, so an unchanged avatar keeps its existing FileItem.
            if(!TextUtils.isEmpty(exchangeData.getReceiverAvatar()) && !TextUtils.equals(avatar, exchangeData.getReceiverAvatar())) {
                this.avatar = exchangeData.getReceiverAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if(!this.avatar.contains("http")) {
                    avatarItem.gsonData = this.avatar;
                } else {
                    avatarItem.url = this.avatar;
                }
            }
            // Runs only when exchangeData is non-null; a null value still replaces the stored
            // exchangeData but leaves title, avatar and the message fields unchanged.
            applyMsgInfo(userMsg);
        }
    }

    /**
     * Each null field of msg, and a null msg, leaves the current value in place.
     */
    private void applyMsgInfo(UserMsg msg) {
        if(msg != null) {
            if(msg.getCreateDate() != null) {
                createtime = msg.getCreateDate();
            }
            if(msg.getStatus() != null) {
                status = msg.getStatus();
            }
            if(msg.getMsgType() != null) {
                msgType = msg.getMsgType();
            }
        }
    }
}
