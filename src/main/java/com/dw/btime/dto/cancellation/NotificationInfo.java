/*
 * Wraps a list of NotificationItemInfo entries; the getter returns the stored list itself, or null
 * when none was assigned.
 */
package com.dw.btime.dto.cancellation;

import java.util.List;
import java.io.Serializable;

public class NotificationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<NotificationItemInfo> notificationItemInfos;

    public List<NotificationItemInfo> getNotificationItemInfos() {
        return notificationItemInfos;
    }
}
