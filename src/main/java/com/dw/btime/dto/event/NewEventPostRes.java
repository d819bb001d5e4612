/*
 * Response carrying a single EventPost along with the fields inherited from CommonRes.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.commons.api.CommonRes;

public class NewEventPostRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private EventPost post;

    public EventPost getPost() {
        return post;
    }
}
