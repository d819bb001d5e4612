/*
 * Acts as a short-lived loading screen for development evaluations: it reads type, baby id,
 * evaluation id, random and quiz from the intent, sends one request through ParentAstMgr, and on
 * the reply opens the matching screen and finishes itself. Replies arrive through the message
 * receivers registered in onRegisterMessageReceiver. A reply sooner than 500 ms after the request
 * is deferred through DelayedMessageTask on the application handler, so the progress view shows
 * for at least that long. requestId and pendingTask track the outstanding request and deferred
 * reply so that onDestroy can cancel both.
 */
package com.dw.btime.parentassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AddBabyMult;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestoneDetail;
import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.parenting.ParentingEvaBabyListActivity;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentAssistTmpActivity extends BTUrlBaseActivity {

    /**
     * 1 requests the quiz list and 2 requests the evaluation detail; any other value sends no
     * request in onCreate, so the progress view stays up.
     */
    private int type;
    private long babyId;
    private long evaId;
    private long random;
    private boolean quiz = false;

    private View progressView;
    private View emptyView;
    private View noBabyView;
    private TitleBar titleBar;
    private TextView addBabyButton;

    /**
     * Holds only the most recently deferred reply; onDestroy removes it from the handler so it
     * cannot run after the activity is destroyed.
     */
    private ParentAssistTmpActivity.DelayedMessageTask pendingTask;
    /**
     * Time the request was sent, used to work out how long an early reply must be deferred.
     */
    private long startTime;
    /**
     * Id of the outstanding request, or 0 when none; set back to 0 once a reply has been acted on.
     */
    private int requestId = 0;

    /**
     * Counts the follow-up requests made after single-baby detail replies; handleQuizDetailMessage
     * uses it to cap that chain.
     */
    private int autoSkipCount = 0;
    /**
     * Set by a back key-down seen in this activity, so onKeyUp finishes only on a full press that
     * began here.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        babyId = getIntent().getLongExtra("bid", 0);
        evaId = getIntent().getLongExtra("eva_id", 0);
        random = getIntent().getLongExtra("random", 0);
        quiz = getIntent().getBooleanExtra("quiz", false);

        setContentView(R.layout.parent_assist_tmp);
        progressView = findViewById(R.id.progress);
        progressView.setBackgroundColor(Color.WHITE);
        emptyView = findViewById(R.id.empty);
        noBabyView = findViewById(R.id.empty_no_baby);
        BTViewUtils.setOnTouchListenerReturnTrue(noBabyView);
        addBabyButton = (TextView)noBabyView.findViewById(R.id.tv_parenting_add_baby);
        addBabyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("From", "parenting no baby eva");
                Flurry.logEvent("Open Add baby", map);
                Intent addBabyIntent = new Intent(ParentAssistTmpActivity.this,AddBabyMult.class);
                // Request code 25 is matched in onActivityResult to fetch the detail again once a
                // baby has been added.
                startActivityForResult(addBabyIntent,25);
            }
        });
        emptyView.setBackgroundColor(Color.WHITE);
        setEmptyVisible(false,false,null);
        setProgressVisible(true);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setBtLineVisible(false);

        // Taken just before the request, so the 500 ms minimum display time in the receivers
        // counts from here.
        startTime = System.currentTimeMillis();
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        if(type == 1){//quiz list
            requestId = mgr.requestEvaluationList(evaId, babyId, random,quiz);
        } else if(type == 2){//milestone detail
            // The skip flag is read per baby from ParentAstMgr and passed on unchanged with the
            // request.
            boolean skip = mgr.getEvaluationSkip(babyId);
            requestId = mgr.requestEvaluationDetail(evaId, babyId, skip, random,false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a successful add-baby result reloads; a cancelled add leaves the no-baby view in
        // place.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            // Reloads the detail for the current babyId, with progress shown and the no-baby view
            // hidden while the request runs.
            case 25:
                setProgressVisible(true);
                setNoBabyVisible(false);
                ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                boolean skip = mgr.getEvaluationSkip(babyId);
                requestId = mgr.requestEvaluationDetail(evaId, babyId, skip, random,false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up and finishes directly, so the superclass never handles this
        // release.
        if(keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed){
            backKeyPressed = false;
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished request so its reply is not handled by a destroyed activity.
        if(requestId != 0){
            BTEngine.singleton().getParentAstMgr().cancelRequest(requestId);
        }

        if(pendingTask != null){
            MyApplication.mHandler.removeCallbacks(pendingTask);
        }
    }

    /**
     * Replays a reply that came too early, sending it to the list or the detail handler chosen
     * when it was deferred; run does nothing once the activity is finishing.
     */
    class DelayedMessageTask implements Runnable{
        private Message message;
        private boolean isQuizList;

        DelayedMessageTask(Message msg, boolean isQuizList){
            message = msg;
            this.isQuizList = isQuizList;
        }

        @Override
        public void run() {
            if(isFinishing()){
                return;
            }
            if(isQuizList){
                handleQuizListMessage(message);
            }else{
                handleQuizDetailMessage(message);
            }
        }
    }

    /**
     * On success, a non-empty quiz list opens the evaluation list screen, else a milestone detail
     * opens the detail screen with type 2, else the empty view shows. Either navigation passes the
     * whole response as JSON and finishes this screen with a fade. A failed reply shows the empty
     * view in its error form. The no-data path hides progress itself because it returns before the
     * last line.
     */
    private void handleQuizListMessage(Message msg){
        if(isFinishing())
            return;
        if(isMessageOK(msg)){
            AssistantEvaluationQuizDetailRes res = (AssistantEvaluationQuizDetailRes)msg.obj;
            List<AssistantEvaluationQuiz> quizs = res.getList();
            AssistantMilestoneDetail milestoneDetail = res.getMilestoneDetail();
            // The response is serialised once with Gson and handed to the next screen as a string
            // extra.
            String s = GsonUtil.createGson().toJson(res);
            Intent intent;
            if(quizs != null && !quizs.isEmpty()) {//跳到发育评测问卷列表页
                intent = new Intent(this,ParentAssistEvaListActivity.class);
                intent.putExtra("parent_assist_quiz_res",s);
                intent.putExtra("bid", babyId);
                intent.putExtra("eva_id", evaId);
                intent.putExtra("quiz",quiz);
                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein,0);
            }else {
                if(milestoneDetail == null) {
                    setEmptyVisible(true, false, null);
                    setProgressVisible(false);
                    return;
                }
                //跳到发育评测里程碑详情页
                intent = new Intent(this,ParentAssistEvaDetailActivity.class);
                intent.putExtra("parent_assist_quiz_res",s);
                intent.putExtra("type",2);
                intent.putExtra("bid", babyId);
                intent.putExtra("eva_id", evaId);
                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein,0);
            }
            finish();
            overridePendingTransition(0,R.anim.parent_assist_evaluation_fadeout);
            requestId = 0;
        }else {
            setEmptyVisible(true,true,null);
        }
        setProgressVisible(false);
    }

    /**
     * Routes a detail reply by its contents, checked in this order: a non-empty percent list opens
     * ParentImportWordActivity; a milestone detail opens the detail screen with type 3; no baby
     * data shows the no-baby view when babyId is not positive, else the empty view; exactly one
     * baby sends a new detail request for that baby; several babies store the response in
     * ParentAstMgr and open the baby list. Every branch that opens a screen also finishes this
     * one.
     */
    private void handleQuizDetailMessage(Message msg){
        if(isFinishing())
            return;
        if(isMessageOK(msg)){
            AssistantEvaluationQuizDetailRes res = (AssistantEvaluationQuizDetailRes)msg.obj;
            List<AssistantEvaluationBabyData> babyDataList = res.getBabyDataList();
            AssistantMilestoneDetail milestoneDetail = res.getMilestoneDetail();
            List<AssistantMilestonePercent> percentList = res.getPercentList();
            String s = GsonUtil.createGson().toJson(res);
            Intent intent;
            if(percentList != null && !percentList.isEmpty()) {//跳到发育评测百分位图
                intent = new Intent(this,ParentImportWordActivity.class);
                intent.putExtra("parent_assist_quiz_res",s);
                intent.putExtra("bid", babyId);
                intent.putExtra("eva_id", evaId);
                intent.putExtra("random", random);

                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein,0);
            }else if(milestoneDetail != null) {
                //跳到发育评测里程碑详情页
                intent = new Intent(this,ParentAssistEvaDetailActivity.class);
                intent.putExtra("parent_assist_quiz_res",s);
                intent.putExtra("type",3);
                intent.putExtra("bid", babyId);
                intent.putExtra("eva_id", evaId);
                intent.putExtra("random", random);
                startActivity(intent);
                overridePendingTransition(R.anim.parent_assist_evaluation_fadein,0);
            }else{
                if(babyDataList == null || babyDataList.isEmpty()){
                    if (babyId <= 0) {
                        setNoBabyVisible(true);
                        if (titleBar != null) {
                            titleBar.setTitle(getResources().getString(R.string.str_parenting_eva_babylist_title));
                        }
                    } else {
                        setNoBabyVisible(false);
                        setEmptyVisible(true, false, null);
                    }
                    setProgressVisible(false);
                    requestId = 0;
                    return;
                }else if(babyDataList.size() == 1){//只有一个宝宝就进入该宝宝的评测问卷列表或者里程碑详情页
                    // autoSkipCount starts at 0, so the first three single-baby replies each send
                    // a follow-up request and the fourth finishes the screen: at most three
                    // automatic re-requests run.
                    if(autoSkipCount > 2){//自动跳过超过两次后结束页面
                        finish();
                        overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
                        requestId = 0;
                        return;
                    }
                    requestId = 0;
                    AssistantEvaluationBabyData babyData = babyDataList.get(0);
                    if(babyData != null){
                        long babyIdTemp = 0;
                        BabyData baby = babyData.getBabyData();
                        if(baby != null){
                            babyIdTemp = baby.getBID();
                        }
                        // The follow-up request uses babyIdTemp even when it is 0; babyId is
                        // overwritten only by a positive id.
                        if(babyIdTemp > 0) babyId = babyIdTemp;
                        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                        boolean skip = mgr.getEvaluationSkip(babyIdTemp);
                        requestId = mgr.requestEvaluationDetail(evaId, babyIdTemp, skip, random,false);
                        autoSkipCount++;
                        // Returning here keeps the progress view up and the activity open until
                        // the follow-up reply arrives.
                        return;
                    }
                }else{
                    //多宝宝跳转到该活动包含的宝宝列表页
                    intent = new Intent(this, ParentingEvaBabyListActivity.class);
                    // The baby list screen gets the response through ParentAstMgr rather than
                    // through an intent extra.
                    BTEngine.singleton().getParentAstMgr().setTmpRes(res);
                    startActivity(intent);
                    overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
                }
            }
            finish();
            overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
            requestId = 0;
        }else{
            // A failed reply shows the empty view in its error form, and the request id is cleared
            // so onDestroy has nothing to cancel.
            setEmptyVisible(true, true, null);
            requestId = 0;
        }
        setProgressVisible(false);
    }

    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setNoBabyVisible(boolean visible) {
        if (noBabyView != null) {
            if (visible) {
                noBabyView.setVisibility(View.VISIBLE);
            } else {
                noBabyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A reply t ms after startTime, with t under 500, is deferred by 500 - t ms: a reply at
        // 180 ms runs 320 ms later, so progress shows for 500 ms in all.
        registerMessageReceiver("/parenting/evaluation/quiz/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long time = System.currentTimeMillis() - startTime;
                if(time < 500) {
                    pendingTask = new DelayedMessageTask(msg, true);
                    MyApplication.mHandler.postDelayed(pendingTask,500 - time);
                }else{
                    handleQuizListMessage(msg);
                }
            }
        });

        registerMessageReceiver("/parenting/evaluation/quiz/detail", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Detail replies whose data bundle has isdetail set to true are ignored here; only
                // replies where it is false or absent are handled.
                if(!bundle.getBoolean("isdetail", false)){
                    long time = System.currentTimeMillis() - startTime;
                    if(time < 500) {
                        pendingTask = new DelayedMessageTask(msg, false);
                        MyApplication.mHandler.postDelayed(pendingTask,500 - time);
                    }else{
                        handleQuizDetailMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isError, String emptyText) {
        if(visible) {
            if(titleBar != null) {
                titleBar.setLeftTool(1);
                titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                    @Override
                    public void onBack(View v) {
                        finish();
                    }
                });
            }
        }
        BTViewUtils.setEmptyViewVisible(emptyView, ParentAssistTmpActivity.this, visible, isError, emptyText);
    }
}
