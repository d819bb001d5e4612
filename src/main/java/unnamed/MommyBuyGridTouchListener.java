package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * A touch on the panel outside the grid closes the directory panel; the touch is consumed so it
 * does not reach the list below.
 */
public class MommyBuyGridTouchListener implements View.OnTouchListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyGridTouchListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MallMommyBuyActivity.accessSetBottomBarVisible(activity, false);
        }
        return true;
    }
}
