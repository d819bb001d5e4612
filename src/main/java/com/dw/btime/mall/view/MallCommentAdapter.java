/*
 * Binds the rows of a mall comment list. Each comment row lets the user rate a goods entry, type a
 * review and attach up to four photos, and divider rows are plain spacers. Each row's input is
 * written back into its MallCommentItem through listeners, so a recycled holder can restore
 * rating, text and photos from the item on its next bind. The goods picture is shown in one of two
 * ways: as an image page view, built once per order id and goods id and kept in the activity's
 * cache, or as a thumbnail that BTImageLoader loads into the holder. Add-photo and thumbnail taps
 * go out to an OnAddPhotoListener with the row's goods id, and uploaded or picked files come back
 * through uploadImgDone and updateAddedFiles.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.view.CommunityFixedThumbView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallCommentListActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedMallCommentThumbView;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MallCommentAdapter extends BaseRecyclerAdapter {
    /**
     * View type of a comment row; onCreateViewHolder returns a null holder for any type other than
     * these two.
     */
    public static final int TYPE_MALL_COMMENT = 1;
    public static final int TYPE_DIV = 2;
    /**
     * Set from the parent on every onCreateViewHolder call, so it stays null until the first
     * holder is created; the divider view is built with it.
     */
    private Context context;
    private MallCommentListActivity activity;
    /**
     * Receives the add-photo and thumbnail-click requests of every holder; while it is null those
     * taps do nothing.
     */
    private OnAddPhotoListener addPhotoListener;

    /**
     * Thumbnail size in pixels from dimension resources, handed to every image page view this
     * adapter builds.
     */
    private int thumbWidth;
    private int thumbHeight;
    private float density;

    public MallCommentAdapter(MallCommentListActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
        thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_width);
        thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_height);
        // Screen density comes from the activity window's default display and is passed on to
        // MallImgPageView.init.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
    }

    @Override
    public String getCacheDir() {
        // Images for these rows are cached under the mall goods cache path.
        return Config.getMallGoodCachePath();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        context = parent.getContext();
        if (viewType == TYPE_MALL_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_comment_view, parent, false);
            holder = new CommentItemHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = new View(context);
            // The divider is a bare View at full width and 9dp high, converted to pixels by
            // ScreenUtils.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 9));
            view.setLayoutParams(lp);
            holder = new BaseRecyclerHolder(view);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // An analytics view event is logged with the holder's logTrackInfo each time a comment row
        // is attached; divider rows log nothing.
        if (holder != null) {
            if (holder instanceof CommentItemHolder) {
                AliAnalytics.logCommunityV3("Community_Tag_More", "View",
                        holder.logTrackInfo, null);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder rHolder, int position) {
        super.onBindViewHolder(rHolder, position);
        // A stale or out-of-range position binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem baseItem = items.get(position);
            if (rHolder instanceof CommentItemHolder && baseItem instanceof MallCommentItem) {
                CommentItemHolder holder = (CommentItemHolder) rHolder;
                MallCommentItem item = (MallCommentItem) baseItem;
                holder.setInfo(item);
                holder.setKey(item.key);

                // MallCommentItem sets imgPageSet when the goods carried page data. The activity
                // caches one page view per pair of order id and goods id, so a row that scrolls
                // back in reuses its built view instead of building a new one.
                if (item.imgPageSet != null) {
                    MallImgPageView pageView = activity.getPageViewFromCache(item.oid, item.goodsId);
                    if (pageView != null) {
                        holder.addPageView(pageView);
                    } else {
                        // A null result, when the set has no pages, is neither shown nor cached,
                        // so the next bind tries to build it again.
                        pageView = holder.createPageView(item.imgPageSet, thumbWidth, thumbHeight,
                                density, activity.getHandler());
                        if (pageView != null) {
                            holder.addPageView(pageView);
                            activity.addPageViewToCache(item.oid, item.goodsId, pageView);
                        }
                    }
                } else {
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        // Only the first file item is sized to the thumbnail dimensions before
                        // loading; MallCommentItem creates at most one.
                        FileItem fileItem = item.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.displayWidth = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_width);
                            fileItem.displayHeight = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_height);
                        }
                    }

                    // The grey placeholder is set first so a recycled holder does not keep the
                    // previous row's picture while the load runs. loadResult later sets the bitmap
                    // whose request tag matches.
                    holder.setImg(null);
                    BTImageLoader.loadImages(activity, item.getAllFileList(), holder);
                }
            }
        }
    }

    /**
     * A holder for one comment row. It is also the bitmap target of the thumbnail load, the touch
     * listener of the text box, the photo zone and the good_view area, and the add, click and
     * delete listener of the photo zone.
     */
    public class CommentItemHolder extends BaseRecyclerImgHolder implements View.OnTouchListener,
            ITarget<Bitmap>, AutoFixedThumbBaseView.OnThumbClickListener, AutoFixedThumbBaseView.OnThumbDelListener {
        private Context context;
        private SimpleRatingBar ratingBar;
        private EditText evaluationEdit;
        private AutoFixedMallCommentThumbView photoZone;
        private FrameLayout pageContainer;
        /**
         * The bound row's file items, which loadResult searches to match a finished request by its
         * tag.
         */
        private List<FileItem> fileItems;

        /**
         * Set true when the text box is pressed and false when the photo zone is pressed; it
         * decides whether pressing the good_view area only closes the keyboard.
         */
        private boolean editFocused = false;
        /**
         * Goods id of the bound row, sent with every add-photo and thumbnail-click request.
         */
        private long gid;
        /**
         * The row bound last. The rating and text listeners write user input into it and do
         * nothing while it is null.
         */
        private MallCommentItem item;

        /**
         * Photos attached to this row, holding the same list object as item.addFiles once either
         * side sets it, so removals and clears here also reach the item.
         */
        private List<CommunityFixedThumbView.CommunityImgItem> addFiles;
        /**
         * Photo zone size, read once in the constructor, used to ask for fitted image URLs when
         * picked paths parse as cloud files.
         */
        private int photoZoneWidth;
        private int photoZoneHeight;

        public CommentItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            itemView.setBackgroundColor(Color.WHITE);
            ratingBar = itemView.findViewById(R.id.rating_bar_new);
            ratingBar.setIndicator(false);
            // Every rating change is copied into the bound item's heartCount so it survives
            // recycling.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    if (item != null) {
                        item.heartCount = rating;
                    }
                }
            });
            evaluationEdit = itemView.findViewById(R.id.et_evaluation);
            evaluationEdit.setOnTouchListener(this);
            // textWatcher copies text changes into the bound item. The setText in setInfo also
            // fires it, which writes the same text back.
            evaluationEdit.addTextChangedListener(textWatcher);
            img = itemView.findViewById(R.id.iv_thumb);
            pageContainer = itemView.findViewById(R.id.page);

            photoZone = itemView.findViewById(R.id.photo_zone);
            photoZone.setOnTouchListener(this);
            photoZone.setOnThumbDelListener(this);
            photoZone.setMaxPhotoCount(4);
            photoZone.setListener(this);
            // The photo zone starts empty; setInfo fills it on each bind.
            photoZone.setFiles(null);
            itemView.findViewById(R.id.good_view).setOnTouchListener(this);

            // getSize returns width at index 0 and height at index 1.
            int[] size = photoZone.getSize();
            photoZoneWidth = size[0];
            photoZoneHeight = size[1];
        }

        private TextWatcher textWatcher = new TextWatcher() { // text watcher
            @Override
            public void beforeTextChanged(CharSequence s, int from, int removed,
                                          int start) {
            }

            @Override
            public void onTextChanged(CharSequence s, int from, int removed,
                                      int start) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (item != null) {
                    item.commentData = s.toString();
                }
                // Over 800 characters the text is replaced with what Utils.afterBeyondMaxText
                // returns for the cursor position and the 800 limit. The cursor then moves to the
                // end and a limit tip is shown. The setText call runs this watcher again, which
                // stores the replaced text in the item.
                if (s.length() > 800) {
                    if (evaluationEdit != null) {
                        String text = Utils.afterBeyondMaxText(evaluationEdit
                                .getSelectionStart(), 800, s.toString());
                        evaluationEdit.setText(text);
                        evaluationEdit.setSelection(text.length());
                    }
                    CommonUI.showTipInfo(context, R.string.str_comment_text_count_limit);
                }
            }
        };

        @Override
        public boolean onAddTouch() {
            return false;
        }

        public long getCurGid() {
            return gid;
        }

        /**
         * Reads the text box and trims it, while item.commentData keeps the untrimmed text.
         */
        public String getCurCommentData() {
            if (evaluationEdit != null) {
                return evaluationEdit.getText().toString().trim();
            }
            return "";
        }

        /**
         * Reads the rating bar itself, not the item, and returns 0 when there is no bar.
         */
        public float getCurHeartCount() {
            if (ratingBar != null) {
                return ratingBar.getRating();
            }
            return 0;
        }

        public List<CommunityFixedThumbView.CommunityImgItem> getAddFiles() {
            return addFiles;
        }

        /**
         * Takes a local path and its uploaded FileData and appends them as a cloud entry, then
         * redraws. The first call creates the list and links it to the bound item, so a row must
         * be bound by then.
         */
        public void uploadImgDone(String item, FileData fileData) {
            if (addFiles == null) {
                addFiles = new ArrayList<>();
                this.item.addFiles = addFiles;
            }
            CommunityFixedThumbView.CommunityImgItem xitem = new CommunityFixedThumbView.CommunityImgItem();
            xitem.path = item;
            xitem.fileData = fileData;
            xitem.isCloud = true;
            addFiles.add(xitem);
            updateFixedThumbView();
        }

        /**
         * Redraws the photo zone from addFiles, skipping null entries and empty paths. When
         * nothing is left it passes null, as the constructor does.
         */
        public void updateFixedThumbView() {
            if (photoZone == null) {
                return;
            }
            List<String> paths = null;
            if (addFiles != null) {
                for (CommunityFixedThumbView.CommunityImgItem item : addFiles) {
                    if (item == null || TextUtils.isEmpty(item.path)) {
                        continue;
                    }
                    if (paths == null) {
                        paths = new ArrayList<>();
                    }
                    paths.add(item.path);
                }
            }

            photoZone.setFiles(paths);
        }

        /**
         * Replaces the photo list with one entry per given path, in the given order. A path that
         * matches an existing entry reuses it. Otherwise the path is parsed as FileData to make a
         * cloud entry, but null FileData or null URL info drops the path. Example: given [A, J],
         * where A is the path of a local entry and J is the FileData JSON of a cloud entry, both
         * entries are kept and every entry not listed is dropped.
         */
        public void updateAddedFiles(ArrayList<String> paths) {
            if (paths != null && !paths.isEmpty()) {
                CommunityFixedThumbView.CommunityImgItem item;
                List<CommunityFixedThumbView.CommunityImgItem> newItems = new ArrayList<>();
                for (String path : paths) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    item = findThumbItem(path);
                    if (item != null) {
                        newItems.add(item);
                        continue;
                    }
                    // Stays true only when parsing throws before a cloud entry is added; the path
                    // is then kept as a local file entry.
                    boolean newItem = true;
                    try {
                        FileData fileData = FileDataUtils.createFileDataThrowEx(path);
                        if (fileData == null) {
                            continue;
                        }
                        String[] valueInfos = ImageUrlUtil.getFitinImageUrl(fileData,
                                photoZoneWidth, photoZoneHeight, true);
                        if (valueInfos == null) {
                            continue;
                        }
                        item = new CommunityFixedThumbView.CommunityImgItem();
                        item.fileData = fileData;
                        item.isCloud = true;
                        // Index 1 of getFitinImageUrl's result is used when that file exists
                        // locally, and index 4 is used otherwise.
                        if (BTFileUtils.isFileExist(valueInfos[1])) {
                            item.path = valueInfos[1];
                        } else {
                            item.path = valueInfos[4];
                        }
                        newItem = false;
                        newItems.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newItem) {
                        item = new CommunityFixedThumbView.CommunityImgItem();
                        item.isCloud = false;
                        item.path = path;
                        newItems.add(item);
                    }
                }
                addFiles = newItems;
                this.item.addFiles = newItems;
            } else {
                // Null or empty input clears the list in place, which also empties the bound
                // item's list since they are the same object.
                if (addFiles != null) {
                    addFiles.clear();
                }
            }
        }

        /**
         * Local entries match by path and cloud entries by the Gson JSON of their FileData, which
         * is the form onThumbClick sends out for them. So strings that come back from the viewer
         * map to the same entries.
         */
        private CommunityFixedThumbView.CommunityImgItem findThumbItem(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            if (addFiles == null || addFiles.isEmpty()) {
                return null;
            }

            for (CommunityFixedThumbView.CommunityImgItem item : addFiles) {
                if (item == null) {
                    continue;
                }
                if (!item.isCloud) {
                    if (path.equals(item.path)) {
                        return item;
                    }
                } else {
                    String gsonData = GsonUtil.createGson().toJson(item.fileData);
                    if (path.equals(gsonData)) {
                        return item;
                    }
                }
            }
            return null;
        }

        @Override
        public void onDel(String item) {
            if (TextUtils.isEmpty(item)) {
                return;
            }
            if (addFiles != null) {
                for (int i = 0; i < addFiles.size(); i++) {
                    CommunityFixedThumbView.CommunityImgItem cItem = addFiles.get(i);
                    if (cItem != null && !TextUtils.isEmpty(cItem.path) && cItem.path.equals(item)) {
                        addFiles.remove(i);
                        break;
                    }
                }
            }
            updateFixedThumbView();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // On release over the text box the parent may intercept touches again, which undoes
            // the block set on press.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.et_evaluation) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Pressing the text box shows the keyboard, and above six lines it stops the parent
            // from intercepting so the text can scroll. Pressing the photo zone hides the
            // keyboard. Pressing the good_view area while editing hides the keyboard and consumes
            // the touch.
            if (action == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.et_evaluation) {
                    activity.showSoftKeyBoard(evaluationEdit);
                    editFocused = true;
                    if (evaluationEdit.getLineCount() > 6) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (v.equals(photoZone)) {
                    activity.hideSoftKeyBoard(evaluationEdit);
                    editFocused = false;
                } else {
                    if (editFocused) {
                        activity.hideSoftKeyBoard(evaluationEdit);
                        return true;
                    }
                }
            }
            // Every other event is left unconsumed so the views handle it as usual.
            return false;
        }

        @Override
        public void onAdd() {
            if (addPhotoListener != null) {
                addPhotoListener.onAddPhoto(gid);
            }
        }

        @Override
        public void onThumbClick(int position) {
            // Builds two lists. gsonData holds one string per non-null photo: FileData JSON for
            // cloud entries and the path for local ones. paths holds only the cloud entries'
            // paths, so the lists can differ in length. Example: [local A, cloud B] gives gsonData
            // [A, JSON of B] and paths [path of B], and position is passed unchanged.
            if (addFiles == null || addFiles.size() <= 0) {
                return;
            }
            Gson gson = GsonUtil.createGson();
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> gsonData = new ArrayList<>();
            for (int i = 0; i < addFiles.size(); i++) {
                CommunityFixedThumbView.CommunityImgItem item = addFiles.get(i);
                if (item == null) {
                    continue;
                }
                if (item.isCloud) {
                    gsonData.add(gson.toJson(item.fileData));
                    paths.add(item.path);
                } else {
                    gsonData.add(item.path);
                }
            }

            if (addPhotoListener != null) {
                addPhotoListener.onThumbClick(gsonData, paths, position, gid);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            // A failed load goes through loadResult with null, which shows the grey placeholder
            // for a thumbnail.
            loadResult(null, requestTag);
        }

        @Override
        public void loadResult(Bitmap bmp, int requestTag) {
            // Applies the bitmap to the first file item with the same request tag: avatar items go
            // to setAvatar and others to setImg. A result whose tag is not among the current items
            // is ignored, which keeps a late load from showing in a recycled row.
            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    if (fileItem.requestTag != requestTag) {
                        continue;
                    }
                    if (fileItem.isAvatar) {
                        setAvatar(bmp);
                    } else {
                        setImg(bmp);
                    }
                    break;
                }
            }

        }

        /**
         * Every bind shows the item's rating, text and photos, and takes gid from the item's
         * goodsId.
         */
        public void setInfo(MallCommentItem item) {
            if (item != null) {
                this.item = item;
                fileItems = item.getAllFileList();
                gid = item.goodsId;
                setRating(item.heartCount);
                evaluationEdit.setText(item.commentData);
                addFiles = item.addFiles;
                updateFixedThumbView();
            }
        }

        private void setRating(float rating) {
            if (ratingBar != null) {
                ratingBar.setRating(rating);
            }
        }

        /**
         * A plain thumbnail always hides the page container and shows the thumbnail again. A
         * null bitmap shows the grey placeholder.
         */
        @Override
        public void setImg(Bitmap bmp) {
            pageContainer.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            if (bmp == null) {
                // Opaque light grey with full alpha.
                ColorDrawable colorDrawable = new ColorDrawable((int) 0xfff0f0f0);
                img.setImageDrawable(colorDrawable);
            } else {
                img.setImageBitmap(bmp);
            }
        }

        /**
         * Builds a view for the first page of the set only, giving it the total page count.
         * Returns null when the set is null or its page list is null or empty.
         */
        private MallImgPageView createPageView(ImgPageSet pageSet, int thumbWidth, int thumbHeight, float density, Handler handler) {
            MallImgPageView view = null;
            if (pageSet != null) {
                ArrayList<ImgPage> imgPages = pageSet.getRetPageList();
                if (imgPages != null && imgPages.size() > 0) {
                    view = new MallImgPageView(context);
                    view.init(context, imgPages.get(0), thumbWidth, thumbHeight, density, 0,
                            imgPages.size(), -100, handler, 1.0f, false, false);
                }
            }
            return view;
        }

        /**
         * Clears the container first so it holds only one page view, and takes a cached view out
         * of the container of the holder that showed it before.
         */
        public void addPageView(MallImgPageView pageView) {
            if (pageView != null && pageContainer != null) {
                pageContainer.removeAllViews();
                if (pageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) pageView.getParent()).removeView(pageView);
                }
                try {
                    pageContainer.addView(pageView);
                    pageContainer.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Receives the photo requests of comment rows; both calls carry the goods id of the row they
     * came from.
     */
    public interface OnAddPhotoListener {
        void onAddPhoto(long gid);

        void onThumbClick(ArrayList<String> gsonData, ArrayList<String> path, int position, long gid);
    }

    /**
     * Replaces any earlier listener; null turns the add and thumbnail taps into no-ops.
     */
    public void setAddPhotoListener(OnAddPhotoListener listener) {
        this.addPhotoListener = listener;
    }
}
