/*
 * Binds one article to a list row whose inflated layout holds two arrangements. When the article
 * has attachments, it shows a header block with a title and picture, plus one generated sub-row
 * per attachment. Otherwise it shows a single title, description and picture. setInfo picks the
 * arrangement, builds the sub-rows and starts each sub-row's icon load. The header picture and the
 * single-mode picture are filled from outside through the ITarget objects returned by getPicIv and
 * getPicNewModelIv. Taps on the header and on sub-rows reach onClick, which passes the stored
 * article id and the tapped view's id to the registered listener.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.LitNewsActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitNewsMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ImageUrlUtil;

public class LitNewListItemView extends LinearLayout implements View.OnClickListener{
    private Activity activity;
    private Context context;
    private TextView timeText;
    private TextView titleText;
    private ImageView picView;
    /**
     * Id of the most recently bound article; it is the base for every sub-row id and the first
     * argument given to the listener.
     */
    private int articleId = 0;
    public static final int SUBID_OFFSET = 10;
    private LinearLayout subItemsLayout;
    private onSubItemClickListener subItemClickListener;
    private TextView desText;
    private LinearLayout itemLayout;

    private View newModelView;
    private TextView newModelTitleText;
    private ImageView newModelPicView;

    /**
     * Requested size of each sub-row icon; the constructor copies the width into the height, so
     * icons are requested as squares.
     */
    private int headIconWidth;
    private int headIconHeight;

    /**
     * The Activity is kept for image-loader calls, and the Context is used to create sub-rows and
     * dividers.
     */
    public LitNewListItemView(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.litnews_list_item, this, true);
        newModelView = view.findViewById(R.id.new_model);
        newModelTitleText = newModelView.findViewById(R.id.tv_article_title1);
        newModelPicView = newModelView.findViewById(R.id.iv_article_pic1);
        timeText = view.findViewById(R.id.tv_article_time);
        titleText = view.findViewById(R.id.tv_article_title);
        picView = view.findViewById(R.id.iv_article_pic);
        subItemsLayout = view.findViewById(R.id.sub_items);
        itemLayout = view.findViewById(R.id.ll_litnews_item);
        desText = view.findViewById(R.id.tv_article_des);
        headIconWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        headIconHeight = headIconWidth;
    }

    /**
     * The listener is read only when a tap happens, so it may be set before or after setInfo; with
     * null, taps are ignored.
     */
    public void setListener(onSubItemClickListener listener) {
        subItemClickListener = listener;
    }

    @SuppressLint("SimpleDateFormat")
    public void setInfo(LitNewsActivity.ArticleItem articleItem, int picWidth, int picHeight) {
        if (articleItem != null) {
            this.articleId = articleItem.aId;
            // Removes the rows and dividers of an earlier bind, so they do not pile up when this
            // view is bound again.
            subItemsLayout.removeAllViews();
            if (articleItem.attachs != null && articleItem.attachs.size() > 0) {
                newModelView.setVisibility(VISIBLE);
                subItemsLayout.setVisibility(VISIBLE);
                titleText.setVisibility(GONE);
                desText.setVisibility(GONE);
                picView.setVisibility(GONE);
                newModelView.setOnClickListener(this);
                // The header gets the article id as its view id, so a tap on it reports aId as
                // both listener arguments.
                newModelView.setId(articleItem.aId);

                for (int position = 0; position < articleItem.attachs.size(); position++) {
                    LitNewsActivity.ArticleSubItem article = articleItem.attachs.get(position);
                    // A null entry gets no row, divider or margin, but position still advances, so
                    // ids keep following list indexes and leave a gap.
                    if(article == null){
                        continue;
                    }
                    // Example: articleId 500 at position 1 gives subId(2) = 500 + 2*10 = 520; the
                    // id is written back to the item and set as the view id that onClick reports.
                    article.subid = subId(position + 1);
                    LitNewSubItemView subItemView = new LitNewSubItemView(context);
                    if (!TextUtils.isEmpty(article.title)) {
                        subItemView.setSubTitle(article.title.trim());

                    }else {
                        subItemView.setSubTitle("");
                    }
                    subItemView.setOnClickListener(this);
                    subItemView.setId(article.subid);
                    // Shows the flat fill until the loader delivers an icon.
                    subItemView.setSubIcon(null);

                    loadSubItemPic(article, subItemView);
                    subItemsLayout.addView(subItemView);

                    // Dividers go only between rows: three attachments give row, divider, row,
                    // divider, row.
                    if (position != articleItem.attachs.size()-1) {
                        addDivider();
                    }
                    // A single attachment is both last and first, so it receives both the bottom
                    // and the top margin.
                    if (position == articleItem.attachs.size()-1) {
                        setLastSubItemMargin(subItemView);
                    }
                    if (position == 0) {
                        setFisrtSubItemMargin(subItemView);
                    }
                }

                if(!TextUtils.isEmpty(articleItem.title)){
                    newModelTitleText.setText(articleItem.title.trim());
                    BTViewUtils.setViewVisible(newModelTitleText);
                }else {
                    newModelTitleText.setText("");
                    BTViewUtils.setViewGone(newModelTitleText);
                }

                // The cast requires the layout to place the header picture inside a FrameLayout,
                // while the single-mode picture below is cast to LinearLayout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newModelPicView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(picWidth, picHeight);
                } else {
                    params.width = picWidth;
                    params.height = picHeight;
                }
                newModelPicView.setLayoutParams(params);
            }else {
                titleText.setVisibility(VISIBLE);
                // The title is made visible first and then hidden again when its text is empty.
                if (!TextUtils.isEmpty(articleItem.title)) {
                    titleText.setText(articleItem.title.trim());
                }else {
                    titleText.setVisibility(GONE);
                    titleText.setText("");
                }
                picView.setVisibility(VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(picWidth, picHeight);
                } else {
                    params.width = picWidth;
                    params.height = picHeight;
                }
                picView.setLayoutParams(params);

                desText.setVisibility(VISIBLE);
                // These are the title's params, not the description's: the title's bottom margin
                // is 0 when a description follows and 19.3dp when it does not, and they are
                // reapplied below.
                LinearLayout.LayoutParams desParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
                if (!TextUtils.isEmpty(articleItem.des)) {
                    desText.setText(articleItem.des);
                    if(desParams != null){
                        desParams.bottomMargin = 0;
                    }
                }else {
                    desText.setText("");
                    desText.setVisibility(GONE);
                    if (desParams != null) {
                        desParams.bottomMargin = ScreenUtils.dp2px(getContext(), 19.3f);
                    }
                }
                if (desParams != null) {
                    titleText.setLayoutParams(desParams);
                }

                newModelView.setVisibility(GONE);
                subItemsLayout.setVisibility(GONE);
            }
            String timeSpan;
            // A missing publish time is formatted as the current time; Config.isEnglish chooses
            // between the two formatters in both cases.
            if (articleItem.publishTime != null) {
                if (Config.isEnglish()) {
                    timeSpan = BTDateUtils.getEnglishTimeSpan(getContext(), articleItem.publishTime.getTime());
                } else {
                    timeSpan = BTDateUtils.getTimeSpan(getContext(), articleItem.publishTime.getTime());
                }
            }else {
                if (Config.isEnglish()) {
                    timeSpan = BTDateUtils.getEnglishTimeSpan(getContext(), System.currentTimeMillis());
                } else {
                    timeSpan = BTDateUtils.getTimeSpan(getContext(), System.currentTimeMillis());
                }
            }
            timeText.setText(timeSpan);
        }
    }

    //处理子项间距
    private void setFisrtSubItemMargin(LitNewSubItemView firstSubItemView) {
        // Sets a top margin of 11.5dp on the row's inner container. A missing container returns
        // early, and a params cast failure is caught and printed, leaving the default margin.
        View parentSubView = firstSubItemView.findViewById(R.id.rl_litnews_sub_item);
        if (parentSubView == null) {
            return;
        }
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentSubView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 11.5f);
                parentSubView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理子项间距
    private void setLastSubItemMargin(LitNewSubItemView lastSubItemView) {
        // Mirrors the first-row handling, but sets an 11.5dp bottom margin on the last row.
        View parentSubView = lastSubItemView.findViewById(R.id.rl_litnews_sub_item);
        if (parentSubView == null) {
            return;
        }
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentSubView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = ScreenUtils.dp2px(getContext(), 11.5f);
                parentSubView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据参数设置不同的顶部内边距
    public void setPadding(boolean isFistMulti) {
        // Uses the same dimen-based left and right padding in both cases and bottom 0; only the
        // top differs, 18dp when the flag is true and 16dp otherwise. It does nothing if
        // itemLayout is missing.
        if (itemLayout != null) {
            if (isFistMulti) {
                itemLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.litnews_list_item_padding), ScreenUtils.dp2px(getContext(), 18),
                        getResources().getDimensionPixelOffset(R.dimen.litnews_list_item_padding), 0);
            } else {
                itemLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.litnews_list_item_padding), ScreenUtils.dp2px(getContext(), 16),
                        getResources().getDimensionPixelOffset(R.dimen.litnews_list_item_padding), 0);
            }
        }
    }

    //添加多图子项分割线
    private void addDivider() {
        if (subItemsLayout != null) {
            // Each divider is a 1px-tall, full-width ImageView filled with the divider color,
            // inset on the left by a dimen and on the right by 79dp.
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            int rightMargin = ScreenUtils.dp2px(getContext(), 79);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.litnews_list_item_margin), 0, rightMargin, 0);
            imageView.setBackgroundColor(getResources().getColor(R.color.lits_news_list_divider));
            subItemsLayout.addView(imageView, layoutParams);
        }
    }

    public void setPic(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Corners are rounded using a 3dp radius. If that runs out of memory, the error is
                // printed and the unrounded original is shown instead.
                bitmap = BTBitmapUtils.fillet(bitmap, ScreenUtils.dp2px(getContext(), 3), 3);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            picView.setImageBitmap(bitmap);
        } else {
            // A null bitmap shows an opaque flat fill, so a recycled row never keeps an old image.
            picView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
        }
    }

    public ITarget<Bitmap> getPicIv() {
        return picTarget;
    }

    /**
     * Routes a loaded bitmap to setPic. Placeholder and error ignore the drawable they are given
     * and clear to the flat fill, and position is unused.
     */
    ITarget<Bitmap> picTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int position) {
            setPic(result);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int position) {
            setPic(null);
        }
        @Override
        public void loadError(Drawable error, int position) {
            setPic(null);
        }
    };

    public void setNewModelPic(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Same rounding and out-of-memory fallback as setPic, applied to the header
                // picture.
                bitmap = BTBitmapUtils.fillet(bitmap, ScreenUtils.dp2px(getContext(), 3), 3);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            newModelPicView.setImageBitmap(bitmap);
        } else {
            newModelPicView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
        }
    }

    public ITarget<Bitmap> getPicNewModelIv() {
        return newModelPicTarget;
    }

    /**
     * Same routing as picTarget, but for the header picture shown in attachment mode.
     */
    ITarget<Bitmap> newModelPicTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int position) {
            setNewModelPic(result);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int position) {
            setNewModelPic(null);
        }
        @Override
        public void loadError(Drawable error, int position) {
            setNewModelPic(null);
        }
    };

    private int subId(int order) {
        // order starts at 1, so the first sub-row id is articleId + 10, never articleId itself,
        // which the header uses.
        return articleId + order * 10;
    }

    @Override
    public void onClick(View v) {
        // The view id is the header's aId or a sub-row's subid. Only the attachment arrangement
        // registers this listener, so single-mode rows never reach here.
        if (subItemClickListener != null) {
            subItemClickListener.onSubClick(articleId, v.getId());
        }
    }

    public interface onSubItemClickListener {
        /**
         * Receives the bound article id and the tapped view's id.
         */
        void onSubClick(int listItemId, int subItemId);
    }

    /**
     * A sub-row that is its own image target, so it can be passed straight to the loader.
     * Placeholder and error both go through loadResult with null, which shows the flat fill.
     */
    public static class LitNewSubItemView extends LinearLayout implements ITarget<Bitmap> {

        private TextView titleView;
        private ImageView iconView;

        public LitNewSubItemView(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.litnews_sub_item, this, true);
            titleView = view.findViewById(R.id.litnews_sub_title);
            iconView = view.findViewById(R.id.iv_sub_icon);
        }

        public void setSubTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }

        public void setSubIcon(Bitmap bitmap) {
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            } else {
                iconView.setImageDrawable(new ColorDrawable(0xFFF8F8F8));
            }
        }

        @Override
        public void loadResult(Bitmap result, int position) {
            setSubIcon(result);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int position) {
            loadResult(null, position);
        }

        @Override
        public void loadError(Drawable error, int position) {
            loadResult(null, position);
        }
    }

    /**
     * Chooses the icon source in order: fileData, then the picture URL, then none. Each branch
     * sets loadState to 2 and stores a fresh request tag on the item before requesting a
     * headIconWidth-sized square.
     */
    private void loadSubItemPic(LitNewsActivity.ArticleSubItem articleSubItem, ITarget<Bitmap> picView) {
        if (articleSubItem != null) {
            if (articleSubItem.fileData != null) {
                String[] result = ImageUrlUtil.getFileUrl(articleSubItem.fileData);
                String thumbUrl = null;
                String targetUrl = null;
                // Entry 0 is used as the target URL and entry 1 as the thumbnail; a null or
                // shorter array leaves both null, and the load is still requested.
                if (result != null && result.length > 1) {
                    targetUrl = result[0];
                    thumbUrl = result[1];
                }
                articleSubItem.loadState = 2;
                articleSubItem.requestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(activity, targetUrl, thumbUrl, 2, headIconWidth, headIconHeight, picView, articleSubItem.requestTag);
            } else if (!TextUtils.isEmpty(articleSubItem.picture)) {
                String url = articleSubItem.picture;
                // The local cache file name derived from the URL is passed in place of a thumbnail
                // URL.
                String localCacheFileName = LitNewsMgr.getLocalCacheFileName(articleSubItem.picture);
                articleSubItem.loadState = 2;
                articleSubItem.requestTag = Request.generateRequestTag();
                BTImageLoader.loadImage(activity, url, localCacheFileName, 2, headIconWidth, headIconHeight, picView, articleSubItem.requestTag);
            } else {
                articleSubItem.loadState = 2;
                articleSubItem.requestTag = Request.generateRequestTag();
                // With no source, a request is still issued with an empty URL, so every sub-item
                // gets a tag.
                BTImageLoader.loadImage(activity, "", null, 2, headIconWidth, headIconHeight, picView, articleSubItem.requestTag);
            }
        }
    }
}
