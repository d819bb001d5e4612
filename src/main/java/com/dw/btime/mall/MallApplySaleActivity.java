/*
 * Shows the after-sale detail page for one ordered item: it reads the goods and order ids from the
 * launching intent, asks the mall manager for the sale info, and fills a list header when the info
 * message arrives. The header carries the status title, explanation lines, submitted record
 * fields, the goods thumbnail and the action buttons. Consultation records are flattened into
 * typed rows that the inner adapter shows only after the user expands the read section. A
 * one-second handler tick counts down to the apply end date inside whichever explanation line
 * carries the time placeholder. The buttons open edit, logistics entry or help, or send a cancel
 * request, depending on the numeric apply status; each successful change sets a flag that makes
 * the page return RESULT_OK on exit.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.afterSale.AfterSaleInfoRes;
import com.bravero.webser.mall.api.afterSale.ConsultationRecord;
import com.dw.btime.dto.mall.afterSale.RecordData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallApplySaleListItemView;
import com.dw.btime.mall.view.MallApplySalePhotoItemView;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallReturnPhtotBaseView;
import com.dw.btime.mall.view.MallReturnTopItemView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the scroll listener so the list's scroll state reaches the shared mIsScroll flag. It
 * also implements the thumb-click listener so photo rows in both the header and the list send
 * their taps to onBrowser.
 */
