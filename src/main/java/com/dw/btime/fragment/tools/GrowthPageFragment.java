/*
 * Shows one baby's growth records in a pager kept in step with a tab strip. Position 0 is a record
 * list, followed by curve pages for height, weight and, only when the growth manager reports head
 * data, head size. Adds and edits go through GrowthInputActivity and come back through
 * onActivityResult. Deletes go through the growth manager and come back as a "/growth/delete"
 * message. After each reply the head flag and the add button's visibility are checked again, and
 * the event is forwarded to the attached page views. Deleted and updated act ids and an added flag
 * are gathered across these steps, saved with instance state, and handed back as the activity
 * result when the user leaves.
 */
package com.dw.btime.fragment.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.my.TabLayout;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.growth.GrowthType;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.GrowthCurvesView;
import com.dw.btime.view.GrowthListItem;
import com.dw.btime.view.GrowthListView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the list page's OnGrowthOperListener, so taps on list items come back to
 * onItemClick here.
 */
public class GrowthPageFragment extends BaseFragment implements GrowthListView.OnGrowthOperListener{
    /**
     * Baby whose data is shown. It is read from the "bid" argument or from saved state, and is 0
     * when neither has it.
     */
    private long babyId = 0;
    private View emptyView;
    /**
     * Set on any OK result from the add or edit screen. Together with the id lists and added, it
     * decides whether leaving sends back a data intent.
     */
    private boolean dataChanged = false;
    /**
     * Set once the growth tip dialog has been shown. When nothing else changed, leaving still
     * reports RESULT_OK, but with no intent.
     */
    private boolean needRefresh = false;
    /**
     * Act ids removed here or in the edit screen. They are returned under the "deleted" extra and
     * kept across recreation.
     */
    private ArrayList<Long> deletedIds = new ArrayList<>();
    private ArrayList<Long> updatedIds = new ArrayList<>();
    private BabyData baby;
    private View rightToolView;
    /**
     * Holds three or four pages, each tagged with its position. Code here finds a page through
     * that tag, because pages are added at child index 0.
     */
    private ExtendedViewPager viewPager;
    private ArrayList<String> tabNames = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * True once any add or edit result carried "added". Nothing in this fragment resets it to
     * false.
     */
    private boolean added = false;
    /**
     * Id returned by the last removeGrowth call, where 0 means no delete has been started. Delete
     * replies with any other id are ignored, apart from closing the wait dialog.
     */
    private int deleteRequestId = 0;
    /**
     * Whether head size data exists. It sets the page count (4 versus 3) and is computed again
     * after every get, add and delete reply and every input result.
     */
    private boolean hasHead = false;

