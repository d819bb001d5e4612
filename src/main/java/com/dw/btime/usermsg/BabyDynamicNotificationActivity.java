/*
 * Shows one baby's dynamic feed. Cached user messages of types 3001 to 3004 are parsed with Gson
 * into activity, comment/like and relative rows, and a type-10 divider is placed where message ids
 * drop to or below mHistoryId. onCreate reads the baby id and the saved scroll state, then
 * initData chooses between showing cached rows, restoring the last position and requesting a fresh
 * list. Message receivers and the like, comment and share callbacks edit rows in mItems in place
 * and then call notifyDataChanged. onStop writes the scroll position and a scrolled flag to SpMgr,
 * and the next onCreate reads them back.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RelativeInfo;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.bravero.webser.msg.api.MsgActivityQuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.usermsg.view.BabyDynamicActivityItem;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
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
 * Fills in the list building, row lookup and interaction callbacks of
 * DynamicNotificationBaseActivity. Every lookup walks mItems from the start and casts by itemType:
 * 1 is an activity row (BabyDynamicActivityItem) and 6 is a comment or like row
 * (BabyDynamicCommentLikeItem).
 */
public class BabyDynamicNotificationActivity extends DynamicNotificationBaseActivity {
    /**
     * Set only by a touch scroll in onScrollStateChanged and never reset during the activity's
     * life. Programmatic setSelectionFromTop does not set it, so onStop saves a position only
     * after the user has dragged the list.
     */
    private boolean userScrolled;
    /**
     * Adapter position read back from SpMgr. -1 means nothing was saved or initData discarded the
     * saved value.
     */
    private int lastReadPosition = -1;
    /**
     * Pixel top of the first visible child at save time. It is passed to setSelectionFromTop
     * together with lastReadPosition.
     */
    private int lastReadOffset = 0;
    /**
     * Whether the previous visit ended with the user having scrolled, as stored by onStop.
     * Restoring a position when a refresh is due requires this to be true.
     */
    private boolean lastHasRead;
    /**
     * Static, so every instance in the process shares it. It is true only until the first onCreate
     * finishes, so the first opening in a process never restores a position when a refresh is due
     * and requests the list instead.
     */
    private static boolean isFirstLoad = true;
    /**
     * Index of the type-10 divider that updateList or onMoreMsg added last, or -1 until one is
     * added. onStop uses it to store positions that do not count the divider row.
     */
    private int dividerPosition = -1;
    /**
     * Like waiting 200 ms in mHandler. While it is non-null, onLike ignores new taps, until
     * PendingLike.run sets it back to null.
     */
    private PendingLike pendingLike;

