/*
 * Serializable message for a student exchange event. It carries only the receiver's display title
 * and avatar as plain strings.
 */
package com.bravero.webser.msg.api;

import java.io.Serializable;

public class MsgLitClassStudentExchangeData implements Serializable {
    /**
     * Neither field is checked, so an empty or null value is passed on as it is.
     */
    private String receiverTitle;
    private String receiverAvatar;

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
}
