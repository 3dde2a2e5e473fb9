package com.nordelor.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.nordelor.player.util.Log;

import java.io.IOException;

/**
 * Hardware decoding through android.media.MediaPlayer. Build it on the UI thread: the
 * MediaPlayer posts its callbacks to the looper of the creating thread.
 */
public class HardwarePlayer implements PlayerBase {

	public static final String TAG = "HardwarePlayer";

	private final MediaPlayer mediaPlayer;
	private ItemProvider mCoolPlayer;

	public HardwarePlayer() {
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public void close() {
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, "stop in state " + e.getMessage());
		}
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * The display stays attached; a new surface is attached by message 2306 from surfaceCreated.
	 */
	@Override
	public void playerDetach() {
	}

	@Override
	public void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	@Override
	public void release() {
		mCoolPlayer = null;
		mediaPlayer.release();
	}

	@Override
	public void reset(boolean isPlayGone) {
		mediaPlayer.reset();
	}

	@Override
	public void restart() {
		mediaPlayer.start();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mediaPlayer.setDataSource(path);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void setPlayerService(ItemProvider provider) {
		mCoolPlayer = provider;
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		if (listener == null) {
			mediaPlayer.setOnBufferingUpdateListener(null);
			return;
		}
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(HardwarePlayer.this, percent);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		if (listener == null) {
			mediaPlayer.setOnCompletionListener(null);
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(HardwarePlayer.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		if (listener == null) {
			mediaPlayer.setOnErrorListener(null);
			return;
		}
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(HardwarePlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		if (listener == null) {
			mediaPlayer.setOnInfoListener(null);
			return;
		}
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(HardwarePlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		if (listener == null) {
			mediaPlayer.setOnPreparedListener(null);
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(HardwarePlayer.this);
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		if (listener == null) {
			mediaPlayer.setOnSeekCompleteListener(null);
			return;
		}
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(HardwarePlayer.this);
			}
		});
	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		if (listener == null) {
			mediaPlayer.setOnVideoSizeChangedListener(null);
			return;
		}
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(HardwarePlayer.this, width, height);
			}
		});
	}
}
