/*
 * Response that adds a readable list of AuthoringSticker entries to CommonRes; the getter returns
 * the stored list itself.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AuthoringStickerListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }
}
