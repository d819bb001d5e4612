/*
 * Responds to the large avatar preview. A click hides the preview through the screen, whatever
 * position or playing state is reported. The other LargeView callbacks are left empty.
 */
package unnamed;

import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.view.LargeView;

/**
 * The large avatar preview closes on a tap.
 */
public class PgntLargeViewListener implements LargeView.Listener {
    private final PgntMainActivity activity;

    public PgntLargeViewListener(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int curPosition, boolean isPlaying) {
        PgntMainActivity.accessHidePreview(activity);
    }

    @Override
    public void onLayoutComplete(boolean accept) {
    }

    @Override
    public void onPhotoChanged(int curPosition) {
    }

    @Override
    public void onLoad(String key) {
    }

    @Override
    public void onProgress(String key, int progress, int keyCount) {
    }

    @Override
    public void startScroll() {
    }

    @Override
    public void onLongClick() {
    }
}
