package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(new SimpleDateFormat("yy.MM.dd a.HH").format(old),
				new TimeLineItem("a", "A", old, "t", null, 1).writeTime);
	}

	@Test
	public void everySavedPhotoCountsAndUnknownUsersHaveNone() {
		PreferencesManager.context = RuntimeEnvironment.getApplication();
		PreferencesManager.setPhotoDataByKey("bob", "bob.png");
		PreferencesManager.setPhotoDataByKey("bob", "bob.png");
		assertEquals("bob.png", PreferencesManager.getPhotoDataByKey("bob").mValue);
		assertNull(PreferencesManager.getPhotoDataByKey("carol").mValue);
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("PHOTO", 0).getInt("photoCount", 0));
	}

	@Test
	public void aMessageWinsOverAQuoteAndTheCounterGoesNegative() {
		Intent both = new Intent(RuntimeEnvironment.getApplication(), WriteTwit.class)
				.putExtra("userName", "bob").putExtra("hint", "x").putExtra("isQuote", true).putExtra("DM", true);
		WriteTwit write = Robolectric.buildActivity(WriteTwit.class, both).setup().get();
		EditText text = (EditText) write.findViewById(R.id.TypeText);
		assertEquals("d bob ", text.getText().toString());
		text.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals("-10", ((TextView) write.findViewById(R.id.txt_count)).getText().toString());
	}
}
