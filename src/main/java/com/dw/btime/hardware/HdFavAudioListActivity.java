/*
 * Shows the user's favorite audios for a paired hardware device as a list, and lets the user push
 * them to the device, remove favorites, and watch which one is playing. onCreate either shows the
 * favorites already cached in TreasuryMgr and asks for updates since the stored update time, or,
 * with no usable cache, requests the latest list first. Replies arrive through the
 * "/lib/liked/audio/item/get" receiver, which rebuilds mItems through setItems; FavAudioAdapter
 * renders mItems. Playback changes reach the page through musicStateObserver, which refreshes
 * per-row playing flags and drives the animHandler frame loop. Scrolling fades the title bar and
 * status-bar image in over the header and logs "View" analytics for rows as they appear.
 */
package com.dw.btime.hardware;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibAudioListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.view.HdMusicBar;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.treasury.view.FavAudioItemView;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List, empty view, progress view, refresh bar and mItems are inherited fields from
 * BTUrlBaseActivity; this class assigns them in onCreate and initViews and keeps mItems as the
 * single source the adapter, click handlers and analytics all index into.
 */
public class HdFavAudioListActivity extends BTUrlBaseActivity {
    private HdMusicBar musicBar;
    private TitleBar titleBar;
    private ImageView lollipopImg;
    /**
     * The five scroll fields below hold handleScrollItems' state between onScroll calls: whether
     * the first visible batch has been logged, the previous first and end positions, the previous
     * top offset of the first child, and the inferred direction.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastEndVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;
    private FavAudioAdapter adapter;

    /**
     * Id of the outstanding favorites request, or 0 when none; the list receiver acts only on a
     * reply whose id matches, and onDestroy cancels it if still set.
     */
    private int requestId = 0;
    private long albumId;
    private String picture;
    private ImageView headerImg;
    private ImageView headerBgImg;
    private Bitmap blurredBitmap;

