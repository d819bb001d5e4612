/*
 * Shows up to three image thumbnails in a row, with long-image or GIF labels, a play marker on the
 * first slot for video, and click callbacks by slot index. onFinishInflate binds the child views
 * from the layout and reads screen width, side padding and divider width. setInfo then sizes each
 * slot as one third of the width left after both paddings and two dividers, shows one to three
 * slots by list size, and writes index and display size back into each FileItem. A loader can use
 * those sizes to fetch bitmaps and hand them back through setThumb. setAllowChildrenClick makes
 * dispatchTouchEvent report every touch as unconsumed.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class SimplePictureGridView extends LinearLayout {

    /**
     * The index passed is the slot position 0, 1 or 2, matching the FileItem.index written by
     * setInfo.
     */
    public interface OnThumbClickListener{
        void onThumbClick(int index);
    }
    private View multThumb1, multThumb2, multThumb3, playThumb1;
    private MonitorTextView picTypeText1, picTypeText2, picTypeText3, numText;
    private ImageView thumb1, thumb2, thumb3, divider1, divider2;
    private OnThumbClickListener thumbClickListener;
    private int sidePadding;
    private int dividerWidth;
    private int screenWidth;
    private boolean allowChildrenClick = true;//是否允许子view响应点击


    public SimplePictureGridView(Context context) {
        super(context);
    }

    public SimplePictureGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePictureGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null is allowed; each click handler checks for a listener before calling it.
     */
    public void setOnThumbClickListener(OnThumbClickListener listener){
        thumbClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are only looked up here, so the other methods rely on this view being
        // inflated from a layout that holds these ids.
        multThumb1 = findViewById(R.id.mult_thumb1);
        multThumb2 = findViewById(R.id.mult_thumb2);
        multThumb3 = findViewById(R.id.mult_thumb3);
        playThumb1 = findViewById(R.id.play_thumb1);
        thumb1 = (ImageView)findViewById(R.id.thumb1);
        thumb2 = (ImageView)findViewById(R.id.thumb2);
        thumb3 = (ImageView)findViewById(R.id.thumb3);
        picTypeText1 = (MonitorTextView) findViewById(R.id.tv_pic_type_1);
        picTypeText2 = (MonitorTextView)findViewById(R.id.tv_pic_type_2);
        picTypeText3 = (MonitorTextView) findViewById(R.id.tv_pic_type_3);
        numText = (MonitorTextView) findViewById(R.id.num_tv);
        divider1 = (ImageView)findViewById(R.id.img_simple_view_divider1);
        divider2 = (ImageView)findViewById(R.id.img_simple_view_divider2);
        // Screen width is read once, so setInfo keeps using this value even if the width changes
        // later.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        sidePadding = getResources().getDimensionPixelSize(R.dimen.simple_picture_grid_view_left_padding);
        dividerWidth = getResources().getDimensionPixelOffset(R.dimen.simple_picture_img_divider_width);
        // The first two slots listen on their image views, while the third listens on its
        // container multThumb3; all three report a fixed slot index.
        thumb1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(0);
                }
            }
        });
        thumb2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(1);
                }
            }
        });
        multThumb3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(2);
                }
            }
        });

    }

    /**
     * Only stores the values; they take effect on the next setInfo call and do not resize the
     * divider views.
     */
    public void setMarginAndPaddingValue(int sidePadding, int dividerWidth){
        this.sidePadding = sidePadding;
        this.dividerWidth = dividerWidth;
    }

    /**
     * Unlike setMarginAndPaddingValue, this also resizes both divider views at once, creating
     * full-height params if a divider has none.
     */
    public void setDividerWidth(int dividerWidth){
        this.dividerWidth = dividerWidth;
        LinearLayout.LayoutParams params = (LayoutParams) divider1.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LayoutParams) divider2.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(this.dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            params.width = dividerWidth;
        }
        if(params2 == null){
            params2 = new LinearLayout.LayoutParams(this.dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            params2.width = dividerWidth;
        }
        divider1.setLayoutParams(params);
        divider2.setLayoutParams(params2);
    }

    public void setInfo(List<FileItem> items){
        setInfo(items, false);
    }

    /**
     * 赋值多图控件，图片会按原宽度在上截取2/3的高度，将不需要的下部分隐藏.
     */
    public void setInfo(List<FileItem> items, boolean clip) {
        if (null == items) {
            return;
        }
        // Example: screen 1080, side padding 30 and divider 6 give (1080 - 60 - 12) / 3 = 336
        // pixels per slot; with clip the height becomes 224.
        int itemWidth = (int) ((screenWidth - sidePadding * 2 - dividerWidth * 2) / 3f);
        int itemHeight = clip ? (int) (itemWidth * 1f * 2 / 3) : itemWidth;
        
        // An empty list falls into the last branch and shows all three slots, as does any list
        // longer than three.
        if (items.size() == 1) {
            BTViewUtils.setViewVisible(multThumb1);
            BTViewUtils.setViewGone(multThumb2);
            BTViewUtils.setViewGone(multThumb3);
        } else if (items.size() == 2) {
            BTViewUtils.setViewVisible(multThumb1);
            BTViewUtils.setViewVisible(multThumb2);
            BTViewUtils.setViewGone(multThumb3);
        } else {
            BTViewUtils.setViewVisible(multThumb1);
            BTViewUtils.setViewVisible(multThumb2);
            BTViewUtils.setViewVisible(multThumb3);
        }
        // All three slots are sized, including hidden ones, so they are already correct if a later
        // call shows them.
        applyThumbSize(multThumb1, itemWidth, itemHeight);
        applyThumbSize(multThumb2, itemWidth, itemHeight);
        applyThumbSize(multThumb3, itemWidth, itemHeight);
        // The count label is always hidden here.
        BTViewUtils.setViewGone(numText);
        // Only the first three items are read; a null item is skipped, leaving its slot visible
        // with whatever label it had before.
        int size = Math.min(items.size(), 3);
        for (int i = 0; i < size; i++) {
            FileItem file = items.get(i);
            if (null == file) {
                continue;
            }
            // These writes change the caller's FileItem objects, which is how image loading learns
            // each slot's index and target size.
            file.index = i;
            file.displayWidth = itemWidth;
            file.displayHeight = itemHeight;

            // Only slot 0 can show the play marker. For a still image the marker is made invisible
            // rather than gone, so it keeps its layout space.
            if (i == 0) {
                if (file.isVideo) {
                    BTViewUtils.setViewVisible(playThumb1);
                    BTViewUtils.setViewGone(picTypeText1);
                } else {
                    BTViewUtils.setViewInVisible(playThumb1);
                    // The long-image check runs before the GIF check, so an item that passes both
                    // gets the long-image label.
                    if (FileDataUtils.isLongImage(file)) {
                        picTypeText1.setText(R.string.str_community_long_image);
                        BTViewUtils.setViewVisible(picTypeText1);
                    } else if (FileDataUtils.isGIF(file)) {
                        picTypeText1.setText(R.string.str_community_gif_image);
                        BTViewUtils.setViewVisible(picTypeText1);
                    } else {
                        BTViewUtils.setViewGone(picTypeText1);
                    }
                }
            } else if (i == 1) {
                if (FileDataUtils.isLongImage(file)) {
                    picTypeText2.setText(R.string.str_community_long_image);
                    BTViewUtils.setViewVisible(picTypeText2);
                } else if (FileDataUtils.isGIF(file)) {
                    picTypeText2.setText(R.string.str_community_gif_image);
                    BTViewUtils.setViewVisible(picTypeText2);
                } else {
                    BTViewUtils.setViewGone(picTypeText2);
                }
            } else if (i == 2) {
                if (FileDataUtils.isLongImage(file)) {
                    picTypeText3.setText(R.string.str_community_long_image);
                    BTViewUtils.setViewVisible(picTypeText3);
                } else if (FileDataUtils.isGIF(file)) {
                    picTypeText3.setText(R.string.str_community_gif_image);
                    BTViewUtils.setViewVisible(picTypeText3);
                } else {
                    BTViewUtils.setViewGone(picTypeText3);
                }
            }
        }
    }

    /**
     * Weight is forced to 0 so the fixed width wins over any weight given in the layout.
     */
    private void applyThumbSize(View view, int width, int height) {
        if(view == null){
            return;
        }
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        if(params == null){
            params = new LayoutParams(width, height);
            params.weight = 0;
        }else{
            params.weight = 0;
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Any index other than 0 or 1, including negative values or values above 2, goes to the third
     * thumbnail.
     */
    public void setThumb(int index, Bitmap bitmap){
        if(index == 0){
            applyThumbBitmap(thumb1, bitmap);
        }else if(index == 1){
            applyThumbBitmap(thumb2, bitmap);
        }else{
            applyThumbBitmap(thumb3, bitmap);
        }
    }

    private void applyThumbBitmap(ImageView thumbView, Bitmap bitmap) {
        if(thumbView == null){
            return;
        }
        if(bitmap == null){
            // A null bitmap shows a solid light grey placeholder instead of leaving the old image.
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }else{
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * 控制子view是否可点击
     */
    public void setAllowChildrenClick(boolean allowChildrenClick){
        this.allowChildrenClick = allowChildrenClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still dispatched to children first. Returning false when clicks are not
        // allowed tells the parent the touch was not consumed, so after a false ACTION_DOWN the
        // rest of that gesture is not delivered here.
        return super.dispatchTouchEvent(ev) && allowChildrenClick;
    }
}
