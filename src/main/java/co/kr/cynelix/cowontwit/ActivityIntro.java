/*
 * Startup login gate. Every onResume runs startProcess on a background thread while a loading
 * dialog shows. If the ID_PW preferences hold an id and password that OAuthAuthorization exchanges
 * for an access token, the token pair goes into LogInData and Main opens with id and pw extras.
 * Otherwise the sign-in and sign-up buttons are wired up. The Handler is created on the UI thread,
 * so the worker posts every toast and view change through it.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;

public class ActivityIntro extends Activity

{

	ImageButton btnSignIn, btnSignUp;

	Handler handler = new Handler();

	ImageView iv;

	private static final String PREFERENCE_STRING_NAME = "ID_PW";
	private String id;
	private String pw;

	private ProgressDialog mProgressDialog;

	@Override
	public void
		onBackPressed()
	{

		// Does not call super. Instead it asks ActivityManager to restart this app's package.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
	}

	@Override
	protected void
		onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);

		iv = (ImageView) findViewById(R.id.frontImage);

		mProgressDialog = ProgressDialog.show(ActivityIntro.this, null, getResources().getString(R.string.loading));

	}

	@Override
	protected void
		onResume()
	{

		super.onResume();

		// A new check starts on every resume. Returning from sign-up, which leaves this activity
		// alive, therefore runs the login attempt again.
		Thread thread = new Thread(null, backThread, "Background");

		thread.start();
	}

	private Runnable backThread = new Runnable() {

		@Override
		public void
			run()
		{

			try {

				startProcess();

			} catch (TwitterException e) {
				handler.post(new MyRunnable(getResources().getString(R.string.loading_error)));
			} finally {

				// Posted in finally so the dialog closes after success, after failure and after
				// the buttons are shown.
				handler.post(new Runnable() {

					@Override
					public void
						run()
					{

						mProgressDialog.dismiss();

					}
				});

			}

		}
	};

	private void
		startProcess()
		throws TwitterException
	{

		// The && short-circuit means checkIDAndPW runs only after getSavedData has confirmed both
		// values are non-null.
		if (getSavedData() == true && checkIDAndPW(id, pw) == true) {

			handler.post(new MyRunnable(id + getResources().getString(R.string.log_in)));

			Intent intent = new Intent(ActivityIntro.this, Main.class);

			intent.putExtra("id", id);

			intent.putExtra("pw", pw);

			startActivity(intent);

			finish();

		} else {

			handler.post(new Runnable() {

				@Override
				public void
					run()
				{

					setLayoutItems();

				}
			});

		}

	}

	class MyRunnable
		implements Runnable

	{

		String mText;

		MyRunnable(String text)

		{

			mText = text;

		}

		@Override
		public void
			run()
		{

			Toast.makeText(ActivityIntro.this, mText, 1000).show();

		}

	}

	private void
		setLayoutItems()
	{

		iv.setVisibility(View.INVISIBLE);

		btnSignIn = (ImageButton) findViewById(R.id.intro_signin_btn);

		btnSignUp = (ImageButton) findViewById(R.id.intro_signup_btn);

		btnSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void
				onClick(View v)
			{

				Intent intent = new Intent(ActivityIntro.this, ActivitySignIn.class);

				startActivity(intent);

				finish();

			}

		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void
				onClick(View v)
			{

				Intent intent = new Intent(ActivityIntro.this, ActivitySignUp.class);

				startActivity(intent);

			}

		});

	}

	private boolean
		checkIDAndPW(String userId, String password)
	{

		// getSavedData stores empty strings on first run, so they mean no saved account and skip
		// the network call.
		if (userId.equals("") || password.equals("")) {

			return false;

		}

		else {

			ConfigurationBuilder builder = new ConfigurationBuilder();

			builder.setOAuthConsumerKey(LogInData.consumerKey);

			builder.setOAuthConsumerSecret(LogInData.consumerSecret);

			Configuration conf = builder.build();

			OAuthAuthorization oauth = new OAuthAuthorization(conf, LogInData.consumerKey, LogInData.consumerSecret);

			AccessToken accessToken;

			try {

				accessToken = oauth.getOAuthAccessToken(userId, password);

			} catch (TwitterException e) {

				handler.post(new Runnable() {

					@Override
					public void
						run()
					{

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_error), Toast.LENGTH_LONG).show();

						mProgressDialog.dismiss();

					}
				});

				return false;

			}

			// The token and secret are kept in LogInData static fields for use elsewhere.
			LogInData.token = accessToken.getToken();

			LogInData.secret = accessToken.getTokenSecret();

			return true;

		}

	}

	public boolean
		getSavedData()
	{

		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_STRING_NAME, 0);

		// Each read falls back to the field's current value when the key is absent.
		id = settingsActivity.getString("id", id);

		pw = settingsActivity.getString("pw", pw);

		// On first run the marker key is missing. Empty id and pw are written along with the
		// marker, and false is returned. On later runs both read back as empty and pass the null
		// check, and checkIDAndPW then rejects them.
		if (settingsActivity.contains("ID_PW") == false) {

			SharedPreferences.Editor prefEditor = settingsActivity.edit();

			prefEditor.putString("id", "");

			prefEditor.putString("pw", "");

			prefEditor.putString("ID_PW", "saved");

			prefEditor.commit();

			return false;

		}

		if (id != null && pw != null) {

			return true; // there is an user id and pw

		} else {

			return false;

		}

	}

	/**
	 * Writes the credentials together with the marker, so the next getSavedData call takes the
	 * later-run path and returns true.
	 */
	public void
		putSaveData(String userId, String password)
	{

		SharedPreferences settingsActivity = getSharedPreferences(PREFERENCE_STRING_NAME, 0);

		SharedPreferences.Editor prefEditor = settingsActivity.edit();

		prefEditor.putString("id", userId);

		prefEditor.putString("pw", password);

		prefEditor.putString("ID_PW", "saved");

		prefEditor.commit();

	}

}
