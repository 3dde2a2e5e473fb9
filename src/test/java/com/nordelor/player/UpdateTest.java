package com.nordelor.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordelor.player.util.CoolUpdateService;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.stubs.UpdateServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check against the update server's stand-in (HTTPS on loopback); the app is version 1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private UpdateServer server;
	private File apk;

	@Before
	public void setUp() throws Exception {
		SettingsTest.device(true, false);
		new File(CoolUpdateService.INSTALL_PATH).delete();
		apk = new File(app.getCacheDir(), "srv/CoolPlayer.apk");
		apk.getParentFile().mkdirs();
		byte[] bytes = new byte[300 * 1024];
		Arrays.fill(bytes, (byte) 7);
		Files.write(apk.toPath(), bytes);
	}

	@After
	public void tearDown() {
		SettingsTest.stopApp();
		if (server != null) server.stop();
	}

	private void serve(int versionCode) throws Exception {
		server = new UpdateServer(apk, versionCode, new File(app.getCacheDir(), "certs"));
		// The device trusts the stand-in's certificate (HttpsURLConnection's default factory, which the
		// platform's HttpClient uses too).
		KeyStore ts = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(server.trustStore())) {
			ts.load(in, UpdateServer.STORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** What a check ends with: its dialog, or null after a toast. */
	private AlertDialog answer() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogHelper || ShadowToast.shownToastCount() > 0);
		return ShadowDialog.getLatestDialog() instanceof AlertDialogHelper ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
	}

	/** Settings, from the main screen's menu: check for updates now. */
	private AlertDialog checkNow(Activity main) throws InterruptedException {
		ShadowDialog.reset();
		ShadowToast.reset();
		SettingsTest.click(SettingsTest.settings(main), "update_check");
		return answer();
	}

	/** The app's start; its main screen checks by itself (nothing was checked before) and offers version 2. */
	private Activity startAndOffer() throws Exception {
		Activity main = SettingsTest.start().get();
		assertEquals(app.getString(R.string.text_upgrade_update), message(answer()));
		return main;
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	// Accepts the offer and runs the service the offer started, as Android would, until it stops itself.
	private void acceptAndDownload(AlertDialog offer) throws InterruptedException {
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!CoolUpdateService.class.getName().equals(start.getComponent().getClassName()));
		assertEquals("https://" + UpdateServer.HOST + "/android/download?file=CoolPlayer.apk&v=2", start.getStringExtra("URL"));
		ServiceController<CoolUpdateService> service = Robolectric.buildService(CoolUpdateService.class, start).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = shadowOf(nm).getNotification(CoolUpdateService.NOTIFACTION_ID);
		assertEquals(R.layout.notification, n.contentView.getLayoutId());
		return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text_download_process)).getText().toString();
	}

	@Test
	public void newerVersionIsOfferedDownloadedCheckedAndInstalledOrOfferedForInstallAgain() throws Exception {
		serve(2);
		Activity main = startAndOffer();
		acceptAndDownload((AlertDialog) ShadowDialog.getLatestDialog());

		File kept = new File(CoolUpdateService.INSTALL_PATH);
		assertTrue(kept.getPath().endsWith("/cool/CoolPlayer.apk"));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(kept.toPath()));
		assertEquals(1, server.packageRequests());
		assertEquals(app.getString(R.string.update_finish), notificationText());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(kept.getPath(), install.getData().getPath());

		// Not installed: checking now offers the package already there (Android reads it as version 2) at once.
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.versionCode = 2;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(kept.getPath(), archive);
		AlertDialog offer = checkNow(main);
		assertEquals(app.getString(R.string.text_upgrade_install), message(offer));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(kept.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		assertEquals(1, server.packageRequests());
	}

	@Test
	public void wrongMd5IsRetriedOnceAndNothingIsKept() throws Exception {
		serve(2);
		Files.write(apk.toPath(), "a package that no longer matches the listed md5".getBytes("UTF-8"));
		startAndOffer();
		acceptAndDownload((AlertDialog) ShadowDialog.getLatestDialog());

		assertEquals(2, server.packageRequests());
		assertFalse(new File(CoolUpdateService.INSTALL_PATH).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.update_fail), notificationText());
	}

	@Test
	public void checkNowReportsServerErrorsAndNoUpdate() throws Exception {
		Activity main = SettingsTest.start().get();            // no server: the automatic check fails silently
		assertNull(checkNow(main));
		assertEquals(app.getString(R.string.text_upgrade_server_error), ShadowToast.getTextOfLatestToast());

		serve(1);
		assertNull(checkNow(main));
		assertEquals(app.getString(R.string.text_upgrade_no_udate), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.versionRequests());
	}

	@Test
	public void automaticCheckKeepsToIntervalAndNetworkSettings() throws Exception {
		serve(2);
		Activity main = startAndOffer();
		assertEquals(1, server.versionRequests());
		long week = 7 * 24 * 3600 * 1000L;
		assertFalse(nextStartChecks());                           // weekly (default), checked just now
		PlayerApplication.mSettings.edit().putLong("LAST_UPDATE_TIME", System.currentTimeMillis() - week - 60000).commit();
		assertTrue(nextStartChecks());
		waitFor(() -> server.versionRequests() == 2);

		SettingsTest.device(false, true);                          // 3G only, used without a reminder
		PadSettingActivity settings = SettingsTest.settings(main);
		SettingsTest.click(settings, "NetWork_Remind");
		SettingsTest.click(settings, "Can_use_3G");
		SettingsTest.choose(settings, "Auto_Update", 0);          // daily
		PlayerApplication.mSettings.edit().putLong("LAST_UPDATE_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		assertFalse(nextStartChecks());                           // Update_Only_Wifi (default on)
		SettingsTest.click(settings, "Update_Only_Wifi");
		assertTrue(nextStartChecks());
		waitFor(() -> server.versionRequests() == 3);

		SettingsTest.choose(settings, "Auto_Update", 3);          // never
		PlayerApplication.mSettings.edit().putLong("LAST_UPDATE_TIME", 0).commit();
		assertFalse(nextStartChecks());
	}

	// The main screen of the next start; an automatic check records its time before it asks the server.
	private boolean nextStartChecks() {
		long before = PlayerApplication.mSettings.getLong("LAST_UPDATE_TIME", 0);
		app.startActivity(new Intent(app, PadWebActivityForPhone.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		SettingsTest.next(PadWebActivityForPhone.class);
		return PlayerApplication.mSettings.getLong("LAST_UPDATE_TIME", 0) != before;
	}
}
