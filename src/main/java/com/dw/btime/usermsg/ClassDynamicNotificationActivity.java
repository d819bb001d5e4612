/*
 * Shows the message feed of one class, whose id comes from the lit_class_id extra, as a list of
 * rows built from cached UserMsg records. updateList rebuilds mItems from the message manager's
 * cache and reuses old rows that match, while onMoreMsg appends rows for a later page. Both decode
 * each message's JSON payload by its message type and insert a divider row where message ids drop
 * to the stored history id. Rows are then found by item type and actId to handle likes, comments,
 * sharing, images, video and audio, and the engine listeners registered in
 * onRegisterMessageReceiver patch, add or remove rows before refreshing the adapter.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.QuickLike;
import com.bravero.webser.litclass.api.QuickLikeRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.dto.msg.MsgLitClassActivityComment;
import com.bravero.webser.msg.api.MsgLitClassActivityQuickLike;
import com.bravero.webser.msg.api.MsgLitClassHomeWorkData;
import com.dw.btime.dto.msg.MsgLitClassNoticeReceiveData;
import com.dw.btime.dto.msg.MsgLitClassPraiseReceiveData;
import com.bravero.webser.msg.api.MsgLitClassStudentCardSignData;
import com.bravero.webser.msg.api.MsgLitClassStudentExchangeData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassRelationShipActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.usermsg.view.ClassDynamicActivityItem;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.ClassDynamicExchangeItem;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicParentItem;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicTeacherItem;
import com.dw.btime.usermsg.view.LitCheckItem;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most state used here comes from the base class: mItems, mHistoryId, mNewHistoryId, mLastId,
 * mCid, mAddCommentHelper, mListView and mAdapter. Several methods read and replace it. Rows in
 * mItems are told apart by their itemType and cast to a row class chosen from that number. Any
 * code that adds a row must keep its itemType and its class paired, or the casts below fail at
 * runtime.
 */
