/*
 * Binds a ScriptionItem to a card showing a title, a description, a tag, a thumbnail, an avatar
 * and a divider line. setInfo styles the description according to whether a title is present, and
 * it writes display sizes onto the first file item and the avatar item. It also places the divider
 * below either the description or the thumbnail container. Bitmaps arrive through the two
 * SimpleITarget fields that getAvatar and getThumb return, and these forward to setAvatar and
 * setThumb. The child views are looked up in onFinishInflate, so the view must come from a layout
 * that has those ids.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

public class ScriptionA2ItemView extends RelativeLayout {
    private ImageView thumbView;
    private ImageView avatarView;
    private MonitorTextView desView;
    private MonitorTextView tagView;
    private MonitorTextView titleView;
    private View lineView;

    public ScriptionA2ItemView(Context context) {
        super(context);
    }

    public ScriptionA2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionA2ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.head_iv);
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        thumbView = (ImageView) findViewById(R.id.thumb);
        desView = (MonitorTextView) findViewById(R.id.des_tv);
        tagView = (MonitorTextView) findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
    }

    /**
     * Each text field is reset to empty when the item lacks it, so a recycled view does not keep
     * stale text.
     */
    public void setInfo(ScriptionItem item) {
        if (item != null) {
            // With a title, the description is secondary text in grey at 12sp. Without one, it
            // becomes the main text in dark grey at 16sp.
            if(!TextUtils.isEmpty(item.title)) {
                titleView.setBTText(item.title);
                titleView.setVisibility(View.VISIBLE);
                desView.setTextColor(0xff969696);
                desView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

            } else {
                titleView.setVisibility(View.GONE);
                titleView.setBTText("");
                desView.setTextColor(0xff323232);
                desView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            }

            if(!TextUtils.isEmpty(item.content)) {
                desView.setBTText(item.content);
            } else {
                desView.setBTText("");
            }

            if(!TextUtils.isEmpty(item.detail)) {
                tagView.setBTText(item.detail);
            } else {
                tagView.setBTText("");
            }
            // Only the first file item is sized, to the share-thumbnail dimensions, since the card
            // shows a single thumbnail.
            if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if(fileItem != null) {
                    int width = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_width);
                    int height = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_height);
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                }
            }
            if(item.avatarItem != null) {
                int width = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                int height = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                item.avatarItem.displayWidth = width;
                item.avatarItem.displayHeight = height;
            }


            final int lineMargin = getResources().getDimensionPixelSize(R.dimen.scription_a2_line_margin);
            if(TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.content)){
                // 需等布局完成后比较描述与缩略图高度，决定分割线位置
                desView.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lineView.getLayoutParams();
                        // Falls back to new params of full width and 1 px height when the line has
                        // none.
                        if(params == null){
                            params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                        }
                        params.topMargin = lineMargin;
                        // For example, if the description lays out taller than the thumbnail, the
                        // line goes below des_tv; otherwise it goes below thumb_ll. Reusing the
                        // existing params is fine because addRule with BELOW replaces the earlier
                        // anchor.
                        if(desView.getHeight() > thumbView.getHeight()){
                            params.addRule(RelativeLayout.BELOW,R.id.des_tv);

                        }else{
                            params.addRule(RelativeLayout.BELOW,R.id.thumb_ll);
                        }
                        lineView.setLayoutParams(params);
                    }
                });

            }else{
                // With a title, or with no content, the line always sits below the thumbnail
                // container, using the same top margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lineView.getLayoutParams();
                if(params == null){
                    params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
                }
                params.addRule(RelativeLayout.BELOW,R.id.thumb_ll);
                params.topMargin = lineMargin;
                lineView.setLayoutParams(params);
            }
        }

    }

    /**
     * Returns the same target instance on every call, which forwards the loaded bitmap to
     * setAvatar.
     */
    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        // A null bitmap shows the default relative image instead of leaving the last one in place.
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }


    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            return;
        }
        // A null bitmap shows a flat light-grey fill.
        if (bitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * Field initializers run during construction, before onFinishInflate, so the targets exist
     * before any view lookup. They still call setAvatar and setThumb, which return early until the
     * views are found.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int vid) {
            applyAvatar(result, vid);
        }

        public void applyAvatar(Bitmap result, int vid) {
            ScriptionA2ItemView.this.setAvatar(result);
        }
    };

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int vid) {
            applyThumb(result, vid);
        }

        public void applyThumb(Bitmap result, int vid) {
            ScriptionA2ItemView.this.setThumb(result);
        }
    };
}
