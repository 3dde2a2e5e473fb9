package com.nordelor.player.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.nordelor.player.PadWebActivityForPhone;
import com.nordelor.player.PlayerAdapterActivity;
import com.nordelor.player.R;
import com.nordelor.player.util.CoolService;
import com.nordelor.stubs.LoginCheckServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the member tests share: the accounts, the password-check stand-in, the network, the signed-out app start. */
final class MemberRun {
	static final String ACCOUNTS = "tester:secret1,ann@mail.example:annpass1";
	LoginCheckServer server;
	private String checkUrl;
	ServiceController<CoolService> service;
	static final List<ActivityController<?>> screens = new ArrayList<>();
	/** The screen the app's start opens. */
	static PadWebActivityForPhone main;

	/** Starts a screen as Android does; the run closes it at its end. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Starts the screen the app asked for last of that kind. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				throw new AssertionError(cls.getSimpleName() + " was not asked for");
			}
		} while (!cls.getName().equals(intent.getComponent().getClassName()));
		return open(cls, intent);
	}

	/** Taps a bottom bar item (1 library, 2 downloads, 3 member tab) and starts the screen it asks for. */
	static <T extends Activity> T tab(Activity screen, int item, Class<T> cls) {
		ViewGroup tabs = ReflectionHelpers.getField(screen.findViewById(R.id.view_bottom_bar), "tabContainer");
		tabs.getChildAt(item).performClick();
		return next(cls);
	}

	MemberRun start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
		server = new LoginCheckServer(ACCOUNTS).start();
		System.setProperty("nordelor.vip.accounts", ACCOUNTS);
		checkUrl = System.getProperty("nordelor.vip.check_url", "http://127.0.0.1/user/mobileLogin.php?action=check");
		System.setProperty("nordelor.vip.check_url", server.url());
		System.clearProperty("nordelor.vip.session");
		signedOut();
		startService();
		Application app = RuntimeEnvironment.getApplication();
		PlayerAdapterActivity.splashDelay = 600000; // the test runs the splash timer's task
		PlayerAdapterActivity splash = open(PlayerAdapterActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ReflectionHelpers.callInstanceMethod(splash, "handleLaunchIntent");
		main = next(PadWebActivityForPhone.class);
		return this;
	}

	/** The system's part: Android creates the P2P service that the screens start, and hands its binder to every bind. */
	void startService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CoolService.class);
		shadowOf(app).clearBroadcastIntents();
		service = Robolectric.buildService(CoolService.class, intent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
		if (!waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION"
				.equals(i.getAction()) && i.getBooleanExtra("P2P_STARTED", false)))) {
			throw new AssertionError("the engine did not start");
		}
	}

	/** The P2P service dies (Android tells every bound screen) and is started again. */
	void restartService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			c.onServiceDisconnected(new ComponentName(app, CoolService.class));
		}
		service.destroy();
		startService();
	}

	void stop() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy(); // ends the account screen's refresh loop, which holds AsyncTask's queue
		}
		screens.clear();
		PlayerAdapterActivity.splashDelay = 3000;
		signedOut();
		service.destroy();
		server.stop();
		System.setProperty("nordelor.vip.check_url", checkUrl);
		System.clearProperty("nordelor.vip.session");
	}

	/** VipLoginMgr's state is static and outlives a test. */
	static void signedOut() {
		VipLoginMgr.reset();
		ReflectionHelpers.setStaticField(VipLoginMgr.class, "userInfo", null);
		ReflectionHelpers.setStaticField(VipLoginMgr.class, "forceLogoutFlag", false);
		VipLoginMgr.account = null;
		VipLoginMgr.password = null;
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Runs the main looper until the condition holds (20 s at most: the engine starts after 2 s). */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Opens the sign-in screen from the main screen's menu and waits until it is bound to the P2P service. */
	static VipLoginActivity loginScreen() throws InterruptedException {
		main.onMenuItemClick(2);
		VipLoginActivity a = next(VipLoginActivity.class);
		waitFor(() -> a.p2pService != null);
		return a;
	}

	static void type(VipLoginActivity a, String account, String password) {
		a.accountEdit.setText(account);
		a.passwordEdit.setText(password);
		a.findViewById(R.id.player_vip_login_btnLogin).performClick();
	}

	/** Signs in through the sign-in screen, as a user does. */
	static void signIn(String account, String password) throws InterruptedException {
		VipLoginActivity a = loginScreen();
		type(a, account, password);
		if (!waitFor(() -> VipLoginMgr.isLoggedIn() && !VipLoginMgr.isLoggingIn())) {
			throw new AssertionError("not signed in as " + account);
		}
	}
}
