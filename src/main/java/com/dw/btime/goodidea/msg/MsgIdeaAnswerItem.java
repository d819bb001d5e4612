/*
 * Builds a display item for an idea-answer message from a MsgIdeaAnswer. It takes the question's
 * id, title and joined text, the answer's id, time, status, baby data and images, and the
 * answering user's name, level, baby data and avatar from the community user cache. The
 * constructor and update run the same parsing. update first empties fileItemList and answerPhoto
 * so an existing item can be refilled, and clears the main fields when given null. In both, answer
 * entries of type 1 become image FileItems, type 2 entries are skipped, and the text of other
 * entries is joined with a blank line between pieces. getAllFileList adds answerPhoto and
 * questionPhoto to the list from the base class.
 */
package com.dw.btime.goodidea.msg;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaAnswerItem extends BaseItem {

    //提问
    public long qid;
    /**
     * Added to getAllFileList when non-null.
     */
    public FileItem questionPhoto;
    public String questionTitle = "";
    public String questionDes = "";


    //回答
    public long aid;
    public long answerUserId;
    public String answerUserName;
    /**
     * Stays -1 when the user is not in the cache or has no level.
     */
    public long answerLevel = -1;
    /**
     * mUserBabyType comes from the cached user and mAnswerBabyType from the answer; both stay 0
     * when absent.
     */
    public int mUserBabyType = 0;
    public int mAnswerBabyType = 0;
    public Date mAnswerBabyBirthday;
    public Date mUserBabyBirthday;
    public String answerContent;
    public Date createTime;
    /**
     * The first type-1 image of the answer; the same object is also in fileItemList.
     */
    public FileItem answerPhoto;
    public String logTrackInfo;

    /**
     * Set from idxInActivity.
     */
    public long nid;
    public boolean first = false;

    /**
     * Keeps its previous value when the answer carries no status.
     */
    public int status;


    public MsgIdeaAnswerItem(MsgIdeaAnswer msgAnswer, int type, long idxInActivity) {
        super(type);
        this.nid = idxInActivity;
        if (msgAnswer != null) {
            // Ensures the image list exists before answer images are appended to it below.
            if (this.fileItemList == null)
                this.fileItemList = new ArrayList<>();
            Question question = msgAnswer.getQuestion();
            Answer answer = msgAnswer.getAnswer();
            if (question != null) {
                this.qid = question.getQid() == null ? 0 : question.getQid();
                // Can set the title to null, replacing the "" default.
                this.questionTitle = question.getTitle();
                if (question.getContentDatas() != null) {
                    // If an exception is thrown, such as a null element in the list failing at
                    // getType, it is printed and swallowed, and questionDes keeps its earlier
                    // value.
                    try {
                        List<ContentData> contentDatas = question.getContentDatas();
                        StringBuilder stringBuffer = new StringBuilder("");
                        // theFirst flips only after a non-null piece is written, so "\n\n" goes
                        // before every later piece. For example, text entries "A", null, "B" give
                        // "A\n\nB".
                        boolean theFirst = true;
                        for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                            ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                // For the question, entries of type 1 and type 2 are both left
                                // out, as are entries with a null type.
                                if (data.getType() != 1 && data.getType() != 2) {
                                    if (theFirst) {
                                        if (data.getData() != null) {
                                            stringBuffer.append(data.getData());
                                            theFirst = false;
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            stringBuffer.append("\n\n");
                                            stringBuffer.append(data.getData());
                                        }
                                    }
                                }
                            }
                        }
                        questionDes = stringBuffer.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (answer != null) {
                this.aid = answer.getAid() == null ? 0 : answer.getAid();
                this.createTime = answer.getCreateTime();
                this.mAnswerBabyBirthday = answer.getBabyBirthday();
                if (answer.getStatus() != null) {
                    this.status = answer.getStatus();
                }
                if (answer.getBabyType() != null)
                    mAnswerBabyType = answer.getBabyType().intValue();
                if (answer.getUid() != null) {
                    this.answerUserId = answer.getUid();
                    // The user comes only from the local cache. If the user is not cached, the
                    // name, avatar, level and user baby fields keep their defaults.
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(this.answerUserId);
                    if (user != null) {
                        this.mUserBabyBirthday = user.getBabyBirth();
                        if (user.getBabyType() != null) {
                            mUserBabyType = user.getBabyType();
                        }
                        if (user.getLevel() != null) {
                            answerLevel = user.getLevel();
                        }
                        this.answerUserName = user.getDisplayName();
                        // A new avatar item is made even when the user has no avatar; isAvatar is
                        // set only when one exists.
                        this.avatarItem = new FileItem(type, 170, 2, key);
                        String avatar = user.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            // A string containing "http" is treated as a URL; any other string is
                            // stored as gsonData.
                            if (avatar.contains("http")) {
                                this.avatarItem.url = avatar;
                            } else {
                                this.avatarItem.gsonData = avatar;
                            }
                            this.avatarItem.isAvatar = true;
                        }
                    }
                }
                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder stringBuffer = new StringBuilder("");
                        boolean theFirst = true;
                        for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                            ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                if (data.getType() == 1) {
                                    // An empty value still yields a FileItem with neither url nor
                                    // gsonData, and it is added to the list.
                                    FileItem fileItem = new FileItem(type, 0, 2, key);
                                    String url = data.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    this.fileItemList.add(fileItem);
                                    // Only the first image becomes answerPhoto; later images go
                                    // only into fileItemList.
                                    if (answerPhoto == null)
                                        answerPhoto = fileItem;
                                } else if (data.getType() != 2) {
                                    if (theFirst) {
                                        if (data.getData() != null) {
                                            stringBuffer.append(data.getData());
                                            theFirst = false;
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            stringBuffer.append("\n\n");
                                            stringBuffer.append(data.getData());
                                        }
                                    }
                                }
                            }

                        }
                        answerContent = stringBuffer.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Refills an existing item from a new message. It builds FileItems with this.itemType because
     * no type parameter is passed.
     */
    public void update(MsgIdeaAnswer msgAnswer) {
        // Emptying the list and answerPhoto first keeps images from the old message from staying
        // next to the new ones.
        if (this.fileItemList != null) {
            this.fileItemList.clear();
        } else {
            this.fileItemList = new ArrayList<>();
        }
        answerPhoto = null;
        if (msgAnswer != null) {
            Question question = msgAnswer.getQuestion();
            Answer answer = msgAnswer.getAnswer();
            if (question != null) {
                this.qid = question.getQid() == null ? 0 : question.getQid();
                this.questionTitle = question.getTitle();
                if (question.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = question.getContentDatas();
                        StringBuilder stringBuffer = new StringBuilder("");
                        boolean theFirst = true;
                        for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                            ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                if (data.getType() != 1 && data.getType() != 2) {
                                    if (theFirst) {
                                        if (data.getData() != null) {
                                            stringBuffer.append(data.getData());
                                            theFirst = false;
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            stringBuffer.append("\n\n");
                                            stringBuffer.append(data.getData());
                                        }
                                    }
                                }
                            }
                        }
                        questionDes = stringBuffer.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The same answer parsing as the constructor.
            if (answer != null) {
                if (answer.getStatus() != null) {
                    this.status = answer.getStatus();
                }
                this.aid = answer.getAid() == null ? 0 : answer.getAid();
                this.createTime = answer.getCreateTime();
                this.mAnswerBabyBirthday = answer.getBabyBirthday();
                if (answer.getBabyType() != null) {
                    mAnswerBabyType = answer.getBabyType();
                }
                if (answer.getUid() != null) {
                    this.answerUserId = answer.getUid();
                    User user = BTEngine.singleton().getCommunityMgr().getUserInCache(this.answerUserId);
                    if (user != null) {
                        if (user.getLevel() != null) {
                            answerLevel = user.getLevel();
                        }
                        this.answerUserName = user.getDisplayName();
                        this.mUserBabyBirthday = user.getBabyBirth();
                        if (user.getBabyType() != null) {
                            mUserBabyType = user.getBabyType();
                        }
                        this.avatarItem = new FileItem(this.itemType, 170, 2, key);
                        String avatar = user.getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            if (avatar.contains("http")) {
                                this.avatarItem.url = avatar;
                            } else {
                                this.avatarItem.gsonData = avatar;
                            }
                            this.avatarItem.isAvatar = true;
                        }
                    }
                }
                if (answer.getContentDatas() != null) {
                    try {
                        List<ContentData> contentDatas = answer.getContentDatas();
                        StringBuilder stringBuffer = new StringBuilder("");
                        boolean theFirst = true;
                        for (int i = 0; contentDatas != null && i < contentDatas.size(); i++) {
                            ContentData data = contentDatas.get(i);
                            if (data.getType() != null) {
                                if (data.getType() == 1) {
                                    FileItem fileItem = new FileItem(this.itemType, 0, 2, key);
                                    String url = data.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        if (url.contains("http")) {
                                            fileItem.url = url;
                                        } else {
                                            fileItem.gsonData = url;
                                        }
                                    }
                                    fileItemList.add(fileItem);
                                    if (answerPhoto == null)
                                        answerPhoto = fileItem;
                                } else if (data.getType() != 2) {
                                    if (theFirst) {
                                        if (data.getData() != null) {
                                            stringBuffer.append(data.getData());
                                            theFirst = false;
                                        }
                                    } else {
                                        if (data.getData() != null) {
                                            stringBuffer.append("\n\n");
                                            stringBuffer.append(data.getData());
                                        }
                                    }
                                }
                            }
                        }

                        answerContent = stringBuffer.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            qid = 0;
            questionTitle = "";
            questionDes = "";

            aid = 0;
            answerUserName = "";
            answerContent = "";
            createTime = null;
            mAnswerBabyBirthday = null;
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = super.getAllFileList();
        if (answerPhoto != null)
            list.add(answerPhoto);
        if (questionPhoto != null)
            list.add(questionPhoto);
        return list;
    }

}
