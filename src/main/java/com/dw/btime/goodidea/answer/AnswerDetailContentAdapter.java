/*
 * Feeds the answer detail list through one adapter covering nine row kinds: the answer body, hot
 * and all comments, their section titles, an empty-comments placeholder, a load-more row, a
 * divider and an answer-deleted notice. onCreateViewHolder inflates a layout for each type code.
 * onBindViewHolder fills the typed holders and prepares avatar and photo FileItems with display
 * flags and sizes before passing them to BTImageLoader. Subclasses handle photo, avatar and
 * article clicks through the three abstract methods, which the content holder's listener forwards
 * to. Comment operations go to the listener passed to setListener. Empty, divider and deleted rows
 * use a plain BaseRecyclerHolder and get no binding beyond the base class.
 */
package com.dw.btime.goodidea.answer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.goodidea.comment.CommentItem;
import com.dw.btime.goodidea.comment.IdeaCommentItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.List;

public abstract class AnswerDetailContentAdapter extends BaseRecyclerAdapter {

    //回答item
    public static final int TYPE_CONTENT = 1;
    //精选评论
    public static final int TYPE_COMMENT_HOT = 2;
    //全部评论
    public static final int TYPE_COMMENT_ALL = 3;
    //精选评论title
    public static final int TYPE_COMMENT_TITLE_HOT = 4;
    //全部评论title
    public static final int TYPE_COMMENT_TITLE_ALL = 5;
    //评论空态，
    public static final int TYPE_EMPTY = 6;
    //更多
    public static final int TYPE_MORE = 7;
    //分隔
    public static final int TYPE_DIV = 8;
    //回答已删除
    public static final int TYPE_ANSWER_DELETED = 9;

    private Context context;
    private int screenWidth;
    private IdeaCommentItemView.OnCommentOperListener commentOperListener;

    public void setListener(IdeaCommentItemView.OnCommentOperListener listener){
        this.commentOperListener = listener;
    }

