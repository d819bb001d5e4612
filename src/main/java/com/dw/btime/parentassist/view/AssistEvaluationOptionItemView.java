/*
 * Shows one evaluation quiz as a scrolling page with a title, the question text and one button per
 * answer option, all taken from an AssistantEvaluationQuizItem. setInfo fills the texts and
 * rebuilds the buttons. Each button carries its option id as a tag and an OptionClickListener. On
 * a click, the listener writes the chosen id and title into the shared quiz item, restyles every
 * button, and tells the OnLastClickListener whether the option has type 1. The child views are
 * looked up in onFinishInflate, so setInfo needs a finished inflation. Scroll offsets are kept in
 * scrollY and passed on to an optional scroll listener.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.parentassist.AssistantMilestoneStatusOption;
import com.dw.btime.parentv3.interfaces.OnParentV3ScrollListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;

import java.util.List;

public class AssistEvaluationOptionItemView extends ScrollView{
    private TextView titleTv;
    private TextView contentTv;
    private LinearLayout contentLayout;
    /**
     * Quiz currently shown; option clicks write optionId and optionTitle straight into this
     * object, so whoever holds the same item sees the selection.
     */
    private AssistantEvaluationQuizItem quizItem;
    private OnLastClickListener onLastClickListener;
    private OnParentV3ScrollListener scrollListener;
    private ImageView headBgIv;
    private ProgressBar progressBar;
    /**
     * Last vertical offset seen in onScrollChanged; reset to 0 when a quiz with a different id is
     * set.
     */
    private int scrollY = 0;

    public AssistEvaluationOptionItemView(Context context) {
        super(context);
    }

    public AssistEvaluationOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistEvaluationOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.content_ll);
        titleTv = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.content_tv);
        headBgIv = findViewById(R.id.head_bg);
        // Initial header image; setFixedBackground can replace it later.
        headBgIv.setImageResource(Utils.getEvaluationListBg());

        progressBar = findViewById(R.id.pb_evaluation_progress);

        // The spacer is as tall as the title bar, plus the status bar height on API 21 and up;
        // e.g. a 144px bar and a 72px status bar give 216px there and 144px below.
        Space helpView = findViewById(R.id.help_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) helpView.getLayoutParams();
        int barImgHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int statusBar = ScreenUtils.getStatusBarHeight(getContext());
        boolean isLargeVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if(lp != null){
            lp.height = isLargeVersion ? barImgHeight + statusBar : barImgHeight;
            helpView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the option buttons and drops the layout and click listener; updateOptionStates
        // checks for the null layout and returns early.
        if(contentLayout != null){
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        onLastClickListener = null;
    }

    public void setOnLastCLickListener(OnLastClickListener listener){
        onLastClickListener = listener;
    }

    public void setInfo(AssistantEvaluationQuizItem item){
        // Only a different quiz id scrolls back to the top; setting the same quiz again, or a null
        // on either side, keeps the current position.
        if(quizItem != null && item != null && quizItem.quizId != item.quizId){
            scrollY = 0;
            scrollTo(0,0);
        }
        // Stored before the buttons are built because createOptionButton compares each option id
        // with quizItem.optionId to pick the selected style.
        quizItem = item;
        if(item != null){
            if(titleTv != null){
                if(!TextUtils.isEmpty(item.title)){
                    titleTv.setText(item.title);
                }else {
                    titleTv.setText("");
                }
            }

            if(!TextUtils.isEmpty(item.quizContent)){
                contentTv.setText(item.quizContent);
            }else{
                contentTv.setText("");
            }

            // A null or empty option list hides the area; otherwise old buttons are removed first,
            // so a rebuild does not append to the previous quiz's buttons.
            if(item.options == null || item.options.isEmpty()){
                contentLayout.setVisibility(GONE);
            }else{
                contentLayout.setVisibility(VISIBLE);
                if(contentLayout.getChildCount() > 0){
                    contentLayout.removeAllViews();

                }
                addOptionButtons(item.options, item.axisId);
            }
        }
    }

    /**
     * Adds a full-width button for each non-null option with 10dp side margins. Every button
     * except the first one added gets a 20dp top margin. index counts only the buttons actually
     * added, so a null first entry does not leave the next button with a top gap.
     */
    private void addOptionButtons(List<AssistantMilestoneStatusOption> options, int axisId){
        int margin = ScreenUtils.dp2px(getContext(), 20);
        int halfMargin = ScreenUtils.dp2px(getContext(), 10);
        int index = 0;
        for(int i=0; i<options.size(); i++){
            AssistantMilestoneStatusOption option = options.get(i);
            if(option != null){
                Button button = createOptionButton(option, axisId);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = halfMargin;
                lp.rightMargin = halfMargin;
                lp.gravity = Gravity.CENTER_HORIZONTAL;

                if(index == 0){
                    contentLayout.addView(button, lp);
                }else{
                    lp.topMargin = margin;
                    contentLayout.addView(button, lp);
                }
                index++;
            }
        }
    }

    /**
     * Inflates with contentLayout as the parent for layout params but without attaching;
     * addOptionButtons adds the button. A null option id becomes 0. The tag holds the id for
     * updateOptionStates. The click reports "last" only when the type equals 1.
     */
    private Button createOptionButton(@NonNull AssistantMilestoneStatusOption option, int milestoneAxisId){
        int id = option.getOptionId() == null ? 0 : option.getOptionId();
        String str = option.getTitle();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Button button = (Button) inflater.inflate(R.layout.assist_option_btn, contentLayout, false);
        button.setText(str);
        button.setOnClickListener(new OptionClickListener(id, str, option.getType()!= null && option.getType() == 1));

        button.setTag(id);
        // Highlights the option whose id matches the stored answer; with the default optionId of
        // -1, an option is highlighted only if its id is -1.
        if(quizItem != null && id == quizItem.optionId){
            button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel);
            button.setTextColor(0xFFF6B108);
        }else{
            button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
            button.setTextColor(0xFF333333);
        }
        return button;
    }


    /**
     * Restyles every Button child so that only the one whose Integer tag equals id looks selected;
     * a missing tag, or one that fails the Integer cast (caught below), counts as unselected.
     */
    private void updateOptionStates(int id){
        if(contentLayout == null){
            return;
        }
        int count = contentLayout.getChildCount();
        for(int i=0; i<count; i++){
            View v = contentLayout.getChildAt(i);
            if(v != null && v instanceof Button){
                Button button = (Button) v;
                Integer objId = null;
                try{
                    objId = (Integer) button.getTag();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(objId != null && id == objId){
                    button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel);
                    button.setTextColor(0xFFF6B108);
                }else{
                    button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
                    button.setTextColor(0xFF333333);
                }
            }
        }
    }

    public void setFixedBackground(){
        if(headBgIv != null){
            headBgIv.setImageResource(R.drawable.parentv3_cover);
        }
    }

    public void setScrollListenr(OnParentV3ScrollListener listener){
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Kept for isShowEvaluationProgerss before the new and old offsets are forwarded.
        scrollY = t;
        if(scrollListener != null){
            scrollListener.onScroll(t, oldt);
        }
    }

    public void showEvaluationProgress(boolean isChange, int progress){
        if(progressBar == null){
            return;
        }
        // Visible only for a change with progress of at most 100; e.g. (true, 60) shows 60, while
        // (true, 120) or (false, 60) hides the bar.
        if(isChange && progress <= 100){
            BTViewUtils.setViewVisible(progressBar);
            progressBar.setProgress(progress);
        }else{
            BTViewUtils.setViewGone(progressBar);
        }
    }

    public boolean isShowEvaluationProgerss(){
        // True only when the page is scrolled down from the top.
        if(scrollY == 0){
            return false;
        }
        return scrollY> 0;
    }

    /**
     * Each button gets its own instance, holding the id, title and last flag captured when the
     * button was built.
     */
    class OptionClickListener implements OnClickListener{
        private String optionTitle;
        private boolean isLastOption;
        private int optionId;

        OptionClickListener(int id, String optionTitle, boolean isLastOption){
            this.optionId = id;
            this.optionTitle = optionTitle;
            this.isLastOption = isLastOption;
        }

        @Override
        public void onClick(View view) {
            // The selection is written before restyling and notifying, so the onNext handler
            // already sees the new answer in the quiz item.
            if(quizItem != null){
                quizItem.optionId = optionId;
                quizItem.optionTitle = optionTitle;
            }
            updateOptionStates(optionId);
            if(onLastClickListener != null){
                onLastClickListener.onNext(isLastOption);
            }
        }
    }

    /**
     * Receiver of option clicks; onNext gets whether the clicked option had type 1.
     */
    public interface OnLastClickListener{
        void onNext(boolean isLast);
        void onLast();
    }
}
