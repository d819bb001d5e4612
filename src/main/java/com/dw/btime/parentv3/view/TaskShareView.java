/*
 * Lays out a share screen with a title bar, a preview image of the share card and two share
 * buttons. The close button and both buttons forward their clicks to an OnShareListener; while
 * none is set, clicks do nothing. onFinishInflate gives the preview the vertical space left after
 * the status bar, title bar and share-icon area. It uses the same 0.5625 width-to-height ratio as
 * the card built by TaskDetailShareContentView, so the card bitmap fits the preview without
 * stretching. setShareContentImageView shows the captured bitmap.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.ScreenUtils;

public class TaskShareView extends RelativeLayout {
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnShareListener shareListener;

    private ImageView shareContentImageView;

    public TaskShareView(Context context) {
        super(context);
    }

    public TaskShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.share_title_bar);
        titleBar.setTitleBarBackgroundColor(0XFFF5F5F5);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        // The title bar's left item acts as close and is reported through onCloseClick.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                if (shareListener != null) {
                    shareListener.onCloseClick();
                }
            }
        });

        shareContentImageView = (ImageView) findViewById(R.id.share_content_image);
        ImageView wechatBtn = (ImageView) findViewById(R.id.wechat_btn);
        wechatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onWechatClick();
                }
            }
        });

        ImageView wechatFriendsBtn = (ImageView) findViewById(R.id.wechat_friends_btn);
        wechatFriendsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onWechatFriendsClick();
                }
            }
        });

        //image view height = screen height - status bar height - card top - title bar height -
        // share icon top - share icon bottom - share icon height
        //image view width = image view height * 0.5625
        int height = ScreenUtils.getScreenHeight(getContext())
                - ScreenUtils.getStatusBarHeight(getContext())
                - getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_image_top)
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_icon_top)
                - getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_icon_bottom)
                - getResources().getDimensionPixelSize(R.dimen.parentv3_task_share_icon_height);
        // Width follows from height to keep the card ratio. For example, height 1600 gives a width
        // of 900.
        int width = (int)(height * 0.5625F);
        ViewGroup.LayoutParams lp = shareContentImageView.getLayoutParams();
        // Without layout params the computed size is not applied, and the preview keeps its XML
        // size.
        if (lp != null) {
            lp.height = height;
            lp.width = width;
            shareContentImageView.setLayoutParams(lp);
        }
    }

    /**
     * A null bitmap, or a call before inflation, leaves the preview unchanged.
     */
    public void setShareContentImageView(Bitmap bitmap) {
        if (shareContentImageView != null && bitmap != null) {
            shareContentImageView.setImageBitmap(bitmap);
        }
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    /**
     * The buttons only report which one was pressed; the implementer does the closing or sharing.
     */
    public interface OnShareListener {
        void onCloseClick();
        void onWechatClick();
        void onWechatFriendsClick();
    }
}
