/*
 * Shows one kind of feed, chosen by the integer "TYPE" extra, as a paged ListView. mainFunc shows
 * a progress dialog and starts a thread that runs one of two loaders. Each loader fills a separate
 * list through callTimeLine, then posts to the UI handler a swap into timeLineList and then an
 * adapter update that also dismisses the dialog. pageCounter holds the last page asked for:
 * tapping the last row asks for the next page, and refresh goes back to page 1. Other rows open a
 * detail screen with the item's fields and a stored photo path.
 */
package co.kr.cynelix.cowontwit;

import static co.kr.cynelix.cowontwit.TwitLoadManager.NUMBER_OF_ROW;
import static co.kr.cynelix.cowontwit.TwitLoadManager.callTimeLine;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.cynelix.cowontwit.TwitLoadManager.input;

import java.util.ArrayList;
import java.util.Date;

/***************************************************************
 * One Activity 
 * - 피드를 읽어 들여 화면을 구성 및 Display
 *
 ***************************************************************/
public class One extends ListActivity {
	/*------------------------------------------------------------
	 * Member variables
	 -------------------------------------------------------------*/
	private Handler handler = new Handler();
	/**
	 * Replaced on every mainFunc call, handed to callTimeLine, and dismissed in updateGUI's
	 * finally block.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Goes up on a last-row tap, down again when that page load returns null, and back to 1 on
	 * refresh.
	 */
	private int pageCounter = 1;
	/**
	 * Static, so it is shared by every instance; when it is non-null it replaces TwitData.id as
	 * the title.
	 */
	static String userName = null;
	
	/**
	 * Stays null if TYPE is outside 0 to 5.
	 */
	input mTYPE;

	/**
	 * The adapter is built on this list, so it is only cleared and refilled, on the UI thread, and
	 * never reassigned.
	 */
	ArrayList<TimeLineItem> timeLineList = new ArrayList<TimeLineItem>();

	EditText et;
	
	/**
	 * Set by the refresh button; updateGUI reads it to scroll to the top and then clears it.
	 */
	boolean isRefresh = false;

