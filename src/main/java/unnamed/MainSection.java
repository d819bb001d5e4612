package unnamed;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.view.Common;

/**
 * Title row above one cell of the pregnancy page: its name, whether a line is drawn under it,
 * whether it offers a "more" link (to moreUrl) and the cell type it heads.
 */
public class MainSection extends Common.Item {
    public final PgntMainActivity activity;
    public String title;
    public boolean needLine;
    public boolean hasMore;
    public String moreUrl;
    public int cellType;

    public MainSection(PgntMainActivity activity, int type, String title, boolean needLine, boolean hasMore,
            String moreUrl, int cellType) {
        super(type);
        this.activity = activity;
        this.title = title;
        this.needLine = needLine;
        this.hasMore = hasMore;
        this.moreUrl = moreUrl;
        this.cellType = cellType;
    }
}
