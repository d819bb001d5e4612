/*
 * Base screen for community post lists and post details. It turns server item data into rows of
 * posts, questions and dividers, keeps them in the inherited mItems list shown through a
 * SinglePostAdapter, and patches those rows in place when like, collect, follow, delete and
 * comment results come back. User actions from post views become BTEngine community-manager
 * requests, often behind a waiting dialog, and the answers arrive on the message receivers
 * registered in onRegisterMessageReceiver, which update rows and show tips only while the screen
 * is not paused. Sharing starts when showOperDlg stores a post's cid and pid; the share bar then
 * calls share, which sizes the first image, builds text, image URL and thumbnail, and picks the
 * target by type. Scroll and resume events feed logVisibleItems, which sends view analytics as
 * rows appear, and many protected methods are empty hooks that act only when overridden.
 */
package com.dw.btime.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.community.adapter.SinglePostAdapter;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.view.CommunityCommentItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides showing rows, it serves as the SinglePostAdapter's get-more source and as the operation
 * listener of every CommunityPostItemView, so clicks inside post rows land in the on* methods
 * below.
 */
public class CommunityDetailBaseActivity extends BTUrlBaseActivity implements SinglePostAdapter.OnIsGetMore, CommunityPostItemView.OnOperListener {
    /**
     * Row view types stored in BaseItem.itemType. The list code relies on every row of TYPE_POST,
     * TYPE_BANNER_ARTICLE or TYPE_BANNER_VIDEO being a CommunityPostItem, and every TYPE_QUESTION
     * or TYPE_ANSWER row built here being an IdeaQuestionItem, because the scans below cast them
     * without checking.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_DIV = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_TITLE = 4;
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_QUESTION = 6;
    public static final int TYPE_ANSWER = 7;
    public static final int TYPE_UPLOAD_FAIL_TIP = 8;
    public static final int TYPE_POST_DETAIL_AD = 9;
    public static final int TYPE_BANNER_VIDEO = 10;
    public static final int TYPE_BANNER_ARTICLE = 11;

    /**
     * Compared with -1000 in updatePostList; when it equals that value, no load-more row is added
     * even for a full page.
     */
    protected long mStartId;
    protected long mPid;
    /**
     * Set by showOperDlg and read by getSharePost, so share always acts on the post whose
     * operation bar was opened last.
     */
    protected long mCurrentSharePid;
    protected long mCurrentShareCid;
    public int mMoreRequestId;
    /**
     * Set to true by onPause and to false by onCreate and onResume; every result receiver checks
     * it so tips and error toasts are not shown while the screen is in the background.
     */
    protected boolean mIsLiked;
    protected int mScreenHeight = 0;
    protected int mScreenWidth;
    protected View mParent;
    protected android.widget.ImageView mPopupBg;
    protected boolean mPause;
    /**
     * Height of one line of post text, got from the community manager in onCreate and copied into
     * each post row that updatePostList builds.
     */
    protected int mContentTvSingleHeight = 0;
    /**
     * User whose content this screen shows; isSelf(mUid) decides the adapter's own-user mode, and
     * reportPost files complaints against this id.
     */
    public long mUid;
    public SinglePostAdapter mSinglePostAdapter;
    protected List<MItemData> mItemDataList;
    /**
     * True when the screen is narrower than 800 pixels; computeDisplaySize then shrinks both
     * display sides by a further factor of 1.34.
     */
    private boolean isSmallScreen = false;
    public String mLogTrackInfo;

