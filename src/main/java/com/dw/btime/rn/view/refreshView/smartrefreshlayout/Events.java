/*
 * Names the two events a refresh layout reports; toString gives the event name string, not the
 * constant name.
 */
package com.dw.btime.rn.view.refreshView.smartrefreshlayout;

public enum Events {
    REFRESH("onSmartRefresh"),
    LOADMORE("onLoadMore");
    private final String eventName;

    Events(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
