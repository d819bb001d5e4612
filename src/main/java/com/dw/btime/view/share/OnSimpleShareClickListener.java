/*
 * Implements the three BtShareView.OnShareClickListener callbacks with empty bodies, so a caller
 * can subclass it and override only the callbacks it needs.
 */
package com.dw.btime.view.share;

import android.view.View;

import com.dw.btime.view.share.view.BtShareView;

public class OnSimpleShareClickListener implements BtShareView.OnShareClickListener {

    @Override
    public void onShareClick(View view, int shareType) {
        //啥也不做
    }

    @Override
    public void onFontScaleClick(View view, int fontSize) {
        //啥也不做
    }

    @Override
    public void onCancelClick(View view) {
        //啥也不做
    }

}
