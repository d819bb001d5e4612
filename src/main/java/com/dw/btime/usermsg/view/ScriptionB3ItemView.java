/*
 * Shows a subscription message card with one large thumbnail, an optional title and a list of
 * titled sub entries, and acts as an image-load target for its bitmaps. onFinishInflate must run
 * before setInfo, because it finds the child views and sizes the thumbnail from the screen width.
 * setInfo stores the message's url, mid and full file list, which the click handlers and
 * loadResult read later. Loaded images arrive through loadResult. It matches the request tag to a
 * FileItem and uses that item's index to pick the large thumbnail (index 0) or a sub entry icon
 * (index minus one).
 */
package com.dw.btime.usermsg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

/**
 * Suppresses the lint warning raised by inflating sub item layouts with a null parent in
 * createSubItemView.
 */
@SuppressLint("InflateParams")
public class ScriptionB3ItemView extends FrameLayout implements ITarget<Bitmap>{
    private FrameLayout topLayout;
    private ImageView thumbView;
    private LinearLayout subItemsLayout;
    private MonitorTextView titleView;
    private String url;
    private long mid;
    /**
     * All file items of the current message, avatar first, kept so loadResult can map a request
     * tag back to a slot index.
     */
    private List<FileItem> fileItems;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbPadding;
    private OnB3ContentClickListener listener;

    public interface OnB3ContentClickListener {
        void onB3Click(String url, int index, long mid, String logTrackInfo);
    }

    public void setB3Listener(OnB3ContentClickListener listener) {
        this.listener = listener;
    }

    public ScriptionB3ItemView(Context context) {
        super(context);
    }

