/*
 * Drives a one-line player bar for a paired hardware device. Once inflated, it wires its buttons
 * and registers with the shared HdMusicController, whose play, pause and stop callbacks redraw the
 * bar from the cached device status and the controller's current item list. Favorite state is
 * stored as a "True"/"False" ext value on the current BBMusicItem. A favorite click sends a
 * TreasuryMgr request, and the like, unlike and like-status receivers, active only while the view
 * is attached, write the result back and swap the icon. bindHdUid sets the device id that every
 * status-cache read and the connect action use. While the device is offline, an error view with a
 * connect link replaces the music view.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.hardware.audio.HDAudioLikeRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.hardware.HdLearnMoreActivity;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.model.HDBindInfoItem;
import com.dw.btime.hardware.model.ai.HdAisDeviceStatusItem;
import com.dw.btime.hardware.utils.HDUtils;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.HdPlayListActionBar;

import java.util.HashMap;
import java.util.List;

public class HdMusicBar extends RelativeLayout implements View.OnClickListener,HdMusicController.OnStateChangeObserver, HdPlayListActionBar.OnPlayListItemClickListener{
    private static final String                 logTag                  = "BluetoothDevice" + HdMusicBar.class.getSimpleName();
    private ImageView                           statusImage;
    private ImageView                           nextImage;
    private TextView                            titleText;
    private TextView                            subtitleText;
    private HdPlayListActionBar                 playListActionBar;
    private OnHdMusicListener                   listener;
    private ImageView                           moreImage;
    /**
     * Device id set by bindHdUid; it stays 0 until then, and updateMusicUI and onConnectClick both
     * look up caches by it.
     */
    private long hdUid;
    private View musicView;
    private View errorView;
    private TextView connectText;
    private String                              pageName;
    private ImageView                           favImage;

    /**
     * Set by updateMusicUI only when the controller's current id is found in its item list. It is
     * never cleared, so a failed lookup leaves favorites and logging pointing at the last found
     * track.
     */
    private BBMusicItem currentMusicItem;

    public HdMusicBar(Context context) {
        super(context);
    }

    public HdMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdMusicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        musicView = findViewById(R.id.music_view);
        statusImage = findViewById(R.id.status_iv);
        nextImage = findViewById(R.id.next_iv);
        moreImage = findViewById(R.id.more_iv);
        titleText = findViewById(R.id.title_tv);
        favImage = findViewById(R.id.fav_iv);
        subtitleText = findViewById(R.id.subtitle_tv);
        errorView = findViewById(R.id.error_view);
        connectText = findViewById(R.id.connect_tv);

        // Every button goes through the same wrapper around this view, so all clicks reach
        // onClick, which dispatches by view id.
        statusImage.setOnClickListener(ViewUtils.createInternalClickListener(this));
        moreImage.setOnClickListener(ViewUtils.createInternalClickListener(this));
        nextImage.setOnClickListener(ViewUtils.createInternalClickListener(this));
        connectText.setOnClickListener(ViewUtils.createInternalClickListener(this));
        favImage.setOnClickListener(ViewUtils.createInternalClickListener(this));

        // Registered here once per inflation. onDetachedFromWindow removes it, and
        // onAttachedToWindow adds it back.
        HdMusicController.getInstance().registerObserver(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.status_iv:
                togglePlayback(v);
                break;
            case R.id.next_iv:
                onNextClick(v);
                break;
            case R.id.fav_iv:
                toggleFavorite();
                break;
            case R.id.more_iv:
                onMoreImageClick(v);
                break;
            case R.id.connect_tv:
                onConnectClick(v);
                break;
        }
    }

    /**
     * Does nothing without a current item. The icon is not touched here; it only changes when
     * likeListener or unlikeListener later sees a successful result for the same music id. The
     * logged "Type" is "1" for an add and "0" for a removal.
     */
    private void toggleFavorite() {
        if (currentMusicItem != null) {
            HashMap<String, String> ext = new HashMap<>();
            boolean isLiked = isLiked(currentMusicItem);

            TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();

            if (isLiked) {
                treasuryMgr.requestRemoveFavoriteAudio((int) currentMusicItem.setId, (int) currentMusicItem.musicId);
            } else {
                treasuryMgr.requestAddFavorite((int) currentMusicItem.musicId, 1);
            }
            String logInfo = currentMusicItem.getExtValue("key_log_track_info");
            ext.put("itemId", String.valueOf(currentMusicItem.musicId));
            ext.put("itemType", "audioId");
            ext.put("Type", isLiked ? "0" : "1");
            AliAnalytics.logAiV3(getPageName(), "Collect", logInfo, ext);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onFinishInflate has already registered this observer before the first attach, so
        // removing it first keeps re-attachment from adding it twice.
        HdMusicController.getInstance().unRegisterObserver(this);
        HdMusicController.getInstance().registerObserver(this);
        BTMessageLooper msgLooper = BTEngine.singleton().getMessageLooper();
        // Receivers are added on attach and removed in onDetachedFromWindow, so a detached bar no
        // longer updates its views from these results.
        msgLooper.registerReceiver("/lib/item/unlike", unlikeListener);
        msgLooper.registerReceiver("/lib/item/like", likeListener);
        msgLooper.registerReceiver("/hd/audio/like/status/get", likeStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HdMusicController.getInstance().unRegisterObserver(this);
        BTMessageLooper msgLooper = BTEngine.singleton().getMessageLooper();
        msgLooper.unregisterReceiver(likeListener);
        msgLooper.unregisterReceiver(unlikeListener);
        msgLooper.unregisterReceiver(likeStatusListener);
    }

    private void updateFavoriteIcon(boolean isLiked) {
        if (favImage != null) {
            favImage.setImageResource(isLiked ? R.drawable.ic_hd_music_bar_collected : R.drawable.ic_hd_music_bar_collect_normal);
        }

    }

    /**
     * Acts only on a successful message whose int "item_id" matches the current track and whose
     * "type" is 1; missing keys read as 0 and so never match a real id.
     */
    private BTMessageLooper.OnMessageListener likeListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (BaseActivity.isMessageOK(msg)) {
                Bundle data = msg.getData();
                int musicId = data.getInt("item_id", 0);
                int type = data.getInt("type", 0);
                if (currentMusicItem != null && currentMusicItem.musicId == musicId && type == 1) {
                    setLiked(currentMusicItem, true);
                    updateFavoriteIcon(true);
                }
            }
        }
    };


    private BTMessageLooper.OnMessageListener unlikeListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (BaseActivity.isMessageOK(msg)) {
                Bundle data = msg.getData();
                int musicId = data.getInt("item_id", 0);
                int type = data.getInt("type", 0);
                if (currentMusicItem != null && currentMusicItem.musicId == musicId && type == 1) {
                    setLiked(currentMusicItem, false);
                    updateFavoriteIcon(false);
                }
            }
        }
    };

    /**
     * Unlike the two receivers above, it reads "item_id" as a long. A null liked value in the
     * response counts as not liked.
     */
    private BTMessageLooper.OnMessageListener likeStatusListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (BaseActivity.isMessageOK(msg)) {
                Bundle extras = msg.getData();
                long musicId = extras.getLong("item_id", 0L);
                if (currentMusicItem != null && currentMusicItem.musicId == musicId) {
                    HDAudioLikeRes data = (HDAudioLikeRes) msg.obj;
                    if (data != null) {
                        boolean isLiked = data.getLiked() == null ? false : data.getLiked();
                        setLiked(currentMusicItem, isLiked);
                        updateFavoriteIcon(isLiked);
                    }
                }
            }
        }
    };

    /**
     * A status of 1 means playing, so the click pauses; any other status asks the controller to
     * play its current id. No view changes here; the bar redraws only through the observer
     * callbacks.
     */
    private void togglePlayback(View v) {
        int playStatus = HdMusicController.getInstance().getCurPlayStatus();
        long aid = HdMusicController.getInstance().getCurMusicId();
        // 1 means playing
        if (playStatus == 1) {
            HdMusicController.getInstance().pause();
        } else {
            HdMusicController.getInstance().play(aid);
        }
        addLog("Manual_Play_Audio");
    }

    /**
     * With no current item, the track info is null and the ext map is sent empty.
     */
    public void addLog(String type) {
        HashMap<String, String> ext = new HashMap<String, String>();
        String trackInfo = null;
        if (currentMusicItem != null) {
            trackInfo = currentMusicItem.getExtValue("key_log_track_info");
            ext.put("itemId", String.valueOf(currentMusicItem.musicId));
            ext.put("itemType", "audioId");

        }
        AliAnalytics.logAiV3(getPageName(), type, trackInfo, ext);
    }


    /**
     * Returns without showing anything when the controller has no item list. The action bar is
     * built once with this view as its item listener, then reused with the new items, and opened
     * on the current id with the playing flag set only for status 1.
     */
    public void showTreasuryPlayListActionBar() {

        long curMusicId = HdMusicController.getInstance().getCurMusicId();
        long curPlayStatus = HdMusicController.getInstance().getCurPlayStatus();
        List<BBMusicItem> musicItems = HdMusicController.getInstance().getCurMusicItems();
        if(musicItems == null){
            return;
        }
        if (playListActionBar == null) {
            playListActionBar = new HdPlayListActionBar(getContext(), musicItems, (int) curMusicId);
            playListActionBar.setListener(this);
        } else {
            playListActionBar.setItems(musicItems);
        }
        playListActionBar.showActionBar((int) curMusicId, curPlayStatus == 1L);
    }


    /**
     * Refreshes only an action bar that exists and is on screen, so callbacks that arrive while it
     * is closed cost nothing.
     */
    private void updatePlayListActionBar() {
        if (playListActionBar != null && playListActionBar.isShowing()) {

            long curMusicId = HdMusicController.getInstance().getCurMusicId();
            long curPlayStatus = HdMusicController.getInstance().getCurPlayStatus();
            playListActionBar.update((int) curMusicId, curPlayStatus == 1L);
        }
    }

    /**
     * Picks the view from the cached online flag. Only the online path redraws the track and asks
     * the server for the current item's like status.
     */
    public void bindHdUid(long hdUid) {
        this.hdUid = hdUid;
        AISDeviceStatusRespData data = BTEngine.singleton().getHdMgr().getAisDeviceStatusCache(this.hdUid);
        HdAisDeviceStatusItem statusItem = new HdAisDeviceStatusItem(data);
        if(!statusItem.isOnLine()){
            onAiOutline();
        }else{
            onAiOnline();
            updateMusicUI();
            requestLikeStatus();
        }
    }

    private void requestLikeStatus() {
        BBMusicItem musicItem = HdMusicController.getInstance().getCurMusicItem();
        if(musicItem != null){
            BTEngine.singleton().getHdMgr().requestHdAudioLikeStatus(musicItem.musicId);
        }
    }

    /**
     * Reads mode and status from the device cache, resolves the controller's current id to an item
     * and redraws. When neither a music name nor a set name is known, the bar resets only if the
     * aid last drawn, kept in the title's tag, differs from the current aid or the title is empty.
     * For example, with tag 42 and current aid 42 the old text stays, while current aid 43 resets
     * the bar.
     */
    public void updateMusicUI() {
        AISDeviceStatusRespData data = BTEngine.singleton().getHdMgr().getAisDeviceStatusCache(hdUid);
        HdAisDeviceStatusItem   statusItem = new HdAisDeviceStatusItem(data);
        int playMode = statusItem.getPlayMode();
        int playstatus = statusItem.getPlaystatus();
        // Any status other than 1 makes bindMusicUI draw the play icon.
        if(HDUtils.isInValidPlayMode(playMode)){
            // treat an invalid play mode as stopped
            playstatus = 3;
        }


        long aid = HdMusicController.getInstance().getCurMusicId();

        BBMusicItem bbMusicItem = HDUtils.getBBMusicItemByAid(HdMusicController.getInstance().getCurMusicItems(),aid);
        String musicName = null;
        String setName = null;
        if(bbMusicItem != null){
            currentMusicItem = bbMusicItem;
            musicName = bbMusicItem.musicName;
            setName = bbMusicItem.setName;
        }

        BTLog.d(logTag, musicName + "-" + setName);
        if(TextUtils.isEmpty(musicName) && TextUtils.isEmpty(setName)){
            // -1 stands for no aid drawn yet. It also stays -1 if the tag is not a Long, because
            // the cast failure is swallowed.
            long aidTag = -1;
            try{
                if(titleText.getTag() != null){
                    aidTag = (long)titleText.getTag();
                }
            }catch (Exception e){

            }
            BTLog.d(logTag, "compare aid " + "==>" + "aid:" + aid + ";" + "aidTag :" + aidTag);
            if(aidTag != aid || TextUtils.isEmpty((titleText.getText()))){
                resetMusicUI();
            }
        }else{
            bindMusicUI(playstatus, musicName, setName);
            BTLog.d(logTag, "set aid:" + aid);
            // Records which aid this text belongs to, for the comparison in the empty-name branch
            // above.
            titleText.setTag(Long.valueOf(aid));
        }

    }

    /**
     * Shows the placeholder title, dims three buttons to 0.1 alpha and disables all four controls,
     * including play, so no command can be sent for an unknown track.
     */
    private void resetMusicUI() {
        statusImage.setImageResource(R.drawable.ic_hd_play_on_bar_sel);
        titleText.setText(R.string.str_hd_common_music_bar_title);
        moreImage.setAlpha(0.1f);
        nextImage.setAlpha(0.1f);
        favImage.setAlpha(0.1f);

        BTViewUtils.setViewGone(subtitleText);
        statusImage.setEnabled(false);
        moreImage.setEnabled(false);
        nextImage.setEnabled(false);
        favImage.setEnabled(false);
    }


    /**
     * Re-checks the names, so it is safe to call directly. Status 1 shows the stop icon. The title
     * is replaced only by a non-empty music name, so an item with only a set name keeps the
     * previous title. The subtitle appears only when there is a set name and the title is visible.
     */
    private void bindMusicUI(int playstatus, String musicName, String setName) {
        if(TextUtils.isEmpty(musicName) && TextUtils.isEmpty(setName)){
            resetMusicUI();
        }else{
            statusImage.setEnabled(true);
            moreImage.setEnabled(true);
            nextImage.setEnabled(true);
            favImage.setEnabled(true);

            if(playstatus == 1){
                statusImage.setImageResource(R.drawable.ic_hd_stop_on_bar);
            }else{
                statusImage.setImageResource(R.drawable.ic_hd_play_on_bar);
            }
            moreImage.setAlpha(1f);
            nextImage.setAlpha(1f);
            favImage.setAlpha(1f);
            if(!TextUtils.isEmpty(musicName)){
                titleText.setText(musicName);
            }

            if(TextUtils.isEmpty(setName)){
                BTViewUtils.setViewGone(subtitleText);
            }else{
                if(titleText.getVisibility() == View.VISIBLE){
                    subtitleText.setText(setName);
                    BTViewUtils.setViewVisible(subtitleText);
                }else{
                    BTViewUtils.setViewGone(subtitleText);
                }
            }
            // currentMusicItem was just updated by updateMusicUI when a name was found, so the
            // icon reflects the track being drawn.
            updateFavoriteIcon(isLiked(currentMusicItem));

        }
    }


    /**
     * The event is logged even when no listener is set.
     */
    private void onMoreImageClick(View v) {
        if(listener != null){
            listener.onMoreClick(v);
        }
        addLog("Click_List");
    }

    private void onNextClick(View v) {
        HdMusicController.getInstance().next();
        addLog("Next_Audio");
    }
    /**
     * Resolves the bound device's address from its device id. If it is empty, nothing happens;
     * otherwise the address is stored as HdMgr's current address before HdLearnMoreActivity opens.
     */
    private void onConnectClick(View view) {
        HdMgr hdMgr =  BTEngine.singleton().getHdMgr();
        HDBindInfo info = hdMgr.getBindDeviceCacheByHdUid(hdUid);
        HDBindInfoItem infoItem = new HDBindInfoItem(0, info);
        String address = HDUtils.getAddress(infoItem.getDeviceId());
        if(TextUtils.isEmpty(address)){
            return;
        }
        hdMgr.setCurHdAddress(address);
        HdLearnMoreActivity.start(getContext());

    }


    /**
     * Called from the play-list action bar; a null item is ignored.
     */
    @Override
    public void onItemClick(BBMusicItem item) {
        if(item != null){
            HdMusicController.getInstance().play(item.musicId);
        }
    }

    public void setOnHdMusicListener(OnHdMusicListener listener){
        this.listener = listener;
    }

    public interface OnHdMusicListener{
        void onMoreClick(View v);
    }

    /**
     * A new track can have a different favorite state, so like status is requested here. onAiPause
     * and onAiStop redraw without that request.
     */
    @Override
    public void onAiPlay(BBMusicItem item) {
        BTLog.d(logTag, "onAiPlay");
        updateMusicUI();
        requestLikeStatus();
        updatePlayListActionBar();
    }

    @Override
    public void onAiPause() {
        BTLog.d(logTag, "onAiPause");
        updateMusicUI();
        updatePlayListActionBar();
    }

    @Override
    public void onAiStop() {
        BTLog.d(logTag, "onAiStop");
        updateMusicUI();
        updatePlayListActionBar();
    }

    /**
     * Only switches between the music view and the error view; the track text is not redrawn.
     */
    @Override
    public void onAiStatus(boolean isOnLine) {
        BTLog.d(logTag, "isOnLine : " + isOnLine);
        if(isOnLine){
            onAiOnline();
        }else{

            onAiOutline();
        }
    }

    public void onAiOutline() {
        BTViewUtils.setViewGone(musicView);
        BTViewUtils.setViewVisible(errorView);
    }

    public void onAiOnline() {
        BTViewUtils.setViewGone(errorView);
        BTViewUtils.setViewVisible(musicView);
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Only the exact string "True" counts as liked, so a null item or a missing value yields
     * false.
     */
    private boolean isLiked(BBMusicItem item){
        return item != null ? TextUtils.equals("True", item.getExtValue("key_music_item_liked")) : false;
    }

    /**
     * Writes the same key isLiked reads; a null item is ignored.
     */
    private void setLiked(BBMusicItem item, boolean isLiked){
        if(item != null){
            item.setExtValue("key_music_item_liked", isLiked? "True" : "False");
        }
    }
}
