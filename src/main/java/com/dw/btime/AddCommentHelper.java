/*
 * Drives the comment bar, emoji panel, quick-reaction operation bar and share bar that sit over an
 * activity page, for either a baby activity or a lit-class activity as chosen by fromLitClass.
 * Views are looked up from a parent view, either in the parent-view constructor or in setUpParent,
 * so the other constructors need setUpParent before any bar is used. Callers set ids, page flags
 * and the activity objects through setters, and every bar reads that shared state; replyActId
 * matters most, since both comment submission and the IM share use it. Results leave through
 * AddCommentHelperListener, the single-draft box in Config, and the SNS agency.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.parentassist.ParentAstBabyList;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnItemClickListener so that every emoji grid page built in initExpression reports
 * taps here, and they are routed on to onExpressionSelected together with the current page index.
 */
public class AddCommentHelper implements AdapterView.OnItemClickListener {
    private BaseActivity activity;
    private AddCommentHelperListener listener;
    private View parentView;

    private View operBar;
    private View operBg;
    private ImageButton amazeBtn;
    private ImageButton lolBtn;
    private ImageButton happyBtn;
    private ImageButton budBtn;
    private ImageButton likeBtn;
    private ImageButton shareBtn;
    private TextView commentTv;
    private TextView editTv;
    private ImageView commentHideIv;

    private View commentBar;
    private View commentBg;
    private EditText commentEt;
    private View sendBtn;

    private View expressionBar;
    private ScrollLayout expressionScroll;
    private ImageView keyboardIv;
    private SmileyParser smileyParser;

    private QbbShareBar shareBar;

    /**
     * Screen height minus the parent view's height, recomputed on each global layout that
     * setUpParent registers. A value of 100 px or less is read everywhere as the soft keyboard
     * being closed. With the parent-view constructor no listener is added, so it stays 0 and the
     * keyboard always counts as closed.
     */
    private int keyboardHeight = 0;
    /**
     * Whether the emoji panel is wanted. It can be true while the panel is still hidden: the
     * keyboard icon sets it after hiding the keyboard, and the layout listener then opens the
     * panel once the keyboard height drops.
     */
    private boolean expressionVisible = false;

    /**
     * Class id and baby id used to look up the class name or baby profile when share text is
     * built, and to generate fallback detail URLs in shareToIm.
     */
    private long curCid;
    private long curBid;
    /**
     * Reply state. replyTo and replyCid name the owner and comment being answered and are 0 for a
     * top-level comment. replyActId is the activity that a comment, edit or IM share is about, and
     * replyName feeds the hint. submitComment passes replyActId, replyTo and replyName to the
     * listener as they stand.
     */
    private long replyTo;
    private long replyCid;
    private String replyName;
    private com.dw.btime.dto.activity.Activity babyActivity;
    private Activity litActivity;
    /**
     * Only stored and returned through isCreating and setCreating; nothing in this class reads it.
     */
    private boolean creating = false;
    private long replyActId;
    /**
     * One animation object shared by all five reaction buttons and the share button. Each click
     * installs its own listener before starting it, so the end action always belongs to the button
     * pressed last. It stays null when loading fails.
     */
    private Animation disappearAnim;
    private int searchViewH;
    /**
     * Passed through unchanged to the comment-delete calls in showCommentOper and
     * showLitCommentOper.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Page flags. timeline, dynamic and litZone decide whether setCommentBarVisible also shows and
     * hides the comment bar itself, and whether a tap on the dimmed background keeps a draft.
     * fromLitClass picks litActivity or babyActivity in every share, edit and local check.
     */
    private boolean fromLitClass = false;
    private boolean fromPregnant;
    private boolean fullScreen;
    private boolean timeline;
    private boolean litZone;
    private boolean dynamic;
    /**
     * When true, the edit entry on the operation bar stays hidden even for an editable baby
     * activity.
     */
    private boolean moduleSkip;
    private ImageView operArrow;

    /**
     * imageUrl is the QQ share thumbnail, with a fixed icon used when it is null. imImageUrl is
     * sent with IM shares. imagePath is the local image passed to shareToWx and shareToWeibo
     * messages.
     */
    private String imageUrl;
    private String imImageUrl;
    private String imagePath;

    /**
     * The only message code the handler below reacts to. setCommentBarVisible posts it with a 100
     * ms delay when the bar is hidden.
     */
    private static final int MSG_SET_MAIN_BOTTOM_BAR_VISIBLE_IF_NEEDED = 9;

    /**
     * Runs the delayed restore of the main bottom bar. onDestroy clears its queue and sets it to
     * null, and after that setCommentBarVisible calls the listener directly instead.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            switch (msg.what) {
                case MSG_SET_MAIN_BOTTOM_BAR_VISIBLE_IF_NEEDED:
                    setMainBottomBarVisible(true);
                    break;
            }
            return true;
        }
    });

    /**
     * Page name for share analytics. resolvePageName prefers it to the host activity's own page
     * name.
     */
    private String pageName;

    public void setPageName(String name) {
        this.pageName = name;
    }

    /**
     * Looks up every view at once from the given parent. The comment bar, operation bar and
     * expression panel each skip their wiring when their root view is not in the layout, which
     * leaves their fields null.
     */
    public AddCommentHelper(BaseActivity activity, View parentView) {
        this.activity = activity;
        this.parentView = parentView;
        initCommentBar();
        initShareBar();
        initOperBarButtons();
        initExpression();
    }

    /**
     * Sets no views. setUpParent must be called before the comment, operation, share or emoji
     * features are used, or their fields stay null and the public methods fall through their null
     * checks.
     */
    public AddCommentHelper(BaseActivity activity, boolean fullScreen) {
        this.activity = activity;
        this.fullScreen = fullScreen;
    }

    public AddCommentHelper(BaseActivity activity) {
        this(activity, false);
    }

    public void setAddCommentHelperListener(AddCommentHelperListener listener) {
        this.listener = listener;
    }

    public void updateImagePath(String path) {
        this.imagePath = path;
    }

    public void updateImageUrl(String url) {
        this.imageUrl = url;
    }

    public void updateImImageUrl(String url) {
        this.imImageUrl = url;
    }

    public void updateLitActivity(Activity litActi) {
        this.litActivity = litActi;
    }

    public void updateBabyActivity(com.dw.btime.dto.activity.Activity bAct) {
        this.babyActivity = bAct;
    }