    /**
     * The screen width is read once here and reused for every answer photo's display width, so
     * later width changes do not reach this adapter.
     */
    public AnswerDetailContentAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(this.context);
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        View view;
        if (TYPE_CONTENT == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_content_item, parent, false);
            holder = new AnswerDetailContentHolder(view);
        }else if(TYPE_COMMENT_HOT == viewType || TYPE_COMMENT_ALL == viewType){
            view = LayoutInflater.from(this.context).inflate(R.layout.idea_comment_view, parent, false);
            holder = new CommentHolder(view);
        }else if(TYPE_COMMENT_TITLE_HOT == viewType || TYPE_COMMENT_TITLE_ALL == viewType){
            view = LayoutInflater.from(this.context).inflate(R.layout.idea_answer_detail_comment_title, parent, false);
            holder = new CommentTitleHolder(view);
        }else if(TYPE_EMPTY == viewType){
            view = LayoutInflater.from(this.context).inflate(R.layout.idea_answer_detail_comment_empty, parent, false);
            holder = new BaseRecyclerHolder(view);
        }else if(TYPE_MORE == viewType){
            view = LayoutInflater.from(this.context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        } else if (TYPE_DIV == viewType) {
            view = LayoutInflater.from(this.context).inflate(R.layout.idea_div,parent,false);
            holder = new BaseRecyclerHolder(view);
        } else if (TYPE_ANSWER_DELETED == viewType) {
            view = LayoutInflater.from(this.context).inflate(R.layout.idea_answer_detail_has_been_deleted,parent,false);
            holder = new BaseRecyclerHolder(view);
        }
        // Any type code outside 1 to 9 returns a null holder.
        return holder;
    }


    /**
     * Receives the file item list the content holder passes on a photo tap.
     */
    public abstract void onPhotoClick(List<FileItem> fileItemList);

    public abstract void onAvatarClick(long userId);

    public abstract void onArticleClick(String url);

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        Object baseItem = getItem(position);

        if (type == TYPE_CONTENT) {
            final AnswerDetailContentHolder answerContentHolder = (AnswerDetailContentHolder) holder;
            final AnswerDetailContentItem item = (AnswerDetailContentItem) baseItem;
            answerContentHolder.setInfo(item);
            // A new listener object is set on each bind; it only forwards the three callbacks to
            // this adapter's abstract methods.
            answerContentHolder.setListener(new AnswerDetailContentHolder.OnClickListener() {
                @Override
                public void onPhotoClick(List<FileItem> fileItemList) {
                    AnswerDetailContentAdapter.this.onPhotoClick(fileItemList);
                }

                @Override
                public void onAvatarClick(long userId) {
                    AnswerDetailContentAdapter.this.onAvatarClick(userId);
                }

                @Override
                public void onArticleClick(String url) {
                    AnswerDetailContentAdapter.this.onArticleClick(url);
                }
            });
            //头像
            FileItem avatarItem = item.avatarItem;
            // Marks the avatar item as an avatar and as square, and sets both display sizes to the
            // idea_detail_answer_avatar_width_height dimension in pixels, before it is handed to
            // the loader.
            if(avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
                avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
            }
            answerContentHolder.setAvatar(null);
            BTImageLoader.loadImage(context, avatarItem, answerContentHolder.getAvatarIv());
            //获取回答图
            FileItem answerPhotoItem = item.answerPhoto;
            //回答正文图，计算展现高宽
            if(answerPhotoItem != null){
                // The photo width is the screen width minus 14dp of margin on each side. On a
                // 1080px screen where 14dp is 42px, the width is 996.
                int width = screenWidth - ScreenUtils.dp2px(context, 14) * 2;
                answerPhotoItem.displayWidth = width;
                // ratio stays 0 when gsonData is empty, cannot be parsed, or lacks a positive
                // width and height. Any Exception from parsing is printed and falls through to the
                // default.
                float ratio = 0;
                try {
                    if (!TextUtils.isEmpty(answerPhotoItem.gsonData)) {
                        FileData data = GsonUtil.createGson().fromJson(answerPhotoItem.gsonData, FileData.class);
                        if (data != null) {
                            float dataWidth = data.getWidth() == null ? 0 : data.getWidth();
                            float dataHeight = data.getHeight() == null ? 0 : data.getHeight();
                            if (dataHeight > 0 && dataWidth > 0) {
                                ratio = dataHeight / dataWidth;
                                // The height-to-width ratio is clamped to the range 0.375 to 0.75.
                                // A 1000x300 image gives 0.3, which is raised to 0.375, and a
                                // 600x900 image gives 1.5, which is lowered to 0.75.
                                if (ratio < 0.375F) {
                                    ratio = 0.375F;
                                } else if (ratio > 0.75F) {
                                    ratio = 0.75F;
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // With no usable ratio, the lower bound 0.375 is used, so a width of 996 gives
                // (int)(996 * 0.375) = 373. The holder's photo view is then resized to match the
                // item.
                if (ratio > 0) {
                    answerPhotoItem.displayHeight = (int) (width * ratio);
                } else {
                    answerPhotoItem.displayHeight = (int) (width * 0.375F);
                }
                FileDataUtils.adjustViewSizeWithFileItem(answerContentHolder.getPhotoImageView(), answerPhotoItem);
            }
            BTImageLoader.loadImage(context, answerPhotoItem, answerContentHolder.getPhotoIv());
        } else if (type == TYPE_COMMENT_HOT || type == TYPE_COMMENT_ALL) {
            // Hot and all comments share CommentHolder and the same binding. The avatar is flagged
            // but not sized, and only the first entry of fileItemList is loaded as the thumbnail,
            // or null when that list is null or empty.
            CommentItem commentItem = (CommentItem)baseItem;
            CommentHolder commentHolder = (CommentHolder) holder;
            commentHolder.setInfo(commentItem);
            commentHolder.setListener(this.commentOperListener);
            FileItem avatarItem = commentItem.libUserItem != null ? commentItem.libUserItem.avatarItem : null;
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }
            BTImageLoader.loadImage(this.context, avatarItem, commentHolder.getAvatar());
            FileItem thumbItem = commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty() ? commentItem.fileItemList.get(0) : null;
            BTImageLoader.loadImage(this.context, thumbItem, commentHolder.getThumb());
        } else if (type == TYPE_COMMENT_TITLE_HOT || type == TYPE_COMMENT_TITLE_ALL) {
            CommentTitleItem commentTitleItem = (CommentTitleItem)baseItem;
            CommentTitleHolder commentTitleHolder = (CommentTitleHolder) holder;
            commentTitleHolder.setInfo(commentTitleItem);
        } else if (type == TYPE_MORE) {
            // Binding the more row always puts it into its loading state.
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            moreHolder.setLoading(true);
        }
    }

    /**
     * Returns null, so no cache directory is given to the base adapter.
     */
    @Override
    public String getCacheDir() {
        return null;
    }
}
