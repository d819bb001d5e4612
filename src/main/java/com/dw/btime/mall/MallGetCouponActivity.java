/*
 * Lets the user type a coupon code and claims it through the mall manager. The button listener
 * checks and parses the code, marks the page as submitting and starts the request. The registered
 * receiver for the add-coupon reply ends the wait, then either returns RESULT_OK and closes or
 * shows the error. The submitting flag, shared by both, blocks a second request while one is
 * pending.
 */
package com.dw.btime.mall;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;

public class MallGetCouponActivity extends BaseActivity{
    private EditText codeInput;
    /**
     * True from a click until the reply arrives or the input is rejected; every early return
     * resets it so the button works again.
     */
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_get_coupon);

        TitleBar bar = (TitleBar)findViewById(R.id.title_bar);
        bar.setTitle(getResources().getString(R.string.str_mine_coupon_get));
        TextView cancelTv = (TextView)bar.setLeftTool(5);
        cancelTv.setText(R.string.str_cancel_chinese);
        bar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                closePage();
            }
        });

        // codeInput is assigned below, but it is read only when the button is clicked, after
        // onCreate has finished.
        final Button button = (Button)findViewById(R.id.act_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitting)
                    return;

                submitting = true;
                String codeString = codeInput.getText().toString().trim();
                if(TextUtils.isEmpty(codeString)){
                    submitting = false;
                    CommonUI.showTipInfo(MallGetCouponActivity.this, R.string.str_mall_coupon_get_hint);
                    return;
                }

                long couponId = 0;
                try {
                    // Non-numeric or out-of-range text throws and leaves couponId 0; e.g. "abc"
                    // gives 0 and "-5" gives -5, and both are rejected below.
                    couponId = Long.valueOf(codeString);
                }catch (Exception e){

                }

                if (couponId > 0) {
                    BTEngine.singleton().getMallMgr().requestAddCoupon(couponId);
                    showWaitDialog();
                } else {
                    submitting = false;
                    CommonUI.showError(MallGetCouponActivity.this, getResources().getString(R.string.str_enter_ok_coupon));
                }

            }
        });

        codeInput = (EditText)findViewById(R.id.et_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                if(!TextUtils.isEmpty(str)){
                    button.setEnabled(true);
                }else{
                    button.setEnabled(false);
                }
            }
        });

        // Logs the page view with no event type and no track info.
        AliAnalytics.logMallV3(getPageName(), null, null);

    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/coupon/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The flag is cleared for any reply, so a failed request can be retried; the error
                // shown comes from the code in arg1.
                hideWaitDialog();
                submitting = false;
                if(isMessageOK(msg)){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    CommonUI.showError(MallGetCouponActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    private void closePage(){
        finish();
    }

    @Override
    public String getPageName() {
        return "Mall_Add_Coupon";
    }
}
