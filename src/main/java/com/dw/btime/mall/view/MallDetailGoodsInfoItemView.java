/*
 * Shows a mall goods detail row: title, two description lines and a price block that takes one of
 * three layouts. setInfo reads a MallDetailGoodsInfoItem, picks a layout from its rank and records
 * the choice in showType. setPrice, also called through updateDownCount and endSecKill, rewrites
 * the price texts. When no flash sale is running, it restores the layout recorded in showType.
 * onFinishInflate must run first, because it looks up every child view that these methods write
 * to. Prices are long values divided by 100 for display, and MallUtils.getDecimalCount picks a
 * zero, one or two decimal format string.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;

public class MallDetailGoodsInfoItemView extends LinearLayout {

    //通常价格和右侧普通价格
    private TextView titleView;
    private TextView desView;
    private TextView sideDesView;
    private LinearLayout commonPriceLayout;
    private TextView commonPriceView;
    private TextView commonRightPriceView;
    private TextView commonRightPriceTitle;
    //优品商城会员价格
    private LinearLayout memberPriceLayout;
    private TextView memberPriceView;
    private TextView memberPriceTitle;
    private TextView youpinPriceTitle;
    private TextView youpinPriceView;
    //秒杀,积分兑换,回忆书等
    private LinearLayout otherPriceLayout;
    private TextView oriPriceView;
    private TextView proPriceView;

    /**
     * Divider line; whether it shows depends on the description texts set in setInfo.
     */
    private View lineView;

    /**
     * Set only by setInfo and read by setPrice when no flash sale is running. It stays null until
     * setInfo receives a non-null item, and then a non-flash-sale setPrice hides all three price
     * layouts.
     */
    private ShowType showType;



    public MallDetailGoodsInfoItemView(Context context) {
        super(context);
    }

    public MallDetailGoodsInfoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MallDetailGoodsInfoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must finish before setInfo or setPrice runs; every later method
        // dereferences these fields.
        titleView = (TextView) this.findViewById(R.id.tv_goods_title);
        desView = (TextView) this.findViewById(R.id.tv_goods_des);
        sideDesView = (TextView) this.findViewById(R.id.tv_side_des);

        commonPriceLayout = (LinearLayout) this.findViewById(R.id.ll_common_price);
        commonPriceView = (TextView) this.findViewById(R.id.tv_common_price);

        memberPriceLayout = (LinearLayout) this.findViewById(R.id.ll_member_price);
        commonRightPriceTitle = (TextView) this.findViewById(R.id.tv_common_right_price_title);
        memberPriceView = (TextView) this.findViewById(R.id.tv_member_price);
        youpinPriceTitle = (TextView) this.findViewById(R.id.tv_youpin_price_title);
        youpinPriceView = (TextView) this.findViewById(R.id.tv_youpin_price);
        commonRightPriceView = (TextView) this.findViewById(R.id.tv_common_right_price);
        memberPriceTitle = (TextView) this.findViewById(R.id.tv_member_price_title);

        lineView = this.findViewById(R.id.iv_line);

        otherPriceLayout = (LinearLayout) this.findViewById(R.id.ll_other_price);
        oriPriceView = (TextView) this.findViewById(R.id.ori_price_tv);
        proPriceView = (TextView) this.findViewById(R.id.pro_price_tv);

    }

    /**
     * A null item leaves every view as it was. Empty strings are written as "" instead of being
     * skipped, so a reused view never keeps the previous item's text.
     */
    public void setInfo(MallDetailGoodsInfoItem item){
        if(item != null) {
            if(!TextUtils.isEmpty(item.title)){
                titleView.setText(item.title);
            }else{
                titleView.setText("");
            }

            if (!TextUtils.isEmpty(item.des)) {
                desView.setText(item.des);
                BTViewUtils.setViewVisible(lineView);
                BTViewUtils.setViewVisible(desView);
            } else {
                desView.setText("");
                BTViewUtils.setViewGone(lineView);
                BTViewUtils.setViewGone(desView);
            }

            // This block runs after the description block, so the divider's final visibility
            // follows sideDes alone. For example, des "a" with sideDes empty ends with the divider
            // gone.
            if (!TextUtils.isEmpty(item.sideDes)) {
                sideDesView.setText(item.sideDes);
                BTViewUtils.setViewVisible(lineView);
                BTViewUtils.setViewVisible(sideDesView);
            } else {
                sideDesView.setText("");
                BTViewUtils.setViewGone(lineView);
                BTViewUtils.setViewGone(sideDesView);
            }

            // The rank picks the layout: 1 gives the member layout, -1 the other layout, and any
            // other value, including 0, the common layout.
            if(item.rank == 1){        //优品会员价格商品
                showType = ShowType.SHOW_MEMBER;
                BTViewUtils.setViewGone(commonPriceLayout);
                BTViewUtils.setViewVisible(memberPriceLayout);
                BTViewUtils.setViewGone(otherPriceLayout);
                BTViewUtils.setViewVisible(youpinPriceTitle);
                BTViewUtils.setViewVisible(youpinPriceView);
                BTViewUtils.setViewVisible(memberPriceTitle);
                // Zero counts as a valid member price here and is formatted. Only negative values
                // blank the text, which matches the -1 used elsewhere for an absent member price.
                if(item.memberPrice >= 0){
                    String price =  MallUtils.getAdaptivePrice(getContext(), item.memberPrice);
                    memberPriceView.setText(price);
                }else{
                    memberPriceView.setText("");
                }
                if(!TextUtils.isEmpty(item.youpinPriceTitle)){
                    youpinPriceTitle.setText(item.youpinPriceTitle);
                }else{
                    youpinPriceTitle.setText("");
                }
                if(!TextUtils.isEmpty(item.memberPriceTitle)){
                    memberPriceTitle.setText(item.memberPriceTitle);
                }else{
                    memberPriceTitle.setText("");
                }

                setPriceText(youpinPriceView, item.pricePro);
                // When the member price equals the pro price, the extra price row would repeat the
                // same number, so it is hidden. For example, 9900 and 9900 show only the member
                // price.
                if(item.memberPrice == item.pricePro){     //符合条件的商品优品商城会员价显示规则
                    BTViewUtils.setViewGone(youpinPriceTitle);
                    BTViewUtils.setViewGone(youpinPriceView);
                }
            }else if(item.rank == -1){             //秒杀,积分兑换,回忆书等
                showType = ShowType.SHOW_OTHER;
                BTViewUtils.setViewGone(commonPriceLayout);
                BTViewUtils.setViewGone(memberPriceLayout);
                BTViewUtils.setViewVisible(otherPriceLayout);
                // Passes null as the member price, so setPrice leaves memberPriceView untouched
                // and only fills the original and sale price texts.
                setPrice(item.price, item.pricePro, null, false);
            }else{                      //最普通的商品
                showType = ShowType.SHOW_COMMON;
                BTViewUtils.setViewVisible(commonPriceLayout);
                BTViewUtils.setViewGone(memberPriceLayout);
                BTViewUtils.setViewGone(otherPriceLayout);
                if(!TextUtils.isEmpty(item.memberPriceTitle)){
                    commonRightPriceTitle.setText(item.memberPriceTitle);
                }else{
                    commonRightPriceTitle.setText("");
                }
                // setPriceText blanks a view for any value of 0 or below, so a missing (-1) member
                // price shows nothing on the right side.
                setPriceText(commonRightPriceView, item.memberPrice);
                setPriceText(commonPriceView, item.pricePro);
            }
            //秒杀在下面进行单独的处理，不要合并上面的逻辑里面，因为秒杀进行中的时候会走这段代码
            if(item.isSecKilling){
                // Negative values become null so that setPrice treats them as absent. With
                // pricePro -1 and salePrice 500, setPrice takes its single-price path and shows
                // 5.00. Passing true overrides the layout chosen above and forces the other layout
                // on.
                setPrice(item.pricePro < 0 ? null : item.pricePro,
                        item.salePrice < 0 ? null : item.salePrice,
                        null, true);
            }
        }
    }

    /**
     * Writes priceLong/100 using the format string that matches its decimal count. For example,
     * 1990 is formatted from 19.9f. A decimal count outside 0 to 2 leaves the old text in place;
     * values of 0 or below clear it.
     */
    private void setPriceText(TextView text, long priceLong) {
        if (text != null) {
            if (priceLong > 0) {
                int precisionLen = MallUtils.getDecimalCount(priceLong);
                if (precisionLen == 0) {
                    text.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            priceLong / 100f));
                }
                else if (precisionLen == 1) {
                    text.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            priceLong / 100f));
                }
                else if (precisionLen == 2) {
                    text.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            priceLong / 100f));
                }
            } else {
                text.setText("");
            }
        }
    }




    /**
     * Maps the three arguments onto setPrice's (oprice, pricePro) pair. If toBegin is set, it
     * calls setPrice(toEnd, toBegin). Otherwise it calls setPrice(timer, toEnd), or
     * setPrice(timer, timer) when toEnd is also null. It always passes true, so the other layout
     * is forced visible.
     */
    public void updateDownCount(Long toBegin, Long toEnd, Long timer) {
        Long price = null;
        Long pricePro = null;
        if (toBegin != null) {
            price = toBegin;
            pricePro = toEnd;
        } else {
            price = toEnd;
            pricePro = timer;
        }
        if (price != null)
            setPrice(pricePro, price, null, true);
        else
            setPrice(pricePro, timer, null, true);
    }


    /**
     * 秒杀结束后恢复价格显示，数据来源有2种，一种是records数据，另外一种是member数据
     */
    public void endSecKill(MallItemModel records, MallItemData member) {
        // Counts as member pricing only when the member data's rank is exactly 1. A null object at
        // any level counts as non-member, and then the null memberPrice local is passed so the
        // member text is left unchanged.
        boolean isMember = member != null && member.getItemMemberData() != null
                && member.getItemMemberData().getRank() != null && member.getItemMemberData().getRank() == 1;
        Long memberPrice = null;
        if (records != null) {
            setPrice(records.getPrice(), records.getPricePro(), isMember ?
                    records.getMemberPrice() : memberPrice, false);
        } else if(member != null) {
            // Both price arguments are the member data's pro price. Because they are equal,
            // setPrice hides the struck-through original and shows only the sale price.
            setPrice(member.getPricePro(), member.getPricePro(), isMember ?
                    member.getItemMemberData() == null ? null : member.getItemMemberData().getMemberPrice()
                    : memberPrice, false);
        }
    }

    /**
     * oprice is the original (struck-through) price and pricePro the sale price, both in
     * hundredths. Either may be null. The layout is switched before the early return, so a call
     * with two null prices still changes which block is shown.
     */
    public void setPrice(Long oprice, Long pricePro, Long memberPrice, boolean isSecKilling) {
        Long price = null;
        Long salePrice = null;
        if (isSecKilling) {
            //处于秒杀中（包括生效前）
            BTViewUtils.setViewGone(commonPriceLayout);
            BTViewUtils.setViewGone(memberPriceLayout);
            BTViewUtils.setViewVisible(otherPriceLayout);
        }else{
            BTViewUtils.setViewGone(commonPriceLayout);
            BTViewUtils.setViewGone(memberPriceLayout);
            BTViewUtils.setViewGone(otherPriceLayout);
            if (showType == ShowType.SHOW_OTHER){
                BTViewUtils.setViewVisible(otherPriceLayout);
            }else if(showType == ShowType.SHOW_COMMON){
                BTViewUtils.setViewVisible(commonPriceLayout);
            }else if(showType == ShowType.SHOW_MEMBER){
                BTViewUtils.setViewVisible(memberPriceLayout);
            }
        }
        // Written only for a positive value; null, zero or negative leave the previous member
        // price text on screen.
        if (memberPrice != null) {
            if(memberPriceView != null) {
                if(memberPrice > 0) {
                    String adaptivePrice =  MallUtils.getAdaptivePrice(getContext(), memberPrice);
                    memberPriceView.setText(adaptivePrice);
                }
            }
        }

        if (oprice == null && pricePro == null) {
            return;
        }
        // When both prices are present, the original is shown struck through, unless it equals the
        // sale price, in which case it is hidden.
        if (pricePro != null && oprice != null) {
            price = oprice;
            salePrice = pricePro;
            if(price.longValue() == salePrice.longValue())
                BTViewUtils.setViewGone(oriPriceView);
            else
                BTViewUtils.setViewVisible(oriPriceView);
            BTViewUtils.setViewVisible(proPriceView);
            // The original and the sale price each get their own decimal count. For example, 12900
            // and 9950 can use different format strings.
            int precisionLen = MallUtils.getDecimalCount(price);
            if (precisionLen == 0) {
                if (oriPriceView != null) {
                    oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            price / 100f));
                }
            }
            else if (precisionLen == 1) {
                if (oriPriceView != null) {
                    oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            price / 100f));
                }
            }
            else if (precisionLen == 2) {
                if (oriPriceView != null) {
                    oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            price / 100f));
                }
            }
            if(oriPriceView != null)
                oriPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            precisionLen = MallUtils.getDecimalCount(salePrice);
            if (precisionLen == 0) {
                if (proPriceView != null) {
                    // The sale price goes into the flash-sale, common and extra price views
                    // together, so whichever layout is visible shows the same figure.
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            pricePro / 100f));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            pricePro / 100f));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            pricePro / 100f));
                }
            }
            else if (precisionLen == 1) {
                if (proPriceView != null) {
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            pricePro / 100f));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            pricePro / 100f));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            pricePro / 100f));
                }
            }
            else if (precisionLen == 2) {
                if (proPriceView != null) {
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            pricePro / 100f));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            pricePro / 100f));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            pricePro / 100f));
                }
            }
        } else {
            BTViewUtils.setViewGone(oriPriceView);
            BTViewUtils.setViewVisible(proPriceView);
            int precisionLen = 0;
            // With only one price given, it falls back to oprice when pricePro is null, and the
            // decimal count is taken from that same value. For example, oprice 800 with a null
            // pricePro shows 8.00 in all three sale price views.
            float priceDis = pricePro == null ? oprice / 100f : pricePro / 100f;
            precisionLen = pricePro == null ? MallUtils.getDecimalCount((long) oprice) :
                    MallUtils.getDecimalCount((long) pricePro);
            if (precisionLen == 0) {
                if (proPriceView != null) {
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            priceDis));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            priceDis));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                            priceDis));
                }
            }
            else if (precisionLen == 1) {
                if (proPriceView != null) {
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            priceDis));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            priceDis));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                            priceDis));
                }
            }
            else if (precisionLen == 2) {
                if (proPriceView != null) {
                    proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            priceDis));
                }
                if (commonPriceView != null) {
                    commonPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            priceDis));
                }
                if (youpinPriceView != null) {
                    youpinPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                            priceDis));
                }
            }
        }
    }



    /**
     * Names the price layout that setInfo chose; setPrice makes only the matching layout visible
     * again when no flash sale is running.
     */
    public enum ShowType{
        SHOW_COMMON,  //使用commonPriceLayout中的item
        SHOW_MEMBER,  //使用memberPriceLayout中的item
        SHOW_OTHER    //使用otherPriceLayout中的item
    }
}
