package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Profiles, their retweets popup and web button. */
public class ProfileTest extends AppTest {

	static ActivityProfile profile(String name) {
		Main main = main();
		if (name.equals("alice"))
			return start(click(tab(main, "Five"), R.id.myinfo_imgMyProfile));
		One home = tab(main, "One");
		return start(click(DetailTest.detail(home, row(home, name)), R.id.belowTitle));
	}

	static ActivityProfileMain page(ActivityProfile profile) {
		ActivityProfileMain page = tab(profile, "tab1");
		settle();
		return page;
	}

	@Test
	public void anotherUsersProfileShowsTheServersDataAndFollowsAndUnfollows() throws Exception {
		ActivityProfile profile = profile("bob");
		assertNull(shadowOf(profile.getTabHost()).getSpecByTag("tab3"));
		ActivityProfileMain page = page(profile);
		assertEquals("Bob Lee", text(page, R.id.profile_tv_name));
		assertEquals("bob", text(page, R.id.profile_tv_id));
		assertEquals("Drummer. Collects records & old players.", text(page, R.id.profile_btn_job));
		assertEquals("Busan", text(page, R.id.profile_btn_location));
		assertEquals("1", text(page, R.id.profile_btn_following));
		assertEquals("1", text(page, R.id.profile_btn_followers));
		assertEquals("29", text(page, R.id.profile_btn_tweets));
		assertEquals("1", text(page, R.id.profile_btn_favorite));
		assertEquals(View.VISIBLE, page.findViewById(R.id.profile_iv_write).getVisibility());

		page.findViewById(R.id.profile_btn_follow).performClick();
		assertEquals("bob" + str(R.string.unfollow_success), toast());
		assertFalse(TwitLoadManager.makeTwitter().existsFriendship("alice", "bob"));
		page.findViewById(R.id.profile_btn_follow).performClick();
		assertEquals("bob" + str(R.string.follow_success), toast());
		assertTrue(TwitLoadManager.makeTwitter().existsFriendship("alice", "bob"));

		page.findViewById(R.id.profile_btn_job).performClick();
		assertEquals(text(page, R.id.profile_btn_job),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_long_bio)).getText().toString());
		assertEquals("friends", click(page, R.id.profile_btn_following).getStringExtra("type"));
		assertEquals("followers", click(page, R.id.profile_btn_followers).getStringExtra("type"));
		assertEquals(FriendTimeLine.class.getName(), click(page, R.id.profile_btn_tweets).getComponent().getClassName());
		Intent favourites = click(page, R.id.profile_btn_favorite);
		assertEquals(3, favourites.getIntExtra("TYPE", 0));
		assertEquals("bob", favourites.getStringExtra("userName"));
		page.findViewById(R.id.profile_iv_write).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_reply).performClick();
		assertEquals("bob", shadowOf(page).getNextStartedActivity().getStringExtra("userName"));
	}

	@Test
	public void theOwnProfileHasMentionsEditAndTheRetweetsPopup() {
		ActivityProfile profile = profile("alice");
		assertEquals(1, shadowOf(shadowOf(profile.getTabHost()).getSpecByTag("tab3")).getContentAsIntent().getIntExtra("TYPE", 0));
		ActivityProfileMain page = page(profile);
		assertEquals("Alice Kim", text(page, R.id.profile_tv_name));
		assertEquals("23", text(page, R.id.profile_btn_followers));
		assertEquals(View.GONE, page.findViewById(R.id.profile_btn_follow).getVisibility());
		Intent edit = click(page, R.id.profile_iv_edit);
		assertEquals(ActivityEditProfile.class.getName(), edit.getComponent().getClassName());
		assertEquals("Seoul", edit.getStringExtra("location"));

		page.findViewById(R.id.profile_btn_retweet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_retweets_by_me).performClick();
		One byMe = start(shadowOf(page).getNextStartedActivity());
		assertEquals("RT @bob: Jazz trio tonight at the corner bar.", rows(byMe, R.id.user_text).get(0));
		assertEquals(2, byMe.getListAdapter().getCount());
		page.findViewById(R.id.profile_btn_retweet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_mytweets_retweeted).performClick();
		One ofMe = start(shadowOf(page).getNextStartedActivity());
		assertEquals("Writing code with jazz in the background. Focus mode.", rows(ofMe, R.id.user_text).get(0));
	}

	@Test
	public void theWebButtonOpensTheProfilesPage() {
		ActivityWeb web = start(click(page(profile("bob")), R.id.profile_btn_web));
		assertEquals("http://bob.example.com", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
