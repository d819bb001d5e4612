/*
 * Shows a screen for adding or editing a baby's relative record: its relationship, a nickname
 * (title) and a right level. onCreate reads the baby id, the target user id and the mode flags
 * from the intent, and takes a copy of the stored relative when modifying. It then enables, greys
 * out or hides rows according to the current user's rights on the baby. The relationship, guardian
 * and nickname pickers report back through onActivityResult under request codes 47, 50 and 163;
 * each result updates the fields and recomputes hasChanges. On save, saveRelative compares the
 * fields with the copy and either finishes or sends an update through the baby manager, and the
 * "/baby/relative/info/update" message ends the screen on success.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;

public class AddRelationship extends BaseActivity {

    private TextView guardianView;
    private ImageView arrowView;
    private ImageView infoArrowView;
    private View relationshipDesView;
    private ImageView guardianArrowView;

    private TextView relationshipView;
    private TextView nickValueView;
    /**
     * -1 means no relationship has been chosen: the relationship text is greyed and saveRelative
     * refuses to save. 1000 marks a custom relationship whose name is carried in rsName.
     */
    private int relationshipId = -1;
    /**
     * Right levels as labelled in onCreate are 1 = all rights, 0 = write and 2 = read only;
     * onCreate overwrites this default from the relative.
     */
    private int rightLevel = 2;
    private long babyId = 0;
    private long targetUid;
    /**
     * True when the target uid equals the logged-in user's uid; it decides which rows the user may
     * edit and how the nickname is auto-filled.
     */
    private boolean isSelf = false;
    /**
     * Set when the relationship picker returns a negative id; saveRelative then stores the
     * relationship view's text as rsName.
     */
    private boolean isCustomRelation = false;
    /**
     * Recomputed after every picker result and read only by confirmLeave to decide whether to ask
     * before leaving.
     */
    private boolean hasChanges = false;
    /**
     * Working copy of the stored relative; it stays null in add mode or when the copy fails, and
     * every null check below treats that as adding a new relative.
     */
    private Relative relative;
    /**
     * False while the nickname view shows hint text; saveRelative treats the title as empty in
     * that case, so the hint is never saved as a nickname.
     */
    private boolean nickSet = false;
    private boolean isModify = false;
    /**
     * Changes the titles, the page name and the last flag passed to updateRelativeInfo when a new
     * relative is created.
     */
    private boolean fromFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both ids default to 0 when the extras are absent.
        babyId = intent.getLongExtra("bid", 0);
        targetUid = intent.getLongExtra("uid", 0);
        isModify = intent.getBooleanExtra("is_modify_relative", false);
        fromFinish = intent.getBooleanExtra("from_need_to_finish_rela_info", false);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        UserMgr userMgr = BTEngine.singleton().getUserMgr();
        // isSelf must be known before any layout is set, because the permission branches and the
        // save button depend on it.
        if (userMgr.getUID() == targetUid) {
            isSelf = true;
        }
        // Asks for the target's profile when none is cached; onActivityResult later reads
        // getUserDataByUID(targetUid) for the nickname auto-fill.
        if (userMgr.getUserDataByUID(targetUid) == null) {
            userMgr.getProfile(targetUid, false);
        }

        // Final copy, so the anonymous save listener can capture it.
        final boolean self = isSelf;

        setContentView(R.layout.add_relationship);
        relationshipDesView = findViewById(R.id.tv_edit_relationship_des);
        if (Config.isChinese())
            BTViewUtils.setViewVisible(relationshipDesView);
        else
            BTViewUtils.setViewGone(relationshipDesView);
        final View guardian = findViewById(R.id.guardian);
        // modify old data: work on a copy of the stored relative
        if(isModify){
            Relative relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, targetUid);
            try {
                // Round-tripping through JSON builds a separate Relative object, so the setters in
                // saveRelative act on it rather than on the object getRelative returned. If
                // getRelative returns null, toJson gives "null" and fromJson returns null, so the
                // screen falls back to add mode.
                String json = GsonUtil.createGson().toJson(relative);
                this.relative = GsonUtil.createGson().fromJson(json, Relative.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int baby_right = Utils.getBabyRight(baby);
        // Reads the field, not the local above, so the default of 2 is replaced even when relative
        // is still null.
        rightLevel = Utils.getRelativeRight(relative);

        int editState;
        // editState is 1 only when the user's right on the baby is 1; any other value, including
        // the result for a null baby, gives 0.
        if(baby_right == 1){
            editState = 1;
        }else{
            editState = 0;
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // With a stored relationship the left tool is tool 5 with a cancel listener, and with no
        // relative it is tool 1 with a back listener. A relative whose relationship is null gets
        // neither; both listeners lead to tryExit.
        if(this.relative != null && this.relative.getRelationship() != null){
            TextView left_view = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(left_view);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    tryExit();
                }
            });
        }else if(this.relative == null){
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    tryExit();
                }
            });
        }
        nickValueView = (TextView) findViewById(R.id.tv_relationship_info_value);
        nickValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this, RelativeInfoNickInput.class);
                String nick = nickValueView.getText().toString().trim();
                // The current text is passed only when it is a real nickname, so the input screen
                // does not open prefilled with the hint.
                if(nickSet)
                    intent.putExtra("title", nick);
                startActivityForResult(intent, 163);
            }
        });

        TextView relationshipTitle = (TextView) findViewById(R.id.tv_relationship);
        // Only in finish mode with a known baby nickname does the heading name the baby; both
        // branches show grey hint text and leave nickSet false.
        if (fromFinish && baby != null && !TextUtils.isEmpty(baby.getNickName())) {
            relationshipTitle.setText(getResources().getString(R.string.str_add_relationship_title_4, baby.getNickName()));
            nickValueView.setText(R.string.str_add_your_nickname);
            nickValueView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
        } else {
            nickValueView.setText(R.string.str_add_relationship_info_hint);
            nickValueView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            relationshipTitle.setText(R.string.str_add_relationship_title_1);
        }

        arrowView = (ImageView) findViewById(R.id.arrow);
        infoArrowView = (ImageView) findViewById(R.id.iv_info_arrow);
        this.relationshipView = (TextView)findViewById(R.id.tv_relationship_guanxi);
        this.relationshipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this,
                        RelativeCodeList.class);
                // Passes the stored custom relationship name when there is one; the choice comes
                // back as request 47.
                if(relative != null && !TextUtils.isEmpty(relative.getRsName())){
                    intent.putExtra("relative_code_rsname", relative.getRsName());
                }
                startActivityForResult(intent, 47);
            }
        });
        View rl_guardian = findViewById(R.id.rl_guardian);
        rl_guardian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRelationship.this, GuardianList.class);
                // Sends the displayed right label; request 50 maps the returned label back to a
                // level.
                intent.putExtra("code", guardianView.getText().toString().trim());
                startActivityForResult(intent, 50);
            }
        });
        guardianView = (TextView) findViewById(R.id.tv_guardian);
        guardianArrowView = (ImageView) findViewById(R.id.iv_guardian_arrow);
        if(isModify){
            titleBar.setTitle(getResources().getString(R.string.str_edit_relation_title));
        }else if (fromFinish) {
            titleBar.setTitle(R.string.str_finish_relationship_rela);
        }else{
            titleBar.setTitle(R.string.str_relationshiplist_rela);
        }
        TextView gTitle = (TextView) findViewById(R.id.tv_guardian_title);

        // Rights matrix. Without full baby rights, self may edit only an existing relative, seeing
        // the guardian row greyed when the right is 1 or hidden otherwise; another user's record
        // is editable only if the current user's own relative right on this baby is 1. With full
        // baby rights every row is editable, except that self cannot change their own right.
        if(editState == 0) {
            // When self but relative is null, nothing here changes, so the rows keep their layout
            // defaults.
            if (isSelf) {
                //self and edit by readable
                if (this.relative != null) {
                    if(rightLevel == 1){
                        guardian.setVisibility(View.VISIBLE);
                        rl_guardian.setEnabled(false);
                        guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                        gTitle.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                        guardianArrowView.setVisibility(View.GONE);
                    }else {
                        guardian.setVisibility(View.INVISIBLE);
                    }
                    nickValueView.setEnabled(true);
                    relationshipView.setEnabled(true);
                }
            } else {
                // editable only when the current user has full rights on this baby
                final long userId = BTEngine.singleton().getUserMgr().getUID();
                // Looks up the logged-in user's own relative record, not the target's.
                Relative r = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
                if (r == null || Utils.getRelativeRight(r) != 1) {
                    guardian.setVisibility(View.INVISIBLE);
                    nickValueView.setEnabled(false);
                    nickValueView.setFocusable(false);
                    nickValueView.setTextColor(getResources().getColor(R.color.text_color_unenable));
                    relationshipView.setEnabled(false);
                    relationshipView.setFocusable(false);
                    relationshipView.setTextColor(getResources().getColor(R.color.text_color_unenable));
                    rl_guardian.setEnabled(false);
                    guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                    gTitle.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                    guardianArrowView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    infoArrowView.setVisibility(View.GONE);
                } else {
                    guardian.setVisibility(View.VISIBLE);
                    nickValueView.setEnabled(true);
                    relationshipView.setEnabled(true);
                    rl_guardian.setEnabled(true);
                    guardianView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                    gTitle.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                    guardianArrowView.setVisibility(View.VISIBLE);
                }
            }

        }else if(editState ==1){
            if (isSelf) {
                //self and edit by editable
                guardian.setVisibility(View.VISIBLE);
                nickValueView.setEnabled(true);
                relationshipView.setEnabled(true);
                rl_guardian.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                gTitle.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianArrowView.setVisibility(View.GONE);
            } else {
                guardian.setVisibility(View.VISIBLE);
                nickValueView.setEnabled(true);
                relationshipView.setEnabled(true);
                rl_guardian.setEnabled(true);
                guardianView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                gTitle.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                guardianArrowView.setVisibility(View.VISIBLE);
            }
        }
        // Loads the stored values: a non-empty title marks the nickname as set, and relationship
        // 1000 shows the stored custom name, falling back to the standard title when that name is
        // empty.
        if(relative != null){
            if(!TextUtils.isEmpty(relative.getTitle())){
                nickValueView.setText(relative.getTitle());
                nickValueView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                nickSet = true;
            }
            if (relative.getRelationship() != null) {
                relationshipId = relative.getRelationship();
                if(relationshipId == 1000) {
                    if(!TextUtils.isEmpty(relative.getRsName())){
                        relationshipView.setText(relative.getRsName());
                    }else {
                        String title = Utils.getTitleByRelationship(relationshipId);
                        relationshipView.setText(title);
                    }
                }else{
                    String title = Utils.getTitleByRelationship(relationshipId);
                    relationshipView.setText(title);
                }
            }
        }

        // The save button appears only with full baby rights or when editing oneself; without it
        // saveRelative cannot run from this screen.
        if(editState == 1 || isSelf){
            TextView right_view = (TextView) titleBar.setRightTool(6);
            BTViewUtils.setTitleBarRightBg(right_view);
            titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
                @Override
                public void onSave(View v) {
                    saveRelative(targetUid, self);
                }
            });
        }
        // Any other level leaves the guardian label as the layout set it.
        if(rightLevel == 1){
            guardianView.setText(R.string.str_relationshiplist_right_all);
        } else if(rightLevel == 0){
            guardianView.setText(R.string.str_relationshiplist_right_write);
        } else if(rightLevel == 2){
            guardianView.setText(R.string.str_relationshiplist_right_read_only);
        }

        updateRelationshipColor();
    }

    /**
     * Grey when no relationship is chosen (id below 0), normal text colour otherwise; it is called
     * after setup and after each relationship pick.
     */
    private void updateRelationshipColor() {
        if (relationshipView != null) {
            if (relationshipId < 0) {
                relationshipView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            } else {
                relationshipView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }
        }
    }

    /**
     * Returns hasChanges so that tryExit finishes at once only when there is nothing to lose. With
     * changes, a dialog opens: OK finishes and Cancel leaves the screen open.
     */
    private boolean confirmLeave() {
        if (hasChanges) {
            BTDialog.showCommonDialog(this, R.string.str_prompt,
                    R.string.str_relative_back_prompt,
                    R.layout.bt_custom_hdialog,
                    true, R.string.str_ok, R.string.str_cancel,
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
        return hasChanges;
    }

    private void tryExit() {
        if (confirmLeave()) {
            return;
        }
        finish();
    }

    /**
     * Used only for hasChanges. With no relative, it counts as changed once a relationship is
     * chosen and a non-empty nickname is set, and it reads the nickname view rather than the title
     * argument. With a stored relationship, it checks in order the id, the custom name (only for
     * 1000 with a non-empty rsName), the title (only when a stored title exists) and the right
     * level, and stops at the first difference. Example: stored 3/"Grandma"/right 2 against
     * 3/"Grandma"/2 gives false.
     */
    private boolean isRelativeChanged(Relative relative, int relationshipId,
                                      String title, int rightLevel, String rsName) {
        boolean changed = false;
        if (relative != null) {
            if (relative.getRelationship() != null) {
                if (relationshipId != relative.getRelationship()) {
                    changed = true;
                }
                if (!changed) {
                    if(relationshipId == 1000
                            && !TextUtils.isEmpty(rsName)) {
                        if (TextUtils.isEmpty(relative.getRsName())) {
                            changed = true;
                        } else if(!rsName.equals(relative.getRsName())){
                            changed = true;
                        }
                    }
                }
                if (!changed) {
                    if (!TextUtils.isEmpty(relative.getTitle())) {
                        if (relative.getTitle().equals(title) == false) {
                            changed = true;
                        }
                    }
                }
                if (!changed) {
                    if(Utils.getRelativeRight(relative) != rightLevel){
                        changed = true;
                    }
                }
            } else {
                // The relative exists but has no relationship yet: the rule is the same as for
                // adding.
                if (relationshipId >= 0 && nickSet && !TextUtils.isEmpty(title)) {
                    changed = true;
                }
            }
        } else {
            String formattedTitle = nickValueView.getText().toString().trim();
            if (this.relationshipId >= 0 && nickSet && !TextUtils.isEmpty(formattedTitle)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Validates and then either updates the copied relative or creates a new one; both paths show
     * the wait dialog and end through the update message.
     */
    private void saveRelative(long targetUid, boolean self) {
        String title = nickValueView.getText().toString().trim();
        if (!nickSet) {
            title = "";
        }
        // The limit is 32 UTF-16 characters; an over-long title shows a tip and nothing is saved.
        if(!TextUtils.isEmpty(title) && title.length() > 32){
            CommonUI.showTipInfo(AddRelationship.this,
                    R.string.str_relationship_info_nick_too_long_toast);
            return;
        }
        if (relative != null) {
            if (relationshipId < 0) {
                CommonUI.showTipInfo(AddRelationship.this,
                        R.string.error_babyinfo_no_relationship);
                return;
            }
            boolean changed = false;
            // This check is separate from isRelativeChanged: picking any relationship for a
            // relative that had none counts as a change.
            if (relative.getRelationship() != null) {
                if (relationshipId >= 0 && relationshipId != relative.getRelationship()) {
                    changed = true;
                }
            } else if (relationshipId >= 0) {
                changed = true;
            }
            // For a custom relationship, a differing or newly added name counts as a change. For
            // id 1000 that is not custom but has a stored name, it also counts as changed, and the
            // write below then sets rsName to null.
            if(!changed && relationshipId == 1000){
                if(isCustomRelation){
                    String customTitle = relationshipView.getText().toString();
                    if (!TextUtils.isEmpty(customTitle)) {
                        if (TextUtils.isEmpty(relative.getRsName())) {
                            changed = true;
                        } else if(!customTitle.equals(relative.getRsName())){
                            changed = true;
                        }
                    }
                }else if(!TextUtils.isEmpty(relative.getRsName())){
                    changed = true;
                }
            }
            // An empty nickname is allowed only when Utils.isOlder(relationshipId) is true. The
            // title then defaults to the relationship's standard title, and that default is
            // compared with the stored title.
            if (!TextUtils.isEmpty(title)) {
                if (!changed) {
                    if (title.equals(relative.getTitle()) == false) {
                        changed = true;
                    }
                }
            } else {
                if (!Utils.isOlder(relationshipId)) {
                    CommonUI.showTipInfo(AddRelationship.this,
                            R.string.error_add_relationship_nick);
                    return;
                } else {
                    title = Utils.getTitleByRelationship(relationshipId);
                    if (!changed) {
                        if (title.equals(relative.getTitle()) == false) {
                            changed = true;
                        }
                    }
                }
            }
            if(!changed && rightLevel != Utils.getRelativeRight(relative)){
                changed = true;
            }
            // Only when something differs are the fields written to the copy and sent with both
            // flags false; otherwise the screen closes with no result set.
            if(changed){
                showWaitDialog();
                relative.setRelationship(relationshipId);
                // rsName is touched only for 1000, so other ids keep whatever rsName the copy
                // already held.
                if (relationshipId == 1000) {
                    if (isCustomRelation) {
                        relative.setRsName(relationshipView.getText().toString());
                    }else{
                        relative.setRsName(null);
                    }
                }
                relative.setTitle(title);
                relative.setRight(rightLevel);
                HashMap<String, String> map = new HashMap<String, String>();
                // Logs whether the user edited their own record, under the same event name as the
                // create path.
                map.put("Self", self ? "YES" : "NO");
                Flurry.logEvent("Update Relationship info", map);
                BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
            }else{
                finish();
            }
        } else {
            // The create path: a relationship is required, and the nickname may be empty only when
            // isOlder holds, in which case it defaults to the relationship title. No right is set
            // on the new relative, and it is sent with true, false and fromFinish.
            if (relationshipId < 0) {
                CommonUI.showTipInfo(AddRelationship.this,
                        R.string.error_babyinfo_no_relationship);
                return;
            }
            if (!TextUtils.isEmpty(title) || Utils.isOlder(relationshipId)) {
                if (TextUtils.isEmpty(title)) {
                    title = Utils.getTitleByRelationship(relationshipId);
                }
                showWaitDialog();
                Relative relative = new Relative();
                relative.setBID(babyId);
                relative.setRelationship(relationshipId);
                if (relationshipId == 1000) {
                    if (isCustomRelation) {
                        relative.setRsName(relationshipView.getText().toString());
                    }else{
                        relative.setRsName(null);
                    }
                }
                relative.setTitle(title);
                relative.setUID(targetUid);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Self", self ? "YES" : "NO");
                Flurry.logEvent("Update Relationship info", map);
                BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, true, false, fromFinish);
            } else {
                CommonUI.showTipInfo(AddRelationship.this,
                        R.string.error_add_relationship_nick);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes through the same unsaved-changes check as the title-bar buttons; false
        // is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryExit();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the result of both save paths. The wait dialog is hidden first; on success the
        // baby id is returned with RESULT_OK and the screen closes. On failure the message's error
        // text is shown, or the code in arg1 when that text is empty.
        registerMessageReceiver("/baby/relative/info/update",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Flurry.logEvent("Update Relationship info successfully");
                    CommonUI.showTipInfo(AddRelationship.this,
                            R.string.str_add_relationship_update_succeed);
                    Intent data = new Intent();
                    data.putExtra("bid", babyId);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))){
                    CommonUI.showError(AddRelationship.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(AddRelationship.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK) return;
        if(requestCode == 47) {
            if (data != null) {
                String code = data.getStringExtra("select_relative_code");
                // A negative id marks a custom name typed in the picker. Example: id -1 with code
                // "Godmother" gives relationshipId 1000, isCustomRelation true and "Godmother" as
                // the displayed text.
                relationshipId = data.getIntExtra("result_data_relation_ship_id", -1);
                if(relationshipId < 0){
                    isCustomRelation = true;
                    relationshipId = 1000;
                }else{
                    isCustomRelation = false;
                }
                relationshipView.setText(code);
                // Auto-fills the nickname: isOlder relationships use the relationship name itself.
                // Otherwise the screen name of self, or else of the target user, is used if it is
                // non-empty and not the "no nickname" placeholder string. With none, the nickname
                // is left as it was.
                if (Utils.isOlder(relationshipId)) {
                    nickValueView.setText(code);
                    nickValueView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                    nickSet = true;
                } else if (isSelf) {
                    UserData userData = BTEngine.singleton().getUserMgr()
                        .getMyUserData();
                    if (userData != null && !TextUtils.isEmpty(userData.getScreenName())
                            && !getString(R.string.str_account_info_nick_null)
                            .equals(userData.getScreenName())) {
                        nickValueView.setText(userData.getScreenName());
                        nickValueView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                        nickSet = true;
                    }
                } else {
                    UserData userData = BTEngine.singleton().getUserMgr()
                        .getUserDataByUID(targetUid);
                    if (userData != null && !TextUtils.isEmpty(userData.getScreenName())
                            && !getString(R.string.str_account_info_nick_null)
                            .equals(userData.getScreenName())) {
                        nickValueView.setText(userData.getScreenName());
                        nickValueView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                        nickSet = true;
                    }
                }

                String title = nickValueView.getText().toString().trim();
                // The picked text is passed as rsName, so a changed custom name is detected.
                hasChanges = isRelativeChanged(relative, relationshipId, title, rightLevel, code);
                updateRelationshipColor();
            }
        }else if(requestCode == 50){
            if (data != null) {
                // Maps the label back to a level (all = 1, write = 0, read only = 2). An unmatched
                // label keeps the old level but is still displayed.
                String item = data.getStringExtra("select_guardian_item");
                if(!TextUtils.isEmpty(item)) {
                    if(getResources().getString(R.string.str_relationshiplist_right_all).equals(item)) {
                        rightLevel = 1;
                    } else if(getResources().getString(R.string.str_relationshiplist_right_write).equals(item)) {
                        rightLevel = 0;
                    } else if(getResources().getString(R.string.str_relationshiplist_right_read_only).equals(item)) {
                        rightLevel = 2;
                    }
                    if(guardianView != null){
                        guardianView.setText(item);
                    }
                    String title = nickValueView.getText().toString().trim();
                    // No rsName is passed, so the custom-name comparison is skipped for this
                    // change.
                    hasChanges = isRelativeChanged(relative, relationshipId, title, rightLevel, null);
                }
            }
        }else if(requestCode == 163){
            if (data != null) {
                String title = data.getStringExtra("title");
                // An empty result is ignored, leaving the previous nickname and nickSet as they
                // were.
                if(!TextUtils.isEmpty(title)){
                    nickSet = true;
                    nickValueView.setText(title);
                    nickValueView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                    hasChanges = isRelativeChanged(relative, relationshipId, title, rightLevel, null);
                }
            }
        }
    }

    @Override
    public void showWaitDialog() {
        // The wait dialog shown while an update is pending; the update message handler hides it.
        showBTWaittingDialog(true);
    }

    @Override
    public String getPageName() {
        // The page name depends only on the finish-mode flag.
        return fromFinish ? "Finish_RelationShip" : "Edit_RelationShip";
    }
}
