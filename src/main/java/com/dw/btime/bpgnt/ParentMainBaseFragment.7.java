package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.ad.AdFlow;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.library.LibFM;
import com.bravero.webser.library.api.LibPlaylist;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.dto.parenting.ParentingAlbumCard;
import com.bravero.webser.parenting.api.ParentingAssociationCard;
import com.dw.btime.dto.parenting.ParentingBaseCard;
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
import com.dw.btime.dto.parenting.ParentingPregCareCard;
import com.dw.btime.dto.parenting.ParentingPregFMCard;
import com.dw.btime.dto.parenting.ParentingPregPostCard;
import com.dw.btime.dto.parenting.ParentingPregTipCard;
import com.dw.btime.dto.parenting.ParentingReading;
import com.dw.btime.dto.parenting.ParentingReadingCard;
import com.dw.btime.dto.parenting.ParentingSelectedAlbumCard;
import com.dw.btime.dto.parenting.ParentingTipCard;
import com.dw.btime.dto.parenting.ParentingUnreadCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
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
import com.dw.btime.parenting.view.ParentingUnreadCardItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ParentingPregTipItem;
import com.dw.btime.view.PgntCareItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that turns the server's list of parenting cards into rows of the main list. It also
 * implements the click, playback and logging callbacks those rows report to.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment
        implements PgntListNavItemView.onNavItemClickListener, OnParentingDisscussListener,
        OnParentingFMPlayListener, OnParentingTipListener, OnQbburlJumpListener, ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    protected BabyData mCurBabyData;
    private NavItemHolder navHolder;
    protected TipItem tipItem;
    protected Date mSelectedDate;
    protected ArrayList<IdeaQuestionItem> mIdeaCardItems;
    protected long listId;
    protected long startId;
    protected int startIndex;
    private boolean hasCurrentPlayback;
    protected RecyclerListView mRecyclerListView;
    public List<BabyData> babyList;
    public List<Relative> relativeList;
    public ParentingAdapter mParentingAdapter;
    private boolean autoRefresh = true;
    private PgntFmItemView fmItemView;

    // Row for a prenatal care reminder. It copies ids out of the care data so the row does not
    // hold on to the data object.
    class PregnantCareRemindItem extends BaseItem {
        public long dataId;
        public long dataLid;
        public int dataLocal;
        public String remindText;
        public String logTrackInfo;

        public PregnantCareRemindItem(int cardType, PrenatalCareData prenatalCareData, String remindText,
                                      String logTrackInfo) {
            super(cardType);
            // With null care data every field keeps its default: ids 0, text and track info null.
            if (prenatalCareData != null) {
                this.logTrackInfo = logTrackInfo;
                // A null id, lid or local flag leaves the matching field at 0.
                if (prenatalCareData.getId() != null) {
                    this.dataId = prenatalCareData.getId();
                }
                if (prenatalCareData.getLid() != null) {
                    this.dataLid = prenatalCareData.getLid();
                }
                if (prenatalCareData.getLocal() != null) {
                    this.dataLocal = prenatalCareData.getLocal();
                }
                this.remindText = remindText;
            }
        }
    }

    // Spacer row placed between cards. needLine selects whether a separator line is drawn.
    public static class DivItem extends BaseItem {
        public boolean needLine;

        DivItem(int itemType, boolean needLine) {
            super(itemType);
            this.needLine = needLine;
        }
    }

    // Holder for a row that only shows the top line image.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    // Holder for the navigation row and the divider under it.
    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);

        }
    }

    // Rebuilds the list from cards, reusing rows from the previous pass where a key matches.
    // statInfo is passed to every daily news row. Nothing happens while the fragment is not
    // attached.
    public void updateList(List<ParentingCard> cards, Relative statInfo) {
        if (!isAdded()) {
            return;
        }
        // built fresh; matching items of the old list are reused and taken out of mItems
        List<BaseItem> newItems = new ArrayList<>();
        if (cards != null && !cards.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            int size = cards.size();
            Config config = BTEngine.singleton().getConfig();
            boolean hasPagingInfo = false;
            boolean hadAdItem = false;
            // The blacklist map is fetched once and shared by the daily news, event and ad-flow
            // checks below.
            HashMap<Long, Long> blackAdBanner = config.getAdBannerBlackMap();
            for (int i = 0; i < size; i++) {
                ParentingCard card = cards.get(i);
                // Cards without payload text are skipped before their type is read.
                if (card == null || TextUtils.isEmpty(card.getData()))
                    continue;
                // A missing index counts as 0. A missing type becomes -1, which falls through to
                // the default branch and adds nothing.
                int index = card.getCardIndex() == null ? 0 : card.getCardIndex();
                int type = card.getType() == null ? -1 : card.getType();
                switch (type) {
                    case 0: {
                        // The tip card is skipped when hasSpecialItem reports true for the rows
                        // built so far, so cards earlier in the list can suppress it.
                        if (hasSpecialItem(newItems))
                            continue;
                        ParentingTipCard parentingTipCard = null;
                        try {
                            parentingTipCard = gson.fromJson(card.getData(), ParentingTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingTipCard == null)
                            continue;
                        ParentTipCardItem item = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem.itemType == 25) {
                                    ParentTipCardItem pItem = (ParentTipCardItem) curItem;
                                    // Tip rows are matched by card position, not by any content
                                    // id.
                                    if (pItem.cardIndex == index) {
                                        pItem.update(parentingTipCard, getContext());
                                        item = pItem;
                                        // It is safe to remove while walking the list because the
                                        // loop breaks right away. Loops that cached mItems.size()
                                        // before starting rely on this too.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new ParentTipCardItem(25, parentingTipCard, getContext());
                        }
                        item.cardIndex = index;
                        // Greetings are refreshed on every pass, including for reused rows, using
                        // the current baby and relative lists.
                        item.updateGreetings(babyList, relativeList, getContext());
                        newItems.add(item);
                        break;
                    }
                    case 11: {
                        ParentingUnreadCard parentingUnreadCard = null;
                        try {
                            parentingUnreadCard = gson.fromJson(card.getData(), ParentingUnreadCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingUnreadCard == null)
                            continue;
                        ParentingUnreadCardItem item = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem.itemType == 41) {
                                    ParentingUnreadCardItem pItem = (ParentingUnreadCardItem) curItem;
                                    if (pItem.cardIndex == index) {
                                        pItem.update(parentingUnreadCard);
                                        item = pItem;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new ParentingUnreadCardItem(41, parentingUnreadCard);
                        }
                        item.cardIndex = index;
                        // The unread row is shown only when both day and itemCount are positive. A
                        // matched old row is still taken out of mItems when hidden, so it is
                        // dropped.
                        if (item.day > 0 && item.itemCount > 0) {
                            newItems.add(item);
                        }
                        break;
                    }
                    case 3: {
                        ParentingEvaluationCard parentingEvaluationCard = null;
                        try {
                            parentingEvaluationCard = gson.fromJson(card.getData(), ParentingEvaluationCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingEvaluationCard == null)
                            continue;
                        // A timeline row goes before its card, and only in parent mode when the
                        // card asks for it. Every card case below follows this rule.
                        if (parentingEvaluationCard.getShowTimeline() != null && parentingEvaluationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem parentingTimeItem1 = new ParentingTimeItem(26, parentingEvaluationCard, this.babyList);
                            newItems.add(parentingTimeItem1);
                        }
                        ParentEvaCardItem evaItem = null;
                        if (mItems != null) {
                            int size2 = mItems.size();
                            for (int j = 0; j < size2; j++) {
                                BaseItem item1 = mItems.get(j);
                                if (item1.itemType == 28) {
                                    ParentEvaCardItem pItem = (ParentEvaCardItem) item1;
                                    if (pItem.cardIndex == index) {
                                        evaItem = pItem;
                                        evaItem.update(parentingEvaluationCard);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (evaItem == null) {
                            evaItem = new ParentEvaCardItem(28, parentingEvaluationCard);
                        }
                        evaItem.cardIndex = index;
                        newItems.add(evaItem);
                        break;
                    }
                    case 35: {
                        ParentingTaskProCard taskProCard = null;
                        try {
                            taskProCard = gson.fromJson(card.getData(), ParentingTaskProCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (taskProCard == null) {
                            continue;
                        }
                        List<Relative> participators = taskProCard.getParticipators();
                        // A task card with no items adds nothing, not even its timeline or title
                        // row.
                        if (taskProCard.getItems() == null || taskProCard.getItems().isEmpty())
                            continue;
                        ParentingTimeItem parentingTimeItem = null;
                        if (isParent() && taskProCard.getShowTimeline() != null &&
                                taskProCard.getShowTimeline()) {
                            parentingTimeItem = new ParentingTimeItem(26,
                                    taskProCard, this.babyList);
                            newItems.add(parentingTimeItem);
                        }

                        if (!TextUtils.isEmpty(taskProCard.getTitle())) {
                            ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                    taskProCard, true);
                            newItems.add(parentingTitleItem);
                        }
                        int taskCount = 0;
                        if (taskProCard.getItems() != null && !taskProCard.getItems().isEmpty()) {
                            for (int j = 0; j < taskProCard.getItems().size(); j++) {
                                ParentingTaskProItem item = taskProCard.getItems().get(j);
                                if (item == null)
                                    continue;
                                // A null completion status counts as -1, so it is treated as not
                                // complete. Example: statuses 1, 0 and null give taskCount 2.
                                int status = item.getCompleteStatus() == null ? -1 : item.getCompleteStatus();
                                if (status != 1) {
                                    taskCount += 1;
                                }
                                // Sub-rows are matched by taskId, not cardIndex. A null id becomes
                                // 0, so all id-less tasks compete for the same old row.
                                long taskId = item.getTaskId() == null ? 0 : item.getTaskId();
                                ParentingTaskProSubItem subItem = null;
                                if (mItems != null) {
                                    for (int k = 0; k < mItems.size(); k++) {
                                        BaseItem curItem = mItems.get(k);
                                        if (curItem != null && curItem.itemType == 51) {
                                            ParentingTaskProSubItem pItem = (ParentingTaskProSubItem) curItem;
                                            if (pItem.taskId == taskId) {
                                                pItem.update(item);
                                                subItem = pItem;
                                                mItems.remove(k);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (subItem == null) {
                                    subItem = new ParentingTaskProSubItem(51, item);
                                }
                                // A missing participator or UID leaves the status title blank
                                // instead of looking up a relative name.
                                if (subItem.participator == null || subItem.participator.getUID() == null) {
                                    subItem.statusTitle = "";
                                } else {
                                    long uid = subItem.participator.getUID();
                                    subItem.statusTitle = ParentingUtils.getRelativeName(getContext(), participators, uid);
                                }
                                // isLast is measured against the raw item list. When the final
                                // entry is null, no sub-row of this card is flagged last.
                                if (j == taskProCard.getItems().size() - 1) {
                                    subItem.isLast = true;
                                } else {
                                    subItem.isLast = false;
                                }
                                newItems.add(subItem);
                            }
                        }
                        // The task count is only known after the loop, which is why the timeline
                        // row added above is patched here rather than built complete.
                        if (parentingTimeItem != null) {
                            parentingTimeItem.noTask = false;
                            parentingTimeItem.taskCount = taskCount;
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 1: {
                        ParentingDailyNewsCard parentingDailyNewsCard = null;
                        try {
                            parentingDailyNewsCard = gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingDailyNewsCard == null)
                            continue;

                        if (isParent() && parentingDailyNewsCard.getShowTimeline() != null &&
                                parentingDailyNewsCard.getShowTimeline()) {
                            ParentingTimeItem parentingDailyNewsTimeItem = new ParentingTimeItem(26,
                                    parentingDailyNewsCard, this.babyList);
                            newItems.add(parentingDailyNewsTimeItem);
                        }
                        // The title is added before the item check, so a card with no entries
                        // still shows its title.
                        ParentingTitleItem parentingDailyNewsTitleItem = new ParentingTitleItem(29,
                                parentingDailyNewsCard, true);
                        newItems.add(parentingDailyNewsTitleItem);

                        // Inside the switch, continue jumps to the next card. A daily news card
                        // with no items therefore keeps its timeline and title rows but gets no
                        // closing divider at 442.
                        if (parentingDailyNewsCard.getItems() == null || parentingDailyNewsCard.getItems().isEmpty())
                            continue;
                        // Missing puid or plan id is passed on as 0.
                        long puid = parentingDailyNewsCard.getPuId() == null ? 0 : parentingDailyNewsCard.getPuId();
                        long planId = parentingDailyNewsCard.getPlanId() == null ? 0 : parentingDailyNewsCard.getPlanId();
                        for (int j = 0; j < parentingDailyNewsCard.getItems().size(); j++) {
                            ParentingDailyNewsItem dailyNewsItem = parentingDailyNewsCard.getItems().get(j);
                            if (dailyNewsItem == null)
                                continue;
                            if (dailyNewsItem.getAid() != null) {
                                Long pid = dailyNewsItem.getPid();
                                Long aid = dailyNewsItem.getAid();
                                int planType = dailyNewsItem.getPlanType() == null ? 0 : dailyNewsItem.getPlanType();
                                // Only entries that carry an aid go through the ad blacklist.
                                // Entries without an aid are never filtered here.
                                if (config.isInAdBlackList(blackAdBanner, pid, aid, planType)) {
                                    continue;
                                }
                            }
                            // This is the only place hadAdItem is set: a daily news entry with an
                            // aid that survived the blacklist. If no card produced one, 1284
                            // appends the invite row.
                            if (dailyNewsItem.getAid() != null) {
                                hadAdItem = true;
                            }
                            long dnId = dailyNewsItem.getDnId() == null ? 0 : dailyNewsItem.getDnId();
                            ParentingDailyNewsListItem listItem = null;
                            if (mItems != null) {
                                int len = mItems.size();
                                for (int k = 0; k < len; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 27) {
                                        ParentingDailyNewsListItem tmpItem = (ParentingDailyNewsListItem) curItem;
                                        // Daily news rows are matched by dnId. Null ids become 0
                                        // and share one key.
                                        if (tmpItem.dnId == dnId) {
                                            listItem = tmpItem;
                                            listItem.update(dailyNewsItem, puid, planId, statInfo);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (listItem == null) {
                                listItem = new ParentingDailyNewsListItem(27, dailyNewsItem, puid, planId, statInfo);
                            }
                            newItems.add(listItem);
                        }

                        // Blacklisted entries are skipped, so the last raw index may never reach
                        // newItems. The flag goes on whatever row was appended last, but only if
                        // it is a daily news row.
                        if (newItems.size() > 0) {
                            BaseItem lastItem = newItems.get(newItems.size() - 1);
                            if (lastItem != null && lastItem.itemType == 27) {
                                ParentingDailyNewsListItem parentingDailyNewsListItem = (ParentingDailyNewsListItem) lastItem;
                                parentingDailyNewsListItem.isLast = true;
                            }
                        }

                        DivItem div = new DivItem(40, true);
                        newItems.add(div);
                        break;
                    }
                    case 6: {
                        ParentingAlbumCard parentingAlbumCard = null;
                        try {
                            parentingAlbumCard = gson.fromJson(card.getData(), ParentingAlbumCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAlbumCard == null)
                            continue;
                        if (isParent() && parentingAlbumCard.getShowTimeline() != null &&
                                parentingAlbumCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem3 = new ParentingTimeItem(26,
                                    parentingAlbumCard, this.babyList);
                            newItems.add(parentingTimeItem3);
                        }

                        ParentingAlbumCardItem cardItem = null;
                        if (mItems != null) {
                            int size2 = mItems.size();
                            for (int j = 0; j < size2; j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem != null && curItem.itemType == 34) {
                                    ParentingAlbumCardItem tmpItem = (ParentingAlbumCardItem) curItem;
                                    if (tmpItem.cardIndex == index) {
                                        cardItem = tmpItem;
                                        cardItem.update(parentingAlbumCard);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (cardItem == null) {
                            cardItem = new ParentingAlbumCardItem(34
                                    , parentingAlbumCard);
                        }
                        cardItem.cardIndex = index;
                        // The same playback check as the selected-album rows. It runs after
                        // cardIndex is set, on both new and reused rows.
                        if (cardItem.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid()
                                && cardItem.albumId == getCurrentAlbumId()) {
                            cardItem.updatePlayAudio(getCurrentAudioId());
                        }
                        newItems.add(cardItem);
                        break;
                    }
                    case 7: {
                        ParentingSelectedAlbumCard parentingAlbumCard = null;
                        try {
                            parentingAlbumCard = gson.fromJson(card.getData(), ParentingSelectedAlbumCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A selected-album card without playlists adds nothing, not even its
                        // title.
                        if (parentingAlbumCard == null || parentingAlbumCard.getPlaylists() == null ||
                                parentingAlbumCard.getPlaylists().isEmpty())
                            continue;
                        long puid = parentingAlbumCard.getPuId() != null ? parentingAlbumCard.getPuId() : 0;
                        if (isParent() && parentingAlbumCard.getShowTimeline() != null &&
                                parentingAlbumCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem3 = new ParentingTimeItem(26,
                                    parentingAlbumCard, this.babyList);
                            newItems.add(parentingTimeItem3);
                        }

                        ParentingTitleItem parentingAlbumTitleItem = new ParentingTitleItem(29,
                                parentingAlbumCard, true);
                        newItems.add(parentingAlbumTitleItem);

                        List<LibPlaylist> playLists = parentingAlbumCard.getPlaylists();

                        for (int j = 0; j < playLists.size(); j++) {
                            LibPlaylist libPlaylist = playLists.get(j);
                            // Playlists that are null or have no audio are skipped and produce no
                            // row.
                            if (libPlaylist == null || libPlaylist.getAudioList() == null || libPlaylist.getAudioList().isEmpty()){
                                continue;
                            }

                            ParentingSelectedAlbumCardItem cardItem = null;
                            if (mItems != null) {
                                int size2 = mItems.size();
                                for (int k = 0; k < size2; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 48) {
                                        ParentingSelectedAlbumCardItem tmpItem = (ParentingSelectedAlbumCardItem) curItem;
                                        // Every playlist of this card shares the same cardIndex.
                                        // Because each match is removed from mItems, successive
                                        // playlists reuse successive old rows with that index, in
                                        // list order.
                                        if (tmpItem.cardIndex == index) {
                                            cardItem = tmpItem;
                                            cardItem.update(libPlaylist);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (cardItem == null) {
                                cardItem = new ParentingSelectedAlbumCardItem(48,
                                        libPlaylist);
                            }
                            cardItem.cardIndex = index;
                            // puId is set after update(), so a reused row always carries the
                            // current card's puId for the playback check below.
                            cardItem.puId = puid;
                            // isLast compares against the raw playlist count. If the final
                            // playlist is skipped at 516, no row of this card is flagged last.
                            cardItem.isLast = j == playLists.size() - 1;

                            // A row is marked as playing only when both the playing puid and the
                            // current album match. Otherwise updatePlayAudio is not called, and a
                            // reused row keeps whatever audio state update() left it with.
                            if (cardItem.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() &&
                                    cardItem.albumId == getCurrentAlbumId()) {
                                cardItem.updatePlayAudio(getCurrentAudioId());
                            }
                            newItems.add(cardItem);
                        }
                        break;
                    }
                    case 4: {
                        ParentingNutritionAdviceCard parentingNutritionAdvice = null;
                        try {
                            parentingNutritionAdvice = gson.fromJson(card.getData(), ParentingNutritionAdviceCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingNutritionAdvice == null)
                            continue;

                        if (isParent() && parentingNutritionAdvice.getShowTimeline() != null &&
                                parentingNutritionAdvice.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingNutritionAdvice, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }
                        long puid = parentingNutritionAdvice.getPuId() == null ? 0 : parentingNutritionAdvice.getPuId();

                        ParentingNutritionCardItem parentingNutritionCardItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                if (mItems.get(j) != null && mItems.get(j).itemType == 31) {
                                    ParentingNutritionCardItem tmpItem = (ParentingNutritionCardItem) mItems.get(j);
                                    // Nutrition rows are matched by puId, not cardIndex, with a
                                    // null puId read as 0.
                                    if (tmpItem.puId == puid) {
                                        parentingNutritionCardItem = tmpItem;
                                        parentingNutritionCardItem.update(parentingNutritionAdvice);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (parentingNutritionCardItem == null) {
                            parentingNutritionCardItem = new ParentingNutritionCardItem(31, parentingNutritionAdvice);
                        }
                        newItems.add(parentingNutritionCardItem);
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 5: {
                        ParentingAssociationCard parentingAssociationCard = null;
                        try {
                            parentingAssociationCard = gson.fromJson(card.getData(), ParentingAssociationCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAssociationCard == null)
                            continue;
                        if (isParent() && parentingAssociationCard.getShowTimeline() != null &&
                                parentingAssociationCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingAssociationCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }

                        long aid = parentingAssociationCard.getAid() != null ? parentingAssociationCard.getAid() : 0;

                        ParentingAssociationCardItem parentingAssociationCardItem = null;
                        if (mItems != null) {
                            int length = mItems.size();
                            for (int k = 0; k < length; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 33) {
                                    ParentingAssociationCardItem tmpItem = (ParentingAssociationCardItem) curItem;
                                    // Association rows are matched by aid, with a null aid read as
                                    // 0.
                                    if (tmpItem.aid == aid) {
                                        parentingAssociationCardItem = tmpItem;
                                        parentingAssociationCardItem.update(parentingAssociationCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (parentingAssociationCardItem == null) {
                            parentingAssociationCardItem = new ParentingAssociationCardItem(33,
                                    parentingAssociationCard);
                        }
                        newItems.add(parentingAssociationCardItem);
                        break;
                    }
                    case 9: {
                        ParentingAdCard parentingAdCard = null;
                        try {
                            parentingAdCard = gson.fromJson(card.getData(), ParentingAdCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAdCard == null)
                            continue;

                        // Blacklisted banners are removed from the card's own list before
                        // PgntHeadBannersItem is built from it. Building the item first would show
                        // banners the user has blacklisted.
                        if (parentingAdCard.getAdBanners() != null && parentingAdCard.getAdBanners().size() > 0) {
                            List<AdBanner> blackBanners = new ArrayList<AdBanner>();
                            List<AdBanner> banners = parentingAdCard.getAdBanners();
                            Config cfg = BTEngine.singleton().getConfig();
                            HashMap<Long, Long> blackMap = cfg.getAdBannerBlackMap();
                            for (AdBanner banner : banners) {
                                if (banner != null) {
                                    boolean inBlackList = false;
                                    if (banner.getAid() != null) {
                                        inBlackList = BTEngine.singleton().getConfig()
                                                .isInAdBlackList(blackMap, banner);
                                    }
                                    if (inBlackList) {
                                        blackBanners.add(banner);
                                    }
                                }
                            }
                            banners.removeAll(blackBanners);
                        }
                        PgntHeadBannersItem bannersItem = new PgntHeadBannersItem(37, parentingAdCard);
                        // A banner card whose banners were all blacklisted adds nothing, not even
                        // the pregnancy divider.
                        if (bannersItem.mAdBanners != null && bannersItem.mAdBanners.size() > 0) {
                            newItems.add(bannersItem);
                            if (isPregnant()) {
                                DivItem div = new DivItem(40, false);
                                newItems.add(div);
                            }
                        }
                        break;
                    }
                    case 10: {
                        ParentingEventCard parentingEventCard = null;
                        try {
                            parentingEventCard = gson.fromJson(card.getData(), ParentingEventCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingEventCard == null) {
                            continue;
                        }

                        Long pid = parentingEventCard.getPid();
                        Long aid = parentingEventCard.getAid();
                        int planType = parentingEventCard.getPlanType() == null ? 0 :
                                parentingEventCard.getPlanType();
                        // An event whose pid, aid and plan type are blacklisted is dropped before
                        // any row is built.
                        if (config.isInAdBlackList(blackAdBanner, pid, aid, planType)) continue;
                        long aid2 = parentingEventCard.getAid() != null ? parentingEventCard.getAid() : 0;
                        ParentingEventItem eventItem = null;
                        if (mItems != null) {
                            int length2 = mItems.size();
                            for (int k = 0; k < length2; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 38) {
                                    ParentingEventItem tmpItem = (ParentingEventItem) curItem;
                                    // Event rows are matched by aid, with 0 for a null aid.
                                    if (tmpItem.aid == aid2) {
                                        eventItem = tmpItem;
                                        eventItem.update(parentingEventCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (eventItem == null) {
                            eventItem = new ParentingEventItem(38, parentingEventCard);
                        }

                        newItems.add(eventItem);
                        if (isPregnant()) {
                            DivItem div = new DivItem(40, false);
                            newItems.add(div);
                        }
                        break;
                    }
                    case 8: {
                        ParentingIdeaCard parentingIdeaCard = null;
                        try {
                            parentingIdeaCard = gson.fromJson(card.getData(), ParentingIdeaCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingIdeaCard == null)
                            continue;
                        if (isParent() && parentingIdeaCard.getShowTimeline() != null &&
                                parentingIdeaCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem4 = new ParentingTimeItem(26,
                                    parentingIdeaCard, this.babyList);
                            newItems.add(parentingTimeItem4);
                        }

                        ParentingTitleItem parentingIdeaTitleItem = new ParentingTitleItem(29,
                                parentingIdeaCard, true);
                        newItems.add(parentingIdeaTitleItem);
                        // An idea card with no questions keeps its title but leaves mIdeaCardItems
                        // as it was.
                        if (parentingIdeaCard.getItems() == null || parentingIdeaCard.getItems().isEmpty())
                            continue;
                        // The list is cleared for each idea card. If several idea cards arrive, it
                        // ends up holding only the last one's questions.
                        if (mIdeaCardItems == null) {
                            mIdeaCardItems = new ArrayList<>();
                        } else {
                            mIdeaCardItems.clear();
                        }
                        for (int j = 0; j < parentingIdeaCard.getItems().size(); j++) {
                            Question question = parentingIdeaCard.getItems().get(j);
                            if (question == null)
                                continue;
                            long qid = question.getQid() == null ? 0 : question.getQid();
                            IdeaQuestionItem item = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 32) {
                                        IdeaQuestionItem pItem = (IdeaQuestionItem) curItem;
                                        if (pItem.qid == qid) {
                                            item = pItem;
                                            item.update(question);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (item == null) {
                                item = new IdeaQuestionItem(32, question);
                                // The track info is set only on newly created rows. A reused row
                                // keeps the value it was created with.
                                item.cardTrackInfo = parentingIdeaCard.getLogTrackInfo();
                            }
                            // Only the last question gets the ask button, judged by raw index. A
                            // trailing null question leaves no row with the button.
                            if (j == parentingIdeaCard.getItems().size() - 1) {
                                item.needAskButton = true;
                            } else {
                                item.needAskButton = false;
                            }
                            item.needBottomLine = true;
                            // An answer the idea manager reports as deleted is stripped from the
                            // row even when the server data still contains it.
                            if (BTEngine.singleton().getIdeaMgr().isAnswerDeleted(item.qid, item.aid)) {
                                item.removeAnswer();
                            }
                            newItems.add(item);
                            mIdeaCardItems.add(item);
                        }
                        // The pregnancy divider appears only when at least one question row was
                        // built for this card.
                        if (mIdeaCardItems.size() > 0) {
                            if (isPregnant()) {
                                DivItem bottom = new DivItem(40, true);
                                newItems.add(bottom);
                            }
                        }
                        break;
                    }
                    case 12: {
                        ParentingNoteCard parentingNoteCard = null;
                        try {
                            parentingNoteCard = gson.fromJson(card.getData(), ParentingNoteCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingNoteCard == null)
                            continue;
                        if (isParent() && parentingNoteCard.getShowTimeline() != null &&
                                parentingNoteCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingNoteCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }

                        long nid = parentingNoteCard.getNoteId() != null ? parentingNoteCard.getNoteId() : 0;

                        ParentingNoteCardItem parentingNoteCardItem = null;
                        if (mItems != null) {
                            int length = mItems.size();
                            for (int k = 0; k < length; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 42) {
                                    ParentingNoteCardItem tmpItem = (ParentingNoteCardItem) curItem;
                                    // Note rows are matched by note id, with 0 for null.
                                    if (tmpItem.nid == nid) {
                                        parentingNoteCardItem = tmpItem;
                                        parentingNoteCardItem.update(parentingNoteCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (parentingNoteCardItem == null) {
                            parentingNoteCardItem = new ParentingNoteCardItem(42, parentingNoteCard);
                        }
                        newItems.add(parentingNoteCardItem);
                        break;
                    }
                    case 13: {
                        ParentingCourseCard parentingCourseCard = null;
                        try {
                            parentingCourseCard = gson.fromJson(card.getData(), ParentingCourseCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingCourseCard == null)
                            continue;

                        if (isParent() && parentingCourseCard.getShowTimeline() != null &&
                                parentingCourseCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingCourseCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingCourseCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingCourseCard.getCourses() == null || parentingCourseCard.getCourses().isEmpty())
                            continue;

                        long puid = parentingCourseCard.getPuId() == null ? 0 :
                                parentingCourseCard.getPuId();
                        for (int j = 0; j < parentingCourseCard.getCourses().size(); j++) {
                            ParentingCourse courseItem = parentingCourseCard.getCourses().get(j);
                            if (courseItem == null)
                                continue;

                            long courseId = courseItem.getCourseId() == null ? 0 : courseItem.getCourseId();
                            ParentingCourseListItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    // Item type 43 is used for course cards and 44 for in-progress
                                    // course cards (case 14). Both use ParentingCourseListItem, so
                                    // the type keeps rows of the two cards from being swapped.
                                    if (curItem != null && curItem.itemType == 43) {
                                        ParentingCourseListItem tmpItem = (ParentingCourseListItem) curItem;
                                        if (tmpItem.courseId == courseId) {
                                            listItem = tmpItem;
                                            listItem.update(courseItem, index, puid, false);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingCourseListItem(43,
                                        courseItem, index, puid, false);
                            }
                            if (j == parentingCourseCard.getCourses().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }

                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 14: {
                        ParentingCourseProcessingCard parentingCourseProcessingCard = null;
                        try {
                            parentingCourseProcessingCard = gson.fromJson(card.getData(), ParentingCourseProcessingCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingCourseProcessingCard == null)
                            continue;
                        if (isParent() && parentingCourseProcessingCard.getShowTimeline() != null &&
                                parentingCourseProcessingCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingCourseProcessingCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }

                        ParentingTitleItem parentingProcessingTitleItem = new ParentingTitleItem(29,
                                parentingCourseProcessingCard, true);
                        newItems.add(parentingProcessingTitleItem);
                        if (parentingCourseProcessingCard.getCourses() == null || parentingCourseProcessingCard.getCourses().isEmpty())
                            continue;

                        long puid = parentingCourseProcessingCard.getPuId() == null ? 0 :
                                parentingCourseProcessingCard.getPuId();

                        for (int j = 0; j < parentingCourseProcessingCard.getCourses().size(); j++) {
                            ParentingCourse courseItem = parentingCourseProcessingCard.getCourses().get(j);
                            if (courseItem == null)
                                continue;

                            long courseId = courseItem.getCourseId() == null ? 0 : courseItem.getCourseId();

                            ParentingCourseListItem listItem = null;
                            if (mItems != null) {
                                int length = mItems.size();
                                for (int k = 0; k < length; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    // Same matching as case 13, but with type 44 and the
                                    // in-progress flag set to true.
                                    if (curItem != null && curItem.itemType == 44) {
                                        ParentingCourseListItem tmpItem = (ParentingCourseListItem) curItem;
                                        if (tmpItem.courseId == courseId) {
                                            listItem = tmpItem;
                                            listItem.update(courseItem, index, puid, true);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingCourseListItem(44,
                                        courseItem, index, puid, true);
                            }
                            if (j == parentingCourseProcessingCard.getCourses().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }

                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 17: {
                        ParentingReadingCard parentingReadingCard = null;
                        try {
                            parentingReadingCard = gson.fromJson(card.getData(), ParentingReadingCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingReadingCard == null)
                            continue;
                        if (isParent() && parentingReadingCard.getShowTimeline() != null &&
                                parentingReadingCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingReadingCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingReadingCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingReadingCard.getReadings() == null || parentingReadingCard.getReadings().isEmpty())
                            continue;

                        long puid = parentingReadingCard.getPuId() == null ? 0 :
                                parentingReadingCard.getPuId();
                        for (int j = 0; j < parentingReadingCard.getReadings().size(); j++) {
                            ParentingReading readingItem = parentingReadingCard.getReadings().get(j);
                            if (readingItem == null) {
                                continue;
                            }
                            long rid = readingItem.getRid() == null ? 0 : readingItem.getRid();
                            ParentingReadingItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 45) {
                                        ParentingReadingItem tmpItem = (ParentingReadingItem) curItem;
                                        // Reading rows are matched by rid, with 0 for null.
                                        if (tmpItem.rid == rid) {
                                            listItem = tmpItem;
                                            listItem.update(readingItem, index, puid);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingReadingItem(45, readingItem, index, puid);
                            }
                            if (j == parentingReadingCard.getReadings().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 16: {
                        ParentingGoodsCard parentingGoodsCard = null;
                        try {
                            parentingGoodsCard = gson.fromJson(card.getData(), ParentingGoodsCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingGoodsCard == null)
                            continue;

                        if (isParent() && parentingGoodsCard.getShowTimeline() != null &&
                                parentingGoodsCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingGoodsCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingGoodsCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingGoodsCard.getGoods() == null || parentingGoodsCard.getGoods().isEmpty())
                            continue;

                        long puid = parentingGoodsCard.getPuId() == null ? 0 :
                                parentingGoodsCard.getPuId();
                        for (int j = 0; j < parentingGoodsCard.getGoods().size(); j++) {
                            ParentingGoods goodsItem = parentingGoodsCard.getGoods().get(j);
                            if (goodsItem == null) {
                                continue;
                            }
                            long pgid = goodsItem.getPgid() == null ? 0 : goodsItem.getPgid();
                            ParentingGoodsItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 46) {
                                        ParentingGoodsItem tmpItem = (ParentingGoodsItem) curItem;
                                        // Goods rows are matched by comparing the card's pgid with
                                        // the row's gid field.
                                        if (tmpItem.gid == pgid) {
                                            listItem = tmpItem;
                                            listItem.update(goodsItem, index, puid);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingGoodsItem(46, goodsItem, index, puid);
                            }
                            if (j == parentingGoodsCard.getGoods().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    case 25: {
                        ParentingPregCareCard parentingPregCareCard = null;
                        try {
                            parentingPregCareCard = gson.fromJson(card.getData(), ParentingPregCareCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingPregCareCard == null)
                            continue;

                        if (isParent() && parentingPregCareCard.getShowTimeline() != null &&
                                parentingPregCareCard.getShowTimeline()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingPregCareCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }
                        String careRemind = parentingPregCareCard.getCareRemind();
                        String careTip = parentingPregCareCard.getCareTip();
                        PrenatalCareData careData = parentingPregCareCard.getPrenatalCareData();
                        PgntCareItem careItem = null;
                        if (!TextUtils.isEmpty(careTip)) {
                            careItem = new PgntCareItem(parentingPregCareCard, 2);
                        }
                        PregnantCareRemindItem careRemindItem = null;
                        if (!TextUtils.isEmpty(careRemind)) {
                            // When the card has no care data, the remind row falls back to
                            // findCurrentData(). It is built only outside invite mode and only
                            // when that data is non-null.
                            if (careData == null) {
                                careData = findCurrentData();
                            }
                            if (careData != null && !isInvite() && !TextUtils.isEmpty(careRemind)) {
                                careRemindItem = new PregnantCareRemindItem(8,
                                        careData, careRemind, parentingPregCareCard.getLogTrackInfo());
                            }
                        }
                        // The title's last argument is false when the care tip row follows it and
                        // true when the title stands alone.
                        if (careItem != null) {
                            ParentingTitleItem parentingCareTitleItem = new ParentingTitleItem(29,
                                    parentingPregCareCard, false);
                            newItems.add(parentingCareTitleItem);
                            newItems.add(careItem);
                        } else {
                            ParentingTitleItem parentingCareTitleItem = new ParentingTitleItem(29,
                                    parentingPregCareCard, true);
                            newItems.add(parentingCareTitleItem);
                        }
                        // hasCareRemind tells the tip row whether a remind row comes right after
                        // it.
                        if (careRemindItem != null) {
                            if (careItem != null) {
                                careItem.hasCareRemind = true;
                            }
                            newItems.add(careRemindItem);
                        } else {
                            if (careItem != null) {
                                careItem.hasCareRemind = false;
                            }
                        }
                        // A care card with neither tip nor remind ends after its title, with no
                        // divider.
                        if (careItem != null || careRemindItem != null) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    case 24: {
                        ParentingPregTipCard pregTipCard = null;
                        try {
                            pregTipCard = gson.fromJson(card.getData(), ParentingPregTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregTipCard == null)
                            continue;

                        // The tip row needs a live activity. If the fragment has been detached,
                        // the card is skipped.
                        FragmentActivity act = getActivity();
                        if (act == null) {
                            continue;
                        }
                        ParentingPregTipItem tipItem = new ParentingPregTipItem(3, pregTipCard, act);
                        newItems.add(tipItem);

                        // This divider and the one at 1248 are mutually exclusive: the tip card
                        // gets it on days other than today, and the tip-item card gets it on
                        // today. A null selected date gives neither.
                        if (mSelectedDate != null
                                && !DateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
                            DivItem bottom = new DivItem(40, true);
                            newItems.add(bottom);
                        }
                        break;
                    }
                    case 27: {
                        ParentingPregPostCard pregPostCard = null;
                        try {
                            pregPostCard = gson.fromJson(card.getData(), ParentingPregPostCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregPostCard == null)
                            continue;

                        // The user list goes into the community cache before any post row is
                        // built, so rows built from these posts can find their authors there.
                        BTEngine.singleton().getCommunityMgr().updateUserListInCache(pregPostCard.getUserList());
                        // hasPagingInfo is declared outside the card loop and never reset. Once
                        // any post card carries startId, startIndex or listId, it stays true for
                        // the rest of the pass. It then suppresses the closing divider at 1226 and
                        // makes 1299 add the pager row (35) instead of the bottom button (24).
                        if (pregPostCard.getStartId() != null || pregPostCard.getStartIndex() != null ||
                                pregPostCard.getListId() != null) {
                            hasPagingInfo = true;
                        }
                        // These fields are overwritten on every post card, so the last post card
                        // wins. An absent value is stored as 0, not left at its previous value.
                        startIndex = pregPostCard.getStartIndex() == null ? 0 : pregPostCard.getStartIndex();
                        startId = pregPostCard.getStartId() == null ? 0 : pregPostCard.getStartId();
                        listId = pregPostCard.getListId() == null ? 0 : pregPostCard.getListId();
                        ParentingTitleItem parentingPostTitleItem = new ParentingTitleItem(29,
                                pregPostCard, true);
                        newItems.add(parentingPostTitleItem);
                        List<MItemData> itemDataList = pregPostCard.getItemDataList();
                        if (itemDataList == null || itemDataList.isEmpty()) {
                            continue;
                        }
                        for (int j = 0; j < itemDataList.size(); j++) {
                            MItemData itemData = itemDataList.get(j);
                            if (itemData == null || itemData.getType() == null) {
                                continue;
                            }

                            switch (itemData.getType()) {
                                case 10012:
                                    String data = itemData.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        Post post = null;
                                        try {
                                            post = gson.fromJson(data, Post.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (post == null)
                                            continue;
                                        addCommunityPostToList(newItems, post);
                                    }
                                    break;
                                case 5:
                                    String adStr = itemData.getData();
                                    if (!TextUtils.isEmpty(adStr)) {
                                        AdFlow flow = null;
                                        try {
                                            flow = gson.fromJson(adStr, AdFlow.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (flow == null) {
                                            continue;
                                        }
                                        // Only flows of type 1310 with a flow type set are
                                        // considered. The blacklist is checked last, and j == 0
                                        // marks a flow in the first slot of the post list.
                                        if (flow.getType() != null && flow.getType() == 1310
                                                && flow.getFlowType() != null) {
                                            if (!BTEngine.singleton().getConfig().isInAdBlackList(blackAdBanner, flow)) {
                                                addAdFlowToList(newItems, flow, j == 0);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                        if (!hasPagingInfo) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    case 28: {
                        ParentingBaseCard data = null;
                        try {
                            data = gson.fromJson(card.getData(), ParentingBaseCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A tip-item card that fails to parse adds no tip row, but it can still
                        // add the today divider.
                        if (data != null) {
                            // tipItem is stored in the field even when it is not shown. It is
                            // added to the list only when getBabyRight returns 1.
                            tipItem = makeItemTip();
                            if (tipItem != null) {
                                if (Utils.getBabyRight(mCurBabyData) == 1) {
                                    tipItem.logTrackInfo = data.getLogTrackInfo();
                                    newItems.add(tipItem);
                                }
                            }
                        }
                        if (mSelectedDate != null && DateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    case 26: {
                        ParentingPregFMCard parentingPregFMCard = null;
                        try {
                            parentingPregFMCard = gson.fromJson(card.getData(), ParentingPregFMCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingPregFMCard == null) {
                            continue;
                        }
                        if (parentingPregFMCard.getShowTimeline() != null && parentingPregFMCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem parentingTimeItem2 = new ParentingTimeItem(26,
                                    parentingPregFMCard, this.babyList);
                            newItems.add(parentingTimeItem2);
                        }

                        // The fm row and its divider appear only when the asset manager resolves
                        // an fm for this card.
                        LibFM fm = BTEngine.singleton().getParentAstMgr().getFm(parentingPregFMCard);
                        if (fm != null) {
                            PgntFmItem fmItem = new PgntFmItem(fm, parentingPregFMCard.getTitle(), 20);
                            newItems.add(fmItem);
                            DivItem div = new DivItem(40, false);
                            newItems.add(div);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // The invite row is appended only when no daily news ad row made it into the list.
            if (!hadAdItem) {
                addInviteItem(newItems);
            }
            if (!newItems.isEmpty()) {
                if (isParent()) {
                    // When the parent list holds nothing but the tip card, that card's bottom line
                    // is turned off and no bottom cell is appended. Any other non-empty parent
                    // list ends with item type 39.
                    if (newItems.size() == 1 && newItems.get(0) != null && newItems.get(0).itemType == 25) {
                        ParentTipCardItem tipCardItem = (ParentTipCardItem) newItems.get(0);
                        tipCardItem.needBottomLine = false;
                    } else {
                        BaseItem bottomCell = new BaseItem(39);
                        newItems.add(bottomCell);
                    }
                }
            }

            // The pager footer takes priority over the bottom button. An empty pregnancy list gets
            // neither.
            if (isPregnant() && hasPagingInfo) {
                BaseItem bottomPager = new BaseItem(35);
                newItems.add(bottomPager);
            } else if (isPregnant() && !newItems.isEmpty()) {
                BaseItem bottomBtn = new BaseItem(24);
                newItems.add(bottomBtn);
            }
        }
        // The title bar is reset to alpha 0 only on the change from no rows to some rows. Later
        // refreshes leave its alpha alone.
        if ((mItems == null || mItems.isEmpty()) && !newItems.isEmpty()) {
            updateTitleBarAlpha(0);
        }
        // The freshly built list replaces the old one. Old rows not claimed above are discarded
        // here.
        mItems = newItems;
        // Null or empty cards, or cards that all failed to parse, end here with an empty list and
        // the empty view shown.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created once, on the first call. If the recycler view is null at that
        // point, the adapter exists but is never attached by this method.
        if (mParentingAdapter == null) {
            mParentingAdapter = new ParentingAdapter(mRecyclerListView);
            mParentingAdapter.setItems(mItems);
            if (mRecyclerListView != null) {
                mRecyclerListView.setAdapter(mParentingAdapter);
            }
        } else {
            mParentingAdapter.setItems(mItems);
            mParentingAdapter.notifyDataSetChanged();
        }
    }
}
