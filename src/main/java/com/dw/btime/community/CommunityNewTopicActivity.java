/*
 * Composes community content in one of three modes chosen by intent extras: a new post with a
 * category, topic tags, photos or a video and an optional share card; a comment on a post; or a
 * reply to a comment. onCreate reads the extras, builds the views and restores draft text and
 * picked media from saved state or from the intent. Picker and viewer results come back through
 * onActivityResult and rewrite the shared mAddedFiles list, after which updateFixedThumbView
 * redraws the media zone and the watermark toggle. Submitting turns the input into a Comment, a
 * Reply, or a typed PostData list for the community manager. Comment and reply outcomes, the
 * category list and the tag list all arrive on message receivers registered in
 * onRegisterMessageReceiver.
 */
package com.dw.btime.community;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.community.adapter.TopicPostAdapter;
import com.dw.btime.community.holder.TopicPostHolder;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.TagMonitorEditText;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.community.view.PhotoShopTipPop;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.community.Category;
import com.dw.btime.dto.community.CategoryListRes;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.bravero.webser.community.api.PostShareTag;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.share.api.ShareTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.media.VideoActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for scroll-view touches, category list animations, soft
 * keyboard show and hide, thumbnail clicks and topic tag clicks, so each of those callbacks is
 * implemented further down in this class.
 */
