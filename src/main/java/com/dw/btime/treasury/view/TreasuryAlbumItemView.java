/*
 * Shows one list row holding two album cells side by side, filled from a TreasuryAlbumDoubleItem,
 * with item1 in the left cell and item2 in the right. setInfo sizes both square thumbnails and
 * writes that size onto each album's first FileItem. Bitmaps delivered to the targets returned by
 * getThumb1 and getThumb2 are routed into setThumb1 and setThumb2. Those methods show the bitmap
 * after BTBitmapUtils.fillet, or fall back to a default picture. A tap on either cell is forwarded
 * to the listener with the stored position and the side that was tapped.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.ScreenUtils;

public class TreasuryAlbumItemView extends LinearLayout {

    /**
     * Set only by setPosition and passed unchanged to the listener. setInfo does not update it, so
     * callers must set it again whenever the row is bound to new data.
     */
    private int position;
    private View itemLeft;
    private View itemRight;
    private ImageView thumbLeft;
    private ImageView thumbRight;
    private ImageView tagLeft;
    private ImageView tagRight;
    private TextView titleLeft;
    private TextView titleRight;

    /**
     * Placeholder bitmap, decoded on first need and then reused for the left cell.
     */
    private Bitmap defaultThumb;
    private OnItemClickListener listener;

    public TreasuryAlbumItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added under this LinearLayout and root is this
        // view, so the lookups below search its children.
        View root = inflater.inflate(R.layout.treasury_album_list_item, this, true);
        itemLeft = root.findViewById(R.id.item_left);
        itemRight = root.findViewById(R.id.item_right);
        thumbLeft = (ImageView) root.findViewById(R.id.iv_thumb_left);
        thumbRight = (ImageView) root.findViewById(R.id.iv_thumb_right);
        tagLeft = (ImageView) root.findViewById(R.id.iv_tag_1);
        tagRight = (ImageView) root.findViewById(R.id.iv_tag_2);
        titleLeft = (TextView) root.findViewById(R.id.tv_name_left);
        titleRight = (TextView) root.findViewById(R.id.tv_name_right);

        // The click handlers read position and listener at click time, not when registered, so
        // later calls to setPosition and setListener take effect without re-registering. With no
        // listener set, a tap is ignored.
        itemLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, true);
                }
            }
        });
        itemRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, false);
                }
            }
        });
    }


    /**
     * Does nothing for a null doubleItem. A missing item hides its cell with INVISIBLE rather than
     * GONE, so the empty cell still takes its space and the other cell keeps half the width.
     */
    public void setInfo(TreasuryAlbumDoubleItem doubleItem, int viewWidth, int viewHeight, int padding) {
        if (doubleItem != null) {
            // Each square thumbnail gets half of what is left after padding on both sides and an
            // 8dp gap. For example, viewWidth 1080, padding 30 and a gap of 24 pixels give (1080 -
            // 60 - 24) / 2 = 498. Integer division drops any odd pixel.
            int thumbWidth = (viewWidth - (padding * 2) - ScreenUtils.dp2px(getContext(), 8)) / 2;
            if (doubleItem.item1 != null) {
                itemLeft.setVisibility(VISIBLE);
                String title1 = doubleItem.item1.title;
                // Setting an empty string clears text left from an earlier call.
                if (!TextUtils.isEmpty(title1)) {
                    titleLeft.setText(title1);
                } else {
                    titleLeft.setText("");
                }

                FileItem fileItem1 = null;
                if (doubleItem.item1.fileItemList != null && !doubleItem.item1.fileItemList.isEmpty()) {
                    fileItem1 = doubleItem.item1.fileItemList.get(0);
                }
                // The display size is stored on the first FileItem, so a later load of that file
                // can use the square size.
                if (fileItem1 != null) {
                    fileItem1.displayWidth = thumbWidth;
                    fileItem1.displayHeight = thumbWidth;
                }

                // Only showTag 1 shows the new tag. Any other value clears the image and removes
                // the tag from the layout.
                if (doubleItem.item1.showTag == 1) {
                    tagLeft.setImageResource(R.drawable.ic_treasury_new_tag);
                    tagLeft.setVisibility(View.VISIBLE);
                } else {
                    tagLeft.setImageResource(0);
                    tagLeft.setVisibility(View.GONE);
                }

            } else {
                itemLeft.setVisibility(INVISIBLE);
            }

            // The thumbnail is sized even when the left item is absent, keeping both cells the
            // same height.
            ViewGroup.LayoutParams leftThumbParams = thumbLeft.getLayoutParams();
            leftThumbParams.width = thumbWidth;
            leftThumbParams.height = thumbWidth;

            thumbLeft.setLayoutParams(leftThumbParams);

            if (doubleItem.item2 != null) {
                itemRight.setVisibility(VISIBLE);
                String title2 = doubleItem.item2.title;
                if (!TextUtils.isEmpty(title2)) {
                    titleRight.setText(title2);
                } else {
                    titleRight.setText("");
                }

                FileItem fileItem2 = null;
                if (doubleItem.item2.fileItemList != null && !doubleItem.item2.fileItemList.isEmpty()) {
                    fileItem2 = doubleItem.item2.fileItemList.get(0);
                }
                if (fileItem2 != null) {
                    fileItem2.displayWidth = thumbWidth;
                    fileItem2.displayHeight = thumbWidth;
                }

                if (doubleItem.item2.showTag == 1) {
                    tagRight.setImageResource(R.drawable.ic_treasury_new_tag);
                    tagRight.setVisibility(View.VISIBLE);
                } else {
                    tagRight.setImageResource(0);
                    tagRight.setVisibility(View.GONE);
                }

            } else {
                itemRight.setVisibility(INVISIBLE);
            }

            ViewGroup.LayoutParams rightThumbParams = thumbRight.getLayoutParams();
            rightThumbParams.width = thumbWidth;
            rightThumbParams.height = thumbWidth;
            thumbRight.setLayoutParams(rightThumbParams);
        }
    }

    /**
     * Both the placeholder and the error callbacks show the default picture through
     * setThumb1(null). Only loadResult passes a bitmap.
     */
    ITarget<Bitmap> thumb1Target = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int loadedFrom) {
            applyThumb1(target, loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int type) {
            setThumb1(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {
            setThumb1(null);
        }

        public void applyThumb1(Bitmap result, int loadedFrom) {
            setThumb1(result);
        }
    };

    /**
     * Mirrors thumb1Target for the right cell, routing every callback into setThumb2.
     */
    ITarget<Bitmap> thumb2Target = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int loadedFrom) {
            applyThumb2(target, loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int type) {
            setThumb2(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {
            setThumb2(null);
        }

        public void applyThumb2(Bitmap result, int loadedFrom) {
            setThumb2(result);
        }
    };

    /**
     * Returns the same target instance on each call, so every request made for the left cell
     * delivers to one object.
     */
    public ITarget<Bitmap> getThumb1() {
        return thumb1Target;
    }

    public ITarget<Bitmap> getThumb2() {
        return thumb2Target;
    }

    /**
     * A non-null bitmap is passed through BTBitmapUtils.fillet, and the result is shown and the
     * background cleared. A null bitmap, or an exception thrown by fillet, shows the default
     * picture instead, with CENTER_INSIDE scaling and a solid background colour.
     */
    public void setThumb1(Bitmap loadedThumb) {
        // CENTER_CROP is set first for the success path. Both fallback branches switch the scale
        // type to CENTER_INSIDE.
        thumbLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap shownThumb = null;
        if (loadedThumb != null) {
            try {
                shownThumb = BTBitmapUtils.fillet(loadedThumb, ScreenUtils.dp2px(getContext(), 3), 3);
                thumbLeft.setImageBitmap(shownThumb);
                // Clearing the background removes the fallback colour left by an earlier call.
                thumbLeft.setBackground(null);
            } catch (Exception e) {
                thumbLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The default bitmap is decoded once and reused on later fallbacks.
                if (defaultThumb == null) {
                    defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
                }
                shownThumb = defaultThumb;
                thumbLeft.setImageBitmap(shownThumb);
                thumbLeft.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }
        } else {
            thumbLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (defaultThumb == null) {
                defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
            }
            shownThumb = defaultThumb;
            thumbLeft.setImageBitmap(shownThumb);
            thumbLeft.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
    }

    /**
     * Follows the same steps as setThumb1 for the right cell, except that the default bitmap is
     * decoded from the resource on each fallback rather than taken from defaultThumb.
     */
    public void setThumb2(Bitmap loadedThumb) {
        thumbRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap shownThumb = null;
        if (loadedThumb != null) {
            try {
                shownThumb = BTBitmapUtils.fillet(loadedThumb, ScreenUtils.dp2px(getContext(), 3), 3);
                thumbRight.setImageBitmap(shownThumb);
                thumbRight.setBackground(null);
            } catch (Exception e) {
                thumbRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shownThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
                thumbRight.setImageBitmap(shownThumb);
                thumbRight.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }
        } else {
            thumbRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shownThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
            thumbRight.setImageBitmap(shownThumb);
            thumbRight.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * isLeft is true for the left cell (item1) and false for the right cell (item2).
     */
    public interface OnItemClickListener {
        void onItemClick(int position, boolean isLeft);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
