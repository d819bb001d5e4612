/*
 * An edit text that shows inserted post tags as coloured text and treats each tag as a unit.
 * addPostTag and appendPostTag insert the text and colour it with a ForegroundColorSpan through
 * setPostTagSpan, which also records the tag text. They then attach a single TextWatcher that
 * turns smiley codes in each changed range into image spans. onSelectionChanged pushes any
 * selection edge inside a tag out to the tag's boundary. onKeyDown makes a delete at a tag's end
 * select the whole tag, so the next delete removes it entirely.
 */
package com.dw.btime.community.posttag;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.view.MonitorEditText;

import java.util.HashSet;

public class TagMonitorEditText extends MonitorEditText {
    /**
     * Text of every tag inserted so far. Entries are never removed here, so the watcher can strip
     * colour from any later text equal to one of them.
     */
    private HashSet<String> postTagTexts;
    /**
     * Created once by installSmileyWatcher, so repeated tag inserts register only one watcher.
     */
    private TextWatcher smileyWatcher;

    public TagMonitorEditText(Context context) {
        super(context);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void appendPostTag(CharSequence text) {
        Editable editable = getEditableText();
        if (editable != null) {
            // The span covers exactly the appended range. Appending 3 characters to a 5-character
            // text colours 5 to 8.
            int start = editable.length();
            editable.append(text);
            setPostTagSpan(start, editable.length());
        }
        installSmileyWatcher();
    }

    public void addPostTag(CharSequence text) {
        Editable editable = getEditableText();
        if (editable != null) {
            try {
                int start = editable.length();
                // With the cursor inside the text the tag is inserted there. A cursor at the end,
                // or none (-1), falls through to appending.
                int si = getSelectionStart();
                int sl = start;
                int end;
                if (si >= 0 && si < sl) {
                    editable.insert(si, text);
                    // end is clamped to the current length, the span covers si to end, and the
                    // cursor moves past the tag. Inserting 4 characters at 2 in a 10-character
                    // text colours 2 to 6 and leaves the cursor at 6.
                    end = Math.min(si + text.length(), this.getEditableText().toString().length());

                    setPostTagSpan(si, end);
                } else {
                    editable.append(text);
                    end = Math.min(editable.length(), this.getEditableText().toString().length());
                    setPostTagSpan(start, end);
                }
                setSelection(end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        installSmileyWatcher();
    }

    private void installSmileyWatcher() {
        if (smileyWatcher == null) {
            smileyWatcher = new TextWatcher() {
                int rangeStart = 0;
                int rangeEnd = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // When the text about to be replaced equals a recorded tag, its colour spans
                    // are removed before the change, so replacing a whole tag leaves plain text.
                    if (postTagTexts != null && !postTagTexts.isEmpty()) {
                        if (s instanceof Editable) {
                            int end = start + count;
                            CharSequence tempS = s.subSequence(start, end);
                            if (postTagTexts.contains(tempS.toString())) {
                                Editable edit = (Editable) s;
                                ForegroundColorSpan[] spans = edit.getSpans(start, start + count, ForegroundColorSpan.class);
                                if (spans != null && spans.length > 0) {
                                    for (ForegroundColorSpan span : spans) {
                                        edit.removeSpan(span);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Records the range of the new text so afterTextChanged parses only that slice
                    // for smileys.
                    rangeStart = start;
                    rangeEnd = start + count;

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher detaches itself while smiley spans are replaced, so edits made
                    // by replaceSmileySpans do not re-enter it, then re-attaches.
                    TagMonitorEditText.this.removeTextChangedListener(smileyWatcher);
                    SmileyParser.getInstance().replaceSmileySpans(getContext(),
                            getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_nomal),
                            s, rangeStart, rangeEnd);
                    TagMonitorEditText.this.addTextChangedListener(smileyWatcher);
                }
            };
            addTextChangedListener(smileyWatcher);
        }
    }

    public void setPostTagSpan(int start, int end) {
        try {
            // Any exception, such as an out-of-range start or end thrown by subSequence, is
            // printed, and no span or tag text is added.
            int tagColor = getContext().getResources().getColor(R.color.community_share_tag);
            Editable editable = getEditableText();
            if (editable != null) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(tagColor);
                CharSequence tagText = editable.subSequence(start, end);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the tag out of
                // the colour.
                editable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (postTagTexts == null) {
                    postTagTexts = new HashSet<>();
                }
                postTagTexts.add(tagText.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable editable = getEditableText();
        if (editable != null) {
            int length = editable.length();
            ForegroundColorSpan[] colorSpans = editable.getSpans(0, length, ForegroundColorSpan.class);
            if (colorSpans != null && colorSpans.length > 0) {
                for (ForegroundColorSpan span : colorSpans) {
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    // Only the first tag containing an edge is handled. A start inside moves to
                    // the tag's start, otherwise an end inside moves to the tag's end.
                    // setSelection re-enters this method for the other edge, so with a tag at 3 to
                    // 8 a cursor at 5 becomes 3 to 5 and then 3 to 8.
                    if ((selStart > start && selStart < end) ||
                            (selEnd > start && selEnd < end)) {
                        if (selStart > start && selStart < end) {
                            setSelection(start, selEnd);
                        } else if (selEnd > start && selEnd < end) {
                            setSelection(selStart, end);
                        }
                        break;
                    }
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a plain cursor is handled here. With a range selected, delete goes to the default
        // handling and removes the range.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selectionStart = getSelectionStart();
            final int selectionEnd = getSelectionEnd();
            if (selectionStart == selectionEnd) {
                final Editable editable = getEditableText();
                if (editable != null) {
                    int length = editable.length();
                    ForegroundColorSpan[] colorSpans = editable.getSpans(0, length, ForegroundColorSpan.class);
                    if (colorSpans != null && colorSpans.length > 0) {
                        for (ForegroundColorSpan span : colorSpans) {
                            final int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);
                            // A cursor exactly at a tag's end selects the whole tag and consumes
                            // the key instead of deleting one character. For example, a cursor at
                            // 8 after a tag at 3 to 8 selects 3 to 8.
                            if (selectionStart == spanEnd) {
                                setSelection(spanStart, selectionEnd);
                                // The same selection is set once more 50 ms later.
                                MyApplication.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setSelection(spanStart, selectionEnd);
                                        } catch (Exception e) {
                                            // selection may be out of range after the text changed
                                        }
                                    }
                                }, 50);
                                return true;
                            }
                        }
                    }
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
