package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host (README): starts the launcher as a user would, then ActivityIntro, the
 * first screen behind the device check, and prints what each shows. It holds no app logic.
 */
public class StartApp extends AppTest {

	@Test
	public void run() {
		ActivityFront front = launch();
		show("ActivityFront", front);
		show("ActivityIntro", start(new Intent(front, ActivityIntro.class)));
	}

	private static void show(String name, Activity a) {
		settle();
		System.out.println("== " + name + (a.isFinishing() ? " (finished)" : ""));
		if (toast() != null)
			System.out.println("toast: " + toast());
		ShadowToast.reset();
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			System.out.println("text: " + ((TextView) v).getText());
		else if (v.hasOnClickListeners())
			System.out.println("button: " + v.getResources().getResourceEntryName(v.getId()));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i));
	}
}
