/*
 * Response extending CommonRes that carries one LibAudio together with a LibAlbum; each getter
 * returns its stored object, null when unset.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.commons.api.CommonRes;

public class LibAudioRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LibAudio audio;

    public LibAudio getAudio() {
        return audio;
    }

    private LibAlbum album;

    public LibAlbum getAlbum() {
        return album;
    }
}
