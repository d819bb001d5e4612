/*
 * Base fragment behind the pregnancy and parenting feed. It turns server cards, each a type code
 * plus a JSON string, into BaseItem rows in mItems, and the inner ParentingAdapter picks a holder
 * and binds each row by its integer type. updateList rebuilds the whole list and reuses matching
 * old rows, while onMoreList appends a page and announces only the inserted range. Taps from rows
 * and holders come back through onListItemClick, onJump and the listener interfaces, which open
 * activities or in-app URLs and send analytics events. Local broadcasts, looper messages, activity
 * results and player callbacks patch single rows in place. onActivityCreated registers what
 * onDestroy later removes, and onDestroy also drops mItems.
 */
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.SendInvite;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.parenting.view.InviteItem;
import com.dw.btime.parenting.view.ParentEvaCardItem;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingCourseListItem;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingEventItem;
import com.dw.btime.parenting.view.ParentingGoodsItem;
import com.dw.btime.parenting.view.ParentingReadingItem;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parenting.view.ParentingTitleItem;
import com.dw.btime.parentv3.view.ParentV3MoreTaskItem;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryArticleAdItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.bturl.BTUrl;
import java.util.HashMap;
import java.util.Map;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import android.support.annotation.NonNull;
import com.dw.btime.CommonUI;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.parenting.ParentingAlbumBaseItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import java.text.SimpleDateFormat;
import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.MainTabActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.idea.Question;
import com.bravero.webser.library.api.LibPlaylist;
import com.bravero.webser.parenting.api.ParentingAdCard;
import com.dw.btime.dto.parenting.ParentingAlbumCard;
import com.bravero.webser.parenting.api.ParentingAssociationCard;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseCard;
import com.dw.btime.dto.parenting.ParentingCourseProcessingCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingEvaluationCard;
import com.dw.btime.dto.parenting.ParentingEventCard;
import com.dw.btime.dto.parenting.ParentingGoods;
import com.dw.btime.dto.parenting.ParentingGoodsCard;
import com.dw.btime.dto.parenting.ParentingIdeaCard;
import com.dw.btime.dto.parenting.ParentingNoteCard;
import com.dw.btime.dto.parenting.ParentingNutritionAdviceCard;
import com.dw.btime.dto.parenting.ParentingReading;
import com.dw.btime.dto.parenting.ParentingReadingCard;
import com.dw.btime.dto.parenting.ParentingSelectedAlbumCard;
import com.dw.btime.dto.parenting.ParentingTipCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.parenting.view.ParentTipCardItem;
import com.dw.btime.parenting.view.ParentingAssociationCardItem;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingNutritionCardItem;
import com.dw.btime.parenting.view.ParentingTimeItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;
import com.google.gson.Gson;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.library.LibFM;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.dto.parenting.ParentingPregCareCard;
import com.dw.btime.dto.parenting.ParentingPregFMCard;
import com.dw.btime.dto.parenting.ParentingPregPostCard;
import com.dw.btime.dto.parenting.ParentingPregTipCard;
import com.dw.btime.dto.parenting.ParentingUnreadCard;
import com.dw.btime.parenting.view.ParentingUnreadCardItem;
import com.dw.btime.view.PgntCareItem;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import com.dw.btime.bpgnt.view.PgntArticleGGView;
import com.dw.btime.bpgnt.view.PgntTopicView;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.parenting.view.ParentTaskSubItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.bpgnt.view.PgntTopicAdLRView;
import com.dw.btime.bpgnt.view.PgntTopicAdMultiPicView;
import com.dw.btime.bpgnt.view.PgntTopicAdVerticalView;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.parenting.view.ParentingAlbumHolder;
import com.dw.btime.parenting.view.ParentingBottomHolder;
import com.dw.btime.parenting.view.ParentingCourseChapterHolder;
import com.dw.btime.parenting.view.ParentingCourseHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDisscussHolder;
import com.dw.btime.parenting.view.ParentingEvaluationHolder;
import com.dw.btime.parenting.view.ParentingEventHolder;
import com.dw.btime.parenting.view.ParentingFMHolder;
import com.dw.btime.parenting.view.ParentingGoodsHolder;
import com.dw.btime.parenting.view.ParentingHeadHolder;
import com.dw.btime.parenting.view.ParentingReadingHolder;
import com.dw.btime.parenting.view.ParentingRecommendHolder;
import com.dw.btime.parenting.view.ParentingShadowHolder;
import com.dw.btime.parenting.view.ParentingTaskSubProHolder;
import com.dw.btime.parenting.view.ParentingTimeHolder;
import com.dw.btime.parenting.view.ParentingTitleHolder;
import com.dw.btime.parenting.view.ParentingUnreadHolder;
import com.dw.btime.parentv3.view.ParentV3MoreTaskHolder;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;
import android.support.v4.app.Fragment;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnAdCloseListener;
import com.dw.btime.parenting.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.parenting.interfaces.OnCourseMusicPlayListener;
import com.dw.btime.parenting.view.ParentingAssociationCardMsgItem;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.parenting.view.ParentingAdBannerHolder;
import com.dw.btime.parenting.view.ParentingNutritionFoodItem;

