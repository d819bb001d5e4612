/*
 * Hosts one question-and-answer screen, chosen by an integer route stored in the launching Intent.
 * The static buildIntentTo methods write the route and its arguments under private keys. onCreate
 * reads them back with defaults, builds the matching fragment, places it in layout_container_root
 * and keeps it as currentFragment. Back presses, touch events and leave-time logging then go to
 * that fragment first. A missing Intent or an unknown route finishes the activity at once.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.goodidea.action.AddQuestionFragment;
import com.dw.btime.goodidea.action.AddQuestionResultFragment;
import com.dw.btime.goodidea.action.AnswerFragment;
import com.dw.btime.goodidea.answer.AnswerDetailFragment;
import com.dw.btime.goodidea.hot.HotIdeaFragment;
import com.dw.btime.goodidea.newest.NewestIdeaFragment;
import com.dw.btime.goodidea.question.QuestionDetailFragment;
import com.dw.btime.util.BTStatusBarUtil;

public class IdeaContainerActivity extends BaseActivity {

    /**
     * Extra holding one of the THIS_ROUTER_TYPE values; onCreate reads 0 when it is absent, and 0
     * matches no case.
     */
    private static final String KEY_ROUTER_TYPE = "router";

    private static final String KEY_PUID = "key_puid";//问答的puid
    private static final String KEY_QID = "key_qid";//问题id
    private static final String KEY_AID = "key_aid";//回答id
    private static final String KEY_ANSWER = "key_answer";
    private static final String KEY_SHOW_LOCAL = "key_show_local";
    private static final String KEY_ANSWER_DETAIL_SINGLE_MODE = "key_answer_detail_single_mode";//回答详情页进入方式
    private static final String KEY_ANSWER_DETAIL_SCROLL_TO_COMMENT = "key_scroll_to_comment"; //是否滑动到回复位置
    private static final String KEY_QUESTION = "key_question";//添加问题页，携带的问题标题
    private static final String KEY_LOG_TRACK_INFO = "logTrackInfo";//log需要的数据
    private static final String KEY_QUESTION_DETAIL_KEY = "key_question_detail_key";
    private static final String KEY_FROM_QUESTION_DETAIL="key_from_question_detail";

    /**
     * Route values; each builder writes one of them, and onCreate's switch has one case per value.
     */
    private static final int THIS_ROUTER_TYPE_HOT = 1;//首页的精华，热回
    private static final int THIS_ROUTER_TYPE_NEWEST = 2;//首页的最新回答
    private static final int THIS_ROUTER_TYPE_QUESTION_DETAIL = 3;//问题详情
    private static final int THIS_ROUTER_TYPE_ANSWER_DETAIL = 4;//回答详情
    private static final int THIS_ROUTER_TYPE_ADD_QUESTION = 5;//添加问题
    private static final int THIS_ROUTER_TYPE_ADD_ANSWER = 6;//添加回答
    private static final int THIS_ROUTER_TYPE_ADD_QUESTION_RESULT = 7;//添加问题成功

    //辨别是哪个入口
    private int routerType = -1;
    private BaseFragment currentFragment;//当前模块打开的fragment

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to defaults: 0 for the route and puid, -1 for ids and keys,
            // false for flags, and null for strings.
            routerType = intent.getIntExtra(KEY_ROUTER_TYPE, 0);
            switch (routerType) {
                case THIS_ROUTER_TYPE_HOT:
                    int puid = intent.getIntExtra(KEY_PUID,0);
                    HotIdeaFragment hotIdeaFragment = HotIdeaFragment.newInstance(puid);
                    // Each route replaces the container's content and tags the fragment with its
                    // simple class name. commit is asynchronous, so currentFragment is set before
                    // the fragment is attached.
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, hotIdeaFragment, HotIdeaFragment.class.getSimpleName()).commit();
                    currentFragment = hotIdeaFragment;
                    break;
                case THIS_ROUTER_TYPE_NEWEST:
                    int newestpuid = intent.getIntExtra(KEY_PUID,0);

                    NewestIdeaFragment newestIdeaFragment = NewestIdeaFragment.newInstance(newestpuid);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, newestIdeaFragment, NewestIdeaFragment.class.getSimpleName()).commit();
                    currentFragment = newestIdeaFragment;
                    break;
                case THIS_ROUTER_TYPE_QUESTION_DETAIL:
                    // The detail routes set the large-view status bar here, and setUpStatusBar
                    // skips the base setup for them.
                    BTStatusBarUtil.setLargeViewStatusBar(this);
                    long qid = intent.getLongExtra(KEY_QID, -1);
                    String answer = intent.getStringExtra(KEY_ANSWER);
                    boolean showtips = intent.getBooleanExtra(KEY_SHOW_LOCAL, false);
                    QuestionDetailFragment questionDetailFragment = QuestionDetailFragment.newInstance(qid, answer, showtips);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, questionDetailFragment, QuestionDetailFragment.class.getSimpleName()).commit();
                    currentFragment = questionDetailFragment;
                    break;
                case THIS_ROUTER_TYPE_ANSWER_DETAIL:
                    BTStatusBarUtil.setLargeViewStatusBar(this);
                    long questionId = intent.getLongExtra(KEY_QID, -1);
                    long aid = intent.getLongExtra(KEY_AID, -1);
                    boolean singleMode = intent.getBooleanExtra(KEY_ANSWER_DETAIL_SINGLE_MODE, false);
                    boolean showScrollComment = intent.getBooleanExtra(KEY_ANSWER_DETAIL_SCROLL_TO_COMMENT, false);
                    boolean isFromQuestionDetail = intent.getBooleanExtra(KEY_FROM_QUESTION_DETAIL, false);
                    long questionDetailKey = intent.getLongExtra(KEY_QUESTION_DETAIL_KEY, -1);
                    AnswerDetailFragment answerDetailFragment = AnswerDetailFragment.newInstance(questionId, aid, singleMode, showScrollComment,isFromQuestionDetail,questionDetailKey);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, answerDetailFragment, AnswerDetailFragment.class.getSimpleName()).commit();
                    currentFragment = answerDetailFragment;
                    break;
                case THIS_ROUTER_TYPE_ADD_QUESTION:
                    String questionTitle = intent.getStringExtra(KEY_QUESTION);
                    AddQuestionFragment addQuestionFragment = AddQuestionFragment.newInstance(questionTitle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, addQuestionFragment, AddQuestionFragment.class.getSimpleName()).commit();
                    currentFragment = addQuestionFragment;
                    break;
                case THIS_ROUTER_TYPE_ADD_ANSWER:
                    long questionid = intent.getLongExtra(KEY_QID, -1);
                    String question = intent.getStringExtra(KEY_QUESTION);
                    String keyLogTrackInfo = intent.getStringExtra(KEY_LOG_TRACK_INFO);
                    boolean fromQuestionDetail = intent.getBooleanExtra(KEY_FROM_QUESTION_DETAIL,false);
                    AnswerFragment answerFragment = AnswerFragment.newInstance(questionid, question,keyLogTrackInfo,fromQuestionDetail);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, answerFragment, AnswerFragment.class.getSimpleName()).commit();
                    currentFragment = answerFragment;
                    break;
                case THIS_ROUTER_TYPE_ADD_QUESTION_RESULT:
                    AddQuestionResultFragment resultFragment = AddQuestionResultFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, resultFragment, AddQuestionResultFragment.class.getSimpleName()).commit();
                    currentFragment = resultFragment;
                    break;
                // An unknown route finishes the activity and leaves currentFragment null, so the
                // delegating methods below use the default behaviour.
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    @Override
    public void setUpStatusBar() {
        // The two detail routes get their status bar from BTStatusBarUtil.setLargeViewStatusBar in
        // onCreate, so the base setup is not applied to them.
        if(routerType == THIS_ROUTER_TYPE_ANSWER_DETAIL || routerType == THIS_ROUTER_TYPE_QUESTION_DETAIL){
            return;
        }
        super.setUpStatusBar();
    }

    @Override
    public void onBackPressed() {
        //back是否响应由模块的fragment决定。
        //back在问答模块的入口只可能有一个fragment可以响应，所以不用考虑多个fragment判断。
        if(currentFragment != null){
            // The fragment returns true when it consumed the press; only false falls through to
            // the default back handling.
            boolean handleBackEvent = currentFragment.onBackPressed();
            if(!handleBackEvent){
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees each event first. The activity's own dispatch runs in either branch,
        // and its result is what gets returned.
        if(currentFragment != null && !currentFragment.dispatchTouchEvent(ev)){
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void addBackLog() {
        // Passes the duration from getBackDuration to the open fragment; nothing is logged when no
        // fragment was created.
        long duration = getBackDuration();
        if (currentFragment != null) {
            currentFragment.addBackLog(duration);
        }
    }

    /********************************IDEA配置启动Activity方法-Start********************************/
    /**
     * 跳转到精华页的intent
     *
     * @return intent
     */
    public static Intent buildIntentToHot(Context context,int puid) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_HOT);
        // Read back by the HOT case in onCreate, which defaults it to 0.
        intent.putExtra(KEY_PUID,puid);
        return intent;
    }

    /**
     * 跳转到最新页的intent
     *
     * @return intent
     */
    public static Intent buildIntentToNewest(Context context,int puid) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_NEWEST);
        intent.putExtra(KEY_PUID,puid);
        return intent;
    }

    /**
     * 跳转到问题详情页的intent
     *
     * @param info 需要传递的参数
     * @return intent
     */
    public static Intent buildIntentToQuestionDetail(Context context, long info) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_QUESTION_DETAIL);
        // Only the id is written, so onCreate passes a null answer and showtips false to the
        // fragment.
        intent.putExtra(KEY_QID, info);
        return intent;
    }

    /**
     * 跳转到问题详情页的intent
     *
     * @param qid    需要传递的参数
     * @param answer 需要传递的参数
     * @return intent
     */
    public static Intent buildIntentToQuestionDetail(Context context, long qid, String answer) {
        // Equivalent to the four-argument form with showlocal false.
        return buildIntentToQuestionDetail(context, qid, answer, false);
    }

    /**
     * 跳转到问题详情页的intent
     *
     * @param qid       需要传递的参数
     * @param answer    需要传递的参数
     * @param showlocal 是否显示头部的tips
     * @return intent
     */
    public static Intent buildIntentToQuestionDetail(Context context, long qid, String answer, boolean showlocal) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_QUESTION_DETAIL);
        intent.putExtra(KEY_QID, qid);
        intent.putExtra(KEY_ANSWER, answer);
        intent.putExtra(KEY_SHOW_LOCAL, showlocal);
        return intent;
    }

    /**
     * 跳转到回答详情页的intent
     *
     * @param qid                 qid
     * @param aid                 aid
     * @param singleMode          进入方式
     * @return intent
     */
    public static Intent buildIntentToAnswerDetail(Context context, long qid, long aid, boolean singleMode, long questionDetailKey) {
        // scrollToComment and isFromQuestionDetail both default to false.
        return buildIntentToAnswerDetail(context, qid, aid, singleMode, false,false,questionDetailKey);
    }

    /**
     * 跳转到回答详情页的intent
     *
     * @param qid          qid
     * @param aid          aid
     * @param singleMode   进入方式
     * @param scrollToComment   是否滚动到回复
     * @return intent
     */
    public static Intent buildIntentToAnswerDetail(Context context, long qid, long aid, boolean singleMode, boolean scrollToComment, boolean isFromQuestionDetail, long questionDetailKey) {
        // qid, aid and questionDetailKey are read with a default of -1, so passing -1 looks the
        // same to the fragment as leaving them out.
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_ANSWER_DETAIL);
        intent.putExtra(KEY_QID, qid);
        intent.putExtra(KEY_AID, aid);
        intent.putExtra(KEY_ANSWER_DETAIL_SINGLE_MODE, singleMode);
        intent.putExtra(KEY_ANSWER_DETAIL_SCROLL_TO_COMMENT, scrollToComment);
        intent.putExtra(KEY_QUESTION_DETAIL_KEY,questionDetailKey);
        intent.putExtra(KEY_FROM_QUESTION_DETAIL,isFromQuestionDetail);
        return intent;
    }

    /**
     * 跳转到添加问题页的intent
     *
     * @param question 问题标题
     * @return intent
     */
    public static Intent buildIntentToAddQuestion(Context context, String question) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_ADD_QUESTION);
        intent.putExtra(KEY_QUESTION, question);
        return intent;
    }

    /**
     * 跳转到添加回答页的intent
     *
     * @param qid      问题id
     * @param question 问题标题
     * @return intent
     */
    public static Intent buildIntentToAddAnswer(Context context, long qid, String question, String logTrackInfo) {
        // isFromQuestionDetail defaults to false.
        return buildIntentToAddAnswer(context,qid,question,logTrackInfo,false);
    }

    /**
     * 跳转到添加回答页的intent
     *
     * @param qid      问题id
     * @param question 问题标题
     * @return intent
     */
    public static Intent buildIntentToAddAnswer(Context context, long qid, String question, String logTrackInfo,boolean isFromQuestionDetail) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_ADD_ANSWER);
        intent.putExtra(KEY_QID, qid);
        intent.putExtra(KEY_QUESTION, question);
        intent.putExtra(KEY_FROM_QUESTION_DETAIL,isFromQuestionDetail);
        // A null or empty logTrackInfo is left out, so the fragment receives null for it.
        if (!TextUtils.isEmpty(logTrackInfo)) {
            intent.putExtra(KEY_LOG_TRACK_INFO, logTrackInfo);
        }
        return intent;
    }

    /**
     * 跳转到添加问题成功的intent
     *
     * @return intent
     */
    public static Intent buildIntentToAddQuestionResult(Context context) {
        // Carries only the route, because the result fragment is created without arguments.
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra(KEY_ROUTER_TYPE, THIS_ROUTER_TYPE_ADD_QUESTION_RESULT);
        return intent;
    }

    /********************************IDEA配置启动Activity方法-End*************************************/
}
