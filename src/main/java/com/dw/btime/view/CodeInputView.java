/*
 * Handles entry of a four-character code. An EditText takes the typing, and after each change its
 * text is copied one character per box into four TextViews, with the box for the next position
 * highlighted. When the text reaches exactly four characters, the keyboard is hidden and the
 * listener gets the whole code. onFinishInflate finds the views, attaches the watcher, highlights
 * the first box and opens the keyboard. resetInputStatus clears the boxes, the highlight and the
 * edit text.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.KeyBoardUtils;

public class CodeInputView extends RelativeLayout {
    private TextView firstDigitView;
    private TextView secondDigitView;
    private TextView thirdDigitView;
    private TextView fourthDigitView;
    private EditText inputEdit;
    private OnCodeInputListener codeInputListener;

    public CodeInputView(Context context) {
        super(context);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputEdit = (EditText) findViewById(R.id.edit);
        firstDigitView = (TextView) findViewById(R.id.tv1);
        secondDigitView = (TextView) findViewById(R.id.tv2);
        thirdDigitView = (TextView) findViewById(R.id.tv3);
        fourthDigitView = (TextView) findViewById(R.id.tv4);

        // Only afterTextChanged acts, so every edit, including deletes, redraws all boxes from the
        // full current text.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setText(editable);
            }
        });
        setActiveIndex(1);
        inputEdit.requestFocus();
        // Setting empty text fires the watcher's empty branch, which again highlights box 1 and
        // clears all four boxes.
        inputEdit.setText("");
        inputEdit.setFocusable(true);
        KeyBoardUtils.showSoftKeyBoard(inputEdit);
    }

    /**
     * Tracing "12": setText(2) clears boxes 3 and 4, characters fill boxes 1 and 2, and
     * setActiveIndex(3) highlights box 3. At length 4, setActiveIndex(5) removes every highlight.
     * Above 4, the default branches clear all boxes and highlight box 1, and only the first four
     * characters are drawn.
     */
    private void setText(Editable editable) {
        if (editable != null && editable.length() > 0) {
            String str = editable.toString();
            int length = str.length();
            setText(length);
            for (int i = 0; i < str.length(); i++) {
                char temp = str.charAt(i);
                setDigitChar(i, temp);
            }
            setActiveIndex(length + 1);

            if (length == 4) {
                KeyBoardUtils.hideSoftKeyBoard(inputEdit);
                // The code is read again from inputEdit, and the listener fires only at exactly
                // four characters, not when the text is longer.
                if (codeInputListener != null && inputEdit != null && inputEdit.getText() != null) {
                    codeInputListener.onCodeInputEnd(inputEdit.getText().toString());
                }
            }
        } else {
            setActiveIndex(1);
            setText(0);
        }
    }

    /**
     * The index is zero-based here, while setActiveIndex is one-based; indices from 4 upward are
     * ignored.
     */
    private void setDigitChar(int index, char num) {
        switch (index) {
            case 0:
                firstDigitView.setText(String.valueOf(num));
                break;
            case 1:
                secondDigitView.setText(String.valueOf(num));
                break;
            case 2:
                thirdDigitView.setText(String.valueOf(num));
                break;
            case 3:
                fourthDigitView.setText(String.valueOf(num));
                break;
            default:
                break;
        }
    }

    /**
     * This only clears the boxes at and after the given length; the caller writes the characters.
     * Length 0, and any length from 4 upward, clears all four, and at 4 the loop then fills them
     * again.
     */
    private void setText(int length) {
        switch (length) {
            case 0:
                firstDigitView.setText("");
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 1:
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 2:
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 3:
                fourthDigitView.setText("");
                break;
            default:
                firstDigitView.setText("");
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
        }
    }

    /**
     * Values 1 to 4 highlight that box, 5 highlights none once the code is full, and any other
     * value falls back to box 1.
     */
    private void setActiveIndex(int index) {
        switch (index) {
            case 1:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 2:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 3:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 4:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input);
                break;
            case 5:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            default:
                firstDigitView.setBackgroundResource(R.drawable.bg_code_input);
                secondDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                thirdDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                fourthDigitView.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
        }
    }

    /**
     * Setting empty text here re-enters the watcher, which repeats the same clear; the keyboard is
     * not reopened.
     */
    public void resetInputStatus() {
        setActiveIndex(1);
        setText(0);
        if (inputEdit != null) {
            inputEdit.setText("");
        }
    }

    public void setCodeInputListener(OnCodeInputListener codeInputListener) {
        this.codeInputListener = codeInputListener;
    }

    public void hideSoftKeyBoard() {
        KeyBoardUtils.hideSoftKeyBoard(inputEdit);
    }

    public void showSoftKeyBoard() {
        KeyBoardUtils.showSoftKeyBoard(inputEdit);
    }

    public interface OnCodeInputListener {
        /**
         * Called with the entered text each time its length becomes exactly four.
         */
        void onCodeInputEnd(String code);
    }

}
