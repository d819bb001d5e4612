/*
 * Wraps one association card message: its content, with null read as "", and, when the avatar
 * string is non-empty, a FileItem in URL or gsonData form that carries the message's position. A
 * null message leaves content null, unlike a message with null content, which gets "".
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingAssociationCardMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingAssociationCardMsgItem extends BaseItem{

    public String avatar;
    public String content;

    public ParentingAssociationCardMsgItem(int type, ParentingAssociationCardMsg msg, int index){
        super(type);
        if(msg != null){
            if (msg.getContent() != null) {
                content = msg.getContent();
            } else {
                content = "";
            }
            if (!TextUtils.isEmpty(msg.getAvatar())) {
                // The FileItem takes the inherited key, which this constructor does not set.
                FileItem item = new FileItem(type, 0, key);
                if (msg.getAvatar().contains("http")) {
                    item.url = msg.getAvatar();
                } else {
                    item.gsonData = msg.getAvatar();
                }
                item.index = index;
                avatarItem = item;
            }

        }
    }
}
