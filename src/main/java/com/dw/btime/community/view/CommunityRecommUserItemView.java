/*
 * Renders one recommended user as a cell with a nickname, a subtitle taken from the level name or
 * the baby's age, a selection marker and an avatar. The child views are looked up in
 * onFinishInflate, so the layout must be inflated before any setter runs. setInfo fills the text
 * and the marker from a CommunityUserItem and resets the avatar to the default drawable. setThumb
 * later replaces that drawable with a circle-cropped bitmap.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

public class CommunityRecommUserItemView extends LinearLayout {
    private ImageView avatarView;
    private ImageView selectedFlagView;
    private MonitorTextView nicknameView;
    private MonitorTextView expertiseView;

    public CommunityRecommUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (ImageView) findViewById(R.id.avatar);
        selectedFlagView = (ImageView) findViewById(R.id.selected_flag);
        nicknameView = (MonitorTextView) findViewById(R.id.nickname);
        expertiseView = (MonitorTextView) findViewById(R.id.expertise);
    }

    public void setInfo(CommunityUserItem data) {
        if (data != null) {
            // Placeholder resource text, shown twice in a row when the user has no display name.
            String eHellip = getResources().getString(R.string.str_space_help);
            if (!TextUtils.isEmpty(data.displayName)) {
                nicknameView.setBTTextSmall(data.displayName.trim());
            } else {
                nicknameView.setText(eHellip + eHellip);
            }
            if (!TextUtils.isEmpty(data.levelName)) {
                expertiseView.setText(data.levelName);
            } else {
                String ages = Utils.getBabyAge(getContext(), data.babyBirth, data.babyType);
                if (!TextUtils.isEmpty(ages)) {
                    expertiseView.setText(ages);
                } else {
                    expertiseView.setText("");
                }
            }
            if (data.avatarItem != null) {
                // Only the display-size hint is written to the avatar item here; the picture
                // itself arrives through setThumb, so the default drawable shows until then.
                data.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                data.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
            }
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);

            if (data.isSelected) {
                selectedFlagView.setVisibility(VISIBLE);
            } else {
                selectedFlagView.setVisibility(View.INVISIBLE);
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        // A null bitmap and an exception while cropping both fall back to the same default avatar.
        if (bitmap == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            try {
                Bitmap avatar = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);

                avatarView.setImageBitmap(avatar);
            } catch (Exception e) {
                e.printStackTrace();
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    }

}
