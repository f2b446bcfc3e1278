package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

public class SignUpTest extends AppTest {

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void introAndSettingsOpenTheSignUpPage() {
		ActivityIntro intro = intro(null, null);
		settle();
		assertEquals("https://twitter.com/signup", loaded(start(click(intro, R.id.intro_signup_btn))));
		ActivityMore more = tab(main(), "Five");
		ActivitySetting setting = start(click(more, R.id.myinfo_imgSetting));
		assertEquals("https://twitter.com/signup", loaded(start(click(setting, R.id.setting_btn_sign_up))));
	}
}
