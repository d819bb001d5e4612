/*
 * Renders one goods line in a my-orders list. It fills the shared fields of MallGoodItemBaseView
 * from its own layout and adds an after-sale status button, a far-away notice and a bottom
 * divider. setInfo hands the common fields to the base class, builds the return button from the
 * item's afterSaleStatus, toggles the row and the notice, and then repositions propView by whether
 * the return button ended up visible. Taps on the return button reach the OnReturnClickListener
 * with the item id and status. setBottomLineIvMargin can reset the divider afterwards.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;

public class MallMyOrderGoodItemView extends MallGoodItemBaseView {
    private View rootView;
    private TextView returnTv;
    private ImageView bottomLineIv;
    /**
     * Read inside the return button's click handler at tap time, so setInfo assigning it after
     * updateReturnButton still sends the current id.
     */
    private long goodId;
    /**
     * Set through setListener and read at tap time, so it can be attached after setInfo.
     */
    private OnReturnClickListener returnListener;
    private TextView farawayTv;
    private View propView;

    public void setListener(OnReturnClickListener returnListener) {
        this.returnListener = returnListener;
    }

    /**
     * Inflates the row layout with this view as its parent, then looks up the views, including the
     * m-prefixed ones shared with the base type.
     */
    public MallMyOrderGoodItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_my_order_good_list_item, this, true);

        rootView = view.findViewById(R.id.root);
        mPageView = (FrameLayout) view.findViewById(R.id.page);
        mThumbIv = (ImageView) view.findViewById(R.id.iv_thumb);
        mNameTv = (TextView) view.findViewById(R.id.tv_name);
        mPropTv = (TextView) view.findViewById(R.id.tv_prop);
        mPriceTv = (TextView) view.findViewById(R.id.tv_price);
        mBtimeWalletTv = (TextView) view.findViewById(R.id.tv_btime_wallet);
        mCountTv = (TextView) view.findViewById(R.id.tv_count);
        bottomLineIv = (ImageView) view.findViewById(R.id.iv_line);
        returnTv = (TextView) view.findViewById(R.id.return_tv);
        farawayTv = (TextView) view.findViewById(R.id.faraway_tv);
        // Looked up through this view rather than the inflated root; since the layout is attached
        // to this view, both lookups search the same tree.
        propView = findViewById(R.id.prop_view);

    }

    /**
     * Shows the after-sale button for a known status code. When callBackHasBeenClick is true, the
     * button gets a gray background with padding and reports goodId and orderStatus on tap.
     * Otherwise it is white with no padding and no click handler. Unknown codes hide it.
     */
    private void updateReturnButton(final int orderStatus, boolean callBackHasBeenClick, boolean returnComplete) {
        if (this.returnTv == null) {
            return;
        }

        int paddingT = getResources().getDimensionPixelSize(R.dimen.mall_myorder_return_tv_paddingT);
        returnTv.setVisibility(View.VISIBLE);
        if (callBackHasBeenClick) {
            int paddingR = getResources().getDimensionPixelSize(R.dimen.mall_myorder_return_tv_paddingL);
            returnTv.setBackgroundResource(R.drawable.bg_mall_return_gray);
            returnTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnListener != null) {
                        returnListener.onReturn(goodId, orderStatus);
                    }
                }
            });

            returnTv.setPadding(paddingR, paddingT, paddingR, paddingT);
        } else {
            returnTv.setBackgroundResource(R.color.white);
            returnTv.setOnClickListener(null);
            returnTv.setBackgroundColor(Color.WHITE);
            returnTv.setPadding(0, 0, 0, 0);
        }
        returnTv.setTextColor(getResources().getColor(R.color.color_333));
        switch (orderStatus) {
            case 16:
                returnTv.setText(R.string.str_return_apply_status10);
                break;
            case 10:
                returnTv.setText(R.string.str_return_apply_status3);
                break;
            case 2:
                returnTv.setText(R.string.str_return_apply_status2);
                break;
            case 3:
                returnTv.setText(R.string.str_return_apply_status5);
                break;
            case 4:
                returnTv.setText(R.string.str_return_apply_status4);
                break;
            // Code 1 sets the gray background even in the non-clickable style. It stays visible
            // only when the button is clickable and the return is not complete, and setInfo passes
            // false for returnComplete, so there it depends only on lastItemExpanded.
            case 1:
                returnTv.setText(R.string.str_return_apply_status1);
                returnTv.setTextColor(getResources().getColor(R.color.color_333));
                returnTv.setBackgroundResource(R.drawable.bg_mall_return_gray);
                if (!callBackHasBeenClick || returnComplete) {
                    returnTv.setVisibility(View.GONE);
                }
                break;
            case 6:
                returnTv.setText(R.string.str_return_apply_status6);
                break;
            case 9:
                returnTv.setText(R.string.str_return_apply_status8);
                break;
            case 7:
                returnTv.setText(R.string.str_return_apply_status9);
                break;
            case 8:
                returnTv.setText(R.string.str_return_apply_status7);
                break;
            default:
                returnTv.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Greys the name, price and count for unavailable goods and restores the normal colors
     * otherwise; it skips the change if any of the three views is missing.
     */
    private void setViewEnable(boolean enable) {
        if (mNameTv == null || mPriceTv == null || mCountTv == null) {
            return;
        }
        mNameTv.setTextColor(getResources().getColor(enable ? R.color.text_color_mall_good_name : R.color.color_light_gray_969696));
        mPriceTv.setTextColor(getResources().getColor(enable ? R.color.text_color_mall_good_name : R.color.mall_limit_price));
        mCountTv.setTextColor(getResources().getColor(enable ? R.color.text_color_mall_good_prop : R.color.mall_limit_price));
    }

    /**
     * Binds one item, with lastItemExpanded doubling as the clickable flag of the return button.
     * When gi is null, only the base call runs.
     */
    public void setInfo(MallGoodItem gi, boolean visible, boolean lastItemExpanded) {
        super.setInfo(gi);
        if (gi != null) {
            updateReturnButton(gi.afterSaleStatus, lastItemExpanded, false);
            this.goodId = gi.gid;
            if (gi.isExpanded) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
            // A non-empty remark on the item replaces the default far-away text.
            String remarkStr = getResources().getString(R.string.str_mall_faraway_local_tip);
            if (!TextUtils.isEmpty(gi.remark)) {
                remarkStr = gi.remark;
            }
            // Items flagged by MallUtils.isFarawayLocal show the notice in place of the properties
            // and use greyed text.
            if (MallUtils.isFarawayLocal(gi.status)) {
                farawayTv.setText(remarkStr);
                farawayTv.setVisibility(VISIBLE);
                mPropTv.setVisibility(GONE);
                setViewEnable(false);
            } else {
                farawayTv.setVisibility(GONE);
                mPropTv.setVisibility(VISIBLE);
                setViewEnable(true);
            }

            // When the divider has no params yet, full-width 1-pixel LinearLayout params are
            // created so the margin can be set.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLineIv.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }

            // Both expanded cases use the same large margin; visible false removes the margin.
            if (visible) {
                if (lastItemExpanded) {
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big);
                } else {
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big);
                }
            } else {
                lp.leftMargin = 0;
            }
            bottomLineIv.setLayoutParams(lp);

            // The divider is hidden only when visible is false and lastItemExpanded is true; every
            // other combination shows it.
            if (!visible && lastItemExpanded) {
                BTViewUtils.setViewGone(bottomLineIv);
            } else {
                BTViewUtils.setViewVisible(bottomLineIv);
            }

            // Has to run after updateReturnButton, because it reads the final visibility of
            // returnTv.
            updatePropViewRule();
        }
    }

    /**
     * 根据 returnTextView 是否显示， 来判定 propView的布局规则
     */
    private void updatePropViewRule() {
        if (propView == null || returnTv == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) propView.getLayoutParams();
        if (params == null) {
            return;
        }
        // addRule with LEFT_OF replaces the previous anchor, so propView sits left of the return
        // button when it shows and left of the right view otherwise; setting the params again
        // applies the change.
        if (returnTv.getVisibility() == VISIBLE) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.return_tv);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.right);
        }

        propView.setLayoutParams(params);
    }

    /**
     * Hiding returns early and leaves the old margin in place; showing applies leftMargin and
     * creates full-width 1-pixel params if none exist.
     */
    public void setBottomLineLp(int leftMargin, boolean visible) {
        if (bottomLineIv == null) {
            return;
        }
        if (!visible) {
            bottomLineIv.setVisibility(GONE);
            return;
        } else {
            bottomLineIv.setVisibility(VISIBLE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLineIv.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        lp.leftMargin = leftMargin;
        bottomLineIv.setLayoutParams(lp);


    }

    /**
     * Picks the divider from the item's position in its order. With two goods or fewer, or a fully
     * expanded order, the last item gets the no-margin divider and the others the large one. In a
     * collapsed order with more than two goods, position 1 has no divider. Example: 5 collapsed
     * goods hide it at position 1 and use the large margin at position 0, while 2 goods give
     * position 1 no margin.
     */
    public void setBottomLineIvMargin(MallGoodItem item) {
        if (item.orderGoodSize <= 2) {
            //显示分割线， 最后一个item的分割线不留左边距
            if (item.position == item.orderGoodSize - 1) {
                setBottomLineLp(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_none), true);
            } else {
                setBottomLineLp(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
            }
        } else {
            if (item.isAllExpandedInOrder) {
                //显示分割线， 最后一个item的分割线不留左边距
                if (item.orderGoodSize - 1 == item.position) {
                    setBottomLineLp(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_none), true);
                } else {
                    setBottomLineLp(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
                }
            } else {
                //未全部展开时， position==1的item不显示分割线
                if (1 == item.position) {
                    setBottomLineLp(0, false);
                } else {
                    setBottomLineLp(getResources().getDimensionPixelSize(R.dimen.mall_line_margin_big), true);
                }
            }
        }
    }


    /**
     * Receives the goods id and the after-sale status code of the tapped return button.
     */
    public interface OnReturnClickListener {
        void onReturn(long gid, int status);
    }

}
