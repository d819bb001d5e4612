/*
 * Header view for the question detail list, showing the title, a collapsible description, the
 * answer count and the baby's age when the question was asked. setQuestionDetail fills each part
 * from a QuestionHeaderItem, or clears them all when the item or its question is null. On every
 * size change the new height goes to the registered SizeChangeListener, which the adapter uses to
 * size its empty row. The description's expanded state is chosen only on the first bind that has
 * text and is kept on later binds.
 */
package com.dw.btime.goodidea.question;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.ExpandTextView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;

public class QuestionHeaderView extends LinearLayout {
    private MonitorTextView titleView;
    private ExpandTextView desView;
    private TextView answerNumView, babyTimeView;
    /**
     * Set false by the first non-empty description, so later rebinds keep the current expanded
     * state.
     */
    private boolean firstBind = true;
    private SizeChangeListener sizeChangeListener;

    public QuestionHeaderView(Context context) {
        this(context, null);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout
                .idea_question_detail_header, this, true);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        titleView = (MonitorTextView) findViewById(R.id.tv_idea_question_title);
        desView = (ExpandTextView) findViewById(R.id.tv_idea_question_des);
        answerNumView = (TextView) findViewById(R.id.tv_question_answer_num);
        babyTimeView = (TextView) findViewById(R.id.baby_pregnant);
        // The description starts collapsed; setQuestionDes may expand it on the first bind.
        desView.setExpandText(context.getString(R.string.expand_question_des));
        desView.setExpand(false);
    }

    public void setQuestionDetail(QuestionHeaderItem item) {
        if(item != null && item.mQuestion != null){
            setQuestionTitle(item.mQuestion.getTitle());
            setQuestionDes(item.contentDes, item.answerNum);
            setAnswerNum(item.answerNum);
            // The count is hidden only when there are no answers and the item asks not to show it;
            // otherwise it stays visible, with empty text when the count is 0 or less.
            if (item.answerNum <= 0 && !item.showAnswerNum) {
                BTViewUtils.setViewGone(answerNumView);
            }else {
                BTViewUtils.setViewVisible(answerNumView);
            }
            // A missing baby type is read as 0.
            int babyType = 0;
            if ((item.mQuestion.getBabyType() != null)) {
                babyType = item.mQuestion.getBabyType();
            }
            setBabyTime(item.mQuestion.getBabyBirthday(), item.mQuestion.getCreateTime(), babyType);
        } else {
            setQuestionTitle("");
            setQuestionDes("", 0);
            setAnswerNum(0);
            BTViewUtils.setViewGone(answerNumView);
            setBabyTime(null, null, 0);
        }
    }

    /**
     * Shows the age computed by Utils.getBabyAge from the birthday and creation time; with no
     * birthday the text is cleared and the view hidden.
     */
    public void setBabyTime(Date birthDay, Date creatTime, int babyType) {
        if(babyTimeView != null) {
            if (birthDay != null) {
                String age = Utils.getBabyAge(getContext(), birthDay, creatTime, babyType);
                BTViewUtils.setViewVisible(babyTimeView);
                String template;
                // When the locale is not Chinese the age gets a "Baby " prefix, except for
                // babyType 1, which shows the age alone.
                if(!Config.isChinese() && babyType != 1){
                    template = "Baby " + age;
                } else {
                    template = age;
                }
                babyTimeView.setText(template);
            } else {
                babyTimeView.setText("");
                BTViewUtils.setViewGone(babyTimeView);
            }
        }
    }

    private void setQuestionTitle(String title) {
        if (titleView != null) {
            titleView.setBTText(title);
        }
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    private void setQuestionDes(String des, int answerNum) {
        if (TextUtils.isEmpty(des)) {
            BTViewUtils.setViewGone(desView);
        } else {
            BTViewUtils.setViewVisible(desView);
            if (desView != null) {
                desView.setOriginalText(des);
                // Only the first non-empty description sets the state: collapsed when the question
                // has answers, expanded when it has none.
                if (firstBind) {
                    firstBind = false;
                    if (answerNum > 0) {
                        desView.setExpand(false);
                    } else {
                        desView.setExpand(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(sizeChangeListener != null){
            // Fires on every resize, including the first layout from 0, so the listener always
            // holds the latest height.
            sizeChangeListener.onSizeChange(h);
        }
    }

    public void setAnswerNum(int num) {
        if (answerNumView != null) {
            // Positive counts are formatted and put into the answer_num string; zero or negative
            // shows empty text.
            if (num > 0) {
                String numText = CommunityUtils.getCommunityFormatNum(getContext(),num);
                answerNumView.setText(getContext().getResources().getString(R.string.answer_num, numText));
            } else {
                answerNumView.setText("");
            }
        }
    }

    public interface SizeChangeListener{
        void onSizeChange(int height);
    }
}
