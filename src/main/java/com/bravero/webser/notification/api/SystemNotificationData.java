/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.notification.api;

import java.io.Serializable;

public class SystemNotificationData implements Serializable {

    private static final long serialVersionUID = 1L;
}
