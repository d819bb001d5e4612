/*
 * Static helpers for the mall screens: order-status predicates that decide which order actions are
 * offered, price formatting that picks a string resource by how many cent digits are non-zero,
 * list filters for images and tags, and small text and title-bar styling helpers. Prices are
 * handled as long values in hundredths and divided by 100 only when formatted. The order
 * predicates take raw integer status codes, while the overloads that take a MallOrder read its
 * state fields or its first goods entry instead. Color helpers read colors from the given
 * context's resources.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallTag;
import com.bravero.webser.mall.api.MallTagList;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MallUtils {
    public static final int MALL_LINE_NONE               = 0;
    public static final int MALL_LINE_LONG               = 1;
    public static final int MALL_LINE_MIDDLE             = 2;
    public static final int MALL_LINE_SHORT              = 3;
    /**
     * Reference density that getHeight scales against.
     */
    public static final float DEFAULT_DENSITY = 2.0f;
    /**
     * 是否允许取消订单
     */
    public static boolean allowCancelOrder(int orderStatus, int trackStatus) {
        // Cancelable for status 0 or 1, or status 10 with a non-zero track status; status 10 with
        // track status 0 is the case allowDeleteOrder takes, so for status 10 the two predicates
        // never both hold.
        return (orderStatus == 0 || orderStatus == 1
                || (orderStatus == 10 && trackStatus != 0));
    }

    /**
     * 是否允许删除订单
     */
    public static boolean allowDeleteOrder(int orderStatus,int trackStatus){
        return (orderStatus == 6 || (orderStatus == 10 && trackStatus == 0));
    }

    /**
     * 是否允许支付
     */
    public static boolean allowPay(int orderStatus) {
        return orderStatus == 0;
    }

    /**
     * 是否允许确认收货
     */
    public static boolean allowConfirm(int orderStatus) {
        return orderStatus == 2;
    }

    /**
     * 是否允许评论
     */
    public static boolean allowComment(int orderStatus) {
        return orderStatus == 5;
    }

    /**
     * True only when the first goods entry has custom flag 1; later entries are not checked, and a
     * null order, an empty list or a null flag gives false.
     */
    public static boolean isMamiIn(MallOrder item) {
        if (item != null) {
            List<MallGoods> goods = item.getGoodsList();
            if (goods != null && goods.size() > 0) {
                MallGoods g = goods.get(0);
                if (g != null && g.getCustom() != null && g.getCustom() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike allowComment(int), this reads the allowComment flag of the first goods entry rather
     * than the order status; missing data means false.
     */
    public static boolean allowComment(MallOrder item) {
        if (item != null) {
            List<MallGoods> goods = item.getGoodsList();
            if (goods != null && goods.size() > 0) {
                MallGoods g = goods.get(0);
                if (g != null && g.getAllowComment() != null) {
                    return g.getAllowComment();
                }
            }
        }
        return false;
    }


    /**
     * True unless some non-null goods entry has a commented value of null or 0; null entries are
     * skipped, a null or empty goods list counts as commented, and the loop stops at the first
     * uncommented entry.
     */
    public static boolean commented(MallOrder item) {
        boolean flag = true;
        List<MallGoods> goods = item.getGoodsList();
        if (goods != null) {
            Iterator<MallGoods> iterator = goods.iterator();
            while (iterator.hasNext()) {
                MallGoods good = iterator.next();
                if (good != null && (good.getCommented() == null || good.getCommented() == 0)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 是否显示查看物流按钮
     */
    public static boolean allowViewLogistics(int orderStatus) {
        return (orderStatus == 2 || orderStatus == 5
                || orderStatus == 1 || orderStatus == 7);
    }

    /**
     * 再次购买按钮 只要不为待付款 都可再次购买
     */
    public static boolean allowReBuy(int orderStatus) {
        return orderStatus != 0;
    }

    /** 是否允许申请售后
     * */
    public static boolean allowApplyCancel(int orderStatus, int trackStatus) {
        return orderStatus == 1 && trackStatus == 26;
    }

    /** Same rule for an order; a null order or state is not allowed. */
    public static boolean allowApplyCancel(MallOrder order) {
        // Null checks come first because passing a null Integer to the int overload would throw on
        // unboxing.
        return order != null && order.getStatus() != null && order.getTrackStatus() != null
                && allowApplyCancel(order.getStatus(), order.getTrackStatus());
    }

    /** Mall pages: white title bar with the mall title color. */
    public static void updateTitleBar(Context context, TitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.mall_title_bar_bg));
        titleBar.setTitleColor(context.getResources().getColor(R.color.color_mall_title_bar_text));
    }

    /** Back arrow for the white mall title bar. */
    public static void updateTitleBarLeft(TextView backView) {
        if (backView != null) {
            // Sets only the left drawable; the 0 ids leave the other sides without a drawable.
            backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_detail_back_no_bg, 0, 0, 0);
        }
    }

    /**
     * 订单待付款状态,显示倒计时
     */
    public static boolean allowShowCountDown(int orderStatus) {
        return (orderStatus == 0);
    }

    public static boolean isFarawayLocal(int status) {
        return status == 9;
    }

    /**
     * Scales screenWidth by density relative to DEFAULT_DENSITY, e.g. density 3.0 and width 1080
     * give (int)(3.0 * 1080 / 2.0) = 1620; a non-positive density returns the width unchanged
     * rather than a zero or negative height.
     */
    public static int getHeight(float density, int screenWidth) {
        if (density <= 0) return screenWidth;
        return (int) (density * screenWidth / DEFAULT_DENSITY);
    }

    public static void setTextViewEnable(Context context, TextView text, int colorRes) {
        if (text == null || context == null) return;
        text.setTextColor(context.getResources().getColor(colorRes));
    }

    public static void setTextViewDisenable(Context context, TextView text) {
        if (text == null || context == null) return;
        text.setTextColor(context.getResources().getColor(R.color.mall_faraway_disable_text_color));
    }

    /**
     * A null goods or a null status counts as not faraway.
     */
    public static boolean isFarawayLocal(MallGoods goods) {
        boolean isFaraway = false;
        if (goods != null && goods.getStatus() != null) {
            isFaraway = isFarawayLocal(goods.getStatus());
        }
        return isFaraway;
    }

    /**
     * The item counts as in its seckill window when the countdown to the start is no longer
     * positive but the countdown to the end still is; both dates must be present, otherwise false.
     * Countdown values come from the engine's MallMgr singleton.
     */
    public static boolean isSecKilling(MallItemData data) {
        boolean killing = false;
        if (data != null && data.getSecData() != null && data.getSecData().getSeckillStart() != null && data.getSecData().getSeckillEnd() != null) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            Date start = data.getSecData().getSeckillStart();
            Date end = data.getSecData().getSeckillEnd();
            long startDiff = mgr.getCountdownTime(start.getTime());
            long endDiff = mgr.getCountdownTime(end.getTime());
            if (startDiff <= 0 && endDiff > 0) {
                killing = true;
            }
        }
        return killing;
    }

    /**
     * 返回 factor1 * factor2 / numerator
     */
    public static int getRealOut(int numerator, int factor1, int factor2) {
        // Integer arithmetic, so the result is truncated, e.g. numerator 3 with factors 10 and 5
        // gives 50 / 3 = 16.
        return (factor1 * factor2) / numerator;
    }

    /**
     * 区分精度
     */
    public static int getPriceFormat(long price) {
        // Price is in hundredths: 3000 picks the zero-decimal format, 2880 ends in 0 and picks one
        // decimal, 2885 picks two. Zero also picks the zero-decimal format here, unlike
        // getDecimalCount.
        if (price % 100 == 0) {
            return R.string.str_mall_price_precision_zero;
        } else {
            if (price % 10 == 0) {
                return R.string.str_mall_price_precision_one;
            } else {
                return R.string.str_mall_price_precision_two;
            }
        }
    }

    /**
     * 区分精度
     */
    public static int getPriceFormatNoChar(long price) {
        // Same choice as getPriceFormat, returning the only_ resource variants instead.
        if (price % 100 == 0) {
            return R.string.str_mall_price_only_precision_zero;
        } else {
            if (price % 10 == 0) {
                return R.string.str_mall_price_only_precision_one;
            } else {
                return R.string.str_mall_price_only_precision_two;
            }
        }
    }

    /**
     * 创建布局的key
     */
    public static String createLayoutKey(int type, long id) {
        // e.g. type 3 and id 42 give "3_42".
        return String.format("%s_%s", type, id);
    }

    /**
     * 图片列表的获取方法
     */
    public static List<MallItemImg> getItemImgByType(List<MallItemImg> data, int type) {
        // Always returns a new list, empty for null or empty input, so callers need no null check.
        List<MallItemImg> imgs = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return imgs;
        }
        for (MallItemImg img : data) {
            if (img == null) {
                continue;
            }
            Integer t = img.getType();
            // Images with a null type never match.
            if (t != null && t == type) {
                imgs.add(img);
            }
        }
        return imgs;
    }

    /**
     * 筛选特定tag
     */
    public static List<MallTag> getMallTagByType(MallTagList tagList, int tagType) {
        // Returns a new list in every case, empty when there is nothing to filter.
        List<MallTag> tagLists = new ArrayList<>();
        if (tagList == null || tagList.getList() == null || tagList.getList().isEmpty()) {
            return tagLists;
        }
        for (MallTag tag : tagList.getList()) {
            if (tag == null || tag.getType() != tagType) {
                continue;
            }
            tagLists.add(tag);
        }
        return tagLists;
    }

    public static String getAdaptivePriceNoRmb(Context context, long price) {
        if (context ==null) {
            return "";
        }
        String result;
        // The resource only decides how many decimals are shown; the value passed is price / 100f,
        // e.g. 2880 gives decimal count 1 and is formatted from 28.8.
        int decimalCount = MallUtils.getDecimalCount(price);
        if (decimalCount == 0) {
            result = context.getString(R.string.str_mall_price_only_precision_zero, price / 100f);
        } else if (decimalCount == 1) {
            result = context.getString(R.string.str_mall_price_only_precision_one, price / 100f);
        } else {
            result = context.getString(R.string.str_mall_price_only_precision_two, price / 100f);
        }
        return result;
    }

    public static String getAdaptivePrice(Context context, long price) {
        if (context ==null) {
            return "";
        }
        String result;
        // Same steps as getAdaptivePriceNoRmb, but with the precision_ resources instead of the
        // only_ ones.
        int decimalCount = MallUtils.getDecimalCount(price);
        if (decimalCount == 0) {
            result = context.getString(R.string.str_mall_price_precision_zero, price / 100f);
        } else if (decimalCount == 1) {
            result = context.getString(R.string.str_mall_price_precision_one, price / 100f);
        } else {
            result = context.getString(R.string.str_mall_price_precision_two, price / 100f);
        }
        return result;
    }

    /**
     * 获得价格精度数量
     */
    public static int getDecimalCount(long price) {
        // Counts significant cent digits of a price in hundredths: 3000 gives 0, 2880 gives 1
        // because 80 ends in 0, 2805 gives 2. Zero or negative prices always give 2.
        int count;
        if (price > 0) {
            long centPart = price % 100;
            if (centPart > 0) {
                long lastDigit =  centPart % 10;
                if (lastDigit > 0) {
                    count = 2;
                } else {
                    count = 1;
                }
            } else {
                count = 0;
            }
        } else {
            count = 2;
        }
        return count;
    }

    /**
     * 从 ¥28.80 这样的字符串中获取数字的开始位置以及结束位置
     */
    public static Point getNumFromStr(String priceStr) {
        // Null or empty input gives null, as does a string with no digits.
        if (TextUtils.isEmpty(priceStr)) {
            return null;
        }
        // Matches an integer with an optional fractional part, so for "¥28.80" the first match is
        // "28.80".
        Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)?)");
        Matcher m = pattern.matcher(priceStr);
        int start = -1;
        int end = -1;
        if (m.find()) {
            String result = m.group(1);
            if (result != null) {
                // start is where the matched text first occurs, 1 for "¥28.80", and end is
                // exclusive, 6 here; they are returned as the Point's x and y, the range
                // getColorSpannable expects.
                start = priceStr.indexOf(result);
                end = start + result.length();
            }
            return new Point(start, end);
        }
        return null;
    }

    /**
     * 获取部分文本给定color的SpannableString
     */
    public static Spannable getColorSpannable(String context, int startPos, int endPos, String color) {
        // Returns null instead of throwing when the color string cannot be parsed or the span
        // range is rejected.
        try {
            return getColorSpannable(context, startPos, endPos, Color.parseColor(color));
        } catch (Exception e) {}
        return null;
    }

    public static Spannable getColorSpannable(String context, int startPos, int endPos, int color) {
        SpannableString spannable = new SpannableString(context);
        // INCLUSIVE_EXCLUSIVE: text later inserted at startPos takes the color, text inserted at
        // endPos does not.
        spannable.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
