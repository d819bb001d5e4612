/*
 * Serializable message for student card sign events. It carries the receiver's display title and
 * avatar, plus a list of sign entries.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;

import java.io.Serializable;
import java.util.List;

public class MsgLitClassStudentCardSignData implements Serializable {
    private String receiverTitle;
    private String receiverAvatar;
    /**
     * One message can carry several sign entries. The list is stored as given, with no copy and no
     * null check, so a null list stays null.
     */
    private List<CardSignDataItem> list;

    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public List<CardSignDataItem> getList() {
        return list;
    }

    public void setList(List<CardSignDataItem> list) {
        this.list = list;
    }
}
