/*
 * Loads the page named by the starting intent's "url" extra into the web_page layout's WebView,
 * with no title bar.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows a profile's web page. The "url" extra arrives as a CharSequence (the web button's text).
 */
public class ActivityWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_page);

		// Read as a CharSequence and turned into a String for loadUrl.
		CharSequence url = getIntent().getCharSequenceExtra("url");
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(url.toString());
	}
}
