package com.dw.btime.im.structv1;

import java.io.Serializable;

/**
 * Share card sent in a chat; codes for shareType and shareMediaType are those of
 * {@link com.dw.btime.im.struct.IMShare}.
 */
public class IMShareV1 {

    public static class IMShareDataV1 implements Serializable {
        public String shareTitle;
        public String shareDescription;
        public String shareThumb;
        public int shareType;
        public int shareMediaType;
        public String shareQBBData;
        public String mallPrice;
        public long numId;
    }
}
