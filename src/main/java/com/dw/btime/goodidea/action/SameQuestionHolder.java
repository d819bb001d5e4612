/*
 * Binds one SameQuestionItem into a list row. The title goes through
 * MonitorTextView.setBTTextSmaller. The answer count is formatted by CommunityUtils, put into the
 * answer_num string template and shown only when it is positive. The item's logTrackInfo is copied
 * onto the holder so the adapter can log a view event when the row is attached.
 */
package com.dw.btime.goodidea.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class SameQuestionHolder extends BaseRecyclerHolder {

    private MonitorTextView titleView;
    private TextView answerNumView;
    private Context context;

    public SameQuestionHolder(View itemView) {
        super(itemView);

        titleView = (MonitorTextView) itemView.findViewById(R.id.tv_title);
        answerNumView = (TextView) itemView.findViewById(R.id.tv_answer_num);
        context = itemView.getContext();
    }

    public void setInfo(SameQuestionItem item) {
        if (item == null) {
            return;
        }
        // Copied before any view is checked, so a row with missing views still carries its
        // tracking info for the attach-time log.
        logTrackInfo = item.logTrackInfo;
        if (titleView != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setBTTextSmaller(item.title);
            } else {
                titleView.setBTTextSmaller("");
            }
        }

        if (answerNumView != null) {
            String formatAnswerNum = CommunityUtils.getCommunityFormatNum(context, item.answerNum);
            String answerNumStr = context.getString(R.string.answer_num);
            answerNumStr = String.format(answerNumStr, formatAnswerNum);
            answerNumView.setText(answerNumStr);
            // The text is set even for a zero count, but the view is hidden when answerNum is 0 or
            // below. With 5 answers the template is filled with the formatted 5 and the view is
            // made visible.
            if (item.answerNum <= 0) {
                BTViewUtils.setViewGone(answerNumView);
            } else {
                BTViewUtils.setViewVisible(answerNumView);
            }
        }
    }

}
