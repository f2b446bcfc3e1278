/*
 * Hosts a four-tab profile screen for the user named in the launching Intent, passing each tab's
 * activity the same userName and imagePath through setMyTab. Tabs 3 and 4 both run One and learn
 * which list to load from a TYPE extra. The TabHost is kept in a public static field, so other
 * classes can reach the host of the most recently created instance.
 */
package co.kr.cynelix.cowontwit;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;

public class ActivityProfile extends TabActivity {
	
	private String userName;
	private String imagePath;
	/**
	 * Static and overwritten in each onCreate, so it refers to the last ActivityProfile created.
	 */
	public static TabHost tabHost;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_tab_main);
        
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        imagePath = intent.getStringExtra("imagePath");
                
		tabHost = getTabHost();
		
        setMyTab(new Intent(ActivityProfile.this, ActivityProfileMain.class), "tab1", R.layout.profile_tab_indicator1);
		setMyTab(new Intent(ActivityProfile.this, FriendTimeLine.class),      "tab2", R.layout.profile_tab_indicator2);
		setMyTab(new Intent(ActivityProfile.this, One.class),                 "tab3", R.layout.profile_tab_indicator3);
		setMyTab(new Intent(ActivityProfile.this, One.class),				  "tab4", R.layout.profile_tab_indicator4);
	}
	
    public void setMyTab(Intent intent, String tabId, int viewId){
    	intent.putExtra("userName", userName);
    	intent.putExtra("imagePath", imagePath);
    	// TYPE selects the list One loads: 1 for tab3 and 3 for tab4, while tab1 and tab2 get no
    	// TYPE.
    	if (tabId.equals("tab3")) 		intent.putExtra("TYPE", 1);		// 멘션 불러올 때 필요
    	else if (tabId.equals("tab4")) 	intent.putExtra("TYPE", 3);		// 퍼비릿 불러올 때 필요
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId);
        tabSpec.setIndicator(RelativeLayout.inflate(this, viewId, null));
        tabSpec.setContent(intent);
        // Only tab3 is conditional: it is added only for the logged-in user's own profile
        // (case-insensitive match with TwitData.id). For another user the bar holds tab1, tab2 and
        // tab4.
        if(userName.equalsIgnoreCase(TwitData.id) || !tabId.equals("tab3"))
        	tabHost.addTab(tabSpec);
    }
}
