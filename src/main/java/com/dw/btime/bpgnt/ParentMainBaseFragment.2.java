package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.SendInvite;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.InviteItem;
import com.dw.btime.parenting.view.ParentEvaCardItem;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingCourseListItem;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingEventItem;
import com.dw.btime.parenting.view.ParentingGoodsItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingReadingItem;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parenting.view.ParentingTitleItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.parentv3.view.ParentV3MoreTaskItem;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryArticleAdItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the shared base for the parenting and pregnancy main list screens. It handles card
 * clicks, opening links and sending analytics for every card type shown there.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements
        PgntListNavItemView.onNavItemClickListener, OnParentingDisscussListener,
        OnParentingFMPlayListener, OnParentingTipListener, OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    private PgntFmItemView fmItemView;
    protected long mCurBid;
    private boolean babyCreateClicked = false;
    private int cardIndex;
    private long evaPuId;
    @Override
    public void onListItemClick(BaseItem item) {
        if (item == null){
            return;
        }
        if (item.itemType == 34){
            ParentingAlbumCardItem mItem = (ParentingAlbumCardItem)item;
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            // The manager gets the playlist and puId before the music items are built, so they are
            // updated even if building fails below.
            parentAstMgr.setPlayList(mItem.audios);
            parentAstMgr.setPlayPuid(mItem.puId);
            String thumbUrl = null;
            if (mItem.album != null) {
                thumbUrl = mItem.album.getPicData();
            }
            long curMusicId = 0L;
            if(mItem.currentAudio != null && mItem.currentAudio.getId()!=null) {
                // The current music id stays 0 when there is no current audio or it has no id.
                curMusicId = mItem.currentAudio.getId().intValue();
            }
            List<BBMusicItem> bbList = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(mItem.albumId, mItem.audios, thumbUrl, mItem.parentingAlbumTitle);
            // When the factory returns null, nothing is played or logged, but the play list and
            // puId were already handed to ParentAstMgr above and stay set.
            if(bbList == null) {
                return;
            }
            // This fills the shared music player list and selects the current track. The click is
            // logged and counted only if a current item results.
            BBMusicHelper.initBBMusicItem(bbList, curMusicId, true, true);
            BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
            if(curItem != null ) {
                // 记录统计log
                addLog("Click", curItem.getExtValue("key_log_track_info"), null);
                // 记录点击次数
                TreasuryAudioPlayActivity.statAudioPlay(getContext(), curItem);
            }
        }else if (item.itemType == 48){
            ParentingSelectedAlbumCardItem mItem = (ParentingSelectedAlbumCardItem) item;
            // Selected-album cards always navigate, then log.
            onQbb6Click(mItem.innerUrl);
            addLog("Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 27){
            ParentingDailyNewsListItem mItem = (ParentingDailyNewsListItem) item;
            if (onJump(mItem.url, "Click", mItem.logTrackInfo, null)) {
                // The card status change is posted only when the jump was handled and the item has
                // no positive aid. The monitor log below is sent either way, even when the jump
                // fails.
                if (mItem.aid <= 0) {
                    ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
                    astMgr.postCardItemStatusChanged(1,
                            mItem.dnId, mItem.puId, mItem.planId, isPregnant());
                }
            }
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 28){
            ParentEvaCardItem mItem = (ParentEvaCardItem) item;
            // These are kept in fields so they outlive this click. This method only writes them.
            cardIndex = mItem.cardIndex;
            evaPuId = mItem.puId;
            HashMap<String, String> extInfo = new HashMap<>();
            // Only completed == 1 is logged as "result"; any other value is logged as
            // "evaluation".
            if(mItem.completed == 1){
                extInfo.put("Type", "result");
            }else{
                extInfo.put("Type", "evaluation");
            }
            onJump(mItem.url, "Click", mItem.logTrackInfo, extInfo);
        }else if (item.itemType == 38){
            ParentingEventItem mItem = (ParentingEventItem) item;
            // A null desUrl skips the jump, but the monitor log is still sent.
            if(mItem.desUrl != null) {
                onJump(mItem.desUrl, "Click", mItem.logTrackInfo, null);
            }
            AdMonitor.addMonitorLog(getContext(), mItem.trackApiList, 2);
        }else if (item.itemType == 29){
            ParentingTitleItem mItem = (ParentingTitleItem) item;
            onJump(mItem.moreUrl, "Click_More", mItem.logTrackInfo, null);
        }else if (item.itemType == 43){
            ParentingCourseListItem mItem = (ParentingCourseListItem) item;
            onJump(mItem.qbb6Url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 44){
            ParentingCourseListItem mItem = (ParentingCourseListItem) item;
            onJump(mItem.qbb6Url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 45){
            ParentingReadingItem mItem = (ParentingReadingItem) item;
            onJump(mItem.qbb6url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 46){
            ParentingGoodsItem mItem = (ParentingGoodsItem) item;
            onJump(mItem.qbb6url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 47){
            HashMap<String, String> logExtInfo = new HashMap<String, String>();
            // Invite cards are logged with CardType 18 and no track info.
            logExtInfo.put("CardType", String.valueOf(18));
            addLog("Click", null, logExtInfo);
            InviteItem inviteItem = (InviteItem)item;
            Intent intent = new Intent(getContext(), SendInvite.class);
            intent.putExtra("bid", inviteItem.bid);
            intent.putExtra("from_parent", true);
            intent.putExtra("is_new_baby", true);
            // Exactly one of the invite extras is set: dad when isInviteDad is true, otherwise
            // mom.
            if (inviteItem.isInviteDad) {
                intent.putExtra("is_invite_dad", true);
            } else {
                intent.putExtra("is_invite_mom", true);
            }
            startActivity(intent);
        }else if(item.itemType == 32){
            IdeaQuestionItem qItem = (IdeaQuestionItem) item;
            AliAnalytics.logEventV3(getPageName(), "Click", qItem.logTrackInfo, null);
            // With no answer item, a null track list is passed to the monitor.
            AdMonitor.addMonitorLog(getContext(), qItem.answerItem != null ? qItem.answerItem.adTrackApiList : null, 2);
            startActivity(IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), qItem.qid, qItem.mAnswer));
        }else if (item.itemType == 1){
            // The flag is set before the call, so repeated taps start baby creation at most once.
            // Nothing in this class clears it, so later taps on this item do nothing.
            if (!babyCreateClicked) {
                babyCreateClicked = true;
                toBabyCreate(true, false);
            }
        } else if(item.itemType == 7){
            FragmentActivity activity = null;
            // Inside the tab host, the parent activity opens the link instead of this fragment's
            // own activity.
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            TreasuryRecipeItem mItem = (TreasuryRecipeItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "recipe");
            Flurry.logEvent("Pgnt Click Recipe", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        } else if(item.itemType == 22){
            FragmentActivity activity = null;
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            RecipeNutritionPlanItem mItem = (RecipeNutritionPlanItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "recipe_plan");
            Flurry.logEvent("Pgnt Click Recipe Plan", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        } else if(item.itemType == 5){
            FragmentActivity activity = null;
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            TreasuryArticleItem mItem = (TreasuryArticleItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "article");
            Flurry.logEvent("Pgnt Click Article", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getBTActivity(), mItem.adTrackApiList, 2);
        } else if(item.itemType == 6){
            PregnantMgr mgr = BTEngine.singleton().getPregnantMgr();
            TreasuryAudioItem mItem = (TreasuryAudioItem) item;
            mgr.setTreasuryAudioItem(mItem);
            // The manager is given the tapped audio and the current audio list before the player
            // starts. The result comes back under request code 79.
            mgr.setCurrentAudios(mCurBid, getPregDate());

            Intent intent = new Intent(getContext(),
                    TreasuryAudioPlayActivity.class);
            intent.putExtra("treasury_audio_source", mItem.source);
            intent.putExtra("treasury_audio_pic", mItem.picture);
            intent.putExtra("treasury_audio_id", mItem.audId);
            intent.putExtra("treasury_audio_log_track_info", mItem.logTrackInfo);
            intent.putExtra("treasury_audio_title", mItem.title);
            intent.putExtra("treasury_audio_is_fav", mItem.liked);
            intent.putExtra("treasury_audio_url", mItem.url);
            intent.putExtra("treasury_album_id", mItem.albumId);
            intent.putExtra("treasury_album_title",
                    mItem.albumTitle);
            intent.putExtra("treasury_audio_duration",
                    mItem.duration);
            intent.putExtra("lrc_url", mItem.lrc);
            intent.putExtra("secret", mItem.secret);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("is_from_pgnt_main", true);
            intent.putExtra("treasury_music_play", true);
            intent.putExtra("from_invitation", isInvite());
            startActivityForResult(intent, 79);

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "audio");
            Flurry.logEvent("Pgnt Click Audio", map);

            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        }else if (item.itemType == 9
                || item.itemType == 37) {
            // For types 9 and 37, only AdBannerItem instances are handled; any other item of these
            // types is ignored without logging.
            if (item instanceof AdBannerItem) {
                AdBannerItem mItem = (AdBannerItem) item;
                addAdLog("Click", mItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);

                // An empty url skips navigation, though the logs above are already sent. A url
                // that BTUrl cannot parse opens in the Help web view.
                if (!TextUtils.isEmpty(mItem.qbb6url)) {
                    BTUrl btUrl = BTUrl.parser(mItem.qbb6url);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                    } else {
                        Intent intent = new Intent(getContext(), Help.class);
                        intent.putExtra("webview_url", mItem.qbb6url);
                        startActivity(intent);
                    }
                }
            }
        }else if (item.itemType == 21) {
            TreasuryArticleAdItem adItem = (TreasuryArticleAdItem) item;
            // Navigation runs before the ad logs here, which is the reverse of the banner case. An
            // empty url only logs.
            if (!TextUtils.isEmpty(adItem.qbb6url)) {
                BTUrl btUrl = BTUrl.parser(adItem.qbb6url);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", adItem.qbb6url);
                    startActivity(intent);
                }
            }
            addAdLog("Click", adItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), adItem.adTrackApiList, 2);
        }else if (item.itemType == 11 || item.itemType == 14 || item.itemType == 13){
            CommunityPromItem mItem = (CommunityPromItem) item;
            if (!TextUtils.isEmpty(mItem.url)) {
                BTUrl btUrl = BTUrl.parser(mItem.url);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", mItem.url);
                    startActivity(intent);
                }
            }
            addAdLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 12){
            CommunityPromItem mItem = (CommunityPromItem) item;
            // Without a video item, the click is still logged as Click_Video and monitored.
            if (mItem.videoItem != null) {
                FileDataUtils.playVideo(getBTActivity(), mItem.videoItem);
            }
            addAdLog("Click_Video", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 23) {
            MallDetailRecommItem mItem = (MallDetailRecommItem) item;
            // The page log info carries 10009 as its third argument.
            addLog("Click", mItem.logTrackInfo, makePageLogInfo(null, null,
                    String.valueOf(10009)));
            int custom = mItem.custom;
            long iid = mItem.num_iid;
            // Custom values 0, 2, 8, 9 and 11 open the mommy-buy detail page, and 1 opens the mall
            // detail page. Any other value opens nothing, but the Flurry event is still logged.
            if (custom == 0 || custom == 2 || custom == 8 || custom == 9 || custom == 11) {
                Intent intent = new Intent(getContext(),
                        MallMommyBuyItemDetailActivity.class);
                intent.putExtra("mall_numiid", iid);
                startActivity(intent);
            } else if (custom == 1) {
                Intent intent = new Intent(getContext(),
                        MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", iid);
                startActivity(intent);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "mall");
            Flurry.logEvent("Pgnt Click Mall", map);
        } else if(item.itemType == 16 || item.itemType == 15) {
            CommunityPostItem mItem = (CommunityPostItem) item;
            Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", mItem.pid);
            startActivity(intent);

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "bbs");
            Flurry.logEvent("Pgnt Click Bbs", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        } else if (item.itemType == 50) {
            ParentV3MoreTaskItem musicItem = (ParentV3MoreTaskItem) item;
            // An empty url only logs "Click_All", with no navigation.
            if (!TextUtils.isEmpty(musicItem.url)) {
                onQbb6Click(musicItem.url);
            }
            addLog("Click_All", musicItem.getLogTrackInfo(), null);
        }  else if (item.itemType == 51) {
            ParentingTaskProSubItem musicItem = (ParentingTaskProSubItem) item;
            // An empty url only logs the click.
            if (!TextUtils.isEmpty(musicItem.url)) {
                onQbb6Click(musicItem.url);
            }
            addLog("Click", musicItem.logTrackInfo, null);
        }
    }



    // This logs a parenting event under this fragment's page name. Ad cards use addAdLog instead.
    public void addLog(String action, String event, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), action, event, params);
    }

    // This is the ad counterpart of addLog, sent through the ad log channel under the same page
    // name.
    private void addAdLog(String action, String event, HashMap<String, String> params) {
        AliAnalytics.logAdV3(getPageName(), action, event, params);
    }




    // This holder keeps a reference to the top line image of a list row.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View view) {
            super(view);
            topLine = (ImageView) view.findViewById(R.id.top_line);
        }
    }
    // This holder's position field is left for the code that binds it to set.
    class CardIndexHolder  extends BaseRecyclerHolder{
        public int position;

        public CardIndexHolder(View view) {
            super(view);
        }
    }
}
