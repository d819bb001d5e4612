/*
 * Splits text on LF or CRLF and reads the time tags that sit back to back at the start of each
 * line. It gives one LrcRow per tag, each holding the text after the last tag, then sorts all rows
 * by time.
 */
package com.dw.btime.musicplayer.lrcview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: lines like "[01:02.50]text", several time tags a line allowed; other lines are skipped.
 */
public class LrcBuilder {
    /**
     * Groups: 1 to 3 digits of minutes, 1 or 2 of seconds, and an optional 1 to 3 digit fraction
     * after "." or ":".
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /** The rows sorted by time, or null when the text holds none. */
    public List<LrcRow> getLrcRows(String text) {
        if (text == null) {
            return null;
        }
        List<LrcRow> rows = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            Matcher m = TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Each tag must start where the previous one ended, beginning at column 0. A tag later
            // in the line stops the scan and stays in the content.
            while (m.find() && m.start() == end) {
                long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                if (m.group(3) != null) {
                    String frac = m.group(3);
                    // The fraction is scaled by its digit count: "5", "50" and "500" all give 500
                    // ms, so "[01:02.50]" gives 60000 + 2000 + 500 = 62500.
                    ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                }
                times.add(ms);
                end = m.end();
            }
            // A line with no leading tag adds no rows.
            String content = line.substring(end).trim();
            for (long t : times) {
                rows.add(new LrcRow(t, content));
            }
        }
        if (rows.isEmpty()) {
            return null;
        }
        // Collections.sort is stable, so rows with equal times keep their order in the text.
        Collections.sort(rows);
        return rows;
    }
}
