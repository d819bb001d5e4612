/*
 * List model for an assistant evaluation message. It copies the title, content, URL, detail text,
 * baby data, display date and timeline date, and turns each null boxed number into 0. When the
 * baby has a non-empty avatar, it also builds a FileItem for that avatar. The constructor builds
 * the item from scratch, while update refreshes an existing item in place. update clears the
 * cached babyBirth text only when the timeline date changes, and replaces avatarItem only when the
 * avatar string changes.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.msg.MsgAssistantEvaluation;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class EvaluationItem extends BaseItem {
    public long mid;
    public String title;
    public String content;
    public String url;
    public String detail;
    public BabyData babyData;
    public Date displayDate;
    public long evaId;
    public long random;
    public String avatar;

    public int year;
    public int month;
    public int day;
    public long bid;
    /**
     * Birth text filled and cached by EvaluationItemView.setInfo; null makes the view rebuild it
     * from year, month and day.
     */
    public String babyBirth;
    public String logTrackInfo;

    public EvaluationItem(int itemType, long mid, MsgAssistantEvaluation evaluation) {
        super(itemType);
        // With a null evaluation only the item type is set; mid, key and every data field keep
        // their default values.
        if (evaluation == null) {
            return;
        }

        this.mid = mid;
        // The key is made from mid and is also given to the avatar FileItem.
        key = createKey(mid);
        title = evaluation.getTitle();
        content = evaluation.getContent();
        url = evaluation.getUrl();
        detail = evaluation.getDetail();
        babyData = evaluation.getBabyData();
        displayDate = evaluation.getDisplayDate();
        evaId = evaluation.getEvaId() == null ? 0 : evaluation.getEvaId();
        random = evaluation.getRandom() == null ? 0 : evaluation.getRandom();

        AssistantTimeline timeline = evaluation.getTimeline();
        if (timeline != null) {
            year = timeline.getYear() == null ? 0 : timeline.getYear();
            month = timeline.getMonth() == null ? 0 : timeline.getMonth();
            day = timeline.getDay() == null ? 0 : timeline.getDay();
        }

        if (babyData != null) {
            bid = babyData.getBID() == null ? 0 : babyData.getBID();
            avatar = babyData.getAvatar();
            // An avatar containing "http" goes into the FileItem's url; any other non-empty value
            // is stored as gsonData.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, key);
                avatarItem.fitType = 2;
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                }else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    public void update(MsgAssistantEvaluation evaluation) {
        // With a null evaluation, update changes nothing.
        if (evaluation == null) {
            return;
        }

        title = evaluation.getTitle();
        content = evaluation.getContent();
        url = evaluation.getUrl();
        detail = evaluation.getDetail();
        babyData = evaluation.getBabyData();
        displayDate = evaluation.getDisplayDate();
        evaId = evaluation.getEvaId() == null ? 0 : evaluation.getEvaId();
        random = evaluation.getRandom() == null ? 0 : evaluation.getRandom();

        AssistantTimeline timeline = evaluation.getTimeline();
        // A null timeline keeps the old year, month, day and cached babyBirth.
        if (timeline != null) {
            int _year = timeline.getYear() == null ? 0 : timeline.getYear();
            int _month = timeline.getMonth() == null ? 0 : timeline.getMonth();
            int _day = timeline.getDay() == null ? 0 : timeline.getDay();
            // If any date part differs, for example day changing from 1 to 2, the cached birth
            // text no longer fits, so it is cleared for the view to rebuild.
            if (_year != year || _month != month || _day != day) {
                babyBirth = null;
            }
            year = _year;
            month = _month;
            day = _day;
        }

        if (babyData != null) {
            // bid is refreshed on every update that has baby data, but avatarItem is rebuilt only
            // for a non-empty avatar that differs from the stored one; an empty new avatar keeps
            // the old avatar and item.
            bid = babyData.getBID() == null ? 0 : babyData.getBID();
            String _avatar = babyData.getAvatar();
            if (!TextUtils.isEmpty(_avatar) && !TextUtils.equals(_avatar, avatar)) {
                avatar = _avatar;
                avatarItem = new FileItem(itemType, 0, key);
                avatarItem.fitType = 2;
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                }else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }
}
