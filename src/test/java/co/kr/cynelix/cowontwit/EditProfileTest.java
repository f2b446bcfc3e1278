/*
 * Tests ActivityEditProfile, reached from the profile page's edit button. Each field is changed
 * through a text dialog, and a new picture comes from the album. Save sends everything to the
 * server and finishes the screen. Results are read back with showUser, and the picture is also
 * checked in the app's files and in the PHOTO preferences.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.User;

public class EditProfileTest extends AppTest {

	/**
	 * Clicks a field's button, types into the dialog it opens, then presses the dialog's save; the
	 * button then shows the typed value.
	 */
	private static void popup(Activity a, int button, String typed) {
		a.findViewById(button).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.popup_edit_text)).setText(typed);
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_save).performClick();
	}

	@Test
	public void editedFieldsAndAnAlbumPhotoAreSavedOnTheServer() throws Exception {
		ActivityProfileMain page = ProfileTest.page(ProfileTest.profile("alice"));
		ActivityEditProfile edit = start(click(page, R.id.profile_iv_edit));
		assertEquals("Alice Kim", ((Button) edit.findViewById(R.id.editProfile_imgName)).getText().toString());
		popup(edit, R.id.editProfile_imgName, "Alice K.");
		popup(edit, R.id.editProfile_imgLocation, "Jeju");
		popup(edit, R.id.editProfile_imgBio, "Jazz every day.");
		assertEquals("Jeju", ((Button) edit.findViewById(R.id.editProfile_imgLocation)).getText().toString());

		edit.findViewById(R.id.editProfile_imgprofileImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_load_photo_from_album).performClick();
		IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		// A 64-pixel square from Gallery, so the uploaded picture can be recognised by its width.
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, Gallery.pick(64));

		edit.findViewById(R.id.editProfile_imgSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals("alice" + str(R.string.profile_change_complete), toast());
		User alice = TwitLoadManager.makeTwitter().showUser("alice");
		assertEquals("Alice K.", alice.getName());
		assertEquals("Jeju", alice.getLocation());
		assertEquals("Jazz every day.", alice.getDescription());
		// The URL, never edited, keeps the value the server had.
		assertEquals("http://alice.example.com", alice.getURL().toString());
		assertEquals(64, TimeLineItem.downloadFile(alice.getProfileImageURL().toString()).getWidth());
		assertTrue(new File(edit.getFilesDir(), "alice.png").exists());
		assertEquals("alice.png", app().getSharedPreferences("PHOTO", 0).getString("alice", null));
	}

	@Test
	public void aFieldWithoutValueIsSavedEmpty() throws Exception {
		// carol signs in fresh and saves without touching any field.
		Main main = start(next(intro("carol", "carolpw")));
		ActivityProfileMain page = ProfileTest.page(start(click(tab(main, "Five"), R.id.myinfo_imgMyProfile)));
		ActivityEditProfile edit = start(click(page, R.id.profile_iv_edit));
		edit.findViewById(R.id.editProfile_imgSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals("carol" + str(R.string.profile_change_complete), toast());
		// Her empty URL field is sent as empty, which the server reports back as no URL at all.
		assertNull(TwitLoadManager.makeTwitter().showUser("carol").getURL());
	}
}