	/**
	 * Static and created lazily once; onPause cancels it so it does not stay on screen after
	 * leaving.
	 */
	static Toast toast;
	/*------------------------------------------------------------
	 *  Activity 시작 시 호출 메소드
	 -------------------------------------------------------------*/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		// A missing extra defaults to 0, which gives TIME_LINE; only type 3 also reads a userName
		// extra.
		int type = intent.getIntExtra("TYPE", 0);
		if (type == 0) {
			mTYPE = input.TIME_LINE;
		} else if (type == 1) {
			mTYPE = input.REPLY;
		} else if (type == 2) {
			mTYPE = input.DIRECT;
		}
		else if (type == 3){
			mTYPE = input.FAVORITE;
			userName = intent.getStringExtra("userName");
		}
		else if (type == 4){
			mTYPE = input.RETWEETS_BY_ME;
		}
		else if (type == 5){
			mTYPE = input.TWEETS_RETWEETED;
		}
		mainProcessing();
	}
	
	protected void onResume() {
		super.onResume();
		// Restores the favourites owner name before setLayoutItems sets the title from it.
		if (mTYPE == input.FAVORITE) userName = getIntent().getStringExtra("userName");
		// Runs on every resume, so the title is refreshed; on first start it runs twice, once from
		// mainProcessing and once here.
		setLayoutItems();
		notificationCancle();
	}
	
	void notificationCancle(){	// 해당 타임라인의 알림 삭제 및 마지막 확인 시각 기록
		try {
			// Timeline, reply and direct screens cancel notification IDs 1, 2 and 3 and stamp
			// their last-seen time; other types do nothing. Any exception is ignored so this never
			// stops the screen.
			if(mTYPE == input.TIME_LINE){
				TwitService.mLastUpdatedTimeLineTime = new Date();
				TwitService.mNotificationManager.cancel(1);
			}		
			else if(mTYPE == input.REPLY){
				TwitService.mLastUpdatedReplyTime = new Date();
				TwitService.mNotificationManager.cancel(2);
			}		
			else if(mTYPE == input.DIRECT){
				TwitService.mLastUpdatedDirectTime = new Date();
				TwitService.mNotificationManager.cancel(3);
			}		
		}
		catch(Exception e){
			;
		}
	}
	
	protected void onPause(){
		super.onPause();
		// Cleared on pause, so other screens are titled with TwitData.id; a favourites screen
		// sets it again in onResume.
		One.userName = null;
		if(toast!=null){
			toast.cancel();
		}
	}
	
	/*------------------------------------------------------------
	 *  기본 초기화 메소드
	 *  - 이미지버튼 클릭 이벤트 핸들러 등록
	 -------------------------------------------------------------*/
	private void setLayoutItems() {
		ImageView btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Set before the load starts so that updateGUI scrolls the refreshed list to the
				// top.
				isRefresh = true;
				mainFunc(renewTimeLine);
				notificationCancle();
			}
		});

		TextView title_ID = (TextView) findViewById(R.id.titleID);

		title_ID.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				getListView().setSelection(0);
			}
		});

		if (userName == null) {
			title_ID.setText(TwitData.id);
		} else {
			title_ID.setText(userName);
		}

		ImageView writeTwit = (ImageView) findViewById(R.id.btnWrite);
		// Only the button is hidden; its click listener is still registered below.
		if (mTYPE == input.DIRECT)
			writeTwit.setVisibility(View.INVISIBLE);
		writeTwit.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final Intent intent = new Intent(One.this, WriteTwit.class);
				startActivity(intent);
			}
		});
		
		// 검색 widget
		et = (EditText) findViewById(R.id.main_search_edittext);
		et.setHint(R.string.search_hint);
		
		final ImageButton searchBtn = (ImageButton) findViewById(R.id.main_search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final Intent intent = new Intent(One.this, ActivitySearch.class);
				intent.putExtra("SearchKey", et.getText().toString());
				startActivity(intent);
			}
		});
	}

	/*------------------------------------------------------------
	 *  Handler를 이용해 프로세싱을 위한 초기화 부분
	 -------------------------------------------------------------*/
	private void mainProcessing() {
		// The layout must be set before setLayoutItems, because its findViewById calls need it.
		setContentView(R.layout.one);
		setLayoutItems();
		mainFunc(doBackgroundThreadProcessing);
	}

	/*------------------------------------------------------------
	 *  메인 함수에 쓰여지는 부분
	 *  - Background Job을 위한 Thread생성 부분 
	 -------------------------------------------------------------*/
	private void mainFunc(Runnable run) {
		// Shown on the UI thread before the worker starts; updateGUI dismisses it after the list
		// is updated.
		mProgressDialog = ProgressDialog.show(One.this, null, getResources().getString(R.string.loading_timeline));

		final Thread thread = new Thread(null, run, "Background");
		thread.start();
	}

	/*------------------------------------------------------------
	 *  Background Job을 위한 Thread생성 부분 
	 -------------------------------------------------------------*/
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {

			// The page is added to a copy; the shown list changes only on the UI thread. A failed
			// or empty page takes pageCounter back, so the next tap asks for the same page.
			final ArrayList<TimeLineItem> items = new ArrayList<TimeLineItem>(timeLineList);
			// A null result counts as failure. callTimeLine also gets the handler and the dialog
			// for its own use.
			if (callTimeLine(mTYPE, NUMBER_OF_ROW, pageCounter, items, One.this, handler, mProgressDialog) == null) {
				pageCounter--;
				// Put at the front of the queue, so the toast shows before the list swap and
				// update posted below.
				handler.postAtFrontOfQueue(printErrorToast);
			}

			// These two are posted in order, so the adapter is notified only after timeLineList
			// holds the new items.
			handler.post(showList(items));
			handler.post(doUpdateListView);
		}
	};
	
	private Runnable renewTimeLine = new Runnable() {
		public void run() {
			pageCounter = 1;
			// Starts empty, so a refresh drops all earlier pages; on failure, whatever this list
			// holds, possibly nothing, still replaces the shown list.
			final ArrayList<TimeLineItem> items = new ArrayList<TimeLineItem>();
			
			if (callTimeLine(mTYPE, NUMBER_OF_ROW, pageCounter, items, One.this, handler, mProgressDialog) == null)
				handler.postAtFrontOfQueue(printErrorToast);

			handler.post(showList(items));
			handler.post(doUpdateListView);
		}
	};

	/** Puts the loaded items into the shown list, on the UI thread. */
	private Runnable showList(final ArrayList<TimeLineItem> items) {
		return new Runnable() {
			public void run() {
				// Clearing and refilling keeps the same list object that the adapter was built on.
				timeLineList.clear();
				timeLineList.addAll(items);
			}
		};
	}

	/*------------------------------------------------------------
	 *  ListView를 update하는 부분
	 -------------------------------------------------------------*/
	private Runnable doUpdateListView = new Runnable() {
		public void run() {
			updateGUI();
		}
	};

	private Runnable printErrorToast = new Runnable() {
		public void run() {
			// Made once with the "no more" message and reused on later failures.
			if (toast == null)
				toast = Toast.makeText(One.this, getResources().getString(R.string.nomore_text), Toast.LENGTH_LONG);
			toast.show();
		}
	};

	/*------------------------------------------------------------
	 *  ListView 화면 Update 부분 
	 *  - IconicAdapter 객체 생성 및 실행
	 -------------------------------------------------------------*/
	private void updateGUI() {
		BaseAdapter adapter = (BaseAdapter) getListView().getAdapter();

		// On the first load there is no adapter yet, so the call throws NullPointerException and
		// the catch creates the IconicAdapter.
		try {
			adapter.notifyDataSetChanged();
			if (isRefresh) {
				this.getListView().setSelection(0);
				isRefresh = false;
			}
		} catch (NullPointerException e) {
			setListAdapter(new IconicAdapter(this, timeLineList));
		} finally {
			// Runs on both paths, so the dialog from mainFunc is always closed.
			mProgressDialog.dismiss();
		}
	}
	
	/*------------------------------------------------------------
	 *  리스트뷰를 클릭할 때 이벤트 발생 
	 *  - "다음 목록 보기"거나, 다른 액티비티로 정보 전달
	 -------------------------------------------------------------*/
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// 가장 마지막 "다음 목록 보기"
		if (position == timeLineList.size() - 1) {
			// For example, with 20 rows on page 1, tapping position 19 loads page 2 and appends it
			// to a copy of the 20.
			pageCounter++;
			mainFunc(doBackgroundThreadProcessing);
			return;
		}

		// Item 선택 시, Item의 정보들을 다른 화면으로 전달
		Intent intent = new Intent(this, ActivityMoreInfo.class);
		intent.putExtra("userScreenName", timeLineList.get(position).screenName);
		intent.putExtra("userName", timeLineList.get(position).userName);
		intent.putExtra("writeTime", timeLineList.get(position).writeTime);
		intent.putExtra("text", timeLineList.get(position).text);
		intent.putExtra("statusId", timeLineList.get(position).statusID); // statusId 전달
		intent.putExtra("callBy", "First");

		// SharedPreferences에서 해당 userName이 사진이 있는지 검색
		PhotoKeyValue photoObj = PreferencesManager.getPhotoDataByKey(timeLineList.get(position).userName);
		// mValue is null when no photo is stored for that userName, and the literal string "null"
		// is then passed on.
		if(photoObj.mValue == null) {
			intent.putExtra("imagePath", "null");
		}
		else {
			// The stored value is joined to the app's files directory with a slash.
			intent.putExtra("imagePath", getFilesDir().getAbsolutePath() + "/" + photoObj.mValue);
		}
		startActivity(intent);
	}

}
