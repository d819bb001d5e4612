/*
 * Getter-only entry holding one itemPic string, null until populated.
 */
package com.dw.btime.dto.mall.express;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemPic;

    public String getItemPic() {
        return itemPic;
    }
}
