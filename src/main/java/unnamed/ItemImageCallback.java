package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.MallGlobalListActivity;

/**
 * Image of one headline goods of the global list, keyed by its num_iid. Also the load's cancel
 * tag.
 */
public class ItemImageCallback extends ImageLoader.ImageLoadHandler {
    private final MallGlobalListActivity activity;
    private final long itemId;

    public ItemImageCallback(MallGlobalListActivity activity, long itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        activity.applyThumb(itemId, 0, params != null ? params.bitmap : null);
    }
}
