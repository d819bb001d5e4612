/*
 * Pay panel for buying a course. It lists the allowed payment types with one marked as selected,
 * shows the title and price, and reports the chosen type with the course and child ids when the
 * buy button is tapped. Views are bound in onFinishInflate, so the bar must come from a layout
 * before setInfo or setData runs. setData keeps only types 2 and 10 and wraps each entry in a
 * PayItem. selectItem keeps exactly one item selected and copies its type into selectedPayType;
 * both the row tap and the icon tap go through it.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnBuyCourseListener;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoursePayBar extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView titleTv;
    private TextView chapterNumTv;
    private TextView priceTv;
    private TextView buyTv;
    private ListView listView;
    /**
     * The adapter's backing list. setData replaces it on each call, and destory clears it to null.
     */
    private List<Common.Item> payItems;
    private PayModeAdapter payModeAdapter;
    private OnBuyCourseListener buyListener;
    //2 支付宝，10 微信
    private int selectedPayType = 2;
    private long courseId;
    private long childId;


    public CoursePayBar(Context context) {
        super(context);
        this.context = context;
    }

    public CoursePayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CoursePayBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = findViewById(R.id.title_tv);
        chapterNumTv = findViewById(R.id.chapter_num_tv);
        priceTv = findViewById(R.id.price_tv);
        buyTv = findViewById(R.id.buy_tv);
        buyTv.setOnClickListener(this);
        listView = findViewById(R.id.list);
        // Taps outside the item range, or on the row that is already selected, do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (payModeAdapter != null) {
                    if (position >= 0 && position < payModeAdapter.getCount()) {
                        PayItem item = (PayItem) payModeAdapter.getItem(position);
                        if (item != null && !item.selected) {
                            selectItem(position);
                        }
                    }
                }
            }
        });
    }

    static class PayModeViewHolder {
        public TextView titleTv;
        public ImageView stateIv;
    }

    //2 支付宝，10 微信
    public static void filterList(List<MallTradePayInfo> list) {
        if (list != null) {
            int type = 0;
            for (int i = list.size() - 1; i >= 0; i--) {
                MallTradePayInfo info = list.get(i);
                if (info != null) {
                    if (info.getType() != null) {
                        type = info.getType();
                    }
                    if (type != 2 && type != 10) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Filters first, so the list passed in is changed too. The last entry flagged as selected sets
     * selectedPayType; if none is flagged, the previous value stays. The adapter is created once,
     * and later calls only refresh it.
     */
    public void setData(List<MallTradePayInfo> list) {
        filterList(list);
        List<Common.Item> realList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MallTradePayInfo info = list.get(i);
                if (info != null) {
                    if (info.isSelected() && info.getType() != null) {
                        selectedPayType = info.getType();
                    }
                    // An entry with a null type becomes a PayItem with payType 2, but it never
                    // changes selectedPayType here.
                    PayItem item = new PayItem(0, info);
                    realList.add(item);
                }
            }
        }

        payItems = realList;
        if (payModeAdapter == null) {
            payModeAdapter = new PayModeAdapter();
            listView.setAdapter(payModeAdapter);
        } else {
            payModeAdapter.notifyDataSetChanged();
        }

    }

    public void setBuyCourseListener(OnBuyCourseListener listener) {
        this.buyListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (buyTv == v) {
            if (buyListener != null) {
                buyListener.onBuy(selectedPayType, courseId, childId);
            }
        }
    }

    /**
     * price is in hundredths: 1999 becomes 19.99, printed with two decimals in the default locale,
     * which may use a comma. A null pay list keeps the items already shown. The ids are stored for
     * the buy callback.
     */
    public void setInfo(String title, long price, List<MallTradePayInfo> tradePayInfoList, long courseId, long childId) {
        this.courseId = courseId;
        this.childId = childId;
        if (tradePayInfoList != null) {
            setData(tradePayInfoList);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setText("");
        }
        float p = 0;
        p = price / 100.0f;
        priceTv.setText(String.format(Locale.getDefault(), "%.2f", p));
    }


    /**
     * Marks only the item at position as selected, copies its type into selectedPayType and
     * refreshes the list. Null items are skipped.
     */
    private void selectItem(int position) {
        if (payItems != null) {
            for (int i = 0; i < payItems.size(); i++) {
                PayItem item = (PayItem) payItems.get(i);
                if (item != null) {
                    if (i == position) {
                        item.selected = true;
                        selectedPayType = item.payType;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }
        if (payModeAdapter != null) {
            payModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the item list and detaches the adapter. A later setData call builds a new adapter.
     */
    public void destory() {
        if (null != payItems) {
            payItems.clear();
            payItems = null;
        }

        if (null != listView) {
            listView.setAdapter(null);
            payModeAdapter = null;
        }
    }

    /**
     * Copies one payment entry for the list. With a null info every field keeps its default, so
     * payType is 0.
     */
    static class PayItem extends Common.Item {
        public String payTypeDesc;
        public String payUrl;
        public String payData;
        //2 支付宝，10 微信
        public int payType;
        public boolean selected;

        public PayItem(int type, MallTradePayInfo info) {
            super(type);
            if (info != null) {
                this.payTypeDesc = info.getPayTypeDes();
                payUrl = info.getUrl();
                payData = info.getData();

                if (info.getType() != null) {
                    payType = info.getType();
                } else {
                    payType = 2;
                }
                selected = info.isSelected();
            }
        }
    }

    /**
     * Reads payItems straight from the outer bar, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class PayModeAdapter extends BaseAdapter {
        private PayModeAdapter() {
        }

        @Override
        public int getCount() {
            return payItems == null ? 0 : payItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (payItems == null || position < 0 || position >= payItems.size()) {
                return null;
            }
            return payItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Common.Item viewItem = (Common.Item) getItem(position);
            if (viewItem == null) {
                return null;
            }
            // A recycled row keeps its holder in the view's tag, so the child views are looked up
            // only once.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.course_pay_mode_item, parent, false);
                PayModeViewHolder holder = new PayModeViewHolder();
                holder.titleTv = view.findViewById(R.id.title_tv);
                holder.stateIv = view.findViewById(R.id.iv_state);
                view.setTag(holder);
            }
            PayModeViewHolder holder = (PayModeViewHolder) view.getTag();
            PayItem item = (PayItem) viewItem;
            if (holder != null) {
                //2 支付宝，10 微信
                if (item.payType == 2) {
                    holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_aliplay, 0 , 0, 0);
                } else if (item.payType == 10) {
                    holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_wechat_pay, 0 , 0, 0);
                }

                // The entry's own description is used when present; otherwise the title falls back
                // to the string resource for type 2 or 10.
                if (!TextUtils.isEmpty(item.payTypeDesc)) {
                    holder.titleTv.setText(item.payTypeDesc);
                } else if (item.payType == 2) {
                    holder.titleTv.setText(R.string.str_course_pay_alipay);
                } else if (item.payType == 10) {
                    holder.titleTv.setText(R.string.str_course_pay_weixin);
                }
                if (item.selected) {
                    holder.stateIv.setImageResource(R.drawable.ic_course_pay_selected);
                } else {
                    holder.stateIv.setImageResource(R.drawable.ic_course_pay_unselected);
                }
                // The icon's listener captures the selection state at bind time. Each
                // notifyDataSetChanged rebinds the row and replaces the listener, which keeps it
                // current.
                final boolean selected = item.selected;
                holder.stateIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!selected) {
                            selectItem(position);
                        }
                    }
                });
            }
            return view;
        }
    }
}
