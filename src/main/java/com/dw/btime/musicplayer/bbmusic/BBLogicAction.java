/*
 * Enumerates three follow-up actions: notification update, server report, play count update.
 */
package com.dw.btime.musicplayer.bbmusic;

public enum BBLogicAction {
    notification_update,
    report_to_server,
    play_num_update,
}
