/*
 * Binds one LocationItem to a list row: the title with the search keyword, or a range stored on
 * the item, colored in Y2, an optional address line, and a selection check mark. The child views
 * are looked up in onFinishInflate, so setInfo only works on a view inflated from a layout that
 * holds root, select_flag, title and distance.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class LocationItemView extends RelativeLayout {
    private View rootView;
    private ImageView selectFlag;
    private TextView titleView;
    private TextView distanceView;

    public LocationItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolves the child views once inflation is complete; setInfo uses these fields without
        // null checks.
        rootView = findViewById(R.id.root);
        selectFlag = (ImageView) findViewById(R.id.select_flag);
        titleView = (TextView)findViewById(R.id.title);
        distanceView = (TextView)findViewById(R.id.distance);
    }

    public void setInfo(LocationItem info, String searchKeyword){
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.location_item_padding_top);
        // Only the left padding is applied; every branch below sets the root's top, right and
        // bottom padding to zero.
        int paddingleft = getResources().getDimensionPixelSize(R.dimen.location_item_padding_left);

        titleView.setTextColor(getResources().getColor(R.color.textcolor_323232));
        int reddest = getResources().getColor(R.color.Y2);

        if (TextUtils.isEmpty(info.title)) {
            titleView.setText("");
        }else if (TextUtils.isEmpty(searchKeyword)) {
            titleView.setText(info.title);
        }else{
            // A literal match is used first: title "Central Park" with keyword "Park" gives start
            // 8 and end 12, which colors exactly "Park".
            int start = info.title.indexOf(searchKeyword);
            if (start < 0) {
                // Without a literal match, the item's own range is used and read as inclusive,
                // hence end + 1: start 0, end 1 colors the first two characters.
                if (info.start >= 0 && info.end >= 0) {
                    SpannableString spannableString = new SpannableString(info.title);
                    // If end + 1 runs past the title length, setSpan throws; the exception is
                    // caught and the title is shown uncolored.
                    try {
                        spannableString.setSpan(new ForegroundColorSpan(reddest), info.start,
                                info.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    titleView.setText(spannableString);
                }else{
                    titleView.setText(info.title);
                }
            }else {
                int end = start + searchKeyword.length();
                SpannableString spannableString = new SpannableString(info.title);
                spannableString.setSpan(new ForegroundColorSpan(reddest), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
            }
        }
        // Only locType 1 rows show the second line, and it holds the address, not a distance; an
        // empty address hides it.
        if (info.locType == 1) {
            distanceView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(info.address)) {
                distanceView.setText(info.address);
                rootView.setPadding(paddingleft, 0, 0, 0);
            }else{
                distanceView.setVisibility(GONE);
                rootView.setPadding(paddingleft, 0, 0, 0);
            }
        }else{
            rootView.setPadding(paddingleft, 0, 0, 0);
            distanceView.setVisibility(GONE);
        }
        // Rows of other types leave the check mark's visibility as it was.
        if (info.locType == 0 || info.locType == 1) {
            if (info.selected) {
                selectFlag.setVisibility(VISIBLE);
                selectFlag.setImageResource(R.drawable.list_ic_sel_green);
            }else{
                selectFlag.setVisibility(GONE);
            }
        }
    }
}
