/*
 * Opens the fixed sign-up address in the homepage layout's WebView, full screen, once per
 * creation.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the service's sign-up page in a WebView.
 */
public class ActivitySignUp extends Activity {

	private static final String SIGN_UP_URL = "https://twitter.com/signup";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if one is asked
		// for afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(SIGN_UP_URL);
	}
}
