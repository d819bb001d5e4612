/*
 * Cancelling the progress dialog, for example with the back key, dismisses it through
 * ShareToFriends.dismissProgressDialog for the share screen given.
 */
package unnamed;

import android.content.DialogInterface;

import com.dw.btime.ShareToFriends;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final ShareToFriends friends;

    public ProgressCancelListener(ShareToFriends friends) {
        this.friends = friends;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ShareToFriends.dismissProgressDialog(friends);
    }
}
