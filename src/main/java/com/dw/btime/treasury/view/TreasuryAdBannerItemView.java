/*
 * Displays a search ad banner: a title, a button label, and a banner image as wide as the screen
 * less 12 dp on each side. onFinishInflate sets a default height from DEFAULT_BANNER_RATIO.
 * setInfo resizes the image to the picture's own aspect ratio when its file data is known.
 * setPicture shows a bitmap or a flat placeholder, and getBannerIv exposes the image view.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;

public class TreasuryAdBannerItemView extends LinearLayout {
    public static final float DEFAULT_BANNER_RATIO = 2.483f;
    private TextView titleTv;
    private ImageView bannerIv;
    private TextView btnTitleTv;

    public TreasuryAdBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTv = (TextView) findViewById(R.id.tv_title);
        bannerIv = (ImageView) findViewById(R.id.iv_banner);
        btnTitleTv = (TextView) findViewById(R.id.tv_btn_title);

        // For example, a 1080 px wide screen at density 3 gives 12 dp as 36 px, so the width is
        // 1008 and the height is 1008 / 2.483, cut to 405.
        ViewGroup.LayoutParams params = bannerIv.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 12) * 2;
        params.height = (int) (params.width / DEFAULT_BANNER_RATIO);
        bannerIv.setLayoutParams(params);
    }

    public void setInfo(TreasuryAdBannerItem data) {
        if (data == null) {
            return;
        }

        titleTv.setText(data.displayTitle);
        // An empty button title falls back to the view-detail string resource.
        String btnTitle = getResources().getString(R.string.str_treasury_view_detail);
        if (!TextUtils.isEmpty(data.btnTitle)) {
            btnTitle = data.btnTitle;
        }
        btnTitleTv.setText(btnTitle);

        if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
            FileItem fileItem = data.fileItemList.get(0);
            fileItem.index = 0;
            fileItem.displayWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 12) * 2;
            fileItem.displayHeight = (int) (fileItem.displayWidth / DEFAULT_BANNER_RATIO);

            // Parsed FileData is cached on the file item, so a later setInfo with the same item
            // skips parsing.
            if (!TextUtils.isEmpty(fileItem.gsonData)) {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }

                if (fileItem.fileData != null) {
                    FileData f = (FileData) fileItem.fileData;

                    // With a known positive width, the height follows the image: 800 by 600 gives
                    // a ratio of 0.75, so a 1008 px width becomes 756 px high. Otherwise the
                    // default ratio stays.
                    if (f.getWidth() != null && f.getHeight() != null && f.getWidth() > 0) {
                        float ratio = (float) f.getHeight() / f.getWidth();
                        fileItem.displayWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 12) * 2;
                        fileItem.displayHeight = (int) (fileItem.displayWidth * ratio );
                    }
                    data.fileItemList.set(0, fileItem);
                }
            }

            // The image view takes the final size, whether it came from the default ratio or from
            // the file data.
            ViewGroup.LayoutParams params = bannerIv.getLayoutParams();
            params.width = fileItem.displayWidth;
            params.height = fileItem.displayHeight;
            bannerIv.setLayoutParams(params);
        }
    }

    public void setPicture(Bitmap bitmap) {
        if (bitmap != null) {
            bannerIv.setImageBitmap(bitmap);
        } else {
            // With no bitmap, a solid color drawable replaces whatever image was shown before.
            bannerIv.setImageDrawable(new ColorDrawable(0XFFF0F0F0));
        }
    }

    public ImageView getBannerIv() {
        return bannerIv;
    }
}
