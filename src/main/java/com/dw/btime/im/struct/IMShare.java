/*
 * Groups deprecated integer code tables for shared media and share targets, plus a serializable
 * holder that describes one shared item.
 */
package com.dw.btime.im.struct;

import java.io.Serializable;

@Deprecated
public class IMShare {

	public static class IMMediaType{
		public static final int TEXT = 0;
		public static final int AUDIO = 1;
		public static final int IMAGE = 2;
		public static final int AUDIO_IMAGE = 3;
		public static final int VIDEO = 4;
        public static final int GROWTH = 5;
	}

	public static class IMShareType{
		public static final int INVITE = 0;
		public static final int LIB_DETAIL = 1;
		public static final int ACTIVITY = 2;
		public static final int BBS_TOPIC = 3;
		public static final int EVENT = 4;
        public static final int MALL_DETAIL = 5;
        public static final int ALBUM = 6;
	}

	/**
	 * shareType takes IMShareType codes and shareMediaType takes IMMediaType codes. Only this
	 * nested class is Serializable, not IMShare itself.
	 */
	public static class IMShareData implements Serializable{
		public String shareTitle;
		public String shareDescription;
		public String shareThumbId;
		public String shareThumb;
		public int shareType;
		public int shareMediaType;
		public String shareQBBData;
	}

}
