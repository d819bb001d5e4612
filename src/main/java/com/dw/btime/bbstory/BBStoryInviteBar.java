/*
 * Shows an invite banner in one of two states: a make prompt (STATUS_TIP) or a share panel for a
 * finished activity (STATUS_ACTIVITY). showMakeView and showShareView switch between them and also
 * record status. isGreetingCardStyle selects one of two looks in initStyle, showShareView and
 * setTitleText, so it must be set before those calls. Child views are bound in onFinishInflate,
 * and those three methods use them without null checks. The bar is its own image-load target for
 * the thumbnail, showing a grey fill when no bitmap arrives.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BBStoryMgr;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

public class BBStoryInviteBar extends RelativeLayout implements ITarget<Bitmap> {

    public static final int STATUS_TIP = 0;
    public static final int STATUS_ACTIVITY = 1;
    /**
     * Read at call time by initStyle, showShareView and setTitleText; changing it later does not
     * restyle views that were already set.
     */
    public boolean isGreetingCardStyle = false;
    public int status = STATUS_TIP;
    /**
     * Activity id from the last showShareView call; -1 until then.
     */
    public long relateActId = -1;

    private View makeView;
    private View shareView;
    private MonitorTextView title;
    private ImageView thumb;
    private ImageView closeButton;
    private TextView previewText;
    private View previewLayout;
    private TextView wechatButton;
    private TextView wechatFriendButton;
    /**
     * Link taken from the invite item; null until setInviteInfo is called with a non-null item.
     */
    private String qbbUrl;
    private ImageView backgroundImage;
    private MonitorTextView shareText;

    public BBStoryInviteBar(Context context) {
        this(context, null);
    }

    public BBStoryInviteBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBStoryInviteBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        makeView = findViewById(R.id.layout_bbstory_invite_bar_make);
        shareView = findViewById(R.id.layout_bbstory_invite_bar_share);
        title = (MonitorTextView) findViewById(R.id.tv_bbstory_invite_bar_title);
        thumb = (ImageView) findViewById(R.id.img_bbstory_invite_bar_thumb);
        closeButton = (ImageView) findViewById(R.id.img_bbstory_invite_bar_close);
        previewText = (TextView) findViewById(R.id.tv_bbstory_invite_bar_preview);
        previewLayout = findViewById(R.id.layout_bbstory_invite_bar_preview);
        backgroundImage = (ImageView) findViewById(R.id.iv_invite_bg);
        shareText = (MonitorTextView) findViewById(R.id.tv_share);
        wechatButton = (TextView) findViewById(R.id.tv_bbstory_invite_bar_share_wechat);
        wechatFriendButton = (TextView) findViewById(R.id.tv_bbstory_invite_bar_share_wechat_friend);
    }

    /**
     * Swaps the background image, the preview button background and its left icon according to
     * style. setBounds to the minimum size is needed because setCompoundDrawables, unlike the
     * intrinsic-bounds variant, draws nothing for a drawable without bounds.
     */
    public void initStyle() {
        if (isGreetingCardStyle) {
            backgroundImage.setImageResource(R.drawable.icon_bbstory_greeting_card_share_bg);
            previewLayout.setBackgroundResource(R.drawable.icon_bbstory_greeting_card_btn_preview);
            Drawable previewDrawable = getResources().getDrawable(R.drawable.icon_bbstory_greeting_card_preview_left);
            previewDrawable.setBounds(0, 0, previewDrawable.getMinimumWidth(), previewDrawable.getMinimumHeight());
            previewText.setCompoundDrawables(previewDrawable, null, null, null);
        } else {
            backgroundImage.setImageResource(R.drawable.bbstory_invite_bg);
            previewLayout.setBackgroundResource(R.drawable.bbstory_btn_bg);
            Drawable previewDrawable = getResources().getDrawable(R.drawable.bbstory_preview_left_drawable);
            previewDrawable.setBounds(0, 0, previewDrawable.getMinimumWidth(), previewDrawable.getMinimumHeight());
            previewText.setCompoundDrawables(previewDrawable, null, null, null);
        }
    }

    public void showMakeView() {
        status = STATUS_TIP;
        BTViewUtils.setViewVisible(makeView);
        BTViewUtils.setViewGone(shareView);
    }

    /**
     * Switches to the share panel and stores actId. In greeting style with a non-empty name, names
     * longer than 3 characters go through BBStoryMgr.subStr with 6 before being formatted into
     * text shown at 17 sp. Otherwise a fixed text is shown at 13 sp, so an empty name falls back
     * to it even in greeting style.
     */
    public void showShareView(long actId, String activeName) {
        status = STATUS_ACTIVITY;
        BTViewUtils.setViewGone(makeView);
        BTViewUtils.setViewVisible(shareView);
        relateActId = actId;
        if (isGreetingCardStyle && !TextUtils.isEmpty(activeName)) {
            if (activeName.length() > 3) {
                activeName = BBStoryMgr.subStr(activeName, 6);
            }
            shareText.setBTText(getResources().getString(R.string.new_year_to_share, activeName));
            shareText.setTextColor(Color.parseColor("#A17730"));
            shareText.setTextSize(17);
        } else {
            shareText.setText(getResources().getString(R.string.upload_done_to_share));
            shareText.setTextColor(Color.parseColor("#78859c"));
            shareText.setTextSize(13);
        }
    }

    /**
     * A null item leaves the title and the link unchanged.
     */
    public void setInviteInfo(TimelineFragment.InviteItem configItem) {
        if (configItem == null) {
            return;
        }
        setTitleText(configItem.title);
        qbbUrl = configItem.qbbUrl;
    }

    public String getQbb6Url() {
        return qbbUrl;
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewClickListener(OnClickListener listener) {
        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    public void setOnThumbClickListener(OnClickListener listener) {
        if (thumb != null) {
            thumb.setOnClickListener(listener);
        }
    }

    public void setOnWechatClickListener(OnClickListener listener) {
        if (wechatButton != null) {
            wechatButton.setOnClickListener(listener);
        }
    }

    public void setOnFriendClickListener(OnClickListener listener) {
        if (wechatFriendButton != null) {
            wechatFriendButton.setOnClickListener(listener);
        }
    }

    /**
     * The title colour follows isGreetingCardStyle at the time of the call.
     */
    public void setTitleText(CharSequence text) {
        title.setBTText(text);
        if (isGreetingCardStyle) {
            title.setTextColor(Color.parseColor("#A17730"));
        } else {
            title.setTextColor(Color.parseColor("#78859C"));
        }
    }

    /**
     * A null bitmap shows a grey fill instead, replacing any earlier image.
     */
    public void setThumbImg(Bitmap bitmap) {
        if (thumb != null) {
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            } else {
                ColorDrawable colorDrawable = new ColorDrawable(0xffeeeeee);
                thumb.setImageDrawable(colorDrawable);
            }
        }
    }

    /**
     * Placeholder and error both go through loadResult with null, so the thumb shows the grey
     * fill; requestTag is ignored.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        setThumbImg(result);
    }
}
