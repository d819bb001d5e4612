/*
 * Checked exception for running out of memory; constructing it with a message also makes the image
 * cache manager release half its cache, while the no-argument constructor does not.
 */
package com.dw.btime.core;

import com.dw.btime.core.imageload.ImageCacheMgr;

public class OutOfMemoryException extends Exception{

    private static final long serialVersionUID = 1L;

    public OutOfMemoryException(){
        super();
    }

    public OutOfMemoryException(String s) {
        super(s);
        ImageCacheMgr.getInstance().releaseHalfCache();
    }
}
