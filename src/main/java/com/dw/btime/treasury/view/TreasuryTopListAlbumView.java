/*
 * Renders one entry of a ranked album list. The constructor inflates view_treasury_top_list_item
 * into this layout and caches its child views and a drawable padding. setAlbum binds the title,
 * the rank badge and up to three audio titles; the thumbnail arrives separately through setThumb
 * or the picImg load target. The ITarget callbacks send a loaded bitmap to setThumb and map
 * placeholder and error states to setThumb(null), which shows the default album drawable. setAlbum
 * also fills in missing display dimensions on the album's first FileItem.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.Locale;

/**
 * 优宝排行榜专辑条目View
 */
public class TreasuryTopListAlbumView extends RelativeLayout{

    private ImageView       thumbView;
    private TextView        topTagView;
    private MonitorTextView titleView;
    private MonitorTextView audioName1View;
    private MonitorTextView audioName2View;
    private MonitorTextView audioName3View;
    /**
     * Gap in pixels between each audio title and its left icon, read once from resources in the
     * constructor.
     */
    private int             drawablePadding;

    public TreasuryTopListAlbumView(Context context) {
        this(context, null);
    }

    public TreasuryTopListAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Inflating with attachToRoot true makes the layout's views
     * children of this view, so the findViewById lookups below work at once.
     */
    public TreasuryTopListAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_top_list_item, this, true);
        this.thumbView = (ImageView) findViewById(R.id.img_treasury_top_list_pic);
        this.topTagView = (TextView) findViewById(R.id.tv_treasury_top_list_top_tag);
        this.titleView = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_name);
        this.audioName1View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_1);
        this.audioName2View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_2);
        this.audioName3View = (MonitorTextView) findViewById(R.id.tv_treasury_top_list_audio_name_3);
        this.drawablePadding = context.getResources().
                getDimensionPixelSize(R.dimen.parenting_toplist_drawable_padding);
    }

    public void setAlbum(TreasuryAlbumItem album) {
        if (album == null) {
            return;
        }

        titleView.setBTText(album.title);
        // The badge is made visible first, so a badge hidden for topOrder 0 reappears when the
        // view is rebound with a ranked album.
        BTViewUtils.setViewVisible(topTagView);
        // Rank 0 hides the badge and ranks 1 and 2 have their own backgrounds. Every other value,
        // negative ones included, uses the third background.
        switch (album.topOrder) {
            case 0:
                BTViewUtils.setViewGone(topTagView);
                break;
            case 1:
                topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_1);
                break;
            case 2:
                topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_2);
                break;
            default:
                topTagView.setBackgroundResource(R.drawable.bg_treasury_album_top_list_3);
                break;
        }
        // The text is set even when the badge is hidden; with topOrder 2 it reads "TOP 2".
        // Locale.getDefault() decides how the number is formatted.
        topTagView.setText(String.format(Locale.getDefault(), "TOP %d", album.topOrder));
        // Each branch makes the rows it uses visible and hides the unused rows.
        if (album.audioList == null || album.audioList.isEmpty()) {
            // A null or empty list hides all three rows.
            BTViewUtils.setViewGone(audioName1View);
            BTViewUtils.setViewGone(audioName2View);
            BTViewUtils.setViewGone(audioName3View);
        } else if (album.audioList.size() == 1) {
            BTViewUtils.setViewVisible(audioName1View);
            BTViewUtils.setViewGone(audioName2View);
            BTViewUtils.setViewGone(audioName3View);
            // A row with an empty title is hidden even though its branch just made it visible. For
            // example, a two-item list with an empty first title shows only the second row.
            if (!TextUtils.isEmpty(album.audioList.get(0).getTitle())) {
                audioName1View.setBTText(album.audioList.get(0).getTitle());
                audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName1View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName1View);
            }
        } else if (album.audioList.size() == 2) {
            BTViewUtils.setViewVisible(audioName1View);
            BTViewUtils.setViewVisible(audioName2View);
            BTViewUtils.setViewGone(audioName3View);
            if (!TextUtils.isEmpty(album.audioList.get(0).getTitle())) {
                audioName1View.setBTText(album.audioList.get(0).getTitle());
                audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName1View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName1View);
            }
            if (!TextUtils.isEmpty(album.audioList.get(1).getTitle())) {
                audioName2View.setBTText(album.audioList.get(1).getTitle());
                audioName2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName2View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName2View);
            }
        } else if (album.audioList.size() >= 3) {
            BTViewUtils.setViewVisible(audioName1View);
            BTViewUtils.setViewVisible(audioName2View);
            BTViewUtils.setViewVisible(audioName3View);
            if (!TextUtils.isEmpty(album.audioList.get(0).getTitle())) {
                audioName1View.setBTText(album.audioList.get(0).getTitle());
                audioName1View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName1View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName1View);
            }
            if (!TextUtils.isEmpty(album.audioList.get(1).getTitle())) {
                audioName2View.setBTText(album.audioList.get(1).getTitle());
                audioName2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName2View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName2View);
            }
            if (!TextUtils.isEmpty(album.audioList.get(2).getTitle())) {
                audioName3View.setBTText(album.audioList.get(2).getTitle());
                audioName3View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parenting_toplist_drawable_left,0,0,0);
                audioName3View.setCompoundDrawablePadding(drawablePadding);
            } else {
                BTViewUtils.setViewGone(audioName3View);
            }
        }

        // Only the first file item is checked, and a null first item is left untouched.
        if (album.getFileItemList() != null && !album.getFileItemList().isEmpty()) {
            FileItem fileItem = album.getFileItemList().get(0);
            if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                // When either display size is zero, both are set to the same top-list item height
                // dimension, giving a square size. This writes directly into the FileItem object
                // taken from the list.
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.treasury_top_list_item_height);
            }
        }
    }

    public void setThumb(Bitmap thumb) {
        if (thumb != null) {
            // A real bitmap fills the view and is cropped to it. The default drawable is centered
            // and only scaled down, never enlarged.
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageBitmap(thumb);
        } else {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setImageResource(R.drawable.drawable_default_album_view_thumb);
        }
    }

    /**
     * Each view has its own load target, and every callback updates that view's thumbView.
     */
    ITarget<Bitmap> picImg = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int loadFrom) {
            // showLoadedThumb only forwards to setThumb, so a null result also shows the default
            // drawable.
            showLoadedThumb(result, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int loadFrom) {
            // The placeholder and error drawables passed in are ignored; both cases show the
            // default album thumbnail through setThumb(null).
            setThumb(null);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            setThumb(null);
        }

        public void showLoadedThumb(Bitmap bitmap, int loadFrom) {
            setThumb(bitmap);
        }
    };

    public ITarget<Bitmap> getPicImg(){
        return picImg;
    }
}
