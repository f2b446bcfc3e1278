/*
 * Runs TwitService's polling against the server while a second account, bob, posts a mention and a
 * direct message to alice. The first test checks one notification per kind, ids 1 to 3, each
 * counting 1 item and opening ActivityIntro. It also checks that a quiet cycle adds no recount and
 * that kind 1 goes away once the home tab opens. The second test checks that repeated starts keep
 * one TwitThread and that polling survives a cycle in which every request fails.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.OAuthAuthorization;

public class NotificationTest extends AppTest {

	/** Bob, signed in from another client. */
	private static Twitter bob() throws Exception {
		// A separate twitter4j client signed in with bob's password, so his posts come from
		// outside the app.
		Configuration conf = new ConfigurationBuilder().setOAuthConsumerKey("k").setOAuthConsumerSecret("s").build();
		return new TwitterFactory(conf).getOAuthAuthorizedInstance(
				new OAuthAuthorization(conf, "k", "s").getOAuthAccessToken("bob", "bobpw"));
	}

	@Test
	public void newItemsGiveOneNotificationPerKindUntilTheTabIsSeen() throws Exception {
		Main main = main();
		ActivitySetting setting = start(click(tab(main, "Five"), R.id.myinfo_imgSetting));
		setting.findViewById(R.id.btn_save).performClick();
		Intent polling = shadowOf(app()).getNextStartedService();
		// The service class is looked up from the intent that the settings save started, so the
		// test builds whichever service the app resolves.
		String name = app().getPackageManager().resolveService(polling, 0).serviceInfo.name;
		@SuppressWarnings("unchecked")
		ServiceController<TwitService> service = Robolectric.buildService((Class<TwitService>) Class.forName(name), polling).create();
		// A short interval, set before startCommand, so that several polling cycles fit into the
		// test's sleeps.
		TwitService.mPollingInterval = 3;
		service.startCommand(0, 1);
		Thread.sleep(1100);
		Twitter bob = bob();
		bob.updateStatus("@alice doors open at eight");
		bob.updateStatus("d alice Bring the camera");

		final ShadowNotificationManager shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> shown.size() == 3);
		for (int kind = 1; kind <= 3; kind++) {
			Notification n = shown.getNotification(kind);
			assertEquals(1, n.number);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
			assertEquals(ActivityIntro.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(str(R.string.new_reply_alarm), shown.getNotification(2).tickerText);
		Thread.sleep(3500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After more than one further interval with nothing new, kind 1 still counts 1.
		assertEquals(1, shown.getNotification(1).number);

		tab(main, "One");
		// Opening the home tab cancels its notification.
		assertNull(shown.getNotification(1));
		service.destroy();
	}

	@Test
	public void aSecondStartKeepsOnePollerAndAFailedPollStopsNoLaterNotification() throws Exception {
		main();
		ServiceController<TwitService> service = Robolectric.buildService(TwitService.class).create();
		TwitService.mPollingInterval = 3;
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		// Counts the live TwitThreads owned by this service across all threads in the JVM.
		int pollers = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof TwitService.TwitThread && ((TwitService.TwitThread) t).mParent == service.get())
				pollers++;
		assertEquals(1, pollers);

		// every kind fails for a whole cycle
		StandIn.stop();
		Thread.sleep(3500);
		StandIn.restart();
		bob().updateStatus("@alice second set at ten");
		final ShadowNotificationManager shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// A reply notification after the failing cycle shows that polling carried on.
		waitFor(() -> shown.getNotification(2) != null);
		service.destroy();
	}
}
