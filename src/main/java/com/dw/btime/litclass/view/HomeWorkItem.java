/*
 * Turns one submitted homework into row data: its ids, edit and upload state, description, one
 * audio clip and a list of FileItems for photos and videos. The constructor walks the submit items
 * in order and skips any that are null or have no data. Audio is kept as a file-data object
 * instead of going into the list, and any video switches workType to 1. Items without a server id
 * get negative ids, so each one still has an id of its own.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row data for one submitted homework: its ids, upload state, text and media. Item types in the
 * submit data: 0 photo, 1 video, 2 audio. audioData is a LocalFileData when localAudio is true and
 * a FileData otherwise.
 */
public class HomeWorkItem extends BaseItem {
    public long hid;
    public long sid;
    public long actId;
    public long cid;
    public int isEdit;
    public int workState;
    public int workType;
    public Date createTime;
    public int days;
    public String des;
    public boolean isDesExpand;
    public Object audioData;
    public boolean localAudio;
    public int audioProgress;

    public HomeWorkItem(int type, HomeWorkSubmitData data, Context context) {
        super(type);
        // With null data the item keeps only its type; key and fileItemList are not set.
        if (data == null) {
            return;
        }
        if (data.getHid() != null)
            hid = data.getHid();
        // The key is made from hid, which is 0 when the data has no hid.
        key = createKey(hid);
        if (data.getSid() != null)
            sid = data.getSid();
        if (data.getActid() != null)
            actId = data.getActid();
        if (data.getCid() != null)
            cid = data.getCid();
        if (data.getIsEdit() != null)
            isEdit = data.getIsEdit();
        if (data.getLocal() != null)
            workState = data.getLocal();
        createTime = data.getCreateTime();
        des = data.getDes();

        // The list is made before items are checked, so homework without items gets an empty list
        // and not a missing one.
        fileItemList = new ArrayList<>();
        List<HomeWorkSubmitDataItem> items = data.getItemList();
        if (items == null) {
            return;
        }
        // Items without a server id count down from -100, as on the detail screen.
        long defaultId = -100;
        for (int i = 0; i < items.size(); i++) {
            HomeWorkSubmitDataItem item = items.get(i);
            if (item == null || TextUtils.isEmpty(item.getData())) {
                continue;
            }
            // A missing item type counts as 0, so the item is handled as a photo.
            int itemType = item.getType() != null ? item.getType() : 0;
            // Audio does not go into fileItemList; when there are several audio items, the last
            // one overwrites localAudio and audioData.
            if (itemType == 2) {
                localAudio = LitClassMgr.isLocal(item);
                if (localAudio) {
                    audioData = FileDataUtils.createLocalFileData(item.getData());
                } else {
                    audioData = FileDataUtils.createFileData(item.getData());
                }
                continue;
            }
            FileItem fileItem = new FileItem(type, i, 1, key);
            fileItem.local = LitClassMgr.isLocal(item);
            fileItem.isVideo = itemType == 1;
            // One video among the items is enough to make the whole homework workType 1; otherwise
            // it stays 0.
            if (itemType == 1) {
                workType = 1;
            }
            // Data holding "http" is treated as a direct URL; anything else is kept as serialized
            // file data for later parsing.
            if (item.getData().contains("http")) {
                fileItem.url = item.getData();
            } else {
                fileItem.gsonData = item.getData();
            }
            if (item.getItemid() != null) {
                fileItem.id = item.getItemid();
            } else {
                // With two items missing ids, the first gets -100 and the second -101, so they
                // never clash with each other.
                fileItem.id = defaultId;
                defaultId--;
            }
            fileItemList.add(fileItem);
        }
    }
}
