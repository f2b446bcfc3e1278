package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTest {

	@Test
	public void resultsPageOnOpenTheirTweetsAndANewKeyReloads() {
		One home = tab(main(), "One");
		((EditText) home.findViewById(R.id.main_search_edittext)).setText("jazz");
		ActivitySearch search = start(click(home, R.id.main_search_btn));
		List<String> rows = rows(search, R.id.user_text);
		assertEquals(16, rows.size());
		for (String text : rows.subList(0, 15))
			assertTrue(text, text.toLowerCase().contains("jazz"));
		pick(search, 15);
		assertEquals(22, rows(search, R.id.user_text).size());

		pick(search, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityMoreInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows.get(0), detail.getStringExtra("text"));
		assertEquals("carol", detail.getStringExtra("userName"));

		((EditText) search.findViewById(R.id.main_search_edittext)).setText("sticks");
		search.findViewById(R.id.main_search_btn).performClick();
		rows = rows(search, R.id.user_text);
		assertEquals(2, rows.size());
		assertEquals("Ordered new sticks.", rows.get(0));
	}
}
