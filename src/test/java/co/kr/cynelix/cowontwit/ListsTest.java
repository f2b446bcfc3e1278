/*
 * Checks paging in two lists: a profile's tweets tab and the followers list each have a row that
 * loads more when tapped, and other rows open detail or profile screens.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** A user's tweets (FriendTimeLine) and friends and followers (UserList). */
public class ListsTest extends AppTest {

	@Test
	public void aUsersTweetsComeInPagesOfTwentyWhileTheyAreFull() throws Exception {
		FriendTimeLine tweets = tab(ProfileTest.profile("bob"), "tab2");
		// 21 rows; tapping position 20 loads the next page.
		assertEquals(21, rows(tweets, R.id.user_text).size());
		// a page that fails to load is asked for again on the next tap
		pickWhileDown(tweets, 20, 21);
		pick(tweets, 20);
		assertEquals(30, rows(tweets, R.id.user_text).size());
		pick(tweets, 29);
		// Once the list has grown to 30 rows, its last row starts nothing and adds nothing.
		assertEquals(null, shadowOf(tweets).getNextStartedActivity());
		assertEquals(30, rows(tweets, R.id.user_text).size());
		pick(tweets, 0);
		Intent detail = shadowOf(tweets).getNextStartedActivity();
		assertEquals("Back home, what a jazz night.", detail.getStringExtra("text"));
	}

	@Test
	public void followersComeTwentyMoreAPageAndOpenTheirProfiles() {
		ActivityProfileMain page = ProfileTest.page(ProfileTest.profile("alice"));
		UserList followers = start(click(page, R.id.profile_btn_followers));
		assertEquals(21, rows(followers, R.id.user_id).size());
		pick(followers, 20);
		// Followers grow from 21 to 24 rows, and tapping the last one again leaves 24.
		assertEquals(24, rows(followers, R.id.user_id).size());
		pick(followers, 23);
		assertEquals(24, rows(followers, R.id.user_id).size());
		pick(followers, row(followers, "bob"));
		Intent profile = shadowOf(followers).getNextStartedActivity();
		assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("userName"));
	}
}
