package com.nordelor.player.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nordelor.player.PadMemberActivity;
import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.view.QProgressBar;
import com.nordelor.player.vip.cloud.CloudManager;
import com.nordelor.player.vip.cloud.SpaceInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VipInfoTest {
	MemberRun run;

	@Before
	public void start() throws Exception {
		run = new MemberRun().start();
		MemberRun.signIn("ann@mail.example", "annpass1");
	}

	@After
	public void stop() {
		SpaceInfo space = CloudManager.getInstance().getVersionHolder();
		space.used = space.total = 0;
		run.stop();
	}

	static String text(VipInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAsTheEngineHasItAndKeepsMemberRowsHidden() throws Exception {
		SpaceInfo space = CloudManager.getInstance().getVersionHolder();
		space.used = 300;
		space.total = 1024;
		MemberRun.main.onMenuItemClick(2); // the main screen's menu: the account, once signed in
		VipInfoActivity a = MemberRun.next(VipInfoActivity.class);
		assertEquals("ann@mail.example", text(a, R.id.player_vip_info_summurybox_txtName));
		assertEquals("ann@mail.example", text(a, R.id.player_vip_info_nickName));
		assertEquals("ann@mail.example(not verified)", text(a, R.id.player_vip_info_email));
		assertEquals("(Level 0)", text(a, R.id.player_vip_info_summurybox_txtCOOLLevel));
		// not a member: no level badge, no expiry or high-speed rows, the members-only note instead
		assertEquals(View.GONE, a.findViewById(R.id.player_vip_info_summurybox_txtVipLevel).getVisibility());
		assertNull(a.findViewById(R.id.player_vip_info_tbrowDate));
		assertNull(a.findViewById(R.id.player_vip_info_tbrowHignChannel));
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_vip_info_txtHideLable).getVisibility());
		// the cloud bar: used of total
		QProgressBar cloud = a.findViewById(R.id.player_vip_info_pbCloud);
		assertEquals(300, cloud.getProgress());
		assertEquals(1024, cloud.getMax());
		assertEquals(CoolTools.parseFileSizeF2(300L << 20) + "/" + CoolTools.parseFileSizeF2(1024L << 20),
				ReflectionHelpers.getField(cloud, "text"));
		// network lost: the warning; back: the refresh runs again and what it reads reaches the screen
		AsyncTask running = a.refreshTask;
		MemberRun.network(false);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(MemberRun.waitFor(() -> running.getStatus() == AsyncTask.Status.FINISHED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cannot connect to the server. Check the network.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.qmessagebox_txt1)).getText().toString());
		VipLoginMgr.getUserInfo().petName = "Annie";
		MemberRun.network(true);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(MemberRun.waitFor(() -> text(a, R.id.player_vip_info_nickName).equals("Annie")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutSignsOutEverywhere() throws Exception {
		PadMemberActivity tab = MemberRun.tab(MemberRun.main, 3, PadMemberActivity.class);
		assertTrue(tab.findViewById(R.id.top_page_menu).isSelected());
		tab.findViewById(R.id.top_page_menu).performClick();
		VipInfoActivity a = MemberRun.next(VipInfoActivity.class);
		MemberRun.waitFor(() -> a.p2pService != null);
		a.findViewById(R.id.player_vip_info_btnUnRegister).performClick();
		MemberRun.waitFor(() -> true);
		assertTrue(a.isFinishing());
		assertFalse(VipLoginMgr.isLoggedIn());
		assertFalse(VipPrefs.isAutoLogin(a));
		assertFalse(tab.findViewById(R.id.top_page_menu).isSelected());
		assertEquals(-1, a.p2pService.getVipUserInfor(new CoolUserInfor())); // the engine has nobody signed in
	}

	@Test
	public void refreshEndsOnPauseAndConnectivityWhilePausedStartsNone() throws Exception {
		MemberRun.main.onMenuItemClick(2);
		VipInfoActivity a = MemberRun.next(VipInfoActivity.class);
		AsyncTask first = a.refreshTask;
		// paused and at once resumed: the old refresh ends, so the new one is not queued behind it for good
		a.onPause();
		a.onResume();
		assertTrue(MemberRun.waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED));
		a.onPause();
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MemberRun.waitFor(() -> true);
		assertNull(a.refreshTask);
	}
}

