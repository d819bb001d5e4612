/*
 * Holds one playlist's data for a list row, copied from a LibPlaylist in the constructor and
 * refreshed by update. Boxed numeric values are copied only when non-null, so primitive fields
 * keep 0 after construction or their previous value after an update. A non-empty picture becomes a
 * FileItem in the inherited fileItemList: a value containing "http" is stored as its url, anything
 * else as its gsonData. updateKey keeps every FileItem's key equal to the item's key, and
 * getAllFileList hands that list out for image loading.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryPlayListItem extends BaseItem {
    public String title;
    public String des;
    public int preStart;
    public int preEnd;
    public int babyStart;
    public int babyEnd;
    public int libAlbumId;
    public String libAlbumName;
    public String url;
    public String picture;
    public int playNumOnYesterday;
    public int playNumOnWeek;

    public Date topStartTime;
    public Date topEndTime;
    public String suitableAge;
    public List<LibAudio> audioList;
    /**
     * TreasuryPlayListView reads this to keep the divider hidden on the first row.
     */
    public boolean isFirst;
    public int loadState = 0;
    public Object loadTag = null;
    public int displayHeight;
    public int displayWidth;
    /**
     * Boxed so that null means no order was given; it is assigned only when the playlist supplies
     * one.
     */
    public Integer order;
    public String logTrackInfo;
    public String cacheFile;
    public String innerUrl;
    public List<AdTrackApi> adTrackApiList;
    public String secret;

    public TreasuryPlayListItem(int itemType, LibPlaylist playlist) {
        super(itemType);
        if (playlist != null) {
            title = playlist.getTitle();
            des = playlist.getDes();
            if (playlist.getPreStart() != null) {
                preStart = playlist.getPreStart();
            }
            if (playlist.getPreEnd() != null) {
                preEnd = playlist.getPreEnd();
            }
            if (playlist.getBabyStart() != null) {
                babyStart = playlist.getBabyStart();
            }
            if (playlist.getBabyEnd() != null) {
                babyEnd = playlist.getBabyEnd();
            }
            if (playlist.getLibAlbumId() != null) {
                libAlbumId = playlist.getLibAlbumId();
            }
            url = playlist.getUrl();
            libAlbumName = playlist.getLibAlbumName();
            picture = playlist.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                // The FileItem receives the item's current key; updateKey rewrites that key if the
                // item's key changes later.
                FileItem fileItem = new FileItem(itemType, 0, key);
                // The check looks for "http" anywhere in the string, not only at the start, so any
                // value containing it is treated as a URL.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                // The list is created lazily, so it stays null for a playlist without a picture.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            if (playlist.getPlayNumOnYesterday() != null) {
                playNumOnYesterday = playlist.getPlayNumOnYesterday();
            }
            if (playlist.getPlayNumOnWeek() != null) {
                playNumOnWeek = playlist.getPlayNumOnWeek();
            }
            if (playlist.getTopStartTime() != null) {
                topStartTime = playlist.getTopStartTime();
            }
            if (playlist.getTopEndTime() != null) {
                topEndTime = playlist.getTopEndTime();
            }
            if (playlist.getSuitableAge() != null) {
                suitableAge = playlist.getSuitableAge();
            }
            if (playlist.getOrder() != null) {
                order = playlist.getOrder();
            }
            audioList = playlist.getAudioList();
            innerUrl = playlist.getInnerUrl();
            logTrackInfo = playlist.getLogTrackInfo();
            secret = playlist.getLibAlbumSecret();
            adTrackApiList = playlist.getTrackApiList();
        }
    }

    /**
     * Unlike the constructor, a null playlist or a null boxed value leaves the current field
     * unchanged rather than zero. String and list fields are still overwritten, even with null.
     */
    public void update(LibPlaylist playlist) {
        if (playlist != null) {
            title = playlist.getTitle();
            des = playlist.getDes();
            logTrackInfo = playlist.getLogTrackInfo();
            adTrackApiList = playlist.getTrackApiList();
            innerUrl = playlist.getInnerUrl();
            if (playlist.getPreStart() != null) {
                preStart = playlist.getPreStart();
            }
            if (playlist.getPreEnd() != null) {
                preEnd = playlist.getPreEnd();
            }
            if (playlist.getBabyStart() != null) {
                babyStart = playlist.getBabyStart();
            }
            if (playlist.getBabyEnd() != null) {
                babyEnd = playlist.getBabyEnd();
            }
            if (playlist.getLibAlbumId() != null) {
                libAlbumId = playlist.getLibAlbumId();
            }
            libAlbumName = playlist.getLibAlbumName();
            url = playlist.getUrl();
            // A new FileItem is added only when the incoming picture is non-empty and differs from
            // the stored one. An empty incoming picture keeps the old one, and an unchanged
            // picture adds nothing.
            if (!TextUtils.isEmpty(playlist.getPicture()) && !TextUtils.equals(picture, playlist.getPicture())) {
                picture = playlist.getPicture();
                FileItem fileItem = new FileItem(itemType, 0, key);
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                // The entry is appended after any earlier ones, so after one picture change the
                // list holds two entries and get(0) is still the first.
                fileItemList.add(fileItem);
            }
            if (playlist.getPlayNumOnYesterday() != null) {
                playNumOnYesterday = playlist.getPlayNumOnYesterday();
            }
            if (playlist.getPlayNumOnWeek() != null) {
                playNumOnWeek = playlist.getPlayNumOnWeek();
            }
            audioList = playlist.getAudioList();
            if (playlist.getTopStartTime() != null) {
                topStartTime = playlist.getTopStartTime();
            }
            if (playlist.getTopEndTime() != null) {
                topEndTime = playlist.getTopEndTime();
            }
            if (playlist.getSuitableAge() != null) {
                suitableAge = playlist.getSuitableAge();
            }
            if (playlist.getOrder() != null) {
                order = playlist.getOrder();
            }
            secret = playlist.getLibAlbumSecret();
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                // Null entries are skipped so a sparse list cannot throw here.
                if (item == null) continue;
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns the list instance itself, which is null when no picture was ever set.
        return fileItemList;
    }
}
