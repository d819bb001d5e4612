// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: a share's contents.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
