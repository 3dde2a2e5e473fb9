package com.nordelor.player.vip;

import static org.junit.Assert.*;

import android.view.View;

import com.nordelor.player.PadLocalFileActivityNew;
import com.nordelor.player.PadSettingActivity;
import com.nordelor.player.R;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.vip.cloud.CloudException;
import com.nordelor.player.vip.cloud.CloudItem;
import com.nordelor.player.vip.cloud.CloudManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** Signed in, not a member: the cloud, the speed-up and the members' options run up to their gate and stop. */
@RunWith(RobolectricTestRunner.class)
public class MemberGateTest {
	MemberRun run;

	@Before
	public void start() throws Exception {
		run = new MemberRun().start();
		MemberRun.signIn("tester", "secret1");
	}

	@After
	public void stop() {
		run.stop();
	}

	static int refused(CloudRunnable r) {
		try {
			r.run();
		} catch (CloudException e) {
			return e.getCode();
		}
		throw new AssertionError("the cloud took it");
	}

	interface CloudRunnable {
		void run() throws CloudException;
	}

	@Test
	public void cloudSpeedUpAndMemberOptionsStayShut() throws Exception {
		// the library opens its cloud page and offers the account; the page stays empty, with no cloud key
		PadLocalFileActivityNew library = MemberRun.tab(MemberRun.main, 1, PadLocalFileActivityNew.class);
		LocalFileView lfv = (LocalFileView) library.findViewById(R.id.scrollLayout).getParent();
		assertEquals(View.VISIBLE, lfv.getCloudTab().getVisibility2());
		assertEquals(R.string.menu_item_accout_info, lfv.getItemState(2));
		CloudManager cloud = CloudManager.getInstance();
		assertEquals(0, cloud.getRootNode().childs.size());
		CloudItem film = new CloudItem();
		film.name = "film.mkv";
		film.hash = "FILMMKV012345678901234567890123456789012";
		film.size = 1000;
		assertEquals(-1, refused(() -> cloud.addFile(library, film, cloud.getRootNode(), true)));
		assertEquals(-1, refused(() -> cloud.deleteFiles(library, new ArrayList<>(Collections.singletonList(film)), true)));
		// speed-up, as the download screen asks for it: the engine refuses a non-member
		IP2pService p2p = ReflectionHelpers.getField(library, "p2pService");
		String hash = p2p.createTask(film.getCoolLink(), 3);
		assertEquals(-1, p2p.setVipTaskAccelerate(hash, true));
		assertEquals(0, DownloadTaskManager.getInstance().queryTask(hash).getVipAccStatus());
		// automatic speed-up is offered to members with speed-up only
		MemberRun.main.openSettings();
		PadSettingActivity settings = MemberRun.next(PadSettingActivity.class);
		assertFalse(settings.findPreference("Is_Auto_Acc_When_Download").isEnabled());
	}
}
