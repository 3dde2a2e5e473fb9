/*
 * Stand-in for the receiving screen of the N+ job (a TV box running the nscreen player app), which this project does not
 * hold. The library's own PeerServerIP answers on UDP 5998 as the box does; the activity it starts for
 * cool.intent.action.REMOTE_PLAY_VIDEO is played here by a plain player: it keeps the link it was given, reports a fixed
 * duration and a position that advances with the clock (SystemClock) while it plays, obeys pause, resume, seek, stop and
 * exit, and reports "END;" once the position reaches the duration. Other intents go on to the base context.
 */
package com.nordelor.stubs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;

import com.nordelor.nscreen.core.IRemoteMediaNotice;
import com.nordelor.nscreen.core.IRemoteMediaRender;
import com.nordelor.nscreen.core.PeerServerIP;

public class StandInReceiver extends ContextWrapper {
	public static final String ACTION_PLAY = "cool.intent.action.REMOTE_PLAY_VIDEO";

	public final PeerServerIP server;
	private final int duration;
	private Intent started = null;
	private boolean playing = false;
	private int position = 0;
	private long since = 0;

	public StandInReceiver(Context base, int duration) {
		super(base);
		this.duration = duration;
		server = new PeerServerIP(this, "StandInReceiver");
		server.setMediaRender(render);
		server.setMediaNotice(notice);
	}

	@Override
	public synchronized void startActivity(Intent intent) {
		if (!ACTION_PLAY.equals(intent.getAction())) {
			super.startActivity(intent);
			return;
		}
		started = intent;
		position = Integer.parseInt(intent.getStringExtra("REMOTE_VIDEO_POSITION"));
		since = SystemClock.uptimeMillis();
		playing = true;
	}

	/** The play intent last received, null when none or after exit. */
	public synchronized Intent getStarted() {
		return started;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized int getPosition() {
		if (playing)
			position = Math.min(duration, position + (int) (SystemClock.uptimeMillis() - since));
		since = SystemClock.uptimeMillis();
		return position;
	}

	private synchronized int pause(boolean pause) {
		if (started == null)
			return -1;
		getPosition();
		playing = !pause;
		return 0;
	}

	private synchronized int seek(int to) {
		if (started == null)
			return -1;
		getPosition();
		position = Math.max(0, Math.min(duration, to));
		return 0;
	}

	private synchronized int exit() {
		started = null;
		playing = false;
		position = 0;
		return 0;
	}

	private synchronized String info() {
		if (started == null)
			return null;
		int now = getPosition();
		return now >= duration ? "END;" : duration + ";" + now;
	}

	/** Stops answering, as a box that is switched off. */
	public void close() {
		server.close();
	}

	private final IRemoteMediaRender render = new IRemoteMediaRender.Stub() {
		@Override
		public int onRemotePlay(String path, int manner, int httpServicePort, String extra) {
			return -1;
		}

		@Override
		public int onRemotePause() {
			return pause(true);
		}

		@Override
		public int onRemoteResume() {
			return pause(false);
		}

		@Override
		public int onRemoteSeek(int progress) {
			return seek(progress);
		}

		@Override
		public int onRemoteStop() {
			return pause(true);
		}

		@Override
		public int onRemoteExit(int code, String msg) {
			return exit();
		}
	};

	private final IRemoteMediaNotice notice = new IRemoteMediaNotice.Stub() {
		@Override
		public void onInfoReceive(int code, String msg) {
		}

		@Override
		public String onInfoRequest(int code) {
			return info();
		}
	};
}
