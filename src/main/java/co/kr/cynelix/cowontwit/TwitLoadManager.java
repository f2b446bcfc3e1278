/*
 * Fetches pages of Twitter content (search results, home timeline, mentions, direct messages,
 * favorites and retweets) through twitter4j and turns them into TimeLineItem rows for a list.
 * Every request builds a fresh authorized client with makeTwitter from the static LogInData
 * credentials. callTimeLine appends to the caller's list and keeps one all-null item at its end,
 * removing the old one before each new page is appended. On a TwitterException, a Runnable posted
 * to the given Handler shows a shared toast and dismisses the progress dialog, and the method
 * returns null.
 */
package co.kr.cynelix.cowontwit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class TwitLoadManager {

	static int NUMBER_OF_ROW = 20;
	/**
	 * Created on the first error and then reused by every error path, so later failures show the
	 * same Toast instance again instead of creating new ones.
	 */
	static Toast toast;

	/**
	 * Chooses which feed callTimeLine requests; each value maps to one case of its switch.
	 */
	enum input {
		TIME_LINE, REPLY, DIRECT, FAVORITE, RETWEETS_BY_ME, TWEETS_RETWEETED
	};

	// Sorts direct messages newest first
	private static final Comparator<DirectMessage> directMsgComparator = new Comparator<DirectMessage>() {
		public int compare(twitter4j.DirectMessage object1,
				twitter4j.DirectMessage object2) {
			Date value1 = object1.getCreatedAt();
			Date value2 = object2.getCreatedAt();
			// A negative result puts object1 first, so a later createdAt sorts earlier: 10:05
			// against 10:00 gives -1, equal times give 0, and an earlier object1 gives 1.
			return value1.after(value2) ? -1 : value1.equals(value2) ? 0 : 1;

		}
	};

	/**
	 * Runs a keyword search for the given page and returns a new list each call rather than
	 * appending to an existing one. The result is null both for an empty page and after an error,
	 * so callers cannot tell these apart from the return value alone.
	 */
	static ArrayList<TimeLineItem> searchListLoad(String keyword, input inputs,
			int pagenation, final Activity act, Handler handler, final ProgressDialog mProgressDialog) {
		ArrayList<TimeLineItem> returnItems = new ArrayList<TimeLineItem>();
		try {
			Twitter twitter = makeTwitter();
			Query query = new Query(keyword);
			query.setPage(pagenation);
			QueryResult searchresult = twitter.search(query);
			// An empty page skips this block and reaches the final return null without posting a
			// toast or dismissing the dialog.
			if (searchresult.getTweets().size() > 0) {
				Iterator<Tweet> iter = searchresult.getTweets().iterator();
				Tweet tweet;
				while (iter.hasNext()) {
					tweet = iter.next();
					// The search Tweet supplies only the sender's user name here, so it fills both
					// the screen-name and display-name slots.
					TimeLineItem item = new TimeLineItem(
							tweet.getFromUser(), tweet.getFromUser(), tweet.getCreatedAt(),
							tweet.getText().toString(),
							 tweet.getProfileImageUrl(), tweet.getId());
					returnItems.add(item);
				}
				// Empty trailing item used as the list's last row
				TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
				returnItems.add(item);
				return returnItems;
			}
		} catch (TwitterException e) {
			// Posting to the handler moves the toast and dialog work onto the handler's thread;
			// this method returns null at once without waiting for it.
			handler.post(new Runnable() {

				public void run() {
					if(toast == null) toast = Toast.makeText(act
							.getApplicationContext(), act
							.getApplicationContext().getResources().getString(
									R.string.loading_error),
							Toast.LENGTH_LONG);
					toast.show();
					mProgressDialog.dismiss();
					
				}

			});
			return null;
		}
		return null;

	}

	/**
	 * Fetches one page of the feed chosen by inputs and appends it to returnItems, returning that
	 * same list. Example: after page 1 of 20 statuses the list holds 21 items (20 plus the
	 * trailing item); page 2 with 20 statuses drops the trailing item (20), appends (40), then
	 * re-adds it (41). An empty page leaves returnItems untouched and returns null.
	 */
	static ArrayList<TimeLineItem> callTimeLine(input inputs, int pageCount,
			int pagenation, ArrayList<TimeLineItem> returnItems, final Activity act,
			Handler handler, final ProgressDialog mProgressDialog) {
		switch (inputs) {
		case TIME_LINE:
			try {
				// pageCount limits how many statuses the server returns; pagenation selects which
				// page.
				Paging paging = new Paging();
				paging.count(pageCount);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				List<Status> statuses = twitter.getFriendsTimeline(paging);
				// The list is only changed when new statuses arrived, so a failed or empty fetch
				// keeps the old trailing item in place.
				if (!statuses.isEmpty()) {
					// Drop the previous trailing empty item before appending
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (Status status : statuses) {
						TimeLineItem item = new TimeLineItem(status.getUser()
								.getScreenName(), status.getUser().getName(),
								status.getCreatedAt(),
								status.getText().toString(),
								 status.getUser()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();					
					}

				});
				return null;
			}
			// Reached when the timeline page is empty.
			return null;

		case REPLY:
			try {
				Paging paging = new Paging();
				paging.count(pageCount);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				List<Status> statuses = twitter.getMentions(paging);
				if (!statuses.isEmpty()) {
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (Status status : statuses) {

						TimeLineItem item = new TimeLineItem(status.getUser()
								.getScreenName(), status.getUser().getName(),
								status.getCreatedAt(),
								status.getText().toString(),
								 status.getUser()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();
						
					}

				});
				return null;
			}
			return null;

		case DIRECT:
			try {
				// Received and sent messages each fill half a page
				Paging paging = new Paging();
				// Integer division: pageCount 20 asks for up to 10 received and 10 sent messages;
				// an odd count such as 21 still asks for 10 of each.
				paging.count(pageCount / 2);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				List<DirectMessage> Dstatuses = twitter
						.getDirectMessages(paging);
				// The same paging object is reused, so the sent list covers the same page number
				// as the received list.
				Dstatuses.addAll(twitter.getSentDirectMessages(paging));
				// Sorting happens before the empty check so received and sent messages are
				// interleaved by time, newest first, across both sources.
				reorderArray(Dstatuses);
				if (!Dstatuses.isEmpty()) {
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (DirectMessage status : Dstatuses) {
						// Each row shows the sender, so the user's own sent messages appear under
						// their own name and picture.
						TimeLineItem item = new TimeLineItem(status
								.getSenderScreenName(), status.getSender()
								.getName(), status.getCreatedAt(), status
								.getText(),
								 status.getSender()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();				
					}

				});
				return null;
			}

			return null;

		case FAVORITE:
			try {
				Paging paging = new Paging();
				paging.count(pageCount);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				List<Status> statuses;
				// A non-null One.userName loads that user's favorites; otherwise the authenticated
				// user's favorites are loaded.
				if(One.userName != null){
					// Only the page number is passed, so the count set on paging does not limit
					// this request.
					statuses = twitter.getFavorites(One.userName, paging.getPage());
				}else{
				statuses = twitter.getFavorites(paging.getPage());
				}
				if (!statuses.isEmpty()) {
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (Status status : statuses) {
						TimeLineItem item = new TimeLineItem(status.getUser()
								.getScreenName(), status.getUser().getName(),
								status.getCreatedAt(),
								status.getText().toString(),
								 status.getUser()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();
						
					}

				});
				return null;
			}
			return null;
		case RETWEETS_BY_ME:
			try {
				Paging paging = new Paging();
				paging.count(pageCount);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				// Loads statuses the authenticated user has retweeted.
				List<Status> statuses = twitter.getRetweetedByMe(paging);
				if (!statuses.isEmpty()) {
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (Status status : statuses) {
						TimeLineItem item = new TimeLineItem(status.getUser()
								.getScreenName(), status.getUser().getName(),
								status.getCreatedAt(),
								status.getText().toString(),
								 status.getUser()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();				
					}

				});
				return null;
			}
			return null;

		case TWEETS_RETWEETED:
			try {
				Paging paging = new Paging();
				paging.count(pageCount);
				paging.setPage(pagenation);
				Twitter twitter = makeTwitter();
				// Loads the authenticated user's statuses that others have retweeted.
				List<Status> statuses = twitter.getRetweetsOfMe(paging);
				if (!statuses.isEmpty()) {
					if (returnItems.size() != 0)
						returnItems.remove(returnItems.size() - 1);
					for (Status status : statuses) {
						TimeLineItem item = new TimeLineItem(status.getUser()
								.getScreenName(), status.getUser().getName(),
								status.getCreatedAt(),
								status.getText().toString(),
								 status.getUser()
										.getProfileImageURL().toString(), status.getId());
						returnItems.add(item);
					}
					TimeLineItem item = new TimeLineItem(null, null, null, null, null, 0);
					returnItems.add(item);
					return returnItems;
				}

			} catch (TwitterException e) {
				handler.post(new Runnable() {

					public void run() {
						if(toast == null) toast = Toast.makeText(act
								.getApplicationContext(), act
								.getApplicationContext().getResources().getString(
										R.string.loading_error),
								Toast.LENGTH_LONG);
						toast.show();
						mProgressDialog.dismiss();	
					}

				});
				return null;
			}
			return null;
		// All six enum values have their own case above, so this branch and the return below are
		// not reached by any current value.
		default:
			break;

		}
		return null;
	}

	/**
	 * Sorts the list in place with directMsgComparator; Collections.sort is stable, so messages
	 * with equal timestamps keep their order, received ones ahead of sent ones.
	 */
	private static void reorderArray(List<DirectMessage> Dstatuses) {
		Collections.sort(Dstatuses, directMsgComparator);

	}

	/**
	 * Reads LogInData's consumer key, consumer secret, token and secret at each call, so these
	 * must be set before any load and any later change takes effect on the next request. A new
	 * ConfigurationBuilder, TwitterFactory and client are created every time; nothing is cached
	 * between calls.
	 */
	static Twitter makeTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(LogInData.consumerKey);
		builder.setOAuthConsumerSecret(LogInData.consumerSecret);
		Configuration cfg = builder.build();
		TwitterFactory factory = new TwitterFactory(cfg);
		AccessToken accessToken = new AccessToken(LogInData.token,
				LogInData.secret);
		return factory.getOAuthAuthorizedInstance(accessToken);
	}
}
