/*
 * Runs a one-question-per-page evaluation quiz whose questions are parsed from a JSON intent
 * extra. items holds every question in order, and shownItems holds the path the user has taken;
 * the pager adapter pages over shownItems only. When an option view reports onNext, later pages
 * are dropped, the next question is picked either sequentially or by a change of axis, and it is
 * appended and scrolled to. When no next question exists, onLast fills defaults for questions that
 * were never shown, serializes the answers and hands them to the detail activity. The progress bar
 * tracks the current question's index within items.
 */
package com.dw.btime.parentassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswerContent;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuiz;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestoneStatusOption;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parentassist.view.AssistEvaluationOptionItemView;
import com.dw.btime.parentassist.view.AssistantEvaluationQuizItem;
import com.dw.btime.parentassist.view.FixedSpeedScroller;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the pager's page listener and as the callback target of every option view.
 */
public class ParentAssistEvaListActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        AssistEvaluationOptionItemView.OnLastClickListener{
    /**
     * Upper bound applied by setEvaluationProgress.
     */
    public static final int MAX_PROGRESS = 100;
    private long babyId;
    private long evaId;
    private ViewPager pager;
    private ProgressBar progressBar;
    private View emptyView;
    private QuizPagerAdapter adapter;
    private AssistantEvaluationQuizDetailRes quizDetail;
    /**
     * Every non-null quiz wrapped as an item, in server order; the answers are built from this
     * list.
     */
    private List<AssistantEvaluationQuizItem> items;
    /**
     * Items the user has reached, in visiting order; its size is the adapter's page count and page
     * index equals list index.
     */
    private List<AssistantEvaluationQuizItem> shownItems;
    /**
     * Not used here except to pass it through to the detail activity.
     */
    private boolean fromQuiz = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        evaId = intent.getLongExtra("eva_id", 0);
        fromQuiz = intent.getBooleanExtra("quiz", false);

