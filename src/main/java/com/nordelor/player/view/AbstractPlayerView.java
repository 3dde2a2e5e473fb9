package com.nordelor.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.TaskBitInfor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the control overlays laid over the video (BothHandsPlayerView, SingleHandPlayerView).
 * It keeps the playback state the overlays show, sets the music volume and turns taps on free
 * space into showing or hiding the controls. Volume progress is ten steps per volume unit.
 */
public abstract class AbstractPlayerView extends RelativeLayout {

	/**
	 * Implemented by the player screen; called by the overlays.
	 */
	public interface PlayerControlListener {
		/** N+ button: send the video to another screen. */
		public void onLock();

		/** Speed-up button. */
		public void onUnlock();

		/** 257 play, 258 pause. */
		public void onSeekTo(int playStatus);

		/** Seek to a position in milliseconds. */
		public void onRatioChanged(int position);

		/** Aspect mode 0-3. */
		public void onStatusChanged(int ratioMode);
	}

	final AtomicBoolean controlling = new AtomicBoolean(false);
	final Handler handler = new PlayerMessageHandler(this);
	volatile long lastTouchTime = 0;
	volatile boolean touching = false;

	/** Formats a millisecond position or length, e.g. 3723000 as 01:02:03. */
	protected DateFormat timeFormat;

	private final AudioManager audioManager;

	private boolean showing = false;
	private boolean playing = false;
	private boolean playAudio = false;
	private boolean prepared = false;
	private int ratioMode = 0;
	private int backOrForwardTime = 15000;
	private int totalDuration = 0;
	private int volumeBeforeMute = 0;

	public AbstractPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	protected abstract void hideControls();

	protected abstract void onVolumeChanged(int volume);

	protected abstract void showControlsAt(MotionEvent event);

	public abstract void updateUI();

	public abstract TextView getMusicLyricsView();

	public abstract int getVolumeProgress();

	public abstract boolean isTouchOnControls(MotionEvent event);

	public abstract boolean isLocked();

	public abstract void onSeekProgress(int orientation);

	public abstract void releaseResources();

	public abstract void setBrightness(float brightness);

	public abstract void setBufferProress(TaskBitInfor taskBitInfor);

	public abstract void setDuration(int duration);

	public abstract void setIsShowNPlus(boolean isShow);

	public abstract void setIsShowSpeedUp(boolean isShow);

	public abstract void setIsSpeeding(boolean isSpeeding);

	public abstract void setOnViewListener(PlayerControlListener listener);

	public abstract void setPlayStatus(int playStatus);

	public abstract void setProgress(int progress);

	public abstract void setSubtitle(CharSequence text);

	public abstract void setTitle(String title);

	public abstract void setVolumeButton(int volumeProgress);

	public abstract void setVolumeProgress(int volumeProgress);

	public abstract void setInfoText(CharSequence text);

	public abstract void togglePlayPause();

	/**
	 * Message 513: the hide task found the controls idle.
	 */
	void handleControlTap() {
		if (isShowing() && !isLocked()) {
			hideControls();
		}
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		releaseResources();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			recordTouchTime();
			setIsControling(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			recordTouchTime();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Reached only by touches that no control took: a tap shows the controls, or hides them
	 * when it lands away from them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			if (!isShowing()) {
				showControlsAt(event);
			} else if (!isTouchOnControls(event) && !isLocked()) {
				hideControls();
			}
		}
		return true;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setIsShowing(boolean isShowing) {
		showing = isShowing;
	}

	public void setIsControling(boolean isControling) {
		controlling.set(isControling);
	}

	public void recordTouchTime() {
		lastTouchTime = SystemClock.uptimeMillis();
	}

	public int getMaxVolumeProgress() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10;
	}

	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void applyVolume(int progress, boolean fromUser) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 10, 0);
		setVolumeButton(progress);
	}

	public void changeVolume(int progress, boolean fromUser) {
		applyVolume(progress, fromUser);
	}

	public void increaseVolume() {
		stepVolume(1);
	}

	public void decreaseVolume() {
		stepVolume(-1);
	}

	private void stepVolume(int step) {
		int volume = getVolume() + step;
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volume < 0) {
			volume = 0;
		} else if (volume > max) {
			volume = max;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		setVolumeProgress(volume * 10);
		setVolumeButton(volume * 10);
		onVolumeChanged(volume);
	}

	public boolean isMuted() {
		return getVolume() == 0;
	}

	/**
	 * Muting remembers the volume and sets it to 0; unmuting brings it back (one step when
	 * nothing was remembered).
	 */
	public void setIsMute(boolean mute) {
		int volume;
		if (mute) {
			volumeBeforeMute = getVolume();
			volume = 0;
		} else {
			volume = volumeBeforeMute > 0 ? volumeBeforeMute : 1;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		setVolumeProgress(volume * 10);
		setVolumeButton(volume * 10);
	}

	public boolean getIsPlayAudio() {
		return playAudio;
	}

	public void setIsPlayAudio(boolean isPlayAudio) {
		playAudio = isPlayAudio;
	}

	public int getRatioMode() {
		return ratioMode;
	}

	public void setRatioMode(int mode) {
		ratioMode = mode;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setIsPlaying(boolean isPlaying) {
		playing = isPlaying;
	}

	public int getBackOrForwardTime() {
		return backOrForwardTime;
	}

	public void setBackOrForwardTime(int time) {
		backOrForwardTime = time;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(int duration) {
		totalDuration = duration;
		setDuration(duration);
	}

	public void setIsPrepared(boolean isPrepared) {
		prepared = isPrepared;
	}

	public boolean isSeeking() {
		return isLocked();
	}

	public void showBuffering(CharSequence text) {
		setInfoText(text);
	}

	public void updateBuffering(CharSequence text) {
		setSubtitle(text);
	}

	public void hideBuffering() {
		updateUI();
	}

	public boolean isBufferInfoVisible() {
		View bufferInfo = findViewById(R.id.buffer_info_layout);
		return bufferInfo != null && bufferInfo.getVisibility() == View.VISIBLE;
	}
}