    /**
     * Reads bid first because the comment helper, initTitle, the SpMgr lookups and initData all
     * key on mBid. The saved location is a string of the form "position_offset": "12_-40" gives
     * lastReadPosition 12 and lastReadOffset -40. A value with another number of parts keeps the
     * defaults -1 and 0, and "12_x" stops at the bad part, giving 12 with offset 0. isFirstLoad is
     * cleared only after initData has run, so the check inside initData still sees the first-load
     * value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mBid = intent.getLongExtra("bid", 0L);
        if(mAddCommentHelper != null){
            mAddCommentHelper.setCurBid(mBid);
        }

        BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
        initTitle();
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        lastHasRead = spMgr.isBabyDynamicLastHasRead(mBid);
        String lastRead = spMgr.getBabyDynamicLastReadLocation(mBid);
        if(!TextUtils.isEmpty(lastRead)){
            String[] indexs = lastRead.split("_");
            if(indexs.length == 2){
                try {
                    lastReadPosition = Integer.valueOf(indexs[0]);
                    lastReadOffset = Integer.valueOf(indexs[1]);
                }catch (Exception e){}
            }
        }
        initData();
        isFirstLoad = false;
    }

    /**
     * Saves the position only after a touch scroll, but writes the has-read flag on every stop.
     * Leaving without scrolling therefore stores false, and the next initData will not restore a
     * position when a refresh is due. Positions leave out the divider row. With dividerPosition 5,
     * first visible row 8 is stored as 7 with offset 0, row 5 as 5 with offset 0, and row 3 as 3
     * with its child's top. A divider at index 0 fails the dividerPosition > 0 test and is
     * ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        if(mListView != null && userScrolled){
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            // at or after the divider the offset is stored as 0
            boolean atOrAfterDivider = false;
            if(dividerPosition > 0){
                if(firstVisiblePosition > dividerPosition){
                    firstVisiblePosition = firstVisiblePosition - 1;
                    atOrAfterDivider = true;
                }else if(firstVisiblePosition == dividerPosition){
                    atOrAfterDivider = true;
                }
            }
            if(firstVisiblePosition >= 0){
                if(atOrAfterDivider){
                    spMgr.setBabyDynamicLastReadLocation(mBid, firstVisiblePosition, 0);
                }else{
                    View view = mListView.getChildAt(0);
                    int top = view != null ? view.getTop() : 0;
                    spMgr.setBabyDynamicLastReadLocation(mBid, firstVisiblePosition, top);
                }
            }else{
                spMgr.setBabyDynamicLastReadLocation(mBid, -1, 0);
            }
        }
        spMgr.setBabyDynamicLastHasRead(mBid, userScrolled);
    }

    /**
     * Only SCROLL_STATE_TOUCH_SCROLL marks the visit as scrolled. Fling and idle states that
     * follow leave the flag unchanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
            userScrolled = true;
        }
    }

    /**
     * Every receiver below returns early when the bundle's "from" flag is true, and otherwise
     * edits mItems in place. The reply and quick-like receivers split on from_baby_dynamic and
     * from_background. Those messages carry the local key (lcommentid) of an entry this page added
     * before the server answered, and they only settle that entry. Other messages go to the
     * handle* methods, which add new entries.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Clears the creating flag that addComment set, so another comment can be sent
                // whatever the outcome. The reply name is cleared too.
                if(mAddCommentHelper != null){
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle bundle = msg.getData();
                boolean fromOpenFrom = bundle.getBoolean("from_baby_dynamic", false);
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromBackground = bundle.getBoolean("from_background", false);
                long actId = bundle.getLong("actid", 0);
                if(fromSelf){
                    return;
                }
                // Settles a comment that was added locally. The comment item whose key matches
                // lcommentid is updated with the server comment on success, or removed when arg1
                // is 1005 or 3007. Any other result leaves it in place but still notifies the
                // adapter. A zero key means there is no local entry to find, so nothing happens.
                if(fromOpenFrom || fromBackground){
                    long localKey = bundle.getLong("lcommentid", 0);
                    if(localKey == 0){
                        return;
                    }
                    if(mItems != null){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem item = mItems.get(i);
                            if(item != null && item.itemType == 1){
                                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                                if(activityItem.actId == actId){
                                    ActiListItem.ActCommentItem commentItem = activityItem.getCommentItem(localKey);
                                    if(commentItem != null){
                                        if(ErrorCode.isOK(msg.arg1)){
                                            addLog("Comment", null, makeExtInfo(actId));
                                            CommentRes res = (CommentRes)msg.obj;
                                            Comment comment = res != null ? res.getComment() : null;
                                            commentItem.update(comment, BabyDynamicNotificationActivity.this);
                                        }else if(msg.arg1 == 1005 || msg.arg1 == 3007){
                                            activityItem.removeCommentItem(commentItem);
                                        }
                                        notifyDataChanged();
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Comments created elsewhere are appended as new entries by
                    // handleCommentReply.
                    handleCommentReply(msg, actId);
                }
            }
        });
        // Removes a deleted comment from its activity row and lowers commentNum by one. Nothing
        // changes when the activity id or comment id is not in the list. Failures are shown with
        // CommonUI.showError only when ErrorCode.isError holds for arg1.
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                if(fromSelf){
                    return;
                }
                if(isMessageOK(msg)){
                    long commentId = bundle.getLong("commentId", 0);
                    long actId = bundle.getLong("actid", 0);
                    if(mItems != null){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem item = mItems.get(i);
                            if(item != null && item.itemType == 1){
                                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                                if(activityItem.actId == actId){
                                    ActiListItem.ActCommentItem commentItem = activityItem.getCommentItem(commentId);
                                    if(commentItem != null){
                                        activityItem.commentNum--;
                                        activityItem.removeCommentItem(commentItem);
                                        notifyDataChanged();
                                    }
                                }
                            }
                        }
                    }
                }else if(ErrorCode.isError(msg.arg1)){
                    CommonUI.showError(BabyDynamicNotificationActivity.this, msg.arg1);
                }
            }
        });
        // For local likes, the like entry whose kid equals lcommentid takes the server id from
        // commentid on success, or is dropped when arg1 is 1005. The handler returns after the
        // first activity row with that actId, whether or not a matching entry was found.
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(mAddCommentHelper != null){
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromOpenFrom = bundle.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = bundle.getBoolean("from_background", false);
                long actId = bundle.getLong("actid", 0);
                long commentId = bundle.getLong("commentid", 0);
                long ownerId = bundle.getLong("owner_id", 0);
                int likeType = bundle.getInt("type", 0);
                if(fromSelf){
                    return;
                }
                if(fromBackground || fromOpenFrom){
                    long localKey = bundle.getLong("lcommentid", 0);
                    if(localKey == 0)
                        return;
                    if(mItems != null){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem item = mItems.get(i);
                            if(item != null && item.itemType == 1){
                                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                                if(activityItem.actId == actId){
                                    if(activityItem.likeList != null && !activityItem.likeList.isEmpty()){
                                        for(int j = 0; j < activityItem.likeList.size(); j++){
                                            ActiListItem.QuickLikeItem likeItem = activityItem.likeList.get(j);
                                            if(likeItem.kid == localKey){
                                                if(ErrorCode.isOK(msg.arg1)){
                                                    likeItem.kid = commentId;
                                                }else if(msg.arg1 == 1005){
                                                    activityItem.likeList.remove(j);
                                                }
                                                notifyDataChanged();
                                                return;
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }else{
                    handleQuickLikeAdded(msg, actId, ownerId, commentId, likeType);
                }
            }
        });
        // Only removals without from_baby_dynamic are applied, through handleQuickLikeRemoved.
        // Removals flagged from_baby_dynamic only hide the wait dialog and clear the creating
        // flag.
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(mAddCommentHelper != null){
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromOpenFrom = bundle.getBoolean("from_baby_dynamic", false);
                long actId = bundle.getLong("actid", 0);
                long ownerId = bundle.getLong("owner_id", 0);
                if(fromSelf){
                    return;
                }
                if(!fromOpenFrom){
                    handleQuickLikeRemoved(msg, actId, ownerId);
                }
            }
        });
        // Drops the deleted activity's rows. When a removed row carried mHistoryId, the divider
        // boundary is gone, so resetHistoryId moves the boundary and updateList(true) rebuilds the
        // whole list. Otherwise removeDynamicItemByActId has already patched the list and notified
        // the adapter.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0);
                boolean isDelHistory = removeDynamicItemByActId(actId);
                // Runs in both cases, so mNewHistoryId again holds the nid of the first remaining
                // message row.
                resetNewHistoryId();
                if(isDelHistory){
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
        // Rereads the activity from ActivityMgr by baby id and activity id. It then pushes the
        // activity into every row tied to that activity.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)){
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    Activity activity = activityMgr.findActivity(mBid, actId);
                    refreshActivityItem(actId, activity);
                }
            }
        });
        // Handles growth deletions keyed by actid exactly like /acti/del/single.
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0);
                boolean isDelHistory = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if(isDelHistory) {
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
    }

    //回复某人
    private void handleCommentReply(Message msg, long actId){
        // Appends the server's comment to the matching activity row and raises commentNum by one.
        // A failed message, a null response or a missing comment changes nothing. The third
        // constructor argument is true once the row already counted three or more comments.
        if(isMessageOK(msg)){
            CommentRes res = (CommentRes)msg.obj;
            if(res == null)
                return;
            Comment comment = res.getComment();
            if(comment == null)
                return;
            BabyDynamicActivityItem item = findActivityItem(actId);
            if(item != null){
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment, 0, item.commentNum >= 3, this);
                if(item.commentList == null){
                    item.commentList = new ArrayList<>();
                }
                item.commentList.add(commentItem);
                item.commentNum++;
                notifyDataChanged();
            }

        }
    }

    /**
     * Applies a like made elsewhere. When the response has no QuickLike, one is built from actid,
     * owner, the local owner name and likeType. The owner's first existing entry is then removed,
     * and the new entry is added unless it repeats that entry's type. Example: owner 7 has a
     * type-2 entry and a type-2 like arrives, so the type becomes 9999 and the list ends with no
     * entry for owner 7. A type-3 like would instead replace the type-2 entry.
     */
    private void handleQuickLikeAdded(Message msg, long actId, long ownerId, long kid, int likeType){
        if(isMessageOK(msg)){
            BabyDynamicActivityItem activityItem = findActivityItem(actId);
            QuickLikeRes res = (QuickLikeRes)msg.obj;
            QuickLike quickLike = res != null ? res.getQuickLike() : null;
            if(activityItem != null){
                activityItem.isLiked = true;
                if(quickLike == null){
                    quickLike = new QuickLike();
                    quickLike.setActid(actId);
                    quickLike.setOwner(ownerId);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    quickLike.setOwnerName(ActiListItem.getLocalCommentOwner(ownerId, mBid, activity));
                    quickLike.setType(likeType);
                }
                // The repeat check runs only when the QuickLike has both an owner and a type. It
                // compares list entries with the ownerId and likeType arguments, not with the
                // response's values.
                if(activityItem.likeList != null && quickLike.getOwner() != null && quickLike.getType() != null){
                    for(ActiListItem.QuickLikeItem item : activityItem.likeList){
                        if(item != null && item.owner == ownerId && item.likeType == likeType){
                            // same like again: treated as cancel
                            quickLike.setType(9999);
                            break;
                        }
                    }
                }
                ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(quickLike);
                // The new entry keeps the bundle's commentid as its kid.
                likeItem.kid = kid;
                if(activityItem.likeList == null){
                    activityItem.likeList = new ArrayList<>();
                }
                for(int i = 0; i < activityItem.likeList.size(); i++){
                    ActiListItem.QuickLikeItem item = activityItem.likeList.get(i);
                    if(item != null && item.owner == likeItem.owner){
                        activityItem.likeList.remove(i);
                        break;
                    }
                }
                if(likeItem.likeType != 9999){
                    activityItem.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Clears isLiked and removes the first like entry owned by ownerId from the activity row. The
     * adapter is notified even when no entry matched.
     */
    private void handleQuickLikeRemoved(Message msg, long actId, long ownerId){
        if(isMessageOK(msg)){
            BabyDynamicActivityItem item = findActivityItem(actId);
            if (item != null) {
                item.isLiked = false;
                if(item.likeList != null){
                    for(int i = 0; i < item.likeList.size(); i++){
                        ActiListItem.QuickLikeItem likeItem = item.likeList.get(i);
                        if(likeItem != null && likeItem.owner == ownerId){
                            item.likeList.remove(i);
                            break;
                        }
                    }
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Opens RelativeInfo for the tapped uid with this page's mBid, marked as coming from a
     * message.
     */
    @Override
    public void onAvatarClick(long uid, boolean isBaby, long bid) {
        Intent intent = new Intent(this, RelativeInfo.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("uid", uid);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }

    /**
     * Only successful results are handled. Request 152 is the one toBabyActivityDetail starts, and
     * on return the activity is reread from ActivityMgr so changes made on the detail page appear
     * in the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        // returned from the activity detail page
        if(requestCode == 152){
            long actId = data.getLongExtra("actId", 0L);
            refreshActivityItem(actId, BTEngine.singleton().getActivityMgr().findActivity(mBid, actId));
        }
    }

    /**
     * Starts from the default title string and takes the intent's "title" extra whenever an intent
     * exists.
     */
    private void initTitle(){
        Intent intent = getIntent();
        String title = getResources().getString(R.string.title_activity_baby_dynamic);
        if(intent != null){
            title = intent.getStringExtra("title");
        }
        if(mTitleBar != null){
            mTitleBar.setTitle(title);
        }
    }
    /**
     * Decides how the page starts. A missing baby only shows the not-exist empty view. needRefresh
     * starts true when there are unread messages. Otherwise a refresh within the last 600000 ms
     * defers to the config's per-baby flag, and an older refresh forces one. Cached messages are
     * shown at once through updateList(true). An empty cache shows state 1 and forces a refresh.
     */
    private void initData(){
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        if(babyData == null){
            setEmptyVisible(true, false, getResources().getString(R.string.str_baby_dynamic_not_exist));
        }else{
            mHistoryId = msgMgr.getHistoryId(mGroupType, mGid);
            List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
            boolean needRefresh = msgMgr.getUnReadCount(mGroupType, mGid) > 0;
            long lastRefreshTime = msgMgr.getAutoRefreshTime(mGroupType, mGid);
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - lastRefreshTime;
            // refreshed within the last 10 minutes
            boolean isLocal = interval <= 600000L;
            if(!needRefresh) {
                if (isLocal) {
                    needRefresh = BTEngine.singleton().getConfig().needBabyDynamicNeedRefresh(this.mBid);
                } else {
                    needRefresh = true;
                }
            }
            if(userMsgList != null && !userMsgList.isEmpty()){
                updateList(true);
                setState(0, false, false, true);
            }else{
                setState(1, false, true, true);
                needRefresh = true;
            }
            // A saved position is restored instead of requesting when all of these hold: this is
            // not the first load, a position was saved, the last refresh is recent, and the last
            // visit scrolled. Example: coming back within 10 minutes after scrolling to row 12
            // restores row 12 and sends no request. Otherwise the saved location is cleared, the
            // list is requested from id 0, and sendCleanAction is posted 100 ms later on the
            // application handler.
            if(needRefresh){
                if(!isFirstLoad && lastReadPosition >= 0 && isLocal && lastHasRead){
                    mListView.setSelectionFromTop(lastReadPosition, lastReadOffset);
                }else{
                    lastReadPosition = -1;
                    BTEngine.singleton().getSpMgr().setBabyDynamicLastReadLocation(mBid, -1, 0);
                    msgMgr.requestMsgList(mGid, mGroupType, 0L, true, false);
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCleanAction();
                        }
                    }, 100L);
                }
            }else{
                // With no refresh due, any saved position is restored, whatever isFirstLoad and
                // lastHasRead are.
                if(lastReadPosition >= 0){
                    mListView.setSelectionFromTop(lastReadPosition, lastReadOffset);
                }
            }
        }
    }
    /**
     * Returns the last row only when it is an activity row (type 1). A trailing divider, comment
     * row or relative row gives null, as does an empty or null list.
     */
    private BabyDynamicActivityItem getLastActivityItem(List<BaseItem> items){
        if(items != null && !items.isEmpty()){
            BaseItem item = items.get(items.size() - 1);
            if(item != null && item.itemType == 1){
                return (BabyDynamicActivityItem)item;
            }
        }
        return null;
    }
    //更新底部分割线
    @Override
    protected void checkBottomDiv(List<BaseItem> items){
        // Clears needBottom on a trailing activity row. Callers run it just before a divider is
        // appended and when the list has no more pages.
        BabyDynamicActivityItem item = getLastActivityItem(items);
        if(item != null){
            item.needBottom = false;
        }
    }
    //更新列表
    @Override
    protected void updateList(boolean isHistory){
        // Rebuilds the whole list from MsgMgr's cached messages into a new list and swaps it into
        // mItems at the end. Existing rows are reused by matching actId for activity rows and nid
        // for comment/like and relative rows. Each reused row is removed from the old mItems, so
        // it can be matched only once. A message with null data, or with JSON that fails to parse
        // or lacks required parts, adds no row.
        List<BaseItem> _items = new ArrayList<BaseItem>();
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();

        List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
        boolean hasMore = false;
        if(userMsgList != null && !userMsgList.isEmpty()){
            UserMsg lastUserMsg = userMsgList.get(userMsgList.size() - 1);
            if(lastUserMsg != null && lastUserMsg.getMid() != null){
                mLastId = lastUserMsg.getMid();
            }
            // hasMore is just isHistory with a non-empty cache, so a history rebuild always ends
            // with the more row.
            if(isHistory && userMsgList.size() > 0){
                hasMore = true;
            }
            Gson gson = GsonUtil.createGson();
            long msgId = 0;
            int msgType = -1;
            // isAfterHistory records whether the previous message's id was above mHistoryId. The
            // divider therefore lands between the last newer message and the first older one.
            boolean isAfterHistory = false;
            int index = 0;
            for(int i = 0; i < userMsgList.size(); i++){
                UserMsg msg = userMsgList.get(i);
                if(msg == null || msg.getData() == null)
                    continue;
                // A null mid or a null type keeps the value left by the previous message.
                if(msg.getMid() != null){
                    msgId = msg.getMid();
                }
                // mNewHistoryId takes the id of message 0 only when that message has data, so a
                // data-less first message leaves it unchanged.
                if(i == 0){
                    mNewHistoryId = msgId;
                }
                if(msg.getMsgType() != null){
                    msgType = msg.getMsgType();
                }
                // Trace with mHistoryId 100 and mids 105, 102, 98: after 102, isAfterHistory is
                // true, and 98 ≤ 100, so the divider goes before 98 and dividerPosition points at
                // it. No divider is placed before the first row, when mHistoryId is 0 or less, or
                // while the old mItems is null, as on the very first build.
                if(mItems != null && index > 0){
                    if(mHistoryId > 0 && isAfterHistory && mHistoryId >= msgId){
                        checkBottomDiv(_items);
                        // divider between new and already read messages
                        _items.add(new BaseItem(10));
                        dividerPosition = _items.size() - 1;
                    }
                }
                isAfterHistory = msgId > mHistoryId ? true : false;
                if(msgType == 3002){ // activity
                    Activity activity = null;
                    try {
                        activity = gson.fromJson(msg.getData(), Activity.class);
                    }catch (Exception e){}
                    if(activity != null){
                        long actId = activity.getActid() != null ? activity.getActid() : 0;
                        BabyDynamicActivityItem dynamicActivityItem = null;
                        if(mItems != null){
                            for(int j = 0; j < mItems.size(); j++){
                                BaseItem item = mItems.get(j);
                                if(item != null && item.itemType == 1){
                                    BabyDynamicActivityItem tmpItem = (BabyDynamicActivityItem)item;
                                    if(tmpItem.actId == actId){
                                        dynamicActivityItem = tmpItem;
                                        dynamicActivityItem.update(this, msg, activity);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if(dynamicActivityItem == null){
                            dynamicActivityItem = new BabyDynamicActivityItem(this, activity, msg, 1);
                        }
                        // checkTextHeight receives the measured single-line height. needTop is
                        // false for the first row and whenever isLastDivItem reports type 1 or 10
                        // for the rows built so far.
                        dynamicActivityItem.checkTextHeight(mContentTvSingleHeight, this);
                        dynamicActivityItem.needTop = index > 0 && !isLastDivItem(_items, 1)
                                && !isLastDivItem(_items, 10);
                        _items.add(dynamicActivityItem);
                        index++;
                    }
                }else if(msgType == 3001){ // comment
                    MsgActivityComment msgActivityComment = null;
                    try {
                        msgActivityComment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                    }catch (Exception e){}
                    if(msgActivityComment != null && msgActivityComment.getComment() != null
                            && msgActivityComment.getActivity() != null){
                        BabyDynamicCommentLikeItem commentLikeItem = null;
                        if(mItems != null){
                            for(int j = 0; j < mItems.size(); j++){
                                BaseItem item = mItems.get(j);
                                if(item != null && item.itemType == 6){
                                    BabyDynamicCommentLikeItem tmpItem = (BabyDynamicCommentLikeItem)item;
                                    if(tmpItem.nid == msgId){
                                        commentLikeItem = tmpItem;
                                        commentLikeItem.update(msg, msgActivityComment.getComment()
                                                , msgActivityComment.getActivity(), this);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if(commentLikeItem == null){
                            commentLikeItem = new BabyDynamicCommentLikeItem(msg, 6
                                    , msgActivityComment.getComment(), msgActivityComment.getActivity(), this);
                        }
                        // needDiv is set when isLastDivItem reports type 6 or 3 for the rows built
                        // so far.
                        commentLikeItem.needDiv = isLastDivItem(_items, 6)
                                || isLastDivItem(_items, 3);
                        _items.add(commentLikeItem);
                        index++;
                    }
                }else if(msgType == 3003){ // quick like
                    MsgActivityQuickLike msgActivityQuickLike = null;
                    try {
                        msgActivityQuickLike = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                    }catch (Exception e){}
                    if(msgActivityQuickLike != null && msgActivityQuickLike.getActivity() != null
                            && msgActivityQuickLike.getQuickLike() != null) {
                        BabyDynamicCommentLikeItem commentLikeItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem item = mItems.get(j);
                                if (item != null && item.itemType == 6) {
                                    BabyDynamicCommentLikeItem tmpItem = (BabyDynamicCommentLikeItem)item;
                                    if (tmpItem.nid == msgId) {
                                        commentLikeItem = tmpItem;
                                        commentLikeItem.update(msg, msgActivityQuickLike.getQuickLike()
                                                , msgActivityQuickLike.getActivity());
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (commentLikeItem == null) {
                            commentLikeItem = new BabyDynamicCommentLikeItem(msg, 6
                                    , msgActivityQuickLike.getQuickLike(), msgActivityQuickLike.getActivity());
                        }
                        commentLikeItem.needDiv = isLastDivItem(_items, 6)
                                || isLastDivItem(_items, 3);
                        _items.add(commentLikeItem);
                        index++;
                    }
                }else if(msgType == 3004){ // relative
                    Relative relative = null;
                    try {
                        relative = gson.fromJson(msg.getData(), Relative.class);
                    }catch (Exception e){}
                    // A relative without a bid or uid is skipped. Reuse here matches by instanceof
                    // BabyDynamicRelativeItem rather than by itemType.
                    if(relative != null && relative.getBID() != null && relative.getUID() != null){
                        BabyDynamicRelativeItem dynamicRelativeItem = null;
                        if(mItems != null){
                            for(int j = 0; j < mItems.size(); j++){
                                BaseItem item = mItems.get(j);
                                if(item instanceof BabyDynamicRelativeItem){
                                    BabyDynamicRelativeItem tmpItem = (BabyDynamicRelativeItem)item;
                                    if(tmpItem.nid == msgId){
                                        dynamicRelativeItem = tmpItem;
                                        dynamicRelativeItem.update(this, msg, relative);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if(dynamicRelativeItem == null){
                            dynamicRelativeItem = new BabyDynamicRelativeItem(this, msg, relative
                                    , 3);
                        }
                        dynamicRelativeItem.needTop = isLastDivItem(_items, 6)
                                || isLastDivItem(_items, 3);
                        _items.add(dynamicRelativeItem);
                        index++;
                    }
                }
            }

        }
        // With the more row appended, the end view stays hidden. Without it, the trailing activity
        // row loses its bottom flag, and updateEndView decides on the end view once mItems holds
        // the new list.
        if(hasMore){
            _items.add(mMoreItem);
            setViewVisible(mEndView, false);
        }else {
            checkBottomDiv(_items);
        }
        stopFileLoad();
        mItems = _items;
        if(!hasMore){
            updateEndView();
        }
        // The adapter is created and set on the list only once. Later rebuilds just notify it.
        if(mAdapter == null){
            mAdapter = new DynamicListAdapter(this);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        if(isOnlyHistory()){
            displayEmpty();
        }else{
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Decides whether the end view shows, counting activity rows only up to two. With at least one
     * activity row, it shows for more than three rows or for two activity rows. For example, one
     * activity row plus two others (three rows) hides it, and four rows show it. With no activity
     * rows, more than seven rows are needed. A null list changes nothing.
     */
    private void updateEndView(){
        if(mItems != null){
            int count = 0;
            for(BaseItem item : mItems){
                if(item != null && item.itemType == 1){
                    count++;
                    if(count >= 2){
                        break;
                    }
                }
            }
            if(count > 0){
                if(mItems.size() > 3 || count >= 2) {
                    setViewVisible(mEndView, true);
                }else{
                    setViewVisible(mEndView, false);
                }
            }else{
                if(mItems.size() > 7){
                    setViewVisible(mEndView, true);
                }else{
                    setViewVisible(mEndView, false);
                }
            }
        }
    }

    /**
     * Pushes a fresh Activity into every row tied to actId. Activity rows are updated, remeasured,
     * and get their audio progress recomputed from the player's seek position. Comment/like rows
     * receive the activity as well. The adapter is notified only if some row matched.
     */
    private void refreshActivityItem(long actId, Activity activity){
        boolean changed = false;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null){
                    if(item.itemType == 1){
                        BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                        if(activityItem.actId == actId){
                            activityItem.update(this, null, activity);
                            activityItem.checkTextHeight(mContentTvSingleHeight, this);
                            updateAudioProgress(activityItem, i);
                            changed = true;
                        }
                    }else if(item.itemType == 6){
                        BabyDynamicCommentLikeItem commentLikeItem = (BabyDynamicCommentLikeItem)item;
                        if(commentLikeItem.actId == actId){
                            commentLikeItem.update(activity);
                            changed = true;
                        }
                    }
                }
            }
        }
        if(changed){
            notifyDataChanged();
        }
    }

    @Override
    protected void resetNewHistoryId(){
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item instanceof BabyDynamicListBaseItem){
                    mNewHistoryId = ((BabyDynamicListBaseItem)item).nid;
                    return;
                }
            }
        }
    }

    @Override
    protected void resetHistoryId(){
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item instanceof BabyDynamicListBaseItem){
                    long historyId = ((BabyDynamicListBaseItem)item).nid;
                    if(mHistoryId > historyId){
                        mHistoryId = historyId;
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected boolean removeDynamicItemByActId(long actId){
        boolean isDelHistory = false;
        boolean isChanged = false;
        if(mItems != null){
            Iterator<BaseItem> iterator = mItems.iterator();
            while(iterator.hasNext()){
                BaseItem item = iterator.next();
                if(item == null)
                    continue;
                if(item.itemType == 6){
                    BabyDynamicCommentLikeItem commentLikeItem = (BabyDynamicCommentLikeItem)item;
                    if(commentLikeItem.actId == actId){
                        if(commentLikeItem.nid == mHistoryId){
                            isDelHistory = true;
                        }
                        iterator.remove();
                        isChanged = true;
                    }
                }else if(item.itemType == 1){
                    BabyDynamicActivityItem dynamicActivityItem = (BabyDynamicActivityItem)item;
                    if(dynamicActivityItem.actId == actId){
                        if(dynamicActivityItem.nid == mHistoryId){
                            isDelHistory = true;
                        }
                        iterator.remove();
                        isChanged = true;
                    }
                }
            }
        }
        if(!isDelHistory){
            removeLeadingDivider();
            if(isChanged){
                notifyDataChanged();
            }
        }
        if(isOnlyHistory()){
            displayEmpty();
        }
        return isDelHistory;
    }

    /**
     * Only index 0 is checked: a divider there has no newer rows above it.
     */
    private void removeLeadingDivider() {
        if(mItems == null || mItems.isEmpty()){
            return;
        }
        BaseItem item = mItems.get(0);
        if(item != null && item.itemType == 10){
            mItems.remove(0);
        }
    }

    /**
     * Returns whichever of the row's Activity and ActivityMgr's cached copy has the later update
     * time, preferring the cached copy on a tie. A missing time counts as 0, so a cached copy
     * without a time wins only when the source has none either. A null source gives null, and a
     * source without an actid looks up id 0.
     */
    private Activity resolveLatestActivity(Activity source) {
        if(source == null){
            return null;
        }
        long actId = source.getActid() != null ? source.getActid() : 0;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity cached = activityMgr.findActivity(mBid, actId);
        if(cached == null){
            return source;
        }
        long sourceTime = source.getUpdateTime() != null ? source.getUpdateTime().getTime() : 0;
        long cachedTime = cached.getUpdateTime() != null ? cached.getUpdateTime().getTime() : 0;
        return cachedTime >= sourceTime ? cached : source;
    }

    //完成加载更多历史纪录
    @Override
    protected void onMoreMsg(List<UserMsg> userMsgList, boolean hasMore){
        // Appends a loaded page of older messages to mItems and, unlike updateList, reuses no
        // rows. The last type-0 row found scanning from the end is removed first, and the more row
        // is appended again at the end when hasMore holds.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if(userMsgList != null){
            if(userMsgList.size() > 0){
                mLastId = userMsgList.get(userMsgList.size() - 1).getMid();
            }
            int count = userMsgList.size();
            Gson gson = GsonUtil.createGson();
            long msgId = 0;
            // isAfterHistory starts false for each page, so the divider test compares only
            // messages inside this page. The test has no first-row exception and does not depend
            // on mItems having been null.
            boolean isAfterHistory = false;
            int msgType = -1;
            for(int i = 0; i < count; i++){
                UserMsg msg = userMsgList.get(i);
                if(msg == null)
                    continue;
                if(msg.getMid() != null){
                    msgId = msg.getMid();
                }
                if(msg.getMsgType() != null){
                    msgType = msg.getMsgType();
                }
                if(msg.getData() != null) {
                    if(mHistoryId > 0 && isAfterHistory && mHistoryId >= msgId){
                        checkBottomDiv(mItems);
                        mItems.add(new BaseItem(10));
                        dividerPosition = mItems.size() - 1;
                    }
                    isAfterHistory = msgId > mHistoryId ? true : false;
                    if(msgType == 3001){ // comment
                        MsgActivityComment msgActivityComment = null;
                        try {
                            msgActivityComment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                        }catch (Exception e){}
                        if(msgActivityComment != null && msgActivityComment.getComment() != null
                                && msgActivityComment.getActivity() != null){
                            BabyDynamicCommentLikeItem commentLikeItem = new BabyDynamicCommentLikeItem(msg
                                    , 6, msgActivityComment.getComment(), msgActivityComment.getActivity()
                                    , this);
                            commentLikeItem.needDiv = isLastDivItem(mItems, 6)
                                    || isLastDivItem(mItems, 3);
                            mItems.add(commentLikeItem);
                        }
                    }else if(msgType == 3002){ // activity
                        Activity activity = null;
                        try {
                            activity = gson.fromJson(msg.getData(), Activity.class);
                        }catch (Exception e){}
                        if(activity != null){
                            BabyDynamicActivityItem dynamicActivityItem = new BabyDynamicActivityItem(this, activity
                                    , msg, 1);
                            dynamicActivityItem.checkTextHeight(mContentTvSingleHeight, this);
                            dynamicActivityItem.needTop = !isLastDivItem(mItems, 1)
                                    && !isLastDivItem(mItems, 10);
                            mItems.add(dynamicActivityItem);
                        }
                    }else if(msgType == 3003){ // quick like
                        MsgActivityQuickLike msgActivityQuickLike = null;
                        try {
                            msgActivityQuickLike = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                        }catch (Exception e){}
                        if(msgActivityQuickLike != null && msgActivityQuickLike.getActivity() != null
                                && msgActivityQuickLike.getQuickLike() != null){
                            BabyDynamicCommentLikeItem commentLikeItem = new BabyDynamicCommentLikeItem(msg
                                    , 6, msgActivityQuickLike.getQuickLike()
                                    , msgActivityQuickLike.getActivity());
                            commentLikeItem.needDiv = isLastDivItem(mItems, 6)
                                    || isLastDivItem(mItems, 3);
                            mItems.add(commentLikeItem);
                        }
                    }else if(msgType == 3004){ // relative
                        Relative relative = null;
                        try {
                            relative = gson.fromJson(msg.getData(), Relative.class);
                        }catch (Exception e){}
                        if(relative != null && relative.getBID() != null && relative.getUID() != null){
                            BabyDynamicRelativeItem dynamicRelativeItem = new BabyDynamicRelativeItem(this, msg
                                    , relative, 3);
                            dynamicRelativeItem.needTop = isLastDivItem(mItems, 6)
                                    || isLastDivItem(mItems, 3);
                            mItems.add(dynamicRelativeItem);
                        }
                    }
                }
            }
        }
        // Without more pages, the trailing activity row loses its bottom flag and the end view is
        // recomputed.
        if(hasMore){
            mItems.add(mMoreItem);
            setViewVisible(mEndView, false);
        }else {
            checkBottomDiv(mItems);
            updateEndView();
        }
        if(isOnlyHistory()){
            displayEmpty();
        }

        stopFileLoad();
        if(mAdapter == null){
            mAdapter = new DynamicListAdapter(this);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Points the comment helper at this activity, using the newer of the row's and the cached
     * Activity, before showing the share bar.
     */
    @Override
    protected void share(final long actId) {
        if(mAddCommentHelper != null){
            mAddCommentHelper.setReplyActId(actId);
            mAddCommentHelper.updateBabyActivity(getBabyDynamicActivity(actId));
            mAddCommentHelper.showShareBar();
        }
    }

    @Override
    public void initShareUrl(long actId) {
        mAddCommentHelper.updateImImageUrl(getFirstFileUrl(actId));
        mAddCommentHelper.updateImageUrl(getFitinImageUrl(actId));
        mAddCommentHelper.updateImagePath(getFirstCachedFile(actId));
    }

    @Override
    protected Activity getBabyDynamicActivity(long actId) {
        Activity item = getActivityByActId(actId);
        return resolveLatestActivity(item);
    }

    @Override
    public void onSingleClick(int type, long actId, int position) {
        BabyDynamicActivityItem dynamicActivityItem = null;
        if(type == 1){ // video
            if(mItems != null){
                for(int i = 0; i < mItems.size(); i++){
                    BaseItem item = mItems.get(i);
                    if(item != null && item.itemType == 1){
                        BabyDynamicActivityItem tmpItem = (BabyDynamicActivityItem)item;
                        if(tmpItem.actId == actId){
                            dynamicActivityItem = tmpItem;
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("rowNum", String.valueOf(i));
                            addLog("Click_Video", tmpItem.logTrackInfo, data);
                            break;
                        }
                    }
                }
            }
            if(dynamicActivityItem != null){
                playVideoItem(dynamicActivityItem);
            }
        }else if(type == 0){ // image
            openImageViewer(actId, 0);
        }
    }

    @Override
    public void onThumbClick(long actId, int position) {
        openImageViewer(actId, position);
    }

    @Override
    public void onDetail(final long actId) {
        BabyDynamicActivityItem item = findActivityItem(actId);
        if(item != null){
            toBabyActivityDetail(item.activity, item.bid, actId, 0, 0, null, false);
        }
    }

    @Override
    public void addQuickLike(int likeType) {
        if(mAddCommentHelper != null){
            sendQuickLike(mAddCommentHelper.getReplyActId(), likeType);
        }
    }

    /**
     * Adds a like locally so it shows before the server answers. The helper's creating flag allows
     * one request at a time: it is set here and cleared by the quick-like receivers, or at once
     * when the activity is missing. addQuickLike returns a local key, with 0 meaning nothing was
     * queued. The new entry keeps that key as kid, so the /acti/quicklike/add receiver can find it
     * through lcommentid.
     */
    private void sendQuickLike(long actId, int likeType){
        if(mAddCommentHelper == null || mAddCommentHelper.isCreating()){
            return;
        }
        addLogQuickLike(likeType);
        mAddCommentHelper.setCreating(true);
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getBabyDynamicActivity(actId);
        if(activity == null){
            mAddCommentHelper.setCreating(false);
            return;
        }
        QuickLike quickLike = new QuickLike();
        quickLike.setActid(actId);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, activity));

        quickLike.setType(likeType);
        Map<String, String> values = new HashMap<String, String>();
        values.put("Type", "love");
        Flurry.logEvent("Add quick like", values);
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        long kid = activityMgr.addQuickLike(activity, quickLike, 0, 0, false, false, true);

        if(kid != 0L){
            ActiListItem.QuickLikeItem qlItem = new ActiListItem.QuickLikeItem(quickLike);
            qlItem.kid = kid;
            BabyDynamicActivityItem item = findActivityItem(actId);
            if(item != null){
                item.curUserLikeType = likeType;
                item.isLiked = likeType != 9999;
                if(item.likeList == null){
                    item.likeList = new ArrayList<>();
                }
                // foundTypeChanged is true when the user's existing entry has the same type, so a
                // repeated tap removes the entry instead of adding it again. Existing type 2 plus
                // a new type 2 leaves no entry and sets isLiked false. Existing type 2 plus type 3
                // replaces the entry. A type of 9999 also leaves no entry.
                boolean foundTypeChanged = false;
                for(int i = 0; i < item.likeList.size(); i++){
                    ActiListItem.QuickLikeItem tmp = item.likeList.get(i);
                    if (tmp != null && tmp.owner == qlItem.owner) {
                        foundTypeChanged = tmp.likeType == likeType;
                        item.likeList.remove(i);
                        break;
                    }
                }
                if(qlItem.likeType != 9999  && !foundTypeChanged){
                    item.likeList.add(qlItem);
                    item.isLiked = true;
                }else{
                    item.isLiked = false;
                }
                notifyDataChanged();
            }
        }
    }

    @Override
    public void onLike(final long actId, final boolean loved, final String exter3) {
        AliAnalytics.logUserMsgV3(getPageName(), "Like", exter3, AliAnalytics.getLogExtInfo(null,
                loved ? "1" : "0", null,null, null, null,null,null));
        if(mHandler != null && pendingLike == null){
            pendingLike = new PendingLike(actId, loved);
            mHandler.postDelayed(pendingLike, 200);
        }
        Flurry.logEvent("Msg_Acti_Like");
    }

    @Override
    public boolean isLiking() {
        return pendingLike != null;
    }

    @Override
    protected View getDynamicView(long actId) {
        if(mItems != null){
            int headerViewCount = mListView.getHeaderViewsCount();
            int firstPosition = mListView.getFirstVisiblePosition();
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1){
                    BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                    if(activityItem.actId == actId){
                        int index = i - firstPosition + headerViewCount;
                        return mListView.getChildAt(index);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void toBabyActivityDetail(Activity activity, long bid, long actId, long commentId, long replyTo,
                                        String replyName, boolean needReply) {
        BTEngine.singleton().getConfig().setSelObject(activity);
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        intent.putExtra("frommsg", true);
        if(needReply){
            intent.putExtra("commentId", commentId);
            intent.putExtra("dynamic_reply_to", replyTo);
            intent.putExtra("dynamic_reply_name", replyName);
        }
        intent.putExtra("dynamic_need_reply", needReply);
        startActivityForResult(intent, 152);
    }

    private Activity getActivityByActId(long actId){
        // Returns the Activity of the first activity row with this actId, or null. Requires mItems
        // to be non-null.
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                if(activityItem.actId == actId){
                    return activityItem.activity;
                }
            }
        }
        return null;
    }

    @Override
    protected void updateItemProgress(long actId, int currentTime, int position) {
        if(mItems == null){
            return;
        }
        BabyDynamicActivityItem activityItem = null;
        int index = -1;
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item.itemType == 1){
                BabyDynamicActivityItem baseItem = (BabyDynamicActivityItem)item;
                if(baseItem.actId == actId){
                    activityItem = baseItem;
                    index = i;
                    break;
                }
            }
        }
        if(index == -1)
            return;
        int headerCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        if(index < firstPos - headerCount || index >= firstPos + count - headerCount){
            return;
        }
        BabyDynamicNewActivityItemView view = (BabyDynamicNewActivityItemView)mListView.getChildAt(index - firstPos + headerCount);
        if(view == null)
            return;
        ActivityAudioZone audioPlayerView = view.getAudioZone();
        if(activityItem == null || audioPlayerView == null || audioPlayerView.getDuration() <= 0){
            return;
        }
        activityItem.audioProgress = currentTime * 100 / audioPlayerView.getDuration();
    }


    private BabyDynamicActivityItem findActivityItem(long actId){
        // Returns the first activity row with this actId, or null when none exists or the list is
        // null.
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1){
                    BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                    if(activityItem.actId == actId){
                        return activityItem;
                    }
                }
            }
        }
        return null;
    }
    private void openImageViewer(long actId, int position){
        // Collects cached file names for the matching row's files in order, using an empty string
        // for files without one so indexes stay aligned. It also takes the id of the file at
        // position. It then lists the data and ids of the activity's type-0 items from
        // Utils.filterItem, and the viewer starts at the index whose id equals that file id, or 0
        // when none does.
        BabyDynamicActivityItem activityItem = null;
        Activity activity = null;
        long itemId = 0;
        ArrayList<String> filenames = null;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1){
                    BabyDynamicActivityItem tmpItem = (BabyDynamicActivityItem)item;
                    activity = tmpItem.activity;
                    if(tmpItem.actId == actId){
                        activityItem = tmpItem;
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("rowNum", String.valueOf(i));
                        addLog("View_Image", activityItem.logTrackInfo, data);
                        if(tmpItem.fileItemList != null){
                            for(int j = 0; j < tmpItem.fileItemList.size(); j++){
                                FileItem fileItem = tmpItem.fileItemList.get(j);
                                String filename = "";
                                if(fileItem != null){
                                    if(position == j){
                                        itemId = fileItem.id;
                                    }
                                    if(!TextUtils.isEmpty(fileItem.cachedFile)){
                                        filename = fileItem.cachedFile;
                                    }
                                }
                                if(filenames == null){
                                    filenames = new ArrayList<String>();
                                }
                                filenames.add(filename);
                            }
                        }
                        break;
                    }
                }

            }
        }

        Intent intent = new Intent(this,
                ShareLargeViewActivity.class);
        ArrayList<String> strings = new ArrayList<String>();
        int indexp = 0;
        ArrayList<Long> itemIds = new ArrayList<Long>();
        boolean allowActivityDel = false;
        boolean allowActivityFavor = false;
        if(activity != null){
            allowActivityDel = isAllowActivityDel(activity);
            allowActivityFavor = isAllowActivityFavor(activity);
            List<ActivityItem> activityItems = Utils.filterItem(activity.getItemList());
            // items without an id get descending temporary ids
            long itemTmpId = -100;
            if (activityItems != null && !activityItems.isEmpty()) {
                for (int i = 0; i < activityItems.size(); ++i) {
                    ActivityItem item = activityItems.get(i);
                    if (item != null) {
                        int type = item.getType() != null ? item.getType() : 0;
                        if (type == 0) {
                            long id;
                            // With the temporary ids, the first item without an id gets -100, the
                            // next -101, and so on.
                            if (item.getItemid() != null) {
                                id = item.getItemid();
                            } else {
                                id = itemTmpId;
                                itemTmpId -= 1;
                            }
                            if (id == itemId){
                                indexp = i;
                            }
                            strings.add(item.getData());
                            itemIds.add(id);
                        }
                    }
                }
            }
        }
        // The Activity travels through the config's selected object. The intent carries the data
        // list, ids, start index, delete and favor permissions, and the file names when any were
        // collected.
        BTEngine.singleton().getConfig().setSelObject(activity);
        intent.putStringArrayListExtra("gson_list", strings);
        intent.putExtra("item_id_list", itemIds);
        intent.putExtra("position", indexp);
        intent.putExtra("allow_delete", allowActivityDel);
        intent.putExtra("allow_favor", allowActivityFavor);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", actId);
        intent.putExtra("itemId", itemId);
        if(filenames != null){
            intent.putStringArrayListExtra("filename", filenames);
        }
        startActivity(intent);
    }

    private void playVideoItem(BabyDynamicActivityItem activityItem) {
        // Plays the first file of an activity row of actType 1. Its fileData is built lazily from
        // gsonData, as local or remote file data depending on fileItem.local, and kept on the file
        // item for later calls. If it still cannot be built, nothing plays.
        if(activityItem.actType == 1 && activityItem.fileItemList != null
                && !activityItem.fileItemList.isEmpty() && activityItem.activity != null){
            BTEngine.singleton().getConfig().setSelObject(activityItem.activity);
            FileItem fileItem = activityItem.fileItemList.get(0);
            if(fileItem == null){
                return;
            }
            if(fileItem.fileData == null){
                if(fileItem.local){
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                }else{
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if(fileItem.fileData == null){
                return;
            }
            playVideo(activityItem.actId, activityItem.bid, fileItem.local, fileItem.fileData, false, false, true);
        }
    }

    @Override
    protected ActivityAudioZone getAudioPlayerView(DynamicAudioHolder dynamicAudioHolder) {
        if(mItems == null)
            return null;
        int index = -1;
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item.itemType == 1){
                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                if(activityItem.actId != dynamicAudioHolder.actId)
                    continue;
                index = i;
                break;
            }
        }
        if(index == -1)
            return null;
        int headerViewCount = mListView.getHeaderViewsCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        if(index < firstPosition - headerViewCount || index >= firstPosition + count - headerViewCount){
            return null;
        }
        int tmpIndex = index - firstPosition + headerViewCount;
        BabyDynamicNewActivityItemView view = (BabyDynamicNewActivityItemView)mListView.getChildAt(tmpIndex);
        return view.getAudioZone();
    }

    @Override
    protected void changeAudioProgress(int progress, long actId, int index) {
        if(mItems == null || mListView == null)
            return;
        if(progress > 100)
            progress = 100;
        int headerCount = mListView.getHeaderViewsCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                if(activityItem.actId == actId){
                    activityItem.audioProgress = progress;
                    View view = mListView.getChildAt(i - firstPosition + headerCount);
                    if(view != null){
                        ((BabyDynamicNewActivityItemView)view).setAudioProgress(progress);
                    }
                    break;
                }
            }
        }
    }

    private ActiListItem.ActCommentItem findCommentItem(long actId, long cid){
        // Searches only the first activity row with actId. Returns null when the list, the row or
        // the comment is missing.
        if(mItems == null)
            return null;
        for(int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item != null && item.itemType == 1){
                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem)item;
                if(activityItem.actId == actId){
                    return activityItem.getCommentItem(cid);
                }
            }
        }
        return null;
    }
    @Override
    public void onCommentClick(final long replyId, final long commentId, final boolean isReply) {
        if(mAddCommentHelper == null){
            return;
        }
        mAddCommentHelper.setReplyActId(replyId);
        mAddCommentHelper.updateBabyActivity(getBabyDynamicActivity(replyId));
        if(isReply){
            BabyDynamicActivityItem activityItem = findActivityItem(replyId);
            if(activityItem == null){
                return;
            }
            if(clearAfterMoreFlags(activityItem)){
                mDataChanged = true;
            }
            toBabyActivityDetail(activityItem.activity, mBid, replyId, 0, 0, null, false);
        }else{


            ActiListItem.ActCommentItem commentItem = findCommentItem(replyId, commentId);

            mAddCommentHelper.showCommentOper(commentItem, replyId, mBid, true);
        }
    }

    private boolean clearAfterMoreFlags(BabyDynamicActivityItem activityItem) {
        // Turns off isAfterMore on every comment of the row and reports whether any was on.
        // Returns false for a null row or an empty comment list.
        if(activityItem == null || activityItem.commentList == null || activityItem.commentList.isEmpty()){
            return false;
        }
        boolean changed = false;
        for(int i = 0; i < activityItem.commentList.size(); i++){
            ActiListItem.ActCommentItem commentItem = activityItem.commentList.get(i);
            if(commentItem != null && commentItem.isAfterMore){
                commentItem.isAfterMore = false;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void addComment(long parentId, long commentId, String replyName) {
        if(mAddCommentHelper == null){
            return;
        }
        if(mAddCommentHelper.isCreating()){
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText et = mAddCommentHelper.getCommentEt();
        if(et == null)  {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity activity = getBabyDynamicActivity(parentId);
        if(activity == null){
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = et.getText().toString().trim();
        if("".equals(text)){
            CommonUI.showTipInfo(this, R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if(text.length() > 140){
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("Type", "text comment");
        Flurry.logEvent("Add comment", values);
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(parentId);
        // replyto is a JSON array holding one comment id, so commentId 55 becomes "[55]". A
        // commentId of 0 or less sends no replyto. A non-empty reply name is wrapped the same way
        // into a one-element string array.
        if(commentId > 0){
            List<Long> toList = new ArrayList<Long>();
            toList.add(commentId);
            Type typeToken=new TypeToken<ArrayList<Long>>(){}.getType();
            try {
                String json = GsonUtil.createGson().toJson(toList, typeToken);
                comment.setReplyto(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(replyName)){
            List<String> nameList = new ArrayList<String>();
            nameList.add(replyName);
            Type typeToken=new TypeToken<ArrayList<String>>(){}.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(nameList, typeToken));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String ownerName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, activity);

        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(ownerName);
        // replyComment returns a local key, with 0 meaning nothing was queued. The row's new
        // comment keeps that key as cid, with owner, smiley-parsed text, reply name and the
        // current time filled in locally.
        long kid = activityMgr.replyComment(activity, comment, 0, 0, false, false, true);
        if(kid != 0L){
            BabyDynamicActivityItem item = findActivityItem(parentId);
            if(item != null){
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment, 0, item.commentNum >= 3, this);
                commentItem.cid = kid;
                commentItem.ownerName = ownerName;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(this, text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replyName;
                commentItem.commentType = 0;
                if(item.commentList == null){
                    item.commentList = new ArrayList<>();
                }
                item.commentList.add(commentItem);
                item.commentNum++;
                notifyDataChanged();
            }
        }
        // The keyboard, expression panel and comment bar are hidden whether or not a key was
        // returned.
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void onLongCommentClick(final long replyId, final long commentId) {
        if(mAddCommentHelper == null){
            return;
        }
        mAddCommentHelper.setReplyActId(replyId);
        mAddCommentHelper.updateBabyActivity(getBabyDynamicActivity(replyId));
        ActiListItem.ActCommentItem commentItem = findCommentItem(replyId, commentId);
        mAddCommentHelper.showCommentOper(commentItem, replyId, mBid, false);
    }
    //--------------------getImageUrl-----------------------
    private String getFirstFileUrl(long actId){
        // Returns the first file's url, or its raw gsonData when the url is empty. Returns null
        // when there is no activity row or no file.
        BabyDynamicActivityItem activityItem = findActivityItem(actId);
        if(activityItem != null){
            FileItem fileItem = null;
            if(activityItem.fileItemList != null && activityItem.fileItemList.size() > 0){
                fileItem = activityItem.fileItemList.get(0);
            }
            return fileItem != null ? (TextUtils.isEmpty(fileItem.url) ? fileItem.gsonData : fileItem.url) : null;
        }
        return null;
    }

    private String getFitinImageUrl(long actId){
        // Asks ImageUrlUtil for a url fitted to the first file's display size and returns the
        // first result. Needs fileData to be set already, because it is not built here; otherwise
        // it returns null.
        BabyDynamicActivityItem activityItem = findActivityItem(actId);
        if(activityItem != null){
            FileItem fileItem = null;
            if(activityItem.fileItemList != null && activityItem.fileItemList.size() > 0){
                fileItem = activityItem.fileItemList.get(0);
            }
            if(fileItem == null)
                return null;
            FileData fileData = (FileData)fileItem.fileData;
            if(fileData == null)
                return null;
            String[] results = ImageUrlUtil.getFitinImageUrl(fileData, fileItem.displayWidth, fileItem.displayHeight, true);
            return results != null ? results[0] : null;
        }
        return null;
    }

    private String getFirstCachedFile(long actId){
        // Returns the first file's cached local path, which may be null.
        BabyDynamicActivityItem activityItem = findActivityItem(actId);
        if(activityItem != null){
            FileItem fileItem = null;
            if(activityItem.fileItemList != null && activityItem.fileItemList.size() > 0){
                fileItem = activityItem.fileItemList.get(0);
            }
            return fileItem != null ? fileItem.cachedFile : null;
        }
        return null;
    }

    private void updateAudioProgress(BabyDynamicActivityItem activityItem, int position){
        // Recomputes the row's progress percentage from the player's seek position and the audio
        // duration. The duration comes from local or remote file data depending on localAudio. For
        // example, seek position 4500 of 9000 gives 50. With no player, no audio data or a zero
        // duration, the row is left unchanged.
        if(activityItem == null || activityItem.audioData == null){
            return;
        }
        if(mAudioPlayer != null){
            int duration = 0;
            if(activityItem.localAudio){
                LocalFileData fileData = (LocalFileData)activityItem.audioData;
                duration = fileData.getDuration() != null ? fileData.getDuration() : 0;
            }else{
                FileData fileData = (FileData)activityItem.audioData;
                duration = fileData.getDuration() != null ? fileData.getDuration() : 0;
            }
            if(duration > 0){
                int progress = mAudioPlayer.getSeekPosByActId(position);
                activityItem.audioProgress = progress * 100 / duration;
            }
        }
    }

    /**
     * Runnable posted by onLike. When it runs, it sends type 2 for a love and 9999 otherwise for
     * the stored activity id, then clears pendingLike so onLike accepts taps again.
     */
    class PendingLike implements Runnable{
        private long likeId;
        private boolean loveFlag;

        PendingLike(long id, boolean love){
            likeId = id;
            loveFlag = love;
        }

        @Override
        public void run() {
            int type = loveFlag ? 2 : 9999;
            sendQuickLike(likeId, type);
            pendingLike = null;
        }
    }
    @Override
    public void onError(int errorCode){
    }

    @Override
    public String getPageName() {
        return "Message_Activity";
    }


}
