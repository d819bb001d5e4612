/*
 * Handles group-room chat traffic for one room, either by pulling the unread backlog from the
 * server in pages (topic 5) or by processing one pushed MQTT payload decoded as a protobuf room
 * message (topic 2). Both paths save rooms and messages through the DAOs, sync the room's member
 * list, rebuild the text of tip messages from member names, upsert the room's chat record and post
 * ImMgr notifications. The roomId field is shared state: saveRoom, syncRoomUsers,
 * updatePendingMessages and saveIMRecord all key on it, so the push path assigns it from the
 * payload before calling any of them. Members are synced before tip text is rebuilt, because the
 * tip builders look names up in the member list.
 */
package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomMessage;
import com.bravero.webser.im.api.IMRoomMessageListRes;
import com.bravero.webser.im.api.IMRoomRes;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMRoomUserListRes;
import com.dw.btime.dto.im.Room;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomUserDao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.util.GsonUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The fields topic, lastTime, message and context used below come from BaseMsgRunnable; this class
 * adds only the room id and the per-topic handling in run().
 */
public class RoomMsgRunnable extends BaseMsgRunnable {
    private static final String TAG = "RoomMsgRunnable";
    /**
     * Set by the pull constructor; in the push path it starts at 0 and is overwritten with the
     * payload's room id before any helper reads it.
     */
    private long roomId;

    /**
     * Pull mode: run() later fetches messages for roomId newer than lastTime.
     */
    public RoomMsgRunnable(Context context, int topic, long roomId, long lastTime, MsgHandlingCenterListener listener) {
        super(context, topic, lastTime, listener);
        this.roomId = roomId;
    }

    /**
     * Push mode: the room id is not known until run() parses the payload, so roomId keeps its
     * default 0 here.
     */
    public RoomMsgRunnable(Context context, int topic, MqttMessage msg, MsgHandlingCenterListener listener) {
        super(context, topic, msg, listener);
    }

