/*
 * Forwards info, debug and error messages to android.util.Log only when the constant flag is true;
 * while it is false, every call returns at once.
 */
package com.common.checkdevice;

class CWLog {

	private static final boolean mbIsEnable = false;
	
	public static void i(String strTAG, String strMsg) {
		if(!mbIsEnable)
			return;
		
		android.util.Log.i(strTAG, strMsg);
	}
	
	public static void d(String strTAG, String strMsg) {
		if(!mbIsEnable)
			return;

		android.util.Log.d(strTAG, strMsg);
	}
	
	public static void e(String strTAG, String strMsg) {
		if(!mbIsEnable)
			return;

		android.util.Log.e(strTAG, strMsg);
	}
	
}
