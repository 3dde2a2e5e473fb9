/*
 * Runs the panel's poll loop and applies the remote player's replies on this handler's thread.
 * Message 0 requests media info and reschedules itself every second. Message 1 carries the reply
 * text posted by MediaNoticeListener and writes the dialog's fields and views directly.
 */
package com.nordelor.player.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordelor.player.util.Log;

class RemotePollHandler extends Handler {
    final RemotePlayerDialog dialog;
    /**
     * Polls sent since the last reply; every message 1 resets it.
     */
    private int pollCount = 0;
    
    RemotePollHandler(RemotePlayerDialog dialog){
       this.dialog = dialog;
    }

    // 0: poll the remote player for media info, 1: media info received
    @Override
    public void handleMessage(Message msg) {

        String currentPeerId = dialog.peerClient.getAttachedPeerID();
        switch (msg.what) {
            case 0:
                // More than 20 unanswered polls (about 20 s) or a detached peer shows the error,
                // but polling continues so a later reply can restore the controls.
                if ((pollCount > 20) || (null == currentPeerId)) {
                    dialog.setControlsEnabled(false);
                }
                dialog.peerClient.getRemoteMediaNotice();
                Log.d("NplusPanel", "to get msg from N+ server....");
                MessageUtil.sendEmptyMessageDelayed(dialog.pollHandler, 0, 1000);
                pollCount++;
                break;
            case 1:
                pollCount = 0;
                dialog.setControlsEnabled(true);
                Bundle data = msg.getData();
                String peerInfo = data.getString("peerInfo");
                Log.d("NplusPanel", "got peerInfo: " + peerInfo);
                // A reply counts only if a peer is still attached and is the one bound at start,
                // or if none was recorded; anything else forces the error view.
                if (peerInfo != null && null != currentPeerId
                        && (dialog.peerId == null || currentPeerId.equals(dialog.peerId))) {
                    // "END;" marks the remote playback as finished: the handler sets state 3 and
                    // closes the panel and any open exit alert.
                    if ("END;".equals(peerInfo)) {
                        dialog.setState(3);
                        dialog.dismiss();
                        if (null != dialog.exitDialog && dialog.exitDialog.isShowing()) {
                            dialog.exitDialog.dismiss();
                        }
                    } else {
                        // peerInfo holds "duration;position"
                        String[] infoList = peerInfo.split(";");
                        // Replies with fewer than two fields are ignored; both fields are parsed
                        // as ints in ms.
                        if (infoList.length >= 2) {
                            dialog.setControlsEnabled(true);
                            dialog.duration = Integer.parseInt(infoList[0]);
                            int mptime = Integer.parseInt(infoList[1]);
                            dialog.durationText.setText(dialog.formatTime(dialog.duration));
                            dialog.seekBar.setMax(dialog.duration);
                            // A pending seek clears once a report shows it was reached. A forward
                            // seek from 10000 to 60000 clears on 61000 but not on 30000. A
                            // backward seek from 60000 to 10000 clears on 11000 but not on a stale
                            // 61000.
                            if (-1 != dialog.seekPosition
                                    && ((dialog.seekPosition >= dialog.videoPosition && mptime > dialog.seekPosition) || (dialog.seekPosition <= dialog.videoPosition
                                            && mptime > dialog.seekPosition && mptime <= dialog.videoPosition))) {
                                dialog.seekPosition = -1;
                            }
                            // Only with no seek pending does a report move the label and bar, so
                            // the thumb doesn't jump back to the old position mid-seek.
                            if (-1 == dialog.seekPosition) {
                                dialog.videoPosition = mptime;
                                dialog.playedText.setText(dialog.formatTime(dialog.videoPosition));
                                dialog.seekBar.setProgress(dialog.videoPosition);
                            }
                        }
                    }
                } else {
                    dialog.applyControlsEnabled(false, true);
                }
                break;
            default:
                break;
        }
    }
}
