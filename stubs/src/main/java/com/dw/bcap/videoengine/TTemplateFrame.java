// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a frame of a theme template.
package com.dw.bcap.videoengine;

import java.util.List;

public class TTemplateFrame {
    public int type;
    public List<TAspectInfo> aspectList;
}
