/*
 * Shows the alarm audio list for one device and lets the user pick and preview an entry. It draws
 * any cached list first, then asks HdMgr for a fresh list. A type 9 message from the same device
 * redraws the list from the cache, and a type 13 timeout clears state 1 and shows the empty view
 * when there is still nothing to show. Tapping a row moves the selection and plays that audio
 * once, through the bound play-state listener. Pressing back returns the selected id, secret and
 * title to the caller.
 */
package com.dw.btime.hardware;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.hardware.im.AISAudioData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdAlarmAudioAdapter;
import com.dw.btime.hardware.model.HdAisAudioItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.OnSimpleBBMusicPlayStateListener;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class HdAlarmAudioActivity extends BTUrlBaseActivity implements OnItemClickListener {
    private HdMgr mHdMgr;
    private long mHdUid;
    /**
     * Id of the chosen audio: the "audioId" extra (-1 if absent), then whatever the user taps.
     * Each rebuild marks the item whose id equals it.
     */
    private int mSelectedAudioId;
    private RecyclerListView mRecyclerView;
    private HdAlarmAudioAdapter mAdapter;
    /**
     * adapter选中的position
     */
    private int mSelectedPosition = -1;
    /**
     * Index-aligned with mItems because both skip the same null entries; onItemClick reads this
     * list with the adapter position.
     */
    private List<AISAudioData> mAudioList;
    public static final int S_TYPE_AUDIO = 1;
    public static final int S_TYPE_DIVIDER = 2;

    /**
     * Started for a result; onBackPressed fills in audioId, audioSecret and audioTitle only when a
     * row is selected.
     */
    public static void startActivity(Activity activity, long uid, int selectedAId, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmAudioActivity.class);
        intent.putExtra("hdUid", uid);
        intent.putExtra("audioId", selectedAId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        mHdMgr = BTEngine.singleton().getHdMgr();
        mHdUid = intent.getLongExtra("hdUid", -1);
        mSelectedAudioId = intent.getIntExtra("audioId", -1);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_hd_alarm_audio);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        //空状态
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        //音频列表的初始化
        mRecyclerView = (RecyclerListView) findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemClickListener(this);
        mAdapter = new HdAlarmAudioAdapter(mRecyclerView);
        // Paired with unBindHelper in onDestroy; without that call the listener would stay
        // registered after the screen is gone.
        BBMusicHelper.bindHelper(mPlayStateListener);

    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // A non-empty cache is drawn at once, so the list is visible before the request below is
        // answered.
        if (mHdMgr.getAlarmMusicCache(mHdUid) != null && mHdMgr.getAlarmMusicCache(mHdUid).size() > 0) {
            //有缓存时先显示缓存
            setState(0, false, false, false);
            updateAudioItems();
        }

        // State 1 is set even after a cached draw, and the request always goes out; the type 9
        // handler sets state 0 again.
        setState(1, false, false, false);
        mHdMgr.sendGetAlarmMusicList(mHdUid);
    }

    /**
     * 处理(空，有数据)显示页面
     */
    private void updateAudioItems() {
        // Reads the cache again on each call, so a redraw shows whatever HdMgr has stored by then.
        List<AISAudioData> tempData = mHdMgr.getAlarmMusicCache(mHdUid);
        List<BaseItem> items = new ArrayList<BaseItem>();
        mAudioList = new ArrayList<AISAudioData>();
        // Stays -1 if no entry carries mSelectedAudioId, and then back returns no result.
        mSelectedPosition = -1;
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                AISAudioData tempAudio = tempData.get(i);
                if (tempAudio == null) {
                    continue;
                }
                //保存所有的audioData到List<AISAudioData>中
                mAudioList.add(tempAudio);
                HdAisAudioItem item = null;
                //重用mItems
                reuse:
                if (mItems != null && mItems.size() > 0) {
                    if (mItems != null && mItems.size() > 0) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == S_TYPE_AUDIO) {
                                item = (HdAisAudioItem) mItems.get(j);
                                // A missing aId is compared as -1.
                                int tempAId = tempAudio.getaId() == null ? -1 : tempAudio.getaId();
                                if (item.getaId() == tempAId) {
                                    item.update(tempAudio);
                                    // Removing the match from the old list means each old item is
                                    // reused once, and a duplicate id later in the data gets a new
                                    // item.
                                    mItems.remove(item);
                                    break reuse;
                                }
                            }
                        }
                    }
                    // Reached only when nothing matched; it clears the last audio item that the
                    // loop left in item.
                    item = null;
                }
                if (item == null) {
                    item = new HdAisAudioItem(S_TYPE_AUDIO, tempAudio);
                    item.setHasBottomLine(true);
                }
                if (item.getaId() == mSelectedAudioId) {
                    item.setSelect(true);
                    // The size before the add is this item's index; for example, the third kept
                    // entry gets position 2.
                    mSelectedPosition = items.size();
                }
                items.add(item);

            }
        }
        // Old items that were not reused are dropped here.
        mItems = items;

        if (mItems.size() == 0) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                AISBaseMsg aisMsg = (AISBaseMsg) message.obj;
                int logic = message.what;
                // A missing type or sender becomes -1 before the checks below.
                int aisMsgType = aisMsg.getMsgType() == null ? -1 : aisMsg.getMsgType();
                long hdUid = aisMsg.getSendUid() == null ? -1 : aisMsg.getSendUid();
                // Only messages with a non-zero what and sent from this screen's device are
                // handled.
                if (logic != 0 && mHdUid == hdUid) {
                    switch (aisMsgType) {
                        case 9:
                            //显示listView
                            setState(0, false, false, false);
                            setState(0, false, false, false);
                            updateAudioItems();

                            break;
                        default:
                            break;
                    }
                }
            }
        });

        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                AISBaseMsg aisMsg = (AISBaseMsg) message.obj;
                int logic = message.what;
                int aisMsgType = aisMsg.getMsgType() == null ? -1 : aisMsg.getMsgType();
                long hdUid = aisMsg.getSendUid() == null ? -1 : aisMsg.getSendUid();
                if (logic != 0 && mHdUid == hdUid) {
                    switch (aisMsgType) {
                        case 13:
                            setState(0, false, false, false);
                            // The empty view appears only when nothing is listed; its second flag
                            // is true only while the network is available.
                            if (mItems == null || mItems.size() == 0) {
                                if (NetWorkUtils.networkIsAvailable(HdAlarmAudioActivity.this)) {
                                    setEmptyVisible(true, true, null);
                                } else {
                                    setEmptyVisible(true, false, null);
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Tapping the row that is already selected does nothing and starts no playback.
        if (mSelectedPosition == position) {
            return;
        }
        if (mItems == null) {
            return;
        }
        //当前选中的设为未选中
        if (mSelectedPosition >= 0 && mSelectedPosition < mItems.size()) {
            HdAisAudioItem item = (HdAisAudioItem) mItems.get(mSelectedPosition);
            item.setSelect(false);
            mAdapter.notifyItemChanged(mSelectedPosition, mSelectedPosition);
        }
        if (position >= 0 && position < mItems.size()) {
            HdAisAudioItem item = (HdAisAudioItem) mItems.get(position);
            item.setSelect(true);
            mAdapter.notifyItemChanged(position, position);
            mSelectedPosition = position;
            // The long id is narrowed to int to match mSelectedAudioId.
            mSelectedAudioId = (int) item.getaId();

            //调用播放接口
            List<AISAudioData> list = new ArrayList<>();
            // Relies on mAudioList sharing indices with mItems.
            list.add(mAudioList.get(position));
            // Builds a one-entry playlist, so only the tapped audio is queued.
            List<BBMusicItem> bbMusicItems = BBMusicItemFactory.generateBBMusicItemListWithAisAudio(0, list, null, null, null, 0);
            BBMusicHelper.initBBMusicItem(bbMusicItems, item.getaId(), true);
            // Arms the counter that mPlayStateListener checks in onPlay.
            s_now = S_TYPE_AUDIO;

        }
    }

    /**
     * 试听状态：1 表示刚发起试听，大于 1 时再次播放会被停止
     */
    private int s_now;

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_audio;
    }

    /**
     * Trace: a tap sets s_now to 1, the first onPlay raises it to 2, and any later onPlay calls
     * bbStop. Before any tap s_now is 0, and onPlay leaves playback alone.
     */
    OnSimpleBBMusicPlayStateListener mPlayStateListener = new OnSimpleBBMusicPlayStateListener() {
        @Override
        public void onPlay(BBMusicItem item) {
            super.onPlay(item);
            if(s_now==S_TYPE_AUDIO){
                s_now++;
            }else if(s_now>S_TYPE_AUDIO){
                BBMusicHelper.bbStop();
            }

        }

        @Override
        public void onStopped() {
            super.onStopped();
        }

        @Override
        public void onPaused() {
            super.onPaused();

        }
    };

    /**
     * 音频停止
     */
    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the screen is no longer visible.
        BBMusicHelper.bbStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(mPlayStateListener);
    }

    @Override
    public void onBackPressed() {
        HdAisAudioItem item;
        if (mSelectedPosition > -1) {
            // mSelectedPosition is only set from a valid index in updateAudioItems or onItemClick.
            item = (HdAisAudioItem) mItems.get(mSelectedPosition);
            // The launching intent is reused to carry the result extras.
            Intent intent = getIntent();
            intent.putExtra("audioId", item.getaId());
            intent.putExtra("audioSecret", item.getSecret());
            intent.putExtra("audioTitle", item.getTitle());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