/**
 * Holds the shared list state and row logic for the feed. Many protected methods near the end
 * return fixed defaults here (false, 0, null or nothing), so every branch gated on them stays off
 * unless a subclass overrides them. The implemented interfaces let holders call straight back into
 * this fragment for navigation, tips, FM play, note taps and logging.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment
        implements PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener, OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {
    // Tag put on the header row view in setupHead and tested by isTouchInHead. Both places spell
    // the value as the literal 1000, so changing this constant alone changes neither of them.
    protected final static int VIEWTAG = 1000;
    // Row type codes, used directly as RecyclerView view types. Most code below compares against
    // the bare numbers, so this table is the key for reading them: 5 is an article, 6 an audio, 9
    // a closable banner and 20 the FM player row. Several values also appear under PARENT_CARD_*
    // names further down (25, 26, 27 and upward); a type code means the same row whichever name is
    // used.
    protected final static int TYPE_TIP = 1;
    protected final static int TYPE_CARE = 2;
    protected final static int TYPE_BABY_INFO = 3;
    protected final static int TYPE_DIV = 4;
    protected final static int TYPE_ARTICLE = 5;
    protected final static int TYPE_AUDIO = 6;
    protected final static int TYPE_RECIPE = 7;
    protected final static int TYPE_CARE_REMIND = 8;
    protected final static int TYPE_AD = 9;
    // Ad-flow rows 11 to 14 are made by addAdFlowToList from an AdFlow's flow type: flow 3 gives
    // 11, flow 4 gives 12 (video), flow 2 gives 13 and flow 1 gives 14.
    protected final static int TYPE_TOPIC_AD_LR = 11;
    protected final static int TYPE_TOPIC_AD_VIDEO = 12;
    protected final static int TYPE_TOPIC_AD_SINGLE_PIC = 13;
    protected final static int TYPE_TOPIC_AD_MULTI_PICS = 14;
    // 15 and 16 are community posts without and with photos; addCommunityPostToList picks between
    // them with Utils.isPostWithPhoto.
    protected final static int TYPE_TOPIC_TEXT = 15;
    protected final static int TYPE_TOPIC_PIC = 16;
    // FM player row, built from a type 26 card once ParentAstMgr supplies the FM.
    protected final static int TYPE_PGNT_FM = 20;
    protected final static int TYPE_ARTICLE_AD = 21;
    protected final static int TYPE_RECIPE_PLAN = 22;
    protected final static int TYPE_BUY = 23;
    // Closing row that updateList appends on pregnant pages with rows but no paging cursor.
    protected final static int TYPE_NO_MORE = 24;
    // Same value as PARENT_CARD_TIPS; hasSpecialItem looks for it so that a second tip card never
    // adds another row.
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
    // Same value as PARENT_CARD_ALBUM, and onListItemClick treats 34 as a ParentingAlbumCardItem,
    // not as the FM player row, which is 20.
    protected final static int TYPE_FM = 34;
    // Load-more row. onMoreList strips the last one before appending a page and adds a new one at
    // the end when loadMore is true.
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
    // Days in eight weeks (8 × 7); beforeEightWeeks compares against the same literal 56.
    protected final static int EIGHT_WEEKS = 56;

    // Feed list. The adapter is attached lazily by the first updateList or onMoreList call and
    // detached in onDestroy.
    protected RecyclerListView mRecyclerListView;
    // Read only for the first and last visible positions; when it is null the visibility, pause,
    // resume and font helpers return without doing anything.
    protected LinearLayoutManager mLinearLayoutManager;
    // Root of the inflated header layout, kept from the last setupHead call.
    protected LinearLayout mPgntMainHeader;

    // Pixel sizes read once in onActivityCreated. During binding the thumb sizes are written into
    // each FileItem's display size so images are requested at row size.
    protected int mScreenWidth;
    protected int mBuyThumbWidth;
    protected int mBuyThumbHeight;
    protected int mThumWidth;
    protected int mThumHeight;
    protected int mAvatarWidth;
    protected int mAvatarHeight;

    // Base timestamp for every pregnancy date calculation here (getPregDate, todayPreDate,
    // calculatePregWeek, beforeEightWeeks, getBeforeDays). It starts at 0 and this class never
    // assigns it.
    protected long mPregTime = 0;
    protected String mAvatarSmall;

    // Avatar load progress as written by loadAvatar and onAvatarLoaded: 1 while a network load
    // runs, 2 after a bitmap arrived, 3 after a failure; 0 is the starting value.
    protected int mAvatarLoadState = 0;
    // Tag of the current network avatar request, taken fresh from Request.generateRequestTag for
    // every download.
    protected int mAvatarLoadTag = 0;

    // Header view with avatar, length, weight, status and week; created in setupHead and filled by
    // loadHead and setupWeekPreg.
    protected PgntBabyInfoView mCurrentBabyInfoView;
    // Utils.getBabyRight on this data decides, by returning 1, whether tips, care record lookups
    // and the edit icon appear.
    protected BabyData mCurBabyData;
    protected long mCurBid;
    protected int mGetPgntInfoRequestId = 0;
    protected int mCareDataRequestId = 0;

    // Babies handed to time rows and tip greetings; addInviteItem looks only at the first entry.
    public List<BabyData> babyList;
    public List<Relative> relativeList;
    protected int mRelativeNum = 0;
    // Idea question rows. updateList clears and refills it for each idea card, so it holds the
    // last card's questions, while onMoreList only appends.
    protected ArrayList<IdeaQuestionItem> mIdeaCardItems;
    // Set each time a type 37 holder is created, so it points at the newest head banner view;
    // resumeRecyclerView logs through it when it is set.
    private PgntHeadAdBannerView headAdBannerView;
    // Set only when a type 20 row is bound; onCreateViewHolder uses a local of the same name. It
    // stays null until the FM row first binds, which onPlay, onStopped and onPaused test for.
    private PgntFmItemView fmItemView;
    // Header item last bound as type 3; the attach handler reads its tools for view logs.
    private ParentingPregTipItem pregTipItem;
    // Adapter index of a type 9 banner watched by updateAdBannerVisibility; -1 switches the check
    // off.
    protected int mPosition = -1;
    // Passed to the nav view's setInfo, and set back to true when the head banner row is closed.
    private boolean autoRefresh = true;
    public ParentingAdapter mParentingAdapter;

    // Day the page shows. makeItemTip returns null while it is null; the week, pregnancy-date and
    // care helpers read it without a check and so expect it set.
    protected Date mSelectedDate;
    // True when the page runs outside the main tab host; isInTabHost returns its negation and
    // isPgntTab counts it as a tab page.
    protected boolean mIsModuleSkip;
    // Stops a double tap on the tip row from starting baby creation twice; toBabyCreate clears it
    // after launching.
    private boolean babyCreateClicked = false;
    protected TextView mTipTv;
    // Last tip row made for a type 28 card; toBabyCreate reads its track info for the Click_Switch
    // log.
    protected TipItem tipItem;
    // When true, onMoreList ends the appended page with a load-more row (35).
    public boolean loadMore = false;
    // Paging cursor read from the last type 27 post card in updateList; each field becomes 0 when
    // the card leaves it out.
    protected long listId;
    protected long startId;
    protected int startIndex;

    // Reads row dimensions and registers the two local receivers. onDestroy unregisters exactly
    // these two, so any receiver added here needs a matching removal there.
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mBuyThumbWidth = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_width);
        mBuyThumbHeight = getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_height);
        mThumWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_width);
        mThumHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_article_item_img_height);
        // Width and height both read the avatar height dimension, so the avatar is requested as a
        // square.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        // The screen width is stored here and later handed to the parenting head holder through
        // bindUpdateBar.
        firstPosition = ScreenUtils.getScreenWidth(getContext());

        IntentFilter filter = new IntentFilter();
        // A baby-info change posts this action and refreshReceiver then reloads the page.
        filter.addAction("action_pgnt_baby_info_changed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshReceiver, filter);

        IntentFilter adFilter = new IntentFilter();
        // An ad closed anywhere posts this action with the ad id and the sender's task id, which
        // adClosedReceiver compares with its own.
        adFilter.addAction("ad_has_been_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(adClosedReceiver, adFilter);
    }

    // Only scrolls back to position 0; no data is reloaded here.
    public void scrollToTopAndRefresh() {
        if (null != mRecyclerListView) {
            mRecyclerListView.scrollToPosition(0);
        }
    }

    // Shows or hides the base class progress view. Visibility is set only when it differs from the
    // wanted state, so repeated calls cost nothing, and a null mProgress makes the call a no-op.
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

    // Row type 1 built by makeItemTip. Its logTrackInfo is filled from the type 28 card and read
    // when the row is bound, shown or tapped.
    public static class TipItem extends BaseItem {
        public String logTrackInfo;

        public TipItem(int itemType) {
            super(itemType);
        }
    }

    // Holder of the header layout; setupHead builds it and records it in navHolder so that only
    // that instance binds.
    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);

            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    // Divider row for type 4 and, on pregnant pages, type 40; DivItem.needLine shows or hides the
    // line during binding.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    // Click paths pick the tab host's activity when this is true and getActivity otherwise.
    protected boolean isInTabHost() {
        return !mIsModuleSkip;
    }


    // Counts as a network error whenever the base class empty view is visible.
    protected boolean isNetWorkError() {
        return mEmpty != null && mEmpty.getVisibility() == View.VISIBLE;
    }

    // Despite its name this holds the large-font setting last applied by onFontChanged, so the
    // child walk runs only when the setting flips.
    private boolean hasCurrentPlayback;
    // Progress bar inside the type 25 head, found when that holder is created and toggled by
    // setProgressBarVisible.
    private View headerView;
    // Screen width from onActivityCreated, passed to bindUpdateBar of the parenting head.
    private int firstPosition;
    // cardIndex and evaPuId remember the last tapped evaluation card (type 28) so updateEvaItem
    // can find and update it after the user comes back.
    private int cardIndex;
    private long evaPuId;

    // Header holder created most recently by setupHead; binding hides any other NavItemHolder.
    private ParentMainBaseFragment.NavItemHolder navHolder;

    // Any baby-info-changed broadcast forces refreshAll(true), which is a no-op in this class.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll(true);
        }
    };


    // Id of the last close broadcast this fragment sent. adClosedReceiver drops any broadcast
    // carrying this id, so the fragment does not redo a close it already applied.
    private long adCloseTaskId;

    // Mirrors an ad close done elsewhere. Banners whose pid equals the broadcast id are removed
    // from the first head banner row, and when none remain the row and the divider after it are
    // dropped too.
    private BroadcastReceiver adClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long aid = intent.getLongExtra("id", -1);
            long requestId = intent.getLongExtra("requestId", -1);
            // Exits on a missing or non-positive id (default -1), on the fragment's own broadcast,
            // or when there are no rows.
            if (aid <= 0 || requestId == adCloseTaskId
                    || mItems == null || mItems.isEmpty()) {
                return;
            }
            boolean needNotify = false;
            int index;
            // Only the first type 37 banner row is handled; the loop breaks after it whether or
            // not anything was removed.
            for (index = 0; index < mItems.size(); index++) {
                BaseItem item = mItems.get(index);
                if (item.itemType == TYPE_AD_BANNER && item instanceof PgntHeadBannersItem) {
                    List<AdBannerItem> adBannerItems = ((PgntHeadBannersItem) item).mAdBanners;
                    // An empty banner list ends the handler without any adapter notification.
                    if (adBannerItems == null || adBannerItems.isEmpty()) {
                        return;
                    }
                    // Matches are gathered first and removed together, so the banner list is not
                    // changed while it is being walked.
                    List<AdBannerItem> removedItems = new ArrayList<>();
                    for (int i = 0; i < adBannerItems.size(); i++) {
                        AdBannerItem bannerItem = adBannerItems.get(i);
                        // getPid is a Long; the null check comes before the comparison that
                        // unboxes it against aid.
                        if (bannerItem != null && bannerItem.adBaseItem != null && bannerItem.adBaseItem.getPid() != null
                                && bannerItem.adBaseItem.getPid() == aid) {
                            removedItems.add(bannerItem);
                        }
                    }
                    adBannerItems.removeAll(removedItems);
                    // After the row is removed, index points at whatever followed it, so the
                    // divider check reads mItems.get(index) directly.
                    if (adBannerItems.isEmpty()) {
                        needNotify = true;
                        mItems.remove(index);
                        if (index > 0 && index < mItems.size()) { //非第一条且非最后一条（只有banner和他的分割线）时，才移除后面的divide
                            BaseItem nextItem =  mItems.get(index);
                            if (nextItem != null && nextItem.itemType == TYPE_BOTTOM_DIV)
                                mItems.remove(nextItem);
                        }
                    }
                    break;
                }
            }
            // Removing a row shifts positions, so a full refresh is needed; otherwise only the
            // banner row is rebound.
            if (mParentingAdapter != null) {
                if (needNotify) {
                    mParentingAdapter.notifyDataSetChanged();
                } else {
                    mParentingAdapter.notifyItemChanged(index);
                }
            }
        }
    };

    // Given to course holders (type 43). The free-listen button opens the URL through onQbb6Click
    // and logs Click_Audio with the course's track info.
    private OnFreeListenListener freeListenListener = new OnFreeListenListener() {
        @Override
        public void onfreeListen(String url, String logTrackInfo) {
            onQbb6Click(url);
            addLog("Click_Audio", logTrackInfo, null);
        }
    };

    // Tracked only in invite mode: onPlay sets it when the FM row's own set is playing and clears
    // it otherwise.
    protected boolean isPlayingInviteFm = false;


    // Target for the network avatar load started in loadAvatar. Success and error both end in
    // onAvatarLoaded, the error path with a null bitmap so the state becomes 3.
    private ITarget<Bitmap> bitmapTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int requestCode) {
            onBitmapResult(result, requestCode);
        }

        // Tag 0 is passed; onAvatarLoaded does not read the tag.
        public void onBitmapResult(Bitmap bitmap, int requestCode) {
            onAvatarLoaded(0, bitmap, mAvatarSmall);
        }

        // The placeholder is ignored, so the view keeps whatever avatar it showed before.
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {

        }

        // Tag 200 with a null bitmap records the failure.
        @Override
        public void loadError(Drawable errorDrawable, int requestCode) {
            onAvatarLoaded(200, null, mAvatarSmall);
        }
    };

    // Brings TreasuryAudioItem rows in line with the global player. Rows are touched only when the
    // player's current item has bbType 1: the row whose audId equals the player's musicId takes
    // the player's playing state, and every other audio row is set to not playing. Example: player
    // on music 7 and Playing turns rows 7 and 9 into true and false. Any other case leaves rows
    // and adapter untouched.
    protected void updatePlayState() {
        BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
        boolean isPlaying;
        boolean isAudio;
        int musicId;
        if (curMusicItem != null) {
            isAudio = curMusicItem.bbType == 1;
            // The long music id is narrowed to int so it compares with audId.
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
                    // The cast relies on every type 6 row being a TreasuryAudioItem.
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    if (musicId == audioItem.audId) {
                        audioItem.isPlaying = isPlaying;
                    } else {
                        audioItem.isPlaying = false;
                    }
                }
            }
            if (mParentingAdapter != null) {
                mParentingAdapter.notifyDataSetChanged();
            }
        }
    }
    // Dispatches a tapped row on its literal itemType. Each branch casts the item to the class
    // that type is built from, so a row must never carry a type that does not match its class. A
    // null item does nothing, and a type without a branch is ignored.
    @Override
    public void onListItemClick(BaseItem item) {
        if (item == null){
            return;
        }
        // Album card: the play list and puid are stored in ParentAstMgr before playback starts, so
        // playAudio later recognizes the same album and controls it instead of rebuilding.
        if (item.itemType == 34){
            ParentingAlbumCardItem mItem = (ParentingAlbumCardItem)item;
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            parentAstMgr.setPlayList(mItem.audios);
            parentAstMgr.setPlayPuid(mItem.puId);
            String thumbUrl = null;
            if (mItem.album != null) {
                thumbUrl = mItem.album.getPicData();
            }
            // Playback starts at the card's current audio, or at id 0 when the card has none.
            long curMusicId = 0L;
            if(mItem.currentAudio != null && mItem.currentAudio.getId()!=null) {
                curMusicId = mItem.currentAudio.getId().intValue();
            }
            List<BBMusicItem> bbList = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(mItem.albumId, mItem.audios, thumbUrl, mItem.parentingAlbumTitle);
            // A null list means there is nothing playable, so the method returns before any
            // logging.
            if(bbList == null) {
                return;
            }
            BBMusicHelper.initBBMusicItem(bbList, curMusicId, true, true);
            // The Click log uses the track info of the player item actually selected, not the
            // card's own.
            BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
            if(curItem != null ) {
                // 记录统计log
                addLog("Click", curItem.getExtValue("key_log_track_info"), null);
                // 记录点击次数
                TreasuryAudioPlayActivity.statAudioPlay(getContext(), curItem);
            }
        }else if (item.itemType == 48){
            // Selected album: opens its inner URL and logs the tap with the row's track info.
            ParentingSelectedAlbumCardItem mItem = (ParentingSelectedAlbumCardItem) item;
            onQbb6Click(mItem.innerUrl);
            addLog("Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 27){
            // Daily news row. The read status is posted only when onJump reports it handled the
            // URL and the row is not an ad (aid <= 0); the ad monitor log is sent either way.
            ParentingDailyNewsListItem mItem = (ParentingDailyNewsListItem) item;
            if (onJump(mItem.url, "Click", mItem.logTrackInfo, null)) {
                if (mItem.aid <= 0) {
                    ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
                    astMgr.postCardItemStatusChanged(1,
                            mItem.dnId, mItem.puId, mItem.planId, isPregnant());
                }
            }
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 28){
            // Evaluation card: index and puId are kept for updateEvaItem, and the Type property
            // tells a finished card (completed == 1, result) from an open one (evaluation).
            ParentEvaCardItem mItem = (ParentEvaCardItem) item;
            cardIndex = mItem.cardIndex;
            evaPuId = mItem.puId;
            HashMap<String, String> extInfo = new HashMap<>();
            if(mItem.completed == 1){
                extInfo.put("Type", "result");
            }else{
                extInfo.put("Type", "evaluation");
            }
            onJump(mItem.url, "Click", mItem.logTrackInfo, extInfo);
        }else if (item.itemType == 38){
            ParentingEventItem mItem = (ParentingEventItem) item;
            // Events without a destination URL still send their monitor log.
            if(mItem.desUrl != null) {
                onJump(mItem.desUrl, "Click", mItem.logTrackInfo, null);
            }
            AdMonitor.addMonitorLog(getContext(), mItem.trackApiList, 2);
        }else if (item.itemType == 29){
            ParentingTitleItem mItem = (ParentingTitleItem) item;
            onJump(mItem.moreUrl, "Click_More", mItem.logTrackInfo, null);
        }else if (item.itemType == 43){
            // Types 43 and 44 both hold ParentingCourseListItem and are handled alike.
            ParentingCourseListItem mItem = (ParentingCourseListItem) item;
            onJump(mItem.qbb6Url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 44){
            ParentingCourseListItem mItem = (ParentingCourseListItem) item;
            onJump(mItem.qbb6Url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 45){
            ParentingReadingItem mItem = (ParentingReadingItem) item;
            onJump(mItem.qbb6url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 46){
            ParentingGoodsItem mItem = (ParentingGoodsItem) item;
            onJump(mItem.qbb6url, "Click", mItem.logTrackInfo, null);
        }else if (item.itemType == 47){
            // Invite row: logs card type 18, then opens SendInvite for the row's baby, asking to
            // invite the dad when isInviteDad is set and the mom otherwise.
            HashMap<String, String> logExtInfo = new HashMap<String, String>();
            logExtInfo.put("CardType", String.valueOf(18));
            addLog("Click", null, logExtInfo);
            InviteItem inviteItem = (InviteItem)item;
            Intent intent = new Intent(getContext(), SendInvite.class);
            intent.putExtra("bid", inviteItem.bid);
            intent.putExtra("from_parent", true);
            intent.putExtra("is_new_baby", true);
            if (inviteItem.isInviteDad) {
                intent.putExtra("is_invite_dad", true);
            } else {
                intent.putExtra("is_invite_mom", true);
            }
            startActivity(intent);
        }else if(item.itemType == 32){
            // Idea question: sends a V3 event, sends the answer's monitor log when an answer
            // exists, then opens the question detail with the row's answer.
            IdeaQuestionItem qItem = (IdeaQuestionItem) item;
            AliAnalytics.logEventV3(getPageName(), "Click", qItem.logTrackInfo, null);
            AdMonitor.addMonitorLog(getContext(), qItem.answerItem != null ? qItem.answerItem.adTrackApiList : null, 2);
            startActivity(IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), qItem.qid, qItem.mAnswer));
        }else if (item.itemType == 1){
            // Tip row: the flag stops a second launch until toBabyCreate resets it.
            if (!babyCreateClicked) {
                babyCreateClicked = true;
                toBabyCreate(true, false);
            }
        } else if(item.itemType == 7){
            // Recipe: opened from the tab host's activity when hosted, else from this fragment's
            // activity. Request 76 brings back liked state and comment count, which onResult
            // writes into the row.
            FragmentActivity activity = null;
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            TreasuryRecipeItem mItem = (TreasuryRecipeItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "recipe");
            Flurry.logEvent("Pgnt Click Recipe", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        } else if(item.itemType == 22){
            // Nutrition plan: same launch path and the same request code 76 as recipes.
            FragmentActivity activity = null;
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            RecipeNutritionPlanItem mItem = (RecipeNutritionPlanItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "recipe_plan");
            Flurry.logEvent("Pgnt Click Recipe Plan", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        } else if(item.itemType == 5){
            // Article: same launch path and request 76; onResult matches the returned id against
            // artId.
            FragmentActivity activity = null;
            if (isInTabHost()) {
                activity = getPgntMainParent();
            } else {
                activity = getActivity();
            }
            TreasuryArticleItem mItem = (TreasuryArticleItem) item;
            onQbb6Click(activity, mItem.url, 76);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "article");
            Flurry.logEvent("Pgnt Click Article", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getBTActivity(), mItem.adTrackApiList, 2);
        } else if(item.itemType == 6){
            // Audio: the item and the day's audio list go into PregnantMgr before the player
            // activity starts. Request 79 brings back liked and pause state, which onResult
            // applies on invite pages.
            PregnantMgr mgr = BTEngine.singleton().getPregnantMgr();
            TreasuryAudioItem mItem = (TreasuryAudioItem) item;
            mgr.setTreasuryAudioItem(mItem);
            mgr.setCurrentAudios(mCurBid, getPregDate());

            Intent intent = new Intent(getContext(),
                    TreasuryAudioPlayActivity.class);
            intent.putExtra("treasury_audio_source", mItem.source);
            intent.putExtra("treasury_audio_pic", mItem.picture);
            intent.putExtra("treasury_audio_id", mItem.audId);
            intent.putExtra("treasury_audio_log_track_info", mItem.logTrackInfo);
            intent.putExtra("treasury_audio_title", mItem.title);
            intent.putExtra("treasury_audio_is_fav", mItem.liked);
            intent.putExtra("treasury_audio_url", mItem.url);
            intent.putExtra("treasury_album_id", mItem.albumId);
            intent.putExtra("treasury_album_title",
                    mItem.albumTitle);
            intent.putExtra("treasury_audio_duration",
                    mItem.duration);
            intent.putExtra("lrc_url", mItem.lrc);
            intent.putExtra("secret", mItem.secret);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("is_from_pgnt_main", true);
            intent.putExtra("treasury_music_play", true);
            intent.putExtra("from_invitation", isInvite());
            startActivityForResult(intent, 79);

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "audio");
            Flurry.logEvent("Pgnt Click Audio", map);

            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
        }else if (item.itemType == 9
                || item.itemType == 37) {
            // Banner rows (9 and 37) act only when the item really is an AdBannerItem. An app URL
            // goes through loadBTUrl; anything that does not parse opens in the Help web page.
            if (item instanceof AdBannerItem) {
                AdBannerItem mItem = (AdBannerItem) item;
                addAdLog("Click", mItem.logTrackInfo, makeExtInfo(null));
                AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);

                if (!TextUtils.isEmpty(mItem.qbb6url)) {
                    BTUrl btUrl = BTUrl.parser(mItem.qbb6url);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                    } else {
                        Intent intent = new Intent(getContext(), Help.class);
                        intent.putExtra("webview_url", mItem.qbb6url);
                        startActivity(intent);
                    }
                }
            }
        }else if (item.itemType == 21) {
            // Article ad: same URL routing as banners, then ad click and monitor logs.
            TreasuryArticleAdItem adItem = (TreasuryArticleAdItem) item;
            if (!TextUtils.isEmpty(adItem.qbb6url)) {
                BTUrl btUrl = BTUrl.parser(adItem.qbb6url);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", adItem.qbb6url);
                    startActivity(intent);
                }
            }
            addAdLog("Click", adItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), adItem.adTrackApiList, 2);
        }else if (item.itemType == 11 || item.itemType == 14 || item.itemType == 13){
            // Ad-flow rows 11, 13 and 14 open their URL the same way; the video flow (12) plays
            // its video instead.
            CommunityPromItem mItem = (CommunityPromItem) item;
            if (!TextUtils.isEmpty(mItem.url)) {
                BTUrl btUrl = BTUrl.parser(mItem.url);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", mItem.url);
                    startActivity(intent);
                }
            }
            addAdLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 12){
            // A video flow without a video item still logs the click.
            CommunityPromItem mItem = (CommunityPromItem) item;
            if (mItem.videoItem != null) {
                FileDataUtils.playVideo(getBTActivity(), mItem.videoItem);
            }
            addAdLog("Click_Video", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        }else if (item.itemType == 23) {
            // Mall row: custom 0, 2, 8, 9 and 11 open the mommy-buy detail screen, 1 opens the
            // item detail screen, and any other value only logs.
            MallDetailRecommItem mItem = (MallDetailRecommItem) item;
            addLog("Click", mItem.logTrackInfo, makePageLogInfo(null, null,
                    String.valueOf(10009)));
            int custom = mItem.custom;
            long iid = mItem.num_iid;
            if (custom == 0 || custom == 2 || custom == 8 || custom == 9 || custom == 11) {
                Intent intent = new Intent(getContext(),
                        MallMommyBuyItemDetailActivity.class);
                intent.putExtra("mall_numiid", iid);
                startActivity(intent);
            } else if (custom == 1) {
                Intent intent = new Intent(getContext(),
                        MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", iid);
                startActivity(intent);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "mall");
            Flurry.logEvent("Pgnt Click Mall", map);
        } else if(item.itemType == 16 || item.itemType == 15) {
            // Community posts 15 and 16 open the topic detail by post id.
            CommunityPostItem mItem = (CommunityPostItem) item;
            Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", mItem.pid);
            startActivity(intent);

            Map<String, String> map = new HashMap<String, String>();
            map.put("Type", "bbs");
            Flurry.logEvent("Pgnt Click Bbs", map);
            addLog("Click", mItem.logTrackInfo, makeExtInfo(null));
            AdMonitor.addMonitorLog(getContext(), mItem.adTrackApiList, 2);
        } else if (item.itemType == 50) {
            // More-task row: opens its URL when present and logs Click_All either way.
            ParentV3MoreTaskItem musicItem = (ParentV3MoreTaskItem) item;
            if (!TextUtils.isEmpty(musicItem.url)) {
                onQbb6Click(musicItem.url);
            }
            addLog("Click_All", musicItem.getLogTrackInfo(), null);
        }  else if (item.itemType == 51) {
            // Task-pro row: opens its URL when present and logs Click either way.
            ParentingTaskProSubItem musicItem = (ParentingTaskProSubItem) item;
            if (!TextUtils.isEmpty(musicItem.url)) {
                onQbb6Click(musicItem.url);
            }
            addLog("Click", musicItem.logTrackInfo, null);
        }
    }



    // Every parenting analytics event from this page passes through here, tagged with getPageName.
    public void addLog(String action, String event, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), action, event, params);
    }

    // Ad events use the separate ad log channel, also tagged with the page name.
    private void addAdLog(String action, String event, HashMap<String, String> params) {
        AliAnalytics.logAdV3(getPageName(), action, event, params);
    }
    // Holder for many custom row views. position is not an adapter position but an item type code
    // (1, 11–16, 20 or 37) written during binding, which onViewAttachedToWindow switches on to
    // choose the view log.
    class CardIndexHolder  extends BaseRecyclerHolder{
        public int position;

        public CardIndexHolder(View view) {
            super(view);
        }
    }

    // Builds the baby-creation tip only on today's page, for a baby not registered today, for a
    // user with right 1, and while today's pregnancy date is at most 84. Example: today is day 80
    // gives a TipItem of type 1; day 85, a baby created today, or a null mSelectedDate gives null.
    protected TipItem makeItemTip() {
        if (mSelectedDate == null) {
            return null;
        }
        if (mCurBabyData != null && mCurBabyData.getRegTime() != null && DateUtils.isTheSameDay(System.currentTimeMillis(), mCurBabyData.getRegTime().getTime())) {
            return null;
        }
        if (DateUtils.isTheSameDay(System.currentTimeMillis(), mSelectedDate.getTime())) {
            int access = Utils.getBabyRight(mCurBabyData);
            if (access == 1) {
                if (BTDateUtils.calculatePregDate(mPregTime, new Date()) <= 84) {
                    return new TipItem(1);
                }
            }
        }
        return null;
    }


    // Returns the first care record, in list order, whose exam day is on or after the shown day.
    // Without right 1, without a list or without such a record it returns null.
    protected PrenatalCareData findCurrentData() {
        int access = Utils.getBabyRight(mCurBabyData);
        if (access == 1) {
            List<PrenatalCareData> list = BTEngine.singleton().getPregnantMgr().getCareDataList(mCurBid);
            if (list != null) {
                PrenatalCareData retDate;
                // Both times are cut to midnight, so an exam later on the shown day still counts.
                long mCurrTime = DateUtils.getCustomTimeInMillis(mSelectedDate, 0, 0, 0, 0);
                for (int i = 0; i < list.size(); i++) {
                    retDate = list.get(i);
                    if (retDate != null) {
                        if (retDate.getExamDate() != null && DateUtils.getCustomTimeInMillis(retDate.getExamDate(), 0, 0, 0, 0) >= mCurrTime) {
                            return retDate;
                        }
                    }

                }
            }
        }
        return null;
    }

    // Adds a row for the post, reusing and updating an old row with the same pid and photo type. A
    // null post adds nothing and returns false; otherwise it returns true.
    protected boolean addCommunityPostToList(List<BaseItem> items, Post post) {
        if (post == null) {
            return false;
        }
        CommunityPostItem item;
        boolean hasImage = Utils.isPostWithPhoto(post);
        int type;
        if (hasImage) {
            // 16 for posts with photos, 15 without; a reused row must have the same type.
            type = 16;
        } else {
            type = 15;
        }
        item = null;
        if (mItems != null) {
            // Posts without an id use pid -1.
            long pid = -1;
            if (post.getId() != null) {
                pid = post.getId();
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tmp = mItems.get(i);
                if (tmp != null) {
                    if (hasImage) {
                        if (tmp.itemType == 16) {
                            CommunityPostItem tmpItem = (CommunityPostItem) tmp;
                            if (tmpItem.pid == pid) {
                                tmpItem.update(post, getContext());
                                item = tmpItem;
                                // The reused row is taken out of mItems so a later card cannot
                                // pick it again.
                                mItems.remove(i);
                                break;
                            }
                        }
                    } else {
                        if (tmp.itemType == 15) {
                            CommunityPostItem tmpItem = (CommunityPostItem) tmp;
                            if (tmpItem.pid == pid) {
                                tmpItem.update(post, getContext());
                                item = tmpItem;
                                mItems.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (item == null) {
            item = new CommunityPostItem(type, post, getContext());
        }
        items.add(item);
        return true;
    }

    // Maps the flow type to a row type: 2 → 13, 4 → 12, 3 → 11, 1 → 14. Any other value adds
    // nothing and returns false. getFlowType is unboxed here, so it must be non-null; updateList
    // checks that before calling. isFirst marks the entry that opens the post list.
    protected boolean addAdFlowToList(List<BaseItem> items, AdFlow adFlow, boolean isFirst) {
        int type = -1;
        if (adFlow.getFlowType() == 2) {
            type = 13;
        } else if (adFlow.getFlowType() == 4) {
            type = 12;
        } else if (adFlow.getFlowType() == 3) {
            type = 11;
        } else if (adFlow.getFlowType() == 1) {
            type = 14;
        }
        if (type != -1) {
            CommunityPromItem item = new CommunityPromItem(type, adFlow);
            item.isFirst = isFirst;
            items.add(item);
            return true;
        }
        return false;
    }

    // Inflates the header, stores the holder in navHolder and the header views in fields, and
    // wires the avatar and edit taps. Every call replaces navHolder, so only the newest holder
    // binds.
    protected NavItemHolder setupHead(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_head, viewGroup, false);
        // Same value as VIEWTAG, which isTouchInHead looks for.
        itemView.setTag(1000);
        navHolder = new NavItemHolder(itemView);
        mPgntMainHeader = (LinearLayout) itemView;
        mCurrentBabyInfoView = (PgntBabyInfoView) itemView.findViewById(R.id.temp_baby_info_view);
        // Avatar taps fetch the fetus info for the shown day at tap time, not at bind time.
        mCurrentBabyInfoView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                int preDate = getPregDate();
                FetusInfo info = mgr.getFetusInfo(mCurBid, preDate);
                onBabyInfoViewClick(info);
            }
        });
        mTipTv = (TextView) itemView.findViewById(R.id.tv_tip);
        mCurrentBabyInfoView.setEditOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEdit();
            }
        });
        return navHolder;
    }

    // Request 129 comes back to onResult, which reloads the page or leaves it when the baby was
    // deleted.
    protected void toEdit() {
        Intent intent = new Intent(getContext(), PgntBabyCreate.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 129);
    }

    // Day number from calculatePregIndex shifted by getBeforeDays, compared with 56. Example with
    // 0 before-days: index 54 gives day 55, true; index 55 gives day 56, false.
    protected boolean beforeEightWeeks() {
        int preDate = BTDateUtils.calculatePregIndex(mPregTime, mSelectedDate, getBeforeDays()) + 1 - getBeforeDays();
        return preDate < 56;
    }

    // Fills the header from fetus info. A null info skips every field but still refreshes the week
    // text at the end.
    protected void loadHead(FetusInfo info) {
        if (info != null) {
            if (info.getCrLength() != null) {
                int crLength = info.getCrLength();

                if (beforeEightWeeks()) {//显示毫米
                    // Before eight weeks the raw length is divided by 1000, after that by 10000,
                    // so the same raw number shows in a unit ten times larger later on.
                    float tmpLength = crLength / 1000f;
                    if (tmpLength >= 0) {
                        // Works on the value times 100 to find how many decimals to show. 12500 →
                        // 12.5 → t 1250, m 50, m % 10 == 0 → "12.5". 12000 → t 1200, m 0 → "12". A
                        // non-zero last digit keeps two decimals. Negative values clear the text.
                        int t = (int) (tmpLength * 10 * 10);
                        int m = t % 100;
                        String lengthStr;
                        if (m == 0) {
                            lengthStr = String.valueOf((int) tmpLength);
                        } else {
                            m = m % 10;
                            if (m == 0) {
                                lengthStr = String.format("%.1f", tmpLength);
                            } else {
                                lengthStr = String.format("%.2f", tmpLength);
                            }
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format18, lengthStr));
                        }
                    } else {
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature("");
                        }
                    }
                } else {//显示厘米
                    float tmpLength = crLength / 10000f;
                    if (tmpLength >= 0) {
                        // At most one decimal here: 125000 → 12.5 → t 125 → "12.5"; 120000 → 12.0
                        // → t 120 → "12".
                        int t = (int) (tmpLength * 10);
                        String lengthStr;
                        if (t % 10 == 0) {
                            lengthStr = String.valueOf((int) tmpLength);
                        } else {
                            lengthStr = String.format("%.1f", tmpLength);
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format1, lengthStr));
                        }
                    } else {
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature("");
                        }
                    }
                }
            } else {
                // A missing length hides the whole length block rather than leaving it blank.
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setLengthContainerVisible(false);
                }
            }
            if (info.getWeight() != null) {
                // Weight is divided by 1000 and shown with at most one decimal: 1500 → "1.5", 2000
                // → "2". A missing weight hides its block.
                float tmpWeight = info.getWeight() / 1000f;
                if (tmpWeight >= 0) {
                    int t = (int) (tmpWeight * 10);
                    String weightStr;
                    if (t % 10 == 0) {
                        weightStr = String.valueOf((int) tmpWeight);
                    } else {
                        weightStr = String.format("%.1f", tmpWeight);
                    }
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setWeight(getResources().getString(R.string.str_pgnt_format2, weightStr));
                    }

                } else {
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setWeight("");
                    }
                }
            } else {
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setWeightContainerVisible(false);
                }
            }
            if (info.getPreDate() != null) {
                int preDate = info.getPreDate();
                // Negative preDate counts days after birth and shows -preDate; 0 to 280 shows the
                // day count; above 280 shows the preparing status and hides the count. A missing
                // preDate only blanks the time text.
                if (preDate < 0) {//产后
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_after_preg);
                        mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                        mCurrentBabyInfoView.setPgntStatusTime(getResources().getQuantityString(R.plurals.str_pgnt_format3, -preDate, -preDate));
                    }
                } else {//孕中
                    if (mCurrentBabyInfoView != null) {
                        if (preDate <= 280) {
                            mCurrentBabyInfoView.setPgntStatusTime(getResources().getQuantityString(R.plurals.str_pgnt_format3, preDate, preDate));
                            mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                            mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_preg_day_lenght);
                        } else {
                            mCurrentBabyInfoView.setPgntStatusTimeVisible(false);
                            mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_ready_preg);
                        }
                    }
                }
            } else {
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setPgntStatusTime("");
                }
            }

            if (mTipTv != null) {
                if (!TextUtils.isEmpty(info.getTip())) {
                    // The tip text is wrapped in the mark_content_mark format with the default
                    // locale.
                    mTipTv.setText(String.format(Locale.getDefault(), getString(R.string.mark_content_mark), info.getTip()));
                } else {
                    mTipTv.setText("");
                }
                // URL and track info are read into locals that the click listener captures, so a
                // later bind with other info replaces the listener rather than changing it.
                String url = info.getUrl();
                String logTrackInfo = info.getLogTrackInfo();
                // The click listener is only set when a url is present and cleared otherwise.
                if (!TextUtils.isEmpty(url)) { mTipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onJump(url, "", logTrackInfo, null);
                    }
                });
                } else {
                    mTipTv.setOnClickListener(null);
                }
            }

            // Avatar loading runs last, after all header text is set.
            loadAvatar(info.getTinyAvatar());
        }
        // Runs even when info is null, so the week text always follows mSelectedDate.
        setupWeekPreg();
    }

    // Shows the baby avatar from either a web URL or a file-data string, using a disk file plus a
    // memory cache and falling back to an async download. An empty URL clears the avatar and
    // stops.
    protected void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            mCurrentBabyInfoView.setAvatar(null);
            return;
        }
        File cacheDir = new File(Config.getPregnentCachePath());
        // The cache folder is made on demand because the disk check reads from it and the
        // downloader writes into it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String localPath = null;
        String logoUrl;
        // Web avatars: the file name is the MD5 of URL plus baby id, so the same picture for
        // another baby is cached apart; if hashing fails the file is named after the baby id
        // alone.
        if (url.contains("http")) {
            logoUrl = url;
            //下载的是网络地址的头像
            String md5 = null;
            try {
                md5 = new MD5Digest().md5crypt(logoUrl + mCurBid);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5)) {
                localPath = Config.getPregnentCachePath() + File.separator + mCurBid + ".jpg";
            } else {
                localPath = Config.getPregnentCachePath() + File.separator + md5 + ".jpg";
            }
        } else {
            logoUrl = null;
            //下载的是btime的头像
            FileData fileData;
            try {
                // File-data avatars: ImageUrlUtil returns a fit-in URL and matching local path
                // sized to the avatar. A null file data returns at once, and any exception is
                // swallowed, leaving localPath empty so nothing loads.
                fileData = FileDataUtils.createFileData(url);
                if (fileData == null) return;
                String[] res = ImageUrlUtil.getFitinImageUrl(fileData, mAvatarWidth, mAvatarHeight, true);
                if (res != null) {
                    logoUrl = res[0];
                    localPath = res[1];
                }

            } catch (Exception e) {

            }

        }
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            final boolean[] needSave = {false};
            // A file already on disk is decoded on this thread, memory cache first; a freshly
            // decoded bitmap is stored back under the same key.
            if (file.exists()) {
                Bitmap bmp = null;
                try {
                    String key = avatarCacheKey(localPath, mAvatarWidth, mAvatarHeight);
                    bmp = ImageCacheMgr.getInstance().getBitmap(key);
                    if (bmp == null) {
                        bmp = BTBitmapUtils.loadFitOutBitmap(localPath, mAvatarWidth, mAvatarWidth, true);
                        needSave[0] = true;
                    }
                    if (mCurrentBabyInfoView != null) {
                        if (bmp != null) {
                            mCurrentBabyInfoView.setAvatar(bmp);
                            if (needSave[0]) {
                                ImageCacheMgr.getInstance().setBitmap(key, bmp);
                            }
                        } else {
                            mCurrentBabyInfoView.setAvatar(null);
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            } else {
                // Not on disk: a new tag and state 1 mark the load, and bitmapTarget receives the
                // result into the local path.
                mAvatarLoadTag = Request.generateRequestTag();
                mAvatarLoadState = 1;
                BTImageLoader.loadImage(this, logoUrl, localPath,
                        2, mAvatarWidth, mAvatarHeight,
                        bitmapTarget, mAvatarLoadTag);
            }


        }
    }

    // Memory cache key from path and size, for example "a.jpg", 120, 120 →
    // "a.jpg_120_120_pgntAvatar".
    private String avatarCacheKey(String path, int w, int h) {
        return path + "_" + w + "_" + h + "_pgntAvatar";
    }

    // Crops the downloaded bitmap to a circle and shows it, then records state 2; a null bitmap
    // records 3. An out-of-memory error during the crop is printed and the state still becomes 2.
    private void onAvatarLoaded(int requestTag, Bitmap data, String url) {
        Bitmap bitmap = data;
        if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setAvatar(bitmap);
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            mAvatarLoadState = 2;
        } else {
            mAvatarLoadState = 3;
        }
    }

    // Pregnancy day for the shown date; todayPreDate gives the same for today.
    protected int getPregDate() {
        return BTDateUtils.calculatePregDate(mPregTime, mSelectedDate);
    }

    protected int todayPreDate() {
        return BTDateUtils.calculatePregDate(mPregTime, new Date());
    }

    // Header week text for the shown date through calculatePregWeek; a null header view skips it.
    protected void setupWeekPreg() {
        String week = calculatePregWeek(mPregTime, mSelectedDate);
        if (mCurrentBabyInfoView != null) {
            mCurrentBabyInfoView.setPregWeek(week);
        }
    }

    // Holder for care reminder rows (type 8) with a description and a record button.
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
         * Rescales the two texts only when the large-font setting differs from the one this holder
         * last saw, so repeated calls do not scale twice.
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

    // Puts the first FM audio's title on the FM row. fmItemView is read without a check, so
    // callers must have seen it non-null.
    protected void setFirstFMAudio() {
        if (fmItemView.mFMItem != null
                && fmItemView.mFMItem.mLibFM != null) {
            List<LibAudio> audios = fmItemView.mFMItem.mLibFM.getAudioList();
            if (audios != null && !audios.isEmpty() && audios.get(0) != null) {
                fmItemView.setAudio(audios.get(0).getTitle());
            }
        }
    }

    // Player-start callback. The FM row shows playing only when the player's source is FM and its
    // set id equals the row's FM id; otherwise it shows idle with its first audio title. In invite
    // mode isPlayingInviteFm follows the same result.
    public void onPlay() {
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null && fmItemView != null
                && fmItemView.mFMItem != null) {
            if (fmItemView.mFMItem.mLibFM != null
                    && fmItemView.mFMItem.mLibFM.getId() != null) {
                boolean isFmSource = item.bbSource == BBSource.FM;
                if (isFmSource) {
                    if (item.setId == fmItemView.mFMItem.mLibFM.getId().intValue()) {
                        fmItemView.setAudio(item.musicName);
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
            // On a mobile network with mobile playback already allowed, a toast reminds the user
            // about data use.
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

    // Stop callback: sets the FM row idle only when the stopped item belongs to this row's FM set.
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

    // Pause callback with the same test as onStopped.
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

    // Shows or hides the head's progress bar; headerView is null until a type 25 holder was
    // created.
    public void setProgressBarVisible(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(headerView);
        } else {
            BTViewUtils.setViewInVisible(headerView);
        }

    }

    // Plays an album row. When puid, album id and audio id all match the player, the tap controls
    // the current playback: next or prev step and log, and a plain tap pauses if playing or plays
    // if not. Otherwise a new play list is built from the row and started at playAudioId.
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
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                if (next) {
                    // Next_Audio with "1" marks a forward step and "0" a backward one; Play_Audio
                    // carries the position before the jump.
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
            // New album: the manager's list and puid are replaced first, so the next tap on this
            // row takes the branch above.
            parentAstMgr.setPlayList(albumBaseItem.audios);
            parentAstMgr.setPlayPuid(albumBaseItem.puId);
            String pic = null;
            // Cover picture: the album's picture, or for selected-album rows their own picture
            // field.
            if (albumBaseItem.album != null) {
                pic = albumBaseItem.album.getPicData();
            } else if (albumBaseItem instanceof ParentingSelectedAlbumCardItem) {
                pic = ((ParentingSelectedAlbumCardItem)albumBaseItem).picture;
            }
            List<BBMusicItem> list = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(albumBaseItem.albumId, albumBaseItem.audios, pic, albumBaseItem.parentingAlbumTitle);
            if (list != null) {
                // Autoplay is asked for only on a plain tap; next and prev step after the list is
                // set up.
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

    // Removes the first daily-news row whose aid matches the closed ad, then flags the last
    // remaining daily-news row as last so its bottom edge draws. The adapter is refreshed after
    // each change.
    protected void updateListAfterRemoveAd(long adAid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 27
                        && ((ParentingDailyNewsListItem) item).aid == adAid) {
                    mItems.remove(i);
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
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

    // After an evaluation returns, marks the card remembered by onListItemClick (same puId and
    // cardIndex) as done and rebinds only that row.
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

    // Removes an ad-flow row, logs Cancel and tells other screens through a broadcast;
    // adCloseTaskId is set before sending so this fragment's own receiver skips it.
    private void closeCommunityProm(CommunityPromItem promItem) {
        if (promItem == null) {
            return;
        }
        HashMap<String, String> map = makeExtInfo(null);
        addLog("Cancel", promItem.logTrackInfo, map);
        mItems.remove(promItem);
        if (mParentingAdapter != null) {
            mParentingAdapter.notifyDataSetChanged();
        }
        adCloseTaskId = BTEngine.singleton().getBroadcastMgr().generateAdCloseTaskId();
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(promItem.pid, adCloseTaskId);
    }

    // Puts the ad in the config black list; the card parsers check that list and leave it out of
    // later loads.
    private void blockAd(AdBaseItem item) {
        BTEngine.singleton().getConfig().addAdToBlackList(item);
    }

    // Asks before playing FM on mobile data. The positive button plays and stores permission so
    // later plays skip the dialog; the negative button does nothing.
    private void playFMWithFlowPrompt(final PgntFmItem item) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip,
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

    // Same dialog for album playback, passing next and prev on to playAudio.
    private void playAudioWithFlowPrompt(final ParentingAlbumBaseItem item, final boolean next, final boolean prev) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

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

    // Adds the FM audios to play history and resets the FM index to 0; null or empty lists are
    // ignored.
    protected void addFMAudiosToHistory(List<LibAudio> audios) {
        if (audios != null && !audios.isEmpty()) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            mgr.addFmAudioListToHistory(audios, true);
            mgr.setFmIndex(0);
        }
    }

    // True only when the player's source is FM, its set id is this row's FM id and its state is
    // Playing; a row without an FM id is never playing.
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

    // Turns the day number into header text. Day 45 → 6 weeks 3 days (format_2); day 42 → 6 weeks
    // (format_1); day 5 → days only (format_3). Day 0 or less, or above 294, shows the shown
    // date's month with format19.
    protected String calculatePregWeek(long pregnantTime, Date selDate) {
        int day = BTDateUtils.calculatePregIndex(pregnantTime, selDate, getBeforeDays()) + 1 - getBeforeDays();
        String pregWeekStr = "";
        // The pattern comes from resources and the formatter is built on each call.
        SimpleDateFormat dataFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_month));
        if (day > 0) {
            int week = day / 7;
            int d = day % 7;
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
    };

    // Days counted before the pregnancy start, used to shift the day number in calculatePregWeek
    // and beforeEightWeeks.
    protected int getBeforeDays() {
        return BTDateUtils.getBeforeDays(mPregTime);
    }

    protected int getDateOffset() {
        return BTDateUtils.getDateOffset(mPregTime);
    }

    // Nav tool tap: parses the URL and opens it when it is valid. A non-empty URL is logged even
    // if it fails to parse; an empty one does nothing.
    @Override
    public void onNavItemClick(String btUrl, final String logInfo) {
        if (!TextUtils.isEmpty(btUrl)) {
            BTUrl url = BTUrl.parser(btUrl);
            if (url != null) {
                loadBTUrl(url, null, 1, getPageName());
            }
            addLog("Click", logInfo, null);
        }
    }

    // Opens the diary: through the tab host's timeline when hosted, else as an activity list for
    // this baby. The click is counted either way.
    protected void toPgntDiary() {
        Intent intent;
        if (isInTabHost()) {
            if (getPgntMainParent() != null) {
                getPgntMainParent().toTimeLine(mCurBid, false, true);
            }
        } else {
            intent = ActiListContainerActivity.buildActiIntent(getContext(), 1);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("frommsg", false);
            intent.putExtra("from_pregnant", true);
            startActivity(intent);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("Type", "timeline");
        Flurry.logEvent("Pgnt Click Nav Bar", map);
    }

    // Opens baby creation for request 132. The parent tab activity starts it when there is one, so
    // the result reaches that activity; otherwise this fragment receives it in onResult.
    // babyCreateClicked is reset afterwards so the tip row works again.
    public void toBabyCreate(boolean needDialog, boolean isFromForceBirth) {
        if (isFromForceBirth) {
            addLog("Click", null, makeExtInfo("1"));
        }

        // getContext can be null after detach; getActivity is tried next, and with neither nothing
        // happens and the flag stays set.
        Context context = getContext();
        if (context == null) {
            context = getActivity();
        }
        if (context == null)
            return;
        Intent intent = new Intent(context, BabyCreateActivity.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("is_from_pgnt_main", true);
        intent.putExtra("pgnt_need_dialog", needDialog);
        intent.putExtra("is_from_force_birth", isFromForceBirth);
        if (getPgntMainParent() != null) {
            getPgntMainParent().startActivityForResult(intent, 132);
        } else {
            startActivityForResult(intent, 132);
        }
        babyCreateClicked = false;
        if (tipItem != null) {
            addLog("Click_Switch", tipItem.logTrackInfo, null);
        } else {
            addLog("Click_Switch", null, null);
        }
    }

    // Opens the care record editor for request 130; pgnt_is_custom is true when customCareId is 0.
    protected void toRecord(long cId, long customCareId, int dataLocaled) {
        Intent intent = new Intent(getContext(), PgntPrenatalCareAdd.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("from_edit", true);
        intent.putExtra("pgnt_care_id", cId);
        intent.putExtra("pgnt_data_local", dataLocaled);
        intent.putExtra("pgnt_is_custom", customCareId == 0);
        startActivityForResult(intent, 130);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // A tab page either when the host says so or when opened with module skip.
    protected boolean isPgntTab() {
        return ((getPgntMainParent() != null && getPgntMainParent().isPgntTab())) || mIsModuleSkip;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Unregisters both receivers, detaches the adapter and clears mItems. Afterwards mItems is
    // null, which the null checks in the row methods rely on.
    @Override
    public void onDestroy() {
        if (refreshReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshReceiver);
        }

        if (adClosedReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(adClosedReceiver);
        }

        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
            mParentingAdapter = null;
        }

        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        super.onDestroy();
    }

    // Subscribes to answer delete, card item status and answer add messages; each handler acts
    // only when isMessageOK passes.
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0L);
                    // Missing keys read as 0, which matches no real row.
                    long qid = bundle.getLong("key_qid", 0L);
                    if (isMessageOK(msg)) {
                        removeIdeaAnswer(qid, aid);
                    }
                }
            }
        });
        registerMessageReceiver("/parenting/card/item/status/changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long dnId = bundle.getLong("itemId", 0);
                    if (dnId > 0) {
                        markDailyNewsRead(dnId);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long tmpKey = data.getLong("idea_answer_id", 0L);
                if (isMessageOK(msg)) {
                    onIdeaAnswerAdded(tmpKey);
                }
            }
        });
    }

    // Removes the answer from the idea row with the same qid and aid, and refreshes once when one
    // was found.
    private void removeIdeaAnswer(long qid, long aid) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        boolean existes = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 32) {
                IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) baseItem;
                if (ideaQuestionItem.qid == qid && ideaQuestionItem.aid == aid) {
                    ideaQuestionItem.removeAnswer();
                    existes = true;
                    break;
                }
            }
        }
        if (existes && mParentingAdapter != null) {
            mParentingAdapter.notifyDataSetChanged();
        }
    }

    // Marks the daily-news row with this dnId as read and rebinds only that row.
    private void markDailyNewsRead(long dnId) {
        if (mItems == null) {
            return;
        }
        int position;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 27) {
                ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) baseItem;
                if (dailyNewsListItem.dnId == dnId) {
                    dailyNewsListItem.read = 1;
                    position = i;
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyItemChanged(position);
                    }
                    break;
                }
            }
        }
    }

    // After an answer upload, bumps the answer count of the matching question row and clears its
    // local status; a missing qid reads as 0.
    private void onIdeaAnswerAdded(long key) {
        Answer answer = BTEngine.singleton().getIdeaMgr().getAnswerFromUpload(key);
        if (answer == null) {
            return;
        }
        long qid = answer.getQid() == null ? 0L : answer.getQid().longValue();
        if (mItems == null) {
            return;
        }
        int position = -1;
        boolean found = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 32) {
                IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) baseItem;
                if (qid == ideaQuestionItem.qid) {
                    ideaQuestionItem.answerLocalStatus = 0;
                    ideaQuestionItem.answerNum += 1;
                    found = true;
                    position = i;
                    break;
                }
            }
        }
        if (found && mParentingAdapter != null) {
            mParentingAdapter.notifyItemChanged(position);
        }
    }

    // Applies activity results; anything other than RESULT_OK is ignored.
    protected void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Article and recipe returns share one id field. The first article with that artId or
            // recipe with that recId gets the new liked state; commentNum -1 means no new count
            // was sent.
            case 76: {
                if (data == null) {
                    return;
                }
                int artId = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null) {
                        if (baseItem.itemType == 5) {
                            TreasuryArticleItem item = (TreasuryArticleItem) baseItem;
                            if (item.artId == artId) {
                                item.liked = liked;
                                if (commentNum != -1) {
                                    item.commentNum = commentNum;
                                }
                                if (mParentingAdapter != null) {
                                    mParentingAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        } else if (baseItem.itemType == 7) {
                            TreasuryRecipeItem item = (TreasuryRecipeItem) baseItem;
                            if (item.recId == artId) {
                                item.liked = liked;
                                if (commentNum != -1) {
                                    item.commentNum = commentNum;
                                }
                                if (mParentingAdapter != null) {
                                    mParentingAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
                break;
            // Audio player return, handled only on invite pages: the returned audio takes liked
            // and playing (not paused), all other audio rows stop.
            case 79: {
                if (data == null || !isInvite()) {
                    return;
                }
                int artId = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                boolean pause = data.getBooleanExtra("treasury_audio_pause", false);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == 6) {
                        TreasuryAudioItem item = (TreasuryAudioItem) baseItem;
                        if (item.audId == artId) {
                            item.liked = liked;
                            item.isPlaying = !pause;
                        } else {
                            item.isPlaying = false;
                        }
                    }
                }
                if (mParentingAdapter != null) {
                    mParentingAdapter.notifyDataSetChanged();
                }
            }
                break;
            case 129:
            // After editing (129) or 225: a deleted baby sends the user back, to the baby tab when
            // hosted or by finishing; otherwise the page reloads.
            case 225: {
                if (BTEngine.singleton().getBabyMgr().getBaby(mCurBid) == null) {
                    if (isInTabHost()) {
                        if (getPgntMainParent() != null) {
                            getPgntMainParent().backToBaby();
                        }
                    } else {
                        finish();
                    }
                } else {
                    refreshAll(true);
                }
                break;
            }
            case 21:
            // 21 and 127 both open the diary.
            case 127: {
                toPgntDiary();
                break;
            }
            case 33:
            // 33 and 117 only rebind the rows.
            case 117: {
                if (mParentingAdapter != null) {
                    mParentingAdapter.notifyDataSetChanged();
                }
            }
            break;
            // Baby created: hides the forced dialog, then either selects the baby in the tab host
            // with import shown, or stores a timeline module URL for this baby and brings the main
            // tab activity to the front to open it.
            case 132: {
                hideForceDialog();
                if (isInTabHost()) {
                    if (getPgntMainParent() != null) {
                        BTEngine.singleton().getParentAstMgr().setNeedShowImport(true);
                        getPgntMainParent().onSelected(mCurBid);
                    }
                } else {
                    final String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + mCurBid
                            + "&bottomBar=1";
                    BTEngine.singleton().getConfig().setQbb6Url(url);
                    Intent bottomBarIntent = new Intent(getContext(), MainTabActivity.class);
                    bottomBarIntent.putExtra("from_url", true);
                    bottomBarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bottomBarIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(bottomBarIntent);
                }
            }
            break;
            default:
                break;
        }
    }

    // Marks the ad banner at mPosition as off screen once it scrolls out of the visible range.
    private void updateAdBannerVisibility() {
        // Only clears lastInScreen; setting it back happens when the banner is bound again. The
        // watched index must still hold a type 9 banner.
        if (mRecyclerListView == null || mLinearLayoutManager == null) {
            return;
        }
        if (mItems != null && mPosition >= 0) {
            int start = mLinearLayoutManager.findFirstVisibleItemPosition();
            int end = mLinearLayoutManager.findLastVisibleItemPosition();
            int position = mPosition;
            if (mPosition < mItems.size()) {
                BaseItem baseItem = mItems.get(mPosition);
                if (baseItem != null && baseItem.itemType == 9) {
                    AdBannerItem bannerItem = (AdBannerItem) baseItem;
                    if (position < start || position > end) {
                        bannerItem.lastInScreen = false;
                    }
                }
            }
        }
    }


    // True when the gesture moved further across than down: dx 30, dy 10 → true; a tie → false; a
    // null event → false.
    protected boolean isHorizontal(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {
            float dx1 = e1.getX();
            float dx2 = e2.getX();
            float dy1 = e1.getY();
            float dy2 = e2.getY();
            float x = Math.abs(dx2 - dx1);
            float y = Math.abs(dy2 - dy1);
            if (x > y) {
                return true;
            }
        }
        return false;
    }


    // Head views carry the tag 1000.
    protected boolean isTouchInHead(MotionEvent e) {
        // Finds the row under the touch and checks its tag for 1000; a tag that is not an Integer
        // throws, and the catch returns false.
        if (e != null && mRecyclerListView != null) {
            float fx = e.getX();
            float fy = e.getY();
            View view = mRecyclerListView.findChildViewUnder(fx, fy);
            int position = mRecyclerListView.getChildAdapterPosition(view);

            if (position >= 0) {
                try {
                    Integer type = view.getTag() == null ? null : (Integer) view.getTag();
                    if (type != null && type == 1000) {
                        return true;
                    }
                } catch (Exception e1) {
                    return false;
                }
            }
        }
        return false;
    }

    // Image cache for this page lives with the pregnancy data.
    @Override
    public String getBTCacheDirName() {
        return Config.getPregnentCachePath();
    }

    // Base log properties: bid always, Type only when given. Example with bid 42: type null →
    // {bid=42}; type "1" → {Type=1, bid=42}.
    protected HashMap<String, String> makeExtInfo(String type) {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            ext.put("Type", type);
        }
        ext.put("bid", String.valueOf(mCurBid));
        return ext;
    }

    // Like makeExtInfo, plus State "1" for next and "0" otherwise.
    protected HashMap<String, String> makeExtInfo(String type, boolean next) {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            ext.put("Type", type);
        }
        ext.put("bid", String.valueOf(mCurBid));
        ext.put("State", next ? "1" : "0");
        return ext;
    }

    // Page log properties; empty values are left out, bid is always present.
    private HashMap<String, String> makePageLogInfo
            (String state, String duration, String pageType) {
        HashMap<String, String> logInfo = new HashMap<>();
        logInfo.put("bid", String.valueOf(mCurBid));
        if (!TextUtils.isEmpty(state)) {
            logInfo.put("State", state);
        }
        if (!TextUtils.isEmpty(duration)) {
            logInfo.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(pageType)) {
            logInfo.put("Page_Type", pageType);
        }
        return logInfo;
    }

    // True when a type 25 tip row is already present; both list builders use it to allow only one
    // tip card.
    private boolean hasSpecialItem(List<BaseItem> items) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 25) {
                    return true;
                }
            }
        }
        return false;
    }
    // Card row types used by onMoreList; the values match the TYPE_* table above.
    private static final int PARENT_CARD_TIPS = 25;
    public static final int PARENT_CARD_TIME = 26;
    public static final int PARENT_CARD_NEWS = 27;
    public static final int PARENT_CARD_TASK = 28;
    public static final int PARENT_CARD_TITLE = 29;

    private static final int PARENT_CARD_NUTRITION = 31;
    public static final int PARENT_CARD_IDEA = 32;
    public static final int PARENT_CARD_AST = 33;
    public static final int PARENT_CARD_ALBUM = 34;
    private static final int PARENT_CARD_LOAD_MORE = 35;
    private static final int PARENT_CARD_BABY = 36;
    public static final int PARENT_CARD_BANNER = 37;
    public static final int PARENT_CARD_GAME = 38;
    public static final int PARENT_CARD_NOTE = 42;
    public static final int PARENT_CARD_COURSE = 43;
    public static final int PARENT_CARD_COURSE_PROCESSING = 44;
    public static final int PARENT_CARD_READING = 45;
    public static final int PARENT_CARD_GOODS = 46;
    public static final int PARENT_CARD_SELECTED_ALBUM = 48;
    public static final int PARENT_CARD_TASKPRO = 51;
    public static final int PARENT_CARD_DIV = 40;

    // Divider row (type 40); needLine matters only on pregnant pages, where the divider holder
    // draws a line.
    public static class DivItem extends BaseItem {
        public boolean needLine;

        DivItem(int itemType, boolean needLine) {
            super(itemType);
            this.needLine = needLine;
        }
    }

    // Appends a page of cards. A trailing load-more row is removed first, then the optional baby
    // row and the decoded cards are added and only the added range is announced. Unlike updateList
    // it reuses no old rows except task-pro rows.
    @SuppressWarnings("unchecked")
    public void onMoreList(List<ParentingCard> cards,BabyData babyData, Relative relative){
        // Remembers where the load-more row was so its removal can be announced.
        int removedMoreIndex = -1;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }else if(mItems.size() > 0){
            //去掉点pro默认添加的加载更多
            for (int i = mItems.size()-1;i >=0 ;i --){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == PARENT_CARD_LOAD_MORE){
                    mItems.remove(i);
                    removedMoreIndex = i;
                    break;
                }
            }
        }
        // Counted after the load-more row is gone, so the inserted range starts here.
        int oldCount = mItems.size();

        if (babyData != null) {
            // Optional recommendation row for a baby, shown before the page.
            Common.BabyItem babyItem = new Common.BabyItem(babyData, PARENT_CARD_BABY, 0, false);
            mItems.add(babyItem);
        }

        ParentingTipCard tipCard;//tips
        ParentingCourseCard courseCard;//精品课程
        ParentingDailyNewsCard newsCard;//每日新闻
        ParentingAlbumCard albumCard;//精品推荐
        ParentingSelectedAlbumCard selectedAlbumCard;//精选专辑
        ParentingNutritionAdviceCard nutritionAdviceCard;//营养建议
        ParentingAssociationCard associationCard;//协会推荐
        ParentingAdCard adCard;//广告
        ParentingEventCard eventCard;//小游戏
        ParentingIdeaCard ideaCard;//育儿百科
        ParentingReadingCard readingCard;//必读文章
        ParentingGoodsCard goodsCard;//优品推荐

        ParentingEvaluationCard evaluationCard;
        if (cards != null && !cards.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            int type;
            int cardIndex;
            for (int i = 0; i < cards.size(); i++) {
                ParentingCard card = cards.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }
                // A null type becomes -1, which matches no branch; a missing cardIndex becomes 0.
                type = card.getType() == null ? -1 : card.getType();
                cardIndex = card.getCardIndex() == null ? 0 : card.getCardIndex();
                if(type == 0){//默认tips
                    if(!hasSpecialItem(mItems)){ //已经有特定时间tips图片就不要私人定制默认tips
                        // JSON that fails to decode leaves the card null, and nothing is added.
                        tipCard = null;
                        try {
                            tipCard = gson.fromJson(card.getData(), ParentingTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(tipCard != null){
                            // Tip rows get greetings built from babies and relatives.
                            ParentTipCardItem item = new ParentTipCardItem(PARENT_CARD_TIPS, tipCard, getContext());
                            item.cardIndex = cardIndex;
                            item.updateGreetings(babyList,relativeList,getContext());
                            mItems.add(item);
                        }
                    }
                }else if(type == 3){//默认问卷调查
                    // Evaluation: an optional time row, shown only on parent pages with
                    // showTimeline, then the card row.
                    evaluationCard = null;//问卷调查
                    try {
                        evaluationCard = gson.fromJson(card.getData(), ParentingEvaluationCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(evaluationCard != null){
                        if (evaluationCard.getShowTimeline() != null && evaluationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, evaluationCard, babyList);
                            mItems.add(item);
                        }
                        ParentEvaCardItem item = new ParentEvaCardItem(PARENT_CARD_TASK, evaluationCard);
                        item.cardIndex = cardIndex;
                        mItems.add(item);
                    }


                }else if(type == 35){//任务
                    // Task card: only a non-empty task list produces rows: optional time row,
                    // title when titled, one row per task, then a divider.
                    ParentingTaskProCard taskCard = null;
                    try {
                        taskCard = gson.fromJson(card.getData(), ParentingTaskProCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ParentingTimeItem item = null;
                    if(taskCard != null){
                        List<Relative> participators = taskCard.getParticipators();
                        if(taskCard.getItems() != null && !taskCard.getItems().isEmpty()){//任务列表不为空
                            if (isParent() && taskCard.getShowTimeline() != null && taskCard.getShowTimeline()) {
                                item = new ParentingTimeItem(PARENT_CARD_TIME, taskCard, babyList);
                                mItems.add(item);
                            }

                            if(!TextUtils.isEmpty(taskCard.getTitle())){
                                mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, taskCard, true));
                            }

                            List<ParentingTaskProItem> items = taskCard.getItems();
                            int completeCount = 0;
                            if(items != null && !items.isEmpty()){
                                for (int j = 0; j < items.size(); j++) {
                                    ParentingTaskProItem pitem = items.get(j);
                                    if(pitem != null){
                                        // Tasks with any status other than 1, a missing status
                                        // included, are counted; the count goes into the time
                                        // row's taskCount.
                                        int pcompleteStatus = pitem.getCompleteStatus() == null ? -1 : pitem.getCompleteStatus();
                                        if(pcompleteStatus != 1){
                                            //未完成或未开始的
                                            completeCount++;
                                        }
                                        long taskId = pitem.getTaskId() == null ? 0 : pitem.getTaskId();
                                        ParentingTaskProSubItem taskItem = null;
                                        if(mItems != null){//复用已有的同一任务，并从原位置移除
                                            for (int k = 0; k < mItems.size(); k++) {
                                                BaseItem mitem = mItems.get(k);
                                                if (mitem != null && mitem.itemType == PARENT_CARD_TASKPRO) {
                                                    ParentingTaskProSubItem tempItem = (ParentingTaskProSubItem) mitem;
                                                    if (tempItem.taskId == taskId) {
                                                        taskItem = tempItem;
                                                        taskItem.update(pitem);
                                                        mItems.remove(k);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if(taskItem == null){
                                            taskItem = new ParentingTaskProSubItem(PARENT_CARD_TASKPRO, pitem);
                                        }
                                        if(taskItem.participator != null && taskItem.participator.getUID() != null){
                                            long uid = taskItem.participator.getUID();
                                            taskItem.statusTitle  =  ParentingUtils.getRelativeName(getContext(),participators,uid);
                                        }else {
                                            taskItem.statusTitle = "";
                                        }
                                        // Only the entry at the last index is flagged last, so a
                                        // null last entry leaves no row flagged.
                                        if(j == taskCard.getItems().size()-1){
                                            taskItem.isLast = true;
                                        }else {
                                            taskItem.isLast = false;
                                        }
                                        mItems.add(taskItem);
                                    }

                                }
                            }
                            if(item != null){
                                item.noTask = false;
                                item.taskCount = completeCount;
                            }

                            mItems.add(new DivItem(PARENT_CARD_DIV, true));

                        }
                    }

                }else if(type == 1){
                    // Daily news: title row, then one row per item, with the last entry flagged
                    // isLast.
                    newsCard = null;
                    try {
                        newsCard = gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(newsCard != null){
                        if (newsCard.getShowTimeline() != null && newsCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, newsCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, newsCard, true));
                        if(newsCard.getItems() != null){
                            long puId = newsCard.getPuId() == null ? 0 : newsCard.getPuId();
                            long planId = newsCard.getPlanId() == null ? 0 : newsCard.getPlanId();
                            for (int j = 0; j < newsCard.getItems().size(); j++) {
                                ParentingDailyNewsItem item = newsCard.getItems().get(j);
                                if(item != null){
                                    ParentingDailyNewsListItem newsItem = new ParentingDailyNewsListItem(PARENT_CARD_NEWS, item, puId, planId, relative);
                                    if(j == newsCard.getItems().size()-1){
                                        newsItem.isLast = true;
                                    }else {
                                        newsItem.isLast = false;
                                    }
                                    mItems.add(newsItem);
                                }
                            }
                        }
                    }
                }else if(type == 6){
                    // Album card: the row shows the player's current audio when its puid and album
                    // id match the current play.
                    albumCard = null;
                    try {
                        albumCard = gson.fromJson(card.getData(), ParentingAlbumCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(albumCard != null){
                        if (albumCard.getShowTimeline() != null && albumCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, albumCard, babyList);
                            mItems.add(item);
                        }
                        ParentingAlbumCardItem item = new ParentingAlbumCardItem(PARENT_CARD_ALBUM, albumCard);
                        if(item.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() && item.albumId == getCurrentAlbumId()){
                            item.updatePlayAudio(getCurrentAudioId());
                        }
                        item.cardIndex = cardIndex;
                        mItems.add(item);
                    }
                }
                else if(type == 7){
                    // Selected album: one row per play list, sharing the card's puid and index;
                    // the last one is flagged.
                    selectedAlbumCard = null;
                    try {
                        selectedAlbumCard = gson.fromJson(card.getData(), ParentingSelectedAlbumCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(selectedAlbumCard != null && selectedAlbumCard.getPlaylists() != null
                            && !selectedAlbumCard.getPlaylists().isEmpty()){
                        if (selectedAlbumCard.getShowTimeline() != null && selectedAlbumCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, selectedAlbumCard, babyList);
                            mItems.add(item);
                        }
                        long puId = selectedAlbumCard.getPuId() == null ? 0 : selectedAlbumCard.getPuId();
                        List<LibPlaylist> playLists = selectedAlbumCard.getPlaylists();
                        for (int j = 0; j < playLists.size(); j++) {
                            LibPlaylist playList = playLists.get(j);
                            if (playList != null) {
                                ParentingSelectedAlbumCardItem item = new ParentingSelectedAlbumCardItem(PARENT_CARD_SELECTED_ALBUM, playList);
                                item.puId = puId;
                                if(item.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() && item.albumId == getCurrentAlbumId()){
                                    item.updatePlayAudio(getCurrentAudioId());
                                }
                                item.cardIndex = cardIndex;
                                item.isLast = (j == playLists.size() - 1);
                                mItems.add(item);
                            }
                        }
                    }
                }
                else if(type == 13){
                    // Course card: title, then one type 43 row per course.
                    courseCard = null;
                    try {
                        courseCard = gson.fromJson(card.getData(), ParentingCourseCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(courseCard != null){
                        if (courseCard.getShowTimeline() != null && courseCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, courseCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, courseCard, true));
                        if(courseCard.getCourses() != null && !courseCard.getCourses().isEmpty()){
                            long puId = courseCard.getPuId() == null ? 0 : courseCard.getPuId();
                            List<ParentingCourse> items = courseCard.getCourses();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingCourse item = items.get(j);
                                if(item != null){
                                    ParentingCourseListItem couserItem = new ParentingCourseListItem(PARENT_CARD_COURSE, item, cardIndex, puId, false);
                                    mItems.add(couserItem);
                                }
                            }
                        }
                    }
                }else if(type == 12){//妈妈笔记
                    // Note card: optional time row plus one note row.
                    ParentingNoteCard noteCard = null;
                    try {
                        noteCard = gson.fromJson(card.getData(), ParentingNoteCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(noteCard != null){
                        if (noteCard.getShowTimeline() != null && noteCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, noteCard, babyList);
                            mItems.add(item);
                        }
                        ParentingNoteCardItem noteItem = new ParentingNoteCardItem(PARENT_CARD_NOTE, noteCard);
                        mItems.add(noteItem);
                    }

                }else if(type == 14){
                    // Course-in-progress card: rows use type 44 and the processing flag.
                    ParentingCourseProcessingCard courseProcessingCard = null;
                    try {
                        courseProcessingCard = gson.fromJson(card.getData(), ParentingCourseProcessingCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(courseProcessingCard != null){
                        if (courseProcessingCard.getShowTimeline() != null && courseProcessingCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, courseProcessingCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, courseProcessingCard, true));
                        if(courseProcessingCard.getCourses() != null && !courseProcessingCard.getCourses().isEmpty()){
                            long puId = courseProcessingCard.getPuId() == null ? 0 : courseProcessingCard.getPuId();
                            List<ParentingCourse> items = courseProcessingCard.getCourses();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingCourse item = items.get(j);
                                if(item != null){
                                    ParentingCourseListItem couserItem = new ParentingCourseListItem(PARENT_CARD_COURSE_PROCESSING, item, cardIndex, puId, true);
                                    mItems.add(couserItem);
                                }
                            }
                        }
                    }
                }else if(type == 4){
                    // Nutrition advice: optional time row plus one card row.
                    nutritionAdviceCard = null;
                    try {
                        nutritionAdviceCard = gson.fromJson(card.getData(), ParentingNutritionAdviceCard.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(nutritionAdviceCard != null){
                        if (nutritionAdviceCard.getShowTimeline() != null && nutritionAdviceCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, nutritionAdviceCard, babyList);
                            mItems.add(item);
                        }
                        ParentingNutritionCardItem item = new ParentingNutritionCardItem(PARENT_CARD_NUTRITION, nutritionAdviceCard);
                        mItems.add(item);
                    }

                }
                else if(type == 5){
                    // Association card: optional time row plus one card row (type 33).
                    associationCard = null;
                    try {
                        associationCard = gson.fromJson(card.getData(), ParentingAssociationCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(associationCard != null){
                        if (associationCard.getShowTimeline() != null && associationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, associationCard, babyList);
                            mItems.add(item);
                        }
                        ParentingAssociationCardItem item = new ParentingAssociationCardItem(PARENT_CARD_AST, associationCard);
                        mItems.add(item);
                    }
                }else if(type == 9){
                    // Ad card: black-listed banners are removed from the card before the row is
                    // made, and the row is added only when banners remain; pregnant pages add a
                    // divider without a line.
                    adCard = null;
                    try {
                        adCard = gson.fromJson(card.getData(), ParentingAdCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(adCard != null){
                        HashMap<Long, Long> adBannerBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
                        //黑名单处理
                        if (adCard.getAdBanners() != null && adCard.getAdBanners().size() > 0) {
                            List<AdBanner> removeList = new ArrayList<AdBanner>();
                            List<AdBanner> list = adCard.getAdBanners();
                            boolean needRemove;
                            for (AdBanner adBanner : list) {
                                if (adBanner != null && adBanner.getAid() != null) {
                                    needRemove = BTEngine.singleton().getConfig().isInAdBlackList(adBannerBlackMap, adBanner);
                                } else {
                                    needRemove = false;
                                }
                                if (needRemove) {
                                    removeList.add(adBanner);
                                }
                            }
                            list.removeAll(removeList);
                        }
                        PgntHeadBannersItem item = new PgntHeadBannersItem(PARENT_CARD_BANNER, adCard);

                        if(item.mAdBanners != null && !item.mAdBanners.isEmpty()){
                            mItems.add(item);
                            if(isPregnant()){
                                mItems.add(new DivItem(PARENT_CARD_DIV, false));
                            }
                        }
                    }
                }
                else if(type == 10){//小游戏
                    // Event card: one row, with no time row.
                    eventCard = null;
                    try {
                        eventCard = gson.fromJson(card.getData(), ParentingEventCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(eventCard != null){
                        ParentingEventItem item = new ParentingEventItem(PARENT_CARD_GAME, eventCard);
                        mItems.add(item);
                    }
                }else if(type == 8){//育儿百科
                    // Idea card: each question row is also collected in mIdeaCardItems; only the
                    // last one gets the ask button, and answers already deleted are stripped.
                    ideaCard = null;
                    try {
                        ideaCard = gson.fromJson(card.getData(), ParentingIdeaCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(ideaCard != null){
                        if (ideaCard.getShowTimeline() != null && ideaCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, ideaCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, ideaCard,true));
                        if (ideaCard.getItems() != null) {
                            for (int j = 0; j < ideaCard.getItems().size(); j++) {
                                Question question = ideaCard.getItems().get(j);
                                if (question != null) {
                                    IdeaQuestionItem item = new IdeaQuestionItem(PARENT_CARD_IDEA, question);
                                    if(j == ideaCard.getItems().size()-1){
                                        item.needAskButton = true;
                                    }else {
                                        item.needAskButton = false;
                                    }
                                    item.needBottomLine = true;
                                    if (BTEngine.singleton().getIdeaMgr().isAnswerDeleted(item.qid, item.aid)) {
                                        item.removeAnswer();
                                    }
                                    mItems.add(item);
                                    if(mIdeaCardItems == null){
                                        mIdeaCardItems = new ArrayList<>();
                                    }
                                    mIdeaCardItems.add(item);
                                }
                            }
                        }
                    }
                }else if(type == 17){//必读文章
                    // Reading card: title, then one row per reading.
                    readingCard = null;
                    try {
                        readingCard = gson.fromJson(card.getData(), ParentingReadingCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(readingCard != null){
                        if (readingCard.getShowTimeline() != null && readingCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, readingCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, readingCard, true));
                        if(readingCard.getReadings() != null && !readingCard.getReadings().isEmpty()){
                            long puId = readingCard.getPuId() == null ? 0 : readingCard.getPuId();
                            List<ParentingReading> items = readingCard.getReadings();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingReading item = items.get(j);
                                if(item != null){
                                    ParentingReadingItem readingItem = new ParentingReadingItem(PARENT_CARD_READING, item, cardIndex, puId);
                                    mItems.add(readingItem);
                                }
                            }
                        }
                    }
                }else if(type == 16){//优品推荐
                    // Goods card: title, then one row per item.
                    goodsCard = null;
                    try {
                        goodsCard = gson.fromJson(card.getData(), ParentingGoodsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(goodsCard != null){
                        if (goodsCard.getShowTimeline() != null && goodsCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem item = new ParentingTimeItem(PARENT_CARD_TIME, goodsCard, babyList);
                            mItems.add(item);
                        }
                        mItems.add(new ParentingTitleItem(PARENT_CARD_TITLE, goodsCard, true));
                        if(goodsCard.getGoods() != null && !goodsCard.getGoods().isEmpty()){
                            long puId = goodsCard.getPuId() == null ? 0 : goodsCard.getPuId();
                            List<ParentingGoods> items = goodsCard.getGoods();
                            for (int j = 0; j < items.size(); j++) {
                                ParentingGoods item = items.get(j);
                                if(item != null){
                                    ParentingGoodsItem goodsItem = new ParentingGoodsItem(PARENT_CARD_GOODS, item, cardIndex, puId);
                                    mItems.add(goodsItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The load-more row goes last so the next page can strip it again.
        if (loadMore) {
            mItems.add(new BaseItem(PARENT_CARD_LOAD_MORE));
        }

        // The empty view follows whether any row exists at all, not just the new ones.
        if(mItems.isEmpty()){
            //以前没有数据就切换到空页面
            setEmptyVisible(true, false, null);
        }else {
            setEmptyVisible(false, false, null);
        }

        // Example: 10 old rows with load-more at 10, 6 rows added → removal at 10 is announced,
        // then insertion of 6 at 10. When the list was empty before or nothing was added, a full
        // refresh runs instead.
        int changeCount = mItems.size() - oldCount;
        if(mParentingAdapter == null){
            // The first call creates and attaches the adapter, which needs mRecyclerListView set.
            mParentingAdapter = new ParentingAdapter(mRecyclerListView);
            mParentingAdapter.setItems(mItems);
            mRecyclerListView.setAdapter(mParentingAdapter);

        }else {
            mParentingAdapter.setItems(mItems);
            if(oldCount >= 0 && oldCount < mItems.size() && changeCount < mItems.size()){
                if (removedMoreIndex >= 0) {
                    mParentingAdapter.notifyItemRemoved(removedMoreIndex);
                }
                mParentingAdapter.notifyItemRangeInserted(oldCount, changeCount);

            }else {//刷新全部
                mParentingAdapter.notifyDataSetChanged();
            }

        }

    }

    // Care reminder row (type 8) holding the care record ids that the record button passes to
    // toRecord. Ids stay 0 when the record lacks them, and a null record leaves every field at its
    // default.
    class PregnantCareRemindItem extends BaseItem {
        public long dataId;
        public long dataLid;
        public int dataLocal;
        public String remindText;
        public String logTrackInfo;

        public PregnantCareRemindItem(int cardType, PrenatalCareData prenatalCareData, String remindText,
                                      String logTrackInfo) {
            super(cardType);
            if (prenatalCareData != null) {
                this.logTrackInfo = logTrackInfo;
                if (prenatalCareData.getId() != null) {
                    this.dataId = prenatalCareData.getId();
                }
                if (prenatalCareData.getLid() != null) {
                    this.dataLid = prenatalCareData.getLid();
                }
                if (prenatalCareData.getLocal() != null) {
                    this.dataLocal = prenatalCareData.getLocal();
                }
                this.remindText = remindText;
            }
        }
    }

    // Rebuilds the list from a full card set. Rows that match an old row, by card index or a
    // content id depending on the card type, reuse and update the old object, which is removed
    // from mItems so it is reused once. The new list then replaces mItems and the adapter is fully
    // refreshed. Nothing happens while the fragment is not added.
    public void updateList(List<ParentingCard> cards, Relative statInfo) {
        if (!isAdded()) {
            return;
        }
        // built fresh; matching items of the old list are reused and taken out of mItems
        List<BaseItem> newItems = new ArrayList<>();
        if (cards != null && !cards.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            int size = cards.size();
            Config config = BTEngine.singleton().getConfig();
            // hasPagingInfo turns on when a post card has a cursor and switches the end row to
            // load-more; hadAdItem turns on for any daily-news ad and keeps the invite row out.
            boolean hasPagingInfo = false;
            boolean hadAdItem = false;
            HashMap<Long, Long> blackAdBanner = config.getAdBannerBlackMap();
            for (int i = 0; i < size; i++) {
                ParentingCard card = cards.get(i);
                if (card == null || TextUtils.isEmpty(card.getData()))
                    continue;
                int index = card.getCardIndex() == null ? 0 : card.getCardIndex();
                int type = card.getType() == null ? -1 : card.getType();
                switch (type) {
                    // Only the first tip card becomes a row; the old tip row with the same card
                    // index is reused.
                    case 0: {
                        if (hasSpecialItem(newItems))
                            continue;
                        ParentingTipCard parentingTipCard = null;
                        try {
                            parentingTipCard = gson.fromJson(card.getData(), ParentingTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingTipCard == null)
                            continue;
                        ParentTipCardItem item = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem.itemType == 25) {
                                    ParentTipCardItem pItem = (ParentTipCardItem) curItem;
                                    if (pItem.cardIndex == index) {
                                        pItem.update(parentingTipCard, getContext());
                                        item = pItem;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new ParentTipCardItem(25, parentingTipCard, getContext());
                        }
                        item.cardIndex = index;
                        item.updateGreetings(babyList, relativeList, getContext());
                        newItems.add(item);
                        break;
                    }
                    // Unread card: shown only when day and itemCount are both positive; a reused
                    // old row is taken out of mItems even when it is not shown.
                    case 11: {
                        ParentingUnreadCard parentingUnreadCard = null;
                        try {
                            parentingUnreadCard = gson.fromJson(card.getData(), ParentingUnreadCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingUnreadCard == null)
                            continue;
                        ParentingUnreadCardItem item = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem.itemType == 41) {
                                    ParentingUnreadCardItem pItem = (ParentingUnreadCardItem) curItem;
                                    if (pItem.cardIndex == index) {
                                        pItem.update(parentingUnreadCard);
                                        item = pItem;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new ParentingUnreadCardItem(41, parentingUnreadCard);
                        }
                        item.cardIndex = index;
                        if (item.day > 0 && item.itemCount > 0) {
                            newItems.add(item);
                        }
                        break;
                    }
                    // Evaluation: reused by card index after the optional time row.
                    case 3: {
                        ParentingEvaluationCard parentingEvaluationCard = null;
                        try {
                            parentingEvaluationCard = gson.fromJson(card.getData(), ParentingEvaluationCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingEvaluationCard == null)
                            continue;
                        if (parentingEvaluationCard.getShowTimeline() != null && parentingEvaluationCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26, parentingEvaluationCard, this.babyList);
                            newItems.add(timeItem);
                        }
                        ParentEvaCardItem evaItem = null;
                        if (mItems != null) {
                            int size2 = mItems.size();
                            for (int j = 0; j < size2; j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem.itemType == 28) {
                                    ParentEvaCardItem pItem = (ParentEvaCardItem) curItem;
                                    if (pItem.cardIndex == index) {
                                        evaItem = pItem;
                                        evaItem.update(parentingEvaluationCard);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (evaItem == null) {
                            evaItem = new ParentEvaCardItem(28, parentingEvaluationCard);
                        }
                        evaItem.cardIndex = index;
                        newItems.add(evaItem);
                        break;
                    }
                    // Task card: skipped without tasks; title only when titled; task rows reused
                    // by taskId; a divider closes the card.
                    case 35: {
                        ParentingTaskProCard taskProCard = null;
                        try {
                            taskProCard = gson.fromJson(card.getData(), ParentingTaskProCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (taskProCard == null) {
                            continue;
                        }
                        List<Relative> participators = taskProCard.getParticipators();
                        if (taskProCard.getItems() == null || taskProCard.getItems().isEmpty())
                            continue;
                        ParentingTimeItem parentingTimeItem = null;
                        if (isParent() && taskProCard.getShowTimeline() != null &&
                                taskProCard.getShowTimeline()) {
                            parentingTimeItem = new ParentingTimeItem(26,
                                    taskProCard, this.babyList);
                            newItems.add(parentingTimeItem);
                        }

                        if (!TextUtils.isEmpty(taskProCard.getTitle())) {
                            ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                    taskProCard, true);
                            newItems.add(parentingTitleItem);
                        }
                        int taskCount = 0;
                        if (taskProCard.getItems() != null && !taskProCard.getItems().isEmpty()) {
                            for (int j = 0; j < taskProCard.getItems().size(); j++) {
                                ParentingTaskProItem item = taskProCard.getItems().get(j);
                                if (item == null)
                                    continue;
                                // Tasks not marked 1 are counted, missing status included, and the
                                // count goes into the time row.
                                int status = item.getCompleteStatus() == null ? -1 : item.getCompleteStatus();
                                if (status != 1) {
                                    taskCount += 1;
                                }
                                long taskId = item.getTaskId() == null ? 0 : item.getTaskId();
                                ParentingTaskProSubItem subItem = null;
                                if (mItems != null) {
                                    for (int k = 0; k < mItems.size(); k++) {
                                        BaseItem curItem = mItems.get(k);
                                        if (curItem != null && curItem.itemType == 51) {
                                            ParentingTaskProSubItem pItem = (ParentingTaskProSubItem) curItem;
                                            if (pItem.taskId == taskId) {
                                                pItem.update(item);
                                                subItem = pItem;
                                                mItems.remove(k);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (subItem == null) {
                                    subItem = new ParentingTaskProSubItem(51, item);
                                }
                                if (subItem.participator == null || subItem.participator.getUID() == null) {
                                    subItem.statusTitle = "";
                                } else {
                                    long uid = subItem.participator.getUID();
                                    subItem.statusTitle = ParentingUtils.getRelativeName(getContext(), participators, uid);
                                }
                                if (j == taskProCard.getItems().size() - 1) {
                                    subItem.isLast = true;
                                } else {
                                    subItem.isLast = false;
                                }
                                newItems.add(subItem);
                            }
                        }
                        if (parentingTimeItem != null) {
                            parentingTimeItem.noTask = false;
                            parentingTimeItem.taskCount = taskCount;
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // Daily news: the title is added even when the card has no items. Black-listed
                    // ad entries are skipped, rows are reused by dnId, and the card ends with a
                    // divider.
                    case 1: {
                        ParentingDailyNewsCard parentingDailyNewsCard = null;
                        try {
                            parentingDailyNewsCard = gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingDailyNewsCard == null)
                            continue;

                        if (isParent() && parentingDailyNewsCard.getShowTimeline() != null &&
                                parentingDailyNewsCard.getShowTimeline()) {
                            ParentingTimeItem parentingDailyNewsTimeItem = new ParentingTimeItem(26,
                                    parentingDailyNewsCard, this.babyList);
                            newItems.add(parentingDailyNewsTimeItem);
                        }
                        ParentingTitleItem parentingDailyNewsTitleItem = new ParentingTitleItem(29,
                                parentingDailyNewsCard, true);
                        newItems.add(parentingDailyNewsTitleItem);

                        if (parentingDailyNewsCard.getItems() == null || parentingDailyNewsCard.getItems().isEmpty())
                            continue;
                        long puid = parentingDailyNewsCard.getPuId() == null ? 0 : parentingDailyNewsCard.getPuId();
                        long planId = parentingDailyNewsCard.getPlanId() == null ? 0 : parentingDailyNewsCard.getPlanId();
                        for (int j = 0; j < parentingDailyNewsCard.getItems().size(); j++) {
                            ParentingDailyNewsItem dailyNewsItem = parentingDailyNewsCard.getItems().get(j);
                            if (dailyNewsItem == null)
                                continue;
                            // Ad entries are checked against the black list by pid, aid and plan
                            // type before any row is made.
                            if (dailyNewsItem.getAid() != null) {
                                Long pid = dailyNewsItem.getPid();
                                Long aid = dailyNewsItem.getAid();
                                int planType = dailyNewsItem.getPlanType() == null ? 0 : dailyNewsItem.getPlanType();
                                if (config.isInAdBlackList(blackAdBanner, pid, aid, planType)) {
                                    continue;
                                }
                            }
                            if (dailyNewsItem.getAid() != null) {
                                hadAdItem = true;
                            }
                            long dnId = dailyNewsItem.getDnId() == null ? 0 : dailyNewsItem.getDnId();
                            ParentingDailyNewsListItem listItem = null;
                            if (mItems != null) {
                                int len = mItems.size();
                                for (int k = 0; k < len; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 27) {
                                        ParentingDailyNewsListItem tmpItem = (ParentingDailyNewsListItem) curItem;
                                        if (tmpItem.dnId == dnId) {
                                            listItem = tmpItem;
                                            listItem.update(dailyNewsItem, puid, planId, statInfo);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (listItem == null) {
                                listItem = new ParentingDailyNewsListItem(27, dailyNewsItem, puid, planId, statInfo);
                            }
                            newItems.add(listItem);
                        }

                        // The last row is flagged only if it is a news row, so a card whose items
                        // were all filtered leaves its title unflagged.
                        if (newItems.size() > 0) {
                            BaseItem lastItem = newItems.get(newItems.size() - 1);
                            if (lastItem != null && lastItem.itemType == 27) {
                                ParentingDailyNewsListItem parentingDailyNewsListItem = (ParentingDailyNewsListItem) lastItem;
                                parentingDailyNewsListItem.isLast = true;
                            }
                        }

                        DivItem div = new DivItem(40, true);
                        newItems.add(div);
                        break;
                    }
                    // Album card: reused by card index, then matched against the player's current
                    // album to show the current audio.
                    case 6: {
                        ParentingAlbumCard parentingAlbumCard = null;
                        try {
                            parentingAlbumCard = gson.fromJson(card.getData(), ParentingAlbumCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAlbumCard == null)
                            continue;
                        if (isParent() && parentingAlbumCard.getShowTimeline() != null &&
                                parentingAlbumCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingAlbumCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        ParentingAlbumCardItem cardItem = null;
                        if (mItems != null) {
                            int size2 = mItems.size();
                            for (int j = 0; j < size2; j++) {
                                BaseItem curItem = mItems.get(j);
                                if (curItem != null && curItem.itemType == 34) {
                                    ParentingAlbumCardItem tmpItem = (ParentingAlbumCardItem) curItem;
                                    if (tmpItem.cardIndex == index) {
                                        cardItem = tmpItem;
                                        cardItem.update(parentingAlbumCard);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (cardItem == null) {
                            cardItem = new ParentingAlbumCardItem(34
                                    , parentingAlbumCard);
                        }
                        cardItem.cardIndex = index;
                        if (cardItem.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid()
                                && cardItem.albumId == getCurrentAlbumId()) {
                            cardItem.updatePlayAudio(getCurrentAudioId());
                        }
                        newItems.add(cardItem);
                        break;
                    }
                    // Selected albums: play lists without audio are skipped. All rows of a card
                    // share one card index, and because each reused row leaves mItems, successive
                    // play lists pick up successive old rows.
                    case 7: {
                        ParentingSelectedAlbumCard parentingAlbumCard = null;
                        try {
                            parentingAlbumCard = gson.fromJson(card.getData(), ParentingSelectedAlbumCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAlbumCard == null || parentingAlbumCard.getPlaylists() == null ||
                                parentingAlbumCard.getPlaylists().isEmpty())
                            continue;
                        long puid = parentingAlbumCard.getPuId() != null ? parentingAlbumCard.getPuId() : 0;
                        if (isParent() && parentingAlbumCard.getShowTimeline() != null &&
                                parentingAlbumCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingAlbumCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        ParentingTitleItem parentingAlbumTitleItem = new ParentingTitleItem(29,
                                parentingAlbumCard, true);
                        newItems.add(parentingAlbumTitleItem);

                        List<LibPlaylist> playLists = parentingAlbumCard.getPlaylists();

                        for (int j = 0; j < playLists.size(); j++) {
                            LibPlaylist libPlaylist = playLists.get(j);
                            if (libPlaylist == null || libPlaylist.getAudioList() == null || libPlaylist.getAudioList().isEmpty()){
                                continue;
                            }

                            ParentingSelectedAlbumCardItem cardItem = null;
                            if (mItems != null) {
                                int size2 = mItems.size();
                                for (int k = 0; k < size2; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 48) {
                                        ParentingSelectedAlbumCardItem tmpItem = (ParentingSelectedAlbumCardItem) curItem;
                                        if (tmpItem.cardIndex == index) {
                                            cardItem = tmpItem;
                                            cardItem.update(libPlaylist);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (cardItem == null) {
                                cardItem = new ParentingSelectedAlbumCardItem(48,
                                        libPlaylist);
                            }
                            cardItem.cardIndex = index;
                            cardItem.puId = puid;
                            cardItem.isLast = j == playLists.size() - 1;

                            if (cardItem.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid() &&
                                    cardItem.albumId == getCurrentAlbumId()) {
                                cardItem.updatePlayAudio(getCurrentAudioId());
                            }
                            newItems.add(cardItem);
                        }
                        break;
                    }
                    // Nutrition: reused by puId and followed by a divider.
                    case 4: {
                        ParentingNutritionAdviceCard parentingNutritionAdvice = null;
                        try {
                            parentingNutritionAdvice = gson.fromJson(card.getData(), ParentingNutritionAdviceCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingNutritionAdvice == null)
                            continue;

                        if (isParent() && parentingNutritionAdvice.getShowTimeline() != null &&
                                parentingNutritionAdvice.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingNutritionAdvice, this.babyList);
                            newItems.add(timeItem);
                        }
                        long puid = parentingNutritionAdvice.getPuId() == null ? 0 : parentingNutritionAdvice.getPuId();

                        ParentingNutritionCardItem parentingNutritionCardItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                if (mItems.get(j) != null && mItems.get(j).itemType == 31) {
                                    ParentingNutritionCardItem tmpItem = (ParentingNutritionCardItem) mItems.get(j);
                                    if (tmpItem.puId == puid) {
                                        parentingNutritionCardItem = tmpItem;
                                        parentingNutritionCardItem.update(parentingNutritionAdvice);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (parentingNutritionCardItem == null) {
                            parentingNutritionCardItem = new ParentingNutritionCardItem(31, parentingNutritionAdvice);
                        }
                        newItems.add(parentingNutritionCardItem);
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // Association: reused by aid, which is 0 when absent.
                    case 5: {
                        ParentingAssociationCard parentingAssociationCard = null;
                        try {
                            parentingAssociationCard = gson.fromJson(card.getData(), ParentingAssociationCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAssociationCard == null)
                            continue;
                        if (isParent() && parentingAssociationCard.getShowTimeline() != null &&
                                parentingAssociationCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingAssociationCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        long aid = parentingAssociationCard.getAid() != null ? parentingAssociationCard.getAid() : 0;

                        ParentingAssociationCardItem parentingAssociationCardItem = null;
                        if (mItems != null) {
                            int length = mItems.size();
                            for (int k = 0; k < length; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 33) {
                                    ParentingAssociationCardItem tmpItem = (ParentingAssociationCardItem) curItem;
                                    if (tmpItem.aid == aid) {
                                        parentingAssociationCardItem = tmpItem;
                                        parentingAssociationCardItem.update(parentingAssociationCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (parentingAssociationCardItem == null) {
                            parentingAssociationCardItem = new ParentingAssociationCardItem(33,
                                    parentingAssociationCard);
                        }
                        newItems.add(parentingAssociationCardItem);
                        break;
                    }
                    // Ad card: black-listed banners are removed from the card itself, and the row
                    // needs at least one banner left.
                    case 9: {
                        ParentingAdCard parentingAdCard = null;
                        try {
                            parentingAdCard = gson.fromJson(card.getData(), ParentingAdCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingAdCard == null)
                            continue;

                        if (parentingAdCard.getAdBanners() != null && parentingAdCard.getAdBanners().size() > 0) {
                            List<AdBanner> blackBanners = new ArrayList<AdBanner>();
                            List<AdBanner> banners = parentingAdCard.getAdBanners();
                            Config cfg = BTEngine.singleton().getConfig();
                            HashMap<Long, Long> blackMap = cfg.getAdBannerBlackMap();
                            for (AdBanner banner : banners) {
                                if (banner != null) {
                                    boolean inBlackList = false;
                                    if (banner.getAid() != null) {
                                        inBlackList = BTEngine.singleton().getConfig()
                                                .isInAdBlackList(blackMap, banner);
                                    }
                                    if (inBlackList) {
                                        blackBanners.add(banner);
                                    }
                                }
                            }
                            banners.removeAll(blackBanners);
                        }
                        PgntHeadBannersItem bannersItem = new PgntHeadBannersItem(37, parentingAdCard);
                        if (bannersItem.mAdBanners != null && bannersItem.mAdBanners.size() > 0) {
                            newItems.add(bannersItem);
                            if (isPregnant()) {
                                DivItem div = new DivItem(40, false);
                                newItems.add(div);
                            }
                        }
                        break;
                    }
                    // Event: black-listed events are dropped; rows are reused by aid and pregnant
                    // pages add a plain divider.
                    case 10: {
                        ParentingEventCard parentingEventCard = null;
                        try {
                            parentingEventCard = gson.fromJson(card.getData(), ParentingEventCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingEventCard == null) {
                            continue;
                        }

                        Long pid = parentingEventCard.getPid();
                        Long aid = parentingEventCard.getAid();
                        int planType = parentingEventCard.getPlanType() == null ? 0 :
                                parentingEventCard.getPlanType();
                        if (config.isInAdBlackList(blackAdBanner, pid, aid, planType)) continue;
                        long aid2 = parentingEventCard.getAid() != null ? parentingEventCard.getAid() : 0;
                        ParentingEventItem eventItem = null;
                        if (mItems != null) {
                            int length2 = mItems.size();
                            for (int k = 0; k < length2; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 38) {
                                    ParentingEventItem tmpItem = (ParentingEventItem) curItem;
                                    if (tmpItem.aid == aid2) {
                                        eventItem = tmpItem;
                                        eventItem.update(parentingEventCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (eventItem == null) {
                            eventItem = new ParentingEventItem(38, parentingEventCard);
                        }

                        newItems.add(eventItem);
                        if (isPregnant()) {
                            DivItem div = new DivItem(40, false);
                            newItems.add(div);
                        }
                        break;
                    }
                    // Idea card: mIdeaCardItems is reset per card, so it holds only the last idea
                    // card's questions. Rows are reused by qid, and a new row keeps the card's
                    // track info.
                    case 8: {
                        ParentingIdeaCard parentingIdeaCard = null;
                        try {
                            parentingIdeaCard = gson.fromJson(card.getData(), ParentingIdeaCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingIdeaCard == null)
                            continue;
                        if (isParent() && parentingIdeaCard.getShowTimeline() != null &&
                                parentingIdeaCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingIdeaCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        ParentingTitleItem parentingIdeaTitleItem = new ParentingTitleItem(29,
                                parentingIdeaCard, true);
                        newItems.add(parentingIdeaTitleItem);
                        if (parentingIdeaCard.getItems() == null || parentingIdeaCard.getItems().isEmpty())
                            continue;
                        if (mIdeaCardItems == null) {
                            mIdeaCardItems = new ArrayList<>();
                        } else {
                            mIdeaCardItems.clear();
                        }
                        for (int j = 0; j < parentingIdeaCard.getItems().size(); j++) {
                            Question question = parentingIdeaCard.getItems().get(j);
                            if (question == null)
                                continue;
                            long qid = question.getQid() == null ? 0 : question.getQid();
                            IdeaQuestionItem item = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 32) {
                                        IdeaQuestionItem pItem = (IdeaQuestionItem) curItem;
                                        if (pItem.qid == qid) {
                                            item = pItem;
                                            item.update(question);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (item == null) {
                                item = new IdeaQuestionItem(32, question);
                                item.cardTrackInfo = parentingIdeaCard.getLogTrackInfo();
                            }
                            if (j == parentingIdeaCard.getItems().size() - 1) {
                                item.needAskButton = true;
                            } else {
                                item.needAskButton = false;
                            }
                            item.needBottomLine = true;
                            if (BTEngine.singleton().getIdeaMgr().isAnswerDeleted(item.qid, item.aid)) {
                                item.removeAnswer();
                            }
                            newItems.add(item);
                            mIdeaCardItems.add(item);
                        }
                        // The divider is pregnant-only and needs at least one question row.
                        if (mIdeaCardItems.size() > 0) {
                            if (isPregnant()) {
                                DivItem bottom = new DivItem(40, true);
                                newItems.add(bottom);
                            }
                        }
                        break;
                    }
                    // Note: reused by noteId after the optional time row.
                    case 12: {
                        ParentingNoteCard parentingNoteCard = null;
                        try {
                            parentingNoteCard = gson.fromJson(card.getData(), ParentingNoteCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingNoteCard == null)
                            continue;
                        if (isParent() && parentingNoteCard.getShowTimeline() != null &&
                                parentingNoteCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingNoteCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        long nid = parentingNoteCard.getNoteId() != null ? parentingNoteCard.getNoteId() : 0;

                        ParentingNoteCardItem parentingNoteCardItem = null;
                        if (mItems != null) {
                            int length = mItems.size();
                            for (int k = 0; k < length; k++) {
                                BaseItem curItem = mItems.get(k);
                                if (curItem != null && curItem.itemType == 42) {
                                    ParentingNoteCardItem tmpItem = (ParentingNoteCardItem) curItem;
                                    if (tmpItem.nid == nid) {
                                        parentingNoteCardItem = tmpItem;
                                        parentingNoteCardItem.update(parentingNoteCard);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }

                        if (parentingNoteCardItem == null) {
                            parentingNoteCardItem = new ParentingNoteCardItem(42, parentingNoteCard);
                        }
                        newItems.add(parentingNoteCardItem);
                        break;
                    }
                    // Courses: reused by courseId among type 43 rows only; the last one is flagged
                    // and a divider follows.
                    case 13: {
                        ParentingCourseCard parentingCourseCard = null;
                        try {
                            parentingCourseCard = gson.fromJson(card.getData(), ParentingCourseCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingCourseCard == null)
                            continue;

                        if (isParent() && parentingCourseCard.getShowTimeline() != null &&
                                parentingCourseCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingCourseCard, this.babyList);
                            newItems.add(timeItem);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingCourseCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingCourseCard.getCourses() == null || parentingCourseCard.getCourses().isEmpty())
                            continue;

                        long puid = parentingCourseCard.getPuId() == null ? 0 :
                                parentingCourseCard.getPuId();
                        for (int j = 0; j < parentingCourseCard.getCourses().size(); j++) {
                            ParentingCourse courseItem = parentingCourseCard.getCourses().get(j);
                            if (courseItem == null)
                                continue;

                            long courseId = courseItem.getCourseId() == null ? 0 : courseItem.getCourseId();
                            ParentingCourseListItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 43) {
                                        ParentingCourseListItem tmpItem = (ParentingCourseListItem) curItem;
                                        if (tmpItem.courseId == courseId) {
                                            listItem = tmpItem;
                                            listItem.update(courseItem, index, puid, false);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingCourseListItem(43,
                                        courseItem, index, puid, false);
                            }
                            if (j == parentingCourseCard.getCourses().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }

                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // In-progress courses: same pattern, among type 44 rows.
                    case 14: {
                        ParentingCourseProcessingCard parentingCourseProcessingCard = null;
                        try {
                            parentingCourseProcessingCard = gson.fromJson(card.getData(), ParentingCourseProcessingCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingCourseProcessingCard == null)
                            continue;
                        if (isParent() && parentingCourseProcessingCard.getShowTimeline() != null &&
                                parentingCourseProcessingCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingCourseProcessingCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        ParentingTitleItem parentingProcessingTitleItem = new ParentingTitleItem(29,
                                parentingCourseProcessingCard, true);
                        newItems.add(parentingProcessingTitleItem);
                        if (parentingCourseProcessingCard.getCourses() == null || parentingCourseProcessingCard.getCourses().isEmpty())
                            continue;

                        long puid = parentingCourseProcessingCard.getPuId() == null ? 0 :
                                parentingCourseProcessingCard.getPuId();

                        for (int j = 0; j < parentingCourseProcessingCard.getCourses().size(); j++) {
                            ParentingCourse courseItem = parentingCourseProcessingCard.getCourses().get(j);
                            if (courseItem == null)
                                continue;

                            long courseId = courseItem.getCourseId() == null ? 0 : courseItem.getCourseId();

                            ParentingCourseListItem listItem = null;
                            if (mItems != null) {
                                int length = mItems.size();
                                for (int k = 0; k < length; k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 44) {
                                        ParentingCourseListItem tmpItem = (ParentingCourseListItem) curItem;
                                        if (tmpItem.courseId == courseId) {
                                            listItem = tmpItem;
                                            listItem.update(courseItem, index, puid, true);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingCourseListItem(44,
                                        courseItem, index, puid, true);
                            }
                            if (j == parentingCourseProcessingCard.getCourses().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }

                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // Readings: reused by rid; the last one is flagged and a divider follows.
                    case 17: {
                        ParentingReadingCard parentingReadingCard = null;
                        try {
                            parentingReadingCard = gson.fromJson(card.getData(), ParentingReadingCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingReadingCard == null)
                            continue;
                        if (isParent() && parentingReadingCard.getShowTimeline() != null &&
                                parentingReadingCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingReadingCard, this.babyList);
                            newItems.add(timeItem);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingReadingCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingReadingCard.getReadings() == null || parentingReadingCard.getReadings().isEmpty())
                            continue;

                        long puid = parentingReadingCard.getPuId() == null ? 0 :
                                parentingReadingCard.getPuId();
                        for (int j = 0; j < parentingReadingCard.getReadings().size(); j++) {
                            ParentingReading readingItem = parentingReadingCard.getReadings().get(j);
                            if (readingItem == null) {
                                continue;
                            }
                            long rid = readingItem.getRid() == null ? 0 : readingItem.getRid();
                            ParentingReadingItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 45) {
                                        ParentingReadingItem tmpItem = (ParentingReadingItem) curItem;
                                        if (tmpItem.rid == rid) {
                                            listItem = tmpItem;
                                            listItem.update(readingItem, index, puid);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingReadingItem(45, readingItem, index, puid);
                            }
                            if (j == parentingReadingCard.getReadings().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // Goods: reused by matching pgid to the row's gid; the last one is flagged and
                    // a divider follows.
                    case 16: {
                        ParentingGoodsCard parentingGoodsCard = null;
                        try {
                            parentingGoodsCard = gson.fromJson(card.getData(), ParentingGoodsCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingGoodsCard == null)
                            continue;

                        if (isParent() && parentingGoodsCard.getShowTimeline() != null &&
                                parentingGoodsCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingGoodsCard, this.babyList);
                            newItems.add(timeItem);
                        }
                        ParentingTitleItem parentingTitleItem = new ParentingTitleItem(29,
                                parentingGoodsCard, true);
                        newItems.add(parentingTitleItem);
                        if (parentingGoodsCard.getGoods() == null || parentingGoodsCard.getGoods().isEmpty())
                            continue;

                        long puid = parentingGoodsCard.getPuId() == null ? 0 :
                                parentingGoodsCard.getPuId();
                        for (int j = 0; j < parentingGoodsCard.getGoods().size(); j++) {
                            ParentingGoods goodsItem = parentingGoodsCard.getGoods().get(j);
                            if (goodsItem == null) {
                                continue;
                            }
                            long pgid = goodsItem.getPgid() == null ? 0 : goodsItem.getPgid();
                            ParentingGoodsItem listItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem curItem = mItems.get(k);
                                    if (curItem != null && curItem.itemType == 46) {
                                        ParentingGoodsItem tmpItem = (ParentingGoodsItem) curItem;
                                        if (tmpItem.gid == pgid) {
                                            listItem = tmpItem;
                                            listItem.update(goodsItem, index, puid);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (listItem == null) {
                                listItem = new ParentingGoodsItem(46, goodsItem, index, puid);
                            }
                            if (j == parentingGoodsCard.getGoods().size() - 1) {
                                listItem.isLast = true;
                            } else {
                                listItem.isLast = false;
                            }
                            newItems.add(listItem);
                        }
                        DivItem bottom = new DivItem(40, true);
                        newItems.add(bottom);
                        break;
                    }
                    // Care card: careTip makes a care row; careRemind makes a reminder row only
                    // with care data (from the card, else findCurrentData) and outside invite
                    // mode. The title's flag is false when a care row follows it and true when it
                    // stands alone.
                    case 25: {
                        ParentingPregCareCard parentingPregCareCard = null;
                        try {
                            parentingPregCareCard = gson.fromJson(card.getData(), ParentingPregCareCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingPregCareCard == null)
                            continue;

                        if (isParent() && parentingPregCareCard.getShowTimeline() != null &&
                                parentingPregCareCard.getShowTimeline()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingPregCareCard, this.babyList);
                            newItems.add(timeItem);
                        }
                        String careRemind = parentingPregCareCard.getCareRemind();
                        String careTip = parentingPregCareCard.getCareTip();
                        PrenatalCareData careData = parentingPregCareCard.getPrenatalCareData();
                        PgntCareItem careItem = null;
                        if (!TextUtils.isEmpty(careTip)) {
                            careItem = new PgntCareItem(parentingPregCareCard, 2);
                        }
                        PregnantCareRemindItem careRemindItem = null;
                        if (!TextUtils.isEmpty(careRemind)) {
                            if (careData == null) {
                                careData = findCurrentData();
                            }
                            if (careData != null && !isInvite() && !TextUtils.isEmpty(careRemind)) {
                                careRemindItem = new PregnantCareRemindItem(8,
                                        careData, careRemind, parentingPregCareCard.getLogTrackInfo());
                            }
                        }
                        if (careItem != null) {
                            ParentingTitleItem parentingCareTitleItem = new ParentingTitleItem(29,
                                    parentingPregCareCard, false);
                            newItems.add(parentingCareTitleItem);
                            newItems.add(careItem);
                        } else {
                            ParentingTitleItem parentingCareTitleItem = new ParentingTitleItem(29,
                                    parentingPregCareCard, true);
                            newItems.add(parentingCareTitleItem);
                        }
                        if (careRemindItem != null) {
                            // hasCareRemind sets the care row's bottom padding: setBottomPadding
                            // gets its negation, so 8 dp when a reminder follows and 14 dp when
                            // not.
                            if (careItem != null) {
                                careItem.hasCareRemind = true;
                            }
                            newItems.add(careRemindItem);
                        } else {
                            if (careItem != null) {
                                careItem.hasCareRemind = false;
                            }
                        }
                        // A divider is added only when at least one of the two rows was added.
                        if (careItem != null || careRemindItem != null) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    // Pregnancy tip: becomes the header row (type 3) and needs an attached
                    // activity; the divider below it appears only when the shown day is not today.
                    case 24: {
                        ParentingPregTipCard pregTipCard = null;
                        try {
                            pregTipCard = gson.fromJson(card.getData(), ParentingPregTipCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregTipCard == null)
                            continue;

                        FragmentActivity act = getActivity();
                        if (act == null) {
                            continue;
                        }
                        ParentingPregTipItem tipItem = new ParentingPregTipItem(3, pregTipCard, act);
                        newItems.add(tipItem);

                        if (mSelectedDate != null
                                && !DateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
                            DivItem bottom = new DivItem(40, true);
                            newItems.add(bottom);
                        }
                        break;
                    }
                    // Post card: refreshes the user cache, stores the paging cursor, then adds
                    // post rows (data type 10012) and ad flows (data type 5 with type 1310, a flow
                    // type, and not black-listed).
                    case 27: {
                        ParentingPregPostCard pregPostCard = null;
                        try {
                            pregPostCard = gson.fromJson(card.getData(), ParentingPregPostCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregPostCard == null)
                            continue;

                        BTEngine.singleton().getCommunityMgr().updateUserListInCache(pregPostCard.getUserList());
                        if (pregPostCard.getStartId() != null || pregPostCard.getStartIndex() != null ||
                                pregPostCard.getListId() != null) {
                            hasPagingInfo = true;
                        }
                        startIndex = pregPostCard.getStartIndex() == null ? 0 : pregPostCard.getStartIndex();
                        startId = pregPostCard.getStartId() == null ? 0 : pregPostCard.getStartId();
                        listId = pregPostCard.getListId() == null ? 0 : pregPostCard.getListId();
                        ParentingTitleItem parentingPostTitleItem = new ParentingTitleItem(29,
                                pregPostCard, true);
                        newItems.add(parentingPostTitleItem);
                        List<MItemData> itemDataList = pregPostCard.getItemDataList();
                        if (itemDataList == null || itemDataList.isEmpty()) {
                            continue;
                        }
                        for (int j = 0; j < itemDataList.size(); j++) {
                            MItemData itemData = itemDataList.get(j);
                            if (itemData == null || itemData.getType() == null) {
                                continue;
                            }

                            switch (itemData.getType()) {
                                case 10012:
                                    String data = itemData.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        Post post = null;
                                        try {
                                            post = gson.fromJson(data, Post.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (post == null)
                                            continue;
                                        addCommunityPostToList(newItems, post);
                                    }
                                    break;
                                case 5:
                                    String adStr = itemData.getData();
                                    if (!TextUtils.isEmpty(adStr)) {
                                        AdFlow flow = null;
                                        try {
                                            flow = gson.fromJson(adStr, AdFlow.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (flow == null) {
                                            continue;
                                        }
                                        if (flow.getType() != null && flow.getType() == 1310
                                                && flow.getFlowType() != null) {
                                            if (!BTEngine.singleton().getConfig().isInAdBlackList(blackAdBanner, flow)) {
                                                // j == 0 flags an ad flow that opens the list.
                                                addAdFlowToList(newItems, flow, j == 0);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                        // With a cursor a load-more row is added later, so the divider is left
                        // out.
                        if (!hasPagingInfo) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    // Baby-creation tip card: the row is added only with right 1. The divider is
                    // added only on today's page, the same day test that case 24 uses the other
                    // way round.
                    case 28: {
                        ParentingBaseCard data = null;
                        try {
                            data = gson.fromJson(card.getData(), ParentingBaseCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (data != null) {
                            tipItem = makeItemTip();
                            if (tipItem != null) {
                                if (Utils.getBabyRight(mCurBabyData) == 1) {
                                    tipItem.logTrackInfo = data.getLogTrackInfo();
                                    newItems.add(tipItem);
                                }
                            }
                        }
                        if (mSelectedDate != null && DateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
                            DivItem div = new DivItem(40, true);
                            newItems.add(div);
                        }
                        break;
                    }
                    // FM card: the FM comes from ParentAstMgr; without one only the optional time
                    // row stays.
                    case 26: {
                        ParentingPregFMCard parentingPregFMCard = null;
                        try {
                            parentingPregFMCard = gson.fromJson(card.getData(), ParentingPregFMCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (parentingPregFMCard == null) {
                            continue;
                        }
                        if (parentingPregFMCard.getShowTimeline() != null && parentingPregFMCard.getShowTimeline() && isParent()) {
                            ParentingTimeItem timeItem = new ParentingTimeItem(26,
                                    parentingPregFMCard, this.babyList);
                            newItems.add(timeItem);
                        }

                        LibFM fm = BTEngine.singleton().getParentAstMgr().getFm(parentingPregFMCard);
                        if (fm != null) {
                            PgntFmItem fmItem = new PgntFmItem(fm, parentingPregFMCard.getTitle(), 20);
                            newItems.add(fmItem);
                            DivItem div = new DivItem(40, false);
                            newItems.add(div);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // The invite row is offered only when no daily-news ad was seen.
            if (!hadAdItem) {
                addInviteItem(newItems);
            }
            if (!newItems.isEmpty()) {
                // On parent pages a lone tip card loses its bottom line; otherwise a bottom row
                // (39) is added.
                if (isParent()) {
                    if (newItems.size() == 1 && newItems.get(0) != null && newItems.get(0).itemType == 25) {
                        ParentTipCardItem tipCardItem = (ParentTipCardItem) newItems.get(0);
                        tipCardItem.needBottomLine = false;
                    } else {
                        BaseItem bottomCell = new BaseItem(39);
                        newItems.add(bottomCell);
                    }
                }
            }

            // Pregnant pages end with load-more (35) when a cursor exists, else with the end row
            // (24) when there are rows.
            if (isPregnant() && hasPagingInfo) {
                BaseItem bottomPager = new BaseItem(35);
                newItems.add(bottomPager);
            } else if (isPregnant() && !newItems.isEmpty()) {
                BaseItem bottomBtn = new BaseItem(24);
                newItems.add(bottomBtn);
            }
        }
        // The title bar alpha is reset when content appears on a page that had none.
        if ((mItems == null || mItems.isEmpty()) && !newItems.isEmpty()) {
            updateTitleBarAlpha(0);
        }
        mItems = newItems;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if (mParentingAdapter == null) {
            mParentingAdapter = new ParentingAdapter(mRecyclerListView);
            mParentingAdapter.setItems(mItems);
            if (mRecyclerListView != null) {
                mRecyclerListView.setAdapter(mParentingAdapter);
            }
        } else {
            mParentingAdapter.setItems(mItems);
            mParentingAdapter.notifyDataSetChanged();
        }
    }

    // Inserts an invite row at index 1, right after the first row, when the first baby has at most
    // one relative and the user has right 1. relaCode 0 picks the dad text and flag, anything else
    // the mom text. items must hold at least one row, which the guard checks.
    private void addInviteItem(List<BaseItem> items) {
        if (items == null || items.isEmpty())
            return;
        if (babyList == null || babyList.isEmpty())
            return;
        BabyData babyData = babyList.get(0);
        if (babyData != null) {
            int familyNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
            int authority = Utils.getBabyRight(babyData);
            if (familyNum <= 1 && authority == 1) {
                boolean isDad = false;
                String title = "";
                if (babyData.getRelationship() != null) {
                    int relaCode = Utils.getRelaCode(babyData.getRelationship());
                    if (relaCode == 0) {
                        isDad = true;
                    }
                }
                String momText = getResources().getString(R.string.str_parenting_invite_relative_mom, babyData.getNickName());
                title = momText;
                if (isDad) {
                    String dadText = getResources().getString(R.string.str_parenting_invite_relative_dad, babyData.getNickName());
                    title = dadText;
                }
                InviteItem item = new InviteItem(47);
                item.bid = babyData.getBID() == null ? 0L : babyData.getBID();
                item.title = title;
                item.isInviteDad = isDad;
                items.add(1,item);
            }
        }
    }

    // Scroll listener whose onIdea callback re-checks the watched ad banner; scroll deltas are
    // ignored.
    public class RecyclerViewScrollListener implements OnScrolledListener {

        protected RecyclerViewScrollListener() {

        }

        @Override
        public void onIdea() {
            updateAdBannerVisibility();
        }

        @Override
        public void onScrolled(int currX, int currY, int state) {


        }
    }

    // Removes the first unread row; the rows after it are rebound because their positions shift by
    // one.
    public void removeUnreadItem(){
        if(mItems==null||mItems.isEmpty()){
            return;
        }
        for (int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item!=null&&item.itemType==41){
                mItems.remove(i);
                if(mParentingAdapter!=null){
                    mParentingAdapter.notifyItemRemoved(i);
                    if(i!=mItems.size()){
                        mParentingAdapter.notifyItemRangeChanged(i, (mItems.size()-i));
                    }
                }
                break;
            }

        }
    }
	// 提醒描述holder，使用专用字体
    static class CareHolder extends BaseRecyclerHolder {
        TextView remindDesView;
        public CareHolder(View itemView) {
            super(itemView);

            remindDesView = (TextView)itemView.findViewById(R.id.tv_pgnt_remind_des);
            // The font file name is worked out once per process from an MD5 of a fixed font
            // address and cached in the static Config.font_file_name; an empty hash falls back to
            // a fixed name.
            if (TextUtils.isEmpty(Config.font_file_name)) {
                String fileName = "";
                if (TextUtils.isEmpty(Config.font_file_name)) {
                    MD5FileNameGenerator mg = new MD5FileNameGenerator();
                    fileName = mg.generator("http://cdn.example/cnt0/font/FZYYS.ttf");
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "YaSong.ttf";
                    } else {
                        fileName += ".ttf";
                    }
                }
                Config.font_file_name = fileName;
            }
            String fontPath  = new File(Config.getFontPath(), Config.font_file_name).getAbsolutePath();
            // A missing or bad font file makes createFromFile throw; the catch keeps the default
            // typeface.
            try{
                Typeface typeface = Typeface.createFromFile(fontPath);
                remindDesView.setTypeface(typeface);
            }catch (RuntimeException e){
            }
        }

        /**
         * 14 dp bottom padding when true, 8 dp when false.
         */
        public void setBottomPadding(boolean hasFM){
            if(itemView == null){
                return;
            }
            Context context = itemView.getContext();
            if(context == null){
                return;
            }
            itemView.setPadding(0, 0, 0, ScreenUtils.dp2px(context, hasFM ? 14.0F : 8.0F));
        }
    }

    // Returns 0 here, so album rows match the player only through ids a subclass supplies.
    protected int getCurrentAlbumId() {
        return 0;
    }

    protected int getCurrentAudioId() {
        return 0;
    }

    @Override
    public boolean canAnimPlay() {
        return false;
    }

    // Rescales text in the visible children only when the large-font setting changed since last
    // time. Children tagged with a TextView or a known holder use the tag; untagged children are
    // matched by view class.
    @Override
    public void onFontChanged() {
        Config config = BTEngine.singleton().getConfig();
        if (hasCurrentPlayback != config.isLargeFont()) {
            hasCurrentPlayback = config.isLargeFont();
            if (mRecyclerListView != null) {
                int count = mRecyclerListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = mRecyclerListView.getChildAt(i);
                    if (child != null) {
                        Object tag = child.getTag();
                        if (tag != null) {
                            if (tag instanceof TextView) {
                                BTViewUtils.updateTextSizeAfterFontChange((TextView)tag);
                            } else if(tag instanceof LocalRemindHolder){
                                ((LocalRemindHolder)tag).onFontChanged();
                            }else if(tag instanceof ArticleHolder){
                                ((ArticleHolder)tag).onFontChanged();
                            }
                        } else {
                            if (child instanceof PgntListNavItemView) {
                                ((PgntListNavItemView) child).onFontChanged();
                            } else if (child instanceof PgntArticleGGView) {
                                ((PgntArticleGGView)child).onFontChanged();
                            } else if (child instanceof TreasuryAudioItemView) {
                                ((TreasuryAudioItemView)child).onFontChanged();
                            } else if (child instanceof PgntFmItemView) {
                                ((PgntFmItemView)child).onFontChanged();
                            }else if(child instanceof ParentAstBuyItemView){
                                ((ParentAstBuyItemView)child).onFontChanged();
                            }else if(child instanceof  PgntTopicView){
                                ((PgntTopicView)child).onFontChanged();
                            }
                        }
                    }
                }
            }
        }
    }
	
    @Override
    public void play(ParentingAlbumCardItem item) {
    }

    @Override
    public void next(ParentingAlbumCardItem item) {
    }

    @Override
    public void prev(ParentingAlbumCardItem item) {
    }

    // Shared URL opener: logs, then opens app URLs through loadBTUrl and returns its result, or
    // opens anything else in the Help web page with title type 1 and returns true. An empty URL
    // logs nothing and returns false.
    @Override
    public boolean onJump(String url, String logAction, final String logTrackInfo, HashMap<String, String> logProps) {
        if (!TextUtils.isEmpty(url)) {
            addLog(logAction, logTrackInfo, logProps);
            BTUrl jumpURL = BTUrl.parser(url);
            if (jumpURL != null) {
                return loadBTUrl(jumpURL, null, 1, getPageName());

            } else {
                Intent intent = new Intent(getContext(), Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    // false here, so time rows and the bottom row are never added unless a subclass says
    // otherwise.
    protected boolean isParent() {
        return false;
    }

    // false here, so head banner selections send no view logs.
    protected boolean isCurrentPgnt() {
        return false;
    }

    // No-op here; the broadcast receiver and onResult call it.
    protected void refreshAll(boolean needForce) {
    }

    @Override
    public void onClickToJoin(long fmId, String logAction, final List<AdTrackApi> logTracks) {
    }

    protected void updateTitleBarAlpha(int current) {
    }

    protected void onBabyInfoViewClick(FetusInfo info) {
    }

    protected boolean isCurrentDay() {
        return false;
    }

    // false here; invite mode gates care reminders and audio result handling.
    protected boolean isInvite() {
        return false;
    }

    // false here; pregnant-only dividers and end rows depend on it.
    protected boolean isPregnant() {
        return false;
    }

    protected boolean hasTwoPage() {
        return false;
    }

    protected void playFM(PgntFmItem item) {
    }

    // null here, so every click path takes its non-hosted branch.
    protected MainTabActivity getPgntMainParent() {
        return null;
    }

    protected void hideForceDialog() {
    }

    @Override
    public void onClickSearch() {
    }

    @Override
    public void onLog(String log, String trackInfo, HashMap<String, String> properties) {
    }

    @Override
    public void onNoteClicked(ParentingNoteCardItem item) {
    }

    public void onTaskSubClick(ParentTaskSubItem item) {
    }

    // Add button of an empty task card: opens the URL and logs Click_Add.
    @Override
    public void onEmptyTaskAdd(String qbb6Url, String logTrackInfo) {
        onQbb6Click(qbb6Url);
        addLog("Click_Add", logTrackInfo, null);
    }

    // Adapter over mItems; setItems runs before every notify, and holders are created and bound by
    // the integer item type.
    public class ParentingAdapter extends BaseRecyclerAdapter {

        public ParentingAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            // Adapter images cache under the treasury path, apart from getBTCacheDirName.
            return Config.getTreasuryCachePath();
        }

        // Creates the holder for each list row type
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder viewHolder = null;
            View view;
            // Type 3 reuses setupHead, which also replaces navHolder, so the newest header holder
            // is the one that binds.
            if (viewType == 3) {
                viewHolder = setupHead(parent);
            } else if (viewType == 1) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_tip_item, parent, false);
                viewHolder = new CardIndexHolder(view);
            } else if (viewType == 8) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_list_remind_local, parent, false);
                // Match-parent width so the reminder spans the row.
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new LocalRemindHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_list_remind_item, parent, false);
                viewHolder = new CareHolder(view);
            } else if (viewType == 29) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.parenting_more_title, parent, false);
                viewHolder = new ParentingTitleHolder(view);
            } else if (viewType == 4) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_list_div_item, parent, false);
                viewHolder = new TopLineHolder(view);
            } else if (viewType == 5
                    || viewType == 7
                    || viewType == 22) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_article_item, parent, false);
                viewHolder = new ArticleHolder(view);
            } else if (viewType == 21) {
                view = new PgntArticleGGView(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new BaseRecyclerHolder(view);
            } else if (viewType == 6) {
                TreasuryAudioItemView audioItemView = new TreasuryAudioItemView(getContext());
                viewHolder = new BaseRecyclerHolder(audioItemView);
            } else if (viewType == 9) {
                CloseableBannerView closeableBannerView = new CloseableBannerView(getContext());
                closeableBannerView.removeTopAndBottomPadding();
                viewHolder = new BaseRecyclerHolder(closeableBannerView);
            } else if (viewType == 37) {
                // The field follows the newest banner view for resumeRecyclerView.
                headAdBannerView = new PgntHeadAdBannerView(getContext());
                headAdBannerView.setBackgroundColor(getResources().getColor(R.color.bg));
                viewHolder = new CardIndexHolder(headAdBannerView);
            } else if (viewType == 11) {
                PgntTopicAdLRView adView = new PgntTopicAdLRView(getContext());
                int height = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_height);
                adView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height));
                viewHolder = new CardIndexHolder(adView);
            } else if (viewType == 13
                    || viewType == 12) {
                PgntTopicAdVerticalView adView = new PgntTopicAdVerticalView(getContext());
                viewHolder = new CardIndexHolder(adView);
            } else if (viewType == 14) {
                PgntTopicAdMultiPicView adView = new PgntTopicAdMultiPicView(getContext());
                viewHolder = new CardIndexHolder(adView);
            } else if (viewType == 23){
                View buyView = LayoutInflater.from(getContext())
                        .inflate(R.layout.parent_ast_list_buy_item, parent, false);
                viewHolder = new BaseRecyclerHolder(buyView);
            } else if (viewType == 16 || viewType == 15) {
                PgntTopicView topicView = new PgntTopicView(getContext());
                topicView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new CardIndexHolder(topicView);
            } else if (viewType == 20) {
                // A local shadows the field here; the field is set only in onBindViewHolder.
                PgntFmItemView fmItemView = new PgntFmItemView(getContext());
                fmItemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new CardIndexHolder(fmItemView);
            } else if (viewType == 25) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_head, parent, false);
                viewHolder = new ParentingHeadHolder(view, hasTwoPage());
                // Progress bar kept for setProgressBarVisible.
                headerView = view.findViewById(R.id.progress_bar);
            } else if (viewType == 26) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_time_item_view, parent, false);
                viewHolder = new ParentingTimeHolder(view);
            } else if (viewType == 27) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_morning_read_item_view, parent, false);
                viewHolder = new ParentingDailyNewsHolder(view);
            } else if (viewType == 28) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_evaluation_item_view, parent, false);
                viewHolder = new ParentingEvaluationHolder(view);
            } else if (viewType == 51) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_task_sub_item_view_new_pro, parent, false);
                viewHolder = new ParentingTaskSubProHolder(view);
            } else if (viewType == 31) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_nutrition_item_view, parent, false);
                viewHolder = new ParentingNutritionCardHolder(view);
            } else if (viewType == 32) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.idea_item_view, parent, false);
                viewHolder = new IdeaItemHolder(view, getContext());
            } else if (viewType == 33) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_disscuss_item_view, parent, false);
                viewHolder = new ParentingDisscussHolder(view);
            } else if (viewType == 34) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_fm_item_view, parent, false);
                viewHolder = new ParentingFMHolder(view);
            } else if (viewType == 48) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_album_item_view, parent, false);
                viewHolder = new ParentingAlbumHolder(view);
            } else if (viewType == 35) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_more, parent, false);
                viewHolder = new RecyclerMoreHolder(view);
            } else if (viewType == 36) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_recommend_baby_item_view, parent, false);
                viewHolder = new ParentingRecommendHolder(view);
            } else if (viewType == 38) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_event_item_view, parent, false);
                viewHolder = new ParentingEventHolder(view);
            } else if (viewType == 39) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_bottom_item_view, parent, false);
                viewHolder = new ParentingBottomHolder(view);
            } else if (viewType == 40) {
                // The divider look is fixed when the holder is made: a line divider on pregnant
                // pages, a shadow otherwise.
                if (isPregnant()) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                    viewHolder = new TopLineHolder(view);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_shadow_item_view, parent, false);
                    viewHolder = new ParentingShadowHolder(view);
                }
            } else if (viewType == 41) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_unread_item_view, parent, false);
                viewHolder = new ParentingUnreadHolder(view);
            } else if (viewType == 42) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_note_item_view, parent, false);
                viewHolder = new ParentingNoteHolder(view);
            } else if (viewType == 43) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_course_item_view, parent, false);
                viewHolder = new ParentingCourseHolder(view);
            } else if (viewType == 44) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_course_chapter_item_view, parent, false);
                viewHolder = new ParentingCourseChapterHolder(view);
            } else if (viewType == 45) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_reading_item_view, parent, false);
                viewHolder = new ParentingReadingHolder(view);
            } else if (viewType == 46) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_goods_item_view, parent, false);
                viewHolder = new ParentingGoodsHolder(view);
            } else if (viewType == 47) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_invite_item_view, parent, false);
                viewHolder = new Common.RecyclerTitleHolder(view);
            } else if (viewType == 24) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_bottom, parent, false);
                viewHolder = new BaseRecyclerHolder(view);
            } else if (viewType == 50) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parentv3_more_task_item_view, parent, false);
                viewHolder = new ParentV3MoreTaskHolder(view);
            }
            return viewHolder;
        }

        /**
         * Binds by type. Most branches cast holder and item without checks, so each holder must
         * come from the matching branch of onCreateViewHolder. A null item or holder is skipped.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            final BaseItem item = (BaseItem) getItem(position);
            // itemType comes from the adapter while some branches test item.itemType; both are
            // expected to agree.
            int itemType = getItemViewType(position);
            if (item == null || holder == null) {
                return;
            }
            if (item.itemType == 3) {
                if (holder instanceof NavItemHolder) {
                    // only the current nav holder binds the header, other ones are hidden
                    if (!holder.equals(navHolder) && holder.itemView != null) {
                        holder.itemView.setVisibility(View.GONE);
                        return;
                    }
                    NavItemHolder headerHolder = (NavItemHolder) holder;
                    pregTipItem = (ParentingPregTipItem) item;
                    if (headerHolder.navItemView != null) {
                        // Without tools the nav view hides and the plain divider shows instead.
                        if (pregTipItem.mPgntNavItem == null || pregTipItem.mPgntNavItem.tools == null || pregTipItem.mPgntNavItem.tools.isEmpty()) {
                            headerHolder.navItemView.setVisibility(View.GONE);
                            BTViewUtils.setViewVisible(headerHolder.divideView);
                        } else {
                            headerHolder.navItemView.setVisibility(View.VISIBLE);
                            BTViewUtils.setViewGone(headerHolder.divideView);
                            headerHolder.navItemView.setInfo(autoRefresh, pregTipItem.mPgntNavItem);
                            // Tool icons load into the nav view after setInfo has laid it out.
                            BTImageLoader.loadImages(ParentMainBaseFragment.this, pregTipItem.mPgntNavItem.fileItemList, headerHolder.navItemView);
                            headerHolder.navItemView.setListener(ParentMainBaseFragment.this);
                        }
                    }
                    if (mCurrentBabyInfoView != null) {
                        if (pregTipItem.mFetusInfo != null) {
                            loadHead(pregTipItem.mFetusInfo);
                        }
                        int roleType = Utils.getBabyRight(mCurBabyData);
                        // Only users with right 1 see the edit icon.
                        if (roleType == 1) {
                            mCurrentBabyInfoView.setPgntEditImageVisible(true);
                        } else {
                            mCurrentBabyInfoView.setPgntEditImageVisible(false);
                        }
                    }
                    holder.logTrackInfo = pregTipItem.logTrackInfo;
                }
            } else if (itemType == 1) {
                if (item instanceof TipItem && holder instanceof CardIndexHolder) {
                    CardIndexHolder indexHolder = (CardIndexHolder) holder;
                    // position 1 tells the attach handler to log this row as a tip.
                    indexHolder.position = 1;
                    indexHolder.logTrackInfo = ((TipItem) item).logTrackInfo;
                }
            } else if (itemType == 40) {
                DivItem divItem = (DivItem) item;
                // Non-pregnant pages use the shadow holder, which needs no binding.
                if (isPregnant()) {
                    if (holder instanceof TopLineHolder) {
                        TopLineHolder topLineHolder = (TopLineHolder) holder;
                        if (topLineHolder.topLine != null) {
                            topLineHolder.topLine.setVisibility(divItem.needLine ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            } else if (item.itemType == 2) {
                PgntCareItem careItem = (PgntCareItem) item;
                CareHolder careHolder = (CareHolder) holder;
                careHolder.logTrackInfo = careItem.logTrackInfo;
                // Padding follows whether a reminder row comes after.
                careHolder.setBottomPadding(!careItem.hasCareRemind);
                if (careHolder.remindDesView != null) {
                    careHolder.remindDesView.setText(careItem.careTip);
                    final String url = careItem.url;
                    // The listener captures this row's URL at bind time.
                    careHolder.remindDesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onJump(url, "", careItem.logTrackInfo, null);
                        }
                    });
                }
            } else if (item.itemType == 8) {
                LocalRemindHolder localHolder = (LocalRemindHolder) holder;
                PregnantCareRemindItem remindItem = (PregnantCareRemindItem) item;
                final long dataId = remindItem.dataId;
                final long dataLid = remindItem.dataLid;
                final int dataLocal = remindItem.dataLocal;
                localHolder.setDescription(remindItem.remindText);
                if (localHolder.recordView != null) {
                    // Records without a server id hide the record button but keep its space.
                    if (dataId == 0) {
                        localHolder.recordView.setVisibility(View.INVISIBLE);
                        localHolder.recordView.setOnClickListener(null);
                    } else {
                        localHolder.recordView.setVisibility(View.VISIBLE);
                        final String logTrackInfo = remindItem.logTrackInfo;
                        localHolder.recordView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toRecord(dataId, dataLid, dataLocal);
                                addLog("Click_Record", logTrackInfo, null);
                            }
                        });
                    }
                }
            } else if (item.itemType == 29) {
                if (holder instanceof ParentingTitleHolder) {
                    ParentingTitleHolder headerHolder = (ParentingTitleHolder) holder;
                    headerHolder.setInfo((ParentingTitleItem) item);
                    headerHolder.setJumpListener(ParentMainBaseFragment.this);
                }
            } else if (item.itemType == 5) {
                if (holder instanceof ArticleHolder) {
                    ArticleHolder articleHolder = (ArticleHolder) holder;
                    TreasuryArticleItem cartItem = (TreasuryArticleItem) item;
                    // Category shown with a leading "#", blank when missing.
                    if (!TextUtils.isEmpty(cartItem.articleCategory)) {
                        articleHolder.setTopic("#" + cartItem.articleCategory);
                    } else {
                        articleHolder.setTopic("");
                    }
                    articleHolder.setTitle(cartItem.title);
                    FileItem fileItem = null;
                    if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                        fileItem = cartItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        // The first picture is sized to the thumb dimensions before loading; a
                        // null item is passed to the loader as well.
                        fileItem.index = 0;
                        fileItem.displayWidth = mThumWidth;
                        fileItem.displayHeight = mThumHeight;
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, articleHolder.imageView);
                    // The first article hides its top divider.
                    if (cartItem.first) {
                        BTViewUtils.setViewInVisible(articleHolder.dividerImage);
                    } else {
                        BTViewUtils.setViewVisible(articleHolder.dividerImage);
                    }
                }
            } else if (item.itemType == 7) {
                if (holder instanceof ArticleHolder) {
                    ArticleHolder articleHolder = (ArticleHolder) holder;
                    TreasuryRecipeItem cartItem = (TreasuryRecipeItem) item;
                    if (!TextUtils.isEmpty(cartItem.recipeCategory)) {
                        articleHolder.setTopic("#" + cartItem.recipeCategory);
                    } else {
                        articleHolder.setTopic("");
                    }
                    articleHolder.setTitle(cartItem.title);
                    FileItem fileItem = null;
                    if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                        fileItem = cartItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = mThumWidth;
                        fileItem.displayHeight = mThumHeight;
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, articleHolder.imageView);
                    if (cartItem.first) {
                        BTViewUtils.setViewInVisible(articleHolder.dividerImage);
                    } else {
                        BTViewUtils.setViewVisible(articleHolder.dividerImage);
                    }
                }
            } else if (item.itemType == 22) {
                if (holder instanceof ArticleHolder) {
                    RecipeNutritionPlanItem cartItem = (RecipeNutritionPlanItem) item;
                    ArticleHolder articleHolder = (ArticleHolder) holder;
                    if (!TextUtils.isEmpty(cartItem.name)) {
                        articleHolder.setTopic("#" + cartItem.name);
                    } else {
                        articleHolder.setTopic("");
                    }
                    FileItem fileItem = cartItem.mPicItem;
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = mThumWidth;
                        fileItem.displayHeight = mThumHeight;
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, articleHolder.imageView);
                    articleHolder.setTitle(cartItem.title);
                    if (cartItem.isFirst) {
                        BTViewUtils.setViewInVisible(articleHolder.dividerImage);
                    } else {
                        BTViewUtils.setViewVisible(articleHolder.dividerImage);
                    }
                }
            } else if (item.itemType == 21) {
                if (holder.itemView != null && holder.itemView instanceof PgntArticleGGView) {
                    final TreasuryArticleAdItem articleAdItem = (TreasuryArticleAdItem) item;
                    ((PgntArticleGGView) holder.itemView).setAdBanner(articleAdItem);
                    FileItem fileItem = null;
                    if (articleAdItem.fileItemList != null && !articleAdItem.fileItemList.isEmpty()) {
                        fileItem = articleAdItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ((PgntArticleGGView) holder.itemView).getPicImg());
                    ((PgntArticleGGView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing an article ad logs, black-lists it and removes the row at
                            // once.
                            addAdLog("Close_Ad", articleAdItem.logTrackInfo, makeExtInfo(null));
                            BTEngine.singleton().getConfig().addAdToBlackList(articleAdItem.adBaseItem);
                            mItems.remove(articleAdItem);
                            if (mParentingAdapter != null) {
                                mParentingAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else if (item.itemType == 6) {
                TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                FileItem fileItem = null;
                if (audioItem.fileItemList != null && !audioItem.fileItemList.isEmpty()) {
                    fileItem = audioItem.fileItemList.get(0);
                }
                if (fileItem != null) {
                    fileItem.index = 0;
                    fileItem.displayWidth = mThumWidth;
                    fileItem.displayHeight = mThumHeight;
                }
                try {
                    // The thumb is cleared before loading so a recycled view does not show the
                    // previous picture; errors are printed and ignored.
                    if (holder.itemView != null && holder.itemView instanceof TreasuryAudioItemView) {
                        ((TreasuryAudioItemView) holder.itemView).setInfo(audioItem, false, false, true);
                        ((TreasuryAudioItemView) holder.itemView).setThumb(null);
                        BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, (TreasuryAudioItemView) holder.itemView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.itemType == 9) {
                final AdBannerItem adBanner = (AdBannerItem) item;
                if (holder.itemView instanceof CloseableBannerView) {
                    // Binding marks the banner on screen unless it is a cache update;
                    // updateAdBannerVisibility clears the flag once it scrolls off.
                    if (!adBanner.isInCacheUpdate && !adBanner.lastInScreen) {
                        adBanner.lastInScreen = true;
                    }
                    ((CloseableBannerView) holder.itemView).setBanner(adBanner);
                    if (adBanner.fileItemList != null && !adBanner.fileItemList.isEmpty()) {
                        FileItem fileItem = adBanner.fileItemList.get(0);
                        BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ((CloseableBannerView) holder.itemView).getPicImg());
                    } else {
                        BTImageLoader.loadImage(ParentMainBaseFragment.this, (FileItem) null, ((CloseableBannerView) holder.itemView).getPicImg());
                    }
                    ((CloseableBannerView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close: log, black-list, drop a divider (type 4 or 40) just above the
                            // banner, then remove the banner itself.
                            addAdLog("Close_Ad", adBanner.logTrackInfo, makeExtInfo(null));
                            BTEngine.singleton().getConfig().addAdToBlackList(adBanner.adBaseItem);
                            if (position > 0) {
                                BaseItem item = (BaseItem) mItems.get(position - 1);
                                if (item.itemType == 4 || item.itemType == 40) {
                                    mItems.remove(item);
                                }
                            }
                            mItems.remove(adBanner);
                            if (mParentingAdapter != null) {
                                mParentingAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(adBanner);
                        }
                    });
                }
            } else if (item.itemType == 37) {
                // Banner views get the fragment and banners, start auto scroll on every bind
                // (stopped on detach), and show a line only on non-pregnant pages.
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntHeadAdBannerView) {
                    final PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem) item;
                    ((PgntHeadAdBannerView) holder.itemView).setFragment(ParentMainBaseFragment.this);
                    ((PgntHeadAdBannerView) holder.itemView).setBanners(headBannersItem);
                    // The holder's view log uses the first banner's track info.
                    if (headBannersItem.mAdBanners != null && !headBannersItem.mAdBanners.isEmpty()) {
                        final AdBannerItem adBanner = headBannersItem.mAdBanners.get(0);
                        if (adBanner != null) {
                            holder.logTrackInfo = adBanner.logTrackInfo;
                        }
                    }
                    final String logTrackInfo = headBannersItem.mLogTrackInfo;
                    final CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = 37;
                    ((PgntHeadAdBannerView) holder.itemView).setAdBannerClickListener(new PgntHeadAdBannerView.OnAdBannerItemClickListener() {
                        @Override
                        public void onAdBannerSelected(AdBannerItem item) {
                            // Page changes send view and monitor logs only when isCurrentPgnt is
                            // true.
                            if (isCurrentPgnt() && item != null) {
                                addAdLog("View", item.logTrackInfo, makeExtInfo(null));
                                AdMonitor.addMonitorLog(ParentMainBaseFragment.this.getContext(), item.adTrackApiList, 1);
                            }
                        }

                        @Override
                        public void onAdBannerClick(AdBannerItem item) {
                            onListItemClick(item);
                        }

                        @Override
                        public void onAdBannerCloseClick(View view, List<AdBannerItem> list) {
                            // Each closed banner is logged, black-listed and broadcast with one
                            // shared task id, so this fragment's receiver ignores them all.
                            if (list != null && !list.isEmpty()) {
                                adCloseTaskId = BTEngine.singleton().getBroadcastMgr().generateAdCloseTaskId();
                                for (AdBannerItem adBanner : list) {
                                    if (adBanner != null) {
                                        addAdLog("Close_Ad", adBanner.logTrackInfo, makeExtInfo(null));
                                        blockAd(adBanner.adBaseItem);
                                        if (adBanner.adBaseItem != null && adBanner.adBaseItem.getPid() != null) {
                                            BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(adBanner.adBaseItem.getPid(), adCloseTaskId);
                                        }
                                    }
                                }
                            }
                            // The divider after the row is removed only when the row is neither
                            // first nor the adapter's last.
                            if (position > 0 && position < getItemCount() - 1) {
                                BaseItem item2 = (BaseItem) mItems.get(position + 1);
                                if (item2 != null && (item2.itemType == 40 || item2.itemType == 4)) {
                                    mItems.remove(item2);
                                }
                            }
                            mItems.remove(headBannersItem);
                            autoRefresh = true;
                            if (mParentingAdapter != null) {
                                mParentingAdapter.notifyDataSetChanged();
                            }
                            addLog("Cancel", logTrackInfo, null);
                        }
                    });
                    ((PgntHeadAdBannerView) holder.itemView).startAutoScroll();
                    ((PgntHeadAdBannerView) holder.itemView).showLine(!isPregnant());
                }
            } else if (item.itemType == 11) {
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntTopicAdLRView) {
                    final CommunityPromItem cartItem = (CommunityPromItem) item;
                    final CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = item.itemType;
                    cardHolder.logTrackInfo = cartItem.logTrackInfo;
                    ((PgntTopicAdLRView) holder.itemView).setInfo(cartItem);
                    FileItem fileItem = null;
                    if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                        fileItem = cartItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ((PgntTopicAdLRView) holder.itemView).getPicImg());
                    ((PgntTopicAdLRView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close black-lists first, then removes the row and broadcasts.
                            blockAd(cartItem.adBaseItem);
                            closeCommunityProm(cartItem);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(cartItem);
                        }
                    });
                }
            } else if (item.itemType == 13
                    || item.itemType == 12) {
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntTopicAdVerticalView) {
                    final CommunityPromItem cartItem = (CommunityPromItem) item;
                    final CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = item.itemType;
                    cardHolder.logTrackInfo = cartItem.logTrackInfo;
                    ((PgntTopicAdVerticalView) holder.itemView).setInfo(cartItem);
                    FileItem fileItem = null;
                    if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                        fileItem = cartItem.fileItemList.get(0);
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ((PgntTopicAdVerticalView) holder.itemView).getPicImg());
                    ((PgntTopicAdVerticalView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockAd(cartItem.adBaseItem);
                            closeCommunityProm(cartItem);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(cartItem);
                        }
                    });
                    // Video flows also open their URL from the title area, with the same logs as a
                    // tap.
                    if (item.itemType == 12 && !TextUtils.isEmpty(cartItem.url)) {
                        View view = holder.itemView.findViewById(R.id.rl_pgnt_topic_ad_title);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(cartItem.url)) {
                                    addAdLog("Click", cartItem.logTrackInfo, makeExtInfo(null));
                                    AdMonitor.addMonitorLog(ParentMainBaseFragment.this.getContext(), cartItem.adTrackApiList, 2);
                                    BTUrl btUrl = BTUrl.parser(cartItem.url);
                                    if (btUrl != null) {
                                        loadBTUrl(btUrl, null, 0, getPageName());
                                    } else {
                                        Intent intent = new Intent(ParentMainBaseFragment.this.getContext(), Help.class);
                                        intent.putExtra("webview_url", cartItem.url);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (item.itemType == 14) {
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntTopicAdMultiPicView) {
                    final CommunityPromItem cartItem = (CommunityPromItem) item;
                    final CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = item.itemType;
                    cardHolder.logTrackInfo = cartItem.logTrackInfo;
                    ((PgntTopicAdMultiPicView) holder.itemView).setInfo(cartItem);
                    if (cartItem.fileItemList != null) {
                        // At most three thumbs are cleared and indexed, matching the three loaded
                        // below.
                        for (int i = 0; i < cartItem.fileItemList.size() && i < 3; i++) {
                            FileItem fileItem = cartItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                ((PgntTopicAdMultiPicView) holder.itemView).setThumb(null, i);
                            }
                        }
                    }
                    List<FileItem> list = cartItem.fileItemList;
                    List<FileItem> realSubList = null;
                    if (list != null) {
                        // subList is a view of the item's list, limited to three.
                        if (list.size() > 3) {
                            realSubList = list.subList(0, 3);
                        } else {
                            realSubList = list;
                        }
                    }
                    BTImageLoader.loadImages(ParentMainBaseFragment.this, realSubList, (PgntTopicAdMultiPicView) holder.itemView);
                    ((PgntTopicAdMultiPicView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockAd(cartItem.adBaseItem);
                            closeCommunityProm(cartItem);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onListItemClick(cartItem);
                        }
                    });
                }
            } else if (item.itemType == 23) {
                MallDetailRecommItem cartItem = (MallDetailRecommItem) item;
                FileItem fileitem = null;
                if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                    fileitem = cartItem.fileItemList.get(0);
                }
                if (holder.itemView != null && holder.itemView instanceof ParentAstBuyItemView) {
                    ((ParentAstBuyItemView) holder.itemView).setInfo(cartItem);
                    if (fileitem != null) {
                        fileitem.index = 0;
                        fileitem.displayWidth = mBuyThumbWidth;
                        fileitem.displayHeight = mBuyThumbHeight;
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileitem, ((ParentAstBuyItemView) holder.itemView).getPicImg());
                }
            } else if (item.itemType == 16
                    || item.itemType == 15) {
                final CommunityPostItem cartItem = (CommunityPostItem) item;
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntTopicView) {
                    FileItem avaItem = cartItem.getAvatarItem();
                    final CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = item.itemType;
                    cardHolder.logTrackInfo = cartItem.logTrackInfo;
                    if (avaItem != null) {
                        // Avatar size is filled in only when it is still unset.
                        if (avaItem.displayWidth == 0 || avaItem.displayHeight == 0) {
                            avaItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
                            avaItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_item_avatar_width_height);
                        }
                        avaItem.isAvatar = true;
                        avaItem.isSquare = true;
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, avaItem, ((PgntTopicView) holder.itemView).getAvatarImg());
                    ((PgntTopicView) holder.itemView).setInfo(cartItem);
                    if (cartItem.fileItemList != null) {
                        for (int i = 0; i < cartItem.fileItemList.size() && i < 3; i++) {
                            FileItem fileItem = cartItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                ((PgntTopicView) holder.itemView).setThumb(null, i);
                            }
                        }
                    }
                    List<FileItem> list = cartItem.fileItemList;
                    List<FileItem> realSubList = null;
                    if (list != null) {
                        if (list.size() > 3) {
                            realSubList = list.subList(0, 3);
                        } else {
                            realSubList = list;
                        }
                    }
                    if (realSubList != null) {
                        BTImageLoader.loadImages(ParentMainBaseFragment.this, realSubList, (PgntTopicView) holder.itemView);
                    }
                }
            } else if (item.itemType == 20) {
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntFmItemView) {
                    // The field now points at the bound FM view, which the player callbacks
                    // update.
                    fmItemView = (PgntFmItemView) holder.itemView;
                    CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = 20;
                    final PgntFmItem pgntFmItem = (PgntFmItem) item;
                    holder.logTrackInfo = pgntFmItem.logTrackInfo;
                    ((PgntFmItemView) holder.itemView).setFMAudio(pgntFmItem);
                    ((PgntFmItemView) holder.itemView).setFMControlClickListener(new PgntFmItemView.OnFMControlClickListener() {
                        @Override
                        public void onPlayClick(PgntFmItem pgntFmItem) {
                            // On mobile data and not already playing, FM starts directly only when
                            // mobile playback was allowed, otherwise the prompt shows; on wifi or
                            // while playing it calls playFM directly.
                            if (BTNetWorkUtils.isMobileNetwork(ParentMainBaseFragment.this.getContext()) && !isFMPlaying(pgntFmItem)) {
                                if (BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                                    playFM(pgntFmItem);
                                } else {
                                    playFMWithFlowPrompt(pgntFmItem);
                                }
                            } else {
                                playFM(pgntFmItem);
                            }
                        }

                        @Override
                        public void onNextClick(PgntFmItem pgntFmItem) {
                            // Next: when the player holds this FM it steps forward; when another
                            // source plays it acts like play; with nothing loaded it starts the FM
                            // and then steps.
                            BBMusicItem data = BBMusicHelper.getBBCurMusicItem();
                            if (data != null) {
                                addLog("Next_Audio", data.getExtValue("key_log_track_info"), makePageLogInfo("1", (String) null, (String) null));
                                addLog("Play_Audio", data.getExtValue("key_log_track_info"), makePageLogInfo((String) null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), (String) null));
                                boolean isFm = data.bbSource == BBSource.FM;
                                if (isFm) {
                                    //只有当前正在播的FM是才能点击
                                    int fmId = pgntFmItem.mLibFM.getId().intValue();
                                    if (fmId == data.setId) {
                                        // 判断fmId是否是当前播的
                                        BBMusicHelper.bbNext();
                                    }
                                } else {
                                    onPlayClick(pgntFmItem);
                                }
                            } else {
                                playFM(pgntFmItem);
                                BBMusicHelper.bbNext();
                            }
                        }

                        @Override
                        public void onPreClick(PgntFmItem pgntFmItem) {
                            // Previous: like next, but with nothing loaded it does nothing.
                            BBMusicItem data = BBMusicHelper.getBBCurMusicItem();
                            if (data != null) {
                                addLog("Next_Audio", data.getExtValue("key_log_track_info"), makePageLogInfo("0", (String) null, (String) null));
                                addLog("Play_Audio", data.getExtValue("key_log_track_info"), makePageLogInfo((String) null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), (String) null));
                                boolean isFm = data.bbSource == BBSource.FM;
                                if (isFm) {
                                    //只有当前正在播的FM是才能点击
                                    int fmId = pgntFmItem.mLibFM.getId().intValue();
                                    if (fmId == data.setId) {
                                        // 判断fmId是否是当前播的
                                        BBMusicHelper.bbPrev();
                                    }
                                } else {
                                    onPlayClick(pgntFmItem);
                                }
                            }
                        }
                    });
                }
            } else if (itemType == 25) {
                final ParentTipCardItem basicItem = (ParentTipCardItem) item;
                ParentingHeadHolder headerHolder = (ParentingHeadHolder) holder;

                headerHolder.setJumpListener(ParentMainBaseFragment.this);
                headerHolder.setTipListener(ParentMainBaseFragment.this);

                headerHolder.setKey(basicItem.key);
                headerHolder.bindUpdateBar(mUpdateBar, firstPosition);
                headerHolder.setInfo(basicItem);
                int tabCount = BTEngine.singleton().getParentAstMgr().getTabCount();
                // The search entry shows when there are fewer than two tabs.
                headerHolder.updateSearchView(tabCount < 2);
                if (basicItem.fileItemList != null) {
                    for (int i = 0; i < basicItem.fileItemList.size(); i++) {
                        FileItem fileItem = basicItem.fileItemList.get(i);
                        if (fileItem != null) {
                            // Each image gets its index and a cleared slot before the batch load.
                            fileItem.index = i;
                            headerHolder.setImgWithIndex(null, i);
                        }
                    }
                    BTImageLoader.loadImages(ParentMainBaseFragment.this, basicItem.fileItemList, headerHolder);
                }
            } else if (itemType == 26) {
                ParentingTimeItem basicItem = (ParentingTimeItem) item;
                ParentingTimeHolder timeHolder = (ParentingTimeHolder) holder;
                timeHolder.setInfo(basicItem);
            } else if (itemType == 27) {
                final ParentingDailyNewsListItem basicItem = (ParentingDailyNewsListItem) item;
                ParentingDailyNewsHolder newsHolder = (ParentingDailyNewsHolder) holder;
                newsHolder.setInfo(basicItem, false);
                newsHolder.setAdCloseListener(new OnAdCloseListener() {
                    @Override
                    public void onAdClose(int type, long id, long aid) {
                        BTEngine.singleton().getConfig().addAdToBlackList(type, id, aid);
                        updateListAfterRemoveAd(aid);
                        addLog("Cancel", basicItem.logTrackInfo, null);
                    }
                });
                newsHolder.setKey(basicItem.key);
                FileItem fileItem = null;
                if (basicItem.fileItemList != null && basicItem.fileItemList.size() > 0) {
                    fileItem = basicItem.fileItemList.get(0);
                    if (fileItem != null) {
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                        newsHolder.setImg(null);
                    }
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, newsHolder.img);
            } else if (itemType == 28) {
                ParentEvaCardItem basicItem = (ParentEvaCardItem) item;
                ParentingEvaluationHolder evaHolder = (ParentingEvaluationHolder) holder;
                evaHolder.setInfo(basicItem);
            } else if (itemType == 51) {
                ParentingTaskProSubItem basicItem = (ParentingTaskProSubItem) item;
                ParentingTaskSubProHolder taskSubProHolder = (ParentingTaskSubProHolder) holder;
                taskSubProHolder.setInfo(basicItem);
                if (basicItem.fileItemList != null && !basicItem.fileItemList.isEmpty()) {
                    FileItem fileItem = basicItem.fileItemList.get(0);
                    // A null first file clears the image instead of sizing it.
                    if (fileItem != null) {
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_task_sub_item_height);
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_task_sub_item_height);
                    } else {
                        taskSubProHolder.setImg(null);
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, taskSubProHolder);
                } else {
                    // With no images a null load still targets the holder.
                    BTImageLoader.loadImage((Fragment) ParentMainBaseFragment.this, (FileItem) null, (ITarget) taskSubProHolder);
                }
            } else if (itemType == 31) {
                ParentingNutritionCardItem basicItem = (ParentingNutritionCardItem) item;
                ParentingNutritionCardHolder nutritionHolder = (ParentingNutritionCardHolder) holder;
                nutritionHolder.setInfo(basicItem);
                nutritionHolder.setKey(basicItem.key);
                nutritionHolder.setJumpListener(ParentMainBaseFragment.this);
                nutritionHolder.setLogListener(ParentMainBaseFragment.this);
                if (basicItem.avatarItem != null) {
                    basicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_nutrition_banner_width);
                    basicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_nutrition_banner_height);
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, basicItem.avatarItem, nutritionHolder);
            } else if (itemType == 32) {
                IdeaItemHolder ideaItemHolder = (IdeaItemHolder) holder;
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                ideaItemHolder.setInfo(questionItem);
                ideaItemHolder.cardTrackInfo = questionItem.cardTrackInfo;
                // Idea taps are handled by a helper bound to this page's name.
                ideaItemHolder.setOnParentingIdeaListener(new IdeaItemHolder.OnIdeaCardItemClickHelper(ParentMainBaseFragment.this.getContext(), "ParentingV3", getPageName()));
                IdeaAnswerItem answerItem = questionItem.answerItem;
                FileItem fileItem = null;
                if (answerItem != null) {
                    ideaItemHolder.setKey(answerItem.key);
                    fileItem = answerItem.answerPhoto;
                    if (fileItem != null) {
                        fileItem.displayWidth = ParentMainBaseFragment.this.getContext().getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                        fileItem.displayHeight = ParentMainBaseFragment.this.getContext().getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                    }
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ideaItemHolder.getAnswerThumb());
                FileItem ava = null;
                if (answerItem != null) {
                    ideaItemHolder.setKey(answerItem.key);
                    ava = answerItem.avatarItem;
                    if (ava != null) {
                        ava.displayWidth = getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                        ava.displayHeight = getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                        ava.isAvatar = true;
                        ava.isSquare = true;
                    }
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, ava, ideaItemHolder.getAvatar(), true);
            } else if (itemType == 33) {
                ParentingDisscussHolder parentingDisscussHolder = (ParentingDisscussHolder) holder;
                parentingDisscussHolder.setDisscussListener(ParentMainBaseFragment.this);
                ParentingAssociationCardItem associationCardItem = (ParentingAssociationCardItem) item;
                parentingDisscussHolder.setKey(associationCardItem.key);
                parentingDisscussHolder.setInfo(associationCardItem);
                if (associationCardItem.avatarItem != null) {
                    associationCardItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_association_width);
                    associationCardItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_association_width);
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, associationCardItem.avatarItem, parentingDisscussHolder.getLogoTarget());
                // Message avatars are sized before the batch load of avatarList.
                List<ParentingAssociationCardMsgItem> msgItemList = associationCardItem.msgItemList;
                if (msgItemList != null) {
                    for (int i = 0; i < msgItemList.size(); i++) {
                        ParentingAssociationCardMsgItem parentingAssociationCardMsgItem = msgItemList.get(i);
                        FileItem avatarItem = parentingAssociationCardMsgItem.avatarItem;
                        if (avatarItem != null) {
                            avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_association_width);
                            avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_association_height);
                        }
                    }
                }
                BTImageLoader.loadImages(ParentMainBaseFragment.this, associationCardItem.avatarList, parentingDisscussHolder);
                parentingDisscussHolder.updateHolder(associationCardItem.msgItemList);

            } else if (34 == itemType) {
                ParentingAlbumCardItem albumCardItem = (ParentingAlbumCardItem) item;
                ParentingFMHolder parentingFMHolder = (ParentingFMHolder) holder;
                parentingFMHolder.setListener(ParentMainBaseFragment.this);
                parentingFMHolder.setInfo(albumCardItem, getCurrentAudioId());
            } else if (48 == itemType) {
                final ParentingSelectedAlbumCardItem fileItem = (ParentingSelectedAlbumCardItem) item;
                final ParentingAlbumHolder albumHolder = (ParentingAlbumHolder) holder;
                albumHolder.setListener(new OnAlbumMusicPlayListener() {
                    @Override
                    public void onAlbumPlay() {
                        // Album play follows the FM rule: on mobile data it plays when allowed and
                        // prompts when not; otherwise it plays.
                        if (fileItem == null) {
                            return;
                        }
                        if (BTNetWorkUtils.isMobileNetwork(ParentMainBaseFragment.this.getContext())) {
                            if (BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                                playAudio(fileItem, false, false);
                            } else {
                                playAudioWithFlowPrompt(fileItem, false, false);
                            }
                        } else {
                            playAudio(fileItem, false, false);
                        }
                    }
                });
                albumHolder.setInfo(fileItem, getCurrentAudioId());
                if (fileItem.picFileItem != null) {
                    fileItem.picFileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.parenting_album_thumb_width);
                    fileItem.picFileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.parenting_album_thumb_height);
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem.picFileItem, albumHolder.getIvThumb());
            } else if (35 == itemType) {
                RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
                // The load-more row always shows its spinner.
                moreHolder.setLoading(true);
            } else if (36 == itemType) {
                Common.BabyItem basicItem = (Common.BabyItem) item;
                ParentingRecommendHolder recommendHolder = (ParentingRecommendHolder) holder;
                recommendHolder.setInfo(basicItem);
                BTImageLoader.loadImage(ParentMainBaseFragment.this, basicItem.avatarItem, recommendHolder.getAvatarIv(),
                        R.drawable.ic_default_avatar, true);
            } else if (38 == itemType) {
                ParentingEventItem parentingEventItem = (ParentingEventItem) item;
                ParentingEventHolder parentingEventHolder = (ParentingEventHolder) holder;
                parentingEventHolder.setKey(parentingEventItem.key);
                if (isPregnant()) {
                    parentingEventHolder.showLine(false);
                } else {
                    parentingEventHolder.showLine(true);
                }
                parentingEventHolder.setInfo(parentingEventItem);
                // All three image slots are cleared before the event's images load.
                parentingEventHolder.setImgWithIndex(null, 0);
                parentingEventHolder.setImgWithIndex(null, 1);
                parentingEventHolder.setImgWithIndex(null, 2);
                if (parentingEventItem.fileItemList != null) {
                    for (int i = 0; i < parentingEventItem.fileItemList.size() && i < 3; i++) {
                        FileItem fileItem = parentingEventItem.fileItemList.get(i);
                        if (fileItem != null) {
                            fileItem.index = i;
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_event_avatar_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_event_avatar_height);
                        }
                    }
                }
                if (parentingEventItem.avatarItem != null) {
                    parentingEventItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_event_thumbnail_width);
                    parentingEventItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_event_thumbnail_height);
                    parentingEventItem.avatarItem.isAvatar = true;
                    parentingEventItem.avatarItem.isSquare = true;
                } else {
                    parentingEventHolder.setAvatar(null);
                }
                BTImageLoader.loadImages(ParentMainBaseFragment.this, parentingEventItem.getAllFileList(), parentingEventHolder);
            } else if (41 == itemType) {
                ParentingUnreadCardItem parentingUnreadCardItem = (ParentingUnreadCardItem) item;
                ParentingUnreadHolder parentingUnreadHolder = (ParentingUnreadHolder) holder;
                parentingUnreadHolder.setInfo(parentingUnreadCardItem);
                parentingUnreadHolder.setJumpListener(ParentMainBaseFragment.this);
            } else if (42 == itemType) {
                ParentingNoteCardItem parentingNoteCardItem = (ParentingNoteCardItem) item;
                ParentingNoteHolder parentingNoteHolder = (ParentingNoteHolder) holder;
                parentingNoteHolder.setNoteClickListener(ParentMainBaseFragment.this);
                parentingNoteHolder.setInfo(parentingNoteCardItem);
            } else if (43 == itemType) {
                final ParentingCourseListItem parentingCourseListItem = (ParentingCourseListItem) item;
                ParentingCourseHolder courseHolder = (ParentingCourseHolder) holder;
                courseHolder.setListenListener(freeListenListener);
                FileItem avatarItem = null;
                if (parentingCourseListItem != null) {
                    courseHolder.setKey(parentingCourseListItem.key);
                    courseHolder.setInfo(parentingCourseListItem);
                    avatarItem = parentingCourseListItem.avatarItem;
                    if (avatarItem != null) {
                        avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_width);
                        avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_height);
                    }
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, avatarItem, courseHolder.getIvAvatar(), 0, false);
            } else if (44 == itemType) {
                final ParentingCourseListItem parentingCourseListItem = (ParentingCourseListItem) item;
                ParentingCourseChapterHolder chapterHolder = (ParentingCourseChapterHolder) holder;
                chapterHolder.setListener(new OnCourseMusicPlayListener() {
                    @Override
                    public void onCoursePlay(String uri, String log) {
                        onJump(uri, "Click_Audio", log, null);
                    }
                });
                FileItem avatarItem = null;
                if (parentingCourseListItem != null) {
                    chapterHolder.setInfo(parentingCourseListItem);
                    chapterHolder.setKey(parentingCourseListItem.key);
                    avatarItem = parentingCourseListItem.avatarItem;
                    if (avatarItem != null) {
                        avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_width);
                        avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_my_course_thumb_height);
                    }
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, avatarItem, chapterHolder.getIvAvatar(), 0, false);
            } else if (45 == itemType) {
                ParentingReadingItem readingItem = (ParentingReadingItem) item;
                ParentingReadingHolder readingHolder = (ParentingReadingHolder) holder;
                readingHolder.setInfo(readingItem);
                readingHolder.setKey(readingItem.key);
                if (readingItem.avatarItem != null) {
                    readingItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_reading_width);
                    readingItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_reading_width);
                }
                readingHolder.setAvatar(null);
                BTImageLoader.loadImage(ParentMainBaseFragment.this, readingItem.avatarItem, readingHolder);
            } else if (46 == itemType) {
                ParentingGoodsItem parentingGoodsItem = (ParentingGoodsItem) item;
                ParentingGoodsHolder parentingGoodsHolder = (ParentingGoodsHolder) holder;
                parentingGoodsHolder.setInfo(parentingGoodsItem);
                parentingGoodsHolder.setKey(parentingGoodsItem.key);
                if (parentingGoodsItem.avatarItem != null) {
                    parentingGoodsItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_goods_width);
                    parentingGoodsItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_goods_height);
                }
                parentingGoodsHolder.setAvatar(null);
                BTImageLoader.loadImage(ParentMainBaseFragment.this, parentingGoodsItem.avatarItem, parentingGoodsHolder);
            } else if (47 == itemType) {
                InviteItem inviteItem = (InviteItem) item;
                Common.RecyclerTitleHolder tilteHolder = (Common.RecyclerTitleHolder) holder;
                tilteHolder.setInfo(inviteItem.title);
            }
        }

        /**
         * Sends view and monitor logs when a card comes on screen, then updates its fonts. Nothing
         * happens while the fragment is not resumed, so screens built in the background send no
         * impressions.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (!isResumed()) {
                return;
            }
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).resume();
                    // Discussion cards resume when shown and pause again on detach.
                    addLog("View", holder.logTrackInfo, null);
                    ParentingDisscussHolder disscussHolder = (ParentingDisscussHolder)holder;
                    AdMonitor.addMonitorLog(getContext(), disscussHolder.trackApiList, 1);
                } else if (holder instanceof ParentingHeadHolder
                        || holder instanceof ParentingDailyNewsHolder
                        || holder instanceof ParentingEvaluationHolder
                        || holder instanceof ParentingNutritionCardHolder
                        || holder instanceof ParentingFMHolder
                        || holder instanceof ParentingAdBannerHolder
                        || holder instanceof ParentingEventHolder
                        || holder instanceof ParentingUnreadHolder
                        || holder instanceof ParentingNoteHolder
                        || holder instanceof ParentingCourseHolder
                        || holder instanceof ParentingCourseChapterHolder
                        || holder instanceof ParentingReadingHolder
                        || holder instanceof ParentingGoodsHolder
                        || holder instanceof ParentingTaskSubProHolder) {
                    HashMap<String, String> params = null;
                    // Evaluation views carry Type result or evaluation, like the click log.
                    if (holder instanceof ParentingEvaluationHolder) {
                        ParentingEvaluationHolder headHolder = (ParentingEvaluationHolder) holder;
                        params=new HashMap<String, String>();

                        if (headHolder.completed == 1) {
                            //已做
                            params.put("Type", "result");
                        } else {
                            //未做
                            params.put("Type", "evaluation");
                        }

                    } else if(holder instanceof ParentingHeadHolder) {
                        ParentingHeadHolder headHolder = (ParentingHeadHolder) holder;
                        // The parenting head relayouts for the font and logs its tools.
                        headHolder.relayoutWithFontChanged();
                        headHolder.addToolLog(getPageName());

                    }else if(holder instanceof ParentingAdBannerHolder){
                        ParentingAdBannerHolder adBannerHolder=(ParentingAdBannerHolder)holder;
                       if (adBannerHolder.getAdBanner()!=null){
                           addLog("View", adBannerHolder.getAdBanner().getLogTrackInfo(), null);
                           AdMonitor.addMonitorLog(getContext(),
                                   adBannerHolder.getAdBanner().getTrackApiList(), 1);
                       }
                    } else if (holder instanceof ParentingEventHolder) {
                        ParentingEventHolder eventHolder=(ParentingEventHolder)holder;
                        AdMonitor.addMonitorLog(getContext(),
                                eventHolder.mTrackApiList, 1);
                    }else if (holder instanceof ParentingDailyNewsHolder){
                        ParentingDailyNewsHolder dailyNewsHolder = (ParentingDailyNewsHolder) holder;
                        AdMonitor.addMonitorLog(getContext(),
                                dailyNewsHolder.adTrackApiList, 1);
                    } else if(holder instanceof ParentingNutritionCardHolder){
                        ParentingNutritionCardHolder nutritionCardHolder = (ParentingNutritionCardHolder) holder;
                        addLog("View", nutritionCardHolder.headLogTrackInfo, null);
                        if(nutritionCardHolder.getSubItems()!=null && !nutritionCardHolder.getSubItems().isEmpty()){
                            for(int i=0;i<nutritionCardHolder.getSubItems().size();i++){
                                BaseItem nutritionSubItem = (BaseItem) nutritionCardHolder.getSubItems().get(i);
                                if(nutritionSubItem!=null && nutritionSubItem.itemType==0){
                                    ParentingNutritionFoodItem foodItem = (ParentingNutritionFoodItem) nutritionSubItem;
                                    addLog("View", foodItem.logTrackInfo, null);
                                }
                            }
                        }
                    }else if(holder instanceof ParentingFMHolder){
                        ParentingFMHolder fmHolder = (ParentingFMHolder) holder;
                        if(fmHolder.getItem()!=null && fmHolder.getItem().currentAudio!=null){
                            addLog("View", fmHolder.getItem().currentAudio.getLogTrackInfo(), null);
                        }
                    }

                    // Every holder in this group also sends one general View log with its own
                    // track info.
                    addLog("View", holder.logTrackInfo, params);

                } else if (holder instanceof IdeaItemHolder) {
                    IdeaItemHolder ideaItemHolder = (IdeaItemHolder) holder;
                    AdMonitor.addMonitorLog(getContext(),
                            ideaItemHolder.trackApiList, 1);
                    addLog("View", ideaItemHolder.logTrackInfo, null);
                    addLog("View", ideaItemHolder.answerLog, null);
                } else if (holder instanceof Common.RecyclerTitleHolder) {
                    HashMap<String, String> logInfo = new HashMap<>();
                    logInfo.put("CardType", String.valueOf(18));
                    addLog("View", null, logInfo);
                }else if(holder instanceof ParentingAlbumHolder){
                    addLog("View", holder.logTrackInfo, null);
                }else if (holder instanceof ParentingBottomHolder) {
                    addLog("Reach_Bottom", null, null);
                } else if (holder instanceof CareHolder) {
                    CareHolder cardHolder = (CareHolder) holder;
                    addLog("View", cardHolder.logTrackInfo, makeExtInfo(null));
                } else if (holder instanceof NavItemHolder) {
                    addLog("View", holder.logTrackInfo, null);
                    // 日志添加工具
                    if (pregTipItem != null && pregTipItem.mPgntNavItem != null&&pregTipItem.mPgntNavItem.tools!=null&&!pregTipItem.mPgntNavItem.tools.isEmpty()) {
                        List<ParentingTool> itemTools = pregTipItem.mPgntNavItem.tools;
                        for (int i=0;i<itemTools.size();i++) {
                            if (itemTools.get(i)!=null){
                                addLog("View", itemTools.get(i).getLogTrackInfo(), null);
                            }
                        }
                    }
                }else if (holder instanceof CardIndexHolder){
                    CardIndexHolder indexHolder=(CardIndexHolder)holder;
                    // position holds the item type code written during binding.
                    switch (indexHolder.position) {
                        case 1:
                        case 11:
                        case 14:
                        case 13:
                        case 12:
                        case 16:
                        case 15:
                            addLog("View", holder.logTrackInfo, null);
                            if (indexHolder.position == 11
                                    || indexHolder.position == 14
                                    || indexHolder.position == 13
                                    || indexHolder.position == 12) {
                                try {
                                    // Ad flows read their item back by adapter position for the
                                    // monitor log; failures are printed and ignored.
                                    BaseItem itemEntry = (BaseItem) getItem(holder.getAdapterPosition());
                                    if (itemEntry instanceof CommunityPromItem) {
                                        CommunityPromItem promItem = (CommunityPromItem) itemEntry;
                                        AdMonitor.addMonitorLog(getBTActivity(),
                                                promItem.adTrackApiList, 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        case 37:
                            if (holder.itemView instanceof PgntHeadAdBannerView){
                                PgntHeadAdBannerView headBannerView = (PgntHeadAdBannerView)holder.itemView;
                                headBannerView.addLog(getPageName(), "View");

                            }
                            break;
                        case 20:
                            // Before any playback the FM row logs its first audio; afterwards it
                            // logs the player's current item.
                            if (!BBMusicHelper.isBBPlayed()) {
                                if (fmItemView != null && fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM!=null
                                        && fmItemView.mFMItem.mLibFM.getAudioList() != null && !fmItemView.mFMItem.mLibFM.getAudioList().isEmpty()) {
                                    LibAudio libAudio = fmItemView.mFMItem.mLibFM.getAudioList().get(0);
                                    if (libAudio!=null){
                                        addLog("View", libAudio.getLogTrackInfo(), null);
                                    }
                                }
                            }else{
                                BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
                                if (item != null) {
                                    String logTrackInfo = item.getExtValue("key_log_track_info");
                                    addLog("View", logTrackInfo, null);
                                }
                            }
                            break;

                    }

                }
                // The font update runs for every attached holder type.
                holder.onFontChanged();
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
            // Pauses discussion cards and stops the banner auto scroll that binding started.
            super.onViewDetachedFromWindow(holder);
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).pause();
                }

                if(holder.itemView!=null && holder.itemView instanceof PgntHeadAdBannerView){
                    ((PgntHeadAdBannerView) holder.itemView).stopAutoScroll();
                }
            }
        }


        public void stopDisscussHandler() {
            // Pauses every visible discussion card; if either visible bound falls outside items,
            // nothing is paused.
            if(mLinearLayoutManager==null||items==null ||items.isEmpty()) return;
            int startIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            int endIndex = mLinearLayoutManager.findLastVisibleItemPosition();
            if (startIndex < 0 || startIndex >= items.size()) return;
            if (endIndex < 0 || endIndex >= items.size()) return;
            for (int i = startIndex; i <= endIndex; i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    switch (item.itemType) {
                        case 33:
                            pauseDisscussHolderAt(i);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Looks up the live holder at the position; off-screen positions have none and are
         * skipped.
         */
        private void pauseDisscussHolderAt(int position) {
            if (mRecyclerListView == null) return;
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder holder = (BaseRecyclerHolder) mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                if (holder instanceof ParentingDisscussHolder) {
                    ((ParentingDisscussHolder) holder).pause();
                }
            }
        }
        // Reports a "View" log for every card currently visible in the list.
        public void resumeRecyclerView(){
            // Also resumes visible discussion cards and relayouts the visible head; the same
            // out-of-range rule as stopDisscussHandler applies.
            if(mLinearLayoutManager ==null || items==null || items.isEmpty())
                return;
            int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
            if(firstPos<0 || firstPos >= items.size()
                    || lastPos<0 || lastPos >= items.size()){
                return;
            }
            for (int i = firstPos; i <= lastPos; i++) {
                BaseItem data = items.get(i);
                if (data == null) {
                    continue;
                }
                if (data.itemType == 33){
                    resumeDisscussHolder(i);
                    ParentingAssociationCardItem item = (ParentingAssociationCardItem)data;
                    addLog("View", item.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getContext(), item.trackApiList, 1);
                } else if (data.itemType == 25) {
                    ParentTipCardItem tipCardItem = (ParentTipCardItem)data;
                    addLog("View", tipCardItem.logTrackInfo, null);
                    if (tipCardItem.toolList != null && !tipCardItem.toolList.isEmpty()) {
                        for (ParentingTool parentingTool : tipCardItem.toolList) {
                            if (parentingTool != null) {
                                addLog("View", parentingTool.getLogTrackInfo(), null);
                            }
                        }
                    }
                    relayoutHeadHolder(i);
                } else if (data.itemType == 27) {
                    ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem)data;
                    addLog("View",
                            dailyNewsListItem.logTrackInfo, null);
                } else if (data.itemType == 28) {
                    ParentEvaCardItem evaCardItem = (ParentEvaCardItem)data;
                    addLog("View", evaCardItem.logTrackInfo, null);
                } else if (data.itemType == 31) {
                    ParentingNutritionCardItem nutritionItem = (ParentingNutritionCardItem)data;
                    addLog("View", nutritionItem.logTrackInfo, null);
                    if(nutritionItem.mParentingNutritionFoodItems != null && !nutritionItem.mParentingNutritionFoodItems.isEmpty()) {
                        for (int k = 0; k < nutritionItem.mParentingNutritionFoodItems.size(); k++) {
                            ParentingNutritionFoodItem foodItem = nutritionItem.mParentingNutritionFoodItems.get(k);
                            if(foodItem != null) {
                                addLog("View", foodItem.logTrackInfo, null);
                            }
                        }
                    }
                } else if (data.itemType == 37) {
                    PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem)data;
                    // With a head banner view the view logs itself; otherwise the first banner is
                    // logged here.
                    if (headAdBannerView != null) {
                        headAdBannerView.addLog(getPageName(), "View");
                    } else if(headBannersItem.mAdBanners != null && !headBannersItem.mAdBanners.isEmpty()
                            && headBannersItem.mAdBanners.get(0) != null){
                        addLog("View",
                                headBannersItem.mAdBanners.get(0).logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), headBannersItem.mAdBanners.get(0).adTrackApiList, 1);
                    }
                } else if (data.itemType == 38) {
                    ParentingEventItem parentingEventItem = (ParentingEventItem)data;
                    addLog("View",
                            parentingEventItem.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getContext(), parentingEventItem.trackApiList, 1);
                } else if (data.itemType == 32) {
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem)data;
                    if (ideaQuestionItem.answerItem != null) {
                        addLog("View",
                                ideaQuestionItem.answerItem.logTrackInfo, null);
                        AdMonitor.addMonitorLog(getContext(), ideaQuestionItem.answerItem.adTrackApiList, 1);
                    }
                } else if (data.itemType == 34) {
                    ParentingAlbumCardItem albumCardItem = (ParentingAlbumCardItem)data;
                    addLog("View",
                            albumCardItem.logTrackInfo, null);
                    if (albumCardItem.currentAudio != null) {
                        addLog("View",
                                albumCardItem.currentAudio.getLogTrackInfo(), null);
                    }
                } else if (data.itemType == 48) {
                    ParentingSelectedAlbumCardItem selectedAlbumCardItem = (ParentingSelectedAlbumCardItem)data;
                    addLog("View",
                            selectedAlbumCardItem.logTrackInfo, null);
                } else if (data.itemType == 42) {
                    ParentingNoteCardItem noteCardItem = (ParentingNoteCardItem)data;
                    addLog("View",
                            noteCardItem.logTrackInfo, null);
                } else if (data.itemType == 47) {
                    HashMap<String, String> trackInfoMap = new HashMap<>();
                    trackInfoMap.put("CardType", String.valueOf(18));
                    addLog("View", null, trackInfoMap);
                } else if (data.itemType == 45) {
                    ParentingReadingItem readingItem = (ParentingReadingItem)data;
                    addLog("View",
                            readingItem.logTrackInfo, null);
                } else if (data.itemType == 46) {
                    ParentingGoodsItem goodsItem = (ParentingGoodsItem)data;
                    addLog("View",
                            goodsItem.logTrackInfo, null);
                } else if (data.itemType == 20) {
                    PgntFmItem item = (PgntFmItem) data;
                    if(BBMusicHelper.isBBPlayed()){
                        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
                        if(musicItem != null){
                            String logTrackInfo = musicItem.getExtValue("key_log_track_info");
                            addLog("View", logTrackInfo, null);
                        }
                    } else if (item.mLibFM != null && item.mLibFM.getAudioList() != null
                            && !item.mLibFM.getAudioList().isEmpty()){
                        LibAudio libAudio = item.mLibFM.getAudioList().get(0);
                        if(libAudio != null){
                            addLog("View", libAudio.getLogTrackInfo(), null);
                        }
                    }
                } else if (data.itemType == 2) {
                    PgntCareItem careItem = (PgntCareItem) data;
                    addLog("View", careItem.logTrackInfo, null);
                } else if (data.itemType == 1) {
                    TipItem tipItem = (TipItem) data;
                    addLog("View", tipItem.logTrackInfo, null);
                } else if (data.itemType == 3) {
                    ParentingPregTipItem item = (ParentingPregTipItem) data;
                    addLog("View", item.logTrackInfo, null);
                    if (item.mPgntNavItem != null && item.mPgntNavItem.tools != null && !item.mPgntNavItem.tools.isEmpty()) {
                        List<ParentingTool> tools = item.mPgntNavItem.tools;
                        for (int i1 = 0; i1 < tools.size(); i1++) {
                            if (tools.get(i1) != null) {
                                addLog("View", tools.get(i1).getLogTrackInfo(), null);
                            }
                        }
                    }
                } else if (data.itemType == 11 || data.itemType == 14
                        || data.itemType == 13 || data.itemType == 12) {
                    CommunityPromItem item = (CommunityPromItem) data;
                    addLog("View", item.logTrackInfo, null);
                    AdMonitor.addMonitorLog(getBTActivity(), item.adTrackApiList, 1);
                } else if (data.itemType == 15
                        || data.itemType == 16) {
                    CommunityPostItem item = (CommunityPostItem) data;
                    addLog("View", item.logTrackInfo, null);
                } else if (data.itemType == 43 || data.itemType == 44) {
                    ParentingCourseListItem item = (ParentingCourseListItem) data;
                    addLog("View", item.logTrackInfo, null);
                } else if(data.itemType == 51){
                    ParentingTaskProSubItem item = (ParentingTaskProSubItem) data;
                    addLog("View", item.logTrackInfo, null);
                }
            }
        }

        /**
         * Resumes the discussion holder at a visible position.
         */
        private void resumeDisscussHolder(int position) {
            if (mRecyclerListView == null) {
                return;
            }
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder mathineHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (mathineHolder != null && mathineHolder instanceof ParentingDisscussHolder) {
                ((ParentingDisscussHolder)mathineHolder).resume();
            }
        }

        /**
         * Relayouts the parenting head at a visible position for the current font.
         */
        private void relayoutHeadHolder(int position) {
            if (mRecyclerListView == null) {
                return;
            }
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            BaseRecyclerHolder mathineHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(position);
            if (mathineHolder != null && mathineHolder instanceof ParentingHeadHolder) {
                ((ParentingHeadHolder)mathineHolder).relayoutWithFontChanged();
            }
        }

        /**
         * Applies the current font to every visible holder.
         */
        public void changeFont(){
            if(mLinearLayoutManager ==null || items==null || items.isEmpty())
                return;
            int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
            if(firstPos<0 || firstPos >= items.size()
                    || lastPos<0 || lastPos >= items.size()){
                return;
            }
            for (int i = firstPos; i <= lastPos; i++) {
                BaseRecyclerHolder viewHolder = (BaseRecyclerHolder)mRecyclerListView.findViewHolderForAdapterPosition(i);
                if(viewHolder == null){
                    continue;
                }
                viewHolder.onFontChanged();
            }
        }
    }


    // Holder for article, recipe and nutrition-plan rows (5, 7 and 22): thumbnail, title, category
    // and top divider.
    static class ArticleHolder extends BaseRecyclerHolder{
        ImageView imageView;//图片
        TextView titleView;
        TextView topicView;
        ImageView dividerImage;//分割线
        private boolean largeFont;
        public ArticleHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.img_pgnt_article_item);
            titleView = (TextView)itemView.findViewById(R.id.tv_pgnt_article_item_title);
            topicView = (TextView)itemView.findViewById(R.id.tv_pgnt_article_item_topic);
            dividerImage = (ImageView)itemView.findViewById(R.id.img_pgnt_article_item_top_divider);
        }

        void setTitle(String str){
            if(titleView != null){
                titleView.setText(str);
            }
        }

        void setTopic(String str){
            if(topicView != null){
                topicView.setText(str);
            }
        }

        /**
         * Same flip check as LocalRemindHolder, for title and topic.
         */
        @Override
        public void onFontChanged(){
            boolean newLargeFont = BTEngine.singleton().getConfig().isLargeFont();
            if ((newLargeFont && !largeFont) || (!newLargeFont && largeFont)) {
                BTViewUtils.updateTextSizeAfterFontChange(titleView);
                BTViewUtils.updateTextSizeAfterFontChange(topicView);
            }
            largeFont = newLargeFont;
        }
    }

    private boolean needsRefresh = true;
    private boolean isLoading = false;
}
