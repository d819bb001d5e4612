/*
 * Shows a list of sale coupons in a popup anchored to the bottom of the screen, and reports show,
 * hide and claim clicks to listeners. The constructor inflates the popup content once.
 * showActionBar creates the PopupWindow lazily and hideActionBar discards it, so each show after a
 * hide builds a new window around the same content view. setData turns SaleCouponData entries into
 * MallCouponDataItem rows kept in items, and the inner CouponAdapter reads those rows on each
 * redraw. A row's claim button passes its mid to the OnCouponGetListener, and updateAfterGet marks
 * that mid as received so the row redraws in its claimed style.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleCouponData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for getView building a SimpleDateFormat from a resource pattern
 * without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class MallCouponActionBar {
    private Context context;
    private View popView;
    private View anchorView;
    private OnCouponPopListener popListener;
    private OnCouponGetListener couponGetListener;

    private PopupWindow popupWindow;
    private ListView listView;
    private ImageView closeView;
    private TextView titleView;
    private CouponAdapter adapter;

    /**
     * The rows the adapter shows. setData replaces the whole list and updateAfterGet changes rows
     * in place. The list is null until setData first runs, and the adapter counts null as zero
     * rows.
     */
    private List<MallCouponDataItem> items;

    /**
     * The content is inflated with a null parent because it becomes the content of a PopupWindow,
     * not part of an existing view hierarchy. No window or adapter exists yet, so callers need
     * showActionBar to display the popup and setData to fill the list.
     */
    @SuppressLint("InflateParams")
    public MallCouponActionBar(Context context, View anchorView, OnCouponPopListener listener) {
        popListener = listener;
        this.anchorView = anchorView;
        this.context = context;
        popView = LayoutInflater.from(context).inflate(R.layout.mall_coupon_pop_list, null);
        listView = popView.findViewById(R.id.list);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        closeView = popView.findViewById(R.id.close_iv);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
        titleView = popView.findViewById(R.id.title_tv);

    }

    /**
     * Builds a full-width popup whose height is fixed by a dimen resource. The background colour 0
     * has alpha 0, so it is fully transparent. Setting a background, together with
     * outside-touchable and focusable, lets a touch outside the popup or the back key dismiss it.
     */
    private PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = new PopupWindow(context);
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int listHeight = this.context.getResources().getDimensionPixelSize(R.dimen.mall_coupon_pop_list_height);
        popupWindow.setHeight(listHeight);
        popupWindow.setAnimationStyle(R.style.action_bar_anim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dismissals that hideActionBar does not start, such as an outside touch or the back key,
        // reach onHide only through this listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popListener != null) {
                    popListener.onHide();
                }
            }
        });
        return popupWindow;
    }

    /**
     * onShow fires only when the popup was not already showing, so repeated calls do nothing. An
     * exception while showing is caught and dropped, which leaves the popup hidden and onShow not
     * called.
     */
    public void showActionBar() {
        try {
            if (popupWindow == null) {
                popupWindow = createPopupWindow(context);
            }
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                if (popListener != null) {
                    popListener.onShow();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Calls onHide itself and then removes the dismiss listener, so dismiss does not report a
     * second onHide. It drops the window so the next showActionBar creates a new one.
     */
    public void hideActionBar() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popListener != null) {
                popListener.onHide();
            }
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isActionBarShow() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * The title changes only when the new one is non-empty, so an empty title keeps the previous
     * text. Null entries are skipped, and a null list leaves no rows.
     */
    public void setData(List<SaleCouponData> couponDataList, String title) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        List<MallCouponDataItem> infoItems = new ArrayList<>();
        if (couponDataList != null) {
            long mid = 0;
            MallCouponDataItem item = null;
            for (int i = 0; i < couponDataList.size(); i++) {
                SaleCouponData dataItem = couponDataList.get(i);
                if (dataItem != null) {
                    // If an old row has the same mid, that row object is updated from the new data
                    // and reused instead of creating a new one.
                    if (dataItem.getModel() != null && dataItem.getModel().getMid() != null) {
                        mid = dataItem.getModel().getMid();
                    }
                    item = null;
                    // Reuse an existing item with the same mid
                    MallCouponDataItem deleteItem = null;
                    if (items != null) {
                        for (int m = 0; m < items.size(); m++) {
                            deleteItem = items.get(m);
                            if (deleteItem != null && deleteItem.mid == mid) {
                                deleteItem.update(dataItem);
                                // Removing the matched row from the old list stops a later entry
                                // with the same mid from matching it again.
                                items.remove(m);
                                item = deleteItem;
                            }
                        }
                    }
                    if (item == null) {
                        item = new MallCouponDataItem(0, dataItem);
                    }
                    infoItems.add(item);
                }
            }
        }
        // Old rows that matched no incoming entry are dropped here. The adapter is created and
        // attached only on the first call; later calls just notify it.
        items = infoItems;
        if (adapter == null) {
            adapter = new CouponAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks only the first row with the given mid as received. An unknown mid changes nothing but
     * still triggers a redraw.
     */
    public void updateAfterGet(long mid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MallCouponDataItem info = items.get(i);
                if (info != null && info.mid == mid) {
                    info.receive = true;
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnCouponPopListener {
        void onShow();
        void onHide();
    }

    /**
     * Reads the outer items field directly, so any replacement of items must be followed by
     * notifyDataSetChanged, as setData does.
     */
    class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list, or a null list, returns null.
            if (items != null) {
                if (position >= 0 && position < items.size()) {
                    return items.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallCouponDataItem item = (MallCouponDataItem) getItem(position);
            if (item == null) {
                return null;
            }
            CouponViewHolder holder = null;
            View view = convertView;
            // A recycled convertView already carries its holder as its tag, so child views are
            // looked up only when a row is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mall_coupon_pop_list_item, parent, false);
                holder = new CouponViewHolder();
                holder.dateView = view.findViewById(R.id.date_tv);
                holder.desView = view.findViewById(R.id.des_tv);
                holder.operView = view.findViewById(R.id.oper_tv);
                holder.priceView = view.findViewById(R.id.price_tv);
                holder.lineView = view.findViewById(R.id.line);
                view.setTag(holder);
            }
            holder = (CouponViewHolder) view.getTag();
            String yuanStr = context.getResources().getString(R.string.str_pop_list_yuan);
            // The fee is divided by 100. It is shown without decimals when the result is whole and
            // with two decimals otherwise: fee 500 gives 5, while fee 550 gives 5.5, which is not
            // equal to 5, so it shows 5.50. A span covering the last yuanStr.length() characters
            // draws the yuan suffix at half size. A fee of zero or less leaves the price empty.
            if (item.fee > 0) {
                String feeStr = "";
                float floatFee = (float) item.fee / 100;
                long dif = (long) item.fee / 100;
                if (dif == floatFee) {
                    feeStr = String.valueOf(dif) + yuanStr;
                } else {
                    feeStr = String.format("%.2f", floatFee) + yuanStr;
                }
                SpannableString ss = new SpannableString(feeStr);
                int yuanLenght = yuanStr.length();
                ss.setSpan(new RelativeSizeSpan(0.5f), feeStr.length() - yuanLenght, feeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceView.setText(ss);
            } else {
                holder.priceView.setText("");
            }

            // A non-empty description wins. Otherwise condition divided by 100, with integer
            // truncation, fills the order-condition string; for example, 9950 gives 99. A result
            // of 0 clears the text.
            long condtion = (long) item.condition / 100;
            if (!TextUtils.isEmpty(item.des)) {
                holder.desView.setText(item.des);
            } else if (condtion > 0) {
                holder.desView.setText(context.getResources().getString(R.string.str_order_condition,
                        condtion));
            } else {
                holder.desView.setText("");
            }

            String startDateStr = "";
            String endDateStr = "";
            SimpleDateFormat timeFormat = new SimpleDateFormat(context.getResources().getString(R.string.data_format_6));
            if (item.startTime != null) {
                startDateStr = timeFormat.format(item.startTime);
            }

            if (item.endTime != null) {
                endDateStr = timeFormat.format(item.endTime);
            }
            // The date range appears only when both start and end times are present; otherwise the
            // line is blank.
            if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {
                holder.dateView.setText(context.getResources().getString(R.string.str_coupon_time, startDateStr, endDateStr));
            } else {
                holder.dateView.setText("");
            }
            int hPadding = context.getResources().getDimensionPixelSize(R.dimen.mall_coupon_button_padding);
            int hPadding1 = context.getResources().getDimensionPixelSize(R.dimen.mall_coupon_button_padding1);
            int vPadding = context.getResources().getDimensionPixelSize(R.dimen.mall_coupon_button_padding_top);
            // Both branches set the text, background, listener, padding and colour, because a
            // recycled view may come from a row in the other state. Claimed rows get no click
            // listener, and unclaimed rows get one bound to their own mid.
            if (item.receive) {
                holder.operView.setText(R.string.str_coupon_geted);
                holder.operView.setBackgroundColor(0xFFFFFFFF);
                holder.operView.setOnClickListener(null);
                holder.operView.setPadding(hPadding1, vPadding, hPadding1, vPadding);
                holder.operView.setTextColor(context.getResources().getColor(R.color.color_light_gray_969696));
            } else {
                holder.operView.setPadding(hPadding, vPadding, hPadding, vPadding);
                holder.operView.setText(R.string.str_coupon_get);
                holder.operView.setBackgroundResource(R.drawable.mall_search_key_selector);
                holder.operView.setOnClickListener(new OnCouponClickListener(item.mid));
                holder.operView.setTextColor(context.getResources().getColor(R.color.color_mall_title_bar_text));
            }
            int lieneMargin = context.getResources().getDimensionPixelSize(R.dimen.mall_coupon_line_padding);
            // The last row's divider has no left padding; every other row's divider is inset.
            if (position == getCount() - 1) {
                holder.lineView.setPadding(0, 0, 0, 0);
            } else {
                holder.lineView.setPadding(lieneMargin, 0, 0, 0);
            }
            return view;
        }
    }

    static class CouponViewHolder {
        public TextView priceView;
        public TextView desView;
        public TextView dateView;
        public TextView operView;
        public ImageView lineView;
    }

    /**
     * Captures the row's mid when the row is bound and forwards it to the listener set by
     * setListener. Clicks before any listener is set do nothing.
     */
    public class OnCouponClickListener implements OnClickListener {
        private long couponId;
        public OnCouponClickListener(long couponId) {
            this.couponId = couponId;
        }

        @Override
        public void onClick(View view) {
            if (couponGetListener != null) {
                couponGetListener.onCouponGet(couponId);
            }
        }
    }

    public interface OnCouponGetListener {
        void onCouponGet(long mid);
    }

    public void setListener(OnCouponGetListener listener) {
        couponGetListener = listener;
    }

}
