/*
 * Pairs a text string with the TextProperties that style it, both set and read through plain
 * accessors. The setter keeps the given properties object itself, so later changes to its public
 * fields show through this layer.
 */
package com.dw.btime.dto.img;

import com.dw.btime.dto.img.book.TextProperties;
import java.io.Serializable;

public class TextLayerData implements Serializable {

    private static final long serialVersionUID = 1L;

    private TextProperties textProperties;

    public TextProperties getTextProperties() {
        return textProperties;
    }

    public void setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
