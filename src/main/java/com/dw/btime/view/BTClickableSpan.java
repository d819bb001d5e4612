/*
 * Draws a text range in a fixed color with no underline and no shadow, and passes taps to an
 * optional OnBTClickListener. Spans built with the one-argument constructor ignore taps.
 */
package com.dw.btime.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BTClickableSpan extends ClickableSpan {
    private int textColor;
    private OnBTClickListener clickListener;

    public BTClickableSpan(int color, OnBTClickListener clickListener) {
        super();
        textColor = color;
        this.clickListener = clickListener;
    }
    public BTClickableSpan(int color) {
        super();
        textColor = color;
    }
    @Override
    public void onClick(View widget) {
        if(clickListener != null){
            clickListener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(textColor);
        ds.clearShadowLayer();
    }

    public interface OnBTClickListener{
        void onClick();
    }
}
