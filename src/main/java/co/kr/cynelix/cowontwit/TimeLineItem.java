/*
 * Holds the display fields of one timeline entry, turning its post time into a label once at
 * construction, and offers a static helper that fetches an image over HTTP and decodes it into a
 * Bitmap. The label is relative to the device clock at that moment and is not refreshed later.
 */
package co.kr.cynelix.cowontwit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TimeLineItem {
	public String userName;
	public String screenName;
	public String writeTime;
	public String text;
	public String photo;
	
	public long statusID;
	
	TimeLineItem(String name, String screenName, Date writeTime, String text, String photo,long statusID) {
		this.userName = name;
		this.screenName = screenName;
		this.writeTime = setWriteTime(writeTime);
		this.text = text;
		this.photo = photo;
		
		this.statusID = statusID;
	}
	
	/**
	 * Returns null for a null date or on any exception; older than a day gives a yy.MM.dd a.hh
	 * date, otherwise whole hours or minutes, truncated.
	 */
	private String setWriteTime(Date writeTime) {
		String textTime = null;
		if (writeTime == null)
			return textTime;

		try{
			Date today = new Date();

			long time = today.getTime() - writeTime.getTime();
			// Example: 5,400,000 ms elapsed is past one hour but not a day, so hour = 1 and the
			// label is "1 Hour ago"; under 60,000 ms yields "0 Mins ago".
			if(time > 24 * 60 * 60 * 1000)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd a.hh");
				textTime = sdf.format(writeTime);
			}
			else if( time > 60*60*1000 )
			{
				// 시간
				int hour = (int)(time/(60*60*1000));
								
				if(hour == 1)
					textTime = hour + " Hour ago";
				else
					textTime = hour + " Hours ago";
			}
			else
			{
				// 분
				int min = (int)(time/(60*1000));
				
				if(min == 1)
					textTime = min + " Min ago";
				else
					textTime = min + " Mins ago";
			}
		}
		catch (Exception e) {
		}

		return textTime;
	}
	
	/**
	 * Returns null on a malformed URL, a failed URI conversion or an I/O error.
	 */
	static Bitmap downloadFile(String imageUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(imageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null)
			return null;
        
        Bitmap bmp = null;
        try {
            // URL에 접속해서 웹서버의 데이터를 읽어옴
			HttpGet httpRequest = new HttpGet(myFileUrl.toURI());
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity     = response.getEntity();
			// Reads the whole response body into memory before decoding.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufHttpEntity.getContent();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
	    } catch (URISyntaxException e) {
			e.printStackTrace();
		}
        return bmp;
	}
}
