/*
 * Holds one student card record for display: class and student ids, card id, status and the card
 * number in formatted form. Constructor and update apply the same mapping.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;

public class StudentCardInfoItem extends BaseItem {
    public long sid;
    public long cid;
    public long cardID;
    public int status;
    public String cardNum;

    public StudentCardInfoItem(int type, StudentCardInfo studentCardInfo) {
        super(type);
        if (studentCardInfo != null) {
            // Here a null boxed field resets the value to 0 instead of keeping the previous one,
            // so an update with a partial record clears those fields.
            this.cid = studentCardInfo.getCid() == null ? 0 : studentCardInfo.getCid();
            this.sid = studentCardInfo.getSid() == null ? 0 : studentCardInfo.getSid();
            this.cardID = studentCardInfo.getCardID() == null ? 0 : studentCardInfo.getCardID();
            this.status = studentCardInfo.getStatus() == null ? 0 : studentCardInfo.getStatus();
            this.cardNum = studentCardInfo.getCardNum();
            // The raw card number is replaced by the result of Utils.formatCard, so cardNum holds
            // the formatted form.
            this.cardNum = Utils.formatCard(this.cardNum);
        }
    }


    public void update(StudentCardInfo studentCardInfo){
        if(studentCardInfo != null) {
            this.cid = studentCardInfo.getCid() == null ? 0 : studentCardInfo.getCid();
            this.sid = studentCardInfo.getSid() == null ? 0 : studentCardInfo.getSid();
            this.cardID = studentCardInfo.getCardID() == null ? 0 : studentCardInfo.getCardID();
            this.status = studentCardInfo.getStatus() == null ? 0 : studentCardInfo.getStatus();
            this.cardNum = studentCardInfo.getCardNum();
            this.cardNum = Utils.formatCard(this.cardNum);
        }
    }

}
