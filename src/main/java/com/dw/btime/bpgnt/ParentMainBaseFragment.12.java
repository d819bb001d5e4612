package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.AdMonitor;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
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
import com.dw.btime.parenting.view.ParentingDisscussHolder;
import com.dw.btime.parenting.view.ParentingEventItem;
import com.dw.btime.parenting.view.ParentingGoodsItem;
import com.dw.btime.parenting.view.ParentingHeadHolder;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardItem;
import com.dw.btime.parenting.view.ParentingNutritionFoodItem;
import com.dw.btime.parenting.view.ParentingReadingItem;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ParentingPregTipItem;
import com.dw.btime.view.PgntCareItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements PgntListNavItemView.onNavItemClickListener
        , OnParentingDisscussListener, OnParentingFMPlayListener, OnParentingTipListener, OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener, OnParentV3EmptyTaskListener {

    // Item type carrying only a log track info string, which is read by the type 1 branch of
    // resumeRecyclerView.
    public static class TipItem extends BaseItem {
        public String logTrackInfo;

        public TipItem(int itemViewType) {
            super(itemViewType);
        }
    }

    // Both adapter passes return early while this is null, so visible-card logging and font
    // changes do nothing until it is set.
    protected LinearLayoutManager mLinearLayoutManager;
    private NavItemHolder navHolder;
    private PgntHeadAdBannerView headAdBannerView;

    private boolean needsRefresh = true;
    private boolean isLoading = false;
    private int cardIndex;

    // resumeDisscussHolder and relayoutHeadHolder return early while this is null.
    protected RecyclerListView mRecyclerListView;

    // Adapter for the parenting list. It also re-reports visible cards and forwards font changes
    // to the visible holders.
    public class ParentingAdapter extends BaseRecyclerAdapter {
        // Reports a "View" log for every card currently visible in the list.
        public void resumeRecyclerView(){
            if(mLinearLayoutManager ==null || items==null || items.isEmpty())
                return;
            int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
            // Either end being out of range aborts the whole pass rather than clamping. With
            // nothing laid out, both calls return -1, and if the layout manager still reports
            // positions from a longer list after items shrank, the last position can exceed items.
            // In both cases nothing is logged.
            if(firstPos<0 || firstPos >= items.size()
                    || lastPos<0 || lastPos >= items.size()){
                return;
            }
            // The range is inclusive and covers partly visible cards too. For example, first 2 and
            // last 5 log the four items at 2, 3, 4 and 5.
            for (int i = firstPos; i <= lastPos; i++) {
                BaseItem data = items.get(i);
                if (data == null) {
                    continue;
                }
                // The item's itemType alone picks the cast below, so every item must be an
                // instance of the class its type value maps to here. Types with no branch are
                // skipped silently.
                if (data.itemType == 33){
                    // Besides logging, a type 33 card has its on-screen holder resumed first. This
                    // only happens if that holder is a ParentingDisscussHolder.
                    resumeDisscussHolder(i);
                    ParentingAssociationCardItem item = (ParentingAssociationCardItem)data;
                    addLog("View", item.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getContext(), item.trackApiList, 1);
                } else if (data.itemType == 25) {
                    ParentTipCardItem tipCardItem = (ParentTipCardItem)data;
                    addLog("View", tipCardItem.logTrackInfo, null);
                    if (tipCardItem.toolList != null && !tipCardItem.toolList.isEmpty()) {
                        for (ParentingTool parentingTool : tipCardItem.toolList) {
                            if (parentingTool != null) {
                                addLog("View", parentingTool.getLogTrackInfo(), null);
                            }
                        }
                    }
                    // A type 25 card is also relaid out here, which is the same call a font change
                    // triggers for the head holder.
                    relayoutHeadHolder(i);
                } else if (data.itemType == 27) {
                    ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem)data;
                    addLog("View",
                            dailyNewsListItem.logTrackInfo, null);
                } else if (data.itemType == 28) {
                    ParentEvaCardItem evaCardItem = (ParentEvaCardItem)data;
                    addLog("View", evaCardItem.logTrackInfo, null);
                } else if (data.itemType == 31) {
                    ParentingNutritionCardItem nutritionItem = (ParentingNutritionCardItem)data;
                    addLog("View", nutritionItem.logTrackInfo, null);
                    if(nutritionItem.mParentingNutritionFoodItems != null && !nutritionItem.mParentingNutritionFoodItems.isEmpty()) {
                        for (int k = 0; k < nutritionItem.mParentingNutritionFoodItems.size(); k++) {
                            ParentingNutritionFoodItem foodItem = nutritionItem.mParentingNutritionFoodItems.get(k);
                            if(foodItem != null) {
                                addLog("View", foodItem.logTrackInfo, null);
                            }
                        }
                    }
                } else if (data.itemType == 37) {
                    PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem)data;
                    // When the banner view exists, it logs itself under the page name and the
                    // item's banner list is ignored. Otherwise only the first banner is logged and
                    // monitored, and only if it is non-null.
                    if (headAdBannerView != null) {
                        headAdBannerView.addLog(getPageName(), "View");
                    } else if(headBannersItem.mAdBanners != null && !headBannersItem.mAdBanners.isEmpty()
                            && headBannersItem.mAdBanners.get(0) != null){
                        addLog("View",
                                headBannersItem.mAdBanners.get(0).logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), headBannersItem.mAdBanners.get(0).adTrackApiList, 1);
                    }
                } else if (data.itemType == 38) {
                    ParentingEventItem parentingEventItem = (ParentingEventItem)data;
                    addLog("View",
                            parentingEventItem.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getContext(), parentingEventItem.trackApiList, 1);
                } else if (data.itemType == 32) {
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem)data;
                    if (ideaQuestionItem.answerItem != null) {
                        addLog("View",
                                ideaQuestionItem.answerItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), ideaQuestionItem.answerItem.adTrackApiList, 1);
                    }
                } else if (data.itemType == 34) {
                    ParentingAlbumCardItem albumCardItem = (ParentingAlbumCardItem)data;
                    addLog("View",
                            albumCardItem.logTrackInfo, null);
                    if (albumCardItem.currentAudio != null) {
                        addLog("View",
                                albumCardItem.currentAudio.getLogTrackInfo(), null);
                    }
                } else if (data.itemType == 48) {
                    ParentingSelectedAlbumCardItem selectedAlbumCardItem = (ParentingSelectedAlbumCardItem)data;
                    addLog("View",
                            selectedAlbumCardItem.logTrackInfo, null);
                } else if (data.itemType == 42) {
                    ParentingNoteCardItem noteCardItem = (ParentingNoteCardItem)data;
                    addLog("View",
                            noteCardItem.logTrackInfo, null);
                } else if (data.itemType == 47) {
                    // This card type has no track info of its own, so a fixed CardType entry is
                    // passed as the extra map instead.
                    HashMap<String, String> trackInfoMap = new HashMap<>();
                    trackInfoMap.put("CardType", String.valueOf(18));
                    addLog("View", null, trackInfoMap);
                } else if (data.itemType == 45) {
                    ParentingReadingItem readingItem = (ParentingReadingItem)data;
                    addLog("View",
                            readingItem.logTrackInfo, null);
                } else if (data.itemType == 46) {
                    ParentingGoodsItem goodsItem = (ParentingGoodsItem)data;
                    addLog("View",
                            goodsItem.logTrackInfo, null);
                } else if (data.itemType == 20) {
                    PgntFmItem item = (PgntFmItem) data;
                    // While BB music is playing, the currently playing item's track info is logged
                    // instead of anything from this card. The card's own audio list is used only
                    // when nothing is playing.
                    if(BBMusicHelper.isBBPlayed()){
                        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                        if(musicItem != null){
                            String logTrackInfo = musicItem.getExtValue("key_log_track_info");
                            addLog("View", logTrackInfo, null);
                        }
                    } else if (item.mLibFM != null && item.mLibFM.getAudioList() != null
                            && !item.mLibFM.getAudioList().isEmpty()){
                        // Only the first audio of the list is reported, even if the card holds
                        // several.
                        LibAudio libAudio = item.mLibFM.getAudioList().get(0);
                        if(libAudio != null){
                            addLog("View", libAudio.getLogTrackInfo(), null);
                        }
                    }
                } else if (data.itemType == 2) {
                    PgntCareItem careItem = (PgntCareItem) data;
                    addLog("View", careItem.logTrackInfo, null);
                } else if (data.itemType == 1) {
                    TipItem tipItem = (TipItem) data;
                    addLog("View", tipItem.logTrackInfo, null);
                } else if (data.itemType == 3) {
                    ParentingPregTipItem item = (ParentingPregTipItem) data;
                    addLog("View", item.logTrackInfo, null);
                    if (item.mPgntNavItem != null && item.mPgntNavItem.tools != null && !item.mPgntNavItem.tools.isEmpty()) {
                        List<ParentingTool> tools = item.mPgntNavItem.tools;
                        for (int i1 = 0; i1 < tools.size(); i1++) {
                            if (tools.get(i1) != null) {
                                addLog("View", tools.get(i1).getLogTrackInfo(), null);
                            }
                        }
                    }
                } else if (data.itemType == 11 || data.itemType == 14
                        || data.itemType == 13 || data.itemType == 12) {
                    CommunityPromItem item = (CommunityPromItem) data;
                    addLog("View", item.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getBTActivity(), item.adTrackApiList, 1);
                } else if (data.itemType == 15
                        || data.itemType == 16) {
                    CommunityPostItem item = (CommunityPostItem) data;
                    addLog("View", item.logTrackInfo, null);
                } else if (data.itemType == 43 || data.itemType == 44) {
                    ParentingCourseListItem item = (ParentingCourseListItem) data;
                    addLog("View", item.logTrackInfo, null);
                } else if(data.itemType == 51){
                    ParentingTaskProSubItem item = (ParentingTaskProSubItem) data;
                    addLog("View", item.logTrackInfo, null);
                }
            }
        }

        /**
         * Resumes the holder at the given position. It does nothing if the list is missing, the
         * position is out of range, or the holder there is of another type.
         */
        private void resumeDisscussHolder(int position) {
            if (mRecyclerListView == null) {
                return;
            }
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // and the instanceof test below also rejects that.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder mathineHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (mathineHolder != null && mathineHolder instanceof ParentingDisscussHolder) {
                ((ParentingDisscussHolder)mathineHolder).resume();
            }
        }

        /**
         * Relays out the holder at the given position if it is a ParentingHeadHolder. Any other
         * holder, or none, is left alone.
         */
        private void relayoutHeadHolder(int position) {
            if (mRecyclerListView == null) {
                return;
            }
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder mathineHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (mathineHolder != null && mathineHolder instanceof ParentingHeadHolder) {
                ((ParentingHeadHolder)mathineHolder).relayoutWithFontChanged();
            }
        }

        /**
         * Tells every visible holder that the font changed. Holders that are off screen or in the
         * recycle pool are not reached here.
         */
        public void changeFont(){
            if(mLinearLayoutManager ==null || items==null || items.isEmpty())
                return;
            int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
            // Same bounds rule as resumeRecyclerView: stale or -1 positions cancel the whole pass.
            if(firstPos<0 || firstPos >= items.size()
                    || lastPos<0 || lastPos >= items.size()){
                return;
            }
            for (int i = firstPos; i <= lastPos; i++) {
                BaseRecyclerHolder viewHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(i);
                // A position can be visible to the layout manager yet have no bound holder. Such
                // positions are skipped.
                if(viewHolder == null){
                    continue;
                }
                viewHolder.onFontChanged();
            }
        }

    }

    // Looks up its two child views by id. findViewById yields null when the inflated layout lacks
    // that id.
    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;
        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView)itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    // position is not set by the constructor, so it stays 0 until whoever binds the holder assigns
    // it.
    class CardIndexHolder extends BaseRecyclerHolder {
        public int position;

        public CardIndexHolder(View itemView) {
            super(itemView);
        }
    }
}
