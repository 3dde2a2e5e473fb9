package com.nordelor.player.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.nordelor.player.PadMemberActivity;
import com.nordelor.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The engine reports the session gone or offline; the P2P service comes back: the screens follow. */
@RunWith(RobolectricTestRunner.class)
public class VipStatusTest {
	MemberRun run;
	PadMemberActivity tab;

	@Before
	public void start() throws Exception {
		run = new MemberRun().start();
		MemberRun.signIn("tester", "secret1");
		assertTrue(MemberRun.waitFor(() -> ReflectionHelpers.getField(MemberRun.main, "p2pService") != null));
		tab = MemberRun.tab(MemberRun.main, 3, PadMemberActivity.class);
	}

	@After
	public void stop() {
		run.stop();
	}

	boolean tabSignedIn() {
		return tab.findViewById(R.id.top_page_menu).isSelected();
	}

	@Test
	public void sessionTakenElsewhereLogsTheScreensOut() throws Exception {
		MemberRun.main.onMenuItemClick(2);
		VipInfoActivity info = MemberRun.next(VipInfoActivity.class);
		System.setProperty("nordelor.vip.session", "invalid");
		assertTrue(MemberRun.waitFor(() -> !VipLoginMgr.isLoggedIn()));
		assertFalse(tabSignedIn());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.player_vip_force_logout), shadowOf(told).getMessage().toString());
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(MemberRun.waitFor(info::isFinishing));
	}

	@Test
	public void offlineSignsInAgainAndRetriesAfterAFailure() throws Exception {
		System.setProperty("nordelor.vip.session", "offline");
		// logged out, signed in again with the same account, refused while still offline: a retry waits 10 s
		assertTrue(MemberRun.waitFor(() -> VipLoginMgr.handler.hasMessages(0)));
		assertFalse(VipLoginMgr.isLoggedIn());
		assertFalse(tabSignedIn());
		int checks = run.server.checks();
		System.clearProperty("nordelor.vip.session");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(MemberRun.waitFor(VipLoginMgr::isLoggedIn));
		assertEquals(checks + 1, run.server.checks());
		assertTrue(tabSignedIn());
	}

	@Test
	public void retriesRunOnTheMainThreadWhicheverThreadMadeTheirHandler() throws Exception {
		Handler[] made = new Handler[1];
		Thread timer = new Thread(() -> made[0] = new RetryHandler()); // e.g. the playback timer touching VipLoginMgr first
		timer.start();
		timer.join();
		assertSame(Looper.getMainLooper(), made[0].getLooper());
	}

	@Test
	public void losingTheP2pServiceSignsOutAndItsReturnDoesNotSignInAgain() throws Exception {
		int checks = run.server.checks();
		run.restartService();
		assertTrue(MemberRun.waitFor(() -> ReflectionHelpers.getField(MemberRun.main, "p2pService") != null));
		assertFalse(VipLoginMgr.isLoggingIn()); // WebP2pServiceConnection cancels: a forced logout is pending
		assertFalse(VipLoginMgr.isLoggedIn());
		assertTrue(VipLoginMgr.isForceLogout());
		assertEquals(checks, run.server.checks());
		assertFalse(tabSignedIn());
	}
}
