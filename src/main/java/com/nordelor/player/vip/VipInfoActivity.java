/*
 * Shows the logged-in VIP account's details and refreshes them in the background. onCreate binds
 * the player's P2P service, fills the views once from VipLoginMgr's cached user info, and
 * registers a network receiver and a receiver for forced-logout and offline broadcasts. Each
 * onResume starts a RefreshCloudDataTask that reloads cloud space and VIP status once a minute and
 * pushes the results to the UI through updateUserInfo. onPause and onDestroy stop that loop by
 * clearing running and cancelling the task. onDestroy also releases the receivers and the service
 * binding.
 */
package com.nordelor.player.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.MessageBoxDialog;
import com.nordelor.player.view.QProgressBar;
import com.nordelor.player.vip.cloud.CloudManager;
import com.nordelor.player.vip.cloud.SpaceInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class VipInfoActivity extends Activity {

	/**
	 * Loop flag for RefreshCloudDataTask; both onPause and onDestroy clear it so the background
	 * loop ends after its current sleep.
	 */
	boolean running = false;
	boolean refreshRequested = false;
	/**
	 * True between onResume and onPause; the network receiver starts a refresh only then.
	 */
	boolean resumed = false;
	private TextView hideLabel;
	private TextView nameText;
	private TextView expireText;
	TextView emailText;
	private TextView nickNameText;
	private TextView levelText;
	private QProgressBar nextLevelProgress;
	private QProgressBar cloudProgress;
	private QProgressBar hiChannelProgress;
	private TableLayout tableLayout;
	private ImageView vipLevelImage;
	private Button btnBack;
	RefreshCloudDataTask refreshTask;
	/**
	 * Maps VIP levels 1 to 5 to badge drawables; levels with no entry hide the badge in
	 * updateUserInfo.
	 */
	private HashMap vipIcons = new HashMap<Integer, Integer>();
	private Button btnUnRegister;
	BroadcastReceiver networkReceiver;
	MessageBoxDialog messageDialog;
	Handler handler = new VipInfoHandler(this);

	IP2pService p2pService;
	private P2pServiceUtils p2pUtils = null;
	P2pServiceUtils.ServiceToken serviceToken = null;

	/**
	 * The connection and receivers get the activity itself, so they can write fields such as
	 * p2pService and call its methods.
	 */
	private ServiceConnection serviceConnection = new VipInfoServiceConnection(
			this);

	VipStatusChangedBroadcastReceiver statusReceiver;

	public VipInfoActivity() {
		super();
		vipIcons.put(1, R.drawable.ic_vip1);
		vipIcons.put(2, R.drawable.ic_vip2);
		vipIcons.put(3, R.drawable.ic_vip3);
		vipIcons.put(4, R.drawable.ic_vip4);
		vipIcons.put(5, R.drawable.ic_vip5);

		// Created here but only registered in onCreate, for the force_logout and offline actions.
		statusReceiver = new ForceLogoutReceiver(this);
	}

	private void bindP2pService() {
		p2pUtils = new P2pServiceUtils();
		serviceToken = p2pUtils.bindToService(this, serviceConnection);
	}

	/**
	 * For a non-VIP account it shows the hint label and takes the date and high-channel rows out
	 * of the table.
	 */
	private void hideUnusedRows(CoolUserInfor infor) {
		if (infor.isVip == 1) {
			hideLabel.setVisibility(View.GONE);
		} else {
			hideLabel.setVisibility(View.VISIBLE);
			TableLayout tableLayout = (TableLayout) this
					.findViewById(R.id.player_vip_info_tableLayout);
			View date = this
					.findViewById(R.id.player_vip_info_tbrowDate);
			View channel = this
					.findViewById(R.id.player_vip_info_tbrowHignChannel);
			tableLayout.removeView(date);
			tableLayout.removeView(channel);
		}
	}

	private void initViews() {
		tableLayout = (TableLayout) this
				.findViewById(R.id.player_vip_info_tableLayout);
		hideLabel = (TextView) this
				.findViewById(R.id.player_vip_info_txtHideLable);
		btnBack = (Button) this.findViewById(R.id.player_vip_info_btnBack);
		btnUnRegister = (Button) findViewById(R.id.player_vip_info_btnUnRegister);
		nameText = (TextView) this
				.findViewById(R.id.player_vip_info_summurybox_txtName);
		expireText = (TextView) this
				.findViewById(R.id.player_vip_info_information_expire);
		emailText = (TextView) this.findViewById(R.id.player_vip_info_email);
		nickNameText = (TextView) this
				.findViewById(R.id.player_vip_info_nickName);
		levelText = (TextView) this.findViewById(R.id.player_vip_info_summurybox_txtCOOLLevel);
		cloudProgress = (QProgressBar) this
				.findViewById(R.id.player_vip_info_pbCloud);
		hiChannelProgress = (QProgressBar) this
				.findViewById(R.id.player_vip_info_pbHiChannel);
		nextLevelProgress = (QProgressBar) this
				.findViewById(R.id.player_vip_info_pbNextLevel);
		vipLevelImage = (ImageView) this
				.findViewById(R.id.player_vip_info_summurybox_txtVipLevel);

		btnBack.setOnClickListener(new FinishClickListener(this));
		btnUnRegister.setOnClickListener(new LogoutClickListener(this));
	}

	/**
	 * The bar works on the raw values, while the label scales both by 1024 before formatting. For
	 * example, payTime 2048 and surplusAccFlow 512 give max 2048, progress 1536, and the label
	 * formats 1572864 over 2097152. The 1024L literal makes the products long, so large values do
	 * not overflow int.
	 */
	private void updateHighChannel(CoolUserInfor infor) {
		if (infor != null) {
			hiChannelProgress.setMax(infor.payTime);
			hiChannelProgress.setProgress(infor.payTime - infor.surplusAccFlow);
			String total = CoolTools.parseFileSizeF2(infor.payTime * 1024L);
			String used = CoolTools.parseFileSizeF2(infor.payTime * 1024L
					- infor.surplusAccFlow * 1024L);
			hiChannelProgress.setText(used + "/" + total);
		}
	}

	/**
	 * Reads the SpaceInfo that CloudManager keeps, which loadVersion in the refresh task updates.
	 * The bar uses the raw used and total values. The label multiplies each by 1024 twice in long
	 * arithmetic before formatting. If formatting throws, the label falls back to "0/0".
	 */
	private void updateCloudUsage() {
		SpaceInfo _cloudStatus = CloudManager.getInstance().getVersionHolder();

		cloudProgress.setMax(_cloudStatus.total);
		cloudProgress.setProgress(_cloudStatus.used);
		try {
			String used = CoolTools.parseFileSizeF2(_cloudStatus.used * 1024L * 1024L);
			String total = CoolTools.parseFileSizeF2(_cloudStatus.total * 1024L * 1024L);
			cloudProgress.setText(used + "/" + total);
		} catch (Exception e) {
			cloudProgress.setText("0/0");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the new display width so the network-error dialog can be resized to match.
		int w = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		Log.d("COOL_VIP", "rotate width:" + w);
		// messageDialog is only assigned when dialog 0 is first created, so the catch also covers
		// rotating before that happens.
		try {

			messageDialog.setWidth(w);
		} catch (Exception exception) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.player_vip_info);

		// The views must be looked up before updateUserInfo writes to them.
		initViews();
		bindP2pService();
		updateUserInfo();
		registerNetworkReceiver();
		// The filter holds both actions, and statusReceiver tells them apart in its onReceive.
		IntentFilter filter = new IntentFilter(
				"com.nordelor.player.vip.force_logout");
		filter.addAction("com.nordelor.player.vip.offline");
		registerReceiver(statusReceiver, filter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is built here, as a warning-coloured network-error box with no progress bar
		// and no button. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			messageDialog = new MessageBoxDialog(this);
			int w = this.getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			messageDialog.setProgressVisibility(View.GONE);
			messageDialog.setButtonVisibility(View.GONE);
			messageDialog.setContentBackground(R.color.qmessagebox_warning);
			messageDialog.setWidth(w);
			messageDialog.setFocusable(false);
			dialog = messageDialog;
			messageDialog.setMessage(this.getResources().getString(
					R.string.player_vip_login_network_error));

		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		p2pUtils.unbindFromService(serviceToken);
		// Clears the loop flag before cancelling, so even a task that is not interrupted leaves
		// the loop on its next check.
		running = false;
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		unregisterNetworkReceiver();
		unregisterReceiver(statusReceiver);
		try {
			// removeDialog can throw if dialog 0 was never created, so the call is wrapped.
			removeDialog(0);
		} catch (Exception exception) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		running = false;
		// cancel(true) interrupts the thread blocked in Thread.sleep. The loop catches the
		// InterruptedException and then exits, because isCancelled() is now true.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation setting is applied again on each resume, so a change made in settings
		// takes effect on return.
		applyScreenOrientation();
		resumed = true;

		// When refreshRequested is false, a fresh task and loop are started on every resume.
		if (!refreshRequested) {
			running = true;
			refreshTask = new RefreshCloudDataTask();
			refreshTask.execute();
		}
	}

	class RefreshCloudDataTask extends AsyncTask<Void, Void, Void> {

		public RefreshCloudDataTask() {
			Log.d("COOL_VIP", "create RefreshCloudDataTask");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// refreshes the VIP status once a minute while running
			while (running && !isCancelled()) {
				CloudManager cloudManager = CloudManager.getInstance();
				if (VipLoginMgr.isLoggedIn()) {
					try {
						Log.d("COOL_VIP", "VipInfoActivity refresh cloud usage");
						cloudManager.loadVersion();
						VipLoginMgr.updateVipStatus(VipInfoActivity.this,
								p2pService);
						publishProgress();
					} catch (Exception exception) {

					}
				} else {
					Log.d("COOL_VIP", "refresh vipstatus ,but not login, so donot");
				}
				try {
					// Waits 60000 ms, one minute, between refreshes.
					Thread.sleep(60000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Runs on the UI thread, so the views can be updated from here after each successful
			// background pass.
			updateUserInfo();
		}

	}

	public void updateUserInfo() {
		// If there is no cached user info, nothing is changed.
		CoolUserInfor infor = VipLoginMgr.getUserInfo();
		if (infor != null) {
			hideUnusedRows(infor);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// vipExpiredTime is multiplied by 1000L to turn seconds into the milliseconds
			// SimpleDateFormat expects. The date is formatted in the device's default time zone.
			String expiredTime = format.format(Long.valueOf(1000L * infor.vipExpiredTime));
			nameText.setText(infor.userName);
			expireText.setText(expiredTime);
			String email = infor.extraString;
			// accountStatus 0 adds the "invalid" suffix to the email, and any other value adds the
			// "valid" suffix.
			if (infor.accountStatus == 0) {
				email = email
						+ "("
						+ this.getResources().getString(
								R.string.player_vip_info_email_invalid) + ")";
			} else {
				email = email
						+ "("
						+ this.getResources().getString(
								R.string.player_vip_info_email_valid) + ")";
			}
			emailText.setText(email);

			Locale locale = this.getResources().getConfiguration().locale;
			// Only the language codes are compared, so every Chinese locale, whatever its region,
			// gets the Chinese level text.
			if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
				levelText.setText("(" + infor.coolLevel
						+ "级)");
			} else {
				levelText.setText("(" + "Level "+ infor.coolLevel
						+ ")");
			}
			
			nickNameText.setText(infor.petName);
			
			if (vipIcons.containsKey(infor.vipLevel)) {
				vipLevelImage.setImageResource((Integer)vipIcons.get(infor.vipLevel));
			}else{
				vipLevelImage.setVisibility(View.GONE);
			}
			// Cloud usage is redrawn on every refresh, no matter whether the account is a VIP.
			updateCloudUsage();

			// The next-level bar uses payChannel as its maximum and coolScores as its progress.
			// For example, 300 scores against 500 shows "300/500".
			nextLevelProgress.setMax(infor.payChannel);
			nextLevelProgress.setProgress(infor.coolScores);
			nextLevelProgress.setText(infor.coolScores + "/"
					+ infor.payChannel);

			if (infor.isVip == 1) {
				updateHighChannel(infor);
			}
		}
	}

	public void registerNetworkReceiver() {
		networkReceiver = new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}

	public void applyScreenOrientation() {
		// The setting is stored as a string. A value that is not numeric throws here, and numbers
		// other than 0 to 2 leave the orientation unchanged.
		int screenOrientation = new Integer(PlayerApplication.mSettings
				.getString("Screen_Orientation", "0"));
		switch (screenOrientation) {
		case 0:

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1:

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	public void unregisterNetworkReceiver() {
		// The null check and reset make a second call do nothing.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

}
