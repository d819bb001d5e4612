/*
 * Binds one daily-listen song row: a rounded cover, a title, an optional tag and a play or pause
 * icon. It also shows either a detail description or a list-style subhead with a mask and divider.
 * setInfo picks between these two layouts by the item's isDetail flag and resets every view it
 * touches, so a recycled row shows nothing from its earlier item. Taps go to OnSongClickCallBack,
 * with a flag that separates a thumbnail tap from a row tap.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.hardware.model.HdHomeDailyListenItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeSongHolder extends BaseRecyclerHolder {

    private ImageView coverIv;
    private TextView titleTv;
    private TextView descTv;
    private TextView tagTv;
    private View dividerView;
    private View songRootView;
    private View thumbView;
    private OnSongClickCallBack songClickCallBack;

    private ImageView playBtnIv;
    private View maskBgView;
    private TextView subheadTv;

    public HdHomeSongHolder(View itemView) {
        super(itemView);
        coverIv = (ImageView) itemView.findViewById(R.id.iv_cover);
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        descTv = (TextView) itemView.findViewById(R.id.tv_desc);
        tagTv = (TextView) itemView.findViewById(R.id.tv_tag);
        dividerView = itemView.findViewById(R.id.view_divider);
        songRootView = itemView.findViewById(R.id.lay_song_root);
        thumbView = itemView.findViewById(R.id.thumb_view);

        playBtnIv = (ImageView) itemView.findViewById(R.id.play_btn);
        maskBgView = findViewById(R.id.mask_bg);
        subheadTv = (TextView) findViewById(R.id.tv_subhead);
    }

    public void setInfo(final HdHomeDailyListenItem dailyListenItem) {
        if (dailyListenItem == null) {
            return;
        }
        if (dailyListenItem.fileItemList != null && dailyListenItem.fileItemList.size() > 0) {
            FileItem fileItem = dailyListenItem.fileItemList.get(0);
            // The cover is requested at the thumbnail size given by dimension resources.
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_home_listen_thumb_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_home_listen_thumb_height);
            BTImageLoader.loadImage(coverIv, fileItem, new SimpleITarget() {
                @Override
                public void loadResult(Object result, int loadId) {
                    loadRoundedBitmap((Bitmap) result, loadId);
                }

                public void loadRoundedBitmap(Bitmap bitmap, int loadId) {
                    // Corners are rounded with a 4dp radius. If rounding throws
                    // OutOfMemoryException, bitmap still holds the loaded image, so the square
                    // cover is shown instead.
                    try {
                        bitmap = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(itemView.getContext(), 4));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                    // A null bitmap leaves coverIv as it was.
                    if (bitmap != null) {
                        coverIv.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // Without a file item, a solid placeholder color replaces any earlier cover.
            coverIv.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
        // Both branches set a drawable, so a recycled row never keeps the icon from the other play
        // state.
        if (dailyListenItem.isPlaying) {
            playBtnIv.setImageResource(R.drawable.ic_hd_home_album_pause);
        } else {
            playBtnIv.setImageResource(R.drawable.ic_hd_home_album_play);
        }
        if (dailyListenItem.isDetail) {
            descTv.setText(StringUtils.getNoNullString(dailyListenItem.desc));
            BTViewUtils.setViewGone(subheadTv);
            BTViewUtils.setViewVisible(descTv);

            BTViewUtils.setViewGone(maskBgView);
            BTViewUtils.setViewGone(playBtnIv);
            BTViewUtils.setViewGone(dividerView);
            // Detail mode pads the root 4dp on top and 10dp at the bottom. The list branch sets
            // the padding back to zero, so a row that moves between modes does not keep the detail
            // padding.
            songRootView.setPadding(0, ScreenUtils.dp2px(getContext(), 4), 0, ScreenUtils.dp2px(getContext(), 10));
        } else {
            subheadTv.setText(StringUtils.getNoNullString(dailyListenItem.subhead));
            BTViewUtils.setViewVisible(subheadTv);
            BTViewUtils.setViewGone(descTv);

            BTViewUtils.setViewVisible(maskBgView);
            BTViewUtils.setViewVisible(playBtnIv);
            // The bottom row uses INVISIBLE rather than GONE, so the divider is not drawn but
            // still takes its space in the layout.
            if (dailyListenItem.isBottom) {
                BTViewUtils.setViewInVisible(dividerView);
            } else {
                BTViewUtils.setViewVisible(dividerView);
            }
            songRootView.setPadding(0, 0, 0, 0);
        }
        titleTv.setText(StringUtils.getNoNullString(dailyListenItem.title));
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the tag.
        // The text is still set on the hidden view.
        if (TextUtils.isEmpty(dailyListenItem.themeTypeStr)) {
            tagTv.setVisibility(View.GONE);
        } else {
            tagTv.setVisibility(View.VISIBLE);
        }
        tagTv.setText(StringUtils.getNoNullString(dailyListenItem.themeTypeStr));
        // A row tap reports isPlay false and a thumbnail tap reports true; both pass the same
        // item.
        songRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songClickCallBack != null) {
                    songClickCallBack.onSongItemClick(dailyListenItem, false);
                }
            }
        });
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songClickCallBack != null) {
                    songClickCallBack.onSongItemClick(dailyListenItem, true);
                }
            }
        });
    }

    public void setOnSongClickCallBack(OnSongClickCallBack songClickCallBack) {
        this.songClickCallBack = songClickCallBack;
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_song;
    }

    /**
     * isPlay is true only when the tap came from the thumbnail view.
     */
    public interface OnSongClickCallBack {
        void onSongItemClick(HdHomeDailyListenItem dailyListenItem, boolean isPlay);
    }
}
