/*
 * Renders one goods row with a selection icon, plus and minus quantity buttons and status labels,
 * and forwards taps to an OnOperClickListener. setInfo copies isSelected, gid and sid into fields,
 * and the click handlers read those fields later, so a tap reports the values from the most recent
 * setInfo call. What is shown and in which colors depends on three inputs: the showSelect flag,
 * itemStatus (0 and 9 count as valid) and qSta. When showSelect is true, that branch runs and the
 * non-select handling of itemStatus is skipped. The inherited fields mPageView, mThumbIv, mNameTv,
 * mPriceTv, mPropTv and mGiftTv are assigned here from this row's layout.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;

public class MallGoodCardItemView extends MallGoodItemBaseView {
    private TextView overTv, invalidTv;
    private TextView tagNameTv;
    private ImageView plusBtn, minusBtn;
    private TextView numInputTv;
    private ImageView selectIv;
    private LinearLayout numLayout;
    private ImageView lineMiddleIv,bottomLaceIv , lineShortIv, lineLongIv;
    /**
     * Last isSelected value from setInfo. The select tap passes it back unchanged, so the listener
     * receives the state before the tap and must work out the new one.
     */
    private boolean selected;
    private long gid;
    private long sid;
    /**
     * Chooses which of the two display branches setInfo uses. It is kept in a field but only read
     * inside setInfo.
     */
    private boolean showSelect;
    private OnOperClickListener listener;
    /**
     * Shows item.price struck through. It is hidden when price is -1 or equals item.amount.
     */
    private TextView priceProTv;

    public MallGoodCardItemView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children to this view, so every
        // findViewById below searches this row's own layout.
        View view = inflater.inflate(R.layout.mall_good_card_list_item, this, true);
        numLayout = view.findViewById(R.id.view_num);
        mPageView = view.findViewById(R.id.page);
        mThumbIv = view.findViewById(R.id.iv_thumb);
        selectIv = view.findViewById(R.id.iv_select);
        mNameTv = view.findViewById(R.id.tv_name);
        mPriceTv = view.findViewById(R.id.tv_price);
        mPropTv = view.findViewById(R.id.tv_prop);
        priceProTv = view.findViewById(R.id.tv_price_pro);
        lineMiddleIv = view.findViewById(R.id.iv_line_middle);
        lineShortIv = view.findViewById(R.id.iv_line_short);
        lineLongIv = view.findViewById(R.id.iv_line_long);
        bottomLaceIv = view.findViewById(R.id.view_bottom_lace);
        plusBtn = view.findViewById(R.id.btn_plus);
        minusBtn = view.findViewById(R.id.btn_minus);
        numInputTv = view.findViewById(R.id.tv_num_input);
        overTv = (TextView) view.findViewById(R.id.tv_over);
        mGiftTv = (TextView) view.findViewById(R.id.tv_gifts);
        invalidTv = view.findViewById(R.id.tv_invalid);
        tagNameTv = view.findViewById(R.id.tv_tag_name);
        // The select icon only reports the stored state and ids. The icon image changes only on
        // the next setInfo.
        selectIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectGood(selected, gid, sid);
                }
            }
        });
        // Plus and minus first check the network. When offline they show CommonUI error 200 and
        // never reach the listener, so no count change is requested.
        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    if (listener != null) {
                        listener.onPlus(gid);
                    }
                } else {
                    CommonUI.showError(context, 200);
                }
            }
        });
        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    if (listener != null) {
                        listener.onMinus(gid);
                    }
                } else {
                    CommonUI.showError(context, 200);
                }
            }
        });
    }

    /**
     * When item is null, super.setInfo still receives it, but nothing else changes, so the fields
     * and views keep the values from the previous bind.
     */
    public void setInfo(MallGoodItem item, boolean showSelect) {
        super.setInfo(item);
        boolean isInvalid;
        if (item != null) {
            selected = item.isSelected;
            gid = item.gid;
            sid = item.sid;
            this.showSelect = showSelect;
            if (priceProTv != null) {
                // A price of -1 hides the label. For example, 1999 becomes 19.99f and is formatted
                // as "19.99", using the default locale's decimal separator.
                if (item.price != -1) {
                    float price = item.price / 100f;
                    String priceTxt = String.format("%.2f", price);
                    priceTxt = getResources().getString(R.string.str_mall_price, priceTxt);
                    priceProTv.setText(priceTxt);
                    // setFlags replaces all the paint flags with these two, so anti-aliasing must
                    // be set again together with the strike-through.
                    priceProTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    if (item.price == item.amount) {
                        priceProTv.setVisibility(GONE);
                    } else {
                        priceProTv.setVisibility(VISIBLE);
                    }
                } else {
                    priceProTv.setVisibility(GONE);
                }
            }
            if (TextUtils.isEmpty(item.tag)) {
                BTViewUtils.setViewGone(tagNameTv);
            } else {
                BTViewUtils.setViewVisible(tagNameTv);
                BTViewUtils.setTextView(tagNameTv, item.tag);
            }
            // Any itemStatus other than 0 or 9 hides the quantity controls and suppresses the
            // over-limit text in the select branch.
            if (item.itemStatus == 0 || item.itemStatus == 9) {
                isInvalid = false;
            } else {
                isInvalid = true;
            }
            if (isInvalid) {
                numLayout.setVisibility(GONE);
            } else {
                numLayout.setVisibility(VISIBLE);
            }

            // In select mode the selection icon is always visible and the invalid label is hidden,
            // whatever itemStatus is.
            if (this.showSelect) {
                invalidTv.setVisibility(GONE);
                selectIv.setVisibility(VISIBLE);
                // For qSta 1 with a positive quantity, the text shows that quantity. With quantity
                // 0 or less, status 0 shows the sold-out text and any other status blanks and
                // hides the line.
                if (item.qSta == 1) {
                    numInputTv.setTextColor(getResources().getColor(R.color.mall_superior_goods_shopping_cart_tip));
                    if (item.quantity > 0) {
                        overTv.setText(getResources().getString(R.string.str_mall_stockout_over_text, item.quantity));
                        overTv.setVisibility(isInvalid ? GONE : VISIBLE);
                    } else {
                        if (item.status == 0) {
                            overTv.setText(getResources().getString(R.string.str_mall_goods_card_soldout));
                            overTv.setVisibility(isInvalid ? GONE : VISIBLE);
                        } else {
                            overTv.setText("");
                            overTv.setVisibility(GONE);
                        }
                    }
                } else if (item.qSta == 2) {
                    numInputTv.setTextColor(getResources().getColor(R.color.mall_superior_goods_shopping_cart_tip));
                    overTv.setText(getResources().getString(R.string.str_mall_quota_over_text, item.limitCount));
                    overTv.setVisibility(isInvalid ? GONE : VISIBLE);
                } else if (item.qSta == 0) {
                    numInputTv.setTextColor(getResources().getColor(R.color.text_color_mall_good_name));
                    overTv.setText("");
                    overTv.setVisibility(GONE);
                }
                if (item.isSelected) {
                    selectIv.setImageResource(R.drawable.ic_mall_card_default_sel);
                } else {
                    selectIv.setImageResource(R.drawable.ic_mall_card_default_nor);
                }
            } else {
                // Outside select mode, any itemStatus other than 0 shows the invalid label and
                // hides the selection icon (see the two calls after this block).
                if (item.itemStatus != 0) {
                    // Status 9 still leaves the quantity controls visible, because isInvalid is
                    // false for it. Only the label style changes to the not-started look.
                    if (item.itemStatus == 9) {
                        invalidTv.setBackgroundResource(R.drawable.mall_goods_item_not_start_bg);
                        invalidTv.setText(R.string.str_mall_item_not_start);
                        invalidTv.setTextColor(getResources().getColor(R.color.Y2));
                        if (item.qSta == 1) {
                            numInputTv.setTextColor(getResources().getColor(R.color.mall_superior_goods_shopping_cart_tip));
                            if (item.quantity > 0) {
                                overTv.setText(getResources().getString(R.string.str_mall_stockout_over_text, item.quantity));
                                overTv.setVisibility(VISIBLE);
                            } else {
                                overTv.setText("");
                                overTv.setVisibility(GONE);
                            }
                        } else if (item.qSta == 2) {
                            numInputTv.setTextColor(getResources().getColor(R.color.mall_superior_goods_shopping_cart_tip));
                            overTv.setText(getResources().getString(R.string.str_mall_quota_over_text, item.limitCount));
                            overTv.setVisibility(VISIBLE);
                        } else if (item.qSta == 0) {
                            // The quota text is set here, but the line is hidden, so nothing is
                            // shown for qSta 0.
                            numInputTv.setTextColor(getResources().getColor(R.color.text_color_mall_good_name));
                            overTv.setText(getResources().getString(R.string.str_mall_quota_over_text, item.limitCount));
                            overTv.setVisibility(GONE);
                        }
                    } else {
                        // Other statuses leave numInputTv's color unchanged and hide only the
                        // over-limit line.
                        invalidTv.setBackgroundResource(R.drawable.mall_goods_card_invalid_text_bg);
                        invalidTv.setText(R.string.str_mall_invalid_good_text);
                        invalidTv.setTextColor(getResources().getColor(R.color.mall_goods_invalid_text_color));
                        overTv.setVisibility(GONE);
                    }

                    invalidTv.setVisibility(VISIBLE);
                    selectIv.setVisibility(GONE);
                } else {
                    // For a valid item with qSta 1 or 2, the selection icon is hidden, so the row
                    // cannot be selected from here. The over-limit line and the invalid label are
                    // both shown.
                    if (item.qSta == 1) {
                        numInputTv.setTextColor(getResources().getColor(R.color.mall_goods_over_text));
                        if (item.quantity > 0) {
                            overTv.setText(getResources().getString(R.string.str_mall_stockout_over_text, item.quantity));
                        } else {
                            overTv.setText(getResources().getString(R.string.str_mall_goods_card_soldout));
                        }
                        overTv.setVisibility(VISIBLE);
                        invalidTv.setVisibility(VISIBLE);
                        invalidTv.setBackgroundResource(R.drawable.mall_goods_card_invalid_text_bg);
                        invalidTv.setTextColor(getResources().getColor(R.color.mall_goods_shortcut_text_color));
                        invalidTv.setText(R.string.str_mall_not_enough_text);
                        selectIv.setVisibility(GONE);
                    } else if (item.qSta == 2) {
                        numInputTv.setTextColor(getResources().getColor(R.color.mall_goods_over_text));
                        overTv.setText(getResources().getString(R.string.str_mall_quota_over_text, item.limitCount));
                        overTv.setVisibility(VISIBLE);
                        invalidTv.setVisibility(VISIBLE);
                        invalidTv.setBackgroundResource(R.drawable.mall_goods_card_invalid_text_bg);
                        invalidTv.setTextColor(getResources().getColor(R.color.mall_goods_shortcut_text_color));
                        invalidTv.setText(R.string.str_mall_quota_text);
                        selectIv.setVisibility(GONE);
                    } else if (item.qSta == 0) {
                        numInputTv.setTextColor(getResources().getColor(R.color.text_color_mall_good_name));
                        selectIv.setVisibility(VISIBLE);
                        invalidTv.setVisibility(GONE);
                        overTv.setText("");
                        overTv.setVisibility(GONE);
                        if (item.isSelected) {
                            selectIv.setImageResource(R.drawable.ic_mall_card_default_sel);
                        } else {
                            selectIv.setImageResource(R.drawable.ic_mall_card_default_nor);
                        }
                    }
                }
            }
            // The amount text is darker (color_333) for itemStatus 0 or 9 and lighter (color_777)
            // for any other status.
            if (isItemAvailable(item)) {
                mPriceTv.setTextColor(getResources().getColor(R.color.color_333));
            } else {
                mPriceTv.setTextColor(getResources().getColor(R.color.color_777));
            }

            // The minus button is disabled only at exactly 1. A count of 0 or below keeps it
            // enabled, and the count check itself is left to the listener.
            if (item.num == 1) {
                minusBtn.setEnabled(false);
            } else {
                minusBtn.setEnabled(true);
            }
            numInputTv.setText(String.valueOf(item.num));
            // needBottom shows the bottom lace image, and false hides it.
            if (item.needBottom) {
                bottomLaceIv.setVisibility(VISIBLE);
            } else {
                bottomLaceIv.setVisibility(GONE);
            }
            // lineState 0 hides all three separator images. Values 1, 2 and 3 show the long,
            // middle and short image respectively. Any other value leaves their visibility as it
            // was.
            if (item.lineState == 0) {
                lineMiddleIv.setVisibility(GONE);
                lineShortIv.setVisibility(GONE);
                lineLongIv.setVisibility(GONE);
            } else if (item.lineState == 2) {
                lineMiddleIv.setVisibility(VISIBLE);
                lineShortIv.setVisibility(GONE);
                lineLongIv.setVisibility(GONE);
            } else if (item.lineState == 3) {
                lineMiddleIv.setVisibility(GONE);
                lineLongIv.setVisibility(GONE);
                lineShortIv.setVisibility(VISIBLE);
            } else if (item.lineState == 1) {
                lineMiddleIv.setVisibility(GONE);
                lineShortIv.setVisibility(GONE);
                lineLongIv.setVisibility(VISIBLE);
            }
        }
    }

    // Status 0 and 9 count as available
    private boolean isItemAvailable(MallGoodItem item) {
        // A null item counts as unavailable, so the amount text uses the lighter color.
        if (item == null) {
            return false;
        }
        return item.itemStatus == 0
                || item.itemStatus == 9;
    }

    /**
     * Only the displayed count changes. The minus button's enabled state stays as the last setInfo
     * left it.
     */
    public void setNum(int num) {
        numInputTv.setText(String.valueOf(num));
    }

    /**
     * Only one listener is held. A new call replaces the old one, and null turns off every
     * callback.
     */
    public void setOnOperClickListener(OnOperClickListener listener) {
        this.listener = listener;
    }

    /**
     * onPlus and onMinus receive only gid, while onSelectGood also gets sid and the selection
     * state held before the tap.
     */
    public interface OnOperClickListener {
        void onSelectGood(boolean selected, long gid, long sid);

        void onPlus(long gid);

        void onMinus(long gid);
    }


}
