/*
 * Plain holder of the view references for one goods-price block; its public fields are filled and
 * read by the code that inflates that block.
 */
package com.dw.btime.mall.view;

import android.view.View;
import android.widget.TextView;

public class MallOrderGoodsPriceHolder {
    public View goodsInfoView;
    public TextView tipTv;
    public TextView goodsCountTv;
    public TextView goodsPriceTv;
    public TextView postFeeTv;
    public TextView coupActTv;
}
