// Stand-in for a class of the maker's story engine library (com.dw.babystory), which is not in this repository: texts shown in a story from a photo index on, for a duration.
package com.dw.babystory;

import java.util.List;

public class TTextInfo {
    public List<String> texts;
    public int startIndex;
    public int duration;
}
