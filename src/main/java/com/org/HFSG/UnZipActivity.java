/*
 * Shows a progress bar while each bundled assetsN.zip is copied from the APK assets into the hfsg
 * folder under getSDPath() and extracted there, then opens HongFenSanGuo. onCreate stores the
 * activity in the static context and starts one background thread that runs myThread1 assertNum
 * times in sequence. Each run posts messages 1, 2 and 3 to updateBarHandler, which advances
 * GAME_LOADING on 2 and 3 and starts the game once it reaches 100. All state is static, so
 * getSDPath, copyBigDataToSD and startGame depend on onCreate having set context first.
 */
package com.org.HFSG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.org.HFSG.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipActivity extends Activity
{
	/**
	 * GAME_LOADING is the percentage shown on the bar.
	 */
	public static int GAME_LOADING = 0, assertNum_ok = 0;
	/**
	 * Number of assets zips to copy and extract; it also sizes each progress step.
	 */
	public static int assertNum = 1;
	/**
	 * Suffix of the next zip to process, starting at assets1.zip and incremented by each run.
	 */
	public static int index = 1;
	public static ProgressBar progress;
	/**
	 * When not empty, overrides the storage root chosen by getSDPath.
	 */
	public static String specialPath = "";
	
	public static native String getWriteable(); //可写路径

	private static Activity context;
	
	// 解压zip文件到指定目录，完成后删除zip文件
	public static void UnZipFolder(String zipFileString, String outPathString)
			throws Exception
	{
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		try
		{
			ZipEntry zipEntry;

			String szName = "";
			// The canonical folder with a trailing separator is the prefix every entry's canonical
			// path must start with.
			String outPath = new File(outPathString).getCanonicalPath() + File.separator;

			while ((zipEntry = inZip.getNextEntry()) != null)
			{
				szName = zipEntry.getName();
				// An entry that would land outside the target folder stops the extraction.
				if (!new File(outPathString, szName).getCanonicalPath().startsWith(outPath))
				{
					throw new IOException("zip entry outside " + outPathString + ": " + szName);
				}

				if (zipEntry.isDirectory())
				{
					// Drops the last character of a directory entry name, which is its trailing
					// slash.
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					folder.mkdirs();
				}
				else
				{
					File newFile = new File(outPathString + File.separator + szName);
					// Entries are written in 1024-byte chunks read from the current zip entry
					// until it ends.
					newFile.createNewFile();
					FileOutputStream out = new FileOutputStream(newFile);
					try
					{
						int len;
						byte[] buffer = new byte[1024];
						while ((len = inZip.read(buffer)) != -1)
						{
							out.write(buffer, 0, len);
							out.flush();
						}
					}
					finally
					{
						out.close();
					}
				}
			}
		}
		finally
		{
			inZip.close();
		}
		// Runs only when extraction finished without an exception, because any exception leaves
		// the method before this point.
		File file = new File(zipFileString);
		if (file.exists())
		{
			file.delete();
		}
	}
	
	public static void copyBigDataToSD(String strOutFileName, String name)
			throws IOException
	{
		System.out.println("开始复制文件！the path is " + strOutFileName
				+ "  the name is " + name);

		// The folder is joined to the name without a separator, so strOutFileName must already end
		// with one, as the "/hfsg/" path does.
		strOutFileName = strOutFileName + name;

		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = null;
		try
		{
			myInput = context.getAssets().open(name);

			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);

			while (length > 0)
			{
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
		}
		finally
		{
			if (myInput != null)
			{
				myInput.close();
			}
			myOutput.close();
		}
		System.out.println("复制文件介绍！");
	}
	
	public static String getSDPath()
	{
		String sdPath = "";
		// Uses specialPath if set, else external storage when it is mounted, else the app's
		// private files folder.
		if (!specialPath.equals("")) {
			sdPath = specialPath;
		} else {
			boolean sdCardExist = isSDCardAvailable();
			if (sdCardExist) {	
				System.out.println("UnZipActivity.getSDPath() " + sdCardExist);		
				sdPath = Environment.getExternalStorageDirectory().getPath();
			} else
			{
				System.out.println("UnZipActivity.getSDPath() " + sdCardExist);
				sdPath = context.getFilesDir().getPath();
			}
		}
		return sdPath;
	}
	
	// 网络可用
	public static String isNetworkAvailable()
	{

		String network = "";

		return network;
	}
	
	static Handler updateBarHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 2:
				// The float sum is truncated to int by the compound assignment. With assertNum 1
				// each of messages 2 and 3 adds 100 / 1 / 2 = 50, so the bar reaches 100 after the
				// first zip.
				GAME_LOADING += ((100.0f / assertNum) / 2.0f);
				progress.setProgress(GAME_LOADING);
				break;
			case 3:
				GAME_LOADING += ((100.0f / assertNum) / 2.0f);
				progress.setProgress(GAME_LOADING);
				break;
			default:
				break;
			}

			System.out.println("进度是：" + GAME_LOADING);

			// Checked after every message, including message 1, which changes nothing.
			if (GAME_LOADING >= 100)
			{
				startGame();
			}
		}
	}; 

		// 加载游戏
	private static void startGame()
	{ // 启动主界面
		// Opens the game activity and finishes this one so that back navigation skips the
		// unpacking screen.
		Intent i = new Intent(context, HongFenSanGuo.class);
		context.startActivity(i);
		context.finish();
	}
	
	public static boolean isSDCardAvailable() {  
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); 
    }
	
	class myThread1 implements Runnable
	{
		public void run() 
		{
			System.out.println("updateThread");
			
			Message msg = updateBarHandler.obtainMessage();
    		// Message 1 only logs the progress; it has no branch in the handler.
    		msg.what =1;
    		updateBarHandler.sendMessage(msg);
    		
            String file_path = UnZipActivity.getSDPath();//not null
        	file_path = file_path+"/hfsg/";//解压路径

			String assets_name = "assets" + index + ".zip";
			index++;
			String assets = file_path+assets_name;
        try 
        {
        	System.out.println("the assets is "+assets);
			// A copy failure is only printed, so extraction is still attempted on whatever file
			// exists.
			copyBigDataToSD(file_path, assets_name);//拿出assets.zip
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Message msg2 = updateBarHandler.obtainMessage();
		msg2.what =2;
		updateBarHandler.sendMessage(msg2);//2,更新拷贝进度条
		
		try 
		{
			UnZipFolder(assets, file_path);//解压assets.zip
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 Message msg3 = updateBarHandler.obtainMessage();
		 msg3.what =3;
		 updateBarHandler.sendMessage(msg3);//3,更新解压进度条
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		context = this;
		setContentView(R.layout.unzip);
		progress = findViewById(R.id.progress);
		Utils.createGameFilePath();
		new Thread(new Runnable() {
			public void run() {
				// Calls run directly, so every zip is handled one after another on this single
				// background thread.
				for (int i = 0; i < assertNum; i++) new myThread1().run();
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
