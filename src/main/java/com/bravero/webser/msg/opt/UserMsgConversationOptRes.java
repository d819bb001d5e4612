/*
 * Response extending CommonRes that wraps a single UserMsgConversationOpt; the conversation is
 * null until setConversation is called.
 */
package com.bravero.webser.msg.opt;

import com.bravero.webser.commons.api.CommonRes;

public class UserMsgConversationOptRes extends CommonRes {
    private UserMsgConversationOpt conversation;

    public UserMsgConversationOpt getConversation() {
        return conversation;
    }

    public void setConversation(UserMsgConversationOpt conversation) {
        this.conversation = conversation;
    }
}
