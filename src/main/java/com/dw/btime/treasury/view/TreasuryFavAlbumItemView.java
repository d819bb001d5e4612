/*
 * Renders one album tile. The constructors inflate the layout into this view and cache its
 * children, setAlbumInfo fills the title, song count and favorite styling, and setThumb sets the
 * picture. setAlbumInfo also writes default display sizes into the album's first file item when
 * its width or height is zero. getPicImg returns the image view that the picture is loaded into.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.List;
import java.util.Locale;

public class TreasuryFavAlbumItemView extends RelativeLayout {
    private ImageView picView;
    private ImageView tagView;
    private ImageView dividerView;
    private MonitorTextView nameView;
    private MonitorTextView desView;
    private ImageView gradientView;

    /**
     * The constructors chain down to the three-argument one, so every construction path inflates
     * the layout and caches the views.
     */
    public TreasuryFavAlbumItemView(Context context) {
        this(context, null);
    }

    public TreasuryFavAlbumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryFavAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children sit directly under this RelativeLayout, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.view_treasury_fav_album_item, this, true);
        picView = findViewById(R.id.img_treasury_fav_album_pic);
        tagView = findViewById(R.id.img_treasury_fav_album_tag);
        dividerView = findViewById(R.id.img_treasury_fav_album_divider);
        nameView = findViewById(R.id.tv_treasury_fav_album_name);
        desView = findViewById(R.id.tv_treasury_fav_album_des);
        gradientView = findViewById(R.id.img_treasury_fav_album_gradient);
    }

    public void setAlbumInfo(TreasuryAlbumItem item) {
        if (item != null) {
            nameView.setBTText(item.title);
            int songNum = item.songNum;
            // A zero songNum falls back to the count of audios the treasury manager returns for
            // albId. For example, songNum 0 with 12 audios shows 12. If the manager returns null,
            // 0 is shown.
            if (songNum == 0) {
                List<LibAudio> audioList = BTEngine.singleton().getTreasuryMgr().getAudios(item.albId);
                if (audioList != null) {
                    songNum = audioList.size();
                }
            }
            // The amount_to string is formatted with the default locale and receives songNum as
            // its argument.
            desView.setBTText(String.format(Locale.getDefault(),getResources().getString(R.string.amount_to), songNum));
            // Favorite albums show the tag and the gradient and hide the divider; other albums do
            // the reverse.
            if (item.isFavAlbum) {
                BTViewUtils.setViewVisible(tagView);
                BTViewUtils.setViewInVisible(dividerView);
                BTViewUtils.setViewVisible(gradientView);
            } else {
                BTViewUtils.setViewGone(tagView);
                BTViewUtils.setViewVisible(dividerView);
                BTViewUtils.setViewGone(gradientView);
            }
            if (item.getFileItemList() != null && !item.getFileItemList().isEmpty()) {
                FileItem fileItem = item.getFileItemList().get(0);
                // Only a missing size is replaced, and then both sides get the square item
                // dimension. For example, a 0x300 item becomes NxN, where N is
                // treasury_fav_item_img_width_height in pixels.
                if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                    fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.treasury_fav_item_img_width_height);
                    fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.treasury_fav_item_img_width_height);
                }
            }
        }
    }

    /**
     * A null bitmap fills the picture with an opaque light gray placeholder.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        } else {
            ColorDrawable dra = new ColorDrawable(0xffeeeeee);
            picView.setImageDrawable(dra);
        }
    }

    public ImageView getPicImg() {
        return picView;
    }
}
