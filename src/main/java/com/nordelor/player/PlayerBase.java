package com.nordelor.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The decoder seen by PadPlayerService: HardwarePlayer (android.media.MediaPlayer) or the shared
 * NativePlayerN. Positions and durations are in milliseconds.
 */
public interface PlayerBase {

	/**
	 * Notified when the surface gets a size; nothing waits on it at present.
	 */
	public static final Object waitLock = new Object();

	public void close();

	public int getCurrentPosition();

	public int getDuration();

	public int getVideoWidth();

	public int getVideoHeight();

	public boolean isPlaying();

	public void pause();

	public void playerDetach();

	public void prepareAsync();

	public void release();

	public void reset(boolean isPlayGone);

	public void restart();

	public void seekTo(int pos);

	public void setDataSource(String path) throws IOException;

	public void setDisplay(SurfaceHolder holder);

	public void setPlayerService(ItemProvider provider);

	public void start();

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public void setOnCompletionListener(OnCompletionListener listener);

	public void setOnErrorListener(OnErrorListener listener);

	public void setOnInfoListener(OnInfoListener listener);

	public void setOnPreparedListener(OnPreparedListener listener);

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(PlayerBase mp, int percent);
	}

	public interface OnCompletionListener {
		public void onCompletion(PlayerBase mp);
	}

	public interface OnErrorListener {
		public boolean onError(PlayerBase mp, int what, int extra);
	}

	public interface OnInfoListener {
		public boolean onInfo(PlayerBase mp, int what, int extra);
	}

	public interface OnPreparedListener {
		public void onPrepared(PlayerBase mp);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(PlayerBase mp);
	}

	public interface OnVideoSizeChangedListener {
		public void onVideoSizeChanged(PlayerBase mp, int width, int height);
	}

	/**
	 * Set on NativePlayerN for thumbnail creation; the preview result is read through getEvent.
	 */
	public interface OnCreatePreviewCompleteListener {
	}
}
