/*
 * Lets the user compose an answer to a question: text with inline smileys, up to nine attached
 * photos and an optional watermark. It is built in two stages. onViewCreated wires the views, the
 * photo helper and the smiley panel, and onActivityCreated then reads the arguments. Photos from
 * the pickers and from the large-image viewer all land in photoItems, and refreshPhotoList derives
 * photoCount, grid visibility and the watermark state from that list. Publishing checks the
 * trimmed text length, then saveAnswer turns the text and photos into ordered ContentData entries
 * and queues the Answer for upload.
 */
package com.dw.btime.goodidea.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.community.view.PhotoShopTipPop;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.IdeaQuestionDao;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回答问题
 */
public class AnswerFragment extends BaseFragment {
    /**
     * Tip popup shown over the text field once photos exist. It is created lazily in
     * refreshPhotoList and released by dismissPopTip.
     */
    PhotoShopTipPop photoShopTip;
    /**
     * Static, so all instances share it. saveAnswer reads it to store the question locally
     * alongside the pending upload, and nothing in this class assigns it.
     */
    public static Question mQuestion;
    /**
     * Cap on attached photos. The pickers are always asked for the remaining slots,
     * MAX_PHOTO_COUNT - photoCount, so with 4 photos attached they may return at most 5.
     */
    protected int MAX_PHOTO_COUNT = 9;
    /**
     * Minimum trimmed text length. Both the publish check and saveAnswer reject anything shorter.
     */
    protected int MIN_CONTENT_COUNT = 10;
    protected ScrollLayout mScrollView;
    protected View mExpression;
    private TitleBar titleBar;
    private TextView publishView;
    private EditText contentEdit;
    private ImageView keyBoardButton;
    /**
     * True while the smiley panel replaces the soft keyboard. updateEmojiIcon mirrors it on
     * keyBoardButton, so every change must be followed by that call.
     */
    private boolean emojiMode = false;
    /**
     * Message code for showing the smiley panel. ExpressionHandler compares it against msg.arg1.
     */
    protected static final int SHOW_EXPRESS = 0;
    /**
     * Milliseconds between hiding the keyboard and showing the smiley panel.
     */
    protected static final int SHOW_EXPRESS_DELAY = 250;
    /**
     * The handler holds the fragment only through a WeakReference, so a pending delayed message
     * does not keep a closed fragment alive.
     */
    protected ExpressionHandler mHandler = new ExpressionHandler(this);
    /**
     * Read from the arguments in onActivityCreated. It becomes the answer's qid and the target of
     * the question-detail navigation.
     */
    private long questionId;
    private long userId;
    /**
     * Tracking string from the arguments, passed unchanged to the Cancel analytics event.
     */
    private String logTrackInfo;
    /**
     * When false, a successful publish also opens the question detail page after closing this one.
     */
    private boolean fromQuestionDetail;

