package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.ShareToFriends;
import com.dw.btime.TitleBar;
import com.dw.btime.util.Utils;

/**
 * Sends what the screen holds: the edited text, the joined picture when one was made (else the
 * passed image) and the activity's link. The title is sent only to Qzone (type 3), and an
 * article-only activity sends its title without body text. Whether it holds a video changes
 * nothing here: the picture passed in is its cover.
 */
public class ShareClickListener implements TitleBar.OnShareListener {
    private final ShareToFriends friends;
    private final int type;
    private final boolean onlyTitle;
    private final boolean fromPhotoView;

    public ShareClickListener(ShareToFriends friends, int type, boolean hasVideo, boolean onlyTitle,
                              boolean fromPhotoView) {
        this.friends = friends;
        this.type = type;
        this.onlyTitle = onlyTitle;
        this.fromPhotoView = fromPhotoView;
    }

    @Override
    public void onShare(View v) {
        EditText contentEdit = ShareToFriends.getContentEdit(friends);
        ShareToFriends.hideKeyboard(friends, contentEdit);
        String title = null;
        if (type == 3) {
            EditText titleEdit = ShareToFriends.getTitleEdit(friends);
            title = titleEdit != null ? titleEdit.getText().toString().trim() : null;
        }
        String content = contentEdit != null ? contentEdit.getText().toString().trim() : null;
        if (onlyTitle && type == 3) {
            content = null;
        }
        String imagePath = ShareToFriends.getTempImagePath(friends);
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = ShareToFriends.getImagePath(friends);
        }
        String url = Utils.getActiUrl(ShareToFriends.getActivity(friends));
        ShareToFriends.doShare(friends, title, content, imagePath, ShareToFriends.getImageUrl(friends),
                url, null, type, !fromPhotoView, fromPhotoView);
    }
}
