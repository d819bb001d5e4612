/*
 * Builds the screen where a user writes a question title and an optional description, then
 * publishes them. Every title edit goes through a text watcher. The watcher trims overlong text,
 * treats a trailing newline or question mark as a move to the description, and otherwise schedules
 * a debounced same-question search whose results appear in a popup under the title. A shared
 * suppress counter and the two request id fields link these callbacks to the message receivers,
 * which match each reply by its request id. An emoji grid inserts or deletes [imgNNN] tags in
 * whichever field has focus. Publishing builds a Question, sends it, and opens a result screen on
 * success.
 */
package com.dw.btime.goodidea.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionData;
import com.dw.btime.dto.idea.QuestionDataList;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddQuestionFragment extends BaseFragment {

    /**
     * The title is stored under the same key that onActivityCreated reads back, so a null or empty
     * title leaves the field blank.
     */
    public static AddQuestionFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("extra_question_title", title);
        AddQuestionFragment fragment = new AddQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //title
    private TitleBar mTitleBar;
    /**
     * Right-hand title bar button labelled with the publish text; its clicks arrive through the
     * title bar's next listener.
     */
    private TextView mPublishView;

    private EditText mTitleEdt;
    private EditText mDescriptionEdt;
    /**
     * Filled from the user manager in initData; submitQuestion asks the user manager for the UID
     * again rather than reading this field.
     */
    private long userId;
    private SoftKeyInputHelper mSoftKeyInputHelper;
    private View mBottomBar;

    private ImageView mClearTitle;
    /**
     * Lengths are counted as String characters, so each emoji tag such as [img012] uses eight of
     * them. The title and description watchers cut text back to these maxima. minTitleLength is
     * checked only on submit, against the trimmed title.
     */
    private int maxDescriptionLength = 2000;
    private int maxTitleLength = 40;
    private int minTitleLength = 10;
    /**
     * Elapsed-realtime of the last accepted publish click; ignored clicks do not update it.
     */
    private long lastNextClickTime;
    //expression bar
    private SmileyParser mSmileyParser;
    /**
     * Found in initSmiley; its visibility and height set the popup's bottom margin, and touches on
     * it count as content in dispatchTouchEvent.
     */
    private View expressionBar;
    private ScrollLayout expressionScroll;

    private SameQuestionPopupWindow mSameQuestionPopupWindow;

    /**
     * Same-question searches are scheduled only while this is zero. It is raised when a trailing
     * newline is stripped, when the title ends with a question mark, and when the description
     * gains focus. Only initData sets it back to zero, so after any of those events later title
     * edits no longer start a search.
     */
    private int mSuppressCheckCount;

    /**
     * A nonzero value marks an outstanding request. The message receivers compare reply ids
     * against these fields and reset them to zero, and submitQuestion refuses to send while
     * mAddQuestionRequestId is nonzero.
     */
    private int mSameQuestionRequestId = 0;
    private int mAddQuestionRequestId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idea_ask, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired here, before onActivityCreated fills the title and runs initData, so
        // both can rely on these fields being set.
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String questionTitle = null;
        if (getArguments() != null) {
            questionTitle = getArguments().getString("extra_question_title");
        }
        // Setting the prefilled title fires the title watcher. With the counter still zero and the
        // description empty, that schedules a same-question search for the given text.
        if (mTitleEdt != null && !TextUtils.isEmpty(questionTitle)) {
            mTitleEdt.setText(questionTitle);
            mTitleEdt.setSelection(questionTitle.length());
        }
        // initData runs after the prefill, so mSmileyParser and the expression bar are only set up
        // from this point on.
        initData();
    }

    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.ask_question);

        View left = mTitleBar.setLeftTool(5);
        // The left tool is restyled only when it is a TextView.
        if (left instanceof TextView) {
            TextView lTxt = (TextView) left;
            lTxt.setTextColor(getResources().getColor(R.color.color_333));
            BTViewUtils.setTitleBarLeftBg(lTxt);
        }
        // Cancel goes through the same exit confirmation as the back key.
        mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View author) {
                confirmExit();
            }
        });
        mPublishView = (TextView) mTitleBar.setRightTool(2);
        BTViewUtils.setTitleBarRightBg(mPublishView);
        mPublishView.setText(R.string.publish_question);
        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View next) {
                //按钮重复点击
                if (SystemClock.elapsedRealtime() - lastNextClickTime > 500) {
                    lastNextClickTime = SystemClock.elapsedRealtime();
                } else {
                    return;
                }
                // The waiting dialog is shown only when a request was actually sent; the
                // add-question receiver hides it when the reply arrives.
                if (submitQuestion()) {
                    showBTWaittingDialog(false);
                }
            }
        });
        mTitleEdt = (EditText) findViewById(R.id.edt_idea_ask_question_title);
        mTitleEdt.setHintTextColor(getResources().getColor(R.color.color_aaaaaa));
        // The title starts focused, which the search result receiver requires before it will show
        // the popup.
        mTitleEdt.requestFocus();
        titleLayout = findViewById(R.id.fl_title);

        mDescriptionEdt = (EditText) findViewById(R.id.edt_idea_ask_question_des);
        mDescriptionEdt.setHintTextColor(getResources().getColor(R.color.color_d6d6d6));

        mClearTitle = (ImageView) findViewById(R.id.img_ask_question_title_clean);
        mClearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleEdt != null) {
                    // Clearing to empty runs the title watcher, which hides the clear icon and the
                    // popup.
                    mTitleEdt.setText("");
                    mTitleEdt.requestFocus();
                }
            }
        });

        // Counted as content in dispatchTouchEvent, so taps on it do not pull focus to the
        // description.
        mBottomBar = findViewById(R.id.layout_bottom_bar);
        mSoftKeyInputHelper = new SoftKeyInputHelper(getActivity());
        mSoftKeyInputHelper.attach(false, null);

        emojiToggleView = (ImageView) findViewById(R.id.key_board);
        emojiToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emojiShown tells which icon is showing. When it is true the bar is open, so the
                // keyboard returns for whichever field is focused and the bar closes. Otherwise
                // the keyboard closes and hideEmojiHandler opens the bar 250 ms later.
                boolean showEmojiInner = emojiShown;
                if (showEmojiInner) {
                    if (mTitleEdt.isFocused()) {
                        KeyBoardUtils.showSoftKeyBoard(mTitleEdt);
                    } else {
                        KeyBoardUtils.showSoftKeyBoard(mDescriptionEdt);
                    }
                    showExpressionBar(false);
                    emojiShown = false;
                } else {
                    if (mTitleEdt.isFocused()) {
                        KeyBoardUtils.hideSoftKeyBoard(mTitleEdt);
                        if (hideEmojiHandler != null) {
                            // obtainMessage(0) leaves arg1 at 0, which is the value the handler
                            // checks before showing the bar.
                            Message msg = hideEmojiHandler.obtainMessage(0);
                            hideEmojiHandler.sendMessageDelayed(msg, 250);
                        }
                    } else {
                        KeyBoardUtils.hideSoftKeyBoard(mDescriptionEdt);
                        if (hideEmojiHandler != null) {
                            Message msg = hideEmojiHandler.obtainMessage(0);
                            hideEmojiHandler.sendMessageDelayed(msg, 250);
                        }
                    }
                    emojiShown = true;
                }
                updateEmojiIcon();
            }
        });

        mSameQuestionPopupWindow = (SameQuestionPopupWindow) findViewById(R.id.same_question_popup_window);
        mSameQuestionPopupWindow.setOnClickListener(new SameQuestionPopupWindow.OnClickListener() {
            @Override
            public void onJump(String url, String id) {
                // jumpToUrl ignores an empty url, but the click is still logged with the current
                // title as keywords.
                jumpToUrl(url);

                HashMap<String, String> properties = new HashMap<>();
                if (mTitleEdt != null && mTitleEdt.getText() != null) {
                    properties.put("Key_Words", mTitleEdt.getText().toString());
                }
                AliAnalytics.logParentingV3(getPageName(), "Click", id, properties);
            }

            @Override
            public void onAddDesClick() {
                // Hiding first makes the description focusable in touch mode again before it takes
                // focus.
                hideSameQuestions();
                if (mDescriptionEdt != null) {
                    mDescriptionEdt.requestFocus();
                    showKeyboardFor(mDescriptionEdt);
                }
            }
        });

        // Returning false lets the edit text still handle the touch after the emoji bar is closed
        // and the keyboard shown.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyboardFor(v);
                }
                return false;
            }
        };
        mTitleEdt.setOnTouchListener(touchListener);
        mDescriptionEdt.setOnTouchListener(touchListener);

        mTitleEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Smiley spans are reapplied to the whole editable on every change, so typed or
                // pasted tags render as images.
                if (null != mTitleEdt) {
                    SmileyParser parser = SmileyParser.getInstance();
                    parser.addSmileySpans(getContext(), mTitleEdt.getText());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Overlong text is replaced by the shortened string from
                    // Utils.afterBeyondMaxText, which is given the caret position. The setText
                    // call re-enters this watcher with text at or under the limit.
                    if (s.length() > maxTitleLength) {
                        String result = Utils.afterBeyondMaxText(mTitleEdt.getSelectionStart(), maxTitleLength, s.toString());
                        CharSequence newText = mSmileyParser.addSmileySpans(getContext(), result, false);
                        mTitleEdt.setText(newText);
                        mTitleEdt.setSelection(result.length());
                        CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                    }

                    // The clear icon follows whether the title has any text; an empty title also
                    // closes the popup.
                    if (s.toString().length() > 0) {
                        BTViewUtils.setViewVisible(mClearTitle);
                    } else {
                        BTViewUtils.setViewInVisible(mClearTitle);
                        hideSameQuestions();
                    }

                    // A trailing newline from Enter is not kept. Every newline is stripped and
                    // focus moves to the description, so "How to sleep" followed by a newline
                    // becomes "How to sleep".
                    if (endsWithNewLine(s.toString())) {
                        //setText below triggers afterTextChanged() again; the counter keeps it from searching same questions.
                        mSuppressCheckCount++;

                        String newStr = removeNewLines(s.toString());
                        mTitleEdt.setText(newStr);
                        mTitleEdt.setSelection(newStr.length());

                        hideSameQuestions();
                        mDescriptionEdt.requestFocus();
                    } else {
                        if (mSuppressCheckCount == 0) {
                            // A title ending in either question mark counts as finished. Any
                            // pending search is dropped, the popup is closed, focus moves on, and
                            // the counter is raised so later edits do not search.
                            if (endsWithQuestionMark(s.toString())) {
                                MyApplication.mHandler.removeCallbacks(searchSameQuestionTask);

                                if (mDescriptionEdt != null) {
                                    if (mSameQuestionPopupWindow.isShown()) {
                                        hideSameQuestions();
                                    }
                                    mDescriptionEdt.requestFocus();
                                    mSuppressCheckCount++;
                                }
                            } else {
                                // Otherwise the search is debounced: each edit removes the pending
                                // task and reposts it 500 ms ahead. Four letters typed 100 ms
                                // apart send one request, 500 ms after the last letter. Nothing is
                                // scheduled once the description has text.
                                if (mDescriptionEdt != null && TextUtils.isEmpty(mDescriptionEdt.getText().toString())) {
                                    MyApplication.mHandler.removeCallbacks(searchSameQuestionTask);
                                    MyApplication.mHandler.postDelayed(searchSameQuestionTask, 500);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception from these rewrite steps is printed, and the edit stays as it
                    // is.
                    e.printStackTrace();
                }
            }
        });

        mTitleEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the title closes the popup, matching the receiver's rule that results
                // show only while the title is focused.
                if (!hasFocus) {
                    hideSameQuestions();
                }

            }
        });

        mDescriptionEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining description focus finishes the title by appending the Chinese question
                // mark when neither mark ends it. The counter is raised first because this setText
                // re-enters the title watcher.
                if (hasFocus) {
                    mSuppressCheckCount++;
                    String content = mTitleEdt.getText().toString();
                    if (!endsWithQuestionMark(content)) {
                        mTitleEdt.setText(appendQuestionMark(content));
                    }
                }
            }
        });
        mDescriptionEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != mDescriptionEdt) {
                    SmileyParser parser = SmileyParser.getInstance();
                    parser.addSmileySpans(getContext(), mDescriptionEdt.getText());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same truncation as the title, against the 2000-character limit and with no
                // search logic.
                if (s.length() > maxDescriptionLength) {
                    String result = Utils.afterBeyondMaxText(mDescriptionEdt.getSelectionStart(), maxDescriptionLength, s.toString());
                    CharSequence newText = mSmileyParser.addSmileySpans(getContext(), result, false);
                    mDescriptionEdt.setText(newText);
                    mDescriptionEdt.setSelection(result.length());
                    CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                }
            }
        });


    }

    /**
     * Its measured height becomes the popup's top margin.
     */
    private View titleLayout;

    /**
     * Places the popup between the title area and the expression bar, when that bar is visible,
     * then shows it; a null or empty list shows nothing. For example, a 120 px title area and a
     * visible 600 px expression bar give margins of 120 top and 601 bottom.
     */
    private void showSameQuestions(List<QuestionData> questions) {
        if (questions == null || questions.isEmpty()) {
            return;
        }

        if (mSameQuestionPopupWindow != null) {
            int margin = 0;
            if (titleLayout != null) {
                margin = titleLayout.getHeight();
            }

            //lock description editText when popup window is shown.
            if (mDescriptionEdt != null) {
                // hideSameQuestions is the only place that turns touch focus back on.
                mDescriptionEdt.setFocusableInTouchMode(false);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSameQuestionPopupWindow.getLayoutParams();
            if (params != null) {
                params.topMargin = margin;
                mSameQuestionPopupWindow.setLayoutParams(params);
            }
            if (expressionBar != null && expressionBar.getVisibility() == View.VISIBLE) {
                int expH = expressionBar.getHeight();
                if (params != null) {
                    params.bottomMargin = expH + 1;
                    mSameQuestionPopupWindow.setLayoutParams(params);
                }
            } else {
                if (params != null) {
                    params.bottomMargin = 0;
                    mSameQuestionPopupWindow.setLayoutParams(params);
                }
            }

            mSameQuestionPopupWindow.show(questions);
        }
    }

    /**
     * Does nothing when the popup is not shown, so the description lock is released only together
     * with hiding.
     */
    private void hideSameQuestions() {
        if (mSameQuestionPopupWindow != null && mSameQuestionPopupWindow.isShown()) {
            mSameQuestionPopupWindow.hide();

            if (mDescriptionEdt != null) {
                mDescriptionEdt.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Runs on MyApplication.mHandler after the debounce. Any earlier same-question request is
     * cancelled on the executor before the new one is sent. Only the newest id is kept, so replies
     * to older searches fail the receiver's id check.
     */
    private Runnable searchSameQuestionTask = new Runnable() {
        @Override
        public void run() {
            if (mSameQuestionRequestId != 0) {
                BTExecutorService.execute(new CancelRequestTask(mSameQuestionRequestId));
                mSameQuestionRequestId = 0;
            }

            if (mSameQuestionRequestId == 0) {
                if (mTitleEdt != null) {
                    String content = mTitleEdt.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        hideSameQuestions();

                        //search same question
                        mSameQuestionRequestId = BTEngine.singleton().getIdeaMgr().requestSameQuestion(content);
                    }
                }
            }
        }
    };

    /**
     * Null or empty text gives false; only the final character is compared.
     */
    private boolean endsWithNewLine(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        String last = source.substring(source.length() - 1);
        return TextUtils.equals(last, "\n");
    }

    /**
     * Drops every newline anywhere in the text, not only the trailing one; null or empty input
     * gives an empty string.
     */
    private String removeNewLines(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c != '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Accepts either the English or the Chinese question mark from resources as the final
     * character; null or empty text gives false.
     */
    private boolean endsWithQuestionMark(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String last = source.substring(source.length() - 1);
        return TextUtils.equals(last, getResources().getString(R.string.idea_english_question_mark)) ||
                TextUtils.equals(last, getResources().getString(R.string.idea_chinese_question_mark));
    }

    /**
     * Always appends the Chinese mark; for null or empty input it returns null.
     */
    private String appendQuestionMark(String source) {
        if (!TextUtils.isEmpty(source)) {
            return source + getContext().getResources().getString(R.string.idea_chinese_question_mark);
        }

        return null;
    }

    /**
     * True while the expression bar is meant to be open. It is set before the delayed handler
     * actually shows the bar, and it decides the toggle icon.
     */
    private boolean emojiShown;

    /**
     * Resets the toggle and the suppress counter, then builds the emoji pages. It must run after
     * the views exist, because initSmiley looks them up.
     */
    private void initData() {
        emojiShown = false;
        mSuppressCheckCount = 0;
        updateEmojiIcon();
        initSmiley();
        userId = BTEngine.singleton().getUserMgr().getUID();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops a pending debounced search and cancels any outstanding same-question request
        // directly on this thread; an outstanding add-question request is left running.
        MyApplication.mHandler.removeCallbacks(searchSameQuestionTask);
        if (mSameQuestionRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(mSameQuestionRequestId);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back key; leaving happens only through confirmExit.
        this.confirmExit();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down outside both fields, the bottom bar, the expression bar and the title bar
        // moves focus to the description and opens the keyboard, unless the popup is showing. The
        // event is always passed on to the base class.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isTouchingContent = BTViewUtils.isTouchInView(ev, mDescriptionEdt)
                    || BTViewUtils.isTouchInView(ev, mBottomBar)
                    || BTViewUtils.isTouchInView(ev, expressionBar)
                    || BTViewUtils.isTouchInView(ev, mTitleEdt)
                    || BTViewUtils.isTouchInView(ev, mTitleBar);
            if (!isTouchingContent) {
                //touch on blank area focuses the description
                if (mSameQuestionPopupWindow != null && !mSameQuestionPopupWindow.isShown()) {
                    mDescriptionEdt.requestFocus();
                    showKeyboardFor(mDescriptionEdt);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // The waiting dialog is hidden for every reply on this path, before the id check. A reply
        // matching mAddQuestionRequestId clears that id. On success it opens the result screen and
        // closes this one. On failure it shows network errors by code and others by the server's
        // error info, and the user can publish again.
        registerMessageReceiver("/idea/question/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == mAddQuestionRequestId) {
                    mAddQuestionRequestId = 0;
                    if (isMessageOK(msg)) {
                        Intent intent = IdeaContainerActivity.buildIntentToAddQuestionResult(getContext());
                        startActivity(intent);
                        finish();
                    } else {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }

                    }
                }
            }
        });

        registerMessageReceiver("/idea/search/same/question/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }

                // Only the reply for the latest search id is used. The popup opens only if the
                // title still has focus and text, so results that arrive after focus moved are
                // dropped.
                if (requestId == mSameQuestionRequestId) {
                    mSameQuestionRequestId = 0;
                    if (isMessageOK(msg)) {
                        SearchSameQuestionListRes res = (SearchSameQuestionListRes) msg.obj;
                        if (res != null) {
                            QuestionDataList questionDataList = res.getQuestionDataList();
                            if (questionDataList != null) {
                                List<QuestionData> data = questionDataList.getList();
                                if (mTitleEdt != null && mTitleEdt.isFocused() && !TextUtils.isEmpty(mTitleEdt.getText().toString())) {
                                    showSameQuestions(data);
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Rechecks the trimmed title against minTitleLength before showing the tip and hiding the
     * keyboard from both fields.
     */
    private void showTitleTooShort() {
        if (mTitleEdt == null) {
            return;
        }
        Editable editable = mTitleEdt.getEditableText();
        if (editable != null) {
            String content = editable.toString().trim();
            if (content.length() < minTitleLength) {
                CommonUI.showTipInfo(getContext(), R.string.str_title_too_short);
                KeyBoardUtils.hideSoftKeyBoard(getContext(), mTitleEdt);
                KeyBoardUtils.hideSoftKeyBoard(getContext(), mDescriptionEdt);
            }
        }
    }

    private void showEnterQuestion() {
        if (mTitleEdt == null) {
            return;
        }
        CommonUI.showTipInfo(getContext(), R.string.str_enter_question);
        KeyBoardUtils.hideSoftKeyBoard(getContext(), mTitleEdt);
        KeyBoardUtils.hideSoftKeyBoard(getContext(), mDescriptionEdt);
    }


    private void confirmExit() {
        // If either field has any text, even only spaces, a dialog asks before leaving, and its
        // cancel button keeps the screen. With both fields empty it logs and finishes directly.
        if ((mTitleEdt != null && mTitleEdt.getEditableText() != null
                && mTitleEdt.getEditableText().toString().length() > 0) ||
                (mDescriptionEdt != null && mDescriptionEdt.getEditableText() != null
                        && mDescriptionEdt.getEditableText().toString().length() > 0)) {
            KeyBoardUtils.hideSoftKeyBoard(getContext(), mTitleEdt);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), mDescriptionEdt);
            BTDialog.showCommonDialog(getContext(),
                    getString(R.string.str_prompt),
                    getString(R.string.question_not_published),
                    R.layout.bt_custom_hdialog, true,
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onPositiveClick() {
                            logClickEvent("Cancel", null, null);
                            finish();
                        }
                    });
        } else {
            logClickEvent("Cancel", null, null);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), mTitleEdt);
            KeyBoardUtils.hideSoftKeyBoard(getContext(), mDescriptionEdt);
            finish();
        }
    }

    /**
     * Returns true only when a request was sent. For example, "  how to sleep  " trims to "how to
     * sleep", which has 12 characters and passes the 10 minimum. It is sent as that text plus the
     * Chinese question mark.
     */
    private boolean submitQuestion() {
        if (mAddQuestionRequestId != 0) {
            CommonUI.showTipInfo(getContext(), R.string.question_is_publishing);
            return false;
        }

        String content = null;
        if (mTitleEdt != null && mTitleEdt.getEditableText() != null) {
            content = mTitleEdt.getEditableText().toString().trim();
        }
        if (!TextUtils.isEmpty(content)) {
            if (content.length() < minTitleLength) {
                showTitleTooShort();
                return false;
            }

            if (!endsWithQuestionMark(content)) {
                content = appendQuestionMark(content);
            }
        } else {
            showEnterQuestion();
            return false;
        }
        String des = null;
        if (mDescriptionEdt != null && mDescriptionEdt.getEditableText() != null) {
            des = mDescriptionEdt.getEditableText().toString();
        }

        Question question = new Question();
        question.setTitle(content);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        question.setUid(uid);

        // The description is sent untrimmed, inside a one-element JSON list holding a type 0
        // ContentData. If serialization throws, the question goes out with no data.
        if (!TextUtils.isEmpty(des)) {
            List<ContentData> list = new ArrayList<>();
            ContentData contentData = new ContentData();
            contentData.setType(0);
            contentData.setData(des);
            list.add(contentData);
            try {
                String data = GsonUtil.createGson().toJson(list);
                question.setData(data);
            } catch (Exception e) {
            }
        }

        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("Key_Words", content);
        logClickEvent("Complete", null, properties);
        // The returned id is what the add receiver waits for; while it is nonzero, further submits
        // only show the publishing tip.
        mAddQuestionRequestId = BTEngine.singleton().getIdeaMgr().requestAddQuestion(question);
        return true;
    }

    private ImageView emojiToggleView;

    /**
     * Shows the keyboard icon while the bar is open, so tapping it goes back to typing, and the
     * emoji icon otherwise.
     */
    private void updateEmojiIcon() {
        if (emojiToggleView == null) {
            return;
        }
        if (emojiShown) {
            emojiToggleView.setImageResource(R.drawable.ic_community_key_board);
        } else {
            emojiToggleView.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    /**
     * Created on the thread that builds the fragment. It shows the expression bar when a message
     * with arg1 zero arrives; the toggle posts one 250 ms after hiding the keyboard.
     */
    private Handler hideEmojiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                showExpressionBar(true);
            }
        }
    };

    /**
     * Splits the smiley resource ids into pages of 31, one GridView each, so 100 ids would give
     * ceil(100/31) = 4 pages. Each grid sends clicks to insertExpression for the focused field,
     * with that field's limit; with neither field focused, a click does nothing. The indicator
     * follows page changes.
     */
    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        expressionBar = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView expressionDivideLine = (ImageView) expressionBar.findViewById(R.id.divider);
        expressionDivideLine.setVisibility(View.INVISIBLE);
        expressionScroll = (ScrollLayout) findViewById(R.id.sv_expression);
        int smileyTotal = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length;
        int smileyPageNum = (int) Math.ceil(smileyTotal / (double) 31);
        for (int i = 0; i < smileyPageNum; i++) {
            GridView gridView = (GridView) LayoutInflater.from(getContext())
                    .inflate(R.layout.expression_grid, null);
            gridView.setAdapter(new ExpressionAdapter(getContext(),
                    SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mTitleEdt != null && mTitleEdt.isFocused()) {
                        insertExpression(mTitleEdt, parent, view, position, id, maxTitleLength);
                    } else if (mDescriptionEdt != null && mDescriptionEdt.isFocused()) {
                        insertExpression(mDescriptionEdt, parent, view, position, id, maxDescriptionLength);
                    }

                }
            });
            expressionScroll.addView(gridView);
        }

        expressionScroll.setPageCount(smileyPageNum);
        indicator.setPageCount(smileyPageNum, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused, getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        expressionScroll.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int index) {
                indicator.setCurrentPage(index, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    /**
     * Showing hides the keyboard from the title field and only acts when the bar is not already
     * visible. Hiding uses GONE, so the bar takes no space.
     */
    private void showExpressionBar(boolean show) {
        if (expressionBar == null) {
            return;
        }
        if (show) {
            if (expressionBar.getVisibility() == View.INVISIBLE || expressionBar.getVisibility() == View.GONE) {
                KeyBoardUtils.hideSoftKeyBoard(mTitleEdt);
                expressionBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (expressionBar.getVisibility() == View.VISIBLE) {
                expressionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Zero-pads to three digits: 0 gives [img000], 7 gives [img007] and 42 gives [img042]. Values
     * outside 0 to 999 give an empty string.
     */
    protected String getImgString(int img) {
        if (img >= 0 && img < 10) {
            return "[img00" + img + "]";
        } else if (img >= 10 && img < 100) {
            return "[img0" + img + "]";
        } else if (img >= 100 && img < 1000) {
            return "[img" + img + "]";
        }
        return "";
    }

    /**
     * Handles both the delete key and a smiley tap on the current page. Either branch leaves the
     * new string in inputStr and the new caret in the shared location field, then hands them to
     * setViewText.
     */
    private void insertExpression(EditText editText, AdapterView<?> parent, View view,
                                  int position, long id, int maxTextCount) {
        if (editText == null) {
            return;
        }
        String inputStr;
        String newText;
        String delString;
        int pagePosition = expressionScroll.getCurScreen();

        int cursor = 0;
        // Deletion works backwards from the caret, with imgLen equal to 8, the length of one tag.
        if (SmileyParser.isDelete(position, pagePosition, expressionScroll.getPageCount())) {//删除图片
            inputStr = editText.getText().toString();
            if (TextUtils.isEmpty(inputStr)) {
                return;
            }
            delString = getImgString(0);
            int imgLen = delString.length();
            location = editText.getSelectionStart();
            if (location == 0) {
                return;
            }
            // With the caret after the first character, that character is dropped and the caret
            // moves to 0.
            if (location == 1) {
                inputStr = inputStr.substring(location, inputStr.length());
                location = location - 1;
            } else if (location > 1 && location < imgLen) {
                int expLen = Utils.checkExpression(location, inputStr);
                if (expLen > 0) {
                    newText = editText.getEditableText().delete(location - expLen, location).toString();
                    location -= expLen;
                } else {
                    newText = editText.getEditableText().delete(location - 1, location).toString();
                    location -= 1;
                }
                inputStr = newText;
            } else if (location >= imgLen) {
                int delLocation = location;
                location -= imgLen;
                delString = inputStr.substring(location, delLocation);
                if (!TextUtils.isEmpty(delString) && delString.startsWith("[img")
                        && delString.endsWith("]")) {
                    newText = editText.getEditableText().delete(location, delLocation).toString();
                } else {
                    location = delLocation;
                    int expLen = Utils.checkExpression(location, inputStr);
                    if (expLen > 0) {
                        newText = editText.getEditableText().delete(location - expLen, location).toString();
                        location -= expLen;
                    } else {
                        newText = editText.getEditableText().delete(location - 1, location).toString();
                        location -= 1;
                    }
                }
                inputStr = newText;
            }
        } else {
            // The smiley text goes in at the caret, or is appended when the caret is at the end or
            // negative. The limit check adds the smiley's length to the caret position, not to the
            // whole text. With a 40 limit, caret 35 and an eight-character tag, 43 is not below
            // 40, so the tip is shown and nothing changes.
            cursor = editText.getSelectionStart();
            int index = combineIndex(pagePosition, position);
            CharSequence chars = mSmileyParser.getText(index);
            newText = chars.toString();
            Map<String, String> map = new HashMap<String, String>();
            map.put("Result", newText);
            Flurry.logEvent("Click Expression", map);
            int s = 0;
            if (!TextUtils.isEmpty(newText)) {
                s = newText.length();
            }
            if (s + cursor < maxTextCount) {
                inputStr = editText.getText().toString();
                if (cursor >= 0
                        && cursor != inputStr.length()) {
                    String textFormer = inputStr.substring(0, cursor);
                    String textLater = inputStr.substring(cursor,
                            inputStr.length());
                    inputStr = textFormer + newText + textLater;
                } else {
                    inputStr = inputStr + newText;
                }
            } else {
                CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                return;
            }
            if (TextUtils.isEmpty(inputStr)) {
                return;
            }
            location = cursor + newText.length();
        }
        // When a LengthFilter is set, its private mMax field is read by reflection. The text is
        // applied only if the new caret fits within that maximum, and either way the method
        // returns. If the field cannot be read, the loop stops and the text is applied without
        // that check.
        if (editText.getFilters() != null) {
            for (InputFilter filter : editText.getFilters()) {
                if (filter instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
                    Class<?> filterClz = lengthFilter.getClass();
                    try {
                        Field mMaxField = filterClz.getDeclaredField("mMax");
                        mMaxField.setAccessible(true);
                        int mMaxValue = mMaxField.getInt(lengthFilter);
                        if (location <= mMaxValue) {
                            setViewText(editText, inputStr);
                        }
                        return;
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        setViewText(editText, inputStr);
    }

    /**
     * Adds smiley spans, sets the text, refocuses, and puts the caret at location, or at 0 when
     * location is negative. When the result is empty the field is just cleared, and the caret is
     * left where setText puts it.
     */
    private void setViewText(EditText editText, String inputStr) {
        CharSequence text;
        text = mSmileyParser.addSmileySpans(getContext(), inputStr, false);
        if (null != text && !TextUtils.isEmpty(text.toString())) {
            try {
                editText.setText(text);
                editText.requestFocus();
                if (location >= 0) {
                    editText.setSelection(location);
                } else {
                    editText.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editText.setText("");
        }
    }

    /**
     * Turns a page and a grid position into one flat smiley index at 31 per page, so page 1,
     * position 4 gives 35.
     */
    private int combineIndex(int curScreen, int position) {
        return curScreen * 31 + position;
    }

    /**
     * Caret position passed from insertExpression to setViewText; it only holds a meaningful value
     * right after insertExpression sets it.
     */
    private int location;

    /**
     * Switching to the keyboard always closes the expression bar and resets the toggle to the
     * emoji icon.
     */
    private void showKeyboardFor(View forView) {
        showExpressionBar(false);
        KeyBoardUtils.showSoftKeyBoard(forView);
        emojiShown = false;
        updateEmojiIcon();
    }

    @Override
    public String getPageName() {
        return "Idea_Add_Question";
    }

    private void logClickEvent(String event, String eventID, HashMap<String, String> properties) {
        // Every event is logged under this fragment's page name.
        AliAnalytics.logParentingV3(getPageName(), event, eventID, properties);
    }

    /**
     * Urls that BTUrl.parser understands open in the app through loadBTUrl. Any other non-empty
     * url opens in the Help web view with title type 0.
     */
    private void jumpToUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 0, getPageName());
        } else {
            Intent intent = new Intent(getContext(), Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Static and holding only the id, so a queued cancel keeps no reference to the fragment.
     * searchSameQuestionTask runs it on BTExecutorService instead of calling cancelRequest inline.
     */
    static class CancelRequestTask implements Runnable {
        private int requestId;

        CancelRequestTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void run() {
            BTEngine.singleton().getIdeaMgr().cancelRequest(requestId);
        }
    }

}
