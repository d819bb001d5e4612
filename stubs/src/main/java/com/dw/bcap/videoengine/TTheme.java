// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a theme template found by TTemplateFinder.
package com.dw.bcap.videoengine;

import java.util.List;

public class TTheme {
    public List<TTemplateFrame> frameList;
}
