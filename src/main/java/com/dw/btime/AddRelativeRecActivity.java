/*
 * Lets the user choose a relationship and a display nick for one baby's relative record, then
 * sends an add-relative request and waits for its reply. onCreate reads the record, baby and user
 * ids from the launching intent and wires up the title bar and the two text views. Tapping a view
 * opens a picker or input screen, and the result comes back through onActivityResult, which
 * updates relationshipId, the nick text and the flags hasNick, nickEdited and nickFromOlder.
 * submitRelative checks that state, builds a Relative and stores the returned request id in
 * pendingRequestId. The "/baby/relative/add" listener matches that id before it closes the screen
 * or shows an error.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;

public class AddRelativeRecActivity extends BaseActivity {

    /**
     * Record id from the "id" extra, passed unchanged to addRelative; it is 0 when the extra is
     * absent.
     */
    private long recordId;

    /**
     * -1 means no relationship has been chosen yet. submitRelative refuses to send while it is
     * negative, and refreshRelationshipColor greys the view. A picker result with no id is stored
     * as 1000 instead.
     */
    private int relationshipId = -1;

    private TextView nickView;
    private TextView guanxiView;

    private long babyId = 0;
    private long userId = 0;
    /**
     * True when the "uid" extra equals the logged-in user's UID; it is set only in onCreate.
     */
    private boolean isSelf = false;

    /**
     * Set when the picker returned no relationship id. The text shown in guanxiView is then sent
     * as the relation name, with relationship id 1000.
     */
    private boolean hasCustomRelationName = false;
    /**
     * Id of the add request in flight, or 0 when there is none. It blocks repeat submits from the
     * OK button and lets the listener ignore replies to other requests.
     */
    private long pendingRequestId = 0;
    /**
     * Whether nickView holds a real nick rather than placeholder text; when false, submitRelative
     * treats the nick as empty.
     */
    private boolean hasNick = false;
    /**
     * Set once the user types a nick through the input screen; after that, relationship picks no
     * longer overwrite the nick.
     */
    private boolean nickEdited = false;
    /**
     * Whether the current nick was copied from the picked relationship text, so that a later pick
     * can return it to placeholder state.
     */
    private boolean nickFromOlder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        recordId = getIntent().getLongExtra("id", 0);
        babyId = intent.getLongExtra("bid", 0);
        userId = intent.getLongExtra("uid", 0);
        if (BTEngine.singleton().getUserMgr().getUID() == userId) {
            isSelf = true;
        }
        String relativeTitle = intent.getStringExtra("relative_title");
        setContentView(R.layout.add_relative_ast);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_finish_relationship_rela);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                exitActivity();
            }
        });
        titleBar.setRightTool(4);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                // Taps are ignored while a request is pending, so at most one add request from
                // this button is in flight.
                if (pendingRequestId == 0) {
                    submitRelative(userId);
                }
            }
        });
        nickView = (TextView) findViewById(R.id.tv_relationship_info_value);
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelativeRecActivity.this, RelativeInfoNickInput.class);
                String nick = nickView.getText().toString().trim();
                // Only a real nick is passed to the input screen as "title"; placeholder text is
                // not prefilled.
                if (hasNick) {
                    intent.putExtra("title", nick);
                }
                startActivityForResult(intent, 163);
            }
        });
        // A non-empty "relative_title" extra preloads the nick and counts as a real nick.
        // Otherwise the view keeps its layout text, shown in grey.
        if (!TextUtils.isEmpty(relativeTitle)) {
            nickView.setText(relativeTitle);
            nickView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            hasNick = true;
        } else {
            nickView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
        }

        guanxiView = (TextView) findViewById(R.id.tv_relationship_guanxi);
        guanxiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelativeRecActivity.this, RelativeCodeList.class);
                startActivityForResult(intent, 47);
            }
        });

        refreshRelationshipColor();
    }

    /**
     * Greys the relationship view while relationshipId is negative and uses the normal name color
     * once one is chosen. It does nothing if guanxiView is not set yet.
     */
    private void refreshRelationshipColor() {
        if (guanxiView != null) {
            if (relationshipId < 0) {
                guanxiView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            } else {
                guanxiView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        this.registerMessageReceiver("/baby/relative/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // Replies are dropped when nothing is pending or the ids differ, so replies to
                // other requests cannot close this screen.
                if (pendingRequestId == 0 || pendingRequestId != requestId) {
                    return;
                }
                // Clearing the id before handling the result lets the OK button submit again after
                // a failure.
                pendingRequestId = 0;
                hideWaitDialog();

                // On success the screen opens MainTabActivity with "changetobabylist" set.
                // CLEAR_TOP removes any activities above an existing MainTabActivity in the task,
                // and then this screen finishes.
                if (isMessageOK(msg)) {
                    Intent intent = new Intent(AddRelativeRecActivity.this, MainTabActivity.class);
                    intent.putExtra("changetobabylist", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    AddRelativeRecActivity.this.startActivity(intent);
                    finish();
                } else {
                    // The server's error text is preferred; without it, the error code in msg.arg1
                    // is shown.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(AddRelativeRecActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(AddRelativeRecActivity.this, msg.arg1);
                    }
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key closes the screen through exitActivity; the method returns false
        // for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
        }
        return false;
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that ends without RESULT_OK changes nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 47) {
            if (data != null) {
                String gxRes = data.getStringExtra("select_relative_code");
                // Example: if the picker returns id 3, the custom flag is cleared and 3 is kept.
                // If it returns no id, -1 becomes 1000 with the custom flag set, so the picked
                // text goes out as rsName.
                relationshipId = data.getIntExtra("result_data_relation_ship_id", -1);
                if (relationshipId < 0) {
                    hasCustomRelationName = true;
                    relationshipId = 1000;
                } else hasCustomRelationName = false;
                guanxiView.setText(gxRes);

                // Unless the user typed a nick, the nick follows the pick. Ids that Utils.isOlder
                // accepts use the relationship text itself. Other ids use the account screen name,
                // if it is present and differs from the empty-nick placeholder string. If neither
                // applies, a nick that came from an earlier older pick is reset: its text stays,
                // but it is greyed and hasNick becomes false.
                if (!nickEdited) {
                    if (Utils.isOlder(relationshipId)) {
                        nickView.setText(gxRes);
                        nickView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                        hasNick = true;
                        nickFromOlder = true;
                    } else {
                        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                        if (userData != null && !TextUtils.isEmpty(userData.getScreenName())
                                && !getString(R.string.str_account_info_nick_null).equals(userData.getScreenName())) {
                            nickView.setText(userData.getScreenName());
                            nickView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                            hasNick = true;
                            nickFromOlder = false;
                        } else if (nickFromOlder) {
                            nickView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                            hasNick = false;
                            nickFromOlder = false;
                        }
                    }
                }
                refreshRelationshipColor();
            }
        } else if (requestCode == 50) {
        } else if (requestCode == 163) {
            if (null != data) {
                // An empty returned title leaves the nick and all flags unchanged.
                String title = data.getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    nickEdited = true;
                    hasNick = true;
                    nickView.setText(title);
                    nickView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                }
            }
        }
    }

    private void exitActivity() {
        finish();
    }

    private void submitRelative(long contactUid) {
        String nick = nickView.getText().toString().trim();
        // Placeholder text in nickView is ignored when hasNick is false.
        if (!hasNick) nick = "";

        if (relationshipId < 0) {
            CommonUI.showTipInfo(this, R.string.error_relative_rec_no_relationship);
            return;
        }
        // An empty nick is rejected unless Utils.isOlder accepts the relationship. In that case
        // the title that Utils.getTitleByRelationship gives for the id is sent instead.
        if ("".equals(nick) && !Utils.isOlder(relationshipId)) {
            CommonUI.showTipInfo(this, R.string.error_add_relationship_nick);
            return;
        } else if ("".equals(nick)) {
            nick = Utils.getTitleByRelationship(relationshipId);
        }

        // The wait dialog stays up until the listener receives the matching reply.
        showWaitDialog();
        Relative relative = new Relative();
        relative.setBID(babyId);
        relative.setRight(0);
        relative.setRelationship(relationshipId);
        // Only id 1000 carries rsName: the picked text when it is custom, otherwise null.
        if (relationshipId == 1000) {
            if (hasCustomRelationName) {
                relative.setRsName(guanxiView.getText().toString());
            } else {
                relative.setRsName(null);
            }
        }
        relative.setTitle(nick);
        relative.setUID(contactUid);
        // A non-zero returned id blocks further OK taps, and the listener compares it with the
        // reply's "requestId".
        pendingRequestId = BTEngine.singleton().getBabyMgr()
                .addRelative(babyId, userId, recordId, relative);
    }
}
