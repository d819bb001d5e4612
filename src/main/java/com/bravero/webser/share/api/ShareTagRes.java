/*
 * Response bean that wraps one ShareTag on top of CommonRes. The shareTag field has package access
 * and is null until set.
 */
package com.bravero.webser.share.api;

import com.bravero.webser.commons.api.CommonRes;

public class ShareTagRes extends CommonRes {
    ShareTag shareTag;

    public ShareTag getShareTag() {
        return shareTag;
    }

    public void setShareTag(ShareTag shareTag) {
        this.shareTag = shareTag;
    }
}
