package com.nordelor.player.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordelor.player.PadDownloadActivityNew;
import com.nordelor.player.PadWebActivityForPhone;
import com.nordelor.player.R;
import com.nordelor.player.util.CoolService;
import com.nordelor.player.view.AbsListActivityView;
import com.nordelor.player.view.MenuPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VipLoginTest {
	MemberRun run;

	@Before
	public void start() throws Exception {
		run = new MemberRun().start();
	}

	@After
	public void stop() {
		run.stop();
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.qmessagebox_txt1)).getText().toString();
	}

	@Test
	public void goodAccountSignsInClosesAndTellsTheOtherScreens() throws Exception {
		// from the download list's menu
		PadDownloadActivityNew list = MemberRun.tab(MemberRun.main, 2, PadDownloadActivityNew.class);
		AbsListActivityView menu = ReflectionHelpers.getField(list, "listView");
		assertEquals(R.string.btn_login, menu.getItemState(2));
		list.onMenuItemClick(2);
		VipLoginActivity a = MemberRun.next(VipLoginActivity.class);
		MemberRun.waitFor(() -> a.p2pService != null);
		MemberRun.type(a, "tester", "secret1");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Logging in…", message(progress));
		assertTrue(progress.isShowing());
		assertTrue(MemberRun.waitFor(a::isFinishing));
		assertFalse(progress.isShowing());
		assertTrue(VipLoginMgr.isLoggedIn());
		assertEquals("tester", VipLoginMgr.getUserInfo().userName);
		assertEquals("tester Logged in", ShadowToast.getTextOfLatestToast());
		assertEquals("tester", VipPrefs.getAccount(a));
		assertEquals("secret1", VipPrefs.getPassword(a));
		assertEquals(R.string.menu_item_accout_info, menu.getItemState(2));
		MenuPopup.MenuItem2 mainItem = ReflectionHelpers.getField(MemberRun.main, "loginMenuItem");
		assertEquals(R.string.menu_item_accout_info, mainItem.getTitle());
	}

	@Test
	public void refusedSignInsShowTheirMessageAndLeaveTheScreenUsable() throws Exception {
		VipLoginActivity a = MemberRun.loginScreen();
		// wrong password, unknown name: the password check refuses both alike
		for (String[] in : new String[][] { { "tester", "wrong12" }, { "nobody", "secret1" } }) {
			a.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it, Android on every show
			MemberRun.type(a, in[0], in[1]);
			assertTrue(MemberRun.waitFor(() -> !VipLoginMgr.isLoggingIn()));
			assertEquals("Wrong account or password", message(ShadowDialog.getLatestDialog()));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(2, run.server.checks());
		// the check passes but the engine refuses: the progress dialog closes with the engine's reason
		System.setProperty("nordelor.vip.accounts", "tester:secret1");
		a.removeDialog(2);
		MemberRun.type(a, "ann@mail.example", "annpass1");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(MemberRun.waitFor(() -> !VipLoginMgr.isLoggingIn()));
		assertFalse(progress.isShowing());
		assertEquals("Wrong account or password", message(ShadowDialog.getLatestDialog()));
		// the engine's status poll (every 6 s) passes: the refused pair is not sent again
		long polled = System.currentTimeMillis() + 8000;
		MemberRun.waitFor(() -> run.server.checks() > 3 || System.currentTimeMillis() > polled);
		assertEquals(3, run.server.checks());
		// no network: nothing is sent
		MemberRun.network(false);
		MemberRun.type(a, "tester", "secret1");
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(3, run.server.checks());
		assertFalse(VipLoginMgr.isLoggedIn());
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.player_vip_login_btnLogin).isEnabled());
	}

	@Test
	public void lengthChecksEyeAndOptions() throws Exception {
		VipPrefs.saveCredentials(RuntimeEnvironment.getApplication(), "tester", "secret1");
		VipLoginActivity a = MemberRun.loginScreen();
		// remembered: both fields filled, the eye hidden until the password is edited
		assertEquals("tester", a.accountEdit.getText().toString());
		assertEquals("secret1", a.passwordEdit.getText().toString());
		assertEquals(0, a.passwordEdit.getCompoundDrawables()[2].getBounds().width());
		MemberRun.type(a, "ab", "secret1");
		assertEquals("Enter your account name", message(ShadowDialog.getLatestDialog()));
		a.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it, Android on every show
		MemberRun.type(a, "tester", "12345");
		assertEquals("The password must have at least 6 characters", message(ShadowDialog.getLatestDialog()));
		a.passwordEdit.setText("");
		assertFalse(a.findViewById(R.id.player_vip_login_btnLogin).isEnabled());
		assertEquals(0, run.server.checks());
		// the eye shows the password, and hides it again
		a.passwordEdit.setText("secret1");
		int x = a.passwordEdit.getWidth() - 2, y = a.passwordEdit.getHeight() / 2;
		for (int shown = 1; shown >= 0; shown--) {
			a.passwordEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			a.passwordEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			assertEquals(shown == 1, a.passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
		}
		// auto login needs the remembered password, and both choices are kept
		CheckBox remember = a.findViewById(R.id.player_vip_login_chbRmbPwd), auto = a.findViewById(R.id.player_vip_login_chbAutoLogin);
		remember.performClick();
		assertFalse(auto.isChecked());
		assertFalse(VipPrefs.isRememberPassword(a) || VipPrefs.isAutoLogin(a));
		auto.performClick();
		assertTrue(remember.isChecked());
		assertTrue(VipPrefs.isRememberPassword(a) && VipPrefs.isAutoLogin(a));
	}

	@Test
	public void progressWaitsForTheEngineAndCancelStopsIt() throws Exception {
		VipLoginActivity a = MemberRun.loginScreen();
		Object engine = ReflectionHelpers.getStaticField(CoolService.class, "mDownloadTaskScheduleManager");
		ReflectionHelpers.setStaticField(CoolService.class, "mDownloadTaskScheduleManager", null);
		MemberRun.type(a, "tester", "secret1");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(MemberRun.waitFor(() -> a.waitingP2p && !VipLoginMgr.isLoggingIn()));
		assertTrue(progress.isShowing());
		progress.findViewById(R.id.qmessagebox_btn).performClick();
		assertFalse(progress.isShowing());
		assertTrue(a.findViewById(R.id.player_vip_login_btnLogin).isEnabled());
		// waiting again; the engine comes up and the sign-in goes on by itself
		MemberRun.type(a, "tester", "secret1");
		assertTrue(MemberRun.waitFor(() -> a.waitingP2p && !VipLoginMgr.isLoggingIn()));
		ReflectionHelpers.setStaticField(CoolService.class, "mDownloadTaskScheduleManager", engine);
		a.sendBroadcast(new Intent("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION").putExtra("P2P_STARTED", true));
		assertTrue(MemberRun.waitFor(a::isFinishing));
		assertTrue(VipLoginMgr.isLoggedIn());
	}

	@Test
	public void registerOpensTheWebScreenOnTheRegisterPage() throws Exception {
		VipLoginActivity a = MemberRun.loginScreen();
		a.findViewById(R.id.player_vip_login_btnRegi).performClick();
		PadWebActivityForPhone web = MemberRun.next(PadWebActivityForPhone.class);
		String page = a.getString(R.string.player_vip_reg_url);
		assertEquals(page, web.getIntent().getDataString());
		MemberRun.waitFor(() -> true);
		assertEquals(page, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void savedAccountSignsInAutomaticallyWhenTheEngineStarts() throws Exception {
		VipPrefs.saveCredentials(MemberRun.main, "tester", "secret1");
		MemberRun.waitFor(() -> ReflectionHelpers.getField(MemberRun.main, "p2pService") != null);
		run.service.get().notifiUiRefresh(); // the service tells the screens that its engine is up
		assertTrue(MemberRun.waitFor(() -> VipLoginMgr.isLoggedIn() && !VipLoginMgr.isLoggingIn()));
		assertEquals("tester", VipLoginMgr.getUserInfo().userName);
	}
}
