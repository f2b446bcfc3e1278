package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

public class SearchTest extends AppTest {

	@Test
	public void resultsPageOnToTheLastOpenTheirTweetsAndANewKeyReloads() throws Exception {
		One home = tab(main(), "One");
		((EditText) home.findViewById(R.id.main_search_edittext)).setText("jazz");
		ActivitySearch search = start(click(home, R.id.main_search_btn));
		List<String> rows = rows(search, R.id.user_text);
		assertEquals(16, rows.size());
		for (String text : rows.subList(0, 15))
			assertTrue(text, text.toLowerCase().contains("jazz"));
		// a page that fails to load is asked for again on the next tap
		pickWhileDown(search, 15, 16);
		pick(search, 15);
		assertEquals(22, rows(search, R.id.user_text).size());
		pick(search, 21);
		assertEquals(22, rows(search, R.id.user_text).size());

		pick(search, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityMoreInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows.get(0), detail.getStringExtra("text"));
		ActivityMoreInfo d = start(detail);
		assertEquals("carol", text(d, R.id.titleID));
		assertEquals("carol", text(d, R.id.userName));

		((EditText) search.findViewById(R.id.main_search_edittext)).setText("sticks");
		search.findViewById(R.id.main_search_btn).performClick();
		rows = rows(search, R.id.user_text);
		assertEquals(2, rows.size());
		assertEquals("Ordered new sticks.", rows.get(0));
	}

	@Test
	public void theSearchTabKeepsItsRowsWhileAnotherSearchComesAndGoes() {
		Main main = main();
		ActivitySearch tab = tab(main, "Four");
		assertEquals(3, rows(tab, R.id.user_text).size());
		One home = tab(main, "One");
		((EditText) home.findViewById(R.id.main_search_edittext)).setText("sticks");
		ActivitySearch other = start(click(home, R.id.main_search_btn));
		assertEquals(2, rows(other, R.id.user_text).size());
		new Instrumentation().callActivityOnDestroy(other);
		assertEquals(3, rows(tab, R.id.user_text).size());
	}
}
