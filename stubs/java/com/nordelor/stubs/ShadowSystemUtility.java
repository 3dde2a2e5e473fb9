// Stands in for the device's probes in com.nordelor.player.util.SystemUtility: the kernel's mount table
// (/proc/mounts), the card paths a device has (/sdcard and the like) and the processor (/proc/cpuinfo).
// On the host these would be the host's own files and folders, so the device's storage is Robolectric's
// external storage and its processor is the one in cpu.
package com.nordelor.stubs;

import android.os.Environment;

import com.nordelor.player.util.SystemUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SystemUtility.class)
public class ShadowSystemUtility {

	// The device's processor as its cpuinfo gives it: the ARM version, and "neon" when it has NEON.
	// The tablets the app is made for are ARMv7 with NEON; a run may set another.
	public static Object[] cpu = { 7, "neon" };

	@Implementation
	public static Object[] getArmArchitecture() {
		return cpu;
	}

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
