/*
 * Holds an answer count for a list row of the given type.
 */
package com.dw.btime.goodidea.question;

import com.dw.btime.view.BaseItem;

public class AnswerNumItem extends BaseItem {
    public int answerNum;

    public AnswerNumItem(int num, int type) {
        super(type);
        answerNum = num;
    }
}
