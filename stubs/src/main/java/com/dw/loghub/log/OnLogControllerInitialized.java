// Stand-in for the maker's log hub library (com.dw.loghub), which is not in this repository: called once the log controller is ready.
package com.dw.loghub.log;

public interface OnLogControllerInitialized {
    void onInitialized();
}
