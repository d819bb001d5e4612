/*
 * Shows the detail page of one class activity: its media rows and quick likes at the top, a paged
 * comment list below, and a title-bar menu for deleting, editing, sharing or saving the video. In
 * the normal path onCreate takes the activity from LitClassMgr's cache. In module-skip mode it
 * asks the server for the activity and finishes building the page when the
 * '/litclass/shared/acti/get' message arrives. addFooterSpace rebuilds the header rows through
 * logQuickLikeViews and sets up the menu. showComments and appendComments then add comment rows
 * after the header rows. The inherited fields mItems, mCommentItems, mLitActItem, mRequestId and
 * mCommentNum hold the page state, and the registered message receivers update them as uploads,
 * comments and likes complete.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommentBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.bravero.webser.litclass.api.ActivityRes;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CommentBaseActivity subclass for class activities. It keeps mItems, the full row list with
 * header rows first and comment rows after. It also keeps mCommentItems, a second list holding the
 * same comment row objects, so the comments can be re-appended after the header is rebuilt.
 */
public class LitClassCommentActivity extends CommentBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any read of mFromLitClass during the base setup
        // already sees true.
        mFromLitClass = true;
        super.onCreate(savedInstanceState);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // In the normal path the activity must already be cached in LitClassMgr. A null from
        // findActivity closes the page at once, so nothing below runs with a null mLitActivity.
        if(!mIsModuleSkip) {
            mLitActivity = litClassMgr.findActivity(mCid, mActId);
            if (mLitActivity == null) {
                finish();
                return;
            }
            mLogTrackInfo = mLitActivity.getLogTrackInfo();
            // mHasMedia is OR-ed with each flag that is present, so it ends true if any one of
            // audio, photo or video is true. Null flags leave it unchanged. Example: audio null,
            // photo false and video true give true.
            if (mLitActivity.getHasAudio() != null) {
                mHasMedia |= mLitActivity.getHasAudio();
            }
            if (mLitActivity.getHasPhoto() != null) {
                mHasMedia |= mLitActivity.getHasPhoto();
            }
            if (mLitActivity.getHasVideo() != null) {
                mHasMedia |= mLitActivity.getHasVideo();
            }
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurCid(mCid);
            mAddCommentHelper.setFromLitClass(true);
        }
        // addFooterSpace creates mLitActItem and the header rows, so it must run before
        // mLitActItem is read just below. In module-skip mode mLitActivity is still null here, so
        // it returns early and mLitActItem keeps its previous value.
        addFooterSpace();
        // Praise data on the item selects the praise-detail title. Otherwise the cached class name
        // is formatted into the comment title, with a generic detail title when the class is not
        // cached.
        boolean isPraise = mLitActItem != null && mLitActItem.praiseData != null;
        if (isPraise) {
            mTitleBar.setTitle(getResources().getString(R.string.str_title_detail_praise));
        } else {
            LitClass litClass = litClassMgr.getLitClass(mCid);
            if (litClass != null) {
                mTitleBar.setTitle(getResources().getString(R.string.str_title_bar_title_comment, litClass.getName()));
            } else {
                mTitleBar.setTitle(getResources().getString(R.string.str_pgnt_detail));
            }
        }
        // In module-skip mode nothing local can be shown yet. The page is put in state 1 and the
        // activity is requested with mSecret. The '/litclass/shared/acti/get' receiver then
        // completes the setup through setAdjustResizeInput.
        if(mIsModuleSkip){
            setState(1, false, false, false);
            litClassMgr.requestActivityInfo(mCid, mActId, mSecret);
        }else {
            // A positive local value marks an activity created on this device, so only the local
            // comments are used. Otherwise the cached server list and the local list are merged.
            boolean localCreate =
                    mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
            mCommentNum = mLitActItem.commentNum;
            // Holds the local comments for mActId that have a non-empty owner name, or null when
            // there are none.
            List<Comment> localComments = findPraiseView();
            if (!localCreate) {
                // The activity's cached list is passed first, so it is the list that grows with
                // any local comments whose ids it lacks, and the same list comes back.
                localComments = mergeComments(mLitActivity.getCommentList(), localComments);
            }
            // A zero comment count means no request is made, and only the header rows are drawn.
            if (mCommentNum == 0) {
                setState(0, false, false, false);
                updateList(false);
            } else {
                // With nothing local, the first page is requested (start 0, refresh true). A
                // returned id of 0 means no request went out, so the list is drawn empty with the
                // more row appended. A non-zero id puts the page in state 1 until the matching
                // comment reply arrives.
                if (localComments == null) {
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                        showComments(null, true);
                    } else {
                        setState(1, false, false, false);
                    }
                } else {
                    // Local comments are drawn at once, and a refresh is requested behind them.
                    // State 2 is used while that request is out, and state 0 is kept when the
                    // request could not be issued.
                    setState(0, false, false, false);
                    showComments(localComments, false);
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                    } else {
                        setState(2, false, false, false);
                    }
                }
            }
            // The visit count is requested for the normal path only, keyed by the class ship value
            // for mCid.
            litClassMgr.requestVisitNum(Utils.getLitClassShip(mCid), mCid);
        }
        // Runs on both the normal and the module-skip path.
        checkFromDynamicNeedReply();
    }

    @Override
    public void scrollToSelectComment() {
        if(mAdapter == null || mListView == null){
            return;
        }
        // Defaults to the last adapter row. The first comment row (type 1 or 4) whose cid equals
        // mSelectedCid replaces that default, and its mItems index is passed to setSelection as
        // is.
        int lastItemPos = mAdapter.getCount() - 1;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && (item.itemType == 1 || item.itemType == 4)) {
                    if (((CommentItem) item).cid == mSelectedCid) {
                        lastItemPos = i;
                        break;
                    }
                }
            }
        }
        // Guards an empty adapter, where the default position is -1, and any index beyond the
        // adapter's count.
        if(lastItemPos >=0 && lastItemPos < mAdapter.getCount()) {
            mListView.setSelection(lastItemPos);
        }
    }


    /**
     * Decides whether the current user may see the activity. The owner gets true. With a non-empty
     * visible list, the result is true only if the user's id is in it. With no visible string,
     * privacy 0 gives false and anything else true. With no activity, the result is true. Example:
     * visible parsed as [5, 7] gives true for uid 7 and false for uid 9.
     */
    private boolean applyKeyboardHeight(){
        if(mLitActivity != null){
            if(mLitActivity.getOwner() != null && mLitActivity.getOwner() ==
                    BTEngine.singleton().getUserMgr().getUID()){
                return true;
            }
            if (!TextUtils.isEmpty(mLitActivity.getVisible())) {
                ArrayList<Long> visibles = Utils.fromJson(
                        mLitActivity.getVisible());
                // A visible string that parses to null or to an empty list does not restrict the
                // activity, so the result is true.
                if (visibles != null && !visibles.isEmpty()) {
                    for(Long visible : visibles){
                        if(visible != null && visible == BTEngine.singleton().getUserMgr().getUID()){
                            return true;
                        }
                    }
                    return false;
                }else{
                    return true;
                }
            } else if(mLitActivity.getPrivacy() != null && mLitActivity.getPrivacy() == 0){
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * Runs after the shared activity arrives in module-skip mode. mSkipVisible is stored before
     * addFooterSpace because logQuickLikeViews reads it when deciding on the type 7 row.
     */
    private void setAdjustResizeInput(){
        View commentBarLayout = null;
        if (mAddCommentHelper != null) {
            commentBarLayout = mAddCommentHelper.getCommentBar();
        }
        mSkipVisible = applyKeyboardHeight();
        addFooterSpace();
        // A non-zero right plus visibility loads comments the same way onCreate does, but without
        // any setState calls. Anything else gives a page with only the header rows, no comment bar
        // and no praise.
        if(mSkipRight != 0 && mSkipVisible) {
            if (commentBarLayout != null) {
                commentBarLayout.setVisibility(View.VISIBLE);
            }
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            // mLitActivity and mLitActItem come from the shared response and from addFooterSpace
            // just above, so the local and merge logic from onCreate is reused unchanged.
            boolean localCreate =
                    mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
            mCommentNum = mLitActItem.commentNum;
            List<Comment> localComments = findPraiseView();
            if (!localCreate) {
                localComments = mergeComments(mLitActivity.getCommentList(), localComments);
            }
            if (mCommentNum == 0) {
                updateList(false);
            } else {
                if (localComments == null) {
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        showComments(null, true);
                    }
                } else {
                    showComments(localComments, false);
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                }
            }
            // Praise is shown only on the commentable branch and hidden on the other, so the two
            // branches stay symmetric.
            setPraiseVisible(true);
        }else{
            if(mListView != null) {
                // Without a comment bar the bottom padding reserved for it is removed from the
                // list.
                mListView.setPadding(0, 0, 0, 0);
            }
            if(commentBarLayout != null){
                commentBarLayout.setVisibility(View.GONE);
            }
            // A right of 0 also removes the title-bar menu that addFooterSpace may just have set.
            if(mSkipRight == 0){
                if(mTitleBar != null){
                    mTitleBar.setRightTool(0);
                }
            }
            setPraiseVisible(false);
            updateList(false);
        }
    }

    /**
     * When one list is null the other is returned as it is, and null is returned only when both
     * are null. Otherwise every non-null entry of the second list whose id is not already in the
     * first is appended to the first list, and that same first list is returned. Example: ids [1,
     * 2] and [2, 3] give [1, 2, 3].
     */
    private List<Comment> mergeComments(List<Comment> localComments, List<Comment> dbComments) {
        if (localComments == null && dbComments == null) {
            return null;
        } else if (localComments == null) {
            return dbComments;
        } else if (dbComments == null) {
            return localComments;
        }

        for (int i = 0; i < dbComments.size(); ++i) {
            if (dbComments.get(i) != null && !containsComment(localComments, dbComments.get(i))) {
                localComments.add(dbComments.get(i));
            }
        }

        return localComments;
    }

    /**
     * Matching is by id only. A comment with a null id is never reported as contained, so
     * mergeComments appends such comments every time.
     */
    private boolean containsComment(List<Comment> comments, Comment comment) {
        if (comment == null || comment.getId() == null) {
            return false;
        }

        // Unboxed once so the loop compares primitive values and not Long references.
        long cid = comment.getId();
        if (comments != null) {
            for (int i = 0; i < comments.size(); ++i) {
                Comment cmt = comments.get(i);
                if (cmt == null || cmt.getId() == null) {
                    continue;
                }
                if (cmt.getId() == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Filters LitClassMgr's local comments for mActId down to those with a non-empty owner name.
     * It returns null rather than an empty list when none qualify, and callers treat null as
     * nothing local to show.
     */
    private List<Comment> findPraiseView() {
        List<Comment> comments = BTEngine.singleton().getLitClassMgr().getLocalComments(mActId);
        List<Comment> praises = null;
        if (comments != null) {
            for (int i = 0; i < comments.size(); ++i) {
                if (comments.get(i) != null && !TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                    if (praises == null) {
                        praises = new ArrayList<>();
                    }
                    praises.add(comments.get(i));
                }
            }
        }
        return praises;
    }

    /**
     * Rebuilds the header rows through logQuickLikeViews, then works out which menu actions are
     * allowed and whether the comment bar shows. It returns early when there is no activity, so in
     * that case neither the menu nor the bar is touched.
     */
    private void addFooterSpace() {
        logQuickLikeViews();
        if (mLitActivity == null) {
            return;
        }
        boolean localCreate =  mLitActivity.getLocal() != null &&
                mLitActivity.getLocal() > 0;
        List<ActivityItem> litItems = mLitActivity.getItemList();
        // hasPlain becomes true if any item has type 5. It hides the comment bar, disables sharing
        // and blocks editing of non-praise activities.
        boolean hasPlain = false;
        if(litItems != null){
            for(int i = 0; i < litItems.size(); i++) {
                ActivityItem item = litItems.get(i);
                if(item != null && item.getType() == 5){
                    hasPlain = true;
                }
            }
        }
        // mLitActItem is non-null here because logQuickLikeViews has just created it from the
        // non-null mLitActivity.
        boolean isPraise = mLitActItem.praiseData != null;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litclass = litClassMgr.getLitClass(mCid);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Roles 1 and 2 get the same delete and edit rights as the activity's creator. Other roles
        // depend on being the creator.
        int role = Utils.getLitClassRight(litclass);
        boolean allowCreate = mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid;
        boolean allowEdit = false;
        boolean allowRecorder = false;
        boolean allowDelete = false;
        boolean allowShare =  false;
        // In module-skip mode the menu offers only share, plus save-video when actType is 1.
        if(mIsModuleSkip){
            allowRecorder = mLitActItem.actType == 1;
            allowShare = true;
        }else {
            // A locally created activity can be deleted and edited but not shared. Save-video is
            // also not offered for it, because allowRecorder stays false.
            if (localCreate) {
                allowDelete = true;
                allowEdit = true;
            } else {
                allowShare = !hasPlain;
                if (isPraise) {
                    allowEdit = allowCreate;
                    allowDelete = allowCreate;
                } else {
                    allowDelete =
                            role == 1
                                    || role == 2
                                    || allowCreate;
                    // Editing needs role 1 or 2 or creatorship, no type 5 item, and either API
                    // level 10 (GINGERBREAD_MR1) or higher or an actType other than 1. Example: a
                    // role 3 user who is not the owner gets neither delete nor edit.
                    if ((role == 1
                            || role == 2
                            || allowCreate)
                            && !hasPlain && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 || mLitActItem.actType != 1)) {
                        allowEdit = true;
                    } else {
                        allowEdit = false;
                    }
                }
                allowRecorder = mLitActItem.actType == 1;
            }
        }
        // The class-level share switch overrides every branch above.
        if(!Utils.allowShare(mCid)){
            allowShare = false;
        }

        String[] vals = getResources().getStringArray(R.array.activity_oper);
        String delVal = getResources().getString(R.string.str_activity_opera_delete);
        String editVal = getResources().getString(R.string.str_activity_opera_edit);
        String shareVal = getResources().getString(R.string.str_activity_opera_share);
        String cacheVideoVal = getResources().getString(R.string.video_save_to_local);
        // types starts with the single type 1, which stands for the resource entries. Each allowed
        // action is then prepended to both arrays in the same step, so types stays lined up with
        // the entries it labels.
        int[] types = new int[]{1};
        // Example: base ["X"] with [1], with delete and share allowed. After delete the arrays are
        // ["Delete", "X"] and [4, 1]. After share they are ["Share", "Delete", "X"] and [8, 4, 1].
        // The later checks therefore put their entries nearer the top.
        if (allowDelete) {
            String[] newVals = new String[vals.length + 1];
            newVals[0] = delVal;
            System.arraycopy(vals, 0, newVals, 1, vals.length);
            vals = newVals;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 4;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if (allowEdit) {
            String[] newVals = new String[vals.length + 1];
            newVals[0] = editVal;
            System.arraycopy(vals, 0, newVals, 1, vals.length);
            vals = newVals;
            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 3;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if (allowShare) {
            String[] newVals = new String[vals.length + 1];
            newVals[0] = shareVal;
            System.arraycopy(vals, 0, newVals, 1, vals.length);
            vals = newVals;

            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 8;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        if(allowRecorder){
            String[] newVals = new String[vals.length + 1];
            newVals[0] = cacheVideoVal;
            System.arraycopy(vals, 0, newVals, 1, vals.length);
            vals = newVals;

            int[] newTypes = new int[types.length + 1];
            newTypes[0] = 5;
            System.arraycopy(types, 0, newTypes, 1, types.length);
            types = newTypes;
        }
        // The menu appears only outside the album and when at least one action was added to a
        // one-entry base. Otherwise the right tool is cleared.
        if(!mFromAlbum && vals.length > 1) {
            mTitleBar.setRightTool(9);
            // Final copies are captured by the listener, so each call of addFooterSpace installs a
            // listener with that call's current choices.
            final int[] itemTypes = types;
            final String[] itemVals = vals;
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View btn) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(itemTypes)
                            .withValues(itemVals)
                            .build();
                    BTDialogV2.showListDialogV2(
                            LitClassCommentActivity.this,
                            config,
                            new BTDialogV2.OnDlgListItemClickListenerV2() {
                                @Override
                                public void onListItemClickWithType(int type) {
                                    // Each menu type leads to one action: 4 asks to delete, 3
                                    // opens the editor, 8 shows the share bar and 5 saves the
                                    // video. Type 1 has no case here.
                                    switch (type) {
                                        case 4:
                                            initRecyclerListener();
                                            break;
                                        case 3:
                                            findAudioItem();
                                            break;
                                        case 8:
                                            // The helper gets the current activity and its id
                                            // before the share bar opens, so the share acts on
                                            // this activity.
                                            if (mAddCommentHelper != null) {
                                                mAddCommentHelper.updateLitActivity(mLitActivity);
                                                mAddCommentHelper.setReplyActId(mActId);
                                                mAddCommentHelper.showShareBar();
                                            }
                                            break;
                                        case 5:
                                            initViewAll();
                                            break;
                                    }
                                }
                            });
                }
            });
        }else{
            mTitleBar.setRightTool(0);
        }
        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        if (commentBar == null) {
            return;
        }
        // The comment bar is hidden exactly when a type 5 item is present, matching the share and
        // edit rules above.
        if (hasPlain) {
            commentBar.setVisibility(View.GONE);
        } else {
            commentBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Saves the video of an actType 1 activity, using the first file item. fileData is built from
     * gsonData on first use, as local or remote data, and stored on the item so that later saves
     * and plays reuse it. Nothing happens when there is no item or the data cannot be built.
     */
    private void initViewAll(){
        if(mLitActItem.actType != 1){
            return;
        }
        FileItem videoItem = null;
        if(mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
            videoItem = mLitActItem.fileItemList.get(0);
        }
        if(videoItem == null){
            return;
        }
        if(videoItem.fileData == null){
            if(videoItem.local){
                videoItem.fileData = FileDataUtils.createLocalFileData(videoItem.gsonData);
            }else{
                videoItem.fileData = FileDataUtils.createFileData(videoItem.gsonData);
            }
        }
        if(videoItem.fileData == null){
            return;
        }
        logActivityEvent("Download_Video",
                mLogTrackInfo, null);
        saveVideo(videoItem.local, videoItem.fileData);
    }

    /**
     * Opens the editor for this activity. For a local state, requestEditLocalActivity must return
     * 0 first, and any other value is shown as an error and stops the edit.
     */
    private void findAudioItem(){
        if (LitClassMgr.isLocal(mLitActItem.actState)) {
            int error =
                    BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (error != 0) {
                CommonUI.showError(this, error);
                return;
            }
        }
        Intent intent = null;
        // Praise activities open the notice editor with add type 2, and all others open
        // AddClassRecorder. Both get the id, class, date and message flags, and the result comes
        // back under request code 21.
        if (mLitActItem.praiseData != null) {
            intent = new Intent(this, AddClassNoticeActivity.class);
            intent.putExtra("from_lit_class_add_type", 2);
        } else {
            intent = new Intent(this, AddClassRecorder.class);
        }
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        startActivityForResult(intent, 21);
        Flurry.logEvent("Open edit activity");
    }

    @Override
    public void editActivity(long actId) {
        findAudioItem();
    }

    /**
     * Finds the on-screen view of the selected comment. The child index is the item index minus
     * the first visible position plus the header count. Example: item 12, first visible 10 and one
     * header give child 3. getChildAt returns null for rows that are off screen.
     */
    @Override
    public View getCommentView() {
        if(mItems != null && mListView != null) {
            int headCount = mListView.getHeaderViewsCount();
            int fpos = mListView.getFirstVisiblePosition();
            if (mSelectedCid > 0) {
                // The scan runs from the end of the list, and it only runs when a comment is
                // selected (mSelectedCid above 0).
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if(item != null && (item.itemType == 4 || item.itemType == 1)){
                        if(((CommentItem)item).cid == mSelectedCid) {
                            return mListView.getChildAt(i - fpos + headCount);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A positive selcid finds that comment's row. Otherwise the last comment row is used, and
     * failing both the code falls back to the type 3 row. The same index-to-child mapping as the
     * no-argument version applies.
     */
    @Override
    public View getCommentView(long selcid) {
        View targetView = null;
        if(mItems != null && mListView != null) {
            int headCount = mListView.getHeaderViewsCount();
            int fpos = mListView.getFirstVisiblePosition();
            if (selcid > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if(item != null && (item.itemType == 4 || item.itemType == 1)){
                        if(((CommentItem)item).cid == selcid) {
                            targetView = mListView.getChildAt(i - fpos + headCount);
                            break;
                        }
                    }
                }
            } else {
                // With no selection the scan from the end stops at the last comment row in the
                // list.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if(item != null && (item.itemType == 4 || item.itemType == 1)){
                        targetView = mListView.getChildAt(i - fpos + headCount);
                        break;
                    }
                }
            }
            //还没有评论时，定位到类型为3的条目
            if (targetView == null) {
                for (int i = 0; i < mItems.size(); ++i) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 3) {
                        targetView = mListView.getChildAt(i - fpos + headCount);
                        break;
                    }
                }
            }
        }
        return targetView;
    }

    @Override
    public void onActivityDelete() {
        initRecyclerListener();
    }

    /**
     * Shows the delete confirmation. The prompt comes from CommonUI for normal activities and from
     * a fixed string for praise ones.
     */
    private void initRecyclerListener() {
        String prompt;
        if (mLitActItem == null || mLitActItem.praiseData == null) {
            prompt = CommonUI.getDeleteLitActPrompt(LitClassCommentActivity.this, mCid, mActId, 0);
        } else {
            prompt = getResources().getString(R.string.str_litclass_notice_delete1);
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                Flurry.logEvent("Delete activity");
                // The year and month come from mYear and mMonth when both are non-zero, or else
                // from actiTime, and stay 0 when neither is known. Calendar.MONTH starts at 0,
                // hence the +1: a March time gives 2 + 1 = 3.
                int year = 0, month = 0;
                if (mYear != 0 && mMonth != 0) {
                    year = mYear;
                    month = mMonth;
                } else if (mLitActivity.getActiTime() != null) {
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(new Date(mLitActivity.getActiTime()));
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH) + 1;
                }
                // The result arrives as '/litclass/acti/single/delete', whose receiver closes the
                // page on success.
                BTEngine.singleton().getLitClassMgr().deleteSingleActivity(mLitActivity, year, month);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Needs a network connection. Only activities whose local value is 3 or 6 are re-uploaded, and
     * their row state is set to 1 first. The list is redrawn in every case that passes the network
     * check.
     */
    @Override
    public void onActivityReUpload() {
        if(!BTNetWorkUtils.networkIsAvailable(this)){
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCid, mActId);
        if (activity != null && activity.getLocal() != null &&
                (activity.getLocal() == 3
                        || activity.getLocal() == 6)) {
            mLitActItem.actState = 1;
            litClassMgr.reuploadActivity(activity);
        }
        notifyDataChanged();
    }

    /**
     * Only OK results with request code 21, from the editor, are handled. The 40 result from the
     * large view goes to the base class alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 21:
                if(intent != null) {
                    mDataChanged = true;
                    // A deletion in the editor closes this page. Otherwise the page reloads using
                    // the returned id, which may differ from mActId, for example when a local id
                    // was replaced.
                    boolean isDelete = intent.getBooleanExtra("act_deleted", false);
                    if (!isDelete) {
                        long actId = intent.getLongExtra("actId", 0);
                        findActCommentItem(actId);
                    }else{
                        back();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recreates mLitActItem from mLitActivity and rebuilds mItems from scratch. The order is: type
     * 8 for praise, the type 5 video, the audio row, type 2 rows for the other files, the type 3
     * footer and an optional type 7 row. No comment rows are added here, so callers re-append them
     * afterwards.
     */
    private void logQuickLikeViews() {
        if (mLitActivity == null) {
            return;
        }
        mLitActItem = new LitActivityItem(0, mLitActivity, LitClassCommentActivity.this);
        ActiAudioItem audio = null;
        int fileCount = 0;
        if (mLitActItem.fileItemList != null) {
            fileCount = mLitActItem.fileItemList.size();
        }
        mItems = new ArrayList<BaseItem>();
        if (mLitActItem.praiseData != null) {
            BaseItem item = new BaseItem(8);
            mItems.add(item);
        }
        // For actType 1 the first file becomes the video row, and fileCount drops by one so that
        // this file is not repeated among the type 2 rows.
        if (mLitActItem.actType == 1) {
            FileItem videoItem = null;
            if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
                videoItem = mLitActItem.fileItemList.get(0);
            }
            if (videoItem != null) {
                BTVideoItem item = new BTVideoItem(5, videoItem);
                mItems.add(item);
                fileCount--;
            }
        }

        if (mLitActItem.audioData != null) {
            audio = new ActiAudioItem();
            // Local audio uses the source file path. Remote audio takes its URL from index 0 and
            // its filename from index 1 of ImageUrlUtil's array. A null duration becomes 0.
            if (mLitActItem.localAudio) {
                LocalFileData data = (LocalFileData) mLitActItem.audioData;
                audio.filename = data.getSrcFilePath();
                audio.duration = 0;
                if(data.getDuration() != null) {
                    audio.duration = data.getDuration();
                }
            } else {
                FileData data = (FileData) mLitActItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(data);
                if (urls != null) {
                    audio.duration = 0;
                    if(data.getDuration() != null) {
                        audio.duration = data.getDuration();
                    }
                    audio.filename = urls[1];
                    audio.url = urls[0];
                }
            }
            // The progress is a whole-number percent: the seek position times 100 divided by the
            // duration. Example: 3000 of 12000 gives 25. The duration above 0 check avoids
            // dividing by zero.
            if (mAudioPlayer != null && audio.duration > 0 && mLitActivity.getActid() != null) {
                audio.audioProgress = mAudioPlayer.getSeekPosByActId(mLitActivity.getActid()) * 100 / audio.duration;
            }
        }
        if (audio != null) {
            mItems.add(audio);
        }
        // The remaining files are taken from the tail of the list. Example: 4 files with a video
        // row give fileCount 3 and indexes 1, 2 and 3. Only the first of them gets the true flag.
        if (fileCount > 0) {
            for (int i = 0; i < fileCount; i++) {
                FileItem file = mLitActItem.fileItemList.get(mLitActItem.fileItemList.size() - fileCount + i);
                if (file != null) {
                    BTVideoItem item = new BTVideoItem(2, file, i == 0);
                    mItems.add(item);
                }
            }
        }
        BaseItem footer = new BaseItem(3);
        mItems.add(footer);
        // The type 7 row is added in the normal path, or in module-skip mode when the right is 1
        // and the activity is visible.
        if (!mIsModuleSkip||(mSkipRight == 1 && mSkipVisible)) {
            BaseItem line = new BaseItem(7);
            mItems.add(line);
        }
    }

    /**
     * Reloads the page for actId after an edit, an update or the arrival of a new server id. If
     * the activity is not found, nothing changes.
     */
    private void findActCommentItem(long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCid, actId);
        if (activity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(activity);
            }
            // mActId is switched to the found id, so later receivers and requests match the new
            // id, not the old one.
            mActId = actId;
            mLitActivity = activity;
            if (mLitActivity.getHasAudio() != null) {
                mHasMedia |= mLitActivity.getHasAudio();
            }
            if (mLitActivity.getHasPhoto() != null) {
                mHasMedia |= mLitActivity.getHasPhoto();
            }
            if (mLitActivity.getHasVideo() != null) {
                mHasMedia |= mLitActivity.getHasVideo();
            }
            mRangeId = Utils.getActViewRangeId(mLitActivity.getVisible(), mCid);
            // addFooterSpace replaces mItems with header rows only. The kept mCommentItems are
            // appended back before the redraw.
            addFooterSpace();
            if(mItems != null && mCommentItems != null) {
                mItems.addAll(mCommentItems);
            }
            updateList(true);
        }
    }

    /**
     * Removes the first comment row (type 1 or 4) whose cid matches, and ignores a cid of 0 or
     * less. It is called on both mItems and mCommentItems because they are separate lists holding
     * the same row objects.
     */
    private void removeCommentItem(long cid, List<BaseItem> items) {
        if (items == null || cid <= 0) return;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType == 1 || item.itemType == 4) {
                if (cid == ((CommentItem) item).cid){
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Iterates backwards so that each removal leaves the indexes still to be visited unchanged.
     */
    private void removeAllCommentItems(List<BaseItem> items) {
        if (items == null) return;
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && (item.itemType == 1 || item.itemType == 4)) {
                items.remove(i);
            }
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);
                // Only upload events for this page's activity change the row state, and events for
                // other activities are ignored.
                if (actId == mActId && mLitActItem != null) {
                    mLitActItem.actState = status;
                    notifyDataChanged();
                }
            }
        });

        registerMessageReceiver("/litclass/shared/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset before the result is checked, so a failed load also leaves
                // the loading state.
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    ActivitySharedRes sharedRes = (ActivitySharedRes) msg.obj;
                    if (sharedRes != null) {
                        mLitActivity = sharedRes.getActivity();
                        if (mLitActivity != null) {
                            mLogTrackInfo = mLitActivity.getLogTrackInfo();
                        }
                        // A null right becomes 0, which setAdjustResizeInput treats as no comment
                        // bar and no menu.
                        mSkipRight = sharedRes.getRight() != null ? sharedRes.getRight() : 0;
                        if (!TextUtils.isEmpty(sharedRes.getClassName()) && mTitleBar != null) {
                            mTitleBar.setTitle(sharedRes.getClassName());
                        }
                        setAdjustResizeInput();
                    }
                }else{
                    // Error 22005 shows the empty view with the invalid-id message. Other errors
                    // show the server's text when present, or the error code otherwise, and only
                    // while the page is not paused.
                    if (msg.arg1 == 22005) {
                        setEmptyVisible(true, false,
                                getResources().getString(R.string.err_activity_invalid_actid));
                    } else {
                        if(!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(LitClassCommentActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                            }
                        }
                        // The empty view is shown for a failure only when no rows are displayed
                        // yet.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mActId == actId) {
                        findActCommentItem(actId);
                    }
                }
            }
        });
        // The event is matched on the local id lactid and reloaded under the server actid, so a
        // page opened on a local activity follows it once it is created on the server.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lactId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    if (mActId == lactId) {
                        findActCommentItem(actId);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the filter below, so it closes even for events
                // this page ignores.
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromBabyDynamic = bundle.getBoolean("from_baby_dynamic", false);
                // Events carrying the 'from' or 'from_baby_dynamic' flag are ignored here.
                if (from || fromBabyDynamic) return;
                if (isMessageOK(msg)) {
                    long cid = bundle.getLong("commentId", 0);
                    // The row is removed from both lists so that a later header rebuild does not
                    // bring it back. mCommentNum drops by one for each successful delete.
                    removeCommentItem(cid, mItems);
                    removeCommentItem(cid, mCommentItems);
                    mDataChanged = true;
                    mCommentNum--;
                    updateList(false);
                } else if (ErrorCode.isError(msg.arg1)) {
                    CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                }
            }
        });
        // Matches the optimistic row that addComment added under its local id. Only type 1 rows
        // are checked, and the scan stops at the first match.
        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mItems == null) return;
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromBabyDynamic = bundle.getBoolean("from_baby_dynamic", false);
                if (from || fromBabyDynamic) return;
                long lcid = bundle.getLong("lcommentid", 0);
                if (lcid == 0) return;
                long commentid = bundle.getLong("commentid", 0);
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == 1) {
                        CommentItem cmt = (CommentItem) item;
                        if (cmt.cid == lcid) {
                            // On success the local id is replaced with the server id, so later
                            // deletes and replies use it. Errors 1005 and 22006 drop the row from
                            // both lists, and other errors leave it in place.
                            if (ErrorCode.isOK(msg.arg1)) {
                                logActivityEvent("Comment",
                                        null, makeExtInfo());
                                cmt.cid = commentid;
                                notifyDataChanged();
                            } else if (msg.arg1 == 1005 ||
                                    msg.arg1 == 22006) {
                                mItems.remove(i);
                                if (mCommentItems != null) {
                                    mCommentItems.remove(item);
                                }
                                notifyDataChanged();
                            }
                            return;
                        }
                    }
                }
            }
        });
        // The creating flag is cleared before any filtering, so addQuickLike can run again even
        // when this event is then ignored.
        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromBabyDynamic = bundle.getBoolean("from_baby_dynamic", false);
                if (from || fromBabyDynamic) return;
                long lkid = bundle.getLong("lcommentid", 0);
                if (lkid == 0) return;
                long kid = bundle.getLong("commentid", 0);
                if(mLitActItem != null && mLitActItem.likeList != null && !mLitActItem.likeList.isEmpty()) {
                    for (int i = 0; i < mLitActItem.likeList.size(); i++) {
                        QuickLikeItem item = mLitActItem.likeList.get(i);
                        // The like is found by its local id. Success swaps in the server id, and
                        // error 1005 removes the like.
                        if (item.kid == lkid) {
                            if (ErrorCode.isOK(msg.arg1)) {
                                item.kid = kid;
                            } else if (msg.arg1 == 1005) {
                                mLitActItem.likeList.remove(i);
                            }
                            notifyDataChanged();
                            return;
                        }
                    }
                }
            }
        });

        // A remove only ends the wait and clears the creating flag. The like list was already
        // updated by addQuickLike.
        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
            }
        });

        registerMessageReceiver("/litclass/acti/comment/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies with id 0, or with an id other than the latest mRequestId, are dropped,
                // so a stale page reply cannot overwrite newer rows.
                if (requestId == 0 || requestId != mRequestId) return;
                setState(0, false, false, false);
                boolean refresh = bundle.getBoolean("refresh", false);
                if (ErrorCode.isOK(msg.arg1)) {
                    int count = bundle.getInt("count", 0);
                    CommentListRes res = (CommentListRes) msg.obj;
                    List<Comment> comments = res.getComments();
                    // The page counts as having more comments when it is full. Example: count 20
                    // with 20 comments gives more, and 12 comments give no more.
                    boolean more = comments != null && comments.size() >= count;
                    if (refresh) {
                        showComments(comments, more);
                    } else {
                        appendComments(comments, more);
                    }
                } else {
                    // A failed paging request still calls appendComments with nothing, which
                    // removes a trailing type 0 row and adds no more row.
                    if (!refresh) {
                        appendComments(null, false);
                    }
                    if (ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    // isDelete is set before back so the closing path can see that the activity
                    // was deleted.
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                }
            }
        });

        // For a local activity a second receiver with the same name is added. It replaces
        // mLitActivity with the activity from the server response.
        if (mLitActivity != null && LitClassMgr.isLocal(mLitActivity)) {
            registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (isMessageOK(msg)) {
                        ActivityRes res = (ActivityRes) msg.obj;
                        mLitActivity = res.getActivity();
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                    }
                }
            });
        }
    }

    @Override
    public void onMore() {
        BTLog.d("LitClassCommentActivity","scrollToSelectComment: mState===="+mState);
        if (mState == 0) {
            // The paging cursor is the id of the last cached comment, or 0 when the list is empty
            // or that id is null.
            long start = 0;
            List<Comment> comments = mLitActivity.getCommentList();
            if (comments != null && comments.size() > 0) {
                Long cid = comments.get(comments.size() - 1).getId();
                if (cid != null) {
                    start = cid;
                }
            }
            BTLog.d("LitClassCommentActivity","scrollToSelectComment: start===="+start);
            mRequestId = BTEngine.singleton().getLitClassMgr().requestCommentList(mLitActivity, start, false);
            if (mRequestId != 0) {
                setState(3, false, false, false);
            }
        }
    }

    /**
     * Comment type 1 gives a type 4 row. Every other value, including a null type or a null
     * comment, gives a type 1 row.
     */
    private BaseItem createCommentItem(Comment cmt) {
        CommentItem item = null;
        if (cmt != null && cmt.getType() != null && cmt.getType() == 1) {
            item = new CommentItem(4, cmt, false, this);
        } else {
            item = new CommentItem(1, cmt, false, this);
        }
        return item;
    }

    private void appendComments(List<Comment> cmts, boolean more) {
        // A trailing type 0 row is removed before rows are appended, and a new more row is added
        // at the end only when more is true.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if(mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == 0){
            mItems.remove(mItems.size() - 1);
        }
        if(mCommentItems == null){
            mCommentItems = new ArrayList<BaseItem>();
        }
        // Only comments with a non-empty owner name are shown. The same ones are appended to the
        // activity's cached list, which onMore reads for its next cursor.
        if (cmts != null && cmts.size() > 0) {
            List<Comment> localComments = mLitActivity.getCommentList();
            if(localComments == null){
                localComments = new ArrayList<>();
            }
            for (int i = 0; i < cmts.size(); i++) {
                Comment cmt = cmts.get(i);
                if (cmt != null && !TextUtils.isEmpty(cmt.getOwnerName())) {
                    BaseItem item = createCommentItem(cmt);
                    mItems.add(item);
                    mCommentItems.add(item);
                    localComments.add(cmt);
                }
            }
            mLitActivity.setCommentList(localComments);
            // mCommentNum can only grow here. Example: count 5 and a cached list that now holds 8
            // give 8.
            if (localComments.size() > mCommentNum) {
                mCommentNum = localComments.size();
            }
        }
        if (more) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        // The adapter is created on first use and only notified after that.
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Replaces all comment rows with cmts while the header rows stay. The activity's cached list
     * is set to cmts, even when cmts is null.
     */
    private void showComments(List<Comment> cmts, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if(mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == 0){
            mItems.remove(mItems.size() - 1);
        }
        if(mCommentItems == null){
            mCommentItems = new ArrayList<BaseItem>();
        }else{
            mCommentItems.clear();
        }

        removeAllCommentItems(mItems);
        mLitActivity.setCommentList(cmts);

        // Only the first shown comment row has first set to true. mCommentNum is raised to the
        // list size when larger, and set to 0 when the list is empty.
        if (cmts != null && cmts.size() > 0) {
            boolean isFirst = true;
            for (int i = 0; i < cmts.size(); i++) {
                Comment cmt = cmts.get(i);
                if (cmt != null && !TextUtils.isEmpty(cmt.getOwnerName())) {
                    BaseItem item = createCommentItem(cmt);
                    ((CommentItem)item).first = isFirst;
                    isFirst = false;
                    mItems.add(item);
                    mCommentItems.add(item);
                }
            }
            if (cmts.size() > mCommentNum) {
                mCommentNum = cmts.size();
            }
        } else {
            mCommentNum = 0;
        }
        if (more) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
        // When mNeedScrollToBottom is set, the list jumps to its last row after the redraw.
        if (mNeedScrollToBottom && mListView != null) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    @Override
    public void addComment(long replyCommentId, long replyToId, String replytoName) {
        if (mPause)
            return;
        if (mAddCommentHelper == null) {
            return;
        }
        EditText edt = mAddCommentHelper.getCommentEt();
        if (edt == null) {
            return;
        }
        String text = edt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            return;
        }
        if (text.length()> 140) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            return;
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("Type", "text comment");
        Flurry.logEvent("Add comment", args);
        mDataChanged = true;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Comment comment = new Comment();
        comment.setActid(mLitActivity.getActid());
        // The reply target is stored as a JSON array with one id, for example [42], and the reply
        // name is stored the same way as a one-element string array.
        if (replyToId > 0) {
            List<Long> replyToList = new ArrayList<Long>();
            replyToList.add(replyToId);

            Type typeToken = new TypeToken<ArrayList<Long>>(){}.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(replyToList, typeToken));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(replytoName)) {
            ArrayList<String> replyToNameList = new ArrayList<>();
            replyToNameList.add(replytoName);

            Type typeToken = new TypeToken<ArrayList<String>>(){}.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(replyToNameList, typeToken));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String ownerName =
                LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mLitActivity);
        Long commentOwner = BTEngine.singleton().getUserMgr().getUID();
        comment.setOwner(commentOwner);
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(ownerName);
        // replyComment returns a local id, and 0 means nothing was queued.
        long lid = litClassMgr.replyComment(mLitActivity, comment,
                null, mYear, mMonth, false, mIsModuleSkip,false);
        if (lid != 0) {
            // Without a more row, a local row is added at once under the local id, and the
            // reply-add receiver later swaps in the server id. With more pages pending, onBTMore
            // runs instead of adding the row.
            if(!hasMore(mItems)) {
                CommentItem item = new CommentItem(1, comment, mLitActItem.commentNum >= 10, this);
                item.cid = lid;
                item.first = mCommentNum <= 0;
                item.ownerName = ownerName;
                item.owner = commentOwner;
                item.text = SmileyParser.getInstance().addSmileySpans(this, text, true);
                item.createTime = new Date();
                item.replytoName = replytoName;
                item.commentType = 0;
                if (mItems == null) {
                    mItems = new ArrayList<>();
                }
                if (mCommentItems == null) {
                    mCommentItems = new ArrayList<>();
                }
                mItems.add(item);
                mCommentItems.add(item);
                mCommentNum++;
                updateList(true);
            }else{
                onBTMore();
            }
        }
        // The input and the reply target are reset whether or not the comment was queued, and then
        // the list scrolls to its last row.
        if (edt != null) {
            edt.setText("");
            edt.setHint(R.string.input_comment);
        }
        mAddCommentHelper.setReplyName(null);
        mAddCommentHelper.setCurCid(0);
        mAddCommentHelper.setReplyTo(0);
        mAddCommentHelper.setReplyActId(0);
        if (mListView != null) {
            mListView.setSelection(mListView.getCount() - 1);
        }
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void addQuickLike(int type) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        Map<String, String> args = new HashMap<String, String>();
        // Maps each like type to the name sent with the analytics event. Other types are sent
        // without a name.
        if (type == 1) {
            args.put("Type", "cute");
        } else if (type == 3) {
            args.put("Type", "embarrass");
        } else if (type == 2) {
            args.put("Type", "love");
        } else if (type == 4) {
            args.put("Type", "risus");
        }
        Flurry.logEvent("Add quick like", args);
        mDataChanged = true;
        QuickLike quick = new QuickLike();
        quick.setActid(mActId);
        quick.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quick.setOwnerName(
                LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mLitActivity));
        quick.setType(type);
        if (mLitActItem != null) {
            List<QuickLikeItem> quickLikeItems = mLitActItem.likeList;
            // If the user already has a like of this type, the type is changed to 9999.
            if (quickLikeItems != null && quick.getOwner() != null && quick.getType() != null) {
                for (QuickLikeItem quickLikeItem : quickLikeItems) {
                    if (quickLikeItem != null && quickLikeItem.owner == quick.getOwner() && quickLikeItem.likeType == quick.getType()) {
                        // 重复点同一种表情即取消
                        quick.setType(9999);
                        break;
                    }
                }
            }
        }
        logActivityEvent("Like",
                mLogTrackInfo, null);
        // A non-zero return is the local id that the quick-like add receiver later swaps for the
        // server id.
        long lid = BTEngine.singleton().getLitClassMgr()
                .addQuickLike(mLitActivity, quick, 0, 0, false, false,false);
        if (lid != 0) {
            QuickLikeItem item = new QuickLikeItem(0, quick);
            item.kid = lid;
            if (mLitActItem != null) {
                if(mLitActItem.likeList == null){
                    mLitActItem.likeList = new ArrayList<>();
                }
                // The list keeps at most one like per owner from here: the user's old like is
                // removed, and the new one is added unless its type is 9999. Example: liked type 2
                // and tapping 3 leaves one type 3 like, and tapping 2 again leaves none.
                for(int i = 0; i < mLitActItem.likeList.size(); i++){
                    QuickLikeItem quickLikeItem = mLitActItem.likeList.get(i);
                    if(quickLikeItem != null && quickLikeItem.owner == item.owner){
                        mLitActItem.likeList.remove(i);
                        break;
                    }
                }
                if(item.likeType != 9999){
                    mLitActItem.likeList.add(item);
                }
                notifyDataChanged();
            }
        }
    }

    @Override
    public void toLargeView(long selectedId) {
        if (mFromAlbum) {
            return;
        }
        // In module-skip mode the viewer gets one cached filename and one gson string per file
        // item, with empty strings where data is missing, so both lists stay the same length as
        // fileItemList.
        if(mIsModuleSkip){
            List<FileItem> fileItems = mLitActItem.fileItemList;
            int selection = 0;
            ArrayList<String> filenames = null;
            ArrayList<String> gsonList = null ;
            if(fileItems != null){
                for(int i = 0; i < fileItems.size(); i++) {
                    FileItem fileItem = fileItems.get(i);
                    String filename = "";
                    if(fileItem != null && !TextUtils.isEmpty(fileItem.cachedFile)) {
                        filename = fileItem.cachedFile;
                    }
                    String gson = "";
                    if (fileItem!=null&& !TextUtils.isEmpty(fileItem.gsonData)){
                        gson = fileItem.gsonData;
                    }
                    if(filenames == null){
                        filenames = new ArrayList<>();
                    }
                    filenames.add(filename);
                    if (gsonList==null){
                        gsonList = new ArrayList<>();
                    }
                    gsonList.add(gson);
                }
            }
            List<ActivityItem> litItems = Utils.filterLitItem(mLitActivity.getItemList());
            if(litItems != null && !litItems.isEmpty()) {
                // 没有 itemid 的条目从 -100 起依次取本地 id
                long localId = -100;
                for (int i = 0; i < litItems.size(); i++) {
                    ActivityItem litItem = litItems.get(i);
                    int type = litItem != null ? litItem.getType() != null ? litItem.getType() : 0 : 0;
                    if (litItem != null && type == 0) {
                        long id;
                        if (litItem.getItemid() != null) {
                            id = litItem.getItemid();
                        } else {
                            id = localId;
                            localId--;
                        }
                        if (id == selectedId) {
                            // selection is the index in the filtered list, counting items of every
                            // type.
                            selection = i;
                        }
                    }
                }
            }
            Intent intent = new Intent(this, BaseLargeViewActivity.class);
            intent.putExtra("can_save", true);
            intent.putStringArrayListExtra("gson_list", gsonList);
            intent.putExtra("position", selection);
            intent.putStringArrayListExtra("filename", filenames);
            startActivity(intent);

        }else{
            // In the normal path the viewer gets the item data, ids, delete and favorite rights
            // and the cached filenames, and returns under request code 40.
            List<FileItem> fileItems = mLitActItem.fileItemList;
            ArrayList<String> filenames = null;
            if(fileItems != null){
                for(int i = 0; i < fileItems.size(); i++) {
                    FileItem fileItem = fileItems.get(i);
                    String filename = "";
                    if(fileItem != null && !TextUtils.isEmpty(fileItem.cachedFile)) {
                        filename = fileItem.cachedFile;
                    }
                    if(filenames == null){
                        filenames = new ArrayList<>();
                    }
                    filenames.add(filename);
                }
            }

            Intent intent = new Intent(this, ShareLargeViewActivity.class);
            Activity actTemp = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
            ArrayList<String> itemList = new ArrayList<>();
            ArrayList<Long> itemIdList = new ArrayList<>();
            boolean allowDelete = false;
            boolean allowFavorite = false;
            int position = 0;
            if (actTemp != null) {
                allowDelete = isAllowActivityDel(actTemp);
                allowFavorite = isAllowActivityFavor(actTemp);
                List<ActivityItem> litItems = Utils.filterLitItem(actTemp.getItemList());
                if(litItems != null && !litItems.isEmpty()) {
                    // 没有 itemid 的条目从 -100 起依次取本地 id
                    long localId = -100;
                    for(int i = 0; i < litItems.size(); i++) {
                        ActivityItem litItem = litItems.get(i);
                        int type = litItem != null ? litItem.getType() != null? litItem.getType() : 0: 0;
                        if(litItem != null && type == 0) {
                            long id;
                            if(litItem.getItemid() != null){
                                id = litItem.getItemid();
                            }else{
                                id = localId;
                                localId--;
                            }
                            if(id == selectedId){
                                // position is the index among type 0 items only, because it is
                                // read from itemList before the item is added.
                                position = itemList.size();
                            }
                            String data = litItem.getData();
                            itemList.add(data);
                            itemIdList.add(id);
                        }
                    }
                }
            }
            intent.putExtra("gson_list", itemList);
            intent.putExtra("item_id_list", itemIdList);
            intent.putExtra("position", position);
            intent.putExtra("allow_delete", allowDelete);
            intent.putExtra("allow_favor", allowFavorite);
            intent.putExtra("lit_class_id", mCid);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("actId", mActId);
            intent.putExtra("itemId", selectedId);
            intent.putExtra("frommsg", mFromMsg);
            if(filenames != null){
                intent.putStringArrayListExtra("filename", filenames);
            }
            startActivityForResult(intent, 40);
        }
        logActivityEvent("View_Image",
                mLogTrackInfo, null);
    }

    @Override
    public void playVideo() {
        if(mLitActItem.actType != 1){
            return;
        }
        FileItem videoItem = null;
        if(mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
            videoItem = mLitActItem.fileItemList.get(0);
        }
        if(videoItem == null){
            return;
        }
        if(videoItem.fileData == null){
            if(videoItem.local){
                videoItem.fileData = FileDataUtils.createLocalFileData(videoItem.gsonData);
            }else{
                videoItem.fileData = FileDataUtils.createFileData(videoItem.gsonData);
            }
        }
        if(videoItem.fileData == null){
            return;
        }
        logActivityEvent("Click_Video",
                mLogTrackInfo, null);
        playVideo(mActId, 0, videoItem.local, videoItem.fileData, false, false, true);

    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
    }

    @Override
    public String getPageName() {
        if (mFromMsg) {
            return "Message_Lit_Activity_Detail";
        }
        return "LitClass_Activity_Detail";
    }

    /**
     * Sends each event under the current page name, with the given track info and extra arguments.
     */
    private void logActivityEvent(String event, String logTrackInfo, HashMap<String, String> args){
        AliAnalytics.logActivityV3(getPageName(), event, logTrackInfo, args);
    }
}
