/*
 * Binds one theme in a selectable list: a rounded thumbnail, title, label, an optional divider,
 * and a status button showing whether the theme is selected. Tapping the status of an unselected
 * theme reports the holder's adapter position to OnThemeChangeListener. notifyItem refreshes just
 * the status without reloading the image. addViewLog reports a view event with the tracking info
 * stored by setInfo.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdThemeViewHolder extends BaseRecyclerHolder {
    private ImageView thumbImage;
    private TextView statusTv;
    private TextView titleTv;
    private TextView labelTv;
    private View dividerView;

    public HdThemeViewHolder(View itemView) {
        super(itemView);
        thumbImage = (ImageView) itemView.findViewById(R.id.thumb_iv);
        statusTv = (TextView) itemView.findViewById(R.id.status_tv);
        titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        labelTv = (TextView) itemView.findViewById(R.id.label_tv);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    public void setInfo(final HdThemeItem item, final OnThemeChangeListener changeListener) {
        if (item == null)
            return;
        // Stored for addViewLog before any other binding happens.
        logTrackInfo = item.getLogTrackInfo();
        if (item.isDivider()) {
            BTViewUtils.setViewVisible(dividerView);
        } else {
            BTViewUtils.setViewGone(dividerView);
        }
        // The first file is requested as a 55dp square and rounded with a 2dp corner radius when
        // it arrives.
        if (thumbImage != null && item.fileItemList != null && item.getFileItemList().size() > 0) {
            FileItem fileItem = (FileItem) item.getFileItemList().get(0);
            fileItem.displayWidth = fileItem.displayHeight = ScreenUtils.dp2px(itemView.getContext(), 55);
            BTImageLoader.loadImage(itemView, fileItem, new SimpleITarget() {
                @Override
                public void loadResult(final Object resource, int requestId) {
                    applyBitmap((Bitmap) resource, requestId);
                }

                public void applyBitmap(final Bitmap bitmap, int requestId) {
                    Bitmap roundBitmap = null;
                    // If rounding runs out of memory, roundBitmap stays null and the previous
                    // image is left in place.
                    try {
                        roundBitmap
                                = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(itemView.getContext(), 2));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                    if (roundBitmap != null) {
                        thumbImage.setImageBitmap(roundBitmap);
                    }
                }
            });
        } else {
            // Without an image file, the image is cleared and a grey background is set behind the thumbnail.
            thumbImage.setImageDrawable(null);
            thumbImage.setBackgroundColor(Color.parseColor("#e0e0e0"));
        }

        if (titleTv != null) {
            titleTv.setText(item.getTitle());
        }

        if (labelTv != null) {
            labelTv.setText(item.getLabel());
        }
        updateStatus(item);
        if (statusTv != null) {
            // A new listener is set on each bind, so it captures the current item and
            // changeListener.
            statusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the theme that is already selected are ignored, so the listener
                    // hears only about changes.
                    if(item.isSelect()){
                        return;
                    }
                    if (changeListener != null) {
                        // The position is read when the tap happens rather than at bind time, so
                        // it follows any move of the row since binding.
                        changeListener.onThemeChange(v, getAdapterPosition());
                    }
                }
            });
        }

    }

    /**
     * Selected themes show grey text on a transparent background; unselected ones show Y1 text on
     * the status drawable.
     */
    private void updateStatus(HdThemeItem item) {
        if (item == null)
            return;

        if (statusTv != null) {
            if (item.isSelect()) {
                statusTv.setText(R.string.str_hd_theme_selected);
                statusTv.setTextColor(itemView.getContext().getResources().getColor(R.color.color_AAAAAA));
                statusTv.setBackgroundColor(Color.TRANSPARENT);
            } else {
                statusTv.setText(R.string.str_hd_theme_select_not);
                statusTv.setTextColor(itemView.getContext().getResources().getColor(R.color.Y1));
                statusTv.setBackgroundResource(R.drawable.bg_hd_theme_status);
            }
        }
    }

    /**
     * Refreshes only the status text and colours; the item's isSelect value must already hold the
     * new state.
     */
    public void notifyItem(HdThemeItem item){
        updateStatus(item);
    }

    public static int getLayoutId() {
        return R.layout.item_hd_theme;
    }

    public interface OnThemeChangeListener {
        void onThemeChange(View v, int position);
    }

    @Override
    public void addViewLog() {
        super.addViewLog();
        if (!TextUtils.isEmpty(logTrackInfo)) {
            AliAnalytics.logAiV3("AI_THEME_LIST", "View", logTrackInfo, null);
        }
    }
}
