/*
 * Displays one answer row: the author's avatar and name, the answer text, and a like count with a
 * liked icon. Tapping the like area toggles the liked state and the count locally when the network
 * is available, then always forwards the click to the listener set from outside. Taps on the
 * avatar, the name or the text go to a single answer-click listener. The zanNum field holds the
 * count shown, so local toggles can step it up or down from its current value.
 */
package com.dw.btime.goodidea.hot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class IdeaAnswerView extends RelativeLayout {

    private ImageView avatarView;
    private MonitorTextView userNameView;
    private CheckedTextView zanNumView;
    private MonitorTextView contentView;
    private ImageView zanIconView;
    private View.OnClickListener zanClickListener;
    private View.OnClickListener answerClickListener;
    /**
     * The like count shown, already clamped to zero or more by setZanNum; local toggles step from
     * this value.
     */
    private int zanNum;
    private LinearLayout zanLayout;

    public IdeaAnswerView(Context context) {
        this(context, null);
    }

    public IdeaAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdeaAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view itself; any child that is missing is guarded
        // against below.
        LayoutInflater.from(context).inflate(R.layout.goodidea_answer_item, this, true);
        setBackgroundColor(Color.parseColor("#fafafa"));
        int padding = ScreenUtils.dp2px(context, 14.5f);
        int padding2 = ScreenUtils.dp2px(context, 15);
        setPadding(padding, padding2, padding, padding2);
        avatarView = (ImageView) findViewById(R.id.img_good_idea_answer_user_avatar);
        userNameView = (MonitorTextView) findViewById(R.id.tv_good_idea_answer_user_name);
        zanNumView = (CheckedTextView) findViewById(R.id.tv_good_idea_answer_zan_num);
        contentView = (MonitorTextView) findViewById(R.id.tv_good_idea_answer_content);
        zanIconView = (ImageView) findViewById(R.id.img_good_idea_answer_is_zan);
        zanLayout = (LinearLayout) findViewById(R.id.ll_zan);
        if (zanLayout != null) {
            // The handler is wrapped by BTViewUtils.createInternalClickListener, which is given
            // 500 as its second argument.
            zanLayout.setOnClickListener(BTViewUtils.createInternalClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        // The checked state of the count view holds the current liked state; liked
                        // with 5 likes becomes not liked with 4, and not liked with 0 becomes
                        // liked with 1.
                        boolean checked = zanNumView.isChecked();
                        setZaned(!checked);
                        if (checked) {
                            setZanNum(--zanNum);
                        } else {
                            setZanNum(++zanNum);
                        }

                    }
                    // The outside listener is called even when the network check fails and nothing
                    // was toggled locally.
                    if (zanClickListener != null) {
                        zanClickListener.onClick(v);
                    }
                }
            }, 500));
        }

        // One listener is shared by the avatar, the name and the content, so all three report the
        // same answer click.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerClickListener.onClick(v);
            }
        };
        if (avatarView != null) {
            avatarView.setOnClickListener(clickListener);
        }
        if (userNameView != null) {
            userNameView.setOnClickListener(clickListener);
        }
        if (contentView != null) {
            contentView.setOnClickListener(clickListener);
        }
    }

    /**
     * Sets both the icon and the checked state of the count view, and the like click reads that
     * checked state.
     */
    public void setZaned(boolean zaned) {
        if (zanIconView != null) {
            if (zaned) {
                zanIconView.setImageResource(R.drawable.ic_idea_answer_praise_yes);
            } else {
                zanIconView.setImageResource(R.drawable.ic_idea_answer_praise_no);
            }
        }
        if (zanNumView != null) {
            zanNumView.setChecked(zaned);
        }
    }

    public void setUserName(String userName) {
        if (userNameView != null) {
            if (TextUtils.isEmpty(userName)) {
                userNameView.setBTText("");
            } else {
                userNameView.setBTText(userName);
            }
        }
    }

    /**
     * Negative values become 0 and hide the count; 1 to 999 show the number; 1000 or more show a
     * fixed string resource instead of the number.
     */
    public void setZanNum(int num) {
        if (num < 0) {
            num = 0;
        }
        zanNum = num;
        if (zanNumView != null) {
            if (num > 0) {
                if (num >= 1000) {
                    zanNumView.setText(R.string.nine_hundred_ninety_nine_plus);
                } else {
                    zanNumView.setText(String.valueOf(num));
                }
                BTViewUtils.setViewVisible(zanNumView);
            } else {
                zanNumView.setText("");
                BTViewUtils.setViewGone(zanNumView);
            }

        }
    }

    public void setContent(String content) {
        if (contentView != null) {
            if (TextUtils.isEmpty(content)) {
                contentView.setBTText("");
            } else {
                contentView.setBTText(content);
            }
        }
    }

    /**
     * A null bitmap shows the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    public void setOnZanClickListener(View.OnClickListener zanClickListener) {
        this.zanClickListener = zanClickListener;
    }

    public void setOnAnswerClickListener(View.OnClickListener answerClickListener) {
        this.answerClickListener = answerClickListener;
    }

}
