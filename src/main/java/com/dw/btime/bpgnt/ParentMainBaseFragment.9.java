package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntArticleGGView;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.bpgnt.view.PgntTopicAdLRView;
import com.dw.btime.bpgnt.view.PgntTopicAdMultiPicView;
import com.dw.btime.bpgnt.view.PgntTopicAdVerticalView;
import com.dw.btime.bpgnt.view.PgntTopicView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.goodidea.IdeaItemHolder;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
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
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parenting.view.ParentingReadingHolder;
import com.dw.btime.parenting.view.ParentingRecommendHolder;
import com.dw.btime.parenting.view.ParentingShadowHolder;
import com.dw.btime.parenting.view.ParentingTaskSubProHolder;
import com.dw.btime.parenting.view.ParentingTimeHolder;
import com.dw.btime.parenting.view.ParentingTitleHolder;
import com.dw.btime.parenting.view.ParentingUnreadHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.parentv3.view.ParentV3MoreTaskHolder;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

/**
 * These only silence lint checks for this class. They have no runtime effect.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements
        PgntListNavItemView.onNavItemClickListener,
        OnParentingDisscussListener,
        OnParentingFMPlayListener,
        OnParentingTipListener,
        OnQbburlJumpListener,
        ParentingNoteHolder.OnNoteClickListener,
        ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {

    private PgntFmItemView fmItemView;
    private int firstPosition;
    private PgntHeadAdBannerView headAdBannerView;
    private int cardIndex;
    private View headerView;
    private boolean babyCreateClicked = false;

    // Every branch inflates or builds views with the fragment's context, so holders must be
    // created while the fragment is attached.
    public class ParentingAdapter extends BaseRecyclerAdapter {

        // Creates the holder for each list row type
        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder viewHolder = null;
            View view;
            if (viewType == 3) {
                viewHolder = setupHead(parent);
            } else if (viewType == 1) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_tip_item, parent, false);
                viewHolder = new CardIndexHolder(view);
            } else if (viewType == 8) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.pgnt_main_list_remind_local, parent, false);
                // Overrides the root layout params from the inflated file: full width, height
                // wrapping the content.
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
                // Views built in code have no params from a parent, so width and height are set
                // explicitly here. Types 6 and 9 leave this to the layout manager's defaults.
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
                // Overwritten every time a type 37 row is created, so the field refers only to the
                // most recently created banner. Older recycled banners are not tracked.
                headAdBannerView = new PgntHeadAdBannerView(getContext());
                headAdBannerView.setBackgroundColor(getResources().getColor(R.color.bg));
                viewHolder = new CardIndexHolder(headAdBannerView);
            } else if (viewType == 11) {
                PgntTopicAdLRView view1 = new PgntTopicAdLRView(getContext());
                // Left-right ad rows get a fixed height from resources instead of wrapping their
                // content.
                int height = getResources().getDimensionPixelOffset(R.dimen.pgnt_topic_ad_lr_height);
                view1.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height));
                viewHolder = new CardIndexHolder(view1);
            } else if (viewType == 13
                    || viewType == 12) {
                PgntTopicAdVerticalView view1 = new PgntTopicAdVerticalView(getContext());
                viewHolder = new CardIndexHolder(view1);
            } else if (viewType == 14) {
                PgntTopicAdMultiPicView view1 = new PgntTopicAdMultiPicView(getContext());
                viewHolder = new CardIndexHolder(view1);
            } else if (viewType == 23){
                View buyView = LayoutInflater.from(getContext())
                        .inflate(R.layout.parent_ast_list_buy_item, parent, false);
                viewHolder = new BaseRecyclerHolder(buyView);
            } else if (viewType == 16 || viewType == 15) {
                PgntTopicView view1 = new PgntTopicView(getContext());
                view1.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new CardIndexHolder(view1);
            } else if (viewType == 20) {
                // This local shadows the fmItemView field, so the field is not assigned here. Only
                // the holder keeps this view.
                PgntFmItemView fmItemView = new PgntFmItemView(getContext());
                fmItemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new CardIndexHolder(fmItemView);
            } else if (viewType == 25) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_head, parent, false);
                // hasTwoPage() is read once when the header holder is created. A later change does
                // not reach an existing holder.
                viewHolder = new ParentingHeadHolder(view, hasTwoPage());
                // Keeps the progress bar from the most recently created type 25 header. A second
                // header holder replaces the reference.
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
                // Type 40 picks its holder from isPregnant() only when the holder is created.
                // Holders are reused by view type, so binding code for type 40 must accept both
                // TopLineHolder and ParentingShadowHolder.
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
                // The invite row reuses the common title holder rather than a dedicated one.
                viewHolder = new Common.RecyclerTitleHolder(view);
            } else if (viewType == 24) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_bottom, parent, false);
                viewHolder = new BaseRecyclerHolder(view);
            } else if (viewType == 50) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.parentv3_more_task_item_view, parent, false);
                viewHolder = new ParentV3MoreTaskHolder(view);
            }
            // Any view type not listed above returns null, so every type the adapter reports must
            // have a branch here.
            return viewHolder;
        }
    }

    // Used for type 4, and for type 40 when pregnant. topLine is null if the layout has no
    // top_line view.
    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    // Holder for the local reminder row (type 8). It tracks the font setting last applied so text
    // is resized only when that setting flips.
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
            // Guards against a layout without the description view. In that case the text is
            // dropped silently.
            if (desView != null) {
                desView.setText(description);
            }
        }

        @Override
        public void onFontChanged() {
            boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
            // True only when the large-font setting differs from the last recorded state.
            // largeFont starts false, so the first call resizes only if large font is on. Repeated
            // calls with the same setting do not resize again.
            if (isLargeFont && !largeFont || !isLargeFont && largeFont) {
                BTViewUtils.updateTextSizeAfterFontChange(desView);
                BTViewUtils.updateTextSizeAfterFontChange(recordView);
            }
            // Recorded after the check so the next call compares against this setting and does not
            // resize twice.
            largeFont = isLargeFont;
        }
    }

    // Non-static, so each holder keeps a reference to the enclosing fragment. It is used for types
    // 1, 11, 12, 13, 14, 15, 16, 20 and 37. position is not set in the constructor and stays 0
    // until assigned.
    class CardIndexHolder extends BaseRecyclerHolder {
        public int position;

        public CardIndexHolder(View itemView) {
            super(itemView);
        }
    }

}
