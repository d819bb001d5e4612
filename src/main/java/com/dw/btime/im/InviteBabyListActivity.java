/*
 * Lists the babies that Utils.getBabyRight rates as 1 and turns a tapped baby into a chat invite.
 * onCreate reads the target and titles from the intent and fills the list from BabyMgr's cached
 * babies; if there are none it asks for a refresh, and the "/baby/and/litclass/list/get" receiver
 * fills the list later. A tap builds the invite link and a text that depends on whether the baby
 * is a pregnancy, then opens a BTShareDlg. The tap stores inviteUrl and the share fields, and
 * onSend reads them, so the tap must come before the send. onSend returns a result intent and
 * finishes.
 */
package com.dw.btime.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.BabyListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTShareDlg;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InviteBabyListActivity extends BabyListBaseActivity implements BTShareDlg.OnSendClickListener{
    /**
     * Targets the invite: uid is used when type is 0, and roomId for any other type.
     */
    private long roomId;
    private long uid;
    private String inviteAvatar;
    private String imChatTitle;
    /**
     * Not used here except to pass it through to BTShareUtils.initShareIntent in onSend.
     */
    private String flurryType;
    /**
     * Written on each list tap and read by onSend, so it always belongs to the last baby tapped.
     */
    private String inviteUrl;
    private BTShareDlg shareDlg;
    /**
     * shareTitle, shareText and shareAvatar are filled by showInviteDlg and copied into the result
     * intent by onSend.
     */
    private String shareTitle;
    private int type;
    private String shareText;
    private String shareAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteAvatar = getIntent().getStringExtra("invite_avatar");
        // 0 selects a single user (uid) as the target; getDefaultAvatarRes also maps 2 to the
        // service avatar.
        type = getIntent().getIntExtra("type", 0);
        roomId = getIntent().getLongExtra("room_id", 0);
        uid = getIntent().getLongExtra("uid", 0);
        imChatTitle = getIntent().getStringExtra("im_chat_title");
        flurryType = getIntent().getStringExtra("flurry_type");

        setContentView(R.layout.list);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_baby);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);

        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mAdapter == null || mListView == null){
                    return;
                }
                // Tap positions count list headers but adapter indexes don't; with one header,
                // position 1 becomes adapter item 0.
                position = position - mListView.getHeaderViewsCount();
                if(position < 0 || position >= mAdapter.getCount()){
                    return;
                }
                Common.BabyItem item = (Common.BabyItem)mAdapter.getItem(position);
                if(item == null){
                    return;
                }
                // Built here instead of in onSend because onSend only gets the target id, not the
                // baby.
                inviteUrl = Utils.generateCodeQbb6Url(item.secret, item.babyId);

                String text = null;
                long targetId = type == 0 ? uid : roomId;
                // getDueTimeText falls back to the generic str_baby_due_time text outside its
                // supported range, so a match selects format2, which takes no week count.
                if(Utils.isPregnancy(item.babyId)) {
                    String dueTimeText = getDueTimeText(item.birthday);
                    if(dueTimeText.equals(getResources().getString(R.string.str_baby_due_time))) {
                        text = getResources().getString(R.string.str_im_share_send_invite_format2);
                    }else {
                        text = getResources().getString(R.string.str_im_share_send_invite_format1, dueTimeText);
                    }
                }else {
                    String ageText = getBabyAgeText(item.birthday);
                    text = getResources().getString(R.string.str_im_share_send_invite_format,
                            item.nickName, ageText);
                }
                String avatar = item.avatar;
                // The baby's own avatar only becomes shareAvatar; the dialog itself shows
                // inviteAvatar from the intent.
                showInviteDlg(targetId, avatar, text, getDefaultAvatarRes());
            }
        });

        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        List<BabyData> gson = babyMgr.getBabyList();
        // With an empty cache the loading view stays up until the list-get message arrives.
        if(gson == null || gson.isEmpty()){
            setLoadingVisible(true);
            babyMgr.refreshBabyAndLitClassList();
        }else {
            setLoadingVisible(false);

            // The cached list is filtered the same way as in the message receiver, so both paths
            // show the same babies.
            List<BabyData> babyList = filterOwnBabies(gson);
            updateBabyList(babyList, false, false);
        }
    }

    /**
     * Types other than 0 and 2, such as 1, get 0, meaning no fallback drawable.
     */
    private int getDefaultAvatarRes(){
        if(type == 0){
            return R.drawable.ic_relative_default_m;
        }else if(type == 2){
            return R.drawable.ic_im_avatar_service;
        }
        return 0;
    }

    /**
     * Both dates go through DateUtils.getCustomTimeInMillis with zero time fields, so days is a
     * whole-day difference to the due date. From 0 to 279 days left, or up to 14 days overdue, it
     * gives a week and day text; anything else gives the generic due-time string. For example, 70
     * days left is 280 - 70 = 210 days passed, which is 30 weeks.
     */
    private String getDueTimeText(Date dueDate){
        long dueDateMillis = DateUtils.getCustomTimeInMillis(dueDate, 0, 0, 0,
                0);
        long nowDateMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        // 86400000 is the number of milliseconds in a day; the cast division truncates toward
        // zero.
        int days = (int) ((dueDateMillis - nowDateMillis) / 86400000L);
        final int DaysPerWeek = 7;
        final int DaysForFullTerm = 40 * DaysPerWeek;
        final int SupportMinOverday = 2 * DaysPerWeek;
        String dueTimeContent = null;
        if (days >= 0) {
            if (days >= DaysForFullTerm) {
                dueTimeContent = getResources().getString(R.string.str_baby_due_time);
            } else {
                dueTimeContent = formatDaysUntilDue(days);
            }
        } else {
            if (days < -SupportMinOverday) {
                dueTimeContent = getResources().getString(R.string.str_baby_due_time);
            }else {
                dueTimeContent = formatDaysUntilDue(days);
            }
        }
        return dueTimeContent;
    }

    /**
     * Turns days left into time elapsed in a 280-day term. For example, 275 left is 5 passed, so 0
     * weeks and the days-only format shows 5. And -3 days (overdue) is 283 passed, which is 40
     * weeks 3 days.
     */
    private String formatDaysUntilDue(int leftDays) {
        final int DaysPerWeek = 7;
        final int DaysForFullTerm = 40 * DaysPerWeek;
        int passedDays = DaysForFullTerm - leftDays;
        int passedWeeks = passedDays / DaysPerWeek;
        int passedDaysExtra = passedDays % DaysPerWeek;
        String dueTimeContent = null;
        if (passedWeeks > 0) {
            if (passedDaysExtra == 0) {
                dueTimeContent = getResources().
                        getString(R.string.str_im_share_send_invite_baby_due_time, passedWeeks);
            } else {
                dueTimeContent = getResources().
                        getString(R.string.str_im_share_send_invite_baby_due_time1, passedWeeks,
                                passedDaysExtra);
            }
        } else {
            dueTimeContent = getResources().
                    getString(R.string.str_im_share_send_invite_baby_due_time2, passedDaysExtra);
        }
        return dueTimeContent;
    }

    /**
     * A birthday after today is treated as a pregnancy and handed to BTDateUtils. Otherwise it
     * tries, in order: same day, birthday anniversary, day 31 or day 100 milestones, whole months
     * from DateUtils.getFullMonths, a day count under 100, and last a year, month and day
     * breakdown.
     */
    private String getBabyAgeText(Date babyDate){
        long birthday = DateUtils.getCustomTimeInMillis(babyDate, 0, 0, 0, 0);
        Calendar birthday_cal = Calendar.getInstance();
        birthday_cal.setTimeInMillis(birthday);

        long cur_time = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar cur_cal = Calendar.getInstance();
        cur_cal.setTimeInMillis(cur_time);

        if(birthday_cal.getTimeInMillis() > cur_cal.getTimeInMillis()){
            //还在孕期
            return BTDateUtils.getDueDateString(this, babyDate, null, false, false);
        }

        int days = cur_cal.get(Calendar.DATE) - birthday_cal.get(Calendar.DATE);
        int months = cur_cal.get(Calendar.MONTH) - birthday_cal.get(Calendar.MONTH);
        int years = cur_cal.get(Calendar.YEAR) - birthday_cal.get(Calendar.YEAR);
        // The birthday is no later than today at this point, so this only matches when both fall
        // on the same date.
        if (years < 0 || (years == 0 && months < 0) || (years == 0 && months == 0 && days <= 0)){
            return getResources().getString(R.string.str_im_share_send_invite_baby_due_time4);
        }else if (months == 0 && (days <= 0 && days >= -7)) {
            if(days == 0) {
                return getResources().getString(R.string.str_im_share_send_invite_baby_due_time5, years);
            }
        }

        // Day 31 and day 100 get the fixed 30-day and 100-day milestone labels before any month
        // count is tried.
        int length = DateUtils.calculateDay(babyDate, new Date());
        if (length == 31) {
            return getResources().
                    getString(R.string.str_im_share_send_invite_baby_due_time3,
                            getResources().getString(R.string.str_babyinfo_30days));
        }else if (length == 100) {
            return getResources().
                    getString(R.string.str_im_share_send_invite_baby_due_time3,
                            getResources().getString(R.string.str_timelinestatis_days100));
        }

        final int hundred_days = 100;
        int fullMonths = DateUtils.getFullMonths(babyDate, new Date());
        if (fullMonths > 0){
            return getResources().
                    getString(R.string.str_im_share_send_invite_baby_due_time3, getResources().
                            getString(R.string.str_babylist_item_full_month, fullMonths));
        }else{
            // Below 100 days the age is a plural day count, e.g. 45 becomes the plural form for
            // 45.
            if (length < hundred_days){
                return getResources().
                        getQuantityString(R.plurals.str_babylist_item_info_5, length, length);
            }

            months = cur_cal.get(Calendar.MONTH) - birthday_cal.get(Calendar.MONTH);
            years = cur_cal.get(Calendar.YEAR) - birthday_cal.get(Calendar.YEAR);
            int day_diff = (cur_cal.get(Calendar.DATE) - birthday_cal.get(Calendar.DATE));
            // A negative day difference borrows a month, using the length of the month before
            // today. With a birthday on the 25th, today the 10th and a 30-day previous month,
            // day_diff is 30 - 25 + 10 = 15.
            if (day_diff < 0 ) {
                months -= 1;
                cur_cal.add(Calendar.MONTH, -1);
                int cur_month_days = cur_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                int birthday_month_day = birthday_cal.get(Calendar.DATE);
                int cur_month_day = cur_cal.get(Calendar.DATE);

                if (cur_month_days > birthday_month_day){
                    day_diff = cur_month_days - birthday_month_day + cur_month_day;
                }else{
                    day_diff = cur_month_day;
                }
            }
            // A negative month difference borrows a year: months -2 becomes 10 and years drops by
            // 1.
            if (months < 0) {
                months += 12;
                months = months % 12;
                years -= 1;
            }

            // Stays empty when no branch below matches, e.g. years 0 with months 0.
            String babyAgeText = "";
            if (years > 0) {
                // Under two years the age is given in total months: 1 year, 3 months and 4 days
                // shows as 15 months and 4 days.
                if (years < 2) {	//CHECKSTYLE IGNORE
                    //in 1 to 2year
                    if(day_diff > 0){
                        babyAgeText = getResources().
                                getString(R.string.str_babylist_item_info_1,
                                        (months + years * 12), day_diff);
                    }else{
                        babyAgeText = getResources().
                                getString(R.string.str_babylist_item_info_3, (months + years * 12));
                    }

                } else {
                    if (months > 0) {
                        babyAgeText = getResources().
                                getString(R.string.str_babylist_item_info, years, months);
                    } else {
                        if(day_diff > 0){
                            babyAgeText = getResources().
                                    getString(R.string.str_babylist_item_info_7, years, day_diff);
                        }else{
                            babyAgeText = getResources().
                                    getString(R.string.str_babylist_item_info_6, years);
                        }
                    }
                }
            } else {
                if (months > 0 && day_diff > 0) {
                    babyAgeText = getResources().
                            getString(R.string.str_babylist_item_info_1, months, day_diff);
                } else if(months > 0 && day_diff == 0) {
                    babyAgeText = getResources().
                            getString(R.string.str_babylist_item_info_3, months);
                }
            }
            return babyAgeText;
        }
    }

    /**
     * Keeps the input order as is; a null input gives an empty list.
     */
    @Override
    public List<BaseItem> sortBabyList(List<Common.BabyItem> gson) {
        List<BaseItem> babyItems = new ArrayList<>();
        if(gson != null){
            babyItems.addAll(gson);
        }
        return babyItems;
    }

    /**
     * The dialog is created once and reused. The share fields are saved here because onSend
     * receives only the type, id, title and extra.
     */
    private void showInviteDlg(long id, String avatar, String text, int resId){
        if (shareDlg == null) {
            shareDlg = new BTShareDlg(this, this, true);
        }
        shareTitle = getResources().getString(R.string.str_im_share_send_invite);
        shareText = text;
        shareAvatar = avatar;
        shareDlg.showShareDlg(imChatTitle, text,
                text, inviteAvatar, type, id, imChatTitle, resId);
    }

    /**
     * Drops null entries and keeps only babies whose Utils.getBabyRight is 1. A null input is
     * returned as null, not as an empty list.
     */
    private List<BabyData> filterOwnBabies(List<BabyData> gson){
        List<BabyData> babyDatas;
        if(gson == null){
            babyDatas = gson;
        }else{
            babyDatas = new ArrayList<>();
            for (BabyData babyData : gson) {
                if(babyData == null){
                    continue;
                }
                int role = Utils.getBabyRight(babyData);
                if(role == 1){
                    babyDatas.add(babyData);
                }
            }
        }
        return babyDatas;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Success and failure both rebuild the list from whatever BabyMgr now caches,
                // after hiding the loading view.
                setLoadingVisible(false);
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                List<BabyData> gson = babyMgr.getBabyList();
                if(BaseActivity.isMessageOK(msg)){
                    updateBabyList(filterOwnBabies(gson), false, false);
                }else {
                    updateBabyList(filterOwnBabies(gson), false, false);
                }
            }
        });
    }

    @Override
    public void onSend(int type, long id, String title, String extra) {
        Intent intent = new Intent();
        intent.putExtra("im_share", true);
        if(type == 0){
            intent.putExtra("uid", id);
        }else {
            intent.putExtra("room_id", id);
        }
        intent.putExtra("im_chat_title", title);
        intent.putExtra("type", type);
        BTShareUtils.initShareIntent(intent, shareTitle, shareAvatar, shareText, inviteUrl, 0,
                2, null, flurryType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean reset, boolean network) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, reset,
                getResources().getString(R.string.str_im_invite_empty_tip));
    }
}