public class ClassDynamicNotificationActivity extends DynamicNotificationBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so the helper, title bar and list view it sets up exist
        // before this method uses them.
        super.onCreate(savedInstanceState);
        // mCid has to be set before the comment helper, the visit request and loadDynamics read
        // it. If the extra is missing it stays 0, and loadDynamics then finds no class and shows
        // the not-exist empty state.
        mCid = getIntent().getLongExtra("lit_class_id", 0);
        // The comment helper may be absent, so it is configured only when present. It gets the
        // class id and the class flag so the comment and share actions it starts are tied to this
        // class.
        if(mAddCommentHelper != null){
            mAddCommentHelper.setCurCid(mCid);
            mAddCommentHelper.setFromLitClass(true);
        }
        // Issues requestVisitNum for mCid, passing the relationship value that
        // Utils.getLitClassShip returns for the same id. No listener in this class reads a reply
        // to it.
        BTEngine.singleton().getLitClassMgr().requestVisitNum(Utils.getLitClassShip(mCid), mCid);
        // The title comes before the list so the bar is filled even when loadDynamics ends in an
        // empty state.
        initTitle();
        loadDynamics();
    }

    /**
     * Fills in the inviter name and avatar on teacher rows (itemType 4) from a teacher record
     * delivered by the teacher-get listener. A row matches when the record belongs to mCid and the
     * record's uid equals the row teacher's inviter. A row whose teacher or uid is null keeps uid
     * 0, so it can match only a record whose uid is 0. The adapter is refreshed once after the
     * loop whenever mItems exists, even if no row matched.
     */
    private void setTeacherInfo(Teacher tea){
        if(mItems != null){
            for (BaseItem item : mItems) {
                // Only itemType 4 rows are cast to ClassDynamicTeacherItem; every other row is
                // passed over.
                if(item == null || item.itemType != 4) continue;
                ClassDynamicTeacherItem temp = (ClassDynamicTeacherItem) item;
                long uid = 0;
                if(temp.teacher != null && temp.teacher.getUid() != null){
                    // The value compared is the row teacher's inviter id. The row's own uid is
                    // only checked for null here and is never compared.
                    uid = temp.teacher.getInviter();
                }
                // getCid and getUid are boxed values. After the null checks they are unboxed
                // against the long mCid and uid, so the == tests compare numbers, not references.
                if(tea != null && tea.getCid() != null && tea.getCid() == mCid && tea.getUid() != null
                        && tea.getUid() == uid){
                    // The display name is the teacher's name followed by the teacher suffix
                    // string. needUpdate is cleared once this inviter data has been applied to the
                    // row.
                    temp.inviterName = tea.getName() + getResources().getString(R.string.str_teacher);
                    temp.needUpdate = false;
                    temp.avatar = tea.getAvatar();
                    if(!TextUtils.isEmpty(temp.avatar)){
                        // The avatar FileItem is keyed from the row's nid through
                        // BaseItem.createKey and flagged as an avatar. An empty avatar string
                        // leaves avatarItem as it was.
                        temp.avatarItem = new FileItem(4, 0, 2, BaseItem.createKey(temp.nid));
                        temp.avatarItem.isAvatar = true;
                        // A value that contains "http" is used as a direct URL. Anything else is
                        // kept as gsonData instead.
                        if(temp.avatar.contains("http")) {
                            temp.avatarItem.url = temp.avatar;
                        }else {
                            temp.avatarItem.gsonData = temp.avatar;
                        }
                    }
                }
            }
            notifyDataChanged();
        }
    }

    @Override
    public void onAvatarClick(long Id, boolean isTeacher, long parentId) {
        if(Id > 0) {
            Intent intent = new Intent(ClassDynamicNotificationActivity.this,
                    LitClassRelationShipActivity.class);
            intent.putExtra("id", Id);
            intent.putExtra("lit_class_is_teacher", isTeacher);
            intent.putExtra("lit_class_id", mCid);
            if(!isTeacher){
                intent.putExtra("lit_class_student_id", parentId);
            }
            intent.putExtra("frommsg", true);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 152: {
                // A missing actId extra yields 0, which reaches findActivity and
                // updateActivityItem as a normal id.
                long actId = data.getLongExtra("actId", 0);
                Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
                updateActivityItem(actId, activity);
            }
            break;
        }
    }

    @Override
    protected void resetNewHistoryId() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null || !(item instanceof ClassDynamicListBaseItem)) continue;
                mNewHistoryId = ((ClassDynamicListBaseItem) item).nid;
                break;
            }
        }
    }

    @Override
    protected void resetHistoryId() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null || !(item instanceof ClassDynamicListBaseItem)) continue;
                ClassDynamicListBaseItem cltem = (ClassDynamicListBaseItem) item;
                if(mHistoryId > cltem.nid){
                    mHistoryId = cltem.nid;
                    break;
                }
            }
        }
    }

    @Override
    protected boolean removeDynamicItemByActId(long actId) {
        boolean r = false;
        boolean dataChanged = false;
        if(mItems != null){
            // An Iterator is used so rows can be removed during the scan without skipping the
            // element after a removed one.
            Iterator<BaseItem> iterator = mItems.iterator();
            while (iterator.hasNext()){
                BaseItem item = iterator.next();
                if(item == null) continue;
                // Rows of other item types, such as teacher, parent or check rows, carry no actId
                // here and are always kept.
                if(item.itemType == 7) {
                    ClassDynamicCommentLikeItem temp = (ClassDynamicCommentLikeItem) item;
                    if(temp.actId == actId) {
                        if(temp.nid == mHistoryId) {
                            r = true;
                        }
                        iterator.remove();
                        dataChanged = true;
                    }
                }else if(item.itemType == 2){
                    ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                    if(temp.actId != actId) continue;
                    if(temp.nid == mHistoryId) {
                        r = true;
                    }
                    iterator.remove();
                    dataChanged = true;
                }else if(item.itemType == 8){
                    ClassDynamicNoticeReceiveItem temp = (ClassDynamicNoticeReceiveItem) item;
                    if(temp.actId != actId) continue;
                    if(temp.nid == mHistoryId) {
                        r = true;
                    }
                    iterator.remove();
                    dataChanged = true;
                }else if(item.itemType == 9){
                    ClassDynamicPraiseReceiveItem temp = (ClassDynamicPraiseReceiveItem) item;
                    if(temp.actId != actId) continue;
                    if(temp.nid == mHistoryId) {
                        r = true;
                    }
                    iterator.remove();
                    dataChanged = true;
                }
            }
        }
        // Only when no row with the history id was removed is the list patched in place. It drops
        // a leading divider and refreshes the adapter if any row went away.
        if(!r){
            removeLeadingDivider();
            if(dataChanged) {
                notifyDataChanged();
            }
        }
        if(isOnlyHistory()){
            displayEmpty();
        }
        return r;
    }

    /**
     * After removals, the first row may be a divider (itemType 10) with nothing above it. Only
     * index 0 is checked, so a divider left lower in the list stays.
     */
    private void removeLeadingDivider(){
        if(mItems != null && !mItems.isEmpty()){
            BaseItem item = mItems.get(0);
            if(item != null && item.itemType == 10){
                mItems.remove(0);
            }
        }

    }

    /**
     * Applies an activity fetched from the class manager to every row that shows it, so several
     * rows for the same actId are all updated. Activity rows (2) also re-measure their text and
     * restore audio progress. Comment/like rows (7) and notice rows (8) only update. Praise rows
     * (9) update and restore audio progress. The activity may be null when the manager no longer
     * holds it, and it is passed to each row's update as is. The adapter is refreshed only if some
     * row matched.
     */
    private void updateActivityItem(long actId, Activity activity) {
        boolean updated = false;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null) continue;
                if(item.itemType == 2) {
                    ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                    if(temp.actId == actId) {
                        temp.update(this, null, activity);
                        // After the content is replaced, checkTextHeight runs again against
                        // mContentTvSingleHeight so the row's text measurement follows the new
                        // text.
                        temp.checkTextHeight(mContentTvSingleHeight, this);
                        updated = true;
                        // The row index i is passed on because updateAudioProgress asks the audio
                        // player for the seek position by that index.
                        updateAudioProgress(temp, i);
                    }
                }else if(item.itemType == 7){
                    ClassDynamicCommentLikeItem temp = (ClassDynamicCommentLikeItem) item;
                    if(temp.actId == actId){
                        temp.update(activity);
                        updated = true;
                    }
                }else if(item.itemType == 8){
                    ClassDynamicNoticeReceiveItem temp = (ClassDynamicNoticeReceiveItem) item;
                    if(temp.actId == actId){
                        temp.update(activity);
                        updated = true;
                    }
                }else if(item.itemType == 9){
                    ClassDynamicPraiseReceiveItem temp = (ClassDynamicPraiseReceiveItem) item;
                    if(temp.actId == actId){
                        temp.update(activity);
                        updated = true;
                        updateAudioProgress(temp, i);
                    }
                }
            }
        }
        if(updated) {
            notifyDataChanged();
        }
    }

    /**
     * Starts from the class-dynamic title resource. Whenever an intent is present, that value is
     * replaced by the intent's title extra, which is then set on the title bar if the bar exists.
     */
    private void initTitle() {
        Intent intent = getIntent();
        String title = getResources().getString(R.string.title_activity_class_dynamic);
        if(intent != null){
            title = intent.getStringExtra("title");
        }
        if(mTitleBar != null){
            mTitleBar.setTitle(title);
        }
    }

    /**
     * Decides whether to show cached messages and whether to request fresh ones. If the class is
     * not known locally, only an empty state with the not-exist text is shown. Otherwise a request
     * is sent when there are unread messages, when the last auto refresh is over 600000 ms old,
     * when the config flags this class, or when the cache is empty. Example: no unread messages, a
     * refresh 5 minutes ago and no flag give no request; the cached rows are then built with
     * fromLocal true.
     */
    private void loadDynamics() {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCid);
        if(litClass == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_litclass_dynamic_not_exist));
        } else {
            MsgMgr mgr = BTEngine.singleton().getMsgMgr();
            // mHistoryId has to be loaded before updateList runs, because updateList compares
            // every message id against it to place the divider row.
            mHistoryId = mgr.getHistoryId(mGroupType, mGid);
            List<UserMsg> userMsgList = mgr.getUserMsgList(mGid, mGroupType);
            boolean needRefresh = mgr.getUnReadCount(mGroupType, mGid) > 0;
            // needLoad decides the argument of updateList(!needLoad). When a request will follow,
            // the cached rows are built with fromLocal false and no more row. When none will
            // follow, fromLocal is true and updateList appends mMoreItem after a non-empty list.
            boolean needLoad;
            if(!needRefresh){
                long autoRefreshTime = mgr.getAutoRefreshTime(mGroupType, mGid);
                // refresh when the last automatic refresh is older than ten minutes
                if((System.currentTimeMillis() - autoRefreshTime) > 600000L || BTEngine.singleton().getConfig().needClassDynamicNeedRefresh(mCid)){
                    needRefresh = needLoad = true;
                }else {
                    needRefresh = needLoad = false;
                }
            }else {
                needLoad = true;
            }
            // An empty or missing cache shows the base class's loading state (setState(1, ...))
            // and forces a request, even when the checks above decided against one.
            if(userMsgList == null || userMsgList.isEmpty()){
                setState(1, false, true, true);
                needRefresh = true;
            } else {
                // Cached rows are shown at once; setState(0, ...) is then applied through the base
                // class.
                updateList(!needLoad);
                setState(0, false, false, true);
            }
            if(needRefresh) {
                // Requests the message list for this group with a start value of 0.
                mgr.requestMsgList(mGid, mGroupType, 0, true, false);
                // sendCleanAction is posted to the application handler to run 100 ms after the
                // request has been issued.
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCleanAction();
                    }
                }, 100);
            }
        }
    }

    /**
     * Examines only the final element. It returns it when it is an activity row (2) or praise row
     * (9), cast to ClassDynamicActivityItem. A null or empty list, a null last element or any
     * other item type gives null.
     */
    private ClassDynamicActivityItem findLastActivityItem(List<BaseItem> items) {
        ClassDynamicActivityItem classDynamicActivityItem = null;
        if(items != null && !items.isEmpty()){
            BaseItem item = items.get(items.size() - 1);
            if(item != null && (item.itemType == 2 || item.itemType == 9)){
                classDynamicActivityItem = (ClassDynamicActivityItem)item;
            }
        }
        return classDynamicActivityItem;
    }

    @Override
    protected void checkBottomDiv(List<BaseItem> items) {
        ClassDynamicActivityItem classDynamicActivityItem = findLastActivityItem(items);
        if(classDynamicActivityItem != null) {
            classDynamicActivityItem.needBottom = false;
        }
    }

    @Override
    protected void updateList(boolean fromLocal) {
        List<BaseItem> itemList = new ArrayList<>();
        List<UserMsg> userMsgList = BTEngine.singleton().getMsgMgr().getUserMsgList(mGid, mGroupType);
        boolean hasMore = false;
        if(userMsgList != null && !userMsgList.isEmpty()){
            // mLastId keeps the mid of the last cached message. onMoreMsg later moves it to the
            // last message of each further page.
            UserMsg msg = userMsgList.get(userMsgList.size() - 1);
            if(msg != null && msg.getMid() != null){
                mLastId = msg.getMid();
            }

            // With fromLocal and a non-empty cache, hasMore makes the method append mMoreItem at
            // the end and hide the end view.
            if(fromLocal && userMsgList.size() > 0) {
                hasMore = true;
            }

            Gson gson = GsonUtil.createGson();
            Activity activity;
            // id, messageType and hasDiv carry over between iterations. A message with a null mid
            // or type reuses the previous message's value, and it starts at 0 and -1 for the first
            // one.
            long id = 0;
            boolean hasDiv = false;
            int messageType = -1;
            // num counts the rows added so far. While it is 0, no divider row and no top separator
            // is placed above the first row.
            int num = 0;
            for (int i = 0; i < userMsgList.size(); i++) {
                UserMsg userMsg = userMsgList.get(i);
                if(userMsg == null || userMsg.getData() == null) continue;
                if(userMsg.getMid() != null){
                    id = userMsg.getMid();
                }

                // Only the message at index 0 sets mNewHistoryId. If that message has no data, the
                // loop continues before this point and mNewHistoryId keeps its previous value.
                if(i == 0){
                    mNewHistoryId = id;
                }

                if(userMsg.getMsgType() != null){
                    messageType = userMsg.getMsgType();
                }

                // A divider row (itemType 10) goes in when a row already exists, the previous
                // message was newer than mHistoryId and this one is not. Example: mHistoryId 100
                // and mids 120, 110, 100, 90. After 110 hasDiv is true, so the divider lands
                // before the row for 100. It is not repeated for 90 because hasDiv is then false.
                // A mHistoryId of 0 or less never produces a divider.
                if(num > 0 && mHistoryId > 0 && hasDiv && mHistoryId >= id){
                    checkBottomDiv(itemList);
                    itemList.add(new BaseItem(10));
                }

                // hasDiv is updated for every message with data, including ones whose payload
                // later fails to parse or is skipped, so such a message still moves the divider
                // point.
                if(id > mHistoryId ){
                    hasDiv = true;
                }else{
                    hasDiv = false;
                }

                // Type 4301 payloads decode to an Activity. Reuse here matches old activity rows
                // (itemType 2) by actId; the other branches match by message id (nid).
                if(messageType == 4301){
                    activity = null;
                    try{
                        // Parse errors are swallowed, so a bad payload leaves activity null and
                        // simply adds no row.
                        activity = gson.fromJson(userMsg.getData(), Activity.class);
                    }catch (Exception e){
                    }
                    if(activity != null) {
                        long actId = activity.getActid()!=null? activity.getActid() : 0;
                        ClassDynamicActivityItem item = null;
                        if(mItems != null){
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || temp.itemType != 2) continue;
                                ClassDynamicActivityItem found = (ClassDynamicActivityItem)temp;
                                if(found.actId != actId) continue;
                                found.update(this, userMsg, activity);
                                // The reused row is removed from the old mItems so a later message
                                // cannot claim it again. Rows left over in the old list at the end
                                // are discarded with it.
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicActivityItem(ClassDynamicNotificationActivity.this, activity, userMsg, 2);
                        }
                        item.checkTextHeight(mContentTvSingleHeight, this);
                        // needTop is set only when a previous row exists and isLastDivItem reports
                        // the last row as none of types 2, 9 or 10.
                        boolean lastDiv = (!isLastDivItem(itemList, 2) && !isLastDivItem(itemList, 9) && !isLastDivItem(itemList, 10));
                        item.needTop = num > 0 && lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4304){
                    // Type 4304 payloads carry a comment together with its activity, and both must
                    // be present for a row. Old comment/like rows (7) are reused when their nid
                    // equals this message's id.
                    MsgLitClassActivityComment commentData = null;
                    try{
                        commentData = gson.fromJson(userMsg.getData(), MsgLitClassActivityComment.class);
                    }catch (Exception e){
                    }
                    if(commentData != null && commentData.getComment() != null && commentData.getActivity() != null)
                    {
                        ClassDynamicCommentLikeItem item = null;
                        if(mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || temp.itemType != 7) continue;
                                ClassDynamicCommentLikeItem found = (ClassDynamicCommentLikeItem)temp;
                                if(found.nid != id) continue;
                                found.update(userMsg, commentData.getComment(), commentData.getActivity(), this);
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicCommentLikeItem(userMsg, 7,
                                    commentData.getComment(), commentData.getActivity(), this);
                        }
                        // needDiv follows from isLastDivItem checked against types 7, 4, 5, 8, 11,
                        // 12, 13 and 14. updateList repeats this same set for the teacher, parent,
                        // notice, check, homework and exchange branches.
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        item.needDiv = lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4305){
                    // Type 4305 payloads hold a quick like and its activity. They use the same row
                    // class and item type 7 as comments, through the constructor that takes a
                    // QuickLike and no context.
                    MsgLitClassActivityQuickLike likeData = null;
                    try{
                        likeData = gson.fromJson(userMsg.getData(), MsgLitClassActivityQuickLike.class);
                    }catch (Exception e){
                    }
                    if(likeData != null && likeData.getActivity() != null && likeData.getQuickLike() != null)
                    {
                        ClassDynamicCommentLikeItem item = null;
                        if(mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || temp.itemType != 7) continue;
                                ClassDynamicCommentLikeItem found = (ClassDynamicCommentLikeItem)temp;
                                if(found.nid != id) continue;
                                found.update(userMsg, likeData.getQuickLike(), likeData.getActivity());
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicCommentLikeItem(userMsg, 7,
                                    likeData.getQuickLike(), likeData.getActivity());
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        item.needDiv = lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4302){
                    // Type 4302 payloads decode to a Teacher that must have a cid and a tid.
                    // onMoreMsg requires a uid instead of a tid. Old rows are found by class, not
                    // by itemType.
                    Teacher tea = null;
                    try {
                        tea = gson.fromJson(userMsg.getData(), Teacher.class);
                    } catch (Exception e) {
                    }
                    if (tea != null && tea.getCid() != null && tea.getTid() != null) {
                        ClassDynamicTeacherItem item = null;
                        if(mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || !(temp instanceof ClassDynamicTeacherItem)) continue;
                                ClassDynamicTeacherItem found = (ClassDynamicTeacherItem)temp;
                                if(found.nid != id) continue;
                                found.update(this, userMsg, tea);
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicTeacherItem(ClassDynamicNotificationActivity.this,
                                    userMsg, tea, 4);
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        item.needDiv = lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4303){
                    // Type 4303 payloads decode to a Parent that must have a cid and a pid.
                    // onMoreMsg requires cid and uid for the same type.
                    Parent pa = null;
                    try {
                        pa = gson.fromJson(userMsg.getData(), Parent.class);
                    } catch (Exception e) {
                    }
                    if (pa != null && pa.getCid() != null && pa.getPid() != null) {
                        ClassDynamicParentItem item = null;
                        if(mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || !(temp instanceof ClassDynamicParentItem)) continue;
                                ClassDynamicParentItem found = (ClassDynamicParentItem)temp;
                                if(found.nid != id) continue;
                                found.update(this, userMsg, pa);
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicParentItem(ClassDynamicNotificationActivity.this, userMsg, pa, 5);
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        item.needDiv = lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4306){
                    // Type 4306 payloads build notice rows (itemType 8). A null receiver id or
                    // type becomes 0.
                    MsgLitClassNoticeReceiveData msgNotice = null;
                    try{
                        msgNotice = gson.fromJson(userMsg.getData(), MsgLitClassNoticeReceiveData.class);
                    }catch (Exception e){
                    }
                    if(msgNotice != null){
                        long receiverId = msgNotice.getReceiver() == null ? 0 : msgNotice.getReceiver();
                        int receiverType = msgNotice.getReceiverType() == null ? 0 : msgNotice.getReceiverType();
                        // An empty receiver title or a missing activity skips the message with
                        // continue. hasDiv and the ids have already been updated for it, but num
                        // is not.
                        if(TextUtils.isEmpty(msgNotice.getReceiverTitle()) || msgNotice.getActivity() == null){
                            continue;
                        }
                        ClassDynamicNoticeReceiveItem item = null;
                        if(mItems != null){
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if(temp == null || temp.itemType != 8) continue;
                                ClassDynamicNoticeReceiveItem found = (ClassDynamicNoticeReceiveItem)temp;
                                if(found.nid != id) continue;
                                found.update(userMsg, receiverType, receiverId, msgNotice.getReceiverTitle(), msgNotice.getReceiverAvatar(), msgNotice.getActivity(), this);
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicNoticeReceiveItem(userMsg, 8,
                                    receiverType, receiverId, msgNotice.getReceiverTitle(), msgNotice.getReceiverAvatar(),
                                    msgNotice.getActivity(), this);
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        item.needDiv =lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4307){
                    // Type 4307 payloads build praise rows (itemType 9) with the same null-to-0
                    // defaults and skip rule as notices. For needTop they follow the activity-row
                    // rule rather than the needDiv set.
                    MsgLitClassPraiseReceiveData msgPraise = null;
                    try{
                        msgPraise = gson.fromJson(userMsg.getData(), MsgLitClassPraiseReceiveData.class);
                    }catch (Exception e){
                    }
                    if(msgPraise != null) {
                        long receiverId = msgPraise.getReceiver() == null ? 0 : msgPraise.getReceiver();
                        int receiverType = msgPraise.getReceiverType() == null ? 0 : msgPraise.getReceiverType();
                        if (TextUtils.isEmpty(msgPraise.getReceiverTitle()) || msgPraise.getActivity() == null) {
                            continue;
                        }
                        ClassDynamicPraiseReceiveItem item = null;
                        if(mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem temp = mItems.get(j);
                                if (temp == null || temp.itemType != 9)
                                    continue;
                                ClassDynamicPraiseReceiveItem found = (ClassDynamicPraiseReceiveItem) temp;
                                if (found.nid != id) continue;
                                found.update(this, userMsg, receiverType, receiverId, msgPraise.getReceiverTitle(),
                                        msgPraise.getReceiverAvatar(), msgPraise.getActivity());
                                mItems.remove(j);
                                item = found;
                                break;
                            }
                        }
                        if(item == null) {
                            item = new ClassDynamicPraiseReceiveItem(this, userMsg, 9, receiverType, receiverId, msgPraise.getReceiverTitle(), msgPraise.getReceiverAvatar(), msgPraise.getActivity());
                        }
                        boolean lastDiv = (!isLastDivItem(itemList, 2) && !isLastDivItem(itemList, 9) && !isLastDivItem(itemList, 10));
                        item.needTop = num > 0 && lastDiv;
                        itemList.add(item);
                        num++;
                    }
                }else if(messageType == 4315) {
                    // Type 4315 payloads build LitCheckItem rows with item type 11. Unlike the
                    // branches above, a parse failure here prints its stack trace.
                    MsgLitClassStudentCardSignData data = null;
                    try{
                        data = gson.fromJson(userMsg.getData(), MsgLitClassStudentCardSignData.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(data != null){
                        LitCheckItem litCheckItem = null;
                        if(mItems != null) {
                            for (int i1 = 0; i1 < mItems.size(); i1++) {
                                BaseItem temp = mItems.get(i1);
                                if (temp == null || temp.itemType != 11)
                                    continue;
                                LitCheckItem found = (LitCheckItem) temp;
                                if (found.nid != id) continue;
                                found.update(data, userMsg);
                                mItems.remove(i1);
                                litCheckItem = found;
                                break;
                            }
                        }
                        if(litCheckItem == null){
                            litCheckItem = new LitCheckItem(11, data, userMsg);
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        litCheckItem.needDiv = lastDiv;
                        itemList.add(litCheckItem);
                        num++;
                    }
                }else if(messageType == 4313 || messageType == 4314){
                    // Types 4313 and 4314 share one payload class, and both need its submit data
                    // or the message is skipped. 4313 makes item type 12 rows. 4314 makes item
                    // type 13 rows that also carry the receiver title and avatar. Each reuses only
                    // old rows of its own item type with the same nid.
                    MsgLitClassHomeWorkData homeWorkData = null;
                    try{
                        homeWorkData = gson.fromJson(userMsg.getData(), MsgLitClassHomeWorkData.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(homeWorkData != null){
                        HomeWorkSubmitData data = homeWorkData.getSubmitData();
                        if(data == null){
                            continue;
                        }
                        ClassDynamicHomeworkSubmitItem submitItem = null;
                        if(messageType == 4313) {
                            if(mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem temp = mItems.get(j);
                                    if (temp == null || temp.itemType != 12)
                                        continue;
                                    ClassDynamicHomeworkSubmitItem found = (ClassDynamicHomeworkSubmitItem) temp;
                                    if (found.nid != id) continue;
                                    found.update(userMsg, data, homeWorkData.getActivity());
                                    mItems.remove(j);
                                    submitItem = found;
                                    break;
                                }
                            }
                            if(submitItem == null){
                                submitItem = new ClassDynamicHomeworkSubmitItem(12, data, userMsg, homeWorkData.getActivity());
                            }
                        }else if(messageType == 4314){
                            if(mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem temp = mItems.get(j);
                                    if (temp == null || temp.itemType != 13)
                                        continue;
                                    ClassDynamicHomeworkSubmitItem found = (ClassDynamicHomeworkSubmitItem) temp;
                                    if (found.nid != id) continue;
                                    found.update(userMsg, data, homeWorkData.getReceiverTitle(),
                                            homeWorkData.getReceiverAvatar(), homeWorkData.getActivity());
                                    mItems.remove(j);
                                    submitItem = found;
                                    break;
                                }
                            }
                            if(submitItem == null){
                                submitItem = new ClassDynamicHomeworkSubmitItem(13, data, userMsg,
                                        homeWorkData.getReceiverTitle(), homeWorkData.getReceiverAvatar(), homeWorkData.getActivity());
                            }
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        submitItem.needDiv = lastDiv;
                        itemList.add(submitItem);
                        num++;
                    }
                }else if(messageType == 4316){
                    // Type 4316 payloads build ClassDynamicExchangeItem rows with item type 14,
                    // reused by nid like the others.
                    MsgLitClassStudentExchangeData data = null;
                    try{
                        data = gson.fromJson(userMsg.getData(), MsgLitClassStudentExchangeData.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(data != null){
                        ClassDynamicExchangeItem exchangeItem = null;
                        if(mItems != null) {
                            for (int i1 = 0; i1 < mItems.size(); i1++) {
                                BaseItem temp = mItems.get(i1);
                                if (temp == null || temp.itemType != 14)
                                    continue;
                                ClassDynamicExchangeItem found = (ClassDynamicExchangeItem) temp;
                                if (found.nid != id) continue;
                                found.update(data, userMsg);
                                mItems.remove(i1);
                                exchangeItem = found;
                                break;
                            }
                        }
                        if(exchangeItem == null){
                            exchangeItem = new ClassDynamicExchangeItem(14, data, userMsg);
                        }
                        boolean lastDiv = isLastDivItem(itemList, 7) || isLastDivItem(itemList, 4) ||
                                isLastDivItem(itemList, 5) || isLastDivItem(itemList, 8) ||
                                isLastDivItem(itemList, 11) || isLastDivItem(itemList, 12) ||
                                isLastDivItem(itemList, 13) || isLastDivItem(itemList, 14);
                        exchangeItem.needDiv = lastDiv;
                        itemList.add(exchangeItem);
                        num++;
                    }
                }
            }

        }

        // With a more row, the end view is hidden. Without one, the trailing activity or praise
        // row loses its bottom separator instead.
        if(hasMore){
            itemList.add(mMoreItem);
            setViewVisible(mEndView, false);
        }else {
            checkBottomDiv(itemList);
        }

        stopFileLoad();
        // mItems is replaced only after all rows are built, because the reuse lookups above read
        // and shrink the old list while the loop runs.
        mItems = itemList;
        if(!hasMore){
            // Only a list without a more row decides the end view from its row counts.
            clearCommentMoreFlagsIfNeeded();
        }
        // The adapter is created and attached on the first build; later builds only notify it of
        // the new list.
        if(mAdapter == null){
            mAdapter = new DynamicListAdapter(this);
            mListView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
        // Either the empty state is shown, or it is explicitly hidden so a previous empty view
        // does not stay over the new rows.
        if(isOnlyHistory()){
            displayEmpty();
        }else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Only sets the end view's visibility from the row counts; no comment flag is touched. It
     * counts activity rows (itemType 2), stopping at two. With at least one, the view is hidden
     * when there are at most three rows and only one activity row, and shown otherwise. With none,
     * it is shown only for more than seven rows. Example: three rows with one activity row hide
     * it, four rows show it.
     */
    private void clearCommentMoreFlagsIfNeeded() {
        if(mItems == null) return;

        int activityCount = 0;
        for (BaseItem item : mItems) {
            if (item == null || item.itemType != 2) continue;
            activityCount++;
            if (activityCount >= 2) break;
        }

        if (activityCount > 0) {
            if (mItems.size() <= 3 && activityCount < 2) {
                setViewVisible(mEndView, false);
            } else {
                setViewVisible(mEndView, true);
            }
        } else {
            if (mItems.size() > 7) {
                setViewVisible(mEndView, true);
            } else {
                setViewVisible(mEndView, false);
            }
        }
    }

    /**
     * Returns whichever is newer, the given activity or the class manager's copy with the same
     * actId, judged by updateTime with null counted as 0. A tie goes to the local copy. Example:
     * given 200 against local 150 returns the given one, and 150 against 150 returns local.
     * Without a local copy the given one is returned, and a null input gives null.
     */
    private Activity getLatestActivity(Activity activity) {
        if(activity == null) return null;
        long actId = activity.getActid()!=null? activity.getActid() : 0;
        Activity local = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        if(local == null){
            return activity;
        }
        long flyUpdateTime = activity.getUpdateTime() == null? 0 : activity.getUpdateTime(),
                localUpdateTime = local.getUpdateTime() == null? 0 : local.getUpdateTime();
        return (flyUpdateTime > localUpdateTime) ? activity : local;
    }

    @Override
    protected void onMoreMsg(List<UserMsg> msgList, boolean hasMore) {
        if(mItems == null){
            mItems = new ArrayList<>();
        }else {
            if(mItems.size() > 0){
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if(item != null && item.itemType == 0){
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(msgList != null){
            if(msgList.size() > 0){
                // mLastId advances to the mid of the last message on this page.
                mLastId = msgList.get(msgList.size() - 1).getMid();
            }
            int size = msgList.size();
            Gson gson = GsonUtil.createGson();
            Activity activity;
            long id = 0;
            // hasDiv starts false on each page. No divider can therefore appear before the page's
            // first message, even if the previous page ended above mHistoryId.
            boolean hasDiv = false;
            int messageType = -1;
            for (int i = 0; i < size; i++) {
                UserMsg userMsg = msgList.get(i);
                if(userMsg == null) continue;
                if(userMsg.getMid() != null){
                    id = userMsg.getMid();
                }
                // Unlike updateList, id and type are taken before the data check. A message
                // without data still sets them for the next message, but it does not update
                // hasDiv.
                if(userMsg.getMsgType() != null){
                    messageType = userMsg.getMsgType();
                }

                if(userMsg.getData() == null) continue;

                // This is the divider rule from updateList without the row-count guard, applied to
                // the existing rows so the divider follows the earlier pages.
                if(mHistoryId > 0 && hasDiv && mHistoryId >= id){
                    checkBottomDiv(mItems);
                    mItems.add(new BaseItem(10));
                }

                if(id > mHistoryId ){
                    hasDiv = true;
                }else{
                    hasDiv = false;
                }

                if(messageType == 4304){
                    MsgLitClassActivityComment commentData = null;
                    try{
                        commentData = gson.fromJson(userMsg.getData(), MsgLitClassActivityComment.class);
                    }catch (Exception e){
                    }
                    if(commentData != null && commentData.getComment() != null && commentData.getActivity() != null)
                    {
                        ClassDynamicCommentLikeItem item = new ClassDynamicCommentLikeItem(userMsg, 7,
                                commentData.getComment(), commentData.getActivity(), this);
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4301) {
                    activity = null;
                    try{
                        activity = gson.fromJson(userMsg.getData(), Activity.class);
                    }catch (Exception e){
                    }
                    if(activity != null) {
                        ClassDynamicActivityItem item = new ClassDynamicActivityItem(ClassDynamicNotificationActivity.this, activity, userMsg, 2);
                        item.checkTextHeight(mContentTvSingleHeight, this);
                        boolean lastDiv = (!isLastDivItem(mItems, 2) && !isLastDivItem(mItems, 9) && !isLastDivItem(mItems, 10));
                        // needTop depends only on the previous row's type. There is no num > 0
                        // guard here, since the page is appended after existing rows.
                        item.needTop = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4305) {
                    MsgLitClassActivityQuickLike likeData = null;
                    try {
                        likeData = gson.fromJson(userMsg.getData(), MsgLitClassActivityQuickLike.class);
                    } catch (Exception e) {
                    }
                    if (likeData != null && likeData.getActivity() != null && likeData.getQuickLike() != null) {
                        ClassDynamicCommentLikeItem item = new ClassDynamicCommentLikeItem(userMsg, 7,
                                likeData.getQuickLike(), likeData.getActivity());
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4302){
                    Teacher tea = null;
                    try {
                        tea = gson.fromJson(userMsg.getData(), Teacher.class);
                    } catch (Exception e) {
                    }
                    // Teacher rows on later pages need cid and uid rather than cid and tid.
                    if (tea != null && tea.getCid() != null && tea.getUid() != null) {
                        ClassDynamicTeacherItem item = new ClassDynamicTeacherItem(ClassDynamicNotificationActivity.this,
                                userMsg, tea, 4);
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4303){
                    Parent pa = null;
                    try {
                        pa = gson.fromJson(userMsg.getData(), Parent.class);
                    } catch (Exception e) {
                    }
                    if (pa != null && pa.getCid() != null && pa.getUid() != null) {
                        ClassDynamicParentItem item = new ClassDynamicParentItem(ClassDynamicNotificationActivity.this, userMsg, pa, 5);
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4306){
                    MsgLitClassNoticeReceiveData msgNotice = null;
                    try{
                        msgNotice = gson.fromJson(userMsg.getData(), MsgLitClassNoticeReceiveData.class);
                    }catch (Exception e){
                    }
                    // Notice messages here are not skipped for an empty receiver title or a
                    // missing activity. The row also gets checkTextHeight, which updateList does
                    // not call for notices.
                    if(msgNotice != null){
                        long receiverId = msgNotice.getReceiver() == null ? 0 : msgNotice.getReceiver();
                        int receiverType = msgNotice.getReceiverType() == null ? 0 : msgNotice.getReceiverType();
                        ClassDynamicNoticeReceiveItem item = new ClassDynamicNoticeReceiveItem(userMsg, 8,
                                receiverType, receiverId, msgNotice.getReceiverTitle(), msgNotice.getReceiverAvatar(), msgNotice.getActivity(), this);
                        item.checkTextHeight(mContentTvSingleHeight, this);
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4307){
                    MsgLitClassPraiseReceiveData msgPraise = null;
                    try{
                        msgPraise = gson.fromJson(userMsg.getData(), MsgLitClassPraiseReceiveData.class);
                    }catch (Exception e){
                    }
                    if(msgPraise != null) {
                        long receiverId = msgPraise.getReceiver() == null ? 0 : msgPraise.getReceiver();
                        int receiverType = msgPraise.getReceiverType() == null ? 0 : msgPraise.getReceiverType();
                        // Praise rows on later pages get checkTextHeight as well and follow the
                        // activity-row needTop rule.
                        ClassDynamicPraiseReceiveItem item = new ClassDynamicPraiseReceiveItem(this, userMsg, 9, receiverType, receiverId, msgPraise.getReceiverTitle(), msgPraise.getReceiverAvatar(), msgPraise.getActivity());
                        item.checkTextHeight(mContentTvSingleHeight, this);
                        boolean lastDiv = (!isLastDivItem(mItems, 2) && !isLastDivItem(mItems, 9) && !isLastDivItem(mItems, 10));
                        item.needTop = lastDiv;
                        mItems.add(item);
                    }
                }else if(messageType == 4315){
                    MsgLitClassStudentCardSignData data = null;
                    try{
                        data = gson.fromJson(userMsg.getData(), MsgLitClassStudentCardSignData.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(data != null){
                        LitCheckItem item = new LitCheckItem(11, data, userMsg);
                        boolean lastDiv = isLastDivItem(mItems, 7) || isLastDivItem(mItems, 4) ||
                                isLastDivItem(mItems, 5) || isLastDivItem(mItems, 8) ||
                                isLastDivItem(mItems, 11);
                        item.needDiv = lastDiv;
                        mItems.add(item);
                    }
                }
            }
        }
        // The end handling matches updateList, except that the end-view count check is made here
        // only when no more row was added.
        if(hasMore){
            mItems.add(mMoreItem);
            setViewVisible(mEndView, false);
        }else {
            checkBottomDiv(mItems);
            clearCommentMoreFlagsIfNeeded();
        }
        if(isOnlyHistory()) {
            displayEmpty();
        }
        // The empty-state check happens before the adapter refresh. The adapter is created on
        // first use, as in updateList.
        stopFileLoad();
        if(mAdapter == null){
            mAdapter = new DynamicListAdapter(this);
            mListView.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Activity getLitClassDynamicActivity(long actId) {
        Activity activity = findItemActivity(actId);
        return getLatestActivity(activity);
    }

    @Override
    public void onSingleClick(int actId, long id, int itemType) {
        if(actId == 1) {
            ClassDynamicActivityItem currentItem = null;
            if(mItems != null) {
                for(int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if(item != null && (item.itemType == 2
                            || item.itemType == 9)) {
                        ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                        if(temp.actId == id && i == itemType) {
                            currentItem = temp;
                            break;
                        }
                    }
                }
                if(currentItem != null) {
                    playActivityVideo(currentItem);
                    addLog("Click_Video", currentItem.logTrackInfo, null);
                }
            }
        }else if(actId == 0 || actId == 4) {
            openImageViewer(id, 0);
        }
    }

    @Override
    public void onThumbClick(long id, int item) {
        openImageViewer(id, item);
    }

    @Override
    public void onDetail(long actId) {
        ClassDynamicActivityItem activityItem = findActivityItem(actId);

        if (activityItem != null) {
            toClassActivityDetail(activityItem.activity, activityItem.cid, actId, 0, 0, null, false);
        }
    }

    /**
     * Sends a like (type 2) or a like removal for actId through the class manager, then mirrors it
     * in the row at once. The helper's creating flag blocks a second send while one is in flight.
     * The flag is cleared here when there is no activity, and otherwise by the quicklike
     * listeners. If addQuickLike returns 0, the row is left untouched.
     */
    private void sendQuickLike(long actId, boolean like) {
        if(mAddCommentHelper == null) return;
        if(mAddCommentHelper.isCreating()) return;

        mAddCommentHelper.setCreating(true);
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getLitClassDynamicActivity(actId);
        if(activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }

        QuickLike quickLike = new QuickLike();
        quickLike.setActid(actId);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        // The owner name is built by LitActivityItem.getLocalCommentOwner from the current user id
        // and the activity, the same way addComment names its comments.
        quickLike.setOwnerName(LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), activity));
        // 9999 marks a removed like
        quickLike.setType(like ? 2 : 9999);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "love");
        Flurry.logEvent("Add quick like", map);

        long cid = BTEngine.singleton().getLitClassMgr().addQuickLike(activity, quickLike, 0, 0, false, false, true);

        if(cid == 0){
            return;
        }

        // The local like item keeps the id returned by addQuickLike as kid. The quicklike-add
        // listener later matches like items by kid against the lcommentid it receives.
        QuickLikeItem item = new QuickLikeItem(0, quickLike);
        item.kid = cid;
        ClassDynamicActivityItem temp = findActivityItem(actId);
        if(temp != null) {
            temp.isLiked = like;
            if(temp.likeList == null){
                temp.likeList = new ArrayList<>();
            }
            // An existing entry by the same owner is removed first, so this owner's old like is
            // replaced. Only one entry is removed, and for a removal (9999) nothing is added back.
            for (int i = 0; i < temp.likeList.size(); i++) {
                QuickLikeItem data = temp.likeList.get(i);
                if(data == null || data.owner != item.owner) continue;
                temp.likeList.remove(i);
                break;
            }
            if(item.likeType != 9999){
                temp.likeList.add(item);
            }
            notifyDataChanged();
        }
    }

    /**
     * Holds the delayed like that onLike posts. It is non-null from posting until its run
     * finishes, which is what isLiking reports.
     */
    private LikeTask likeTask;

    @Override
    public void onLike(long actId, boolean like, String track) {
        AliAnalytics.logUserMsgV3(getPageName(), "Like", track, AliAnalytics.getLogExtInfo(null, like ? "1" : "0", null, null, null, null, null, null));
        if(mHandler != null) {
            if(likeTask == null) {
                likeTask = new LikeTask(actId, like);
            }
            mHandler.postDelayed(likeTask, 200);
        }

        Flurry.logEvent("Msg_Acti_Like");
    }

    /**
     * Carries one delayed like request. It captures the activity id and like flag at creation and
     * releases the pending slot once it has run.
     */
    class LikeTask implements Runnable {
        private long actId;
        private boolean isLiked;

        LikeTask(long actId, boolean like) {
            this.actId = actId;
            isLiked = like;
        }

        @Override
        public void run() {
            // The send comes before likeTask is cleared, so isLiking stays true until
            // sendQuickLike returns.
            sendQuickLike(actId, isLiked);
            likeTask = null;
        }
    }

    @Override
    public boolean isLiking() {
        return (likeTask != null);
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    protected View getDynamicView(long actId) {
        if(mItems != null) {
            int headerNum = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();

            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null || (item.itemType != 2 && item.itemType != 9)) continue;
                ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                if(temp.actId == actId) {
                    return mListView.getChildAt(i - firstPos + headerNum);
                }
            }
        }
        return null;
    }

    @Override
    protected void toClassActivityDetail(Activity activity, long litclassId, long actId, long oid, long to, String toName, boolean sendMsg) {
        BTEngine.singleton().getConfig().setSelObject(activity);
        boolean notice = false;
        boolean work = false;
        if(activity != null) {
            if(Utils.getLitActiItem(activity.getItemList(), 4) != null) {
                notice = true;
            }
            if(Utils.getLitActiItem(activity.getItemList(), 7) != null) {
                work = true;
            }
        }
        Intent intent;
        if(notice) {
            intent = new Intent(ClassDynamicNotificationActivity.this, LitClassNoticeDetailActivity.class);
        }else if(work){
            intent = new Intent(ClassDynamicNotificationActivity.this, LitClassWorkDetailActivity.class);
        }else {
            intent = new Intent(ClassDynamicNotificationActivity.this, LitClassCommentActivity.class);
            if(sendMsg){
                intent.putExtra("commentId", oid);
                intent.putExtra("dynamic_reply_to", to);
                intent.putExtra("dynamic_reply_name", toName);
            }
        }
        intent.putExtra("lit_class_id", litclassId);
        intent.putExtra("actId", actId);
        intent.putExtra("frommsg", true);
        intent.putExtra("dynamic_need_reply", sendMsg);
        startActivityForResult(intent, 152);
    }

    @Override
    protected void toHomeworDetail(Activity activity, HomeWorkSubmitData data) {
        BTEngine.singleton().getConfig().setSelObject(activity);
        if(data == null) return;
        Intent intent = new Intent(ClassDynamicNotificationActivity.this, LitClassWorkDetailActivity.class);
        intent.putExtra("lit_class_id", data.getCid() == null ? 0 : data.getCid());
        intent.putExtra("actId", data.getActid() != null ? data.getActid() : 0);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }

    /**
     * Returns the activity held by the first activity (2) or praise (9) row with this actId, or
     * null. Unlike findActivityItem, it expects mItems to be non-null.
     */
    private Activity findItemActivity(long actId){
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem base = mItems.get(i);
            if(base == null) continue;
            if(base.itemType == 2){
                ClassDynamicActivityItem item = (ClassDynamicActivityItem)base;
                if(item.actId == actId){
                    return item.activity;
                }
            }else if(base.itemType == 9){
                ClassDynamicPraiseReceiveItem item = (ClassDynamicPraiseReceiveItem)base;
                if(item.actId == actId){
                    return item.activity;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first activity or praise row with this actId as a ClassDynamicActivityItem, or
     * null when there is none or mItems is null. Nearly every action below locates its row through
     * this method.
     */
    private ClassDynamicActivityItem findActivityItem(long actId) {
        if(mItems == null) return null;

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || (item.itemType != 2 && item.itemType != 9)) {
                continue;
            }
            ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
            if (temp.actId == actId) {
                return temp;
            }
        }
        return null;
    }

    /**
     * From the activity or praise row for actId, collects each file item's cached path (an empty
     * string when none) and the id of the file at index item. It then lists the activity's image
     * entries with their data and ids, sets position where the id equals that file id, and starts
     * the large image viewer. The viewer also gets the delete and favourite permissions and the
     * class context.
     */
    private void openImageViewer(long actId, int item){
        Activity activity = null;
        ArrayList<String> imageList = null;
        long itemId = 0;
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem == null || (baseItem.itemType != 2 && baseItem.itemType != 9)) continue;
                ClassDynamicActivityItem temp = (ClassDynamicActivityItem) baseItem;
                activity = temp.activity;

                if(temp.actId == actId) {
                    addLog("View_Image", temp.logTrackInfo, null);
                    if(temp.fileItemList != null) {
                        for (int k = 0; k < temp.fileItemList.size(); k++) {
                            FileItem fileItem = temp.fileItemList.get(k);
                            String cachedFile = "";
                            if(fileItem != null) {
                                // Only the file at the tapped index gives itemId. If item is
                                // beyond the list, itemId stays 0 and position stays 0.
                                if(item == k) {
                                    itemId = fileItem.id;
                                }
                                if(!TextUtils.isEmpty(fileItem.cachedFile)) {
                                    cachedFile = fileItem.cachedFile;
                                }
                            }
                            if(imageList == null) {
                                imageList = new ArrayList<>();
                            }
                            // An entry is added for every file item, even a null one, so imageList
                            // stays index-aligned with fileItemList.
                            imageList.add(cachedFile);
                        }
                    }
                    break;
                }
            }
        }
        Intent intent = new Intent(this, ShareLargeViewActivity.class);
        boolean allowDel = false, allowFavor = false;
        ArrayList<String> gsonData = new ArrayList<>();
        ArrayList<Long> idList = new ArrayList<>();
        int position = 0;
        if(activity != null) {
            allowDel = BTActivityUtils.isAllowActivityDelInLargeView(activity);
            allowFavor = isAllowActivityFavor(activity);
            List<ActivityItem> list = Utils.filterLitClassItem(activity.getItemList());
            if(list != null && !list.isEmpty()) {
                // images without an item id get descending placeholder ids from -100
                long fakeId = -100;
                for (int i = 0; i < list.size(); i++) {
                    ActivityItem activityItem = list.get(i);
                    if(activityItem == null) continue;
                    // Only entries of type 0 are listed, with a null type counted as 0; entries of
                    // other types are skipped.
                    int type = activityItem.getType() != null ? activityItem.getType() : 0;
                    if(type != 0) continue;
                    long id;
                    if(activityItem.getItemid() != null) {
                        id = activityItem.getItemid();
                    }else {
                        // Example: three image entries without item ids get -100, -101 and -102 in
                        // list order.
                        id = fakeId;
                        fakeId = fakeId - 1;
                    }
                    if(id == itemId) {
                        position = i;
                    }
                    gsonData.add(activityItem.getData());
                    idList.add(id);
                }
            }
        }
        // The activity is stored as the config's selected object before the viewer starts; it may
        // be null here.
        BTEngine.singleton().getConfig().setSelObject(activity);
        intent.putStringArrayListExtra("gson_list", gsonData);
        intent.putExtra("item_id_list", idList);
        intent.putExtra("position", position);
        intent.putExtra("allow_delete", allowDel);
        intent.putExtra("allow_favor", allowFavor);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", actId);
        intent.putExtra("itemId", itemId);
        if(imageList != null) {
            intent.putStringArrayListExtra("filename", imageList);
        }
        startActivity(intent);
    }

    /**
     * Plays the first file of a row whose actType is 1, 3 or 7 and that has files and an activity.
     * On first use, FileData is built from gsonData as local or remote data by fileItem.local and
     * cached on the file item. Nothing plays if the first file is null or its data cannot be
     * built.
     */
    private void playActivityVideo(ClassDynamicActivityItem item) {
        if((item.actType == 1 || item.actType == 3
                || item.actType == 7) && item.fileItemList != null && !item.fileItemList.isEmpty()
                && item.activity != null) {
            BTEngine.singleton().getConfig().setSelObject(item.activity);
            FileItem fileItem = item.fileItemList.get(0);
            if(fileItem == null) return;
            if(fileItem.fileData == null) {
                if(fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if(fileItem.fileData == null) return;
            playVideo(item.actId, 0, fileItem.local, fileItem.fileData, false, false, true);
        }
    }

    @Override
    protected ActivityAudioZone getAudioPlayerView(DynamicAudioHolder holder) {
        if(mItems == null) return null;
        int pos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem base = mItems.get(i);
            if((base.itemType == 2 || base.itemType == 9))
            {
                ClassDynamicActivityItem item = (ClassDynamicActivityItem)base;
                if(item.actId == holder.actId && i == holder.index){
                    pos = i;
                    break;
                }
            }
        }

        if(pos == -1) return null;

        int headerNum = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int visiblePosCount = mListView.getChildCount();
        if(pos < firstPos - headerNum || pos >= (firstPos - headerNum + visiblePosCount)) {
            return null;
        }
        ClassDynamicNewActivityItemView itemView = (ClassDynamicNewActivityItemView) mListView.getChildAt(pos - firstPos + headerNum);
        return itemView.getAudioZone();
    }

    @Override
    protected void changeAudioProgress(int progress, long id, int item) {
        if(mItems != null && mListView != null) {
            if(progress > 100) {
                progress = 100;
            }
            int headerNum = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem base = mItems.get(i);
                if(base == null || (base.itemType != 2
                        && base.itemType != 9)) continue;
                ClassDynamicActivityItem temp = (ClassDynamicActivityItem) base;
                if(temp.actId == id) {
                    if(i == item) {
                        temp.audioProgress = progress;
                        View view = mListView.getChildAt(i - firstPos + headerNum);
                        if(view != null) {
                            ((ClassDynamicNewActivityItemView)view).setAudioProgress(progress);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the comment with id boId from the first activity or praise row with this actId. It
     * stops at that row even when the comment is not there, and returns null then.
     */
    private CommentItem findCommentItem(long actId, long boId){
        CommentItem commentItem = null;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem temp = mItems.get(i);
                if(temp != null && (temp.itemType == 2 || temp.itemType == 9)){
                    ClassDynamicActivityItem item = (ClassDynamicActivityItem)temp;
                    if(item.actId == actId){
                        commentItem = item.getCommentItem(boId);
                        break;
                    }
                }
            }
        }
        return commentItem;
    }

    @Override
    public void onCommentClick(long actId, long id, boolean isMoreRecentBo) {
        if(mAddCommentHelper == null) return;
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getLitClassDynamicActivity(actId);
        mAddCommentHelper.updateLitActivity(activity);
        if(isMoreRecentBo) {

            ClassDynamicActivityItem temp = findActivityItem(actId);
            if(temp == null){
                return;
            }
            if(clearCommentMoreFlags(temp)) {
                mDataChanged = true;
            }
            toClassActivityDetail(temp.activity, mCid, actId, 0, 0, null, false);
        }else {
            CommentItem item = findCommentItem(actId, id);
            mAddCommentHelper.showLitCommentOper(item, actId, mCid, true);
        }
    }

    /**
     * Clears isAfterMore on every comment of the row and reports whether any flag was actually
     * set. A row with no comments gives false.
     */
    private boolean clearCommentMoreFlags(ClassDynamicActivityItem item) {
        if (item == null || item.commentList == null || item.commentList.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < item.commentList.size(); i++) {
            CommentItem commentItem = item.commentList.get(i);
            if (commentItem == null || !commentItem.isAfterMore) continue;
            commentItem.isAfterMore = false;
            changed = true;
        }
        return changed;
    }

    @Override
    public void addComment(long actId, long id, String name) {
        if(mAddCommentHelper == null) return;
        if(mAddCommentHelper.isCreating()) return;
        mAddCommentHelper.setCreating(true);
        EditText editText = mAddCommentHelper.getCommentEt();
        if(editText == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity activity = getLitClassDynamicActivity(actId);
        if(activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = editText.getText().toString().trim();
        if ("".equals(text)) {
            CommonUI.showTipInfo(ClassDynamicNotificationActivity.this, R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if (text.length() > 140) {
            CommonUI.showTipInfo(
                    ClassDynamicNotificationActivity.this, R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "text comment");
        Flurry.logEvent("Add comment", map);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Comment comment = new Comment();
        comment.setActid(actId);
        // The reply target is stored as a one-element JSON array; for example, id 42 becomes
        // "[42]". An id of 0 or less leaves no reply target.
        if(id > 0){
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            Type type = new TypeToken<ArrayList<Long>>(){}.getType();
            try{
                comment.setReplyto(GsonUtil.createGson().toJson(ids, type));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The reply name is stored the same way, as a one-element JSON string array; an empty name
        // is left out.
        if(!TextUtils.isEmpty(name)){
            List<String> list = new ArrayList<>();
            list.add(name);
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            try{
                comment.setReplytoName(GsonUtil.createGson().toJson(list, type));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String localOwner = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), activity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(localOwner);
        // replyComment returns the local comment id; 0 means no local comment was made, and the
        // row is then left unchanged.
        long kid = mgr.replyComment(activity, comment, null, 0, 0, false, false, true);

        if(kid != 0){
            ClassDynamicActivityItem temp = findActivityItem(actId);
            if(temp != null){
                // The third argument is temp.commentNum >= 3, computed before commentNum is
                // incremented below.
                CommentItem commentItem = new CommentItem(0, comment, temp.commentNum >= 3, this);
                // The local id goes in as cid. The reply-add listener later finds pending comments
                // through getCommentItem with the lcommentid it receives.
                commentItem.cid = kid;
                commentItem.ownerName = localOwner;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(this, text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = name;
                commentItem.commentType = 0;
                if(temp.commentList == null){
                    temp.commentList = new ArrayList<>();
                }
                temp.commentList.add(commentItem);
                temp.commentNum++;
                notifyDataChanged();
            }
        }

        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void onLongCommentClick(long actId, long id) {
        if(mAddCommentHelper == null) return;
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getLitClassDynamicActivity(actId);
        mAddCommentHelper.updateLitActivity(activity);
        CommentItem item = findCommentItem(actId, id);
        mAddCommentHelper.showLitCommentOper(item, actId, mCid, false);
    }

    /**
     * Gives the first file's url, or its gsonData when the url is empty. It returns null when
     * there is no row or no file.
     */
    private String getImageUrl(long actId) {
        ClassDynamicActivityItem item = findActivityItem(actId);
        if(item != null) {
            FileItem fileItem = null;
            if(item.fileItemList != null && item.fileItemList.size() > 0) {
                fileItem = item.fileItemList.get(0);
            }
            if(fileItem != null) {
                String url = TextUtils.isEmpty(fileItem.url)? fileItem.gsonData :fileItem.url;
                return url;
            }
        }
        return null;
    }

    /**
     * Asks ImageUrlUtil for URLs fitted to the first file's display width and height and returns
     * the first. It is null until that file's fileData has been built, or when no URLs come back.
     */
    private String getFitinImageUrl(long actId){
        ClassDynamicActivityItem item = findActivityItem(actId);
        if(item != null){
            FileItem fileItem = null;
            if(item.fileItemList != null && item.fileItemList.size() > 0) {
                fileItem = item.fileItemList.get(0);
            }
            String url = null;
            if(fileItem != null) {
                FileData fileData = (FileData) fileItem.fileData;
                if(fileData != null) {
                    String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                    if(urls != null){
                        url = urls[0];
                    }
                }
            }
            return url;
        }
        return null;
    }


    @Override
    protected void share(long actId) {
        if(mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            Activity activity = getLitClassDynamicActivity(actId);
            mAddCommentHelper.updateLitActivity(activity);
            mAddCommentHelper.showShareBar();
        }
    }

    @Override
    public void initShareUrl(long actId) {
        mAddCommentHelper.updateImImageUrl(getImageUrl(actId));
        mAddCommentHelper.updateImageUrl(getFitinImageUrl(actId));
        mAddCommentHelper.updateImagePath(getCachedImagePath(actId));
    }

    /**
     * Returns the first file's cached path as stored, which may be null or empty.
     */
    private String getCachedImagePath(long actId) {
        ClassDynamicActivityItem item = findActivityItem(actId);
        if(item != null) {
            FileItem fileItem = null;
            if(item.fileItemList != null && item.fileItemList.size() > 0) {
                fileItem = item.fileItemList.get(0);
            }
            if(fileItem != null) {
                String url = fileItem.cachedFile;
                return url;
            }
        }
        return null;
    }

    @Override
    public void putCustomExtras(Intent share) {
        share.putExtra("lit_class_id", mCid);
        share.putExtra("from_lit_class", true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Always clears the helper's creating flag and reply name first. Messages from the
        // baby-dynamic or background path carry lcommentid, the local id of a pending comment;
        // without it nothing happens. On success that comment is updated from the response. On
        // 1005 or 3007 it is removed, and the list then refreshes. Every other message goes to
        // onCommentAdded.
        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle d = msg.getData();
                boolean fromBabyDynamic =d.getBoolean("from_baby_dynamic", false);
                boolean fromMe = d.getBoolean("from");
                boolean fromBackground = d.getBoolean("from_background", false);
                long actId = d.getLong("actid",0);
                if(fromMe){
                    return;
                }
                if(fromBabyDynamic || fromBackground){
                    long kid = d.getLong("lcommentid", 0);
                    if(kid == 0){
                        return;
                    }
                    if(mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if(item == null || (item.itemType != 2
                                    && item.itemType != 9)) continue;
                            ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                            if(temp.actId == actId){
                                CommentItem handle = temp.getCommentItem(kid);
                                if(handle != null){
                                    if (ErrorCode.isOK(msg.arg1)) { //成功
                                        addLog("Comment", null, makeExtInfo(actId));
                                        CommentRes res = (CommentRes) msg.obj;
                                        Comment info = null;
                                        if(res != null){
                                            info = res.getComment();
                                        }
                                        handle.update(info, ClassDynamicNotificationActivity.this);
                                    } else if(msg.arg1 == 1005 || msg.arg1 == 3007) {
                                        temp.removeCommentItem(handle);
                                    }
                                    notifyDataChanged();
                                }
                            }
                        }
                    }
                }else {
                    onCommentAdded(msg, actId);
                }
            }
        });

        // On success, removes the comment from every matching activity or praise row and lowers
        // its commentNum. The loop has no break, so two rows for one activity are both handled. A
        // failure shows the error.
        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                boolean fromMe = data.getBoolean("from");
                if(fromMe){
                    return;
                }
                if(isMessageOK(msg)) {
                    long boId = data.getLong("commentId", 0);
                    long actId = data.getLong("actid",0);
                    if(mItems != null){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem item = mItems.get(i);
                            if(item == null || (item.itemType != 2 && item.itemType != 9)) continue;
                            ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                            if(temp.actId == actId){
                                CommentItem handle = temp.getCommentItem(boId);
                                if(handle != null){
                                    temp.commentNum--;
                                    temp.removeCommentItem(handle);
                                    notifyDataChanged();
                                }
                            }
                        }
                    }
                }else if(ErrorCode.isError(msg.arg1)) {
                    CommonUI.showError(ClassDynamicNotificationActivity.this, msg.arg1);
                }
            }
        });

        // A fetched teacher record fills in inviter data on the teacher rows through
        // setTeacherInfo.
        registerMessageReceiver("/litclass/class/teacher/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg))
                {
                    TeacherRes res = (TeacherRes)msg.obj;
                    if(res != null){
                        Teacher tea = res.getTeacher();
                        if(tea != null){
                            setTeacherInfo(tea);
                        }
                    }
                }
            }
        });

        // Clears the creating flag first. For background or baby-dynamic messages, the pending
        // like whose kid equals lcommentid is found in the first row with this actId. On success
        // it takes the server id from commentid, on 1005 it is removed, and the list then
        // refreshes. Other messages go to onQuickLikeAdded with the owner, server id and type.
        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle d = msg.getData();
                boolean fromMe = d.getBoolean("from");
                boolean fromBabyDynamic = d.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = d.getBoolean("from_background", false);
                long actId = d.getLong("actid", 0);
                long commentId = d.getLong("commentid", 0);
                long ownerId = d.getLong("owner_id", 0);
                int type =d.getInt("type", 0);
                if(fromMe) {
                    return;
                }
                if(fromBackground || fromBabyDynamic) {
                    long kid = d.getLong("lcommentid", 0);
                    if(kid == 0) {
                        return;
                    }
                    if(mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if(item == null || (item.itemType != 2
                                    && item.itemType != 9)) continue;
                            ClassDynamicActivityItem temp = (ClassDynamicActivityItem) item;
                            if(temp.actId == actId) {
                                if(temp.likeList != null && !temp.likeList.isEmpty()) {
                                    for (int k = 0; k < temp.likeList.size(); k++) {
                                        QuickLikeItem data = temp.likeList.get(k);
                                        if(data.kid == kid) {
                                            if(ErrorCode.isOK(msg.arg1)) {
                                                data.kid = commentId;
                                            }else if(msg.arg1 == 1005){
                                                temp.likeList.remove(k);
                                            }
                                            notifyDataChanged();
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }else {
                    onQuickLikeAdded(msg, actId, ownerId, commentId, type);
                }
            }
        });

        // Removals from the baby-dynamic path are ignored; other removals go to
        // onQuickLikeRemoved.
        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle data = msg.getData();
                boolean fromMe = data.getBoolean("from");
                boolean fromBabyDynamic = data.getBoolean("from_baby_dynamic", false);
                long actId = data.getLong("actid",0);
                long ownerId = data.getLong("owner_id", 0);
                if(fromMe){
                    return;
                }
                if(fromBabyDynamic){
                    return;
                }else {
                    onQuickLikeRemoved(msg, actId, ownerId);
                }
            }
        });

        // After a successful update, the activity is read again from the class manager and pushed
        // into every row that shows it.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0);
                    Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
                    updateActivityItem(actId, activity);
                }
            }
        });

        // removeDynamicItemByActId returns true only when the row carrying mHistoryId was removed.
        // mNewHistoryId is recomputed in every case. When the flag is true, mHistoryId is lowered
        // and the list is rebuilt from cache with fromLocal true, which appends the more row if
        // messages exist.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0);
                boolean needReset = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if(needReset){
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
    }

    /**
     * On success, marks the row liked and replaces the owner's like entry with the new like, taken
     * from the response or built from the bundle values. If the owner already has an entry of the
     * same type, the type is set to 9999 before the handle is built. The old entry is still
     * removed, and the add then checks the handle's likeType against 9999. Example: owner 7
     * holding a type 2 entry and receiving type 2.
     */
    private void onQuickLikeAdded(Message msg, long actId, long ownerId, long kid, int type) {
        if (isMessageOK(msg)) {
            ClassDynamicActivityItem temp = findActivityItem(actId);
            QuickLikeRes res = (QuickLikeRes) msg.obj;
            QuickLike item = null;
            if (res != null) {
                item = res.getQuickLike();
            }
            if (temp != null) {
                temp.isLiked = true;
                if(item == null){
                    item = new QuickLike();
                    item.setActid(actId);
                    item.setOwner(ownerId);
                    item.setOwnerName(LitActivityItem.getLocalCommentOwner(ownerId,
                            BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId)));
                    item.setType(type);
                }
                boolean cameraRepeat = false;
                List<QuickLikeItem> likeList = temp.likeList;
                // The repeat check compares against the ownerId and type parameters, but only runs
                // when the like's own owner and type are non-null.
                if(likeList != null && item.getOwner() != null && item.getType() != null){

                    for(QuickLikeItem likeItem : likeList){
                        if(likeItem != null && likeItem.owner == ownerId && likeItem.likeType == type){
                            cameraRepeat = true;
                            break;
                        }
                    }
                }
                if(cameraRepeat){
                    item.setType(9999);
                }
                QuickLikeItem handle = new QuickLikeItem(0, item);
                handle.kid = kid;
                if (temp.likeList == null) {
                    temp.likeList = new ArrayList<>();
                }
                for (int i = 0; i < temp.likeList.size(); i++) {
                    QuickLikeItem data = temp.likeList.get(i);
                    if(data == null || data.owner != handle.owner) continue;
                    temp.likeList.remove(i);
                    break;
                }
                if(handle.likeType != 9999) {
                    temp.likeList.add(handle);
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * On success, clears isLiked on the row and removes the first like entry owned by ownerId. The
     * adapter refreshes even if no entry was found.
     */
    private void onQuickLikeRemoved(Message msg, long actId, long ownerId) {
        if (isMessageOK(msg)) {
            ClassDynamicActivityItem temp = findActivityItem(actId);
            if (temp != null) {
                temp.isLiked = false;
                if (temp.likeList != null) {
                    for (int i = 0; i < temp.likeList.size(); i++) {
                        QuickLikeItem item = temp.likeList.get(i);
                        if (item != null && item.owner == ownerId) {
                            temp.likeList.remove(i);
                            break;
                        }
                    }
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * On success, appends the server comment to the row and raises commentNum. Unlike addComment,
     * no local id, owner name or time is set on the item.
     */
    private void onCommentAdded(Message msg, long actId) {
        if (isMessageOK(msg)) {
            CommentRes commentRes = (CommentRes) msg.obj;
            if (commentRes == null)
                return;
            Comment comment = commentRes.getComment();
            if (comment == null)
                return;
            ClassDynamicActivityItem temp = findActivityItem(actId);
            if(temp != null) {
                CommentItem commentItem = new CommentItem(0, comment, temp.commentNum >= 3, this);
                if(temp.commentList == null){
                    temp.commentList = new ArrayList<>();
                }
                temp.commentList.add(commentItem);
                temp.commentNum++;
                notifyDataChanged();
            }
        }
    }

    @Override
    protected void updateItemProgress(long actId, int seekPos, int pos) {
        if(mItems == null) return;
        int idx = -1;
        ClassDynamicActivityItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem base = mItems.get(i);
            if(base.itemType == 2
                    || base.itemType == 9)
            {
                item = (ClassDynamicActivityItem)base;
                if(item.actId == actId && i == pos){
                    idx = i;
                    break;
                }
            }
        }

        if(idx == -1) return;

        int headerNum = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int visiblePosCount = mListView.getChildCount();
        if(idx < firstPos - headerNum || idx >= (firstPos - headerNum + visiblePosCount)) {
            return;
        }
        ClassDynamicNewActivityItemView itemView = (ClassDynamicNewActivityItemView) mListView.getChildAt(idx - firstPos + headerNum);
        if(itemView != null) {
            ActivityAudioZone zone = itemView.getAudioZone();
            if(item != null && zone != null) {
                int duration = zone.getDuration();
                if(duration > 0) {
                    item.audioProgress = seekPos * 100/duration;
                }
            }
        }
    }

    /**
     * Restores a row's audio progress after its data changed, using the duration from the local or
     * remote file data and the player's seek position for this row index. Nothing happens without
     * a player, audio data or a positive duration. Example: duration 200 and seek 50 give 25.
     */
    private void updateAudioProgress(ClassDynamicActivityItem realItem, int position) {
        if(realItem == null || realItem.audioData == null) return;
        int total = 0;

        if(mAudioPlayer != null) {
            if(realItem.localAudio) {
                LocalFileData tempData = (LocalFileData) realItem.audioData;
                if(tempData.getDuration() != null) {
                    total = tempData.getDuration();
                }
            }else {
                FileData tempData = (FileData) realItem.audioData;
                if(tempData.getDuration() != null) {
                    total = tempData.getDuration();
                }
            }
            if(total > 0) {
                int seekPos = mAudioPlayer.getSeekPosByActId(position);
                realItem.audioProgress = seekPos * 100/total;
            }
        }
    }

    @Override
    public String getPageName() {
        return "Message_LitClass_Activity";
    }

    @Override
    protected boolean isLitClass() {
        return true;
    }
}
