package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgCommunityReply2Reply implements Serializable {

    private static final long serialVersionUID = 1L;
}
