/*
 * Shows a product card built from a message's share data, with title, description and price, plus
 * a send-link button. Clicks on the button go to the OnMessageOpListener given through
 * setListener. The thumbnail is loaded through the target returned by getThumb, which hands each
 * bitmap to setThumb.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.im.OnMessageOpListener;

public class IMPreSaleItemView extends RelativeLayout {
    private ImageView thumbView;
    private TextView titleView;
    private TextView desView;
    private TextView priceView;

    private OnMessageOpListener listener;

    public IMPreSaleItemView(Context context) {
        super(context);
    }

    public IMPreSaleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPreSaleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The handler reads listener at click time, so setListener may come before or after
        // inflation; with no listener, a click does nothing.
        TextView sendTv = (TextView)findViewById(R.id.send_link);
        sendTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onSendLink();
            }
        });
        thumbView = (ImageView)findViewById(R.id.thumb);
        titleView = (TextView) findViewById(R.id.title_tv);
        desView = (TextView) findViewById(R.id.des_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
    }

    /**
     * With no item or no share data it returns early and leaves the texts from a previous call;
     * otherwise each empty field clears its view.
     */
    public void setInfo(ImMessageItem imMessageItem){
        if(imMessageItem == null || imMessageItem.shareData == null)
            return;
        String title = imMessageItem.shareData.shareTitle;
        String des = imMessageItem.shareData.shareDescription;
        String price = imMessageItem.shareData.mallPrice;
        if(!TextUtils.isEmpty(title))
            titleView.setText(title);
        else
            titleView.setText("");
        if(!TextUtils.isEmpty(des))
            desView.setText(des);
        else
            desView.setText("");
        if(!TextUtils.isEmpty(price))
            priceView.setText(price);
        else
            priceView.setText("");
    }

    public void setListener(OnMessageOpListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same target instance on every call, held for the life of this view.
     */
    public ITarget getThumb() {
        return thumbTarget;
    }

    /**
     * A null bitmap shows a flat 0xffe0e0e0 fill instead of a drawable resource.
     */
    public void setThumb(Bitmap thumb){
        if(thumbView != null){
            if(thumb == null){
                ColorDrawable icon = new ColorDrawable(0xffe0e0e0);
                thumbView.setImageDrawable(icon);
            }else {
                thumbView.setImageBitmap(thumb);
            }
        }
    }

    /**
     * Only loadResult is overridden here; the placeholder and error callbacks are left to
     * SimpleITarget.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int loadedFrom) {
            showThumb(resource, loadedFrom);
        }

        public void showThumb(Bitmap thumb, int loadedFrom){
            IMPreSaleItemView.this.setThumb(thumb);
        }
    };
}
