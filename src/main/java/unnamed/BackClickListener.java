package unnamed;

import android.view.View;

import com.dw.btime.ShareToFriends;
import com.dw.btime.TitleBar;
import com.dw.btime.mall.MallGroupBuyItemDetailActivity;

/**
 * Title-bar back for the share screen (asks before dropping the text) and for the group-buy detail
 * (reports a changed like to the caller).
 */
public class BackClickListener implements TitleBar.OnBackListener {
    private ShareToFriends friends;
    private MallGroupBuyItemDetailActivity groupBuyActivity;

    public BackClickListener(ShareToFriends friends) {
        this.friends = friends;
    }

    public BackClickListener(MallGroupBuyItemDetailActivity activity) {
        this.groupBuyActivity = activity;
    }

    @Override
    public void onBack(View v) {
        if (friends != null) {
            ShareToFriends.confirmExit(friends);
        } else if (groupBuyActivity != null) {
            MallGroupBuyItemDetailActivity.finishWithResultFor(groupBuyActivity);
        }
    }
}