public class MallApplySaleActivity extends MallOrderBaseActivity implements AbsListView.OnScrollListener,
        MallReturnPhtotBaseView.OnThumbClickListener {
    /**
     * Untrimmed explanation line that contains the time% placeholder; buildCountdownText puts the
     * formatted remaining time into it on each tick.
     */
    private String countdownText;
    /**
     * Flattened consultation rows built by setConsultationList and read by ApplyAdapter and
     * showPhotoByRecordId; null until the first info reply.
     */
    private List<Common.Item> items;
    /**
     * Apply end date from the last info reply; updateRemainSeconds turns it into remainingSeconds.
     */
    private Date endDate;
    /**
     * TextView of the explanation line that holds the placeholder, set in createTopTextView;
     * bindApplyInfo starts no countdown while it is null.
     */
    private TextView countdownView;
    private long goodsId;
    private long orderId;
    /**
     * JSON file list of the last photo record added to the header; each photo record overwrites
     * it, so the last one is what onBrowser opens for header taps.
     */
    private String photoPath;
    /**
     * Help page address from the reply; a later reply with an empty address keeps the earlier one.
     */
    private String helpUrl;

    /**
     * Seconds left until endDate, lowered by one on each onTimeUpdate call; it can be zero or
     * negative when the date is missing or already past.
     */
    private long remainingSeconds;

    private TextView titleView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView readTextView;
    private TextView applyTitleView;
    private LinearLayout explainGroup;
    private LinearLayout recordGroup;
    private View readLayout;
    private View emptyView;
    private View progressView;
    private ListView listView;
    private View bottomButtons;
    private MallReturnTopItemView topItemView;
    /**
     * Avatar fit size in pixels, used by loadAvatar for both the url conversion and the request.
     */
    private int iconWidth;
    private int iconHeight;
    private TitleBar titleBar;
    private ApplyAdapter adapter;
    /**
     * While false the adapter reports zero rows, so consultation records stay hidden until the
     * read row is tapped.
     */
    private boolean readExpanded = false;
    /**
     * True between onPause and onResume, so error prompts from late network replies are not shown
     * while the page is in the background.
     */
    private boolean paused = false;
    /**
     * Server apply status that picks the title icon, the button labels and the left-button action;
     * it is kept unchanged when a reply omits it.
     */
    private int applyStatus = 0;
    /**
     * Set after a successful edit, logistics entry or cancel; exitPage then returns RESULT_OK.
     */
    private boolean needRefresh = false;

    /**
     * Receives the goods photo requested by loadGoodThumb and puts it into the header's top item;
     * the request tag is not checked.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int requestTag) {
            showThumb(resource, requestTag);
        }

        void showThumb(final Bitmap bitmap, int requestTag) {
            if (topItemView != null) {
                topItemView.setThumb(bitmap);
            }
        }

    };

    /**
     * Dimensions are read before any view is built so the header and the thumb loads can use them.
     * initViews must run before requestGetSaleInfo so the header views exist when the reply
     * arrives. Missing intent ids default to 0 and are sent unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconWidth = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_icon_width);
        iconHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_icon_height);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_height);

        goodsId = getIntent().getLongExtra("mall_goods_id", 0);
        orderId = getIntent().getLongExtra("mall_order_id", 0);

        setContentView(R.layout.mall_applysale);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }

        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(listView);
            }

        });
        setLoadingVisible(true);

        initViews();
        BTEngine.singleton().getMallMgr().requestGetSaleInfo(goodsId);
        AliAnalytics.logMallV3(getPageName(), null, null);
    }

    /**
     * A null title becomes empty text. The status icon is then refreshed from applyStatus, so
     * handleInfoMessage must assign applyStatus first. The empty view is hidden, since reaching
     * this method means info arrived.
     */
    private void setApplyTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        updateTitleIcon();

        applyTitleView.setText(R.string.str_return_apply_sale_after_goods);

        setEmptyVisible(false, false);
    }

    /**
     * Status 2, 4, 6, 7, 8 and 16 get the success icon, 3 gets the reject icon, and 9 or 10 get
     * the cancel icon; any other status clears the icon. setBounds is needed because
     * setCompoundDrawables draws each drawable with the bounds it already has.
     */
    private void updateTitleIcon() {
        if (titleView == null) {
            return;
        }
        Drawable drawable = null;
        switch (applyStatus) {
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 16:
                drawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_success);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_reject);
                break;
            case 9:
            case 10:
                drawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_cancel);
                break;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * A null or empty list returns early and leaves the earlier explanation views in place;
     * otherwise all views are rebuilt. Empty strings are skipped. Only list index 0 gets no top
     * margin, so if the first string is empty, the first line shown still gets the gap.
     */
    private void setExplainList(List<String> explainDesList) {
        if (explainDesList == null || explainDesList.isEmpty()) {
            return;
        }
        if (explainGroup == null) {
            return;
        }
        explainGroup.removeAllViews();
        int space = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_head_top_text_item_margin_top);
        for (int i = 0; i < explainDesList.size(); i++) {
            String item = explainDesList.get(i);
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            View view = createTopTextView(item);
            if (view != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    lp.topMargin = 0;
                } else {
                    lp.topMargin = space;
                }
                explainGroup.addView(view, lp);
            }
        }

    }

    /**
     * Inflated without a parent, so the caller supplies layout params. Any line with the time%
     * placeholder becomes the countdown target; if several lines carry it, the last one wins.
     */
    private View createTopTextView(String item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_head_top_text_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(item.trim());

        // this line carries the countdown placeholder
        if (item.contains("time%")) {
            countdownView = textView;
            countdownText = item;
        }
        return view;
    }

    /**
     * Builds the header's submitted-field rows. A record with a null type reuses the previous
     * record's type, because type is declared outside the loop. Type 1 holds a JSON file list:
     * with no files it shows the no-evidence text as a text row, otherwise it becomes a photo row.
     * Example: types 1 with files, null with files, then 0 give photo, photo, text.
     */
    private void setRecordList(List<RecordData> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }
        if (recordGroup == null) {
            return;
        }
        recordGroup.removeAllViews();
        int photoSpace = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT);
        int photoSpaceTop = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT1);
        int photoSpaceBottom = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginB);
        int type = 0;
        for (int i = 0; i < recordList.size(); i++) {
            RecordData recordData = recordList.get(i);
            if (recordData == null || TextUtils.isEmpty(recordData.getName())) {
                continue;
            }
            if (recordData.getType() != null) {
                type = recordData.getType();
            }

            String value;
            boolean isImage = false;
            if (1 == type) {
                if (TextUtils.isEmpty(recordData.getData()) ||
                        hasNoFiles(recordData.getData())) {
                    value = getResources().getString(R.string.str_return_evidence_none);
                } else {
                    value = recordData.getData();
                    isImage = true;
                }
            } else {
                value = recordData.getData();
            }
            View view = createRecordView(recordData.getName(), value, isImage);
            if (view != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins follow the index in recordList, not the count of views added, so a
                // skipped entry shifts which row ends up with the zero margin.
                if (i == 0) {
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                } else if (isImage) {
                    lp.topMargin = photoSpaceTop;
                    lp.bottomMargin = photoSpaceBottom;
                } else {
                    lp.topMargin = photoSpace;
                    lp.bottomMargin = 0;
                }
                recordGroup.addView(view, lp);
            }
        }
    }

    /**
     * Returns null for an empty name or value, and the caller then skips the row. Photo rows pass
     * -100 as their id so onBrowser can tell them apart from list rows. Text rows get their key
     * width evened out.
     */
    private View createRecordView(String name, String value, boolean photo) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return null;
        }
        View view;
        if (photo) {
            view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_info_photo_item, null);
            MallApplySalePhotoItemView photoItemView = (MallApplySalePhotoItemView) view;
            photoItemView.setInfo(name, value, -100);
            photoItemView.setOnThumbClickListener(this);
            photoPath = value;
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_head_goods_info_text_item,
                    null);
            TextView key = (TextView) view.findViewById(R.id.key);
            key.setText(name.trim());
            TextView keyValue = (TextView) view.findViewById(R.id.value);
            keyValue.setText(value.trim());
            adjustKeyWidth(key, name);
        }

        return view;
    }

    /**
     * Widens a short key label to the width of a reference string plus padding, so keys line up in
     * a column. Example: a 40 px name, a 60 px reference and 8 px padding give a 68 px key; a name
     * 60 px or wider keeps its measured width. The paint copies only the text size, not the
     * typeface.
     */
    private void adjustKeyWidth(TextView key, String name) {
        if (key == null || TextUtils.isEmpty(name)) {
            return;
        }
        TextPaint keyPaint = new TextPaint();
        keyPaint.setTextSize(key.getTextSize());
        int textWidth = (int) keyPaint.measureText(name);
        int helpTextWith = (int) keyPaint.measureText(getResources().getString(R.string.str_text_width_help_text));
        if (textWidth < helpTextWith) {
            int padding = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_text_item_text_padding);
            key.setWidth(helpTextWith + padding);
        }
    }

    /**
     * Any pending tick is removed before a new countdown starts, so a repeated info reply never
     * leaves two tick chains running. Without a placeholder view no countdown starts, which is why
     * setExplainList must run before this.
     */
    private void bindApplyInfo(AfterSaleApply afterSaleApply) {
        if (afterSaleApply == null) {
            return;
        }
        endDate = afterSaleApply.getEndDate();
        stopCountdown();
        if (countdownView == null) {
            return;
        }
        startCountdown();
    }

    /**
     * Each call takes one second off the count. While time remains it redraws the text and posts
     * the next delayed message 8. At zero or below it removes pending ticks and leaves the last
     * drawn text in place.
     */
    @Override
    protected void onTimeUpdate() {
        remainingSeconds -= 1;
        if (remainingSeconds > 0) {
            updateCountdownText();
            scheduleCountdownTick();
        } else {
            stopCountdown();
        }
    }

    /**
     * Splits remainingSeconds into days, hours, minutes and seconds, then picks the shortest
     * format whose leading unit is non-zero. Example: 90061 s gives 1 day with 3661 s left, then 1
     * hour with 61 s left, then 1 minute and 1 second, using format1. A zero remainder stops the
     * split early, so 86400 s gives 1 day and zeros. Negative values fall through to format4 with
     * zero seconds.
     */
    private String formatRemainTime() {
        long decy = 24 * 60 * 60;
        long decs = 60 * 60;
        long decm = 60;

        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        days = remainingSeconds / decy;
        long left = remainingSeconds % decy;
        if (left > 0) {
            hours = left / decs;
            left = left % decs;
            if (left > 0) {
                minutes = left / decm;
                seconds = left % decm;
                if (seconds <= 0) {
                    seconds = 0;
                }
            }
        }

        String format;
        if (days > 0) {
            format = getResources().getString(R.string.str_return_time_conut_format1,
                    days, hours, minutes, seconds);
        } else if (hours > 0) {
            format = getResources().getString(R.string.str_return_time_conut_format2,
                    hours, minutes, seconds);
        } else if (minutes > 0) {
            format = getResources().getString(R.string.str_return_time_conut_format3,
                    minutes, seconds);
        } else {
            format = getResources().getString(R.string.str_return_time_conut_format4, seconds);
        }

        return format;
    }

    /**
     * Returns null when there is no template or no placeholder, and the caller then keeps the old
     * text. The colour span starts at the placeholder's index in the template and runs for the
     * length of the inserted time text, so it covers exactly the substituted time. Example: a
     * placeholder at index 5 and a 9-character time text colour indices 5 to 14. replace swaps
     * every occurrence, but only the first is coloured.
     */
    private SpannableString buildCountdownText() {
        String stringTime = formatRemainTime();
        if (TextUtils.isEmpty(stringTime)) {
            return null;
        }

        String text = countdownText;

        if (TextUtils.isEmpty(text) || !text.contains("time%")) {
            return null;
        }
        SpannableString spanString = null;
        int start, end;
        String textRes;
        try {
            start = countdownText.indexOf("time%");
            end = stringTime.length() + start;
            textRes = text.replace("time%", stringTime);

            spanString = new SpannableString(textRes);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.mall_price_color));
            spanString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanString;
    }

    private void updateCountdownText() {
        SpannableString spanString = buildCountdownText();
        if (countdownView != null && spanString != null) {
            countdownView.setText(spanString);
        }
    }

    /**
     * Puts a bitmap from the base class's image loading path into the header's top item, the same
     * way thumbTarget does.
     */
    @Override
    protected void loadImageDone(String url, int requestTag, Bitmap bitmap) {
        if (topItemView != null) {
            topItemView.setThumb(bitmap);
        }

    }

    /**
     * The header is added here, before setConsultationList first calls setAdapter; on older
     * platforms ListView rejects headers added after an adapter is set.
     */
    private void initViews() {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        initHeadView();
    }

    /**
     * The second flag goes straight to the empty-view helper together with the no-info text.
     */
    @Override
    protected void setEmptyVisible(boolean visible, boolean isFormatEndDesString) {
        String desString = getResources().getString(R.string.str_return_no_relative_info);
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, isFormatEndDesString, desString);
    }

    /**
     * Inflates the header with no parent and adds it as the list's only header. showEmptyPrompt
     * and showPhotoByRecordId rely on that single header when they convert positions.
     */
    private void initHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_head, null);
        explainGroup = (LinearLayout) view.findViewById(R.id.viewgroup);
        recordGroup = (LinearLayout) view.findViewById(R.id.apply_group);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        leftTextView = (TextView) view.findViewById(R.id.left_tv);
        rightTextView = (TextView) view.findViewById(R.id.right_tv);

        applyTitleView = (TextView) view.findViewById(R.id.apply_title);
        readTextView = (TextView) view.findViewById(R.id.read_tv);
        readLayout = view.findViewById(R.id.read_ll);
        bottomButtons = view.findViewById(R.id.ll_btn);
        topItemView = (MallReturnTopItemView) view.findViewById(R.id.top_item);

        updateReadArrow();
        listView.addHeaderView(view);
        // Toggling flips readExpanded, then notifies the adapter so getCount switches between zero
        // and the full list. It then scrolls to the first row when expanding and swaps the arrow
        // icon.
        readLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readExpanded = !readExpanded;
                notifyAdapter();
                showEmptyPrompt(readExpanded);
                updateReadArrow();
            }

        });
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftActionClick();
            }

        });
        // The right button only ever offers cancelling; setActionTexts hides it for statuses that
        // lack that action.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelApplyDialog();
            }

        });
    }

    /**
     * Left button action per applyStatus. It must match the labels set in updateActionTexts.
     * Statuses not listed here do nothing.
     */
    private void onLeftActionClick() {
        switch (applyStatus) {
            case 2:
            case 3:
                openApplyReturnEdit();
                break;
            case 4:
                openApplyInfoEnter();
                break;
            case 6:
            case 16:
                openHelp();
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                setBottomVisible(false);
                break;
        }
    }

    /**
     * Reopens the apply form in edit mode; its result is handled under
     * REQUEST_CODE_TO_EDIT_APPLY_RETURN in onActivityResult.
     */
    private void openApplyReturnEdit() {
        Intent intent = new Intent(this, MallApplyReturnActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("mall_order_id", orderId);
        intent.putExtra("from_edit", true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_APPLY_RETURN);
    }

    /**
     * Does nothing until a reply has supplied a help address.
     */
    private void openHelp() {
        if (TextUtils.isEmpty(helpUrl)) {
            return;
        }
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("webview_url", helpUrl);
        intent.putExtra("webview_action", 1011);
        startActivity(intent);
    }

    /**
     * Only the positive button sends the cancel request; the negative one just closes the dialog.
     */
    private void showCancelApplyDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_return_cancel_apply_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        cancelApply();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The cancel receiver hides this wait dialog on success or failure.
     */
    private void cancelApply() {
        showWaitDialog();
        BTEngine.singleton().getMallMgr().requestCancelSaleAfter(goodsId, orderId);
    }

    /**
     * A RESULT_OK reply from this screen always sets needRefresh and reloads the info.
     */
    private void openApplyInfoEnter() {
        Intent intent = new Intent(this, MallApplyInfoEnterActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("mall_order_id", orderId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_ENTER_LOGI);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The header is position 0, so position 1 is the first consultation row. It is placed the
     * read-row height plus the divider height below the list top, leaving that strip of the header
     * visible above it. Collapsing does not scroll.
     */
    private void showEmptyPrompt(boolean readExpanded) {
        if (readExpanded && listView != null) {
            int offsetHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_readtv_height);
            int devideHeight = getResources().getDimensionPixelSize(R.dimen.mall_apply_sale_read_line_height);
            int height = offsetHeight + devideHeight;
            listView.setSelectionFromTop(1, height);
        }
    }

    /**
     * Shows the pull-up arrow when expanded and the pull-down arrow when collapsed, at the right
     * of the read text. Bounds are set because setCompoundDrawables needs them.
     */
    private void updateReadArrow() {
        if (readTextView != null) {
            Drawable drawable;
            if (readExpanded) {
                drawable = getResources().getDrawable(R.drawable.ic_mall_applysale_read_pull_up);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_mall_applysale_read_pull_down);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                readTextView.setCompoundDrawables(null, null, drawable, null);
                int pad = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_readtv_drawable_padding);
                readTextView.setCompoundDrawablePadding(pad);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Keeps the base class's mIsScroll flag true while the list moves by touch or fling, and false
     * once it is idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Both handled results reload the info behind a wait
     * dialog. The edit result replaces needRefresh with the flag the form returns, which is false
     * when absent, while a logistics entry always sets it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_EDIT_APPLY_RETURN:
                if (data != null) {
                    needRefresh = data.getBooleanExtra("need_update_after_status_changed", false);
                }
                showWaitDialog();
                BTEngine.singleton().getMallMgr().requestGetSaleInfo(goodsId);
                break;
            case CommonUI.REQUEST_CODE_TO_ENTER_LOGI:
                needRefresh = true;
                showWaitDialog();
                BTEngine.singleton().getMallMgr().requestGetSaleInfo(goodsId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for an empty string, for JSON that fails to parse as a FileData list, and for
     * null or an empty array. It returns false only when at least one entry exists, even if that
     * entry is null.
     */
    private boolean hasNoFiles(String gsonStr) {
        if (TextUtils.isEmpty(gsonStr)) {
            return true;
        }
        List<FileData> fileDataList = null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<FileData>>() {
        }.getType();
        try {
            fileDataList = gson.fromJson(gsonStr, type);
            if (fileDataList == null || fileDataList.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * RESULT_OK tells the caller that something changed here; otherwise the result stays the
     * platform default, RESULT_CANCELED.
     */
    private void exitPage() {
        if (needRefresh) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Returns false for every key, including back after exitPage has already finished the page, so
     * the framework's own handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                break;
        }
        return false;
    }

    /**
     * Both receivers hide the wait dialog first, so it never stays up after a reply. Errors are
     * shown only while the page is in the foreground.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/afterSale/apply/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoadingVisible(false);
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    handleInfoMessage(msg);
                } else {
                    // A failed load shows the empty view with the no-info text.
                    setEmptyVisible(true, true);
                    if (!paused) {
                        CommonUI.showError(MallApplySaleActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v4/afterSale/user/apply/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The cancel reply goes through the info handler, so its obj must be an
                    // AfterSaleInfoRes. The page then shows the new status and returns RESULT_OK
                    // on exit.
                    handleInfoMessage(msg);
                    needRefresh = true;
                } else {
                    if (!paused) {
                        CommonUI.showError(MallApplySaleActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Order matters here. applyStatus is set before setApplyTitle uses it for the icon and before
     * updateActionTexts. setExplainList runs before bindApplyInfo so the countdown view from the
     * new lines exists. A missing title falls back to the default server-apply text.
     */
    private void handleInfoMessage(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        AfterSaleInfoRes infoRes = (AfterSaleInfoRes) msg.obj;
        if (!TextUtils.isEmpty(infoRes.getTitle())) {
            titleBar.setTitle(infoRes.getTitle());
        } else {
            titleBar.setTitle(R.string.str_return_apply_server);
        }
        if (infoRes.getApplyStatus() != null) {
            applyStatus = infoRes.getApplyStatus();
        }
        if (!TextUtils.isEmpty(infoRes.getUrl())) {
            helpUrl = infoRes.getUrl();
        }
        setApplyTitle(infoRes.getExplanTitle());
        setExplainList(infoRes.getExplanDesList());
        setRecordList(infoRes.getRecordDatas());
        if (topItemView != null && infoRes.getMallGoods() != null) {
            MallGoodItem orderGoodItem = new MallGoodItem(infoRes.getMallGoods(), 0, 0);
            topItemView.setInfo(orderGoodItem);
            loadGoodThumb(orderGoodItem);
        }
        bindApplyInfo(infoRes.getAfterSaleAppy());
        setConsultationList(infoRes.getConsultationRecords());
        updateActionTexts();
    }

    /**
     * With an image page set, it reuses a cached page view keyed by order and goods id, or builds
     * and caches a new one. loadState is marked 2 on success and 0 when no view can be built.
     * Without a page set, a non-empty url clears the old thumb and loads the item's photo at thumb
     * size into thumbTarget.
     */
    private void loadGoodThumb(MallGoodItem orderGoodItem) {
        if (orderGoodItem == null) {
            return;
        }
        if (orderGoodItem.imgPageSet != null) {
            MallImgPageView pageView = getPageViewFromCache(orderGoodItem.oid, orderGoodItem.gid);
            if (pageView != null) {
                orderGoodItem.loadState = 2;
                topItemView.addPageView(pageView);
            } else {
                pageView = initPageView(orderGoodItem.imgPageSet, mThumbWidth,
                        mThumbHeight, mDensity, mHandler);
                if (pageView != null) {
                    topItemView.addPageView(pageView);
                    addPageViewToCache(orderGoodItem.oid, orderGoodItem.gid, pageView);
                    orderGoodItem.loadState = 2;
                } else {
                    orderGoodItem.loadState = 0;
                }
            }
        } else if (!TextUtils.isEmpty(orderGoodItem.url)) {
            topItemView.setThumb(null);
            orderGoodItem.loadState = 2;
            BTImageLoader.loadImage(this, orderGoodItem.photo,
                    mThumbWidth, mThumbHeight, thumbTarget);
        }
    }

    /**
     * Consultation record header row, view type 0; requestTag and cachedFile are written by
     * loadAvatar on each bind.
     */
    public static class InfoItem extends Common.Item {
        public Date recordTime;
        public String recordDes;
        public String userName;
        public String avatar;
        public long recodId;

        public int requestTag;
        public String cachedFile;
        public int loadState;
        public Object loadTag;

        InfoItem(int type, Date recordTime,
                 String recordDes, String userName, String avatar, long recodId) {
            super(type);
            this.recordTime = recordTime;
            this.recordDes = recordDes;
            this.userName = userName;
            this.avatar = avatar;
            this.recodId = recodId;
        }
    }

    /**
     * Record field row: view type 1 for text, 2 for a photo file list. id is the owning record's
     * id, shared by every field of that record, and showPhotoByRecordId matches on it.
     */
    static class DetailItem extends Common.Item {
        public boolean enabled;
        public String name;
        public String value;
        public long id;
        DetailItem(int type, boolean enabled, String name, String value, long id) {
            super(type);
            this.enabled = enabled;
            this.name = name;
            this.value = value;
            this.id = id;
        }
    }

    /**
     * Type 3 row that closes each record; isLast hides the line after the final record.
     */
    static class DividerItem extends Common.Item {
        public boolean isLast;
        DividerItem(int type, boolean isLast) {
            super(type);
            this.isLast = isLast;
        }
    }

    /**
     * Holder kept only for type 1 rows.
     */
    static class DetailViewHolder {
        TextView keyView;
        TextView valueView;
    }

    /**
     * Reads the shared items list. While readExpanded is false it reports no rows at all, so the
     * list shows only the header.
     */
    private class ApplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (readExpanded) {
                return items != null ? items.size() : 0;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (readExpanded) {
                if (items != null && position >= 0 && position < items.size()) {
                    return items.get(position);
                } else {
                    return null;
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Casts the item without a null check, so it relies on getCount being 0 whenever
         * readExpanded is false. Item types must stay within 0 to 3 to match getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            return item.type;
        }

        /**
         * ListView hands back a recycled convertView only of the same view type, so the inflation
         * branch runs only for new views. Type 1 views carry a DetailViewHolder tag; the others
         * are cast straight to their item view classes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null) {
                return null;
            }

            final int photoMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
            final int marginT = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT);
            final int marginT1 = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT1);
            final int marginB = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginB);

            if (convertView == null) {
                if (item.type == 0) {
                    convertView = LayoutInflater.from(MallApplySaleActivity.this).
                            inflate(R.layout.mall_applysale_list_item, parent, false);
                } else if (item.type == 1) {
                    convertView = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_head_goods_info_text_item, parent, false);
                    convertView.setPadding(photoMargin, marginT, photoMargin, 0);
                    DetailViewHolder holder = new DetailViewHolder();
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    convertView.setTag(holder);
                } else if (item.type == 2) {
                    convertView = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_info_photo_item, parent, false);
                    convertView.setPadding(photoMargin, marginT1, photoMargin, marginB);
                } else if (item.type == 3) {
                    convertView = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_list_divider, parent, false);
                } else {
                    convertView = null;
                }
            }
            // The avatar is cleared before the async load so a recycled row does not keep the
            // previous image. Any cast or binding error is printed, and the row is still returned.
            if (item.type == 0) {
                InfoItem infoItem = (InfoItem) item;
                try {
                    ((MallApplySaleListItemView) convertView).setInfo(infoItem);
                    ((MallApplySaleListItemView) convertView).setAvatar(null);
                    loadAvatar(infoItem, (MallApplySaleListItemView) convertView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.type == 1) {
                DetailItem detailItem = (DetailItem) item;
                DetailViewHolder detailViewHolder = (DetailViewHolder) convertView.getTag();
                if (detailViewHolder != null) {
                    // setWidth in adjustKeyWidth fixes both the min and max width, so a recycled
                    // key view is reset before it is measured again; otherwise a long key could
                    // stay clipped to an earlier short key's width.
                    detailViewHolder.keyView.setMinWidth(0);
                    detailViewHolder.keyView.setMaxWidth(Integer.MAX_VALUE);
                    if (!TextUtils.isEmpty(detailItem.name)) {
                        detailViewHolder.keyView.setText(detailItem.name.trim());
                        adjustKeyWidth(detailViewHolder.keyView, detailItem.name.trim());
                    } else {
                        detailViewHolder.keyView.setText("");
                    }
                    if (!TextUtils.isEmpty(detailItem.value)) {
                        detailViewHolder.valueView.setText(detailItem.value.trim());
                    } else {
                        detailViewHolder.valueView.setText("");
                    }
                }
            } else if (item.type == 2) {
                DetailItem detailItem = (DetailItem) item;
                MallApplySalePhotoItemView photoItemView = (MallApplySalePhotoItemView) convertView;
                photoItemView.setInfo(detailItem.name, detailItem.value, detailItem.id);
                photoItemView.setOnThumbClickListener(MallApplySaleActivity.this);
            } else if (item.type == 3) {
                DividerItem dividerItem = (DividerItem) item;
                ImageView imageView = (ImageView)(convertView.findViewById(R.id.line));
                // The last record gets no separator line.
                if (dividerItem.isLast) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * Picks button labels by status. -1 hides the right button, because setActionTexts shows only
     * ids above 0. Statuses 7, 8, 9 and 10 hide the bar, and any other status leaves the labels
     * and the bar as they were.
     */
    private void updateActionTexts() {
        switch (applyStatus) {
            case 2:
            case 3:
                setActionTexts(R.string.str_return_change_apply, R.string.str_return_remove_apply);
                break;
            case 4:
                setActionTexts(R.string.str_enter_logi_info, R.string.str_return_remove_apply);
                break;
            case 6:
            case 16:
                setActionTexts(R.string.str_read_logi_info, -1);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                setBottomVisible(false);
                break;
        }
    }

    /**
     * Shows each button only for a positive id, and always makes the bar visible afterwards.
     */
    private void setActionTexts(int leftTextId, int rightTextId) {
        if (leftTextView == null || rightTextView == null) {
            return;
        }
        if (leftTextId > 0) {
            leftTextView.setText(leftTextId);
            leftTextView.setVisibility(View.VISIBLE);
        } else {
            leftTextView.setVisibility(View.GONE);
        }
        if (rightTextId > 0) {
            rightTextView.setText(rightTextId);
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        setBottomVisible(true);
    }

    /**
     * Changes visibility only when the current state differs; INVISIBLE counts as hidden and is
     * replaced by VISIBLE.
     */
    private void setBottomVisible(boolean visible) {
        if (bottomButtons == null) {
            return;
        }
        int visibility = bottomButtons.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                bottomButtons.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                bottomButtons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Computes the seconds left, draws the first text at once, and posts the first tick one second
     * later.
     */
    private void startCountdown() {
        updateRemainSeconds();
        updateCountdownText();
        scheduleCountdownTick();
    }

    private void setLoadingVisible(boolean visible) {
        if (progressView != null) {
            int visibility = progressView.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flattens records into rows: one type 0 row per record, one row per named field, then a type
     * 3 divider. Example: two records, the first with two text fields and the second with none,
     * give info, text, text, divider, info, last divider. A null field type carries over within
     * one record and resets to 0 for each new record. Photo fields without files become text rows
     * with the no-evidence text. Null records are skipped.
     */
    private void setConsultationList(List<ConsultationRecord> records) {
        List<Common.Item> list = new ArrayList<>();
        if (records != null) {
            for (int j = 0; j < records.size(); j++) {
                ConsultationRecord record = records.get(j);
                if (record != null) {
                    long recodId = 0;
                    if (record.getId() != null) {
                        recodId = record.getId();
                    }
                    InfoItem infoItem = new InfoItem(0,
                            record.getRecordTime(), record.getRecordDes(),
                            record.getUserName(), record.getAvatar(), recodId);
                    list.add(infoItem);
                    List<RecordData> recordList = record.getRecordDatas();
                    if (recordList != null && !recordList.isEmpty()) {
                        int type = 0;
                        for (RecordData recordData : recordList) {
                            if (recordData == null || TextUtils.isEmpty(recordData.getName())) {
                                continue;
                            }
                            if (recordData.getType() != null) {
                                type = recordData.getType();
                            }
                            String value;
                            if (1 == type) {
                                if (TextUtils.isEmpty(recordData.getData()) ||
                                        hasNoFiles(recordData.getData())) {
                                    value = getResources().getString(R.string.str_return_evidence_none);
                                    DetailItem item = new DetailItem(1,
                                            true, recordData.getName(), value, recodId);
                                    list.add(item);
                                } else {
                                    value = recordData.getData();
                                    DetailItem item = new DetailItem(2,
                                            true, recordData.getName(), value, recodId);
                                    list.add(item);
                                }
                            } else {
                                value = recordData.getData();
                                DetailItem item = new DetailItem(1,
                                        true, recordData.getName(), value, recodId);
                                list.add(item);
                            }
                        }
                    }
                    DividerItem dividerItem = new DividerItem(3,
                            (j == (records.size() - 1)));
                    list.add(dividerItem);
                }
            }
        }
        // The adapter is created once; later replies replace items and only refresh it.
        items = list;
        if (adapter == null) {
            adapter = new ApplyAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Whole seconds from now to endDate, truncated toward zero. A null endDate gives a large
     * negative value, which ends the countdown on the first tick.
     */
    private void updateRemainSeconds() {
        long second = endDate != null ? endDate.getTime() : 0;
        remainingSeconds = (second - System.currentTimeMillis()) / 1000;
    }

    /**
     * Removes pending message 8 posts from the shared handler, so no queued tick remains.
     */
    private void stopCountdown() {
        if (mHandler != null) {
            mHandler.removeMessages(8);
        }
    }

    /**
     * Posts message 8 one second later; stopCountdown removes it.
     */
    private void scheduleCountdownTick() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(8, 1000);
        }
    }

    /**
     * Other ids are record ids from list photo rows and are resolved through showPhotoByRecordId.
     */
    @Override
    public void onBrowser(int resId, long id) {
        // -100 marks the evidence photo shown in the list header
        if (id == -100) {
            openLargeView(photoPath, resId);
        } else {
            showPhotoByRecordId(resId, id);
        }
    }

    @Override
    public void onPhotoAdd() {

    }

    /**
     * Finds the first photo row with the given record id and opens its files only if that row is
     * on screen. Adapter index i maps to child index i minus firstVisible plus headerCount;
     * example: first visible 3, one header and i = 4 give child 2. Because every field of a record
     * shares its id, a record with several photo fields always opens the first one.
     */
    private void showPhotoByRecordId(int resId, long id) {
        if (items == null || listView == null) {
            return;
        }
        String gsonStr = null;
        for (int i = 0; i < items.size(); i++) {
            Common.Item item = items.get(i);
            if (item != null && item.type == 2) {
                DetailItem detailItem = (DetailItem) item;
                if (id == detailItem.id) {
                    int start = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headCount = listView.getHeaderViewsCount();
                    if (i >= start - headCount && i < (start - headCount + count)) {
                        int pos = i - start + headCount;
                        View view = listView.getChildAt(pos);
                        if (view instanceof MallApplySalePhotoItemView) {
                            gsonStr = detailItem.value;
                        }
                    }
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(gsonStr)) {
            return;
        }
        openLargeView(gsonStr, resId);
    }

    /**
     * Parses the JSON file list and passes the first five entries, each re-serialised and with
     * nulls among them dropped, plus the tapped index as position. Example: seven files give
     * entries 0 to 4. Invalid JSON still opens the viewer, with an empty list.
     */
    private void openLargeView(String gsonStr, int id) {
        if (TextUtils.isEmpty(gsonStr)) {
            return;
        }
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        ArrayList<String> data = null;
        if (!TextUtils.isEmpty(gsonStr)) {
            data = new ArrayList<>();
            List<FileData> fileDataList = null;
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<FileData>>() {
            }.getType();
            try {
                fileDataList = gson.fromJson(gsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileDataList != null) {
                int count = fileDataList.size();
                count = Math.min(5, count);
                for (int i = 0; i < count; i++) {
                    FileData fileData = fileDataList.get(i);
                    if (fileData == null) {
                        continue;
                    }
                    data.add(gson.toJson(fileData));
                }
            }
        }
        intent.putExtra("position", id);
        intent.putStringArrayListExtra("gson_list", data);
        startActivity(intent);
    }

    /**
     * An avatar without http is treated as a file data string and turned into a fit-in url and
     * cache-file pair; if that conversion returns null, the request is made with a null address. A
     * fresh request tag is stored on the item on each bind. A missing avatar or unparsable file
     * data sends a request for the literal string "null" to the target.
     */
    private void loadAvatar(InfoItem item, ITarget<Bitmap> iTarget) {
        if (item == null) {
            return;
        }
        RequestManager requestManager = SimpleImageLoader.with(this);
        String avatar = item.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            String cachedFile = null;
            if (!avatar.contains("http")) {
                FileData fileData = FileDataUtils.createFileData(avatar);
                if (fileData == null) {
                    requestManager.load("null").into(iTarget);
                    return;
                }
                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, iconWidth, iconHeight, true);
                if (urls != null) {
                    avatar = urls[0];
                    cachedFile = urls[1];
                } else {
                    avatar = null;
                }
            }
            item.cachedFile = cachedFile;

            item.requestTag = Request.generateRequestTag();
            CustomOriginalCacheInterceptor cacheInterceptor = new CustomOriginalCacheInterceptor(item.cachedFile);
            BitmapRequest request = requestManager.load(avatar);
            request.setRequestTag(item.requestTag);
            request.addCacheInterceptor(cacheInterceptor)
                    .fitOut(iconWidth, iconHeight)
                    .into(iTarget);
        } else {
            requestManager.load("null").into(iTarget);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * The same name is used for the page log sent in onCreate.
     */
    @Override
    public String getPageName() {
        return "Mall_After_Sale_Detail";
    }
}
