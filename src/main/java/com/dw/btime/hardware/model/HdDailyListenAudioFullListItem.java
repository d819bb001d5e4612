/*
 * Keeps a week of daily listening data both as the raw server list and as HdDailyListenDataItem
 * wrappers, one per day entry. update reuses an existing wrapper for the same week, so its audio
 * items and their selection state survive a refresh. The selected weekday and the audio position
 * are plain state for the screen.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDDailyListenData;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HdDailyListenAudioFullListItem extends BaseItem {
    private List<HDDailyListenData> originList = new ArrayList<>();
    private List<HdDailyListenDataItem> list = new ArrayList<>();

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this starts at today as a
     * value from 0 to 6; a Wednesday, for example, gives 3.
     */
    private int selectWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    private int selectAudioPosition = -1;

    public HdDailyListenAudioFullListItem(int type, List<HDDailyListenData> dailyListenDataList) {
        super(type);
        update(dailyListenDataList);
    }

    /**
     * Each wrapper matched by week is removed from the old list once it is used, so a second entry
     * with the same week gets a fresh wrapper instead of sharing one. Null entries are dropped,
     * and a null input yields an empty list while originList becomes null.
     */
    public void update(List<HDDailyListenData> dailyListenDataList) {
        this.originList = dailyListenDataList;
        List<HdDailyListenDataItem> datas = new ArrayList<>();
        if (dailyListenDataList != null) {
            for (int i = 0; i < dailyListenDataList.size(); i++) {
                HdDailyListenDataItem temp = null;
                HDDailyListenData dailyListenData = dailyListenDataList.get(i);
                if (dailyListenData != null) {
                    int week = dailyListenData.getWeek() == null ? -1 : dailyListenData.getWeek();
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            HdDailyListenDataItem tempTemp = list.get(j);
                            if (tempTemp != null && tempTemp.getWeek() == week) {
                                temp = tempTemp;
                                temp.update(dailyListenData);
                                list.remove(temp);
                                break;
                            }
                        }
                    }
                    if (temp == null) {
                        temp = new HdDailyListenDataItem(dailyListenData);
                    }
                    datas.add(temp);
                }
            }
        }
        this.list = datas;
    }


    /**
     * Searches the raw list, not the wrappers, and returns the first entry whose week equals the
     * argument. It returns null when none matches or the list is null.
     */
    public HDDailyListenData getHDDailyListenDataByWeek(int week) {
        if (originList != null) {
            for (int i = 0; i < originList.size(); i++) {
                if (originList.get(i) != null && originList.get(i).getWeek() != null
                        && originList.get(i).getWeek() == week) {
                    return originList.get(i);
                }
            }
        }
        return null;
    }

    public List<HdDailyListenDataItem> getList() {
        return list;
    }

    public void setList(List<HdDailyListenDataItem> list) {
        this.list = list;
    }

    public int getSelectAudioPosition() {
        return selectAudioPosition;
    }

    public void setSelectAudioPosition(int selectAudioPosition) {
        this.selectAudioPosition = selectAudioPosition;
    }

    public List<HDDailyListenData> getOriginList() {
        return originList;
    }

    public void setOriginList(List<HDDailyListenData> originList) {
        this.originList = originList;
    }

    public int getSelectWeek() {
        return selectWeek;
    }

    public void setSelectWeek(int selectWeek) {
        this.selectWeek = selectWeek;
    }
}
