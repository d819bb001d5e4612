/*
 * Replaces each "@" token in a TextView's text with a picture of a small styled label. fixTextView
 * finds tokens with a regex. For each one it builds a TextView showing the token without its "@",
 * using the configured size, background and color, renders that view into a bitmap, and lays it
 * over the token's characters as an ImageSpan. The setters must run before fixTextView, because
 * createTagView reads the fields on every call. A token whose bitmap cannot be made stays plain
 * text.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTFixedTextViewHelper {
    private Context context;
    private boolean singleLine = true;
    /**
     * Label text size in sp.
     */
    private int subTextSize = 12;
    private int subTextPaddingB;
    /**
     * Drawable resource id for the label background; left at 0 no background drawable is set.
     */
    private int subTextBg;
    /**
     * ARGB label text color; left at 0 it is fully transparent.
     */
    private int subTextColor;

    public BTFixedTextViewHelper(Context context) {
        this.context = context;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setSubTextPaddingB(int bottom) {
        subTextPaddingB = bottom;
    }

    public void setSubTextBg(int bg) {
        subTextBg = bg;
    }

    public void setSubTextSize(int subSize){
        subTextSize = subSize;
    }

    public void setSubTextColor(int color){
        subTextColor = color;
    }

    public void fixTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        // The text is trimmed, so the result loses leading and trailing whitespace; empty text
        // leaves the view untouched.
        String label = textView.getText().toString().trim();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        SpannableString spannableString = new SpannableString(label);
        //匹配@优惠，",可通过正则，修改
        Pattern pattern = Pattern.compile("(@[\\p{L}0-9-_\\s]+)");
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int end = matcher.end();
            int start = matcher.start();
            String coupon = matcher.group(0);
            View couponTag = createTagView(coupon);
            //原始标签图片
            BitmapDrawable drawable = captureViewBitmap(couponTag);
            if(drawable == null){
                // A failed capture leaves this token's characters as ordinary text and moves on to
                // the next match.
                continue;
            }
            //宽高设置
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            //替换标签文字
            spannableString.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableString);
    }

    private View createTagView(String text){
        TextView textView = new TextView(context);
        // Drops the leading "@"; the pattern guarantees it plus at least one more character.
        textView.setText(text.substring(1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
        textView.setBackgroundResource(subTextBg);
        textView.setTextColor(subTextColor);
        return textView;
    }


    /**
     * Measures the label at its natural size, lays it out, then takes its drawing cache and
     * returns a mutable ARGB_8888 copy, so destroying the cache does not affect the result. Any
     * exception, such as a zero measured width or height rejected by createBitmap, is logged and
     * gives null.
     */
    private BitmapDrawable captureViewBitmap(View tagView) {
        if (tagView == null) {
            return null;
        }
        try {
            // The same UNSPECIFIED spec is used for width and height, so neither dimension is
            // constrained.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tagView.measure(widthSpec, widthSpec);
            tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(tagView.getMeasuredWidth(), tagView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-tagView.getScrollX(), -tagView.getScrollY());
            tagView.draw(canvas);
            tagView.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = tagView.getDrawingCache();
            Bitmap copyBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
            tagView.destroyDrawingCache();
            return new BitmapDrawable(context.getResources(), copyBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
