/*
 * Builds the scrolling day page of a pregnancy view: a header with fetus size, weight, due
 * countdown and avatar, followed by cards for reminders, audio, articles, recipes, mall goods,
 * community posts, FM and ads, all tied to one selected pregnancy day. The day is held in
 * mSelectedDate and moves through mDates by the header arrows, the title-bar date picker or
 * onPregDateSelected. Subclasses fill in the hooks left empty here (refreshAll, onDateChanged,
 * playFM, getPgntMainParent, isInvite, isCurrentPgnt) to reload data. updateList and
 * updateListByCache turn the manager's MCellItem list into BaseItems in mItems, reusing earlier
 * items that have the same id, and PgntAdapter draws each row by its itemType. Row clicks go
 * through onListItemClick, scrolling drives view logging, and onResult merges the results of
 * activities launched here, matched by request code.
 */
package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdFlow;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.base.BaseObject;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostItem;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibFM;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.parenting.ParentingTool;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.PregnantRemindItem;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.BTDatePickerNewView;
import com.dw.btime.bpgnt.view.BTDatePickerPop;
import com.dw.btime.bpgnt.view.PgntArticleGGView;
import com.dw.btime.bpgnt.view.PgntBabyInfoView;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.bpgnt.view.PgntNavItem;
import com.dw.btime.bpgnt.view.PgntTopicAdLRView;
import com.dw.btime.bpgnt.view.PgntTopicAdMultiPicView;
import com.dw.btime.bpgnt.view.PgntTopicAdVerticalView;
import com.dw.btime.bpgnt.view.PgntTopicView;
import com.dw.btime.bpgnt.view.PregRemindItem;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImageLoader;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryArticleAdItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base list fragment for the pregnancy day page. Several methods return defaults here (null parent
 * activity, no invite mode, not the current page, empty refresh) and are meant to be overridden.
 * It listens to both avatar overlay animations and to taps on the tool navigation row.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class PgntMainBaseFragment extends BaseListFragment implements Animation.AnimationListener,
                                                             PgntListNavItemView.onNavItemClickListener{
    // Created lazily by the first updateListByCache call and set on mListView there. Later
    // rebuilds only call notifyDataSetChanged. onDestroy clears it.
    protected PgntAdapter mAdapter;
    // Each TYPE_* value is stored as BaseItem.itemType and is also returned unchanged as the
    // adapter view type. The values must therefore stay within 0..23 to fit getViewTypeCount's 24,
    // and a new type needs that count raised.
    protected static final int TYPE_TIP = 0;
    protected static final int TYPE_REMIND = 2;
    protected static final int TYPE_TITLE = 3;
    protected static final int TYPE_DIV = 4;
    protected static final int TYPE_NAV = 1;
    protected static final int TYPE_ARTICLE = 5;
    protected static final int TYPE_AUDIO = 6;
    protected static final int TYPE_RECIPE = 7;
    protected static final int TYPE_REMIND_LOCAL = 8;
    protected static final int TYPE_AD = 9;
    protected static final int TYPE_HEAD_AD = 10;
    protected static final int TYPE_TOPIC_AD_LR = 11;
    protected static final int TYPE_TOPIC_AD_VIDEO = 12;
    protected static final int TYPE_TOPIC_AD_SINGLE_PIC = 13;
    protected static final int TYPE_TOPIC_AD_MULTI_PICS = 14;
    protected static final int TYPE_BUY = 15;
    protected static final int TYPE_TOPIC_TEXT = 16;
    protected static final int TYPE_TOPIC_PIC = 17;
    protected static final int TYPE_REMIND_TOP = 18;
    protected static final int TYPE_REMIND_BOTTOM = 19;
    protected static final int TYPE_REMIND_TITLE = 20;
    protected static final int TYPE_FM = 21;
    protected static final int TYPE_ARTICLE_AD = 22;
    protected static final int TYPE_RECIPE_PLAN = 23;

    // Tag put on the list header view. isTouchInHead compares a row's tag with the literal 1000,
    // so changing this value also needs that comparison changed.
    protected static final int VIEWTAG = 1000;

    // A count of days (8 × 7). beforeEightWeeks compares the selected pregnancy day number against
    // it to decide how crown-rump length is scaled and formatted.
    protected static final int EIGHT_WEEKS = 56;
    // Font mode applied most recently. onFontChanged returns early while the config still matches
    // it, so views are resized only once per change.
    private boolean mLargeFont;
    // The day currently shown. The header texts, the remind title row, findCurrentData and
    // getPregDate all derive their values from it.
    protected Date mSelectedDate;
    private BTDatePickerPop mDatePickPop;
    // Day timestamps in milliseconds produced by initDates. They bound the date picker (first and
    // last entries) and are stepped through by prev and next.
    protected List<Long> mDates;
    // Index into mDates of the shown day. initDates can leave it negative or past the end when
    // today lies outside the range; prev and next clamp it before use.
    protected int mCurrentDateIndex;

    protected View mDatePre;
    protected View mDateNext;
    protected TextView mTipTv;
    // Time base passed to every BTDateUtils pregnancy calculation. makeLocaItemValue treats a
    // value of 0 or less as unset and returns empty text.
    protected long mPregTime = 0;
    protected long mCurBid;
    protected TitleBar mTitleBar;
    // Kept for subclasses; nothing in this class reads it.
    protected boolean mNeedBirthItem;
    // Screen width in pixels, read once in onActivityCreated.
    protected int mScreenWidth;
    protected BabyData mCurBabyData;
    protected boolean mPause = false;
    // Thumbnail sizes for mall rows (mBuyThumb*) and for article, recipe, plan and audio rows
    // (mThum*). They are written onto each row's FileItem before loading, so the loader fetches at
    // that size.
    protected int mBuyThumbWidth;
    protected int mBuyThumbHeight;
    protected int mThumWidth;
    protected int mThumHeight;
    // Tip row made by the latest list build, or null when makeItemTip decided not to show one or
    // when in invite mode.
    protected BaseItem tipItem;

    protected ImageLoader mImageLoader = BTEngine.singleton().getImageLoader();

    // Fetus info view inside the list header, created by setupHead. Every write to it is
    // null-checked because loadHead can run before the header exists.
    protected PgntBabyInfoView mCurrentBabyInfoView;
    // Cache path of the small avatar, set by loadAvatar for small loads. showAvatarLargeView shows
    // this file at once while the large version is fetched, and the small target reports against
    // it.
    protected String mAvatarSmall;
    // Full-screen overlay (R.id.fl_avatar_large) holding mLargeView. It is shown by
    // showAvatarLargeView and made GONE only after the out animation ends.
    protected View mAvatarLargeView;
    protected LargeView mLargeView;
    protected int mAvatarWidth;
    protected int mAvatarHeight;
    protected Animation mInAnimation;
    protected Animation mOutAnimation;
    protected ProgressBar mProgressBar;
    // cache path of the large avatar being downloaded
    private String mLargeAvatarPath;

    // Avatar load state: loadAvatar sets 1 just before starting a request, and onAvatarLoaded
    // moves it to 2 on success or 3 on failure. Callbacks that arrive while it is not 1 are
    // ignored, so a second callback for the same request does nothing.
    protected int mAvatarLoadState = 0;
    // Tag from Request.generateRequestTag for the latest avatar request. The targets receive it
    // but do not compare it; mAvatarLoadState alone gates the callbacks.
    protected int mAvatarLoadTag = 0;

    protected int mGetPgntInfoRequestId = 0;
    protected int mRelativeNum = 0;
    // When true the fragment runs outside the tab host: isInTabHost returns false, and isPgnt
    // counts the page as the pregnancy page without asking a parent activity.
    protected boolean mIsModuleSkip;

    // Index in mItems (header rows not counted) of the inline banner from a 10011 cell, or -1. Set
    // by updateListByCache and read by resetAdScreenState.
    protected int mPosition = -1;
    // One-shot guard for requestGoodsCountOnce. Nothing here resets it, so the goods count is
    // requested at most once per fragment instance.
    protected boolean mGoodsCountGeted = false;

    // When true, the next logVisibleItems call logs every visible row instead of only newly
    // exposed ones. onResume sets it, and it is cleared once a non-header row has been logged.
    private boolean mNeedLogView = true;
    // Scroll snapshot from the previous logVisibleItems call: first visible position, end position
    // (first + count), top offset of the first child, and the last detected direction.
    private int mLastFirstVisible = 0;
    private int mLastVisibleEnd = 0;
    private int mLastTop = 0;
    private boolean mScrollingUp = false;

    protected View mLeftView;
    protected View mRightView;

    // Passed to the navigation row's setInfo. A head banner carousel (cell 10015) sets it false
    // while shown, and closing the carousel sets it true again.
    private boolean mNavVisible = true;

    // Callbacks for the 640-pixel large avatar request. Both outcomes report mLargeAvatarPath, the
    // file the loader writes to, because the large view displays from a file. The code argument (0
    // or 200) is not read by onAvatarLoaded.
    private ITarget<Bitmap> mLargeAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            onAvatarLoaded(0, bitmap, mLargeAvatarPath, true);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            onAvatarLoaded(200, null, mLargeAvatarPath, true);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {}
    };

    // Callbacks for the header avatar request. On success onAvatarLoaded rounds the bitmap and
    // sets it on the header; on error the state becomes 3 and the header is left as it was.
    private ITarget<Bitmap> mSmallAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            onAvatarLoaded(0, bitmap, mAvatarSmall, false);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            onAvatarLoaded(200, null, mAvatarSmall, false);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {}
    };

    // Updated by onPlay only when isInvite() is true; it records whether this page's FM is the one
    // playing.
    protected boolean isPlayingInviteFm = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mBuyThumbWidth = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_width);
        mBuyThumbHeight = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_height);
        mThumWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_width);
        mThumHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_height);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
    }

    // Makes a tap on the title bar text open the date picker inside R.id.root. Does nothing until
    // a subclass has assigned mTitleBar.
    protected void setTitleBarDatePickerClick() {
        if (mTitleBar != null) {
            mTitleBar.setOnClickTitleTextListener(new TitleBar.OnClickTitleTextListener() {
                @Override
                public void onClickTitle(View v) {
                    ViewGroup ll = (ViewGroup)findViewById(R.id.root);
                    showDatePick(ll);
                }
            });
        }
    }

    // The early return compares references, so a new Date object for the same day still goes
    // through. The index is set to the first mDates entry on the same calendar day; if none
    // matches, the old index is kept. Unlike prev and next, this refreshes only the title and does
    // not call onDateChanged.
    protected void onPregDateSelected(Date date) {
        if (mSelectedDate == date) {
            return;
        }
        mSelectedDate = date;
        if (mDates != null && !mDates.isEmpty()) {
            for (int i = 0; i < mDates.size(); i++) {
                long dayTime = mDates.get(i);
                if (BTDateUtils.isTheSameDay(date.getTime(), dayTime)) {
                    mCurrentDateIndex = i;
                    break;
                }
            }
        }
        updateTitleDate();
    }

    // Called by prev and next after the selected day moves. Empty here; subclasses reload the page
    // for the new day.
    protected void onDateChanged() {}

    // Flag is set before the request is made, so calls made while a request is pending do not send
    // a second one.
    private void requestGoodsCountOnce() {
        if (!mGoodsCountGeted) {
            mGoodsCountGeted = true;
            BTEngine.singleton().getMallMgr().requestGoodsCount();
        }
    }


    // Jumps to position 0, which is the header row. No reload happens here.
    public void scrollToTopAndRefresh() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    // Subclass reload hook. onResult calls it with (true, true) after the baby has been edited and
    // still exists.
    protected void refreshAll(boolean checkBid, boolean getCache) {

    }



    // Shows or hides the list's loading indicator (mProgress). INVISIBLE counts as hidden, so show
    // also reveals an invisible indicator; hide sets GONE only when it is currently VISIBLE.
    protected void setState(boolean show) {
        if (mProgress != null) {
            if (show) {
                if (mProgress.getVisibility() == View.GONE
                        || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    // Tab-host mode decides whether links open through getPgntMainParent() and whether results are
    // routed through it.
    protected boolean isInTabHost() {
        return !mIsModuleSkip;
    }

    // Wires the large-avatar overlay: a tap on the overlay or on the large view closes it. Both
    // animations report to this fragment, and onAnimationEnd reacts only to the out animation.
    // Must run before showAvatarLargeView, which starts mInAnimation.
    protected void initLargeAvatar() {
        mAvatarLargeView = findViewById(R.id.fl_avatar_large);
        if (mAvatarLargeView != null) {
            mAvatarLargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAvatarLargeView();
                }
            });
        }

        mLargeView = (LargeView)findViewById(R.id.large_view);
        if (mLargeView != null) {
            mLargeView.setListener(new LargeView.Listener() {
                @Override
                public void startScroll() {

                }

                @Override
                public void onLoad(String url) {

                }

                @Override
                public void onLayoutComplete(boolean success) {

                }

                @Override
                public void onPhotoChanged(int newIndex) {

                }

                @Override
                public void onClick(int position, boolean longClick) {
                    hideAvatarLargeView();
                }

                @Override
                public void onLongClick() {

                }

                @Override
                public void onProgress(String url, int max, int progress) {

                }
            });
        }
        mProgressBar = (ProgressBar)findViewById(R.id.download_progress);
        mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.avatar_left_in);
        mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.avatar_left_out);
        mOutAnimation.setAnimationListener(this);
        mInAnimation.setAnimationListener(this);
    }

    // Same show and hide rules as setState, applied to the large-avatar download progress bar.
    protected void setProgressVisible(boolean show){
        if(mProgressBar != null) {
            if(show) {
                if(mProgressBar.getVisibility() == View.GONE
                        || mProgressBar.getVisibility() == View.INVISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if(mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }


    // Opens the overlay with the cached small avatar so something appears at once, then asks
    // loadAvatar for the same avatar reference in large form (640×640 fit), which replaces it when
    // ready. The parent's bottom bar is hidden while the overlay is up.
    protected void showAvatarLargeView() {
        if (mAvatarLargeView != null) {
            startLargeView(mAvatarSmall);
            mAvatarLargeView.setVisibility(View.VISIBLE);
            mAvatarLargeView.startAnimation(mInAnimation);
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            int dy = getPregDate();
            FetusInfo fetusInfo = parentAstMgr.getFetusInfo(mCurBid, dy);
            if (fetusInfo != null) {
                String avatarLarge = fetusInfo.getTinyAvatar();
                loadAvatar(avatarLarge, true);
            }
            if (getPgntMainParent() != null) {
                getPgntMainParent().setBottomBarVisible(false, true);
            }
        }
    }

    // Wraps the single path in a list because the large view takes a list of local files. Empty
    // paths are ignored.
    protected void startLargeView(String path) {
        if (!TextUtils.isEmpty(path) && mLargeView != null) {
            List<String> list = new ArrayList<>();
            list.add(path);
            mLargeView.setLocalFiles(list);
            mLargeView.start();
        }
    }

    // Only starts the out animation and restores the bottom bar. The overlay becomes GONE and the
    // large view stops in onAnimationEnd.
    protected void hideAvatarLargeView() {
        if (mAvatarLargeView != null) {
            mAvatarLargeView.startAnimation(mOutAnimation);
            if (getPgntMainParent() != null) {
                getPgntMainParent().setBottomBarVisible(true, false);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(mOutAnimation)) {
            if (mAvatarLargeView != null) {
                mAvatarLargeView.setVisibility(View.GONE);
            }
            if (mLargeView != null) {
                mLargeView.stop();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // Network failure is inferred from the empty view being visible; there is no separate error
    // flag.
    protected boolean isNetWorkError() {
        return mEmpty != null && mEmpty.getVisibility() == View.VISIBLE ;
    }

    // Returns null here, so every caller null-checks. Subclasses hosted in the main tab activity
    // return it, which routes navigation and results through that activity.
    protected MainTabActivity getPgntMainParent() {
        return null;
    }

    // Brings the isPlaying flags of audio rows in line with the global player. Rows change only
    // when the player's current item has bbType 1; otherwise they are left alone. Example: player
    // on musicId 42 and playing sets the row with audId 42 to true and every other audio row to
    // false; if paused, all become false.
    protected void updatePlayState() {
        int musicId = 0;
        boolean isTipic = false;
        boolean isPlaying = false;
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null) {
            isTipic = item.bbType == 1;
            musicId = (int) item.musicId;
            isPlaying = BBMusicHelper.getBBState() == BBState.Playing;
        }
        if (isTipic && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == TYPE_AUDIO) {
                        TreasuryAudioItem treasuryAudioItem
                                = (TreasuryAudioItem)baseItem;
                        if (musicId == treasuryAudioItem.audId) {
                            treasuryAudioItem.isPlaying = isPlaying;
                        } else {
                            treasuryAudioItem.isPlaying = false;
                        }
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    // Routes a row tap by itemType. Each case casts to the class updateListByCache creates for
    // that type, so a type paired with another class would throw ClassCastException. Article,
    // recipe and plan clicks use request code 76 and audio uses 79; onResult handles both.
    protected void onListItemClick(BaseItem item) {
        if (item == null) {
            return;
        }
        int type = item.itemType;
        switch (type) {
            case TYPE_TIP:
                // The pending flag stops a second launch during the same call. toBabyCreate clears
                // it before returning.
                if (!mBabyCreatePending) {
                    mBabyCreatePending = true;
                    toBabyCreate(true, false);
                }
                break;
            case TYPE_REMIND:
                PregRemindItem remindItem = (PregRemindItem)item;
                // A remind row only logs. The page type passed, 10000, is the same number as the
                // remind cell type.
                addLog("Click", remindItem.logTrackInfo, makeControlExtInfo(null, null, String.valueOf(10000)));
                break;
            case TYPE_ARTICLE:
                // In tab-host mode the link opens from the parent activity so its result returns
                // there; otherwise from this fragment's activity. Code 76 later lets onResult
                // update the like state and comment count.
                FragmentActivity activity = isInTabHost() ? getPgntMainParent() : getActivity();
                TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                onQbb6Click(activity, articleItem.url, 76);
                Map<String, String > articleArgs = new HashMap<>();
                articleArgs.put("Type", "article");
                Flurry.logEvent("Pgnt Click Article", articleArgs);
                addLog("Click", articleItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getBTActivity(), articleItem.adTrackApiList, 2);
                break;
            case TYPE_AUDIO:
                PregnantMgr pregPregnantMgr = BTEngine.singleton().getPregnantMgr();
                TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                // The manager keeps the tapped item and the audio set for this bid and day so the
                // player can step through neighbours. The extras below are what the player screen
                // reads; code 79 comes back to onResult.
                pregPregnantMgr.setTreasuryAudioItem(audioItem);
                pregPregnantMgr.setCurrentAudios(mCurBid, getPregDate());
                Intent intent = new Intent(getContext(), TreasuryAudioPlayActivity.class);
                intent.putExtra("treasury_audio_source", audioItem.source);
                intent.putExtra("treasury_audio_pic", audioItem.picture);
                intent.putExtra("treasury_audio_id", audioItem.audId);
                intent.putExtra("treasury_audio_log_track_info", audioItem.logTrackInfo);
                intent.putExtra("treasury_audio_title", audioItem.title);
                intent.putExtra("treasury_audio_is_fav", audioItem.liked);
                intent.putExtra("treasury_audio_url", audioItem.url);
                intent.putExtra("treasury_album_id", audioItem.albumId);
                intent.putExtra("treasury_album_title", audioItem.albumTitle);
                intent.putExtra("treasury_audio_duration", audioItem.duration);
                intent.putExtra("lrc_url", audioItem.lrc);
                intent.putExtra("secret", audioItem.secret);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("is_from_pgnt_main", true);
                intent.putExtra("treasury_music_play", true);
                intent.putExtra("from_invitation", isInvite());
                startActivityForResult(intent, 79);
                Map<String, String > audioArgs = new HashMap<>();
                audioArgs.put("Type", "audio");
                Flurry.logEvent("Pgnt Click Audio", audioArgs);
                addLog("Click", audioItem.logTrackInfo, makeExtInfo(null));
                break;
            case TYPE_RECIPE:
                activity = isInTabHost() ? getPgntMainParent() : getActivity();
                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                onQbb6Click(activity, recipeItem.url, 76);
                Map<String, String > recipeArgs = new HashMap<>();
                recipeArgs.put("Type", "recipe");
                Flurry.logEvent("Pgnt Click Recipe", recipeArgs);
                addLog("Click", recipeItem.logTrackInfo, makeExtInfo(null));
                break;
            case TYPE_REMIND_LOCAL:
                break;
            case TYPE_AD:
            case TYPE_HEAD_AD:
                // Logs the click and sends monitor type 2 (click logs pass 2, view logs in
                // logItemView pass 1). A URL that BTUrl can parse is handled in the app; any other
                // URL opens in the Help web screen. An empty URL only logs.
                AdBannerItem bannerItem = (AdBannerItem)item;
                addAdLog("Click", bannerItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), bannerItem.adTrackApiList, 2);
                if (!TextUtils.isEmpty(bannerItem.qbb6url)) {
                    BTUrl btUrl = BTUrl.parser(bannerItem.qbb6url);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                    } else {
                        Intent intentAD = new Intent(getContext(), Help.class);
                        intentAD.putExtra("webview_url", bannerItem.qbb6url);
                        startActivity(intentAD);
                    }
                    Flurry.logEvent("Pgnt Click AD");
                }
                break;
            case TYPE_TOPIC_AD_LR:
            case TYPE_TOPIC_AD_SINGLE_PIC:
            case TYPE_TOPIC_AD_MULTI_PICS:
                // Same URL handling as banners, but the click log and monitor call come after
                // navigation and run even when the URL is empty.
                CommunityPromItem promAdItem = (CommunityPromItem)item;
                if (!TextUtils.isEmpty(promAdItem.url)) {
                    BTUrl btUrl = BTUrl.parser(promAdItem.url);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                    } else {
                        Intent intentAD = new Intent(getContext(), Help.class);
                        intentAD.putExtra("webview_url", promAdItem.url);
                        startActivity(intentAD);
                    }
                }
                addAdLog("Click", promAdItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), promAdItem.adTrackApiList, 2);
                break;
            case TYPE_TOPIC_AD_VIDEO:
                CommunityPromItem promVideoAdItem = (CommunityPromItem)item;
                // Video ads play their video here. Their title's URL is handled by a separate
                // listener set in getView.
                if (promVideoAdItem.videoItem != null) {
                    FileDataUtils.playVideo(getBTActivity(), promVideoAdItem.videoItem);
                }
                addAdLog("Click_Video", promVideoAdItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), promVideoAdItem.adTrackApiList, 2);
                break;
            case TYPE_BUY:
                MallDetailRecommItem mallItem = (MallDetailRecommItem)item;
                addLog("Click", mallItem.logTrackInfo, makeControlExtInfo(null, null,  String.valueOf(10009)));
                // custom values 0, 2, 8 and 9 open the mommy-buy detail screen and 1 opens the
                // mall item detail screen. Any other value only logs. Page type 10009 matches the
                // mall cell type.
                int custom = mallItem.custom;
                long num_iid = mallItem.num_iid;
                if (custom == 0 || custom == 2
                        || custom == 8 || custom == 9) {
                    intent = new Intent(getContext(), MallMommyBuyItemDetailActivity.class);
                    intent.putExtra("mall_numiid", num_iid);
                    startActivity(intent);
                } else if (custom == 1) {
                    intent = new Intent(getContext(), MallItemDetailActivity.class);
                    intent.putExtra("mall_numiid", num_iid);
                    startActivity(intent);
                }
                Map<String, String > mallArgs = new HashMap<>();
                mallArgs.put("Type", "mall");
                Flurry.logEvent("Pgnt Click Mall", mallArgs);
                break;
            case TYPE_TOPIC_TEXT:
            case TYPE_TOPIC_PIC:
                // Opens the post detail screen by pid and logs the click with the post's monitor
                // list.
                CommunityPostItem topicItem = (CommunityPostItem)item;

                intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
                intent.putExtra("community_post_id", topicItem.pid);
                startActivity(intent);
                Map<String, String > bbsArgs = new HashMap<>();
                bbsArgs.put("Type", "bbs");
                Flurry.logEvent("Pgnt Click Bbs", bbsArgs);
                addLog("Click", topicItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), topicItem.adTrackApiList, 2);
                break;
            // Remind decoration rows, the FM row and local remind rows do nothing on a row tap;
            // their views have their own listeners.
            case TYPE_REMIND_TITLE:
                break;
            case TYPE_REMIND_TOP:
                break;
            case TYPE_REMIND_BOTTOM:
                break;
            case TYPE_FM:
                break;
            case TYPE_ARTICLE_AD:
                // Same URL handling as the other ads, followed by the click log and monitor call.
                TreasuryArticleAdItem articleAdItem = (TreasuryArticleAdItem)item;
                if (!TextUtils.isEmpty(articleAdItem.qbb6url)) {
                    BTUrl btUrl = BTUrl.parser(articleAdItem.qbb6url);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                    } else {
                        Intent intentAD = new Intent(getContext(), Help.class);
                        intentAD.putExtra("webview_url", articleAdItem.qbb6url);
                        startActivity(intentAD);
                    }
                }
                addAdLog("Click", articleAdItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), articleAdItem.adTrackApiList, 2);
                break;
            case TYPE_RECIPE_PLAN:
                // Same host selection and request code 76 as articles, but no monitor call.
                activity = isInTabHost() ? getPgntMainParent() : getActivity();
                RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem)item;
                onQbb6Click(activity, planItem.url, 76);
                Map<String, String > recipePlanArgs = new HashMap<>();
                recipePlanArgs.put("Type", "recipe_plan");
                Flurry.logEvent("Pgnt Click Recipe Plan", recipePlanArgs);
                addLog("Click", planItem.logTrackInfo, makeExtInfo(null));
                break;
        }
    }

    // Ad events go to the ad log and content events to the parenting log. Both are tagged with
    // this page's name.
    private void addAdLog(String event, String logTrackInfo, HashMap<String, String> extInfo) {
        AliAnalytics.logAdV3(getPageName(), event, logTrackInfo, extInfo);
    }

    protected void addLog(String event, String logTrackInfo, HashMap<String, String> extInfo) {
        AliAnalytics.logParentingV3(getPageName(), event, logTrackInfo, extInfo);
    }



    // False here. It gates re-logging visible rows on resume and the view log of a selected head
    // banner.
    protected boolean isCurrentPgnt() {
        return false;
    }

    // A tip row appears only when the baby right equals 1 and today, not the selected day, is at
    // most day 84 by calculatePregDate. Example: day 84 returns a TYPE_TIP item and day 85 returns
    // null.
    protected BaseItem makeItemTip() {
        boolean isForce = Utils.getBabyRight(mCurBabyData) == 1;
        BaseItem baseItem = null;
        if (isForce) {
            int pd = BTDateUtils.calculatePregDate(mPregTime, new Date());
            if (pd <= 84) {
                baseItem = new BaseItem(TYPE_TIP);
            }
        }
        return baseItem;
    }

    // Returns the first care record, in the manager's list order, whose exam day is on or after
    // the selected day, comparing both at midnight. Example: selected day 10 with records on days
    // 5, 12 and 20 in that order returns the day-12 record. Returns null unless the baby right
    // equals 1, or when no record qualifies.
    protected PrenatalCareData findCurrentData() {
        PrenatalCareData currentCareData = null;
        boolean isForce = Utils.getBabyRight(mCurBabyData) == 1;
        if (isForce) {
            PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
            List<PrenatalCareData> careDats = pregnantMgr.getCareDataList(mCurBid);
            if (careDats != null) {
                long currentSelected = DateUtils.getCustomTimeInMillis(mSelectedDate, 0, 0, 0, 0);
                for (int i = 0; i < careDats.size(); i++) {
                    PrenatalCareData temp = careDats.get(i);
                    if (temp != null && temp.getExamDate() != null) {
                        long examDate = DateUtils.getCustomTimeInMillis(temp.getExamDate(), 0, 0, 0, 0);
                        if (examDate >= currentSelected) {
                            currentCareData = temp;
                            break;
                        }
                    }
                }
            }
        }
        return currentCareData;
    }

    // Turns an exam date into a countdown to day 280. Example: exam on day 250 leaves 30 days,
    // which is 4 weeks 2 days (format14); day 266 leaves 14, which is 2 weeks (format13); day 275
    // leaves 5 days (format15). On or after day 280, or when mPregTime is unset, it returns empty,
    // and callers then drop the local row.
    protected String makeLocaItemValue(Date examDate) {
        String text = "";
        if (examDate != null && mPregTime > 0) {
            int pregDate = BTDateUtils.calculatePregDate(mPregTime, examDate);
            int nextPregDate  = 280 - pregDate;
            if (nextPregDate > 0) {
                int weeks = nextPregDate / 7;
                int days = nextPregDate % 7;
                Resources resources = getResources();
                if (weeks > 0) {
                    if (days > 0) {
                        text = resources.getString(R.string.str_pgnt_format14, weeks, days);
                    } else {
                        text = resources.getString(R.string.str_pgnt_format13, weeks);
                    }
                } else {
                    text = resources.getString(R.string.str_pgnt_format15, days);
                }
            }
        }
        return text;
    }

    // Outside invite mode the caller's cellItems are replaced by the manager's cells for this bid
    // and selected day; invite mode uses the list it was given. The build always uses the
    // manager's pgntParentTools for the nav row.
    protected void updateList(boolean checkBid, List<MCellItem> cellItems) {
        if (mListView == null) {
            return;
        }
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        mNavVisible = true;
        if (!isInvite()) {
            int dy = getPregDate();
            cellItems = parentAstMgr.getMCellList(mCurBid, dy);
        }
        updateListByCache(checkBid, cellItems, parentAstMgr.pgntParentTools);
    }

    protected boolean isInvite() {
        return false;
    }

    // Height of the first visible child. That is the header only while the list is scrolled to the
    // top, and mListView must already exist.
    public int getHeadHeight() {
        View firstChild = mListView.getChildAt(0);
        return firstChild != null ? firstChild.getHeight() : 0;
    }

    // Inflates the header and adds it before any adapter is set, which older ListView versions
    // require. The VIEWTAG tag lets isTouchInHead recognise it, and the header counts in
    // getHeaderCount, which offsets the logging indices.
    protected void setupHead() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_head, null);
        headView.setTag(VIEWTAG);
        mCurrentBabyInfoView = (PgntBabyInfoView)headView.findViewById(R.id.temp_baby_info_view);
        // Looks up fetus info for the selected day at tap time, so the hook gets data for the day
        // being shown; it may receive null.
        mCurrentBabyInfoView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                int dy = getPregDate();
                FetusInfo fetusInfo = parentAstMgr.getFetusInfo(mCurBid, dy);
                onBabyInfoViewClick(fetusInfo);
            }
        });
        mTipTv = (TextView)headView.findViewById(R.id.tv_tip);
        mCurrentBabyInfoView.setEditOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEdit();
            }
        });
        mListView.addHeaderView(headView);
        mDatePre = headView.findViewById(R.id.img_pgnt_main_head_pre);
        if (mDatePre != null) {
            mDatePre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prev();
                }
            });
        }
        mDateNext = headView.findViewById(R.id.img_pgnt_main_head_next);
        if (mDateNext != null) {
            mDateNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
        }
    }

    // Steps one day back. An index past the end clamps to the last day rather than stepping
    // further, and index 0 stays 0. Example: size 300 with index 300 gives 299, then 298 on the
    // next tap. The title and onDateChanged update even when the index did not move.
    protected void prev() {
        if (mDates != null && !mDates.isEmpty()) {
            if (mCurrentDateIndex >= mDates.size()) {
                mCurrentDateIndex = mDates.size() - 1;
            } else if (mCurrentDateIndex > 0) {
                mCurrentDateIndex--;
            }
            mSelectedDate = new Date(mDates.get(mCurrentDateIndex));
            updateTitleDate();
            onDateChanged();
        }
    }

    // Steps one day forward. A negative index jumps to the first day, and the last index stays
    // put. Example: index -3 gives 0; with size 300, index 299 stays 299 and the page still
    // reloads.
    protected void next() {
        if (mDates != null && !mDates.isEmpty()) {
            if (mCurrentDateIndex < 0) {
                mCurrentDateIndex = 0;
            } else {
                if (mCurrentDateIndex < mDates.size() - 1) {
                    mCurrentDateIndex++;
                }
                if (mCurrentDateIndex >= mDates.size()) {
                    mCurrentDateIndex = mDates.size() - 1;
                }
            }
            mSelectedDate = new Date(mDates.get(mCurrentDateIndex));
            updateTitleDate();
            onDateChanged();
        }
    }

    // Result code 129 makes onResult check whether the baby still exists and then refresh or
    // leave.
    protected void toEdit() {
        Intent intent = new Intent(getContext(), PgntBabyCreate.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 129);
    }

    // Day number = calculatePregIndex + 1 − getBeforeDays(). Example: offset 0 and index 40 give
    // day 41, which is under 56, so true.
    protected boolean beforeEightWeeks() {
        return BTDateUtils.calculatePregIndex(mPregTime, mSelectedDate, getBeforeDays()) + 1 - getBeforeDays() < EIGHT_WEEKS;
    }

    // Fills the header from fetus info and loads the small avatar. setupWeekPreg runs even when
    // fetusInfo is null, so the week text always follows the selected day.
    protected void loadHead(FetusInfo fetusInfo) {
        if (fetusInfo != null) {
            if (fetusInfo.getCrLength() != null) {
                int crLength = fetusInfo.getCrLength();
                // Before eight weeks the raw length is divided by 1000 and shown with up to two
                // decimals. Example: 1250 gives 1.25; decimals = (int)125 % 100 = 25, so "%.2f"
                // gives "1.25". 1500 gives decimals 50, a multiple of 10, so "1.5". 2000 gives
                // decimals 0, so "2". A negative result clears the text.
                if (beforeEightWeeks()) {
                    float length = crLength / 1000.0f;
                    if (length >= 0) {
                        int decimals = (int) (length * 10.0f * 10.0f) % 100;
                        String lengthStr;
                        if (decimals == 0) {
                            lengthStr = String.valueOf((int) length);
                        } else if (decimals % 10 == 0) {
                            lengthStr = String.format("%.1f", length);
                        } else {
                            lengthStr = String.format("%.2f", length);
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format18, lengthStr));
                        }
                    } else if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setStature("");
                    }
                } else {
                    // From eight weeks on, the value is divided by 10000, uses a different format
                    // string and keeps at most one decimal. Example: 123000 gives 12.3, (int)123 %
                    // 10 = 3, so "12.3"; 120000 gives "12".
                    float length = crLength / 10000.0f;
                    if (length >= 0) {
                        String lengthStr;
                        if ((int) (length * 10.0f) % 10 == 0) {
                            lengthStr = String.valueOf((int) length);
                        } else {
                            lengthStr = String.format("%.1f", length);
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format1, lengthStr));
                        }
                    } else if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setStature("");
                    }
                }
            } else if (mCurrentBabyInfoView != null) {
                mCurrentBabyInfoView.setStature("");
            }

            if (fetusInfo.getWeight() != null) {
                // Weight is the raw value divided by 1000, shown whole when the first decimal is
                // zero. Example: 1500 gives "1.5" and 2000 gives "2". Null or negative clears the
                // text.
                float weight = fetusInfo.getWeight() / 1000.0f;
                if (weight >= 0) {
                    String weightStr;
                    if ((int) (10.0f * weight) % 10 == 0) {
                        weightStr = String.valueOf((int) weight);
                    } else {
                        weightStr = String.format("%.1f", weight);
                    }
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setWeight(getResources().getString(R.string.str_pgnt_format2, weightStr));
                    }
                } else if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setWeight("");
                }
            } else if (mCurrentBabyInfoView != null) {
                mCurrentBabyInfoView.setWeight("");
            }

            // Negative preDate means past the due day, shown with its absolute value. 0..280 shows
            // the countdown. Above 280 the time is hidden and a ready status is shown. When
            // preDate is null only the time text is cleared and the previous status stays.
            if (fetusInfo.getPreDate() != null) {
                int preDate = fetusInfo.getPreDate();
                if (preDate < 0) {
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_after_preg);
                        mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                        mCurrentBabyInfoView.setPgntStatusTime(getResources().getString(R.string.str_pgnt_format3, -preDate));
                    }
                } else if (mCurrentBabyInfoView != null) {
                    if (preDate <= 280) {
                        mCurrentBabyInfoView.setPgntStatusTime(getResources().getString(R.string.str_pgnt_format3, preDate));
                        mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                        mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_preg_day_lenght);
                    } else {
                        mCurrentBabyInfoView.setPgntStatusTimeVisible(false);
                        mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_ready_preg);
                    }
                }
            } else if (mCurrentBabyInfoView != null) {
                mCurrentBabyInfoView.setPgntStatusTime("");
            }

            if (mTipTv != null) {
                if (!TextUtils.isEmpty(fetusInfo.getTip())) {
                    mTipTv.setText(String.format(Locale.getDefault(), getString(R.string.mark_content_mark), fetusInfo.getTip()));
                } else {
                    mTipTv.setText("");
                }
            }
            loadAvatar(fetusInfo.getTinyAvatar(), false);
        }
        setupWeekPreg();
    }

    // Works out a download URL and a cache file. A string containing "http" is fetched as is and
    // cached under the MD5 of avatar+bid (or bid.jpg if no digest is available); since size is not
    // in that name, large and small share one file. Any other string is read as file data and
    // fitted to 640×640 (large) or the avatar size (small). An existing cache file is shown at
    // once; otherwise state becomes 1 and an async load goes to the matching target.
    protected void loadAvatar(String avatar, boolean large) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        // Creates the pregnancy cache directory so the loader can write the cache file.
        File cacheDir = new File(Config.getPregnentCachePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String loadUrl;
        String cachePath;
        if (avatar.contains("http")) {
            String md5;
            try {
                md5 = new MD5Digest().md5crypt(avatar + mCurBid);
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                md5 = null;
            }
            if (TextUtils.isEmpty(md5)) {
                cachePath = Config.getPregnentCachePath() + File.separator + mCurBid + ".jpg";
            } else {
                cachePath = Config.getPregnentCachePath() + File.separator + md5 + ".jpg";
            }
            loadUrl = avatar;
        } else {
            loadUrl = null;
            try {
                FileData fileData = FileDataUtils.createFileData(avatar);
                if (fileData == null) {
                    return;
                }
                if (fileData.getFid() != null) {
                    fileData.getFid().longValue();
                }
                String[] urls;
                if (large) {
                    urls = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
                } else {
                    urls = ImageUrlUtil.getFitinImageUrl(fileData, mAvatarWidth, mAvatarHeight, true);
                }
                if (urls != null) {
                    loadUrl = urls[0];
                    cachePath = urls[1];
                } else {
                    loadUrl = null;
                    cachePath = null;
                }
            } catch (Exception ex) {
                cachePath = null;
            }
        }
        if (!TextUtils.isEmpty(cachePath)) {
            // Only small loads record the path, because showAvatarLargeView shows mAvatarSmall as
            // its first image.
            if (!large) {
                mAvatarSmall = cachePath;
            }
            if (new File(cachePath).exists()) {
                setProgressVisible(false);
                if (large) {
                    startLargeView(cachePath);
                } else {
                    try {
                        // Cache hit on the small avatar: decoded straight from the file at avatar
                        // width; a null bitmap clears the header avatar.
                        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(cachePath, mAvatarWidth, mAvatarWidth, true);
                        if (mCurrentBabyInfoView != null) {
                            if (bitmap != null) {
                                mCurrentBabyInfoView.setAvatar(bitmap);
                            } else {
                                mCurrentBabyInfoView.setAvatar(null);
                            }
                        }
                    } catch (OutOfMemoryException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // Stores the destination so mLargeAvatarTarget can report it, and shows progress
                // only for the large overlay.
                if (large) {
                    mLargeAvatarPath = cachePath;
                    setProgressVisible(true);
                }
                // Tag and state are set before the request starts, so a callback that fires
                // straight away still passes the state check in onAvatarLoaded.
                mAvatarLoadTag = Request.generateRequestTag();
                mAvatarLoadState = 1;
                if (large) {
                    BTImageLoader.loadImage(this, loadUrl, cachePath, 2, mAvatarWidth, mAvatarHeight, mLargeAvatarTarget, mAvatarLoadTag);
                } else {
                    BTImageLoader.loadImage(this, loadUrl, cachePath, 2, mAvatarWidth, mAvatarHeight, mSmallAvatarTarget, mAvatarLoadTag);
                }
            }
        }
    }

    // Accepts only results while a request is in flight (state 1). The large branch decides on the
    // path alone, starts the large view from that file and hides the progress bar either way. The
    // small branch needs a bitmap, rounds it with radius argument 0 and sets it on the header.
    private void onAvatarLoaded(int code, Bitmap bitmap, String path, boolean large) {
        if (mAvatarLoadState != 1) {
            return;
        }
        if (large) {
            if (!TextUtils.isEmpty(path)) {
                startLargeView(path);
                mAvatarLoadState = 2;
            } else {
                mAvatarLoadState = 3;
            }
            setProgressVisible(false);
        } else if (bitmap != null) {
            try {
                Bitmap circleBitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setAvatar(circleBitmap);
                }
            } catch (OutOfMemoryException ex) {
                ex.printStackTrace();
            }
            mAvatarLoadState = 2;
        } else {
            mAvatarLoadState = 3;
        }
    }

    // Pregnancy day number of the selected date; today() gives the same for the current date.
    protected int getPregDate() {
        return BTDateUtils.calculatePregDate(mPregTime, mSelectedDate);
    }

    protected int today() {
        return BTDateUtils.calculatePregDate(mPregTime, new Date());
    }

    // Writes the week or date text for mSelectedDate from calculatePregWeek into the header.
    protected void setupWeekPreg() {
        String pregWeek = calculatePregWeek(mPregTime, mSelectedDate);
        if (mCurrentBabyInfoView != null) {
            mCurrentBabyInfoView.setPregWeek(pregWeek);
        }
    }

    // Builds the day list and the index of today. Both arrows are first shown, then hidden case by
    // case: invite mode hides both; index 0 hides back; the last index hides forward; an index
    // outside the list hides both. The order matters: a one-day list at index 0 only hides back.
    protected void initDates() {
        mDates = BTDateUtils.calculatePregDates(mPregTime, getDateOffset());
        mCurrentDateIndex = BTDateUtils.calculatePregIndex(mPregTime, new Date(), getBeforeDays());
        BTViewUtils.setViewVisible(mDatePre);
        BTViewUtils.setViewVisible(mDateNext);
        if (isInvite()) {
            BTViewUtils.setViewInVisible(mDatePre);
            BTViewUtils.setViewInVisible(mDateNext);
        } else if (mCurrentDateIndex == 0) {
            BTViewUtils.setViewInVisible(mDatePre);
        } else if (mCurrentDateIndex == mDates.size() - 1) {
            BTViewUtils.setViewInVisible(mDateNext);
        } else if (mCurrentDateIndex < 0 || mCurrentDateIndex >= mDates.size()) {
            BTViewUtils.setViewInVisible(mDatePre);
            BTViewUtils.setViewInVisible(mDateNext);
        }
    }

    // Title shows the selected day in the month format. mLeftView is visible only while the
    // selected day is not the current calendar day.
    protected void updateTitleDate() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(DateUtils.getDateFormat(mSelectedDate, getResources().getString(R.string.data_format_month)));
            if (!BTDateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
                BTViewUtils.setViewVisible(mLeftView);
            } else {
                BTViewUtils.setViewGone(mLeftView);
            }
        }
    }

    // Rebuilds the rows from cells in this order: nav row (in invite mode only if there are
    // cells), tip row (not in invite mode), each cell's rows by type, then one closing divider.
    // Old rows in mItems with the same id are updated and removed from mItems, so each is reused
    // at most once and keeps per-row state such as like or playing flags. mItems is then replaced
    // and the adapter refreshed.
    protected void updateListByCache(boolean checkBid, List<MCellItem> cellItems, List<ParentingTool> tools) {
        if (mListView == null) {
            return;
        }
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        // The ad blacklist from config is read once and checked against every kind of ad in this
        // build.
        HashMap<Long, Long> blackAds = BTEngine.singleton().getConfig().getAdBannerBlackMap();

        mNavVisible = true;

        List<BaseItem> items = new ArrayList<>();
        PgntNavItem navitem = new PgntNavItem(TYPE_NAV, tools, getContext());
        boolean isInvite = isInvite();
        if (isInvite) {
            if (cellItems != null && !cellItems.isEmpty()) {
                items.add(navitem);
            }
        } else {
            items.add(navitem);
        }
        if (!isInvite) {
            tipItem = makeItemTip();
            if (tipItem != null) {
                items.add(tipItem);
            }
        }

        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null && cellItem.getType() != null) {
                    int type = cellItem.getType();
                    switch (type) {
                        // Remind section: a divider (unless the previous row is FM), a title, then
                        // when the manager returns a list: a top cap, a dummy title row, at most
                        // one remind row, an optional local care row, and a bottom cap.
                        case 10000:
                            String remindTitle = getResources().getString(R.string.str_pgnt_remind);
                            if (!TextUtils.isEmpty(cellItem.getName())) {
                                remindTitle = cellItem.getName();
                            }
                            if (items.size() > 0 && items.get(items.size() - 1).itemType != TYPE_FM) {
                                PgntDividerItem pgntDividerItem = new PgntDividerItem(TYPE_DIV, true);
                                items.add(pgntDividerItem);
                            }
                            PgntTitleItem pgntRemindTitleItem
                                    = new PgntTitleItem(TYPE_TITLE, remindTitle, true, false, null, type);
                            items.add(pgntRemindTitleItem);
                            List<PregnantRemindItem> remindItems = parentAstMgr.getReminds(cellItem);
                            if (remindItems != null) {
                                // The local care row needs a current care record with non-empty
                                // countdown text and is never shown in invite mode.
                                PrenatalCareData prenatalCareData = findCurrentData();
                                String localText = "";
                                boolean add = false;
                                if (prenatalCareData != null) {
                                    localText = makeLocaItemValue(prenatalCareData.getExamDate());
                                    if (!TextUtils.isEmpty(localText)) {
                                        add = true;
                                    }
                                }
                                boolean showLocal = false;
                                if (add && !isInvite) {
                                    showLocal = true;
                                }
                                boolean topBottom = false;
                                // Caps are added only when there is a remind entry or a local row
                                // to frame.
                                if (remindItems.size() > 0 || showLocal) {
                                    topBottom = true;
                                    BaseItem pgntTopRemindItem = new BaseItem(TYPE_REMIND_TOP);
                                    items.add(pgntTopRemindItem);
                                }
                                // The dummy title row is added at j == 0 even if that first entry
                                // is null; the break after the first non-null entry means at most
                                // one remind row is shown.
                                for (int j = 0; j < remindItems.size(); j++) {
                                    if (j == 0) {
                                        BaseItem pgntRemindTitleItemDummy = new BaseItem(TYPE_REMIND_TITLE);
                                        items.add(pgntRemindTitleItemDummy);
                                    }
                                    PregnantRemindItem item = remindItems.get(j);
                                    if (item != null) {
                                        PregRemindItem remindItem = new PregRemindItem(TYPE_REMIND, item);
                                        items.add(remindItem);
                                        break;
                                    }
                                }
                                if (showLocal) {
                                    PgntLocalRemindItem localRemind = new PgntLocalRemindItem(TYPE_REMIND_LOCAL, prenatalCareData, localText);
                                    items.add(localRemind);
                                }
                                if (topBottom) {
                                    BaseItem pgntBottomRemindItem = new BaseItem(TYPE_REMIND_BOTTOM);
                                    items.add(pgntBottomRemindItem);
                                }
                            }
                            break;
                        // Audio section: divider and title only when the list is non-empty; the
                        // title is clickable only when the cell carries data. Each audio reuses
                        // the old row with the same audId (-1 when missing), then checkAudioItem
                        // restores its playing flag from the manager.
                        case 10003:
                            List<LibAudio> audios = parentAstMgr.getAudios(cellItem);
                            if (audios != null) {
                                if (audios.size() > 0) {
                                    String title = cellItem.getName();
                                    if (TextUtils.isEmpty(title)) {
                                        title = getResources().getString(R.string.str_pgnt_music);
                                    }
                                    PgntDividerItem pgntDividerItem = new PgntDividerItem(TYPE_DIV, true);
                                    items.add(pgntDividerItem);
                                    PgntTitleItem pgntTitleItem = new PgntTitleItem(TYPE_TITLE, title, true, audios.size() > 0, cellItem.getData(), type);
                                    items.add(pgntTitleItem);
                                }
                                for (int j = 0; j < audios.size(); j++) {
                                    LibAudio audio = audios.get(j);
                                    if (audio != null) {
                                        int albumId = 0;
                                        TreasuryAudioItem treasuryAudioItem = null;
                                        if (audio.getAlbumId() != null) {
                                            albumId = audio.getAlbumId();
                                        }
                                        if (mItems != null) {
                                            int id = -1;
                                            if (audio.getId() != null) {
                                                id = audio.getId();
                                            }
                                            for (int m = 0; m < mItems.size(); m++) {
                                                BaseItem item = mItems.get(m);
                                                if (item != null && item.itemType == TYPE_AUDIO) {
                                                    TreasuryAudioItem oldItem = (TreasuryAudioItem)item;
                                                    if (oldItem.audId == id) {
                                                        oldItem.update(audio, audio.getPicture(), audio.getAlbumName(), albumId);
                                                        treasuryAudioItem = oldItem;
                                                        mItems.remove(m);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (treasuryAudioItem == null) {
                                            treasuryAudioItem
                                                    = new TreasuryAudioItem(audio, audio.getPicture(), albumId, audio.getAlbumName(), TYPE_AUDIO);
                                        }
                                        // first and last follow the index in the source list, so a
                                        // null entry at either end leaves no row flagged.
                                        treasuryAudioItem.first = j == 0;
                                        treasuryAudioItem.last = j == audios.size() - 1;
                                        checkAudioItem(treasuryAudioItem);
                                        items.add(treasuryAudioItem);
                                    }
                                }
                            }
                            break;
                        // Library section mixing articles, recipes, nutrition plans and inline ad
                        // banners, with no title or divider of its own. Each kind is matched to an
                        // old row by its own id field and its own itemType.
                        case 10002:
                        case 10014:
                            List<BaseObject> baseObjects = parentAstMgr.getLibItems(cellItem);
                            if (baseObjects != null) {
                                for (int j = 0; j < baseObjects.size(); j++) {
                                    BaseObject baseObject = baseObjects.get(j);
                                    if (baseObject != null) {
                                        if (baseObject instanceof LibArticle) {
                                            LibArticle libArticle = (LibArticle)baseObject;
                                            int id = -1;
                                            if (libArticle.getId() != null) {
                                                id = libArticle.getId();
                                            }
                                            TreasuryArticleItem treasuryArticleItem = null;
                                            if (mItems != null) {
                                                for (int m = 0; m < mItems.size(); m++) {
                                                    BaseItem item = mItems.get(m);
                                                    if (item != null && item.itemType == TYPE_ARTICLE) {
                                                        TreasuryArticleItem oldItem = (TreasuryArticleItem)item;
                                                        if (oldItem.artId == id) {
                                                            treasuryArticleItem = oldItem;
                                                            oldItem.update(libArticle);
                                                            mItems.remove(m);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            if (treasuryArticleItem == null) {
                                                treasuryArticleItem = new TreasuryArticleItem(libArticle, TYPE_ARTICLE);
                                            }
                                            treasuryArticleItem.first = j == 0;
                                            treasuryArticleItem.last = j == baseObjects.size() - 1;
                                            // If the row before is already an article, recipe or
                                            // plan, this row is not first, so neighbouring library
                                            // sections read as one block and the top divider stays
                                            // visible.
                                            if (items.size() > 0) {
                                                BaseItem item = items.get(items.size() - 1);
                                                if (item.itemType == TYPE_ARTICLE
                                                        || item.itemType == TYPE_RECIPE
                                                        || item.itemType == TYPE_RECIPE_PLAN) {
                                                    treasuryArticleItem.first = false;
                                                }
                                            }
                                            items.add(treasuryArticleItem);
                                        } else if (baseObject instanceof LibRecipe) {
                                            LibRecipe libRecipe = (LibRecipe)baseObject;
                                            int id = -1;
                                            if (libRecipe.getId() != null) {
                                                id = libRecipe.getId();
                                            }
                                            TreasuryRecipeItem treasuryRecipeItem = null;
                                            if (mItems != null) {
                                                for (int m = 0; m < mItems.size(); m++) {
                                                    BaseItem item = mItems.get(m);
                                                    if (item != null && item.itemType == TYPE_RECIPE) {
                                                        TreasuryRecipeItem oldItem = (TreasuryRecipeItem)item;
                                                        if (oldItem.recId == id) {
                                                            treasuryRecipeItem = oldItem;
                                                            oldItem.update(libRecipe);
                                                            mItems.remove(m);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            if (treasuryRecipeItem == null) {
                                                treasuryRecipeItem = new TreasuryRecipeItem(libRecipe, TYPE_RECIPE);
                                            }
                                            treasuryRecipeItem.first = j == 0;
                                            treasuryRecipeItem.last = j == baseObjects.size() - 1;
                                            if (items.size() > 0) {
                                                BaseItem item = items.get(items.size() - 1);
                                                if (item.itemType == TYPE_ARTICLE
                                                        || item.itemType == TYPE_RECIPE
                                                        || item.itemType == TYPE_RECIPE_PLAN) {
                                                    treasuryRecipeItem.first = false;
                                                }
                                            }
                                            items.add(treasuryRecipeItem);
                                        } else if (baseObject instanceof LibRecipeNutrientPlan) {
                                            LibRecipeNutrientPlan libRecipeNutrientPlan = (LibRecipeNutrientPlan)baseObject;
                                            int id = -1;
                                            if (libRecipeNutrientPlan.getPid() != null) {
                                                id = libRecipeNutrientPlan.getPid();
                                            }
                                            RecipeNutritionPlanItem recipeNutritionPlanItem = null;
                                            if (mItems != null) {
                                                for (int m = 0; m < mItems.size(); m++) {
                                                    BaseItem item = mItems.get(m);
                                                    if (item != null && item.itemType == TYPE_RECIPE_PLAN) {
                                                        RecipeNutritionPlanItem oldItem = (RecipeNutritionPlanItem)item;
                                                        if (oldItem.pid == id) {
                                                            recipeNutritionPlanItem = oldItem;
                                                            oldItem.update(libRecipeNutrientPlan);
                                                            mItems.remove(m);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (recipeNutritionPlanItem == null) {
                                                recipeNutritionPlanItem = new RecipeNutritionPlanItem(libRecipeNutrientPlan, TYPE_RECIPE_PLAN);
                                            }
                                            recipeNutritionPlanItem.isFirst = j == 0;
                                            recipeNutritionPlanItem.isLast = j == baseObjects.size() - 1;
                                            if (items.size() > 0) {
                                                BaseItem item = items.get(items.size() - 1);
                                                if (item.itemType == TYPE_ARTICLE
                                                        || item.itemType == TYPE_RECIPE
                                                        || item.itemType == TYPE_RECIPE_PLAN) {
                                                    recipeNutritionPlanItem.isFirst = false;
                                                }
                                            }
                                            items.add(recipeNutritionPlanItem);
                                        } else if (baseObject instanceof AdBanner) {
                                            AdBanner adBanner = (AdBanner)baseObject;
                                            long aid = -1;
                                            if (adBanner.getAid() != null) {
                                                aid = adBanner.getAid();
                                            }
                                            // A blocked ad is skipped. If it was the last entry,
                                            // the row before it is marked last so the block still
                                            // closes. Example: article, article, blocked ad gives
                                            // the second article last = true.
                                            boolean inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAds, adBanner);
                                            if (inBlackList) {
                                                if (j == baseObjects.size() - 1 && items.size() > 0) {
                                                    BaseItem item = items.get(items.size() - 1);
                                                    if (item.itemType == TYPE_ARTICLE && item instanceof TreasuryArticleItem) {
                                                        ((TreasuryArticleItem)item).last = true;
                                                    }
                                                    if (item.itemType == TYPE_RECIPE && item instanceof TreasuryRecipeItem) {
                                                        ((TreasuryRecipeItem)item).last = true;
                                                    }
                                                    if (item.itemType == TYPE_RECIPE_PLAN && item instanceof RecipeNutritionPlanItem) {
                                                        ((RecipeNutritionPlanItem)item).isLast = true;
                                                    }
                                                }
                                            } else {
                                                TreasuryArticleAdItem articleAdItem = null;
                                                if (mItems != null) {
                                                    for (int m = 0; m < mItems.size(); m++) {
                                                        BaseItem item = mItems.get(m);
                                                        if (item != null && item.itemType == TYPE_ARTICLE_AD) {
                                                            TreasuryArticleAdItem oldItem = (TreasuryArticleAdItem)item;
                                                            if (oldItem.adId == aid) {
                                                                articleAdItem = oldItem;
                                                                oldItem.update(adBanner);
                                                                mItems.remove(m);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (articleAdItem == null) {
                                                    articleAdItem = new TreasuryArticleAdItem(TYPE_ARTICLE_AD, adBanner, false);
                                                }
                                                articleAdItem.first = j == 0;
                                                articleAdItem.last = j == baseObjects.size() - 1;
                                                if (items.size() > 0) {
                                                    BaseItem item = items.get(items.size() - 1);
                                                    if (item.itemType == TYPE_ARTICLE
                                                            || item.itemType == TYPE_RECIPE
                                                            || item.itemType == TYPE_RECIPE_PLAN) {
                                                        articleAdItem.first = false;
                                                    }
                                                }
                                                items.add(articleAdItem);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 10011:
                            // Reset only when a 10011 cell appears; a build with no such cell
                            // keeps the earlier value.
                            mPosition = -1;
                            List<AdBanner> adBanners = parentAstMgr.getAdList(cellItem);
                            if (adBanners != null && !adBanners.isEmpty()) {
                                // Only the first banner is used. The blacklist is checked only
                                // when it has an aid, and a blocked banner adds nothing.
                                AdBanner adBanner = adBanners.get(0);
                                boolean inBlackList = false;
                                if (adBanner != null && adBanner.getAid() != null) {
                                    inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAds, adBanner);
                                }
                                if (adBanner != null && !inBlackList) {
                                    if (items.size() > 0 && items.get(items.size() - 1).itemType != TYPE_FM) {
                                        PgntDividerItem pgntDividerItem = new PgntDividerItem(TYPE_DIV, false);
                                        items.add(pgntDividerItem);
                                    }
                                    AdBannerItem bannerItem = new AdBannerItem(TYPE_AD, adBanner, checkBid);
                                    items.add(bannerItem);
                                    // Records the banner's index in items; resetAdScreenState
                                    // compares it with the visible range to clear lastInScreen.
                                    mPosition = items.size() - 1;
                                }
                            }
                            break;
                        case 10015:
                            // Head carousel: drops blocked banners that have an aid, then inserts
                            // one carousel row directly after the nav row and hides the nav row's
                            // extra part through mNavVisible.
                            List<AdBanner> bannerAds = parentAstMgr.getAdList(cellItem);
                            List<AdBanner> toRemove = new ArrayList<>();
                            if (bannerAds != null) {
                                for (AdBanner temp : bannerAds) {
                                    if (temp != null) {
                                        if (temp.getAid() != null) {
                                            boolean inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAds, temp);
                                            if (inBlackList) {
                                                toRemove.add(temp);
                                            }
                                        }
                                    }
                                }
                                bannerAds.removeAll(toRemove);
                                int addPos = 0;
                                // Finds the nav row; it is normally at index 0, so the carousel
                                // goes in at 1.
                                for (addPos = 0; addPos < items.size(); addPos++) {
                                    if (items.get(addPos).itemType == TYPE_NAV) {
                                        break;
                                    }
                                }
                                if (!bannerAds.isEmpty()) {
                                    ParentingAdCard headCard = new ParentingAdCard();
                                    headCard.setAdBanners(bannerAds);
                                    items.add(addPos + 1, new PgntHeadBannersItem(TYPE_HEAD_AD, headCard));
                                    mNavVisible = false;
                                }
                            }
                            break;
                        case 10009:
                            // Mall section: the goods count is requested once per fragment; rows
                            // reuse old items by num_iid (-1 when missing).
                            requestGoodsCountOnce();
                            List<MallItemRecommend> mallItemRecommends = parentAstMgr.getPreMaimais(cellItem);
                            if (mallItemRecommends != null) {
                                if (mallItemRecommends.size() > 0) {
                                    String title = cellItem.getName();
                                    if (TextUtils.isEmpty(title)) {
                                        title = getResources().getString(R.string.str_today_buy);
                                    }
                                    PgntDividerItem pgntDividerItem = new PgntDividerItem(TYPE_DIV, true);
                                    PgntTitleItem pgntTitleItem = new PgntTitleItem(TYPE_TITLE, title, true, mallItemRecommends.size() > 0, cellItem.getData(), type);
                                    items.add(pgntDividerItem);
                                    items.add(pgntTitleItem);
                                }
                                for (int j = 0; j < mallItemRecommends.size(); j++) {
                                    MallItemRecommend mallItemRecommend = mallItemRecommends.get(j);
                                    if (mallItemRecommend != null) {
                                        long id = -1;
                                        if (mallItemRecommend.getNumIId() != null) {
                                            id = mallItemRecommend.getNumIId();
                                        }
                                        MallDetailRecommItem oldItem = null;
                                        if (mItems != null) {
                                            for (int k = 0; k < mItems.size(); k++) {
                                                BaseItem entry = mItems.get(k);
                                                if (entry != null) {
                                                    if (entry.itemType == TYPE_BUY) {
                                                        MallDetailRecommItem detailRecommItem = (MallDetailRecommItem)entry;
                                                        if (detailRecommItem.num_iid == id) {
                                                            oldItem = detailRecommItem;
                                                            oldItem.update(mallItemRecommend);
                                                            mItems.remove(k);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (oldItem == null) {
                                            oldItem = new MallDetailRecommItem(TYPE_BUY, mallItemRecommend);
                                        }
                                        items.add(oldItem);
                                    }
                                }

                            }
                            break;
                        case 10012:
                            // Community section: posts interleaved with ad flows. Flows whose type
                            // is 1310 are kept unless blocked when they have an aid; every other
                            // type is removed from the list.
                            List<PostItem> postItems = parentAstMgr.getPosts(cellItem);
                            List<AdFlow> adFlows = cellItem.getFlowList();
                            List<AdFlow> flowsToRemove = new ArrayList<>();
                            if (adFlows != null) {
                                for (int j = 0; j < adFlows.size(); j++) {
                                    AdFlow adFlow = adFlows.get(j);
                                    if (adFlow.getType() != null && adFlow.getType() == 1310) {
                                        boolean inBlackList = false;
                                        if (adFlow.getAid() != null) {
                                            inBlackList = BTEngine.singleton().getConfig().isInAdBlackList(blackAds, adFlow);
                                        }
                                        if (inBlackList) {
                                            flowsToRemove.add(adFlow);
                                        }
                                    } else {
                                        flowsToRemove.add(adFlow);
                                    }
                                }
                                adFlows.removeAll(flowsToRemove);
                            }

                            // Sorted by position ascending; flows with a position come before
                            // those without, and two without a position compare equal.
                            if (adFlows != null && adFlows.size() > 1) {
                                Collections.sort(adFlows, new Comparator<AdFlow>() {
                                    @Override
                                    public int compare(AdFlow o1, AdFlow o2) {
                                        return compareFlows(o1, o2);
                                    }

                                    public int compareFlows(AdFlow o1, AdFlow o2) {
                                        if (o1 != null && o2 != null && o1.getPosition() != null && o2.getPosition() != null) {
                                            if (o1.getPosition() < o2.getPosition()) {
                                                return -1;
                                            } else if (o1.getPosition() > o2.getPosition()) {
                                                return 1;
                                            }
                                            return 0;
                                        }

                                        if (o1 != null && o1.getPosition() != null) {
                                            return -1;
                                        }

                                        if (o2 != null && o2.getPosition() != null) {
                                            return 1;
                                        }
                                        return 0;
                                    }
                                });
                            }

                            // Divider before the topic title is drawn without its top line.
                            PgntDividerItem pgntDividerItem = null;
                            if (postItems != null) {
                                if (postItems.size() > 0) {
                                    String topic = getResources().getString(R.string.more_topic);
                                    if (!TextUtils.isEmpty(cellItem.getName())) {
                                        topic = cellItem.getName();
                                    }
                                    if (items.size() > 0 && items.get(items.size() - 1).itemType != TYPE_FM) {
                                        pgntDividerItem = new PgntDividerItem(TYPE_DIV, true);
                                        pgntDividerItem.showTopLine = false;
                                        items.add(pgntDividerItem);
                                    }
                                    PgntTitleItem pgntTitleItem = new PgntTitleItem(TYPE_TITLE, topic, true, postItems.size() > 0, cellItem.getData(), type);
                                    items.add(pgntTitleItem);
                                }
                                // Row index where this section's entries start (after its title).
                                // index below counts rows added since then, so index + 1 is the
                                // 1-based slot being filled.
                                int flowPosition = items.size();
                                int postIndex = 0;
                                int flowIndex = 0;
                                AdFlow adFlow = null;
                                // an ad flow is placed where its position matches the 1-based slot in this section
                                while (postIndex < postItems.size()) {
                                    PostItem postItem = postItems.get(postIndex);
                                    // Fetches the next flow only when none is pending. Example:
                                    // posts P1, P2, P3 and flows at positions 2 and 5. Slot 1:
                                    // position 2 ≠ 1, add P1. Slot 2: add the flow, post index
                                    // unchanged. Slots 3 and 4: P2, P3. The tail loop then places
                                    // the position-5 flow at slot 5, giving P1, A, P2, P3, A.
                                    if (adFlows != null && adFlow == null && flowIndex >= 0 && flowIndex < adFlows.size()) {
                                        adFlow = adFlows.get(flowIndex);
                                    }
                                    int index = items.size() - flowPosition;
                                    if (adFlow != null && adFlow.getPosition() != null) {
                                        if (adFlow.getPosition() != index + 1) {
                                            // keep the flow for a later slot
                                            addPostItem(items, postItem, index == 0);
                                            postIndex++;
                                            continue;
                                        }
                                        // Only the flow is added here; the same post is tried
                                        // again for the next slot.
                                        addFlowItem(items, adFlow, index == 0);
                                        flowIndex++;
                                    } else {
                                        // A missing flow, or one without a position, is stepped
                                        // over. The post is added only once the flows are used up
                                        // (or there are none), so a position-less flow costs a
                                        // pass without adding a post.
                                        flowIndex++;
                                        if (adFlows == null || flowIndex >= adFlows.size()) {
                                            addPostItem(items, postItem, index == 0);
                                            postIndex++;
                                        }
                                    }
                                    adFlow = null;
                                }
                                // Remaining flows are added only when their position equals the
                                // next slot exactly; any others are dropped. Example: four rows so
                                // far and flows at 5 and 7 adds the first at slot 5 and drops the
                                // second, since slot 6 ≠ 7.
                                while (adFlows != null && flowIndex < adFlows.size()) {
                                    int index = items.size() - flowPosition;
                                    AdFlow tailFlow = adFlows.get(flowIndex);
                                    if (tailFlow != null && tailFlow.getPosition() != null
                                            && tailFlow.getPosition() == index + 1) {
                                        addFlowItem(items, tailFlow, index == 0);
                                    }
                                    flowIndex++;
                                }
                            }
                            break;
                        case 10013:
                            LibFM libFM = parentAstMgr.getFm(cellItem);
                            if (libFM != null) {
                                // FM row with no divider. The remind, ad and topic sections skip
                                // their own divider when they follow an FM row.
                                PgntFmItem libFmItem = new PgntFmItem(libFM, cellItem.getName(), TYPE_FM);
                                items.add(libFmItem);
                            }
                            break;
                    }
                }
                // A closing divider without a top line follows the last cell, even if that cell
                // added no rows or was null.
                if (i == cellItems.size() - 1) {
                    PgntDividerItem pgntDividerItem = new PgntDividerItem(TYPE_DIV, false);
                    items.add(pgntDividerItem);
                }
            }
        }


        // The new list replaces mItems only after every reuse lookup against the old one is done.
        // The adapter reads mItems directly, so it is notified straight after.
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new PgntAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view shows only when no row at all was built.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }



    // Section title row. clickable is true only when requested and extraData is non-empty;
    // dataType holds the cell type the title belongs to.
    class PgntTitleItem extends BaseItem {
        public String title;
        public boolean showTitle;
        public boolean clickable;
        public String extraData;
        public int dataType;
        public PgntTitleItem(int type, String title, boolean showTitle, boolean clickable, String extraData, int dataType) {
            super(type);
            this.title = title;
            this.showTitle = showTitle;
            // A title cannot be clickable without extra data.
            this.clickable = clickable && !TextUtils.isEmpty(extraData);
            this.extraData = extraData;
            this.dataType = dataType;
        }
    }

    // Spacer row; showTopLine controls the top line view kept in PgntDivHolder.
    static class PgntDividerItem extends BaseItem {
        public boolean showTopLine;
        PgntDividerItem(int type, boolean showTopLine) {
            super(type);
            this.showTopLine = showTopLine;
        }
    }

    static class PgntDivHolder {
        ImageView topLine;

        private PgntDivHolder() {}
    }

    // View holder for the local care row. largeFontApplied records which font mode its text views
    // were last sized for, because rows are recycled.
    static class PgntLocalRemindHolder {
        TextView desView;
        TextView recordView;
        private boolean largeFontApplied;

        private PgntLocalRemindHolder() {}

        /**
         * Prefixes the countdown with a label. The label is sized 15 and the rest 14, in dip
         * because the span flag is true. Example: a 5-character label spans [0,5) at 15 and
         * [5,end) at 14.
         */
        void setRemindText(String text) {
            Resources resources = desView.getContext().getResources();
            String str_check = resources.getString(R.string.str_pgnt_check_remind);
            text = str_check + text;
            SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
            spannableText.setSpan(
                    new AbsoluteSizeSpan(15, true), 0, str_check.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(
                    new AbsoluteSizeSpan(14, true), str_check.length(),
                    spannableText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            desView.setText(spannableText);
        }

        /**
         * Resizes text only when the config mode differs from the one last applied to this holder,
         * so repeated calls do not grow the text again.
         */
        private void refreshFont() {
            boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
            if ((largeFont && !largeFontApplied) || (!largeFont && largeFontApplied)) {
                BTViewUtils.updateTextSizeAfterFontChange(desView);
                BTViewUtils.updateTextSizeAfterFontChange(recordView);
            }
            largeFontApplied = largeFont;
        }
    }

    // Shared holder for article, recipe and nutrition plan rows, which use the same layout.
    static class PgntArticleHolder {
        ImageView thumbView;
        TextView titleView;
        TextView categoryView;
        ImageView topDividerView;
        private boolean largeFontApplied;

        private PgntArticleHolder() {}

        void setTitle(String text) {
            titleView.setText(text);
        }

        void setCategory(String text) {
            categoryView.setText(text);
        }

        private void refreshFont() {
            boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
            if ((largeFont && !largeFontApplied) || (!largeFont && largeFontApplied)) {
                BTViewUtils.updateTextSizeAfterFontChange(titleView);
                BTViewUtils.updateTextSizeAfterFontChange(categoryView);
            }
            largeFontApplied = largeFont;
        }
    }

    // Local care row data. Its text is the countdown followed by the names of care items with
    // status 1, joined by the separator resource. Example: items A (status 1), B (0), C (1) give
    // countdown + "A" + separator + "C". It is an inner class because it reads resources from the
    // fragment.
    class PgntLocalRemindItem extends BaseItem {
        public int localType;
        public long careId;
        public long careLid;
        public String logTrackInfo;
        public String remindText;
        public PgntLocalRemindItem(int type, PrenatalCareData prenatalCareData, String remindText) {
            super(type);
            if (prenatalCareData != null) {
                logTrackInfo = prenatalCareData.getLogTrackInfo();
                if (prenatalCareData.getId() != null) {
                    this.careId = prenatalCareData.getId();
                }
                if (prenatalCareData.getLid() != null) {
                    this.careLid = prenatalCareData.getLid();
                }
                if (prenatalCareData.getLocal() != null) {
                    localType = prenatalCareData.getLocal();
                }
                if (!TextUtils.isEmpty(remindText)) {
                    this.remindText = remindText;
                }

                List<PrenatalCareItem> prenatalCareItems = prenatalCareData.getItems();
                StringBuilder stringBuilder = new StringBuilder();
                if (prenatalCareItems != null) {
                    for (int i = 0; i < prenatalCareItems.size(); i++) {
                        PrenatalCareItem item = prenatalCareItems.get(i);
                        if (item != null && !TextUtils.isEmpty(item.getName())
                                && item.getStatus() != null && item.getStatus() == 1) {
                            String showStr;
                            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                                showStr = getResources().getString(R.string.str_dou_hao) + item.getName();
                            } else {
                                showStr = item.getName();
                            }
                            stringBuilder.append(showStr);
                        }
                    }
                }
                this.remindText += stringBuilder.toString();
            }
        }

        /**
         * Refreshes in place after a record is edited. A non-empty remindText replaces the old
         * text before the item names are appended, so names are not added twice.
         */
        public void update(PrenatalCareData prenatalCareData, String remindText) {
            if (prenatalCareData != null) {
                logTrackInfo = prenatalCareData.getLogTrackInfo();
                if (prenatalCareData.getId() != null) {
                    this.careId = prenatalCareData.getId();
                }
                if (prenatalCareData.getLid() != null) {
                    this.careLid = prenatalCareData.getLid();
                }
                if (prenatalCareData.getLocal() != null) {
                    localType = prenatalCareData.getLocal();
                }
                if (!TextUtils.isEmpty(remindText)) {
                    this.remindText = remindText;
                }
                List<PrenatalCareItem> prenatalCareItems = prenatalCareData.getItems();
                StringBuilder stringBuilder = new StringBuilder();
                if (prenatalCareItems != null) {
                    for (int i = 0; i < prenatalCareItems.size(); i++) {
                        PrenatalCareItem item = prenatalCareItems.get(i);
                        if (item != null && !TextUtils.isEmpty(item.getName())
                                && item.getStatus() != null && item.getStatus() == 1) {
                            String showStr;
                            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                                showStr = getResources().getString(R.string.str_dou_hao) + item.getName();
                            } else {
                                showStr = item.getName();
                            }
                            stringBuilder.append(showStr);
                        }
                    }
                }
                this.remindText += stringBuilder.toString();
            }
        }
    }

    // Adapter over the fragment's mItems. Every change to mItems must be followed by
    // notifyDataSetChanged, which also passes the current list to setItems.
    public class PgntAdapter extends BaseAdapter {
        PgntAdapter() {
            setItems(mItems);
        }

        @Override
        public void notifyDataSetChanged() {
            setItems(mItems);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int idx) {
            if (mItems == null || idx < 0 || idx >= mItems.size()) {
                return null;
            }
            return mItems.get(idx);
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        /**
         * 24 view types cover itemType values 0..23.
         */
        @Override
        public int getViewTypeCount() {
            return 24;
        }

        /**
         * Title rows are disabled, so they take no row clicks and show no press state. Rows past
         * the end report enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            BaseItem info = (BaseItem) getItem(position);
            if (info != null) {
                return info.itemType != TYPE_TITLE;
            }
            return true;
        }

        /**
         * itemType doubles as the view type, so ListView only recycles views between rows of the
         * same type.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem info = (BaseItem) getItem(position);
            return info.itemType;
        }

        /**
         * Builds a view for the row's type when there is nothing to recycle, then binds the row's
         * data. Views that need bound data keep a holder or a TextView in their tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            if (view == null) {
                if (item.itemType == TYPE_TIP) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_tip_item, parent, false);
                } else if (item.itemType == TYPE_REMIND_TOP) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_pgnt_remind_top_bottom, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 15)));
                    if (view instanceof ImageView) {
                        ImageView imageView = (ImageView)view;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(R.drawable.bg_pgnt_remind_top);
                    }
                } else if (item.itemType == TYPE_REMIND_BOTTOM) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_pgnt_remind_top_bottom, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 15)));
                    if (view instanceof ImageView) {
                        ImageView imageView = (ImageView)view;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(R.drawable.bg_pgnt_remind_bottom);
                    }
                } else if (item.itemType == TYPE_REMIND_TITLE) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_remind_title, parent, false);
                    TextView pgntText = (TextView)view.findViewById(R.id.tv_pgnt_remind_title);
                    TextView pgntWeek = (TextView)view.findViewById(R.id.tv_pgnt_remind_baby_date);
                    String path = null;
                    // The font file name is worked out once and cached in the static Config. It
                    // comes from a fixed font URL passed through the MD5 file name generator, with
                    // a literal name used if that returns empty. If the typeface cannot be created
                    // the exception is swallowed and the default font stays.
                    if (TextUtils.isEmpty(Config.font_file_name)) {
                        String fileName = Config.font_file_name;
                        if (TextUtils.isEmpty(fileName)) {
                            String name = new MD5FileNameGenerator().generator("http://static.example/font/FZYYS.ttf");
                            if (TextUtils.isEmpty(name)) {
                                fileName = "YaSong.ttf";
                            } else {
                                fileName = name + ".ttf";
                            }
                        }
                        Config.font_file_name = fileName;
                    }
                    path = new File(Config.getFontPath(), Config.font_file_name).getAbsolutePath();
                    try {
                        Typeface typeFace = Typeface.createFromFile(path);
                        pgntWeek.setTypeface(typeFace);
                        pgntText.setTypeface(typeFace);
                    } catch (RuntimeException ex) {}
                    // The tag holds the week TextView so binding and onFontChanged can reach it
                    // without a lookup.
                    view.setTag(pgntWeek);
                } else if (item.itemType == TYPE_REMIND_LOCAL) {
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.pgnt_main_list_remind_local, parent, false);
                    PgntLocalRemindHolder holder = new PgntLocalRemindHolder();
                    holder.desView = (TextView) view.findViewById(R.id.tv_pgnt_local_remind_des);
                    holder.recordView = (TextView) view.findViewById(R.id.tv_pgnt_local_remind_record);

                    String path = null;
                    if (TextUtils.isEmpty(Config.font_file_name)) {
                        String fileName = Config.font_file_name;
                        if (TextUtils.isEmpty(fileName)) {
                            String name = new MD5FileNameGenerator().generator("http://static.example/font/FZYYS.ttf");
                            if (TextUtils.isEmpty(name)) {
                                fileName = "YaSong.ttf";
                            } else {
                                fileName = name + ".ttf";
                            }
                        }
                        Config.font_file_name = fileName;
                    }
                    path = new File(Config.getFontPath(), Config.font_file_name).getAbsolutePath();
                    try {
                        Typeface typeFace = Typeface.createFromFile(path);
                        holder.desView.setTypeface(typeFace);
                    } catch (RuntimeException ex) {}


                    view.setTag(holder);
                } else if (item.itemType == TYPE_REMIND) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_remind_item, parent, false);
                    TextView pgntRemindText = (TextView)view.findViewById(R.id.tv_pgnt_remind_des);

                    String path = null;
                    if (TextUtils.isEmpty(Config.font_file_name)) {
                        String fileName = Config.font_file_name;
                        if (TextUtils.isEmpty(fileName)) {
                            String name = new MD5FileNameGenerator().generator("http://static.example/font/FZYYS.ttf");
                            if (TextUtils.isEmpty(name)) {
                                fileName = "YaSong.ttf";
                            } else {
                                fileName = name + ".ttf";
                            }
                        }
                        Config.font_file_name = fileName;
                    }
                    path = new File(Config.getFontPath(), Config.font_file_name).getAbsolutePath();
                    try {
                        Typeface typeFace = Typeface.createFromFile(path);
                        pgntRemindText.setTypeface(typeFace);
                    } catch (RuntimeException ex) {}

                    view.setTag(pgntRemindText);
                } else if (item.itemType == TYPE_NAV) {
                    // Built in code rather than inflated; binding gives it its tools and this
                    // fragment as its click listener.
                    view = new PgntListNavItemView(getContext());
                } else if (item.itemType == TYPE_TITLE) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_title_item, parent, false);
                    TextView titleView = (TextView)view.findViewById(R.id.tv_title);
                    view.setTag(titleView);
                } else if (item.itemType == TYPE_DIV) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                    ImageView topLine = (ImageView)view.findViewById(R.id.top_line);
                    PgntDivHolder holder = new PgntDivHolder();
                    holder.topLine = topLine;
                    view.setTag(holder);
                } else if (item.itemType == TYPE_ARTICLE
                        || item.itemType == TYPE_RECIPE
                        || item.itemType == TYPE_RECIPE_PLAN) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_article_item, parent, false);
                    PgntArticleHolder holder = new PgntArticleHolder();
                    holder.thumbView = (ImageView)view.findViewById(R.id.img_pgnt_article_item);
                    holder.titleView = (TextView)view.findViewById(R.id.tv_pgnt_article_item_title);
                    holder.categoryView = (TextView)view.findViewById(R.id.tv_pgnt_article_item_topic);
                    holder.topDividerView = (ImageView)view.findViewById(R.id.img_pgnt_article_item_top_divider);
                    view.setTag(holder);
                } else if (item.itemType == TYPE_ARTICLE_AD) {
                    view = new PgntArticleGGView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                } else if (item.itemType == TYPE_AUDIO) {
                    view = new TreasuryAudioItemView(getContext());
                } else if (item.itemType == TYPE_AD) {
                    view = new CloseableBannerView(getContext());
                    ((CloseableBannerView)view).removeTopAndBottomPadding();
                } else if (item.itemType == TYPE_HEAD_AD) {
                    view = new PgntHeadAdBannerView(getContext());
                } else if (item.itemType == TYPE_TOPIC_AD_LR) {
                    view = new PgntTopicAdLRView(getContext());
                    int pgntTopicAdLRHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_height);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pgntTopicAdLRHeight);
                    view.setLayoutParams(params);
                } else if (item.itemType == TYPE_TOPIC_AD_SINGLE_PIC || item.itemType == TYPE_TOPIC_AD_VIDEO) {
                    view = new PgntTopicAdVerticalView(getContext());
                } else if (item.itemType == TYPE_TOPIC_AD_MULTI_PICS) {
                    view = new PgntTopicAdMultiPicView(getContext());
                } else if (item.itemType == TYPE_BUY) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.parent_ast_list_buy_item, parent, false);
                } else if (item.itemType == TYPE_TOPIC_PIC || item.itemType == TYPE_TOPIC_TEXT) {
                    view = new PgntTopicView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                } else if (item.itemType == TYPE_FM) {
                    view = new PgntFmItemView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
            }


            if (item.itemType == TYPE_REMIND_TITLE) {
                // The remind title text comes from the selected day via calculatePregWeek3, not
                // from the row's item.
                Object titleObject = view.getTag();
                if (titleObject instanceof TextView) {
                    TextView titleView = (TextView)titleObject;
                    titleView.setText(calculatePregWeek3(mPregTime, mSelectedDate));
                }
            } else if (item.itemType == TYPE_REMIND) {
                PregRemindItem pregRemindItem = (PregRemindItem)item;
                Object textObject = view.getTag();
                if (textObject instanceof TextView) {
                    TextView remindTextView = (TextView)textObject;
                    remindTextView.setText(pregRemindItem.des);
                }
            } else if (item.itemType == TYPE_REMIND_LOCAL) {
                PgntLocalRemindHolder holder = (PgntLocalRemindHolder) view.getTag();
                PgntLocalRemindItem localRemind = (PgntLocalRemindItem)item;
                final long careId = localRemind.careId;
                final long careLid = localRemind.careLid;
                final int localType = localRemind.localType;
                if (holder != null) {
                    holder.setRemindText(localRemind.remindText);
                    // Listener is reattached on every bind with values copied from the current
                    // item, so a recycled view acts on the row it now shows.
                    holder.recordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toRecord(careId, careLid, localType);
                        }
                    });
                }
            } else if (item.itemType == TYPE_NAV) {
                if (view instanceof PgntListNavItemView) {
                    PgntNavItem navItem = (PgntNavItem)item;
                    PgntListNavItemView navItemView = (PgntListNavItemView)view;
                    if (navItem != null && navItemView != null) {
                        // mNavVisible decides how the nav row draws while a head carousel is
                        // present.
                        navItemView.setInfo(mNavVisible, navItem);
                    }
                    BTImageLoader.loadImages(PgntMainBaseFragment.this, navItem.fileItemList, navItemView);
                    navItemView.setListener(PgntMainBaseFragment.this);
                }
            } else if (item.itemType == TYPE_TITLE) {
                Object textObject = view.getTag();
                PgntTitleItem titleItem = (PgntTitleItem)item;
                if (textObject != null && textObject instanceof TextView) {
                    TextView titleView = (TextView)textObject;
                    titleView.setText(titleItem.title);
                }
            } else if (item.itemType == TYPE_ARTICLE) {
                TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                PgntArticleHolder articleHolder = (PgntArticleHolder) view.getTag();
                if (!TextUtils.isEmpty(articleItem.articleCategory)) {
                    // Category is shown with a "#" prefix, or cleared when empty, so a recycled
                    // view does not keep the previous row's text.
                    articleHolder.setCategory("#" + articleItem.articleCategory);
                } else {
                    articleHolder.setCategory("");
                }
                articleHolder.setTitle(articleItem.title);
                FileItem imageItem = null;
                if (articleItem.fileItemList != null && !articleItem.fileItemList.isEmpty()) {
                    imageItem = articleItem.fileItemList.get(0);
                }
                if (imageItem != null) {
                    // Display size is written onto the item's FileItem before loading, so the
                    // loader requests a thumbnail at the list size.
                    imageItem.index = 0;
                    imageItem.displayWidth = mThumWidth;
                    imageItem.displayHeight = mThumHeight;
                }
                BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, articleHolder.thumbView);
                // The first row in a block hides its top divider and later rows show it.
                if (articleItem.first) {
                    BTViewUtils.setViewInVisible(articleHolder.topDividerView);
                } else {
                    BTViewUtils.setViewVisible(articleHolder.topDividerView);
                }
            } else if (item.itemType == TYPE_RECIPE) {
                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                PgntArticleHolder recipeHolder = (PgntArticleHolder) view.getTag();
                if (!TextUtils.isEmpty(recipeItem.recipeCategory)) {
                    recipeHolder.setCategory("#" + recipeItem.recipeCategory);
                } else {
                    recipeHolder.setCategory("");
                }
                recipeHolder.setTitle(recipeItem.title);
                FileItem imageItem = null;
                if (recipeItem.fileItemList != null && !recipeItem.fileItemList.isEmpty()) {
                    imageItem = recipeItem.fileItemList.get(0);
                }
                if (imageItem != null) {
                    imageItem.index = 0;
                    imageItem.displayWidth = mThumWidth;
                    imageItem.displayHeight = mThumHeight;
                }
                BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, recipeHolder.thumbView);
                if (recipeItem.first) {
                    BTViewUtils.setViewInVisible(recipeHolder.topDividerView);
                } else {
                    BTViewUtils.setViewVisible(recipeHolder.topDividerView);
                }
            } else if (item.itemType == TYPE_RECIPE_PLAN) {
                RecipeNutritionPlanItem recipeNutritionPlanItem = (RecipeNutritionPlanItem)item;
                PgntArticleHolder recipeHolder = (PgntArticleHolder) view.getTag();
                if (!TextUtils.isEmpty(recipeNutritionPlanItem.name)) {
                    recipeHolder.setCategory("#" + recipeNutritionPlanItem.name);
                } else {
                    recipeHolder.setCategory("");
                }
                FileItem imageItem = recipeNutritionPlanItem.mPicItem;
                if (imageItem != null) {
                    imageItem.index = 0;
                    imageItem.displayWidth = mThumWidth;
                    imageItem.displayHeight = mThumHeight;
                }
                BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, recipeHolder.thumbView);
                recipeHolder.setTitle(recipeNutritionPlanItem.title);

                if (recipeNutritionPlanItem.isFirst) {
                    BTViewUtils.setViewInVisible(recipeHolder.topDividerView);
                } else {
                    BTViewUtils.setViewVisible(recipeHolder.topDividerView);
                }
            } else if (item.itemType == TYPE_FM) {
                if (view instanceof PgntFmItemView) {
                    // Keeps the FM view bound most recently; onPlay, onPaused, onStopped and
                    // setFirstFMAudio all act on it.
                    fmItemView = (PgntFmItemView) view;
                    fmItemView.setFMAudio((PgntFmItem) item);
                    fmItemView.setFMControlClickListener(new PgntFmItemView.OnFMControlClickListener() {
                        @Override
                        public void onPlayClick(final PgntFmItem item) {
                            // On a mobile network a new FM play needs either the stored 4G
                            // permission or the dialog's approval. Tapping an FM that is already
                            // playing goes straight to playFM.
                            if (BTNetWorkUtils.isMobileNetwork(getContext())) {
                                if (!isFmPlaying(item)) {
                                    BTEngine btEngine = BTEngine.singleton();
                                    if (btEngine.getCommonMgr().isAllowPlayAudioIn4G()) {
                                        playFM(item);
                                    } else {
                                        showFmFlowDialog(item);
                                    }
                                } else {
                                    playFM(item);
                                }
                            } else {
                                playFM(item);
                            }
                        }

                        @Override
                        public void onNextClick(PgntFmItem item) {
                            // Logs a forward step with state "1" and the playback position. It
                            // advances only when the player is on this FM set; if it is on
                            // something else, it starts this FM like a play tap; with no current
                            // item it does nothing.
                            BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                            if (curItem != null) {
                                addLog("Next_Audio",
                                        curItem.getExtValue("key_log_track_info"),
                                        makeControlExtInfo("1", null, null));
                                addLog("Play_Audio",
                                        curItem.getExtValue("key_log_track_info"),
                                        makeControlExtInfo(null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null));
                                if (curItem.bbSource == BBSource.FM) {
                                    if (item.mLibFM.getId().intValue() == curItem.setId) {
                                        BBMusicHelper.bbNext();
                                    }
                                } else {
                                    onPlayClick(item);
                                }
                            }
                        }

                        @Override
                        public void onPreClick(PgntFmItem item) {
                            // Same as onNextClick but logs state "0" and steps back.
                            BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                            if (curItem != null) {
                                addLog("Next_Audio",
                                        curItem.getExtValue("key_log_track_info"),
                                        makeControlExtInfo("0", null, null));
                                addLog("Play_Audio",
                                        curItem.getExtValue("key_log_track_info"),
                                        makeControlExtInfo(null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null));
                                if (curItem.bbSource == BBSource.FM) {
                                    if (item.mLibFM.getId().intValue() == curItem.setId) {
                                        BBMusicHelper.bbPrev();
                                    }
                                } else {
                                    onPlayClick(item);
                                }
                            }
                        }
                    });
                }
            } else if (item.itemType == TYPE_AUDIO) {
                TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                FileItem imageItem = null;
                if (audioItem.fileItemList != null && !audioItem.fileItemList.isEmpty()) {
                    imageItem = audioItem.fileItemList.get(0);
                }
                if (imageItem != null) {
                    imageItem.index = 0;
                    imageItem.displayWidth = mThumWidth;
                    imageItem.displayHeight = mThumHeight;
                }
                // Thumbnail loading and binding are wrapped so any exception is only printed.
                try {
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, (TreasuryAudioItemView)view);
                    if (view instanceof TreasuryAudioItemView) {
                        ((TreasuryAudioItemView) view).setInfo(audioItem, false, false, true);
                        ((TreasuryAudioItemView) view).setThumb(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (item.itemType == TYPE_AD) {
                final AdBannerItem adItem = (AdBannerItem)item;
                if (view instanceof CloseableBannerView) {
                    // Marks the banner as seen on screen unless the item is in a cache update.
                    // resetAdScreenState clears the flag when the banner scrolls out.
                    if (!adItem.isInCacheUpdate) {
                        if (!adItem.lastInScreen) {
                            adItem.lastInScreen = true;
                        }
                    }
                    CloseableBannerView bannerView = (CloseableBannerView)view;
                    bannerView.setBanner(adItem);
                    FileItem imageItem = null;
                    if (adItem.fileItemList != null && !adItem.fileItemList.isEmpty()) {
                        imageItem = adItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, bannerView.getPicImg());
                    // Closing logs the event, blacklists the ad and removes it along with a
                    // divider directly above it. Example: a divider at 7 and the banner at 8
                    // removes both. position is the one captured when this row was bound.
                    bannerView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addAdLog("Close_Ad", adItem.logTrackInfo, makeExtInfo(null));
                            BTEngine.singleton().getConfig().addAdToBlackList(adItem.adBaseItem);
                            if (position > 0) {
                                BaseItem item = mItems.get(position - 1);
                                if (item.itemType == TYPE_DIV) {
                                    mItems.remove(item);
                                }
                            }
                            mItems.remove(adItem);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(adItem);
                        }
                    });
                }
            } else if (item.itemType == TYPE_HEAD_AD) {
                if (view instanceof PgntHeadAdBannerView) {
                    final PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem) item;
                    PgntHeadAdBannerView bannerView = (PgntHeadAdBannerView) view;
                    bannerView.setFragment(PgntMainBaseFragment.this);
                    bannerView.setBanners(headBannersItem);
                    bannerView.setAdBannerClickListener(new PgntHeadAdBannerView.OnAdBannerItemClickListener() {
                        @Override
                        public void onAdBannerSelected(AdBannerItem item) {
                            // A carousel page counts as viewed only while this page is the current
                            // one.
                            if (isCurrentPgnt()) {
                                if (item != null) {
                                    addAdLog("View", item.logTrackInfo, makeExtInfo(null));
                                    AdMonitor.addMonitorLog(getContext(), item.adTrackApiList, 1);
                                }
                            }
                        }

                        @Override
                        public void onAdBannerClick(AdBannerItem item) {
                            onListItemClick(item);
                        }

                        @Override
                        public void onAdBannerCloseClick(View close, List<AdBannerItem> items) {
                            if (items != null && !items.isEmpty()) {
                                for (AdBannerItem temp : items) {
                                    if (temp != null) {
                                        addAdLog("Close_Ad", temp.logTrackInfo, makeExtInfo(null));
                                        blockAd(temp.adBaseItem);
                                    }
                                }
                            }
                            mItems.remove(headBannersItem);
                            mNavVisible = true;
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Auto-scroll is restarted on every bind.
                    bannerView.startAutoScroll();
                }
            } else if (item.itemType == TYPE_TOPIC_AD_LR){
                if (view instanceof PgntTopicAdLRView) {
                    final CommunityPromItem promItem = (CommunityPromItem)item;
                    PgntTopicAdLRView adLRView = (PgntTopicAdLRView)view;
                    adLRView.setInfo(promItem);
                    FileItem imageItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imageItem = promItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, adLRView.getPicImg());
                    adLRView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockAd(promItem.adBaseItem);
                            removeAdItem(promItem);
                        }
                    });
                    adLRView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(promItem);
                        }
                    });
                }
            } else if (item.itemType == TYPE_TOPIC_AD_SINGLE_PIC || item.itemType == TYPE_TOPIC_AD_VIDEO) {
                if (view instanceof PgntTopicAdVerticalView) {
                    final CommunityPromItem promItem = (CommunityPromItem)item;
                    PgntTopicAdVerticalView adVerticalView = (PgntTopicAdVerticalView)view;
                    adVerticalView.setInfo(promItem);
                    FileItem imageItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imageItem = promItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, adVerticalView.getPicImg());
                    adVerticalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockAd(promItem.adBaseItem);
                            removeAdItem(promItem);
                        }
                    });
                    adVerticalView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(promItem);
                        }
                    });

                    // For video ads the title opens the URL, while a tap on the rest of the row
                    // plays the video.
                    if (item.itemType == TYPE_TOPIC_AD_VIDEO && !TextUtils.isEmpty(promItem.url)) {
                        TextView adTitleView = (TextView)view.findViewById(R.id.tv_pgnt_topic_ad_title);
                        adTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(promItem.url)) {
                                    addAdLog("Click", promItem.logTrackInfo, makeExtInfo(null));
                                    AdMonitor.addMonitorLog(getContext(), promItem.adTrackApiList, 2);
                                    BTUrl btUrl = BTUrl.parser(promItem.url);
                                    if (btUrl != null) {
                                        loadBTUrl(btUrl, null, 0, getPageName());
                                    } else {
                                        Intent intentAD = new Intent(getContext(), Help.class);
                                        intentAD.putExtra("webview_url", promItem.url);
                                        startActivity(intentAD);
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (item.itemType == TYPE_TOPIC_AD_MULTI_PICS) {
                if (view instanceof PgntTopicAdMultiPicView) {
                    final CommunityPromItem promItem = (CommunityPromItem)item;
                    PgntTopicAdMultiPicView multiPicView = (PgntTopicAdMultiPicView)view;
                    multiPicView.setInfo(promItem);
                    if (promItem.fileItemList != null) {
                        // Up to three thumbnails: each gets its slot index and the slot is cleared
                        // before loadImages fills it.
                        int thumbCount = 3;
                        for (int i = 0; i < promItem.fileItemList.size() && i < thumbCount; i++) {
                            FileItem thumbItem = promItem.fileItemList.get(i);
                            if (thumbItem != null) {
                                thumbItem.index = i;
                                multiPicView.setThumb(null, i);
                            }
                        }
                    }
                    List<FileItem> thumbItems = promItem.fileItemList;
                    if (thumbItems != null && thumbItems.size() > 3) {
                        thumbItems = thumbItems.subList(0, 3);
                    }
                    BTImageLoader.loadImages(PgntMainBaseFragment.this, thumbItems, multiPicView);
                    multiPicView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockAd(promItem.adBaseItem);
                            removeAdItem(promItem);
                        }
                    });
                    multiPicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(promItem);
                        }
                    });
                }
            } else if (item.itemType == TYPE_BUY) {
                // Mall row; the thumbnail is sized to the buy dimensions and loaded into the item
                // view's picture.
                MallDetailRecommItem mallItem = (MallDetailRecommItem)item;
                FileItem imageItem = null;
                if (mallItem.fileItemList != null && !mallItem.fileItemList.isEmpty()) {
                    imageItem = mallItem.fileItemList.get(0);
                }
                if (view instanceof ParentAstBuyItemView) {
                    ParentAstBuyItemView buyItemView = (ParentAstBuyItemView)view;
                    buyItemView.setInfo(mallItem);
                    if (imageItem != null) {
                        imageItem.index = 0;
                        imageItem.displayWidth = mBuyThumbWidth;
                        imageItem.displayHeight = mBuyThumbHeight;
                    }
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, imageItem, buyItemView.getPicImg());
                }
            } else if (item.itemType == TYPE_TOPIC_PIC || item.itemType == TYPE_TOPIC_TEXT) {
                CommunityPostItem topicItem = (CommunityPostItem)item;
                if (view instanceof PgntTopicView) {
                    PgntTopicView pgntTopicView = (PgntTopicView)view;
                    pgntTopicView.showTopDivider(!topicItem.first);
                    FileItem avatarItem = topicItem.getAvatarItem();
                    if (avatarItem != null) {
                        // Avatar display size is filled in only when not already set, and the
                        // avatar is marked square.
                        if (avatarItem.displayWidth == 0 || avatarItem.displayHeight == 0) {
                            avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
                            avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
                        }
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    BTImageLoader.loadImage(PgntMainBaseFragment.this, avatarItem, pgntTopicView.getAvatarImg());
                    pgntTopicView.setInfo(topicItem);
                    // Clears up to three thumbnail slots before loading, so a recycled view does
                    // not show old pictures.
                    if (topicItem.fileItemList != null) {
                        int thumbCount = 3;
                        for (int i = 0; i < topicItem.fileItemList.size() && i < thumbCount; i++) {
                            FileItem thumbItem = topicItem.fileItemList.get(i);
                            if (thumbItem != null) {
                                thumbItem.index = i;
                                pgntTopicView.setThumb(null, i);
                            }
                        }
                    }
                    List<FileItem> thumbItems = topicItem.fileItemList;
                    if (thumbItems != null && thumbItems.size() > 3) {
                        thumbItems = thumbItems.subList(0, 3);
                    }
                    if (thumbItems != null) {
                        BTImageLoader.loadImages(PgntMainBaseFragment.this, thumbItems, pgntTopicView);
                    }
                }
            }
            return view;
        }
    }

    // Logs the close and removes the ad. If the ad was first in its block, the row that moves into
    // its place becomes first so no top divider shows. Example: ad (first), P1 leaves P1 with
    // first = true.
    private void removeAdItem(CommunityPromItem promItem) {
        addAdLog("Close_Ad", promItem.logTrackInfo, makeExtInfo(null));
        int index = mItems.indexOf(promItem);
        mItems.remove(promItem);
        if (promItem.isFirst && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item instanceof CommunityPostItem) {
                ((CommunityPostItem)item).first = true;
            } else if (item instanceof CommunityPromItem) {
                ((CommunityPromItem)item).isFirst = true;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // Adds the ad to the config blacklist that updateListByCache checks on the next build.
    private void blockAd(AdBaseItem adBaseItem) {
        BTEngine.singleton().getConfig().addAdToBlackList(adBaseItem);
    }

    // Adds a post only when both post and user are present. Its type is picture or text depending
    // on whether the post has a photo, and an old row is reused only if it has the same type and
    // pid, so a post whose photo state changed gets a new row. Returns whether anything was added.
    private boolean addPostItem(List<BaseItem> items, PostItem postItem, boolean first) {
        boolean hasIt = false;
        if (postItem != null) {
            User user = postItem.getUser();
            Post post = postItem.getPost();
            if (post != null && user != null) {
                hasIt = true;
                boolean hasThumb = Utils.isPostWithPhoto(post);
                CommunityPostItem oldTopic = null;
                if (mItems != null) {
                    long pid = -1;
                    if (post.getId() != null) {
                        pid = post.getId();
                    }
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem temp = mItems.get(i);
                        if (temp != null) {
                            if (hasThumb) {
                                if (temp.itemType == TYPE_TOPIC_PIC) {
                                    CommunityPostItem oldItem = (CommunityPostItem) temp;
                                    if (oldItem.pid == pid) {
                                        oldTopic = oldItem;
                                        oldTopic.update(post, getContext());
                                        oldTopic.updateUser(user);
                                        mItems.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                if (temp.itemType == TYPE_TOPIC_TEXT) {
                                    CommunityPostItem oldItem = (CommunityPostItem) temp;
                                    if (oldItem.pid == pid) {
                                        oldTopic = oldItem;
                                        oldTopic.update(post, getContext());
                                        oldTopic.updateUser(user);
                                        mItems.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (oldTopic == null) {
                    int type = hasThumb ? TYPE_TOPIC_PIC : TYPE_TOPIC_TEXT;
                    oldTopic = new CommunityPostItem(type, post, getContext());
                    oldTopic.setUser(user);
                }
                oldTopic.first = first;
                items.add(oldTopic);
            }
        }
        return hasIt;
    }

    // Maps flow types 2 (single picture), 4 (video), 3 (left-right) and 1 (multiple pictures) to
    // row types; any other flow type adds nothing and returns false.
    private boolean addFlowItem(List<BaseItem> items, AdFlow adFlow, boolean first) {
        boolean hasIt = false;
        int type = -1;
        if (adFlow.getFlowType() == 2) {
            type = TYPE_TOPIC_AD_SINGLE_PIC;
        } else if (adFlow.getFlowType() == 4) {
            type = TYPE_TOPIC_AD_VIDEO;
        } else if (adFlow.getFlowType() == 3) {
            type = TYPE_TOPIC_AD_LR;
        } else if (adFlow.getFlowType() == 1) {
            type = TYPE_TOPIC_AD_MULTI_PICS;
        }
        if (type != -1) {
            hasIt = true;
            CommunityPromItem adPromItem = new CommunityPromItem(type, adFlow);
            adPromItem.isFirst = first;
            items.add(adPromItem);
        }
        return hasIt;
    }

    // Confirming plays the FM and stores the permission, so later plays on a mobile network skip
    // this dialog; cancelling does nothing.
    private void showFmFlowDialog(final PgntFmItem item) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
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

    // Restores the playing flag from the manager's item when album id and audio id both match and
    // it is playing. It never sets the flag to false.
    protected void checkAudioItem(TreasuryAudioItem audioItem) {
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        TreasuryAudioItem playingItem = pregnantMgr.getTreasuryAudioItem();
        if (audioItem != null && playingItem != null && audioItem.albumId == playingItem.albumId
                && audioItem.audId == playingItem.audId && playingItem.isPlaying) {
            audioItem.isPlaying = true;
        }
    }

    // FM playback hook, empty here; subclasses start or toggle the player.
    protected void playFM(PgntFmItem item) {

    }

    // Adds the FM's audios to the history and resets the FM index to 0 so playback starts from the
    // first audio.
    protected void addFMAudiosToHistory(List<LibAudio> list) {
        if (list != null && !list.isEmpty()) {
            TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
            treasuryMgr.addFmAudioListToHistory(list, true);
            treasuryMgr.setFmIndex(0);
        }
    }

    // Null until an FM row has been bound. setFirstFMAudio reads it without a null check, so
    // callers need an FM row to have been shown.
    private PgntFmItemView fmItemView;
    protected void setFirstFMAudio() {
        // Shows the first audio's title as the FM row's resting text when this FM is not playing.
        if (fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM != null) {
            List<LibAudio> libAudios = fmItemView.mFMItem.mLibFM.getAudioList();
            if (libAudios != null && !libAudios.isEmpty() && libAudios.get(0) != null) {
                fmItemView.setAudio(libAudios.get(0).getTitle());
            }
        }
    }

    // Player callback. If the player is on this FM set, the row shows the playing title and state;
    // otherwise it resets to the first title. In invite mode isPlayingInviteFm follows the same
    // result. A toast warns when playing on a mobile network with 4G allowed.
    public void onPlay() {
        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
        if (curItem != null && fmItemView != null && fmItemView.mFMItem != null) {
            PgntFmItem fmItem = fmItemView.mFMItem;
            if (fmItem.mLibFM != null && fmItem.mLibFM.getId() != null) {
                if (curItem.bbSource == BBSource.FM) {
                    if (curItem.setId == fmItem.mLibFM.getId().intValue()) {
                        fmItemView.setAudio(curItem.musicName);
                        fmItemView.setPlayState(true);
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
            if (BTNetWorkUtils.isMobileNetwork(getContext())
                    && BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                CommonUI.showTipInfo(getBTActivity(), R.string.str_play_video_in_not_wifi_toast);
            }
        } else if (fmItemView != null) {
            fmItemView.setPlayState(false);
            setFirstFMAudio();
        }
    }

    // Clears the play state only when the stopped item belongs to this FM set.
    public void onStopped() {
        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
        if (curItem != null && fmItemView != null && fmItemView.mFMItem != null) {
            PgntFmItem fmItem = fmItemView.mFMItem;
            if (fmItem.mLibFM != null && fmItem.mLibFM.getId() != null
                    && curItem.bbSource == BBSource.FM
                    && curItem.setId == fmItem.mLibFM.getId().intValue()) {
                fmItemView.setPlayState(false);
            }
        }
    }

    // Same check as onStopped, applied when the player pauses.
    public void onPaused() {
        BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
        if (curItem != null && fmItemView != null && fmItemView.mFMItem != null) {
            PgntFmItem fmItem = fmItemView.mFMItem;
            if (fmItem.mLibFM != null && fmItem.mLibFM.getId() != null
                    && curItem.bbSource == BBSource.FM
                    && curItem.setId == fmItem.mLibFM.getId().intValue()) {
                fmItemView.setPlayState(false);
            }
        }
    }

    // True only when the player is in the Playing state on an FM source whose set id equals this
    // FM's id.
    private boolean isFmPlaying(PgntFmItem item) {
        if (item != null && item.mLibFM != null && item.mLibFM.getId() != null) {
            BBMusicItem playItem = BBMusicHelper.getBBCurMusicItem();
            if (playItem != null && playItem.bbSource == BBSource.FM && item.mLibFM.getId().intValue() == playItem.setId
                    && BBMusicHelper.getBBState() == BBState.Playing) {
                return true;
            }
        }
        return false;
    }

    // Day number = index + 1 − getBeforeDays(). Days 1..294 (42 weeks) become weeks and days; 0 or
    // less, or above 294, show the date instead. Example: day 100 is 14 weeks 2 days (format21),
    // day 98 is 14 weeks (format20), day 5 is format9.
    protected String calculatePregWeek(long startTime, Date endDate) {
        String text = "";
        int totalDays = BTDateUtils.calculatePregIndex(startTime, endDate, getBeforeDays()) + 1 - getBeforeDays();
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_month));
        Resources resources = getResources();
        if (totalDays > 0) {
            int weeks = totalDays / 7;
            int days = totalDays % 7;
            if (totalDays > 42 * 7) {
                String dateString = format.format(endDate);
                text = resources.getString(R.string.str_pgnt_format19, dateString);
            } else {
                if (weeks > 0) {
                    if (days == 0) {
                        text = resources.getString(R.string.str_pgnt_format20, weeks);
                    } else {
                        text = resources.getString(R.string.str_pgnt_format21, weeks, days);
                    }
                } else {
                    text = resources.getString(R.string.str_pgnt_format9, days);
                }

            }
        } else {
            String dateString = format.format(endDate);
            text = resources.getString(R.string.str_pgnt_format19, dateString);
        }
        return text;
    }

    // Picker tag text: empty outside days 1..294. A whole week 14 or 28 shows a period label
    // instead of the week number. Example: day 196 is week 28 with 0 days, so the end-period
    // label; day 197 is 28 weeks 1 day (format23).
    protected String calculatePregWeek2(long startTime, Date endDate) {
        String text = "";
        int totalDays = BTDateUtils.calculatePregIndex(startTime, endDate, getBeforeDays()) + 1 - getBeforeDays();
        Resources resources = getResources();
        if (totalDays > 0) {
            int weeks = totalDays / 7;
            int days = totalDays % 7;
            if (totalDays > 42 * 7) {
                text = "";
            } else {
                if (weeks > 0) {
                    if (days == 0) {
                        if (weeks == 14) {
                            text = resources.getString(R.string.str_pgnt_middle_period);
                        } else if (weeks == 28) {
                            text = resources.getString(R.string.str_pgnt_end_period);
                        } else {
                            text = resources.getString(R.string.str_pgnt_format20, weeks);
                        }
                    } else {
                        text = resources.getString(R.string.str_pgnt_format23, weeks, days);
                    }
                } else {
                    text = resources.getString(R.string.str_pgnt_format9, days);
                }

            }
        } else {
            text = "";
        }
        return text;
    }

    // Like calculatePregWeek but adds the weekday name from BTDateUtils.getWeek to every form.
    protected String calculatePregWeek3(long startTime, Date endDate) {
        String text = "";
        int totalDays = BTDateUtils.calculatePregIndex(startTime, endDate, getBeforeDays()) + 1 - getBeforeDays();
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_month));
        Resources resources = getResources();

        String week = BTDateUtils.getWeek(resources, endDate);
        if (totalDays > 0) {
            int weeks = totalDays / 7;
            int days = totalDays % 7;
            if (totalDays > 42 * 7) {
                String dateString = format.format(endDate);
                text = resources.getString(R.string.str_pgnt_format12, dateString, week);
            } else {
                if (weeks > 0) {
                    if (days == 0) {
                        text = resources.getString(R.string.str_pgnt_format7, weeks, week);
                    } else {
                        text = resources.getString(R.string.str_pgnt_format4, weeks, days, week);
                    }
                } else {
                    text = resources.getString(R.string.str_pgnt_format8, days, week);
                }
            }
        } else {
            String dateString = format.format(endDate);
            text = resources.getString(R.string.str_pgnt_format12, dateString, week);
        }
        return text;
    }

    // True for days that complete a whole week within 1..294. Example: day 7 and day 294 are true;
    // day 8 and day 301 are false.
    protected boolean isPregSpecialDay(long startTime, Date endDate) {
        boolean isSpecial = false;
        int totalDays = BTDateUtils.calculatePregIndex(startTime, endDate, getBeforeDays()) + 1 - getBeforeDays();
        if (totalDays > 0) {
            int weeks = totalDays / 7;
            int days = totalDays % 7;
            if (totalDays <= 42 * 7 && weeks > 0 && days == 0) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

    @Override
    public void onNavItemClick(String url, String type) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            }
            addLog("Click", type, null);
        }
    }

    protected void toPgntEat() {
        Flurry.logEvent("Click Pgnt Food");
        Intent intent = new Intent(getContext(), PgntEatActivity.class);
        startActivity(intent);
        Map<String, String > navItemArgs = new HashMap<>();
        navItemArgs.put("Type", "food");
        Flurry.logEvent("Pgnt Click Nav Bar", navItemArgs);
    }

    // Result 133 comes back to onResult, which refreshes the local care row.
    protected void toPgntCheck() {
        Intent intent = new Intent(getContext(), PgntPrenatalCare.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 133);
        Map<String, String > navItemArgs = new HashMap<>();
        navItemArgs.put("Type", "prenatal");
        Flurry.logEvent("Pgnt Click Nav Bar", navItemArgs);
    }

    // In tab-host mode the parent switches to the timeline; otherwise the timeline opens as its
    // own activity for this bid.
    protected void toPgntDiary() {
        if (isInTabHost()) {
            if (getPgntMainParent() != null) {
                getPgntMainParent().toTimeLine(mCurBid, false, true);
            }
        } else {
            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 1);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("frommsg", false);
            intent.putExtra("from_pregnant", true);
            startActivity(intent);
        }

        Map<String, String > navItemArgs = new HashMap<>();
        navItemArgs.put("Type", "timeline");
        Flurry.logEvent("Pgnt Click Nav Bar", navItemArgs);
    }

    // careLid 0 marks the record as custom for the editor. Result 130 refreshes the local care
    // row.
    protected void toRecord(long careId, long careLid, int localType) {
        Intent intent = new Intent(getContext(), PgntPrenatalCareAdd.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("from_edit", true);
        intent.putExtra("pgnt_care_id", careId);
        intent.putExtra("pgnt_data_local", localType);
        intent.putExtra("pgnt_is_custom", careLid == 0);
        startActivityForResult(intent, 130);

        Map<String, String > navItemArgs = new HashMap<>();
        navItemArgs.put("Type", "record");
        Flurry.logEvent("Pgnt Click Remind", navItemArgs);
    }

    private boolean mBabyCreatePending;
    // Started from the parent activity when there is one, so result 132 arrives there. forceBirth
    // adds a click log with type "1". Clears the pending flag set by onListItemClick.
    public void toBabyCreate(boolean hasDlg, boolean forceBirth) {
        if (forceBirth) {
            addLog("Click", null, makeExtInfo("1"));
        }
        Intent intent = new Intent(getContext(), BabyCreateActivity.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("is_from_pgnt_main", true);
        intent.putExtra("pgnt_need_dialog", hasDlg);
        intent.putExtra("is_from_force_birth", forceBirth);
        if (getPgntMainParent() != null) {
            getPgntMainParent().startActivityForResult(intent, 132);
        } else {
            startActivityForResult(intent, 132);
        }
        mBabyCreatePending = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this page is current, the next logging pass logs every visible row again, so a
        // return to the page counts as fresh views.
        if (isCurrentPgnt()) {
            if (mListView != null) {
                mNeedLogView = true;
                logVisibleItems(mListView, mListView.getFirstVisiblePosition(),
                        mListView.getChildCount());
            }
        }
    }

    // True when the parent's tab is the pregnancy tab, or when running outside the tab host.
    protected boolean isPgnt() {
        return (getPgntMainParent() != null && getPgntMainParent().isPgntTab()) || mIsModuleSkip;
    }

    // First pass after resume: header rows log fetus info and every other visible row is logged,
    // with indices shifted by the header count. Later passes log only the row that just came into
    // view at the edge in the scroll direction.
    private void logVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (mNeedLogView) {
            if (visibleItemCount <= 0) {
                return;
            }
            int hCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < hCount) {
                    logFetusView();
                } else {
                    logItemView(i - hCount, mListView.getChildAt(i - firstVisibleItem));
                    mNeedLogView = false;
                }
            }
        } else {
            //判断向上还是向下滚动
            int headerCount = getHeaderCount();
            View child = view.getChildAt(0);
            int top = 0;
            if (child != null) {
                top = child.getTop();
            }
            // With the same first row, a larger top offset means content moved down (scrolling
            // up). Equal offsets keep the previous direction.
            if (firstVisibleItem == mLastFirstVisible) {
                if (top > mLastTop) {
                    mScrollingUp = true;
                } else if (top < mLastTop) {
                    mScrollingUp = false;
                }
            } else if (firstVisibleItem < mLastFirstVisible) {
                mScrollingUp = true;
            } else {
                mScrollingUp = false;
            }

            if (mScrollingUp) {
                // Scrolling up logs the new top row once it changes; header positions log fetus
                // info instead.
                if (firstVisibleItem != mLastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        logFetusView();
                    } else {
                        logItemView(firstVisibleItem - headerCount, mListView.getChildAt(0));
                    }
                }
            } else {
                // Scrolling down logs the new bottom row once the end changes. Example: first 4
                // with 5 visible gives end 9 against a previous 8, so it logs list position 8
                // minus the header count.
                int last = firstVisibleItem + visibleItemCount;
                if (last != mLastVisibleEnd) {
                    logItemView(last - headerCount - 1, mListView.getChildAt(visibleItemCount - 1));
                }
            }
            mLastTop = top;
        }
        mLastFirstVisible = firstVisibleItem;
        mLastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    // index is an mItems index, not a list position. view is used only by the head carousel, which
    // logs its current banner itself.
    private void logItemView(int index, View view) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item != null) {
                if (item.itemType == TYPE_REMIND) {
                    PregRemindItem remindItem = (PregRemindItem)item;
                    addLog("View", remindItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_REMIND_LOCAL) {
                    PgntLocalRemindItem localRemindItem = (PgntLocalRemindItem)item;
                    addLog("View", localRemindItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_HEAD_AD) {
                    if (view != null && view instanceof PgntHeadAdBannerView) {
                        PgntHeadAdBannerView bannerView = (PgntHeadAdBannerView)view;
                        bannerView.addLog(getPageName(), "View");
                    }
                } else if (item.itemType == TYPE_AD) {
                    AdBannerItem bannerItem = (AdBannerItem)item;
                    addAdLog("View", bannerItem.logTrackInfo, makeExtInfo(null));
                    AdMonitor.addMonitorLog(getContext(), bannerItem.adTrackApiList, 1);
                } else if (item.itemType == TYPE_ARTICLE_AD) {
                    TreasuryArticleAdItem bannerItem = (TreasuryArticleAdItem)item;
                    addAdLog("View", bannerItem.logTrackInfo, makeExtInfo(null));
                    AdMonitor.addMonitorLog(getContext(), bannerItem.adTrackApiList, 1);
                } else if (item.itemType == TYPE_TOPIC_AD_LR || item.itemType == TYPE_TOPIC_AD_MULTI_PICS
                        || item.itemType == TYPE_TOPIC_AD_SINGLE_PIC || item.itemType == TYPE_TOPIC_AD_VIDEO) {
                    CommunityPromItem adItem = (CommunityPromItem) item;
                    addAdLog("View", adItem.logTrackInfo, makeExtInfo(null));
                    AdMonitor.addMonitorLog(getContext(), adItem.adTrackApiList, 1);
                } else if (item.itemType == TYPE_ARTICLE) {
                    TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                    addLog("View", articleItem.logTrackInfo, makeExtInfo(null));
                    AdMonitor.addMonitorLog(getContext(), articleItem.adTrackApiList, 1);
                } else if (item.itemType == TYPE_RECIPE) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                    addLog("View", recipeItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_RECIPE_PLAN) {
                    RecipeNutritionPlanItem recipeNutritionPlanItem = (RecipeNutritionPlanItem)item;
                    addLog("View", recipeNutritionPlanItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_AUDIO) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem)item;
                    addLog("View", audioItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_TOPIC_PIC || item.itemType == TYPE_TOPIC_TEXT) {
                    CommunityPostItem topicItem = (CommunityPostItem)item;
                    addLog("View", topicItem.logTrackInfo, makeExtInfo(null, topicItem.isHighlight));
                    AdMonitor.addMonitorLog(getContext(), topicItem.adTrackApiList, 1);
                } else if (item.itemType == TYPE_BUY) {
                    MallDetailRecommItem mallItem = (MallDetailRecommItem)item;
                    addLog("View", mallItem.logTrackInfo, makeExtInfo(null));
                } else if (item.itemType == TYPE_FM) {
                    PgntFmItem fmItem = (PgntFmItem)item;
                    if (fmItem.mLibFM != null) {
                        addLog("View", fmItem.mLibFM.getLogTrackInfo(), makeExtInfo(null));
                    }
                } else if (item.itemType == TYPE_NAV) {
                    // The nav row logs one view per tool.
                    PgntNavItem navItem = (PgntNavItem)item;
                    if (navItem != null && navItem.tools != null) {
                        for (int i = 0; i < navItem.tools.size(); i++) {
                            ParentingTool tool = navItem.tools.get(i);
                            if (tool != null) {
                                addLog("View", tool.getLogTrackInfo(), makeExtInfo(null));
                            }
                        }
                    }
                }
            }
        }
    }

    // Header count in the list, 0 when there is no list yet; used to turn list positions into
    // mItems indices.
    private int getHeaderCount() {
        int hCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            hCount = mListView.getHeaderViewsCount();
        }
        return hCount;
    }

    // Logs a view of the header's fetus info for the selected day.
    private void logFetusView() {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        int dy = getPregDate();
        FetusInfo fetusInfo = parentAstMgr.getFetusInfo(mCurBid, dy);
        if (fetusInfo != null) {
            addLog("View", fetusInfo.getLogTrackInfo(), makeExtInfo(null));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;

        if (mDatePickPop != null) {
            mDatePickPop.dismiss();
            mDatePickPop = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }

        if (mLargeView != null) {
            mLargeView.recycle();
        }
    }

    // Result handler, called with results from activities the page launched; only RESULT_OK is
    // handled. Codes launched here: 76 (article, recipe, plan), 79 (audio), 129 (edit), 130 and
    // 133 (prenatal care), 132 (baby create).
    protected void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 76) {
            if (data != null) {
                // Missing extras default to id 0 and comment count -1; -1 leaves the count
                // unchanged. The first article or recipe with a matching id is updated, and the
                // list redraws only when one was found.
                int id = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                boolean found = false;
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null) {
                            if (item.itemType == TYPE_ARTICLE) {
                                TreasuryArticleItem articleItem = (TreasuryArticleItem)item;
                                if (articleItem.artId == id) {
                                    articleItem.liked = liked;
                                    if (commentNum != -1) {
                                        articleItem.commentNum = commentNum;
                                    }
                                    found = true;
                                    break;
                                }
                            } else if (item.itemType == TYPE_RECIPE) {
                                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                                if (recipeItem.recId == id) {
                                    recipeItem.liked = liked;
                                    if (commentNum != -1) {
                                        recipeItem.commentNum = commentNum;
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (found && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 79) {
            if (data != null) {
                // Audio results update the rows only in invite mode: the matching row takes the
                // like state and playing = !pause, and every other audio row stops.
                if (isInvite()) {
                    int audioId = data.getIntExtra("treasury_item_id", 0);
                    boolean isFav = data.getBooleanExtra("treasury_item_liked", false);
                    boolean pause = data.getBooleanExtra("treasury_audio_pause", false);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null) {
                                if (item.itemType == TYPE_AUDIO) {
                                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                                    if (audioItem.audId == audioId) {
                                        audioItem.liked = isFav;
                                        audioItem.isPlaying = !pause;
                                    } else {
                                        audioItem.isPlaying = false;
                                    }
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == 129) {
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
            // If the baby no longer exists after editing, the page leaves: back to the baby tab in
            // tab-host mode, otherwise the activity finishes.
            if (babyData == null) {
                if (isInTabHost()) {
                    if (getPgntMainParent() != null) {
                        getPgntMainParent().backToBaby();
                    }
                } else {
                    finish();
                }
                return;
            }
            refreshAll(true, true);
        } else if (requestCode == 21 || requestCode == 127) {
            toPgntDiary();
        } else if (requestCode == 33) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 132) {
            // After a baby is created: in tab-host mode the parent selects the bid with the import
            // prompt turned on; otherwise a timeline module URL for this bid is stored in config
            // and the main tab activity is brought to the front to open it.
            hideForceDialog();
            if (isInTabHost()) {
                if (getPgntMainParent() != null) {
                    BTEngine.singleton().getParentAstMgr().setNeedShowImport(true);
                    getPgntMainParent().onSelected(mCurBid);
                }
            } else {
                String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + mCurBid + "&bottomBar=1";
                BTEngine.singleton().getConfig().setQbb6Url(url);
                Intent intent = new Intent(getContext(), MainTabActivity.class);
                intent.putExtra("from_url", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        } else if (requestCode == 117) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 130 || requestCode == 133) {
            updateLocalRemindAfterEdit();
        }
    }

    protected void hideForceDialog() {
        // do nothing
    }

    // If a local care row exists, it is refreshed, or removed when there is no current record or
    // no countdown text. Otherwise a new local row is inserted right after the last remind row
    // when a record with text exists. Only the first local row found is handled.
    protected void updateLocalRemindAfterEdit() {
        if (mItems != null) {
            boolean updated = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_REMIND_LOCAL) {
                    PgntLocalRemindItem localRemindItem = (PgntLocalRemindItem)item;
                    PrenatalCareData prenatalCareData = findCurrentData();
                    if (prenatalCareData != null) {
                        String updateStr = makeLocaItemValue(prenatalCareData.getExamDate());
                        if (!TextUtils.isEmpty(updateStr)) {
                            localRemindItem.update(prenatalCareData, updateStr);
                        } else {
                            mItems.remove(i);
                        }
                    } else {
                        mItems.remove(i);
                    }
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                // Searches from the end so the new row goes after the last remind row, ahead of
                // the bottom cap.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_REMIND) {
                        PrenatalCareData prenatalCareData = findCurrentData();
                        if (prenatalCareData != null) {
                            String localText = makeLocaItemValue(prenatalCareData.getExamDate());
                            if (!TextUtils.isEmpty(localText)) {
                                PgntLocalRemindItem localRemind = new PgntLocalRemindItem(TYPE_REMIND_LOCAL, prenatalCareData, localText);
                                mItems.add(i + 1, localRemind);
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListScrollStateChanged(final AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            resetAdScreenState();
        }
    }

    @Override
    public void onListScroll(final AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem,visibleItemCount);
        if (mTitleBar != null) {
            if (mTitleBar.getBtLine() != null) {
                mTitleBar.getBtLine().setAlpha(getTitleLineAlpha());
            }
        }
    }

    // Fully opaque once the header row is off screen; otherwise the alpha follows how much of the
    // header has scrolled up, clamped at 255. Example: header height 400 with top -100 gives
    // (int)(100/400 × 255) = 63.
    private int getTitleLineAlpha() {
        if (mListView == null) return 0;
        int alpha = 0;
        int firstV = mListView.getFirstVisiblePosition();
        if (firstV > 0) {
            alpha = 255;
        } else {
            View childAt = mListView.getChildAt(0);
            if (childAt == null) {
                alpha = 0;
            } else {
                int childHeight = childAt.getHeight();
                if (childHeight <= 0) {
                    alpha = 0;
                } else {
                    if (firstV == 0) {
                        // firstV为0时表示第一个Child在第0个位置
                        int top = childAt.getTop();
                        if (top < 20) {
                            alpha = (int) ((float)(-top) / childHeight * 255);
                        } else {
                            alpha = (int) ((float)(-top + 10) / childHeight * 255);
                        }
                    }
                }
            }
        }
        if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    // mPosition is an mItems index, compared here with the list's visible range. The flag is
    // cleared only when the row is still the TYPE_AD banner.
    private void resetAdScreenState() {
        if (mListView == null || mItems == null || mPosition < 0) {
            return;
        }
        int firstV = mListView.getFirstVisiblePosition();
        int lastV = mListView.getLastVisiblePosition();
        if (mPosition < mItems.size()) {
            BaseItem item = mItems.get(mPosition);
            if (item != null && item.itemType == TYPE_AD) {
                AdBannerItem bannerItem = (AdBannerItem)item;
                if (mPosition < firstV || mPosition > lastV) {
                    bannerItem.lastInScreen = false;
                }
            }
        }
    }

    // Days before the pregnancy window start, never negative: a negative offset becomes 0.
    protected int getBeforeDays() {
        int time = getDateOffset();
        if (time >= 0) {
            return time;
        } else {
            return 0;
        }
    }

    // Whole days from today to the pregnancy time base, both taken at midnight, with integer
    // division. 0..280 gives 0; above 280 gives day − 279; a negative value is returned as is.
    // Example: 300 days ahead gives 21, and 10 days ago gives -10. The day length, 86,400,000 ms,
    // fits in an int.
    protected int getDateOffset() {
        int secondsInMilli = 1000;
        int minutesInMilli = secondsInMilli * 60;
        int hoursInMilli = minutesInMilli * 60;
        int daysInMilli = hoursInMilli * 24;
        long babyPregBirthTime = DateUtils.getCustomTimeInMillis(new Date(mPregTime), 0, 0, 0, 0);
        long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long day = (babyPregBirthTime - today) / daysInMilli;
        if (day >= 0 && day <= 280) {
            day = 0;
        } else if (day > 280) {
            day -= 280;
            day++;
        }
        return (int)day;
    }

    // A gesture counts as horizontal when its x distance is strictly greater than its y distance;
    // a missing event gives false.
    protected boolean isHorizontal(MotionEvent origin, MotionEvent endPoint) {
        boolean decision = false;
        if (origin == null || endPoint == null) {
            return decision;
        }
        float originX = origin.getX();
        float endX = endPoint.getX();
        float originY = origin.getY();
        float endY = endPoint.getY();
        float abs = Math.abs(endX - originX);
        if (abs > Math.abs(endY - originY)) {
            decision = true;
        }
        return decision;
    }

    // The position from pointToPosition is used directly as a child index, so the header is
    // matched while the list sits at its top. A row whose tag is not an Integer throws on the
    // cast, which is caught and returns false.
    protected boolean isTouchInHead(MotionEvent motionEvent) {
        if (motionEvent == null || mListView == null) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int index = mListView.pointToPosition((int)x, (int)y);
        if (index < 0 || index >= mListView.getChildCount()) {
            return false;
        }
        View view = mListView.getChildAt(index);
        if (view == null) {
            return false;
        }

        if (view.getTag() != null) {
            try{
                Integer integer = (Integer) view.getTag();
                if (integer != null && integer == 1000) {
                    return true;
                }
            }catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    // True when any topic row (text or picture) has this post id.
    protected boolean containPid(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_TOPIC_TEXT || item.itemType == TYPE_TOPIC_PIC) {
                        CommunityPostItem topicItem = (CommunityPostItem)item;
                        if (topicItem.pid == pid) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    @Override
    public String getBTCacheDirName() {
        return Config.getPregnentCachePath();
    }

    // Every log's extra info carries the bid; "Type" is added only when non-empty.
    protected HashMap<String, String> makeExtInfo(String type) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        extInfo.put("bid", String.valueOf(mCurBid));
        return extInfo;
    }

    // Same as makeExtInfo plus "State" set to "1" for highlighted posts and "0" otherwise.
    protected HashMap<String, String> makeExtInfo(String type, boolean isHightLight) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        extInfo.put("bid", String.valueOf(mCurBid));
        extInfo.put("State", isHightLight ? "1" : "0");
        return extInfo;
    }

    // Control logs put the bid first and add State, Duration and Page_Type only when non-empty.
    private HashMap<String, String> makeControlExtInfo(String state, String duration, String pageType) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("bid", String.valueOf(mCurBid));
        if (!TextUtils.isEmpty(state))
            extInfo.put("State", state);
        if (!TextUtils.isEmpty(duration)) {
            extInfo.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(pageType)) {
            extInfo.put("Page_Type", pageType);
        }
        return extInfo;
    }

    // The picker covers the first to last day in mDates, starting on the selected day. Day tags
    // come from calculatePregWeek2, falling back to a "today" label for the current day when the
    // tag is empty. Picking a day updates the title and closes the picker; with no days nothing
    // opens.
    public void showDatePick(ViewGroup parent) {
        if (mDates != null && !mDates.isEmpty()) {
            Date startDate = new Date(mDates.get(0));
            Date endDate = new Date(mDates.get(mDates.size() - 1));
            mDatePickPop = new BTDatePickerPop(getContext(), startDate, endDate, mSelectedDate);
            mDatePickPop.setOnDayTagCustom(new BTDatePickerNewView.OnDayViewCustom() {
                @Override
                public String onDayViewTagCustom(Date date) {
                    String tag = calculatePregWeek2(mPregTime, date);
                    if (TextUtils.isEmpty(tag) && BTDateUtils.isTheSameDay(date.getTime(), System.currentTimeMillis())) {
                        return getString(R.string.str_today);
                    }
                    return tag;
                }

                @Override
                public boolean isSpecialDay(Date date) {
                    return isPregSpecialDay(mPregTime, date);
                }
            });
            // From Lollipop on the popup sets its top padding from the context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDatePickPop.setPaddingTop(getContext());
            }
            mDatePickPop.setOnDaySelectListener(new BTDatePickerNewView.OnDateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    onPregDateSelected(date);
                    if (mDatePickPop != null) {
                        mDatePickPop.dismiss();
                        mDatePickPop = null;
                    }
                }
            });
            mDatePickPop.show(parent);
        }
    }

    @Override
    public void onFontChanged() {
        Config config = BTEngine.singleton().getConfig();
        if (mLargeFont == config.isLargeFont()) {
            return;
        }
        mLargeFont = config.isLargeFont();
        if (mListView != null) {
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mListView.getChildAt(i);
                if (child != null) {
                    Object tag = child.getTag();
                    if (tag != null) {
                        if (tag instanceof TextView) {
                            BTViewUtils.updateTextSizeAfterFontChange((TextView) tag);
                        } else if (tag instanceof PgntLocalRemindHolder) {
                            ((PgntLocalRemindHolder) tag).refreshFont();
                        } else if (tag instanceof PgntArticleHolder) {
                            ((PgntArticleHolder) tag).refreshFont();
                        }
                    } else if (child instanceof PgntListNavItemView) {
                        ((PgntListNavItemView) child).onFontChanged();
                    } else if (child instanceof PgntArticleGGView) {
                        ((PgntArticleGGView) child).onFontChanged();
                    } else if (child instanceof TreasuryAudioItemView) {
                        ((TreasuryAudioItemView) child).onFontChanged();
                    } else if (child instanceof PgntFmItemView) {
                        ((PgntFmItemView) child).onFontChanged();
                    } else if (child instanceof ParentAstBuyItemView) {
                        ((ParentAstBuyItemView) child).onFontChanged();
                    } else if (child instanceof PgntTopicView) {
                        ((PgntTopicView) child).onFontChanged();
                    }
                }
            }
        }
    }

    // Hook for a tap on the header avatar, given the fetus info for the selected day, which may be
    // null.
    protected void onBabyInfoViewClick(FetusInfo fetusInfo) {}
}
