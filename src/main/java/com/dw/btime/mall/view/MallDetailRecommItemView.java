/*
 * Shows a list of MallDetailRecommItem product cards in a BTRecyclerView and serves as that list's
 * adapter delegate, scroll listener and click handler. onCreateHolder inflates a card, and
 * onBindHolder fills in its margins, title, current and struck-out original price, empty-stock
 * icon and thumbnail. Scroll callbacks and onResume pass each item's logTrackInfo to an optional
 * IScrollLogListener. A card click first reports to an optional ClickLogListener, then opens a
 * detail activity chosen by the item's custom value. unInit detaches the adapter when the view is
 * discarded.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RecyclerAdapter;

import java.util.List;

public class MallDetailRecommItemView extends LinearLayout implements BTRecyclerView.OnRecyclerScrollListener, RecyclerAdapter.IAdapter {
    private BTRecyclerView recyclerView;
    private RecyclerAdapter adapter;
    /**
     * Outer margin in pixels, read once in the constructor. It goes only on the left of the first
     * card and the right of the last.
     */
    private int recommMargin = 0;
    private IScrollLogListener scrollLogListener;
    private ClickLogListener clickLogListener;

    public void setClickLogListener(ClickLogListener clickLogListener) {
        this.clickLogListener = clickLogListener;
    }

    public interface ClickLogListener{
        void onClickLoged(String logTrackInfo);
    }

    public void setScrollLogListener(IScrollLogListener scrollLogListener) {
        this.scrollLogListener = scrollLogListener;
    }

    /**
     * The same items list is passed to both the BTRecyclerView and the RecyclerAdapter, so scroll
     * positions and adapter positions refer to one list. This view is registered as the scroll
     * listener and as the adapter's IAdapter before the adapter is attached.
     */
    public MallDetailRecommItemView(Context context, List<BaseItem> items) {
        super(context);
        recommMargin = getResources().getDimensionPixelSize(R.dimen.mall_detail_recomm_margin);

        View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_recomm_item, this, true);
        recyclerView = (BTRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItems(items);
        recyclerView.setOnRecyclerScrollListener(this);
        adapter = new RecyclerAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Detaches the adapter from the recycler and drops the reference, so no further binds happen
     * through it.
     */
    public void unInit() {
        if(null != recyclerView){
            recyclerView.setAdapter(null);
        }
        adapter = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_detail_recycler_item, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem data, int position) {
        if(null != data){
            final MallDetailRecommItem detailItem = (MallDetailRecommItem) data;
            if(null != holder) {
                DetailViewHolder viewHolder = (DetailViewHolder) holder;
                if(viewHolder.mView != null){
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.mView.getLayoutParams();
                    if(params == null){
                        params = new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }

                    // Inner gaps are half of 10dp on each side, so neighbours end up 10dp apart.
                    // For example, if dp2px gives 30px, each inner side gets 15px. Position 0
                    // always takes the first branch, so a list of one card gets recommMargin on
                    // the left and only the half gap on the right.
                    if(position <= 0){
                        params.leftMargin = recommMargin;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 10)/2;
                    }else if(position == (adapter.getItemCount() - 1)){
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 10)/2;
                        params.rightMargin = recommMargin;
                    }else {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 10)/2;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 10)/2;
                    }

                    viewHolder.mView.setLayoutParams(params);
                    // A new listener is built on every bind and captures the id, custom and
                    // logTrackInfo current at that moment.
                    viewHolder.mView.setOnClickListener(new OnItemClickListener(detailItem.num_iid, detailItem.custom, detailItem.logTrackInfo));
                }

                if(!TextUtils.isEmpty(detailItem.title)){
                    viewHolder.mTitleTv.setText(detailItem.title);
                }else {
                    viewHolder.mTitleTv.setText("");
                }

                // Prices are whole cents. price_pro goes into mPriceTv as the current price, and
                // price goes into mPriceProTv as the struck-out original. For example, 1990 is
                // passed as 19.9 into the format string that MallUtils.getPriceFormat picks.
                long priceTemp = detailItem.price_pro;
                long originalPrice = detailItem.price;
                if(-1 == priceTemp){
                    viewHolder.mPriceTv.setVisibility(GONE);
                }else{
                    viewHolder.mPriceTv.setVisibility(VISIBLE);
                    String priceStr = getResources().getString(MallUtils.getPriceFormat(priceTemp), priceTemp/100f);
                    viewHolder.mPriceTv.setText(priceStr);
                }
                if(-1 == originalPrice){
                    viewHolder.mPriceProTv.setVisibility(GONE);
                }else{
                    viewHolder.mPriceProTv.setVisibility(VISIBLE);
                    String priceStr = getResources().getString(MallUtils.getPriceFormat(originalPrice), originalPrice/100f);
                    viewHolder.mPriceProTv.setText(priceStr);
                    // setFlags replaces all paint flags with strike-through plus anti-alias. That
                    // is safe here because this TextView only ever shows the original price.
                    viewHolder.mPriceProTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                // Runs after the visibility branches so equal prices hide the struck-out one even
                // when it was just made visible. Two -1 values are already hidden.
                if(priceTemp == originalPrice){
                    viewHolder.mPriceProTv.setVisibility(GONE);
                }
                // Zero or a negative quantity, including the default when data had none, shows the
                // empty icon.
                if(detailItem.quantity <= 0){
                    viewHolder.mEmptyIv.setImageResource(R.drawable.ic_mall_empty2);
                    viewHolder.mEmptyIv.setVisibility(VISIBLE);
                }else {
                    viewHolder.mEmptyIv.setVisibility(GONE);
                }
                FileItem fileItem = null;
                List<FileItem> list = detailItem.getAllFileList();
                if(list != null && !list.isEmpty()) {
                    fileItem = list.get(0);
                    if(fileItem != null){
                        // The display size is written onto the item's own FileItem, so it stays
                        // set for later binds of the same item.
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_detail_recomm_thumb_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_detail_recomm_thumb_height);
                    }
                }

                // The grey placeholder is set before loading so a recycled holder does not briefly
                // show the previous card's picture.
                viewHolder.mThumbIv.setImageDrawable(new ColorDrawable(0xffeeeeee));
                BTImageLoader.loadImage(getContext(),  fileItem, viewHolder.mThumbIv);
            }
        }
    }

    @Override
    public void onRecyclerScrolled(int position, BaseItem data) {
        if(null != data){
            try {
                final MallDetailRecommItem detailItem = (MallDetailRecommItem) data;                
                if(null != scrollLogListener){
                    scrollLogListener.onScrollLoged(position, 0, 0, detailItem.logTrackInfo);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onScrolled(int dx, int dy) {

    }

    /**
     * Reports again every card visible at resume time, always with position 0. For example, with
     * first=2 and count=3, items 2, 3 and 4 are checked. It reads through adapter, so it relies on
     * the adapter from the constructor still being set.
     */
    public void onResume(){
        if(null != recyclerView){
            int first = recyclerView.getFirstVisibleItemPosition();
            int count = recyclerView.getVisibleCount();
            for(int i=first; i<first+count; i++){
                Object o = adapter.getItem(i);
                if(null != o){
                    BaseItem baseItem = (BaseItem)o;
                    // Only items of itemType 5 are cast and reported; other types in view are
                    // skipped.
                    if(baseItem.itemType == 5){
                        if(scrollLogListener != null){
                            scrollLogListener.onScrollLoged(0, 0, 0, ((MallDetailRecommItem) baseItem).logTrackInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the card's child views once so rebinding does not search by id again.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder{
        public View mView;
        public ImageView mThumbIv;
        public TextView mTitleTv;
        public TextView mPriceTv;
        public TextView mPriceProTv;
        public ImageView mEmptyIv;
        public DetailViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mThumbIv = (ImageView) itemView.findViewById(R.id.iv_thumb);
            mTitleTv = (TextView) itemView.findViewById(R.id.tv_title);
            mPriceTv = (TextView) itemView.findViewById(R.id.tv_price);
            mPriceProTv = (TextView) itemView.findViewById(R.id.tv_price_pro);
            mEmptyIv = (ImageView) itemView.findViewById(R.id.empty_iv);
        }
    }

    public class OnItemClickListener implements OnClickListener {
        private long numIid;
        private int custom;
        private String logTrackInfo;

        public OnItemClickListener(long numIid, int custom, String logTrackInfo) {
            this.numIid = numIid;
            this.custom = custom;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View v) {
            // The click is logged before any navigation, so it is logged even when custom matches
            // no screen.
            if(clickLogListener != null){
                clickLogListener.onClickLoged(logTrackInfo);
            }
            // custom values 0, 2, 8, 9 and 11 open MallMommyBuyItemDetailActivity, and 1 opens
            // MallItemDetailActivity, both with the id under "mall_numiid". Any other value starts
            // nothing.
            if(custom == 0 || custom == 2 || custom == 8 || custom == 9 || custom == 11)
            {
                Intent i = new Intent(getContext(), MallMommyBuyItemDetailActivity.class);
                i.putExtra("mall_numiid", numIid);
                getContext().startActivity(i);
            }else if(custom == 1){
                Intent i = new Intent(getContext(), MallItemDetailActivity.class);
                i.putExtra("mall_numiid", numIid);
                getContext().startActivity(i);
            }
        }
    }
}
