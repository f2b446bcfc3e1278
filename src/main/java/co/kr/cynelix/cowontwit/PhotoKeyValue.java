package co.kr.cynelix.cowontwit;

public class PhotoKeyValue {
	/**
	 * mValue is a file name relative to the app's files directory, not a full path.
	 */
	public String mKey = null;		// userName
	public String mValue = null;	// 파일 위치
	public String mURL = null; 		// 이미지 URL
}
