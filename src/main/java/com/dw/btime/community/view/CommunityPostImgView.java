/*
 * Lays out a post's images either as one sized picture or as a grid of up to nine square cells in
 * three rows, fills them with bitmaps, and reports taps and cell positions back out. setInfo must
 * run first: it resets every image to a placeholder, stores itemCount (capped at 9), shows the
 * matching rows and cells, and sizes the single picture or toggles per-cell GIF tags. setThumb
 * later fills bitmaps by list index, while onClick and getThumbView turn views back into list
 * indexes. With four items the grid is two by two and skips the third cell of each row, so indexes
 * 2 and 3 map to cells 4 and 5 in each of these mappings.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.SlideObserver;
import com.dw.btime.SlideOutHelper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;

import java.util.List;

/**
 * Acts as its own click listener for every thumbnail and as the slide observer that, once a
 * thumbnail has been tapped, records where a given image sits on screen.
 */
public class CommunityPostImgView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {
    /**
     * Used twice: as the cap on the long-to-short side ratio of a single picture, and as the
     * divisor that shrinks the sizes written to items on small screens.
     */
    public static final float DEFAULT_SCALE = 1.34f;
    /**
     * Shown only when itemCount is 1; the grid thumbnails are used for every other count.
     */
    private ImageView singleThumb;
    /**
     * Made visible over the single picture only when that item is a video.
     */
    private ImageView videoFlag;
    /**
     * One tag view serves the single picture; computeDisplaySize swaps its background between the
     * long-picture and GIF icons, or hides it.
     */
    private TextView longImageTag;
    /**
     * gifTv1 to gifTv9 belong to grid cells 1 to 9 in the same numbering as the thumbnails and
     * containers.
     */
    private TextView gifTv1;
    private TextView gifTv2;
    private TextView gifTv3;
    private TextView gifTv4;
    private TextView gifTv5;
    private TextView gifTv6;
    private TextView gifTv7;
    private TextView gifTv8;
    private TextView gifTv9;
    /**
     * Grid images numbered row by row; cells 3, 6 and 9 end their rows, which is why they get no
     * right margin.
     */
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private ImageView thumb5;
    private ImageView thumb6;
    private ImageView thumb7;
    private ImageView thumb8;
    private ImageView thumb9;
    /**
     * Row 1 is shown for 2 to 9 items, row 2 for 4 to 9, and row 3 for 7 to 9.
     */
    private View thumbRow1;
    private View thumbRow2;
    private View thumbRow3;
    /**
     * Holds the single picture; setSingleContainerSize resizes it to the computed display size.
     */
    private FrameLayout singleContainer;
    /**
     * Square frames for the grid cells, sized in onFinishInflate and shown or hidden by
     * setThumbState according to itemCount.
     */
    private FrameLayout gifContainer1;
    private FrameLayout gifContainer2;
    private FrameLayout gifContainer3;
    private FrameLayout gifContainer4;
    private FrameLayout gifContainer5;
    private FrameLayout gifContainer6;
    private FrameLayout gifContainer7;
    private FrameLayout gifContainer8;
    private FrameLayout gifContainer9;

    /**
     * Set by setInfo to the list size capped at 9, and read by every index-to-view mapping; it
     * stays 0 until the first setInfo with a non-null list, so setThumb does nothing before then.
     */
    private int itemCount;
    /**
     * Passed back to the listener with every tap.
     */
    private long postId;
    /**
     * Passed back to the listener with every tap alongside postId.
     */
    private int postPosition;

    /**
     * When null, onClick returns at once, so taps are neither reported nor register this view as
     * the slide observer.
     */
    private CommunityPostItemView.OnOperListener listener;
    /**
     * True when the screen is narrower than 800 pixels; it shrinks the display sizes written onto
     * items but not the views sized here.
     */
    private boolean smallScreen = false;

    /**
     * One shared placeholder applied by resetThumbs; setThumbBitmap builds a fresh drawable of the
     * same color instead of reusing this one.
     */
    private ColorDrawable placeholderDrawable;
    /**
     * Side length in pixels of each square grid cell, computed once from the screen width.
     */
    private int thumbWidth;
    /**
     * Twice the cell side; the single picture's longer side takes this length.
     */
    private int wideThumbSize;

