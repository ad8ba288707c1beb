/*
 * Reads web pages for WebViews. load walks a view tree, and for each WebView whose last loaded
 * http URL differs from the one recorded, it fetches the page, reports its title to the
 * WebChromeClient and keeps the text lines of the body. texts returns those lines. The only state
 * is the WeakHashMap loaded, keyed by WebView, so an entry goes away with its view.
 */
package com.obdario.start;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's web engine, which Robolectric lacks, as far as a person reads a page: the page a
 * WebView was last told to load is fetched (with the headers the app gave, through the HTTP proxy
 * setting), its title handed to the page's WebChromeClient, and its text read paragraph by paragraph.
 */
class WebPage {

	/**
	 * Case-insensitive, lets the dot match line breaks, and stops at the first closing tag, so a
	 * title spread over several lines is still found.
	 */
	private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");
	/** web view -> {url, its lines} */
	private static final Map<WebView, Object[]> loaded = new WeakHashMap<WebView, Object[]>();

	/** Loads the new page of each web view in the tree, as the engine would. */
	static void load(View v) {
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			Object[] page = loaded.get(web);
			// Only URLs starting with http are fetched, and null is skipped. The same URL again is
			// not fetched again, so its lines stay as first read.
			if (url != null && url.startsWith("http") && (page == null || !url.equals(page[0]))) {
				String html = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders());
				Matcher title = TITLE.matcher(html);
				WebChromeClient chrome = shadowOf(web).getWebChromeClient();
				// A page without a title, or a view without a chrome client, reports nothing.
				if (title.find() && chrome != null)
					chrome.onReceivedTitle(web, title.group(1).trim());
				// The head is cut out before lines are read, so the title and anything else in the
				// head don't show up as text.
				loaded.put(web, new Object[] { url, lines(html.replaceAll("(?is)<head>.*?</head>", "")) });
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				load(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The lines of the page a web view shows. */
	@SuppressWarnings("unchecked")
	static List<String> texts(WebView web) {
		Object[] page = loaded.get(web);
		// A view never loaded gives a new empty list; otherwise the stored list itself is
		// returned.
		return page == null ? new ArrayList<String>() : (List<String>) page[1];
	}

	private static List<String> lines(String html) {
		List<String> lines = new ArrayList<String>();
		// Splits at each opening p, h1 to h6, br, div, li or tr tag, strips all remaining tags and
		// decodes only three entities: "<p>a &amp; b<br>c" gives "a & b" and "c". Empty pieces are
		// dropped.
		for (String block : html.split("(?i)<(p|h\\d|br|div|li|tr)[^>]*>")) {
			String text = block.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
			if (!text.isEmpty())
				lines.add(text);
		}
		return lines;
	}

	private static String fetch(String url, Map<String, String> headers) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null)
				for (Map.Entry<String, String> h : headers.entrySet())
					conn.setRequestProperty(h.getKey(), h.getValue());
			// Codes of 400 and above read the error stream, which may be null, and put the code in
			// front of the reply, e.g. "404 " and then the body.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads byte by byte and decodes as UTF-8 whatever charset the reply names.
			for (int b; in != null && (b = in.read()) >= 0;)
				bytes.write(b);
			return (conn.getResponseCode() < 400 ? "" : conn.getResponseCode() + " ") + bytes.toString("UTF-8");
		} catch (IOException e) {
			// A failed request becomes bracketed text in place of the page, so load goes on.
			return "[" + e + "]";
		}
	}
}
