package com.org.HFSG.util;

// The JNI bridge to the native game in libcocos2dcpp.
public class MyJni
{
	public static native void AnyLoginCallback(String userId, int platformId);
}
