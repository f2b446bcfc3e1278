/*
 * Account menu screen. It shows the user id from TwitData.id. Taps on the menu images go through
 * one onClick, which compares the clicked view against the stored fields and starts the matching
 * activity.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityMore extends Activity implements View.OnClickListener

{
	/** Screen name */
	private TextView tvID;
	/** My Profile button */
	private ImageView ivMyProfile;
	/** New List */
	private ImageView ivNewLists;
	/** Favorites */
	private ImageView ivFavorites;
	/** Write Twit */
	private ImageView ivWrite;
	/** Setting */
	private ImageView ivSetting;
	/** My Lists */
	private LinearLayout Mylists;

	@Override
	public void
		onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);

		tvID = (TextView) findViewById(R.id.myinfo_MyId);
		// Read once at creation, so TwitData.id must already be set when this screen opens.
		tvID.setText(TwitData.id);

		ivWrite = (ImageView) findViewById(R.id.myinfo_imgWrite);
		ivWrite.setOnClickListener(this);

		ivMyProfile = (ImageView) findViewById(R.id.myinfo_imgMyProfile);
		ivMyProfile.setOnClickListener(this);

		ivFavorites = (ImageView) findViewById(R.id.myinfo_imgFavorites);
		ivFavorites.setOnClickListener(this);

		ivNewLists = (ImageView) findViewById(R.id.myinfo_imgNewLists);
		ivNewLists.setOnClickListener(this);

		ivSetting = (ImageView) findViewById(R.id.myinfo_imgSetting);
		ivSetting.setOnClickListener(this);

		Mylists = (LinearLayout) findViewById(R.id.myinfo_LMyLists);

	}

	/**
	 * Write, settings and favorites start their activities with no extra state beyond favorites'
	 * TYPE value of 3 for One. The profile screen gets TwitData.id as its userName extra.
	 */
	@Override
	public void
		onClick(View v)
	{
		if (v == ivWrite) {
			Intent intent = new Intent(this, WriteTwit.class);
			startActivity(intent);
		} else if (v == ivMyProfile) {
			Intent intent = new Intent(this, ActivityProfile.class);
			intent.putExtra("userName", TwitData.id);
			startActivity(intent);

		} else if (v == ivFavorites) {
			Intent intent = new Intent(this,One.class);
      intent.putExtra("TYPE", 3);
      startActivity(intent);
		} else if (v == ivNewLists) {

		} else if (v == ivSetting) {
			Intent intent = new Intent(this, ActivitySetting.class);
			startActivity(intent);
		}
	}
}
