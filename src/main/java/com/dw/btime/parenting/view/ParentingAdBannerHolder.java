/*
 * Binds a ParentingAdBannerItem to a RecyclerView row made of an ad image, an optional title, a
 * divider line and a close button. setInfo stores the item and its banner, sizes the image from
 * the first file item and shows or hides the title; the close button later reports that stored
 * banner and item to the block listener, so clicks before any setInfo pass nulls. onFontChanged
 * resizes the title text when the large-font setting flips.
 */
package com.dw.btime.parenting.view;

import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.ad.api.AdBannerExtInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingAdBlockListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingAdBannerHolder extends BaseRecyclerImgHolder {
    private ParentingAdBannerItem item;
    private ImageView adImageView;
    private ImageView lineView;
    private ImageView closeView;
    private MonitorTextView titleView;
    private AdBanner adBanner;
    private OnParentingAdBlockListener blockListener;

    public ParentingAdBannerHolder(View itemView) {
        super(itemView);
        lineView = itemView.findViewById(R.id.line);
        adImageView = itemView.findViewById(R.id.iv_ad);
        // Exposes the ad image view through the base holder's img field.
        img = adImageView;
        closeView = itemView.findViewById(R.id.iv_close);
        titleView = itemView.findViewById(R.id.tv_ad_title);

        closeView.setClickable(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnAdBlockListener may be called after
                // construction.
                if (blockListener != null) {
                    blockListener.onAdBannerBlock(adBanner, item);
                }
            }
        });
    }
    public void setOnAdBlockListener(OnParentingAdBlockListener blockListener) {
        this.blockListener = blockListener;
    }
    public void setInfo(ParentingAdBannerItem item) {
        this.item = item;
        if (item != null) {
            logTrackInfo = item.logTrackInfo;
            adBanner = item.adBanner;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                // Forces the first file item's index to 0 on the shared item object before sizing
                // it.
                fileItem.index = 0;
                // The fixed width is the screen width minus the horizontal padding on both sides,
                // e.g. 1080 px minus 2 × 32 px gives 1016 px; the height is derived from it and
                // then applied to the image view.
                FileDataUtils.adjustFileItemHeightWithFixWidth(
                        fileItem,
                        ScreenUtils.getScreenWidth(adImageView.getContext()) -
                                adImageView.getResources().getDimensionPixelSize(
                                        R.dimen.parenting_ad_banner_horizontal_padding) * 2,
                        0.2754821f);
                FileDataUtils.adjustViewSizeWithFileItem(adImageView, fileItem);
            }
            // With ext info, the title text is set and the title is shown. Without
            // it, the title is cleared and hidden.
            if (item.adBanner != null && item.adBanner.getExtInfo() != null) {
                AdBannerExtInfo extInfo = item.adBanner.getExtInfo();
                if (titleView != null) {
                    titleView.setText(extInfo.getBtnTitle());
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView != null) {
                    titleView.setText("");
                }
                BTViewUtils.setViewGone(titleView);
            }
        } else {
            // A null item clears the banner, so getAdBanner returns null and the title is hidden.
            adBanner = null;
            if (titleView != null) {
                titleView.setText("");
            }
            BTViewUtils.setViewGone(titleView);
        }
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void showLine(boolean show) {
        if (lineView != null) {
            lineView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFontChanged() {
        boolean changeLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        // Text size changes only when the setting differs from the last recorded value; largeFont
        // is then updated so repeated calls do nothing.
        if ((changeLargeFont && !largeFont) || (!changeLargeFont && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleView);
        }
        largeFont = changeLargeFont;
    }
}