    /**
     * Chooses the path by topic; a topic other than 5 or 2 makes run() return without doing
     * anything.
     */
    @Override
    public void run() {
        // Every step below reads and writes shared unread counts, caches and notifications through
        // this manager.
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Pull path: fetch pages of unread messages, store the displayable ones, send read
        // receipts, then refresh the room's record.
        if (topic == 5) {
            // Room info is requested only until one response carries it; after that, later pages
            // ask for messages only.
            boolean queryImRoom = true;
            long lasttime = this.lastTime;
            boolean saveRecord = true;
            IMRoom imRoom = null;
            // Each pass asks for messages after lasttime and moves that cursor to the newest one
            // received. A page of 100 or more loops again, so 230 unread messages come in pages of
            // 100, 100 and 30, which is three requests.
            while (true) {
                IMRoomMessageListRes res = imMgr.requestUnReadRoomMsgSync(this.roomId, lasttime, queryImRoom);
                int count = 0;
                List<IMRoomMessage> msgs = null;
                // A null response counts as an empty page, so the else branch sends a read receipt
                // without a date and the loop ends.
                if (res != null) {
                    imRoom = res.getImRoom();
                    if (imRoom != null) {
                        saveRoom(imRoom);
                        queryImRoom = false;
                    }
                    msgs = res.getList();
                }

                if (msgs != null) {
                    count = msgs.size();
                }
                if (count > 0) {
                    // The cursor comes from the last raw message, before any filtering, so
                    // messages dropped below still move the next page past them. If that message
                    // has no creation date, the current time is used.
                    IMRoomMessage item = msgs.get(msgs.size() - 1);
                    if (item != null) {
                        lasttime = System.currentTimeMillis();
                        if (item.getCreationDate() != null) {
                            lasttime = item.getCreationDate().longValue();
                        }
                        if (item.getRoomId() != null) {
                            // The received-time mark is stored under the message's own room id,
                            // and only when that id is present.
                            imMgr.setLastReceivedMsgTime(1, item.getRoomId(), lasttime, true);
                        }
                    }

                    // Filters the list in place. count keeps the raw page size so the paging test
                    // further down still sees full pages.
                    removeInvalidMessages(msgs);
                    // Only unread, non-tip messages raise the room's unread badge.
                    int displayCount = countNewMessages(msgs);
                    if (displayCount > 0) {
                        imMgr.addIMUnReadCount(1, this.roomId, displayCount);
                    }

                    // A sync is needed when any message was removed or skipped. For example, 10
                    // raw messages with 2 of our own removed and 1 tip give displayCount 7, which
                    // is below 10, so the sync runs.
                    boolean syncRoomUser = displayCount < count;
                    List<IMRoomMessage> filteredMessages = filterDisplayMessages(msgs);
                    // Once a page has nothing to display, saveRecord stays false for the rest of
                    // the loop, because nothing sets it back to true.
                    if (filteredMessages == null || filteredMessages.isEmpty()) {
                        saveRecord = false;
                    }

                    // The newest stored message's time is the baseline for deciding which new
                    // messages get a time label; 0 means every first message gets one.
                    IMRoomMessageV1 lastMsgInDb = IMRoomMsgV1Dao.Instance().queryLastWithTime(this.roomId);
                    long lasttimeInDb = lastMsgInDb != null ? lastMsgInDb.getCreateDate() : 0L;
                    List<IMRoomMessageV1> roomMessageV1List = convertToMessageV1List(filteredMessages, lasttimeInDb);
                    // Output parameter: mergeRevokedMessages adds the messages that must be
                    // inserted, while type-15 entries only update rows that already exist.
                    List<IMRoomMessageV1> dbMessageList = new ArrayList<>();
                    List<IMRoomMessageV1> noticeList = mergeRevokedMessages(roomMessageV1List, dbMessageList);

                    // Runs before fillUpdatedContents, which reads members from IMRoomUserDao, so
                    // tip text can name users who were only just added.
                    if (syncRoomUser) {
                        syncRoomUsers(null);
                    }
                    // Rewrites tip text in memory. The same objects sit in dbMessageList, so the
                    // rows inserted below carry the rebuilt content.
                    fillUpdatedContents(noticeList);
                    if (noticeList != null && !noticeList.isEmpty()) {
                        // Listeners get the list before the insert below has run.
                        notifyUnreadMessages(1, noticeList);
                    }
                    if (!dbMessageList.isEmpty()) {
                        IMRoomMsgV1Dao.Instance().insertList(dbMessageList);
                    }
                    // The read receipt points at the newest received message in the database; when
                    // there is none, the receipt is sent without a date.
                    IMRoomMessageV1 lastRead = IMRoomMsgV1Dao.Instance().queryLastReceived(this.roomId);
                    if (lastRead != null) {
                        imMgr.sendReadRoomMsg(lastRead);
                    } else {
                        imMgr.sendReadRoomMsgWithoutLastDate(this.roomId);
                    }
                } else {
                    imMgr.sendReadRoomMsgWithoutLastDate(this.roomId);
                }

                // A full page means more unread messages may remain on the server.
                if (count >= 100) {
                    continue;
                }

                break;
            }

            // No response carried room info, so it is loaded from the database, or from the server
            // as a fallback.
            if (imRoom == null) {
                imRoom = loadRoom(this.roomId);
            }

            // Runs after any member sync, so pending tip messages can resolve names from the
            // refreshed member cache.
            updatePendingMessages();
            if (saveRecord) {
                saveIMRecord(imRoom);
            }

            // Tells the listener that this room's unread fetch has finished, then refreshes the
            // record list status.
            notifyUnreadMsgGetted(1, this.roomId);
            imMgr.postRecordStatusNotification(true);
        } else if (topic == 2) {
            boolean fromMe = false;
            // These flags gather what the type branches decide. updateRecord controls
            // saveIMRecord. hasExtInfo marks non-ordinary messages: it forces a member sync, skips
            // the local notification and unread increment, and makes the update notification
            // re-read the stored row.
            boolean updateRecord = true;
            boolean hasExtInfo = false;
            boolean joinRoom = false;
            boolean notifyUserUpdate = false;
            boolean notifyRoomInfo = false;
            boolean notifyMsgUpdate = false;
            IMRoomMessageV1 notifyMessage = null;
            IMRoom room = null;
            if (message == null) {
                return;
            }

            Message.BaseRoomMessage baseRoomMessage = null;
            Message.BaseRoomMessage partialMessage = null;
            int targetRoomType = -1;
            int messageType = -1;
            // The raw MQTT bytes, decoded as a protobuf BaseRoomMessage.
            byte[] payload = this.message.getPayload();
            if (payload == null) {
                return;
            }

            try {
                // A payload the schema cannot fully decode throws InvalidProtocolBufferException;
                // the handler below tries to salvage the fields that were already read.
                baseRoomMessage = Message.BaseRoomMessage.parseFrom(payload);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                // Partially parsed message: recover type and ext type from the unknown fields
                partialMessage = getPartialMessage(e);
                // The partial message is used only when its postProc value is supported and
                // nonzero. The type and ext type are then taken from unknown fields 3 and 7, and
                // postProc 1 marks the message as carrying extra info.
                if (partialMessage != null && IMUtils.isSupportPostProc(partialMessage.getPostProc())) {
                    int postProc = partialMessage.getPostProc();
                    if (postProc != 0) {
                        int targetType = extractTypeFromUnknownFields(partialMessage);
                        int extTypeVal = extractExtTypeFromUnknownFields(partialMessage);
                        hasExtInfo = postProc == 1;
                        if (targetType >= 0 || extTypeVal >= 0) {
                            baseRoomMessage = partialMessage;
                            messageType = targetType;
                            targetRoomType = extTypeVal;
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure leaves baseRoomMessage null, so the method returns just below.
                e.printStackTrace();
            }

            // The payload could not be used. Even so, a partially read message still gets an
            // immediate read receipt for its room and creation date before returning.
            if (baseRoomMessage == null) {
                if (partialMessage != null) {
                    imMgr.sendReadRoomMsgImmediately(partialMessage.getRoomId(), partialMessage.getCreateDate());
                }
                return;
            }

            // A type the parser recognised overrides any type recovered from unknown fields.
            if (baseRoomMessage.hasType()) {
                messageType = baseRoomMessage.getType() == null ? -1 : baseRoomMessage.getType().getNumber();
            }

            // A message whose id is already stored (local row id above 0) is dropped with no
            // notifications. Type 15 skips this check and is always processed.
            if (messageType != 15) {
                long localId = IMRoomMsgV1Dao.Instance().queryId(baseRoomMessage.getRoomId(), baseRoomMessage.getMessageId());
                if (localId > 0) {
                    return;
                }
            }

            // Ext type 1 means extInfo holds room JSON. It is merged into the stored room and
            // saved before the member sync.
            if (baseRoomMessage.hasExtType()) {
                targetRoomType = baseRoomMessage.getExtType() == null ? -1 : baseRoomMessage.getExtType().getNumber();
            }
            // Must come before saveRoom, because saveRoom writes the disturb and saved settings
            // under this.roomId.
            this.roomId = baseRoomMessage.getRoomId();
            if (targetRoomType == 1) {
                room = convertRoom(parseRoom(baseRoomMessage.getExtInfo()));
                saveRoom(room);
            }

            // The sender's id is compared with the logged-in user's; fromMe later suppresses
            // unread bookkeeping and read receipts.
            long uid = BTEngine.singleton().getUserMgr().getUID();
            fromMe = baseRoomMessage.getFromUserId() == uid;

            // A kick-out is stored only when we sent it or our uid is in the kicked list parsed
            // from the content. Being kicked also clears this room's received-time mark and
            // notice-list cache.
            if (messageType == Message.MessageType.MT_KICK_OUT.getNumber()) {
                boolean kickedMe = false;
                if (!TextUtils.isEmpty(baseRoomMessage.getContent())) {
                    List<Long> kickedIds = imMgr.transContentToUidList(baseRoomMessage.getContent());
                    kickedMe = kickedIds != null && kickedIds.contains(uid);
                }
                if (fromMe || kickedMe) {
                    notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(notifyMessage);
                    if (kickedMe) {
                        imMgr.clearLastReceivedMsgTime(1, baseRoomMessage.getRoomId());
                        imMgr.deleteNoticeRoomListCache(baseRoomMessage.getRoomId());
                    }
                }
                hasExtInfo = true;
                notifyMsgUpdate = true;
                notifyRoomInfo = true;
            } else if (messageType == Message.MessageType.MT_LEAVE_ROOM.getNumber()) {
                hasExtInfo = true;
                notifyRoomInfo = true;
                updateRecord = false;
            } else if (messageType == Message.MessageType.MT_UPDATE_ROOM_USER_INFO.getNumber()) {
                hasExtInfo = true;
                notifyUserUpdate = true;
                updateRecord = false;
            } else if (messageType == Message.MessageType.MT_USER_NOT_IN_ROOM.getNumber()) {
                hasExtInfo = true;
            } else if (messageType == Message.MessageType.MT_UPDATE_ROOM_INFO.getNumber()) {
                hasExtInfo = true;
                notifyRoomInfo = true;
            } else if (messageType == Message.MessageType.MT_JOIN_ROOM.getNumber() ||
                    messageType == Message.MessageType.MT_UPDATE_ROOM_NAME.getNumber() ||
                    messageType == Message.MessageType.MT_ABDICATE_ROOM_OWNER.getNumber()) {
                // Join, rename and owner-transfer events are stored as messages. Join also sets
                // joinRoom so the added user ids can be announced after the sync.
                notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                IMRoomMsgV1Dao.Instance().insert(notifyMessage);
                hasExtInfo = true;
                notifyMsgUpdate = true;
                notifyRoomInfo = true;
                if (messageType == Message.MessageType.MT_JOIN_ROOM.getNumber()) {
                    joinRoom = true;
                }
            } else if (messageType == Message.MessageType.MT_USER_REVOKE_MESSAGE.getNumber()) {
                hasExtInfo = true;
                String msgId = baseRoomMessage.getContent();
                if (!TextUtils.isEmpty(msgId)) {
                    notifyMessage = IMRoomMsgV1Dao.Instance().query(Long.valueOf(msgId));
                    if (notifyMessage != null) {
                        notifyMessage.setUpdateState(1);
                        notifyMessage.setType(messageType);
                        IMRoomMsgV1Dao.Instance().update(notifyMessage);
                    } else {
                        updateRecord = false;
                    }
                }
            } else if (messageType == 17) {
                updateRecord = imMgr.isInRoom(this.roomId);
                notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                IMRoomMsgV1Dao.Instance().insert(notifyMessage);
                String msgId = baseRoomMessage.getContent();
                if (!TextUtils.isEmpty(msgId)) {
                    long localId = 0;
                    try {
                        // Non-numeric content is logged and leaves localId at 0 for the lookup
                        // below.
                        localId = Long.parseLong(msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The referenced message gets send status 3 and its msgId set to its local id.
                    // A status notification is posted, then the row whose msgId equals the parsed
                    // id is updated.
                    IMRoomMessageV1 oriMsg = IMRoomMsgV1Dao.Instance().query(localId);
                    if (oriMsg != null) {
                        oriMsg.setSendStatus(3);
                        oriMsg.setMsgId(oriMsg.getLocalId());
                        imMgr.postMsgStatusNotification(3, oriMsg.getLocalId(), localId, true, true);
                        IMRoomMsgV1Dao.Instance().updateByMsgId(localId, oriMsg);
                    }
                }
                hasExtInfo = true;
                notifyMsgUpdate = true;
            } else if (messageType == 25) {
                updateRecord = imMgr.isInRoom(this.roomId);
                notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                IMRoomMsgV1Dao.Instance().insert(notifyMessage);
                hasExtInfo = true;
                notifyMsgUpdate = true;
            } else if (messageType == Message.MessageType.MT_JOINROOM_INITIATIVE.getNumber()) {
                notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                IMRoomMsgV1Dao.Instance().insert(notifyMessage);
                hasExtInfo = true;
                notifyMsgUpdate = true;
                notifyRoomInfo = true;
            } else {
                // A salvaged message lacks a parsed type field, so the constructor that takes the
                // recovered messageType is used.
                if (partialMessage != null) {
                    notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, messageType, baseRoomMessage);
                } else {
                    notifyMessage = new IMRoomMessageV1(fromMe ? 0 : 1, 2, baseRoomMessage);
                }
                IMRoomMsgV1Dao.Instance().insert(notifyMessage);

                // An at-me flag on the message marks the room so the mention indicator can be
                // shown.
                if (baseRoomMessage.getAtMe()) {
                    imMgr.setAtMe(1, this.roomId, true);
                }
                notifyMsgUpdate = true;
            }

            // Members are synced for every non-ordinary message, and for ordinary ones when the
            // room has no stored members yet.
            List<IMRoomUser> userList = IMRoomUserDao.Instance().queryList(this.roomId);
            boolean userEmpty = (userList == null || userList.isEmpty());
            if (hasExtInfo || userEmpty) {
                List<Long> ids = null;
                // Only a join passes ids: the uids listed in the stored message's content, which
                // are posted after the sync as added users.
                if (joinRoom && notifyMessage != null && !TextUtils.isEmpty(notifyMessage.getContent())) {
                    ids = imMgr.transContentToUidList(notifyMessage.getContent());
                }
                syncRoomUsers(ids);
            }
            // Room info not supplied by extInfo is loaded from the database, or fetched from the
            // server.
            if (room == null) {
                room = loadRoom(this.roomId);
            }
            // For an owner transfer, the content is the new owner's uid; it is written to the room
            // after loading so the room is non-null when one exists.
            if (messageType == Message.MessageType.MT_ABDICATE_ROOM_OWNER.getNumber()) {
                setRoomOwner(room, baseRoomMessage.getContent());
            }
            // Rebuilds tip text for pending messages using the member list synced above.
            updatePendingMessages();
            if (updateRecord) {
                saveIMRecord(room);
            }

            // Only ordinary messages raise a local notification and add one to the unread count;
            // the count only changes when a message was stored.
            if (!hasExtInfo) {
                IMUtils.showIMLocalNotification(context, notifyMessage, baseRoomMessage.getAtMe());
                if (notifyMessage != null) {
                    imMgr.addIMUnReadCount(1, notifyMessage.getRoomId(), 1);
                    imMgr.postRedCountUpdateNotification();
                }
            } else if (messageType == 15) {
                if (notifyMessage != null) {
                    IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().query(notifyMessage.getMsgId());
                    int unReadCount = imMgr.getIMUnReadCount(1, this.roomId);
                    if (unReadCount > 0 && isBeforeLastRead(this.roomId, msg)) {
                        imMgr.minusIMUnReadCount(1, notifyMessage.getRoomId(), 1);
                        imMgr.postRedCountUpdateNotification();
                    }
                    imMgr.postMsgRevokeNotification(1, msg);
                }
            }

            if (notifyUserUpdate) {
                imMgr.postRoomUserUpdateNotification(this.roomId, baseRoomMessage.getFromUserId());
            }
            if (notifyRoomInfo) {
                imMgr.postRoomInfoUpdateNotification();
            }
            // Messages with ext info are re-read from the database so listeners receive the stored
            // state, including any rebuilt content.
            if (notifyMsgUpdate) {
                IMRoomMessageV1 msg = notifyMessage;
                if (msg != null && hasExtInfo) {
                    msg = IMRoomMsgV1Dao.Instance().query(msg.getMsgId());
                }
                if (msg != null) {
                    imMgr.postMsgUpdateNotification(1, msg);
                }
            }
            // Record status is posted for every message; only messages from others record a
            // received time and schedule a delayed read receipt.
            imMgr.postRecordStatusNotification(!fromMe);
            if (!fromMe) {
                imMgr.setLastReceivedMsgTime(1, baseRoomMessage.getRoomId(), baseRoomMessage.getCreateDate(), false);
                imMgr.sendRoomMsgReadForDelay(baseRoomMessage.getRoomId());
            }
        }
    }

    /**
     * Returns the stored room or, failing that, fetches it synchronously and saves it; null when
     * both sources fail.
     */
    private IMRoom loadRoom(long roomId) {
        IMRoom room = IMRoomDao.Instance().query(roomId);
        if (room != null) {
            return room;
        }

        // The server fallback blocks this runnable's thread until the request returns.
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomRes roomRes = imMgr.requestIMRoomSync(roomId);
        if (roomRes != null) {
            room = roomRes.getRoom();
            saveRoom(room);
        }
        return room;
    }

    /**
     * Fetches members changed since the stored sync time and applies them to both the database and
     * ImMgr's cache; ids, when given, are announced as newly added users.
     */
    private void syncRoomUsers(List<Long> ids) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // A stored time of 0 or less asks the server for the full member list.
        long lastTime = imMgr.getRoomUserLastTime(this.roomId);
        IMRoomUserListRes res = imMgr.requestUserListSync(this.roomId, lastTime);
        if (res != null) {
            // The next sync starts from the server's start time; a missing value stores 0, which
            // forces a full replace next time.
            imMgr.updateRoomUserLastTime(this.roomId, res.getStartTime() != null ? res.getStartTime().longValue() : 0);
            List<IMRoomUser> userList = res.getList();
            if (userList != null) {
                // Full list: existing rows for this room are deleted and replaced, and the cached
                // list is replaced as well.
                if (lastTime <= 0) {
                    IMRoomUserDao.Instance().deleteAll(this.roomId);
                    IMRoomUserDao.Instance().insertList(userList);
                    imMgr.updateRoomUserList(this.roomId, userList);
                } else {
                    for (IMRoomUser user : userList) {
                        if (user == null) {
                            continue;
                        }
                        if (IMRoomUserDao.Instance().update(user) <= 0) {
                            IMRoomUserDao.Instance().insert(user);
                        }
                        if (!imMgr.updateRoomUser(this.roomId, user)) {
                            imMgr.addRoomUser(this.roomId, user);
                        }
                    }
                }
                // The added-user notification is posted only when the server returned a member
                // list.
                if (ids != null) {
                    imMgr.postRoomAddUserUpdateNotification(this.roomId, ids);
                }
            }
        }
    }

    /**
     * Decodes room JSON with Gson; empty input or any parse error yields null.
     */
    private Room parseRoom(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Room room = null;
        try {
            room = GsonUtil.createGson().fromJson(content, Room.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }

    /**
     * Merges the pushed room onto the stored copy so fields missing from the JSON keep their
     * stored values. Only non-null numbers and non-empty strings overwrite.
     */
    private IMRoom convertRoom(Room room) {
        if (room == null || room.getRoomId() == null) {
            return null;
        }
        IMRoom imRoom = IMRoomDao.Instance().query(room.getRoomId());
        if (imRoom == null) {
            imRoom = new IMRoom();
        }
        if (room.getRoomId() != null) {
            imRoom.setRoomId(room.getRoomId());
        }
        if (!TextUtils.isEmpty(room.getName())) {
            imRoom.setName(room.getName());
        }
        if (room.getCapacity() != null) {
            imRoom.setCapacity(room.getCapacity());
        }
        if (!TextUtils.isEmpty(room.getDescription())) {
            imRoom.setDescription(room.getDescription());
        }
        if (room.getCreationDate() != null) {
            imRoom.setCreationDate(new Date(room.getCreationDate()));
        }
        if (room.getCreatedBy() != null) {
            imRoom.setCreatedBy(room.getCreatedBy());
        }
        if (!TextUtils.isEmpty(room.getNotice())) {
            imRoom.setNotice(room.getNotice());
        }
        if (!TextUtils.isEmpty(room.getSecret())) {
            imRoom.setSecret(room.getSecret());
        }
        if (room.getSize() != null) {
            imRoom.setSize(room.getSize());
        }
        if (!TextUtils.isEmpty(room.getLocation())) {
            imRoom.setLocation(room.getLocation());
        }
        if (!TextUtils.isEmpty(room.getAvatar())) {
            imRoom.setAvatar(room.getAvatar());
        }
        if (room.getType() != null) {
            imRoom.setType(room.getType());
        }
        return imRoom;
    }

    /**
     * Walks from the end so removing index i does not shift elements not yet visited. Nulls, our
     * own messages, already stored message ids and messages IMUtils rejects are removed.
     */
    private void removeInvalidMessages(List<IMRoomMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        for (int i = messageList.size() - 1; i >= 0; i--) {
            IMRoomMessage message = messageList.get(i);
            if (message == null) {
                messageList.remove(i);
            } else if (message.getCreatedBy() != null &&
                    message.getCreatedBy().longValue() == BTEngine.singleton().getUserMgr().getUID()) {
                messageList.remove(i);
            } else if (message.getMid() != null && hasMessage(message.getMid().longValue())) {
                messageList.remove(i);
            } else if (IMUtils.needDropMessage(message)) {
                messageList.remove(i);
            }
        }
    }

    /**
     * Starts from the list size and subtracts nulls, read messages (status 1), tip types and tip
     * postProc values. For example, 5 messages with 1 read and 1 tip give 3.
     */
    private int countNewMessages(List<IMRoomMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return 0;
        }
        int count = messageList.size();
        for (IMRoomMessage message : messageList) {
            if (message == null) {
                count--;
            } else {
                if (isMessageRead(message)) {
                    count--;
                } else {
                    if (message.getType() != null && isTips(message.getType())) {
                        count--;
                        continue;
                    }
                    if (message.getPostProc() != null && IMUtils.isTipPostProc(message.getPostProc())) {
                        count--;
                        continue;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Status 1 counts as read; a null status counts as unread.
     */
    private boolean isMessageRead(IMRoomMessage message) {
        return message != null && message.getStatus() != null
                && message.getStatus().intValue() == 1;
    }

    /**
     * Builds a new list without nulls, messages with no type, and types 9, 5, 10 and 19. It
     * returns null rather than an empty list for empty input, which the caller treats as nothing
     * to display.
     */
    private List<IMRoomMessage> filterDisplayMessages(List<IMRoomMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        List<IMRoomMessage> displayMessages = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            IMRoomMessage message = messageList.get(i);
            if (message == null || message.getType() == null) {
                continue;
            }
            if (message.getType().intValue() == 9
                    || message.getType().intValue() == 5
                    || message.getType().intValue() == 10
                    || message.getType().intValue() == 19) {
                continue;
            }
            displayMessages.add(message);
        }
        return displayMessages;
    }

    /**
     * Wraps each message as an incoming V1 row and sets the time-label flag. The baseline is a
     * local copy, so the caller's value is unchanged.
     */
    private List<IMRoomMessageV1> convertToMessageV1List(List<IMRoomMessage> messageList, long lasttimeInDb) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        List<IMRoomMessageV1> messages = null;
        for (int i = 0; i < messageList.size(); i++) {
            IMRoomMessage message = messageList.get(i);
            if (message == null) {
                continue;
            }
            // A message with no creation date is stamped with the current time.
            long createDate = System.currentTimeMillis();
            if (message.getCreationDate() != null) {
                createDate = message.getCreationDate();
            }
            // Show a time label when at least five minutes passed since the previous one
            int needTime = 0;
            // With a baseline of 1,000,000, a message at 1,200,000 is only 200,000 ms later and
            // gets no label. One at 1,400,000 is 400,000 ms later, gets a label and becomes the
            // new baseline.
            if (createDate - lasttimeInDb >= 300000L) {
                lasttimeInDb = createDate;
                needTime = 1;
            }
            IMRoomMessageV1 item = new IMRoomMessageV1(1, 2, message, needTime);
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(item);
        }
        return messages;
    }

    /**
     * Posts the list on the engine's message looper under the event name, with the message
     * category in arg1.
     */
    private void notifyUnreadMessages(int msgType, List<IMRoomMessageV1> noticeList) {
        android.os.Message msg = android.os.Message.obtain();
        msg.obj = noticeList;
        msg.arg1 = msgType;
        BTEngine.singleton().getMessageLooper().sendMessage("im_unread_msg_list_arrived", msg);
    }

    /**
     * True when a row with this message id is already stored; used to drop duplicates from a
     * pulled page.
     */
    private boolean hasMessage(long msgId) {
        IMRoomMessageV1 message = IMRoomMsgV1Dao.Instance().query(msgId);
        return message != null;
    }

    /**
     * Upserts the room: an update touching no rows falls back to an insert. It then refreshes the
     * cache and applies the disturb and saved settings when present.
     */
    private void saveRoom(IMRoom room) {
        if (room == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (IMRoomDao.Instance().update(room) <= 0) {
            IMRoomDao.Instance().insert(room);
        }
        imMgr.updateRoomInCache(room);

        // These settings are keyed by this.roomId, not by the room's own id, so roomId must
        // already name this room.
        if (room.getProcess() != null) {
            int pushStatus = room.getProcess().intValue();
            imMgr.setIMDisturb(1, this.roomId, pushStatus);
        }
        if (room.getUserRoomSaved() != null) {
            int saveStatus = room.getUserRoomSaved().intValue();
            imMgr.setRoomSave(this.roomId, saveStatus);
        }
    }

    /**
     * Rebuilds the text of stored messages the DAO reports as pending and writes each back to the
     * database. Names come from ImMgr's cached member list.
     */
    private void updatePendingMessages() {
        List<IMRoomMessageV1> waitMessageList = IMRoomMsgV1Dao.Instance().queryListNeedUpdateOrUpgrade(this.roomId);
        if (waitMessageList == null || waitMessageList.isEmpty()) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        List<IMRoomUser> roomUserList = imMgr.getRoomUserList(this.roomId);
        for (int i = 0; i < waitMessageList.size(); i++) {
            IMRoomMessageV1 message = waitMessageList.get(i);
            updateMessageContent(message, roomUserList, true);
        }
    }

    /**
     * Rebuilds content only for messages marked updateState 1, using members read from the
     * database, and does not write to the database.
     */
    private void fillUpdatedContents(List<IMRoomMessageV1> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ArrayList<IMRoomUser> userList = IMRoomUserDao.Instance().queryList(this.roomId);
        for (int i = 0; i < messages.size(); i++) {
            IMRoomMessageV1 message = messages.get(i);
            if (message == null) {
                continue;
            }
            if (message.getUpdateState() == 1) {
                updateMessageContent(message, userList, false);
            }
        }
    }

    /**
     * Builds a record from the room and its newest message, then updates it when ImMgr already has
     * one for this room, or inserts it. The database and cache are changed the same way.
     */
    private void saveIMRecord(IMRoom room) {
        if (room == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRecordV1 record = generateIMRecord(this.context, room);
        if (record != null) {
            imMgr.getRecordList();
            if (imMgr.hasRecordByRoomId(this.roomId)) {
                IMRecordV1Dao.Instance().update(record);
                imMgr.updateRecordCache(record);
            } else {
                IMRecordV1Dao.Instance().insert(record);
                imMgr.addRecord2Cache(record);
            }
        }
    }

    /**
     * Record fields come from the room; time, status, sender and description come from the room's
     * last message. With no message, the room's creation time is used when it exists.
     */
    public static IMRecordV1 generateIMRecord(Context context, IMRoom room) {
        if (room == null) {
            return null;
        }
        IMRecordV1 record = new IMRecordV1();
        record.title = room.getName();
        // Records built here are of type 1, the same category value used for room unread counts
        // elsewhere in this class.
        record.type = 1;
        record.size = room.getSize() != null ? room.getSize().intValue() : 0;
        record.avatar = room.getAvatar();
        if (room.getRoomId() != null) {
            record.roomId = room.getRoomId();
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 lastMessage = imMgr.getLastMsgByRoomId(record.roomId);
        if (lastMessage != null) {
            record.contentType = lastMessage.getType();
            record.updateTime = lastMessage.getCreateDate();
            record.status = lastMessage.getSendStatus();
            record.fromUid = lastMessage.getFromUid();
            updateRecordDes(context, record, lastMessage);
        } else {
            if (room.getCreationDate() != null) {
                record.updateTime = room.getCreationDate().getTime();
            }
        }
        return record;
    }

    /**
     * Replaces a tip message's content by type. A builder result replaces the content and clears
     * updateState only when it is non-empty, so the message can be retried on a later pass. Types
     * not listed are left untouched.
     */
    private void updateMessageContent(IMRoomMessageV1 message, List<IMRoomUser> roomUserList, boolean updateDb) {
        if (message == null) {
            return;
        }
        String content = null;
        switch (message.getType()) {
            case 4:
                content = buildInviteTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
            case 8:
                content = buildUpdateNameTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
            case 9:
                content = buildKickTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
            case 15:
                content = buildRevokeTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
            case 16:
                content = buildTransferHostTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
            case 17:
                // Type 17 always gets a fixed resource string, with no member lookup.
                message.setContent(context.getResources().getString(R.string.str_im_limit_acess));
                message.setUpdateState(0);
                if (updateDb) {
                    IMRoomMsgV1Dao.Instance().update(message);
                }
                break;
            case 18:
                content = buildJoinInitiativeTip(message, roomUserList);
                if (!TextUtils.isEmpty(content)) {
                    message.setContent(content);
                    message.setUpdateState(0);
                    if (updateDb) {
                        IMRoomMsgV1Dao.Instance().update(message);
                    }
                }
                break;
        }
    }

    /**
     * Returns null for our own messages. Otherwise the content must contain a bracketed id list
     * split by the localized comma; only the first id is named.
     */
    private String buildJoinInitiativeTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        if (message == null) {
            return null;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (message.getFromUid() == uid) {
            return null;
        }
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Without brackets, start becomes 0 and end -1, and substring throws; the catch below
        // turns that into a null result.
        int start = content.indexOf("[") + 1;
        int end = content.indexOf("]");
        String userIds = null;
        try {
            userIds = content.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(userIds)) {
            return null;
        }
        String inviteComma = context.getResources().getString(R.string.str_im_room_invite_comma);
        String[] userIdArray = userIds.split(inviteComma);
        if (userIdArray.length == 0) {
            return null;
        }
        List<Long> userIdList = parseUserIds(userIdArray);
        if (userIdList == null || userIdList.isEmpty()) {
            return null;
        }
        // A null first element falls back to id 0, which usually matches no member, so no tip is
        // built.
        long id = 0;
        if (userIdList.get(0) != null) {
            id = userIdList.get(0);
        }
        IMRoomUser roomUser = findRoomUser(id, roomUserList);
        String tip = null;
        if (roomUser != null) {
            String name = null;
            if (TextUtils.isEmpty(roomUser.getNickname())) {
                name = roomUser.getScreenName();
            } else {
                name = roomUser.getNickname();
            }
            if (!TextUtils.isEmpty(name)) {
                tip = context.getResources().getString(R.string.str_im_join_room_initiative_tip1, name);
            }
        }
        return tip;
    }

    /**
     * When we did the kicking, the tip lists the kicked members' names from the bracketed ids.
     * Otherwise it names the member who did the kick. The result is null when no name is found.
     */
    private String buildKickTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        if (message == null) {
            return null;
        }
        String tip = null;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (message.getFromUid() == uid) {
            String content = message.getContent();
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            // Unlike the join tip, no exception handler surrounds this substring.
            int start = content.indexOf("[") + 1;
            int end = content.indexOf("]");
            String userIds = content.substring(start, end);
            if (TextUtils.isEmpty(userIds)) {
                return null;
            }
            String inviteComma = context.getResources().getString(R.string.str_im_room_invite_comma);
            String[] userIdArray = userIds.split(inviteComma);
            if (userIdArray.length == 0) {
                return null;
            }
            List<Long> userIdList = parseUserIds(userIdArray);
            if (userIdList == null || userIdList.isEmpty()) {
                return null;
            }
            // The tip is built from three resources: a prefix, the formatted name list, and a
            // suffix.
            tip = context.getResources().getString(R.string.str_im_room_kick2);
            String name = "";
            for (int i = 0; i < userIdList.size(); i++) {
                if (userIdList.get(i) == null) {
                    continue;
                }
                IMRoomUser roomUser = findRoomUser(userIdList.get(i), roomUserList);
                if (roomUser != null) {
                    if (!TextUtils.isEmpty(roomUser.getNickname())) {
                        name += roomUser.getNickname();
                    } else {
                        if (!TextUtils.isEmpty(roomUser.getScreenName())) {
                            name += roomUser.getScreenName();
                        }
                    }
                    // The separator is added after each member found, except at the last list
                    // position.
                    if (i < userIdList.size() - 1) {
                        name += context.getResources().getString(R.string.str_im_room_invite3);
                    }
                }
            }
            if (!TextUtils.isEmpty(name)) {
                tip += context.getResources().getString(R.string.str_im_room_invite6, name);
            }
            tip += context.getResources().getString(R.string.str_im_room_kick3);
        } else {
            IMRoomUser roomUser = findRoomUser(message.getFromUid(), roomUserList);
            String name;
            if (roomUser != null) {
                if (!TextUtils.isEmpty(roomUser.getNickname())) {
                    name = roomUser.getNickname();
                    tip = context.getResources().getString(R.string.str_im_room_kick1, name);
                } else {
                    if (!TextUtils.isEmpty(roomUser.getScreenName())) {
                        name = roomUser.getScreenName();
                        tip = context.getResources().getString(R.string.str_im_room_kick1, name);
                    }
                }
            }
        }
        return tip;
    }

    /**
     * Returns an empty string, not null, when the sender cannot be named, so updateMessageContent
     * keeps the old content.
     */
    private String buildRevokeTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        if (message == null) {
            return null;
        }
        String tip = "";
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (message.getFromUid() == uid) {
            tip = context.getResources().getString(R.string.str_im_room_invite5);
            tip += context.getResources().getString(R.string.str_im_revoke_msg);
        } else {
            String name = "";
            IMRoomUser roomUser = findRoomUser(message.getFromUid(), roomUserList);
            if (roomUser != null) {
                if (!TextUtils.isEmpty(roomUser.getNickname())) {
                    name = roomUser.getNickname();
                } else {
                    if (!TextUtils.isEmpty(roomUser.getScreenName())) {
                        name = roomUser.getScreenName();
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    tip += name;
                    tip += " ";
                    tip += context.getResources().getString(R.string.str_im_revoke_msg);
                }
            }
        }
        return tip;
    }

    /**
     * Builds the inviter phrase, adds a phrase for ourselves if we were invited, then names the
     * other invitees. The content must contain a bracketed id list split by the localized comma.
     */
    private String buildInviteTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        if (message == null) {
            return null;
        }
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        int start = content.indexOf("[") + 1;
        int end = content.indexOf("]");
        String userIds = content.substring(start, end);
        if (TextUtils.isEmpty(userIds)) {
            return null;
        }
        String inviteComma = context.getResources().getString(R.string.str_im_room_invite_comma);
        String[] userIdArray = userIds.split(inviteComma);
        if (userIdArray.length == 0) {
            return null;
        }
        List<Long> userIdList = parseUserIds(userIdArray);
        if (userIdList == null || userIdList.isEmpty()) {
            return null;
        }
        // Our own invitation uses a first-person phrase; another inviter's name is formatted into
        // a resource string, and an unknown inviter leaves it empty.
        String tip = "";
        if (message.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            tip = context.getResources().getString(R.string.str_im_room_invite5);
            tip += context.getResources().getString(R.string.str_invite);
        } else {
            IMRoomUser roomUser = findRoomUser(message.getFromUid(), roomUserList);
            if (roomUser != null) {
                if (!TextUtils.isEmpty(roomUser.getNickname())) {
                    tip = context.getResources().getString(R.string.str_im_room_invite6, roomUser.getNickname());
                    tip += context.getResources().getString(R.string.str_invite);
                } else {
                    if (!TextUtils.isEmpty(roomUser.getScreenName())) {
                        tip = context.getResources().getString(R.string.str_im_room_invite6, roomUser.getScreenName());
                        tip += context.getResources().getString(R.string.str_invite);
                    }
                }
            }
        }
        // Ids [7, me, 9] give index 1. Our id is removed and the plural phrase follows, then 7 and
        // 9 are named. If only our id was listed, the singular phrase is used.
        int index = indexOfCurrentUser(userIdList);
        // parseUserIds yields one entry per array element, so any index found here is also below
        // the array length.
        if (index >= 0 && index < userIdArray.length) {
            userIdList.remove(index);
            if (userIdList.size() == 0) {
                tip += context.getResources().getString(R.string.str_im_room_invite5);
            } else {
                tip += context.getResources().getString(R.string.str_im_room_invite1);
            }
        }
        // Names are joined with the separator resource; members missing from the list add nothing.
        String name = "";
        for (int i = 0; i < userIdList.size(); i++) {
            if (userIdList.get(i) == null) {
                continue;
            }
            IMRoomUser roomUser = findRoomUser(userIdList.get(i), roomUserList);
            if (roomUser != null) {
                if (!TextUtils.isEmpty(roomUser.getNickname())) {
                    name += roomUser.getNickname();
                } else {
                    if (!TextUtils.isEmpty(roomUser.getScreenName())) {
                        name += roomUser.getScreenName();
                    }
                }
                if (i < userIdList.size() - 1) {
                    name += context.getResources().getString(R.string.str_im_room_invite3);
                }
            }
        }
        // Our own invitation appends the names directly; otherwise they are formatted through the
        // same resource used for the inviter.
        if (!TextUtils.isEmpty(name)) {
            if (message.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
                tip += name;
            } else {
                tip += context.getResources().getString(R.string.str_im_room_invite6, name);
            }
        }
        // The closing resource is appended whenever the id list parsed, even when no names were
        // found.
        tip += context.getResources().getString(R.string.str_im_room_invite2);
        return tip;
    }

    /**
     * The content is the new room name. It is combined with the sender's name, or with a
     * first-person phrase when we renamed it.
     */
    private String buildUpdateNameTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        String tip = null;
        String content = message.getContent();
        if (message != null) {
            if (message.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
                String desfmt = context.getResources().getString(R.string.str_im_update_room_name1, content);
                tip = context.getResources().getString(R.string.str_im_room_invite5);
                tip += desfmt;
            } else {
                IMRoomUser roomUser = null;
                if (roomUserList != null && !roomUserList.isEmpty()) {
                    roomUser = findRoomUser(message.getFromUid(), roomUserList);
                }
                // A sender missing from the given list is looked up in the database for this room.
                if (roomUser == null) {
                    roomUser = IMRoomUserDao.Instance().query(message.getRoomId(), message.getFromUid());
                }
                String name = null;
                if (roomUser != null) {
                    name = roomUser.getNickname();
                    if (TextUtils.isEmpty(name)) {
                        name = roomUser.getScreenName();
                    }
                }
                // Both a name and a new room name are required; otherwise null is returned.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                    tip = context.getResources().getString(R.string.str_im_update_room_name, name, content);
                }
            }
        }
        return tip;
    }

    /**
     * The content is the new owner's uid. We get a first-person phrase; anyone else is named from
     * the list or the database, and the result is null if they cannot be found.
     */
    private String buildTransferHostTip(IMRoomMessageV1 message, List<IMRoomUser> roomUserList) {
        if (message == null || TextUtils.isEmpty(message.getContent())) {
            return null;
        }
        String tip = null;
        // Long.valueOf throws NumberFormatException on non-numeric content, which propagates to
        // the caller.
        long id = Long.valueOf(message.getContent());
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if (id == uid) {
            String desfmt = context.getResources().getString(R.string.str_im_transfer_new_host);
            tip = context.getResources().getString(R.string.str_im_room_invite5);
            tip += desfmt;
        } else {
            IMRoomUser roomUser = null;
            if (roomUserList != null && !roomUserList.isEmpty()) {
                roomUser = findRoomUser(id, roomUserList);
            }
            if (roomUser == null) {
                roomUser = IMRoomUserDao.Instance().query(message.getRoomId(), id);
            }
            if (roomUser == null) {
                return null;
            }
            String name = roomUser.getNickname();
            if (TextUtils.isEmpty(name)) {
                name = roomUser.getScreenName();
            }
            if (!TextUtils.isEmpty(name)) {
                String desfmt = context.getResources().getString(R.string.str_im_transfer_new_host);
                tip = name + " " + desfmt;
            }
        }
        return tip;
    }

    /**
     * Linear scan for the first member whose user id matches; null for an empty list or no match.
     */
    private IMRoomUser findRoomUser(long id, List<IMRoomUser> roomUserList) {
        if (roomUserList == null || roomUserList.isEmpty()) {
            return null;
        }
        for (IMRoomUser roomUser : roomUserList) {
            if (roomUser == null) {
                continue;
            }
            if (roomUser.getUserId() != null && roomUser.getUserId().longValue() == id) {
                return roomUser;
            }
        }
        return null;
    }

    /**
     * Converts each string to a Long in order; a non-numeric element throws NumberFormatException
     * to the caller.
     */
    private List<Long> parseUserIds(String[] userIdArray) {
        if (userIdArray == null || userIdArray.length == 0) {
            return null;
        }
        List<Long> userIdList = new ArrayList<>();
        for (int i = 0; i < userIdArray.length; i++) {
            userIdList.add(Long.valueOf(userIdArray[i]));
        }
        return userIdList;
    }

    /**
     * Returns the first position holding the logged-in user's id, or -1; null entries are skipped.
     */
    private int indexOfCurrentUser(List<Long> userIdList) {
        if (userIdList == null || userIdList.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < userIdList.size(); i++) {
            if (userIdList.get(i) == null) {
                continue;
            }
            if (userIdList.get(i).longValue() == BTEngine.singleton().getUserMgr().getUID()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the room's creator to the uid in the content and saves the room through saveRoom's
     * upsert.
     */
    private void setRoomOwner(IMRoom room, String owner) {
        if (room == null || TextUtils.isEmpty(owner)) {
            return;
        }
        room.setCreatedBy(Long.valueOf(owner));
        saveRoom(room);
    }

    /**
     * Compares local row ids: true when the given message's row is newer than the row of the last
     * read message id.
     */
    private boolean isBeforeLastRead(long roomId, IMRoomMessageV1 message) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long lastReadId = imMgr.getLastReadMsgId(1, roomId);
        long idInDb = IMRoomMsgV1Dao.Instance().queryId(roomId, lastReadId);
        long idInDbNew = IMRoomMsgV1Dao.Instance().queryId(roomId, message.getMsgId());
        return idInDb < idInDbNew;
    }

    /**
     * Splits a converted page into new messages, which go to both lists, and type-15 messages. A
     * type-15 message only rewrites the message whose id its content holds. It returns the list to
     * notify, or null when the input is empty or the output list is null.
     */
    private List<IMRoomMessageV1> mergeRevokedMessages(List<IMRoomMessageV1> messageList, List<IMRoomMessageV1> dbMessageList) {
        if (messageList == null || messageList.isEmpty() || dbMessageList == null) {
            return null;
        }
        List<IMRoomMessageV1> noticeList = null;
        for (int i = 0; i < messageList.size(); i++) {
            IMRoomMessageV1 message = messageList.get(i);
            if (message == null) {
                continue;
            }
            // For example, a batch [A with msgId 50, R of type 15 with content "50" and msgId 51]
            // adds A first. R then finds A, so A takes msgId 51, type 15 and updateState 1, and a
            // single rewritten row is inserted.
            if (message.getType() == 15) {
                String content = message.getContent();
                if (!TextUtils.isEmpty(content)) {
                    long msgId = Long.valueOf(content);
                    boolean hasInsert = false;
                    // Same-batch targets are changed in place; because they are also in
                    // dbMessageList, the rewritten version is what gets inserted.
                    if (noticeList != null && !noticeList.isEmpty()) {
                        for (int j = 0; j < noticeList.size(); j++) {
                            IMRoomMessageV1 msg = noticeList.get(j);
                            if (msg == null) {
                                continue;
                            }
                            if (msg.getMsgId() == msgId) {
                                msg.setMsgId(message.getMsgId());
                                msg.setType(15);
                                msg.setUpdateState(1);
                                hasInsert = true;
                                break;
                            }
                        }
                    }
                    // Otherwise, the target is looked up in the database. It is updated only if it
                    // is not already type 15, so a repeated revoke changes nothing.
                    if (!hasInsert) {
                        IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().query(msgId);
                        if (msg != null && msg.getType() != 15) {
                            msg.setType(15);
                            msg.setUpdateState(1);
                            IMRoomMsgV1Dao.Instance().update(msg);

                            if (noticeList == null) {
                                noticeList = new ArrayList<>();
                            }
                            noticeList.add(msg);
                            ImMgr imMgr = BTEngine.singleton().getImMgr();
                            int count = imMgr.getIMUnReadCount(1, this.roomId);
                            // The revoked message is taken off the unread count only when the
                            // count is positive and it is newer than the last read message.
                            if (count > 0 && isBeforeLastRead(this.roomId, msg)) {
                                imMgr.minusIMUnReadCount(1, this.roomId, 1);
                            }
                        }
                    }
                }
            } else {
                // Non-type-15 messages are both shown and inserted.
                if (noticeList == null) {
                    noticeList = new ArrayList<>();
                }
                noticeList.add(message);
                dbMessageList.add(message);
            }
        }
        return noticeList;
    }

    /**
     * Uses the partially read message the exception carries. A wrong message type raises
     * ClassCastException, which is caught and yields null.
     */
    private Message.BaseRoomMessage getPartialMessage(InvalidProtocolBufferException e) {
        if (e == null) {
            return null;
        }
        try {
            // getUnfinishedMessage returns whatever the parser had read before the failure, which
            // may be null.
            MessageLite message = e.getUnfinishedMessage();
            if (message != null) {
                return (Message.BaseRoomMessage) message;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the first varint of unknown field 3 as the message type, or -1 when it is absent.
     */
    private int extractTypeFromUnknownFields(Message.BaseRoomMessage msg) {
        if (msg == null) {
            return -1;
        }
        UnknownFieldSet fields = msg.getUnknownFields();
        if (fields != null) {
            UnknownFieldSet.Field typeField = fields.getField(3);
            if (typeField != null) {
                List<Long> varintList = typeField.getVarintList();
                if (varintList != null && !varintList.isEmpty() && varintList.get(0) != null) {
                    return varintList.get(0).intValue();
                }
            }
        }
        return -1;
    }

    /**
     * Reads the first varint of unknown field 7 as the ext type, or -1 when it is absent.
     */
    private int extractExtTypeFromUnknownFields(Message.BaseRoomMessage msg) {
        if (msg == null) {
            return -1;
        }
        UnknownFieldSet fields = msg.getUnknownFields();
        if (fields != null) {
            UnknownFieldSet.Field extTypeField = fields.getField(7);
            if (extTypeField != null) {
                List<Long> varintList = extTypeField.getVarintList();
                if (varintList != null && !varintList.isEmpty() && varintList.get(0) != null) {
                    return varintList.get(0).intValue();
                }
            }
        }
        return -1;
    }
}
