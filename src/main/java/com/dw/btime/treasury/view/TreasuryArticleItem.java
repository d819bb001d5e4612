/*
 * Holds one library article for list display, copying fields from a LibArticle in the constructor
 * and again in update. Boxed numbers and booleans are copied only when non-null, while strings are
 * copied as they are. The picture becomes one FileItem in the inherited fileItemList under the
 * item's key, and the category shown is the name of the article's first category. first, last and
 * isBottomDividerHidden are never set in this class and stay false until a caller sets them.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryArticleItem extends BaseItem {
    public String logTrackInfo;
    public String articleCategory;
    public int artId;
    public int artType;
    public int status;
    public String title;
    public String des;
    public Date publishTime;
    public String picture;
    public String url;
    public String shareUrl;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public boolean liked;
    public int commentNum;
    public String secret;
    public int showTag;
    public List<AdTrackApi> adTrackApiList;
    public int loadState;
    public Object loadTag;
    public String cacheFile;
    public boolean isBottomDividerHidden;
    public boolean first;
    public boolean last;

    public TreasuryArticleItem(LibArticle article, int type) {
        super(type);
        loadState = 0;
        loadTag = null;
        if (article != null) {
            adTrackApiList = article.getTrackApiList();
            // Only the first category is read, and it is cast to Category, so the list must hold
            // Category objects. With no categories, articleCategory stays null.
            if (article.getCategories() != null && !article.getCategories().isEmpty()) {
                articleCategory = ((Category) article.getCategories().get(0)).getName();
            }
            logTrackInfo = article.getLogTrackInfo();
            if (article.getId() != null) {
                artId = article.getId();
            }
            // The key is built after artId is assigned, so a missing id gives the key for 0. The
            // picture FileItem below uses this key.
            key = createKey(artId);

            if (article.getType() != null) {
                artType = article.getType();
            }
            if (article.getStatus() != null) {
                status = article.getStatus();
            }
            title = article.getTitle();
            des = article.getDes();
            if (article.getPublishTime() != null) {
                publishTime = article.getPublishTime();
            }
            picture = article.getPicture();
            // A picture containing "http" is stored as the FileItem url, and any other non-empty
            // value as gsonData. An empty picture adds nothing.
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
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
            url = article.getUrl();
            shareUrl = article.getShareUrl();
            if (article.getStartMonth() != null) {
                startMonth = article.getStartMonth();
            }
            if (article.getEndMonth() != null) {
                endMonth = article.getEndMonth();
            }
            if (article.getLikeNum() != null) {
                likeNum = article.getLikeNum();
            }
            if (article.getLiked() != null) {
                liked = article.getLiked();
            }
            if (article.getCommentNum() != null) {
                commentNum = article.getCommentNum();
            }
            secret = article.getSecret();
            if (article.getShowTag() != null) {
                showTag = article.getShowTag();
            }
        }
    }


    /**
     * Refreshes the item in place without touching key. When there are no categories,
     * articleCategory keeps its old value rather than being cleared.
     */
    public void update(LibArticle article) {
        if (article != null) {
            // The track list is replaced even when the new value is null, and the same holds for
            // title, des, url, shareUrl and secret below.
            adTrackApiList = article.getTrackApiList();
            logTrackInfo = article.getLogTrackInfo();
            if (article.getCategories() != null && !article.getCategories().isEmpty()) {
                articleCategory = ((Category) article.getCategories().get(0)).getName();
            }
            if (article.getId() != null) {
                artId = article.getId();
            }
            if (article.getType() != null) {
                artType = article.getType();
            }
            if (article.getStatus() != null) {
                status = article.getStatus();
            }
            title = article.getTitle();
            des = article.getDes();
            if (article.getPublishTime() != null) {
                publishTime = article.getPublishTime();
            }
            // The file list is rebuilt with one new FileItem only when the new picture is
            // non-empty and differs from the current one. Otherwise the existing FileItem stays.
            if (!TextUtils.isEmpty(article.getPicture()) &&
                    !TextUtils.equals(picture, article.getPicture())) {
                picture = article.getPicture();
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
            url = article.getUrl();
            shareUrl = article.getShareUrl();
            if (article.getStartMonth() != null) {
                startMonth = article.getStartMonth();
            }
            if (article.getEndMonth() != null) {
                endMonth = article.getEndMonth();
            }
            if (article.getLikeNum() != null) {
                likeNum = article.getLikeNum();
            }
            if (article.getLiked() != null) {
                liked = article.getLiked();
            }
            if (article.getCommentNum() != null) {
                commentNum = article.getCommentNum();
            }
            secret = article.getSecret();
            if (article.getShowTag() != null) {
                showTag = article.getShowTag();
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns the inherited list itself rather than a copy, so a change made by a caller
        // affects this item.
        return fileItemList;
    }


}
