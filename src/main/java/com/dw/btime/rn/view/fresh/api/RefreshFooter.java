package com.dw.btime.rn.view.fresh.api;

/** The view shown under the content while loading more. */
public interface RefreshFooter extends RefreshInternal {
}
