/*
 * Signs a user in by trading the typed id and password for an OAuth access token with twitter4j,
 * using the consumer key and secret in LogInData. The save button and the password field's editor
 * action both run the same steps on a new thread. Those steps are: check the credentials, store
 * them in the "ID_PW" preferences, open Main with id and pw extras, and close. Error toasts are
 * posted to handler so that they show on the UI thread. The token and its secret go into
 * LogInData's static fields.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;

public class ActivitySignIn extends Activity{

	/**
	 * File name of the credentials preferences, also used by ActivitySetting on sign-out; inside
	 * it the key "ID_PW" records whether credentials were stored.
	 */
	public static final String PREFERENCE_STRING_NAME = "ID_PW";
	public static final String PREFERENCE_STRING_NAME_PHOTO = "PHOTO";
	/**
	 * Created along with the activity on the UI thread, so toasts posted from sign-in threads run
	 * there.
	 */
	Handler handler = new Handler();
    private TextView titleTV;
    ImageView iv;
    EditText userName, passWord;
	private String id, pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sign_in);
		setLayoutItems();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	private void setLayoutItems() {
		titleTV = (TextView)findViewById(R.id.intro_title);
		titleTV.setTypeface(CustomFont.myNewFace);
		
		ImageButton btnSave = (ImageButton)findViewById(R.id.sign_in_save_btn);
		userName = (EditText)findViewById(R.id.username);
		passWord = (EditText)findViewById(R.id.password);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network call runs on a worker thread; on failure checkIDAndPW has already
				// posted a toast, and the screen stays open.
				new Thread() { public void run() {
				if(checkIDAndPW(userName.getText().toString(), passWord.getText().toString())){
					putSaveData(userName.getText().toString(), passWord.getText().toString());
					Intent intent = new Intent(ActivitySignIn.this, Main.class);
					intent.putExtra("id", userName.getText().toString());
					intent.putExtra("pw", passWord.getText().toString());
					startActivity(intent);
					finish();
				}
				}}.start();
			}
		});
		passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				new Thread() { public void run() {
				if(checkIDAndPW(userName.getText().toString(), passWord.getText().toString())){
					putSaveData(userName.getText().toString(), passWord.getText().toString());
					Intent intent = new Intent(ActivitySignIn.this, Main.class);
					intent.putExtra("id", userName.getText().toString());
					intent.putExtra("pw", passWord.getText().toString());
					startActivity(intent);
					finish();
				}
				}}.start();
				// Returning false lets the editor's default action handling continue.
				return false;
			}
		});
	}
	
	// exchanges id and password for an OAuth access token (xAuth), off the UI thread
	private boolean checkIDAndPW(String loginId, String loginPw){
		// An empty id or password skips the network call and shows the check_id message.
		if(!loginId.equals("") && !loginPw.equals("")){
			try{
		        ConfigurationBuilder builder = new ConfigurationBuilder();
		        builder.setOAuthConsumerKey( LogInData.consumerKey);
		        builder.setOAuthConsumerSecret( LogInData.consumerSecret);
		        Configuration config = builder.build();
		        OAuthAuthorization oauth = new OAuthAuthorization(config, LogInData.consumerKey, LogInData.consumerSecret);

		        // Blocks until the server answers, which is why both callers run this on a worker
		        // thread.
		        AccessToken accessToken = oauth.getOAuthAccessToken(loginId, loginPw);

		        LogInData.token = accessToken.getToken();
		        LogInData.secret = accessToken.getTokenSecret();
			}catch(TwitterException e){
				// Every TwitterException, whatever its cause, is reported with the network
				// message.
				handler.post( new MyRunnable(getResources().getString(R.string.check_network)));
				return false;
			}
			return true;			
		}else
			handler.post( new MyRunnable(getResources().getString(R.string.check_id)));
		return false;
	}
	
	/**
	 * Loads the stored id and pw into the fields, with their current values as defaults. When no
	 * "ID_PW" key exists yet, it seeds empty strings, marks the key "saved" and returns false.
	 * After that it returns true unless either value is null.
	 */
	public boolean getSavedData(){
		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_STRING_NAME, 0);
		id = settingsActivity.getString("id", id);
		pw = settingsActivity.getString("pw", pw);
		if(!settingsActivity.contains("ID_PW")){
			SharedPreferences.Editor prefEditor = settingsActivity.edit();
 	            prefEditor.putString("id", "");
 	            prefEditor.putString("pw", "");
 	            prefEditor.putString("ID_PW", "saved");
 	            prefEditor.commit();
 	            return false;
		}else{
			if(id == null || pw == null )  return false;
			else return true;
		}
		
		
	}
	public void putSaveData(String loginId, String loginPw){
		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_STRING_NAME, 0);
		SharedPreferences.Editor prefEditor = settingsActivity.edit();
		prefEditor.putString("id", loginId);
	    prefEditor.putString("pw", loginPw);
	    // Marks the credentials as stored; getSavedData checks for this key.
	    prefEditor.putString("ID_PW", "saved");
	    prefEditor.commit();
	}
	/**
	 * Carries a message from a worker thread to the UI thread, where it is shown as a toast.
	 */
	class MyRunnable implements Runnable {

        String mText ;

        MyRunnable( String text ) {
            mText = text ;
        }
        @Override
        public void run(){
        	Toast.makeText(ActivitySignIn.this, mText, 1000).show();
        }

    }
}
