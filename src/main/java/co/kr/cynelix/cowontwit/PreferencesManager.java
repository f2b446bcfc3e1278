/*
 * Reads and writes a "PHOTO" SharedPreferences file that maps a user name to a stored photo value,
 * with a "photoCount" counter kept next to the entries. The static context must be assigned before
 * either method is called.
 */
package co.kr.cynelix.cowontwit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
	public static final String PREFERENCE_STRING_NAME_PHOTO = "PHOTO";

	/**
	 * Set from outside; both methods call getSharedPreferences on it.
	 */
	static Context context;
	
	public static PhotoKeyValue getPhotoDataByKey(String Key){
		SharedPreferences settingsActivity;
		settingsActivity = context.getSharedPreferences(PREFERENCE_STRING_NAME_PHOTO, 0);
		
		PhotoKeyValue photoObj = new PhotoKeyValue();
		
		photoObj.mKey = Key;		// key(userName)
		// Null when no photo is stored for this key.
		photoObj.mValue = settingsActivity.getString(Key, null);
	
		return photoObj;
	}
	public static void setPhotoDataByKey(String key, String value){
		SharedPreferences settingsActivity;
		settingsActivity = context.getSharedPreferences(PREFERENCE_STRING_NAME_PHOTO, 0);
		SharedPreferences.Editor prefEditor = settingsActivity.edit();
		prefEditor.putString(key, value);
		// The count grows only when the key had no photo yet.
		int counter = settingsActivity.getInt("photoCount", 0) + (settingsActivity.contains(key) ? 0 : 1);	// SharedPreferences에 사진 개수 셀 수 있도록 count 추가
		prefEditor.putInt("photoCount", counter);
		// commit writes the photo entry and the count together.
		prefEditor.commit();
	}
}
