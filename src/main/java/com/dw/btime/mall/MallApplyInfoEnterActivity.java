/*
 * Collects the return-shipment details for an after-sale request on one goods item of an order.
 * The user picks a courier from a list fetched at start-up, types a tracking number, picks a send
 * date and may add a remark of up to 200 characters. onCreate reads the goods and order ids, wires
 * the views and asks the mall manager for the courier list. That list arrives through the receiver
 * registered for the list path, which stores and prunes it. submitLogistics validates the fields,
 * builds a Logistics object and sends it with the order id; the add-path receiver then closes the
 * screen with RESULT_OK, or shows the error code.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.mall.afterSale.Logistics;
import com.dw.btime.dto.mall.afterSale.LogisticsCompany;
import com.dw.btime.dto.mall.afterSale.LogisticsCompanyRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MallApplyInfoEnterActivity extends BaseActivity {
    private View emptyView;
    private View progressView;
    private View chooseLayout;
    private EditText logisticsNumEdit;
    private View timeButton;
    private EditText logiTimeEdit;
    private EditText remarkEdit;
    private TextView submitTv;

    private EditText companyEdit;

    /**
     * Courier list from the last successful list response, pruned of null or nameless entries. It
     * is null until that response arrives, and while it is null or empty the company dialog does
     * not open.
     */
    private List<LogisticsCompany> logisticsCompanies;
    private long goodsId;
    private long orderId;
    /**
     * Code of the chosen courier, looked up by name in logisticsCompanies; stays null if no entry
     * matches.
     */
    private String epcnCode;
    private String logisticsCompany;
    private String invoiceNo;
    private String remark;
    /**
     * Send date chosen in the picker, set to the start of that day. It is null until the user
     * picks one, and submit refuses to send while it is null.
     */
    private Date sendTime;
    private TextView numTv;

    private BTDatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing; goodsId goes into the Logistics body,
        // while orderId is passed beside it to the add request.
        goodsId = intent.getLongExtra("mall_goods_id", 0);
        orderId = intent.getLongExtra("mall_order_id", 0);

        setContentView(R.layout.mall_apply_info_enter);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_return_apply_server);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                cancelAndExit();
            }
        });

        initViews();

        // The list comes back asynchronously through the receiver registered in
        // onRegisterMessageReceiver, so tapping the company field does nothing until it has
        // arrived.
        BTEngine.singleton().getMallMgr().requestGetLogistics();
        initDatePickerDialog();
    }

    private void initDatePickerDialog() {
        // Created only once; showDatePicker does nothing while this is null.
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    private void showDatePicker() {
        if (datePickerDialog != null) {
            Calendar c = Calendar.getInstance();
            // With no saved sendTime the picker opens on today; otherwise it reopens on the date
            // chosen before.
            if (sendTime == null) {
                c.setTime(new Date());
            } else {
                c.setTime(sendTime);
            }
            // Calendar months are zero-based, so one is added before the date is handed to the
            // picker: a March date has MONTH 2 and the picker gets 3.
            datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    if (logiTimeEdit == null) {
                        return;
                    }
                    Calendar calendar = Calendar.getInstance();
                    // Hour, minute, second and millisecond are cleared after this, so sendTime
                    // holds local midnight of the chosen day.
                    calendar.set(year, month, day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    sendTime = calendar.getTime();
                    // The chosen date is shown with data_format_1, while the empty field's hint
                    // uses data_format_2.
                    SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                    logiTimeEdit.setText(format.format(sendTime));
                }
            });
            datePickerDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the picker dialog when the screen is destroyed.
        this.releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        chooseLayout = findViewById(R.id.choose_ll);
        logisticsNumEdit = (EditText) findViewById(R.id.logistics_num);
        timeButton = findViewById(R.id.time_btn);
        logiTimeEdit = (EditText) findViewById(R.id.logi_time);

        remarkEdit = (EditText) findViewById(R.id.remark);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        companyEdit = (EditText) findViewById(R.id.company);
        numTv = (TextView) findViewById(R.id.num_tv);

        bindListeners();
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_2));
        logiTimeEdit.setHint(format.format(new Date()));
        // Shows the counter as 0 before any remark is typed.
        updateCharCount(0);
    }

    private void updateCharCount(int len) {
        if (numTv != null && len >= 0) {
            // len is the remark length in characters; negative values leave the counter unchanged.
            numTv.setText(getResources().getString(R.string.str_return_char_num_tip, len));
        }
    }

    private void bindListeners() {
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter follows every change, even past 200 for a moment; afterTextChanged
                // then cuts the text back.
                if (!TextUtils.isEmpty(s)) {
                    updateCharCount(s.length());
                } else {
                    updateCharCount(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Past 200 characters, the text is replaced by what Utils.afterBeyondMaxText
                    // returns for the cursor position and limit 200. The cursor moves to the end
                    // and a tip is shown. The setText call fires this watcher again with the new
                    // text.
                    if (s.length() > 200) {
                        String content = Utils.afterBeyondMaxText(remarkEdit.getSelectionStart(), 200, s.toString());
                        remarkEdit.setText(content);
                        remarkEdit.setSelection(content.length());
                        CommonUI.showTipInfo(MallApplyInfoEnterActivity.this, R.string.str_comment_text_count_limit);
                    } else {
                        updateCharCount(s.length());
                    }
                } else {
                    updateCharCount(0);
                }
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogistics();
            }
        });

        companyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanyDialog();
            }
        });

        chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanyDialog();
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        logiTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    /**
     * Checks run in this order: company, tracking number, letters-or-digits rule, send time. The
     * first failure shows its tip and returns without a request. The remark may be empty. The wait
     * dialog shown before sending stays until the add receiver hides it.
     */
    private void submitLogistics() {
        if (TextUtils.isEmpty(logisticsCompany)) {
            CommonUI.showTipInfo(this, R.string.str_return_logi_company_dlg_tip);
            return;
        }

        if (logisticsNumEdit != null) {
            // The number is trimmed, so a field holding only spaces counts as empty.
            invoiceNo = logisticsNumEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(invoiceNo)) {
            CommonUI.showTipInfo(this, R.string.str_return_logi_num_empty);
            return;
        }

        if (!Utils.isLetterOrDigital(invoiceNo)) {
            CommonUI.showTipInfo(this, R.string.str_return_logi_num_empty1);
            return;
        }

        if (sendTime == null) {
            CommonUI.showTipInfo(this, R.string.str_return_logi_sendtime_empty);
            return;
        }
        if (remarkEdit != null) {
            remark = remarkEdit.getText().toString().trim();
        }
        Logistics logistics = new Logistics();
        logistics.setEpcnCode(epcnCode);
        logistics.setLogisticsCompany(logisticsCompany);
        logistics.setInvoiceNo(invoiceNo);
        logistics.setSendTime(sendTime);
        logistics.setRemark(remark);
        logistics.setGid(goodsId);
        showWaitDialog();
        BTEngine.singleton().getMallMgr().requestAddLogistics(logistics, orderId);
    }

    /**
     * Walks the list backwards so that removing index i does not shift entries not yet visited.
     */
    private void removeInvalidCompanies() {
        if (logisticsCompanies == null) {
            return;
        }
        for (int i = logisticsCompanies.size() - 1; i >= 0; i--) {
            LogisticsCompany company = logisticsCompanies.get(i);
            if (company == null || TextUtils.isEmpty(company.getCompany())) {
                logisticsCompanies.remove(i);
            }
        }
    }

    /**
     * Slot i holds the name of list entry i, so a position in the dialog maps to the same index in
     * logisticsCompanies. A null or nameless entry would leave a null slot; the list receiver
     * prunes such entries right after each load.
     */
    private String[] getCompanyNames() {
        if (logisticsCompanies == null) {
            return null;
        }
        String[] companyNameList = new String[logisticsCompanies.size()];
        for (int i = 0; i < logisticsCompanies.size(); i++) {
            LogisticsCompany company = logisticsCompanies.get(i);
            if (company != null) {
                if (!TextUtils.isEmpty(company.getCompany())) {
                    companyNameList[i] = company.getCompany();
                }
            }
        }
        return companyNameList;
    }

    private void showCompanyDialog() {
        if (logisticsCompanies == null || logisticsCompanies.isEmpty()) {
            return;
        }
        final String[] companyNameList = getCompanyNames();
        if (companyNameList == null || companyNameList.length <= 0) {
            return;
        }

        // pos indexes companyNameList, the array captured when the dialog opened.
        BTDialog.showListDialog(this, R.string.str_return_logi_company_dlg_tip, companyNameList,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int pos) {
                        selectCompany(companyNameList[pos]);
                    }
                });
    }

    private void selectCompany(String company) {
        if (companyEdit == null) {
            return;
        }

        // An empty name changes nothing, so the previous choice and its code are kept.
        if (!TextUtils.isEmpty(company)) {
            companyEdit.setText(company);
            logisticsCompany = company;
            // If two entries share a name, the code of the first one in list order is used.
            epcnCode = findCompanyCode(logisticsCompany);
        }
    }

    /**
     * Returns null when the list is null or no entry's name equals company.
     */
    private String findCompanyCode(String company) {
        if (logisticsCompanies == null) {
            return null;
        }
        for (int i = 0; i < logisticsCompanies.size(); i++) {
            LogisticsCompany logiComp = logisticsCompanies.get(i);
            if (logiComp != null) {
                if (TextUtils.equals(logiComp.getCompany(), company)) {
                    return logiComp.getCode();
                }
            }
        }
        return null;
    }

    private void showEmptyView(boolean show, boolean showLoading) {
        String txtEmpty = getResources().getString(R.string.str_return_no_relative_info);
        BTViewUtils.setEmptyViewVisible(emptyView, MallApplyInfoEnterActivity.this, show, showLoading, txtEmpty);
    }

    /**
     * Visibility is only set when it actually changes, so repeated calls with the same flag leave
     * the view alone.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            int vis = progressView.getVisibility();
            if (visible) {
                if (vis == View.GONE || vis == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (vis == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Finishes without setting a result, unlike finishWithResult.
     */
    private void cancelAndExit() {
        hideKeyboard(remarkEdit);
        finish();
    }

    private void finishWithResult() {
        // RESULT_OK tells the calling screen that the shipment details were accepted.
        setResult(RESULT_OK);
        hideKeyboard(remarkEdit);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/mall/v4/afterSale/logistics/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On success, a null response object leaves any earlier list in place. On failure,
                // the empty view is shown with its loading flag set.
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    LogisticsCompanyRes logisticsCompanyRes = (LogisticsCompanyRes) msg.obj;
                    if (logisticsCompanyRes != null) {
                        logisticsCompanies = logisticsCompanyRes.getLogisticsCompanies();
                        removeInvalidCompanies();
                    }
                    showEmptyView(false, false);
                } else {
                    showEmptyView(true, true);
                }
            }
        });

        registerMessageReceiver("/mall/v4/afterSale/user/logistics/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    finishWithResult();
                } else {
                    // msg.arg1 carries the error code passed to CommonUI.showError.
                    CommonUI.showError(MallApplyInfoEnterActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        // Passes false to showBTWaittingDialog as the only argument.
        showBTWaittingDialog(false);
    }

    /**
     * Runs on a finger-down while the tracking-number or remark field has focus. If the touch is
     * neither inside the focused field nor on submit, the keyboard is hidden, focus is cleared,
     * and the event is consumed, so the touched view never gets it. A touch on the other,
     * unfocused input also counts as outside. Touches on submit pass through, so a single tap
     * still submits.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (hasInputFocus()) {
                if (!isTouchInInputs(ev)) {
                    boolean pickerProcessed = false;
                    if (!BTViewUtils.isTouchInView(ev, submitTv)) {
                        pickerProcessed = true;
                    }
                    if (pickerProcessed) {
                        // The keyboard is hidden through logisticsNumEdit even when the remark
                        // field held focus.
                        hideKeyboard(logisticsNumEdit);
                        clearInputFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the touch lands inside a field that also has focus; both fields must exist,
     * otherwise false.
     */
    private boolean isTouchInInputs(MotionEvent ev) {
        if (logisticsNumEdit != null && remarkEdit != null) {
            return (BTViewUtils.isTouchInView(ev, logisticsNumEdit) && logisticsNumEdit.hasFocus()) ||
                    (BTViewUtils.isTouchInView(ev, remarkEdit) && remarkEdit.hasFocus());
        }
        return false;
    }

    private boolean hasInputFocus() {
        // Both fields must exist; otherwise focus is treated as absent and touches pass straight
        // through.
        if (logisticsNumEdit != null && remarkEdit != null) {
            return logisticsNumEdit.hasFocus() || remarkEdit.hasFocus();
        }
        return false;
    }

    private void clearInputFocus() {
        // Only clears focus on whichever field holds it; both fields must exist or nothing
        // happens.
        if (logisticsNumEdit != null && remarkEdit != null) {
            if (logisticsNumEdit.hasFocus()) {
                logisticsNumEdit.clearFocus();
            }
            if (remarkEdit.hasFocus()) {
                remarkEdit.clearFocus();
            }
        }
    }

    private void hideKeyboard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
    }
}