    /**
     * Current frame index fed to playingDrawable.setLevel; animHandler cycles it through 0..7.
     */
    private int levelIndex = 0;
    /**
     * True while the first, "latest" request is pending; the list receiver uses it to choose
     * between the first-load branch and the incremental-update branch.
     */
    private boolean needLatest = false;
    private Drawable playingDrawable;
    /**
     * Each message 102 applies the current level to playingDrawable, advances the frame, and posts
     * itself again 150 ms later, so the loop runs until message 102 is removed by updatePlayAnim
     * or onDestroy.
     */
    private Handler animHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102: {
                    if (playingDrawable != null) {
                        playingDrawable.setLevel(levelIndex);
                    }
                    levelIndex++;

                    // Wraps after frame 7, giving an 8-frame cycle: levels 0,1,...,7,0,...
                    if (levelIndex > 7) {
                        levelIndex = 0;
                    }
                    animHandler.sendEmptyMessageDelayed(102, 150);
                    break;
                }
            }
        }
    };
    /**
     * Id of the last remove-favorite request, matched by the "/lib/item/unlike" receiver so that
     * other pages' unlike replies with a nonzero id are ignored.
     */
    private int removeRequestId = 0;
    /**
     * Last status-bar font color applied, so updateTitleBarAlpha calls setStatusFontColor only
     * when the dark/light choice flips.
     */
    private boolean darkStatusFont = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the adapter is set because it assigns the list view and adds
        // the header and footer to it.
        setContentView(R.layout.hd_audio_fav_list);
        initViews();

        adapter = new FavAudioAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        mItems = new ArrayList<>();

        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        HdMgr hdMgr = BTEngine.singleton().getHdMgr();
        List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
        // Three cases: a non-empty cache with a nonzero update time is shown at once and followed
        // by an incremental request; a cache with update time 0, or no cache at all, shows state 1
        // and requests the latest list instead, leaving the list empty until the reply arrives.
        if (audios != null && !audios.isEmpty()) {
            if (mgr.getFavAudiosUpdateTime() != 0) {
                needLatest = false;
                // requestId is set before setItems so that any reply routed to the receiver is
                // recognized as this page's request.
                requestId = mgr.requestFavAudios(null, mgr.getFavAudiosUpdateTime());
                setItems(audios);
                if (!audios.isEmpty()) {
                    LibAudio firstAudio = audios.get(0);
                    if (firstAudio != null) {
                        // The header artwork follows the first favorite: its album id and picture
                        // are taken here and loaded by loadHeaderImages.
                        albumId = firstAudio.getAlbumId() != null ? firstAudio.getAlbumId().intValue() : 0;
                        picture = firstAudio.getPicture();
                        loadHeaderImages();
                    }
                }
            } else {
                needLatest = true;
                requestId = mgr.requestLatestFavAudio();
                setState(1, false, true, false);
            }
        } else {           // first get latest
            needLatest = true;
            requestId = mgr.requestLatestFavAudio();
            setState(1, false, true, false);
        }

        musicBar = findViewById(R.id.hd_music_bar);
        BTViewUtils.setViewVisible(musicBar);
        musicBar.setPageName(getPageName());
        // Binds the music bar to the device uid held by HdMgr so its controls act on that device.
        musicBar.bindHdUid(hdMgr.getHdUid());
        musicBar.setOnHdMusicListener(new HdMusicBar.OnHdMusicListener() {
            @Override
            public void onMoreClick(View v) {
                musicBar.showTreasuryPlayListActionBar();
            }
        });

        // Registered here and unregistered in onDestroy; the pair must stay together or the
        // controller keeps calling back into a destroyed page.
        HdMusicController.getInstance().
                registerObserver(musicStateObserver);

        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
    }

    /**
     * Appends a transparent 70dp row after the last item so the final favorite can scroll clear of
     * whatever sits at the bottom of the layout.
     */
    private void addFooter() {
        ImageView imageView = new ImageView(this);
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        imageView.setImageDrawable(transparentDrawable);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(this, 70));
        imageView.setLayoutParams(param);

        mListView.addFooterView(imageView);
    }

    /**
     * Builds the single header row; since it is a list header, every list position is offset by
     * it, which the click handlers and scroll logging subtract via getHeaderViewsCount.
     */
    private void addHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.hd_audio_fav_head, mListView, false);
        Space space = headerView.findViewById(R.id.space);
        // From Lollipop on, the spacer takes the status-bar height so header content starts below
        // the status bar that the layout draws behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = space.getLayoutParams();
            if (lp != null) {
                lp.height = BTScreenUtils.getStatusBarHeight(this);
                space.setLayoutParams(lp);
            }
        }
        View playAllView = headerView.findViewById(R.id.tv_detail_header_play_all);
        playAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Play all" pushes the favorite at index 0, so pushAudio sends the whole list
                // starting with the first audio.
                pushAudio(0);
            }
        });
        headerImg = (ImageView) headerView.findViewById(R.id.iv_detail_header_img);
        headerBgImg = (ImageView) headerView.findViewById(R.id.iv_detail_header_bg_img);
        mListView.addHeaderView(headerView);
    }

    /**
     * Loads the same picture twice: once as a square thumbnail with 5dp rounded corners for the
     * header image and once as a full-width cover, box-blurred, for the header background. A
     * picture string containing "http" is used as a URL, any other string as gson data for the
     * loader. An empty picture sets both views to their defaults without loading; a missing
     * dimension resource is caught and logged, leaving the views as they are.
     */
    private void loadHeaderImages() {
        try {
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(0, 0, "thumb");
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                fileItem.isAvatar = true;
                fileItem.isSquare = true;
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_height);
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_width);
                BTImageLoader.loadImage(HdFavAudioListActivity.this, fileItem, new SimpleITarget() {
                    @Override
                    public void loadResult(Object bitmap, int result) {
                        setHeaderImage(((Bitmap) bitmap), result);
                    }

                    public void setHeaderImage(final Bitmap bmp, int result) {
                        if (bmp != null) {
                            try {
                                // Rounding needs a new bitmap; if that throws OutOfMemoryException
                                // the unrounded bitmap is shown instead.
                                Bitmap roundedBitmap = BTBitmapUtils.getRoundCornerBitmap(bmp, ScreenUtils.dp2px(HdFavAudioListActivity.this, 5));
                                headerImg.setImageBitmap(roundedBitmap);
                            } catch (OutOfMemoryException e) {
                                headerImg.setImageBitmap(bmp);
                            }
                        } else {
                            headerImg.setImageResource(R.drawable.ic_hd_collection_default);
                        }
                    }
                });
                FileItem fileItemBg = new FileItem(0, 0, "cover");
                if (picture.contains("http")) {
                    fileItemBg.url = picture;
                } else {
                    fileItemBg.gsonData = picture;
                }
                fileItemBg.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height);
                fileItemBg.displayWidth = ScreenUtils.getScreenWidth(this);
                BTImageLoader.loadImage(HdFavAudioListActivity.this, fileItemBg, new SimpleITarget() {
                    @Override
                    public void loadResult(Object bitmap, int result) {
                        setHeaderBgImage(((Bitmap) bitmap), result);
                    }

                    public void setHeaderBgImage(final Bitmap bmp, int result) {
                        if (bmp == null) {
                            headerBgImg.setImageDrawable(new ColorDrawable(0xffebebeb));
                        } else {
                            try {
                                // The blurred bitmap is computed from the first cover that loads
                                // and reused on every later load of this page, so a second call to
                                // loadHeaderImages shows the earlier blur.
                                if (blurredBitmap == null) {
                                    blurredBitmap = BTBitmapUtils.boxBlurFilter(bmp, 15, 15);
                                }
                                headerBgImg.setImageBitmap(blurredBitmap);
                            } catch (OutOfMemoryException e) {
                                e.printStackTrace();
                                headerBgImg.setImageBitmap(bmp);
                            }
                        }
                    }
                });
            } else {
                headerImg.setImageResource(R.drawable.ic_hd_collection_default);
                headerBgImg.setImageDrawable(new ColorDrawable(0xffebebeb));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mDestroy is set before cleanup so inherited code that checks it can skip work on a
        // destroyed page.
        mDestroy = true;
        HdMusicController.getInstance().unRegisterObserver(musicStateObserver);
        // Removing message 102 stops the animation loop from posting itself again after the page
        // is gone.
        if (animHandler != null) {
            animHandler.removeMessages(102);
            animHandler.removeCallbacksAndMessages(null);
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        // Clearing the adapter reference makes the receivers' and callbacks' null checks skip
        // notifyDataSetChanged if they still fire.
        adapter = null;
        if (mItems != null) {
            mItems.clear();
        }
        if (requestId != 0) {
            BTEngine.singleton().getTreasuryMgr().cancelRequest(requestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 79 results carry an item id and a liked flag, and updateLikeState applies
        // them to the list.
        if (requestCode == 79 && data != null) {
            int itemId = data.getIntExtra("treasury_item_id", 0);
            boolean isliked = data.getBooleanExtra("treasury_item_liked", false);
            updateLikeState(itemId, isliked);
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_hd_album_title);
        // setLeftTool(1) returns the view placed on the left of the title bar; it is then
        // registered as the title bar's left text view.
        TextView titleView = (TextView) titleBar.setLeftTool(1);
        titleBar.setLeftTv(titleView);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to the top.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        lollipopImg = (ImageView) findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImg(lollipopImg);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);

        // Header and footer are added in initViews, before onCreate calls setAdapter, the order
        // older ListView versions require for addHeaderView.
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header, so it is subtracted to get the mItems index;
                // with one header, tapping list position 3 opens mItems index 2. A tap on the
                // header gives a negative index and is ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && adapter != null &&  position < adapter.getCount() &&  mItems.get(position) != null ) {
                    BaseItem item = ((BaseItem) adapter.getItem(position));
                    if(item.itemType == 1){
                        pushAudio(position);
                    }
                }
            }
        });
        // A long press on an audio row offers removal from favorites and logs the audio's track
        // info; returning true consumes the event so the row's click is not also fired.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && adapter != null && position < adapter.getCount() && mItems.get(position) != null) {
                    BaseItem item = ((BaseItem) adapter.getItem(position));
                    if(item.itemType == 1) {
                        TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                        showRemoveDialog(audioItem.audId);
                        AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio",
                                audioItem.logTrackInfo);
                    }
                }
                return true;
            }
        });
        addHeader();
        addFooter();
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        // setCompoundDrawables does not size the drawable itself, so its bounds are set to its
        // intrinsic minimum size here, and again whenever updateNameStyle creates a new one.
        playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(), playingDrawable.getMinimumHeight());
    }

    /**
     * Only the positive button sends a request, and its id is stored in removeRequestId; the row
     * is removed later, when the "/lib/item/unlike" receiver gets the reply.
     */
    private void showRemoveDialog(final int audioId) {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_delete_hd_audio_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_delete,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        removeRequestId = BTEngine.singleton().getTreasuryMgr().requestRemoveFavoriteAudio(0, audioId);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void back() {
       finish();
    }

    @Override
    public void onBackPressed() {
       back();
    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public void onBTMore() {

    }

    /**
     * The page name tags analytics events and is handed to the music bar in onCreate.
     */
    @Override
    public String getPageName() {
        return "Lib_Audio_Collection";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles replies to both kinds of favorites request; a reply with id 0 or another page's
        // id is ignored, and a match clears requestId and resets the state from 1 to 0 before
        // either branch runs.
        registerMessageReceiver("/lib/liked/audio/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                int count = bundle.getInt("count", 0);
                if (id == 0) return;
                if (id == requestId) {
                    requestId = 0;
                    setState(0, false, false, false);

                    // First-load branch: on success it builds rows from the manager's cache, loads
                    // the header art from the first favorite, then clears needLatest and issues
                    // the incremental request, so that reply comes back here and takes the else
                    // branch. On failure the empty view and an error are shown.
                    if(needLatest){
                        if (BaseActivity.isMessageOK(msg)) {

                            List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                            setItems(audios);

                            if (audios != null && !audios.isEmpty()) {
                                LibAudio firstAudio = audios.get(0);
                                if(firstAudio != null){
                                    albumId = firstAudio.getAlbumId() == null ? 0 : firstAudio.getAlbumId().intValue();
                                    picture = firstAudio.getPicture();
                                    loadHeaderImages();
                                }
                            }
                            needLatest = false;
                            requestId = BTEngine.singleton().getTreasuryMgr().requestFavAudios(null,
                                    BTEngine.singleton().getTreasuryMgr().getFavAudiosUpdateTime());
                        } else {
                            setEmptyVisible(true, true, null);
                            CommonUI.showError(HdFavAudioListActivity.this, getErrorInfo(msg));
                        }
                    }else {
                        // Incremental branch: if the reply's "count" exceeds the size of the
                        // returned list, the rows are rebuilt from the manager's cache; otherwise,
                        // when the reply has an update time, another request is made with the
                        // manager's stored time. For example, count 12 with 4 returned rebuilds
                        // the list; count 4 with 4 returned requests again.
                        if (BaseActivity.isMessageOK(msg)) { //1. update time 2. items
                            LibAudioListRes res = (LibAudioListRes) msg.obj;
                            int listSize = 0;
                            if (res.getList() != null) {
                                listSize = res.getList().size();
                            }
                            if (count > listSize) {
                                    List<LibAudio> audios = BTEngine.singleton().getTreasuryMgr().getFavAudios();
                                    setItems(audios);
                            } else {
                                if (res.getUpdateTime() != null) {
                                    requestId = BTEngine.singleton().getTreasuryMgr().requestFavAudios(null,
                                            BTEngine.singleton().getTreasuryMgr().getFavAudiosUpdateTime());
                                }
                            }
                        } else {
                            CommonUI.showError(HdFavAudioListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Accepts replies with id 0 or this page's removeRequestId. A success, or arg1 12002, for
        // type 1 removes the first audio row with the matching id; other failures leave the list
        // unchanged.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                if (id != 0 && id != removeRequestId)
                    return;
                int itemId = bundle.getInt("item_id");
                int type = bundle.getInt("type");
                if ((BaseActivity.isMessageOK(msg) || msg.arg1 == 12002) && type == 1 ) {
                    if(mItems != null ){
                        for(int i = 0; i < mItems.size(); i++){
                            BaseItem item = mItems.get(i);
                            if(item.itemType == 1 && item instanceof TreasuryAudioItem ){
                                TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                                if(audioItem.audId == itemId ){
                                    mItems.remove(i);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the liked result from another page: the matching audio row gets the new liked flag
     * and is removed from the list whether the flag is true or false. If no audio rows remain
     * afterwards, the empty view is shown.
     */
    private void updateLikeState(int itemId, boolean isLiked) {
        if (mItems != null) {
            boolean noAudioRows = true;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    if (audioItem.audId == itemId) {
                        audioItem.liked = isLiked;
                        mItems.remove(audioItem);
                        break;
                    }
                }
            }
            // The second loop runs after the removal so it sees the final list; an empty list
            // leaves noAudioRows true.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1) {
                    noAudioRows = false;
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (noAudioRows) {
                setEmptyVisible(true, false, null);
            }
        }
    }

    /**
     * Rebuilds every row from the given favorites, keeping the mItems instance, and marks the row
     * matching the controller's current item as playing only when the play status is 1. Each row
     * is tagged playMode 3, the mode pushAudio sends with and updateNameStyle compares against.
     * Null or empty input leaves the list empty, and the empty view is shown.
     */
    private void setItems(List<LibAudio> audios) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        mItems.clear();
        if (audios != null && !audios.isEmpty()) {
            for (int i = 0; i < audios.size(); i++) {
                LibAudio audio = audios.get(i);
                // A null album id is stored as 0, matching how onCreate and the list receiver
                // derive albumId.
                TreasuryAudioItem audioItem = new TreasuryAudioItem(audio, audio.getPicture(), audio.getAlbumId() == null ? 0 : audio.getAlbumId().intValue(), audio.getAlbumName(), 1);
                HdMusicController musicController = HdMusicController.getInstance();
                BBMusicItem mc = musicController.getCurMusicItem();
                if (mc != null && mc.musicId == audioItem.audId) {
                    int status = musicController.getCurPlayStatus();
                    if (status == 1) {
                        audioItem.isPlaying = true;
                    } else if (status == 3) {
                        audioItem.isPlaying = false;
                    } else {
                        audioItem.isPlaying = false;
                    }
                }
                audioItem.fromHd = true;
                audioItem.playMode = 3;
                mItems.add(audioItem);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, false, false);
        }
    }

    /**
     * Adapter over the activity's mItems; it holds no data of its own and relies on
     * notifyDataSetChanged after every change to mItems.
     */
    class FavAudioAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null, which getView turns into a null view and the
            // click handlers reject through their bounds checks.
            if (mItems == null) {
                return null;
            }
            if (position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null) {
                return 0;
            }
            return mItems.get(position).itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // A new view is built only when nothing can be recycled: type 1 rows get a
            // FavAudioItemView, any other type gets the "more" layout with a progress holder in
            // its tag.
            if (convertView == null) {
                if (item.itemType == 1) {
                    convertView = new FavAudioItemView(HdFavAudioListActivity.this);
                } else {
                    convertView = LayoutInflater.from(HdFavAudioListActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }

            if (item.itemType == 1) {
                // Both instanceof checks guard against a recycled view of the other kind; if
                // either fails the recycled view is returned unchanged.
                if(convertView instanceof FavAudioItemView && item instanceof TreasuryAudioItem){
                    FavAudioItemView view = (FavAudioItemView) convertView;
                    TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                    view.setAudioInfo(audioItem, true);
                    updateNameStyle(view.getNameTv(), audioItem);
                }
            }
            return convertView;
        }

        /**
         * A row counts as playing on the device when the controller's current item has the same id
         * and play mode and the status is 1 or 3. That row gets a freshly created playing
         * drawable, which replaces the playingDrawable field that animHandler sets levels on, and
         * colored text; every other row gets no drawable and dark gray text.
         */
        private void updateNameStyle(TextView nameTv, TreasuryAudioItem item) {
            if (nameTv != null) {
                boolean isHdPlaying = false;
                BBMusicItem mc = HdMusicController.getInstance().getCurMusicItem();
                if (mc != null && mc.musicId == item.audId && item.playMode == HdMusicController.getInstance().getCurPlayMode()) {
                    int status = HdMusicController.getInstance().getCurPlayStatus();
                    if (status == 1 || status == 3) {
                        isHdPlaying = true;
                    }
                }
                if (isHdPlaying) {
                    if (playingDrawable != null) {
                        playingDrawable = null;
                    }
                    playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red);
                    playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(), playingDrawable.getMinimumHeight());
                    nameTv.setCompoundDrawables(null, null, playingDrawable, null);
                    nameTv.setTextColor(Color.parseColor("#f0a715"));
                } else {

                    nameTv.setCompoundDrawables(null, null, null, null);
                    nameTv.setTextColor(Color.parseColor("#333333"));
                }
            }
        }
    }

    /**
     * Removing message 102 before posting keeps a single frame loop; true restarts the loop 50 ms
     * later, false only stops it.
     */
    private void updatePlayAnim(boolean flag) {
        if(flag){
            if (animHandler != null) {
                animHandler.removeMessages(102);
                animHandler.sendEmptyMessageDelayed(102, 50);
            }
        }else {
            if (animHandler != null) {
                animHandler.removeMessages(102);
            }
        }
    }

    /**
     * Builds the push list from the manager's full favorites list, not from mItems, so position
     * indexes that list; a position out of its range sends nothing. The chosen audio and the whole
     * list go to the device with mode 3, and the push is logged with the audio id.
     */
    private void pushAudio(int position) {
        List<BBMusicItem> bbMusicItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(BTEngine.singleton().getTreasuryMgr().getFavAudios(), null, null);
        if (bbMusicItems != null ) {
            if (position < bbMusicItems.size() && position >= 0) {
                BBMusicItem musicItem = bbMusicItems.get(position);
                if(musicItem != null){
                    final long musicId = musicItem.musicId;
                    HdMusicController.getInstance().sendBBMusic(0, musicId, bbMusicItems, 3, "");
                    HashMap<String, String> logTrackInfo = new HashMap<>();
                    logTrackInfo.put("audioId", String.valueOf(musicId));
                    AliAnalytics.logAiV3(getPageName(), "Audio_Push", null, logTrackInfo);
                }
            }
        }
    }

    /**
     * Every play, pause or stop callback refreshes the row flags and list; play starts the frame
     * loop and pause or stop halts it, while onAiStatus is ignored.
     */
    HdMusicController.OnStateChangeObserver musicStateObserver =
            new HdMusicController.OnStateChangeObserver() {

                @Override
                public void onAiStatus(boolean isPlaying) {

                }

                @Override
                public void onAiPlay(BBMusicItem mbItem) {
                    updatePlayState();
                    updatePlayAnim(true);
                }

                @Override
                public void onAiPause() {
                    updatePlayState();
                    updatePlayAnim(false);

                }

                @Override
                public void onAiStop() {
                    updatePlayState();
                    updatePlayAnim(false);
                }
            };

    /**
     * Restarts the frame loop on return to the page only when the controller reports status 1,
     * since the loop may have been stopped while the page was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        int status = HdMusicController.getInstance().getCurPlayStatus();
        updatePlayAnim(status == 1);
    }

    /**
     * Converts how far the header has scrolled into a title-bar alpha from 0 to 255. Once any row
     * past the header is first, it returns 255. Otherwise alpha is the header's hidden height over
     * its full height, times 255; for a 400px header with top -100, that is 0.25 × 255, giving 63.
     * A top of 20 or more adds a 10px offset to the numerator, and results above 255 are capped.
     */
    private int getTitleBarAlpha() {
        int scrollY = 0;
        if (mListView == null) {
            return scrollY;
        }
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        if (firstVisibleItem > 0) {
            return 255;
        }
        View item = mListView.getChildAt(0);
        if (item == null) {
            return scrollY;
        }
        float itemHeight = item.getHeight();
        if (itemHeight <= 0) {
            return scrollY;
        }
        float alpha = 0.0f;
        if (firstVisibleItem == 0) {
            if (item.getTop() < 20 ) {
                alpha = (float) (-item.getTop()) / itemHeight;
            }else {
                alpha = (float) (-item.getTop() + 10) / itemHeight;
            }
        }
        scrollY = (int) (alpha * 255);
        return scrollY > 255 ? 255 : scrollY;
    }

    /**
     * Above 127 the title is dark gray with the given alpha; at or below 127 it is white with the
     * inverse alpha, so white text fades as the bar appears. For example, 200 gives
     * argb(200,50,50,50) and 60 gives argb(195,255,255,255). The status-bar image follows the same
     * alpha, and from Marshmallow on the status font turns dark above 127.
     */
    private void updateTitleBarAlpha(int alphaInt) {
        if (titleBar != null) {
            titleBar.updateAlpha(alphaInt, true, false);
            if (alphaInt > 127) {
                titleBar.setTitleColor(Color.argb(alphaInt, 50, 50, 50));
            } else {
                titleBar.setTitleColor(Color.argb(255 - alphaInt, 255, 255, 255));
            }
        }
        if (lollipopImg != null && lollipopImg.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lollipopImg.setAlpha(alphaInt);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isDark = alphaInt > 127;
                if (isDark != darkStatusFont) {
                    BTStatusBarUtil.setStatusFontColor(this, isDark);
                    darkStatusFont = isDark;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Analytics logging runs before the alpha update, and both run on every scroll callback,
        // including the one the list sends after layout.
        handleScrollItems(view, firstVisibleItem, visibleItemCount);
        int alphaInt = getTitleBarAlpha();
        updateTitleBarAlpha(alphaInt);
    }

    /**
     * Logs rows as they come into view. The first call with visible items logs every visible
     * position once. Later calls infer direction and log only the newly exposed edge: the top row
     * when scrolling up, the bottom row when scrolling down. Positions are converted to mItems
     * indexes by subtracting the header count; logItemView ignores the header, the footer and
     * out-of-range indexes.
     */
    private void handleScrollItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;
            int count = getHeaderCount();
            int indexStart = firstVisibleItem;
            int indexEnd = indexStart + visibleItemCount;
            for (int i = indexStart; i < indexEnd; i++) {
                if (i < count) {
                    logHeaderView();
                } else {
                    logItemView(i - count);
                }
            }
        } else {
            View firstView = view.getChildAt(0);
            int top = (firstView == null) ? 0 : firstView.getTop();
            // When the first visible row is unchanged, direction comes from its top offset: a
            // larger top means content moved down, so the user is scrolling up; an equal top keeps
            // the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingUp = true;
                } else if (top < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int count = getHeaderCount();
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < count) {
                        logHeaderView();
                    } else {
                        logItemView(firstVisibleItem - count);
                    }
                }
            } else {
                // Logs the last visible row when the end position changed. With one header, first
                // 2 and 5 visible, the end is 7 and 7 − (1 + 1) = 5, which is list position 6
                // minus the header.
                if (firstVisibleItem + visibleItemCount != lastEndVisible) {
                    int firstItem = firstVisibleItem;
                    int endItem = firstItem + visibleItemCount;
                    endItem -= (count + 1);
                    logItemView(endItem);
                }
            }
            // lastTop is updated only after the first batch, since the first batch does no
            // direction check.
            lastTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastEndVisible = firstVisibleItem + visibleItemCount;

    }

    /**
     * Returns the list's header count, or 0 when the list view is not set yet.
     */
    private int getHeaderCount() {
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() > 0) {
                return mListView.getHeaderViewsCount();
            }
        }
        return 0;
    }

    /**
     * Only audio rows are logged, with their own track info; null rows and other item types are
     * skipped.
     */
    private void logItemView(int index) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item == null) return;
            switch (item.itemType) {
                case 1:
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    AliAnalytics.logParentingV3(getPageName(), "View", audioItem.logTrackInfo);
                    break;
            }
        }
    }

    // header views are not logged
    private void logHeaderView() {
    }

    // 1.adapter ui
    // 2.animHandler
    private void updatePlayState() {
        // Marks exactly the row whose id matches the controller's current item as playing, and
        // only when the status is 1; every other audio row is cleared. It then updates the frame
        // loop and redraws the list so updateNameStyle restyles the names.
        int status = HdMusicController.getInstance().getCurPlayStatus();
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if ( item != null && item.itemType == 1) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    BBMusicItem mc = HdMusicController.getInstance().getCurMusicItem();
                    if (mc != null) {
                        if (mc.musicId == audioItem.audId) {
                            if (status == 1) {
                                audioItem.isPlaying = true;
                            } else {
                                audioItem.isPlaying = false;
                            }
                        } else {
                            audioItem.isPlaying = false;
                        }
                    } else {
                        audioItem.isPlaying = false;
                    }
                }
            }
        }
        updatePlayAnim(status == 1);
        notifyAdapter();
    }
    /**
     * Null after onDestroy, so late callbacks do nothing here.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
