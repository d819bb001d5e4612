/*
 * Wraps one day of daily listening data: its theme, its weekday and its audios as HDAudioFullItem
 * list items. update rebuilds the audio list but reuses an earlier item with the same aid, so
 * state kept on that item carries over.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDDailyListenData;
import com.dw.btime.dto.hardware.audio.HDTheme;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HdDailyListenDataItem {
    private List<BaseItem> audioFullList = new ArrayList<>();
    //主题
    private HDTheme theme;
    private int week;

    public HdDailyListenDataItem(HDDailyListenData dailyListenData) {
        update(dailyListenData);
    }

    /**
     * A null record leaves everything unchanged. A null audio list gives an empty list, and a null
     * week becomes 0.
     */
    public void update(HDDailyListenData dailyListenData) {
        if (dailyListenData == null) {
            return;
        }

        this.theme = dailyListenData.getTheme();
        this.week = dailyListenData.getWeek() == null ? 0 : dailyListenData.getWeek();
        List<HDAudioFull> audioFullList = dailyListenData.getAudioFullList();
        List<BaseItem> newList = new ArrayList<>();
        if (audioFullList != null) {
            for (int j = 0; j < audioFullList.size(); j++) {
                HDAudioFullItem audioFullItem = null;
                HDAudioFull audioFull = audioFullList.get(j);
                if (audioFull != null) {
                    int aid = audioFull.getAid() == null ? -1 : audioFull.getAid();
                    if (this.audioFullList != null && this.audioFullList.size() > 0) {
                        for (int k = 0; k < this.audioFullList.size(); k++) {
                            // The cast requires every element in the current list to be an
                            // HDAudioFullItem. A list set through setAudioFullList with other item
                            // types would throw here.
                            HDAudioFullItem temp = (HDAudioFullItem) this.audioFullList.get(k);
                            if (temp != null && temp.getAid() == aid) {
                                audioFullItem = temp;
                                audioFullItem.update(audioFull);
                                // Removing the matched item stops it from being reused twice when
                                // the new list repeats an aid.
                                this.audioFullList.remove(audioFullItem);
                                break;
                            }
                        }
                    }
                    if (audioFullItem == null) {
                        audioFullItem = new HDAudioFullItem(0, audioFull);
                        // Only newly built items get the bottom line here, and the last item then
                        // has it cleared. For three new audios, the first two show a line and the
                        // third does not.
                        audioFullItem.setHasBottomLine(true);
                    }
                    audioFullItem.playMode = 2;
                    newList.add(audioFullItem);
                }
            }
            if (newList.size() > 0) {
                ((HDAudioFullItem) newList.get(newList.size() - 1)).setHasBottomLine(false);
            }
        }
        this.audioFullList = newList;
    }


    public List<BaseItem> getAudioFullList() {
        return audioFullList;
    }

    public void setAudioFullList(List<BaseItem> audioFullList) {
        this.audioFullList = audioFullList;
    }

    public HDTheme getTheme() {
        return theme;
    }

    public void setTheme(HDTheme theme) {
        this.theme = theme;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
