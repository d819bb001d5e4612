/*
 * Shows a header image, sized to the screen width, above a horizontal list of child items, all
 * filled from one SaleLayoutUIItem passed to setInfo. The header image gets its size from the
 * item's first file, and its click data from the first layout item; c1_3List fills the list. The
 * view serves as the list's own adapter callback and scroll listener. Scroll changes are written
 * back into the SaleLayoutUIItem, so binding that item again restores the list's position.
 * onFinishInflate must run before setInfo or setThumb, since both use the views it looks up.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RecyclerAdapter;

import java.util.List;

public class MallCrazyBuyX1View extends RelativeLayout implements
        BTRecyclerView.OnRecyclerScrollListener, RecyclerAdapter.IAdapter {
    /**
     * Item currently shown; onScrolled writes its position and left fields and populateList reads
     * them back, so scroll state lives in the data item rather than in this view.
     */
    private SaleLayoutUIItem saleLayout;

    private BTRecyclerView recyclerView;
    private ImageView thumb;
    /**
     * Click data for the header image, taken from the first layout item; resetState clears all
     * four fields before each bind.
     */
    private String url;
    private long itemId;
    private int dataSource;
    private String logTrackInfo;

    /**
     * Read once at construction; setInfo uses it as the header width and scales the height from
     * it.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    /**
     * Created on the first populateList call and reused for every later bind.
     */
    private RecyclerAdapter adapter;

    private IQbb6UrlListener urlListener;

    public void setScrollLogListener(IScrollLogListener scrollLogListener) {
        this.scrollLogListener = scrollLogListener;
    }

    public void setQbb6UrlListener(IQbb6UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public MallCrazyBuyX1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 when the list has not been looked up yet, that is, before inflation finishes.
     */
    public int getFirstVisibleItemPosition() {
        if (recyclerView != null)
            return recyclerView.getFirstVisibleItemPosition();
        return 0;
    }

    public int getVisibleCount() {
        if (recyclerView != null)
            return recyclerView.getVisibleCount();
        return 0;
    }

    private IScrollLogListener scrollLogListener;

    public void setViewPager(ExtendedViewPager viewPager) {
        if (recyclerView != null)
            recyclerView.setViewpager(viewPager);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (BTRecyclerView) findViewById(R.id.recycleview);
        recyclerView.setOnRecyclerScrollListener(this);
        thumb = (ImageView) findViewById(R.id.thumb);
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (urlListener != null)
                    urlListener.onQbb6Click(itemId, url, dataSource, logTrackInfo);
            }
        });
    }

    /**
     * Clears what the previous item left behind and shows the placeholder, so a reused view keeps
     * no stale click target when the new item lacks one.
     */
    private void resetState() {
        setThumb(null);
        url = null;
        itemId = 0;
        dataSource = 0;
        logTrackInfo = null;
    }

    public void setInfo(SaleLayoutUIItem item) {
        // A null item leaves everything from the last bind as it was.
        if (item == null) return;
        saleLayout = item;
        resetState();
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)) {
                try {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    int fHeight = fileData.getHeight();
                    int fWidth = fileData.getWidth();
                    // Keeps the image's aspect ratio at full screen width; e.g. a 750x300 image on
                    // a 1080-px screen gives 300*1080/750 = 432. A zero width or a parse failure
                    // throws, and the catch leaves the header at its old size.
                    int height = fHeight * screenWidth / fWidth;
                    // Records the computed size on the file item itself.
                    fileItem.displayWidth = screenWidth;
                    fileItem.displayHeight = height;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
                    } else {
                        layoutParams.width = screenWidth;
                        layoutParams.height = height;
                    }
                    thumb.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        List<SaleLayoutItem> data = item.layoutItems;
        if (data != null && !data.isEmpty()) {
            SaleLayoutItem layoutItem = data.get(0);
            if (layoutItem != null) {
                url = layoutItem.getUrl();
                // The getters return boxed values, so nulls are skipped and the zeros from
                // resetState remain.
                if (layoutItem.getId() != null)
                    itemId = layoutItem.getId();
                if (layoutItem.getDataSource() != null)
                    dataSource = layoutItem.getDataSource();
                logTrackInfo = layoutItem.getLogTrackInfo();
            }
        }

        if (item.c1_3List != null && !item.c1_3List.isEmpty()) {
            recyclerView.setVisibility(VISIBLE);
            populateList(item.c1_3List);
        } else {
            // INVISIBLE keeps the list's space in the layout, so the view height does not change
            // between items with and without children.
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    private void populateList(List<BaseItem> items) {
        // First call attaches a new adapter; later calls swap the item list and refresh, and the
        // list view gets the same list either way.
        if (adapter == null) {
            adapter = new RecyclerAdapter(items, this);
            recyclerView.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            recyclerView.setItems(items);
            adapter.notifyDataSetChanged();
        }

        if (saleLayout != null) {
            int position = saleLayout.position;
            int offset = saleLayout.left;
            // -1 in either saved field means no scroll has been recorded, so the list starts at
            // the first item with no offset.
            if (position == -1 || offset == -1)
                recyclerView.setSelectionFromOffset(0, 0);
            else
                recyclerView.setSelectionFromOffset(position, offset);
        }
    }

    @Override
    public void onRecyclerScrolled(int position, BaseItem item) {
        if (item == null)
            return;
        try {
            // Items that are not SaleChildUIItem fail this cast; the catch swallows it and nothing
            // is logged.
            SaleChildUIItem saleChildUIItem = (SaleChildUIItem) item;
            if (scrollLogListener != null)
                scrollLogListener.onScrollLoged(position, saleChildUIItem.childId, saleChildUIItem.dataSrc,
                        saleChildUIItem.logTrackInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_recyle_item_x1,
                parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem basItem, int position) {
        try {
            ItemHolder item = (ItemHolder) holder;
            item.bind((SaleChildUIItem) basItem);
            // The first item gets 20 on its left and the last gets 20 on its right, while every
            // side between two items gets 10. Adjacent items are therefore 10+10 = 20 apart,
            // matching the outer margins. A one-item list takes the first branch.
            int padding_10 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div);
            int padding_20 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
            if (position == 0) {
                item.thumbContainer.setPadding(padding_20, 0, padding_10, 0);
            } else if (position == adapter.getItemCount() - 1) {
                item.thumbContainer.setPadding(padding_10, 0, padding_20, 0);
            } else {
                item.thumbContainer.setPadding(padding_10, 0, padding_10, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the click data of whichever child is bound, so the click listener set up in the
     * constructor always reports the current item.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private View thumbContainer;
        private String url;
        private long childId;
        private int dataSrc;
        private String logTrackInfo;
        private ImageView thumbView;
        private TextView titleView;
        private TextView priceView;
        private TextView pricePromoView;
        private ImageView emptyView;

        ItemHolder(View itemView) {
            super(itemView);
            thumbContainer = itemView.findViewById(R.id.thumb_ll);
            // The listener reads the holder fields when clicked, not when created, so rebinding
            // changes what it sends.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (urlListener != null)
                        urlListener.onQbb6Click(childId, url, dataSrc, logTrackInfo);
                }
            });
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            pricePromoView = (TextView) itemView.findViewById(R.id.pricepro_tv);
            emptyView = (ImageView) itemView.findViewById(R.id.empty_iv);
        }

        public void bind(SaleChildUIItem item) {
            if (item == null) return;
            url = item.url;
            childId = item.childId;
            dataSrc = item.dataSrc;
            logTrackInfo = item.logTrackInfo;
            SaleExtraInfo extraInfo = item.extraInfo;
            if (extraInfo != null) {
                if (!TextUtils.isEmpty(extraInfo.getTitle()))
                    titleView.setText(extraInfo.getTitle());
                else
                    titleView.setText("");
                // -1 marks a missing price; prices are in hundredths, so 1990 is formatted as
                // 19.9.
                long price = -1;
                if (extraInfo.getPrice() != null)
                    price = extraInfo.getPrice();
                long pricePro = -1;
                if (extraInfo.getPricePro() != null)
                    pricePro = extraInfo.getPricePro();
                if (-1 == price) {
                    priceView.setVisibility(GONE);
                } else {
                    priceView.setVisibility(VISIBLE);
                    priceView.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100f));
                    // The regular price is shown struck through, next to the promotional one.
                    priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                if (-1 == pricePro) {
                    pricePromoView.setVisibility(GONE);
                } else {
                    pricePromoView.setVisibility(VISIBLE);
                    pricePromoView.setText(getResources().getString(MallUtils.getPriceFormat(pricePro), pricePro / 100f));
                }
                // Equal prices show only the promotional one; when both are -1, both views are
                // already hidden.
                if (price == pricePro)
                    priceView.setVisibility(GONE);

                // A null status counts as 0; only status 3 shows the empty overlay.
                int status = extraInfo.getStatus() != null ? extraInfo.getStatus() : 0;
                if (status == 3)
                    emptyView.setVisibility(VISIBLE);
                else
                    emptyView.setVisibility(GONE);
            } else {
                // With no extra info, only the texts are cleared; the price views keep the
                // visibility from the holder's previous bind.
                titleView.setText("");
                priceView.setText("");
                pricePromoView.setText("");
                emptyView.setVisibility(GONE);
            }
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty())
                fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                // List thumbnails use fixed dimension sizes, not the file's own size; a null file
                // item is still passed to the loader.
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_x1_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_x1_height);
            }
            BTImageLoader.loadImage(getContext(), fileItem, thumbView);
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap shows an opaque light grey fill as a placeholder.
            thumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumb.setImageBitmap(bitmap);
        }
    }

    public ImageView getThumb() {
        return thumb;
    }

    @Override
    public void onScrolled(int position, int offSet) {
        if (saleLayout != null) {
            saleLayout.position = position;
            saleLayout.left = offSet;
        }
    }
}
