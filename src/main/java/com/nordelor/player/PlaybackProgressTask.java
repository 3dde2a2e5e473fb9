/*
 * Timer task that, while the service is playing, sends the current position to the player on each
 * tick and sends message 8 to the service handler when running in the background. For an online
 * HardwarePlayer with self-controlled buffering, every second tick compares the position with the
 * last sample. It sends 702 if the position moved and 701 if it did not.
 */
package com.nordelor.player;

import java.util.TimerTask;

class PlaybackProgressTask extends TimerTask {

	private int playTicks = 0;
	private int lastPosition = 0;

	final PadPlayerService service;

	PlaybackProgressTask(PadPlayerService pPadPlayerService) {
		service = pPadPlayerService;
	}

	@Override
	public void run() {
		if (!service.mPlaying || service.mMediaPlayer == null)
			return;

		if (service.mMediaPlayer.isPlaying()) {
			if (service.mIsOnBackgroundStatus)
				service.mServiceHandler.sendEmptyMessage(8);

			int p = service.mMediaPlayer.getCurrentPosition();
			service.sendMessageToPlayer(1,
					new Object[] { Integer.valueOf(p) });
		}

		// playTicks counts only runs that pass the early return, so over ticks 0, 1 and 2 the
		// stall check runs at 0 and 2.
		if (service.mMediaPlayer instanceof HardwarePlayer && service.mIsPlayOnline
				&& service.mIsSelfControlBuffer && playTicks % 2 == 0) {
			int p = service.mMediaPlayer.getCurrentPosition();

			if (lastPosition != p) {
				lastPosition = p;
				service.sendMessageToPlayer(702, new Object[0]);
			} else { // 如果播放位置未发生变化一次，说明可能有音视频“断开”的前兆，需要进入缓冲状态
				service.sendMessageToPlayer(701, new Object[0]);
			}
		}
		playTicks++;
	}
}
