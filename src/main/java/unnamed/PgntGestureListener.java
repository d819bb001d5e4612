package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dw.btime.bpgnt.PgntMainActivity;

/**
 * A horizontal fling that starts on the list header changes the shown day: to the right the day
 * before, to the left the day after.
 */
public class PgntGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PgntMainActivity activity;

    public PgntGestureListener(PgntMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (PgntMainActivity.accessIsHeaderTouched(activity, e1)
                && PgntMainActivity.accessIsHorizontalSwipe(activity, e1, e2)) {
            if (e2.getX() > e1.getX()) {
                PgntMainActivity.accessSelectPrevDate(activity);
            } else {
                PgntMainActivity.accessSelectNextDate(activity);
            }
            return true;
        }
        return false;
    }
}
