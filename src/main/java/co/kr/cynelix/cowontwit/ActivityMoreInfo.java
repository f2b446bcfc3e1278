/*
 * Shows one status passed in through Intent extras (names, time, text, cached avatar path and
 * status id) and connects each button of the more_info layout to an action on that status.
 * onCreate copies the extras into fields before setLayoutContents runs, and every click listener
 * later reads those fields. Favorite, delete and retweet each build an OAuth-authorized Twitter4J
 * client from LogInData on a new thread, then report the outcome by posting a MyRunnable toast
 * back to the UI thread. Reply, quote and profile actions start other activities with the same
 * values, and the link button hands the text to a share chooser.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class ActivityMoreInfo extends Activity {
	
	/**
	 * Each field is filled once in onCreate from the launching Intent and is null when that extra
	 * is absent.
	 */
	private String userScreenName = null;
	private String userName = null;
	private String writeTime = null;
	private String text = null;
	private String imagePath = null;
	/**
	 * Defaults to 0 when the extra is missing, and the favorite and retweet handlers treat 0 as
	 * "no status": they show an error toast instead of calling the API.
	 */
	private long statusId = 0;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_info);
           
        Intent intent = getIntent();
        userScreenName = intent.getStringExtra("userScreenName");
        userName = intent.getStringExtra("userName");
        writeTime = intent.getStringExtra("writeTime");
        text = intent.getStringExtra("text");
        imagePath = intent.getStringExtra("imagePath");
        statusId = intent.getLongExtra("statusId", 0);
        
        // The fields above must be set before this call because every listener created here reads
        // them when clicked, not when created.
        setLayoutContents(intent);
    }
    
    private void setLayoutContents(Intent intent) {
    	TextView title_ID = (TextView)findViewById(R.id.titleID);
        title_ID.setText(userName);
        
        ImageView writeTwit = (ImageView)findViewById(R.id.btnWrite);
        writeTwit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTwit dt = new DialogTwit(ActivityMoreInfo.this);
				dt.makeWritePopup(ActivityMoreInfo.this, userName);
			}
        });
        
        ImageView image = (ImageView)findViewById(R.id.image);
        // decodeFile returns null for a null path or an unreadable file, and the app icon is shown
        // in that case.
        Bitmap btm = BitmapFactory.decodeFile(imagePath);
        if(btm == null) image.setBackgroundResource(R.drawable.icon);
        else            image.setBackgroundDrawable(new BitmapDrawable(btm));
        
        TextView userTitle = (TextView)findViewById(R.id.userName);
        userTitle.setText(userScreenName);
        
        TextView writeTimeTV = (TextView)findViewById(R.id.time);
        writeTimeTV.setText(writeTime);
        
        TextView textContent = (TextView)findViewById(R.id.textContent);
        textContent.setText(text);
        
        // Tapping the area under the title opens ActivityProfile, which forwards userName and
        // imagePath to each of its tabs.
        LinearLayout gotoFriendTimeLine = (LinearLayout)findViewById(R.id.belowTitle);
        gotoFriendTimeLine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMoreInfo.this, ActivityProfile.class);
				intent.putExtra("userName", userName);
            	intent.putExtra("imagePath", imagePath);
				startActivity(intent);
			}
        });
        
        ImageView btnReply = (ImageView)findViewById(R.id.btnReply);
        btnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMoreInfo.this, WriteTwit.class);
				// WriteTwit receives the author as "userName" and the status text as "hint"; the
				// quote button below sends the same two extras plus isQuote=true.
				intent.putExtra("userName", userName);
				intent.putExtra("hint", text);
				startActivity(intent);
			}
        });
        
        ImageView btnFavorate = (ImageView)findViewById(R.id.btnAddFavorate);
        btnFavorate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (statusId != 0) {
					// The API call runs on its own thread, and the result toast goes through
					// runOnUiThread because a plain Thread has no Looper to show a Toast from.
					new Thread() { public void run() {
					try {
						// A new client is built on every click from LogInData's consumer key,
						// consumer secret and access token; no client is kept between clicks.
						ConfigurationBuilder builder = new ConfigurationBuilder();
	    				builder.setOAuthConsumerKey(LogInData.consumerKey);
				    	builder.setOAuthConsumerSecret(LogInData.consumerSecret);
				    	Configuration mConfig = builder.build();
				    	TwitterFactory mFactory = new TwitterFactory(mConfig);
				    	AccessToken accessToken = new AccessToken(LogInData.token, LogInData.secret);
				    	Twitter mTwitter = mFactory.getOAuthAuthorizedInstance(accessToken);
				    	
				    	mTwitter.createFavorite(statusId);
				    	runOnUiThread(new MyRunnable(getResources().getString(R.string.favorate_success)));
					} catch (TwitterException e) {
						runOnUiThread(new MyRunnable(getResources().getString(R.string.favorate_fail)));
					}
					}}.start();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorate_error), 1000).show();
				}
			}
        });
        
        // The author's userName is compared with TwitData.id ignoring case: for the user's own
        // status the delete button works and retweet is hidden; for anyone else's, retweet works
        // and delete is hidden.
        if (userName.equalsIgnoreCase(TwitData.id)) {
        	ImageView deleteBtn = (ImageView)findViewById(R.id.btnDelete);
        	deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() { public void run() {
					try {
						ConfigurationBuilder builder = new ConfigurationBuilder();
	    				builder.setOAuthConsumerKey(LogInData.consumerKey);
				    	builder.setOAuthConsumerSecret(LogInData.consumerSecret);
				    	Configuration mConfig = builder.build();
				    	TwitterFactory mFactory = new TwitterFactory(mConfig);
				    	AccessToken accessToken = new AccessToken(LogInData.token, LogInData.secret);
				    	Twitter mTwitter = mFactory.getOAuthAuthorizedInstance(accessToken);
				    	
				    	// Unlike favorite and retweet, this handler sends statusId to
				    	// destroyStatus without checking it for 0.
				    	mTwitter.destroyStatus(statusId);
				    	runOnUiThread(new MyRunnable(getResources().getString(R.string.delete_success)));
					} catch (TwitterException e) {
						runOnUiThread(new MyRunnable(getResources().getString(R.string.delete_fail)));
					}
					}}.start();
				}
        	});
        	
        	ImageView btnRetweet = (ImageView)findViewById(R.id.btnRetweet);
        	btnRetweet.setVisibility(View.GONE);
        	
        } else {
        	ImageView btnRetweet = (ImageView)findViewById(R.id.btnRetweet);
        	btnRetweet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (statusId != 0) {
						new Thread() { public void run() {
						try {
							ConfigurationBuilder builder = new ConfigurationBuilder();
		    				builder.setOAuthConsumerKey(LogInData.consumerKey);
					    	builder.setOAuthConsumerSecret(LogInData.consumerSecret);
					    	Configuration mConfig = builder.build();
					    	TwitterFactory mFactory = new TwitterFactory(mConfig);
					    	AccessToken accessToken = new AccessToken(LogInData.token, LogInData.secret);
					    	Twitter mTwitter = mFactory.getOAuthAuthorizedInstance(accessToken);
					    	
					    	// Success and failure are reported through the same MyRunnable path as
					    	// favorite and delete.
					    	mTwitter.retweetStatus(statusId);
					    	runOnUiThread(new MyRunnable(getResources().getString(R.string.retweet_success)));
				    	} catch (TwitterException e) {
				    		runOnUiThread(new MyRunnable(getResources().getString(R.string.retweet_fail)));
				    	}
						}}.start();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.retweet_error), 1000).show();
					}
				}
        	});
        	
        	ImageView deleteBtn = (ImageView)findViewById(R.id.btnDelete);
        	deleteBtn.setVisibility(View.GONE);
        }
        
        ImageView btnLink = (ImageView)findViewById(R.id.btnLink);
        btnLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status text is passed on unchanged as the body of the share intent.
				sendEmailOrMessage(text);
			}
        });

        ImageView btnQuoteRetweet = (ImageView)findViewById(R.id.btnQuoteTweet);
        btnQuoteRetweet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMoreInfo.this, WriteTwit.class);
				intent.putExtra("userName", userName);
				intent.putExtra("hint", text);
				intent.putExtra("isQuote", true);
				startActivity(intent);
			}
        });
    }
    
    /**
     * Carries a message string so the background threads above can show a toast on the UI thread.
     */
    class MyRunnable implements Runnable {
    	String mText;
    	MyRunnable(String text) { mText = text; }
    	public void run() {
    		Toast.makeText(getApplicationContext(), mText, 1000).show();
    	}
    }

    /**
     * Builds an ACTION_SEND text/plain intent with the status text as its body and an empty
     * subject and recipient, wrapped in a chooser titled send_mail_msg so the user picks the app
     * that sends it.
     */
    void sendEmailOrMessage(String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(Intent.EXTRA_EMAIL, "");
        startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail_msg)));
    }
}
