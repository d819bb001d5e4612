/*
 * Copies an ad extra-info record's button title as the customer label and its data as the feedback
 * text; the record must be non-null.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.dto.ad.MultitypeHotkeyCommonAd;

public class TreasuryEventFeedbackItem {
    public String customer;
    public String feedback;

    public TreasuryEventFeedbackItem(MultitypeHotkeyCommonAd.ExtraInfo extraInfo) {
        this.customer = extraInfo.getBtnTitle();
        this.feedback = extraInfo.getData();
    }
}
