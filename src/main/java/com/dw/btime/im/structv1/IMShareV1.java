package com.dw.btime.im.structv1;

public class IMShareV1 {
    public static class IMShareDataV1 {
    }
}
