/*
 * Extends EditText with setBT methods that set text or hint after SmileyParser.addSmileySpans has
 * added smiley spans. Each passes false as the third argument and a smiley width taken from one of
 * three dimensions.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;

/**
 * Only the setBT methods add spans; setText called directly skips the parser.
 */
public class MonitorEditText extends EditText {

    public MonitorEditText(Context context) {
        super(context);
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorEditText(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The normal size uses community_smile_reply_width_nomal, the same dimension setBTHint uses.
     */
    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    /**
     * The Small variants, text and hint alike, use community_smile_reply_width.
     */
    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    /**
     * The Smaller variants use community_smile_msg_width.
     */
    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().
                addSmileySpans(getContext(), text, false,
                        getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }

    /**
     * Hints get the same span processing as text, with the same size for each variant.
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
