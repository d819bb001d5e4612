/*
 * RecyclerView holder for one row of two goods cards, left and right, each with its own views,
 * goods object, id and track info. The constructor computes a thumbnail height from the screen
 * width, then finds the views, sizes the thumbnail containers and wires the clicks. The adapter
 * calls setOnGoodItemClick, then the set*GoodInfo methods, then loads images into the targets from
 * getLeftThumbTarget and getRightThumbTarget. bindGoodInfo fills one side: it picks the member or
 * the promotion price, colors it, and shows the sold-out mark and title. onClick uses the view id
 * to route clicks to the listener with that side's id.
 */
package com.dw.btime.mall.addon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 *
 * 双列商品holder
 */
public class MallAddOnItemLineHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private ImageView leftThumbView;
    private MonitorTextView leftNameView;
    private TextView leftPriceTitleView;
    private TextView leftPriceView;
    private TextView leftRmbView;
    private Button leftAddToCartButton;
    private View leftSoldOutView;
    /**
     * The goods object and id are stored at bind time so that onClick can pass them to the
     * listener.
     */
    private MallAddOnGoodItem leftGoodItem;
    private long leftGoodId;

    private ImageView rightThumbView;
    private MonitorTextView rightNameView;
    private TextView rightPriceTitleView;
    private TextView rightPriceView;
    private TextView rightRmbView;
    private Button rightAddToCartButton;
    private View rightSoldOutView;
    private MallAddOnGoodItem rightGoodItem;
    private long rightGoodId;

    private View leftItemView;
    private View rightItemView;

    /**
     * Is computed in the constructor before bindViews, because bindViews sets the thumbnail
     * container heights from it.
     */
    private int thumbSize;
    /**
     * Public because the adapter reads them to log a view event when the row is attached.
     */
    public String leftLogTrackInfo;
    public String rightLogTrackInfo;

    /**
     * Receives the loaded bitmap for the left thumbnail, ignoring position. A null result fills
     * the image with a solid color drawable.
     */
    private ITarget<Bitmap> leftThumbTarget = new SimpleITarget() {

        @Override
        public void loadResult(Object target, int position) {
            setResultBitmap((Bitmap) target, position);
        }

        public void setResultBitmap(Bitmap bitmap,int position) {
            if (leftThumbView != null) {
                if (bitmap == null) {
                    leftThumbView.setImageDrawable(new ColorDrawable(
                            0xFFF5F5F5));
                } else {
                    leftThumbView.setImageBitmap(bitmap);
                }
            }

        }
    };

    /**
     * Works the same way for the right thumbnail.
     */
    private ITarget<Bitmap> rightThumbTarget = new SimpleITarget() {

        @Override
        public void loadResult(Object target, int position) {
            setResultBitmap((Bitmap) target, position);
        }

        public void setResultBitmap(Bitmap bitmap,int position) {
            if (rightThumbView != null) {
                if (bitmap == null) {
                    rightThumbView.setImageDrawable(new ColorDrawable(
                            0xFFF5F5F5));
                } else {
                    rightThumbView.setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * addToOrderMode must be set before bindViews, which reads it to pick the button text.
     */
    public MallAddOnItemLineHolder(View itemView, boolean addToOrderMode) {
        super(itemView);
        this.addToOrderMode = addToOrderMode;
        Context context = itemView.getContext();
        // Splits the screen width, minus three 12dp gaps, between two columns. For example, 1080px
        // wide at density 3 gives (1080 - 3*36) / 2 = 486px.
        thumbSize = (ScreenUtils.getScreenWidth(context)
                - ScreenUtils.dp2px(context, 12) * 3) / 2;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        leftItemView = itemView.findViewById(R.id.view_addon_item_line_left);
        leftThumbView = (ImageView) itemView.findViewById(R.id.img_addon_item_line_left_thumb);
        leftSoldOutView = itemView.findViewById(R.id.tv_sale_out_left);
        leftNameView = (MonitorTextView) itemView.findViewById(R.id.tv_addon_item_line_left_good_name);
        leftPriceTitleView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_left_price_title);
        leftPriceView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_left_price);
        leftRmbView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_left_rmb);
        leftAddToCartButton = (Button) itemView.findViewById(R.id.btn_addon_item_line_left_add_good_cart);
        View layoutLeftThumb = itemView.findViewById(R.id.layout_addon_item_line_left_thumb);
        // The thumbnail container's height is forced to thumbSize, the same value later given to
        // thumbPic as its display size.
        ViewGroup.LayoutParams thumbLayoutParams = layoutLeftThumb.getLayoutParams();
        if (thumbLayoutParams != null) {
            thumbLayoutParams.height = thumbSize;
            layoutLeftThumb.setLayoutParams(thumbLayoutParams);
        }

        rightItemView = itemView.findViewById(R.id.view_addon_item_line_right);
        rightThumbView = (ImageView) itemView.findViewById(R.id.img_addon_item_line_right_thumb);
        rightSoldOutView = itemView.findViewById(R.id.tv_sale_out_right);
        rightNameView = (MonitorTextView) itemView.findViewById(R.id.tv_addon_item_line_right_good_name);
        rightPriceTitleView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_right_price_title);
        rightPriceView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_right_price);
        rightRmbView = (TextView) itemView.findViewById(R.id.tv_addon_item_line_right_rmb);
        rightAddToCartButton = (Button) itemView.findViewById(R.id.btn_addon_item_line_right_add_good_cart);
        View layoutRightThumb = itemView.findViewById(R.id.layout_addon_item_line_right_thumb);
        ViewGroup.LayoutParams thumbRightLayoutParams = layoutRightThumb.getLayoutParams();
        if (thumbRightLayoutParams != null) {
            thumbRightLayoutParams.height = thumbSize;
            layoutRightThumb.setLayoutParams(thumbRightLayoutParams);
        }

        // All four targets share this holder's onClick, which tells them apart by view id.
        leftItemView.setOnClickListener(this);
        leftAddToCartButton.setOnClickListener(this);

        rightItemView.setOnClickListener(this);
        rightAddToCartButton.setOnClickListener(this);


        // In add-to-order mode both buttons get the add_to_order text. Otherwise they keep the
        // layout text and get a 70dp minimum width.
        if (addToOrderMode) {
            leftAddToCartButton.setText(R.string.add_to_order);
            rightAddToCartButton.setText(R.string.add_to_order);
        } else {
            leftAddToCartButton.setMinWidth(ScreenUtils.dp2px(leftAddToCartButton.getContext(), 70));
            rightAddToCartButton.setMinWidth(ScreenUtils.dp2px(leftAddToCartButton.getContext(), 70));
        }
    }

    public void setLeftGoodInfo(MallAddOnGoodItem addOnGoodItem) {
        bindGoodInfo(true, addOnGoodItem);
    }

    public void setRightGoodInfo(MallAddOnGoodItem addOnGoodItem) {
        bindGoodInfo(false, addOnGoodItem);
    }

    /**
     * Is set in the constructor and read only by bindViews.
     */
    private boolean addToOrderMode;

    @SuppressWarnings("deprecation")
    private void bindGoodInfo(boolean isLeft, MallAddOnGoodItem goodItem) {
        View itemView = this.itemView;
        if (isLeft) {
            leftGoodItem = goodItem;
            if (goodItem != null) {
                leftLogTrackInfo = goodItem.logtrackInfo;
                leftGoodId = goodItem.numIId;
                BTViewUtils.setViewVisible(leftItemView);
                leftNameView.setText(goodItem.title);
                int rank = goodItem.rank;

                String priceTitle = goodItem.priceProTitle;
                long mPrice = goodItem.pricePro;
                if(rank > 0){
                    priceTitle = goodItem.memberPriceTitle;
                    mPrice = goodItem.memberPrice;
                }

                if(rank == 0){
                    setPriceTextColorNormal(true);
                }else{
                    setPriceTextColorMember(true);
                }
                leftPriceTitleView.setText(priceTitle);
                // An empty price title is removed from the layout rather than shown blank.
                if(TextUtils.isEmpty(priceTitle)){
                    BTViewUtils.setViewGone(leftPriceTitleView);
                }else{
                    BTViewUtils.setViewVisible(leftPriceTitleView);
                }
                leftPriceView.setText(MallUtils.getAdaptivePriceNoRmb(itemView.getContext(),mPrice));

                // quantity is 0 when the server gave none, so a missing quantity also shows the
                // sold-out mark.
                if (goodItem.quantity <= 0) {
                    BTViewUtils.setViewVisible(leftSoldOutView);
                } else {
                    BTViewUtils.setViewGone(leftSoldOutView);
                }

                // The thumbnail is given the column size so that the loader can request an image
                // of that size.
                if (goodItem.thumbPic != null) {
                    goodItem.thumbPic.displayWidth = thumbSize;
                    goodItem.thumbPic.displayHeight = thumbSize;
                }
            } else {
                BTViewUtils.setViewInVisible(leftItemView);
            }
        } else {
            rightGoodItem = goodItem;
            if (goodItem != null) {
                rightLogTrackInfo = goodItem.logtrackInfo;
                rightGoodId = goodItem.numIId;
                BTViewUtils.setViewVisible(rightItemView);
                rightNameView.setText(goodItem.title);

                int rank = goodItem.rank;
                String priceTitle = goodItem.priceProTitle;
                long mPrice = goodItem.pricePro;
                if(rank > 0){
                    priceTitle = goodItem.memberPriceTitle;
                    mPrice = goodItem.memberPrice;
                }
                if(rank == 0){
                    setPriceTextColorNormal(false);
                }else{
                    setPriceTextColorMember(false);
                }

                rightPriceTitleView.setText(priceTitle);
                if(TextUtils.isEmpty(priceTitle)){
                    BTViewUtils.setViewGone(rightPriceTitleView);
                }else{
                    BTViewUtils.setViewVisible(rightPriceTitleView);
                }
                rightPriceView.setText(MallUtils.getAdaptivePriceNoRmb(itemView.getContext(), mPrice));

                if (goodItem.quantity <= 0) {
                    BTViewUtils.setViewVisible(rightSoldOutView);
                } else {
                    BTViewUtils.setViewGone(rightSoldOutView);
                }

                if (goodItem.thumbPic != null) {
                    goodItem.thumbPic.displayWidth = thumbSize;
                    goodItem.thumbPic.displayHeight = thumbSize;
                }
            } else {
                BTViewUtils.setViewInVisible(rightItemView);
            }
        }
    }

    /**
     * While this is null, onClick ignores every click.
     */
    private OnGoodItemClick goodItemClickListener;

    public void setOnGoodItemClick(OnGoodItemClick itemClick){
        goodItemClickListener = itemClick;
    }

    /**
     * 设置会员价文字的颜色
     *
     * @param isLeft
     */
    private void setPriceTextColorMember(boolean isLeft) {
        int color = (leftPriceTitleView != null) ? leftPriceTitleView.getResources().getColor(R.color.color_price_member) : 0;
        if (isLeft) {
            if (leftPriceTitleView != null) {
                leftPriceTitleView.setTextColor(color);
            }
            if (leftPriceView != null) {
                leftPriceView.setTextColor(color);
            }
            if (leftRmbView != null) {
                leftRmbView.setTextColor(color);
            }
        } else {
            if (rightPriceTitleView != null) {
                rightPriceTitleView.setTextColor(color);
            }
            if (rightPriceView != null) {
                rightPriceView.setTextColor(color);
            }
            if (rightRmbView != null) {
                rightRmbView.setTextColor(color);
            }
        }
    }

    /**
     * Works like setPriceTextColorMember, but with the normal price color.
     */
    private void setPriceTextColorNormal(boolean isLeft) {
        int color = (leftPriceTitleView != null) ? leftPriceTitleView.getResources().getColor(R.color.color_price_normal) : 0;
        if (isLeft) {
            if (leftPriceTitleView != null) {
                leftPriceTitleView.setTextColor(color);
            }
            if (leftPriceView != null) {
                leftPriceView.setTextColor(color);
            }
            if (leftRmbView != null) {
                leftRmbView.setTextColor(color);
            }
        } else {
            if (rightPriceTitleView != null) {
                rightPriceTitleView.setTextColor(color);
            }
            if (rightPriceView != null) {
                rightPriceView.setTextColor(color);
            }
            if (rightRmbView != null) {
                rightRmbView.setTextColor(color);
            }
        }
    }

    /**
     * The adapter passes this target to BTImageLoader.loadImage, which delivers the result to
     * loadResult.
     */
    public ITarget<Bitmap> getLeftThumbTarget() {
        return leftThumbTarget;
    }

    public ITarget<Bitmap> getRightThumbTarget() {
        return rightThumbTarget;
    }


    /**
     * An add-to-cart button passes that side's id and goods object. A tap on a card passes the id
     * and track info. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
       if(goodItemClickListener == null){
           return;
       }
       switch (v.getId()){
           case R.id.btn_addon_item_line_left_add_good_cart:
               goodItemClickListener.onAddToCartClick(leftGoodId,leftGoodItem);
               break;
           case R.id.btn_addon_item_line_right_add_good_cart:
               goodItemClickListener.onAddToCartClick(rightGoodId,rightGoodItem);
               break;
           case R.id.view_addon_item_line_left:
               goodItemClickListener.onGoodClick(leftGoodId,leftLogTrackInfo);
               break;
           case R.id.view_addon_item_line_right:
               goodItemClickListener.onGoodClick(rightGoodId,rightLogTrackInfo);
               break;
           default:
               break;
       }
    }


    /**
     * Is implemented by the screen that owns the adapter, which passes it in so that the holder
     * can report clicks back.
     */
    public interface OnGoodItemClick{
        void onGoodClick(long goodId, String trackId);
        void onAddToCartClick(long goodId, MallAddOnGoodItem goodItem);
    }
}
