/*
 * Screen where the user rates a homework item with a star bar and writes a remark of up to 1000
 * characters, optionally inserting emoticons from a paged grid. The homework, class, act and
 * student ids come from the launching intent. Saving builds a HomeWorkRemarkData and hands it to
 * the class manager's remarkHomework. The submitting flag blocks repeat saves until the
 * "/litclass/acti/homework/remark" reply arrives; that reply closes the screen on success or shows
 * an error. The emoticon bar and the soft keyboard are kept apart, so showing one hides the other.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.BTRatingBar;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddRemarkActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private BTRatingBar ratingBar;
    private MonitorTextView rateDesView;
    private MonitorEditText editText;
    private ScrollLayout expressionPager;
    private SmileyParser smileyParser;
    private View expressionBar;

    /**
     * Each id stays 0 when its extra is missing from the intent.
     */
    private long homeworkId;
    private long litClassId;
    private long actId;
    private long studentId;

    /**
     * Indexed by star count minus one.
     */
    private String[] rateDescriptions;
    /**
     * Last non-empty description shown on screen; it is sent along with the remark.
     */
    private String rateDes;

    // 表情是否正在显示
    private boolean expressionBarShown = false;

    /**
     * Set on save and cleared either when the text is rejected as too long or when the server
     * reply arrives, so only one request is in flight at a time.
     */
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remark);
        if (getIntent() != null) {
            homeworkId = getIntent().getLongExtra("lit_class_homework_hid", 0);
            litClassId = getIntent().getLongExtra("lit_class_id", 0);
            actId = getIntent().getLongExtra("actId", 0);
            studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        }
        rateDescriptions = getResources().getStringArray(R.array.remark_rating_des);
        initTitleBar();
        initEditText();
        ImageButton emoticonBtn = (ImageButton) findViewById(R.id.btn_biaoqing);
        emoticonBtn.setOnClickListener(this);
        initExpressionBar();
        rateDesView = (MonitorTextView) findViewById(R.id.tv_rate_des);
        ratingBar = (BTRatingBar) findViewById(R.id.rb_remark);
        ratingBar.setClickable(true);
        ratingBar.setOnRatingChangeListener(new BTRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float rating) {
                updateRateDes((int) rating);
            }
        });
        // Shows the description for five stars, rateDescriptions[4], when the screen opens.
        updateRateDes(5);
    }

    private void updateRateDes(int index) {
        // Out-of-range ratings and empty entries leave the previous description unchanged.
        // Example: a rating of 3.5 is cast to 3 and picks rateDescriptions[2].
        if (index >= 1 && index <= rateDescriptions.length) {
            if (!TextUtils.isEmpty(rateDescriptions[index - 1])) {
                rateDes = rateDescriptions[index - 1];
                rateDesView.setBTText(rateDes);
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_remark_homework_title));
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                hideKeyboard(editText);
                hideKeyboardAndFinish();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                if (submitting) {
                    return;
                }
                submitting = true;
                submitRemark();
            }
        });
    }

    private void submitRemark() {
        if (editText != null) {
            String text = editText.getText().toString().trim();
            // The length is checked after trimming. Rejecting the text clears submitting so the
            // user can edit and save again.
            if (text.length() > 1000) {
                CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                submitting = false;
                return;
            }
            HomeWorkRemarkData data = new HomeWorkRemarkData();
            data.setHid(homeworkId);
            data.setContent(text);
            // A fractional star value is truncated toward zero.
            data.setRate((int) ratingBar.getStar());
            data.setRateDes(rateDes);
            data.setCreateTime(new Date());
            // The outcome arrives asynchronously through the message listener registered in
            // onRegisterMessageReceiver.
            BTEngine.singleton().getLitClassMgr().remarkHomework(data, litClassId, actId, studentId);
        }
    }

    private void initEditText() {
        editText = (MonitorEditText) findViewById(R.id.et_des);
        // Screens narrower than 720 px get 4 visible lines; wider screens get 6.
        if (ScreenUtils.getScreenWidth(this) < 720) {
            editText.setLines(4);
        } else {
            editText.setLines(6);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text beyond 1000 characters is cut by Utils.afterBeyondMaxText, which is given
                // the cursor position. The cursor then moves to the end, and a failure to set the
                // selection is only printed.
                if (s.length() > 1000) {
                    String text = Utils.afterBeyondMaxText(editText.getSelectionStart(),
                            1000,
                            s.toString());
                    editText.setBTText(text);
                    try {
                        editText.setSelection(text.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(AddRemarkActivity.this,
                            R.string.str_addnew_text_count_beyond_max);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // While a finger is down, the parent may not intercept touches, so the edit text
                // can scroll its own lines. The lock is released on ACTION_UP.
                v.getParent().
                        requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Touching the text field hides the emoticon bar and opens the keyboard. Returning
                // false leaves the event for the EditText to handle normally.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.et_des) {
                        setExpressionBarVisible(false);
                        showKeyboard(editText);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            switch (view.getId()) {
                case R.id.btn_biaoqing: {
                    // The button toggles the bar. expressionBarShown is set here on show and
                    // cleared inside setExpressionBarVisible(false).
                    if (expressionBarShown) {
                        setExpressionBarVisible(false);
                    } else {
                        showExpressionBar();
                        expressionBarShown = true;
                    }
                }
                default:
                    break;
            }
        }
    }

    private void initExpressionBar() {
        smileyParser = SmileyParser.getInstance();
        expressionBar = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        expressionPager = (ScrollLayout) findViewById(R.id.sv_expression);

        // Each page holds 31 emoticon slots, so 62 entries give 2 pages and 63 give 3.
        int pageCount = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31D);
        for (int i = 0; i < pageCount; i++) {
            GridView grid = (GridView) LayoutInflater.from(this)
                    .inflate(R.layout.expression_grid, null);
            // Every page's adapter receives the full array plus its page index.
            ExpressionAdapter adapter = new ExpressionAdapter(this,
                    SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onExpressionClick(parent, view, position, id);
                }
            });
            expressionPager.addView(grid);
        }
        expressionPager.setPageCount(pageCount);
        indicator.setPageCount(pageCount, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        // Keeps the indicator's focused dot in step with the visible page.
        expressionPager.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                indicator.setCurrentPage(page, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }

        });
    }

    private void hideKeyboard(EditText v) {
        KeyBoardUtils.hideSoftKeyBoard(this, v);
    }

    private void showKeyboard(EditText v) {
        KeyBoardUtils.showSoftKeyBoard(v);
    }

    /**
     * Showing the bar hides the keyboard first. Hiding it resets expressionBarShown even when the
     * bar was already gone.
     */
    private void setExpressionBarVisible(boolean flag) {
        if (null == expressionBar)
            return;

        if (flag) {
            if (expressionBar.getVisibility() == View.INVISIBLE
                    || expressionBar.getVisibility() == View.GONE) {
                hideKeyboard(editText);
                expressionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (expressionBar.getVisibility() == View.VISIBLE) {
                expressionBar.setVisibility(View.GONE);
            }
            expressionBarShown = false;
        }
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(editText);
        finish();
    }

    private void showExpressionBar() {
        setExpressionBarVisible(true);
    }

    private void onExpressionClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText == null) {
            return;
        }
        // The current page combined with the tapped position locates the emoticon through
        // getExpressionIndex.
        final int screen = expressionPager.getCurScreen();
        String expressionResult = null;
        String text;
        int selection = -1;
        // The delete slot, as identified by SmileyParser.isDelete, removes text before the cursor
        // instead of inserting.
        if (SmileyParser.isDelete(position, screen, expressionPager.getPageCount())) {
            text = editText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            int selectIndex = editText.getSelectionStart();
            // With the cursor at the very start there is nothing to delete.
            if (selectIndex == 0) {
                return;
            }
            // With the cursor at 1, the first character is dropped and the cursor moves to 0.
            if (selectIndex == 1) {
                text = text.substring(selectIndex, text.length());
                selection = selectIndex - 1;
            } else if (selectIndex > 1) {
                // A positive result is taken as the length to delete before the cursor. With the
                // cursor at 10 and a result of 4, characters 6 to 9 are removed and the cursor
                // lands at 6. Any other result deletes one character.
                int postion = Utils.checkExpression(selectIndex, text);
                if (postion > 0) {
                    Editable edit = editText.getEditableText();
                    // Editable.delete edits the field in place and returns the same Editable, so
                    // text holds the updated content.
                    text = edit.delete(selectIndex - postion, selectIndex).toString();
                    selection = selectIndex - postion;
                } else {
                    Editable edit = editText.getEditableText();
                    text = edit.delete(selectIndex - 1, selectIndex).toString();
                    selection = selectIndex - 1;
                }
            }
        } else {

            int selectionStart = editText.getSelectionStart();
            int index = getExpressionIndex(screen, position);
            expressionResult = smileyParser.getText(index).toString();
            Map<String, String> map = new HashMap<String, String>();
            map.put("Result", expressionResult);
            Flurry.logEvent("Click Expression", map);
            int len = 0;
            if (!TextUtils.isEmpty(expressionResult))
                len = expressionResult.length();
            // The limit counts the cursor position plus the inserted length. For example, cursor
            // 995 plus a 6-character code gives 1001, so the insert is refused.
            len += selectionStart;
            if (len >= 1000) {
                CommonUI.showTipInfo(this,
                        R.string.str_addnew_text_count_beyond_max);
                return;
            }
            text = editText.getText().toString();
            // Inserts at the cursor; a negative cursor or one at the end appends instead.
            if (selectionStart >= 0 && selectionStart != text.length()) {
                text = text.substring(0, selectionStart) + expressionResult
                        + text.substring(selectionStart, text.length());
            } else {
                text = text + expressionResult;
            }
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Places the cursor just after the inserted emoticon text.
            selection = selectionStart + expressionResult.length();
        }
        // The whole text is re-parsed into emoticon spans and set back into the field; an empty
        // result clears the field instead.
        CharSequence cs = smileyParser.addSmileySpans(this, text, false);
        if (cs == null || TextUtils.isEmpty(cs.toString())) {
            editText.setText("");
            return;
        }
        try {
            editText.setText(cs);
            editText.requestFocus();
            // Restores the cursor computed above, or moves it to the start when none was computed.
            if (selection >= 0) {
                editText.setSelection(selection);
            } else {
                editText.setSelection(0);
            }
        } catch (Exception e) {
            // failures while restoring text or selection are ignored
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Applies the same down-touch handling as the edit text's own listener, and returns false
        // so the view still gets the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_des) {
                setExpressionBarVisible(false);
                showKeyboard(editText);
            }
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to remarkHomework. submitting is cleared in either case. Success hides the
        // keyboard and closes the screen; failure shows the error for the code carried in arg1.
        registerMessageReceiver("/litclass/acti/homework/remark", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                submitting = false;
                if (isMessageOK(msg)) {
                    hideKeyboard(editText);
                    AddRemarkActivity.this.finish();
                } else {
                    CommonUI.showError(AddRemarkActivity.this, msg.arg1);
                }
            }
        });
    }

    private int getExpressionIndex(int screen, int position) {
        // Page-major index: page 1, position 5 gives 36.
        return screen * 31 + position;
    }
}
