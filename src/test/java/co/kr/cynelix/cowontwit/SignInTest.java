package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class SignInTest extends AppTest {

	private static ActivitySignIn signIn(String id, String pw) {
		ActivitySignIn a = start(click(intro(null, null), R.id.intro_signin_btn));
		((EditText) a.findViewById(R.id.username)).setText(id);
		((EditText) a.findViewById(R.id.password)).setText(pw);
		return a;
	}

	@Test
	public void theSaveButtonSignsInSavesTheAccountAndOpensMain() {
		ActivitySignIn a = signIn("bob", "bobpw");
		assertSame(CustomFont.myNewFace, ((TextView) a.findViewById(R.id.intro_title)).getTypeface());
		Intent main = click(a, R.id.sign_in_save_btn);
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
		assertNull(click(a, R.id.sign_in_save_btn));
		settle();
		assertEquals(str(R.string.check_id), toast());
		((EditText) a.findViewById(R.id.password)).setText("nope");
		assertNull(click(a, R.id.sign_in_save_btn));
		settle();
		assertEquals(str(R.string.check_network), toast());
	}
}
