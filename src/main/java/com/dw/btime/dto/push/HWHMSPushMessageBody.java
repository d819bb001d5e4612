/*
 * Wraps one PushMessageData as the content of a push message body; only a getter is offered.
 */
package com.dw.btime.dto.push;

import com.bravero.webser.push.api.PushMessageData;
import java.io.Serializable;

public class HWHMSPushMessageBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private PushMessageData content;

    public PushMessageData getContent() {
        return content;
    }
}
