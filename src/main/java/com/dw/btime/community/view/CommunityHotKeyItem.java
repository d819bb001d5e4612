/*
 * Holds one hot search key: its id, text, type, status, redirect URL, ad-tracking API list and
 * tracking info. It is filled from a HotKey, or from text alone. A null id becomes 0, and a null
 * type or status keeps its current value.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class CommunityHotKeyItem extends BaseItem {
    public long keyId;
    /**
     * This field is declared in this class and hides the inherited field named key, so key here
     * means the hot-key text.
     */
    public String key;
    public int keyType;
    public String qbb6Url;
    public List<AdTrackApi> trackApiList;
    public int status;
    public String logTrackInfo;


    public CommunityHotKeyItem(int viewType, HotKey hotKey) {
        super(viewType);
        if (hotKey != null) {
            if (hotKey.getId() != null) {
                keyId = hotKey.getId();
            } else {
                keyId = 0;
            }
            if (hotKey.getType() != null) {
                keyType = hotKey.getType();
            }
            if (hotKey.getStatus() != null) {
                status = hotKey.getStatus();
            }
            key = hotKey.getKey();
            // The redirect URL is kept in qbb6Url.
            qbb6Url = hotKey.getRedirectUrl();
            trackApiList = hotKey.getTrackApiList();
            logTrackInfo = hotKey.getLogTrackInfo();
        }
    }

    /**
     * Text-only item: id, type and status stay at 0, and the URL and tracking fields stay null.
     */
    public CommunityHotKeyItem(int viewType, String keyItem) {
        super(viewType);
        key = keyItem;
    }

    /**
     * Sets the same fields as the HotKey constructor, with the same null handling.
     */
    public void update(HotKey hotKey) {
        if (hotKey != null) {
            if (hotKey.getId() != null) {
                keyId = hotKey.getId();
            } else {
                keyId = 0;
            }
            if (hotKey.getType() != null) {
                keyType = hotKey.getType();
            }
            if (hotKey.getStatus() != null) {
                status = hotKey.getStatus();
            }
            key = hotKey.getKey();
            qbb6Url = hotKey.getRedirectUrl();
            trackApiList = hotKey.getTrackApiList();
            logTrackInfo = hotKey.getLogTrackInfo();
        }
    }
}
