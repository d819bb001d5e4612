/*
 * Holds one album for list display, copied from either a library album or a hardware theme album.
 * Nullable boxed numbers are copied only when present, so a missing value leaves the int or
 * boolean field at its previous value, which is zero or false on a fresh item. The picture string
 * becomes a single FileItem in the inherited fileItemList under the item's key. update, setPicture
 * and updateKey keep that list and its key in step with later changes, and getAllFileList returns
 * the same list.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.theme.HDThemeAlbum;
import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryAlbumItem extends BaseItem {
    public String logTrackInfo;
    public String innerUrl;
    public int source;
    public int albId;
    public int albType;
    public int status;
    public int songNum;
    public String title;
    public String des;
    public Date publishTime;
    public String picture;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public boolean liked;
    public int playNum;
    public String secret;
    public int showTag;
    public List<LibAudio> audioList;

    public int loadState;
    public Object loadTag;
    public String cacheFile;

    public int displayWidth;
    public int displayHeight;

    public boolean isFavAlbum = false;
    public int topOrder = 0;

    public long downTime;
    public long downCount;
    public int downState;

    /**
     * Fills only the fields applyThemeAlbum sets, so ids, counts and audioList stay at their
     * defaults. key is not assigned in this constructor, so any FileItem created here carries
     * whatever key BaseItem starts with.
     */
    public TreasuryAlbumItem(HDThemeAlbum album, int type) {
        super(type);
        applyThemeAlbum(album);
    }

    public TreasuryAlbumItem(LibAlbum album, int type) {
        super(type);
        loadState = 0;
        loadTag = null;
        if (album != null) {
            innerUrl = album.getInnerUrl();
            logTrackInfo = album.getLogTrackInfo();
            // Each boxed getter is null-checked before unboxing, because assigning a null Integer
            // or Boolean to an int or boolean field throws a NullPointerException.
            if (album.getSource() != null) {
                source = album.getSource();
            }
            if (album.getId() != null) {
                albId = album.getId();
            }
            // The key is derived after albId is set, so an album with no id still gets a key, the
            // one built from 0. The picture FileItem below reuses this key.
            key = createKey(albId);

            if (album.getType() != null) {
                albType = album.getType();
            }
            if (album.getStatus() != null) {
                status = album.getStatus();
            }
            if (album.getSongNum() != null) {
                songNum = album.getSongNum();
            }
            // Strings are copied without checks and may be null.
            title = album.getTitle();
            des = album.getDes();
            if (album.getPublishTime() != null) {
                publishTime = album.getPublishTime();
            }
            picture = album.getPicture();
            // A null or empty picture adds no FileItem and leaves fileItemList untouched.
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                // Any picture containing "http", including one that starts with https, goes to
                // url. Any other non-empty value is stored as gsonData instead.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
            }
            if (album.getStartMonth() != null) {
                startMonth = album.getStartMonth();
            }
            if (album.getEndMonth() != null) {
                endMonth = album.getEndMonth();
            }
            if (album.getLikeNum() != null) {
                likeNum = album.getLikeNum();
            }
            if (album.getLiked() != null) {
                liked = album.getLiked();
            }
            if (album.getPlayNum() != null) {
                playNum = album.getPlayNum();
            }
            secret = album.getSecret();
            if (album.getShowTag() != null) {
                showTag = album.getShowTag();
            }
            audioList = album.getAudioList();
        }
    }

    /**
     * This is called only from the theme constructor, while picture is still null. The cover
     * branch therefore runs for any non-null cover, and a null cover leaves the file list
     * untouched. Title, description and url are taken only when non-empty, while logTrackInfo is
     * always overwritten, even with null.
     */
    private void applyThemeAlbum(HDThemeAlbum album) {
        if (album != null) {
            logTrackInfo = album.getLogTrackInfo();
            if (!TextUtils.isEmpty(album.getTitle())) {
                title = album.getTitle();
            }
            if (!TextUtils.isEmpty(album.getDesc())) {
                des = album.getDesc();
            }
            if (!TextUtils.isEmpty(album.getUrl())) {
                innerUrl = album.getUrl();
            }
            if (!TextUtils.equals(picture, album.getCover())) {
                picture = album.getCover();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                } else {
                    fileItemList.clear();
                }
                FileItem fileItem = new FileItem(itemType, 0, key);
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                fileItemList.add(fileItem);
            }
        }
    }


    /**
     * Refreshes an existing item in place from a newer library album. Unlike the constructor, it
     * leaves key as it is even if albId changes. updateKey is the call that changes the key and
     * also rewrites it in the file items.
     */
    public void update(LibAlbum album) {
        if (album != null) {
            logTrackInfo = album.getLogTrackInfo();
            innerUrl = album.getInnerUrl();
            if (album.getSource() != null) {
                source = album.getSource();
            }
            if (album.getId() != null) {
                albId = album.getId();
            }
            if (album.getType() != null) {
                albType = album.getType();
            }
            if (album.getStatus() != null) {
                status = album.getStatus();
            }
            // title and des are overwritten even when the new values are null, while numbers keep
            // their old values when absent.
            title = album.getTitle();
            des = album.getDes();
            if (album.getPublishTime() != null) {
                publishTime = album.getPublishTime();
            }
            if (album.getSongNum() != null) {
                songNum = album.getSongNum();
            }

            // The file list is rebuilt only when the new picture is non-empty and differs from the
            // current one. An empty picture keeps the old thumbnail, and an unchanged picture
            // keeps the existing FileItem object.
            if (!TextUtils.isEmpty(album.getPicture()) &&
                    !TextUtils.equals(picture, album.getPicture())) {
                picture = album.getPicture();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                } else {
                    // Clearing first keeps a single FileItem in the list, matching what the
                    // constructor builds.
                    fileItemList.clear();
                }
                FileItem fileItem = new FileItem(itemType, 0, key);
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                fileItemList.add(fileItem);
            }
            if (album.getStartMonth() != null) {
                startMonth = album.getStartMonth();
            }
            if (album.getEndMonth() != null) {
                endMonth = album.getEndMonth();
            }
            if (album.getLikeNum() != null) {
                likeNum = album.getLikeNum();
            }
            if (album.getLiked() != null) {
                liked = album.getLiked();
            }
            if (album.getPlayNum() != null) {
                playNum = album.getPlayNum();
            }
            secret = album.getSecret();
            if (album.getShowTag() != null) {
                showTag = album.getShowTag();
            }
            audioList = album.getAudioList();
        }
    }

    /**
     * Replaces the picture unconditionally and rebuilds the list with one FileItem under the
     * current key. pic must be non-null, because contains is called on it.
     */
    public void setPicture(String pic) {
        picture = pic;

        if (fileItemList == null) {
            fileItemList = new ArrayList<FileItem>();
        } else {
            fileItemList.clear();
        }
        FileItem fileItem = new FileItem(itemType, 0, key);
        if (picture.contains("http")) {
            fileItem.url = picture;
        } else {
            fileItem.gsonData = picture;
        }
        fileItemList.add(fileItem);
    }

    @Override
    public void updateKey(String key) {
        // After the base class takes the new key, each non-null FileItem is given the same key so
        // the file entries stay tied to this item.
        super.updateKey(key);
        if (fileItemList != null)
        {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) continue;
                fileItem.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns the inherited list itself, not a copy, so a caller that changes it changes this
        // item.
        return fileItemList;
    }
}
