/*
 * Shows the seckill activity's rows, read through MallSecKillListActivity.getItems on every call,
 * so the activity's list is the only source. The preview and promotion flags of goods rows come
 * from the activity's start and end checks at bind time. Rebinding rows after the sale starts or
 * ends therefore updates their phase. The thumbnail is asked from the activity on each bind. The
 * load-more row shows a spinner while isItemMarkVisible holds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.btime.R;
import com.dw.btime.mall.MallSecKillListActivity;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallSecKillListItemView;
import com.dw.btime.view.Common;
import com.dw.btime.view.Common.Item;

import java.util.List;

/**
 * Rows of the seckill list: type 0 is a goods row, type 1 the load-more row. A goods row is a
 * preview until the sale starts and in promotion until it ends.
 */
public class SecKillAdapter extends BaseAdapter {
    /**
     * Goods rows; any other type is treated as the load-more row.
     */
    private static final int ITEM_TYPE_RECOMM = 0;
    private final MallSecKillListActivity activity;
    private final MallSecKillListItemView.OnSecKillClickListener listener;

    public SecKillAdapter(MallSecKillListActivity activity,
                          MallSecKillListItemView.OnSecKillClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        List<Item> items = MallSecKillListActivity.getItems(activity);
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        List<Item> items = MallSecKillListActivity.getItems(activity);
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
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
        Item item = (Item) getItem(position);
        // A missing item reports type 0, keeping the value within the two declared types.
        return item == null ? ITEM_TYPE_RECOMM : item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);
        if (item == null) {
            return convertView;
        }
        View view = convertView;
        // Views are built only when none is recycled. ListView passes back only views of the same
        // type, so the casts below match.
        if (view == null) {
            if (item.type == ITEM_TYPE_RECOMM) {
                view = new MallSecKillListItemView(activity);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.list_more, parent, false);
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = view.findViewById(R.id.more_item_progress);
                view.setTag(holder);
            }
        }
        if (item.type == ITEM_TYPE_RECOMM) {
            MallRecommItem recommItem = (MallRecommItem) item;
            MallSecKillListItemView itemView = (MallSecKillListItemView) view;
            // Before the start both flags are true (preview and promotion); between start and end
            // only promotion is true; after the end both are false.
            itemView.setInfo(recommItem, !MallSecKillListActivity.checkStartTimeOver(activity),
                    !MallSecKillListActivity.checkEndTimeOver(activity));
            itemView.setListener(listener);
            // Set on every bind, so a recycled row shows what the activity returns for this goods
            // and not the previous goods' picture.
            Bitmap thumb = MallSecKillListActivity.requestThumb(activity, recommItem);
            itemView.setThumb(thumb);
        } else {
            Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
            if (holder != null && holder.progressBar != null) {
                holder.progressBar.setVisibility(MallSecKillListActivity.isItemMarkVisible(activity)
                        ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }
}
