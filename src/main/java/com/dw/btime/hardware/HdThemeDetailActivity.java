/*
 * Shows the detail page of one sound theme. It requests the theme by id through the hardware
 * manager. When the matching reply arrives, it builds one header item followed by one row per
 * non-null audio and passes them to a recycler adapter. Tapping a row or "play all" turns the
 * whole audio list into player items and hands them to the shared music controller, whose play,
 * pause and stop callbacks redraw the audio rows. The liked flag changes only after the server
 * confirms a collect request. Scrolling fades the title bar in over the header height.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.hardware.adapter.HdDetailAdapter;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDAudioFullItem;
import com.dw.btime.hardware.model.HDThemeDetailItem;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个资源详情页 声音主题
 */
public class HdThemeDetailActivity extends BTListBaseActivity {
    /**
     * Row types stored in each item's itemType; the click handlers, play-all, refreshLikeState and
     * refreshAudioItems all tell header and audio rows apart by these values.
     */
    public static final int ITEM_TYPE_DETAIL_HEADER = 0;
    public static final int ITEM_TYPE_DETAIL_LIST = 1;

    private TitleBarV1 titleBar;
    private RecyclerListView recyclerView;
    private ImageView leftImage;
    private Button rightButton;
    private HdDetailAdapter adapter;
    private ImageView bgImage;
    private HdMusicBar musicBar;

    /**
     * Read from the intent in initIntent; -1 when the extra is missing.
     */
    private long themeId;
    /**
     * Scroll distance, in pixels, over which the title bar goes from transparent to opaque; set in
     * initUIParams.
     */
    private int headerHeight;
    /**
     * Id of the pending detail request, or 0 when none is pending; the reply handler matches on it
     * and clears it, and onDestroy cancels it if still set.
     */
    private int requestId = 0;
    /**
     * Local copy of the collected state; it is flipped only by a successful like reply, never when
     * the request is sent.
     */
    private boolean liked = false;
    /**
     * Starts at -1 so the first updateTitleAlpha(0) call in initViewsV1 is not skipped as
     * unchanged.
     */
    private int currentAlpha = -1;
    private String trackInfo;

    private View favoritePrompt;
    private TextView favoriteStateText;

    /**
     * Full audio list from the last detail reply; playAudios always queues this whole list,
     * whichever row was tapped.
     */
    private List<HDAudioFull> audios;

    /**
     * Passes the theme id under the same extra key that initIntent reads back.
     */
    public static void start(Context context, long themeId) {
        Intent intent = new Intent(context, HdThemeDetailActivity.class);
        intent.putExtra("hd_detail_theme_id", themeId);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        themeId = getIntent().getLongExtra("hd_detail_theme_id", -1L);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // On Lollipop and newer the status bar height is added, so the fade covers the header
        // image plus the status bar, e.g. 300 + 24 = 324 pixels.
        if (Utils.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            headerHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height) +
                    BTScreenUtils.getStatusBarHeight(this);
        } else {
            headerHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height);
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        bgImage = (ImageView) findViewById(R.id.lol_img);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        favoritePrompt = findViewById(R.id.favorite_prompt);
        favoriteStateText = (TextView) favoritePrompt.findViewById(R.id.tv_favorite_state);

