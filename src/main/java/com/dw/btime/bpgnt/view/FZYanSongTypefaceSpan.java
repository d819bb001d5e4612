/*
 * Text span that draws and measures its text with a typeface loaded from a font file path and a
 * size scaled by display density. Both the draw pass and the measure pass go through applyFont, so
 * layout and drawing use the same metrics. The span writes its path and size to a Parcel and
 * rebuilds itself from them in the same order through CREATOR.
 */
package com.dw.btime.bpgnt.view;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FZYanSongTypefaceSpan extends MetricAffectingSpan implements ParcelableSpan {
    private String fontPath;
    private int textSize;

    public FZYanSongTypefaceSpan(String fontPath, int textSize) {
        this.fontPath = fontPath;
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyFont(ds, fontPath, textSize);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFont(paint, fontPath, textSize);
    }

    /**
     * The typeface is loaded from the file on every call. If loading throws, the paint keeps its
     * current typeface but still gets the new size. The size is multiplied by the paint's density,
     * so 16 at density 2.0 gives 32 px.
     */
    private static void applyFont(TextPaint p, String fontPath, int textSize) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (RuntimeException e) {}
        float fontSize = textSize * p.density;
        p.setTextSize(fontSize);
        if (typeface != null) {
            p.setTypeface(typeface);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fontPath);
        dest.writeInt(this.textSize);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other breaks restoring.
     */
    protected FZYanSongTypefaceSpan(Parcel in) {
        this.fontPath = in.readString();
        this.textSize = in.readInt();
    }

    public static final Parcelable.Creator<FZYanSongTypefaceSpan> CREATOR = new Parcelable.Creator<FZYanSongTypefaceSpan>() {
        @Override
        public FZYanSongTypefaceSpan createFromParcel(Parcel source) {
            return new FZYanSongTypefaceSpan(source);
        }

        @Override
        public FZYanSongTypefaceSpan[] newArray(int size) {
            return new FZYanSongTypefaceSpan[size];
        }
    };

    @Override
    public int getSpanTypeId() {
        return 13;
    }

    // hidden members of ParcelableSpan in the platform classes compiled against
    public int getSpanTypeIdInternal() {
        return getSpanTypeId();
    }

    public void writeToParcelInternal(Parcel dest, int flags) {
        writeToParcel(dest, flags);
    }
}
