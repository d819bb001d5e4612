/*
 * Binds the profile header of the "more" list: the nickname, a sign line, the avatar with a
 * default-avatar tag, a membership icon, a festival decoration and a setting tip. The adapter
 * calls loadData, setSettingTip and setLargeFont on each bind and sets itself as the
 * OnBTMoreUserInfoClickListener. onClick forwards clicks on five views to that listener by view
 * id. Avatar and membership images load asynchronously through the two ITarget fields, which write
 * into the views when the loader delivers a bitmap.
 */
package com.dw.btime.fragment.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.user.api.UserData;
import com.bravero.webser.user.api.membership.dto.UserMembershipInfoDTO;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class BTMoreUserInfoViewHolder extends BaseRecyclerHolder implements View.OnClickListener{
    private Context context;
    private ImageView settingTipView;
    private ImageView avatarView;
    private MonitorTextView nickView;
    private TextView signView;
    private ImageView memberView;
    private View avatarTagView;
    private View festivalView;

    public BTMoreUserInfoViewHolder(View view) {
        super(view);
        context=view.getContext();
        // The profile block is not kept in a field because only its click listener is needed.
        View persionInfoView = view.findViewById(R.id.rl_persion_info);
        avatarView = (ImageView) view.findViewById(R.id.iv_head_avatar);
        settingTipView=(ImageView)view.findViewById(R.id.iv_setting_tip);
        nickView = (MonitorTextView) view.findViewById(R.id.tv_nick);
        signView = (TextView) view.findViewById(R.id.tv_sign);
        memberView = (ImageView) view.findViewById(R.id.iv_member);
        avatarTagView = view.findViewById(R.id.iv_head_avatar_tag);
        festivalView = view.findViewById(R.id.iv_festival_decoration);
        persionInfoView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        settingView = (TextView) view.findViewById(R.id.tv_more_setting);
        settingView.setOnClickListener(this);
        feedbackView= (TextView) view.findViewById(R.id.tv_more_feedback);
        feedbackView.setOnClickListener(this);
        addBabyView= (TextView) view.findViewById(R.id.tv_more_addbaby);
        addBabyView.setOnClickListener(this);
    }

    private TextView settingView;
    private TextView feedbackView;
    private TextView addBabyView;

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if(clickListener==null)
            return;
        switch (v.getId()){
            case R.id.rl_persion_info:
                clickListener.onUserInfoClick();
                break;
            case R.id.iv_member:
                clickListener.onMemberTagClick();
                break;
            case R.id.tv_more_setting:
                clickListener.onSettingClick();
                break;
            case R.id.tv_more_feedback:
                clickListener.onFeedBackClick();
                break;
            case R.id.tv_more_addbaby:
                clickListener.onAddBabyClick();
                break;
        }
    }
    public interface OnBTMoreUserInfoClickListener{
        void onUserInfoClick();
        void onMemberTagClick();
        void onSettingClick();
        void onFeedBackClick();
        void onAddBabyClick();
    }
    private OnBTMoreUserInfoClickListener clickListener;

    public void setOnBTMoreUserInfoClickListener(OnBTMoreUserInfoClickListener listener){
        clickListener=listener;
    }

    /**
     * A null user leaves every view as the previous bind set it.
     */
    public void loadData(UserData userData){
        if(userData==null){
            return;
        }
        // uid stays 0 when the record has none. In operator mode it is appended to the nick, so a
        // nick "abc" with uid 42 shows "abc(42)".
        long uid=0;
        if(userData.getUID()!=null){
            uid=userData.getUID();
        }
        String nick = userData.getScreenName();

        if(nickView != null){
            if(Utils.isOperator()){
                nickView.setBTTextSmall(nick+"("+uid+")");
            }else {
                if (!TextUtils.isEmpty(nick)) {
                    nickView.setBTTextSmall(nick);
                } else {
                    nickView.setText("");
                }
            }
        }

        // When the avatar string's defAvatar value is "1", the tag is shown and the sign line gets
        // the upload-avatar tip, which the fallback below keeps.
        String suggest = Utils.getValueByName(userData.getAvatar(), "defAvatar");
        if(!TextUtils.isEmpty(suggest)&&suggest.equals("1")){
            BTViewUtils.setViewVisible(avatarTagView);
            if(signView != null) {
                signView.setText(R.string.str_upload_avatar_tips);
            }
        } else {
            BTViewUtils.setViewGone(avatarTagView);
        }

        String des = userData.getDes();
        String location = userData.getLocation();
        if(signView != null) {
            // Clears compound drawables left from an earlier bind. Unless the upload-avatar tip
            // is shown, text falls back from description to location to the default sign.
            signView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if ("1".equals(suggest)) {
                // The upload-avatar tip set above stays.
            } else if (!TextUtils.isEmpty(des)) {
                signView.setText(des);
            } else if (!TextUtils.isEmpty(location)) {
                signView.setText(BTLocationUtils.transLocation(location, context));
            } else {
                signView.setText(R.string.default_sign);
            }
            // Long sign text is cut with an ellipsis at the end.
            signView.setEllipsize(TextUtils.TruncateAt.END);
        }

        String gender=userData.getGender();
        loadAvatar(userData.getAvatar(),gender);

        // The member icon is visible only while the membership switch is on. It is reloaded only
        // when the membership DTO has an icon URL; otherwise the view keeps its current image.
        if(BtimeSwitcher.isUserMemberShip()){
            if(memberView!=null) {
                memberView.setVisibility(View.VISIBLE);
                UserMembershipInfoDTO dto = BTEngine.singleton().getUserMgr().getUserMemberShipInfoDTo();
                if(dto != null && !TextUtils.isEmpty(dto.getQbIconURL())) {
                    loadMemberIcon(dto.getQbIconURL());
                }
            }
        } else {
            if(memberView != null) {
                memberView.setVisibility(View.GONE);
            }
        }

        // The festival decoration follows the switch on every bind, so turning the switch off
        // hides it on the next bind.
        setFestivalVisible(BtimeSwitcher.isFestivalDecorationOn());

    }

    private void setFestivalVisible(boolean festivalOn) {
        if (festivalOn) {
            BTViewUtils.setViewVisible(festivalView);
        } else {
            BTViewUtils.setViewGone(festivalView);
        }
    }

    /**
     * A gender drawable is set first and stays until the async load delivers; it also remains
     * after a failed load because avatarTarget ignores errors. Only a gender for which Utils.isMan
     * returns true gets the male drawable; every other or empty gender gets the female one.
     */
    private void loadAvatar(String avatorUrl,String gender){
        if(!TextUtils.isEmpty(gender)){
            if(Utils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            }else if("f".equals(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }

        if(!TextUtils.isEmpty(avatorUrl)){
            // Each call builds a new FileItem keyed by the current time. A value containing "http"
            // is stored as url, and anything else is stored as gsonData; the display size comes
            // from the head dimens.
            final FileItem fi = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            if(avatorUrl.contains("http")) {
                fi.url = avatorUrl;
            }else {
                fi.gsonData = avatorUrl;
            }
            int resolution = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_width);
            int resolutionHeight = context.getResources().getDimensionPixelSize(R.dimen.forum_user_head_height);
            fi.displayWidth = resolution;
            fi.displayHeight = resolutionHeight;
            fi.fitType = 2;
            fi.isAvatar=true;
            fi.isSquare=true;
            BTImageLoader.loadImage(context, fi, avatarTarget);
        }
    }
    /**
     * Sets a solid color placeholder first, then reuses one lazily created FileItem for every icon
     * load, updating its size and source each time. An empty URL shows only the placeholder.
     */
    private void loadMemberIcon(String iconUrl){
        if(!TextUtils.isEmpty(iconUrl)) {
            memberView.setImageDrawable(new ColorDrawable(0xffffffff));
            if(memberItem == null) {
                memberItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            }
            int w = context.getResources().getDimensionPixelSize(R.dimen.user_member_width);
            int h = context.getResources().getDimensionPixelSize(R.dimen.user_member_height);
            memberItem.displayWidth = w;
            memberItem.displayHeight = h;
            memberItem.fitType = 1;
            if(iconUrl.contains("http")) {
                memberItem.url = iconUrl;
            }else {
                memberItem.gsonData = iconUrl;
            }
            BTImageLoader.loadImage(context, memberItem, memberTarget);
        } else {
            setMemberBitmap(null);
        }
    }

    private void setMemberBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            if(memberView != null) {
                memberView.setImageBitmap(bitmap);
            }
        } else {
            if(memberView != null) {
                memberView.setImageDrawable(new ColorDrawable(0xffffffff));
            }
        }
    }

    /**
     * Receives avatar bitmaps. Its placeholder and error callbacks do nothing, so the gender
     * default stays when a load fails.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestHash) {

        }

        @Override
        public void loadResult(Bitmap bitmap, int requestHash) {
            setAvatarBitmap(bitmap, requestHash);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestHash) {

        }

        private void setAvatarBitmap(Bitmap bitmap, int requestHash) {
            if (avatarView != null) {
                avatarView.setImageBitmap(bitmap);
            }
        }
    };
    /**
     * Receives membership icons. On error it resets memberView to the solid color drawable through
     * the outer setMemberBitmap.
     */
    private ITarget<Bitmap> memberTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestHash) {

        }

        @Override
        public void loadResult(Bitmap bitmap, int requestHash) {
            setMemberBitmap(bitmap, requestHash);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestHash) {
            setMemberBitmap(null, 0);
        }

        private void setMemberBitmap(Bitmap bitmap, int requestHash) {
            BTMoreUserInfoViewHolder.this.setMemberBitmap(bitmap);
        }
    };
    /**
     * Created on the first icon load and reused by later loads.
     */
    private FileItem memberItem;

    /**
     * true shows the tip; false removes it from the layout with GONE.
     */
    public void setSettingTip(boolean visible){
        if(visible){
            BTViewUtils.setViewVisible(settingTipView);
        }else{
            BTViewUtils.setViewGone(settingTipView);
        }
    }

    /**
     * The text sizes of the five text views are recomputed only when the flag changes.
     */
    public void setLargeFont(boolean isLargeFont){
        if(largeFont!=isLargeFont){
            largeFont=isLargeFont;
            BTViewUtils.updateTextSizeAfterFontChange(nickView);
            BTViewUtils.updateTextSizeAfterFontChange(signView);
            BTViewUtils.updateTextSizeAfterFontChange(settingView);
            BTViewUtils.updateTextSizeAfterFontChange(addBabyView);
            BTViewUtils.updateTextSizeAfterFontChange(feedbackView);
        }
    }
}
