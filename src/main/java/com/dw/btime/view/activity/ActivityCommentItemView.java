/*
 * Text views that render one comment in an activity feed as a colored "owner: text" or "owner
 * reply target: text" line. Taps and long presses report the stored activity and comment ids to
 * the shared OnCommentClickListener. The static getCommentText builds the colored text and can
 * also be used without a view. Its color spans are created lazily and kept in static arrays shared
 * by every call.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.TextViewEx;

public class ActivityCommentItemView extends TextViewEx {

    /**
     * Set by setInfo(); until then both ids are 0, and clicks report those zeros.
     */
    private long actId;
    private long commentId;
    private ActiListItemView.OnCommentClickListener commentClickListener;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        commentClickListener = listener;
    }

    public ActivityCommentItemView(Context context) {
        super(context);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commentClickListener != null) {
                    commentClickListener.onCommentClick(actId, commentId, false);
                }
            }
        });
        // A long press is consumed only when a listener is set; otherwise returning false lets the
        // default long-press handling run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(commentClickListener != null) {
                    commentClickListener.onLongCommentClick(actId, commentId);
                    return true;
                }
                return false;
            }
        });
        // A fixed 14 sp base size; changeLargeTextSize() can adjust it afterwards when the
        // large-font setting is on.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void changeLargeTextSize() {
        if (BTEngine.singleton().getConfig().isLargeFont()) {
            BTViewUtils.updateTextSizeAfterFontChange(this);
        }
    }


    public void setInfo(ActiListItem.ActCommentItem item) {
        if (item == null)
            return;
        commentId = item.cid;
        actId = item.actid;
        // Only type 0 is rendered as text; every other type shows a fixed placeholder. Any failure
        // while building leaves the view empty, for example a null ownerName making
        // SpannableStringBuilder throw.
        if (item.commentType == 0) {
            setText("");
            try {
                setText(getCommentText(getContext(), item.ownerName, item.replytoName, item.text));
            }catch (StringIndexOutOfBoundsException ex){
                ex.printStackTrace();
            }catch (Exception ex1){
                ex1.printStackTrace();
            }catch (StackOverflowError e){
                e.printStackTrace();
            }
        } else {
            setText(R.string.unsupport_comment);
        }

    }

    /**
     * Same handling as the other overload, for the class-feed comment model.
     */
    public void setInfo(CommentItem item) {
        if (item == null)
            return;
        commentId = item.cid;
        actId = item.actid;
        if (item.commentType == 0) {
            setText("");
            try {
                setText(getCommentText(getContext(), item.ownerName, item.replytoName, item.text));

            }catch (StringIndexOutOfBoundsException ex){
                ex.printStackTrace();
            }catch (Exception ex1){
                ex1.printStackTrace();
            }catch (StackOverflowError e){
                e.printStackTrace();
            }
        } else {
            setText(R.string.unsupport_comment);
        }

    }
    public long getCid() {
        return commentId;
    }
    private static ForegroundColorSpan[] singleSpans;
    private static ForegroundColorSpan[] replySpans;

    /**
     * Without a reply target, the owner name gets the dark color and the colon plus the body get
     * the grey one. For example, owner "ab" and text "hi" give spans [0,2) and [2,5) over "ab：hi".
     */
    public static CharSequence getCommentText(Context context, String ownerName,
                                               String replyToName, CharSequence text) {

        if (TextUtils.isEmpty(replyToName)) {
            int[] start = new int[2];
            int[] end = new int[2];

            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            start[0] = 0;
            end[0] = ssb.length();
            start[1] = ssb.length();

            // The string appended after the owner is a full-width colon; the reply form below uses
            // ": " instead.
            String color = "\uff1a";
            ssb.append(color).append(text);
            end[1] = ssb.length();

            initSpans();
            for (int i = 0; i < 2; i++) {
                // INCLUSIVE_INCLUSIVE spans grow to cover text inserted at their edges, so later
                // edits at a boundary take on the neighboring color.
                ssb.setSpan(singleSpans[i], start[i], end[i],
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ssb;
        } else {
            // The reply form uses four spans with alternating colors: owner dark, reply word grey,
            // target dark, and colon plus body grey.
            int[] start = new int[4];
            int[] end = new int[4];

            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            start[0] = 0;
            end[0] = ssb.length();
            start[1] = ssb.length();
            ssb.append(context.getResources().getString(R.string.str_act_comment_reply));
            end[1] = ssb.length();
            start[2] = ssb.length();
            ssb.append(replyToName);
            end[2] = ssb.length();
            start[3] = ssb.length();
            ssb.append(": ").append(text);
            end[3] = ssb.length();

            initSpans();
            for (int i = 0; i < 4; i++) {
                ssb.setSpan(replySpans[i], start[i], end[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ssb;
        }
    }

    /**
     * Creates each span array only once; afterwards every built text reuses the same span objects.
     */
    private static void initSpans() {
        if (singleSpans == null) {
            singleSpans = new ForegroundColorSpan[2];
            singleSpans[0] = new ForegroundColorSpan(0xFF323232);
            singleSpans[1] = new ForegroundColorSpan(0xFF777777);
        }
        if (replySpans == null) {
            replySpans = new ForegroundColorSpan[4];
            replySpans[0] = new ForegroundColorSpan(0xFF323232);
            replySpans[1] = new ForegroundColorSpan(0xFF777777);
            replySpans[2] = new ForegroundColorSpan(0xFF323232);
            replySpans[3] = new ForegroundColorSpan(0xFF777777);
        }
    }
}
