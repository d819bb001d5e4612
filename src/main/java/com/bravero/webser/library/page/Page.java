/*
 * Fetches a remote page with Jsoup, rewrites its links to absolute URLs, and splits it into head,
 * script, style and body fragments built from the same document. The rewrite runs first so the
 * fragments are built from absolute URLs. When the fetch throws IOException the page is marked as
 * not existing and the fragments stay null; the no-argument constructor leaves everything unset.
 */
package com.bravero.webser.library.page;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Page {
    private static final Logger LOGGER = Logger.getLogger(Page.class);

    /**
     * Package-private; null when the fetch failed or the no-argument constructor was used.
     */
    Document doc;
    private Head head;
    private Script script;
    private Style style;
    private HtmlBody htmlBody;

    /**
     * False until the constructor's fetch succeeds.
     */
    private boolean pageExist;

    public Page() {

    }

    public Page(String url) {
        try {
            doc = Jsoup.connect(url).get();
            reSetToABSPath();
            this.setHead(new Head(doc));
            this.setScript(new Script(doc));
            this.setStyle(new Style(doc));
            this.setHtmlBody(new HtmlBody(doc));
            this.setPageExist(true);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(this.toString());
            }
        } catch (IOException e) {
            LOGGER.debug(e.getMessage());
            this.setPageExist(false);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(this.toString());
        }
    }

    private void reSetToABSPath() {
        Elements hrefEles = doc.select("[href]");
        for (Element element : hrefEles) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(element.attr("href"));
                LOGGER.debug("==============>");
                LOGGER.debug(element.absUrl("href"));
            }

            element.attr("href", element.absUrl("href"));
        }

        Elements srcEles = doc.select("[src]");
        for (Element element : srcEles) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(element.attr("src"));
                LOGGER.debug("==============>");
                LOGGER.debug(element.absUrl("src"));
            }
            String baseUrlToReplace = doc.baseUri();
            String absUrl = element.absUrl("src");
            absUrl = absUrl.replaceAll("(?<=;)(?=.+)", baseUrlToReplace);
            element.attr("src", absUrl);
        }

        Elements hiddenEles = doc.select(".hiddenRelativeURL");
        for (Element element : hiddenEles) {
            element.attr("value", element.absUrl("value"));
        }

    }

    public HtmlBody getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(HtmlBody htmlBody) {
        this.htmlBody = htmlBody;
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public boolean isPageExist() {
        return pageExist;
    }

    public void setPageExist(boolean pageExist) {
        this.pageExist = pageExist;
    }

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }


}
