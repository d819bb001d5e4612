// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: a command result.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
