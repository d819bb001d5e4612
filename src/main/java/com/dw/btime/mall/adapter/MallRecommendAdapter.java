/*
 * Abstract list adapter that renders the recommended-goods rows of a mall list. Subclasses supply
 * the item for each position, say whether a position is a section title or a two-item goods row,
 * and provide the page name and the hosting activity. getView builds title rows from a layout and
 * goods rows as MallRecommendGoodLineView, fills them from the item and registers the adapter as
 * the row's click listener. Taps then come back to onItemClick, which logs the click and opens a
 * detail screen chosen by the item type.
 */
package com.dw.btime.mall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.Common;

public abstract class MallRecommendAdapter extends BaseAdapter
        implements MallRecommendGoodLineView.OnItemClickListener {

    /**
     * Read once on the first getView call; -1 means not yet read.
     */
    private int screenWidth = -1;

    /**是否是推荐商品对应的type*/
    public boolean isRecommendType(int position, View convertView, ViewGroup parent) {
        // A position is a recommended row when it is either a title or a goods row.
        return isMallRecommendTitle(position, convertView, parent)
                || isMallRecommendGood(position, convertView, parent);
    }

    /**推荐商品分割标题*/
    public abstract boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent);
    /**推荐商品*/
    public abstract boolean isMallRecommendGood(int position, View convertView, ViewGroup parent);

    public abstract Common.Item getRecommendItemData(int position);

    /**
     * Returns null here, and onItemClick does nothing while it is null, so subclasses override it
     * for taps to open details; it is also what the image loader receives.
     */
    public Activity getActivity() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (screenWidth < 0) {
            screenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        }
        final Common.Item item = getRecommendItemData(position);
        // No data for this position: the recycled view is handed back untouched.
        if (item == null) {
            return convertView;
        }
        // Only a fresh row is built here; a recycled convertView is reused as is and checked by
        // type below before being filled.
        if (convertView == null) {
            //这里就不用View Holder了
            if (isMallRecommendGood(position, convertView, parent)) {
                convertView = new MallRecommendGoodLineView(parent.getContext());
            } else if (isMallRecommendTitle(position, convertView, parent)) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mall_recommend_goods_title_item_view,
                                parent, false);
            }
        }
        // A position that is neither a title nor a goods row, with no recycled view, produces no
        // view.
        if (convertView == null) return null;
        if (isMallRecommendTitle(position, convertView, parent) && convertView instanceof TextView) {
            TextView textView = (TextView) convertView;
            if (item instanceof MallGoodRecommendTitleItem) {
                textView.setText(((MallGoodRecommendTitleItem)item).title);
            }
        } else if (isMallRecommendGood(position, convertView, parent) && convertView instanceof MallRecommendGoodLineView) {
            MallRecommendGoodLineView lineView = (MallRecommendGoodLineView) convertView;
            if (item instanceof MallDoubleRecommItem) {
                MallDoubleRecommItem recommItem = (MallDoubleRecommItem)item;
                // The third argument flags the last position in the adapter.
                lineView.setInfo(recommItem, screenWidth, position == (this.getCount() -1), false);
                // Thumbnails are cleared before loading so a recycled row does not keep the
                // previous row's images while the new ones load.
                lineView.setLeftThumb(null);
                BTImageLoader.loadImage(getActivity(), recommItem.recommItem1, lineView.getLeftThumb());
                lineView.setRightThumb(null);
                BTImageLoader.loadImage(getActivity(), recommItem.recommItem2, lineView.getRightThumb());
                // The adapter itself receives the row's taps through onItemClick.
                lineView.setOnItemClickListener(this);
            }
        }
        return convertView;
    }

    public abstract String getPageName();

    private void logClick(String pageName, String itemName) {
        AliAnalytics.logMallV3(pageName, "Click", itemName, null);
    }

    @Override
    public void onItemClick(long numId, int type, String itemName) {
        //跳转到商品详情页
        if (getActivity() == null)
            return;
        logClick(getPageName(), itemName);
        // Types 0, 2, 8, 9 and 11 open MallMommyBuyItemDetailActivity and type 1 opens
        // MallItemDetailActivity; any other type is logged but opens nothing.
        if (type == 0 || type == 2 || type == 8 || type == 9 || type == 11) {
            final Intent intent = new Intent(getActivity(), MallMommyBuyItemDetailActivity.class);
            // Both detail screens receive the item id under the key "mall_numiid".
            intent.putExtra("mall_numiid", numId);
            getActivity().startActivity(intent);
        } else if ( type == 1) {
            final Intent intent = new Intent(getActivity(), MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", numId);
            getActivity().startActivity(intent);
        }
    }
}
