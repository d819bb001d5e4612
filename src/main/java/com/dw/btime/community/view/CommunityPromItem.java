/*
 * Converts an AdFlow ad into a feed item: keeps the ad object and its track list, derives a key
 * from the ad id, and builds one image item per non-empty photo plus an optional video item. The
 * constructor and update fill the same fields the same way, except that only the constructor sets
 * key, so items rebuilt by update reuse the key from construction. Null fields on the ad leave the
 * existing pid, flowType and tagList values in place.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPromItem extends BaseItem {

    public long pid;
    public String logTrackInfo;
    public int flowType;
    public String title;
    public String description;
    public String url;

    /**
     * isFirst, lastInScreen, updateInCache and positionInItems are never set in this class; they
     * are left for the list code to manage.
     */
    public boolean isFirst;
    public boolean lastInScreen;
    public boolean updateInCache;
    public int positionInItems;

    /**
     * adBaseItem holds the same AdFlow object, not a copy.
     */
    public AdBaseItem adBaseItem;

    public List<AdTrackApi> adTrackApiList;

    public List<String> tagList;

    //视频数据
    public FileItem videoItem;

    public CommunityPromItem(int itemType, AdFlow adFlow) {
        super(itemType);

        if (adFlow != null) {
            adBaseItem = adFlow;
            adTrackApiList = adFlow.getTrackApiList();
            logTrackInfo = adFlow.getLogTrackInfo();
            if (adFlow.getAid() != null) {
                pid = adFlow.getAid();
            }
            // key comes from pid, which stays 0 when the ad has no aid.
            key = this.createKey(pid);
            if (adFlow.getFlowType() != null) {
                flowType = adFlow.getFlowType();
            }
            if (adFlow.getTagList() != null) {
                tagList = adFlow.getTagList();
            }

            List<String> photoList = adFlow.getPhotoList();
            // i counts only kept photos, so image indexes stay contiguous; for photos ["a", "",
            // "b"] the items get 0 and 1, and the video item then takes 2.
            int i = 0;
            if (photoList != null) {
                for (String photoUrl : photoList) {
                    if (TextUtils.isEmpty(photoUrl)) {
                        continue;
                    }
                    // The list is only created here once a photo is kept.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }

                    FileItem fileItem = new FileItem(itemType, i, key);
                    // Strings containing "http" are stored as url; others go to gsonData.
                    if (photoUrl.contains("http")) {
                        fileItem.url = photoUrl;
                    } else {
                        fileItem.gsonData = photoUrl;
                    }
                    fileItemList.add(fileItem);
                    i++;
                }
            }

            url = adFlow.getDesUrl();
            title = adFlow.getDisplayTitle();
            description = adFlow.getAdDescription();

            if (!TextUtils.isEmpty(adFlow.getVideo())) {
                videoItem = new FileItem(itemType, i, key);
                String videoUrl = adFlow.getVideo();
                if (videoUrl.contains("http")) {
                    videoItem.url = videoUrl;
                } else {
                    videoItem.gsonData = videoUrl;
                }
            }
        }
    }

    public void update(AdFlow adFlow){
        if (adFlow != null) {
            adBaseItem = adFlow;
            adTrackApiList = adFlow.getTrackApiList();
            logTrackInfo = adFlow.getLogTrackInfo();
            if (fileItemList != null){
                fileItemList.clear();
            }
            if (adFlow.getAid() != null) {
                pid = adFlow.getAid();
            }
            if (adFlow.getFlowType() != null) {
                flowType = adFlow.getFlowType();
            }
            if (adFlow.getTagList() != null) {
                tagList = adFlow.getTagList();
            }

            List<String> photoList = adFlow.getPhotoList();
            int i = 0;
            // update always leaves fileItemList non-null and rebuilt from scratch, even when
            // photoList is null.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.clear();
            if (photoList != null) {
                for (String photoUrl : photoList) {
                    if (TextUtils.isEmpty(photoUrl)) {
                        continue;
                    }
                    FileItem fileItem = new FileItem(itemType, i, key);
                    if (photoUrl.contains("http")) {
                        fileItem.url = photoUrl;
                    } else {
                        fileItem.gsonData = photoUrl;
                    }
                    fileItemList.add(fileItem);
                    i++;
                }
            }
            url = adFlow.getDesUrl();
            title = adFlow.getDisplayTitle();
            description = adFlow.getAdDescription();

            // When the new ad has no video, videoItem keeps the item from the previous data.
            if (!TextUtils.isEmpty(adFlow.getVideo())) {
                videoItem = new FileItem(itemType, i, key);
                String videoUrl = adFlow.getVideo();
                if (videoUrl.contains("http")) {
                    videoItem.url = videoUrl;
                } else {
                    videoItem.gsonData = videoUrl;
                }
            }
        }
    }
}
