package com.dw.btime.engine;

public class MsgMgr {
}
