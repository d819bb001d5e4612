package com.dw.btime.rn.view.fresh.api;

/** A layout that pulls to refresh and to load more; headers and footers are told of it. */
public interface RefreshLayout {
}
