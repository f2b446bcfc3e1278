/*
 * Tests ActivityIntro's three starts: no saved account, an account the server accepts, and one it
 * refuses. An accepted account leads to a queued Main intent; otherwise the screen hides its front
 * image and offers sign-in and sign-up.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class IntroTest extends AppTest {

	@Test
	public void withoutAccountBackRestartsThePackageAndTheButtonsLeadToSignInAndSignUp() {
		ActivityIntro intro = intro(null, null);
		settle();
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.frontImage).getVisibility());
		intro.onBackPressed();
		// Back passes the app's own package name to ActivityManager, which the shadow records as
		// the background package.
		assertEquals(app().getPackageName(),
				shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		assertEquals(ActivitySignIn.class.getName(), click(intro, R.id.intro_signin_btn).getComponent().getClassName());
		assertEquals(ActivitySignUp.class.getName(), click(intro, R.id.intro_signup_btn).getComponent().getClassName());
	}

	@Test
	public void anAcceptedAccountSignsInAndOpensMain() {
		// next waits for the sign-in to finish; Main receives the same id and pw as extras.
		Intent main = next(intro("alice", "alicepw"));
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("alice", main.getStringExtra("id"));
		assertEquals("alicepw", main.getStringExtra("pw"));
		settle();
		assertEquals("alice" + str(R.string.log_in), toast());
	}

	@Test
	public void aRefusedAccountShowsTheErrorAndTheButtons() {
		ActivityIntro intro = intro("alice", "wrong");
		settle();
		assertEquals(str(R.string.loading_error), toast());
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.frontImage).getVisibility());
		assertEquals(ActivitySignIn.class.getName(), click(intro, R.id.intro_signin_btn).getComponent().getClassName());
	}
}
