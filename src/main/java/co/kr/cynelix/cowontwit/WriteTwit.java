/*
 * Lets the user compose a status update or direct message, optionally with a picture and a
 * shortened link, then posts it from a worker thread. Launch extras choose a reply, direct-message
 * or quote prefix for the text box, and a counter shows 140 minus the text length. The option
 * board's buttons start other activities whose results come back through onActivityResult, which
 * either appends a name to the text or sets the picture file. The send button starts the writeTwit
 * runnable off the UI thread. That runnable posts text through twitter4j when no picture is set,
 * or through TwitPic when one is, then reports back through the handler and finishes the activity.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.harrison.lee.twitpic4j.TwitPic;
import com.harrison.lee.twitpic4j.exception.TwitPicException;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class WriteTwit extends Activity {

	/**
	 * Set from the launch intent in onCreate and read only while the text box is prefilled in
	 * setLayoutContents.
	 */
	private String userName = null;
	private String hint	= null;
	private boolean isQuote = false;
	private boolean	isDM = false;
	/**
	 * Shown by the send click on the UI thread and dismissed by whichever result runnable
	 * writeTwit posts to the handler.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Assigned in setLayoutContents. The listeners set up before that assignment read it only when
	 * they fire, by which time it is set.
	 */
	EditText	typetext = null;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Null means a text-only post. Set by onActivityResult, either from the gallery path or once
	 * the camera bitmap has been saved.
	 */
	private File picture;
	/**
	 * Runs on the thread started by the send button. The OAuth client is rebuilt from LogInData on
	 * every send.
	 */
	private Runnable writeTwit = new Runnable() {
		
		public void run() {
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(LogInData.consumerKey);
				builder.setOAuthConsumerSecret(LogInData.consumerSecret);
				Configuration config = builder.build();
				TwitterFactory factory = new TwitterFactory(config);
				AccessToken accessToken = new AccessToken(LogInData.token, LogInData.secret);
				Twitter twitter = factory.getOAuthAuthorizedInstance(accessToken);
				if (picture == null)
					twitter.updateStatus(typetext.getText().toString());
				else {
					// The picture path uses the TwitData id and password, not the OAuth token.
					// uploadAndPost sends the text as the post's message.
					TwitPic tpRequest = new TwitPic(TwitData.id, TwitData.pw);
					tpRequest.uploadAndPost(picture, typetext.getText().toString());
				}
				// The toast, dialog dismissal and finish() touch the UI, so they are posted back
				// to the main thread.
				handler.post(new Runnable() {
					
					public void run() {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_complete),
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						finish();
					}
				});
			} catch (TwitterException te) {
				// All three failure paths do the same thing: show write_fail, dismiss the dialog
				// and close the activity. The user's text is lost with it.
				handler.post(new Runnable() {
					
					public void run() {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.write_fail),
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						finish();
					}
				});
			} catch (IOException e) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.write_fail),
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						finish();
					}
				});
			} catch (TwitPicException e) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.write_fail),
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						finish();
					}
				});
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.write_twit);
        
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        hint = intent.getStringExtra("hint");
        isQuote = intent.getBooleanExtra("isQuote", false);
        // Each boolean extra defaults to false when absent. userName and hint stay null if not
        // supplied.
        isDM = intent.getBooleanExtra("DM", false);
        setLayoutContents();
    }
    
    private void setLayoutContents() {
    	final TextView	topText = (TextView)findViewById(R.id.txt_count);
    	// The TextWatcher is attached after the prefill below, so the counter reads 140 until the
    	// first edit.
    	topText.setText("140");
    	
    	final ToggleButton	toggleBtn = (ToggleButton)findViewById(R.id.btn_option);
    	final TableLayout tableBoard = (TableLayout)findViewById(R.id.write_option_board);
    	toggleBtn.setText("140");
    	// Checking the toggle opens the option board and hides the keyboard. Unchecking closes the
    	// board. Both branches refresh the remaining count on the button.
    	toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if( isChecked ) {
    	    		toggleBtn.setBackgroundResource(R.drawable.toggle_btn_pressed);
    	    		tableBoard.setVisibility(View.VISIBLE);
					// For example, 12 typed characters give "128". The same value is set as on-
					// and off-text so the toggle does not replace it with its default labels.
					toggleBtn.setText(Integer.toString(140-typetext.getText().length()));
					toggleBtn.setTextOff(Integer.toString(140-typetext.getText().length()));
					toggleBtn.setTextOn(Integer.toString(140-typetext.getText().length()));
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    	imm.hideSoftInputFromWindow(typetext.getWindowToken(), 0);
    	    	} else {
    	    		toggleBtn.setBackgroundResource(R.drawable.toggle_btn);
    	    		tableBoard.setVisibility(View.GONE);
    	    		toggleBtn.setText(Integer.toString(140-typetext.getText().length()));
    	    		toggleBtn.setTextOff(Integer.toString(140-typetext.getText().length()));
    	    		toggleBtn.setTextOn(Integer.toString(140-typetext.getText().length()));
    	    	}
			}
		});
    	typetext = (EditText)findViewById(R.id.TypeText);
    	typetext.setBackgroundColor(10);
    	// isDM takes precedence over isQuote. A plain reply prefix is used only when neither flag
    	// is set and userName is present. For userName "x" the results are "@x ", "d x " or "\n RT
    	// @x: " followed by the hint.
    	if( userName != null && !isQuote && !isDM )
    		typetext.setText("@"+userName+" ");
    	else if( isDM )
    		typetext.setText("d "+userName+" ");
    	else if( isQuote ) {
    		typetext.setText("\n RT @"+userName+": "+hint);
    		// Puts the cursor before the leading newline so the user types above the quoted text.
    		typetext.setSelection(0);
    	}

    	ImageButton btn_send = (ImageButton)findViewById(R.id.btn_Send);
        btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace counts as content. Only a completely empty box is rejected with the
				// plz toast.
				if (typetext.getText().length() > 0) {
					mProgressDialog = ProgressDialog.show(WriteTwit.this, null, getResources().getString(R.string.uploading));
					// The network call must not run on the UI thread, so writeTwit runs on a named
					// worker thread while the modal dialog blocks further input.
					Thread thread = new Thread(null, writeTwit, "WriteTwit");
			        thread.start();
				} else {
					Toast.makeText(WriteTwit.this, getResources().getString(R.string.plz), Toast.LENGTH_SHORT).show();
				}
			}
		});
        typetext.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Unchecking the toggle fires its listener's else branch. Returning false lets the
				// EditText still handle the touch and place the cursor.
				tableBoard.setVisibility(View.GONE);
				toggleBtn.setChecked(false);
				return false;
			}
		});
        typetext.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputed on every change, so pasting or deleting text updates both counters at
				// once.
				toggleBtn.setText(Integer.toString(140-typetext.getText().length()));
				topText.setText(Integer.toString(140-typetext.getText().length()));
			}
		});
        ImageView	btn_reply = (ImageView)findViewById(R.id.write_reply);
		btn_reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WriteTwit.this, UserList.class);
				intent.putExtra("userName", TwitData.id);
				intent.putExtra("type", "friends");
				intent.putExtra("isAddWrite", true);
				// Request code 3. onActivityResult appends the returned userName as " @name ".
				startActivityForResult(intent, 3);
			}
		});
		ImageView	btn_dm = (ImageView)findViewById(R.id.write_hash);
		btn_dm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogTwit dt = new DialogTwit(WriteTwit.this);
				// The popup receives the EditText itself, so it can write the chosen tag into the
				// text.
				dt.makeHashTagPopup("Hash Tag", "#", typetext);
			}
		});
		ImageView	btn_photoalbum = (ImageView)findViewById(R.id.write_load_from_lib);
		btn_photoalbum.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 2. The chosen image's content URI is resolved to a file path in
				// onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		
		ImageView	btn_shrinkurl = (ImageView)findViewById(R.id.write_shrink_url);
		btn_shrinkurl.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The Bitly request is a network call, so it runs on a new thread. UI updates are
				// posted back through the handler.
				new Thread() { public void run() {
				try {
					String strHTML = typetext.getText().toString();
					
					Pattern p = Pattern.compile("([\\p{Alnum}]+)://([a-z0-9.\\p{Punct}\\_]+)");
					String url = p.matcher(strHTML).replaceFirst("http://$2");
					String temp;
					StringTokenizer	token = new StringTokenizer(url, " ");
					
					// find the first token holding a URL; nothing to shorten without one
					do {
						if( !token.hasMoreTokens() )
							return;
						temp = token.nextToken();
					} while( !temp.contains("http://") );
					if( url != null ) {
						Url shortenedUrl = Bitly.as(LogInData.BITLY_ID, LogInData.BITLY_API_KEY)
											.call(Bitly.shorten(temp));
						final String shrunk = temp+getResources().getString(R.string.shirink)
												+shortenedUrl.getShortUrl();
						// Replaces every occurrence of that token in the rewritten text, not just
						// the first.
						final String returnString = url.replace(temp, shortenedUrl.getShortUrl() );
						// the request runs on this worker thread; the toast and the text on the UI thread
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(WriteTwit.this, shrunk, 2000).show();
								typetext.setText(returnString);
							}
						});
					}
				} catch(final Exception e) {
					// Any failure, such as a network or Bitly error, is shown as the exception
					// text. The box is left unchanged.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(WriteTwit.this, e.toString(), 2000).show();
						}
					});
				}
				}}.start();
			}
		});
		// A 90-degree display rotation selects the landscape drawables. Every other rotation
		// uses the portrait set.
		if( this.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_90 ) {
			btn_reply.setBackgroundResource(R.anim.land_btn_usernames);
			btn_dm.setBackgroundResource(R.anim.land_btn_hash);
			btn_photoalbum.setBackgroundResource(R.anim.land_btn_photolib);
			btn_shrinkurl.setBackgroundResource(R.anim.land_btn_shrink);
		} else {
			btn_reply.setBackgroundResource(R.anim.reply_btn);
			btn_dm.setBackgroundResource(R.anim.hash_btn);
			btn_photoalbum.setBackgroundResource(R.anim.load_from_lib_btn);
			btn_shrinkurl.setBackgroundResource(R.anim.shrink_url_btn);
		}
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request codes shared with the startActivityForResult calls: 2 is the gallery and 3 is
    	// the friend list.
    	final int camera = 1;
    	final int fromLib = 2;
    	final int reply = 3;
    	final int directMail =4;
    	// Cancelled or failed results are ignored, so the branches below expect data to be non-null.
    	if( resultCode == RESULT_OK ) {
        	if( requestCode == camera ) {
        		// Reads the Bitmap stored under the "data" extra of the result.
        		Bitmap	bm = (Bitmap) data.getExtras().get("data");

        		// Saves the bitmap as a PNG in the app's private files directory off the UI
        		// thread, then points picture at it.
        		class DoSaveImageFile extends AsyncTask<Bitmap, Integer, Integer> {
        			Calendar oCalendar = Calendar.getInstance();
        			/**
        			 * The timestamp name is built once, when the task is constructed. The file
        			 * write and the File path at the end therefore use the same name.
        			 */
        			String today = oCalendar.get(Calendar.YEAR) + "_" + oCalendar.get(Calendar.MONTH) + "_"
        				+ oCalendar.get(Calendar.DAY_OF_MONTH) + "_" + oCalendar.get(Calendar.HOUR_OF_DAY) + "_"
        				+ oCalendar.get(Calendar.MINUTE) + "_" + oCalendar.get(Calendar.SECOND);
        			
        			@Override
        			protected void onPreExecute() {
        				super.onPreExecute();
        			}
        			
        			@Override
        			protected Integer doInBackground(Bitmap... BitmapData) 
        			{			
        				Bitmap srcimg = BitmapData[0];
        				try {
        					// openFileOutput with MODE_PRIVATE writes into getFilesDir(), which is
        					// the directory the File path below is built from.
        					FileOutputStream out = WriteTwit.this.openFileOutput("photo_"+today+".png", MODE_PRIVATE);
        	                if (!srcimg.compress(Bitmap.CompressFormat.PNG, 100, out)) {
        	                	Toast.makeText(getApplicationContext(), "Bitmap.Compress Fail", 1000);
        	                }
        	                out.flush();
        	                out.close();
        				} catch (FileNotFoundException e) {
        					e.printStackTrace();
        					return 0;
        				} catch (IOException e) {
        					e.printStackTrace();
        					return 0;
        				}
        				// Reached only when writing succeeded. On an exception the task returns 0
        				// and picture keeps its earlier value.
        				picture = new File(getFilesDir().getAbsolutePath() + "/" + "photo_" + today + ".png");
        				return 1;
        			}

        			@Override
        			protected void onPostExecute(Integer result) {
        				Toast.makeText(getApplicationContext(),
        						getResources().getString(R.string.photo_select_complete), 1000).show();
        			}

        			@Override
        			protected void onCancelled() {
        				super.onCancelled();
        			}
        		}
        		// execute returns at once and the save continues in the background while finish()
        		// closes the activity.
        		new DoSaveImageFile().execute(bm);
        		finish();
        	} else if( requestCode == fromLib ) {
        		Uri currImageURI = data.getData(); 

                String path = getRealPathFromURI(currImageURI);
                // An unresolvable URI leaves picture unchanged and shows no confirmation.
                if( path == null ) return;
                picture = new File(path);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_select_complete), 1000).show();
        	} else if( requestCode == reply ) {
        		// Appended rather than inserted at the cursor, with a space on each side to
        		// separate it from the existing text.
        		typetext.append(" @"+data.getStringExtra("userName")+" ");
        	} else if( requestCode == directMail ) {
        		typetext.append(" d "+data.getStringExtra("userName")+" ");
        	}
    	}
    }
    /**
     * Resolves a media content URI to a file path through the MediaStore DATA column. It reads the
     * first row of a managed cursor, which the activity closes. Returns null when no provider
     * answers.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if( cursor == null ) return null;
        // Throws IllegalArgumentException if the provider's cursor lacks the DATA column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
