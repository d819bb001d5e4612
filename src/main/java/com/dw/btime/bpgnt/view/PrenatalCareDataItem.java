/*
 * Wraps one PrenatalCareData record as a list item. Both the constructor and update copy the
 * record's fields onto public fields, using 0 for a missing bid, id or lid. They also turn each
 * non-empty report entry into a FileItem in the inherited fileItemList. Report strings that
 * contain "http" become the FileItem url, and all others become gsonData. The constructor derives
 * key from the id. update reuses the existing key and rebuilds the file list in place.
 */
package com.dw.btime.bpgnt.view;

import android.text.TextUtils;

import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrenatalCareDataItem extends BaseItem {
    /**
     * Constants 0 to 2, apparently for timeStatus; this class never assigns timeStatus itself.
     */
    public static final int PAST = 0;
    public static final int CURRENT = 1;
    public static final int FETURE = 2;

    public long dataid;
    public long lid;
    public long bid;
    public int status;
    public Date createTime;
    public Date examDate;
    public Date updateTime;
    public String name;
    public String desUrl;
    public String impressStr;
    public List<PrenatalCareItem> items;
    public List<PrenatalCareIndex> indexs;
    public List<PrenatalCareReportItem> reportList;
    public boolean isImpressExpand;
    public boolean isIvExpand;
    public boolean isTvExpand;
    public String preTime;
    public boolean islast;
    public int timeStatus;
    public int local;
    public boolean needTop;
    public boolean needBottom;
    public String logTrackInfo;

    /**
     * With null data every field keeps its default, key included, and no file list is created.
     */
    public PrenatalCareDataItem(int itemType, PrenatalCareData data) {
        super(itemType);
        if(data != null){
            this.logTrackInfo = data.getLogTrackInfo();
            if(data.getBid() != null){
                this.bid = data.getBid();
            }else {
                this.bid = 0;
            }
            if(data.getId() != null){
                this.dataid = data.getId();
            }else {
                this.dataid = 0;
            }
            // key is derived from dataid, so dataid must be assigned first. A missing id gives
            // createKey(0). Each FileItem built below is tagged with this key.
            this.key = createKey(this.dataid);
            if(data.getLid() != null){
                lid = data.getLid();
            }else {
                lid = 0;
            }
            // status, the three dates, items, indexs and local are copied only when present, so
            // absent values keep their defaults (0 or null). name, desUrl and impressStr are
            // copied even when null.
            if(data.getStatus() != null) {
                this.status = data.getStatus();
            }
            if(data.getCreateTime() != null){
                this.createTime = data.getCreateTime();
            }
            if(data.getExamDate() != null){
                this.examDate = data.getExamDate();
            }
            if(data.getUpdateTime() != null){
                this.updateTime = data.getUpdateTime();
            }
            this.name = data.getName();
            this.desUrl = data.getDesUrl();
            this.impressStr = data.getCheckImpression();
            if(data.getItems() != null){
                this.items = data.getItems();
            }
            if(data.getIndexs() != null){
                this.indexs = data.getIndexs();
            }
            if(data.getLocal() != null){
                this.local = data.getLocal();
            }
            // reportList is stored as given, null included; FileItems are built only when it is
            // non-null.
            this.reportList = data.getReportList();
            if(reportList != null){
                // Ids start at -100 and step down once per FileItem actually added, so skipped
                // entries use no id. For reports [a, empty, b] the FileItems get ids -100 and
                // -101, while the loop index passed to FileItem is 0 and 2.
                int fileId = -100;
                // The constructor only creates the list when absent and never clears it.
                if(this.fileItemList == null){
                    this.fileItemList = new ArrayList<>();
                }
                for (int i = 0; i < reportList.size(); i++) {
                    PrenatalCareReportItem item = reportList.get(i);
                    if(item != null && !TextUtils.isEmpty(item.getData())){
                        FileItem fileItem = new FileItem(this.itemType, i, this.key);
                        // Any string containing "http" anywhere is treated as a URL; the rest is
                        // kept as gsonData.
                        if(item.getData().contains("http")){
                            fileItem.url = item.getData();
                        }else {
                            fileItem.gsonData = item.getData();
                        }
                        // Whether the file is local is decided per report item by
                        // PregnantMgr.isLocal, not by this item's own local field.
                        fileItem.local = PregnantMgr.isLocal(item);
                        fileItem.id = fileId;
                        fileId --;
                        fileItem.isVideo = false;
                        this.fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    /**
     * Reapplies data to an existing item. Unlike the constructor it does not recompute key, so the
     * FileItems rebuilt here carry the key from construction even if the id has changed.
     */
    public void update(PrenatalCareData data){
        if(data != null){
            this.logTrackInfo = data.getLogTrackInfo();
            if(data.getBid() != null){
                this.bid = data.getBid();
            }else {
                this.bid = 0;
            }
            if(data.getId() != null){
                this.dataid = data.getId();
            }else {
                this.dataid = 0;
            }
            if(data.getLid() != null){
                lid = data.getLid();
            }else {
                lid = 0;
            }
            // Fields absent in the new data keep their values from before the update instead of
            // being reset.
            if(data.getStatus() != null) {
                this.status = data.getStatus();
            }
            if(data.getCreateTime() != null){
                this.createTime = data.getCreateTime();
            }
            if(data.getExamDate() != null){
                this.examDate = data.getExamDate();
            }
            if(data.getUpdateTime() != null){
                this.updateTime = data.getUpdateTime();
            }
            this.name = data.getName();
            this.desUrl = data.getDesUrl();
            this.impressStr = data.getCheckImpression();
            if(data.getItems() != null){
                this.items = data.getItems();
            }
            if(data.getIndexs() != null){
                this.indexs = data.getIndexs();
            }
            if(data.getLocal() != null){
                this.local = data.getLocal();
            }
            // A null report list sets reportList to null but leaves the previous fileItemList as
            // it was.
            this.reportList = data.getReportList();
            if(reportList != null){
                // Numbering restarts at -100 on every rebuild, so the same ids are handed out
                // again.
                int fileId = -100;
                if(this.fileItemList == null){
                    this.fileItemList = new ArrayList<>();
                }else {
                    // Clearing keeps the rebuilt list matching the new reports instead of
                    // appending to the old entries.
                    this.fileItemList.clear();
                }
                for (int i = 0; i < reportList.size(); i++) {
                    PrenatalCareReportItem item = reportList.get(i);
                    if(item != null && !TextUtils.isEmpty(item.getData())){
                        FileItem fileItem = new FileItem(this.itemType, i, this.key);
                        if(item.getData().contains("http")){
                            fileItem.url = item.getData();
                        }else {
                            fileItem.gsonData = item.getData();
                        }
                        fileItem.local = PregnantMgr.isLocal(item);
                        fileItem.id = fileId;
                        fileId --;
                        fileItem.isVideo = false;
                        this.fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

}
