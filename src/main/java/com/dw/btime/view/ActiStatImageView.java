/*
 * Shows one thumbnail tile with an optional count badge and an optional video flag. The tile gets
 * its thumbnail, flag and badge children by id in onFinishInflate, so it is meant to be inflated
 * from XML that contains those ids. Until then, or if an id is absent, each setter quietly does
 * nothing. The badge text has two lines: the number at 24sp over a plural label at 12sp.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;

public class ActiStatImageView extends RelativeLayout{
	private TextView numView;
	private ImageView imageView;
	private TextView videoFlagView;

    /**
     * Built once per view and reused on every badge text: index 0 (24sp) sizes the number line and
     * index 1 (12sp) sizes the plural label in buildNumText.
     */
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[2];

	public ActiStatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSizeSpans();
	}
	
	public ActiStatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizeSpans();
	}
	
	public ActiStatImageView(Context context) {
		super(context);
		initSizeSpans();
	}

	/**
	 * applyDimension scales sp by the display's scaled density and the cast truncates, so 24sp at
	 * a scaled density of 2.0 gives 48px.
	 */
	private void initSizeSpans() {
		sizeSpans[0] = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				getResources().getDisplayMetrics()));
		sizeSpans[1] = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * The children can only be looked up once the XML children are attached, so the fields stay
	 * null until then.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.iv_thumb);
		videoFlagView = (TextView) findViewById(R.id.video_flag);
		numView = (TextView) findViewById(R.id.tv_num);
	}
	
	public TextView getNumView() {
		return numView;
	}
	
	public void setImageViewBitmap(Bitmap bitmap) {
		if (imageView != null) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
                // A null bitmap replaces the image with a light grey fill, so an old thumbnail
                // does not stay visible.
                imageView.setImageDrawable(new ColorDrawable(0xffeeeeee));
			}
		}
	}
	
	public void setImageRes(int resid) {
		if (imageView != null) {
			imageView.setImageResource(resid);
		}
	}
	
	/**
	 * When hasNum is false the badge is only hidden with GONE, and its colours and text are left
	 * as they were.
	 */
	public void setNum(boolean hasNum, int num, int bgColor, int textColor) {
		if (numView != null) {
			if (hasNum) {
				if ((numView.getVisibility() == INVISIBLE) || numView.getVisibility() == GONE) {
					numView.setVisibility(View.VISIBLE);
				}
				numView.setTextColor(textColor);
				numView.setBackgroundColor(bgColor);
				numView.setText(buildNumText(num));
			} else if (numView.getVisibility() == View.VISIBLE) {
				numView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setVideoFlagStyle(boolean hasFlag, boolean showMask) {
		if (videoFlagView != null) {
			if (hasFlag) {
				if ((videoFlagView.getVisibility() == View.INVISIBLE) || videoFlagView.getVisibility() == View.GONE) {
					videoFlagView.setVisibility(View.VISIBLE);
				}
				// showMask picks a mask drawable as the flag's background, and otherwise the
				// background is fully transparent.
				if (showMask) {
					videoFlagView.setBackgroundResource(R.drawable.activity_stat_video_flag_mask);
				} else {
					videoFlagView.setBackgroundColor(0x00000000);
				}
			} else if (videoFlagView.getVisibility() == View.VISIBLE){
				videoFlagView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * With num 12 the builder holds "12\n" (length 3), so span 0 covers [0,3) and span 1 covers
	 * from 3 to the end of the plural label. The plural form comes from the quantity that
	 * CommonUI.checkPlurals returns, not from num itself.
	 */
	private CharSequence buildNumText(int num) {
		int starts[] = new int[]{0,0};
		int ends[] = new int[] {0,0};
		CharSequence seq;
		
		StringBuilder builder = new StringBuilder(String.valueOf(num) + "\n");
		starts[0] = 0;
		ends[0] = builder.length();
		starts[1] = builder.length();

		int checkPlurals = CommonUI.checkPlurals(num);
		String pics = getResources().getQuantityString(R.plurals.str_activity_stat_info, checkPlurals);
		builder.append(pics);

		ends[1] = builder.length();
		SpannableString temp = new SpannableString(builder.toString());
		
		int span_flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
		int index = 0;
		
		while (index < 2) {
			temp.setSpan(sizeSpans[index], starts[index], ends[index], span_flag);
			index++;
		}
		
		seq = temp;
		return seq;
	}
}
