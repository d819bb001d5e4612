package com.dw.btime.module.baopai.photoeffect;

/** Click on a row of the filter bar, by adapter position. */
public interface OnFilterItemClick {
    void onFilterItemClick(int position);
}
