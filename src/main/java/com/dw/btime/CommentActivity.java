/*
 * Shows one baby-record activity with its media, likes and comments, and lets the user comment,
 * like, edit, delete, share, reupload or save it. onCreate loads the activity from the local
 * ActivityMgr cache; in module-skip mode it sends a shared-info request instead, and the reply
 * runs setAdjustResizeInput. addFooterSpace and initRecyclerListener rebuild the header part of
 * mItems and the title-bar menu from mActivity and mActiItem. replaceComments and appendComments
 * then put comment rows after those headers and keep mCommentItems, mCommentNum and the cached
 * comment list in step. Results of engine requests arrive as messages registered in
 * onRegisterMessageReceiver, which update these shared fields and refresh the list.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.bpgnt.PgntWeightAddRecordActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.activity.api.ActivitySharedRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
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

public class CommentActivity extends CommentBaseActivity {
    /**
     * Rebuilds mItems through initRecyclerListener, then sets the title, the "more" menu and the
     * comment bar's visibility from mActivity. The rebuild drops comment rows, so a caller that
     * wants them back must re-add mCommentItems afterwards. When mActivity is null nothing past
     * the rebuild runs; this is the case in module-skip mode before the shared-info reply arrives.
     */
    private void addFooterSpace() {
        initRecyclerListener();
        if (mActivity == null)
            return;
        boolean hide = false;
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        // Without baby data the title is left as it was, and the rights below are computed with
        // Utils.getBabyRight on a null baby.
        if (baby != null) {
            long time = 0;
            // Pregnancy records are compared against the expected-delivery time and other records
            // against the birthday. A missing date gives 0, which skips the comparison and keeps
            // the nickname title.
            if (Utils.isPregnancy(mBid))
                time = baby.getEdcTime() == null ? 0 : baby.getEdcTime().getTime();
            else
                time = baby.getBirthday() == null ? 0 : baby.getBirthday().getTime();
            if (time > 0) {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(new Date(time));
                int nchildYear = gc.get(Calendar.YEAR);
                int nchildMonth = gc.get(Calendar.MONTH);
                int nchildDay = gc.get(Calendar.DAY_OF_MONTH);
                if (mActiItem != null && mActiItem.time != null
                        && mActiItem.time.getTime() > 0) {
                    gc.setTime(mActiItem.time);
                    int nActYear = gc.get(Calendar.YEAR);
                    int nActMonth = gc.get(Calendar.MONTH);
                    int nActDay = gc.get(Calendar.DAY_OF_MONTH);
                    // Compares calendar dates field by field. hide becomes true only when the
                    // activity's day lies strictly before the baby's date: an activity in the same
                    // year and month but one day earlier hides, one on the same day does not. Time
                    // of day plays no part.
                    if (nActYear > 0 && nchildYear > 0) {
                        if (nActYear < nchildYear) {
                            hide = true;
                        } else if (nActYear == nchildYear) {
                            if (nActMonth < nchildMonth) {
                                hide = true;
                            } else if (nActMonth == nchildMonth) {
                                if (nActDay < nchildDay) {
                                    hide = true;
                                }
                            }
                        }
                    }
                }
            }
            // An activity dated before the baby's date gets the plain record title instead of the
            // title built from the nickname.
            if (hide) {
                mTitleBar.setTitle(getString(R.string.str_record));
            } else {
                mTitleBar.setTitle(getResources().getString(
                        R.string.str_title_bar_title_comment, baby.getNickName()));
            }
        }
        boolean forbidActivityEdit = BTActivityUtils.isForbidActivityEdit(mActivity);
        // A positive getLocal() value marks an activity that so far exists only on the device.
        // Such activities get delete and edit below regardless of the role checks.
        int local = (mActivity.getLocal() != null &&
                mActivity.getLocal() > 0) ? 1 : 0;

        boolean hasFork = false;
        boolean hasMore = false;
        // Scans the activity's items: an item of type 5 sets hasMore and one of type 4 sets
        // hasFork. Either flag later hides the comment bar, and hasFork also removes share and
        // edit.
        if (mActivity.getItemList() != null) {
            List<ActivityItem> activityItemList = mActivity.getItemList();
            if (activityItemList != null) {
                for (int i = 0; i < activityItemList.size(); i++) {
                    ActivityItem activityItem = activityItemList.get(i);
                    if (activityItem != null) {
                        if (activityItem.getType() == 5) {
                            hasMore = true;
                        } else if (activityItem.getType() == 4) {
                            hasFork = true;
                        }
                    }
                }
            }
        }

        long userId = BTEngine.singleton().getUserMgr().getUID();
        int right = Utils.getBabyRight(baby);
        boolean isOwner = mActivity.getOwner() != null && mActivity.getOwner() == userId;
        boolean del;
        boolean edit;
        boolean share = false;
        boolean saveTodevice = false;
        // In module-skip mode the rights come from mSkipRight, taken from the shared-info reply.
        // Share needs a positive right, saving needs a video (actiType 1), and edit and delete are
        // never offered.
        if (mIsModuleSkip) {
            share = mSkipRight > 0;
            saveTodevice = mActiItem.actiType == 1;
            edit = del = false;
        } else {
            if (local != 0) {
                del = edit = true;
            } else {
                share = true ^ hasFork;
                // Edit needs role 1 or ownership, no fork item, and either a device newer than
                // GINGERBREAD_MR1 or a non-video activity. A growth record (actiType 3) also needs
                // growthData with an id, because editActivity hands that data to the growth
                // editor.
                edit = (right == 1 || isOwner) && !hasFork && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 || mActiItem.actiType != 1)
                        && !(mActiItem.actiType == 3 && (mActiItem.growthData == null || mActiItem.growthData.getId() == null));
                saveTodevice = mActiItem.actiType == 1;
                if (mActiItem.actiType == 8) {
                    // pregnant weight records of type 1 cannot be deleted here
                    if (mActiItem.pregnantWeight.getType() != null) {
                        // Equivalent to (right == 1 || isOwner) combined with the weight-type
                        // check. A member with right 1 and weight type 2 gets delete; an owner
                        // with weight type 1 does not.
                        del = !(right != 1 && !isOwner) && mActiItem.pregnantWeight.getType() != 1;
                    } else {
                        del = right == 1 || isOwner;
                    }
                } else {
                    del = right == 1 || isOwner;
                }
            }
        }
        // Unsupported activities and those flagged by isForbidActivityEdit lose edit here, even
        // when the rules above granted it.
        if (ActiListItem.isUnSupportActivity(mActivity) || forbidActivityEdit) {
            edit = false;
        }

        String[] operation = this.getResources().getStringArray(
                R.array.activity_oper);
        String strDelete = this.getResources().getString(
                R.string.str_activity_opera_delete);
        String strEdit = this.getResources().getString(
                R.string.str_activity_opera_edit);
        String strShare = this.getResources().getString(
                R.string.str_activity_opera_share);
        String saveToPhone = this.getResources().getString(R.string.video_save_to_local);
        // action types: 4 delete, 3 edit, 8 share, 5 save video
        int[] actionId = new int[]{
                1
        };
        if (del) {
            String[] data = new String[operation.length + 1];
            data[0] = strDelete;
            System.arraycopy(operation, 0, data, 1, operation.length);
            operation = data;
            int[] temp = new int[actionId.length + 1];
            temp[0] = 4;
            System.arraycopy(actionId, 0, temp, 1, actionId.length);
            actionId = temp;
        }
        if (edit) {
            String[] data = new String[operation.length + 1];
            data[0] = strEdit;
            System.arraycopy(operation, 0, data, 1, operation.length);
            operation = data;
            int[] temp = new int[actionId.length + 1];
            temp[0] = 3;
            System.arraycopy(actionId, 0, temp, 1, actionId.length);
            actionId = temp;
        }
        if (share) {
            String[] data = new String[operation.length + 1];
            data[0] = strShare;
            System.arraycopy(operation, 0, data, 1, operation.length);
            operation = data;
            int[] temp = new int[actionId.length + 1];
            temp[0] = 8;
            System.arraycopy(actionId, 0, temp, 1, actionId.length);
            actionId = temp;
        }
        if (saveTodevice) {
            String[] data = new String[operation.length + 1];
            data[0] = saveToPhone;
            System.arraycopy(operation, 0, data, 1, operation.length);
            operation = data;
            int[] temp = new int[actionId.length + 1];
            temp[0] = 5;
            System.arraycopy(actionId, 0, temp, 1, actionId.length);
            actionId = temp;
        }
        // The menu is offered only outside album mode and only when operation has more than one
        // entry. Otherwise the right tool is reset to 0, so a menu set by an earlier call
        // disappears.
        if (!mFromAlbum && operation.length > 1) {
            mTitleBar.setRightTool(9);
            final int[] actionIdtmp = actionId;
            final String[] operationtmp = operation;
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {

                @Override
                public void onMore(View v) {
                    ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(actionIdtmp)
                            .withValues(operationtmp)
                            .build();
                    BTDialogV2.showListDialogV2(CommentActivity.this, listDialogConfig, new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(final int type) {
                            // Dispatches on the type stored in actionId, not on the list position.
                            // 4 opens the delete confirmation in findAudioItem, 3 edits, 8 opens
                            // the share bar for this activity, and 5 saves the video through
                            // initViewAll. Any other type, such as the base entry 1, does nothing
                            // here.
                            switch (type) {
                                case 4:
                                    findAudioItem();
                                    break;
                                case 3:
                                    editActivity(mActId);
                                    break;
                                case 8:
                                    if (mAddCommentHelper != null) {
                                        mAddCommentHelper.updateBabyActivity(mActivity);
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
        } else {
            mTitleBar.setRightTool(0);
        }
        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        if (commentBar == null)
            return;
        // Activities holding a fork or more item get no comment bar. Any other activity gets it
        // shown again, even if an earlier call hid it.
        if (hasFork || hasMore) {
            commentBar.setVisibility(View.GONE);
        } else {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getCommentView(long cid) {
        if (mItems == null || mListView == null) return null;
        View v = null;
        int first = mListView.getHeaderViewsCount();
        int StartPos = mListView.getFirstVisiblePosition();
        if (cid > 0) {
            // Walks backward so the latest comment is matched first. Item types 1 and 4 are the
            // two comment row kinds that createCommentItem produces.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && ((item.itemType == 4) || (item.itemType == 1))) {
                    ActiListItem.ActCommentItem commentItem = (ActiListItem.ActCommentItem) item;
                    if (commentItem.cid == cid) {
                        v = mListView.getChildAt(i - StartPos + first);
                        break;
                    }
                }
            }
        } else {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && ((item.itemType == 1) || (item.itemType == 4))) {
                    v = mListView.getChildAt(i - StartPos + first);
                    break;
                }
            }
        }
        if (v == null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 3)) {
                    v = mListView.getChildAt(i - StartPos + first);
                    break;
                }
            }
        }
        return v;
    }


    @Override
    protected View getCommentView() {
        if (mItems == null || mListView == null) return null;
        View v = null;
        int first = mListView.getHeaderViewsCount();
        int StartPos = mListView.getFirstVisiblePosition();
        if (mSelectedCid > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && (
                        (item.itemType == 4) || (item.itemType == 1))) {
                    ActiListItem.ActCommentItem commentItem = (ActiListItem.ActCommentItem) item;
                    if (commentItem.cid == mSelectedCid) {
                        v = mListView.getChildAt(i - StartPos + first);
                        break;
                    }
                }
            }
        }
        return v;
    }

    @Override
    protected void scrollToSelectComment() {
        // Scrolls to the selected comment's row, or to the last adapter row when mSelectedCid
        // matches no comment item. The bounds check skips setSelection on an empty adapter, where
        // scrollPos would be -1.
        if (mAdapter == null || mListView == null) return;
        int scrollPos = mAdapter.getCount() - 1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && ((item.itemType == 1) || (item.itemType == 4))) {
                    ActiListItem.ActCommentItem commentItem = (ActiListItem.ActCommentItem) item;
                    if (commentItem.cid == mSelectedCid) {
                        scrollPos = i;
                        break;
                    }
                }
            }
        }
        if (scrollPos >= 0 && scrollPos < mAdapter.getCount()) {
            mListView.setSelection(scrollPos);
        }
    }

    /**
     * Decides whether the current user may see the activity. The owner always can. A non-empty
     * visibility JSON list admits only the user ids it holds. Privacy 0 refuses everyone else, and
     * any other case is visible. setAdjustResizeInput stores the result in mSkipVisible.
     */
    private boolean applyKeyboardHeight() {
        if (mActivity != null) {
            if (mActivity.getOwner() != null &&
                    mActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                return true;
            } else if (!TextUtils.isEmpty(mActivity.getVisible())) {
                // A visibility string that parses to null or to an empty list restricts no one,
                // and the method returns true below.
                List<Long> data = Utils.fromJson(mActivity.getVisible());
                if (data != null && !data.isEmpty()) {
                    for (int i = 0; i < data.size(); i++) {
                        Long obj = data.get(i);
                        if (obj != null &&
                                obj == BTEngine.singleton().getUserMgr().getUID()) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            } else if (mActivity.getPrivacy() != null &&
                    (mActivity.getPrivacy() == 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs when the shared-info reply arrives in module-skip mode. It updates mSkipVisible first,
     * because addFooterSpace and initRecyclerListener read it, and then rebuilds the header rows.
     * With a nonzero right and visibility it shows the comment bar and loads comments the same way
     * onCreate does. Otherwise it strips the list padding, hides the bar and likes, and shows only
     * the header.
     */
    private void setAdjustResizeInput() {
        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        mSkipVisible = applyKeyboardHeight();
        addFooterSpace();
        if (mSkipRight != 0 && mSkipVisible) {
            if (commentBar != null) {
                commentBar.setVisibility(View.VISIBLE);
            }
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            int local = (mActivity.getLocal() != null &&
                    mActivity.getLocal() > 0) ? 1 : 0;
            // praiseNum seeds mCommentNum. A count of 0 skips the network request entirely. A
            // nonzero count first shows any cached or local comments and then asks for the first
            // page.
            mCommentNum = mActiItem.praiseNum;
            List<Comment> comments = findPraiseView();
            if (local == 0) {
                comments = mergeComments(mActivity.getCommentList(), comments);
            }
            if (mCommentNum == 0) {
                updateList(false);
            } else {
                if (comments == null) {
                    mRequestId = activityMgr.requestCommentList(mActivity, 0, true);
                    // A request id of 0 means no request was started. The empty list is therefore
                    // shown at once with a load-more row, instead of waiting for a reply that will
                    // not arrive.
                    if (mRequestId == 0) {
                        replaceComments(null, true);
                    }
                } else {
                    replaceComments(comments, false);
                    mRequestId = activityMgr.requestCommentList(mActivity, 0, true);
                }
            }
            setPraiseVisible(true);
        } else {
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, 0);
            }
            if (commentBar != null) {
                commentBar.setVisibility(View.GONE);
            }
            setPraiseVisible(false);
            updateList(false);
        }
    }

    @Override
    public void onCommentActivityCommentEtTouch() {
        // Moves the list to its last row before the base class handles the touch on the comment
        // field.
        mListView.setSelection(mListView.getCount() - 1);
        super.onCommentActivityCommentEtTouch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        if (!mIsModuleSkip) {
            mActivity = activityMgr.findActivity(mBid, mActId);
            if (mActivity == null) {
                finish();
                return;
            }
            mLogTrackInfo = mActivity.getLogTrackInfo();
            // mHasMedia is OR-ed with each non-null audio, photo and video flag, so any one media
            // kind is enough to set it.
            if (mActivity.getHasAudio() != null) {
                mHasMedia |= mActivity.getHasAudio();
            }
            if (mActivity.getHasPhoto() != null) {
                mHasMedia |= mActivity.getHasPhoto();
            }
            if (mActivity.getHasVideo() != null) {
                mHasMedia |= mActivity.getHasVideo();
            }
            // mRangeId is derived from the visibility list and mBid, and findActCommentItem
            // recomputes it whenever the activity is reloaded.
            mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mBid);
        }
        addFooterSpace();
        if (mIsModuleSkip) {
            setState(1, false, false, false);
            BTEngine.singleton().getActivityMgr().requestActivityInfo(mBid, mActId, mSecret);
        } else {
            int local = (mActivity.getLocal() != null &&
                    mActivity.getLocal() > 0) ? 1 : 0;
            // Server comments already cached on the activity are merged with locally stored ones
            // before display. Local-only activities skip the merge and use just the local list.
            mCommentNum = mActiItem.praiseNum;
            List<Comment> comments = findPraiseView();
            if (local == 0) {
                comments = mergeComments(mActivity.getCommentList(), comments);
            }
            // With no comments, nothing is requested and state 0 is set. When nothing is cached,
            // the screen waits in state 1 for the first page. When cached comments can be shown at
            // once, state 2 marks a refresh in progress. Each path falls back to state 0 when
            // requestCommentList returns 0.
            if (mCommentNum == 0) {
                setState(0, false, false, false);
                updateList(false);
            } else {
                if (comments == null) {
                    mRequestId = activityMgr.requestCommentList(mActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                        replaceComments(null, true);
                    } else {
                        setState(1, false, false, false);
                    }
                } else {
                    setState(0, false, false, false);
                    replaceComments(comments, false);
                    mRequestId = activityMgr.requestCommentList(mActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                    } else {
                        setState(2, false, false, false);
                    }
                }
            }
            // The visit count is updated only for activities opened from the local cache, never in
            // module-skip mode.
            BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
        }
        checkFromDynamicNeedReply();
    }

    /**
     * Appends every non-null entry of comments2 whose id is not already present, so comments1 is
     * changed in place; here the first argument comes from mActivity.getCommentList(). If either
     * list is null the other is returned as it is, and null is returned when both are.
     */
    private List<Comment> mergeComments(List<Comment> comments1, List<Comment> comments2) {
        if (comments1 == null && comments2 == null) {
            return null;
        } else if (comments1 == null) {
            return comments2;
        } else if (comments2 == null) {
            return comments1;
        }
        for (int i = 0; i < comments2.size(); i++) {
            Comment comment = comments2.get(i);
            if (comment != null && !containsComment(comments1, comment)) {
                comments1.add(comment);
            }
        }
        return comments1;
    }

    /**
     * Matches by id only. A comment with a null id is never counted as present, so mergeComments
     * always appends it. List entries with null ids never match.
     */
    private boolean containsComment(List<Comment> comments, Comment comment) {
        if (comment == null || comment.getId() == null) {
            return false;
        }
        long id = comment.getId();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment item = comments.get(i);
                if (item != null && item.getId() != null &&
                        item.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the locally stored comments for mActId minus those with an empty owner name. It
     * returns null when nothing remains, so the caller's null check means nothing local to show.
     * Entries that are themselves null are not filtered here.
     */
    private List<Comment> findPraiseView() {
        List<Comment> comments = BTEngine.singleton().getActivityMgr().getLocalComments(mActId);
        List<Comment> praiseComments = null;
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                    continue;
                }
                if (praiseComments == null) {
                    praiseComments = new ArrayList<Comment>();
                }
                praiseComments.add(comments.get(i));
            }
        }
        return praiseComments;
    }


    /**
     * Saves the activity's video to the device. It acts only for video activities (actiType 1) and
     * uses the first file item. fileData is built from gsonData on first use and kept on the item,
     * as a local or remote file depending on fileItem.local. If it still cannot be built, nothing
     * is logged or saved.
     */
    private void initViewAll() {
        if (mActiItem.actiType != 1) {
            return;
        }
        FileItem fileItem = null;
        if (mActiItem != null && mActiItem.fileItemList != null && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        logActivityEvent("Download_Video", mLogTrackInfo, null);
        saveVideo(fileItem.local, fileItem.fileData);
    }

    @Override
    public void editActivity(long actId) {
        if (mActiItem.actiType == 3) {
            Intent intent = new Intent(this, GrowthInputActivity.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("add_growth", false);
            // The growth editor receives growthData as JSON. A missing actid is filled from actId
            // first, so the JSON always carries this activity's id.
            if (mActiItem.growthData.getActid() == null) {
                mActiItem.growthData.setActid(actId);
            }
            intent.putExtra("growth_data", GsonUtil.createGson().toJson(mActiItem.growthData));
            startActivityForResult(intent, 32);
        } else if (mActiItem.actiType == 8) {
            startActivityForResult(PgntWeightAddRecordActivity.buildEditPgntWeightIntent(this, mBid,
                    mActiItem.pregnantWeight), 191);
        } else {
            // A local activity must first be switched into editing through
            // requestEditLocalActivity. A nonzero return shows that error, and the editor is not
            // opened.
            if (ActivityMgr.isLocal(mActiItem.actState)) {
                int ret = BTEngine.singleton().getActivityMgr()
                        .requestEditLocalActivity(mBid, mActiItem.actId);
                if (ret != 0) {
                    CommonUI.showError(this, ret);
                    return;
                }
            }
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("actId", mActiItem.actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", mFromMsg);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            startActivityForResult(intent, 21);
            Flurry.logEvent("Open edit activity");
        }
    }

    @Override
    protected void onActivityDelete() {
        findAudioItem();
    }

    /**
     * Shows a delete confirmation and, on OK, deletes according to the record kind. Growth records
     * go through the growth manager, pregnancy weights have their status set to 1, and other
     * activities go through ActivityMgr.deleteActivity. For growth and weight records, the
     * "/growth/delete" and "/pregnant/weight/status/update" handlers call back() when they report
     * success.
     */
    private void findAudioItem() {
        String prompt = CommonUI.getDeleteActPrompt(this, mBid, mActId, 0);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        if (mActiItem != null) {
                            logActivityEvent("Delete", mActiItem.logTrackInfo, null);
                            Flurry.logEvent("Delete activity");
                            if (mActiItem.actiType == 3) {
                                if (mActiItem.growthData != null) {
                                    BTEngine.singleton().getGrowthMgr().removeGrowth(mActiItem.growthData);
                                }
                            } else if (mActiItem.actiType == 8) {
                                if (mActiItem.pregnantWeight != null) {
                                    // A missing bid or wid is sent as 0; the request is still
                                    // made.
                                    long bid = 0, wid = 0;
                                    if (mActiItem.pregnantWeight.getBid() != null) {
                                        bid = mActiItem.pregnantWeight.getBid();
                                    }
                                    if (mActiItem.pregnantWeight.getWid() != null) {
                                        wid = mActiItem.pregnantWeight.getWid();
                                    }
                                    mRequestId = BTEngine.singleton().getPregnantMgr().requestWeightStatusUpdate(bid, wid, 1);
                                }
                            } else {
                                // Uses the year and month the screen was opened with when both are
                                // nonzero. Otherwise both come from the activity time, with
                                // Calendar.MONTH plus 1, so a March date gives month 3.
                                int year = 0, month = 0;
                                if (mYear != 0 && mMonth != 0) {
                                    year = mYear;
                                    month = mMonth;
                                } else {
                                    GregorianCalendar gc = new GregorianCalendar();
                                    gc.setTime(mActivity.getActiTime());
                                    year = gc.get(Calendar.YEAR);
                                    month = gc.get(Calendar.MONTH) + 1;
                                }
                                BTEngine.singleton().getActivityMgr().
                                        deleteActivity(mActivity, year, month);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityReUpload() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        mDataChanged = true;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivity(mBid, mActId);
        if (activity != null && activity.getLocal() != null &&
                (activity.getLocal() == 3 ||
                        activity.getLocal() == 6)) {
            mActiItem.actState = 1;
            activityMgr.reuploadActivity(activity);
        }
        notifyDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After an ordinary edit, a deleted activity closes the screen. Otherwise
            // findActCommentItem reloads the activity under the returned id and adopts that id as
            // mActId.
            if (requestCode == 21) {
                if (data != null) {
                    mDataChanged = true;
                    boolean del = data.getBooleanExtra("act_deleted", false);
                    if (!del) {
                        findActCommentItem(data.getLongExtra("actId", 0));
                    } else {
                        back();
                    }
                }
            } else if (requestCode == 30) {
                if (data != null) {
                    boolean added = data.getBooleanExtra("added", false);
                    if (added) {
                        mGrowthChanged = true;
                    }
                    ArrayList<Long> deleted = (ArrayList<Long>) data.getSerializableExtra("deleted");
                    if (deleted != null && deleted.size() > 0) {
                        boolean exist = false;
                        for (int i = 0; i < deleted.size(); i++) {
                            if (deleted.get(i) != null && deleted.get(i) == mActId) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            Intent intent = new Intent();
                            intent.putExtra("update_growth", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            mGrowthChanged = true;
                        }
                    }
                    ArrayList<Long> updated = (ArrayList<Long>) data.getSerializableExtra("updated");
                    if (updated != null && updated.size() > 0) {
                        mGrowthChanged = true;
                        boolean exist = false;
                        for (int i = 0; i < updated.size(); i++) {
                            if (updated.get(i) != null && updated.get(i) == mActId) {
                                exist = true;
                                break;
                            }
                        }
                        // initRecyclerListener resets mItems to the header rows, so the kept
                        // comment rows from mCommentItems are appended again before the redraw.
                        if (exist) {
                            if (!mFromMsg) {
                                mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                            }
                            initRecyclerListener();
                            if (mItems != null && mCommentItems != null) {
                                mItems.addAll(mCommentItems);
                            }
                            updateList(false);
                            return;
                        }
                    }
                }
            } else if (requestCode == 32) {
                if (data != null) {
                    boolean del = data.getBooleanExtra("deleted", false);
                    if (del) {
                        Intent intent = new Intent();
                        intent.putExtra("update_growth", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        long actId = data.getLongExtra("actId", 0);
                        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                        if (activity != null) {
                            mActivity = activity;
                            mActId = actId;
                            mGrowthChanged = true;
                            initRecyclerListener();
                            if (mItems != null && mCommentItems != null) {
                                mItems.addAll(mCommentItems);
                            }
                            updateList(false);
                            return;
                        }
                    }
                }
            } else if (requestCode == 190) {
                if (data != null) {
                    boolean added = data.getBooleanExtra("pgnt_weight_add", false);
                    if (added) {
                        mPgntWeightChanged = true;
                    }
                    ArrayList<Long> deleted = (ArrayList<Long>) data.getSerializableExtra("deleted_actIds");
                    if (deleted != null && deleted.size() > 0) {
                        boolean exist = false;
                        for (int i = 0; i < deleted.size(); i++) {
                            if (deleted.get(i) != null && deleted.get(i) == mActId) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            Intent intent = new Intent();
                            intent.putExtra("pgnt_weight_data_changed", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            mPgntWeightChanged = true;
                        }
                    }
                    ArrayList<Long> updated = (ArrayList<Long>) data.getSerializableExtra("updated_actIds");
                    if (updated != null && updated.size() > 0) {
                        mPgntWeightChanged = true;
                        boolean exist = false;
                        for (int i = 0; i < updated.size(); i++) {
                            if (updated.get(i) != null && updated.get(i) == mActId) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            if (!mFromMsg) {
                                mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                            }
                            initRecyclerListener();
                            if (mItems != null && mCommentItems != null) {
                                mItems.addAll(mCommentItems);
                            }
                            updateList(false);
                            return;
                        }
                    }
                }
            } else if (requestCode == 191) {
                if (data != null) {
                    boolean change = data.getBooleanExtra("pgnt_weight_update", false);
                    long actId = data.getLongExtra("actId", 0);
                    PregnantWeight pgntWeight = (PregnantWeight) data.getSerializableExtra("pgnt_weight_data_body");
                    if (change) {
                        if (pgntWeight == null || pgntWeight.getStatus() == null ||
                                pgntWeight.getStatus() != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("pgnt_weight_data_changed", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                            if (activity != null) {
                                mActivity = activity;
                                mActId = actId;
                                mPgntWeightChanged = true;
                                initRecyclerListener();
                                if (mItems != null && mCommentItems != null) {
                                    mItems.addAll(mCommentItems);
                                }
                                updateList(false);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == 119) {
                // Result 119 carries a new visibility selection. A Gson round trip produces a
                // separate copy of mActivity to modify, so editActivity receives both the current
                // and the edited version. If the copy fails, nothing is changed.
                if (data != null) {
                    Type type = new TypeToken<Activity>() {
                    }.getType();
                    Activity activity = null;
                    try {
                        String json = GsonUtil.createGson().toJson(mActivity, type);
                        activity = GsonUtil.createGson().fromJson(json, type);
                    } catch (Exception ignored) {
                    }
                    if (activity == null)
                        return;
                    // The copy is marked local. Its edit flag and its items' local flags follow
                    // the current activity: a local activity keeps its edit flag and marks items
                    // 1, a synced one sets the flag to 0 and marks items 0.
                    activity.setLocal(1);
                    if (ActivityMgr.isLocal(mActivity)) {
                        activity.setIsEdit(mActivity.getIsEdit());
                    } else {
                        activity.setIsEdit(0);
                    }
                    List<ActivityItem> items = activity.getItemList();
                    if (items != null && !items.isEmpty()) {
                        for (ActivityItem item : items) {
                            if (ActivityMgr.isLocal(mActivity)) {
                                item.setLocal(1);
                            } else {
                                item.setLocal(0);
                            }
                        }
                    }
                    // Each non-empty entry of selected_time is parsed as a user id with
                    // Long.valueOf, and the ids become the JSON visibility list. Privacy is set to
                    // null, so the list alone decides who can see the activity.
                    ArrayList<String> listTmp = data.getStringArrayListExtra("selected_time");
                    ArrayList<Long> list = new ArrayList<Long>();
                    if (listTmp != null) {
                        for (int i = 0; i < listTmp.size(); i++) {
                            String strOwner = listTmp.get(i);
                            if (!TextUtils.isEmpty(strOwner)) {
                                list.add(Long.valueOf(strOwner));
                            }
                        }
                    }
                    activity.setVisible(Utils.toJson(list));
                    activity.setPrivacy(null);
                    BTEngine.singleton().getActivityMgr().editActivity(mActivity, activity,
                            mYear, mMonth);
                }
            }
        }
    }

    /**
     * Builds mActiItem from mActivity and fills a fresh mItems with the header rows in this order:
     * a type 5 row for a video, an audio row, type 2 rows for the files, a type 3 row and, in most
     * cases, a type 7 row. Comment rows are not added here, so every caller that keeps comments
     * must append mCommentItems after calling it.
     */
    private void initRecyclerListener() {
        if (mActivity == null)
            return;
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        mActiItem = new ActiListItem(this, baby, mActivity, 0);
        int size = 0;
        if (mActiItem.fileItemList != null) {
            size = mActiItem.fileItemList.size();
        }
        mItems = new ArrayList<BaseItem>();
        if (mActiItem.actiType == 1) {
            FileItem fileItem = null;
            if (mActiItem != null && mActiItem.fileItemList != null && !mActiItem.fileItemList.isEmpty()) {
                fileItem = mActiItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                BTVideoItem item = new BTVideoItem(5,
                        fileItem);
                mItems.add(item);
                size--;
            }
        }
        // Local audio takes its duration from LocalFileData and remote audio from FileData, with 0
        // when none is given. ImageUrlUtil.getFileUrl supplies the url at index 0 and the file
        // name at index 1; a null result leaves both unset.
        ActiAudioItem audioItem = null;
        if (mActiItem.audioData != null) {
            audioItem = new ActiAudioItem();
            if (mActiItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) mActiItem.audioData;
                audioItem.filename = localFileData.getSrcFilePath();
                audioItem.duration = 0;
                if (localFileData.getDuration() != null) {
                    audioItem.duration = localFileData.getDuration();
                }
            } else {
                FileData fileData = (FileData) mActiItem.audioData;
                String[] url = ImageUrlUtil.getFileUrl(fileData);
                if (url != null) {
                    audioItem.duration = 0;
                    if (fileData.getDuration() != null) {
                        audioItem.duration = fileData.getDuration();
                    }
                    audioItem.filename = url[1];
                    audioItem.url = url[0];
                }
            }
            // Restores playback progress as a percentage of the duration: a seek position of 30
            // with duration 120 gives 30 * 100 / 120 = 25. A zero duration skips the step, so no
            // division by zero occurs.
            if (mAudioPlayer != null && audioItem.duration > 0 && mActivity.getActid() != null) {
                audioItem.audioProgress = mAudioPlayer.getSeekPosByActId(mActivity.getActid()) * 100 / audioItem.duration;
            }
        }
        if (audioItem != null) {
            mItems.add(audioItem);
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                FileItem fileItem = mActiItem.fileItemList.get(i);
                if (fileItem != null) {
                    BTVideoItem item = new BTVideoItem(
                            2,
                            fileItem, i == 0);
                    mItems.add(item);
                }
            }
        }
        BaseItem addViewItem = new BaseItem(
                3);
        mItems.add(addViewItem);
        // The type 7 row is left out only in module-skip mode when the right is not 1 or the
        // activity is not visible. Normal mode always adds it.
        if (mIsModuleSkip &&
                (mSkipRight != 1 || !mSkipVisible)) {
        } else {
            BaseItem fillItem = new BaseItem(
                    7);
            mItems.add(fillItem);
        }
    }

    /**
     * Reloads the activity under actId and rebuilds the screen around it, keeping the comment rows
     * already loaded. On screens opened from messages, the reloaded object is also stored as the
     * engine's selected object. Nothing happens if the cache no longer holds the id.
     */
    private void findActCommentItem(long actId) {
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
        if (activity != null) {
            if (mFromMsg)
                BTEngine.singleton().getConfig().setSelObject(activity);
            mActId = actId;
            mActivity = activity;
            if (mActivity.getHasAudio() != null) {
                mHasMedia |= mActivity.getHasAudio();
            }
            if (mActivity.getHasPhoto() != null) {
                mHasMedia |= mActivity.getHasPhoto();
            }
            if (mActivity.getHasVideo() != null) {
                mHasMedia |= mActivity.getHasVideo();
            }
            mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
            addFooterSpace();
            if (mItems != null && mCommentItems != null) {
                mItems.addAll(mCommentItems);
            }
            updateList(true);
        }
    }

    /**
     * Removes only the first comment row whose cid matches; a non-positive cid or a null list is
     * ignored. Callers apply it to both mItems and mCommentItems so the two lists stay in step.
     */
    private void removeCommentItem(long cid, List<BaseItem> items) {
        if (items != null && cid > 0) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if ((item.itemType == 1 ||
                        (item.itemType == 4))) {
                    ActiListItem.ActCommentItem commentItem = (ActiListItem.ActCommentItem) item;
                    if (cid == commentItem.cid) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private void removeAllCommentItems(List<BaseItem> items) {
        if (items != null) {
            // Walks backward, so removing an index never shifts rows that are still to be checked.
            // Every row of comment type 1 or 4 is removed; header rows stay.
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 1 ||
                        item.itemType == 4)) {
                    items.remove(i);
                }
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
                int state = bundle.getInt("status", 0);
                // Upload status for other activities is ignored. For this activity the status
                // replaces actState and the rows are redrawn.
                if (actId == mActId && mActiItem != null) {
                    mActiItem.actState = state;
                    notifyDataChanged();
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, message.arg1);
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, message.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/info/get/shared", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Clears the loading state set in onCreate before handling the result. On success
                // the shared activity, its right and the baby name arrive, and
                // setAdjustResizeInput completes the setup that onCreate skipped in module-skip
                // mode. Error 3003 shows an invalid-activity empty view instead of a popup, and
                // other errors are shown only while the screen is not paused.
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    ActivitySharedRes res = (ActivitySharedRes) msg.obj;
                    if (res != null) {
                        mActivity = res.getActivity();
                        if (mActivity != null) {
                            mLogTrackInfo = mActivity.getLogTrackInfo();
                        }
                        // A null right becomes 0, which makes setAdjustResizeInput hide the
                        // comment bar and likes.
                        mSkipRight = res.getRight() != null ? res.getRight() : 0;
                        if (!TextUtils.isEmpty(res.getBabyName()) && mTitleBar != null)
                            mTitleBar.setTitle(res.getBabyName());
                        setAdjustResizeInput();
                    }
                } else {
                    if (msg.arg1 == 3003) {
                        setEmptyVisible(true, false, getResources().getString(R.string.err_activity_invalid_actid));
                    } else {
                        if (!mPause) {
                            String content = getErrorInfo(msg);
                            if (!TextUtils.isEmpty(content))
                                CommonUI.showError(CommentActivity.this, content);
                            else
                                CommonUI.showError(CommentActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    // Only updates for the activity on screen trigger a reload.
                    if (mActId == actId) {
                        findActCommentItem(actId);
                    }
                }
            }
        });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lActId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    // A newly created activity is matched by its local id lactid and then reloaded
                    // under its server id actid, so the screen follows the activity once the
                    // new-activity message reports it.
                    if (mActId == lActId) {
                        findActCommentItem(actId);
                    }
                }
            }
        });
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                if (from || fromDynamic) {
                    return;
                }
                // On success the comment row leaves both item lists and mCommentNum drops by one.
                // Failures are shown only when ErrorCode.isError accepts the code.
                if (isMessageOK(msg)) {
                    long cid = bundle.getLong("commentId", 0);
                    removeCommentItem(cid, mItems);
                    removeCommentItem(cid, mCommentItems);
                    mDataChanged = true;
                    --mCommentNum;
                    updateList(false);
                } else {
                    if (ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(CommentActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (mItems == null)
                    return;
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                if (from || fromDynamic) {
                    return;
                }
                // Matches the row that addComment created, through its local id lcommentid.
                // Success swaps in the server id commentid, which later lookups and deletions by
                // cid use. Errors 1005 and 3007 drop the row. Only type 1 rows are checked,
                // because addComment creates its rows with that type.
                long id = bundle.getLong("lcommentid", 0);
                if (id == 0) {
                    return;
                }
                long cid = bundle.getLong("commentid", 0);
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == 1) {
                        ActiListItem.ActCommentItem commentItem = (ActiListItem.ActCommentItem) item;
                        if (commentItem.cid == id) {
                            if (ErrorCode.isOK(msg.arg1)) {
                                logActivityEvent("Comment", null, makeExtInfo());
                                commentItem.cid = cid;
                                notifyDataChanged();
                            } else if (msg.arg1 == 1005
                                    || msg.arg1 == 3007) {
                                mItems.remove(i);
                            }
                            break;
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Clears the creating flag that addQuickLike set before any early return, so a new
                // like can be sent even when the reply belongs to another screen.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean from = bundle.getBoolean("from", false);
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                if (from || fromDynamic) {
                    return;
                }
                long id = bundle.getLong("lcommentid", 0);
                if (id == 0) {
                    return;
                }
                long cid = bundle.getLong("commentid", 0);
                if (mActiItem == null || mActiItem.likeList == null || mActiItem.likeList.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mActiItem.likeList.size(); i++) {
                    ActiListItem.QuickLikeItem likeItem = mActiItem.likeList.get(i);
                    // A like added locally carries its local id as kid. Success replaces it with
                    // the server id, and error 1005 removes the like again.
                    if (likeItem.kid == id) {
                        if (ErrorCode.isOK(msg.arg1)) {
                            likeItem.kid = cid;
                        } else if (msg.arg1 == 1005) {
                            mActiItem.likeList.remove(i);
                        }
                        notifyDataChanged();
                        break;
                    }
                }
            }
        });
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
            }
        });
        registerMessageReceiver("/acti/comment/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to the latest request is used; any other request id is dropped.
                // hasMore is assumed when the page holds at least the requested count: for a count
                // of 20, a page of 20 adds a load-more row and a page of 19 does not. A refresh
                // replaces the comment rows; a page requested by onMore is appended.
                if (requestId != 0 && requestId == mRequestId) {
                    setState(0, false, false, false);
                    boolean refresh = bundle.getBoolean("refresh", false);
                    if (ErrorCode.isOK(msg.arg1)) {
                        int count = bundle.getInt("count", 0);
                        CommentListRes res = (CommentListRes) msg.obj;
                        List<Comment> comments = res.getList();
                        boolean hasMore = false;
                        if (comments != null && comments.size() >= count) {
                            hasMore = true;
                        }
                        if (refresh) {
                            replaceComments(comments, hasMore);
                        } else {
                            appendComments(comments, hasMore);
                        }
                    } else {
                        // A failed page load still calls appendComments with nothing. That removes
                        // the trailing type 0 row and redraws without a load-more row.
                        if (!refresh) {
                            appendComments(null, false);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, message.arg1);
                }
            }
        });
        // Only local activities get this extra "/acti/new" handler, which swaps in the activity
        // object returned in the new-activity response.
        if (mActivity != null && ActivityMgr.isLocal(mActivity)) {
            registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    if (isMessageOK(message)) {
                        NewActivityRes newActivityRes = (NewActivityRes) message.obj;
                        mActivity = newActivityRes.getActi();
                    } else if (isMessageError(message)) {
                        CommonUI.showError(CommentActivity.this, message.arg1);
                    }
                }
            });
        }
    }

    @Override
    protected void onMore() {
        BTLog.d("CommentActivity", "scrollToSelectComment: mState====" + mState);
        // Loads the next page only in state 0. It starts after the id of the last cached comment,
        // or 0 when there is none, and sets state 3 once the request is sent. The
        // "/acti/comment/get" handler appends the reply.
        if (mState == 0) {
            long start = 0;
            List<Comment> comments = mActivity.getCommentList();
            if (comments != null && comments.size() > 0) {
                Long id = comments.get(comments.size() - 1).getId();
                if (id != null) {
                    start = id;
                }
            }
            BTLog.d("CommentActivity", "scrollToSelectComment: start====" + start);
            mRequestId = BTEngine.singleton().getActivityMgr().requestCommentList(mActivity, start, false);
            if (mRequestId != 0) {
                setState(3, false, false, false);
            }
        }
    }


    private ActiListItem.ActCommentItem createCommentItem(Comment comment) {
        ActiListItem.ActCommentItem commentItem = null;
        // Comments of type 1 become rows of item type 4, and all others rows of type 1. These two
        // types are the ones the row lookups and removals in this class search for.
        if (comment != null && comment.getType() != null && comment.getType() == 1) {
            commentItem = new ActiListItem.ActCommentItem(comment, 4, false, this);
        } else {
            commentItem = new ActiListItem.ActCommentItem(comment, 1, false, this);
        }
        return commentItem;

    }

    /**
     * Adds a page of comments after the existing rows. Comments with an empty owner name are left
     * out of both the screen and the cache. Each shown comment is also appended to the activity's
     * cached comment list, so onMore can continue from its last id. mCommentNum rises to the cache
     * size when that is larger.
     */
    private void appendComments(List<Comment> comments, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            // A trailing type 0 row is removed before the new page goes in, and mMoreItem is put
            // back at the end only when hasMore is set.
            if (mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == 0) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        }
        if (comments != null && comments.size() > 0) {
            List<Comment> cacheComments = mActivity.getCommentList();
            if (cacheComments == null) {
                cacheComments = new ArrayList<Comment>();
            }
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    if (TextUtils.isEmpty(comment.getOwnerName())) {
                        continue;
                    }
                    ActiListItem.ActCommentItem commentItem = createCommentItem(comment);
                    mItems.add(commentItem);
                    mCommentItems.add(commentItem);
                    cacheComments.add(comment);
                }
            }
            mActivity.setCommentList(cacheComments);
            if (cacheComments.size() > mCommentNum) {
                mCommentNum = cacheComments.size();
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        // The adapter is created with the first page and set on the list; later pages only notify
        // it.
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Replaces every comment row with the given list and keeps the header rows. The list also
     * becomes the activity's cached comment list, including any entries that are not shown. Only
     * the first shown comment gets first = true. An empty or null list resets mCommentNum to 0, a
     * longer list raises it, and a shorter one leaves it unchanged.
     */
    private void replaceComments(List<Comment> comments, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == 0) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        } else {
            mCommentItems.clear();
        }
        removeAllCommentItems(mItems);
        mActivity.setCommentList(comments);
        if (comments != null && comments.size() > 0) {
            boolean first = true;
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    if (TextUtils.isEmpty(comment.getOwnerName())) {
                        continue;
                    }
                    ActiListItem.ActCommentItem commentItem = createCommentItem(comment);
                    commentItem.first = first;
                    mItems.add(commentItem);
                    mCommentItems.add(commentItem);
                    first = false;
                }
            }
            if (comments.size() > mCommentNum) {
                mCommentNum = comments.size();
            }
        } else {
            mCommentNum = 0;
        }
        if (hasMore) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
        // When mNeedScrollToBottom is set, the list ends on its last row after the replacement.
        if (mNeedScrollToBottom) {
            if (mListView != null) {
                mListView.setSelection(mListView.getCount() - 1);
            }
        }
    }

    @Override
    public void addComment(long lId, long cid, String name) {
        if (mPause)
            return;
        if (mAddCommentHelper == null)
            return;
        EditText commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null)
            return;
        String content = commentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(CommentActivity.this, R.string.input_comment);
            return;
        }
        if (content.length() > 140) {
            CommonUI.showTipInfo(CommentActivity.this, R.string.str_comment_text_count_limit);
            return;
        }
        Map<String, String> parameters = new HashMap<String, String>(1);
        parameters.put("Type", "text comment");
        Flurry.logEvent("Add comment", parameters);
        mDataChanged = true;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(mActivity.getActid());
        // The reply target is stored as a JSON list holding the one cid, and the name likewise as
        // a one-element JSON list. A serialization failure leaves that field unset, and the
        // comment is still sent.
        if (cid > 0) {
            List<Long> replyToList = new ArrayList<Long>();
            replyToList.add(cid);
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            try {
                String gson = GsonUtil.createGson().toJson(replyToList, type);
                comment.setReplyto(gson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(name)) {
            List<String> replyToNameList = new ArrayList<String>();
            replyToNameList.add(name);
            Type type = new TypeToken<List<String>>() {
            }.getType();
            try {
                String gson = GsonUtil.createGson().toJson(replyToNameList, type);
                comment.setReplytoName(gson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String ownerName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().
                getUserMgr().getUID(), mBid, mActivity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(content);
        comment.setType(0);
        comment.setOwnerName(ownerName);
        long t;
        t = activityMgr.replyComment(mActivity, comment, mYear, mMonth, false, mIsModuleSkip, false);
        // A zero return means the engine did not take the comment. Nothing is added locally in
        // that case, but the input is still cleared below. When hasMore(mItems) is false, the new
        // comment is shown at once as a type 1 row and counted; otherwise onBTMore is called
        // instead.
        if (t != 0) {
            if (!hasMore(mItems)) {
                ActiListItem.ActCommentItem item = new ActiListItem.ActCommentItem(comment, 1, false, this);
                // The row is marked first only when no comment was counted before it.
                item.first = mCommentNum <= 0;
                item.ownerName = ownerName;
                item.owner = BTEngine.singleton().getUserMgr().getUID();
                item.createTime = new Date();
                item.replytoName = name;
                item.commentType = 0;
                if (mItems == null) {
                    mItems = new ArrayList<BaseItem>();
                }
                if (mCommentItems == null) {
                    mCommentItems = new ArrayList<BaseItem>();
                }
                mItems.add(item);
                mCommentItems.add(item);
                ++mCommentNum;
                updateList(true);
            } else {
                onBTMore();
            }
        }
        // Resets the input and every reply target in the helper, scrolls to the end and hides the
        // keyboard, expression panel and comment bar, so the next comment starts without a reply
        // target.
        commentEt.setText("");
        commentEt.setHint(R.string.input_comment);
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
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Map<String, String> parameters = new HashMap<String, String>(1);
        if (type == 1) {
            parameters.put("Type", "cute");
        } else if (type == 3) {
            parameters.put("Type", "embarrass");
        } else if (type == 2) {
            parameters.put("Type", "love");
        } else if (type == 4) {
            parameters.put("Type", "risus");
        }
        Flurry.logEvent("Add quick like", parameters);
        mDataChanged = true;
        QuickLike like = new QuickLike();
        like.setActid(mActId);
        like.setOwner(BTEngine.singleton().getUserMgr().getUID());
        String ownerName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().
                getUserMgr().getUID(), mBid, mActivity);
        like.setOwnerName(ownerName);
        like.setType(type);
        if (mActiItem != null) {
            List<ActiListItem.QuickLikeItem> likes = mActiItem.likeList;
            if (likes != null && like.getOwner() != null && like.getType() != null) {
                for (ActiListItem.QuickLikeItem likeItem : likes) {
                    if (likeItem != null && (likeItem.owner == like.getOwner()) &&
                            (likeItem.likeType == like.getType())) {
                        // the same like again removes it
                        like.setType(9999);
                        break;
                    }
                }
            }
        }
        logActivityEvent("Like", mLogTrackInfo, null);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Type", MsgUtils.getIAliAnalyticStrByType(type));
        AliAnalytics.logActivityV3(getPageName(),
                "Click", null, hashMap);
        // A nonzero return is the local like id, stored as kid until the add reply replaces it.
        // The user's first existing like is removed from the list, and the new one is added unless
        // its type is 9999. For example, switching from type 1 to type 2 replaces the like, while
        // sending type 1 twice leaves none.
        long t = activityMgr.addQuickLike(mActivity, like, 0, 0, false, false, false);
        if (t != 0) {
            ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(like);
            likeItem.kid = t;
            if (mActiItem != null) {
                if (mActiItem.likeList == null) {
                    mActiItem.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
                }
                for (int i = 0; i < mActiItem.likeList.size(); ++i) {
                    ActiListItem.QuickLikeItem itemTmp = mActiItem.likeList.get(i);
                    if (itemTmp != null && (itemTmp.owner == likeItem.owner)) {
                        mActiItem.likeList.remove(i);
                        break;
                    }
                }
                if (likeItem.likeType != 9999) {
                    mActiItem.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    @Override
    protected void toLargeView(long itemId) {
        if (mFromAlbum) {
            return;
        }
        if (mIsModuleSkip) {
            // Module-skip mode passes cached file names and JSON data from fileItemList to
            // BaseLargeViewActivity. Any missing value becomes an empty string, so both lists keep
            // one entry per file.
            List<FileItem> fileList = mActiItem.fileItemList;
            ArrayList<String> fileNameList = null;
            ArrayList<String> jsonList = null;
            if (fileList != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    FileItem itemTmp = fileList.get(i);
                    String name = "";
                    if (itemTmp != null && !TextUtils.isEmpty(itemTmp.cachedFile)) {
                        name = itemTmp.cachedFile;
                    }
                    String jsonDate = "";
                    if (itemTmp != null && !TextUtils.isEmpty(itemTmp.gsonData)) {
                        jsonDate = itemTmp.gsonData;
                    }
                    if (fileNameList == null) {
                        fileNameList = new ArrayList<String>();
                    }
                    fileNameList.add(name);
                    if (jsonList == null) {
                        jsonList = new ArrayList<String>();
                    }
                    jsonList.add(jsonDate);
                }
            }
            int index = 0;
            // Items without an item id get generated negative ids counting down from -100 (-100,
            // -101, ...) in the order of the filtered list's type 0 items. A tapped item without
            // its own id matches only if it carries the same generated value. Here index is the
            // position in the filtered list, counting the skipped non-type-0 entries too.
            long action = -100;
            List<ActivityItem> activityItems = Utils.filterItem(mActivity.getItemList());
            if (activityItems != null && !activityItems.isEmpty()) {
                for (int i = 0; i < activityItems.size(); i++) {
                    ActivityItem activityItem = activityItems.get(i);
                    if (activityItem != null) {
                        int type = 0;
                        if (activityItem.getType() != null) {
                            type = activityItem.getType();
                        }
                        if (type != 0) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    long tmpId;
                    if (activityItem.getItemid() != null) {
                        tmpId = activityItem.getItemid();
                    } else {
                        tmpId = action;
                        action = action - 1;
                    }
                    if (tmpId == itemId) {
                        index = i;
                    }
                }
            }
            Intent i = new Intent(this, BaseLargeViewActivity.class);
            i.putExtra("can_save", true);
            i.putStringArrayListExtra("gson_list", jsonList);
            i.putExtra("position", index);
            i.putStringArrayListExtra("filename", fileNameList);
            startActivity(i);
        } else {
            // Normal mode reloads the activity from the cache and passes the JSON of each type 0
            // item together with its real or generated id. Here index counts only entries added to
            // jsonList, so it points into that list. The viewer is started for result under
            // request code 40.
            List<FileItem> fileList = mActiItem.fileItemList;
            ArrayList<String> fileNameList = null;
            if (fileList != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    FileItem itemTmp = fileList.get(i);
                    String name = "";
                    if (itemTmp != null && !TextUtils.isEmpty(itemTmp.cachedFile)) {
                        name = itemTmp.cachedFile;
                    }
                    if (fileNameList == null) {
                        fileNameList = new ArrayList<String>();
                    }
                    fileNameList.add(name);
                }
            }
            Intent intent = new Intent(this, ShareLargeViewActivity.class);
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
            int index = 0;
            boolean canDelete = false;
            boolean canCollect = false;
            ArrayList<String> jsonList = new ArrayList<String>();
            ArrayList<Long> itemIdList = new ArrayList<Long>();
            if (activity != null) {
                // The viewer's delete and favorite options follow isAllowActivityDel and
                // isAllowActivityFavor for the reloaded activity. Both stay false when the
                // activity is not in the cache.
                canDelete = isAllowActivityDel(activity);
                canCollect = isAllowActivityFavor(activity);
                long action = -100;
                List<ActivityItem> activityItems = Utils.filterItem(activity.getItemList());
                if (activityItems != null && !activityItems.isEmpty()) {
                    for (int i = 0; i < activityItems.size(); i++) {
                        ActivityItem activityItem = activityItems.get(i);
                        if (activityItem != null) {
                            int type = 0;
                            if (activityItem.getType() != null) {
                                type = activityItem.getType();
                            }
                            if (type != 0) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        long tmpId;
                        if (activityItem.getItemid() != null) {
                            tmpId = activityItem.getItemid();
                        } else {
                            tmpId = action;
                            action = action - 1;
                        }
                        if (tmpId == itemId) {
                            index = jsonList.size();
                        }
                        jsonList.add(activityItem.getData());
                        itemIdList.add(tmpId);
                    }
                }
            }
            intent.putExtra("gson_list", jsonList);
            intent.putExtra("item_id_list", itemIdList);
            intent.putExtra("position", index);
            intent.putExtra("allow_delete", canDelete);
            intent.putExtra("allow_favor", canCollect);
            intent.putExtra("bid", mBid);
            intent.putExtra("actId", mActId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("frommsg", mFromMsg);
            if (fileNameList != null) {
                intent.putStringArrayListExtra("filename", fileNameList);
            }
            startActivityForResult(intent, 40);
        }
        logActivityEvent("View_Image", mLogTrackInfo, null);
    }

    @Override
    protected void playVideo() {
        if (mActiItem.actiType != 1) {
            return;
        }
        FileItem fileItem = null;
        if (mActiItem != null && mActiItem.fileItemList != null && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        logActivityEvent("Click_Video", mLogTrackInfo, null);
        playVideo(mActId, mBid, fileItem.local, fileItem.fileData, false, false, true);
    }

    @Override
    protected ActiListItem.ActCommentItem getActCommentItem(long actId, long cid) {
        if (mActiItem != null && mActiItem.commentList != null) {
            for (int i = 0; i < mActiItem.commentList.size(); i++) {
                ActiListItem.ActCommentItem commentItem = mActiItem.commentList.get(i);
                if (commentItem != null) {
                    if (commentItem.cid == cid) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getPageName() {
        if (mFromMsg) {
            return "Message_Activity_Detail";
        }
        return "Qbb_Activity_Detail";
    }

    /**
     * Sends each event with this screen's page name, so callers pass only the action, the track
     * info and any extra values.
     */
    private void logActivityEvent(String action, String logTrackInfo, HashMap<String, String> hashMap) {
        AliAnalytics.logActivityV3(getPageName(), action, logTrackInfo, hashMap);
    }

}
