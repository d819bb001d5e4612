/*
 * Builds and binds the mixed feed of a post-tag topic page: attachment rows (description,
 * image-and-text, banner, video, topic user), posts in plain, video and article form, tag
 * recommendations, recommended users, three ad layouts, dividers and a load-more footer.
 * onCreateViewHolder turns each type code into an inflated or code-built view and its holder.
 * onBindViewHolder casts the item at the position to the model that type implies, fills the
 * holder, blanks its image slots and passes the file items to BTImageLoader together with the
 * holder's targets. Clicks and operation callbacks go to the owning PostTagTopicFragment, which
 * also supplies resources and receives the id of each ad-close broadcast. Exposure is logged
 * through AliAnalytics whenever a holder attaches and again when resumeRecyclerView rescans the
 * visible range.
 */
package com.dw.btime.community.posttag.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.posttag.PostTagsRecommendView;
import com.dw.btime.community.posttag.fragment.PostTagTopicFragment;
import com.dw.btime.community.posttag.items.PostTagBrandUserItem;
import com.dw.btime.community.posttag.items.PostTagDesHolder;
import com.dw.btime.community.posttag.items.PostTagTopicUserHolder;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostTagAttachItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.HashMap;

/**
 * Relies on the recyclerView and items fields and on getItem, all inherited from
 * BaseRecyclerAdapter; removing ads edits items directly and then refreshes the whole list.
 */
public class PostTagDetailAdapter extends BaseRecyclerAdapter {

    /**
     * View-type codes. The two switch blocks below dispatch on them, and removeAdItem compares
     * them with BaseItem.itemType to find a trailing divider, so each value must stay unique.
     */
    public static final int TYPE_HEAD = 1;//头部
    public static final int TYPE_DES = 2;//topic描述
    public static final int TYPE_PIC_TEXT = 3;//左图右文
    public static final int TYPE_BANNER = 4;//banner顶部
    public static final int TYPE_VIDEO = 5;//推荐视频

    public static final int TYPE_POST = 6;//推荐post
    /**
     * Footer row whose holder is put into its loading state every time it binds.
     */
    public static final int TYPE_MORE = 7;
    /**
     * Spacer row built in code with no model data; an ad that is closed takes the divider directly
     * after it away as well.
     */
    public static final int TYPE_DIV = 8;

    //广告1
    public static final int TYPE_AD_ALPHA = 9;
    //广告2
    public static final int TYPE_AD_BETA = 10;//ad

    public static final int TYPE_AD_GAMMA = 11;//ad

    //广告视频
    public static final int TYPE_AD_VIDEO = 12;//ad
    public static final int TYPE_FRESH_POST = 13;
    public static final int TYPE_RECOMM_USER_HORIZONTAL = 14;//推荐用户

    public static final int TYPE_POST_TAGS = 15;//post
    public static final int TYPE_USER = 16;//用户

    public static final int TYPE_BANNER_VIDEO = 17;
    public static final int TYPE_BANNER_ARTICLE = 18;


    /**
     * Captured from the parent each time a holder is created, so it is set before any bind runs,
     * since RecyclerView always creates a holder before binding it. The video width calculation
     * and the ad monitor call read it.
     */
    private Context context;
    /**
     * Receives clicks, follows and post operations, provides resources and the image-load owner,
     * and stores the id of the latest ad-close task in mRid.
     */
    private PostTagTopicFragment fragment;

