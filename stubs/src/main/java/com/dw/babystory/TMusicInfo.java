// Stand-in for a class of the maker's story engine library (com.dw.babystory), which is not in this repository: TODO.
package com.dw.babystory;

public class TMusicInfo {
}
