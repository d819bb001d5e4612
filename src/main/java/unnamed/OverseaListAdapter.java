/*
 * Backs the global tab's list with either a supplied row list or the owning
 * MallCrazyBuyOverseaList's rows. getView looks up the row by position and builds a view only when
 * no recycled one is given, then binds it by row type. Images come from the owner's loadImage, and
 * the owner's mIsScroll and mIsGetMore fields, read at bind time, decide whether thumbnails and
 * the more-row spinner appear.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.view.MallBoutiqueItemView;
import com.dw.btime.mall.view.MallCrazyBuyCatItemView;
import com.dw.btime.mall.view.MallCrazyBuyOverseaList;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.mall.view.MallRecommItemView;
import com.dw.btime.mall.view.MallSaleUIItem;
import com.dw.btime.view.Common;

import java.util.List;

/**
 * Rows of the global tab: 0 the "more" row, 4 the category row, 5 a section title, 6 a boutique
 * row, 7 a pair of recommended goods. Images are asked for only while the list is not scrolling.
 */
public class OverseaListAdapter extends BaseAdapter {
    /**
     * Owner that supplies the default rows, the scroll and load-more flags, the screen width and
     * image loading.
     */
    private final MallCrazyBuyOverseaList list;

    /**
     * items: rows to show instead of the list's own; null shows the list's rows.
     */
    private final List<Common.Item> items;

    public OverseaListAdapter(MallCrazyBuyOverseaList list, List<Common.Item> items) {
        this.list = list;
        this.items = items;
    }

    /**
     * The list is read on each call rather than copied, so the adapter always sees the current
     * contents of list.mItems.
     */
    private List<Common.Item> rows() {
        return items != null ? items : list.mItems;
    }

    @Override
    public int getCount() {
        List<Common.Item> rows = rows();
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        List<Common.Item> rows = rows();
        if (rows != null && position >= 0 && position < rows.size()) {
            return rows.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value returned by getItemViewType to lie in 0 to 7, and 7 is the
        // highest type this adapter binds, so the count is 8.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        Common.Item item = (Common.Item) getItem(position);
        // A missing row reports type 0, the more row, so the type stays in range.
        return item == null ? 0 : item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Common.Item item = (Common.Item) getItem(position);
        if (item == null) {
            // Only reached for an out-of-range position; the recycled view is returned untouched
            // and may be null.
            return convertView;
        }
        View view = convertView;
        // A recycled view is reused as it is, which relies on ListView passing back only views of
        // the same view type.
        if (view == null) {
            view = createView(item.type, parent);
        }
        if (item.type == 4) {
            MallSaleUIItem saleItem = (MallSaleUIItem) item;
            MallCrazyBuyCatItemView catView = (MallCrazyBuyCatItemView) view;
            catView.setInfo(saleItem, true);
            // One thumbnail is requested per entry in dataList, and index i selects both the data
            // entry and the slot. While the list scrolls, no thumbnail is set.
            if (!list.mIsScroll && saleItem.dataList != null) {
                for (int i = 0; i < saleItem.dataList.size(); i++) {
                    catView.setThumb(list.loadImage(saleItem, i), i);
                }
            }
        } else if (item.type == 5) {
            SectionHeaderItem section = (SectionHeaderItem) item;
            // The children are read in the order createView adds them: 0 is the title and 1 is the
            // description.
            LinearLayout header = (LinearLayout) view;
            ((TextView) header.getChildAt(0)).setText(section.title);
            ((TextView) header.getChildAt(1)).setText(section.desc);
        } else if (item.type == 6) {
            MallBoutiqueItemView boutiqueView = (MallBoutiqueItemView) view;
            boutiqueView.setInfo((MallSaleUIItem) item);
            // While the list scrolls, null is passed instead of a loaded image.
            boutiqueView.setThumb(list.mIsScroll ? null : list.loadImage(item));
        } else if (item.type == 7) {
            MallDoubleRecommItem doubleItem = (MallDoubleRecommItem) item;
            MallRecommItemView recommView = (MallRecommItemView) view;
            // The third argument is true only for the final row; with 10 rows, only position 9.
            recommView.setInfo(doubleItem, list.mScreenWidth, position == getCount() - 1, false);
            recommView.setLeftThumb(loadCell(doubleItem.recommItem1));
            recommView.setRightThumb(loadCell(doubleItem.recommItem2));
        } else {
            // Every other type is bound as the more row, using the holder that createView stored
            // as the view's tag.
            Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
            if (holder != null && holder.progressBar != null) {
                holder.progressBar.setVisibility(list.mIsGetMore ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    private Bitmap loadCell(MallRecommItem cell) {
        // A pair may lack one cell; an absent cell, or any cell while the list scrolls, gives no
        // image for that side.
        if (cell == null || list.mIsScroll) {
            return null;
        }
        return list.loadImage(cell);
    }

    private View createView(int type, ViewGroup parent) {
        switch (type) {
            case 4:
                return new MallCrazyBuyCatItemView(parent.getContext());
            case 5: {
                LinearLayout header = new LinearLayout(parent.getContext());
                header.setOrientation(LinearLayout.VERTICAL);
                // Converts 12dp to pixels: at density 2.0 this is 24px on three sides, and the
                // bottom gets half, 12px.
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                header.setPadding(padding, padding, padding, padding / 2);
                TextView title = new TextView(parent.getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(0xff333333);
                TextView desc = new TextView(parent.getContext());
                desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                desc.setTextColor(0xff999999);
                header.addView(title);
                header.addView(desc);
                return header;
            }
            case 6:
                return new MallBoutiqueItemView(parent.getContext());
            case 7: {
                return new MallRecommItemView(parent.getContext());
            }
            default: {
                // Inflated against the parent but not attached, so the row gets the list's layout
                // params; the holder keeps the spinner for later binds.
                View more = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false);
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = more.findViewById(R.id.more_item_progress);
                more.setTag(holder);
                return more;
            }
        }
    }
}
