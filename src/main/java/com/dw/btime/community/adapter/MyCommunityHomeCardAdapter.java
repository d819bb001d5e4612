/*
 * Turns a mixed list of community items into RecyclerView cards. onCreateViewHolder maps each
 * integer view type to a layout and a holder, and onBindViewHolder reads the item at the position
 * from the inherited items list, switches on its itemType, fills the holder and starts image loads
 * through BTImageLoader. Listeners and the showAuthor and canPost flags are set once through the
 * constructor and handed to holders on later binds. Attaching a holder to the window logs a view
 * event for ads, posts, events, articles and answers. Tapping an ad's close button removes that
 * ad, and a spacer right after it, from items.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.holder.CommunityAdAlphaViewHolder;
import com.dw.btime.community.holder.CommunityAdBetaViewHolder;
import com.dw.btime.community.holder.CommunityArticleViewHolder;
import com.dw.btime.community.holder.CommunityEmptyViewHolder;
import com.dw.btime.community.holder.CommunityGammaBetaViewHolder;
import com.dw.btime.community.holder.CommunityHomeCardLineViewHolder;
import com.dw.btime.community.holder.CommunityHomeCardTitleViewHolder;
import com.dw.btime.community.item.CardTitleItem;
import com.dw.btime.community.item.CommunityEmptyItem;
import com.dw.btime.community.item.LibArticleItem;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.adapter.PostTagPostArticleHolder;
import com.dw.btime.community.posttag.adapter.PostTagPostHolder;
import com.dw.btime.community.posttag.adapter.PostTagPostVideoHolder;
import com.dw.btime.community.posttag.items.RelatedDetailViewHolder;
import com.dw.btime.community.posttag.items.RelatedTagViewHolder;
import com.dw.btime.community.posttag.items.TopicRelatedTagItem;
import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.event.view.EventTopicItemViewHolder;
import com.dw.btime.event.view.EventTopicListItemView;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because three tap actions are left to subclasses: starting a new post, opening a
 * question and the answer card's show-all action. Everything else about creating, binding, logging
 * and removing cards is handled here.
 */
public abstract class MyCommunityHomeCardAdapter extends BaseRecyclerAdapter {
    /**
     * View-type ids shared by items and holders: an item's itemType must equal one of these for
     * onBindViewHolder to reach its case. Values 1 to 4 are fillers and list states, and values
     * from 10 on are content and ad cards.
     */
    public static final int TYPE_LOAD_MORE = 1;
    public static final int TYPE_SPACING = 2;
    public static final int TYPE_LINE = 3;
    public static final int TYPE_EMPTY = 4;

    /**
     * TYPE_TOPIC, TYPE_TOPIC_VIDEO, TYPE_TOPIC_ARTICLE and TYPE_DISCUSSION all bind a
     * CommunityPostItem, each through a different holder and layout. TYPE_EMPTY_TOPIC and
     * TYPE_TOPIC_SEE_MORE are set up entirely at creation and have no bind case.
     */
    public static final int TYPE_TITLE = 10;
    public static final int TYPE_DISCUSSION = 11;
    public static final int TYPE_DISCUSSION_TAG = 12;
    public static final int TYPE_ANSWER = 13;
    public static final int TYPE_TOPIC = 14;
    public static final int TYPE_EVENT = 15;
    public static final int TYPE_ARTICLE = 16;
    public static final int TYPE_EMPTY_TOPIC = 17;
    public static final int TYPE_TOPIC_SEE_MORE = 18;
    public static final int TYPE_TOPIC_VIDEO = 19;
    public static final int TYPE_TOPIC_ARTICLE = 20;
    /**
     * All four ad types are bound as CommunityPromItem. TYPE_AD_VIDEO shares TYPE_AD_BETA's
     * layout, holder class and bind case.
     */
    public static final int TYPE_AD_ALPHA = 21;
    public static final int TYPE_AD_BETA = 22;
    public static final int TYPE_AD_GAMMA = 23;
    public static final int TYPE_AD_VIDEO = 24;
    /**
     * Binds the same IdeaQuestionItem as TYPE_ANSWER, but through IdeaItemHolder and the parenting
     * idea listener instead of CommunityAnswerHolder.
     */
    public static final int TYPE_HOME_ANSWER = 25;

