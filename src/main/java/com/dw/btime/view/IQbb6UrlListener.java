/*
 * Callback taking a topic id, search keys, a type and a jump URL.
 */
package com.dw.btime.view;

public interface IQbb6UrlListener {
    void onQbb6Click(long topicId, String searchKeys, int type, String jumpUrl);
}
