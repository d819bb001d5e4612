/*
 * Response extending CommonRes with one PrivacypolicyData, null when the field was never assigned.
 */
package com.dw.btime.dto.commons;

import com.bravero.webser.commons.api.CommonRes;

public class PrivacypolicyDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private PrivacypolicyData data;

    public PrivacypolicyData getData() {
        return data;
    }
}
