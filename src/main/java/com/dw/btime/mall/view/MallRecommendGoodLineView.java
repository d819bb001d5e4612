/*
 * Shows two recommended goods side by side in one row, each with a photo frame, title,
 * description, optional price label, price and sold-out badge. setInfo takes a pair of items and
 * sizes both photos from the requested row width and the images' aspect ratios, giving both the
 * same height. It then writes the text and price colors and stores each side's id, custom value
 * and log info for its click handler. Thumbnails arrive separately: the caller hands getLeftThumb
 * or getRightThumb to an image loader, whose result lands in setLeftThumb or setRightThumb. A tap
 * on either side goes to the item click listener and then to the qbb6 listener, each only when it
 * is set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.IQbb6UrlListener;

/**
 * One line item include two good items.
 */
public class MallRecommendGoodLineView extends LinearLayout {

    /**
     * Second receiver of taps, called after itemClickListener; both fire on the same tap when both
     * are set.
     */
    private IQbb6UrlListener qbb6UrlListener;

    /**
     * Receives the num_iid, custom value and log info that setInfo last stored for the tapped
     * side.
     */
    public interface OnItemClickListener {
        void onItemClick(long numIid, int custom, String log);
    }

    private View leftView, rightView;
    private TextView leftPricePrefixTv;
    private TextView leftPriceTv;
    private TextView leftRmbTv;
    private ImageView leftThumbIv;
    private TextView leftTitleTv;
    private ImageView leftSaleOutIv;
    private ImageView leftFrameIv;
    private TextView leftDescTv;
    private FrameLayout leftPhotoFl;

    private TextView rightPricePrefixTv;
    private TextView rightPriceTv;
    private TextView rightRmbTv;
    private ImageView rightThumbIv;
    private TextView rightTitleTv;
    private ImageView rightSaleOutIv;
    private ImageView rightFrameIv;
    private TextView rightDescTv;
    private FrameLayout rightPhotoFl;

   /**
    * Space in pixels from the mall_recomm_item_padding dimension; computePhotoSize subtracts it
    * three times from the row width.
    */
   private int itemPadding;
   /**
    * Click payload for each side, overwritten by setInfo only when that side's item is non-null,
    * so a missing side keeps the values from the previous bind.
    */
   private long leftNumIid, rightNumIid;
   private int leftCustom, rightCustom;
   private String leftLogTrackInfo, rightLogTrackInfo;

   private long leftQbb6Id;
   private String leftQbb6Url;
   private int leftQbb6Type;
   /**
     * Right qbb6 info.
     */
   private long rightQbb6Id;
   private String rightQbb6Url;
   private int rightQbb6Type;


   /**
    * Replaces any earlier qbb6 listener; null stops these callbacks.
    */
   public void setQbb6UrlListener(IQbb6UrlListener qbb6UrlListener) {
       this.qbb6UrlListener = qbb6UrlListener;
   }


   private OnItemClickListener itemClickListener;

    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private LayoutInflater layoutInflater;


    /**
     * Loader callback for the left photo: loadResult forwards the bitmap to setLeftThumb and
     * ignores the rotation degree. The right target below mirrors it for setRightThumb.
     */
    private SimpleITarget<Bitmap> leftThumbTarget = new SimpleITarget<Bitmap>() {
        public void onLeftThumbLoaded(Bitmap bitmap, int degree) {
            setLeftThumb(bitmap);
        }

        @Override
        public void loadResult(Bitmap bitmap, int degree) {
            onLeftThumbLoaded(bitmap, degree);
        }
    };

    private SimpleITarget<Bitmap> rightThumbTarget = new SimpleITarget<Bitmap>() {
        public void onRightThumbLoaded(Bitmap bitmap, int degree) {
            setRightThumb(bitmap);
        }

        @Override
        public void loadResult(Bitmap bitmap, int degree) {
            onRightThumbLoaded(bitmap, degree);
        }
    };


    /**
     * Inflates the row layout into this view, looks up both sides' widgets, reads the item padding
     * and wires the click handlers. The price label and rmb views are looked up on the whole row,
     * the other widgets inside their own side.
     */
    public MallRecommendGoodLineView(Context context) {
        super(context);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.mall_recommend_goods_item_line_view, this, true);

        leftView = itemView.findViewById(R.id.view_left);
        rightView = itemView.findViewById(R.id.view_right);

