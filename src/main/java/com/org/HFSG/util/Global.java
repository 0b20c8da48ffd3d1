package com.org.HFSG.util;

import com.org.HFSG.HongFenSanGuo;

public class Global
{
	// The running game screen, set in HongFenSanGuo.onCreate.
	public static HongFenSanGuo hongFenSanGuo = null;
}
