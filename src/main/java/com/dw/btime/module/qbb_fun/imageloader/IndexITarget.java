package com.dw.btime.module.qbb_fun.imageloader;

/** Stands elsewhere: see {@link com.dw.btime.core.IndexITarget}. */
public abstract class IndexITarget<T> extends com.dw.btime.core.IndexITarget<T> {
    public IndexITarget(int index) {
        super(index);
    }
}
