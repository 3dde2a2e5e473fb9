/*
 * Main-thread dispatcher for the player activity that updates activity fields and the player view
 * from messages, most carrying an Object[] payload. Message 769 delivers the handler used for play
 * commands, so playback (message 6) and, for remote paths, the polling timer and CoolService begin
 * only there. Codes 701, 702 and 19 drive the buffering overlay through hasP2pTask and
 * remoteStartSent, and 20000 reposts itself while waiting for a peer.
 */
package com.nordelor.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nordelor.nscreen.core.PeerClientAdapter;
import com.nordelor.player.parcelable.VideoItemInfo;
import com.nordelor.player.remote.MessageUtil;
import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.TaskBitInfor;

import java.util.Timer;

class PlayerHandler extends Handler {
    final PadPlayerActivityNew activity;
    /**
     * Never reset. After six unsuccessful peer checks, the next check hides NPlus for good.
     */
    private int retryCount;

    PlayerHandler(PadPlayerActivityNew ppan) {
        super();
        retryCount = 0;
        activity = ppan;
    }

    // Retries up to a few times until a peer is attached and bound, then shows the N+ button.
    private void checkPeerConnection() {
        if (retryCount > 5) {
            activity.playerView.setIsShowNPlus(false);
            return;
        }
        if (activity.peerClient == null) {
            activity.peerClient = PeerClientAdapter.getInstance(activity);
        }
        // Peer not ready yet, so it reposts 20000 one second later. Counting from 0, at most seven
        // checks run before it gives up.
        if (activity.peerClient.getAttachedPeerID() == null || !activity.peerClient.isBind()) {
            MessageUtil.sendEmptyMessageDelayed(activity.uiHandler, 20000, 1000L);
            retryCount++;
            return;
        } else {
            // A ready peer with audio-only playback leaves the control as it is.
            if (!activity.audioOnly) {
                activity.playerView.setIsShowNPlus(true);
                return;
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 20000:
                checkPeerConnection();
                break;

            case 20480:
                activity.playerView.setIsShowSpeedUp(message.arg1 == 1);
                activity.playerView.setIsSpeeding(message.arg2 == 1);
                break;

            case 24576:
                activity.playerView.setBufferProress((TaskBitInfor) message.obj);
                break;

            case 1:
                // Progress updates are dropped while not playing or while the user is seeking.
                if (activity.isPlaying && !activity.playerView.isSeeking()) {
                    activity.playProgress = (Integer) ((Object[]) message.obj)[0];
                    activity.playerView.setProgress(activity.playProgress);
                }
                break;

            case 2:
                activity.isReady = true;
                activity.isPlaying = true;
                activity.duration = (Integer) ((Object[]) message.obj)[0];
                // A non-positive duration marks the stream as not seekable and leaves the view's
                // total duration unset.
                if (activity.duration <= 0) {
                    activity.isSeekable = false;
                } else {
                    activity.playerView.setTotalDuration(activity.duration);
                }
                activity.playerView.setIsPrepared(true);
                activity.playerView.setIsPlaying(true);
                break;

            case 3:
                Log.i("PadPlayerActivityNew", "RELEASE Play");
                // -38 shows a toast and then falls through to save history and finish. On the
                // first -36 with no task buffering and no remote start, it starts buffering
                // instead of closing; a later -36 finishes without saving history. Any other code
                // just saves history and finishes.
                switch ((Integer) ((Object[]) message.obj)[0]) {
                    case -38:
                        activity.isBackPressed = true;
                        Toast.makeText(activity, R.string.play_error, Toast.LENGTH_LONG).show();
                        break;

                    case -36:
                        activity.isBackPressed = true;
                        if (!activity.hasP2pTask && !activity.remoteStartSent) {
                            activity.hasP2pTask = true;
                            activity.bufferPercent = 0;
                            activity.playerView.showBuffering(activity
                                    .buildBufferingText());
                            return;
                        } else {
                            activity.finish();
                        }
                        return;
                }
                activity.playerHandler = null;
                activity.saveWatchHistory();
                activity.finish();
                break;

            case 4:
                activity.playProgress = activity.duration;
                activity.isPlaying = false;
                // Advances through the playlist. With 3 items and currentIndex 1, it plays index 2
                // with command 0x5001; at index 2 the list is exhausted and the else branch runs.
                if (activity.currentIndex < activity.videoInfo.getItems().size() - 1) {
                    activity.videoInfo.setIndex(++activity.currentIndex);
                    activity.playPath = ((VideoItemInfo) activity.videoInfo
                            .getItems().get(activity.currentIndex)).getFilePath();
                    activity.handlePlayCommand(0x5001);
                } else {
                    activity.isBackPressed = true;
                    if (activity.isVisible()) {
                        activity.sendPlayerMessage(18, new Object[0]);
                    } else {
                        activity.showDialog(0x202);
                    }
                }
                break;

            case 19:
                // Once remoteStartSent is set, a late 19 hides the overlay instead of updating it.
                if (!activity.remoteStartSent) {
                    activity.bufferPercent = (Integer) ((Object[]) message.obj)[0];
                    activity.playerView.updateBuffering(activity.buildBufferingText());
                    break;
                } else {
                    activity.playerView.hideBuffering();
                    activity.hasP2pTask = false;
                }
                break;

            case 21:
                activity.needSeekOnSurface = true;
                activity.recreateSurface();
                Log.i("PadPlayerActivityNew", "play Error");
                break;

            case 32:
                activity.aspectHeight = (Integer) ((Object[]) message.obj)[0];
                activity.aspectWidth = (Integer) ((Object[]) message.obj)[1];
                // Requests landscape (0) unless playback is audio-only and the reported height is
                // not greater than the width, which requests portrait (1); lastOrientation records
                // 2 or 1 to match.
                if (activity.aspectHeight > activity.aspectWidth
                        || !activity.audioOnly) {
                    activity.lastOrientation = 2;
                    activity.setRequestedOrientation(0);
                } else {
                    activity.lastOrientation = 1;
                    activity.setRequestedOrientation(1);
                }
                activity.updateVideoLayout(activity.scaleMode);
                break;

            case 701:
                // hasP2pTask stops repeats until 702 clears it, and the overlay is not shown while
                // remoteStartSent is set.
                if (!activity.hasP2pTask && !activity.remoteStartSent) {
                    activity.hasP2pTask = true;
                    activity.bufferPercent = 0;
                    activity.playerView.showBuffering(activity
                            .buildBufferingText());
                }
                break;

            case 702:
                activity.playerView.hideBuffering();
                activity.hasP2pTask = false;
                break;

            case 769:
                activity.playerHandler = (Handler) ((Object[]) message.obj)[0];
                if (activity.playPath != null) {
                    if (activity.playPath.startsWith("cool://") ||
                            activity.playPath.startsWith("http://127.0.0.1:18688/")) {
                        activity.parseRemoteTaskHash();
                        activity.timer = new Timer();
                        activity.timer.scheduleAtFixedRate(activity.progressTask,
                                0L, 1000L);
                        activity.startService(new Intent(activity, CoolService.class));
                    }
                    activity.sendPlayerMessage(6, new Object[]{activity.playPath, activity.seekPosition});
                }
                break;

            case 385:
                activity.refresh();
                break;

            case 520:
                activity.showDialog(520);
                break;

            default:
                break;
        }
    }
}
