/*
 * Response that adds a list of Notification records to CommonRes. The list is null until it is
 * populated.
 */
package com.dw.btime.dto.notification;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class NotificationListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Notification> list;

    public List<Notification> getList() {
        return list;
    }
}
