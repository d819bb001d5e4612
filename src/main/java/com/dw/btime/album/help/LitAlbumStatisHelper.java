/*
 * Turns a list of ActivityStatis entries into the flat list of BaseItem cells for an album view,
 * choosing one cover ActivityItem for each cell. makeupList builds the whole list in a fixed
 * order: an optional most-recent-upload cell (type 4), then up to three special cells from head
 * entries whose count is -1, -2 or -3 (types 1, 2, 3), then dated timeline cells (type 6) grouped
 * under year headers (type 5). setupList appends further timeline cells to an existing list. The
 * inherited mediaType bits (1 photos, 2 videos) decide which entries and items qualify. When
 * lastList holds a cell of the right type, that cell is updated in place and taken out of lastList
 * instead of a new one being built.
 */
package com.dw.btime.album.help;

import com.dw.btime.album.AlbumListView;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitAlbumStatisHelper extends AbsAlbumStatisHelper<ActivityStatis> {
    /**
     * lastList may be null; each cell reused from it is removed, so after the call it holds only
     * the old cells that found no counterpart in the new list.
     */
    @Override
    public List<BaseItem> makeupList(List<ActivityStatis> list, List<BaseItem> lastList) {
        List<BaseItem> items = new ArrayList<>();
        //添加最新上传item
        ActivityStatis lastUploadStatis = buildLastUploadStatis();
        if (lastUploadStatis != null) {
            // Prefers the first photo (type 0) in the synthetic upload entry and falls back to the
            // first video (type 1); likes are not checked here.
            ActivityItem item = findActivityItem(lastUploadStatis.getActList(), 0, false);
            if(item == null){
                item = findActivityItem(lastUploadStatis.getActList(), 1, false);
            }
            if (item != null) {
                CellItem itemCell = null;
                // Only the first type-4 cell in lastList is reused, and removing it keeps any
                // later search from matching the same object again.
                if (lastList != null) {
                    for (int i = 0; i < lastList.size(); i++) {
                        if (lastList.get(i).itemType == 4) {
                            itemCell = (CellItem) lastList.get(i);
                            itemCell.update(lastUploadStatis, item, context);
                            lastList.remove(i);
                            break;
                        }
                    }
                }
                if (itemCell == null) {
                    itemCell = new CellItem(lastUploadStatis, item, 4, context);
                }
                items.add(itemCell);
            }
        }
        // index counts the special cells built from list's head entries, and the timeline loop
        // starts at it so those entries are not shown again as dated cells; the upload cell is not
        // counted because its entry is not part of list.
        int index = 0;
        //添加 count 为 -1 的统计项（仅照片）
        ActivityStatis statis = (mediaType & 1) == 1 ? findMinusOneStatis(list) : null;
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 0, false);
            if (item != null) {
                CellItem itemCell = null;
                if (lastList != null) {
                    for (int i = 0; i < lastList.size(); i++) {
                        if (lastList.get(i).itemType == 1) {
                            itemCell = (CellItem) lastList.get(i);
                            itemCell.update(statis, item, context);
                            lastList.remove(i);
                            break;
                        }
                    }
                }
                if (itemCell == null) {
                    itemCell = new CellItem(statis, item, 1, context);
                }
                items.add(itemCell);
                index++;
            }
        }
        //添加 count 为 -2 的统计项（仅视频）
        statis = (mediaType & 2) == 2 ? findMinusTwoStatis(list) : null;
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 1, false);
            if (item != null) {
                CellItem itemCell = null;
                if (lastList != null) {
                    for (int i = 0; i < lastList.size(); i++) {
                        if (lastList.get(i).itemType == 2) {
                            itemCell = (CellItem) lastList.get(i);
                            itemCell.update(statis, item, context);
                            lastList.remove(i);
                            break;
                        }
                    }
                }
                if (itemCell == null) {
                    itemCell = new CellItem(statis, item, 2, context);
                }
                items.add(itemCell);
                index++;
            }
        }
        //添加 count 为 -3 的点赞项
        statis = findMinusThreeStatis(list);
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 0, true);
            if (item == null) {
                item = findActivityItem(statis.getActList(), 1, true);
            }
            if (item != null) {
                CellItem itemCell = null;
                if (lastList != null) {
                    for (int i = 0; i < lastList.size(); i++) {
                        if (lastList.get(i).itemType == 3) {
                            itemCell = (CellItem) lastList.get(i);
                            itemCell.update(statis, item, context);
                            lastList.remove(i);
                            break;
                        }
                    }
                }
                if (itemCell == null) {
                    itemCell = new CellItem(statis, item, 3, context);
                }
                items.add(itemCell);
                index++;
            }
        }
        // Flags the last leading cell as isLast so the block of special cells ends there; only
        // types 1 to 4 can have been added so far, which the check confirms before the cast.
        if (!items.isEmpty()) {
            BaseItem baseItem = items.get(items.size() - 1);
            if (baseItem != null && (baseItem.itemType == 1
                    || baseItem.itemType == 3
                    || baseItem.itemType == 4
                    || baseItem.itemType == 2)) {
                ((CellItem)baseItem).isLast = true;
            }
        }
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            int year = 0;
            for (int i = index; i < size; i++) {//其他的时间轴
                statis = list.get(i);
                // Skips an entry unless an enabled media type may have content, where a null count
                // passes as unknown. Example: mediaType 1 with photoNum 0 and videoNum 5 is
                // skipped, but mediaType 3 with the same numbers is kept.
                if(statis == null ||//加一层滤镜防止拼出来的是空白张
                    !(((mediaType & 1) == 1 && (statis.getPhotoNum() == null || statis.getPhotoNum() > 0)) ||
                    ((mediaType & 2) == 2 && (statis.getVideoNum() == null || statis.getVideoNum() > 0)))) {
                    continue;
                }
                int date = statis.getDate() == null ? 0 : statis.getDate();
                // Entries with a missing or non-positive date get no timeline cell.
                if (date > 0) {
                    ActivityItem item = findItemOfMediaType(statis, mediaType);
                    if(item != null){
                        CellItem itemCell = null;
                        if (lastList != null) {
                            // Only the first type-6 cell left in lastList is compared, and it is
                            // reused only when its date is equal; since matched cells are removed,
                            // reuse works through the old cells in the order they were built.
                            for (int j = 0; j < lastList.size(); j++) {
                                if (lastList.get(j).itemType == 6) {
                                    if (((CellItem) lastList.get(j)).date == date) {
                                        itemCell = (CellItem) lastList.get(j);
                                        itemCell.update(statis, item, context);
                                        lastList.remove(j);
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        if (itemCell == null) {
                            itemCell = new CellItem(statis, item, 6, context);
                        }
                        // year starts at 0, so the first valid cell always gets a header; before
                        // each new header the latest type-6 cell is flagged isLast to close the
                        // previous year. Example: cells dated 2021-05, 2021-03 and 2020-12 give
                        // header 2021, two cells with 2021-03 marked last, header 2020, then the
                        // 2020-12 cell.
                        if (itemCell.year > 0 && itemCell.month > 0 && itemCell.year != year) {
                            year = itemCell.year;
                            CellItem yearCell = new CellItem(5);
                            yearCell.year = itemCell.year;
                            if(!items.isEmpty()){
                                for(int index1 = items.size() - 1; index1 >= 0; index1--){
                                    BaseItem baseItem = items.get(index1);
                                    if(baseItem != null && baseItem.itemType == 6){
                                        ((CellItem)baseItem).isLast = true;
                                        break;
                                    }
                                }
                            }
                            items.add(yearCell);
                        }
                        items.add(itemCell);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Appends timeline cells for another batch of entries using the same filter and year-header
     * logic as makeupList; year should be the year of the header already last in items, so that a
     * batch continuing that year adds no duplicate header. Unlike makeupList it reuses no cells,
     * starts at position 0 and does not require a positive date.
     */
    @Override
    public void setupList(List<ActivityStatis> list, List<BaseItem> items, int year) {
        if(list != null && !list.isEmpty()){
            int size = list.size();
            for(int i = 0; i < size; i++){//其他的时间轴
                ActivityStatis statis = list.get(i);
                if(statis == null ||//加一层滤镜防止拼出来的是空白张
                        !(((mediaType & 1) == 1 && (statis.getPhotoNum() == null || statis.getPhotoNum() > 0)) ||
                        ((mediaType & 2) == 2 && (statis.getVideoNum() == null || statis.getVideoNum() > 0)))){
                    continue;
                }
                ActivityItem item = findItemOfMediaType(statis, mediaType);
                if(item != null){
                    CellItem itemCell = new CellItem(statis, item, 6,
                            context);
                    if (itemCell.year > 0 && itemCell.month > 0 && itemCell.year != year) {
                        year = itemCell.year;
                        CellItem yearCell = new CellItem(5);
                        yearCell.year = itemCell.year;
                        if(!items.isEmpty()){
                            for(int index1 = items.size() - 1; index1 >= 0; index1--){
                                BaseItem item1 = items.get(index1);
                                if(item1 != null && item1.itemType == 6){
                                    ((CellItem)item1).isLast = true;
                                    break;
                                }
                            }
                        }
                        items.add(yearCell);
                    }
                    items.add(itemCell);
                }
            }
        }
    }

    /**
     * Wraps the first non-null activity from the class manager's local-and-last-upload list in a
     * new ActivityStatis whose cid is id and which has no count or date; returns null when
     * showLastUpload is off or no such activity exists.
     */
    private ActivityStatis buildLastUploadStatis(){
        ActivityStatis statis = null;
        if(showLastUpload) {
            List<Activity> list = BTEngine.singleton().getLitClassMgr().getLocalAndLastUploadActivityList(id, 3);//取第一条非空的活动
            if(list != null && list.size() > 0){
                Activity first = null;
                for(int i = 0; i < list.size(); i++){
                    first = list.get(i);
                    if(first != null){
                        break;
                    }
                }
                if(first != null){
                    statis = new ActivityStatis();
                    statis.setCid(id);
                    List<Activity> actList = new ArrayList<>();
                    actList.add(first);
                    statis.setActList(actList);
                }
            }
        }
        return statis;
    }
    /**
     * Only position 0 is checked, so a -1 entry anywhere else is ignored.
     */
    private ActivityStatis findMinusOneStatis(List<ActivityStatis> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        ActivityStatis statis = list.get(0);
        if (statis.getCount() == null || statis.getCount() != -1) {
            return null;
        }
        return statis;
    }

    /**
     * Checks positions 0 and 1, so a -2 entry can follow an optional -1 entry.
     */
    private ActivityStatis findMinusTwoStatis(List<ActivityStatis> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        ActivityStatis statis = list.get(0);
        if(statis.getCount() != null && statis.getCount() == -2){
            return statis;
        }
        if(list.size() > 1){
            statis = list.get(1);
            if(statis.getCount() != null && statis.getCount() == -2){
                return statis;
            }
        }
        return null;
    }

    /**
     * Checks positions 0 to 2, so a -3 entry can follow optional -1 and -2 entries.
     */
    private ActivityStatis findMinusThreeStatis(List<ActivityStatis> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        ActivityStatis statis = list.get(0);
        if(statis.getCount() != null && statis.getCount() == -3){
            return statis;
        }
        if(list.size() > 1){
            statis = list.get(1);
            if(statis.getCount() != null && statis.getCount() == -3){
                return statis;
            }
            if(list.size() > 2){
                statis = list.get(2);
                if(statis.getCount() != null && statis.getCount() == -3){
                    return statis;
                }
            }
        }
        return null;
    }

    /**
     * Returns an item of the given type (0 photo, 1 video) with its actid set from its activity.
     * The outer loop stops at the first activity with a match, so the earliest match is returned.
     */
    private ActivityItem findActivityItem(List<Activity> actList, int type, boolean checkLike) {
        if (actList == null) {
            return null;
        }
        ActivityItem item = null;
        long actId = 0;
        int size = actList.size();
        Type listType;
        for(int actIndex = 0; actIndex < size; actIndex++){
            Activity activity = actList.get(actIndex);
            // Activities without an actid are skipped entirely.
            if(activity != null && activity.getActid() != null){
                actId = activity.getActid();
            }else{
                continue;
            }
            List<ActivityItem> itemList = activity.getItemList();
            long cid = activity == null || activity.getCid() == null ? 0 : activity.getCid();
            if (itemList != null) {
                int itemSize = itemList.size();
                for (int index = 0; index < itemSize; index++) {
                    item = itemList.get(index);
                    if (item != null) {
                        // A missing type is read as 0, a photo.
                        int t = item.getType() == null ? 0 : item.getType();
                        if (checkLike) {
                            // Like ids come from the class manager first; when it has none, the
                            // activity's likeItems JSON is parsed as a list of ids, and a parse
                            // failure leaves likeMap unchanged.
                            List<Long> likeMap = BTEngine.singleton().getLitClassMgr().getLikeIds(cid, actId);
                            if (likeMap == null || likeMap.isEmpty()) {
                                try {
                                    listType = new TypeToken<List<Long>>() {
                                    }.getType();
                                    likeMap = GsonUtil.createGson().fromJson(activity.getLikeItems(), listType);
                                } catch (Exception e) {
                                }
                            }
                            // Items that are not liked are dropped before the type check, so with
                            // checkLike the result is the first liked item of the requested type.
                            if (!AlbumListView.isLikedActiItem(likeMap, item.getItemid() != null ? item.getItemid() : 0L))
                            {
                                actId = 0;
                                item = null;
                                continue;
                            }
                        }
                        if (t == type) {
                            break;
                        }else{
                            item = null;
                            actId = 0;
                        }
                    }
                }
            }
            // item is non-null here only when the inner loop broke on a match, because every
            // unliked or non-matching item resets it.
            if (item != null) {
                break;
            }
        }
        if(item != null){
            item.setActid(actId);
        }
        return item;
    }

    /**
     * Searches only the first activity that has a non-null actid: the unconditional break after
     * its item loop ends the outer loop, so later activities are never examined. An item qualifies
     * when its type (missing read as 0) matches an enabled bit, type 0 for bit 1 and type 1 for
     * bit 2.
     */
    private ActivityItem findItemOfMediaType(ActivityStatis statis, int mediaType){
        ActivityItem item = null;
        if(statis == null){
            return item;
        }
        List<Activity> actList = statis.getActList();
        if(actList == null || actList.isEmpty()){
            return item;
        }
        int size = actList.size();
        long actid = 0;
        Activity activity;
        for(int i = 0; i < size; i++){
            activity = actList.get(i);
            if(activity != null && activity.getActid() != null){
                actid = activity.getActid();
            }else{
                continue;
            }
            List<ActivityItem> itemList = activity.getItemList();
            int itemSize = itemList != null ? itemList.size() : 0;
            for(int j = 0; j < itemSize; j++){
                item = itemList.get(j);
                if (item != null) {
                    int type = item.getType() == null ? 0 : item.getType();
                    // 照片位对应类型 0，视频位对应类型 1
                    if (((mediaType & 1) == 1 && type == 0) ||
                            ((mediaType & 2) == 2 && type == 1)) {
                        break;
                    }else{
                        item = null;
                        actid = 0;
                    }
                }
            }
            break;
        }
        if(item != null){
            item.setActid(actid);
        }
        return item;
    }
}
