/*
 * Checks that home timeline rows fetch each poster's avatar in the background and store it as a
 * 48-pixel rounded PNG in the app's files, with a PHOTO preference naming it. A row built
 * afterwards must show that image. The test waits for the whole AsyncTask pool and the main looper
 * to go quiet before reading the file.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

public class AvatarTest extends AppTest {

	@Test
	public void rowAvatarsAreDownloadedRoundedSavedAndThenReused() throws Exception {
		One home = tab(main(), "One");
		rows(home, R.id.user_text);
		final File saved = new File(home.getFilesDir(), "bob.png");
		final SharedPreferences photos = app().getSharedPreferences("PHOTO", 0);
		// each row downloads and saves on AsyncTask's executor: wait until no save is left to rewrite the file
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// the pool can look idle for an instant while a worker takes the next task: ask twice
		for (int i = 0; i < 2; i++) {
			Thread.sleep(200);
			waitFor(() -> "bob.png".equals(photos.getString("bob", null)) && tasks.getActiveCount() == 0
					&& tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		}
		Bitmap avatar = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(48, avatar.getWidth());
		// A transparent corner pixel shows the rounding; the centre pixel at (24, 24) must keep
		// the expected opaque colour.
		assertEquals(0, Color.alpha(avatar.getPixel(0, 0)));
		assertEquals(0xFF2E86DE, avatar.getPixel(24, 24));
		assertTrue(photos.getInt("photoCount", 0) >= 1);

		// Row 1, built afresh, must show the same centre colour in its image view's background.
		View row = home.getListAdapter().getView(1, null, home.getListView());
		Bitmap shown = ((BitmapDrawable) row.findViewById(R.id.user_image).getBackground()).getBitmap();
		assertEquals(0xFF2E86DE, shown.getPixel(24, 24));
	}
}
