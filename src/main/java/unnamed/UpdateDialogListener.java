/*
 * Positive-button handler of the clipper download dialog; the negative button does nothing here,
 * and subclasses may override it.
 */
package unnamed;

import com.dw.btime.AddPhotoBaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

/**
 * "Get the clipper" dialog: the positive button downloads it, and clipping resumes once the
 * download installs (see AddPhotoBaseActivity.InstallReceiver).
 */
public class UpdateDialogListener implements BTDialog.OnDlgClickListener {
    protected final AddPhotoBaseActivity activity;
    protected final String url;

    public UpdateDialogListener(AddPhotoBaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onPositiveClick() {
        long id = Utils.downloadFile(activity, url, null);
        // A non-positive id means no download was started; nothing is recorded then, and no clip
        // is flagged for after install.
        if (id > 0) {
            activity.mDownloadId = id;
            // The id is kept both on the screen and in the common manager, so the completed
            // download can be matched even after the screen is gone.
            BTEngine.singleton().getCommonMgr().setDownloadId(id);
            BTEngine.singleton().getConfig().setNeedClipAfterInstall(true);
        }
    }

    @Override
    public void onNegativeClick() {
    }
}
