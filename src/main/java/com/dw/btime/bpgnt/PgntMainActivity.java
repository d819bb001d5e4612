/*
 * Drives the pregnancy home screen: a list whose header shows fetus length, weight, days left, a
 * tip and a round avatar for the selected date, followed by rows built from the cell list held by
 * PregnantMgr (reminders, articles, audio, recipes, one ad banner and mall picks). reloadData and
 * onDateSelected look up a cached FetusInfo and either render it at once or request it, and
 * onPregnantInfoMessage completes the pending request by matching fetusRequestId. buildItemList
 * turns the cells into row models in itemList, and the static access methods expose this
 * activity's private state and methods to code outside the class. Row images load lazily through
 * ImageLoader, tracked per row by loadState and loadTag, and are pushed into visible child views
 * when their callbacks arrive. Title bar date changes, swipes, the avatar preview overlay and
 * results returned through the hosting MainTabActivity all feed back into this shared state.
 */
package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.PregnantRemindItem;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.AddRecoder;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.RelationshipList;
import com.dw.btime.SendInvite;
import com.dw.btime.TimeLineLocalActivity;
import com.dw.btime.bpgnt.ParentMainBaseFragment.DivItem;
import com.dw.btime.bpgnt.view.PgntTitleBar;
import com.dw.btime.bpgnt.view.PgntTitleBar.onPregTitleBarListener;
import com.dw.btime.bpgnt.view.PregRemindItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.mall.MallGroupBuyItemDetailActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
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
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.util.bturl.OnBTUrlListener;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MainSection;
import unnamed.PgntAvatarLoadCallback;
import unnamed.PgntCareListReceiver;
import unnamed.PgntChangeModelDialogListener;
import unnamed.PgntEmptyClickListener;
import unnamed.PgntFetusInfoReceiver;
import unnamed.PgntGestureListener;
import unnamed.PgntItemImageLoadCallback;
import unnamed.PgntLargeViewListener;
import unnamed.PgntMainAdapter;
import unnamed.PrenatalCareItem;

