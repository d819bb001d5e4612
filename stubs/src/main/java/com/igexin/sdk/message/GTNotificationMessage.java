// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: a notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
