/*
 * Holds one HTML fragment as a string, starting empty, that subclasses fill through setContent.
 */
package com.bravero.webser.library.page;

public class PageFragment {
    private String content = new String();

    public String getContent() {
        return content;
    }

    public void setContent(String html) {
        this.content = html;
    }


}
