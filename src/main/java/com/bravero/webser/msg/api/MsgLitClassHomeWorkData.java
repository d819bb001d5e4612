/*
 * Serializable message for a class homework event. It holds the receiver's display title and
 * avatar, the homework activity and the submission data. Every field can be set on its own, and
 * nothing checks that the submission belongs to the activity.
 */
package com.bravero.webser.msg.api;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;

import java.io.Serializable;

public class MsgLitClassHomeWorkData implements Serializable {

    /**
     * Title and avatar are stored as plain strings for display, so they are not updated if the
     * receiver's profile changes later.
     */
    private String receiverTitle;
    private String receiverAvatar;
    private Activity activity;
    /**
     * Holds what was submitted, while activity holds the homework it answers.
     */
    private HomeWorkSubmitData submitData;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HomeWorkSubmitData getSubmitData() {
        return submitData;
    }

    public void setSubmitData(HomeWorkSubmitData submitData) {
        this.submitData = submitData;
    }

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