    /**
     * The RecyclerView goes to the base adapter, which resumeRecyclerView later reads as
     * recyclerView.
     */
    public PostTagDetailAdapter(PostTagTopicFragment fragment, RecyclerView recyclerView) {
        super(recyclerView);
        this.fragment = fragment;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Stays null for any type code without a case below, so that type yields no holder.
        BaseRecyclerHolder holder = null;
        // Refreshed on every create so that later binds and click handlers use the context of the
        // current parent.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
            case TYPE_RECOMM_USER_HORIZONTAL:
                View recmmUserView = inflater.inflate(
                        R.layout.community_recommend_user_horizontal, parent, false);
                holder = new PostRecUserHorViewHolder(recmmUserView);
                break;
            case TYPE_DES://topic描述
                // Inflating with a null root drops the layout's own root parameters, so each view
                // inflated this way gets explicit RecyclerView.LayoutParams: full width, with wrap
                // or fixed height.
                View desView = inflater.inflate(R.layout.view_topic_tag_detail_des, null);
                desView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagDesHolder(context, desView);
                break;
            case TYPE_PIC_TEXT://左图右文
                View picTextView = inflater.inflate(R.layout.view_topic_tag_detail_left_right, null);
                // Rows that pair an image with text get a fixed height from a dimension resource
                // instead of wrapping their content.
                picTextView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_left_right_view_height)));
                holder = new PostTagLeftRightHolder(picTextView);
                break;
            case TYPE_BANNER://banner顶部
                View bannerView = inflater.inflate(R.layout.view_topic_tag_detail_banner, null);
                bannerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagBannerHolder(bannerView);
                break;
            case TYPE_VIDEO://推荐视频
                View videoView = inflater.inflate(R.layout.view_topic_tag_detail_video, null);
                holder = new PostTagDetailVideoHolder(videoView);
                break;
            case TYPE_POST://post
                View postView = inflater.inflate(R.layout.community_post_item, null);
                postView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostHolder(postView);
                break;
            case TYPE_POST_TAGS:
                // The tag recommendation row is built in code rather than inflated, so its size is
                // set here.
                View postTagsView = new PostTagsRecommendView(context);
                postTagsView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagHolder(postTagsView);
                break;
            case TYPE_USER:
                View userView = inflater.inflate(R.layout.item_topic_tag_head_user, parent, false);
                holder = new PostTagTopicUserHolder(userView);
                break;
            case TYPE_BANNER_VIDEO:
                View postVideoView = inflater.inflate(R.layout.community_post_video_item, parent, false);
                postVideoView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostVideoHolder(postVideoView);
                break;
            case TYPE_BANNER_ARTICLE:
                View postArticleView = inflater.inflate(R.layout.community_post_article_item, parent, false);
                postArticleView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostArticleHolder(postArticleView);
                break;
            case TYPE_MORE:
                View moreView = inflater.inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(moreView);
                break;
            case TYPE_DIV:
                View divView = new View(context);
                // The divider is a blank view, full width and 9dp tall after ScreenUtils.dp2px
                // converts it to pixels. The base holder is enough because the bind step does
                // nothing for it.
                divView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 9.0f)));
                holder = new BaseRecyclerHolder(divView);
                break;
            // The braces give each ad case its own scope, which lets the three cases reuse the
            // name adView.
            case TYPE_AD_ALPHA: {
                View adView = inflater.inflate(R.layout.community_ad_item_for_3_img,
                        parent, false);
                holder = new PostAdAlphaViewHolder(adView);
            }
            break;
            case TYPE_AD_BETA:
            case TYPE_AD_VIDEO://共用竖图的广告位
            {
                View adView = inflater.inflate(R.layout.community_ad_item_for_single_vertical_img,
                        parent, false);
                holder = new PostAdBetaViewHolder(adView);
            }
            break;
            case TYPE_AD_GAMMA: {
                View adView = inflater.inflate(R.layout.community_ad_item_for_small_img_view,
                        parent, false);
                holder = new PostAdGammaViewHolder(adView);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Each branch below casts this item to the model its type code implies (attachment, post,
        // promotion, recommended users or tags). If an item's type and class disagree, the cast
        // throws.
        BaseItem item = (BaseItem) getItem(position);
        final int itemType = getItemViewType(position);
        if (itemType == TYPE_DES) {
            final CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
            PostTagDesHolder desHolder = (PostTagDesHolder) holder;
            desHolder.setContent(attachItem.des);
            // Stored on the holder so that trackHolderView can log this row's exposure later.
            desHolder.logTrackInfo = attachItem.logTrackInfo;
        } else if (itemType == TYPE_PIC_TEXT) {
            final CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
            PostTagLeftRightHolder leftRightHolder = (PostTagLeftRightHolder) holder;
            leftRightHolder.bindInfo(attachItem);
            FileItem fileItem = null;
            if (attachItem.fileItemList != null && !attachItem.fileItemList.isEmpty()) {
                fileItem = attachItem.fileItemList.get(0);
                if (fileItem != null) {
                    // One square dimension sets both display width and height, so the loader gets
                    // the target size for the left-hand image.
                    fileItem.displayWidth = fragment.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
                    fileItem.displayHeight = fragment.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
                }
            }
            // Showing the placeholder first keeps a recycled holder from flashing the previous
            // row's bitmap until the new load finishes.
            leftRightHolder.setImg(null);
            // fileItem stays null when the attachment has no files, and the load call is still
            // made with it.
            BTImageLoader.loadImage(fragment, fileItem, leftRightHolder.getImgTarget());
        } else if (itemType == TYPE_BANNER) {
            final CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
            PostTagBannerHolder bannerHolder = (PostTagBannerHolder) holder;
            bannerHolder.logTrackInfo = attachItem.logTrackInfo;
            FileItem fileItem = null;
            if (attachItem.fileItemList != null && !attachItem.fileItemList.isEmpty()) {
                fileItem = attachItem.fileItemList.get(0);
                if (fileItem != null) {
                    // The banner spans the full screen width, and its height is derived from that
                    // width and a fixed ratio, so the image keeps the same proportions on any
                    // screen.
                    fileItem.displayWidth = ScreenUtils.getScreenWidth(fragment.getContext());
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, fileItem.displayWidth, 0.32763532f);
                }
            }
            // Resizes the ImageView to the display size just computed so that the layout is right
            // before the bitmap arrives.
            FileDataUtils.adjustViewSizeWithFileItem(bannerHolder.img, fileItem);
            bannerHolder.setImg(null);
            BTImageLoader.loadImage(fragment, fileItem, bannerHolder.getImgTarget());
        } else if (itemType == TYPE_VIDEO) {
            final CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
            PostTagDetailVideoHolder videoHolder = (PostTagDetailVideoHolder) holder;
            videoHolder.bindInfo(attachItem);
            // A new listener is set on every bind and replaces the previous one, so a recycled
            // holder plays the video of the row it now shows.
            videoHolder.setOnImgClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attachItem != null) {
                        // The fragment's context is cast to BaseActivity for playVideo, so the
                        // fragment must be hosted by such an activity.
                        FileDataUtils.playVideo((BaseActivity) fragment.getContext(), attachItem.videoItem);
                        logCommunityEvent("Click_Video", attachItem.logTrackInfo, null);
                    }
                }
            });
            FileItem fileItem = null;
            if (attachItem.fileItemList != null && !attachItem.fileItemList.isEmpty()) {
                fileItem = attachItem.fileItemList.get(0);
                if (fileItem != null) {
                    // The video spans the screen minus the left and right padding. For example, a
                    // 1080px screen with 30px padding gives a display width of 1080 - 60 = 1020px,
                    // and the fixed ratio then gives the height.
                    fileItem.displayWidth = ScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, fileItem.displayWidth, 0.32763532f);
                }
            }
            FileDataUtils.adjustViewSizeWithFileItem(videoHolder.img, fileItem);
            videoHolder.setImg(null);
            BTImageLoader.loadImage(fragment, fileItem, videoHolder.getImgTarget());
        } else if (itemType == TYPE_USER) {
            final CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem) item;
            PostTagTopicUserHolder topicUserHolder = (PostTagTopicUserHolder) holder;
            topicUserHolder.setInfo(attachItem);
            // The fragment handles follow clicks from the topic user row.
            topicUserHolder.setOnClickFollowListener(fragment);
            // Walks attachment, brand user, user and avatar, stopping at the first null so that
            // fileItem is simply null when any link is missing.
            PostTagBrandUserItem mBrandUserItem = attachItem.mBrandUserItem != null ? attachItem.mBrandUserItem : null;
            CommunityUserItem mUserItem = mBrandUserItem != null && mBrandUserItem.mUserItem != null ? mBrandUserItem.mUserItem : null;
            FileItem fileItem = mUserItem != null ? mUserItem.avatarItem : null;
            //头像
            BTImageLoader.loadImage(fragment, fileItem, topicUserHolder.getAvatarTarget());
        } else if (itemType == TYPE_POST) {
            final CommunityPostItem postItem = (CommunityPostItem) item;
            PostTagPostHolder postHolder = (PostTagPostHolder) holder;
            // The fragment receives this post's operation callbacks, and setInfo then fills the
            // view using the three boolean display flags.
            postHolder.setOnOperListener(fragment);
            postHolder.setInfo(postItem, false, false, true);
            FileItem avatar = null;
            if (postItem.userItem != null) {
                avatar = postItem.userItem.avatarItem;
            }
            if (avatar != null) {
                // Marks the author's avatar as a square avatar before loadImages picks it up
                // through getAllFileList.
                avatar.isAvatar = true;
                avatar.isSquare = true;
            }
            postHolder.setAvatar(null);
            if (postItem.fileItemList != null) {
                // Tags each non-null picture with its list position and blanks the matching slot;
                // null entries are skipped but keep their position, so slot i always matches file
                // i.
                for (int i = 0; i < postItem.fileItemList.size(); i++) {
                    FileItem fileItem = postItem.fileItemList.get(i);
                    if (fileItem == null)
                        continue;
                    fileItem.index = i;
                    postHolder.setImgWithIndex(null, i);
                }
            }
            // A single batch load covers every file the post reports, including the avatar, with
            // the post view as the target.
            BTImageLoader.loadImages(fragment, postItem.getAllFileList(), postHolder.getPostItemView());
            FileItem markFileItem = null;
            // The identification mark is sized to a fixed square thumbnail, and when the post has
            // none a null item is loaded into the thumb view.
            if (postItem.mMarkIcon != null) {
                markFileItem = postItem.mMarkIcon;
                postItem.mMarkIcon.displayWidth = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                postItem.mMarkIcon.displayHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            }
            BTImageLoader.loadImage(fragment, markFileItem, postHolder.getPostIdThumbView());
        } else if (itemType == TYPE_BANNER_VIDEO) {
            final CommunityPostItem postItem = (CommunityPostItem) item;
            PostTagPostVideoHolder postVideoHolder = (PostTagPostVideoHolder) holder;
            postVideoHolder.setOnOperListener(fragment);
            // Video posts also route the video click to the fragment, in addition to the post
            // operations.
            postVideoHolder.setOnClickVideoListener(fragment);
            postVideoHolder.setInfo(postItem, false, false, true);
            FileItem avatar = null;
            if (postItem.userItem != null) {
                avatar = postItem.userItem.avatarItem;
            }
            if (avatar != null) {
                avatar.isAvatar = true;
                avatar.isSquare = true;
            }
            postVideoHolder.setAvatar(null);
            // Only the first file is the content image. Its fitType is set to 2 and the single
            // content image is blanked. With an empty list the content image is left as it was.
            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                FileItem fileItem = postItem.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                }
                postVideoHolder.setContentImg(null);
            }
            BTImageLoader.loadImages(fragment, postItem.getAllFileList(), postVideoHolder.getPostVideoView());
            FileItem markFileItem = null;
            if (postItem.mMarkIcon != null) {
                markFileItem = postItem.mMarkIcon;
                postItem.mMarkIcon.displayWidth = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                postItem.mMarkIcon.displayHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            }
            BTImageLoader.loadImage(fragment, markFileItem, postVideoHolder.getPostIdThumbView());
        } else if (itemType == TYPE_BANNER_ARTICLE) {
            final CommunityPostItem postItem = (CommunityPostItem) item;
            PostTagPostArticleHolder postArticleHolder = (PostTagPostArticleHolder) holder;
            postArticleHolder.setOnOperListener(fragment);
            // Article posts route the article click to the fragment; the rest mirrors the video
            // post branch.
            postArticleHolder.setOnClickArticleListener(fragment);
            postArticleHolder.setInfo(postItem, false, false, true);
            FileItem avatar = null;
            if (postItem.userItem != null) {
                avatar = postItem.userItem.avatarItem;
            }
            if (avatar != null) {
                avatar.isAvatar = true;
                avatar.isSquare = true;
            }
            postArticleHolder.setAvatar(null);
            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                FileItem fileItem = postItem.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                }
                postArticleHolder.setContentImg(null);
            }
            BTImageLoader.loadImages(fragment, postItem.getAllFileList(), postArticleHolder.getPostArticleView());
            FileItem markFileItem = null;
            if (postItem.mMarkIcon != null) {
                markFileItem = postItem.mMarkIcon;
                postItem.mMarkIcon.displayWidth = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                postItem.mMarkIcon.displayHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            }
            BTImageLoader.loadImage(fragment, markFileItem, postArticleHolder.getPostIdThumbView());
        } else if (itemType == TYPE_AD_ALPHA) {
            final CommunityPromItem promItem = (CommunityPromItem) item;
            final PostAdAlphaViewHolder adAlphaViewHolder = (PostAdAlphaViewHolder) holder;
            adAlphaViewHolder.setInfo(promItem);
            // Flags the promotion as shown on screen the first time it binds; see markAdInScreen.
            markAdInScreen(promItem);
            if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                // Handles the three-image ad the same way as post pictures: each file keeps its
                // position in index and its slot is blanked before the batch load.
                for (int i = 0; i < promItem.fileItemList.size(); i++) {
                    final FileItem fileItem = promItem.fileItemList.get(i);
                    if (fileItem == null) {
                        continue;
                    }
                    fileItem.index = i;
                    adAlphaViewHolder.setImgWithIndex(null, i);
                }
            }
            BTImageLoader.loadImages(fragment,
                    promItem.fileItemList, adAlphaViewHolder.getThumb());

            // Closing blacklists the ad in the engine config, logs Close_Ad, removes the row and
            // its trailing divider, and then broadcasts the close with the ad's pid.
            adAlphaViewHolder.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promItem != null) {
                        BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                        logAdEvent("Close_Ad", promItem.logTrackInfo, null);
                    }
                    // The adapter position is read at click time, not captured at bind, because
                    // earlier removals shift rows after binding.
                    removeAdItem(promItem, adAlphaViewHolder.getAdapterPosition());
                    reportAdClosed(promItem.pid);
                }
            });
        } else if (itemType == TYPE_AD_BETA || itemType == TYPE_AD_VIDEO) {
            final CommunityPromItem promItem = (CommunityPromItem) item;
            final PostAdBetaViewHolder adBetaViewHolder = (PostAdBetaViewHolder) holder;
            adBetaViewHolder.setInfo(promItem);

            // Only the video ad variant with a non-empty url gets a title click. The url opens
            // through the fragment, a Click event is logged, and the ad's tracking APIs are
            // reported through AdMonitor with code 2.
            if (itemType == TYPE_AD_VIDEO
                    && !TextUtils.isEmpty(promItem.url)) {
                adBetaViewHolder.setOnTitleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onQbb6Click(promItem.url);
                        logAdEvent("Click",
                                promItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(context,
                                promItem.adTrackApiList, 2);
                    }
                });
            }
            markAdInScreen(promItem);
            FileItem fileItem = null;
            if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                // Only the first file is used as the vertical thumbnail; a missing list passes
                // null to the loader.
                fileItem = promItem.fileItemList.get(0);
            }
            adBetaViewHolder.setImg(null);
            BTImageLoader.loadImage(fragment, fileItem,
                    adBetaViewHolder.getThumb());

            adBetaViewHolder.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promItem != null) {
                        BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                        logAdEvent("Close_Ad", promItem.logTrackInfo, null);
                    }
                    removeAdItem(promItem, adBetaViewHolder.getAdapterPosition());
                    reportAdClosed(promItem.pid);
                }
            });
        } else if (itemType == TYPE_AD_GAMMA) {
            final CommunityPromItem promItem = (CommunityPromItem) item;
            final PostAdGammaViewHolder adGammaViewHolder = (PostAdGammaViewHolder) holder;
            adGammaViewHolder.setInfo(promItem);
            markAdInScreen(promItem);
            FileItem thumb = promItem.fileItemList != null && !promItem.fileItemList.isEmpty()
                    ? promItem.fileItemList.get(0) : null;
            adGammaViewHolder.setImg(null);
            BTImageLoader.loadImage(fragment, thumb, adGammaViewHolder.getThumb());

            adGammaViewHolder.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promItem != null) {
                        BTEngine.singleton().getConfig().addAdToBlackList(promItem.adBaseItem);
                        logAdEvent("Close_Ad", promItem.logTrackInfo, null);
                    }
                    removeAdItem(promItem, adGammaViewHolder.getAdapterPosition());
                    reportAdClosed(promItem.pid);
                }
            });
        } else if (itemType == TYPE_RECOMM_USER_HORIZONTAL) {
            final PostRecUserHorViewHolder userHorViewHolder = (PostRecUserHorViewHolder) holder;
            final CommunityRecUserItem recUserItem = (CommunityRecUserItem) item;
            userHorViewHolder.setInfo(recUserItem);
            // The fragment receives avatar clicks from the recommended user strip.
            userHorViewHolder.setOnRecommAvatarClickListener(fragment);
            if (recUserItem.userItemList != null && !recUserItem.userItemList.isEmpty()) {
                FileItem fileItem = null;
                for (int i = 0; i < recUserItem.userItemList.size(); i++) {
                    CommunityUserItem userItem = recUserItem.userItemList.get(i);
                    // Reset on each pass so that a null user cannot leave the previous user's
                    // avatar in fileItem.
                    fileItem = null;
                    if (userItem != null) {
                        fileItem = userItem.avatarItem;
                    }
                    if (fileItem == null)
                        continue;
                    // Each avatar is marked as one and carries its position i, so the batch load
                    // fills slot i of the horizontal strip.
                    fileItem.isAvatar = true;
                    fileItem.index = i;
                    userHorViewHolder.setImgWithIndex(null, i);
                }
            }
            BTImageLoader.loadImages(fragment, recUserItem.getFileItemList(),
                    userHorViewHolder.getThumb());
        } else if (itemType == TYPE_POST_TAGS) {
            PostTagHolder postTagHolder = (PostTagHolder) holder;
            final CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
            // A null fragment passes a null page name instead of failing here, although the click
            // handler below still calls the fragment.
            postTagHolder.setInfo(tagsItem, fragment == null ? null : fragment.getPageName());
            postTagHolder.setOnPostTagClickListener(new PostTagsRecommendView.OnPostTagClickListener() {
                @Override
                public void onTagClick(int clickPos) {
                    // Checks clickPos against the current tag list, so a position outside
                    // 0..size-1 or a missing list does nothing.
                    if (tagsItem.mTagItems != null && clickPos >= 0 && clickPos < tagsItem.mTagItems.size()) {
                        PostTagFeedItem tagItem = tagsItem.mTagItems.get(clickPos);
                        if (tagItem != null) {
                            fragment.onQbb6Click(tagItem.getUrl());
                            logCommunityEvent("Click", tagItem.getLogTrackInfo(), null);
                        }
                    }
                }
            });
            if (tagsItem.fileItemList != null) {
                for (int i = 0; i < tagsItem.fileItemList.size(); i++) {
                    FileItem fileItem = tagsItem.fileItemList.get(i);
                    if (fileItem == null)
                        continue;
                    fileItem.index = i;
                    postTagHolder.setImgWithIndex(null, i);
                }
            }
            BTImageLoader.loadImages(fragment, tagsItem.fileItemList,
                    postTagHolder.getThumb());
        } else if (itemType == TYPE_MORE) {
            RecyclerMoreHolder recyclerMoreHolder = (RecyclerMoreHolder) holder;
            // The footer is switched to its loading state on every bind; no other state is set
            // here.
            recyclerMoreHolder.setLoading(true);
        }
    }

    /**
     * Logs a View event again for each row now on screen. This lets callers count exposure when
     * the page comes back into view, since nothing is attached anew at that point.
     */
    public void resumeRecyclerView() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                // Positions outside the item list are skipped. An empty list gives first = last =
                // -1 from the layout manager, so the single pass is dropped by the i < 0 check.
                for (int i = firstPos; i <= lastPos; i++) {
                    if (items == null || i < 0 || i >= items.size()) {
                        continue;
                    }
                    // Returns null for a position that has no laid-out holder; instanceof then
                    // rejects it.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BaseRecyclerHolder) {
                        BaseRecyclerHolder holder = (BaseRecyclerHolder) viewHolder;
                        trackHolderView(holder);
                    }
                }
            }
        }
    }

    /**
     * Attachment, post, ad and topic user holders each log one View event with their own
     * logTrackInfo. The tag row logs one event for each non-null tag. Other holders, such as
     * footer, divider, video or article posts and recommended users, log nothing.
     */
    private void trackHolderView(BaseRecyclerHolder viewHolder) {
        if (viewHolder != null) {
            if (viewHolder instanceof PostTagDetailHeadViewHolder
                    || viewHolder instanceof PostTagDesHolder
                    || viewHolder instanceof PostTagLeftRightHolder
                    || viewHolder instanceof PostTagBannerHolder
                    || viewHolder instanceof PostTagDetailVideoHolder
                    || viewHolder instanceof PostTagPostHolder
                    || viewHolder instanceof PostAdAlphaViewHolder
                    || viewHolder instanceof PostAdBetaViewHolder
                    || viewHolder instanceof PostAdGammaViewHolder
                    || viewHolder instanceof PostTagTopicUserHolder) {
                logCommunityEvent("View", viewHolder.logTrackInfo, null);
            } else if (viewHolder instanceof PostTagHolder) {
                PostTagHolder postTagHolder = (PostTagHolder) viewHolder;
                if (postTagHolder.tagsItem != null && postTagHolder.tagsItem.mTagItems != null) {
                    for (int i = 0; i < postTagHolder.tagsItem.mTagItems.size(); i++) {
                        PostTagFeedItem tagItem = postTagHolder.tagsItem.mTagItems.get(i);
                        if (tagItem != null) {
                            logCommunityEvent("View", tagItem.getLogTrackInfo(), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires each time a holder's view is attached, so scrolling a row out and back in logs its
     * exposure again.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        trackHolderView(holder);
    }

    @Override
    public String getCacheDir() {
        // Cached files for this list go into the community cache directory from Config.
        return Config.getCommunityCachePath();
    }

    /**
     * Sets lastInScreen only for a promotion that is not marked updateInCache. Once set, nothing
     * here clears it, and a null promotion is ignored.
     */
    private void markAdInScreen(CommunityPromItem promItem) {
        if (promItem == null) return;
        if (!promItem.updateInCache && !promItem.lastInScreen) {
            promItem.lastInScreen = true;
        }
    }

    /**
     * Removes the ad and, when the item right after it is a divider, that divider too, then
     * refreshes every row. For example, an ad at 4 with a divider at 5 removes both, and the next
     * row moves up to 4.
     */
    private void removeAdItem(CommunityPromItem promItem, int position) {
        BaseItem item = (BaseItem) getItem(position + 1);
        if (item != null && item.itemType == TYPE_DIV) {
            items.remove(item);
        }
        items.remove(promItem);
        notifyDataSetChanged();
    }

    private void reportAdClosed(long pid) {
        // A fresh task id is stored in the fragment before sending, so the fragment can match the
        // broadcast's later result to this close.
        fragment.mRid = BTEngine.singleton().getBroadcastMgr().generateAdCloseTaskId();
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(pid, fragment.mRid);
    }

    private void logAdEvent(String eventType, String logtrackInfo, HashMap<String, String> otherArgs) {
        // Ad events are logged under the tag detail page name, with any extra arguments passed
        // through.
        AliAnalytics.logAdV3("Community_Tag_Detail", eventType, logtrackInfo, otherArgs);
    }

    private void logCommunityEvent(String eventType, String logtrackInfo, HashMap<String, String> otherArgs) {
        // Community (non-ad) events use the same page name through the community logger.
        AliAnalytics.logCommunityV3("Community_Tag_Detail", eventType, logtrackInfo, otherArgs);
    }

    /**
     * Row with an image on the left and a title and description on the right; the image is loaded
     * through imgTarget.
     */
    static class PostTagLeftRightHolder extends BaseRecyclerImgHolder {
        /**
         * Loader callback that ignores the load token and passes the bitmap straight to setImg, so
         * a null result leaves the placeholder showing.
         */
        SimpleITarget<Bitmap> imgTarget = new SimpleITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int loadToken) {
                setLoadedImage(result, loadToken);
            }

            public void setLoadedImage(Bitmap bitmap, int loadToken) {
                setImg(bitmap);
            }
        };
        private MonitorTextView titleView;
        private MonitorTextView desView;

        PostTagLeftRightHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_topic_tag_left_right_view);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_left_right_view_title);
            desView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_left_right_view_des);
        }

        /**
         * A null bitmap shows a solid color drawable as a placeholder; any other bitmap replaces
         * it.
         */
        @Override
        public void setImg(Bitmap bitmap) {
            if (bitmap == null) {
                ColorDrawable dr = new ColorDrawable(0xfff0f0f0);
                img.setImageDrawable(dr);
            } else {
                img.setImageBitmap(bitmap);
            }
        }

        /**
         * Copies the tracking info, then sets the title and description, clearing each that is
         * empty.
         */
        public void bindInfo(CommunityPostTagAttachItem attachItem) {
            if (attachItem != null) {
                logTrackInfo = attachItem.logTrackInfo;
                if (!TextUtils.isEmpty(attachItem.title)) {
                    titleView.setBTText(attachItem.title);
                } else {
                    titleView.setBTText("");
                }
                if (!TextUtils.isEmpty(attachItem.des)) {
                    desView.setBTText(attachItem.des);
                } else {
                    desView.setBTText("");
                }
            }
        }

        /**
         * Handed to BTImageLoader on each bind so that loaded bitmaps arrive in this holder's
         * ImageView.
         */
        public ITarget<Bitmap> getImgTarget() {
            return imgTarget;
        }
    }

    /**
     * Full-width banner image whose tracking info is assigned by the adapter at bind, not by the
     * holder.
     */
    static class PostTagBannerHolder extends BaseRecyclerImgHolder {
        SimpleITarget<Bitmap> imgTarget = new SimpleITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int loadToken) {
                setLoadedImage(result, loadToken);
            }

            public void setLoadedImage(Bitmap bitmap, int loadToken) {
                setImg(bitmap);
            }
        };

        PostTagBannerHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_topic_tag_detail_banner);
        }

        /**
         * Same placeholder rule as the other image holders: a null bitmap shows the fill color.
         */
        @Override
        public void setImg(Bitmap bitmap) {
            if (bitmap == null) {
                ColorDrawable dr = new ColorDrawable(0xfff0f0f0);
                img.setImageDrawable(dr);
            } else {
                img.setImageBitmap(bitmap);
            }
        }

        public ITarget<Bitmap> getImgTarget() {
            return imgTarget;
        }
    }

    /**
     * Video cover with an optional title; the cover image opens the video through the listener the
     * adapter sets.
     */
    static class PostTagDetailVideoHolder extends BaseRecyclerImgHolder {
        SimpleITarget<Bitmap> imgTarget = new SimpleITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap result, int loadToken) {
                setLoadedImage(result, loadToken);
            }

            public void setLoadedImage(Bitmap bitmap, int loadToken) {
                setImg(bitmap);
            }
        };
        private MonitorTextView titleView;

        PostTagDetailVideoHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_topic_tag_video_thumbnail);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_video_title);
        }

        @Override
        public void setImg(Bitmap bitmap) {
            if (bitmap == null) {
                ColorDrawable dr = new ColorDrawable(0xfff0f0f0);
                img.setImageDrawable(dr);
            } else {
                img.setImageBitmap(bitmap);
            }
        }

        /**
         * Unlike the image-and-text row, an empty title hides the title view instead of clearing
         * its text. A null attachment leaves the holder unchanged.
         */
        public void bindInfo(CommunityPostTagAttachItem attachItem) {
            if (attachItem != null) {
                logTrackInfo = attachItem.logTrackInfo;
                if (!TextUtils.isEmpty(attachItem.title)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setBTText(attachItem.title);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The listener goes on the cover image, not the whole row, and nothing is set when the
         * holder has no image view.
         */
        void setOnImgClickListener(View.OnClickListener onClickListener) {
            if (img != null) {
                img.setOnClickListener(onClickListener);
            }
        }

        /**
         * The same target instance is reused across binds of this holder.
         */
        public ITarget<Bitmap> getImgTarget() {
            return imgTarget;
        }
    }
}
