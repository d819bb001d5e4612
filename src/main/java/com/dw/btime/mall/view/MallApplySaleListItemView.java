/*
 * Shows one entry of an after-sale application's record list: a description, a formatted time and
 * a user name, plus an avatar. Views are bound once in onFinishInflate, setInfo fills the text,
 * and the image loader delivers the avatar through the ITarget callbacks. Placeholder, error and
 * result callbacks all end in setAvatar, so a missing bitmap shows a default avatar chosen by the
 * signed-in user's gender.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallApplySaleActivity;
import com.dw.btime.util.Utils;

import java.text.SimpleDateFormat;

@SuppressLint({"InflateParams","SimpleDateFormat"})
public class MallApplySaleListItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView avatarView;
    private TextView localTimeView;
    private TextView serverTimeView;
    private TextView meTextView;
    public MallApplySaleListItemView(Context context) {
        super(context);
    }

    public MallApplySaleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run once after inflation, and setInfo and setAvatar depend on the fields
        // they set. setAvatar does nothing while avatarView is still null.
        avatarView = (ImageView) findViewById(R.id.avatar);
        localTimeView = (TextView) findViewById(R.id.local_time);
        serverTimeView = (TextView) findViewById(R.id.server_time);
        meTextView = (TextView) findViewById(R.id.tv_me);
    }

    // Each text view is cleared when its value is missing, so a reused row never keeps text from
    // an earlier entry. A null item returns and leaves the row as it was.
    public void setInfo(MallApplySaleActivity.InfoItem infoItem) {
        if (infoItem == null)
            return;
        if (!TextUtils.isEmpty(infoItem.recordDes)){
            serverTimeView.setText(infoItem.recordDes);
        }else {
            serverTimeView.setText("");
        }
        if (infoItem.recordTime != null) {
            // The date pattern comes from a string resource, and a new formatter is built on each
            // call.
            SimpleDateFormat formattertime = new SimpleDateFormat(
                    getResources().getString(R.string.data_format_3));
            localTimeView.setText(formattertime.format(infoItem.recordTime));
        }else {
            localTimeView.setText("");
        }
        if (!TextUtils.isEmpty(infoItem.userName)){
            meTextView.setText(infoItem.userName);
        }else {
            meTextView.setText("");
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap == null) {
                if (isMaleUser()) {
                    avatarView
                            .setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView
                            .setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

    private boolean isMaleUser() {
        // When no user data is available, the male default avatar is used.
        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
        if (userData == null) {
            return true;
        }
        return Utils.isMan(userData.getGender());
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int loadPlaceholder) {
        // Both placeholder and error ignore the given drawable and show the gender-based default
        // avatar instead.
        loadResult(null, loadPlaceholder);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorId) {
        loadResult(null, errorId);
    }

    @Override
    public void loadResult(Bitmap bitmap, int loadId) {
        setAvatar(bitmap);

    }
}
