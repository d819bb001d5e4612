/*
 * Shows a banner row that inflates its own layout with a picture, a close button and a tag label.
 * It also serves as the image-load target for the picture. setBanner sizes the picture from the
 * banner's first file item against the screen width and fills the tag from the extInfo button
 * title; setBannerWithoutSetFileItem does only the tag part. setCloseable stores the flag that
 * setOnCloseBtnClick reads, so it must be called first for the tag label's click to match.
 * Placeholder, error and result callbacks all end in setThumb.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;

public class CloseableBannerView extends RelativeLayout implements ITarget<Bitmap>, AllowBannerClose {

    private ImageView picImage;
    private ImageView closeButton;
    private boolean closeable = true;
    private TextView tagText;

    public CloseableBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated in this constructor, and the other two chain into it, so every
        // constructor inflates the child views.
        LayoutInflater.from(context).inflate(R.layout.view_treasury_album_banner, this, true);

        picImage = (ImageView) findViewById(R.id.img_treasury_album_banner_pic);
        closeButton = (ImageView) findViewById(R.id.img_treasury_album_banner_close);
        tagText = (TextView) findViewById(R.id.tv_treasury_album_banner_tag);

        // The default 4dp top and bottom padding can be replaced with setTopBottomPadding or
        // removed with removeTopAndBottomPadding.
        int padding = ScreenUtils.dp2px(context, 4.0F);
        setPadding(0, padding, 0, padding);
    }

    public CloseableBannerView(Context context) {
        this(context, null);
    }

    public CloseableBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTopBottomPadding(int top, int bottom) {
        setPadding(0, top, 0, bottom);
    }

    public void removeTopAndBottomPadding()
    {
        setPadding(0, 0, 0, 0);
    }

    public ImageView getPicImg(){
        return picImage;
    }

    public void layoutImage(int imgWidth,int itemHeight)
    {
        if(picImage != null){
            RelativeLayout.LayoutParams picLayParams = (RelativeLayout.LayoutParams)picImage.getLayoutParams();
            if(picLayParams != null){
                // Layout params are set only when a size changes, because setLayoutParams requests
                // a new layout even when the values are the same.
                if(picLayParams.height != itemHeight || picLayParams.width != imgWidth){
                    picLayParams.height = itemHeight;
                    picLayParams.width = imgWidth;
                    picImage.setLayoutParams(picLayParams);
                }
            }
        }
    }
    public void setBanner(AdBannerItem banner, float height) {
        if (banner == null) {
            return;
        }

        FileItem bannerItem = null;
        // Only the first file item of the banner is used for the picture.
        if (banner.fileItemList != null && !banner.fileItemList.isEmpty()) {
            bannerItem = banner.fileItemList.get(0);
        }

        if (bannerItem != null) {
            // The item's height is adjusted for a fixed width equal to the screen width, with
            // height passed through as given; the one-argument overload passes 0.3. The view is
            // then resized to match that item.
            FileDataUtils.adjustFileItemHeightWithFixWidth(bannerItem, ScreenUtils.getScreenWidth(getContext()), height);
            bannerItem.index = 0;
            FileDataUtils.adjustViewSizeWithFileItem(picImage, bannerItem);
        }

        // The tag shows only when extInfo exists and its button title is non-empty; in every other
        // case the tag is hidden.
        if (banner.extInfo != null) {
            if (TextUtils.isEmpty(banner.extInfo.getBtnTitle())) {
                BTViewUtils.setViewGone(tagText);
            } else {
                BTViewUtils.setViewVisible(tagText);
                tagText.setText(banner.extInfo.getBtnTitle());
            }
        } else {
            BTViewUtils.setViewGone(tagText);
        }
    }

    public void setBanner(AdBannerItem banner) {
        setBanner(banner, 0.3F);
    }

    public void setBannerWithoutSetFileItem(AdBannerItem banner) {
        if (banner == null) {
            return;
        }

        if (banner.extInfo != null) {
            if (TextUtils.isEmpty(banner.extInfo.getBtnTitle())) {
                BTViewUtils.setViewGone(tagText);
            } else {
                BTViewUtils.setViewVisible(tagText);
                tagText.setText(banner.extInfo.getBtnTitle());
            }
        } else {
            BTViewUtils.setViewGone(tagText);
        }
    }

    @Override
    public void setOnCloseBtnClick(View.OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }

        // When closeable, tapping the tag label also fires the close listener; otherwise the tag's
        // click is cleared. The close button gets the listener either way, and setCloseable hides
        // or shows it.
        if (closeable) {
            if (tagText != null) {
                tagText.setOnClickListener(listener);
            }
        } else {
            if (tagText != null) {
                tagText.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
        if (closeable) {
            BTViewUtils.setViewVisible(closeButton);
        } else {
            BTViewUtils.setViewGone(closeButton);
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            picImage.setImageBitmap(bitmap);
        } else {
            // With no bitmap, the picture shows an opaque light grey fill.
            picImage.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public void setTagText(String text) {
        if (TextUtils.isEmpty(text)) {
            BTViewUtils.setViewGone(tagText);
        } else {
            BTViewUtils.setViewVisible(tagText);
            tagText.setText(text);
        }
    }

    /**
     * The placeholder and error drawables are ignored; both are treated as a null result, which
     * gives the grey fill.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadError(Drawable drawable, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadResult(Bitmap resource, int flag) {
        setThumb(resource);
    }
}
