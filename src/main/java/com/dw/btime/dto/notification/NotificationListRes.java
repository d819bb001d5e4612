package com.dw.btime.dto.notification;

import com.bravero.webser.commons.api.CommonRes;

public class NotificationListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
