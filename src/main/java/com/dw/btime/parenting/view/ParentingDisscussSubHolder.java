/*
 * Recycler holder for one discussion row. The constructor looks up the avatar mask and text views
 * once, and updateHolder writes the given text into the text view.
 */
package com.dw.btime.parenting.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingDisscussSubHolder extends BaseRecyclerHolder {
    private ImageView avatarMask;
    private TextView sayingTv;

    public ParentingDisscussSubHolder(View itemView) {
        super(itemView);
        avatarMask = (ImageView) itemView.findViewById(R.id.avatar_mask);
        sayingTv = (TextView) itemView.findViewById(R.id.saying_tv);
    }

    public void updateHolder(String saying) {
        sayingTv.setText(saying);
    }

}
