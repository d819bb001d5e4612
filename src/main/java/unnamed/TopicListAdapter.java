/*
 * Turns the sale list's rows (its mItems) into views, choosing the view class and binding from
 * each item's type field. getCount, getItem and getItemViewType all read mItems directly on every
 * call, and each guards a null list or a position out of range, so a missing item falls back to
 * the "more" row type. getView reads the list's mIsScroll and mIsGetMore flags at bind time. An
 * image skipped while scrolling therefore appears only when the row is bound again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.mall.view.MallCrazyBuyNoticeItemView;
import com.dw.btime.mall.view.MallCrazyBuySpecilList;
import com.dw.btime.mall.view.SaleFieldTipItem;
import com.dw.btime.mall.view.SaleFieldTopicItem;
import com.dw.btime.mall.view.SaleFieldTopicItemView;
import com.dw.btime.view.Common;

/**
 * Rows of the sale tab: 0 the "more" row, 2 a topic banner, 3 the sale tip. Images are asked for
 * only while the list is not scrolling.
 */
public class TopicListAdapter extends BaseAdapter {
    /**
     * Shared with the owner: rows, flags and image loading all come from it, and mItems is read
     * afresh on each call rather than kept here.
     */
    private final MallCrazyBuySpecilList list;
    private final Context context;

    public TopicListAdapter(MallCrazyBuySpecilList list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null row list counts as empty, so the list shows nothing instead of failing.
        return list.mItems == null ? 0 : list.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Any position outside 0..size-1 yields null; getItemViewType and getView both depend on
        // this instead of checking bounds themselves.
        if (list.mItems != null && position >= 0 && position < list.mItems.size()) {
            return list.mItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Every type returned by getItemViewType must stay below this count, or ListView's view
        // recycling rejects it.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Common.Item item = (Common.Item) getItem(position);
        // A missing item maps to type 0, the same type as the "more" row.
        return item == null ? 0 : item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Common.Item item = (Common.Item) getItem(position);
        if (item == null) {
            // With no item, convertView (possibly null) is handed back unchanged.
            return convertView;
        }
        View view = convertView;
        // A recycled view is reused as it is; ListView passes back only views of the same type, so
        // the casts below match this item's type.
        if (view == null) {
            if (item.type == 2) {
                view = new SaleFieldTopicItemView(context);
            } else if (item.type == 3) {
                view = new MallCrazyBuyNoticeItemView(context);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                // The holder keeps the progress bar found once, so rebinding a recycled "more" row
                // skips findViewById.
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = view.findViewById(R.id.more_item_progress);
                view.setTag(holder);
            }
        }
        // Stays null while the list scrolls, so the row is given no image this time instead of
        // loading one.
        Bitmap bitmap = null;
        if (item.type == 2) {
            SaleFieldTopicItemView topicView = (SaleFieldTopicItemView) view;
            topicView.setInfo((SaleFieldTopicItem) item);
            if (!list.mIsScroll) {
                bitmap = list.loadImage(item);
            }
            topicView.setBanner(bitmap);
        } else if (item.type == 3) {
            MallCrazyBuyNoticeItemView tipView = (MallCrazyBuyNoticeItemView) view;
            tipView.setInfo((SaleFieldTipItem) item);
            tipView.setOnSaleTipClickListener(list);
            if (!list.mIsScroll) {
                bitmap = list.loadImage(item);
            }
            tipView.setIcon(bitmap);
        } else {
            Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
            if (holder != null && holder.progressBar != null) {
                // The spinner shows only while a next page is being fetched: mIsGetMore true gives
                // VISIBLE, false gives GONE.
                holder.progressBar.setVisibility(list.mIsGetMore ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }
}
