package unnamed;

import com.dw.btime.ShareToFriends;
import com.dw.btime.view.BTDialog;

/**
 * Exit warning of the share screen: "sure" (the negative button) leaves and drops the text, "I
 * know" keeps editing.
 */
public class ExitConfirmListener implements BTDialog.OnDlgClickListener {
    private final ShareToFriends friends;

    public ExitConfirmListener(ShareToFriends friends) {
        this.friends = friends;
    }

    @Override
    public void onPositiveClick() {
    }

    @Override
    public void onNegativeClick() {
        ShareToFriends.hideKeyboard(friends, ShareToFriends.getContentEdit(friends));
        friends.finish();
    }
}
