/*
 * Serializable receiver record for a litclass Activity, with the same receiver id, receiverType,
 * title and avatar fields as MsgLitClassNoticeReceiveData. Because the classes are unrelated
 * types, a change made to one does not reach the other.
 */
package com.dw.btime.dto.msg;

import com.bravero.webser.litclass.api.Activity;
import java.io.Serializable;

public class MsgLitClassPraiseReceiveData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String receiverTitle;

    public String getReceiverTitle() {
        return receiverTitle;
    }

    private Long receiver;

    public Long getReceiver() {
        return receiver;
    }

    private Integer receiverType;

    public Integer getReceiverType() {
        return receiverType;
    }

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    private String receiverAvatar;

    public String getReceiverAvatar() {
        return receiverAvatar;
    }
}
