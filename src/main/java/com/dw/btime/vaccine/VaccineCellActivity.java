/*
 * Shows one vaccination record for a baby and lets the user change its date and done status, and
 * for user-defined entries its name and remark. onCreate reads the intent extras and looks the
 * record up in the baby's list or in the preset config. It then derives the starting status and
 * date and decides which views are visible and editable. Edits update selectedDate, status and
 * modified, which checkModified compares against the loaded record. saveVaccine and deleteVaccine
 * send an add, update or remove request, and the registered message receivers close the screen
 * when the request succeeds.
 */
package com.dw.btime.vaccine;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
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
 * Implements OnTouchListener so that touches on the input rows can dismiss the soft keyboard
 * through onTouch.
 */
@SuppressLint("SimpleDateFormat")
public class VaccineCellActivity extends BaseActivity implements View.OnTouchListener{
    private TitleBar titleBar;
    
    /**
     * Record being shown. It stays null when the screen adds a new custom entry (customAdd), so
     * every use below is guarded by !customAdd or a null check.
     */
    private Common.VaccineItem vaccineItem = null;
    private Date birthday;
    private EditText nameInput;
    private EditText remarkInput;
    private ImageView helpIcon;
    private TextView dateText;
    private TextView statusText;
    private BTDatePickerDialog datePicker;
    /**
     * Date that is saved. onCreate sets it, and the picker replaces it only with a date not before
     * the birthday.
     */
    private Date selectedDate;
    /**
     * Status that will be saved. After onCreate it changes only through the status dialog.
     */
    private int status = CommonUI.VaccineStatus.VACCINE_STATE_NONE;
    /**
     * True between onPause and onResume. It suppresses error tips from request results while the
     * screen is not in front.
     */
    private boolean paused = false;
    /**
     * Set when the inputs differ from the loaded record. When it is set, handleExit saves instead
     * of finishing.
     */
    private boolean modified = false;
    /**
     * Set only when the picker accepted a date. It makes checkModified, saveVaccine and
     * deleteVaccine use selectedDate rather than the stored date.
     */
    private boolean dateChanged = false;
    /**
     * customAdd means a new user-defined entry is being created; custom means an existing
     * user-defined entry is being edited.
     */
    private boolean customAdd = false;
    private boolean custom = false;
    /**
     * current and passed come from the caller. They only drive text colors and defaultPending.
     */
    private boolean current = false;
    private boolean passed = false;
    /**
     * True for a not-done record that is neither current nor passed. Such a record keeps gray text
     * and gets no setup hint on its date.
     */
    private boolean defaultPending = false;
    private long babyId;
    
    @SuppressLint("SimpleDateFormat")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A custom id of -1 means the caller passed none, so only the preset config is searched.
        int vaccine_id = getIntent().getIntExtra("vaccine_id", 0);
        long vaccine_custom_id = getIntent().getLongExtra("vaccine_custom_id", -1);
        boolean isAdd = getIntent().getBooleanExtra("vaccine_is_add", false);
        customAdd = getIntent().getBooleanExtra("vaccine_is_custom_add", false);
        custom = getIntent().getBooleanExtra("vaccine_is_custom", false);
        babyId = getIntent().getLongExtra("bid", 0);
        
        current = getIntent().getBooleanExtra("iscurrent", false);
		passed = getIntent().getBooleanExtra("ispassed", false);

