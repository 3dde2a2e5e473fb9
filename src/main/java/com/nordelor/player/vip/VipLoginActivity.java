/*
 * Runs the VIP login screen: it collects an account and password, checks them, and hands them to
 * VipLoginMgr.login, which reports back through onLoginFinished. While the login runs, a progress
 * dialog (id 1) is shown. Errors appear in a message dialog (id 2), whose text showMessage stores
 * in dialogData and onPrepareDialog applies. attemptLogin needs the P2P service bound in onCreate;
 * without it the screen shows the progress dialog and sets waitingP2p instead of logging in. The
 * remember-password and auto-login options, and the credentials, are kept through VipPrefs.
 */
package com.nordelor.player.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.PadWebActivityForPad;
import com.nordelor.player.PadWebActivityForPhone;
import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.MessageBoxDialog;
import com.nordelor.player.view.QEditText;
import com.nordelor.player.view.QImageView;
import com.nordelor.player.vip.crypto.NetworkUtils;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

import java.util.ArrayList;
import java.util.List;

public class VipLoginActivity extends Activity implements TextWatcher,
		View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		TextView.OnEditorActionListener, VipLoginMgr.LoginCallback {

	QEditText passwordEdit;
	EditText accountEdit;
	private Button loginButton;
	private Button registerButton;
	private CheckBox autoLoginBox;
	private CheckBox rememberPwdBox;
	private QImageView backButton;
	private Bundle dialogData;
	/**
	 * Holds every dialog created in onCreateDialog, so onConfigurationChanged can resize them all.
	 */
	List dialogs = new ArrayList();

	Handler handler = new VipLoginHandler(this);

	/**
	 * Together with initialized, this makes the first real edit to the password show the field's
	 * right-hand drawable once. Text set during restoreSavedCredentials comes before initialized
	 * is true, so it does not count as that edit.
	 */
	boolean passwordUntouched = true;
	boolean initialized = false;
	/**
	 * Set when a login is waiting for the P2P service, or when onLoginFinished reports status
	 * -1000. While it is set, attemptLogin does not call showDialog(1) again.
	 */
	boolean waitingP2p = false;

	BroadcastReceiver loginReceiver;

	IP2pService p2pService = null;
	private P2pServiceUtils p2pUtils= null;
	
	boolean loginPending = false;
	private P2pServiceUtils.ServiceToken serviceToken = null;
	private ServiceConnection serviceConnection = new VipLoginServiceConnection(this);
	
	
	
	@Override
	public void afterTextChanged(Editable s) {
		if (passwordUntouched && initialized) {
			passwordEdit.showRightDrawable();
			passwordUntouched = false;
		}
		updateLoginButtonState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Enables the login button only when both fields hold text. The return value tells
	 * onEditorAction whether a login may be started.
	 */
	public boolean updateLoginButtonState() {
		boolean result = true;
		if (accountEdit.getText().length() == 0
				|| passwordEdit.getText().length() == 0) {
			loginButton.setEnabled(false);
			result = false;
		} else {
			loginButton.setEnabled(true);
		}
		return result;
	}

	public boolean checkNetwork() {
		boolean reuslt = true;
		// If no network is available, the error goes to the message dialog and false is returned.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showMessage(0,
					this.getString(R.string.player_vip_login_network_error));
			reuslt = false;
		}
		return reuslt;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Auto-login implies remembering the password, and unchecking remember also clears
		// auto-login. A setChecked that changes state calls back into this method, so the options
		// may be saved twice; both saves write the same final values.
		if (buttonView == autoLoginBox) {
			if (isChecked) {
				rememberPwdBox.setChecked(true);
			}
		} else if (buttonView == rememberPwdBox) {
			if (!isChecked) {
				autoLoginBox.setChecked(false);
			}
		}
		VipPrefs.saveLoginOptions(this, rememberPwdBox.isChecked(),
				autoLoginBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Handles the button on the login progress dialog: it resets the pending login and closes
		// the dialog.
		case R.id.qmessagebox_btn:
			resetLoginDialog();
			break;
		case R.id.player_vip_login_btnLogin:
			attemptLogin();
			break;
		case R.id.player_vip_login_btnRegi:
			String url = this.getResources().getString(R.string.player_vip_reg_url);
			// An empty registration URL resource falls back to a built-in address.
			if (url == null || url.length() <= 0) {
				url = "http://vip.members.example/member/register/?ly=yidong";
			}
			Intent intent;
			try {
				// The isTab setting chooses between the tablet and phone web activity. Any failure
				// to open it is swallowed.
				boolean isTab = PlayerApplication.mSettings.getBoolean("isTab", false);
				Class clazz;
				if (isTab) {
					clazz = PadWebActivityForPad.class;
				} else {
					clazz = PadWebActivityForPhone.class;
				}
				intent = new Intent(this, clazz);
				intent.setData(Uri.parse(url));
				Log.d("COOL_VIP", "redirect to web activity isTab:" + isTab);
				startActivity(intent);
			} catch (Exception e) {

			}
			break;
		case R.id.title_bar_with_button_btnBack:
			resetLoginDialog();
			finish();
			break;
		}
	}
	
	/**
	 * dismissDialog throws if dialog 1 has not been created. The catch handles that, and in that
	 * case the two lines after the call are not reached.
	 */
	private void resetLoginDialog(){
		VipLoginMgr.reset();
		try {
			dismissDialog(1);
			waitingP2p = false;
			loginButton.setEnabled(true);
		}  catch (Exception e) {
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int w = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		Log.d("COOL_VIP", "rotate width:" + w);
		// Resizes every created dialog to the new display width. A failure on one dialog does not
		// stop the others.
		for(MessageBoxDialog dialog : (List<MessageBoxDialog>) dialogs){
			try {
				dialog.setWidth(w);
			} catch (Exception e) {
			}
		}
		
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	final void attemptLogin() {
		Log.d("COOL_VIP", "VipLoginActivity login");
		// The checks run in order: password length at least 6, account length at least 3, network
		// present, and P2P service bound. The first one that fails returns early, and only the
		// first two show the message dialog.
		if(passwordEdit.getText().length() < 6) {
			hideKeyboard();
			showMessage(2,this.getResources().getString(R.string.player_vip_login_pwdlessthansix));
			passwordEdit.requestFocus();
			return;
		}
		if(accountEdit.getText().length() < 3) {
			hideKeyboard();
			showMessage(2,this.getResources().getString(R.string.player_vip_login_acc_limit));
			accountEdit.requestFocus();
			return;
		}
		if(!CoolTools.isNetworkAvailable(this)) {
			Log.d("COOL_VIP","Login cause no 3g or wifi ,return");
			Toast.makeText(this, R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// With no P2P service yet, only the progress dialog is shown and waitingP2p is set. No
		// login is started here.
		if(p2pService == null) {
			Log.d("COOL_VIP","p2pService null ");
			waitingP2p=true;
			showDialog(1);
			return;
		}
		
		// If no account is saved yet, a message dialog still on screen is closed before the login
		// starts.
		if (VipPrefs.getAccount(getApplicationContext()).length() <= 0) {
			try {
				dismissDialog(2);
			} catch (Exception e) {
			}
		}
		
		try{
			// The trimmed account is stored with a null password before the login, so the account
			// name is saved even if the login fails.
			VipPrefs.saveCredentials(VipLoginActivity.this, accountEdit.getText().toString().trim(), null);
			if(checkNetwork()){
				hideKeyboard();
				if(!waitingP2p){
					showDialog(1);
				}
				// The button stays disabled until onLoginFinished or resetLoginDialog enables it
				// again.
				loginButton.setEnabled(false);
				String userName = accountEdit.getText().toString().trim();
				String pwd = passwordEdit.getText().toString().trim();
				VipLoginMgr.login(VipLoginActivity.this, p2pService, userName, pwd, VipLoginActivity.this, false);
			}
		} catch(Exception e) {
			
		}
	}

	private void restoreSavedCredentials() {
		String account = null;
		String password = null;
		boolean isAutoLogin = false;
		boolean isRemember = false;
		// trim() is called on whatever VipPrefs returns, so both getters are expected to return
		// non-null strings.
		account = VipPrefs.getAccount(this).trim();
		password = VipPrefs.getPassword(this).trim();
		isAutoLogin = VipPrefs.isAutoLogin(this);
		isRemember = VipPrefs.isRememberPassword(this);
		if (!account.equals("")) {
			accountEdit.setText(account);
			accountEdit.setSelection(account.length());
		}
		// The password is put back only when remember-password is on.
		if (isRemember) {
			passwordEdit.setText(password);
		}
		autoLoginBox.setChecked(isAutoLogin);
		rememberPwdBox.setChecked(isRemember);
		if (password != null && password.length() >= 6) {
			passwordEdit.hideRightDrawable();
		}
		// This is set last, so the setText calls above do not trip the first-edit logic in
		// afterTextChanged.
		initialized = true;
	}

	private void registerStopP2pReceiver() {
		loginReceiver = new P2pStartedReceiver(this);
		IntentFilter filter = new IntentFilter(
				"COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
		registerReceiver(loginReceiver, filter);
	}

	/**
	 * With remember on, both options and the typed password are saved. Otherwise an empty password
	 * is stored and both options are cleared.
	 */
	private void saveCredentials(boolean remember) {
		if (remember) {
			VipPrefs
					.saveLoginOptions(this, rememberPwdBox.isChecked(),
							autoLoginBox.isChecked());
			VipPrefs.saveCredentials(this, accountEdit.getText().toString()
					.trim(), passwordEdit.getText().toString());
		} else {
			VipPrefs.saveCredentials(this, accountEdit.getText().toString()
					.trim(), "");
			VipPrefs.saveLoginOptions(this, false, false);
		}
	}

	private void initViews() {
		loginButton = (Button) this.findViewById(R.id.player_vip_login_btnLogin);
		registerButton = (Button) this.findViewById(R.id.player_vip_login_btnRegi);
		accountEdit = (EditText) this.findViewById(R.id.player_vip_login_edAccount);
		passwordEdit = (QEditText) this.findViewById(R.id.player_vip_login_edPassword);
		autoLoginBox = (CheckBox) this.findViewById(R.id.player_vip_login_chbAutoLogin);
		rememberPwdBox = (CheckBox) this.findViewById(R.id.player_vip_login_chbRmbPwd);
		autoLoginBox.setOnCheckedChangeListener(this);
		rememberPwdBox.setOnCheckedChangeListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		accountEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);
		passwordEdit.setOnEditorActionListener(this);
		passwordEdit.setRightDrawableClickListener(new PasswordVisibilityListener(this));
		passwordEdit.addTextChangedListener(this);
		// The account field has its own watcher, while password changes come to this activity's
		// afterTextChanged.
		accountEdit.addTextChangedListener(new AccountWatcher(this));
		backButton = (QImageView) this.findViewById(R.id.title_bar_with_button_btnBack);
		this.backButton.setOnClickListener(this);
	}

	private void unregisterStopP2pReceiver() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VipLoginMgr.setForceLogout(true);
		p2pUtils = new P2pServiceUtils();
		// A failed bind is only logged. attemptLogin then takes its waiting branch, because
		// p2pService stays null.
		serviceToken = p2pUtils.bindToService(this, serviceConnection);
		if(serviceToken==null){
			Log.i("CoolVipActivity", "bindToService failed!");
		}
		
		// Must come before setContentView, because Android rejects window features requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.player_vip_login);
		initViews();
		// Views must exist before saved values can be restored into them, and the button state is
		// computed after the restored text is in place.
		restoreSavedCredentials();
		updateLoginButtonState();
		registerStopP2pReceiver();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		MessageBoxDialog dialog = new MessageBoxDialog(this);
		Resources res = null;
		int w = 0;
		// Each dialog is tracked for rotation resizing, whatever its id.
		dialogs.add(dialog);
		switch (id) {
		// Id 1 is the login progress dialog. Its button click goes to this activity's onClick.
		case 1:
			Log.d("CoolVipActivity","create dialog DIALOG_LOGIN_TIP");
			w = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			dialog.setWidth(w);
			res = this.getResources();
			dialog.setMessage(res.getString(R.string.player_vip_login_tip));
			dialog.setButtonText(res.getString(R.string.player_vip_login_btn_cancel));
			dialog.setDimBehind(true);
			dialog.setFocusable(true);
			dialog.setButtonClickListener(this);
			break;
		// Id 2 is the warning box. Its text is not set here; onPrepareDialog fills it in each time
		// it is shown.
		case 2:
			Log.d("CoolVipActivity","create dialog DIALOG_MESSAGE");
			w = this.getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			dialog.setProgressVisibility(View.GONE);
			dialog.setButtonVisibility(View.GONE);
			dialog.setContentBackground(R.color.qmessagebox_warning);
			dialog.setWidth(w);
			dialog.setFocusable(false);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		p2pUtils.unbindFromService(serviceToken);
		try {
			// removeDialog throws for a dialog that was never created. Such a throw skips the rest
			// of the block, including the receiver unregistration.
			removeDialog(1);
			removeDialog(2);
			dialogs.clear();
			unregisterStopP2pReceiver();
		} catch (Exception exception) {
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's Go action starts a login only if both fields hold text. Returning false
		// leaves the default IME handling in place.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			if (updateLoginButtonState()) {
				attemptLogin();
			}
		}
		return false;
	}

	@Override
	public void onLoginFinished(int status, CoolUserInfor coolUser,
			VipAccInfor loginUser, String message) {
		// Status -1000 means the P2P task has not started yet, so the progress dialog stays and
		// the button stays disabled. Every other status closes the dialog and re-enables the
		// button.
		if (status != -1000) {
			try {
				dismissDialog(1);
			} catch (Exception e) {
			}
			waitingP2p = false;
			loginButton.setEnabled(true);
		} else if (status == -1000) {
			Log.d("COOL_VIP", "login P2P not started,still waiting");
			waitingP2p = true;
			return;
		}
		// Status 0 is success: credentials are saved according to the remember box and the screen
		// closes. Any other status shows the returned message.
		if (status == 0) {
			if (rememberPwdBox.isChecked()) {
				saveCredentials(true);
			} else {
				saveCredentials(false);
			}
			finish();
		} else {
			showMessage(1, message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The message dialog is closed whenever the screen pauses.
			dismissDialog(2);
		} catch (Exception exception) {

		}
	}

	@Override
	protected void onPrepareDialog(int dialogType, Dialog dialog) {
		switch (dialogType) {
		case 2:
			// Applies the latest text from showMessage. If dialogData or its message is null, the
			// previous text stays.
			MessageBoxDialog messageDialog = (MessageBoxDialog) dialog;
			if (dialogData != null) {
				String message = dialogData.getString("data_msg");
				if (message != null) {
					messageDialog.setMessage(message);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyScreenOrientation();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on either input field closes the message dialog. Returning false lets the touch
		// go on to focus the field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				dismissDialog(2);
			} catch (Exception exception) {

			}
		}
		return false;
	}

	public void applyScreenOrientation() {
		// Same mapping as on the info screen: 0 follows the sensor, 1 is landscape, 2 is portrait,
		// and other numbers make no change.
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

	/**
	 * The message must be a String or null, because it is cast before being stored. A null message
	 * is replaced by a fixed placeholder text. Only the text is read back, in onPrepareDialog.
	 */
	public void showMessage(int msgType, Object message) {
		dialogData = new Bundle();

		if (message == null) {
			message = "未知";
		}
		dialogData.putInt("data_type", msgType);
		dialogData.putString("data_msg", (String) message);
		showDialog(2);
	}

}
