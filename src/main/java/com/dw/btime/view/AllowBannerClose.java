/*
 * Lets a banner take a close-button click listener and be set closeable or not.
 */
package com.dw.btime.view;

import android.view.View;

public interface AllowBannerClose {
    void setOnCloseBtnClick(View.OnClickListener clickListener);
    void setCloseable(boolean isClose);
}
