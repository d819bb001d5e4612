/*
 * Binds a four-slot row model into four identical sub-views, each with an icon, a name and a
 * background image found by the same ids inside its own container. setInfo stores the row, fills
 * each slot or hides it when its sub-item is null, and caches the row's tracking strings. A click
 * on a container is mapped back to the matching sub-item and passed to the listener. Four ITarget
 * callbacks, one per slot, let an image loader write bitmaps into the matching icon view, and they
 * do not use the load index they receive.
 */
package com.dw.btime.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class FtListFourItemHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private View subView1;
    private ImageView icon1;
    private TextView name1;
    private ImageView background1;

    private View subView2;
    private ImageView icon2;
    private TextView name2;
    private ImageView background2;

    private View subView3;
    private ImageView icon3;
    private TextView name3;
    private ImageView background3;

    private View subView4;
    private ImageView icon4;
    private TextView name4;
    private ImageView background4;

    private FtListFourItem item;

    private OnFtItemClickListener listener;

    /**
     * Fallback colors for when a sub-item's color string fails to parse; the normal fallback is an
     * opaque literal and the focused one comes from the Y2 color resource.
     */
    private int defaultNormalColor;
    private int defaultFocusColor;

    /**
     * Tracking strings of the last bound row; null until setInfo is first called with a row.
     */
    private List<String> logTrackInfoList;

    public List<String> getLogTrackInfoList() {
        return logTrackInfoList;
    }

    public FtListFourItemHolder(View itemView) {
        super(itemView);
        subView1 = itemView.findViewById(R.id.sub_view1);
        icon1 = subView1.findViewById(R.id.icon_iv);
        name1 = subView1.findViewById(R.id.name_tv);
        background1 = subView1.findViewById(R.id.bg_iv);
        subView2 = itemView.findViewById(R.id.sub_view2);
        icon2 = subView2.findViewById(R.id.icon_iv);
        name2 = subView2.findViewById(R.id.name_tv);
        background2 = subView2.findViewById(R.id.bg_iv);
        subView3 = itemView.findViewById(R.id.sub_view3);
        icon3 = subView3.findViewById(R.id.icon_iv);
        name3 = subView3.findViewById(R.id.name_tv);
        background3 = subView3.findViewById(R.id.bg_iv);
        subView4 = itemView.findViewById(R.id.sub_view4);
        icon4 = subView4.findViewById(R.id.icon_iv);
        name4 = subView4.findViewById(R.id.name_tv);
        background4 = subView4.findViewById(R.id.bg_iv);

        subView1.setOnClickListener(this);
        subView2.setOnClickListener(this);
        subView3.setOnClickListener(this);
        subView4.setOnClickListener(this);
        defaultNormalColor = 0xFFA0AAC3;
        defaultFocusColor = itemView.getResources().getColor(R.color.Y2);
    }

    public void setInfo(FtListFourItem item) {
        this.item = item;
        // A null row is still stored, so later clicks are ignored, but the views and the tracking
        // list keep the previous row's content.
        if (item != null) {
            bindSubItem(subView1, background1, icon1, name1, item.firstItem);
            bindSubItem(subView2, background2, icon2, name2, item.secondItem);
            bindSubItem(subView3, background3, icon3, name3, item.thirdItem);
            bindSubItem(subView4, background4, icon4, name4, item.forthItem);
            logTrackInfoList = item.getLogTrackInfos();
        }
    }

    public void setOnFtItemClickListener(OnFtItemClickListener listener) {
        this.listener = listener;
    }

    private void bindSubItem(View subView, ImageView bg,ImageView icon, TextView name, FtListSubItem subItem) {
        if (subItem == null) {
            BTViewUtils.setViewInVisible(subView);
            return;
        }
        BTViewUtils.setViewVisible(subView);

        // Only the first file item is checked. When either display size is 0, both are overwritten
        // with the item dimensions, which changes that FileItem for any later reader.
        if (subItem.fileItemList != null && !subItem.fileItemList.isEmpty()) {
            FileItem fileItem;
            fileItem = subItem.fileItemList.get(0);
            if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                fileItem.displayWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ft_list_item_width);
                fileItem.displayHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ft_list_item_height);
            }
        }
        bindNameView(name, subItem);
        bindIconView(bg,subItem);
        bindBackgroundView(icon,subItem);
    }

    /**
     * Custom slots get one of two fixed drawables chosen by focus. Other slots get a background
     * drawable tinted with the focus or normal color, and if parsing that string throws, the
     * matching default color is used instead.
     */
    private void bindIconView(ImageView iconView, FtListSubItem sub) {
        if (iconView != null) {
            if (sub.custom) {
                if (sub.focused) {
                    iconView.setImageResource(R.drawable.ft_list_item_custom_selected_bg);
                } else {
                    iconView.setImageResource(R.drawable.ft_list_item_custom_bg);
                }
            } else {
                int color = 0;
                if (sub.focused) {
                    try {
                        color = Color.parseColor(sub.focusColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        color = defaultFocusColor;
                    }
                } else {
                    try {
                        color = Color.parseColor(sub.normalColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        color = defaultNormalColor;
                    }
                }
                Drawable drawable = itemView.getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                // SRC mode draws the parsed color in place of the drawable's own colors.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                iconView.setImageDrawable(drawable);
            }
        }
    }

    private void bindNameView(TextView nameView, FtListSubItem sub) {
        if (nameView == null) {
            return;
        }
        // An empty or null name sets empty text, clearing any text left from a previous binding of
        // this recycled holder.
        if (!TextUtils.isEmpty(sub.name)){
            nameView.setText(sub.name);
        }else{
            nameView.setText("");
        }
        // The text color is a fixed gray whatever the focus state.
        nameView.setTextColor(0xFF999999);
    }

    private void bindBackgroundView(ImageView backView, FtListSubItem sub) {
        if (backView == null){
            return;
        }
        // Custom slots show a fixed mark; others get a transparent drawable, so the view shows
        // nothing from a previous binding.
        if (sub.custom){
            backView.setImageResource(R.drawable.milestone_sign_custom);
        }else{
            backView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Indexes 0 to 2 pick the first three icons; any other value, including negatives or larger
     * numbers, goes to the fourth.
     */
    public void setIconIv(int index, Bitmap bitmap) {
        if (index == 0) {
            setIconBitmap(icon1, bitmap);
        } else if (index == 1) {
            setIconBitmap(icon2, bitmap);
        } else if (index == 2) {
            setIconBitmap(icon3, bitmap);
        } else {
            setIconBitmap(icon4, bitmap);
        }
    }

    private void setIconBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            // A null bitmap clears the view to transparent instead of keeping the old image.
            if (bitmap == null) {
                imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Load callbacks for the first slot: a result is shown, an error clears the icon, and a
     * placeholder is ignored, so the previous image stays until a result or an error arrives.
     */
    private ITarget<Bitmap> iconTarget1 = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap res, int loadIndex) {
            showBitmap1(res, loadIndex);
        }

        @Override
        public void loadError(Drawable error, int loadIndex) {
            setIconBitmap(icon1, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadIndex) {

        }

        public void showBitmap1(Bitmap res, int loadIndex) {
            setIconBitmap(icon1, res);
        }

    };


    public ITarget<Bitmap> getTarget1() {
        return iconTarget1;
    }

    /**
     * Same callbacks as the first target, writing to the second icon.
     */
    private ITarget<Bitmap> iconTarget2 = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap res, int loadIndex) {
            showBitmap2(res, loadIndex);
        }

        @Override
        public void loadError(Drawable error, int loadIndex) {
            setIconBitmap(icon2, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadIndex) {

        }

        public void showBitmap2(Bitmap res, int loadIndex) {
            setIconBitmap(icon2, res);
        }

    };

    public ITarget<Bitmap> getTarget2() {
        return iconTarget2;
    }

    /**
     * Same callbacks as the first target, writing to the third icon.
     */
    private ITarget<Bitmap> iconTarget3 = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap res, int loadIndex) {
            showBitmap3(res, loadIndex);
        }

        @Override
        public void loadError(Drawable error, int loadIndex) {
            setIconBitmap(icon3, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadIndex) {

        }

        public void showBitmap3(Bitmap res, int loadIndex) {
            setIconBitmap(icon3, res);
        }

    };

    public ITarget<Bitmap> getTarget3() {
        return iconTarget3;
    }

    /**
     * Same callbacks as the first target, writing to the fourth icon.
     */
    private ITarget<Bitmap> iconTarget4 = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap res, int loadIndex) {
            showBitmap4(res, loadIndex);
        }

        @Override
        public void loadError(Drawable error, int loadIndex) {
            setIconBitmap(icon4, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadIndex) {

        }

        public void showBitmap4(Bitmap res, int loadIndex) {
            setIconBitmap(icon4, res);
        }

    };

    public ITarget<Bitmap> getTarget4() {
        return iconTarget4;
    }

    public interface OnFtItemClickListener {
        void onFtItemClick(FtListSubItem item);
    }

    @Override
    public void onClick(View view) {
        // Nothing happens until both a row and a listener are set. The slot's sub-item is passed
        // as stored, so a null slot passes null.
        if (item == null || listener == null) {
            return;
        }
        if (view == subView1) {
            listener.onFtItemClick(item.firstItem);
        } else if (view == subView2) {
            listener.onFtItemClick(item.secondItem);
        } else if (view == subView3) {
            listener.onFtItemClick(item.thirdItem);
        } else if (view == subView4) {
            listener.onFtItemClick(item.forthItem);
        }
    }
}
