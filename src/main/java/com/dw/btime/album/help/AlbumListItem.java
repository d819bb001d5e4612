package com.dw.btime.album.help;

import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * One album row: the media cells of the days from startTime to endTime.
 */
public class AlbumListItem extends Common.Item {
    public long startTime;
    public long endTime;
    public List<Cell> cells = new ArrayList<>();

    public AlbumListItem(int type) {
        super(type);
    }
}
