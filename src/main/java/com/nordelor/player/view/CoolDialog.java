package com.nordelor.player.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialogHelper whose builder also offers a single confirm button.
 */
public class CoolDialog extends AlertDialogHelper {

	protected CoolDialog(Context context) {
		super(context);
	}

	public static class AlertDialogBuilder extends AlertDialogHelper.AlertDialogBuilder {
		public AlertDialogBuilder(Context context) {
			super(context);
		}

		public AlertDialogBuilder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
			setNeutralButton(textId, listener);
			return this;
		}

		@Override
		public CoolDialog create() {
			return apply(new CoolDialog(context));
		}
	}
}
