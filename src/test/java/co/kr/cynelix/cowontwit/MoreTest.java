/*
 * Checks the More tab ("Five"): it shows the signed-in id, and each button queues its screen, with
 * favourites opened as TYPE 3.
 */
package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;

public class MoreTest extends AppTest {

	@Test
	public void moreOpensWriteMyProfileFavouritesAndSettings() {
		ActivityMore more = tab(main(), "Five");
		assertEquals("alice", ((TextView) more.findViewById(R.id.myinfo_MyId)).getText().toString());
		assertEquals(WriteTwit.class.getName(), click(more, R.id.myinfo_imgWrite).getComponent().getClassName());
		assertEquals("alice", click(more, R.id.myinfo_imgMyProfile).getStringExtra("userName"));
		assertEquals(3, click(more, R.id.myinfo_imgFavorites).getIntExtra("TYPE", 0));
		assertEquals(ActivitySetting.class.getName(), click(more, R.id.myinfo_imgSetting).getComponent().getClassName());
		// The new-lists button queues nothing, so click returns null.
		assertNull(click(more, R.id.myinfo_imgNewLists));
	}
}
