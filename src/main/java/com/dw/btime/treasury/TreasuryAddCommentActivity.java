/*
 * Lets the user write a comment on a library item or a reply to an existing comment, depending on
 * the boolean extra "community_from_comment" read in onCreate. Text with smileys is typed into
 * mContentEt, and comment mode may also attach one image. On submit, the input is turned into a
 * LibraryComment or LibraryReply and handed to TreasuryMgr, and a waiting dialog stays up. The
 * receivers registered for "/library/comment/add" and "/library/reply/add" then close the screen
 * on success or show an error. Keyboard and emoji panel state live in isExpressionShown, and
 * attached images live in mAddedFiles and mPhotoCount.
 */
package com.dw.btime.treasury;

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

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityNewTopicBaseActivity;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.library.api.LibraryCommentRes;
import com.dw.btime.dto.library.LibraryReply;
import com.dw.btime.dto.library.LibraryReplyListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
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

public class TreasuryAddCommentActivity extends CommunityNewTopicBaseActivity implements View.OnTouchListener, AutoFixedThumbBaseView.OnThumbClickListener{

    private TitleBar titleBar;
    private Button rightButton;
    private CommunityFixedThumbView photoZone;
    private ImageView addPhotoView;
    private ImageView keyBoardView;
    private View commentBar;

    private boolean isExpressionShown = false;
    /**
     * Target user id of a reply, from the "uid" extra; it defaults to 0 when the extra is absent.
     */
    private long uidTo;
    private long commentId;
    /**
     * Id of the reply being answered; 0 means the reply targets the comment itself (see
     * submitReply).
     */
    private long replyId;
    private int contentType;
    private int itemId;
    /**
     * Set between onPause and onResume so failed requests show no error dialog while the screen is
     * in the background.
     */
    private boolean paused;

