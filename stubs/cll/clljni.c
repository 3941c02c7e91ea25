/*
 * Stand-in for the licence server's native library clljni, which com.elnerix.license.cll.CLL
 * loads. There is no licence server here: every call is refused. Each call that returns a
 * CLLReason returns one with a non-zero error number and a message naming the call; a call that
 * is handed a CLLReason fills that one in and returns no list. No key, setting, file or date
 * changes the answer.
 */
#include <jni.h>
#include <stdio.h>

#define REFUSED 1

static jstring message(JNIEnv *env, const char *call)
{
	char text[160];
	snprintf(text, sizeof text, "%s refused: no licence server is available", call);
	return (*env)->NewStringUTF(env, text);
}

static jobject refuse(JNIEnv *env, const char *call)
{
	jclass type = (*env)->FindClass(env, "com/elnerix/license/cll/CLLReason");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(ILjava/lang/String;IIII)V");
	return (*env)->NewObject(env, type, init, REFUSED, message(env, call), 0, 0, 0, 0);
}

static jobject fill(JNIEnv *env, jobject reason, const char *call)
{
	if (reason != NULL) {
		jclass type = (*env)->GetObjectClass(env, reason);
		(*env)->SetIntField(env, reason, (*env)->GetFieldID(env, type, "errorNo", "I"), REFUSED);
		(*env)->SetObjectField(env, reason,
				(*env)->GetFieldID(env, type, "errorString", "Ljava/lang/String;"), message(env, call));
	}
	return NULL;
}

#define CLL(name) Java_com_elnerix_license_cll_CLL_##name

JNIEXPORT jobject JNICALL CLL(cllInstallService)(JNIEnv *env, jclass c, jstring product)
{
	return refuse(env, "installService");
}

JNIEXPORT jobject JNICALL CLL(cllUninstallService)(JNIEnv *env, jclass c, jstring product)
{
	return refuse(env, "uninstallService");
}

JNIEXPORT jobject JNICALL CLL(cllVerifyLicenseAvailability)(JNIEnv *env, jclass c, jstring product,
		jstring feature, jstring version)
{
	return refuse(env, "verifyLicenseAvailability");
}

JNIEXPORT jobject JNICALL CLL(cllListActivatedFeatures)(JNIEnv *env, jclass c, jstring activationId,
		jobject reason)
{
	return fill(env, reason, "listActivatedFeatures");
}

JNIEXPORT jobject JNICALL CLL(cllLoadASR)(JNIEnv *env, jclass c, jstring file)
{
	return refuse(env, "loadASR");
}

JNIEXPORT jobject JNICALL CLL(cllSetLicenseLocation)(JNIEnv *env, jclass c, jstring directory,
		jstring server, jint port)
{
	return refuse(env, "setLicenseLocation");
}

JNIEXPORT jobject JNICALL CLL(cllConfigureProxy)(JNIEnv *env, jclass c, jstring host, jint port,
		jstring user, jstring password)
{
	return refuse(env, "configureProxy");
}

JNIEXPORT jobject JNICALL CLL(cllActivateLicense)(JNIEnv *env, jclass c, jstring activationId,
		jobject type, jstring file, jlong duration, jlong quantity)
{
	return refuse(env, "activateLicense");
}

JNIEXPORT jobject JNICALL CLL(cllProcessOfflineResponse)(JNIEnv *env, jclass c, jstring file)
{
	return refuse(env, "processOfflineResponse");
}

JNIEXPORT jobject JNICALL CLL(cllRepairLicense)(JNIEnv *env, jclass c, jstring activationId,
		jboolean offline, jstring file)
{
	return refuse(env, "repairLicense");
}

JNIEXPORT jobject JNICALL CLL(cllReturnLicense)(JNIEnv *env, jclass c, jstring activationId,
		jboolean offline, jstring file)
{
	return refuse(env, "returnLicense");
}

JNIEXPORT jobject JNICALL CLL(cllListFeatures)(JNIEnv *env, jclass c, jstring product, jstring feature,
		jstring version, jobject reason)
{
	return fill(env, reason, "listFeatures");
}

JNIEXPORT jobject JNICALL CLL(cllCheckoutFeature)(JNIEnv *env, jclass c, jstring product,
		jstring feature, jstring version, jobject detail, jboolean test)
{
	return refuse(env, "checkoutFeature");
}

JNIEXPORT jobject JNICALL CLL(cllRefreshLicense)(JNIEnv *env, jclass c, jstring activationId,
		jboolean offline, jstring file, jlong duration, jlong quantity)
{
	return refuse(env, "refreshLicense");
}

JNIEXPORT void JNICALL CLL(cllCheckinFeature)(JNIEnv *env, jclass c, jstring feature)
{
}

JNIEXPORT void JNICALL CLL(cllSetFNOUrlForTesting)(JNIEnv *env, jclass c, jboolean test)
{
}
