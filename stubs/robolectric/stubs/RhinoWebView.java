/*
 * Stand-in for the JavaScript engine of android.webkit.WebView under Robolectric, whose WebView
 * runs no JavaScript: a shadow, named in src/test/resources/robolectric.properties, that hands the
 * page's scripts to Rhino. It binds the objects given to addJavascriptInterface under their names;
 * loadUrl of a file:///android_asset/ page starts a fresh page scope holding them and evaluates
 * the page's scripts in order (those with src read from the app's assets, and inline ones);
 * loadUrl("javascript:...") evaluates that code in the current page's scope. Nothing more.
 */
package stubs;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RhinoWebView extends ShadowWebView {
	private static final String ASSETS = "file:///android_asset/";
	/**
	 * Matches only bare script tags or ones whose sole attribute is src; a real WebView runs
	 * script tags with other attributes too.
	 */
	private static final Pattern SCRIPT = Pattern.compile("<script(?: src=\"([^\"]*)\")?>(.*?)</script>", Pattern.DOTALL);

	@RealObject
	private WebView realWebView;
	private final Map<String, Object> bound = new LinkedHashMap<>();
	private Scriptable page;

	@Implementation
	protected void addJavascriptInterface(Object object, String name) {
		bound.put(name, object);
	}

	@Implementation
	protected void loadUrl(String url) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			// Other URLs load nothing here, where a real WebView would fetch and show them.
			if (url.startsWith("javascript:")) {
				cx.evaluateString(page, url.substring("javascript:".length()), url, 1, null);
			} else if (url.startsWith(ASSETS)) {
				page = cx.initStandardObjects();
				for (Map.Entry<String, Object> entry : bound.entrySet()) {
					ScriptableObject.putProperty(page, entry.getKey(), Context.javaToJS(entry.getValue(), page));
				}
				Matcher script = SCRIPT.matcher(asset(url.substring(ASSETS.length())));
				while (script.find()) {
					String src = script.group(1);
					cx.evaluateString(page, src == null ? script.group(2) : asset(src), src == null ? url : src, 1, null);
				}
			}
		} finally {
			Context.exit();
		}
	}

	private String asset(String name) {
		try (InputStream in = realWebView.getContext().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
