package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.AdMonitor;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentingAdBannerHolder;
import com.dw.btime.parenting.view.ParentingAlbumHolder;
import com.dw.btime.parenting.view.ParentingBottomHolder;
import com.dw.btime.parenting.view.ParentingCourseChapterHolder;
import com.dw.btime.parenting.view.ParentingCourseHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDisscussHolder;
import com.dw.btime.parenting.view.ParentingEvaluationHolder;
import com.dw.btime.parenting.view.ParentingEventHolder;
import com.dw.btime.parenting.view.ParentingFMHolder;
import com.dw.btime.parenting.view.ParentingGoodsHolder;
import com.dw.btime.parenting.view.ParentingHeadHolder;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingNutritionFoodItem;
import com.dw.btime.parenting.view.ParentingReadingHolder;
import com.dw.btime.parenting.view.ParentingTaskSubProHolder;
import com.dw.btime.parenting.view.ParentingUnreadHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.ParentingPregTipItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements
        PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener,
        OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {

    //----- View -----
    protected RecyclerListView mRecyclerListView;
    protected LinearLayoutManager mLinearLayoutManager;

    private boolean autoRefresh = true;
    private int cardIndex;
    private int firstPosition = 0;
    // This is read when card 20 attaches, to log the first FM audio. It may be null, and that
    // logging is skipped then.
    private PgntFmItemView fmItemView;
    // This is read when the nav card attaches, to log its tools. It may be null.
    private ParentingPregTipItem pregTipItem;
    private NavItemHolder navHolder;

    //----- Broadcast -----

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any received broadcast triggers a full refresh. The intent's action and extras are
            // not read.
            refreshAll(true);
        }
    };

    public class ParentingAdapter extends BaseRecyclerAdapter {

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Attach handling runs only while the fragment is resumed. This return also skips
            // onFontChanged at the end, so views attached before resume keep their old font layout
            // until they attach again.
            if (!isResumed()) {
                return;
            }
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).resume();
                    // The discussion card resumes on attach and is paused again on detach. These
                    // two calls must stay paired.
                    addLog("View", holder.logTrackInfo, null);
                    ParentingDisscussHolder disscussHolder = (ParentingDisscussHolder)holder;
                    AdMonitor.addMonitorLog(getContext(), disscussHolder.trackApiList, 1);
                } else if (holder instanceof ParentingHeadHolder
                        || holder instanceof ParentingDailyNewsHolder
                        || holder instanceof ParentingEvaluationHolder
                        || holder instanceof ParentingNutritionCardHolder
                        || holder instanceof ParentingFMHolder
                        || holder instanceof ParentingAdBannerHolder
                        || holder instanceof ParentingEventHolder
                        || holder instanceof ParentingUnreadHolder
                        || holder instanceof ParentingNoteHolder
                        || holder instanceof ParentingCourseHolder
                        || holder instanceof ParentingCourseChapterHolder
                        || holder instanceof ParentingReadingHolder
                        || holder instanceof ParentingGoodsHolder
                        || holder instanceof ParentingTaskSubProHolder) {
                    HashMap<String, String> params = null;
                    if (holder instanceof ParentingEvaluationHolder) {
                        ParentingEvaluationHolder headHolder = (ParentingEvaluationHolder) holder;
                        params=new HashMap<String, String>();

                        // A completed value of 1 logs the result view. Any other value logs the
                        // evaluation view.
                        if (headHolder.completed == 1) {
                            //已做
                            params.put("Type", "result");
                        } else {
                            //未做
                            params.put("Type", "evaluation");
                        }

                    } else if(holder instanceof ParentingHeadHolder) {
                        ParentingHeadHolder headHolder = (ParentingHeadHolder) holder;
                        // The head card relayouts for the current font and logs its tools. It then
                        // still gets the shared View log below.
                        headHolder.relayoutWithFontChanged();
                        headHolder.addToolLog(getPageName());

                    }else if(holder instanceof ParentingAdBannerHolder){
                        ParentingAdBannerHolder adBannerHolder=(ParentingAdBannerHolder)holder;
                       if (adBannerHolder.getAdBanner()!=null){
                           addLog("View", adBannerHolder.getAdBanner().getLogTrackInfo(), null);
                           AdMonitor.addMonitorLog(getContext(),
                                   adBannerHolder.getAdBanner().getTrackApiList(), 1);
                       }
                    } else if (holder instanceof ParentingEventHolder) {
                        ParentingEventHolder eventHolder=(ParentingEventHolder)holder;
                        AdMonitor.addMonitorLog(getContext(),
                                eventHolder.mTrackApiList, 1);
                    }else if (holder instanceof ParentingDailyNewsHolder){
                        ParentingDailyNewsHolder dailyNewsHolder = (ParentingDailyNewsHolder) holder;
                        AdMonitor.addMonitorLog(getContext(),
                                dailyNewsHolder.adTrackApiList, 1);
                    } else if(holder instanceof ParentingNutritionCardHolder){
                        ParentingNutritionCardHolder nutritionCardHolder = (ParentingNutritionCardHolder) holder;
                        addLog("View", nutritionCardHolder.headLogTrackInfo, null);
                        if(nutritionCardHolder.getSubItems()!=null && !nutritionCardHolder.getSubItems().isEmpty()){
                            for(int i=0;i<nutritionCardHolder.getSubItems().size();i++){
                                BaseItem nutritionSubItem = (BaseItem) nutritionCardHolder.getSubItems().get(i);
                                // Only sub items with itemType 0 are cast to
                                // ParentingNutritionFoodItem and logged. Null entries and other
                                // types are skipped.
                                if(nutritionSubItem!=null && nutritionSubItem.itemType==0){
                                    ParentingNutritionFoodItem foodItem = (ParentingNutritionFoodItem) nutritionSubItem;
                                    addLog("View", foodItem.logTrackInfo, null);
                                }
                            }
                        }
                    }else if(holder instanceof ParentingFMHolder){
                        ParentingFMHolder fmHolder = (ParentingFMHolder) holder;
                        if(fmHolder.getItem()!=null && fmHolder.getItem().currentAudio!=null){
                            addLog("View", fmHolder.getItem().currentAudio.getLogTrackInfo(), null);
                        }
                    }

                    // Every card in this group sends its own View log after any card-specific logs
                    // above. params is non-null only for the evaluation card.
                    addLog("View", holder.logTrackInfo, params);

                } else if (holder instanceof IdeaItemHolder) {
                    IdeaItemHolder ideaItemHolder = (IdeaItemHolder) holder;
                    AdMonitor.addMonitorLog(getContext(),
                            ideaItemHolder.trackApiList, 1);
                    addLog("View", ideaItemHolder.logTrackInfo, null);
                    addLog("View", ideaItemHolder.answerLog, null);
                } else if (holder instanceof Common.RecyclerTitleHolder) {
                    HashMap<String, String> logInfo = new HashMap<>();
                    // Title rows have no track info, so they log a View with a fixed CardType of
                    // 18 instead.
                    logInfo.put("CardType", String.valueOf(18));
                    addLog("View", null, logInfo);
                }else if(holder instanceof ParentingAlbumHolder){
                    addLog("View", holder.logTrackInfo, null);
                }else if (holder instanceof ParentingBottomHolder) {
                    addLog("Reach_Bottom", null, null);
                } else if (holder instanceof CareHolder) {
                    CareHolder cardHolder = (CareHolder) holder;
                    addLog("View", cardHolder.logTrackInfo, makeExtInfo(null));
                } else if (holder instanceof NavItemHolder) {
                    addLog("View", holder.logTrackInfo, null);
                    // 日志添加工具
                    if (pregTipItem != null && pregTipItem.mPgntNavItem != null&&pregTipItem.mPgntNavItem.tools!=null&&!pregTipItem.mPgntNavItem.tools.isEmpty()) {
                        List<ParentingTool> itemTools = pregTipItem.mPgntNavItem.tools;
                        for (int i=0;i<itemTools.size();i++) {
                            if (itemTools.get(i)!=null){
                                addLog("View", itemTools.get(i).getLogTrackInfo(), null);
                            }
                        }
                    }
                }else if (holder instanceof CardIndexHolder){
                    CardIndexHolder indexHolder=(CardIndexHolder)holder;
                    // This switches on the holder's own position field, not its adapter position.
                    // The field defaults to 0, which matches no case, so a holder whose field is
                    // never set logs nothing here.
                    switch (indexHolder.position) {
                        case 1:
                        case 11:
                        case 14:
                        case 13:
                        case 12:
                        case 16:
                        case 15:
                            addLog("View", holder.logTrackInfo, null);
                            // Cards 11 to 14 also report ad monitoring. Card 1, 15 and 16 only
                            // send the View log above.
                            if (indexHolder.position == 11
                                    || indexHolder.position == 14
                                    || indexHolder.position == 13
                                    || indexHolder.position == 12) {
                                try {
                                    // The entry is looked up by the current adapter position and
                                    // reported only if it is a CommunityPromItem. Any exception
                                    // from the lookup or the cast is caught, so one bad entry does
                                    // not stop the rest of the attach handling.
                                    BaseItem itemEntry = (BaseItem) getItem(holder.getAdapterPosition());
                                    if (itemEntry instanceof CommunityPromItem) {
                                        CommunityPromItem promItem = (CommunityPromItem) itemEntry;
                                        AdMonitor.addMonitorLog(getBTActivity(),
                                                promItem.adTrackApiList, 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        case 37:
                            if (holder.itemView instanceof PgntHeadAdBannerView){
                                PgntHeadAdBannerView headBannerView = (PgntHeadAdBannerView)holder.itemView;
                                headBannerView.addLog(getPageName(), "View");

                            }
                            break;
                        case 20:
                            // Before any BB music has played, card 20 logs the first audio of the
                            // FM list. After that it logs the track info stored on the currently
                            // playing music item.
                            if (!BBMusicHelper.isBBPlayed()) {
                                if (fmItemView != null && fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM!=null
                                        && fmItemView.mFMItem.mLibFM.getAudioList() != null && !fmItemView.mFMItem.mLibFM.getAudioList().isEmpty()) {
                                    LibAudio libAudio = fmItemView.mFMItem.mLibFM.getAudioList().get(0);
                                    if (libAudio!=null){
                                        addLog("View", libAudio.getLogTrackInfo(), null);
                                    }
                                }
                            }else{
                                BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
                                if (item != null) {
                                    String logTrackInfo = item.getExtValue("key_log_track_info");
                                    addLog("View", logTrackInfo, null);
                                }
                            }
                            break;

                    }

                }
                // This runs for every non-null holder that attaches while the fragment is resumed,
                // including types that log nothing.
                holder.onFontChanged();
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
            // Detach handling does not check isResumed. Pausing the discussion card and stopping
            // banner auto-scroll always happen when a view leaves the window.
            super.onViewDetachedFromWindow(holder);
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).pause();
                }

                if(holder.itemView!=null && holder.itemView instanceof PgntHeadAdBannerView){
                    ((PgntHeadAdBannerView) holder.itemView).stopAutoScroll();
                }
            }
        }


        public void stopDisscussHandler() {
            // There is nothing to pause without a layout manager or without items.
            if(mLinearLayoutManager==null||items==null ||items.isEmpty()) return;
            int startIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            int endIndex = mLinearLayoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 when nothing
            // is laid out. Both ends must fall inside items, or the whole pass is skipped.
            if (startIndex < 0 || startIndex >= items.size()) return;
            if (endIndex < 0 || endIndex >= items.size()) return;
            // The range includes the last visible item.
            for (int i = startIndex; i <= endIndex; i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    switch (item.itemType) {
                        // Only items of type 33 have a discussion holder to pause.
                        case 33:
                            pauseDisscussHolderAt(i);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        private void pauseDisscussHolderAt(int position) {
            if (mRecyclerListView == null) return;
            // Out-of-range positions are ignored. findViewHolderForAdapterPosition returns null
            // for a position with no holder bound, and the null check below covers that.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder holder = (BaseRecyclerHolder) mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).pause();
                }
            }
        }


    }

    // Static, so this holder keeps no reference to the fragment.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View view) {
            super(view);
            topLine = (ImageView) view.findViewById(R.id.top_line);
        }
    }

    // Inner (non-static) class, so each instance holds a reference to its fragment.
    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView=itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    class CardIndexHolder extends BaseRecyclerHolder {
        public CardIndexHolder(View itemView) {
            super(itemView);
        }
        /**
         * Card kind used by the attach switch. It is 0 until set, and 0 matches no case.
         */
        public int position;
    }
}
