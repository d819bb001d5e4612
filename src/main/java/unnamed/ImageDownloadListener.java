package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dw.btime.AgencySNS;
import com.dw.btime.ShareToFriends;

/**
 * The activity's images, joined into one picture, arrive here: it becomes the shared image and the
 * preview, on the screen's thread.
 */
public class ImageDownloadListener implements AgencySNS.onPuzzleImageListener {
    private final ShareToFriends friends;

    public ImageDownloadListener(ShareToFriends friends) {
        this.friends = friends;
    }

    @Override
    public void onPuzzle(final String url, final Bitmap thumb) {
        ShareToFriends.getHandler(friends).post(new Runnable() {
            @Override
            public void run() {
                ShareToFriends.dismissProgressDialog(friends);
                ShareToFriends.setTempImagePath(friends, url);
                ImageView imageView = ShareToFriends.getOptionsView(friends);
                if (imageView != null && thumb != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(thumb);
                }
            }
        });
    }
}
