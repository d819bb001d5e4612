/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.msg.opt;

import java.io.Serializable;

public class UserMsgConversationOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
