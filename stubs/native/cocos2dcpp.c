/* Stand-in for libcocos2dcpp, the Cocos2d-x engine's and the native game's library: it holds only
   the native methods that the Java code calls. The engine and the game themselves are not rebuilt. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_org_HFSG_util_MyJni_AnyLoginCallback(JNIEnv *env, jclass cls,
		jstring userId, jint platformId)
{
	const char *uid = userId ? (*env)->GetStringUTFChars(env, userId, NULL) : NULL;
	fprintf(stderr, "native AnyLoginCallback: userId=%s platformId=%d\n", uid ? uid : "(null)", (int) platformId);
	fflush(stderr);
	if (uid) (*env)->ReleaseStringUTFChars(env, userId, uid);
}
