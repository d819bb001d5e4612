/*
 * Shows one relative of a baby, chosen by the "bid" and "uid" extras, and lets the viewer change
 * that relative's access right, open the modify or delete flow, view the person's profile or start
 * a chat. onCreate either reads the relative from the baby manager's cache or, when "frommsg" is
 * set, requests it and waits for the "/baby/relative/get/specified_user" message before
 * refreshInfo fills the views. The listeners registered in onRegisterMessageReceiver drive the
 * rest: profile loads lead to avatar loading, a removal check leads to an invite code reset that
 * ends the page, and update errors show a toast only while the page is not paused. Sub-activities
 * report back through onActivityResult by request code (20 modify, 43 person info, 50 guardian
 * right), and the changed flag decides whether leaving the page returns RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.im.IMUser;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;

/**
 * The activity keeps its view references and the loaded relative in fields; refreshInfo and
 * onActivityResult both rewrite the same views, so their visibility rules must be changed
 * together.
 */
public class RelativeInfo extends BaseActivity implements View.OnClickListener {
    private View progressView;
    private View emptyView;
    private View notRelativeView;

    private TitleBar titleBar;
    private TextView relationText;
    private TextView nickText;
    private TextView guardianText;
    private ImageView guardianArrow;

    private TextView personInfoText;
    private MonitorTextView sendText;
    private ImageView headImage;
    private View guardianView;
    /**
     * Null until loaded from the cache or the server; refreshInfo and buildUsualContact
     * dereference it without a check, so they may only run once it is set.
     */
    private Relative relative;
    /**
     * babyId and userId fall back to 0 when the extras are missing, and relativeId falls back to
     * -1; a relativeId of exactly 0 turns off deletion in refreshInfo and makes the person info
     * button show the not-arrived dialog instead.
     */
    private long babyId = 0, userId = 0, relativeId = -1;
    /**
     * Set after a modify result or a saved right change; finishPage reads it to return RESULT_OK
     * so the caller knows to reload.
     */
    private boolean changed = false;
    /**
     * True when the shown relative is the logged-in user; recomputed in refreshInfo and after a
     * modify, and sent with the analytics event in saveRight.
     */
    private boolean isSelf = false;
    /**
     * True between onPause and onResume; the info update listener uses it to keep error toasts off
     * a page that is not in front.
     */
    private boolean paused = false;
    /**
     * Read from the user data in refreshInfo; setHeadBitmap uses it to pick the default head image
     * when no bitmap is available.
     */
    private String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every view lookup in it goes through
        // findViewById.
        setContentView(R.layout.relative_info);
        initViews();
        paused = false;

        boolean requestRelative = false;
        Intent intent = getIntent();
        if (intent != null) {
            babyId = intent.getLongExtra("bid", 0);
            userId = intent.getLongExtra("uid", 0);
            relativeId = intent.getLongExtra("relativeId", -1);
            requestRelative = intent.getBooleanExtra("frommsg", false);
        }

        // The relative may not be cached yet, so the server is asked and the progress view stays
        // up until the specified_user listener handles the reply.
        if (requestRelative) {
            setProgressVisible(true);
            BTEngine.singleton().getBabyMgr().requestRelative(babyId, userId);
        } else {
            // The cached path ends the page at once when nothing is found, since refreshInfo needs
            // a non-null relative.
            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
            if (relative == null) {
                CommonUI.showTipInfo(this, R.string.relative_no_exist);
                finish();
                return;
            }
            refreshInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page as hidden so the update error listener stops showing toasts.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    private void initViews() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        // The empty view is reused as the no-network prompt; it becomes visible when the relative
        // request fails with any code other than 7002.
        TextView noNetView = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
        noNetView.setText(R.string.str_net_not_avaliable);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relationshiplist_rela);
        titleBar.setLeftTool(1);
        // Leaving through the title bar goes through finishPage so a pending change is still
        // reported to the caller.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });

