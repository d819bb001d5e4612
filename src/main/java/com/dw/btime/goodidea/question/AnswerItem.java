/*
 * Wraps one Answer as a list item. The constructor copies its id and tracking fields, parses its
 * JSON data into a ContentData list and one flat text string, and looks up the author through the
 * idea manager to build an avatar file item. Later calls change the wrapped Answer in place:
 * updateAnswerLikeStatus moves the liked and dissed flags together with the like count, and the
 * comment methods write or read cmntNum. Null flags and counts on the Answer count as false and
 * zero.
 */
package com.dw.btime.goodidea.question;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AnswerItem extends BaseItem {
    public Answer mAnswer;
    public User mUserData;
    public String logTrackInfo;
    /**
     * Stays 0 when the answer or its id is null.
     */
    public long aid;
    public List<AdTrackApi> trackApiList;
    public List<ContentData> contentList;
    /**
     * Starts as "" so it is never null, even when data is empty or parsing fails.
     */
    public String contentDes = "";

    public AnswerItem(Answer answer, int type) {
        super(type);
        mAnswer = answer;
        if (mAnswer != null && mAnswer.getAid() != null) {
            aid = mAnswer.getAid();
        }
        if (mAnswer != null) {
            logTrackInfo = mAnswer.getLogTrackInfo();
            trackApiList = mAnswer.getTrackApiList();
        }
        String data = mAnswer != null ? mAnswer.getData() : null;
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type contentDataType = new TypeToken<List<ContentData>>(){}.getType();
                // The TypeToken carries the generic List<ContentData> type, which a plain class
                // literal cannot express to Gson.
                contentList = gson.fromJson(data, contentDataType);
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData item = contentList.get(i);
                    // Only entries with a set type other than 1 or 2 and non-null data are joined,
                    // with no separator: types 0, 1, 3 with data "a", "x", "b" give "ab".
                    if (item.getType() != null && item.getType() != 1 && item.getType() != 2 && item.getData() != null) {
                        stringBuilder.append(item.getData());
                    }
                }
                contentDes = stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Long uid = mAnswer != null ? mAnswer.getUid() : null;
        if (uid != null) {
            // If no user is found, no avatar item is created.
            mUserData = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (mUserData != null) {
                // avatarItem and key are inherited from BaseItem.
                avatarItem = new FileItem(type, 0, 2, key);
                String avatar = mUserData.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    // Any avatar string containing "http" anywhere is used as a URL; all others
                    // are stored as gsonData.
                    if (avatar.contains("http"))
                        avatarItem.url = avatar;
                    else
                        avatarItem.gsonData = avatar;
                }
            }
        }
    }


    /**
     * Handles actions 0, 1 and 2; any other value leaves the answer untouched. The count changes
     * only when the liked flag flips: liked with 5 likes and action 0 or 2 gives 4, and not liked
     * with -3 and action 1 gives 1. A count of zero or less never drops below 0.
     */
    public void updateAnswerLikeStatus(int action) {
        boolean liked = false;
        if (mAnswer.getLiked() != null) {
            liked = mAnswer.getLiked();
        }
        int likeNum = 0;
        if (mAnswer.getLikeNum() != null) {
            likeNum = mAnswer.getLikeNum();
        }
        if (action == 0) {
            if (liked) {
                if (likeNum <= 0) {
                    likeNum = 0;
                } else {
                    likeNum = likeNum - 1;
                }
            }
            mAnswer.setLiked(false);
            mAnswer.setDissed(false);
            mAnswer.setLikeNum(likeNum);

        } else if (action == 1) { // like
            if (!liked) {
                if (likeNum <= 0) {
                    likeNum = 1;
                } else {
                    likeNum = likeNum + 1;
                }
            }
            mAnswer.setLiked(true);
            mAnswer.setDissed(false);
            mAnswer.setLikeNum(likeNum);
        } else if (action == 2) {
            if (liked) {
                if (likeNum <= 0) {
                    likeNum = 0;
                } else {
                    likeNum = likeNum - 1;
                }
            }
            mAnswer.setLiked(false);
            mAnswer.setDissed(true);
            mAnswer.setLikeNum(likeNum);
        }
    }

    public void updateCommentNum(int cmntNum) {
        mAnswer.setCmntNum(cmntNum);
    }

    public int getCommentNum() {
        return mAnswer.getCmntNum() == null ? 0 : mAnswer.getCmntNum();
    }
}
