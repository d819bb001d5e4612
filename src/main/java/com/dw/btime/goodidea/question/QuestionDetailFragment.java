/*
 * Shows one question with its answers in a paged list and keeps the rows in step with events from
 * the rest of the app. The fragment requests the question detail through the idea manager and
 * matches the reply by request id. It then either rebuilds the list in bindQuestion or appends a
 * page in appendAnswers, keeping listId, startId and startIndex from each reply as the cursor for
 * the next page. Rows in items are told apart by itemType: 1 is the question header, 2 an answer,
 * 3 the placeholder added when no answer rows exist, and 4 the row added while more pages remain.
 * Message receivers change comment counts, like state, upload progress and added or deleted
 * answers in place, then refresh the adapter.
 */
package com.dw.btime.goodidea.question;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.engine.dao.IdeaQuestionDetailDao;
import com.dw.btime.engine.dao.IdeaUploadAnswerDao;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.action.AnswerFragment;
import com.dw.btime.goodidea.answer.AnswerRequestItem;
import com.dw.btime.goodidea.comment.AddCommentActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionDetailFragment extends BaseFragment{


    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String KEY_QID = "key_qid";
    private static final String KEY_ANSWER = "key_answer";
    private static final String KEY_SHOW_LOCAL = "key_show_local";

    private TitleBar titleBar;
    private ImageView titleBg;

    private RecyclerListView listView;
    private QuestionDetailAdapter adapter;
    private List<BaseItem> items;
    private View emptyView;
    private View progressView;
    private View answerButton;

    private long qid;
    /**
     * Id of the detail request in flight, 0 when none; the first load and load-more both start a
     * request only while it is 0, and the reply handler ignores any other id.
     */
    private int requestId = 0;
    /**
     * Paging cursor copied from each reply, with null turned into 0, and sent with the next
     * request; when listId, startId and startIndex are all 0, no load-more row is added.
     */
    private long startId;
    private long startIndex;
    private long listId;
    /**
     * Last question bound; handed to AnswerFragment.mQuestion when the add-answer screen opens.
     */
    private Question question;
    /**
     * Answers placed ahead of the server list: the answer from the arguments and, with showLocal,
     * local uploads. A server entry whose aid matches one of these is skipped, so it gets no
     * second row.
     */
    private List<Answer> answers;

    /**
     * Set when a load-more request starts so the reply is appended instead of rebuilding the list;
     * cleared when a successful reply arrives.
     */
    private boolean isLoadingMore = false;
    /**
     * Parsed from the KEY_ANSWER JSON; stays null when nothing was passed or parsing fails.
     */
    private Answer answer;//最新回答详情页的回答

    private int secondaryRequestId = 0;
    private String questionTitle;
    /**
     * Also the key for the answer request items registered with the idea manager and cleared in
     * onDestroy, and it is passed on to answer detail screens.
     */
    private long openTime;//打开时间戳的标识
    /**
     * When true, bindQuestion also inserts the answers stored locally for this question.
     */
    private boolean showLocal;

    /**
     * answer is an Answer serialized as JSON; onActivityCreated parses it back, and bindQuestion
     * places it right below the header when the server list has answers.
     */
    public static QuestionDetailFragment newInstance(long qid, String answer, boolean showLocal){
        Bundle bundle = new Bundle();
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        bundle.putLong(KEY_QID, qid);
        bundle.putString(KEY_ANSWER, answer);
        bundle.putBoolean(KEY_SHOW_LOCAL, showLocal);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.all_answers);

        titleBg = (ImageView) findViewById(R.id.title_bg);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registered only to capture the list's measured height; the listener removes itself after
        // the first layout.
        listView.addOnLayoutChangeListener(layoutChangeListener);
        // No item animator, so the notifyItemChanged calls for counts and likes redraw rows in
        // place without a change animation.
        listView.setItemAnimator(null);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        answerButton = findViewById(R.id.ll_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddAnswer();
            }
        });
        // Kept invisible until bindQuestion shows it for other users' questions or hides it for
        // the user's own.
        BTViewUtils.setViewInVisible(answerButton);
        setupTitleBarLayout();//全面屏适配标题栏
    }

    /**
     * From Lollipop on, the title background grows to cover the status bar and the title bar moves
     * down by the status bar height. For example, a 24px status bar and a 48px title bar give a
     * 72px background and a 24px top margin. Below Lollipop the inflated layout is left unchanged.
     */
    private void setupTitleBarLayout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBg != null && titleBar != null) {
            titleBg.setVisibility(View.VISIBLE);
            int statusBarH = ScreenUtils.getStatusBarHeight(getContext());
            int titleH = statusBarH + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) titleBg
                    .getLayoutParams();
            bgParams.height = titleH;
            titleBg.setLayoutParams(bgParams);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) titleBar
                    .getLayoutParams();
            rlParams.topMargin = statusBarH;
            titleBar.setLayoutParams(rlParams);
        }
    }

    /**
     * Builds the adapter and the load-more hook, reads the arguments, then starts the first detail
     * request with all three cursors at 0. A qid of 0 or less, including the -1 default when the
     * argument is missing, shows the empty view and sends no request.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = new ArrayList<>();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new QuestionDetailAdapter(listView) {

            @Override
            protected void onCommentClick(long qid, long aid, long toid, int commentNumber) {
                // With no comments yet the user goes straight to writing one; otherwise the answer
                // detail screen opens.
                if (commentNumber <= 0) {
                    Intent intent = AddCommentActivity.buildIntentToComment(getContext(), qid, aid);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(getContext(), qid, aid, false, true, true, openTime);
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onAnswerClick(int position) {
                // The position comes from the adapter while message handlers also change items, so
                // it is checked against the current size before use.
                List<BaseItem> items = QuestionDetailFragment.this.items;
                if (items == null || items.size() <= position || position < 0) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof QuestionAnswerItem) {
                    QuestionAnswerItem data = (QuestionAnswerItem) item;
                    // Only rows with local status 0 open the detail and log the click;
                    // onAnswerAdded sets 0 once an upload gets its server aid, so rows whose
                    // status is still local do nothing on click.
                    if (data.answerLocalStatus == 0) {
                        Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(getContext(), qid, data.aid, false, false, true, openTime);
                        startActivity(intent);
                        logClickEvent("Click", data.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), data.trackApiList, 2);
                    }
                }
            }

            @Override
            public void onHeadPicClick(long uid) {
                // A negative uid opens no profile.
                if (uid >= 0) {
                    Intent intent = MyCommunityActivity.buildIntent(getContext(), uid, 2, false);
                    startActivity(intent);
                }
            }
        };
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Skips while a request is in flight, so scrolling cannot start overlapping page
                // requests; the stored cursor selects the next page.
                if (requestId == 0) {
                    isLoadingMore = true;
                    requestId = BTEngine.singleton().getIdeaMgr().requestQuestionDetail(qid, listId, startId, startIndex);
                }
            }
        });
        adapter.setItems(items);
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // qid defaults to -1 and the answer JSON to an empty string; a parse failure is
            // swallowed and leaves answer null.
            qid = bundle.getLong(KEY_QID, -1);
            String json = bundle.getString(KEY_ANSWER, "");
            try {
                answer = GsonUtil.createGson().fromJson(json, Answer.class);
            } catch (Exception e) {
            }
            showLocal = bundle.getBoolean(KEY_SHOW_LOCAL, false);
        }
        // Created here; bindQuestion clears and refills it on each bind.
        answers = new ArrayList<>();
        // Taken once per fragment, so every answer request item from this screen shares one key.
        openTime = System.currentTimeMillis();
        if (qid > 0) {
            if (requestId == 0) {
                showLoading(true);
                requestId = BTEngine.singleton().getIdeaMgr().requestQuestionDetail(qid, listId, startId, startIndex);
            }
        } else {
            showEmptyView(true, false);
        }
    }

    /**
     * Opens the add-answer screen for a result with request code 255. The log track info of the
     * first header row goes along as qrcode for analytics. The bound question is shared through
     * the static AnswerFragment.mQuestion, so it must be set before the intent starts, and it is
     * null if no question has bound yet.
     */
    private void startAddAnswer() {
        AliAnalytics.logParentingV3(getPageName(), "Click_Answer", mLogTrack);
        String qrcode = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 1) {
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                    if (headerItem.mQuestion != null) {
                        qrcode = headerItem.mQuestion.getLogTrackInfo();
                    }
                    break;
                }
            }
        }
        AnswerFragment.mQuestion = question;
        Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(getContext(), qid, questionTitle, qrcode, true);
        startActivityForResult(intent, 255);
    }

    /**
     * Logs a page-read event each time the fragment stops, so leaving and returning to the screen
     * logs more than once.
     */
    @Override
    public void onStop() {
        super.onStop();
        logPageRead();
    }

    /**
     * Cancels any request in flight and detaches the adapter, then nulls it. Later handlers check
     * adapter for null before notifying, so messages that arrive after detach change only the item
     * data.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (requestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(requestId);
        }
        if (secondaryRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(secondaryRequestId);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/question/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the reply to this fragment's current request is handled; messages with no
                // id or another id are dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == QuestionDetailFragment.this.requestId) {
                    showLoading(false);
                    // Cleared before handling so the next load-more can start.
                    QuestionDetailFragment.this.requestId = 0;
                    if (isMessageOK(msg)) {
                        QuestionRes res = (QuestionRes) msg.obj;
                        if (res != null) {
                            // The asker and answerers in the reply go into the idea manager's user
                            // cache before the rows that show them are built.
                            if (res.getUserInfos() != null) {
                                for (User user : res.getUserInfos()) {
                                    BTEngine.singleton().getIdeaMgr().updateUserDataCache(user);
                                }
                            }
                            // Null cursor fields become 0; all three at 0 means no load-more row
                            // is added later.
                            listId = res.getListId() == null ? 0 : res.getListId();
                            startId = res.getStartId() == null ? 0 : res.getStartId();
                            startIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                            // The flag set when the request began decides between appending a page
                            // and rebuilding the whole list.
                            if (isLoadingMore) {
                                isLoadingMore = false;
                                appendAnswers(res.getQuestion());
                            } else {
                                bindQuestion(res.getQuestion());
                            }
                        }
                    } else {
                        // This error code shows the question-deleted message and returns, without
                        // the error toast or the cached fallback.
                        if (msg.arg1 == 16101) {
                            // The listener may run off the main thread, so view updates are posted
                            // to the application handler when needed; the same pattern repeats
                            // below.
                            if (Utils.isMainThread()) {
                                showEmptyViewWithMessage(true, false, getString(R.string.question_be_deleted));
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmptyViewWithMessage(true, false, getString(R.string.question_be_deleted));
                                    }
                                });
                            }
                            return;
                        }
                        // Network errors get no toast; other failures show the error info from the
                        // message.
                        if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                        // A failed first load binds the question cached in IdeaQuestionDetailDao
                        // if there is one, else shows the empty view with the bottom layout. A
                        // failed load-more only drops the load-more row through
                        // appendAnswers(null).
                        if (!isLoadingMore) {
                            Question question = IdeaQuestionDetailDao.Instance().queryQuestion(qid);
                            if (question != null) {
                                bindQuestion(question);
                            } else {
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
                            }
                        } else {
                            appendAnswers(null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The -1 defaults apply when the message has no bundle; only like changes for this
                // question are applied.
                long qid = -1;
                long aid = -1;
                int likeStatus = -1;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                    likeStatus = bundle.getInt("key_like_status", -1);
                }
                if (qid == QuestionDetailFragment.this.qid) {
                    updateLikeStatus(aid, likeStatus);
                }
            }
        });

        //评论的添加/删除
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is dismissed for every comment-add reply, successful or not.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(msg)) {
                    // getCommentNum returns -1 for an aid with no row, but setCommentNum then
                    // finds no row either, so answers not in the list are left alone.
                    if (aid > 0 && (qid == QuestionDetailFragment.this.qid)) {
                        setCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });

        //回复的添加
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Reply adds are matched by aid alone; the question id is not checked.
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg) && aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });

        //确认删除评论
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long aid = data.getLong("key_aid", 0);
                int replyCount = data.getInt("reply_num", 0);
                if (isMessageOK(msg) && aid > 0) {
                    // Deleting a comment also removes its replies from the answer's total, and the
                    // result is floored at 0. For example, a total of 10 with a deleted comment
                    // holding 3 replies gives 10 - 1 - 3 = 6.
                    int count = getCommentNum(aid) - 1 - replyCount;
                    if (count < 0) {
                        count = 0;
                    }
                    setCommentNum(aid, count);
                }
            }
        });

        // Same count update as the /idea/comment/delete receiver, for the other delete path.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long aid = data.getLong("key_aid", 0);
                int replyCount = data.getInt("reply_num", 0);
                if (isMessageOK(msg) && aid > 0) {
                    int count = getCommentNum(aid) - 1 - replyCount;
                    if (count < 0) {
                        count = 0;
                    }
                    setCommentNum(aid, count);
                }
            }
        });

        //确认删除回复
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                // Decrements the answer's count by one for any positive aid.
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });
        //回复列表中confirm delete
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        //回答：添加
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Upload progress for a local answer: the local id and status go to
                // updateAnswerUploadStatus when the qid matches, and the error text shows only
                // while the fragment is visible.
                long localAnswerId = bundle.getLong("idea_answer_id", 0);
                int localStatus = bundle.getInt("status", 0);
                long qid = bundle.getLong("idea_answer_qid", 0);
                if (QuestionDetailFragment.this.qid == qid) {
                    String errorMsg = bundle.getString("error_info");
                    updateAnswerUploadStatus(qid, localAnswerId, localStatus);
                    if (isVisible() && !TextUtils.isEmpty(errorMsg)) {
                        CommonUI.showError(getContext(), errorMsg);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Carries both the new server aid and the local id it replaces.
                long aid = msg.getData().getLong("idea_answer_id", 0);
                long localAid = msg.getData().getLong("idea_local_answer_id", 0);
                if (isMessageOK(msg)) {
                    onAnswerAdded(aid, localAid);
                }
            }
        });

        //删除回答
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Removal runs only on success; removeAnswer matches both qid and aid.
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        removeAnswer(qid, aid);
                    }
                }
            }
        });

    }


    /**
     * Removes a deleted answer's row, lowers the header count without going below 0, and restores
     * the placeholder when no answer rows remain. If the deleted answer is the one from the
     * arguments, it is dropped from answers and answer is cleared, so a later bindQuestion will
     * not put it back.
     */
    private void removeAnswer(long qid, long aid) {
        boolean needUpdate = false;
        if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
            if (answers != null) {
                answers.remove(answer);
            }
            answer = null;
        }
        boolean updateAnswerNum = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1) {
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                    if (headerItem.mQuestion != null && headerItem.mQuestion.getQid() != null && headerItem.mQuestion.getQid() == qid) {
                        // The count drops only while positive and is written back to the Question,
                        // so the header and the question agree.
                        if (headerItem.answerNum > 0) {
                            headerItem.answerNum = headerItem.answerNum - 1;
                            headerItem.mQuestion.setAnswerNum(headerItem.answerNum);
                            updateAnswerNum = true;//回答数量需要刷新
                        }
                    }
                }
                if (item.itemType == 2 && item instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                    if (answerItem.qid == qid && aid == answerItem.aid) {
                        items.remove(i);
                        needUpdate = true;
                    }
                }

            }
        }

        // A rebuilt list needs a refresh even when no answer row matched.
        if (ensureEmptyAnswerPlaceholder()) {
            needUpdate = true;
        }
        if (updateAnswerNum) {
            needUpdate = true;
        }
        if (needUpdate && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false and changes nothing when items is empty or holds any answer row. Otherwise it
     * keeps only the first item, which is the header in lists built by bindQuestion, hides its
     * answer count and appends the placeholder; for example, [header, load-more] becomes [header,
     * placeholder]. Returns true when the list was rebuilt, so callers know to refresh.
     */
    private boolean ensureEmptyAnswerPlaceholder() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (BaseItem item : items) {
            if (item.itemType == 2) {
                return false;
            }
        }

        BaseItem header = items.get(0);
        items.clear();
        items.add(header);
        if (header instanceof QuestionHeaderItem) {
            ((QuestionHeaderItem) header).showAnswerNum = false;
        }
        items.add(new BaseItem(3));
        return true;
    }

    /**
     * Turns the local row of a finished upload into a server row. The row whose aid equals
     * localAid takes the server aid and local status 0. When the idea manager still holds the
     * uploaded Answer, the row also takes its contents, a request item is registered under
     * openTime, and the adapter is refreshed.
     */
    private void onAnswerAdded(long aid, long localAid) {
        boolean dataChange = false;
        Answer answer = BTEngine.singleton().getIdeaMgr().getAnswerFromUpload(qid, aid);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 2) {
                    QuestionAnswerItem data = (QuestionAnswerItem) item;
                    // Only rows still marked local are candidates, so a server row whose aid
                    // happens to equal localAid is skipped.
                    if (IDeaMgr.isLocal(data.answerLocalStatus)) {
                        if (localAid == data.aid) {
                            data.aid = aid;
                            data.answerLocalStatus = 0;
                            if (answer != null) {
                                data.update(answer);
                                BTEngine.singleton().getIdeaMgr().addAnswerRequestItem(openTime, 0, new AnswerRequestItem(qid, aid));
                                dataChange = true;
                            }
                        }
                    }
                }
            }
        }
        if (dataChange && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracks an upload in the list, ignoring statuses that are not local and status 3. A row
     * already present for the local id just takes the new status. Otherwise the upload's Answer is
     * fetched from the idea manager, the placeholder is removed, a new row goes in at index 1
     * right below the header, and the header count rises by one.
     */
    private void updateAnswerUploadStatus(long qid, long localAnswerId, int localStatus) {
        if (!IDeaMgr.isLocal(localStatus) || localStatus == 3) {
            return;
        }
        boolean refreshList = false;
        boolean result = containAnswer(qid, localAnswerId);
        if (result) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == 2) {
                        QuestionAnswerItem data = ((QuestionAnswerItem) item);
                        if (data.qid == qid && data.aid == localAnswerId) {
                            data.answerLocalStatus = localStatus;
                            refreshList = true;
                            break;
                        }
                    }
                }
            }
        } else {
            if (items != null) {
                // No row is added when the manager has no Answer for this local id.
                Answer answer = BTEngine.singleton().getIdeaMgr().getAnswerFromUpload(localAnswerId);
                if (answer == null) {
                    return;
                }
                QuestionAnswerItem data = new QuestionAnswerItem(2, answer);
                //删除emptyitem
                deleteItemByType(3);
                if (items != null) {
                    // add(1, …) throws IndexOutOfBoundsException on an empty list, when no header
                    // has been bound; it is caught, so neither the row nor the count changes.
                    try {
                        items.add(1, data);
                        //修改回答数目
                        incrementAnswerNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                refreshList = true;
            }
        }
        if (refreshList && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every header row shows its count and gets one added; answer rows are untouched.
     */
    private void incrementAnswerNum() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null) {
                if (item.itemType == 1) {
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                    headerItem.showAnswerNum = true;
                    headerItem.answerNum++;
                }
            }
        }
    }

    /**
     * Removes only the first item of the given type.
     */
    protected void deleteItemByType(int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == type) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True when an answer row has both this qid and this aid; callers pass a local id, which is
     * compared with the row's current aid.
     */
    protected boolean containAnswer(long qid, long localAnswerId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 2) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                    if (answerItem.qid == qid && answerItem.aid == localAnswerId) {
                        return true;
                    }
                }
            }
        }
        return  false;
    }

    //******************评论相关的操作*************************//

    private int getCommentNum(long aid) {
        // Returns the comment count of the first answer row with this aid, or -1 when items is
        // null or no row matches.
        int commentNumber = -1;
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof QuestionAnswerItem) {
                    QuestionAnswerItem data = (QuestionAnswerItem) item;
                    if (data.aid == aid) {
                        commentNumber = data.commentNum;
                        break;
                    }
                }
            }
        }
        return commentNumber;
    }

    /**
     * Writes the count into the first row with this aid and redraws only that row. Off the main
     * thread the redraw is posted, and adapter is checked again inside the runnable because
     * onDetach may have cleared it by then.
     */
    private void setCommentNum(long aid, final int commentNumber) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof QuestionAnswerItem) {
                    QuestionAnswerItem data = (QuestionAnswerItem) item;
                    if (data.aid == aid) {
                        data.commentNum = commentNumber;
                        final int position = items.indexOf(item);
                        if (adapter != null) {
                            if (Utils.isMainThread()) {
                                adapter.notifyItemChanged(position);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(position);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    //****************作品点赞*******************//

    private void updateLikeStatus(long aid, int like) {
        // Same lookup-and-redraw steps as setCommentNum; the row applies the new like status
        // itself through updateAnswerLikeStatus.
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                    if (answerItem.aid == aid) {
                        answerItem.updateAnswerLikeStatus(like);
                        final int position = items.indexOf(answerItem);
                        if (adapter != null) {
                            if (Utils.isMainThread()) {
                                adapter.notifyItemChanged(position);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(position);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 绘制question
     */
    private void bindQuestion(final Question question) {
        // A null question shows the empty view without the bottom layout.
        if (question == null) {
            if (Utils.isMainThread()) {
                showEmptyView(true, false);
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView(true, false);
                    }
                });
            }
        } else {
            // Stores the question and its track info, which later analytics calls send as
            // mLogTrack.
            this.question = question;
            mLogTrack = this.question.getLogTrackInfo();
            // The answer button shows only for questions asked by someone else.
            if (isNotOwnQuestion(question)) {
                BTViewUtils.setViewVisible(answerButton);
            } else {
                BTViewUtils.setViewGone(answerButton);
            }

            // Rebuilds items from scratch: the header, then local answers when showLocal is set,
            // then server answers. The pinned answer then goes in at index 1, the load-more row
            // follows while paging continues, and the placeholder is added if no answer rows
            // resulted.
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            questionTitle = question.getTitle();
            // Passes the list again in case it was newly created above.
            adapter.setItems(items);
            QuestionHeaderItem headerItem = new QuestionHeaderItem(question, 1);
            items.add(headerItem);
            if (answers != null) {
                answers.clear();
            } else {
                answers = new ArrayList<>();
            }
            // answers is reset to the pinned answer plus any local uploads; server entries
            // matching any of them are skipped below.
            if (answer != null) {
                answers.add(answer);
            }
            if (showLocal) {
               addLocalAnswers();
            }
            List<AnswerItem> list = question.getAnswerList();
            if (list != null && !list.isEmpty()) {
                List<AnswerRequestItem> requestList = new ArrayList<>();
                Answer addAnswer = null;
                for (int i = 0; i < list.size(); i++) {
                    AnswerItem data = list.get(i);
                    if (data != null) {
                        Integer type = data.getType();
                        // Only entries of type 1 are parsed as Answer JSON; other types are
                        // ignored, and an entry that fails to parse is logged and skipped.
                        if (type != null && type == 1) {
                            Answer item = null;
                            try {
                                item = GsonUtil.createGson().fromJson(data.getData(), Answer.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (item != null) {
                                boolean answerNeedAdd = true;
                                long aid = item.getAid() == null ? -1 : item.getAid();
                                // The server copy of the pinned answer is held back and inserted
                                // at the top after the loop, in place of the copy from the
                                // arguments.
                                if (answer != null && answer.getAid() > 0 && answer.getAid() == aid) {
                                    addAnswer = item;
                                    continue;
                                }
                                if (answers != null) {
                                    for (Answer answer : answers) {
                                        if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                                            answerNeedAdd = false;
                                            break;
                                        }
                                    }
                                }
                                if (!answerNeedAdd) {
                                    continue;
                                }
                                requestList.add(new AnswerRequestItem(qid, aid));
                                items.add(new QuestionAnswerItem(2, item));
                            }
                        }
                    }
                }
                // The pinned answer goes at index 1, under the header and above any local rows,
                // and its request item goes first; the server copy is used when present. This runs
                // only when the server list is non-empty.
                try {
                    if (addAnswer != null) {
                        items.add(1, new QuestionAnswerItem(2, addAnswer));
                        requestList.add(0, new AnswerRequestItem(qid, addAnswer.getAid()));
                    } else if (answer != null) {
                        items.add(1, new QuestionAnswerItem(2, answer));
                        requestList.add(0, new AnswerRequestItem(qid, answer.getAid()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Registers the shown server answers with the idea manager under this screen's
                // openTime; onDestroy clears them.
                BTEngine.singleton().getIdeaMgr().addAnswerRequestItem(openTime, requestList);
                // Any nonzero cursor means more pages, so the load-more row closes the list.
                if (listId > 0 || startIndex > 0 || startId > 0) {
                    items.add(new BaseItem(4));
                }
            }
            // Adds the placeholder when no answer row ended up in the list, for example an empty
            // server list with no local answers.
            ensureEmptyAnswerPlaceholder();
            if (Utils.isMainThread()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the answers stored locally for this question right below the header. Each one is
     * inserted at index 1, so a query result [A, B, C] ends up as header, C, B, A. Only entries
     * whose local value is 0 get request items, entries missing qid or aid are skipped, and the
     * header count grows by len, the full query size.
     */
    private void addLocalAnswers() {
        List<Answer> localList = IdeaUploadAnswerDao.Instance().queryAnswers(qid);
        if (localList == null || localList.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        List<AnswerRequestItem> requestList = new ArrayList<>();
        int len = localList.size();
        for (int i = 0; i < len; i++) {
            Answer answer = localList.get(i);
            if (answer == null || answer.getQid() == null || answer.getAid() == null) {
                continue;
            }
            answers.add(answer);
            if (answer.getLocal() != null && answer.getLocal() == 0) {
                requestList.add(new AnswerRequestItem(answer.getQid(), answer.getAid()));
            }
            items.add(1, new QuestionAnswerItem(2, answer));
        }
        BTEngine.singleton().getIdeaMgr().addAnswerRequestItem(openTime, requestList);
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType == 1) {
                ((QuestionHeaderItem) item).answerNum += len;
            }
        }
    }

    /**
     * Clears the idea manager's answer-list paging info and the request items registered under
     * this screen's openTime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getIdeaMgr().clearAnswerListLoadMoreInfo();
        BTEngine.singleton().getIdeaMgr().clearAnswerRequestItems(openTime);
    }

    /**
     * 添加更多的回答
     * @param question
     */
    private void appendAnswers(Question question) {
        // First drops the last load-more row; with a null question, the failed load-more case,
        // that removal and a refresh are all that happen.
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == 4) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (question != null) {
            List<AnswerItem> list = question.getAnswerList();
            if (list != null && !list.isEmpty()) {
                List<AnswerRequestItem> requestList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AnswerItem data = list.get(i);
                    if (data != null) {
                        Integer type = data.getType();
                        if (type != null && type == 1) {
                            // An entry is skipped only when its aid matches one in answers,
                            // meaning the pinned or local answers; the others are appended after
                            // the existing rows.
                            Answer item = GsonUtil.createGson().fromJson(data.getData(), Answer.class);
                            if (item != null) {
                                boolean answerNeedAdd = true;
                                long aid = item.getAid() == null ? -1 : item.getAid();
                                if (answers != null) {
                                    for (Answer answer : answers) {
                                        if (answer != null && answer.getAid() != null && answer.getAid() == aid) {
                                            answerNeedAdd = false;
                                            break;
                                        }
                                    }
                                }
                                if (!answerNeedAdd) {
                                    continue;
                                }
                                requestList.add(new AnswerRequestItem(qid, aid));
                                items.add(new QuestionAnswerItem(2, item));
                            }
                        }
                    }
                }
                BTEngine.singleton().getIdeaMgr().addAnswerRequestItem(openTime, requestList);
                // The load-more row comes back while any cursor is nonzero.
                if (listId > 0 || startIndex > 0 || startId > 0) {
                    items.add(new BaseItem(4));
                }
            }
        }
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * withBottomLayout is passed on to BTViewUtils; showing the empty view also hides the progress
     * view.
     */
    private void showEmptyView(boolean show, boolean withBottomLayout) {
        if (show) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, withBottomLayout);
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Same as showEmptyView with a custom message; used for the deleted-question case.
     */
    private void showEmptyViewWithMessage(boolean show, boolean withBottomLayout, String message) {
        if (show) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, withBottomLayout, message);
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress hides the empty view; hiding progress leaves the empty view as it is.
     */
    private void showLoading(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * mLogTrack holds the question's track info once bindQuestion has run.
     */
    private void logPageRead() {
        AliAnalytics.logPageEvent(getPageName(), "Page_Read", mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    private void logClickEvent(String eventName, String qrcode, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), eventName, qrcode, params);
    }

    /**
     * Compares the current user's id with the asker's uid; true lets the user answer.
     */
    private boolean isNotOwnQuestion(Question question) {
        return BTEngine.singleton().getUserMgr().getMyUserData().getUID().longValue() != question.getUid().longValue();
    }

    /**
     * Runs on the list's first layout, passes its measured height to the adapter and then
     * unregisters itself, so later layouts don't change that height.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (adapter != null) {
                adapter.setListViewHeight(v.getMeasuredHeight());
            }
            if (listView != null) {
                listView.removeOnLayoutChangeListener(layoutChangeListener);
            }
        }
    };

    /**
     * Page name sent with each analytics call in this fragment.
     */
    @Override
    public String getPageName() {
        return "Idea_Question_Detail";
    }
}