    public boolean isCreating() {
        return creating;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    /**
     * Adds a global layout listener that tracks keyboard height, then looks up and wires all views
     * under the new parent. Each call registers one more listener on that parent.
     */
    public void setUpParent(View parentView) {
        this.parentView = parentView;
        this.parentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Height taken by the keyboard. For example, a 1920 px screen with a 1900
                        // px parent gives 20 and counts as closed, while a 1100 px parent gives
                        // 820 and counts as open.
                        keyboardHeight = ScreenUtils
                                .getScreenHeight(activity)
                                - AddCommentHelper.this.parentView.getHeight();
                        // Completes the keyboard-to-emoji switch started by the keyboard icon:
                        // once the keyboard has closed and the panel is still wanted, it is shown.
                        // setExpressionVisible does nothing to a panel that is already visible, so
                        // later layouts only refresh the icon.
                        if (keyboardHeight <= 100 && expressionVisible) {
                            setExpressionVisible(true);
                        }
                    }
                });
        initCommentBar();
        initShareBar();
        initOperBarButtons();
        initExpression();
    }

    /**
     * Extra height subtracted from the operation bar's top margin in showOperBar.
     */
    public void setSearchViewH(int searchViewH) {
        this.searchViewH = searchViewH;
    }

    public long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(long replyTo) {
        this.replyTo = replyTo;
    }

    public long getReplyActId() {
        return replyActId;
    }

    public void setReplyActId(long replyActId) {
        this.replyActId = replyActId;
    }

    public long getReplyCid() {
        return replyCid;
    }

    public void setReplyCid(long replyCid) {
        this.replyCid = replyCid;
    }

    public void setCurCid(long cid) {
        this.curCid = cid;
    }

    public void setCurBid(long curBid) {
        this.curBid = curBid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setFromLitClass(boolean fromLitClass) {
        this.fromLitClass = fromLitClass;
    }

    public boolean isFromPregnant() {
        return fromPregnant;
    }

    public void setFromPregnant(boolean isFromPregnant) {
        this.fromPregnant = isFromPregnant;
    }

    public void setTimeline(boolean timeline) {
        this.timeline = timeline;
    }

    public void setLitZone(boolean litZone) {
        this.litZone = litZone;
    }

    public void setDynamic(boolean isDynamic) {
        this.dynamic = isDynamic;
    }

    public void setModuleSkip(boolean value) {
        this.moduleSkip = value;
    }

    public EditText getCommentEt() {
        return commentEt;
    }

    public View getCommentBar() {
        return commentBar;
    }

    /**
     * Drops the listener first, so late callbacks such as a reaction animation ending after
     * destruction reach no one. It then releases the share bar, the weibo share handler and any
     * queued bottom-bar message.
     */
    public void onDestroy() {

        listener = null;

        if (shareBar != null) {
            shareBar.setOnShareBarListener(null);
            shareBar.unInit();
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(activity);
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    /**
     * Recreates the weibo share handler when none is held, for example after onDestroy released
     * it.
     */
    public void onResume() {
        AgencySNS agencySns = BTEngine.singleton().getAgencySNS();
        if (agencySns.getWbShareHandler() == null) {
            agencySns.initWbShareHandler(activity);
        }
    }

    /**
     * Forwards activity results to the weibo SSO handler and to the Tencent SDK listener when each
     * exists, so a login started from a share can finish. It only takes effect when called from
     * the host's onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS()
                .getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            Tencent.onActivityResultData(
                    requestCode,
                    resultCode,
                    data,
                    BTEngine.singleton().getAgencySNS()
                            .getTencentUiListener());
        }
    }

    /**
     * Consumes the back key only to close an open share bar. It returns false in every other case,
     * so the caller keeps its normal back handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && shareBar != null
                && shareBar.isShareBarShow()) {
            shareBar.hideShareBar();
            return true;
        }
        return false;
    }

    public void hideSoftKeyBoard() {
        KeyBoardUtils.hideSoftKeyBoard(commentEt);
    }

    /**
     * 需要弹出键盘需要主动调用此方法
     */
    public void showSoftKeyBoard() {
        // Focus is requested before the keyboard is shown, so the keyboard opens for commentEt.
        if (commentEt != null) {
            commentEt.requestFocus();
        }
        KeyBoardUtils.showSoftKeyBoard(commentEt);
    }

    /**
     * Returns the send button as {x, y, width, height} in screen pixels, for example {900, 1700,
     * 120, 80}. It returns null before the comment bar is bound.
     */
    public int[] getSendConfig() {
        if (sendBtn == null) {
            return null;
        }
        int[] location = new int[4];
        int[] send_location = new int[2];
        sendBtn.getLocationOnScreen(send_location);
        location[0] = send_location[0];
        location[1] = send_location[1];
        location[2] = sendBtn.getWidth();
        location[3] = sendBtn.getHeight();
        return location;
    }

    /**
     * Binds the comment bar. Without a comment_bar view it returns early and leaves commentEt,
     * sendBtn and keyboardIv null, which is why the public methods check them. If the bar exists,
     * send, the keyboard icon and the edit field are assumed to exist too.
     */
    private void initCommentBar() {
        commentBar = parentView.findViewById(R.id.comment_bar);
        if (commentBar == null)
            return;

        commentBg = parentView.findViewById(R.id.comment_bg);
        sendBtn = commentBar.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        keyboardIv = (ImageView) commentBar.findViewById(R.id.iv_keyboard);
        // Toggles between keyboard and emoji panel. With the panel showing, it closes the panel
        // and raises the keyboard. Otherwise a closed keyboard lets the panel open at once, while
        // an open one is hidden first and only the flag is set. The layout listener then opens the
        // panel after the keyboard is gone, so the two never show together.
        keyboardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expressionVisible) {
                    setExpressionVisible(false);
                    showSoftKeyBoard();
                } else {
                    if (keyboardHeight <= 100) {
                        setExpressionVisible(true);
                    } else {
                        hideSoftKeyBoard();
                    }
                    expressionVisible = true;
                }
            }
        });

        commentEt = (EditText) commentBar.findViewById(R.id.comment);
        commentEt.setHint(R.string.input_comment);
        // The cursor starts hidden, and onKeyboardHidden hides it again; making it visible is left
        // to the listener hook notifyCommentEtCursorVisible.
        setEditCursorVisible(false);
        // An empty field starts with send disabled, the same state afterTextChanged keeps from
        // then on.
        if (TextUtils.isEmpty(commentEt.getText().toString())) {
            sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
            sendBtn.setEnabled(false);
        }
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Caps the text at 140 characters. Utils.afterBeyondMaxText trims the overflow
                // using the cursor position, the result is re-rendered with smiley spans, the
                // cursor moves to the end and a tip is shown. setText runs this watcher again with
                // the shorter text.
                if (s.length() > 140) {
                    String trimmedText = Utils.afterBeyondMaxText(
                            commentEt.getSelectionStart(),
                            140, s.toString());
                    commentEt.setText(SmileyParser.getInstance()
                            .addSmileySpans(activity, trimmedText, false));
                    commentEt.setSelection(trimmedText.length());
                    CommonUI.showTipInfo(activity,
                            R.string.str_comment_text_count_limit);
                }
                // Enables send only for non-empty text, so the button cannot submit an empty
                // comment.
                if (TextUtils.isEmpty(s)) {
                    sendBtn.setBackgroundResource(R.drawable.comment_send_empty_bg);
                    sendBtn.setEnabled(false);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.comment_send_bg);
                    sendBtn.setEnabled(true);
                }
            }
        });

        commentEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the field takes over from the emoji panel: the listener is told,
                // the panel closes, the bar shows and the keyboard opens. Returning false lets the
                // EditText still handle the touch and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                    if (id == R.id.comment) {
                        notifyCommentEtTouch();
                        setExpressionVisible(false);
                        setCommentBarVisible(true);
                        showSoftKeyBoard();
                    }
                }
                return false;
            }
        });
        if (commentBg != null) {
            commentBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap outside closes the keyboard and the panel. On plain pages only the
                    // background hides. On timeline, dynamic and lit-zone pages the bar hides too,
                    // and any typed text is saved as the draft for replyActId. The touch is
                    // consumed so it does not reach the page underneath.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hideSoftKeyBoard();
                        setExpressionVisible(false);
                        if (!timeline && !dynamic && !litZone) {
                            setCommentBarVisible(false);
                        } else {
                            hideCommentBarSaveComment(true, replyActId);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Acts only while the background is showing, or when the layout has none, so a repeated call
     * does nothing. The text is read after hiding, which is fine because hiding only resets the
     * hint. With needCheck, non-empty text is stored under id; without it the stored draft is
     * cleared.
     */
    public void hideCommentBarSaveComment(boolean needCheck, long id) {
        if (commentBg == null || commentBg.getVisibility() == View.VISIBLE) {
            setCommentBarVisible(false);
            if (needCheck) {
                String comment = commentEt.getText().toString();
                if (comment.length() > 0) {
                    saveComment(id, comment);
                }
            } else {
                resetSavedComment();
            }
        }
    }

    public void setEditCursorVisible(boolean visible) {
        if (commentEt != null) {
            if (visible) {
                commentEt.setCursorVisible(true);
            } else {
                commentEt.setCursorVisible(false);
            }
        }
    }

    /**
     * Shows or hides the comment background (and, on timeline, dynamic and
     * lit zone pages, the comment bar), toggling the main bottom bar in turn.
     */
    public void setCommentBarVisible(boolean visible) {
        if (commentBg != null) {
            if (visible) {
                BTViewUtils.setViewVisible(commentBg);
            } else {
                BTViewUtils.setViewGone(commentBg);
            }
        }
        if (timeline || dynamic || litZone) {
            if (commentBar != null) {
                if (visible) {
                    // A bar shown from hidden starts with an empty field. Any draft therefore has
                    // to be restored after this call, which is the order
                    // showCommentBarRestoreComment uses.
                    if (commentBar.getVisibility() == View.INVISIBLE || commentBar.getVisibility() == View.GONE) {
                        if (commentEt != null) {
                            commentEt.setText("");
                        }
                        BTViewUtils.setViewVisible(commentBar);
                        notifyCommentEtCursorVisible();
                    }
                } else {
                    // Hiding restores the default hint, which reply mode may have replaced with
                    // the replied-to user's name.
                    if (commentBar.getVisibility() == View.VISIBLE) {
                        if (commentEt != null) {
                            commentEt.setHint(R.string.input_comment);
                        }
                        BTViewUtils.setViewGone(commentBar);
                    }
                }
            }
        }

        // Opening the comment bar hides the main bottom bar at once. Closing it brings the bottom
        // bar back through the handler after 100 ms, or immediately once onDestroy has removed the
        // handler.
        if (visible) {
            setMainBottomBarVisible(false);
        } else {
            if (handler != null) {
                BTMessage msg = handler.obtainMessage(MSG_SET_MAIN_BOTTOM_BAR_VISIBLE_IF_NEEDED);
                handler.sendMessageDelayed(msg, 100L);
            } else {
                setMainBottomBarVisible(true);
            }
        }
    }

    /**
     * Maps share-bar choice codes to targets: 4 goes to shareToWeibo, 0 and 1 to shareToWx with
     * that scene, 2 and 3 to shareToQq, 10 to shareToIm and 11 to shareToBabyList. Any other code
     * does nothing.
     */
    private void initShareBar() {
        shareBar = new QbbShareBar(activity, 2);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onShare(int type) {
                if (type == 4) {
                    shareToWeibo();
                } else if (type == 0) {
                    shareToWx(0);
                } else if (type == 1) {
                    shareToWx(1);
                } else if (type == 2) {
                    shareToQq(2);
                } else if (type == 3) {
                    shareToQq(3);
                } else if (type == 10) {
                    shareToIm();
                } else if (type == 11) {
                    shareToBabyList();
                }
            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Logs the share under the timeline type with the tracking info of whichever activity is set,
     * babyActivity first. It then opens the baby list for a result with request code 186 and a
     * flag marking it as an activity share.
     */
    private void shareToBabyList() {
        if (activity != null) {
            String logTrackerInfo = null;
            if (babyActivity != null) {
                logTrackerInfo = babyActivity.getLogTrackInfo();
            } else if (litActivity != null) {
                logTrackerInfo = litActivity.getLogTrackInfo();
            }
            logShare(logTrackerInfo, "Sns_Type_Timeline");

            Intent intent = new Intent(activity, ParentAstBabyList.class);
            intent.putExtra("from_activity_share", true);
            activity.startActivityForResult(intent, 186);
        }
    }

    /**
     * The lit branch bases text on item types. The first of types 7, 4 and 3 present picks a title
     * string holding the class name and a default description. The activity's own description
     * replaces that default when non-empty, and for type 3 the generated content from
     * Utils.getLitPraiseContent is tried before both.
     */
    private void shareToQq(int type) {
        if (fromLitClass) {
            if (litActivity != null) {
                String logTrackerInfo = litActivity.getLogTrackInfo();

                boolean hasLitActiHomework = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 7) > 0;
                boolean hasLitActiNotice = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 4) > 0;
                boolean hasLitActiPraise = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 3) > 0;

                String litClassName = "";
                LitClass litClass = BTEngine.singleton().getLitClassMgr()
                        .getLitClass(curCid);
                if (litClass != null) {
                    litClassName = litClass.getName();
                }

                String title = "";
                String desc = "";
                if (hasLitActiHomework) {
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_homework);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_homework,
                            litClassName);
                } else if (hasLitActiNotice) {
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_notice);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_notice,
                            litClassName);
                } else if (hasLitActiPraise) {
                    desc = Utils.getLitPraiseContent(activity, litActivity);
                    if (TextUtils.isEmpty(desc)) {
                        desc = litActivity.getDes();
                    }
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_praise);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_praise,
                            litClassName);
                } else {
                    // With none of those types, the title is the class name plus a fixed suffix,
                    // and the description falls back to a format string holding the class name.
                    title = litClassName
                            + activity.getResources().getString(
                            R.string.str_title_bar_title_addnew1);
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_share_activity_des_format,
                                litClassName);
                    }
                }

                AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
                // Code 2 shares a link card whose thumbnail is imageUrl or a fixed icon. Code 3
                // shares to Qzone with the activity's photo URL. The log records QQ for 2 and QQ
                // zone for any other code.
                if (type == 2) {
                    agencySNS.shareToQQ(activity, Utils.getLitActiUrl(litActivity),
                            title,
                            imageUrl == null ? "https://static.example/icons/qq_share_icon.png" : imageUrl,
                            desc, false, null, "activity");
                } else if (type == 3) {
                    agencySNS.shareToQzone(
                            activity,
                            title,
                            Utils.getLitActiUrl(litActivity),
                            desc,
                            Utils.getLitActPhotoUrl(litActivity),
                            null, false, "activity");
                }

                logShare(logTrackerInfo, type == 2 ? "Sns_Type_QQ" : "Sns_Type_QQ_Zone");
            }
        } else {
            // Baby branch. The title is the nickname, or a fixed string for a pregnancy baby, and
            // stays empty when curBid finds no baby.
            if (babyActivity != null) {
                String logTrackerInfo = babyActivity.getLogTrackInfo();
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(curBid);
                String title = "";
                if (baby != null) {
                    if (Utils.isPregnancy(baby)) {
                        title = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_sina_title_3);
                    } else {
                        title = baby.getNickName();
                    }
                }

                String des = "";
                // The description comes from the first that applies: a growth record, a pregnant
                // weight record, then the activity description. A type 7 item carrying
                // FirstTimeData wraps that description into the first-time format string together
                // with the item's own text.
                GrowthData growth = Utils.isSt(babyActivity);
                PregnantWeight preg = Utils.isPregSt(babyActivity);
                if (growth != null) {
                    des = Utils.getGrowthDes(activity, growth);
                } else if (preg != null) {
                    des = Utils.getPreGrowthDes(activity, preg);
                }else {
                    ActivityItem sItem = Utils.getActiItem(babyActivity.getItemList(), 7);
                    if (!TextUtils.isEmpty(babyActivity.getDes())) {
                        des = babyActivity.getDes();
                    }
                    if (sItem != null) {
                        String data = sItem.getData();
                        Gson gson = GsonUtil.createGson();
                        if (!TextUtils.isEmpty(data)) {
                            FirstTimeData ftData = gson.fromJson(data, FirstTimeData.class);
                            if (ftData != null) {
                                des = activity.getString(R.string.str_share_ft_content, ftData.getDes(), des);
                            }
                        }
                    }
                }

                String pref = "";

                // The prefix is a pregnancy time string from the activity time for a pregnancy
                // baby, or otherwise a tag from birthday and activity time. A non-empty prefix is
                // wrapped in its format string and followed by a space, so prefix T and
                // description D become the formatted T, a space, then D.
                if (Utils.isPregnancy(baby)) {
                    long bid = 0;
                    if (baby != null) {
                        bid = baby.getBID();
                    }
                    pref = Utils.getPregTimeString(activity, bid,
                            babyActivity.getActiTime());
                } else if(baby != null){
                    String tag = BTShareUtils.getShareTag(activity, baby.getBirthday(), babyActivity.getActiTime());
                    pref = tag;
                }

                if (!TextUtils.isEmpty(pref)) {
                    if (Utils.isPregnancy(baby)) {
                        pref = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_tag1,
                                        pref)
                                + " ";
                    } else {
                        pref = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_tag,
                                        pref)
                                + " ";
                    }
                }

                CharSequence shareContent = pref + des;
                // When both prefix and description are empty, a default string is sent instead, so
                // the share never goes out blank.
                if (TextUtils.isEmpty(shareContent)) {
                    if (Utils.isPregnancy(baby)) {
                        shareContent = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_sina_title_3);
                    } else {
                        shareContent = activity
                                .getString(R.string.str_share_sina_title_1);
                    }
                }
                AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
                if (type == 2) {
                    agencySNS.shareToQQ(activity, Utils.getActiUrl(babyActivity), title,
                            imageUrl == null ? "https://static.example/icons/qq_share_icon.png" : imageUrl,
                            shareContent.toString(), false, null, "activity");
                } else if (type == 3) {
                    agencySNS.shareToQzone(
                            activity,
                            title,
                            Utils.getActiUrl(babyActivity),
                            shareContent.toString(),
                            Utils.getActPhotoUrl(babyActivity),
                            null, false, "activity");
                }

                logShare(logTrackerInfo, type == 2 ? "Sns_Type_QQ" : "Sns_Type_QQ_Zone");
            }
        }
    }

    /**
     * The lit branch builds title and description exactly as shareToQq does. The message kind then
     * follows the media present, image first.
     */
    private void shareToWx(int scene) {
        if (fromLitClass) {
            if (litActivity != null) {
                String logTrackerInfo = litActivity.getLogTrackInfo();
                boolean hasLitActiHomework = Utils.getlitActiItemCount(litActivity.getItemList(), 7) > 0;
                boolean hasLitActiNotice = Utils.getlitActiItemCount(litActivity.getItemList(), 4) > 0;
                boolean hasLitActiPraise = Utils.getlitActiItemCount(litActivity.getItemList(), 3) > 0;

                String litClassName = "";
                LitClass litClass = BTEngine.singleton().getLitClassMgr()
                        .getLitClass(curCid);
                if (litClass != null) {
                    litClassName = litClass.getName();
                }

                String title = "";
                String desc = "";
                if (hasLitActiHomework) {
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_homework);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_homework,
                            litClassName);
                } else if (hasLitActiNotice) {
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_notice);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_notice,
                            litClassName);
                } else if (hasLitActiPraise) {
                    desc = Utils.getLitPraiseContent(activity, litActivity);
                    if (TextUtils.isEmpty(desc)) {
                        desc = litActivity.getDes();
                    }
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_praise);
                    }
                    title = activity.getResources().getString(
                            R.string.str_lit_class_share_title_praise,
                            litClassName);
                } else {
                    title = litClassName
                            + activity.getResources().getString(
                            R.string.str_title_bar_title_addnew1);
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        desc = litActivity.getDes();
                    } else {
                        desc = activity.getResources().getString(
                                R.string.str_lit_share_activity_des_format,
                                litClassName);
                    }
                }
                // Media item types 0, 1 and 2 are counted separately. The audio URL is fetched
                // only when there is audio, so musicDataUrl is empty otherwise.
                boolean hasLitActiImage = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 0) > 0;
                boolean hasLitActiVideo = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 1) > 0;
                boolean hasLitActiAudio = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 2) > 0;
                String musicDataUrl = hasLitActiAudio ? LitClassUtils.getAudioUrl(litActivity) : "";

                AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
                // Image gives a web page message that also flags audio and video. Without an
                // image, video gives a video message, then audio a music message with the first
                // audio URL, and anything else a text message.
                if (hasLitActiImage) {
                    String url = Utils.getLitActiUrl(litActivity);
                    agencySNS.sendActWebPageMessage(title, desc,
                            imagePath, url, hasLitActiAudio, hasLitActiVideo,
                            scene, "activity");
                } else if (hasLitActiVideo) {
                    String url = Utils.getLitActiUrl(litActivity);
                    agencySNS.sendActVideoMessage(title, desc,
                            imagePath, url, scene, "activity");
                } else if (hasLitActiAudio) {
                    String url = Utils.getLitActiUrl(litActivity);
                    agencySNS.sendActMusicMessage(title, desc, url,
                            musicDataUrl, null, scene, "activity");
                } else {
                    String url = Utils.getLitActiUrl(litActivity);
                    // For type 3 text shares the activity description is appended on a new line
                    // when it differs from the generated text, so generated P and description D
                    // become P, newline, D.
                    if (hasLitActiPraise && !TextUtils.equals(desc, litActivity.getDes())) {
                        desc = desc + "\n" + litActivity.getDes();
                    }
                    agencySNS.sendTextToWX(title, desc, url, scene, "activity");
                }
                logShare(logTrackerInfo, scene == 0 ? "Sns_Type_Wechat" : "Sns_Type_Wechat_Quan");
            }
        } else {
            if (babyActivity != null) {
                String logTrackerInfo = babyActivity.getLogTrackInfo();
                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(curBid);
                // Unlike shareToQq, this title adds a fixed suffix after the nickname.
                String title = "";
                if (baby != null) {
                    if (Utils.isPregnancy(baby)) {
                        title = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_sina_title_3);
                    } else {
                        title = baby.getNickName()
                                + activity
                                .getResources()
                                .getString(
                                        R.string.str_title_bar_title_addnew1);
                    }
                }

                String des = "";
                GrowthData growth = Utils.isSt(babyActivity);
                PregnantWeight preg = Utils.isPregSt(babyActivity);
                if (growth != null) {
                    des = Utils.getGrowthDes(activity, growth);
                } else if (preg != null) {
                    des = Utils.getPreGrowthDes(activity, preg);
                }else {
                    ActivityItem sItem = Utils.getActiItem(babyActivity.getItemList(), 7);
                    if (!TextUtils.isEmpty(babyActivity.getDes())) {
                        des = babyActivity.getDes();
                    }
                    if (sItem != null) {
                        String data = sItem.getData();
                        Gson gson = GsonUtil.createGson();
                        if (!TextUtils.isEmpty(data)) {
                            FirstTimeData ftData = gson.fromJson(data, FirstTimeData.class);
                            if (ftData != null) {
                                des = activity.getString(R.string.str_share_ft_content, ftData.getDes(), des);
                            }
                        }
                    }
                }

                String pref = "";

                if (Utils.isPregnancy(baby)) {
                    long bid = 0;
                    if (baby != null) {
                        bid = baby.getBID();
                    }
                    pref = Utils.getPregTimeString(activity, bid,
                            babyActivity.getActiTime());
                } else if(baby != null){
                    String tag = BTShareUtils.getShareTag(activity, baby.getBirthday(), babyActivity.getActiTime());
                    pref = tag;
                }

                if (!TextUtils.isEmpty(pref)) {
                    if (Utils.isPregnancy(baby)) {
                        pref = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_tag1,
                                        pref)
                                + " ";
                    } else {
                        pref = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_tag,
                                        pref)
                                + " ";
                    }
                }

                // Falls back first to the title and then to a default string, so even with no
                // baby, prefix or description a non-empty text is sent.
                CharSequence shareContent = pref + des;
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = title;
                }
                if (TextUtils.isEmpty(shareContent)) {
                    if (Utils.isPregnancy(baby)) {
                        shareContent = activity
                                .getResources()
                                .getString(
                                        R.string.str_share_sina_title_3);
                    } else {
                        shareContent = activity
                                .getString(R.string.str_share_sina_title_1);
                    }
                }

                // A type 1000 item changes the title and description only when the share goes out
                // as a video message, that is, with video and no image. The title then uses the
                // nickname when the baby is known.
                boolean isBBStroy = Utils.getActiItemCount(
                        babyActivity.getItemList(), 1000) > 0;

                boolean hasImage = Utils.getActiItemCount(
                        babyActivity.getItemList(), 0) > 0;
                boolean hasVideo = Utils.getActiItemCount(
                        babyActivity.getItemList(), 1) > 0;
                boolean hasAudio = Utils.getActiItemCount(
                        babyActivity.getItemList(), 2) > 0;
                String musicDataUrl = hasAudio ? getAudioUrl(babyActivity) : "";
                AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();

                if (hasImage) {
                    String url = Utils.getActiUrl(babyActivity);
                    agencySNS.sendActWebPageMessage(title,
                            shareContent.toString(), imagePath, url, hasAudio, hasVideo,
                            scene, "activity");
                } else if (hasVideo) {
                    String url = Utils.getActiUrl(babyActivity);
                    if(isBBStroy) {
                        String videoTitle = baby != null
                                ? activity.getString(R.string.bbstory_share_to_wx_title, baby.getNickName())
                                : title;
                        String videoDesc = activity.getString(R.string.bbstory_share_to_wx_des).toString();
                        agencySNS.sendActVideoMessage(videoTitle, videoDesc,
                                imagePath, url, scene, "activity");
                    } else {
                        agencySNS.sendActVideoMessage(title, shareContent.toString(),
                                imagePath, url, scene, "activity");
                    }
                } else if (hasAudio) {
                    String url = Utils.getActiUrl(babyActivity);
                    agencySNS.sendActMusicMessage(title,
                            shareContent.toString(), url, musicDataUrl, null, scene, "activity");
                } else {
                    String url = Utils.getActiUrl(babyActivity);
                    agencySNS.sendMessageToWX(title, shareContent.toString(), null, url, scene, "activity");
                }

                logShare(logTrackerInfo, scene == 0 ? "Sns_Type_Wechat" : "Sns_Type_Wechat_Quan");
            }
        }
    }

    /**
     * Returns the first URL from the file data of the first type 2 item. It returns null when the
     * activity, that item, its file data or the URL array is missing.
     */
    private String getAudioUrl(com.dw.btime.dto.activity.Activity babyActivity) {
        if(babyActivity != null) {
            ActivityItem activityItem = Utils.getActiItem(babyActivity.getItemList(), 2);
            if(activityItem != null) {
                FileData fileData = FileDataUtils.createFileData(activityItem.getData());
                if(fileData != null) {
                    String[] url =  ImageUrlUtil.getFileUrl(fileData);
                    if(url != null) {
                        return url[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Both branches capture the activity in a final local, so the async callback sends the
     * activity chosen at tap time even if the field changes meanwhile.
     */
    private void shareToWeibo() {
        if (fromLitClass) {
            if (litActivity != null) {
                final Activity litActi = litActivity;
                String logTrackerInfo = litActi.getLogTrackInfo();
                // With an image item, the image is fetched asynchronously and the post is sent
                // from the callback, which then closes the wait dialog on the main thread. The
                // dialog is opened right after the download starts. Without an image the post goes
                // out at once with null image data. The log call below runs straight away in both
                // cases.
                if (Utils.getLitActiItem(litActi.getItemList(), 0) != null) {
                    Utils.downloadLitImage(activity, litActi,
                            new AgencySNS.onPuzzleImageListener() {
                                @Override
                                public void onPuzzle(String url, Bitmap thumb) {
                                    BTEngine.singleton().getAgencySNS()
                                            .sendLitActiToSina(activity,
                                                    litActi,
                                                    imagePath, url, thumb, curCid, "activity");
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.hideWaitDialog();
                                        }
                                    });
                                }
                            });
                    activity.showWaitDialog();
                } else {
                    BTEngine.singleton().getAgencySNS()
                            .sendLitActiToSina(activity, litActi,
                                    imagePath, null, null, curCid, "activity");
                }
                logShare(logTrackerInfo, "Sns_Type_Weibo");
            }
        } else {
            if (babyActivity != null) {
                final com.dw.btime.dto.activity.Activity babyActi = babyActivity;
                String logTrackerInfo = babyActi.getLogTrackInfo();
                ActivityItem item = Utils.getActiItem(babyActi.getItemList(), 0);
                if (item != null) {
                    Utils.downloadImage(activity, babyActi,
                            new AgencySNS.onPuzzleImageListener() {
                                @Override
                                public void onPuzzle(String url, Bitmap thumb) {
                                    BTEngine.singleton().getAgencySNS()
                                            .sendActiToSina(activity,
                                                    babyActi,
                                                    imagePath, url, thumb,
                                                    curBid, "activity");
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.hideWaitDialog();
                                        }
                                    });
                                }
                            });
                    activity.showWaitDialog();
                } else {
                    BTEngine.singleton().getAgencySNS()
                            .sendActiToSina(activity, babyActi,
                                    imagePath, null, null,
                                    curBid, "activity");
                }
                logShare(logTrackerInfo, "Sns_Type_Weibo");
            }
        }
    }

    /**
     * Lit branch. The title comes from the first of item types 7, 4 and 3 present, or else from
     * the class-name format string. The same order later picks msgType 10, 8 or 9, with 2 for
     * none.
     */
    private void shareToIm() {
        if (fromLitClass) {
            if (litActivity != null) {
                String logTrackerInfo = litActivity.getLogTrackInfo();
                boolean hasLitActiHomework = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 7) > 0;
                boolean hasLitActiNotice = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 4) > 0;
                boolean hasLitActiPraise = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 3) > 0;

                String litClassName = "";
                LitClass litClass = BTEngine.singleton().getLitClassMgr()
                        .getLitClass(curCid);
                if (litClass != null) {
                    litClassName = litClass.getName();
                }

                String title;
                if (hasLitActiHomework) {
                    title = activity.getResources().getString(
                            R.string.str_lit_class_work);
                } else if (hasLitActiNotice) {
                    title = activity.getResources().getString(
                            R.string.str_lit_class_notice);
                } else if (hasLitActiPraise) {
                    title = activity.getResources().getString(
                            R.string.str_lit_class_praise);
                } else {
                    title = activity.getResources().getString(
                            R.string.str_im_share_activity_title_format,
                            litClassName);
                }
                // This local shadows the imageUrl field, so IM shares always use imImageUrl.
                String imageUrl = imImageUrl;
                String actiUrl = litActivity.getInnerUrl();
                String desc = litActivity.getDes();
                int msgType;
                if (hasLitActiHomework) {
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_homework);
                    }
                    msgType = 10;
                } else if (hasLitActiNotice) {
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_notice);
                    }
                    msgType = 8;
                } else if (hasLitActiPraise) {
                    desc = Utils.getLitPraiseContent(activity, litActivity);
                    if (TextUtils.isEmpty(desc)) {
                        desc = litActivity.getDes();
                    }
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(
                                R.string.str_lit_class_share_des_praise);
                    }
                    msgType = 9;
                } else {
                    msgType = 2;
                }
                boolean hasLitActiImage = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 0) > 0;
                boolean hasLitActiVideo = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 1) > 0;
                boolean hasLitActiAudio = Utils.getlitActiItemCount(
                        litActivity.getItemList(), 2) > 0;
                // Sub-content type follows the media: audio gives 1, or 3 when an image is present
                // too. Otherwise video gives 4, image 2 and none 0. Each media case also fills an
                // empty description with a matching default string.
                int actiMsgSubContentType;
                if (hasLitActiAudio) {
                    actiMsgSubContentType = 1;
                    if (hasLitActiImage) {
                        actiMsgSubContentType = 3;
                    }
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(
                                        R.string.str_im_share_audio_des);
                    }
                } else if (hasLitActiVideo) {
                    actiMsgSubContentType = 4;
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(
                                        R.string.str_im_share_video_des);
                    }
                } else if (hasLitActiImage) {
                    actiMsgSubContentType = 2;
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(
                                        R.string.str_im_share_image_des);
                    }
                } else {
                    actiMsgSubContentType = 0;
                }
                // Uses the activity's inner URL, or builds a detail URL from curCid, replyActId,
                // the secret and the type 4 flag when that is empty. replyActId must still be set
                // at this point, which is why the share button hides the operation bar without
                // clearing it.
                String actiUrlAll = TextUtils.isEmpty(actiUrl) ? Utils.generateLitActivityDetailQbb6Url(curCid, replyActId, litActivity.getSecret(), hasLitActiNotice) : actiUrl;
                BTShareUtils.shareToIM(activity, title, imageUrl, desc, actiUrlAll, msgType, actiMsgSubContentType, null, "activity");
                logShare(logTrackerInfo, "Sns_Type_IM");
            }
        } else {
            if (babyActivity != null) {
                String logTrackerInfo = babyActivity.getLogTrackInfo();
                String title = "";
                String desc = "";

                BabyData baby = BTEngine.singleton().getBabyMgr()
                        .getBaby(curBid);
                if (baby != null) {
                    if (Utils.isPregnancy(baby)) {
                        title = activity
                                .getResources()
                                .getString(
                                        R.string.str_im_share_activity_title);
                    } else {
                        title = activity
                                .getResources()
                                .getString(
                                        R.string.str_im_share_activity_title_format,
                                        baby.getNickName());
                    }
                }
                // For a growth record, the growth text goes into pref, which is passed to
                // shareToIM as its second-to-last argument, and the description becomes a fixed
                // growth string. Otherwise the description is built with the first-time wrapping
                // used by the other share methods.
                String pref = "";
                GrowthData growth = Utils.isSt(babyActivity);
                if (growth != null) {
                    pref = Utils.getGrowthDes(activity, growth);
                    desc = activity.getResources().getString(
                            R.string.str_im_share_growth_des);
                }else {
                    ActivityItem sItem = Utils.getActiItem(babyActivity.getItemList(), 7);
                    if (!TextUtils.isEmpty(babyActivity.getDes())) {
                        desc = babyActivity.getDes();
                    }
                    if (sItem != null) {
                        String data = sItem.getData();
                        Gson gson = GsonUtil.createGson();
                        if (!TextUtils.isEmpty(data)) {
                            FirstTimeData ftData = null;
                            // Parse errors are caught and printed here, which leaves the plain
                            // activity description in place.
                            try {
                                ftData = gson.fromJson(data, FirstTimeData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ftData != null) {
                                desc = activity.getString(R.string.str_share_ft_content, ftData.getDes(), desc);
                            }
                        }
                    }
                }

                String imageUrl = imImageUrl;
                String actiUrl = babyActivity.getInnerUrl();

                // Baby shares always use msgType 2. The sub-type follows the same media rules as
                // the lit branch.
                int msgType = 2;
                boolean isBBStroy = Utils.getActiItemCount(
                        babyActivity.getItemList(), 1000) > 0;

                boolean hasImage = Utils.getActiItemCount(
                        babyActivity.getItemList(), 0) > 0;
                boolean hasVideo = Utils.getActiItemCount(
                        babyActivity.getItemList(), 1) > 0;
                boolean hasAudio = Utils.getActiItemCount(
                        babyActivity.getItemList(), 2) > 0;
                int actiMsgSubContentType;
                if (hasAudio) {
                    actiMsgSubContentType = 1;
                    if (hasImage) {
                        actiMsgSubContentType = 3;
                    }
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(R.string.str_im_share_audio_des);
                    }
                } else if (hasVideo) {
                    actiMsgSubContentType = 4;
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(R.string.str_im_share_video_des);
                    }
                } else if (hasImage) {
                    actiMsgSubContentType = 2;
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity
                                .getResources()
                                .getString(R.string.str_im_share_image_des);
                    }
                } else {
                    // With no media, a growth record gives sub-type 5 instead of 0.
                    actiMsgSubContentType = growth == null ? 0 : 5;
                }
                String actiUrlAll = TextUtils.isEmpty(actiUrl) ? Utils.generateActivityDetailQbb6Url(curBid, replyActId, babyActivity.getSecret()) : actiUrl;
                // These overrides are applied last. A story item with a known baby replaces the
                // title. A pregnant weight record replaces the title and the description, with the
                // tagged pregnancy time put directly before the weight text, so tag G and text W
                // give G immediately followed by W; empty weight text gives a fixed string
                // instead.
                if (isBBStroy && baby != null) {
                    title = activity.getResources().getString(R.string.bbstory_text_title, baby.getNickName());
                }
                PregnantWeight preg = Utils.isPregSt(babyActivity);
                if (preg != null) {
                    title = activity.getResources().getString(R.string.str_share_sina_title_3);
                    String pregTime = Utils.getPregTimeString(activity, curBid, babyActivity.getActiTime());
                    String tagString = activity.getResources().getString(R.string.str_share_tag1, pregTime);
                    desc = Utils.getPreGrowthDes(activity, preg);
                    if (TextUtils.isEmpty(desc)) {
                        desc = activity.getResources().getString(R.string.str_share_sina_title_3);
                    } else {
                        if (!TextUtils.isEmpty(tagString)) {
                            desc = tagString + desc;
                        }
                    }
                }

                BTShareUtils.shareToIM(activity, title, imageUrl, desc,
                        actiUrlAll, msgType, actiMsgSubContentType, pref, "activity");
                logShare(logTrackerInfo, "Sns_Type_IM");
            }
        }
    }

    /**
     * Sends a video message for a given activity and local file path, outside the share bar, with
     * typeLogic used as the scene. It does nothing when the activity or its BID is missing, and
     * leaves the title empty when the baby has no nickname. Strings come from this.activity
     * because the parameter shadows the field.
     */
    public void shareBBStoryToWx(com.dw.btime.dto.activity.Activity activity, String path, int typeLogic) {
        if(activity == null || activity.getBID() == null) {
            return;
        }
        long babyId = activity.getBID();
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        String title = "";
        if(baby != null && !TextUtils.isEmpty(baby.getNickName())) {
            title = this.activity.getString(R.string.bbstory_share_to_wx_title, baby.getNickName());
        }
        String desc = this.activity.getString(R.string.bbstory_share_to_wx_des);
        BTEngine.singleton().getAgencySNS().sendActVideoMessage(
                title, desc, path, Utils.getActiUrl(activity), typeLogic, "activity");
    }

    /**
     * typeLogic 0 and 1 pick different string pairs and are also passed as the scene. For 1 both
     * strings need a nickname, and any other value sends an empty title and description.
     */
    public void shareBBStoryNewYearToWx(com.dw.btime.dto.activity.Activity activity, String path, int typeLogic) {
        if(activity == null || activity.getBID() == null) {
            return;
        }
        long babyId = activity.getBID();
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        String title = "";
        String desc = "";
        if (typeLogic == 0) {
            if(baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                title = this.activity.getString(R.string.bbstory_share_to_wx_title_new_year_1, baby.getNickName());
            }
            desc = this.activity.getString(R.string.bbstory_share_to_wx_des_new_year_1);
        } else if (typeLogic == 1) {
            if(baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                desc = this.activity.getString(R.string.bbstory_share_to_wx_friends_title, baby.getNickName());
                title = this.activity.getString(R.string.bbstory_share_to_wx_friends_des_new_year_1, baby.getNickName());
            }
        }

        BTEngine.singleton().getAgencySNS().sendActVideoMessage(
                title, desc, path, Utils.getActiUrl(activity), typeLogic, "activity");
    }

    /**
     * Actid of whichever activity fromLitClass selects, or 0 when that activity or its actid is
     * missing.
     */
    private long getActId() {
        long actId = 0;
        if (fromLitClass) {
            if (litActivity != null && litActivity.getActid() != null) {
                actId = litActivity.getActid();
            }
        } else {
            if (babyActivity != null && babyActivity.getActid() != null) {
                actId = babyActivity.getActid();
            }
        }
        return actId;
    }

    /**
     * Asks the listener to prepare the share URL for the current activity before the bar opens.
     * Which showShareBar variant is used depends on the page, checked in this order: timeline or
     * dynamic, lit zone, lit class, then plain baby pages.
     */
    public void showShareBar() {
        if (listener != null) {
            listener.initShareUrl(getActId());
        }
        if (shareBar != null && !shareBar.isShareBarShow()) {
            if (timeline || dynamic) {
                if (fromLitClass) {
                    shareBar.showShareBar(6);
                } else {
                    // Activities with a type 3 or type 8 item use variant 2. Otherwise
                    // Utils.getBabyRight decides: rights 0 and 1 get variant 6 and any other right
                    // gets 2. A missing activity or BID counts as right 2.
                    boolean isTask = babyActivity != null && (Utils.getActiItem(
                            babyActivity.getItemList(), 3) != null
                            || Utils.getActiItem(babyActivity.getItemList(), 8) != null);
                    if (isTask) {
                        shareBar.showShareBar(2);
                    } else {
                        int right;
                        if (babyActivity != null && babyActivity.getBID() != null) {
                            long bid = babyActivity.getBID();
                            BabyData baby = BTEngine.singleton()
                                    .getBabyMgr().getBaby(bid);
                            right = Utils.getBabyRight(baby);
                        } else {
                            right = 2;
                        }
                        if (right != 1 && right != 0) {
                            shareBar.showShareBar(2);
                        } else {
                            shareBar.showShareBar(6);
                        }
                    }
                }
            } else if (litZone) {
                shareBar.showShareBar(6);
            } else if (fromLitClass) {
                // Lit-class pages use the no-argument bar only inside LitClassWorkDetailActivity,
                // and variant 6 everywhere else.
                if (activity instanceof LitClassWorkDetailActivity) {
                    shareBar.showShareBar();
                } else {
                    shareBar.showShareBar(6);
                }
            } else {
                // Same rule as the timeline case, except that the no-argument bar replaces variant
                // 2 and the baby comes from curBid instead of the activity's BID.
                boolean isTask = babyActivity != null && (Utils.getActiItem(
                        babyActivity.getItemList(), 3) != null
                        || Utils.getActiItem(babyActivity.getItemList(), 8) != null);
                if (isTask) {
                    shareBar.showShareBar();
                } else {
                    BabyData baby = BTEngine.singleton()
                            .getBabyMgr().getBaby(curBid);
                    int right = Utils.getBabyRight(baby);
                    if (right != 1 && right != 0) {
                        shareBar.showShareBar();
                    } else {
                        shareBar.showShareBar(6);
                    }
                }
            }
        }
    }

    public void hideShareBar() {
        if (shareBar != null && shareBar.isShareBarShow()) {
            shareBar.hideShareBar();
        }
    }

    /**
     * Places the operation bar vertically beside the tapped row. The top margin centres the bar on
     * a reply row: y minus half the height difference, minus searchViewH, minus the status bar
     * unless fullScreen on Lollipop or later. For example, y 800, bar 120, row 80, searchViewH 0
     * and status bar 60 give 800 - 20 - 0 - 60 = 720.
     */
    public void showOperBar(long cid, long bid, int x, int y) {
        if (operBar != null) {
            int barHeight = activity.getResources().getDimensionPixelSize(
                    R.dimen.time_line_oper_bar_height);
            int replyH = activity.getResources().getDimensionPixelSize(
                    R.dimen.time_line_item_reply_height);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) operBar
                    .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = barHeight;
                layoutParams.topMargin = y - ((barHeight - replyH) / 2)
                        - searchViewH;
                if (fullScreen) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        layoutParams.topMargin -= ScreenUtils
                                .getStatusBarHeight(activity);
                    }
                } else {
                    layoutParams.topMargin -= ScreenUtils
                            .getStatusBarHeight(activity);
                }
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        barHeight);
                layoutParams.topMargin = y - ((barHeight - replyH) / 2)
                        - searchViewH;
                if (fullScreen) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        layoutParams.topMargin -= ScreenUtils
                                .getStatusBarHeight(activity);
                    }
                } else {
                    layoutParams.topMargin -= ScreenUtils
                            .getStatusBarHeight(activity);
                }
            }
            operBar.setLayoutParams(layoutParams);

            // The edit entry shows for lit activities when Utils.isLitActiEditable allows it. For
            // baby activities it shows only when the activity is neither edit-forbidden nor
            // unsupported, moduleSkip is off and Utils.isActiEditable is true. setEditTvVisible
            // swaps it with the comment icon.
            if (fromLitClass) {
                if (Utils.isLitActiEditable(cid, bid)) {
                    setEditTvVisible(true);
                } else {
                    setEditTvVisible(false);
                }
            } else {
                boolean isForbidEdit = BTActivityUtils
                        .isForbidActivityEdit(babyActivity);
                boolean isUnsupport = ActiListItem
                        .isUnSupportActivity(babyActivity);
                if (isUnsupport || isForbidEdit) {
                    setEditTvVisible(false);
                } else {
                    if (!moduleSkip && Utils.isActiEditable(babyActivity)) {
                        setEditTvVisible(true);
                    } else {
                        setEditTvVisible(false);
                    }
                }
            }

            setOperBarVisible(true, true);
        }
    }

    /**
     * Places the bar directly above y, for example 900 - 100 - 60 = 740 for bar height 100 and
     * status bar 60. The arrow sits at a sixth of the screen width minus the content padding, e.g.
     * 1080 / 6 = 180 minus that padding. The bar then opens with the dynamic-page entrance
     * animation.
     */
    public void showBabyDynamicOperBar(long cid, long bid, int x, int y) {
        if (operBar != null) {
            int barHeight = operBar.getResources().getDimensionPixelSize(
                    R.dimen.baby_dynamic_oper_bar_height);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) operBar
                    .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = barHeight;
                layoutParams.topMargin = y - barHeight - ScreenUtils.getStatusBarHeight(this.activity);
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        barHeight);
                layoutParams.topMargin = y - barHeight - ScreenUtils.getStatusBarHeight(this.activity);
            }
            operBar.setLayoutParams(layoutParams);

            if (fromLitClass) {
                if (Utils.isLitActiEditable(cid, bid)) {
                    setEditTvVisible(true);
                } else {
                    setEditTvVisible(false);
                }
            } else {
                boolean isForbidEdit = BTActivityUtils
                        .isForbidActivityEdit(babyActivity);
                boolean isUnsupport = ActiListItem
                        .isUnSupportActivity(babyActivity);
                if (isUnsupport || isForbidEdit) {
                    setEditTvVisible(false);
                } else {
                    if (!moduleSkip && Utils.isActiEditable(babyActivity)) {
                        setEditTvVisible(true);
                    } else {
                        setEditTvVisible(false);
                    }
                }
            }

            if (operArrow != null && this.activity != null) {
                int left = ScreenUtils.getScreenWidth(this.activity) / 6;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) operArrow
                        .getLayoutParams();
                if (lp != null) {
                    lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    lp.leftMargin = left
                            - this.activity
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.acti_content_left_padding);
                } else {
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = left
                            - this.activity
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.acti_content_left_padding);
                }
                operArrow.setLayoutParams(lp);
            }

            setOperBarVisible(true, true, true);
        }
    }

    /**
     * Binds the operation bar and returns before wiring anything when oper_bar is absent. Each
     * reaction button sends its code to the listener only after the shared disappear animation
     * ends: amaze 5, lol 3, happy 4, bud 1, like 2. It then hides the bar and clears replyActId.
     */
    private void initOperBarButtons() {
        operBar = parentView.findViewById(R.id.oper_bar);
        operBg = parentView.findViewById(R.id.oper_bg);
        if (operBar == null)
            return;

        amazeBtn = (ImageButton) operBar.findViewById(R.id.btn_amaze);
        lolBtn = (ImageButton) operBar.findViewById(R.id.btn_lol);
        happyBtn = (ImageButton) operBar.findViewById(R.id.btn_happy);
        budBtn = (ImageButton) operBar.findViewById(R.id.btn_bud);
        likeBtn = (ImageButton) operBar.findViewById(R.id.btn_like);
        shareBtn = (ImageButton) operBar.findViewById(R.id.btn_share);
        commentTv = (TextView) operBar.findViewById(R.id.tv_comment);
        editTv = (TextView) operBar.findViewById(R.id.tv_edit);
        commentHideIv = (ImageView) operBar.findViewById(R.id.iv_comment_hide);
        operArrow = (ImageView) operBar.findViewById(R.id.iv_oper_arrow);

        // A failed animation load is ignored. disappearAnim then stays null, and the reaction and
        // share buttons only fade the bar without acting.
        try {
            disappearAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_disappear_anim);
        } catch (Exception e) {
        }
        if (amazeBtn != null) {
            amazeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        addQuickLike(5);
                                        setOperBarVisible(false, true);
                                    }
                                });
                        amazeBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (lolBtn != null) {
            lolBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        addQuickLike(3);
                                        setOperBarVisible(false, true);
                                    }
                                });
                        lolBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (happyBtn != null) {
            happyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        addQuickLike(4);
                                        setOperBarVisible(false, true);
                                    }
                                });
                        happyBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (budBtn != null) {
            budBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        addQuickLike(1);
                                        setOperBarVisible(false, true);
                                    }
                                });
                        budBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (likeBtn != null) {
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        addQuickLike(2);
                                        setOperBarVisible(false, true);
                                    }
                                });
                        likeBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (shareBtn != null) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutOperBar();
                    if (disappearAnim != null) {
                        disappearAnim
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        // Hides the bar without clearing replyActId, which
                                        // shareToIm still needs. Local-only activities get a tip
                                        // instead of the share bar.
                                        setOperBarVisible(false, false);
                                        boolean local = isLocalActivity();
                                        if (local) {
                                            CommonUI.showTipInfo(
                                                    activity,
                                                    R.string.str_act_share_dis_tip);
                                        } else {
                                            showShareBar();
                                        }
                                    }
                                });
                        shareBtn.startAnimation(disappearAnim);
                    }
                }
            });
        }
        if (commentTv != null) {
            commentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the comment text and the comment icon start a top-level comment;
                    // setEditTvVisible shows at most one of them.
                    prepareNewComment();
                }
            });
        }
        if (commentHideIv != null) {
            commentHideIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareNewComment();
                }
            });
        }
        if (editTv != null) {
            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads replyActId before the bar is hidden, because hiding with reset set to
                    // true puts it back to 0.
                    editActivity(replyActId);
                    setOperBarVisible(false, true);
                }
            });
        }
        if (operBg != null) {
            // Any touch-down on the backdrop closes the bar and clears replyActId. The touch is
            // consumed so the page underneath does not react.
            operBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        setOperBarVisible(false, true);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * True only when the activity chosen by fromLitClass exists and its manager reports it as
     * local; such activities cannot be shared.
     */
    private boolean isLocalActivity() {
        boolean local = false;
        if (fromLitClass) {
            if (litActivity != null && LitClassMgr.isLocal(litActivity)) {
                local = true;
            }
        } else {
            if (babyActivity != null && ActivityMgr.isLocal(babyActivity)) {
                local = true;
            }
        }
        return local;
    }

    /**
     * Fades the bar from opaque to transparent over 300 ms after a 200 ms delay, alongside the
     * button's disappear animation. The bar's visibility itself is changed later by
     * setOperBarVisible.
     */
    private void fadeOutOperBar() {
        if (operBar != null) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setStartOffset(200);
            animation.setDuration(300);
            operBar.startAnimation(animation);
        }
    }

    /**
     * Switches to a top-level comment. It clears the reply target and name but keeps replyActId,
     * which submitComment sends. On timeline pages any draft for that activity is restored, and
     * the bar is then hidden without clearing replyActId.
     */
    private void prepareNewComment() {

        if (commentEt != null) {
            commentEt.setHint(R.string.input_comment);
            commentEt.requestFocus();
        }
        replyName = null;
        clearReplyTo();
        showSoftKeyBoard();
        if (timeline) {
            showCommentBarRestoreComment(replyActId);
        } else {
            setCommentBarVisible(true);
        }
        setOperBarVisible(false, false);
    }

    /**
     * Order matters here: showing a hidden bar empties the field, so the draft is restored
     * afterwards.
     */
    public void showCommentBarRestoreComment(long actId) {
        setCommentBarVisible(true);
        restoreComment(actId);
    }

    /**
     *
     * @param actId the ActivityId which is expected to restore comment.
     */
    public void restoreComment(long actId) {
        // Restores only when the draft box holds this activity id, and clears the box otherwise.
        // The cursor is moved to the end of the restored text.
        Config config = BTEngine.singleton().getConfig();
        long cacheActId = config.getLastCommentActIdFromDraftBox();
        if (cacheActId == actId) {
            String cmt = config.getLastCommentContentFromDraftBox();
            // A matching id with no stored text leaves the field as it is.
            if (cmt == null) {
                return;
            }
            CharSequence content = SmileyParser.getInstance().addSmileySpans(
                    activity, cmt, false);
            commentEt.setText(content);

            CharSequence text = commentEt.getText();
            if (text != null && text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        } else {
            resetSavedComment();
        }
    }

    /**
     * Writes id 0 and null text, the same empty state tested here, so an already cleared box is
     * not written again.
     */
    public void resetSavedComment() {
        Config config = BTEngine.singleton().getConfig();
        long cacheActId = config.getLastCommentActIdFromDraftBox();
        if (0L != cacheActId) { // if a record has existed, reset it.
            saveComment(0L, null);
        }
    }

    /**
     *
     * @param actId the ActivityId which is expected to save.
     * @param cmt the comment text to keep in the draft box
     */
    public void saveComment(long actId, String cmt) {
        // Only one draft is kept, so saving for one activity replaces the draft of any other.
        Config config = BTEngine.singleton().getConfig();
        config.saveLastCommentActIdToDraftBox(actId);
        config.saveLastCommentContentToDraftBox(cmt);
    }

    /**
     * Plays the bar's entrance animation together with one separately loaded animation per
     * reaction button, loaded again on every show.
     */
    private void startOperBarShowAnim() {
        if (operBar != null) {
            Animation showAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_oper_bar_show_anim);
            operBar.startAnimation(showAnim);
        }
        if (lolBtn != null) {
            Animation lolAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_lol_anim);
            lolBtn.startAnimation(lolAnim);
        }
        if (happyBtn != null) {
            Animation happyAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_happy_anim);
            happyBtn.startAnimation(happyAnim);
        }
        if (budBtn != null) {
            Animation budAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_bud_anim);
            budBtn.startAnimation(budAnim);
        }
        if (likeBtn != null) {
            Animation likeAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_like_anim);
            likeBtn.startAnimation(likeAnim);
        }
        if (shareBtn != null) {
            Animation shareAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_share_anim);
            shareBtn.startAnimation(shareAnim);
        }
    }

    /**
     * Same as startOperBarShowAnim, except that the bar uses the dynamic-page entrance animation.
     */
    private void startBabyDynamicOperBarShowAnim() {
        if (operBar != null) {
            Animation showAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.baby_dynamic_oper_bar_show_animate);
            operBar.startAnimation(showAnim);
        }
        if (lolBtn != null) {
            Animation lolAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_lol_anim);
            lolBtn.startAnimation(lolAnim);
        }
        if (happyBtn != null) {
            Animation happyAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_happy_anim);
            happyBtn.startAnimation(happyAnim);
        }
        if (budBtn != null) {
            Animation budAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_bud_anim);
            budBtn.startAnimation(budAnim);
        }
        if (likeBtn != null) {
            Animation likeAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_like_anim);
            likeBtn.startAnimation(likeAnim);
        }
        if (shareBtn != null) {
            Animation shareAnim = AnimationUtils.loadAnimation(activity,
                    R.anim.timeline_share_anim);
            shareBtn.startAnimation(shareAnim);
        }
    }

    public void setOperBarVisible(boolean visible, boolean resetReplyActId) {
        setOperBarVisible(visible, resetReplyActId, false);
    }

    /**
     * Visibility is changed only when it actually differs, so entrance animations run only on a
     * real show. Every show from hidden also records in Config that the like bar has been clicked.
     * Hiding with resetReplyActId clears replyActId, so callers that still need the activity pass
     * false.
     */
    public void setOperBarVisible(boolean visible, boolean resetReplyActId, boolean isFromBabyDynamic) {
        if (operBg != null) {
            if (visible) {
                if (operBg.getVisibility() == View.GONE
                        || operBg.getVisibility() == View.INVISIBLE) {
                    Config config = BTEngine.singleton().getConfig();
                    boolean isClick = config.isLikeBarClicked();
                    if (!isClick) {
                        config.setIsLikeBarClicked(true);
                    }
                    operBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBg.getVisibility() == View.VISIBLE) {
                    operBg.setVisibility(View.GONE);
                }
            }
        }
        if (operBar != null) {
            if (visible) {
                if (operBar.getVisibility() == View.GONE
                        || operBar.getVisibility() == View.INVISIBLE) {
                    if (isFromBabyDynamic) {
                        startBabyDynamicOperBarShowAnim();
                    } else {
                        startOperBarShowAnim();
                    }
                    operBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (operBar.getVisibility() == View.VISIBLE) {
                    if (resetReplyActId) {
                        clearReplyActId();
                    }
                    operBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears only the reply owner and comment id. replyName and replyActId are reset separately by
     * their callers.
     */
    public void clearReplyTo() {
        replyTo = 0;
        replyCid = 0;
    }

    /**
     * Called only when the operation bar is hidden with reset requested.
     */
    private void clearReplyActId() {
        replyActId = 0;
    }

    /**
     * The edit text and the comment-hide icon are kept opposite: whenever edit shows, the icon
     * hides, and the other way round.
     */
    private void setEditTvVisible(boolean visible) {
        if (editTv != null) {
            if (visible) {
                if (editTv.getVisibility() == View.GONE
                        || editTv.getVisibility() == View.INVISIBLE) {
                    editTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (editTv.getVisibility() == View.VISIBLE) {
                    editTv.setVisibility(View.GONE);
                }
            }
        }
        if (commentHideIv != null) {
            if (!visible) {
                if (commentHideIv.getVisibility() == View.GONE
                        || commentHideIv.getVisibility() == View.INVISIBLE) {
                    commentHideIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (commentHideIv.getVisibility() == View.VISIBLE) {
                    commentHideIv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Showing hides the keyboard first and sets the flag only when the panel was hidden, while
     * hiding always clears it. The icon is refreshed in both cases. Without an expression bar
     * nothing changes, the flag included.
     */
    public void setExpressionVisible(boolean visible) {
        if (expressionBar != null) {
            if (visible) {
                if (expressionBar.getVisibility() == View.INVISIBLE
                        || expressionBar.getVisibility() == View.GONE) {
                    hideSoftKeyBoard();
                    expressionBar.setVisibility(View.VISIBLE);
                    expressionVisible = true;
                }
            } else {
                if (expressionBar.getVisibility() == View.VISIBLE) {
                    expressionBar.setVisibility(View.GONE);
                }
                expressionVisible = false;
            }
            updateEmojiIcon();
        }
    }

    /**
     * The icon shows what a tap will switch to: a keyboard while the panel is up, and an emoji
     * otherwise.
     */
    private void updateEmojiIcon() {
        if (keyboardIv != null) {
            if (expressionVisible) {
                keyboardIv.setImageResource(R.drawable.ic_comment_key_board);
            } else {
                keyboardIv.setImageResource(R.drawable.ic_comment_emoji);
            }
        }
    }

    /**
     * Builds one grid page per 31 smileys, rounding up, so for example 100 smileys give ceil(100 /
     * 31.0) = 4 pages. Each adapter is given its page index. Page changes move the indicator,
     * which gets the same page count.
     */
    private void initExpression() {
        smileyParser = SmileyParser.getInstance();
        expressionBar = parentView.findViewById(R.id.expression_bar);
        if (expressionBar == null)
            return;

        final Indicator indicator = (Indicator) parentView
                .findViewById(R.id.exp_indicator);

        ImageView dividerIv = (ImageView) expressionBar
                .findViewById(R.id.divider);
        dividerIv.setVisibility(View.INVISIBLE);

        expressionScroll = (ScrollLayout) parentView
                .findViewById(R.id.sv_expression);
        int smileyCounts = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length;
        // 31 smileys per page
        double countPerScreen = 31.0;
        int cnt = (int) Math.ceil((smileyCounts / countPerScreen));
        for (int i = 0; i < cnt; i++) {
            GridView grid = (GridView) LayoutInflater.from(activity).inflate(
                    R.layout.expression_grid, null);
            ExpressionAdapter adapter = new ExpressionAdapter(activity,
                    SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            expressionScroll.addView(grid);
        }
        expressionScroll.setPageCount(cnt);
        expressionScroll.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                indicator.setCurrentPage(pageIndex,
                        R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
        indicator
                .setPageCount(
                        cnt,
                        R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused,
                        activity.getResources().getDimensionPixelSize(
                                R.dimen.indicator_left_margin));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        onExpressionSelected(parent, view, position, id);
    }

    /**
     * Rebuilds the whole text on every tap, sets it again with smiley spans and works out where
     * the cursor should land.
     */
    private void onExpressionSelected(AdapterView<?> adapterView, View view,
                                      int position, long id) {

        if (commentEt == null)
            return;

        int curScreen = expressionScroll.getCurScreen();
        int cursor = 0;
        CharSequence text = " ";
        // The delete key removes nothing at position 0 and drops the first character at position
        // 1. Further right, Utils.checkExpression gives the length of a smiley code ending at the
        // cursor, which is removed whole; otherwise one character goes. For example, cursor 10
        // with a 4-character code before it leaves the cursor at 6. These deletes edit the field
        // directly before it is re-rendered.
        if (SmileyParser.isDelete(position, curScreen,
                expressionScroll.getPageCount())) {
            String curStr = commentEt.getText().toString();
            if (curStr.length() == 0)
                return;
            cursor = commentEt.getSelectionStart();
            if (cursor == 0)
                return;
            if (cursor == 1) {
                curStr = curStr
                        .substring(cursor, curStr.length());
                cursor--;
            } else if (cursor > 1) {
                int ret = Utils.checkExpression(cursor, curStr);
                if (ret > 0) {
                    curStr = commentEt.getEditableText()
                            .delete(cursor - ret, cursor).toString();
                    cursor = cursor - ret;
                } else {
                    curStr = commentEt.getEditableText()
                            .delete(cursor - 1, cursor).toString();
                    cursor = cursor - 1;
                }
            }
            text = curStr;
        } else {
            cursor = commentEt.getSelectionStart();
            // Smiley index is page * 31 + cell, so for example page 2, cell 5 gives 67.
            int index = combineKey(curScreen, position);
            text = smileyParser.getText(index).toString();
            Map<String, String> map = new HashMap<>();
            map.put("Result",text.toString());
            // Logs the chosen smiley's text under the key Result for each insertion attempt,
            // including ones rejected by the length check below.
            Flurry.logEvent("Click Expression",map);
            int length = !TextUtils.isEmpty(text) ? text.length() : 0;
            // Rejects an insertion once cursor plus code length reaches 140, for example cursor
            // 135 with a 5-character code, matching the watcher's cap. It measures from the
            // cursor, not from the end of the text.
            if (cursor + length >= 140) {
                CommonUI.showTipInfo(activity,
                        R.string.str_comment_text_count_limit);
                return;
            }
            String curStr = commentEt.getText().toString();
            // Inserts at the cursor, or appends when the cursor is at the end or negative, as it
            // is with no selection.
            if (cursor >= 0 && cursor != curStr.length()) {
                curStr = curStr.substring(0, cursor)
                        + text
                        + curStr.substring(cursor,
                        curStr.length());
            } else {
                curStr += text;
            }
            if (curStr.length() == 0)
                return;
            cursor = cursor + text.length();
            text = curStr;
        }
        CharSequence content = smileyParser.addSmileySpans(activity,
                text.toString(), false);
        if (content != null) {
            // Exceptions from setText or setSelection are swallowed, leaving the field as far as
            // it got.
            try {
                commentEt.setText(content);
                commentEt.requestFocus();
                if (cursor >= 0) {
                    commentEt.setSelection(cursor);
                } else {
                    commentEt.setSelection(0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inverse of the 31-per-page layout built in initExpression.
     */
    private int combineKey(int page, int position) {
        return page * 31 + position;
    }

    /**
     * Clears the draft before handing off, so a sent comment is not restored later. The listener
     * receives replyActId, replyTo and replyName as they stand.
     */
    private void submitComment() {
        resetSavedComment();
        if (listener != null) {
            listener.addComment(replyActId, replyTo, replyName);
        }
    }

    /**
     * This and the forwarders below call the listener only while it is set, so after onDestroy
     * they do nothing.
     */
    private void editActivity(long actId) {
        if (listener != null) {
            listener.editActivity(actId);
        }
    }

    private void addQuickLike(int type) {
        if (listener != null) {
            listener.addQuickLike(type);
        }
    }

    private void setMainBottomBarVisible(boolean visible) {
        if (listener != null) {
            listener.setMainBottomBarVisible(visible);
        }
    }

    private void notifyCommentEtCursorVisible() {
        if (listener != null) {
            listener.setTimelineSearchCommentEtCursorVisible();
        }
    }

    private void notifyCommentEtTouch() {
        if (listener != null) {
            listener.onCommentActivityCommentEtTouch();
        }
    }

    private void setOverlayVisible(boolean visible, String url) {
        if (listener != null) {
            listener.setCommentOverlayVisible(visible, url);
        }
    }

    /**
     * Measured height: 0 until the bar has been measured, and 0 when the layout has no bar.
     */
    public int getCommentBarHeight() {
        if (commentBar == null) {
            return 0;
        }
        return commentBar.getMeasuredHeight();
    }

    /**
     * Keeps the bar, and so keeps the bottom bar hidden, when the emoji panel replaced the
     * keyboard; otherwise closes it. The cursor is hidden either way.
     */
    public void onKeyboardHidden() {
        if (expressionVisible) {
            setCommentBarVisible(true);
        } else {
            setCommentBarVisible(false);
        }
        setEditCursorVisible(false);
    }

    /**
     *
     * @return true if the expression bar was visible and has been hidden
     */
    public boolean checkExpression() {
        if (expressionBar != null
                && expressionBar.getVisibility() == View.VISIBLE) {
            setExpressionVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Handles a tap on a comment row, or on the comment entry when comment is null. The menu uses
     * codes 12 copy, 4 delete and 13 full text. The owner gets only delete for type 1 comments,
     * and otherwise copy, delete and, for long text, full text. Other users either enter reply
     * mode when isReply, or get copy plus delete when the baby right is 1.
     */
    public void showCommentOper(final ActiListItem.ActCommentItem comment, final long actId, long bid, boolean isReply) {
        if (comment != null) {
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
            int role = Utils.getBabyRight(baby);
            int[] type = null;
            String[] para = null;
            String del = activity.getResources().getString(
                    R.string.str_add_new_delete);
            String copyStr = activity.getResources().getString(
                    R.string.str_copy);
            String fullT = activity.getResources().getString(
                    R.string.full_text);
            if (comment.owner == BTEngine.singleton().getUserMgr().getUID()) {
                if (comment.commentType == 1) {
                    type = new int[1];
                    type[0] = 4;
                    para = new String[1];
                    para[0] = del;
                } else {
                    if (comment.isToolong) {
                        type = new int[3];
                        type[0] = 12;
                        type[1] = 4;
                        type[2] = 13;
                        para = new String[3];
                        para[0] = copyStr;
                        para[1] = del;
                        para[2] = fullT;
                    } else {
                        type = new int[2];
                        type[0] = 12;
                        type[1] = 4;
                        para = new String[2];
                        para[0] = copyStr;
                        para[1] = del;
                    }
                }
            } else {
                // Reply mode shows the bar with any draft for the comment's activity, and only
                // then sets the reply hint and target, since showing the bar can reset the field.
                // Without an owner name the hint and target are left as they were.
                if (isReply) {
                    if (commentEt != null) {
                        commentEt.requestFocus();
                    }
                    showSoftKeyBoard();
                    showCommentBarRestoreComment(comment.actid);
                    setOperBarVisible(false, false);
                    if (!TextUtils.isEmpty(comment.ownerName)) {
                        commentEt.setHint(activity
                                .getResources()
                                .getString(R.string.str_comment_submit)
                                + comment.ownerName + ":");
                        replyTo = comment.owner;
                        replyCid = comment.cid;
                        replyActId = comment.actid;
                        replyName = comment.ownerName;
                    }
                    return;
                }
                // Non-owners get no menu items for type 1 comments, and comment types other than 0
                // and 1 also leave the list null.
                if (comment.commentType == 1) {
                    type = null;
                } else if (comment.commentType == 0) {
                    if (role == 1) {
                        if (comment.isToolong) {
                            type = new int[3];
                            type[0] = 12;
                            type[1] = 4;
                            type[2] = 13;
                            para = new String[3];
                            para[0] = copyStr;
                            para[1] = del;
                            para[2] = fullT;
                        } else {
                            type = new int[2];
                            type[0] = 12;
                            type[1] = 4;
                            para = new String[2];
                            para[0] = copyStr;
                            para[1] = del;
                        }
                    } else {
                        if (comment.isToolong) {
                            type = new int[2];
                            type[0] = 12;
                            type[1] = 13;
                            para = new String[2];
                            para[0] = copyStr;
                            para[1] = fullT;
                        } else {
                            type = new int[1];
                            type[0] = 12;
                            para = new String[1];
                            para[0] = copyStr;
                        }
                    }
                }
            }
            // Values the menu callback needs are copied into finals now, so the dialog acts on
            // this comment even if the row changes.
            final CharSequence text = comment.text;
            final long cid = comment.cid;
            final long aid = comment.actid;
            final String url = comment.oriText;

            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTypes(type)
                    .withValues(para)
                    .build();
            BTDialogV2.showListDialogV2(activity, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    switch (type) {
                        case 12: {
                            boolean res = ClipboardUtils.setText(activity,
                                    text);
                            if (res) {
                                CommonUI.showTipInfo(activity,
                                        R.string.str_article_copy);
                            }
                            break;
                        }
                        case 13: {
                            setOverlayVisible(true, url);
                            break;
                        }
                        // Deletion acts on babyActivity with the comment id, not on the actId
                        // argument, and passes year, month, timeline and dynamic through. The wait
                        // dialog is shown first.
                        case 4: {
                            com.dw.btime.dto.activity.Activity activity = babyActivity;
                            if (activity != null) {
                                AddCommentHelper.this.activity.showWaitDialog();
                                BTEngine.singleton()
                                        .getActivityMgr().deleteComment(activity, cid, year, month, timeline, dynamic);
                            }
                            break;
                        }
                    }
                }

            });


        } else {
            // No comment means a new top-level comment on actId: replyActId is set, the name is
            // cleared, the default hint is restored and the activity's draft is loaded.
            replyActId = actId;
            replyName = null;
            if (commentEt != null) {
                commentEt.setHint(R.string.input_comment);
                commentEt.requestFocus();
            }
            showSoftKeyBoard();

            showCommentBarRestoreComment(replyActId);
            setOperBarVisible(false, false);
        }

    }

    /**
     * Lit-class counterpart of showCommentOper. The right comes from the class found by cid, and
     * non-owners with right 1 or 2 may delete type 0 comments. Non-owners get no items for any
     * other comment type.
     */
    public void showLitCommentOper(final CommentItem comment, final long actId, long cid, boolean isReply) {
        if (comment != null) {
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
            int role = Utils.getLitClassRight(litClass);
            int[] type = null;
            String[] para = null;
            String del = activity.getResources().getString(R.string.str_add_new_delete);
            String copyStr = activity.getResources().getString(R.string.str_copy);
            String fullT = activity.getResources().getString(R.string.full_text);
            if (comment.owner == BTEngine.singleton().getUserMgr().getUID()) {
                if (comment.commentType == 1) {
                    type = new int[1];
                    type[0] = 4;
                    para = new String[1];
                    para[0] = del;
                } else {
                    if (comment.isToolong) {
                        type = new int[3];
                        type[0] = 12;
                        type[1] = 4;
                        type[2] = 13;
                        para = new String[3];
                        para[0] = copyStr;
                        para[1] = del;
                        para[2] = fullT;
                    } else {
                        type = new int[2];
                        type[0] = 12;
                        type[1] = 4;
                        para = new String[2];
                        para[0] = copyStr;
                        para[1] = del;
                    }
                }
            } else {
                if (isReply) {
                    if (commentEt != null) {
                        commentEt.requestFocus();
                    }
                    showSoftKeyBoard();
                    showCommentBarRestoreComment(comment.actid);
                    setOperBarVisible(false, false);
                    if (!TextUtils.isEmpty(comment.ownerName)) {
                        commentEt.setHint(activity
                                .getResources().getString(R.string.str_comment_submit)
                                + comment.ownerName + ":");
                        replyTo = comment.owner;
                        replyCid = comment.cid;
                        replyActId = comment.actid;
                        replyName = comment.ownerName;
                    }
                    return;
                }
                if (comment.commentType == 0) {
                    if (role == 1 || role == 2) {
                        if (comment.isToolong) {
                            type = new int[3];
                            type[0] = 12;
                            type[1] = 4;
                            type[2] = 13;
                            para = new String[3];
                            para[0] = copyStr;
                            para[1] = del;
                            para[2] = fullT;
                        } else {
                            type = new int[2];
                            type[0] = 12;
                            type[1] = 4;
                            para = new String[2];
                            para[0] = copyStr;
                            para[1] = del;
                        }
                    } else {
                        if (comment.isToolong) {
                            type = new int[2];
                            type[0] = 12;
                            type[1] = 13;
                            para = new String[2];
                            para[0] = copyStr;
                            para[1] = fullT;
                        } else {
                            type = new int[1];
                            type[0] = 12;
                            para = new String[1];
                            para[0] = copyStr;
                        }
                    }
                }
            }
            final CharSequence text = comment.text;
            final long commentId = comment.cid;
            final long acId = comment.actid;
            final String url = comment.oriText;

            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTypes(type)
                    .withValues(para)
                    .build();
            BTDialogV2.showListDialogV2(activity, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    switch (type) {
                        case 12: {
                            boolean res = ClipboardUtils.setText(activity,
                                    text);
                            if (res) {
                                CommonUI.showTipInfo(activity,
                                        R.string.str_article_copy);
                            }
                            break;
                        }
                        case 13: {
                            setOverlayVisible(true, url);
                            break;
                        }
                        // Deletes through LitClassMgr on litActivity, passing litZone where the
                        // baby version passes timeline.
                        case 4: {
                            Activity activity = litActivity;
                            if (activity != null) {
                                AddCommentHelper.this.activity.showWaitDialog();
                                mgr.deleteComment(activity, commentId, year, month, litZone, dynamic);
                            }
                            break;
                        }
                    }
                }

            });


        } else {
            replyActId = actId;
            replyName = null;
            if (commentEt != null) {
                commentEt.setHint(R.string.input_comment);
                commentEt.requestFocus();
            }
            showSoftKeyBoard();

            showCommentBarRestoreComment(replyActId);
            setOperBarVisible(false, false);
        }

    }

    /**
     * Logs a Share event for the page chosen by resolvePageName, wrapping the SNS type in the
     * story share extra info. Nothing is logged when there is no activity.
     */
    private void logShare(String logTrackerInfo, String snsType) {
        if (activity != null) {
            AliAnalytics.logTimeLineV3(resolvePageName(), "Share", logTrackerInfo, AliAnalytics.getBbstoryShareLogExtInfo(snsType, "Activity"));
        }
    }

    /**
     * Opens the share recorder for a result with request code 187. The intent carries the baby id,
     * the lit flag, share type 0 and whichever activity fromLitClass selects.
     */
    public void share2Timeline(long bid) {
        if (activity != null) {
            Intent intent = new Intent(activity, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", fromLitClass);
            intent.putExtra("timeline_share_type", 0);
            if (fromLitClass) {
                intent.putExtra("activity_content", litActivity);
            } else {
                intent.putExtra("activity_content", babyActivity);
            }
            activity.startActivityForResult(intent, 187);
        }
    }

    /**
     * Uses the explicitly set page name first, then the host activity's name, and returns null
     * when neither is set.
     */
    private String resolvePageName() {
        if (!TextUtils.isEmpty(pageName)) {
            return pageName;
        }
        if (activity != null && !TextUtils.isEmpty(activity.getPageName())) {
            return activity.getPageName();
        }
        return null;
    }
}
