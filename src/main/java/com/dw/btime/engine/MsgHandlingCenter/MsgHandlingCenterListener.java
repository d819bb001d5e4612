package com.dw.btime.engine.MsgHandlingCenter;

public interface MsgHandlingCenterListener {
}
