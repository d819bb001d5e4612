package unnamed;

import android.graphics.Bitmap;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * Photo of one home item, keyed by the item's homeId and the photo position. Also the load's
 * cancel tag. A missing bitmap is reported with code 1.
 */
public class MommyBuyPhotoLoadCallback extends ImageLoader.ImageLoadHandler {
    private final MallMommyBuyActivity activity;
    private final String key;
    private final int position;

    public MommyBuyPhotoLoadCallback(MallMommyBuyActivity activity, String key, int position) {
        this.activity = activity;
        this.key = key;
        this.position = position;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        Bitmap bmp = params != null ? params.bitmap : null;
        MallMommyBuyActivity.accessOnPhotoLoaded(activity, key, position, bmp != null ? 0 : 1, bmp);
    }
}
