/*
 * Binds a sleep card with three parts: a banner image sized from the screen width, a title, and
 * one of two button layouts chosen by the item's type. The constructor fixes the banner size once,
 * and setInfo reuses it for both the view and the image request. A tap on the card or on the
 * visible button passes the same item to the click callback.
 */
package com.dw.btime.hardware.holder;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HdHomeSleepItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeSleepHolder extends BaseRecyclerHolder {

    private ImageView sleepIconIv;
    private TextView sleepTitleTv;
    private TextView sleepSettingTv;
    private TextView beforeSleepDescTv;
    private TextView beforeSleepTitleTv;
    private TextView beforeSleepSettingTv;
    private int imageWidth;
    private int imageHeight;
    /**
     * The callback is read when a tap happens, so it may be set after setInfo.
     */
    private OnClickCallBack clickCallBack;

    public HdHomeSleepHolder(View itemView) {
        super(itemView);
        sleepIconIv = (ImageView) itemView.findViewById(R.id.iv_sleep);
        sleepTitleTv = (TextView) itemView.findViewById(R.id.tv_sleep_title);
        sleepSettingTv = (TextView) itemView.findViewById(R.id.tv_sleep_setting);
        beforeSleepDescTv = (TextView) itemView.findViewById(R.id.tv_before_sleep_desc);
        beforeSleepTitleTv = (TextView) itemView.findViewById(R.id.tv_before_sleep_title);
        beforeSleepSettingTv = (TextView) itemView.findViewById(R.id.tv_before_sleep_setting);
        int marginSize = ScreenUtils.dp2px(getContext(), 16);
        // The banner width is the screen width less a 16dp margin on each side.
        imageWidth = BTScreenUtils.getScreenWidth(getContext()) - 2 * marginSize;

        // fixed width-to-height ratio of the sleep banner
        imageHeight = (int) ((float)imageWidth / 3.1181817f);
        // For example, a 1080px screen with 48px margins gives a width of 984px, and 984 /
        // 3.1181817 ≈ 315.6 truncates to a height of 315px. If the view has no layout params,
        // these sizes are not applied and the view keeps its layout's size.
        ViewGroup.LayoutParams layoutParams = sleepIconIv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;

            sleepIconIv.setLayoutParams(layoutParams);
        }
    }

    public void setInfo(final HdHomeSleepItem item) {
        if (item == null) {
            return;
        }

        if (item.fileItemList != null && item.fileItemList.size() > 0) {
            FileItem fileItem = item.fileItemList.get(0);
            // The request uses the banner view's own size, so the loaded image matches the space
            // it fills.
            fileItem.displayWidth = imageWidth;
            fileItem.displayHeight = imageHeight;
            BTImageLoader.loadImage(fileItem, sleepIconIv);
        } else {
            // Without a file item, a solid placeholder color replaces any image left from an
            // earlier bind.
            sleepIconIv.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }

        // Type 0 shows the plain title and button; any other value shows the before-sleep title,
        // description and button. Both branches set the visibility of all five views, so a
        // recycled card that changes type is fully reset.
        if (item.type == 0) {
            beforeSleepDescTv.setVisibility(View.GONE);
            beforeSleepSettingTv.setVisibility(View.GONE);
            beforeSleepTitleTv.setVisibility(View.GONE);
            sleepTitleTv.setVisibility(View.VISIBLE);
            sleepSettingTv.setVisibility(View.VISIBLE);

            sleepSettingTv.setText(StringUtils.getNoNullString(item.buttonTitle));
            sleepTitleTv.setText(StringUtils.getNoNullString(item.title));
            sleepSettingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallBack != null) {
                        clickCallBack.onClickCallBack(item);
                    }
                }
            });
        } else {
            beforeSleepDescTv.setVisibility(View.VISIBLE);
            beforeSleepSettingTv.setVisibility(View.VISIBLE);
            beforeSleepTitleTv.setVisibility(View.VISIBLE);
            sleepTitleTv.setVisibility(View.GONE);
            sleepSettingTv.setVisibility(View.GONE);

            beforeSleepTitleTv.setText(StringUtils.getNoNullString(item.title));
            beforeSleepDescTv.setText(StringUtils.getNoNullString(item.beforeSleepTitle));
            beforeSleepSettingTv.setText(StringUtils.getNoNullString(item.buttonTitle));
            beforeSleepSettingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallBack != null) {
                        clickCallBack.onClickCallBack(item);
                    }
                }
            });
        }

        // The whole card reports the same item as the button, so the callback cannot tell which
        // one was tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.onClickCallBack(item);
                }
            }
        });
    }

    public void setOnClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_sleep;
    }
}
