/*
 * Quiz row that shows a question title and one inflated button per answer option, and reports a
 * tapped option to a listener. setInfo stores the quiz and rebuilds the buttons. Each button
 * carries its option id as its tag, plus an OptionClickListener holding that id, its list position
 * and whether the option is negative. A click sends the listener a reduced copy of the quiz
 * holding only the chosen option, then restyles the buttons so only those whose tag equals the
 * chosen id look selected. Detaching clears the buttons, and attaching rebuilds them from the
 * stored quiz.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.dto.parentassist.AssistantMilestoneStatusOption;
import com.dw.btime.parentv3.interfaces.OnParentV3EvaOptionListener;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentV3EvaOptionItemView extends LinearLayout {
    private TextView titleView;
    private LinearLayout contentLayout;

    /**
     * Last quiz passed to setInfo. It is kept while detached so onAttachedToWindow can rebuild the
     * buttons, and clicks copy the chosen option from it.
     */
    private AssistantEvaluationQuizExpression quizExpression;
    private OnParentV3EvaOptionListener listener;

    public ParentV3EvaOptionItemView(Context context) {
        super(context);
    }

    public ParentV3EvaOptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentV3EvaOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.content_ll);
        titleView = findViewById(R.id.title_tv);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the buttons are removed and contentLayout is set to null. While detached,
        // setInfo only stores the quiz; the option row is rebuilt when the view is attached again.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null contentLayout means the view was detached earlier. The row is looked up again and
        // redrawn from the stored quiz; on the first attach after inflation the layout is already
        // set, so nothing is redrawn.
        if (contentLayout == null) {
            contentLayout = findViewById(R.id.content_ll);
            if (contentLayout != null) {
                setInfo(quizExpression);
            }
        }
    }

    public void setListener(OnParentV3EvaOptionListener listener) {
        this.listener = listener;
    }

    public void setInfo(AssistantEvaluationQuizExpression quizExpression) {
        // The quiz is stored before the null check, so a null quiz clears the stored one but
        // leaves the current title and buttons as they were.
        this.quizExpression = quizExpression;
        if (quizExpression != null) {
            if (titleView != null) {
                if (!TextUtils.isEmpty(quizExpression.getQuizContent())) {
                    titleView.setText(quizExpression.getQuizContent());
                } else {
                    titleView.setText("");
                }
            }
            if (contentLayout != null) {
                if (quizExpression.getOptions() != null && !quizExpression.getOptions().isEmpty()) {
                    contentLayout.setVisibility(VISIBLE);
                    // Old buttons are removed first, so repeated calls replace the options rather
                    // than appending to them.
                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    addOptionButtons(quizExpression.getOptions());
                } else {
                    // A null or empty option list hides the whole button row.
                    contentLayout.setVisibility(GONE);
                }
            }
        }
    }

    private void addOptionButtons(List<AssistantMilestoneStatusOption> options) {
        // Every button, the first included, gets a 15dp left margin and centred layout gravity.
        int marginLeft = ScreenUtils.dp2px(getContext(), 15.0f);
        for (int i = 0; i < options.size(); ++i) {
            AssistantMilestoneStatusOption option = options.get(i);
            // Null entries are skipped, but i still advances. A button's position therefore always
            // matches its index in the original list, which OptionClickListener uses to read the
            // option back.
            if (option != null) {
                Button optionButton = createOptionButton(option, i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = marginLeft;
                params.gravity = Gravity.CENTER;
                contentLayout.addView(optionButton, params);
            }
        }
    }


    private Button createOptionButton(@NonNull AssistantMilestoneStatusOption option, final int position) {
        // A null option id becomes 0, so several options without ids all share tag 0 and are
        // highlighted together.
        Integer optionId = 0;
        if (option.getOptionId() != null) {
            optionId = option.getOptionId();
        }
        final int finalOptionId = optionId;
        String optionTitle = option.getTitle();
        Button statusBtn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.parentv3_assist_option_btn, contentLayout, false);
        statusBtn.setText(optionTitle);

        // Type 1 marks a negative option. A null type or any other value counts as positive.
        final boolean negativeOption = option.getType() != null && option.getType() == 1;

        statusBtn.setOnClickListener(new OptionClickListener(finalOptionId, negativeOption, position));
        // updateOptionSelection compares this tag to decide which buttons look selected.
        statusBtn.setTag(finalOptionId);
        return statusBtn;
    }

    /**
     * Being an inner class, it reads listener and quizExpression when the click happens, not when
     * the button was created.
     */
    class OptionClickListener implements OnClickListener {

        private int optionId;
        private boolean negative;
        private int position;

        OptionClickListener(int optionId, boolean negativeOption, int position) {
            this.optionId = optionId;
            this.negative = negativeOption;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && quizExpression != null) {
                AssistantEvaluationQuizExpression quizExpression1
                        = new AssistantEvaluationQuizExpression();
                // The chosen option is read back by position from the stored quiz. If the list is
                // null or shorter than position, the listener still gets a new expression with
                // nothing set.
                if (quizExpression.getOptions() != null && quizExpression.getOptions().size() > position) {
                    AssistantMilestoneStatusOption statusOption = quizExpression.getOptions().get(position);
                    List<AssistantMilestoneStatusOption> options = new ArrayList<>();
                    options.add(statusOption);
                    quizExpression1.setOptions(options);
                    quizExpression1.setQeId(quizExpression.getQeId());
                    quizExpression1.setQuizId(quizExpression.getQuizId());
                    quizExpression1.setQuizContent(quizExpression.getQuizContent());
                }
                if (negative) {
                    listener.onNegativeClick(quizExpression1);
                } else {
                    listener.onPositiveClick(quizExpression1);
                }
            }
            // Selection styling runs even when no listener or quiz is set.
            updateOptionSelection(optionId);
        }
    }

    private void updateOptionSelection(int optionId) {
        if (contentLayout == null) {
            return;
        }
        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = contentLayout.getChildAt(i);
            // Only Button children are restyled; any other child in the row is left alone.
            if (childView == null || !(childView instanceof Button)) {
                continue;
            }
            Button button = (Button) childView;
            Integer currentOptionId = null;
            try {
                currentOptionId = (Integer) button.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Buttons whose tag matches get the selected background and color. Every other button
            // is reset, so one tap clears any earlier selection.
            if (currentOptionId != null && currentOptionId == optionId) {
                button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel);
                button.setTextColor(getContext().getResources().getColor(R.color.Y2));
            } else {
                button.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
                button.setTextColor(0xFF4A4A4A);
            }
        }
    }

}
