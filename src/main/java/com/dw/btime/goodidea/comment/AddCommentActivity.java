/*
 * Lets the user write either a comment on an idea or a reply to a comment; the boolean extra read
 * in onCreate picks the mode for the title, limits, hint and submit path. Text and, in comment
 * mode, at most one photo are packed into a JSON list of typed content items and sent through the
 * idea manager. The "/idea/comment/add" and "/idea/reply/add" receivers close the screen on
 * success, or show an error if the screen is not paused. Touches, the keyboard button and the back
 * key switch between the soft keyboard and the expression panel. The static builders create the
 * launch intents whose extras onCreate reads.
 */
package com.dw.btime.goodidea.comment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityNewTopicBaseActivity;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCommentActivity extends CommunityNewTopicBaseActivity implements View.OnTouchListener,
        AutoFixedThumbBaseView.OnThumbClickListener {
    /**
     * Also one of the regions where a touch does not force the keyboard back in
     * dispatchTouchEvent.
     */
    private TitleBar titleBar;
    private CommunityFixedThumbView photoThumbView;
    /**
     * Bar with the photo and keyboard buttons; touches inside it keep the current input mode.
     */
    private View commentBar;

    /**
     * Sent as the comment's aid and passed along with replies; 0 when the extra is absent.
     */
    private long aid;
    /**
     * Copied to the comment only when positive, so builders that omit it leave the comment's qid
     * unset.
     */
    private long qid;

    /**
     * Target comment for a reply, used as the reply's cid and passed again to requestAddReply.
     */
    private long commentId;

    private long replyToUid;  // comment用户。
    private long replyId;  // comment中某个reply

    /**
     * Shown as the small hint of the text field in reply mode.
     */
    private String replyTip;
    /**
     * True selects comment mode (submitComment, one photo, add-photo button shown); false selects
     * reply mode (submitReply, no photos).
     */
    private boolean fromComment = false;

    /**
     * Only forwarded to requestAddReply; both reply builders put false.
     */
    private boolean fromTreasuryCommentDetail = false;
    private ImageView addPhotoBtn;
    private ImageView keyBoardBtn;
    /**
     * Kept in step with onResume/onPause so that failures arriving while the screen is in the
     * background show no error.
     */
    private boolean paused;

    private Button rightButton;

    /**
     * Whether the expression panel should be showing; drives the keyboard button's icon and what a
     * tap on it does.
     */
    private boolean expressionVisible = false;
    /**
     * Makes sure a back key-up only cancels the edit when its key-down was also seen by this
     * screen.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every extra has a default, because each builder puts only some of them; for example, the
        // comment builders leave replyId and commentId at 0.
        Intent intent = getIntent();
        fromComment = intent.getBooleanExtra("idea_from_comment", false);
        aid = intent.getLongExtra("idea_aid", 0);
        qid = intent.getLongExtra("idea_qid", 0);
        fromTreasuryCommentDetail = intent.getBooleanExtra("from_treasury_comment_detail", false);
        replyTip = intent.getStringExtra("community_reply_tip");
        replyToUid = intent.getLongExtra("uid", 0);
        replyId = intent.getLongExtra("community_reply_id", 0);
        commentId = intent.getLongExtra("community_comment_id", 0);

        setContentView(R.layout.treasury_add_comment);
        initViews();
        mContentEt.requestFocus();

        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // On success, logs the tracking info of the returned comment if present, then closes. On
        // failure while not paused, shows a network error by its code, or otherwise the server's
        // error info.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if (res != null && res.getComment() != null) {
                        String logInfo = res.getComment().getLogTrackInfo();
                        AliAnalytics.logParentingV3(getPageName(),
                                "Comment", logInfo);
                    }

                    finish();
                } else if (!paused) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(AddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(AddCommentActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        // Same handling as the comment receiver, except that the tracking info is read from the
        // reply list response itself.
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        String logInfo = res.getLogTrackInfo();
                        AliAnalytics.logParentingV3(getPageName(),
                                "Reply", logInfo);
                    }

                    finish();
                } else if (!paused) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(AddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(AddCommentActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        AddPhotoHelper.mFrom = -99;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public String getPageName() {
        return "Idea_Answer_Add_Comment";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only records the press; the edit is cancelled on key-up.
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up so the default finish is replaced by cancelEdit, which may ask
        // before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            cancelEdit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    @Override
    public void showPhotoSelectionDlg() {
        // With a last-viewed baby there are three choices (camera, that baby's cloud album,
        // gallery); without one, only camera and gallery. So index 1 means cloud album in the
        // first listener but gallery in the second.
        final long babyId = getLastViewBaby();
        String[] items;
        if (babyId != 0) {
            items = new String[3];
            items[2] = getString(R.string.str_babyinfo_dialog_choose);
            items[1] = getString(R.string.album_for_baby);
            items[0] = getString(R.string.str_babyinfo_dialog_take);
        } else {
            items = new String[2];
            items[1] = getString(R.string.str_babyinfo_dialog_choose);
            items[0] = getString(R.string.str_babyinfo_dialog_take);
        }
        if (babyId != 0) {
            BTDialog.showListDialog(this,
                    R.string.str_operation,
                    items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                            } else if (which == 1) {
                                // Cloud picks are capped at the remaining room; in comment mode
                                // with no photo yet this is 1 - 0 = 1.
                                mAddPhotoHelper.selectPhotoFromCloudAlbum(babyId, MAX_PHOTO_COUNT - mPhotoCount,
                                        false, true, true, true);
                            } else if (which == 2) {
                                mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                            }
                        }
                    });
        } else {
            BTDialog.showListDialog(this,
                    R.string.str_operation,
                    items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                            } else if (which == 1) {
                                mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                            }
                        }
                    });
        }
    }

    @Override
    public void updateFixedThumbView() {
        // Recounts mPhotoCount from the list, so the add-button limit and the cloud-album cap
        // follow the current files. If the list is null the old count stays. The zone hides when
        // the count is 0.
        if (photoThumbView == null) {
            return;
        }

        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }
        photoThumbView.setItems(mAddedFiles);
        photoThumbView.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the back key and the title bar's cancel button.
     */
    private void cancelEdit() {
        confirmExit();
        hideSoftKeyBoard(mContentEt);
    }

    private void confirmExit() {
        String content = null;
        if (mContentEt != null) {
            content = mContentEt.getText().toString();
        }
        // Leaves without asking only when the raw, untrimmed text is empty and no file is
        // attached, so whitespace alone still triggers the dialog. Cancel in the dialog keeps the
        // screen open.
        if (TextUtils.isEmpty(content) &&
                (mAddedFiles == null || mAddedFiles.isEmpty())) {
            finish();
        } else {
            BTDialog.showCommonDialog(this, R.string.str_prompt,
                    R.string.str_community_new_content_back, R.layout.bt_custom_hdialog,
                    true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    @Override
    public void onThumbClick(int position) {
        // Builds one string per non-null item, in list order: the JSON of its file data for cloud
        // items, the local path otherwise. The large viewer opens under request code 40, which
        // onActivityResult handles.
        if (mAddedFiles == null || mAddedFiles.size() <= 0) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        ArrayList<String> keyList = new ArrayList<>();
        for (int i = 0; i < mAddedFiles.size(); i++) {
            CommunityFixedThumbView.CommunityImgItem item = mAddedFiles.get(i);
            if (item == null) {
                continue;
            }

            if (item.isCloud) {//如果只有一张云端文件，value就只有一条
                keyList.add(gson.toJson(item.fileData));
            } else {//如果只有一张本地文件，value就只有一条
                keyList.add(item.path);
            }
        }
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_edit", false);
        intent.putExtra("edit_show", true);
        intent.putStringArrayListExtra("gson_list", keyList);
        startActivityForResult(intent, 40);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are dropped before the photo helper sees them.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (mAddPhotoHelper != null) {
            // The photo helper gets every OK result, including codes 40 and 149.
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }

        // The viewer returns the remaining file list, which updateCommentFile applies. In comment
        // mode with is_edited set, the first entry is uploaded as a new image and the list is
        // cleared. The thumbnails are then refreshed at once only when there was no first entry.
        if (requestCode == 40) {
            String singleImageGson = null;
            boolean isEdited = false;
            if (data != null) {
                ArrayList<String> keyList = data.getStringArrayListExtra("gson_list");
                isEdited = data.getBooleanExtra("is_edited", false);
                if (keyList != null && !keyList.isEmpty()) {
                    singleImageGson = keyList.get(0);
                }
                updateCommentFile(keyList);
            }
            if (fromComment && isEdited) {
                uploadImg(singleImageGson);
                if (mAddedFiles != null) {
                    mAddedFiles.clear();
                }
                if (TextUtils.isEmpty(singleImageGson)) {
                    updateFixedThumbView();
                }
            } else {
                updateFixedThumbView();
            }
        } else if (requestCode == 149) {
            int action = -1;
            if (data != null) {
                // Defaults to -1 so a missing extra never matches action 2.
                action = data.getIntExtra("from_community_fix_action", -1);
            }
            // A result reporting action 2 sends the reply straight away, without another tap on
            // the submit button.
            if (action == 2) {
                submitReply();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the EditText still gets the touch for focus and cursor placement.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mContentEt)) {
            switchToKeyboardInput();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any press-down outside the comment bar, expression panel, photo zone and title bar
        // switches to keyboard input. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!BTViewUtils.isTouchInView(ev, commentBar)
                    && !BTViewUtils.isTouchInView(ev, mExpression)
                    && !BTViewUtils.isTouchInView(ev, photoThumbView)) {
                if (!BTViewUtils.isTouchInView(ev, titleBar)) {
                    switchToKeyboardInput();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void switchToKeyboardInput() {
        // Hides the panel, shows the keyboard, clears the flag and refreshes the icon, so the
        // panel and the keyboard are never both requested.
        setExpressionVisible(false);

        showSoftKeyBoard(mContentEt);
        expressionVisible = false;

        updateKeyBoardIcon();
    }

    /**
     * Uses fromComment and replyTip, so it must run after onCreate has read the extras.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_comment_title);
        rightButton = (Button) titleBar.setRightTool(2);
        if (rightButton != null) {
            BTViewUtils.setTitleBarRightBg(rightButton);
            rightButton.setText(R.string.str_community_new_topic);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View view) {
                // Comment mode submits directly. Reply mode first needs a user name and otherwise
                // opens the fix-name dialog instead of sending.
                if (fromComment) {
                    submitComment();
                } else {
                    if (Utils.isEmptyUserName()) {
                        CommonUI.showFixNameErrorDlg(AddCommentActivity.this,
                                2, 0);
                    } else {
                        submitReply();
                    }
                }
            }
        });

        // Replaces the title set above according to the mode.
        if (fromComment) {
            titleBar.setTitle(R.string.str_community_comment_title);
        } else {
            titleBar.setTitle(R.string.str_community_reply_title);
        }

        TextView leftButton = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftButton);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                cancelEdit();
            }
        });

        addPhotoBtn = (ImageView) findViewById(R.id.add_photo);
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is 1 in comment mode; in reply mode the limit is 0, but the button is
                // hidden there.
                if (mPhotoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(mContentEt);
                    showPhotoSelectionDlg();
                } else {
                    CommonUI.showTipInfo(AddCommentActivity.this,
                            getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2,
                                    MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }
        });

        keyBoardBtn = (ImageView) findViewById(R.id.key_board);
        keyBoardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the panel is showing, go back to the keyboard. Otherwise hide the keyboard
                // and post message 0 with a 250 ms delay. The flag is set at once either way, so
                // the icon updates immediately.
                if (expressionVisible) {
                    showSoftKeyBoard(mContentEt);
                    setExpressionVisible(false);
                    expressionVisible = false;
                } else {
                    hideSoftKeyBoard(mContentEt);
                    if (mHandler != null) {
                        // show the expression panel once the keyboard has gone
                        BTMessage browseMsg = mHandler.obtainMessage(0);
                        mHandler.sendMessageDelayed(browseMsg, 250L);
                    }
                    expressionVisible = true;
                }
                updateKeyBoardIcon();
            }
        });
        initSmiley();

        mContentEt = (MonitorEditText) findViewById(R.id.content_et);
        mContentEt.setOnTouchListener(this);
        mContentEt.setOnFocusChangeListener(focusChangeListener);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Over the limit, Utils.afterBeyondMaxText shortens the text using the cursor
                // position. The result is set again with smiley spans, the cursor moves to the end
                // and a tip is shown. That setText runs this watcher again with the shortened
                // text.
                if (e.length() > MAX_CONTENT_COUNT) {
                    String newText = Utils.afterBeyondMaxText(
                            mContentEt.getSelectionStart(), MAX_CONTENT_COUNT, e.toString());
                    mContentEt.setText(mSmileyParser.addSmileySpans(AddCommentActivity.this, newText, false));
                    mContentEt.setSelection(newText.length());

                    CommonUI.showTipInfo(AddCommentActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int length = e.toString().length();
                    // Shows the count as used/limit, for example "37/200".
                    mInputCountTv.setText(length + "/" + MAX_CONTENT_COUNT);
                }
            }
        });
        // Assigned before the saved text is restored below, because that setText fires the
        // watcher, which writes to this view.
        mInputCountTv = (TextView) findViewById(R.id.tv_count);
        mInputCountTv.setText("0/" + MAX_CONTENT_COUNT);

        mUploadPrompt = findViewById(R.id.upload_prompt);
        ((TextView)findViewById(R.id.tv_favorite_state)).setText(R.string.str_forum_post_uploading);

        // Prefills the field with the forum text history kept in the engine config, with the
        // cursor at its end.
        String content = BTEngine.singleton().getConfig().getForumTextHistory();
        if (!TextUtils.isEmpty(content)) {
            mContentEt.setText(content);
            mContentEt.setSelection(content.length());
        }
        commentBar = findViewById(R.id.comment_bar);
        expressionVisible = false;
        updateKeyBoardIcon();

        // Limits are fixed per mode: 200 characters for both, 1 photo for comments and 0 for
        // replies, which also hides the add-photo button.
        MAX_CONTENT_COUNT = 200;
        if (fromComment) {
            MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            addPhotoBtn.setVisibility(View.VISIBLE);
        } else {
            MAX_PHOTO_COUNT = 0;
            mContentEt.setBTHintSmall(replyTip);
            addPhotoBtn.setVisibility(View.GONE);
        }
        photoThumbView = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoThumbView.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoThumbView.setListener(this);
        photoThumbView.setVisibility(View.GONE);

        // Thumb size from the photo zone, kept in the inherited item width and height fields.
        int[] size = photoThumbView.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];
    }

    private void updateKeyBoardIcon() {
        if (keyBoardBtn == null) {
            return;
        }
        // The icon shows the mode a tap would switch to: the keyboard icon while the panel is up,
        // the emoji icon otherwise.
        if (expressionVisible) {
            keyBoardBtn.setImageResource(R.drawable.ic_community_key_board);
        } else {
            keyBoardBtn.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    private void submitComment() {
        String text = null;
        if (mContentEt != null) {
            // Trims before the empty check, so text made only of spaces is rejected with the
            // empty-content tip.
            text = mContentEt.getText().toString().trim();
        }

        if (TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(AddCommentActivity.this, R.string.str_community_new_content_empty_content);
        } else {
            // Data is a JSON list with one type 0 text entry first, then one type 1 entry per
            // attached item with non-null file data. For example, "hi" plus one photo gives two
            // entries. The waiting dialog shown here is hidden by the "/idea/comment/add"
            // receiver.
            Comment comment = new Comment();
            comment.setUid(BTEngine.singleton().getUserMgr().getUID());
            comment.setAid(aid);
            if (qid > 0) {
                comment.setQid(qid);
            }
            //content
            List<ContentData> contents = new ArrayList<ContentData>();
            //文字数据
            ContentData textData = new ContentData();
            textData.setType(0);
            textData.setData(text);
            contents.add(textData);
            //图片数据
            Gson gson = GsonUtil.createGson();
            if (mAddedFiles != null) {
                for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                    if (item == null || item.fileData == null) {
                        continue;
                    }
                    ContentData photoData = new ContentData();
                    photoData.setType(1);
                    photoData.setData(gson.toJson(item.fileData));
                    contents.add(photoData);
                }
            }
            comment.setData(gson.toJson(contents));
            updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
            showBTWaittingDialog();
            BTEngine.singleton().getIdeaMgr().requestAddComment(comment);
        }
    }

    /**
     * Same text check and content packing as submitComment, but wrapped in a Reply and sent with
     * aid, commentId and the treasury flag.
     */
    private void submitReply() {
        String content = null;
        if (mContentEt != null) {
            content = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(AddCommentActivity.this, R.string.str_community_new_content_empty_content);
        } else {
            //content
            List<ContentData> contents = new ArrayList<ContentData>();
            //文字数据
            ContentData textData = new ContentData();
            textData.setType(0);
            textData.setData(content);
            contents.add(textData);
            //图片数据
            Gson gson = GsonUtil.createGson();
            if (mAddedFiles != null) {
                for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                    if (item == null || item.fileData == null) {
                        continue;
                    }
                    ContentData photoData = new ContentData();
                    photoData.setType(1);
                    photoData.setData(gson.toJson(item.fileData));
                    contents.add(photoData);
                }
            }
            Reply reply = new Reply();
            reply.setCid(commentId);    //评论
            reply.setUid(BTEngine.singleton().getUserMgr().getUID());
            reply.setUidTo(replyToUid);
            // A replyId of 0 or less leaves replyTo null, so the reply targets the comment itself.
            reply.setReplyTo(replyId > 0 ? Long.valueOf(replyId) : null);
            reply.setData(gson.toJson(contents));
            updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
            showBTWaittingDialog();
            BTEngine.singleton().getIdeaMgr().requestAddReply(reply, aid, commentId, fromTreasuryCommentDetail);
        }
    }

    @Override
    public boolean onAddTouch() {
        // Returns false for every add-touch.
        return false;
    }

    /**
     * On gaining focus, rewrites the counter with the field's current length; any view other than
     * the content field shows a limit of 0.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int length = ((EditText) v).getText().toString().length();
                int maxCount = 0;
                if (v == mContentEt) {
                    maxCount = MAX_CONTENT_COUNT;
                }
                mInputCountTv.setText(length + "/" + maxCount);
            }
        }
    };

    @Override
    public void uploadImg(final String path, final ArrayList<String> singleImageGson) {
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = BTEngine.singleton().getIdeaMgr().uploadImg(path, new CommunityMgr.FileUploadListener() {
                @Override
                public void onFileUpload(int status, int errorCode, String path, FileData data) {
                    callback(singleImageGson, status, errorCode, path, data);
                }
            });
        }
    }

    @Override
    public void uploadImg(String path) {
        // The listener's result is posted to the UI thread before uploadImgDone handles it. The
        // upload prompt appears only when an upload was actually started.
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = BTEngine.singleton().getIdeaMgr().uploadImg(path, new CommunityMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int status, final int errorCode, final String path, final FileData data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImgDone(status, errorCode, path, data);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }


    /**
     * Comment-mode intent that also carries qid, so the comment's qid is set when that value is
     * positive.
     */
    public static Intent buildIntentToComment(Context context, long qid, long aid) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("idea_qid", qid);
        return intent;
    }

    /**
     * Comment-mode intent without qid; onCreate then reads 0 and the comment's qid stays unset.
     */
    public static Intent buildIntentToComment(Context context, long aid) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        return intent;
    }

    /**
     * Reply to a comment: no reply id is put, so replyId reads 0 and replyTo is sent as null.
     */
    public static Intent buildIntentToReply2Comment(Context context, long aid,
                                                    long commentId, String replyTip, long replyUid) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", replyUid);
        intent.putExtra("idea_from_comment", false);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        return intent;
    }

    /**
     * Reply to a reply. "idea_from_comment" is not put, so onCreate's default false selects reply
     * mode; the content argument becomes the hint.
     */
    public static Intent buildIntentToReply2Reply(Context context, long aid, long commentId,
                                                  long replyId, long replyToUid, String content) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("community_reply_tip", content);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("uid", replyToUid);
        return intent;
    }
}