    /**
     * Stores the id under "bid", the key onActivityCreated reads on a first start.
     */
    public static GrowthPageFragment newInstance(long bid){
        Bundle bundle = new Bundle();
        GrowthPageFragment fragment = new GrowthPageFragment();
        bundle.putLong("bid",bid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.growth_page,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments, so ids gathered before recreation are
        // kept. Each list is replaced only when it is present in the bundle.
        if (savedInstanceState != null) {
            babyId = savedInstanceState.getLong("bid", 0);
            ArrayList<Long> dIds = (ArrayList<Long>) savedInstanceState.getSerializable("deleted_ids");
            if(dIds != null) deletedIds = dIds;
            ArrayList<Long> uIds = (ArrayList<Long>) savedInstanceState.getSerializable("updated_ids");
            if(uIds != null) updatedIds = uIds;
            added = savedInstanceState.getBoolean("added", false);
        } else {
            babyId = getArguments().getLong("bid", 0);
        }
        // baby can be null here, for example for an id the baby manager does not know. hasHead
        // then stays false.
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(baby != null) hasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
        // initViews runs even without a baby. In that case no adapter is set and the empty view is
        // shown instead.
        initViews();
        if(baby != null){
            // A value of exactly 1 only stamps the growth time and sets the timeline flag. Values
            // above 1 are handled when the growth list reply arrives, where they show a tip
            // dialog.
            if (Utils.hasGrowthTask(baby) == 1) {
                TimelineFragment.needCheckGrowthTip = true;
                BTEngine.singleton().getConfig().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
            }
        }else{
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        }
    }

    private void initViews(){
        emptyView = findViewById(R.id.empty);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.growth_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Same result rules as onBackPressed. Any recorded change sends an intent with
                // only the non-empty extras, needRefresh alone sends a bare RESULT_OK, and
                // otherwise no result is set before finishing.
                if (dataChanged || deletedIds.size() > 0 ||
                        updatedIds.size() > 0 || added) {
                    Intent intent = new Intent();
                    if (deletedIds.size() > 0) {
                        intent.putExtra("deleted", deletedIds);
                    }
                    if (updatedIds.size() > 0) {
                        intent.putExtra("updated", updatedIds);
                    }
                    if (added) {
                        intent.putExtra("added", true);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else if (needRefresh) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                moveListToTop();
            }
        });
        // The add button is set up only when the baby right is not 2. Otherwise rightToolView
        // stays null and every later visibility update skips it.
        if(Utils.getBabyRight(baby) != 2) {
            rightToolView = titleBar.setRightTool(3);
            if(rightToolView != null && rightToolView instanceof Button){
                ((Button)rightToolView).setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
            }
            titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                @Override
                public void onAdd(View v) {
                    // A birthday that BTDateUtils treats as a due date opens the birthday dialog
                    // instead of the input screen.
                    if(BTDateUtils.isDueDate(baby != null ? baby.getBirthday() : null)){
                        showDueDateDialog();
                    }else{
                        toGrowthInput();
                    }
                }
            });
            // The add button starts hidden when there are no records and visible otherwise. The
            // same check runs again after every reply or result that can change the list.
            List<GrowthData> growthDataList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId,false);
            if(growthDataList == null || growthDataList.isEmpty()) {
                if(rightToolView != null) {
                    rightToolView.setVisibility(View.INVISIBLE);
                }
            }else{
                if(rightToolView != null) {
                    rightToolView.setVisibility(View.VISIBLE);
                }
            }
        }
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // With at most four pages, a limit of 3 keeps every page instantiated. This lets the
        // dispatch loops, which walk the pager's children, reach all of them.
        viewPager.setOffscreenPageLimit(3);

        // The pager gets no adapter without a baby, because building the curve pages reads the
        // baby's gender.
        if(baby != null ) viewPager.setAdapter(new GrowthPageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager swipes move the tab selection, and tab clicks below move the pager, so the
                // two stay in sync in both directions.
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) findViewById(R.id.growth_tab);
        // The isEmpty check means the four names are added to the list only once.
        if(tabNames.isEmpty()) {
            tabNames.add(getResources().getString(R.string.growth_record_title));
            tabNames.add(getResources().getString(R.string.growth_height_lines_title));
            tabNames.add(getResources().getString(R.string.growth_weight_lines_title));
            tabNames.add(getResources().getString(R.string.growth_head_width_lines_title));
        }
        tabLayout.setTabs(tabNames);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Positions 0 to 3 jump to the same pager item without animation. Negative or
                // larger positions do nothing.
                if(position >= 0){
                    switch (position){
                        case 0:
                            if(viewPager!=null){
                                viewPager.setCurrentItem(0,false);
                            }
                            break;
                        case 1:
                            if(viewPager!=null){
                                viewPager.setCurrentItem(1,false);
                            }
                            break;
                        case 2:
                            if(viewPager!=null){
                                viewPager.setCurrentItem(2,false);
                            }
                            break;
                        case 3:
                            if(viewPager!=null){
                                viewPager.setCurrentItem(3,false);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        // Called here and again whenever hasHead changes, always with the full four-name list.
        // Elsewhere it is paired with notifyAdapterChanged so tabs and pages change together.
        tabLayout.deletedTab(hasHead, tabNames);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Replies whose "count" extra is 100 or more are ignored entirely. A missing count reads
        // as 0 and is handled.
        registerMessageReceiver("/growth/get/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int count = msg.getData().getInt("count", 0);
                if (count < 100) {
                    // The pages get the reply first. Then the head flag and the add button are
                    // recomputed from the manager's list.
                    dispatchGrowthReturn(msg);
                    boolean nHasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                    if(nHasHead != hasHead){
                        hasHead = nHasHead;
                        tabLayout.deletedTab(hasHead, tabNames);
                        notifyAdapterChanged();
                    }
                    List<GrowthData> growthDataList = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId,false);
                    if(growthDataList == null || growthDataList.isEmpty()) {
                        if(rightToolView != null) {
                            rightToolView.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        if(rightToolView != null) {
                            rightToolView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The tip needs both a successful reply and a task count above 1. The count is
                    // formatted into the message text.
                    if (isMessageOK(msg)) {
                        int hasGrowthTask = Utils.hasGrowthTask(baby);
                        if (hasGrowthTask > 1) {
                            String msg2 = getResources().getString(R.string.growth_input_tip2, hasGrowthTask);
                            String pid = getResources().getString(R.string.growth_input_tip2_pid);
                            String nid = getResources().getString(R.string.growth_input_tip2_nid);
                            showGrowthTipDialog(msg2, pid, nid);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog closes for every delete reply, even one whose request id does
                // not match.
                hideWaitDialog();
                Bundle arg = msg.getData();
                int requestId = arg.getInt("requestId", 0);
                long actId = arg.getLong("actid", 0);
                GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
                // Only the reply to this fragment's own last delete request is handled.
                if (deleteRequestId != 0 && deleteRequestId == requestId) {
                    if (isMessageOK(msg)) {
                        if (deletedIds == null) {
                            deletedIds = new ArrayList<Long>();
                        }
                        // An actid of 0 or less is not recorded, so it is never returned to the
                        // caller.
                        if (actId > 0) {
                            deletedIds.add(actId);
                        }
                        // The baby's stored height and weight follow the last entry of the
                        // refreshed list, and are both cleared when no entries remain. A value is
                        // copied only when its integer part is above 0. For example, a last entry
                        // with height 0 and weight 12 keeps the old height and sets weight to 12.
                        List<GrowthData> dataList = growthMgr.getGrowthList(babyId, true);
                        if (dataList.size() < 1) {
                            baby.setHeight(null);
                            baby.setWeight(null);
                            BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                        } else {
                            GrowthData data = dataList.get(dataList.size()-1);
                            if (data.getHeight()!=null && data.getHeight().intValue() > 0) {
                                baby.setHeight(data.getHeight());
                            }
                            if (data.getWeight()!=null && data.getWeight().intValue() > 0) {
                                baby.setWeight(data.getWeight());
                            }
                            BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                        }
                    } else {
                        // Shows the reply's error text when there is one, and otherwise an error
                        // chosen by msg.arg1.
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                    // These refreshes run after both success and failure.
                    boolean nHasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                    if(nHasHead != hasHead){
                        hasHead = nHasHead;
                        tabLayout.deletedTab(hasHead, tabNames);
                        notifyAdapterChanged();
                    }
                    List<GrowthData> growthDataList = growthMgr.getGrowthList(babyId,true);
                    if(growthDataList == null || growthDataList.isEmpty()) {
                        if(rightToolView != null) {
                            rightToolView.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        if(rightToolView != null) {
                            rightToolView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Pages hear about the delete last, after the baby, tab and button state are
                    // already updated.
                    dispatchDeleteReturn(msg);
                }
            }
        });
        registerMessageReceiver("/growth/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // This handler only checks the head flag again; the list and button refresh for
                // adds started here runs in onActivityResult.
                boolean nHasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                if(nHasHead != hasHead){
                    hasHead = nHasHead;
                    tabLayout.deletedTab(hasHead, tabNames);
                    notifyAdapterChanged();
                }
            }
        });
    }

    /**
     * Walks the pager's attached children by type, and each list or curve page receives the raw
     * message.
     */
    private void dispatchGrowthReturn(Message msg){
        if(viewPager == null) return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            if(child == null) continue;
            if (child instanceof GrowthListView) {
                ((GrowthListView) child).onGrowthReturn(msg);
            } else if(child instanceof GrowthCurvesView){
                ((GrowthCurvesView) child).onGrowthReturn(msg);
            }
        }
    }

    /**
     * Same walk as dispatchGrowthReturn, forwarding a delete reply instead.
     */
    private void dispatchDeleteReturn(Message msg){
        if(viewPager == null) return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            if(child == null) continue;
            if (child instanceof GrowthListView) {
                ((GrowthListView) child).onDeleteReturn(msg);
            }else if(child instanceof GrowthCurvesView){
                ((GrowthCurvesView) child).onDeleteReturn(msg);
            }
        }
    }

    /**
     * Same walk again, telling each page to reload after an add or edit result. No message is
     * passed on.
     */
    private void dispatchUpdateDatas(){
        if(viewPager == null) return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            if(child == null) continue;
            if (child instanceof GrowthListView) {
                ((GrowthListView) child).onUpdateDatas();
            }else if(child instanceof GrowthCurvesView){
                ((GrowthCurvesView) child).onUpdateDatas();
            }
        }
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(getString(R.string.growth_deletting_growth), false);
    }

    /**
     * Both button texts are passed in. Only the positive button acts, by opening the add screen.
     */
    private void showGrowthTipDialog(String msg, String pbutton, String nbutton) {
        BTDialog.showCommonDialog(getContext(), getString(R.string.str_prompt),
                msg, R.layout.bt_custom_hdialog, true,
                pbutton, nbutton, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        toGrowthInput();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        // needRefresh and the growth time are set as soon as the dialog is shown, whichever button
        // is pressed later.
        needRefresh = true;
        BTEngine.singleton().getConfig().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
    }
    /**
     * Request 31 marks an add. Its result is handled together with edit results (32) in
     * onActivityResult.
     */
    public void toGrowthInput(){
        Intent intent = new Intent(getContext(), GrowthInputActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("add_growth", true);
        startActivityForResult(intent, 31);
    }

    /**
     * Formats the birthday with the app's date pattern. The positive button opens the baby info
     * screen with request 23, and that result reloads baby so the next due date check sees the new
     * birthday.
     */
    private void showDueDateDialog(){
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat(CommonUI.getDataFormat(getContext()));

        BTDialog.showCommonDialog(getContext(), getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, dateFormat.format(baby.getBirthday())), R.layout.bt_custom_hdialog, true,
                getString(R.string.str_baby_change_birth), getString(R.string.str_ok),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(getContext(), BabyInfoActivity.class);
                        intent.putExtra("bid", babyId);
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        if (dataChanged || deletedIds.size() > 0 ||
                updatedIds.size() > 0 || added) {
            Intent intent = new Intent();
            if (deletedIds.size() > 0) {
                intent.putExtra("deleted", deletedIds);
            }
            if (updatedIds.size() > 0) {
                intent.putExtra("updated", updatedIds);
            }
            if (added) {
                intent.putExtra("added", true);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else if (needRefresh) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        finish();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", babyId);
        outState.putSerializable("deleted_ids", deletedIds);
        outState.putSerializable("updated_ids", updatedIds);
        outState.putBoolean("added", added);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child screens that end without RESULT_OK change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 31:
            case 32:
                // Extras are optional. With no intent, only the refresh below runs.
                if (data != null) {
                    boolean deleted = data.getBooleanExtra("deleted", false);
                    boolean updated = data.getBooleanExtra("updated", false);
                    // This is accumulated across add or edit results. A later result without the
                    // "added" extra leaves it as it was.
                    added = added || data.getBooleanExtra("added", false);
                    // An actId of 0 is ignored. When both flags are set, the id goes only to
                    // deletedIds.
                    if (deleted || updated) {
                        long actId = data.getLongExtra("actId", 0);
                        if (actId != 0) {
                            if (deleted) {
                                deletedIds.add(actId);
                            } else {
                                updatedIds.add(actId);
                            }
                        }
                    }
                }
                // Any OK add or edit result marks the data as changed, even without an intent, so
                // leaving will send an intent back.
                dataChanged = true;
                // Pages reload first. Then the add button and the head tab are brought in line
                // with the refreshed list.
                dispatchUpdateDatas();
                GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
                List<GrowthData> growthDataList = growthMgr.getGrowthList(babyId,true);
                if(growthDataList == null || growthDataList.isEmpty()) {
                    if(rightToolView != null) {
                        rightToolView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(rightToolView != null) {
                        rightToolView.setVisibility(View.VISIBLE);
                    }
                }
                boolean nHasHead = growthMgr.hasHead(babyId);
                if(nHasHead != hasHead){
                    hasHead = nHasHead;
                    tabLayout.deletedTab(hasHead, tabNames);
                    notifyAdapterChanged();
                }
                break;
            case 23:
                // Reloads the baby after the info screen, so a changed birthday is seen by the add
                // button's due date check.
                baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                break;
        }
    }

    /**
     * Needed after hasHead changes, because getCount and getItemPosition both read it.
     */
    private void notifyAdapterChanged(){
        if(viewPager != null && viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        logPageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter lets the pager destroy its current pages, which calls their
        // onDestroy through destroyItem.
        if(viewPager != null ) viewPager.setAdapter(null);
    }

    /**
     * Builds pages on demand from the outer fragment's babyId, baby and hasHead.
     */
    class GrowthPageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // Head size is the fourth page, counted only when the manager has head data.
            return hasHead ? 4 : 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Position 0 is the record list, wired to report item clicks back to the fragment. Other
         * positions inflate the curve layout, whose root must be a GrowthCurvesView for the cast
         * to work. The curve type pairs the measure with the baby's gender; for example, position
         * 2 with Utils.isMan true gives GWEIGHT_B.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0){
                view = new GrowthListView(getBTActivity(),GrowthPageFragment.this,babyId);
                ((GrowthListView)view).setOnGrowthOperListener(GrowthPageFragment.this);
            }else{
                LayoutInflater inflater = LayoutInflater.from(getContext());
                GrowthType growthType = null;
                view = inflater.inflate(R.layout.growth_curves, null);
                if(position == 1){
                    growthType = Utils.isMan(baby.getGender()) ? GrowthType.GHEIGHT_B : GrowthType.GHEIGHT_G;
                }else if(position == 2){
                   growthType = Utils.isMan(baby.getGender()) ? GrowthType.GWEIGHT_B : GrowthType.GWEIGHT_G;
                }else if(position == 3){
                    growthType = Utils.isMan(baby.getGender()) ? GrowthType.GHEAD_B : GrowthType.GHEAD_G;
                }
                ((GrowthCurvesView)view).init(babyId, growthType);
            }
            // Pages are inserted at child index 0, so child order does not follow position. The
            // tag set next is what getPageViewAt and getItemPosition rely on.
            container.addView(view, 0);
            view.setTag(position);
            return view;
        }

        /**
         * Each page releases its own resources through onDestroy before it is removed from the
         * container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) return;
            if(object instanceof GrowthListView){
                ((GrowthListView)object).onDestroy();
            }else if (object instanceof GrowthCurvesView){
                ((GrowthCurvesView)object).onDestroy();
            }
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps every existing page when notifyDataSetChanged runs, except a
            // head page that is no longer counted, which is removed. This works because the head
            // page is always the last position (3), so adding or removing it never shifts the
            // other pages.
            if (!hasHead && object instanceof View && Integer.valueOf(3).equals(((View) object).getTag())) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Only a user with baby right 1, or the record's owner, gets a menu; anyone else sees nothing.
     * For them the types become {3, 4, 1} and the values become edit, delete, then the resource
     * array. A one-entry array therefore yields three rows.
     */
    @Override
    public void onItemClick(GrowthListItem item) {
        if(item==null) return;
        GrowthData growthData = item.growthData;
        if(growthData == null){
            return;
        }

        // Base options: the resource array paired with type 1.
        String[] defstrings = getResources().getStringArray(R.array.growth_item_opt);
        int[] defTypes = {1};

        if (Utils.getBabyRight(baby) == 1 || growthData.getOwnerid() != null
                && growthData.getOwnerid().longValue() == BTEngine.singleton().getUserMgr().getUID()) {
            // prepend "delete" (type 4), then "edit" (type 3)
            String delstr = getResources().getString(R.string.growth_del);
            String[] delValues = new String[defstrings.length + 1];
            delValues[0] = delstr;
            System.arraycopy(defstrings, 0, delValues, 1, defstrings.length);
            int[] delTypes = new int[defTypes.length + 1];
            delTypes[0] = 4;
            System.arraycopy(defTypes, 0, delTypes, 1, defTypes.length);
            String editstr = getResources().getString(R.string.growth_edit);
            String[] values = new String[delValues.length + 1];
            values[0] = editstr;
            System.arraycopy(delValues, 0, values, 1, delValues.length);
            int[] types = new int[delTypes.length + 1];
            types[0] = 3;
            System.arraycopy(delTypes, 0, types, 1, delTypes.length);
            showItemOptions(item, types, values);
        }
    }

    private void showItemOptions(final GrowthListItem listItem, final int[] types, final String[] values){
        // A list with fewer than two rows is not shown.
        if (values == null || values.length < 2) {
            return;
        }
        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(values)
                .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int which) {
                // Type 3 serializes the record to JSON and opens the input screen in edit mode
                // with request 32. Type 4 asks the user to confirm the delete. Other types, such
                // as 1, do nothing here.
                switch (which) {
                    case 3:
                        if (listItem == null || listItem.growthData == null) {
                            return;
                        }
                        String values = GsonUtil.createGson().toJson(listItem.growthData);
                        if (values == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(values)) {

                            Intent intent = new Intent(getContext().getApplicationContext(), GrowthInputActivity.class);
                            intent.putExtra("bid", babyId);
                            intent.putExtra("add_growth", false);
                            intent.putExtra("growth_data", values);
                            startActivityForResult(intent, 32);
                        }
                        break;
                    case 4:
                        confirmDeleteGrowth(listItem);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The prompt is built from the record's act id, or 0 when it has none, and needs baby. The
     * delete starts only after the positive button is pressed.
     */
    private void confirmDeleteGrowth(final GrowthListItem listItem) {
        GrowthData growthData = listItem.growthData;
        long actId = 0;
        if (growthData != null && listItem.growthData.getActid() != null) {
            actId = listItem.growthData.getActid();
        }
        if (baby == null) {
            return;
        }
        String msg = CommonUI.getDeleteActPrompt(getContext(), baby, actId, 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                msg, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok)
                , getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (listItem == null || listItem.growthData == null) {
                            return;
                        }
                        showWaitDialog();
                        // Storing the returned id lets the delete handler match its own reply and
                        // skip others.
                        deleteRequestId = BTEngine.singleton().getGrowthMgr().removeGrowth(listItem.growthData);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Double-tapping the title scrolls only the record list page, and only when it is the current
     * page.
     */
    private void moveListToTop(){
        if(viewPager == null) return;
        View view = getPageViewAt(viewPager.getCurrentItem());
        if(view != null && view instanceof GrowthListView){
            ((GrowthListView) view).moveToTop();
        }
    }

    /**
     * Looks up an attached page by its position tag, since child index and position differ.
     * Returns null when no attached child has that tag.
     */
    private View getPageViewAt(int position){
        if(viewPager == null) return null;
        int tag = -1;
        int count = viewPager.getChildCount();
        for(int i=0;i<count;i++){
            View view = viewPager.getChildAt(i);
            if(view == null) continue;
            try {
                tag = (Integer) view.getTag();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(tag == position){
                return view;
            }
        }
        return null;
    }

    /**
     * Logged on every onStop with the base fragment's duration and track data.
     */
    private void logPageView() {
        AliAnalytics.logPageEvent(getPageName(), "Page_Read", mLogTrack,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    @Override
    public String getPageName() {
        return "Qbb_Growth";
    }
}
