package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.view.MallCrazyBuyOverseaList;

/**
 * Image of one row of the global tab: itemType 7 for a recommended goods cell (keyed by num_iid),
 * 6 for a boutique row (keyed by sid). Also the load's cancel tag.
 */
public class ImageLoadCallback extends ImageLoader.ImageLoadHandler {
    private final MallCrazyBuyOverseaList list;
    private final long itemId;
    private final int itemType;

    public ImageLoadCallback(MallCrazyBuyOverseaList list, long itemId, int itemType) {
        this.list = list;
        this.itemId = itemId;
        this.itemType = itemType;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        MallCrazyBuyOverseaList.proxyOnImageLoaded(list, itemId, 0,
                params != null ? params.bitmap : null, itemType);
    }
}
