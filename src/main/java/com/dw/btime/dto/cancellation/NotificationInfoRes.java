/*
 * Response extending CommonRes with one NotificationInfo payload, which is null until the field is
 * assigned.
 */
package com.dw.btime.dto.cancellation;

import com.bravero.webser.commons.api.CommonRes;

public class NotificationInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private NotificationInfo notificationInfo;

    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }
}
