/*
 * Turns a Question from the server into the list model that IdeaItemHolder binds. The constructor
 * and update copy the title, ids and baby data and parse only the first answer's JSON into an
 * IdeaAnswerItem. When loadUser is set, they also look up the asker through the idea manager to
 * fill name, level and an avatar FileItem. getAllFileList gives the image loader the avatar
 * followed by the answer's files. removeAnswer resets the item to the state where an answer is
 * requested.
 */
package com.dw.btime.goodidea;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;

import java.util.Date;
import java.util.List;

public class IdeaQuestionItem extends BaseItem {
    public boolean needAskButton = false;
    public boolean needAnswer;
    public String title;
    public long answerNum;
    public long qid;
    public String mAnswer;
    public String cardTrackInfo;
    public IdeaAnswerItem answerItem;
    public long aid;
    public Date mBabyBirthday;
    public int mBabyType;
    public boolean needShowAnswerContent = true;
    public boolean needBottomLine = false;
    public long qUid;
    public Date mCreateTime;
    public String userName;
    public long userLevel = 0;
    public String gender;
    public String logTrackInfo;
    public int mUserBabyType;
    public Date mUserBabyBirthday;
    public int answerLocalStatus;
    /**
     * Fixed at construction; update reads it to decide whether to look up the user again.
     */
    private boolean loadUser;
    public Question mQuestion;
    public boolean isInited = false;
    public boolean canFullText = false;
    public int singleLineHeight;

