/*
 * Model for one question entry. It copies qid, title and tracking info, and turns the first entry
 * of the answer list into a ParentingIdeaAnswerItem while keeping that answer's raw JSON in
 * mAnswer. update refreshes in place and reuses the existing answer item when the aid matches.
 * setZaned adjusts the answer item's like flag and count, then re-serializes mAnswer so the JSON
 * matches them.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.google.gson.Gson;

import java.util.List;

public class ParentingIdeaQuestionItem extends BaseItem {
    public long qid;
    public String title;
    public ParentingIdeaAnswerItem answerItem;
    /**
     * Raw JSON of the first answer, which the holder passes on as answerData. setZaned rewrites
     * it.
     */
    public String mAnswer;
    public String logTrackInfo;
    public boolean isLast = false;

    public ParentingIdeaQuestionItem(int type, Question question) {
        super(type);
        if (question != null) {
            logTrackInfo = question.getLogTrackInfo();
            if (question.getTitle() != null)
                title = question.getTitle();
            else
                title = "";
            if (question.getQid() != null)
                qid = question.getQid();
            else
                qid = 0;
            // Only the first entry of the answer list is used, and it is cast to AnswerItem.
            if (question.getAnswerList() != null && question.getAnswerList().size() > 0) {
                AnswerItem item = (AnswerItem) question.getAnswerList().get(0);
                if (item.getData() != null) {
                    Gson gson = GsonUtil.createGson();
                    Answer answer = null;
                    try {
                        answer = gson.fromJson(item.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the JSON does not parse, mAnswer and answerItem both stay null.
                    if (answer != null) {
                        mAnswer = item.getData();
                        answerItem = new ParentingIdeaAnswerItem(type, answer);
                    }
                }


            }
        }
    }

    /**
     * Requires a parseable mAnswer and a non-null answerItem. States 0 and 2 both unlike, state 1
     * likes, and any other value only re-serializes. The isLiked checks stop double counting: with
     * likeNum 5 and not liked, state 1 gives 6 and liked; a second state 1 leaves 6.
     */
    public void setZaned(int state) {
        String data = mAnswer;
        Answer answer = GsonUtil.createGson().fromJson(data, Answer.class);
        if (state == 0) {
            if (answerItem.isLiked) {
                answerItem.likeNum--;
                answerItem.isLiked = false;
            }
        } else if (state == 1) {
            if (!answerItem.isLiked) {
                answerItem.likeNum++;
                answerItem.isLiked = true;
            }
        } else if (state == 2) {
            if (answerItem.isLiked) {
                answerItem.likeNum--;
                answerItem.isLiked = false;
            }
        }
        // Writes the new values into the parsed Answer so the re-serialized mAnswer carries them.
        answer.setLiked(answerItem.isLiked);
        answer.setLikeNum(answerItem.likeNum);
        mAnswer = GsonUtil.createGson().toJson(answer);
    }

    public void update(Question question) {
        if (question != null) {
            logTrackInfo = question.getLogTrackInfo();
            if (question.getTitle() != null)
                title = question.getTitle();
            else
                title = "";

            if (question.getQid() != null)
                qid = question.getQid();
            else
                qid = 0;
            if (question.getAnswerList() != null&&question.getAnswerList().size()>0) {
                AnswerItem item = (AnswerItem) question.getAnswerList().get(0);
                if (item.getData() != null) {
                    Gson gson = GsonUtil.createGson();
                    Answer answer = null;
                    try {
                        answer = gson.fromJson(item.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null) {
                        mAnswer = item.getData();
                        // The existing item is reused only when the new aid equals its aid, which
                        // keeps its key and avatar. Otherwise a fresh item with a new key replaces
                        // it.
                        if (answerItem != null && answer.getAid() != null && answer.getAid().equals(answerItem.aid)) {
                            answerItem.update(itemType, answer);
                        } else {
                            answerItem = new ParentingIdeaAnswerItem(itemType, answer);
                        }
                    }

               }
            } else {
                // An empty or missing answer list drops answerItem, but mAnswer keeps its previous
                // JSON.
                answerItem = null;
            }

        }
    }
    /**
     * With an answer present, the file list comes only from the answer item, which holds the
     * author avatar. Otherwise the base list is returned.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> statFileList = null;
        if (answerItem != null) {
            return answerItem.getAllFileList();
        } else {
            statFileList = super.getAllFileList();
        }
        return statFileList;
    }

}
