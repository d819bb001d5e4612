package com.dw.btime.parentassist;

import com.dw.btime.view.Common$Item;

/**
 * Model for a section title row. more decides whether the "more" link is shown. url and asType are
 * what onAstMoreClick receives for that section.
 */
public class ParentAstTaskListActivity$TaskTitleItem extends Common$Item {

    public boolean more = false;
    public String url;
    public String title;
    public boolean needline = true;
    public int asType;
    final ParentAstTaskListActivity activity;

    public ParentAstTaskListActivity$TaskTitleItem(ParentAstTaskListActivity activity, int type, String title, boolean more, String url, int asType)
    {
        super(type);
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.more = more;
        this.asType = asType;
    }
}
