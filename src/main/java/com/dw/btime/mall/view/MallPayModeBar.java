/*
 * Shows a panel for picking a payment method from pay-info entries, and reports the choice only
 * when the user confirms. setData filters the entries to types 2, 10 and 21, wraps them as
 * PayModeItem rows and remembers the type of the selected entry. show(payType) marks the matching
 * row, makes the bar visible and animates the panel in. Row taps and taps on a row's state icon
 * move the selection and the shared payType field. The confirm button passes payType to the
 * listener and hides the panel, and touches on the bar outside the panel hide it too.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class MallPayModeBar extends RelativeLayout {
    private Context context;

    private View payModeView;
    private ListView listView;
    private PayModeAdapter adapter;
    private TextView confirmView;
    /**
     * Current payment type, starting at 2. setData, updateByPayType and selectItem change it, and
     * it is the value the listener receives on confirm.
     */
    private int payType = 2;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Rows shown by the adapter. Every element is built as a PayModeItem, which the casts in this
     * class rely on.
     */
    private List<Common.Item> items;
    private OnPayModeSelectedListener listener;

    public interface OnPayModeSelectedListener {
        void onPayModeSelected(int payType);
    }

    public MallPayModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The panel consumes its own touches, so a down event that reaches this listener landed
        // outside the panel. The listener starts the hide and consumes the event so nothing under
        // the bar reacts.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.equals(payModeView)) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnPayModeSelectedListener(OnPayModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            payModeView = findViewById(R.id.pay_mode_view);
            // Swallowing every touch on the panel keeps taps on its background from falling
            // through to the bar and closing it.
            payModeView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            listView = (ListView) findViewById(R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the row that is already selected is ignored, so the adapter is not
                    // refreshed when nothing changes.
                    if (adapter != null && position >= 0 && position < adapter.getCount()) {
                        PayModeItem item = (PayModeItem) adapter.getItem(position);
                        if (item != null && !item.selected) {
                            selectItem(position);
                        }
                    }
                }
            });

            showAnim = AnimationUtils.loadAnimation(context, R.anim.window_show_anim);
            hideAnim = AnimationUtils.loadAnimation(context, R.anim.window_hide_anim);

            confirmView = (TextView) findViewById(R.id.confirm_tv);
            // Confirm reports the current payType before hiding, even if the user never changed
            // the row.
            confirmView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPayModeSelected();
                    hide();
                }
            });

            // hideWithAnimation sets the panel to GONE as soon as the animation starts. The bar,
            // which catches the outside touches, is only set to GONE once the hide animation ends.
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Removes, in place, every entry whose effective type is not 2, 10 or 21, walking from the end
     * so that removals do not shift indexes still to be visited. Null entries are kept. Example:
     * types [5, null, 2] keep index 2, then give index 1 the type 2 and keep it, then drop index
     * 0, leaving two entries. A null type at the end of the list starts from 0 and is dropped.
     */
    public static void filterList(List<MallTradePayInfo> list) {
        if (list == null) {
            return;
        }
        // an item without a type keeps the type of the item checked before it
        int payType = 0;
        for (int index = list.size() - 1; index >= 0; index--) {
            MallTradePayInfo item = list.get(index);
            if (item != null) {
                if (item.getType() != null) {
                    payType = item.getType();
                }
                if (payType == 2 || payType == 10 || payType == 21) {
                } else {
                    list.remove(index);
                }
            }
        }
    }

    /**
     * Changes the caller's list through filterList, then rebuilds the rows. If several entries are
     * selected, the last one's type wins; if none is, payType keeps its earlier value. The adapter
     * is created on the first call and needs the listView found in onFinishInflate.
     */
    public void setData(List<MallTradePayInfo> list) {
        filterList(list);

        List<Common.Item> tmpItems = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MallTradePayInfo item = list.get(i);
                if (item != null) {
                    if (item.isSelected() && item.getType() != null) {
                        payType = item.getType();
                    }
                    tmpItems.add(new PayModeItem(0, item));
                }
            }
        }
        items = tmpItems;

        if (adapter == null) {
            adapter = new PayModeAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks every row whose payType equals the given type as selected and clears the rest. When
     * the type already equals the current one, nothing is done, so the row flags set by setData
     * stay as they are.
     */
    public void updateByPayType(int payType) {
        if (this.payType == payType) {
            return;
        }
        this.payType = payType;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PayModeItem item = (PayModeItem) items.get(i);
                if (item != null) {
                    if (item.payType == payType) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the selection to one row and copies that row's type into payType without calling the
     * listener, which waits for the confirm button.
     */
    private void selectItem(int index) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PayModeItem item = (PayModeItem) items.get(i);
                if (item != null) {
                    if (i == index) {
                        item.selected = true;
                        payType = item.payType;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyPayModeSelected() {
        if (listener != null) {
            listener.onPayModeSelected(payType);
        }
    }

    private void showWithAnimation() {
        if (payModeView != null) {
            payModeView.startAnimation(showAnim);
            payModeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWithAnimation() {
        if (payModeView != null) {
            payModeView.startAnimation(hideAnim);
            payModeView.setVisibility(View.GONE);
        }
    }

    public void show(int payType) {
        updateByPayType(payType);
        this.setVisibility(View.VISIBLE);
        showWithAnimation();
    }

    public void hide() {
        hideWithAnimation();
    }

    /**
     * Drops the rows and detaches the adapter. Because adapter is null again, a later setData
     * creates a new one.
     */
    public void destory() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
        }
    }

    static class PayModeViewHolder {
        public TextView titleView;
        public ImageView stateView;
    }

    /**
     * Data for one row. A missing type defaults to 2, the same as the bar's starting payType.
     */
    static class PayModeItem extends Common.Item {
        public String payTypeDes;
        public String url;
        public String data;
        public int payType;
        public boolean selected;

        public PayModeItem(int type, MallTradePayInfo payInfo) {
            super(type);
            if (payInfo != null) {
                payTypeDes = payInfo.getPayTypeDes();
                url = payInfo.getUrl();
                data = payInfo.getData();
                if (payInfo.getType() != null) {
                    payType = payInfo.getType();
                } else {
                    payType = 2;
                }
            }
            selected = payInfo.isSelected();
        }
    }

    class PayModeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds a row. Types 2 and 10 get their own icon and fallback title, and any other type
         * gets no icon. A non-empty payTypeDes always wins over the fallback title. With neither,
         * the title is cleared so that a recycled view shows no stale text.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item) getItem(position);
            if (item == null) {
                return null;
            }

            PayModeViewHolder holder;
            PayModeItem payModeItem;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mall_pay_mode_item, parent, false);
                holder = new PayModeViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
                convertView.setTag(holder);
            }

            holder = (PayModeViewHolder) convertView.getTag();
            payModeItem = (PayModeItem) item;
            if (holder != null) {
                if (payModeItem.payType == 2) {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_alipay, 0, 0, 0);
                } else if (payModeItem.payType == 10) {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_wechatpay, 0, 0, 0);
                } else {
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (!TextUtils.isEmpty(payModeItem.payTypeDes)) {
                    holder.titleView.setText(payModeItem.payTypeDes);
                } else if (payModeItem.payType == 2) {
                    holder.titleView.setText(R.string.str_mall_order_detail_pay_type_1);
                } else if (payModeItem.payType == 10) {
                    holder.titleView.setText(R.string.str_mall_order_detail_pay_type_wx);
                } else {
                    holder.titleView.setText(null);
                }

                if (payModeItem.selected) {
                    holder.stateView.setImageResource(R.drawable.ic_mall_card_default_sel);
                } else {
                    holder.stateView.setImageResource(R.drawable.ic_mall_card_default_nor);
                }

                // The selection state is captured when the row is bound. selectItem refreshes the
                // adapter, so every visible row is bound again and the captured value stays
                // current.
                final boolean selected = payModeItem.selected;
                holder.stateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selected) {
                            selectItem(position);
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
