package unnamed;

import android.graphics.Bitmap;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.engine.ImageLoader;

/**
 * Fetus avatar load, small or large. The large one is shown from the file it was loaded into, so
 * that path is handed back with it (none when the load failed). Also the load's cancel tag.
 */
public class PgntAvatarLoadCallback extends ImageLoader.ImageLoadHandler {
    private final PgntMainActivity activity;
    private final boolean large;
    private final String filePath;

    public PgntAvatarLoadCallback(PgntMainActivity activity, boolean large, String filePath) {
        this.activity = activity;
        this.large = large;
        this.filePath = filePath;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        Bitmap bitmap = params != null ? params.bitmap : null;
        PgntMainActivity.accessOnAvatarLoaded(activity, bitmap != null ? 0 : 1, bitmap,
                bitmap != null ? filePath : null, large);
    }
}
