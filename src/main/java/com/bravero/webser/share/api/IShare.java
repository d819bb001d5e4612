/*
 * Share API constants: one path, plus integer codes for where shared content comes from and where
 * it goes.
 */
package com.bravero.webser.share.api;

public interface IShare {
    String APIPATH_SHARE_TAG_GET = "/share/tag/get";

    /**
     * Classes nested in an interface are implicitly public and static. The ShareFrom codes and the
     * ShareTo codes are separate sets with overlapping values; both EventTopic and Community are
     * 1. Read each code only against its own set.
     */
    final class ShareFrom {
        public static final int EventTopic = 1;
        public static final int EventPostSelf = 2;
        public static final int EventPostOther = 3;
        public static final int MallItem = 1000;
        public static final int LibNews = 2000;
        public static final int LibRecipe = 2002;
        public static final int LibRecipePlan = 2003;
        public static final int ZhongCao = 2004;
        public static final int LibFood = 2008;
        public static final int LibArticle = 2100;
    }

    final class ShareTo {
        public static final int Community = 1;
    }
}
