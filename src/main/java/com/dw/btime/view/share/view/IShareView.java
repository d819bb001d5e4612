/*
 * Contract for setting a share panel's title, its two action rows and its font settings.
 */
package com.dw.btime.view.share.view;

public interface IShareView {
    void setTitle(String title);
    void setPrimaryInfo(int... actions);
    void setSecondInfo(int... actions);
    void setFontInfo();
}
