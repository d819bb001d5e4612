/*
 * Holds a list of parenting tools and turns it into the inherited fileItemList of icon requests.
 * One FileItem is made for each non-null tool whose icon text is not empty, sized to the tool-icon
 * dimensions.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class PgntNavItem extends BaseItem {
    public List<ParentingTool> tools;

    public PgntNavItem(int itemType, List<ParentingTool> tools, Context context) {
        super(itemType);
        this.tools = tools;
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        if (tools != null && !tools.isEmpty()) {
            // index goes up only when a FileItem is added, so for tools [A with no icon, B with
            // icon] B gets index 0.
            int index = 0;
            for (int i = 0; i < tools.size(); i++) {
                ParentingTool tool = tools.get(i);
                if (tool != null) {
                    FileItem item = new FileItem(itemType, index, 1, key);
                    item.displayWidth = context.getResources().getDimensionPixelSize(
                            R.dimen.parenting_head_tool_width);
                    item.displayHeight = context.getResources().getDimensionPixelSize(
                            R.dimen.parenting_head_tool_height);
                    String url = tool.getIcon();
                    if (!TextUtils.isEmpty(url)) {
                        // Icon text containing "http" anywhere is set as url; any other text goes
                        // into gsonData.
                        if (tool.getIcon().contains("http")) {
                            item.url = url;
                        }else{
                            item.gsonData = url;
                        }
                        fileItemList.add(item);
                        index ++;
                    }
                }
            }
        }
    }
}
