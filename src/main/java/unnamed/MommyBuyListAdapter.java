/*
 * Adapts the activity's own mItems list to the page's list view, reading it directly on every
 * call, so count and rows follow whatever the activity currently holds. Each item's type field is
 * its view type and picks what createView builds; getView then binds it: goods pairs load both
 * thumbnails, home items fill each photo slot through loadPhoto and timed items refresh their
 * countdown. The "more" row only toggles its progress bar from mIsGetMore, and header, gap and
 * line rows are never rebound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.mall.MallMommyBuyActivity;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallHomeItemView;
import com.dw.btime.mall.view.MallHomeUIItem;
import com.dw.btime.mall.view.MallNavRecommItemView;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.view.Common;

/**
 * Rows of the page: 0 a pair of recommended goods, 1 the "more" row, 2 a navigation home item,
 * 3 a home item, 4 the header above the recommendations, 5 the gap below a pair, 6 a line between
 * home items. Home photos are asked for only while the list is not scrolling.
 */
public class MommyBuyListAdapter extends BaseAdapter {
    private final MallMommyBuyActivity activity;
    private final Context context;

    public MommyBuyListAdapter(MallMommyBuyActivity activity, Context context) {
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
        // Seven types, 0 to 6; ListView requires every getItemViewType result to fall in that
        // range and recycles views only within one type.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        Common.Item item = (Common.Item) getItem(position);
        // A position with no item reports type 1, the "more" row, so the type stays in range.
        return item == null ? 1 : item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Common.Item item = (Common.Item) getItem(position);
        if (item == null) {
            return convertView;
        }
        View view = convertView;
        if (view == null) {
            // A recycled view comes from the same view type, which the casts below rely on.
            view = createView(item.type, parent);
        }
        if (item.type == 0) {
            MallDoubleRecommItem pair = (MallDoubleRecommItem) item;
            MallRecommItemView recommView = (MallRecommItemView) view;
            recommView.setOnItemClickListener(activity);
            // The third argument is true only for the last row of the list.
            recommView.setInfo(pair, activity.mScreenWidth, position == getCount() - 1, false);
            // Clearing each thumb before loading keeps a recycled row from showing the previous
            // pair's images until the new ones arrive.
            recommView.setLeftThumb(null);
            BTImageLoader.loadImage(activity, pair.recommItem1, recommView.getLeftThumb());
            recommView.setRightThumb(null);
            BTImageLoader.loadImage(activity, pair.recommItem2, recommView.getRightThumb());
        } else if (item.type == 2) {
            MallHomeUIItem homeItem = (MallHomeUIItem) item;
            MallNavRecommItemView navView = (MallNavRecommItemView) view;
            navView.setOnNavItemClickListener(activity);
            navView.setInfo(homeItem);
            // Photo slots are filled by index; while scrolling loadPhoto returns null, so a slot
            // stays empty until the row is bound again.
            if (homeItem.photoList != null) {
                for (int i = 0; i < homeItem.photoList.size(); i++) {
                    navView.setThumb(loadPhoto(homeItem, i), i);
                }
            }
        } else if (item.type == 3) {
            MallHomeUIItem homeItem = (MallHomeUIItem) item;
            MallHomeItemView homeView = (MallHomeItemView) view;
            homeView.setOnHomeItemClickListener(activity);
            homeView.setInfo(homeItem, activity.mScreenWidth);
            if (homeItem.photoList != null) {
                for (int i = 0; i < homeItem.photoList.size(); i++) {
                    homeView.setThumb(loadPhoto(homeItem, i), i);
                }
            }
            // Only home items of homeType 2 get the countdown, keyed by their homeId.
            if (homeItem.homeType == 2) {
                MallMommyBuyActivity.accessUpdateCountdown(activity, homeView, homeItem.homeId);
            }
        } else if (item.type == 1) {
            // The holder is the tag that createView's default branch sets on the "more" row.
            Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
            if (holder != null && holder.progressBar != null) {
                holder.progressBar.setVisibility(activity.mIsGetMore ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    private Bitmap loadPhoto(MallHomeUIItem homeItem, int index) {
        // While mIsScroll is set no photo is asked for and the slot gets null; otherwise the
        // activity's loadImage supplies it.
        if (activity.mIsScroll) {
            return null;
        }
        return activity.loadImage(homeItem, index);
    }

    private View createView(int type, ViewGroup parent) {
        switch (type) {
            case 0:
                return new MallRecommItemView(context);
            case 2:
                return new MallNavRecommItemView(context);
            case 3:
                return new MallHomeItemView(context);
            // The recommendation header is a TextView with fixed padding, size and text, so
            // getView has nothing to bind for it.
            case MallMommyBuyActivity.TYPE_DIVIDE_RECOM: {
                TextView title = new TextView(context);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap);
                // Top padding is twice the item gap, leaving more space above the header than
                // below it.
                title.setPadding(padding, padding * 2, padding, padding);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                title.setTextColor(context.getResources().getColor(R.color.text_color_a2));
                title.setText(R.string.str_mall_crazybuy_recommend);
                return title;
            }
            case MallMommyBuyActivity.TYPE_DIVIDE_NOR:
            case MallMommyBuyActivity.TYPE_DIVIDE_LINE: {
                View divider = new View(context);
                int height;
                // The line type is a thin strip in the divider colour; the other is a taller gap
                // in the background colour.
                if (type == MallMommyBuyActivity.TYPE_DIVIDE_LINE) {
                    height = context.getResources().getDimensionPixelSize(R.dimen.distance_line);
                    divider.setBackgroundColor(context.getResources().getColor(R.color.list_divider));
                } else {
                    height = context.getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap);
                    divider.setBackgroundColor(context.getResources().getColor(R.color.bg));
                }
                // List rows take AbsListView.LayoutParams; the fixed height is what gives the
                // plain View its size.
                divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return divider;
            }
            // Type 1 and any unknown type get the "more" row, whose holder is kept as the view's
            // tag for getView.
            default: {
                View more = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = more.findViewById(R.id.more_item_progress);
                more.setTag(holder);
                return more;
            }
        }
    }
}
