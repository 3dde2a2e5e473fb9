package com.nordelor.player.vip;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button only while both account and password hold text.
 */
class AccountWatcher implements TextWatcher {
	final VipLoginActivity activity;

	AccountWatcher(VipLoginActivity activity1) {
		activity = activity1;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateLoginButtonState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
