package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

/** Home timeline, mentions, direct messages, favourites and retweets: all One, by TYPE. */
public class TimelineTest extends AppTest {

	private static boolean own(One one, int position) {
		View row = one.getListAdapter().getView(position, null, one.getListView());
		return ((ColorDrawable) row.getBackground()).getColor() == 0xFFE3F2FD;
	}

	/** The first row shown once the list is laid out. */
	private static int top(ListView list) {
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getFirstVisiblePosition();
	}

	@Test
	public void homeShowsAPageWithOwnTweetsApartAndOpensTheirScreens() {
		One home = tab(main(), "One");
		List<String> rows = rows(home, R.id.user_text);
		assertEquals(21, rows.size());
		assertEquals("A new jazz photo book arrived!", rows.get(0));
		assertEquals(str(R.string.loading_more_page), rows.get(20));
		assertEquals("alice", rows(home, R.id.user_id).get(2));
		assertTrue(own(home, 2));
		assertTrue(!own(home, 1));

		pick(home, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityMoreInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals("bob", detail.getStringExtra("userName"));
		assertEquals("Bob Lee", detail.getStringExtra("userScreenName"));
		assertEquals("Back home, what a jazz night.", detail.getStringExtra("text"));
		assertEquals("30 Mins ago", detail.getStringExtra("writeTime"));
		assertTrue(detail.getLongExtra("statusId", 0) > 0);

		assertEquals(WriteTwit.class.getName(), click(home, R.id.btnWrite).getComponent().getClassName());
		((EditText) home.findViewById(R.id.main_search_edittext)).setText("jazz");
		assertEquals("jazz", click(home, R.id.main_search_btn).getStringExtra("SearchKey"));
	}

	@Test
	public void theLastRowLoadsTheNextPageRefreshStartsOverAndTheEndIsToasted() throws Exception {
		One home = tab(main(), "One");
		rows(home, R.id.user_text);
		// a page that fails to load is asked for again on the next tap
		pickWhileDown(home, 20, 21);
		pick(home, 20);
		assertEquals(41, rows(home, R.id.user_text).size());
		pick(home, 40);
		assertEquals(42, rows(home, R.id.user_text).size());
		pick(home, 41);
		settle();
		assertEquals(42, home.getListAdapter().getCount());
		assertEquals(str(R.string.nomore_text), toast());
		top(home.getListView());
		home.getListView().setSelection(20);
		assertEquals(20, top(home.getListView()));
		home.findViewById(R.id.btnRefresh).performClick();
		assertEquals(21, rows(home, R.id.user_text).size());
		assertEquals(0, top(home.getListView()));
		home.getListView().setSelection(5);
		assertEquals(5, top(home.getListView()));
		home.findViewById(R.id.titleID).performClick();
		assertEquals(0, top(home.getListView()));
	}

	@Test
	public void mentionsAreTheTweetsNamingMe() {
		One mentions = tab(main(), "Two");
		List<String> rows = rows(mentions, R.id.user_text);
		assertEquals(7, rows.size());
		for (String text : rows.subList(0, 6))
			assertTrue(text, text.contains("@alice"));
	}

	@Test
	public void directMessagesMergeReceivedAndSentNewestFirst() {
		One messages = tab(main(), "Three");
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.btnWrite).getVisibility());
		List<String> rows = rows(messages, R.id.user_text);
		assertEquals("Thanks, see you there.", rows.get(0));
		assertEquals("Sure, I will put you both on the list.", rows.get(1));
		assertEquals("Can you send me the venue address?", rows.get(2));
		assertEquals("Yes! Can I bring Carol?", rows.get(3));
		assertEquals("Are you coming to the gig on Friday?", rows.get(4));
		assertEquals(6, rows.size());
	}

	@Test
	public void favouritesAreMineOrTheProfileUsersAlsoAfterAPause() {
		One mine = start(click(tab(main(), "Five"), R.id.myinfo_imgFavorites));
		assertEquals(3, rows(mine, R.id.user_text).size());
		One his = tab(ProfileTest.profile("bob"), "tab4");
		assertEquals("Writing code with jazz in the background. Focus mode.", rows(his, R.id.user_text).get(0));
		new Instrumentation().callActivityOnPause(his);
		new Instrumentation().callActivityOnResume(his);
		assertEquals("bob", text(his, R.id.titleID));
		his.findViewById(R.id.btnRefresh).performClick();
		assertEquals("Writing code with jazz in the background. Focus mode.", rows(his, R.id.user_text).get(0));
	}
}
