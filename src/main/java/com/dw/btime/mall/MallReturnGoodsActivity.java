/*
 * Lets the user file a return request for one mall order and shows any return already filed for
 * it. onCreate reads the order id and a JSON list of chosen goods from the intent, sets up the
 * form, and asks the mall manager for the order's existing return state while a progress view is
 * shown. The "/mall/order/reject/get" reply either shows a prompt with the seller's phone, fills
 * and locks the form from an earlier request, or shows an error. The submit action builds a
 * MallReject from the typed reason, the explanation and the goods list, then waits for the
 * "/mall/order/reject/add" reply before closing with RESULT_OK. The paused and rejectRequestId
 * fields connect the lifecycle and request calls to these message handlers.
 */
package com.dw.btime.mall;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallReject;
import com.bravero.webser.mall.api.MallRejectGoods;
import com.bravero.webser.mall.api.MallRejectReason;
import com.bravero.webser.mall.api.MallRejectRes;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MallReturnGoodsActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Message text taken from a successful get reply by getMsgInfo and shown in the notice bar.
     */
    private String mServerMsgTip;
    /**
     * Read from the "mall_order_id" extra with a default of 0. When it is not positive, no get
     * request is sent and the submitted MallReject carries no oid.
     */
    private long orderId;
    private TitleBar titleBar;
    private EditText etExplain;
    private RelativeLayout layoutReason;
    private EditText etReason;
    private View progressView;
    private View emptyView;
    private TextView tvPrompt;
    private ImageView ivArrow;
    /**
     * JSON array of MallRejectGoodListActivity.RejectInfo objects from the "id" extra. It is
     * parsed only when the user submits.
     */
    private String goodsJson;
    /**
     * Set by showKeyboard and cleared by hideKeyboard. onTouch reads it to decide whether a touch
     * should close the keyboard.
     */
    private boolean keyboardShown = false;
    /**
     * True from onPause until onResume. Both message handlers skip the error tip while it is true,
     * so no tip is raised over another screen.
     */
    private boolean paused = false;

    /**
     * Id returned by requestOrderRejectGoods. It stays 0 when no request was sent, and the get
     * handler then ignores every reply.
     */
    private int rejectRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        goodsJson = getIntent().getStringExtra("id");
        setContentView(R.layout.mall_return_goods);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_return_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                goBack();
            }
        });
        // setRightTool returns the created tool view, which is cast to Button so it can be
        // labelled as the submit action.
        Button btnRight = (Button) titleBar.setRightTool(11);
        btnRight.setText(getResources().getString(R.string.str_feedback_submit));
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                // Both strings start empty, so a null Editable counts as missing input in the
                // check below.
                String reason = "";
                String explain = "";
                if (etReason.getText() != null) {
                    reason = etReason.getText().toString();
                }
                if (etExplain.getText() != null) {
                    explain = etExplain.getText().toString();
                }
                // Both fields are required. The reason is tested first, so when both are empty the
                // user sees the missing-reason tip.
                if (!TextUtils.isEmpty(reason) && !TextUtils.isEmpty(explain)) {
                    MallRejectReason rejectReason = new MallRejectReason();
                    rejectReason.setTitle(reason);
                    rejectReason.setDesc(explain);
                    // Reason and explanation travel as a JSON MallRejectReason in userMessage. The
                    // get handler parses that same shape back to fill the form.
                    String strReason = GsonUtil.createGson().toJson(rejectReason);
                    ArrayList<MallRejectGoods> rejectGoodsList = new ArrayList<>();
                    // Goods are attached only when the order is in the mall manager's cache.
                    // Otherwise the request is sent with reason text alone.
                    MallOrder mallOrder = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
                    if (mallOrder != null) {
                        List<MallRejectGoodListActivity.RejectInfo> rejectInfoList = null;
                        Type type = new TypeToken<List<MallRejectGoodListActivity.RejectInfo>>() {
                        }.getType();
                        // If goodsJson is malformed, the exception is swallowed and rejectInfoList
                        // stays null, so no goods are attached.
                        try {
                            rejectInfoList = GsonUtil.createGson().fromJson(goodsJson, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rejectInfoList != null) {
                            List<MallGoods> mallGoodsList = mallOrder.getGoodsList();
                            for (int i = 0; i < rejectInfoList.size(); i++) {
                                MallRejectGoodListActivity.RejectInfo rejectInfo = (MallRejectGoodListActivity.RejectInfo) rejectInfoList.get(i);
                                if (rejectInfo != null) {
                                    // Each RejectInfo is matched by gid against the order's goods,
                                    // and entries with no match are dropped. For example, [{gid 5,
                                    // num 2}, {gid 9, num 1}] against an order holding only gid 5
                                    // yields one MallRejectGoods with item 5 and num 2.
                                    MallGoods goods = findGoods(mallGoodsList, rejectInfo.gid);
                                    if (goods != null) {
                                        MallRejectGoods rejectGoods = new MallRejectGoods();
                                        rejectGoods.setItem(goods);
                                        rejectGoods.setNum(rejectInfo.num);
                                        rejectGoodsList.add(rejectGoods);
                                    }
                                }
                            }
                        }
                    }
                    MallReject reject = new MallReject();
                    // Only a positive order id is copied into the request.
                    if (orderId > 0) {
                        reject.setOid(orderId);
                    }
                    if (!TextUtils.isEmpty(strReason)) {
                        reject.setUserMessage(strReason);
                    }
                    // An empty goods list leaves the list unset instead of sending an empty one.
                    if (rejectGoodsList.size() > 0) {
                        reject.setList(rejectGoodsList);
                    }
                    // The reply arrives on "/mall/order/reject/add", and that handler hides the
                    // wait dialog shown here.
                    BTEngine.singleton().getMallMgr().requestOrderRejectAdd(reject);
                    showWaitDialog();
                } else if (TextUtils.isEmpty(reason)) {
                    CommonUI.showTipInfo(MallReturnGoodsActivity.this
                            , R.string.error_mall_reject_reason_not_exist);
                } else {
                    CommonUI.showTipInfo(MallReturnGoodsActivity.this
                            , R.string.error_mall_reject_explain_not_exist);
                }
            }
        });
        emptyView = findViewById(R.id.empty);
        tvPrompt = emptyView.findViewById(R.id.tv_empty_prompt);
        tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        progressView = findViewById(R.id.progress);
        // There are two reason lists. The one offered is chosen on each click by
        // MallUtils.isMamiIn for the cached order.
        final String reasons[] = getResources().getStringArray(R.array.mall_goods_return_reason);
        final String reasonMamins[] = getResources().getStringArray(R.array.mall_goods_return_reason_mamin);
        etExplain = findViewById(R.id.et_return_explain);
        etExplain.setOnTouchListener(this);
        ivArrow = findViewById(R.id.iv_reject_goods_arrow);
        layoutReason = findViewById(R.id.layout_reason);
        etReason = findViewById(R.id.et_return_reason);
        layoutReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up again on every click, so the choice of list follows the
                // current cache content.
                MallOrder mallOrder = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
                boolean mamiType = MallUtils.isMamiIn(mallOrder);
                if (mamiType) {
                    BTDialog.showListDialog(MallReturnGoodsActivity.this, null, reasonMamins, true, new BTDialog.OnDlgListItemClickListener() {

                        @Override
                        public void onListItemClick(int which) {
                            // An index outside the array, or an empty entry, leaves the reason
                            // field unchanged.
                            if (which >= 0 && which < reasonMamins.length) {
                                if (TextUtils.isEmpty(reasonMamins[which])) return;
                                etReason.setText(reasonMamins[which]);
                            }
                        }
                    });
                } else {
                    BTDialog.showListDialog(MallReturnGoodsActivity.this, null, reasons, true, new BTDialog.OnDlgListItemClickListener() {

                        @Override
                        public void onListItemClick(int which) {
                            if (which >= 0 && which < reasons.length) {
                                if (TextUtils.isEmpty(reasons[which])) return;
                                etReason.setText(reasons[which]);
                            }
                        }
                    });
                }
            }
        });
        // The progress view is shown before the request. The get handler hides it for any reply on
        // that path.
        showProgress(1);
        if (orderId > 0) {
            rejectRequestId = BTEngine.singleton().getMallMgr().requestOrderRejectGoods(orderId);
        }
    }

    /**
     * Linear scan of the order's goods. Null entries and entries with a null gid are skipped, and
     * the first gid equal to rejectGoodsId is returned. It returns null when there is no match or
     * the list is null.
     */
    private MallGoods findGoods(List<MallGoods> mallGoodsList, long rejectGoodsId) {
        MallGoods goods = null;
        if (mallGoodsList != null) {
            for (int i = 0; i < mallGoodsList.size(); i++) {
                MallGoods mallGoods = mallGoodsList.get(i);
                if (mallGoods != null && mallGoods.getGid() != null) {
                    if (mallGoods.getGid().longValue() == rejectGoodsId) {
                        return mallGoods;
                    }
                }
            }
        }
        return goods;
    }

    /**
     * A value of 0 hides the progress view and any other value shows it. Visibility is changed
     * only when it differs from the target.
     */
    private void showProgress(int visible) {
        if (progressView != null) {
            if (visible == 0) {
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            } else {
                if (progressView.getVisibility() == View.GONE || progressView.getVisibility() == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Closes the soft keyboard for the given field and records that it is no longer shown.
     */
    private void hideKeyboard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
        keyboardShown = false;
    }

    /**
     * Opens the soft keyboard for the given field and records it as shown, for onTouch.
     */
    private void showKeyboard(EditText et) {
        KeyBoardUtils.showSoftKeyBoard(et);
        keyboardShown = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_return_explain) {
                showKeyboard(etExplain);
            } else if (keyboardShown) {
                hideKeyboard(etExplain);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty text leaves the notice layout in its current state. Otherwise the notice is filled,
     * coloured and made visible.
     */
    private void showNotice(String text) {
        if (!TextUtils.isEmpty(text)) {
            View layoutNotice = findViewById(R.id.layout_notice);
            TextView tvNotice = layoutNotice.findViewById(R.id.tv_mall_noti);
            tvNotice.setText(text);
            tvNotice.setTextColor(getResources().getColor(R.color.mall_goods_return_notice_text));
            layoutNotice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On success the caller receives RESULT_OK and the screen closes. On failure it stays open
        // so the user can retry.
        registerMessageReceiver("/mall/order/reject/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (!paused) {
                    CommonUI.showError(MallReturnGoodsActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/mall/order/reject/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The request id is read from the message data with a default of 0, so a message
                // without one never matches a real request.
                int requestId = msg.getData().getInt("requestId", 0);
                // Progress is hidden for every get reply, even one that belongs to another
                // request.
                showProgress(0);
                // Only the reply to this activity's own request changes the form.
                if (rejectRequestId != 0 && rejectRequestId == requestId) {
                    MallRejectRes res = (MallRejectRes) msg.obj;
                    // For response code 14014 with non-empty error info, the form becomes a
                    // read-only prompt and the handler returns before the isMessageOK branch. If
                    // the info is empty, processing falls through to the normal branches.
                    if (res != null && res.getRc() == 14014) {
                        if (titleBar != null) {
                            titleBar.setRightTool(-1);
                        }
                        String tips = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(tips)) {
                            MallOrder mallOrder = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
                            String strPhone = "";
                            if (mallOrder != null) {
                                if (mallOrder.getSeller() != null) {
                                    strPhone = mallOrder.getSeller().getPhone();
                                }
                            }
                            String info = tips;
                            if (!TextUtils.isEmpty(strPhone)) {
                                // The seller's phone is appended after a blank line only when
                                // present. For example, tips "T" with phone "123" becomes "T\n\n"
                                // followed by the formatted phone string.
                                info = tips + "\n\n" + getResources().getString(R.string.str_mall_order_detail_receiver_phone, strPhone);
                            }
                            int margin = getResources().getDimensionPixelSize(R.dimen.mall_reject_goods_timeout_padding_left);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(margin, 0, margin, 0);
                            tvPrompt.setLayoutParams(params);
                            tvPrompt.setText(info);
                            tvPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_reject_goods_timeout_drawable_padding));
                            // Places the timeout icon above the prompt text, spaced by the
                            // drawable-padding dimension set on the line above.
                            tvPrompt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mall_goods_return_timeout, 0, 0);
                            if (etExplain != null) etExplain.setEnabled(false);
                            if (etReason != null) etReason.setEnabled(false);
                            setEmptyVisible(true);
                            return;
                        }
                    }
                    if (isMessageOK(msg)) {
                        if (res != null && res.getReject() != null) {
                            // The server message tip is shown whenever a reject record exists,
                            // whether or not a user message was stored.
                            mServerMsgTip = getMsgInfo(msg);
                            showNotice(mServerMsgTip);
                            // An earlier request's userMessage is parsed back into a
                            // MallRejectReason. Each non-empty part is shown and locked, and the
                            // picker arrow is hidden.
                            String userMsg = res.getReject().getUserMessage();
                            if (!TextUtils.isEmpty(userMsg)) {
                                MallRejectReason rejectReason = null;
                                try {
                                    rejectReason = GsonUtil.createGson().fromJson(userMsg, MallRejectReason.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (rejectReason != null) {
                                    setArrowVisible(false);
                                    if (!TextUtils.isEmpty(rejectReason.getTitle())) {
                                        etReason.setText(rejectReason.getTitle());
                                        // Making layoutReason non-clickable stops the reason
                                        // picker dialog from opening over the stored reason.
                                        layoutReason.setFocusable(false);
                                        layoutReason.setClickable(false);
                                        etReason.setFocusable(false);
                                        etReason.setEnabled(false);
                                    }
                                    if (!TextUtils.isEmpty(rejectReason.getDesc())) {
                                        etExplain.setText(rejectReason.getDesc());
                                        etExplain.setFocusable(false);
                                        etExplain.setEnabled(false);
                                    }
                                }
                                // This runs whenever a stored user message exists, even when
                                // parsing it failed.
                                if (titleBar != null) {
                                    titleBar.setRightTool(-1);
                                }
                            }
                            // The empty view is hidden only when the reply carries a reject
                            // record. A successful reply without one leaves it as it was.
                            setEmptyVisible(false);
                        }
                    } else {
                        // On failure, the server's error info is shown in the empty view with
                        // margins of 60 raw pixels. This differs from the dimension resource used
                        // in the 14014 prompt.
                        if (res != null && !TextUtils.isEmpty(res.getErrorInfo())) {
                            tvPrompt.setText(res.getErrorInfo());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(60, 0, 60, 0);
                            tvPrompt.setLayoutParams(params);
                            setEmptyVisible(true);
                        }
                        if (titleBar != null) {
                            titleBar.setRightTool(-1);
                        }
                        // The error tip is skipped while paused, but the empty view and title bar
                        // above are still updated.
                        if (!paused) {
                            CommonUI.showError(MallReturnGoodsActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows or hides the empty/prompt view, changing visibility only when it differs from the
     * target.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                if (emptyView.getVisibility() == View.GONE || emptyView.getVisibility() == View.INVISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the wait dialog through the managed dialog id 256. Any exception is logged, so a
     * failure here does not stop the submit flow.
     */
    @Override
    public void showWaitDialog() {
        try {
            showDialog(256);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismissDialog throws IllegalArgumentException when dialog 256 was never shown. Catching it
     * lets the add handler call this safely on any reply.
     */
    @Override
    public void hideWaitDialog() {
        try {
            dismissDialog(256);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the reason picker arrow. It is hidden once a stored reason is loaded, because
     * the picker can no longer be used.
     */
    private void setArrowVisible(boolean visible) {
        if (ivArrow != null) {
            if (visible) {
                if (ivArrow.getVisibility() != View.VISIBLE) {
                    ivArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (ivArrow.getVisibility() == View.VISIBLE) {
                    ivArrow.setVisibility(View.GONE);
                }
            }
        }
    }
}
