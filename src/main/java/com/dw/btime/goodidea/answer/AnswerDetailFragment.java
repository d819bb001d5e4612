/*
 * Shows a question's answers in a nested scrolling layout. Around it sit a title bar, whose delete
 * menu appears only for the answer's author, a bottom bar for praise and comments, and
 * previous/next arrows. initViews wires the views before initData reads the arguments from
 * newInstance. initData then gives NestedLinearLayout either a one-item list (single mode) or the
 * shared list the idea manager keeps under questionDetailKey. Each loaded detail comes back
 * through OnDetailGetListener, which sets the answerId, authorUid and praise state that the bottom
 * bar and the delete menu use. Replies to like and delete requests arrive as looper messages and
 * are matched by request id.
 */
package com.dw.btime.goodidea.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.action.AnswerFragment;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerDetailFragment extends BaseFragment{
    /**
     * Praise state of the answer last reported by onGetDetail. A praise tap sends 0 (unlike) when
     * this is true and 1 otherwise, but the tap does not flip it.
     */
    private boolean praised = false;
    /**
     * Nonzero while a like request is pending. Praise taps are ignored until the reply with this
     * id clears it back to 0.
     */
    private int likeRequestId = 0;
    private int praiseCount, commentCount;
    private NestedLinearLayout nestedContent;
    /**
     * Starting question and answer ids from the arguments. initData sets them to -1 when a key is
     * missing, and qid may be replaced later by the loaded question's id.
     */
    private long aid, qid;
    /**
     * Key of the shared AnswerRequestItem list in the idea manager. It is read in list mode and
     * also when another screen's delete marks an item as removed.
     */
    private long questionDetailKey;
    private boolean singleMode;
    /**
     * The answer shown most recently, as reported by onGetDetail, as opposed to the starting aid.
     * Comment, like and delete requests all use it, and it stays 0 until a detail with an id
     * arrives.
     */
    private long answerId;
    private TitleBar titleBar;
    private ImageView titleBackground;
    private View emptyView;
    private View bottomBar;
    private View addCommentButton;
    private View overlayView;
    private View preAnswerView, nextAnswerView;
    private TextView commentCountView, praiseCountView;
    private ImageView praiseIcon;
    private View praiseButton;
    private Animation praiseAnimation;
    private Question question;
    private long authorUid;
    private View moreButton;
    private String logTrackInfo;
    /**
     * Id of this fragment's own delete request. The delete listener uses it to tell its own reply
     * from deletes made elsewhere.
     */
    private int deleteRequestId = 0;
    /**
     * Read from the arguments and consumed once in onResume.
     */
    private boolean scrollToComment;
    private boolean fromQuestion ;

    /**
     * The keys written here must match the ones initData reads back.
     */
    public static AnswerDetailFragment newInstance(long qid, long aid, boolean singleMode, boolean scrollToComment,
                                                   boolean fromQuestion, long questionDetailKey) {
        Bundle args = new Bundle();
        AnswerDetailFragment fragment = new AnswerDetailFragment();
        args.putLong("key_qid", qid);
        args.putLong("key_aid", aid);
        args.putBoolean("key_answer_detail_single_mode", singleMode);
        args.putLong("key_question_detail_key", questionDetailKey);
        args.putBoolean("key_scroll_to_comment", scrollToComment);
        args.putBoolean("key_from_question", fromQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Only network errors are handled here. The empty view is shown on the main thread, and is
        // posted through the app handler when the message arrives on another thread.
        registerMessageReceiver("/idea/question/detail/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            if (Utils.isMainThread()) {
                                showEmptyView(true, true);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmptyView(true, true);
                                    }
                                });
                            }
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                });

        // Like replies only clear the pending id and report errors. The icon and count are not
        // rolled back here.
        registerMessageReceiver("/idea/answer/like/update",
                new BTMessageLooper.OnMessageListener(){
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        // Replies without a request id are dropped, so they cannot match
                        // likeRequestId while it is 0 (idle).
                        if (requestId == 0)
                            return;

                        if (requestId == likeRequestId) {
                            likeRequestId = 0;
                            if (BaseFragment.isMessageError(msg)) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1))
                                    CommonUI.showError(getContext(), msg.arg1);
                                else
                                    CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                            }
                        }
                    }
                });

        // Handles two cases: the reply to this fragment's own delete, and delete broadcasts for
        // the same question made from elsewhere.
        registerMessageReceiver("/idea/answer/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        if (bundle == null) return;
                        long aid = bundle.getLong("key_aid", 0);
                        long qid = bundle.getLong("key_qid", 0);
                        int requestId = bundle.getInt("requestId", 0);
                        // Own request: the nonzero check keeps an idle deleteRequestId of 0 from
                        // matching. Success closes the screen, and a failure shows a tip only
                        // while the fragment is visible.
                        if (requestId == deleteRequestId && requestId != 0) {
                            hideBTWaittingDialog();
                            if (BaseFragment.isMessageOK(msg)) {
                                finish();
                            } else {
                                if (isVisible()) {
                                    CommonUI.showTipInfo(getContext(), BaseFragment.getErrorInfo(msg));
                                }
                            }
                        } else {
                            // Failed deletes that belong to someone else are ignored.
                            if (!BaseFragment.isMessageOK(msg))
                                return;
                            // In list mode, the first matching item in the shared list is flagged
                            // isDeleted so other users of that list can see it. The answer is then
                            // removed from the layout in both modes.
                            if (AnswerDetailFragment.this.qid == qid && nestedContent != null) {
                                if (!singleMode) {
                                    List<AnswerRequestItem> answerRequestItems = BTEngine.singleton().getIdeaMgr().getAnswerRequestItems(questionDetailKey);
                                    if (answerRequestItems != null) {
                                        for (AnswerRequestItem item : answerRequestItems) {
                                            if (item.qid == qid && item.aid == aid) {
                                                item.isDeleted = true;
                                                break;
                                            }
                                        }
                                    }

                                }
                                nestedContent.deleteAnswer(qid, aid);
                            }

                        }
                    }
                });
    }

    private void initViews() {
        titleBackground = (ImageView) findViewById(R.id.title_bg);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.answer_detail);
        // The more button starts hidden. updateMoreButton shows it once the loaded answer's author
        // turns out to be the current user.
        moreButton = titleBar.addRightTool(9);
        BTViewUtils.setViewGone(moreButton);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreMenu();
            }
        });

        emptyView = findViewById(R.id.empty);
        bottomBar = findViewById(R.id.bottom_bar);
        nestedContent = (NestedLinearLayout) findViewById(R.id.nested_content);
        nestedContent.setHeadViewClickListener(new AnswerDetailHeadView.OnHeadViewClickListener() {
            @Override
            public void onLetMeAnswerClick(String questionTitle, String logTrackInfo) {
                logAnalytics("Click_Answer", logTrackInfo, null);
                AnswerFragment.mQuestion = question;
                if (qid <= 0 && question != null && question.getQid() != null) {
                    qid = question.getQid();
                }
                Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(getContext(), qid, questionTitle, logTrackInfo);
                startActivity(intent);
            }

            @Override
            public void onTitleClick() {
                // When this screen was opened from the question detail, finishing returns there
                // instead of stacking another copy of it.
                if(fromQuestion)
                    finish();
                else
                {
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), qid);
                    startActivity(intent);
                }

            }

        });
        nestedContent.setOnDetailGetListener(new AnswerDetailContentFragment.OnDetailGetListener() {
            @Override
            public void onGetDetail(int resultCode, Question question, boolean isPraised, int praiseNum, int commentNum, Answer answer) {
                if (question != null) {
                    if (AnswerDetailFragment.this.question == null) {
                        AnswerDetailFragment.this.question = question;
                    }
                    if (qid <= 0&&AnswerDetailFragment.this.question!=null&&AnswerDetailFragment.this.question.getQid()!=null) {
                        qid = AnswerDetailFragment.this.question.getQid();
                    }
                    List<AnswerItem> answerList = question.getAnswerList();
                    if (answerList != null && !answerList.isEmpty()) {
                        AnswerItem answerItem = answerList.get(0);
                        if (answerItem != null && answerItem.getType() != null) {
                            int type = answerItem.getType();
                            // only items of type 1 carry an answer
                            if (type != 1) return;
                            Answer answer1 = GsonUtil.createGson().fromJson(answerItem.getData(), Answer.class);
                            // A null aid or uid keeps the previous answerId or authorUid instead
                            // of resetting them to 0.
                            if (answer1.getAid() != null) {
                                answerId = answer1.getAid();
                            }
                            logTrackInfo = answer1.getLogTrackInfo();
                            if (answer1.getUid() != null) {
                                authorUid = answer1.getUid();
                            }
                            AnswerDetailFragment.this.praised = isPraised;
                            AnswerDetailFragment.this.commentCount = commentNum;
                            AnswerDetailFragment.this.praiseCount = praiseNum;
                            updateMoreButton();
                            updatePraiseCountView();
                            updatePraiseIcon();
                            updateCommentText();
                        }
                    }
                } else {
                    // A detail without a question shows the empty view in its non-network form.
                    AnswerDetailFragment.this.showEmptyView(true, false);
                }
            }

            @Override
            public void showBottombar(boolean show, boolean showComplete) {
                // When hidden, the praise and comment buttons always go. The bar itself is removed
                // only in single mode and stays visible otherwise.
                if (show) {
                    BTViewUtils.setViewVisible(praiseButton);
                    BTViewUtils.setViewVisible(addCommentButton);
                    BTViewUtils.setViewVisible(bottomBar);
                } else {
                    BTViewUtils.setViewGone(praiseButton);
                    BTViewUtils.setViewGone(addCommentButton);
                    if (singleMode) {
                        BTViewUtils.setViewGone(bottomBar);
                    } else {
                        BTViewUtils.setViewVisible(bottomBar);
                    }
                }
            }
        });
        nestedContent.setParentFragment(this);
        emptyView = findViewById(R.id.empty);
        overlayView = findViewById(R.id.see_other_answer_overlay);
        // Tapping the overlay hides it and records that it was seen, so updateOverlayVisibility
        // will not show it again.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTViewUtils.setViewGone(overlayView);
                BTEngine.singleton().getIdeaMgr().setHaveSawOverlay();
            }
        });
        addCommentButton = findViewById(R.id.btn_add_comment);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses answerId, so before any detail has loaded the comment targets answer 0.
                Intent intent = AddCommentActivity.buildIntentToComment(getContext(), qid, answerId);
                startActivity(intent);
            }
        });
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_num);
        praiseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.idea_detial_bottom_zan_anim);
        praiseButton = findViewById(R.id.btn_praise);
        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a like request is pending is ignored. The request is sent first,
                // then the status update is sent, and then the animation plays.
                if (likeRequestId != 0)
                    return;
                int liked = (praised) ? 0 : 1;
                likeRequestId = BTEngine.singleton().getIdeaMgr().requestLikeAnswer(qid, answerId, liked);
                BTEngine.singleton().getIdeaMgr().sendLikeStatusUpdate(qid, answerId, liked);

                playPraiseAnimation();
            }
        });
        preAnswerView = findViewById(R.id.img_pre_answer);
        nextAnswerView = findViewById(R.id.img_next_answer);
        preAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nestedContent != null) {
                   // scrollToPreAnswer returns false when the current answer is already the first
                   // one; scrollToNextAnswer does the same for the last.
                   if(!nestedContent.scrollToPreAnswer()){
                       CommonUI.showTipInfo(getContext(), R.string.current_answer_is_first);

                   }
                }
            }
        });
        nextAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nestedContent != null) {
                    if(!nestedContent.scrollToNextAnswer()){
                        CommonUI.showTipInfo(getContext(), R.string.current_answer_is_last);

                    }
                }
            }
        });

        commentCountView = (TextView) findViewById(R.id.tv_comment_num);
        // Status-bar sizing needs titleBackground and titleBar, which are looked up at the top of
        // initViews.
        adjustStatusBarPadding();
        IntentFilter filter = new IntentFilter("action_close_overlay");
        // The receiver hides the overlay when "action_close_overlay" is broadcast locally.
        // onDestroy unregisters it.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(overlayCloseReceiver, filter);

    }

    /**
     * Only menu index 0 (delete) does anything. It asks for confirmation, shows a waiting dialog
     * and stores the request id, so the delete listener can recognise the reply and close the
     * dialog.
     */
    private void showMoreMenu() {
        String[] menu = getResources().getStringArray(R.array.answer_detail_menu);
        BTDialog.showListDialog(getContext(), R.string.str_operation, menu,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int result) {
                        switch (result) {
                            case 0: {
                                //删除
                                logAnalytics("Delete", logTrackInfo, null);
                                BTDialog.showCommonDialog(getContext(), R.string.str_prompt,
                                        R.string.be_sure_to_delete_answer, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                                        new BTDialog.OnDlgClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                showBTWaittingDialog(false);
                                                deleteRequestId = BTEngine.singleton().getIdeaMgr().deleteAnswer(qid, answerId);
                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }
                                        });
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void updateMoreButton() {
        // authorUid starts at 0, so the button stays hidden until an answer with a uid has loaded.
        if (authorUid == BTEngine.singleton().getUserMgr().getUID()) {
            BTViewUtils.setViewVisible(moreButton);
        } else {
            BTViewUtils.setViewGone(moreButton);
        }
    }

    /**
     * On Lollipop and later, the title background is stretched under the status bar and the title
     * bar is pushed down below it. For example, with a 72 px status bar and a 144 px
     * title_bar_height, the background becomes 216 px tall and the bar gets a 72 px top margin.
     */
    private void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBackground == null || titleBar == null) {
            return;
        }
        titleBackground.setVisibility(View.VISIBLE);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        int titleBarHeight = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBackground.getLayoutParams();
        layoutParams.height = titleBarHeight;
        titleBackground.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        titleBarParams.topMargin = statusBarHeight;
        titleBar.setLayoutParams(titleBarParams);
    }

    /**
     * When there are no arguments, the fields keep their Java defaults (0 and false) rather than
     * -1.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            qid = bundle.getLong("key_qid", -1);
            aid = bundle.getLong("key_aid", -1);
            singleMode = bundle.getBoolean("key_answer_detail_single_mode", false);
            questionDetailKey = bundle.getLong("key_question_detail_key", -1);
            scrollToComment = bundle.getBoolean("key_scroll_to_comment", false);
            fromQuestion = getArguments().getBoolean("key_from_question", false);
        }

        if (nestedContent != null) {
            List<AnswerRequestItem> answerRequestItems = new ArrayList<>();
            // This item is the one shown first. In list mode it is a new object rather than an
            // element of the shared list, so its scrollToComment flag reaches the list only in
            // single mode.
            AnswerRequestItem answerRequestItem = new AnswerRequestItem(qid, aid);
            if (singleMode) {
                answerRequestItems.add(answerRequestItem);
            } else {
                // The shared list is passed to updateList just as the idea manager returns it.
                answerRequestItems = BTEngine.singleton().getIdeaMgr().getAnswerRequestItems(questionDetailKey);
            }
            answerRequestItem.scrollToComment = scrollToComment;
            nestedContent.updateList(answerRequestItems);
            nestedContent.setCurrentItem(answerRequestItem);
            nestedContent.setQid(qid);
            nestedContent.setFragmentKey(questionDetailKey);

            // The header is filled only when the idea manager already holds this question.
            question = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
            if (question != null) {
                nestedContent.setHeadInfo(question);
                if (singleMode) {
                    nestedContent.hideAnswerBtn();
                } else {
                    nestedContent.showAnswerBtn();
                }
            }
        }
        // Single mode shows one answer, so the previous/next arrows are removed.
        if (singleMode) {
            BTViewUtils.setViewGone(preAnswerView);
            BTViewUtils.setViewGone(nextAnswerView);
        }
        updateOverlayVisibility();
    }

    private void updateOverlayVisibility() {
        // In list mode, the overlay is shown until it has been dismissed once.
        if (!BTEngine.singleton().getIdeaMgr().ifSawOverlay() && !singleMode) {
            BTViewUtils.setViewVisible(overlayView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes do not scroll again. The scroll runs 32 ms
        // later on the main handler.
        if (scrollToComment) {
            scrollToComment = false;
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nestedContent != null) {
                        nestedContent.scrollToContent();
                    }
                }
            }, 32);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * updatePraiseIcon reads praised, which the tap has not changed, so the icon shows the state
     * from the last detail. Cancelling and clearing the animation first lets rapid taps restart
     * it.
     */
    private void playPraiseAnimation() {
        if (praiseIcon == null || praiseAnimation == null) {
            return;
        }
        updatePraiseIcon();
        praiseAnimation.cancel();
        praiseIcon.clearAnimation();
        praiseIcon.startAnimation(praiseAnimation);
    }

    private void updatePraiseIcon() {
        if (praised) {
            praiseIcon.setImageResource(R.drawable.ic_answer_detail_bottom_praised);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_answer_detail_bottom_praise);
        }
    }

    /**
     * Always shows the fixed comment label, not commentCount.
     */
    private void updateCommentText() {
        if (commentCountView != null) {
            commentCountView.setText(R.string.comment);
        }
    }

    private void updatePraiseCountView() {

        if (praiseCountView != null) {
            // A positive count is shown in community number format. Zero or less shows the plain
            // praise label.
            if (praiseCount > 0) {
                praiseCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), praiseCount));
            } else {
                praiseCountView.setText(R.string.str_community_detail_zan);
            }
        }
    }
    /**
     * networkError picks the network-failure style of the empty view.
     */
    private void showEmptyView(boolean show, boolean networkError) {
        if (show) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, networkError);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    @Override
    public String getPageName() {
        return "Idea_Answer_Detail";
    }

    private void logAnalytics(String tag, String label, HashMap<String,String> hashMap){
        AliAnalytics.logParentingV3(getPageName(), tag, label, hashMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayCloseReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(overlayCloseReceiver);
            overlayCloseReceiver = null;
        }
    }

    private void hideOverlay() {
        BTViewUtils.setViewGone(overlayView);
        BTEngine.singleton().getIdeaMgr().setHaveSawOverlay();
    }

    /**
     * Registered in initViews for the "action_close_overlay" local broadcast.
     */
    private BroadcastReceiver overlayCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideOverlay();
        }
    };
}
