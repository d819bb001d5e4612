/*
 * Shows a titled five-star rating with a text label and lets the user set the level by dragging a
 * SeekBar. Its children are looked up in onFinishInflate, so it expects to be inflated from XML
 * containing those child ids. updateSeekBar must not run before that, because it touches the stars
 * without null checks. While setEditable(true) is in force, updateLevelFromProgress buckets each
 * progress change into a level from 0 to 5. updateSeekBar then stores that level in radio, fills
 * the label and swaps the star icons; sid is only held for the caller.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.R;

public class EventReportRadioBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private TextView titleView;
    private TextView radioTextView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private SeekBar seekBar;
    private int radio;
    private long sid;

    public EventReportRadioBar(Context context) {
        super(context);
    }

    public EventReportRadioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        radioTextView = (TextView) findViewById(R.id.tv_radio);
        star1 = (ImageView) findViewById(R.id.iv_star1);
        star2 = (ImageView) findViewById(R.id.iv_star2);
        star3 = (ImageView) findViewById(R.id.iv_star3);
        star4 = (ImageView) findViewById(R.id.iv_star4);
        star5 = (ImageView) findViewById(R.id.iv_star5);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
    }

    /**
     * Nothing happens when the title is empty or the views are not yet bound. When screenHeight is
     * 480 or less, the text is cut to its first four characters with no ellipsis, so "ABCDEFG"
     * becomes "ABCD". Otherwise up to six ems are allowed and longer text ends in an ellipsis.
     * Because the cut changes the text itself, getTitle afterwards returns the shortened string.
     */
    public void setTitle(String title, int screenHeight) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            if (screenHeight <= 480) {
                String tpm = title;
                if (title.length() > 4) {
                    tpm = title.substring(0, 4);
                }
                titleView.setMaxEms(4);
                titleView.setEllipsize(null);
                titleView.setText(tpm);
            } else {
                titleView.setMaxEms(6);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setText(title);
            }
        }
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getSid() {
        return sid;
    }

    /**
     * Input is enabled by attaching this view as the listener. Passing false detaches it: dragging
     * still moves the bar, but radio, the label and the stars no longer change.
     */
    public void setEditable(boolean b) {
        if (seekBar != null) {
            if (b) {
                seekBar.setOnSeekBarChangeListener(this);
            } else {
                seekBar.setOnSeekBarChangeListener(null);
            }
        }
    }

    /**
     * Each level covers 20 progress points with an inclusive upper bound: 0 or less is level 0,
     * 1–20 is 1, 21–40 is 2, and so on up to 81–100 as 5. For example, 45 gives level 3. Progress
     * above 100 matches no branch and leaves the current level unchanged.
     */
    private void updateLevelFromProgress(int progress) {
        if (progress <= 0) {
            // level 0
            updateSeekBar(0);
        } else if (progress > 0 && progress <= 20) {
            // level 1
            updateSeekBar(1);
        } else if (progress > 20 && progress <= 40) {
            // level 2
            updateSeekBar(2);
        } else if (progress > 40 && progress <= 60) {
            // level 3
            updateSeekBar(3);
        } else if (progress > 60 && progress <= 80) {
            // level 4
            updateSeekBar(4);
        } else if (progress > 80 && progress <= 100) {
            // level 5
            updateSeekBar(5);
        }
    }

    private void setRadio(int l) {
        if (radioTextView != null) {
            // The level is passed as the format argument of str_event_report_radio.
            radioTextView.setText(getResources().getString(R.string.str_event_report_radio, l));
        }
    }

    public int getRadio() {
        return radio;
    }

    /**
     * Returns the text currently displayed, which may be the truncated form from setTitle, or ""
     * before inflation.
     */
    public String getTitle() {
        if (titleView != null) {
            return titleView.getText().toString();
        }
        return "";
    }

    /**
     * Levels 1 to 5 mark that many stars with the selected icon and the rest with the normal icon;
     * level 0 marks none. The SeekBar's own progress is not changed here.
     */
    public void updateSeekBar(int l) {
        switch (l) {
            case 1:
                radio = 1;
                setRadio(1);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 2:
                radio = 2;
                setRadio(2);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 3:
                radio = 3;
                setRadio(3);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 4:
                radio = 4;
                setRadio(4);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            case 5:
                radio = 5;
                setRadio(5);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_sel);
                break;
            case 0:
                radio = 0;
                setRadio(0);
                star1.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star2.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star3.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star4.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                star5.setImageResource(R.drawable.ic_event_report_create_radio_nor);
                break;
            default:
                // out-of-range level: store and show the value, leave the stars as they are
                radio = l;
                setRadio(l);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and programmatic progress changes alike, since fromUser is not
        // checked.
        updateLevelFromProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
