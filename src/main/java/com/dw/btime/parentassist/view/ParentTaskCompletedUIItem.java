/*
 * Wraps one server completed-tasks item (week, title and task list) as a typed list item, which
 * ParentAstCompleteListItemView.setInfo renders.
 */
package com.dw.btime.parentassist.view;

import com.dw.btime.dto.parentassist.ParentTask;
import com.bravero.webser.parentassist.api.ParentTaskCompletedItem;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class ParentTaskCompletedUIItem extends BaseItem {
    public int week;
    public String title;
    public List<ParentTask> list;

    public boolean isRecent;

    public ParentTaskCompletedUIItem(int type, ParentTaskCompletedItem item) {
        super(type);

        if (item != null) {
            // Week and list are copied only when non-null, so missing values keep 0 or null here,
            // or the previous values in update, while title is always copied, even when null.
            if (item.getWeek() != null) {
                this.week = item.getWeek();
            }

            if (item.getList() != null) {
                this.list = item.getList();
            }

            this.title = item.getTitle();
        }
    }

    public void update(ParentTaskCompletedItem item) {
        if (item != null) {
            if (item.getWeek() != null) {
                this.week = item.getWeek();
            }

            if (item.getList() != null) {
                this.list = item.getList();
            }

            this.title = item.getTitle();
        }

        // update clears the recent flag, and the constructor leaves it at its default of false.
        isRecent = false;
    }
}
