/*
 * Toggles the password field between visible and masked text on each tap. The activity's
 * loginPending flag serves as the visibility state, and the eye icon switches to match.
 */
package com.nordelor.player.vip;

import android.view.View;

import com.nordelor.player.R;

class PasswordVisibilityListener implements android.view.View.OnClickListener {
    PasswordVisibilityListener(VipLoginActivity activity1) {
        activity = activity1;
    }

    public void onClick(View view) {
        // The caret offset is saved before setInputType and restored afterwards, so the cursor
        // stays at the same index.
        int index = activity.passwordEdit.getSelectionStart();
        activity.loginPending = !activity.loginPending;
        if (activity.loginPending) {
        	activity.passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        	activity.passwordEdit.setRightDrawable(R.drawable.ic_eye_open);
        } else {
            activity.passwordEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.passwordEdit.setRightDrawable(R.drawable.ic_eye_close);
        }
        activity.passwordEdit.setSelection(index);
    }

    final VipLoginActivity activity;
}
