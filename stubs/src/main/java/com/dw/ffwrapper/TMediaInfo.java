// Stand-in for a class of the maker's ffmpeg wrapper library (com.dw.ffwrapper), which is not in this repository: TODO.
package com.dw.ffwrapper;

public class TMediaInfo {
}
