package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntArticleGGView;
import com.dw.btime.bpgnt.view.PgntBabyInfoView;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntHeadBannersItem;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.bpgnt.view.PgntTopicAdLRView;
import com.dw.btime.bpgnt.view.PgntTopicAdMultiPicView;
import com.dw.btime.bpgnt.view.PgntTopicAdVerticalView;
import com.dw.btime.bpgnt.view.PgntTopicView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.parenting.interfaces.OnAdCloseListener;
import com.dw.btime.parenting.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.parenting.interfaces.OnCourseMusicPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.InviteItem;
import com.dw.btime.parenting.view.ParentEvaCardItem;
import com.dw.btime.parenting.view.ParentTipCardItem;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingAlbumHolder;
import com.dw.btime.parenting.view.ParentingAssociationCardItem;
import com.dw.btime.parenting.view.ParentingAssociationCardMsgItem;
import com.dw.btime.parenting.view.ParentingCourseChapterHolder;
import com.dw.btime.parenting.view.ParentingCourseHolder;
import com.dw.btime.parenting.view.ParentingCourseListItem;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.parenting.view.ParentingDisscussHolder;
import com.dw.btime.parenting.view.ParentingEvaluationHolder;
import com.dw.btime.parenting.view.ParentingEventHolder;
import com.dw.btime.parenting.view.ParentingEventItem;
import com.dw.btime.parenting.view.ParentingFMHolder;
import com.dw.btime.parenting.view.ParentingGoodsHolder;
import com.dw.btime.parenting.view.ParentingGoodsItem;
import com.dw.btime.parenting.view.ParentingHeadHolder;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardItem;
import com.dw.btime.parenting.view.ParentingReadingHolder;
import com.dw.btime.parenting.view.ParentingReadingItem;
import com.dw.btime.parenting.view.ParentingRecommendHolder;
import com.dw.btime.parenting.view.ParentingSelectedAlbumCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parenting.view.ParentingTaskSubProHolder;
import com.dw.btime.parenting.view.ParentingTimeHolder;
import com.dw.btime.parenting.view.ParentingTimeItem;
import com.dw.btime.parenting.view.ParentingTitleHolder;
import com.dw.btime.parenting.view.ParentingTitleItem;
import com.dw.btime.parenting.view.ParentingUnreadCardItem;
import com.dw.btime.parenting.view.ParentingUnreadHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryArticleAdItem;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Common;
import com.dw.btime.view.ParentingPregTipItem;
import com.dw.btime.view.PgntCareItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements
        PgntListNavItemView.onNavItemClickListener, OnParentingDisscussListener, OnParentingFMPlayListener, OnParentingTipListener, OnQbburlJumpListener, ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener, OnParentV3EmptyTaskListener {

    protected BabyData mCurBabyData;
    protected PgntBabyInfoView mCurrentBabyInfoView;
    public ParentingAdapter mParentingAdapter;
    private View headerView;
    private boolean autoRefresh = true;
    private NavItemHolder navHolder;
    private PgntFmItemView fmItemView;
    private ParentingPregTipItem pregTipItem;
    private boolean babyCreateClicked = false;
    private boolean hasCurrentPlayback;
    private long adCloseTaskId;
    private int firstPosition;

    // Any matching broadcast triggers a full refresh with true. The intent contents are not read.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAll(true);
        }
    };

    // A free listen click follows the qbb url first and then logs "Click_Audio" with the caller's
    // track info.
    private OnFreeListenListener freeListenListener = new OnFreeListenListener() {
        @Override
        public void onfreeListen(String qbbUrl, String logTrackInfo) {
            onQbb6Click(qbbUrl);
            addLog("Click_Audio", logTrackInfo, null);
        }
    };

    protected int mThumWidth;
    protected int mThumHeight;
    protected int mBuyThumbWidth;
    protected int mBuyThumbHeight;

    public static class TipItem extends BaseItem {
        public String logTrackInfo;

        public TipItem(int itemType) {
            super(itemType);
        }
    }

    // needLine is read only when binding type 40 rows in the pregnant state.
    public static class DivItem extends BaseItem {
        public boolean needLine;

        DivItem(int itemType, boolean needLine) {
            super(itemType);
            this.needLine = needLine;
        }
    }

    // With a null careData every field keeps its default: dataId 0, null texts. Each boxed id is
    // copied only when non-null, so unboxing never sees null.
    class PregnantCareRemindItem extends BaseItem {
        public String remindText;
        public String logTrackInfo;
        public long dataId;
        public long dataLid;
        public int dataLocal;

        public PregnantCareRemindItem(int itemType, PrenatalCareData careData, String remindText, String logTrackInfo) {
            super(itemType);
            if (careData != null) {
                this.logTrackInfo = logTrackInfo;
                if (careData.getId() != null) {
                    this.dataId = careData.getId();
                }
                if (careData.getLid() != null) {
                    this.dataLid = careData.getLid();
                }
                if (careData.getLocal() != null) {
                    this.dataLocal = careData.getLocal();
                }
                this.remindText = remindText;
            }
        }
    }

    // divideView is visible exactly when navItemView is gone.
    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    // position is a card marker rather than an adapter position. It is set to 1 for tip cards, to
    // the item type for ad and topic cards, and to the fixed values 37 and 20 for head banners and
    // FM.
    class CardIndexHolder extends BaseRecyclerHolder {
        public int position;

        public CardIndexHolder(View itemView) {
            super(itemView);
        }
    }

    // Text sizes are updated only when the large-font setting flips relative to the last seen
    // state. The flag starts false, so the first call with large font on resizes, and repeated
    // calls with the same setting do nothing.
    static class LocalRemindHolder extends BaseRecyclerHolder {
        TextView desView;
        TextView recordView;
        private boolean largeFont;

        public LocalRemindHolder(@NonNull View itemView) {
            super(itemView);
            desView = (TextView) itemView.findViewById(R.id.tv_pgnt_local_remind_des);
            recordView = (TextView) itemView.findViewById(R.id.tv_pgnt_local_remind_record);
        }

        void setDescription(String description) {
            if (desView != null) {
                desView.setText(description);
            }
        }

        @Override
        public void onFontChanged() {
            boolean isLarge = BTEngine.singleton().getConfig().isLargeFont();
            if ((isLarge && !largeFont) || (!isLarge && largeFont)) {
                BTViewUtils.updateTextSizeAfterFontChange(desView);
                BTViewUtils.updateTextSizeAfterFontChange(recordView);
            }
            // The new state is recorded after the check so the next call compares against it.
            largeFont = isLarge;
        }
    }

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    private int cardIndex;

    public class ParentingAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // A null item or holder leaves the row unbound. Type is tested via item.itemType in
            // some branches and via the adapter's view type in others.
            final BaseItem item = (BaseItem) getItem(position);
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
                    // The bound header item is kept in the pregTipItem field, so the fragment
                    // always holds the most recently bound one.
                    pregTipItem = (ParentingPregTipItem) item;
                    if (headerHolder.navItemView != null) {
                        // The nav view and the divider are exclusive. With no tools, the nav view
                        // is gone and the divider shows. With at least one tool, it is the other
                        // way round.
                        if (pregTipItem.mPgntNavItem == null || pregTipItem.mPgntNavItem.tools == null || pregTipItem.mPgntNavItem.tools.isEmpty()) {
                            headerHolder.navItemView.setVisibility(View.GONE);
                            BTViewUtils.setViewVisible(headerHolder.divideView);
                        } else {
                            headerHolder.navItemView.setVisibility(View.VISIBLE);
                            BTViewUtils.setViewGone(headerHolder.divideView);
                            headerHolder.navItemView.setInfo(autoRefresh, pregTipItem.mPgntNavItem);
                            BTImageLoader.loadImages(ParentMainBaseFragment.this, pregTipItem.mPgntNavItem.fileItemList, headerHolder.navItemView);
                            headerHolder.navItemView.setListener(ParentMainBaseFragment.this);
                        }
                    }
                    if (mCurrentBabyInfoView != null) {
                        if (pregTipItem.mFetusInfo != null) {
                            loadHead(pregTipItem.mFetusInfo);
                        }
                        // The edit image on the baby info view shows only when getBabyRight
                        // returns 1.
                        int roleType = Utils.getBabyRight(mCurBabyData);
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
                    // Tip cards always mark their holder with position 1.
                    indexHolder.position = 1;
                    indexHolder.logTrackInfo = ((TipItem) item).logTrackInfo;
                }
            } else if (itemType == 40) {
                DivItem divItem = (DivItem) item;
                // The line is toggled only in the pregnant state. Otherwise the view keeps
                // whatever visibility it had from its previous bind.
                if (isPregnant()) {
                    if (holder instanceof TopLineHolder) {
                        TopLineHolder topLineHolder = (TopLineHolder) holder;
                        if (topLineHolder.topLine != null) {
                            topLineHolder.topLine.setVisibility(divItem.needLine ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            } else if (item.itemType == 2) {
                // These casts have no instanceof guard, so a type 2 row must always get a
                // CareHolder or the bind throws ClassCastException. The same applies to type 8 and
                // the later typed branches.
                PgntCareItem careItem = (PgntCareItem) item;
                CareHolder careHolder = (CareHolder) holder;
                careHolder.logTrackInfo = careItem.logTrackInfo;
                // Bottom padding is applied only when the card has no care reminder.
                careHolder.setBottomPadding(!careItem.hasCareRemind);
                if (careHolder.remindDesView != null) {
                    careHolder.remindDesView.setText(careItem.careTip);
                    final String url = careItem.url;
                    careHolder.remindDesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click uses the url captured at bind time and an empty event
                            // name.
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
                    // A dataId of 0 means there is nothing to record. The view is made INVISIBLE,
                    // so it keeps its layout space, and its listener is cleared so a recycled row
                    // cannot fire an old click.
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
                    // A non-empty category is shown with a leading "#". An empty one sets "", so a
                    // recycled row does not keep an old topic.
                    if (!TextUtils.isEmpty(cartItem.articleCategory)) {
                        articleHolder.setTopic("#" + cartItem.articleCategory);
                    } else {
                        articleHolder.setTopic("");
                    }
                    articleHolder.setTitle(cartItem.title);
                    FileItem fileItem = null;
                    // Only the first file is shown. Its index and display size are written onto
                    // the shared FileItem before loading, so the item itself keeps these values.
                    if (cartItem.fileItemList != null && !cartItem.fileItemList.isEmpty()) {
                        fileItem = cartItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = 0;
                        fileItem.displayWidth = mThumWidth;
                        fileItem.displayHeight = mThumHeight;
                    }
                    // A null fileItem is still passed, which lets the loader handle a row without
                    // a picture.
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, articleHolder.imageView);
                    // For the first row the divider is made INVISIBLE, not GONE, so the row height
                    // matches the others.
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
                            // The close is logged before the ad is blacklisted and removed. The
                            // list then refreshes fully rather than removing a single row.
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
                // Any exception while binding the audio view is printed and swallowed, so the rest
                // of the bind is unaffected.
                try {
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
                    // lastInScreen is set to true once, on the first bind that is not part of a
                    // cache update. Later binds leave it as it is.
                    if (!adBanner.isInCacheUpdate && !adBanner.lastInScreen) {
                        adBanner.lastInScreen = true;
                    }
                    ((CloseableBannerView) holder.itemView).setBanner(adBanner);
                    if (adBanner.fileItemList != null && !adBanner.fileItemList.isEmpty()) {
                        FileItem fileItem = adBanner.fileItemList.get(0);
                        BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, ((CloseableBannerView) holder.itemView).getPicImg());
                    } else {
                        // Loading a null file even when the banner has no pictures clears the
                        // image a recycled view may still show.
                        BTImageLoader.loadImage(ParentMainBaseFragment.this, (FileItem) null, ((CloseableBannerView) holder.itemView).getPicImg());
                    }
                    ((CloseableBannerView) holder.itemView).setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addAdLog("Close_Ad", adBanner.logTrackInfo, makeExtInfo(null));
                            BTEngine.singleton().getConfig().addAdToBlackList(adBanner.adBaseItem);
                            // Closing the banner also removes the item just before it when that
                            // item has type 4 or 40, so no orphaned separator is left behind. That
                            // item is removed first, then the banner itself is removed by
                            // identity. The index used is the bind-time position.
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
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntHeadAdBannerView) {
                    final PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem) item;
                    ((PgntHeadAdBannerView) holder.itemView).setFragment(ParentMainBaseFragment.this);
                    ((PgntHeadAdBannerView) holder.itemView).setBanners(headBannersItem);
                    // The holder carries the log info of the first banner only. The card's own log
                    // info is kept separately for the Cancel log.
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
                            // View logs and monitor calls (code 1) are sent only while
                            // isCurrentPgnt() holds. Clicks elsewhere use code 2.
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
                            // A single close action generates one task id and shares it across
                            // every banner in the list. Each banner is logged, blocked and, when
                            // it has a pid, broadcast as closed under that id. A banner whose ad
                            // item or pid is null is still logged and blocked but is not
                            // broadcast.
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
                            // The follower at position + 1 is removed only when it has type 40 or
                            // 4. The bounds check keeps position + 1 inside the list. Because
                            // position must also be above 0, a banner card at index 0 never takes
                            // its follower with it. The position is the one captured when this row
                            // was bound.
                            if (position > 0 && position < getItemCount() - 1) {
                                BaseItem item2 = (BaseItem) mItems.get(position + 1);
                                if (item2 != null && (item2.itemType == 40 || item2.itemType == 4)) {
                                    mItems.remove(item2);
                                }
                            }
                            mItems.remove(headBannersItem);
                            // After the head banners are closed, the next nav header bind passes
                            // autoRefresh = true to the nav view.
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
                    // The card marker is the item type itself, so 11, 12, 13, 14, 15 and 16 can be
                    // told apart later.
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
                    // The title area gets its own click handler only for type 12 with a non-empty
                    // url. The url is checked again at click time. A url that BTUrl cannot parse
                    // is opened in Help as a "webview_url" extra.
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
                        // At most three thumbnails are used. Each non-null file gets its slot
                        // index and that slot is cleared first.
                        for (int i = 0; i < cartItem.fileItemList.size() && i < 3; i++) {
                            FileItem fileItem = cartItem.fileItemList.get(i);
                            if (fileItem != null) {
                                fileItem.index = i;
                                ((PgntTopicAdMultiPicView) holder.itemView).setThumb(null, i);
                            }
                        }
                    }
                    // Unlike types 15 and 16, a null file list is still passed to loadImages here.
                    List<FileItem> list = cartItem.fileItemList;
                    List<FileItem> realSubList = null;
                    if (list != null) {
                        // Only the first three files are loaded. With 5 files, subList(0, 3)
                        // passes files 0 to 2. subList is a view backed by the original list.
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
                    // Shopping thumbnails use the buy sizes, not the article thumbnail sizes.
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
                        // Server-given avatar sizes are kept. The dimension resource is used only
                        // when either size is 0, and it is applied to both sides, giving a square.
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
                    // loadImages is skipped when the post has no file list.
                    if (realSubList != null) {
                        BTImageLoader.loadImages(ParentMainBaseFragment.this, realSubList, (PgntTopicView) holder.itemView);
                    }
                }
            } else if (item.itemType == 20) {
                if (holder instanceof CardIndexHolder && holder.itemView != null && holder.itemView instanceof PgntFmItemView) {
                    // fmItemView always refers to the last bound FM card view.
                    fmItemView = (PgntFmItemView) holder.itemView;
                    CardIndexHolder cardHolder = (CardIndexHolder) holder;
                    cardHolder.position = 20;
                    final PgntFmItem pgntFmItem = (PgntFmItem) item;
                    holder.logTrackInfo = pgntFmItem.logTrackInfo;
                    ((PgntFmItemView) holder.itemView).setFMAudio(pgntFmItem);
                    ((PgntFmItemView) holder.itemView).setFMControlClickListener(new PgntFmItemView.OnFMControlClickListener() {
                        @Override
                        public void onPlayClick(PgntFmItem pgntFmItem) {
                            // The data prompt applies only on a mobile network when this FM is not
                            // already reported as playing. Then, if 4G audio is allowed, playback
                            // starts directly; otherwise it goes through the flow prompt. Every
                            // other case plays directly.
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
                            // Next logs two events: Next_Audio with "1" and Play_Audio with the
                            // current playback position. If the current item is from the FM
                            // source, playback advances only when its set id matches this card's
                            // FM id. If another source is playing, this card's FM is started
                            // instead. If nothing is current, the FM is started and then advanced
                            // immediately.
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
                            // Previous mirrors Next but logs "0". When nothing is current it does
                            // nothing; it never starts the FM.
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
                // The update bar is bound with firstPosition as currently stored.
                headerHolder.bindUpdateBar(mUpdateBar, firstPosition);
                headerHolder.setInfo(basicItem);
                int tabCount = BTEngine.singleton().getParentAstMgr().getTabCount();
                // updateSearchView receives true only when the tab count is below 2.
                headerHolder.updateSearchView(tabCount < 2);
                if (basicItem.fileItemList != null) {
                    // Header images have no cap. Every non-null file gets its index and its slot
                    // is cleared before the batch load.
                    for (int i = 0; i < basicItem.fileItemList.size(); i++) {
                        FileItem fileItem = basicItem.fileItemList.get(i);
                        if (fileItem != null) {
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
                // Display sizes are set only for a non-null first file. A null fileItem is still
                // passed so the loader can clear the image.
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
                    if (fileItem != null) {
                        // Both sides use the height dimension, so the thumbnail is square.
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_task_sub_item_height);
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_task_sub_item_height);
                    } else {
                        // A null first file clears the image before the null load.
                        taskSubProHolder.setImg(null);
                    }
                    BTImageLoader.loadImage(ParentMainBaseFragment.this, fileItem, taskSubProHolder);
                } else {
                    // With no files at all, an explicit null load clears any previous image on a
                    // recycled holder.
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
                // A new click helper is created on every bind with the "ParentingV3" tag and this
                // page's name.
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
                // The avatar load passes true as its last argument, unlike the answer photo load.
                BTImageLoader.loadImage(ParentMainBaseFragment.this, ava, ideaItemHolder.getAvatar(), true);
            } else if (itemType == 33) {
                ParentingDisscussHolder parentingDisscussHolder = (ParentingDisscussHolder) holder;
                parentingDisscussHolder.setDisscussListener(ParentMainBaseFragment.this);
                ParentingAssociationCardItem associationCardItem = (ParentingAssociationCardItem) item;
                parentingDisscussHolder.setKey(associationCardItem.key);
                parentingDisscussHolder.setInfo(associationCardItem);
                if (associationCardItem.avatarItem != null) {
                    associationCardItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_association_width);
                    // The logo is square, with both sides taken from the width dimension.
                    associationCardItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_association_width);
                }
                BTImageLoader.loadImage(ParentMainBaseFragment.this, associationCardItem.avatarItem, parentingDisscussHolder.getLogoTarget());
                List<ParentingAssociationCardMsgItem> msgItemList = associationCardItem.msgItemList;
                if (msgItemList != null) {
                    // Message avatars are sized before the batch load. The batch itself loads
                    // avatarList, and updateHolder then gets the message list.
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
                // The current audio id is passed so the card can show which track is playing.
                parentingFMHolder.setInfo(albumCardItem, getCurrentAudioId());
            } else if (48 == itemType) {
                final ParentingSelectedAlbumCardItem fileItem = (ParentingSelectedAlbumCardItem) item;
                final ParentingAlbumHolder albumHolder = (ParentingAlbumHolder) holder;
                albumHolder.setListener(new OnAlbumMusicPlayListener() {
                    @Override
                    public void onAlbumPlay() {
                        // A null album item makes the play callback a no-op.
                        if (fileItem == null) {
                            return;
                        }
                        // On a mobile network, album playback needs the 4G permission or else goes
                        // through the flow prompt. On other networks it plays directly. Both flags
                        // passed are false in every path.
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
                // The more row always shows its loading state when bound.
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
                // The event line is hidden in the pregnant state and shown otherwise.
                if (isPregnant()) {
                    parentingEventHolder.showLine(false);
                } else {
                    parentingEventHolder.showLine(true);
                }
                parentingEventHolder.setInfo(parentingEventItem);
                // All three image slots are cleared up front, so slots beyond the item's file
                // count stay empty on a recycled holder.
                parentingEventHolder.setImgWithIndex(null, 0);
                parentingEventHolder.setImgWithIndex(null, 1);
                parentingEventHolder.setImgWithIndex(null, 2);
                if (parentingEventItem.fileItemList != null) {
                    // Only the first three files are sized and indexed. getAllFileList() supplies
                    // the batch that is loaded.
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
                    // A missing avatar clears the avatar view so a recycled holder does not show
                    // the previous one.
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
                // The same freeListenListener instance is shared by every course holder.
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
                // Avatar loads for courses pass 0 and false in both course branches.
                BTImageLoader.loadImage(ParentMainBaseFragment.this, avatarItem, courseHolder.getIvAvatar(), 0, false);
            } else if (44 == itemType) {
                final ParentingCourseListItem parentingCourseListItem = (ParentingCourseListItem) item;
                ParentingCourseChapterHolder chapterHolder = (ParentingCourseChapterHolder) holder;
                chapterHolder.setListener(new OnCourseMusicPlayListener() {
                    @Override
                    public void onCoursePlay(String uri, String log) {
                        // Chapter playback goes through onJump with "Click_Audio" as the event
                        // name.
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
                // The avatar is cleared before loading so a recycled holder shows nothing until
                // the new image arrives.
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
                // Goods follow the same pattern: set the size if present, clear, then load.
                parentingGoodsHolder.setAvatar(null);
                BTImageLoader.loadImage(ParentMainBaseFragment.this, parentingGoodsItem.avatarItem, parentingGoodsHolder);
            } else if (47 == itemType) {
                InviteItem inviteItem = (InviteItem) item;
                Common.RecyclerTitleHolder tilteHolder = (Common.RecyclerTitleHolder) holder;
                tilteHolder.setInfo(inviteItem.title);
            }
        }


    }
}
