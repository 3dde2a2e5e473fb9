package com.nordelor.player.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog with a title, a message and/or a custom view, and up to three buttons. A button calls its
 * listener with the dialog and its DialogInterface.BUTTON_* value, then the dialog closes.
 */
public class AlertDialogHelper extends AlertDialog {

	protected AlertDialogHelper(Context context) {
		super(context);
	}

	public static class AlertDialogBuilder {
		protected final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private CharSequence neutralText;
		private DialogInterface.OnClickListener neutralListener;
		private boolean cancelable = true;

		public AlertDialogBuilder(Context context) {
			this.context = context;
		}

		public AlertDialogBuilder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		public AlertDialogBuilder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public AlertDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public AlertDialogBuilder setView(View view) {
			this.view = view;
			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			neutralText = context.getText(textId);
			neutralListener = listener;
			return this;
		}

		public AlertDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialogHelper create() {
			return apply(new AlertDialogHelper(context));
		}

		protected final <T extends AlertDialogHelper> T apply(T dialog) {
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			if (neutralText != null) {
				dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}

	public static class Builder extends AlertDialogBuilder {
		public Builder(Context context) {
			super(context);
		}
	}
}
