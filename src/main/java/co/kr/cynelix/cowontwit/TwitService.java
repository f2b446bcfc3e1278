/*
 * Runs as a started background service that polls Twitter through twitter4j for new home-timeline
 * statuses, mentions and direct messages, and raises status-bar notifications for them. The first
 * start command launches a TwitThread. While mIsRun is true, that thread refreshes each enabled
 * kind in turn, sleeps a third of mPollingInterval after each one, and then sends a message to
 * mHandler. The handler runs on the main thread, compares each kept list's size with the count
 * last notified, and calls pushNotification for each list that grew. The thread and the handler
 * share loadedData, and the static flags and cut-off dates are shared with any other code that
 * sets them.
 */
package co.kr.cynelix.cowontwit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class TwitService extends Service {
	
	/**
	 * These kinds are passed to pushNotification and each one is also used as the notification id,
	 * so a new notice of one kind replaces the earlier notice of that kind.
	 */
	static final int TIMELINE = 1;
	static final int REPLY = 2;
	static final int DIRECT = 3;
	/**
	 * Set by the first start command and cleared in onDestroy; TwitThread checks it only at the
	 * top of each cycle.
	 */
	boolean mIsRun = false;
	static NotificationManager mNotificationManager;
	Twitter mTwitter;
	Paging page;
	/**
	 * Static, so these flags apply to every instance; a false flag skips that kind's request but
	 * keeps its sleep, so the cycle length stays the same.
	 */
	static boolean mTimeLineFlag = true;
	static boolean mReplyFlag = true;
	static boolean mDirectMsgFlag = true;
	static boolean mSoundFlag = true;
	static boolean mViberateFlag = true;
	
	/**
	 * Cut-offs: only items created after these times are kept; setLogInAndTime sets all three to
	 * the moment it runs.
	 */
	static Date mLastUpdatedTimeLineTime;
	static Date mLastUpdatedReplyTime;
	static Date mLastUpdatedDirectTime;
	
	static long mPollingInterval;
	
	
	LoadedData loadedData;
	
	/**
	 * Holds the three lists kept since the thread started; the poller replaces each field with the
	 * list its load method returns, and the handler reads their sizes and first items.
	 */
	class LoadedData{
		ArrayList<Status> mTimeLineList;
		ArrayList<Status> mReplyList;
		ArrayList<DirectMessage> mDirectList;
		LoadedData(ArrayList<Status> timeLineList, ArrayList<Status> replyList, ArrayList<DirectMessage> directList){
			mTimeLineList=timeLineList;
			mReplyList=replyList;
			mDirectList=directList;
		}
	}
	
	/**
	 * Builds an OAuth-authorized client from the static keys in LogInData and resets the three
	 * cut-offs to now, so nothing posted before this call is ever kept; the load methods use
	 * mTwitter, so this must run first.
	 */
	public void setLogInAndTime(){
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(LogInData.consumerKey);
		builder.setOAuthConsumerSecret(LogInData.consumerSecret);

		// Loading Keys
		Configuration conf = builder.build();
		TwitterFactory fac = new TwitterFactory(conf);
		AccessToken token = new AccessToken(LogInData.token, LogInData.secret);
		mTwitter = fac.getOAuthAuthorizedInstance(token);
		
		mLastUpdatedTimeLineTime = new Date();
		mLastUpdatedReplyTime = new Date();
		mLastUpdatedDirectTime = new Date();
	}
	
	void setPollingInterval(int i){ mPollingInterval = i; }
	void setLastUpdatedTimeLineTime(Date d){ mLastUpdatedTimeLineTime = d; }
	void setLastUpdatedReplyTime(Date d){ mLastUpdatedReplyTime = d; }
	void setLastUpdatedDirectTime(Date d){ mLastUpdatedDirectTime = d; }
	
	@Override
	public void onCreate() { 
		super.onCreate();

		setLogInAndTime();
		// Polling interval in seconds, 600 unless one was chosen before the service started. Each
		// cycle sleeps three times for a third of it, e.g. 600 gives three 200000 ms sleeps.
		if(mPollingInterval == 0) mPollingInterval=600;
		
		page = new Paging();
		page.count(10);	// 10개씩 받아옴
		// The request is always for page 1, so each poll sees only the newest ten items of a kind
		// and anything older than those ten is not fetched.
		page.setPage(1);
		
		// Static and set here, so pushNotification works only after onCreate has run.
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service runs only through start commands.
		return null;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The thread notices this only at the top of its loop, so it may finish the current cycle,
		// requests included, before it stops.
		mIsRun = false;		
		
		Toast.makeText(this, getResources().getString(R.string.cowon_alarm_end), 1000).show();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		super.onStartCommand(intent, flags, startid);
		
		// A start command while the thread runs leaves it and its lists as they are.
		if(mIsRun) return START_STICKY;
		mIsRun = true;
		// The first start command begins with empty lists and starts the TwitThread.
		loadedData = new LoadedData(new ArrayList<twitter4j.Status>(), new ArrayList<twitter4j.Status>(), new ArrayList<DirectMessage>());
		new TwitThread(this, mHandler).start();
		return START_STICKY;
	}
	
	
	public void setTimeLineFlag(boolean n){ mTimeLineFlag=n; }
	public void setReplyFlag(boolean n){ mReplyFlag=n; }
	public void setDirectMsgFlag(boolean n){ mDirectMsgFlag=n; }
	
	
	/**
	 * Returns every timeline item kept since start, not just this poll's, newest first. Returns the
	 * kept list unchanged when the request fails.
	 */
	private ArrayList<Status> loadNewTimeLines(){
		try{	
			// 타임라인 데이터를 불러옴
			List<twitter4j.Status> temp = mTwitter.getFriendsTimeline(page);
			
			ArrayList<twitter4j.Status> returnJSON = new ArrayList<twitter4j.Status>();
			
			for(twitter4j.Status obj : temp){
				// With the cut-off set once at start, an item fetched on every poll passes this
				// test every time, which is why the kept list needs the de-duplication below.
				if(obj.getCreatedAt().after(mLastUpdatedTimeLineTime))
					returnJSON.add(obj);
			}
			
			ArrayList<twitter4j.Status> resultArray = new ArrayList<twitter4j.Status>();
			// Items already kept are fetched again on later polls and put first. The LinkedHashSet
			// pass below keeps the first of those that Status.equals treats as equal.
			loadedData.mTimeLineList.addAll( 0, returnJSON );
			
			// For example, kept [B, A] and fetched [C, B, A] give [C, B, A, B, A] before this pass
			// and [C, B, A] after it, when the repeated items compare equal.
			LinkedHashSet<twitter4j.Status> hs = new LinkedHashSet<twitter4j.Status>(loadedData.mTimeLineList);
			Iterator<twitter4j.Status> iterator = hs.iterator();
			
			// The result keeps that order, so the newest item comes first.
			while(iterator.hasNext()){
				resultArray.add(iterator.next());
			}
			
			return resultArray;
		}catch(TwitterException e){ return loadedData.mTimeLineList; }
	}
	/**
	 * Follows the same steps as loadNewTimeLines, but for mentions, filtered by
	 * mLastUpdatedReplyTime; a failed request returns the kept list unchanged.
	 */
	private ArrayList<Status> loadNewReplyLines(){
		try{			
			List<twitter4j.Status> temp = mTwitter.getMentions(page);
			ArrayList<twitter4j.Status> returnJSON = new ArrayList<twitter4j.Status>();
			for(twitter4j.Status obj : temp){
				if(obj.getCreatedAt().after(mLastUpdatedReplyTime))
					returnJSON.add(obj);
			}
			
			ArrayList<twitter4j.Status> resultArray = new ArrayList<twitter4j.Status>();
			loadedData.mReplyList.addAll( 0, returnJSON );
			
			LinkedHashSet<twitter4j.Status> hs = new LinkedHashSet<twitter4j.Status>(loadedData.mReplyList);
			Iterator<twitter4j.Status> iterator = hs.iterator();
			
			while(iterator.hasNext()){
				resultArray.add(iterator.next());
			}
			return  resultArray;
			
		}catch(TwitterException e){ return loadedData.mReplyList;}
	}
	/**
	 * Follows the same steps for direct messages, with mLastUpdatedDirectTime as the cut-off.
	 */
	private ArrayList<DirectMessage> loadNewDirectMsgLines(){
		try{
			List<twitter4j.DirectMessage> temp = mTwitter.getDirectMessages(page);

			ArrayList<twitter4j.DirectMessage> returnJSON = new ArrayList<twitter4j.DirectMessage>();
			for(twitter4j.DirectMessage obj : temp){ 
				if(obj.getCreatedAt().after(mLastUpdatedDirectTime))
					returnJSON.add(obj);
			}
			
			ArrayList<twitter4j.DirectMessage> resultArray = new ArrayList<twitter4j.DirectMessage>();
			loadedData.mDirectList.addAll( 0, returnJSON );
			
			LinkedHashSet<twitter4j.DirectMessage> hs = new LinkedHashSet<twitter4j.DirectMessage>(loadedData.mDirectList);
			Iterator<twitter4j.DirectMessage> iterator = hs.iterator();
			
			while(iterator.hasNext()){
				resultArray.add(iterator.next());
			}
			
			return resultArray;
			
		}catch(TwitterException e){ return loadedData.mDirectList; }
	}
	
	/**
	 * Shows mText as a toast from this service when run; a toast must be shown on a thread with a
	 * Looper, such as the main one.
	 */
	class MyRunnable implements Runnable{
		String mText;
		MyRunnable(String s){mText = s;}
		public void run(){
			Toast.makeText(TwitService.this, mText, 2000).show();
		}
	}	
	
	/**
	 * Created with no Looper argument while the service is built on the main thread, so messages
	 * are handled there, where notifications and resources are used.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Notifies only when a list has grown past the size last notified. Exceptions are
			// swallowed.
			if(msg.what==0){
				try{
					// The counts only rise, because each kept list only grows. For example, after
					// notifying 3 timeline items, a list of 5 sets the counter to 5 and sends a
					// notification numbered 5 with the text of item 0, the newest.
					if(mNotReadTimeLine<loadedData.mTimeLineList.size())
					{
						mNotReadTimeLine=loadedData.mTimeLineList.size();
						
						pushNotification(getResources().getString(R.string.new_timeline_alarm), TIMELINE, mNotReadTimeLine, loadedData.mTimeLineList.get(0).getText());
					}if(mNotReadReply<loadedData.mReplyList.size())
					{
						mNotReadReply=loadedData.mReplyList.size();
						
						pushNotification(getResources().getString(R.string.new_reply_alarm), REPLY, mNotReadReply, loadedData.mReplyList.get(0).getText());
					}if(mNotReadDirectMsg<loadedData.mDirectList.size())
					{
						mNotReadDirectMsg=loadedData.mDirectList.size();
						
						pushNotification(getResources().getString(R.string.new_direct_alarm), DIRECT, mNotReadDirectMsg, loadedData.mDirectList.get(0).getText());
					}
				}catch(Exception e){
				}
				
			}
		}
	};
	
	
	
	/**
	 * Runs the polling loop: each cycle handles the three kinds in a fixed order, each followed by
	 * a sleep, then sends one message.
	 */
	class TwitThread extends Thread{
		
		TwitService mParent;
		Handler mHandler;
		
		TwitThread(TwitService t, Handler h){
			mParent = t;
			mHandler = h;
		}
		
		public void run(){
			while(mIsRun){
				Message msg = new Message();
				msg.what = 0;

				try{					
					if(mTimeLineFlag){
						loadedData.mTimeLineList = loadNewTimeLines();
						sleep((mPollingInterval*1000)/3);
					}else
						sleep((mPollingInterval*1000)/3);
						
					if(mReplyFlag){
						loadedData.mReplyList = loadNewReplyLines();
						sleep((mPollingInterval*1000)/3);
					}else
						sleep((mPollingInterval*1000)/3);
					
					if(mDirectMsgFlag){
						loadedData.mDirectList = loadNewDirectMsgLines();
						sleep((mPollingInterval*1000)/3);
					}else
						sleep((mPollingInterval*1000)/3);
				
				}catch(Exception e){
				}
				finally{
					msg.obj = loadedData;
				}
				// Any exception, whether an interrupted sleep or a runtime error from a load,
				// skips the rest of the cycle, so the message is sent and the next cycle starts at
				// once without the remaining sleeps.
				mHandler.sendMessage(msg);
				
			}
		}
	}
	
	
	/**
	 * Sizes of each kept list at its last notification; the handler compares the current sizes
	 * against these.
	 */
	int mNotReadTimeLine = 0;
	int mNotReadReply = 0;
	int mNotReadDirectMsg = 0;
	
	/**
	 * bar is the ticker text, ticker is the count shown as the badge number and in the title, and
	 * message is the body line, which is the newest item's text.
	 */
	void pushNotification(String bar, int flag, int ticker, String message){
		// Notification 객체 생성. 아이콘, 제목줄에 나오는 메시지, 시간을 가지고 있다. 
		// int icon => 아이콘
		// String tickerText => 제목줄에 나오는 메시지
		// long when => 시간
		Notification noti = new Notification(R.drawable.alarm, bar, System.currentTimeMillis());

		// 스테터스 바에 보여지는 갯수를 나타낸다.
		noti.number = ticker;		
		
		// Sound and vibration follow the static flags, which are read each time a notification is
		// built.
		if(mSoundFlag)
			noti.defaults |= Notification.DEFAULT_SOUND;
		
		if(mViberateFlag)
			noti.defaults |= Notification.DEFAULT_VIBRATE;
							
		// Auto-cancel removes the notice when the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
	
		// Tapping the notice opens ActivityIntro.
		Intent intent = new Intent(this, ActivityIntro.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		// The title becomes the kind's message followed by " ( N )", e.g. " ( 5 )" for five
		// timeline items; any other flag leaves the prefix empty.
		String text = "";
		if(flag == TIMELINE)
			text = getResources().getString(R.string.new_timeline_alarm_msg) + " ( ";
		else if(flag == REPLY)
			text = getResources().getString(R.string.new_reply_alarm_msg) + " ( ";
		else if(flag == DIRECT)
			text = getResources().getString(R.string.new_direct_alarm_msg) + " ( ";
		
		noti.setLatestEventInfo(this, text+ticker+" )", message, contentIntent);
	
		// Using flag as the id means each kind keeps at most one notification, which is replaced
		// on each update.
		mNotificationManager.notify(
				flag,
				noti);
	}
}
