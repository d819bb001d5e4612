/*
 * Lets the user type a custom "first time" name, or pick one from a stored history, and hands it
 * back to the calling activity. onCreate seeds the field from the "extra_ft_name" extra and loads
 * the history list from the first-time manager. It then shows that list as tappable chips in a
 * FlowLayout. Saving returns RESULT_EMPTY for blank input, or RESULT_OK with the name, which is
 * also added to history unless already present. Tapping a chip moves that entry in the stored
 * history and returns it at once. A watcher on the field caps input at 16 characters and shows the
 * clear button only while there is text.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.FlowLayout;

import java.util.List;

public class FirstTimeInput extends BaseActivity {

    /**
     * Custom result code (255) kept apart from RESULT_OK and RESULT_CANCELED, so the caller can
     * tell "saved with nothing typed" from "backed out".
     */
    public static final int RESULT_EMPTY = 0xff;
    private EditText inputText;
    /**
     * In-memory copy of the stored history, loaded once in onCreate. saveHistory checks it for
     * duplicates and the chip listener keeps it in step with the store. It may be null.
     */
    private List<String> history;
    private View historyView;
    private FlowLayout flowLayout;
    private ImageView cleanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("extra_ft_name");
        setContentView(R.layout.first_time_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setBtLineVisible(false);
        titleBar.setTitle(R.string.first_time);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                hideKeyboard(inputText);
                finish();
            }
        });
        TextView rightView =
                (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(rightView);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                hideKeyboard(inputText);
                String text = inputText.getText().toString();
                // Blank input finishes with RESULT_EMPTY and no data intent.
                if(TextUtils.isEmpty(text)){
                    setResult(RESULT_EMPTY);
                    FirstTimeInput.this.finish();
                    return;
                }
                // If the text starts with the add-new prompt string, that prefix is cut off, so
                // "<prompt>abc" is saved as "abc". Text equal to the prompt alone becomes empty:
                // saveHistory skips it, but RESULT_OK is still returned with an empty name.
                String addString = getResources().getString(R.string.str_add_new_first_time);
                if(text.startsWith(addString)){
                    text = text.substring(addString.length(),text.length());
                }
                saveHistory(text);
                Intent intent = new Intent();
                intent.putExtra("extra_ft_name",text);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        historyView = findViewById(R.id.history_view);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        ImageView historyDelete = (ImageView) findViewById(R.id.history_delete);
        historyDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        cleanButton = (ImageView) findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
            }
        });
        inputText = (EditText) findViewById(R.id.ft_input);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button tracks whether there is any text, including text set from code
                // at startup.
                if (s != null && s.toString().length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
                // Over 16 characters, the trimming is handed to Utils.afterBeyondMaxText with the
                // cursor position. setText re-enters this watcher with the new text, and the
                // cursor is then moved to the end.
                if(s != null && s.length() > 16) {
                    String text = Utils.afterBeyondMaxText(inputText.getSelectionStart(), 16, s.toString());
                    inputText.setText(text);
                    inputText.setSelection(text.length());
                    CommonUI.showTipInfo(FirstTimeInput.this, R.string.str_add_new_first_time_length);
                }
            }
        });
        // setText fires the watcher, which is why cleanButton is looked up earlier. A preset name
        // over 16 characters is trimmed there as well.
        if(!TextUtils.isEmpty(name)){
            try{
                inputText.setText(name);
                inputText.setSelection(name.length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        history = BTEngine.singleton().getFirstTimeMgr().getFtHistoryList();
        // The history header and chip area are shown only when at least one entry exists.
        if (history == null || history.isEmpty()) {
            BTViewUtils.setViewGone(historyView);
            BTViewUtils.setViewGone(flowLayout);
        } else {
            BTViewUtils.setViewVisible(historyView);
            BTViewUtils.setViewVisible(flowLayout);
            showHistory();
        }
    }

    /**
     * Rebuilds the chips from scratch, one TextView per history entry in list order, each with a
     * 16dp left and top margin. removeAllViews keeps repeated calls from stacking duplicates.
     */
    private void showHistory() {
        flowLayout.removeAllViews();
        int marginSize = ScreenUtils.dp2px(this, 16.0f);
        for (int i = 0; i < history.size(); i++) {
            String text = history.get(i);
            TextView historyView = (TextView) LayoutInflater.from(this).inflate(R.layout.ft_history_item_view, flowLayout, false);
            historyView.setText(text);
            historyView.setOnClickListener(new HistoryClickListener(text));
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = marginSize;
            params.topMargin = marginSize;
            flowLayout.addView(historyView, params);
        }
    }

    /**
     * Click handler bound to one chip's text. It deletes the entry from the store and the local
     * list, then re-adds it through saveHistory. The re-add passes the duplicate check only
     * because the local copy was just removed. Failures are only logged, so the text is still
     * returned with RESULT_OK.
     */
    class HistoryClickListener implements View.OnClickListener {

        private String historyText;

        public HistoryClickListener(String historyText) {
            this.historyText = historyText;
        }

        @Override
        public void onClick(View v) {
            hideKeyboard(inputText);
            try{
                BTEngine.singleton().getFirstTimeMgr().deleteFtHistory(historyText);
                if(history != null){
                    history.remove(historyText);
                }
                saveHistory(historyText);
            }catch (Exception e){
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("extra_ft_name", historyText);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Empties the local list, removes the chips, hides the history section and clears the stored
     * history through the first-time manager.
     */
    private void clearHistory() {
        if(history != null){
            history.clear();
        }
        if(flowLayout != null) {
            flowLayout.removeAllViews();
        }
        BTViewUtils.setViewGone(historyView);
        BTViewUtils.setViewGone(flowLayout);
        BTEngine.singleton().getFirstTimeMgr().clearFtHistory();
    }

    /**
     * Ignores empty names. A name is written to the store only when it is not already in the local
     * list, using an exact, case-sensitive match.
     */
    private void saveHistory(String history) {
        if(TextUtils.isEmpty(history)){
            return;
        }
        boolean exit = containsHistory(this.history, history);
        if(!exit){
            BTEngine.singleton().getFirstTimeMgr().addFtHistory(history);
        }
    }

    /**
     * Linear scan with String.equals. A null list or empty target gives false, so with no loaded
     * history every name counts as new.
     */
    private boolean containsHistory(List<String> list, String target) {
        if(list == null || TextUtils.isEmpty(target)){
            return false;
        }
        for(int i = 0; i < list.size(); i++){
            if(target.equals(list.get(i))){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties and drops the history reference when the activity is destroyed.
        if (history != null) {
            history.clear();
            history = null;
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this,editText);
    }
}
