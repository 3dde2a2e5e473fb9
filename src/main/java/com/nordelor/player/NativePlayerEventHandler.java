package com.nordelor.player;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers the events NativePlayerN.postEventFromNative forwards (what, arg1, arg2) to the
 * player's listeners, on the looper of the thread that created it. Buffering begin/end become
 * info 701/702 and a native close becomes info 2, the codes PadPlayerService.onInfo handles.
 */
class NativePlayerEventHandler extends Handler {
	final NativePlayerN player;

	NativePlayerEventHandler(NativePlayerN nativePlayer) {
		super();
		player = nativePlayer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case NativePlayerN.ON_PREPARED:
			if (player.mOnPreparedListener != null) {
				player.mOnPreparedListener.onPrepared(player);
			}
			break;
		case NativePlayerN.ON_CLOSED:
			if (player.mOnInfoListener != null) {
				player.mOnInfoListener.onInfo(player, 2, msg.arg1);
			}
			break;
		case NativePlayerN.ON_COMPLETION:
			if (player.mOnCompletionListener != null) {
				player.mOnCompletionListener.onCompletion(player);
			}
			break;
		case NativePlayerN.ON_BEGIN_BUFFERING:
			if (player.mOnInfoListener != null) {
				player.mOnInfoListener.onInfo(player, 701, msg.arg1);
			}
			break;
		case NativePlayerN.ON_END_BUFFERING:
			if (player.mOnInfoListener != null) {
				player.mOnInfoListener.onInfo(player, 702, msg.arg1);
			}
			break;
		case NativePlayerN.ON_BUFFERING_UPDATE:
			if (player.mOnBufferingUpdateListener != null) {
				player.mOnBufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
			}
			break;
		case NativePlayerN.ON_VIDEO_SIZE_CHANGED:
			player.mVideoWidth = msg.arg1;
			player.mVideoHeight = msg.arg2;
			if (player.mOnVideoSizeChangedListener != null) {
				player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
			}
			break;
		case NativePlayerN.ON_NOTIFY_SEEK_POSITION:
			player.notifySeekPosition(msg.arg1);
			break;
		case NativePlayerN.ON_NOTIFY_READ_INDEX:
			player.notifyIndexPosition(msg.arg1);
			break;
		case NativePlayerN.ON_ERROR:
			if (player.mOnErrorListener != null) {
				player.mOnErrorListener.onError(player, msg.arg1, msg.arg2);
			}
			break;
		case NativePlayerN.ON_SEEK_COMPLETE:
			if (player.mOnSeekCompleteListener != null) {
				player.mOnSeekCompleteListener.onSeekComplete(player);
			}
			break;
		default:
			break;
		}
	}
}
