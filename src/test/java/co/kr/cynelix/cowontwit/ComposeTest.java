/*
 * Exercises WriteTwit, the compose screen, reached from the home tab's write button or from a
 * tweet's detail screen. Each test types or picks content and sends it. It then checks the result
 * in a toast, or by asking the server for alice's newest tweet through TwitLoadManager's client.
 * Background sends are awaited with settle, and URL shortening with waitFor on the text itself.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ComposeTest extends AppTest {

	/**
	 * Text of the first status in alice's timeline, read after a send to see what reached the
	 * server.
	 */
	private static String newest() throws Exception {
		return ((twitter4j.Status) TwitLoadManager.makeTwitter().getUserTimeline("alice").get(0)).getText();
	}

	@Test
	public void aTypedTweetIsCountedAndPosted() throws Exception {
		WriteTwit write = start(click(tab(main(), "One"), R.id.btnWrite));
		assertEquals("140", text(write, R.id.txt_count));
		((EditText) write.findViewById(R.id.TypeText)).setText("Hello from the stand-in");
		// The counter shows what is left of 140: the typed text has 23 characters, so 140 - 23 =
		// 117.
		assertEquals("117", text(write, R.id.txt_count));
		write.findViewById(R.id.btn_Send).performClick();
		settle();
		assertEquals(str(R.string.write_complete), toast());
		assertTrue(write.isFinishing());
		assertEquals("Hello from the stand-in", newest());
	}

	@Test
	public void repliesMessagesAndQuotesArePrefixedAndEmptyTextIsRefused() {
		Main main = main();
		One home = tab(main, "One");
		ActivityMoreInfo d = DetailTest.detail(home, row(home, "bob"));
		// Reply and quote prefill the text from the detail screen's extras; the quote puts a
		// newline first and appends bob's tweet text.
		assertEquals("@bob ", text(start(click(d, R.id.btnReply)), R.id.TypeText));
		assertEquals("\n RT @bob: " + d.getIntent().getStringExtra("text"), text(start(click(d, R.id.btnQuoteTweet)), R.id.TypeText));
		d.findViewById(R.id.btnWrite).performClick();
		// Write on the detail screen opens a dialog whose DM button starts a compose screen
		// prefilled with the direct-message prefix.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_dm).performClick();
		assertEquals("d bob ", text(start(shadowOf(d).getNextStartedActivity()), R.id.TypeText));

		WriteTwit empty = start(click(tab(main, "One"), R.id.btnWrite));
		empty.findViewById(R.id.btn_Send).performClick();
		assertEquals(str(R.string.plz), toast());
	}

	@Test
	public void aFriendAndAHashTagAreAppended() {
		WriteTwit write = start(click(tab(main(), "One"), R.id.btnWrite));
		write.findViewById(R.id.write_reply).performClick();
		IntentForResult friends = shadowOf(write).getNextStartedActivityForResult();
		UserList list = start(friends.intent);
		pick(list, row(list, "bob"));
		assertTrue(list.isFinishing());
		// The friend picker's result is fed back by hand, as the activity result that the finished
		// UserList returns.
		shadowOf(write).receiveResult(friends.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(" @bob ", text(write, R.id.TypeText));

		write.findViewById(R.id.write_hash).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.popup_edit_text)).setText("#jazz");
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_save).performClick();
		// The hashtag is appended after the existing text, so the spaces around each insert meet:
		// " @bob " + " #jazz ".
		assertEquals(" @bob  #jazz ", text(write, R.id.TypeText));
	}

	@Test
	public void aPickedPhotoGoesThroughTwitPicWithTheText() throws Exception {
		WriteTwit write = start(click(tab(main(), "One"), R.id.btnWrite));
		write.findViewById(R.id.write_load_from_lib).performClick();
		IntentForResult gallery = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// a provider other than the media store answers no path: nothing is picked
		shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
		write.findViewById(R.id.write_load_from_lib).performClick();
		gallery = shadowOf(write).getNextStartedActivityForResult();
		// Gallery.pick registers the media provider and returns the content address of a 40-pixel
		// image, which the provider answers with a file path.
		shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, Gallery.pick(40));
		assertEquals(str(R.string.photo_select_complete), toast());
		((EditText) write.findViewById(R.id.TypeText)).setText("Stage photo");
		write.findViewById(R.id.btn_Send).performClick();
		settle();
		assertEquals(str(R.string.write_complete), toast());
		// The sent text gains a space and a link from the photo host after the typed words.
		assertTrue(newest(), newest().matches("Stage photo http://twitpic.com/\\w+"));

		WriteTwit again = start(click(tab(main(), "One"), R.id.btnWrite));
		// Setting the static TwitData.pw to a wrong value makes this send end with the write_fail
		// toast.
		TwitData.pw = "stale";
		again.findViewById(R.id.write_load_from_lib).performClick();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Gallery.pick(40));
		((EditText) again.findViewById(R.id.TypeText)).setText("Lost photo");
		again.findViewById(R.id.btn_Send).performClick();
		settle();
		assertEquals(str(R.string.write_fail), toast());
	}

	@Test
	public void theFirstUrlIsShortenedThroughBitlyInTheTextAlsoFromHttps() {
		WriteTwit write = start(click(tab(main(), "One"), R.id.btnWrite));
		EditText text = (EditText) write.findViewById(R.id.TypeText);
		text.setText("Tickets at http://tickets.example.com/jazz/friday now");
		write.findViewById(R.id.write_shrink_url).performClick();
		// Shortening runs in the background, so the test waits for the text itself to change.
		waitFor(() -> text.getText().toString().contains("bit.ly"));
		String shortened = text.getText().toString();
		assertTrue(shortened, shortened.matches("Tickets at http://bit.ly/\\w+ now"));
		text.setText("Photos https://photos.example.com/gig here");
		write.findViewById(R.id.write_shrink_url).performClick();
		waitFor(() -> text.getText().toString().contains("bit.ly"));
		shortened = text.getText().toString();
		assertTrue(shortened, shortened.matches("Photos http://bit.ly/\\w+ here"));
	}
}