    //构造器: 将Question转化为IdeaQuestionItem
    public IdeaQuestionItem(int type, Question question, boolean loadUser) {
        super(type);
        mQuestion = question;
        this.loadUser = loadUser;
        if (question != null) {
            mCreateTime = question.getCreateTime();
            logTrackInfo = question.getLogTrackInfo();
            // A null title becomes an empty string and a null qid becomes 0, so the holder never
            // receives null for them.
            title = question.getTitle() == null ? "" : question.getTitle();
            qid = question.getQid() == null ? 0 : question.getQid();
            answerNum = question.getAnswerNum() == null ? 0 : question.getAnswerNum();
            if (question.getNeedAnswer() != null) {
                // A needAnswer value of 0 means an answer should be requested: 0 gives true, any
                // other value gives false, and a missing value also gives false.
                needAnswer = question.getNeedAnswer() == 0;
            } else {
                needAnswer = false;
            }
            if (question.getAnswerList() != null && question.getAnswerList().size() > 0) {
                // Only the first answer is used. Its data is JSON; if parsing throws, the
                // exception is printed and the answer fields stay unset.
                AnswerItem item = question.getAnswerList().get(0);
                if (item.getData() != null) {
                    Answer answer = null;
                    try {
                        answer = GsonUtil.createGson().fromJson(item.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null) {
                        // The raw JSON is kept as mAnswer, which the holder passes on when opening
                        // question detail.
                        mAnswer = item.getData();
                        answerItem = new IdeaAnswerItem(type, answer);
                        aid = answerItem.aid;
                        answerLocalStatus = answer.getLocal() == null ? 0 : answer.getLocal();
                    }
                }
            }
            mBabyBirthday = question.getBabyBirthday();
            if (question.getBabyType() != null) {
                mBabyType = question.getBabyType();
            }
            if (loadUser && question.getUid() != null) {
                long quid = question.getUid();
                qUid = quid;
                User user = BTEngine.singleton().getIdeaMgr().findUserData(quid);
                if (user != null) {
                    userName = user.getDisplayName();
                    gender = user.getGender();
                    if (user.getLevel() != null) {
                        userLevel = user.getLevel();
                    }
                    mUserBabyBirthday = user.getBabyBirth();
                    if (user.getBabyType() != null) {
                        mUserBabyType = user.getBabyType();
                    }
                    String url = user.getAvatar();
                    // An avatar value containing "http" is stored as a URL; anything else is
                    // stored as gsonData.
                    if (url != null && !TextUtils.isEmpty(url)) {
                        avatarItem = new FileItem(type, 170 , 2, key);
                        if (url.contains("http")) {
                            avatarItem.url = url;
                        } else {
                            avatarItem.gsonData = url;
                        }
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    public IdeaQuestionItem(int itemType, Question question) {
        this(itemType, question, false);
    }


    /**
     * Refreshes the item in place; a null question only replaces mQuestion. Unlike the
     * constructor, it leaves needAnswer, answerNum and mCreateTime unchanged.
     */
    public void update(Question question) {
        mQuestion = question;
        if (question == null) {
            return;
        }
        logTrackInfo = question.getLogTrackInfo();
        if (question.getTitle() != null) {
            title = question.getTitle();
        } else {
            title = "";
        }
        if (question.getQid() != null) {
            qid = question.getQid();
        } else {
            qid = 0;
        }
        mBabyBirthday = question.getBabyBirthday();
        if (question.getBabyType() != null) {
            mBabyType = question.getBabyType();
        }
        if (question.getAnswerList() != null && question.getAnswerList().size() > 0) {
            AnswerItem item = question.getAnswerList().get(0);
            if (item.getData() != null) {
                Answer answer = null;
                try {
                    answer = GsonUtil.createGson().fromJson(item.getData(), Answer.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (answer != null) {
                    // The existing answerItem is updated in place only when its aid equals the new
                    // answer's aid; a missing or different aid builds a fresh item. Example: old
                    // aid 10 and new aid 10 update, new aid 11 replaces.
                    if (answerItem == null || answer.getAid() == null || !answer.getAid().equals(answerItem.aid)) {
                        answerItem = new IdeaAnswerItem(itemType, answer);
                    } else {
                        answerItem.update(itemType, answer);
                    }
                    mAnswer = item.getData();
                    aid = answerItem.aid;
                    answerLocalStatus = answer.getLocal() == null ? 0 : answer.getLocal();
                }
            }
        } else {
            aid = 0;
            answerItem = null;
        }
        // Cleared first so that a user without an avatar does not keep the one from the last
        // update.
        avatarItem = null;
        if (loadUser && question.getUid() != null) {
            long quid = question.getUid();
            qUid = quid;
            User user = BTEngine.singleton().getIdeaMgr().findUserData(quid);
            if (user != null) {
                userName = user.getDisplayName();
                gender = user.getGender();
                if (user.getLevel() != null) {
                    userLevel = user.getLevel();
                }
                mUserBabyBirthday = user.getBabyBirth();
                if (user.getBabyType() != null) {
                    mUserBabyType = user.getBabyType();
                }
                String url = user.getAvatar();
                if (url != null && !TextUtils.isEmpty(url)) {
                    avatarItem = new FileItem(itemType, 170 , 2, key);
                    if (url.contains("http")) {
                        avatarItem.url = url;
                    } else {
                        avatarItem.gsonData = url;
                    }
                    avatarItem.isAvatar = true;
                }
            }
        }
    }

    /**
     * The avatar is inserted at index 0 of the answer's list, ahead of the answer images. With no
     * answer item, the base class decides the list.
     */
    @Override
    public List<FileItem> getAllFileList() {
        if (answerItem != null) {
            List<FileItem> fileItemList = answerItem.getAllFileList();
            if (fileItemList != null && avatarItem != null) {
                fileItemList.add(0, avatarItem);
            }
            return fileItemList;
        }
        return super.getAllFileList();
    }

    /**
     * needAnswer true makes the holder show the add-answer entry and hide the answer area; aid 0
     * and a null mAnswer mark the item as having no answer.
     */
    public void removeAnswer() {
        answerItem = null;
        needShowAnswerContent = false;
        aid = 0;
        needAnswer = true;
        mAnswer = null;
        avatarItem = null;
    }

}
