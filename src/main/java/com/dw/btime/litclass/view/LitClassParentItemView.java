/*
 * Displays one parent or guardian in a class member list: an avatar, a name, a nickname, an
 * own-account flag and a visit summary line. Child views are looked up in onFinishInflate, so the
 * view must be inflated from XML before setInfo or setAvatar does anything useful. setInfo fills
 * in the avatar's display size and the texts, and the image loader then calls the ITarget
 * callbacks, which all end in setAvatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

public class LitClassParentItemView extends RelativeLayout implements ITarget<Bitmap> {

    public LitClassParentItemView(Context context) {
        super(context);
    }

    public LitClassParentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LitClassParentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These child references stay null until onFinishInflate runs; setAvatar and setDefAvatar
     * check for this, but setInfo does not.
     */
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView nickView;
    private MonitorTextView ownFlagView;
    private MonitorTextView infoView;
    private int avatarWidth;
    private int avatarHeight;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The avatar size is cached for setAvatarWH, which only fills in sizes that are unset.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        nickView = (MonitorTextView) findViewById(R.id.nick_tv);
        ownFlagView = (MonitorTextView) findViewById(R.id.own_flag);
        infoView = (MonitorTextView) findViewById(R.id.info_tv);
    }

    public void setInfo(ParentItem parentItem) {
        if (parentItem != null) {
            setAvatarWH(parentItem.avatarItem);
            // Name fallback order: rsName, then the title derived from relationShip, then an empty
            // string, so a recycled row never keeps an old name.
            if (!TextUtils.isEmpty(parentItem.rsName)) {
                nameView.setBTText(parentItem.rsName);
            } else {
                String rlTitle = Utils.getTitleByRelationship(parentItem.relationShip);
                if (!TextUtils.isEmpty(rlTitle)){
                    nameView.setBTText(rlTitle);
                } else {
                    nameView.setText("");
                }
            }
            if (!TextUtils.isEmpty(parentItem.nickName)) {
                nickView.setBTText(parentItem.nickName);
            } else {
                nickView.setText("");
            }
            // The own flag is shown only when the parent's uid equals the uid of the current user
            // from BTEngine.
            if (BTEngine.singleton().getUserMgr().getUID() == parentItem.uid) {
                ownFlagView.setVisibility(VISIBLE);
            } else {
                ownFlagView.setVisibility(GONE);
            }
            // Builds the info line. For example, visitNum 3 with a visitTime gives the count text,
            // the separator, the come-time label and the date as "MM-dd HH:mm". A visitNum of 0
            // with a visitTime gives only the label and the date, with no separator.
            StringBuilder builder = new StringBuilder();
            if (parentItem.visitNum > 0) {
                String visitNumStr = getResources().getString(R.string.str_lit_class_member_visit_num_format, parentItem.visitNum);
                builder.append(visitNumStr);
            }
            if (parentItem.visitTime != null) {
                if (builder.length() > 0){
                    builder.append(getResources().getString(R.string.str_lit_class_member_visit_space_help));
                }
                builder.append(getResources().getString(R.string.str_lit_class_teacher_come_time));
                builder.append(DateUtils.getDateFormat(parentItem.visitTime.getTime(), "MM-dd HH:mm"));
            }
            // If neither the visit count nor the visit time added text, the not-arrived string is
            // used instead.
            if (!TextUtils.isEmpty(builder)) {
                infoView.setBTText(builder);
            } else {
                builder.append(getResources().getString(R.string.invite_parent_not_arrival));
                infoView.setText(builder);
            }
        }
    }

    private void setAvatarWH(FileItem fileItem) {
        if (fileItem != null) {
            if (fileItem.displayWidth <= 0) {
                fileItem.displayWidth = avatarWidth;
            }
            if (fileItem.displayHeight <= 0) {
                fileItem.displayHeight = avatarHeight;
            }
        }
    }

    /**
     * A null bitmap falls back to the relative default drawable, which is different from the
     * student views' default.
     */
    public void setAvatar(Bitmap bm) {
        if (avatarView == null) return;
        if (bm == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageBitmap(bm);
        }
    }

    /**
     * Lets a caller force a specific drawable resource; it does nothing before inflation.
     */
    public void setDefAvatar(int id) {
        if (avatarView == null) return;
        avatarView.setImageResource(id);
    }

    /**
     * The placeholder and error callbacks both go through loadResult(null) and so show the default
     * avatar.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadResult(Bitmap result, int reqId) {
        setAvatar(result);
    }
}
