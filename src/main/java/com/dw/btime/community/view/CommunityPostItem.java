/*
 * Builds the display state of one community post from a Post. It copies ids, counters and flags,
 * looks up the author through the community manager, and walks the post's typed data entries to
 * fill text, picture and video FileItems, tags, share info and an optional media banner. The
 * constructor and update run the same parsing steps; update first clears or resets state so one
 * item can be refilled in place. keepAllPostData, fixed at construction, chooses between keeping
 * every entry with banner files left out of fileItemList, and letting a banner replace plain
 * pictures and videos. updateKey, getAllFileList and getAvatarItem hand the resulting FileItems to
 * callers.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.MediaBanner;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostMark;
import com.bravero.webser.community.api.PostShareTag;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fills key, itemType and fileItemList inherited from BaseItem. key must be set before any
 * FileItem or CommunityUserItem is created, because each of them takes key in its constructor.
 */
public class CommunityPostItem extends BaseItem {
    public long uid;
    public long cid;
    public String title;
    public String logTrackInfo;
    public String shareUrl;
    public String innerUrl;
    public Date postBabyBirthDay;
    public int postBabyType;
    public String mMarkTitle;
    public String mMarkColor;
    public FileItem mMarkIcon;
    /**
     * Raw text of each type-0 entry, in entry order. It stays null when the post has no text, and
     * is joined into charSequence.
     */
    public List<String> contents;
    public List<AdTrackApi> adTrackApiList;
    /**
     * Joined text with smiley spans. It stays null when the constructor got no Context or the
     * dimension lookup threw.
     */
    public CharSequence charSequence;
    public CommunityUserItem userItem;
    public boolean isFullText = false;
    public boolean isInited = false;
    public boolean canFullText = false;
    /**
     * Set to true on every construction and update; nothing in this class clears it.
     */
    public boolean isRefresh = true;
    public boolean isLiked;
    public int likeNum;
    public int replyNum;
    public int commentNum;

    public Date createTime;
    public Date updateTime;
    public int status;
    public long pid;
    public int score;
    public boolean isHighlight;

    public List<PostTag> postTagList;

    /**
     * Taken from Post.getLocal, falling back to 0 when that is null.
     */
    public int localState;
    public boolean isCollected;

    /**
     * Follows the last picture or video entry seen: a picture sets false and a video sets true, so
     * the entries picture, video give true.
     */
    public boolean isVideo;

    /**
     * Built from a type-6 entry. It is kept outside fileItemList unless addVideoBanner moves it
     * there.
     */
    public FileItem mVideoItem;

    public String shareBTUrl;
    /**
     * shareTag and shareBTUrl come from a type-3 entry parsed as PostShareTag and keep their old
     * values when no such entry parses.
     */
    public String shareTag;

    public boolean needBottomLine;
    public boolean first, last, zaning = false;
    public boolean isOperate = false;
    /**
     * Set from a type-7 or type-8 entry, or created by addVideoBanner with no banner data and type
     * 7 when only a type-6 video is present.
     */
    public CommunityMediaBannerItem mMediaBanner;
    /**
     * True for a type-7 banner entry or a video added by addVideoBanner, but only when those steps
     * are not skipped by keepAllPostData.
     */
    public boolean isBannerVideo;

    public int singleLineHeight;

    /**
     * Starts true; hideCommunityTime overwrites it with the switch value.
     */
    public boolean isCommunityShowTime = true;


    /**
     * Passes keepAllPostData as true, so every data entry is kept and banner files are not copied
     * into fileItemList.
     */
    public CommunityPostItem(int itemType, Post post, Context context) {
        this(itemType, post, true, context);
    }

