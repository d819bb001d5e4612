/*
 * Lets the user write a text post for one event topic. onCreate loads the topic, from the skip
 * topics or the regular topics depending on is_module_skip, and finishes at once if the topic is
 * missing. The text is capped at 1000 characters and a live counter shows the length. Submitting
 * builds an EventPost, sends it through EventMgr and shows a wait dialog. The reply on
 * "/event/post/new" hides the dialog and either finishes with the new post id or shows an error.
 * Leaving with unsaved text asks for confirmation first.
 */
package com.dw.btime.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.event.EventPost;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.Date;

public class EventPostRegCreateActivity extends BaseActivity {

    private EditText desEdit;
    private TextView countView;
    private long topicId;
    private String topicLabel;
    private int topicType;
    /**
     * Set in onPause and cleared in onResume. It stops error tips from showing while the page is
     * in the background.
     */
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves topicId at 0, which then goes to the topic lookup as is.
        topicId = getIntent().getLongExtra("event_topic_id", 0);
        topicLabel = getIntent().getStringExtra("event_topic_label");
        boolean isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        EventTopic topic = null;
        if (isModuleSkip) {
            topic = eventMgr.getSkipEventTopic(topicId);
            if (topic == null) {
                finish();
                return;
            }
        } else {
            topic = eventMgr.getEventTopic(topicId);
            if (topic == null) {
                finish();
                return;
            }
        }
        // topicType stays 0 when the topic has no type.
        if (topic.getType() != null) {
            topicType = topic.getType();
        }

        setContentView(R.layout.event_post_register_create);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_create_register_post);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                confirmExit();
            }
        });
        View shareBT = titleBar.setRightTool(10);
        Button btn = (Button) shareBT.findViewById(R.id.btn_next);
        btn.setText(R.string.str_feedback_submit);
        titleBar.setOnShareListener(new TitleBar.OnShareListener() {
            @Override
            public void onShare(View v) {
                AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
                createPost();
            }
        });

        desEdit = (EditText) findViewById(R.id.et_des);

        // The label serves as the hint here, and createPost also puts it in front of the submitted
        // text.
        if (!TextUtils.isEmpty(topicLabel)) {
            desEdit.setHint(topicLabel);
        }

        desEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 1000 characters, a tip is shown and the text is replaced by what
                // Utils.afterBeyondMaxText builds from the cursor position and the limit. setText
                // runs this watcher again, so the nested pass updates the counter once the text is
                // within the limit. The cursor is then moved to the end.
                if(s.length() > 1000) {
                    CommonUI.showTipInfo(EventPostRegCreateActivity.this, R.string.str_comment_text_count_limit);
                    if(desEdit != null) {
                        int selection = desEdit.getSelectionStart();
                        String text = Utils.afterBeyondMaxText(selection, 1000, s.toString());
                        desEdit.setText(text);
                        desEdit.setSelection(text.length());
                    }
                }else {
                    updateCount(s.length());
                }
            }
        });
        desEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // The parent may not intercept the touch while the finger is down, so drags scroll
                // the text box rather than the page. The parent may intercept again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        case R.id.et_des:
                            showKeyboard(desEdit);
                            break;
                    }
                }
                // Returning false lets the EditText handle the touch as usual.
                return false;
            }

        });
        countView = (TextView) findViewById(R.id.tv_text_count);
        TextView tipView = (TextView) findViewById(R.id.tv_tip);
        updateCount(0);
        if(!TextUtils.isEmpty(topic.getExtDes())) {
            tipView.setText(topic.getExtDes());
        }
    }

    private void updateCount(int count) {
        if(countView != null) {
            // Shows the length against the limit; for example, 12 characters shows "12/1000".
            countView.setText( count + "/" + 1000);
        }
    }

    private void confirmExit() {
        String des = desEdit.getText().toString();
        // Empty text closes the page at once. Otherwise the dialog's OK closes it and Cancel keeps
        // editing.
        if(!TextUtils.isEmpty(des)) {
            showExitDialog();
        }else {
            finish();
        }
    }

    private void showExitDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_event_create_register_exit_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/post/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog opened by createPost is closed on every reply.
                hideWaitDialog();
                long eventPostId = msg.getData().getLong("event_post_id", 0);
                if (isMessageOK(msg)) {
                    Intent intent = new Intent();
                    // The caller gets the new post id, or 0 when the reply carries none.
                    intent.putExtra("event_post_id", eventPostId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (isMessageError(msg)) {
                    if (!paused) {
                        // arg1 carries the error code that CommonUI.showError turns into a
                        // message.
                        CommonUI.showError(EventPostRegCreateActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled like the title bar's cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return false;
    }

    private void showKeyboard(EditText edit) {
        KeyBoardUtils.showSoftKeyBoard(edit);
    }

    private EventPost createPost() {
        EventPost post = new EventPost();
        post.setUid(BTEngine.singleton().getUserMgr().getUID());
        post.setTid(topicId);
        post.setCreateTime(new Date());
        String des = desEdit.getText().toString();
        // The topic label and a space go in front of the text. For example, label "Sleep" and text
        // "went well" give "Sleep went well".
        if(!TextUtils.isEmpty(topicLabel)){
            des = topicLabel + " " + des;
        }
        post.setDes(des);
        post.setLocal(0);
        post.setItemList(null);
        // The result arrives later through the "/event/post/new" receiver, which hides the wait
        // dialog shown next.
        BTEngine.singleton().getEventMgr().requestCreatePost(post);
        showWaitDialog();
        return post;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public String getPageName() {
        // Used as the page name in the analytics log sent on submit.
        return "Event_Post_Add";
    }
}
