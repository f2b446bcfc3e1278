package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on that need no server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static String ago(long millis) {
		return new TimeLineItem("a", "A", new Date(System.currentTimeMillis() - millis), "t", null, 1).writeTime;
	}

	@Test
	public void timeTextsCountMinutesThenHoursThenGiveTheDate() {
		assertNull(new TimeLineItem(null, null, null, null, null, 0).writeTime);
		assertEquals("0 Mins ago", ago(30000));
		assertEquals("1 Min ago", ago(90000));
		assertEquals("59 Mins ago", ago(59 * 60000 + 30000));
		assertEquals("1 Hour ago", ago(90 * 60000));
		assertEquals("23 Hours ago", ago(23 * 3600000 + 60000));
		Date old = new Date(System.currentTimeMillis() - 25 * 3600000L);
		assertEquals(new SimpleDateFormat("yy.MM.dd a.hh").format(old),
				new TimeLineItem("a", "A", old, "t", null, 1).writeTime);
	}
}