    /**
     * Chooses comment mode (true) or reply mode (false) for the title, the photo limit, the submit
     * path and the page name.
     */
    private boolean fromComment = false;
    private String replyTip;
    /**
     * Passed on to requestAddReply along with the reply.
     */
    private boolean fromCommentDetail = false;

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Only on gaining focus; a focused content box with 12 characters shows "12/200" once
            // the limit has been set to 200.
            if (b) {
                int length = ((EditText) view).getText().toString().length();
                // Any view other than mContentEt shows a limit of 0.
                int MAX_COUNT = 0;
                if (view == mContentEt) {
                    MAX_COUNT = MAX_CONTENT_COUNT;
                } 
                mInputCountTv.setText(length + "/" + MAX_COUNT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews, because initViews depends on fromComment and
        // replyTip.
        super.onCreate(savedInstanceState);
        fromComment = getIntent().getBooleanExtra("community_from_comment", false);
        fromCommentDetail = getIntent().getBooleanExtra("from_treasury_comment_detail", false);
        replyTip = getIntent().getStringExtra("community_reply_tip");
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        uidTo = getIntent().getLongExtra("uid", 0);
        replyId = getIntent().getLongExtra("community_reply_id", 0);
        commentId = getIntent().getLongExtra("community_comment_id", 0);
        setContentView(R.layout.treasury_add_comment);
        initViews();
        // Runs after initViews, so the focus listener is already attached and the counter is
        // refreshed against the 200 limit.
        mContentEt.requestFocus();
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, null);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_comment_title);
        rightButton = (Button) titleBar.setRightTool(2);
        if (rightButton != null) {
            rightButton.setText(R.string.str_community_new_topic);
            BTViewUtils.setTitleBarRightBg(rightButton);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Comment mode submits at once; reply mode first requires a user name and
                // otherwise shows the fix-name dialog instead of sending.
                if (fromComment) {
                    submitComment();
                } else {
                    if (Utils.isEmptyUserName()) {
                        CommonUI.showFixNameErrorDlg(TreasuryAddCommentActivity.this, 2, 0);
                        return;
                    }
                
                    submitReply();
                }
            }
        });

        int title = fromComment ? R.string.str_community_comment_title : R.string.str_community_reply_title;
        titleBar.setTitle(title);
        
        TextView leftButton = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftButton);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                handleCancel();
            }
        });

        addPhotoView = (ImageView) findViewById(R.id.add_photo);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With MAX_PHOTO_COUNT at 1 in comment mode, a second tap after one image is
                // attached only shows the limit tip.
                if (mPhotoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(mContentEt);
                    showPhotoSelectionDlg();
                } else {
                    CommonUI.showTipInfo(TreasuryAddCommentActivity.this, getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }
        });

        keyBoardView = (ImageView) findViewById(R.id.key_board);
        keyBoardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the soft keyboard and the emoji panel, and updates the icon
                // after either branch.
                if (isExpressionShown) {
                    showSoftKeyBoard(mContentEt);
                    setExpressionVisible(false);
                    isExpressionShown = false;
                } else {
                    hideSoftKeyBoard(mContentEt);
                    // Message 0 is delayed by 250 ms so it is handled after the keyboard hide
                    // request has had time to act.
                    if (mHandler != null) {
                        BTMessage msg = mHandler.obtainMessage(0);
                        mHandler.sendMessageDelayed(msg, 250);
                    }
                    isExpressionShown = true;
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over-long input is cut back with Utils.afterBeyondMaxText using the cursor
                // position, and smiley spans are re-applied because plain text would lose them.
                if (editable.length() > MAX_CONTENT_COUNT) {
                    String destText = Utils.afterBeyondMaxText(mContentEt.getSelectionStart(), MAX_CONTENT_COUNT, editable.toString());
                    // setText re-enters this watcher; when the trimmed text is within the limit,
                    // that second pass takes the counter branch.
                    mContentEt.setText(mSmileyParser.addSmileySpans(TreasuryAddCommentActivity.this, destText, false));
                    // The cursor moves to the end of the trimmed text, since its old position may
                    // lie past the new length.
                    mContentEt.setSelection(destText.length());
                    CommonUI.showTipInfo(TreasuryAddCommentActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int length = editable.toString().length();
                    int maxCount = MAX_CONTENT_COUNT;
                    mInputCountTv.setText(length + "/" + maxCount);
                }
            }
        });

        mInputCountTv = (TextView) findViewById(R.id.tv_count);
        mInputCountTv.setText("0/" + MAX_CONTENT_COUNT);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView textView = (TextView) findViewById(R.id.tv_favorite_state);
        textView.setText(R.string.str_forum_post_uploading);

        // Restores the saved forum text history, if any, into the box; setText fires the watcher,
        // which updates the counter.
        String history = BTEngine.singleton().getConfig().getForumTextHistory();
        if (!TextUtils.isEmpty(history)) {
            mContentEt.setText(history);
            mContentEt.setSelection(history.length());
        }

        commentBar = findViewById(R.id.comment_bar);
        isExpressionShown = false;
        updateKeyBoardIcon();
        // From here on, the watcher and the focus listener cap input at 200 characters.
        MAX_CONTENT_COUNT = 200;

        // Comment mode allows one image and shows the add button; reply mode allows none and hides
        // it, with replyTip as the hint.
        if (fromComment) {
            MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            addPhotoView.setVisibility(View.VISIBLE);
        } else {
            MAX_PHOTO_COUNT = 0;
            mContentEt.setBTHintSmall(replyTip);
            addPhotoView.setVisibility(View.GONE);
        }

        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZone.setListener(this);
        photoZone.setVisibility(View.GONE);
        // The thumb size is cached in mItemWidth and mItemHeight, which are fields of the base
        // activity.
        int[] sizeArr = photoZone.getSize();
        mItemWidth = sizeArr[0];
        mItemHeight = sizeArr[1];
    }

    private void updateKeyBoardIcon() {
        if (keyBoardView == null) {
            return;
        }

        // The icon shows the mode a tap would switch to: a keyboard while emojis are shown, an
        // emoji face otherwise.
        if (isExpressionShown) {
            keyBoardView.setImageResource(R.drawable.ic_community_key_board);
        } else {
            keyBoardView.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    private void submitComment() {
        String text = null;
        if (mContentEt != null) {
            text = mContentEt.getText().toString().trim();
        }

        // Text is trimmed first, so input made only of spaces counts as empty and nothing is sent.
        if(TextUtils.isEmpty(text)){
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }

        LibraryComment comment = new LibraryComment();
        comment.setUid(BTEngine.singleton().getUserMgr().getUID());
        comment.setItemId(itemId);
        comment.setItemType(contentType);

        // The payload is a JSON array of PostData, with type 0 for the text and then one type 1
        // entry per image, each holding that image's FileData as JSON.
        List<PostData> posts = new ArrayList<PostData>();
        // text content
        PostData post = new PostData();
        post.setType(0);
        post.setData(text);
        posts.add(post);

        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null){
            for (CommunityFixedThumbView.CommunityImgItem imgItem: mAddedFiles){
                // Items without fileData are skipped, so the text "hi" plus one image that has
                // fileData gives a two-element array.
                if (imgItem != null && imgItem.fileData != null){
                    PostData file = new PostData();
                    file.setType(1);
                    file.setData(gson.toJson(imgItem.fileData));
                    posts.add(file);
                }
            }
        }

        String content = gson.toJson(posts);
        comment.setData(content);

        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        // The waiting dialog stays up until one of the receivers in onRegisterMessageReceiver
        // hides it.
        showBTWaittingDialog();
        BTEngine.singleton().getTreasuryMgr().requestAddComment(comment);
    }

    private void submitReply() {
        String text = null;
        if (mContentEt != null) {
            text = mContentEt.getText().toString().trim();
        }

        if(TextUtils.isEmpty(text)){
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }

        LibraryReply reply = new LibraryReply();
        reply.setCommentId(commentId);
        reply.setItemId(itemId);
        reply.setItemType(contentType);
        reply.setUid(BTEngine.singleton().getUserMgr().getUID());
        reply.setUidTo(uidTo);
        // A replyId of 0 is sent as null, so the reply is attached to commentId without a parent
        // reply.
        reply.setReplyTo(replyId > 0 ? replyId : null);
        reply.setData(text);

        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        BTEngine.singleton().getTreasuryMgr().requestAddReply(reply, commentId, fromCommentDetail);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The dialog is hidden before the result is checked, so it closes on both success
                // and failure.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibraryCommentRes comment = (LibraryCommentRes) msg.obj;
                    if (comment != null) {
                        // The analytics tag uses getPageName, which is "Treasury_Add_Comment" in
                        // this mode.
                        AliAnalytics.logParentingV3(getPageName(), "Comment", comment.getLogTrackInfo());
                    }
                    finish();
                } else {
                    // When paused, the error is dropped silently and the screen stays open with
                    // the input intact.
                    if (paused) {
                        return;
                    }
                    // Network failures are reported by their code in arg1, and other failures by
                    // the message's error info.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(TreasuryAddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(TreasuryAddCommentActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Mirrors the comment receiver, with a LibraryReplyListRes payload and the "Reply"
                // analytics event.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LibraryReplyListRes replyListRes = (LibraryReplyListRes) msg.obj;
                    if (replyListRes != null) {
                        AliAnalytics.logParentingV3(getPageName(), "Reply", replyListRes.getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (paused) {
                        return;
                    }
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(TreasuryAddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(TreasuryAddCommentActivity.this, getErrorInfo(msg));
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

    /**
     * Records that the back key went down in this activity, so a key-up whose press began
     * elsewhere is not treated as a cancel.
     */
    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && backKeyDown) {
            backKeyDown = false;
            // Back is consumed here and routed through handleCancel, so unsaved input asks for
            // confirmation instead of closing straight away.
            handleCancel();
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
        // Id of the last viewed baby; when it is non-zero, a cloud album option is offered between
        // camera and gallery.
        final long a = getLastViewBaby();

        String[] names;
        if (a != 0L) {
            names = new String[3];
            names[2] = getString(R.string.str_babyinfo_dialog_choose);
            names[1] = getString(R.string.album_for_baby);
            names[0] = getString(R.string.str_babyinfo_dialog_take);
            // List indexes follow the names array: 0 camera, 1 cloud album, 2 gallery.
            BTDialog.showListDialog(this, R.string.str_operation, names, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    if (index == 0) {
                        mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                    } else if (index == 1) {
                        // Only the free slots may be picked from the cloud album; in comment mode
                        // with no image yet that is 1 - 0 = 1.
                        mAddPhotoHelper.selectPhotoFromCloudAlbum(a, MAX_PHOTO_COUNT - mPhotoCount, false, true, true, true);
                    } else if (index == 2) {
                        mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                    }
                }
            });
        } else {
            names = new String[2];
            names[1] = getString(R.string.str_babyinfo_dialog_choose);
            names[0] = getString(R.string.str_babyinfo_dialog_take);

            // Without a baby id the list has two entries, with index 1 meaning the gallery
            // instead.
            BTDialog.showListDialog(this, R.string.str_operation, names, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    if (index == 0) {
                        mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                    } else if (index == 1) {
                        mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                    }
                }
            });
        }
    }

    @Override
    public void updateFixedThumbView() {
        if (photoZone == null) {
            return;
        }

        // mPhotoCount is recomputed from the list; if mAddedFiles is null it keeps its previous
        // value.
        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }

        photoZone.setItems(mAddedFiles);
        photoZone.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void handleCancel() {
        // The keyboard is hidden whether the screen finishes right away or the confirm dialog is
        // shown.
        confirmExit();
        hideSoftKeyBoard(mContentEt);
    }

    private void confirmExit() {
        String content = null;
        if (mContentEt != null) {
            // The text is not trimmed here, so even a single space counts as input and brings up
            // the confirm dialog.
            content = mContentEt.getText().toString();
        }
        // The screen closes without asking only when there is no text and no attached image.
        boolean nothingInput = TextUtils.isEmpty(content) && (mAddedFiles == null || mAddedFiles.isEmpty());
        if (nothingInput) {
            finish();
        } else {
            BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_new_content_back,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {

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
        // An empty list opens no viewer.
        if (mAddedFiles == null || mAddedFiles.size() <= 0) {
            return;
        }

        Gson gson = GsonUtil.createGson();
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        ArrayList<String> gsonList = new ArrayList<>();
        for (int i = 0; i<mAddedFiles.size(); i++) {
            CommunityFixedThumbView.CommunityImgItem imgItem = mAddedFiles.get(i);
            if (imgItem != null) {
                // Cloud images are passed to the viewer as JSON of their FileData, and local
                // images as their file path.
                if (imgItem.isCloud) {
                    gsonList.add(gson.toJson(imgItem.fileData));
                } else {
                    gsonList.add(imgItem.path);
                }
            }
        }

        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_edit", false);
        intent.putExtra("edit_show", true);
        intent.putStringArrayListExtra("gson_list", gsonList);
        // Request code 40 is matched in onActivityResult to take back the viewer's list.
        startActivityForResult(intent, 40);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, including by the photo helper.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Every accepted result is offered to mAddPhotoHelper before the request codes handled
        // here are checked.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }

        if (requestCode == 40) {
            String fileUrl = null;
            boolean isEdited = false;
            if (data != null) {
                ArrayList<String> cacheGsonList = data.getStringArrayListExtra("gson_list");
                isEdited = data.getBooleanExtra("is_edited", false);
                if (cacheGsonList != null && !cacheGsonList.isEmpty()) {
                    // Only the first entry is kept as the upload source, which matches the
                    // one-image limit of comment mode.
                    fileUrl = cacheGsonList.get(0);
                }
                
                updateCommentFile(cacheGsonList);
            }

            // An edited image in comment mode is uploaded again and the old entries are cleared;
            // if there is a URL, the thumb view is not refreshed here.
            if (fromComment && isEdited) {
                uploadImg(fileUrl);
                if (mAddedFiles != null) {
                    mAddedFiles.clear();
                }

                if (TextUtils.isEmpty(fileUrl)) {
                    updateFixedThumbView();
                }
            } else {
                updateFixedThumbView();
            }
        } else if (requestCode == 149) {
            int button;
            if (data != null) {
                button = data.getIntExtra("from_community_fix_action", -1);
            } else {
                button = -1;
            }
            // A returned action value of 2 from request 149 re-runs submitReply; any other value,
            // or missing data, does nothing.
            if (button == 2) {
                submitReply();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.equals(mContentEt)) {
            showKeyBoardInput();
        }
        // Returning false lets the EditText still handle the touch, for example placing the
        // cursor.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the comment bar, emoji panel, photo zone and title bar switches back
            // to the keyboard; the event is always passed on.
            if (!BTViewUtils.isTouchInView(ev, commentBar) && !BTViewUtils.isTouchInView(ev, mExpression) && !BTViewUtils.isTouchInView(ev, photoZone) && !BTViewUtils.isTouchInView(ev, titleBar)) {
                showKeyBoardInput();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resets to keyboard mode: the emoji panel is hidden, the keyboard is shown and the flag and
     * icon are kept in step.
     */
    private void showKeyBoardInput() {
        setExpressionVisible(false);
        showSoftKeyBoard(mContentEt);
        isExpressionShown = false;
        updateKeyBoardIcon();
    }

    @Override
    public void uploadImg(final String fileUrl, final ArrayList<String> gsonList) {
        if (!TextUtils.isEmpty(fileUrl)) {
            mUploadImgId = BTEngine.singleton().getTreasuryMgr().uploadImg(fileUrl, new TreasuryMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int requestId, final int errorCode, final String localId, final FileData fileData) {
                    // Unlike the one-argument overload, this hands the result to callback without
                    // posting to the UI thread and without showing the upload prompt.
                    callback(gsonList, requestId, errorCode, localId, fileData);
                }
            });
        }
    }

    @Override
    public void uploadImg(final String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            mUploadImgId = BTEngine.singleton().getTreasuryMgr().uploadImg(fileUrl, new TreasuryMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int requestId, final int errorCode, final String localId, final FileData fileData) {
                    // The upload result is posted with runOnUiThread before uploadImgDone handles
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImgDone(requestId, errorCode, localId, fileData);
                        }
                    });
                }
            });
            // The "uploading" prompt is shown only when an upload was actually started.
            setUploadPromptVisible(true);
        }
    }

    @Override
    public String getPageName() {
        // Also used as the page name in the analytics calls of both receivers.
        return fromComment ? "Treasury_Add_Comment" : "Treasury_Add_Reply";
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }
}
