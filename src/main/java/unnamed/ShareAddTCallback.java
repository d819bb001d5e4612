/*
 * Same as ShareSinaCallback: results are posted to the screen's handler.
 */
package unnamed;

import com.dw.btime.ShareToFriends;

public class ShareAddTCallback extends ShareSinaCallback {
    public ShareAddTCallback(ShareToFriends friends, int type) {
        super(friends, type);
    }
}
