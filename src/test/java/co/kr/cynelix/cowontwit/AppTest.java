/*
 * Base for the app's Robolectric tests: each test class shares one server, started by StandIn
 * before its tests and stopped after them. Screens are started from the exact intents the app
 * queued. The usual path is launch, then intro, then next until Main is queued. The waiting
 * helpers run the main looper between polls, so results posted back from background work reach the
 * views before anything is read.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: each screen is started from the intent the app builds for it,
 * against a fresh stand-in server for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Polled by waitFor after each pass of the main looper until holds returns true.
	 */
	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startServer() throws IOException {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	/** The launcher, started as the host starts it; on this machine's stand-in device it refuses. */
	static ActivityFront launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/**
	 * Fully sets up the activity that the intent's component names, passing the intent so
	 * getIntent returns it; the intent must name a component, and a class that cannot be loaded
	 * fails the test.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen behind the launcher: ActivityIntro, with this account saved (null: none). */
	static ActivityIntro intro(String id, String pw) {
		// Runs the launcher first so that what ActivityFront sets before refusing, such as
		// PreferencesManager.context, is in place.
		launch();
		// commit writes synchronously, so ActivityIntro finds the account as soon as it is
		// created.
		if (id != null)
			app().getSharedPreferences("ID_PW", 0).edit().putString("id", id).putString("pw", pw)
					.putString("ID_PW", "saved").commit();
		// started screens are queued app-wide: leave none from earlier screens for next(intro)
		shadowOf(app()).clearNextStartedActivities();
		return start(new Intent(app(), ActivityIntro.class));
	}

	/** Main, opened by Intro's automatic sign-in of alice. */
	static Main main() {
		return start(next(intro("alice", "alicepw")));
	}

	/** The activity of one tab, started from its TabSpec's content intent. */
	static <T extends Activity> T tab(TabActivity host, String tag) {
		return start(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	static Intent next(Activity a) {
		// A one-slot array because the anonymous Condition cannot assign a local; each poll
		// consumes one queued intent.
		final Intent[] next = new Intent[1];
		final Activity from = a;
		waitFor(new Condition() {
			public boolean holds() {
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Does not wait: returns what is next in the activity's queue right after the click, or null.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs work posted to the main thread, such as results of background tasks, before
			// each check; the test fails after 30 seconds of polls spaced 20 ms apart.
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Waits until the latest progress dialog is gone. */
	static void settle() {
		waitFor(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of one view in each row the list shows, as its adapter draws it. */
	static List<String> rows(ListActivity a, int viewId) {
		// Waits for progress dialogs first, so a list that is still loading is not read early; a
		// null adapter gives an empty list.
		settle();
		ListAdapter adapter = a.getListAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, a.getListView());
			texts.add(((TextView) row.findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	/** The position of the first row whose user_id is this name. */
	static int row(ListActivity a, String name) {
		return rows(a, R.id.user_id).indexOf(name);
	}

	static void pick(ListActivity a, int position) {
		a.getListView().performItemClick(null, position, position);
	}

	/** Picks the row with the server down, sees the list keep its rows, then brings the server back. */
	static void pickWhileDown(ListActivity a, int position, int kept) throws IOException {
		// Stops the server before the tap so the request fails; the number of rows read afterwards
		// must equal kept, and restart brings the server back.
		StandIn.stop();
		pick(a, position);
		assertEquals(kept, rows(a, R.id.user_text).size());
		StandIn.restart();
	}
}
