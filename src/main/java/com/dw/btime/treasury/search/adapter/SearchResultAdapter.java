/*
 * Backs a RecyclerView that shows grouped search results: section titles, "more" rows, dividers,
 * several content row kinds, community posts and tag rows, a no-result row and a load-more footer.
 * onCreateViewHolder picks a layout and holder from the view type, and onBindViewHolder casts the
 * item at that position to the matching model and passes it to the holder. The adapter-wide
 * keyword in matcherStr reaches each row through highlightKeyword, which colors matches in titles
 * and descriptions. onViewAttachedToWindow reports a "View" analytics event for the page named by
 * the subclass's getPageName. Tag clicks go out through OnTagItemClickListener with both the row
 * position and the tag index.
 */
package com.dw.btime.treasury.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.search.SearchResultFragment;
import com.dw.btime.treasury.search.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.view.ChildRearingSearchCanEatItemView;
import com.dw.btime.treasury.view.SearchCommunityPostView;
import com.dw.btime.treasury.view.SearchCommunityTagView;
import com.dw.btime.treasury.view.TreasuryAdBannerItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryEventFeedbackItem;
import com.dw.btime.treasury.view.TreasuryEventFeedbackItemView;
import com.dw.btime.treasury.view.TreasuryEventItem;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract because each search page must supply its analytics page name; the item list, holder
 * base behavior and image handling come from BaseRecyclerAdapter.
 */
public abstract class SearchResultAdapter extends BaseRecyclerAdapter {

    /**
     * View-type ids, used both as BaseItem.itemType and as the RecyclerView view type, so the
     * values must stay distinct and match the switch cases in the create, bind and attach methods.
     */
    public static final int TYPE_SEARCH_TYPE_TITTLE  = 0;
    public static final int TYPE_SEARCH_TYPE_MORE    = 1;
    public static final int TYPE_SEARCH_TYPE_DIV     = 2;
    public static final int TYPE_SEARCH_EVENT        = 3;
    public static final int TYPE_SEARCH_AD_BANNER    = 4;
    public static final int TYPE_SEARCH_FOOD         = 5;
    public static final int TYPE_SEARCH_RECIPE       = 6;
    public static final int TYPE_SEARCH_ALBUM        = 7;
    public static final int TYPE_SEARCH_ARTICLE      = 8;
    public static final int TYPE_SEARCH_QUESTION_ANSWER = 9;
    public static final int TYPE_SEARCH_NO_RESULT = 10;
    public static final int TYPE_LOAD_MORE = 11;
    public static final int TYPE_SEARCH_COMMUNITY_POST = 12;
    public static final int TYPE_SEARCH_COMMUNITY_POST_TAG = 13;

    /**
     * Current search keyword for highlighting; it starts empty, so no text is colored until
     * setMatcherStr is called.
     */
    private String matcherStr = "";
    /**
     * Optional receiver for tag clicks; while null, clicks on tags in a tag row are ignored.
     */
    private OnTagItemClickListener tagClickListener;