    /**
     * Taken from the RecyclerView in the constructor. It is used for inflation, for starting
     * activities, for resource dimensions and as the image loader's context.
     */
    private Context context;
    /**
     * Only TYPE_TOPIC reads this. It passes the inverse to setInfo as the last argument, while the
     * video and article topic cards always pass true there.
     */
    private boolean showAuthor;
    /**
     * Decides whether the empty-state cards offer a new-topic button wired to toNewPost, and which
     * tip text they show.
     */
    private boolean canPost;
    /**
     * These four listeners are passed straight to holders on bind. The adapter never calls them
     * itself, except the ad close listener, which is called before an ad is removed.
     */
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener;
    private CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener;
    private OnParentingIdeaListener parentingIdeaListener;
    private CommunityBaseListView.OnAdCloseClickListener adCloseListener;
    /**
     * Passed as the first argument of every AliAnalytics.logCommunityV3 call in logItem.
     */
    private String trackSource;

    public MyCommunityHomeCardAdapter(String trackSource, RecyclerView recyclerView, boolean showAuthor, boolean canPost,
                                      CommunityPostItemView.OnOperListener operListener,
                                      CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener,
                                      CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener,
                                      OnParentingIdeaListener parentingIdeaListener,
                                      CommunityBaseListView.OnAdCloseClickListener adCloseListener) {
        super(recyclerView);
        this.trackSource = trackSource;
        // Calls getContext on recyclerView without a null check, so recyclerView must not be null.
        this.context = recyclerView.getContext();
        this.showAuthor = showAuthor;
        this.canPost = canPost;
        this.operListener = operListener;
        this.videoClickListener = videoClickListener;
        this.articleClickListener = articleClickListener;
        this.parentingIdeaListener = parentingIdeaListener;
        this.adCloseListener = adCloseListener;
    }

