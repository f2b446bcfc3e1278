/*
 * Starts the app from its launcher intent and checks ActivityFront's refusal on this test device:
 * a failure toast, finishing and no next screen, with PreferencesManager.context and
 * CustomFont.myNewFace already set.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void theDeviceCheckRefusesTheStandInDeviceAfterSettingTheStatics() {
		ActivityFront front = launch();
		assertEquals("*Failed, Checkdevice.isCertifiedDevice()", toast());
		assertTrue(front.isFinishing());
		assertEquals(app(), PreferencesManager.context);
		assertNotNull(CustomFont.myNewFace);
		assertEquals(null, shadowOf(front).getNextStartedActivity());
	}
}
