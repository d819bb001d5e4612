/*
 * Wraps a question for the detail header, storing its answer count (null read as 0) and a
 * plain-text description built from its content blocks. The constructor joins the data of each
 * block whose type is set and is neither 1 nor 2, with a blank line between entries; blocks with
 * null data add no text and no separator.
 */
package com.dw.btime.goodidea.question;

import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class QuestionHeaderItem extends BaseItem {
    public Question mQuestion;
    public String contentDes = "";
    public List<ContentData> contentList;
    public int answerNum;
    /**
     * When false, the header hides the count only if answerNum is also 0 or less.
     */
    public boolean showAnswerNum = true;

    public QuestionHeaderItem(Question question, int viewType) {
        super(viewType);
        mQuestion = question;
        // question must not be null, as it is read here right away.
        answerNum = mQuestion.getAnswerNum() == null ? 0 : mQuestion.getAnswerNum();
        if (mQuestion.getContentDatas() != null) {
            try {
                contentList = mQuestion.getContentDatas();
                StringBuilder comm = new StringBuilder("");
                // isHead stays true until the first block with data, so no separator comes first;
                // example: types 3 "a", 1 "x", 3 null, 4 "b" give "a\n\nb".
                boolean isHead = true;
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData contentData = contentList.get(i);
                    if (contentData.getType() == null || contentData.getType() == 1 || contentData.getType() == 2) {
                        continue;
                    }
                    if (!isHead) {
                        if (contentData.getData() != null) {
                            comm.append("\n\n");
                            comm.append(contentData.getData());
                        }
                    } else {
                        if (contentData.getData() != null) {
                            isHead = false;
                            comm.append(contentData.getData());
                        }
                    }
                }
                contentDes = comm.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