    @Override
    public String getCacheDir() {
        // Supplies the community cache path to the base adapter through its overridable
        // getCacheDir hook.
        return Config.getCommunityCachePath();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder;
        // Every case below inflates with attachToRoot false, because RecyclerView attaches item
        // views itself. Passing parent still gives the root view layout params generated by the
        // RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_LOAD_MORE: {
                View view = inflater.inflate(R.layout.list_more, parent, false);
                // The load-more row shows its progress indicator as soon as it is created. Nothing
                // in onBindViewHolder changes it afterwards.
                BTViewUtils.setViewVisible(view.findViewById(R.id.more_item_progress));
                holder = new RecyclerMoreHolder(view);
            }
            break;
            // TYPE_SPACING and TYPE_LINE share CommunityHomeCardLineViewHolder and differ only in
            // layout. Neither has a bind case, so their look comes from the layout alone.
            case TYPE_SPACING: {
                View view = inflater.inflate(R.layout.community_home_card_line, parent, false);
                holder = new CommunityHomeCardLineViewHolder(view);
            }
            break;
            case TYPE_LINE: {
                View view = inflater.inflate(R.layout.community_home_item_line, parent, false);
                holder = new CommunityHomeCardLineViewHolder(view);
            }
            break;
            case TYPE_EMPTY: {
                View view = inflater.inflate(R.layout.community_own_empty_tip, parent, false);
                holder = new CommunityEmptyViewHolder(view);
            }
            break;
            case TYPE_TITLE: {
                View view = inflater.inflate(R.layout.community_home_card_title_item, parent, false);
                holder = new CommunityHomeCardTitleViewHolder(view);
            }
            break;
            case TYPE_DISCUSSION: {
                View view = inflater.inflate(R.layout.item_topic_tag_related_detail, parent, false);
                RelatedDetailViewHolder relatedDetailViewHolder = new RelatedDetailViewHolder(view);
                // The click handlers are attached once per holder rather than per bind. The ids
                // they receive come from the holder, so they follow whichever post was last bound
                // to it.
                relatedDetailViewHolder.setOnChildClickListener(new RelatedDetailViewHolder.OnRelatedChildClickListener() {
                    @Override
                    public void onAvatarClick(long uid) {
                        // Avatar tap opens the tapped user's community page.
                        Intent intent = MyCommunityActivity.buildIntent(context, uid);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onContentTextClick(long postId) {
                        Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                        // Content tap opens the post detail screen, passing the post id under the
                        // "community_post_id" extra key.
                        intent.putExtra("community_post_id", postId);
                        context.startActivity(intent);
                    }
                });
                holder = relatedDetailViewHolder;
            }
            break;
            case TYPE_DISCUSSION_TAG: {
                View view = inflater.inflate(R.layout.item_topic_tag_related_tag, parent, false);
                holder = new RelatedTagViewHolder(view);
            }
            break;
            case TYPE_ANSWER: {
                View view = inflater.inflate(R.layout.community_answer_item_view, parent, false);
                holder = new CommunityAnswerHolder(view);
            }
            break;
            case TYPE_TOPIC: {
                View view = inflater.inflate(R.layout.community_post_item, parent, false);
                holder = new PostTagPostHolder(view);
            }
            break;
            case TYPE_EVENT: {
                // Event cards are built in code rather than inflated. The two dp sizes are
                // converted to pixels for the current screen density before being passed to the
                // view.
                EventTopicListItemView view = new EventTopicListItemView(context,
                        ScreenUtils.dp2px(context, 16), ScreenUtils.dp2px(context, 4));
                view.setJoinTvColor("#666666");
                view.hideTopLine();
                holder = new EventTopicItemViewHolder(view);
            }
            break;
            case TYPE_ARTICLE: {
                View view = inflater.inflate(R.layout.community_article_item, parent, false);
                holder = new CommunityArticleViewHolder(view);
            }
            break;
            // Unlike TYPE_EMPTY, which reuses this layout and is filled per bind, this empty state
            // is fully configured here and has no bind case.
            case TYPE_EMPTY_TOPIC: {
                View view = inflater.inflate(R.layout.community_own_empty_tip, parent, false);
                BTViewUtils.setEmptyViewVisible(view, context, true, false);
                // The tip is forced to MATCH_PARENT in both directions so it fills the list area.
                // The cast relies on the params generated when inflating with the RecyclerView as
                // parent, and the null branch creates new params if none were set.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(layoutParams);
                TextView tipView = view.findViewById(R.id.tip_tv);
                TextView newTopicView = view.findViewById(R.id.new_topic_tv);
                // With canPost the new-topic button is shown and routed to toNewPost, with the tip
                // that goes with it. Otherwise the button is hidden with GONE so it takes no
                // space, and the other tip is used.
                if (canPost) {
                    BTViewUtils.setViewVisible(newTopicView);
                    newTopicView.setOnClickListener(new RecyclerView.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toNewPost();
                        }
                    });
                    tipView.setText(R.string.str_community_own_empty_tip1);
                } else {
                    newTopicView.setVisibility(View.GONE);
                    tipView.setText(R.string.str_community_own_empty_tip);
                }
                holder = new BaseRecyclerHolder(view);
            }
            break;
            // The see-more row is a static layout held by a plain BaseRecyclerHolder; nothing here
            // binds data or sets a click handler on it.
            case TYPE_TOPIC_SEE_MORE: {
                View view = inflater.inflate(R.layout.item_topic_tag_view_more, parent, false);
                holder = new BaseRecyclerHolder(view);
            }
            break;
            case TYPE_TOPIC_VIDEO: {
                View view = inflater.inflate(R.layout.community_post_video_item, parent, false);
                holder = new PostTagPostVideoHolder(view);
            }
            break;
            case TYPE_TOPIC_ARTICLE: {
                View view = inflater.inflate(R.layout.community_post_article_item, parent, false);
                holder = new PostTagPostArticleHolder(view);
            }
            break;
            case TYPE_AD_ALPHA: {
                holder = new CommunityAdAlphaViewHolder(inflater.inflate(R.layout.community_ad_item_for_3_img, parent,
                        false));
            }
            break;
            case TYPE_AD_BETA: {
                holder = new CommunityAdBetaViewHolder(inflater.inflate(R.layout.community_ad_item_for_single_vertical_img, parent,
                        false));
            }
            break;
            // The small-image ad gets its own holder class. The video ad below reuses the beta
            // holder and vertical-image layout, so both are bound by the same case.
            case TYPE_AD_GAMMA:
                holder = new CommunityGammaBetaViewHolder(inflater.inflate(R.layout.community_ad_item_for_small_img_view, parent,
                        false));
                break;
            case TYPE_AD_VIDEO:
                holder = new CommunityAdBetaViewHolder(inflater.inflate(R.layout.community_ad_item_for_single_vertical_img, parent,
                        false));
                break;
            case TYPE_HOME_ANSWER: {
                View view = LayoutInflater.from(context).inflate(R.layout.idea_item_view_2, parent, false);
                // The holder is given the parent's context, not the stored one. Both come from the
                // same RecyclerView hierarchy.
                holder = new IdeaItemHolder(view, parent.getContext());
            }
            break;
            // Unknown view types fall back to a plain line row, so the method never returns null
            // for an unexpected type.
            default: {
                View view = inflater.inflate(R.layout.community_home_item_line, parent, false);
                holder = new CommunityHomeCardLineViewHolder(view);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        // The base bind runs first, and the case below then fills the type-specific content on top
        // of it.
        super.onBindViewHolder(viewHolder, position);
        final BaseItem item = items.get(position);
        // Dispatch is by the item's own itemType. Most cases check both the holder and item
        // classes before casting, so a mismatched pair is left unbound.
        switch (item.itemType) {
            case TYPE_EMPTY: {
                if (viewHolder instanceof CommunityEmptyViewHolder
                        && item instanceof CommunityEmptyItem) {
                    CommunityEmptyViewHolder emptyViewHolder = (CommunityEmptyViewHolder) viewHolder;
                    // canPost is passed into setInfo, and the new-topic click is only wired when
                    // posting is allowed.
                    emptyViewHolder.setInfo((CommunityEmptyItem) item, canPost);
                    if (canPost) {
                        emptyViewHolder.setOnNewTopicClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toNewPost();
                            }
                        });
                    }
                }
            }
            break;
            case TYPE_TITLE: {
                if (viewHolder instanceof CommunityHomeCardTitleViewHolder && item instanceof CardTitleItem) {
                    final CommunityHomeCardTitleViewHolder titleViewHolder = (CommunityHomeCardTitleViewHolder) viewHolder;
                    final CardTitleItem titleItem = (CardTitleItem) item;
                    titleViewHolder.setInfo(titleItem);
                    // Only the bottom padding changes, taken from the title item; the other three
                    // sides keep their current values. Because holders are recycled, every bind
                    // sets it again so a previous title's padding never carries over.
                    viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(),
                            viewHolder.itemView.getPaddingTop(), viewHolder.itemView.getPaddingRight(), titleItem.getPaddingBottom());
                }
            }
            break;
            case TYPE_DISCUSSION: {
                if (viewHolder instanceof RelatedDetailViewHolder
                        && item instanceof CommunityPostItem) {
                    RelatedDetailViewHolder relatedDetailViewHolder = (RelatedDetailViewHolder) viewHolder;
                    relatedDetailViewHolder.setInfo((CommunityPostItem) item);
                }
            }
            break;
            case TYPE_DISCUSSION_TAG: {
                if (viewHolder instanceof RelatedTagViewHolder
                        && item instanceof TopicRelatedTagItem) {
                    RelatedTagViewHolder relatedTagViewHolder = (RelatedTagViewHolder) viewHolder;
                    relatedTagViewHolder.setInfo((TopicRelatedTagItem) item);
                }
            }
            break;
            case TYPE_ANSWER: {
                if (viewHolder instanceof CommunityAnswerHolder
                        && item instanceof IdeaQuestionItem) {
                    CommunityAnswerHolder answerHolder = (CommunityAnswerHolder) viewHolder;
                    final IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    answerHolder.setInfo(questionItem);
                    // Listeners are set again on every bind so the recycled holder reports actions
                    // for the current question. Question taps go to the abstract
                    // questionViewClick.
                    answerHolder.setOnQuestionViewClick(new CommunityAnswerItemView.OnQuestionViewClick() {
                        @Override
                        public void onQuestionViewClick(long qid, String examStr) {
                            questionViewClick(qid, examStr);
                        }
                    });
                    answerHolder.setOnAnswerOperationBarClick(new CommunityAnswerItemView.OnAnswerOperationBarClickHelper(context));
                    // With no answer attached the avatar stays null, and the loader is still
                    // called, with null, for the avatar target.
                    FileItem avatarItem = null;
                    if (questionItem.answerItem != null) {
                        avatarItem = questionItem.answerItem.avatarItem;
                    }
                    BTImageLoader.loadImage(context, avatarItem,
                            answerHolder.getAvatarTarget());
                    // Starts as an empty list so the loop and loader have something to work on
                    // when there is no answer. getFileItemList may still return null, which the
                    // check below handles.
                    List<FileItem> fileItemList = new ArrayList<>();
                    if (questionItem.answerItem != null) {
                        fileItemList = questionItem.answerItem.getFileItemList();
                    }

                    answerHolder.setOnAnswerOperListener(new CommunityAnswerItemView.OnAnswerOperListener() {

                        @Override
                        public void toPhotoGallery(int selectedIndex, List<FileItem> list) {
                            openPhotoGallery(selectedIndex, list);
                        }

                    });
                    // The show-all action is forwarded unchanged to the subclass's onClickAll.
                    answerHolder.setOnAnserAllClick(new CommunityAnswerItemView.OnAnswerAllListener() {
                        @Override
                        public void onClickAll(long groupId, long questionId, String title, int type) {
                            MyCommunityHomeCardAdapter.this.onClickAll(groupId, questionId, title, type);
                        }
                    });
                    // Each file records its position in index, and the matching image slot is
                    // handed null before the batch load starts. For three files, the indices
                    // become 0, 1 and 2 and slots 0 to 2 are reset.
                    if (fileItemList != null) {
                        for (int i = 0; i < fileItemList.size(); i++) {
                            FileItem fileItem = fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                answerHolder.setImgWithIndex(null, i);
                            }
                        }
                    }
                    // One batch call loads every answer image into the answer item view.
                    BTImageLoader.loadImages(context, fileItemList,
                            answerHolder.getAnswerItemView());
                }
            }
            break;
            case TYPE_TOPIC: {
                if (viewHolder instanceof PostTagPostHolder
                        && item instanceof CommunityPostItem) {
                    final PostTagPostHolder holder = (PostTagPostHolder) viewHolder;
                    final CommunityPostItem postItem = (CommunityPostItem) item;
                    // The shared operation listener is set on each bind because the holder may
                    // have served another post before.
                    holder.setOnOperListener(operListener);
                    holder.setInfo(postItem,
                            false, false, !showAuthor);
                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    // The avatar FileItem is flagged as a square avatar on the item itself, so the
                    // flags stay set for later loads of the same item.
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    // Clears the avatar slot and the per-index image slots before the batch load
                    // below. The batch uses getAllFileList, not only fileItemList.
                    holder.setAvatar(null);
                    if (postItem.fileItemList != null) {
                        for (int i = 0; i < postItem.fileItemList.size(); i++) {
                            FileItem fileItem = postItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                holder.setImgWithIndex(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(context, postItem.getAllFileList(),
                            holder.getPostItemView());
                    // The mark icon is sized to a square, with width and height from the same
                    // dimension, by writing into the item's FileItem. When the post has no mark,
                    // null is passed to the loader.
                    FileItem markFileItem = null;
                    if (postItem.mMarkIcon != null) {
                        markFileItem = postItem.mMarkIcon;
                        markFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                        markFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                    }
                    BTImageLoader.loadImage(context, markFileItem,
                            holder.getPostIdThumbView());
                }
            }
            break;
            case TYPE_EVENT: {
                if (viewHolder instanceof EventTopicItemViewHolder
                        && item instanceof EventTopicItem) {
                    final EventTopicItemViewHolder holder = (EventTopicItemViewHolder) viewHolder;
                    final EventTopicItem eventTopicItem = (EventTopicItem) item;
                    holder.setInfo(eventTopicItem);
                    // The last event in a run hides its divider, and every other event shows it.
                    // Both branches are needed because recycled holders keep the previous state.
                    if (eventTopicItem.isLast) {
                        holder.hideBottomLine();
                    } else {
                        holder.showBottomLine();
                    }

                    // Only the first file is used as the event thumbnail. A null or empty list
                    // leaves thumbItem null.
                    FileItem thumbItem = null;
                    List<FileItem> fileItmes = eventTopicItem.fileItemList;
                    if (fileItmes != null && !fileItmes.isEmpty()) {
                        thumbItem = fileItmes.get(0);
                    }
                    BTImageLoader.loadImage(context, thumbItem,
                            holder.getThumbTarget());
                }
            }
            break;
            case TYPE_ARTICLE: {
                if (viewHolder instanceof CommunityArticleViewHolder
                        && item instanceof LibArticleItem) {
                    final CommunityArticleViewHolder communityArticleViewHolder = (CommunityArticleViewHolder) viewHolder;
                    final LibArticleItem libArticleItem = (LibArticleItem) item;
                    communityArticleViewHolder.setInfo(libArticleItem);
                }
            }
            break;
            // This case casts the holder without an instanceof check, so a CommunityPostItem of
            // this type must arrive with a PostTagPostVideoHolder.
            case TYPE_TOPIC_VIDEO:
                if (item instanceof CommunityPostItem) {
                    final CommunityPostItem postItem = (CommunityPostItem) item;
                    final PostTagPostVideoHolder holder = (PostTagPostVideoHolder) viewHolder;
                    holder.setOnOperListener(operListener);
                    holder.setOnClickVideoListener(videoClickListener);
                    holder.setInfo(postItem,
                            false, false, true);
                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    holder.setAvatar(null);
                    // Only the first file is treated as the video cover and gets fitType 2 before
                    // loading. An empty or null list skips both the flag and the slot reset.
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem fileItem = postItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.fitType = 2;
                        }
                        holder.setContentImg(null);
                    }
                    BTImageLoader.loadImages(context, postItem.getAllFileList(),
                            holder.getPostVideoView());
                    FileItem markFileItem = null;
                    if (postItem.mMarkIcon != null) {
                        markFileItem = postItem.mMarkIcon;
                        markFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                        markFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                    }
                    BTImageLoader.loadImage(context, markFileItem, holder.getPostIdThumbView());
                }

                break;
            // Same flow as the video card, with the article click listener and the article view as
            // the batch-load target. The holder is likewise cast without a check.
            case TYPE_TOPIC_ARTICLE:
                if (item instanceof CommunityPostItem) {
                    final CommunityPostItem postItem = (CommunityPostItem) item;
                    final PostTagPostArticleHolder holder = (PostTagPostArticleHolder) viewHolder;
                    holder.setOnOperListener(operListener);
                    holder.setOnClickArticleListener(articleClickListener);
                    holder.setInfo(postItem,
                            false, false, true);
                    FileItem avatarItem = null;
                    if (postItem.userItem != null) {
                        avatarItem = postItem.userItem.avatarItem;
                    }
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    holder.setAvatar(null);
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem fileItem = postItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.fitType = 2;
                        }
                        holder.setContentImg(null);
                    }
                    BTImageLoader.loadImages(context, postItem.getAllFileList(),
                            holder.getPostArticleView());
                    FileItem markFileItem = null;
                    if (postItem.mMarkIcon != null) {
                        markFileItem = postItem.mMarkIcon;
                        markFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                        markFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
                    }
                    BTImageLoader.loadImage(context, markFileItem, holder.getPostIdThumbView());
                }
                break;
            // The three-image ad casts the item to CommunityPromItem after checking only the
            // holder class.
            case TYPE_AD_ALPHA: {
                if (viewHolder instanceof CommunityAdAlphaViewHolder) {
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdAlphaViewHolder holder = (CommunityAdAlphaViewHolder) viewHolder;
                    holder.setInfo(promItem);

                    // Every non-null image gets its index and fitType 2, and its thumb slot is
                    // reset before the batch load. For two images, slots 0 and 1 are reset.
                    if (promItem.fileItemList != null) {
                        for (int i = 0; i < promItem.fileItemList.size(); i++) {
                            FileItem fileItem = promItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                fileItem.fitType = 2;
                                holder.setThumb(null, i);
                            }
                        }
                    }
                    BTImageLoader.loadImages(context, promItem.fileItemList, holder.getView());
                    // Close runs in order: notify the optional close listener, drop the ad and a
                    // following spacer from items, then broadcast the ad's pid. The listener
                    // therefore still sees the item before it is removed.
                    holder.setOnCloseBtnClick(new RecyclerView.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adCloseListener != null) {
                                adCloseListener.onAdCloseClick(promItem);
                            }
                            // position is the value captured at bind time. Removal ends in
                            // notifyDataSetChanged, which rebinds visible holders so their
                            // captured positions are renewed.
                            removeAdItem(promItem, position);
                            notifyAdClosed(promItem.pid);
                        }
                    });
                }

            }
            break;
            // Video and beta ads bind the same way: the first image only, with fitType 2, loaded
            // into the holder's image view. With no images the loader receives null.
            case TYPE_AD_VIDEO:
            case TYPE_AD_BETA: {
                if (viewHolder instanceof CommunityAdBetaViewHolder) {
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityAdBetaViewHolder holder = (CommunityAdBetaViewHolder) viewHolder;
                    holder.setInfo(promItem);
                    FileItem imgItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imgItem = promItem.fileItemList.get(0);
                        if (imgItem != null) {
                            imgItem.fitType = 2;
                        }
                        holder.setThumb(null);
                    }

                    BTImageLoader.loadImage(context, imgItem, holder.getImageView());
                    holder.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adCloseListener != null) {
                                adCloseListener.onAdCloseClick(promItem);
                            }
                            removeAdItem(promItem, position);
                            notifyAdClosed(promItem.pid);
                        }
                    });
                }
            }
            break;
            // Same single-image and close flow as the beta ad, through the small-image holder.
            case TYPE_AD_GAMMA: {
                if (viewHolder instanceof CommunityGammaBetaViewHolder) {
                    final CommunityPromItem promItem = (CommunityPromItem) item;
                    CommunityGammaBetaViewHolder holder = (CommunityGammaBetaViewHolder) viewHolder;
                    holder.setInfo(promItem);
                    FileItem imgItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imgItem = promItem.fileItemList.get(0);
                        if (imgItem != null) {
                            imgItem.fitType = 2;
                        }
                        holder.setThumb(null);
                    }

                    BTImageLoader.loadImage(context, imgItem, holder.getImageView());
                    holder.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adCloseListener != null) {
                                adCloseListener.onAdCloseClick(promItem);
                            }
                            removeAdItem(promItem, position);
                            notifyAdClosed(promItem.pid);
                        }
                    });
                }
            }
            break;
            // Binds the idea-style answer card. The listener given to the constructor is passed on
            // here, so the holder reports its own events through it.
            case TYPE_HOME_ANSWER: {
                if (viewHolder instanceof IdeaItemHolder && item instanceof IdeaQuestionItem) {
                    IdeaItemHolder holder = (IdeaItemHolder) viewHolder;
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                    holder.setInfo(ideaQuestionItem);
                    holder.setOnParentingIdeaListener(parentingIdeaListener);

                    FileItem thumb = null;
                    FileItem avatar = null;
                    IdeaAnswerItem answerItem = ideaQuestionItem.answerItem;
                    // The answer photo is sized from the idea item dimensions before loading. With
                    // no answer or no photo, null goes to the loader.
                    if (answerItem != null) {
                        holder.setKey(answerItem.key);

                        thumb = answerItem.answerPhoto;
                        if (thumb != null) {
                            thumb.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                            thumb.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                        }
                    }
                    BTImageLoader.loadImage(context, thumb, holder.getAnswerThumb());

                    if (answerItem != null) {
                        holder.setKey(answerItem.key);

                        // The avatar is given its display size and marked as an avatar before
                        // loading. With no answer, null is loaded into the avatar target.
                        avatar = answerItem.avatarItem;
                        if (avatar != null) {
                            avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height_1);
                            avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width_1);
                            avatar.isAvatar = true;
                        }
                    }
                    BTImageLoader.loadImage(context, avatar, holder.getAvatar(), true);
                }
            }
            break;
        }
    }

    /**
     * Called from the new-topic button of both empty-state cards, and only when canPost is true.
     */
    public abstract void toNewPost();

    /**
     * Called when the question part of a TYPE_ANSWER card is tapped, with the ids and string
     * reported by the answer item view.
     */
    public abstract void questionViewClick(long groupIds, String questionVs);

    /**
     * Receives the answer card's show-all tap. The arguments arrive in the order onClickAll's
     * listener reports them.
     */
    protected abstract void onClickAll(long groupIds, long questionId,
                                       String questionVs, int level);

    /**
     * Opens the large-image viewer for an answer's photos, as requested through the answer card's
     * toPhotoGallery callback.
     */
    private void openPhotoGallery(int selectedIndex, List<FileItem> list) {
        // A null or empty list, or a missing context, returns without starting anything.
        if(list == null || list.isEmpty() || context == null) {
            return;
        }
        Intent intent = new Intent(context, BaseLargeViewActivity.class);
        // Each CommunityUtils getter builds one value from the same list, so they stay in the
        // list's order. selectedIndex is passed through unchanged.
        Utils.putIntentExtra(intent,
                CommunityUtils.getFiles(list),
                selectedIndex,
                CommunityUtils.getGsonList(list),
                CommunityUtils.getRadioFiles(list),
                CommunityUtils.getWidths(list),
                CommunityUtils.getHeights(list),
                CommunityUtils.getFitType(list));
        context.startActivity(intent);
    }

    /**
     * Logging runs on every attach, so a card that scrolls out and back in is logged again each
     * time.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (items != null && holder != null) {
            // getAdapterPosition can be -1 or past the end while the list is changing, for example
            // right after an ad was removed. The bounds check skips logging in those cases.
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < items.size()) {
                BaseItem baseItem = items.get(position);
                if (baseItem != null) {
                    logItem(baseItem);
                }
            }
        }
    }

    /**
     * Public so callers can log an item directly. Types without a case here, such as titles,
     * lines, spacers, empty states and load-more, log nothing.
     */
    public void logItem(BaseItem baseItem) {
        if (baseItem == null) {
            return;
        }
        switch (baseItem.itemType) {
            // Ad cards send both a "View" analytics event and the item's ad tracking list to
            // AdMonitor, with the fixed argument 1.
            case TYPE_AD_ALPHA:
            case TYPE_AD_BETA:
            case TYPE_AD_GAMMA:
            case TYPE_AD_VIDEO:
                if (baseItem instanceof CommunityPromItem) {
                    CommunityPromItem prom = (CommunityPromItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", prom.logTrackInfo);
                    AdMonitor.addMonitorLog(context, prom.adTrackApiList, 1);
                }
                break;
            // Topic cards of all three kinds also carry ad tracking, so they report to AdMonitor
            // as well as analytics.
            case TYPE_TOPIC:
            case TYPE_TOPIC_VIDEO:
            case TYPE_TOPIC_ARTICLE:
                if (baseItem instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    AdMonitor.addMonitorLog(context, postItem.adTrackApiList, 1);
                    AliAnalytics.logCommunityV3(trackSource, "View", postItem.logTrackInfo);
                }
                break;
            // Event, article, discussion, tag and answer cards only send the "View" analytics
            // event with their own track info.
            case TYPE_EVENT:
                if (baseItem instanceof EventTopicItem) {
                    EventTopicItem eventItem = (EventTopicItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", eventItem.logTrackInfo);
                }
                break;
            case TYPE_ARTICLE:
                if (baseItem instanceof LibArticleItem) {
                    LibArticleItem article = (LibArticleItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", article.logTrackInfo);
                }
                break;
            case TYPE_DISCUSSION:
                if (baseItem instanceof CommunityPostItem) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", postItem.logTrackInfo);
                }
                break;
            case TYPE_DISCUSSION_TAG:
                if (baseItem instanceof TopicRelatedTagItem) {
                    TopicRelatedTagItem tagItem = (TopicRelatedTagItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", tagItem.logTrackInfo);
                }
                break;
            case TYPE_ANSWER:
            case TYPE_HOME_ANSWER:
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    AliAnalytics.logCommunityV3(trackSource, "View", questionItem.logTrackInfo);
                }
                break;
        }
    }

    /**
     * Tells the rest of the app through the engine's broadcast manager that the ad with this pid
     * was closed. The second argument is a fixed constant.
     */
    private void notifyAdClosed(long pid) {
        BTEngine.singleton()
                .getBroadcastMgr()
                .sendAdBeenClosed(pid, 238L);
    }

    /**
     * Removes an ad card and the spacer that follows it, so no empty gap is left. If items is
     * null, nothing happens.
     */
    private void removeAdItem(CommunityPromItem promItem, int position) {
        if (items != null) {
            // Looks one slot ahead of the ad. A null result, such as when the ad is last, leaves
            // only the ad to remove.
            BaseItem nextItem = (BaseItem) getItem(position + 1);
            if (nextItem != null && nextItem.itemType == TYPE_SPACING) {
                // The spacer is removed by object, before the ad. Neither removal depends on
                // indices shifting correctly. For [title, ad, spacer, post] with position 1, the
                // spacer goes first, then the ad, leaving [title, post].
                items.remove(nextItem);
            }
            items.remove(promItem);
            // A full refresh rather than a ranged notify, so every visible holder is rebound and
            // its close handler captures the new position.
            notifyDataSetChanged();
        }

    }
}
