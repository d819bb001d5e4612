package unnamed;

import android.graphics.Bitmap;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.engine.ImageLoader;

/**
 * Image of one row of the pregnancy page, keyed by the item id and the row type. Also the load's
 * cancel tag. A missing bitmap is reported with code 1.
 */
public class PgntItemImageLoadCallback extends ImageLoader.ImageLoadHandler {
    private final PgntMainActivity activity;
    private final long itemId;
    private final int type;

    public PgntItemImageLoadCallback(PgntMainActivity activity, long itemId, int type) {
        this.activity = activity;
        this.itemId = itemId;
        this.type = type;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        Bitmap bitmap = params != null ? params.bitmap : null;
        PgntMainActivity.accessOnItemImageLoaded(activity, itemId, bitmap != null ? 0 : 1, type, bitmap);
    }
}