        // birthday stays null if the baby is unknown. The suggested date then starts from the
        // current time, and the picker skips its birthday check.
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData != null) {
            birthday = babyData.getBirthday();
        }
        
        if (!customAdd) {
	        BabyVaccineItem vaccItem = null;
	        VaccineInfo vInfo = null;
	        //先在宝宝的疫苗列表中找
	        if (vaccine_custom_id >= 0) {
	            List<BabyVaccineItem> items = null;
	            items = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(babyId);
	            if (items != null) {
	                for (int i = 0; i < items.size(); i++) {
	                    BabyVaccineItem item = items.get(i);
	                    if (item != null && item.getId() != null && item.getId() == vaccine_custom_id) {
	                        vaccItem = item;
	                        break;
	                    }
	                }
	            }
	        }
	        //如果vaccItem为null说明是没有挂接在baby上的系统预设
	        //直接去config中找
	        if (vaccItem == null && vaccine_id > 0) {
	            List<VaccineInfo> list = BTEngine.singleton().getConfig().getVaccineList();
	            if (list != null) {
	                for (int i = 0; i < list.size(); i++) {
	                    VaccineInfo item = list.get(i);
	                    if (item != null && item.getId() != null && item.getId() == vaccine_id) {
	                        vInfo = item;
	                        break;
	                    }
	                }
	            }
	        }
	        //如果有就默认创建Item
	        if (vaccItem != null) {
	            // A baby record takes priority over the preset. The constructors are given 1 and
	            // 0, and saveVaccine and deleteVaccine send itemType 0 items through
	            // addVaccinesByBid and others through update or remove.
	            vaccineItem = new Common.VaccineItem(vaccItem, 1, BTEngine.singleton().getConfig().getVaccineList());
	        }
	        if (vaccineItem == null && vInfo != null) {
	            vaccineItem = new Common.VaccineItem(vInfo, 0, babyId);
	        }
	        
	        // Everything below reads vaccineItem fields, so the return is needed to stop onCreate
	        // right after finish.
	        if (vaccineItem == null) {
	            finish();
	            return;
	        }
	        
	        // Cancelled or unset records are shown and saved as not done.
	        if (vaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_CANCEL
	        		|| vaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_NONE) {
	        	status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
	        } else {
	        	status = vaccineItem.status;
	        }
	        
	        // Example: with status not done and both current and passed false, this gives true; if
	        // either flag is set it gives false. A completed record is never default-pending.
	        defaultPending = (status == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) 
			&& (!current && !passed) ? true : false;
        } else {
        	// A new custom entry always starts as not done.
        	status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
        }

        setContentView(R.layout.vaccine_cell);
        View details = findViewById(R.id.vaccine_details_scroll);
        View details_new = findViewById(R.id.vaccine_details);
        View input1 = findViewById(R.id.vaccine_input1);
        View input2 = findViewById(R.id.vaccine_input2);
        
        // User-defined entries show the name and remark inputs in place of the preset description
        // panels.
        if (customAdd || custom) {
            details.setVisibility(View.GONE);
            details_new.setVisibility(View.GONE);
            input1.setVisibility(View.VISIBLE);
            input2.setVisibility(View.VISIBLE);
            input1.setOnTouchListener(this);
            input2.setOnTouchListener(this);
        } else {
            details.setVisibility(View.VISIBLE);
            details_new.setVisibility(View.VISIBLE);
            input1.setVisibility(View.GONE);
            input2.setVisibility(View.GONE);
        }
        
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        if (customAdd) {
        	titleBar.setTitle(R.string.str_vaccine_custom_add_title);
        } else {
        	titleBar.setTitle(vaccineItem.name);
        }
        
        // When adding, the left button closes without saving and the right one saves. Otherwise
        // back goes through handleExit, and delete is offered only when Utils.closeRelative
        // accepts the baby.
        if (isAdd) {
            View v = titleBar.setLeftTool(5);
            if (v instanceof TextView) {
            	TextView tv = (TextView) v;
            	tv.setText(R.string.str_add_vaccine_back);
            	BTViewUtils.setTitleBarLeftBg(tv);
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    hideKeyboard(nameInput);
                    finish();
                }
            });
            Button save = (Button) titleBar.setRightTool(11);
            if (save != null) {
                save.setText(R.string.str_add_vaccine_save);
                BTViewUtils.setTitleBarRightBg(save);
            }
            titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
                @Override
                public void onConfirm(View v) {
                    hideKeyboard(nameInput);
                    saveVaccine(customAdd);
                }
            });
        } else {
        	titleBar.setLeftTool(1);
        	titleBar.setOnBackListener(new TitleBar.OnBackListener() {

        		@Override
        		public void onBack(View v) {
        			hideKeyboard(nameInput);
        			handleExit();         			
        		}
        		
        	});
        	
            if (Utils.closeRelative(babyData)) {
	    		View view = titleBar.setRightTool(7);
	    		if (view instanceof TextView) {
	    			TextView v = (TextView) view;
					v.setText(R.string.str_vacci_title_right_delete);
					BTViewUtils.setTitleBarRightTextColor(v, getResources().getColor(R.color.G1_tab_or_titlebar));
	    		}
	    		
	    		titleBar.setOnDeleteListener(new TitleBar.OnDeleteListener() {
					@Override
					public void onDelete(View v) {
						showDeleteDialog();
					}
	    	  });
            }
        }
        
        titleBar.setBtLineVisible(false);
        
        nameInput = (EditText)findViewById(R.id.et_vaccine_name);
        remarkInput = (EditText)findViewById(R.id.et_vaccine_remark);
        // Remark watcher: it refreshes modified, uses a smaller font while the field is empty, and
        // limits the text to 400 characters.
        remarkInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
                // Each edit recomputes modified. A null date here compares the picked date, if any.
                modified = checkModified(null, status);
                if (s.length() <= 0) {
                    remarkInput.setTextSize(14.0f);
                } else {
                    remarkInput.setTextSize(16.0f);
                }
                
    	        // Calling setText here enters afterTextChanged again with the shortened text, so
    	        // modified is recomputed for that text. The tip is shown for the over-long input.
    	        if (s.length() > 400) {
    	            if (remarkInput != null) {
	                    String text = Utils.afterBeyondMaxText(remarkInput.getSelectionStart(), 
	                    		400, s.toString());
	                    remarkInput.setText(text);
	                    remarkInput.setSelection(text.length());
    	            }
    	            CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
    	        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        	
        });
        
        // The name watcher works the same way with a 32-character limit, the same limit
        // saveVaccine checks.
        nameInput.addTextChangedListener(new TextWatcher() {


			@Override
			public void afterTextChanged(Editable s) {
                modified = checkModified(null, status);
    	        if (s.length() > 32) {
    	            if (nameInput != null) {
	                    String text = Utils.afterBeyondMaxText(nameInput.getSelectionStart(), 
	                    		32, s.toString());
	                    nameInput.setText(text);
	                    nameInput.setSelection(text.length());
    	            }
    	            CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
    	        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        	
        });
        
        // These touch listeners let onTouch run for the fields. It returns false, so the fields
        // still receive focus.
        if (custom) {
            remarkInput.setOnTouchListener(this);
            nameInput.setOnTouchListener(this);
        }
        
        // When editing an existing custom entry, name and remark are prefilled. The custom remark
        // hint appears only when there is no stored remark.
        if (!customAdd && custom) {
        	if (!TextUtils.isEmpty(vaccineItem.name)) {
	            nameInput.setText(vaccineItem.name);
	            nameInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	            nameInput.setSelection(0);
        	} 
        	if (!TextUtils.isEmpty(vaccineItem.desc)) {
	            remarkInput.setText(vaccineItem.desc);
	            remarkInput.setSelection(0);
        	} else {
        		remarkInput.setHint(R.string.str_vaccine_custom_remark_hint);
        	}
        	
            // When Utils.closeRelative rejects the baby, both inputs become read-only and gray.
            if (!Utils.closeRelative(babyData)) {
            	remarkInput.setHint(R.string.str_vaccine_none);
                nameInput.setEnabled(false);
                nameInput.setFocusable(false);
                nameInput.setTextColor(getResources().getColor(R.color.text_color_unenable));
                
                remarkInput.setEnabled(false);
                remarkInput.setFocusable(false);
                remarkInput.setTextColor(getResources().getColor(R.color.text_color_unenable));
            }
        }

    	TextView vaccDes = (TextView)findViewById(R.id.vaccine_des);
    	TextView vaccPrev = (TextView)findViewById(R.id.vaccine_prec);
        // Preset entries show a description whose template depends on whether the type is one of
        // the two MUST types. Precautions are shown only when present.
        if (!customAdd && !custom) {
        	
	        switch (vaccineItem.vaccType) {
	    	case CommonUI.VaccineType.VACCINE_TYPE_MUST:
	    	case CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD: 		
	    	    vaccDes.setText(getResources().getString(R.string.str_vaccine_type_1, vaccineItem.desc));
	    		break;
	    	default:
	    	    vaccDes.setText(getResources().getString(R.string.str_vaccine_type_2, vaccineItem.desc));
	    		break;
	    	}
	        
	        if (!TextUtils.isEmpty(vaccineItem.prec)) {
	        	vaccPrev.setText(getResources().getString(R.string.str_vaccine_prec, vaccineItem.prec));
	        } else {
	        	vaccPrev.setVisibility(View.GONE);
	        }
        }
        
        RelativeLayout.LayoutParams dateParam;
        RelativeLayout.LayoutParams statusParam;
        View layout = findViewById(R.id.vacc_date_view);
        
        helpIcon = (ImageView) layout.findViewById(R.id.iv_help);
        dateText = (TextView) layout.findViewById(R.id.vaccine_date_text);
        // The date row becomes clickable only for babies that Utils.closeRelative accepts.
        if (Utils.closeRelative(babyData)) {
        	layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	showDatePicker(customAdd);
                    Flurry.logEvent("Vaccine Item Time Change");
                }
            });
        }
        
        // The date shown depends on the case. A new custom entry shows today, a record with a
        // stored date shows that date, and adding shows today. Otherwise a suggested date is built
        // from the birthday plus startTime.
        SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(this));
        if (customAdd) {
        	selectedDate = new Date();
        	String customDate = format.format(selectedDate);
        	dateText.setText(customDate);
        } else if (vaccineItem.vaccDate != null) {
        	selectedDate = vaccineItem.vaccDate;
        	String timeStr = format.format(selectedDate);
        	dateText.setText(timeStr);
        } else if (isAdd) {
        	selectedDate = new Date();
    		String timeStr = format.format(selectedDate);
    		dateText.setText(timeStr);
    	} else {
    		// Example: a birthday of 1 Jan with startTime 3 gives a date 90 days later, which is 1
    		// Apr in a non-leap year.
    		long time = (birthday != null) ? birthday.getTime() : System.currentTimeMillis();
    		// startTime is in months, one month counted as 30 days
    		time += (2592000000L 
    				* (long)vaccineItem.startTime);
    		selectedDate = new Date(time);
    		
    		String timeStr;
    		// Up to 24 the text is in months. Above 24 it is in whole years by integer division,
    		// so 30 shows 2 and 36 shows 3.
    		if (vaccineItem.startTime <= 24) {
    			timeStr = (getResources().getString(R.string.str_vaccine_date_new_null_1, vaccineItem.startTime));
    		} else {
    			timeStr = (getResources().getString(R.string.str_vaccine_date_new_null_2, vaccineItem.startTime / 12));
    		}
    		
    		// The setup hint is appended only when the user may edit the date and the record is
    		// neither done nor default-pending.
    		if (Utils.closeRelative(babyData) 
    				&& status != CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED && !defaultPending) {
    			timeStr += getResources().getString(R.string.str_setup_vaccine_time);
    		}
    		dateText.setText(timeStr);
    	}
        
        View statusLayout = findViewById(R.id.vaccine_status_view);
        // The listener is always attached. Disabling the layout further down is what stops clicks
        // when editing is not allowed.
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusDialog();
            }
        });
        statusText = (TextView) statusLayout.findViewById(R.id.vacc_not_done);
        ImageView triangle = (ImageView) statusLayout.findViewById(R.id.triangle);
        
        dateParam = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
        statusParam = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        
        // In editable mode the date sits left of the help icon and the status left of the
        // triangle. In read-only mode both icons are hidden and the texts align to the parent's
        // right edge with the second margin.
        if (Utils.closeRelative(babyData)) {
            layout.setClickable(true);
            
            input1.setEnabled(true);
            input2.setEnabled(true);
            
            helpIcon.setVisibility(View.VISIBLE);
            
            statusLayout.setEnabled(true);
            triangle.setVisibility(View.VISIBLE);
            
            dateParam = alignDateView(true, dateParam, helpIcon.getId());
            dateText.setLayoutParams(dateParam);
            
            statusParam = alignDateView(true, statusParam, triangle.getId());
            statusText.setLayoutParams(statusParam);
        } else {
        	layout.setClickable(false);
        	
            input1.setEnabled(false);
            input2.setEnabled(false);
            
        	helpIcon.setVisibility(View.GONE);
            
        	statusLayout.setEnabled(false);
            triangle.setVisibility(View.GONE);
            
            dateParam = alignDateView(false, dateParam, helpIcon.getId());
            dateText.setLayoutParams(dateParam);
            
            statusParam = alignDateView(false, statusParam, triangle.getId());
            statusText.setLayoutParams(statusParam);
        }
        
        // Any status other than completed is shown as not done.
        statusText.setText((status == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED) 
            ? R.string.str_vaccine_status_compelete : R.string.str_vaccine_status_uncompelete);
        
        // The colors must be set after statusText, dateText and the flags above are ready.
        updateStatusColor();
        updateDateColor();
        
       // The picker is created last. showDatePicker does nothing while it is null.
       initDatePicker();
	}
	
	/**
	 * Creates the date picker once; later calls keep the existing instance.
	 */
	private void initDatePicker() {
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(this, true, 0, 0);            
        }
	}
	
	/**
	 * Opens the picker at selectedDate, or at today when it is unset. A chosen date is applied
	 * only if it is not before the birthday.
	 */
	private void showDatePicker(final boolean isCustomAdd) {
        if (datePicker != null) {
            hideKeyboard(nameInput);
            
            Calendar calendar = Calendar.getInstance();
            if (selectedDate != null) {
            	calendar.setTime(selectedDate);
            } else {
            	calendar.setTime(new Date());
            }
            // Calendar.MONTH is zero-based, so one is added before the value goes to the picker.
            datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
				@Override
				public void onBTDateSet(int year, int month, int day) {
					Calendar calendar = Calendar.getInstance();
			        // set(year, month, day) keeps the time of day from getInstance, so the
			        // birthday comparison uses the current clock time on the chosen day.
			        calendar.set(year, month, day);
		            if(birthday != null && calendar.getTimeInMillis() < birthday.getTime()){
		                CommonUI.showTipInfo(VaccineCellActivity.this, R.string.growth_input_datebeforebirthday_error);
		            } else {
		            	// An accepted date sets dateChanged so that later saves use selectedDate,
		            	// and it turns the text gray. A rejected date changes nothing.
		            	dateChanged = true;
		            	selectedDate = calendar.getTime();
		            	SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(VaccineCellActivity.this));
		    	        String currentDate = format.format(selectedDate);
	    	            dateText.setText(currentDate);
	    	            dateText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
	    	            // For a new custom entry checkModified is skipped, because there is no
	    	            // loaded record to compare with.
	    	            if (!isCustomAdd) {
	    	            	modified = checkModified(selectedDate, status);
	    	            }
		            }
			    }
				}
			);
            datePicker.show();
        }
	}
	
	/**
	 * For a current or passed record, a not-done status is green when current (checked first) and
	 * Y2 when passed. Every other case is gray.
	 */
	private void updateStatusColor() {
		if (!customAdd) {
			if (current || passed) {
				if ((status == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED)) {
					if (current) {
						statusText.setTextColor(getColor3(R.color.vaccine_color_text_green));
					} else if (passed) {
						statusText.setTextColor(getColor3(R.color.Y2));
					}
				} else {
					statusText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
				}
			} else {
				if (defaultPending) {
					statusText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
				} else {
					if (status == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) {
						statusText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
					} else {
						statusText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
					}
				}
			}
		} else {
			statusText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
		}
	}
	
	/**
	 * Highlights the date only when no date is stored, the status is not done and the record is
	 * not default-pending. defaultPending already covers not-done records with neither flag, so
	 * reaching the inner branch means current or passed is set.
	 */
	private void updateDateColor() {
		if (!customAdd) {
			if ((vaccineItem.vaccDate == null && status == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED) && (!defaultPending)) {
    			if (current) {
    				dateText.setTextColor(getColor3(R.color.vaccine_color_text_green));
    			} else if (passed) {
    				dateText.setTextColor(getColor3(R.color.Y2));
    			}
    		} else {
    			dateText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
    		}
		} else {
			dateText.setTextColor(getColor3(R.color.vaccine_color_text_gray));
		}
	}
	
	/**
	 * Returns the given params, or new wrap-content params when null. It adds a rule placing the
	 * view left of relativeId or at the parent's right edge, and sets the matching right margin.
	 */
	private RelativeLayout.LayoutParams alignDateView(boolean keepPadding, RelativeLayout.LayoutParams params, int relativeId) {
		if (params == null) {
			params = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		
		int rightMargin;
		
		if (keepPadding) {
			rightMargin = getResources().getDimensionPixelSize(R.dimen.vaccine_date_margin_right1);
			params.addRule(RelativeLayout.LEFT_OF, relativeId);
		} else {
			rightMargin = getResources().getDimensionPixelSize(R.dimen.vaccine_date_margin_right2);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		params.rightMargin = rightMargin;
		
		return params;
	}
	
	/**
	 * Index 0 sets not done and index 1 sets done. The chosen label is shown for any index, then
	 * modified and the color are refreshed.
	 */
	private void showStatusDialog() {
		 final String[] statusTypes = this.getResources().getStringArray(R.array.vaccine_status);
		 BTDialog.showListDialog(this, R.string.str_vaccine_new_finish,
				 statusTypes, true, new BTDialog.OnDlgListItemClickListener() {
					
					@Override
					public void onListItemClick(int index) {
						if (index == 0) {
							status = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
						} else if (index == 1) {
							status = CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED;
						}
						
						statusText.setText(statusTypes[index]);
						modified = checkModified(null, status);
						updateStatusColor();
					}
				}
			);
	}
	
	@Override
	public void onPause() {
		super.onPause();			
		paused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
	
	/**
	 * Asks for confirmation. Only the positive button calls deleteVaccine and logs the event.
	 */
	private void showDeleteDialog() {
	    BTDialog.showCommonDialog(
	    		VaccineCellActivity.this,
	    		R.string.str_prompt,
	    		R.string.str_vaccine_delete_prompt,
	    		R.layout.bt_custom_hdialog,
	    		true,
	    		R.string.str_ok,
	    		R.string.str_cancel,
	    		new BTDialog.OnDlgClickListener() {
					
					@Override
					public void onPositiveClick() {
						deleteVaccine();
						Flurry.logEvent("Vaccine Item Delete");
					}
					
					@Override
					public void onNegativeClick() {
						
					}
				}
	    );
	}

    /**
     * Each request type answers on its own key. All three handlers hide the wait dialog, and on
     * success they return RESULT_OK and finish.
     */
    @Override
    public void onRegisterMessageReceiver() {
        String key = "/vaccine/baby/item/update";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
            	handleUpdateResult(msg);
            }
        });
        
        key = "/vaccine/baby/item/add";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
            	handleAddResult(msg);
            }
        });
        
        key = "/vaccine/baby/item/remove";
        registerMessageReceiver(key, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
            	handleRemoveResult(msg);
            }
        });
    }
    
    /**
     * On failure modified is cleared, so the next back press finishes instead of sending the same
     * save again. The error is shown only while the screen is in front.
     */
    private void handleUpdateResult(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            modified = false;
            if (!paused) {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }
    
    /**
     * Handles add results from both saveVaccine and deleteVaccine, in the same way as update
     * results.
     */
    private void handleAddResult(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
        	setResult(Activity.RESULT_OK);
            finish();
        } else {
            modified = false;
            if (!paused) {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }
    
    /**
     * Handles the result of removeVaccineByBid called from deleteVaccine.
     */
    private void handleRemoveResult(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
        	setResult(Activity.RESULT_OK);
            finish();
        } else {
            modified = false;
            if (!paused) {
                CommonUI.showError(this, msg.arg1);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the picker when the screen is destroyed.
        releaseDatePicker();
    }
    
    private void releaseDatePicker() {    	
    	if (datePicker != null) {
    		datePicker.destory();
    	}
    }
    
    /**
     * The back key goes through handleExit. Returning false reports the event as not consumed.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {     
        if (keyCode == KeyEvent.KEYCODE_BACK) {      
           handleExit();   
        }    
        return false; 	   
   }

	/**
	 * With pending edits the screen stays open until the save result arrives; without them it
	 * closes at once.
	 */
	private void handleExit() {
		if (modified) {
		    saveVaccine(customAdd);
		    } else {
		    	finish();
		    }
	}
    
    /**
     * Compares year, month and day in the default time zone and ignores the time of day. A null
     * argument gives false.
     */
    private boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(d1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(d2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
            calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Recomputes modified from the current inputs and stores it in the field; the status parameter
     * shadows the field. The checks run in this order and stop at the first difference: date,
     * status, name, remark.
     */
    private boolean checkModified(Date newDate, int status) {
        boolean modified = false;
        // A null argument still counts a date that was picked earlier.
        if (newDate == null && dateChanged) {
            newDate = selectedDate;
        }
        // With no loaded record, as for a new custom entry, the result is always false.
        if (vaccineItem != null) {
            // Example: a stored 5 Mar 09:00 and a picked 5 Mar 18:00 are the same day, so there is
            // no change. A picked date always counts when no date is stored.
            if (newDate != null) {
                if (vaccineItem.vaccDate == null) {
                    modified = true;
                } else {
                    if (!isSameDay(newDate, vaccineItem.vaccDate)) {
                        modified = true;
                    }
                }
            }
            if (!modified && vaccineItem.status != status) {
                modified = true;
            }
            
    	    // An empty trimmed name never counts as a change.
    	    if (!modified) {
    	        String name = null;
    	        if (nameInput != null) {
    	            name = nameInput.getText().toString().trim();
    	        }
    	        if (!TextUtils.isEmpty(name) && !name.equals(vaccineItem.name)) {
    	        	modified = true;
    	        }
    	    }
    	    
    	    if (!modified) {
    	        String remark = null;
    	        if (remarkInput != null) {
    	        	remark = remarkInput.getText().toString().trim();
    	        }
    	        // With no stored remark, any non-empty remark counts. With a stored remark, only a
    	        // different non-empty remark counts, so clearing the field is not a change.
    	        boolean def = TextUtils.isEmpty(vaccineItem.desc);
                if (def) {
                    if (!TextUtils.isEmpty(remark)) {
                    	modified = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(remark) && !remark.equals(vaccineItem.desc)) {
                    	modified = true;
                    }
                }
    	    }
        }

        this.modified = modified;
        return modified;
    }
    
    /**
     * Builds one BabyVaccineItem and sends it. New custom entries and itemType 0 records go
     * through addVaccinesByBid, all others through updateVaccinesByBid. Failed validation returns
     * before the wait dialog is shown.
     */
    private void saveVaccine(boolean addCustom) {
        List<BabyVaccineItem> vaccs = new ArrayList<BabyVaccineItem>();
        VaccineInfo info;
        Gson gson = GsonUtil.createGson();
        if (addCustom) {
            String name = nameInput.getText().toString().trim();
            String desc = remarkInput.getText().toString().trim();
            // The name must be non-empty and at most 32 characters, and the remark at most 400,
            // the same limits the text watchers apply.
            if (TextUtils.isEmpty(name)) {
                CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name);
                return;
            } else if (name.length() > 32) {
                CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name_too_long);
                return;
            } else if(!TextUtils.isEmpty(desc) && desc.length()
            		> 400) {
                CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_des_too_long);
                return;
            }

            BabyVaccineItem vaccItem = new BabyVaccineItem();
            vaccItem.setStatus(status);
            vaccItem.setVaccDate(selectedDate);
            vaccItem.setVaccd(null);
            info = new VaccineInfo();
            info.setName(name);
            if (!TextUtils.isEmpty(desc)) {
                info.setDesc(desc);
            }
            // A new custom entry has no preset id. Its name and remark travel as a VaccineInfo
            // serialized to JSON.
            vaccItem.setVaccInfo(gson.toJson(info));
            vaccs.add(vaccItem);
            BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, vaccs);
        } else if (vaccineItem.itemType == 0) {
            // A preset not yet stored for the baby is sent by vaccId, with no JSON info.
            BabyVaccineItem vaccItem = new BabyVaccineItem();
            vaccItem.setStatus(status);
            vaccItem.setVaccd(vaccineItem.vaccId);
            vaccItem.setVaccDate(selectedDate);
            vaccItem.setVaccInfo(null);
            vaccs.add(vaccItem);
            BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, vaccs);
        } else {
            // A stored record is updated by bid and id. The stored date is kept unless the picker
            // changed it.
            BabyVaccineItem vaccItem = new BabyVaccineItem();
            vaccItem.setBid(vaccineItem.bid);
            vaccItem.setId(vaccineItem.id);
            vaccItem.setStatus(status);
            if (dateChanged) {
                vaccItem.setVaccDate(selectedDate);
            } else {
                vaccItem.setVaccDate(vaccineItem.vaccDate);
            }
            
            if (custom) {
                String name = nameInput.getText().toString().trim();
                String desc = remarkInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name);
                    return;
                } else if (name.length() > 32) {
                    CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name_too_long);
                    return;
                } else if(!TextUtils.isEmpty(desc) && desc.length() 
                		> 400) {
                    CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_des_too_long);
                    return;
                }

                info = null;
                if (!TextUtils.isEmpty(vaccItem.getVaccInfo())) {
                    info = gson.fromJson(vaccItem.getVaccInfo(), VaccineInfo.class);
                }
                
                if (info == null) {
                    info = new VaccineInfo();
                }
                
                // The JSON carries the name and remark currently in the inputs.
                info.setDesc(desc);
                info.setName(name);
                vaccItem.setVaccInfo(gson.toJson(info));
            } else {
                // Stored preset records are sent by vaccId with the info cleared.
                vaccItem.setVaccd(vaccineItem.vaccId);
                vaccItem.setVaccInfo(null);
            }
        
            vaccs.add(vaccItem);
            BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(babyId, vaccs);
        }
        showWaitDialog();
    }

    /**
     * itemType 0 records are added with cancel status. Stored custom, MUST_ADD and SELECT_ADD
     * entries are removed outright, and other stored presets are updated to cancel status. Each
     * request is followed by the wait dialog.
     */
    private void deleteVaccine() {
        List<BabyVaccineItem> vaccs = new ArrayList<BabyVaccineItem>();
        if (vaccineItem.itemType == 0) {
            BabyVaccineItem vaccItem = new BabyVaccineItem();
            vaccItem.setBid(vaccineItem.bid);
            vaccItem.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_CANCEL);
            vaccItem.setVaccd(vaccineItem.vaccId);
            if (dateChanged) {
                vaccItem.setVaccDate(selectedDate);
            } else {
                vaccItem.setVaccDate(vaccineItem.vaccDate);
            }
            vaccItem.setVaccInfo(null);
            vaccs.add(vaccItem);
            BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, vaccs);
        } else {
            BabyVaccineItem vaccItem = new BabyVaccineItem();
            vaccItem.setBid(vaccineItem.bid);
            vaccItem.setId(vaccineItem.id);
            vaccItem.setStatus(status);
            if (dateChanged) {
                vaccItem.setVaccDate(selectedDate);
            } else {
                vaccItem.setVaccDate(vaccineItem.vaccDate);
            }
            if (custom || vaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD
                || vaccineItem.vaccType == CommonUI.VaccineType.VACCINE_TYPE_SELECT_ADD) {
                // Removal passes the single item rather than the list.
                BTEngine.singleton().getVaccineMgr().removeVaccineByBid(vaccItem);
            } else {
                vaccItem.setStatus(CommonUI.VaccineStatus.VACCINE_STATE_CANCEL);
                vaccItem.setVaccd(vaccineItem.vaccId);
                vaccs.add(vaccItem);
                BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(babyId, vaccs);
            }
        }
        showWaitDialog();
    }
    
    private int getColor3(int colorResId) {
        return getResources().getColor(colorResId);
    }
    
    private void hideKeyboard(EditText name) {
        KeyBoardUtils.hideSoftKeyBoard(this, name);
    }

	/**
	 * A touch that starts on any view other than the name or remark field hides the keyboard.
	 * Returning false lets that view handle the touch as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int id = v.getId();
			if (id != R.id.et_vaccine_name && id != R.id.et_vaccine_remark) {
				hideKeyboard(nameInput);
			}
		}
		return false;
	}

	/**
	 * The page name reported to the base class differs between adding a custom entry and viewing a
	 * record.
	 */
	@Override
	public String getPageName() {		
		return customAdd ? 
				"Qbb_Vaccin_Add" : "Qbb_Vaccin_Detail";
	}
}
