package com.dw.btime.dto.cancellation;

import java.io.Serializable;

public class NotificationItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
