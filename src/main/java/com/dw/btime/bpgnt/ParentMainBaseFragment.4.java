package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntBabyInfoView;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.ParentingAlbumBaseItem;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentEvaCardItem;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener,
        OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    protected Date mSelectedDate;
    protected long mPregTime = 0;
    
    protected PgntBabyInfoView mCurrentBabyInfoView;
    public ParentingAdapter mParentingAdapter;
    private long adCloseTaskId;
    private NavItemHolder navHolder;
    private View headerView;
    private PgntFmItemView fmItemView;
    private long evaPuId;
    private int cardIndex;
    
    private boolean autoRefresh = true;

    // Recomputes the week text from mPregTime and mSelectedDate. It is only applied when a baby
    // info view is attached.
    protected void setupWeekPreg() {
        String week = calculatePregWeek(mPregTime, mSelectedDate);
        if (mCurrentBabyInfoView != null) {
            mCurrentBabyInfoView.setPregWeek(week);
        }
    }

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;
        public TopLineHolder(View itemView) {
            super(itemView);
            topLine=(ImageView)itemView.findViewById(R.id.top_line);
        }
    }

    static class LocalRemindHolder extends BaseRecyclerHolder {
        TextView desView;
        TextView recordView;
        private boolean largeFont;

        public LocalRemindHolder(@NonNull View itemView) {
            super(itemView);
            desView = (TextView) itemView.findViewById(R.id.tv_pgnt_local_remind_des);
            recordView = (TextView) itemView.findViewById(R.id.tv_pgnt_local_remind_record);
        }
        void setDescription(String text){
            if(desView!=null){
                desView.setText(text);
            }
        }

        /**
         * Resizes text only when the large-font setting differs from the value seen at the last
         * call. largeFont starts false, so a first call with large font enabled resizes.
         */
        @Override
        public void onFontChanged() {
            boolean current = BTEngine.singleton().getConfig().isLargeFont();
            if((current && !largeFont) || (!current && largeFont)){
                BTViewUtils.updateTextSizeAfterFontChange(desView);
                BTViewUtils.updateTextSizeAfterFontChange(recordView);
            }
            largeFont = current;
        }
    }

    // fmItemView is dereferenced without a null check, so callers must ensure it is non-null. A
    // missing, empty or null-headed audio list leaves the title unchanged.
    protected void setFirstFMAudio() {
        if (fmItemView.mFMItem != null
                && fmItemView.mFMItem.mLibFM != null) {
            List<LibAudio> audios = fmItemView.mFMItem.mLibFM.getAudioList();
            if (audios != null && !audios.isEmpty() && audios.get(0) != null) {
                fmItemView.setAudio(audios.get(0).getTitle());
            }
        }
    }

    // Syncs the FM card with the player. It shows "playing" only when the current item is from the
    // FM source and its set id matches this FM. In every other case the card reverts to the first
    // audio's title.
    public void onPlay() {
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null && fmItemView != null
                && fmItemView.mFMItem != null) {
            if (fmItemView.mFMItem.mLibFM != null
                    && fmItemView.mFMItem.mLibFM.getId() != null) {
                boolean isFmSource = item.bbSource == BBSource.FM;
                if (isFmSource) {
                    // The FM id is narrowed with intValue() before comparing it with setId.
                    if (item.setId == fmItemView.mFMItem.mLibFM.getId().intValue()) {
                        fmItemView.setAudio(item.musicName);
                        fmItemView.setPlayState(true);
                        // isPlayingInviteFm is only updated in invite mode. Outside it, the flag
                        // keeps its last value.
                        if (isInvite()) {
                            isPlayingInviteFm = true;
                        }
                    } else {
                        fmItemView.setPlayState(false);
                        setFirstFMAudio();
                        if (isInvite()) {
                            isPlayingInviteFm = false;
                        }
                    }
                } else {
                    fmItemView.setPlayState(false);
                    setFirstFMAudio();
                    if (isInvite()) {
                        isPlayingInviteFm = false;
                    }
                }
            }
            // The mobile-data reminder is shown only when audio on mobile data was already
            // allowed, since the flag is set by the flow-prompt dialogs.
            if (BTNetWorkUtils.isMobileNetwork(getContext())
                    && BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                CommonUI.showTipInfo(getBTActivity(), R.string.str_play_video_in_not_wifi_toast);
            }
        } else {
            if (fmItemView != null) {
                fmItemView.setPlayState(false);
                setFirstFMAudio();
            }
        }
    }

    // Only clears the play state for this FM's own set. Unlike onPlay, it leaves the displayed
    // audio title unchanged.
    public void onStopped() {
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null && fmItemView != null
                && fmItemView.mFMItem != null
                && fmItemView.mFMItem.mLibFM != null
                && fmItemView.mFMItem.mLibFM.getId() != null) {
            boolean isFmSource = item.bbSource == BBSource.FM;
            if (isFmSource) {
                if (item.setId == fmItemView.mFMItem.mLibFM.getId().intValue()) {
                    fmItemView.setPlayState(false);
                }
            }
        }
    }

    public void onPaused() {
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null && fmItemView != null
                && fmItemView.mFMItem != null
                && fmItemView.mFMItem.mLibFM != null
                && fmItemView.mFMItem.mLibFM.getId() != null) {
            boolean isFmSource = item.bbSource == BBSource.FM;
            if (isFmSource) {
                if (item.setId == fmItemView.mFMItem.mLibFM.getId().intValue()) {
                    fmItemView.setPlayState(false);
                }
            }
        }
    }

    public void setProgressBarVisible(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(headerView);
        } else {
            BTViewUtils.setViewInVisible(headerView);
        }

    }

    // If the player already holds this puId, album set and audio id, the call acts on the current
    // queue. Otherwise it replaces the queue with this album's audios.
    public void playAudio(ParentingAlbumBaseItem albumBaseItem, boolean next, boolean prev) {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        if (parentAstMgr.getPlayPuid() == albumBaseItem.puId
                && BBMusicHelper.getBBSetId() == albumBaseItem.albumId
                && BBMusicHelper.getBBMusicId() == albumBaseItem.playAudioId) {
            BBMusicItem bbCurMusicItem = BBMusicHelper.getBBCurMusicItem();
            String trackInfo = null;
            if (bbCurMusicItem != null) {
                trackInfo = bbCurMusicItem.getExtValue("key_log_track_info");
            }
            // While playing, a plain tap pauses. While not playing, a plain tap resumes and is
            // logged as Manual_Play_Audio.
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                if (next) {
                    // The second ext value is "1" for next and "0" for previous. Both logs are
                    // written before bbNext/bbPrev, so the logged position belongs to the track
                    // being left.
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo,
                            AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbNext();
                } else if (prev) {
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo,
                            AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbPrev();
                } else {
                    BBMusicHelper.bbPause();
                }
            } else {
                if (next) {
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbNext();
                } else if (prev) {
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbPrev();
                } else {
                    BBMusicHelper.bbPlay();
                    addLog("Manual_Play_Audio", trackInfo, null);
                }
            }
        } else {
            // The playlist and puId are set on the manager before the music list is built. They
            // change even when the list comes back null and nothing is queued.
            parentAstMgr.setPlayList(albumBaseItem.audios);
            parentAstMgr.setPlayPuid(albumBaseItem.puId);
            String pic = null;
            // Album artwork is preferred. A selected-album card falls back to its own picture.
            if (albumBaseItem.album != null) {
                pic = albumBaseItem.album.getPicData();
            } else if (albumBaseItem instanceof ParentingSelectedAlbumCardItem) {
                pic = ((ParentingSelectedAlbumCardItem)albumBaseItem).picture;
            }
            List<BBMusicItem> list = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(albumBaseItem.albumId, albumBaseItem.audios, pic, albumBaseItem.parentingAlbumTitle);
            if (list != null) {
                // The third argument is true only for a plain play request, not for next or
                // previous.
                BBMusicHelper.initBBMusicItem(list, albumBaseItem.playAudioId, !next && !prev, true);
                BBMusicItem bbCurMusicItem = BBMusicHelper.getBBCurMusicItem();
                String trackInfo = null;
                if (bbCurMusicItem != null) {
                    trackInfo = bbCurMusicItem.getExtValue("key_log_track_info");
                }
                if (next) {
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbNext();
                } else if (prev) {
                    addLog("Next_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                    addLog("Play_Audio", trackInfo, AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                    BBMusicHelper.bbPrev();
                } else {
                    addLog("Manual_Play_Audio", trackInfo, null);
                }
            }
        }

    }

    // Removes only the first daily-news item (type 27) whose aid matches. It then marks the last
    // remaining type-27 item as isLast so the list end follows the removal.
    protected void updateListAfterRemoveAd(long adAid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 27
                        && ((ParentingDailyNewsListItem) item).aid == adAid) {
                    // Removing by index inside the forward loop is only valid because the loop
                    // breaks right after.
                    mItems.remove(i);
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            // Scans from the end so that only the final type-27 item is flagged. isLast is not
            // cleared on the other items.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 27) {
                    ((ParentingDailyNewsListItem) item).isLast = true;
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    // Refreshes only the first evaluation card (type 28) whose puId and cardIndex equal the stored
    // evaPuId and cardIndex. Only that row is rebound.
    public void updateEvaItem() {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 28) {
                    ParentEvaCardItem evaCardItem = (ParentEvaCardItem) item;
                    if (evaCardItem.puId == evaPuId && evaCardItem.cardIndex == cardIndex) {
                        evaCardItem.update(true);
                        if (mParentingAdapter != null) {
                            mParentingAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    // Logs "Cancel" with the promotion's track info before the item is removed. The generated
    // close-task id is kept in adCloseTaskId and sent with the closed broadcast.
    private void closeCommunityProm(CommunityPromItem promItem) {
        if (promItem == null) {
            return;
        }
        HashMap<String, String> map = makeExtInfo(null);
        sendLog("Cancel", promItem.logTrackInfo, map);
        mItems.remove(promItem);
        if (mParentingAdapter != null) {
            mParentingAdapter.notifyDataSetChanged();
        }
        adCloseTaskId = BTEngine.singleton().getBroadcastMgr().generateAdCloseTaskId();
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(promItem.pid, adCloseTaskId);
    }

    private void blockAd(AdBaseItem item) {
        BTEngine.singleton().getConfig().addAdToBlackList(item);
    }

    private void playFMWithFlowPrompt(final PgntFmItem item) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

                    // Plays first, then records the permission to play on mobile data. Cancelling
                    // does nothing.
                    @Override
                    public void onPositiveClick() {
                        playFM(item);
                        BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void playAudioWithFlowPrompt(final ParentingAlbumBaseItem item, final boolean next, final boolean prev) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

                    // Same flow as the FM prompt. The original next/prev intent is passed through
                    // unchanged.
                    @Override
                    public void onPositiveClick() {
                        playAudio(item, next, prev);
                        BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    // A null or empty list leaves history and the FM index untouched. Otherwise the index is reset
    // to 0 after the audios are added.
    protected void addFMAudiosToHistory(List<LibAudio> audios) {
        if (audios != null && !audios.isEmpty()) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            mgr.addFmAudioListToHistory(audios, true);
            mgr.setFmIndex(0);
        }
    }

    // True only when the current player item is from the FM source, belongs to this FM's set, and
    // the player state is Playing. A paused match counts as not playing.
    private boolean isFMPlaying(PgntFmItem item) {
        if (item == null || item.mLibFM == null || item.mLibFM.getId() == null) {
            return false;
        }
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbMusicItem != null && bbMusicItem.bbSource == BBSource.FM &&
                item.mLibFM.getId().intValue() == bbMusicItem.setId && BBMusicHelper.getBBState() == BBState.Playing) {
            return true;
        }
        return false;
    }

    // Converts the pregnancy index into a display day count, shifted by getBeforeDays(). For
    // example, day 45 gives week 6 and remainder 3, so format_2 is used with (6, 3). Day 42 gives
    // week 6 and remainder 0, so format_1 is used. Day 5 gives week 0, so format_3 is used with 5.
    protected String calculatePregWeek(long pregnantTime, Date selDate) {
        int day = BTDateUtils.calculatePregIndex(pregnantTime, selDate, getBeforeDays()) + 1 - getBeforeDays();
        String pregWeekStr = "";
        // The pattern comes from resources and uses the default locale. A new formatter is built
        // on each call.
        SimpleDateFormat dataFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_month));
        if (day > 0) {
            int week = day / 7;
            int d = day % 7;
            // 294 days is 42 full weeks. Past that point, as with a non-positive day, the text
            // switches to the birth month of selDate instead of a week count.
            if (day > 294) {
                String birthMonth = dataFormat.format(selDate);
                pregWeekStr = getResources().getString(R.string.str_pgnt_format19, birthMonth);
            } else if (week > 0) {
                if (d == 0) {
                    pregWeekStr = getResources().getString(R.string.str_pgnt_heand_baby_info_format_1, week);
                } else {
                    pregWeekStr = getResources().getString(R.string.str_pgnt_heand_baby_info_format_2, week, d);
                }
            } else {
                pregWeekStr = getResources().getString(R.string.str_pgnt_heand_baby_info_format_3, d);
            }
        } else {
            String birthMonth = dataFormat.format(selDate);
            pregWeekStr = getResources().getString(R.string.str_pgnt_format19, birthMonth);
        }
        return pregWeekStr;
    }

    protected boolean isPlayingInviteFm = false;

    class CardIndexHolder extends BaseRecyclerHolder {
        public int position;
        public CardIndexHolder(View itemView) {
            super(itemView);
        }
    }

    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;
        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }
}
