/*
 * Collects up to ten phone numbers in a growing list of input rows and sends them a class
 * invitation by SMS. The content layout always holds the phone rows first, then the add button,
 * then the send-button row, and every index calculation relies on that order. Each row reports
 * edits through onCheck, which enables the send button whenever any row is non-empty. Sending
 * first snapshots every row into phoneItems, then validates format and duplicates and scrolls to
 * the first bad row. Only when all entries pass does it fetch the class invite template text and
 * request the SMS send; the reply arrives on a registered message path.
 */
package com.dw.btime.litclass;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.litclass.api.InviteTempRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.InputPhoneItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every row it creates, so row edits and row removals come back here as
 * onCheck and onRemove.
 */
public class InputPhoneInviteActivity extends BaseActivity implements InputPhoneItemView.OnCheckInputListener,
InputPhoneItemView.OnRemoveListener{
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private MonitorTextView sendButton;
    /**
     * Number of phone rows now in contentLayout. It is also the child index of the add button, so
     * new rows are inserted there.
     */
    private int itemCount = 0;
    private View addButton;
    /**
     * Pixel offsets read once from dimensions and used only to work out where to scroll to an
     * invalid row.
     */
    private int contentPaddingTop;
    private int itemHeight;
    private long litClassId;

    /**
     * Row-to-number snapshot, filled by collectPhoneItems. It is a LinkedHashMap so that iteration
     * order matches the order rows were first put, which the index-based duplicate check depends
     * on.
     */
    private LinkedHashMap<InputPhoneItemView, String> phoneItems;
    /**
     * Position of the first row flagged in the last validation pass, or -1 when none was flagged.
     */
    private int errorIndex = -1;

    /**
     * Set on a back key-down so that key-up acts only for a press that began in this screen.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        contentPaddingTop = getResources().getDimensionPixelSize(R.dimen.lit_class_input_phone_content_padding_top);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_input_phone_item_height);
        setContentView(R.layout.input_phone_invite);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_input_phone_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                handleBack();
            }
        });
        scrollView = findViewById(R.id.scroller);
        contentLayout = findViewById(R.id.content);
        initContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (phoneItems != null) {
            phoneItems.clear();
            phoneItems = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Success shows a tip and closes the screen. A network error is shown by its code, and any
        // other failure shows the server's error text while keeping the entered numbers.
        registerMessageReceiver("/litclass/invite/sms/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    CommonUI.showTipInfo(InputPhoneInviteActivity.this, R.string.str_input_phone_success_send);
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                    CommonUI.showError(InputPhoneInviteActivity.this, message.arg1);
                } else {
                    CommonUI.showTipInfo(InputPhoneInviteActivity.this, getErrorInfo(message));
                }
            }
        });
    }

    /**
     * An enabled send button means at least one row has text, so leaving asks for confirmation
     * first. Otherwise the screen closes at once.
     */
    private void handleBack() {
        if (sendButton != null && sendButton.isEnabled()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handling back on key-up and consuming it keeps the default back behaviour from also
        // finishing the activity underneath the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showExitDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_lit_class_input_phone_back_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private InputPhoneItemView createPhoneItemView() {
        // Inflated with the parent but not attached, so the caller chooses the insertion index.
        InputPhoneItemView itemView = (InputPhoneItemView)LayoutInflater.from(this).inflate(R.layout.input_phone_item, contentLayout, false);
        itemView.setOnRemoveListener(this);
        itemView.setOnCheckInputListener(this);
        return itemView;
    }

    /**
     * Builds the starting layout: one row at index 0, the add button at 1 and the send row at 2.
     * itemCount becomes 1, matching the add button's index.
     */
    private void initContent() {
        InputPhoneItemView itemView = createPhoneItemView();
        contentLayout.addView(itemView);
        itemCount += 1;
        LayoutInflater inflater = LayoutInflater.from(this);
        addButton = inflater.inflate(R.layout.input_phone_add, contentLayout, false);
        // String tags let hasAddButton find the add button among the children without holding a
        // position.
        addButton.setTag(TAG_ADD);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoneItem();
            }
        });
        contentLayout.addView(addButton);
        View view = inflater.inflate(R.layout.input_phone_btn, contentLayout, false);
        view.setTag(TAG_SEND);
        sendButton = view.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvites();
            }
        });
        contentLayout.addView(view);
    }

    private void sendInvites() {
        KeyBoardUtils.hideSoftKeyBoard(contentLayout);
        //获取所有电话号码
        collectPhoneItems();
        // Null only when contentLayout is gone or has no phone rows at all.
        if (phoneItems == null) {
            return;
        }
        Collection<String> phones = phoneItems.values();
        // Copy of the values in snapshot order, so index i lines up with the i-th entry of the
        // loop below.
        List<String> phoneList = new ArrayList<>(phones);
        boolean hasPhone = false;
        boolean isValid = true;
        errorIndex = -1;
        int index = 0;
        for(Map.Entry<InputPhoneItemView, String> entry : phoneItems.entrySet()) {
            if (entry == null) {
                continue;
            }
            InputPhoneItemView view = entry.getKey();
            String phone = entry.getValue();
            boolean isError = false;
            // Empty rows are skipped and never flagged. Both checks can hit the same row, and
            // either one marks the whole set invalid.
            if (!TextUtils.isEmpty(phone)) {
                if (!RegexUtils.isValidPhoneNum(phone)) {
                    view.setError();
                    isError = true;
                    isValid = false;
                }
                // Only earlier rows are compared, so the first occurrence stays valid and each
                // later copy is flagged. For example, with rows A, B, A, only index 2 is marked.
                if (isDuplicatePhone(phoneList, phone, index)) {
                    view.setError();
                    isError = true;
                    isValid = false;
                    // A duplicate still counts as a present number. When it fails, the failure is
                    // carried by isValid.
                    hasPhone = true;
                } else {
                    hasPhone = true;
                }
            }
            //遇到一个错误就记录index
            if (isError == true) {
                 if (errorIndex < 0) {
                     errorIndex = index;
                 }
            } else {
                view.setNormal();
            }
            index += 1;
        }
        // Rejects a list with no non-empty row as well as any flagged row. The scroll does nothing
        // when errorIndex is still -1.
        if (!hasPhone || !isValid) {
            scrollToError();
            CommonUI.showTipInfo(this, R.string.str_input_phone_error_tip);
            return;
        }
        errorIndex = -1;
        // The phone list is rebuilt from every non-empty item value in display order.
        phoneList = new ArrayList<>();
        for (String phone : phones) {
            if (!TextUtils.isEmpty(phone)) {
                phoneList.add(phone);
            }
        }
        showBTWaittingDialog();
        LitClassInviteSMSData data = new LitClassInviteSMSData();
        data.setType(1);
        // May be null when the class has no template or its JSON lacks a description; the request
        // is still sent with that content.
        String content = getInviteContent();
        data.setContent(content);
        data.setPhones(phoneList);
        showBTWaittingDialog();
        // The result comes back on "/litclass/invite/sms/send", handled in
        // onRegisterMessageReceiver.
        BTEngine.singleton().getLitClassMgr().requestSendSms(data);
    }

    //获取每个条目的手机号码
    private void collectPhoneItems() {
        if (contentLayout == null) {
            return;
        }
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof InputPhoneItemView) {
                InputPhoneItemView itemView = (InputPhoneItemView)view;
                if (phoneItems == null) {
                    phoneItems = new LinkedHashMap<>();
                }
                String phone = itemView.getPhone();
                // Re-putting an existing row only updates its value and keeps its original
                // position in the map.
                phoneItems.put(itemView, phone);
            }
        }
    }

    /**
     * Scrolls to the padding plus one item height per index. For example, with padding 20, item
     * height 60 and errorIndex 2, it scrolls to 140. The scroll is posted so it runs on a later
     * pass of the UI thread.
     */
    private void scrollToError() {
        if (errorIndex >= 0 ) {
            final int offset = contentPaddingTop + errorIndex * itemHeight;
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, offset);
                    }
                });

            }

        }
    }

    private String getInviteContent() {
        // Type 1 asks the manager for the same template kind as the SMS data type set in
        // sendInvites.
        InviteTempRes res = BTEngine.singleton().getLitClassMgr().getInviteTemp(litClassId, 1);
        if (res == null) {
            return null;
        }
        String str = res.getMmsLitClassContent();
        String content = null;
        if (!TextUtils.isEmpty(str)) {
            // The template field holds a JSON object; only its "description" entry is used. A
            // parse failure is logged and leaves content null.
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> map = null;
            try {
                map = GsonUtil.createGson().fromJson(str, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                content = map.get("description");
            }
        }
        return content;
    }

    /**
     * Checks only indices 0 to count-1, the rows before the current one in snapshot order.
     */
    private boolean isDuplicatePhone(List<String> list, String phone, int count) {
        for (int i = 0; i < count; i++) {
            if (list.get(i).equals(phone)) {
                return true;
            }
        }
        return false;
    }

    private void addPhoneItem() {
        if (contentLayout == null) {
            return;
        }
        InputPhoneItemView itemView = createPhoneItemView();
        // Inserting at itemCount places the row just before the add button, after all existing
        // rows.
        contentLayout.addView(itemView, itemCount);
        itemCount += 1;
        // At ten rows the add button is detached from the layout but kept in the field, so
        // onRemove can put the same view back.
        if (itemCount >= 10) {
            contentLayout.removeView(addButton);
        }
    }

    @Override
    public void onRemove(InputPhoneItemView itemView) {
        // Dropping the row from the snapshot keeps a later send from holding a detached view.
        if (phoneItems != null && phoneItems.containsKey(itemView)) {
            phoneItems.remove(itemView);
        }
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeView(itemView);
        itemCount -= 1;
        if (itemCount < 0) {
            itemCount = 0;
        }
        // Re-inserts the add button just before the last child, the send row. For example, after
        // removing one row from ten, the 10 remaining children put it at index 9.
        if (itemCount < 10 && !hasAddButton()) {
            int count = contentLayout.getChildCount();
            int index = count - 1;
            if (index >= 0) {
                contentLayout.addView(addButton, index);
            }
        }
    }

    /**
     * Tests for the add button by tag rather than by position, since it is detached once the row
     * limit is reached. Views whose tag is not a String are logged and skipped.
     */
    private boolean hasAddButton() {
        if (contentLayout == null) {
            return false;
        }
        boolean result = false;
        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = contentLayout.getChildAt(i);
            if (view == null) {
                continue;
            }
            String tag = null;
            try {
                tag = (String)view.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            if (tag.equals(TAG_ADD)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onCheck(String input) {
        updateSendButtonState();
    }

    /**
     * Enabled as soon as any row has text, without checking format; full validation waits for the
     * send click.
     */
    private void updateSendButtonState() {
        boolean enabled = false;
        if (contentLayout != null) {
            int count = contentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = contentLayout.getChildAt(i);
                if (view == null || !(view instanceof InputPhoneItemView)) {
                    continue;
                }
                InputPhoneItemView itemView = (InputPhoneItemView)view;
                String phone = itemView.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    enabled = true;
                    break;
                }
            }
        }
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
    }

    private static final String TAG_ADD = "tag_add";
    private static final String TAG_SEND = "tag_send";
}
