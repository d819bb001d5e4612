// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a filter's property values.
package com.dw.bcap.videoengine;

public class TProperty {
}
