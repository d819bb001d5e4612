/*
 * View holder for the load-more row. It looks up its more text, progress bar and loading text
 * once, and setLoading switches between the idle text and the progress display.
 */
package com.dw.btime.view.recyclerview;

import android.view.View;
import android.widget.ProgressBar;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

public class RecyclerMoreHolder extends BaseRecyclerHolder {
    private MonitorTextView moreText;
    private ProgressBar progressBar;
    private MonitorTextView loadingText;
    /**
     * Read by BaseRecyclerAdapter on attach: true sends onUpMore, and false, the default, sends
     * onBTMore.
     */
    public boolean isUploadMore = false;

    public RecyclerMoreHolder(View itemView) {
        super(itemView);
        moreText = (MonitorTextView) itemView.findViewById(R.id.more_item_tv);
        progressBar = (ProgressBar) itemView.findViewById(R.id.more_item_progress);
        loadingText = (MonitorTextView) itemView.findViewById(R.id.more_item_loading);
    }

    public void setLoading(boolean isLoading) {
        // While loading, the more text is hidden and the progress bar and loading text are shown;
        // false reverses all three.
        if (isLoading) {
            BTViewUtils.setViewInVisible(moreText);
            BTViewUtils.setViewVisible(progressBar);
            BTViewUtils.setViewVisible(loadingText);
        } else {
            BTViewUtils.setViewVisible(moreText);
            BTViewUtils.setViewInVisible(progressBar);
            BTViewUtils.setViewInVisible(loadingText);
        }
    }
}
