package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserMessage;
import com.bravero.webser.im.api.IMUserMessageListRes;
import com.bravero.webser.im.api.IMUserRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMUserDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class UserMsgRunnable extends BaseMsgRunnable {
    private long userId;

    public UserMsgRunnable(Context context, int processType, long userId, long lastTime, MsgHandlingCenterListener listener) {
        super(context, processType, lastTime, listener);
        this.userId = userId;
    }

    public UserMsgRunnable(Context context, int processType, MqttMessage message, MsgHandlingCenterListener listener) {
        super(context, processType, message, listener);
    }

    @Override
    public void run() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (topic == 5) {
            List<IMUserMessage> msgList;
            List<IMUserMessageV1> imMsgList;
            boolean isStart = true;
            IMUser imUser = null;

            long lastTime = this.lastTime;
            int msgCnt = 0;
            do{
                IMUserMessageListRes msgListRes = imMgr.requestUnReadUserMsgSync(
                        userId, lastTime, isStart);

                msgList = null;
                if (msgListRes != null) {
                    imUser = msgListRes.getImUser();
                    if (imUser != null) {
                        saveIMUser(imUser);
                        if (msgListRes.getProcess() != null) {
                            imMgr.setIMDisturb(0, userId, msgListRes.getProcess());
                        }
                        isStart = false;
                    } else {
                        imUser = loadIMUser(userId);
                    }
                    msgList = msgListRes.getList();
                }
                msgCnt = msgList == null ? 0 : msgList.size();
                if (msgCnt > 0) {
                    IMUserMessage unreadMsg = msgList.get(msgList.size() - 1);
                    if (unreadMsg != null) {
                        lastTime = System.currentTimeMillis();
                        Long creDate = unreadMsg.getCreationDate();
                        if(creDate != null) {
                            lastTime = unreadMsg.getCreationDate();
                        }
                        if (unreadMsg.getFromUser() != null) {
                            imMgr.setLastReceivedMsgTime( 0, unreadMsg.getFromUser(), lastTime, true);
                        }
                    }
                    filterMessages(msgList);
                    int unreadCount = countUnreadMessages(msgList);
                    if (unreadCount > 0) {
                        imMgr.addIMUnReadCount(0, userId, unreadCount);
                    }
                    String localkey = IMUtils.createMsgKey(userId, BTEngine.singleton().getUserMgr().getUID());
                    IMUserMessageV1 lastMsg = IMUserMsgV1Dao.Instance().queryLastWithTime(localkey);
                    long lastDate = lastMsg != null ? lastMsg.getCreateDate():0;
                    imMsgList = convertMessages(msgList, lastDate);
                    if (imMsgList != null && !imMsgList.isEmpty()) {
                        List<IMUserMessageV1> insertMessages = new ArrayList<>();
                        List<IMUserMessageV1> filterMessages = processRevokedMessages(imMsgList, imUser, insertMessages);
                        if (filterMessages != null && !filterMessages.isEmpty())
                            postUnreadMessages(0, filterMessages);
                        if (!insertMessages.isEmpty()) {
                            IMUserMsgV1Dao.Instance().insertList(insertMessages);
                        }
                    }
                    IMUserMessageV1 lastMessage = IMUserMsgV1Dao.Instance().queryLastReceived(IMUtils.createMsgKey(BTEngine.singleton().getUserMgr().getUID(), userId));
                    if (lastMessage != null) {
                        imMgr.sendReadUserMsg(lastMessage);
                    }
                }
            }while(msgCnt >= 100 );
            if (imUser == null) {
                imUser = loadIMUser(userId);
            }
            saveIMRecord(imUser);
            notifyUnreadMsgGetted(0, userId);
            imMgr.postRecordStatusNotification(true);
        } else if (topic == 3) {
            if (message == null) {
                return;
            }
            Message.BaseUserMessage userMessage = null;
            Message.BaseUserMessage partialMessage = null;
            byte[] data = message.getPayload();
            boolean isNoVibration = false;
            int type = -1;
            if (data != null) {
                try {
                    userMessage = Message.BaseUserMessage.parseFrom(data);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    partialMessage = recoverPartialMessage(e);
                    if (partialMessage != null) {
                        int post = partialMessage.getPostProc();
                        if (IMUtils.isSupportPostProc(post)) {
                            if (post != 0) {
                                if (post == 1) {
                                    isNoVibration = true;
                                }
                                type = extractPostProc(partialMessage);
                                if (type >= 0) {
                                    userMessage = partialMessage;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userMessage == null) {
                    if (partialMessage != null) {
                        imMgr.sendReadUserMsgImmediately(partialMessage.getFromUserId(), partialMessage.getCreateDate());
                    }
                    return;
                }
                if (userMessage.hasType()) {
                    type = userMessage.getType() == null ? -1 : userMessage.getType().getNumber();
                }
                if (type != 15) {
                    long msgId = IMUserMsgV1Dao.Instance().queryId(IMUtils.createMsgKey(userMessage.getFromUserId(), BTEngine.singleton().getUserMgr().getUID()), userMessage.getMessageId());
                    if (msgId > 0)
                        return;
                }
                userId = userMessage.getFromUserId();
                boolean sender = userId == BTEngine.singleton().getUserMgr().getUID();
                IMUserMessageV1 msg = null;
                if (partialMessage != null) {
                    msg = new IMUserMessageV1(sender ? 0 : 1, 2, type, userMessage);
                } else {
                    msg = new IMUserMessageV1(sender ? 0 : 1, 2, userMessage);
                }
                if (msg.getType() == 12) {
                    msg.setContent(context.getResources().getString(R.string.str_im_not_contact));
                    if (!TextUtils.isEmpty(userMessage.getContent())) {
                        long notFriendId = 0;
                        try {
                            notFriendId = Long.parseLong(userMessage.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IMUserMessageV1 notMsg = IMUserMsgV1Dao.Instance().query(notFriendId);
                        if (notMsg != null) {
                            notMsg.setSendStatus(3);
                            int localId = BTEngine.singleton().getImMgr().generateLocalId(0);
                            notMsg.setLocalId(localId);
                            notMsg.setMsgId(localId);
                            imMgr.postMsgNotInContactNotification(3, localId, notFriendId);
                            IMUserMsgV1Dao.Instance().delete(notFriendId);
                            IMUserMsgV1Dao.Instance().insert(notMsg);
                        }
                    }
                } else if (msg.getType() == 15) {
                    String notFriendId = msg.getContent();
                    if (!TextUtils.isEmpty(notFriendId)) {
                        long msgId = Long.valueOf(notFriendId);
                        IMUserMessageV1 originMsg = IMUserMsgV1Dao.Instance().query(msgId);
                        if (originMsg != null) {
                            msg.setToUid(originMsg.getToUid());
                            String revokeContent = buildRevokeText(originMsg);
                            if (!TextUtils.isEmpty(revokeContent)) {
                                originMsg.setContent(revokeContent);
                            }
                            originMsg.setType(15);
                            IMUserMsgV1Dao.Instance().updateByMsgId(originMsg);
                            if (imMgr.getIMUnReadCount(0, sender ? msg.getToUid() : msg.getFromUid()) > 0 
                                && hasUnreadBefore(sender ? msg.getToUid() : msg.getFromUid(), originMsg)) {
                                imMgr.minusIMUnReadCount(0, sender ? msg.getToUid() : msg.getFromUid(), 1);
                                imMgr.postRedCountUpdateNotification();
                            }
                        }
                    }
                } else if (msg.getType() == 17) {
                    msg.setContent(context.getResources().getString(R.string.str_im_limit_acess));
                    if (!TextUtils.isEmpty(userMessage.getContent())) {
                        long noAccessId = 0;
                        try {
                            noAccessId = Long.parseLong(userMessage.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IMUserMessageV1 noMsg = IMUserMsgV1Dao.Instance().query(noAccessId);
                        if (noMsg != null) {
                            noMsg.setSendStatus(3);
                            noMsg.setMsgId(noMsg.getLocalId());
                            imMgr.postMsgStatusNotification(3, noMsg.getLocalId(), noAccessId, true, true);
                            IMUserMsgV1Dao.Instance().updateByMsgId(noAccessId, noMsg);
                        }
                    }
                } else if (type != 25) {
                    if (!isNoVibration) {
                        imMgr.addIMUnReadCount(0, msg.getFromUid(), 1);
                        imMgr.postRedCountUpdateNotification();
                        IMUtils.showIMLocalNotification(context, msg, false);
                    }
                }
                if (msg.getType() != 15) {
                    IMUserMsgV1Dao.Instance().insert(msg);
                }
                long id = 0;
                if (msg.getSend() == 1) {
                    id = msg.getFromUid();
                } else {
                    id = msg.getToUid();
                }
                IMUser imUser = imMgr.getIMUserById(id);
                if (imUser == null) {
                    imUser = loadIMUser(id);
                }

                saveIMRecord(imUser);
                if (!sender) {
                    imMgr.setLastReceivedMsgTime(0, msg.getFromUid(), msg.getCreateDate(), false);
                    imMgr.sendUserMsgReadForDelay(msg.getFromUid());
                }
                if (msg.getType() == 15) {
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        IMUserMessageV1 originMsg = IMUserMsgV1Dao.Instance().query(Long.valueOf(msg.getContent()));
                        if (originMsg != null) {
                            imMgr.postMsgRevokeNotification( 0, originMsg);
                        }
                    }
                } else {
                    imMgr.postMsgUpdateNotification(0, msg);
                }
                imMgr.postRecordStatusNotification(true);
            }
        }
    }

    private String buildRevokeText(IMUserMessageV1 originMsg) {
        if (originMsg == null) {
            return null;
        }
        String revokeContent = "";
        if (originMsg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            revokeContent = context.getResources().getString(R.string.str_im_room_invite5)
                    + context.getResources().getString(R.string.str_im_revoke_msg);
        } else {
            String fromUser = "";
            IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(originMsg.getFromUid());
            if (imUser != null) {
                if (!TextUtils.isEmpty(imUser.getNickname())) {
                    fromUser = imUser.getNickname();
                } else if (!TextUtils.isEmpty(imUser.getScreenName())) {
                    fromUser = imUser.getScreenName();
                }
                if (!TextUtils.isEmpty(fromUser)) {
                    revokeContent = fromUser + " " + context.getResources().getString(R.string.str_im_revoke_msg);
                }
            }
        }
        return revokeContent;
    }
    
    private IMUser loadIMUser(long id) {
        IMUser imUser = IMUserDao.Instance().query(id);
        if (imUser == null) {
            IMUserRes imUserRes = BTEngine.singleton().getImMgr().requestIMUserSync(id);
            if (imUserRes != null) {
                imUser = imUserRes.getUser();
                saveIMUser(imUser);
            }
        }
        return imUser;
    }

    private void saveIMUser(IMUser user){
        if (user == null) {
            return;
        }
        if (IMUserDao.Instance().update(user) <= 0) {
            IMUserDao.Instance().insert(user);
       }
       ImMgr imMgr = BTEngine.singleton().getImMgr();
       imMgr.addIMUser(user);
        int process = user.getProcess() == null ? 0 : user.getProcess().intValue();
        imMgr.setIMDisturb(0, userId, process);
    }
    
    private void saveIMRecord(IMUser imUser) {
        if (imUser == null || imUser.getUid() == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long userId = imUser.getUid();
        IMRecordV1 imRecord = generateIMRecord(context, imUser);
        if (imRecord != null) {
            imMgr.getRecordList();
            boolean hasRd = imMgr.hasRecordByUid(userId);
            if (hasRd) {
                IMRecordV1Dao.Instance().update(imRecord);
                imMgr.updateRecordCache(imRecord);
            } else {
                IMRecordV1Dao.Instance().insert(imRecord);
                imMgr.addRecord2Cache(imRecord);
            }
        }
    }

    private void filterMessages(List<IMUserMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        for (int i = msgList.size() - 1; i >=0; i--) {
            IMUserMessage imUserMessage = msgList.get(i);
            boolean remove = false;
            if (imUserMessage == null) {
                remove = true;
            } else {
                if (imUserMessage.getFromUser() != null
                        && imUserMessage.getFromUser() == BTEngine.singleton().getUserMgr().getUID()) {
                    remove = true;
                } else if (imUserMessage.getMid() != null
                        && hasLocalMessage(imUserMessage.getMid())) {
                    remove = true;
                } else if (IMUtils.needDropMessage(imUserMessage)) {
                    remove = true;
                }
            }
            if (remove) {
                msgList.remove(i);
            }
        }
    }
    
    private boolean hasLocalMessage(long msgId) {
        IMUserMessageV1 msg = IMUserMsgV1Dao.Instance().query(msgId);
        return msg != null;
    }
    
    private List<IMUserMessageV1> convertMessages(List<IMUserMessage> imUserMessages, long createDate) {
        List<IMUserMessageV1> msgList = null;
        if (imUserMessages != null && !imUserMessages.isEmpty()) {
            IMUserMessageV1 localMsg = null;
            for (int i = 0; i < imUserMessages.size(); i ++) {
                IMUserMessage iuMsg = imUserMessages.get(i);
                if (iuMsg != null) {
                    long creDate = System.currentTimeMillis();
                    if (iuMsg.getCreationDate() != null) {
                        creDate = iuMsg.getCreationDate();
                    }
                    // The time is shown only when at least five minutes passed since the last shown time
                    int isShowTime;
                    if (creDate - createDate >= 5 * 60 * 1000) {
                        isShowTime = 1;
                        createDate = creDate;
                    } else {
                        isShowTime = 0;
                    }
                    localMsg = new IMUserMessageV1(1, 2, iuMsg, isShowTime);
                    if (msgList == null) {
                        msgList = new ArrayList<IMUserMessageV1>();
                    }
                    msgList.add(localMsg);
                }
            }
        }
        return msgList;
    }
    
    private void postUnreadMessages(int type, List<IMUserMessageV1> msgList) {
        android.os.Message msg = android.os.Message.obtain();
        msg.obj = msgList;
        msg.arg1 = type;
        BTEngine.singleton().getMessageLooper().sendMessage("im_unread_msg_list_arrived", msg);
    }

    public static IMRecordV1 generateIMRecord(Context context, IMUser imUser) {
        if(imUser == null || imUser.getUid() == null)
            return null;
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRecordV1 imRecord = new IMRecordV1();
        imRecord.type = 0;
        imRecord.toUid = imUser.getUid();
        if (!TextUtils.isEmpty(imUser.getAvatar())) {
            imRecord.avatar = imUser.getAvatar();
        }
        if (!TextUtils.isEmpty(imUser.getScreenName())) {
            imRecord.title = imUser.getScreenName();
        }
        IMUserMessageV1 msg = imMgr.getLastMsgByToUid(
                BTEngine.singleton().getUserMgr().getUID(), imRecord.toUid);
        if (msg != null) {
            imRecord.contentType = msg.getType();
            imRecord.updateTime = msg.getCreateDate();
            imRecord.status = msg.getSendStatus();
            updateRecordDes(context, imRecord, msg);
        }
        return imRecord;
    }
    
    private int countUnreadMessages(List<IMUserMessage> imMsgList) {
        int count = 0;
        if (imMsgList == null || imMsgList.isEmpty()) {
            return 0;
        }
        count = imMsgList.size();
        boolean isRead;
        IMUserMessage message;
        for (int i = 0; i < imMsgList.size(); i++) {
            isRead = false;
            message = imMsgList.get(i);
            if (message != null) {
                if (isMessageRead(message)) {
                    isRead = true;
                } else if (message.getType() != null &&  isTips(message.getType())) {
                    isRead = true;
                } else if (message.getPostProc() != null && IMUtils.isTipPostProc(message.getPostProc())) {
                    isRead = true;
                }
            } else {
                isRead = true;
            }
            if (isRead)
                count--;
        }
        return count;
    }
    
    private boolean isMessageRead(IMUserMessage imUserMessage) {
        return imUserMessage != null && imUserMessage.getStatus() != null && imUserMessage.getStatus().intValue() == 1;
    }

    private List<IMUserMessageV1> processRevokedMessages(List<IMUserMessageV1> imMsgList, IMUser imUser, List<IMUserMessageV1> insertMessages) {
        if (imMsgList == null || imMsgList.isEmpty() || imUser == null) {
            return null;
        }
        List<IMUserMessageV1> filteredList = null;
        for (int i = 0; i < imMsgList.size(); i++) {
            IMUserMessageV1 msg = imMsgList.get(i);
            if (msg != null) {
                if (msg.getType() == 15) {
                    String msgIdStr = msg.getContent();
                    if (!TextUtils.isEmpty(msgIdStr)) {
                        long msgId = Long.valueOf(msgIdStr);
                        boolean hasFound = false;
                        if (filteredList != null && !filteredList.isEmpty()) {
                            for (int j = 0; j < filteredList.size(); j ++) {
                                IMUserMessageV1 tempMsg = filteredList.get(j);
                                if (tempMsg != null && tempMsg.getMsgId() == msgId) {
                                    tempMsg.setMsgId(msg.getMsgId());
                                    tempMsg.setType(15);
                                    if (!TextUtils.isEmpty(imUser.getScreenName())) {
                                        tempMsg.setContent(imUser.getScreenName() + " " + context.getResources().getString(R.string.str_im_revoke_msg));
                                    }
                                    hasFound = true;
                                    break;
                                }
                            }
                        }
                        if (!hasFound) {
                            IMUserMessageV1 originMsg = IMUserMsgV1Dao.Instance().query(msgId);
                            if (originMsg != null && originMsg.getType() != 15) {
                                originMsg.setType(15);
                                if (!TextUtils.isEmpty(imUser.getScreenName())) {
                                    originMsg.setContent(imUser.getScreenName() + " " + context.getResources().getString(R.string.str_im_revoke_msg));
                                }
                                IMUserMsgV1Dao.Instance().updateByMsgId(originMsg);
                                if (filteredList == null) {
                                    filteredList = new ArrayList<>();
                                }
                                filteredList.add(originMsg);
                                if (BTEngine.singleton().getImMgr().getIMUnReadCount(0, originMsg.getFromUid()) > 0 
                                                && hasUnreadBefore(originMsg.getFromUid(), originMsg)) {
                                    BTEngine.singleton().getImMgr().minusIMUnReadCount(0, originMsg.getFromUid(), 1);
                                }
                            }
                        }
                    }
                } else {
                    if (filteredList == null) {
                        filteredList = new ArrayList<>();
                    }
                    filteredList.add(msg);
                    insertMessages.add(msg);
                }
            }
        }
        return filteredList;
    }

    private boolean hasUnreadBefore(long fromUid, IMUserMessageV1 originMsg) {
        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, fromUid);
        String key = IMUtils.createMsgKey(originMsg.getFromUid(), BTEngine.singleton().getUserMgr().getUID()); 
        long firstUnreadId = IMUserMsgV1Dao.Instance().queryId(key, lastReadMsgId);
        long revokeId = IMUserMsgV1Dao.Instance().queryId(key, originMsg.getMsgId());
        if (firstUnreadId < revokeId) 
            return true;
        
        return false;
    }

    private Message.BaseUserMessage recoverPartialMessage(InvalidProtocolBufferException e) {
        Message.BaseUserMessage partialMessage = null;
        try {
            if (e != null) {
                MessageLite ml = e.getUnfinishedMessage();
                if (ml != null) {
                    partialMessage =(Message.BaseUserMessage) ml;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return partialMessage;
    }

    // Reads the first varint of unknown field 2, or -1 if there is none
    private int extractPostProc(Message.BaseUserMessage userMessage) {
            int post = -1;
            if (userMessage != null) {
                UnknownFieldSet unknownSet = userMessage.getUnknownFields();
                if (unknownSet != null) {
                    UnknownFieldSet.Field protoField = unknownSet.getField(2);
                    if (protoField != null) {
                        List<Long> tags = protoField.getVarintList();
                        if (tags != null
                                && !tags.isEmpty()
                                && tags.get(0) != null) {
                            post = tags.get(0).intValue();
                        }
                    }
                }
            }
        return post;
    }
}
