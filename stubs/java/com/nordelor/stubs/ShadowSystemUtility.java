// Stands in for the device's storage probes in com.nordelor.player.util.SystemUtility: the kernel's
// mount table (/proc/mounts) and the card paths a device has (/sdcard and the like). On the host these
// would be the host's own mounts and folders, so the device's storage is Robolectric's external storage.
package com.nordelor.stubs;

import android.os.Environment;

import com.nordelor.player.util.SystemUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SystemUtility.class)
public class ShadowSystemUtility {

	// The mount table lists the external storage as a fuse mount while it is mounted, and nothing else.
	@Implementation
	public static String[] findExternalPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() };
		}
		return null;
	}

	// The device's card folder (its /sdcard) is the external storage folder, mounted or not.
	@Implementation
	public static String LoadAllSdVolumePath() {
		SystemUtility.mSDCard_very_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return SystemUtility.mSDCard_very_Path;
	}
}
