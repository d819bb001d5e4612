/*
 * Binds one extra-action item to its view. setInfo maps an IShareConst action code to a drawable
 * and a string through two switch lookups, then colors the title by style. BtShareActionRowView
 * inflates getLayoutId() and calls setInfo once per code. update() lets a caller later swap the
 * icon and title of an existing holder.
 */
package com.dw.btime.view.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.share.IShareConst;

public class BtShareActionViewHolder extends BtBaseShareViewHolder {

    private ImageView thumbView;
    private TextView titleView;
    private int actionType;

    public BtShareActionViewHolder(View container) {
        super(container);
        // Every action item gets this same id, so the id marks the kind of item rather than one
        // particular item.
        container.setId(R.id.bt_share_action_row_view);
        // Views are looked up once here; setInfo and update check them for null in case the layout
        // lacks them.
        thumbView = (ImageView) container.findViewById(R.id.thumb_iv);
        titleView = (TextView) container.findViewById(R.id.title_tv);
    }

    /**
     * A code with no mapping gives icon 0, which leaves the current image as it is, and a null
     * title, which clears the text. Style 0 gives black2 titles, style 1 gives white, and any
     * other value keeps the existing color.
     */
    public void setInfo(int style, final int actionType) {
        this.actionType = actionType;
        int thumbRes = getIconResource(this.actionType);
        if (thumbView != null && thumbRes > 0) {
            thumbView.setImageResource(thumbRes);
        }
        if (titleView != null) {
            String title = getTitleText(actionType);
            titleView.setText(title);
            if (style == IShareConst.S_STYLE_LIGHT) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.black2));
            } else if (style == IShareConst.S_STYLE_DARK) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Replaces the icon and title directly; a thumbRes of 0 or less keeps the current icon, and
     * the title color is not touched.
     */
    public void update(int thumbRes, String title) {
        if (thumbView != null && thumbRes > 0) {
            thumbView.setImageResource(thumbRes);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private String getTitleText(int actionType) {
        int resId = 0;
        switch (actionType) {
            case IShareConst.S_SHARE_ACTION_TYPE_COLLECT:
                resId = R.string.str_share_v2_action_collect;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_DOWNLOAD:
                resId = R.string.str_share_v2_action_download;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_DELETE:
                resId = R.string.str_share_v2_action_delete;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_EDIT:
                resId = R.string.str_share_v2_action_edit;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_PICTURE:
                resId = R.string.str_share_v2_action_origin_picture;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_VIDEO:
                resId = R.string.str_share_v2_action_origin_video;
                break;
            default:
                break;
        }
        // Returns null for an unmapped code instead of looking up a zero id.
        return resId == 0 ? null : rootView.getContext().getString(resId);
    }

    /**
     * Returns 0 for an unmapped code; setInfo and update treat anything not above 0 as "no icon".
     */
    private int getIconResource(int actionType) {
        int resId = 0;
        switch (actionType) {
            case IShareConst.S_SHARE_ACTION_TYPE_COLLECT:
                resId = R.drawable.ic_share_v2_action_collect;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_DOWNLOAD:
                resId = R.drawable.ic_share_v2_action_download;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_DELETE:
                resId = R.drawable.ic_share_v2_action_delete;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_EDIT:
                resId = R.drawable.ic_share_v2_action_edit;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_PICTURE:
                resId = R.drawable.ic_share_v2_action_origin_picture;
                break;
            case IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_VIDEO:
                resId = R.drawable.ic_share_v2_action_origin_video;
                break;
            default:
                break;
        }
        return resId;
    }

    public static int getLayoutId() {
        return R.layout.item_view_share_action;
    }

}
