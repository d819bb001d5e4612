/*
 * Recycler view holder that shows a question title together with its first answer's author,
 * content and like state. setInfo copies ids and tracking data into fields, and the click
 * listeners registered in the constructor later pass those fields to OnParentingIdeaListener, so
 * clicks report whatever the last bind stored. Avatar bitmaps arrive through avatarTarget, whose
 * callbacks all end in setImg, which shows a default drawable for null. The like area flips the
 * icon locally only when the network is available, then reports to the listener with the like
 * state recorded at bind time.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

public class ParentingIdeaHolder extends BaseRecyclerImgHolder {
    private MonitorTextView titleView;
    private ImageView avatarView;
    private CheckedTextView zanNumView;
    private TextView nameView;
    private MonitorTextView contentView;
    private ImageView bottomLineView;
    private View askView;
    private OnParentingIdeaListener listener;
    private Context context;
    private long qid;
    private long aid;
    private boolean liked;
    private int zanNum;
    private String answerData;
    public String answerLog;
    private ImageView zanIconView;
    private View zanLayout;
    public List<AdTrackApi> trackApiList;

    /**
     * Target handed to the image loader through getIvAvatar. Placeholder and error both fall back
     * to the default avatar, and position is ignored.
     */
    ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int position) {
            applyBitmap(resource, position);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int position) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable error, int position) {
            setAvatar(null);
        }

        public void applyBitmap(Bitmap resource, int position) {
            setAvatar(resource);
        }
    };

    public ParentingIdeaHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        titleView = itemView.findViewById(R.id.title_tv);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        zanNumView = itemView.findViewById(R.id.tv_zan_num);
        nameView = itemView.findViewById(R.id.name_tv);
        contentView = itemView.findViewById(R.id.content_tv);
        bottomLineView = itemView.findViewById(R.id.iv_bottom_line);
        askView = itemView.findViewById(R.id.ask_view);
        zanIconView = itemView.findViewById(R.id.iv_zan);
        zanLayout = itemView.findViewById(R.id.ll_zan);
        // The title click passes logTrackInfo, the inherited field that setInfo fills from the
        // question. The answer click below passes answerLog, which comes from the answer.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onQuestionTitleClick(qid, answerData, logTrackInfo, trackApiList);
                }
            }
        });
        itemView.findViewById(R.id.layout_parent_idea_answer_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAnswerClick(qid, answerData, answerLog, trackApiList);
                }
            }
        });
        // Points the inherited img field at the avatar view.
        img = avatarView;

        // The visual toggle happens only with a network connection, but the listener is called
        // either way. It receives liked as stored by setInfo, not the toggled state, and zanNum is
        // not changed here.
        zanLayout.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    boolean checked = zanNumView.isChecked();
                    setZaned(!checked);
                }
                if (listener != null) {
                    listener.onZanClick(qid, aid, liked, answerLog);
                }
            }
        }));
    }

    public void setOnParentingIdeaListener(OnParentingIdeaListener listener) {
        this.listener = listener;
    }

    /**
     * Negative counts clamp to 0. For example, 42 shows "42", 1500 shows the string resource
     * instead, and 0 empties and hides the count view.
     */
    public void setZanNum(int zanNum) {
        if (zanNum < 0) {
            zanNum = 0;
        }
        this.zanNum = zanNum;
        if (zanNumView != null) {
            if (zanNum > 0) {
                if (zanNum >= 1000) {
                    zanNumView.setText(R.string.nine_hundred_ninety_nine_plus);
                } else {
                    zanNumView.setText(String.valueOf(zanNum));
                }
                BTViewUtils.setViewVisible(zanNumView);
            } else {
                zanNumView.setText("");
                BTViewUtils.setViewGone(zanNumView);
            }
        }
    }

    /**
     * Changes only the icon and the checked state of the count view. The number itself is left to
     * setZanNum.
     */
    public void setZaned(boolean isZaned) {
        if (zanIconView != null) {
            if (isZaned) {
                zanIconView.setImageResource(R.drawable.ic_idea_answer_praise_yes);
            } else {
                zanIconView.setImageResource(R.drawable.ic_idea_answer_praise_no);
            }
        }
        if (zanNumView != null) {
            zanNumView.setChecked(isZaned);
        }
    }

    /**
     * A null item leaves the holder unchanged. aid and liked are overwritten only when an answer
     * exists, so without one they keep the values from the previous bind.
     */
    public void setInfo(ParentingIdeaQuestionItem questionItem) {
        if (questionItem != null) {
            logTrackInfo = questionItem.logTrackInfo;
            qid = questionItem.qid;
            answerData = questionItem.mAnswer;
            if (questionItem.answerItem != null) {
                aid = questionItem.answerItem.aid;
                liked = questionItem.answerItem.isLiked;
            }
            titleView.setBTText(questionItem.title);
            if (questionItem.answerItem != null) {
                ParentingIdeaAnswerItem item = questionItem.answerItem;
                trackApiList = item.adTrackApiList;
                answerLog = item.logTrackInfo;
                zanIconView.setVisibility(View.VISIBLE);
                zanNumView.setChecked(item.isLiked);
                setZaned(item.isLiked);
                setZanNum(item.likeNum);
                contentView.setBTText(item.content);
                nameView.setText(item.screenName);
            } else {
                trackApiList = null;
                answerLog = null;
                zanNumView.setText("");
                zanIconView.setVisibility(View.GONE);
                zanIconView.setImageResource(R.drawable.ic_idea_answer_praise_no);
                contentView.setBTText("");
                nameView.setText("");
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
            // Invisible rather than gone, so the last row keeps the divider's space.
            if (questionItem.isLast) {
                BTViewUtils.setViewInVisible(bottomLineView);
            } else {
                BTViewUtils.setViewVisible(bottomLineView);
            }
            BTViewUtils.setViewGone(askView);
        }
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        setImg(bitmap);
    }

    /**
     * Calls the base implementation first, then shows either the bitmap or the default avatar
     * drawable.
     */
    @Override
    public void setImg(Bitmap b) {
        super.setImg(b);
        if (b == null) {
            avatarView.setImageResource(R.drawable.ic_community_recomm_def);
        } else {
            avatarView.setImageBitmap(b);
        }
    }

    public ITarget<Bitmap> getIvAvatar() {
        return avatarTarget;
    }

    /**
     * Text sizes are updated only when the large-font setting differs from the largeFont value
     * recorded on the previous call. Repeated calls with an unchanged setting do nothing.
     */
    @Override
    public void onFontChanged() {
        boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        if (isLargeFont && !largeFont || !isLargeFont && largeFont) {
            BTViewUtils.updateTextSizeAfterFontChange(titleView);
            BTViewUtils.updateTextSizeAfterFontChange(nameView);
            BTViewUtils.updateTextSizeAfterFontChange(contentView);
        }
        largeFont = isLargeFont;
    }
}
