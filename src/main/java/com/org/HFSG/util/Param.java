package com.org.HFSG.util;

// The request that the native game posts with mHandler's messages 9, 10 and 11.
public class Param
{
	public int iArg1 = 0;
	public int iArg2 = 0;
	public int iArg3 = 0;
	public String sArg1 = "";
	public String sArg2 = "";
}
