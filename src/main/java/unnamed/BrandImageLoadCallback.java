package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.MallBrandListActivity;

/**
 * Thumbnail of one brand, keyed by its brand id. Also the load's cancel tag.
 */
public class BrandImageLoadCallback extends ImageLoader.ImageLoadHandler {
    private final MallBrandListActivity activity;
    private final long brandId;

    public BrandImageLoadCallback(MallBrandListActivity activity, long brandId) {
        this.activity = activity;
        this.brandId = brandId;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        MallBrandListActivity.onBrandImageLoaded(activity, brandId, 0, params != null ? params.bitmap : null);
    }
}
