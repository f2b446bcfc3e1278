/*
 * Stops the server once the profile and edit screens are open, then checks each failure: an empty
 * home list with loading_error, a profile load error, and a failed save that stays open.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

/** What the screens show when the server cannot be reached. */
public class FailureTest extends AppTest {

	@Test
	public void aFailedRequestIsToastedAndLeavesTheScreensEmpty() throws Exception {
		Main main = main();
		ActivityProfile profile = start(click(tab(main, "Five"), R.id.myinfo_imgMyProfile));
		ActivityEditProfile edit = start(click(ProfileTest.page(profile), R.id.profile_iv_edit));
		StandIn.stop();
		One home = tab(main, "One");
		assertEquals(0, rows(home, R.id.user_text).size());
		assertEquals(str(R.string.loading_error), toast());
		ProfileTest.page(profile);
		assertEquals("alice" + str(R.string.profile_loading_fail), toast());
		// a profile save that fails keeps the screen open, with no word of success
		edit.findViewById(R.id.editProfile_imgSave).performClick();
		waitFor(() -> toast().contains("TwitterException{"));
		// The pause and a further looper pass give a late success toast or finish time to appear
		// before the last checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toast().contains("TwitterException{"));
		assertFalse(edit.isFinishing());
	}
}
