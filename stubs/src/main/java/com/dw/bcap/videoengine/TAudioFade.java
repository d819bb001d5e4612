// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: an audio fade inserted into an assembler (a native handle).
package com.dw.bcap.videoengine;

public class TAudioFade {
    long mNativeHandle;
}
