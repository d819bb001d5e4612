package unnamed;

import android.view.View;

import com.bravero.webser.mall.api.MallDirectory;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallMommyBuyActivity;

import java.util.List;

/**
 * The menu button opens the panel with all directories in a grid, or closes it when it is open.
 * The grid's row lines are laid out once, the first time the panel opens with directories.
 */
public class MommyBuyDirectoryToggleListener implements View.OnClickListener {
    private final MallMommyBuyActivity activity;
    private boolean rowsBuilt = false;

    public MommyBuyDirectoryToggleListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View panel = activity.findViewById(R.id.ll_bottom);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            MallMommyBuyActivity.accessSetBottomBarVisible(activity, false);
            return;
        }
        List<MallDirectory> directories = BTEngine.singleton().getMallMgr().getMallDirectories();
        if (!rowsBuilt && directories != null && !directories.isEmpty()) {
            MallMommyBuyActivity.accessBuildGridRows(activity, directories.size());
            rowsBuilt = true;
        }
        MommyBuyGridAdapter adapter = MallMommyBuyActivity.getGridAdapter(activity);
        if (adapter != null) {
            adapter.setDirectories(directories);
        }
        MallMommyBuyActivity.accessSetBottomBarVisible(activity, true);
    }
}
