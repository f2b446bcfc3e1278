/*
 * Lets the user edit their profile. onCreate reads the current name, URL, location, bio and image
 * path from the launching intent and shows them on buttons; each button opens a DialogTwit popup.
 * onActivityResult takes a new picture from either request code and leaves the upload file in
 * picture and the preview bitmap in bm. Save sends the button texts and picture to Twitter on a
 * worker thread, caches bm as <screen name>.png, shows the outcome as a toast and closes the
 * activity.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ActivityEditProfile extends Activity implements View.OnClickListener

{
	private ImageView ivSave, ivEditProfileImg,ivProfileImage;
	private Button ivName, ivUrl, ivLocation, ivBio;

	private static final int REQ_CODE_TAKE_PHOTO = 1;
	private static final int REQ_CODE_LOAD = 2;
	/**
	 * Uploaded as the new profile image on save. While it is null the image is left unchanged.
	 */
	private File picture = null;
	private String userName,imagePath,name,url,location,bio;
	/**
	 * Written to <screen name>.png after a successful save. Both result paths set it, so a gallery
	 * pick caches the downsampled, rounded-corner version.
	 */
	Bitmap bm = null;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_profile);
		
		// Read before setLayoutContents, which uses these values to prefill the views. A missing
		// extra leaves its button with the layout's own text.
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		imagePath = intent.getStringExtra("imagePath");
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		location = intent.getStringExtra("location");
		bio = intent.getStringExtra("bio");		
		
		setLayoutContents();
	}
	
	private void setLayoutContents(){
		
		ivSave = (ImageView) findViewById(R.id.editProfile_imgSave);
		ivSave.setOnClickListener(this);

		ivEditProfileImg = (ImageView) findViewById(R.id.editProfile_imgprofileImage);
		ivEditProfileImg.setOnClickListener(this);

		ivProfileImage = (ImageView) findViewById(R.id.editProfile_imgMyPic);
		Bitmap btm = BitmapFactory.decodeFile(imagePath);
		ivProfileImage.setBackgroundDrawable(new BitmapDrawable(btm));
		
		ivName = (Button) findViewById(R.id.editProfile_imgName);
		ivName.setOnClickListener(this);
		if (name != null) {
			ivName.setText(name);
		}
		ivUrl = (Button) findViewById(R.id.editProfile_imgUrl);
		ivUrl.setOnClickListener(this);
		if (url != null) {
			ivUrl.setText(url);
		}
		ivLocation = (Button) findViewById(R.id.editProfile_imgLocation);
		ivLocation.setOnClickListener(this);
		if (location != null) {
			ivLocation.setText(location);
		}
		ivBio = (Button) findViewById(R.id.editProfile_imgBio);
		ivBio.setOnClickListener(this);
		if (bio != null) {
			ivBio.setText(bio);
		}			
	}

	@Override
	public void
		onClick(View v)
	{
		if (v == ivSave) {
			// The network calls run off the UI thread, so messages return through runOnUiThread.
			// finish is reached only when the Twitter updates do not throw.
			new Thread() { public void run() {
			Twitter twitter = TwitLoadManager.makeTwitter();
			String sc = null;
			try {
				// The second argument is always an empty string. The other four are whatever the
				// buttons currently show, including edits made in the popups.
				twitter.updateProfile(ivName.getText().toString(),
						"",
						ivUrl.getText().toString(),
						ivLocation.getText().toString(),
						ivBio.getText().toString());

				if (picture != null) {
					twitter.updateProfileImage(picture);						
				}

				// The screen name keys both the cache file and the PreferencesManager entry. For
				// example, screen name abc gives file abc.png stored under key abc.
				sc = twitter.getScreenName();
				FileOutputStream out;
				try {
					out = openFileOutput(sc + ".png", Context.MODE_PRIVATE);
					// The file is opened even when bm is null, but the preference entry is
					// recorded only when a bitmap was compressed into it.
					if (bm != null && bm.compress(Bitmap.CompressFormat.PNG, 100, out) == true)
					{
						
						PreferencesManager.setPhotoDataByKey(sc, sc + ".png");
					}
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException npe) {
				}
			} catch (TwitterException te) {
				// On a Twitter error the message is toasted and the activity stays open.
				runOnUiThread(new MyRunnable(te.toString()));
				return;
			}

			runOnUiThread(new MyRunnable(sc + getResources().getString(R.string.profile_change_complete)));
			finish();
			}}.start();
		} else if (v == ivEditProfileImg) {
			DialogTwit dt = new DialogTwit(this);
			dt.makeEditProfileLoadImagePopup(this,ivProfileImage);
		} else if (v == ivName) {
			DialogTwit dt = new DialogTwit(this);
			dt.makeNamePopup("Name",name,ivName);
		} else if (v == ivUrl) {
			DialogTwit dt = new DialogTwit(this);
			dt.makeNamePopup("URL", url, ivUrl);
		} else if (v == ivLocation) {
			DialogTwit dt = new DialogTwit(this);
			dt.makeNamePopup("Location", location, ivLocation);
		} else if (v == ivBio) {
			DialogTwit dt = new DialogTwit(this);
			dt.makeNamePopup("Bio", bio, ivBio);
		}
	}

	@Override
	protected void
		onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_TAKE_PHOTO) {
				// The returned bitmap is kept in bm for the post-save cache. A background task
				// also writes it to a file, because updateProfileImage is given a File.
				bm = (Bitmap) data.getExtras().get("data");
				class DoSaveImageFile extends AsyncTask <Bitmap, Integer, Integer>{
					Calendar calendar = Calendar.getInstance();
					/**
					 * Fixed when the task is built, so doInBackground and onPostExecute use the
					 * same name. Calendar.MONTH is zero-based and no field is zero-padded, so a
					 * March capture at minute 7 contributes "2" and "7".
					 */
					String today = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE) + "_" + calendar.get(Calendar.SECOND);

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					
					@Override
					protected Integer doInBackground(Bitmap... bitmaps) {
						FileOutputStream out;
						
						Bitmap srcimg = bitmaps[0];
						
						try {
							out = openFileOutput ("photo_" + today + ".png", Context.MODE_PRIVATE);
							// A failed compression is only reported. The task still returns 1, so
							// picture is still set.
							if (!srcimg.compress(Bitmap.CompressFormat.PNG, 100, out)) {
								runOnUiThread(new MyRunnable("Bitmap.Compress fail"));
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
						return 1;
					}
					@Override
					protected void onPostExecute(Integer result) {
						// the saved photo is what the profile save uploads
						if (result == 1) picture = getFileStreamPath("photo_" + today + ".png");
					}
					
					
					@Override
					protected void onCancelled() {
						super.onCancelled();
					}
					
				}
					new DoSaveImageFile().execute(bm);
			} else if (requestCode == REQ_CODE_LOAD) {
				Uri currImageURI = data.getData();
				String path = getRealPathFromURI(currImageURI);
				// A null path, from a missing cursor, ends handling with picture and bm unchanged.
				if (path == null) return;
				picture = new File(path);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 keeps one pixel in four along each axis, so a 1600x1200 image
				// decodes to 400x300 before its corners are rounded.
				options.inSampleSize = 4;
				bm = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
				bm = IconicAdapter.getRoundedCornerBitmap(bm);
				ivProfileImage.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		}
	}

	/**
	 * Lets background code show a long toast by posting this to the UI thread.
	 */
	class MyRunnable implements Runnable {
		String mText;
		MyRunnable(String text) { mText = text; }
		public void run() {
			Toast.makeText(ActivityEditProfile.this, mText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * inJustDecodeBounds reads only the header, so no pixels are allocated. 0 is returned only
	 * when an exception is thrown.
	 */
	public static int
		getBitmapOfWidth(String fileName)
	{
		int result = 0;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			result = options.outWidth;
		} catch (Exception e) {
		}
		return result;
	}

	public static int
		getBitmapOfHeight(String fileName)
	{
		int result = 0;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			result = options.outHeight;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads the MediaStore DATA column of the first row for the URI. managedQuery ties the cursor
	 * to this activity's lifecycle.
	 */
	public String
		getRealPathFromURI(Uri contentUri)
	{
		String[] proj = {
				MediaStore.Images.Media.DATA
			};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
