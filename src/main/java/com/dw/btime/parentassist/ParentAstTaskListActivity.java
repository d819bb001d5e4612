/*
 * Shows one baby's parent-assistant feed: a header with avatar, nickname, age and tip text, then
 * sections of tasks, articles, audio, recipes, mall picks and an ad banner. The sections are built
 * from the cells that ParentAstMgr holds. onCreate reads the baby id, builds the header, shows any
 * cached content and asks the manager for a refresh. When the item-get message arrives,
 * reloadItems rebuilds the row list and reuses existing row objects by id, so image and playing
 * state carry over. Row images load lazily while the list is idle, through weak callbacks that
 * patch only the visible child views, and loads for rows that scroll away are cancelled. A bound
 * MusicService keeps audio rows' playing flags in step, and the screen closes through
 * finishWithResult, which returns the baby id and an update flag.
 */
package com.dw.btime.parentassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibBaseItem;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.parentassist.ParentTask;
import com.dw.btime.dto.parentassist.ParentTip;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.mall.MallGroupBuyItemDetailActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.parentassist.view.ParentAstListTitleView;
import com.dw.btime.parentassist.view.ParentAstTaskItem;
import com.dw.btime.parentassist.view.ParentAstTaskItemView;
import com.dw.btime.treasury.TreasuryAlbumActivity;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.TreasuryWebActivity;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryArticleItemView;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryRecipeItemView;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.util.Utils;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, music state listener, section "more" listener and task detail
 * listener; the adapter hands this activity to the title and task views so their clicks come back
 * here.
 */
