package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class SignInTest extends AppTest {

	private static ActivitySignIn signIn(String id, String pw) {
		ActivityIntro intro = intro(null, null);
		settle();
		ActivitySignIn a = start(click(intro, R.id.intro_signin_btn));
		((EditText) a.findViewById(R.id.username)).setText(id);
		((EditText) a.findViewById(R.id.password)).setText(pw);
		return a;
	}

	@Test
	public void theSaveButtonSignsInSavesTheAccountAndOpensMain() {
		ActivitySignIn a = signIn("bob", "bobpw");
		assertSame(CustomFont.myNewFace, ((TextView) a.findViewById(R.id.intro_title)).getTypeface());
		a.findViewById(R.id.sign_in_save_btn).performClick();
		Intent main = next(a);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("bob", main.getStringExtra("id"));
		SharedPreferences saved = app().getSharedPreferences("ID_PW", 0);
		assertEquals("bob", saved.getString("id", null));
		assertEquals("bobpw", saved.getString("pw", null));
	}

	@Test
	public void theKeyboardActionSignsInToo() {
		ActivitySignIn a = signIn("carol", "carolpw");
		((EditText) a.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("carol", next(a).getStringExtra("id"));
	}

	@Test
	public void anEmptyFieldOrARefusedPasswordStaysWithAToast() {
		ActivitySignIn a = signIn("alice", "");
		a.findViewById(R.id.sign_in_save_btn).performClick();
		waitFor(() -> str(R.string.check_id).equals(toast()));
		((EditText) a.findViewById(R.id.password)).setText("nope");
		a.findViewById(R.id.sign_in_save_btn).performClick();
		waitFor(() -> str(R.string.check_network).equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
