/*
 * Shows search results for the query from the "SearchKey" extra as a list, loading pages on a
 * background thread and handing them to the UI thread through a Handler. Each load goes through
 * mainFunc, which shows a progress dialog and starts a thread. The worker fills loadItem, then
 * posts doUpdateListView, which copies loadItem into tempItem, refreshes or creates the adapter
 * and dismisses the dialog. The last row asks for the next page, which is spliced onto the current
 * rows, and other rows open a detail screen. page is shared between the click handler and the
 * worker, and every new search resets it to 1.
 */
package co.kr.cynelix.cowontwit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivitySearch extends ListActivity{
	/**
	 * Backs the list adapter; updateGUI changes it on the UI thread and onDestroy clears it.
	 */
	ArrayList<TimeLineItem> tempItem = new ArrayList<TimeLineItem>();
	// built off the UI thread; updateGUI copies it into tempItem
	ArrayList<TimeLineItem> loadItem = new ArrayList<TimeLineItem>();
	
	private ProgressDialog mProgressDialog;
	/**
	 * One-based number of the last requested result page; onListItemClick raises it before a load
	 * and addTimeLine lowers it again when that load fails.
	 */
	int page=0 ;
	String searchKey;
	/**
	 * Created once on the first load error and reused; onPause cancels it.
	 */
	Toast toast;
	
@Override
protected void onCreate(Bundle b){
	super.onCreate(b);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	searchKey = getIntent().getStringExtra("SearchKey");
	page = 1;
	// Created here on the UI thread, so everything the workers post to it runs on the UI thread;
	// it must exist before mainFunc starts the first worker.
	handler = new Handler();
	setLayout();
	mainFunc(doBackgroundThreadProcessing);

}
@Override
protected void onPause() {
	super.onPause();
	
	IconicAdapter adapter;
	// Cancels the adapter's pending task; any exception, such as the one thrown when no adapter is
	// set yet, is ignored.
	try {
		adapter = (IconicAdapter)getListView().getAdapter();
		adapter.ansycTask.cancel(true);
	} catch (Exception e) {
	}
	if(toast != null) toast.cancel();
}
private void mainFunc(Runnable run){
	// The dialog stays open until updateGUI or an error runnable dismisses it; the loader also
	// receives it.
	mProgressDialog = ProgressDialog.show(ActivitySearch.this,
            null, getResources().getString(R.string.loading));	
	Thread thread = new Thread(null, run, "Background");
	thread.start();
}
private void updateGUI(){
	tempItem.clear();
	tempItem.addAll(loadItem);
	try{
		BaseAdapter adapter = (BaseAdapter)getListView().getAdapter();

		adapter.notifyDataSetChanged();
	}catch (NullPointerException e) {
		// no adapter set yet: create it with the loaded items
		setListAdapter(new IconicAdapter(ActivitySearch.this, tempItem));
	}
	finally{
		mProgressDialog.dismiss();
	}
}
private void setLayout() {
	setContentView(R.layout.search);
	TextView title_ID = (TextView)findViewById(R.id.titleID);
	title_ID.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the title scrolls back to the first row.
			getListView().setSelection(0);
		}
	});
	title_ID.setText(TwitData.id);
	ImageView writeTwit = (ImageView)findViewById(R.id.btnWrite);
	writeTwit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivitySearch.this, WriteTwit.class);
			startActivity(intent);
		}
	});
	final EditText et = (EditText)findViewById(R.id.main_search_edittext);
	et.setText(searchKey);
	ImageButton searchBtn = (ImageButton)findViewById(R.id.main_search_btn);
	searchBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new search runs doBackgroundThreadProcessing, which resets page to 1 and replaces
			// the whole list.
			searchKey = et.getText().toString();			
			mainFunc(doBackgroundThreadProcessing);
			// hide soft keypad
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	});
}
@Override
protected void onDestroy() {
	super.onDestroy();
	tempItem.clear();
}
// setTimeLine : loads the first page of search results on the background thread
private void setTimeLine(){
	loadItem = new ArrayList<TimeLineItem>();
	// Starting over at page 1 keeps a new query from continuing the previous query's paging.
	page = 1;
	try {
		loadItem.addAll(TwitLoadManager.searchListLoad(searchKey, TwitLoadManager.input.TIME_LINE, page, this, handler, mProgressDialog));
	} catch (Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// doUpdateListView still runs after a failure, so the list is refreshed from the
				// empty loadItem as well.
				if(toast == null) toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_error), Toast.LENGTH_LONG);
				toast.show();
				mProgressDialog.dismiss();
			}
		});
	}
}
private void addTimeLine(int page){
	// Works on a copy of the shown rows so the list bound to the adapter is not changed from this
	// thread.
	loadItem = new ArrayList<TimeLineItem>(tempItem);
	try {
		// New rows go in ahead of the current last row, which is then removed. For example, 5 rows
		// shown and 3 loaded give 8 rows with the old last row at index 7, and removing it leaves
		// 7. With no rows shown the index is -1, which throws and lands in the catch.
		loadItem.addAll(loadItem.size()-1, TwitLoadManager.searchListLoad(searchKey, TwitLoadManager.input.TIME_LINE, page, this, handler, mProgressDialog));
		loadItem.remove(loadItem.size()-1);
	} catch (Exception e) {
		// a failed or empty page is asked for again on the next tap
		this.page--;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(toast == null) toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_error), Toast.LENGTH_LONG);
				toast.show();
				mProgressDialog.dismiss();
			}
		});
	}
}
@Override
public void onListItemClick(ListView l, View v, int position, long id) {	
	// The last row requests the next page; page is raised here, before the worker reads it.
	if(position == tempItem.size() -1 ){
		page++;
		mainFunc(addTimeLineProcessing);	
	}else{
		Intent intent = new Intent(ActivitySearch.this, ActivityMoreInfo.class);
		intent.putExtra("userScreenName", tempItem.get(position).screenName);
		intent.putExtra("userName", tempItem.get(position).userName);
		intent.putExtra("writeTime", tempItem.get(position).writeTime);
		intent.putExtra("text" , tempItem.get(position).text);
		intent.putExtra("statusId", tempItem.get(position).statusID);
		intent.putExtra("callBy", "First");
		PhotoKeyValue photoObj = PreferencesManager.getPhotoDataByKey(tempItem.get(position).userName);
		// With no stored photo for the user the extra holds the text "null"; otherwise it holds
		// the photo's file name under the app files directory.
		if(photoObj.mValue==null) intent.putExtra("imagePath", "null");
		else intent.putExtra("imagePath", this.getFilesDir().getAbsolutePath()+"/"+photoObj.mValue);
		
		startActivity(intent);
		
	}
}
private Handler handler;

private Runnable doBackgroundThreadProcessing = new Runnable() {
public void run() {
	setTimeLine();
	// Posted at the front of the queue so the list refresh is handled before other pending UI
	// messages.
	handler.postAtFrontOfQueue(doUpdateListView);
}

};
/**
 * Reads the page field as it stands when the worker runs, after onListItemClick has raised it.
 */
private Runnable addTimeLineProcessing = new Runnable() {
	public void run() {
		addTimeLine(page );
		handler.postAtFrontOfQueue(doUpdateListView);
	}
	};

private Runnable doUpdateListView = new Runnable() {
public void run() {
	updateGUI();
}
};

}
