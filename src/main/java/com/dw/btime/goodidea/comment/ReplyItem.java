/*
 * Builds a display model for one reply to a comment from a Reply DTO, copying its ids, status,
 * time and names, and reducing its JSON content list to plain text. The constructor and update
 * follow the same path: copy each non-null field, look up the author in the idea manager's user
 * cache to build or refresh a LibUserItem, flatten the content, then fill in missing user names
 * from the cache. The LibUserItem later supplies the avatar and receives key changes.
 */
package com.dw.btime.goodidea.comment;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibUserItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class ReplyItem extends BaseItem {
    /**
     * Ids and status default to 0 and stay 0 when the matching Reply getter returns null, because
     * each copy is guarded by a null check.
     */
    public long commentId;
    public long uid;
    public long uidTo;
    public long replyTo;
    /**
     * Plain text flattened from the reply's content list; null until a non-empty content string
     * parses.
     */
    public String data;
    public Date createTime;
    public String userName;
    public String userToName;
    public LibUserItem libUserItem;
    public long replyId;
    public int status;
    public int libType;
    public int itemId;
    public String logTrackInfo;

    public ReplyItem(int itemType, Reply reply) {
        super(itemType);
        if(reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if(reply.getRid() != null) {
                replyId = reply.getRid();
            }
            // The key is derived after replyId is set, so a reply without a rid gets the key made
            // from 0.
            key = createKey(replyId);
            if(reply.getStatus() != null) {
                status = reply.getStatus();
            }

            if(reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if(reply.getUid() != null) {
                uid = reply.getUid();
            }
            if(reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            // Looks up the author by the uid just copied; when no user is found libUserItem stays
            // null and getAvatarItem returns null.
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itemType, user);
            }
            String dataStr = reply.getData();
            // Parses the content as a JSON array of ContentData and joins the data of every entry
            // whose type is set and is neither 1 nor 2. For entries typed 0 "Hi ", 1, and 0
            // "there", the result is "Hi there". On a parse failure the exception is printed and
            // data keeps its previous value.
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> datas = gson.fromJson(dataStr, type);
                    StringBuilder builder = new StringBuilder();
                    builder.append("");
                    for (int j = 0; datas != null && j < datas.size(); j++) {
                        ContentData cd = datas.get(j);
                        if (cd.getType() == null) {
                            continue;
                        }
                        if (cd.getType() == 1 || cd.getType() == 2) {
                            continue;
                        } else {
                            if (cd.getData() != null) {
                                builder.append(cd.getData());
                            }
                        }
                    }
                    data = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            // The name carried by the reply wins; the cached author's display name is used only
            // when the reply has none.
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            // The target's name is looked up by uidTo, which is 0 when the reply gave none.
            if (TextUtils.isEmpty(userToName)) {
                User toUser = BTEngine.singleton().getIdeaMgr().findUserData(uidTo);
                if (toUser != null) {
                    userToName = toUser.getDisplayName();
                }
            }
        }
    }

    /**
     * Refreshes an existing item in place from a newer Reply, with the same null-guarded copying
     * as the constructor.
     */
    public void update(Reply reply) {
        if(reply != null) {
            logTrackInfo = reply.getLogTrackInfo();
            if(reply.getRid() != null) {
                replyId = reply.getRid();
            }
            if(reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if(reply.getCid() != null) {
                commentId = reply.getCid();
            }
            if(reply.getUid() != null) {
                uid = reply.getUid();
            }
            if(reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            User user = BTEngine.singleton().getIdeaMgr().findUserData(uid);
            if (user != null) {
                // Reuses the existing user item when it belongs to the same uid so its state is
                // kept, and replaces it when the author changed; if no user is found the old item
                // stays.
                if (libUserItem != null && libUserItem.uid == uid) {
                    libUserItem.update(user);
                } else {
                    libUserItem = new LibUserItem(itemType, user);
                }
            }
            // Same flattening as the constructor: entries typed 1 or 2 or with no type are
            // dropped, and empty content leaves data unchanged.
            String dataStr = reply.getData();
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<List<ContentData>>() {
                    }.getType();
                    List<ContentData> datas = gson.fromJson(dataStr, type);
                    StringBuilder builder = new StringBuilder();
                    builder.append("");
                    for (int j = 0; datas != null && j < datas.size(); j++) {
                        ContentData cd = datas.get(j);
                        if (cd.getType() == null) {
                            continue;
                        }
                        if (cd.getType() == 1 || cd.getType() == 2) {
                            continue;
                        } else {
                            if (cd.getData() != null) {
                                builder.append(cd.getData());
                            }
                        }
                    }
                    data = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(userToName)) {
                User toUser = BTEngine.singleton().getIdeaMgr().findUserData(uidTo);
                if (toUser != null) {
                    userToName = toUser.getDisplayName();
                }
            }
        }
    }

    @Override
    public void updateKey(String orgKey) {
        super.updateKey(orgKey);
        if (libUserItem != null) {
            libUserItem.updateKey(orgKey);
        }
    }

    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
