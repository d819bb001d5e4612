/*
 * Extends TextView with setBT methods that pass text or hint through SmileyParser.addSmileySpans,
 * with false and a smiley width, and then set the result. The named sizes map to dimensions: the
 * plain ones to community_smile_reply_width_nomal, Small to community_smile_reply_width and
 * Smaller to community_smile_msg_width.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;

/**
 * Only the setBT methods add smiley spans; setText called directly skips the parser.
 */
public class MonitorTextView extends TextView {
    public MonitorTextView(Context context) {
        super(context);
    }

    public MonitorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorTextView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }

    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    /**
     * Takes the smiley width from the caller instead of a dimension resource; the other methods
     * pass pixel sizes from getDimensionPixelSize.
     */
    public void setBTText(CharSequence text, int smileyWidth) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        smileyWidth));
    }

    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    /**
     * Hints are processed the same way, and with the same sizes, as the matching text methods.
     */
    public void setBTHint(CharSequence hint) {
        setHint(SmileyParser.getInstance().
                addSmileySpans(getContext(), hint, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    public void setBTHintSmall(CharSequence hint) {
        setHint(SmileyParser.getInstance().
                addSmileySpans(getContext(), hint, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    public void setBTHintSmaller(CharSequence hint) {
        setHint(SmileyParser.getInstance().
                addSmileySpans(getContext(), hint, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }
}
