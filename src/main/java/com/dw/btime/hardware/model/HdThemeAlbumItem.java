/*
 * Builds a theme album row from an HDThemeAlbum, copying its text fields and turning a non-empty
 * cover into a FileItem appended to the inherited fileItemList. The one-argument constructor
 * leaves every field empty.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.theme.HDThemeAlbum;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class HdThemeAlbumItem extends BaseItem {
    public String title;
    public String desc;
    public String cover;
    public String url;
    /**
     * Neither constructor sets it, so it stays false until the public field is written.
     */
    public boolean bottom = false;

    public HdThemeAlbumItem(int type) {
        super(type);
    }

    public HdThemeAlbumItem(int type, HDThemeAlbum album) {
        super(type);
        if (album != null) {
            // Each field is copied only when non-empty, so an empty string in the album leaves the
            // field null here.
            if (!TextUtils.isEmpty(album.getTitle())) {
                this.title = album.getTitle();
            }
            if (!TextUtils.isEmpty(album.getDesc())) {
                this.desc = album.getDesc();
            }
            if (!TextUtils.isEmpty(album.getCover())) {
                this.cover = album.getCover();
            }

            if (!TextUtils.isEmpty(album.getUrl())) {
                this.url = album.getUrl();
            }

            if (!TextUtils.isEmpty(this.cover)) {
                // Built from the row type and the inherited key; a cover containing "http"
                // anywhere is stored as url, any other text as gsonData.
                FileItem fileItem = new FileItem(type, 0, this.key);
                if (this.cover.contains("http")) {
                    fileItem.url = this.cover;
                } else {
                    fileItem.gsonData = this.cover;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }


        }
    }
}
