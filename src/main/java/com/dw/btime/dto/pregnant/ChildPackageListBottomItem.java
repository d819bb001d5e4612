/*
 * A title and a list of avatar strings; the list getter returns the stored reference, which may be
 * null.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import java.io.Serializable;

public class ChildPackageListBottomItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private List<String> avatars;

    public List<String> getAvatars() {
        return avatars;
    }
}
