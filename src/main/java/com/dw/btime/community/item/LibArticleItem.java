/*
 * Flattens a LibArticle into a list item, copying its fields and turning a non-empty picture
 * string into a single FileItem for image loading. A null article leaves every field at its
 * default, and isNeedLine is never set by the constructor, only through setNeedLine.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.dto.library.PageContent;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class LibArticleItem extends BaseItem {
    public String url;
    public PageContent page;
    public List<Category> categories;
    public boolean news;
    public long aid;
    public String title;
    public String trackApiIds;
    public List<AdTrackApi> trackApiList;
    public String extInfo;
    public String logTrackInfo;
    public int position;
    public String picture;

    /**
     * Chooses whether the row's divider line is shown; it stays false until setNeedLine is called.
     */
    public boolean isNeedLine;

    public LibArticleItem(int type, LibArticle libArticle) {
        super(type);
        if (libArticle != null) {
            this.url = libArticle.getUrl();
            this.page = libArticle.getPage();
            this.categories = libArticle.getCategories();
            this.news = libArticle.getNews();
            // A null aid leaves the field at 0, because unboxing null would throw
            // NullPointerException.
            if (libArticle.getAid() != null) {
                this.aid = libArticle.getAid();
            }
            this.title = libArticle.getTitle();
            this.trackApiIds = libArticle.getTrackApiIds();
            this.trackApiList = libArticle.getTrackApiList();
            this.extInfo = libArticle.getExtInfo();
            this.position = libArticle.getPosition();
            this.picture = libArticle.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                // Built from the item's type and the key inherited from BaseItem. isAvatar is then
                // set on it.
                FileItem fileItem = new FileItem(type, 0, 2, key);
                fileItem.isAvatar = true;
                // A string that contains "http" anywhere is stored as a URL; any other string is
                // stored as gsonData for the loader to parse.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                // fileItemList is inherited and may still be null here, so it is created on first
                // use before the single picture is added.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            this.logTrackInfo = libArticle.getLogTrackInfo();
        }
    }

    public boolean isNeedLine() {
        return isNeedLine;
    }

    public void setNeedLine(boolean needLine) {
        isNeedLine = needLine;
    }
}
