/*
 * Recycler adapter for a question detail screen with four row kinds: a question header, answer
 * rows, an empty placeholder and a load-more row. onCreateViewHolder saves the parent's context,
 * which binding, image loading, ad monitoring and the gallery launch then reuse. The header holder
 * writes its measured height into headerHeight, and together with listViewHeight from
 * setListViewHeight this sets the empty row's height when that row is created. Answer rows route
 * avatar, comment and row taps to abstract methods a subclass implements, and each time an answer
 * row is attached the adapter logs a view event and, once a context is known, ad monitor entries.
 */
package com.dw.btime.goodidea.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.Config;
import com.dw.btime.goodidea.IdeaAnswerMultiImgView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Items and view types come from the base adapter's getItem and getItemViewType; subclasses only
 * supply the three click handlers.
 */
public abstract class QuestionDetailAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ANSWER = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_MORE = 4;
    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created, which
     * is why the attach path and openLargeView check it.
     */
    private Context context;
    /**
     * Last height reported by the header view's onSizeChanged; it stays 0 until the header has
     * been laid out.
     */
    private int headerHeight = 0;
    /**
     * While this is 0, headerHeight can never be smaller, so the empty row always gets its default
     * height.
     */
    private int listViewHeight = 0;

    QuestionDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Affects only empty rows created afterwards, because their height is fixed once in
     * onCreateViewHolder and not changed on rebind.
     */
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    @Override
    public String getCacheDir() {
        return Config.getIdeaCachePath();
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only answer rows are tracked; header, empty and more rows return here.
        if(holder == null || !(holder instanceof AnswerHolder)){
            return;
        }
        // Uses the track info copied onto the holder during binding, so the item does not need to
        // be looked up again.
        trackEvent("View", holder.logTrackInfo, null);
        if(context != null) {
            // Skipped while no holder has been created yet, since there is then no context.
            AdMonitor.addMonitorLog(context, ((AnswerHolder) holder).trackApiList, 1);
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved here so binding, ad monitoring and the gallery launch have a context to work with.
        context = parent.getContext();
        if (viewType == TYPE_QUESTION) {
            QuestionHeaderView headerView
                    = new QuestionHeaderView(parent.getContext());
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(headerView);
        } else if (viewType == TYPE_ANSWER) {
            QuestionAnswerItemView answerView
                    = new QuestionAnswerItemView(parent.getContext());
            answerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AnswerHolder(answerView);
        } else if (viewType == TYPE_EMPTY) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .idea_question_detail_empty, parent, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 130 dp converted to pixels for the current screen density.
            int defaultHeight = ScreenUtils.dp2px(parent.getContext(),130);
            // fill the space left below the header, but never less than the default height
            if(headerHeight < listViewHeight){
                // Example: a list of 1600 px and a header of 1200 px leave 400 px; at 3x density
                // the default is 390 px, so 400 stays, while a 1300 px header would leave 300 and
                // be raised to 390.
                params.height = listViewHeight - headerHeight;
                if (params.height < defaultHeight){
                    params.height = defaultHeight;
                }
            } else {
                // The header fills the list or is taller, or neither height is known yet, so no
                // space is left and the default applies.
                params.height = defaultHeight;
            }
            emptyView.setLayoutParams(params);
            return new EmptyHolder(emptyView);
        } else if (viewType == TYPE_MORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .list_load_more, parent, false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(v);
        }
        // An unknown view type gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int pos) {
        super.onBindViewHolder(holder, pos);
        int type = getItemViewType(pos);
        // The item must match the view type; if the holder or item class does not match, nothing
        // is bound.
        final Object object = getItem(pos);
        if (type == TYPE_QUESTION) {
            if (holder instanceof HeaderHolder && object instanceof QuestionHeaderItem) {
                ((HeaderHolder) holder).headerView.setQuestionDetail((QuestionHeaderItem) object);
            }
        } else if (type == TYPE_ANSWER) {
            if (holder instanceof AnswerHolder && object instanceof QuestionAnswerItem) {
                final QuestionAnswerItem answerItem = (QuestionAnswerItem) object;
                ((AnswerHolder) holder).answerView
                        .setMultImagesListener(new IdeaAnswerMultiImgView.MultImgListener() {
                    @Override
                    public void clickImgToGallery(int position, int index) {
                        if (answerItem != null) {
                            openLargeView(index, answerItem.fileItemList);
                        }
                    }
                });
                ((AnswerHolder) holder).answerView.setAnswer(answerItem);
                ((AnswerHolder) holder).logTrackInfo = answerItem.logTrackInfo;
                ((AnswerHolder) holder).trackApiList = answerItem.trackApiList;
                ((AnswerHolder) holder).answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens rather than at bind time, so
                        // it is still correct after rows are inserted or removed.
                        QuestionDetailAdapter.this.onAnswerClick(holder.getAdapterPosition());
                    }
                });
                ((AnswerHolder) holder).answerView.setListener(
                        new QuestionAnswerItemView.OnClickListener() {
                    @Override
                    public void onAvatarClick(long uid) {
                        QuestionDetailAdapter.this.onHeadPicClick(uid);
                    }

                    @Override
                    public void onCommentClick(long belongUid, long answerId, long questionId,
                                               int position) {
                        QuestionDetailAdapter.this.onCommentClick(belongUid, answerId, questionId,
                                position);
                    }
                });
                ((AnswerHolder) holder).answerView.setOnAnswerOperationBarClick(
                        new QuestionAnswerItemView.OnAnswerOperationBarClickHelper(context));
                FileItem avatarFileItem = answerItem.avatarItem;
                if(avatarFileItem != null){
                    avatarFileItem.isSquare = true;
                }
                ((AnswerHolder) holder).answerView.setAvatar(null);
                // The avatar is cleared first so a recycled row does not keep the previous
                // answer's picture while loading; the result comes back through the holder's
                // avatarTarget.
                BTImageLoader.loadImage(context, avatarFileItem, ((AnswerHolder)holder).getAvatarTarget());

                List<FileItem> fileItemList = new ArrayList<>();
                if (answerItem != null){
                    fileItemList = answerItem.fileItemList;
                }
                if(fileItemList != null){
                    // Each image records its place in the list and its thumb slot is cleared, so
                    // thumbs from a recycled row are not left showing.
                    for(int i=0; i<fileItemList.size(); i++){
                        FileItem fileItem = fileItemList.get(i);
                        if(fileItem != null){
                            fileItem.index = i;
                            ((AnswerHolder)holder).setImgWithIndex(null, i);
                        }
                    }
                }
                BTImageLoader.loadImages(context, fileItemList, ((AnswerHolder)holder).getAnswerView());
            }
        } else if (type == TYPE_EMPTY) {
            if (holder instanceof EmptyHolder) {
            }
        }
    }

    /**
     * Opens the full-screen gallery at the tapped image: the file items are turned into several
     * parallel lists and packed into the intent with the start index. A null or empty list, or a
     * missing context, opens nothing.
     */
    private void openLargeView(int index, List<FileItem> fileItemList) {
        if(fileItemList != null && !fileItemList.isEmpty()){
            if(context != null){
                Intent intent = new Intent(context, BaseLargeViewActivity.class);
                Utils.putIntentExtra(intent, CommunityUtils.getFiles(fileItemList), index,
                        CommunityUtils.getGsonList(fileItemList),  CommunityUtils.getRadioFiles(fileItemList),
                        CommunityUtils.getWidths(fileItemList), CommunityUtils.getHeights(fileItemList),
                        CommunityUtils.getFitType(fileItemList));

                context.startActivity(intent);
            }
        }
    }

    /**
     * Called with the ids passed up by the answer view and the row position when an answer's
     * comment control is tapped.
     */
    abstract protected void onCommentClick(long belongUid, long answerId, long questionId, int
            position);

    /**
     * Called with the uid from a tap on an answer's avatar.
     */
    public abstract void onHeadPicClick(long uid);

    /**
     * Called with the adapter position of a tapped answer row.
     */
    public abstract void onAnswerClick(int position);

    /**
     * Every event uses the same page name, so only action, track info and args tell them apart.
     */
    private void trackEvent(String action, String logTrackInfo, HashMap<String, String> args){
        AliAnalytics.logParentingV3("Idea_Question_Detail", action, logTrackInfo, args);
    }

    /**
     * Feeds the header's size changes into headerHeight; only empty rows created after the change
     * use the new height, and an existing empty row keeps its size.
     */
    class HeaderHolder extends BaseRecyclerHolder {
        QuestionHeaderView headerView;

        HeaderHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionHeaderView) {
                headerView = (QuestionHeaderView) itemView;
                headerView.setSizeChangeListener(new QuestionHeaderView.SizeChangeListener() {
                    @Override
                    public void onSizeChange(int height) {
                        headerHeight = height;
                    }
                });
            }
        }
    }

    /**
     * Holds an answer view and the ad tracking list copied in at bind time; setImgWithIndex sends
     * each bitmap to the thumb slot with that index.
     */
    class AnswerHolder extends BaseRecyclerImgHolder {
        QuestionAnswerItemView answerView;
        public List<AdTrackApi> trackApiList;

        AnswerHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionAnswerItemView) {
                answerView = (QuestionAnswerItemView) itemView;
            }
        }

        /**
         * One target per holder, created with it, so every avatar load for this row updates the
         * same view; an error clears the avatar and placeholders are ignored.
         */
        private ITarget<Bitmap> avatarTarget  = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap bitmap, int width) {
                setAvatarBitmap(bitmap, width);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int width) {

            }

            @Override
            public void loadError(Drawable error, int width) {
                if(answerView != null) {
                    answerView.setAvatar(null);
                }
            }

            public void setAvatarBitmap(Bitmap bitmap, int resize) {
                if (answerView != null) {
                    answerView.setAvatar(bitmap);
                }
            }
        };

        public ITarget<Bitmap> getAvatarTarget(){
            return avatarTarget;
        }


        @Override
        public void setImgWithIndex(Bitmap bmp, int index) {
            if (answerView != null) {
                answerView.setThumb(bmp, index);
            }
        }

        public QuestionAnswerItemView getAnswerView() {
            return answerView;
        }


        @Override
        public boolean isMultImgs() {
            return true;
        }

    }

    /**
     * Only wraps the inflated empty layout, whose height is fixed when the holder is created.
     */
    class EmptyHolder extends BaseRecyclerHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
