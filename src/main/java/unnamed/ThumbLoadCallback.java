package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.forum.view.ForumGroupListView;
import com.dw.btime.mall.MallSecKillListActivity;

/**
 * Thumbnail result for one row, keyed by the row's id (num_iid of a seckill row, gid of a forum
 * group row). It also serves as the load's cancel tag.
 */
public class ThumbLoadCallback extends ImageLoader.ImageLoadHandler {
    private MallSecKillListActivity secKillActivity;
    private ForumGroupListView groupListView;
    private final long id;

    public ThumbLoadCallback(MallSecKillListActivity activity, long numIId) {
        this.secKillActivity = activity;
        this.id = numIId;
    }

    public ThumbLoadCallback(ForumGroupListView view, long gid) {
        this.groupListView = view;
        this.id = gid;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        if (params == null) {
            return;
        }
        if (secKillActivity != null) {
            MallSecKillListActivity.notifyThumbLoaded(secKillActivity, id, 0, params.bitmap);
        } else if (groupListView != null) {
            ForumGroupListView.accessApplyThumb(groupListView, id, 0, params.bitmap);
        }
    }
}
