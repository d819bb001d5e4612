package com.dw.btime.mediapicker;

import java.io.Serializable;

/**
 * A picked media file and its date token, handed to the large view's thumbnail strip.
 */
public class SelectedItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String dataPath;
    public long dateToken;
}
