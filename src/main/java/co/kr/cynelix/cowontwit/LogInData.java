/*
 * Static OAuth strings: FriendTimeLine.callTimeLine builds its Twitter client from the consumer
 * key and secret and the token and secret.
 */
package co.kr.cynelix.cowontwit;

public class LogInData {

	static String consumerKey = "YOUR_CONSUMER_KEY";
	static String consumerSecret = "YOUR_CONSUMER_SECRET";
	static String token = "";
	static String secret = "";
	static String BITLY_API_KEY = "YOUR_BITLY_API_KEY";
	static String BITLY_ID = "YOUR_BITLY_ID";
}
