/*
 * Checks Main's tab host right after sign-in: the screen and TYPE each tab gets, the search tab's
 * key, and the signed-in id. It also checks that the polling service starts only when the SETTING
 * preference turns the alarm on.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class MainTest extends AppTest {

	@Test
	public void fiveTabsOpenTheirScreensWithTheirTypes() {
		Main main = main();
		String[] tags = { "One", "Two", "Three", "Four", "Five" };
		String[] screens = { "One", "One", "One", "ActivitySearch", "ActivityMore" };
		for (int i = 0; i < 5; i++) {
			Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals("co.kr.cynelix.cowontwit." + screens[i], content.getComponent().getClassName());
			// TYPE equals the tab's index, so the three One tabs are told apart only by it.
			assertEquals(i, content.getIntExtra("TYPE", -1));
		}
		assertEquals(str(R.string.cowon), ((ActivitySearch) tab(main, "Four")).searchKey);
		assertEquals("alice", TwitData.id);
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void theSavedAlarmSettingStartsThePollingService() {
		app().getSharedPreferences("SETTING", 0).edit().putBoolean("isAlarmOn", true).commit();
		main();
		assertEquals("service.TwitPolling", shadowOf(app()).getNextStartedService().getAction());
	}
}
