/*
 * Shows the images and videos of one IM conversation in a pager, and adds more of them when the
 * user scrolls to either end. onCreate reads the conversation kind, its ids and two anchor message
 * ids from the launching intent. When scrolling stops, onScrollStateChanged calls requestMessages,
 * which asks ImMgr for an older page anchored at firstMsgId or a newer page anchored at msgId. The
 * replies arrive later at the receivers registered in onRegisterMessageReceiver. These pass each
 * list to addRoomMessages, addUserMessages or addServiceMessages, which merge file messages into
 * mFileItemList and move the matching anchor, so the next request continues from the last page.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;
import java.util.List;

public class IMLargeViewActivity extends BaseLargeViewActivity {
    /**
     * Id of the signed-in user, taken from the user manager rather than the intent and passed
     * first in every user-conversation request.
     */
    private long userId;
    private long roomId;
    /**
     * Other party of a user conversation; roomId is read only when type is 1.
     */
    private long uid;
    private int type;//0:user 1:room 2:service
    /**
     * Anchor for newer pages: starts as the intent's message id and is moved forward by every
     * ascending page.
     */
    private long msgId;
    /**
     * Anchor for older pages: starts as the intent's first message id and is replaced by element 0
     * of every descending page.
     */
    private long firstMsgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNeedAlphaOut = true;
        userId = BTEngine.singleton().getUserMgr().getUID();
        // A missing extra reads as 0, so an intent without "type" is handled as a user
        // conversation.
        roomId = getIntent().getLongExtra("room_id", 0);
        uid = getIntent().getLongExtra("uid", 0);
        type = getIntent().getIntExtra("type", 0);
        firstMsgId = getIntent().getLongExtra("im_msg_first_id", 0);
        msgId = getIntent().getLongExtra("im_msg_id", 0);
        changeIndicatorState(false);
    }

    @Override
    protected void onScrollStateChanged(int state) {
        switch (state) {
            // Only state 0 loads more; any other scroll state is ignored.
            case 0:
                // Index 0 asks for older messages and the last index asks for newer ones. With a
                // single item both tests match, but the else-if means only the older page is
                // requested.
                if(mViewPager.getCurrentItem() == 0){
                    requestMessages(false);
                }else if(mViewPager.getCurrentItem() == getAdapterCount() - 1 ){
                    requestMessages(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the ImMgr call from type and direction: newer pages are anchored at msgId and older
     * ones at firstMsgId. A type other than 0, 1 or 2 sends no request. Results are not returned
     * here; they come back to the receivers in onRegisterMessageReceiver.
     */
    private void requestMessages(boolean isNew) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if(this.type == 0){
            if(isNew){
                imMgr.requestUserMsgListAsc(userId, uid, msgId, true);
            }else{
                imMgr.requestUserMsgList(userId, uid, 0, true, firstMsgId);
            }
        }else if(this.type == 1){
            if(isNew){
                imMgr.requestRoomMsgListAsc(roomId, msgId, true);
            }else{
                imMgr.requestRoomMsgList(roomId, 0, true, firstMsgId);
            }
        }else if(this.type == 2){
            if(isNew){
                imMgr.requestServiceMsgListAsc(msgId, true);
            }else{
                imMgr.requestServiceMsgList(0, true, firstMsgId);
            }
        }
    }

    /**
     * Merges one page of room messages into mFileItemList. An ascending page is appended in list
     * order. A descending page is inserted item by item at index 0, so its order ends up reversed:
     * a page [a, b, c] becomes [c, b, a, ...existing]. firstMsgId takes element 0's id even when
     * that element gives no page. On an ascending page msgId takes the id of the last non-null
     * element, whether or not it becomes an item.
     */
    private void addRoomMessages(List<IMRoomMessageV1> msgList, boolean asc) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        if (!asc && msgList.get(0) != null) {
            firstMsgId = msgList.get(0).getMsgId();
        }
        int total = 0;
        for(int i = 0; i < msgList.size(); i++){
            IMRoomMessageV1 msgItem = msgList.get(i);
            if (msgItem == null) {
                continue;
            }
            if (asc) {
                msgId = msgItem.getMsgId();
            }
            // Only messages of type 6 or 2 with non-empty content become items; all others are
            // skipped.
            if(msgItem.getType() == 6
                    || msgItem.getType() == 2){
                String data = msgItem.getContent();
                if(!TextUtils.isEmpty(data)){
                    // Both the index and the key come from i, the position inside this page, not
                    // from where the item ends up in mFileItemList.
                    FileItem item = new FileItem(0, i, BaseItem.createKey(i));
                    // Content starting with "http" is kept as url. Anything else is kept as
                    // serialized file data in gsonData.
                    if(data.startsWith("http")){
                        item.url = data;
                    }else{
                        item.gsonData = data;
                    }
                    if(mFileItemList == null){
                        mFileItemList = new ArrayList<>();
                    }
                    if(asc){
                        mFileItemList.add(item);
                        if(i == msgList.size() - 1){
                            msgId = msgItem.getMsgId();
                        }
                    }else{
                        total ++;
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        // The adapter is notified before the pager is moved, so the new item count is known when
        // setCurrentItem runs.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Prepending total items shifts the item being viewed right by total. Example: 3 items,
        // viewing index 0, a page adds 2 items, so setCurrentItem(2) keeps the same picture on
        // screen. The check skips the move when index total does not exist.
        if(!asc){
            if(total < getAdapterCount()){
                mViewPager.setCurrentItem(total, false);
            }
        }
    }

    /**
     * The same merge as addRoomMessages, for user messages: a descending page is prepended in
     * reverse and moves firstMsgId, while an ascending page is appended and moves msgId.
     */
    private void addUserMessages(List<IMUserMessageV1> msgList, boolean asc) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        if (!asc && msgList.get(0) != null) {
            firstMsgId = msgList.get(0).getMsgId();
        }
        int total = 0;
        for(int i = 0; i < msgList.size(); i++){
            IMUserMessageV1 msgItem = msgList.get(i);
            if (msgItem == null) {
                continue;
            }
            if (asc) {
                msgId = msgItem.getMsgId();
            }
            if(msgItem.getType() == 6
                    || msgItem.getType() == 2){
                String data = msgItem.getContent();
                if(!TextUtils.isEmpty(data)){
                    FileItem item = new FileItem(0, i, BaseItem.createKey(i));
                    if(data.startsWith("http")){
                        item.url = data;
                    }else{
                        item.gsonData = data;
                    }
                    if(mFileItemList == null){
                        mFileItemList = new ArrayList<>();
                    }
                    if(asc){
                        mFileItemList.add(item);
                        if(i == msgList.size() - 1){
                            msgId = msgItem.getMsgId();
                        }
                    }else{
                        total ++;
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Same repositioning as for rooms: the pager jumps past the newly prepended items so the
        // current picture stays on screen.
        if(!asc){
            if(total < getAdapterCount()){
                mViewPager.setCurrentItem(total, false);
            }
        }
    }

    /**
     * The same merge as addRoomMessages, for service messages, with the same anchor updates and
     * the same pager repositioning after a descending page.
     */
    private void addServiceMessages(List<IMServiceMessageV1> msgList, boolean asc) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        if (!asc && msgList.get(0) != null) {
            firstMsgId = msgList.get(0).getMsgId();
        }
        int total = 0;
        for(int i = 0; i < msgList.size(); i++){
            IMServiceMessageV1 msgItem = msgList.get(i);
            if (msgItem == null) {
                continue;
            }
            if (asc) {
                msgId = msgItem.getMsgId();
            }
            if(msgItem.getType() == 6
                    || msgItem.getType() == 2){
                String data = msgItem.getContent();
                if(!TextUtils.isEmpty(data)){
                    FileItem item = new FileItem(0, i, BaseItem.createKey(i));
                    if(data.startsWith("http")){
                        item.url = data;
                    }else{
                        item.gsonData = data;
                    }
                    if(mFileItemList == null){
                        mFileItemList = new ArrayList<>();
                    }
                    if(asc){
                        mFileItemList.add(item);
                        if(i == msgList.size() - 1){
                            msgId = msgItem.getMsgId();
                        }
                    }else{
                        total ++;
                        mFileItemList.add(0, item);
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if(!asc){
            if(total < getAdapterCount()){
                mViewPager.setCurrentItem(total, false);
            }
        }
    }

    @Override
    protected void onImageViewLongClick() {
        // A long press with no list or with the selection out of range does nothing.
        if (mFileItemList == null
                || mSelectedPosition < 0
                || mSelectedPosition >= mFileItemList.size()) {
            return;
        }
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        // Only gsonData is offered for saving. An item whose content began with "http" has a null
        // gsonData, so showSaveDialog returns without showing a dialog.
        showSaveDialog(item.gsonData, item.isVideo);
    }

    private void showSaveDialog(final String content, final boolean isVideo) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The entries come from a resource array; only strings[0] may be relabelled below.
        String[] strings = getResources().getStringArray(R.array.im_large_view_save_list);
        // On a mobile network, for images only, the first entry gets the file size added. If the
        // content cannot be parsed, has no size, or the size formats to empty, the default label
        // stays.
        if (!isVideo && BTNetWorkUtils.isMobileNetwork(this)) {
            FileData fileData = FileDataUtils.createFileData(content);
            if (fileData != null && fileData.getSize() != null) {
                String size = BTFileUtils.calSize(this, fileData.getSize());
                if (!TextUtils.isEmpty(size)) {
                    strings[0] = getResources().getString(R.string.str_save_to_phone)+getResources().getString(R.string.str_file_size_save_suffix, size);
                }
            }
        }

        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(6,
                                1)
                        .withValues(strings)
                        .build()
                , new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Only type 6 saves; type 1 closes the dialog without doing anything here.
                        if (type == 6) {
                            boolean local = false;
                            // The content is parsed first as file data; if that yields null it is
                            // read as local file data, and the save is marked as local.
                            Object fd = FileDataUtils.createFileData(content);
                            if (fd == null) {
                                fd = FileDataUtils.createLocalFileData(content);
                                local = true;
                            }
                            if (isVideo) {
                                saveVideo(local, fd);
                            } else {
                                savePhoto(local, fd);
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onVideoClick() {
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item == null) {
            return;
        }
        playVideoItem(item);
    }

    private void playVideoItem(FileItem item) {
        // Plays nothing unless the item is flagged as a video and already has its file data.
        if(!item.isVideo || item.fileData == null)
            return;
        playVideo(0, 0, item.local, item.fileData, false, false, true);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        super.putCustomExtras(intent);
        // Adds the "from_im" flag on top of whatever extras the base class puts in.
        intent.putExtra("from_im", true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Six receivers are registered: the three plain topics carry older pages and are merged
        // with asc false, and the three "_asc" topics carry newer pages and are merged with asc
        // true.
        registerMessageReceiver("im_room_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies without a true "from_largeView" flag are ignored, so lists requested by
                // other screens do not reach this pager.
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        // A descending page, so its items are prepended and firstMsgId moves back.
                        addRoomMessages(list, false);
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMUserMessageV1> list = res.getUserMsgList();
                        addUserMessages(list, false);
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMServiceMessageV1> list = res.getServiceMsgList();
                        addServiceMessages(list, false);
                    }
                }
            }
        });
        // Newer room messages: these are appended and msgId moves forward.
        registerMessageReceiver("im_room_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        List<IMRoomMessageV1> list = res.getRoomMsgList();
                        addRoomMessages(list, true);
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMUserMessageV1> list = res.getUserMsgList();
                        addUserMessages(list, true);
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get_asc", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isCurrentPage = msg.getData().getBoolean("from_largeView", false);
                if(!isCurrentPage) return;
                if (isMessageOK(msg)) {
                    IMMessageResV1 res = (IMMessageResV1) msg.obj;
                    if (res != null) {
                        ArrayList<IMServiceMessageV1> list = res.getServiceMsgList();
                        addServiceMessages(list, true);
                    }
                }
            }
        });
    }
}
