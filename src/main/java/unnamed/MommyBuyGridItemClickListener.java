/*
 * Item click handler for the directory grid: the picked directory's id goes to the same
 * selectDirectory routine the tabs use.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.webser.mall.api.MallDirectory;
import com.dw.btime.mall.MallMommyBuyActivity;

/**
 * A directory picked in the panel's grid switches the page to it, as its tab would.
 */
public class MommyBuyGridItemClickListener implements AdapterView.OnItemClickListener {
    private final MallMommyBuyActivity activity;

    public MommyBuyGridItemClickListener(MallMommyBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the adapter; a null or non-directory item is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MallDirectory) {
            Long did = ((MallDirectory) item).getDid();
            // A directory without an id falls back to 0, the home page.
            MommyBuyDirectoryClickListener.selectDirectory(activity, did != null ? did : 0L);
        }
    }
}
