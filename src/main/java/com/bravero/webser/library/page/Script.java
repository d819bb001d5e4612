/*
 * Collects every script element of a document, in document order, into one HTML string of script
 * tags: external ones get an absolute src and a marker comment, and inline code is copied after
 * its _hmt analytics snippet is commented out.
 */
package com.bravero.webser.library.page;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Script extends PageFragment {

	public Script(Document doc) {
		StringBuffer s = new StringBuffer();
		Elements scripts = doc.select("script");
		for (Element script : scripts) {
			if (StringUtils.isNotBlank(script.attr("src"))) {
				s.append("<script type='text/javascript' src='"
						+ script.absUrl("src") + "'>"
						+ "/* js from refered page <script> src  */"
						+ "</script>\r\n");
			} else {
				s.append("<script type='text/javascript'>\r\n");
				s.append("/* js from refered page <script> tag */\r\n");
				s.append(converJs(script.html()));
				s.append("\r\n</script>\r\n");
			}
		}
		setContent(s.toString());
	}

	public Script(String html) {
		setContent(html);
	}

	public Script() {
		super();
	}

	private String converJs(String html) {
		// Blank inline code becomes an empty string, so the tag is still emitted with only its
		// marker comment.
		html = StringUtils.isBlank(html) ? "" : filterBaiduTJ(html);
		return html;
	}

	// comments out the Baidu analytics (_hmt) snippet
	private String filterBaiduTJ(String html) {
		// Opens a block comment before "var _hmt = _hmt" and closes it after "insertBefore(hm,
		// s);})();", so the snippet stays in the text but cannot run; each match is replaced, so
		// two snippets give two comment blocks.
		html = StringUtils.isBlank(html) ? "" : html
				.replaceAll(
						"(\\s*?var\\s*?_hmt\\s*?=\\s*?_hmt)",
						"/* baiduTJ is removed by html settler*/\r\n"
								+ "/\\*\r\n $1")
				.replaceAll(
						"(insertBefore\\(hm,\\s*?s\\);\\s*?}\\)\\(\\);)",
						"$1 \\*/ ");
		return html;
	}

}
