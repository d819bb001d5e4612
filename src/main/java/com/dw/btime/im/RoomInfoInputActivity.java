/*
 * Lets the user edit either their own nickname in an IM room or the room's name, chosen by the
 * edit type in the launching intent. onCreate reads the starting name, type and room id from the
 * intent, sets up the title bar for that type, and wires an OK handler. The handler checks the
 * trimmed text and sends a nickname update or a room update through the IM manager. A text watcher
 * toggles the clear icon and the OK button and cuts input that goes past the length limit. The
 * reply arrives on one of two registered message paths: on success the activity returns the saved
 * name and type to its caller and finishes, and on failure it shows an error only while not
 * paused.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.dialog.BTDialog;

public class RoomInfoInputActivity extends BaseActivity{
    /**
     * Starting name from the intent, cut to MAX_LENGTH in onCreate; the current text is compared
     * against it to decide whether OK is enabled and whether leaving needs the discard dialog.
     */
    private String editName;
    /**
     * Set when a save request is sent and returned by finishWithResult; stays null if no save was
     * sent.
     */
    private String newName;
    /**
     * Copied from the cached room so the room update carries its creator; stays 0 when the room
     * has no creator.
     */
    private long creatorId;
    private long roomId;
    /**
     * Tracks onPause/onResume so replies show tips and errors only in the foreground, while a
     * successful reply still finishes.
     */
    private boolean isPaused;
    private TitleBar titleBar;
    private MonitorEditText inputEdit;
    private ImageView clearButton;
    public static final String IM_EDIT_NAME = "im_edit_name";
    public static final String IM_EDIT_TYPE = "im_edit_type";
    /**
     * The OK handler checks the same limit with the literal 20, so changing this alone leaves that
     * check at 20.
     */
    private final static int MAX_LENGTH = 20;
    public final static int TYPE_USER = 0;
    public final static int TYPE_ROOM = 1;
    private Button okButton;
    /**
     * Overwritten in onCreate; a missing intent extra gives -1, which matches neither type, so no
     * left tool listener is set and the tip views keep their layout visibility.
     */
    private int editType = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editName = getIntent().getStringExtra(IM_EDIT_NAME);
        editType = getIntent().getIntExtra(IM_EDIT_TYPE, -1);
        roomId = getIntent().getLongExtra("room_id", 0);
        setContentView(R.layout.im_room_info_inout);
        inputEdit = (MonitorEditText) findViewById(R.id.person_input);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // In nickname mode the cancel-style left tool closes without asking, even if the text was
        // changed.
        if(editType == TYPE_USER){
            titleBar.setTitle(getResources().getString(R.string.str_im_edit_nickname));
            titleBar.setLeftTool(5);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View view) {
                    hideKeyboard(inputEdit);
                    finish();
                }
            });
        }else if(editType == TYPE_ROOM){
            // Room mode needs the cached room for its creator; if it is not cached, the activity
            // finishes before any other view is wired.
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            if(room==null){
                finish();
                return;
            }
            titleBar.setTitle(getResources().getString(R.string.str_im_edit_roomname));
            if(room.getCreatedBy() != null){
                creatorId = room.getCreatedBy();
            }
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View view) {
                    // The back handler compares trimmed text, so "Family " against a starting name
                    // of "Family" counts as unchanged and closes without the dialog.
                    String newEditName = inputEdit.getText().toString().trim();
                    if(TextUtils.equals(newEditName, editName)){
                        hideKeyboard(inputEdit);
                        finish();
                    }else{
                        showDiscardDialog();
                    }
                }
            });
        }
        // The returned right tool is kept so updateOkButton can change its label, color and
        // enabled state.
        okButton = (Button) titleBar.setRightTool(4);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View view) {
                String str = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_name_null);
                    return;
                }else if(str.length()>20){
                    CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_too_long);
                    return;
                }
                // The waiting dialog stays up until either message receiver hides it on the reply.
                showBTWaittingDialog();
                if(editType == TYPE_USER){
                    BTEngine.singleton().getImMgr().updateRoomNickname(roomId, str);
                }else if(editType == TYPE_ROOM){
                    // A fresh IMRoom carrying only the id, new name and creator is sent as the
                    // update.
                    IMRoom room = new IMRoom();
                    room.setRoomId(roomId);
                    room.setName(str);
                    room.setCreatedBy(creatorId);
                    BTEngine.singleton().getImMgr().requestRoomUpdate(room);
                }
                // Stored after the request is sent and before the reply, so finishWithResult can
                // read it when the success message arrives.
                newName = str;
                hideKeyboard(inputEdit);
            }
        });
        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (inputEdit != null) {
                    // Clearing the text runs afterTextChanged with length 0, which disables OK.
                    inputEdit.setText("");
                }
                setViewVisible(clearButton, false);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edtv) {
                int length = edtv.length();
                if (length > 0) {
                    setViewVisible(clearButton, true);
                    // This compares the untrimmed text with editName: with a starting name of
                    // "Tom", the text "Tom" disables OK and "Tom2" enables it.
                    if(TextUtils.equals(editName, edtv)){
                        updateOkButton(false);
                    }else{
                        updateOkButton(true);
                    }
                } else {
                    updateOkButton(false);
                }
                // When text goes over the limit, it is replaced with the string
                // Utils.afterBeyondMaxText returns for the cursor position and limit. Smiley spans
                // are reapplied and the cursor is moved to the end. Replacing the text runs this
                // watcher again on the new content.
                if(edtv.length() > MAX_LENGTH){
                    String newStr = Utils.afterBeyondMaxText(inputEdit.getSelectionStart(),
                            MAX_LENGTH, edtv.toString());
                    CharSequence cs = SmileyParser.getInstance().addSmileySpans(RoomInfoInputActivity.this, newStr, false);
                    inputEdit.setText(cs);
                    inputEdit.setSelection(newStr.length());
                    CommonUI.showTipInfo(RoomInfoInputActivity.this,
                            R.string.str_comment_text_count_limit);
                }
            }
        });
        // The starting name is cut to the limit before it is shown, so an untouched field matches
        // editName and the initial watcher pass leaves OK disabled.
        if(!TextUtils.isEmpty(editName)) {
            editName = editName.substring(0, Math.min(editName.length(), MAX_LENGTH));
            inputEdit.setBTText(editName);
            inputEdit.setSelection(editName.length());
        }
        TextView roomTipView = (TextView) findViewById(R.id.room_tip);
        TextView nickTipView = (TextView) findViewById(R.id.nick_tip);
        // Only one hint is shown, matching the edit type; an unknown type changes neither.
        if(editType == TYPE_USER){
            roomTipView.setVisibility(View.GONE);
            nickTipView.setVisibility(View.VISIBLE);
        }else if(editType == TYPE_ROOM){
            roomTipView.setVisibility(View.VISIBLE);
            nickTipView.setVisibility(View.GONE);
        }

    }

    /**
     * Reached only from the room-mode back handler. Saving checks the text the same way as OK and
     * sends a room update, but it does not finish here; finishing waits for the update reply.
     */
    private void showDiscardDialog(){
        if(inputEdit == null){
            return;
        }
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_im_room_edit_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_save, R.string.str_not_save, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String str = inputEdit.getText().toString().trim();
                        if(TextUtils.isEmpty(str)){
                            CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_name_null);
                            return;
                        }else if(str.length()>MAX_LENGTH){
                            CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_person_info_too_long);
                            return;
                        }
                        showBTWaittingDialog();
                        IMRoom room = new IMRoom();
                        room.setRoomId(roomId);
                        room.setName(str);
                        room.setCreatedBy(creatorId);
                        BTEngine.singleton().getImMgr().requestRoomUpdate(room);
                        hideKeyboard(inputEdit);
                        newName = str;
                    }

                    @Override
                    public void onNegativeClick() {
                        hideKeyboard(inputEdit);
                        finish();
                    }
                });
    }

    /**
     * The label depends on the type (save for nickname, done for room), and the text color follows
     * the enabled state.
     */
    private void updateOkButton(boolean enabled){
        if (okButton == null)
            return;
        okButton.setText(editType == TYPE_USER ? R.string.str_save:R.string.str_title_bar_rbtn_done);
        okButton.setEnabled(enabled);
        Resources resources = getResources();
        if(enabled){
            okButton.setTextColor(resources.getColor(R.color.textcolor_title_bar_yellow));
        }else{
            okButton.setTextColor(resources.getColor(R.color.textcolor_title_bar_yellow_dis));
        }

    }

    /**
     * Visibility is only changed when it differs from the target; hiding uses GONE and acts only
     * on a VISIBLE view.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int state = View.GONE;
        int viState = view.getVisibility();
        if (visible) {
            if (viState == View.GONE || viState == View.INVISIBLE) {
                state = View.VISIBLE;
                view.setVisibility(state);
            }
        } else {
            if (viState == View.VISIBLE) {
                view.setVisibility(state);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hideKeyboard(EditText focus) {
        KeyBoardUtils.hideSoftKeyBoard(this, focus);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    @Override
    public void onRegisterMessageReceiver() {
        // Reply to a nickname save. On success the keyboard is hidden, a tip is shown only when
        // not paused, and the result is returned. On failure a network error is shown by its code
        // and any other error by the message's error info.
        registerMessageReceiver("/im/room/user/nickname/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    hideKeyboard(inputEdit);
                    if(!isPaused){
                        CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_add_relationship_update_succeed);
                    }
                    finishWithResult();
                } else {
                    if (!isPaused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(RoomInfoInputActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(RoomInfoInputActivity.this, getErrorInfo(msg));
                        }

                    }
                }
            }
        });

        // Reply to a room name save, sent from either the OK handler or the discard dialog; it is
        // handled the same way as the nickname reply.
        registerMessageReceiver("/im/room/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    hideKeyboard(inputEdit);
                    if(!isPaused){
                        CommonUI.showTipInfo(RoomInfoInputActivity.this, R.string.str_add_relationship_update_succeed);
                    }
                    finishWithResult();
                } else {
                    if (!isPaused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(RoomInfoInputActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(RoomInfoInputActivity.this, getErrorInfo(msg));
                        }

                    }
                }
            }
        });
    }

    /**
     * Returns RESULT_OK with the saved trimmed name and the edit type, so the caller can tell
     * which value changed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(IM_EDIT_NAME, newName);
        intent.putExtra(IM_EDIT_TYPE, editType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getPageName() {
        // Fixed page name this activity reports through the base class.
        return "Im_Room_Input";
    }
}
