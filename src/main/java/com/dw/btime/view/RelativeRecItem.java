/*
 * Builds a list item for one relative recommendation by copying its ids and status, then asking
 * the engine's baby manager, keyed by baby id and recommended user id, for the matching user data
 * and relative record. The constructor hands off to update, so a reused item can be refreshed from
 * a newer recommendation in the same way.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

/**
 * A recommended relative: the recommended user (name, avatar from the cached recommend users),
 * the baby, the invite status, and the relative record when the user already is one.
 */
public class RelativeRecItem extends BaseItem {
    public long recUid;
    public long bid;
    public int status;
    public String screenName;
    public Relative relative;

    public RelativeRecItem(RelativeRecommend recommend, int itemType) {
        super(itemType);
        update(recommend);
    }

    public void update(RelativeRecommend recommend) {
        // A null recommendation leaves every field as it was.
        if (recommend == null) {
            return;
        }
        // Each boxed value that is null falls back to 0, so a recommendation without a baby id
        // looks up baby 0.
        recUid = recommend.getRecUid() != null ? recommend.getRecUid() : 0;
        bid = recommend.getBid() != null ? recommend.getBid() : 0;
        status = recommend.getStatus() != null ? recommend.getStatus() : 0;
        key = createKey(recUid);
        UserData userData = BTEngine.singleton().getBabyMgr().getRelaRecUserData(bid, recUid);
        screenName = userData != null ? userData.getScreenName() : null;
        // Reset before the search so an item updated again for a user no longer in the relative
        // list drops the old record.
        relative = null;
        List<Relative> relatives = BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        if (relatives != null) {
            for (Relative r : relatives) {
                if (r != null && r.getUID() != null && r.getUID() == recUid) {
                    relative = r;
                    break;
                }
            }
        }
        avatarItem = null;
        String avatar = userData != null ? userData.getAvatar() : null;
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // An avatar string containing "http" is kept as a URL; any other non-empty string is
            // stored as gsonData instead.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