        String json = intent.getStringExtra("parent_assist_quiz_res");
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure leaves quizDetail null, so the activity finishes below.
                quizDetail = GsonUtil.createGson().fromJson(json,AssistantEvaluationQuizDetailRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Finishes before setContentView, so no view fields are set and every later handler must
        // tolerate nulls.
        if (quizDetail == null) {
            closeActivity();
            return;
        }
        setContentView(R.layout.parent_assist_eva_list);
        emptyView = findViewById(R.id.empty);
        TitleBar bar = findViewById(R.id.title_bar);
        bar.setBackgroundColor(Color.TRANSPARENT);
        bar.setBtLineVisible(false);
        BTStatusBarUtil.layoutTitleBarRelativeParams(bar);
        progressBar = findViewById(R.id.pb_evaluation_progress);

        // The returned left tool view is forced to a 24dp width at full height and given the close
        // icon.
        ImageView imageView = (ImageView) bar.setLeftTool(9);
        int margin = ScreenUtils.dp2px(this, 24);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(margin, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = margin;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.ic_evaluation_list_close);
        // The title bar's more callback goes through the same back handling as the hardware back
        // key.
        bar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                handleBack();
            }
        });
        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);

        // Must run after the pager is found, since it patches that instance.
        initScroller();

        List<AssistantEvaluationQuiz> quizList = quizDetail.getList();

        if (quizList != null && !quizList.isEmpty()) {
            setEmptyState(false, false, null);
            setQuizList(quizList);
        } else {
            setEmptyState(true, false, null);
        }
    }
    /**
     * Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller so page
     * changes animate over 400 ms with an easing curve. Any failure is only printed, and the
     * default scroller stays in place.
     */
    private void initScroller()  {
        try {
            //获取的是mScroller属性

            Field mFiled = Class.forName("android.support.v4.view.ViewPager").
                    getDeclaredField("mScroller");

            FixedSpeedScroller mScroller = new FixedSpeedScroller(
                    this,new LinearOutSlowInInterpolator());

            mScroller.setDuration(400);
            mFiled.setAccessible(true);
            mFiled.set(pager, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the pager drop its pages and the adapter's link to this
        // activity.
        if (pager != null) {
            pager.setAdapter(null);
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Set only by a back key down seen in this activity, so a key up whose down went to an earlier
     * screen is ignored.
     */
    private boolean backKeyDown = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes without asking only on the first page when at most one page exists; any progress
     * beyond that asks for confirmation.
     */
    private void handleBack() {
        if (null == pager){
            return;
        }
        if (pager.getCurrentItem() == 0) {
            if (adapter != null && adapter.getCount() > 1) {
                showExitDialog();
            } else {
                closeActivity();
            }
        } else {
            showExitDialog();
        }
    }
    private void showExitDialog() {
        // The negative button exits: it closes the activity and logs a Cancel event with the total
        // and answered counts. The positive button, continue, only dismisses the dialog.
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_parent_assist_option_list_exit_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_parent_assist_option_list_continue,
                R.string.str_parent_assist_option_list_exit, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onNegativeClick() {
                        closeActivity();
                        trackEvent("Cancel", quizDetail.getLogTrackInfo(), buildTrackParams());
                    }

                    @Override
                    public void onPositiveClick() {

                    }
                });
    }

    /**
     * Only the first item is shown at first; later pages are appended one at a time by onNext. The
     * adapter is created once and is only notified afterwards.
     */
    private void setQuizList(List<AssistantEvaluationQuiz> quizList) {
        final List<AssistantEvaluationQuizItem> itemList = new ArrayList<>();
        if (quizList != null && !quizList.isEmpty()) {
            for (int i = 0; i < quizList.size(); i++) {
                AssistantEvaluationQuiz quiz = quizList.get(i);
                if (quiz != null) {
                    itemList.add(new AssistantEvaluationQuizItem(0, quiz));
                }
            }
        }
        items = itemList;
        shownItems = new ArrayList<>();
        if (items.size() > 0) {
            shownItems.add(items.get(0));
        }
        if (items.isEmpty()) {
            setEmptyState(true, false, null);
        } else {
            setEmptyState(false, false, null);
        }
        if (adapter == null) {
            adapter = new QuizPagerAdapter();
            pager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setEmptyState(boolean visible, boolean loading, String emptyStr) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, loading, emptyStr);
    }

    /**
     * Clamps only the top; callers pass values from 0 up to just under 100.
     */
    public void setEvaluationProgress(int progress) {
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * An item counts as answered only when it has a positive optionId and a non-empty title;
     * onNext resets new pages to -1 and an empty title.
     */
    private int countAnsweredItems() {
        if (items != null) {
            int count = 0;
            for (AssistantEvaluationQuizItem item : items) {
                if (item != null && item.optionId > 0 &&!TextUtils.isEmpty(item.optionTitle)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    private int countItems() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onPageSelected(int position) {
        if (shownItems == null || items == null) {
            return;
        }
        if (position < 0 || shownItems.size() <= position) {
            return;
        }
        AssistantEvaluationQuizItem item = shownItems.get(position);
        if (item == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index >= 0)  {
            setEvaluationProgress((int) (index * 1.0F / items.size() * 100.0F));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the final answer from all items, not only the shown ones, and the task id comes from
     * the first item. Items never shown take their first option of type 1 as the answer; with no
     * options they get -1 and an empty title, and otherwise they keep the values they already
     * hold.
     */
    @Override
    public void onLast() {
        if (items == null) {
            return;
        }
        AssistantEvaluationAnswer answer = new AssistantEvaluationAnswer();
        answer.setBid(babyId);
        answer.setEvaId(evaId);
        answer.setUid(BTEngine.singleton().getUserMgr().getUID());
        List<AssistantEvaluationAnswerContent> contents = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            AssistantEvaluationQuizItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (i == 0) {
                answer.setTid(item.tid);
            }
            if (!shownItems.contains(item)) {
                List<AssistantMilestoneStatusOption> options = item.options;
                if (options != null && options.size() > 0) {
                    for (int j = 0; j < options.size(); j++) {
                        AssistantMilestoneStatusOption option = options.get(j);
                        if (option != null && option.getType() == 1) {
                            item.optionId = option.getOptionId();
                            item.optionTitle = option.getTitle();
                            break;
                        }
                    }
                } else {
                    item.optionId = -1;
                    item.optionTitle = "";
                }
            }

            AssistantEvaluationAnswerContent content = new AssistantEvaluationAnswerContent();
            content.setMsId(item.msId);
            content.setOptionId(item.optionId);
            content.setQeId(item.qeId);
            content.setQuizId(item.quizId);
            contents.add(content);
        }
        Gson gson = GsonUtil.createGson();
        // The content list is stored as a JSON string inside the answer, and the answer is
        // serialized again for the intent extra.
        String json = gson.toJson(contents);
        answer.setContent(json);
        trackEvent("Complete", quizDetail.getLogTrackInfo(), buildTrackParams());
        // Posts an evaluation_list_close message to the engine's message looper before the detail
        // screen starts.
        BTEngine.singleton().getMessageLooper().sendMessage("evaluation_list_close", Message.obtain());
        Intent intent = new Intent(this, ParentAssistEvaDetailActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("quiz", fromQuiz);
        intent.putExtra("type",
                ParentAssistEvaluationDetailType.TYPE_FROM_DONE);
        intent.putExtra("parent_assist_quiz_answer", gson.toJson(answer));
        startActivity(intent);
        finish();
    }

    @Override
    public void onNext(boolean keepAxis) {
        if (pager == null || adapter == null) {
            return;
        }
        int position = pager.getCurrentItem();
        if (items == null || shownItems == null || shownItems.size() <= position) {
            return;
        }
        AssistantEvaluationQuizItem item = shownItems.get(position);
        if (item == null) {
            return;
        }
        // Answering an earlier page again discards every page after it, so the path restarts from
        // this answer.
        if (position < shownItems.size() - 1) {
            List<AssistantEvaluationQuizItem> removes = new ArrayList<>();
            for (int i = position + 1; i < shownItems.size(); i++) {
                removes.add(shownItems.get(i));
            }
            shownItems.removeAll(removes);
        }

        AssistantEvaluationQuizItem next = findNextItem(item, keepAxis);
        // findNextItem returns the same item when nothing follows, which ends the quiz.
        if (next == null || next.equals(item)) {
            onLast();
        } else {
            int nextPosition = position + 1;
            // Clears any selection left on this item from an earlier, discarded path.
            next.optionTitle = "";
            next.optionId = -1;
            shownItems.add(next);
            adapter.notifyDataSetChanged();
            // The new page may already have been created during notifyDataSetChanged; if it was,
            // it is found by the pager_item_ position tag and bound again.
            AssistEvaluationOptionItemView v =  pager.findViewWithTag("pager_item_" + nextPosition);
            if (v != null) {
                v.setInfo(next);
                v.setOnLastCLickListener(this);
            }
            pager.setCurrentItem(nextPosition, true);

            int index = items.indexOf(next);
            if (index >= 0) {
                setEvaluationProgress((int) (index * 1.0F / items.size() * 100.0F));
            }
        }
    }

    /**
     * With differentAxis, scans from the current index for the first item whose axisId is set (not
     * -1) and differs from the current one. Example: with axes [1, 1, 2] and the current item at
     * index 0, it returns index 2. Otherwise it returns the next item in the list. In both modes,
     * reaching the end returns the given item itself, which tells the caller to finish.
     */
    private AssistantEvaluationQuizItem findNextItem(AssistantEvaluationQuizItem item, boolean differentAxis) {
        if (item == null) {
            return null;
        }
        int index = items.indexOf(item);
        if (index < 0 || index >= items.size()) {
            return item;
        }
        AssistantEvaluationQuizItem next =  null;
        if (differentAxis) {
            for (int i = index;i < items.size(); i++) {
                next = items.get(i);
                if (next != null && next.axisId != -1 && next.axisId != item.axisId) {
                    return next;
                }
                if (i == items.size() - 1) {
                    return item;
                }
            }
        } else {
            if (index == items.size() - 1) {
                return item;
            }
            return items.get(index + 1);
        }
        return next != null ? next : item ;
    }

    private void trackEvent(String event, String logtrack, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), event, logtrack, params);
    }

    /**
     * Totals come from items, so questions that were never shown count toward Totalnum.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Totalnum", String.valueOf(countItems()));
        params.put("Finishnum", String.valueOf(countAnsweredItems()));
        params.put("bid", String.valueOf(babyId));
        params.put("EvaId", String.valueOf(evaId));
        return params;
    }
    @Override
    public String getPageName() {
        return "Eva_List";
    }

    /**
     * Pages over shownItems, making one view per page from the option item layout.
     */
    class QuizPagerAdapter extends PagerAdapter {

        private QuizPagerAdapter() {
        }

        @Override
        public int getCount() {
            return shownItems != null ? shownItems.size() : 0;
        }

        private AssistantEvaluationQuizItem getItem(int index) {
            if (shownItems != null && index >= 0 && index < shownItems.size()) {
                return shownItems.get(index);
            }
            return null;
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Tags each view with pager_item_ plus its position, and onNext looks the view up by that
         * tag.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (shownItems == null || items == null) {
                return null;
            }
            AssistantEvaluationQuizItem item =  getItem(position);
            if (item == null) {
                return null;
            }
            View view = LayoutInflater.from(ParentAssistEvaListActivity.this).inflate(R.layout.assist_evaluation_item_view,
                    container, false);
            AssistEvaluationOptionItemView optionItemView = (AssistEvaluationOptionItemView) view;
            optionItemView.setOnLastCLickListener(ParentAssistEvaListActivity.this);
            optionItemView.setInfo(item);

            optionItemView.setTag("pager_item_" + position);
            container.addView(optionItemView);
            return optionItemView;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on each notify, so pages dropped from
         * shownItems are removed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
