/*
 * Drives the YSDK channel plugin the way the SDK loads it, with a bare Robolectric Activity as
 * host and the login server from Host. Each test clears the wrapper singleton, sets the user and
 * payment listeners, then inits the SDK, so results always begins with "0 init success". Later
 * entries come from the listeners and from recordLogin in the order they arrive. Plugin work is
 * posted to the main loop, so it only runs under Host.idle or idleUntil.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikUser;
import com.org.HFSG.Host;
import com.org.HFSG.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The YSDK channel plugin as the SDK loads it, with a host Activity playing the game's part. */
@RunWith(RobolectricTestRunner.class)
public class TXYSDKWrapperTest {
	private final List<String> results = new ArrayList<>();
	private final ElraVikListener record = (code, msg) -> results.add(code + " " + msg);
	/**
	 * Success and failure are recorded in the same format, so a test can tell them apart only by
	 * the code.
	 */
	private final ILoginCallback recordLogin = new ILoginCallback() {
		@Override
		public void onSuccessed(int code, String msg) {
			results.add(code + " " + msg);
		}

		@Override
		public void onFailed(int code, String msg) {
			results.add(code + " " + msg);
		}
	};
	private Activity host;
	private TXYSDKWrapper wrapper;

	@Before
	public void loadThePlugin() throws Exception {
		// The login server setting has to be in place and the singleton cleared before init, so
		// that this init is the first one for a new wrapper. The listeners are set before initSdk
		// so the init report lands in results.
		Host.useLoginServer();
		Host.newPlugin();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ElraVikUser.getInstance().setListener(record);
		AnySDKIAP.getInstance().setListener(record);
		initSdk();
		wrapper = TXYSDKWrapper.getInstance();
	}

	private void initSdk() {
		// Running init again is also how a test makes a changed login server setting take effect.
		ElraVik.getInstance().init(host, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_PRIVATE_KEY", "http://unused");
		Host.idle();
	}

	private String loginView() {
		// Robolectric removes the intent it returns, so each call sees only the next Activity
		// started since the previous call, or null when none was started.
		Intent view = shadowOf(host).getNextStartedActivity();
		return view == null ? null : view.getComponent().getClassName();
	}

	private void notifyLogin(int flag, String msg) throws Exception {
		UserLoginRet ret = new UserLoginRet();
		ret.flag = flag;
		ret.msg = msg;
		((UserListener) Host.field(YSDKApi.class, "sUserListener").get(null)).OnLoginNotify(ret);
		Host.idle();
	}

	@Test
	public void initTakesTheManifestsCpInfoAndReportsSuccessOnce() {
		assertTrue(wrapper.isInited());
		// The host's cpInfo turns on multizone and toasts and sets a rate of 10, while debug and
		// change money stay off.
		assertEquals("false true true false 10", wrapper.ismDebug() + " " + wrapper.isMultizone() + " "
				+ wrapper.isShowToast() + " " + wrapper.isChangeMoney() + " " + wrapper.getRate());
		assertEquals(List.of("0 init success"), results);
		assertEquals(1, Host.logs("YSDK", "onCreate"));
		assertEquals(1, Host.logs("OrderNotifyWrapper", "order notify server started"));

		// A second plugin calls initSDK on the same wrapper, but neither a second init report nor
		// a second YSDK onCreate follows.
		new IAPOnlineTXYSDK(host);
		Host.idle();
		assertEquals(List.of("0 init success"), results);
		assertEquals(1, Host.logs("YSDK", "onCreate"));
	}

	@Test
	public void cpInfoFlagsParseAndAnAbsentRateStaysOne() throws Exception {
		Host.newPlugin();
		TXYSDKWrapper fresh = TXYSDKWrapper.getInstance();
		// The flags are given as upper-case "TRUE" and still read as true, keys that are left out
		// read as false, and a missing rate leaves it at 1.
		Hashtable<String, String> cpInfo = new Hashtable<>(Map.of("TXYSDKIsDebug", "TRUE", "TXYSDKChangeMoney", "TRUE"));
		assertTrue(fresh.initSDK(host, cpInfo, null, recordLogin));
		assertEquals("true false false false 1", fresh.ismDebug() + " " + fresh.isMultizone() + " "
				+ fresh.isShowToast() + " " + fresh.isChangeMoney() + " " + fresh.getRate());
	}

	@Test
	public void loginThroughTheViewAndTheServerGivesTheServersUid() {
		ElraVikUser.getInstance().login();
		Host.idle();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginChangeActivity.class.getName(), view.getComponent().getClassName());
		LoginChangeActivity activity = Robolectric.buildActivity(LoginChangeActivity.class, view).setup().get();
		activity.findViewById(R.id.login_wx).performClick();
		assertTrue(activity.isFinishing());

		// A size of 2 means the login result followed the init report: code 2 with an empty
		// message, and a user id made of the digits the login server gave.
		assertTrue(Host.idleUntil(() -> results.size() == 2));
		assertEquals("2 ", results.get(1));
		assertTrue(wrapper.getUserID().matches("\\d+"));
		assertTrue(wrapper.isLogined());
	}

