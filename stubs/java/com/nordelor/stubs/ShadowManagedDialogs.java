/*
 * Stands in for Robolectric's own handling of an activity's managed dialogs (showDialog, dismissDialog, removeDialog),
 * which differs from Android's: it calls onPrepareDialog(int, Dialog) instead of onPrepareDialog(int, Dialog, Bundle),
 * and only when the dialog is first created. Here Android's own Activity code runs, which prepares the dialog each
 * time it is shown. Registered per test class with @Config(shadows = ShadowManagedDialogs.class).
 */
package com.nordelor.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityCode.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ActivityCode.class, activity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ActivityCode.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityCode {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
