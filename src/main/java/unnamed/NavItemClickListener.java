/*
 * Forwards a tap on one navigation slot to the listener stored on its MallNavRecommItemView. The
 * listener and home id are read from the view at click time rather than when this object is built.
 */
package unnamed;

import android.view.View;

import com.dw.btime.mall.view.MallNavRecommItemView;

/**
 * Click on one navigation slot: reports the bound home id and the slot position.
 */
public class NavItemClickListener implements View.OnClickListener {
    private final MallNavRecommItemView view;
    private final int position;

    public NavItemClickListener(MallNavRecommItemView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click, so a listener set after binding is still used; with no
        // listener set, the tap is dropped.
        MallNavRecommItemView.OnNavItemClickListener listener =
                MallNavRecommItemView.getNavItemClickListener(view);
        if (listener != null) {
            listener.onNavItemCLick(MallNavRecommItemView.getHomeId(view), position);
        }
    }
}
