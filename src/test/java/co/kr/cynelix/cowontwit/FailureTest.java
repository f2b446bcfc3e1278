package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What the screens show when the server cannot be reached. */
public class FailureTest extends AppTest {

	@Test
	public void aFailedRequestIsToastedAndLeavesTheScreensEmpty() {
		Main main = main();
		ActivityProfile profile = start(click(tab(main, "Five"), R.id.myinfo_imgMyProfile));
		StandIn.stop();
		One home = tab(main, "One");
		assertEquals(0, rows(home, R.id.user_text).size());
		assertEquals(str(R.string.loading_error), toast());
		ProfileTest.page(profile);
		assertEquals("alice" + str(R.string.profile_loading_fail), toast());
	}
}