        // The bar starts with white text, a white back arrow and alpha 0, so it sits transparent
        // over the header image.
        titleBar.setTitleTextColor(getResources().getColor(R.color.background));
        leftImage = titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_w);
        updateTitleAlpha(0);
        BTStatusBarUtil.layoutLollipopImg(bgImage);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerListView) findViewById(R.id.rv_list);
        // With no item animator, notifyItemChanged on play-state changes redraws rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setScrolledListener(scrollListener);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against a click position that no longer exists in mItems.
                if (position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item != null && item.itemType == ITEM_TYPE_DETAIL_LIST) {
                        HDAudioFullItem audioItem = (HDAudioFullItem)item;
                        // Starts playback at the tapped audio id, but the queue is built from the
                        // whole audio list.
                        playAudios(audioItem.getAid(),audioItem.albumId,audioItem.albumTitle);
                        AliAnalytics.logAiV3(getPageName(), "Manual_Play_Audio", audioItem.getLogTrackInfo(), null);
                    }
                }
            }
        });
        musicBar = (HdMusicBar) findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageName());
        musicBar.bindHdUid(BTEngine.singleton().getHdMgr().getHdUid());
        musicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {
            @Override
            public void onMoreClick(View v) {
                musicBar.showTreasuryPlayListActionBar();
            }
        });
        // Removed again in releaseCache; every play, pause or stop callback repaints the audio
        // rows.
        HdMusicController.getInstance().registerObserver(stateObserver);
    }


    @Override
    public void initDataV1() {
        super.initDataV1();
        // Puts the page in state 1 before the request; the detail reply sets state 0 again.
        setState(1, false, true, false);
        adapter = new HdDetailAdapter(recyclerView) {

            @Override
            public void onCollect() {
                // Shows the in-progress text and asks for the opposite of the current liked value;
                // liked itself changes only in the like reply.
                setFavoritePromptVisible(true);
                if (!liked)
                    favoriteStateText.setText(R.string.str_article_favroiting);
                else
                    favoriteStateText.setText(R.string.str_article_favroite_cancelling);
                BTEngine.singleton().getHdMgr().requestCollectTheme(themeId, !liked);
                HashMap<String, String> properties = new HashMap<>();
                // "1" is logged when collecting and "0" when cancelling, both decided by liked
                // before the reply.
                properties.put("Type", liked ? "0" : "1");
                AliAnalytics.logAiV3("AI_AudioList", "Collect", trackInfo, properties);
            }

            @Override
            public void onPlayAll() {
                // Plays from the first audio row only; the loop breaks after the first match.
                if (mItems != null && !mItems.isEmpty()) {
                    for (BaseItem item : mItems) {
                        if (item != null && item.itemType == ITEM_TYPE_DETAIL_LIST) {
                            HDAudioFullItem audioItem = (HDAudioFullItem) item;
                            playAudios(audioItem.getAid(), audioItem.albumId, audioItem.albumTitle);
                            break;
                        }
                    }
                }
                AliAnalytics.logAiV3("AI_AudioList", "Manual_Play_Album", trackInfo, null);
            }
        };

        recyclerView.setAdapter(adapter);
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        // The returned id is kept so the reply handler can ignore replies to other requests.
        requestId = hdMgr.getHdThemeDetail(themeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.resumeLog();
    }

    private void playAudios(long aid, long albumId, String albumTitle) {
        if (audios == null || audios.isEmpty())
            return;
        // Play mode 2 is used for the item list, the ready mode and the send call alike.
        List<BBMusicItem> songs = BBMusicItemFactory.generateBBMusicItemListWithHdAudioFull(albumId, audios, "", albumTitle, 2);
        HdMusicController.getInstance().setReadyPlayMode(2);
        HdMusicController.getInstance().sendBBMusicAll(0L,albumId,aid, songs,2,albumTitle,true);
    }


    private OnScrolledListener scrollListener = new OnScrolledListener() {
        @Override
        public void onScrolled(int dx, int dy, int dt) {
            // When dx is 0, alpha grows with -dt. For example, with headerHeight 400 and dt -200,
            // alpha is (int) 127.5 = 127, which keeps white icons; at dt -204 it is 130, which
            // switches to dark ones. Past 400 it is clamped to 255. Any horizontal movement forces
            // full opacity.
            if(dx == 0){
                if (-dt > headerHeight) {
                    updateTitleAlpha(255);
                } else {
                    updateTitleAlpha((int) (-dt / (headerHeight * 1.0f) * 255));
                }
            }else {
                updateTitleAlpha(255);
            }
        }

        @Override
        public void onIdea() {

        }
    };

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/theme/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The new state is derived by flipping liked, not read from the reply. On success
                // or failure the prompt hides one second later.
                if (BaseActivity.isMessageOK(msg)) {
                    liked = !liked;
                    refreshLikeState();
                    if (liked)
                        favoriteStateText.setText(R.string.str_article_favorite_succeed);
                    else
                        favoriteStateText.setText(R.string.str_article_favroite_canceled);
                } else {
                    CommonUI.showError(HdThemeDetailActivity.this, getErrorInfo(msg));
                }
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFavoritePromptVisible(false);
                    }
                }, 1000L);

            }
        });

        registerMessageReceiver("/hd/theme/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int reqId = 0;
                if (data != null) {
                    reqId = data.getInt("requestId", 0);
                }
                // Drops replies when no request is pending or the ids differ, e.g. a second reply
                // after requestId was already cleared.
                if (requestId == 0 || requestId != reqId) {
                    return;
                }

                setState(0, false, false, false);
                requestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    HDThemeDetailRes obj = (HDThemeDetailRes) msg.obj;
                    if (obj != null) {
                        bindThemeDetail(obj.getThemeDetail());
                    } else {
                        bindThemeDetail(null);
                    }
                } else {
                    // A failed load shows the empty view only when nothing is on screen yet, so
                    // earlier content is kept.
                    if(mItems == null || mItems.isEmpty()) {
                        resetTitleBar();
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        registerMessageReceiver("/hd/theme/update/recommend/by/selected", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // On success the manager sends the select action and a home refresh. The button
                // text changes to "selected", which onRightItemClick checks to ignore further
                // taps.
                if (BaseActivity.isMessageOK(msg)) {
                    HdMgr hdMgr = BTEngine.singleton().getHdMgr();
                    hdMgr.sendSelectAction(hdMgr.getHdUid());
                    hdMgr.sendRefreshHomeMsg();
                    if (rightButton != null) {
                        rightButton.setText(R.string.str_hd_detail_selected);
                    }
                } else {
                    // Network errors are shown from the error code; other failures use the
                    // message's error info.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(HdThemeDetailActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(HdThemeDetailActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * A null detail resets the title bar and shows the empty view instead of building rows.
     */
    private void bindThemeDetail(HDThemeDetail detail) {
        if (detail == null) {
            setEmptyVisible(true, true, null);
            resetTitleBar();
            return;
        }
        audios = detail.getAudios();
        // A null liked flag counts as not liked.
        liked = detail.getLiked() == null ? false : detail.getLiked();
        trackInfo = detail.getLogTrackInfo();
        String title = detail.getTitle();
        titleBar.setTitleText(TextUtils.isEmpty(title) ? "" : title);
        // Only theme types 2 and 3 get the select button; the type is captured for the click
        // handler.
        if (detail.getType() != null && (detail.getType() == 2 || detail.getType() == 3)) {
            final int type = detail.getType();
            rightButton = titleBar.addRightButton(R.string.str_hd_detail_select, R.drawable.bg_hd_detail_title_right_w, getResources().getColor(R.color.background));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    // The button text acts as the selected state: once it reads "selected", taps
                    // send no request.
                    if (rightButton != null && !TextUtils.equals(getResources().getString(R.string.str_hd_detail_selected), rightButton.getText())) {
                        showBTWaittingDialog();
                        HdMgr manager = BTEngine.singleton().getHdMgr();
                        manager.requestSelect(manager.getHdUid(), themeId, type);
                        AliAnalytics.logAiV3(getPageName(), "Chose", trackInfo, null);
                    }
                }
            });
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // Rows are rebuilt from scratch each time, with the header always at index 0 ahead of the
        // audio rows.
        mItems.clear();
        HDThemeDetailItem headerItem = new HDThemeDetailItem(ITEM_TYPE_DETAIL_HEADER, detail);
        mItems.add(headerItem);
        if(audios != null && !audios.isEmpty()) {
            for (int i = 0; i < audios.size(); i++) {
                HDAudioFull full = audios.get(i);
                if (full != null) {
                    HDAudioFullItem item = new HDAudioFullItem(ITEM_TYPE_DETAIL_LIST, full);
                    // Each row takes the album id and title from the header item so playAudios can
                    // pass them on.
                    item.albumId = headerItem.themeId;
                    item.playMode = 2;
                    if (headerItem.audios != null && !headerItem.audios.isEmpty()) {
                        // The index counts skipped null entries, so isBottom is set only on the
                        // row whose index is the list's last.
                        item.isBottom = i == (headerItem.audios.size() - 1);
                    }
                    item.albumTitle = headerItem.title;
                    mItems.add(item);
                }
            }
        }
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();
        if(mItems.isEmpty()){
            resetTitleBar();
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Copies liked into the header item and redraws just that row, stopping at the first header
     * found.
     */
    private void refreshLikeState() {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item.itemType == ITEM_TYPE_DETAIL_HEADER){
                    ((HDThemeDetailItem)item).liked = liked;
                    if(adapter != null)
                        adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the detail request if its reply has not arrived yet.
        if (requestId != 0) {
            BTEngine.singleton().getHdMgr().cancelRequest(requestId);
        }
    }



    /**
     * Skips work when alpha is unchanged. Above 127 it uses dark title text, a dark arrow and a
     * yellow-styled button; otherwise it uses white ones. The header image gets the same alpha,
     * and on Marshmallow and newer the status bar font turns dark once alpha exceeds 127.
     */
    private void updateTitleAlpha(int alpha) {

        if (currentAlpha == alpha) {
            return;
        }
        if (titleBar != null) {
            titleBar.updateAlpha(alpha);
            if (alpha > 127) {
                titleBar.setTitleTextColor(Color.argb(255, 51, 51, 51));
                leftImage.setImageResource(R.drawable.ic_titlebarv1_back_b);
                if (rightButton != null) {
                    rightButton.setBackgroundResource(R.drawable.bg_hd_detail_title_right_y);
                    rightButton.setTextColor(getResources().getColor(R.color.Y1));
                }
            } else {
                titleBar.setTitleTextColor(Color.argb(255, 255, 255, 255));
                leftImage.setImageResource(R.drawable.ic_titlebarv1_back_w);
                if (rightButton != null) {
                    rightButton.setBackgroundResource(R.drawable.bg_hd_detail_title_right_w);
                    rightButton.setTextColor(getResources().getColor(R.color.background));
                }
            }
        }
        setImageAlpha(alpha);
        currentAlpha = alpha;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BTStatusBarUtil.setStatusFontColor(this, alpha > 127);
        }
    }

    /**
     * Exceptions from setAlpha are printed and ignored, so the rest of updateTitleAlpha still
     * runs.
     */
    private void setImageAlpha(int alpha) {
        try {
            bgImage.setAlpha(alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when there is no content: dark title text and arrow with a fully opaque image, leaving
     * the bar alpha and right button as they are.
     */
    private void resetTitleBar() {
        if(leftImage != null) {
            leftImage.setImageResource(R.drawable.ic_titlebarv1_back_b);
        }
        if(titleBar != null) {
            titleBar.setTitleTextColor(Color.argb(255, 51, 51, 51));
        }
        setImageAlpha(255);
    }

    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem item) {
            refreshAudioItems();
        }

        @Override
        public void onAiPause() {
            refreshAudioItems();
        }

        @Override
        public void onAiStop() {
            refreshAudioItems();
        }

        @Override
        public void onAiStatus(boolean isAvailable) {

        }
    };

    /**
     * Redraws every audio row on any player state change, since this code does not track which row
     * changed.
     */
    private void refreshAudioItems() {
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null)
                    continue;
                if(item.itemType == ITEM_TYPE_DETAIL_LIST){
                   refreshItem(i);
                }
            }
        }
    }

    private void refreshItem(int position) {
        // Checks the position against the adapter's count, not mItems.
        if(adapter != null && (position >=0 && position < adapter.getItemCount())) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Changes visibility and plays a fade only when the state actually changes, so repeated calls
     * do not restart the animation.
     */
    private void setFavoritePromptVisible(boolean visible){
        if(favoritePrompt != null){
            if(visible){
                if(favoritePrompt.getVisibility() == View.INVISIBLE || favoritePrompt.getVisibility() == View.GONE) {
                    favoritePrompt.setVisibility(View.VISIBLE);
                    favoritePrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            }else {
                if(favoritePrompt.getVisibility() == View.VISIBLE){
                    favoritePrompt.setVisibility(View.INVISIBLE);
                    favoritePrompt.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_detail;
    }

    /**
     * Unregisters the observer added in initViewsV1.
     */
    @Override
    public void releaseCache() {
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
    }


    @Override
    public String getPageName() {
        // The same name is passed to the music bar and used as the page in analytics events.
        return "AI_AudioList";
    }


}
