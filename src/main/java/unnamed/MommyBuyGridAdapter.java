/*
 * Feeds the directory panel's grid from the list of directories the menu toggle hands over through
 * setDirectories. Each cell is one TextView with a directory name, reused when the grid recycles
 * it and coloured by comparing the directory id with the activity's current directory id, so cells
 * must be redrawn for a new current directory to show.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.webser.mall.api.MallDirectory;
import com.dw.btime.R;
import com.dw.btime.mall.MallMommyBuyActivity;

import java.util.List;

/**
 * Cells of the directory panel: one name per directory, the current directory highlighted.
 */
public class MommyBuyGridAdapter extends BaseAdapter {
    private final MallMommyBuyActivity activity;
    private final Context context;
    private List<MallDirectory> directories;

    public MommyBuyGridAdapter(MallMommyBuyActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Keeps the given list itself and redraws; null leaves an empty grid, since getCount then
     * returns 0.
     */
    public void setDirectories(List<MallDirectory> directories) {
        this.directories = directories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return directories == null ? 0 : directories.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which getView shows as a blank cell.
        if (directories != null && position >= 0 && position < directories.size()) {
            return directories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.mall_mommy_buy_directory_item, parent, false);
        }
        MallDirectory directory = (MallDirectory) getItem(position);
        // A missing directory or id counts as 0, the home page id, so such a cell is highlighted
        // while the home page is shown.
        long did = 0L;
        if (directory != null) {
            view.setText(directory.getName());
            if (directory.getDid() != null) {
                did = directory.getDid();
            }
        } else {
            view.setText("");
        }
        int color = did == MallMommyBuyActivity.getDirectoryId(activity) ? R.color.text_color_c3 : R.color.text_color_a2;
        view.setTextColor(context.getResources().getColor(color));
        return view;
    }
}
