/*
 * Wraps a PostTagRecommendUser for TalentViewHolder. It builds a CommunityUserItem from the user
 * with this item's type and key, keeps a non-empty introduction, and takes the track info from the
 * nested user. With a null source, every field keeps its default.
 */
package com.dw.btime.community.posttag.items;

import android.text.TextUtils;

import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.dto.community.PostTagRecommendUser;
import com.dw.btime.view.BaseItem;

public class TopicTalentItem extends BaseItem {

    /**
     * TalentViewHolder hides the divider when this is true.
     */
    public boolean first;
    private CommunityUserItem userItem;
    public String mIntro;
    public String logTrackInfo;
    public TopicTalentItem(PostTagRecommendUser user, int type) {
        super(type);
        if (user != null) {
            userItem = new CommunityUserItem(type, user.getUser(), key);
            if (!TextUtils.isEmpty(user.getIntroduction()))
                mIntro = user.getIntroduction();
            if(user.getUser() != null){
               logTrackInfo = user.getUser().getLogTrackInfo();
            }
        }
    }

    public CommunityUserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(CommunityUserItem userItem) {
        this.userItem = userItem;
    }
}
