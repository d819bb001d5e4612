/*
 * Shows one vaccine for a baby and lets the user change its date, status, name and remark; the
 * vaccine is either a system vaccine or a custom one, or the screen is a blank form for adding a
 * custom vaccine. onCreate reads the intent extras, looks the vaccine up in the engine's lists and
 * wraps it in mVaccineItem, then picks the layout, title bar tools and initial date text. Each
 * edit calls hasChanges, which records in mChanged whether a save is needed, and leaving through
 * back or exitOrSave then saves or just closes. Saves and deletes go to the engine's vaccine
 * manager, a wait dialog is shown, and the activity closes from the matching message receiver once
 * the engine reports success.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnTouchListener so that touches on the edit rows can dismiss the soft keyboard; see
 * onTouch.
 */
@SuppressLint("SimpleDateFormat")
public class VaccineCellActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Null in custom-add mode; otherwise onCreate finishes when no matching vaccine is found.
	 */
	private Common.VaccineItem mVaccineItem = null;
	/**
	 * Status being edited. onCreate maps the stored cancel and none states to uncompleted, and the
	 * status dialog switches it between uncompleted and completed.
	 */
	private int mStatus = CommonUI.VaccineStatus.VACCINE_STATE_NONE;
	private TitleBar mTitleBar;
	private long mBabyId;
	private TextView mDateText;
	private BTDatePickerDialog mDatePickerDialog;
	private TextView mStatusText;
	/**
	 * Date shown and sent on save. It may be a picked date, the stored date, today, or an estimate
	 * counted from the birthday.
	 */
	private Date mVaccineDate;
	private Date mBirthday;
	/**
	 * True between onPause and onResume, so errors from failed requests are not shown while the
	 * screen is in the background.
	 */
	private boolean mPaused = false;
	private EditText mNameEdit;
	private EditText mRemarkEdit;
	/**
	 * Result of the last hasChanges call. exitOrSave saves only when it is true, and each failed
	 * request resets it to false.
	 */
	private boolean mChanged = false;
	/**
	 * True once a valid date was picked. Updates and deletes of existing records send the picked
	 * date only then, and otherwise send the stored vaccDate.
	 */
	private boolean mDateChanged = false;
	private boolean mIsCustomAdd = false;
	private boolean mIsCustom = false;
	/**
	 * Intent flags that, together with the status, choose the text colors; mIsOverdue is derived
	 * in onCreate, not passed in.
	 */
	private boolean mIsCurrent = false;
	private boolean mIsPassed = false;
	private boolean mIsOverdue = false;
	private ImageView mHelpIcon;

	@Override
	@SuppressLint("SimpleDateFormat")
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int vaccineId = getIntent().getIntExtra("vaccine_id", 0);
		long customId = getIntent().getLongExtra("vaccine_custom_id", -1);
		boolean add = getIntent().getBooleanExtra("vaccine_is_add", false);
		mIsCustomAdd = getIntent().getBooleanExtra("vaccine_is_custom_add", false);
		mIsCustom = getIntent().getBooleanExtra("vaccine_is_custom", false);
		mBabyId = getIntent().getLongExtra("bid", 0);
		mIsCurrent = getIntent().getBooleanExtra("iscurrent", false);
		mIsPassed = getIntent().getBooleanExtra("ispassed", false);
		
		// A missing baby leaves mBirthday null, and the date estimate and the before-birthday
		// check then take their fallback paths.
		BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBabyId);
		if (baby != null) {
			mBirthday = baby.getBirthday();
		}
		
		BabyVaccineItem item = null;
		VaccineInfo info = null;
		// A custom record matching vaccine_custom_id is tried first, then a system vaccine
		// matching vaccine_id. The default custom id of -1 or vaccine id of 0 skips that search.
		if(!mIsCustomAdd){
    		if (customId >= 0) {
    			//自定义疫苗
    			List<BabyVaccineItem> list = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(mBabyId);
    			if (list != null) {
    				for (int i = 0; i < list.size(); i++) {
    					BabyVaccineItem tempItem = list.get(i);
    					if (tempItem != null && tempItem.getId() != null && tempItem.getId() == customId) {
    						item = tempItem;
    						break;
    					}
    				}
    			}
    		}
    		if (item == null && vaccineId > 0) {
    			//系统疫苗
    			List<VaccineInfo> list = BTEngine.singleton().getConfig().getVaccineList();
    			if (list != null) {
    				for (int i = 0; i < list.size(); i++) {
    					VaccineInfo tempInfo = list.get(i);
    					if (tempInfo != null && tempInfo.getId() != null && tempInfo.getId() == vaccineId) {
    						info = tempInfo;
    						break;
    					}
    				}
    			}
    		}
    		// A found custom record wins over a system vaccine; the system vaccine list is passed
    		// along with it.
    		if (item != null) {
    			mVaccineItem = new Common.VaccineItem(item, 1, BTEngine.singleton().getConfig().getVaccineList());
    		}
    		if (mVaccineItem == null && info != null) {
    			mVaccineItem = new Common.VaccineItem(info, 0, mBabyId);
    		}
    		// Finishing before setContentView skips all view setup, so none of the code below runs
    		// with a null item.
    		if (mVaccineItem == null) {
    			finish();
    			return;
    		}
    		// Example: a stored cancel status opens as uncompleted, which is one of the two values
    		// the status dialog writes.
    		mStatus = (mVaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_CANCEL || mVaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_NONE) ?
    				CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED
    				: mVaccineItem.status;
    				// Overdue here means still uncompleted while the caller flagged the vaccine
    				// neither current nor passed. It greys the colors and suppresses the set-time
    				// hint.
    				if (mStatus == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED && !mIsCurrent && !mIsPassed) {
    				    mIsOverdue = true;	
    				}
    	}else{
    	    mStatus = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
    	}
		setContentView(R.layout.vaccine_cell);
		
		View scroll = findViewById(R.id.vaccine_details_scroll);
		View detail = findViewById(R.id.vaccine_details);
		View editLayout = findViewById(R.id.vaccine_input1);
		View editLayout2 = findViewById(R.id.vaccine_input2);
		
		// Custom vaccines, new or existing, get the editable name and remark rows; system vaccines
		// get the read-only description instead.
		if (mIsCustomAdd || mIsCustom) {
			detail.setVisibility(View.GONE);
			scroll.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			editLayout.setOnTouchListener(this);
			editLayout2.setVisibility(View.VISIBLE);
			editLayout2.setOnTouchListener(this);
		}else {
			detail.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			editLayout2.setVisibility(View.GONE);
		}
		
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		if (mIsCustomAdd) {
			mTitleBar.setTitle(R.string.str_vaccine_custom_title);
		}else {
			mTitleBar.setTitle(mVaccineItem.name);
		}
		// In add mode the title bar shows cancel and confirm, and confirm saves directly without
		// checking mChanged. Otherwise back goes through exitOrSave, and delete is offered only
		// when Utils.closeRelative(baby) is true.
		if (add) {
			mTitleBar.setLeftTool(5);
			mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
				@Override
				public void onCancel(View v) {
					hideKeyboard(mNameEdit);
					finish();
				}
			});
			Button button = (Button) mTitleBar.setRightTool(11);
			if (button != null)
				button.setText(R.string.str_confirm);
			mTitleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
				@Override
				public void onConfirm(View v) {
					hideKeyboard(mNameEdit);
					saveVaccine(mIsCustomAdd);
				}
			});
		}else {
			mTitleBar.setLeftTool(1);
			mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
				@Override
				public void onBack(View v) {
					hideKeyboard(mNameEdit);
					exitOrSave();
				}
			});
			if (Utils.closeRelative(baby)) {
				mTitleBar.setRightTool(7);
				mTitleBar.setOnDeleteListener(new TitleBar.OnDeleteListener() {
					@Override
					public void onDelete(View v) {
						showDeleteDialog();						
					}
				});
			}
		}
		mNameEdit  = (EditText)findViewById(R.id.et_vaccine_name);
		mRemarkEdit = (EditText)findViewById(R.id.et_vaccine_remark);
		mRemarkEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs before the length check, so an over-limit edit is compared as typed, then
				// compared again when setText below re-enters this watcher with the shortened
				// text.
				hasChanges(null, mStatus);
				// Remarks are capped at 400 characters, the same limit saveVaccine enforces, and
				// the cursor is moved to the end of the shortened text.
				if (s.length() > 400) {
			    	if (mRemarkEdit != null) {
			    		String text = Utils.afterBeyondMaxText(mRemarkEdit.getSelectionStart(), 400, s.toString());
			    		mRemarkEdit.setText(text);
			    		mRemarkEdit.setSelection(text.length());
			    	}
			    	CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
			    }
			}
		});
		mNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hasChanges(null, mStatus);
				// Names are capped at 32 characters, matching the check in saveVaccine.
				if (s.length() > 32) {
			    	if (mNameEdit != null) {
			    		String text = Utils.afterBeyondMaxText(mNameEdit.getSelectionStart(), 32, s.toString());
			    		mNameEdit.setText(text);
			    		mNameEdit.setSelection(text.length());
			    	}
			    	CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
			    }
			}
		});
		
		if(mIsCustom){//自定义疫苗
			mRemarkEdit.setOnTouchListener(this);
			mNameEdit.setOnTouchListener(this);
		}
		// For an existing custom vaccine the fields are filled from the stored name and
		// description, and setSelection(0) puts the cursor at the start.
		if (!mIsCustomAdd && mIsCustom) {
			if (!TextUtils.isEmpty(mVaccineItem.name)) {
				mNameEdit.setText(mVaccineItem.name);
				mNameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				mNameEdit.setSelection(0);
			}
			if (!TextUtils.isEmpty(mVaccineItem.desc)) {
				mRemarkEdit.setText(mVaccineItem.desc);
				mRemarkEdit.setSelection(0);
			}else {
				mRemarkEdit.setHint(R.string.str_vaccine_custom_remark_hint);
			}
			// When Utils.closeRelative(baby) is false, both fields become read-only and greyed.
			if (!Utils.closeRelative(baby)) {
			    mRemarkEdit.setHint(R.string.str_vaccine_none);
			    mNameEdit.setEnabled(false);
                mNameEdit.setFocusable(false);
                mNameEdit.setTextColor(getResources().getColor(R.color.text_color_unenable));
                mRemarkEdit.setEnabled(false);
                mRemarkEdit.setFocusable(false);
                mRemarkEdit.setTextColor(getResources().getColor(R.color.text_color_unenable));
			}
		}
		
		TextView des = (TextView) findViewById(R.id.vaccine_des);
		TextView prec = (TextView) findViewById(R.id.vaccine_prec);
		// System vaccines show one of two description strings, chosen by whether the type is one
		// of the two must kinds. The precaution line is shown only when it has text.
		if (!mIsCustomAdd && !mIsCustom) {
			boolean must = mVaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_MUST
					|| mVaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD;
			des.setText(getResources().getString(must ? R.string.str_vaccine_type_1
					: R.string.str_vaccine_type_2, mVaccineItem.desc));
			if (!TextUtils.isEmpty(mVaccineItem.prec)) {
				prec.setText(getResources().getString(R.string.str_vaccine_prec, mVaccineItem.prec));
			} else {
				prec.setVisibility(View.GONE);
			}
		}
		
		View dateLayout = findViewById(R.id.vacc_date_view);
		mHelpIcon = (ImageView) dateLayout.findViewById(R.id.iv_help);
		mDateText = (TextView) dateLayout.findViewById(R.id.vaccine_date_text);		 
		// The date row opens the picker only when Utils.closeRelative(baby) holds; otherwise it
		// gets no click listener and is also made unclickable below.
		if(Utils.closeRelative(baby)){
			dateLayout.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					showDatePicker(mIsCustomAdd);
					Flurry.logEvent("Vaccine Item Time Change");
				} 
			});
		}
		
		SimpleDateFormat sf = new SimpleDateFormat(CommonUI.getDataFormat(this));		
		// Initial date: today for a new custom vaccine or in add mode, the stored vaccDate when
		// present, and otherwise an estimate counted from the birthday.
		if(mIsCustomAdd){
			mVaccineDate = new Date();;
			String date = sf.format(mVaccineDate);
			mDateText.setText(date);
		}else {
			if (mVaccineItem.vaccDate != null) {
				mVaccineDate = mVaccineItem.vaccDate;
				String date = sf.format(mVaccineDate);
				mDateText.setText(date);
			} else {
				if (add) {
					mVaccineDate = new Date();; 
					String date = sf.format(mVaccineDate);
					mDateText.setText(date);
				} else {
					// With no birthday the estimate counts from now. Example: startTime 6 gives 6
					// * 2592000000 ms, which is 180 days after the birthday.
					long bedate = mBirthday != null ? mBirthday.getTime() : System.currentTimeMillis();
					// startTime is in months; one month is counted as 30 days
					mVaccineDate = new Date(bedate + mVaccineItem.startTime * 2592000000L);
					String dateText;
					// The label shows the age rather than the date. Up to 24 it is given in
					// months; above that it is given in whole years by integer division, so 30
					// becomes 2 and 36 becomes 3.
					if (mVaccineItem.startTime <= 24) {
						dateText = getResources().getString(
								R.string.str_vaccine_date_new_null_1, mVaccineItem.startTime);
					} else {
						dateText = getResources().getString(
								R.string.str_vaccine_date_new_null_2, mVaccineItem.startTime / 12); 				
					}
					// The set-time hint is appended only when the user may edit and the vaccine is
					// neither completed nor overdue.
					if (Utils.closeRelative(baby) && mStatus != CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED && !mIsOverdue) {
						dateText += getResources().getString(R.string.str_setup_vaccine_time);
					}
					mDateText.setText(dateText);
				}
			}
		}
			
		View statusLayout = findViewById(R.id.vaccine_status_view);
		statusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatusDialog();		
			}
		});
		
		mStatusText = (TextView) statusLayout.findViewById(R.id.vacc_not_done);
		
		ImageView triangle = (ImageView) statusLayout.findViewById(R.id.triangle);		
		RelativeLayout.LayoutParams dateLp = (RelativeLayout.LayoutParams) mDateText.getLayoutParams();
		RelativeLayout.LayoutParams statusLp = (RelativeLayout.LayoutParams) mStatusText.getLayoutParams();
		
		// Editable mode shows the help icon and the triangle and anchors each text to the left of
		// them. Read-only mode hides both and aligns the texts to the parent's right edge.
		if(Utils.closeRelative(baby)){
			dateLayout.setClickable(true);
			editLayout.setEnabled(true);
			editLayout2.setEnabled(true);
			mHelpIcon.setVisibility(View.VISIBLE);
			
			statusLayout.setEnabled(true);
			triangle.setVisibility(View.VISIBLE);
			
			mDateText.setLayoutParams(setDateLayoutParams(true,dateLp,mHelpIcon.getId()));
			mStatusText.setLayoutParams(setDateLayoutParams(true,statusLp,triangle.getId()));
		}else {
			dateLayout.setClickable(false);
			editLayout.setEnabled(false);
			editLayout2.setEnabled(false);
			mHelpIcon.setVisibility(View.GONE);
			
			statusLayout.setEnabled(false);
			triangle.setVisibility(View.GONE);
			
			mDateText.setLayoutParams(setDateLayoutParams(false,dateLp,mHelpIcon.getId()));
			mStatusText.setLayoutParams(setDateLayoutParams(false,statusLp,triangle.getId()));
		}
		
		// Only completed shows the completed string; every other status, including the mapped
		// uncompleted, shows uncompleted.
		mStatusText.setText(mStatus == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED ?  R.string.str_vaccine_status_compelete 
				: R.string.str_vaccine_status_uncompelete);
		
		// Both color methods read mStatus and the flags set above, so they must run after them.
		updateStatusColor();
		updateDateColor();
		ensureDatePicker();
	}
	
	/**
	 * Created once in onCreate and reused by every showDatePicker call; released in onDestroy.
	 */
	private void ensureDatePicker() {
		if (mDatePickerDialog == null) {
			mDatePickerDialog = new BTDatePickerDialog(this, true, 0, 0);
		}
	}	
	/**
	 * For a new custom vaccine hasChanges is skipped after a pick, but mDateChanged and
	 * mVaccineDate are still set.
	 */
	private void showDatePicker(final boolean isCustomAdd) {
		if (mDatePickerDialog == null) {
			return;
		}
		hideKeyboard(mNameEdit);
		Calendar c = Calendar.getInstance();
		if (mVaccineDate != null) {
			c.setTime(mVaccineDate);
		}else {
			c.setTime(new Date());
		}
		// The dialog is seeded with a month one greater than Calendar's zero-based value.
		mDatePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
			@Override
			public void onBTDateSet(int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				// A picked date before the birthday is rejected with a tip and leaves mVaccineDate
				// unchanged. With no birthday, any date is accepted.
				if (mBirthday != null && c.getTimeInMillis() < mBirthday.getTime()) {
					CommonUI.showTipInfo(VaccineCellActivity.this, R.string.growth_input_datebeforebirthday_error);
				} else {
					mDateChanged = true;
					Date d = c.getTime();
					mVaccineDate = d;
					SimpleDateFormat sf = new SimpleDateFormat(CommonUI.getDataFormat(VaccineCellActivity.this));
					String dateText = sf.format(mVaccineDate);
					mDateText.setText(dateText);
					mDateText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
					if (!isCustomAdd) {
						hasChanges(d, mStatus);
					}
				}
			}
		});
		mDatePickerDialog.show();
	}
	
	/**
	 * Green for an uncompleted vaccine flagged current, orange for one flagged passed, and grey in
	 * every other case, including overdue, completed and custom add.
	 */
	private void updateStatusColor() {
		if(!mIsCustomAdd){
		    
		    if (mIsCurrent || mIsPassed) {
		        if (mStatus == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) {
	                if (mIsCurrent) {
	                    mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_green));
	                }else if (mIsPassed) {
	                    mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_orange));
	                }
	            }else {
	                mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
	            }
		    }else {
		        if (mIsOverdue) {
	                mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
	            }else {
	                if (mStatus == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) {
	                    mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
	                }else {
	                    mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
	                }
	            }
		    }
		}else{
		    mStatusText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
		}
	
	}
	
	/**
	 * Green or orange only for an uncompleted, not overdue vaccine with no recorded date, which is
	 * when the text shows the age estimate. Any recorded date or other state is grey.
	 */
	private void updateDateColor(){
		if(!mIsCustomAdd){
			if (mVaccineItem.vaccDate != null || mStatus != CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED || mIsOverdue) {
				mDateText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
			}else {
                if (mIsCurrent) {
                    mDateText.setTextColor(getColorValue(R.color.vaccine_color_text_green));
                } else if (mIsPassed) {
                    mDateText.setTextColor(getColorValue(R.color.vaccine_color_text_orange));
                }   
            }
		}else{
			mDateText.setTextColor(getColorValue(R.color.vaccine_color_text_gray));
		}
	}
	
	/**
	 * Mutates and returns lp, creating a wrap-content one when the view has none. isEdit true
	 * places the text LEFT_OF the given view id with margin vaccine_date_margin_right1; false
	 * aligns it to the parent's right with margin vaccine_date_margin_right2.
	 */
	private RelativeLayout.LayoutParams setDateLayoutParams(boolean isEdit,RelativeLayout.LayoutParams lp,final int id){
		int right = 0;
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		if(isEdit){
			right = getResources().getDimensionPixelSize(R.dimen.vaccine_date_margin_right1);
			lp.addRule(RelativeLayout.LEFT_OF, id);	
		}else{
			right = getResources().getDimensionPixelSize(R.dimen.vaccine_date_margin_right2);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}		
		lp.rightMargin = right;
		return lp;
	}

	/**
	 * The string array order must match these indices: 0 is uncompleted, 1 is completed. The
	 * label, mChanged and the color are refreshed after each pick.
	 */
	private void showStatusDialog() {
		final String[] items = getResources().getStringArray(R.array.vaccine_status);
		int title = R.string.str_vaccine_new_finish;
		BTDialog.showListDialog(VaccineCellActivity.this, title, items, true,
				new BTDialog.OnDlgListItemClickListener() {
					@Override
					public void onListItemClick(int which) {
						if (which == 0) {
							mStatus = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
						} else if (which == 1) {
							mStatus = CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED;
						}
						mStatusText.setText(items[which]);
						hasChanges(null, mStatus);
						updateStatusColor();
					}
				});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}
	
	private void showDeleteDialog() {
		BTDialog.showCommonDialog(VaccineCellActivity.this, R.string.str_prompt, R.string.str_vaccine_delete_prompt, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {

			@Override
			public void onPositiveClick() {
				deleteVaccine();
				Flurry.logEvent("Vaccine Item Delete");
			}

			@Override
			public void onNegativeClick() {

			}
		});
	}
	
	/**
	 * Each request from saveVaccine or deleteVaccine is answered on one of these paths, and each
	 * handler hides the wait dialog that the request showed.
	 */
	@Override
	public void onRegisterMessageReceiver() {
		registerMessageReceiver("/vaccine/baby/item/update", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				onUpdateResult(msg);
			}
		});
		registerMessageReceiver("/vaccine/baby/item/add", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				onAddResult(msg);
			}
		});
		registerMessageReceiver("/vaccine/baby/item/remove", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				onRemoveResult(msg);
			}
		});
	}
	
	/**
	 * On success, sets RESULT_OK and closes. On failure, clears mChanged so a later back press
	 * closes without retrying, and shows the error code from msg.arg1 only while in the
	 * foreground.
	 */
	private void onUpdateResult(Message msg) {
		hideWaitDialog();
		if (isMessageOK(msg)) {
			setResult(RESULT_OK);
			finish();
		} else {
			mChanged = false;
			if (!mPaused) {
				CommonUI.showError(this, msg.arg1);
			}
		}
	}
	
	/**
	 * Handles add results the same way onUpdateResult handles updates.
	 */
	private void onAddResult(Message msg) {
		hideWaitDialog();
		if (isMessageOK(msg)) {
			setResult(RESULT_OK);
			finish();
		} else {
			mChanged = false;
			if (!mPaused) {
				CommonUI.showError(this, msg.arg1);
			}
		}
	}
	
	/**
	 * Handles remove results the same way onUpdateResult handles updates.
	 */
	private void onRemoveResult(Message msg) {
		hideWaitDialog();
		if (isMessageOK(msg)) {
			setResult(RESULT_OK);
			finish();
		} else {
			mChanged = false;
			if (!mPaused) {
				CommonUI.showError(this, msg.arg1);
			}
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseDatePicker();
	}

	private void releaseDatePicker() {
		if (mDatePickerDialog != null) {
			mDatePickerDialog.destory();
		}
	}
	
	/**
	 * Releasing the back key goes to exitOrSave, which either saves and waits for the result or
	 * finishes; false is returned to the framework.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitOrSave();
		}
		return false;
	}
	
	/**
	 * Saves when hasChanges last found a difference; otherwise just closes.
	 */
	private void exitOrSave() {
		if (mChanged) {
			saveVaccine(mIsCustomAdd);
		} else {
			finish();
		}
	}
	
	/**
	 * Compares year, month and day in the default time zone, ignoring the time of day, so 9:00 and
	 * 21:00 on one date are the same day. A null on either side counts as different.
	 */
	private boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
	}
		
	/**
	 * Records into mChanged whether the on-screen values differ from mVaccineItem. The checks run
	 * in order (date, status, name, remark) and stop at the first difference. A null date uses
	 * the picked date, if any, which is how the text watchers and status dialog call it. With no
	 * mVaccineItem (custom add), the result is always false, so back or exitOrSave just closes
	 * without saving.
	 */
	private boolean hasChanges(Date date, int status) {
		boolean changed = false;
		// Callers with no date pass null. The picked date is then used, but only if the user
		// actually picked one, so an estimated date never counts as a change.
		if (date == null && mDateChanged) {
			date = mVaccineDate;
		}
		if (mVaccineItem != null) {
			if (date != null && (mVaccineItem.vaccDate == null
					|| !isSameDay(date, mVaccineItem.vaccDate))) {
				changed = true;
			}
			if (!changed && mVaccineItem.status != status) {
				changed = true;
			}
			String newName = null;
			if(!changed){
				if (mNameEdit != null) {
					newName = mNameEdit.getText().toString().trim();
				}
				// An emptied name field does not count as a change.
				if (!TextUtils.isEmpty(newName) && !mVaccineItem.name.equals(newName)) {
					changed = true;
				}
			}
			String newDesc = null;
			if (!changed) {
				if (mRemarkEdit != null) {
					newDesc = mRemarkEdit.getText().toString().trim();	
					// With no stored description, any non-empty remark is a change. With one, only
					// a different non-empty remark is, so clearing the remark alone is not
					// detected.
					if (TextUtils.isEmpty(mVaccineItem.desc)) {
					    changed = !TextUtils.isEmpty(newDesc);
					}else {
					    changed = !TextUtils.isEmpty(newDesc) && !mVaccineItem.desc.equals(newDesc);
					}
				}
			}			
		}
		mChanged = changed;
		return changed;
 	}
	
	/**
	 * Validation failures show a tip and return before any request is sent, so no wait dialog
	 * appears.
	 */
	private void saveVaccine(boolean isCustomAdd) {
		List<BabyVaccineItem> list = new ArrayList<>();
		Gson gson = GsonUtil.createGson();
		VaccineInfo info = null;
		// A new custom vaccine is sent through addVaccinesByBid with no system vaccine id, and its
		// name and remark are serialized to JSON as a VaccineInfo.
		if (isCustomAdd) {
			BabyVaccineItem baby = new BabyVaccineItem();
			String name = mNameEdit.getText().toString().trim();
			String remark = mRemarkEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				CommonUI.showTipInfo(this, R.string.err_vaccine_custom_name);
				return;
			} else if (name.length() > 32) {
				CommonUI.showTipInfo(this, R.string.err_vaccine_custom_name_too_long);
				return;
			}
			if (!TextUtils.isEmpty(remark) && remark.length() > 400) {
				CommonUI.showTipInfo(this, R.string.err_vaccine_custom_des_too_long);
				return;
			}			
			baby.setStatus(mStatus);
			baby.setVaccDate(mVaccineDate);
			baby.setVaccd(null);
			info = new VaccineInfo();
			info.setName(name);
			if (!TextUtils.isEmpty(remark)) {
				info.setDesc(remark);
			}			
			String json = gson.toJson(info);
			baby.setVaccInfo(json);
			list.add(baby);
			BTEngine.singleton().getVaccineMgr().addVaccinesByBid(mBabyId, list);
		} else {
			// For itemType 0, a system vaccine is saved by adding a new baby record carrying its
			// vaccId. mVaccineDate is sent as is, so it may be the estimate from onCreate.
			if(mVaccineItem.itemType == 0){
				BabyVaccineItem baby = new BabyVaccineItem();
				baby.setStatus(mStatus);
				baby.setVaccd(mVaccineItem.vaccId);
				baby.setVaccDate(mVaccineDate);
				baby.setVaccInfo(null);
				list.add(baby);
				BTEngine.singleton().getVaccineMgr().addVaccinesByBid(mBabyId, list);
			}else {
				// Other items update the existing record by bid and id.
				BabyVaccineItem baby = new BabyVaccineItem();
				baby.setBid(mVaccineItem.bid);
				baby.setId(mVaccineItem.id);
				baby.setStatus(mStatus);
				if (mDateChanged) {
					baby.setVaccDate(mVaccineDate);
				}else {
					baby.setVaccDate(mVaccineItem.vaccDate);
				}
				// Custom vaccines get the same name and remark limits as custom add, and the pair
				// is written into a VaccineInfo JSON. System vaccines send only their vaccId.
				if (mIsCustom) {
					String name = mNameEdit.getText().toString().trim();
					String remark = mRemarkEdit.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						CommonUI.showTipInfo(this, R.string.err_vaccine_custom_name);
						return;
					} else if (name.length() > 32) {
						CommonUI.showTipInfo(this, R.string.err_vaccine_custom_name_too_long);
						return;
					}
					if (!TextUtils.isEmpty(remark) && remark.length() > 400) {
						CommonUI.showTipInfo(this, R.string.err_vaccine_custom_des_too_long);
						return;
					}
					if (!TextUtils.isEmpty(baby.getVaccInfo())) {
						info = gson.fromJson(baby.getVaccInfo(), VaccineInfo.class);
					}
					if (info == null) {
						info = new VaccineInfo();
					}
					info.setDesc(remark);
					info.setName(name);
					baby.setVaccInfo(gson.toJson(info));
				} else {
					baby.setVaccd(mVaccineItem.vaccId);
					baby.setVaccInfo(null);
				}
				list.add(baby);
				BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(mBabyId, list);
			}
		}
		// One of the message handlers hides this dialog when the engine answers.
		showWaitDialog();
	}
	
	/**
	 * Deletion is sent as a removal for custom and user-added vaccines, and as a cancel status for
	 * the others.
	 */
	private void deleteVaccine(){
		List<BabyVaccineItem> list = new ArrayList<>();
		// A system vaccine with itemType 0 gets a new record with cancel status, which onCreate
		// would later show as uncompleted.
		if(mVaccineItem.itemType == 0){
			BabyVaccineItem baby = new BabyVaccineItem();
			baby.setBid(mVaccineItem.bid);
			baby.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_CANCEL);
			baby.setVaccd(mVaccineItem.vaccId);
			if (mDateChanged) {
				baby.setVaccDate(mVaccineDate);
			}else {
				baby.setVaccDate(mVaccineItem.vaccDate);
			}
			baby.setVaccInfo(null);
			list.add(baby);
			BTEngine.singleton().getVaccineMgr().addVaccinesByBid(mBabyId, list);
		}else {
			BabyVaccineItem baby = new BabyVaccineItem();
			baby.setBid(mVaccineItem.bid);
			baby.setId(mVaccineItem.id);
			baby.setStatus(mStatus);
			if (mDateChanged) {
				baby.setVaccDate(mVaccineDate);
			}else {
				baby.setVaccDate(mVaccineItem.vaccDate);
			}
			// Custom vaccines and the two *_ADD types are removed outright; other records are
			// updated to cancel status with their vaccId.
			if (mIsCustom || mVaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD
					|| mVaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_SELECT_ADD) {
				BTEngine.singleton().getVaccineMgr().removeVaccineByBid(baby);
			}else {
				baby.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_CANCEL);
				baby.setVaccd(mVaccineItem.vaccId);
				list.add(baby);
				BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(mBabyId, list);
			}
		}
		showWaitDialog();
	}
	
	private int getColorValue(int colorId){
		return this.getResources().getColor(colorId);
	}

	private void hideKeyboard(EditText editText) {
		KeyBoardUtils.hideSoftKeyBoard(this, editText);
	}
	
	/**
	 * On ACTION_DOWN over a registered view other than the two fields, the keyboard is hidden.
	 * Returning false lets the touch continue to the view's own handling, so the fields still take
	 * focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int viewId = v.getId();
			if (viewId != R.id.et_vaccine_name && viewId != R.id.et_vaccine_remark) {
				hideKeyboard(mNameEdit);
			}
		}
		return false;
	}

	/**
	 * Returns one page name for adding a custom vaccine and another for viewing an item.
	 */
	@Override
	public String getPageName() {
		if(mIsCustomAdd){
			return "Qbb_Vaccin_Add";	
		}else{
			return "Qbb_Vaccin_Detail";
		}
	}

}
