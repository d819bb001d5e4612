package com.bravero.webser.library.page;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

/**
 * The head of a fetched page: its title, meta and link tags as html.
 */
public class Head extends PageFragment {

    public Head(Document doc) {
        StringBuilder s = new StringBuilder();
        s.append("<title>").append(Entities.escape(doc.title(), doc.outputSettings())).append("</title>\r\n");
        s.append(doc.head().select("meta, link").outerHtml());
        setContent(s.toString());
    }
}
