/*
 * A dialog that dims the screen behind it, has a transparent background and no title, and is
 * filled by one of the make...Popup methods. Each of these sets a layout, wires its buttons and
 * calls show() last. Cancel buttons and the two retweet buttons share the dialog's own onClick,
 * which tells them apart by view id. Other buttons get their own listeners, which start an
 * activity or write the entered text back into a widget the caller passed in. The window setup
 * runs in the constructor, so it comes before any setContentView.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogTwit extends Dialog implements OnClickListener {

	private Context mContext;
	Window window;
	int pass;
	
	public DialogTwit(Context context) {
		super(context);
		mContext = context;
		// Fetched once here; setWindow and the rest of the dialog work on this same Window.
		window = getWindow();
		setWindow();
	}
	
	private void setWindow()
	{
	
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature has to come before content is set, so this must stay ahead of every
        // setContentView in the make methods.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	/**
	 * All three buttons go to onClick below; the cancel button here has the id popup_btn_calcel,
	 * which onClick matches in its own case.
	 */
	public void makeRetweetsPopup(){
		setContentView(R.layout.popup_retweets);
		
    	ImageView btnRetweetsByMe = (ImageView)findViewById(R.id.popup_btn_retweets_by_me);
    	btnRetweetsByMe.setOnClickListener(this);
    	ImageView btn2 = (ImageView)findViewById(R.id.popup_btn_mytweets_retweeted);
    	btn2.setOnClickListener(this);
		ImageView btn3 = (ImageView)findViewById(R.id.popup_btn_calcel);
    	btn3.setOnClickListener(this);

		show();        
	}
	
	public void makeWritePopup(final Activity activityProfileMain, final String userName){		
		setContentView(R.layout.popup_write);
        
    	ImageView btnReply = (ImageView)findViewById(R.id.popup_btn_reply);
    	// Reply and DM both open WriteTwit for userName, started from activityProfileMain rather
    	// than from the dialog's context; DM also adds the extra DM=true.
    	btnReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activityProfileMain,WriteTwit.class);
				intent.putExtra("userName", userName);
				activityProfileMain.startActivity(intent);
			}
		});
    	
    	ImageView btnDM = (ImageView)findViewById(R.id.popup_btn_dm);
    	btnDM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(activityProfileMain,WriteTwit.class);
				intent.putExtra("userName", userName);
				intent.putExtra("DM",true);
				activityProfileMain.startActivity(intent);
				
			}
		});
		ImageView btn3 = (ImageView)findViewById(R.id.popup_btn_cancel);
    	btn3.setOnClickListener(this);

		show();
	}
	
	public void makeEditProfileLoadImagePopup(final Activity act,final ImageView photoIV){
		setContentView(R.layout.popup_load_photo);
		
    	ImageView btnLoadPhotoByLib = (ImageView)findViewById(R.id.popup_btn_load_photo_from_album);
    	btnLoadPhotoByLib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*"); 
				
				// The chosen image comes back to act's onActivityResult with request code 2, not
				// to this dialog, so that method has to recognise 2.
				act.startActivityForResult(intent, 2); 
			}
		});
		
		ImageView btnCancel = (ImageView)findViewById(R.id.popup_btn_cancel);
    	btnCancel.setOnClickListener(this);
		
		show();
		
	}
	
	public void makeNamePopup(String title,String name,final Button tobeEdited){
		setContentView(R.layout.popup_edit_name);
		
		TextView tvTitle = (TextView)findViewById(R.id.popup_title);
		tvTitle.setText(title);
		
		final EditText et = (EditText)findViewById(R.id.popup_edit_text);
		et.setText(name);
		
		ImageView btnSave = (ImageView)findViewById(R.id.popup_btn_save);
    	// Save replaces the button's whole text with the edited string, then closes the dialog.
    	btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tobeEdited.setText(et.getText().toString());
				dismiss();
			}
		});
		
		ImageView btnCancel = (ImageView)findViewById(R.id.popup_btn_cancel);
    	btnCancel.setOnClickListener(this);
		
		show();

		
	}

	public void makeHashTagPopup(String title,final String name,final TextView tobeEdited){
		setContentView(R.layout.popup_edit_name);
		
		TextView tvTitle = (TextView)findViewById(R.id.popup_title);
		tvTitle.setText(title);
		
		final EditText et = (EditText)findViewById(R.id.popup_edit_text);
		et.setText(name);
		
		ImageView btnSave = (ImageView)findViewById(R.id.popup_btn_save);
    	btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends rather than replaces, with a space on each side: with text "hi" and
				// entry "#a" the result is "hi #a ", so the next tag stays separated.
				tobeEdited.append(" "+et.getText().toString()+" ");
				
				// Hides the keyboard opened for the EditText before dismissing, so it does not
				// stay up over the caller's screen.
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	    		
				dismiss();
			}
		});
		
		ImageView btnCancel = (ImageView)findViewById(R.id.popup_btn_cancel);
    	btnCancel.setOnClickListener(this);
		
		show();

		
	}
	
	void makeLongBioPopup(String text){
		
		setContentView(R.layout.popup_long_bio);
		
		TextView tvTitle = (TextView)findViewById(R.id.popup_long_bio);
		// Carriage returns are removed, so "a\r\nb" is shown as "a\nb" without a stray character.
		tvTitle.setText(text.replace("\r", ""));
		
		ImageView btnCancel = (ImageView)findViewById(R.id.popup_btn_cancel);
    	btnCancel.setOnClickListener(this);
		
		show();
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Only buttons wired with this listener reach here; the retweet cases start One with TYPE
		// 4 or 5 through mContext, then close the dialog.
		switch(v.getId())
		{
		case R.id.popup_btn_cancel:
			//cancel and do nothing
			dismiss();
			break;
		case R.id.popup_btn_retweets_by_me:
			Intent intent = new Intent(mContext,One.class);
			intent.putExtra("TYPE",4);
			mContext.startActivity(intent);
			dismiss();
			break;
		case R.id.popup_btn_mytweets_retweeted:
			Intent intent2 = new Intent(mContext,One.class);
			intent2.putExtra("TYPE",5);
			mContext.startActivity(intent2);
			dismiss();
			break;
		case R.id.popup_btn_calcel:
			dismiss();
			break;
			
		// Any other id is ignored.
		default:
			
			break;
			
		}
	}
	

	
	
}