    /**
     * Packs the id, title, tracking info and origin flag under string keys. onActivityCreated
     * reads them back under the same keys, so both places must change together.
     */
    public static AnswerFragment newInstance(long qid, String questionTitle, String logTrackInfo, boolean fromQuestionDetail) {
        Bundle args = new Bundle();
        AnswerFragment fragment = new AnswerFragment();
        args.putLong("key_qid", qid);
        args.putString("key_question_title", questionTitle);
        args.putString("logTrackInfo", logTrackInfo);
        args.putBoolean("key_from_question_detail", fromQuestionDetail);
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView addPhotoButton;
    /**
     * Equals photoItems.size() only after refreshPhotoList runs. replacePhotos and the selection
     * callbacks change the list without touching this field.
     */
    private int photoCount;
    private CommunityFixedThumbView photoZone;
    private AddPhotoHelper addPhotoHelper;
    /**
     * Attachments in display and upload order, null until the first photo is added. Cloud items
     * carry fileData (and possibly url), while local items carry only a file path.
     */
    private List<CommunityFixedThumbView.CommunityImgItem> photoItems;
    /**
     * Watermark flag. refreshPhotoList forces it to true whenever a non-GIF, non-shared photo is
     * present and to false otherwise, so a manual toggle lasts only until the next refresh.
     */
    private boolean watermarkOn;
    private TextView watermarkView;
    /**
     * Id returned by the upload queue. saveAnswer treats a negative value as failure.
     */
    private long uploadTaskId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. All wiring happens in onViewCreated once the view exists.
        return inflater.inflate(R.layout.fragment_idea_answer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData and initSmiley look up views and update
        // keyBoardButton.
        initViews();
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false, this);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets AddPhotoHelper's static mFrom to -99 on every resume. The field is shared, so the
        // value another screen left there is overwritten.
        AddPhotoHelper.mFrom = -99;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        View cancel = titleBar.setLeftTool(5);
        if (cancel instanceof TextView) {
            TextView cancelTV = (TextView) cancel;
            cancelTV.setTextColor(getResources().getColor(R.color.color_333));
            BTViewUtils.setTitleBarLeftBg(cancelTV);
        }
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                // Cancel goes through the same confirmation path as the back key.
                exitWithConfirm();
            }
        });
        View next = titleBar.setRightTool(2);
        if (next instanceof TextView) {
            publishView = (TextView) next;
            BTViewUtils.setTitleBarRightBg(publishView);
            publishView.setText(R.string.publish_question);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Publishes only text that passes the trimmed length check. The screen closes only
                // when saveAnswer reports a queued upload, and a failed save leaves the editor
                // open without any tip.
                if (isContentValid()) {
                    boolean saveSuccess = saveAnswer();
                    if (saveSuccess) {
                        finish();
                        // Opens the question detail page only when the screen was not launched
                        // from that page.
                        if(!fromQuestionDetail) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), questionId, null, true);
                            startActivity(intent);
                        }
                    }
                } else {
                    showContentTooShortTip();
                }
            }

            // Same rule as saveAnswer. For example, "  hello  " trims to 5 characters and fails
            // against the limit of 10, and text made only of whitespace trims to empty and fails
            // too.
            private boolean isContentValid() {
                String content = null;
                if (contentEdit != null && contentEdit.getEditableText() != null) {
                    content = contentEdit.getEditableText().toString().trim();
                }
                return !TextUtils.isEmpty(content) && content.length() >= MIN_CONTENT_COUNT;
            }

        });
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());
        contentEdit = (EditText) findViewById(R.id.content_et);
        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        // Caps the grid itself at the same maximum that the add button checks against photoCount.
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZone.setListener(new AutoFixedThumbBaseView.OnThumbClickListener() {
            @Override
            public boolean onAddTouch() {
                return false;
            }

            @Override
            public void onAdd() {
                showPhotoChooser();
            }

            @Override
            public void onThumbClick(int idx) {
                if (photoItems != null && photoItems.size() > 0) {
                    Gson gson = GsonUtil.createGson();
                    Intent intent = new Intent(getContext(),
                            DeleteLargeViewActivity.class);
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < photoItems.size(); i++) {
                        CommunityFixedThumbView.CommunityImgItem item = photoItems.get(i);
                        if (item == null) continue;
                        if (item.isCloud) {
                            if (item.fileData != null) {
                                paths.add(gson.toJson(item.fileData));
                            }else {
                                paths.add(item.path);
                            }
                        }else {
                            paths.add(item.path);
                        }
                    }
                    intent.putExtra("view_local_file", true);
                    intent.putExtra("position", idx);
                    intent.putExtra("from_edit", false);
                    intent.putExtra("edit_show", true);
                    intent.putStringArrayListExtra("gson_list", paths);
                    // Request code 40 must match the branch in onActivityResult that reads
                    // "gson_list" back.
                    startActivityForResult(intent, 40);
                    dismissPopTip();
                }
            }
        });
        // Hidden until refreshPhotoList finds at least one photo.
        photoZone.setVisibility(View.GONE);
        // The thumbnail cell size is the target box for the fit-in URLs built for cloud photos in
        // replacePhotos and onSelectCloudPhotos.
        int[] size = photoZone.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];
        softKeyInputHelper = new SoftKeyInputHelper(getActivity());
        // Detached and cleared in onDetach.
        softKeyInputHelper.attach(false, null);
        contentEdit.requestFocus();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs when the text exceeds MAX_CONTENT_COUNT (2000). Utils.afterBeyondMaxText
                // builds the shortened text from the cursor position. setText replaces the whole
                // content, so smiley spans are rebuilt from the plain string and the cursor moves
                // to the end.
                if (editable.length() > MAX_CONTENT_COUNT) {
                    String contentStr = Utils.afterBeyondMaxText(contentEdit.getSelectionStart(), MAX_CONTENT_COUNT, editable.toString());
                    contentEdit.setText(mSmileyParser.addSmileySpans(getContext(),
                            contentStr, false));
                    contentEdit.setSelection(contentStr.length());
                    CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                }
            }
        });
        keyBoardButton = (ImageView) findViewById(R.id.key_board);
        keyBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the keyboard happens at once. Switching to smileys hides the
                // keyboard and posts SHOW_EXPRESS, so the panel appears 250 ms later. emojiMode
                // flips immediately in both cases.
                if (emojiMode) {
                    showSoftKeyBoard(contentEdit);
                    setExpressionVisible(false);
                    emojiMode = false;
                } else {
                    hideSoftKeyBoard(contentEdit);
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(SHOW_EXPRESS);
                        mHandler.sendMessageDelayed(msg, SHOW_EXPRESS_DELAY);
                    }
                    emojiMode = true;
                }
                updateEmojiIcon();
            }
        });
        watermarkView = (TextView) findViewById(R.id.tv_watermark);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual toggle. refreshPhotoList overrides it whenever the photo list changes.
                watermarkOn = !watermarkOn;
                updateWatermarkIcon();
            }
        });
        addPhotoButton = (ImageView) findViewById(R.id.add_photo);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the grid is full, shows a plural tip that uses MAX_PHOTO_COUNT as both the
                // quantity and the format argument.
                if (photoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(contentEdit);
                    showPhotoChooser();
                } else {
                    CommonUI.showTipInfo(getContext(), getResources()
                            .getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press on the editor closes the smiley panel and shows the keyboard. Returning
                // false lets the EditText still handle the touch, for example to place the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setExpressionVisible(false);
                    KeyBoardUtils.showSoftKeyBoard(view);
                    emojiMode = false;
                    updateEmojiIcon();
                }
                return false;
            }
        });
    }

    /**
     * Resets smiley mode, builds the smiley pages and caches the current user id. It runs after
     * initViews because it touches views looked up there.
     */
    private void initData() {
        emojiMode = false;
        updateEmojiIcon();
        initSmiley();
        userId = BTEngine.singleton().getUserMgr().getUID();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
        if (getArguments() != null) {
            questionId = getArguments().getLong("key_qid");
            String questionTitle = getArguments().getString("key_question_title");
            if(!TextUtils.isEmpty(questionTitle)) {
                titleBar.setTitle(questionTitle);
            }
            logTrackInfo = getArguments().getString("logTrackInfo");
            fromQuestionDetail = getArguments().getBoolean("key_from_question_detail");
        }
        // Clears finished answers on BTExecutorService, off the main thread, each time the
        // fragment's activity is created.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getIdeaMgr().deleteDoneAnswers();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onActivityCreated, so the helper survives recreation.
        super.onSaveInstanceState(outState);
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDetach() {
        // Releases both helpers. softKeyInputHelper is nulled so a second call does not detach it
        // again.
        super.onDetach();
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        exitWithConfirm();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 40) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("gson_list");
                data.getBooleanExtra("is_edited", false);
                if(pathList != null && !pathList.isEmpty()) {
                    String path = pathList.get(0);
                }
                // A missing or empty "gson_list" makes replacePhotos clear all attachments.
                replacePhotos(pathList);
            }
            refreshPhotoList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击空白处，隐藏表情并弹出键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!BTViewUtils.isTouchInView(ev, contentEdit) && !BTViewUtils.isTouchInView(ev, mExpression)
                    && !BTViewUtils.isTouchInView(ev, photoZone) && !BTViewUtils.isTouchInView(ev, titleBar) &&
                    !BTViewUtils.isTouchInView(ev, watermarkView) && !BTViewUtils.isTouchInView(ev, keyBoardButton)) {
                contentEdit.requestFocus();
                setExpressionVisible(false);
                KeyBoardUtils.showSoftKeyBoard(contentEdit);
                emojiMode = false;
                updateEmojiIcon();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void exitWithConfirm() {
        // Either shows the confirmation dialog or finishes at once. The keyboard is hidden in both
        // cases.
        confirmExit();
        hideSoftKeyBoard(contentEdit);
    }

    private void confirmExit() {
        // Uses the untrimmed text, so even whitespace-only input triggers the dialog, unlike the
        // publish check, which trims.
        String content = contentEdit != null ? contentEdit.getText().toString() : null;
        // Asks for confirmation when any text or at least one photo would be lost. An empty draft
        // closes without asking.
        if (!TextUtils.isEmpty(content) || (photoItems != null && !photoItems.isEmpty())) {
            BTDialog.showCommonDialog(getBTActivity(), R.string.str_prompt,
                    R.string.str_community_new_content_back, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The Cancel event is logged only when the user actually leaves, never
                            // when the dialog is dismissed.
                            logParentingEvent("Cancel", logTrackInfo, null);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            logParentingEvent("Cancel", logTrackInfo, null);
            finish();
        }
    }

    /**
     * The icon shows the mode the button switches to: the keyboard icon while smileys are showing,
     * the smiley icon otherwise.
     */
    private void updateEmojiIcon() {
        if (keyBoardButton == null) {
            return;
        }
        if (emojiMode) {
            keyBoardButton.setImageResource(R.drawable.ic_community_key_board);
        } else {
            keyBoardButton.setImageResource(R.drawable.ic_community_emoji);
        }
    }

    @Override
    public String getPageName() {
        return "Idea_Add_Answer";
    }

    /**
     * Static nested handler, so it holds no implicit reference to the fragment. Messages that
     * arrive after the fragment is collected are ignored.
     */
    static class ExpressionHandler extends Handler {
        private WeakReference<AnswerFragment> fragmentRef;

        ExpressionHandler(AnswerFragment fragment) {
            fragmentRef = new WeakReference<AnswerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                // Switches on arg1, not what. A message from obtainMessage(SHOW_EXPRESS) keeps
                // arg1 at its default 0, which equals SHOW_EXPRESS, so it reaches the first case.
                switch (msg.arg1) {
                    case SHOW_EXPRESS:
                        fragmentRef.get().setExpressionVisible(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds one GridView page per 31 smileys and adds the pages to mScrollView. Each adapter
     * receives the full id array plus its page index. The scroll layout and the indicator receive
     * the same page count, and page changes move the indicator.
     */
    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView dividerImg = (ImageView) mExpression.findViewById(R.id.divider);
        // 隐藏分隔线
        dividerImg.setVisibility(View.INVISIBLE);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        int pageCount;

        // Dividing by 31.0 keeps the division fractional, so ceil rounds up. For example, 100 ids
        // give ceil(3.23) = 4 pages, while integer division would give 3 and drop the last partial
        // page.
        pageCount = (int) Math
                .ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length / 31.0);
        for (int i = 0; i < pageCount; i++) {
            GridView gridview = (GridView) LayoutInflater.from(getContext())
                    .inflate(R.layout.expression_grid, null);
            ExpressionAdapter adapter = null;
            adapter = new ExpressionAdapter(getContext(),
                    SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i);

            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // A tapped smiley is inserted only while the editor has focus. Otherwise the
                    // tap is ignored.
                    if (contentEdit != null) {

                        if (contentEdit.isFocused()) {
                            onGridItemClick(contentEdit, position, MAX_CONTENT_COUNT);
                        }
                    }
                }
            });
            mScrollView.addView(gridview);
        }

        mScrollView.setPageCount(pageCount);
        indicator.setPageCount(pageCount,
                R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        mScrollView.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int which) {
                indicator.setCurrentPage(which, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    protected SmileyParser mSmileyParser;
    /**
     * Screen size is recorded at setup in initViews.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * Thumbnail cell size taken from photoZone in initViews. It is the fit-in target for cloud
     * photo thumbnails.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    protected SoftKeyInputHelper softKeyInputHelper;
    /**
     * Text limit shared by the overflow watcher and by smiley insertion in onGridItemClick.
     */
    protected int MAX_CONTENT_COUNT = 2000;

    /**
     * 保存回答
     */
    private boolean saveAnswer() {
        String content = null;
        if (contentEdit != null && contentEdit.getEditableText() != null) {
            content = contentEdit.getEditableText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (content.length() < MIN_CONTENT_COUNT) {
            return false;
        }
        Answer answer = new Answer();
        answer.setUid(BTEngine.singleton().getUserMgr().getUID());
        answer.setQid(questionId);

        // Always true at this point, because empty text already returned false above.
        if (!TextUtils.isEmpty(content)) {
            List<ContentData> datas = new ArrayList<ContentData>();
            ContentData data = new ContentData();
            data.setType(0);
            data.setData(content);
            datas.add(data);
            Gson gson = GsonUtil.createGson();
            if (photoItems != null && !photoItems.isEmpty()) {
                for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
                    if (item == null) continue;
                    data = new ContentData();
                    data.setType(1);
                    // Cloud items with neither fileData nor a url are skipped and produce no
                    // entry.
                    if (item.isCloud) {
                        if (item.fileData == null && TextUtils.isEmpty(item.url)) {
                            continue;
                        }
                        if (item.fileData != null) {
                            boolean isGif;
                            // Either of the two file type codes tested here marks the item as
                            // isGif.
                            isGif = (item.fileData.getFileType() != null && (item.fileData.getFileType() == 1004
                                    || item.fileData.getFileType() == 2001));
                            // Shared items, GIFs, or any item while the watermark is off reuse the
                            // hosted fileData unchanged. Only the remaining case builds a local
                            // entry so the watermark can be applied.
                            if (item.isShare || isGif || !watermarkOn) {
                                data.setData(gson.toJson(item.fileData));
                                data.setLocal(0);
                            } else {
                                boolean isLongImg = FileDataUtils.isLongImage(item.fileData);
                                String[] fitinImageUrl = null;
                                String srcPath = "";
                                String url = "";
                                // The default box is 1280x1280. Long images take their own
                                // dimensions where known and request a fit-in URL with a 0x0 box.
                                // For example, a long 750x5000 image records 750 and 5000, while
                                // others are boxed to 1280.
                                int width = 1280;
                                int height = 1280;
                                if (isLongImg) {
                                    if (item.fileData.getWidth() != null) {
                                        width = item.fileData.getWidth();
                                    }
                                    if (item.fileData.getHeight() != null) {
                                        height = item.fileData.getHeight();
                                    }
                                    fitinImageUrl = ImageUrlUtil.getFitinImageUrl(item.fileData,
                                            0, 0, false);
                                } else {
                                    fitinImageUrl = ImageUrlUtil.getFitinImageUrl(item.fileData,
                                            1280, 1280, false);
                                }
                                // Element 0 is used as the cloud URL and element 1 as the source
                                // path. When the helper returns null, both stay as empty strings.
                                if (fitinImageUrl != null) {
                                    url = fitinImageUrl[0];
                                    srcPath = fitinImageUrl[1];
                                }
                                LocalFileData localFileData;
                                localFileData = new LocalFileData();
                                String fileType = BTFileUtils.getFileType(srcPath);
                                localFileData.setNeedwatermark(watermarkOn);
                                localFileData.setFileType(BTEngine.singleton()
                                        .getConfig()
                                        .getFileTypeByExt(fileType));
                                localFileData.setSrcFilePath(srcPath);
                                localFileData.setCloudUrl(url);
                                localFileData.setFarm("forum");
                                localFileData.setWidth(width);
                                localFileData.setHeight(height);
                                // The original fileData JSON is kept inside the local entry next
                                // to the watermark settings.
                                localFileData.setOriFiledata(gson.toJson(item.fileData));
                                String local = gson.toJson(localFileData);
                                data.setData(local);
                                data.setLocal(1);
                            }
                        } else {
                            // A cloud item with a url but no fileData stores the bare url string.
                            data.setData(item.url);
                            data.setLocal(0);
                        }
                    } else {
                        if (TextUtils.isEmpty(item.path)) {
                            continue;
                        }
                        // Local photos are always uploaded as local entries. Shared items never
                        // take a watermark, and width and height are read from the file itself.
                        LocalFileData localFileData = new LocalFileData();
                        String fileType = BTFileUtils.getFileType(item.path);
                        localFileData.setNeedwatermark(item.isShare ? false : watermarkOn);
                        localFileData.setFileType(BTEngine.singleton()
                                .getConfig()
                                .getFileTypeByExt(fileType));
                        localFileData.setSrcFilePath(item.path);
                        localFileData.setFarm("forum");
                        int[] imageSize = BTBitmapUtils.getImageSize(item.path,
                                true);
                        localFileData.setWidth(imageSize[0]);
                        localFileData.setHeight(imageSize[1]);
                        data.setData(gson.toJson(localFileData));
                        data.setLocal(1);
                    }
                    datas.add(data);
                }
            }
            answer.setContentDatas(datas);
            // local 1 marks the whole answer as a pending local draft.
            answer.setCreateTime(new Date());
            answer.setLocal(1);
            UserData userData = BTEngine.singleton().getUserMgr()
                    .getMyUserData();
            // Baby birthday and type are copied from the user's profile only when that profile is
            // available.
            if (userData != null) {
                answer.setBabyBirthday(userData.getBabyBirthday());
                answer.setBabyType(userData.getBabyType());
            }
        }
        // Stores the shared question for the upload only when no row with its qid exists yet, so
        // repeated answers do not insert it twice.
        if (mQuestion != null && mQuestion.getQid() != null) {
            IdeaQuestionDao dao = IdeaQuestionDao.Instance();
            Question question = dao.queryQuestionWithUpload(mQuestion.getQid());
            if(question == null) {
                dao.insertQuestionWithUpload(mQuestion);
            }
        }
        uploadTaskId = BTEngine.singleton().getIdeaMgr().addIdeaAnswerToUploadTask(answer);
        return uploadTaskId >= 0;
    }

    /**
     * Shows the too-short tip and hides the keyboard only when the trimmed text is below
     * MIN_CONTENT_COUNT. Empty text counts as length 0.
     */
    private void showContentTooShortTip() {
        if (contentEdit != null && contentEdit.getEditableText() != null) {
            String content = contentEdit.getEditableText().toString().trim();
            if(content.length() < MIN_CONTENT_COUNT) {
                CommonUI.showTipInfo(getContext(), R.string.str_content_too_short);
                KeyBoardUtils.hideSoftKeyBoard(getContext(), contentEdit);
            }
        }
    }

    /**
     * Does nothing when the panel is already in the requested state. Showing first hides the
     * keyboard; hiding uses GONE, so the panel frees its space.
     */
    protected void setExpressionVisible(boolean show) {
        if (mExpression != null) {
            if (show) {
                if (mExpression.getVisibility() == View.INVISIBLE
                        || mExpression.getVisibility() == View.GONE) {
                    hideSoftKeyBoard(contentEdit);
                    mExpression.setVisibility(View.VISIBLE);
                }
            } else {
                if (mExpression.getVisibility() == View.VISIBLE) {
                    mExpression.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(getContext(), editText);
    }

    protected void showSoftKeyBoard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * Zero-pads the index to three digits: 7 gives "[img007]", 42 gives "[img042]" and 123 gives
     * "[img123]". Negative values and values of 1000 or more give "". onGridItemClick uses only
     * the length of getImgString(0), which is 8.
     */
    protected String getImgString(int which) {
        if (which >= 0 && which < 10) {
            return "[img00" + which + "]";
        } else if (which >= 10 && which < 100) {
            return "[img0" + which + "]";
        } else if (which >= 100 && which < 1000) {
            return "[img" + which + "]";
        } else {
            return "";
        }
    }


    /**
     * A tap on the page's delete cell removes one unit before the cursor. Any other tap inserts
     * the smiley's text at the cursor. Both paths compute the new text and cursor, check them
     * against any LengthFilter, and then re-render the text with smiley spans.
     */
    protected void onGridItemClick(EditText editText, int position, int maxCount) {
        if (editText == null) {
            return;
        }
        String name;
        int pageIndex = mScrollView.getCurScreen();
        int cursor;
        boolean delete = SmileyParser.isDelete(position, pageIndex,
                mScrollView.getPageCount());
        if (delete) {
            name = editText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // rLength is 8, the length of "[img000]".
            int rLength = getImgString(0).length();
            cursor = editText.getSelectionStart();
            // 如果光标在最前边,什么都不做
            if (cursor == 0) {
                return;
            }
            // 如果光标前边是小于rLength位字符,一直删除
            else if (cursor == 1) {
                // With the cursor after the first character, only the new string is computed here:
                // it drops the first character. The editor is updated later by setText.
                name = name.substring(cursor, name.length());
                cursor = cursor - 1;
            } else if (cursor > 1 && cursor < rLength) {
                // Utils.checkExpression reports the length of an expression ending at the cursor.
                // If there is one, the whole expression is deleted; otherwise a single character
                // is.
                int expressionLength = Utils.checkExpression(cursor, name);
                if (expressionLength > 0) {
                    int start = cursor - expressionLength;
                    int end = cursor;
                    // Editable.delete changes the editor in place; name then holds the resulting
                    // string for the span re-render below.
                    name = editText.getEditableText().delete(start, end)
                            .toString();
                    cursor = start;
                } else {
                    name = editText.getEditableText().delete(cursor - 1, cursor)
                            .toString();
                    cursor = cursor - 1;
                }
            }
            // 如果光标前边是大于rLength位字符,需要判断是否有图片标记
            else if (cursor >= rLength) {
                // Checks the 8 characters before the cursor for an image tag. For example, in
                // "hi[img012]" with the cursor at 10, substring(2,10) is "[img012]", which is
                // deleted, leaving the cursor at 2.
                String checkName = name.substring(cursor - rLength, cursor);
                if (!TextUtils.isEmpty(checkName) && checkName.startsWith("[img")
                        && checkName.endsWith("]")) {
                    name = editText.getEditableText()
                            .delete(cursor - rLength, cursor).toString();
                    cursor = cursor - rLength;
                } else {
                    int expressionLength = Utils.checkExpression(cursor, name);
                    if (expressionLength > 0) {
                        int start = cursor - expressionLength;
                        int end = cursor;
                        name = editText.getEditableText().delete(start, end)
                                .toString();
                        cursor = start;
                    } else {
                        name = editText.getEditableText()
                                .delete(cursor - 1, cursor).toString();
                        cursor = cursor - 1;
                    }
                }
            }
        } else {
            cursor = editText.getSelectionStart();
            // Uses the same 31-per-page layout as initSmiley. For example, page 1 and position 5
            // give id 1*31+5 = 36.
            int imgId = combineHash(pageIndex, position);

            String img = mSmileyParser.getText(imgId).toString();

            Map<String, String> arg = new HashMap<String, String>();
            arg.put("Result", img);
            Flurry.logEvent("Click Expression", arg);

            int len = (!TextUtils.isEmpty(img) ? img.length() : 0);
            // The limit is checked against the cursor, not the total length. For example, a cursor
            // at 1995 with a 6-character code gives 2001, which is at least 2000, so the smiley is
            // rejected with a tip.
            if (cursor + len >= maxCount) {
                CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
                return;
            }

            String old = editText.getText().toString();
            // A negative cursor (no selection) or a cursor at the end appends the smiley.
            // Otherwise it is spliced in at the cursor.
            if (cursor < 0 || cursor == old.length()) {
                name = old + img;
            } else {
                String form = old.substring(0, cursor);
                String last = old.substring(cursor, old.length());
                name = form + img + last;
            }
            if (TextUtils.isEmpty(name)) {
                return;
            }
            cursor = cursor + img.length();
        }
        // Reads the private mMax of the first LengthFilter through reflection and silently aborts
        // when the new cursor exceeds it. If the reflection fails, the error is printed and the
        // edit goes ahead as if there were no limit.
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    Class classType = filter.getClass();
                    try {
                        Field mMax = classType.getDeclaredField("mMax");
                        mMax.setAccessible(true);
                        if (cursor > mMax.getInt(filter)) {
                            return;
                        }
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
        // setText replaces the content, which also fires the overflow watcher. Errors from setting
        // the text or the selection are caught and printed, and an empty result clears the editor.
        CharSequence content = mSmileyParser.addSmileySpans(getContext(),
                name, false);
        if (content != null && !TextUtils.isEmpty(content.toString())) {
            try {
                editText.setText(content);
                editText.requestFocus();
                if (cursor >= 0) {
                    editText.setSelection(cursor);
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
     * Appends one local item for each non-empty path, creating the list on first use. No cap is
     * applied here. refreshPhotoList runs even when nothing was added.
     */
    private void addLocalPaths(ArrayList<String> pathList) {
        if (pathList == null) {
            return;
        }
        for (String temp : pathList) {
            if (TextUtils.isEmpty(temp)) {
                continue;
            }
            if (photoItems == null) {
                photoItems = new ArrayList<CommunityFixedThumbView.CommunityImgItem>();
            }
            CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
            item.isCloud = false;
            item.path = temp;
            photoItems.add(item);
        }
        refreshPhotoList();
    }

    /**
     * photoCount keeps its old value when photoItems is null. The grid shows only for a count
     * above 0. The watermark label appears and is forced on when any photo needs a watermark;
     * otherwise it is forced off and hidden.
     */
    private void refreshPhotoList() {
        if (photoZone == null) {
            return;
        }
        if (photoItems != null) {
            photoCount = photoItems.size();
        }
        photoZone.setItems(photoItems);
        photoZone.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
        // allPhotosGif returns true for an empty list, so the count check is what keeps an empty
        // grid from showing the label.
        if (photoCount > 0 && !allPhotosGif()) {
            watermarkView.setVisibility(View.VISIBLE);
            watermarkOn = true;
            updateWatermarkIcon();
        } else {
            watermarkOn = false;
            watermarkView.setVisibility(View.GONE);
        }
        // The tip shows only when there are photos and PhotoShopTipPop.canShowPop allows it. The
        // instance is reused across refreshes.
        if (photoCount > 0 && PhotoShopTipPop.canShowPop() ) {
            if (photoShopTip == null) {
                photoShopTip = new PhotoShopTipPop();
            }
            photoShopTip.show(getContext(), contentEdit);
        }
    }

    /**
     * Rebuilds photoItems in the order the viewer returned. Known strings reuse their existing
     * item. Unknown strings are first tried as FileData JSON (cloud) and otherwise taken as a
     * local path. A null or empty list clears the attachments. The caller must call
     * refreshPhotoList afterwards.
     */
    private void replacePhotos(ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            if (photoItems != null && !photoItems.isEmpty()) {
                photoItems.clear();
            }
            return;
        }
        ArrayList<CommunityFixedThumbView.CommunityImgItem> list = new ArrayList<>();
        for (String temp : pathList) {
            boolean newCloud = false;
            if (TextUtils.isEmpty(temp)) {
                continue;
            }
            CommunityFixedThumbView.CommunityImgItem item = findItemByPath(temp);
            if (item != null) {
                list.add(item);
            } else {
                try {
                    FileData fileData = FileDataUtils.createFileDataThrowEx(temp);
                    // Parsed data without a usable FileData or fit-in URL is skipped entirely.
                    // Only a thrown exception falls through to the local-path fallback below.
                    if (fileData == null) {
                        continue;
                    }
                    String[] fitUrl = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (fitUrl == null) {
                        continue;
                    }
                    item = new CommunityFixedThumbView.CommunityImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    // Uses element 1 of the fit-in result when that file exists on disk, otherwise
                    // element 4.
                    if (BTFileUtils.isFileExist(fitUrl[1])) {
                        item.path = fitUrl[1];
                    } else {
                        item.path = fitUrl[4];
                    }
                    list.add(item);
                    newCloud = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!newCloud) {
                    //non-cloud path
                    item = new CommunityFixedThumbView.CommunityImgItem();
                    item.isCloud = false;
                    item.path = temp;
                    list.add(item);
                }
            }
        }
        photoItems = list;
    }

    /**
     * Cloud items match either their serialized fileData (the form onThumbClick sends) or their
     * path. Local items match by path only. The first match wins, and null is returned for an
     * empty path or no list.
     */
    private CommunityFixedThumbView.CommunityImgItem findItemByPath(String path) {
        if (!TextUtils.isEmpty(path) && photoItems != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
                if (item == null) continue;
                if (item.isCloud) {
                    String filePath = GsonUtil.createGson().toJson(item.fileData);
                    if (path.equals(filePath) || path.equals(item.path)) {
                        return item;
                    }
                } else {
                    if (path.equals(item.path)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true when every non-null item is a GIF (judged by fileData or by path) or is shared,
     * and also for a null or empty list. So a single shared still image counts like a GIF here.
     */
    private boolean allPhotosGif() {
        if (photoItems != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : photoItems) {
                if (item == null) continue;
                if (FileDataUtils.isGIF(item.fileData) ||
                        FileDataUtils.isGIF(item.path) || item.isShare) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs only while the label is visible. Swaps the left drawable between the show and hide
     * icons to match watermarkOn.
     */
    private void updateWatermarkIcon() {
        if (watermarkView != null && watermarkView.getVisibility() == View.VISIBLE) {
            Drawable show = getResources().getDrawable(R.drawable.ic_watermark_show);
            Drawable hide = getResources().getDrawable(R.drawable.ic_watermark_hide);
            if (watermarkOn) {
                watermarkView.setCompoundDrawablesWithIntrinsicBounds(show, null, null, null);
            } else {
                watermarkView.setCompoundDrawablesWithIntrinsicBounds(hide, null, null, null);
            }
        }
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] ids, int[] sources,
                                  int[] angles, boolean orig, int picType) {
        addLocalPaths(paths);
    }

    @Override
    public void onSelectCloudPhotos(List<String> urls, ArrayList<String> codes) {
        if (urls != null && urls.size() > 0) {
            if (photoItems == null) {
                photoItems = new ArrayList<CommunityFixedThumbView.CommunityImgItem>();
            }
            for (String temp : urls) {
                try {
                    FileData fileData = FileDataUtils.createFileData(temp);
                    if (fileData == null) {
                        continue;
                    }
                    String[] fitUrl = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (fitUrl == null) {
                        continue;
                    }
                    CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    if (BTFileUtils.isFileExist(fitUrl[1])) {
                        item.path = fitUrl[1];
                    } else {
                        item.path = fitUrl[4];
                    }
                    photoItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshPhotoList();
        }
    }

    /**
     * 埋点
     */
    private void logParentingEvent(String action, String track, HashMap<String, String> map) {
        AliAnalytics.logParentingV3(getPageName(), action, track, map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip popup is dismissed so it does not outlive the fragment.
        dismissPopTip();
    }

    private void dismissPopTip() {
        if (photoShopTip != null) {
            photoShopTip.dismiss();
            photoShopTip = null;
        }
    }

    private int combineHash(int a, int b) {
        // The multiplier 31 matches the page size in initSmiley, so this maps a page and cell to a
        // running smiley index.
        return a * 31 + b;
    }

    private void showPhotoChooser() {
        // The list offers capture and gallery, and adds the cloud album only when getDefaultBabyId
        // finds a baby (a non-zero id). Each entry carries a type code that the click switch
        // dispatches on.
        int length = 2;
        final long defBid = getDefaultBabyId();
        if (defBid != 0) {
            length = 3;
        }

        String[] chooseValues = new String[length];
        int[] types = new int[length];

        // With three entries, capture stays at index 0, the cloud album takes index 1 and the
        // gallery moves to the last slot.
        if(length == 3) {
            chooseValues[2] = getString(R.string.str_babyinfo_dialog_choose);
            chooseValues[1] = getString(R.string.album_for_baby);
            chooseValues[0] = getString(R.string.str_babyinfo_dialog_take);
            types[2] = 514;
            types[1] = 515;
            types[0] = 513;
            BTDialogV2.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(types)
                            .withValues(chooseValues)
                            .build(),
                    new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 514:
                                    // The remaining slot count is computed when the option is
                                    // clicked, not when the dialog opens.
                                    addPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case 513:
                                    addPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case 515:
                                    // Media-type filtering is switched off before the cloud album
                                    // picker opens for the default baby.
                                    addPhotoHelper.setAllMediaType(false);
                                    addPhotoHelper.selectPhotoFromCloudAlbum(
                                            defBid, MAX_PHOTO_COUNT - photoCount, false, true, true, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            chooseValues[1] = getString(R.string.str_babyinfo_dialog_choose);
            chooseValues[0] = getString(R.string.str_babyinfo_dialog_take);
            types[1] = 514;
            types[0] = 513;
            BTDialogV2.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(types)
                            .withValues(chooseValues)
                            .build(),
                    new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 514:
                                    addPhotoHelper.selectPhotoFromGallery(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                case 513:
                                    addPhotoHelper.selectPhotoFromCamera(MAX_PHOTO_COUNT - photoCount, true, 0, false, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 优先返回最近查看的宝宝，否则返回第一个亲密关系的宝宝，没有则返回0
     */
    private long getDefaultBabyId() {
        // The last viewed baby wins when Utils.closeRelative accepts it. Otherwise the first
        // accepted baby with a non-null id in list order is returned, and 0 means none was found,
        // which drops the cloud album option in showPhotoChooser.
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        long lastViewBaby = BTEngine.singleton().getConfig().getLastViewBaby();
        if (Utils.closeRelative(babyMgr.getBaby(lastViewBaby))) {
            return lastViewBaby;
        }
        long bid = 0L;
        List<BabyData> babyList = babyMgr.getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby != null && baby.getBID() != null && Utils.closeRelative(baby)) {
                    return baby.getBID();
                }
            }
        }
        return bid;
    }
}