public class ParentAstTaskListActivity extends BTUrlBaseActivity implements
        AbsListView.OnScrollListener,
        MusicService.OnMusicPlayStateListener,
        ParentAstListTitleView.OnAstMoreClickListener,
        ParentAstTaskItemView.OnDetailClickListener{
    private ListView listView;
    private View emptyView;
    private View loadingView;

    /**
     * Header widgets, found in setupHeader; updateTipView and bindBabyInfo null-check some of them
     * because they are only set once the header exists.
     */
    private View tipContainer;
    private View tipBackground;
    private TextView tipText;
    private ImageView avatarView;
    private ImageView tipIcon;
    private TextView nicknameView;
    private TextView ageView;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen by
     * these values.
     */
    private final static int REQUEST_DETAIL = 76;
    private final static int REQUEST_INFO_EDIT = 23;
    private final static int REQUEST_AUDIO_DETAIL = 79;

    /**
     * Read from the "bid" intent extra (0 when absent); it keys every manager lookup and is echoed
     * back in the result intent.
     */
    private long babyId;
    /**
     * Birthday as last seen, kept so a return from the info editor can tell whether the date
     * really changed before asking for new items.
     */
    private Date birthday;

    /**
     * Row models in display order, mixing Common.Item and BaseItem subclasses; null until the
     * first reloadItems, which replaces the whole list each time.
     */
    private List<Object> items = null;
    private ParentAstTaskListAdapter adapter;
    /**
     * Avatar callback kept while its load is pending and also passed to the loader as the request
     * tag; onAvatarLoaded drops it.
     */
    private Object imageCallback;

    /**
     * Pixel sizes for article and audio thumbnails (itemImage*) and for mall pick thumbnails
     * (thumb*), read once in onCreate.
     */
    private int itemImageWidth;
    private int itemImageHeight;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Used to size recipe images and ad banners, whose height comes from Common.getHeight with
     * this width.
     */
    private int screenWidth;

    /**
     * Avatar load progress, using the same codes as the rows' loadState: 0 none, 1 loading, 2
     * shown, 3 no bitmap.
     */
    private int imageLoadState = 0;
    private boolean paused = false;
    private boolean destroyed = false;
    /**
     * True while the list is touched or flung; getView then skips image requests, and an idle
     * scroll state loads what is on screen.
     */
    private boolean scrolling = false;
    /**
     * Request id returned by the manager for an outstanding complete (or reset) call; nonzero
     * blocks another toggle in that direction until the matching message clears it to 0.
     */
    private int pendingCompleteRequest = 0;
    private int pendingUncompleteRequest = 0;
    /**
     * Set by finishWithResult so that onStop does not move the music service to the foreground
     * while this screen is closing normally.
     */
    private boolean dataUpdated = false;
    /**
     * Makes the mall goods count request happen once per activity instance, however many mall
     * cells arrive.
     */
    private boolean goodsCountRequested = false;

    /**
     * Index in items of the ad banner row, or -1 when the last reload placed none.
     */
    private int adPosition = -1;
    /**
     * Last audio reported by onPlay; updatePlayingState compares every audio row against its
     * audId.
     */
    private TreasuryAudioItem playingAudioItem;
    private ServiceConnection serviceConnection;
    /**
     * Null until the service connection completes and again after disconnect or destroy, so every
     * use is null-checked.
     */
    private MusicService musicService;


    /** Rows mix Common.Item (type) and BaseItem (itemType) models. */
    private static int typeOf(Object item) {
        // A null row reaches the Common.Item cast and throws NullPointerException, and a row of
        // any other class throws ClassCastException, so callers check for null before calling
        // this.
        return item instanceof BaseItem ? ((BaseItem) item).itemType : ((Common.Item) item).type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        destroyed = false;

        // A missing or unknown baby id shows a tip and closes the screen; the return keeps the
        // rest of setup from running on a finished activity.
        babyId = getIntent().getLongExtra("bid", 0L);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(baby == null){
            CommonUI.showTipInfo(this, 2131362492);
            finish();
            return ;
        }
        birthday = baby.getBirthday();
        // Dimension resources for list images are read before the layout is inflated, since the
        // adapter and loadItemImage use them for every request.
        itemImageWidth = getResources().getDimensionPixelSize(2131230899);
        itemImageHeight = getResources().getDimensionPixelSize(2131230900);
        thumbWidth = getResources().getDimensionPixelSize(2131231182);
        thumbHeight = getResources().getDimensionPixelSize(2131231183);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        setContentView(2130903233);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(2131362893);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.TitleBarBackListener() {
            @Override
            public void onBack() {
                // Leaving through the title bar reports data_updated as true, the same as the back
                // key.
                finishWithResult(true);
            }
        });
        loadingView = findViewById(R.id.rl_loading);
        emptyView = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.lv_task);
        listView.setOnScrollListener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(2131165248)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(2131230723));
        // Click positions from the ListView include the header row, and onItemClicked takes that
        // offset off.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(listView, view, position, id);
            }
        });
        listView.setDivider(null);
        // Builds the header and adds it to the list before reloadItems sets the adapter, so the
        // header is in place when the adapter is attached.
        setupHeader(baby);
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();

        // A tip already held by the manager means the cached cells can be shown at once, with
        // showAnim true for the ad row; otherwise the loading view stays up until the item-get
        // message arrives.
        ParentTip tip = mgr.getTip(babyId);
        if(tip != null){
            setLoadingVisible(0);
            updateTipView(tip);
            reloadItems(true);
        }else{
            setLoadingVisible(LOADING_DELAY);
        }
        // Asks for fresh content either way; the answer comes back through the
        // "/parent/v1/assist/item/get" receiver, which reloads the rows.
        mgr.refreshParentItems(babyId);
        mgr.resetUncompleteTaskCount(babyId);

        // Once bound, the activity registers for play events and re-marks the audio rows, so a
        // track that is already playing shows as playing here.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                musicService = ((MusicService.BTBinder)service).getService();
                musicService.registerCallback(ParentAstTaskListActivity.this);
                updatePlayingState(true);
                musicService.setUpStopForeground();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if(musicService != null){
                    musicService.unregisterCallback(ParentAstTaskListActivity.this);
                    musicService = null;
                }
            }
        };
        Intent musicIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds it through the same
        // connection object.
        bindService(musicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from reloadItems each time a mall cell is seen; the flag turns every call after the
     * first into a no-op.
     */
    private void requestMallGoodsCount(){
        if(!goodsCountRequested){
            goodsCountRequested = true;
            BTEngine.singleton().getMallMgr().requestGoodsCount();
        }
    }

    /**
     * Each audio row (type 4) gets isPlaying from playingAudioItem when the ids match and false
     * otherwise. Example: playing id 12 and rows 12 and 15 leave row 12 as playing and row 15 as
     * stopped. With no playing item the id is 0 and isPlaying is false, so every row ends up
     * stopped. reloadItems passes notify false because it refreshes the adapter itself.
     */
    private void updatePlayingState(boolean notify){
        int audioId = 0;
        boolean isPlaying = false;
        if(playingAudioItem != null){
            audioId = playingAudioItem.audId;
            isPlaying = playingAudioItem.isPlaying;
        }
        if(items != null){
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if(item != null && typeOf(item) == 4){
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) items.get(i);
                    if(audioId == audioItem.audId){
                        audioItem.isPlaying = isPlaying;
                    }else {
                        audioItem.isPlaying = false;
                    }
                }
            }
            if(notify){
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public void onRegisterMessageReceiver() {
        // The baby info update receiver is registered for operator builds, matching the debug
        // panel whose birthday changes produce that message.
        if(Utils.isOperator()){
            registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    // Closes the waiting dialog that adjustBirthday opened, then redraws the
                    // header and fetches items for the new age.
                    hideBTWaittingDialog();
                    BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if(baby != null){
                        bindBabyInfo(baby);
                        setLoadingVisible(LOADING_DELAY);
                        BTEngine.singleton().getParentAstMgr().refreshParentItems(babyId);
                    }
                }
            });
        }
        registerMessageReceiver("/parent/v1/assist/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The tip is read again on each reply; a null tip hides the tip area through
                // updateTipView.
                ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                ParentTip tip = mgr.getTip(babyId);

                updateTipView(tip);
                setLoadingVisible(0);
                // No ad animation on this path; the animated banner is used only when cached
                // content is shown from onCreate.
                reloadItems(false);
            }
        });
        registerMessageReceiver("/parent/v1/task/status/completed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Clearing the pending id lets the next tap mark a task complete again; the status
                // already shown in the row is not changed here.
                pendingCompleteRequest = 0;
            }
        });
        registerMessageReceiver("/parent/v1/task/status/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                pendingUncompleteRequest = 0;
            }
        });
    }

    private final static int LOADING_DELAY  = 1;
    private final static int LOADING_RETRY  = 2;
    private final static int LOADING_DATA   = 3;
    /**
     * LOADING_DELAY shows the loading view, LOADING_DATA leaves it as it is, and any other value,
     * including the 0 that callers pass, hides it.
     */
    private void setLoadingVisible(int state){
        if(state == LOADING_DELAY){
            loadingView.setVisibility(View.VISIBLE);
        }else if(state != LOADING_DATA){
            if(state == LOADING_RETRY){
                loadingView.setVisibility(View.GONE);
            }else{
                loadingView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {
        // Images may have been cancelled or reset while away, so visible rows are reloaded unless
        // a scroll is still in progress.
        super.onResume();
        paused = false;
        if(!scrolling){
            refreshVisibleImages();
        }
        if(musicService != null){
            musicService.setUpStopForeground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so image callbacks that arrive late see a destroyed screen and return at once.
        destroyed = true;
        // Runs before items is cleared, because it walks the list to cancel each row's pending
        // load.
        cancelImageLoads();
        if(listView != null){
            listView.setAdapter(null);
        }
        adapter = null;
        if(items != null){
            items.clear();
        }
        if(serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if(musicService != null){
            musicService.unregisterCallback(this);
            musicService.setUpStopForeground();
            musicService = null;
        }
        // Writes the buffered log events, including the ad clicks added through addLogEvent4, to
        // the database.
        BTEngine.singleton().getCommonMgr().saveLogEventToDB();
    }

    /**
     * Adds a common log event with the given function and item ids and a fixed second argument of
     * 6.
     */
    private void addLogEvent4(int funId, int itemId){
        BTEngine.singleton().getCommonMgr().addLogEvent(funId, 6, itemId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled detail screen leaves the rows
        // as they are.
        if(resultCode == RESULT_OK){
            // The web detail returns the item id, its liked flag and a comment count; the loop
            // updates the first row whose id matches and then returns.
            if(requestCode == REQUEST_DETAIL){
                if(data == null)
                    return ;
                int id = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                // -1 means no count was sent back, and the row keeps its old comment count.
                int cmtNum = data.getIntExtra("treasury_item_comment_num", -1);
                if(items != null){
                    for (int i = 0; i < items.size(); i++) {
                        Object t = items.get(i);
                        if(t == null)
                            continue;
                        if(typeOf(t) == 2){
                            TreasuryArticleItem item = (TreasuryArticleItem) t;
                            if(item.artId == id){
                                item.liked = liked;
                                if(cmtNum != -1){
                                    item.commentNum = cmtNum;
                                }
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                return ;
                            }
                        }else if(typeOf(t) == 3){
                            TreasuryRecipeItem item = (TreasuryRecipeItem) t;
                            if(item.recId == id){
                                item.liked = liked;
                                if(cmtNum != -1){
                                    item.commentNum = cmtNum;
                                }
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                return ;
                            }
                        }else if(typeOf(t) == 1){
                            // Task rows hold their linked content as JSON in details; the id is
                            // read from it as a LibBaseItem, and then the text is parsed again as
                            // the concrete type so the liked flag can be set and written back.
                            ParentAstTaskItem item = (ParentAstTaskItem) t;
                            String details = item.details;
                            if(!TextUtils.isEmpty(details)){
                                Gson g = GsonUtil.createGson();
                                LibBaseItem baseItem = null;
                                try{
                                    baseItem = g.fromJson(details, LibBaseItem.class);
                                }catch (Exception e){

                                }
                                if(baseItem != null && baseItem.getId() != null){
                                    if(id == baseItem.getId()){
                                        int type = -1;
                                        if(baseItem.getType() != null){
                                            type = baseItem.getType();
                                        }
                                        // Type 0 is handled as an article and type 2 as a recipe,
                                        // matching openTaskDetail; a task linking to another type
                                        // matches by id but keeps its JSON.
                                        if(type == 0){
                                            LibArticle temp = null;
                                            try{
                                                temp = g.fromJson(details, LibArticle.class);
                                            }catch (Exception e){}
                                            if(temp != null){
                                                temp.setLiked(liked);
                                            }
                                            item.details = g.toJson(temp);
                                        }else if(type == 2){
                                            LibRecipe temp = null;
                                            try{
                                                temp = g.fromJson(details, LibRecipe.class);
                                            }catch (Exception e){}
                                            if(temp != null){
                                                temp.setLiked(liked);
                                            }
                                            item.details = g.toJson(temp);
                                        }
                                        return ;
                                    }
                                }
                            }
                        }
                    }
                }
            }else if(requestCode == REQUEST_AUDIO_DETAIL){
                // The player returns the audio id, liked flag and pause state. The matching row
                // plays unless it was paused or there is no network, and every other audio row is
                // marked stopped.
                if(data != null){
                    int aId = data.getIntExtra("treasury_item_id", 0);
                    boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                    boolean isPause = data.getBooleanExtra("treasury_audio_pause", false);
                    if(items != null){
                        for (int i = 0; i < items.size(); i++) {
                            Object t = items.get(i);
                            if(t != null && typeOf(t) == 4){
                                TreasuryAudioItem item = (TreasuryAudioItem) t;
                                if(item.audId == aId){
                                    item.liked = liked;
                                    item.isPlaying = !isPause;
                                    if(!NetWorkUtils.networkIsAvailable(this)){
                                        item.isPlaying = false;
                                    }
                                }else{
                                    item.isPlaying = false;
                                }
                            }
                        }
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if(requestCode == REQUEST_INFO_EDIT){
                // After the info editor, a baby that no longer exists closes this screen with
                // data_updated false.
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                BabyData baby = babyMgr.getBaby(babyId);
                if(baby == null){
                    finishWithResult(false);
                }else{
                    bindBabyInfo(baby);
                    // A null birthday counts as 0 ms on both sides, so going from null to null
                    // does not trigger a refresh, while any change in the time does.
                    long old = birthday == null ? 0 : birthday.getTime();
                    birthday = baby.getBirthday();
                    long now = birthday == null ? 0 : birthday.getTime();
                    if(old != now){
                        setLoadingVisible(LOADING_DELAY);
                        BTEngine.singleton().getParentAstMgr().refreshParentItems(babyId);
                    }
                }
            }
        }
    }

    /**
     * Sets the status on every task row with this id, not just the first, and then refreshes the
     * adapter once.
     */
    private void updateTaskStatus(int id, int s){
        if(items != null){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 1)
                    continue;
                ParentAstTaskItem item = (ParentAstTaskItem) t;
                if(id == item.taskId){
                    item.status = s;
                }
            }
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key ends the screen through finishWithResult, so the caller always gets a
        // result; returning false leaves the event to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishWithResult(true);
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the list stops, visible rows get their images and off-screen loads are cancelled;
        // touch and fling set scrolling so getView does not start loads for rows passing by.
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                refreshVisibleImages();
                updateAdVisibility();
                scrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the banner's lastInScreen flag when its row is outside the visible range; this method
     * never sets it back to true.
     */
    private void updateAdVisibility(){
        if(listView == null)
            return ;
        if(items == null)
            return ;
        if(adPosition < 0)
            return ;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if(adPosition >= items.size())
            return ;
        Object t = items.get(adPosition);
        if(t == null)
            return ;
        if(typeOf(t) == 8){
            AdBannerItem item = (AdBannerItem) t;
            int headerCount = listView.getHeaderViewsCount();
            // List positions count the header, so the ad's index is shifted by the header count.
            // Example: ad at index 5 with one header is position 6, and with positions 0 to 4
            // visible it is off screen.
            if(adPosition + headerCount < first || adPosition + headerCount > last){
                item.lastInScreen = false;
            }
        }
    }

    /**
     * Rebuilds the rows from the manager's cells. Each non-empty section adds a divider row (type
     * 5) and a title row (type 0), and the list always ends with a type 6 row. Rows whose id
     * matches one in the old list reuse that object, so their load state, cached file and playing
     * flag carry over. showAnim is handed to the ad banner row.
     */
    private void reloadItems(boolean showAnim){
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        List<MCellItem> mCellItems = mgr.getMCellItems(babyId);


        List<Object> list = new ArrayList<>();
        if(mCellItems != null){
            // a cell without a type keeps the type of the previous cell
            int mType = 0;
            for (MCellItem item : mCellItems) {
                if(item == null)
                    continue;
                if(item.getType() != null){
                    mType = item.getType();
                }
                // Cell type 30001 is the task section; its title always offers "more", which
                // onAstMoreClick turns into the completed-task list.
                if(mType == 30001){
                    List<ParentTask> tasks = mgr.getAstTasks(item);
                    if(tasks != null){
                        if(tasks.size() > 0){
                            String title = item.getName();
                            if(TextUtils.isEmpty(title)){
                                title = getResources().getString(2131362944);
                            }
                            list.add(new Common.Item(5));
                            list.add(new TaskTitleItem(this, 0,
                                    title, true, item.getData(), mType));
                        }
                        ParentTask task;
                        ParentAstTaskItem taskItem;
                        int taskId;
                        for (int i = 0; i < tasks.size(); i++) {
                            task = tasks.get(i);
                            if(task == null)
                                continue;
                            taskId = -1;
                            taskItem = null;
                            // On the first load items is null, so every task gets a new row.
                            // Otherwise a matching old row is updated from the server data and
                            // removed from the old list, so a repeated id in the new data takes a
                            // fresh row instead of sharing one object.
                            if(items != null){
                                if(task.getTaskId() != null) {
                                    taskId = task.getTaskId();
                                }
                                for (int j = 0; j < items.size(); j++) {
                                    if(items.get(j) != null && typeOf(items.get(j)) == 1){
                                        taskItem = (ParentAstTaskItem) items.get(j);
                                        if(taskItem.taskId == taskId){
                                            taskItem.update(task);
                                            items.remove(j);
                                            break;
                                        }
                                        taskItem = null;
                                    }
                                }
                            }
                            if(taskItem == null){
                                taskItem = new ParentAstTaskItem(task, 1);
                            }
                            // first and last mark the ends of a section for the row views; with
                            // three tasks only index 0 is first and index 2 is last, counting
                            // skipped null entries in the positions.
                            taskItem.first = (i == 0);
                            taskItem.last = (i == tasks.size() - 1);
                            list.add(taskItem);
                        }
                    }
                }else if(mType == 30002){
                    List<LibArticle> articles = mgr.getArticles(item);
                    if(articles != null){
                        if(articles.size() > 0){
                            String title = item.getName();
                            if(TextUtils.isEmpty(title)){
                                title = getResources().getString(2131362946);
                            }
                            list.add(new Common.Item(5));
                            // Article and recipe titles set needline false and show "more" only
                            // when the cell carries a target in its data.
                            TaskTitleItem titleItem = new TaskTitleItem(this, 0,
                                    title, !TextUtils.isEmpty(item.getData()), item.getData(), mType);
                            titleItem.needline = false;
                            list.add(titleItem);
                        }
                        LibArticle article;
                        TreasuryArticleItem articleItem;
                        int artId;
                        for (int i = 0; i < articles.size(); i++) {
                            article = articles.get(i);
                            if(article == null)
                                continue;
                            artId = -1;
                            articleItem = null;
                            if(items != null){
                                if(article.getId() != null){
                                    artId = article.getId();
                                }
                                for (int j = 0; j < items.size(); j++) {
                                    if(items.get(j) != null && typeOf(items.get(j)) == 2){
                                        articleItem = (TreasuryArticleItem) items.get(j);
                                        if(articleItem.artId == artId){
                                            articleItem.update(article);
                                            items.remove(j);
                                            break;
                                        }
                                        articleItem = null;
                                    }
                                }
                            }
                            if(articleItem == null){
                                articleItem = new TreasuryArticleItem(article, 2);
                            }
                            articleItem.first = (i == 0) ? true : false;
                            articleItem.last = (i == articles.size() - 1) ? true : false;
                            list.add(articleItem);
                        }
                    }
                }else if(mType == 30003){
                    List<LibAudio> audios = mgr.getAudios(item);

                    if(audios != null){
                        if(audios.size() > 0){
                            String title = item.getName();
                            if(TextUtils.isEmpty(title)){
                                title = getResources().getString(2131362947);
                            }
                            list.add(new Common.Item(5));
                            list.add(new TaskTitleItem(this, 0,
                                    title, !TextUtils.isEmpty(item.getData()), item.getData(), mType));
                        }
                        LibAudio audio;
                        TreasuryAudioItem audioItem;
                        int audId;
                        int albumId;
                        for (int i = 0; i < audios.size(); i++) {
                            audio = audios.get(i);
                            if(audio == null)
                                continue;
                            // A missing album id becomes 0 here, while openTaskDetail uses -1 for
                            // the same case.
                            albumId = 0;
                            if(audio.getAlbumId() != null){
                                albumId = audio.getAlbumId();
                            }
                            audId = -1;
                            audioItem = null;
                            if(items != null){
                                if(audio.getId() != null){
                                    audId = audio.getId();
                                }
                                for (int j = 0; j < items.size(); j++) {
                                    if(items.get(j) != null && typeOf(items.get(j)) == 4){
                                        audioItem = (TreasuryAudioItem) items.get(j);
                                        if(audioItem.audId == audId){
                                            audioItem.update(audio, audio.getPicture(), audio.getAlbumName(), albumId);
                                            items.remove(j);
                                            break;
                                        }
                                        audioItem = null;
                                    }
                                }
                            }
                            if(audioItem == null){
                                audioItem = new TreasuryAudioItem(audio, audio.getPicture(), albumId,
                                        audio.getAlbumName(), 4);
                            }
                            audioItem.first = (i == 0) ? true : false;
                            audioItem.last = (i == audios.size() - 1) ? true : false;
                            list.add(audioItem);
                        }
                    }
                }else if(mType == 30004){
                    List<LibRecipe> recipes = mgr.getRecipes(item);

                    if(recipes != null){
                        if(recipes.size() > 0){
                            String title = item.getName();
                            if(TextUtils.isEmpty(title)){
                                title = getResources().getString(2131362945);
                            }
                            list.add(new Common.Item(5));
                            TaskTitleItem titleItem = new TaskTitleItem(this, 0,
                                    title, !TextUtils.isEmpty(item.getData()), item.getData(), mType);
                            titleItem.needline = false;
                            list.add(titleItem);
                        }
                        LibRecipe recipe;
                        TreasuryRecipeItem recipeItem;
                        int recId;
                        for (int i = 0; i < recipes.size(); i++) {
                            recipe = recipes.get(i);
                            if(recipe == null)
                                continue;
                            recId = -1;
                            recipeItem = null;
                            if(items != null){
                                if(recipe.getId() != null){
                                    recId = recipe.getId();
                                }
                                for (int j = 0; j < items.size(); j++) {
                                    if(items.get(j) != null && typeOf(items.get(j)) == 3){
                                        recipeItem = (TreasuryRecipeItem) items.get(j);
                                        if(recipeItem.recId == recId){
                                            recipeItem.update(recipe);
                                            items.remove(j);
                                            break;
                                        }
                                        recipeItem = null;
                                    }
                                }
                            }
                            if(recipeItem == null){
                                recipeItem = new TreasuryRecipeItem(recipe, 3);
                            }
                            recipeItem.first = (i == 0) ? true : false;
                            recipeItem.last = (i == recipes.size() - 1) ? true : false;
                            list.add(recipeItem);
                        }
                    }
                }else if(mType == 30009){
                    // Any mall cell triggers the goods count request, even one that yields no
                    // picks.
                    requestMallGoodsCount();
                    List<MallItemRecommend> recommends = mgr.getAstMaimais(item);
                    if(recommends != null){
                        if(recommends.size() > 0){
                            String title = item.getName();
                            if(TextUtils.isEmpty(title)){
                                title = getResources().getString(2131363560);
                            }
                            list.add(new Common.Item(5));
                            list.add(new TaskTitleItem(this, 0,
                                    title, !TextUtils.isEmpty(item.getData()), item.getData(),
                                    mType));
                        }

                        MallItemRecommend recom;
                        MallRecommItem itemRecom;
                        long numIid;
                        for (int i = 0; i < recommends.size(); i++) {
                            recom = recommends.get(i);
                            if(recom == null)
                                continue;
                            numIid = -1;
                            itemRecom = null;
                            if(items != null){
                                if(recom.getNumIId() != null){
                                    numIid = recom.getNumIId();
                                }
                                for (int j = 0; j < items.size(); j++) {
                                    // Mall picks match old rows by the long num_iid and get no
                                    // first or last flags.
                                    if(items.get(j) != null && typeOf(items.get(j)) == 7){
                                        itemRecom = (MallRecommItem) items.get(j);
                                        if(itemRecom.num_iid == numIid){
                                            itemRecom.update(recom);
                                            items.remove(j);
                                            break;
                                        }
                                        itemRecom = null;
                                    }
                                }
                            }
                            if(itemRecom == null){
                                itemRecom = new MallRecommItem(recom, 7);
                            }
                            list.add(itemRecom);
                        }
                    }
                }else if(mType == 30011){
                    // Only the first banner of the ad cell is shown, and adPosition records its
                    // index for updateAdVisibility. Example: two task rows after a divider and a
                    // title put a following divider at 4 and the banner at 5.
                    adPosition = -1;
                    List<AdBanner> banners = mgr.getAstAds(item);
                    if(banners != null && !banners.isEmpty()){
                        AdBanner banner = banners.get(0);
                        if(banner != null){
                            list.add(new Common.Item(5));
                            AdBannerItem bannerItem = new AdBannerItem(8,
                                    banner, showAnim);
                            list.add(bannerItem);
                            adPosition = list.size() - 1;
                        }
                    }
                }
            }
        }
        list.add(new Common.Item(6));
        // Cancels loads still held by old rows that were not reused; reused rows were removed from
        // the old list above, so their pending loads continue into the new list.
        cancelImageLoads();
        items = list;
        // Applies the current playing state to the rebuilt audio rows without notifying, since the
        // adapter is refreshed just below.
        updatePlayingState(false);
        // The adapter is created on the first reload, after the header was added in onCreate, and
        // later reloads only notify it.
        if(adapter == null){
            adapter = new ParentAstTaskListAdapter(this, this);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if(items != null && items.size() > 0){
            setEmptyVisible(false, false);
        }else{
            setEmptyVisible(true, false);
        }
    }

    private void updateTipView(ParentTip tip){
        // Returns quietly if the header views are not built yet.
        if(tipText == null || tipIcon == null || tipBackground == null
                || tipContainer == null)
            return ;
        // A missing tip or a blank description hides the tip text, icon and container and switches
        // the header background to its other drawable.
        if(tip == null || TextUtils.isEmpty(tip.getDes())){
            tipContainer.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipIcon.setVisibility(View.GONE);
            tipBackground.setBackgroundResource(2130837520);
        }else{
            tipText.setText(tip.getDes().trim());
            tipContainer.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipIcon.setVisibility(View.VISIBLE);
            tipBackground.setBackgroundResource(2130837519);
        }
    }

    /**
     * Operator builds show a panel with a day count field and buttons that move the baby's
     * birthday forward or back for testing; other builds hide it.
     */
    private void setupDebugPanel(View v){
        if(v == null)
            return ;
        View panel = v.findViewById(R.id.rl_debug_panel);
        boolean debug = Utils.isOperator();
        if(debug){
            panel.setVisibility(View.VISIBLE);
            final EditText resultView = (EditText) panel.findViewById(R.id.ev_item_ret);
            Button addBtn = (Button) panel.findViewById(R.id.btn_add);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adjustBirthday(resultView.getText().toString(), true);
                }
            });
            Button subBtn = (Button) panel.findViewById(R.id.btn_sub);
            subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adjustBirthday(resultView.getText().toString(), false);
                }
            });
        }else{
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts the stored birthday by a whole number of days and saves it; the "/baby/info/update"
     * receiver then closes the dialog and reloads. Example: "3" with add moves the time forward 3
     * × 86,400,000 = 259,200,000 ms. The long literal keeps the product from overflowing int for
     * large day counts. Text that is not a number throws inside the try and changes nothing, and a
     * missing birthday starts from time 0.
     */
    private void adjustBirthday(String dayStr, boolean add){
        if(TextUtils.isEmpty(dayStr))
            return ;
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        try {
            int day = Integer.valueOf(dayStr);
            BabyData babyData = mgr.getBaby(babyId);
            if (babyData != null) {
                long time = 0;
                if(babyData.getBirthday() != null){
                    time = babyData.getBirthday().getTime();
                }
                if(add){
                    time += (24 * 60 * 60 * 1000L) * day;
                }else{
                    time -= (24 * 60 * 60 * 1000L) * day;
                }
                babyData.setBirthday(new Date(time));
                showBTWaittingDialog();
                mgr.updateBabyData(babyData, 0);
            }
        }catch (Exception e){

        }
    }

    /**
     * Splits a day count into weeks and leftover days for the string resource; 17 days gives 2
     * weeks and 3 days. Zero or fewer days return null.
     */
    private String formatWeekDays(int days){
        String ageInfo = null;
        if(days > 0){
            int weeks = days / 7;
            int surplus = days % 7;
            ageInfo = getResources().getString(2131362954, weeks, surplus);
        }
        return ageInfo;
    }

    private void setupHeader(BabyData baby){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; addHeaderView below is passed false, so the header is not
        // selectable and taps on it do not reach onItemClicked.
        View header = inflater.inflate(2130903391, null);
        setupDebugPanel(header);
        avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
        tipIcon = (ImageView) header.findViewById(R.id.iv_tip_icon);
        tipBackground = header.findViewById(R.id.ll_tip_background);
        // Tapping the tip area opens the baby info editor for a result; REQUEST_INFO_EDIT then
        // decides whether new items are needed.
        tipBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ParentAstTaskListActivity.this, BabyInfoActivity.class);
                intent.putExtra("bid", babyId);
                startActivityForResult(intent, REQUEST_INFO_EDIT);
            }
        });
        nicknameView = (TextView) header.findViewById(R.id.tv_name);
        ageView = (TextView) header.findViewById(R.id.tv_age);
        tipContainer = header.findViewById(R.id.ll_tip_container);
        tipText = (TextView) header.findViewById(R.id.tv_tip);
        listView.addHeaderView(header, null, false);
        bindBabyInfo(baby);
    }

    private void bindBabyInfo(BabyData baby){
        if(baby != null){
            if(nicknameView != null){
                if(!TextUtils.isEmpty(baby.getNickName())){
                    nicknameView.setText(baby.getNickName());
                }else{
                    nicknameView.setText("");
                }
            }
            String gender = baby.getGender();
            Drawable drawable = null;
            // Gender codes "m", "f" and "n" each pick an icon shown right of the nickname; any
            // other value leaves the icon that is already there.
            if("m".equals(gender)){
                drawable = getResources().getDrawable(2130838306);
            }else if("f".equals(gender)){
                drawable = getResources().getDrawable(2130838124);
            }else if("n".equals(gender)){
                drawable = getResources().getDrawable(2130838266);
            }
            if(drawable != null){
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nicknameView.setCompoundDrawables(null, null, drawable, null);
                nicknameView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(2131230924));
            }
            if(ageView != null){
                ageView.setText(formatAge(baby.getBirthday()));
            }
            loadAvatar(baby.getAvatar());
        }
    }

    /**
     * Builds the age label. A birthday later than today gives a due-date string. Otherwise exactly
     * 30 and 100 days get their own labels, any full months give a month label, and under 100 days
     * gives a day count (weeks and days for operators). Past all of these the years, months and
     * days are worked out by hand.
     */
    private String formatAge(Date birthday){
        long birthTime = DateUtils.getCustomTimeInMillis(birthday,0, 0, 0, 0);
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTimeInMillis(birthTime);
        long nowTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar nowDay = Calendar.getInstance();
        nowDay.setTimeInMillis(nowTime);
        String ageStr = null;
        if(birthDay.getTimeInMillis() > nowDay.getTimeInMillis()){
            ageStr = BTDateUtils.getDueDateString(this, birthday, null, true, false);
        }else{
            int day = nowDay.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
            int month = nowDay.get(Calendar.MONTH) - birthDay.get(Calendar.MONTH);
            int year = nowDay.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
            int days = DateUtils.calculateDay(birthday, new Date());
            if(days == 30){
                String label = getResources().getString(2131362022);
                ageStr = getResources().getString(2131362015, label);
            }else if(days == 100){
                String label = getResources().getString(2131362157);
                ageStr = getResources().getString(2131362015, label);
            }else {
                int fullMonths = DateUtils.getFullMonths(birthday, new Date());
                if(fullMonths > 0) {
                    String monthStr = getResources().getString(2131362019, fullMonths);
                    ageStr = getResources().getString(2131362015, monthStr);
                }else {
                    if(days < 100) {
                        if (Utils.isOperator()) {
                            ageStr = formatWeekDays(days);
                        } else {
                            ageStr = getResources().getString(2131362016, days);
                        }
                    }else {
                        // Borrows days from the month before. Example: born on the 25th, today the
                        // 10th, gives day -15; the month count drops by one, and if that earlier
                        // month has 31 days the result is (31 - 25) + 10 = 16 days.
                        if (day < 0) {
                            --month;
                            nowDay.add(Calendar.MONTH, -1);
                            if(nowDay.getActualMaximum(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)) {
                                day = (nowDay.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH))
                                        + nowDay.get(Calendar.DAY_OF_MONTH);
                            }else {
                                day = nowDay.get(Calendar.DAY_OF_MONTH);
                            }
                        }

                        // A negative month borrows a year. Example: -3 becomes 9 months and the
                        // year count drops by one.
                        if (month < 0) {
                            month += 12;
                            month = month % 12;
                            --year;
                        }

                        // Under two years the age is given as total months (year × 12 + month)
                        // plus days; from two years it is years with months, or years with days,
                        // or years alone.
                        if (year > 0) {
                            if (year < 2) {
                                if (day > 0) {
                                    ageStr = getResources().getString(2131362013, year * 12 + month, day);
                                } else {
                                    ageStr = getResources().getString(2131362014, year * 12 + month);
                                }
                            } else {
                                if (month > 0) {
                                    ageStr = getResources().getString(2131362012, year, month);
                                } else if (day > 0) {
                                    ageStr = getResources().getString(2131362018, year, day);
                                } else {
                                    ageStr = getResources().getString(2131362017, year);
                                }
                            }
                        } else {
                            if (month > 0 && day > 0) {
                                ageStr = getResources().getString(2131362013, month, day);
                            } else if (month > 0 && day == 0) {
                                ageStr = getResources().getString(2131362014, month);
                            } else {
                                // With no whole year, month and day both zero give an empty label.
                                ageStr = "";
                            }
                        }
                    }
                }
            }
        }
        return ageStr;
    }

    private void setEmptyVisible(boolean visible, boolean isSearch){
        // The search flag is always false here, since this list has no search.
        Utils.setEmptyViewVisible(emptyView, this, visible, isSearch);
    }

    private void finishWithResult(boolean update){
        // Set before finish so onStop, which runs afterwards, does not move the music service to
        // the foreground.
        dataUpdated = true;
        Intent intent = new Intent();
        intent.putExtra("bid", babyId);
        intent.putExtra("data_updated", update);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens what a task links to, read from its details JSON. The type field is read first as a
     * LibBaseItem, then the text is parsed again as the concrete class. Types 0 and 2 open the web
     * detail for a result, 5 opens an album, and 1 plays one track. Any other type, or JSON that
     * fails to parse, opens nothing but still logs both events.
     */
    private void openTaskDetail(ParentAstTaskItem item){
        if(item == null)
            return ;
        String detail = item.details;
        if(TextUtils.isEmpty(detail))
            return ;
        Gson g = GsonUtil.createGson();
        LibBaseItem baseItem = null;
        try{
            baseItem = g.fromJson(detail, LibBaseItem.class);
        }catch (Exception e){

        }
        if(baseItem == null || baseItem.getType() == null)
            return ;
        int type = baseItem.getType();
        Map<String, String> paramsResult = new HashMap<>();
        if(type == 0){
            paramsResult.put("Type", "article");
            LibArticle article = null;
            try{
                article = g.fromJson(detail, LibArticle.class);
            }catch (Exception e){}
            if(article != null) {
                Intent intent = new Intent(this, TreasuryWebActivity.class);
                intent.putExtra("treasury_content_type", type);
                int aId = 0;
                if(article.getId() != null){
                    aId = article.getId();
                }
                // The result parameter is the content type and id joined by an underscore, e.g.
                // "0_57" for article 57.
                paramsResult.put("Result", "0_" + aId);
                intent.putExtra("treasury_item_id", aId);
                intent.putExtra("webview_url", article.getUrl());
                intent.putExtra("treasury_item_liked", article.getLiked() == null ? false : article.getLiked());
                intent.putExtra("treasury_item_des", article.getDes());
                intent.putExtra("treasury_item_secret", article.getSecret());
                intent.putExtra("treasury_item_title", article.getTitle());
                intent.putExtra("treasury_item_picture", article.getPicture());
                intent.putExtra("treasury_item_comment_num", article.getCommentNum() == null ? 0 : article.getCommentNum());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        }else if(type == 2){
            paramsResult.put("Type", "recipe");
            LibRecipe recipe = null;
            try{
                recipe = g.fromJson(detail, LibRecipe.class);
            }catch (Exception e){}
            if(recipe != null) {
                Intent intent = new Intent(this, TreasuryWebActivity.class);
                intent.putExtra("treasury_content_type", type);
                int aId = 0;
                if(recipe.getId() != null){
                    aId = recipe.getId();
                }
                paramsResult.put("Result", "2_" + aId);
                intent.putExtra("treasury_item_id", aId);
                intent.putExtra("webview_url", recipe.getUrl());
                intent.putExtra("treasury_item_liked", recipe.getLiked() == null ? false : recipe.getLiked());
                intent.putExtra("treasury_item_des", recipe.getDes());
                intent.putExtra("treasury_item_secret", recipe.getSecret());
                intent.putExtra("treasury_item_title", recipe.getTitle());
                intent.putExtra("treasury_item_picture", recipe.getPicture());
                intent.putExtra("treasury_item_comment_num", recipe.getCommentNum() == null ? 0 : recipe.getCommentNum());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        }else if(type == 5){
            paramsResult.put("Type", "audio");
            LibAlbum album = null;
            try{
                album = g.fromJson(detail, LibAlbum.class);
            }catch (Exception e){}
            // Albums open without a result, so nothing in the list is updated when the album
            // screen closes.
            if(album != null) {
                Intent intent = new Intent(this, TreasuryAlbumActivity.class);
                intent.putExtra("treasury_album_pic", album.getPicture());
                intent.putExtra("treasury_album_source", album.getSource());
                intent.putExtra("treasury_album_title", album.getTitle());
                intent.putExtra("treasury_album_des", album.getDes());
                intent.putExtra("treasury_album_fav_count", album.getLikeNum()==null?0:album.getLikeNum());
                intent.putExtra("treasury_album_is_fav", album.getLiked()==null?false:album.getLiked());
                int aId = 0;
                if (album.getId() != null) {
                    aId = album.getId();
                }
                paramsResult.put("Result", "5_" + aId);
                intent.putExtra("treasury_album_id", aId);
                intent.putExtra("treasury_album_play_num", album.getPlayNum()==null?0:album.getPlayNum());
                startActivity(intent);
            }
        }else if(type == 1){
            paramsResult.put("Type", "audio");
            LibAudio audio = null;
            try{
                audio = g.fromJson(detail, LibAudio.class);
            }catch (Exception e){}
            if(audio != null){
                int albumId = -1;
                if(audio.getAlbumId() != null){
                    albumId = audio.getAlbumId();
                }
                // The single track is wrapped as a TreasuryAudioItem and given to the manager
                // before the player starts; the album id sent to the player is -1 whatever the
                // audio carries.
                TreasuryAudioItem audioItem = new TreasuryAudioItem(audio, audio.getPicture(), albumId, audio.getAlbumName(), 0);
                BTEngine.singleton().getParentAstMgr().setTreasuryAudioItem(audioItem);
                Intent intent = new Intent(this, TreasuryAudioPlayActivity.class);
                intent.putExtra("treasury_audio_pic", audio.getPicture());
                int id = 0;
                if(audio.getId() != null){
                    id = audio.getId();
                }
                paramsResult.put("Result", "1_" + id);
                intent.putExtra("treasury_audio_id", id);
                intent.putExtra("treasury_audio_title", audio.getTitle());
                intent.putExtra("treasury_audio_is_fav",(audio.getLiked()==null?false:audio.getLiked()));
                intent.putExtra("treasury_audio_url", audio.getUrl());
                intent.putExtra("treasury_audio_source", audio.getSource());
                intent.putExtra("treasury_album_id", -1);
                intent.putExtra("treasury_album_title", audio.getAlbumName());
                intent.putExtra("treasury_audio_duration", audio.getDuration() == null ? 0 : audio.getDuration());
                intent.putExtra("from_parent_ast", true);
                intent.putExtra("treasury_music_play", true);
                startActivityForResult(intent, REQUEST_AUDIO_DETAIL);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("Type", "task");
        Flurry.logEvent("Select Parent Assist Item", params);
        Flurry.logEvent("Select Parent Assist Task", paramsResult);
    }

    private void onItemClicked(ListView listView, View view, int position, long id) {
        // ListView positions count the header row, so one header turns tapped position 3 into
        // index 2 in items.
        position -= listView.getHeaderViewsCount();
        if(adapter == null || adapter.getItem(position) == null)
            return ;
        Object item = adapter.getItem(position);
        Map<String, String> params = new HashMap<>();
        Map<String, String> paramsResult;
        // Task taps toggle the done state at once in the UI (1 done, 0 not done) and then send the
        // request. The complete and reset directions have separate pending ids, so a tap in one
        // direction is dropped while the same direction is still waiting. Those dropped taps log
        // an event with empty parameters.
        if(typeOf(item) == 1)
        {
            paramsResult = new HashMap<>();
            ParentAstTaskItem task = (ParentAstTaskItem) item;
            long week = task.startWeek;
            if(task.status != 1){
                if(pendingCompleteRequest == 0){
                    task.status = 1;
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                    pendingCompleteRequest = mgr.refreshAddCompleteTask(babyId,
                            task.taskId, week);
                    paramsResult.put("Type", "complete");
                }
            }else{
                if(pendingUncompleteRequest == 0){
                    task.status = 0;
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                    pendingUncompleteRequest = mgr.refreshAddUnCompleteTask(babyId,
                            task.taskId, week);
                    paramsResult.put("Type", "uncomplete");
                }
            }
            params.put("Type", "task");
            Flurry.logEvent("Select Parent Assist Task", paramsResult);
        }else if(typeOf(item) == 2){
            Intent intent = new Intent(ParentAstTaskListActivity.this, TreasuryWebActivity.class);
            intent.putExtra("treasury_content_type", 0);
            intent.putExtra("treasury_item_id", ((TreasuryArticleItem)item).artId);
            intent.putExtra("webview_url", ((TreasuryArticleItem)item).url);
            intent.putExtra("treasury_item_liked", ((TreasuryArticleItem)item).liked);
            intent.putExtra("treasury_item_des", ((TreasuryArticleItem)item).des);
            intent.putExtra("treasury_item_secret", ((TreasuryArticleItem)item).secret);
            intent.putExtra("treasury_item_title", ((TreasuryArticleItem)item).title);
            intent.putExtra("treasury_item_picture", ((TreasuryArticleItem)item).picture);
            intent.putExtra("treasury_item_comment_num", ((TreasuryArticleItem)item).commentNum);
            startActivityForResult(intent, REQUEST_DETAIL);
            params.put("Type", "article");
            paramsResult = new HashMap<>();
            paramsResult.put("Type", String.valueOf(((TreasuryArticleItem)item).artId));
            Flurry.logEvent("Select Parent Assist Article", paramsResult);
        }else if(typeOf(item) == 3){
            Intent intent = new Intent(ParentAstTaskListActivity.this, TreasuryWebActivity.class);
            intent.putExtra("treasury_content_type", 2);
            intent.putExtra("treasury_item_id", ((TreasuryRecipeItem)item).recId);
            intent.putExtra("webview_url", ((TreasuryRecipeItem)item).url);
            intent.putExtra("treasury_item_liked", ((TreasuryRecipeItem)item).liked);
            intent.putExtra("treasury_item_des", ((TreasuryRecipeItem)item).des);
            intent.putExtra("treasury_item_secret", ((TreasuryRecipeItem)item).secret);
            intent.putExtra("treasury_item_title", ((TreasuryRecipeItem)item).title);
            intent.putExtra("treasury_item_picture", ((TreasuryRecipeItem)item).picture);
            intent.putExtra("treasury_item_comment_num", ((TreasuryRecipeItem)item).commentNum);
            startActivityForResult(intent, REQUEST_DETAIL);
            params.put("Type", "recipe");
            paramsResult = new HashMap<>();
            paramsResult.put("Type", String.valueOf(((TreasuryRecipeItem)item).recId));
            Flurry.logEvent("Select Parent Assist Recipe", paramsResult);
        }else if(typeOf(item) == 4){
            BTEngine.singleton().getParentAstMgr().setTreasuryAudioItem((TreasuryAudioItem) item);
            Intent intent = new Intent(ParentAstTaskListActivity.this, TreasuryAudioPlayActivity.class);
            intent.putExtra("treasury_audio_source", ((TreasuryAudioItem)item).source);
            intent.putExtra("treasury_audio_pic", ((TreasuryAudioItem)item).picture);
            intent.putExtra("treasury_audio_id", ((TreasuryAudioItem)item).audId);
            intent.putExtra("treasury_audio_title", ((TreasuryAudioItem)item).title);
            intent.putExtra("treasury_audio_is_fav", ((TreasuryAudioItem)item).liked);
            intent.putExtra("treasury_audio_url", ((TreasuryAudioItem)item).url);
            intent.putExtra("treasury_album_id", ((TreasuryAudioItem)item).albumId);
            intent.putExtra("treasury_album_title", ((TreasuryAudioItem)item).albumTitle);
            intent.putExtra("treasury_audio_duration", ((TreasuryAudioItem)item).duration);
            intent.putExtra("bid", babyId);
            intent.putExtra("from_parent_ast", true);
            intent.putExtra("treasury_music_play", true);
            startActivityForResult(intent, REQUEST_AUDIO_DETAIL);

            params.put("Type", "audio");
            paramsResult = new HashMap<>();
            paramsResult.put("Type", String.valueOf(((TreasuryAudioItem)item).audId));
            Flurry.logEvent("Select Parent Assist Audio", paramsResult);
        }else if(typeOf(item) == 7){
            // custom 0, 1 and 2 choose among three mall detail screens; any other value opens
            // nothing but is still logged.
            MallRecommItem recom = (MallRecommItem) item;
            int custom = recom.custom;
            long numIid = recom.num_iid;
            if(custom == 0){
                Intent intent = new Intent(this, MallMommyBuyItemDetailActivity.class);
                intent.putExtra("mall_numiid", numIid);
                startActivity(intent);
            }else if(custom == 1){
                Intent intent = new Intent(this, MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", numIid);
                startActivity(intent);
            }else if(custom == 2){
                Intent intent = new Intent(this, MallGroupBuyItemDetailActivity.class);
                intent.putExtra("mall_numiid", numIid);
                startActivity(intent);
            }
            params.put("Type", "mall");
            paramsResult = new HashMap<>();
            paramsResult.put("Type", String.valueOf(numIid));
            Flurry.logEvent("Select Parent Assist Mall", paramsResult);
        }else if(typeOf(item) == 8){
            AdBannerItem banner = (AdBannerItem) item;
            // The ad link is tried first as an in-app BTUrl, and a link that does not parse opens
            // in the Help web view; the click is logged as function 602 with the ad id.
            if(!TextUtils.isEmpty(banner.qbb6url)){
                BTUrl url = BTUrl.parser(banner.qbb6url);
                if(url != null){
                    loadBTUrl(url, null);
                }else{
                    Intent intent = new Intent(this, Help.class);
                    intent.putExtra("webview_url", banner.qbb6url);
                    startActivity(intent);
                }
            }
            addLogEvent4(602, banner.adId);
            params.put("Type", "ad");
        }

        // Every tap logs this event; rows without a branch above (titles, dividers, end row) log
        // it with empty parameters.
        Flurry.logEvent("Select Parent Assist Item", params);
    }

    /**
     * The avatar string is FileData JSON; ImageUrlUtil gives the remote URL at index 0 and the
     * local cache path at index 1. A load starts only when a cache path is known; empty or
     * unreadable JSON leaves the current image in place.
     */
    private void loadAvatar(String avatar){
        String url = null, filePath = null;
        if(!TextUtils.isEmpty(avatar)){
            long fileId = 0;
            Gson g = GsonUtil.createGson();
            FileData fileData = null;
            try{
                fileData = g.fromJson(avatar, FileData.class);
            }catch (Exception e){

            }
            if(fileData != null){
                if(fileData.getFid() != null){
                    fileId = fileData.getFid();
                }
                int width = getResources().getDimensionPixelSize(2131230918);
                int height = getResources().getDimensionPixelSize(2131230919);
                String[] urls = ImageUrlUtil.getFillImageUrl(fileData, width, height);
                if(urls != null){
                    url = urls[0];
                    filePath = urls[1];
                }
                if(filePath != null){
                    AvatarCallback callback = new AvatarCallback(this);
                    // State and callback are set before the request, so a bitmap that comes back
                    // at once still finds the state at 1.
                    imageLoadState = 1;
                    imageCallback = callback;
                    BTEngine.singleton().getImageLoader().getBitmapFitOut(
                            filePath,
                            url,
                            width,
                            height,
                            fileId,
                            callback, imageCallback);
                }
            }
        }
    }

    private static class AvatarCallback implements ImageLoader.LoadImageCallback{
        /**
         * A weak reference keeps a pending load from holding a closed activity; onLoad does
         * nothing once the activity has been collected.
         */
        WeakReference<ParentAstTaskListActivity> instance;

        AvatarCallback(ParentAstTaskListActivity activity){
            instance = new WeakReference<>(activity);
        }
        @Override
        public void onLoad(LoadImageResponse response) {
            if(response == null || instance.get() == null)
                return ;
            instance.get().onAvatarLoaded(response.requestType, response.bmp);
        }
    }

    private void onAvatarLoaded(int requestType, Bitmap bmp){
        // Results are used only while a load is marked in progress; a bitmap is cropped to a
        // circle, and null marks the load as failed (3).
        if(imageLoadState == 1){
            imageCallback = null;
            if(null != bmp){
                try {
                    avatarView.setImageDrawable(new BitmapDrawable(getResources(),
                            BTBitmapUtils.getCircleCornerBitmap(bmp, 0)));
                }catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                imageLoadState = 2;
            }else{
                imageLoadState = 3;
            }
        }
    }

    /**
     * Starts or reuses an image load for one row and returns the bitmap if the loader already has
     * it, else null. Article, audio and recipe rows use their picture as the URL and cache it
     * under the hash of the URL. Mall and ad rows take either an http URL, cached under an MD5 of
     * the URL plus the baby id, or FileData JSON turned into a sized URL. The row's loadState
     * becomes 2 when a bitmap is returned, 1 when a load is pending and 3 when there is no URL.
     */
    private Bitmap loadItemImage(Object item, int itemType){
        if(item != null){
            String fileName = null;
            String url = null;
            long fileId = 0;
            long itemId = -1;
            String cachePath = null;
            TreasuryArticleItem articleItem = null;
            TreasuryAudioItem audioItem = null;
            TreasuryRecipeItem recipeItem = null;
            AdBannerItem adItem = null;
            MallRecommItem recommItem = null;
            int width = 0, height = 0;
            if(itemType == 2){
                articleItem = (TreasuryArticleItem) item;
                url = articleItem.picture;
                itemId = articleItem.artId;
            }else if(itemType == 3){
                recipeItem = (TreasuryRecipeItem) item;
                url = recipeItem.picture;
                itemId = recipeItem.recId;
            }else if(itemType == 4){
                audioItem = (TreasuryAudioItem) item;
                url = audioItem.picture;
                itemId = audioItem.audId;
            } else if(itemType == 8 ||
                    itemType == 7){
                if(itemType == 7){
                    recommItem = (MallRecommItem) item;
                    itemId = recommItem.num_iid;
                    url = recommItem.url;
                    width = thumbWidth;
                    height = thumbHeight;
                    cachePath = Config.getMallGoodCachePath();
                }else{
                    adItem = (AdBannerItem) item;
                    itemId = adItem.adId;
                    height = Common.getHeight(screenWidth, adItem.size);
                    width = screenWidth;
                    url = adItem.picture;
                    cachePath = Config.getAdBannerCachePath();
                }
                if(TextUtils.isEmpty(url)){
                    fileName = null;
                    url = null;
                }else{
                    // The check is a plain substring test; text without "http" is parsed as
                    // FileData JSON instead.
                    if(url.contains("http")){
                        String str = null;
                        try {
                            str = new MD5Digest().md5crypt(url + babyId);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // If hashing fails, the file is named by the baby id alone, so such rows
                        // in one cache folder share one file.
                        if (TextUtils.isEmpty(str)) {
                            fileName = cachePath + File.separator + babyId + ".jpg";
                        } else {
                            fileName = cachePath + File.separator + str
                                    + ".jpg";
                        }
                    }else {
                        Gson g = GsonUtil.createGson();
                        try {
                            FileData fileData = g.fromJson(url, FileData.class);
                            // Unusable JSON returns here before any state is set, so the row keeps
                            // its old loadState and will be tried again.
                            if (fileData == null)
                                return null;
                            if (fileData.getFid() != null) {
                                fileId = fileData.getFid();
                            }
                            String[] urls = ImageUrlUtil.getFillImageUrl(fileData,
                                    width, height);
                            if (urls != null) {
                                url = urls[0];
                                fileName = urls[1];
                            } else {
                                url = null;
                            }
                        } catch (Exception e) {
                            url = null;
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(url)){
                // Mall and ad rows already have their file name; the other rows are named by
                // url.hashCode() in the treasury cache.
                if(itemType != 8 && itemType != 7) {
                    fileName = Config.getTreasuryCachePath() + File.separator + url.hashCode() + ".jpg";
                }
                // The callback doubles as the row's loadTag, which cancel calls pass back to the
                // loader.
                ImageCallback callback = new ImageCallback(this, itemId, itemType);
                Bitmap bmp = null;
                ImageLoader loader = BTEngine.singleton().getImageLoader();
                if(itemType == 2){
                    articleItem.loadTag = callback;
                    articleItem.cacheFile = fileName;
                    bmp = loader.getImageThumbnail(articleItem.cacheFile, url,
                            itemImageWidth, itemImageHeight,
                            2, 0L, callback, articleItem.loadTag);
                    if(bmp != null){
                        articleItem.loadState = 2;
                    }else {
                        articleItem.loadState = 1;
                    }
                }else if(itemType == 3){
                    recipeItem.loadTag = callback;
                    recipeItem.cacheFile = fileName;
                    // Recipe images fill the screen width less two margins at a 2:1 ratio.
                    // Example: 1080 - 2 × 30 = 1020 wide gives 510 high.
                    int req_width = screenWidth - getResources().getDimensionPixelSize(2131231124) * 2;
                    int req_height = (int) (req_width / 2.0f);
                    bmp = loader.getBitmapFitOut(recipeItem.cacheFile, url,
                            req_width, req_height, 0L, callback, recipeItem.loadTag, true);
                    if(bmp != null){
                        recipeItem.loadState = 2;
                    }else {
                        recipeItem.loadState = 1;
                    }
                }else if(itemType == 4){
                    audioItem.cacheFilename = fileName;
                    audioItem.loadTag = callback;
                    bmp = loader.getImageThumbnail(audioItem.cacheFilename, url,
                            itemImageWidth, itemImageHeight,
                            2, 0L, callback, audioItem.loadTag);
                    if(bmp != null){
                        audioItem.loadState = 2;
                    }else {
                        audioItem.loadState = 1;
                    }
                }else if (itemType == 7){
                    recommItem.cachedFile = fileName;
                    recommItem.loadTag = callback;
                    bmp = loader.getImageThumbnail(recommItem.cachedFile, url,
                            thumbWidth,
                            thumbHeight,
                            2, 0L, callback, recommItem.loadTag);
                    if(bmp != null){
                        recommItem.loadState = 2;
                    }else {
                        recommItem.loadState = 1;
                    }
                }else if(itemType == 8){
                    // Banner height is worked out again from the screen width and the ad's size,
                    // matching the layout params that getView sets on the row.
                    height = Common.getHeight(screenWidth, adItem.size);
                    adItem.loadTag = callback;
                    adItem.cacheFile = fileName;
                    bmp = loader.getBitmapFitOut(adItem.cacheFile, url,
                            screenWidth, height, fileId, callback, adItem.loadTag, true);
                    if(bmp != null){
                        adItem.loadState = 2;
                    }else {
                        adItem.loadState = 1;
                    }
                }
                return bmp;
            }
            // No usable URL counts as a finished load with no image, so refreshVisibleImages does
            // not retry the row while it stays on screen.
            if(itemType == 2){
                articleItem.loadState = 3;
            }else if(itemType == 3){
                recipeItem.loadState = 3;
            }else if(itemType == 4){
                audioItem.loadState = 3;
            } else if(itemType == 7){
                recommItem.loadState = 3;
            }else if(itemType == 8){
                adItem.loadState = 3;
            }
        }
        return null;
    }

    /**
     * Carries the row's id and type, not its position, so a result can find its row after the list
     * has been rebuilt or reordered.
     */
    private static class ImageCallback implements ImageLoader.LoadImageCallback{
        private long itemId;
        private int itemType;
        private WeakReference<ParentAstTaskListActivity> instance;

        ImageCallback(ParentAstTaskListActivity activity, long itemId, int itemType){
            instance = new WeakReference<>(activity);
            this.itemId = itemId;
            this.itemType = itemType;
        }

        @Override
        public void onLoad(LoadImageResponse response) {
            if(response == null || instance.get() == null)
                return ;
            instance.get().onItemImageLoaded(itemId, response.requestType, itemType, response.bmp);
        }
    }

    /**
     * Finds the first row of the given type with this id. A row that is no longer loading
     * (cancelled, reset or already done) ignores the result. Otherwise the bitmap goes to the
     * row's child view if the row is on screen, and a null bitmap marks the row as failed (3).
     */
    private void onItemImageLoaded(long itemId, int requestType, int itemType,
                                   Bitmap bmp){
        // Results that arrive after onDestroy, or before any list exists, are dropped.
        if(destroyed || items == null || listView == null)
            return ;
        if(itemType == 2){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 2)
                    continue;
                TreasuryArticleItem item = (TreasuryArticleItem) t;
                if(itemId == item.artId){
                    if(item.loadState != 1)
                        return ;
                    int first = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerCount = listView.getHeaderViewsCount();
                    item.loadTag = null;
                    if(null != bmp){
                        item.loadState = 2;
                        // Converts the row index to a child index. Example: first visible position
                        // 2, one header and row 4 give child 4 - 2 + 1 = 3; rows outside the
                        // visible children only record state 2 and are drawn by getView later.
                        if (i >= first - headerCount && i < first - headerCount + count) {
                            View view = listView
                                    .getChildAt(i - first + headerCount);
                            if (view instanceof TreasuryArticleItemView) {
                                try {
                                    TreasuryArticleItemView itemView = (TreasuryArticleItemView) view;
                                    itemView.setPicture(bmp);
                                }catch (ClassCastException e){
                                    return ;
                                }
                            }
                        }
                    }else {
                        item.loadState = 3;
                    }
                    return ;
                }
            }
        }else if(itemType == 3){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 3)
                    continue;
                TreasuryRecipeItem item = (TreasuryRecipeItem) t;
                if(itemId == item.recId){
                    if(item.loadState != 1)
                        return ;
                    int first = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerCount = listView.getHeaderViewsCount();
                    item.loadTag = null;
                    if(null != bmp){
                        item.loadState = 2;
                        if (i >= first - headerCount && i < first - headerCount + count) {
                            View view = listView
                                    .getChildAt(i - first + headerCount);
                            try {
                                if (view instanceof TreasuryRecipeItemView) {
                                    TreasuryRecipeItemView itemView = (TreasuryRecipeItemView) view;
                                    itemView.setThumb(bmp);
                                }
                            }catch (ClassCastException e){
                                return ;
                            }
                        }
                    }else {
                        item.loadState = 3;
                    }
                    return ;
                }
            }
        }else if(itemType == 4){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 4)
                    continue;
                TreasuryAudioItem item = (TreasuryAudioItem) t;
                if(itemId == item.audId){
                    if(item.loadState != 1)
                        return ;
                    int first = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerCount = listView.getHeaderViewsCount();
                    item.loadTag = null;
                    if(null != bmp){
                        item.loadState = 2;
                        if (i >= first - headerCount && i < first - headerCount + count) {
                            View view = listView
                                    .getChildAt(i - first + headerCount);
                            if (view instanceof TreasuryAudioItemView) {
                                try {
                                    TreasuryAudioItemView itemView = (TreasuryAudioItemView) view;
                                    itemView.setThumb(bmp);
                                }catch (ClassCastException e){
                                    return ;
                                }
                            }
                        }
                    }else {
                        item.loadState = 3;
                    }
                    return ;
                }
            }
        }else if(itemType == 8){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 8)
                    continue;
                AdBannerItem item = (AdBannerItem) t;
                if(itemId == item.adId){
                    if(item.loadState != 1)
                        return ;
                    int first = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerCount = listView.getHeaderViewsCount();
                    item.loadTag = null;
                    if(null != bmp){
                        item.loadState = 2;
                        if (i >= first - headerCount && i < first - headerCount + count) {
                            View view = listView
                                    .getChildAt(i - first + headerCount);
                            // Ad rows are plain ImageViews created in getView, so the bitmap is
                            // set on the child directly.
                            if (view instanceof ImageView) {
                                try {
                                    ((ImageView) view).setImageBitmap(bmp);
                                }catch (ClassCastException e){
                                    return ;
                                }
                            }
                        }
                    }else {
                        item.loadState = 3;
                    }
                    return ;
                }
            }
        }else if(itemType == 7){
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null || typeOf(t) != 7)
                    continue;
                MallRecommItem item = (MallRecommItem) t;
                if(itemId == item.num_iid){
                    if(item.loadState != 1)
                        return ;
                    int first = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerCount = listView.getHeaderViewsCount();
                    item.loadTag = null;
                    if(null != bmp){
                        item.loadState = 2;
                        if (i >= first - headerCount && i < first - headerCount + count) {
                            View view = listView
                                    .getChildAt(i - first + headerCount);
                            if (view instanceof ParentAstBuyItemView) {
                                try{
                                    ParentAstBuyItemView itemView = (ParentAstBuyItemView) view;
                                    itemView.setThumb(bmp);
                                }catch (ClassCastException e){
                                    return ;
                                }
                            }
                        }
                    }else {
                        item.loadState = 3;
                    }
                    return ;
                }
            }
        }
    }

    /**
     * Run when scrolling stops or the screen resumes. Visible rows that are idle or failed get a
     * new load, and a bitmap that comes back at once is set on the child view. For rows off screen
     * a pending load is cancelled, and any other state is reset to 0 so the row loads again when
     * it returns. A loading row whose cancel fails keeps state 1.
     */
    private void refreshVisibleImages(){
        if(items != null){
            int headerCount = listView.getHeaderViewsCount();
            int first = listView.getFirstVisiblePosition();
            int count = listView.getChildCount();
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if (t == null)
                    continue;
                // Visible rows are indices first - headerCount up to first - headerCount + count -
                // 1. Example: first 0, one header and six children cover index -1 (the header)
                // through 4.
                if (i >= first - headerCount && i < first - headerCount + count) {
                    if (typeOf(t) == 8) {
                        AdBannerItem item = (AdBannerItem) t;
                        if (item.loadState != 1 && item.loadState != 2) {
                            Bitmap bmp = loadItemImage(t, 8);
                            if (bmp != null) {
                                item.loadState = 2;
                                item.loadTag = null;
                                View v = listView.getChildAt(i - first + headerCount);
                                if (null != v && v instanceof ImageView) {
                                    ((ImageView) v).setImageBitmap(bmp);
                                }
                            }
                        }
                    } else if (typeOf(t) == 2) {
                        TreasuryArticleItem item = (TreasuryArticleItem) t;
                        if (item.loadState != 1 && item.loadState != 2) {
                            Bitmap bmp = loadItemImage(t, 2);
                            if (bmp != null) {
                                item.loadState = 2;
                                item.loadTag = null;
                                View v = listView.getChildAt(i - first + headerCount);
                                if (null != v && v instanceof TreasuryArticleItemView) {
                                    ((TreasuryArticleItemView) v).setPicture(bmp);
                                }
                            }
                        }
                    } else if (typeOf(t) == 4) {
                        TreasuryAudioItem item = (TreasuryAudioItem) t;
                        if (item.loadState != 1 && item.loadState != 2) {
                            Bitmap bmp = loadItemImage(t, 4);
                            if (bmp != null) {
                                item.loadState = 2;
                                item.loadTag = null;

                                View v = listView.getChildAt(i - first + headerCount);
                                if (null != v && v instanceof TreasuryAudioItemView) {
                                    ((TreasuryAudioItemView) v).setThumb(bmp);
                                }
                            }
                        }
                    } else if (typeOf(t) == 3) {
                        TreasuryRecipeItem item = (TreasuryRecipeItem) t;
                        if (item.loadState != 1 && item.loadState != 2) {
                            Bitmap bmp = loadItemImage(t, 3);
                            if (bmp != null) {
                                item.loadState = 2;
                                item.loadTag = null;
                                View v = listView.getChildAt(i - first + headerCount);
                                if (null != v && v instanceof TreasuryRecipeItemView) {
                                    ((TreasuryRecipeItemView) v).setThumb(bmp);
                                }
                            }
                        }
                    } else if (typeOf(t) == 7) {
                        MallRecommItem item = (MallRecommItem) t;
                        if (item.loadState != 1 && item.loadState != 2) {
                            Bitmap bmp = loadItemImage(t, 7);
                            if (bmp != null) {
                                item.loadState = 2;
                                item.loadTag = null;
                                View v = listView.getChildAt(i - first + headerCount);
                                if (null != v && v instanceof ParentAstBuyItemView) {
                                    ((ParentAstBuyItemView) v).setThumb(bmp);
                                }
                            }
                        }
                    }
                } else {
                    if (typeOf(t) == 8) {
                        AdBannerItem item = (AdBannerItem) t;
                        if (item.loadState == 1) {
                            if (imageLoader.loadCancel(item.loadTag)) {
                                item.loadState = 0;
                                item.loadTag = null;
                            }
                        } else {
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    } else if (typeOf(t) == 2) {
                        TreasuryArticleItem item = (TreasuryArticleItem) t;
                        if (item.loadState == 1) {
                            if (imageLoader.loadCancel(item.loadTag)) {
                                item.loadState = 0;
                                item.loadTag = null;
                            }
                        } else {
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    } else if (typeOf(t) == 4) {
                        TreasuryAudioItem item = (TreasuryAudioItem) t;
                        if (item.loadState == 1) {
                            if (imageLoader.loadCancel(item.loadTag)) {
                                item.loadState = 0;
                                item.loadTag = null;
                            }
                        } else {
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    } else if (typeOf(t) == 3) {
                        TreasuryRecipeItem item = (TreasuryRecipeItem) t;
                        if (item.loadState == 1) {
                            if (imageLoader.loadCancel(item.loadTag)) {
                                item.loadState = 0;
                                item.loadTag = null;
                            }
                        } else {
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else if(typeOf(t) == 7){
                        MallRecommItem item = (MallRecommItem) t;
                        if (item.loadState == 1) {
                            if (imageLoader.loadCancel(item.loadTag)) {
                                item.loadState = 0;
                                item.loadTag = null;
                            }
                        } else {
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pending loads are cancelled and reset to 0; other rows just drop their tag and keep their
     * loadState, so a loaded row stays marked as loaded, unlike in refreshVisibleImages.
     */
    private void cancelImageLoads(){
        if(items != null){
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < items.size(); i++) {
                Object t = items.get(i);
                if(t == null)
                    continue;
                if(typeOf(t) == 2){
                    TreasuryArticleItem item = (TreasuryArticleItem) t;
                    if(item.loadState == 1){
                        if(imageLoader.loadCancel(item.loadTag)){
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else{
                        item.loadTag = null;
                    }
                }else if(typeOf(t) == 3){
                    TreasuryRecipeItem item = (TreasuryRecipeItem) t;
                    if(item.loadState == 1){
                        if(imageLoader.loadCancel(item.loadTag)){
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else{
                        item.loadTag = null;
                    }
                }else if(typeOf(t) == 4){
                    TreasuryAudioItem item = (TreasuryAudioItem) t;
                    if(item.loadState == 1){
                        if(imageLoader.loadCancel(item.loadTag)){
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else{
                        item.loadTag = null;
                    }
                }else if(typeOf(t) == 8){
                    AdBannerItem item = (AdBannerItem) t;
                    if(item.loadState == 1){
                        if(imageLoader.loadCancel(item.loadTag)){
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else{
                        item.loadTag = null;
                    }
                }else if(typeOf(t) == 7){
                    MallRecommItem item = (MallRecommItem) t;
                    if(item.loadState == 1){
                        if(imageLoader.loadCancel(item.loadTag)){
                            item.loadState = 0;
                            item.loadTag = null;
                        }
                    }else{
                        item.loadTag = null;
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service is moved to the foreground only when the app has left the foreground and
        // this screen was not closed through finishWithResult.
        if(musicService != null && !dataUpdated && !AppUtils.isAppResume(this)){
            musicService.setUpAsForeground();
        }
    }

    @Override
    public void onPlay(TreasuryAudioItem item) {
        playingAudioItem = item;
        if(playingAudioItem != null){
            playingAudioItem.isPlaying = true;
        }
        updatePlayingState(true);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPosition(int pos) {

    }

    @Override
    public void onRemain(int remain, long pos) {

    }
    @Override
    public void onDetail(int pos) {
        if(adapter == null || adapter.getItem(pos) == null)
            return ;
        Object t = adapter.getItem(pos);
        if(typeOf(t) == 1){
            ParentAstTaskItem item = (ParentAstTaskItem) t;
            openTaskDetail(item);
        }
    }

    @Override
    public void onAstMoreClick(String moreUrl, int asType) {
        Map<String, String> params = new HashMap<>();
        params.put("Type", "more");
        if(asType == 30001){
            Intent intent = new Intent(ParentAstTaskListActivity.this, ParentAstCompleteListActivity.class);
            intent.putExtra("bid", babyId);
            startActivity(intent);
            Flurry.logEvent("Select Parent Assist Task", params);
        }else{
            if(!TextUtils.isEmpty(moreUrl)){
                BTUrl url = BTUrl.parser(moreUrl);
                if(url != null){
                    loadBTUrl(url, null);
                }else{
                    Intent intent = new Intent(this, Help.class);
                    intent.putExtra("webview_url", moreUrl);
                    startActivity(intent);
                }
            }
            if(asType == 30002){
                Flurry.logEvent("Select Parent Assist Article", params);
            }else if(asType == 30003){
                Flurry.logEvent("Select Parent Assist Audio", params);
            }else if(asType == 30004){
                Flurry.logEvent("Select Parent Assist Recipe", params);
            }else if(asType == 30009){
                Flurry.logEvent("Select Parent Assist Mall", params);
            }
        }
    }

    /**
     * Rows by type: 0 section title, 1 task, 2 article, 3 recipe, 4 audio, 5 divider, 6 list end,
     * 7 mall pick, 8 ad banner. Images are asked for only while the list is not scrolling.
     */
    private class ParentAstTaskListAdapter extends BaseAdapter {
        private final Context context;
        private final ParentAstTaskListActivity listener;

        ParentAstTaskListAdapter(Context context, ParentAstTaskListActivity listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Includes the trailing end row, so a list that has been built always has at least one
            // row.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a missing list give null, which callers check before
            // reading the row type.
            return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Nine types cover codes 0 to 8 from typeOf, so the ListView hands back recycled views
            // only to rows of the same type.
            return 9;
        }

        @Override
        public int getItemViewType(int position) {
            return typeOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            int type = typeOf(item);
            View view = convertView;
            // A new view is built only when there is none to recycle; because the view type
            // matches the row type, a recycled view already has the right class for the casts
            // below.
            if (view == null) {
                if (type == 0) {
                    view = new ParentAstListTitleView(context);
                } else if (type == 1) {
                    view = new ParentAstTaskItemView(context);
                } else if (type == 2) {
                    view = new TreasuryArticleItemView(context);
                } else if (type == 3) {
                    view = new TreasuryRecipeItemView(context);
                } else if (type == 4) {
                    view = new TreasuryAudioItemView(context);
                } else if (type == 7) {
                    view = LayoutInflater.from(context).inflate(R.layout.parent_ast_list_buy_item, parent, false);
                } else if (type == 8) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view = imageView;
                } else {
                    // Type 5, type 6 and any other unknown type all inflate the divider layout.
                    view = LayoutInflater.from(context).inflate(R.layout.parent_ast_list_div, parent, false);
                }
            }
            Bitmap bmp = null;
            // Image rows are types 2, 3, 4, 7 and 8; type 1 is below the range and 5 and 6 are
            // left out. While scrolling bmp stays null and is passed to the view as it is.
            if (!scrolling && type >= 2 && type != 5 && type != 6) {
                bmp = loadItemImage(item, type);
            }
            if (type == 0) {
                TaskTitleItem titleItem = (TaskTitleItem) item;
                ParentAstListTitleView titleView = (ParentAstListTitleView) view;
                titleView.setInfo(titleItem.title, titleItem.more, titleItem.url, titleItem.asType, titleItem.needline);
                titleView.setListener(listener);
            } else if (type == 1) {
                ParentAstTaskItemView taskView = (ParentAstTaskItemView) view;
                taskView.setInfo((ParentAstTaskItem) item);
                // The adapter position set here is what onDetail later receives.
                taskView.setPosition(position);
                taskView.setListener(listener);
            } else if (type == 2) {
                ((TreasuryArticleItemView) view).setInfo((TreasuryArticleItem) item, null);
                ((TreasuryArticleItemView) view).setPicture(bmp);
            } else if (type == 3) {
                ((TreasuryRecipeItemView) view).setInfo((TreasuryRecipeItem) item);
                ((TreasuryRecipeItemView) view).setThumb(bmp);
            } else if (type == 4) {
                ((TreasuryAudioItemView) view).setInfo((TreasuryAudioItem) item, false, false, false);
                ((TreasuryAudioItemView) view).setThumb(bmp);
            } else if (type == 7 && view instanceof ParentAstBuyItemView) {
                // Mall rows copy the title, prices and tags into a MallDetailRecommItem that the
                // buy view can display; this happens only when the inflated layout root is a
                // ParentAstBuyItemView.
                MallRecommItem recommItem = (MallRecommItem) item;
                MallDetailRecommItem detailItem = new MallDetailRecommItem(7, null);
                detailItem.title = recommItem.title;
                detailItem.price = recommItem.price;
                detailItem.price_pro = recommItem.price_pro;
                detailItem.recommondTags = recommItem.recommondTags;
                ((ParentAstBuyItemView) view).setInfo(detailItem);
                ((ParentAstBuyItemView) view).setThumb(bmp);
            } else if (type == 8) {
                // The banner height comes from the screen width and the ad's size, the same way
                // loadItemImage sizes the bitmap.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        Common.getHeight(screenWidth, ((AdBannerItem) item).size)));
                ((ImageView) view).setImageBitmap(bmp);
            }
            return view;
        }
    }

    /**
     * Section title row, built by reloadItems with type 0. more shows the "more" link, url is the
     * target from the cell data, asType is the cell type passed on to onAstMoreClick, and needline
     * is set false for article and recipe sections.
     */
    public static class TaskTitleItem extends Common.Item {

        public boolean more = false;
        public String url;
        public String title;
        public boolean needline = true;
        public int asType;
        final ParentAstTaskListActivity activity;

        public TaskTitleItem(ParentAstTaskListActivity activity, int type, String title, boolean more, String url, int asType)
        {
            super(type);
            this.activity = activity;
            this.title = title;
            this.url = url;
            this.more = more;
            this.asType = asType;
        }
    }
}
