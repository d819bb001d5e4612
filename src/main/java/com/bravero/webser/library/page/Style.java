/*
 * Gathers a document's CSS into one HTML string of style blocks: linked stylesheets are downloaded
 * over HTTP and come first, then inline style elements are copied. Each block goes through
 * convert, which scopes its rules under #contentInTemplate and makes quoted background URLs
 * absolute, relative to the stylesheet's own directory.
 */
package com.bravero.webser.library.page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Style extends PageFragment {
	private static final Logger LOGGER = Logger.getLogger(Style.class);
	private Document doc;

	public Style() {
		super();
	}
	public Style(Document doc) {
		StringBuffer s = new StringBuffer();
		this.doc = doc;
		Elements styles = this.doc.select("link[rel=stylesheet][href]");
		for (Element style : styles) {
			String linkHref = style.absUrl("href");
			String css = this.loadCssFromLink(linkHref);
			String baseurl = linkHref.substring(0, linkHref.lastIndexOf("/") + 1);
			s.append("\r\n<style type='text/css'>\r\n");
			s.append("/* css from refered page <link href> " + linkHref
					+ "*/\r\n");
			s.append(convert(css, baseurl));
			s.append("\r\n</style>");
		}
		styles = this.doc.select("style");
		for (Element style : styles) {
			String baseUri = style.baseUri();
			String baseurl = baseUri.substring(0, baseUri.lastIndexOf("/") + 1);
			s.append("\r\n<style type='text/css'>\r\n");
			s.append("/* css from refered page <style> */\r\n");
			s.append(convert(style.html(), baseurl));
			s.append("\r\n</style>");
		}
		setContent(s.toString());
	}
	public Style(String html) {
		setContent(html);
	}

	/**
	 * Downloads with a new default HttpClient and decodes the body with the platform default
	 * charset; any exception is logged and an empty string is returned.
	 */
	private String loadCssFromLink(String linkHref) {
		StringBuffer style = new StringBuffer("");
		CloseableHttpClient httpClient = null;
		try {
			httpClient = HttpClients.createDefault();
			HttpGet get;
			get = new HttpGet(linkHref);
			HttpResponse resp = httpClient.execute(get);
			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[2048];
				int len = -1;
				while ((len = is.read(b)) != -1) {
					bos.write(b, 0, len);
				}
				style.append(bos.toString());
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		} finally{
			try {
				httpClient.close();
			} catch (IOException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return style.toString();
	}

	// scopes every selector under #contentInTemplate and makes background urls absolute
	private String convert(String css, String baseUrl) {
		// After dropping HTML comment marks and the first @charset, the first selector and each
		// selector after a closing brace get the prefix. A comma is prefixed only when a { follows
		// within 1000 characters with no } between, which leaves commas inside declarations alone.
		// Body rules become the container itself, e.g. "body{c:r} p,a{x}" becomes
		// "#contentInTemplate {c:r} #contentInTemplate p, #contentInTemplate a {x}" up to
		// whitespace.
		css = StringUtils.isBlank(css) ? "" : setURLtoAbsolute(
				css
						.trim()
						.replace("<!--", "")
						.replace("-->", "")
						.replaceAll("\\s*?[Bb][Oo][Dd][Yy]\\s*\\{",
								"bodyTagPlaceHolder\\{")
						.replaceFirst(
								"@[Cc][Hh][Aa][Rr][Ss][Ee][Tt]\\s*?\".*?\"\\s*?;",
								"")

                        .replaceFirst(
                                "([\\s]*?)(.*?)\\{",
                                "$1" + "#contentInTemplate " + " $2 \\{")
                        .replaceAll(
                                "(\\})(\\s*)((\\s|.)+?)\\{",
                                "$1$2" + "#contentInTemplate " + "$3 {")
                        .replaceAll(
                                "(?<=,)(?=[^\\}]{1,1000}\\{)",
                                " " + "#contentInTemplate " +
                                        " ")
                        .replaceAll("[\\s]*bodyTagPlaceHolder", ""),
                        baseUrl
		);
		return css;
	}

	/**
	 * Only background and background-image values written as url('...') or url("...") are
	 * rewritten; unquoted urls are kept. quoteReplacement keeps any $ or \ in the new URL literal.
	 */
	private String setURLtoAbsolute(String css, String baseUrl) {
		Pattern pattern = Pattern
		.compile("(background(-image)?+\\s*?:\\s*?url\\(['\"]{1}+)(.*?)(['\"]{1}+\\s*?\\))");
		Matcher m = pattern.matcher(css);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)
					+ resolveUrl(baseUrl, m.group(3)) + m.group(4)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String resolveUrl(String baseUrl, String url) {
		try {
			return URI.create(baseUrl).resolve(url).toString();
		} catch (IllegalArgumentException e) {
			return baseUrl + url;
		}
	}
}
