/*
 * Shows a purchased-goods row whose comment button asks a listener to start commenting on the
 * item's gid. setInfo stores gid and commented, then styles the button: commented == 1 gives a
 * gray, disabled "already commented" state, and any other value gives the enabled orange "to
 * comment" state. The click handler reads the stored fields, so it always refers to the item from
 * the most recent setInfo.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;

public class MallGoodCommentItemView extends MallGoodItemBaseView {
    private TextView commentTv;
    private long gid;
    private int commented;
    private OnMallCommentItemClickListener listener;

    public MallGoodCommentItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_comment_list_item, this, true);
        mPageView = view.findViewById(R.id.page);
        mThumbIv = view.findViewById(R.id.iv_thumb);
        mNameTv = view.findViewById(R.id.tv_name);
        mPropTv = view.findViewById(R.id.tv_prop);
        commentTv = view.findViewById(R.id.tv_comment);
        commentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commented check blocks the callback even if the button were enabled. A
                // missing listener makes taps do nothing.
                if (listener != null && commented != 1) {
                    listener.OnMallCommentItemClick(gid);
                }
            }
        });
    }

    @Override
    public void setInfo(MallGoodItem item) {
        super.setInfo(item);
        // When item is null, gid and commented keep their previous values, so a tap still reports
        // the earlier item.
        if (item != null) {
            gid = item.gid;
            commented = item.commented;
            if (commented == 1) {
                commentTv.setBackgroundResource(R.drawable.btn_mall_order_gray);
                commentTv.setTextColor(Color.parseColor("#c8c8c8"));
                commentTv.setText(R.string.str_mall_already_comment);
                commentTv.setEnabled(false);

            } else {
                commentTv.setBackgroundResource(R.drawable.btn_mall_order_orange);
                commentTv.setTextColor(getResources().getColor(R.color.orange_order_good_item_operate_text_color));
                commentTv.setEnabled(true);
                commentTv.setText(R.string.str_mall_to_comment_btn_text);

            }
        }
    }

    public void setmListener(OnMallCommentItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMallCommentItemClickListener {
        void OnMallCommentItemClick(long gid);
    }
}
