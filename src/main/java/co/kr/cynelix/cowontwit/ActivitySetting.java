/*
 * Edits notification settings: six checkboxes stored as booleans in the "SETTING" preferences,
 * plus a spinner of polling intervals. On start the saved values are read into the views. On Save
 * they are written back, the polling service is started or stopped by its action string, and each
 * flag is copied into a TwitService static field. The interval spinner writes
 * TwitService.mPollingInterval as soon as an item is chosen, even before Save. Sign-in and sign-up
 * open their screens, and sign-out stops polling, blanks the stored credentials and returns to the
 * intro screen.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

public class ActivitySetting extends Activity implements View.OnClickListener{
	
	/**
	 * Holds this activity as a Context; it is set first in onCreate.
	 */
	Context mThis;
	private CheckBox cbSetAlarm, cbSetSound, cbSetVibrate, cbSetTimeline, cbSetReply, cbSetDM;
    private ImageView ivSignIn, ivSignUp, ivSignOut;
    private Spinner spin;
    private LinearLayout moreLayouts;
    ArrayAdapter<CharSequence> adSpiner;
	/**
	 * Name of the preferences file for these settings, separate from the credentials file named by
	 * ActivitySignIn.PREFERENCE_STRING_NAME.
	 */
	static final String PREFERENCE_SETTING_DATA = "SETTING";
	@Override
	public void onCreate(Bundle icicle) {
		mThis = this;
		
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting);
		setLayoutContents();
	}
	
	private void setLayoutContents() {
		Button btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		ivSignIn = (ImageView)findViewById(R.id.setting_btn_sign_in);
		ivSignIn.setOnClickListener(this);
		ivSignUp = (ImageView)findViewById(R.id.setting_btn_sign_up);
		ivSignUp.setOnClickListener(this);
		ivSignOut = (ImageView)findViewById(R.id.setting_btn_sign_out);
		ivSignOut.setOnClickListener(this);
		
		cbSetAlarm = (CheckBox)findViewById(R.id.setting_alarm);
		cbSetAlarm.setOnClickListener(this);
		
		cbSetSound = (CheckBox)findViewById(R.id.setting_sound);
		cbSetSound.setOnClickListener(this);
		
		cbSetVibrate = (CheckBox)findViewById(R.id.setting_vive);
		cbSetVibrate.setOnClickListener(this);

		cbSetTimeline = (CheckBox)findViewById(R.id.setting_timeline_alarm);
		cbSetTimeline.setOnClickListener(this);
		
		cbSetReply = (CheckBox)findViewById(R.id.setting_reply_alarm);
		cbSetReply.setOnClickListener(this);
		
		cbSetDM = (CheckBox)findViewById(R.id.setting_dm_alarm);
		cbSetDM.setOnClickListener(this);
		
		// Group of alarm sub-options, shown only while the main alarm checkbox is checked.
		moreLayouts = (LinearLayout)findViewById(R.id.setting_alarm_more);
		
		//Apply the adapter to the spinner
		spin = (Spinner)findViewById(R.id.setting_time_interval);
		// Spinner items come from the interval resource and must be integer strings in minutes,
		// because both the listener and putSaveData parse them with Integer.parseInt.
		adSpiner = ArrayAdapter.createFromResource(this, R.array.interval, R.layout.spinner_item);
		adSpiner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setPrompt(getResources().getString(R.string.refresh_priod));
		spin.setAdapter(adSpiner);
		// shows the interval in use when it is one of the items
		int inUse = adSpiner.getPosition(String.valueOf(TwitService.mPollingInterval / 60));
		// getPosition returns -1 when no item matches, and then the selection is left alone.
		// Integer division gives 300 seconds as "5", and 90 seconds as "1".
		if (inUse >= 0) spin.setSelection(inUse);
		
		// A selection takes effect in the shared interval at once, even if the screen is left
		// without Save.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// interval items are minutes; polling interval is in seconds
				TwitService.mPollingInterval = 60*Integer.parseInt((String)adSpiner.getItem(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		getSettingCheck();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	private void getSettingCheck(){
		// Every key defaults to true, so on a first run all checkboxes are checked and the
		// sub-options are visible.
		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_SETTING_DATA, 0);
		if(settingsActivity.getBoolean("isAlarmOn", true)) cbSetAlarm.setChecked(true);
		else {
			cbSetAlarm.setChecked(false);
			// INVISIBLE hides the sub-option group but keeps its space in the layout.
			moreLayouts.setVisibility(View.INVISIBLE);
		}
		if(settingsActivity.getBoolean("isAlarmSoundOn", true)) cbSetSound.setChecked(true);
		else cbSetSound.setChecked(false);
		if(settingsActivity.getBoolean("isAlarmVibOn", true)) cbSetVibrate.setChecked(true);
		else cbSetVibrate.setChecked(false);
		if(settingsActivity.getBoolean("isAlarmTimelineOn", true)) cbSetTimeline.setChecked(true);
		else cbSetTimeline.setChecked(false);
		
		if(settingsActivity.getBoolean("isAlarmReplyOn", true)) cbSetReply.setChecked(true);
		else cbSetReply.setChecked(false);
		
		if(settingsActivity.getBoolean("isAlarmDMOn", true)) cbSetDM.setChecked(true);
		else cbSetDM.setChecked(false);
	}
	public void putSaveData(){
		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_SETTING_DATA, 0);
		SharedPreferences.Editor prefEditor = settingsActivity.edit();
		prefEditor.putBoolean("isAlarmOn", cbSetAlarm.isChecked());
		prefEditor.putBoolean("isAlarmSoundOn", cbSetSound.isChecked());
		prefEditor.putBoolean("isAlarmVibOn", cbSetVibrate.isChecked());
		prefEditor.putBoolean("isAlarmTimelineOn", cbSetTimeline.isChecked());
		prefEditor.putBoolean("isAlarmReplyOn", cbSetReply.isChecked());
		prefEditor.putBoolean("isAlarmDMOn", cbSetDM.isChecked());
		// commit writes synchronously, so the reads below see the values just stored.
		prefEditor.commit();
		
		// Reads back the value just committed: alarm on starts the polling service and alarm off
		// stops it, both addressed by the "service.TwitPolling" action.
		if(settingsActivity.getBoolean("isAlarmOn", true) ){
			Intent intent = new Intent("service.TwitPolling");
			startService(intent);
		}else{
			Intent intent = new Intent("service.TwitPolling");
			stopService(intent);
		}
		// Copies each saved checkbox into the matching TwitService static flag.
		if(settingsActivity.getBoolean("isAlarmSoundOn", true)) TwitService.mSoundFlag = true;
		else TwitService.mSoundFlag = false;
		if(settingsActivity.getBoolean("isAlarmVibOn", true)) TwitService.mViberateFlag = true;
		else TwitService.mViberateFlag = false;
		if(settingsActivity.getBoolean("isAlarmTimelineOn", true)) TwitService.mTimeLineFlag = true;	
		else TwitService.mTimeLineFlag = false;
		if(settingsActivity.getBoolean("isAlarmReplyOn", true)) TwitService.mReplyFlag = true;	
		else TwitService.mReplyFlag = false;
		if(settingsActivity.getBoolean("isAlarmDMOn", true)) TwitService.mDirectMsgFlag = true;	
		else TwitService.mDirectMsgFlag = false;
		
		// Recomputes the interval from the current spinner item, so "10" gives 600 seconds.
		TwitService.mPollingInterval = Integer.parseInt((String) spin.getSelectedItem())*60;
		Toast.makeText(this, getResources().getString(R.string.alarm_setting_save), 1000).show();
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_save:
			putSaveData();
			finish();
			break;
		case R.id.setting_btn_sign_in:
			intent = new Intent(this, ActivitySignIn.class);
			startActivity(intent);
			break;
		case R.id.setting_btn_sign_up:
			intent = new Intent(this, ActivitySignUp.class);
			startActivity(intent);
			break;
		case R.id.setting_btn_sign_out:
			// Sign-out stops polling first, then blanks id and pw and sets ID_PW to "false" in the
			// credentials preferences.
			intent = new Intent("service.TwitPolling");
			stopService(intent);
			Toast.makeText(this, "Sign Out", Toast.LENGTH_LONG).show();
			SharedPreferences settingsActivity = getSharedPreferences(ActivitySignIn.PREFERENCE_STRING_NAME, 0);
 			SharedPreferences.Editor prefEditor = settingsActivity.edit();
 			prefEditor.putString("id","");
 			prefEditor.putString("pw","");
 			prefEditor.putString("ID_PW", "false");
 			prefEditor.commit();
			Intent intentMain = new Intent(this, ActivityIntro.class);
			// CLEAR_TOP removes the activities above an intro screen already in the task before
			// that screen is shown.
			intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMain);
			this.finish();
			break;
		case R.id.setting_alarm:
			// Only changes visibility; the checked state is stored on Save.
			if(cbSetAlarm.isChecked()) moreLayouts.setVisibility(View.VISIBLE);
			else moreLayouts.setVisibility(View.INVISIBLE);
			break;
		}
	}

	
}