/**
 * Runs either as a child of MainTabActivity, when getParent() returns one, or on its own. Most
 * launches go through the tab's startActivityForResult, so their results come back via
 * onTabActivityResult, while onActivityResult covers launches made by this activity itself. The
 * list touch, animation, scroll, tab result and title bar callbacks are all implemented here
 * rather than in separate listener objects.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class PgntMainActivity extends BTUrlBaseActivity implements OnTouchListener, AnimationListener,
        OnScrollListener,
        MainTabActivity.OnTabActivityResultListener,
        onPregTitleBarListener {
	private PgntTitleBar titleBar;
	private ListView listView;
	private PgntMainAdapter adapter;
	private View loadingView;
    private View emptyView;
	private ImageView avatarView;
	private View previewView;
	private LargeView largeImageView;
	private ProgressBar progressBar;
	private TextView dateText;
	private TextView fetusLengthText;
	private TextView fetusWeightText;
	private TextView preDateText;
	private TextView preDateLabel;
	private ImageView editButton;
	private TextView tipText;
	protected int mAvatarHeight, mAvatarWidth;
	// Row models in display order below the single header view, so list position p maps to index p
	// minus the header count. buildItemList replaces the list wholesale and refreshPrenatalItems
	// edits it in place. reloadData and onDestroy set it to null, which is why every reader checks
	// for null first.
	private List<Object> itemList;
	// Baby whose data is shown. It comes from saved state, the tab's current id or 0, is saved
	// under "bid", and also salts the MD5 used to name cached avatar and banner files.
	private long babyId;
	// Date picked in the title bar; reloadData resets it to now. getPregDate, isEarlyStage and the
	// header date line are all derived from it.
	private Date selectedDate;
	// Expected-date timestamp in milliseconds taken from BabyData.getEdcTime. It stays 0 when the
	// baby has none, and getRemainingText then returns an empty string.
	private long edcTime = 0;
	private boolean paused = false;
	private boolean destroyed = false;
	private boolean scrolling = false;
	private int thumbWidth, thumbHeight;
	// Used for avatar requests only; the row image paths look the loader up again from BTEngine on
	// each call.
	private ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
	// Cache path of the small avatar. Only non-large loadAvatar calls set it, and showPreview puts
	// it into the large view first while the bigger copy is fetched.
	private String avatarFilePath;
	private int avatarLoadState = 0;  //0表示没有处理，1表示正在加载，2表示已加载完成，3表示加载不成功
	// Callback object of the pending avatar request; it is kept while avatarLoadState is 1 and
	// cleared when onAvatarLoaded accepts a result.
	private Object avatarLoadTag = null;
	private Animation showAnimation, hideAnimation;
	// Id returned by refreshPregnantInfo for the outstanding fetus info request, with 0 meaning
	// none is pending. onPregnantInfoMessage only acts on a message carrying this id, so the
	// answer to a request that a later date change replaced is dropped.
	private int fetusRequestId = 0;
	// Item the music service reports as current, refreshed by syncMusicState. updateAudioPlaying
	// copies its playing flag onto the audio row with the same audId.
	private TreasuryAudioItem curAudioItem;
	private GestureDetector gestureDetector;
	private int screenWidth;
	private int mallImageWidth;
	private int mallImageHeight;
	// Relatives count seen at the last load. refreshBaby compares the baby's current count against
	// it to decide whether the list needs redrawing.
	private int relativesNum = 0;
	
	// Makes requestGoodsCount2 issue the mall goods count request at most once per activity
	// instance, however many times buildItemList meets a mall cell.
	private boolean goodsCountRequested;
	// Index in itemList of the ad banner row, or -1. buildItemList sets it and updateAdInScreen
	// reads it.
	private int adBannerPosition = -1;

    /** Rows mix Common.Item (type) and BaseItem (itemType) models. */
    public static int typeOf(Object item) {
        // Anything that is not a BaseItem is cast to Common.Item. Another class therefore throws
        // ClassCastException, and null throws NullPointerException on the field read, so every
        // caller checks for null before calling this.
        return item instanceof BaseItem ? ((BaseItem) item).itemType : ((Common.Item) item).type;
    }

    // Accessors used by the listener, adapter and item classes of the unnamed package.
    public static boolean accessLoadBTUrl(PgntMainActivity activity, BTUrl url, OnBTUrlListener listener) {
        return activity.loadBTUrl(url, listener);
    }

    public static ListView accessListView(PgntMainActivity activity) {
        return activity.listView;
    }

    public static List<Object> accessItemList(PgntMainActivity activity) {
        return activity.itemList;
    }

    public static PgntMainAdapter accessAdapter(PgntMainActivity activity) {
        return activity.adapter;
    }

    public static long accessBabyId(PgntMainActivity activity) {
        return activity.babyId;
    }

    // True while the list is flinging or being dragged. It is cleared when scrolling goes idle,
    // which is also when loadVisibleImages runs.
    public static boolean accessScrolling(PgntMainActivity activity) {
        return activity.scrolling;
    }

    public static int accessThumbWidth(PgntMainActivity activity) {
        return activity.thumbWidth;
    }

    public static int accessThumbHeight(PgntMainActivity activity) {
        return activity.thumbHeight;
    }

    public static int accessScreenWidth(PgntMainActivity activity) {
        return activity.screenWidth;
    }

    public static int accessMallImageWidth(PgntMainActivity activity) {
        return activity.mallImageWidth;
    }

    public static int accessMallImageHeight(PgntMainActivity activity) {
        return activity.mallImageHeight;
    }
	
    // Sets up the views and starts the first load. The order matters: the baby must exist, the
    // header must be added before any adapter is set, and reloadData comes last because it writes
    // into the header views.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // Saved state wins, so a recreated activity keeps its baby even if the tab has since
        // switched. Otherwise the tab's current id is used, and 0 when running without a tab.
        if (savedInstanceState != null) {
            babyId = savedInstanceState.getLong("bid", 0L);
        } else if (getMainTab() != null) {
            babyId = getMainTab().getCurBid();
        } else {
            babyId = 0;
        }
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		mallImageWidth = getResources().getDimensionPixelSize(R.dimen.img_width_mall);
		mallImageHeight = getResources().getDimensionPixelSize(R.dimen.img_height_mall);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // With no local record for the id there is nothing to show, so the activity closes before
        // any layout is inflated.
        if (baby == null) {
            finish();
            return;
        }
        if (baby.getRelativesNum() != null) {
            relativesNum = baby.getRelativesNum();
        }
        BTEngine.singleton().getConfig().setLastViewBaby(babyId);
        if (baby.getEdcTime() != null) {
            edcTime = baby.getEdcTime().getTime();
        }
        registerApkReceiver();
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.img_width_treasury);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.img_height_treasury);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.img_width_fetus_avatar);
        // Both avatar sizes read img_width_fetus_avatar, so the avatar is square; loadAvatar
        // passes mAvatarWidth for both sides.
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.img_width_fetus_avatar);
        setContentView(R.layout.pgnt_main);
        titleBar = (PgntTitleBar) findViewById(R.id.preg_title_bar);
        titleBar.setListener(this);
        loadingView = findViewById(R.id.ll_loading);
        emptyView = findViewById(R.id.ll_empty);
        // Taps on the empty or error view go to PgntEmptyClickListener, which receives this
        // activity.
        emptyView.setOnClickListener(new PgntEmptyClickListener(this));
        // The empty view starts hidden. buildItemList or onPregnantInfoMessage decide later
        // whether it shows and in which mode.
        setEmptyVisible(false, false);
        // Creates the detector before the list registers this activity as its touch listener, so
        // onTouch has a detector to forward to from the first event.
        initGestureDetector();
        listView = (ListView) findViewById(R.id.lv_fetus);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Click positions count header rows. The header itself maps to a negative index
                // and is ignored; with one header, position 3 maps to itemList index 2.
                ListView listView = (ListView) parent;
                int index = 0;
                if (listView != null) {
                    index = position - listView.getHeaderViewsCount();
                    if(index < 0)
                    	return;
                }
                handleItemClick(itemList.get(index));
            }
		});
        // The header goes in before reloadData sets an adapter, since older ListView versions
        // reject addHeaderView after setAdapter. It must also exist before showFetusInfo writes
        // into its TextViews.
        addHeaderView();
        // Editing is offered only when Utils.getBabyRight reports 1; refreshBaby repeats this
        // check on every resume.
        if (editButton != null) {
            int babyRight = Utils.getBabyRight(baby);
            if (babyRight == 1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
        reloadData();
    }

	// Guarded by goodsCountRequested, so repeated list builds do not resend the mall goods count
	// request.
	private void requestGoodsCount2() {
		if (!goodsCountRequested) {
			goodsCountRequested = true;
			BTEngine.singleton().getMallMgr().requestGoodsCount();
		}
	}

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", babyId);
    }

    // Only jumps the list to its first row, the header; no data is reloaded here despite the name.
    public void scrollToTopAndRefresh() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    public static void accessSetLoadingVisible(PgntMainActivity activity, boolean loadingVisible) {
        activity.setLoadingVisible(loadingVisible);
    }
    
    private void setLoadingVisible(boolean loadingVisible) {
        if (loadingView != null) {
            if (loadingVisible) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
    
    public static void accessReloadData(PgntMainActivity activity) { activity.reloadData(); }

    // Full rebuild for the current baby: resets selectedDate to today, rebuilds the title bar
    // dates and preview views, and drops the adapter so that buildItemList creates a fresh one.
    private void reloadData() {
        selectedDate = new Date();
        setupTitleBar();
        initPreviewViews();
        itemList = null;
        adapter = null;
        // Detaching the adapter first keeps stale rows from showing while fetus info may still be
        // requested.
        listView.setAdapter((ListAdapter) null);
        
        PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
        int pregDate = getPregDate();
        FetusInfo fof = pregMgr.getFetusInfo(babyId, pregDate);
        // A cached FetusInfo renders at once. Otherwise the loading view stays up until the
        // matching /pregnant/info/get message arrives and onPregnantInfoMessage renders it.
        if (fof == null) {
            setLoadingVisible(true);
            fetusRequestId = pregMgr.refreshPregnantInfo(babyId, pregDate);
        } else {
            showFetusInfo(fof);
            buildItemList(true);
            setLoadingVisible(false);
        }
        // Runs on every reload; checkChangeModelDialog itself limits the dialog to once per day.
        checkChangeModelDialog();
        
        // Care data is refreshed on every reload, and its reply arrives through the receiver
        // registered for /pregnant/baby/data/list/get.
        pregMgr.refreshCareData(babyId);
        BTEngine.singleton().getBabyMgr().updateVisitNum(babyId);
    }

    // Back is consumed only to close an open avatar preview. Any other key, and back without a
    // preview, returns false without passing the event up.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (previewView != null && previewView.getVisibility() == View.VISIBLE) {
                hidePreview();
                ret = true;
            }
        }
        return ret;
    }

    // Called on every reload, so the overlay click listener, the LargeView listener and both fade
    // animations are created again each time. Both animations report to this activity, but
    // onAnimationEnd only acts on the hide one.
    private void initPreviewViews() {
        previewView = findViewById(R.id.fl_preview);
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePreview();
            }
        });
        largeImageView = (LargeView) findViewById(R.id.lv_view);
        largeImageView.setListener(new PgntLargeViewListener(this));
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);
        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
    }

    // Only touches the view when its visibility actually differs: INVISIBLE or GONE become
    // VISIBLE, and VISIBLE becomes GONE.
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            if (visible) {
                if (progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void accessShowPreview(PgntMainActivity activity) {
        activity.showPreview();
    }
    
    // Shows the overlay with the small cached avatar right away when avatarFilePath is set. It
    // then asks loadAvatar for the large version, which either replaces the image at once from
    // cache or arrives later through onAvatarLoaded. The tab's bottom bar is hidden while the
    // overlay is up.
    private void showPreview() {
        if (previewView != null) {
            showLargeImage(avatarFilePath);
            previewView.setVisibility(View.VISIBLE);
            previewView.startAnimation(showAnimation);

            PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
            int preDate = getPregDate();
            FetusInfo fof = pregMgr.getFetusInfo(babyId, preDate);
            if (fof != null) {
                loadAvatar(fof.getAvatar(), true);
            }

            if (getMainTab() != null) {
                getMainTab().setBottomBarVisible(false, true);
            }
        }
    }
    
    // Empty paths are ignored, and the LargeView is always handed a one-element list.
    private void showLargeImage(String filePath) {
        if (!TextUtils.isEmpty(filePath) && largeImageView != null) {
            List<String> fileList = new ArrayList<String>();
            fileList.add(filePath);
            largeImageView.setLocalFiles(fileList);
            largeImageView.start();
        }
    }

    public static void accessHidePreview(PgntMainActivity activity) {
        activity.hidePreview();
    }
    
	// The view is set GONE before the fade starts. onAnimationEnd then stops the LargeView once
	// the hide animation finishes, and the tab's bottom bar comes back.
	private void hidePreview() {
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
            previewView.startAnimation(hideAnimation);
            
            if (getMainTab() != null) {
                getMainTab().setBottomBarVisible(true, false);
            }
        }
    }
    
    // Called with false on resume and with true after the baby was edited. A reload happens when
    // the tab's id is positive and differs from babyId, when it is forced, or while the empty view
    // shows, so an empty or error screen is retried on every resume.
    private void refreshBaby(boolean forBidChange) {
        long tmpBabyId = 0;
        if (getMainTab() != null) {
            tmpBabyId = getMainTab().getCurBid();
        }
        boolean babyChanged = false;
        // The condition groups as (tab id positive and different) or forced or empty view visible,
        // because && binds tighter than ||.
        if (tmpBabyId > 0 && babyId != tmpBabyId || forBidChange || isEmptyViewVisible()) {
            babyId = tmpBabyId;
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby == null) {
                finish();
                return;
            }
            BTEngine.singleton().getConfig().setLastViewBaby(babyId);
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime().getTime();
            }
            reloadData();
            if (baby.getRelativesNum() != null) {
                relativesNum = baby.getRelativesNum();
            }
            babyChanged = true;
        }
        // Without a baby switch, only a relatives count that differs from the stored relativesNum
        // redraws the list.
        if (!babyChanged) {
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (baby != null && baby.getRelativesNum() != null) {
                if (baby.getRelativesNum() != relativesNum) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (editButton != null) {
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            int babyRight = Utils.getBabyRight(baby);
            if (babyRight == 1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
        // A relationship code of 0 or below asks the tab to show its finish-relationship guide;
        // this runs on every refresh, not only after a switch.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(baby != null){
        	int relationship = Utils.getRelativeship(baby);
            if(relationship <= 0 && getMainTab() != null)
            	getMainTab().setFinishRelativeShipGuideVisible(true);
        }
    }

    private boolean isEmptyViewVisible() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    // Leaves at most the matching audio rows playing: a row whose audId equals the current item's
    // takes that item's isPlaying flag, and every other audio row is cleared. With no current item
    // curAudId stays 0, so only a row with audId 0 could match.
    private void updateAudioPlaying(boolean refreshList) {
        int curAudId = 0;
        boolean curIsPlaying = false;
        if (curAudioItem != null) {
            curAudId = curAudioItem.audId;
            curIsPlaying = curAudioItem.isPlaying;
        }
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null) {
                    if (typeOf(item) == 6) {
                        TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                        if (curAudId == audioItem.audId) {
                            audioItem.isPlaying = curIsPlaying;
                        } else {
                            audioItem.isPlaying = false;
                        }
                    }
                }
            }
            if (refreshList) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static void accessHandleItemClick(PgntMainActivity activity, Object item) {
        activity.handleItemClick(item);
    }
    
	// Dispatches a tapped row by typeOf to the screen for that row type and logs an analytics
	// event for most of them. Launches that need a result go through the tab, so without a tab
	// those launches are skipped, but the event is still logged.
	private void handleItemClick(Object item) {
		if (item != null) {
		    Intent intent;
			switch(typeOf(item)) {
            // Ad banner: a qbb6url that BTUrl can parse is handled in the app, and anything else
            // opens in the Help web view. The click is logged through addLogEvent2 with code 402
            // and the ad id, but only when a url exists.
            case 9:
			    AdBannerItem adItem = (AdBannerItem) item;
                if (!TextUtils.isEmpty(adItem.qbb6url)) {
                    BTUrl url = BTUrl.parser(adItem.qbb6url);
                    if (url != null) {
                        loadBTUrl(url, null);
                    } else {
                        intent = new Intent(this, Help.class);
                        intent.putExtra("webview_url", adItem.qbb6url);
                        startActivity(intent);
                    }
                    addLogEvent2(402, adItem.adId);
                    Flurry.logEvent("Pgnt Click AD");
                }
				break;
			// Article rows open TreasuryWebActivity with content type 0 under request code 76.
			// handleActivityResult then copies the returned liked flag and comment count back onto
			// the row.
			case 5:
			    intent = new Intent(this, TreasuryWebActivity.class);
	            intent.putExtra("treasury_content_type", 0);
	            intent.putExtra("treasury_item_id", ((TreasuryArticleItem)item).artId);
	            intent.putExtra("webview_url", ((TreasuryArticleItem)item).url);
	            intent.putExtra("treasury_item_liked", ((TreasuryArticleItem)item).liked);
	            intent.putExtra("treasury_item_des", ((TreasuryArticleItem)item).des);
	            intent.putExtra("treasury_item_secret", ((TreasuryArticleItem)item).secret);
	            intent.putExtra("treasury_item_title", ((TreasuryArticleItem)item).title);
	            intent.putExtra("treasury_item_picture", ((TreasuryArticleItem)item).picture);
	            intent.putExtra("treasury_item_comment_num", ((TreasuryArticleItem)item).commentNum);
	            if (getMainTab() != null) {
	                getMainTab().startActivityForResult(intent, 76);
	            }
	            Map<String, String> articleMap = new HashMap<String, String>();
	            articleMap.put("Type", "article");
	            Flurry.logEvent("Pgnt Click Article", articleMap);
				break;
			// Recipe rows use the same screen with content type 2 and the same request code 76.
			// For that reason handleActivityResult looks the returned id up among both articles
			// and recipes.
			case 7:
			    intent = new Intent(this, TreasuryWebActivity.class);
                intent.putExtra("treasury_content_type", 2);
                intent.putExtra("treasury_item_id", ((TreasuryRecipeItem)item).recId);
                intent.putExtra("webview_url", ((TreasuryRecipeItem)item).url);
                intent.putExtra("treasury_item_liked", ((TreasuryRecipeItem)item).liked);
                intent.putExtra("treasury_item_des", ((TreasuryRecipeItem)item).des);
                intent.putExtra("treasury_item_secret", ((TreasuryRecipeItem)item).secret);
                intent.putExtra("treasury_item_title", ((TreasuryRecipeItem)item).title);
                intent.putExtra("treasury_item_picture", ((TreasuryRecipeItem)item).picture);
                intent.putExtra("treasury_item_comment_num", ((TreasuryRecipeItem)item).commentNum);
                if (getMainTab() != null) {
                    getMainTab().startActivityForResult(intent, 76);
                }
                Map<String, String> recipeMap = new HashMap<String, String>();
                recipeMap.put("Type", "recipe");
                Flurry.logEvent("Pgnt Click Recipe", recipeMap);
				break;
			// PregnantMgr is given the tapped item and the audio list for the current pregnancy
			// day before the player starts. Request code 79 later returns the liked and paused
			// state for the played track.
			case 6:
			    PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
			    pregMgr.setTreasuryAudioItem((TreasuryAudioItem) item);
			    pregMgr.setCurrentAudios(babyId, getPregDate());
			    intent = new Intent(this, TreasuryAudioPlayActivity.class);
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
	            intent.putExtra("is_from_pgnt_main", true);
	            intent.putExtra("treasury_music_play", true);
	            if (getMainTab() != null) {
	                getMainTab().startActivityForResult(intent, 79);
	            }
	            Map<String, String> audioMap = new HashMap<String, String>();
	            audioMap.put("Type", "audio");
	            Flurry.logEvent("Pgnt Click Audio", audioMap);
				break;
			// Reminders open their url the same way ads do; the event is logged even when the url
			// is empty and nothing opens.
			case 2:
				PregRemindItem remindItem = (PregRemindItem) item;
				if (!TextUtils.isEmpty(remindItem.url)) {
                    BTUrl url = BTUrl.parser(remindItem.url);
                    if (url != null) {
                        loadBTUrl(url, null);
                    } else {
                        intent = new Intent(this, Help.class);
                        intent.putExtra("webview_url", remindItem.url);
                        startActivity(intent);
                    }
                }
				Map<String, String> remindMap = new HashMap<String, String>();
				remindMap.put("Type", "remind");
                Flurry.logEvent("Pgnt Click Remind", remindMap);
				break;
			case 0:
			    openBabyCreate(true);
			    break;
			// custom picks the detail screen: 1 the normal item page, 2 group buy and 0 mommy buy.
			// Any other value opens nothing, yet the click is still logged.
			case 10:
				MallRecommItem mall = (MallRecommItem) item;
				int custom = mall.custom;
				long num_iid = mall.num_iid;
				if (custom == 1
						|| custom == 2) {
					if (custom == 1) {
						intent = new Intent(this,
								MallItemDetailActivity.class);
						intent.putExtra("mall_numiid", num_iid);
						startActivity(intent);
					} else if (custom == 2) {
						intent = new Intent(this,
								MallGroupBuyItemDetailActivity.class);
						intent.putExtra("mall_numiid", num_iid);
						startActivity(intent);
					}
					
				} else if (custom == 0) {
					intent = new Intent(this,
							MallMommyBuyItemDetailActivity.class);
					intent.putExtra("mall_numiid", num_iid);
					startActivity(intent);
				}
				Map<String, String> maimaiMap = new HashMap<String, String>();
                maimaiMap.put("Type", "mall");
                Flurry.logEvent("Pgnt Click Mall", maimaiMap);
			    break;
			}
		}
	}
	
	// Returns the type 0 row only for the baby's creator while getPregDate is below 77; tapping
	// that row opens BabyCreateActivity. Otherwise it returns null, and buildItemList skips it.
	private Common.Item createBabyItem() {
	    Common.Item item = null;
        if (Utils.isBabyCreator(babyId)) {
            int remainDate = getPregDate();
            if (remainDate < 77) {
                item = new Common.Item(0);
            }
        }
        return item;
	}
	
    // Returns the first record in list order whose exam date, truncated to midnight, falls on or
    // after the selected date at midnight. Example: with the selected day the 10th and exams on
    // the 8th and the 12th, the 12th is returned. Null means no such record, no list, or a viewer
    // who is not the creator.
    private PrenatalCareData getTodayCareData() {
        PrenatalCareData ret = null;
        if (Utils.isBabyCreator(babyId)) {
            List<PrenatalCareData> careList = BTEngine.singleton().getPregnantMgr().getCareDataList(babyId);
            if (careList != null) {
                long selTime = DateUtils.getCustomTimeInMillis(selectedDate, 0, 0, 0, 0);
                for (int i = 0; i < careList.size(); i++) {
                    PrenatalCareData care = careList.get(i);
                    if (care != null && care.getExamDate() != null) {
                        long time = DateUtils.getCustomTimeInMillis(care.getExamDate(), 0, 0, 0, 0);
                        if (time >= selTime) {
                            ret = care;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }
        
    // Formats 280 minus calculatePregDate(edcTime, doctorDate) as weeks and days. A value of 250
    // leaves 30, which is 4 weeks and 2 days using str_preg_top_day_count_desp; 266 leaves 14, the
    // week-only string for 2; 275 leaves 5, the day-only string. A remainder of 0 or less, a null
    // date or edcTime 0 yields "", which callers read as no prompt.
    private String getRemainingText(Date doctorDate) {
        String ret = "";
        if (doctorDate != null && edcTime > 0) {
            int remain = 280 - BTDateUtils.calculatePregDate(edcTime, doctorDate);
            if (remain > 0) {
                int weeks = remain / 7;
                int days = remain % 7;
                if (weeks <= 0) {
                    ret = getResources().getString(R.string.str_preg_top_day_count_desp_day, days);
                } else {
                    if (days > 0) {
                        ret = getResources().getString(R.string.str_preg_top_day_count_desp, weeks, days);
                    } else {
                        ret = getResources().getString(R.string.str_preg_top_week_count_desp, weeks);
                    }
                }
            }
        }
        return ret;
    }
    
	// Builds a fresh row list: an optional baby-create row, a type 1 row, then for each cell from
	// PregnantMgr a divider and MainSection heading (when the cell has entries) followed by its
	// rows, and a closing divider after the last cell. Article, audio, recipe and mall rows
	// already in the old itemList are reused by id, updated and removed from it, so they keep
	// their image load state. cancelItemImages then cancels only the loads of rows that were not
	// reused, just before itemList is replaced.
	private void buildItemList(boolean fetusInfoChanged) {
        PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
        ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
        int pregDate = getPregDate();
        List<MCellItem> cellList = pregMgr.getMCellList(babyId, pregDate);
        List<Object> items = new ArrayList<Object>();
        Common.Item babyItem = createBabyItem();
        if (babyItem != null) {
            items.add(babyItem);
        }
        // Added unconditionally, so the new list always holds at least this row.
        items.add(new Common.Item(1));
        if (cellList != null) {
            for (int i = 0; i < cellList.size(); i++) {
                MCellItem cell = cellList.get(i);
                if (cell != null && cell.getType() != null) {
                    int type = cell.getType();
                    // Reminder cell: when today's care data yields a remaining-days text, a
                    // PrenatalCareItem of type 8 follows the reminders and the last reminder's
                    // need flag is cleared; otherwise the last reminder keeps need true. A cell
                    // with no reminders adds neither a heading nor any rows.
                    if (type == 10000) {
                        List<PregnantRemindItem> reminds = astMgr.getReminds(cell);
                        if (reminds != null) {
                            boolean needPromp = false;
                            String promp = "";
                            // Care data is looked up once per reminder cell, before the rows are
                            // added, so the last reminder's flag and the prompt row agree.
                            PrenatalCareData todayData = getTodayCareData();
                            if (todayData != null) {
                                promp = getRemainingText(todayData.getExamDate());
                                if (!TextUtils.isEmpty(promp)) {
                                    needPromp = true;
                                }
                            }
                            if (reminds.size() > 0) {
                                String name;
                                if (!TextUtils.isEmpty(cell.getName())) {
                                    name = cell.getName();
                                } else {
                                    name = getResources().getString(R.string.str_preg_list_main_section_remind);
                                }
                                items.add(new DivItem(4, true));
                                items.add(new MainSection(this, 3, name, true, false, null, type));
                            }
                            for (int j = 0; j < reminds.size(); j++) {
                                PregnantRemindItem remind = reminds.get(j);
                                if (remind != null) {
                                    PregRemindItem remindItem = new PregRemindItem(2, remind);
                                    if (j == reminds.size() - 1) {
                                        remindItem.need = !needPromp;
                                    } else {
                                        remindItem.need = false;
                                    }
                                    items.add(remindItem);
                                }
                            }
                            if (needPromp) {
                                items.add(new PrenatalCareItem(this, 8, todayData, promp));
                            }
                        }
                    } else if (type == 10002) {
                        List<LibArticle> articles = astMgr.getArticles(cell);
                        if (articles != null) {
                            if (articles.size() > 0) {
                                String name;
                                if (!TextUtils.isEmpty(cell.getName())) {
                                    name = cell.getName();
                                } else {
                                    name = getResources().getString(R.string.str_preg_list_main_section_article);
                                }
                                items.add(new DivItem(4, true));
                                items.add(new MainSection(this, 3, name, false, articles.size() > 0, 
                                        cell.getData(), type));
                            }
                            for (int j = 0; j < articles.size(); j++) {
                                LibArticle article = articles.get(j);
                                if (article != null) {
                                    TreasuryArticleItem item = null;
                                    // Linear search of the old list for an article with the same
                                    // id, where a null id searches for -1. A match is updated from
                                    // the new data and removed from the old list, so it is neither
                                    // matched twice nor cancelled below.
                                    if (itemList != null) {
                                        int artId = -1;
                                        if (article.getId() != null) {
                                            artId = article.getId();
                                        }
                                        for (int k = 0; k < itemList.size(); k++) {
                                            if (itemList.get(k) != null && typeOf(itemList.get(k)) == 5) {
                                                item = (TreasuryArticleItem)itemList.get(k);
                                                if (item.artId == artId) {
                                                    item.update(article);
                                                    itemList.remove(k);
                                                    break;
                                                } else {
                                                    item = null;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryArticleItem(article, 5);
                                    }
                                    // first and last mark the edge rows of this section: with
                                    // three articles, j = 0 is first and j = 2 is last.
                                    item.first = (j == 0);
                                    item.last = (j == articles.size() - 1);
                                    items.add(item);
                                }
                            }
                        }
                    } else if (type == 10003) {
                        List<LibAudio> audios = astMgr.getAudios(cell);
                        if (audios != null) {
                            if (audios.size() > 0) {
                                String name;
                                if (!TextUtils.isEmpty(cell.getName())) {
                                    name = cell.getName();
                                } else {
                                    name = getResources().getString(R.string.str_preg_list_main_section_audio);
                                }
                                items.add(new DivItem(4, true));
                                items.add(new MainSection(this, 3, name, true, audios.size() > 0,
                                        cell.getData(), type));
                            }
                            for (int j = 0; j < audios.size(); j++) {
                                LibAudio audio = audios.get(j);
                                if (audio != null) {
                                    // Audio with no album id is treated as album 0, both when a
                                    // row is created and when a reused row is updated.
                                    int albumId = 0;
                                    if (audio.getAlbumId() != null) {
                                        albumId = audio.getAlbumId();
                                    }
                                    TreasuryAudioItem item = null;
                                    if (itemList != null) {
                                        int audId = -1;
                                        if (audio.getId() != null) {
                                            audId = audio.getId();
                                        }
                                        for (int k = 0; k < itemList.size(); k++) {
                                            if (itemList.get(k) != null && typeOf(itemList.get(k)) == 6) {
                                                item = (TreasuryAudioItem)itemList.get(k);
                                                if (item.audId == audId) {
                                                    item.update(audio, audio.getPicture(), audio.getAlbumName(), albumId);
                                                    itemList.remove(k);
                                                    break;
                                                } else {
                                                    item = null;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryAudioItem(audio, audio.getPicture(),
                                                albumId, audio.getAlbumName(), 6);
                                    }
                                    item.first = (j == 0);
                                    item.last = (j == audios.size() - 1);
                                    // Restores the playing flag from the item PregnantMgr last
                                    // stored, so a track started earlier still shows as playing
                                    // after a rebuild.
                                    syncAudioItemState(item);
                                    items.add(item);
                                }
                            }
                        }
                    } else if (type == 10004) {
                        List<LibRecipe> recipes = astMgr.getRecipes(cell);
                        if (recipes != null) {
                            if (recipes.size() > 0) {
                                String name;
                                if (!TextUtils.isEmpty(cell.getName())) {
                                    name = cell.getName();
                                } else {
                                    name = getResources().getString(R.string.str_preg_list_main_section_recipe);
                                }
                                items.add(new DivItem(4, true));
                                items.add(new MainSection(this, 3, name, false, recipes.size() > 0,
                                        cell.getData(), type));
                            }
                            for (int j = 0; j < recipes.size(); j++) {
                                LibRecipe recipe = recipes.get(j);
                                if (recipe != null) {
                                    TreasuryRecipeItem item = null;
                                    if (itemList != null) {
                                        int recId = -1;
                                        if (recipe.getId() != null) {
                                            recId = recipe.getId();
                                        }
                                        for (int k = 0; k < itemList.size(); k++) {
                                            if (itemList.get(k) != null && typeOf(itemList.get(k)) == 7) {
                                                item = (TreasuryRecipeItem)itemList.get(k);
                                                if (item.recId == recId) {
                                                    item.update(recipe);
                                                    itemList.remove(k);
                                                    break;
                                                } else {
                                                    item = null;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new TreasuryRecipeItem(recipe, 7);
                                    }
                                    item.first = (j == 0);
                                    item.last = (j == recipes.size() - 1);
                                    items.add(item);
                                }
                            }
                        }
                    } else if (type == 10011) {
						// Only the first banner of an ad cell becomes a row, placed after a
						// divider, and its index is saved for updateAdInScreen. fetusInfoChanged
						// is handed to the banner item; it is true from reloadData and
						// onDateSelected and false from onPregnantInfoMessage.
						adBannerPosition = -1;
                        List<AdBanner> ads = astMgr.getAdList(cell);
                        if (ads != null && !ads.isEmpty()) {
                        	AdBanner adBanner = ads.get(0);
                            if (adBanner != null) {
                                items.add(new DivItem(4, false));
                                AdBannerItem bannerItem = new AdBannerItem(9, adBanner, fetusInfoChanged);
                                items.add(bannerItem);
								adBannerPosition = items.size() - 1;
                            }
                        }
                    } else if (type == 10009) {
                    	// Reaching a mall cell triggers the one-time goods count request even if
                    	// the cell turns out to have no entries.
                    	requestGoodsCount2();
                        List<MallItemRecommend> ads = astMgr.getPreMaimais(cell);
                        if (ads != null) {
                            if (ads.size() > 0) {
                                String name;
                                if (!TextUtils.isEmpty(cell.getName())) {
                                    name = cell.getName();
                                } else {
                                    name = getResources().getString(R.string.str_preg_list_main_section_recommmall);
                                }
                                items.add(new DivItem(4, true));
                                items.add(new MainSection(this, 3, name, true, ads.size() > 0,
                                        cell.getData(), type));
                            }
                            for (int j = 0; j < ads.size(); j++) {
                                MallItemRecommend ad = ads.get(j);
                                if (ad != null) {
                                    MallRecommItem item = null;
                                    if (itemList != null) {
                                        long num_iid = -1;
                                        if (ad.getNumIId() != null) {
                                            num_iid = ad.getNumIId();
                                        }
                                        for (int k = 0; k < itemList.size(); k++) {
                                            if (itemList.get(k) != null && typeOf(itemList.get(k)) == 10) {
                                                item = (MallRecommItem)itemList.get(k);
                                                // Mall rows match on num_iid, a long, with a null id
                                                // searching for -1. Unlike the other sections, mall
                                                // rows get no first or last flags.
                                                if (item.num_iid == num_iid) {
                                                    item.update(ad);
                                                    itemList.remove(k);
                                                    break;
                                                } else {
                                                    item = null;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new MallRecommItem(ad, 10);
                                    }
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
                // The closing divider follows the last cell even when that cell was null or of a
                // type not handled above.
                if (i == cellList.size() - 1) {
                    items.add(new DivItem(4, false));
                }
            }
        }
        // Must run before itemList is swapped, because it walks the old list; rows moved into the
        // new list were already removed from it and keep their loads.
        cancelItemImages();
        itemList = items;
        // The first build after reloadData creates the adapter; later builds, such as after a date
        // change, reuse it and only notify.
        if (adapter == null) {
            adapter = new PgntMainAdapter(this, null);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (itemList != null && itemList.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }
    
	// Only ever sets isPlaying to true, and only when both the album id and the audio id match the
	// item stored in PregnantMgr and that item is playing.
	private void syncAudioItemState(TreasuryAudioItem item) {
	    PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
	    TreasuryAudioItem curItem = pregMgr.getTreasuryAudioItem();
	    if (item != null && curItem != null) {
	        if (item.albumId == curItem.albumId && item.audId == curItem.audId) {
	            if (curItem.isPlaying) {
	                item.isPlaying = true;
	            }
	        }
	    }
	}
	
	// The date list is computed from edcTime and the raw getDaysToEdc value, while today's
	// selected index uses the clamped value, which never drops below 0.
	private void setupTitleBar() {
        List<Long> dateList = BTDateUtils.calculatePregDates(edcTime, getDaysToEdc());
        long curTime = new Date().getTime();
        titleBar.setData(dateList, BTDateUtils.calculatePregIndex(edcTime, new Date(curTime), getDaysToEdcClamped()));
	}
	
	// Inflates the header and tags it with 1000. isHeaderTouched relies on that tag to tell header
	// touches from row touches, so the two must change together.
	private void addHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pgnt_main_header, null);
        view.setTag(1000);
        ImageView pgntFetusBorad = (ImageView) view.findViewById(R.id.img_fetus_background);

        // Devices matched by Utils.needAdjustToFfc40 on Build.MODEL get the theme background and a
        // different frame drawable.
        if(Utils.needAdjustToFfc40(android.os.Build.MODEL)){
        	view.setBackgroundColor(getResources().getColor(R.color.theme_background));
        	pgntFetusBorad.setImageResource(R.drawable.ffc_pgnt_pgnt_frame_layout);
        }
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview();
            }
        });
        dateText = (TextView) view.findViewById(R.id.tv_date_text);
        fetusLengthText = (TextView) view.findViewById(R.id.tv_fetus_length);
        fetusWeightText = (TextView) view.findViewById(R.id.tv_weight);
        preDateText = (TextView) view.findViewById(R.id.tv_pre_date_text);
        preDateLabel = (TextView) view.findViewById(R.id.tv_pre_date_desp);
        editButton = (ImageView) view.findViewById(R.id.iv_edit);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBabyEdit();
            }
        });
        listView.addHeaderView(view);
    }

    public static void accessOpenBabyEdit(PgntMainActivity activity) {
        activity.openBabyEdit();
    }

    // Opens the baby editor under request code 129. On return, handleActivityResult either goes
    // back to the baby screen when the baby is gone or forces refreshBaby(true).
    private void openBabyEdit() {
	    Intent intent = new Intent(this, PgntBabyCreate.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("bid", babyId);
	    if (getMainTab() != null) {
            getMainTab().startActivityForResult(intent, 129);
        }
    }

    // Uses the same day count as getPregDateText: calculatePregIndex for the selected date, plus
    // 1, minus the clamped days to EDC. With clamped days 0, an index of 55 gives 56, which is not
    // early, and an index of 54 gives 55, which is.
    private boolean isEarlyStage() {
    	int d = BTDateUtils.calculatePregIndex(edcTime, selectedDate, getDaysToEdcClamped());
    	d += 1 - getDaysToEdcClamped();
    	if (d < 56) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    // Fills the header from one FetusInfo and starts the small avatar load; each missing value
    // blanks its own TextView. The date line is refreshed even when fof is null.
    private void showFetusInfo(FetusInfo fof) {
        if (fof != null) {
            if (fof.getCrLength() != null) {
        		int v = fof.getCrLength();
        		if (isEarlyStage()) {
            		// In the early stage the raw value is divided by 1000 and printed with up to
            		// two decimals. 12340 becomes 12.34, so scaled = 1234 and dm = 34, printed as
            		// "12.34". 12300 gives dm = 30 and prints "12.3". 12000 gives dm = 0 and
            		// prints "12".
            		float l = (float)v / 1000;
            		if (l >= 0) {
            			String text;
            			int scaled = (int)(l * 10 * 10);
            			int dm = scaled % 100;
            			if (dm == 0) {
            				text = String.valueOf((int) l);
            			} else if (dm % 10 == 0) {
            				text = String.format("%.1f", l);
            			} else {
            				text = String.format("%.2f", l);
            			}
                        String lengthLabel = getResources().getString(R.string.fetus_length_early,
                                text);
                        fetusLengthText.setText(lengthLabel);
            		} else {
            			fetusLengthText.setText("");
            		}
            	} else {
            		// Later stages divide by 10000 and keep one decimal. 345600 gives 34.56,
            		// scaled 345, dm 5, printed as "34.6" by %.1f; 340000 gives dm 0 and prints
            		// "34".
            		float l = (float)v / 10000;
            		if (l >= 0) {
            			String text;
            			int scaled = (int)(l * 10);
            			int dm = scaled % 10;
            			if (dm == 0) {
            				text = String.valueOf((int) l);
            			} else {
            				text = String.format("%.1f", l);
            			}
                        String lengthLabel = getResources().getString(R.string.fetus_length_late,
                                text);
                        fetusLengthText.setText(lengthLabel);
            		} else {
            			fetusLengthText.setText("");
            		}
            	}
            } else {
                fetusLengthText.setText("");
            }
            if (fof.getWeight() != null) {
        		// Weight is divided by 1000 and keeps one decimal: 1530 gives 1.53, scaled 15, dm
        		// 5, printed as "1.5"; 2000 prints "2".
        		float l = (float)fof.getWeight().intValue() / 1000;
        		if (l >= 0) {
        			String text;
        			int scaled = (int)(l * 10);
        			int dm = scaled % 10;
        			if (dm == 0) {
        				text = String.valueOf((int) l);
        			} else {
        				text = String.format("%.1f", l);
        			}
                    String weightLabel = getResources().getString(R.string.fetus_weight_late,
                            text);
                    fetusWeightText.setText(weightLabel);
        		} else {
        			fetusWeightText.setText("");
        		}
            } else {
                fetusWeightText.setText("");
            }
            // Negative values show the passed label with the absolute count, so -3 prints 3.
            // Values from 0 to 279 show the count with the normal label, and 280 or more hide the
            // count and show str_has_borned_desp.
            if (fof.getPreDate() != null) {
                int preDate = fof.getPreDate();
                if (preDate < 0) {
                    preDateLabel.setText(R.string.str_fetus_pre_passed_desp);
                    preDateText.setVisibility(View.VISIBLE);
                    preDateText.setText(getResources().getString(R.string.str_fetus_pre_date_text_desp, -preDate));
                } else if (preDate < 280) {
                    preDateText.setText(getResources().getString(R.string.str_fetus_pre_date_text_desp, preDate));
                    preDateText.setVisibility(View.VISIBLE);
                    preDateLabel.setText(R.string.str_fetus_pre_date_desp);
                } else {
                    preDateText.setVisibility(View.GONE);
                    preDateLabel.setText(R.string.str_has_borned_desp);
                }
            } else {
                // A null preDate only clears the text; the label and visibility keep whatever the
                // previous FetusInfo set.
                preDateText.setText("");
            }
            if (!TextUtils.isEmpty(fof.getTip())) {
                tipText.setText(fof.getTip());
            } else {
                tipText.setText("");
            }
            loadAvatar(fof.getAvatar(), false);
        }
        updateDateText();
    }

    // Resolves the avatar string to a url and cache path. Strings containing "http" are used as
    // the url and cached under the MD5 of url plus babyId, or babyId.jpg if hashing fails.
    // Anything else is parsed as FileData JSON, and ImageUrlUtil.getFillImageUrl supplies the url
    // and path, 640 square for large and mAvatarWidth square otherwise. An existing file is shown
    // at once; otherwise an async request starts and onAvatarLoaded completes it.
    private void loadAvatar(String avatar, boolean large) {
        if (!TextUtils.isEmpty(avatar)) {
            String filePath = null, avatarUrl = null;
            long imageDate = 0;
            File pregCachePath = new File(Config.getPregnentCachePath());
            if (!pregCachePath.exists()) {
                pregCachePath.mkdirs();
            }
            // The check is a substring match, so any string containing "http" anywhere takes the
            // url branch rather than JSON parsing.
            if (avatar.contains("http")) {
                String MD5Str = null;
                try {
                    MD5Digest MD5 = new MD5Digest();
                    MD5Str = MD5.md5crypt(avatar + babyId);

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(MD5Str)) {
                    filePath = Config.getPregnentCachePath() + File.separator + babyId + ".jpg";
                    avatarUrl = avatar;
                } else {
                    filePath = Config.getPregnentCachePath() + File.separator + MD5Str + ".jpg";
                    avatarUrl = avatar;
                }
            } else {
                Gson gson = GsonUtil.createGson();
                FileData avatarData = null;
                try {
                    // A parse failure or any other exception is swallowed and leaves filePath
                    // null, so nothing is loaded and the current avatar stays. A null parse result
                    // returns right away.
                    avatarData = gson.fromJson(avatar, FileData.class);
                    if (avatarData == null) {
                        return;
                    }
                    if (avatarData.getFid() != null) {
                        imageDate = avatarData.getFid();
                    }
                    String[] avatarStr = null;
                    if (large) {
                        avatarStr = ImageUrlUtil.getFillImageUrl(avatarData, 640, 640);
                    } else {
                        avatarStr = ImageUrlUtil.getFillImageUrl(avatarData, mAvatarWidth, mAvatarWidth);
                    }
                    if (avatarStr != null) {
                        avatarUrl = avatarStr[0];
                        filePath = avatarStr[1];
                        boolean isLarge = false;
                        if ("larger".equals(avatarStr[2])) {
                            isLarge = true;
                        }
                        if (isLarge) {
                            int fileSize = 0;
                            String size = "";
                            size = avatarStr[4];
                            fileSize = Integer.parseInt(avatarStr[5]);
                        }
                    }
                } catch (Exception e) {

                }

            }
            // Only the small load records avatarFilePath, so the preview can show it before the
            // large copy arrives.
            if (!TextUtils.isEmpty(filePath)) {
                if (!large) {
                    avatarFilePath = filePath;
                }
                File file = new File(filePath);
                boolean exists = false;
                if (file != null && file.exists()) {
                    exists = true;
                }
                if (exists) {
                    setProgressVisible(false);
                    if (large) {
                        showLargeImage(filePath);
                    } else {
                        try {
                            // A cached small file is decoded synchronously to the avatar size. A
                            // null decode falls back to fetal_default, while an
                            // OutOfMemoryException leaves the previous image in place.
                            Bitmap b = BTBitmapUtils.loadFitOutBitmap(filePath, mAvatarWidth, mAvatarWidth, true);
                            if (b != null) {
                                avatarView.setImageBitmap(b);
                            } else {
                                avatarView.setImageResource(R.drawable.fetal_default);
                            }
                        } catch (OutOfMemoryException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Progress is shown only for the large preview; the small avatar keeps its
                    // current image while it loads.
                    if (large) {
                        setProgressVisible(true);
                    }
                    PgntAvatarLoadCallback imgCb = new PgntAvatarLoadCallback(this, large, filePath);
                    imageLoader.getBitmapFitOut(filePath, avatarUrl, mAvatarWidth, mAvatarWidth, imageDate, imgCb, imgCb);
                    // State 1 marks the request as pending, which is the only state onAvatarLoaded
                    // accepts.
                    avatarLoadState = 1;
                    avatarLoadTag = imgCb;
                }
            }
        }
    }

    public static void accessOnAvatarLoaded(PgntMainActivity activity, int loadState, Bitmap bitmap, String fileName,
            boolean large) {
        activity.onAvatarLoaded(loadState, bitmap, fileName, large);
    }
    
    // Ignored unless a request is pending, so when a small and a large request overlap, only the
    // first to answer is handled, because it moves the state off 1. Large results are shown from
    // the returned file name. Small results are rounded by getCircleCornerBitmap with radius 0
    // before display. The state becomes 2 on success and 3 on failure.
    private void onAvatarLoaded(int loadState, Bitmap bitmap, String fileName, boolean large) {
        if (avatarLoadState == 1) {
            avatarLoadTag = null;
            if (large) {
                if (!TextUtils.isEmpty(fileName)) {
                    showLargeImage(fileName);
                    avatarLoadState = 2;
                } else {
                    avatarLoadState = 3;
                }
                setProgressVisible(false);
            } else {
                if (bitmap != null) {
                    try {
                        Bitmap b = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                        if (b != null) {
                            avatarView.setImageBitmap(b);
                        } else {
                            avatarView.setImageResource(R.drawable.fetal_default);
                        }
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                    avatarLoadState = 2;
                } else {
                    avatarLoadState = 3;
                }
            }
        }
    }
    
    private void setEmptyVisible(boolean visible, boolean neterror) {
        Utils.setEmptyViewVisible(emptyView, this, visible, neterror);
    }

    // Pregnancy day for selectedDate, used for all cache lookups and requests tied to the shown
    // date.
    private int getPregDate() {
        return BTDateUtils.calculatePregDate(edcTime, selectedDate);
    }

    // Pregnancy day for today; checkChangeModelDialog uses it regardless of the date picked.
    private int getCurrentPregDate() {
        return BTDateUtils.calculatePregDate(edcTime, new Date());
    }

    private void updateDateText() {
        String pregStr = getPregDateText(edcTime, selectedDate);
        dateText.setText(pregStr);
    }
    
    // Title bar callback when the user picks another date. The comparison is by reference, so a
    // new Date object for the same day still reloads. Unlike reloadData, no loading view is shown
    // while a missing FetusInfo is requested, and the header keeps the previous values until
    // onPregnantInfoMessage.
    @Override
    public void onDateSelected(int type, Date date) {
        if (selectedDate != date) {
            selectedDate = date;
            updateDateText();
            
            PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
            int pregDate = getPregDate();
            FetusInfo fof = pregMgr.getFetusInfo(babyId, pregDate);
            if (fof == null) {
                // The new id overwrites fetusRequestId, so the answer to an earlier date's request
                // no longer matches and is ignored.
                fetusRequestId = pregMgr.refreshPregnantInfo(babyId, pregDate);
            } else {
                showFetusInfo(fof);
                buildItemList(true);
                setLoadingVisible(false);
            }
        }
    }

    @Override
    public void onPregLeftClick() {
        if (getMainTab() != null) {
            getMainTab().backToBaby();
        }
    }

    // Returns the parent cast to MainTabActivity, or null when the activity has no parent. A
    // parent of another type would throw ClassCastException.
    private MainTabActivity getMainTab() {
        MainTabActivity tab = null;
        if (getParent() != null) {
            tab = (MainTabActivity) getParent();
        }
        return tab;
    }
    
    @Override
    public void onPregRightClick() {
        if (getMainTab() != null) {
            getMainTab().showActionView(true);
        }
    }

    public static void accessOpenPrenatalCareAdd(PgntMainActivity activity, long id, long remindId, int pgntType) {
        activity.openPrenatalCareAdd(id, remindId, pgntType);
    }

    // A remindId of 0 marks the record as custom. Request code 130 brings the result back to
    // refreshPrenatalItems(false).
    private void openPrenatalCareAdd(long id, long remindId, int pgntType) {
        boolean customType = false;
        if (remindId == 0) {
            customType = true;
        }
        Intent i = new Intent(this, PgntPrenatalCareAdd.class);
        i.putExtra("bid", babyId);
        i.putExtra("from_edit", true);
        i.putExtra("pgnt_care_id", id);
        i.putExtra("pgnt_data_local", pgntType);
        i.putExtra("pgnt_is_custom", customType);
        if (getMainTab() != null) {
            getMainTab().startActivityForResult(i, 130);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "record");
        Flurry.logEvent("Pgnt Click Remind", map);
    }

    public static Bitmap accessLoadItemImage(PgntMainActivity activity, Object item, int type) {
        return activity.loadItemImage(item, type);
    }
    
    // Works out the cache file and request size per row type, then asks ImageLoader. A bitmap
    // returned at once sets loadState 2, a pending request sets 1, and no usable path sets 3. The
    // callback carries the row id and type back to onItemImageLoaded, which finds the row again by
    // them.
    private Bitmap loadItemImage(Object item, int type) {
        if (item != null) {
            int width = 0, height = 0;
            long itemId = -1;
            String filePath = null, imageUrl = null, cachePath = null;
            long imageDate = 0;
            TreasuryArticleItem articleItem = null;
            TreasuryAudioItem audioItem = null;
            TreasuryRecipeItem recipeItem = null;
            AdBannerItem adItem = null;
            MallRecommItem malItem = null;
            // Articles and audio use the treasury cache, with the url's hashCode as file name and
            // the thumb size. Recipes use the pregnancy cache, and their size is worked out below.
            if (type == 5) {
                articleItem = (TreasuryArticleItem) item;
                itemId = articleItem.artId;
                imageUrl = articleItem.picture;
                if (!TextUtils.isEmpty(imageUrl)) {
                    filePath = Config.getTreasuryCachePath() + File.separator +
                            imageUrl.hashCode() + ".jpg";
                    width = thumbWidth;
                    height = thumbHeight;
                }
            } else if (type == 7) {
                recipeItem = (TreasuryRecipeItem) item;
                itemId = recipeItem.recId;
                imageUrl = recipeItem.picture;
                if (!TextUtils.isEmpty(imageUrl)) {
                    filePath = Config.getPregnentCachePath() + File.separator +
                            imageUrl.hashCode() + ".jpg";
                }
            } else if (type == 6) {
                audioItem = (TreasuryAudioItem) item;
                itemId = audioItem.audId;
                imageUrl = audioItem.picture;
                if (!TextUtils.isEmpty(imageUrl)) {
                    filePath = Config.getTreasuryCachePath() + File.separator +
                            imageUrl.hashCode() + ".jpg";
                    width = thumbWidth;
                    height = thumbHeight;
                }
            } else if (type == 9 || type == 10) {
            	// Mall rows use the mall size and cache; banners span the screen width at the
            	// height Common.getHeight derives from the banner size. Both then resolve their
            	// url the way loadAvatar does.
            	if (type == 10) {
                    malItem = (MallRecommItem) item;
                    itemId = malItem.num_iid;
                    imageUrl = malItem.url;
                    width = mallImageWidth;
                    height = mallImageHeight;
                    cachePath = Config.getMallGoodCachePath();
                } else {
                    adItem = (AdBannerItem) item;
                    itemId = adItem.adId;
                    height = Common.getHeight(screenWidth, adItem.size);
                    width = screenWidth;
                    imageUrl = adItem.picture;
                    cachePath = Config.getAdBannerCachePath();
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                	// A url containing "http" is cached under the MD5 of url plus babyId, or
                	// babyId.jpg if hashing fails, inside the row type's cache folder.
                	if (imageUrl.contains("http")) {
                		String MD5Str = null;
                        try {
                            MD5Digest MD5 = new MD5Digest();
                            MD5Str = MD5.md5crypt(imageUrl + babyId);
                            
                        } catch (NoSuchAlgorithmException e) {
                           e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(MD5Str)) {
                        	filePath = cachePath + File.separator + babyId + ".jpg";
                        } else {
                        	filePath = cachePath + File.separator + MD5Str + ".jpg";
                        }
                	} else {
                        Gson gson = GsonUtil.createGson();
                        FileData fileData = null;
                        try {
                            // Non-http values are FileData JSON. A null parse returns at once
                            // without setting loadState; exceptions are swallowed and leave
                            // filePath null, which leads to state 3.
                            fileData = gson.fromJson(imageUrl, FileData.class);
                            if (fileData == null) {
                                return null;
                            }
                            if (fileData.getFid() != null) {
                                imageDate = fileData.getFid();
                            }
                            String[] imgStrList = ImageUrlUtil.getFillImageUrl(fileData, width, height);
                            if (imgStrList != null) {
                                imageUrl = imgStrList[0];
                                filePath = imgStrList[1];
                            }
                        } catch (Exception e) {
                        
                        }
                	}
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                // The callback doubles as the row's loadTag, so loadVisibleImages and
                // cancelItemImages can cancel the request by it.
                PgntItemImageLoadCallback imgCb = new PgntItemImageLoadCallback(this, itemId, type);
                Bitmap ret = null;
                ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
                if (type == 5) {
                    articleItem.loadTag = imgCb;
                    articleItem.cacheFile = filePath;
                    ret = imageLoader.getImageThumbnail(filePath, imageUrl, width, height, 2, 0, imgCb, articleItem.loadTag);
                    if (ret != null) {
                        articleItem.loadState = 2;
                    } else {
                        articleItem.loadState = 1;
                    }
                } else if (type == 7) {
                	// Recipe images are requested at screen width minus two medium margins by half
                	// that width; with a 1080 px screen and 30 px margins the request is 1020 by
                	// 510.
                	int imgWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.margin_content_medium) * 2;
                    int imgHeight = (int) (imgWidth / 2.0f);
                    recipeItem.loadTag = imgCb;
                    recipeItem.cacheFile = filePath;
                    ret = imageLoader.getBitmapFitOut(recipeItem.cacheFile, imageUrl,
                            imgWidth, imgHeight, imageDate, imgCb, recipeItem.loadTag, true);
                    if (ret != null) {
                        recipeItem.loadState = 2;
                    } else {
                        recipeItem.loadState = 1;
                    }
                } else if (type == 6) {
                    audioItem.cacheFilename = filePath;
                    audioItem.loadTag = imgCb;
                    ret = imageLoader.getImageThumbnail(filePath, imageUrl, width, height, 2, 0, imgCb, audioItem.loadTag);
                    if (ret != null) {
                        audioItem.loadState = 2;
                    } else {
                        audioItem.loadState = 1;
                    }
                } else if (type == 9) {
                    int h = Common.getHeight(screenWidth, adItem.size);
                    adItem.loadTag = imgCb;
                    adItem.cacheFile = filePath;
                    ret = imageLoader.getBitmapFitOut(adItem.cacheFile, imageUrl, screenWidth, h, imageDate, imgCb, adItem.loadTag, true);
                    if (ret != null) {
                        adItem.loadState = 2;
                    } else {
                        adItem.loadState = 1;
                    }
                } else if (type == 10) {
                	malItem.cachedFile = filePath;
                	malItem.loadTag = imgCb;
                	ret = imageLoader.getImageThumbnail(filePath, imageUrl, mallImageWidth, mallImageHeight, 
                			2, 0, imgCb, malItem.loadTag);
                	if(ret != null)
                		malItem.loadState = 2;
                	else
                		malItem.loadState = 1;
                }
                return ret;
            } else {
                // State 3 is retried by loadVisibleImages on the next idle scroll, since that
                // method only skips rows in state 1 or 2.
                if (type == 5) {
                    articleItem.loadState = 3;
                } else if (type == 7) { 
                    recipeItem.loadState = 3;
                } else if (type == 6) {
                    audioItem.loadState = 3;
                } else if (type == 9) {
                    adItem.loadState = 3;
                } else if (type == 10) {
                    malItem.loadState = 3;
                }
            }
        }
        return null;
    }

    public static void accessOnItemImageLoaded(PgntMainActivity activity, long itemId, int loadState, int type,
            Bitmap bitmap) {
        activity.onItemImageLoaded(itemId, loadState, type, bitmap);
    }
    
    // Finds the row by id and type and only acts while it is still loading, in state 1, so results
    // for cancelled or rebuilt rows are dropped. Only the first row with a matching id is
    // considered because of the break. The callback is ignored once the activity is destroyed or
    // the list is gone.
    private void onItemImageLoaded(long itemId, int loadState, int type, Bitmap bitmap) {
        if (destroyed) {
            return;
        }
        if (itemList == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (type == 5) {
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null && typeOf(item) == 5) {
                    TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                    if (itemId == articleItem.artId) {
                        if (articleItem.loadState == 1) {
                            int firstPosition = listView.getFirstVisiblePosition();
                            int childCount = listView.getChildCount();
                            int headerCount = listView.getHeaderViewsCount();
                            articleItem.loadTag = null;
                            if (bitmap != null) {
                                articleItem.loadState = 2;
                                // A row at index i is on screen when i lies between firstVisible
                                // minus headerCount and that plus childCount. Its child index is i
                                // - firstVisible + headerCount: with one header, first visible
                                // position 3 and index 4, the child is 2.
                                if (i >= firstPosition - headerCount &&
                                i < firstPosition - headerCount + childCount) {
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view instanceof TreasuryArticleItemView) {
                                        try {
                                            TreasuryArticleItemView concreteView = (TreasuryArticleItemView) view;
                                            concreteView.setPicture(bitmap);
                                        } catch (ClassCastException e) {
                                            
                                        }
                                    }
                                }
                            } else {
                                articleItem.loadState = 3;
                            }
                        }
                        break;
                    }
                }
            }
        } else if (type == 7) {
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null && typeOf(item) == 7) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                    if (itemId == recipeItem.recId) {
                        if (recipeItem.loadState == 1) {
                            int firstPosition = listView.getFirstVisiblePosition();
                            int childCount = listView.getChildCount();
                            int headerCount = listView.getHeaderViewsCount();
                            recipeItem.loadTag = null;
                            if (bitmap != null) {
                                recipeItem.loadState = 2;
                                if (i >= firstPosition - headerCount &&
                                i < firstPosition - headerCount + childCount) {
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    try {
                                        if (view instanceof TreasuryRecipeItemView) {
                                            TreasuryRecipeItemView concreteView = (TreasuryRecipeItemView) view;
                                            concreteView.setThumb(bitmap);
                                        }
                                    } catch (ClassCastException e) {
                                        
                                    }
                                }
                            } else {
                                recipeItem.loadState = 3;
                            }
                        }
                        break;
                    }
                }
            }
        } else if (type == 6) {
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null && typeOf(item) == 6) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                    if (itemId == audioItem.audId) {
                        if (audioItem.loadState == 1) {
                            int firstPosition = listView.getFirstVisiblePosition();
                            int childCount = listView.getChildCount();
                            int headerCount = listView.getHeaderViewsCount();
                            audioItem.loadTag = null;
                            if (bitmap != null) {
                                audioItem.loadState = 2;
                                if (i >= firstPosition - headerCount &&
                                i < firstPosition - headerCount + childCount) {
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view instanceof TreasuryAudioItemView) {
                                        try {
                                            TreasuryAudioItemView concreteView = (TreasuryAudioItemView) view;
                                            concreteView.setThumb(bitmap);
                                        } catch (ClassCastException e) {
                                            
                                        }
                                    }
                                }
                            } else {
                                audioItem.loadState = 3;
                            }
                        }
                        break;
                    }
                }
            }
        } else if (type == 9) {
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null && typeOf(item) == 9) {
                    AdBannerItem adItem = (AdBannerItem)item;
                    if (itemId == adItem.adId) {
                        if (adItem.loadState == 1) {
                            int firstPosition = listView.getFirstVisiblePosition();
                            int childCount = listView.getChildCount();
                            int headerCount = listView.getHeaderViewsCount();
                            adItem.loadTag = null;
                            if (bitmap != null) {
                                adItem.loadState = 2;
                                if (i >= firstPosition - headerCount &&
                                i < firstPosition - headerCount + childCount) {
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    // Banner rows must be plain ImageViews to receive the bitmap;
                                    // any other view leaves the row marked loaded without showing
                                    // the image now.
                                    if (view instanceof ImageView) {
                                        try {
                                            ImageView concreteView = (ImageView) view;
                                            concreteView.setImageBitmap(bitmap);
                                        } catch (ClassCastException e) {
                                            
                                        }
                                    }
                                }
                            } else {
                                adItem.loadState = 3;
                            }
                        }
                        break;
                    }
                }
            }
        } else if (type == 10) {
        	for(int i = 0; i < itemList.size(); i++){
        		Object item = itemList.get(i);
        		if(item != null && typeOf(item) == 10){
        			MallRecommItem mallItem = (MallRecommItem)item;
        			if(itemId == mallItem.num_iid){
        				if(mallItem.loadState == 1){
        					int firstPosition = listView.getFirstVisiblePosition();
        					int childCount = listView.getChildCount();
        					int headerCount = listView.getHeaderViewsCount();
        					mallItem.loadTag = null;
        					if(bitmap != null){
        						mallItem.loadState = 2;
        						if(i >= firstPosition - headerCount && i < firstPosition - headerCount + childCount){
        							View view = listView.getChildAt(i - firstPosition + headerCount);
        							// Mall rows are drawn by ParentAstBuyItemView, which receives
        							// the thumbnail through setThumb.
        							if(view instanceof ParentAstBuyItemView){
        								try {
        									ParentAstBuyItemView mallView = (ParentAstBuyItemView) view;
        									mallView.setThumb(bitmap);
        								} catch (ClassCastException e) {
        								}
        							}
        						}
        					}else{
        						mallItem.loadState = 3;
        					}
        				}
        				break;
        			}
        		}
        	}
        }
    }
    
    // Runs when scrolling stops. Rows inside the visible range that are neither loading nor loaded
    // start a load and, when a bitmap comes back at once, set it on their view. Rows outside the
    // range cancel pending loads and drop back to 0, so they load again when scrolled back in.
    private void loadVisibleImages() {
        if (itemList != null) {
            int headerCount = listView.getHeaderViewsCount();
            int firstPosition = listView.getFirstVisiblePosition();
            int childCount = listView.getChildCount();
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null) {
                    // Same visible range test as onItemImageLoaded: with one header, first visible
                    // position 3 and 5 children, indices 2 through 6 count as visible.
                    if (i >= firstPosition - headerCount &&
                            i < firstPosition - headerCount + childCount) {
                        if (typeOf(item) == 9) {
                            AdBannerItem adItem = (AdBannerItem) item;
                            if (adItem.loadState != 1 && adItem.loadState != 2) {
                                Bitmap bitmap = loadItemImage(item, 9);
                                if (bitmap != null) {
                                    adItem.loadState = 2;
                                    adItem.loadTag = null;
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view != null && view instanceof ImageView) {
                                        ImageView availableView = (ImageView) view;
                                        availableView.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        } else if (typeOf(item) == 5) {
                            TreasuryArticleItem treasuryItem = (TreasuryArticleItem) item;
                            if (treasuryItem.loadState != 1 && treasuryItem.loadState != 2) {
                                Bitmap bitmap = loadItemImage(item, 5);
                                if (bitmap != null) {
                                    treasuryItem.loadState = 2;
                                    treasuryItem.loadTag = null;
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view != null && view instanceof TreasuryArticleItemView) {
                                        TreasuryArticleItemView availableView = (TreasuryArticleItemView) view;
                                        availableView.setPicture(bitmap);
                                    }
                                }
                            }
                        } else if (typeOf(item) == 6) {
                            TreasuryAudioItem treasuryItem = (TreasuryAudioItem) item;
                            if (treasuryItem.loadState != 1 && treasuryItem.loadState != 2) {
                                Bitmap bitmap = loadItemImage(item, 6);
                                if (bitmap != null) {
                                    treasuryItem.loadState = 2;
                                    treasuryItem.loadTag = null;
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view != null && view instanceof TreasuryAudioItemView) {
                                        TreasuryAudioItemView availableView = (TreasuryAudioItemView) view;
                                        availableView.setThumb(bitmap);
                                    }
                                }
                            }
                        } else if (typeOf(item) == 7) {
                            TreasuryRecipeItem treasuryItem = (TreasuryRecipeItem) item;
                            if (treasuryItem.loadState != 1 && treasuryItem.loadState != 2) {
                                Bitmap bitmap = loadItemImage(item, 7);
                                if (bitmap != null) {
                                    treasuryItem.loadState = 2;
                                    treasuryItem.loadTag = null;
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view != null && view instanceof TreasuryRecipeItemView) {
                                        TreasuryRecipeItemView availableView = (TreasuryRecipeItemView) view;
                                        availableView.setThumb(bitmap);
                                    }
                                }
                            }
                        }else if (typeOf(item) == 10){
                        	MallRecommItem malItem = (MallRecommItem)item;
                        	if(malItem.loadState != 1 && malItem.loadState != 2){
                        		Bitmap bitmap = loadItemImage(item, 10);
                                if (bitmap != null) {
                                	malItem.loadState = 2;
                                	malItem.loadTag = null;
                                    View view = listView.getChildAt(i - firstPosition + headerCount);
                                    if (view != null && view instanceof ParentAstBuyItemView) {
                                        ParentAstBuyItemView availableView = (ParentAstBuyItemView) view;
                                        availableView.setThumb(bitmap);
                                    }
                                }
                        	}
                        }
                    } else {
                        // Off-screen rows: a pending load is cancelled by its tag, and if the
                        // cancel fails the row keeps state 1 and its tag, so its callback can
                        // still complete it.
                        if (typeOf(item) == 9) {
                            AdBannerItem adItem = (AdBannerItem) item;
                            if (adItem.loadState == 1) {
                                if (imageLoader.loadCancel(adItem.loadTag)) {
                                    adItem.loadState = 0;
                                    adItem.loadTag = null;
                                }
                            } else {
                                // Loaded or failed rows off screen are reset to 0 as well, so
                                // their image is requested again when they return.
                                adItem.loadState = 0;
                                adItem.loadTag = null;
                            }
                        } else if (typeOf(item) == 5) {
                            TreasuryArticleItem treasuryItem = (TreasuryArticleItem) item;
                            if (treasuryItem.loadState == 1) {
                                if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                    treasuryItem.loadState = 0;
                                    treasuryItem.loadTag = null;
                                }
                            } else {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }
                        } else if (typeOf(item) == 6) {
                            TreasuryAudioItem treasuryItem = (TreasuryAudioItem) item;
                            if (treasuryItem.loadState == 1) {
                                if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                    treasuryItem.loadState = 0;
                                    treasuryItem.loadTag = null;
                                }
                            } else {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }
                        } else if (typeOf(item) == 7) {
                            TreasuryRecipeItem treasuryItem = (TreasuryRecipeItem) item;
                            if (treasuryItem.loadState == 1) {
                                if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                    treasuryItem.loadState = 0;
                                    treasuryItem.loadTag = null;
                                }
                            } else {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }
                        } else if (typeOf(item) == 10) {
                        	MallRecommItem malItem = (MallRecommItem)item;
                        	if(malItem.loadState == 1){
                        		if(imageLoader.loadCancel(malItem.loadTag)){
                        			malItem.loadState = 0;
                        			malItem.loadTag = null;
                        		}
                        	}else{
                        		malItem.loadState = 0;
                        		malItem.loadTag = null;
                        	}
                        }
                    }
                }
            }
        }
    }
    
    // Cancels the pending loads of rows about to be discarded. Unlike the off-screen path of
    // loadVisibleImages, rows that are not loading keep their loadState and only lose their tag.
    private void cancelItemImages() {
        if (itemList != null) {
            ImageLoader imageLoader = BTEngine.singleton().getImageLoader();
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null) {
                    if (typeOf(item) == 5) {
                        TreasuryArticleItem treasuryItem = (TreasuryArticleItem) item;
                        if (treasuryItem.loadState == 1) {
                            if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }

                        } else {
                            treasuryItem.loadTag = null;
                        }
                    } else if (typeOf(item) == 7) {
                        TreasuryRecipeItem treasuryItem = (TreasuryRecipeItem) item;
                        if (treasuryItem.loadState == 1) {
                            if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }

                        } else {
                            treasuryItem.loadTag = null;
                        }
                    } else if (typeOf(item) == 6) {
                        TreasuryAudioItem treasuryItem = (TreasuryAudioItem) item;
                        if (treasuryItem.loadState == 1) {
                            if (imageLoader.loadCancel(treasuryItem.loadTag)) {
                                treasuryItem.loadState = 0;
                                treasuryItem.loadTag = null;
                            }

                        } else {
                            treasuryItem.loadTag = null;
                        }
                    } else if (typeOf(item) == 9) {
                        AdBannerItem adItem = (AdBannerItem) item;
                        if (adItem.loadState == 1) {
                            if (imageLoader.loadCancel(adItem.loadTag)) {
                                adItem.loadState = 0;
                                adItem.loadTag = null;
                            }

                        } else {
                            adItem.loadTag = null;
                        }
                    } else if (typeOf(item) == 10) {
                    	MallRecommItem malItem = (MallRecommItem)item;
                    	if(malItem.loadState == 1){
                    		if(imageLoader.loadCancel(malItem.loadTag)){
                    			malItem.loadState = 0;
                    			malItem.loadTag = null;
                    		}
                    	}else{
                    		malItem.loadTag = null;
                    	}
                    }
                }
            }
        }
    }

    public static void accessOnPregnantInfoMessage(PgntMainActivity activity, Message msg) {
        activity.onPregnantInfoMessage(msg);
    }
    
    // A message without a data bundle leaves requestId 0, and one without the key gives -1;
    // neither matches a pending id. On a match the pending id is cleared first and the cache is
    // read again. If it is still empty, the network-error empty view shows; otherwise the header
    // and rows are rebuilt.
    private void onPregnantInfoMessage(Message msg) {
        Bundle b = msg.getData();
        int requestId = 0;
        if (b != null) {
            requestId = b.getInt("requestId", -1);
        }
        FetusInfo fof = null;
        if (fetusRequestId != 0 && fetusRequestId == requestId) {
            fetusRequestId = 0;
            PregnantMgr pregMgr = BTEngine.singleton().getPregnantMgr();
            int preDate = getPregDate();
            fof = pregMgr.getFetusInfo(babyId, preDate);
            if (fof == null) {
                setEmptyVisible(true, true);
            } else {
                showFetusInfo(fof);
                buildItemList(false);
            }
        }
    }
    
    // Subscribes to the fetus info and care list replies; each receiver is handed this activity.
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/pregnant/info/get", new PgntFetusInfoReceiver(this));
        registerMessageReceiver("/pregnant/baby/data/list/get", new PgntCareListReceiver(this));
    }

    // Whole days from today's midnight to the EDC's midnight. Values from 0 to 280 give 0, larger
    // values give the overshoot plus 1 (290 gives 11), and negative values stay as they are (5
    // days past gives -5).
    private int getDaysToEdc() {
        long curMills = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long edcMills = DateUtils.getCustomTimeInMillis(new Date(edcTime), 0, 0, 0, 0);
        long days = (edcMills - curMills) / (1000 * 60 * 60 * 24);
        if (days < 0 || days > 280) {
            if (days >= 0) {
                return (int) (days - 280) + 1;
            } else {
                // days < 0
                return (int) days;
            }
        }
        return 0;
    }

    // Negative results become 0, so a passed EDC adds no offset to the day count formulas.
    private int getDaysToEdcClamped() {
        int days = getDaysToEdc();
        if (days < 0) {
            return 0;
        }
        return days;
    }

    // The day count is calculatePregIndex plus 1 minus the clamped days. Counts from 1 to 294 show
    // weeks and days with the weekday: 50 gives 7 weeks 1 day, 49 gives 7 weeks, and 6 gives 6
    // days. A count of 0 or below, or above 294, shows the formatted date and weekday instead.
    private String getPregDateText(long edcTime, Date date) {
        int pregDay = BTDateUtils.calculatePregIndex(edcTime, date, getDaysToEdcClamped()) +
                1 - getDaysToEdcClamped();
        String pregStr;
        // The pattern comes from str_preg_date_format and is formatted with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.str_preg_date_format));
        String weekday = getWeekdayName(date);
        if (pregDay > 0) {
            int weeks = pregDay / 7;
            int days = pregDay % 7;
            if (pregDay > 294) {
                String dateStr = sdf.format(date);
                pregStr = getResources().getString(R.string.str_preg_top_date_format, dateStr, weekday);
            } else {
                if (weeks > 0) {
                    if (days == 0) {
                        pregStr = getResources().getString(R.string.str_preg_top_week_show_desp, weeks, weekday);
                    } else {
                        pregStr = getResources().getString(R.string.str_preg_top_week_show_desp_2, weeks, days, weekday);
                    }
                } else {
                    // days > 0
                    pregStr = getResources().getString(R.string.str_preg_top_day_show_desp, days, weekday);
                }
            }
        } else {
            String dateStr = sdf.format(date);
            pregStr = getResources().getString(R.string.str_preg_top_date_format, dateStr, weekday);
        }
        return pregStr;
    }

    // Maps Calendar.DAY_OF_WEEK to a localized name; a null date gives "".
    private String getWeekdayName(Date date) {
        String ret = "";
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day = c.get(Calendar.DAY_OF_WEEK);
            switch (day) {
            case Calendar.MONDAY:
                ret = getResources().getString(R.string.str_preg_x_monday);
                break;
            case Calendar.TUESDAY:
                ret = getResources().getString(R.string.str_preg_x_tuesday);
                break;
            case Calendar.WEDNESDAY:
                ret = getResources().getString(R.string.str_preg_x_wednesday);
                break;
            case Calendar.THURSDAY:
                ret = getResources().getString(R.string.str_preg_x_thursday);
                break;
            case Calendar.FRIDAY:
                ret = getResources().getString(R.string.str_preg_x_friday);
                break;
            case Calendar.SATURDAY:
                ret = getResources().getString(R.string.str_preg_x_saturday);
                break;
            case Calendar.SUNDAY:
                ret = getResources().getString(R.string.str_preg_x_sunday);
                break;
            }
        }
        return ret;
    }
    
    // Navigation codes: 0 forum, 1 prenatal care, 2 timeline, 3 invite; any other value is
    // ignored.
    public void onNavItemClick(int type) {
        switch (type) {
            case 0:
                openForum();
                break;
            case 1:
                openPrenatalCare();
                break;
            case 2:
                openTimeLine();
                break;
            case 3:
                openInvite();
                break;
        }
    }

    // The forum url comes from PregnantMgr for the shown day and opens in the app or in the Help
    // web view. The event is logged even when no url exists.
    private void openForum() {
        String url = BTEngine.singleton().getPregnantMgr().getForumUrl(babyId, getPregDate());
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null);
            } else {
                Intent i = new Intent(this, Help.class);
                i.putExtra("webview_url", url);
                startActivity(i);
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "forum");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }
    
    // Request code 133 brings the result back to refreshPrenatalItems(false).
    private void openPrenatalCare() {
        Intent i = new Intent(this, PgntPrenatalCare.class);
        i.putExtra("bid", babyId);
        if (getMainTab() != null) {
            getMainTab().startActivityForResult(i, 133);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "prenatal");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }
    
    // Switching to the timeline is left to the tab; without a tab only the event is logged.
    private void openTimeLine() {
        if (getMainTab() != null) {
            getMainTab().toTimeLine(babyId, false, true);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "timeline");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }
    
    // More than one relative opens RelationshipList under code 33, which only redraws on return.
    // Otherwise only a baby right of 1 may invite, with is_invite_dad set when Utils.getRelaCode
    // maps the relationship to 0. Anyone else gets the err_baby_invite_editor tip.
    private void openInvite() {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        Intent i;
        int count = 0;
        if (baby != null && baby.getRelativesNum() != null) {
            count = baby.getRelativesNum();
        }
        if (count > 1) {
            i = new Intent(this, RelationshipList.class);
            i.putExtra("bid", babyId);
            if (getMainTab() != null) {
                getMainTab().startActivityForResult(i, 33);
            }
        } else {
            int right = Utils.getBabyRight(baby);
            int rela = 0;
            if (baby != null && baby.getRelationship() != null) {
                rela = baby.getRelationship();
            }
            rela = Utils.getRelaCode(rela);
            if (right == 1) {
                i = new Intent(this, SendInvite.class);
                i.putExtra("is_from_pgnt_main", true);
                i.putExtra("bid", babyId);
                i.putExtra("is_invite_dad", rela == 0);
                startActivity(i);
            } else {
                CommonUI.showTipInfo(this, R.string.err_baby_invite_editor);
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "invite");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }
    
	// When hosted in the tab, work is done only if the pregnancy tab is the current one. The
	// refresh then picks up baby and music changes made on other screens.
	@Override
	public void onResume() {
		super.onResume();
		
        if (getMainTab() == null || getMainTab().isPgntTab()) {
            Flurry.logEvent("enter pregnant");
            paused = false;
            refreshBaby(false);
            syncMusicState();
        }
	}

	// Records that the activity is paused.
	@Override
	public void onPause() {
		super.onPause();
		
        paused = true;
	}
	
    // Marks the activity destroyed so onItemImageLoaded ignores late image callbacks, then
    // detaches the adapter, empties and drops the rows, and recycles the LargeView.
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (titleBar != null) {
            titleBar.onDestory();
        }
        if (listView != null) {
            listView.setAdapter((ListAdapter)null);
            adapter = null;
        }
        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }
        if (largeImageView != null) {
            largeImageView.recycle();
        }
    }

    public static void accessAddLogEvent(PgntMainActivity activity, int type, int value) {
        activity.addLogEvent2(type, value);
    }

    // Passes 4 as the middle argument of CommonMgr.addLogEvent on every call.
    private void addLogEvent2(int type, int value) {
        BTEngine.singleton().getCommonMgr().addLogEvent(type, 4, value);
    }
    
    // Fling and touch scroll set scrolling; idle clears it, loads the rows now visible and updates
    // the banner's on-screen flag.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                loadVisibleImages();
				updateAdInScreen();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
        }
    }

	// The banner's list position is its index plus the header count. With one header and index 6
	// it sits at position 7, and if the visible range is 0 to 5, lastInScreen is cleared. Nothing
	// here ever sets it back to true.
	private void updateAdInScreen() {
		if (listView != null && itemList != null && adBannerPosition >= 0) {
			int firstPosition = listView.getFirstVisiblePosition();
			int lastPosition = listView.getLastVisiblePosition();
			if (adBannerPosition < itemList.size()) {
				Object item = itemList.get(adBannerPosition);
				if (item != null && typeOf(item) == 9) {
					AdBannerItem adItem = (AdBannerItem)item;
					if (adBannerPosition + listView.getHeaderViewsCount() < firstPosition
							|| adBannerPosition + listView.getHeaderViewsCount() > lastPosition) {
						adItem.lastInScreen = false;
					}
				}
			}
		}
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }
    
    // Reads the music service state and current item from the tab, mirrors Playing onto that
    // item's flag, then redraws the audio rows. It does nothing without a tab or service.
    private void syncMusicState() {
        if (getMainTab() != null && getMainTab().getMusicService() != null) {
            MusicService.State state = getMainTab().getMusicService().getState();
            curAudioItem = getMainTab().getMusicService().getCurMusicItem();
            if (state == MusicService.State.Playing) {
                if (curAudioItem != null) {
                    curAudioItem.isPlaying = true;
                }
            } else {
                if (curAudioItem != null) {
                    curAudioItem.isPlaying = false;
                }
            }
            updateAudioPlaying(true);
        }
    }
    
    // Only RESULT_OK results are handled, and each request code matches the launch that used it in
    // this class.
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The returned id is compared against article and recipe ids alike. The first match
            // gets the liked flag and, unless -1 came back, the comment count.
            if (requestCode == 76) {
                if (data != null) {
                    int itemId = data.getIntExtra("treasury_item_id", 0);
                    boolean isFav = data.getBooleanExtra("treasury_item_liked", false);
                    int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Object item = itemList.get(i);
                            if (item != null) {
                                boolean found = false;
                                if (typeOf(item) == 5) {
                                    TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                                    if (articleItem.artId == itemId) {
                                        articleItem.liked = isFav;
                                        if (commentNum != -1) {
                                            articleItem.commentNum = commentNum;
                                        }
                                        found = true;
                                    }
                                } else if (typeOf(item) == 7) {
                                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                                    if (recipeItem.recId == itemId) {
                                        recipeItem.liked = isFav;
                                        if (commentNum != -1) {
                                            recipeItem.commentNum = commentNum;
                                        }
                                        found = true;
                                    }
                                }
                                if (found) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 79) {
                // The played track takes the returned liked flag and shows as playing unless the
                // player reported a pause; every other audio row is marked not playing.
                if (data != null) {
                    int id = data.getIntExtra("treasury_item_id", 0);
                    boolean isFav = data.getBooleanExtra("treasury_item_liked", false);
                    boolean isPause = data.getBooleanExtra("treasury_audio_pause", false);
                    if (itemList != null) {
                        for (int i = 0; i < itemList.size(); i++) {
                            Object item = itemList.get(i);
                            if (item != null) {
                                if (typeOf(item) == 6) {
                                    TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                                    if (audioItem.audId == id) {
                                        audioItem.liked = isFav;
                                        audioItem.isPlaying = !isPause;
                                    } else {
                                        audioItem.isPlaying = false;
                                    }
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (requestCode == 129) {
                // If the edited baby can no longer be found, the tab goes back to the baby screen;
                // otherwise refreshBaby(true) forces a full reload.
                BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                if (baby == null) {
                    if (getMainTab() != null) {
                        getMainTab().backToBaby();
                    }
                    return;
                }
                refreshBaby(true);
            }else if (requestCode == 132) {
            	if(getMainTab() != null){
            		getMainTab().onSelected(babyId);
            	}
            }
            else if (requestCode == 21
                    || requestCode == 127) {
                // Codes 21 and 127 come from the recorder launches below, and their success
                // switches to the timeline.
                openTimeLine();
            } else if (requestCode == 33) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } 
            else if (requestCode == 117) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } 
            else if (requestCode == 130 || requestCode == 133) {
                // Codes 130 and 133 come from the care add and care list screens; only the prompt
                // row is refreshed, not the whole list.
                refreshPrenatalItems(false);
            }
        }
    }

    public static void accessRefreshPrenatalItems(PgntMainActivity activity, boolean firstLevel) {
        activity.refreshPrenatalItems(firstLevel);
    }
    
    // Keeps the single prenatal prompt row current. An existing type 8 row is updated with today's
    // care data, or removed when there is none or its text is empty. Without one, a prompt is
    // inserted right after the last reminder when a text exists; only with firstLevel true is that
    // reminder's need flag changed to match.
    private void refreshPrenatalItems(boolean firstLevel) {
        if (itemList != null) {
            boolean found = false;
            for (int i = 0; i < itemList.size(); i++) {
                Object item = itemList.get(i);
                if (item != null && typeOf(item) == 8) {
                    found = true;
                    PrenatalCareItem prenItem = (PrenatalCareItem) item;
                    PrenatalCareData data = getTodayCareData();
                    if (data != null) {
                        String tipText = getRemainingText(data.getExamDate());
                        if (!TextUtils.isEmpty(tipText)) {
                            prenItem.update(data, tipText);
                        } else {
                            itemList.remove(i);
                        }
                    } else {
                        itemList.remove(i);
                    }
                    break;
                }
            }
            if (!found) {
                // Searches from the end so the prompt lands after the last reminder, as
                // buildItemList places it.
                for (int i = itemList.size() - 1; i >= 0; i--) {
                    Object item = itemList.get(i);
                    if (item != null && typeOf(item) == 2) {
                        PregRemindItem remind = (PregRemindItem) item;
                        PrenatalCareData data = getTodayCareData();
                        boolean needPrompt = false;
                        String tipText;
                        if (data != null) {
                            tipText = getRemainingText(data.getExamDate());
                            if (!TextUtils.isEmpty(tipText)) {
                                needPrompt = true;
                                itemList.add(i + 1, new PrenatalCareItem(this, 8, data, tipText));
                            }
                        }
                        if (firstLevel) {
                            remind.need = !needPrompt;
                        }
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Results of launches made through the tab arrive here and take the same path as this
    // activity's own results.
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
    
    // Results of launches made by this activity directly go to handleActivityResult after the base
    // class has seen them.
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        handleActivityResult(requestCode, resultCode, data);
    }

    // Public entry points for capture and picker results; each forwards to the matching recorder
    // launch.
    public void onCaptureVideoDone(String fileName, String oriFileName, Uri uri, int width, int height, long filedate) {
        openVideoRecorder(fileName, oriFileName, uri, width, height, filedate);
    }

    public void onSelectPhotoDone(String filename, long filedate, boolean fromTimeLine) {
        openPhotoRecorder(filename, filedate, fromTimeLine);
    }

    public void onSelectPhotoListDone(ArrayList<String> filename, long[] filedate, int[] width, int[] height, boolean fromTimeLine) {
        openPhotoListRecorder(filename, filedate, width ,height, fromTimeLine);
    }

    // Wraps a single file in one-element arrays for AddRecoder under code 21. Both broadcasts are
    // sent even when the filename is empty.
    private void openPhotoRecorder(String filename, long fileDate, boolean fromTimeLinPhotoCapture) {
        if (!TextUtils.isEmpty(filename)) {
            ArrayList<String> filenames = new ArrayList<String>(1);
            filenames.add(filename);
            long[] filedates = new long[] {fileDate};
            Intent intent = new Intent(this, AddRecoder.class);
            intent.putExtra("bid", babyId);
            intent.putStringArrayListExtra("filename", filenames);
            intent.putExtra("filedate", filedates);
            intent.putExtra("from_time_line_camera", true);
            if (getMainTab() != null) {
                getMainTab().startActivityForResult(intent, 21);
            }
        }
        Utils.sendGestureBroadcast(this, true);
        Utils.sendAdScreenBroadcast(this, false);
    }

    // In the inOrder case the files are first turned into activities by createActivities. One
    // activity goes to AddRecoder under code 21, and more go to TimeLineLocalActivity under code
    // 127. Otherwise the files go straight to AddRecoder.
    private void openPhotoListRecorder(ArrayList<String> files, long[] filedates, int[] width, int[] height, boolean inOrder) {
        if (files != null && files.size() > 0) {
            if (inOrder) {
                ArrayList<Activity> activities = createActivities(
                        babyId, files, filedates, width, height);
                if (activities != null) {
                    if (activities.size() == 1) {
                        Intent intent = new Intent(this, AddRecoder.class);
                        intent.putExtra("bid", babyId);
                        intent.putStringArrayListExtra("filename", files);
                        intent.putExtra("filedate", filedates);
                        if (getMainTab() != null) {
                            getMainTab().startActivityForResult(intent, 21);
                        }
                    } else {
                        Intent intent = new Intent(this, TimeLineLocalActivity.class);
                        intent.putExtra("bid", babyId);
                        if (getMainTab() != null) {
                            getMainTab().startActivityForResult(intent, 127);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(this, AddRecoder.class);
                intent.putExtra("bid", babyId);
                intent.putStringArrayListExtra("filename", files);
                intent.putExtra("filedate", filedates);
                if (getMainTab() != null) {
                    getMainTab().startActivityForResult(intent, 21);
                }
            }
        }
    }
    
    // Video goes to AddRecoder with action_type 1 and the clip's size and uri, under code 21. Both
    // broadcasts are sent even when fileName is empty.
    private void openVideoRecorder(String fileName, String oriFileName, Uri uri, int width, int height, 
    		                        long fileDate) {
        if (!TextUtils.isEmpty(fileName)) {
            Intent intent = new Intent(this, AddRecoder.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("filename", fileName);
            intent.putExtra("ori_filename", oriFileName);
            intent.putExtra("uri", uri);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("filedate", fileDate);
            intent.putExtra("action_type", 1);
            if (getMainTab() != null) {
                getMainTab().startActivityForResult(intent, 21);
            }
        }
        Utils.sendGestureBroadcast(this, true);
        Utils.sendAdScreenBroadcast(this, false);
    }

    // Shown only for pregnancy babies whose day count for today is 0 or less, and only to the
    // creator. The stored change-model time limits it to once per calendar day per baby: no stored
    // time (0 or less) or a time on another day records now and shows the dialog.
    private void checkChangeModelDialog() {
        if (Utils.isPregnancy(babyId)) {
            int preDate = getCurrentPregDate();
            if (preDate <= 0 && Utils.isBabyCreator(babyId)) {
                Config config = BTEngine.singleton().getConfig();
                long changeTime = config.getChangeModelTime(babyId);
                long time = System.currentTimeMillis();
                boolean share = false;
                if (changeTime <= 0) {
                    config.updateChangeModelTimeByBID(babyId, time);
                    share = true;
                } else if (!Utils.isTheSameDay(changeTime, time)) {
                    config.updateChangeModelTimeByBID(babyId, time);
                    share = true;
                }
                if (share) {
                    BTDialog.showCustomDialog(this, R.string.pgnt_pending_baby_add_match_pregnancy,
                            R.string.str_btab_action_yes, R.string.str_cancel,
                            new PgntChangeModelDialogListener(this));
                }
            }
        }
    }

    public static void accessOpenBabyCreate(PgntMainActivity activity, boolean needDialog) {
        activity.openBabyCreate(needDialog);
    }

    // Request code 132 makes handleActivityResult ask the tab to select this baby again.
    private void openBabyCreate(boolean needDialog) {
        Intent i = new Intent(this, BabyCreateActivity.class);
        i.putExtra("bid", babyId);
        i.putExtra("is_from_pgnt_main", true);
        i.putExtra("pgnt_need_dialog", needDialog);
        if (getMainTab() != null) {
            getMainTab().startActivityForResult(i, 132);
        }
    }
    
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new PgntGestureListener(this));
    }

    public static boolean accessIsHorizontalSwipe(PgntMainActivity activity, MotionEvent e1, MotionEvent e2) {
        return activity.isHorizontalSwipe(e1, e2);
    }
    
    // True when horizontal travel exceeds vertical travel: 120 px across and 30 px down counts, 30
    // across and 120 down does not, and equal travel is not horizontal.
    private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
        boolean ret = false;
        if (e1 != null && e2 != null) {
            float e1x = e1.getX(), e2x = e2.getX();
            float e1y = e1.getY(), e2y = e2.getY();
            if (Math.abs(e2x - e1x) > Math.abs(e2y - e1y)) {
                ret = true;
            }
        }
        return ret;
    }

    public static void accessSelectPrevDate(PgntMainActivity activity) {
        activity.selectPrevDate();
    }
    
    // Moves the title bar selection back one step; selectNextDate moves it forward.
    private void selectPrevDate() {
        if (titleBar != null) {
            titleBar.prev();
        }
    }

    public static void accessSelectNextDate(PgntMainActivity activity) {
        activity.selectNextDate();
    }
    
    private void selectNextDate() {
        if (titleBar != null) {
            titleBar.next();
        }
    }

    public static boolean accessIsHeaderTouched(PgntMainActivity activity, MotionEvent e) {
        return activity.isHeaderTouched(e);
    }
    
    // pointToPosition returns -1 for a point over no row, which makes pos negative and the result
    // false. The tag cast sits in a try, so a view tagged with a non-Integer counts as not the
    // header.
    private boolean isHeaderTouched(MotionEvent e) {
        boolean ret = false;
        if (e != null && listView != null) {
            float x = e.getX();
            float y = e.getY();
            int pos = listView.pointToPosition((int) x, (int) y) - listView.getFirstVisiblePosition();
            if (pos >= 0 && pos < listView.getChildCount()) {
                View view = listView.getChildAt(pos);
                if (view != null && view.getTag() != null) {
                    try {
                        Integer tag = (Integer) view.getTag();
                        if (tag != null && tag == 1000) {
                            ret = true;
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return ret;
    }
    
    // Returning the detector's result means an event it handled is not passed on to the ListView's
    // own touch handling.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if (gestureDetector != null) {
            ret = gestureDetector.onTouchEvent(event);
        }
        return ret;
    }

	@Override
	public void onAnimationStart(Animation animation) {

	}

	// Only the end of the hide animation stops the LargeView; the end of the show animation is
	// ignored.
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(hideAnimation) && largeImageView != null) {
			largeImageView.stop();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	@Override
    public long getDownloadId() {
    	if (getMainTab() != null) {
    		// When hosted in the tab, the download id is the one recorded in CommonMgr and is
    		// cached in mDownloadId. Without a tab, the last stored value is returned.
    		mDownloadId = BTEngine.singleton().getCommonMgr().getDownloadId();
        }
        return mDownloadId;
    }
    
    // Video clipping after an install runs only when hosted in the tab.
    @Override
    protected void clipVideoAfterInstall() {
		if (getMainTab() != null) {
    		clipVideo();
        }
    }
}
