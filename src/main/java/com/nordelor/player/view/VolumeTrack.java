package com.nordelor.player.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Inner ring of the single-hand menu: the music volume in progress units (ten per volume step).
 */
public class VolumeTrack extends ProgressTrack {

	public VolumeTrack(View hostView) {
		super(hostView);
	}

	public void setTrackColor(int color) {
		setBackgroundColor(color);
	}

	public void setArrowDrawables(Drawable normal, Drawable pressed) {
		setIndicators(normal, pressed);
	}

	public int getVolume() {
		return getProgress();
	}

	public void setVolume(int volume) {
		setProgress(volume);
	}
}
