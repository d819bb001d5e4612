/*
 * Binds a tool entry row with a logo, a title and a description, and reports taps on the row's
 * root view to a click callback with the bound item. setInfo rewrites every view it fills, so a
 * recycled row keeps nothing from its earlier item.
 */
package com.dw.btime.hardware.holder;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HdHomeToolsItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeToolHolder extends BaseRecyclerHolder {

    private ImageView logoIv;
    private TextView titleTv;
    private TextView descTv;
    private View rootView;
    private OnClickCallBack toolClickCallBack;

    public HdHomeToolHolder(View itemView) {
        super(itemView);
        logoIv = (ImageView) itemView.findViewById(R.id.iv_logo);
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        descTv = (TextView) itemView.findViewById(R.id.tv_desc);
        rootView = itemView.findViewById(R.id.lay_tool_root);
    }

    public void setInfo(final HdHomeToolsItem item) {
        if (item == null) {
            return;
        }
        // The logo is requested at 28dp square. Without a file item the logo view is cleared
        // so it does not keep a recycled row's image.
        if (item.fileItemList != null && item.fileItemList.size() > 0) {
            FileItem fileItem = item.fileItemList.get(0);
            int logoWidth = ScreenUtils.dp2px(getContext(), 28);
            int logoHeight = ScreenUtils.dp2px(getContext(), 28);
            // These sizes are written onto the FileItem inside the item's own list, so the data
            // item keeps them after binding.
            fileItem.displayWidth = logoWidth;
            fileItem.displayHeight = logoHeight;

            BTImageLoader.loadImage(fileItem, logoIv);
        } else {
            logoIv.setImageDrawable(null);
        }
        titleTv.setText(StringUtils.getNoNullString(item.title));
        descTv.setText(StringUtils.getNoNullString(item.desc));
        // The listener sits on lay_tool_root rather than on itemView, so only taps that land
        // inside that view reach the callback.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolClickCallBack != null) {
                    toolClickCallBack.onClickCallBack(item);
                }
            }
        });
    }

    /**
     * The callback is read when a tap happens, so it may be set before or after setInfo.
     */
    public void setOnToolClickCallBack(OnClickCallBack toolClickCallBack) {
        this.toolClickCallBack = toolClickCallBack;
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_list;
    }
}
