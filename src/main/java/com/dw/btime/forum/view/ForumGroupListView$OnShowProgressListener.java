package com.dw.btime.forum.view;

/**
 * Lets the host show or hide a blocking wait dialog.
 */
public interface ForumGroupListView$OnShowProgressListener {
    void onShowWaitDlg();

    void onDismissWaitDlg();
}
