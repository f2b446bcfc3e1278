/*
 * Loads one user's profile through Twitter4J on a background thread and fills the profile_page
 * layout with it. mainProcessing shows a progress dialog and starts a thread that runs
 * loadTwitUser, which creates the shared twitter client and fetches twitUser. It then posts
 * doUpdateListView to the main-thread Handler, which dismisses the dialog and builds the layout.
 * The follow listener and onClick depend on the twitter and twitUser fields set by that load.
 * Whether userName matches TwitData.id decides between the edit and write icons and whether the
 * follow and retweets buttons are shown.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class ActivityProfileMain extends Activity implements OnClickListener {
	
	private String userName;
	private String imagePath;
	
	// Layout Components - Main
	private ProgressDialog	mProgressDialog;
	private TextView 		tvBannerText;
	private ImageView		ivEdit;
    private TextView 		tvName;
    private TextView 		tvId;
    private Button			btnJob;
    private Button 			btnLocation;
    private Button 			btnWeb;
    private Button 			btnFollwers;
    private Button 			btnFollowing;
    private Button 			btnTweets;
    private Button 			btnFavorite;
    private Button 			btnRetweets;
    private Button 			btnLists;
    private Button			btnFollow;
    private ImageView		ivWrite;
    
    // twitter
    private Twitter 		twitter;
    /**
     * Stays null until loadTwitUser returns, and remains null if showUser failed.
     */
    private User			twitUser = null;
    /**
     * Records whether the logged-in user follows userName. setLayoutContents sets it, and
     * followBtnClickListener flips it only after its API call succeeds.
     */
    private boolean 		isFollow;
    
    // Thread
    private Handler			handler = new Handler();
    
    // Font 
    Typeface typefaceDINReg;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		
		// Profile TabActivity 에서 넘어온 userName, imagePath
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		imagePath = intent.getStringExtra("imagePath");
		
		// The font is loaded before the background load starts because setLayoutContents applies
		// it to most text views.
		typefaceDINReg = Typeface.createFromAsset(getAssets(), "fonts/DINReg.TTF");
		
		mainProcessing();
	}
	
	/** mainProcessing() 함수 시작 **/
	private void mainProcessing() {
		// ProgressDialog 생성
		mProgressDialog = ProgressDialog.show(ActivityProfileMain.this, null, getResources().getString(R.string.user_profile_loading));
		// The fetch runs on this thread; the layout is built only when the result is posted back
		// through handler.
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}
	// Runnable 정의 - 백그라운드에서 할 작업
    private Runnable doBackgroundThreadProcessing = new Runnable() {
    	@Override
    	public void run() {
    		backgroundThreadProcessing();
    	}
    };
    /**
     * Runs on the thread that created handler, the main thread, so dismissing the dialog and
     * touching views here is allowed.
     */
    private Runnable doUpdateListView = new Runnable() {
    	@Override
    	public void run() {
    		// ProgressDialog dismiss
			mProgressDialog.dismiss();
    		updateGUI();
    	}
    };
    
    private void backgroundThreadProcessing() {
    	twitUser = loadTwitUser(userName);
    	// This is posted even when loading failed. setLayoutContents then throws at its first use
    	// of the null twitUser, and its catch shows the app icon as the photo.
    	handler.post(doUpdateListView);
    }
    
    private void updateGUI() {
    	setLayoutContents();
	}
	
	private void setLayoutContents() {
		// Banner Text 설정
		ImageView photoIV = (ImageView)findViewById(R.id.profile_iv_face_photo);
		
		try {
			tvBannerText = (TextView)findViewById(R.id.profile_tv_bannerText);
			// For another user's profile the banner shows their name and the write icon appears;
			// for one's own profile only the edit icon appears.
			if (userName.equalsIgnoreCase(TwitData.id) == false) {
				tvBannerText.setText(userName);
				
				ivWrite = (ImageView)findViewById(R.id.profile_iv_write);
				ivWrite.setOnClickListener(this);
				ivWrite.setVisibility(View.VISIBLE);
			} else {
				// 자기 자신의 프로필 설정
				ivEdit = (ImageView)findViewById(R.id.profile_iv_edit);
				ivEdit.setOnClickListener(this);
				ivEdit.setVisibility(View.VISIBLE);
			}

    		if(userName.equalsIgnoreCase(TwitData.id)){
    			// The user's own photo is read from the app files directory, using the file name
    			// PreferencesManager stores under the screen name.
    			Bitmap btm = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + PreferencesManager.getPhotoDataByKey(twitUser.getScreenName()).mValue);
    			photoIV.setBackgroundDrawable(new BitmapDrawable(btm));
    		}
    		else {
    			Bitmap btm = BitmapFactory.decodeFile(imagePath);
    			photoIV.setBackgroundDrawable(new BitmapDrawable(btm));
    		}
			
	        tvName = (TextView)findViewById(R.id.profile_tv_name);
	        tvName.setTypeface(typefaceDINReg);
	        tvName.setText(twitUser.getName());
	        
	        tvId = (TextView)findViewById(R.id.profile_tv_id);
	        tvId.setTypeface(typefaceDINReg);
	        tvId.setText(twitUser.getScreenName());
	        
	        btnFollow = (Button)findViewById(R.id.profile_btn_follow);
	        if (userName.equalsIgnoreCase(TwitData.id) == false) {
		        // existsFriendship asks whether TwitData.id follows userName. The answer picks the
		        // unfollow or follow image and seeds isFollow for the toggle listener.
		        if (twitter.existsFriendship(TwitData.id, userName) == true) {
		        	btnFollow.setBackgroundResource(R.anim.profile_btn_unfollow);
			        btnFollow.setOnClickListener(followBtnClickListener);
			        isFollow = true;
		        } else {
		        	btnFollow.setBackgroundResource(R.anim.profile_btn_follow);
			        btnFollow.setOnClickListener(followBtnClickListener);
			        isFollow = false;
		        }
	        } else {
	        	btnFollow.setVisibility(View.GONE);
	        }
	        
	        btnJob = (Button)findViewById(R.id.profile_btn_job);
	        btnJob.setTypeface(typefaceDINReg);
	        // Description, location and URL are set only when non-null, and carriage returns are
	        // stripped so Windows line breaks do not show as extra characters.
	        if(twitUser.getDescription() != null)
	        	btnJob.setText(twitUser.getDescription().replace("\r", ""));
	        btnJob.setOnClickListener(this);
	        
	        btnLocation = (Button)findViewById(R.id.profile_btn_location);
	        btnLocation.setTypeface(typefaceDINReg);
	        if(twitUser.getLocation() != null)
	        	btnLocation.setText(twitUser.getLocation().replace("\r", ""));
	        btnLocation.setOnClickListener(this);
	        
	        btnWeb = (Button)findViewById(R.id.profile_btn_web);
	        btnWeb.setTypeface(typefaceDINReg);
	        if(twitUser.getURL() != null)
	        	btnWeb.setText(twitUser.getURL().toString().replace("\r", ""));
	        btnWeb.setOnClickListener(this);
	        
	        btnFollowing = (Button)findViewById(R.id.profile_btn_following);
	        btnFollowing.setTypeface(typefaceDINReg);
	        btnFollowing.setText(Integer.toString(twitUser.getFriendsCount()));
	        btnFollowing.setOnClickListener(this);
	        
	        btnTweets = (Button)findViewById(R.id.profile_btn_tweets);
	        btnTweets.setTypeface(typefaceDINReg);
	        btnTweets.setText(Integer.toString(twitUser.getStatusesCount()));
	        btnTweets.setOnClickListener(this);
	        
	        btnFollwers = (Button)findViewById(R.id.profile_btn_followers);
	        btnFollwers.setTypeface(typefaceDINReg);
	        btnFollwers.setText(Integer.toString(twitUser.getFollowersCount()));
	        btnFollwers.setOnClickListener(this);
	        
	        btnFavorite = (Button)findViewById(R.id.profile_btn_favorite);
	        btnFavorite.setTypeface(typefaceDINReg);
	        btnFavorite.setText(Integer.toString(twitUser.getFavouritesCount()));
	        btnFavorite.setOnClickListener(this);
	        
	        // INVISIBLE hides the retweets button but keeps its space in the layout; only the
	        // user's own profile makes it clickable.
	        if(userName.equalsIgnoreCase(TwitData.id) == false) {
	        	btnRetweets = (Button)findViewById(R.id.profile_btn_retweet);
	        	btnRetweets.setVisibility(View.INVISIBLE);
	        } else {
	        	btnRetweets = (Button)findViewById(R.id.profile_btn_retweet);
	        	btnRetweets.setOnClickListener(this);
	        }

	        btnLists = (Button)findViewById(R.id.profile_btn_lists);
	        btnLists.setOnClickListener(this);
		} catch (Exception e) {
			photoIV.setBackgroundResource(R.drawable.icon);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. A view reaches this method only if
		// setLayoutContents registered it, so views skipped after an exception never trigger it.
		switch (v.getId()) {
		case R.id.profile_iv_edit:
			try {
				Intent intent = new Intent(this, ActivityEditProfile.class);
				intent.putExtra("userName", userName);
				// Builds the photo path the same way as the own-profile branch of
				// setLayoutContents.
				intent.putExtra("imagePath", getFilesDir().getAbsolutePath() + "/" + PreferencesManager.getPhotoDataByKey(twitUser.getScreenName()).mValue);
				intent.putExtra("name", twitUser.getName());
				if(twitUser.getURL() != null)
					intent.putExtra("url", twitUser.getURL().toString());
				if(twitUser.getLocation() != null)
					intent.putExtra("location", twitUser.getLocation());
				if(twitUser.getDescription() != null)
					intent.putExtra("bio", twitUser.getDescription());
				startActivity(intent);
			} catch (Exception e) {
				// If building the extras fails, for example because twitUser is null, a
				// network_error toast is shown instead of opening the editor.
				Toast.makeText(getApplication(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.profile_iv_write:
			DialogTwit dt = new DialogTwit(this);
			dt.makeWritePopup(this, userName);
			break;
		
		case R.id.profile_btn_job:
			dt = new DialogTwit(this);
			dt.makeLongBioPopup(btnJob.getText().toString());
			break;
			
		case R.id.profile_btn_web:
			Intent intent = new Intent(this, ActivityWeb.class);
			// The URL is taken from whatever text the web button shows, which is the profile URL
			// with carriage returns removed when one was loaded.
			intent.putExtra("url", btnWeb.getText());
			startActivity(intent);
			break;
			
		case R.id.profile_btn_following:
			intent = new Intent(this, UserList.class);
			intent.putExtra("userName", userName);
			intent.putExtra("type", "friends");
			startActivity(intent);
			break;
			
		case R.id.profile_btn_tweets:
			intent = new Intent(this, FriendTimeLine.class);
			intent.putExtra("userName", userName);
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);
			break;
			
		case R.id.profile_btn_followers:
			intent = new Intent(this, UserList.class);
			intent.putExtra("userName", userName);
			intent.putExtra("type", "followers");
			startActivity(intent);
			break;
			
		case R.id.profile_btn_favorite:
			// This opens the same favorites list that ActivityProfile's tab4 shows, using One with
			// TYPE 3.
			intent = new Intent(this, One.class);
			intent.putExtra("TYPE", 3);
			intent.putExtra("userName", userName);
			startActivity(intent);
			break;
		
		case R.id.profile_btn_retweet:
			DialogTwit dt2 = new DialogTwit(this);
			dt2.makeRetweetsPopup();
			break;
			
		default:
			break;
		}
	}
	
    OnClickListener followBtnClickListener = new OnClickListener() {
    	@Override
        public void onClick(View v) {
			// Runs the follow or unfollow call on the calling thread. isFollow and the button
			// image change only after the call returns without an exception, so a failure leaves
			// the button as it was.
			if (isFollow == true) {
				// Unfollow 버튼 누르면
				try {
					Toast.makeText(getApplication(), "Trying to Unfollow", 1000).show();
					twitter.destroyFriendship(userName);
					Toast.makeText(getApplication(), userName + getResources().getString(R.string.unfollow_success), 1000).show();
					isFollow = false;
					btnFollow.setBackgroundResource(R.anim.profile_btn_follow);
				} catch (Exception e) {
					Toast.makeText(getApplication(), getResources().getString(R.string.unfollow_fail), 2000).show();
				}
			} else {
				// Follow 버튼 누르면
				try {
					Toast.makeText(getApplication(), "Trying to Follow", 1000).show();
					twitter.createFriendship(userName);
					Toast.makeText(getApplication(), userName + getResources().getString(R.string.follow_success), 1000).show();
					isFollow = true;
					btnFollow.setBackgroundResource(R.anim.profile_btn_unfollow);
				} catch (Exception e) {
					Toast.makeText(getApplication(), getResources().getString(R.string.unfollow_fail), 2000).show();
				}
			}
        }
    };
    
    /**
     * Stores the newly built client in the twitter field, so the friendship lookup and the follow
     * toggle reuse it. On TwitterException it posts a toast naming the user, dismisses the dialog
     * and returns null.
     */
    private User loadTwitUser(final String userName) {
    	User user = null;
		try {
			// 트위터 객체 생성 부분
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(LogInData.consumerKey);
			builder.setOAuthConsumerSecret(LogInData.consumerSecret);
			Configuration mConfig = builder.build();
			TwitterFactory mFactory = new TwitterFactory(mConfig);
			AccessToken accessToken = new AccessToken(LogInData.token, LogInData.secret);
			twitter = mFactory.getOAuthAuthorizedInstance(accessToken);
            
			user = twitter.showUser(userName);
			
		} catch (TwitterException e){
			handler.post(new Runnable() {
	        	@Override
	            public void run() {
	            	Toast.makeText(getApplicationContext(), userName + getResources().getString(R.string.profile_loading_fail), 1000).show();
	            	mProgressDialog.dismiss();
	            }
	        });
		}
		
		return user;
    }
}
