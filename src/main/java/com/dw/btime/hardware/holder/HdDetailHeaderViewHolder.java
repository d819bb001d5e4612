/*
 * Binds the header of a detail page: a blurred background, a rounded cover image, text rows, a
 * source badge, and play-all and collect buttons. The holder is itself the image-load target for
 * the cover, and bgImgTarget is the separate target for the background. The page adapter calls
 * setInfo with an HDThemeDetailItem and registers an OnHeaderClickListener. Both buttons look up
 * that listener when clicked, so it can be set before or after binding.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.hardware.model.HDThemeDetailItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class HdDetailHeaderViewHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {

    public ImageView mIvBgImg;

    public MonitorTextView mTvTitle;

    public MonitorTextView mTvDesc;

    public MonitorTextView mTvListerNum;

    public MonitorTextView mTvSubTitle;

    public MonitorTextView mTvPlayAll;

    public MonitorTextView mTvCollect;

    public Space mDivHelp;

    public ImageView mIvImg;

    /**
     * Cached blur of the first non-null background bitmap. It stays for the life of the holder, so
     * later background bitmaps are not blurred again.
     */
    private Bitmap blurredBitmap;

    private ImageView mIvSource;

    private OnHeaderClickListener headerClickListener;

    /**
     * The raw SimpleITarget hands over an Object, and loadResult casts it to Bitmap. A null
     * result, or one that is not a Bitmap, reaches showBgImage as null or fails the cast.
     */
    public SimpleITarget<Bitmap> bgImgTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object object, int code) {
            showBgImage((Bitmap) object, code);
        }
    };

    /**
     * A placeholder and an error both go through the null-bitmap path in loadResult, so the cover
     * shows the rounded default image instead of the loader's drawable.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int code) {
        loadResult(null, code);
    }

    @Override
    public void loadError(Drawable drawable, int code) {
        loadResult(null, code);
    }

    /**
     * Rounds whatever bitmap arrives, or the default cover, to a 5dp corner radius.
     */
    @Override
    public void loadResult(Bitmap bitmap, int code) {
        try {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mIvImg.getContext().getResources(), R.drawable.ic_hd_collection_default);
            }

            bitmap = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(mIvImg.getContext(), 5));
            mIvImg.setImageBitmap(bitmap);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
            if (bitmap == null) {
                mIvImg.setImageResource(R.drawable.ic_hd_collection_default);
            } else {
                mIvImg.setImageBitmap(bitmap);
            }
        }

    }

    public HdDetailHeaderViewHolder(View itemView) {
        super(itemView);
        mIvBgImg = (ImageView) itemView.findViewById(R.id.iv_detail_header_bg_img);
        mIvImg = (ImageView) itemView.findViewById(R.id.iv_detail_header_img);
        mDivHelp = (Space) itemView.findViewById(R.id.div_detail_header_help);
        mTvTitle = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_title);
        mTvDesc = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_desc);
        mTvListerNum = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_lister_num);
        mTvSubTitle = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_sub_title);
        mTvPlayAll = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_play_all);
        mTvCollect = (MonitorTextView) itemView.findViewById(R.id.tv_detail_header_collect);
        mIvSource = (ImageView) itemView.findViewById(R.id.iv_detail_header_source);

        // From API 21 the spacer is made as tall as the status bar, so the header content starts
        // below it. On older versions the spacer is gone and takes no space.
        if (Utils.getSDKVersion() >= 21) {
            BTViewUtils.setViewVisible(mDivHelp);
            int h = BTScreenUtils.getStatusBarHeight(mDivHelp.getContext());
            ViewGroup.LayoutParams params = mDivHelp.getLayoutParams();
            params.height = h;
            mDivHelp.setLayoutParams(params);
        } else {
            BTViewUtils.setViewGone(mDivHelp);
        }
    }

    public void setInfo(HDThemeDetailItem item) {
        if (item == null) {
            return;
        }

        // The title row shows fitAge, not a title field. A null or empty value becomes an empty
        // string.
        mTvTitle.setText(TextUtils.isEmpty(item.fitAge) ? "" : item.fitAge);
        mTvDesc.setText(TextUtils.isEmpty(item.desc) ? "" : item.desc);

        // When themeType is 2 or itemType is 3, subhead goes into the listener-count view and the
        // subtitle is hidden. Because it is made invisible rather than gone, it keeps its layout
        // space.
        if (item.themeType == 2 || item.itemType == 3) {
            BTViewUtils.setViewVisible(mTvListerNum);
            BTViewUtils.setViewInVisible(mTvSubTitle);
            mTvListerNum.setText(TextUtils.isEmpty(item.subhead) ? "" : item.subhead);
        } else {
            BTViewUtils.setViewInVisible(mTvListerNum);
            mTvSubTitle.setText(TextUtils.isEmpty(item.subhead) ? "" : item.subhead);
            // On the other path, the subtitle is visible only when subhead is non-empty.
            if (TextUtils.isEmpty(item.subhead)) {
                BTViewUtils.setViewInVisible(mTvSubTitle);
            } else BTViewUtils.setViewVisible(mTvSubTitle);
        }
        // Source 2 and source 1 each show their own badge. Every other value, including 0, hides
        // the badge completely.
        if (item.source == 2) {
            BTViewUtils.setViewVisible(mIvSource);
            mIvSource.setImageResource(R.drawable.ic_album_ximalaya);
        } else if (item.source == 1) {
            BTViewUtils.setViewVisible(mIvSource);
            mIvSource.setImageResource(R.drawable.ic_album_fm);
        } else if (item.source == 0) {
            BTViewUtils.setViewGone(mIvSource);
        } else {
            BTViewUtils.setViewGone(mIvSource);
        }
        mTvPlayAll.setOnClickListener(v -> {
            if (headerClickListener != null) {
                headerClickListener.onPlayAllClick();
            }
        });
        if (item.liked) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_sel);
            // setCompoundDrawables draws a drawable only with the bounds it already has, so the
            // minimum width and height are set first. Without this step the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvCollect.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvCollect.setCompoundDrawables(drawable, null, null, null);
        }
        mTvCollect.setOnClickListener(v -> {
            if (headerClickListener != null) {
                headerClickListener.onCollectClick();
            }
        });
    }

    public ITarget<Bitmap> getBgImgTarget() {
        return bgImgTarget;
    }

    public void setHeaderClickListener(OnHeaderClickListener l) {
        this.headerClickListener = l;
    }

    public interface OnHeaderClickListener {
        void onPlayAllClick();

        void onCollectClick();
    }

    // Shows a blurred copy of the background bitmap, created once and reused
    private void showBgImage(Bitmap bitmap, int code) {
        // A null bitmap, which covers load failure, gives a flat light-grey fill instead of an
        // image.
        if (bitmap == null) {
            mIvBgImg.setImageDrawable(new ColorDrawable(0XFFEBEBEB));
        } else {
            try {
                if (blurredBitmap== null) {
                    blurredBitmap = BTBitmapUtils.boxBlurFilter(bitmap, 15,15);
                }

                mIvBgImg.setImageBitmap(blurredBitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                mIvBgImg.setImageBitmap(bitmap);
            }

        }
    }

}
