/*
 * List item for one audio from an AISAudioData record, copying its title, link, length, id, secret
 * and play count, plus selection and bottom-line flags that the list sets.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.view.BaseItem;

public class HdAisAudioItem extends BaseItem {
    private String title;
    private String url;
    private int duration;
    private int aId;
    private String secret;
    private int playCount;
    /**
     * These are display flags that do not come from the record, and update leaves them as they
     * are.
     */
    private boolean hasBottomLine;
    private boolean select;

    public HdAisAudioItem(int type, AISAudioData aisAudioData) {
        super(type);
        update(aisAudioData);
    }

    /**
     * A null record changes nothing. Every missing number becomes 0, including the id and the play
     * count, whereas HDAudioFullItem uses -1 for a missing id and 1 for a missing count, so the
     * same missing id reads as 0 here and -1 there.
     */
    public void update(AISAudioData aisAudioData) {
        if (aisAudioData == null) {
            return;
        }
        this.title = aisAudioData.getTitle();
        this.url = aisAudioData.getUrl();
        this.duration = aisAudioData.getDuration() == null ? 0 : aisAudioData.getDuration();
        this.aId = aisAudioData.getaId() == null ? 0 : aisAudioData.getaId();
        this.secret = aisAudioData.getSecret();
        this.playCount = aisAudioData.getPlayCount() == null ? 0 : aisAudioData.getPlayCount();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
