/*
 * Binds a baby row: nickname, a selected or unselected check icon, an age text built from the
 * birthday, and a head image. An image loader is given headTarget through getHeadIcon. Each of its
 * callbacks ends in setHead. Placeholder and error callbacks pass null, so the row shows the
 * default avatar. setLastLine and setCommonLine each leave one of the two bottom dividers visible:
 * the full-width one or the margined one.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingBabySetHolder extends BaseRecyclerHolder {
    private Context context;
    public ImageView head;
    public TextView tvName;
    public ImageView ivSelect;
    public TextView tvBirth;
    public LinearLayout llParent;
    private ParentingBabySetItem item;
    public ImageView ivBottomLine;
    public ImageView ivBottomLineMargin;

    /**
     * Loader callback target. Placeholder and error both go through setHead(null), so the default
     * avatar shows while a load is pending and when it fails.
     */
    ITarget<Bitmap> headTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int from) {
            onBitmapLoaded(data, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int from) {
            setHead(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setHead(null);
        }

        public void onBitmapLoaded(Bitmap bitmap, int from) {
            setHead(bitmap);
        }
    };

    /**
     * The context is kept only for BTDateUtils.getBabyAge in setInfo.
     */
    public ParentingBabySetHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        head = (ImageView) itemView.findViewById(R.id.iv_head);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        tvBirth = (TextView) itemView.findViewById(R.id.tv_birth);
        llParent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        ivBottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        ivBottomLineMargin = (ImageView) itemView.findViewById(R.id.iv_bottom_line_margin);
    }

    /**
     * A null item returns at once and leaves the row and the stored item as they were. Otherwise
     * each text view is set on every branch, so no value from an earlier item stays on a reused
     * row.
     */
    public void setInfo(ParentingBabySetItem item) {
        if (item == null) {
            return;
        }
        this.item = item;

        //nickname
        if (!TextUtils.isEmpty(this.item.nickName)) {
            tvName.setText(this.item.nickName);
        } else {
            tvName.setText("");
        }

        //是否选中
        if (this.item.isSelected) {
            ivSelect.setImageResource(R.drawable.ic_baby_set_select);
        } else {
            ivSelect.setImageResource(R.drawable.ic_baby_set_unselect);
        }

        //生日
        if (this.item.birthDay != null) {
            // A null age string is handled like a missing birthday, and the field is left blank.
            String birthDayStr = BTDateUtils.getBabyAge(context, this.item.birthDay);
            if (birthDayStr != null) {
                tvBirth.setText(birthDayStr);
            } else {
                tvBirth.setText("");
            }
        } else {
            tvBirth.setText("");
        }
    }

    /**
     * Does nothing if the head view was not found. A null bitmap shows the default avatar
     * resource.
     */
    public void setHead(Bitmap bitmap) {
        if (head != null) {
            if (bitmap != null) {
                head.setImageBitmap(bitmap);
            } else {
                head.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    public ITarget<Bitmap> getHeadIcon() {
        return headTarget;
    }

    /**
     * The last row shows the full-width line and hides the margined one; setCommonLine does the
     * reverse.
     */
    public void setLastLine() {
        ivBottomLineMargin.setVisibility(View.GONE);
        ivBottomLine.setVisibility(View.VISIBLE);
    }

    public void setCommonLine() {
        ivBottomLineMargin.setVisibility(View.VISIBLE);
        ivBottomLine.setVisibility(View.GONE);
    }
}
