/*
 * Same as ShareSinaCallback: each result is posted to the screen's handler.
 */
package unnamed;

import com.dw.btime.ShareToFriends;

public class ShareQzoneCallback extends ShareSinaCallback {
    public ShareQzoneCallback(ShareToFriends friends, int type) {
        super(friends, type);
    }
}
