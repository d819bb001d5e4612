/*
 * Response for the hardware home page request, carrying a list of HDHomeCard entries beside the
 * CommonRes fields.
 */
package com.dw.btime.dto.hardware.home;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class HDHomePageRes extends CommonRes {
    private static final long serialVersionUID = 464934699558159625L;
    private List<HDHomeCard> cards;

    public List<HDHomeCard> getCards() {
        return cards;
    }

    public void setCards(List<HDHomeCard> cards) {
        this.cards = cards;
    }
}
