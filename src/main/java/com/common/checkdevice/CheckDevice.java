/*
 * Decides whether the device is accepted by combining two kinds of check. isValidatedDevice first
 * stores the expected product type and brand strings from the native library in static fields.
 * Each field is then compared with the matching read-only system property, and the native
 * library's own check must also pass. The property helpers read whatever the last
 * isValidatedDevice call stored, so isValidatedDeviceFromSystemProperties returns false if it runs
 * before any such call.
 */
package com.common.checkdevice;

import android.os.SystemProperties;

public class CheckDevice {
	
	private static final String TAG = "CheckDevice";

	static {
	    // The library is loaded by absolute path during class initialisation; if loading fails,
	    // System.load throws and the class cannot be used.
	    System.load("/system/lib/libcheckdevice_jni.so");
	}	

	/*********************************************
	 * native库相关的静态变量
	 */
	/**native库返回的认证数据：ro.cwproduct.type**/
	private static String mstrCertCWProductType = null;
	/**native库返回的认证数据：ro.cwproduct.brand**/
	private static String mstrCertCWProductBrand = null;

	/*********************************************
	 * native调用相关函数
	 */
	/**native函数，获取认证数据：ro.cwproduct.type**/
	private static native String nativeGetSystemPropertiesCertValueCWProductType();
	/**native函数，获取认证数据：ro.cwproduct.brand**/
	private static native String nativeGetSystemPropertiesCertValueCWProductBrand();
	
	/**
	 * native函数，判断设备自身属性验证设备类型
	 */ 
	private static native boolean nativeCheckDevice();

	/**********************************************
	* 判断设备类型相关函数
	*/ 
	/**
	 * 判断sp识别信息是否与认证数据一致
	 * 
	 * @return true表示识别设备，否则不识别设备.
	 */
	private static boolean getAuthDataCWProductType() {

		boolean bCertResult = false;
		// A null expected value counts as a failed check instead of throwing, which also covers
		// calls made before isValidatedDevice has filled the field.
		if (null == mstrCertCWProductType) {
			bCertResult = false;
			CWLog.e(TAG, "getAuthDataCWProductType--(null string)="+ bCertResult);
		} else {
			// With a null default, a missing property makes equals return false, so an absent
			// property fails the check.
			String strSpCWProductType = SystemProperties.get("ro.cwproduct.type", null);

			/**判定native返回数据与SystemProperties是否一致**/
			bCertResult = (mstrCertCWProductType.equals(strSpCWProductType));			
			CWLog.d(TAG, "getAuthDataCWProductType=" + bCertResult);
		}

		return bCertResult;
	}

	private static boolean getAuthDataCWProductBrand() {

		boolean bCertResult = false;
		if (null == mstrCertCWProductBrand) {
			bCertResult = false;
			CWLog.e(TAG, "getAuthDataCWProductBrand--(null string)="+ bCertResult);
		} else {
			String strSpCWProductBrand = SystemProperties.get("ro.cwproduct.brand", null);

			/**判定native返回数据与SystemProperties是否一致**/
			bCertResult = (mstrCertCWProductBrand.equals(strSpCWProductBrand));			
			CWLog.d(TAG, "getAuthDataCWProductBrand=" + bCertResult);
		}

		return bCertResult;
	}

	/**
	* 采用设备自身属性判断设备类型
	*/  
	public static boolean isValidatedDeviceFromSystemProperties() {
		return getAuthDataCWProductType() 
		&& getAuthDataCWProductBrand();
	}
	
	public static boolean isValidatedDeviceFromNative() {
		/**直接调用JNI方法，返回的结果即为判定结果**/
		boolean bCertResult = nativeCheckDevice();
		CWLog.d(TAG, "nativeCheckDevice=" + bCertResult);

		return bCertResult;
	}

	public static boolean isValidatedDevice() {
		/**
		 * 从JNI获取各因子的认证数据
		 */
		mstrCertCWProductType = nativeGetSystemPropertiesCertValueCWProductType();
		mstrCertCWProductBrand = nativeGetSystemPropertiesCertValueCWProductBrand();
		
		CWLog.i(TAG, "fromNative=>mstrCertCWProductType=" + mstrCertCWProductType);
		CWLog.i(TAG, "fromNative=>mstrCertCWProductBrand=" + mstrCertCWProductBrand);
		
		// Because of short-circuiting, the native check runs only if both property comparisons
		// succeed.
		return isValidatedDeviceFromSystemProperties()
		&& isValidatedDeviceFromNative();
	}
}
