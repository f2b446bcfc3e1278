/*
 * Covers ActivityMoreInfo, the screen a timeline row opens: its text, its action buttons, and what
 * they send to the server or start. detail reaches it the way a user does: it waits for the home
 * list to load, taps a row and starts the queued intent. Results of server actions are checked by
 * fetching the account's favourites, retweets or timeline again and looking for the tweet's id.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.Paging;
import twitter4j.Status;

public class DetailTest extends AppTest {

	static ActivityMoreInfo detail(One list, int position) {
		rows(list, R.id.user_text);
		pick(list, position);
		return start(next(list));
	}

	/**
	 * Matches a status by its own id or by the id of the status it retweets, so a retweet of the
	 * tweet counts too.
	 */
	private static boolean holds(List<Status> statuses, long id) {
		for (Status s : statuses)
			if (s.getId() == id || (s.getRetweetedStatus() != null && s.getRetweetedStatus().getId() == id))
				return true;
		return false;
	}

	@Test
	public void anothersTweetShowsAndIsFavouritedRetweetedRepliedQuotedSharedAndOpened() throws Exception {
		One home = tab(main(), "One");
		ActivityMoreInfo d = detail(home, row(home, "bob"));
		// The id the row passed in its intent, used to find the tweet on the server afterwards.
		long id = d.getIntent().getLongExtra("statusId", 0);
		assertEquals("bob", ((TextView) d.findViewById(R.id.titleID)).getText().toString());
		assertEquals("Bob Lee", ((TextView) d.findViewById(R.id.userName)).getText().toString());
		assertEquals("Back home, what a jazz night.", ((TextView) d.findViewById(R.id.textContent)).getText().toString());
		// Delete is hidden on another user's tweet, and retweet on the account's own, as the
		// second test checks.
		assertEquals(View.GONE, d.findViewById(R.id.btnDelete).getVisibility());

		d.findViewById(R.id.btnAddFavorate).performClick();
		// Favourite and retweet report back with toasts once their requests finish, so each toast
		// is awaited before the server is queried.
		waitFor(() -> str(R.string.favorate_success).equals(toast()));
		assertTrue(holds(TwitLoadManager.makeTwitter().getFavorites(), id));
		d.findViewById(R.id.btnRetweet).performClick();
		waitFor(() -> str(R.string.retweet_success).equals(toast()));
		assertTrue(holds(TwitLoadManager.makeTwitter().getRetweetedByMe(new Paging(1)), id));

		Intent reply = click(d, R.id.btnReply);
		assertEquals("bob", reply.getStringExtra("userName"));
		assertEquals("Back home, what a jazz night.", reply.getStringExtra("hint"));
		assertFalse(reply.getBooleanExtra("isQuote", false));
		assertTrue(click(d, R.id.btnQuoteTweet).getBooleanExtra("isQuote", false));
		// Share wraps a plain-text send intent in a chooser; the tweet text travels as EXTRA_TEXT
		// of the wrapped intent.
		Intent share = click(d, R.id.btnLink);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("Back home, what a jazz night.",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Intent profile = click(d, R.id.belowTitle);
		assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("bob", profile.getStringExtra("userName"));

		d.findViewById(R.id.btnWrite).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTwit);
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_dm).performClick();
		Intent dm = shadowOf(d).getNextStartedActivity();
		assertTrue(dm.getBooleanExtra("DM", false));
		assertEquals("bob", dm.getStringExtra("userName"));
	}

	@Test
	public void anOwnTweetIsDeletedOnTheServer() throws Exception {
		One home = tab(main(), "One");
		ActivityMoreInfo d = detail(home, row(home, "alice"));
		long id = d.getIntent().getLongExtra("statusId", 0);
		assertEquals(View.GONE, d.findViewById(R.id.btnRetweet).getVisibility());
		d.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> str(R.string.delete_success).equals(toast()));
		assertFalse(holds(TwitLoadManager.makeTwitter().getUserTimeline("alice"), id));
	}

	@Test
	public void withoutAStatusIdNothingIsSent() {
		Main main = main();
		// A detail screen started without a statusId: favourite and retweet toast their errors at
		// once, with no wait.
		ActivityMoreInfo d = start(new Intent(main, ActivityMoreInfo.class).putExtra("userName", "bob"));
		d.findViewById(R.id.btnAddFavorate).performClick();
		assertEquals(str(R.string.favorate_error), toast());
		d.findViewById(R.id.btnRetweet).performClick();
		assertEquals(str(R.string.retweet_error), toast());
	}
}
