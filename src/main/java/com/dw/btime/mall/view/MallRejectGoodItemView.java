/*
 * Shows one purchased good as a row with a quantity stepper, a select icon and a tip, in addition
 * to the fields the base class binds. setInfo decides which controls show from the item's num and
 * rejectStatus and remembers its gid and selected flag. Plus, minus and select taps do not change
 * the row; they report goodId to OnOperClickListener, and the row changes only when setInfo or
 * setNum is called again.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;

public class MallRejectGoodItemView extends MallGoodItemBaseView {

    private View numView;
    private ImageView plusBtn;
    private ImageView minusBtn;
    private TextView numInputTv;
    private TextView tipTv;
    private ImageView selectIv;

    private OnOperClickListener operClickListener;
    private boolean selected;
    private long goodId;


    /**
     * Callbacks carry the gid from the last setInfo; onSelectGood gets the selected flag as it was
     * at that bind, not a toggled value.
     */
    public interface OnOperClickListener {
        void onPlus(long goodId);
        void onMinus(long goodId);
        void onSelectGood(boolean selected, long goodId);
    }





    @Override
    public void setInfo(MallGoodItem mallGoodItem) {
        // The base class binds its shared fields first; everything below is skipped for a null
        // item.
        super.setInfo(mallGoodItem);
        if (null != mallGoodItem) {
            selected = mallGoodItem.isSelected;
            goodId = mallGoodItem.gid;
            setNum(mallGoodItem.num);

            // The stepper shows only for a count above one on an item whose rejectStatus is 0: num
            // 3 shows it, num 1 hides it.
            if (mallGoodItem.num > 1 && mallGoodItem.rejectStatus == 0) {
                numView.setVisibility(VISIBLE);
            } else {
                numView.setVisibility(GONE);
            }

            // A non-zero rejectStatus shows rejectReason and the not-supported icon whatever
            // isSelected says.
            if (mallGoodItem.rejectStatus != 0) {
                tipTv.setText(mallGoodItem.rejectReason);
                tipTv.setVisibility(VISIBLE);
                selectIv.setImageResource(R.drawable.ic_mall_not_support_reject);
            } else {
                tipTv.setVisibility(GONE);
                if (mallGoodItem.isSelected) {
                    selectIv.setImageResource(R.drawable.ic_mall_addr_default_sel);
                } else {
                    selectIv.setImageResource(R.drawable.ic_mall_addr_default_nor);
                }
            }
        }
    }

    /**
     * Reads back the count text that setNum wrote; returns 0 when the count view is absent.
     */
    public int getSelectNum(){
       if (numInputTv != null) {
           return Integer.valueOf(numInputTv.getText().toString());
       } else {
           return 0;
       }
    }

    public void setNum(int num) {
        if (numInputTv != null) {
            numInputTv.setText(String.valueOf(num));
        }
    }


    /**
     * Inflates the row layout, fills the inherited view fields and this class's controls, then
     * attaches the three tap handlers.
     */
    public MallRejectGoodItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.mall_reject_good_list_item, this, true);

        mPageView = (FrameLayout) itemView.findViewById(R.id.page);
        mThumbIv = (ImageView) itemView.findViewById(R.id.iv_thumb);
        mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
        mPropTv = (TextView) itemView.findViewById(R.id.tv_prop);
        mPriceTv = (TextView) itemView.findViewById(R.id.tv_price);
        mCountTv = (TextView) itemView.findViewById(R.id.tv_count);
        mGiftTv = (TextView) itemView.findViewById(R.id.tv_gift);
        plusBtn = (ImageView) itemView.findViewById(R.id.btn_plus);
        minusBtn = (ImageView) itemView.findViewById(R.id.btn_minus);
        numInputTv = (TextView) itemView.findViewById(R.id.tv_num_input);
        numView = itemView.findViewById(R.id.view_num);
        tipTv = (TextView) itemView.findViewById(R.id.tv_tip);
        selectIv = (ImageView) itemView.findViewById(R.id.iv_select);


        // The handlers read goodId and selected at tap time, so they follow the latest setInfo.
        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onPlus(goodId);
                }
            }
        });

        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onMinus(goodId);
                }
            }
        });

        selectIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onSelectGood(selected, goodId);
                }
            }
        });

    }

    public void setOnOperClickListener(OnOperClickListener operClickListener) {
        this.operClickListener = operClickListener;
    }


}
