/*
 * Builds and styles the tool cells of a photo editing bar, where each cell is an inflated TextView
 * with a label and a top icon. buildCellViewList pairs three parallel resource arrays by index.
 * setSelect switches a cell's text color and icon between the normal and selected states.
 * transTypeToEnum maps the type constants to a second set of integer codes.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.module.baopai.R;

import java.util.ArrayList;
import java.util.List;

public class EditCellView {

    public final static int TYPE_BRIGHT = 0;
    public final static int TYPE_CONTRAST = 1;
    public final static int TYPE_SATURATION = 2;
    public final static int TYPE_TEMPERATURE = 3;
    public final static int TYPE_VIRTUAL = 4;
    public final static int TYPE_MOSAIC = 5;

    private final static int textColorRes = R.color.photo_edit_cell_text_color;
    private final static int selectedTextColorRes = R.color.photo_edit_cell_sel_text_color;

    /**
     * normalIcons, selectedIcons and labelRes must keep the same length and order, because
     * buildCellViewList loops over normalIcons.length and reads the other two at the same index.
     * With four entries, no cell is built for TYPE_VIRTUAL or TYPE_MOSAIC.
     */
    private static int[] normalIcons = new int[]{
            R.drawable.ic_photo_edit_bright_normal,
            R.drawable.ic_photo_edit_contrast_normal,
            R.drawable.ic_photo_edit_saturation_nor,
            R.drawable.ic_photo_edit_temperature_normal
    };

    private static int[] selectedIcons = new int[]{
            R.drawable.ic_photo_edit_bright_sel,
            R.drawable.ic_photo_edit_contrast_sel,
            R.drawable.ic_photo_edit_saturation_sel,
            R.drawable.ic_photo_edit_temperature_sel
    };

    private static int[] labelRes = new int[] {
            R.string.str_brightness,
            R.string.str_contrast,
            R.string.str_saturation,
            R.string.str_temperature
    };

    private int normalIconRes;
    private int selectedIconRes;
    private int labelResId;

    public int type;

    public boolean isSelected = false;

    public TextView itemView;

    /**
     * Only stores the resources, so the view has no label or icon until setSelect is called.
     */
    public EditCellView(TextView itemView, int type, int labelRes, int normalIcon, int selectedIcon) {
        this.type = type;
        this.selectedIconRes = selectedIcon;
        this.normalIconRes = normalIcon;
        this.labelResId = labelRes;
        this.itemView = itemView;
    }

    /**
     * Sets the label again on every call and puts the icon on top at its intrinsic size, so one
     * setSelect(false) after building is what first paints an unselected cell.
     */
    public void setSelect(boolean isSelected) {
        this.isSelected = isSelected;
        itemView.setText(labelResId);
        itemView.setTextColor(resolveTextColor(isSelected));

        int iconRes = isSelected ? selectedIconRes : normalIconRes;
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    private int resolveTextColor(boolean isSelected) {
        return itemView.getContext().getResources().getColor(isSelected ? selectedTextColorRes : textColorRes);
    }

    public static List<EditCellView> buildCellViewList(Context context, ViewGroup parent) {
        List<EditCellView> cellViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < normalIcons.length; i++) {
            // Inflated with attachToRoot false, so parent only supplies layout params and the
            // caller must add the view.
            TextView view = (TextView) inflater.inflate(R.layout.view_photo_edit_item,
                    parent, false);
            EditCellView cellView = new EditCellView(view, i, labelRes[i], normalIcons[i], selectedIcons[i]);
            cellViews.add(cellView);
        }
        return cellViews;
    }

    /**
     * Table lookup: TYPE_SATURATION (2) gives 7 and TYPE_TEMPERATURE (3) gives 6. TYPE_VIRTUAL and
     * TYPE_MOSAIC both give 12, and any unlisted type falls through to 4, the same as TYPE_BRIGHT.
     */
    public static int transTypeToEnum(int type) {
        switch (type) {
            case TYPE_BRIGHT:
                return 4;
            case TYPE_CONTRAST:
                return 5;
            case TYPE_SATURATION:
                return 7;
            case TYPE_TEMPERATURE:
                return 6;
            case TYPE_VIRTUAL:
                return 12;
            case TYPE_MOSAIC:
                return 12;
        }
        return 4;
    }
}
