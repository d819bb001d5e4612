package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AddPhotoBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.AppVersionRes;

/**
 * Reply to the clipper version check that clipVideo starts when the clipper is missing. Only the
 * reply to that request is used; it then offers the download.
 */
public class UpdateMessageListener implements BTMessageLooper.OnMessageListener {
    private final AddPhotoBaseActivity activity;

    public UpdateMessageListener(AddPhotoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        long checkId = AddPhotoBaseActivity.getVersionCheckId(activity);
        int requestId = msg.getData().getInt("requestId", 0);
        if (checkId == 0 || requestId != checkId) {
            return;
        }
        AddPhotoBaseActivity.setVersionCheckId(activity, 0);
        activity.hideWaitDialog();
        if (BaseActivity.isMessageOK(msg)) {
            AppVersionRes res = (AppVersionRes) msg.obj;
            String url = msg.getData().getString("url");
            if (TextUtils.isEmpty(url) && res != null) {
                url = res.getDownloadUrl();
            }
            AddPhotoBaseActivity.showUpdateDialogFor(activity, url);
        } else {
            CommonUI.showError(activity, msg.arg1);
        }
    }
}
