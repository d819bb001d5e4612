/*
 * Builds a related-tag list item from a PostTagDetailSimple, turning a null or empty title or URL
 * into "" and a null count into 0. A non-empty icon becomes one FileItem in fileItemList: text
 * containing "http" is stored as its url, and anything else as gsonData. With a null source, every
 * field keeps its default.
 */
package com.dw.btime.community.posttag.items;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class TopicRelatedTagItem extends BaseItem {

    public String title;
    public long readNum;
    public long talkNum;
    public boolean ignoreTopDivider;
    public String url;
    public String logTrackInfo;

    public TopicRelatedTagItem(int type, PostTagDetailSimple simple) {
        super(type);
        if(simple != null){
            logTrackInfo = simple.getLogTrackInfo();
            title = TextUtils.isEmpty(simple.getTitle()) ? "" : simple.getTitle();
            if (simple.getReadNum() != null)
                readNum = simple.getReadNum();

            if (simple.getTalkNum() != null)
                talkNum = simple.getTalkNum();

            url = TextUtils.isEmpty(simple.getUrl()) ? "" : simple.getUrl();

            if (!TextUtils.isEmpty(simple.getIcon())) {
                // Uses the type and key inherited from BaseItem; the list is created only when an
                // icon is present.
                FileItem fileItem = new FileItem(type, 0, key);
                if (simple.getIcon().contains("http")) {
                    fileItem.url = simple.getIcon();
                }else{
                    fileItem.gsonData = simple.getIcon();
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