        leftPricePrefixTv = (TextView) itemView.findViewById(R.id.tv_price_left_prefix);
        leftRmbTv = (TextView) itemView.findViewById(R.id.tv_left_rmb);
        leftThumbIv = (ImageView) leftView.findViewById(R.id.iv_thumb_left);
        leftSaleOutIv = (ImageView) leftView.findViewById(R.id.tv_sale_out_left);
        leftFrameIv = (ImageView) leftView.findViewById(R.id.iv_left_frame);
        leftTitleTv = (TextView) leftView.findViewById(R.id.tv_title_left);
        leftPriceTv = (TextView) leftView.findViewById(R.id.tv_price_left);
        leftDescTv = (TextView) leftView.findViewById(R.id.tv_good_desc_left);
        leftPhotoFl = (FrameLayout)leftView.findViewById(R.id.fl_left);

        rightPricePrefixTv = (TextView) itemView.findViewById(R.id.tv_price_right_prefix);
        rightRmbTv = (TextView) itemView.findViewById(R.id.tv_right_rmb);
        rightThumbIv = (ImageView) rightView.findViewById(R.id.iv_thumb_right);
        rightSaleOutIv = (ImageView) rightView.findViewById(R.id.tv_sale_out_right);
        rightFrameIv = (ImageView) rightView.findViewById(R.id.iv_right_frame);
        rightTitleTv = (TextView) rightView.findViewById(R.id.tv_title_right);
        rightPriceTv = (TextView) rightView.findViewById(R.id.tv_price_right);
        rightDescTv = (TextView) rightView.findViewById(R.id.tv_good_desc_right);
        rightPhotoFl = (FrameLayout)rightView.findViewById(R.id.fl_right);


        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding);

        // The handler reads the fields at tap time, so it reports whatever the latest setInfo
        // stored, not what was current when it was attached.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(leftNumIid, leftCustom, leftLogTrackInfo);
                }
                if (qbb6UrlListener != null) {
                    qbb6UrlListener.onQbb6Click(leftQbb6Id, leftQbb6Url, leftQbb6Type, leftLogTrackInfo);
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(rightNumIid, rightCustom, rightLogTrackInfo);
                }
                if (qbb6UrlListener != null) {
                    qbb6UrlListener.onQbb6Click(rightQbb6Id, rightQbb6Url, rightQbb6Type, rightLogTrackInfo);
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still receives
        // it.
        leftView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }


    /**
     * Binds one pair of items. requestWidth is the row width in pixels used for photo sizing,
     * withBottomPadding adds 28dp under the row, and isIgnoreImageSize makes each photo a square
     * of the computed width and skips height equalizing. The item objects are changed: their
     * photoWidth and photoHeight are overwritten.
     */
    public void setInfo(MallDoubleRecommItem recommItem, int requestWidth, boolean withBottomPadding, boolean isIgnoreImageSize) {

        // Set before the null check, so even a null pair leaves a white row that still shows the
        // previous content.
        setBackgroundColor(Color.WHITE);

        if (null == recommItem) {
            return;
        }

        // Must run before the height step below, which reads the photoHeight these calls write.
        computePhotoSize(recommItem.recommItem1, requestWidth, itemPadding, isIgnoreImageSize);
        computePhotoSize(recommItem.recommItem2, requestWidth, itemPadding, isIgnoreImageSize);


        // Both photos get the taller height so the two sides line up: heights 618 and 495 both
        // become 618. With one side null or non-positive, the other side's height is used; if
        // neither is positive, both become 0.
        if (!isIgnoreImageSize) {
            int height1 = 0, height2 = 0, targetHeight = 0;
            if (recommItem.recommItem1 != null) {
                height1 = recommItem.recommItem1.photoHeight;
            }
            if (recommItem.recommItem2 != null) {
                height2 = recommItem.recommItem2.photoHeight;
            }

            if (height1 > 0 && height2 > 0) {
                targetHeight = Math.max(height1, height2);
            } else if (height1 > 0){
                targetHeight= height1;
            } else if (height2 > 0) {
                targetHeight = height2;
            }


            if (recommItem.recommItem1 != null) {
                recommItem.recommItem1.photoHeight = targetHeight;
            }
            if (recommItem.recommItem2 != null) {
                recommItem.recommItem2.photoHeight = targetHeight;
            }
        }

        // Zeroed in the else branch so padding from an earlier bind does not remain.
        if (withBottomPadding) {
            setPadding(0, 0, 0, ScreenUtils.dp2px(getContext(), 28));
        } else {
            setPadding(0, 0, 0, 0);
        }

        //左item
        if (recommItem.recommItem1 != null) {

            leftCustom = recommItem.recommItem1.custom;
            leftNumIid = recommItem.recommItem1.num_iid;
            leftLogTrackInfo = recommItem.recommItem1.logTrackInfo;

            leftView.setVisibility(VISIBLE);

            // An empty title is written as "" rather than skipped, so text from an earlier bind is
            // cleared.
            if (!TextUtils.isEmpty(recommItem.recommItem1.title)) {
                leftTitleTv.setText(recommItem.recommItem1.title);
            } else {
                leftTitleTv.setText("");
            }

            long price = recommItem.recommItem1.price_pro;
            if (!TextUtils.isEmpty(recommItem.recommItem1.priceProTitle)) {
                BTViewUtils.setViewVisible(leftPricePrefixTv);
                leftPricePrefixTv.setText(recommItem.recommItem1.priceProTitle);
            } else {
                BTViewUtils.setViewGone(leftPricePrefixTv);
            }
            // A price of -1 hides the price and rmb views. Otherwise the value is in hundredths:
            // 1999 is passed as 19.99 to a format string whose resource MallUtils picks from the
            // price.
            if (- 1 == price) {
                BTViewUtils.setViewGone(leftRmbTv);
                leftPriceTv.setVisibility(GONE);
            } else {
                BTViewUtils.setViewVisible(leftRmbTv);
                leftPriceTv.setVisibility(VISIBLE);
                leftPriceTv.setText(
                        getResources().getString(
                                MallUtils.getPriceFormatNoChar(price), (float)price/100));
            }


            // The cast assumes the photo frame sits in a LinearLayout. Existing params are reused
            // and new ones created only when absent; either way they are set again so the new size
            // takes effect.
            LayoutParams leftTmpParam = (LayoutParams) leftPhotoFl.getLayoutParams();
            if (null == leftTmpParam) {
                leftTmpParam = new LayoutParams(recommItem.recommItem1.photoWidth, recommItem.recommItem1.photoHeight);
            } else {
                leftTmpParam.width = recommItem.recommItem1.photoWidth;
                leftTmpParam.height = recommItem.recommItem1.photoHeight;
            }
            leftPhotoFl.setLayoutParams(leftTmpParam);

            // Zero or negative quantity shows the sold-out badge; otherwise it is hidden again
            // after an earlier bind.
            if (recommItem.recommItem1.quantity <= 0) {
                leftSaleOutIv.setImageResource(R.drawable.ic_mall_empty2);
                leftSaleOutIv.setVisibility(VISIBLE);
            } else {
                leftSaleOutIv.setVisibility(GONE);
            }
            leftDescTv.setText(recommItem.recommItem1.desc);


            // Rank 1 gets the member price color and any other rank the normal color; set on every
            // bind so colors from the previous item do not stay.
            if (recommItem.recommItem1.rank == 1) {
                setMemberStyle(true);
            } else {
                setNormalStyle(true);
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty side's space, so a lone left item still
            // takes its half of the row.
            leftView.setVisibility(INVISIBLE);
        }

        //右item
        if (recommItem.recommItem2 != null) {

            rightCustom = recommItem.recommItem2.custom;
            rightNumIid = recommItem.recommItem2.num_iid;
            rightLogTrackInfo = recommItem.recommItem2.logTrackInfo;

            rightView.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(recommItem.recommItem2.title)) {
                rightTitleTv.setText(recommItem.recommItem2.title);
            } else {
                rightTitleTv.setText("");
            }

            long price = recommItem.recommItem2.price_pro;
            if (!TextUtils.isEmpty(recommItem.recommItem2.priceProTitle)) {
                BTViewUtils.setViewVisible(rightPricePrefixTv);
                rightPricePrefixTv.setText(recommItem.recommItem2.priceProTitle);
            } else {
                BTViewUtils.setViewGone(rightPricePrefixTv);
            }
            if (- 1 == price) {
                BTViewUtils.setViewGone(rightRmbTv);
                rightPriceTv.setVisibility(GONE);
            } else {
                BTViewUtils.setViewVisible(rightRmbTv);
                rightPriceTv.setVisibility(VISIBLE);
                rightPriceTv.setText(getResources().getString(
                        MallUtils.getPriceFormatNoChar(price), (float)price/100));
            }


            LayoutParams rightTmpParam = (LayoutParams) rightPhotoFl.getLayoutParams();
            if (null == rightTmpParam) {
                rightTmpParam = new LayoutParams(recommItem.recommItem2.photoWidth, recommItem.recommItem2.photoHeight);
            } else {
                rightTmpParam.width = recommItem.recommItem2.photoWidth;
                rightTmpParam.height = recommItem.recommItem2.photoHeight;
            }
            rightPhotoFl.setLayoutParams(rightTmpParam);

            if (recommItem.recommItem2.quantity <= 0) {
                rightSaleOutIv.setImageResource(R.drawable.ic_mall_empty2);
                rightSaleOutIv.setVisibility(VISIBLE);
            } else {
                rightSaleOutIv.setVisibility(GONE);
            }
            rightDescTv.setText(recommItem.recommItem2.desc);


            if (recommItem.recommItem2.rank == 1) {
                setMemberStyle(false);
            } else {
                setNormalStyle(false);
            }
        } else {
            rightView.setVisibility(INVISIBLE);
        }

        // Both frame overlays are hidden on every bind, including when a side is null.
        leftFrameIv.setVisibility(GONE);
        rightFrameIv.setVisibility(GONE);
    }

    /**
     * A null bitmap puts a solid ColorDrawable placeholder in place of the old image.
     */
    public void setLeftThumb(Bitmap bitmap) {
        if (null != bitmap) {
            leftThumbIv.setImageBitmap(bitmap);
        } else {
            leftThumbIv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Hand these targets to the image loader; each routes its result to the matching setLeftThumb
     * or setRightThumb.
     */
    public ITarget<Bitmap> getLeftThumb() {
        return leftThumbTarget;
    }

    public ITarget<Bitmap> getRightThumb() {
        return rightThumbTarget;
    }

    public void setRightThumb(Bitmap bitmap) {
        if (null != bitmap) {
            rightThumbIv.setImageBitmap(bitmap);
        } else {
            rightThumbIv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Replaces any earlier listener; null stops item tap callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    //宽度是屏幕的一半，根据高宽比，计算高度
    private void computePhotoSize(MallRecommItem recommItem, int requestWidth, int padding, boolean isIgnoreImageSize){
        //屏幕宽度减去padding，再除以二
        int width = (requestWidth - 3 * padding) / 2;
        // Half of requestWidth after removing three paddings: 1080 with padding 30 gives (1080 -
        // 90) / 2 = 495. The width is computed before the null check but written only for a
        // non-null item.
        if (recommItem == null) {
            return;
        }

        // Starts square; the height is rescaled only when the url yields FileData with positive
        // width and height.
        int height = width;

        if (!isIgnoreImageSize) {

            //Compute height
            if (!TextUtils.isEmpty(recommItem.url)) {
                FileData fileData = FileDataUtils.createFileData(recommItem.url);
                if (null != fileData) {
                    int oldWidth = (fileData.getWidth() != null ? fileData.getWidth() : 0);
                    int oldHeight = (fileData.getHeight() != null ? fileData.getHeight() : 0);
                    if (oldWidth > 0 && oldHeight > 0) {
                        // Integer math keeps the image's aspect ratio: an 800 by 1000 image gives
                        // 495 * 1000 / 800 = 618, with the fraction dropped.
                        height = height * oldHeight / oldWidth;
                    }
                }
            }
        }
        // Results go back into the item itself, where setInfo reads them for the equalizing step
        // and the layout params.
        recommItem.photoWidth = width;
        recommItem.photoHeight = height;
    }

    /**
     * Colors the price label, price and rmb views of one side with the member price color; left
     * picks which side.
     */
    private void setMemberStyle(boolean left) {

        int memberColor = 0;
        if (null != leftView) {
            memberColor = leftPricePrefixTv.getResources().getColor(R.color.color_price_member);
        }

        if (left) {
            if (null != leftPricePrefixTv) {
                leftPricePrefixTv.setTextColor(memberColor);
            }

            if (null != leftPriceTv) {
                leftPriceTv.setTextColor(memberColor);
            }

            if (null != leftRmbTv) {
                leftRmbTv.setTextColor(memberColor);
            }
        } else {
            if (null != rightPricePrefixTv) {
                rightPricePrefixTv.setTextColor(memberColor);
            }
            if (null != rightPriceTv) {
                rightPriceTv.setTextColor(memberColor);
            }
            if (null != rightRmbTv) {
                rightRmbTv.setTextColor(memberColor);
            }
        }


    }

    /**
     * Same as setMemberStyle, but with the normal price color.
     */
    private void setNormalStyle(boolean left) {
        int memberColor = 0;
        if (null != leftPricePrefixTv) {
            memberColor = leftPricePrefixTv.getResources().getColor(R.color.color_price_normal);
        }

        if (left) {
            if (null != leftPricePrefixTv) {
                leftPricePrefixTv.setTextColor(memberColor);
            }

            if (null != leftPriceTv) {
                leftPriceTv.setTextColor(memberColor);
            }

            if (null != leftRmbTv) {
                leftRmbTv.setTextColor(memberColor);
            }
        } else {
            if (null != rightPricePrefixTv) {
                rightPricePrefixTv.setTextColor(memberColor);
            }

            if (null != rightPriceTv) {
                rightPriceTv.setTextColor(memberColor);
            }
            if (null != rightRmbTv) {
                rightRmbTv.setTextColor(memberColor);
            }
        }
    }
}
