/*
 * Callback interface that receives the ParentTaskSubItem that was clicked.
 */
package com.dw.btime.parenting.interfaces;

import com.dw.btime.parenting.view.ParentTaskSubItem;

public interface OnParentingTaskListener {
    void onTaskSubClick(ParentTaskSubItem item);
}
