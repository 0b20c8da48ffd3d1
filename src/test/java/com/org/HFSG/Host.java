package com.org.HFSG;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravik.framework.TXYSDKWrapper;
import com.elravik.framework.java.ElraVik;
import com.elravik.server.LoginServer;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the host's main loop, the login server, and a new plugin. */
public class Host {
	private static String loginServer;

	/** Runs the main loop until the condition holds; false when 10 seconds pass first. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			sleep();
		} while (System.currentTimeMillis() < deadline);
		return false;
	}

	/** Runs what is due on the main loop. */
	public static void idle() {
		idleUntil(() -> true);
	}

	/** How many of the tag's log lines hold the text. */
	public static int logs(String tag, String text) {
		return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
	}

	public static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the login server stand-in once and points the SDK's login server setting at it. */
	public static void useLoginServer() throws Exception {
		if (loginServer == null) {
			loginServer = "http://127.0.0.1:" + LoginServer.start(0).getAddress().getPort() + "/login";
		}
		System.setProperty(ElraVik.LOGIN_SERVER_PROPERTY, loginServer);
	}

	/** The plugin is a singleton that inits once: a test that starts a host gets a new one. */
	public static void newPlugin() throws Exception {
		field(TXYSDKWrapper.class, "mInstance").set(null, null);
	}

	public static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
