package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.idea.Question;
import com.bravero.webser.library.api.LibPlaylist;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.dto.parenting.ParentingAlbumCard;
import com.bravero.webser.parenting.api.ParentingAssociationCard;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseCard;
import com.dw.btime.dto.parenting.ParentingCourseProcessingCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingEvaluationCard;
import com.dw.btime.dto.parenting.ParentingEventCard;
import com.dw.btime.dto.parenting.ParentingGoods;
import com.dw.btime.dto.parenting.ParentingGoodsCard;
import com.dw.btime.dto.parenting.ParentingIdeaCard;
import com.dw.btime.dto.parenting.ParentingNoteCard;
import com.dw.btime.dto.parenting.ParentingNutritionAdviceCard;
import com.dw.btime.dto.parenting.ParentingReading;
import com.dw.btime.dto.parenting.ParentingReadingCard;
import com.dw.btime.dto.parenting.ParentingSelectedAlbumCard;
import com.dw.btime.dto.parenting.ParentingTipCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentEvaCardItem;
import com.dw.btime.parenting.view.ParentTipCardItem;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingAssociationCardItem;
import com.dw.btime.parenting.view.ParentingCourseListItem;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingEventItem;
import com.dw.btime.parenting.view.ParentingGoodsItem;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardItem;
import com.dw.btime.parenting.view.ParentingReadingItem;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parenting.view.ParentingTimeItem;
import com.dw.btime.parenting.view.ParentingTitleItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener, OnParentingFMPlayListener, OnParentingTipListener,
        OnQbburlJumpListener, ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener, OnParentV3EmptyTaskListener {
    public ParentingAdapter mParentingAdapter;
    private NavItemHolder navHolder;
    private PgntFmItemView fmItemView;
    // Row view types for the adapter. Each value must stay distinct, because rows are matched by
    // these numbers, for example when finding the load-more row or reusable task rows.
    private static final int PARENT_CARD_TIPS = 25;
    public static final int PARENT_CARD_TIME = 26;
    public static final int PARENT_CARD_NEWS = 27;
    public static final int PARENT_CARD_TASK = 28;
    public static final int PARENT_CARD_TITLE = 29;

    private static final int PARENT_CARD_NUTRITION = 31;
    public static final int PARENT_CARD_IDEA = 32;
    public static final int PARENT_CARD_AST = 33;
    public static final int PARENT_CARD_ALBUM = 34;
    private static final int PARENT_CARD_LOAD_MORE = 35;
    private static final int PARENT_CARD_BABY = 36;
    public static final int PARENT_CARD_BANNER = 37;
    public static final int PARENT_CARD_GAME = 38;
    public static final int PARENT_CARD_NOTE = 42;
    public static final int PARENT_CARD_COURSE = 43;
    public static final int PARENT_CARD_COURSE_PROCESSING = 44;
    public static final int PARENT_CARD_READING = 45;
    public static final int PARENT_CARD_GOODS = 46;
    public static final int PARENT_CARD_SELECTED_ALBUM = 48;
    public static final int PARENT_CARD_TASKPRO = 51;
    public static final int PARENT_CARD_DIV = 40;


    public List<BabyData> babyList;//宝宝

    public List<Relative> relativeList;//家庭成员
    
	// When set, a load-more row is appended after each batch.
	public boolean loadMore = false;//有下一批数据
    protected RecyclerListView mRecyclerListView;

    protected ArrayList<IdeaQuestionItem> mIdeaCardItems;

    // A spacer row. needLine chooses between a divider with a line and one without.
    public static class DivItem extends BaseItem {
        public boolean needLine;

        DivItem(int itemType, boolean needLine) {
            super(itemType);
            this.needLine = needLine;
        }
    }

    // Holder for a row that only shows the top_line image.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;
        public TopLineHolder(View itemView) {
            super(itemView);
            this.topLine = (ImageView)itemView.findViewById(R.id.top_line);
        }
    }

    // Appends one page of parenting cards to mItems, turning each card into one or more list rows
    // by its type, then refreshes the adapter. Cards of unknown type, with empty data or with
    // unparseable JSON add no rows.
    @SuppressWarnings("unchecked")
    public void onMoreList(List<ParentingCard> cards,BabyData babyData, Relative relative){
        // The load-more row from the previous batch must go before anything is appended; otherwise
        // it would sit in the middle of the list. The list is scanned from the end and only the
        // first match is removed. A new one is added at the end if loadMore is still set.
        if (mItems == null) {
            mItems = new ArrayList<>();
        }else if(mItems.size() > 0){
            //去掉点pro默认添加的加载更多
            for (int i = mItems.size()-1;i >=0 ;i --){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == PARENT_CARD_LOAD_MORE){
                    mItems.remove(i);
                    break;
                }
            }
        }
        // oldCount is read after the load-more row is removed, so it is the index of the first new
        // row and the start of the range notified below.
        int oldCount = mItems.size();

        if (babyData != null) {
            // Each appended batch can start with its own baby row when babyData is given.
            Common.BabyItem babyItem = new Common.BabyItem(babyData, PARENT_CARD_BABY, 0, false);
            mItems.add(babyItem);
        }

        ParentingTipCard tipCard;//tips
        ParentingCourseCard courseCard;//精品课程
        ParentingDailyNewsCard newsCard;//每日新闻
        ParentingAlbumCard albumCard;//精品推荐
        ParentingSelectedAlbumCard selectedAlbumCard;//精选专辑
        ParentingNutritionAdviceCard nutritionAdviceCard;//营养建议
        ParentingAssociationCard associationCard;//协会推荐
        ParentingAdCard adCard;//广告
        ParentingEventCard eventCard;//小游戏
        ParentingIdeaCard ideaCard;//育儿百科
        ParentingReadingCard readingCard;//必读文章
        ParentingGoodsCard goodsCard;//优品推荐

        ParentingEvaluationCard evaluationCard;
        if (cards != null && !cards.isEmpty()) {
            // A single Gson instance parses every card in this batch. A parse exception is only
            // printed and never stops the loop.
            Gson gson = GsonUtil.createGson();
            int type;
            int cardIndex;
            for (int i = 0; i < cards.size(); i++) {
                ParentingCard card = cards.get(i);
                // Cards with no JSON payload are skipped before their type is even read.
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }
                // A null type becomes -1, which matches no branch, so the card is skipped. A null
                // cardIndex becomes 0.
                type = card.getType() == null ? -1 : card.getType();
                cardIndex = card.getCardIndex() == null ? 0 : card.getCardIndex();
                if(type == 0){//默认tips
                    // hasSpecialItem looks at the whole accumulated list, earlier pages included.
                    // When it finds one, the default tip card is dropped.
                    if(!hasSpecialItem(mItems)){ //已经有特定时间tips图片就不要私人定制默认tips
                        // The card variables are declared outside the loop, so each one is reset
                        // before parsing. A failed parse then leaves null and the card is skipped,
                        // instead of reusing the previous card of that type.
                        tipCard = null;
                        try {
                            tipCard = gson.fromJson(card.getData(), ParentingTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(tipCard != null){
                            ParentTipCardItem item = new ParentTipCardItem(PARENT_CARD_TIPS, tipCard, getContext());
                            item.cardIndex = cardIndex;
                            item.updateGreetings(babyList,relativeList,getContext());
                            mItems.add(item);
                        }
                    }
                }else if(type == 3){//默认问卷调查
                    evaluationCard = null;//问卷调查
                    try {
                        evaluationCard = gson.fromJson(card.getData(), ParentingEvaluationCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(evaluationCard != null){
                        // A timeline row goes before a card only when the card asks for it and
                        // isParent() is true. The same rule is repeated in each branch below.
                        if (evaluationCard.getShowTimeline() != null && evaluationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, evaluationCard, babyList);
                            mItems.add(item);
                        }
                        ParentEvaCardItem item = new ParentEvaCardItem(PARENT_CARD_TASK, evaluationCard);
                        item.cardIndex = cardIndex;
                        mItems.add(item);
                    }


                }else if(type == 35){//任务
                    ParentingTaskProCard taskCard = null;
                    try {
                        taskCard = gson.fromJson(card.getData(), ParentingTaskProCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ParentingTimeItem item = null;
                    if(taskCard != null){
                        List<Relative> participators = taskCard.getParticipators();
                        // A task card with no items adds nothing at all: no timeline, no title and
                        // no divider.
                        if(taskCard.getItems() != null && !taskCard.getItems().isEmpty()){//任务列表不为空
                            if (isParent() && taskCard.getShowTimeline() != null && taskCard.getShowTimeline()) {
                                item = new ParentingTimeItem(PARENT_CARD_TIME, taskCard, babyList);
                                mItems.add(item);
                            }

                            if(!TextUtils.isEmpty(taskCard.getTitle())){
                                mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, taskCard, true));
                            }

                            List<ParentingTaskProItem> items = taskCard.getItems();
                            int completeCount = 0;
                            if(items != null && !items.isEmpty()){
                                for (int j = 0; j < items.size(); j++) {
                                    ParentingTaskProItem pitem = items.get(j);
                                    if(pitem != null){
                                        int pcompleteStatus = pitem.getCompleteStatus() == null ? -1 : pitem.getCompleteStatus();
                                        // This counts every task whose status is not 1, including
                                        // a null status read as -1. The total ends up in the
                                        // timeline row's taskCount.
                                        if(pcompleteStatus != 1){
                                            //未完成或未开始的
                                            completeCount++;
                                        }
                                        // A null taskId becomes 0, so all tasks without an id
                                        // match one another when reused.
                                        long taskId = pitem.getTaskId() == null ? 0 : pitem.getTaskId();
                                        ParentingTaskProSubItem taskItem = null;
                                        // A task with the same taskId anywhere in mItems, earlier
                                        // pages included, is updated in place, taken out of its
                                        // old slot and appended here. Each task therefore appears
                                        // once, at its newest position.
                                        if(mItems != null){//复用已有的同一任务，并从原位置移除
                                            for (int k = 0; k < mItems.size(); k++) {
                                                BaseItem mitem = mItems.get(k);
                                                if (mitem != null && mitem.itemType == PARENT_CARD_TASKPRO) {
                                                    // This cast holds only while every row typed
                                                    // PARENT_CARD_TASKPRO is a ParentingTaskProSubItem.
                                                    ParentingTaskProSubItem tempItem = (ParentingTaskProSubItem) mitem;
                                                    if (tempItem.taskId == taskId) {
                                                        taskItem = tempItem;
                                                        taskItem.update(pitem);
                                                        mItems.remove(k);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if(taskItem == null){
                                            taskItem = new ParentingTaskProSubItem(PARENT_CARD_TASKPRO, pitem);
                                        }
                                        // With no participator UID, the status title is forced to
                                        // empty so a reused item does not keep its old name.
                                        if(taskItem.participator != null && taskItem.participator.getUID() != null){
                                            long uid = taskItem.participator.getUID();
                                            taskItem.statusTitle  =  ParentingUtils.getRelativeName(getContext(),participators,uid);
                                        }else {
                                            taskItem.statusTitle = "";
                                        }
                                        // isLast is compared against the full list size, null
                                        // entries included. If the final entry is null, no row of
                                        // this card is marked last.
                                        if(j == taskCard.getItems().size()-1){
                                            taskItem.isLast = true;
                                        }else {
                                            taskItem.isLast = false;
                                        }
                                        mItems.add(taskItem);
                                    }

                                }
                            }
                            // item is set only when a timeline row was added for this card, so
                            // without one the count is computed but not stored.
                            if(item != null){
                                item.noTask = false;
                                item.taskCount = completeCount;
                            }

                            // A divider with a line closes each non-empty task group.
                            mItems.add(new DivItem(PARENT_CARD_DIV, true));

                        }
                    }

                }else if(type == 1){
                    newsCard = null;
                    try {
                        newsCard = gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(newsCard != null){
                        if (newsCard.getShowTimeline() != null && newsCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, newsCard, babyList);
                            mItems.add(item);
                        }
                        // The title row is added even when the news list is null, so a card can
                        // show a header with no entries.
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, newsCard, true));
                        if(newsCard.getItems() != null){
                            long puId = newsCard.getPuId() == null ? 0 : newsCard.getPuId();
                            long planId = newsCard.getPlanId() == null ? 0 : newsCard.getPlanId();
                            for (int j = 0; j < newsCard.getItems().size(); j++) {
                                ParentingDailyNewsItem item = newsCard.getItems().get(j);
                                if(item != null){
                                    ParentingDailyNewsListItem newsItem = new ParentingDailyNewsListItem(PARENT_CARD_NEWS, item, puId, planId, relative);
                                    // Only the last news row of the card is flagged, presumably
                                    // for different end-of-card drawing.
                                    if(j == newsCard.getItems().size()-1){
                                        newsItem.isLast = true;
                                    }else {
                                        newsItem.isLast = false;
                                    }
                                    mItems.add(newsItem);
                                }
                            }
                        }
                    }
                }else if(type == 6){
                    albumCard = null;
                    try {
                        albumCard = gson.fromJson(card.getData(), ParentingAlbumCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(albumCard != null){
                        if (albumCard.getShowTimeline() != null && albumCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, albumCard, babyList);
                            mItems.add(item);
                        }
                        ParentingAlbumCardItem item = new ParentingAlbumCardItem(PARENT_CARD_ALBUM, albumCard);
                        // The album row shows the playing audio only when both the playing puId
                        // and the current album id match this card.
                        if(item.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() && item.albumId == getCurrentAlbumId()){
                            item.updatePlayAudio(getCurrentAudioId());
                        }
                        item.cardIndex = cardIndex;
                        mItems.add(item);
                    }
                }
                else if(type == 7){
                    selectedAlbumCard = null;
                    try {
                        selectedAlbumCard = gson.fromJson(card.getData(), ParentingSelectedAlbumCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A selected-album card with no playlists adds nothing, not even a timeline
                    // row.
                    if(selectedAlbumCard != null && selectedAlbumCard.getPlaylists() != null
                            && !selectedAlbumCard.getPlaylists().isEmpty()){
                        if (selectedAlbumCard.getShowTimeline() != null && selectedAlbumCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, selectedAlbumCard, babyList);
                            mItems.add(item);
                        }
                        long puId = selectedAlbumCard.getPuId() == null ? 0 : selectedAlbumCard.getPuId();
                        List<LibPlaylist> playLists = selectedAlbumCard.getPlaylists();
                        for (int j = 0; j < playLists.size(); j++) {
                            LibPlaylist playList = playLists.get(j);
                            if (playList != null) {
                                ParentingSelectedAlbumCardItem item = new ParentingSelectedAlbumCardItem(PARENT_CARD_SELECTED_ALBUM, playList);
                                // puId must be set before the match check on the next line, which
                                // compares against it.
                                item.puId = puId;
                                if(item.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() && item.albumId == getCurrentAlbumId()){
                                    item.updatePlayAudio(getCurrentAudioId());
                                }
                                item.cardIndex = cardIndex;
                                item.isLast = (j == playLists.size() - 1);
                                mItems.add(item);
                            }
                        }
                    }
                }
                else if(type == 13){
                    courseCard = null;
                    try {
                        courseCard = gson.fromJson(card.getData(), ParentingCourseCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(courseCard != null){
                        if (courseCard.getShowTimeline() != null && courseCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, courseCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, courseCard, true));
                        if(courseCard.getCourses() != null && !courseCard.getCourses().isEmpty()){
                            long puId = courseCard.getPuId() == null ? 0 : courseCard.getPuId();
                            List<ParentingCourse> items = courseCard.getCourses();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingCourse item = items.get(j);
                                if(item != null){
                                    // Ordinary and in-progress course cards build the same item
                                    // class. They differ only in view type and the last flag.
                                    ParentingCourseListItem couserItem = new ParentingCourseListItem(PARENT_CARD_COURSE, item, cardIndex, puId, false);
                                    mItems.add(couserItem);
                                }
                            }
                        }
                    }
                }else if(type == 12){//妈妈笔记
                    ParentingNoteCard noteCard = null;
                    try {
                        noteCard = gson.fromJson(card.getData(), ParentingNoteCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(noteCard != null){
                        if (noteCard.getShowTimeline() != null && noteCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, noteCard, babyList);
                            mItems.add(item);
                        }
                        ParentingNoteCardItem noteItem = new ParentingNoteCardItem(PARENT_CARD_NOTE, noteCard);
                        mItems.add(noteItem);
                    }

                }else if(type == 14){
                    ParentingCourseProcessingCard courseProcessingCard = null;
                    try {
                        courseProcessingCard = gson.fromJson(card.getData(), ParentingCourseProcessingCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(courseProcessingCard != null){
                        if (courseProcessingCard.getShowTimeline() != null && courseProcessingCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, courseProcessingCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, courseProcessingCard, true));
                        if(courseProcessingCard.getCourses() != null && !courseProcessingCard.getCourses().isEmpty()){
                            long puId = courseProcessingCard.getPuId() == null ? 0 : courseProcessingCard.getPuId();
                            List<ParentingCourse> items = courseProcessingCard.getCourses();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingCourse item = items.get(j);
                                if(item != null){
                                    ParentingCourseListItem couserItem = new ParentingCourseListItem(PARENT_CARD_COURSE_PROCESSING, item, cardIndex, puId, true);
                                    mItems.add(couserItem);
                                }
                            }
                        }
                    }
                }else if(type == 4){
                    nutritionAdviceCard = null;
                    try {
                        nutritionAdviceCard = gson.fromJson(card.getData(), ParentingNutritionAdviceCard.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(nutritionAdviceCard != null){
                        if (nutritionAdviceCard.getShowTimeline() != null && nutritionAdviceCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, nutritionAdviceCard, babyList);
                            mItems.add(item);
                        }
                        ParentingNutritionCardItem item = new ParentingNutritionCardItem(PARENT_CARD_NUTRITION, nutritionAdviceCard);
                        mItems.add(item);
                    }

                }
                else if(type == 5){
                    associationCard = null;
                    try {
                        associationCard = gson.fromJson(card.getData(), ParentingAssociationCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(associationCard != null){
                        if (associationCard.getShowTimeline() != null && associationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, associationCard, babyList);
                            mItems.add(item);
                        }
                        ParentingAssociationCardItem item = new ParentingAssociationCardItem(PARENT_CARD_AST, associationCard);
                        mItems.add(item);
                    }
                }else if(type == 9){
                    adCard = null;
                    try {
                        adCard = gson.fromJson(card.getData(), ParentingAdCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(adCard != null){
                        HashMap<Long, Long> adBannerBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                        //黑名单处理
                        if (adCard.getAdBanners() != null && adCard.getAdBanners().size() > 0) {
                            List<AdBanner> removeList = new ArrayList<AdBanner>();
                            List<AdBanner> list = adCard.getAdBanners();
                            boolean needRemove;
                            for (AdBanner adBanner : list) {
                                if (adBanner != null && adBanner.getAid() != null) {
                                    needRemove = BTEngine.singleton().getConfig().isInAdBlackList(adBannerBlackMap, adBanner);
                                } else {
                                    needRemove = false;
                                }
                                if (needRemove) {
                                    removeList.add(adBanner);
                                }
                            }
                            list.removeAll(removeList);
                        }
                        PgntHeadBannersItem item = new PgntHeadBannersItem(PARENT_CARD_BANNER, adCard);

                        // The banner row is added only if banners remain after filtering. Only in
                        // pregnancy mode is it followed by a divider without a line.
                        if(item.mAdBanners != null && !item.mAdBanners.isEmpty()){
                            mItems.add(item);
                            if(isPregnant()){
                                mItems.add(new DivItem(PARENT_CARD_DIV, false));
                            }
                        }
                    }
                }
                else if(type == 10){//小游戏
                    eventCard = null;
                    try {
                        eventCard = gson.fromJson(card.getData(), ParentingEventCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Game cards never get a timeline row, unlike the other card types.
                    if(eventCard != null){
                        ParentingEventItem item = new ParentingEventItem(PARENT_CARD_GAME, eventCard);
                        mItems.add(item);
                    }
                }else if(type == 8){//育儿百科
                    ideaCard = null;
                    try {
                        ideaCard = gson.fromJson(card.getData(), ParentingIdeaCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(ideaCard != null){
                        if (ideaCard.getShowTimeline() != null && ideaCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, ideaCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, ideaCard,true));
                        if (ideaCard.getItems() != null) {
                            for (int j = 0; j < ideaCard.getItems().size(); j++) {
                                Question question = ideaCard.getItems().get(j);
                                if (question != null) {
                                    IdeaQuestionItem item = new IdeaQuestionItem(PARENT_CARD_IDEA, question);
                                    // Only the final question of the card gets the ask button.
                                    if(j == ideaCard.getItems().size()-1){
                                        item.needAskButton = true;
                                    }else {
                                        item.needAskButton = false;
                                    }
                                    item.needBottomLine = true;
                                    // Answers already deleted locally are stripped before the row
                                    // is shown.
                                    if (BTEngine.singleton().getIdeaMgr().isAnswerDeleted(item.qid, item.aid)) {
                                        item.removeAnswer();
                                    }
                                    mItems.add(item);
                                    // mIdeaCardItems collects idea rows across every call and is
                                    // never cleared here.
                                    if(mIdeaCardItems == null){
                                        mIdeaCardItems = new ArrayList<>();
                                    }
                                    mIdeaCardItems.add(item);
                                }
                            }
                        }
                    }
                }else if(type == 17){//必读文章
                    readingCard = null;
                    try {
                        readingCard = gson.fromJson(card.getData(), ParentingReadingCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(readingCard != null){
                        if (readingCard.getShowTimeline() != null && readingCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, readingCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, readingCard, true));
                        if(readingCard.getReadings() != null && !readingCard.getReadings().isEmpty()){
                            long puId = readingCard.getPuId() == null ? 0 : readingCard.getPuId();
                            List<ParentingReading> items = readingCard.getReadings();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingReading item = items.get(j);
                                if(item != null){
                                    ParentingReadingItem readingItem = new ParentingReadingItem(PARENT_CARD_READING, item, cardIndex, puId);
                                    mItems.add(readingItem);
                                }
                            }
                        }
                    }
                }else if(type == 16){//优品推荐
                    goodsCard = null;
                    try {
                        goodsCard = gson.fromJson(card.getData(), ParentingGoodsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(goodsCard != null){
                        if (goodsCard.getShowTimeline() != null && goodsCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, goodsCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, goodsCard, true));
                        if(goodsCard.getGoods() != null && !goodsCard.getGoods().isEmpty()){
                            long puId = goodsCard.getPuId() == null ? 0 : goodsCard.getPuId();
                            List<ParentingGoods> items = goodsCard.getGoods();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingGoods item = items.get(j);
                                if(item != null){
                                    ParentingGoodsItem goodsItem = new ParentingGoodsItem(PARENT_CARD_GOODS, item, cardIndex, puId);
                                    mItems.add(goodsItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The load-more row is always last, and the next call removes it again.
        if (loadMore) {
            mItems.add(new BaseItem(PARENT_CARD_LOAD_MORE));
        }

        // The empty page is judged on the whole list, so a batch that adds nothing keeps earlier
        // rows visible.
        if(mItems.isEmpty()){
            //以前没有数据就切换到空页面
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }

        int changeCount = mItems.size() - oldCount;
        // The first call creates the adapter and attaches it. Later calls hand the same list back
        // and notify.
        if(mParentingAdapter == null){
            mParentingAdapter = new ParentingAdapter(mRecyclerListView);
            mParentingAdapter.setItems(mItems);
            mRecyclerListView.setAdapter(mParentingAdapter);

        }else {
            mParentingAdapter.setItems(mItems);
            // changeCount is below the list size only when oldCount is above zero, so the first
            // batch, and any call that adds nothing, falls through to a full refresh. For example,
            // 10 rows with a trailing load-more row become 9 after the removal, so oldCount is 9.
            // Adding 5 card rows and a new load-more row gives 15 rows, and rows 9 to 14 are
            // notified.
            if(oldCount >= 0 && oldCount < mItems.size() && changeCount < mItems.size()){
                mParentingAdapter.notifyItemRangeChanged(oldCount, changeCount);

            }else {//刷新全部
                mParentingAdapter.notifyDataSetChanged();
            }

        }

    }

}
