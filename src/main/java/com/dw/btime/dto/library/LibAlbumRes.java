/*
 * Response extending CommonRes that carries one LibAlbum and a separate list of LibAudio entries,
 * both returned exactly as stored.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.library.api.LibAudio;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibAlbumRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LibAlbum data;

    public LibAlbum getData() {
        return data;
    }

    private List<LibAudio> audios;

    public List<LibAudio> getAudios() {
        return audios;
    }
}
