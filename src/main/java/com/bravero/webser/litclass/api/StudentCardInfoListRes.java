/*
 * Response wrapping a list of StudentCardInfo on top of CommonRes. The list reference is stored
 * and returned without copying.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.StudentCardInfo;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StudentCardInfoListRes extends CommonRes {
    private List<StudentCardInfo> cardInfos;

    public List<StudentCardInfo> getCardInfos() {
        return cardInfos;
    }

    public void setCardInfos(List<StudentCardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

}
