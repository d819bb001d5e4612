/*
 * Builds the body fragment from a parsed document: it fills placeholder elements from fragment
 * blocks and unhides summary elements, editing that document in place, then keeps the body's inner
 * HTML as content.
 */
package com.bravero.webser.library.page;

import com.bravero.webser.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlBody extends PageFragment {

    private Document doc;

    public HtmlBody(Document doc) {
        this.doc = doc;
        replaceContentForSEO();
        showSummary();

        // Serialized only after both edits so the stored content includes them.
        setContent(doc.body().html());
    }

    public void showSummary() {
        Elements elements = doc.select(".zhishi_summary");
        for (Element element : elements) {
            element.removeClass("displayNone");
        }
    }

    /**
     * Each div.replaceFragment maps its target attribute to its inner HTML, and an element whose
     * replaceid names a mapped target gets that HTML, e.g. target "a" holding X turns <span
     * replaceid="a"> into one containing X. A duplicate target keeps the last block, and the
     * fragment divs stay in the body.
     */
    private void replaceContentForSEO() {
        Elements elements = doc.select("div.replaceFragment");
        Map<String, String> replaceContentMapping = new HashMap<String, String>();
        for (Element element : elements) {
            replaceContentMapping.put(element.attr("target"), element.html());
        }
        Elements replaceIdElements = doc.select("[replaceid]");
        for (Element element : replaceIdElements) {
            String replaceTarget = element.attr("replaceid");
            if (StringUtil.isNotBlank(replaceTarget) && replaceContentMapping.get(replaceTarget) != null) {
                element.html(replaceContentMapping.get(replaceTarget));
            }
        }
    }

    public HtmlBody(String html) {
        setContent(html);
    }

    public HtmlBody() {
        super();
    }
}
