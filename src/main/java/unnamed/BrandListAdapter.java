/*
 * Fills the brand list straight from the screen's mItems, reading it on every call and keeping no
 * copy, so changes show only after the adapter is told its data changed. Pair rows are drawn by
 * MallFamousBrandItemView, with the screen as its brand click listener. Every other row, including
 * a null item, uses the list_more layout, whose spinner follows the screen's mIsGetMore flag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.mall.MallBrandListActivity;
import com.dw.btime.mall.view.MallDoubleBrandItem;
import com.dw.btime.mall.view.MallFamousBrandItemView;
import com.dw.btime.view.Common;

/**
 * Rows of the brand list: 0 a pair of brands, 1 the "more" row. Thumbnails are asked for only
 * while the list is not scrolling.
 */
public class BrandListAdapter extends BaseAdapter {
    private final MallBrandListActivity activity;
    private final Context context;

    public BrandListAdapter(MallBrandListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.mItems == null ? 0 : activity.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null, which getItemViewType and getView both
        // treat as a more row.
        if (activity.mItems != null && position >= 0 && position < activity.mItems.size()) {
            return activity.mItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Common.Item item = (Common.Item) getItem(position);
        // Only type 0 is a pair; a null item or any other type gives 1, which stays inside
        // getViewTypeCount's range of 2.
        return item != null && item.type == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Common.Item item = (Common.Item) getItem(position);
        View view = convertView;
        if (item != null && item.type == 0) {
            MallFamousBrandItemView brandView = view instanceof MallFamousBrandItemView
                    ? (MallFamousBrandItemView) view : new MallFamousBrandItemView(context);
            MallDoubleBrandItem pair = (MallDoubleBrandItem) item;
            brandView.setOnBrandClickListener(activity);
            // Tells the item whether it is the last row and whether it is the first; with 5 rows,
            // position 4 is last and position 0 is first.
            brandView.setInfo(pair, activity.mScreenWidth, position == getCount() - 1, position == 0);
            // While the list scrolls, both thumbs are cleared so that a recycled view shows no
            // image left over from an earlier pair.
            if (activity.mIsScroll) {
                brandView.setLeftThumb(null);
                brandView.setRightThumb(null);
            } else {
                brandView.setLeftThumb(pair.brandItem1 != null ? activity.loadImage(pair.brandItem1) : null);
                brandView.setRightThumb(pair.brandItem2 != null ? activity.loadImage(pair.brandItem2) : null);
            }
            return brandView;
        }
        // Only a newly inflated view gets a holder; a recycled more row keeps the holder set here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            Common.MoreItemHolder holder = new Common.MoreItemHolder();
            holder.progressBar = view.findViewById(R.id.more_item_progress);
            view.setTag(holder);
        }
        Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setVisibility(activity.mIsGetMore ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
