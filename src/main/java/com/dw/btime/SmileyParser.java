package com.dw.btime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley codes ("{name}") in text are shown as their pictures. The expression keyboard pages
 * hold PAGE_SIZE smileys each, followed by one delete cell.
 */
public class SmileyParser {
    public static final int PAGE_SIZE = 31;

    private static final String[] SMILEY_TEXTS = {
            "{ok}", "{cry}", "{love}", "{wink}", "{sad}", "{cool}", "{kiss}", "{hug}"
    };

    public static final int[] DEFAULT_SMILEY_RES_IDS_V2 = {
            R.drawable.smiley_ok, R.drawable.smiley_cry, R.drawable.smiley_love, R.drawable.smiley_wink,
            R.drawable.smiley_sad, R.drawable.smiley_cool, R.drawable.smiley_kiss, R.drawable.smiley_hug
    };

    private static SmileyParser instance;

    /**
     * Matches any smiley code.
     */
    public final Pattern mNewPattern;
    private final Map<String, Integer> smileyToRes = new HashMap<>();

    private SmileyParser() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SMILEY_TEXTS.length; i++) {
            smileyToRes.put(SMILEY_TEXTS[i], DEFAULT_SMILEY_RES_IDS_V2[i]);
            if (i > 0) {
                sb.append('|');
            }
            sb.append(Pattern.quote(SMILEY_TEXTS[i]));
        }
        mNewPattern = Pattern.compile(sb.toString());
    }

    public static synchronized SmileyParser getInstance() {
        if (instance == null) {
            instance = new SmileyParser();
        }
        return instance;
    }

    /**
     * Whether the cell at position of page screen is the delete key, which follows the last
     * smiley of the page.
     */
    public static boolean isDelete(int position, int screen, int pageCount) {
        int count = PAGE_SIZE;
        if (screen >= pageCount - 1) {
            count = DEFAULT_SMILEY_RES_IDS_V2.length - screen * PAGE_SIZE;
        }
        return position == count;
    }

    /**
     * The code of the smiley at index (counted over all pages), or "" when there is none.
     */
    public CharSequence getText(int index) {
        if (index < 0 || index >= SMILEY_TEXTS.length) {
            return "";
        }
        return SMILEY_TEXTS[index];
    }

    public boolean isQbbExp(String content) {
        return content != null && smileyToRes.containsKey(content);
    }

    public CharSequence addSmileySpans(Context context, CharSequence text) {
        return addSmileySpans(context, text, false);
    }

    /**
     * small picks the smaller picture size used in comment rows.
     */
    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small) {
        int size = context.getResources().getDimensionPixelSize(small
                ? R.dimen.community_smile_reply_width : R.dimen.community_smile_reply_width_nomal);
        return addSmileySpans(context, text, small, size);
    }

    /**
     * Returns a copy of text with each smiley code drawn as a picture dstSize pixels wide.
     */
    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small, int dstSize) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        replaceSmileySpans(context, dstSize, builder, 0, builder.length());
        return builder;
    }

    /**
     * Builds the spans for a text drawn at fontSize pixels (smileys as tall as the font).
     */
    public CharSequence buildSmileySpans(Context context, int fontSize, CharSequence text, boolean small) {
        return addSmileySpans(context, text, small, fontSize);
    }

    /**
     * Puts picture spans on the smiley codes of text between start and end, in place.
     */
    public void replaceSmileySpans(Context context, int dstSize, Spannable text, int start, int end) {
        if (text == null) {
            return;
        }
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        if (start >= end) {
            return;
        }
        Matcher matcher = mNewPattern.matcher(text);
        matcher.region(start, end);
        while (matcher.find()) {
            Integer resId = smileyToRes.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, dstSize, dstSize);
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void replaceSmileySpans(Context context, int dstSize, Editable text, int start, int end) {
        replaceSmileySpans(context, dstSize, (Spannable) text, start, end);
    }
}
