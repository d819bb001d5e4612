/*
 * Shows pregnancy content in a ViewPager of PgntMainFragment pages, together with a week date
 * picker and a calendar popup. The pager has one page, mainFragment, while the picker is hidden,
 * and 294 pages while it is visible. In picking mode, today's index maps to mainFragment and other
 * positions get recycled or new pages set to a date from pregDates. The homepage message feeds
 * refreshData, which sets edcTime, babyId and pregDates; the picker, pager and week labels all
 * read these. Picker week swipes move the pager only once scrolling goes idle, and pager swipes
 * update the picker and title.
 */
package com.dw.btime.bpgnt;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.BTDatePickerNewView;
import com.dw.btime.bpgnt.view.PgntCalendarPop;
import com.dw.btime.bpgnt.view.PgntDatePicker;
import com.dw.btime.bpgnt.view.PgntFragmentPagerAdapter;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingPregHomePageRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.parenting.ParentPageFragment;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.language.DateConverter;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Visibility of datePicker is the single mode switch: the adapter's count, getItem and
 * getItemPosition all read isPickingDate, so every show or hide is followed by
 * notifyDataSetChanged.
 */
public class PgntPagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private PgntDatePicker datePicker;
    /**
     * Today's page, and the only page outside picking mode; lifecycle, playback and result calls
     * are forwarded only to this fragment, not to the other date pages.
     */
    private PgntMainFragment mainFragment;
    /**
     * Pages removed by destroyItem (other than mainFragment) wait here to be reused by getItem in
     * picking mode.
     */
    private LinkedList<PgntMainFragment> recycledFragments;
    private View anchorView;
    private PgntPagerAdapter pagerAdapter;
    private TitleBar titleBar;
    /**
     * Millisecond day values from refreshData; the adapter indexes it by pager position and the
     * picker takes its first and last entries as the date range.
     */
    private List<Long> pregDates;
    private View rightToolView;
    /**
     * Pending pager jump from a picker week swipe, replaced on each swipe and run once when the
     * picker reports idle scrolling.
     */
    private DelayLoadRunnable delayLoadRunnable;
    private BabyData babyData;
    /**
     * Expected delivery time in milliseconds; falls back to the current time in refreshData, and
     * scrollToDate does nothing while it is 0.
     */
    private long edcTime;
    private long babyId;
    /**
     * Primary page as reported by setPrimaryItem; may differ from mainFragment while picking.
     */
    private PgntMainFragment currentFragment;
    private TextView titleTextView;
    /**
     * Set by updateTitleDate; decides which event the next title click logs.
     */
    private boolean isTodaySelected;
    private View datePickTipView;

    public static final int DATE_PICK_SHOW_MAX_COUNT = 2;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation; on later calls it is reused after
        // removeRootViewParent instead of inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pgnt_pager, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = rootView.findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleTextView = titleBar.getTitleView();
        titleBar.setBtLineVisible(false);

        // The returned right tool view is resized and given the search icon by initTitleBarRight,
        // so that call must come after this assignment.
        rightToolView = titleBar.setRightTool(9);
        datePickTipView = rootView.findViewById(R.id.ll_date_picker_tip);
        initTitleBarRight();
        anchorView = rootView.findViewById(R.id.view_anchor);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                //parenting搜索
                addLog("Open_Search", null, makeExtInfo(null));
                Intent intent = SearchContainerActivity.buildIntentToHotKey(getContext());
                startActivity(intent);
            }
        });
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any title tap dismisses the first-use tip, whether it opens or closes the
                // picker.
                BTViewUtils.setViewGone(datePickTipView);
                if (!isPickingDate()) {
                    showDatePicker();
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_up, 0);
                    addLog("Click_Cale", null, null);
                } else {
                    // Closing logs Click_Today only when a date other than today was shown; either
                    // way the pager returns to today before the picker hides.
                    if (!isTodaySelected) {
                        addLog("Click_Today", null, null);
                    } else {
                        addLog("Click_Cale", null, null);
                    }
                    scrollToDate(new Date());
                    hideDatePick();
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
                }
            }
        });
        viewPager = rootView.findViewById(R.id.vp_pgnt_pager);
        datePicker = rootView.findViewById(R.id.pgnt_date_picker);
        // A week swipe selects the date at once but defers the pager jump, so the 294-page pager
        // moves only after the swipe settles.
        datePicker.setOnWeekPageChangListener(new PgntDatePicker.OnWeekPageChangListener() {
            @Override
            public void onWeekPageChange(Date date) {
                if (date != null) {
                    if (datePicker != null) {
                        datePicker.selectDate(date);
                    }
                    // Only the latest week change is kept; a page selection in between discards it
                    // through onPageSelected below.
                    delayLoadRunnable = new DelayLoadRunnable(date);
                }
            }

            @Override
            public void scrollIde() {
                if(delayLoadRunnable != null){
                    // Runs synchronously on idle and is cleared so a later idle does not repeat
                    // the jump.
                    delayLoadRunnable.run();
                    delayLoadRunnable = null;
                }
            }

            @Override
            public void onPageSelected(int position) {
                delayLoadRunnable = null;
            }

            @Override
            public void onExpandCalendar() {
                // Relies on refreshData having filled pregDates; its first and last days bound the
                // popup calendar.
                Date minDate = new Date(pregDates.get(0));
                Date maxDate = new Date(pregDates.get(pregDates.size() - 1));
                // Falls back to now when the picker has no selection.
                final Date selectedDate = datePicker != null && datePicker.getSelectedDate() != null ? datePicker.getSelectedDate() : new Date();
                final PgntCalendarPop calendarPop = new PgntCalendarPop(getContext(), minDate, maxDate, selectedDate);
                calendarPop.setOnDayTagCustom(new BTDatePickerNewView.OnDayViewCustom() {
                    @Override
                    public String onDayViewTagCustom(Date date) {
                        String strDate = calculatePregWeek2(edcTime, date);
                        // The popup shows the str_today string only for today when no week label
                        // applies; the inline picker below has no such fallback.
                        if(TextUtils.isEmpty(strDate)) {
                            if (BTDateUtils.isTheSameDay(date.getTime(), System.currentTimeMillis())) {
                                return getString(R.string.str_today);
                            }
                        }
                        return strDate;
                    }

                    @Override
                    public boolean isSpecialDay(Date mDate) {
                        return isPregSpecialDay(edcTime,mDate);
                    }
                });
                calendarPop.setOnDaySelectListener(new BTDatePickerNewView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // pregnant 选择日历日期
                        if (dateSelectListener != null) {
                            dateSelectListener.onDateSelected(date);
                        }
                        calendarPop.dismiss();
                    }
                });
                calendarPop.show(rootView, getViewAnchor());
            }
        });
        datePicker.setViewCustom(new PgntDatePicker.OnDayViewCustom() {
            @Override
            public String onDayViewTagCustom(Date date) {
                return calculatePregWeek2(edcTime, date);
            }
        });
        // A child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new PgntPagerAdapter(getChildFragmentManager());

        // Created before the adapter is set so that getItem returns this instance instead of
        // creating one.
        mainFragment = PgntMainFragment.newInstance();
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(pageChangeListener);

        // With two or more parenting tabs the parent fragment's title is used instead of this one;
        // onActivityCreated repeats the same check.
        if(BTEngine.singleton().getParentAstMgr().getTabCount() >= 2){
            titleBar.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
        }
        updateTitleDate(new Date());
    }

    /**
     * Ignores null dates; otherwise jumps the pager to the page for that date without animation.
     */
    private PgntDatePicker.OnDateSelectedListener dateSelectListener = new PgntDatePicker.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            if (date == null) {
                return;
            }
            scrollToDate(date);
            addLog("Click_Cale",null,null);
        }
    };
    protected void onPregDateSelected(final Date date) {
        // Only marks the date in the week picker; the pager is not moved here.
        if (datePicker != null && date != null) {
            datePicker.selectDate(date);
        }
        if (pregDates != null) {
            for(int i = 0; i < pregDates.size(); i++) {
                long tempTimeMillis = pregDates.get(i);
                if(BTDateUtils.isTheSameDay(date.getTime(), tempTimeMillis)) {
                    return;
                }
            }
        }
    }

    private void updateTitleDate(Date date) {
        if (titleBar != null) {
            titleBar.setTitle(DateConverter.getDataFormat2(date, getContext()));
        }
        // A null date counts as not today.
        isTodaySelected = date != null && DateUtils.isTheSameDay(System.currentTimeMillis(), date.getTime());
        updateTitleCalendarState(isTodaySelected);
    }

    private void showDatePickTipIfNeeded() {
        // The tip is shown only while this pregnancy tab is the parent's current tab and no guide,
        // ad overlay, new-baby state, forced birth guide or change-mode dialog is up.
        if(!isParentCurrentTab() || !isCurrentPgnt() || getTabActivity() == null ||
                getTabActivity().isPgntGuideVisible() || getTabActivity().getAdOverlayVisible() ||
                BTEngine.singleton().getParentAstMgr().isNewPgntBaby() || getTabActivity().isForceBirthGuideShown() ||
                (mainFragment != null && mainFragment.isChangeModeDialogShowing())) {
            return;
        }
        // The stored count drives a small state machine: 0 shows the tip, sets the count to 1 and
        // records the time; 1 shows it again only once 3 days have passed, then sets 2; 2 or more
        // keeps it hidden.
        int count = BTEngine.singleton().getConfig().getShowPgntDatePickTipCount();
        if(count < 1) {
            BTEngine.singleton().getConfig().setShowPgntDatePickTipCount(1);
            BTEngine.singleton().getConfig().setShowPgntDatePickShowTime(new Date());
            setDatePickTipVisible(true);
        }else if(count == 1) {
            long lastTime = BTEngine.singleton().getConfig().getShowPgntDatePickShowTime();
            if (lastTime > 0) {
                long time = System.currentTimeMillis() - lastTime;
                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, within int range.
                if (time >= 3 * 24 * 60 * 60 * 1000) {
                    setDatePickTipVisible(true);
                    BTEngine.singleton().getConfig().setShowPgntDatePickTipCount(2);
                }
            }
            // The time is recorded on every check at count 1, so a check after 2 days does not
            // show the tip and restarts the 3-day wait from now.
            BTEngine.singleton().getConfig().setShowPgntDatePickShowTime(new Date());
        }else {
            setDatePickTipVisible(false);
        }
    }

    private void setDatePickTipVisible(boolean visible) {
        // With two or more tabs the parent shows the tip in its own title and this fragment's tip
        // view is hidden.
        if(BTEngine.singleton().getParentAstMgr().getTabCount() >= 2){
            ParentPageFragment parentPageFragment = getParentPageFragment();
            if(parentPageFragment != null) {
                parentPageFragment.showDatePickTip(visible);
                BTViewUtils.setViewGone(datePickTipView);
                return;
            }
        }
        if(datePickTipView == null){
            return;
        }
        // The local tip is only changed while this fragment's own title bar is visible.
        if(titleBar == null || titleBar.getVisibility() != View.VISIBLE){
            return;
        }
        if (visible) {
            BTViewUtils.setViewVisible(datePickTipView);
        }else {
            BTViewUtils.setViewGone(datePickTipView);
        }
        ParentPageFragment parentPageFragment = getParentPageFragment();
        // The parent is told to hide its copy so only one tip shows at a time.
        if(parentPageFragment != null){
            parentPageFragment.showDatePickTip(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on today with the picker closed, which leaves the adapter in single-page mode.
        updateTitleCalendarState(true);
        scrollToDate(new Date());
        hideDatePick();
        if(BTEngine.singleton().getParentAstMgr().getTabCount() >= 2){
            titleBar.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only mainFragment gets these calls; other date pages do not.
        if (mainFragment != null) {
            mainFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainFragment != null) {
            mainFragment.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Homepage data refreshes EDC and dates, then may show the first-use tip; the tip is
        // skipped while the picker is open.
        registerMessageReceiver("/parenting/pregnant/homepage/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A null result skips the refresh but still reaches the tip check.
                ParentingPregHomePageRes res = (ParentingPregHomePageRes) msg.obj;
                if (res != null) {
                    BabyData babyData = res.getBabyData();
                    if (babyData != null) {
                        refreshData(babyData);
                    }
                }
                //妊娠主tab时显示选择时间提示
                if (isParentCurrentTab() && isCurrentPgnt() && !isPickingDate()) {
                    showDatePickTipIfNeeded();
                }
            }
        });

        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                // A missing bid reads as 0 and is ignored, as is an update for another baby.
                long bid = bd.getLong("bid", 0);
                if (bid != 0 && bid == babyId) {
                    // If the baby's info changes while picking, dates may no longer match, so the
                    // pager goes back to today and the picker closes without animation.
                    if (isPickingDate()) {
                        scrollToDate(new Date());
                        hideDatePick(false);
                        // The arrow is reset in the parent's title when it has two or more pages,
                        // otherwise in this fragment's title.
                        if (getParentPageFragment() != null && getParentPageFragment().getPagerCount() >= 2) {
                            getParentPageFragment().showTitleCalendar(false, true);
                        } else {
                            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
                        }
                    }
                    if (mainFragment != null) {
                        mainFragment.refreshAll(true);
                    }
                }
            }
        });
    }

    public void refreshData(BabyData babyData) {
        if (babyData == null) {
            return;
        }
        this.babyData = babyData;
        // edcTime must be set before getDateOffset runs on the next line, because that method
        // reads it.
        edcTime = this.babyData.getEdcTime() == null ? new Date().getTime() : this.babyData.getEdcTime().getTime();
        this.babyId = this.babyData.getBID();
        // Dates are rebuilt here on each refresh, so the picker range and adapter positions follow
        // the latest EDC.
        pregDates = BTDateUtils.calculatePregDates(edcTime, getDateOffset());
        ParentPageFragment parentPageFragment = getParentPageFragment();
        if (parentPageFragment == null) {
            return;
        }
        // getCurrentDate falls back to today, so with no selection this is true.
        boolean isToDay = DateUtils.isTheSameDay(System.currentTimeMillis(), getCurrentDate().getTime());
        if (babyData != null && pregDates != null && !pregDates.isEmpty()) {
            parentPageFragment.showTitleCalendar(datePickerViewIsShown(), isToDay);
            return;
        }
        parentPageFragment.showTitleCalendar(datePickerViewIsShown(), isToDay);
    }

    private void initTitleBarRight() {
        if (titleBar != null) {
            View view = titleBar.findViewById(R.id.title_bar_right);
            if (view != null) {
                // The right container's margin is cleared so the enlarged icon reaches the edge.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.rightMargin = 0;
                view.setLayoutParams(params);
            }
        }
        // The tool view is resized to 50 by 44 dp and shows the search icon centred inside.
        if (rightToolView != null && rightToolView instanceof ImageView) {
            ImageView imgView = (ImageView) rightToolView;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            params.width = ScreenUtils.dp2px(getContext(), 50);
            params.height = ScreenUtils.dp2px(getContext(), 44);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgView.setImageResource(R.drawable.ic_search);
        }
    }

    public void back2Today() {
        scrollToDate(new Date());
        // The title calendar state is set as if today were shown, whether or not the scroll took
        // place.
        updateTitleCalendarState(true);
    }

    /**
     * Position of today's page; in picking mode getItem and getItemPosition put mainFragment here.
     */
    private int getTodayIndex() {
        return BTDateUtils.calculatePregIndex(edcTime, new Date(), getBeforeDays());
    }

    /**
     * Both helpers below depend on edcTime, so they give values for the last refreshed baby.
     */
    protected int getDateOffset() {
        return BTDateUtils.getDateOffset(edcTime);
    }

    protected int getBeforeDays() {
        return BTDateUtils.getBeforeDays(edcTime);
    }

    public void checkOverlay() {
        if (mainFragment != null) {
            mainFragment.checkOverlay();
        }
    }

    public void onPlay() {
        if (mainFragment != null) {
            mainFragment.onPlay();
        }
    }

    public void onStopped() {
        if (mainFragment != null) {
            mainFragment.onStopped();
        }
    }

    public void onPaused() {
        if (mainFragment != null) {
            mainFragment.onPaused();
        }
    }

    /**
     * Returns 0 when no main page exists yet.
     */
    public int getHeadHeight() {
        if (mainFragment != null) {
            return mainFragment.getHeadHeight();
        }
        return 0;
    }

    public void toBabyCreate(boolean editGuide, boolean fromChangeEvent) {
        if (mainFragment != null) {
            mainFragment.toBabyCreate(editGuide, fromChangeEvent);
        }
    }

    public boolean datePickerViewIsShown() {
        return isPickingDate();

    }

    public void addPageReadLog() {
        if (mainFragment != null) {
            mainFragment.addPageReadLog();
        }
    }

    /**
     * Returns 0 when no main page exists.
     */
    public long getCurBid() {
        if (mainFragment != null) {
            return mainFragment.getCurBid();
        }
        return 0;
    }

    /**
     * Picking mode exists exactly while the picker view is visible.
     */
    public boolean isPickingDate() {
        return datePicker != null && datePicker.getVisibility() == View.VISIBLE;
    }

    /**
     * False when this fragment is not nested in a ParentPageFragment.
     */
    private boolean isParentCurrentTab() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ParentPageFragment) {
            ParentPageFragment parent = (ParentPageFragment) fragment;
            return parent.isCurrentTab();
        }
        return false;
    }

    /**
     * Popups anchor to the parent's anchor view when nested, otherwise to this fragment's own.
     */
    public View getViewAnchor() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ParentPageFragment) {
            ParentPageFragment parent = (ParentPageFragment) fragment;
            return parent.getViewAnchor();
        }
        return anchorView;
    }

    protected boolean isCurrentPgnt() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ParentPageFragment) {
            ParentPageFragment parent = (ParentPageFragment) fragment;
            return parent.isPgntTab();
        }
        return false;
    }

    private ParentPageFragment getParentPageFragment() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ParentPageFragment) {
            return (ParentPageFragment) fragment;
        }
        return null;
    }

    private void updateTitleCalendarState(boolean isPregToday) {
        // Only forwarded while the parent shows this pregnancy tab as current.
        if (isParentCurrentTab() && isCurrentPgnt() && getParentPageFragment() != null) {
            getParentPageFragment().setTitleBarCalendarState(isPregToday);
        }
    }

    /**
     * Maps a date to a pager index as 280 minus calculatePregDate minus 1 and jumps there without
     * animation. Example: a result of 0 gives index 279, 279 gives 0, 280 gives -1 and returns.
     * Nothing happens while edcTime is 0 or when the index is not below the adapter count; outside
     * picking mode the count is 1, so only index 0 moves.
     */
    private void scrollToDate(Date date) {
        if(date == null){
            return;
        }
        int index;
        if(edcTime > 0){
            int preDay = BTDateUtils.calculatePregDate(edcTime, date);
            index =  280 - preDay - 1;
            if(index < 0){
                return;
            }
            if(pagerAdapter != null && pagerAdapter.getCount() > index){
                if(viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > index){
                    viewPager.setCurrentItem(index,false);
                }
            }
        }
    }

    public class DelayLoadRunnable implements Runnable{

        private Date date;

        DelayLoadRunnable(Date date){
            this.date = date;
        }

        @Override
        public void run() {
            // The runnable may fire after the fragment has left its activity, so it stops when the
            // context is gone or the activity is finishing.
            if(getContext() == null || getActivity() == null || getActivity().isFinishing()){
                return;
            }
            scrollToDate(date);
        }
    }

    public void showDatePicker() {
        // Requires refreshed dates; without them the picker stays hidden and the pager keeps one
        // page.
        if (pregDates == null || pregDates.isEmpty()) {
            return;
        }
        // Range is the first and last pregnancy day, with today selected.
        datePicker.setDates(new Date(pregDates.get(0)), new Date(pregDates.get(pregDates.size() - 1)), new Date());
        showDatePickerView();
        datePicker.setOnDateSelectedListener(dateSelectListener);
        if (pagerAdapter != null) {
            // Must follow showDatePickerView: getCount reads visibility, so the count rises from 1
            // to 294 only after the picker is visible.
            pagerAdapter.notifyDataSetChanged();
        }
        updateTitleCalendarState(true);
    }

    public void hideDatePick() {
        hideDatePick(true);
    }

    /**
     * @param needAnimation 是否需要动画
     */
    public void hideDatePick(boolean needAnimation) {
        if (datePicker != null) {
            if (datePicker.getVisibility() == View.VISIBLE) {
                hideDatePickerView(needAnimation);
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            updateTitleCalendarState(true);
        }
    }

    private void hideDatePickerView(boolean needAnimation) {
        if (datePicker == null) {
            return;
        }
        ((ViewGroup) rootView).setLayoutTransition(null);
        datePicker.setVisibility(View.GONE);
        // The slide is skipped when needAnimation is false or the picker reports it needs a
        // relayout.
        if (viewPager != null && !datePicker.needRelayout() && needAnimation) {
            //隐藏datePicker后，viewPager 上移动画
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, datePicker.getHeight(), 0);
            translateAnim.setDuration(250);
            translateAnim.setInterpolator(new LinearInterpolator());
            viewPager.startAnimation(translateAnim);
        }
    }

    private void showDatePickerView() {
        if (datePicker == null) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup) rootView;
        // A fresh LayoutTransition animates the picker appearing.
        viewGroup.setLayoutTransition(new LayoutTransition());
        datePicker.setVisibility(View.VISIBLE);
        // checkNeedReLayout is posted to the UI thread so it runs after this visibility change,
        // not inside it.
        datePicker.post(new Runnable() {
            @Override
            public void run() {
                datePicker.checkNeedReLayout();
            }
        });
    }

    /**
     * Returns the list of the primary page, which in picking mode may be a date page instead of
     * mainFragment.
     */
    public RecyclerView getRecyclerListView() {
        if (viewPager != null) {
            int currentIndex = viewPager.getCurrentItem();
            if (currentIndex < 0) {
                return null;
            }
            PgntMainFragment fragment = currentFragment;
            if (fragment != null) {
                return fragment.getRecyclerListView();
            }
        }
        return null;
    }

    protected HashMap<String, String> makeExtInfo(String type) {
        HashMap<String, String> map = new HashMap<>();
        // Type is added only when non-empty; bid is always included, and is 0 before the first
        // refresh.
        if (!TextUtils.isEmpty(type)) {
            map.put("Type", type);
        }
        map.put("bid", String.valueOf(babyId));
        return map;
    }

    protected void addLog(String event, String label, HashMap<String, String> arg) {
        AliAnalytics.logParentingV3(getPageName(), event, label, arg);
    }

    @Override
    public String getPageName() {
        return "Pregnant";
    }

    /**
     * In single-page mode every position yields mainFragment; in picking mode positions map to
     * dates in pregDates.
     */
    class PgntPagerAdapter extends PgntFragmentPagerAdapter {
        PgntPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Today's position keeps mainFragment so its loaded state survives opening the picker.
            if (isPickingDate()) {
                if (position == getTodayIndex()) {
                    return mainFragment == null ? (mainFragment = PgntMainFragment.newInstance()) : mainFragment;
                } else {
                    if (recycledFragments == null) {
                        recycledFragments = new LinkedList<>();
                    }
                    PgntMainFragment fragment = null;
                    // A recycled page is taken only when more than one is queued, so at least one
                    // always stays in the queue.
                    if (recycledFragments.size() > 1) {
                        fragment = recycledFragments.poll();
                    }
                    if (fragment == null) {
                        fragment = PgntMainFragment.newInstance();
                    }
                    // Reused pages are cleared before getting a new position and date so old
                    // content does not show.
                    fragment.clearAll();
                    fragment.setPosition(position);
                    // Position indexes pregDates, so it must be below the list size for every
                    // position up to the adapter count.
                    fragment.setSelectedDate(new Date(pregDates.get(position)));
                    return fragment;
                }
            } else {
                return mainFragment == null ? (mainFragment = PgntMainFragment.newInstance()) : mainFragment;
            }
        }

        @Override
        public Fragment newItem(int position) {
            PgntMainFragment fragment = PgntMainFragment.newInstance();
            fragment.clearAll();
            fragment.setPosition(position);
            fragment.setSelectedDate(new Date(pregDates.get(position)));
            return fragment;
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof PgntMainFragment) {
                // Keeps currentFragment in step with the page the pager treats as primary.
                currentFragment = (PgntMainFragment) object;
            }
        }

        @Override
        public int getCount() {
            // 294 pages while picking, which equals 42 * 7 as used by the week label limits; 1
            // otherwise.
            return isPickingDate() ? 294 : 1;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == null) {
                return POSITION_NONE;
            }
            // Outside picking mode mainFragment stays at 0 and any other page returns
            // POSITION_NONE so it is removed.
            if (!isPickingDate()) {
                if (object.equals(mainFragment)) {
                    return 0;
                } else {
                    return POSITION_NONE;
                }
            } else {
                // While picking, mainFragment moves to today's index and date pages keep their
                // place.
                if (object.equals(mainFragment)) {
                    return getTodayIndex();
                } else {
                    return POSITION_UNCHANGED;
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (object != null && object instanceof PgntMainFragment) {

                if (recycledFragments == null) {
                    recycledFragments = new LinkedList<>();
                }
                // mainFragment is never queued for reuse, so it cannot be cleared and given
                // another date.
                if (!object.equals(mainFragment)) {
                    recycledFragments.offer((PgntMainFragment) object);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page changes matter only while picking; the single page needs no sync.
            if (!isPickingDate()) {
                return;
            }
            // Guards against positions past the dates list, since the count is fixed at 294.
            if (pregDates == null || position < 0 || pregDates.size() <= position) {
                return;
            }
            if (datePicker != null) {
                // The picker and title follow the swiped page's date, which also updates
                // isTodaySelected.
                Date back2Date = new Date(pregDates.get(position));
                datePicker.selectDate(back2Date);

                updateTitleDate(back2Date);
            }
            if (currentFragment != null) {
                // Each newly selected page is scrolled back to its top.
                currentFragment.scrollToTop();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void scrollToTop() {
        // Returns to today and closes the picker before scrolling the main page up.
        back2Today();
        hideDatePick();
        if (mainFragment != null) {
            mainFragment.scrollToTop();
        }
    }

    public Date getCurrentDate(){
        // Falls back to now when there is no picker or no selection.
        Date date = null;
        if(datePicker == null){
            date = new Date();
        } else {
            date = datePicker.getSelectedDate();
        }
        if(date == null){
            date = new Date();
        }
        return date;
    }

    public void refreshAndScrollToTop() {
        if (currentFragment != null) {
            currentFragment.scrollToTop();
            currentFragment.refresh();
        }
    }

    protected boolean isPregSpecialDay(long edcTime,Date date){
        // The day number is calculatePregIndex plus 1 minus getBeforeDays. It is special only at a
        // positive multiple of 7 no greater than 294: 14 gives true, 15 gives false, 294 gives
        // true, 301 gives false.
        int dateIndex = BTDateUtils.calculatePregIndex(edcTime, date, getBeforeDays()) + 1 - getBeforeDays();
        if (dateIndex > 0) {
            int weekTimes = dateIndex / 7;
            int dayTimes = dateIndex % 7;
            if (dateIndex > 42 * 7) {
                return false;
            }else if (weekTimes > 0 && dayTimes == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 日历选择器获取显示字符串
     */
    protected String calculatePregWeek2(long edcTime,Date date){
        String res = "";
        int dateIndex = BTDateUtils.calculatePregIndex(edcTime, date, getBeforeDays()) + 1 - getBeforeDays();
        if (dateIndex > 0) {
            int weekTimes = dateIndex / 7;
            int dayTimes = dateIndex % 7;
            if (dateIndex > 42 * 7) {
                res = "";
            }else {
                if (weekTimes > 0) {
                    if (dayTimes == 0) {
                        if (weekTimes == 14) {
                            res = getResources().getString(R.string.str_pgnt_middle_period);
                        } else if (weekTimes == 28) {
                            res = getResources().getString(R.string.str_pgnt_end_period);
                        } else {
                            res = getResources().getString(R.string.str_pgnt_week_calendar_week, weekTimes);
                        }
                    } else {
                        res = getResources().getString(R.string.str_pgnt_format23, weekTimes, dayTimes);
                    }
                } else {
                    res = getResources().getString(R.string.str_pgnt_week_calendar_day, dayTimes);
                }
            }
        }
        return res;
    }
}
