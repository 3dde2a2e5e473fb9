package com.nordelor.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.vip.VipInfoActivity;
import com.nordelor.player.vip.VipLoginActivity;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.VipLoginMgr;

/**
 * Member tab: shows the member site in its own web view. The button at the top opens the account
 * screen when logged in and the login screen otherwise.
 */
public class PadMemberActivity extends PlayerActivity implements View.OnClickListener {

	private WebView memberView;
	private View pageMenuButton;
	private boolean loggedIn = false;
	private VipLoginBroadcastReceiver loginReceiver;

	void updateUserState(boolean isLoggedIn) {
		loggedIn = isLoggedIn;
		pageMenuButton.setSelected(isLoggedIn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_panel);
		memberView = (WebView) findViewById(R.id.webViewMember);
		memberView.getSettings().setJavaScriptEnabled(true);
		// links stay inside the member page
		memberView.setWebViewClient(new WebViewClient());
		pageMenuButton = findViewById(R.id.top_page_menu);
		pageMenuButton.setOnClickListener(this);

		loginReceiver = new MemberLoginReceiver(this);
		IntentFilter loginFilter = new IntentFilter("com.nordelor.player.vip.login");
		loginFilter.addAction("com.nordelor.player.vip.logout");
		registerReceiver(loginReceiver, loginFilter);
		updateUserState(VipLoginMgr.isLoggedIn());

		memberView.loadUrl(getString(R.string.player_vip_reg_url));
	}

	@Override
	protected void onDestroy() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && memberView.canGoBack()) {
			memberView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_page_menu) {
			Intent intent = new Intent(this, loggedIn ? VipInfoActivity.class
					: VipLoginActivity.class);
			startActivity(intent);
		}
	}
}
