// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: TODO.
package com.dw.bcap.videoengine;

public class TMediaText {
}