    public ScriptionB3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLayout = (FrameLayout) findViewById(R.id.top_ll);
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        subItemsLayout = (LinearLayout) findViewById(R.id.sub_items);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int padding = getResources().getDimensionPixelSize(R.dimen.scription_ll_padding);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.scription_b3_thumb_padding);
        // Thumbnail width is the screen width less the card padding and thumbnail padding on both
        // sides. The height keeps a 650:360 proportion and multiplies before dividing so integer
        // division does not truncate early, e.g. a width of 1000 gives 360000 / 650 = 553.
        thumbWidth = screenWidth - (2 * padding) - 2 * thumbPadding;
        thumbHeight = 360 * thumbWidth / 650;
    }

    /**
     * Makes a view VISIBLE from either GONE or INVISIBLE and hides it with GONE; a null view or
     * one already in the wanted state is left alone.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view == null) return;

        int visibility = view.getVisibility();
        if (isVisible) {
            if (visibility == GONE || visibility == INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (visibility == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    private void updateThumbLayout() {
        if (thumbView == null) return;

        // Reuses any existing layout params so other settings from the layout, such as margins,
        // are kept, and only overwrites width and height with the sizes from onFinishInflate.
        FrameLayout.LayoutParams owpLayoutParam = (LayoutParams) thumbView.getLayoutParams();
        if (owpLayoutParam == null) {
            owpLayoutParam = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
        } else {
            owpLayoutParam.width = thumbWidth;
            owpLayoutParam.height = thumbHeight;
        }
        thumbView.setLayoutParams(owpLayoutParam);
    }

    /**
     * A null item leaves the view unchanged.
     */
    public void setInfo(final ScriptionItem item) {
        if (item != null) {
            topLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Index -1 marks a tap on the top card rather than a sub entry; url and
                        // mid are read at tap time, so they reflect the latest setInfo call.
                        listener.onB3Click(url, -1, mid, item.logTrackInfo);
                    }
                }
            });

            // getAllFileList builds a new list with the avatar item first, then the message files.
            fileItems = item.getAllFileList();
            url = item.url;
            mid = item.mid;

            if (!TextUtils.isEmpty(item.title)) {
                setViewVisible(titleView, true);
                titleView.setBTText(item.title);
            } else {
                titleView.setBTText("");
                setViewVisible(titleView, false);
            }

            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem bgItem;
                int size = item.fileItemList.size();
                for (int i = 0; i < size; i++) {
                    bgItem = item.fileItemList.get(i);
                    if (bgItem != null) {
                        // Only the first list entry gets the large thumbnail size; every later
                        // entry gets the smaller head icon size from resources.
                        if (i == 0) {
                            bgItem.displayWidth = thumbWidth;
                            bgItem.displayHeight = thumbHeight;
                        } else {
                            bgItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                            bgItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
                        }
                    }
                }
            }
            updateThumbLayout();
            addSubItems(item.attachList);
        }
    }

    public void setThumb(Bitmap bitmap, int index) {
        // Index 0 is the large thumbnail. Any other index n is the sub entry whose holder index is
        // n - 1, which lines up with ScriptionItem numbering attachments from 1 when the message
        // has a file.
        if (index == 0) {
            setThumb(bitmap);
        } else {
            ImageView imageView = getSubItemView(index - 1);
            if (imageView == null) return;
            if (bitmap == null) {
                // A null bitmap, from a failed or pending load, shows a fixed solid colour
                // instead.
                ColorDrawable cd = new ColorDrawable(-2171170);
                imageView.setImageDrawable(cd);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private void setThumb(Bitmap bitmap) {
        if (thumbView == null) return;
        if (bitmap == null) {
            ColorDrawable cd = new ColorDrawable(-2171170);
            thumbView.setImageDrawable(cd);
        } else {
            try {
                // The bitmap is passed through BTBitmapUtils.fillet with thumbPadding and 3. If
                // that runs out of memory, the catch keeps the unprocessed bitmap, which is then
                // shown as is.
                bitmap = BTBitmapUtils.fillet(bitmap, thumbPadding, 3);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            thumbView.setImageBitmap(bitmap);
        }
    }

    // Finds the icon of the sub item at the given index; divider views are skipped
    private ImageView getSubItemView(int index) {
        if (subItemsLayout == null) return null;

        int count = subItemsLayout.getChildCount();
        if (count > 0) {
            SubItemHolder holder;
            for (int i = 0;  i < count; i++) {
                View child = subItemsLayout.getChildAt(i);
                // Dividers are plain ImageViews, so only non-ImageView children can carry a
                // SubItemHolder tag; the catch guards against a tag of another type.
                if (child != null && !(child instanceof ImageView)) {
                    holder = null;
                    try {
                        holder = (SubItemHolder) child.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (holder != null && holder.index == index) {
                        return holder.icon;
                    }
                }
            }
        }
        return null;
    }

    private void addSubItems(List<MsgAttach> attachList) {
        if (subItemsLayout == null) return;

        // Clears old entries and dividers so a recycled view does not keep the previous message's
        // sub entries.
        subItemsLayout.removeAllViews();
        if (attachList != null) {
            MsgAttach attach;
            View child;
            for (int i = 0; i < attachList.size(); i++) {
                attach = attachList.get(i);
                if (attach != null) {
                    // The position i in attachList becomes the holder index even when earlier
                    // entries were skipped, so indices can have gaps, e.g. attachments [titled,
                    // null, titled] produce holders 0 and 2.
                    child = createSubItemView(attach, i, attach.getLogTrackInfo());
                    if (child != null) {
                        // A divider precedes each sub item except the first one added. Null or
                        // untitled entries add nothing.
                        if (subItemsLayout.getChildCount() > 0) {
                            addDivider();
                        }
                        subItemsLayout.addView(child);
                    }
                }
            }
        }
    }

    private View createSubItemView(MsgAttach attach, int index, String logTrackInfo) {
        // An entry without a title gets no view, so the caller adds neither the entry nor a
        // divider.
        if (TextUtils.isEmpty(attach.getTitle())) {
            return null;
        }
        // Inflating with a null parent means the layout root's own layout params are not applied;
        // addView later gives the child the parent's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.scription_b3_sub_item_view, null);
        SubItemHolder holder = new SubItemHolder();
        holder.titleView = (MonitorTextView) view.findViewById(R.id.sub_title);
        holder.icon = (ImageView) view.findViewById(R.id.iv_sub_icon);
        holder.index = index;
        holder.trackInfo = logTrackInfo;
        // The tag lets getSubItemView find this entry's icon by index when its image arrives.
        view.setTag(holder);

        holder.titleView.setBTText(attach.getTitle());
        view.setOnClickListener(new SubItemClickListener(attach.getUrl(), index, logTrackInfo));
        return view;
    }

    private void addDivider() {
        if (subItemsLayout != null) {
            ImageView imageView = new ImageView(getContext());
            // The divider is one pixel high and full width, inset on the left by a dimension
            // resource and on the right by 80 dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            int paddingRight = ScreenUtils.dp2px(getContext(), 80.0F);
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.litnews_list_item_margin), 0,
                    paddingRight, 0);
            imageView.setBackgroundColor(getResources().getColor(R.color.lits_news_list_divider));
            subItemsLayout.addView(imageView, params);
        }
    }

    /**
     * Holds the references for one entry view and is stored as that view's tag; the private
     * constructor is still reachable from the enclosing class.
     */
    static class SubItemHolder {
        public ImageView icon;
        public MonitorTextView titleView;
        public int index;
        public String trackInfo;

        private SubItemHolder() {}
    }

    /**
     * Non-static, so it reads the outer listener and mid at tap time, while url, index and
     * tracking info are captured when the entry is built.
     */
    class SubItemClickListener implements OnClickListener {
        private String url;
        private int index;
        private String trackInfo;

        SubItemClickListener(String url, int index, String trackInfo) {
            this.url = url;
            this.index = index;
            this.trackInfo = trackInfo;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onB3Click(url, index, mid, trackInfo);
            }
        }
    }
    
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // Placeholder and error both go through loadResult with a null bitmap, so the matching
        // slot shows the solid colour.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // Nothing happens before setInfo has set fileItems. Only the first FileItem whose
        // requestTag matches is used; the avatar item sits first and has index 0, so a match on it
        // targets the large thumbnail.
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item != null) {
                    if (item.requestTag == requestTag) {
                        setThumb(bitmap, item.index);
                        break;
                    }
                }
            }
        }
    }
}