    /**
     * A null post leaves every field at its default. A null context only skips building
     * charSequence.
     */
    public CommunityPostItem(int itemType, Post post, boolean keepAllPostData, Context context) {
        super(itemType);
        // Instance initializers, including the one for keepAllPostData, run right after super, so
        // this assignment comes later and its value is the one the filter, the banner branch and
        // addVideoBanner read.
        this.keepAllPostData = keepAllPostData;
        if(post != null) {
            // When a post is given, postTagList is never null, even if the post has no tags.
            postTagList = new ArrayList<>();
            adTrackApiList = post.getTrackApiList();
            logTrackInfo = post.getLogTrackInfo();
            isRefresh = true;
            // Wrapper values are checked for null; an absent liked, baby type, collected or count
            // value leaves the field at its default.
            if(post.getLiked() != null)
                isLiked = post.getLiked();
            postBabyBirthDay = post.getBabyBirthday();
            if (post.getBabyType() != null)
                postBabyType = post.getBabyType();
            if(post.getLocal() != null) {
                localState = post.getLocal();
            } else {
                localState = 0;
            }
            if(post.getCollected() != null)
                isCollected = post.getCollected();
            // cid falls back to 0 and is used, together with uid, in the user lookup below.
            if(post.getCid() != null)
                cid = post.getCid();
            else
                cid = 0l;
            if(post.getCreateTime() != null)
                createTime = post.getCreateTime();
            if(post.getLikeNum() != null)
                likeNum = post.getLikeNum();
            if(post.getId() != null)
                pid = post.getId();
            else
                pid = 0l;

            // key depends on pid, so it is created here, before the mark icon, the user item and
            // the file items that copy it.
            key = createKey(pid);
            if(post.getCommentNum() != null)
                commentNum = post.getCommentNum();
            if(post.getReplyNum() != null)
                replyNum = post.getReplyNum();
            if(post.getScore() != null)
                score = post.getScore();
            if(post.getStatus() != null)
                status = post.getStatus();
            if(post.getUid() != null)
                uid = post.getUid();
            if (post.getPostMark() != null) {
                PostMark mark = post.getPostMark();
                mMarkTitle = mark.getTitle();
                mMarkColor = mark.getColor();
                String icon = mark.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    // A value containing http is stored as a url; any other text is stored as
                    // gsonData. Pictures and videos below use the same split.
                    if (icon.contains("http")) {
                        mMarkIcon.url = icon;
                    } else {
                        mMarkIcon.gsonData = icon;
                    }
                }
            }
            // Reads the cid and uid set above. When no user is found, userItem stays null.
            User user = BTEngine.singleton().getCommunityMgr().getUer(cid, uid);
            if(user != null)
                userItem = new CommunityUserItem(itemType, user, key);
            if(post.getUpdateTime() != null)
                updateTime = post.getUpdateTime();
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();
            List<PostData> postDataList = post.getPostDataList();
            // When keepAllPostData is false, this can drop picture and video entries; see
            // filterPostDataList.
            List<PostData> list = filterPostDataList(postDataList);
            if(list != null) {
                // index counts only picture entries, so three pictures get positions 0, 1 and 2 in
                // order. Video items always use 0.
                int index = 0;
                for(PostData postData : list) {
                    // Entries with a null type or empty data are skipped entirely. Types not
                    // handled below are ignored.
                    if(postData != null && postData.getType() != null && !TextUtils.isEmpty(postData.getData())) {
                        int type = postData.getType();
                        if (type == 0) {
                            // text content
                            if (contents == null) {
                                contents = new ArrayList<>();
                            }
                            contents.add(postData.getData());
                        } else if(type == 3) {
                            // share tag
                            PostShareTag postShareTag = null;
                            try {
                                // Any exception from parsing is printed and swallowed, which
                                // leaves shareTag and shareBTUrl unchanged.
                                postShareTag = GsonUtil.createGson().fromJson(postData.getData(), PostShareTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(postShareTag != null) {
                                shareTag = postShareTag.getPostfix();
                                shareBTUrl = postShareTag.getQbb6Url();
                            }
                        } else if(type == 1) {
                            // picture
                            isVideo = false;
                            if(fileItemList == null)
                                fileItemList = new ArrayList<>();
                            FileItem item = new FileItem(itemType, index, key);
                            item.id = -100;
                            // Local entries always keep their data in gsonData, whatever its text.
                            // Only remote entries are split on http.
                            item.local = CommunityMgr.isLocal(postData);
                            item.fitType = 2;
                            if(item.local) {
                                item.gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    item.url = postData.getData();
                                } else {
                                    item.gsonData = postData.getData();
                                }
                            }
                            fileItemList.add(item);
                            // Only pictures advance index; the video branch below does not.
                            index++;
                        } else if(type == 4) {
                            // video
                            isVideo = true;
                            if(fileItemList == null)
                                fileItemList = new ArrayList<>();
                            FileItem item = new FileItem(itemType, 0, key);
                            item.id = -100;
                            item.isVideo = true;
                            item.local = CommunityMgr.isLocal(postData);
                            item.fitType = 2;
                            if(item.local){
                                item.gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    item.url = postData.getData();
                                } else {
                                    item.gsonData = postData.getData();
                                }
                            }
                            fileItemList.add(item);
                        } else if(type == 5) {
                            // post tag
                            PostTag postTag = null;
                            try {
                                postTag = GsonUtil.createGson().fromJson(postData.getData(), PostTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If parsing failed, postTag is null and null is still added, so the
                            // list can hold null entries.
                            postTagList.add(postTag);
                        } else if (type == 8
                                || type == 7) {
                            // media banner, 7 being the video variant
                            MediaBanner mediaBanner = null;
                            try {
                                // Only JsonSyntaxException is caught here. When parsing yields
                                // null, no banner item is made, but a type-7 entry still reaches
                                // the isBannerVideo check below.
                                mediaBanner = GsonUtil.createGson().fromJson(postData.getData(), MediaBanner.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (mediaBanner != null) {
                                mMediaBanner = new CommunityMediaBannerItem(mediaBanner, type);
                                if (keepAllPostData) {
                                    // With keepAllPostData, the banner's files stay out of
                                    // fileItemList. This continue also skips the type-7 check, so
                                    // this entry does not set isBannerVideo.
                                    continue;
                                }
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                if (mMediaBanner.getFileItemList() != null) {
                                    // Banner files go after anything already in the list. After
                                    // filtering with keepAllPostData false, a banner post has no
                                    // picture or video entries left, so the banner's files make up
                                    // the list.
                                    fileItemList.addAll(mMediaBanner.getFileItemList());
                                }
                            }
                            if (type == 7) {
                                isBannerVideo = true;
                            }
                        } else if (type == 6) {
                            // video shown as banner
                            mVideoItem = new FileItem(itemType, 0, key);
                            mVideoItem .id = -100;
                            mVideoItem .isVideo = true;
                            mVideoItem .local = CommunityMgr.isLocal(postData);
                            mVideoItem .fitType = 2;
                            if(mVideoItem .local){
                                mVideoItem .gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    mVideoItem .url = postData.getData();
                                } else {
                                    mVideoItem .gsonData = postData.getData();
                                }
                            }
                        }
                    }
                }
                // Runs after the loop so it can see whether a type-7 or type-8 entry already set
                // mMediaBanner.
                addVideoBanner();
            }
            // Non-empty texts are joined with no separator, so "a" and "b" become "ab", and the
            // result is trimmed before smiley spans are added.
            StringBuilder sb = new StringBuilder();
            if (contents != null) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        sb.append(content);
                    }
                }
            }
            // Without a Context the resources for the smiley size can't be read, so charSequence
            // is left null.
            if (context != null) {
                try {
                    charSequence = SmileyParser.getInstance().addSmileySpans(context, sb.toString().trim(), false,
                            context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refills this item in place from a newer post and keeps the key it already has, even if pid
     * changes. Fields whose getters return null keep their previous values. The exceptions are
     * cid, pid and localState, which fall back to 0, and isLiked, which falls back to false.
     */
    public void update(Post post, Context context) {
        if(post != null) {
            if(postTagList == null) {
                postTagList = new ArrayList<>();
            } else {
                postTagList.clear();
            }
            postBabyBirthDay = post.getBabyBirthday();
            if (post.getBabyType() != null)
                postBabyType = post.getBabyType();
            logTrackInfo = post.getLogTrackInfo();
            adTrackApiList = post.getTrackApiList();
            // zaning and isLiked are reset before reading, so a post without a liked value ends as
            // not liked.
            zaning = false;
            isLiked = false;
            isRefresh = true;
            if(post.getLiked() != null)
                isLiked = post.getLiked();
            if(post.getCollected() != null)
                isCollected = post.getCollected();
            if(post.getLocal() != null) {
                localState = post.getLocal();
            } else {
                localState = 0;
            }
            // contents and fileItemList are cleared rather than replaced, so anyone holding these
            // list objects sees the new content.
            if(contents != null) {
                contents.clear();
            }
            if(fileItemList != null) {
                fileItemList.clear();
            }
            // Banner state is dropped before parsing, so a post that no longer has a banner ends
            // with none.
            mMediaBanner = null;
            mVideoItem = null;
            isBannerVideo = false;
            if(post.getCid() != null)
                cid = post.getCid();
            else
                cid = 0l;
            if(post.getCreateTime() != null)
                createTime = post.getCreateTime();
            if(post.getLikeNum() != null)
                likeNum = post.getLikeNum();
            if(post.getId() != null)
                pid = post.getId();
            else
                pid = 0l;
            if(post.getCommentNum() != null)
                commentNum = post.getCommentNum();
            if(post.getReplyNum() != null)
                replyNum = post.getReplyNum();
            if(post.getScore() != null)
                score = post.getScore();
            if(post.getStatus() != null)
                status = post.getStatus();
            if(post.getUid() != null)
                uid = post.getUid();

            // Unlike the constructor, a missing mark or icon here clears the old title, color and
            // icon.
            if (post.getPostMark() != null) {
                PostMark mark = post.getPostMark();
                mMarkTitle = mark.getTitle();
                mMarkColor = mark.getColor();
                String icon = mark.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    if (icon.contains("http")) {
                        mMarkIcon.url = icon;
                    } else {
                        mMarkIcon.gsonData = icon;
                    }
                } else {
                    mMarkIcon = null;
                }
            } else {
                mMarkTitle = null;
                mMarkColor = null;
                mMarkIcon = null;
            }
            // An existing userItem is updated in place. When the user is not found, the old
            // userItem is kept as it was.
            User user = BTEngine.singleton().getCommunityMgr().getUer(cid, uid);
            if(user != null) {
                if (userItem == null) {
                    userItem = new CommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }
            if(post.getUpdateTime() != null)
                updateTime = post.getUpdateTime();
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();
            List<PostData> postDataList = post.getPostDataList();
            List<PostData> list = filterPostDataList(postDataList);
            if(list != null) {
                // Same entry loop as the constructor. index again restarts at 0 for pictures.
                int index = 0;
                for(PostData postData : list) {
                    if(postData != null && postData.getType() != null && !TextUtils.isEmpty(postData.getData())) {
                        int type = postData.getType();
                        if (type == 0) {
                            // text content
                            if (contents == null) {
                                contents = new ArrayList<>();
                            }
                            contents.add(postData.getData());
                        } else if(type == 3) {
                            // share tag
                            PostShareTag postShareTag = null;
                            try {
                                postShareTag = GsonUtil.createGson().fromJson(postData.getData(), PostShareTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(postShareTag != null) {
                                shareTag = postShareTag.getPostfix();
                                shareBTUrl = postShareTag.getQbb6Url();
                            }
                        } else if(type == 1) {
                            // picture
                            isVideo = false;
                            if(fileItemList == null)
                                fileItemList = new ArrayList<>();
                            FileItem item = new FileItem(itemType, index, key);
                            item.id = -100;
                            item.local = CommunityMgr.isLocal(postData);
                            item.fitType = 2;
                            if(item.local) {
                                item.gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    item.url = postData.getData();
                                } else {
                                    item.gsonData = postData.getData();
                                }
                            }
                            fileItemList.add(item);
                            index++;
                        } else if(type == 4) {
                            // video
                            isVideo = true;
                            if(fileItemList == null)
                                fileItemList = new ArrayList<>();
                            FileItem item = new FileItem(itemType, 0, key);
                            item.id = -100;
                            item.isVideo = true;
                            item.local = CommunityMgr.isLocal(postData);
                            item.fitType = 2;
                            if(item.local){
                                item.gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    item.url = postData.getData();
                                } else {
                                    item.gsonData = postData.getData();
                                }
                            }
                            fileItemList.add(item);
                        } else if(type == 5) {
                            // post tag
                            PostTag postTag = null;
                            try {
                                postTag = GsonUtil.createGson().fromJson(postData.getData(), PostTag.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // As in the constructor, a failed tag parse adds null.
                            postTagList.add(postTag);
                        } else if (type == 8
                                || type == 7) {
                            // media banner, 7 being the video variant
                            MediaBanner mediaBanner = null;
                            try {
                                mediaBanner = GsonUtil.createGson().fromJson(postData.getData(), MediaBanner.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (mediaBanner != null) {
                                mMediaBanner = new CommunityMediaBannerItem(mediaBanner, type);
                                // As in the constructor, this continue also skips the
                                // isBannerVideo assignment below.
                                if (keepAllPostData) {
                                    continue;
                                }
                                if (fileItemList == null) {
                                    fileItemList = new ArrayList<>();
                                }
                                if (mMediaBanner.getFileItemList() != null) {
                                    fileItemList.addAll(mMediaBanner.getFileItemList());
                                }
                            }
                            // Unlike the constructor, each banner entry also resets isBannerVideo,
                            // so a type-8 entry after a type-7 one ends false.
                            if (type == 7) {
                                isBannerVideo = true;
                            } else {
                                isBannerVideo = false;
                            }
                        } else if (type == 6) {
                            // video shown as banner
                            mVideoItem = new FileItem(itemType, 0, key);
                            mVideoItem .id = -100;
                            mVideoItem .isVideo = true;
                            mVideoItem .local = CommunityMgr.isLocal(postData);
                            mVideoItem .fitType = 2;
                            if(mVideoItem .local){
                                mVideoItem .gsonData = postData.getData();
                            } else {
                                if (postData.getData().contains("http")) {
                                    mVideoItem .url = postData.getData();
                                } else {
                                    mVideoItem .gsonData = postData.getData();
                                }
                            }
                        }
                    }
                }
                addVideoBanner();
            }
            // Same joining as the constructor: the texts are concatenated without separators and
            // trimmed.
            StringBuilder sb = new StringBuilder();
            if (contents != null) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        sb.append(content);
                    }
                }
            }
            // Here the context's resources are read directly, with no null check on context.
            try {
                charSequence = SmileyParser.getInstance().addSmileySpans(context, sb.toString().trim(), false,
                        context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always builds a new CommunityUserItem with this item's type and key. A null user is ignored.
     */
    public void setUser(User user) {
        if(user != null) {
            userItem = new CommunityUserItem(this.itemType, user, key);
        }
    }

    /**
     * Reuses the existing user item when there is one, so its key and any state it holds carry
     * over. A null user is ignored.
     */
    public void updateUser(User user) {
        if(user != null) {
            if(userItem == null) {
                userItem = new CommunityUserItem(this.itemType, user, key);
            } else {
                userItem.update(user);
            }
        }
    }

    /**
     * Assigns the switch value directly, so isCommunityShowTime becomes true whenever
     * BtimeSwitcher reports the time display as open.
     */
    public void hideCommunityTime() {
        isCommunityShowTime = BtimeSwitcher.isOpenCommunityTimeShow();
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if(userItem != null) {
            userItem.updateKey(key);
        }
        if(fileItemList != null) {
            for(FileItem item : fileItemList) {
                if(item == null)
                    continue;
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if(fileItemList != null)
            list.addAll(fileItemList);
        if (userItem != null && userItem.getAvatarItem() != null)
            list.add(userItem.getAvatarItem());
        return list;
    }

    @Override
    public FileItem getAvatarItem() {
        if (userItem != null) {
            return userItem.getAvatarItem();
        }
        return null;
    }

    /**
     * Declared here but initialized before any constructor body runs; it defaults to true and is
     * fixed after construction.
     */
    private boolean keepAllPostData = true;
    /**
     * With keepAllPostData true, returns the list unchanged. Otherwise, when any entry is a video
     * banner (type 6 or 7) or a media banner (type 8), removes every picture (1) and video (4)
     * entry from the list passed in and returns that same list.
     */
    private List<PostData> filterPostDataList(List<PostData> postDataList) {
        if (keepAllPostData) return postDataList;

        // A null or empty list is returned as it is.
        if (postDataList == null || postDataList.isEmpty()) return postDataList;
        boolean hasVideo = false, hasMediaBanner = false;
        for (PostData postData : postDataList) {
            if (postData == null || postData.getType() == null) continue;
            int type = postData.getType();
            if (type == 6 || type == 7) {
                hasVideo = true;
            }
            if (type == 8) {
                hasMediaBanner = true;
            }
        }
        // a banner replaces the plain pictures and videos
        if (hasVideo || hasMediaBanner) {
            // Walks backwards so that removing index i doesn't shift entries not yet visited.
            for (int i = postDataList.size() - 1; i >= 0; i--) {
                PostData postData = postDataList.get(i);
                if (postData == null || postData.getType() == null) continue;
                // Both branches remove the same types. For example, the types 0, 1, 1, 8 become 0,
                // 8, and 0, 4, 6 become 0, 6.
                if (hasVideo) {
                    if (postData.getType() == 4 || postData.getType() == 1) {
                        postDataList.remove(i);
                    }
                } else if (hasMediaBanner) {
                    if (postData.getType() == 1 || postData.getType() == 4) {
                        postDataList.remove(i);
                    }
                }
            }
        }
        return postDataList;
    }

    /**
     * Turns a lone type-6 video into a video banner when no type-7 or type-8 entry produced one.
     */
    private void addVideoBanner() {
        if (mVideoItem != null && mMediaBanner == null) {
            // A placeholder banner with no data and type 7, so code reading mMediaBanner still
            // finds a banner.
            mMediaBanner = new CommunityMediaBannerItem(null, 7);
            // With keepAllPostData, the placeholder is kept, but mVideoItem stays outside
            // fileItemList and isBannerVideo is left unset.
            if (keepAllPostData) return;
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            // With keepAllPostData false, any pictures or videos were already filtered out, so the
            // video banner is usually the only file.
            fileItemList.add(mVideoItem);
            isBannerVideo = true;
        }
    }
}
