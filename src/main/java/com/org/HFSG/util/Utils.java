package com.org.HFSG.util;

import com.org.HFSG.UnZipActivity;

import java.io.File;

public class Utils
{
	// 创建游戏文件保存路径, the folder that UnZipActivity unpacks into
	public static void createGameFilePath()
	{
		File dir = new File(UnZipActivity.getSDPath() + "/hfsg/");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}
}
