/*
 * Shows the tweets of the user named by the launching intent's userName, loaded twenty per page
 * from Twitter off the UI thread and listed through IconicAdapter. mainFunc shows a progress
 * dialog and runs a Runnable on a new thread. That Runnable calls callTimeLine, which swaps a new
 * list into tempItem, then posts doUpdateListView to handler, so updateGUI sets a fresh adapter on
 * the UI thread and dismisses the dialog. After a successful load the list ends in an all-null
 * load-more row, and tapping it fetches and appends the next page. onStop resets list, page and
 * scroll position, so onRestart loads page 1 again.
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
import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class FriendTimeLine extends ListActivity {

	static final int NUMBER_OF_ROW = 20;
	/**
	 * Static, so it outlives one instance; it is the row updateGUI scrolls to after a reload, and
	 * onCreate and onStop reset it to 0.
	 */
	static int tempPosition = 0;

	// Handler
	private Handler handler = new Handler();

	// ProgressDialog
	private ProgressDialog mProgressDialog = null;
	// String
	private String userScreenName, userName,imagePath;

	/**
	 * Next page to request, counting from 1; raised by a load-more tap and lowered again if that
	 * request throws.
	 */
	private int pageCounter = 1;
	/**
	 * True when the last page came back full, so another page may exist; onListItemClick loads
	 * more only while it is set.
	 */
	private boolean loadMoreFlag;
	ArrayList<TimeLineItem> tempItem = new ArrayList<TimeLineItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempPosition = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainProcessing();
	}

	@Override
	public void onRestart() {
		// Runs before super.onRestart; since onStop has emptied tempItem and reset pageCounter,
		// this reloads the first page from scratch.
		mainProcessing();
		super.onRestart();
	}
	
	public void onStop() {
		super.onStop();
		tempItem.clear();
		tempItem = new ArrayList<TimeLineItem>();
		pageCounter = 1;
		tempPosition = 0;
	}

	private void mainProcessing() {

		setContentView(R.layout.one);

		Intent intent = getIntent();
		userScreenName = intent.getStringExtra("userScreenName");
		userName = intent.getStringExtra("userName");
		imagePath = intent.getStringExtra("imagePath");
		
		ImageView btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh uses renewTimeLine, which starts over at page 1 instead of appending.
				mainFunc(renewTimeLine);
			}
		});

		TextView title_ID = (TextView) findViewById(R.id.titleID);
		title_ID.setText(userName);

		ImageView writeTwit = (ImageView) findViewById(R.id.btnWrite);
		writeTwit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(FriendTimeLine.this, WriteTwit.class);
				startActivity(intent);

			}
		});
		final EditText et = (EditText) findViewById(R.id.main_search_edittext);
    	et.setHint(R.string.search_hint);
		ImageButton searchBtn = (ImageButton) findViewById(R.id.main_search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(FriendTimeLine.this,
						ActivitySearch.class);
				intent.putExtra("SearchKey", et.getText().toString());
				startActivity(intent);

			}
		});
		mainFunc(doBackgroundThreadProcessing);
	}

	private void mainFunc(Runnable doBackground) {

		mProgressDialog = ProgressDialog.show(FriendTimeLine.this,
				null,
				getResources().getString(R.string.loading_timeline));
		
		// The Twitter request is network work, so it runs on this thread and not on the UI thread;
		// results come back through handler.
		Thread thread = new Thread(null, doBackground, "Background");
		thread.start();
	}

	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};

	private Runnable renewTimeLine = new Runnable() {
		public void run() {
			pageCounter = 1;
			// a new list, so the one the shown adapter reads stays as it is until updateGUI
			tempItem = new ArrayList<TimeLineItem>();

			// On failure the toast is posted at the front of the queue so it shows before the list
			// update; updateGUI still runs and dismisses the progress dialog, with tempItem left
			// as the empty list set above.
			if (!callTimeLine()) {
				handler.postAtFrontOfQueue(printErrorToast);

			}
			handler.post(doUpdateListView);

		}
	};
	
	private Runnable printErrorToast = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(FriendTimeLine.this,
					getResources().getString(R.string.nomore_text), Toast.LENGTH_LONG)
					.show();

		}

	};
	private Runnable doUpdateListView = new Runnable() {
		public void run() {
			updateGUI();
		}
	};

	private void backgroundThreadProcessing() {

		// The result is ignored: updateGUI is posted either way so the progress dialog goes away,
		// but no toast is shown on this path.
		callTimeLine();

		handler.post(doUpdateListView);
	}

	private void updateGUI() {

		setListAdapter(new IconicAdapter(this,tempItem));
		mProgressDialog.dismiss();

		// Keeps the saved row when at least four rows follow it: with 41 rows and tempPosition 19,
		// 37 > 19 selects row 19; with 10 rows and tempPosition 8, 6 is not > 8 and 10 is not < 7,
		// so row 4 is selected.
		if(tempItem.size()-4>tempPosition)
		{
			getListView().setSelection(tempPosition);
		}
		else if(tempItem.size()<7)
		{
			getListView().setSelection(0);
		}
		else
		{
			getListView().setSelection(tempItem.size()-6);
		}

	}

	/**
	 * Returns false on an empty page or a TwitterException, leaving tempItem unchanged; a
	 * TwitterException also takes pageCounter back. A new client is built from LogInData on every
	 * call. The page is added to a copy, which becomes tempItem for updateGUI to show.
	 */
	private boolean callTimeLine() {

		ArrayList<TimeLineItem> items = new ArrayList<TimeLineItem>(tempItem);

		try {

			Paging page = new Paging();
			// Same size as NUMBER_OF_ROW, which the short-page test below relies on.
			page.count(20);
			page.setPage(pageCounter);

			final ConfigurationBuilder builder = new ConfigurationBuilder();// 트위터
			builder.setOAuthConsumerKey(LogInData.consumerKey);
			builder.setOAuthConsumerSecret(LogInData.consumerSecret);

			final Configuration config = builder.build();

			final TwitterFactory factory = new TwitterFactory(config);
			final AccessToken accessToken = new AccessToken(LogInData.token,
					LogInData.secret);

			final Twitter twitter = factory.getOAuthAuthorizedInstance(accessToken);

			List<Status> statuses = twitter.getUserTimeline(userName, page);
			if (!statuses.isEmpty()) {

				// Drops the load-more row left by the previous page before appending: 21 rows
				// become 20, then 20 new statuses and a new load-more row make 41.
				if (items.size() != 0) {
					items.remove(items.size() - 1);
				}

				for (Status status : statuses) {

					TimeLineItem item = new TimeLineItem(status.getUser()
							.getScreenName(), status.getUser().getName(),
							status.getCreatedAt(), status.getText().toString(),
							status.getUser().getProfileImageURL().toString(),
							status.getId());
					items.add(item);
				}

				if (statuses.size() < NUMBER_OF_ROW) {
					loadMoreFlag = false;

				} else {
					loadMoreFlag = true;

				}

				// The load-more row: IconicAdapter.getView fails on its null userName and falls
				// into its catch branch, which draws the loading-more text.
				items.add(new TimeLineItem(null, null, null, null, null, 0L));
				tempItem = items;
				return true;

			}
			else
				return false;

		} catch (TwitterException e) {

			// Undoes the increment from a load-more tap, so the same page is requested next time.
			pageCounter--;
			return false;
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		if (position == tempItem.size() - 1) {
			if (loadMoreFlag) {

				pageCounter++;
				mainFunc(doBackgroundThreadProcessing);
				// Set after the thread starts but still before updateGUI reads it, because
				// updateGUI is posted to this same UI thread and can only run after this method
				// returns.
				tempPosition = position - 1;
			}
		} else {
			tempPosition = position - 1;

			Intent intent = new Intent(FriendTimeLine.this,
					ActivityMoreInfo.class);
			intent.putExtra("userScreenName", tempItem.get(position).screenName);
			intent.putExtra("userName", tempItem.get(position).userName);
			intent.putExtra("writeTime", tempItem.get(position).writeTime);
			intent.putExtra("text", tempItem.get(position).text);
			intent.putExtra("statusId", tempItem.get(position).statusID);
			intent.putExtra("callBy", "First");
			intent.putExtra("imagePath",imagePath);
			startActivity(intent);
		}
	}
}
