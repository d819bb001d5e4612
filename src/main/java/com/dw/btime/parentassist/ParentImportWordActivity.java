/*
 * Shows an evaluation start page built from a quiz-detail JSON string passed in the intent,
 * finishing at once if it cannot be parsed. The header highlights either the baby's age or a day
 * count. Up to three milestone bars come from the response's percent list. The evaluation button
 * opens the response URL, or a generated one, through in-app URL routing, or else in the Help web
 * view. A skip button, shown only when answers already exist, goes to the evaluation detail
 * screen. On a successful create the ParentAstMgr is told to mark the evaluation skip for this
 * baby.
 */
package com.dw.btime.parentassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.parentassist.view.ImportantWordProgressBar;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParentImportWordActivity extends BTUrlBaseActivity {
    private long babyId;
    private long evaId;
    private long randomKey;
    /**
     * Read before setupViews, since setupViews uses it to decide whether the skip button exists.
     */
    private int answerCount;
    private MonitorTextView babyBirthTv;
    private MonitorTextView tipTv;
    private ImportantWordProgressBar progressBar1;
    private ImportantWordProgressBar progressBar2;
    private ImportantWordProgressBar progressBar3;
    /**
     * May be empty in the response. The button then generates it lazily and stores it, so later
     * taps reuse that value.
     */
    private String evaluationUrl;
    private HashMap<String, String> trackParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        evaId = intent.getLongExtra("eva_id", 0);
        randomKey = intent.getLongExtra("random", 0);
        String quiz = intent.getStringExtra("parent_assist_quiz_res");
        Gson gson = GsonUtil.createGson();
        AssistantEvaluationQuizDetailRes res = null;
        // Malformed JSON is caught, and null or unparsable input finishes the activity before any
        // layout is set.
        try{
            res = gson.fromJson(quiz, AssistantEvaluationQuizDetailRes.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(res == null) {
            finish();
            return;
        }
        // Built after babyId and evaId are read, because it turns them into strings. Built once
        // and reused by every logTrack call.
        trackParams = buildTrackParams();
        answerCount = res.getAnswerCount() == null ? 0 : res.getAnswerCount().intValue();
        int day = res.getDay() == null ? 0 : res.getDay().intValue();
        evaluationUrl = res.getUrl();
        String babyName = res.getBabyName();
        // The layout must be inflated before setupViews, and setupViews must run before the header
        // and milestones, which write into the views it looks up.
        setContentView(R.layout.parent_import_word);
        setupViews();
        showBabyHeader(day, babyName, res.getBirthday());
        setupMilestones(res.getPercentList());
        // Runs on every create that gets this far, whether or not the user goes on to the
        // evaluation.
        BTEngine.singleton().getParentAstMgr().setEvaluationSkip(this.babyId);
    }

    private void setupViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarLinearParams(titleBar);
        titleBar.setBtLineVisible(false);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        if (answerCount > 0) {
            TextView textView = (TextView) titleBar.setRightTool(5);
            textView.setText(R.string.str_jump_up);
            textView.setTextColor(0xFF323232);
            // Skipping logs "Cancel", opens the evaluation detail with type 0 for this baby, then
            // closes this page.
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    logTrack("Cancel", null, trackParams);
                    Intent intent = new Intent(ParentImportWordActivity.this, ParentAssistEvaDetailActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("bid", babyId);
                    startActivity(intent);
                    finish();
                }
            });
        }
        babyBirthTv = (MonitorTextView) findViewById(R.id.baby_birth_tv);
        tipTv = (MonitorTextView) findViewById(R.id.tip_tv);
        TextView evaluationBtn = (TextView) findViewById(R.id.evaluation_btn);

        progressBar1 = (ImportantWordProgressBar) findViewById(R.id.important_progressbar1);
        progressBar2 = (ImportantWordProgressBar) findViewById(R.id.important_progressbar2);
        progressBar3 = (ImportantWordProgressBar) findViewById(R.id.important_progressbar3);

        evaluationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(evaluationUrl)){
                    evaluationUrl = AssistUtils.generateEvaluationListUrl(evaId, babyId, randomKey);
                }
                // Still empty if generation returned nothing, in which case the tap does nothing.
                if(!TextUtils.isEmpty(evaluationUrl)) {
                    logTrack("Enter", null, trackParams);
                    BTUrl btUrl = BTUrl.parser(evaluationUrl);
                    if (btUrl != null) {
                        // A recognised BTUrl goes to loadBTUrl, and this page closes only if that
                        // call returns true. An unparsable URL always opens the Help web view with
                        // title type 1 and closes.
                        if (loadBTUrl(btUrl, null, 1, getPageName()))
                            finish();
                    } else {
                        Intent intent = new Intent(ParentImportWordActivity.this, Help.class);
                        intent.putExtra("webview_url", evaluationUrl);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    private void showBabyHeader(int day, String babyName, Date birth) {
        String babyNameStr = getResources().getString(R.string.baby_name_format, babyName);
        String evaStr = getResources().getString(R.string.baby_evaluation_format);
        SpannableString spName;
        int start = -1;
        int end = -1;
        // With no day count, the text is name + age + suffix and the age is highlighted. For
        // example, a 5-char name prefix and 4-char age give a span from 5 to 9.
        if (day <= 0) {
            // A missing birthday is treated as today.
            String babyTime = AssistUtils.getBabyTime(birth == null ? new Date() : birth, this);
            spName = new SpannableString(babyNameStr + babyTime +evaStr);
            start = babyNameStr.length();
            end = start + babyTime.length();
        } else {
            String evaStr1 = getResources().getString(R.string.baby_evaluation_format1);
            String evaStr2 = getResources().getString(R.string.baby_evaluation_format2);
            // In English the number leads, so day 12 gives a span from 0 to 2. Otherwise the
            // number follows evaStr1 and the span starts at that string's length.
            if (Config.isEnglish()) {
                spName = new SpannableString(day + evaStr1 + evaStr2);
                start = 0;
                end = String.valueOf(day).length();
            } else {
                spName = new SpannableString(evaStr1 + day + evaStr2);
                start = evaStr1.length();
                end = start + String.valueOf(day).length();
            }
        }
        // The same range gets both the color and a 1.1x size.
        spName.setSpan(new ForegroundColorSpan(0xFFFFBA4A), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spName.setSpan(new RelativeSizeSpan(1.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        babyBirthTv.setBTText(spName);
        tipTv.setBTText(getResources().getString(R.string.baby_has_new_change, babyName));
    }

    private void setupMilestones(List<AssistantMilestonePercent> percentList) {
        // Null or empty hides all three bars. Otherwise the first one to three entries fill bars
        // in order, and any entries past three are ignored.
        if(percentList==null || percentList.isEmpty()){
            progressBar1.setVisibility(View.INVISIBLE);
            progressBar2.setVisibility(View.INVISIBLE);
            progressBar3.setVisibility(View.INVISIBLE);
            return;
        }
        if (percentList.size() > 0){
            progressBar1.setup(percentList.get(0));
            progressBar1.setVisibility(View.VISIBLE);
        }
        // A bar with no matching entry keeps the visibility set in the layout; only bars that get
        // data are set visible here.
        if (percentList.size() > 1){
            progressBar2.setup(percentList.get(1));
            progressBar2.setVisibility(View.VISIBLE);
        }
        if (percentList.size() > 2){
            progressBar3.setup(percentList.get(2));
            progressBar3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "Eva_Start";
    }

    private void logTrack(String action, String label, HashMap<String, String> map) {
        // Every event goes out under this page name, with the action, label and map passed through
        // unchanged.
        AliAnalytics.logParentingV3(getPageName(), action, label, map);
    }

    private HashMap<String, String> buildTrackParams() {
        // The ids are sent as decimal strings under "bid" and "EvaId".
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(babyId));
        map.put("EvaId", String.valueOf(evaId));
        return map;
    }
}
