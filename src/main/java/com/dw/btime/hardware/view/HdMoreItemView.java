/*
 * Displays a row of three album cards (left, middle and right), each with a square thumbnail, a
 * title and a description. The constructor inflates the row, looks up all views and gives the
 * three thumbnail containers one square size derived from the screen width; setInfo then binds up
 * to three HdThemeAlbumItem entries through setView. Thumbnails arrive separately: each card has
 * an ITarget, returned by getThumb1 to getThumb3, whose callbacks pass a bitmap (or null on
 * placeholder and error) to the matching setThumb method. Card taps are forwarded with their item
 * to the callback from setOnMoreItemClickCallBack.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.hardware.model.HdMoreTripleItem;
import com.dw.btime.hardware.model.HdThemeAlbumItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.OnClickCallBack;

public class HdMoreItemView extends LinearLayout {
    private View layoutThumbLeft;
    private View layoutThumbMiddle;
    private View layoutThumbRight;

    private ImageView imageLeft;
    private ImageView imageMiddle;
    private ImageView imageRight;

    private TextView titleLeft;
    private TextView titleMiddle;
    private TextView titleRight;

    private TextView descLeft;
    private TextView descMiddle;
    private TextView descRight;

    private View layoutLeft;
    private View layoutMiddle;
    private View layoutRight;

    private OnClickCallBack clickCallBack;

    /**
     * The side length in pixels of every thumbnail square, fixed at construction and also written
     * into each bound item's first file as its display size.
     */
    private int itemWidth;

    public HdMoreItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hd_theme_type_more_item, this, true);

        layoutLeft = view.findViewById(R.id.layout_left);
        layoutRight = view.findViewById(R.id.layout_right);
        layoutMiddle = view.findViewById(R.id.layout_middle);

        layoutThumbLeft = view.findViewById(R.id.layout_thumb_left);
        layoutThumbMiddle = view.findViewById(R.id.layout_thumb_middle);
        layoutThumbRight = view.findViewById(R.id.layout_thumb_right);

        imageLeft = (ImageView) view.findViewById(R.id.img_hd_song_more_left);
        imageMiddle = (ImageView) view.findViewById(R.id.img_hd_song_more_middle);
        imageRight = (ImageView) view.findViewById(R.id.img_hd_song_more_right);

        titleLeft = (TextView) view.findViewById(R.id.tv_hd_more_title_left);
        titleMiddle = (TextView) view.findViewById(R.id.tv_hd_more_title_middle);
        titleRight = (TextView) view.findViewById(R.id.tv_hd_more_title_right);

        descLeft = (TextView) view.findViewById(R.id.tv_hd_more_des_left);
        descMiddle = (TextView) view.findViewById(R.id.tv_hd_more_des_middle);
        descRight = (TextView) view.findViewById(R.id.tv_hd_more_des_right);

        int leftMargin = 16;
        int itemSpace = 14;
        // The three cards share the screen width left after a 16dp margin on each side and 14dp of
        // spacing. Example: a 1080px screen at 3 pixels per dp gives (1080 - 48 * 2 - 42) / 3 =
        // 314px, with integer division dropping any remainder.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) -
                ScreenUtils.dp2px(getContext(), leftMargin) * 2 -
                ScreenUtils.dp2px(getContext(), itemSpace)) / 3;
        setLayoutParams(layoutThumbLeft, itemWidth);
        setLayoutParams(layoutThumbMiddle, itemWidth);
        setLayoutParams(layoutThumbRight, itemWidth);
    }

    /**
     * A null row leaves all three cards as they were; a null entry inside the row hides only its
     * own card.
     */
    public void setInfo(HdMoreTripleItem item) {
        if (item != null) {
            setView(item.item1, layoutLeft, imageLeft, titleLeft, descLeft, itemWidth);
            setView(item.item2, layoutMiddle, imageMiddle, titleMiddle, descMiddle, itemWidth);
            setView(item.item3, layoutRight, imageRight, titleRight, descRight, itemWidth);
        }
    }

    /**
     * This is a raw ITarget, so loadResult receives an Object and casts it to Bitmap; a result of
     * another type would throw ClassCastException. Placeholder and error both fall back to the
     * default icon through setThumb1.
     */
    ITarget<Bitmap> thumbTarget1 = new ITarget() {
        @Override
        public void loadResult(Object result, int loadedFrom) {
            applyBitmap((Bitmap) result, loadedFrom);
        }

        public void applyBitmap(Bitmap bitmap, int loadedFrom) {
            setThumb1(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int loadedFrom) {
            setThumb1(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setThumb1(null);
        }
    };
    /**
     * Behaves like thumbTarget1 but feeds the middle card through setThumb2.
     */
    ITarget<Bitmap> thumbTarget2 = new ITarget() {
        @Override
        public void loadResult(Object result, int loadedFrom) {
            applyBitmap((Bitmap) result, loadedFrom);
        }

        public void applyBitmap(Bitmap bitmap, int loadedFrom) {
            setThumb2(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int loadedFrom) {
            setThumb2(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setThumb2(null);
        }
    };
    /**
     * Behaves like thumbTarget1 but feeds the right card through setThumb3.
     */
    ITarget<Bitmap> thumbTarget3 = new ITarget() {
        @Override
        public void loadResult(Object result, int loadedFrom) {
            applyBitmap((Bitmap) result, loadedFrom);
        }

        public void applyBitmap(Bitmap bitmap, int loadedFrom) {
            setThumb3(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int loadedFrom) {
            setThumb3(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setThumb3(null);
        }
    };


    /**
     * Returns the same instance on every call, so the left card's target stays the same object for
     * the view's lifetime.
     */
    public ITarget<Bitmap> getThumb1() {
        return thumbTarget1;
    }

    public ITarget<Bitmap> getThumb2() {
        return thumbTarget2;
    }

    public ITarget<Bitmap> getThumb3() {
        return thumbTarget3;
    }

    /**
     * A bitmap is passed through BTBitmapUtils.fillet (given 3dp in pixels and 3), shown with
     * CENTER_CROP, and the background is cleared. A null bitmap, or any exception from fillet,
     * shows the default icon with CENTER_INSIDE instead. The scale type is set to CENTER_CROP
     * first, so a card that last showed the icon does not keep CENTER_INSIDE for a real bitmap.
     */
    public void setThumb1(Bitmap bitmap) {
        imageLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.fillet(bitmap, ScreenUtils.dp2px(getContext(), 3), 3);
                imageLeft.setImageBitmap(bitmap);
                imageLeft.setBackground(null);
            } catch (Exception e) {
                imageLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageLeft.setImageResource(R.drawable.ic_hd_collection_default);
            }
        } else {
            imageLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageLeft.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }

    /**
     * Handles the middle image the same way setThumb1 handles the left one.
     */
    public void setThumb2(Bitmap bitmap) {

        imageMiddle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.fillet(bitmap, ScreenUtils.dp2px(getContext(), 3), 3);
                imageMiddle.setImageBitmap(bitmap);
                imageMiddle.setBackground(null);
            } catch (Exception e) {
                imageMiddle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageMiddle.setImageResource(R.drawable.ic_hd_collection_default);
            }
        } else {
            imageMiddle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageMiddle.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }

    /**
     * Handles the right image the same way setThumb1 handles the left one.
     */
    public void setThumb3(Bitmap bitmap) {
        imageRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.fillet(bitmap, ScreenUtils.dp2px(getContext(), 3), 3);
                imageRight.setImageBitmap(bitmap);
                imageRight.setBackground(null);
            } catch (Exception e) {
                imageRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageRight.setImageResource(R.drawable.ic_hd_collection_default);
            }
        } else {
            imageRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageRight.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }

    /**
     * Shows and fills one card. A missing title or description becomes an empty string, so a card
     * bound again never keeps text from an earlier item. Only the first entry of fileItemList is
     * used: its display width and height are set to thumbWidth on the model object itself, but
     * this method does not load it; with no file entry, the default icon is set at once. A null
     * item makes the card INVISIBLE rather than GONE, so it keeps its space and the other cards
     * stay in their columns.
     */
    public void setView(final HdThemeAlbumItem item, View layout,
                        ImageView image, TextView titleTv, TextView descTv, int thumbWidth) {
        if (item != null) {
            if (layout != null) {
                layout.setVisibility(VISIBLE);
            }
            String desc = item.desc;
            if (descTv != null) {
                if (!TextUtils.isEmpty(desc)) {
                    descTv.setText(desc);
                } else {
                    descTv.setText("");
                }
            }
            String title = item.title;
            if (titleTv != null) {
                if (!TextUtils.isEmpty(title)) {
                    titleTv.setText(item.title);
                } else {
                    titleTv.setText("");
                }
            }
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null) {
                fileItem.displayWidth = thumbWidth;
                fileItem.displayHeight = thumbWidth;
            } else {
                image.setImageResource(R.drawable.ic_hd_collection_default);
            }
            if (layout != null) {
                // The listener captures the final item, so a tap reports the item bound at that
                // time; binding again replaces the listener.
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallBack != null) {
                            clickCallBack.onClickCallBack(item);
                        }
                    }
                });
            }
        } else {
            layout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Overloads View.setLayoutParams with a width argument and makes the view a width-by-width
     * square. It edits the view's existing params, which inflation with a parent has already
     * created.
     */
    public void setLayoutParams(View view, int width) {
        if (view != null) {
            ViewGroup.LayoutParams originParams = view.getLayoutParams();
            originParams.width = width;
            originParams.height = width;
            view.setLayoutParams(originParams);
        }
    }

    /**
     * Puts the default icon back on all three images without changing scale types, so each keeps
     * whatever setThumb last chose.
     */
    public void resetImageView() {
        if (imageLeft != null) {
            imageLeft.setImageResource(R.drawable.ic_hd_collection_default);
        }
        if (imageMiddle != null) {
            imageMiddle.setImageResource(R.drawable.ic_hd_collection_default);
        }
        if (imageRight != null) {
            imageRight.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }


    /**
     * The callback receives the HdThemeAlbumItem of the tapped card, not its position.
     */
    public void setOnMoreItemClickCallBack(OnClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean selected);
    }
}
