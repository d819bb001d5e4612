/*
 * Binds the header of a theme list: a thumbnail with rounded corners, a blurred copy of the same
 * image as the background, a description and a play button. The theme's first file is requested at
 * a 96dp square. When it arrives, the blur runs on HdExecutorService and its result is posted
 * through MyApplication.mHandler to bgImage, while the rounded thumbnail is made and set on the
 * calling thread. Clicks on the play button go to the OnAIPlayClickListener passed to setInfo.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.hardware.HdExecutorService;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdThemeHeaderViewHolder extends BaseRecyclerHolder {
    private ImageView bgImage;
    private ImageView thumbImage;
    private TextView desTv;
    private TextView playTv;
    /**
     * Holds the first blur made by this holder. While it is non-null, later images loaded into the
     * holder are not blurred again, so the background keeps that first result.
     */
    private Bitmap blurBitmap;
    public HdThemeHeaderViewHolder(View itemView) {
        super(itemView);
        bgImage = (ImageView) itemView.findViewById(R.id.bg_iv);
        thumbImage = (ImageView) itemView.findViewById(R.id.thumb_iv);
        desTv = (TextView) itemView.findViewById(R.id.des_tv);
        playTv = (TextView) itemView.findViewById(R.id.play_tv);
    }

    public void setInfo(HdThemeItem item, final OnAIPlayClickListener aiPlayListener) {
        if (item == null) {
            return;
        }
        List<FileItem> mBgItems = item.fileItemList;
        if (mBgItems != null && mBgItems.size() > 0) {
            FileItem fileItem = mBgItems.get(0);
            // The display size is set on the file item before loading, so the loader returns an
            // image sized for a 96dp square.
            fileItem.displayWidth = ScreenUtils.dp2px(itemView.getContext(), 96);
            fileItem.displayHeight = ScreenUtils.dp2px(itemView.getContext(), 96);
            BTImageLoader.loadImage(itemView, fileItem, new SimpleITarget() {
                @Override
                public void loadResult(final Object resource, int requestId) {
                    // The loader's result is cast to Bitmap, so this target expects bitmap
                    // resources.
                    applyBitmap((Bitmap) resource, requestId);
                }

                public void applyBitmap(final Bitmap bitmap, int requestId) {
                    try {
                        HdExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (blurBitmap == null) {
                                    try {
                                        blurBitmap = BTBitmapUtils.boxBlurFilter(bitmap);
                                        if (blurBitmap != null) {
                                            // Trims 1dp from the left and right edges of the blur
                                            // and keeps the full height. For a 200px-wide blur
                                            // with 1dp = 3px, the crop starts at x=3 and is 194px
                                            // wide.
                                            final int size = ScreenUtils.dp2px(itemView.getContext(), 1);
                                            final Bitmap viewBmp
                                                    = Bitmap.createBitmap(blurBitmap, size, 0, blurBitmap.getWidth() - size * 2, blurBitmap.getHeight(), new Matrix(), true);
                                            // The crop is built on the worker thread; only the
                                            // setImageBitmap call is posted back.
                                            MyApplication.mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bgImage.setImageBitmap(viewBmp);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        Bitmap roundBitmap
                                = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(itemView.getContext(), 2));
                        thumbImage.setImageBitmap(roundBitmap);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadError(Drawable error, int requestId) {
                    super.loadError(error, requestId);
                }
            });
        } else {
            // With no files, a solid colour resource fills the thumbnail and no background blur is
            // made.
            thumbImage.setImageResource(R.color.color_E0E0E0);
        }
        if (desTv != null) {
            desTv.setText(item.getDes());
        }

        // The listener is replaced on each bind, so clicks reach the latest aiPlayListener; a null
        // listener makes the click do nothing.
        playTv.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aiPlayListener != null) {
                    aiPlayListener.onAIPlayClick(v);
                }
            }
        }));
    }

    public static int getLayoutId() {
        return R.layout.item_hd_theme_list_head;
    }

    public interface OnAIPlayClickListener {
        void onAIPlayClick(View v);
    }
}