    public SearchResultAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Runs each time a row scrolls into view, so one item may be logged many times over a session.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be negative (NO_POSITION) while the list is changing, so the
        // bounds check prevents an out-of-range get.
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        BaseItem item = items.get(pos);
        // Both itemType and the Java class are checked; an item whose type and class disagree is
        // skipped without logging.
        if (item.itemType == TYPE_SEARCH_QUESTION_ANSWER) {
            if (item instanceof TreasuryQuestionAnswerItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryQuestionAnswerItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_AD_BANNER) {
            if (item instanceof TreasuryAdBannerItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryAdBannerItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_ALBUM) {
            if (item instanceof TreasuryAlbumItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryAlbumItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_ARTICLE) {
            if (item instanceof TreasuryArticleItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryArticleItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_RECIPE) {
            if (item instanceof TreasuryRecipeItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryRecipeItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_FOOD) {
            if (item instanceof TreasuryFoodItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryFoodItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_EVENT) {
            if (item instanceof TreasuryEventItem) {
                //统计View
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((TreasuryEventItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_COMMUNITY_POST) {
            if (item instanceof CommunityPostItem) {
                AliAnalytics.logParentingV3(getPageName(), "View",
                        ((CommunityPostItem) item).logTrackInfo);
            }
        } else if (item.itemType == TYPE_SEARCH_COMMUNITY_POST_TAG) {
            // A tag row logs one event per tag rather than one for the row: for three non-null
            // tags, three "View" events are sent and null entries are skipped.
            if (item instanceof CommunityPostTagsItem) {
                List<PostTagFeedItem> postTagFeedItems =
                        ((CommunityPostTagsItem) item).mTagItems;
                if (postTagFeedItems != null) {
                    for (int i = 0; i < postTagFeedItems.size(); i++) {
                        PostTagFeedItem postTagFeedItem = postTagFeedItems.get(i);
                        if (postTagFeedItem != null) {
                            AliAnalytics.logParentingV3(getPageName(),
                                    "View",
                                    postTagFeedItem.getLogTrackInfo());
                        }
                    }
                }
            }
        }
    }

    /**
     * Each known view type inflates its own layout without attaching it to the parent, which
     * RecyclerView requires; unknown types go to the base adapter.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.LayoutParams layoutParams;
        switch (viewType) {
            case TYPE_SEARCH_TYPE_TITTLE: {
                View view = inflater.inflate(R.layout.treasury_search_title_item_view, parent,
                        false);
                return new TitleViewHolder(view);
            }
            case TYPE_SEARCH_TYPE_MORE: {
                View view = inflater.inflate(R.layout.item_search_type_more, parent, false);
                return new MoreViewHolder(view);
            }
            case TYPE_SEARCH_TYPE_DIV: {
                View view = inflater.inflate(R.layout.item_search_type_div, parent, false);
                // The divider needs no binding, so a plain base holder is enough.
                return new BaseRecyclerHolder(view);
            }
            case TYPE_SEARCH_EVENT: {
                View view = inflater.inflate(R.layout.item_search_activity, parent, false);
                return new EventViewHolder(view);
            }
            case TYPE_SEARCH_AD_BANNER: {
                View view = inflater.inflate(R.layout.item_search_ad_banner, parent, false);
                return new AdBannerViewHolder(view);
            }
            case TYPE_SEARCH_FOOD: {
                View view = inflater.inflate(R.layout.item_search_can_eat, parent, false);
                return new SearchCanEatViewHolder(view);
            }
            case TYPE_SEARCH_RECIPE: {
                View view = inflater.inflate(R.layout.item_search_cookbook, parent, false);
                return new SearchCookbookViewHolder(view);
            }
            case TYPE_SEARCH_ALBUM: {
                View view = inflater.inflate(R.layout.item_search_baby_listen, parent, false);
                return new SearchBabyListenViewHolder(view);
            }
            case TYPE_SEARCH_ARTICLE: {
                View view = inflater.inflate(R.layout.item_search_knowledge, parent, false);
                return new SearchKnowledgeViewHolder(view);
            }
            case TYPE_SEARCH_QUESTION_ANSWER: {
                View view = inflater.inflate(R.layout.item_search_question_answer, parent, false);
                return new SearchQuestionAnswerViewHolder(view);
            }
            case TYPE_SEARCH_NO_RESULT: {
                View view = inflater.inflate(R.layout.item_search_no_result, parent, false);
                return new SearchNoResultHolder(view);
            }
            // The load-more footer gets explicit full-width, wrap-height params so it spans the
            // list regardless of what the inflated layout declares.
            case TYPE_LOAD_MORE: {
                View view = inflater.inflate(R.layout.list_load_more, parent, false);
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                return new RecyclerMoreHolder(view);
            }
            // onBindViewHolder casts itemView to SearchCommunityPostView, so the root of this
            // layout must be that view class; the holder itself holds no fields.
            case TYPE_SEARCH_COMMUNITY_POST: {
                View view =
                        inflater.inflate(R.layout.item_search_type_community_post, parent, false);
                return new SearchCommunityPostViewHolder(view);
            }
            // As with posts, the root of this layout must be a SearchCommunityTagView for the bind
            // cast to succeed.
            case TYPE_SEARCH_COMMUNITY_POST_TAG: {
                View view =
                        inflater.inflate(R.layout.item_search_type_community_tag, parent, false);
                return new SearchCommunityTagViewHolder(view);
            }
            default:
                break;
        }
        // View types not handled above, such as any the base adapter defines, are created by the
        // superclass.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        // The base bind runs first, then the item is rebound here by view type.
        super.onBindViewHolder(holder, position);
        // Guards against a null list and stale positions before the item lookup.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // The switch uses the holder's view type, then casts the item to the model for that type;
        // a list entry whose itemType does not match its class would throw ClassCastException
        // here.
        switch (holder.getItemViewType()) {
            case TYPE_SEARCH_TYPE_TITTLE: {
                Common.TitleItem titleItem = (Common.TitleItem) item;
                TitleViewHolder titleViewHolder =
                        (TitleViewHolder) holder;
                String title = TextUtils.isEmpty(titleItem.title) ? "" : titleItem.title;
                titleViewHolder.setTitle(title);
                return;
            }
            case TYPE_SEARCH_TYPE_MORE: {
                SearchResultFragment.ResultItem searchResultItem =
                        (SearchResultFragment.ResultItem) item;
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                moreViewHolder.setMoreTitle(searchResultItem.getSearchType());
                return;
            }
            case TYPE_SEARCH_EVENT: {
                TreasuryEventItem eventItem = (TreasuryEventItem) item;
                EventViewHolder eventViewHolder = (EventViewHolder) holder;
                eventViewHolder.setInfo(eventItem);
                return;
            }
            case TYPE_SEARCH_AD_BANNER: {
                TreasuryAdBannerItem adBannerItem = (TreasuryAdBannerItem) item;
                AdBannerViewHolder adBannerViewHolder =
                        (AdBannerViewHolder) holder;
                adBannerViewHolder.setInfo(adBannerItem);
                return;
            }
            case TYPE_SEARCH_FOOD: {
                TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                SearchCanEatViewHolder canEatViewHolder =
                        (SearchCanEatViewHolder) holder;
                // The static holders cannot read the adapter's field, so the keyword is copied
                // into them first; setInfo must come after setMatcherStr or it highlights with the
                // previous keyword.
                canEatViewHolder.setMatcherStr(matcherStr);
                canEatViewHolder.setInfo(foodItem);
                return;
            }
            case TYPE_SEARCH_RECIPE: {
                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                SearchCookbookViewHolder searchCookbookViewHolder =
                        (SearchCookbookViewHolder) holder;
                searchCookbookViewHolder.setMatcherStr(matcherStr);
                searchCookbookViewHolder.setInfo(recipeItem);
                return;
            }
            case TYPE_SEARCH_ALBUM: {
                TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                SearchBabyListenViewHolder babyListenViewHolder =
                        (SearchBabyListenViewHolder) holder;
                babyListenViewHolder.setMatcherStr(matcherStr);
                babyListenViewHolder.setInfo(albumItem);
                return;
            }
            case TYPE_SEARCH_ARTICLE: {
                TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                SearchKnowledgeViewHolder knowledgeViewHolder =
                        (SearchKnowledgeViewHolder) holder;
                knowledgeViewHolder.setMatcherStr(matcherStr);
                knowledgeViewHolder.setInfo(articleItem);
                return;
            }
            case TYPE_SEARCH_QUESTION_ANSWER: {
                TreasuryQuestionAnswerItem questionAnswerItem = (TreasuryQuestionAnswerItem) item;
                SearchQuestionAnswerViewHolder questionAnswerViewHolder =
                        (SearchQuestionAnswerViewHolder) holder;
                questionAnswerViewHolder.setMatcherStr(matcherStr);
                questionAnswerViewHolder.setInfo(questionAnswerItem);
                return;
            }
            case TYPE_SEARCH_COMMUNITY_POST: {
                // The post view does its own binding and highlighting and gets the keyword
                // directly.
                final CommunityPostItem communityPostItem = (CommunityPostItem) item;
                ((SearchCommunityPostView) holder.itemView).setInfo(
                        communityPostItem, matcherStr);
                return;
            }
            case TYPE_SEARCH_COMMUNITY_POST_TAG: {
                final CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
                ((SearchCommunityTagView) holder.itemView).setInfo(
                        tagsItem, matcherStr, new SearchCommunityTagView.OnTagItemClickListener() {
                            @Override
                            public void onTagClick(View view, int tagIndex) {
                                if (tagClickListener != null) {
                                    // The position is read when the tag is clicked, not captured
                                    // at bind time, so it stays correct after rows are inserted or
                                    // removed above; it may be NO_POSITION if the row is being
                                    // removed.
                                    tagClickListener.onTagClick(view, holder.getAdapterPosition(),
                                            tagIndex);
                                }
                            }
                        });
                return;
            }
            // Divider, no-result and load-more rows need no data binding here.
            default:
                break;
        }
    }

    /**
     * Rows already on screen keep their old highlighting until they are rebound; a null or empty
     * keyword turns highlighting off.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * Inner (non-static) holder; it shows the section title, which onBindViewHolder turns into ""
     * when it is empty.
     */
    class TitleViewHolder extends BaseRecyclerHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Inner holder so it can call the adapter's getMoreTitle.
     */
    class MoreViewHolder extends BaseRecyclerHolder {
        private TextView titleView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_itemSearchTypeMore_tittle);
        }

        /**
         * The type is the search category from the result item, turned into a localized label.
         */
        public void setMoreTitle(int type) {
            titleView.setText(getMoreTitle(titleView.getContext(), type));
        }

    }

    /**
     * Builds the "more" label by appending a category name to the base string.
     */
    private String getMoreTitle(Context context, int type) {
        String moreTitle = context.getString(R.string.more);
        // In English the plain "more" string is returned without any category suffix.
        if (Config.isEnglish()) {
            return moreTitle;
        }
        // Each listed category code appends its own resource string; codes not listed leave just
        // the "more" text.
        switch (type) {
            case 29:
                moreTitle += context.getResources().getString(R.string.str_treasury_search_article);
                break;
            case 0:
                moreTitle += context.getResources().getString(R.string.str_treasury_article);
                break;
            case 30:
                moreTitle += context.getResources().getString(R.string.str_treasury_article_point);
                break;
            case 31:
                moreTitle += context.getResources().getString(R.string.str_treasury_idea);
                break;
            case 2:
                moreTitle += context.getResources().getString(R.string.str_treasury_recipe);
                break;
            case 5:
                moreTitle += context.getResources().getString(R.string.str_treasury_story);
                break;
            case 8:
                moreTitle += context.getResources().getString(R.string.str_treausry_eat);
                break;
            case 32:
                moreTitle += context.getResources().getString(R.string.str_treasury_community_post);
                break;
        }
        return moreTitle;
    }

    /**
     * Non-static so setInfo can read the adapter's current matcherStr directly instead of keeping
     * its own copy.
     */
    class EventViewHolder extends BaseRecyclerImgHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView peopleView;
        private RelativeLayout useLayout;
        private LinearLayout feedbackList;

        public EventViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchActivity_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchActivity_tittle);
            peopleView = itemView.findViewById(R.id.tv_itemSearchActivity_peopleSum);
            useLayout = itemView.findViewById(R.id.rl_itemSearchActivity_use);
            feedbackList = itemView.findViewById(R.id.ll_itemSearchActivity_feedBackList);
        }

        /**
         * Binds title, description, cover image and feedback rows; a null item leaves the views as
         * they were.
         */
        public void setInfo(TreasuryEventItem item) {
            if (item != null) {
                titleView.setText(
                        highlightKeyword(item.displayTitle, matcherStr));
                peopleView.setText(
                        highlightKeyword(item.des, matcherStr));
                //图片
                FileItem upFileItem = null;
                // Only the first file is used as the cover image.
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    upFileItem = item.fileItemList.get(0);
                }
                // Width and height both come from the same width dimension, so the cover is loaded
                // as a square; the FileItem in the model is changed in place.
                if (upFileItem != null) {
                    upFileItem.index = 0;
                    upFileItem.displayWidth = imageView.getContext().getResources()
                            .getDimensionPixelOffset(
                            R.dimen.search_activity_img_width);
                    upFileItem.displayHeight = imageView.getContext().getResources()
                            .getDimensionPixelOffset(
                            R.dimen.search_activity_img_width);
                }
                // Called with a null FileItem too when the event has no images.
                BTImageLoader.loadImage(imageView.getContext(), upFileItem, imageView);

                //反馈列表
                feedbackList.removeAllViews();
                // The old feedback rows were removed just above because recycled holders would
                // otherwise keep rows from an earlier event; an empty or missing list hides the
                // whole section and ends the bind.
                if (item.eventFeedbackList == null || item.eventFeedbackList.isEmpty()) {
                    BTViewUtils.setViewGone(useLayout);
                    return;
                }
                BTViewUtils.setViewVisible(useLayout);
                // Inflates one feedback view per entry on every bind, attaching each to the list
                // after setting its data.
                for (TreasuryEventFeedbackItem feedbackItem : item.eventFeedbackList) {
                    TreasuryEventFeedbackItemView view = (TreasuryEventFeedbackItemView) LayoutInflater
                            .from(feedbackList.getContext()).inflate(R.layout.treasury_search_event_feedback,
                                    feedbackList, false);
                    view.setInfo(feedbackItem);
                    feedbackList.addView(view);
                }
            }
        }
    }

    /**
     * Inner holder showing a full-width banner whose height follows the image's aspect ratio when
     * it is known.
     */
    class AdBannerViewHolder extends BaseRecyclerHolder {
        private TextView titleView;
        private ImageView imageView;

        public AdBannerViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_itemSearchAdBanner_tittle);
            imageView = itemView.findViewById(R.id.iv_itemSearchAdBanner_img);
        }

        public void setInfo(TreasuryAdBannerItem item) {
            if (item == null) {
                return;
            }
            titleView.setText(highlightKeyword(item.displayTitle, matcherStr));
            // With no files the method returns right after the title, so the image view's size and
            // content are not updated by this bind.
            if (item.fileItemList == null || item.fileItemList.isEmpty()) {
                return;
            }
            FileItem fileItem = item.fileItemList.get(0);
            fileItem.index = 0;
            // The banner spans the screen minus a 16dp margin on each side. Example: a 1080px
            // screen at density 3 gives 1080 − 2×48 = 984px wide and a default height of (int)(984
            // × 0.4) = 393px.
            fileItem.displayWidth = ScreenUtils.getScreenWidth(imageView.getContext()) - ScreenUtils.dp2px(
                    imageView.getContext(), 16.0F) * 2;
            fileItem.displayHeight = (int) (fileItem.displayWidth * (0.4F));
            // The parsed FileData is cached on the FileItem, so the JSON is parsed only on the
            // first bind of this item.
            if (!TextUtils.isEmpty(fileItem.gsonData)) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
                if (fileItem.fileData != null) {
                    FileData fileData = (FileData) fileItem.fileData;
                    // The real ratio is used only when both sizes are present and the width is
                    // positive, which avoids division by zero; otherwise the 0.4 default stays.
                    if (fileData.getWidth() != null &&
                            fileData.getHeight() != null &&
                            fileData.getWidth() > 0) {
                        // Example: a 750×300 image gives scale 0.4, so a 984px width yields height
                        // 393.
                        float scale = (float) fileData.getHeight() / fileData.getWidth();
                        fileItem.displayWidth = ScreenUtils.getScreenWidth(imageView.getContext())
                                - ScreenUtils.dp2px(imageView.getContext(), 16.0F) * 2;
                        fileItem.displayHeight = (int) (fileItem.displayWidth * scale);
                    }
                    // Writes the adjusted FileItem back into slot 0 of the model's file list.
                    item.fileItemList.set(0, fileItem);
                }
            }
            // The view's layout params are sized to the computed box before loading, so the image
            // shows at that size.
            ViewGroup.LayoutParams itemImgLayoutParams = imageView.getLayoutParams();
            itemImgLayoutParams.width = fileItem.displayWidth;
            itemImgLayoutParams.height = fileItem.displayHeight;
            imageView.setLayoutParams(itemImgLayoutParams);
            BTImageLoader.loadImage(imageView.getContext(),
                    item.fileItemList.get(0), imageView);
        }
    }

    /**
     * Static holder, so the keyword has to be pushed in through setMatcherStr before each setInfo.
     */
    public static class SearchCanEatViewHolder extends BaseRecyclerHolder {
        private ChildRearingSearchCanEatItemView canEatView;
        private String matcherStr;

        public SearchCanEatViewHolder(View itemView) {
            super(itemView);
            canEatView = itemView.findViewById(R.id.canEatView_itemSearchCanEat);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        /**
         * Highlighting and layout are handled by the can-eat view using the stored keyword.
         */
        public void setInfo(TreasuryFoodItem info) {
            canEatView.setInfo(info, matcherStr);
        }
    }

    /**
     * Recipe row: a divider, a highlighted title and a fixed-size cover image.
     */
    public static class SearchCookbookViewHolder extends BaseRecyclerHolder {

        private ImageView imageView;
        private TextView titleView;
        private View dividerView;
        private String matcherStr;

        public SearchCookbookViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchCookbook_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchCookbook_tittle);
            dividerView = itemView.findViewById(R.id.view_itemSearchCookbook_div);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryRecipeItem info) {
            if (info == null) {
                return;
            }
            // The divider is hidden on the first item of a group and shown on all later ones,
            // which separates rows within a section.
            if (!info.first) {
                BTViewUtils.setViewVisible(dividerView);
            } else {
                BTViewUtils.setViewGone(dividerView);
            }
            // A null or empty title shows as empty text.
            titleView.setText(highlightKeyword(TextUtils.isEmpty(info.title) ? "" : info.title, matcherStr));
            FileItem upFileItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                upFileItem = info.fileItemList.get(0);
            }
            // The cover is sized from width and height dimensions before loading; with no files a
            // null FileItem is passed to the loader.
            if (upFileItem != null) {
                upFileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(
                        R.dimen.search_cookbook_img_width);
                upFileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(
                        R.dimen.search_cookbook_img_height);
            }
            BTImageLoader.loadImage(imageView.getContext(), upFileItem, imageView);
        }
    }

    /**
     * Album row: highlighted title and description over a fixed-size cover.
     */
    public static class SearchBabyListenViewHolder extends BaseRecyclerHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        private String matcherStr;

        public SearchBabyListenViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchBabyListen_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchBabyListen_tittle);
            descView = itemView.findViewById(R.id.tv_itemSearchBabyListen_desc);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        /**
         * Title and description are both highlighted; missing values become empty text.
         */
        public void setInfo(TreasuryAlbumItem item) {
            if (item != null) {
                titleView.setText(highlightKeyword(TextUtils.isEmpty(item.title) ? "" : item.title, matcherStr));
                descView.setText(highlightKeyword(TextUtils.isEmpty(item.des) ? "" : item.des, matcherStr));
                FileItem upFileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    upFileItem = item.fileItemList.get(0);
                }
                if (upFileItem != null) {
                    upFileItem.index = 0;
                    upFileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(
                            R.dimen.search_baby_listen_img_width);
                    upFileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(
                            R.dimen.search_baby_listen_img_height);
                }
                BTImageLoader.loadImage(imageView.getContext(), upFileItem, imageView);
            }
        }
    }

    /**
     * Article row with the same first-item divider rule as recipes.
     */
    public static class SearchKnowledgeViewHolder extends BaseRecyclerHolder {
        private ImageView imageView;
        private TextView titleView;
        private View dividerView;
        private String matcherStr;

        public SearchKnowledgeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchKnowledge_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchKnowledge_tittle);
            dividerView = itemView.findViewById(R.id.view_itemSearchKnowledge_div);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryArticleItem item) {
            if (item != null) {
                if (!item.first) {
                    BTViewUtils.setViewVisible(dividerView);
                } else {
                    BTViewUtils.setViewGone(dividerView);
                }
                titleView.setText(highlightKeyword(TextUtils.isEmpty(item.title) ? "" : item.title, matcherStr));
                FileItem upFileItem = null;
                // This model exposes its files through a getter whose element must be cast to
                // FileItem.
                if (item.getFileItemList() != null && !item.getFileItemList().isEmpty()) {
                    upFileItem = (FileItem) item.getFileItemList().get(0);
                }
                if (upFileItem != null) {
                    upFileItem.index = 0;
                    upFileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(
                            R.dimen.search_knowledge_img_width);
                    upFileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(
                            R.dimen.search_knowledge_img_height);
                }
                BTImageLoader.loadImage(imageView.getContext(), upFileItem, imageView);
            }
        }
    }

    /**
     * Question-and-answer row; the question and answer are highlighted separately.
     */
    public static class SearchQuestionAnswerViewHolder extends BaseRecyclerHolder {
        private TextView questionView;
        private TextView answerView;
        private View dividerView;
        private String matcherStr;

        public SearchQuestionAnswerViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_question);
            answerView = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_answer);
            dividerView = itemView.findViewById(R.id.view_itemSearchQuestionAnswer_div);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        /**
         * Question text is cleared when the title is empty. The answer line appears only when
         * both answer and replier are present.
         */
        public void setInfo(TreasuryQuestionAnswerItem item) {
            if (item != null) {
                if (!item.first) {
                    BTViewUtils.setViewVisible(dividerView);
                } else {
                    BTViewUtils.setViewGone(dividerView);
                }
                if (!TextUtils.isEmpty(item.title)) {
                    questionView.setText(highlightKeyword(item.title, matcherStr));
                } else {
                    questionView.setText("");
                }
                if (TextUtils.isEmpty(item.answer) || TextUtils.isEmpty(item.replier)) {
                    answerView.setVisibility(View.GONE);
                } else {
                    // Builds the answer line as the replier name, a full-width colon, then the
                    // highlighted answer. Example: replier "Dr" and answer "rest" give "Dr：rest"
                    // with "rest" colored when it matches the keyword.
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
                    answerView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.replier)) {
                        stringBuilder = new SpannableStringBuilder(item.replier + "：");
                    }
                    if (!TextUtils.isEmpty(item.answer) && !TextUtils.isEmpty(item.replier)) {
                        answerView.setText(stringBuilder.append(highlightKeyword(item.answer, matcherStr)));
                    }
                }
            }
        }
    }

    /**
     * Holder for the no-result row; onBindViewHolder does no binding for this type, so the layout
     * shows its own content.
     */
    public static class SearchNoResultHolder extends BaseRecyclerHolder {
        private TextView noResultText;

        public SearchNoResultHolder(View itemView) {
            super(itemView);
            noResultText = itemView.findViewById(R.id.tv_itemSearchNoResult);
        }

    }

    /**
     * Holds no fields; binding goes straight to itemView as a SearchCommunityPostView.
     */
    public static class SearchCommunityPostViewHolder extends BaseRecyclerHolder {
        public SearchCommunityPostViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds no fields; binding goes straight to itemView as a SearchCommunityTagView.
     */
    public static class SearchCommunityTagViewHolder extends BaseRecyclerHolder {
        public SearchCommunityTagViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marks every match of the keyword in the text with a fixed highlight color and returns the
     * styled text. Empty or null text yields "", and an empty or null keyword returns the text
     * unstyled. The keyword is compiled as a regular expression: the match words joined with '|',
     * each quoted by the caller, so characters like '.', '+' or '(' in a word match only
     * themselves. A keyword that fails to compile is caught and the
     * text comes back with no highlights. Example: text "papaya" with keyword "pa" gives spans
     * [0,2) and [2,4).
     */
    private static CharSequence highlightKeyword(String originText, String keyword) {
        if(TextUtils.isEmpty(originText)){
            return "";
        }
        if(TextUtils.isEmpty(keyword)){
            return originText;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(originText);
        // All match ranges are collected first and spans are applied afterwards, so a pattern
        // failure leaves the text unstyled.
        List<Pair<Integer, Integer>> highlightIndexList = new ArrayList<>();
        try {

            // Compiling on every call means each bound row recompiles the keyword.
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(originText);
            while (matcher.find()) {
                highlightIndexList.add(new Pair<>(matcher.start(), matcher.end()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spans are added in match order, and the loop stops at the first range whose end lies
        // past the text length.
        if (!highlightIndexList.isEmpty()) {
            for (int i = 0; i < highlightIndexList.size()
                    && highlightIndexList.get(i).second <= builder.length(); i++) {
                //索引范围内的字符设置颜色
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F6B108")),
                        highlightIndexList.get(i).first,
                        highlightIndexList.get(i).second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A new builder is returned on each call, so spans are never shared between views.
        return builder;
    }


    /**
     * postPos is the row's adapter position at click time; tagPos is the index of the tag within
     * that row.
     */
    public interface OnTagItemClickListener {
        void onTagClick(View view, int postPos, int tagPos);
    }

    /**
     * Replaces any earlier listener; passing null turns off tag click reporting.
     */
    public void setOnTagItemClickListener(OnTagItemClickListener itemClickListener) {
        tagClickListener = itemClickListener;
    }

    /**
     * Returns null, so no cache directory is supplied to the base adapter.
     */
    @Override
    public String getCacheDir() {
        return null;
    }

    /**
     * Used as the page name for every "View" analytics event this adapter sends.
     */
    public abstract String getPageName();

}
