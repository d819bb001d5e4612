/*
 * Holds the data for one playable track, including ids, names, source, local and online locations
 * and counters, plus an optional map of extra string values.
 */
package com.dw.btime.musicplayer.bbmusic;

import java.util.HashMap;

public class BBMusicItem {
    public long musicId;
    public long setId;
    public String setName;
    public String musicName;
    public int bbType;
    public boolean allowTry;
    public BBSource bbSource;
    public int playMode;
    public String cachedFile;
    public String localFile;//local path
    public String url; //online url
    public boolean downloadWhenPlaying = true;
    public String secret;
    public String cover;
    public int playCount;
    public int duration;
    public HashMap<String, String> extMap;

    public String getExtValue(String key) {
        if (extMap != null) {
            return extMap.get(key);
        }
        return null;
    }

    /**
     * The map is created on the first write, so getExtValue returns null for every key until some
     * value has been set.
     */
    public void setExtValue(String key, String value) {
        if(extMap == null){
            extMap = new HashMap<>();
        }
        extMap.put(key, value);
    }
}
