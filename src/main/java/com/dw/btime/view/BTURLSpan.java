/*
 * Draws a URL span in a fixed colour, without underline or shadow, and ignores clicks. The colour
 * is parcelled after the URL and read back in the same order by the private Parcel constructor.
 */
package com.dw.btime.view;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class BTURLSpan extends URLSpan {
    private int linkColor;
    public BTURLSpan(String url,int linkColor){
        super(url);
        this.linkColor = linkColor;
    }

    /**
     * linkColor stays 0 here, which setColor draws as a fully transparent colour.
     */
    public BTURLSpan(String url){
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(linkColor);
        ds.clearShadowLayer();
    }

    @Override
    public void onClick(View widget) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel; the Parcel constructor reads the URL first, then
        // this int.
        dest.writeInt(linkColor);
    }

    public static final Creator<BTURLSpan> CREATOR = new Creator<BTURLSpan>() {
        @Override
        public BTURLSpan createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public BTURLSpan[] newArray(int size) {
            return newArrayOf(size);
        }

        public BTURLSpan fromParcel(Parcel source) {
            return new BTURLSpan(source);
        }

        public BTURLSpan[] newArrayOf(int size) {
            return new BTURLSpan[size];
        }

    };

    private BTURLSpan(Parcel in) {
        super(in);
        linkColor = in.readInt();
    }

}
