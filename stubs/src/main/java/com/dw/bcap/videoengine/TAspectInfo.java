// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a template frame's layout for one aspect ratio.
package com.dw.bcap.videoengine;

import java.util.List;

public class TAspectInfo {
    public int aspectWidth;
    public int aspectHeight;
    public List<TMediaWindow> windowList;
}