public class CommunityNewTopicActivity extends CommunityNewTopicBaseActivity implements View.OnTouchListener,
        Animation.AnimationListener, SoftKeyInputHelper.SoftKeyInputListener, AutoFixedThumbBaseView.OnThumbClickListener, OnItemClickListener {
    private Button rightButton;
    private TitleBar titleBar;
    private TextView watermarkTv;
    private ListView categoryList;
    private ImageView specialSymbolBtn;
    private RecyclerListView topicListView;
    private ImageView addPhotoBtn;
    private ImageView keyboardBtn;
    private ScrollView scrollView;
    private View commentBar;
    private View ruleView;
    private Animation listInAnim;
    private Animation listOutAnim;

    private String title;
    private String content;
    private String url;
    private ArrayList<String> gsonList;
    private ArrayList<String> fileNames;
    private boolean paused;
    /**
     * Defaults to a positive id, so submitPost's "choose a category" check passes even if the user
     * never opens the category list. onCreate replaces it with 2009 when fromPgnt is set, and
     * CategoryClickListener overwrites it when a category cell is tapped.
     */
    private long categoryId = 4;
    private boolean fromComment;
    private long postId;
    private boolean expressionVisible = false;
    private boolean fromPgnt = false;
    private boolean fromOwn = false;
    /**
     * True unless the intent says otherwise; the share-flow buildIntent sets it to false, so a
     * shared post finishes back to the caller instead of opening the user's own community page.
     */
    private boolean toOwnAfterPost = true;
    private TopicPostAdapter topicPostAdapter;
    private List<BaseItem> topicItems;
    private LinearLayoutManager layoutManager;
    private String shareUrl;
    private int shareType;
    private boolean needResult;
    private String postTopicTag = null;
    private long postTagId;

    private boolean toStickerEditor;
    private String innerTitle;//尾缀
    private String flurryType;

    private long commentId;
    private long replyId;
    private boolean fromReply;
    private boolean needReplyAdd = false;
    private String replyTip;
    /**
     * Recorded in dispatchTouchEvent on ACTION_DOWN outside the bars, lists and media zones. On
     * ACTION_UP it is compared against the current time to tell a quick tap (under 80 ms) from a
     * press or drag.
     */
    private long touchDownTime;
    private long targetUid;

    /**
     * Set again by updateFixedThumbView every time the media changes, and flipped by taps on
     * watermarkTv. submitPost reads it per image to decide whether a picture is re-uploaded with a
     * watermark.
     */
    private boolean watermarkOn = false;
    private boolean fromPost = false;
    /**
     * Holds the id returned by the last tag-list request. The tag receiver drops any response
     * whose requestId is 0 or differs from this value, so a late reply to an older request cannot
     * replace newer tags.
     */
    private int tagRequestId = 0;

    /**
     * Refreshes the "typed/limit" counter when a field gains focus. Only mContentEt is measured
     * against MAX_CONTENT_COUNT; any other EditText using this listener shows a limit of 0.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int length = ((EditText) v).getText().toString().length();
                int max = v == mContentEt ? MAX_CONTENT_COUNT : 0;
                mInputCountTv.setText(length + "/" + max);
            }
        }
    };

    /**
     * Reads the mode and draft extras, sets the text limit, builds the views, restores saved
     * state, then fills the draft and starts the category and tag requests. The steps that read
     * MAX_CONTENT_COUNT or mAddedFiles depend on running in this order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh launch; after a configuration change or process restore the sticker
        // engine flag is left as it was.
        if (savedInstanceState == null) {
            BTStickerEngine.getInstance().autoAddSticker = true;
        }
        Intent intent = getIntent();
        postTagId = intent.getLongExtra("post_tag_id", 0);
        innerTitle = intent.getStringExtra("inner_title");
        fromPgnt = intent.getBooleanExtra("community_from_pgnt", false);
        fromPost = intent.getBooleanExtra("community_from_post", false);
        fromOwn = intent.getBooleanExtra("community_from_own", false);
        toOwnAfterPost = intent.getBooleanExtra("to_own_after_add_post", true);
        postTopicTag = intent.getStringExtra("community_post_topic_tag");

        needReplyAdd = intent.getBooleanExtra("community_need_reply_add", false);
        fromComment = intent.getBooleanExtra("community_from_comment", false);
        fromReply = intent.getBooleanExtra("community_from_reply", false);
        replyTip = intent.getStringExtra("community_reply_tip");
        targetUid = intent.getLongExtra("uid", 0);
        replyId = intent.getLongExtra("community_reply_id", 0);
        postId = intent.getLongExtra("community_post_id", 0);
        commentId = intent.getLongExtra("community_comment_id", 0);
        needResult = intent.getBooleanExtra("extra_need_result", false);
        toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);

        title = intent.getStringExtra("title");
        gsonList = intent.getStringArrayListExtra("gson_list");
        fileNames = intent.getStringArrayListExtra("filename");

        url = intent.getStringExtra("url");
        shareUrl = intent.getStringExtra("share_url");
        flurryType = intent.getStringExtra("flurry_type");
        shareType = intent.getIntExtra("type", -1);
        // The photo helper is marked as serving a new topic only in post mode, matching the mFrom
        // value onResume sets for post mode.
        if (mAddPhotoHelper != null && !fromComment && !fromReply) {
            mAddPhotoHelper.setFromCommunityNewTopic(true);
        }

        paused = false;
        listInAnim = AnimationUtils.loadAnimation(this, R.anim.community_new_topic_list_in);
        listOutAnim = AnimationUtils.loadAnimation(this, R.anim.community_new_topic_list_out);
        listInAnim.setAnimationListener(this);
        listOutAnim.setAnimationListener(this);
        // 2000 characters for posts, 200 for comments and replies. This has to be set before
        // initViews, because initViews writes the initial "0/limit" counter text and the text
        // watcher compares against it.
        MAX_CONTENT_COUNT = (!fromComment && !fromReply) ? 2000 : 200;
        setContentView(R.layout.community_new_topic);
        initViews();
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, this);
        // On recreation the saved text replaces anything initViews put in the field. Saved photos
        // are parsed back from the JSON written in onSaveInstanceState; mAddedFiles is only
        // replaced when parsing succeeds, so a malformed string leaves the previous list in place.
        if (savedInstanceState != null) {
            String text = savedInstanceState.getString("key_text");
            if (!TextUtils.isEmpty(text)) {
                mContentEt.setText(text);
            }
            String photo = savedInstanceState.getString("key_photo");
            if (!TextUtils.isEmpty(photo)) {
                Gson gson = GsonUtil.createGson();
                List<CommunityFixedThumbView.CommunityImgItem> addedFiles = null;
                try {
                    addedFiles = gson.fromJson(photo, new TypeToken<List<CommunityFixedThumbView.CommunityImgItem>>() {
                    }.getType());
                    mAddedFiles = addedFiles;
                    updateFixedThumbView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Post mode only: sticker temp data is cleared on a fresh launch, and any cached category
        // list is shown at once so the list is not empty while the fresh request is in flight.
        if (!fromComment && !fromReply) {
            if (savedInstanceState == null) {
                BTStickerEngine.getInstance().saveTempStickerPhotoDataList(null);
            }
            List<com.dw.btime.dto.community.Category> categoryList = BTEngine.singleton().getCommunityMgr().getNewTopicCategoryList();
            if (categoryList != null && !categoryList.isEmpty()) {
                bindCategories(categoryList);
            }
            BTEngine.singleton().getCommunityMgr().requestPostCategories(false);
        }
        // Replies show the character counter and never a watermark. Other modes hide the counter
        // here and show the watermark toggle only when media has already been restored.
        if (fromReply) {
            mInputCountTv.setVisibility(View.VISIBLE);
            watermarkTv.setVisibility(View.GONE);
        } else {
            if (mAddedFiles == null || mAddedFiles.isEmpty()) {
                mInputCountTv.setVisibility(View.GONE);
                watermarkTv.setVisibility(View.GONE);
            } else {
                mInputCountTv.setVisibility(View.GONE);
                watermarkTv.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the saved-state restore, so a non-empty title extra replaces restored or
        // history text, and gson_list media is added on top of what was restored.
        fillDraftContent();
        updateWatermarkIcon();
        // Overrides both the default id and any earlier value for this entry point.
        if (fromPgnt) {
            categoryId = 2009;
        }
        // The topic tag strip scrolls horizontally; this activity receives its item clicks through
        // onItemClick.
        topicListView = (RecyclerListView) findViewById(R.id.topic_post_list);
        topicListView.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicListView.setLayoutManager(layoutManager);
        updateTopicZone();
    }

    /**
     * Shows the special-symbol button and the tag strip and asks for tags only in post mode;
     * comments and replies hide both and send no tag request.
     */
    private void updateTopicZone() {
        if (!fromComment && !fromReply) {
            BTViewUtils.setViewVisible(specialSymbolBtn);
            BTViewUtils.setViewVisible(topicListView);
            requestPostTags();
        } else {
            BTViewUtils.setViewGone(specialSymbolBtn);
            BTViewUtils.setViewGone(topicListView);
        }
    }

    /**
     * The returned id is kept in tagRequestId so the tag receiver can reject stale responses.
     */
    private void requestPostTags() {
        tagRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagList(postTagId);
    }

    /**
     * Does nothing while the toggle is hidden, so callers must make watermarkTv visible before
     * calling it for the icon to reflect watermarkOn.
     */
    private void updateWatermarkIcon() {
        if (watermarkTv == null || watermarkTv.getVisibility() != View.VISIBLE) {
            return;
        }
        int showDrawableId = R.drawable.ic_watermark_show;
        int hideDrawableId = R.drawable.ic_watermark_hide;
        Drawable showDrawable = getResources().getDrawable(showDrawableId);
        Drawable hideDrawable = getResources().getDrawable(hideDrawableId);
        if (watermarkOn) {
            watermarkTv.setCompoundDrawablesWithIntrinsicBounds(showDrawable, null, null, null);
        } else {
            watermarkTv.setCompoundDrawablesWithIntrinsicBounds(hideDrawable, null, null, null);
        }
    }


    /**
     * A share intent's title becomes the body text with the cursor at its end. Its serialized
     * media (gson_list with matching file names) is converted by initAddedFiles, then shown
     * through updateFixedThumbView.
     */
    private void fillDraftContent() {
        if (!TextUtils.isEmpty(title)) {
            mContentEt.setText(title);
            mContentEt.setSelection(title.length());
        }
        if (gsonList != null && !gsonList.isEmpty()) {
            initAddedFiles(gsonList, fileNames);
            updateFixedThumbView();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * paused suppresses error dialogs in the message receivers while the activity is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * AddPhotoHelper.mFrom is static, so each resume writes it again: 2 in post mode, -99
     * otherwise. The value left behind is whatever the last resumed activity wrote.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (mAddPhotoHelper != null && !fromComment && !fromReply) {
            AddPhotoHelper.mFrom = 2;
        } else {
            AddPhotoHelper.mFrom = -99;
        }
        // Once the tag strip has an adapter, each resume logs view and monitor events again for
        // the tags currently visible.
        if (topicPostAdapter != null) {
            resumeRecyclerView();
        }
    }

    /**
     * Writes the same two keys that onCreate reads back: the picked media as JSON and the raw
     * editor text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddedFiles != null) {
            Gson gson = GsonUtil.createGson();
            String photo = gson.toJson(mAddedFiles);
            outState.putString("key_photo", photo);
        }
        if (mContentEt != null) {
            outState.putString("key_text", mContentEt.getText().toString());
        }
    }

    /**
     * Wires the title bar, media buttons, editor, counter, watermark toggle, category list and
     * photo zone. mInputCountTv is looked up before any text is put into the editor, because
     * setting text runs the watcher, which writes to the counter.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_new_topic_title);
        rightButton = (Button) titleBar.setRightTool(2);
        if (rightButton != null) {
            rightButton.setText(R.string.str_community_new_topic);
            BTViewUtils.setTitleBarRightBg(rightButton);
        }
        // Next routes by mode. Comments go straight to submitComment. Replies need a user name
        // first, otherwise a dialog asks the user to fix it. Posts go through submitTopicCheck
        // when fromPgnt is set, else straight to submitPost.
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                if (fromComment) {
                    submitComment();
                } else if (fromReply) {
                    if (!Utils.isEmptyUserName()) {
                        submitReply();
                    } else {
                        CommonUI.showFixNameErrorDlg(CommunityNewTopicActivity.this, 2, 0);
                    }
                } else {
                    if (fromPgnt) {
                        submitTopicCheck();
                    } else {
                        submitPost();
                    }
                }
            }
        });

        updateTitleBarButtons();
        mVideoZone = findViewById(R.id.video_zone);
        mVideoThumb = (ImageView) findViewById(R.id.video_thumb);
        mVideoZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoZoneClick();
            }
        });

        addPhotoBtn = (ImageView) findViewById(R.id.add_photo);
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked video blocks adding photos. Below MAX_PHOTO_COUNT the keyboard is
                // hidden and the source dialog opens; at the limit a plural tip names the maximum.
                if (isVideo()) {
                    CommonUI.showTipInfo(CommunityNewTopicActivity.this, getResources().getString(R.string.str_forum_create_topic_add_tip_3));
                } else if (mPhotoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(mContentEt);
                    showPhotoSelectionDlg();
                } else {
                    CommonUI.showTipInfo(CommunityNewTopicActivity.this,
                            getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }
        });

        keyboardBtn = (ImageView) findViewById(R.id.key_board);
        keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the keyboard and the expression panel. When switching to the
                // panel, the keyboard is asked to hide and message 0 is posted to the handler 250
                // ms later, while expressionVisible flips at once so the icon updates immediately.
                if (expressionVisible) {
                    showSoftKeyBoard(mContentEt);
                    setExpressionVisible(false);
                    expressionVisible = false;
                } else {
                    hideSoftKeyBoard(mContentEt);
                    if (mHandler != null) {
                        BTMessage delayMsg = mHandler.obtainMessage(0);
                        mHandler.sendMessageDelayed(delayMsg, 250);
                    }
                    expressionVisible = true;
                }
                updateKeyboardIcon();
            }
        });
        specialSymbolBtn = (ImageView) findViewById(R.id.special_symbol);
        specialSymbolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertSignDescription();
            }
        });
        initSmiley();

        mContentEt = (TagMonitorEditText) findViewById(R.id.content_et);
        mContentEt.requestFocus();
        mContentEt.setOnFocusChangeListener(focusListener);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over the limit, Utils.afterBeyondMaxCharSequence trims the text around the
                // cursor position. Smiley spans are rebuilt because setText drops the old spans,
                // and the cursor moves to the end. The setText call runs this watcher again, and
                // if the trimmed text fits, that pass takes the else branch and updates the
                // counter.
                if (s.length() > MAX_CONTENT_COUNT) {

                    int selectionStartPos = mContentEt.getSelectionStart();
                    CharSequence afterString = Utils.afterBeyondMaxCharSequence(selectionStartPos, MAX_CONTENT_COUNT, s);

                    mContentEt.setText(mSmileyParser.addSmileySpans(CommunityNewTopicActivity.this, afterString, false));
                    mContentEt.setSelection(afterString.length());
                    CommonUI.showTipInfo(CommunityNewTopicActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    // Within the limit the counter shows length over limit; for example 37
                    // characters in a comment reads "37/200".
                    String content = s.toString();
                    int len = content.length();
                    mInputCountTv.setText(len + "/" + MAX_CONTENT_COUNT);

                }
            }
        });
        mInputCountTv = (TextView) findViewById(R.id.tv_count);
        mInputCountTv.setText("0/" + MAX_CONTENT_COUNT);

        watermarkTv = (TextView) findViewById(R.id.tv_watermark);
        watermarkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watermarkOn = !watermarkOn;
                updateWatermarkIcon();
            }
        });
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView tv = (TextView) findViewById(R.id.tv_favorite_state);
        tv.setText(R.string.str_forum_post_uploading);

        // Entering with a topic tag puts the tag into the editor as a span sized to the reply
        // smiley width and retitles the screen. Without a tag, the stored forum text history is
        // restored as the draft instead.
        if (!TextUtils.isEmpty(postTopicTag)) {
            final int dstSize = getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal);
            CharSequence airForumHead = SmileyParser.getInstance().addSmileySpans(this, postTopicTag, false, dstSize);
            ((TagMonitorEditText) mContentEt).appendPostTag(airForumHead);
            mContentEt.setSelection(mContentEt.getEditableText().length());
            titleBar.setTitle(R.string.join_in_topic);
        } else {
            String historyText = BTEngine.singleton().getConfig().getForumTextHistory();
            if (!TextUtils.isEmpty(historyText)) {
                mContentEt.setText(historyText);
                mContentEt.setSelection(historyText.length());
            }
        }

        commentBar = findViewById(R.id.comment_bar);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.setOnTouchListener(this);
        categoryList = (ListView) findViewById(R.id.list);
        // The header is added before any adapter is set on the list; bindCategories sets the
        // adapter later.
        addCategoryHeader();
        // Starts hidden with no animation, which also hides the rule view in the same call.
        setListVisible(false, false);

        expressionVisible = false;
        updateKeyboardIcon();
        // Photo limits per mode: 1 for a comment, 0 for a reply with the add button hidden, 9 for
        // a post. This must run before mPhotoZone.setMaxPhotoCount below.
        if (fromComment) {
            MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            addPhotoBtn.setVisibility(View.VISIBLE);
        } else if (fromReply) {
            MAX_PHOTO_COUNT = 0;
            mContentEt.setBTHintSmall(this.replyTip);
            addPhotoBtn.setVisibility(View.GONE);
        } else {
            MAX_PHOTO_COUNT = 9;
            mContentEt.setHint(R.string.str_community_new_topic_content_et_hint);
            addPhotoBtn.setVisibility(View.VISIBLE);
        }
        mPhotoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        mPhotoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        mPhotoZone.setListener(this);
        mPhotoZone.setVisibility(View.GONE);
        ruleView = findViewById(R.id.view_rule);
        // Opens the community rules page in the Help activity as a web view with action 1013.
        findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityNewTopicActivity.this, Help.class);
                intent.putExtra("webview_url", "https://www.app.example/common/staticPage/communityRule");
                intent.putExtra("webview_action", 1013);
                startActivity(intent);
            }
        });
        // The photo zone's cell size is kept for building thumbnail URLs when sticker editor
        // results are turned back into cloud items.
        int[] selfsize = mPhotoZone.getSize();
        mItemWidth = selfsize[0];
        mItemHeight = selfsize[1];
    }

    @Override
    public void onClipDelete() {
        /**
         * 本地视频相关的信息置为空和默认值
         * */
        super.onClipDelete();
        // For a local video, the trim state is reset; the trim bar positions go to -1 rather than
        // 0. For a non-local video the whole picked list is cleared instead, because the video
        // lives as an entry in mAddedFiles.
        if (isLocalVideo) {
            isLocalVideo = false;
            mLocalVideoPath = null;
            mVideoDuration = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mVideoMode = 0;
            mStartPos = 0;
            mEndPos = 0;
            mLeftTrimBarLeft = -1;
            mRightTrimBarLeft = -1;
            mScrollPos = 0;
        } else {
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
        }
        updateFixedThumbView();
    }

    /**
     * Inserts the formatted sign text at the cursor, or appends it when the cursor is at the end
     * or invalid. The cursor then moves one place past its old position, capped at the text
     * length. For example, a cursor at 5 ends at 6, one character into the inserted text, and a
     * cursor of -1 ends at 0.
     */
    private void insertSignDescription() {
        if (mContentEt != null) {
            String text = "";
            int selectionStart = mContentEt.getSelectionStart();
            Editable editable = mContentEt.getEditableText();
            text = this.getString(R.string.str_post_tag_detail_sign_des_format, text);
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, text);
            } else {
                editable.append(text);
            }
            selectionStart++;
            if (selectionStart >= mContentEt.getEditableText().toString().length()) {
                selectionStart = mContentEt.getEditableText().toString().length();
            }
            mContentEt.setSelection(selectionStart);
        }
    }

    /**
     * The icon shows the mode a tap would switch to: the keyboard icon while the expression panel
     * is open, the emoji icon otherwise.
     */
    private void updateKeyboardIcon() {
        if (keyboardBtn == null) {
            return;
        }
        if (expressionVisible) {
            keyboardBtn.setImageResource(R.drawable.ic_community_key_board);
        } else {
            keyboardBtn.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    /**
     * Both branches install the same cancel tool and route it to handleCancel. Comment and reply
     * modes retitle the bar; post mode resets the right button text and the title.
     */
    private void updateTitleBarButtons() {
        if (titleBar == null || rightButton == null) {
            return;
        }
        if (fromComment || fromReply) {
            titleBar.setTitle(fromComment ? R.string.str_community_comment_title : R.string.str_community_reply_title);
            TextView leftTv = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(leftTv);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    handleCancel();
                }
            });
        } else {
            rightButton.setText(R.string.str_community_new_topic);
            titleBar.setTitle(R.string.str_community_new_topic_title);
            TextView leftTv = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(leftTv);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    handleCancel();
                }
            });

        }
    }

    /**
     * A local video reopens the clip editor with the saved trim and scroll state so the user can
     * adjust the cut. A cloud video plays the first picked item's fileData, which openVideoOrPhoto
     * casts to FileData because isLocalFile is false.
     */
    private void onVideoZoneClick() {
        if (isLocalVideo) {
            if (mAddPhotoHelper != null && !TextUtils.isEmpty(mLocalVideoPath)) {
                mAddPhotoHelper.clipVideo(mLocalVideoPath, mVideoWidth, mVideoHeight, mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos, true, true);
            }
        } else {
            CommunityFixedThumbView.CommunityImgItem cloudFileData = getFirstPhotoItem();
            Object videoFileData = null;
            if (cloudFileData == null) {
                return;
            }
            videoFileData = cloudFileData.fileData;
            if (videoFileData == null) {
                return;
            }
            openVideoOrPhoto(videoFileData, false);
        }
    }

    /**
     * Changes visibility only when needed: it shows the bar from INVISIBLE or GONE and hides it
     * only from VISIBLE.
     */
    private void setCommentBarVisible(boolean visible) {
        if (commentBar == null) {
            return;
        }
        int visibility = commentBar.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                commentBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                commentBar.setVisibility(View.GONE);
            }
        }
    }

    private void setRuleVisible(boolean visible) {
        if (ruleView == null) {
            return;
        }
        int visibility = ruleView.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                ruleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                ruleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hiding the scroll area also dismisses the photo tip popup, so it does not float over a
     * hidden editor. The tip object is kept so it can be shown again.
     */
    private void setScrollVisible(boolean visible) {
        if(!visible){
            if(photoShopTip != null){
                photoShopTip.dismiss();
                photoTipShowing = false;
            }
        }
        if (scrollView == null) {
            return;
        }
        int visibility = scrollView.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                scrollView.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without animation, the rule view follows the list at once. With animation, the rule view and
     * the final GONE are left to onAnimationEnd; the out path starts listOutAnim and leaves the
     * list visible until the animation ends.
     */
    private void setListVisible(boolean visible, boolean anim) {
        if (!anim) {
            setRuleVisible(visible);
        }
        if (categoryList == null) {
            return;
        }
        int visibility = categoryList.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                if (anim) {
                    categoryList.setVisibility(View.VISIBLE);
                    categoryList.startAnimation(listInAnim);
                } else {
                    categoryList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (visibility == View.VISIBLE) {
                if (anim) {
                    categoryList.startAnimation(listOutAnim);
                } else {
                    categoryList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Detaches the adapter, drops the category rows and dismisses and releases the tip popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryList != null) {
            categoryList.setAdapter(null);
            categoryAdapter = null;
        }
        if (categoryItems != null) {
            categoryItems.clear();
            categoryItems = null;
        }
        if(photoShopTip != null){
            photoShopTip.dismiss();
            photoTipShowing = false;
            photoShopTip = null;
        }
    }

    /**
     * The analytics page name comes from the mode; it is also passed to the log calls on submit
     * and on tag events.
     */
    @Override
    public String getPageName() {
        return fromComment ? "Community_Add_Comment" : (fromReply ? "Community_Add_Reply" : "Community_Add_Post");
    }

    /**
     * A plain new-post entry point; the caller decides whether a result is set and whether the
     * user's own page opens after posting.
     */
    public static Intent buildIntent(Context context, boolean needResult, boolean toOwnAfterAddPost) {
        Intent intent = new Intent(context, CommunityNewTopicActivity.class);
        intent.putExtra("extra_need_result", needResult);
        intent.putExtra("to_own_after_add_post", toOwnAfterAddPost);
        return intent;
    }

    /**
     * Share entry point. A null share source becomes -1, matching the default submitPost sends
     * when the type extra is missing. It forces a result and suppresses the jump to the user's own
     * page.
     */
    public static Intent buildIntent(Context context, @NonNull ShareTag shareTag, String innerTitle, String shareUrl,
            ArrayList<String> gsonList, ArrayList<String> fileNames, String flurryType) {
        int shareFrom = shareTag.getShareFrom() == null ? -1 : shareTag.getShareFrom().intValue();
        Intent intent = new Intent(context, CommunityNewTopicActivity.class);
        intent.putExtra("title", shareTag.getTitle());
        intent.putExtra("url", shareTag.getInnerUrl());
        intent.putExtra("inner_title", innerTitle);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("gson_list", gsonList);
        intent.putExtra("filename", fileNames);
        intent.putExtra("type", shareFrom);
        intent.putExtra("flurry_type", flurryType);
        intent.putExtra("to_own_after_add_post", false);
        intent.putExtra("extra_need_result", true);
        return intent;
    }

    /**
     * The header is inflated without a parent, so its root layout parameters are not applied from
     * the list.
     */
    private void addCategoryHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.community_new_topic_category_head, null);
        categoryList.addHeaderView(headView);
    }


    /**
     * Packs the trimmed text as PostData type 0, then each picked item that has fileData as type 1
     * JSON. Items carrying only a local path are not included. The waiting dialog stays up until
     * the comment-add receiver hides it.
     */
    private void submitComment() {
        if (mContentEt != null) {
            content = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }
        Comment comment = new Comment();
        comment.setUid(BTEngine.singleton().getUserMgr().getUID());
        comment.setPid(postId);
        List<PostData> pdlist = new ArrayList<>();
        PostData pd = new PostData();
        pd.setType(0);
        pd.setData(content);
        pdlist.add(pd);
        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                if (item != null && item.fileData != null) {
                    pd = new PostData();
                    pd.setType(1);
                    pd.setData(gson.toJson(item.fileData));
                    pdlist.add(pd);
                }
            }
        }
        String postDataJson = gson.toJson(pdlist);
        comment.setData(postDataJson);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestCommentAdd(comment);
    }


    /**
     * Replies carry text only. replyTo is sent as null when no reply id was passed, i.e. when
     * replyId is 0 or negative. needReplyAdd is passed through to the manager unchanged.
     */
    private void submitReply() {
        if (mContentEt != null) {
            content = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }
        Reply reply = new Reply();
        reply.setCommentId(commentId);
        reply.setUid(BTEngine.singleton().getUserMgr().getUID());
        reply.setUidTo(targetUid);
        reply.setReplyTo(replyId > 0 ? replyId : null);
        reply.setData(content);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestReplyAdd(postId, reply, needReplyAdd);
    }

    /**
     * Checks for empty text and hides the keyboard before submitPost, which repeats the same empty
     * check.
     */
    private void submitTopicCheck() {
        if (mContentEt != null) {
            content = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_topic_empty_content);
            return;
        }
        hideSoftKeyBoard(mContentEt);
        submitPost();
    }

    /**
     * Validates in order: text, category, then network. It builds the PostData list: type 0 text,
     * an optional type 3 share card, then one entry per picked item, or a single local video
     * entry. The post is queued through addCommunityPost and the activity finishes without waiting
     * for a server reply.
     */
    private void submitPost() {
        if (mContentEt != null) {
            content = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_topic_empty_content);
            return;
        }
        if (categoryId <= 0) {
            CommonUI.showTipInfo(this, R.string.str_community_new_topic_choose_category);
            return;
        }
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, getResources().getString(R.string.err_network));
            return;
        }
        Post post = new Post();
        post.setUid(BTEngine.singleton().getUserMgr().getUID());
        List<PostData> pdlist = new ArrayList<>();
        PostData pd = new PostData();
        pd.setType(0);
        pd.setData(content);
        pdlist.add(pd);
        Gson gson = GsonUtil.createGson();
        // A share card is added when either a title or an inner URL came in. innerTitle becomes
        // the postfix only when it is non-empty.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(url)) {
            pd = new PostData();
            pd.setType(3);
            PostShareTag postShareTag = new PostShareTag();
            postShareTag.setQbb6Url(url);
            postShareTag.setShareFrom(shareType);
            postShareTag.setItemShareUrl(shareUrl);
            if (!TextUtils.isEmpty(innerTitle)) {
                postShareTag.setPostfix(innerTitle);
            }
            pd.setData(gson.toJson(postShareTag));
            pdlist.add(pd);
            AgencySNS.sendFlurryEvent("Socila Share to social Result", flurryType, "Community", "success");
        }
        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                if (item == null) continue;
                pd = new PostData();
                // Every item in the list gets type 4 when the media is a video and type 1
                // otherwise.
                if (isVideo()) {
                    pd.setType(4);
                } else {
                    pd.setType(1);
                }
                // Cloud items need either fileData or a url; an item with neither is skipped
                // without adding an entry.
                if (item.isCloud) {
                    if (item != null && (item.fileData != null || !TextUtils.isEmpty(item.url))) {
                        if (item.fileData != null) {
                            // 1004 类型和视频不加水印
                            boolean isImg = !(item.fileData.getFileType() != null
                                    && (item.fileData.getFileType() == 1004
                                    || FileDataUtils.isVideo(item.fileData.getFileType())));
                            // A cloud image that needs a watermark is re-sent as a local upload of
                            // its cached copy. It is marked local 1 and keeps the original
                            // FileData JSON alongside, so the server can apply the watermark.
                            if (!item.isShare && isImg && watermarkOn) {
                                boolean islongImg = FileDataUtils.isLongImage(item.fileData);
                                String quality = "";
                                String localPath = "";
                                int width;
                                int height;
                                String[] urlList;
                                // Long images use their own size, with 1280 for any missing
                                // dimension, and request the URL at 0×0. Other images are
                                // requested at 1280×1280. In both cases urlList[0] is the cloud
                                // URL and urlList[1] the local path.
                                if (islongImg) {
                                    width = item.fileData.getWidth() != null ? item.fileData.getWidth() : 1280;
                                    height = item.fileData.getHeight() != null ? item.fileData.getHeight() : 1280;
                                    urlList = ImageUrlUtil.getFitinImageUrl(item.fileData, 0, 0, false);
                                } else {
                                    width = 1280;
                                    height = 1280;
                                    urlList = ImageUrlUtil.getFitinImageUrl(item.fileData, 1280, 1280, false);
                                }
                                if (urlList != null) {
                                    quality = urlList[0];
                                    localPath = urlList[1];
                                }
                                LocalFileData localFileData = new LocalFileData();
                                String ext = BTFileUtils.getFileType(localPath);
                                localFileData.setNeedwatermark(watermarkOn);
                                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                                localFileData.setSrcFilePath(localPath);
                                localFileData.setCloudUrl(quality);
                                localFileData.setFarm("forum");
                                localFileData.setWidth(width);
                                localFileData.setHeight(height);
                                localFileData.setOriFiledata(GsonUtil.createGson().toJson(item.fileData));
                                pd.setData(gson.toJson(localFileData));
                                pd.setLocal(1);
                            } else {
                                // Images that need no watermark, including shared items, type 1004
                                // and videos, are referenced by their existing FileData with local
                                // 0.
                                pd.setData(gson.toJson(item.fileData));
                                pd.setLocal(0);
                            }
                        } else {
                            pd.setData(item.url);
                            pd.setLocal(0);
                        }
                    } else {
                        continue;
                    }
                } else {
                    // Local picks need a path; the size is read from the file itself, and shared
                    // items never get a watermark.
                    if (!TextUtils.isEmpty(item.path)) {
                        LocalFileData localFileData = new LocalFileData();
                        String ext = BTFileUtils.getFileType(item.path);
                        localFileData.setNeedwatermark(!item.isShare && watermarkOn);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
                        localFileData.setSrcFilePath(item.path);
                        localFileData.setFarm("forum");
                        int[] imgSize = BTBitmapUtils.getImageSize(item.path, true);
                        localFileData.setWidth(imgSize[0]);
                        localFileData.setHeight(imgSize[1]);
                        pd.setData(gson.toJson(localFileData));
                        pd.setLocal(1);
                    } else {
                        continue;
                    }
                }
                pdlist.add(pd);
            }
            /**
             * 本地视频上传时需要生成视频截取参数的对象
             * */
        } else if (isLocalVideo && !TextUtils.isEmpty(mLocalVideoPath)) {
            // Reached only when no files were picked but a trimmed local video exists. It carries
            // the clip bounds and trim bar positions so the upload can cut the clip, and it is
            // never watermarked.
            pd = new PostData();
            pd.setType(4);
            LocalFileData localFileData = new LocalFileData();
            String ext = BTFileUtils.getFileType(mLocalVideoPath);
            localFileData.setNeedwatermark(false);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(ext));
            localFileData.setSrcFilePath(mLocalVideoPath);
            localFileData.setFarm("forum");
            localFileData.setWidth(mVideoWidth);
            localFileData.setHeight(mVideoHeight);
            localFileData.setVideoTrimLeft(mLeftTrimBarLeft);//截取视频左边起点位置
            localFileData.setVideoTrimRight(mRightTrimBarLeft);//截取视频右边起点位置
            localFileData.setVideoTrimScroll(mScrollPos);//截取整体移动距离
            localFileData.setVideoStartPos(mStartPos);//截取区域的起始时间
            localFileData.setVideoEndPos(mEndPos);//截取区域的终止时间
            localFileData.setVideoMode(2);//截取区域模式
            pd.setData(gson.toJson(localFileData));
            pd.setLocal(1);
            pdlist.add(pd);
        }
        // local 1 marks the whole post as queued from the device. Result and navigation happen
        // right after queuing, before any upload completes.
        post.setCid(categoryId);
        post.setLocal(1);
        post.setPostDataList(pdlist);
        BTEngine.singleton().getCommunityMgr().addCommunityPost(post);
        AliAnalytics.logCommunityV3(getPageName(), null, null);

        // RESULT_OK goes to callers that asked for a result or came from a post or own page,
        // before an optional jump to the user's page.
        if (needResult || fromPost || fromOwn) {
            setResult(RESULT_OK);
        }
        if (toOwnAfterPost) {
            toOwn(BTEngine.singleton().getUserMgr().getUID());
        }
        finish();
    }

    /**
     * With fromPgnt, the last argument is true while the stored new-topic count from that entry is
     * below 2; otherwise it is false.
     */
    protected void toOwn(long uid) {
        Intent intent;
        if (fromPgnt) {
            intent = MyCommunityActivity.buildIntent(this, uid, 0, BTEngine.singleton().getSpMgr().getCountNewTopicFromPgnt() < 2);
        } else {
            intent = MyCommunityActivity.buildIntent(this, uid, 0, false);
        }
        startActivity(intent);
    }

    /**
     * Listens for comment-add, reply-add, category-list and prepared tag-list results for the
     * lifetime of the activity.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden before checking the result, so it closes on both
                // success and failure. On success the track info is logged and the screen closes.
                // Errors are shown only while not paused: network errors by code, others by the
                // server's message.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    final CommentRes res = (CommentRes) msg.obj;
                    if (res != null) {
                        AliAnalytics.logCommunityV3(getPageName(), "Comment", res.getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityNewTopicActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityNewTopicActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    final ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        AliAnalytics.logCommunityV3(getPageName(), "Reply", res.getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityNewTopicActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityNewTopicActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/category/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A successful response binds its list right away. If the result is empty or
                // failed, the cached list is bound instead. An error appears only when both lists
                // are empty and the request failed; for example, a success with an empty list
                // falls back to the cache silently.
                boolean isFailure = true;
                List<Category> list = null;
                if (isMessageOK(msg)) {
                    CategoryListRes res = (CategoryListRes) msg.obj;
                    if (res != null) {
                        list = res.getList();
                        bindCategories(list);
                    }
                    isFailure = false;
                }
                if (list == null || list.isEmpty()) {
                    list = BTEngine.singleton().getCommunityMgr().getNewTopicCategoryList();
                }
                bindCategories(list);
                if ((list == null || list.isEmpty()) && isFailure) {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommunityNewTopicActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommunityNewTopicActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/post/tag/post/prepared/tag/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only successful responses that carry a bundle are considered, and the bundle's
                // requestId must equal tagRequestId. A 0 id is rejected even if tagRequestId were
                // 0.
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    int requestId = bundle.getInt("requestId", 0);
                    if (requestId == 0 || requestId != tagRequestId) {
                        return;
                    }
                    PostTagListRes res = (PostTagListRes) msg.obj;
                    if (res != null) {
                        bindPostTags(res);
                    }
                }
            }
        });
    }

    /**
     * Redraws the media area from the current picks. A video forces the watermark off and hidden.
     * Photos set mPhotoCount from the list and may show the tip. The watermark toggle is turned
     * back on whenever a non-comment post has at least one non-GIF, non-shared image, so the
     * user's earlier choice is reset on every call.
     */
    @Override
    protected void updateFixedThumbView() {
        if (mVideoZone == null || mPhotoZone == null) {
            return;
        }
        boolean isVideo = isVideo();
        if (isVideo) {
            watermarkOn = false;
            BTViewUtils.setViewGone(watermarkTv);
            BTViewUtils.setViewVisible(mVideoZone);
            BTViewUtils.setViewGone(mPhotoZone);
            setVideoThumb(null);
            loadVideoThumb();
        } else {
            if (mAddedFiles != null) {
                // mPhotoCount is only updated when the list exists.
                mPhotoCount = mAddedFiles.size();
            }
            mPhotoZone.setItems(mAddedFiles);
            mPhotoZone.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
            // The tip is created once and reused, and is shown only while
            // PhotoShopTipPop.canShowPop allows it.
            if (mPhotoCount > 0 && PhotoShopTipPop.canShowPop()) {
                if (photoShopTip == null){
                    photoShopTip = new PhotoShopTipPop();
                }
                int offsetX = ScreenUtils.dp2px(this, 10);
                int offsetY = getResources().getDimensionPixelOffset(R.dimen.community_new_topic_text_bottom_margin);
                photoShopTip.show(this, mContentEt, offsetX, offsetY);
                photoTipShowing = true;
            }
            BTViewUtils.setViewGone(mVideoZone);
            setVideoThumb(null);
            if (mPhotoCount > 0 && !fromComment && !isAllGif()) {
                BTViewUtils.setViewVisible(watermarkTv);
                watermarkOn = true;
            } else {
                watermarkOn = false;
                BTViewUtils.setViewGone(watermarkTv);
            }
        }
    }

    /**
     * Returns true unless the list holds an item that is neither a GIF nor shared, so shared
     * images count like GIFs here. A null or empty list gives true. For example, a GIF plus a
     * shared JPEG gives true, while a GIF plus a local JPEG gives false.
     */
    private boolean isAllGif() {
        if (mAddedFiles != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                if (item == null) {
                    continue;
                }
                boolean isGif = FileDataUtils.isGIF(item.fileData) || FileDataUtils.isGIF(item.path);
                if (!isGif && !item.isShare) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private CommunityFixedThumbView.CommunityImgItem getFirstPhotoItem() {
        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            return mAddedFiles.get(0);
        }
        return null;
    }

    /**
     * A tag tap appends the tag text to the editor and logs the click with its track info and
     * monitor URLs. The strip then scrolls so the tapped item is in view; that scroll runs for any
     * holder type.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (holder instanceof TopicPostHolder) {
            TopicPostHolder topicPostHolder = (TopicPostHolder) holder;
            appendPostTag(topicPostHolder.title);
            logPageEvent("Click", topicPostHolder.logTrackInfo);
            AdMonitor.addMonitorLog(this, topicPostHolder.trackApiList, 1);
        }
        layoutManager.scrollToPosition(position);
    }

    /**
     * The exit dialog decides whether to close; the keyboard is hidden either way.
     */
    private void handleCancel() {
        showExitDialog();
        hideSoftKeyBoard(mContentEt);
    }

    /**
     * Prefers the last viewed baby when Utils.closeRelative accepts it. Otherwise it returns the
     * first baby in the list with a BID that passes the same check, or 0 when none does.
     */
    @Override
    protected long getLastViewBaby() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        long bid = BTEngine.singleton().getConfig().getLastViewBaby();
        BabyData baby = babyMgr.getBaby(bid);
        if (Utils.closeRelative(baby)) {
            return bid;
        }
        bid = 0;
        List<BabyData> babyList = babyMgr.getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData babyData = babyList.get(i);
                if (babyData != null && babyData.getBID() != null) {
                    if (Utils.closeRelative(babyData)) {
                        return babyData.getBID();
                    }
                }
            }
        }
        return bid;
    }

    /**
     * With a baby id the dialog offers camera, baby album and gallery; without one it offers only
     * camera and gallery. Each request asks for the remaining room, MAX_PHOTO_COUNT minus
     * mPhotoCount; for example, a post holding 3 photos asks for up to 6. Comment requests ask for
     * 1.
     */
    @Override
    protected void showPhotoSelectionDlg() {
        final long bid = getLastViewBaby();
        String[] items;
        if (bid != 0) {
            items = new String[3];
        } else {
            items = new String[2];
        }

        if (items.length == 3) {
            items[2] = getString(R.string.str_babyinfo_dialog_choose);
            items[1] = getString(R.string.album_for_baby);
            items[0] = getString(R.string.str_babyinfo_dialog_take);
            BTDialog.showListDialog(this, R.string.str_operation, items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                if (fromComment) {
                                    mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                                } else {
                                    // In post mode, media from the camera may go to the album flow
                                    // only when nothing is picked yet and the sticker editor is
                                    // off. The sticker editor uses its own camera overload.
                                    boolean akbum = mPhotoCount <= 0 && !toStickerEditor;
                                    if (toStickerEditor) {
                                        mAddPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, false, false, true);
                                    } else {
                                        mAddPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, akbum);
                                    }
                                }
                            } else if (which == 1) {
                                // Video as well as photos may be picked from the cloud album only
                                // for a post that has no photos yet.
                                boolean isAllMedia = !fromComment && !fromReply && mPhotoCount < 1;
                                mAddPhotoHelper.setAllMediaType(isAllMedia);
                                if (toStickerEditor) {
                                    mAddPhotoHelper.selectPhotoFromCloudAlbum(bid, MAX_PHOTO_COUNT - mPhotoCount, false, true, true, true, true);
                                } else {
                                    mAddPhotoHelper.selectPhotoFromCloudAlbum(bid, MAX_PHOTO_COUNT - mPhotoCount, false, true, true, true);
                                }
                            } else if (which == 2) {
                                if (fromComment) {
                                    mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                                } else {
                                    // An empty post without the sticker editor uses the mixed
                                    // media gallery with the full limit; otherwise the photo
                                    // gallery asks for the remaining room.
                                    if (mPhotoCount <= 0 && !toStickerEditor) {
                                        mAddPhotoHelper.selectMediaFromGallery(MAX_PHOTO_COUNT, bid, false, true, false, true, toStickerEditor, null);
                                    } else if (toStickerEditor) {
                                        mAddPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, false, false, -1, false, false, true);
                                    } else {
                                        mAddPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, false);
                                    }
                                }
                            }
                        }
                    });
        } else {
            // In the two-option dialog the sticker editor flag is not consulted.
            items[1] = getString(R.string.str_babyinfo_dialog_choose);
            items[0] = getString(R.string.str_babyinfo_dialog_take);
            BTDialog.showListDialog(this, R.string.str_operation, items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                if (fromComment) {
                                    mAddPhotoHelper.selectPhotoFromCamera(1, false, 0, false, false, true);
                                } else {
                                    mAddPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, false);
                                }
                            } else if (which == 1) {
                                if (fromComment) {
                                    mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
                                } else {
                                    mAddPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - mPhotoCount, true, 0, false, false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The untrimmed text is checked, so whitespace alone counts as content and triggers the
     * confirm dialog, unlike submit which trims. With no text, files or local video, the screen
     * closes at once. RESULT_CANCELED is set only for callers that asked for a result, both here
     * and on confirm.
     */
    private void showExitDialog() {
        String content = null;
        if (mContentEt != null) {
            content = mContentEt.getText().toString();
        }
        int titleId = (!fromComment && !fromReply) ? R.string.str_community_new_topic_back : R.string.str_community_new_content_back;
        if (TextUtils.isEmpty(content) && (mAddedFiles == null || mAddedFiles.isEmpty())
                && (!isLocalVideo || TextUtils.isEmpty(mLocalVideoPath))) {
            if (needResult) {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            BTDialog.showCommonDialog(
                    this,
                    R.string.str_prompt,
                    titleId,
                    R.layout.bt_custom_hdialog,
                    true,
                    R.string.str_ok,
                    R.string.str_cancel,
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (needResult) {
                                setResult(RESULT_CANCELED);
                            }
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
    }

    /**
     * Returning false leaves add-button touches to the thumb view's default handling.
     */
    @Override
    public boolean onAddTouch() {
        return false;
    }

    /**
     * Makes sure a back key-up is acted on only when this activity also received the matching
     * key-down.
     */
    private boolean keyDownPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyDownPending = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back opens the cancel flow instead of the default finish. Every other key-up returns true,
     * so it is reported as consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!keyDownPending) {
                return false;
            }
            keyDownPending = false;
            handleCancel();
        }
        return true;
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    @Override
    public void onThumbClick(int position) {
        // Opening a thumbnail dismisses the tip and drops the popup object, so
        // updateFixedThumbView has to create a new one before it can show again.
        if(photoShopTip != null){
            photoShopTip.dismiss();
            photoTipShowing = false;
            photoShopTip = null;
        }
        // Builds one entry per picked item: cloud items with fileData as JSON, and others as their
        // path. Sticker editor mode opens the sticker viewer with request 213, preferring the
        // engine's saved sticker data. Otherwise the delete viewer opens with request 40.
        if (mAddedFiles != null && mAddedFiles.size() > 0) {
            Gson gson = GsonUtil.createGson();
            int index = 0;
            Intent intent = new Intent(CommunityNewTopicActivity.this, DeleteLargeViewActivity.class);
            ArrayList<String> gsonList = new ArrayList<>();
            String json;
            for (int i = 0; i < mAddedFiles.size(); i++) {
                CommunityFixedThumbView.CommunityImgItem item = mAddedFiles.get(i);
                if (item == null) {
                    continue;
                }
                if (item.isCloud) {
                    if (item.fileData != null) {
                        json = gson.toJson(item.fileData);
                        gsonList.add(json);
                    } else {
                        gsonList.add(item.path);
                    }
                } else {
                    gsonList.add(item.path);
                }
            }
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", position);
            intent.putExtra("from_community", true);
            intent.putExtra("from_edit", false);
            intent.putExtra("edit_show", true);
            intent.putStringArrayListExtra("gson_list", gsonList);

            if (toStickerEditor) {
                ArrayList<StickerPhotoData> stickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                if (stickerPhotoDataList != null && !stickerPhotoDataList.isEmpty()) {
                    intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, stickerPhotoDataList, position, true);
                } else {
                    intent = StickerLargeViewActivity.buildIntent(this, gsonList, position, true);
                }
                startActivityForResult(intent, 213);
            } else {
                index = 40;
                startActivityForResult(intent, index);
            }
        }
    }

    /**
     * Request 213 is handled first and returns on its own path. Other results that were not OK and
     * that AlbumActivity says to intercept are dropped. Everything else goes to the photo helper
     * before the request-specific branches below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (213 == requestCode) {
            // The list is rebuilt from the sticker engine when the viewer returns 255 or OK, or
            // when the engine flags a delete; the flag is cleared right away.
            if (255 == resultCode || RESULT_OK == resultCode || BTStickerEngine.getInstance().hasDelete) {
                BTStickerEngine.getInstance().hasDelete = false;
                ArrayList<StickerPhotoData> stickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                if (null != stickerPhotoDataList) {
                    if (null == mAddedFiles) {
                        mAddedFiles = new ArrayList<>();
                    } else {
                        mAddedFiles.clear();
                    }
                    // For each sticker entry, the edited result file is used if it exists on disk,
                    // then the original file. Failing both, the original string is parsed as
                    // FileData and shown through its thumbnail URL: the local cache in slot 1 if
                    // present, else slot 4. Entries that cannot be resolved are skipped.
                    for (StickerPhotoData stickerPhotoData : stickerPhotoDataList) {
                        if (null == stickerPhotoData) {
                            continue;
                        }
                        CommunityFixedThumbView.CommunityImgItem communityImgItem = new CommunityFixedThumbView.CommunityImgItem();
                        String resultFile = stickerPhotoData.getResultFile();
                        if (!TextUtils.isEmpty(resultFile) && BTFileUtils.isFileExist(resultFile)) {
                            communityImgItem.path = resultFile;
                            communityImgItem.isCloud = false;
                        } else {
                            String originalFile = stickerPhotoData.getOriginalFile();
                            if (!TextUtils.isEmpty(originalFile) && BTFileUtils.isFileExist(originalFile)) {
                                communityImgItem.path = originalFile;
                                communityImgItem.isCloud = false;
                            } else {
                                try {
                                    FileData fileData = FileDataUtils.createFileData(originalFile);
                                    if (null == fileData) {
                                        continue;
                                    }
                                    String[] urlList = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                                    if (null == urlList) {
                                        continue;
                                    }
                                    communityImgItem.fileData = fileData;
                                    communityImgItem.isCloud = true;
                                    if (BTFileUtils.isFileExist(urlList[1])) {
                                        communityImgItem.path = urlList[1];
                                    } else {
                                        communityImgItem.path = urlList[4];
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                        }
                        mAddedFiles.add(communityImgItem);
                    }
                    updateFixedThumbView();
                }

            } else if (resultCode == 61098 && mAddPhotoHelper != null) {
                mAddPhotoHelper.onResult(207, RESULT_OK, data);
            }
            return;
        }
        if (RESULT_OK != resultCode && AlbumActivity.shoudInterceptResult(requestCode, resultCode)) {
            return;
        }
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // In comment mode the delete viewer may return an edited image. That first entry is
        // uploaded and the picked list is cleared. The thumb view is refreshed here only when
        // there is nothing to upload; otherwise it waits for the upload to finish. In post mode
        // the returned list replaces the picks.
        if (requestCode == 40) {
            if (fromComment) {
                boolean isAddEditComment = false;
                String gson = null;
                if (data != null) {
                    ArrayList<String> gsonList = data.getStringArrayListExtra("gson_list");
                    isAddEditComment = data.getBooleanExtra("is_edited", false);
                    if (gsonList != null && !gsonList.isEmpty()) {
                        gson = gsonList.get(0);
                    }
                    updateCommentFile(gsonList);
                }
                if (fromComment && isAddEditComment) {
                    uploadImg(gson);
                    if (mAddedFiles != null) {
                        mAddedFiles.clear();
                    }
                    if (TextUtils.isEmpty(gson)) {
                        updateFixedThumbView();
                    }
                } else {
                    updateFixedThumbView();
                }
            } else {
                if (data != null) {
                    ArrayList<String> gsonList = data.getStringArrayListExtra("gson_list");
                    updateAddedFiles(gsonList);
                }
                updateFixedThumbView();
            }
        } else if (requestCode == 149) {
            int type = -1;
            if (data != null) {
                type = data.getIntExtra("from_community_fix_action", -1);
            }
            if (type == 2) {
                submitReply();
            }
        } else if (requestCode == 135 && resultCode != RESULT_CANCELED) {
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            isLocalVideo = false;
            mLocalVideoPath = null;
            mStartPos = 0;
            mEndPos = 0;
            mVideoDuration = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mVideoMode = 0;
            mLeftTrimBarLeft = 0;
            mRightTrimBarLeft = 0;
            updateFixedThumbView();
        }
    }

    /**
     * Collects the local path, remote URL, size and duration, then chooses to play, ask, or do
     * nothing. For cloud files, urls[0] is the remote URL and urls[1] the local cache.
     */
    private void openVideoOrPhoto(Object obj, boolean isLocalFile) {
        if (obj == null) {
            return;
        }
        long fileLength = 0;
        boolean isLocalFileExist = false;
        int width = 0;
        int height = 0;
        int duration = 0;
        String localFilePath = null;
        String videoUrl = null;
        if (isLocalFile) {
            LocalFileData localFileData = (LocalFileData) obj;
            localFilePath = localFileData.getSrcFilePath();
            if (TextUtils.isEmpty(localFilePath)) {
                return;
            }
            File file = new File(localFilePath);
            isLocalFileExist = file.exists();
            if (!isLocalFileExist) {
                localFilePath = null;
            }
            if (localFileData.getWidth() != null) {
                width = localFileData.getWidth();
            }
            if (localFileData.getHeight() != null) {
                height = localFileData.getHeight();
            }
        } else {
            FileData fileData = (FileData) obj;
            String[] urls = ImageUrlUtil.getFileUrl(fileData);
            if (urls != null) {
                localFilePath = urls[1];
                videoUrl = urls[0];
                File file = new File(localFilePath);
                isLocalFileExist = file.exists();
            }
            long time = 0;
            if (fileData.getUploadTime() != null) {
                time = fileData.getUploadTime().getTime();
            }
            // The file length is passed only for uploads at least one hour (3600000 ms) old; newer
            // uploads send 0.
            long interval = System.currentTimeMillis() - time;
            if (interval >= 3600000) {
                if (fileData.getSize() != null) {
                    fileLength = fileData.getSize();
                }
            }
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                width = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                height = fileData.getHeight();
            }
        }
        // The first two branches do nothing: there is nothing to play, or no local copy and no
        // URL. Streaming on a mobile network plays with a tip when the setting allows it, and
        // otherwise asks first. Every other case plays directly.
        if (localFilePath == null && videoUrl == null) {
        } else if (!isLocalFileExist && videoUrl == null) {
        } else if (!isLocalFileExist && BTNetWorkUtils.isMobileNetwork(this)) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                launchVideoPlayer(localFilePath, videoUrl, width, height, duration, fileLength, isLocalFileExist);
                CommonUI.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final String finalLocalFilePath = localFilePath;
                final String finalVideoUrl = videoUrl;
                final int finalWidth = width;
                final int finalHeight = height;
                final int finalDuration = duration;
                final long finalFileLength = fileLength;
                Utils.showPlayVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        launchVideoPlayer(finalLocalFilePath, finalVideoUrl, finalWidth, finalHeight,
                                finalDuration, finalFileLength, false);
                    }
                });
            }
        } else {
            launchVideoPlayer(localFilePath, videoUrl, width, height, duration, fileLength, isLocalFileExist);
        }
    }

    /**
     * Device models listed by Utils.isCantPlayVideo get an external ACTION_VIEW intent for the
     * local file or, failing that, the URL. Other devices use VideoActivity. Failure to start the
     * external viewer is caught and logged.
     */
    private void launchVideoPlayer(String localFilePath, String videoUrl, int width, int height, int duration, long fileLength, boolean isLocalFileExist) {
        boolean needH5Play = Utils.isCantPlayVideo(Build.MODEL);
        if (needH5Play) {
            Uri uri = null;
            Intent t = new Intent(Intent.ACTION_VIEW);
            File file = new File(localFilePath);
            String mimType = null;
            if (file.exists()) {
                uri = Uri.fromFile(file);
                mimType = BTFileUtils.getMimeType(localFilePath);
            } else {
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                uri = Uri.parse(videoUrl);
                mimType = BTFileUtils.getMimeType(videoUrl);
            }
            t.setDataAndType(uri, mimType);
            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(t);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, VideoActivity.class);
            // Missing duration or size is read by opening the media with MediaPlayer, the local
            // path before the URL. Only non-positive fields are replaced, and the player is
            // released right after.
            if (duration <= 0 || width <= 0 || height <= 0) {
                if (!TextUtils.isEmpty(localFilePath)) {
                    MediaPlayer player = MediaPlayer.create(this, Uri.parse(localFilePath));
                    if (player != null) {
                        if (duration <= 0) {
                            duration = player.getDuration();
                        }
                        if (width <= 0) {
                            width = player.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = player.getVideoHeight();
                        }
                        player.release();
                    }
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    MediaPlayer player = MediaPlayer.create(this, Uri.parse(videoUrl));
                    if (player != null) {
                        if (duration <= 0) {
                            duration = player.getDuration();
                        }
                        if (width <= 0) {
                            width = player.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = player.getVideoHeight();
                        }
                        player.release();
                    }
                }
            }
            Uri uri = null;
            String type = null;
            // The intent's data is the local file only when it was found on disk; otherwise it is
            // the remote URL. Both are also passed as extras.
            if (isLocalFileExist) {
                uri = Uri.fromFile(new File(localFilePath));
                type = BTFileUtils.getMimeType(localFilePath);
            } else {
                uri = Uri.parse(videoUrl);
                type = BTFileUtils.getMimeType(videoUrl);
            }
            intent.setDataAndType(uri, type);
            intent.putExtra("local_file", localFilePath);
            intent.putExtra("video_url", videoUrl);
            intent.putExtra("download_file", true);
            intent.putExtra("file_length", fileLength);
            intent.putExtra("actId", 0L);
            intent.putExtra("bid", 0L);
            intent.putExtra("view_ori_video", false);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", false);
            intent.putExtra("from_community", true);
            intent.putExtra("allow_delete", true);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            try {
                // Started for result 135 with allow_delete set. onActivityResult treats any 135
                // result other than a cancel as the video being removed.
                startActivityForResult(intent, 135);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Caches the two text cells of a category row.
     */
    static class CategoryHolder {
        TextView leftTv;
        TextView rightTv;
    }

    /**
     * Bound to one cell. position is the row's index in categoryItems, since the list passes
     * positions without the header.
     */
    class CategoryClickListener implements View.OnClickListener {

        private int position;
        private long categoryId;
        private boolean leftColumn;

        CategoryClickListener(int pos, long catId, boolean left) {
            position = pos;
            leftColumn = left;
            categoryId = catId;
        }

        @Override
        public void onClick(View v) {
            // Writes the chosen id to the activity first, then marks only this cell selected and
            // redraws.
            CommunityNewTopicActivity.this.categoryId = this.categoryId;
            updateCategorySelection(position, leftColumn);
        }
    }

    /**
     * Two view types: 0 is a two-cell category row, 1 is a transparent divider. getViewTypeCount
     * returns 2 so the list recycles each convertView only for the same type.
     */
    class CategoryAdapter extends BaseAdapter {

        private CategoryAdapter() {
        }

        @Override
        public int getCount() {
            return categoryItems == null ? 0 : categoryItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (categoryItems != null && position >= 0 && position < categoryItems.size()) {
                return categoryItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            if (v == null) {
                if (item.type == 0) {
                    LayoutInflater inflater = LayoutInflater.from(CommunityNewTopicActivity.this);
                    v = inflater.inflate(R.layout.community_category_choose_item, parent, false);
                    CategoryHolder holder = new CategoryHolder();
                    holder.leftTv = (TextView) v.findViewById(R.id.left_tv);
                    holder.rightTv = (TextView) v.findViewById(R.id.right_tv);
                    v.setTag(holder);
                } else if (item.type == 1) {
                    // The divider is an empty transparent ImageView with a fixed height from
                    // resources.
                    v = new ImageView(CommunityNewTopicActivity.this);
                    ((ImageView) v).setImageDrawable(new ColorDrawable(0));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                    v.setBackgroundColor(0);
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_new_topic_category_div_height)));
                }
            }
            if (item.type == 0) {
                CategoryRow row = (CategoryRow) item;
                CategoryHolder holder = (CategoryHolder) v.getTag();
                if (holder != null) {
                    if (row.leftItem != null) {
                        if (!TextUtils.isEmpty(row.leftItem.categoryName)) {
                            holder.leftTv.setText(row.leftItem.categoryName);
                        } else {
                            holder.leftTv.setText("");
                        }
                        if (row.leftItem.selected) {
                            holder.leftTv.setBackgroundResource(R.drawable.community_choose_category_sel);
                            holder.leftTv.setTextColor(getResources().getColor(R.color.title_bar_white_bg_text_color));
                        } else {
                            holder.leftTv.setBackgroundResource(R.drawable.community_choose_category_nor);
                            holder.leftTv.setTextColor(getResources().getColor(R.color.community_page_top_bar_text_sel));
                        }
                        // Listeners are recreated on every bind so a recycled row carries its
                        // current position and category id.
                        holder.leftTv.setOnClickListener(new CategoryClickListener(position, row.leftItem.categoryId, true));
                        holder.leftTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftTv.setVisibility(View.GONE);
                    }

                    if (row.rightItem != null) {
                        if (!TextUtils.isEmpty(row.rightItem.categoryName)) {
                            holder.rightTv.setText(row.rightItem.categoryName);
                        } else {
                            holder.rightTv.setText("");
                        }
                        if (row.rightItem.selected) {
                            holder.rightTv.setBackgroundResource(R.drawable.community_choose_category_sel);
                            holder.rightTv.setTextColor(getResources().getColor(R.color.title_bar_white_bg_text_color));
                        } else {
                            holder.rightTv.setBackgroundResource(R.drawable.community_choose_category_nor);
                            holder.rightTv.setTextColor(getResources().getColor(R.color.community_page_top_bar_text_sel));
                        }
                        holder.rightTv.setOnClickListener(new CategoryClickListener(position, row.rightItem.categoryId, false));
                        holder.rightTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightTv.setVisibility(View.GONE);
                    }
                }
            } else if (item.type == 1) {

            }
            return v;
        }
    }

    /**
     * One list row holds up to two categories; rightItem stays null for an odd last category.
     */
    class CategoryRow extends Common.Item {
        CategoryItem leftItem;
        CategoryItem rightItem;

        CategoryRow(int type) {
            super(type);
        }
    }

    /**
     * selected is computed from the activity's categoryId when the item is built, so rebinding
     * fresh categories keeps the current choice highlighted. A missing id stays 0.
     */
    class CategoryItem extends Common.Item {
        public boolean selected;
        public long categoryId;
        public String categoryName;

        CategoryItem(int type, Category data) {
            super(type);
            if (data != null) {
                if (data.getId() != null) {
                    categoryId = data.getId();
                }
                categoryName = data.getName();
                selected = CommunityNewTopicActivity.this.categoryId == categoryId;
            }
        }
    }

    /**
     * Rebuilt by bindCategories, and cleared and set to null in onDestroy.
     */
    private List<Common.Item> categoryItems;
    private CategoryAdapter categoryAdapter;
    PhotoShopTipPop photoShopTip;

    /**
     * Taps outside the comment bar, category list, expression panel, media zones and title bar
     * bring up the keyboard when the press lasts under 80 ms. For example, down then up after 50
     * ms opens it, while 120 ms does not. The event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!BTViewUtils.isTouchInView(ev, commentBar) &&
                !BTViewUtils.isTouchInView(ev, categoryList) &&
                !BTViewUtils.isTouchInView(ev, mExpression) &&
                !BTViewUtils.isTouchInView(ev, mPhotoZone) &&
                !BTViewUtils.isTouchInView(ev, mVideoZone) &&
                !BTViewUtils.isTouchInView(ev, titleBar)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = SystemClock.elapsedRealtime();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                long timePast = SystemClock.elapsedRealtime() - touchDownTime;
                if (timePast < 80) {
                    showKeyboardFromTouch();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the expression panel and shows the keyboard, keeping the flag and icon in step.
     */
    private void showKeyboardFromTouch() {
        setExpressionVisible(false);
        showSoftKeyBoard(mContentEt);
        expressionVisible = false;
        updateKeyboardIcon();

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * After the slide-in ends the rule view appears. After the slide-out ends the comment bar and
     * editor come back and the list and rule view hide; the list stays visible until this point.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(listInAnim)) {
            setRuleVisible(true);
        } else if (animation.equals(listOutAnim)) {
            setCommentBarVisible(true);
            setScrollVisible(true);
            if(categoryList != null){
                categoryList.setVisibility(View.GONE);
            }
            setRuleVisible(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * When the keyboard appears the expression panel closes and the icon switches back to emoji.
     */
    @Override
    public void onSoftKeyInputShow(int softKeyHeight) {
        setExpressionVisible(false);
        expressionVisible = false;
        updateKeyboardIcon();
    }

    @Override
    public void onSoftKeyInputHide() {
    }

    /**
     * photoTipShowing gates the drag check in onTouch. lastTouchY is 0 when no drag start has been
     * recorded.
     */
    private boolean photoTipShowing = false;
    float lastTouchY = 0f;
    /**
     * While the tip is up, the first event records its raw Y. An ACTION_UP more than 30 px away
     * dismisses the tip and clears the start; for example, a start at 500 and an up at 540 gives
     * 40 and dismisses it. Returning false lets the scroll view handle the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.equals(scrollView)) {
            if(photoTipShowing) {
                int action = event.getAction();
                float y = event.getRawY();
                if(lastTouchY == 0f) {
                    lastTouchY = y;
                }
                if(action == MotionEvent.ACTION_UP
                && Math.abs(lastTouchY - y) > 30){
                    lastTouchY = 0f;
                    if(photoShopTip != null){
                        photoShopTip.dismiss();
                        photoTipShowing = false;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Rebuilds the tag items from scratch, skipping tags without titles. Each title is wrapped
     * with the str_share_tag1 format before display.
     */
    @SuppressLint("StringFormatInvalid")
    private void bindPostTags(PostTagListRes res) {
        if (res == null) {
            return;
        }
        if (topicItems == null) {
            topicItems = new ArrayList<>();
        } else {
            topicItems.clear();
        }
        List<PostTag> list = res.getList();
        if (list != null && !list.isEmpty()) {
            for (PostTag item : list) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TopicPostItem postItem = new TopicPostItem(0);
                    postItem.title = getString(R.string.str_share_tag1, item.getTitle());
                    postItem.trackApiList = item.getTrackApiList();
                    postItem.logTrackInfo = item.getLogTrackInfo();
                    topicItems.add(postItem);
                }
            }
        }
        refreshTopicPostList();
    }

    /**
     * Keeps a single selection: only the tapped side of row position is selected, and every other
     * cell in every row is cleared. For example, position 2 with the left column marks row 2 left
     * and unmarks row 2 right and all other rows.
     */
    private void updateCategorySelection(int position, boolean leftColumn) {
        if (categoryItems != null) {
            Common.Item item = null;
            CategoryRow row = null;
            for (int i = 0; i < categoryItems.size(); i++) {
                item = categoryItems.get(i);
                if (item != null && item.type == 0) {
                    row = (CategoryRow) item;
                    if (position == i) {
                        if (leftColumn) {
                            if (row.leftItem != null) {
                                row.leftItem.selected = true;
                            }
                            if (row.rightItem != null) {
                                row.rightItem.selected = false;
                            }
                        } else {
                            if (row.leftItem != null) {
                                row.leftItem.selected = false;
                            }
                            if (row.rightItem != null) {
                                row.rightItem.selected = true;
                            }
                        }
                    } else {
                        if (row.leftItem != null) {
                            row.leftItem.selected = false;
                        }
                        if (row.rightItem != null) {
                            row.rightItem.selected = false;
                        }
                    }
                }
            }
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs categories into rows: even counts start a new row on the left, odd counts fill the
     * right. Five categories give rows [0,1], [2,3], [4] and one divider, four items in all. Null
     * entries are skipped without advancing the count. The divider is added only when a row
     * exists, and the adapter is created once, then only notified.
     */
    private void bindCategories(List<Category> categoryList) {
        List<Common.Item> items = new ArrayList<>();
        if (categoryList != null) {
            CategoryRow row = null;
            int i = 0;
            for (Category item : categoryList) {
                if (item != null) {
                    if (i % 2 == 0) {
                        row = new CategoryRow(0);
                        row.leftItem = new CategoryItem(0, item);
                        items.add(row);
                    } else {
                        if (row == null) {
                            row = new CategoryRow(0);
                            items.add(row);
                        }
                        row.rightItem = new CategoryItem(0, item);
                    }
                    i++;
                }
            }
        }
        if (!items.isEmpty()) {
            Common.Item div = new Common.Item(1);
            items.add(div);
        }
        categoryItems = items;
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter();
            this.categoryList.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates the adapter and attaches it; later calls swap in the rebuilt list and
     * notify.
     */
    private void refreshTopicPostList() {
        if (topicPostAdapter == null) {
            topicPostAdapter = new TopicPostAdapter(topicListView, this);
            topicPostAdapter.setItems(topicItems);
            topicListView.setAdapter(topicPostAdapter);
        } else {
            topicPostAdapter.setItems(topicItems);
            topicPostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击输入框下面的标签直接拼接到输入框的后面
     */
    private void appendPostTag(String text) {
        // The tag is sized with the same reply smiley width used for the tag placed in the editor
        // at startup.
        if(mContentEt != null && !TextUtils.isEmpty(text)){
            final int dstSize = getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal);
            CharSequence topicText = SmileyParser.getInstance().addSmileySpans(this, text, false, dstSize);
            ((TagMonitorEditText) mContentEt).addPostTag(topicText);
        }
    }



    /**
     * Tag click and view events are logged under the current page name.
     */
    private void logPageEvent(String what, String trackInfo) {
        AliAnalytics.logLoginV3(getPageName(), what, trackInfo, null);
    }

    /**
     * Logs only when both the first and last visible positions fall inside topicItems. Before
     * layout they are -1, so nothing is logged then.
     */
    public void resumeRecyclerView() {
        if (layoutManager == null || topicItems == null || topicItems.isEmpty()) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (firstPosition >= 0 && firstPosition < topicItems.size() && lastPosition >= 0 && lastPosition < topicItems.size()) {
            BaseItem item;
            TopicPostItem topicPostItem;
            for (int i = firstPosition; i <= lastPosition; i++) {
                item = topicItems.get(i);
                if (item != null && item.itemType == 0) {
                    topicPostItem = (TopicPostItem) item;
                    logPageEvent("View", topicPostItem.logTrackInfo);
                    AdMonitor.addMonitorLog(this, topicPostItem.trackApiList, 1);
                }
            }
        }
    }

    /**
     * Keeps the upload id and passes the result to callback with the list. The listener calls it
     * directly, without moving to the UI thread.
     */
    @Override
    protected void uploadImg(String path, final ArrayList<String> gsonList) {
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = BTEngine.singleton().getCommunityMgr().uploadImg(path, new CommunityMgr.FileUploadListener() {
                @Override
                public void onFileUpload(int id, int status, String filePath, FileData fileData) {
                    callback(gsonList, id, status, filePath, fileData);
                }
            });
        }
    }

    /**
     * This variant moves the finished upload onto the UI thread before uploadImgDone, and shows
     * the uploading prompt as soon as the upload starts.
     */
    @Override
    protected void uploadImg(String path) {
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = BTEngine.singleton().getCommunityMgr().uploadImg(path, new CommunityMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int id, final int status, final String filePath, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImgDone(id, status, filePath, fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

}