    /**
     * Both widths are filled in onCreate; wideThumbWidth is always twice thumbWidth and is the
     * longer side used for a single image.
     */
    private int thumbWidth;  //图片缩略图宽度
    private int wideThumbWidth;
    protected QbbShareBar mShareBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Weibo share handler set up here is released in onDestroy, so the two calls must stay
        // paired.
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mContentTvSingleHeight = BTEngine.singleton().getCommunityMgr().getContentTvSingleHeight(this);
        int communityPostImageViewPadding = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        int communityPostImageViewMargin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        if (mScreenWidth < 800) {
            isSmallScreen = true;
        }
        // A third of the screen width left after padding and margin on both sides. For example,
        // width 1080 with padding 15 and margin 15 gives (1080 - 30 - 30) / 3 = 340, and
        // wideThumbWidth becomes 680.
        thumbWidth = (mScreenWidth - communityPostImageViewPadding * 2 - communityPostImageViewMargin * 2) / 3;
        wideThumbWidth = thumbWidth * 2;
        mDestroy = false;
        mPause = false;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }

    /**
     * Must run before showShareBar, which does nothing while mShareBar is null; each share button
     * press goes through onShare to share(type).
     */
    protected void initShareBar() {
        mShareBar = new QbbShareBar(this, 2);
        mShareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShare(int type) {
                share(type);
            }

            @Override
            public void onShow() {

            }
        });
    }

    // Sizes the first image of a shared post; the aspect ratio is capped at 1.34
    private void computeDisplaySize(FileItem fileItem, boolean single) {
        // Without a single image, or without any file data, the item keeps a thumbWidth square.
        // Worked example with thumbWidth 340: a 1000x2000 image has ratio 2.0, which is capped to
        // 1.34, giving a height of 680 and a width of (int)(680 / 1.34) = 507. A 1000x800 image
        // has ratio 1.25, giving 680x544. If single is true but the gson fails to parse, width and
        // height stay at thumbWidth, so the ratio is 1 and the result is a 680x680 square.
        if (fileItem == null) {
            return;
        }
        int displayWidth = thumbWidth;
        int displayHeight = thumbWidth;
        // fileData is parsed lazily from gsonData and stored on the item, so later calls such as
        // getShareImageUrl and getShareThumbnail reuse it.
        if (single && (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData))) {
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            int width = thumbWidth;
            int height = thumbWidth;
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        if (localFileData.getHeight() != null) {
                            height = localFileData.getHeight();
                        }
                        if (localFileData.getWidth() != null) {
                            width = localFileData.getWidth();
                        }
                    }
                } else if (fileItem.fileData instanceof FileData) {
                    FileData fileData = (FileData) fileItem.fileData;
                    if (fileData.getHeight() != null) {
                        height = fileData.getHeight();
                    }
                    if (fileData.getWidth() != null) {
                        width = fileData.getWidth();
                    }
                }
            }
            if (width > 0 && height > 0) {
                if (height > width) {
                    float ratio = (float) height / width;
                    if (ratio > 1.34f || ratio == 0.0f) {
                        ratio = 1.34f;
                    }
                    displayHeight = wideThumbWidth;
                    displayWidth = (int) (wideThumbWidth / ratio);
                } else {
                    float ratio = (float) width / height;
                    if (ratio > 1.34f || ratio == 0.0f) {
                        ratio = 1.34f;
                    }
                    displayWidth = wideThumbWidth;
                    displayHeight = (int) (wideThumbWidth / ratio);
                }
            }
        }
        // The small-screen shrink applies to every path, including the square fallback; for
        // example, 440 becomes (int)(440 / 1.34) = 328.
        fileItem.displayHeight = isSmallScreen ? (int) (displayHeight / 1.34f) : displayHeight;
        fileItem.displayWidth = isSmallScreen ? (int) (displayWidth / 1.34f) : displayWidth;
    }

    protected Post getSharePost() {
        return BTEngine.singleton().getCommunityMgr().getPost(mCurrentShareCid, mCurrentSharePid);
    }

    /**
     * Sends a community analytics event for the current page, with code and info as the only extra
     * fields.
     */
    public void addLog(String code, String info, String action, String trackInfo) {
        String name = getPageName();
        AliAnalytics.logCommunityV3(name, action, trackInfo, AliAnalytics.getLogExtInfo(code, info, null, null, null, null, null, null));
    }

    /**
     * Does nothing if the post named by mCurrentShareCid and mCurrentSharePid is no longer held by
     * the community manager.
     */
    protected void share(int type) {
        Post post = getSharePost();
        if (null == post) {
            return;
        }
        long pid = 0;
        if (post.getId() != null) {
            pid = post.getId();
        }
        CommunityPostItem postItem = new CommunityPostItem(0, post, this);
        // The media-only form is used only when the bar was opened with visible set to false and
        // the post has a media banner; otherwise the regular item is kept.
        boolean isMediaOnly = true;
        if (shareBarVisible) {
            isMediaOnly = false;
        } else {
            if (null == postItem.mMediaBanner) {
                isMediaOnly = false;
            }
        }
        if (isMediaOnly) {
            postItem = new CommunityPostItem(0, post, false, this);
        }
        // The display size must be computed before the image URL and thumbnail are read below,
        // because both use displayWidth and displayHeight. Only a one-file post gets the large
        // single-image size.
        if (null != postItem.fileItemList) {
            if (postItem.fileItemList.size() == 1) {
                computeDisplaySize(postItem.fileItemList.get(0), true);
            } else if (postItem.fileItemList.size() > 1) {
                computeDisplaySize(postItem.fileItemList.get(0), false);
            }
        }
        addLog(getSnsTypeName(type), null, "Share", postItem.logTrackInfo);
        AgencySNS agencySNS = BTEngine.singleton().getAgencySNS();
        String text = getShareText(postItem);
        // Share text is capped at 140 characters by getShareText.
        String imgUrl = getShareImageUrl(postItem);
        String url = Utils.addTrackIdToURL(this, post.getShareUrl());

        boolean isVideo = false;
        Bitmap btnMapThumbnail = getShareThumbnail(postItem);
        // The default title comes from a resource; type 1 uses the post text itself, and type 4
        // puts a second resource string in front of the text.
        String sinaTitle = getResources().getString(R.string.str_community_msg_topic_share_title);
        if (type == 1) {
            sinaTitle = text;
        } else if (type == 4) {
            sinaTitle = getResources().getString(R.string.str_community_msg_topic_share_title1) + text;
        }
        // fileType is 0 with no image, 4 for a video and 2 for an image; it is passed only to the
        // IM share.
        int fileType = 0;
        if (TextUtils.isEmpty(imgUrl)) {
            fileType = 0;
        } else if (isFirstFileVideo(postItem)) {
            isVideo = true;
            fileType = 4;
        } else {
            isVideo = false;
            fileType = 2;
        }
        if (type == 0) {
            //微信
            if (isVideo) {
                agencySNS.sendCommunityVideoToWx(sinaTitle, text, url, 0, btnMapThumbnail, "community");
            } else {
                agencySNS.sendCommunityPostToWx(sinaTitle, text, url, 0, btnMapThumbnail, "community");
            }
        } else if (type == 1) {
            //微信朋友圈
            if (isVideo) {
                agencySNS.sendCommunityVideoToWx(sinaTitle, text, url, 1, btnMapThumbnail, "community");
            } else {
                agencySNS.sendCommunityPostToWx(sinaTitle, text, url, 1, btnMapThumbnail, "community");
            }
        } else if (type == 2) {
            //QQ
            String qqTitle = sinaTitle;
            String qqSummary = text;
            // This icon URL is used when the post has no image URL.
            String qqImgUrl = "https://static.example/icons/msg/group_avatar/msg_qq.png";
            if (!TextUtils.isEmpty(imgUrl)) {
                qqImgUrl = imgUrl;
            }
            agencySNS.shareToQQ(this, url, qqTitle, qqImgUrl,
                    qqSummary, false, null, "community");
        } else if (type == 3) {
            //qq空间
            String qqZoneImgUrl = "https://static.example/icons/msg/group_avatar/msg_qq.png";
            if (!TextUtils.isEmpty(imgUrl)) {
                qqZoneImgUrl = imgUrl;
            }
            ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(qqZoneImgUrl);
            agencySNS.shareToQzone(this, sinaTitle, url, text, imgList,
                    null, false, "community");
        } else if (type == 4) {
            //新浪
            agencySNS.sendCommunityTopicToSina(this, sinaTitle, text, url, btnMapThumbnail, "community");
            // After handing the post to Sina, any Sina state other than 2 starts authorisation; a
            // successful authorisation posts share(4) again on mHandler.
            if (Utils.getSinaState() != 2) {
                authFromSina(false, 0);
            }
        } else if (type == 10) {
            //IM分享
            String topicUrl = post.getInnerUrl();
            // Falls back to a generated post-detail URL built from pid when the post has no inner
            // URL.
            topicUrl = TextUtils.isEmpty(topicUrl) ? Utils.generateCommunityPostDetailQbb6Url(pid) : topicUrl;
            BTShareUtils.shareToIM(this, getResources().getString(R.string.str_im_share_topic_title),
                    getFirstFileUrl(postItem), text, topicUrl, 3, fileType, null, "community");
        }
    }

    @Override
    public void authFromSina(boolean isShowDlg, int type) {
        BTEngine.singleton().getAgencySNS().authFromSina(this, isShowDlg, type, new AgencySNS.OnSinaAuthListener() {
                    @Override
                    public void onAuth(int result, String uid, String accessToken, String expires_in) {
                        if (result == 0) {
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        share(4);
                                    }
                                });
                            }
                        }
                    }
                }
        );
    }

    /**
     * Uses the first file only: its url if one is set, otherwise a fit-in image URL for its
     * current display size. Only FileData instances produce a URL, and a failure to build it is
     * printed and yields null.
     */
    private String getShareImageUrl(CommunityPostItem postItem) {
        String imgUrl = null;
        if (postItem == null) {
            return null;
        }
        if (null != postItem.fileItemList && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (null != fileItem) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imgUrl = fileItem.url;
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (null != fileItem.fileData && fileItem.fileData instanceof FileData) {
                        try {
                            String[] strings = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                            if (strings != null) {
                                imgUrl = strings[0];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return imgUrl;
    }

    /**
     * Decides between the video and post sending paths in share; posts with no files count as not
     * video.
     */
    private boolean isFirstFileVideo(CommunityPostItem postItem) {
        if (postItem == null) {
            return false;
        }
        if (null != postItem.fileItemList && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (null != fileItem) {
                return fileItem.isVideo;
            }
        }
        return false;
    }

    /**
     * Returns the first file's url or, when that is empty, its raw gson string, for the IM share.
     */
    private String getFirstFileUrl(CommunityPostItem postItem) {
        String url = null;
        if (postItem == null) {
            return null;
        }
        if (null != postItem.fileItemList && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (null != fileItem) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    url = fileItem.url;
                } else {
                    url = fileItem.gsonData;
                }
            }
        }
        return url;
    }

    /**
     * Reads the first file's display size, so computeDisplaySize must have run first. The cached
     * file is the starting path. A URL-only file maps to a .jpg in the community cache, named by
     * the MD5 of id plus url or by the id when MD5 fails. Otherwise a local file gives its
     * existing path and a remote one gives a fit-in URL. The bitmap is then looked up through
     * BTImageLoader at that size.
     */
    private Bitmap getShareThumbnail(CommunityPostItem postItem) {
        String imgUrl = null;
        int width = 0;
        int height = 0;
        if (postItem == null) {
            return null;
        }
        if (null != postItem.fileItemList && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (null != fileItem) {
                width = fileItem.displayWidth;
                height = fileItem.displayHeight;
                imgUrl = fileItem.cachedFile;
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    String name = null;
                    try {
                        MD5Digest md5Dig = new MD5Digest();
                        name = md5Dig.md5crypt(fileItem.id + fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(name)) {
                        imgUrl = Config.getCommunityCachePath() + File.separator + fileItem.id + ".jpg";
                    } else {
                        imgUrl = Config.getCommunityCachePath() + File.separator + name + ".jpg";
                    }
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }

                    if (null != fileItem.fileData) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                                imgUrl = localFileData.getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] strings = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                                if (strings != null) {
                                    imgUrl = strings[0];
                                }
                            }
                        }
                    }
                }
            }
        }
        return BTImageLoader.getCacheBitmap(SimpleImageLoader.with(this), imgUrl, width, height, 0.0f, 2);
    }

    /**
     * Joins the non-empty content strings with no separator and keeps the first 140 characters.
     * For example, "abc", null and "de" give "abcde".
     */
    private String getShareText(CommunityPostItem postItem) {
        if (postItem == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (null != postItem.contents) {
            for (String str: postItem.contents) {
                if (!TextUtils.isEmpty(str)) {
                    sb.append(str);
                }
            }
        }
        if (sb.length() > 140) {
            return sb.substring(0, 140);
        } else {
            return sb.toString();
        }
    }

    protected void showShareBar() {
        // Opening an already visible bar is skipped, so repeated taps do not reshow it.
        if (null != mShareBar && !mShareBar.isShareBarShow()) {
            mShareBar.showShareBar();
        }
    }

    /**
     * Defaults to true, which makes share use the regular post item unless a caller passes false.
     */
    private boolean shareBarVisible = true;
    protected void showShareBar(boolean visible) {
        shareBarVisible = visible;
        if (null != mShareBar && !mShareBar.isShareBarShow()) {
            mShareBar.showShareBar();
        }
    }

    /**
     * Logs at once, but sends the request 200 ms later on mHandler, using mPid as the post id;
     * with no handler, neither the log nor the request happens.
     */
    protected void requestCommentLike(final long commentId, final boolean isLike, String trackInfo) {
        if (mHandler != null) {
            addLog(null, isLike ? "1" : "0", "Like", trackInfo);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestCommentLike(commentId, mPid, isLike);
                }
            }, 200);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    /**
     * Appends a further page to the current rows instead of rebuilding them. It first removes the
     * last load-more row, scanning from the end and stopping at the first one found. Types 1, 7
     * and 8 become post, question and answer rows, each followed by a divider. Entries of other
     * types, or with empty or unparsable data, are skipped.
     */
    protected void onMorePostList(List<MItemData> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == TYPE_MORE) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        if (list != null) {
            Post post = null;
            CommunityPostItem postItem;
            Gson gson = GsonUtil.createGson();
            Question question = null;
            IdeaQuestionItem questionItem;
            for (int i = 0; i < list.size(); i++) {
                MItemData itemData = list.get(i);
                if (itemData != null) {
                    Integer type = itemData.getType();
                    if (type != null) {
                        if (type == 1) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                post = null;
                                try {
                                    post = gson.fromJson(itemData.getData(), Post.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (post != null) {
                                    postItem = new CommunityPostItem(TYPE_POST, post, this);
                                    mItems.add(postItem);
                                    BaseItem divItem = new BaseItem(TYPE_DIV);
                                    mItems.add(divItem);
                                }
                            }
                        } else if (type == 7
                                || type == 8) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                question = null;
                                try {
                                    question = gson.fromJson(itemData.getData(), Question.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (question != null) {
                                    long qid = -1;
                                    if (question.getQid() != null) {
                                        qid = question.getQid();
                                    }
                                    // A question is written to the idea cache only when it has a
                                    // positive qid and is not cached yet, so cached copies are not
                                    // overwritten.
                                    if (qid > 0) {
                                        Question qd = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
                                        if (qd == null) {
                                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question);
                                        }
                                    }
                                    if (type == 7) {
                                        questionItem = new IdeaQuestionItem(TYPE_QUESTION, question, true);
                                    } else {
                                        questionItem = new IdeaQuestionItem(TYPE_ANSWER, question, true);
                                    }
                                    mItems.add(questionItem);
                                    BaseItem divItem = new BaseItem(TYPE_DIV);
                                    mItems.add(divItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The load-more row goes last, so the next page can find and remove it again.
        if (hasMore) {
            mItems.add(new BaseItem(TYPE_MORE));
        }
        // Pending file loads are stopped before the rows are handed to the adapter. The adapter is
        // created and attached on the first call only, and later calls just swap the rows and
        // notify.
        this.stopFileLoad();
        if (mSinglePostAdapter == null) {
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds all rows from a fresh first page while reusing existing row objects. A post row
     * with the same pid, or a question or answer row with the same qid and type, is updated in
     * place and taken out of the old mItems, so it cannot match twice. The new list replaces
     * mItems before the checkEmpty and checkUploadStatus hooks run, so they see the new rows.
     */
    protected void updatePostList(List<MItemData> list) {
        List<BaseItem> items = new ArrayList<>();
        addListTop(items);
        if (list != null) {
            boolean hasMore = true;
            // Pages hold up to 20 entries, so a shorter page means the end was reached. For
            // example, 12 entries give no load-more row, and 20 entries give one unless mStartId
            // is -1000.
            if (list.size() < 20 || mStartId == -1000) {
                hasMore = false;
            }
            Post post = null;
            CommunityPostItem postItem;
            Gson gson = GsonUtil.createGson();
            long pid = -1;
            long qid = -1;
            IdeaQuestionItem questionItem;
            Question question = null;
            for (int i = 0; i < list.size(); i++) {
                MItemData itemData = list.get(i);
                if (itemData != null) {
                    Integer type = itemData.getType();
                    if (type != null) {
                        if (type == 1) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                post = null;
                                try {
                                    post = gson.fromJson(itemData.getData(), Post.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (post != null) {
                                    if (post.getId() != null) {
                                        pid = post.getId();
                                    }
                                    postItem = null;
                                    if (mItems != null) {
                                        for (int j = 0; j < mItems.size(); j++) {
                                            BaseItem baseItem = mItems.get(j);
                                            if (baseItem != null) {
                                                if (baseItem.itemType == TYPE_POST) {
                                                    postItem = (CommunityPostItem) baseItem;
                                                    if (postItem.pid == pid) {
                                                        postItem.update(post, this);
                                                        mItems.remove(j);
                                                        break;
                                                    } else {
                                                        postItem = null;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (postItem == null) {
                                        postItem = new CommunityPostItem(TYPE_POST, post, this);
                                    }
                                    // Reused rows get the single-line height again, as new rows
                                    // do.
                                    postItem.singleLineHeight = mContentTvSingleHeight;
                                    items.add(postItem);
                                    BaseItem divItem = new BaseItem(TYPE_DIV);
                                    items.add(divItem);
                                }
                            }
                        } else if (type == 7
                                || type == 8) {
                            if (!TextUtils.isEmpty(itemData.getData())) {
                                question = null;
                                try {
                                    question = gson.fromJson(itemData.getData(), Question.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (question != null) {
                                    if (question.getQid() != null) {
                                        qid = question.getQid();
                                    }
                                    if (qid > 0) {
                                        Question qd = BTEngine.singleton().getIdeaMgr().getQuestion(qid);
                                        if (qd == null) {
                                            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question);
                                        }
                                    }
                                    // questionItem is cleared at the end of every iteration that
                                    // does not match; the break skips that reset, so after the
                                    // loop it holds a matched row or null.
                                    questionItem = null;
                                    if (mItems != null) {
                                        for (int j = 0; j < mItems.size(); j++) {
                                            BaseItem bi = mItems.get(j);
                                            if (bi != null) {
                                                if (type == 7) {
                                                    if (bi.itemType == TYPE_QUESTION) {
                                                        questionItem = (IdeaQuestionItem) bi;
                                                        if (questionItem.qid == qid) {
                                                            questionItem.update(question);
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    if (bi.itemType == TYPE_ANSWER) {
                                                        questionItem = (IdeaQuestionItem) bi;
                                                        if (questionItem.qid == qid) {
                                                            questionItem.update(question);
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            questionItem = null;
                                        }
                                    }
                                    if (questionItem == null) {
                                        if (type == 7) {
                                            questionItem = new IdeaQuestionItem(TYPE_QUESTION, question, true);
                                        } else {
                                            questionItem = new IdeaQuestionItem(TYPE_ANSWER, question, true);
                                        }
                                    }
                                    items.add(questionItem);
                                    BaseItem divItem = new BaseItem(TYPE_DIV);
                                    items.add(divItem);
                                }
                            }
                        }
                    }
                }
            }
            if (hasMore) {
                items.add(new BaseItem(TYPE_MORE));
            }
        }
        // Order of the final list: rows from addListTop, then the page rows and load-more row,
        // then whatever addLocalTopic adds, with one divider inserted at index 0 in front of them
        // all.
        addLocalTopic(items);
        mItems = items;
        BaseItem divItem = new BaseItem(TYPE_DIV);
        items.add(0, divItem);
        checkEmpty();
        checkUploadStatus();
        if (mSinglePostAdapter == null) {
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty in this class; overriding it lets extra rows be placed ahead of the page rows in
     * updatePostList.
     */
    protected void addListTop(List<BaseItem> items) {

    }

    /**
     * Empty here; called in updatePostList after the page rows and the load-more row are added.
     */
    protected void addLocalTopic(List<BaseItem> items) {

    }

    /**
     * Empty here; called after rows are rebuilt or a post is deleted, when mItems already holds
     * the current rows.
     */
    protected void checkEmpty() {

    }

    /**
     * Empty here; called in updatePostList after mItems is replaced.
     */
    protected void checkUploadStatus() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // Setting needViewLog makes the next logVisibleItems log every visible row again, so each
        // return to the screen records views for what is on it.
        if (mListView != null) {
            needViewLog = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    /**
     * Asks for confirmation first. Confirming shows a waiting dialog that the
     * "/community/post/delete" receiver hides when the result arrives.
     */
    protected void delete(final long pid, final long cid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_topic, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getCommunityMgr().requestDeletePost(pid, cid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The complaint targets mUid, with the current user as reporter and source 21, and its result
     * is handled by the "/audit/complain/add" receiver.
     */
    protected void reportPost(final long pid) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_topic, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", mLogTrackInfo);
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(mUid);
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        complain.setReporter(uid);
                        complain.setSource(21);
                        BTEngine.singleton().getCommunityMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // The listener is cleared before unInit so the bar cannot call back into a destroyed
        // activity.
        if (null != mShareBar) {
            mShareBar.setOnShareBarListener(null);
            mShareBar.unInit();
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Compares against the logged-in user's id from the user manager.
     */
    public static boolean isSelf(long uid) {
        long id = BTEngine.singleton().getUserMgr().getUID();
        return (uid == id);
    }

    /**
     * Logs the info as "1" for follow and "0" for unfollow; both show a waiting dialog that the
     * "/community/user/follow" receiver hides.
     */
    protected void follow(final long pid, final long uid, String trackInfo) {
        addLog(null, "1", "Follow", trackInfo);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(uid, pid, true);
    }

    public void unfollow(final long pid, final long uid, String trackInfo) {
        addLog(null, "0", "Follow", trackInfo);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(uid, pid, false);
    }

    /**
     * The waiting dialog shown here is hidden by the "/community/post/collect" receiver.
     */
    protected void collect(final long pid, final long uid) {
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(pid, uid, true);
    }

    protected void uncollect(final long pid, final long uid) {
        hideBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(pid, uid, false);
    }

    /**
     * The click is logged only when the post is among the current rows, but the detail screen
     * opens either way.
     */
    public void toPostDetail(final long pid) {
        CommunityPostItem communityPostItem = getPostItem(pid);
        if (null != communityPostItem) {
            addLog(null, null, "Click", communityPostItem.logTrackInfo);
        }
        Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        startActivity(intent);
    }

    /**
     * Opens the compose screen in reply mode for the current post mPid; commentId, replyId and
     * replyUid identify what is being answered.
     */
    protected void toComment(String replyText, long commentId, long replyId, long replyUid, boolean isCallMe) {
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyText);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_post_id", mPid);
        intent.putExtra("community_need_reply_add", isCallMe);
        intent.putExtra("uid", replyUid);
        startActivity(intent);
    }

    protected void toOwn(long uid) {
        toOwn(uid, false);
    }

    /**
     * A uid of 0 is treated as no user, and nothing opens.
     */
    protected void toOwn(long uid, boolean showRemindDialog) {
        if (uid == 0) {
            return;
        }
        Intent intent = MyCommunityActivity.buildIntent(this, uid, showRemindDialog);
        startActivity(intent);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // On success, the row is updated first, then the onUserCollect and deleteByUnCollect hooks
        // run, and the tip is shown only if the screen is not paused. With a null bundle, nothing
        // but hiding the dialog happens.
        registerMessageReceiver("/community/post/collect",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            long pid = 0;
                            boolean isCollect = false;
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                pid = bundle.getLong("community_post_id", 0);
                                isCollect = bundle.getBoolean("community_post_collect", false);
                                updatePostAfterCollect(pid, isCollect);
                                onUserCollect(isCollect);
                                deleteByUnCollect(pid);
                                // Every receiver here splits errors the same way: network errors
                                // are shown by code, and other errors by the message text from
                                // getErrorInfo.
                                if (!mPause) {
                                    if (isCollect) {
                                        CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_collect_success);
                                    } else {
                                        CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_uncollect_success);
                                    }
                                }
                            }
                        } else {
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });

        registerMessageReceiver("/community/user/follow",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            // Results without need_refresh only hide the dialog. Otherwise the
                            // relation comes from the UserRelationRes in msg.obj and defaults to
                            // 0.
                            if (bundle.getBoolean("need_refresh", false)) {
                                long uid = 0;
                                int relation = 0;
                                UserRelationRes userRelationRes = (UserRelationRes) msg.obj;
                                if (userRelationRes != null && userRelationRes.getRelation() != null) {
                                    relation = userRelationRes.getRelation();
                                }
                                uid = bundle.getLong("uid", 0);
                                onUserFollow(relation, uid);
                                updatePostAfterFollow(uid, relation);
                                if (!mPause) {
                                    // Relations 1 and 2 both count as following for the tip; any
                                    // other value shows the unfollow tip.
                                    if (relation == 1
                                            || relation == 2) {
                                        CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_follow_success);
                                    } else {
                                        CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_detail_unfollow_success);
                                    }
                                }
                            }
                        } else {
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });


        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    if (!mPause) {
                        CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(CommunityDetailBaseActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/community/post/delete",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        // The post id is read before the status check, but it is used only on
                        // success.
                        long pid = 0;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            pid = bundle.getLong("community_post_id", 0);
                        }
                        if (isMessageOK(msg)) {
                            if (!mPause) {
                                CommonUI.showTipInfo(CommunityDetailBaseActivity.this,
                                        R.string.str_community_delete_success);
                            }
                            // Both checks scan mItems, so they must run before updateAfterDelete
                            // removes the row, or the hooks would never fire.
                            if (isPostCollected(pid)) {
                                onUserCollect(false);
                            }
                            if (containPid(pid)) {
                                onUserDelete();
                            }
                            updateAfterDelete(pid);
                        } else {
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });

        registerMessageReceiver("/community/post/like",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        long pid = 0;
                        boolean isLiked = false;
                        boolean changed = false;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            pid = bundle.getLong("community_post_id", 0);
                            isLiked = bundle.getBoolean("community_post_like", false);
                        }
                        // On failure, the flag from the request is inverted to undo the optimistic
                        // state, and changed stays false, so likeNum is left alone.
                        if (isMessageOK(msg)) {
                            changed = true;
                        } else {
                            isLiked = !isLiked;
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(CommunityDetailBaseActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                        updatePostAfterLike(pid, isLiked, changed);
                    }
                });
    }

    /**
     * True only when a post or banner row with this pid is marked collected; no match gives false.
     */
    private boolean isPostCollected(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.pid == pid) {
                            if (postItem.isCollected) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches post and banner rows only; question, answer and other rows are never checked.
     */
    protected boolean containPid(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.pid == pid) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Updates every post or banner row by this author, since there is no break. It sets the new
     * relation on the row's user item and clears isRefresh. Other rows go to
     * updateRecommendUserHorizontal only while nothing has changed yet, and the adapter is
     * notified once at the end if anything changed.
     */
    protected void updatePostAfterFollow(long uid, int relation) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if ((baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO)) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.uid == uid) {
                            if (postItem.userItem != null) {
                                postItem.isRefresh = false;
                                postItem.userItem.relation = relation;
                            }
                            changed = true;
                        }
                    } else {
                        if (!changed) {
                            changed = updateRecommendUserHorizontal(baseItem, uid, relation);
                        }
                    }
                }
            }
        }
        if (changed) {
            if (mSinglePostAdapter != null) {
                mSinglePostAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false here, so recommended-user rows are left unchanged unless this is overridden.
     */
    protected boolean updateRecommendUserHorizontal(BaseItem baseItem, long uid, int relation) {
        return false;
    }

    /**
     * Empty here; called from updateAfterDelete with the deleted post id.
     */
    protected void deleteTopic(long id) {

    }

    /**
     * Removes the first post or banner row whose pid matches. It then runs checkEmpty and
     * deleteTopic whether or not a row was found, and notifies the adapter only on a change.
     */
    protected void updateAfterDelete(long pid) {
        boolean changed = false;
        if (mItems != null) {
            int pidIndex = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem1 = mItems.get(i);
                if (baseItem1 != null) {
                    if (baseItem1.itemType == TYPE_POST
                            || baseItem1.itemType == TYPE_BANNER_ARTICLE
                            || baseItem1.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem1;
                        if (postItem.pid == pid) {
                            mItems.remove(i);
                            changed = true;
                            pidIndex = i;
                            break;
                        }
                    }
                }
            }
            // The divider that followed the removed post now sits at its index
            if (changed) {
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem divItem = mItems.get(j);
                    if (divItem != null) {
                        if (divItem.itemType == TYPE_DIV) {
                            if (pidIndex == j) {
                                mItems.remove(j);
                                changed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        checkEmpty();
        deleteTopic(pid);
        if (changed) {
            if (mSinglePostAdapter != null) {
                mSinglePostAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty here; called by the collect receiver after every successful collect or uncollect.
     */
    protected void deleteByUnCollect(long pid) {

    }

    /**
     * Stops at the first matching row, so only one row per pid gets the new collect flag.
     */
    protected void updatePostAfterCollect(long pid, boolean isCollect) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.pid == pid) {
                            postItem.isCollected = isCollect;
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (changed) {
            if (mSinglePostAdapter != null) {
                mSinglePostAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With comment true, commentNum goes up by one. Otherwise commentNum goes down by one and
     * replyNum by del, each clamped at 0. For example, commentNum 1, replyNum 3 and del 5 give 0
     * and 0. Every matching row is updated, and the adapter is notified even when none matched.
     */
    public void updateCommentNum(long pid, int del, boolean comment) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.pid == pid) {
                            if (comment) {
                                postItem.commentNum++;
                            } else {
                                postItem.commentNum--;
                                if (postItem.commentNum < 0) {
                                    postItem.commentNum = 0;
                                }
                                postItem.replyNum -= del;
                                if (postItem.replyNum < 0) {
                                    postItem.replyNum = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (mSinglePostAdapter != null) {
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes replyNum by one on every matching row, never below 0, and always notifies the
     * adapter.
     */
    public void updateReplyNum(long pid, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        CommunityPostItem postItem = (CommunityPostItem) baseItem;
                        if (postItem.pid == pid) {
                            if (add) {
                                postItem.replyNum += 1;
                            } else {
                                postItem.replyNum -= 1;
                                if (postItem.replyNum < 0) {
                                    postItem.replyNum = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (mSinglePostAdapter != null) {
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first matching row is changed, and the adapter is notified only then. zaning is
     * cleared whether or not the request succeeded.
     */
    protected void updatePostAfterLike(long pid, boolean isLiked, boolean changed) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == TYPE_POST
                        || baseItem.itemType == TYPE_BANNER_ARTICLE
                        || baseItem.itemType == TYPE_BANNER_VIDEO) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        postItem.isLiked = isLiked;
                        postItem.zaning = false;
                        if (changed) {
                            if (isLiked) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        if (mSinglePostAdapter != null) {
                            mSinglePostAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The index steps back after each removal so the row that shifted into place is also checked.
     * For example, [DIV, DIV, POST] with TYPE_DIV becomes [POST].
     */
    protected void deleteItemByType(int type) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == type) {
                    mItems.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * True also for a null or empty list; any row that is neither a title nor a divider makes it
     * false.
     */
    protected boolean isOnlyTitleDivItem() {
        boolean isOnly = true;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType != TYPE_TITLE && baseItem.itemType != TYPE_DIV) {
                    isOnly = false;
                }
            }
        }
        return isOnly;
    }

    protected void toPhotoGallery(ArrayList<String> files, int pos, ArrayList<String> gsonDatas, ArrayList<String> remarks,
                                  ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitMethods) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, pos, gsonDatas, remarks, widths, heights, fitMethods);
        startActivity(intent);
    }

    /**
     * Returns the first post or banner row with this pid, or null.
     */
    protected CommunityPostItem getPostItem(long pid) {
        CommunityPostItem communityPostItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_POST
                            || baseItem.itemType == TYPE_BANNER_ARTICLE
                            || baseItem.itemType == TYPE_BANNER_VIDEO) {
                        communityPostItem = (CommunityPostItem) baseItem;
                        if (communityPostItem.pid == pid) {
                            return communityPostItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only TYPE_POST is handled, and only the first row with the pid. A video plays its video file
     * only when localState is 0, and any other state shows an uploading tip. Images open the
     * gallery at pos, with parallel lists built from the row's files.
     */
    protected void toPhotoGallery(final int pos, final long pid, int type) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == type) {
                if (type == TYPE_POST) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (pid == postItem.pid) {
                        if (postItem.isVideo) {
                            if (postItem.localState == 0) {
                                AliAnalytics.logCommunityV3(getPageName(), "Click_Video", postItem.logTrackInfo);
                                Flurry.logEventCommunityVideoPlay();
                                FileItem videoFileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                                if (videoFileItem != null) {
                                    playVideo(0, 0, videoFileItem.local, videoFileItem.fileData,
                                            false, false, false);
                                }
                            } else {
                                CommonUI.showTipInfo(CommunityDetailBaseActivity.this, R.string.uploading_to_wait);
                            }
                        } else {
                            addLog(null, null, "View_Image", postItem.logTrackInfo);
                            ArrayList<String> files = CommunityUtils.getFiles(postItem.fileItemList);
                            ArrayList<String> gsonList = CommunityUtils.getGsonList(postItem.fileItemList);
                            ArrayList<String> remarks = CommunityUtils.getRadioFiles(postItem.fileItemList);
                            ArrayList<Integer> widths = CommunityUtils.getWidths(postItem.fileItemList);
                            ArrayList<Integer> heights = CommunityUtils.getHeights(postItem.fileItemList);
                            ArrayList<Integer> fitMethods = CommunityUtils.getFitType(postItem.fileItemList);
                            toPhotoGallery(files, pos, gsonList, remarks, widths, heights, fitMethods);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the post as the share target, then opens the bar; share later reads these ids through
     * getSharePost.
     */
    public void showOperDlg(long pid, CommunityPostItem postItem) {
        if (null == postItem) {
            return;
        }
        long cid = postItem.cid;
        mCurrentShareCid = cid;
        mCurrentSharePid = pid;
        showShareBar();
    }

    /**
     * Same as the two-argument form, but it also sets shareBarVisible, which decides whether share
     * uses the media-only post item.
     */
    public void showOperDlg(long pid, CommunityPostItem postItem, boolean visible) {
        if (null == postItem) {
            return;
        }
        shareBarVisible = visible;
        long cid = postItem.cid;
        mCurrentShareCid = cid;
        mCurrentSharePid = pid;
        showShareBar();
    }

    /**
     * Empty here; the follow receiver calls it before the rows are updated.
     */
    protected void onUserFollow (int relationShip, long uid) {

    }

    /**
     * Empty here; called after collect results, and with false when a collected post is deleted.
     */
    public void onUserCollect(boolean collect) {

    }

    /**
     * Empty here; called when a deleted post was among the current rows.
     */
    protected void onUserDelete() {

    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    @Override
    public void onLike(final long cid, long pid, boolean isLiked, String trackInfo) {
        if (mHandler != null) {
            addLog(null,  isLiked ? "1" : "0", "Like", trackInfo);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(cid, pid, isLiked);
                }
            }, 200);
        }
    }

    @Override
    public void onComment(long pid, boolean isFromComment, String trackInfo) {
        // Commenting from a row needs a user name; without one, the fix-name dialog opens instead
        // of the compose screen. Other callers go to the post detail screen with the comment flag
        // set.
        if (isFromComment) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(this, 1, pid);
            } else {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    @Override
    public void onMoreClick(long cid, long pid) {
        CommunityPostItem postItem = getPostItem(pid);
        showOperDlg(pid, postItem);
    }

    @Override
    public void onFollow(long uid, long pid, String trackInfo) {
        follow(uid, pid, trackInfo);
    }

    @Override
    public void onAllTopicClick(long pid, String trackInfo) {
        toPostDetail(pid);
    }

    @Override
    public void onContentClick(long pid, String trackInfo) {
        toPostDetail(pid);
    }

    @Override
    public void onSingleClick(int type, long pid) {
        toPhotoGallery(0, pid, type);
    }

    @Override
    public void onThumbClick(int type, long pid, int index) {
        toPhotoGallery(index, pid, type);
    }

    @Override
    public void onAvatarClick(long zid) {
        Intent intent = MyCommunityActivity.buildIntent(this, zid);
        startActivity(intent);
    }

    @Override
    public void onPostTagClick(String url, long tagId, String trackInfo) {
        if (TextUtils.isEmpty(url)) {
            Intent intent = PostTagHostActivity.buildIntent(this, tagId, trackInfo);
            startActivity(intent);
        } else {
            onQbb6Click(url);
        }
    }

    @Override
    public void onShareTagClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (null != btUrl) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent webIntent = new Intent(this, Help.class);
                webIntent.putExtra("webview_url", url);
                webIntent.putExtra("webview_title_type", 1);
                startActivity(webIntent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 142 triggers refreshOwn.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 142:
                refreshOwn();
                break;
        }
    }

    /**
     * Empty here; runs after request 142 returns RESULT_OK.
     */
    protected void refreshOwn() {

    }


    @Override
    public boolean isGetMore() {
        return mIsGetMore;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Scroll state for view logging: needViewLog asks for a full pass over the visible rows, and
     * the last-first, last-end and last-top values let later scroll events find the single row
     * that has just come into view.
     */
    private boolean needViewLog = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;

    /**
     * In a full pass, positions below the header count log the banner and the others map to mItems
     * index position minus headers. Otherwise the direction is worked out: with the same first
     * row, a larger top offset means scrolling up; a smaller first row also means up. Going up
     * logs the new top row; going down logs the new bottom row. For example, with 1 header, first
     * 3 and count 5, the bottom row is mItems index 3 + 5 - 1 - 1 = 6.
     */
    private void logVisibleItems(AbsListView view, int firstVisibleItem, final int visibleCount) {
        if (visibleCount <= 0) return;
        if (needViewLog) {
            int headerViewCount = getListHeaderCount();
            for (int index = firstVisibleItem; index < (firstVisibleItem + visibleCount); index++) {
                if (index < headerViewCount) {
                    addViewBannerLog();
                } else {
                    logListItemView(index - headerViewCount);
                }
            }
        } else {
            final View topChild = view.getChildAt(0);
            int top = 0;
            if (topChild == null) {
                top = 0;
            } else {
                top = topChild.getTop();
            }

            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollingUp = true;
                } else {
                    scrollingUp = false;
                }
            }

            int headerViewCount = getListHeaderCount();
            if (scrollingUp) {
                // The top row is logged only when the first visible position changed, not on
                // pixel-level moves within the same row.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerViewCount) {
                        addViewBannerLog();
                    } else {
                        logListItemView(firstVisibleItem - headerViewCount);
                    }
                }
            } else {
                if ((firstVisibleItem + visibleCount) != lastLastVisible) {
                    logListItemView((firstVisibleItem + visibleCount) - headerViewCount - 1);
                }
            }
            // lastTop is kept only in the incremental branch, while the first and end positions
            // are kept after every call with rows.
            lastTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleCount;
    }

    private int getListHeaderCount() {
        int headerViewCount = 0;
        // Returns 0 when there is no list view or no header.
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerViewCount = mListView.getHeaderViewsCount();
        }
        return headerViewCount;
    }

    /**
     * Out-of-range or null rows are ignored. For a valid row, the addViewItemLog hook runs first,
     * then an analytics event for its type, with ad monitor logs for posts, banners and ads.
     * Comment rows are logged only when they carry a share tag. needViewLog is cleared only once a
     * valid row has been logged.
     */
    private void logListItemView(final int index) {
        if (null != mItems && index >= 0 && index < mItems.size()) {
            BaseItem baseItem = mItems.get(index);
            if (baseItem == null) {
                return;
            }
            addViewItemLog(baseItem);
            if (baseItem.itemType == TYPE_POST
                    || baseItem.itemType == TYPE_BANNER_ARTICLE
                    || baseItem.itemType == TYPE_BANNER_VIDEO) {
                if (baseItem instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    addLog(null, null, "View", postItem.logTrackInfo);
                    AdMonitor.addMonitorLog(this, postItem.adTrackApiList, 1);
                }
            } else if (baseItem.itemType == TYPE_POST_DETAIL_AD) {
                if (baseItem instanceof AdBannerItem) {
                    String name = getPageName();
                    AdBannerItem adBannerItem = (AdBannerItem)baseItem;
                    AliAnalytics.logCommunityV3(name, "View", adBannerItem.logTrackInfo);
                    AdMonitor.addMonitorLog(this, adBannerItem.adTrackApiList, 1);
                }
            } else if (baseItem.itemType == TYPE_QUESTION) {
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    String name = getPageName();
                    AliAnalytics.logCommunityV3(name, "View", questionItem.logTrackInfo);
                }
            } else if (baseItem.itemType == TYPE_ANSWER) {
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (null != questionItem.answerItem) {
                        String name = getPageName();
                        AliAnalytics.logCommunityV3(name, "View", questionItem.answerItem.logTrackInfo);
                    }
                }
            } else if (baseItem.itemType == TYPE_USER) {
                if (baseItem instanceof CommunityUserItem) {
                    CommunityUserItem userItem = (CommunityUserItem) baseItem;
                    String name = getPageName();
                    AliAnalytics.logCommunityV3(name, "View", userItem.logTrackInfo);
                }
            } else {
                if (baseItem instanceof CommunityCommentItem) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if (!TextUtils.isEmpty(commentItem.shareTag)) {
                        addLog(null, null, "View_Link", commentItem.logTrackInfo);
                    }
                }
            }
            needViewLog = false;
        }
    }

    /**
     * Empty here; called for visible list header positions.
     */
    protected void addViewBannerLog() {

    }

    /**
     * Empty here; called for every valid row before its type-specific logging.
     */
    protected void addViewItemLog(BaseItem baseItem) {

    }

    /**
     * Maps share types to analytics names; 10 and any unknown type both give "Sns_Type_IM".
     */
    private String getSnsTypeName(int type) {
        String toname = "Sns_Type_IM";
        switch (type) {
            case 0: {
                toname = "Sns_Type_Wechat";
            }
            break;
            case 1: {
                toname = "Sns_Type_Wechat_Quan";
            }
            break;
            case 3: {
                toname = "Sns_Type_QQ_Zone";
            }
            break;
            case 2: {
                toname = "Sns_Type_QQ";
            }
            break;
            case 4: {
                toname = "Sns_Type_Weibo";
            }
            break;
            case 10:
                toname = "Sns_Type_IM";
                break;
            default:
                break;
        }
        return toname;
    }


}
