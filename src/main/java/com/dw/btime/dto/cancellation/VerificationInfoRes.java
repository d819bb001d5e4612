/*
 * Response extending CommonRes that carries a single VerificationInfo, null when absent.
 */
package com.dw.btime.dto.cancellation;

import com.bravero.webser.commons.api.CommonRes;

public class VerificationInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private VerificationInfo verificationInfo;

    public VerificationInfo getVerificationInfo() {
        return verificationInfo;
    }
}
