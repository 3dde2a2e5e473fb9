package com.nordelor.player.view;

import android.content.Context;

/**
 * The builder of AlertDialogHelper under its own name.
 */
public class AlertDialogBuilder extends AlertDialogHelper.AlertDialogBuilder {
	public AlertDialogBuilder(Context context) {
		super(context);
	}
}
