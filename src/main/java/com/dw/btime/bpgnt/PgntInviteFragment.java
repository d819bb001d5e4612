/*
 * Shows a pregnancy page shared through an invitation, reusing the pregnancy main screen with
 * invitation-specific behaviour. onActivityCreated reads the invitation id, shows progress, asks
 * the pregnant manager for the invitation's data and binds this fragment to BBMusicHelper as a
 * play-state listener. The "/pregnant/info/get/by/invitation" listener accepts only replies for
 * this invitation; it stores the status and baby data, then shows either an expired message or the
 * header, dates and list. playFM toggles or starts FM playback, and onDestroy unbinds from the
 * music helper.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibFM;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.PregnantInfoRes;
import com.dw.btime.AddRelativeRecActivity;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.Date;
import java.util.List;

public class PgntInviteFragment extends PgntMainBaseFragment implements OnBBMusicPlayStateListener{

    /**
     * Taken from the host intent's "id" extra (0 when absent); it keys both the request and the
     * reply filter.
     */
    private long inviteId;
    /**
     * Updated from each matching reply: 0 lets the status view open the accept screen, 1 shows the
     * expired message, and 2 shows the accepted style.
     */
    private int inviteStatus = 0;
    private BabyData babyData;
    private TextView inviteStatusView;


    public static PgntInviteFragment newInstance() {
        Bundle args = new Bundle();
        PgntInviteFragment fragment = new PgntInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pgnt_invite_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(Color.WHITE);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);

        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // Needs the inflated layout, because it looks up the title button, list, empty view and
        // status view.
        getHeaderCount();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if(intent != null){
            mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
            inviteId = intent.getLongExtra("id",0);
        }
        setState(true);
        BTEngine.singleton().getPregnantMgr().refreshPregnantInfoByInvId(inviteId);
        // Registers this fragment with BBMusicHelper for play-state callbacks; onDestroy removes
        // the registration.
        requestGoodsCountOnce();
        
    }

    private void requestGoodsCountOnce(){
        BBMusicHelper.bindHelper(this);
    }
    private void getHeaderCount() {
        TextView title = (TextView) mTitleBar.setLeftTool(12).findViewById(R.id.btn_back);
        if (title != null) {
            title.setText("");
        }
        mTitleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {

            @Override
            public void onBabyList(View v) {
               finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        setEmptyVisible(false, false , null);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions include list headers: with one header, tapping position 3 opens
                // adapter item 2, and taps on headers give a negative index and are ignored.
                if (mAdapter == null || mListView == null)
                    return;
                int headerOffset = mListView.getHeaderViewsCount();
                position -= headerOffset;
                if (position < 0 || position >= mAdapter.getCount())
                    return;
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                onListItemClick(item);
            }
        });
        setupHead();
        BTViewUtils.setViewInVisible(mDatePre);
        BTViewUtils.setViewInVisible(mDatePre);
        if(mCurrentBabyInfoView != null){
            mCurrentBabyInfoView.setPgntEditImageVisible(false);
        }

        inviteStatusView = (TextView)findViewById(R.id.tv_inv_status);
        inviteStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only status 0 opens the accept screen, passing the baby id, the current user id
                // and the invitation id; taps in other states do nothing.
                if(inviteStatus == 0){
                    Intent intent = new Intent(getContext(), AddRelativeRecActivity.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("uid", BTEngine.singleton().getUserMgr().getUID());
                    intent.putExtra("id", inviteId);
                    startActivity(intent);
                }
            }
        });

        // The empty view consumes touches, so the list under it gets none.
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
    }

    @Override
    protected void onBabyInfoViewClick(FetusInfo fetusInfo){
        showAvatarLargeView();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/info/get/by/invitation", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                FetusInfo fetusInfo = null;
                List<MCellItem>  tools = null;
                Bundle data = msg.getData();
                // Replies for other invitations are dropped; a reply with no "item_id" is read as
                // 0.
                long id = data.getLong("item_id",0);

                if(id == inviteId){
                    setState(false);
                    PregnantInfoRes res = (PregnantInfoRes) msg.obj;
                    if(res != null){
                        // The status changes only when the reply carries one, so otherwise the
                        // previous value stays.
                        if(res.getInvStatus() != null){
                            inviteStatus = res.getInvStatus();
                        }
                        fetusInfo = res.getFetusinfo();
                        res.getTools();
                        List<MCellItem> mCellItems = res.getList();
                        tools = mCellItems;
                        babyData = res.getBaby();
                        if(babyData != null){
                            // A missing due date or baby id becomes 0.
                            mPregTime = babyData.getEdcTime() == null ? 0 : babyData.getEdcTime().getTime();
                            mCurBid = babyData.getBID() == null ? 0 : babyData.getBID();
                        }
                        // The selected date is reset to now before the dates are initialised.
                        mSelectedDate =  new Date();
                    }
                    // fetusInfo and tools stay null when the reply has no result, and are passed
                    // through that way.
                    if(inviteStatus == 1){
                        setEmptyVisible(true,false,getResources().getString(R.string.str_invite_code_overdue));
                    }else{
                        logFetusView();
                        initDates();
                        updateTitleDate();
                        initLargeAvatar();
                        loadHead(fetusInfo);
                        updateList(false,tools);
                    }

                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the play state each time the fragment returns to the front, because playback
        // may have changed while it was hidden.
        updatePlayState();
    }

    private void logFetusView(){
        // Status 2 shows the accepted text; every other status shows the accept text, each with
        // its own background.
        if(inviteStatus == 2){
            inviteStatusView.setText(R.string.str_has_accept_invite);
            inviteStatusView.setTextColor(Color.WHITE);
            inviteStatusView.setBackgroundColor(Color.parseColor("#ffcfcfcf"));
        }else{
            inviteStatusView.setText(R.string.str_accept_invite);
            inviteStatusView.setTextColor(Color.WHITE);
            inviteStatusView.setBackgroundColor(Color.parseColor("#ffc028"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the large avatar if it is visible, otherwise it finishes; every key
        // returns true, so none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAvatarLargeView != null && mAvatarLargeView.getVisibility() == View.VISIBLE) {
                hideAvatarLargeView();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void toPgntDiary(){
        // The diary list is opened for this invitation and flagged as coming from the pregnancy
        // page.
        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 2);
        intent.putExtra("id", inviteId);
        intent.putExtra("from_pregnant", true);
        startActivity(intent);

    }

    @Override
    protected void toPgntCheck(){
        Intent intent = new Intent(getContext(), PgntPrenatalCare.class);
        // The prenatal care screen receives the due-date millis as "selected_dates" and is flagged
        // as opened from an invitation.
        intent.putExtra("selected_dates", mPregTime);
        intent.putExtra("from_invitation", true);
        intent.putExtra("bid", mCurBid);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResult(requestCode,resultCode, data);
    }

    @Override
    public void onPlay(BBMusicItem musicItem) {
        super.onPlay();
    }

    @Override
    public void onSeekToLast(int pos) {

    }

    @Override
    public void onPosition(int pos) {

    }

    @Override
    public void onRemain(int pos, long remain) {

    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPaused() {
        super.onPaused();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The music foreground is stopped only when this invitation page was playing its FM.
        if(isInvite() && isPlayingInviteFm){
            BBMusicHelper.setUpBBStopForeground();
        }
        BBMusicHelper.unBindHelper(this);
    }

    @Override
    protected void playFM(PgntFmItem item){
        // FM items without a library FM or FM id are ignored.
        if (item == null || item.mLibFM == null || item.mLibFM.getId() == null) {
            return;
        }

        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        boolean isFmBB = BBMusicHelper.getBBBBSource() == BBSource.FM;
        // When the helper's current source is FM and its set id is this FM, the tap toggles
        // playback: Playing pauses, any other state resumes and logs the current track.
        if (isFmBB && item.mLibFM.getId().intValue() == BBMusicHelper.getBBSetId()) {
            BBState bbState = BBMusicHelper.getBBState();
            if (bbState == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
                if(curMusicItem != null){
                    AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio",
                            curMusicItem.getExtValue("key_log_track_info"));
                }
            }
            return;
        }

        LibFM libFm = item.mLibFM;
        // The FM history and playing id are reset before the audio list is checked, so an FM with
        // no audio still clears the previous history.
        mgr.clearFmHistory();
        mgr.setPlayingFmId(item.mLibFM.getId());
        if (libFm.getAudioList() == null || libFm.getAudioList().isEmpty()) {
            return;
        }
        addFMAudiosToHistory(libFm.getAudioList());

        // The first audio becomes the starting track; the music items use the FM id as their set
        // id, and the play is logged with that audio's track info.
        LibAudio curLibAudio = libFm.getAudioList().get(0);
        if(curLibAudio != null && curLibAudio.getId() != null){
            mgr.checkIsFaved(curLibAudio);
            if (curLibAudio.getAlbumId() == null) {
                curLibAudio.setAlbumId(-200);
            }

            List<BBMusicItem> musicItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(item.mLibFM.getId().intValue(),
                    libFm.getAudioList(), null, curLibAudio.getAlbumName(), BBSource.FM);
            if (musicItems != null) {
                BBMusicHelper.initBBMusicItem(musicItems, curLibAudio.getId().intValue(), true, true);
            }

            AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio",
                    curLibAudio.getLogTrackInfo());
        }
    }

    @Override
    public String getPageName() {
        return "Pregnant_Invite";
    }

    @Override
    protected boolean isInvite(){
        return true;
    }
}
