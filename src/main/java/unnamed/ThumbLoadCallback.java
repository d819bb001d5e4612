package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.MallSecKillListActivity;

/**
 * Thumbnail result for one seckill row, keyed by its num_iid. It also serves as the load's cancel
 * tag.
 */
public class ThumbLoadCallback extends ImageLoader.ImageLoadHandler {
    private MallSecKillListActivity secKillActivity;
    private final long id;

    public ThumbLoadCallback(MallSecKillListActivity activity, long numIId) {
        this.secKillActivity = activity;
        this.id = numIId;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        if (params == null) {
            return;
        }
        if (secKillActivity != null) {
            MallSecKillListActivity.notifyThumbLoaded(secKillActivity, id, 0, params.bitmap);
        }
    }
}
