/*
 * Header for the answer detail. It shows the question title, the baby's age and a "let me answer"
 * button, forwards taps to OnHeadViewClickListener, and reports height changes to
 * OnSizeChangeListener. Its child views are looked up in onFinishInflate, so it must be inflated
 * from a layout that contains those ids. setInfo caches the title and tracking info that the
 * answer tap passes on.
 */
package com.dw.btime.goodidea.answer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;

public class AnswerDetailHeadView extends LinearLayout {
    private MonitorTextView titleView;
    private View answerButton;
    private TextView babyAgeView;
    private OnSizeChangeListener sizeChangeListener;
    private OnHeadViewClickListener headViewClickListener;
    private String questionTitle;
    /**
     * Set by setInfo, with "" standing in when the question has no tracking info.
     */
    public String logTrackInfo;

    public AnswerDetailHeadView(Context context) {
        this(context, null);
    }

    public AnswerDetailHeadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerDetailHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (MonitorTextView) findViewById(R.id.tv_question_title);
        answerButton = findViewById(R.id.tv_let_me_answer);
        babyAgeView = (TextView) findViewById(R.id.baby_pregnant);
        // Passes the cached title and tracking info, which stay null until setInfo has received a
        // non-null question.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headViewClickListener != null) {
                    headViewClickListener.onLetMeAnswerClick(questionTitle, logTrackInfo);
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(headViewClickListener != null){
                    headViewClickListener.onTitleClick();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange(h);
        }
    }

    public void showAnswerButton(){
        BTViewUtils.setViewVisible(answerButton);
    }

    public void hideAnswerButton() {
        BTViewUtils.setViewGone(answerButton);
    }

    public void setSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public void setHeadViewClickListener(OnHeadViewClickListener listener){
        this.headViewClickListener = listener;
    }

    /**
     * A null question hides the whole header. Otherwise the header is shown, and an empty title
     * hides the title view. A missing baby type counts as 0.
     */
    public void setInfo(Question question) {
        BTViewUtils.setViewVisible(this);
        if (question != null) {
            logTrackInfo = (question.getLogTrackInfo()==null? "" : question.getLogTrackInfo());
            questionTitle = (question.getTitle()==null? "" : question.getTitle());
            if (titleView != null){
                if(!TextUtils.isEmpty(questionTitle)){
                    titleView.setBTText(questionTitle);
                    BTViewUtils.setViewVisible(titleView);
                }else {
                    titleView.setText("");
                    BTViewUtils.setViewGone(titleView);
                }
            }
            int babyType = 0;
            if (question.getBabyType() != null) {
                babyType = question.getBabyType();
            }
            setBabyTime(question.getBabyBirthday(), question.getCreateTime(), babyType);
        } else {
            BTViewUtils.setViewGone(this);
        }
    }

    /**
     * Without a birthday the age view is cleared and hidden. Otherwise the age is computed from
     * the birthday, createTime and babyType.
     */
    public void setBabyTime(Date birthday, Date createTime, int babyType) {
        if (babyAgeView != null) {
            if (birthday != null) {
                String Time = Utils.getBabyAge(getContext(), birthday, createTime, babyType);
                babyAgeView.setText(Time);
                BTViewUtils.setViewVisible(babyAgeView);
            } else {
                babyAgeView.setText("");
                BTViewUtils.setViewGone(babyAgeView);
            }
        }
    }

    public interface OnSizeChangeListener {
        void onSizeChange(int headViewHeight);
    }

    public interface OnHeadViewClickListener{
        void onLetMeAnswerClick(String questionTitle, String logTrackInfo);
        void onTitleClick();
    }
}
