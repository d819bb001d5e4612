/*
 * Shows the result of a pregnancy weight evaluation for one baby. The BMI and range text come from
 * the launching intent, and a weight curve is drawn for that baby id. When loading data, it uses
 * suggested ranges already cached by the pregnant manager; otherwise it shows a progress view,
 * sends a request and waits for the matching reply on the range-list message channel. That reply
 * either refreshes the curve or shows the empty view with a reload button. The title bar's
 * complete action closes the screen, the record button opens the add-record screen and then closes
 * this one, and back presses do nothing.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntWeightCurveView;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

public class PgntWeightEvaluationResultActivity extends BaseActivity {
    private TitleBar titleBar;
    private MonitorTextView bmiValueText;
    private MonitorTextView rangeText;
    private MonitorTextView recordWeightButton;
    private PgntWeightCurveView curveView;
    private PregnantWeight weightData;
    private View emptyView;
    private View progressView;
    private long babyId;
    /**
     * Id of the range-list request still awaited. Replies carrying any other id are ignored, and
     * it is reset to 0 once its reply arrives.
     */
    private int pendingRequestId;
    
    @Override
    public void initIntent(Intent intent) {
        // A missing or zero "bid" extra closes the screen. finish() does not return from this
        // method, so the weight extra is still read afterwards.
        babyId = intent.getLongExtra("bid", 0);
        if(babyId == 0){
            finish();
        }
        // A null weight body also finishes the screen, which is why the view setup checks
        // weightData for null again.
        weightData = (PregnantWeight) intent.getSerializableExtra("pgnt_weight_data_body");
        if(weightData == null){
            finish();
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.pgnt_weight_evaluate_result);
        initTitleBar();
        bmiValueText = findViewById(R.id.tv_bmi_value);
        rangeText = findViewById(R.id.tv_pgnt_range);
        ImageView weightTipImage = findViewById(R.id.iv_pgnt_weight_tip);
        recordWeightButton = findViewById(R.id.btn_to_record_weight);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        View reloadBtn = findViewById(R.id.reload_btn);
        curveView = findViewById(R.id.curve_view_pgnt_weight);
        // The curve must be initialised with the baby id before onUpdateDatas is called from the
        // data-loading path.
        curveView.init(babyId);
        View infoView = curveView.findViewById(R.id.view_info);
        ViewGroup.LayoutParams layoutParams = infoView.getLayoutParams();
        // Shrinks the curve's info row to 25 dp and hides its tip text, fitting the curve view to
        // this screen.
        layoutParams.height = ScreenUtils.dp2px(this, 25);
        infoView.setLayoutParams(layoutParams);
        View tip =  curveView.findViewById(R.id.tv_tip);
        tip.setVisibility(View.GONE);
        if(weightData != null){
            if(weightData.getBmi() != null){
                // Shows BMI with one decimal, so 21.347 becomes "21.3". The format uses the
                // default locale, so the decimal separator can vary. When BMI or range is absent,
                // the layout's own text stays.
                bmiValueText.setText(String.format("%.1f", weightData.getBmi()));
            }
            if (!TextUtils.isEmpty(weightData.getBmiRange())){
                rangeText.setText(weightData.getBmiRange());
            }
        }
        weightTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to start the help page is caught and only its stack trace is printed.
                try {
                    Intent intent = new Intent(PgntWeightEvaluationResultActivity.this, Help.class);
                    intent.putExtra("webview_url",
                            "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%25222lv2os0%2522%257D");
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recordWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddRecord();
            }
        });
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload only sends a new request and stores its id. It does not show the progress
                // view, so the empty view stays until the reply arrives.
                requestWeightSuggestRange();
            }
        });
    }

    @Override
    public void onBackPressed(){}

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_weight_evaluation_result;
    }

    @Override
    public void initDataV1() {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        // Whether ranges are already cached for this baby decides whether a request is needed at
        // all.
        List<PregnantWeightSuggestRange> rangeList = pregnantMgr.getRangeList(babyId);
        if(rangeList == null || rangeList.size() == 0){
            updateLoadingState(true, false);
            pendingRequestId = pregnantMgr.requestWeightSuggestRangeList(babyId);
        }else {
            // On a cache hit the loading state is left untouched, so the progress and empty views
            // keep whatever visibility the layout gives them.
            curveView.onUpdateDatas();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/weight/suggest/range/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Drops replies to other requests, for example an earlier request superseded by a
                // reload, because their id no longer matches.
                if(pendingRequestId != requestId)
                    return;
                pendingRequestId = 0;
                // A successful reply with a non-empty list hides both indicators and redraws the
                // curve. A null body or an empty list shows the empty view instead.
                if(BaseActivity.isMessageOK(msg)){
                    if(msg.obj != null){
                        PregnantWeightSuggestRangeListRes rangeListRes = (PregnantWeightSuggestRangeListRes) msg.obj;
                        List<PregnantWeightSuggestRange> rangeList = rangeListRes.getRanges();
                        if(rangeList == null || rangeList.size() == 0){
                            updateLoadingState(false, true);
                        }else{
                            updateLoadingState(false, false);
                            curveView.onUpdateDatas();
                        }
                    }else {
                        updateLoadingState(false, true);
                    }
                }else{
                    // On failure the empty view is shown. The error text from the message is
                    // preferred, and the code in arg1 is used when that text is empty.
                    updateLoadingState(false, true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(PgntWeightEvaluationResultActivity.this, getErrorInfo(msg));
                    }else{
                        CommonUI.showError(PgntWeightEvaluationResultActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void requestWeightSuggestRange(){
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        pendingRequestId = pregnantMgr.requestWeightSuggestRangeList(babyId);
    }

    private void updateLoadingState(boolean progress, boolean empty){
        if(progressView != null){
            progressView.setVisibility(progress?View.VISIBLE:View.GONE);
        }
        if(emptyView != null){
            emptyView.setVisibility(empty?View.VISIBLE:View.GONE);
        }
    }

    private void initTitleBar(){
        // The returned tool view is relabelled "complete" only when it is a TextView.
        View view = titleBar.setRightTool(2);
        if(view != null && view instanceof TextView){
            ((TextView)view).setText(R.string.complete);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View view) {
                finishEvaluation();
            }
        });
    }

    private void finishEvaluation(){
        finish();
    }

    private void openAddRecord(){
        Intent intent = PgntWeightAddRecordActivity.buildAddPgntWeightIntent(PgntWeightEvaluationResultActivity.this, babyId, false);
        startActivity(intent);
        // Finishing after the start means this result screen does not stay beneath the add-record
        // screen.
        finish();
    }
}
