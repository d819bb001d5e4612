package com.dw.btime.dto.notification;

import java.io.Serializable;

public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;
}
