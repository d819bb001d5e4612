/*
 * Header view for a question detail screen: a white vertical LinearLayout that inflates its own
 * layout, then shows a question title and a description. setQuestionDetail takes both texts from a
 * QuestionItem, using its flattened contentDes rather than the raw content list, and clears both
 * when the item or its question is null. The description view is hidden whenever its text is
 * empty.
 */
package com.dw.btime.goodidea.question;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.goodidea.ExpandTextView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class QuestionHeaderDetailView extends LinearLayout {
    private MonitorTextView titleView;
    private ExpandTextView desView;

    public QuestionHeaderDetailView(Context context) {
        this(context, null);
    }

    public QuestionHeaderDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionHeaderDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's children directly inside this view,
        // so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.idea_question_detail_header,this,true);
        setBackgroundColor(0xffffffff);
        setOrientation(LinearLayout.VERTICAL);
        // Converts 14.4 dp and 19.2 dp to pixels for the current screen density, so the padding
        // keeps the same physical size on every device.
        int marginHor = ScreenUtils.dp2px(context, 14.4f);
        int marginVer = ScreenUtils.dp2px(context, 19.2f);
        setPadding(marginHor, marginVer, marginHor, marginVer);
        titleView = findViewById(R.id.tv_idea_question_title);
        desView = findViewById(R.id.tv_idea_question_des);
        desView.setExpandText(context.getString(R.string.expand_question_des));
        desView.setExpand(false);
    }

    public void setQuestionDetail(QuestionItem questionItem) {
        if (questionItem != null && questionItem.mQuestion != null) {
            setQuestionTitle(questionItem.mQuestion.getTitle());
            setDescription(questionItem.contentDes);
        }else {
            setQuestionTitle("");
            setDescription("");
        }
    }

    public void setQuestionTitle(String title) {
        if (titleView != null) {
            titleView.setBTText(title);
        }
    }

    /**
     * The text is still handed to desView after hiding, so an empty or null description also
     * replaces any earlier text.
     */
    public void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            BTViewUtils.setViewGone(desView);
        }else {
            BTViewUtils.setViewVisible(desView);
        }
        if (desView != null) {
            desView.setOriginalText(description);
        }
    }
}
