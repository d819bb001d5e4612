/*
 * Shows one remark row from a RemarkInfoItem and also serves as an image-loading target for the
 * author's avatar. setInfo fills text, time and rating, while the avatar arrives separately
 * through the ITarget callbacks, which all end in setAvatar. A missing bitmap, whether from a
 * placeholder, an error or a null result, shows the default avatar drawable.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

public class RemarkInfoView extends LinearLayout implements ITarget<Bitmap> {
    private MonitorTextView contentView;
    private MonitorTextView ownerView;
    private MonitorTextView timeView;
    private BTRatingBar rateBar;
    private MonitorTextView rateDesView;
    private Context context;
    private ImageView avatarView;

    public RemarkInfoView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_item_remark_info, this, true);
        contentView = (MonitorTextView) view.findViewById(R.id.tv_act_des);
        ownerView = (MonitorTextView) view.findViewById(R.id.tv_owner);
        timeView = (MonitorTextView) view.findViewById(R.id.tv_time);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        rateBar = (BTRatingBar) view.findViewById(R.id.rb_remark);
        rateDesView = (MonitorTextView) view.findViewById(R.id.tv_rate_des);
    }

    /**
     * Only content is hidden when empty; owner name, time and rating description are written only
     * when non-empty, otherwise those views keep the text they already had.
     */
    public void setInfo(RemarkInfoItem item) {
        if (item != null) {
            if(!TextUtils.isEmpty(item.content)){
                contentView.setVisibility(VISIBLE);
                contentView.setBTText(item.content);
            }else{
                contentView.setVisibility(GONE);
            }
            if(!TextUtils.isEmpty(item.ownerName)){
                ownerView.setBTText(item.ownerName);
            }
            // The time text is derived from createTime alone; updateTime is not shown.
            CharSequence timeInfo = Common.getTimeSpan(context, item.createTime);
            if(!TextUtils.isEmpty(timeInfo)){
                timeView.setText(timeInfo);
            }
            rateBar.setStar(item.rate);
            // Set after each star update so the bar only displays the rate and does not take
            // clicks.
            rateBar.setClickable(false);
            if(!TextUtils.isEmpty(item.rateDes)){
                rateDesView.setText(item.rateDes);
            }
        }
    }

    public void setAvatar(Bitmap bmp) {
        if(avatarView == null)
            return;

        if(bmp == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bmp);
        }
    }

    /**
     * Placeholder and error drawables are ignored; both cases go through loadResult with null so
     * the default avatar is shown.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadError(Drawable error, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadResult(Bitmap result, int flag) {
        setAvatar(result);
    }
}
