/*
 * Dialog showing a message, one button and a progress bar from the qmessagebox layout inside a
 * transparent, title-less window. Setters change the views at once. Dim, focus, width and gravity
 * are written to the window attributes each time show() runs.
 */
package com.nordelor.player.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.player.R;

public class MessageBoxDialog extends Dialog {

	private Button button;
	private ProgressBar progressBar;
	private View contentView;
	private TextView messageText;
	private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private Context context;
	private boolean dimBehind = false;
	private boolean focusable = true;
	/**
	 * Width passed to the window layout on every show(); the height always wraps content.
	 */
	private int width = 0;

	public MessageBoxDialog(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.qmessagebox, null);
		this.messageText = ((TextView) this.contentView.findViewById(R.id.qmessagebox_txt1));
		this.messageText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.player_vip_login_msg_text1size));
		this.button = ((Button) this.contentView.findViewById(R.id.qmessagebox_btn));
		this.progressBar = ((ProgressBar) this.contentView.findViewById(R.id.qmessagebox_pbar));
		// Feature 1 removes the title bar. requestFeature must run before setContentView, or the
		// window throws.
		getWindow().requestFeature(1);
		setContentView(this.contentView, new FrameLayout.LayoutParams(-1, -1, 17));
		// A fully transparent window background leaves only the inflated layout's own background
		// visible.
		ColorDrawable drawable = new ColorDrawable(0);
		getWindow().setBackgroundDrawable(drawable);
		getWindow().setWindowAnimations(R.style.qmessagedialog);
	}

	public void setContentBackground(int resId) {
		contentView.setBackgroundResource(resId);
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		this.button.setOnClickListener(listener);
	}

	public void setButtonText(CharSequence cs) {
		this.button.setText(cs);
	}

	public void setButtonVisibility(int visibility) {
		this.button.setVisibility(visibility);
	}

	/**
	 * Dim and focus settings are only stored here and take effect at the next show().
	 */
	public void setDimBehind(boolean dim) {
		this.dimBehind = dim;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public void setProgressVisibility(int visibility) {
		this.progressBar.setVisibility(visibility);
	}

	/**
	 * Resizes the window immediately and keeps the width for later show() calls.
	 */
	public void setWidth(int width) {
		this.width = width;
		getWindow().setLayout(this.width, -2);
		getWindow().getDecorView().requestLayout();
	}

	public void setMessage(CharSequence msg) {
		this.messageText.setText(msg);
	}

	public void show() {
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

		if (!this.dimBehind) {
			// Clears or sets bit 2, the dim-behind flag. Bit 8 below is the not-focusable flag.
			lp.flags &= -3;
		} else {
			lp.flags |= 2;
		}

		if (this.focusable) {
			lp.flags &= -9;
		} else {
			lp.flags |= 8;
		}

		// Type 1000 is the first sub-window type, an application panel.
		lp.type = 1000;

		getWindow().setAttributes(lp);
		getWindow().setLayout(this.width, -2);
		getWindow().setGravity(this.gravity);
		// Any exception from showing is dropped, so a failed show leaves the dialog hidden instead
		// of crashing the caller.
		try {
			super.show();
		} catch (Exception ignored) {
		}
	}
}
