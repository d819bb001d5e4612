package com.dw.btime.rn.view.fresh.api;

/** What a header or footer may ask of the layout that holds it. */
public interface RefreshKernel {
}
