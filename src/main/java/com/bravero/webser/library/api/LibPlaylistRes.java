/*
 * Wraps one LibPlaylist as the data of a CommonRes response; data stays null until setData is
 * called.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

public class LibPlaylistRes extends CommonRes {
    
	private static final long serialVersionUID = 1L;
 
	private LibPlaylist data;

	public LibPlaylist getData() {
		return data;
	}

	public void setData(LibPlaylist data) {
		this.data = data;
	}
}
