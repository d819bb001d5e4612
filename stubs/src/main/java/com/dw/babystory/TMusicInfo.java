// Stand-in for a class of the maker's story engine library (com.dw.babystory), which is not in this repository: a story's background music.
package com.dw.babystory;

public class TMusicInfo {
    public String musicPath;
    public boolean repeat;
}
