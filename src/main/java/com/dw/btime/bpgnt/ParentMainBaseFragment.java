package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntBabyInfoView;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ParentingPregTipItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment
        implements PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener, OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    // The TYPE_ values are row itemType keys and must stay unique; numbers 10 and 17 to 19 are not
    // assigned here.
    protected final static int VIEWTAG = 1000;
    protected final static int TYPE_TIP = 1;
    protected final static int TYPE_CARE = 2;
    protected final static int TYPE_BABY_INFO = 3;
    protected final static int TYPE_DIV = 4;
    protected final static int TYPE_ARTICLE = 5;
    protected final static int TYPE_AUDIO = 6;
    protected final static int TYPE_RECIPE = 7;
    protected final static int TYPE_CARE_REMIND = 8;
    protected final static int TYPE_AD = 9;
    protected final static int TYPE_TOPIC_AD_LR = 11;
    protected final static int TYPE_TOPIC_AD_VIDEO = 12;
    protected final static int TYPE_TOPIC_AD_SINGLE_PIC = 13;
    protected final static int TYPE_TOPIC_AD_MULTI_PICS = 14;
    protected final static int TYPE_TOPIC_TEXT = 15;
    protected final static int TYPE_TOPIC_PIC = 16;
    protected final static int TYPE_PGNT_FM = 20;
    protected final static int TYPE_ARTICLE_AD = 21;
    protected final static int TYPE_RECIPE_PLAN = 22;
    protected final static int TYPE_BUY = 23;
    protected final static int TYPE_NO_MORE = 24;
    protected final static int TYPE_HEAD = 25;
    protected final static int TYPE_TIME = 26;
    protected final static int TYPE_MORNING_READING = 27;
    protected final static int TYPE_EVALUATION = 28;
    protected final static int TYPE_MORE_TITLE = 29;
    @Deprecated
    protected final static int TYPE_PARENT_TASK = 30;
    protected final static int TYPE_NUTRITION = 31;
    protected final static int TYPE_IDEA = 32;
    protected final static int TYPE_DISCUSS = 33;
    protected final static int TYPE_FM = 34;
    protected final static int TYPE_MORE = 35;
    protected final static int TYPE_RECOMMEND_BABY = 36;
    protected final static int TYPE_AD_BANNER = 37;
    protected final static int TYPE_EVENT = 38;
    protected final static int TYPE_BOTTOM = 39;
    protected final static int TYPE_BOTTOM_DIV = 40;
    protected final static int TYPE_UNREAD = 41;
    protected final static int TYPE_NOTE = 42;
    protected final static int TYPE_COURSE = 43;
    protected final static int TYPE_COURSE_PROCESSING = 44;
    protected final static int TYPE_READING = 45;
    protected final static int TYPE_GOODS = 46;
    protected final static int TYPE_INVITE = 47;
    protected final static int TYPE_ALBUM = 48;
    @Deprecated
    protected final static int TYPE_PT_TASK = 49;
    protected final static int TYPE_PT_TASK_MORE = 50;
    protected final static int TYPE_TASK_PRO = 51;
    // 8 weeks × 7 days = 56.
    protected final static int EIGHT_WEEKS = 56;

    protected RecyclerListView mRecyclerListView;
    protected LinearLayoutManager mLinearLayoutManager;
    protected LinearLayout mPgntMainHeader;

    protected int mScreenWidth;
    protected int mBuyThumbWidth;
    protected int mBuyThumbHeight;
    protected int mThumWidth;
    protected int mThumHeight;
    protected int mAvatarWidth;
    protected int mAvatarHeight;

    protected long mPregTime = 0;
    protected String mAvatarSmall;

    protected int mAvatarLoadState = 0;
    protected int mAvatarLoadTag = 0;

    protected PgntBabyInfoView mCurrentBabyInfoView;
    protected BabyData mCurBabyData;
    protected long mCurBid;
    protected int mGetPgntInfoRequestId = 0;
    protected int mCareDataRequestId = 0;

    public List<BabyData> babyList;
    public List<Relative> relativeList;
    protected int mRelativeNum = 0;
    protected ArrayList<IdeaQuestionItem> mIdeaCardItems;
    private PgntHeadAdBannerView headAdBannerView;
    private PgntFmItemView fmItemView;
    private ParentingPregTipItem pregTipItem;
    protected int mPosition = -1;
    private boolean autoRefresh = true;
    public ParentingAdapter mParentingAdapter;

    protected Date mSelectedDate;
    protected boolean mIsModuleSkip;
    private boolean babyCreateClicked = false;
    protected TextView mTipTv;
    protected TipItem tipItem;
    public boolean loadMore = false;
    protected long listId;
    protected long startId;
    protected int startIndex;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mBuyThumbWidth = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_width);
        mBuyThumbHeight = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_height);
        mThumWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_width);
        mThumHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_height);
        // Width and height both read the avatar height dimension, so the avatar is square.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        // firstPosition starts at the screen width in pixels.
        firstPosition = ScreenUtils.getScreenWidth(getContext());

        // Any local "action_pgnt_baby_info_changed" broadcast triggers refreshAll(true).
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pgnt_baby_info_changed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshReceiver, filter);

        // Closing an ad elsewhere prunes its banner from this list.
        IntentFilter adFilter = new IntentFilter();
        adFilter.addAction("ad_has_been_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(adClosedReceiver, adFilter);
    }

    // This does nothing until mRecyclerListView has been set.
    public void scrollToTopAndRefresh() {
        if (null != mRecyclerListView) {
            mRecyclerListView.scrollToPosition(0);
        }
    }

    // Passing true shows the progress view and false hides it; visibility is written only when it
    // actually changes, and nothing happens while mProgress is null.
    protected void setState(boolean state) {
        if (null != mProgress) {
            if (state) {
                if ((mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE))
                    mProgress.setVisibility(View.VISIBLE);
            } else {
                if (mProgress.getVisibility() == View.VISIBLE)
                    mProgress.setVisibility(View.GONE);
            }
        }
    }

    public static class TipItem extends BaseItem {
        public String logTrackInfo;

        public TipItem(int itemType) {
            super(itemType);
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

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    protected boolean isInTabHost() {
        // The fragment counts as hosted in a tab unless mIsModuleSkip is set.
        return !mIsModuleSkip;
    }


    protected boolean isNetWorkError() {
        // Any visible empty view is reported as a network error.
        return mEmpty != null && mEmpty.getVisibility() == View.VISIBLE;
    }

    private boolean hasCurrentPlayback;
    private View headerView;
    private int firstPosition;
    private int cardIndex;
    private long evaPuId;

    private ParentMainBaseFragment.NavItemHolder navHolder;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll(true);
        }
    };


    private long adCloseTaskId;

    private BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long aid = intent.getLongExtra("id", -1);
            long requestId = intent.getLongExtra("requestId", -1);
            // Ignore broadcasts without a positive ad id, broadcasts whose requestId equals
            // adCloseTaskId, and broadcasts arriving while the list is empty.
            if (aid <= 0 || requestId == adCloseTaskId
                    || mItems == null || mItems.isEmpty()) {
                return;
            }
            boolean needNotify = false;
            int index;
            for (index = 0; index < mItems.size(); index++) {
                BaseItem item = mItems.get(index);
                // Only the first banner row is processed; the break below stops the scan even when
                // no banner matched.
                if (item.itemType == TYPE_AD_BANNER && item instanceof PgntHeadBannersItem) {
                    List<AdBannerItem> adBannerItems = ((PgntHeadBannersItem) item).mAdBanners;
                    // A banner row with no banners returns without any adapter notification.
                    if (adBannerItems == null || adBannerItems.isEmpty()) {
                        return;
                    }
                    List<AdBannerItem> removedItems = new ArrayList<>();
                    for (int i = 0; i < adBannerItems.size(); i++) {
                        AdBannerItem bannerItem = adBannerItems.get(i);
                        // getPid() is null-checked first because comparing it with the long aid
                        // unboxes it.
                        if (bannerItem != null && bannerItem.adBaseItem != null && bannerItem.adBaseItem.getPid() != null
                                && bannerItem.adBaseItem.getPid() == aid) {
                            removedItems.add(bannerItem);
                        }
                    }
                    adBannerItems.removeAll(removedItems);
                    // Once the last banner is removed, the whole banner row is dropped, along with
                    // a following bottom divider when the position rule below allows.
                    if (adBannerItems.isEmpty()) {
                        needNotify = true;
                        mItems.remove(index);
                        if (index > 0 && index < mItems.size()-1) { //非第一条且非最后一条（只有banner和他的分割线）时，才移除后面的divide
                            BaseItem nextItem =  mItems.get(index+1);
                            if (nextItem != null && nextItem.itemType == TYPE_BOTTOM_DIV)
                                mItems.remove(nextItem);
                        }
                    }
                    break;
                }
            }
            if (mParentingAdapter != null) {
                // Removing rows shifts positions, so the whole list is rebound; otherwise only the
                // row at index is refreshed.
                if (needNotify) {
                    mParentingAdapter.notifyDataSetChanged();
                } else {
                    mParentingAdapter.notifyItemChanged(index);
                }
            }
        }
    };

    private OnFreeListenListener freeListenListener = new OnFreeListenListener() {
        @Override
        public void onfreeListen(String url, String logTrackInfo) {
            onQbb6Click(url);
            addLog("Click_Audio", logTrackInfo, null);
        }
    };

    protected boolean isPlayingInviteFm = false;


    private ITarget<Bitmap> bitmapTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int requestCode) {
            onBitmapResult(result, requestCode);
        }

        public void onBitmapResult(Bitmap bitmap, int requestCode) {
            // On success the avatar is applied with state 0 and the loaded bitmap.
            applyAvatarBitmap(0, bitmap, mAvatarSmall);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int requestCode) {
            // On failure the avatar is applied with state 200 and a null bitmap, keyed by the same
            // mAvatarSmall.
            applyAvatarBitmap(200, null, mAvatarSmall);
        }
    };

    protected void updatePlayState() {
        BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
        boolean isPlaying;
        boolean isAudio;
        int musicId;
        if (curMusicItem != null) {
            // Rows are updated only when the current player item is audio (bbType 1); otherwise
            // the list is left as it is.
            isAudio = curMusicItem.bbType == 1;
            // The long musicId is cast to int before it is compared with each row's audId.
            musicId = (int) curMusicItem.musicId;
            isPlaying = BBMusicHelper.getBBState() == BBState.Playing;
        } else {
            musicId = 0;
            isAudio = false;
            isPlaying = false;
        }
        if (isAudio && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_AUDIO) {
                    // Every TYPE_AUDIO row must be a TreasuryAudioItem, or this cast throws.
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    if (musicId == audioItem.audId) {
                        // The row matching the current track follows the player state and every
                        // other audio row is cleared, so only rows with that audId can show as
                        // playing.
                        audioItem.isPlaying = isPlaying;
                    } else {
                        audioItem.isPlaying = false;
                    }
                }
            }
            if (mParentingAdapter != null) {
                // Playing flags may change on any row, so the whole list is rebound.
                mParentingAdapter.notifyDataSetChanged();
            }
        }
    }

}
