package unnamed;

import com.dw.btime.view.Common;

/**
 * Section title row of the global tab, with a short description under the title.
 */
public class SectionHeaderItem extends Common.Item {
    public String title;
    public String desc;

    public SectionHeaderItem(int type) {
        super(type);
    }
}
