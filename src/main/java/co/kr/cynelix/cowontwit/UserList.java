/*
 * Shows, in a list, the users that a given account follows or that follow it, loaded through
 * twitter4j on a background thread. mainProcessing sets the layout and wires the title, refresh,
 * write and search controls, then mainFunc shows a progress dialog and starts a thread that runs
 * callTimeLine and posts updateGUI back to the main thread. callTimeLine rebuilds tempItem with up
 * to pageCounter times 20 users, plus a blank last row that loads the next page when tapped.
 * Tapping a user either returns that user's screen name to the caller or opens the user's profile,
 * depending on the flags in the start intent.
 */
package co.kr.cynelix.cowontwit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class UserList extends ListActivity {
	
	String userName="";
	private String type="";
	/**
	 * Set by callTimeLine when the fetched list was trimmed, meaning the blank last row has more
	 * users to show.
	 */
	private boolean loadMoreFlag;
	/**
	 * When either flag is set by the caller, tapping a user returns that user's name as the result
	 * instead of opening a profile.
	 */
	private boolean isAddWrite;
	private boolean isAddWriteDM;
	/**
	 * Static, so it is shared by all instances: the list position to select after the next reload.
	 */
	static int tempPosition = 0;
	
	
	private Handler handler = new Handler();
	private ProgressDialog mProgressDialog = null;
	/**
	 * The number of NUMBER_OF_ROW pages shown so far; reset to 1 in onPause.
	 */
	private int pageCounter = 1;

	static final int NUMBER_OF_ROW = 20;
	
	
	/**
	 * Rows for the adapter; after a successful load, the last row is the all-null load-more row.
	 */
	ArrayList<TimeLineItem> tempItem = new ArrayList<TimeLineItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent i=getIntent();
		userName = i.getStringExtra("userName");
		// type is expected to be "friends" or "followers"; callTimeLine chooses the request by it.
		type = i.getStringExtra("type");
		isAddWrite = i.getBooleanExtra("isAddWrite", false);
		isAddWriteDM = i.getBooleanExtra("isAddWriteDM", false);
		
		tempPosition = 0;
		mainProcessing();
	}
	
	
	@Override
	public void onRestart(){
		// Reloads the list, view included, each time the activity comes back to the front.
		mainProcessing();
		super.onRestart();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Leaving the screen drops the paging and scroll state, so a restart reloads only the
		// first page from the top.
		pageCounter = 1;
		tempPosition = 0;
	}
	@Override
	public void onStop(){
		super.onStop();
		tempItem.clear();
		tempItem = new ArrayList<TimeLineItem>();
	}
	
	private void mainProcessing() {
		// Set View
		this.setContentView(R.layout.one);
		
		ImageView btnRefresh = (ImageView)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainProcessing();
				// Set after mainProcessing starts the thread; updateGUI is posted to this same
				// main thread and runs only after this handler returns, so it still sees 0.
				tempPosition = 0;
			}
		});
		
		
		final TextView title_ID = (TextView)findViewById(R.id.titleID);
		title_ID.setText(userName);
		title_ID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls back to the first row.
				getListView().setSelection(0);
			}
		});
		
		
		
		ImageView writeTwit = (ImageView)findViewById(R.id.btnWrite);
		writeTwit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tempPosition = 0;
				Intent i = new Intent( UserList.this, WriteTwit.class);
				startActivity(i);
			}
		});
		
		
		
		final EditText et = (EditText)findViewById(R.id.main_search_edittext);
		et.setHint(R.string.search_hint);
		
		ImageButton searchBtn = (ImageButton)findViewById(R.id.main_search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserList.this, ActivitySearch.class);
				intent.putExtra("SearchKey", et.getText().toString());
				startActivity(intent);
			}
		});
		
		
		
		
		mainFunc();
	}
	
	private void mainFunc(){
		mProgressDialog = ProgressDialog.show(UserList.this, null, getResources().getString(R.string.loading_timeline));
		
		// The network call runs off the main thread; handler, created on the main thread, brings
		// the result back.
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}
	
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};

	/**
	 * updateGUI is posted whatever callTimeLine returns, so the dialog is dismissed after empty or
	 * failed loads too.
	 */
	private void backgroundThreadProcessing() {
		callTimeLine();
		handler.post(doUpdateListView);
	}
	
	private Runnable doUpdateListView = new Runnable() {
		public void run() {
			updateGUI();
		}
	};

	private void updateGUI() {
		
		setListAdapter(new IconicAdapter(this, tempItem));
		
		mProgressDialog.dismiss();
		// Restores the saved position when more than four rows follow it; otherwise it shows the
		// last rows. For example, 41 rows and position 19 select row 19, 10 rows and position 8
		// select row 4 (10 minus 6), and fewer than 7 rows select row 0.
		if(tempItem.size()-4 > tempPosition)
			getListView().setSelection(tempPosition);
		else
			if(tempItem.size()<7)
				getListView().setSelection(0);
			else
				getListView().setSelection(tempItem.size()-6);
	}

	
	private boolean callTimeLine() {
		// Authorization
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(LogInData.consumerKey);
		builder.setOAuthConsumerSecret(LogInData.consumerSecret);

		Configuration conf = builder.build();
		TwitterFactory fac = new TwitterFactory(conf);
		AccessToken token = new AccessToken(LogInData.token, LogInData.secret);
		// A new client is built on every load from the static keys in LogInData.
		Twitter tw = fac.getOAuthAuthorizedInstance(token);

		try {
			List<User> users = null;
			if(type.equals("friends"))
				users = tw.getFriendsStatuses(userName);
			else if(type.equals("followers"))
				users = tw.getFollowersStatuses(userName);
			
			
			// An empty result returns false and leaves tempItem as it was, so updateGUI shows the
			// old rows again.
			if (!users.isEmpty()) {
				// a new list, so the one the shown adapter reads stays as it is until updateGUI
				if (tempItem.size() != 0)
					tempItem = new ArrayList<TimeLineItem>();
			} 
			else
				return false;

			// The untrimmed size is compared after the loop to tell whether more rows remain; for
			// example, 100 users with pageCounter 2 keep 40 and set loadMoreFlag.
			int usersSize = users.size();
			
			// 현재 페이지까지 (페이지당 NUMBER_OF_ROW 개) 만 남기고 자른다
			if(pageCounter*NUMBER_OF_ROW < users.size())
				users = users.subList(0, pageCounter*NUMBER_OF_ROW);
			
			String userName;
			TimeLineItem item;

			for (User user : users) {
				userName = user.getScreenName();
				// Each row takes the current time as its date and the user's description as its
				// text.
				item = new TimeLineItem(
						userName, 
						user.getName(), 
						new Date(),
						user.getDescription(), 
						user.getProfileImageURL().toString(),
						user.getId());
				tempItem.add(item);
			}
			if(users.size() < usersSize )
				loadMoreFlag = true;
			else
				loadMoreFlag = false;
			
			
			// The all-null row is always appended after the users, and onListItemClick treats it
			// as the load-more row.
			item = new TimeLineItem(null, null, null, null, null, 0);
			tempItem.add(item);	
		}
		catch (final TwitterException e) {
			// A failure reports the exception text in a toast on the main thread.
			handler.post(new Runnable() {
				public void run() {
					mProgressDialog.dismiss();
					Toast.makeText(UserList.this, e.toString(), Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		return true;
	}


	
	public void onListItemClick(ListView parent, View v, int position, long id){
		// The last row is the load-more row; taps on it do nothing unless loadMoreFlag is set.
		if(position == tempItem.size()-1){
			if(loadMoreFlag){
				pageCounter++;
				mainFunc();
				// Set after the thread starts but before updateGUI can run, because updateGUI is
				// posted to this same main thread; position minus 1 keeps the row above the tapped
				// one in view.
				tempPosition = position-1;		// 위치를 저장
			}
		}
		else{
			if(isAddWrite){
				// Returns the picked screen name under "userName" in the start intent itself, used
				// as result data; both picking modes do the same.
				Intent i = getIntent();
				i.putExtra("userName", tempItem.get( position ).userName);
				setResult(RESULT_OK, i);
				
				finish();
			}
			else if(isAddWriteDM){
				Intent i = getIntent();
				i.putExtra("userName", tempItem.get( position ).userName);
				setResult(RESULT_OK, i);
				
				finish();
			}
			else{
				tempPosition = position-1;		// 위치를 저장
				Intent i = new Intent(UserList.this, ActivityProfile.class);
				i.putExtra("userName", tempItem.get( position ).userName);
				
				// Looks up a saved photo file name for the user; without one the profile receives
				// the string "null" as imagePath, otherwise a path under the app's files
				// directory.
				PhotoKeyValue photoObj = PreferencesManager.getPhotoDataByKey(tempItem.get( position ).userName);
				
				if(photoObj.mValue==null)
					i.putExtra("imagePath", "null" );
				else
					i.putExtra("imagePath", getFilesDir().getAbsolutePath() + "/" + photoObj.mValue);
				startActivity(i);
			}
		}
	}
}
