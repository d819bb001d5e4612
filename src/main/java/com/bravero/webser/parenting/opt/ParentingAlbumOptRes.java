/*
 * Wraps one ParentingAlbumOpt as the payload of a CommonRes response. The field is null until
 * setAlbumOpt stores a reference.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingAlbumOptRes extends CommonRes {
    private ParentingAlbumOpt albumOpt;

    public ParentingAlbumOpt getAlbumOpt() {
        return albumOpt;
    }

    public void setAlbumOpt(ParentingAlbumOpt albumOpt) {
        this.albumOpt = albumOpt;
    }
}
