/*
 * Binds a BabyDynamicRelativeItem to a row layout; setInfo copies the owner and baby ids into
 * fields that the avatar click listener, set once in onFinishInflate, reads at click time, so each
 * click reports the item last bound.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

/**
 * Row view for a relative bound to the baby: avatar, "title bind text" and the time.
 */
public class BabyDynamicRelativeItemView extends DynamicListBaseItemView {
    public BabyDynamicRelativeItemView(Context context) {
        super(context);
    }

    public BabyDynamicRelativeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivLine = (ImageView) findViewById(R.id.div);
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);

        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, mBid);
                }
            }
        });
    }

    public void setInfo(BabyDynamicRelativeItem info) {
        if (info == null) {
            // A null item leaves the row and the ids from the previous bind in place.
            return;
        }
        mDivLine.setVisibility(info.needTop ? View.VISIBLE : View.GONE);
        mOwnerId = info.ownId;
        mBid = info.bid;
        // Joins ownerName and title with one space only when both are present: X and Y give "X Y",
        // a missing one gives just the other, both missing give an empty title.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.ownerName)) {
            sb.append(info.ownerName);
        }
        if (!TextUtils.isEmpty(info.title)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(info.title);
        }
        mTitleTv.setBTText(sb.toString());
        CharSequence dynamicDes = Common.getDynamicTimeSpan(getContext(), info.createtime);
        // The relative time span from createtime is wrapped by a format string resource before
        // display.
        mTimeTv.setText(getContext().getString(R.string.str_add_relationship_visit_time, dynamicDes));
        mTimeTv.setVisibility(View.VISIBLE);
    }
}
