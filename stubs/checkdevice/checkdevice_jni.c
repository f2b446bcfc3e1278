/*
 * Stand-in for the certified device's libcheckdevice_jni.so, which CheckDevice
 * (com.common.checkdevice) loads from /system/lib. This machine is no certified
 * device: it has no certification data, so the two properties answer null and the
 * native check answers false, and ActivityFront's device check refuses.
 *
 * Build and install (as root):
 *   gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o /system/lib/libcheckdevice_jni.so stubs/checkdevice/checkdevice_jni.c
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_common_checkdevice_CheckDevice_nativeGetSystemPropertiesCertValueCWProductType(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_common_checkdevice_CheckDevice_nativeGetSystemPropertiesCertValueCWProductBrand(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_common_checkdevice_CheckDevice_nativeCheckDevice(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}
