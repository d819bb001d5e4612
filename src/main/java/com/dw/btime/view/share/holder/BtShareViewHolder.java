/*
 * Binds one channel item to its view. setInfo maps an IShareConst channel code to a selector
 * drawable and a title string, then colors the title by panel style. BtShareRowView inflates
 * getLayoutId(), constructs this holder and calls setInfo once per code in the group. All nine
 * channel codes have a case in both lookups; an action code or any other value gets no icon and a
 * null title.
 */
package com.dw.btime.view.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.share.IShareConst;

public class BtShareViewHolder extends BtBaseShareViewHolder {

    private ImageView thumbView;
    private TextView titleView;
    private int shareType;

    public BtShareViewHolder(View container) {
        super(container);
        // All channel items share this id, so it identifies the kind of item, not a particular
        // channel; the channel comes from the click callback's type argument.
        container.setId(R.id.bt_share_view);
        thumbView = (ImageView) container.findViewById(R.id.thumb_iv);
        titleView = (TextView) container.findViewById(R.id.title_tv);
    }

    /**
     * Style 0 (light) gives black2 titles and style 1 (dark) gives white; other values keep the
     * layout's color. A thumbRes of 0 skips setImageResource, so a reused view given an unknown
     * code keeps its old icon.
     */
    public void setInfo(int style, final int shareType) {
        this.shareType = shareType;
        int thumbRes = getIconResource(this.shareType);
        if (thumbView != null && thumbRes > 0) {
            thumbView.setImageResource(thumbRes);
        }
        if (titleView != null) {
            String title = getTitleText(shareType);
            titleView.setText(title);
            if (style == IShareConst.S_STYLE_LIGHT) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.black2));
            } else if (style == IShareConst.S_STYLE_DARK) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Returns null for unmapped codes; setText(null) then shows empty text.
     */
    private String getTitleText(int shareType) {
        int resId = 0;
        switch (shareType) {
            case IShareConst.S_SHARE_TYPE_QQ:
                resId = R.string.str_share_v2_qq;
                break;
            case IShareConst.S_SHARE_TYPE_QZONE:
                resId = R.string.str_share_v2_qzone;
                break;
            case IShareConst.S_SHARE_TYPE_SMS:
                resId = R.string.str_share_v2_sms;
                break;
            case IShareConst.S_SHARE_TYPE_SINA:
                resId = R.string.str_share_v2_sina;
                break;
            case IShareConst.S_SHARE_TYPE_MOMENT:
                resId = R.string.str_share_v2_moment;
                break;
            // WECHAT is code 0, but 0 here is only the case label; the "not found" test is made on
            // resId, not on the code.
            case IShareConst.S_SHARE_TYPE_WECHAT:
                resId = R.string.str_share_v2_wechat;
                break;
            case IShareConst.S_SHARE_TYPE_CHAT:
                resId = R.string.str_share_v2_chat;
                break;
            case IShareConst.S_SHARE_TYPE_TIMELINE:
                resId = R.string.str_share_v2_timeline;
                break;
            case IShareConst.S_SHARE_TYPE_COMMUNITY:
                resId = R.string.str_share_v2_community;
                break;
            default:
                break;
        }
        return resId == 0 ? null : rootView.getContext().getString(resId);
    }

    /**
     * Returns 0 when no case matches; setInfo treats anything not above 0 as "no icon".
     */
    private int getIconResource(int shareType) {
        int resId = 0;
        switch (shareType) {
            case IShareConst.S_SHARE_TYPE_QQ:
                resId = R.drawable.selector_share_v2_qq;
                break;
            case IShareConst.S_SHARE_TYPE_QZONE:
                resId = R.drawable.selector_share_v2_qzone;
                break;
            case IShareConst.S_SHARE_TYPE_SMS:
                resId = R.drawable.selector_share_v2_sms;
                break;
            case IShareConst.S_SHARE_TYPE_SINA:
                resId = R.drawable.selector_share_v2_sina;
                break;
            case IShareConst.S_SHARE_TYPE_MOMENT:
                resId = R.drawable.selector_share_v2_moment;
                break;
            case IShareConst.S_SHARE_TYPE_WECHAT:
                resId = R.drawable.selector_share_v2_wechat;
                break;
            case IShareConst.S_SHARE_TYPE_CHAT:
                resId = R.drawable.selector_share_v2_chat;
                break;
            case IShareConst.S_SHARE_TYPE_TIMELINE:
                resId = R.drawable.selector_share_v2_timeline;
                break;
            case IShareConst.S_SHARE_TYPE_COMMUNITY:
                resId = R.drawable.selector_share_v2_community;
                break;
            default:
                break;
        }
        return resId;
    }

    public static int getLayoutId() {
        return R.layout.item_view_share;
    }

}
