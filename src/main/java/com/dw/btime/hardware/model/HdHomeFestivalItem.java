/*
 * Builds the home festival card from its DTO, keeping its text, font color and background and
 * queueing the background as an image. The play state follows the same rule as the daily-listen
 * card, but with play mode 13, and updateIsPlaying keeps it in step afterwards.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.home.HDHomeFestivalCard;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;

import java.util.List;

public class HdHomeFestivalItem extends BaseLogItem {
    public long themeId;
    public String content;
    public String background;
    public String fontColor;
    public boolean isPlaying;
    public List<HDAudioFull> audios;

    public HdHomeFestivalItem(int type, HDHomeFestivalCard card) {
        super(type);
        updateFromCard(card);
    }

    /**
     * A null card leaves every field at its default, so isPlaying stays false.
     */
    private void updateFromCard(HDHomeFestivalCard card) {
        if (card == null)
            return;

        logTrackInfo = card.getLogTrackInfo();
        audios = card.getAudios();
        // A null theme id becomes 0, which updateIsPlaying never treats as a match.
        themeId = (null == card.getThemeId() ? 0 : card.getThemeId());
        fontColor = card.getFontColor();
        background = card.getBackground();
        content = card.getContent();
        if (!TextUtils.isEmpty(background)) {
            BaseItem.addFileItem(background, this, 2);
        }

        // 更新播放状态
        BBMusicItem mItem = HdMusicController.getInstance().getCurMusicItem();
        // Requires this theme's set id, play mode 13 and status 1 together. Any other state leaves
        // isPlaying false.
        if (mItem != null && mItem.setId == themeId) {
            if (HdMusicController.getInstance().getCurPlayMode() == 13
                    && HdMusicController.getInstance().getCurPlayStatus() == 1) {
                isPlaying = true;
            }
        }
    }

    /**
     * Any other theme or id 0 clears the flag. For example, with themeId 9, (9, true) sets true
     * and (4, true) sets false.
     */
    public void updateIsPlaying(long themeId, boolean isPlaying) {
        if (themeId != 0 && themeId == this.themeId) {
            this.isPlaying = isPlaying;
        } else {
            this.isPlaying = false;
        }
    }
}
