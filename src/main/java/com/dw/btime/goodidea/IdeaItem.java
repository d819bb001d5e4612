/*
 * Wraps one question and its answers as a list item, turning raw JSON answer entries into
 * answer-plus-author pairs and image-request records for avatars. The constructor parses each
 * answer entry with Gson, looks up the author through the idea manager, and adds the parsed answer
 * and its FileItem at the same time, so both lists share one order. The question author's avatar
 * goes into a separate avatarItem tagged with a fixed index. AnswerWithUser flattens an answer's
 * JSON content list into one display string.
 */
package com.dw.btime.goodidea;

import android.text.TextUtils;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class IdeaItem extends BaseItem {

    /**
     * Index given to the question author's avatar request; 0x0FFF is 4095, so it stays apart from
     * answer indexes as long as the answer list is shorter than that.
     */
    public static final int QUESTION_USER_AVATAR_INDEX = 0x0FFF;
    /**
     * Stays null when the question has no answer entries, and is empty when entries exist but none
     * parse.
     */
    public List<AnswerWithUser> mAnswers;
    public Question mQuestion;
    public User mQuestionUser;
    public boolean isLast = false;
    /**
     * Stays 0 when the question or its id is null.
     */
    public long  qid;

    public IdeaItem(Question question, int puid) {
        super(puid);
        this.mQuestion = question;
        if (mQuestion != null && mQuestion.getQid() != null) {
            qid = mQuestion.getQid();
        }
        List<AnswerItem> items = question.getAnswerList();
        if (items != null && !items.isEmpty()) {
            mAnswers = new ArrayList<>();
            for (AnswerItem answerItem : items) {
                // Position in the raw answer list, counting entries that are skipped below, so the
                // FileItem indexes set here can have gaps (raw types [1, 3, 1] give indexes 0 and
                // 2).
                int index = items.indexOf(answerItem);
                // Only entries of type 1 are parsed as answers; other entries are ignored.
                if (answerItem.getType() != null
                        && answerItem.getType() == 1) {
                    // A parse or lookup failure is caught per entry, so only that answer is
                    // dropped and the loop goes on.
                    try {
                        Gson gson = GsonUtil.createGson();
                        Answer answer = gson.fromJson(answerItem.getData(),
                                Answer.class);
                        if (answer != null) {
                            // fileItemList is inherited and is created only once the first answer
                            // parses.
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            FileItem fileItem = new FileItem(puid, index, 2, key);

                            User userData = null;
                            Long auid = answer.getUid();
                            if (auid != null) {
                                // The author may not be found; the answer is still added, with a
                                // null user and no avatar source.
                                userData = BTEngine.singleton().getIdeaMgr().findUserData(auid);
                                if (userData != null) {
                                    String avatar = userData.getAvatar();
                                    if (!TextUtils.isEmpty(avatar)) {
                                        // An avatar containing "http" is treated as a URL; any
                                        // other non-empty value is stored as gsonData.
                                        if (avatar.contains("http")) {
                                            fileItem.url = avatar;
                                        } else {
                                            fileItem.gsonData = avatar;
                                        }
                                    }
                                }

                            }
                            AnswerWithUser answerWithUser = new AnswerWithUser(
                                    answer, userData);
                            // Both adds happen together, so position k in mAnswers matches
                            // position k in the entries this constructor adds to fileItemList.
                            mAnswers.add(answerWithUser);
                            fileItemList.add(fileItem);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // The question author's avatar gets its own FileItem flagged isAvatar; nothing is built
        // when the uid, the user or the avatar is missing.
        if (mQuestion.getUid() != null) {
            mQuestionUser = BTEngine.singleton().getIdeaMgr().findUserData(mQuestion.getUid());
            if (mQuestionUser != null) {
                String avatar = mQuestionUser.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(puid, QUESTION_USER_AVATAR_INDEX, 2, key);
                    avatarItem.isAvatar = true;
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
            }
        }

    }

    /**
     * One parsed answer, its author (possibly null), and its text content built once in the
     * constructor.
     */
    public static class AnswerWithUser {
        private Answer answer;
        private User userData;
        private String content = "";
        /**
         * Stays 0 when the answer has no aid.
         */
        private long aid;

        AnswerWithUser(Answer mAnswer, User userData) {
            this.answer = mAnswer;
            this.userData = userData;
            if (answer != null) {
                if (answer.getAid() != null) {
                    aid = answer.getAid();
                }
                // The answer's data is expected to be a JSON array of ContentData entries.
                String data = answer.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        List<ContentData> list = GsonUtil.createGson().
                                fromJson(data,
                                        new TypeToken<List<ContentData>>() {
                                        }.getType());
                        StringBuilder contentBuilder = new StringBuilder("");

                        // Entries of type 1 or 2, or with a null type or data, are skipped; the
                        // rest are concatenated with no separator, so [{3,"Hi
                        // "},{1,x},{3,"there"}] gives "Hi there".
                        for (int i = 0; list != null && i < list.size(); i++) {
                            ContentData content = list.get(i);
                            if (content.getType() != null) {
                                if (content.getType() != 1 && content.getType() != 2) {
                                    if (content.getData() != null) {
                                        contentBuilder.append(content.getData());
                                    }
                                }
                            }
                        }

                        this.content = contentBuilder.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        public Answer getAnswer() {
            return answer;
        }

        public void setAnswer(Answer mAnswer) {
            this.answer = mAnswer;
        }

        public User getUserData() {
            return userData;
        }

        public void setUserData(User userData) {
            this.userData = userData;
        }

        public String getAnswerContent() {
            return content;
        }

        public void setAnswerContent(String answerContent) {
            this.content = answerContent;
        }

        public long getAid() {
            return aid;
        }

        public void setAid(long aid) {
            this.aid = aid;
        }
    }
}
