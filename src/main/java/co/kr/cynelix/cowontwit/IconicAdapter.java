/*
 * Builds list rows from a TimeLineItem list, choosing my_twit_list_item when the item's userName
 * matches TwitData.id ignoring case, and twit_list_item otherwise. For the avatar it looks up a
 * saved file name in PreferencesManager and decodes that file from the app's files directory. When
 * there is none, or decoding fails, DoLoadUserImageFile downloads the image off the UI thread,
 * rounds its corners and sets it on the row's ImageView. It then starts DoSaveImageFile, which
 * writes the image as the user name plus .png and records that name, so later rows for the user
 * load from disk. Any exception while building a row yields a loading-more row instead.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class IconicAdapter extends BaseAdapter {
	Activity context = null;
	DoLoadUserImageFile ansycTask;
	ArrayList<TimeLineItem> tempItem = null;
	
	IconicAdapter(Activity context, ArrayList<TimeLineItem> tempItem) {

		this.context = context;
		this.tempItem = tempItem;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			View v = convertView;
			// Both branches inflate a new row for whichever layout the item needs; convertView is
			// not reused.
			if (v == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				// A null userName, as in the all-null last item of the list, throws here and sends
				// the row to the catch branch.
				if(tempItem.get(position).userName.equalsIgnoreCase(TwitData.id))
				{
					v = inflater.inflate(R.layout.my_twit_list_item, null);
				}
				else
				{
					v = inflater.inflate(R.layout.twit_list_item, null);
				}

			} else {
				LayoutInflater inflater = context.getLayoutInflater();
				if(tempItem.get(position).userName.equalsIgnoreCase(TwitData.id))
				{
					v = inflater.inflate(R.layout.my_twit_list_item, null);
				}
				else
				{
					v = inflater.inflate(R.layout.twit_list_item, null);
				}


			}
			TextView userID = (TextView) v.findViewById(R.id.user_id);
			TextView usetTime = (TextView) v.findViewById(R.id.user_time);
			TextView userText = (TextView) v.findViewById(R.id.user_text);
			ImageView userImage = (ImageView) v.findViewById(R.id.user_image);
			
			userID.setText(tempItem.get(position).userName);
			usetTime.setText(tempItem.get(position).writeTime);
			userText.setText(tempItem.get(position).text);
			// Default icon first, replaced once a stored or downloaded image is available.
			userImage.setBackgroundResource(R.drawable.icon);
			PhotoKeyValue photoObj = PreferencesManager.getPhotoDataByKey(tempItem.get(position).userName);
			// A null mValue means no file has been recorded for this user yet.
			if(photoObj.mValue == null){
				ansycTask = (DoLoadUserImageFile) new DoLoadUserImageFile().execute(new FileDownLoadObject(tempItem.get(position).photo,position,userImage,tempItem.get(position).userName));				
			}
			else{
				// The path is the files directory plus the stored name, for example
				// filesDir/bob.png as written by DoSaveImageFile.
				Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath()+"/"+photoObj.mValue);
				Drawable d = new BitmapDrawable(bitmap);
				// decodeFile returns null when the file is missing or unreadable, so the image is
				// downloaded again.
				if(bitmap == null){
					ansycTask = (DoLoadUserImageFile) new DoLoadUserImageFile().execute(new FileDownLoadObject(tempItem.get(position).photo,position,userImage,tempItem.get(position).userName));				
				}
				else{
					userImage.setBackgroundDrawable(d);
				}
			}
			
			
			return (v);
		} catch (Exception e) {

			View v = context.getLayoutInflater().inflate(R.layout.twit_list_item, null);
			LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.photoLayout);
			linearLayout.setVisibility(View.INVISIBLE);
			TextView userID = (TextView) v.findViewById(R.id.user_id);
			TextView usetTime = (TextView) v.findViewById(R.id.user_time);
			TextView userText = (TextView) v.findViewById(R.id.user_text);
			
			userID.setText("");
			usetTime.setText("");
			userText.setText(context.getResources().getString(R.string.loading_more_page));

			return v;
		}

	}

	public int getCount() {

		return (tempItem.size());
	}

	public Object getItem(int position) {

		return (tempItem.get(position));
	}

	public long getItemId(int position) {

		return (position);

	}
		
	/**
	 * Returns a new ARGB_8888 bitmap of the same size with 6-pixel rounded corners: an opaque
	 * rounded rectangle is drawn first, then SRC_IN draws the source only where that rectangle has
	 * alpha, so the corners stay transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(output);
	            
	     final Paint paint = new Paint();
	     
	     final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	     final RectF rectF = new RectF(rect);
	     final float roundPx = 6;            
	     paint.setAntiAlias(true);
	     // Clears to fully transparent, so pixels outside the rounded rectangle end up
	     // transparent.
	     canvas.drawARGB(0, 0, 0, 0);
	     paint.setColor(0xff424242);       
	     canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	            
	     paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	     canvas.drawBitmap(bitmap, rect, rect, paint);
	            
	     return output;
    }
	
	/**
	 * Carries one request: mFileName holds the image URL from TimeLineItem.photo, along with the
	 * row position, the target view and the user name used for the saved file.
	 */
	class FileDownLoadObject {

	    String mFileName;
	    int mPosition;
	    ImageView mImageView;
	    String mUserName;

	    public FileDownLoadObject(String fileName,int position,ImageView imageView,String userName) {
	    	mFileName = fileName;
	    	mPosition = position;
	    	mImageView = imageView;
	    	mUserName = userName;
	    }

	}

	class DoLoadUserImageFile extends AsyncTask<FileDownLoadObject, Integer, Bitmap> {
		FileDownLoadObject fo;   
		protected void onPreExecute(){
			super.onPreExecute();
			
		}

		@Override
		protected Bitmap doInBackground(FileDownLoadObject... strData) {
			// Copied into fo because onPostExecute and DoSaveImageFile need the target view and
			// user name after the download finishes.
			fo =new FileDownLoadObject(strData[0].mFileName, strData[0].mPosition,strData[0].mImageView, strData[0].mUserName); 
			return TimeLineItem.downloadFile(strData[0].mFileName);
		}
		
		protected void  onProgressUpdate(Integer... progress){
			
		}
		
		protected void onPostExecute(Bitmap result){
			// A null result leaves the default icon in place and saves nothing.
			if(result!=null){
				Bitmap roundedBitmap = getRoundedCornerBitmap(result);
				fo.mImageView.setBackgroundDrawable(new BitmapDrawable(roundedBitmap));
				// Saving runs as its own background task, so the PNG encode and file write stay
				// off the UI thread.
				new DoSaveImageFile().execute(roundedBitmap);
			}
		}
		
		class DoSaveImageFile extends AsyncTask<Bitmap, Integer, Integer>{

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				
			}

			@Override
			protected Integer doInBackground(Bitmap... BitmapData) {
				Bitmap srcimg = BitmapData[0];
				FileOutputStream out;
				try {
					// MODE_PRIVATE overwrites any earlier file of the same name, so each user
					// keeps one cached image.
					out = context.openFileOutput(fo.mUserName+".png", Context.MODE_PRIVATE);
					if(srcimg.compress(Bitmap.CompressFormat.PNG, 100, out)){
						// The name is recorded only when compression succeeded; the returned 1 or
						// 0 is not used by onPostExecute.
						PreferencesManager.setPhotoDataByKey(fo.mUserName, fo.mUserName+".png");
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
			
			protected void onPostExecute(Integer result){
				
			}
			
			@Override
			protected void onCancelled(){
				super.onCancelled();
			}
			
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		
	}
	
	
	
	
	
}