	@Test
	public void badAnswersAndNoServerGiveCode5() throws Exception {
		// With only plugin_id, the login server answers with its error text, which comes back as
		// code 5 with that text joined onto the message.
		wrapper.getAccessToken(new Hashtable<>(Map.of("plugin_id", "328")), recordLogin);
		assertTrue(Host.idleUntil(() -> results.size() == 2));
		assertEquals("5 error_no=1001error=openid and openkey are required", results.get(1));

		// The body is kept in an array so the handler lambda can read a value the test changes
		// between requests.
		String[] answer = {"{\"status\":\"ok\"}"};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, answer[0].length());
			exchange.getResponseBody().write(answer[0].getBytes());
			exchange.close();
		});
		server.start();
		try {
			System.setProperty(ElraVik.LOGIN_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			initSdk();
			wrapper.getAccessToken(new Hashtable<>(), recordLogin);
			assertTrue(Host.idleUntil(() -> results.size() == 3));
			// Both an "ok" and a "fail" status end in "5 getAccessToken error", as the subList
			// check below shows.
			answer[0] = "{\"status\":\"fail\"}";
			wrapper.getAccessToken(new Hashtable<>(), recordLogin);
			assertTrue(Host.idleUntil(() -> results.size() == 4));
		} finally {
			server.stop(0);
		}
		// Nothing answers on this port, so the request itself fails and the onError branch
		// reports.
		System.setProperty(ElraVik.LOGIN_SERVER_PROPERTY, "http://127.0.0.1:1/login");
		initSdk();
		wrapper.getAccessToken(new Hashtable<>(), recordLogin);
		assertTrue(Host.idleUntil(() -> results.size() == 5));
		assertEquals(List.of("5 getAccessToken error", "5 getAccessToken error", "5 getAccessToken onError"), results.subList(2, 5));
		assertFalse(wrapper.isLogined());
	}

	@Test
	public void flag3100ReopensTheLoginViewAndOtherFlagsFailWithAToast() throws Exception {
		wrapper.userLogin(recordLogin);
		Host.idle();
		assertEquals(LoginChangeActivity.class.getName(), loginView());

		// Flag 3100 opens the login view again and reports nothing.
		notifyLogin(3100, "login again");
		assertEquals(LoginChangeActivity.class.getName(), loginView());
		assertEquals(1, results.size());

		// Any other flag, here 1004, logs YSDK out, reports code 5 with the flag and message as
		// JSON, and shows a toast for that flag.
		notifyLogin(1004, "QQ not installed");
		assertEquals("5 {\"flag\":1004,\"msg\":\"QQ not installed\"}", results.get(1));
		assertEquals(1, Host.logs("YSDK", "logout"));
		assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidOrderGivesCode1() {
		// Worked example: a price of 6 times the cpInfo rate of 10 gives a recharge of 60, and
		// because multizone is on, Server_Id 2 becomes the zone.
		AnySDKIAP.getInstance().payForProduct("328", Map.of("Product_Price", "6", "Server_Id", "2"));
		Host.idle();
		assertEquals(1, Host.logs("YSDK", "recharge zoneId=2 saveValue=60 isCanChange=false"));
		assertEquals("1 not paid", results.get(1));
	}
}
