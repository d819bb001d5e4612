/*
 * Forwards a share result, with the target type given at construction, to
 * ShareToFriends.onShareResult. The call is posted to the screen's handler, so it runs on that
 * handler's thread whatever thread onShare is called on.
 */
package unnamed;

import com.dw.btime.AgencySNS;
import com.dw.btime.ShareToFriends;

/**
 * Share result of one target, passed to the screen on its own thread.
 */
public class ShareSinaCallback implements AgencySNS.OnQQShareListener {
    private final ShareToFriends friends;
    private final int type;

    public ShareSinaCallback(ShareToFriends friends, int type) {
        this.friends = friends;
        this.type = type;
    }

    @Override
    public void onShare(final int result, final String errorInfo) {
        ShareToFriends.getHandler(friends).post(new Runnable() {
            @Override
            public void run() {
                ShareToFriends.onShareResult(friends, result, errorInfo, type);
            }
        });
    }
}
