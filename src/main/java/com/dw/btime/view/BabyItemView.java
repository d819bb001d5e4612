/*
 * Renders one baby or class row and acts as the image-load target for its avatar. onFinishInflate
 * looks up the child views, and one of the two setInfo overloads then fills them: either a baby's
 * age, due date or birthday line with task count and badges, or a class's student and teacher
 * counts. Two fields carry state between calls. formatBirthInfo sets birthdayHighlight for setInfo
 * to read back, and setHeadIcon picks its default avatar from isLitClass, so setInfo should run
 * before image callbacks arrive.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class BabyItemView extends RelativeLayout implements ITarget<Bitmap> {
	private Context context;
	private ImageView headIconView;
	private TextView  nameView;
	private TextView  infoView;
	private TextView 	taskCountView;
	private TextView 	babyTipView;
	private ImageView 	guardianView;
	private ImageView genderView;
	private ImageView bottomLineView;
	private ImageView bottomLineMarginView;
	private ImageView maskView;
	private ImageView triangleView;
	private ImageView multiSelectFlagView;
	private View tipLayout;
	private boolean birthdayHighlight = false;
	private int selectedColor;
	private int normalColor;
	private boolean isLitClass = false;

	public BabyItemView(Context context) {
		super(context);
		init(context);
	}
	
	public BabyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public BabyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Both info colours are resolved once here; setInfo uses selectedColor only when a birthday is
	 * highlighted.
	 */
	private void init(Context context) {
		this.context = context;
		selectedColor = this.context.getResources().getColor(R.color.Y2);
		normalColor = this.context.getResources().getColor(R.color.text_color_birthday_nor);
	}
	
	/**
	 * Every view field stays null until this runs, so the setters must only be called on an
	 * inflated instance.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		triangleView = (ImageView) findViewById(R.id.iv_triangle);
		headIconView = (ImageView) findViewById(R.id.iv_headicon);
		nameView = (TextView) findViewById(R.id.tv_name);
		infoView = (TextView) findViewById(R.id.tv_info);
		taskCountView = (TextView) findViewById(R.id.tv_task_count);
		babyTipView = (TextView) findViewById(R.id.tv_baby_tip);
		guardianView = (ImageView) findViewById(R.id.iv_guardian);
		genderView = (ImageView) findViewById(R.id.iv_gender);
		maskView = (ImageView) findViewById(R.id.mask_iv);
		bottomLineView = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineMarginView = (ImageView) findViewById(R.id.iv_bottom_line_margin);
		tipLayout = findViewById(R.id.tip_layout);
		multiSelectFlagView = (ImageView) findViewById(R.id.multi_select_flag_iv);
	}
	
	/**
	 * After this call exactly one of the two bottom divider views is visible.
	 */
	public void setBottomLineStyle(boolean showMargin) {
		if (showMargin) {
			bottomLineView.setVisibility(View.VISIBLE);
			bottomLineMarginView.setVisibility(View.GONE);
		}
		else {
			bottomLineView.setVisibility(View.GONE);
			bottomLineMarginView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets every visibility, colour and text from the given baby, so a reused row keeps nothing
	 * from its previous bind; a null baby leaves the row as it was.
	 */
	public void setInfo(Common.BabyItem baby, boolean isPregnacyMode, boolean showTaskInfo, boolean isParentMode) {
		if (baby == null) {
			return;
		}
		if (baby.isMultiSelectMode) {
			BTViewUtils.setViewGone(tipLayout);
			BTViewUtils.setViewVisible(multiSelectFlagView);
		} else {
			BTViewUtils.setViewGone(multiSelectFlagView);
			BTViewUtils.setViewVisible(tipLayout);
		}
		if (multiSelectFlagView != null) {
			multiSelectFlagView.setSelected(baby.isBabySelected);
		}
		isLitClass = false;
		this.setBackgroundResource(baby.isSelected ? R.drawable.list_selector3 : R.drawable.list_selector2);
		maskView.setImageResource(baby.isSelected ? R.drawable.bg_baby_avatar_mask_smooth1 : R.drawable.bg_baby_avatar_mask);
		// Cleared first because only the formatBirthInfo path can set it; the pregnancy and parent
		// paths leave it false.
		birthdayHighlight = false;
		nameView.setText(baby.nickName);
		String info = "";
		// A pregnancy id gets the due-date countdown, parent mode gets the plain age from
		// BTDateUtils, and every other baby gets formatBirthInfo, read after that call so the
		// highlight it sets picks the colour.
		if(Utils.isPregnancy(baby.babyId)) {
			info = formatDueDate(baby.birthday, baby.actiNum, isPregnacyMode);
			infoView.setTextColor(normalColor);	
		} else if (isParentMode) {
			info = BTDateUtils.getBabyAge(context, baby.birthday);
			infoView.setTextColor(normalColor);
		} else {
			info = formatBirthInfo(baby.birthday, baby.actiNum, baby.isParent, isPregnacyMode);
			if (birthdayHighlight) {
				infoView.setTextColor(selectedColor);	
			} else {
				infoView.setTextColor(normalColor);
			}
		}
		String taskCount = "";
		if (showTaskInfo) {
			// In parent mode a negative count is clamped to 0 and written back to the item, so the
			// count text always appears, even for zero; otherwise it appears only for a positive
			// count.
			if (isParentMode) {
				if (baby.taskCount < 0) {
					baby.taskCount = 0;
				}
				taskCount = getResources().getQuantityString(R.plurals.str_parent_task_count_completed, baby.taskCount, baby.taskCount);
			} else {
				if (baby.taskCount > 0) {
					taskCount = getResources().getQuantityString(R.plurals.str_parent_task_count_completed, baby.taskCount, baby.taskCount);
				}
			}
		}
		// The count text follows the age text after one space, or stands alone when there is no
		// age text.
		if (!TextUtils.isEmpty(taskCount)) {
			if (!TextUtils.isEmpty(info)) {
				info += " " + taskCount;
			} else {
				info = taskCount;
			}
		}
		infoView.setText(info);
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		if(baby.right == 1) {
			guardianView.setVisibility(View.VISIBLE);
		}else {
			guardianView.setVisibility(View.INVISIBLE);
		}
		if(baby.applyState == -1) {
			triangleView.setVisibility(View.GONE);
		}else {
			triangleView.setVisibility(View.VISIBLE);
		}
		
		genderView.setVisibility(View.GONE);
		// Parent mode replaces the guardian visibility set above with GONE and hides the task
		// counter whatever the count.
		if (isParentMode) {
			taskCountView.setVisibility(View.GONE);
			guardianView.setVisibility(View.GONE);
		} else {
			if(baby.taskCount > 0) {
				taskCountView.setVisibility(View.VISIBLE);
			}else {
				taskCountView.setVisibility(View.GONE);
			}
		}
		
		if (baby.isNew) {
			babyTipView.setVisibility(View.VISIBLE);
		}else {
			babyTipView.setVisibility(View.GONE);
		}
		
		// Checked after isNew, so an unfinished relationship shows the tip even when isNew is
		// false; it never hides it.
		if (baby.isRelationshipUnfinished) {
			babyTipView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds a class row. The multi-select flag is always hidden, the triangle always shown, and
	 * the task counter and gender icon never shown.
	 */
	public void setInfo(LitClassItem item) {
		if (item == null) {
			return;
		}
		BTViewUtils.setViewGone(multiSelectFlagView);
		BTViewUtils.setViewVisible(tipLayout);
		isLitClass = true;
		this.setBackgroundResource(item.isSelected ? R.drawable.list_selector3 : R.drawable.list_selector2);
		maskView.setImageResource(item.isSelected ? R.drawable.bg_baby_avatar_mask_smooth1 : R.drawable.bg_baby_avatar_mask);
		birthdayHighlight = false;
		nameView.setText(item.name);
		String formatTipString = "";
		// The format depends on which counts are positive: both, students only or teachers only;
		// when neither is positive the info line is empty.
		if (item.studentNum > 0) {
			if (item.teacherNum > 0) {
				formatTipString = getResources().getString(R.string.str_lit_class_item_info_format, item.studentNum, item.teacherNum);
			} else {
				formatTipString = getResources().getString(R.string.str_lit_class_item_info_format_no_teacher, item.studentNum);
			}
		} else {
			if (item.teacherNum > 0) {
				formatTipString = getResources().getString(R.string.str_lit_class_item_info_format_no_baby, item.teacherNum);
			}
		}
		// Unlike the baby row, a right of 2 also shows the guardian badge here.
		if (item.right == 1 || item.right == 2) {
			guardianView.setVisibility(View.VISIBLE);
		} else {
			guardianView.setVisibility(View.INVISIBLE);
		}
		infoView.setText(formatTipString);
		triangleView.setVisibility(View.VISIBLE);
		genderView.setVisibility(View.GONE);
		taskCountView.setVisibility(View.GONE);
		if (item.isNew) {
			babyTipView.setVisibility(View.VISIBLE);
		}else {
			babyTipView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns headTarget, a second target whose results also end in setHeadIcon.
	 */
	public ITarget<Bitmap> getHeadImageView(){
		return headTarget;
	}
	
	/**
	 * A null bitmap shows the default avatar for the kind set by the last setInfo call.
	 */
	public void setHeadIcon(Bitmap bmp){
		if (bmp != null) {
			headIconView.setImageBitmap(bmp);
		}
		else {
			if (isLitClass) {
				headIconView.setImageResource(R.drawable.ic_lit_class_default_avatar);	
			}
			else {
				headIconView.setImageResource(R.drawable.ic_default_avatar);				
			}
		}
	}
	
	@Override
	public void loadPlaceholder(Drawable placeHolder, int tag) {
		setHeadIcon(null);
	}

	@Override
	public void loadError(Drawable error, int tag) {
		setHeadIcon(null);
	}

	@Override
	public void loadResult(Bitmap result, int tag) {
		setHeadIcon(result);
	}
	
	/**
	 * Results passed here are cast to Bitmap, so only Bitmap results may be delivered to this
	 * target.
	 */
	ITarget<Bitmap> headTarget = new SimpleITarget() {

		@Override
		public void loadResult(Object result, int tag) {
			onBitmapLoaded((Bitmap) result, tag);
		}

		public void onBitmapLoaded(Bitmap bmp, int tag) {
			setHeadIcon(bmp);
		}
	};
	
	/**
	 * Both dates pass through DateUtils.getCustomTimeInMillis with zeros, and integer division by
	 * 86,400,000 ms gives whole days until the due date. When the due date is 280 or more days
	 * ahead, or more than 14 days past, the generic due-time string is used; anything in between
	 * goes to formatDueText. The activity count is appended only in pregnancy mode.
	 */
	private String formatDueDate(Date date, int acticityNum, boolean isPregnancyMode) {
		String res = "";
		String activityCountText = "";
		if (isPregnancyMode) {
			activityCountText = getResources().getQuantityString(R.plurals.str_babylist_item_count, acticityNum, acticityNum);
		}
		long dueTime = DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
		long currentTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
		long day = (dueTime - currentTime) / (24 * 3600 * 1000);
		if (day >= 0) {
			if (day >= 40 * 7) {
				res = getResources().getString(R.string.str_baby_due_time);
			} else {
				res = formatDueText((int) day);
			}
		} else {
			if (day < -14) {
				res = getResources().getString(R.string.str_baby_due_time);
			} else {
				res = formatDueText((int) day);
			}
		}
		if(!TextUtils.isEmpty(activityCountText)){
			res = res + activityCountText;
		}
		return res;
	}
	
	private String formatDueText(int day) {
		String res = "";
		// leftDay counts the days elapsed in a 280-day term. For example, day 100 gives 180, which
		// is 25 weeks and 5 days (type_2), and day -10 gives 290, which is 41 weeks and 3 days.
		// Above day 273 there is less than a week, so only days are shown (type_4).
		int leftDay = 40 * 7 - day;
		int week = leftDay / 7;
		int l_day = leftDay % 7;
		if (week > 0) {
			if (l_day == 0) {
				res = getResources().getString(R.string.str_baby_due_time_type_1, week);
			} else{
				res = getResources().getString(R.string.str_baby_due_time_type_2, week, l_day);
			}
		} else {
			res = getResources().getString(R.string.str_baby_due_time_type_4, l_day);
		}
		return res;
	}
	
	/**
	 * Also updates birthdayHighlight, the same as formatBirthInfo does.
	 */
	public String formatInfoForHd(Date date, int acticityNum, boolean isParent, boolean isPregnancyMode){
		return formatBirthInfo(date, acticityNum, isParent, isPregnancyMode);
	}
	
	/**
	 * Checks in order: a future date, born today, an upcoming birthday, days 31 and 100, full
	 * months, and finally a years, months and days breakdown.
	 */
	private String formatBirthInfo(Date birth, int acticityNum, boolean isParent, boolean isPregnancyMode) {
		long current = DateUtils.getCustomTimeInMillis(birth, 0,0,0,0);
		Calendar baby = Calendar.getInstance();
		baby.setTimeInMillis(current);
		long date = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
		Calendar cal = Calendar.getInstance();	
		cal.setTimeInMillis(date);
		if (baby.getTimeInMillis() > cal.getTimeInMillis()) {
			if (isPregnancyMode) {
				return BTDateUtils.getDueDateString(context, birth, null ,false , false)
						+ context.getResources().getQuantityString(R.plurals.str_babylist_item_count, acticityNum, acticityNum);
			}else {
				return BTDateUtils.getDueDateString(context, birth, null ,false , false);
			}
			
		}
		
		// These are raw field differences and can be negative; the last branch normalises them by
		// borrowing.
		int dayDiff = cal.get(Calendar.DAY_OF_MONTH)
				- baby.get(Calendar.DAY_OF_MONTH);
		int monthDiff = cal.get(Calendar.MONTH) - baby.get(Calendar.MONTH);
		int yearDiff = cal.get(Calendar.YEAR) - baby.get(Calendar.YEAR);
		// The birth date is not after today at this point, so this condition holds only when the
		// birth date is today.
		if (yearDiff < 0 || (yearDiff == 0 && monthDiff < 0)
				|| (yearDiff == 0 && monthDiff == 0 && dayDiff <= 0)) {
			birthdayHighlight = true;
			return context.getResources().getString(R.string.str_babylist_item_birthday_2);
		} else if (monthDiff == 0 && dayDiff <= 0 && dayDiff >=-7 && !isParent) {
			birthdayHighlight = true;
			if (dayDiff == 0) {
				return context.getResources().getString(R.string.str_babylist_item_birthday_1,
						String.valueOf(yearDiff));
			} else {
				return context.getResources().getQuantityString(R.plurals.str_babylist_item_birthday,
						CommonUI.checkPlurals(Math.abs(dayDiff)), Math.abs(dayDiff), yearDiff);
			}
		} else {
			birthdayHighlight = false;
			String activityCountText = "";
			if (!isParent) {
				if (isPregnancyMode) {
					activityCountText = getResources().getQuantityString(R.plurals.str_babylist_item_count, acticityNum, acticityNum);
				}
			}
			int day = DateUtils.calculateDay(birth, new Date());
			if (day == 31) {
				return getResources().getString(R.string.str_babylist_item_info_4,
						getResources().getString(R.string.str_babyinfo_30days)) + activityCountText;
			} 
			if (day == 100) {
				return getResources().getString(R.string.str_babylist_item_info_4, 
						getResources().getString(R.string.str_timelinestatis_days100)) + activityCountText;
			} 
			int month = DateUtils.getFullMonths(birth, new Date());
			// Any positive month count returns here, so the breakdown below runs only when
			// getFullMonths gives 0 or less and day is at least 100.
			if (month > 0) {
				return getResources().getString(R.string.str_babylist_item_info_4,
						getResources().getString(R.string.str_babylist_item_full_month, month)) + activityCountText;
			} else if (day < 100) {
				return getResources().getQuantityString(R.plurals.growth_age_di_days , day, day) + activityCountText;
			} else {
				// Borrows a month when today's day-of-month is before the birth day. For example,
				// today 5 May with a birth on 20 January of the previous year: the month before
				// has 30 days, so dayDiff becomes 30 - 20 + 5 = 15 and monthDiff drops from 4 to
				// 3. If the birth day is not below that month's length, the days are just today's
				// day-of-month.
				if (dayDiff < 0) {
					monthDiff -= 1;
					cal.add(Calendar.MONTH, -1);
					if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) > baby.get(Calendar.DAY_OF_MONTH)) {
						dayDiff = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
								- baby.get(Calendar.DAY_OF_MONTH)
								+ cal.get(Calendar.DAY_OF_MONTH);
					} else {
						dayDiff = cal.get(Calendar.DAY_OF_MONTH);
					}
				}
				// A negative month difference borrows a year; for example -3 becomes 9 and
				// yearDiff drops by one.
				if (monthDiff < 0) {
					monthDiff += 12;
					monthDiff = monthDiff % 12;
					yearDiff--;
				}
				if (yearDiff > 0) {
					// Under two years the age is shown in total months; the example above gives 15
					// months and 15 days.
					if (yearDiff < 2) {
						if (dayDiff > 0) {
							return context.getResources().getString(R.string.str_parent_task_birth5, monthDiff + yearDiff * 12,
									dayDiff) + activityCountText;
						}else {
							return context.getResources().getString(R.string.str_babylist_item_info_3,
									monthDiff + yearDiff * 12) + activityCountText;
						}
					}
					if (monthDiff > 0) {
						return context.getResources().getString(R.string.str_babylist_item_info_9, yearDiff, monthDiff) + activityCountText;
					} else if (dayDiff > 0) {
						return context.getResources().getString(R.string.str_babylist_item_info_7,
								yearDiff, dayDiff) + activityCountText;
					} else {
						return context.getResources().getString(R.string.str_timelinestatis_full_year, yearDiff) + activityCountText;
					}
				} else {
					// Under one year with no full month, the line is left empty.
					if (monthDiff > 0 && dayDiff > 0) {
						return context.getResources().getString(R.string.str_parent_task_birth5, monthDiff,
								dayDiff) + activityCountText;
					} else if (monthDiff > 0 && dayDiff == 0) {
						return context.getResources().getString(R.string.str_babylist_item_info_3, monthDiff) + activityCountText;
					}else {
						return "";
					}
				}
			}
		}
	}

}
