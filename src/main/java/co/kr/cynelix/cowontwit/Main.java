/*
 * Builds the app's five-tab screen. It stores id and pw from the launching intent in TwitData and
 * starts the polling service when the SETTING preference isAlarmOn is true. It then adds one tab
 * per TABS entry: tabs 0 to 2 open One, tab 3 opens ActivitySearch with a preset search word, and
 * tab 4 opens ActivityMore. Every tab intent carries its index as TYPE.
 */
package co.kr.cynelix.cowontwit;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class Main extends TabActivity {

	
	private static final String[] TABS = {"One", "Two", "Three", "Four", "Five"};
	
	private static final int[] TAB_RESOURCES = {
		R.layout.tab_indicator1,
		R.layout.tab_indicator2,
		R.layout.tab_indicator3,
		R.layout.tab_indicator4,
		R.layout.tab_indicator5
	};
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// Must come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		// 푸쉬 알림 설정이 켜져 있으면 푸쉬알림 서비스 시작
		if(IsAlarmOn() == true){
			Intent intent = new Intent("service.TwitPolling");
			startService(intent);
		}
		
		Intent intent = getIntent();
		// IconicAdapter compares row user names with TwitData.id to pick the own-tweet layout.
		TwitData.id = intent.getStringExtra("id");
		TwitData.pw = intent.getStringExtra("pw");
		
		setDefaultTab(0);
		
		TabHost tabs = getTabHost();
		ComponentName cn;
		for (int i = 0; i < TABS.length; i++) {
			TabHost.TabSpec tab = tabs.newTabSpec(TABS[i]);
			if(i==0||i==1||i==2)
			{
				cn =new ComponentName("co.kr.cynelix.cowontwit", "co.kr.cynelix.cowontwit.One");
			}
			else if(i==3)
			{
				cn = new ComponentName("co.kr.cynelix.cowontwit", "co.kr.cynelix.cowontwit.ActivitySearch");
			}
			else
				cn = new ComponentName("co.kr.cynelix.cowontwit", "co.kr.cynelix.cowontwit.ActivityMore");
				
			Intent yIntent = new Intent().setComponent(cn);
			if(i == 3){
				yIntent.putExtra("SearchKey", getResources().getString(R.string.cowon));//코원
			}
			// For tabs 0, 1 and 2 this index is the only thing that differs between their intents.
			yIntent.putExtra("TYPE", i);
			tab.setContent(yIntent);
			tab.setIndicator(new MyTabIndicator(this, TAB_RESOURCES[i]));
			tabs.addTab(tab);
		}
	}
	
	private boolean IsAlarmOn(){
		
		// 푸쉬 알림 설정 여부 가져오기
		SharedPreferences myPrefs = getSharedPreferences("SETTING", 0);
		
		// False when the key has never been saved.
		return myPrefs.getBoolean("isAlarmOn", false);
	}
	
	public static class MyTabIndicator extends LinearLayout {

		public MyTabIndicator(Context context, int item_id) {
			super(context);
			LayoutInflater.from(context).inflate(item_id, this);
		}
	}
	

}
