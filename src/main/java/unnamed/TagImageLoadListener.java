/*
 * Sets a loaded tag bitmap on the image view given at construction. The change is posted to the
 * item view's UI handler, or to the image view's own queue when that handler is null. Loads
 * without a bitmap are ignored, so the view keeps what it showed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.view.MallRecommTopItemView;

/**
 * Puts a loaded tag image into its image view, on the item view's UI handler.
 */
public class TagImageLoadListener extends ImageLoader.ImageLoadHandler {
    private final MallRecommTopItemView itemView;
    private final ImageView imageView;

    public TagImageLoadListener(MallRecommTopItemView itemView, ImageView imageView) {
        this.itemView = itemView;
        this.imageView = imageView;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        final Bitmap bitmap = params != null ? params.bitmap : null;
        if (bitmap == null || imageView == null) {
            return;
        }
        Handler handler = MallRecommTopItemView.getUiHandler(itemView);
        Runnable setter = new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        };
        if (handler != null) {
            handler.post(setter);
        } else {
            // View.post runs the setter on the UI thread, waiting until the view is attached when
            // needed.
            imageView.post(setter);
        }
    }
}