    /**
     * Derives all sizes from the screen width at construction time, so the cell size does not
     * change if the view later gets a different width.
     */
    public CommunityPostImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placeholderDrawable = new ColorDrawable(-1118482);
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth < 800) {
            smallScreen = true;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        int marginBetweenThumb = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);

        // Three cells plus two gaps must fill the width left after padding on both sides; for
        // example a 1080 pixel screen with padding 30 and margin 6 gives (1080 - 60 - 12) / 3 =
        // 336, and integer division drops any remainder.
        thumbWidth = (screenWidth - 2 * padding - marginBetweenThumb * 2) / 3;
        // With the 336 pixel cells of that example the single picture's long side becomes 672.
        wideThumbSize = thumbWidth * 2;
    }

    /**
     * Looks up every child by id once the layout is inflated; until then all view fields are null.
     * singleThumb and thumb1 to thumb9 must exist in the layout, because the listener calls below
     * have no null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleThumb = (ImageView) findViewById(R.id.single_thumb);
        singleContainer = (FrameLayout) findViewById(R.id.single_ll);
        videoFlag = (ImageView) findViewById(R.id.video_flag);
        longImageTag = (TextView) findViewById(R.id.long_tv);

        thumb1 = (ImageView) findViewById(R.id.thumb1);
        thumb2 = (ImageView) findViewById(R.id.thumb2);
        thumb3 = (ImageView) findViewById(R.id.thumb3);
        thumb4 = (ImageView) findViewById(R.id.thumb4);
        thumb5 = (ImageView) findViewById(R.id.thumb5);
        thumb6 = (ImageView) findViewById(R.id.thumb6);
        thumb7 = (ImageView) findViewById(R.id.thumb7);
        thumb8 = (ImageView) findViewById(R.id.thumb8);
        thumb9 = (ImageView) findViewById(R.id.thumb9);

        gifContainer1 = (FrameLayout) findViewById(R.id.ll_gif1);
        gifContainer2 = (FrameLayout) findViewById(R.id.ll_gif2);
        gifContainer3 = (FrameLayout) findViewById(R.id.ll_gif3);
        gifContainer4 = (FrameLayout) findViewById(R.id.ll_gif4);
        gifContainer5 = (FrameLayout) findViewById(R.id.ll_gif5);
        gifContainer6 = (FrameLayout) findViewById(R.id.ll_gif6);
        gifContainer7 = (FrameLayout) findViewById(R.id.ll_gif7);
        gifContainer8 = (FrameLayout) findViewById(R.id.ll_gif8);
        gifContainer9 = (FrameLayout) findViewById(R.id.ll_gif9);

        gifTv1 = (TextView) findViewById(R.id.gif_tv1);
        gifTv2 = (TextView) findViewById(R.id.gif_tv2);
        gifTv3 = (TextView) findViewById(R.id.gif_tv3);
        gifTv4 = (TextView) findViewById(R.id.gif_tv4);
        gifTv5 = (TextView) findViewById(R.id.gif_tv5);
        gifTv6 = (TextView) findViewById(R.id.gif_tv6);
        gifTv7 = (TextView) findViewById(R.id.gif_tv7);
        gifTv8 = (TextView) findViewById(R.id.gif_tv8);
        gifTv9 = (TextView) findViewById(R.id.gif_tv9);

        thumbRow1 = findViewById(R.id.ll_thumb1);
        thumbRow2 = findViewById(R.id.ll_thumb2);
        thumbRow3 = findViewById(R.id.ll_thumb3);

        // Cells 3, 6 and 9 get no right margin so that three cells and two gaps match the two
        // margins subtracted when thumbWidth was computed.
        layoutThumbContainer(gifContainer1, true);
        layoutThumbContainer(gifContainer2, true);
        layoutThumbContainer(gifContainer3, false);
        layoutThumbContainer(gifContainer4, true);
        layoutThumbContainer(gifContainer5, true);
        layoutThumbContainer(gifContainer6, false);
        layoutThumbContainer(gifContainer7, true);
        layoutThumbContainer(gifContainer8, true);
        layoutThumbContainer(gifContainer9, false);

        // Only the image views get this listener; the GIF containers and tag views do not.
        singleThumb.setOnClickListener(this);
        thumb1.setOnClickListener(this);
        thumb2.setOnClickListener(this);
        thumb3.setOnClickListener(this);
        thumb4.setOnClickListener(this);
        thumb5.setOnClickListener(this);
        thumb6.setOnClickListener(this);
        thumb7.setOnClickListener(this);
        thumb8.setOnClickListener(this);
        thumb9.setOnClickListener(this);
    }

    /**
     * The listener is shared with the enclosing post item type and receives the single and grid
     * tap callbacks.
     */
    public void setListener(CommunityPostItemView.OnOperListener listener) {
        this.listener = listener;
    }

    /**
     * Forces a container to a thumbWidth square and sets or clears its right margin; it reuses
     * existing layout params when present. The cast means the container's parent must be a
     * LinearLayout, and a null container is skipped.
     */
    private void layoutThumbContainer(FrameLayout container, boolean hasRightMargin) {
        if (container == null) return;
        // Reads the same dimension that the constructor subtracts twice when computing thumbWidth,
        // keeping gaps and cell sizes consistent.
        int margin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(thumbWidth, thumbWidth);
        } else {
            layoutParams.width = layoutParams.height = thumbWidth;

        }
        if (hasRightMargin) {
            layoutParams.rightMargin = margin;
        } else {
            layoutParams.rightMargin = 0;
        }
        container.setLayoutParams(layoutParams);
    }

    /**
     * Applies the size only when it differs from the current params, since setLayoutParams
     * requests a new layout on every call.
     */
    private void setSingleContainerSize(int width, int height) {
        if (singleContainer == null) return;
        LayoutParams layoutParams = (LayoutParams) singleContainer.getLayoutParams();
        boolean hasChange = false;
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
            hasChange = true;
        } else if (layoutParams.width != width || layoutParams.height != height) {
            layoutParams.height = height;
            layoutParams.width = width;
            hasChange = true;
        }
        if (hasChange) {
            singleContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Works out how large an item should be drawn and writes it to item.displayWidth and
     * item.displayHeight. Grid items keep a thumbWidth square; for the single picture it also sets
     * the video and long/GIF tags, reads the picture's pixel size, sizes the single container, and
     * caches the parsed file data on the item. A null item changes nothing.
     */
    private void computeDisplaySize(FileItem item, boolean isSingle) {
        if (item == null) {
            return;
        }

        // Default for grid items and for single pictures whose size cannot be read: a square one
        // cell wide.
        int displayHeight = thumbWidth;
        int displayWidth = displayHeight;

        if (isSingle) {
            // A video shows only the video flag; the long/GIF tag is hidden so the two never
            // overlap.
            if (item.isVideo) {
                BTViewUtils.setViewVisible(videoFlag);
                BTViewUtils.setViewGone(longImageTag);
            } else {
                BTViewUtils.setViewGone(videoFlag);
                // Long-picture takes precedence over GIF when both checks would match, because
                // only the first true branch sets the tag.
                if (FileDataUtils.isLongImage(item)) {
                    longImageTag.setBackgroundResource(R.drawable.ic_community_long_pricture);
                    BTViewUtils.setViewVisible(longImageTag);
                } else if (FileDataUtils.isGIF(item)) {
                    longImageTag.setBackgroundResource(R.drawable.ic_community_gif);
                    BTViewUtils.setViewVisible(longImageTag);
                } else {
                    BTViewUtils.setViewGone(longImageTag);
                }
            }

            // Both sides start at thumbWidth, so a missing width or height is replaced by the cell
            // size; a picture with height 3000 and no width is treated as thumbWidth wide.
            int picWidth = displayHeight;
            int picHeight = displayHeight;
            // Parsing runs only when fileData is not yet set and gsonData is present, and the
            // result is stored on the item so later calls skip the parse.
            if (item.fileData != null || !TextUtils.isEmpty(item.gsonData)) {
                if (item.fileData == null) {
                    // The local flag picks both the parser here and the type expected below; if
                    // the parsed object is not of that type the default square size is kept.
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }
                if (item.fileData != null) {
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            LocalFileData localFileData = (LocalFileData) item.fileData;

                            if (localFileData.getHeight() != null) {
                                picHeight = localFileData.getHeight();
                            }
                            if (localFileData.getWidth() != null) {
                                picWidth = localFileData.getWidth();
                            }
                        }
                    } else {
                        if (item.fileData instanceof FileData) {
                            FileData fileData = (FileData) item.fileData;

                            if (fileData.getHeight() != null) {
                                picHeight = fileData.getHeight();
                            }
                            if (fileData.getWidth() != null) {
                                picWidth = fileData.getWidth();
                            }
                        }
                    }
                }
                // For a portrait picture of 1000 by 3000 the ratio 3.0 is capped to 1.34, so the
                // height is 672 and the width (int)(672 / 1.34) = 501 with 336 pixel cells.
                if (picWidth > 0 && picHeight > 0) {
                    // the longer side takes the wide size, the ratio is capped at DEFAULT_SCALE
                    if (picHeight > picWidth) {
                        float scale = picHeight / (picWidth * 1.0f);

                        if (scale > DEFAULT_SCALE || scale == 0) {
                            scale = DEFAULT_SCALE;
                        }

                        displayHeight = wideThumbSize;
                        displayWidth = (int) (displayHeight / scale);
                    } else {
                        // For a landscape picture of 1200 by 1000 the ratio 1.2 stays under the
                        // cap, so the width is 672 and the height (int)(672 / 1.2) = 560.
                        float scale = picWidth / (picHeight * 1.0f);

                        if (scale > DEFAULT_SCALE || scale == 0) {
                            scale = DEFAULT_SCALE;
                        }

                        displayWidth = wideThumbSize;
                        displayHeight = (int) (displayWidth / scale);
                    }
                } else {
                    // A zero or negative side leaves both values at thumbWidth, drawing the
                    // picture as one square cell.
                    displayWidth = displayHeight;
                    displayHeight = displayWidth;
                }
            }
            // The container gets the unshrunk size; only the values written to the item below are
            // reduced on small screens.
            setSingleContainerSize(displayWidth, displayHeight);
        }

        // On a small screen a 336 pixel grid cell is recorded as (int)(336 / 1.34) = 250, and a
        // 672 pixel single side as 501; on larger screens the sizes are stored unchanged.
        item.displayHeight = smallScreen ? (int) (displayHeight / DEFAULT_SCALE) : displayHeight;
        item.displayWidth = smallScreen ? (int) (displayWidth / DEFAULT_SCALE) : displayWidth;
    }

    /**
     * Walks the full list, not just the first nine, so items past index 8 still get display sizes
     * but no GIF tag, since updateGifTag has no case for those positions. A null list is ignored.
     */
    private void setItemPhotos(List<FileItem> photos) {
        if (photos == null) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            FileItem item = photos.get(i);
            computeDisplaySize(item, false);

            // Position is the index in the list, which updateGifTag turns into a cell number using
            // itemCount.
            updateGifTag(item, i);
        }
    }

    /**
     * Shows or hides the GIF tag of the cell that shows the item at this list position, using the
     * same index-to-cell layout as setThumb. A count of 1, or a position outside the count,
     * changes nothing; resetThumbs has already hidden every tag before this runs.
     */
    private void updateGifTag(FileItem item, int position) {
        if (item == null) {
            return;
        }

        switch (itemCount) {
            // Two items use cells 1 and 2 of the first row.
            case 2:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                }
                break;
            // In the two-by-two layout cells 3 and 6 are hidden, so positions 2 and 3 use the tags
            // of cells 4 and 5; for example, a GIF at position 3 shows gifTv5.
            case 4:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                }
                break;
            // From five items upward, position n maps directly to tag n + 1.
            case 5:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 4:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                }
                break;
            case 6:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 4:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                    case 5:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv6);
                        } else {
                            BTViewUtils.setViewGone(gifTv6);
                        }
                        break;
                }
                break;
            case 7:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 4:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                    case 5:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv6);
                        } else {
                            BTViewUtils.setViewGone(gifTv6);
                        }
                        break;
                    case 6:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv7);
                        } else {
                            BTViewUtils.setViewGone(gifTv7);
                        }
                        break;
                }
                break;
            case 8:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 4:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                    case 5:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv6);
                        } else {
                            BTViewUtils.setViewGone(gifTv6);
                        }
                        break;
                    case 6:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv7);
                        } else {
                            BTViewUtils.setViewGone(gifTv7);
                        }
                        break;
                    case 7:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv8);
                        } else {
                            BTViewUtils.setViewGone(gifTv8);
                        }
                        break;
                }
                break;
            case 9:
                switch (position) {
                    case 0:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv1);
                        } else {
                            BTViewUtils.setViewGone(gifTv1);
                        }
                        break;
                    case 1:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv2);
                        } else {
                            BTViewUtils.setViewGone(gifTv2);
                        }
                        break;
                    case 2:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv3);
                        } else {
                            BTViewUtils.setViewGone(gifTv3);
                        }
                        break;
                    case 3:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv4);
                        } else {
                            BTViewUtils.setViewGone(gifTv4);
                        }
                        break;
                    case 4:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv5);
                        } else {
                            BTViewUtils.setViewGone(gifTv5);
                        }
                        break;
                    case 5:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv6);
                        } else {
                            BTViewUtils.setViewGone(gifTv6);
                        }
                        break;
                    case 6:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv7);
                        } else {
                            BTViewUtils.setViewGone(gifTv7);
                        }
                        break;
                    case 7:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv8);
                        } else {
                            BTViewUtils.setViewGone(gifTv8);
                        }
                        break;
                    case 8:
                        if (FileDataUtils.isGIF(item)) {
                            BTViewUtils.setViewVisible(gifTv9);
                        } else {
                            BTViewUtils.setViewGone(gifTv9);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Turns enabled, focusable and clickable on or off together for every grid container and grid
     * image; singleThumb is not changed here.
     */
    public void setItemClickable(boolean clickable) {
        setViewEnabledState(gifContainer1, clickable);
        setViewEnabledState(gifContainer2, clickable);
        setViewEnabledState(gifContainer3, clickable);
        setViewEnabledState(gifContainer4, clickable);
        setViewEnabledState(gifContainer5, clickable);
        setViewEnabledState(gifContainer6, clickable);
        setViewEnabledState(gifContainer7, clickable);
        setViewEnabledState(gifContainer8, clickable);
        setViewEnabledState(gifContainer9, clickable);

        setViewEnabledState(thumb1, clickable);
        setViewEnabledState(thumb2, clickable);
        setViewEnabledState(thumb3, clickable);
        setViewEnabledState(thumb4, clickable);
        setViewEnabledState(thumb5, clickable);
        setViewEnabledState(thumb6, clickable);
        setViewEnabledState(thumb7, clickable);
        setViewEnabledState(thumb8, clickable);
        setViewEnabledState(thumb9, clickable);

    }

    /**
     * Setting all three flags keeps a disabled cell from taking focus or taps; a null view is
     * skipped.
     */
    private void setViewEnabledState(View view, boolean clickable) {
        if (view != null) {
            view.setEnabled(clickable);
            view.setFocusable(clickable);
            view.setClickable(clickable);
        }
    }

    /**
     * Entry point for each post: fills the view for one image list and records the ids reported on
     * taps. A null list returns before anything changes, keeping the previous state; an empty list
     * resets the images and sets itemCount to 0, but no case below runs, so row and
     * single-container visibility stay as they were.
     */
    public void setInfo(List<FileItem> infoList, long postId, int postPosition) {
        if (infoList == null) {
            return;
        }

        this.postPosition = postPosition;

        // Clears the old images and GIF tags before the new count is known, so nothing from the
        // previous list stays shown until setThumb supplies new bitmaps.
        resetThumbs();
        // A list of 12 images yields 9; the extra items are not shown.
        itemCount = Math.min(9, infoList.size());
        this.postId = postId;
        switch (itemCount) {
            case 1:
                // Only the single path calls computeDisplaySize with isSingle true, which sizes
                // the container and sets the video and long/GIF tags; grid items go through
                // setItemPhotos instead.
                computeDisplaySize(infoList.get(0), true);
                BTViewUtils.setViewVisible(singleContainer);
                BTViewUtils.setViewGone(thumbRow1);
                BTViewUtils.setViewGone(thumbRow2);
                BTViewUtils.setViewGone(thumbRow3);
                break;
            case 2:
            case 3:
                // Two or three items need only the first row.
                BTViewUtils.setViewGone(singleContainer);
                BTViewUtils.setViewVisible(thumbRow1);
                BTViewUtils.setViewGone(thumbRow2);
                BTViewUtils.setViewGone(thumbRow3);
                setThumbState(itemCount);
                setItemPhotos(infoList);
                break;
            case 4:
            case 5:
            case 6:
                // Four to six items need the first two rows.
                BTViewUtils.setViewGone(singleContainer);
                BTViewUtils.setViewVisible(thumbRow1);
                BTViewUtils.setViewVisible(thumbRow2);
                BTViewUtils.setViewGone(thumbRow3);
                setThumbState(itemCount);
                setItemPhotos(infoList);
                break;
            case 7:
            case 8:
            case 9:
                // Seven to nine items need all three rows.
                BTViewUtils.setViewGone(singleContainer);
                BTViewUtils.setViewVisible(thumbRow1);
                BTViewUtils.setViewVisible(thumbRow2);
                BTViewUtils.setViewVisible(thumbRow3);
                setThumbState(itemCount);
                setItemPhotos(infoList);
                break;
        }
    }

    /**
     * Shows the cells of the visible rows that have an item and hides the rest; four items hide
     * cells 3 and 6 to form a two-by-two grid. Cells in rows hidden by setInfo are left as they
     * are, since their row is already gone.
     */
    private void setThumbState(int itemCount) {
        switch (itemCount) {
            case 2:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewGone(gifContainer3);
                break;
            case 3:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                break;
            case 4:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewGone(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewGone(gifContainer6);
                break;
            case 5:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewGone(gifContainer6);
                break;
            case 6:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewVisible(gifContainer6);
                break;
            case 7:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewVisible(gifContainer6);
                BTViewUtils.setViewVisible(gifContainer7);
                BTViewUtils.setViewGone(gifContainer8);
                BTViewUtils.setViewGone(gifContainer9);
                break;
            case 8:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewVisible(gifContainer6);
                BTViewUtils.setViewVisible(gifContainer7);
                BTViewUtils.setViewVisible(gifContainer8);
                BTViewUtils.setViewGone(gifContainer9);
                break;
            case 9:
                BTViewUtils.setViewVisible(gifContainer1);
                BTViewUtils.setViewVisible(gifContainer2);
                BTViewUtils.setViewVisible(gifContainer3);
                BTViewUtils.setViewVisible(gifContainer4);
                BTViewUtils.setViewVisible(gifContainer5);
                BTViewUtils.setViewVisible(gifContainer6);
                BTViewUtils.setViewVisible(gifContainer7);
                BTViewUtils.setViewVisible(gifContainer8);
                BTViewUtils.setViewVisible(gifContainer9);
                break;
        }
    }

    /**
     * Resets the nine grid images and the single image to the shared placeholder and hides all
     * nine GIF tags; the video flag and long/GIF tag are left for computeDisplaySize to set.
     */
    private void resetThumbs() {
        setToNull(singleThumb);
        setToNull(thumb1);
        setToNull(thumb2);
        setToNull(thumb3);
        setToNull(thumb4);
        setToNull(thumb5);
        setToNull(thumb6);
        setToNull(thumb7);
        setToNull(thumb8);
        setToNull(thumb9);

        setToGone(gifTv1);
        setToGone(gifTv2);
        setToGone(gifTv3);
        setToGone(gifTv4);
        setToGone(gifTv5);
        setToGone(gifTv6);
        setToGone(gifTv7);
        setToGone(gifTv8);
        setToGone(gifTv9);
    }

    /**
     * Null-tolerant wrapper so a tag missing from the layout is skipped.
     */
    private void setToGone(TextView view) {
        if (view == null)
            return;
        BTViewUtils.setViewGone(view);
    }

    /**
     * Puts the shared placeholder drawable in place, not a null image.
     */
    private void setToNull(ImageView view) {
        if (view == null)
            return;
        view.setImageDrawable(placeholderDrawable);
    }

    /**
     * Puts a loaded bitmap into the cell showing list index pos, using the same layout as setInfo;
     * with one item pos is ignored and the single picture is used. With four items pos 3 goes to
     * thumb5; an index outside the current count, or any call before setInfo, does nothing.
     */
    public void setThumb(int pos, Bitmap bm) {
        switch (itemCount) {
            case 1:
                setThumbBitmap(singleThumb, bm);
                break;
            case 2:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                }
                break;
            case 3:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                }
                break;
            case 4:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb5, bm);
                        break;
                }
                break;
            case 5:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 4:
                        setThumbBitmap(thumb5, bm);
                        break;
                }
                break;
            case 6:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 4:
                        setThumbBitmap(thumb5, bm);
                        break;
                    case 5:
                        setThumbBitmap(thumb6, bm);
                        break;
                }
                break;
            case 7:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 4:
                        setThumbBitmap(thumb5, bm);
                        break;
                    case 5:
                        setThumbBitmap(thumb6, bm);
                        break;
                    case 6:
                        setThumbBitmap(thumb7, bm);
                        break;
                }
                break;
            case 8:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 4:
                        setThumbBitmap(thumb5, bm);
                        break;
                    case 5:
                        setThumbBitmap(thumb6, bm);
                        break;
                    case 6:
                        setThumbBitmap(thumb7, bm);
                        break;
                    case 7:
                        setThumbBitmap(thumb8, bm);
                        break;
                }
                break;
            case 9:
                switch (pos) {
                    case 0:
                        setThumbBitmap(thumb1, bm);
                        break;
                    case 1:
                        setThumbBitmap(thumb2, bm);
                        break;
                    case 2:
                        setThumbBitmap(thumb3, bm);
                        break;
                    case 3:
                        setThumbBitmap(thumb4, bm);
                        break;
                    case 4:
                        setThumbBitmap(thumb5, bm);
                        break;
                    case 5:
                        setThumbBitmap(thumb6, bm);
                        break;
                    case 6:
                        setThumbBitmap(thumb7, bm);
                        break;
                    case 7:
                        setThumbBitmap(thumb8, bm);
                        break;
                    case 8:
                        setThumbBitmap(thumb9, bm);
                        break;
                }
                break;
        }
    }

    /**
     * A null bitmap falls back to a new placeholder-colored drawable instead of the previous
     * image; a null view is skipped.
     */
    private void setThumbBitmap(ImageView imgView, Bitmap bm) {
        if (imgView == null) {
            return;
        }
        if (bm == null) {
            imgView.setImageDrawable(new ColorDrawable(-1118482));
        } else {
            imgView.setImageBitmap(bm);
        }
    }

    /**
     * Turns a tapped image back into its list index and reports it with postPosition and postId;
     * the single picture uses its own callback without an index. With four items thumb4 and thumb5
     * report indexes 2 and 3, the reverse of setThumb.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view.equals(singleThumb)) {
            listener.onSingleClick(postPosition, postId);
        } else if (view.equals(thumb1)) {
            listener.onThumbClick(postPosition, postId, 0);
        } else if (view.equals(thumb2)) {
            listener.onThumbClick(postPosition, postId, 1);
        } else if (view.equals(thumb3)) {
            listener.onThumbClick(postPosition, postId, 2);
        } else if (view.equals(thumb4)) {
            // Only the two-by-two layout shifts the index; with five or more items thumb4 is list
            // index 3.
            if (itemCount == 4) {
                listener.onThumbClick(postPosition, postId, 2);
            } else {
                listener.onThumbClick(postPosition, postId, 3);
            }

        } else if (view.equals(thumb5)) {
            if (itemCount == 4) {
                listener.onThumbClick(postPosition, postId, 3);
            } else {
                listener.onThumbClick(postPosition, postId, 4);
            }
        } else if (view.equals(thumb6)) {
            // thumb6 to thumb9 are visible only with five or more items, where cell n is always
            // list index n - 1.
            listener.onThumbClick(postPosition, postId, 5);
        } else if (view.equals(thumb7)) {
            listener.onThumbClick(postPosition, postId, 6);
        } else if (view.equals(thumb8)) {
            listener.onThumbClick(postPosition, postId, 7);
        } else if (view.equals(thumb9)) {
            listener.onThumbClick(postPosition, postId, 8);
        }
        // Registers this view as the one whose thumbnails slide callbacks should use, so later
        // notifyObservable calls come here; this runs for any view that reaches onClick while a
        // listener is set.
        SlideObserver.observer = this;
    }

    /**
     * Applies the same padding to each row and the same values as margins to the single container.
     * singleContainer must already have LinearLayout layout params, because they are cast and used
     * without a null check.
     */
    public void setContainerPadding(int left, int top, int right, int bottom) {
        if (thumbRow1 != null) {
            thumbRow1.setPadding(left, top, right, bottom);
        }
        if (thumbRow2 != null) {
            thumbRow2.setPadding(left, top, right, bottom);
        }
        if (thumbRow3 != null) {
            thumbRow3.setPadding(left, top, right, bottom);
        }
        if (singleContainer != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) singleContainer.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            singleContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resets the gaps between cells: a right margin on cells 1, 2, 4, 5, 7 and 8 and a top margin
     * on rows 2 and 3. setMargins replaces all four margins, so other margins from
     * layoutThumbContainer are cleared. Cell sizes are not recomputed, so a gap of 10 instead of a
     * 6 pixel dimension widens each row by 8 pixels.
     */
    public void setPictureDivideWidthAndHeight(int divideWith, int divideHeight) {
        if (gifContainer1 != null) {
            LayoutParams lp = (LayoutParams) gifContainer1.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer1.setLayoutParams(lp);
        }
        if (gifContainer2 != null) {
            LayoutParams lp = (LayoutParams) gifContainer2.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer2.setLayoutParams(lp);
        }
        if (thumbRow2 != null) {
            LayoutParams lp = (LayoutParams) thumbRow2.getLayoutParams();
            lp.setMargins(0, divideHeight, 0, 0);
            thumbRow2.setLayoutParams(lp);
        }
        if (gifContainer4 != null) {
            LayoutParams lp = (LayoutParams) gifContainer4.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer4.setLayoutParams(lp);
        }
        if (gifContainer5 != null) {
            LayoutParams lp = (LayoutParams) gifContainer5.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer5.setLayoutParams(lp);
        }
        if (thumbRow3 != null) {
            LayoutParams lp = (LayoutParams) thumbRow3.getLayoutParams();
            lp.setMargins(0, divideHeight, 0, 0);
            thumbRow3.setLayoutParams(lp);
        }
        if (gifContainer7 != null) {
            LayoutParams lp = (LayoutParams) gifContainer7.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer7.setLayoutParams(lp);
        }
        if (gifContainer8 != null) {
            LayoutParams lp = (LayoutParams) gifContainer8.getLayoutParams();
            lp.setMargins(0, 0, divideWith, 0);
            gifContainer8.setLayoutParams(lp);
        }
    }

    /**
     * Returns the view that shows list index pos in the current layout, mirroring setThumb, for
     * use in recording a screen position. With four items pos 2 returns thumb4, and with one item
     * every pos returns singleThumb.
     */
    private View getThumbView(int pos) {
        // Default result: it covers pos 8 with nine items, which has no case of its own, and any
        // index outside the current count, which also returns thumb9.
        View touchView = thumb9;
        switch (itemCount) {
            case 1:
                touchView = singleThumb;
                break;
            case 2:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                }
                break;
            case 3:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                }
                break;
            case 4:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb4;
                        break;
                    case 3:
                        touchView = thumb5;
                        break;
                }
                break;
            case 5:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                    case 3:
                        touchView = thumb4;
                        break;
                    case 4:
                        touchView = thumb5;
                        break;
                }
                break;
            case 6:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                    case 3:
                        touchView = thumb4;
                        break;
                    case 4:
                        touchView = thumb5;
                        break;
                    case 5:
                        touchView = thumb6;
                        break;
                }
                break;
            case 7:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                    case 3:
                        touchView = thumb4;
                        break;
                    case 4:
                        touchView = thumb5;
                        break;
                    case 5:
                        touchView = thumb6;
                        break;
                    case 6:
                        touchView = thumb7;
                        break;
                }
                break;
            case 8:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                    case 3:
                        touchView = thumb4;
                        break;
                    case 4:
                        touchView = thumb5;
                        break;
                    case 5:
                        touchView = thumb6;
                        break;
                    case 6:
                        touchView = thumb7;
                        break;
                    case 7:
                        touchView = thumb8;
                        break;
                }
                break;
            case 9:
                switch (pos) {
                    case 0:
                        touchView = thumb1;
                        break;
                    case 1:
                        touchView = thumb2;
                        break;
                    case 2:
                        touchView = thumb3;
                        break;
                    case 3:
                        touchView = thumb4;
                        break;
                    case 4:
                        touchView = thumb5;
                        break;
                    case 5:
                        touchView = thumb6;
                        break;
                    case 6:
                        touchView = thumb7;
                        break;
                    case 7:
                        touchView = thumb8;
                        break;
                }
                break;
        }
        return touchView;
    }

    /**
     * Called through the slide observer with a list index; the matching view's center is recorded
     * for the slide-out helper.
     */
    @Override
    public void notifyObservable(int position) {
        View touchView = getThumbView(position);

        recordTouchPosition(touchView);
    }

    /**
     * Stores the center of the view in screen coordinates into static fields of SlideOutHelper,
     * which every caller shares. A view at (100, 400) that is 336 by 336 pixels gives touchX 268
     * and touchY 568; a view not yet laid out has width and height 0, so its top-left corner is
     * stored. A null view leaves the fields unchanged.
     */
    private void recordTouchPosition(View touchView) {
        if (touchView != null) {
            int width = touchView.getWidth();
            int height = touchView.getHeight();
            int location[] = new int[2];
            touchView.getLocationOnScreen(location);
            SlideOutHelper.touchX = location[0] + width / 2;
            SlideOutHelper.touchY = location[1] + height / 2;
        }
    }

}
