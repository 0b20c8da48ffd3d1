/*
 * Checks the game screen HongFenSanGuo on a channel chosen through the manifest's ELRAVIK_CHANNEL
 * meta-data. Each request is posted to mHandler as a Param message, the way the native game posts
 * it. Message 9 asks to log in. Message 10 carries role data when iArg1 is 0 or below and a
 * payment when it is above. Message 11 switches account when iArg1 is 1 and exits when it is 0.
 * What the game prints to System.out is captured, so tests can check what it hands to the native
 * game.
 */
package com.org.HFSG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elravik.framework.LoginChangeActivity;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikUser;
import com.org.HFSG.util.Global;
import com.org.HFSG.util.Param;
import com.tencent.ysdk.api.YSDKApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game screen's jobs, with the native game's requests posted to mHandler as it posts them. */
@RunWith(RobolectricTestRunner.class)
public class HongFenSanGuoTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private ActivityController<HongFenSanGuo> controller;
	private HongFenSanGuo game;

	@Before
	public void setUp() throws Exception {
		// System.out is captured as UTF-8, matching the decoding in printed(), so text is compared
		// intact.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// Mounted storage makes getSDPath the external storage directory, which is where start
		// creates the hfsg folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.useLoginServer();
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	/** Opens the game screen on the channel as the launcher does, and lets the SDK's init finish. */
	private void start(String channel) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The channel that later shows up as platfromId comes from this meta-data, so it is set
		// before the Activity is built.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("ELRAVIK_CHANNEL", channel);
		// Clearing the wrapper lets each start, including several starts in one test, init a fresh
		// plugin.
		Host.newPlugin();
		controller = Robolectric.buildActivity(HongFenSanGuo.class).setup();
		game = controller.get();
		Host.idle();
	}

	private Message request(int what, int iArg1, int iArg2, int iArg3, String sArg1, String sArg2) {
		Param p = new Param();
		p.iArg1 = iArg1;
		p.iArg2 = iArg2;
		p.iArg3 = iArg3;
		p.sArg1 = sArg1;
		p.sArg2 = sArg2;
		return game.mHandler.obtainMessage(what, p);
	}

	private void post(int what, int iArg1, int iArg2, int iArg3, String sArg1, String sArg2) {
		game.mHandler.sendMessage(request(what, iArg1, iArg2, iArg3, sArg1, sArg2));
		Host.idle();
	}

	private void pay(int goodsIndex) {
		post(10, 6, 0, goodsIndex, "ext1", "元宝");
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> map(String name) throws Exception {
		// The game's maps are private, so they are read by reflection. The same map is updated by
		// later requests, as the role test relies on.
		return (Map<String, String>) Host.field(HongFenSanGuo.class, name).get(game);
	}

	private boolean printed(String text) {
		return printed.toString(StandardCharsets.UTF_8).contains(text);
	}

	private void loginWithQQ() {
		// An iArg1 of 1 asks for login, which opens LoginChangeActivity, and its QQ button then
		// calls YSDKApi.login(1).
		post(9, 1, 0, 0, "", "");
		Intent view = shadowOf(game).getNextStartedActivity();
		Robolectric.buildActivity(LoginChangeActivity.class, view).setup().get().findViewById(R.id.login_qq).performClick();
	}

	@Test
	public void startShowsTheGameAndInitsTheSdk() throws Exception {
		start("160136");
		// Start keeps the screen on, puts the Cocos2d GL view first under the content view,
		// records itself in Global, creates the hfsg folder and inits the SDK with plugin 328.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(game, Global.hongFenSanGuo);
		assertTrue(new File(UnZipActivity.getSDPath() + "/hfsg/").isDirectory());
		assertEquals(List.of("328"), AnySDKIAP.getInstance().getPluginId());
		assertTrue(printed("======INIT_SUCCESS"));

		// A user result with code 1 closes the game screen.
		ElraVikUser.getInstance().onActionResult(1, "init fail");
		Host.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void channel001201LogsInWhenInitEndsAndSkipsTheGamesFirstLogin() throws Exception {
		start("001201");
		// On this channel the dialog shown during start is closed once init ends and login starts
		// on its own, so the game's own first login request, with iArg1 0, opens nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LoginChangeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		post(9, 0, 0, 0, "", "");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void loginGivesTheServersUidToTheNativeGame() throws Exception {
		start("160136");
		loginWithQQ();
		// The uid is the digits from the login server, and the game prints it along with the
		// channel. The plugin has no showToolBar, which is logged once.
		assertTrue(Host.idleUntil(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast())));
		String uid = ElraVikUser.getInstance().getUserID();
		assertTrue(uid.matches("\\d+"));
		assertTrue(printed("LOGIN_SUCCESS==platfromId=160136==userid=" + uid));
		assertEquals(1, Host.logs("ElraVikUser", "no function showToolBar"));
	}

	@Test
	public void loginFailureIsLoggedAndOnlyCode5OnThisChannelToasts() throws Exception {
		// With the login server unreachable, the login fails with code 5, which on this channel
		// shows a toast and is logged to analytics.
		System.setProperty(ElraVik.LOGIN_SERVER_PROPERTY, "http://127.0.0.1:1/login");
		start("160136");
		loginWithQQ();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast("请安装QQ或微信客户端！")));
		assertEquals(1, Host.logs("ElraVikAnalytics", "logError login: fail"));

		int toasts = ShadowToast.shownToastCount();
		// Code 3 is logged the same way but shows no toast.
		ElraVikUser.getInstance().onActionResult(3, "login fail");
		Host.idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(2, Host.logs("ElraVikAnalytics", "logError login: fail"));
	}

	@Test
	public void roleDataIsSubmittedWithItsType() throws Exception {
		start("160136");
		// Worked example: iArg1 0 gives dataType 1 "login", iArg2 5 is the level and iArg3 2 the
		// zone id, while sArg1 and sArg2 are the role id and name.
		post(10, 0, 5, 2, "r1", "关羽");
		Map<String, String> role = map("mRoleInfo");
		assertEquals("1 login r1 关羽 5 2 zhulu", String.join(" ", role.get("dataType"), role.get("ext"), role.get("roleId"),
				role.get("roleName"), role.get("roleLevel"), role.get("zoneId"), role.get("zoneName")));
		// An iArg1 of -1 gives createRole (4), and both -2 and -3 give leaveUp (5). Each of the
		// four posts calls submitLoginGameRole, which the plugin lacks.
		post(10, -1, 1, 2, "r1", "关羽");
		assertEquals("4 createRole", role.get("dataType") + " " + role.get("ext"));
		post(10, -2, 1, 2, "r1", "关羽");
		assertEquals("5 leaveUp", role.get("dataType") + " " + role.get("ext"));
		post(10, -3, 1, 2, "r1", "关羽");
		assertEquals("5 leaveUp", role.get("dataType") + " " + role.get("ext"));
		assertEquals(4, Host.logs("ElraVikUser", "no function submitLoginGameRole"));
	}

	@Test
	public void paymentIsChargedThroughThePluginAndToastedWhenPaid() throws Exception {
		start("160136");
		pay(3);
		Map<String, String> order = map("mProductionInfo");
		// Before any role data is sent, the order has no Server_Id.
		assertNull(order.get("Server_Id"));

		post(10, 0, 5, 2, "r1", "关羽");
		// sPaid is static, so it is reset in finally to keep the paid answer out of other tests.
		Host.field(YSDKApi.class, "sPaid").set(null, true);
		try {
			pay(3);
		} finally {
			Host.field(YSDKApi.class, "sPaid").set(null, false);
		}
		// The order takes the price from iArg1 (6) and uses goods index 3 as the id on this
		// channel. Its name comes from sArg2 and its count is 1. Server, role and level come from
		// the role data, and sArg1 becomes EXT.
		assertEquals("6 3 元宝 1 2 r1 关羽 5 ext1", String.join(" ", order.get("Product_Price"), order.get("Product_Id"),
				order.get("Product_Name"), order.get("Product_Count"), order.get("Server_Id"), order.get("Role_Id"),
				order.get("Role_Name"), order.get("Role_Grade"), order.get("EXT")));
		// Only the second charge had zone 2, so exactly one log line matches, with 6 times the
		// rate of 10 giving 60.
		assertEquals(1, Host.logs("YSDK", "recharge zoneId=2 saveValue=60 isCanChange=false"));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeFollowsTheChannelsProductRules() throws Exception {
		// Each row holds a channel, a goods index, the expected Product_Id and the expected
		// Product_Name. On 111226, index 10 gives an empty id, and on 000014, index 8 gets a
		// different name.
		String[][] cases = {
				{"111226", "9", "107779", "元宝"}, {"111226", "10", "", "元宝"}, {"000016", "1", "68920", "元宝"},
				{"000009", "3", "10", "元宝"}, {"000014", "8", "8", "金币包"}, {"000014", "9", "9", "元宝"}};
		for (String[] c : cases) {
			start(c[0]);
			pay(Integer.parseInt(c[1]));
			Map<String, String> order = map("mProductionInfo");
			assertEquals(String.join(" ", c), String.join(" ", c[0], c[1], order.get("Product_Id"), order.get("Product_Name")));
		}
	}

	@Test
	public void aPaymentWhilePayingIsRetriedAfterTheResetAndNoPluginPaysNothing() throws Exception {
		start("160136");
		// Two payments are queued back to back, so the second one arrives while the first is still
		// paying.
		game.mHandler.sendMessage(request(10, 6, 0, 3, "ext1", "元宝"));
		game.mHandler.sendMessage(request(10, 6, 0, 3, "ext1", "元宝"));
		game.mHandler.sendEmptyMessage(100); // a login toast, handled before the "now paying" answer
		Host.idle();
		// The second payment is answered with "now paying" once, yet two recharges reach YSDK, so
		// it ran again after the first payment was reset.
		assertEquals(1, Host.logs("7", "now paying"));
		assertEquals(2, Host.logs("YSDK", "recharge"));

		// After release there is no plugin, so a payment charges nothing and the count stays at 2.
		ElraVik.getInstance().release();
		pay(3);
		assertEquals(2, Host.logs("YSDK", "recharge"));
	}

	@Test
	public void switchAccountLogsOutAndExitAsksFirst() throws Exception {
		start("160136");
		// Switching account logs YSDK out and prints the logout result at once.
		post(11, 1, 0, 0, "", "");
		assertEquals(1, Host.logs("YSDK", "logout"));
		assertTrue(printed("======ACTION_RET_LOGOUT_SUCCESS"));

		post(11, 0, 0, 0, "", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage());
		// Declining the exit question closes the dialog and leaves the game running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void userResultsReachTheNativeGamePerChannel() throws Exception {
		start("000005");
		// On 000005 the switch request itself prints nothing; the logout result, code 7, is what
		// prints the switch.
		post(11, 1, 0, 0, "", "");
		assertFalse(printed("platfromId=000005"));
		ElraVikUser.getInstance().onActionResult(7, "logout");
		Host.idle();
		assertTrue(printed("ACCOUNTSWITCH_SUCCESS==platfromId=000005"));

		start("000890");
		post(11, 1, 0, 0, "", "");
		assertTrue(printed("ACCOUNTSWITCH_SUCCESS==platfromId=000890"));

		// Each row holds a channel and the user result code that it turns into a switch.
		String[][] cases = {{"160086", "15"}, {"111226", "15"}, {"111323", "16"}};
		for (String[] c : cases) {
			start(c[0]);
			ElraVikUser.getInstance().onActionResult(Integer.parseInt(c[1]), "switch");
			Host.idle();
			assertTrue(c[0], printed("ACCOUNTSWITCH_SUCCESS==platfromId=" + c[0]));
		}

		start("160136");
		// None of these codes prints a switch on 160136, and code 12 closes the game screen.
		for (int code : new int[] {7, 15, 16}) {
			ElraVikUser.getInstance().onActionResult(code, "switch");
		}
		Host.idle();
		assertFalse(printed("platfromId=160136"));
		ElraVikUser.getInstance().onActionResult(12, "exit page");
		Host.idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void pendingPaymentDialogNoResetsThePaymentYesKeepsWaiting() throws Exception {
		start("160136");
		// The loop answers the pending-payment dialog with the positive button first and the
		// negative one second. Each time a payment is queued before the click, and the follow-up
		// payment is handled at once by dispatchMessage.
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			game.showTipDialog();
			Host.idle();
			game.mHandler.sendMessage(request(10, 6, 0, 3, "ext1", "元宝"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).runOneTask(); // the payment starts
			shadowOf(Looper.getMainLooper()).runOneTask(); // the answer to the dialog
			game.mHandler.dispatchMessage(request(10, 6, 0, 3, "ext1", "元宝"));
			Host.idle();
		}
		// 否 let the second payment through; 是 kept the first one waiting, so the second was told "now paying".
		assertEquals(1, Host.logs("7", "now paying"));
	}

	@Test
	public void lifecycleReachesYsdkAndAnalytics() throws Exception {
		start("160136");
		controller.pause();
		assertEquals(1, Host.logs("YSDK", "onPause"));
		// With no running processes listed, stopping ends the analytics session.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of());
		controller.stop();
		assertEquals(1, Host.logs("ElraVikAnalytics", "stopSession"));
		controller.restart();
		assertEquals(1, Host.logs("YSDK", "onRestart"));
		controller.resume();
		// onResume is counted twice because setup already resumed the Activity once.
		assertEquals(2, Host.logs("YSDK", "onResume"));
		assertEquals(2, Host.logs("ElraVikAnalytics", "startSession"));
		// Pause also reaches the user plugin, which has no pause, and that is logged.
		assertEquals(1, Host.logs("ElraVikUser", "no function pause"));

		// New intents and activity results are passed on to YSDK.
		game.onNewIntent(new Intent("again"));
		assertEquals(1, Host.logs("YSDK", "act=again"));
		game.onActivityResult(1, 2, null);
		assertEquals(1, Host.logs("YSDK", "onActivityResult 1 2"));
	}
}
