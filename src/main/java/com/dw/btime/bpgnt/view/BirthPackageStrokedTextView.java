/*
 * Single-line tag label built in code from a string and ellipsized at the end, with 4 dp
 * horizontal and 1 dp vertical padding, 12 sp text, and its colour and background taken from
 * resources.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class BirthPackageStrokedTextView extends MonitorTextView {
    public BirthPackageStrokedTextView(Context context, String str) {
        super(context);
        int pd = ScreenUtils.dp2px(context, 4);
        int pdVertical = ScreenUtils.dp2px(context, 1);
        setPadding(pd, pdVertical, pd, pdVertical);
        setEllipsize(TextUtils.TruncateAt.END);

        setBackgroundResource(R.drawable.bg_birth_package_tag);
        setTextColor(getResources().getColor(R.color.color_8291B6));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setLines(1);

        setText(str);
    }
}
