/*
 * Serves the activity's mItems list to a ListView and reads it live on every call, so the activity
 * must call notifyDataSetChanged after changing it. A convertView is reused only when it is of the
 * matching view class. Each bind sets everything again, including click listeners and thumbnails,
 * because recycled rows still hold the previous item's data.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.mall.MallGlobalListActivity;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.mall.view.MallRecommTopItemView;
import com.dw.btime.view.Common;

/**
 * Rows of the global list: 0 a pair of recommended goods, 1 the "more" row, 2 a headline goods
 * (a tap opens its detail). Headline images are asked for only while the list is not scrolling
 * and none is pending.
 */
public class RecommListAdapter extends BaseAdapter {
    private final MallGlobalListActivity activity;
    private final Context context;
    /**
     * Created on the main looper and handed to each new headline view, so work posted to it runs
     * on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public RecommListAdapter(MallGlobalListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.mItems == null ? 0 : activity.mItems.size();
    }

    @Override
    public Object getItem(int position) {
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
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Common.Item item = (Common.Item) getItem(position);
        // A missing item reports type 1, which keeps the value within the three declared types.
        return item == null ? 1 : item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Common.Item item = (Common.Item) getItem(position);
        if (item == null) {
            return convertView;
        }
        View view = convertView;
        if (item.type == 2) {
            final MallRecommItem top = (MallRecommItem) item;
            MallRecommTopItemView topView = view instanceof MallRecommTopItemView
                    ? (MallRecommTopItemView) view : new MallRecommTopItemView(context, uiHandler);
            topView.setInfo(top, activity.mScreenWidth);
            // When the load is skipped, the thumb is set to null so a recycled headline view does
            // not keep the previous goods' picture.
            if (!activity.mIsScroll && top.loadState != 1) {
                topView.setThumb(activity.loadImage(top));
            } else {
                topView.setThumb(null);
            }
            // A fresh listener is set on each bind so the tap opens the item now bound, not the
            // one the recycled view held before.
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onItemClick(top.num_iid, top.custom, null);
                }
            });
            return topView;
        }
        if (item.type == 0) {
            MallRecommItemView recommView = view instanceof MallRecommItemView
                    ? (MallRecommItemView) view : new MallRecommItemView(context);
            MallDoubleRecommItem pair = (MallDoubleRecommItem) item;
            recommView.setOnItemClickListener(activity);
            // The third argument is true only for the last row of the list.
            recommView.setInfo(pair, activity.mScreenWidth, position == getCount() - 1, false);
            // Cleared first so a recycled row does not keep the previous pair's left picture; the
            // right thumb is handled the same way below.
            recommView.setLeftThumb(null);
            BTImageLoader.loadImage(activity, pair.recommItem1, recommView.getLeftThumb());
            recommView.setRightThumb(null);
            BTImageLoader.loadImage(activity, pair.recommItem2, recommView.getRightThumb());
            return recommView;
        }
        // Any other type is the more row. Its layout is inflated once and the holder is stored as
        // the view's tag, so recycled views find the progress bar without another lookup.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            Common.MoreItemHolder holder = new Common.MoreItemHolder();
            holder.progressBar = view.findViewById(R.id.more_item_progress);
            view.setTag(holder);
        }
        Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
        if (holder != null && holder.progressBar != null) {
            // The spinner shows only while mIsGetMore is set.
            holder.progressBar.setVisibility(activity.mIsGetMore ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
