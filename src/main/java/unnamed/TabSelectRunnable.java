package unnamed;

import com.dw.btime.mall.MallCrazyBuyActivity;

/**
 * Tells the pager's pages which tab is current, once the pager has laid them out.
 */
public class TabSelectRunnable implements Runnable {
    private final MallCrazyBuyActivity activity;
    private final boolean needLand;

    public TabSelectRunnable(MallCrazyBuyActivity activity, boolean needLand) {
        this.activity = activity;
        this.needLand = needLand;
    }

    @Override
    public void run() {
        MallCrazyBuyActivity.applyTabSelectionFor(activity, needLand);
    }
}
