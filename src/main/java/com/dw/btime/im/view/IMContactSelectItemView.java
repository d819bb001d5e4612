/*
 * Draws one row of a multi-select contact picker and serves as the image-loading target for its
 * avatar. setInfo shows the check state, texts and divider, and gives the avatar FileItem the head
 * size. The loader's placeholder, error and result callbacks all route to setThumb. There is no
 * room or service handling, so any missing bitmap shows the person placeholder.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.im.IMUtils;
import com.dw.btime.view.MonitorTextView;

public class IMContactSelectItemView extends LinearLayout implements ITarget<Bitmap> {

    private LinearLayout contentView;
    private ImageView selectView;
    private ImageView avatarView;
    private MonitorTextView nickView;
    private MonitorTextView desView;
    private ImageView lineView;

    public IMContactSelectItemView(Context context) {
        super(context);
    }

    public IMContactSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMContactSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView =  (LinearLayout)findViewById(R.id.content);
        selectView = (ImageView)findViewById(R.id.select_iv);
        avatarView = (ImageView)findViewById(R.id.avatar);
        desView = (MonitorTextView)findViewById(R.id.des);
        nickView = (MonitorTextView)findViewById(R.id.nick_name);
        lineView = (ImageView)findViewById(R.id.line);
    }

    /**
     * A hidden relative row is collapsed and nothing else is updated.
     */
    public void setInfo(IMContactItem temp){
        if(temp != null){
            if(!temp.visible && temp.relative){
                contentView.setVisibility(GONE);
                return;
            }
            contentView.setVisibility(VISIBLE);
            // Three icon states: selected and enabled, selected with enable false, and unselected;
            // enable has no effect on unselected rows.
            if(temp.selected){
                if (temp.enable) {
                    selectView.setImageResource(R.drawable.ic_im_contact_selected);
                }else {
                    selectView.setImageResource(R.drawable.ic_im_contact_selected_disable);
                }
            }else {
                selectView.setImageResource(R.drawable.ic_im_contact_unselected);
            }
            if(!TextUtils.isEmpty(temp.nickname)){
                nickView.setBTTextSmall(temp.nickname);
            }else{
                nickView.setText("");
            }
            if(!TextUtils.isEmpty(temp.description)){
                desView.setBTTextSmall(temp.description);
            }else{
                desView.setText("");
            }
            // Uses its own indent dimension, contact_line_padding_select, rather than the plain
            // row's.
            if(temp.last){
                lineView.setPadding(0, 0, 0, 0);
            }else{
                lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.contact_line_padding_select), 0, 0, 0);
            }

            // Only the display size is set; isAvatar and isSquare keep whatever the item already
            // holds.
            if (temp.avatarItem != null) {
                temp.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                temp.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }

    public void setThumb(Bitmap thumb) {
        if (avatarView == null)
            return;

        if (thumb == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(thumb);
        }
    }

    /**
     * An empty query leaves the plain texts from setInfo in place.
     */
    public void setContactSearchTv(String searchStr, IMContactItem imContactItem){
        if(imContactItem == null){
            return;
        }
        if(TextUtils.isEmpty(searchStr))
            return;
        IMUtils.setIMSearchTv(nickView, desView, searchStr, imContactItem.nickname, imContactItem.description, imContactItem.canAdd);
    }

    /**
     * Placeholder and error both pass a null bitmap, so setThumb shows ic_relative_default_f.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int placeholderId) {
        loadResult(null, placeholderId);
    }

    @Override
    public void loadError(Drawable drawable, int errorResId) {
        loadResult(null, errorResId);
    }

    @Override
    public void loadResult(Bitmap resource, int loadedFrom) {
        setThumb(resource);
    }
}
