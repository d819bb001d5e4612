/*
 * Shows one contact or room row and receives the avatar bitmap as an image-loading target. setInfo
 * copies the item's texts into the row, sets the divider padding and stamps the avatar FileItem
 * with square-avatar flags and the head size. It also records whether the row is a room or
 * customer service. The loader's placeholder, error and result callbacks all end in setThumb,
 * which uses those flags to pick the picture, so setInfo must run for the current item before its
 * image arrives.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.im.IMUtils;
import com.dw.btime.view.MonitorTextView;

public class IMContactItemView extends LinearLayout implements ITarget<Bitmap> {

    private ImageView avatarView;
    private MonitorTextView nickView;
    private MonitorTextView desView;
    private ImageView lineView;
    private View contentView;
    /**
     * Set by setInfo; when no bitmap is available, it chooses the gray fill over the person
     * placeholder.
     */
    private boolean isRoom;
    /**
     * When true, setThumb always shows the service icon, whatever bitmap was loaded.
     */
    private boolean isService = false;

    public IMContactItemView(Context context) {
        super(context);
    }

    public IMContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only here, so the row is meant to be inflated from its layout before
        // setInfo is called.
        avatarView = (ImageView)findViewById(R.id.avatar);
        desView = (MonitorTextView)findViewById(R.id.des);
        nickView = (MonitorTextView)findViewById(R.id.nick_name);
        lineView = (ImageView)findViewById(R.id.line);
        contentView = findViewById(R.id.content);
    }

    /**
     * isRoom is reset because setInfo(IMRoomItem) may have set it earlier on this same view.
     */
    public void setInfo(IMContactItem temp) {
        if (temp != null) {
            isRoom = false;
            isService = temp.isService;
            // A hidden relative row collapses its content and returns before any text or avatar
            // field is touched.
            if(!temp.visible && temp.relative) {
                contentView.setVisibility(GONE);
                return;
            }
            contentView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(temp.nickname)) {
                nickView.setBTTextSmall(temp.nickname);
            } else {
                nickView.setText("");
            }
            if (!TextUtils.isEmpty(temp.description)) {
                desView.setBTTextSmall(temp.description);
            } else {
                desView.setText("");
            }
            // The last row of a group draws its divider at full width; other rows indent it by
            // contact_line_padding.
            if (temp.last) {
                lineView.setPadding(0, 0, 0, 0);
            } else {
                lineView.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.contact_line_padding), 0, 0, 0);
            }
            // Writes the head size and square flag onto the item's own FileItem, so the item
            // itself is changed, not a copy.
            if(temp.avatarItem != null) {
                temp.avatarItem.isAvatar = true;
                temp.avatarItem.isSquare = true;
                temp.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                temp.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }

    /**
     * An empty query changes nothing and leaves the plain texts from setInfo; otherwise
     * IMUtils.setIMSearchTv rewrites name and description for the query.
     */
    public void setContactSearchTv(String searchStr, IMContactItem imContactItem){
        if(nickView == null || imContactItem == null){
            return;
        }
        if(TextUtils.isEmpty(searchStr))
            return;
        IMUtils.setIMSearchTv(nickView, desView, searchStr, imContactItem.nickname, imContactItem.description, imContactItem.canAdd);
    }

    public void setRoomSearchTv(String searchStr, IMRoomItem mRoomItem){
        if(nickView == null){
            return;
        }
        if(TextUtils.isEmpty(searchStr))
            return;
        // Rooms have no description line in search results, so null is passed for both the view
        // and the text.
        IMUtils.setIMSearchTv(nickView, null, searchStr, mRoomItem.name, null, mRoomItem.canAdd);
    }

    /**
     * Same layout as the contact form, but a room row is never hidden and never counts as customer
     * service.
     */
    public void setInfo(IMRoomItem temp) {
        if (temp != null) {
            isRoom = true;
            isService = false;
            contentView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(temp.name)) {
                nickView.setBTTextSmall(temp.name);
            } else {
                nickView.setText("");
            }
            if (!TextUtils.isEmpty(temp.description)) {
                desView.setBTTextSmall(temp.description);
            } else {
                desView.setText("");
            }
            if (temp.last) {
                lineView.setPadding(0, 0, 0, 0);
            } else {
                lineView.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.contact_line_padding), 0, 0, 0);
            }
            if(temp.avatarItem != null) {
                temp.avatarItem.isAvatar = true;
                temp.avatarItem.isSquare = true;
                temp.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                temp.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }
    }

    /**
     * The supplied drawable is dropped; placeholder and error both reach setThumb with a null
     * bitmap, so the row's own defaults appear.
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

    /**
     * Example: a room with no bitmap gets a flat 0xffeeeeee fill, a person with none gets
     * ic_relative_default_f, and a service row gets its icon in either case.
     */
    public void setThumb(Bitmap thumb) {
        if (avatarView == null)
            return;
        if(isService)
            avatarView.setImageResource(R.drawable.ic_im_avatar_service);
        else if (thumb == null) {
            if (isRoom) {
                ColorDrawable icon = new ColorDrawable((int) 0xffeeeeee);
                avatarView.setImageDrawable(icon);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageBitmap(thumb);
        }
    }
}
