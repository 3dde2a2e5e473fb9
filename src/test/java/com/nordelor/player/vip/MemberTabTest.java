package com.nordelor.player.vip;

import static org.junit.Assert.*;

import android.view.View;

import com.nordelor.player.PadMemberActivity;
import com.nordelor.player.R;
import com.nordelor.player.view.BottomBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {
	MemberRun run;

	@Before
	public void start() throws Exception {
		run = new MemberRun().start();
	}

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void bottomBarOpensTheTabWhichFollowsSignInAndLeadsOn() throws Exception {
		PadMemberActivity tab = MemberRun.tab(MemberRun.main, 3, PadMemberActivity.class);
		assertEquals(3, ((BottomBar) tab.findViewById(R.id.view_bottom_bar)).getSelectedPosition());
		View account = tab.findViewById(R.id.top_page_menu);
		assertFalse(account.isSelected());
		account.performClick();
		VipLoginActivity login = MemberRun.next(VipLoginActivity.class);
		MemberRun.waitFor(() -> login.p2pService != null);
		MemberRun.type(login, "tester", "secret1");
		assertTrue(MemberRun.waitFor(account::isSelected));
		account.performClick();
		MemberRun.next(VipInfoActivity.class);
	}
}