        notRelativeView = findViewById(R.id.rl_not_relative);
        notRelativeView.setOnClickListener(this);
        relationText = (TextView) findViewById(R.id.tv_relation);
        nickText = (TextView) findViewById(R.id.tv_nick);
        personInfoText = (TextView) findViewById(R.id.tv_person_info);
        personInfoText.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.tv_person_head);
        guardianView = findViewById(R.id.guardian);
        guardianView.setOnClickListener(this);
        guardianText = (TextView) findViewById(R.id.tv_guardian);
        guardianArrow = (ImageView) findViewById(R.id.iv_guardian_arrow);
        sendText = (MonitorTextView) findViewById(R.id.send_tv);
        sendText.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishPage();
                break;
        }
        return false;
    }

    /**
     * Picks the menu strings from the two flags; when both are false, items stays null. The branch
     * in the click listener maps each flag combination to its actions by position, so reordering
     * entries in one of these arrays changes which action a row runs.
     */
    private void showOperationDialog(final boolean modifi, final boolean delete) {
        String[] items = null;
        if (modifi) {
            if (delete) {
                items = getResources().getStringArray(R.array.relative_oper_all);
            } else {
                items = getResources().getStringArray(R.array.relative_oper_delete_only);
            }
        } else {
            if (delete) {
                items = getResources().getStringArray(R.array.relative_oper_modify_only);
            }
        }

        // A final copy is needed so the anonymous listener can read the array.
        final String[] itemList = items;
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if (which < 0 && which > itemList.length) {
                    return;
                }
                if (modifi) {
                    if (delete) {
                        if (which == 0) {
                            openModify();
                        } else if (which == 1) {
                            // Deletion goes through showDeleteDialog with the relative's current
                            // right, which blocks the delete when that right is 1.
                            int right = Utils.getRelativeRight(relative);
                            showDeleteDialog(relative.getTitle(), right);
                        }
                    } else {
                        if (which == 0) {
                            int right = Utils.getRelativeRight(relative);
                            showDeleteDialog(relative.getTitle(), right);
                        }
                    }
                } else {
                    if (delete) {
                        if (which == 0) {
                            openModify();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens AddRelationship in modify mode; request code 20 makes onActivityResult re-read the
     * relative and redraw the page.
     */
    private void openModify() {
        Intent intent = new Intent(this, AddRelationship.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("uid", userId);
        intent.putExtra("is_modify_relative", true);
        startActivityForResult(intent, 20);
    }

    private void showDeleteDialog(String relation, int right) {
        // A relative whose right is 1 only gets a tip and no confirmation dialog, so no removal
        // request is sent.
        if (right == 1) {
            CommonUI.showTipInfo(this, R.string.str_relative_delete_tip);
        } else {
            String title;
            // An empty relation still goes through the same format string with an empty argument,
            // so the dialog text keeps its shape.
            if (TextUtils.isEmpty(relation)) {
                title = getResources().getString(R.string.str_add_relationship_del, "");
            } else {
                title = getResources().getString(R.string.str_add_relationship_del, relation);
            }
            BTDialog.showCommonDialog(RelativeInfo.this, getResources().getString(R.string.str_prompt),
                    title, R.layout.bt_custom_hdialog, true,
                    getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The removal result comes back on "/baby/relative/remove/check"; the
                            // wait dialog stays up until that listener or the invite code reset
                            // listener hides it.
                            BTEngine.singleton().getBabyMgr().removeRelative(babyId
                                    , relative, true);
                            showWaitDialog();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles profile replies: the person info button, disabled in refreshInfo while the own
        // profile loads, is enabled again on the UI thread, then the avatar is taken from the own
        // user data when userId is the logged-in user, otherwise from the cached data for userId.
        BTMessageLooper.OnMessageListener targetMessageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            personInfoText.setEnabled(true);
                        }
                    });
                    UserData userData = null;
                    if (userId == BTEngine.singleton().getUserMgr().getUID()) {
                        userData = BTEngine.singleton().getUserMgr().getMyUserData();
                    } else {
                        userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
                    }
                    if (userData != null) {
                        loadAvatar(userData.getAvatar(), userId);
                    }
                }
            }
        };
        //关联用户信息变化
        registerMessageReceiver("/user/profile/get", targetMessageListener);
        // A successful removal does not end the page yet; it first resets the baby's invite code,
        // and the page closes only when that reset answers. On failure the server's error text is
        // shown when present, otherwise the numeric code in arg1.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BTEngine.singleton().getBabyMgr().resetInviteCode(babyId);
                } else {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RelativeInfo.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RelativeInfo.this, msg.arg1);
                    }
                }
            }
        });
        // Both outcomes hide the wait dialog; success shows the deleted tip, returns RESULT_OK and
        // finishes, so the caller can reload its list.
        registerMessageReceiver("/baby/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(RelativeInfo.this, R.string.str_delete_succeed);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CommonUI.showError(RelativeInfo.this, msg.arg1);
                }
            }
        });
        // The progress view is hidden first in every case. A success with a cached relative fills
        // the page; a success with nothing cached, or a failure with code 7002, shows the
        // not-relative view; any other failure shows the empty view.
        registerMessageReceiver("/baby/relative/get/specified_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
                    if (relative != null) {
                        refreshInfo();
                        setNotRelativeVisible(false);
                    } else {
                        setNotRelativeVisible(true);
                    }
                } else {
                    if (msg.arg1 == 7002) {
                        setNotRelativeVisible(true);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            }
        });
        // Only errors are handled here; saveRight has already written the new right into the local
        // object and the label, so a success needs no redraw.
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageError(msg) && !paused) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(RelativeInfo.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(RelativeInfo.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Builds a square avatar request sized to the head dimension and hands it to the image loader,
     * which reports back through avatarTarget.
     */
    private void loadAvatar(String avatar, long uid) {
        final int size = getResources().getDimensionPixelSize(R.dimen.relative_info_person_head_width);
        FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
        fileItem.isAvatar = true;
        fileItem.isSquare = true;
        fileItem.displayWidth = size;
        fileItem.displayHeight = size;

        // A non-empty avatar string is used as the image url.
        if (!TextUtils.isEmpty(avatar)) {
            fileItem.url = avatar;
        } else {
            fileItem.gsonData = avatar;
        }
        BTImageLoader.loadImage(this, fileItem, avatarTarget);
    }

    /**
     * Bridges loader callbacks to setHeadBitmap: a loaded bitmap is shown, an error passes a null
     * bitmap so the gender default is shown, and placeholders are ignored.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int from) {
            onBitmapLoaded(result, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setHeadBitmap(200, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int from) {

        }

        public void onBitmapLoaded(Bitmap bmp, int from) {
            setHeadBitmap(0, bmp);
        }
    };

    /**
     * Only bmp decides the branch. A non-null bitmap is rounded with radius 7 before display; if
     * that throws OutOfMemoryException the previous image stays. A null bitmap shows the male
     * default when gender is non-empty and Utils.isMan accepts it, otherwise the female default,
     * including when gender is empty.
     */
    private void setHeadBitmap(int error, Bitmap bmp) {
        if (bmp != null) {
            try {
                if (headImage != null) {
                    Bitmap oval = BTBitmapUtils.getRoundCornerBitmap(bmp, 7);
                    headImage.setImageBitmap(oval);
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        } else {
            if (null != headImage) {
                if (!TextUtils.isEmpty(gender)) {
                    if(Utils.isMan(gender)) {
                        headImage.setImageResource(R.drawable.ic_relative_default_m);
                    }else {
                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                }else {
                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void finishPage() {
        // RESULT_OK is only set when something changed, so an unchanged visit leaves the caller
        // with the default result.
        if (changed) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    private void showNotArrivedDialog() {
        // The dad string is the fallback label when no relative is loaded; otherwise the
        // relative's title is used, and the same label fills both placeholders of the message.
        String relation = this.getResources().getString(R.string.str_dad);
        if(relative != null){
            relation = relative.getTitle();
        }
        String info = this.getResources().getString(R.string.invite_parent_not_arrival_invite_right_now
                , relation, relation);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                info, R.layout.bt_custom_hdialog, false,
                getResources().getString(R.string.str_confirm), null, null);
    }

    /**
     * Dispatches clicks from the views registered in initViews; results from the started pages
     * come back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_person_info:
                // A relativeId of 0 shows the not-arrived dialog instead of opening the profile
                // page.
                if(relativeId == 0){
                    showNotArrivedDialog();
                    return;
                }
                intent = new Intent(this, PersonInfo.class);
                intent.putExtra("uid", userId);
                startActivityForResult(intent, 43);
                break;
            case R.id.guardian:
                intent = new Intent(this, GuardianList.class);
                // The currently shown right label is passed along, and request code 50 brings the
                // choice back as "select_guardian_item".
                intent.putExtra("code", guardianText.getText().toString().trim());
                startActivityForResult(intent, 50);
                break;
            case R.id.send_tv:
                openChat();
                break;
            // The not-relative view has a click listener so taps on it are taken here and do
            // nothing.
            case R.id.rl_not_relative:
                break;
            default:
                break;
        }
    }

    /**
     * CLEAR_TOP and SINGLE_TOP let an existing chat page on the back stack be reused; this page
     * finishes after starting it.
     */
    private void openChat() {
        final Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", userId);
        UserData friendData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
        if (null != friendData) {
            intent.putExtra("im_chat_title", friendData.getScreenName());
        }
        intent.putExtra("type", 0);
        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 usualContact = buildUsualContact();
        if (null != usualContact) {
            // The contact is passed to the chat page as a JSON string built with GsonUtil.
            intent.putExtra("im_usual_contact", GsonUtil.createGson().toJson(usualContact));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The nickname prefers the IM user's screen name and falls back to the cached user data; the
     * avatar comes from the relative, and the relative label joins the baby's nickname with a
     * relationship label.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 usualContact = new IMUsualContactV1();
        IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId);
        if (null != imUser && !TextUtils.isEmpty(imUser.getScreenName())) {
            usualContact.nickname = imUser.getScreenName();
        }
        if (TextUtils.isEmpty(usualContact.nickname)) {
            UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
            if (null != userData && !TextUtils.isEmpty(userData.getScreenName())) {
                usualContact.nickname = userData.getScreenName();
            }
        }
        usualContact.uid = userId;
        usualContact.avatar = relative.getAvatar();
        String baby_nick_name = "";
        String relationShip = "";
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (null != baby && !TextUtils.isEmpty(baby.getNickName())) {
            baby_nick_name = baby.getNickName();
        }
        if (null != relative.getRelationship()) {
            relationShip = Utils.getTitleByRelationship(relative.getRelationship());
            // When the relationship code maps to no label or to one of the two "other" labels, the
            // custom rsName is used unless it marks a TV relative, which leaves the label empty;
            // with no rsName, the relative's title is used. Example: baby nickname "Bao",
            // relationship maps to "other", rsName "Uncle" gives "BaoUncle".
            if (null == relationShip || null != relationShip && (relationShip.equals(getResources().getString(R.string.str_other))
                    || relationShip.equals(getResources().getString(R.string.str_other_1)))) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    if (isTvRelative(relative)) {
                        relationShip = "";
                    } else {
                        relationShip = relative.getRsName();
                    }
                } else {
                    if (!TextUtils.isEmpty(relative.getTitle())) {
                        relationShip = relative.getTitle();
                    }
                }

            }
        }
        // With an empty label the contact's relative field is left unset instead of holding only
        // the baby's nickname.
        if (!TextUtils.isEmpty(relationShip)) {
            usualContact.relative = baby_nick_name + relationShip;
        }
        return usualContact;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-pages change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 43) {
            // After the profile page returns, the avatar is reloaded from the user stored in the
            // engine config.
            final UserData userData = BTEngine.singleton().getConfig().getUser();
            if (userData != null) {
                loadAvatar(userData.getAvatar(), userId);
            }
        } else if (requestCode == 20) {
            // The relative is re-read after a modify; if it is no longer cached the page returns
            // RESULT_OK and closes.
            changed = true;
            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
            if(relative == null) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            int right = Utils.getRelativeRight(relative);

            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if(baby == null){
                finish();
            }
            // Guardian row visibility after a modify: a main admin always sees it; a non-admin
            // viewing itself sees it only when its own right is 1; a non-admin viewing someone
            // else sees it only when the viewer's own relative record has right 1.
            boolean isMainAdmin = (baby != null && Utils.getBabyRight(baby) == 1);
            if (BTEngine.singleton().getUserMgr().getUID() == userId) {
                isSelf = true;
            } else {
                isSelf = false;
            }
            //主守护人
            if (isMainAdmin && isSelf) {
                guardianView.setVisibility(View.VISIBLE);
            }

            if (isMainAdmin && !isSelf) {
                guardianView.setVisibility(View.VISIBLE);
            }

            // 普通看护人
            if (!isMainAdmin && isSelf) {
                if (right == 1) {
                    guardianView.setVisibility(View.VISIBLE);
                } else {
                    guardianView.setVisibility(View.GONE);
                }
            }

            if (!isMainAdmin && !isSelf) {
                Relative s = BTEngine.singleton().getBabyMgr().getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());
                if (s != null) {
                    int s_right = Utils.getRelativeRight(s);
                    if (s_right == 1) {
                        guardianView.setVisibility(View.VISIBLE);
                    } else {
                        guardianView.setVisibility(View.GONE);
                    }

                } else {
                    guardianView.setVisibility(View.GONE);
                }
            }

            // Right 1, 0 and 2 each select their own label; any other value leaves the previous
            // text in place.
            if (right == 1) {
                this.guardianText.setText(R.string.str_relationshiplist_right_all);
            } else if (right == 0) {
                this.guardianText.setText(R.string.str_relationshiplist_right_write);
            } else if (right == 2) {
                this.guardianText.setText(R.string.str_relationshiplist_right_read_only);
            }
            if (!TextUtils.isEmpty(relative.getTitle())) {
                nickText.setText(relative.getTitle());
            }
            if (relative.getRelationship() != null) {
                // For relationship code 1000 the custom rsName is shown when present; otherwise,
                // and for every other code, the label from Utils.getTitleByRelationship is used.
                if (relative.getRelationship().intValue() == 1000) {
                    if (!TextUtils.isEmpty(relative.getRsName())) {
                        relationText.setText(relative.getRsName());
                    } else {
                        relationText.setText(Utils.getTitleByRelationship(relative.getRelationship().intValue()));
                    }
                } else {
                    relationText.setText(Utils.getTitleByRelationship(relative.getRelationship().intValue()));
                }
            }
            // A non-admin viewing someone else gets the title bar's right tool set to -1.
            if (!isMainAdmin && !isSelf) {
                titleBar.setRightTool(-1);
            }

        } else if (requestCode == 50) {
            if (data != null) {
                // The selected text is mapped back to a right by comparing it with the same three
                // strings the labels use; text matching none keeps the current right.
                String item = data.getStringExtra("select_guardian_item");
                if (!TextUtils.isEmpty(item)) {
                    int right = Utils.getRelativeRight(relative);
                    if (getResources().getString(R.string.str_relationshiplist_right_all).equals(item)) {
                        right = 1;
                    } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(item)) {
                        right = 0;
                    } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(item)) {
                        right = 2;
                    }
                    BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if(baby != null){
                        long creatorId = 0;
                        if (baby.getCreator() != null) {
                            creatorId = baby.getCreator().longValue();
                        }
                        // The right is saved only when it differs and the relative is not the
                        // baby's creator; creatorId is 0 when the baby has no creator. Example:
                        // current right 2, choosing the all-rights text gives 1, which differs, so
                        // the label is updated and saveRight runs unless the relative's uid equals
                        // the creator.
                        if (right != Utils.getRelativeRight(relative)
                                && creatorId != relative.getUID()) {
                            if (guardianText != null) {
                                guardianText.setText(item);
                            }

                            saveRight(right);
                            changed = true;
                        }
                    }
                }
            }
        }
    }

    private void saveRight(int right) {
        // Without a loaded relative there is nothing to update.
        if (relative == null) {
            return;
        }
        // The local object is changed before the request, so the page shows the new right without
        // waiting; a server error only comes back as a toast from the info update listener.
        relative.setRight(right);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Self", isSelf ? "YES" : "NO");
        Flurry.logEvent("Update Relationship info", map);
        BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
    }

    /**
     * Like the other two visibility helpers, this one tolerates a missing view and only calls
     * setVisibility when the state actually changes.
     */
    private void setNotRelativeVisible(boolean visible) {
        if (notRelativeView == null) {
            return;
        }

        if (visible) {
            if (notRelativeView.getVisibility() != View.VISIBLE) {
                notRelativeView.setVisibility(View.VISIBLE);
            }
        } else if (notRelativeView.getVisibility() == View.VISIBLE) {
            notRelativeView.setVisibility(View.GONE);
        }
    }

    private void setProgressVisible(boolean vis) {
        if (progressView == null) {
            return;
        }

        if (vis) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void setEmptyVisible(boolean vis) {
        if (emptyView == null) {
            return;
        }

        if (vis) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs relative to be non-null. Works out whether the viewer is this relative and whether the
     * viewer is the baby's main admin, and from those sets the chat button, the guardian row, the
     * labels, the title bar menu and how the avatar is loaded.
     */
    private void refreshInfo() {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        int right = Utils.getRelativeRight(relative);

        UserData userData = null;
        if (BTEngine.singleton().getUserMgr().getUID() == userId) {
            isSelf = true;
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            isSelf = false;
            userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
        }
        if (null != userData) {
            gender = userData.getGender();
        }
        boolean isMainAdmin = (baby != null && Utils.getBabyRight(baby) == 1);
        // The chat button is shown only for someone other than the viewer and only when the
        // relative is not the TV relative.
        if (!isSelf && !isTvRelative(relative)) {
            sendText.setVisibility(View.VISIBLE);
        } else {
            sendText.setVisibility(View.GONE);
        }
        final boolean modifi;
        // Only a main admin viewing someone else may modify. A main admin viewing itself sees its
        // right but the row is disabled, greyed and has no arrow.
        if (isSelf) {
            modifi = false;
            if (isMainAdmin) {
                guardianView.setVisibility(View.VISIBLE);
                guardianView.setEnabled(false);
                guardianText.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianArrow.setVisibility(View.GONE);
            } else {
                guardianView.setVisibility(View.GONE);
            }

        } else {
            if (isMainAdmin) {
                modifi = true;
                guardianView.setVisibility(View.VISIBLE);
            } else {
                modifi = false;
                guardianView.setVisibility(View.GONE);
            }
        }

        if (right == 1) {
            this.guardianText.setText(R.string.str_relationshiplist_right_all);
        } else if (right == 0) {
            this.guardianText.setText(R.string.str_relationshiplist_right_write);
        } else if (right == 2) {
            this.guardianText.setText(R.string.str_relationshiplist_right_read_only);
        }
        if (!TextUtils.isEmpty(relative.getTitle())) {
            nickText.setText(relative.getTitle());
        }
        if (null != relative.getRelationship()) {
            if (relative.getRelationship().intValue() == 1000) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    relationText.setText(relative.getRsName());
                } else {
                    relationText.setText(Utils.getTitleByRelationship(relative.getRelationship().intValue()));
                }
            } else {
                relationText.setText(Utils.getTitleByRelationship(relative.getRelationship().intValue()));
            }
        }
        // Deletion is offered to a main admin or to the relative itself, unless relativeId is 0.
        // Example: a non-admin viewing itself with relativeId -1 gets modifi false and delete
        // true, so the menu appears.
        final boolean delete = (isMainAdmin || isSelf) && relativeId != 0;
        if (modifi || delete) {
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showOperationDialog(modifi, delete);
                }
            });
        }
        // For the own profile the person info button stays disabled until the profile reply
        // re-enables it, and that reply's listener loads the avatar; for others the relative's own
        // avatar is loaded directly.
        if (isSelf) {
            personInfoText.setEnabled(false);
            BTEngine.singleton().getUserMgr().getProfile(userId, false);
        } else {
            loadAvatar(relative.getAvatar(), userId);
        }
    }

    /**
     * A relative counts as the TV relative when its rsName equals the str_tv string; a null
     * relative or empty rsName returns false.
     */
    private boolean isTvRelative(Relative s) {
        if (s == null) {
            return false;
        }
        if (!TextUtils.isEmpty(s.getRsName()) && s.getRsName().equals(getResources().getString(R.string.str_tv))) {
            return true;
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "Relative_Info";
    }
}
