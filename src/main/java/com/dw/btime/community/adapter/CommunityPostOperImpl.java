/*
 * Handles the clicks on a community post row, such as like, comment, follow, more, avatar, tags,
 * share link, content, images, video and article cards. Each click may log an analytics event,
 * send a request through the community manager, or open the matching screen. New screens start
 * from the fragment when one is given and from the activity otherwise, but intents, page names,
 * link handling and most dialogs go through the activity. The OnCommunityPostOperHelper lets the
 * host show the more dialog and look up a CommunityPostItem by id, which media and detail clicks
 * rely on.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.CommunityPostDao;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import java.util.ArrayList;

public class CommunityPostOperImpl implements CommunityPostArticleItemView.OnItemArticleClickListener, CommunityPostItemView.OnOperListener, CommunityPostVideoItemView.OnItemVideoClickListener {

    private BTUrlBaseActivity activity;
    private Fragment fragment;
    private Context context;
    private boolean isSelfPost;
    private long userId;
    private OnCommunityPostOperHelper operHelper;

    /**
     * The application context is kept for error tips. It is taken from the activity first, and
     * from the fragment only when no activity is given. isSelfPost compares the signed-in UID with
     * userId.
     */
    public CommunityPostOperImpl(BTUrlBaseActivity activity, Fragment fragment, long userId, OnCommunityPostOperHelper operHelper) {
        this.activity = activity;
        this.fragment = fragment;
        if (this.activity != null) {
            context = activity.getApplicationContext();
        } else if (this.fragment != null) {
            context = fragment.getContext().getApplicationContext();
        }
        this.userId = userId;
        this.isSelfPost = BTEngine.singleton().getUserMgr().getUID() == userId;
        this.operHelper = operHelper;
    }

    /**
     * Packs reason and status into the extra map and logs a community event under the activity's
     * page name.
     */
    private void logPostEvent(String Recomm_Reason, String Status, String ESName, String LogTrackInfo) {
        java.util.HashMap<String, String> logExt = AliAnalytics.getLogExtInfo(Recomm_Reason, Status, null, null, null, null, null, null);
        AliAnalytics.logCommunityV3(activity.getPageName(), ESName, LogTrackInfo, logExt);
    }

    @Override
    public void onLike(final long postId, final long postUid, final boolean like, String logTrackInfo) {
        if (MyApplication.mHandler != null) {
            logPostEvent(null, like ? "1" : "0", "Like", logTrackInfo);
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(postId, postUid, like);
                }
            }, 200);
        }
    }

    @Override
    public void onComment(long postId, boolean nextNewPage, String trace) {
        if (nextNewPage) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(activity, 1, postId);
            } else {
                Intent intent = new Intent(activity, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", postId);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }
            }
        } else {
            Intent oldIntent = new Intent(activity, CommunityTopicDetailActivity.class);
            oldIntent.putExtra("community_post_id", postId);
            oldIntent.putExtra("community_from_comment", true);
            if (fragment != null) {
                fragment.startActivity(oldIntent);
            } else {
                activity.startActivity(oldIntent);
            }
        }
    }

    @Override
    public void onMoreClick(long postId, long uid) {
        if (operHelper != null) {
            operHelper.showOperDlg(uid);
        }
    }

    @Override
    public void onFollow(long postId, long postUid, String logTrackInfo) {
        follow(postId, postUid, logTrackInfo);
    }

    @Override
    public void onAllTopicClick(long postId, String trace) {
        if (CommunityPostDao.Instance().queryLocalPost(postId) == null) {
            openTopicDetail(postId);
        } else {
            if (context != null) {
                CommonUI.showError(context, context.getString(R.string.str_act_share_dis_tip));
            }
        }
    }

    @Override
    public void onContentClick(long postId, String trace) {
        if (CommunityPostDao.Instance().queryLocalPost(postId) == null) {
            openTopicDetail(postId);
        } else {
            if (context != null) {
                CommonUI.showError(context, context.getString(R.string.str_act_share_dis_tip));
            }
        }
    }

    @Override
    public void onSingleClick(int pos, long postId) {
        openPostMedia(0, postId, pos);
    }

    @Override
    public void onThumbClick(int clickedIndex, long postId, int pos) {
        openPostMedia(clickedIndex, postId, pos);
    }

    @Override
    public void onAvatarClick(long avatarUserId) {
        Intent intent = MyCommunityActivity.buildIntent(activity, avatarUserId);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPostTagClick(String linkUrl, long tagId, String tagName) {
        if (TextUtils.isEmpty(linkUrl)) {
            Intent intent = PostTagHostActivity.buildIntent(activity, tagId, tagName);
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } else {
            activity.onQbb6Click(linkUrl);
        }
    }

    @Override
    public void onShareTagClick(String shareUrl) {
        if (!TextUtils.isEmpty(shareUrl)) {
            BTUrl btUrl = BTUrl.parser(shareUrl);
            if (btUrl != null) {
                activity.loadBTUrl(btUrl, null, 1, activity.getPageName());
            } else {
                Intent intent = new Intent(activity, Help.class);
                intent.putExtra("webview_url", shareUrl);
                intent.putExtra("webview_title_type", 1);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Looks the post up through the helper. A video post plays its first file only when localState
     * is 0, and otherwise shows the uploading tip. An image post opens the gallery at
     * clickedIndex, with six lists built from the same file list.
     */
    private void openPostMedia(int clickedIndex, long postId, int pos) {
        if (operHelper == null) return;
        CommunityPostItem postItem = operHelper.findPostItem(postId);
        if (postItem.isVideo) {
            if (postItem.localState == 0) {
                AliAnalytics.logCommunityV3(activity.getPageName(), "Click_Video", postItem.logTrackInfo);
                Flurry.logEventCommunityVideoPlay();
                FileItem fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                if (fileItem != null) {
                    BTVideoUtils.playVideo(activity, 0, 0, fileItem.local, fileItem.fileData, false, false, false, activity);
                }
            } else {
                CommonUI.showTipInfo(activity, R.string.uploading_to_wait);
            }
        } else {
            logPostEvent(null, null, "View_Image", postItem.logTrackInfo);
            toPhotoGallery(CommunityUtils.getFiles(postItem.fileItemList), clickedIndex, CommunityUtils.getGsonList(postItem.fileItemList),
                    CommunityUtils.getRadioFiles(postItem.fileItemList),CommunityUtils.getWidths(postItem.fileItemList),
                    CommunityUtils.getHeights(postItem.fileItemList), CommunityUtils.getFitType(postItem.fileItemList));
        }
    }

    /**
     * All six lists and the start index go into the intent through Utils.putIntentExtra.
     */
    protected void toPhotoGallery(ArrayList<String> files, int index, ArrayList<String> urls,
                                  ArrayList<String> audios, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(activity, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, urls, audios, widths, heights,fitTypes);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * If the helper has no item for the id, the detail page still opens, only without the click
     * log.
     */
    private void openTopicDetail(long topicId) {
        if (operHelper == null) return;
        CommunityPostItem item = operHelper.findPostItem(topicId);
        // posts still uploading cannot be opened yet
        if (item != null && item.localState != 0) {
            CommonUI.showTipInfo(activity, R.string.uploading_to_wait);
            return;
        }
        if (item != null) {
            logPostEvent(null, null, "Click", item.logTrackInfo);
        }
        Intent intent = new Intent(activity, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", topicId);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Logs with status "1", shows the waiting dialog, then requests the follow with true; nothing
     * in this class closes that dialog.
     */
    protected void follow(long postId, long postUid, String logTrackInfo) {
        logPostEvent(null, "1", "Follow", logTrackInfo);
        activity.showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(postUid, postId, true);
    }

    @Override
    public void onItemArticleClick(String aid, String logTrackInfo) {
        if (!TextUtils.isEmpty(aid)) {
            activity.onQbb6Click(aid);
            logPostEvent(null, null, "Click", logTrackInfo);
        }
    }

    @Override
    public void onItemVideoClick(FileItem fileItem, String logTrackInfo) {
        if (fileItem != null) {
            if (fileItem.fileData != null) {
                BTVideoUtils.playVideo(activity, 0, 0, fileItem.local, fileItem.fileData, false, false, false, activity);
            } else {
                BTVideoUtils.playVideo(activity, fileItem);
            }
            logPostEvent(null, null, "Click_Video", logTrackInfo);
        }

    }

    /**
     * Supplied by the host through the constructor. findPostItem may return null, which
     * openTopicDetail allows for.
     */
    public interface OnCommunityPostOperHelper {

        void showOperDlg(long uid);

        CommunityPostItem findPostItem(long postId);
    }
}
