/*
 * Runs the after-sale form for one ordered item. It loads the apply data through MallMgr, or
 * reuses MallMgr's cached response after the activity is recreated. It then fills the type, count,
 * refund, reason, remark and proof-photo fields and submits an edited AfterSaleApply back through
 * MallMgr. Both requests answer through the message receivers registered in
 * onRegisterMessageReceiver, which drive showApplyResult and the finishing helpers. Money is held
 * in cents and shown with two decimals. Photo state lives in three lists that the upload, browse
 * and restore paths keep aligned by index, and a snapshot taken after binding lets the back path
 * ask before discarding edits.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.afterSale.AfterSaleApply;
import com.bravero.webser.mall.api.afterSale.AfterSaleApplyRes;
import com.bravero.webser.mall.api.afterSale.AfterSaleReason;
import com.dw.btime.dto.mall.afterSale.AfterSaleType;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallReturnPhtotBaseView;
import com.dw.btime.mall.view.MallReturnTopItemView;
import com.dw.btime.mall.view.MallReturnUploadItemView;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MallApplyReturnActivity extends MallOrderBaseActivity implements MallReturnPhtotBaseView.OnThumbClickListener {
    private EditText goodNumEt;
    private TextView maxMoneyTv;
    private EditText returnMoneyEt;
    private TextView returnReasonTv;
    private TextView typeNameTv;
    private MallReturnTopItemView topItemView;
    private TextView returnInfoTv;
    private EditText remarkEt;
    private TextView remarkNumTv;
    private MallReturnUploadItemView uploadView;
    private TitleBar titleBar;
    private TextView submitTv;
    private View chooseLl;
    private TextView key2Tv;
    private TextView key3Tv;
    private TextView key6Tv;
    private View typeLl;
    /**
     * Reason id read from the loaded apply when editing; the submitted reason is looked up again
     * from the displayed text in buildApply.
     */
    private long returnReasonId;
    private View returnMoneyLl;
    private View returnMoneyInfoLl;
    /**
     * Upper bound on the return count, from the apply's goods-number limit; updateRefundMoney
     * clamps to it and onSubmitClick rejects counts above it.
     */
    private long maxGoodsNum;
    /**
     * Refund ceiling in cents from the apply; updateRefundMoney caps currentMaxMoney at this
     * value.
     */
    private long maxRefundAmount;
    /**
     * Largest refund in cents allowed for the current count, recomputed by updateRefundMoney and
     * divided by 100 when checking the typed amount on submit.
     */
    private float currentMaxMoney;
    /**
     * Apply as loaded from the server; buildApply copies it and submitApply compares against it to
     * skip unchanged submissions.
     */
    private AfterSaleApply originalApply;
    private long goodsId;
    private long orderId;
    /**
     * Field texts captured right after binding, so isFormEdited can tell user edits from the
     * initial fill.
     */
    private FormSnapshot snapshot;
    /**
     * True when an existing apply is being edited; this changes how reason, remark and photos are
     * bound and where a successful submit leads.
     */
    private boolean fromEdit;
    private View uploadPromptView;
    private String desUrl;
    /**
     * Replaced by the loaded apply's status when present; shouldUpdateApplyStatus checks it
     * against 3 while editing.
     */
    private int  applyStatus = 2;
    private int uploadRequestId = 0;
    /**
     * Display paths for the upload strip, in the same order as itemPhotos.
     */
    private ArrayList<String> filePhotos = null;
    /**
     * Server-backed photos (FileData wrapped in ItemPhoto) whose list becomes the submitted proof
     * JSON.
     */
    private List<ActiListItem.ItemPhoto> itemPhotos = null;
    /**
     * Strings passed to the large-image viewer, holding FileData JSON for loaded proofs and local
     * paths for new uploads.
     */
    private ArrayList<String> photoJsonList;
    /**
     * Set on a back key-down so only a matching key-up runs the back handling.
     */
    private boolean backKeyDown = false;
    /**
     * Item payment in cents, taken from the goods in showApplyResult.
     */
    private long payment;
    /**
     * Payment divided by the item count, used for partial-quantity refund ceilings.
     */
    private float unitPrice;
    private List<AfterSaleReason> reasonList;
    private List<AfterSaleType> typeList;
    private View progressView;

    /**
     * Receives the single goods thumbnail requested in loadGoodImage and puts it on the top item
     * view; the id argument is not used.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int id) {
            setThumbBitmap(resource, id);
        }

        public void setThumbBitmap(Bitmap bmp, int type) {
            if (topItemView != null) {
                topItemView.setThumb(bmp);
            }
        }
    };

    /**
     * Ids come from the intent on a fresh start and from the saved bundle on recreation. A fresh
     * start always requests the apply data; a recreated screen first tries MallMgr's cached
     * response and falls back to a request only when none is cached. initViews must run before
     * binding because showApplyResult writes into the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-zero only when there is no saved state, which is what forces a network load below.
        int freshStart = 0;
        if (savedInstanceState != null) {
            filePhotos = savedInstanceState.getStringArrayList("filephotos");
            goodsId = savedInstanceState.getLong("mall_goods_id", 0);
            orderId = savedInstanceState.getLong("mall_order_id", 0);
            fromEdit = savedInstanceState.getBoolean("from_edit", false);
            String json = savedInstanceState.getString("itemphotos");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<ActiListItem.ItemPhoto>>() {
                }.getType();
                // A malformed saved photo list is dropped, leaving itemPhotos null.
                try {
                    itemPhotos = gson.fromJson(json, type);
                } catch (Exception e) {}
            }
        } else {
            goodsId = getIntent().getLongExtra("mall_goods_id", 0);
            orderId = getIntent().getLongExtra("mall_order_id", 0);
            fromEdit = getIntent().getBooleanExtra("from_edit", false);
            freshStart = 1;
        }
        // Thumbnail size is read before any image load, since loadGoodImage and page views size
        // their bitmaps from these fields.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_height);
        setContentView(R.layout.mall_applay_return);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_return_apply_server);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                handleBackPressed();
            }
        });
        initViews();
        BTEngine engine = BTEngine.singleton();
        MallMgr mgr = engine.getMallMgr();
        if (freshStart != 0) {
            // The progress view stays up until the get-apply receiver answers.
            showEmptyPrompt(true);
            mgr.requestSaleAfterApplyGet(goodsId);
        } else {
            AfterSaleApplyRes res = mgr.getCacheApplyRes();
            if (res != null) {
                showEmptyPrompt(false);
                // false marks this as a cache replay, so bindApply keeps the photo lists restored
                // from the bundle instead of re-parsing the proof JSON.
                showApplyResult(res, false);
            } else {
                showEmptyPrompt(true);
                mgr.requestSaleAfterApplyGet(goodsId);
            }
        }
        AliAnalytics.logMallV3(getPageName(), null, null);
    }

    /**
     * Repeats the photo-list restore from onCreate and lets mAddPhotoHelper restore its own state
     * from the same bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filePhotos = savedInstanceState.getStringArrayList("filephotos");
        String json = savedInstanceState.getString("itemphotos");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<ActiListItem.ItemPhoto>>(){}.getType();
            try {
                itemPhotos = gson.fromJson(json, type);
            } catch (Exception e) {}
        }
        mAddPhotoHelper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A touch-down outside every focused input closes the keyboard and drops focus, and the event
     * is consumed so the tap does nothing else. Touches on the submit button pass through
     * untouched so one tap both submits and reaches the button's click listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInputFocused() && !isTouchOnInput(ev) && !BTViewUtils.isTouchInView(ev, submitTv)) {
                hideKeyboard(remarkEt);
                clearInputFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only a touch inside an input that already holds focus counts; touching a different,
     * unfocused input still dismisses the keyboard first.
     */
    private boolean isTouchOnInput(MotionEvent event) {
        if (returnMoneyEt != null && remarkEt != null && goodNumEt != null) {
            // Returns false when any of the three fields is missing.
            return (BTViewUtils.isTouchInView(event, returnMoneyEt) && returnMoneyEt.hasFocus()) || (BTViewUtils.isTouchInView(event, remarkEt) && remarkEt.hasFocus()) || (BTViewUtils.isTouchInView(event, goodNumEt) && goodNumEt.hasFocus());
        } else {
            return false;
        }
    }

    private boolean isInputFocused() {
        if (returnMoneyEt != null && remarkEt != null && goodNumEt != null) {
            return (returnMoneyEt.hasFocus() || remarkEt.hasFocus() || goodNumEt.hasFocus());
        } else {
            return false;
        }
    }

    /**
     * Clears focus from whichever of the three inputs holds it; does nothing before the views
     * exist.
     */
    private void clearInputFocus() {
        if (returnMoneyEt != null && remarkEt != null && goodNumEt != null) {
            if (returnMoneyEt.hasFocus()) {
                returnMoneyEt.clearFocus();
            }
            if (remarkEt.hasFocus()) {
                remarkEt.clearFocus();
            }
            if (goodNumEt.hasFocus()) {
                goodNumEt.clearFocus();
            }
        }
    }
    /**
     * Saves the ids and both photo lists so onCreate and onRestoreInstanceState can rebuild the
     * form; itemPhotos is stored as JSON because it holds FileData objects.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArrayList("filephotos", filePhotos);
        savedInstanceState.putLong("mall_goods_id", goodsId);
        savedInstanceState.putLong("mall_order_id", orderId);
        savedInstanceState.putBoolean("from_edit", fromEdit);
        if (itemPhotos != null) {
            savedInstanceState.putString("itemphotos", GsonUtil.createGson().toJson(itemPhotos));
        }
        mAddPhotoHelper.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows or hides the loading view, changing visibility only when it actually differs from the
     * wanted state.
     */
    private void showEmptyPrompt(boolean show) {
        if (progressView != null) {
            int visibility = progressView.getVisibility();

            if (show) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }else {
                if (visibility == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Fades the uploading banner in or out; it is hidden as INVISIBLE, so it keeps its space in
     * the layout.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPromptView != null) {
            if (visible) {
                if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPromptView.getVisibility() == View.VISIBLE) {
                    // Visibility is changed before the fade-out starts; the animation still plays
                    // on the view.
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Turns loaded proof files into display URLs fitted to the upload strip's thumbnail size and
     * makes them the new filePhotos. Each file that yields a URL also appends its FileData JSON to
     * photoJsonList, so the two lists grow in step. Files that are null or yield no URL pair are
     * skipped in both lists. Nothing changes when the strip reports no size or files is null.
     */
    private void updateUploadFiles(List<FileData> files) {
        int[] size = null;
        if (uploadView != null) {
            size = uploadView.getSize();
        }
        if (size == null) {
            return;
        }
        if (files == null) {
            return;
        }
        if (photoJsonList == null) {
            photoJsonList = new ArrayList<>();
        }
        // Sized to the input, but it holds only the entries that produced a URL.
        final ArrayList<String> images = new ArrayList<>(files.size());
        for (FileData fileData : files) {
            if (fileData == null) {
                continue;
            }
            String[] pair = ImageUrlUtil.getFitinImageUrl(fileData, size[0], size[1], true);
            if (pair != null) {
                // Index 1 of the pair is the URL used for display.
                images.add(pair[1]);
                photoJsonList.add(GsonUtil.createGson().toJson(fileData));
            }
        }
        filePhotos = images;
    }

    /**
     * Finds every view the form binds to, then attaches listeners. The empty view starts hidden
     * and the upload strip accepts at most five photos.
     */
    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView uploadPromptTv = (TextView) uploadPromptView.findViewById(R.id.tv_favorite_state);
        uploadPromptTv.setText(R.string.str_forum_post_uploading);
        progressView = findViewById(R.id.progress);
        topItemView = (MallReturnTopItemView) findViewById(R.id.top_item);
        uploadView = (MallReturnUploadItemView) findViewById(R.id.upload_ll);
        uploadView.setOnThumbClickListener(this);
        uploadView.setMaxPhotoCount(5);
        typeNameTv = (TextView) findViewById(R.id.type_name);
        goodNumEt = (EditText) findViewById(R.id.good_num);
        chooseLl = findViewById(R.id.choose_ll);
        returnReasonTv = (TextView) findViewById(R.id.return_reason);
        returnMoneyEt = (EditText) findViewById(R.id.return_money);
        maxMoneyTv = (TextView) findViewById(R.id.value5);
        returnInfoTv = (TextView) findViewById(R.id.return_info);
        remarkEt = (EditText) findViewById(R.id.remark);
        remarkNumTv = (TextView) findViewById(R.id.remark_num);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        returnMoneyLl = findViewById(R.id.return_money_ll);
        returnMoneyInfoLl = findViewById(R.id.return_money_info_ll);
        typeLl = findViewById(R.id.type_ll);
        key2Tv = (TextView) findViewById(R.id.key2);
        key3Tv = (TextView) findViewById(R.id.key3);
        key6Tv = (TextView) findViewById(R.id.key6);
        initInputWatchers();
        // Prevents the form from opening with a field focused and the keyboard raised.
        clearInputFocus();
    }

    /**
     * Uses the apply-specific "no related info" text for the empty or failed state.
     */
    @Override
    protected void setEmptyVisible(boolean visible, boolean showFailed) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, showFailed,
                getResources().getString(R.string.str_return_no_relative_info));
    }

    /**
     * Wires the count, refund and remark fields and the clickable rows. The count watcher feeds
     * updateRefundMoney, the refund watcher trims decimals, and the remark watcher enforces a
     * 200-character limit and keeps the counter label current.
     */
    private void initInputWatchers() {
        goodNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every count change resets the refund field to the new maximum (-1), so any
                // refund typed earlier is replaced. Empty text is skipped because
                // updateRefundMoney parses it with Integer.valueOf, which throws on "".
                if(!TextUtils.isEmpty(s)){
                    updateRefundMoney(-1);
                }
            }
        });
        returnMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keep at most two digits after the decimal point
                if (s != null) {
                    String text = s.toString();
                    int dot = text.indexOf(".");
                    int len = text.length();
                    // dot must be past index 0, so a leading dot is never trimmed; e.g. "12.345"
                    // has dot 2, len 6, 6-2 > 3, so chars from 5 on are deleted giving "12.34".
                    if (dot > 0) {
                        if (len - dot > 3) {
                            try{
                                s.delete(dot + 3, len);
                            }catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
        // Opens the help page for desUrl, which stays null until an apply with a description URL
        // is bound.
        returnInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(MallApplyReturnActivity.this, Help.class);
                infoIntent.putExtra("webview_url", desUrl);
                infoIntent.putExtra("webview_action", 1011);
                startActivity(infoIntent);
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        chooseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonDialog();
            }
        });
        typeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
        // While a finger is down on the remark box, its parent is told not to intercept the
        // gesture, so drags scroll the remark text; ACTION_UP hands interception back. Returning
        // false leaves normal EditText touch handling intact.
        remarkEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.remark) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                return false;
            }
        });
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    updateRemarkCount(s.length());
                }else {
                    updateRemarkCount(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-long text is rebuilt by Utils.afterBeyondMaxText from the cursor position,
                // the cursor is moved to the end, and a limit tip is shown.
                final int maxLimit = 200;
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() > maxLimit) {
                        String originalStatus = s.toString();
                        int selecteIndex = remarkEt.getSelectionStart();
                        String text = Utils.afterBeyondMaxText(selecteIndex, maxLimit, originalStatus);
                        remarkEt.setText(text);
                        remarkEt.setSelection(text.length());
                        CommonUI.showTipInfo(MallApplyReturnActivity.this, R.string.str_comment_text_count_limit);
                    } else {
                        updateRemarkCount(s.length());
                    }
                } else {
                    updateRemarkCount(0);
                }
            }
        });
    }

    /**
     * Writes the "n characters" label; negative counts are ignored.
     */
    private void updateRemarkCount(int charCount) {
        if (remarkNumTv != null && charCount >= 0) {
            remarkNumTv.setText(getResources().getString(R.string.str_return_char_num_tip, charCount));
        }
    }

    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }


    /**
     * Recomputes the refund ceiling for the typed count and writes both the refund field and the
     * max-refund label, all in cents shown as two-decimal units. The full count gets the whole
     * payment, a smaller count gets unitPrice times count, and the result is capped at
     * maxRefundAmount. Example: payment 3000, 3 items (unitPrice 1000), limit 1500, count 2: 2000
     * is capped to 1500, so refundMount -1 writes "15.00". A refundMount of 0 or more is shown
     * as-is, without being checked against the ceiling.
     */
    private void updateRefundMoney(long refundMount) {
        if (goodNumEt == null || returnMoneyEt == null || maxMoneyTv == null) {
            return;
        }
        String goodsNumStr = goodNumEt.getText().toString().trim();
        long goodsNum = Integer.valueOf(goodsNumStr);
        // Counts above the limit are clamped for the calculation only; the field keeps what was
        // typed.
        if (goodsNum > maxGoodsNum) {
            goodsNum = maxGoodsNum;
        }
        if (goodsNum == maxGoodsNum) {
            currentMaxMoney = payment;
        }else {
            currentMaxMoney = unitPrice * goodsNum;
        }
        if (currentMaxMoney > maxRefundAmount) {
            currentMaxMoney = maxRefundAmount;
        }
        if (refundMount >= 0) {
            returnMoneyEt.setText(formatMoney(refundMount));
        }else if (currentMaxMoney > 0) {
            returnMoneyEt.setText(formatMoney(currentMaxMoney));
        }else {
            returnMoneyEt.setText("0.00");
        }
        if (currentMaxMoney > 0) {
            maxMoneyTv.setText(getResources().getString(R.string.str_return_max_money, formatMoney(currentMaxMoney)));
        }else {
            maxMoneyTv.setText(getResources().getString(R.string.str_return_max_money, "0.00"));
        }
    }

    /**
     * Converts cents to a two-decimal string, e.g. 1234 becomes "12.34". Locale.US keeps the dot
     * separator that the refund watcher and Float.valueOf expect.
     */
    private String formatMoney(float price) {
        BigDecimal decimal = new BigDecimal(price);
        BigDecimal yuan = decimal.divide(new BigDecimal(100));
        return String.format(Locale.US, "%.2f", yuan.floatValue());
    }

    /**
     * Binds a loaded response: title, goods header, per-unit price, thumbnail, reason and type
     * lists, then the apply itself. payment and unitPrice must be set before bindApply, because
     * filling the count field triggers updateRefundMoney, which reads them. fromMessage is true
     * for a fresh server answer and false for a cached replay.
     */
    private void showApplyResult(AfterSaleApplyRes applyRes, boolean fromMessage) {
        if (applyRes == null) {
            return;
        }
        setEmptyVisible(false, false);
        if (!TextUtils.isEmpty(applyRes.getTitle())) {
            titleBar.setTitle(applyRes.getTitle());
        } else {
            titleBar.setTitle("");
        }
        MallGoodItem item = new MallGoodItem(applyRes.getMallGoods(), 0, 0);
        if (topItemView != null) {
            topItemView.setInfo(item);
        }
        payment = item.payment;
        if (item.num > 0) {
            // Float division keeps fractional cents, e.g. 1000 over 3 items gives about 333.33 per
            // unit.
            unitPrice = (float) payment / item.num;
        } else {
            // With zero or negative count the whole payment is treated as one unit.
            unitPrice = payment;
        }
        loadGoodImage(item);
        reasonList = applyRes.getAfterSaleReasons();
        typeList = applyRes.getAfterSaleTypes();
        removeEmptyReasons();
        AfterSaleApply apply = applyRes.getAfterSaleAppy();
        bindApply(apply, fromMessage);
    }

    /**
     * Ignores messages without a payload; otherwise the payload is expected to be an
     * AfterSaleApplyRes.
     */
    private void handleApplyGet(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        AfterSaleApplyRes applyRes = (AfterSaleApplyRes) msg.obj;
        showApplyResult(applyRes, true);
    }

    /**
     * Walks backwards so removing an entry does not shift the ones still to be checked. Reasons
     * that are null or have no description are dropped, since every dialog and lookup works on the
     * description text.
     */
    private void removeEmptyReasons() {
        if (reasonList == null) {
            return;
        }
        for (int i = reasonList.size() - 1; i >= 0; i--) {
            AfterSaleReason reason = reasonList.get(i);
            if (reason == null || TextUtils.isEmpty(reason.getDes())) {
                reasonList.remove(i);
            }
        }
    }

    /**
     * Maps a displayed type name back to its numeric type by linear search; the first match wins,
     * and 0 means not found or no type value.
     */
    private int getTypeIdByName(String typeName) {
        if (typeList == null || TextUtils.isEmpty(typeName)) {
            return 0;
        }
        for (int i = 0; i < typeList.size(); i++) {
            AfterSaleType reason = typeList.get(i);
            if (reason != null && !TextUtils.isEmpty(reason.getName())) {
                if (TextUtils.equals(typeName, reason.getName())) {
                    if (reason.getType() != null) {
                        return reason.getType();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Reverse of getTypeIdByName; ids of 0 or less and unknown ids give null.
     */
    private String getTypeName(int typeId) {
        if (typeList == null || typeId <= 0) {
            return null;
        }
        for (int i = 0; i < typeList.size(); i++) {
            AfterSaleType reason = typeList.get(i);
            if (reason != null) {
                if (reason.getType() != null) {
                    if (reason.getType() == typeId) {
                        return reason.getName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps reason text to its id for submission; the first matching description wins, and 0 means
     * no match.
     */
    private long getReasonIdByDes(String reasonDes) {
        if (reasonList == null || TextUtils.isEmpty(reasonDes)) {
            return 0;
        }
        for (int i = 0; i < reasonList.size(); i++) {
            AfterSaleReason reason = reasonList.get(i);
            if (reason != null && !TextUtils.isEmpty(reason.getDes())) {
                if (TextUtils.equals(reasonDes, reason.getDes())) {
                    if (reason.getId() != null) {
                        return reason.getId();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Reverse lookup used when editing; null when the id is 0 or less or not in the list.
     */
    private String getReasonDes(long reasonId) {
        if (reasonList == null || reasonId <= 0) {
            return null;
        }
        for (int i = 0; i < reasonList.size(); i++) {
            AfterSaleReason reason = reasonList.get(i);
            if (reason != null) {
                if (reason.getId() != null) {
                    if (reason.getId() == reasonId) {
                        return reason.getDes();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the currently displayed type name and resolves it to its id, or 0 when nothing
     * matches.
     */
    private int getTypeId() {
        if (typeNameTv == null) {
            return 0;
        }
        String status = typeNameTv.getText().toString().trim();
        return getTypeIdByName(status);
    }

    /**
     * Collects the descriptions of reasons whose reasonType equals typeId, keeping the server
     * order. A negative typeId means the currently displayed type. A null reasonType counts as 0,
     * so such reasons match only type 0, the value an unknown type name resolves to. The local
     * list shadows the field, which is why the field is reached through this.
     */
    private String[] getReasonDesByType(int typeId) {
        if (reasonList == null) {
            return null;
        }
        List<String> reasonList = new ArrayList<>();
        if(typeId < 0) {
            typeId = getTypeId();
        }
        int reasonType = 0;
        for (int i = 0; i < this.reasonList.size(); i++) {
            AfterSaleReason reason = this.reasonList.get(i);
            if (reason != null) {
                reasonType = 0;
                if (reason.getReasonType() != null) {
                    reasonType = reason.getReasonType();
                }
                if (reasonType == typeId) {
                    reasonList.add(reason.getDes());
                }
            }
        }
        String[] items = new String[reasonList.size()];
        for(int i = 0; i < reasonList.size(); i++) {
            items[i] = reasonList.get(i);
        }
        return items;
    }

    /**
     * Offers only the reasons for the current type; nothing opens when the type has no reasons.
     */
    private void showReasonDialog() {
        final String[] items = getReasonDesByType(-1);
        if (items != null && items.length > 0) {
            BTDialog.showListDialog(this, R.string.str_return_goods_dlg_tip, items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            setReasonText(items[position]);
                        }
                    });
        }
    }

    /**
     * Lists type names in server order for the type dialog; null types are skipped.
     */
    private String[] getTypeNames() {
        if (typeList == null) {
            return null;
        }
        String[] items = new String[typeList.size()];
        int count = 0;
        for (int i = 0; i < typeList.size(); i++) {
            AfterSaleType type = typeList.get(i);
            if (type != null) {
                items[count++] = type.getName();
            }
        }
        return items;
    }

    /**
     * The chosen name is applied through selectType; nothing opens when there are no types.
     */
    private void showTypeDialog() {
        final String[] items = getTypeNames();
        if (items != null && items.length > 0) {
            BTDialog.showListDialog(this, R.string.str_return_type_empty, items, true,
                    new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            selectType(items[position]);
                        }
                    });
        }
    }

    /**
     * Empty names are ignored, so the displayed type never becomes blank from the dialog.
     */
    private void selectType(String status) {
        if (typeNameTv == null || TextUtils.isEmpty(status)) {
            return;
        }
        typeNameTv.setText(status);
        applyType(status);
    }

    /**
     * Switches labels and refund visibility to the new type and preselects that type's first
     * reason. If the type has no reasons, the previous reason text stays.
     */
    private void applyType(String status) {
        int type = getTypeIdByName(status);
        updateFieldsByType(type);
        String[] shares = getReasonDesByType(type);
        if (shares != null && shares.length > 0) {
            setReasonText(shares[0]);
        }
    }

    private void updateFieldsByType(int type) {
        // Type 3 switches to the change-goods labels and hides the refund rows.
        // onSubmitClick then skips the refund check, so the submitted refund stays 0.
        if (type == 3) {
            setMoneyVisible(false);
            key2Tv.setText(R.string.str_change_goods_num);
            key3Tv.setText(R.string.str_change_goods_reason);
            key6Tv.setText(R.string.str_change_goods_info);
            remarkEt.setHint(R.string.str_change_goods_write_reason);
        }else {
            setMoneyVisible(true);
            key2Tv.setText(R.string.str_return_goods_num);
            key3Tv.setText(R.string.str_return_goods_reason);
            key6Tv.setText(R.string.str_return_goods_info);
            remarkEt.setHint(R.string.str_return_goods_write_reason);
        }
    }

    /**
     * Shows or hides the refund input row and its info row together.
     */
    private void setMoneyVisible(boolean visible) {
        if (returnMoneyLl == null || returnMoneyInfoLl == null) {
            return;
        }
        if (visible) {
            returnMoneyLl.setVisibility(View.VISIBLE);
            returnMoneyInfoLl.setVisibility(View.VISIBLE);
        } else {
            returnMoneyLl.setVisibility(View.GONE);
            returnMoneyInfoLl.setVisibility(View.GONE);
        }
    }

    /**
     * Empty reasons are ignored, so callers cannot blank the field through this method.
     */
    private void setReasonText(String reason) {
        if (returnReasonTv != null && !TextUtils.isEmpty(reason)) {
            returnReasonTv.setText(reason);
        }
    }

    /**
     * Fills the form from an apply and then snapshots it. Limits must be stored before the count
     * field is set, because that set fires the count watcher and updateRefundMoney(-1). The
     * explicit updateRefundMoney call after it then replaces the maximum with the saved refund
     * when one exists. When editing, the saved reason overrides the one applyType picked. The
     * proof JSON is parsed only for fresh server data; a cached replay reuses the photo lists
     * restored from the bundle. A new apply clears the reason and shows only local paths.
     */
    private void bindApply(AfterSaleApply apply, boolean fromMessage) {
        if (apply == null) {
            return;
        }
        originalApply = apply;
        if (!TextUtils.isEmpty(apply.getDesUrl())) {
            desUrl = apply.getDesUrl();
        }
        if (apply.getStatus() != null) {
            applyStatus = apply.getStatus();
        }
        int num = 0;
        if (apply.getReturnGoodsNum() != null) {
            num = apply.getReturnGoodsNum();
        }
        if (apply.getReturnGoodsNumLimit() != null) {
            maxGoodsNum = apply.getReturnGoodsNumLimit();
        }
        if (apply.getRefundAmountLimit() != null) {
            maxRefundAmount = apply.getRefundAmountLimit();
        }
        if (apply.getAfterSaleType() != null) {
            // getTypeName can return null for an unknown type, which setText shows as empty.
            typeNameTv.setText(getTypeName(apply.getAfterSaleType()));
        }else {
            // Without a saved type, the first type from the server is preselected, or the field is
            // left empty when there is none.
            if (typeList == null || typeList.isEmpty()) {
                typeNameTv.setText("");
            }else {
                AfterSaleType type = typeList.get(0);
                if (type != null) {
                    if (!TextUtils.isEmpty(type.getName())) {
                        typeNameTv.setText(type.getName());
                    }else {
                        typeNameTv.setText("");
                    }
                }else {
                    typeNameTv.setText("");
                }
            }
        }
        String typeStr = typeNameTv.getText().toString().trim();
        applyType(typeStr);
        // Count preference: saved count, then the allowed maximum, then 1.
        if (num > 0) {
            goodNumEt.setText(String.valueOf(num));
        } else if (maxGoodsNum > 0){
            goodNumEt.setText(String.valueOf(maxGoodsNum));
        } else {
            goodNumEt.setText("1");
        }
        // -1 tells updateRefundMoney to fill in the computed maximum.
        long refundAmount = -1;
        if (apply.getRefundAmount() != null) {
            refundAmount = apply.getRefundAmount();
        }
        updateRefundMoney(refundAmount);
        if (fromEdit) {
            if (apply.getReturnGoodsReason() != null) {
                returnReasonId = apply.getReturnGoodsReason();
                String status = getReasonDes(returnReasonId);
                if (!TextUtils.isEmpty(status)) {
                    returnReasonTv.setText(status);
                }
            }
            if (fromMessage && !TextUtils.isEmpty(apply.getProofJson())) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<FileData>>() {
                }.getType();
                List<FileData> proofFiles = null;
                // A malformed proof JSON leaves the photos as they were; the exception is
                // swallowed.
                try {
                    proofFiles = gson.fromJson(apply.getProofJson(), type);
                    itemPhotos = toItemPhotos(proofFiles);
                    updateUploadFiles(proofFiles);
                    uploadView.setFiles(itemPhotos, filePhotos);
                } catch (Exception e) {
                }
            }
            if (!fromMessage) {
                uploadView.setFiles(itemPhotos, filePhotos);
            }
            if (!TextUtils.isEmpty(apply.getReturnGoodsDes())) {
                remarkEt.setText(apply.getReturnGoodsDes());
            }else {
                updateRemarkCount(0);
            }
        }else {
            // Clearing here overrides the first reason applyType chose, so a new apply starts with
            // no reason selected.
            returnReasonTv.setText("");
            uploadView.setFiles(filePhotos);
            updateRemarkCount(0);
        }
        // Taken last so that every value written above counts as unedited.
        takeFormSnapshot();
    }

    /**
     * Records the trimmed texts of count, refund, reason and remark; skipped until an apply has
     * been bound.
     */
    private void takeFormSnapshot() {
        if (goodNumEt == null || returnReasonTv == null || returnMoneyEt == null || originalApply == null) {
            return;
        }
        if (snapshot == null) {
            snapshot = new FormSnapshot();
        }
        snapshot.count = goodNumEt.getText().toString().trim();
        snapshot.money = returnMoneyEt.getText().toString().trim();
        snapshot.reason = returnReasonTv.getText().toString().trim();
        snapshot.remark = remarkEt.getText().toString().trim();
    }

    /**
     * Goods with an image page set reuse a page view cached by order and goods id, building and
     * caching one when needed. Goods without one load a single thumbnail into thumbTarget after
     * clearing the old one. The thumbnail is requested only when url is non-empty, but the load
     * itself uses item.photo.
     */
    private void loadGoodImage(MallGoodItem item) {
        if (item == null) {
            return;
        }
        if (item.imgPageSet != null) {
            MallImgPageView mallPageView = getPageViewFromCache(item.oid, item.gid);
            if (mallPageView != null) {
                item.loadState = 2;
                topItemView.addPageView(mallPageView);
            } else {
                mallPageView = initPageView(item.imgPageSet, mThumbWidth, mThumbHeight, mDensity, mHandler);
                if (mallPageView != null) {
                    topItemView.addPageView(mallPageView);
                    addPageViewToCache(item.oid, item.gid, mallPageView);
                    item.loadState = 2;
                } else {
                    item.loadState = 0;
                }
            }
        } else {
            if (!TextUtils.isEmpty(item.url)) {
                topItemView.setThumb(null);
                item.loadState = 2;
                BTImageLoader.loadImage(this, item.photo, mThumbWidth, mThumbHeight, thumbTarget);
            }
        }
    }

    /**
     * Image loads finished by the base activity also land on the top item thumbnail.
     */
    @Override
    protected void loadImageDone(String url, int viewWidth, Bitmap bmp) {
        if (topItemView != null) {
            topItemView.setThumb(bmp);
        }
    }

    /**
     * Asks before leaving with edits; confirming finishes the screen and cancelling keeps the form
     * open.
     */
    private void handleBack() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_sale_apply_back_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Returns true when the form differs from the snapshot; before any snapshot exists it returns
     * false. calueChanged is true when all four texts still equal the snapshot. For a new apply,
     * an unchanged form with no uploaded photos counts as not edited. Any photo makes it edited.
     */
    private boolean isFormEdited() {
        if (goodNumEt == null || returnReasonTv == null || returnMoneyEt == null) {
            return false;
        }
        String goodsNumStr = goodNumEt.getText().toString().trim();
        String reasonStr = returnReasonTv.getText().toString().trim();
        String moneyStr = returnMoneyEt.getText().toString().trim();
        String remarkStr = null;
        if (remarkEt != null) {
            remarkStr = remarkEt.getText().toString().trim();
        }
        Gson gson = GsonUtil.createGson();
        if (snapshot != null) {
            boolean calueChanged = TextUtils.equals(snapshot.count, goodsNumStr) &&
                    TextUtils.equals(snapshot.money, moneyStr) &&
                    TextUtils.equals(snapshot.reason, reasonStr) &&
                    TextUtils.equals(snapshot.remark, remarkStr);
            if (fromEdit) {
                // An edit counts as unchanged only if the uploaded photos also serialize to the
                // loaded proof JSON, or both the photos and the loaded proof are empty.
                if (originalApply != null && calueChanged && (TextUtils.equals(originalApply.getProofJson(), gson.toJson(toFileDataList(itemPhotos))) || (TextUtils.isEmpty(originalApply.getProofJson()) && toFileDataList(itemPhotos) == null))) {
                    return false;
                }
            }else {
                if (calueChanged && itemPhotos == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Drops the snapshot and clears the photo and reason lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        snapshot = null;
        if (itemPhotos != null) {
            itemPhotos.clear();
            itemPhotos = null;
        }
        if (filePhotos != null) {
            filePhotos.clear();
            filePhotos = null;
        }
        if (reasonList != null) {
            reasonList.clear();
            reasonList = null;
        }
    }

    /**
     * Both tip helpers show the given string resource as a short tip.
     */
    private void showErrorTip(int tipResId) {
        CommonUI.showTipInfo(this, tipResId);
    }

    private void showMoneyErrorTip(int tipResId) {
        CommonUI.showTipInfo(this, tipResId);
    }

    /**
     * Validates in order: count (non-empty, between 1 and maxGoodsNum), type, reason, then the
     * refund unless the type id is 3. The first failure shows a tip and stops. The refund is typed
     * in whole units and compared with currentMaxMoney divided by 100; with a 1500-cent ceiling,
     * "15.00" passes and "15.01" fails. For type 3 the money stays 0.
     */
    private void onSubmitClick() {
        int goodNum = 0;
        float money = 0;
        String reason = null;
        String type = null;
        if (goodNumEt != null) {
            String goodsNum = goodNumEt.getText().toString().trim();
            if (TextUtils.isEmpty(goodsNum)) {
                showErrorTip(R.string.str_return_num_error1);
                return;
            }
            goodNum = Integer.valueOf(goodsNum);
            if (goodNum <= 0 || goodNum > maxGoodsNum) {
                showErrorTip(R.string.str_return_num_error);
                return;
            }
        }
        if (typeNameTv != null) {
            type = typeNameTv.getText().toString().trim();
            if (TextUtils.isEmpty(type)) {
                CommonUI.showTipInfo(this, R.string.str_return_type_empty);
                return;
            }
        }
        if (returnReasonTv != null) {
            reason = returnReasonTv.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                CommonUI.showTipInfo(this, R.string.str_return_reason_empty);
                return;
            }
        }
        if (getTypeIdByName(type) != 3) {
            if (returnMoneyEt != null) {
                String moneyStr = returnMoneyEt.getText().toString().trim();
                if (TextUtils.isEmpty(moneyStr)) {
                    showMoneyErrorTip(R.string.str_return_money_error);
                    return;
                }
                try {
                    money = Float.valueOf(moneyStr);
                } catch (NumberFormatException e) {
                    showMoneyErrorTip(R.string.str_return_money_error);
                    return;
                }
                if (money < 0 || money > currentMaxMoney / 100) {
                    showMoneyErrorTip(R.string.str_return_money_error1);
                    return;
                }
            }
        }
        String remark = null;
        if (remarkEt != null) {
            remark = remarkEt.getText().toString().trim();
        }
        // The count stays 0 only if the count field were missing; otherwise the checks above
        // guarantee 1 to maxGoodsNum.
        AfterSaleApply args = buildApply(goodNum, money, reason, remark, type);
        submitApply(args);
    }

    /**
     * Starts from a Gson round-trip copy of originalApply, so server fields this form does not
     * edit are carried over without touching the original. Writes ids, count, refund in cents,
     * reason and type ids resolved from their texts, remark, and proof JSON built from the
     * server-backed photos. Local-only photos never reach the proof.
     */
    private AfterSaleApply buildApply(int goodsNum, float money, String reason, String remark, String type) {
        AfterSaleApply toApply = null;
        Gson gson = GsonUtil.createGson();
        if (originalApply != null) {
            String json = gson.toJson(originalApply);
            try {
                toApply = gson.fromJson(json, AfterSaleApply.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(toApply == null ){
            toApply = new AfterSaleApply();
        }
        toApply.setGid(goodsId);
        toApply.setOid(orderId);
        toApply.setReturnGoodsNum(goodsNum);
        // Building the BigDecimal from the float's string form keeps the typed digits: 12.34
        // becomes "12.34" and 1234 cents, instead of the float's binary value.
        BigDecimal decimal = new BigDecimal(String.valueOf(money));
        toApply.setRefundAmount(decimal.multiply(new BigDecimal(100)).longValue());
        toApply.setReturnGoodsReason(getReasonIdByDes(reason));
        toApply.setAfterSaleType(getTypeIdByName(type));
        toApply.setReturnGoodsDes(remark);
        if (itemPhotos != null) {
            toApply.setProofJson(gson.toJson(toFileDataList(itemPhotos)));
        }else {
            toApply.setProofJson("");
        }
        return toApply;
    }

    /**
     * An apply whose JSON matches the original exactly closes the screen without a request.
     * Otherwise the wait dialog stays up until the add receiver answers.
     */
    private void submitApply(AfterSaleApply apply) {
        Gson gson = GsonUtil.createGson();
        hideKeyboard(remarkEt);
        if (TextUtils.equals(gson.toJson(originalApply), gson.toJson(apply))) {
            finish();
        } else {
            showWaitDialog();
            BTEngine.singleton().getMallMgr().requestAddSaleAfter(apply, orderId, shouldUpdateApplyStatus());
        }
    }

    /**
     * True for a new apply, or when editing an apply whose status is 3.
     */
    private boolean shouldUpdateApplyStatus() {
        boolean needUpdateApplyStatus = false;
        if (!fromEdit || (fromEdit && applyStatus == 3)) {
            needUpdateApplyStatus = true;
        }
        return needUpdateApplyStatus;
    }

    /**
     * After a new apply succeeds, opens the apply-sale screen for the same goods and closes this
     * one with RESULT_OK.
     */
    private void openApplySaleAndFinish() {
        Intent result = new Intent(this, MallApplySaleActivity.class);
        result.putExtra("mall_goods_id", goodsId);
        startActivity(result);
        hideKeyboard(remarkEt);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * After an edit succeeds, returns RESULT_OK with a flag that tells the caller whether the
     * status changed.
     */
    private void finishWithUpdate() {
        Intent result = new Intent();
        result.putExtra("need_update_after_status_changed", shouldUpdateApplyStatus());
        setResult(RESULT_OK, result);
        hideKeyboard(remarkEt);
        finish();
    }

    /**
     * Shared by the title bar back button and the hardware back key; leaves at once unless
     * isFormEdited reports changes.
     */
    private void handleBackPressed() {
        hideKeyboard(remarkEt);
        boolean edited = isFormEdited();
        if (edited) {
            handleBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the back handling only when this activity saw the matching key-down, so a stray key-up
     * is ignored. The base onKeyUp is never called, so the default back handling does not run and
     * the edit check decides instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backKeyDown) {
                return false;
            }
            backKeyDown = false;
            handleBackPressed();
            return true;
        }
        // Other keys also skip the base onKeyUp handling.
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Answer to the load request: hides the progress view, then binds the result or shows the
        // failed empty view. Errors pop up only while the screen is in the foreground, preferring
        // the server's message over the numeric code in arg1.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showEmptyPrompt(false);
                if (BaseActivity.isMessageOK(msg)) {
                    handleApplyGet(msg);
                } else {
                    setEmptyVisible(true, true);
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallApplyReturnActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallApplyReturnActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Answer to the submit request: a success finishes through the edit or new-apply path and
        // shows a success tip. A failure keeps the form open and shows the error unless paused.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (fromEdit) {
                        finishWithUpdate();
                    } else {
                        openApplySaleAndFinish();
                    }
                    CommonUI.showTipInfo(MallApplyReturnActivity.this, R.string.str_return_submit_success);
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallApplyReturnActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallApplyReturnActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts uploading the chosen photo and shows the uploading banner. The listener may fire off
     * the UI thread, so the result is handed to onPhotoUploaded through runOnUiThread. The local
     * path is carried along for display.
     */
    @Override
    public void onSelectPhoto(final String path, long time, boolean fromCamera) {
        if (!TextUtils.isEmpty(path)) {
            uploadRequestId = BTEngine.singleton().getMallMgr().uploadAfterSaleApply(path, new MallMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int number, final int requestId, final FileData data, final String tag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPhotoUploaded(number, requestId, data, path);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    /**
     * On success, appends the local path to filePhotos and photoJsonList and the returned FileData
     * to itemPhotos, keeping the three lists index-aligned. The strip then shows either
     * server-backed photos with paths (editing) or paths only. A failure shows a tip unless the
     * screen is paused.
     */
    private void onPhotoUploaded(int errorCode, int requestId, FileData fileData, String path) {
        setUploadPromptVisible(false);
        // A zero code counts as success, whichever of the pending uploads it answers.
        if (errorCode == 0) {
            if (filePhotos == null) {
                filePhotos = new ArrayList<>();
            }
            if (photoJsonList == null) {
                photoJsonList = new ArrayList<>();
            }
            photoJsonList.add(path);
            filePhotos.add(path);
            if (itemPhotos == null) {
                itemPhotos = new ArrayList<>();
            }
            itemPhotos.add(toItemPhoto(fileData));
            if (uploadView != null) {
                if(fromEdit){
                    uploadView.setFiles(itemPhotos, filePhotos);
                }else {
                    uploadView.setFiles(filePhotos);
                }
            }
        } else {
            if (!mPause) {
                CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }
    /**
     * Keeps only non-local photos that carry FileData, in order; returns null rather than an empty
     * list when none qualify, which isFormEdited relies on.
     */
    private List<FileData> toFileDataList(List<ActiListItem.ItemPhoto> itemPhotos) {
        List<FileData> fileDates = null;
        if (itemPhotos != null) {
            for (ActiListItem.ItemPhoto item : itemPhotos) {
                if (item != null && !item.local && item.fileData != null) {
                    if (fileDates == null) {
                        fileDates = new ArrayList<>();
                    }
                    fileDates.add((FileData) item.fileData);
                }
            }
        }
        return fileDates;
    }

    /**
     * Wraps each non-null FileData as a server-side ItemPhoto; returns null when nothing was
     * wrapped.
     */
    private List<ActiListItem.ItemPhoto> toItemPhotos(List<FileData> files) {
        List<ActiListItem.ItemPhoto> photos = null;
        if (files != null) {
            for (FileData fileData : files) {
                if (fileData != null) {
                    ActiListItem.ItemPhoto itemPhoto = new ActiListItem.ItemPhoto(0);
                    itemPhoto.fileData = fileData;
                    itemPhoto.local = false;
                    if (photos == null) {
                        photos = new ArrayList<>();
                    }
                    photos.add(itemPhoto);
                }
            }
        }
        return photos;
    }

    /**
     * Returns null for null input, and that null is still added to itemPhotos by onPhotoUploaded.
     */
    private ActiListItem.ItemPhoto toItemPhoto(FileData files) {
        ActiListItem.ItemPhoto itemPhoto = null;
        if (files != null) {
            itemPhoto = new ActiListItem.ItemPhoto(0);
            itemPhoto.fileData = files;
            itemPhoto.local = false;
        }
        return itemPhoto;
    }

    /**
     * Opens the gallery picker for one photo; the picked path arrives in onSelectPhoto.
     */
    @Override
    public void onPhotoAdd() {
        mAddPhotoHelper.selectPhotoFromGallery(1, false, 0, false, false, true);
    }

    /**
     * Opens the large-image viewer at the tapped index with request code 40; nothing opens when
     * there are no photos.
     */
    @Override
    public void onBrowser(int index, long time) {
        if (filePhotos != null && filePhotos.size() > 0) {
            Intent intent = new Intent(MallApplyReturnActivity.this, DeleteLargeViewActivity.class);
            intent.putStringArrayListExtra("gson_list", photoJsonList);
            intent.putStringArrayListExtra("filename", filePhotos);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_edit", fromEdit);
            intent.putExtra("edit_show", false);
            startActivityForResult(intent, 40);
        }
    }

    /**
     * Only OK results are handled. For request 40 the viewer returns the surviving paths and
     * viewer strings. Any old path missing from the result drops the itemPhoto at the same index,
     * because filePhotos and itemPhotos share ordering. Deletions are collected first and removed
     * afterwards, so removing does not shift indexes still being scanned. An empty result clears
     * every photo list except photoJsonList, which takes whatever the viewer returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 40:
                if (data != null) {
                    final ArrayList<String> newFillPhotos = data.getStringArrayListExtra("filename");
                    photoJsonList = data.getStringArrayListExtra("gson_list");
                    if (newFillPhotos != null && newFillPhotos.size() > 0) {
                        if (itemPhotos != null) {
                            List<ActiListItem.ItemPhoto> needDelList = new ArrayList<>();
                            for (int i = 0; i < filePhotos.size(); i++) {
                                String oldPhoto = filePhotos.get(i);
                                if (!newFillPhotos.contains(oldPhoto)) {
                                    if (i < itemPhotos.size()) {
                                        ActiListItem.ItemPhoto needDel = itemPhotos.get(i);
                                        needDelList.add(needDel);
                                    }
                                }
                            }
                            for (int i = 0; itemPhotos != null && i < needDelList.size(); i++) {
                                ActiListItem.ItemPhoto needDel = needDelList.get(i);
                                if (needDel != null && itemPhotos.contains(needDel)) {
                                    itemPhotos.remove(needDel);
                                }
                            }
                        }
                        filePhotos = newFillPhotos;
                        if (uploadView != null) {
                            if (fromEdit) {
                                uploadView.setFiles(itemPhotos, filePhotos);
                            } else {
                                uploadView.setFiles(filePhotos);
                            }
                        }
                    }else {
                        if (uploadView != null) {
                            uploadView.setFiles(null);
                        }
                        filePhotos = null;
                        itemPhotos = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page name used for the analytics event logged in onCreate.
     */
    @Override
    public String getPageName() {
        return "Mall_After_Sale_Apply";
    }

    /**
     * Trimmed field texts captured by takeFormSnapshot and compared in isFormEdited.
     */
    static class FormSnapshot {
        public String count;
        public String reason;
        public String money;
        public String remark;
    }
}
