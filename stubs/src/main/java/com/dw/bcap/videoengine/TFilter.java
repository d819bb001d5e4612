// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a filter on a frame; without the native engine it keeps its data and intensity.
package com.dw.bcap.videoengine;

import com.dw.btve.common.TException;

public class TFilter {
    private TFilterData data;
    private int tag;
    private int intensity = 100;

    public void init(TFilterData data, int tag) throws TException {
        if (data == null) {
            throw TException.invalidParamException();
        }
        this.data = data;
        this.tag = tag;
    }

    public void unInit() {
        data = null;
    }

    public void setFilterIntensity(int intensity) throws TException {
        if (data == null) {
            throw TException.notInitException();
        }
        this.intensity = intensity;
    }
}
