package co.kr.cynelix.cowontwit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTest {

	static ActivitySetting settings() {
		return start(click(tab(main(), "Five"), R.id.myinfo_imgSetting));
	}

	@Test
	public void saveStoresTheChoicesStartsThePollingAndSetsItsFlags() {
		ActivitySetting s = settings();
		CheckBox sound = (CheckBox) s.findViewById(R.id.setting_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		Spinner interval = (Spinner) s.findViewById(R.id.setting_time_interval);
		assertEquals(4, interval.getCount());
		interval.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.btn_save).performClick();
		assertEquals(str(R.string.alarm_setting_save), toast());
		assertTrue(s.isFinishing());
		SharedPreferences saved = app().getSharedPreferences("SETTING", 0);
		assertFalse(saved.getBoolean("isAlarmSoundOn", true));
		assertTrue(saved.getBoolean("isAlarmOn", false));
		Intent polling = shadowOf(app()).getNextStartedService();
		assertEquals("service.TwitPolling", polling.getAction());
		assertFalse(TwitService.mSoundFlag);
		assertTrue(TwitService.mViberateFlag);
		Robolectric.buildService(TwitService.class, polling).create();
		assertEquals(1800, TwitService.mPollingInterval);

		s = settings();
		assertFalse(((CheckBox) s.findViewById(R.id.setting_sound)).isChecked());
		s.findViewById(R.id.setting_alarm).performClick();
		assertEquals(View.INVISIBLE, s.findViewById(R.id.setting_alarm_more).getVisibility());
		s.findViewById(R.id.btn_save).performClick();
		assertEquals("service.TwitPolling", shadowOf(app()).getNextStoppedService().getAction());
		s = settings();
		assertEquals(View.INVISIBLE, s.findViewById(R.id.setting_alarm_more).getVisibility());
		s.findViewById(R.id.setting_alarm).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_alarm_more).getVisibility());
	}

	@Test
	public void signOutForgetsTheAccountAndReturnsToIntro() {
		ActivitySetting s = settings();
		assertEquals(ActivitySignIn.class.getName(), click(s, R.id.setting_btn_sign_in).getComponent().getClassName());
		Intent intro = click(s, R.id.setting_btn_sign_out);
		assertEquals(ActivityIntro.class.getName(), intro.getComponent().getClassName());
		assertEquals("", app().getSharedPreferences("ID_PW", 0).getString("id", null));
		ActivityIntro back = start(intro);
		settle();
		assertEquals(View.INVISIBLE, back.findViewById(R.id.frontImage).getVisibility());
	}
}
