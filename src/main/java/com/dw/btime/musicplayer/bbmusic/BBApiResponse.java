/*
 * Plain holder of a music API result: source, direction, items, success flag.
 */
package com.dw.btime.musicplayer.bbmusic;

import java.util.List;

public class BBApiResponse {
    public BBSource bbSource;
    public boolean isNext;
    public List<BBMusicItem> bbMusicItemList;
    public boolean success;

}
